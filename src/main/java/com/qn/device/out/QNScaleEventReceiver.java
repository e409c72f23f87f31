/*
 * Turns scale broadcasts into QNScaleDataListener callbacks for any of several devices kept by
 * MAC, measured for the user set on it. Each broadcast names a device address, and a callback is
 * made only when that address is in the map. Nothing is handled while the map is empty or no user
 * is set. Real-time weight, battery, finished measurements, stored records and state changes each
 * reach their own callback. Stored records first pass a date filter for some models and are then
 * converted one by one.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.EightVisitorAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNScaleDataListener;

import app.scale.adjust.visitor.ScaleVisitorAdjustor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接收秤的数据广播并回调给 QNScaleDataListener
 */
public class QNScaleEventReceiver extends BroadcastReceiver {

    /**
     * Devices keyed by their MAC. Adding a device whose MAC is already present replaces the
     * earlier entry.
     */
    private Map<String, QNBleDevice> devices = new HashMap<>();

    private QNUser user;

    private QNScaleDataListener listener;

    public QNScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
        this.user = user;
        this.listener = listener;
        // The adjustor is given this receiver, whose devices, user and listener are exposed by the
        // getters below.
        EightVisitorAdjustManager.getInstance().setEightVisitorAdjustor(new ScaleVisitorAdjustor(this));
    }

    public Map<String, QNBleDevice> getDevices() {
        // Returns the live map, not a copy, so changes made through it affect which addresses are
        // accepted.
        return devices;
    }

    public void addDevice(QNBleDevice device) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public QNUser getUser() {
        return user;
    }

    public QNScaleDataListener getListener() {
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Both a device and a user are required before any action is handled, including state
        // changes that never read the user.
        if (devices.isEmpty()) {
            QNLogUtils.logAndWrite("DataEventReceiver", "当前绑定的设备为null");
            return;
        }
        if (user == null) {
            QNLogUtils.logAndWrite("DataEventReceiver", "当前绑定的用户为null");
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT": {
                double weight = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0.0);
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // An unknown address gets no callback, but the weight is still logged.
                if (listener != null && devices.get(address) != null) {
                    listener.onGetUnsteadyWeight(devices.get(address), weight);
                }
                QNLogUtils.log("DataEventReceiver", "获取到实际体重：" + weight);
            }
            break;
            case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA":
                int electric = intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", 0);
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // A level of 0, which is also what a missing extra reads as, is dropped without a
                // callback or a log line.
                if (electric != 0) {
                    if (listener != null && devices.get(address) != null) {
                        listener.onGetElectric(devices.get(address), electric);
                    }
                    QNLogUtils.log("DataEventReceiver", "获取到电量：" + electric);
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                ScaleMeasuredBean scaleMeasuredBean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                String address2 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                BleScaleData bleScaleData = scaleMeasuredBean == null ? null : scaleMeasuredBean.getData();

                // Processing stops without a log when the parcel, its data or the address is
                // missing.
                if (bleScaleData == null) {
                    return;
                }
                if (address2 == null) {
                    return;
                }
                if (devices.get(address2) == null) {
                    QNLogUtils.logAndWrite("DataEventReceiver", "获取数据的当前设备和传递绑定的设备不同:" + address2 + ";mCurDevice:" + (devices.get(address2)));
                    return;
                }
                // Converts the raw data using the matched device and the current user, then
                // carries over the broadcast's protocol type.
                QNScaleData qnScaleData = new QNScaleData().convertData(devices.get(address2), bleScaleData, user);
                qnScaleData.setScaleProtocolType(scaleMeasuredBean.getScaleProtocolType());
                QNLogUtils.logAndWrite("DataEventReceiver", "获取到实时数据");
                QNBleDevice curDevice = devices.get(address2);
                if (listener != null) {
                    QNLogUtils.logAndWrite("DataEventReceiver", "准备发送数据 mac: " + address2);
                    listener.onGetScaleData(curDevice, qnScaleData);
                }
                // Each converted item is logged by name and value after the listener has been
                // called.
                List<QNScaleItemData> items = qnScaleData.getAllItem();
                for (QNScaleItemData item : items) {
                    QNLogUtils.logAndWrite("DataEventReceiver", "获取到测量完成数据 " + item.getName() + "  " + item.getValue());
                }
                break;

            case "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA":
                List<ScaleMeasuredBean> list = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // The device is checked before the list, so an unknown address is logged even when
                // the list is empty.
                if (devices.get(address) == null) {
                    QNLogUtils.logAndWrite("DataEventReceiver", "获取存储数据的当前设备和传递绑定的设备不同:" + address + ";mCurDevice:" + (devices.get(address)));
                    return;
                }
                if ((list == null || list.isEmpty())) {
                    return;
                }
                // Date filter that runs only for models 04E4, 04B9 and 0509 when the first
                // record's version is 12, 13 or 30. Other models and versions go straight to
                // conversion.
                try {
                    String modelId = devices.get(address).getModeId();
                    int version = list.get(0).getBleScaleVersion();
                    List<String> modeIds = new ArrayList<String>() {
                        {
                            add("04E4");
                            add("04B9");
                            add("0509");
                        }
                    };
                    List<Integer> versions = new ArrayList<Integer>() {
                        {
                            add(12);
                            add(13);
                            add(30);
                        }
                    };
                    if (modeIds.contains(modelId) && versions.contains(version)) {
                        boolean isDefaultSort = true;
                        // Records must run strictly from newest to oldest. For times 300, 200, 200
                        // the last pair is not strictly decreasing, so the whole broadcast is
                        // dropped without any callback.
                        for (int i = 0; i < list.size(); i++) {
                            if (i - 1 >= 0) {
                                isDefaultSort = list.get(i - 1).getData().getMeasureTime().getTime() > list.get(i).getData().getMeasureTime().getTime();
                            }
                            // 未按时间从大到小排序时不再处理
                            if (!isDefaultSort) {
                                return;
                            }
                        }
                        Long currentMillis = System.currentTimeMillis();

                        Iterator<ScaleMeasuredBean> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ScaleMeasuredBean storeData = iterator.next();
                            Long measureMillis = storeData.getData().getMeasureTime().getTime();

                            // 1000*60*60*24*20 is 1,728,000,000 ms, which is twenty days and still
                            // fits in an int. A record measured 21 days before now is removed, and
                            // one from 19 days ago is kept.
                            if (currentMillis - measureMillis > 1000 * 60 * 60 * 24 * 20) {
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the filter is logged, and the list goes on to conversion as
                    // it stands, possibly partly filtered.
                    QNLogUtils.logAndWrite("DataEventReceiver", "兼容处理出错: " + e);
                }
                List<ScaleMeasuredBean> listCopyArrayList = new CopyOnWriteArrayList<>();
                listCopyArrayList.addAll(list);
                List<QNScaleStoreData> result = new CopyOnWriteArrayList<>();
                for (ScaleMeasuredBean scaleMeasuredBean1 : listCopyArrayList) {
                    // Null records and records without data are skipped rather than converted.
                    if (scaleMeasuredBean1 == null || scaleMeasuredBean1.getData() == null) {
                        continue;
                    }

                    QNScaleStoreData storeData = new QNScaleStoreData();
                    // For protocol types 1 and 2, a user index above 0 attaches the record's user
                    // unless it equals mVisitorIndex: 0xff for type 1 and 0xf0 for type 2. For
                    // example, type 2 with index 0xf0 gets no user, while index 3 does.
                    if (scaleMeasuredBean1.getScaleProtocolType() == 1 || scaleMeasuredBean1.getScaleProtocolType() == 2) {
                        int mVisitorIndex = 0xff;
                        if(scaleMeasuredBean1.getScaleProtocolType()  == 2){
                            mVisitorIndex = 0xf0;
                        }
                        BleUser bleUser = scaleMeasuredBean1.getUser();
                        if (bleUser.getUserIndex() > 0 && bleUser.getUserIndex() != mVisitorIndex) {
                            storeData.setUser(new QNUser().fromBleUser(bleUser));
                            storeData.setHasUser(true);
                        }
                    }
                    // The object returned by fromBleScaleData, built from the raw data and the
                    // matched device, is the one that gets the protocol type and goes into the
                    // result.
                    QNScaleStoreData storeData1 = storeData.fromBleScaleData(scaleMeasuredBean1.getData(), devices.get(address));
                    storeData1.setScaleProtocolType(scaleMeasuredBean1.getScaleProtocolType());
                    result.add(storeData1);
                }
                // The listener gets the converted list in one call. The list can be empty when
                // every record was filtered out or skipped.
                if (listener != null) {
                    listener.onGetStoredScale(devices.get(address), result);
                }
                QNLogUtils.log("DataEventReceiver", "获取到存储数据");
                break;

            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                int scaleState = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                String address3 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // States 5 to 9 are passed on with the same number, 20 becomes 10, 21 and 35
                // become 12, and 22 and 34 become 11. Any other state is ignored. Each handled
                // case logs even when no callback is made.
                switch (scaleState) {
                    case 7:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 7);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤正在测试生物阻抗");
                        break;

                    case 8:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 8);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤正在测试心率");
                        break;

                    case 9:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 9);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤测量完成");
                        break;

                    case 5:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 5);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤开始测量数据");
                        break;
                    case 6:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 6);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤正在测试实时体重");
                        break;
                    case 20:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 10);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 21:
                    case 35:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 12);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    case 22:
                    case 34:
                        if (listener != null && devices.get(address3) != null) {
                            listener.onScaleStateChange(devices.get(address3), 11);
                        }
                        QNLogUtils.log("DataEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                }
                break;

            case "com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL":
                String address4 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(address4) != null) {
                    // A failed height measurement is reported as state 14 for the matched device.
                    listener.onScaleStateChange(devices.get(address4), 14);
                }
                QNLogUtils.log("DataEventReceiver", "身高一体机测量失败");
                break;
        }
    }

}
