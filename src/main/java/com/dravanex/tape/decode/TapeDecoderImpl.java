/*
 * Rebuilds 20-byte packets from a tape measure's notifications and delivers each parsed reading as
 * a TapeMeasureResult through TapeDecoderCallback. A packet comes either whole in one
 * notification, or as a head chunk starting with 42 that is buffered until a later chunk holds the
 * 0x0A tail. Parsing reads the unit, a saved flag and a five-byte value. Saved readings are
 * deduplicated against the last delivered one, while live readings are forwarded every time.
 */
package com.dravanex.tape.decode;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.tape.model.TapeMeasureResult;
import com.dravanex.tape.model.TapeUser;
import com.dravanex.tape.util.TapeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 协议通信解析类
 */

public class TapeDecoderImpl implements TapeDecoder {
    private final String TAG = "TapeDecoderImpl";
    private TapeDecoderCallback tapeDecoderCallback;
    private TapeUser tapeUser;//用户信息
    private TapeMeasureResult tapeMeasureResult;
    /**
     * Collects the bytes of a packet split across notifications, from a chunk that starts with 42
     * until a chunk holding the tail completes or drops it.
     */
    private List<Byte> arrayList = new ArrayList<>();

    /**
     * Holds at most one entry, because getMeasureData clears it before each put. The key is the
     * last saved reading as a string in unit-0 terms, and the value is when it arrived, in
     * milliseconds, as a string.
     */
    private Map<String, String> currentData = new HashMap<>();


    public TapeDecoderImpl(TapeUser mUserInfo, TapeDecoderCallback tapeDecoderCallback) {
        tapeUser = mUserInfo;
        this.tapeDecoderCallback = tapeDecoderCallback;
        arrayList.clear();
    }

