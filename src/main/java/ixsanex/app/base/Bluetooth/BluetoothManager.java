/*
 * Wraps Android BLE for a subclass that supplies scan filters, scan-result handling and result
 * reporting. isBluetoothSupported (or initBluetooth) resolves the adapter, and on Android M and
 * later also the scanner, settings and scan callback. scanAllDevice then runs a timed scan that
 * feeds results to replaceSet and releases countDownLatch when its timer stops the scan, and
 * connect opens a GATT client that reports to mGattCallback. Connection state is spread over
 * mConnectionState, mBluetoothGatt and a second manager held in the app's cache, which connect and
 * close both consult. The setCharacteristicNotification variants then write each characteristic's
 * client configuration descriptor, writeCharacteristics sends data, and disconnect tears down the
 * GATT, the bound service and the cached managers.
 */
package ixsanex.app.base.Bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply initScanFilters, replaceSet and triggerCallback; these are package-private, so
 * only a subclass in this package can implement them.
 */
public abstract class BluetoothManager {

    /**
     * Static, so a timeout given to scanAllDevice on one instance becomes the period seen by every
     * instance; scanAllDevice overwrites it before each timed scan, with 4500 ms when no timeout
     * is given.
     */
    private static long SCAN_PERIOD = 5000;
    /**
     * wrapCommand pads each command to this many characters before the CRC is appended.
     */
    private final int COMMAND_LENGTH = 30; //30 Character, each 1 character = 4 bit
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    /**
     * Handed to startScan on M and later; addFilters swaps in a new list, while clearFilters
     * empties the current one in place.
     */
    private ArrayList<ScanFilter> filters = new ArrayList<>();
    /**
     * Holds the scan stop timer on the main thread; scanAllDevice drops all its pending messages
     * at every call.
     */
    private Handler scanHandler = new Handler(Looper.getMainLooper());
    // One thread for the descriptor writes, so their waits between tries hold no screen.
    private static final ScheduledExecutorService descriptorWriter = Executors.newSingleThreadScheduledExecutor();
    /**
     * Looked up once and reused, while the adapter is fetched from it again on every support
     * check.
     */
    private android.bluetooth.BluetoothManager mBluetoothManager = null;
    protected BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created by connect; close and a rejected write in writeCharacteristics null it, and most
     * GATT methods return early while it is null.
     */
    protected BluetoothGatt mBluetoothGatt = null;
    protected BluetoothLeService mBluetoothLeService;
    /**
     * Filled through replaceSet and searched by address in the pre-M scan callback; scanAllDevice
     * swaps in a new empty set at every call.
     */
    protected Set<BLEDevice> deviceList = new HashSet<>();
    private boolean mScanning = false;
    /**
     * Index used by the two-argument setCharacteristicNotification; it is private and never
     * assigned after this initializer, so that method always handles the first characteristic.
     */
    private int descriptors = 0;
    /**
     * Set to CONNECTING by connect, to CONNECTED by the list form of
     * setCharacteristicNotification, and to DISCONNECTED by scanAllDevice and disconnectBLE.
     */
    protected BLE_STATE mConnectionState = BLE_STATE.STATE_DISCONNECTED;
    /**
     * writeCharacteristics clears this on every path where nothing is sent; this class never sets
     * it to true.
     */
    protected boolean isBusy = false;
    protected BluetoothGattService service = null;
    protected BluetoothGattCharacteristic characteristic = null;
    private ServiceConnection serviceConnection;
    /**
     * Recreated by connect and by scanAllDevice; only the scan stop timer counts it down, so a
     * caller can await it to block until a timed scan ends.
     */
    protected CountDownLatch countDownLatch;
    protected BluetoothGattCallback mGattCallback;

