/*
 * Forwards OTA progress, start, upgrading, completed and failure broadcasts to the
 * QNBleOTAListener given at construction. Each is reported against the device set with setDevice.
 * Broadcasts are handled only once a device with a non-empty MAC is set, and the broadcast's own
 * address is never compared with it.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.listener.QNBleOTAListener;

public class QNBleOtaEventReceiver extends BroadcastReceiver {

    private QNBleDevice device;

    private QNBleOTAListener listener;

    public QNBleOtaEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (device == null) {
            QNLogUtils.logAndWrite("QNBleOTAEventReceiver", "当前device为null");
            return;
        }
        String curMac;
        curMac = device.getMac();
        if (TextUtils.isEmpty(curMac)) {
            QNLogUtils.logAndWrite("QNBleOTAEventReceiver", "当前curMac为null");
            return;
        }
        String action = intent.getAction();
        // Each case calls the listener without a null check, so it must be non-null for any of
        // these actions.
        switch (action) {
            case "action_ota_progress": {
                int progress = intent.getIntExtra("extra_ota_progress", 0);
                listener.onOTAProgress(device, progress);
            }
            break;
            case "action_ota_start":
                listener.onOTAStart(device);
                break;
            case "action_ota_completed":
                listener.onOTACompleted(device);
                break;
            case "action_ota_upgrading":
                listener.onOTAUpgrading(device);
                break;
            case "action_ota_failed":
            // A generic error broadcast is reported as an OTA failure. Both read the same
            // error-code extra, which defaults to 0.
            case "com.dravanex.ble.BROADCAST_ERROR":
                int errorCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                listener.onOTAFailed(device, errorCode);
                break;
        }
    }
}