    /**
     * 解析测量的数据
     *
     * @param characteristicUUID 特征uuid
     * @param values             values
     */
    public void decode(UUID characteristicUUID, byte[] values) {
        if (values == null) {
            return;
        }
        //用来存储拼接数据用的
        byte[] datas = new byte[0];
        //校验数据
        if (isValidData(values)) {
            // A whole packet in one notification also clears the buffer, so any head fragment left
            // from before is thrown away.
            datas = new byte[20];
            System.arraycopy(values, 0, datas, 0, datas.length);

            arrayList.clear();
        } else {
            //筛选数据
            if (values[0] == 42) {//为每批次数据的第一包时
                //将原始数据添加至中间变量
                for (int i = 0; i < values.length; i++) {
                    arrayList.add(values[i]);
                }
                return;
            }
            //包尾(0x0A)的位置，不存在时为-1
            int result = isContain(values, (byte) 0x0A);
            // A continuation chunk is used only when a head is buffered and the chunk holds 0x0A.
            // Otherwise it is not appended and nothing is parsed.
            if (!arrayList.isEmpty()) {
                if (result > 0) {
                    // Example: the buffer holds a 12-byte head and the next chunk has 0x0A at
                    // index 7, so 8 bytes are appended, giving 20 bytes that end in 10.
                    for (int i = 0; i <= result; i++) {
                        arrayList.add(values[i]);
                    }
                    // A joined packet of any length but 20, or with the wrong first or last byte,
                    // is dropped along with the whole buffer.
                    if (!isValidData(arrayList)) {//不是一包完整数据则清空缓存数据，退出本轮测量数据拼接
                        arrayList.clear();
                        return;
                    }
                    datas = new byte[20];
                    for (int i = 0; i < arrayList.size(); i++) {
                        datas[i] = arrayList.get(i);
                    }
                    arrayList.clear();//消耗掉缓存数据
                    //接收到数据包末尾
                    if (values.length > (result + 1)) {
                        if (values[result + 1] == 42) {
                            for (int i = (result + 1); i < values.length; i++) {
                                arrayList.add(values[i]);
                            }
                        } else {//数据发生粘包时，抛弃未能被处理的黏包与该黏包后的所有数据，
                            arrayList.clear();
                        }
                    }
                }
            }
        }

        //校验完成后开始处理数据
        if (datas.length == 20) {
            QNLogUtils.logAndWrite("解析的数据：" + QNLogUtils.byte2hex(datas));
            if (datas[0] != 42) {
                QNLogUtils.logAndWrite(TAG, "协议错误，智能卷尺测量失败");//错误信息
            } else {

                // Byte 15 equal to 49 is handled as a failed handshake: the callback is asked to
                // disconnect and no result is produced.
                if (datas[15] == 49) {//握手失败
                    tapeDecoderCallback.disConnect();

                } else {
                    int unit = 0;
                    //单位
                    char unitByte = (char) datas[18];

                    //是否有效
                    boolean isEffect = (char) (datas[17] & 0xFF) == 'S' ? true : false;

                    // Bytes 1 to 5 become ten uppercase hex digits. Example: 00 01 2A 00 05
                    // becomes "00012A0005", which TapeUtils then converts for the chosen unit.
                    String result = String.format("%02X%02X%02X%02X%02X", datas[1], datas[2], datas[3], datas[4], datas[5]);

                    if (unitByte == 'M') {
                        unit = 0;
                    } else if (unitByte == 'I') {
                        unit = 1;
                    } else {
                        unit = 0;
                        QNLogUtils.logAndWrite(TAG, "未识别的测量单位");
                    }
                    //可用数据
                    Date currentDate = Calendar.getInstance().getTime();
                    tapeMeasureResult = new TapeMeasureResult();
                    tapeMeasureResult.setMac(tapeUser.getMac());
                    tapeMeasureResult.setUserId(tapeUser.getUserId());
                    tapeMeasureResult.setInternalModel(tapeUser.getInternalModel());
                    tapeMeasureResult.setBluetoothName(tapeUser.getBluetoothName());
                    tapeMeasureResult.setMeasureDate(currentDate);
                    tapeMeasureResult.setUnit(unit);
                    tapeMeasureResult.setValue(TapeUtils.convertToTapeValue(result, unit));
                    tapeMeasureResult.setSave(isEffect);
                    // Only readings flagged 'S' in byte 17 go through the duplicate check. The
                    // rest are live readings and are sent at once.
                    if (isEffect) {
                        //如果测量数据是有效数据，则判断数据是否是重复上传的数据
                        String mesureData;
                        // Inch readings are converted with inchToCm before becoming the key, so
                        // the same length compares equal in either unit.
                        if (unit == 1) {
                            mesureData = String.valueOf(TapeUtils.inchToCm(TapeUtils.convertToTapeValue(result, unit)));
                        } else {
                            mesureData = String.valueOf(TapeUtils.convertToTapeValue(result, unit));
                        }

                        // Example: "25.0" is delivered at 10000 ms. The same value at 10500 is
                        // dropped because 500 < 900, and at 10950 it is delivered again because
                        // 950 ≥ 900. Dropping a reading does not refresh the stored time, and a
                        // different value is always delivered.
                        if (currentData.isEmpty()) {
                            getMeasureData(currentData, mesureData, tapeMeasureResult, currentDate);
                        } else {
                            if (currentData.get(mesureData) == null) {
                                getMeasureData(currentData, mesureData, tapeMeasureResult, currentDate);
                            } else {
                                long interval = currentDate.getTime() - Long.parseLong(currentData.get(mesureData));
                                if (interval >= 900) {
                                    getMeasureData(currentData, mesureData, tapeMeasureResult, currentDate);
                                } else {
                                    QNLogUtils.logAndWrite(TAG, "测量数据为重复数据，丢弃数据");
                                }
                            }
                        }

                    } else {//实时测量吐出数据
                        tapeDecoderCallback.onGetMeasureTapeResult(tapeMeasureResult);
                    }
                }
            }

        }
    }

    /**
     * Replaces the remembered reading before notifying the callback, so only the latest delivered
     * value is used for deduplication.
     */
    private void getMeasureData(Map<String, String> currentData, String tapeValue, TapeMeasureResult tapeMeasureResult, Date currentDate) {
        currentData.clear();
        currentData.put(tapeValue, String.valueOf(currentDate.getTime()));
        tapeDecoderCallback.onGetMeasureTapeResult(tapeMeasureResult);
    }

    /**
     * A complete packet is exactly 20 bytes, starting with 42 and ending with 10, which is the
     * 0x0A tail.
     */
    private boolean isValidData(byte[] data) {
        if (data.length == 20 && data[0] == 42 && data[19] == 10) {
            return true;
        }
        return false;
    }

    private boolean isValidData(List<Byte> arrayList) {
        if (arrayList.size() == 20 && arrayList.get(0) == 42 && arrayList.get(19) == 10) {
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first match, or -1 when there is none or the array is empty.
     */
    private int isContain(byte[] datas, byte data) {
        if (datas.length > 0) {
            for (int i = 0; i < datas.length; i++) {
                if (datas[i] == data) {
                    return i;
                }
            }
        }
        return -1;
    }

}
