/*
 * Provides the process-wide entry point for Bluetooth body scales, kitchen scales and tape rulers.
 * It checks initialization, validates caller objects, converts them into scale-side models and
 * starts the matching connection service. Initialization unpacks and parses a config file and
 * compares its app id and package list with the running app. It may refresh the file from a
 * server, at most once per 30 minutes, and only then sets the static isInitialized flag. Listener
 * setters create local broadcast receivers that the connect calls require and that carry results
 * back, and every outcome goes through QNResultCallback using the shared static currentStatus.
 */
package com.qn.device.out;

import app.sdk.internal.util.AlgorithmMatcher;
import app.sdk.internal.util.AppConfig;
import app.sdk.internal.util.BaseAsyncTask;
import app.sdk.internal.util.CacheStore;
import app.sdk.internal.util.CoordinateUtils;
import app.sdk.internal.util.DataFileStore;
import app.sdk.internal.util.DateUtils;
import app.sdk.internal.util.FileDataParser;
import app.sdk.internal.util.NumberUtils;
import app.sdk.internal.util.ScanFilter;
import app.sdk.internal.util.ServerClient;

import app.config.ConfigManager;
import app.config.UnitConverter;
import app.receiver.BleEventReceiver;
import app.receiver.BleStateReceiver;
import app.receiver.DeviceReceiver;
import app.receiver.RulerReceiver;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogListener;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, held by SingletonHolder. Most fields below belong to that instance,
 * but currentStatus and isInitialized are static, so every caller and every initialization run
 * reads and overwrites the same two values.
 */
public class QNBleApi implements QNUnit {
    /**
     * Identifier passed to BleScanService.startScan each time startBleDeviceDiscovery starts a
     * scan.
     */
    public final static String SCAN_ID = "qn-sdk-scan";
    /**
     * Last outcome of any check or operation. Many methods set it and then hand its code and
     * message to the callback. setNotificationInfo (when not initialized) and
     * stopBleDeviceDiscovery report it without setting it, so they echo whatever the previous call
     * left behind.
     */
    static CheckStatus currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;//默认设置未初始化
    /**
     * Set true only by verifyPackageName after checkPackageName yields OK, and cleared at the
     * start of every checkPackageName. Most public operations refuse to run and report
     * ERROR_NOT_INIT_SDK while it is false.
     */
    static boolean isInitialized = false;

    /**
     * Local receiver for the scan actions, created by setBleDeviceDiscoveryListener and cleared
     * when that setter gets null. startBleDeviceDiscovery fails with ERROR_MISS_DISCOVERY_LISTENER
     * while it is null.
     */
    private DeviceReceiver scanReceiver;
    /**
     * Created by registerReceivers during initSdk, so it is null before the first initSdk call. It
     * also carries the WiFi config that connectDeviceSetWiFi stores and that connectDevice reads
     * back for type 140 devices.
     */
    private BleEventReceiver connectionReceiver;
    /**
     * System-level receiver for adapter state changes, registered on the app context by
     * registerReceivers. setBleStateListener can unregister it with a null listener and recreate
     * it later.
     */
    private BleStateReceiver bluetoothStateReceiver;
    /**
     * Measurement receiver built by setDataListener and fed the current device and user by each
     * connect call. connectDevice, connectWspDevice, connectUserScaleDevice and
     * buildProtocolHandler fail with ERROR_MISS_DATA_LISTENER when it is null.
     */
    private QNScaleEventReceiver scaleDataReceiver;
    /**
     * Device-event receiver built alongside scaleDataReceiver from the same listener. The same
     * connect methods require it to be non-null as well.
     */
    private ScaleEventReceiver scaleEventReceiver;
    /**
     * Kept so that stopBleDeviceDiscovery can call onStopScan directly for broadcast-type devices,
     * and so startBleDeviceDiscovery can check that a listener was set.
     */
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Created by setBleRulerListener. connectRulerDevice requires it and stores the ruler device
     * on it, and disconnectMac compares that device's mac to decide whether to stop the tape
     * service.
     */
    private RulerReceiver rulerManager;
    /**
     * Created by setKitchenDataListener. connectBleKitchenDevice requires it and binds the kitchen
     * device to it before starting the food-scale manager.
     */
    private QNBleKitchenEventReceiver kitchenEventReceiver;
    /**
     * Created by setQNBleOTAListener. connectWspDevice and connectUserScaleDevice require it only
     * when their config carries an OTA config.
     */
    private QNBleOtaEventReceiver otaEventReceiver;

    /**
     * Posts the delayed completion in disconnectMac and is handed to each new DeviceReceiver built
     * by setBleDeviceDiscoveryListener.
     */
    private ContextHandler handler;
    private Context appContext;
    /**
     * Held for the duration of the background file read. DataDecodeTask reads it in doInBackground
     * and clears it in onPostExecute.
     */
    private QNResultCallback initCallback;
    /**
     * Set by initSdk before any decoding. decodeFileData and the string initSdk compare it with
     * the file's app id, and checkPackageName compares it with AppConfig.appId.
     */
    private String appId;
    //配置文件中允许的包名列表
    private List<String> packageNames = new ArrayList<>();
    /**
     * Device of the most recent successful connect call or protocol-handler build. disconnectMac
     * clears it after a 200 ms delay, and switchUserScaleUser, setFatMeasurementSwitch,
     * updateUserScaleIdentifyWeight and deleteScaleUsers all need it to be set.
     */
    private QNBleDevice currentDevice;
    /**
     * Set by connectBleKitchenDevice. disconnectMac checks its mac first, before the ruler and the
     * current scale.
     */
    private QNBleKitchenDevice kitchenDevice;
    /**
     * Rebuilt by connectWspDevice and connectUserScaleDevice whenever their config carries a WiFi
     * config that passes all checks.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * User of the last connect call or protocol-handler build. setDataListener passes it to the
     * new receivers, and setFatMeasurementSwitch and updateUserScaleIdentifyWeight require it.
     */
    private QNUser currentUser;
    private String notificationTitle = "";
    private String notificationContent = "";
    /**
     * Macs for which registration was already handled. registerWiFiBleDevice answers OK at once
     * for a mac in this list and hands the list itself to each RegisterDeviceTask.
     */
    private List<String> registeredMacs = new ArrayList<String>();
    /**
     * Stores, under the app id as key, the time of the last successful server fetch.
     * fetchServerData uses it to throttle requests.
     */
    private CacheStore cacheStore;

    /**
     * Lazily holds the one instance. ensureInstance builds it only when none exists, so the
     * context passed to any later getInstance call is not used for construction.
     */
    private static class SingletonHolder {
        private static QNBleApi instance = null;

        private static void ensureInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * 返回体脂秤SDK的实例化对象
     *
     * @param context 环境上下文
     */
    public static QNBleApi getInstance(Context context) {
        // The argument is reduced to its application context before anything can store it, so an
        // Activity passed here is not kept alive by the singleton.
        SingletonHolder.ensureInstance(context.getApplicationContext());
        return SingletonHolder.instance;
    }