    public enum ACTION_TYPE {
        COMMAND_INIT, COMMAND_GET_STEP, COMMAND_SET_TIME,
        COMMAND_GET_MEMORY_STATUS, COMMAND_CLEAR_MEMORY,
        COMMAND_SET_DEVICE_ID, COMMAND_GET_DEVICE_ID, COMMAND_SET_VIBRATION,
        COMMAND_SET_DEVICE_MODE, COMMAND_SET_TOUCH, COMMAND_GET_INDIVIDUAL_STEP,
        COMMAND_SET_24_HR, COMMAND_GET_DETAIL_STEP, COMMAND_GET_DEVICE_TIME,
        COMMAND_SET_LIGHT_UP, COMMAND_GET_SLEEP, COMMAND_SET_ALARM, COMMAND_GET_ALARM,
        COMMAND_CLEAR_ACTIVITY_DATA, COMMAND_SET_USER_INFO, COMMAND_GET_VERSION, COMMAND_SET_CODE,
        COMMAND_SET_GOALS, COMMAND_SET_DISTANCE_UNIT, COMMAND_GET_SLEEP_DATA, COMMAND_SET_NOTIFICATION,
        COMMAND_SET_OTA, COMMAND_SET_ACCOUNT_ID, COMMAND_SET_VERIFY_CODE, COMMAND_CONNECT_USER,
        COMMAND_SET_USER_PROFILE, COMMAND_SET_TIME_OFFSET, COMMAND_ENABLE_DISCONNECT, COMMAND_GET_SERIALID
    }

    public void setmBluetoothLeService(BluetoothLeService mBluetoothLeService) {
        this.mBluetoothLeService = mBluetoothLeService;
    }

    public void addFilters(ScanFilter filter) {
        // Only one filter is kept at a time, because adding a filter replaces any earlier one.
        // The filter goes into a new list, so a scan started on another thread keeps the list it
        // was given: isBluetoothSupported sets the filter again on the main thread every few
        // seconds of a heart-rate measurement, while the measurement's own thread starts its scan.
        ArrayList<ScanFilter> newFilters = new ArrayList<>();
        newFilters.add(filter);
        filters = newFilters;
    }

    /**
     * Empties the list now in the field rather than replacing it, so any other holder of that same
     * list object sees it emptied too.
     */
    public void clearFilters() {
        filters.clear();
    }

    public void setmGAttCallback(BluetoothGattCallback mGattCallback) {
        this.mGattCallback = mGattCallback;
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BLE_STATE getmConnectionState() {
        return mConnectionState;
    }

    //Check is the hardware support ble
    public boolean isBLESupported() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        return MainApplication.getInstance().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    //Check is the ble support by its software
    public int isBluetoothSupported() {
        // First check if BLE is supported on the device.
        if (!isBLESupported()) {
            // 107 is returned only when the package manager lacks the BLE feature; each later
            // failure returns 101, and 0 means the checks passed.
            return 107;
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            // Looked up only while the field is still null, so a failed lookup is tried again on
            // the next call.
            mBluetoothManager =
                    (android.bluetooth.BluetoothManager) MainApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return 101;
            }
        }
        // Fetched again on every call, so the adapter field follows the current service.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            return 101;
        }
        // Returns 101 only when the adapter is both not enabled and reports STATE_OFF; an adapter
        // that is turning on or off passes this check, and the method goes on to build the
        // scanner.
        if (!mBluetoothAdapter.isEnabled() &&
                mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            return 101;
        }

        // Scanner, settings, filters and scan callback are prepared only on M and later; below
        // that, scanAllDevice uses the adapter's legacy scan with scanLeCallback and needs none of
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

            // Low-latency mode scans with the highest duty cycle, which suits the scans of a few
            // seconds that scanAllDevice runs.
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();


            // Subclass hook, run on every support check, before the scan callback is created.
            initScanFilters();

