/*
 * Sends tape measurement events as local broadcasts, so only receivers in the same app get them. A
 * state change carries the state int and the current device address; a result carries the
 * TapeMeasureResult as an extra. The address comes from the constructor and can be changed later,
 * which affects only later state broadcasts.
 */
package com.dravanex.tape.decode;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.tape.model.TapeMeasureResult;

/**
 * 测量presenter，将卷尺的连接状态和测量数据以本地广播发出
 */

public class TapeMeasurePresenter {

    private static final String TAG = TapeMeasurePresenter.class.getSimpleName();
    protected Context mCtx;
    protected String mDeviceAddress;

    public TapeMeasurePresenter(String deviceAddress, Context ctx) {
        this.mDeviceAddress = deviceAddress;
        this.mCtx = ctx;
    }

    /**
     * Only state broadcasts include the address; result broadcasts do not.
     */
    public void setDeviceAddress(String mDeviceAddress) {
        this.mDeviceAddress = mDeviceAddress;
    }

    /**
     * 卷尺测量过程状态发生变化
     */
    public void onMeasureStateChange(int tapeMeasureState) {
        QNLogUtils.log(TAG, "onMeasureStateChange--newState:" + tapeMeasureState);
        // Receivers must register for this exact action string and read the extras under these
        // keys.
        final Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", tapeMeasureState);
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * 获取数据
     */
    public void onGetMeasureTapeResult(TapeMeasureResult tapeMeasureResult) {
        // The result is logged through toString before broadcasting, so it must not be null.
        QNLogUtils.log(TAG, "onGetMeasureTapeResult:" + tapeMeasureResult.toString());
        final Intent intent = new Intent("com.dravanex.tape.ACTION_GET_TAPE_MEASURE_DATA");
        intent.putExtra("com.dravanex.tape.EXTRA_TAPE_MEASURE_DATA", tapeMeasureResult);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }
}
