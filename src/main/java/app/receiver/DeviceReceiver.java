/*
 * Tracks the SDK's own BLE scan, identified by the scan id "qn-sdk-scan", and reports filtered
 * scan results to a QNBleDeviceDiscoveryListener. Start and stop broadcasts toggle the scanning
 * flag, clear the cached device list, and schedule or cancel an automatic stop on scanHandler.
 * Each device-appear broadcast is filtered on ReceiverExecutor's executor, then handed to the main
 * thread. There it is cached by MAC and dispatched by device type and by the QNConfig duplicate
 * and screen-on settings. The config is read from ConfigManager once, in the constructor, so
 * setConfig must run before this receiver is built.
 */
package app.receiver;

import app.config.ConfigManager;
import app.util.AppConfig;
import app.util.ScanFilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceReceiver extends BroadcastReceiver implements AdvertiseStatusCallback {

    private QNBleDeviceDiscoveryListener listener;

    private Handler scanHandler;
    private Context context;

    /**
     * Devices reported during the current scan, with one entry per MAC when saved through indexOf
     * and saveDevice. It is searched on the executor thread and written on the main thread; a
     * copy-on-write list lets a search iterate while a write happens.
     */
    private List<QNBleDevice> scanResults = new CopyOnWriteArrayList<>();
    /**
     * Main-thread handler that delivers listener callbacks, separate from scanHandler, which only
     * runs the auto-stop task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private QNConfig config;

    public DeviceReceiver(QNBleDeviceDiscoveryListener listener, Handler scanHandler, Context context) {
        this.listener = listener;
        this.scanHandler = scanHandler;
        this.context = context;

        config = ConfigManager.getInstance().getConfig();
    }

    /**
     * Linear search by MAC that returns the position of the first match, or -1 when the device is
     * not cached yet. The -1 result drives both the append in saveDevice and the first-sighting
     * check when duplicates are off.
     */
    private int indexOf(QNBleDevice device) {
        int index = -1;

        for (int i = 0; i < scanResults.size(); i++) {
            if (scanResults.get(i).getMac().equals(device.getMac())) {
                index = i;
                break;
            }
        }


        return index;
    }

    private void saveDevice(QNBleDevice device, int index) {
        try {
            // The index was computed earlier on another thread. If a stop or restart has cleared
            // the list since then, the index can be past the end, so the device is appended
            // instead of set.
            if (index > -1&&scanResults.size()>index) {
                scanResults.set(index, device);

            } else {
                scanResults.add(device);

            }
        } catch (Exception e) {
            QNLogUtils.logAndWrite("DeviceReceiver", "存储扫描设备信息出错 " + e);
        }
    }

    @Override
    public void onStartSuccess() {

    }

    /**
     * 过滤seb秤
     */
    private boolean isSebScale(ScanResult scanResult) {
        // A device named "SEB-Scale" matches at once. Otherwise two conditions must both hold: the
        // decoded internal model is in SEB_INTERNAL_MODEL_LIST, and the local name is "QN-Scale".
        // A listed model under any other name returns false.
        if ("SEB-Scale".equals(scanResult.getLocalName())) {
            return true;
        }
        String model = ScaleBleUtils.decodeInternalModel(scanResult);
        boolean sebModel = false;
        for (String s : BleConst.SEB_INTERNAL_MODEL_LIST) {
            if (s.equals(model)) {
                sebModel = true;
                break;
            }
        }

        boolean qnScale = false;
        if (sebModel && "QN-Scale".equals(scanResult.getLocalName())) {
            qnScale = true;
        }

        return qnScale;
    }

    @Override
    public void onStartFailure() {

    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "action_start_scan":
                final String scanId = intent.getStringExtra("extra_scan_id");
                if (scanId == null) {
                    return;
                }
                // Only the SDK's scan id starts tracking; a start broadcast for any other id
                // leaves the flag, cache and timer untouched.
                if (scanId.equals("qn-sdk-scan")) {
                    scanning = true;

                    //先清除之前的设备缓存
                    scanResults.clear();
                    listener.onStartScan();

                    //按配置的时长自动停止扫描
                    scanHandler.removeCallbacks(stopScanTask);
                    int duration = config.getDuration();
                    // A duration of 0 means no auto-stop. Any other value below 3000 ms, negative
                    // ones included, is raised to 3000, so 1500 becomes 3000 while 5000 stays
                    // 5000.
                    if (duration != 0 && duration < 3000) {
                        duration = 3000;
                    }

                    if (duration != 0)
                        scanHandler.postDelayed(stopScanTask, duration);

                    QNLogUtils.logAndWrite("DeviceReceiver", "开始扫描，清除设备缓存");
                }

                break;

            case "action_stop_scan":
                final String scanIdStop = intent.getStringExtra("extra_scan_id");
                if (scanIdStop != null && scanIdStop.equals("qn-sdk-scan")) {
                    //先清除之前的设备缓存
                    scanResults.clear();
                    // Cancelling stopScanTask here means a scan stopped by other means gets no
                    // second stop call when the timer would have fired.
                    listener.onStopScan();
                    scanning = false;
                    scanHandler.removeCallbacks(stopScanTask);

                    QNLogUtils.logAndWrite("DeviceReceiver", "停止扫描，清除设备缓存");
                }
                break;

            case "action_scan_fail": {
                // A failure ends tracking whatever scan caused it, because this action has no scan
                // id check.
                scanning = false;
                //先清除之前的设备缓存
                scanResults.clear();
                scanHandler.removeCallbacks(stopScanTask);
                int intExtra = intent.getIntExtra("extra_scan_fail_type", 0);
                // A missing fail type defaults to 0, which is reported; only type 6 is kept from
                // the listener.
                if(intExtra!=6) {//失败类型6不回调给监听器
                    listener.onScanFail(intExtra);

                    QNLogUtils.companyLog("DeviceReceiver", "扫描反馈码:" + intExtra);
                }
            }
            break;

            case "action_device_appear":
                // Filtering runs off the receiver thread, and only the final callbacks are posted
                // back through the main handler.
                ReceiverExecutor.EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked when the task runs, not when the broadcast arrived,
                        // so results still queued after a stop are dropped.
                        if (!scanning)
                            return;

                        ScanResult scanResult = intent.getParcelableExtra("extra_device_appear");
                        if (scanResult == null) {
                            QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver--scanResult==null");
                            return;
                        }

                        QNBleDevice curDevice = com.qn.device.out.c.b().a();

                        // A result must pass at least one of the three support checks and also
                        // isAllowed; anything else is skipped without a log line.
                        if ((ScaleBleUtils.isQNScale(scanResult)||ScanFilter.isSupportedScale(scanResult) || ScanFilter.isSupportedDevice(scanResult)) && ScanFilter.isAllowed(scanResult)) {

                            if (isSebScale(scanResult)) {
                                QNLogUtils.logAndWrite("DeviceReceiver", "SEB设备，需要过滤，不回调当前连接设备");
                                return;
                            }

                            AppConfig appConfig = null;
                            List<String> scanNames = appConfig != null ? appConfig.bleNameList : null;
                            if (scanNames != null && scanNames.size() > 0 && !scanNames.contains(scanResult.getLocalName())) {
                                QNLogUtils.logAndWrite("DeviceReceiver", "设备不在可连接的蓝牙名列表中 " + scanResult.getMac());
                                return;
                            }

                            // A one-to-one broadcast scale that reports itself as already
                            // connected is not offered again.
                            boolean checkConnected = ScaleBleUtils.checkoutBroadCastConnected(scanResult);
                            if (checkConnected) {
                                QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver一对一广播秤已被连接，不回调当前连接设备");
                                return;
                            }

                            final QNBleDevice scanDevice = curDevice.getBleDevice(scanResult);

                            int index = indexOf(scanDevice);
                            QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver--index " + index);

                            // config is only assigned in the constructor, so a null here means no
                            // config existed then. Every device is dropped for the life of this
                            // receiver.
                            if (config == null) {
                                QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver--mQNConfig==null");
                                return;
                            }

                            // The index is captured now, but the main-thread code may run after
                            // the list has changed; saveDevice's bounds check covers that case.
                            final int finalIndex = index;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver--getDeviceType " + scanDevice.getDeviceType());
                                    QNLogUtils.logAndWrite("DeviceReceiver", "mQNConfig.isAllowDuplicates " + config.isAllowDuplicates());
                                    QNLogUtils.logAndWrite("DeviceReceiver", "mQNConfig.isOnlyScreenOn() " + config.isOnlyScreenOn());
                                    QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver is null ? " + (listener == null));
                                    if (listener != null) {
                                        QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceReceiver hashcode " + System.identityHashCode(listener));

                                    }
                                    // A type-120 device that is not one-to-one is reported as a
                                    // broadcast device and then, with no return, still goes
                                    // through the normal discovery path below. A type-130 kitchen
                                    // device is reported only through onKitchenDeviceDiscover and
                                    // returns.
                                    if (scanDevice.getDeviceType() == 120
                                            && scanDevice.getOneToOne() == false) {
                                        QNBleBroadcastDevice broadcastDevice =
                                                new QNBleBroadcastDevice();
                                        broadcastDevice.buildData(context, scanResult);
                                        listener.onBroadcastDeviceDiscover(broadcastDevice);
                                    } else if (scanDevice.getDeviceType() == 130) {
                                        //厨房秤监听
                                        boolean bleKitchen = scanDevice.isBleKitchen();
                                        QNBleKitchenDevice scanKitchenDevice =
                                                new QNBleKitchenDevice();
                                        scanKitchenDevice.setBluetooth(bleKitchen);
                                        scanKitchenDevice.buildData(scanResult, bleKitchen);
                                        listener.onKitchenDeviceDiscover(scanKitchenDevice);
                                        return;
                                    }
                                    // With duplicates allowed, every sighting replaces the cached
                                    // entry and is reported again. Otherwise only a MAC not yet
                                    // cached (index -1) is saved and reported, so each device is
                                    // reported once per scan. In both modes, isOnlyScreenOn
                                    // additionally requires isScreenOn.
                                    if (config.isAllowDuplicates()) {
                                        if (config.isOnlyScreenOn()) {
                                            if (scanDevice.isScreenOn()) {
                                                saveDevice(scanDevice, finalIndex);
                                                QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceListener.onDeviceDiscover 1");
                                                listener.onDeviceDiscover(scanDevice);
                                            }

                                        } else {
                                            saveDevice(scanDevice, finalIndex);
                                            QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceListener.onDeviceDiscover 2");
                                            listener.onDeviceDiscover(scanDevice);
                                        }

                                    } else {
                                        if (finalIndex == -1) {

                                            if (config.isOnlyScreenOn()) {
                                                if (scanDevice.isScreenOn()) {
                                                    saveDevice(scanDevice, finalIndex);
                                                    QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceListener.onDeviceDiscover 3");
                                                    listener.onDeviceDiscover(scanDevice);

                                                }

                                            } else {
                                                saveDevice(scanDevice, finalIndex);
                                                QNLogUtils.logAndWrite("DeviceReceiver", "mDeviceListener.onDeviceDiscover 4");
                                                listener.onDeviceDiscover(scanDevice);
                                            }

                                        }
                                    }

                                    // Logged for every device that reaches this point, including
                                    // ones that the screen-state or duplicate rules above kept
                                    // from the listener.
                                    QNLogUtils.logAndWrite("DeviceReceiver", "扫描到的设备：" + scanDevice.getMac() + "--" + scanDevice.getBluetoothName());
                                }
                            });

                        }
                    }
                });

                break;

        }
    }

    /**
     * Set by start broadcasts and cleared by stop and fail broadcasts; executor tasks read it to
     * drop results outside an active scan.
     */
    private boolean scanning;

    /**
     * Posted on scanHandler with the configured duration; when it runs, it stops the scan through
     * stopScan.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Asks BleScanService to stop the SDK scan and cancels any pending auto-stop. The scanning
     * flag is not changed here; it stays true until a stop or fail broadcast arrives.
     */
    public void stopScan() {
        BleScanService.stopScan(context, "qn-sdk-scan");
        scanHandler.removeCallbacks(stopScanTask);
    }
}