            // The callback is created only once, so stopScan later receives the same object that
            // startScan was given.
            initScanCallback();
        }
        return 0;
    }

    abstract void initScanFilters();

    /**
     * Returns true only when the support check returns 0 and the adapter is enabled. An adapter
     * that passed the check while turning on yields false without the STATE_OFF log line.
     */
    public boolean initBluetooth() {

        int state = isBluetoothSupported();
        Logger.info(BluetoothManager.class, "Bluetooth state: " + state);

        if (state == 0) {
            if (mBluetoothAdapter.isEnabled()) {
                return true;
            } else {
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    Logger.info(BluetoothManager.class, "  Bluetooth adapter is off!");
                }
            }
        }

        return false;
    }

    /**
     * Closes this instance's GATT and then the GATT of the cached manager, nulling both. When this
     * instance has no GATT, it returns before touching the cached one. Any exception is logged and
     * swallowed.
     */
    public void close() {
        try {
            Logger.info(BluetoothManager.class, " Closeing ble client");
            Logger.info(BluetoothManager.class, " Close | mBLuetoothGatt: " + mBluetoothGatt);
            // Logging only: records whether the cached manager currently holds a GATT.
            if (IxsanexCache.getInstance().getManager(true) != null && IxsanexCache.getInstance().getManager(true).mBluetoothGatt != null) {
                Logger.info(BluetoothManager.class, " Close | cache mBLuetoothGatt: " + IxsanexCache.getInstance().getManager(true).mBluetoothGatt);
            } else {
                Logger.info(BluetoothManager.class, " Close | null bluetooth manager!");
            }
            if (mBluetoothGatt == null) {
                return;
            }
            // Nulling after close makes isGattConnected false and lets connect treat its next call
            // as a new connection.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            if (IxsanexCache.getInstance().getManager(true) != null && IxsanexCache.getInstance().getManager(true).mBluetoothGatt != null) {
                IxsanexCache.getInstance().getManager(true).mBluetoothGatt.close();
                IxsanexCache.getInstance().getManager(true).mBluetoothGatt = null;
            }
        } catch (Exception e) {
            Logger.info(BluetoothManager.class, " Close Exception Occur");
        }
    }

    /**
     * Runs in this order: disconnectBLE marks the state DISCONNECTED and asks the device to
     * disconnect, close releases both GATT clients, and only then is the service stopped, unbound
     * and both cached managers cleared. Nothing happens while no service is set. An exception
     * skips the remaining steps and is swallowed.
     */
    public void disconnect() {

        try {
            if (mBluetoothLeService != null) {

                disconnectBLE();

                close();
                mBluetoothLeService.stopSelf();
                MainApplication.getInstance().unbindService(serviceConnection);
                IxsanexCache.getInstance().setManager(null);
                IxsanexCache.getInstance().setTempManager(null);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Runs disconnect on the main thread 100 ms later, after the work currently queued there.
     */
    public void disconnectWithDelay() {
        Logger.info(BluetoothManager.class, "Request disconnect with delay");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, 100);
    }

    /**
     * Like disconnectWithDelay but 5000 ms later; nothing in this class cancels the posted
     * disconnect once it is queued.
     */
    public void disconnectWithDelayScale() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, 5000);   // 5 sec delay for disconnect
    }

    /**
     * Same teardown as disconnect, but both managers held in the cache are left in place.
     */
    public void disconnectSelf() {

        try {
            if (mBluetoothLeService != null) {

                disconnectBLE();
                close();
                mBluetoothLeService.stopSelf();
                MainApplication.getInstance().unbindService(serviceConnection);
            }
        } catch (Exception e) {

        }
    }

    /**
     * True from setmBluetoothLeService until stopBLEService; disconnect and disconnectSelf stop
     * the service but leave this reference set.
     */
    public boolean isServiceStarted() {
        return mBluetoothLeService != null;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // A fresh latch is made before any check, so even a rejected call replaces the latch that
        // a running scan would count down.
        countDownLatch = new CountDownLatch(1);

        if (address == null) {
            Logger.info(BluetoothManager.class, "Unspecified address: " + address);
            return false;
        }

        if (mBluetoothAdapter == null) {
            Logger.info(BluetoothManager.class, "connect - BluetoothAdapter not initialized.");
            return false;
        }

        // Checks the address format before getRemoteDevice, which throws on a malformed address.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.info(BluetoothManager.class, "Bluetooth address invalid");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.info(BluetoothManager.class, "Device not found.  Unable to connect.");
            return false;
        }

        if (mGattCallback == null) {
            Logger.info(BluetoothManager.class, "GattCallback not initialised.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        Logger.info(BluetoothManager.class, "Connection State: " + mConnectionState + ", macAddress: " + address);
        Logger.info(BluetoothManager.class, "Connect | Bluetooth Manager: " + IxsanexCache.getInstance().getManager(true));

        // Decides whether to open a new GATT. With a cached manager, the connection is new when
        // the state is DISCONNECTED or neither this nor the cached manager has a GATT. Without
        // one, it is new when the state is DISCONNECTED or this instance has no GATT. Example:
        // state CONNECTING, no local GATT but a cached one gives false, so connect returns false
        // without connecting.
        boolean newConnection = false;
        if (IxsanexCache.getInstance().getManager(true) != null) {
            Logger.info(BluetoothManager.class, " Connect | mBLuetoothGatt: " + mBluetoothGatt);
            Logger.info(BluetoothManager.class, " Connect | cache mBLuetoothGatt: " + IxsanexCache.getInstance().getManager(true).mBluetoothGatt);

            if (mConnectionState == BLE_STATE.STATE_DISCONNECTED ||
                    (mBluetoothGatt == null && IxsanexCache.getInstance().getManager(true).mBluetoothGatt == null)) {
                newConnection = true;
            } else {
                newConnection = false;
            }
        } else {
            Logger.info(BluetoothManager.class, " Connect | bluetooth manager null");
            if (mConnectionState == BLE_STATE.STATE_DISCONNECTED || mBluetoothGatt == null) {
                newConnection = true;
            } else {
                newConnection = false;
            }
        }


        if (newConnection) {
            // A stale client is closed before a new one replaces the field, so the old one is not
            // left open.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            // From Lollipop on, the four-argument connectGatt is looked up by reflection so that a
            // transport argument can be passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method connectGatt = null;
                try {
                    connectGatt = device.getClass()
                            .getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                try {
                    mBluetoothGatt = (BluetoothGatt) connectGatt.invoke(device, MainApplication.getInstance(), false, mGattCallback,
                            2); // 2 = BluetoothDevice.TRANSPORT_LE
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                //connect to the GATT server on the device
                mBluetoothGatt = device.connectGatt(MainApplication.getInstance(), false, mGattCallback);
            }
            // Null means no client was created, including when the reflective call failed; the
            // subclass is told through triggerCallback with code 101, and the state is left
            // unchanged.
            if (mBluetoothGatt == null) {
                triggerCallback(null, false, new ErrorInfo(String.valueOf(101),
                        "Bluetooth Not Avaiable"));
                return false;
            }
            // Calls the GATT's hidden refresh method so that service discovery on this connection
            // does not reuse the device's older service cache; the result is ignored.
            refreshBluetoothCache();
            Logger.info(BluetoothManager.class, "Trying to create a new connection.");
            // Only CONNECTING is set here; the outcome arrives on mGattCallback, and CONNECTED is
            // set later, once notification writes have been scheduled.
            mConnectionState = BLE_STATE.STATE_CONNECTING;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the state to DISCONNECTED before sending the request, so isGattConnected turns false at
     * once; the GATT stays open until close releases it.
     */
    private void disconnectBLE() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.info(BluetoothManager.class, "disconnect - BluetoothAdapter not initialized");
            return;
        }

        Logger.info(BluetoothManager.class, "Disconnect Requested at BLEService");
        mConnectionState = BLE_STATE.STATE_DISCONNECTED;
        mBluetoothGatt.disconnect();
    }

    public BluetoothLeService getmBluetoothLeService() {
        return mBluetoothLeService;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public void setServiceConnection(ServiceConnection serviceConnection) {
        this.serviceConnection = serviceConnection;
    }

    /*
        Method to get the connection state between BLE and GATT in pairing process
         */
    public boolean isConnected() {
        return isGattConnected();
    }

    /**
     * All three must hold, so a GATT that exists while the state is still CONNECTING counts as not
     * connected.
     */
    public boolean isGattConnected() {
        return (mBluetoothGatt != null && mBluetoothAdapter != null && mConnectionState == BLE_STATE.STATE_CONNECTED);
    }

    /**
     * Only unbinds and drops the reference, which makes isServiceStarted false; unlike disconnect,
     * it neither stops the service nor closes the GATT.
     */
    public void stopBLEService() {
        if (mBluetoothLeService != null) {
            if (serviceConnection != null) {
                MainApplication.getInstance().unbindService(serviceConnection);
            }
            mBluetoothLeService = null;
        }
    }

    /**
     * Subclass hook for each scanned device, paired with its first advertised service UUID as
     * text. The M-and-later path passes empty text when the record lists no UUID. The legacy path
     * passes only new devices that list one.
     */
    abstract void replaceSet(BLEDevice device, String category);

    /**
     * Unlike the legacy callback, this one never searches deviceList, so every result, including
     * repeat advertisements from one device, reaches replaceSet.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initScanCallback() {
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BLEDevice device = new BLEDevice(result.getDevice(), result.getDevice().getName(), result.getRssi());
                    String deviceName = device.getName();
                    String address = device.getDevice().getAddress();
                    int rssi = device.getRssi();
                    Logger.info(BluetoothManager.class, "ScanAllDevice | Scanned :" + deviceName + "[" + address + "] | RSSI: " + rssi);

                    // Only the first listed service UUID is passed on, so a device advertising
                    // several is categorised by whichever comes first in its record.
                    String dataString = result.getScanRecord().getServiceUuids() != null ? result.getScanRecord().getServiceUuids().get(0).toString() : "";
                    replaceSet(device, dataString);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Each batched result is handled exactly as a single result, with one
                    // replaceSet call per entry in list order.
                    for (ScanResult result : results) {
                        BLEDevice device = new BLEDevice(result.getDevice(), result.getDevice().getName(), result.getRssi());
                        String deviceName = device.getName();
                        String address = device.getDevice().getAddress();
                        int rssi = device.getRssi();
                        Logger.info(BluetoothManager.class, "ScanAllDevice | Scanned :" + deviceName + "[" + address + "] | RSSI: " + rssi);

                        String dataString = result.getScanRecord().getServiceUuids() != null ? result.getScanRecord().getServiceUuids().get(0).toString() : "";
                        replaceSet(device, dataString);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // Failures are only logged; the stop timer posted earlier still fires and
                    // releases countDownLatch, so a waiter sees an empty or partial scan rather
                    // than an error.
                    switch (errorCode) {
                        case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                            Logger.info(BluetoothManager.class, "ScanAllDevice | Scan failed : " + errorCode + " - SCAN_FAILED_ALREADY_STARTED");
                            break;
                        case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                            Logger.info(BluetoothManager.class, "ScanAllDevice | Scan failed : " + errorCode + " - SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                            break;
                        case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                            Logger.info(BluetoothManager.class, "ScanAllDevice | Scan failed : " + errorCode + " - SCAN_FAILED_INTERNAL_ERROR");
                            break;
                        case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                            Logger.info(BluetoothManager.class, "ScanAllDevice | Scan failed : " + errorCode + " - SCAN_FAILED_FEATURE_UNSUPPORTED");
                            break;
                        default:
                            Logger.info(BluetoothManager.class, "ScanAllDevice | Scan failed : " + errorCode + " - UNKNOWN");
                            break;
                    }
                }
            };
        }
    }

    /**
     * Pads the command with "0" up to COMMAND_LENGTH characters and appends a CRC computed over
     * the padded text; e.g. a 10-character command receives 20 pad characters. StringUtils decides
     * the side of the padding and the form of the CRC.
     */
    public String wrapCommand(String command) {
        String data = StringUtils.pad(command, "0", COMMAND_LENGTH, false);
        String crc = StringUtils.calculateCRC(data);
        return data + crc;
    }

    /**
     * Every call resets the state, latch and deviceList and cancels a pending stop timer before
     * starting or stopping, so calling it with enable false stops a scan early.
     */
    public void scanAllDevice(final boolean enable, Integer timeout) throws Exception {

        countDownLatch = new CountDownLatch(1);
        mConnectionState = BLE_STATE.STATE_DISCONNECTED;
        deviceList = new HashSet<>();
        // Removes an earlier scan's stop timer, so it cannot end this scan early or count down the
        // new latch.
        scanHandler.removeCallbacksAndMessages(null);

        if (enable) {
            // Example: a timeout of 3000 scans for 3000 ms, and null scans for 4500 ms; the value
            // stays in the static field afterwards.
            if (timeout != null) {
                SCAN_PERIOD = timeout;
            } else {
                SCAN_PERIOD = 4500;
            }

            mScanning = true;

            Logger.info(BluetoothLeService.class, "Bluetooth scanning - " + SCAN_PERIOD + "ms");

            // The stop timer is posted before the scan starts, so it fires after the period even
            // if starting the scan throws.
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        Logger.info(BluetoothLeService.class, "Bluetooth scanning stop");

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter.stopLeScan(scanLeCallback);
                            }
                        } else {
                            if (mBluetoothLeScanner != null) {
                                mBluetoothLeScanner.stopScan(scanCallback);
                            }
                        }

                        // Counted down only when stopping succeeded; if stopping throws,
                        // triggerCallback reports 101 instead, and a caller awaiting the latch
                        // stays blocked.
                        countDownLatch.countDown();
                    } catch (Exception ex) {
                        triggerCallback(null, false, new ErrorInfo(String.valueOf(101),
                                "Bluetooth Not Avaiable"));
                    }


                }
            }, SCAN_PERIOD);

            // Before M, the legacy adapter scan takes no filters, so every advertising device
            // reaches scanLeCallback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mBluetoothAdapter.startLeScan(scanLeCallback);
            } else {
                mBluetoothLeScanner.startScan(filters, scanSettings, scanCallback);
            }
        } else {
            Logger.info(BluetoothManager.class, "Bluetooth scanning stopping");

            // The stop timer was cancelled above, so nothing counts down the latch created at the
            // top of this call.
            mScanning = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mBluetoothAdapter.stopLeScan(scanLeCallback);
            } else {
                mBluetoothLeScanner.stopScan(scanCallback);
            }
        }
    }

    abstract void triggerCallback(BluetoothData data, boolean success, ErrorInfo error_message);

    /**
     * Returns null when the device has no such service; throws if the UUID text is malformed or no
     * GATT is open.
     */
    public BluetoothGattService getGattService(String serviceUUID) {
        return mBluetoothGatt.getService(UUID.fromString(serviceUUID));
    }

    /**
     * The value arrives later on mGattCallback; the request's own boolean result is dropped.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.info(BluetoothLeService.class, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Sets the data on the characteristic and queues one write; the device's reply comes through
     * mGattCallback. isBusy is cleared on each path that sends nothing and is left as it is after
     * an accepted write.
     */
    public void writeCharacteristics(final BluetoothGattCharacteristic characteristic, byte[] data) {

        Logger.info(BluetoothLeService.class, "writeCharacteristics | " + "UUID: " + characteristic.getUuid() + " | value: " + StringUtils.byteArrayToHexString(data));
        Logger.info(BluetoothLeService.class, "writeCharacteristics: " + "writeCharacteristics | " + "UUID: " + characteristic.getUuid() + " | value: " + StringUtils.byteArrayToHexString(data));

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.info(BluetoothLeService.class, "write - BluetoothAdapter not initialized");
            Logger.info(BluetoothLeService.class, "writeCharacteristics: write - BluetoothAdapter not initialized");
            isBusy = false;
            return;
        }

        // writeCharacteristic sends whatever value the characteristic holds, so the value must be
        // set first.
        characteristic.setValue(data);
        Logger.info(BluetoothLeService.class, "writeCharacteristics | isBusy: " + this.isBusy);
        boolean state = mBluetoothGatt.writeCharacteristic(characteristic);
        Logger.info(BluetoothLeService.class, "writeCharacteristics | state: " + state);
        // If the write is rejected, the GATT is closed and its reference dropped. Later reads and
        // writes then take the not-initialized path, and isGattConnected returns false.
        if (!state) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            isBusy = false;
            return;
        }
    }

    /**
     * Enables local delivery first and stops if that fails, then writes the client configuration
     * descriptor once, with no retry.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.info(BluetoothLeService.class, "BluetoothAdapter not initialized");
            return;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            return;
        }
        // Null when the characteristic lacks this descriptor, and the setValue calls below would
        // then throw.
        BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic.getDescriptor(
                UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        // Characteristics that support indication get indications; the rest get notifications.
        // When an indicating characteristic is disabled, the descriptor is set to the disable
        // value and written.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            if (enabled) {
                mBluetoothGattDescriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                mBluetoothGattDescriptor
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        } else {
            if (enabled) {
                mBluetoothGattDescriptor.setValue(
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                mBluetoothGattDescriptor
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
        mBluetoothGatt.writeDescriptor(mBluetoothGattDescriptor);
    }


    /**
     * Schedules one descriptor write per characteristic on the single writer thread.
     * Characteristic i is due i seconds from now, e.g. three characteristics at 0, 1000 and 2000
     * ms.
     */
    public void setCharacteristicNotification(final ArrayList<BluetoothGattCharacteristic> characteristic,
                                              final boolean enabled, int descriptors) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
            return;
        }
        for (int i = 0; i < characteristic.size(); i++) {
            // Descriptor values are set now on the calling thread; the write itself happens later
            // in the scheduled task.
            final BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic.get(i).getDescriptor(
                    UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if ((characteristic.get(i).getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                if (enabled) {
                    mBluetoothGattDescriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    mBluetoothGattDescriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
            } else {
                if (enabled) {
                    mBluetoothGattDescriptor.setValue(
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    mBluetoothGattDescriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
            }
            final int finalI = i;
            // With one writer thread, a task can start late while an earlier one still retries: a
            // first task that uses its full 2 s pushes the second past its 1000 ms start.
            descriptorWriter.schedule(new Runnable() {
                @Override
                public void run() {

                    // Tries the descriptor write up to 10 times, sleeping 200 ms before each try,
                    // so one characteristic waits at most about 2 s. The sleeps run on the
                    // descriptor-write thread, one characteristic after another. The loop stops at
                    // the first write that is accepted.
                    for (int i = 0; i < 10; i++) {

                        {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // When the GATT has been closed meanwhile, that try is skipped, but
                            // the loop keeps sleeping until all ten tries are used.
                            if (mBluetoothGatt != null) {
                                // Local notification is enabled again before each try; if that
                                // fails, the whole task ends without writing.
                                if (!mBluetoothGatt.setCharacteristicNotification(characteristic.get(finalI), enabled)) {
                                    return;
                                }
                                if (mBluetoothGatt.writeDescriptor(mBluetoothGattDescriptor)) {

                                    Logger.info(BluetoothManager.class, "Success Write Descriptor " + i + " " + finalI);
                                    break;
                                } else {
                                    Logger.info(BluetoothManager.class, "Waiting to retry " + i + " " + finalI);
                                }
                            }
                        }


                    }
                }
            }, i * 1000, TimeUnit.MILLISECONDS);

        }

        // Report connected once the descriptor writes are scheduled
        mConnectionState = BLE_STATE.STATE_CONNECTED;
        // Runs before any scheduled write has happened, so the subclass is told of success even if
        // every later write fails.
        triggerCallback(null, true, null);
    }

    /**
     * Handles only the entry at index descriptors, with one descriptor write and no retry.
     */
    public void setCharacteristicNotification(ArrayList<BluetoothGattCharacteristic> characteristic,
                                              final boolean enabled) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic.get(descriptors), enabled)) {
            return;
        }
        BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic.get(descriptors).getDescriptor(
                UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if ((characteristic.get(descriptors).getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            if (enabled) {
                mBluetoothGattDescriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                mBluetoothGattDescriptor
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        } else {
            if (enabled) {
                mBluetoothGattDescriptor.setValue(
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                mBluetoothGattDescriptor
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
        mBluetoothGatt.writeDescriptor(mBluetoothGattDescriptor);
    }

    /**
     * Callback for pre-M scans: a device already in deviceList only has its new RSSI added, and a
     * new device reaches replaceSet only when its record lists a service UUID.
     */
    private final BluetoothAdapter.LeScanCallback scanLeCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    String name = device.getName();

                    // The name is taken from the advertisement record, not the device's cached
                    // name, so it can differ from the name read above.
                    StringUtils.BleAdvertisedData advertisedData = StringUtils.parseAdvertisedData(scanRecord);
                    List<UUID> uuids = advertisedData.getUuids();
                    String deviceName = advertisedData.getName();
                    String address = device.getAddress();
                    Logger.info(BluetoothManager.class, "ScanAllDevice | Scanned :" + deviceName + "[" + address + "] | RSSI: " + rssi);

                    BLEDevice bleDeviceIfExists = null;
                    // Searched by address, one entry at a time, because deviceList holds BLEDevice
                    // objects and is not keyed by address.
                    for (BLEDevice d : deviceList) {
                        if (d.getDevice().getAddress().equals(device.getAddress())) {
                            bleDeviceIfExists = d;
                            break;
                        }
                    }
                    if (bleDeviceIfExists != null) {

                        bleDeviceIfExists.addRssi(rssi);

                    } else {
                        if (uuids.size()>0){
                            replaceSet(new BLEDevice(device, deviceName, rssi), uuids.get(0).toString());
                        }
                    }


                }
            };

    /**
     * Calls the GATT's hidden refresh method by reflection; a lookup or call failure is printed
     * and gives false.
     */
    private boolean refreshBluetoothCache() {
        try {
            if (mBluetoothGatt != null) {
                Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(mBluetoothGatt);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public enum BLE_STATE {
        STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED,
    }

}