    /**
     * Installs a default QNConfig in ConfigManager at construction. getConfig, checkBle and the
     * connect paths then read the unit, GPS and enhanced-broadcast flags from whatever config is
     * current there.
     */
    private QNBleApi(Context context) {
        appContext = context.getApplicationContext();
        // The handler is built on the thread that first calls getInstance. The no-argument Handler
        // constructor binds it to that thread's looper, so delayed disconnect completions run on
        // that thread.
        handler = new ContextHandler(context.getApplicationContext());
        cacheStore = CacheStore.getInstance(context.getApplicationContext());
        ConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * Builds a new connection receiver on the local broadcast bus for six connection actions, plus
     * a system receiver for adapter state changes. Each initSdk variant calls it after the early
     * argument checks pass, and every call creates new receiver objects.
     */
    private void registerReceivers() {
        connectionReceiver = new BleEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");
        intentFilter.addAction("com.dravanex.ble.DEVICE_READY");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        // Connection events travel through LocalBroadcastManager, which delivers only inside this
        // process, so only the SDK's own services can raise them.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(connectionReceiver, intentFilter);
        bluetoothStateReceiver = new BleStateReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // Adapter state changes are system broadcasts, hence the registration on the app context
        // rather than the local manager. setBleStateListener unregisters through that same
        // context.
        appContext.registerReceiver(bluetoothStateReceiver, intentFilter1);
    }

    /**
     * Compares the given id with AppConfig.appId, which a decoded file has filled. With a match
     * and an empty packageNames list the result is OK. With a non-empty list the running package
     * must equal one entry exactly: for a list of a.b and c.d, package c.d gives OK and package
     * e.f gives ERROR_PACKAGE_NAME. A null or different id gives ERROR_INVALIDATE_APP_ID. Only
     * currentStatus is written here, and verifyPackageName turns it into the flag.
     */
    private void checkPackageName(String appId) {
        CheckStatus status;
        // Cleared before checking, so a re-check never leaves an earlier true in place while the
        // result is being decided.
        isInitialized = false;
        String appIdLocal = AppConfig.appId;
        if (appId != null && appId.equals(appIdLocal)) {
            //通过包名校验安全问题
            if (!this.packageNames.isEmpty()) {
                String packageName = appContext.getPackageName();
                boolean isExist = false;
                // Returns at the first exact match. The comparison is case-sensitive, unlike the
                // app-id check in decodeFileData.
                for (String lPackageName : this.packageNames) {
                    if (lPackageName.equals(packageName)) {
                        isExist = true;
                        status = CheckStatus.OK;
                        currentStatus = status;
                        return;
                    }
                }
                if (!isExist) {
                    status = CheckStatus.ERROR_PACKAGE_NAME;
                    currentStatus = status;
                    return;
                }
            }
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
        }
        currentStatus = status;
    }

    /**
     * 断开该Mac对应设备的连接
     */
    private void disconnectMac(String mac, final QNResultCallback callback) {
        // Matching is tried in this order: kitchen scale first, then the ruler, then the current
        // scale. A mac that is not the ruler's falls through to the current scale checks.
        if (this.kitchenDevice != null && mac.equals(this.kitchenDevice.getMac())) {
            //此设备为厨房秤
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11",
                    "disconnectDevice--断开蓝牙厨房秤的连接");
            // Kitchen scales are stopped through the food-scale manager. Control then reaches the
            // shared delayed completion at the end, which also clears currentDevice.
            ScaleFoodietManager scaleFoodietManager =
                    ScaleFoodietManager.getInstance(appContext);
            scaleFoodietManager.stopConnect();
        } else if (this.rulerManager != null && this.rulerManager.getDevice() != null
                && mac.equals(this.rulerManager.getDevice().getMac())) {
            if ((this.rulerManager.getDevice() != null)
                    && mac.equals(this.rulerManager.getDevice().getMac())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11",
                        "disconnectDevice--断开围度尺的连接");
                // The ruler is stopped by stopping the tape service for the whole app context, not
                // for one device.
                TapeBleService.stop(this.appContext);
            }
        } else if (this.currentDevice == null) {
            // No current scale, and a mac matching neither the kitchen scale nor the ruler: the
            // call counts as already disconnected and reports OK at once, without the 200 ms
            // delay.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11",
                    "disconnectDevice--还没有设置连接设备就调用断开连接");
            currentStatus = CheckStatus.OK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        } else {
            // A mac other than the current scale's is rejected with ERROR_ILLEGAL_ARGUMENT.
            // Nothing is stopped and currentDevice is kept.
            if (!mac.equals(this.currentDevice.getMac())) {
                currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11",
                        "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // Mirrors the service choice made at connect time. Type 120 without one-to-one used
            // the broadcast service. Type 140 used the VA manager or the WSP service, depending on
            // isVaScale. Type 160 used the height service.
            if (this.currentDevice.getDeviceType() == 120
                    && !this.currentDevice.getOneToOne()) {
                //是广播秤
                ScaleBroadcastService.stop(this.appContext);
            } else if (this.currentDevice.getDeviceType() == 140) {
                if (this.currentDevice.isVaScale()) {
                    ScaleVAManagerService managerService = ScaleVAManagerService.getInstance(this.appContext);
                    managerService.stopConnect();
                } else
                    ScaleWspBleService.stop(this.appContext);
            } else if (this.currentDevice.getDeviceType() == 160) {
                //断开体脂身高一体机
                HeightScaleBleService.stop(this.appContext);
            } else {
                // Any other type stops all three generic paths. connectDevice may have started the
                // plain BLE service, or the broadcast service for one-to-one devices whose type is
                // not 120.
                ScaleBleService.stop(this.appContext);
                ScaleBroadcastService.stop(this.appContext);
                ScaleFoodietManager.getInstance(this.appContext).stopConnect();
            }
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "disconnectDevice方法调用");
        // Completion is deferred by 200 ms on the handler, and only then is currentDevice cleared
        // and OK reported. The callback therefore never fires inside this call, and a connect made
        // within that window will see its new currentDevice cleared when the runnable runs.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QNBleApi.this.currentDevice = null;
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
        }, 200);
    }

    /**
     * 解密
     *
     * @param encodedData encode过后的数据
     */
    private void decodeFileData(String encodedData, boolean isLocal, QNResultCallback callback) {
        // Unpacks the encoded text, then parses it into FileData. A null parse ends in
        // ERROR_INIT_FILE before any global config is touched.
        String decodedData = YLPacker.unpack(encodedData);
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.8.11", "decodeFileData：" + decodedData);
        FileData fileData = FileDataParser.parse(decodedData);
        if (null == fileData) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "decodeFileData--解析出来的数据异常：" + decodedData);
            currentStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.8.11", "decodeFileData--fileData：" + fileData.toString());
        //对比时间戳
        if (isLocal && (AppConfig.updateTimeStamp > fileData.getUpdateTimeStamp() ||
                !AppConfig.appId.equals(fileData.getAppId()))) {
            // A cached file (isLocal) that is older than the applied config, or that names another
            // app id, is not applied. The check runs against the AppConfig already in memory
            // instead. For example, an applied timestamp of 200 and a file timestamp of 150 skip
            // the file.
            verifyPackageName(callback);
            return;
        }

        //比对appid
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            // The caller's id must match the file's id ignoring case, so abc and ABC pass.
            // checkPackageName later uses exact equals against AppConfig.appId, which
            // AppConfig.apply fills from the file.
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            //提示:
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        //包名判断，当包名字段为空值时不判断包名
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
            // This early test is a substring search in the comma-separated field and is skipped
            // when the field is empty. The exact per-name test happens later in checkPackageName,
            // on the split list.
            currentStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // The file's content replaces the global AppConfig only after both checks pass.
        // checkPackageName, readAuthDeviceInfoList, physiqueCalculation and the connect logs read
        // that global config.
        AppConfig.apply(fileData);
        //serverType为0且不是本地文件时联网校验
        boolean needLoadServer = fileData.getServerType() == 0 && !isLocal;
        // The allowed names are rebuilt from the file on every decode. An empty field leaves the
        // list empty, which checkPackageName treats as any package allowed.
        this.packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            String[] pm = fileData.getPackageNameArray().split(",");
            this.packageNames.addAll(Arrays.asList(pm));
        }
        // Server type 0 with a file not yet taken from the cache triggers the online step. Package
        // verification runs first on the config just applied and reports through the callback.
        // fetchServerData then refreshes the cache and, when it rereads the file, reports again.
        if (needLoadServer) {
            QNLogUtils.log( "decodeFileData--联网检查配置文件合法性");
            verifyPackageName(callback);
            //请求服务器，失败时读取本地数据
            fetchServerData(this.appId, callback);

        } else {
            // Offline path: a server type other than 0, or a file that came from the cache, is
            // verified once with no network request.
            verifyPackageName(callback);
            QNLogUtils.log( "decodeFileData--离线检查配置文件合法性");
        }
    }


    /**
     * Runs up to three gates in order and stops at the first failure, reporting through the
     * callback: BLE support, adapter enabled, then location permission. The location gate is
     * skipped when isRunOnAndroid12Mode is true or the config sets notCheckGPS, and a disabled
     * location service is only logged. It returns true only when every applicable gate passes, and
     * on success it leaves the callback and currentStatus untouched.
     */
    private boolean checkBle(QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "checkBle--不支持蓝牙BLE");
            return false;
        }
        //判断蓝牙开关
        if (!BleUtils.isEnable(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "checkBle--没有开启蓝牙");
            return false;
        }
        //判断定位权限和开关
        boolean notCheckGps = false;
        // With no config in ConfigManager, notCheckGps stays false, so the permission check
        // remains active.
        QNConfig bleApiConfig = ConfigManager.getInstance().getConfig();
        if (bleApiConfig != null) {
            notCheckGps = bleApiConfig.isNotCheckGPS();
        }
        if (!BleUtils.isRunOnAndroid12Mode(appContext) && !notCheckGps) {
            if (!BleUtils.hasLocationPermission(appContext)) {
                currentStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "checkBle--没有定位权限");
                return false;
            }
            if (!BleUtils.isLocationOpen(appContext)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11",
                        "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * Binds scaleDataReceiver to the measurement actions: real-time weight and data, stored data,
     * battery, height-measure failure and connection state. setDataListener must have created the
     * receiver before this runs.
     */
    private void registerDataReceivers() {
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter2.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter2.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter2.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter2.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter2.addAction("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.scaleDataReceiver, intentFilter2);
    }

    /**
     * Turns checkPackageName's status into the isInitialized flag and reports it. On OK it also
     * installs a scan configuration built with no options set. Unlike most methods here it accepts
     * a null callback and simply skips the report.
     */
    private void verifyPackageName(QNResultCallback callback) {
        checkPackageName(appId);
        if (currentStatus.equals(CheckStatus.OK)) {
            //标志成功初始化过
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            QNBleApi.isInitialized = true;

            if (callback != null) {
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "包名校验成功");
        } else {
            //回调数据失败的异常警告
            QNBleApi.isInitialized = false;

            if (callback != null) {
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "包名校验失败：" + currentStatus.getMsg());
        }
    }

    /**
     * Throttles to one server request per 30 minutes per app id: 30 * 60 * 1000 = 1,800,000 ms. If
     * the last success is stored 10 minutes (600,000 ms) ago, the cached file is read instead. The
     * time is stored only after a response whose code is neither 50000 nor 20001, so a rejected or
     * failed request does not delay the next attempt.
     */
    private void fetchServerData(String appId, QNResultCallback callback) {
        long storeTimeStamp = this.cacheStore.getLong(appId, 0);
        //服务数据半小时之内请求一次。
        if (System.currentTimeMillis() - storeTimeStamp < 30 * 60 * 1000) {
            //直接读本地的数据
            readInitFile(DataFileStore.getLocalPath(this.appContext), true, callback);
            return;
        }
        try {
            // The response is written to disk in its packed form. Only an unpacked copy is parsed
            // here, to read the status code.
            String response = ServerClient.fetch(appId);
            String result = YLPacker.unpack(response);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "请求结果:", result);
            JSONObject jb_resp = new JSONObject(result);
            // getString throws JSONException when the code field is missing, which takes the same
            // fallback as a network error.
            String code = jb_resp.getString("code");

            // Code 50000 ends the flow with ERROR_INVALIDATE_APP_ID and no fallback. Code 20001 is
            // turned into an exception so that it takes the fallback path below.
            if (code.equalsIgnoreCase("50000")) {
                //AppId填错了
                currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                //提示:
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            } else if (code.equalsIgnoreCase("20001")) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "请求服务器数据时，服务器提示频繁");
                throw new Exception("请求服务器数据时，服务器提示频繁");
            }
            // The time is recorded before the write, so a failed write still suppresses requests
            // for 30 minutes, while the catch below falls back to any earlier cached file.
            cacheStore.putLong(appId, System.currentTimeMillis());
            if (!DataFileStore.writeFile(appContext, response)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "写文件到本地时出错");
                throw new Exception("写文件到本地时出错");
            }
            //去读这个文件
            readInitFile(DataFileStore.getLocalPath(this.appContext), true, callback);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "请求异常" +
                    e.getLocalizedMessage());
            //请求错误
            if (!DataFileStore.hasLocalData(this.appContext)) {
                // No cached file has ever been written, so verification falls back to the config
                // already applied from the caller's own file.
                QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                verifyPackageName(callback);
            } else {
                // Otherwise the last cached file is reread with isLocal true, so its timestamp and
                // app id are compared with the applied config before it is used.
                readInitFile(DataFileStore.getLocalPath(this.appContext), true, callback);
            }
        }
    }

    /**
     * Loads the file at the path and passes its text, with newlines removed and trimmed, to
     * decodeFileData, which reports the outcome. A missing file and empty text both end here in
     * ERROR_FIRST_DATA_FILE_URI. The boolean is forwarded as decodeFileData's isLocal flag: false
     * for the caller's file, true for the server cache.
     */
    private void readInitFile(String firstDataFilePath, boolean isLostLock, QNResultCallback callback) {
        if (!DataFileStore.fileExists(this.appContext, firstDataFilePath)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
        } else {
            String firstData = DataFileStore.readFile(this.appContext, firstDataFilePath);
            firstData = firstData.replaceAll("\\n", "").trim();
            QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "initSdk--初始化文件读取数据:" + firstData + "；isLocal：" + isLostLock);
            if (firstData == null) {
                QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "initSdk--初始化文件地址错误");
            } else if (!firstData.isEmpty()) {
                decodeFileData(firstData, isLostLock, callback);
                return;
            } else {
                QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "initSdk--初始化文件读取数据异常,数据为空");
            }
        }
        currentStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg()); // 地址错误
    }

    /**
     * Binds scaleEventReceiver to the device-event actions: serial number, register, delete and
     * visit results for both user-scale families, sync completion, location and serial reports,
     * reset result, identify-weight and config results, supported functions, and connection state.
     */
    private void registerScaleReceivers() {
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_SN");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        intentFilter3.addAction("com.dravanex.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.scaleEventReceiver, intentFilter3);
    }

    /**
     * Starts phone-side advertising on API 21 and above, carrying the configured unit converted by
     * UnitTransform. connectDevice calls it for broadcast-path devices, and
     * startBleDeviceDiscovery calls it when enhanced broadcast is enabled.
     */
    private void startEnhancedBroadcast(QNConfig config) {
        if (Build.VERSION.SDK_INT >= 21) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    /**
     * Stops that advertising on API 21 and above. stopBleDeviceDiscovery calls it whenever the
     * config enables enhanced broadcast.
     */
    private void stopEnhancedBroadcast() {
        if (Build.VERSION.SDK_INT >= 21) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).stop(appContext);
        }
    }

    /**
     * 创建一个广播秤设备
     *
     * @param device       获取到的蓝牙设备
     * @param rssi         获取到的信号强度
     * @param scanRecord   获取到的广播数据
     * @param qnResultCallback callback
     * @return 创建好的广播秤设备信息
     */
    public QNBleBroadcastDevice buildBroadcastDevice(BluetoothDevice device, int rssi, byte[] scanRecord, QNResultCallback qnResultCallback) {
        // Rebuilds a ScanResult from the raw advertisement bytes. Only a device recognized as
        // supported, passing ScanFilter and of scale type 120 or 121 is returned. Every path calls
        // the callback, so it must not be null, and on failure currentStatus holds the reason.
        CheckStatus status;
        if (!QNBleApi.isInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildDevice--还未初始化就调用了此方法");
            status = CheckStatus.ERROR_NOT_INIT_SDK;
        } else {
            ScanRecord scanRecord1 = ScanRecord.parseFromBytes(scanRecord);
            ScanResult scanResult = new ScanResult(device, scanRecord1, rssi);
            int deviceType = ScaleBleUtils.checkScaleType(scanResult);
            //判断是否是支持的秤，以及设备是否通过了过滤。
            if (ScaleBleUtils.isQNScale(scanResult)&&ScanFilter.matches(scanResult)) {
                // Only types 120 and 121 are accepted here. A supported device of another type,
                // such as 101 or 123 which buildKitchenDevice takes, gives ERROR_DEVICE_TYPE.
                if (deviceType == 121 || deviceType == 120) {
                    //创建一个广播秤设备
                    QNBleBroadcastDevice bleDevice = new QNBleBroadcastDevice();
                    bleDevice.buildData(appContext, scanResult);
                    status = CheckStatus.OK;
                    currentStatus = status;
                    qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                    return bleDevice;
                }
                //设备类型异常
                status = CheckStatus.ERROR_DEVICE_TYPE;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildBroadcastDevice--不是广播秤");
            } else {
                //参数异常
                status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildBroadcastDevice--参数异常");
            }
        }
        currentStatus = status;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        return null;
    }

    /**
     * 创建一个蓝牙秤设备
     *
     * @param device       获取到的蓝牙设备
     * @param rssi         获取到的信号强度
     * @param scanRecord   获取到的广播数据
     * @param qnResultCallback callback
     * @return 创建好的蓝牙秤设备信息
     */
    public QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] scanRecord, QNResultCallback qnResultCallback) {
        // Checks run in order: callback (null returns null without reporting), initialization,
        // then null device or bytes. Parsing happens in QNBleDevice.buildDevice, and its null
        // result means the advertisement was not accepted. On success the callback is not called
        // and currentStatus is unchanged, so only the non-null return signals success.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildDevice--callback==null");
            return null;
        }
        if (!QNBleApi.isInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildDevice--还未初始化就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildDevice--参数为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        //创建一个设备
        QNBleDevice bleDevice = new QNBleDevice().buildDevice(device, rssi, scanRecord);
        if (bleDevice == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildDevice--广播数据异常");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        return bleDevice;
    }

    /**
     * 构建一个QNBleDevice对象。只针对Flutter嵌入
     *
     * @param mac     设备的蓝牙mac。
     * @param modelId 设备型号
     * @return Flutter嵌入所需对象
     */
    public QNBleDevice buildFlutterDevice(String mac, String modelId) {
        // Builds a device from a model id and mac alone, with no initialization or argument
        // checks. generateScaleData builds its device through the same initWithModel path.
        return new QNBleDevice().initWithModel(modelId, mac);
    }

    /**
     * 创建一个蓝牙厨房秤设备
     *
     * @param device       获取到的蓝牙设备
     * @param rssi         获取到的信号强度
     * @param scanRecord   获取到的广播数据
     * @param qnResultCallback callback
     * @return 创建好的厨房秤设备信息
     */
    public QNBleKitchenDevice buildKitchenDevice(BluetoothDevice device,
                                                 int rssi, byte[] scanRecord, QNResultCallback qnResultCallback) {
        // Every path after this point calls the callback, so it must not be null. No null check is
        // made on device or the bytes before parsing.
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        CheckStatus status;

        ScanRecord scanRecord1 = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, scanRecord1, rssi);
        int deviceType = ScaleBleUtils.checkScaleType(scanResult);

        //判断是否是支持的秤，以及设备是否通过了过滤。
        if (ScaleBleUtils.isQNScale(scanResult)&&ScanFilter.matches(scanResult)) {
            QNBleKitchenDevice bleKitchenDevice;
            // Types 123 and 101 are both accepted and differ only in the flag passed to buildData.
            // Any other supported type gives ERROR_DEVICE_TYPE.
            if (deviceType == 123) {
                //创建一个广播厨房秤设备
                bleKitchenDevice = new QNBleKitchenDevice();
                bleKitchenDevice.buildData(scanResult, false);
            } else if (deviceType == 101) {
                bleKitchenDevice = new QNBleKitchenDevice();
                bleKitchenDevice.buildData(scanResult, true);
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildKitchenDevice--不是厨房秤");
                currentStatus = CheckStatus.ERROR_DEVICE_TYPE;
                qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return null;
            }
            status = CheckStatus.OK;
            currentStatus = status;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return bleKitchenDevice;
        }
        //参数异常
        status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildKitchenDevice--参数异常");
        currentStatus = status;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        return null;
    }

    /**
     * 创建一个蓝牙秤协议处理器
     *
     * @param device       获取到的蓝牙设备
     * @param qnUser       绑定的身体数据
     * @param listener     接收到的数据结果回调
     * @param qnResultCallback callback
     * @return 创建好的蓝牙秤协议处理器
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser qnUser,
                                                     QNBleProtocolDelegate listener, QNResultCallback qnResultCallback) {
        // Performs the same checks and state updates as connectDevice: initialization, device mac,
        // user, delegate, both data receivers, gender via toBleUser and the algorithm match. It
        // starts no service and instead returns a QNBleProtocolHandler bound to the assembled
        // BleScale and BleUser. The callback is called on every path, so it must not be null.
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler---------------");

        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (qnUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--user==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--delegate==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (this.scaleDataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        if (this.scaleEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        //check User
        BleUser bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--qnUser中的性别设置异常");
            currentStatus = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        // Device and user become current and are handed to both receivers before the algorithm
        // check, so an algorithm failure below still leaves them recorded.
        this.currentDevice = device;
        this.currentUser = qnUser;
        if (this.scaleDataReceiver != null) {
            this.scaleDataReceiver.addDevice(device);
            this.scaleDataReceiver.setUser(qnUser);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(device);
            this.scaleEventReceiver.setUser(qnUser);
        }

        //设置全局的单位
        QNConfig config = ConfigManager.getInstance().getConfig();
        // The global unit from QNConfig, 0 when no config exists, is converted to the scale's unit
        // code and written into the shared ScaleConfigManager. That setting affects every later
        // scale session.
        int unit = config == null ? 0 : config.getUnit();
        int scaleUnit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();

        //匹配算法
        final int algorithmType = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        // matchAlgorithm returns -1 for a shape and goal pair it does not support. buildUser
        // rejects the same pairs, so only users built another way reach this error.
        if (algorithmType == -1) {
            //body shape和body goal设置异常
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildProtocolHandler--匹配算法失败:" + currentStatus.getMsg());
            return null;
        }
        // The matched type is used unless it is 0 or 10, in which case the device's default
        // applies. A valid selfhood on the user overrides both. For example, matched 10 with
        // device default 4 and no selfhood gives 4; with a valid selfhood of 6 it gives 6.
        int sAlgorithm = algorithmType;
        if (algorithmType == 0 || algorithmType == 10) {
            sAlgorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            //采用指定的algo
            sAlgorithm = qnUser.getSelfhood();
        }
        bleScale.setAlgorithm(sAlgorithm);
        bleScale.setMac(device.getMac());
        // Category is 126 for device type 160, otherwise 130 when the device supports WiFi,
        // otherwise 100.
        bleScale.setScaleCategory(device.getDeviceType() == 160 ?
                126 : device.isSupportWifi() ? 130 : 100);
        bleScale.setModelId(device.getModeId());

        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        return new QNBleProtocolHandler(bleScale, bleUser, device, listener, this.appContext);
    }

    /**
     * 创建一个QNUser对象
     *
     * @param thirdUserId    user的第三方标识id
     * @param height         user的身高
     * @param gender         user的性别
     * @param birthDay       user的生日
     * @param athleteType    user的模型类型
     * @param shape          user的体型
     * @param goal           user的目标
     * @param clothesWeight  user的衣着重量
     * @param index          user的用户序号
     * @param secret         user的密钥
     * @param indicateConfig 指标显示配置
     * @param qnResultCallback
     * @return
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay, int athleteType, UserShape shape,
                            UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback) {
        // Checks in a fixed order and stops at the first failure: callback (null returns null
        // without reporting), initialization, shape, goal, gender, user id, birthday present and
        // accepted by DateUtils.compare, athlete type, the shape and goal pair known to
        // AlgorithmMatcher, then non-negative clothes weight, index and secret. Height and
        // indicateConfig are not checked here.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--callback==null");
            return null;
        }
        if (!QNBleApi.isInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--还未初始化SDK就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (shape == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--userShape==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (goal == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--userGoal==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        // Gender must be exactly male or female. equals is case-sensitive, so Male or FEMALE gives
        // ERROR_USER_GENDER.
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--设置gender异常;gender:" + gender);
            currentStatus = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        // An empty id passes; only null is rejected.
        if (thirdUserId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--userId==null");
            currentStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (birthDay == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--birthDay==null");
            currentStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        // A negative result from DateUtils.compare rejects the birthday with ERROR_USER_BIRTHDAY.
        if (DateUtils.compare(birthDay) < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthDay));
            currentStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        // Only athlete types 0 and 1 are allowed. For example, 2 gives ERROR_USER_ATHLETE_TYPE.
        if ((athleteType != 0) && (athleteType != 1)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--模式设置参数异常");
            currentStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (AlgorithmMatcher.matchAlgorithm(shape, goal) == -1) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--算法匹配失败:userShape:" + shape.getCode() + ";userGoal:" + goal.getCode());
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--clothesWeight小于0:" + clothesWeight);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (index < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--index:" + index);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "buildUser--secret:" + secret);
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }
        // On success OK is reported but currentStatus is not updated, unlike most other success
        // paths.
        QNUser user = new QNUser().build(thirdUserId, height, gender,
                birthDay, athleteType, shape, goal, clothesWeight, index, secret, indicateConfig);
        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "构建用户:" + user);
        CheckStatus status = CheckStatus.OK;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
        return user;
    }

    /**
     * 请使用buildUser(String thirdUserId, int height, String gender, Date birthDay,
     * int athleteType, UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback)
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay,
                            int athleteType, UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNResultCallback qnResultCallback) {
        // Delegates with a null indicate config.
        return buildUser(thirdUserId, height, gender, birthDay, athleteType, shape, goal, clothesWeight, index, secret, null, qnResultCallback);
    }

    /**
     * 请使用buildUser(String thirdUserId, int height, String gender, Date birthDay,
     * int athleteType, UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback)
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay,
                            int athleteType, UserShape shape, UserGoal goal, double clothesWeight, QNResultCallback qnResultCallback) {
        // Index and secret default to 0, which the full overload accepts as non-negative.
        return buildUser(thirdUserId, height, gender, birthDay, athleteType, shape, goal, clothesWeight, 0, 0, qnResultCallback);
    }


    /**
     * 请使用buildUser(String thirdUserId, int height, String gender, Date birthDay,int athleteType,
     * UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback)
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay, int athleteType, UserShape shape,
                            UserGoal goal, QNResultCallback qnResultCallback) {
        // Clothes weight, index and secret default to 0.
        return buildUser(thirdUserId, height, gender, birthDay, athleteType, shape, goal, 0, 0, 0, qnResultCallback);
    }

    /**
     * 请使用buildUser(String thirdUserId, int height, String gender, Date birthDay,int athleteType,
     * UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback)
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay, int athleteType, QNResultCallback qnResultCallback) {
        // Shape and goal default to SHAPE_NONE and GOAL_NONE, and clothes weight, index and secret
        // to 0.
        return buildUser(thirdUserId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, qnResultCallback);
    }

    /**
     * 请使用buildUser(String thirdUserId, int height, String gender, Date birthDay,int athleteType,
     * UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback)
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay, UserShape shape,
                            UserGoal goal, QNResultCallback qnResultCallback) {
        // Athlete type defaults to 0; clothes weight, index and secret default to 0.
        return buildUser(thirdUserId, height, gender, birthDay, 0, shape, goal, 0, 0, 0, qnResultCallback);
    }

    /**
     * 请使用buildUser(String thirdUserId, int height, String gender, Date birthDay,int athleteType,
     * UserShape shape, UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback qnResultCallback)
     */
    public QNUser buildUser(String thirdUserId, int height, String gender, Date birthDay, QNResultCallback qnResultCallback) {
        // Athlete type 0, SHAPE_NONE, GOAL_NONE, and 0 for clothes weight, index and secret.
        return buildUser(thirdUserId, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, qnResultCallback);
    }

    /**
     * 连接蓝牙厨房秤
     *
     * @param device 设备
     * @param qnResultCallback   回调
     */
    public void connectBleKitchenDevice(final QNBleKitchenDevice device,
                                        QNResultCallback qnResultCallback) {
        // Checks the callback, initialization, device mac, the kitchen receiver from
        // setKitchenDataListener, and checkBle. It then records the device, binds it to the
        // receiver and starts the food-scale manager with category 101. OK means the attempt
        // started, not that it connected; results arrive through the kitchen receiver.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectBleKitchenDevice");
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectBleKitchenDevice--" + currentStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectBleKitchenDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (this.kitchenEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectBleKitchenDevice--mKitchenEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (!checkBle(qnResultCallback))
            return;

        this.kitchenDevice = device;
        this.kitchenEventReceiver.setDevice(device);

        BleScale bleScale = new BleScale();
        bleScale.setMac(device.getMac());
        bleScale.setScaleCategory(101);
        ScaleFoodietManager scaleFoodietManager = ScaleFoodietManager.getInstance(this.appContext);
        scaleFoodietManager.startConnect(bleScale);
        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectBleKitchenDevice--" +
                "蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 连接蓝牙秤
     *
     * @param device 设备
     * @param qnUser 用户
     * @param qnResultCallback callback
     */
    public void connectDevice(final QNBleDevice device, QNUser qnUser, final QNResultCallback qnResultCallback) {
        // After validation it records the device and user, registers them with all three
        // receivers, sets the global unit, picks the algorithm, computes a scale category and
        // starts the one service that fits the device type. OK is reported once that service is
        // asked to start; connection and data results come later through the receivers.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice还未初始化就调用了此方法");
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--" + currentStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (qnUser == null) {
            // A null user is replaced by a fixed default: height 170, male, born 30 years before
            // the current time, no shape or goal, and zero clothes weight, index and secret.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--qnUser==null,构建默认user");
            QNUser localUser = new QNUser();
            Calendar calendar = Calendar.getInstance();//获取当前日期
            calendar.add(Calendar.YEAR, -30);//设置为30岁
            qnUser = localUser.build("123456789", 170,
                    "male", calendar.getTime(), 0,
                    UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "构建用户:" + qnUser);
        }
        if (this.scaleDataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (this.scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "connectDevice--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        // Bluetooth, permission and location checks come after the receiver checks, so a missing
        // listener is reported before a closed adapter.
        if (!checkBle(qnResultCallback))
            return;

        //check User
        BleUser user = qnUser.toBleUser(qnUser, device.isUserScale());
        if (user == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            currentStatus = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        // State is stored before the algorithm check, so an algorithm failure below still leaves
        // this device and user current.
        this.currentDevice = device;
        this.currentUser = qnUser;

        if (this.connectionReceiver != null) {
            this.connectionReceiver.addDevice(device);
        }

        if (this.scaleDataReceiver != null) {
            this.scaleDataReceiver.addDevice(device);
            this.scaleDataReceiver.setUser(qnUser);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(device);
            this.scaleEventReceiver.setUser(qnUser);
        }

        //设置全局的单位
        QNConfig config = ConfigManager.getInstance().getConfig();
        int unit = config == null ? 0 : config.getUnit();
        int scaleUnit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();

        //匹配算法
        final int algorithmType = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithmType == -1) {
            //body shape和body goal设置异常
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }
        int sAlgorithm = algorithmType;
        if (algorithmType == 0 || algorithmType == 10) {
            sAlgorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            //采用指定的algo
            sAlgorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "传入的用户信息 " + qnUser);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "fmf: " + AppConfig.fmf);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--使用算法:" + sAlgorithm);
        bleScale.setAlgorithm(sAlgorithm);//算法
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--秤类型:" + device.getDeviceType());
        //计算秤的具体类型
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {
            //标明设备是普通广播秤
            if (!device.isAvailable()) {
                // Type 120 without one-to-one: category 120 when isAvailable is false, 121 when it
                // is true.
                bleScale.setScaleCategory(120);
            } else {
                bleScale.setScaleCategory(121);
            }
        } else {
            // Otherwise one-to-one gives 124, WiFi support gives 130, and anything else 100. A
            // one-to-one device that also supports WiFi gets 124, because that test comes first.
            int category = 100;
            if (device.getOneToOne()) {
                //标明设备是专属广播秤
                category = 124;
            } else if (device.isSupportWifi()) {
                //标明设备是wifi秤
                category = 130;
            }
            bleScale.setScaleCategory(category);
        }
        // Devices of type 120, or one-to-one devices of any type, go to the broadcast service.
        // Enhanced advertising starts here if configured, and the GPS check is skipped by config
        // or when isRunOnAndroid12Mode is true.
        if (device.getDeviceType() == 120 || device.getOneToOne()) {
            QNConfig qnConfig = ConfigManager.getInstance().getConfig();
            boolean notCheckGps = false;
            if (qnConfig != null) {
                notCheckGps = qnConfig.isNotCheckGPS();
                if (qnConfig.isEnhanceBleBroadcast()) {
                    startEnhancedBroadcast(qnConfig);
                }
                // setDuration(0) writes into the shared QNConfig, so the duration stays 0 for
                // later readers of that config.
                qnConfig.setDuration(0);
            }
            boolean runOnAndroid12Mode = BleUtils.isRunOnAndroid12Mode(appContext);
            if (runOnAndroid12Mode) {
                notCheckGps = true;
            }
            ScaleBroadcastService.start(this.appContext, bleScale, user, notCheckGps);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            QNWiFiConfig wifiConfig;
            // For type 140, a WiFi config stored earlier by connectDeviceSetWiFi is copied into
            // the scale's WiFi info. The OTA URL and encryption key come from a freshly built
            // QNUserScaleConfig.
            if (this.connectionReceiver != null) {
                wifiConfig = this.connectionReceiver.getWifiConfig();
                if (wifiConfig != null) {
                    //重置配网信息
                    QNUserScaleConfig tmpConfig = new QNUserScaleConfig();
                    WSPWiFIInfo wifi = new WSPWiFIInfo();
                    wifi.setWifiName(wifiConfig.getSsid());
                    wifi.setWifiPassword(wifiConfig.getPwd());
                    wifi.setServerUrl(wifiConfig.getServeUrl());
                    wifi.setFotaUrl(tmpConfig.getOtaUrl());
                    wifi.setEncryptionKey(tmpConfig.getEncryption());
                    bleScale.setWspWiFIInfo(wifi);
                }
            }
            bleScale.setScaleCategory(device.getScaleType());
            bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // The user's algorithm is converted for this protocol from the athlete type and the
            // chosen algorithm. Eight-electrode devices then override it with 7.
            user.setAlgorithm(AlgorithmMatcher.convertAlgorithm(user.getAthleteType(), sAlgorithm));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);
            if (device.isSupportEightElectrodes()) {
                bleScale.setSupportWSPEight(true);
                user.setAlgorithm(7);
            }
            // VA scales go to the VA manager and the others to the WSP service; disconnectMac
            // makes the same split when stopping.
            if (device.isVaScale()) {
                //访客调阻
                if (device.getScaleType() == 128) {
                    // Scale type 128 enables visitor resistance adjustment on the VA path. The WSP
                    // path instead takes the setting from the device's own flag.
                    bleScale.setSupportVisitorResistanceAdjust(true);
                }
                ScaleVAManagerService managerService = ScaleVAManagerService.getInstance(this.appContext);
                managerService.startConnect(this.appContext, bleScale, user);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--开启va蓝牙体脂秤连接服务");
            } else {
                bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                bleScale.setSupportVisitorResistanceAdjust(device.isVisitorResistanceAdjust());
                ScaleWspBleService.start(this.appContext, bleScale, user);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--开启wsp蓝牙体脂秤连接服务");
            }
        } else if (device.isKitchenFlag()) {
            try {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            //开启体脂身高一体机
            HeightScaleBleService.start(this.appContext, bleScale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--开启身高一体机连接服务");
        } else {
            // Scale type 127 forces algorithm 7 on both scale and user and replaces the category
            // computed above with the scale type.
            if (device.getScaleType() == 127) {
                bleScale.setAlgorithm(7);
                user.setAlgorithm(7);
                bleScale.setScaleCategory(device.getScaleType());
            }
            ScaleBleService.start(this.appContext, bleScale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--开启蓝牙体脂秤连接服务");
        }

        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDevice--" +
                "蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接具备双模功能的秤，一般会借由连接的过程配置wifi的信息
     *
     * @param device         查找到的设备
     * @param user           当前用户
     * @param wifiConfig     wifi信息 需要新配置的时候设置
     * @param qnResultCallback callback
     */
    public void connectDeviceSetWiFi(final QNBleDevice device, QNUser user, QNWiFiConfig wifiConfig, final QNResultCallback qnResultCallback) {
        //WSP配网
        if (device.getDeviceType() == 140 && !wifiConfig.checkServerVail()) {
            // Checks in this order: for type 140 the server URL must pass checkServerVail, then
            // the device must support WiFi, then password and SSID must be valid. device,
            // wifiConfig and the callback are used without null checks, so all must be non-null.
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wifiConfig.getServeUrl());
            return;
        }
        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (!wifiConfig.checkPWDVail() || !wifiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDeviceSetWiFi--参数错误：" + status.getMsg());
            return;
        }
        // The config is parked in connectionReceiver, which exists only after initSdk, and
        // connectDevice reads it back for type 140 devices. connectDevice then applies its own
        // full set of checks.
        this.connectionReceiver.setWifiConfig(wifiConfig);
        connectDevice(device, user, qnResultCallback);
    }


    /**
     * 连接围度尺
     *
     * @param device
     * @param qnResultCallback
     */
    public void connectRulerDevice(final QNBleRulerDevice device, final QNResultCallback qnResultCallback) {
        // Needs setBleRulerListener first. There is no initialization or Bluetooth check on this
        // path. The ruler becomes the receiver's device, which disconnectMac later matches by mac,
        // and the tape service starts with an empty user id.
        if (this.rulerManager == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectRulerDevice--BleRulerListener==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        this.rulerManager.setDevice(device);

        TapeUser mUser = new TapeUser();
        mUser.setUserId("");
        mUser.setMac(device.getMac());
        mUser.setInternalModel(device.getModeId());
        mUser.setBluetoothName(device.getBluetoothName());
        //启动服务
        TapeBleService.start(this.appContext, mUser);

        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接WSP蓝牙秤
     *
     * @param device 设备
     * @param config 配置项
     * @param qnResultCallback callback
     */
    public void connectWspDevice(final QNBleDevice device, QNWspConfig config, final QNResultCallback qnResultCallback) {
        // Accepts only type 140. After the common checks it builds the BleUser, validates bow
        // coordinates if needed, records state, picks the algorithm and fills the scale with
        // category 131. It then applies the user-mode and WiFi rules before starting the WSP
        // service.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (config == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "QNWspConfig--config==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        //判断配置信息是否正常
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            // Outside visitor mode, isChange and isRegist may not both be true. In visitor mode
            // both are allowed, because the visitor branch below takes precedence over them.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (this.scaleDataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (this.scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        //OTA监听
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        // An OTA config requires an OTA receiver from setQNBleOTAListener. Without an OTA config
        // the receiver is optional.
        if (otaConfig != null && this.otaEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--mQNBleOTAEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }


        if (!checkBle(qnResultCallback))
            return;

        //check User
        QNUser qnUser = config.getCurUser();
        BleUser user;
        // Without a current user, a bare BleUser is built with index and key -1 and a birthday of
        // now, for a connection that only configures the network. A QNUser is derived from it so
        // that the code below can treat both cases alike.
        if (qnUser == null) {
            user = new BleUser();
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.initWithBleUser(user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            user = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        // Both flags are inverted: a user who does not measure fat closes fat measurement, and a
        // user without indicator display hides the indicators.
        user.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        user.setHideIndicator(!qnUser.isIndicateDis());

        user.setHideWeight(config.isHideWeight());
        user.setCloseHeartRate(config.isCloseHeartRate());

        // Valid coordinates are rewritten into the config by CoordinateUtils.convert before they
        // are copied onto the scale further down.
        if (device.isSupportBow()) {
            //bow秤需要校验经纬度
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            // Missing coordinates are only logged. Malformed ones report ERROR_ILLEGAL_ARGUMENT
            // and end the call.
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else {
                if (!CoordinateUtils.isValid(longitude) || !CoordinateUtils.isValid(latitude)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                    return;
                } else {
                    config.setLongitude(CoordinateUtils.convert(longitude));
                    config.setLatitude(CoordinateUtils.convert(latitude));
                }
            }
        }

        // From here, state changes before the later checks. Device, user and receiver bindings
        // stay recorded even if a secret, index or WiFi check below rejects the call.
        this.currentDevice = device;
        this.currentUser = qnUser;
        if (this.connectionReceiver != null) {
            this.connectionReceiver.addDevice(device);
        }
        if (this.scaleDataReceiver != null) {
            this.scaleDataReceiver.addDevice(device);
            this.scaleDataReceiver.setUser(qnUser);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(device);
            this.scaleEventReceiver.setUser(qnUser);
        }

        if (this.otaEventReceiver != null) {
            this.otaEventReceiver.setDevice(device);
        }

        // Same shared unit update as connectDevice, with 0 used when no config exists.
        QNConfig levelConfig = ConfigManager.getInstance().getConfig();
        int unit = levelConfig == null ? 0 : levelConfig.getUnit();
        int scaleUnit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();

        //匹配算法
        final int algorithmType = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithmType == -1) {
            //body shape和body goal设置异常
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }
        // Same algorithm rule as connectDevice: 0 or 10 take the device default, and a valid
        // selfhood overrides.
        int sAlgorithm = algorithmType;
        if (algorithmType == 0 || algorithmType == 10) {
            sAlgorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            //采用指定的algo
            sAlgorithm = qnUser.getSelfhood();
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "selfhood:" + qnUser.getSelfhood() + " fmf: " + AppConfig.fmf);
        bleScale.setAlgorithm(sAlgorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());

        //是否支持bow
        bleScale.setSupportBow(device.isSupportBow());
        //标明是QardioBase的体脂秤
        if ("QardioBase X".equals(device.getBluetoothName())) {
            bleScale.setQardioScale(true);
        }

        // Coordinates are copied after conversion. When none were given, the config's own values
        // pass through unchanged.
        bleScale.setLongitude(config.getLongitude());
        bleScale.setLatitude(config.getLatitude());
        bleScale.setReadSN(config.isReadSN());
        bleScale.setDelayScreenOff(config.isDelayScreenOff());
        bleScale.setSupportWSPReadSN(device.isSupportReadSN());
        if (otaConfig != null) {
            //OTA升级信息
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            bleScale.setWspOTAInfo(wspOTAInfo);
        }

        bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--秤类型:" + device.getDeviceType());
        // Category is fixed at 131 on this path, whereas connectUserScaleDevice uses the device's
        // scale type.
        bleScale.setScaleCategory(131);
        user.setAlgorithm(AlgorithmMatcher.convertAlgorithm(user.getAthleteType(), sAlgorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--使用算法:" + sAlgorithm
                + ", 转化后的wsp算法：" + user.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            bleScale.setSupportWSPEight(true);
            user.setAlgorithm(7);
        }
        // Explicit delete indexes are wrapped as VisitUser entries and handed to the shared
        // WspUserDeleteConfig singleton before the service starts.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> userDeleteList = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser deleteUser = new VisitUser();
                deleteUser.setUserIndex(index);
                userDeleteList.add(deleteUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(userDeleteList);
        }
        // Mode rules apply only with a current user. Visitor mode marks the user as a visitor
        // needing sync. Registration sets index -1 and requires a secret from 1 to 9999, so 0 or
        // 10000 gives ERROR_WSP_USER_SECRET. Otherwise the index must be 1 to 8, so 0 or 9 gives
        // ERROR_WSP_USER_INDEX, and isChange requests a user sync.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                //访客模式
                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                //是注册用户
                user.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    //用户secret异常
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                //不是访客模式
                if (!user.isVisitorMode()) {
                    //绑定的用户Index异常
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                        qnResultCallback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    //用户需改变
                    if (config.isChange()) {
                        user.setNeedSyncUserInfo(true);
                    }
                }
            }
        }

        // With a WiFi config: the SSID must be non-empty; an empty serve URL is filled from
        // dataUrl, and the call fails when both are empty; otaUrl and the encryption key must be
        // present, and the key must be exactly 16 characters, so 15 or 17 fail.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            //校验了长度
            if (config.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // The built info is kept in the wifiInfo field as well as set on the scale.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
            bleScale.setWspWiFIInfo(wifiInfo);
        } else {
            // Without a WiFi config the scale carries no network info.
            bleScale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice-配网信息为空");
        }

        //身份重计量
        bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
        //访客调阻
        bleScale.setSupportVisitorResistanceAdjust(device.isVisitorResistanceAdjust());
        // Started only after every check passes. The OK that follows means the service was asked
        // to start.
        ScaleWspBleService.start(this.appContext, bleScale, user);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--开启wsp蓝牙体脂秤连接服务");

        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--蓝牙连接服务开启成功,开始连接");

    }

    /**
     * 连接用户管理秤
     *
     * @param device 设备
     * @param config 配置项
     * @param qnResultCallback callback
     */
    public void connectUserScaleDevice(final QNBleDevice device, QNUserScaleConfig config, final QNResultCallback qnResultCallback) {
        // Also limited to type 140 and follows connectWspDevice's sequence. The differences are:
        // the category comes from the device's scale type, there is no coordinate handling,
        // deletions are derived from the registered user list, a serve URL is required with no
        // dataUrl fallback, the secret and index errors use other codes, and a VA or WSP service
        // is chosen with a matching custom config.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectWspDevice--device==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (config == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "QNWspConfig--config==null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }
        //判断配置信息是否正常
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (this.scaleDataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--mDataEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (this.scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--mScaleEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        //OTA监听
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (otaConfig != null && this.otaEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            currentStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }


        if (!checkBle(qnResultCallback))
            return;

        //check User
        QNUser qnUser = config.getCurUser();
        BleUser user;
        if (qnUser == null) {
            user = new BleUser();
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.initWithBleUser(user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            // Unlike connectWspDevice, no fat-measurement, indicator, hide-weight or heart-rate
            // flags are copied onto the user here; the custom configs below carry the fat switch
            // instead.
            user = qnUser.toBleUser(qnUser, device.isUserScale());
        }

        // State is recorded before the algorithm, secret, index and WiFi checks, so a rejection
        // below leaves this device and user current.
        this.currentDevice = device;
        this.currentUser = qnUser;
        if (this.connectionReceiver != null) {
            this.connectionReceiver.addDevice(device);
        }

        if (this.scaleDataReceiver != null) {
            this.scaleDataReceiver.addDevice(device);
            this.scaleDataReceiver.setUser(qnUser);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(device);
            this.scaleEventReceiver.setUser(qnUser);
        }

        if (this.otaEventReceiver != null) {
            this.otaEventReceiver.setDevice(device);
        }

        QNConfig levelConfig = ConfigManager.getInstance().getConfig();
        int unit = levelConfig == null ? 0 : levelConfig.getUnit();
        int scaleUnit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();

        //匹配算法
        final int algorithmType = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithmType == -1) {
            //body shape和body goal设置异常
            currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--匹配算法失败:" + currentStatus.getMsg());
            return;
        }
        int sAlgorithm = algorithmType;
        if (algorithmType == 0 || algorithmType == 10) {
            sAlgorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            //采用指定的algo
            sAlgorithm = qnUser.getSelfhood();
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "传入的用户信息 " + qnUser);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "fmf: " + AppConfig.fmf);
        bleScale.setAlgorithm(sAlgorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());

        //是否支持bow
        bleScale.setSupportBow(device.isSupportBow());
        //标明是QardioBase的体脂秤
        if ("QardioBase X".equals(device.getBluetoothName())) {
            bleScale.setQardioScale(true);
        }
        bleScale.setDelayScreenOff(config.isDelayScreenOff());
        bleScale.setReadSN(config.isReadSN());
        bleScale.setSupportWSPReadSN(device.isSupportReadSN());
        if (otaConfig != null) {
            //OTA升级信息
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--秤类型:" + device.getDeviceType());

        // Category is the device's own scale type, which deleteScaleUsers and the VA branch below
        // also consult.
        bleScale.setScaleCategory(device.getScaleType());
        user.setAlgorithm(AlgorithmMatcher.convertAlgorithm(user.getAthleteType(), sAlgorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--使用算法:" + sAlgorithm
                + ", 转化后的用户管理秤算法：" + user.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            bleScale.setSupportWSPEight(true);
            user.setAlgorithm(7);
        }
        //获取当前的已注册用户，计算出当前需要删除的用户
        if (config.getUserlist() != null) {
            // Slots are numbered 1 to 8, and every slot missing from the registered list is queued
            // for deletion. For example, registered indexes 1 and 3 give deletions 2, 4, 5, 6, 7
            // and 8; an empty list deletes all eight; a null list skips this step.
            List<Integer> registeredIndexList = new ArrayList<>();
            for (QNUser qnUser1 : config.getUserlist()) {
                registeredIndexList.add(qnUser1.getIndex());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "当前已注册用户坑位" + qnUser1.getIndex());
            }
            // Arrays.asList returns a fixed-size list, which is fine here because it is only
            // iterated.
            List<Integer> allUsers = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
            List<Integer> needDeleteUser = new ArrayList<>();
            for (Integer index : allUsers) {
                if (!registeredIndexList.contains(index)) {
                    needDeleteUser.add(index);
                }
            }
            List<VisitUser> userDeleteList = new ArrayList<>();
            for (Integer index : needDeleteUser) {
                VisitUser deleteUser = new VisitUser();
                deleteUser.setUserIndex(index);
                userDeleteList.add(deleteUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "当前需删除的用户坑位" + index);
            }
            //将算出需要的人员删除
            WspUserDeleteConfig.getInstance().setDeleteUser(userDeleteList);
        }

        //删除指定的用户
        if (!config.getDeleteUsers().isEmpty()) {
            // A non-empty explicit delete list is passed to setDeleteUser in a second call, after
            // the computed one.
            List<VisitUser> userDeleteList = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser deleteUser = new VisitUser();
                deleteUser.setUserIndex(index);
                userDeleteList.add(deleteUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(userDeleteList);
        }

        // Same mode rules as connectWspDevice, but the failures report ERROR_USER_SECRET and
        // ERROR_USER_INDEX.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                //访客模式
                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                //是注册用户
                user.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    //用户secret异常
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                //不是访客模式
                if (!user.isVisitorMode()) {
                    //绑定的用户Index异常
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                        qnResultCallback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    //用户需改变
                    if (config.isChange()) {
                        user.setNeedSyncUserInfo(true);
                    }
                }
            }
        }


        // WiFi rules match connectWspDevice except that the serve URL must itself be present;
        // dataUrl is not consulted here.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            //校验了长度
            if (config.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            bleScale.setWspWiFIInfo(wifiInfo);
        } else {
            bleScale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice-配网信息为空");
        }

        // VA scales get a VaCustomConfig carrying the fat switch and the long-term flag, and a fat
        // grade of 1 for the Asia area code or 2 for any other code. Scale type 128 also enables
        // visitor resistance adjustment.
        if (device.isVaScale()) {
            //va脂肪测量开关
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            user.setVaCustomConfig(vaCustomConfig);
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                user.setFatGrade(2);
            } else {
                user.setFatGrade(1);
            }
            if (device.getScaleType() == 128) {
                bleScale.setSupportVisitorResistanceAdjust(true);
            }
            ScaleVAManagerService managerService = ScaleVAManagerService.getInstance(this.appContext);
            managerService.startConnect(this.appContext, bleScale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else
        {
            //自定义数据配置
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            // Non-VA scales carry the same two flags in a WspCustomConfig and take identify-weight
            // and visitor-resistance support from the device's own flags.
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            user.setWspCustomConfig(wspCustomConfig);
            //设置身份重计量
            bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            //访客调阻设置
            bleScale.setSupportVisitorResistanceAdjust(device.isVisitorResistanceAdjust());
            //开启服务正式连接
            ScaleWspBleService.start(this.appContext, bleScale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
        }

        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 切换用户管理秤的当前用户
     *
     * @param user
     * @param qnResultCallback
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback qnResultCallback) {
        // Needs a current device from a connect call. It builds the BleUser and algorithm with the
        // connect paths' rules and hands the user to the VA manager's switchUser, whose boolean
        // result becomes OK or ERROR_DEVICE_TYPE. user and the callback must be non-null.
        // currentUser is not updated and keeps the user from the connect call.
        CheckStatus status;
        if (this.currentDevice != null) {
            BleUser mUser = user.toBleUser(user, this.currentDevice.isUserScale());
            int algorithmType = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
            if (algorithmType == -1) {
                //body shape和body goal设置异常
                currentStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectUserScaleDevice--匹配算法失败:" + currentStatus.getMsg());
                return;
            }
            int sAlgorithm = algorithmType;
            if (algorithmType == 0 || algorithmType == 10) {
                sAlgorithm = this.currentDevice.getDefaultAlgorithm();
            }
            if (user.isSelfhoodValid()) {
                //采用指定的algo
                sAlgorithm = user.getSelfhood();
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "切换到用户 " + user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "fmf: " + AppConfig.fmf);

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "switchUserScaleUser--秤类型:" + this.currentDevice.getDeviceType());
            mUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(mUser.getAthleteType(), sAlgorithm));
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "switchUserScaleUser--使用算法:" + sAlgorithm
                    + ", 转化后的用户管理秤算法：" + mUser.getAlgorithm());
            if (this.currentDevice.isSupportEightElectrodes()) {
                mUser.setAlgorithm(7);
            }
            // Only the VA manager is asked, whatever kind of scale is current, and a false result
            // reports ERROR_DEVICE_TYPE.
            if (ScaleVAManagerService.getInstance(this.appContext).switchUser(mUser)) {
                status = CheckStatus.OK;
            } else {
                status = CheckStatus.ERROR_DEVICE_TYPE;
            }
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }
        status = CheckStatus.ERROR_DEVICE_TYPE;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 设置脂肪测量开关
     *
     * @param delay  是否延迟
     * @param fatOff 是否关闭测量脂肪
     * @param qnResultCallback  回调
     */
    public void setFatMeasurementSwitch(boolean delay, boolean fatOff, QNResultCallback qnResultCallback) {
        // Requires both a current user and a current device. VA scales use the VA manager and WSP
        // scales the WSP service. Any other scale, or a false result, reports ERROR_DEVICE_TYPE.
        // currentStatus is not updated.
        CheckStatus status;

        if (this.currentUser != null && this.currentDevice != null) {
            boolean result = false;
            if (this.currentDevice.isVaScale()) {
                ScaleVAManagerService managerService = ScaleVAManagerService.getInstance(this.appContext);
                result = managerService.setFatMeasurementSwitch(delay, fatOff);
            } else if (this.currentDevice.isWspScale()) {
                result = ScaleWspBleService.setFatMeasurementSwitch(this.appContext, delay, fatOff);
            }
            if (result) {
                status = CheckStatus.OK;
            } else {
                status = CheckStatus.ERROR_DEVICE_TYPE;
            }
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }

        qnResultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 更新用户管理秤的身份识别体重
     *
     * @param weight           身份重量
     * @param qnResultCallback 回调接口
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback qnResultCallback) {
        // Same dispatch as setFatMeasurementSwitch, passing the weight unchanged to
        // identifyWeight. Any other scale, no current device or user, or a false result gives
        // ERROR_DEVICE_TYPE.
        CheckStatus status;
        if (this.currentUser != null && this.currentDevice != null) {
            boolean result = false;
            if (this.currentDevice.isVaScale()) {
                ScaleVAManagerService managerService = ScaleVAManagerService.getInstance(this.appContext);
                result = managerService.identifyWeight(weight);
            } else if (this.currentDevice.isWspScale()) {
                result = ScaleWspBleService.identifyWeight(this.appContext, weight);
            }
            if (result) {
                status = CheckStatus.OK;
            } else {
                status = CheckStatus.ERROR_DEVICE_TYPE;
            }
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }

        qnResultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 删除勾选的用户
     */
    public void deleteScaleUsers(List<Integer> deleteUserList, QNResultCallback callback) {
        // Dispatches on the current device's scale type: 128, 129 and 134 go to the VA manager,
        // 131 to the WSP service and 132 to ScaleNewWspService. Any other type, or no current
        // device, reports ERROR_DEVICE_TYPE without contacting a scale. The callback must be
        // non-null.
        boolean success = false;
        if (this.currentDevice != null) {
            switch (this.currentDevice.getScaleType()) {
                case 129:
                case 134:
                // The braces scope managerService to these three cases, and the break after the
                // block ends them together.
                case 128: {
                    ScaleVAManagerService managerService = ScaleVAManagerService.getInstance(this.appContext);
                    success = managerService.deleteUser(deleteUserList);
                }
                break;
                case 131:
                    success = ScaleWspBleService.deleteUser(this.appContext, deleteUserList);
                    break;
                case 132:
                    success = ScaleNewWspService.deleteUser(this.appContext, deleteUserList);
                    break;
            }
        }

        CheckStatus status;
        if (success) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }

        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 断开设备连接
     *
     * @param device   设备
     * @param callback 回调
     */
    public void disconnectDevice(QNBleDevice device, QNResultCallback callback) {
        // Guards the callback, initialization and a null device, then delegates by mac, so both
        // overloads share disconnectMac's matching order.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "disconnectDevice--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "disconnectDevice--未初始化就调用了此方法");
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }
        if (device == null) {
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "disconnectDevice--设置断开的设备为Null");
            return;
        }
        disconnectMac(device.getMac(), callback);
    }

    /**
     * 断开设备连接
     *
     * @param mac      设备mac
     * @param callback 回调
     */
    public void disconnectDevice(String mac, QNResultCallback callback) {
        // Same guards for a mac string; TextUtils.isEmpty rejects both null and an empty string.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "disconnectDevice--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "设置断开的设备mac为Null");
            return;
        }
        disconnectMac(mac, callback);
    }

    /**
     * 断开围度尺连接
     */
    public void disconnectRulerDevice(QNBleRulerDevice device, QNResultCallback callback) {
        // Goes through the mac overload, so ruler disconnects also require initialization. device
        // must be non-null.
        disconnectDevice(device.getMac(), callback);
    }

    /**
     * 设置蓝牙厨房秤配置
     *
     * @param bleKitchenConfig 蓝牙厨房配置信息
     */
    public void setBleKitchenDeviceConfig(final QNBleKitchenConfig bleKitchenConfig) {
        // Stored in KitchenConfigManager as given, with no initialization or null check.
        KitchenConfigManager.getInstance().setConfig(bleKitchenConfig);
    }

    /**
     * 设置围度尺监听
     *
     * @param listener 监听器
     */
    public void setBleRulerListener(QNBleRulerListener listener) {
        // Replaces any earlier ruler receiver: the old one leaves the local bus, and a new one is
        // created and registered through its own register method. The previous ruler device is not
        // carried over, so connectRulerDevice must be called again before disconnectMac can match
        // the ruler.
        if (this.rulerManager != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.rulerManager);
        }
        this.rulerManager = new RulerReceiver();
        this.rulerManager.setListener(listener);
        this.rulerManager.register(this.appContext);
    }

    /**
     * 设置行为日志监听
     *
     * @param logListener 日志监听
     */
    public void setLogListener(final QNLogListener logListener) {
        // Wraps the caller's listener in an external log listener. A null listener is accepted and
        // simply drops each message. maxFileSave is fixed at 1.
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public void onExternalLog(String content) {
                if (logListener != null) {
                    logListener.onLog(content);
                }
            }

            @Override
            public int maxFileSave() {
                return 1;
            }
        });
    }

    /**
     * 设置是否忽略广播
     */
    public void setIgnoreAdvertise(boolean ignoreAdvertise) {
        // Passed straight to BleUtils with no initialization check.
        BleUtils.setIgnoreAdvertise(ignoreAdvertise);
    }

    /**
     * 设置通知信息
     *
     * @param title            通知标题
     * @param content          通知内容
     * @param qnResultCallback 回调
     */
    public void setNotificationInfo(String title, String content, QNResultCallback qnResultCallback) {
        // Before initialization it reports the current currentStatus unchanged rather than
        // ERROR_NOT_INIT_SDK; for example, after a failed package check it reports
        // ERROR_PACKAGE_NAME. After initialization it stores both strings and reports OK.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setNotificationInfo--callback==null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setNotificationInfo--" + currentStatus.getMsg());
            return;
        }
        this.notificationTitle = title;
        this.notificationContent = content;
        currentStatus = CheckStatus.OK;
        qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
    }

    /**
     * 获取当前手机系统状态
     *
     * @return QNBleState状态
     */
    public int getCurSystemBleState() {
        // Returns the ordinal of a QNBLEState, so callers depend on the enum's declaration order.
        // It checks support, then permission, then the adapter's enabled flag. An exception while
        // reading the adapter leaves Unknown.
        QNBLEState qnbleState = QNBLEState.Unknown;
        if (!BleUtils.isSupportBLE(appContext)) {
            qnbleState = QNBLEState.Unsupported;
        } else if (!BleUtils.hasBlePermission(appContext)) {
            qnbleState = QNBLEState.Unauthiorized;
        } else {
            try {
                if (BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                    qnbleState = QNBLEState.PoweredOn;
                    return qnbleState.ordinal();
                } else {
                    qnbleState = QNBLEState.PoweredOff;
                    return qnbleState.ordinal();
                }
            } catch (Exception e) {
            }
        }
        return qnbleState.ordinal();
    }

    /**
     * 设置蓝牙状态监听
     *
     * @param listener 监听器
     */
    public void setBleStateListener(QNBleStateListener listener) {
        // Without BLE support or permission, it reports Unsupported or Unauthiorized directly to a
        // non-null listener and changes no receiver. No initialization is needed.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null)
                listener.onBleSystemState(QNBLEState.Unsupported);
            return;

        }

        if (!BleUtils.hasBlePermission(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null)
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            return;

        }

        // A null listener unregisters the system receiver. A later non-null call registers a new
        // one.
        if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleStateListener--listener==null");
            if (this.bluetoothStateReceiver != null) {
                //解除注册
                appContext.unregisterReceiver(this.bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }
        // A receiver is built here only if a null call removed the one from registerReceivers, or
        // initSdk has not run. Otherwise the existing receiver just gets the new listener.
        if (this.bluetoothStateReceiver == null) {
            this.bluetoothStateReceiver = new BleStateReceiver();
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            appContext.registerReceiver(this.bluetoothStateReceiver, stateFilter);
        }
        this.bluetoothStateReceiver.setListener(listener);
    }

    /**
     * 设置体脂秤蓝牙连接监听
     *
     * @param connectionListener 监听器
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener connectionListener) {
        // Silently ignored without BLE support, before initialization or for a null listener,
        // because there is no callback to report these cases.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (!QNBleApi.isInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }

        if (connectionListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleConnectionChangeListener--listener==null");
            return;
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleConnectionChangeListener--设置连接状态监听");

        if (this.connectionReceiver != null) {
            // The current device is re-added, possibly null if none is connected yet, so events
            // for an existing connection reach the new listener.
            this.connectionReceiver.setConnectionListener(connectionListener);

            //用于逻辑的绑定
            this.connectionReceiver.addDevice(currentDevice);
        }
    }

    /**
     * 设置扫描蓝牙设备的监听
     *
     * @param discoveryListener 监听器
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener discoveryListener) {
        // A null listener stops any scan, removes the scan receiver and clears scanReceiver, so
        // startBleDeviceDiscovery then fails with ERROR_MISS_DISCOVERY_LISTENER. A non-null
        // listener replaces the receiver with a new one bound to four scan actions and does not
        // stop a scan already running.
        if (discoveryListener == null) {
            if (this.scanReceiver != null) {
                //停止扫描
                this.scanReceiver.stopScan();
                try {
                    //解除注册
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scanReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.scanReceiver = null;
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }

        if (this.scanReceiver != null) {
            //解除注册
            try {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        //监听扫描情况
        this.discoveryListener = discoveryListener;
        // The new receiver gets the listener, the shared handler and the app context.
        this.scanReceiver = new DeviceReceiver(discoveryListener, this.handler, appContext);
        //注册扫描广播
        IntentFilter mountFilter = new IntentFilter();
        mountFilter.addAction("action_device_appear");
        mountFilter.addAction("action_start_scan");
        mountFilter.addAction("action_stop_scan");
        mountFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(this.scanReceiver, mountFilter);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setBleDeviceDiscoveryListener--设置" +
                "扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * 数据监听，如果要体脂秤蓝牙连接注册此监听
     *
     * @param qnScaleDataListener 数据监听器
     */
    public void setDataListener(QNScaleDataListener qnScaleDataListener) {
        // Rebuilds both the measurement and the event receiver from the same listener, seeded with
        // the current device and user; later connect calls update them through addDevice and
        // setUser. A null listener removes both, after which the connect methods fail with
        // ERROR_MISS_DATA_LISTENER.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (qnScaleDataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setDataListener--listener==null");
            if (this.scaleDataReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.scaleDataReceiver);
                scaleDataReceiver = null;
            }

            if (this.scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.scaleEventReceiver);
                scaleEventReceiver = null;
            }
            return;
        }

        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "setDataListener--设置蓝牙数据监听");
        // Each call unregisters the previous receivers before building new ones.
        if (this.scaleDataReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.scaleDataReceiver);
        }
        if (this.scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.scaleEventReceiver);
        }
        this.scaleDataReceiver = new QNScaleEventReceiver(this.currentDevice, this.currentUser, qnScaleDataListener);
        this.registerDataReceivers();

        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "setDataListener--设置秤事件监听");
        this.scaleEventReceiver = new ScaleEventReceiver(this.currentDevice, this.currentUser, qnScaleDataListener);
        this.registerScaleReceivers();
    }


    /**
     * 厨房秤的监听，如果要开启蓝牙厨房秤连接注册此监听
     *
     * @param bleKitchenDataListener 厨房秤数据监听器
     */
    public void setKitchenDataListener(QNBleKitchenDataListener bleKitchenDataListener) {
        // Registers the kitchen receiver for food-scale data plus the connection and error
        // actions. A null listener removes it, after which connectBleKitchenDevice fails with
        // ERROR_MISS_DATA_LISTENER.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (bleKitchenDataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setKitchenDataListener--listener==null");
            if (this.kitchenEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.kitchenEventReceiver);
                kitchenEventReceiver = null;
            }
            return;
        }

        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "setKitchenDataListener--设置蓝牙数据监听");
        if (this.kitchenEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.kitchenEventReceiver);
        }
        this.kitchenEventReceiver = new QNBleKitchenEventReceiver(bleKitchenDataListener);
        IntentFilter intentFilter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(this.kitchenEventReceiver, intentFilter);
    }

    /**
     * OTA监听
     *
     * @param otaListener OTA监听器
     */
    public void setQNBleOTAListener(QNBleOTAListener otaListener) {
        // Registers the OTA receiver for the start, upgrading, completed, failed and progress
        // actions and for errors. A null listener removes it, after which connect calls that carry
        // an OTA config fail.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (otaListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "setQNBleOTAListener--listener==null");
            if (this.otaEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }

        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "setQNBleOTAListener--设置蓝牙数据监听");
        if (this.otaEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.otaEventReceiver);
        }
        this.otaEventReceiver = new QNBleOtaEventReceiver(otaListener);
        IntentFilter intentFilter = new IntentFilter("action_ota_start");
        intentFilter.addAction("action_ota_upgrading");
        intentFilter.addAction("action_ota_completed");
        intentFilter.addAction("action_ota_failed");
        intentFilter.addAction("action_ota_progress");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(this.otaEventReceiver, intentFilter);
    }


    /**
     * 关闭扫描
     *
     * @param callback 回调
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "进入stopBleDeviceDiscovery");
        // Needs no initialization and never sets currentStatus, so the callback receives whatever
        // status the last operation left. Enhanced advertising is stopped first whenever the
        // config enables it, even when no scan is running.
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            if (config.isEnhanceBleBroadcast()) {
                stopEnhancedBroadcast();
            }
        }
        //广播类设备
        if (currentDevice != null && discoveryListener != null && (currentDevice.getDeviceType() == 124
                || currentDevice.getDeviceType() == 121
                || currentDevice.getDeviceType() == 120
                || currentDevice.getDeviceType() == 123)) {
            //广播结束回调
            discoveryListener.onStopScan();
            // On this path a null callback is skipped as well.
            if (callback != null)
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            // For a current device of type 120, 121, 123 or 124 with a discovery listener, the
            // listener is told that scanning stopped and the method returns without stopping the
            // scan receiver.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "是广播秤 return");
            return;
        }

        // For other devices, the scan receiver, if one exists, stops the scan. A null callback is
        // only logged.
        if (this.scanReceiver != null) {
            this.scanReceiver.stopScan();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null)
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "stopBleDeviceDiscovery--callback==null");
        else
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
    }

    /**
     * 开始蓝牙扫描，在设置扫描监听之后开启
     *
     * @param callback 回调
     */
    public void startBleDeviceDiscovery(QNResultCallback callback) {
        // Requires initialization, a discovery listener together with its receiver, and checkBle.
        // The third argument to startScan is true when notCheckGPS is set or isRunOnAndroid12Mode
        // is true, matching the GPS rule in checkBle.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (this.discoveryListener == null || this.scanReceiver == null) {
            currentStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        if (!checkBle(callback)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        QNConfig config = ConfigManager.getInstance().getConfig();
        boolean locationService = false;
        if (config != null) {
            locationService = config.isNotCheckGPS();
            if (config.isEnhanceBleBroadcast()) {
                startEnhancedBroadcast(config);
            }
        }
        boolean runOnAndroid12Mode = BleUtils.isRunOnAndroid12Mode(appContext);
        if (runOnAndroid12Mode) {
            locationService = true;
        }
        BleScanService.startScan(this.appContext, SCAN_ID, locationService);
        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "startBleDeviceDiscovery--开始蓝牙扫描");
        currentStatus = CheckStatus.OK;
        callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
    }

    /**
     * 开始初始化，确认包名
     *
     * @param appId            创建app的唯一标识Id
     * @param initFileUriPath  初始化文件的路径
     * @param qnResultCallback callback
     */
    public void initSdk(String appId, String initFileUriPath, QNResultCallback qnResultCallback) {
        // Checks the callback, app id, path and BLE support. It stores the app id, also in
        // BleScaleData.NOW_APP_ID, and reads the file on a background task; the final result
        // reaches the callback from that task. Receivers are registered right away, before the
        // file has been read, so they exist even when initialization later fails.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--callback为null");
            return;
        }

        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--appId为null");
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (initFileUriPath == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--firstDataFile为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg()); // 地址错误
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        BleScaleData.NOW_APP_ID = appId;
        try {
            this.initCallback = qnResultCallback;
            // The task reads initCallback from this instance in doInBackground, so the field must
            // be set before execute.
            DataDecodeTask task = new DataDecodeTask(this);
            task.execute(initFileUriPath);
        }
        catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "读取文件数据异常：" + e.toString());
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg()); // 地址错误
        }
        this.registerReceivers();

    }

    /**
     * 开始初始化，确认包名
     * 直接使用初始化文件的内容
     *
     * @param appId
     * @param initFileStringContent
     * @param isLocal
     * @param qnResultCallback
     */
    public void initSdk(String appId, String initFileStringContent, boolean isLocal, QNResultCallback qnResultCallback) {
        // Decodes the given content synchronously and reports on the calling thread. It makes
        // decodeFileData's app-id and package checks but never contacts the server and skips the
        // cache timestamp rule. It neither rebuilds packageNames nor sets BleScaleData.NOW_APP_ID,
        // so checkPackageName sees the list a previous file left, which is empty on first use.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--callback为null");
            return;
        }

        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--appId为null");
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (TextUtils.isEmpty(initFileStringContent)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "initSdk--fileContent为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;
        this.initCallback = qnResultCallback;
        // Line breaks are stripped before unpacking, as readInitFile does for file contents.
        initFileStringContent = initFileStringContent.replaceAll("\\n", "").trim();
        String fileData = YLPacker.unpack(initFileStringContent);
        QNLogUtils.log("QNBleApi-qnsdkX-2.8.11", "decodeFileData：" + fileData);
        FileData fData = FileDataParser.parse(fileData);
        if (null == fData) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "decodeFileData--解析出来的数据异常：" + fileData);
            currentStatus = CheckStatus.ERROR_INIT_FILE;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        //比对appid
        if (!this.appId.equalsIgnoreCase(fData.getAppId())) {
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "decodeFileData--APPID异常：" + fData.getAppId());
            //提示:
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        //包名判断，当包名字段为空值时不判断包名
        if (!TextUtils.isEmpty(fData.getPackageNameArray()) && !fData.getPackageNameArray().contains(this.appContext.getPackageName())) {
            currentStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "decodeFileData--包名异常：");
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        // The config is applied before verification, so checkPackageName compares the caller's id
        // with the id from this content.
        AppConfig.apply(fData);
        verifyPackageName(qnResultCallback);
        this.registerReceivers();
    }

    /**
     * 开始初始化，确认包名
     *
     * @param appId            创建app的唯一标识Id
     * @param firstDataFile    初始化文件的URI
     * @param qnResultCallback callback
     */
    public void initSdk(String appId, URI firstDataFile, QNResultCallback qnResultCallback) {
        // Same as the path variant after turning the URI into a local path, except that
        // BleScaleData.NOW_APP_ID is not set. new File(URI) throws IllegalArgumentException for a
        // URI that is not an absolute file URI, which the catch turns into ERROR_ILLEGAL_ARGUMENT.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--callback为null");
            return;
        }

        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--appId为null");
            currentStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return;
        }

        if (firstDataFile == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "initSdk--uri为null");
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg()); // 地址错误
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            currentStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            QNLogUtils.error("QNBleApi-qnsdkX-2.8.11", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;

        try {
            String uriPath = new File(firstDataFile).getAbsolutePath();
            this.initCallback = qnResultCallback;
            DataDecodeTask task = new DataDecodeTask(this);
            task.execute(uriPath);
        }
        catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "uri异常：" + e.toString());
            currentStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg()); // 地址错误
        }
        this.registerReceivers();

    }

    //后台读取初始化文件
    private static class DataDecodeTask extends BaseAsyncTask<String, Integer, Void, QNBleApi> {

        /**
         * Static nested class, so it holds no implicit reference to the outer instance. The
         * instance is given to BaseAsyncTask and handed back as the first argument of each hook.
         */
        public DataDecodeTask(QNBleApi qnBleApi) {
            super(qnBleApi);
        }

        @Override
        protected void onPreExecute(QNBleApi qnBleApi) {

        }

        @Override
        protected Void doInBackground(QNBleApi qnBleManager, String... strings) {
            // An empty path or a missing callback ends the task without any report, so the caller
            // receives no result in that case.
            String path = strings[0];
            if (TextUtils.isEmpty(path) || qnBleManager.initCallback == null) {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + path);
                return null;
            }
            // Reads the caller's file with isLocal false, so the timestamp rule is skipped and a
            // server check may follow.
            qnBleManager.readInitFile(strings[0], false, qnBleManager.initCallback);
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi qnBleManager, Void aVoid) {
            // Cleared once the background work finishes, so the instance does not keep the
            // caller's callback between initializations.
            qnBleManager.initCallback = null;
        }
    }


    /**
     * 体质推算
     *
     * @param info 用户身体信息
     */
    public QNScaleData physiqueCalculation(QNUser info, int areaType, double weight, Date calTime) {
        // Returns null unless AppConfig allows this calculation. The area code picks 8 for the
        // Asia area and 1 for any other value as the first argument of initWithSecAthlete. Height,
        // age, gender and athlete type come from the converted BleUser, and weight and time from
        // the arguments. info must be non-null.
        if (!AppConfig.isPhysiqueSupported()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "当前配置不支持体质推算");
            return null;
        }

        final BleUser user = info.toBleUser(info, false);
        final BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(calTime);
        data.initWithSecAthlete(areaType == QNAreaType.AreaTypeAsia.getCode() ? 8 : 1, user.getHeight(), user.calcAge(), user.getGender(),
                user.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(data);
    }


    /**
     * Keeps only a weak reference to the application context.
     */
    private static class ContextHandler extends Handler {
        private final WeakReference<Context> contextWeakReference;

        public ContextHandler(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextWeakReference.get();
        }
    }

    /**
     * 获取当前已授权通过的设备机型对应名称
     *
     * @param qnResultCallback
     */
    public Map<String, String> readAuthDeviceInfoList(QNResultCallback qnResultCallback) {
        // Returns a fresh map from internal model to model name built from AppConfig.models, plus
        // the config's timestamp under update_time_stamp. A repeated internal model keeps the
        // later entry. Requires initialization, and the callback must be non-null.
        if (!QNBleApi.isInitialized) {
            currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "readAuthDeviceInfoList 还未初始化就调用了此方法");
            qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            return null;
        }

        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("update_time_stamp", String.valueOf(AppConfig.updateTimeStamp));
        for (int i = 0; i < AppConfig.models.size(); i++) {
            FileData.ModelsBean bean = AppConfig.models.get(i);
            resultMap.put(bean.getInternalModel(), bean.getModel());
        }
        CheckStatus status = CheckStatus.OK;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
        return resultMap;
    }

    /**
     * 双模秤（非用户管理秤）连接前需要的注册
     *
     * @param qnBleDevice 查找到的设备
     * @param qnResultCallback 返回值
     */
    public void registerWiFiBleDevice(final QNBleDevice qnBleDevice, final QNResultCallback qnResultCallback) {
        // Rejects type 140, the type connectWspDevice and connectUserScaleDevice accept, and
        // accepts only type 100 devices with WiFi support. A mac already in registeredMacs gets OK
        // at once. Otherwise RegisterDeviceTask runs with the app id, mac and model id, and the
        // task reports the result. Any other device gives ERROR_DEVICE_TYPE.
        if (qnBleDevice.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }

        if (qnBleDevice.getDeviceType() == 100 && qnBleDevice.isSupportWifi()) {
            if (this.registeredMacs.size() > 0 && registeredMacs.contains(qnBleDevice.getMac())) {
                currentStatus = CheckStatus.OK;
                qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            }
            try {
                RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(this, qnResultCallback, this.registeredMacs);
                registerDeviceTask.execute(this.appId, qnBleDevice.getMac(), qnBleDevice.getModeId());
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "registerWiFiBleDevice--注册请求异常：" + e.toString());
                currentStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                qnResultCallback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }
            return;
        }
        //设备类型异常
        CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
        return;
    }

    /**
     * 用户管理秤 恢复出厂设置
     *
     * @param qnResultCallback 回调
     */
    public void restoreFactorySettingsCallback(QNResultCallback qnResultCallback) {
        // Always goes to the WSP service's reset, whatever device is current. A false result maps
        // to ERROR_DEVICE_TYPE, and the callback must be non-null.
        boolean result = ScaleWspBleService.reset(appContext);
        CheckStatus status;
        if (result) {
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        qnResultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 计算单位转换的体重
     *
     * @param weight
     * @param unit   单位
     * @return
     */
    public double convertWeight(double weight, int unit) {
        // Translates the public unit constant to the scale's unit code before converting. The
        // weight is passed as given.
        return NumberUtils.convertWeight(weight, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 计算单位转换的体重，返回字符串
     *
     * @param weight
     * @param unit   单位
     * @return
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double weight, int unit) {
        // String form of convertWeight, with the same unit translation first.
        return NumberUtils.convertWeightToString(weight, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 获取当前配置，没有时返回默认配置
     */
    public QNConfig getConfig() {
        // A fresh default is returned but not stored, so changes made to it do not reach
        // ConfigManager unless a config already existed there.
        QNConfig config = ConfigManager.getInstance().getConfig();
        return config == null ? new QNConfig() : config;
    }

    /**
     * 校验加密字符串并生成测量数据
     *
     * @param curUser        当前用户
     * @param modelId        设备型号
     * @param encryptMessage 加密字符串
     * @param oTime          测量时间
     */
    public QNScaleData generateScaleData(QNUser curUser, String modelId, double weight,
                                         int resistance50, int resistance500, int heartRate, String encryptMessage, Date oTime) {
        // Unpacks the encrypted message into JSON and accepts the caller's values only when they
        // agree with it: weight within 0.5, measure time equal in the message's own format, same
        // model id, same heart rate and identical resistances. A mismatch, a missing required
        // field or unparseable JSON returns null. On success the data is built from the caller's
        // values, not the message's.
        QNScaleData scaleData;
        String deviceMac = "";
        int deviceType = 0;
        int user_scale_flag = 0;

        QNScaleStoreData qnScaleStoreData = new QNScaleStoreData();
        // A null unpack result skips every check and returns null from the else branch.
        String content = YLPacker.unpack(encryptMessage);
        if (content != null) {
            try {
                JSONObject jb_resp = new JSONObject(content);
                String hModelId = jb_resp.getString("model_id");
                Double hWeight = jb_resp.getDouble("weight");
                Object hMeasureTime = jb_resp.get("measure_time");

                int hResistance50 = jb_resp.getInt("resistance_50");
                int hResistance500 = jb_resp.getInt("resistance_500");
                // heart_rate is optional and defaults to 0 through optInt. model_id, weight,
                // measure_time and both resistances are required, because the get calls throw
                // JSONException when a key is absent.
                int hHeartRate = jb_resp.optInt("heart_rate");
                if (jb_resp.has("mac")) {
                    deviceMac = jb_resp.getString("mac");
                }
                if (jb_resp.has("category")) {
                    deviceType = jb_resp.getInt("category");
                }
                if (jb_resp.has("user_scale_flag")) {
                    user_scale_flag = jb_resp.getInt("user_scale_flag");
                }
                // For example, a weight of 70.0 against 70.4 in the message passes, and against
                // 70.6 it fails.
                if (Math.abs(hWeight - weight) > 0.5) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "体重不一致," + "weight=" + weight + ",hWeight=" + hWeight);
                    return null;
                }
                //测量时间可能是秒数，也可能是字符串。
                String measureTime;
                // A text time in the message is compared with oTime formatted as yyyy-MM-dd
                // HH:mm:ss in the default time zone. A numeric time is compared with whole
                // seconds, so oTime at 5,250 ms gives 5.
                if (hMeasureTime instanceof String) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    measureTime = simpleDateFormat.format(oTime);
                } else {
                    measureTime = String.valueOf(oTime.getTime() / 1000);
                }

                if (!String.valueOf(hMeasureTime).equalsIgnoreCase(measureTime)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "上传时间不一致," + "measureTime=" + measureTime + ",hMeaureTime=" + hMeasureTime);
                    return null;
                }
                if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modelId)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "服务器返回设备型号为空或者与modelId不一致," + "hModel_id=" + hModelId + "modeId： " + modelId);
                    return null;
                }
                if (hHeartRate != heartRate) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "心率不一致," + "heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                    return null;
                }
                // Both resistances are ints, so the 0.5 tolerance means any difference at all
                // fails.
                if (Math.abs(resistance50 - hResistance50) > 0.5 || Math.abs(resistance500 - hResistance500) > 0.5) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "阻抗不一致," + "resistance=" + resistance50 + ",hResistance_50=" + hResistance50);
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "阻抗不一致," + "secResistance=" + resistance500 + ",hResistance_500=" + hResistance500);
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "generateScaleData 加密字符串解析错误:" + e.getMessage());
                return null;
            }
            QNUser user = curUser;
            // The device is rebuilt from the model id and the message's mac, which is empty when
            // the message has none.
            QNBleDevice device = new QNBleDevice().initWithModel(modelId, deviceMac);

            qnScaleStoreData.setUser(user);
            qnScaleStoreData.setWeight(weight);

            // Transforms the two resistances. With resistance50 = 500 and resistance500 = 450,
            // resistanceMatric = 750, the stored resistance50 = 450 * 3 - 750 = 600 and the stored
            // resistance500 = 750 - 450 = 300. Each result is rounded half up through BigDecimal.
            double resistanceMatric = resistance50 * 1.5;
            qnScaleStoreData.setResistance50(new BigDecimal(String.valueOf(resistance500 * 3 - resistanceMatric)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            qnScaleStoreData.setResistance500(new BigDecimal(String.valueOf(resistanceMatric - resistance500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            qnScaleStoreData.setHeartRate(heartRate);
            // Category and user_scale_flag stay 0 when the message lacks them.
            qnScaleStoreData.setDeviceCategory(deviceType);
            qnScaleStoreData.setMeasureTime(oTime);
            qnScaleStoreData.setUserScaleFlag(user_scale_flag);
            qnScaleStoreData.setBleDevice(device);
            scaleData = qnScaleStoreData.generateScaleData();
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.8.11", "hmac 不合法，无法进行解析");
            return null;
        }
        return scaleData;
    }
}
