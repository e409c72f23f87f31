/*
 * Turns local broadcasts from the BLE layer into calls on a ruler listener. register() subscribes
 * to five actions through LocalBroadcastManager, but only once a listener has been set. onReceive
 * then routes each broadcast by its action. Device-appear broadcasts are parsed on a background
 * executor and filtered, and the result is posted back to the main thread. Measurement,
 * connection-state, error and timeout broadcasts reach the listener only when a target device has
 * been set with setDevice; the last three also need the broadcast's address to equal that device's
 * MAC.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.tape.model.TapeMeasureResult;
import com.qn.device.constant.QNBleRulerUnit;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerData;
import com.qn.device.out.QNBleRulerDevice;

public class RulerReceiver extends BroadcastReceiver{
    private QNBleRulerListener listener;
    private QNBleRulerDevice device;

    /**
     * Bound to the main looper so that discovery results built on the background executor reach
     * the listener on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Any exception is swallowed, so removing a receiver that was never registered does nothing;
     * register relies on this on its first call.
     */
    private void unregister(Context context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    public QNBleRulerDevice getDevice() {
        return device;
    }

    /**
     * Call setListener first: with no listener the earlier registration is still removed but no
     * new one is made, so broadcasts sent in the meantime are lost.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_appear");
        filter.addAction("com.dravanex.tape.ACTION_GET_TAPE_MEASURE_DATA");//钢卷尺数据回传
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        //错误，回调 onRulerConnectFail
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");//连接超时，回调 onRulerConnectFail
        // Dropping any earlier registration first makes a repeated register call replace the
        // subscription rather than add a second one.
        unregister(context);

        if (listener != null) {
            try {
                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Read at dispatch time, so a new listener takes effect for later broadcasts; clearing it does
     * not unregister, it only makes each handler return early.
     */
    public void setListener(QNBleRulerListener l) {
        this.listener = l;
    }

    /**
     * The device that measurement, connection and failure broadcasts are matched against;
     * discovery does not use it.
     */
    public void setDevice(QNBleRulerDevice d) {
        this.device = d;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "action_device_appear":
                // Extraction and parsing run off the receiving thread; the intent is final so the
                // task can read it later.
                BackgroundTasks.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ScanResult scanResult = intent
                                .getParcelableExtra("extra_device_appear");
                        if (scanResult == null) {
                            return;
                        }
                        //过滤广播名不为钢卷尺的设备
                        String advName = scanResult.getDevice().getName();
                        // Any device whose advertised name is not exactly this tape name is
                        // skipped, including one with no name.
                        if (!"QN-Tape".equals(advName)) {
                            return;
                        }
                        final QNBleRulerDevice device = new QNBleRulerDevice();
                        device.buildData(scanResult);
                        // Devices for which buildData left an empty mode id are dropped without a
                        // callback.
                        if (!TextUtils.isEmpty(device.getModeId()) && listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRulerDeviceDiscover(device);//搜索到的手机SDK兼容钢卷设备。
                                }
                            });

                        }
                    }
                });

                break;
            case "com.dravanex.tape.ACTION_GET_TAPE_MEASURE_DATA":
                TapeMeasureResult tapeMeasureResult = intent.getParcelableExtra("com.dravanex.tape.EXTRA_TAPE_MEASURE_DATA");
                if (tapeMeasureResult != null && listener != null && device != null) {
                    QNBleRulerData rulerData = new QNBleRulerData();
                    rulerData.setValue(tapeMeasureResult.getValue());
                    // Unit code 0 maps to centimetres and every other code maps to inches; for
                    // example, 1 and 2 both give inches.
                    rulerData.setUnit(tapeMeasureResult.getUnit() == 0 ? QNBleRulerUnit.QNBleRulerUnitCM : QNBleRulerUnit.QNBleRulerUnitIN);

                    // A saved result goes to the final-result callback and an unsaved one goes to
                    // the real-time callback, both with the device set earlier.
                    if (tapeMeasureResult.isSave()) {
                        listener.onGetReceiveResultData(rulerData, device);
                    } else {
                        listener.onGetReceiveRealTimeData(rulerData, device);
                    }
                }
                break;
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra defaults to 0, which the switch below reports as a
                // disconnect.
                final int connectionState = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                final String macAddress3 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");

                if (listener == null) {
                    return;
                }
                // Broadcasts about any device other than the one set through setDevice are
                // ignored.
                if (device == null || !device.getMac().equals(macAddress3)) {
                    return;
                }
                // 0 means disconnected, 2 connecting and 1 connected; any other state value
                // produces no callback.
                switch (connectionState) {
                    case 0:
                        listener.onRulerDisconnected(device);
                        break;
                    case 2:
                        listener.onRulerConnecting(device);
                        break;
                    case 1:
                        listener.onRulerConnected(device);
                        break;
                }
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
                int errorCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                String errorMessage = intent.getStringExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE");
                String macAddress4 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener == null) {
                    return;
                }
                if (device == null || !device.getMac().equals(macAddress4)) {
                    return;
                }
                listener.onRulerConnectFail(device);
                break;
            // A connection timeout is reported the same way as an error, through
            // onRulerConnectFail after the same MAC check.
            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                String macAddress = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener == null) {
                    return;
                }
                if (device == null || !device.getMac().equals(macAddress)) {
                    return;
                }
                listener.onRulerConnectFail(device);
                break;
        }
    }
}
