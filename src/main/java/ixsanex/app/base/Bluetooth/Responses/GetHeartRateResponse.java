/*
 * Parses a packet of heart-rate history records from a wearable and files each record's samples
 * into collections supplied by the caller. parseResponse walks the packet in fixed-size units and
 * stops at the end marker or at a short tail. It skips records dated in the future or not newer
 * than mCalenderLastSync, and expands each kept record into fifteen timed samples. Each sample
 * goes into the flat list and into the map entry for its day, keyed yyyy-MM-dd; both are updated
 * in place, so passing the same ones for successive packets accumulates samples across them.
 */
package ixsanex.app.base.Bluetooth.Responses;

import ixsanex.app.base.Bluetooth.BLECmdLength;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.DeviceMode;
import ixsanex.app.base.model.tracker.HeartRateData;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GetHeartRateResponse extends GetTrackerResponse {


    /**
     * Caller's list, appended in place with every sample from every kept record;
     * getHeartRateDataList returns this same reference.
     */
    private List<HeartRateData> fullHeartRateDataList;
    /**
     * Caller's map from day text (yyyy-MM-dd) to that day's samples; existing entries are extended
     * and missing days are created.
     */
    private HashMap<String, BluetoothData.AggRawHRData> aggRawHRDataMap;

    public GetHeartRateResponse(byte[] response, HashMap<String, BluetoothData.AggRawHRData> aggRawHRDataMap, List<HeartRateData> fullHeartRateDataList, Calendar mCalenderLastSync) {
        this.data = response;

        this.mCalenderLastSync = mCalenderLastSync;

        this.aggRawHRDataMap = aggRawHRDataMap;
        this.fullHeartRateDataList = fullHeartRateDataList;
    }



    public List<HeartRateData> getHeartRateDataList() {
        return fullHeartRateDataList;
    }

    public HashMap<String, BluetoothData.AggRawHRData> getAggRawHRDataMap() {
        return aggRawHRDataMap;
    }

    @Override
    public void parseResponse() {
        int unitLength = BLECmdLength.HEARTRATE.getLength();
        // Whole units in the packet; a trailing partial unit adds one more pass and clears
        // isExactMultiplied, the only case where an end marker inside the loop is honoured. For
        // example, 2.5 units of data gives size 3.
        int size = this.data.length / unitLength;
        isLastRecord = false;

        boolean isExactMultiplied = true;
        if (this.data.length % unitLength != 0) {
            size++;
            isExactMultiplied = false;
        }

        // Read here as a signed byte, so a raw 0xFF shows as -1 and sends the whole packet to the
        // end-of-data branch.
        index = this.data[1];

        if (index != -1 && index != 255) {
            Logger.info(GetHeartRateResponse.class, "size: " + size);
            for (int i = 0; i < size; i++) {
                if ((i * unitLength) + 1 >= this.data.length) {
                    break;
                }

                // Parsed from its hex text with radix 16, so the byte is read unsigned and the end
                // marker shows as 255.
                index = Integer.parseInt(StringUtils.byteToHexString(this.data[(i * unitLength) + 1]), 16);
                Logger.info(GetHeartRateResponse.class, "index: " + index + ", haveData: " + isExactMultiplied);

                if (!(isExactMultiplied) && (index == -1 || index == 255)) {
                    isLastRecord = true;
                    return;
                }

                // A unit cut short by the packet end has no full sample block, so it is dropped
                // rather than read past the array.
                if ((i * unitLength) + unitLength > this.data.length) {
                    break;
                }

                // Date and time bytes have their hex text taken as decimal digits, so a month byte
                // whose text is 12 gives month 12, set as 11 because Calendar months start at 0.
                String year = "20" + StringUtils.byteToHexString(this.data[(i * unitLength) + 3]);
                String month = StringUtils.byteToHexString(this.data[(i * unitLength) + 4]);
                String day = StringUtils.byteToHexString(this.data[(i * unitLength) + 5]);
                String hour = StringUtils.byteToHexString(this.data[(i * unitLength) + 6]);
                String minute = StringUtils.byteToHexString(this.data[(i * unitLength) + 7]);
                String second = StringUtils.byteToHexString(this.data[(i * unitLength) + 8]);

                boolean isInvalidHeartRate = GeneralUtil.isInvalidFuture(year, month, day);
                Logger.info(GetHeartRateResponse.class, "isInvalidHeartRate: " + isInvalidHeartRate);

                if (!isInvalidHeartRate) {
                    recordTimeStamp = Calendar.getInstance();
                    recordTimeStamp.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
                    recordTimeStamp.set(Calendar.MILLISECOND, 0);
                    Logger.info(GetHeartRateResponse.class, "parseJStyleCommand: " + "validate hr: " + recordTimeStamp.getTime() + ", " + mCalenderLastSync.getTime());
                    // Strictly later only, so a record stamped exactly at mCalenderLastSync counts
                    // as already synced.
                    if (recordTimeStamp.getTimeInMillis() > mCalenderLastSync.getTimeInMillis()) {

                        List<HeartRateData> initialFullHeartRateDataList = new ArrayList<>();

                        // Grouping uses the record's start time, so every sample of a record goes
                        // under that record's day even if its later samples pass midnight.
                        String aggRawHRDataKey = GeneralUtil.getFormattedDate(recordTimeStamp.getTime(), "yyyy-MM-dd");
                        Logger.info(GetHeartRateResponse.class, "syncing heartRate date: " + aggRawHRDataKey);
                        List<HeartRateData> initialHeartRateDataList;
                        BluetoothData.AggRawHRData mAggRawHRData;
                        if (aggRawHRDataMap.containsKey(aggRawHRDataKey)) {
                            mAggRawHRData = aggRawHRDataMap.get(aggRawHRDataKey);
                            initialHeartRateDataList = mAggRawHRData.heartRateData;
                            Logger.info(GetHeartRateResponse.class, "previously synced HeartRate returned: " + initialHeartRateDataList.size());
                        } else {
                            mAggRawHRData = new BluetoothData.AggRawHRData();
                            mAggRawHRData.timestamp = aggRawHRDataKey;
                            initialHeartRateDataList = new ArrayList<>();
                        }



                        // samples run from byte 23 down to byte 9, 10 seconds apart, newest first
                        Calendar mCalHeartRate = (Calendar) recordTimeStamp.clone();
                        // Starts 140 seconds after the record time, so byte 23 is stamped +140 s
                        // and, after fourteen 10-second steps, byte 9 lands exactly on the record
                        // time.
                        mCalHeartRate.add(Calendar.SECOND, 60 * 2 + 20);
                        for (int j = 23; j >= 9; j--) {
                            HeartRateData mHeartRateData = new HeartRateData();
                            int heartRate = Integer.parseInt(StringUtils.byteToHexString(this.data[(i * unitLength) + j]), 16);

                            String heartRateTimeStamp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCalHeartRate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");

                            String debugHeartRate = "[" + index + "]: " + mCalHeartRate.getTime() + " --- " + heartRate;
                            Logger.info(GetHeartRateResponse.class, "History HeartRate returned: " + debugHeartRate);


                            mHeartRateData.setDate(heartRateTimeStamp);
                            mHeartRateData.setHeartRate(heartRate);
                            mHeartRateData.setActivityMode(DeviceMode.Workout);
                            initialHeartRateDataList.add(mHeartRateData);
                            // The same object goes into both the day list and the flat list.
                            fullHeartRateDataList.add(mHeartRateData);

                            mCalHeartRate.add(Calendar.SECOND, -10);
                        }

                        mAggRawHRData.heartRateData = initialHeartRateDataList;
                        // Needed for newly created days; for an existing day it stores the same
                        // entry again.
                        aggRawHRDataMap.put(aggRawHRDataKey, mAggRawHRData);
                    }
                }
            }
        } else {
            // An end marker in the header ends the sync without reading any record.
            isLastRecord = true;
            return;
        }
    }
}
