/*
 * Turns broadcasts about one kitchen scale into QNBleKitchenDataListener callbacks. The caller
 * must hand over the current device with setDevice. Until then, and after a disconnect or error
 * has been reported to a non-null listener, every broadcast is dropped. A ScaleInfo listener,
 * registered on the shared RealScaleInfoManager at construction, keeps the unit field current.
 * Each weight broadcast copies that unit into a fresh QNBleKitchenDevice along with the identity
 * of the current device. Connection-state broadcasts go to the connecting, connected or
 * disconnected callbacks, and error broadcasts go to onBleKitchenError.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.utils.NumberUtils;
import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * 接收厨房秤的广播并回调给 QNBleKitchenDataListener
 */
public class QNBleKitchenEventReceiver extends BroadcastReceiver {

    /**
     * Current device. Its MAC filters incoming weight and connection broadcasts, and it is cleared
     * after a disconnect or error is delivered to a listener.
     */
    private QNBleKitchenDevice device;

    private QNBleKitchenDataListener listener;

    /**
     * Last unit value mapped from a ScaleInfo. It stays 0 until the first mapped value arrives,
     * and every later weight broadcast reads it.
     */
    private int unit;

    public QNBleKitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
        initScaleInfoListener();
    }

    private void initScaleInfoListener() {
        RealScaleInfoManager.getInstance().setRealScaleInfoListener(new RealScaleInfoListener() {
            @Override
            public void onScaleInfo(ScaleInfo info) {
                // Only a ScaleInfo with category 101 updates the unit; any other category is
                // ignored.
                if (info.getScaleCategory() != 101) {
                    return;
                }
                int scaleUnit = info.getScaleUnit();
                // Scale units 1 to 5 map to 10 to 14, so 3 becomes 12. Any other value leaves the
                // previous unit unchanged.
                switch (scaleUnit) {
                    case 1:
                        unit = 10;
                        break;
                    case 2:
                        unit = 11;
                        break;
                    case 3:
                        unit = 12;
                        break;
                    case 4:
                        unit = 13;
                        break;
                    case 5:
                        unit = 14;
                        break;
                }
            }
        });
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Reached before any setDevice call, or after a disconnect or error has cleared the
        // device.
        if (device == null) {
            QNLogUtils.logAndWrite("KitchenEventReceiver", "当前device为null");
            return;
        }
        String curMac;
        curMac = device.getMac();
        if (TextUtils.isEmpty(curMac)) {
            QNLogUtils.logAndWrite("KitchenEventReceiver", "当前curMac为null");
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA": {

                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");

                // The weight must come from exactly the current MAC. A missing address is rejected
                // here, unlike in the connection-state case below.
                if (TextUtils.isEmpty(address) || !address.equals(curMac)) {
                    QNLogUtils.logAndWrite("KitchenEventReceiver", "当前address与curMac匹配不上" + "  address: " + address + "  curMac: " + curMac);
                    return;
                }
                boolean isPeel = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_PEEL", false);
                double weight = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0.0);
                boolean isNegative = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE", false);
                boolean isOverload = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD", false);
                intent.getIntExtra("com.dravanex.scale.constant.EXTRA_SCALE_VERSION", 0);
                boolean isStable = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_STEADY", false);
                double weightRadio = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHTRADIO", 1.0);
                double weightRadioTemp = Double.valueOf(NumberUtils.format((float) weightRadio));
                // A new object is built for each reading, so the stored device is not changed.
                // Reading fields come from the broadcast, while RSSI, MAC, mode id and name come
                // from the current device.
                QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
                kitchenDevice.setBluetooth(true);
                kitchenDevice.setNegative(isNegative);
                kitchenDevice.setOverload(isOverload);
                kitchenDevice.setPeel(isPeel);
                kitchenDevice.setUnit(unit);
                kitchenDevice.setWeight(weight);
                kitchenDevice.setStable(isStable);
                kitchenDevice.setRSSI(device.getRSSI());
                kitchenDevice.setMac(device.getMac());
                kitchenDevice.setModeId(device.getModeId());
                kitchenDevice.setName(device.getName());
                if (listener != null) {
                    listener.onGetBleKitchenWeight(kitchenDevice, weight);
                } else {
                    QNLogUtils.logAndWrite("KitchenEventReceiver", "当前listener为null");
                }
            }
            break;

            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra reads as 0 and is handled as a disconnect.
                int scaleState = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");

                // A connection state that names a different device than the current one is logged
                // and dropped.
                if (!TextUtils.isEmpty(address) && !address.equals(curMac)) {
                    QNLogUtils.logAndWrite("KitchenEventReceiver", "当前address与curMac匹配不上" + "  address: " + address + "  curMac: " + curMac);
                    return;
                }
                // State 2 leads to connecting, 1 to connected, and 0 or -1 to disconnected. Any
                // other state is ignored.
                switch (scaleState) {
                    case 2:
                        if (listener != null) {
                            listener.onBleKitchenConnecting(device);
                        } else {
                            QNLogUtils.logAndWrite("KitchenEventReceiver", "当前listener为null");
                        }
                        QNLogUtils.log("KitchenEventReceiver", "蓝牙厨房秤正在连接");
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onBleKitchenConnected(device);
                        } else {
                            QNLogUtils.logAndWrite("KitchenEventReceiver", "当前listener为null");
                        }
                        QNLogUtils.log("KitchenEventReceiver", "蓝牙厨房秤已连接");
                        break;
                    case -1:
                    case 0:
                        if (listener != null) {
                            listener.onBleKitchenDisconnected(device);
                            // Clearing the device makes later broadcasts stop at the null check
                            // until setDevice is called again. With a null listener the device is
                            // kept.
                            device = null;
                        } else {
                            QNLogUtils.logAndWrite("KitchenEventReceiver", "当前listener为null");
                        }
                        QNLogUtils.log("KitchenEventReceiver", "蓝牙厨房秤已断开连接");
                        break;
                }
                break;

            case "com.dravanex.ble.BROADCAST_ERROR":
                // Errors are not filtered by address. Any error broadcast is reported against the
                // current device, which is then cleared, as on a disconnect.
                int errorCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                if (listener != null) {
                    listener.onBleKitchenError(device, errorCode);
                    device = null;
                } else {
                    QNLogUtils.logAndWrite("KitchenEventReceiver", "当前listener为null");
                }
                break;
        }
    }

}
