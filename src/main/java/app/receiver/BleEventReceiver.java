/*
 * Turns BLE connection broadcasts into QNBleConnectionChangeListener callbacks for devices
 * registered by MAC through addDevice. Each broadcast carries a device address as an extra, and a
 * callback fires only when a listener is set and that address maps to a registered device;
 * otherwise the broadcast is only logged. After a connect, a delayed task sends the stored Wi-Fi
 * credentials through the double decoder adapter. A reported disconnect clears those credentials
 * so the next connection does not send them again.
 */
package app.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

import java.util.HashMap;
import java.util.Map;

public class BleEventReceiver extends BroadcastReceiver {

    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds that the post-connect Wi-Fi task waits, counted from the moment the connected
     * state is handled.
     */
    private final long connectDelay=2000;

    private int connectionState;
    /**
     * Keyed by the value of getMac, so adding a second device with the same MAC replaces the
     * first; onReceive looks devices up by the broadcast's address extra.
     */
    private Map<String, QNBleDevice> devices = new HashMap<>();
    private WSPWiFIInfo wifiInfo;
    private QNWiFiConfig wifiConfig;

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    private QNBleConnectionChangeListener connectionListener;

    public void setConnectionListener(QNBleConnectionChangeListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void addDevice(QNBleDevice device){
        // A null device is ignored rather than stored, because getMac would be called on it.
        if(device!=null)
            devices.put(device.getMac(),device);
    }

    public void setWifiConfig(QNWiFiConfig config){
        this.wifiConfig=config;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent == null) {
            return;
        }

        // With no registered device no callback could match, so every broadcast, errors included,
        // is dropped after a log line.
        if(devices.isEmpty()) {
            QNLogUtils.logAndWrite("BleEventReceiver", "当前绑定的设备为null");
            return;
        }

        // Reset on each broadcast; only the cases below overwrite it, so an action that matches no
        // case leaves it at 0.
        connectionState=0;
        final String action = intent.getAction();
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                QNLogUtils.log("BleEventReceiver", "蓝牙开关状态发生变化");
                break;

            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                QNLogUtils.log("BleEventReceiver", "出现连接超时错误");
                String address0 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");

                if (connectionListener != null && devices.get(address0)!=null)
                    connectionListener.onConnectError(devices.get(address0), CheckStatus.ERROR_BLE_CONNECT_OVERTIME.getCode());

                break;

            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra defaults to 0, which takes the disconnected branch.
                int state = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                String address1 = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                switch (state) {
                    case 2:
                        connectionState=2;
                        if (connectionListener != null && devices.get(address1)!=null)
                            connectionListener.onConnecting(devices.get(address1));

                        QNLogUtils.log("BleEventReceiver", "蓝牙秤正在连接");
                        break;
                    case 1:
                        connectionState=1;
                        if (connectionListener != null && devices.get(address1)!=null)
                            connectionListener.onConnected(devices.get(address1));

                        // The task reads wifiConfig when it runs, not when it is posted, so a
                        // disconnect within the 2000 ms that clears the field prevents the send.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //一般这里为双模秤的判断设置，别的秤不用管
                                DoubleDecoderAdapter adapter = DecoderAdapterManager.getInstance().getDoubleDecoderAdapter();
                                if (adapter != null && wifiConfig!=null) {
                                    // The SSID and password come from whatever wifiConfig holds
                                    // when the delay ends, so a config set just after connecting
                                    // is still used.
                                    adapter.sendWIFIInfo(wifiConfig.getSsid(), wifiConfig.getPwd(), 3, 4);
                                }
                            }
                        }, connectDelay);
                        QNLogUtils.log("BleEventReceiver", "蓝牙秤已连接");

                        break;
                    case 3:
                        if (connectionListener != null && devices.get(address1)!=null) {
                            connectionState=3;
                            connectionListener.onDisconnecting(devices.get(address1));
                        }

                        QNLogUtils.log("BleEventReceiver", "蓝牙秤正在断开连接");
                        break;

                    case 0:
                        // The Wi-Fi fields are cleared only when a listener is set and the address
                        // is registered; otherwise they survive the disconnect and are sent again
                        // after the next connect.
                        if (connectionListener != null && devices.get(address1)!=null) {
                            connectionState=0;
                            connectionListener.onDisconnected(devices.get(address1));
                            //已断开连接，清理wifi相关设置的数据，避免重复发送
                            wifiConfig = null;
                            wifiInfo = null;
                        }

                        QNLogUtils.log("BleEventReceiver", "蓝牙秤已断开连接");
                        break;

                    // State -1 goes through onDisconnecting, the same callback as state 3, but
                    // leaves connectionState at 0.
                    case -1:
                        connectionState=0;
                        if (connectionListener != null && devices.get(address1)!=null) {
                            connectionListener.onDisconnecting(devices.get(address1));
                        }
                        break;
                }
                break;

            case "com.dravanex.ble.BROADCAST_ERROR": {
                connectionState=3;
                // The error code from the extra, 0 if it is absent, is passed to onConnectError
                // unchanged, unlike the timeout case, which always sends the fixed overtime code.
                int errorcode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                String msg = intent.getStringExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE");
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");

                QNLogUtils.log("BleEventReceiver", "出现蓝牙错误: " + errorcode+";msg:"+msg);
                if (connectionListener != null && devices.get(address)!=null)
                    connectionListener.onConnectError(devices.get(address), errorcode);
            }
            break;

            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED": {
                connectionState=2;
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (connectionListener != null && devices.get(address)!=null)
                    connectionListener.onServiceSearchComplete(devices.get(address));

                QNLogUtils.log("BleEventReceiver", "启动扫描服务搜索完成");
            }
            break;

            case "com.dravanex.ble.BROADCAST_ON_START_INTERACTING": {
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (connectionListener != null && devices.get(address)!=null)
                    connectionListener.onStartInteracting(devices.get(address));

                // The capability flags are logged whenever the address is registered, even when no
                // listener is set.
                if (devices.get(address)!=null) {
                    QNLogUtils.logAndWrite("获取 isSupportControlFatMeasurement "+devices.get(address).isSupportControlFatMeasurement());
                    QNLogUtils.logAndWrite("获取 isSupportIdentifyWeight "+devices.get(address).isSupportUpdateIdentifyWeight());
                }

                QNLogUtils.logAndWrite("BleEventReceiver", "设备开始交互");
            }
            break;

            case "com.dravanex.ble.DEVICE_READY": {

                connectionState=1;
            }
            break;
        }
    }
}
