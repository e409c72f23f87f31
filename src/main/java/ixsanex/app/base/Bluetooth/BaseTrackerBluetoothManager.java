/*
 * Talks to a JStyle-protocol wearable over BLE GATT. A GATT callback installed in the constructor
 * goes from connection to service discovery to enabling notifications on the notify
 * characteristic, and every later response arrives as a notification passed to the abstract
 * parseJStyleCommand. The command methods share one pattern: replace the inherited countDownLatch
 * with a fresh one, validate the link (which also loads the service and write characteristic
 * fields), record mLastCommand, then wrap a hex command and write it. Results reach waiting
 * threads through triggerCallback, which stores bluetoothData and lastCommentSuccess before
 * counting the latch down. Scan filters and device-list updates pick the DFU service or the JStyle
 * service based on the stored firmware update status.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import com.ixsanex.ixsanex.listener.RealtimeBLEDataListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public abstract class BaseTrackerBluetoothManager extends BluetoothManager {

    /**
     * Receives the raw value of every characteristic notification, after isBusy has been cleared.
     * Notifications are the only path in this class that carries response data, so a command
     * waiting on the latch is released with data only if the subclass passes a result to
     * triggerCallback.
     */
    public abstract void parseJStyleCommand(byte[] bytes);

    private static final String LOG_PREFIX = BaseTrackerBluetoothManager.class.getSimpleName();
    /**
     * Gets onError after each disconnect, once the pending latch has been released with a failure
     * result; it is skipped while null.
     */
    public RealtimeBLEDataListener realtimeBLEDataListener;
    private String LCAT = BaseTrackerBluetoothManager.class.getSimpleName();
    private HashMap dataObj = new HashMap();

    // Last command sent and result of the last callback
    public ACTION_TYPE mLastCommand = ACTION_TYPE.COMMAND_INIT;
    /**
     * Latest result, written by triggerCallback or generateBluetoothData; a failure with no data
     * still leaves a non-null object here whose error info may be null.
     */
    public BluetoothData bluetoothData;
    /**
     * This holds the success flag from the most recent triggerCallback; it is set before the latch
     * count-down.
     */
    protected boolean lastCommentSuccess = true;


    /**
     * setDeviceMode sends ordinal plus one, so SLEEP goes out as 1 and ACTIVITY as 2; reordering
     * these constants changes the bytes sent to the tracker.
     */
    public enum DEVICE_MODE {
        SLEEP,
        ACTIVITY
    }

    public BaseTrackerBluetoothManager() {
        super();
        // The callback is registered at construction, so every connection made through the
        // inherited manager follows this connect, discover, subscribe sequence.
        setmGAttCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {
                Logger.info(BaseTrackerBluetoothManager.class,"#onConnectionStateChange - status: " + status + ", " + newState);

                // The state is set to connected before the status is checked, so the re-entry
                // below can still move it back to disconnected.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = BLE_STATE.STATE_CONNECTED;
                    // For status 133 or 22 the method calls itself with a disconnected new state,
                    // so the connected event is handled exactly like a disconnect: close, failure
                    // callback and listener error.
                    if (status == 133 || status == 22) {
                        this.onConnectionStateChange(gatt, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTED);
                    } else {
                        // Any adapter device discovery still running is cancelled before GATT
                        // service discovery starts; the result arrives later in
                        // onServicesDiscovered.
                        Logger.info(BaseTrackerBluetoothManager.class,"#Connected to Gatt Server: Attempting to start service discovery");
                        // cancel previous discovery process
                        if (mBluetoothAdapter != null)
                            mBluetoothAdapter.cancelDiscovery();

                        // start discovery process
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.discoverServices();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                    // The link is closed before triggerCallback so that a thread woken by the
                    // latch already sees a closed connection and a disconnected state.
                    close();
                    // With null data and null error info, triggerCallback builds an empty
                    // BluetoothData, stores success false and releases whichever latch is current.
                    triggerCallback(null, false, null);
                    if (realtimeBLEDataListener != null) {
                        realtimeBLEDataListener.onError();
                    }
                    Logger.info(BaseTrackerBluetoothManager.class,"Disconnected from GATT server.");

                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.info(BaseTrackerBluetoothManager.class,"#EnableWearableNotification");
                    // When the adapter is missing, isBluetoothSupported is called and the field is
                    // checked again; if the adapter or the GATT handle is still null the method
                    // returns without releasing the latch.
                    if (mBluetoothAdapter == null) {
                        isBluetoothSupported();
                    }

                    if (mBluetoothAdapter == null || mBluetoothGatt == null) {

                        Logger.info(BaseTrackerBluetoothManager.class,"#BluetoothAdapter not initialized");
                        return;
                    }

                    try {
                        // getService returns null when the JStyle service is absent, and the next
                        // call then throws; the catch turns that exception, or any other, into a
                        // failure result with error code 110.
                        BluetoothGattService mService = mBluetoothGatt.getService(UUID.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE));
                        BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(UUID.fromString(GattAttributes.WEARABLE_JSTYLE_NOTIFY));

                        // A missing notify characteristic returns without calling triggerCallback,
                        // so nothing signals the waiting latch on this path.
                        if (mCharacteristic == null) {
                            return;
                        }

                        // Subscribing here leads to a descriptor write, and onDescriptorWrite is
                        // where success is reported for the connection sequence.
                        setCharacteristicNotification(mCharacteristic, true);
                    } catch (Exception e) {
                        triggerCallback(null, false, new ErrorInfo(String.valueOf(110), "Exception Occur"));
                    }


                } else {
                    // Failed discovery only marks the state disconnected and logs the status; no
                    // callback is triggered here.
                    mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                    Logger.info(BaseTrackerBluetoothManager.class,"#onServicesDiscovered received: " + status);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic,
                                              int status) {
                // Only logs the write; a command counts as answered when its response notification
                // arrives in onCharacteristicChanged, not when the write completes.
                String stringcharacte = characteristic.toString();
                Logger.info(BaseTrackerBluetoothManager.class,"#OnCharacteristicWrite: " + stringcharacte + ", status: " + status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {

                String characteristicUuid = String.valueOf(characteristic.getUuid());
                Logger.info(BluetoothLeService.class, "# thit OnCharacteristicChanged | UUID:" + characteristicUuid);

                byte[] data = characteristic.getValue();
                String value = StringUtils.byteArrayToHexString(data);
                Logger.info(BluetoothLeService.class, "# thit OnCharacteristicChanged | Data: " + value);

                // The busy flag is cleared before parsing, so code run from parseJStyleCommand can
                // issue the next write.
                isBusy = false;
                parseJStyleCommand(data);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {


                // Success is reported only for a successful write to the client characteristic
                // configuration descriptor when its value is the ENABLE_NOTIFICATION_VALUE array;
                // this triggerCallback is what ends the connection sequence.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    UUID descriptorUUID = descriptor.getUuid();
                    byte[] descriptorValue = descriptor.getValue();

                    if (descriptorUUID.equals(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG))) {

                        if (descriptorValue == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) {
                            triggerCallback(null, true, null);
                        }

                    }

                }

            }
        });

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void initScanFilters() {
        // When a firmware update is in progress (status not Idle), scanning looks for the DFU
        // service instead of the normal JStyle service, so exactly one of the two filters is
        // added.
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            // For DFU
            this.addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build());
        } else {
            this.addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build());

        }

    }

    @Override
    void replaceSet(BLEDevice bleDevice, String serviceUUID) {
        // Devices are kept only if their advertised service matches the mode picked by the
        // firmware update status, which mirrors initScanFilters; a null list leaves the device
        // unrecorded.
        if (deviceList != null) {
            // check if device is in updating firmware state
            if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
                // add the device if the service uuid matches
                if (serviceUUID.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                    // When add returns false, the remove and re-add put this newer BLEDevice
                    // object in the place of the stored one.
                    boolean result = deviceList.add(bleDevice);

                    if (!result) {
                        deviceList.remove(bleDevice);
                        deviceList.add(bleDevice);
                    }
                }
            } else {
                // add the device if the service uuid matches
                if (serviceUUID.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE)) {
                    boolean result = deviceList.add(bleDevice);

                    if (!result) {
                        deviceList.remove(bleDevice);
                        deviceList.add(bleDevice);
                    }
                }
            }
        }
    }

    @Override
    void triggerCallback(BluetoothData bluetoothData, boolean lastCommentSuccess, ErrorInfo errorInfo) {
        // A null result is replaced by an empty BluetoothData carrying the given error info, so
        // bluetoothData is never left null after a callback.
        if (bluetoothData == null) {
            bluetoothData = new BluetoothData();
            bluetoothData.setErrorInfo(errorInfo);
        }
        this.bluetoothData = bluetoothData;
        this.lastCommentSuccess = lastCommentSuccess;
        // The fields are written before the count-down so that a thread released by the latch
        // reads this result and not an older one. Because each command creates a new latch first,
        // the count-down reaches the latch of the current command.
        countDownLatch.countDown();
    }

    /**
     * Checks the adapter, then the service and GATT connection, then the JStyle service, then the
     * write characteristic. The first check that fails logs the caller name, triggers a failure
     * callback with ErrorInfo("1", "2") and returns false. On success it leaves the shared service
     * and characteristic fields set for the write that follows, so callers must create their latch
     * before calling it.
     */
    public boolean isBluetoothServiceValid(String caller) {
        // Check for bluetooth capability
        if (mBluetoothAdapter == null) {
            Logger.info(BaseTrackerBluetoothManager.class,"BluetoothAdapter not initialized: " + caller);
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return false;
        }

        // isGattConnected is tested last, so it is reached only when both mBluetoothLeService and
        // mBluetoothGatt are non-null.
        if ((mBluetoothLeService == null) || (mBluetoothGatt == null) || (!isGattConnected())) {
            Logger.info(BaseTrackerBluetoothManager.class,"Not connected to the wearable yet: " + caller);
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return false;
        }

        service = getGattService(GattAttributes.WEARABLE_JSTYLE_SERVICE);
        if (service == null) {
            Logger.info(BaseTrackerBluetoothManager.class,"JSTYLE No available wearable service: " + caller);
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return false;
        }

        characteristic = service.getCharacteristic(UUID.fromString(GattAttributes.WEARABLE_JSTYLE_WRITE));
        if (characteristic == null) {
            Logger.info(BaseTrackerBluetoothManager.class,"STYLE No available write characteristic: " + caller);
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return false;
        }

        // return if valid
        return true;
    }

    /**
     * Call when you need to exit any modes the tracker currently is in (factory reset, DFU, ...)
     */
    public void exitTrackerModes(String trackerAddress) {
    }

    /////////// METHODS ON TRACKER !!!

    // Sync Sleep
    public abstract BluetoothData readSleepData(int number_of_sets, String trackerAddress);

    /**
     * Each abstract operation below returns a BluetoothData result and is implemented by
     * subclasses.
     */
    public abstract BluetoothData syncStepsTracker(String trackerMacAddress, int interval);

    // Config Unit Metric
    public abstract BluetoothData setUnitToTracker(String trackerMacAddress, boolean isMetric);

    // Config Goals
    public abstract BluetoothData setGoalsToTracker(IxsanexUser user, String trackerMacAddress);


    // Config 24Hr, 12Hr
    public abstract BluetoothData setTimeFormatToTracker(String trackerMacAddress, int hours);

    // Get Device ID
    public abstract BluetoothData getTrackerDeviceID();

    public abstract BluetoothData resetTodayData(String trackerAddress);

    // Set Notification
    public abstract BluetoothData setNotificationToTracker(String address, String title, String untrimmedNotificationBody);

    /**
     * Takes the same DEVICE_MODE values that setDeviceMode encodes as 1 or 2.
     */
    public abstract BluetoothData setModeToTracker(BaseTrackerBluetoothManager.DEVICE_MODE mode, String trackerMacAddress);

    // Alarms
    public abstract BluetoothData setAlarmsToTracker(String trackerMacAddress, List<AlarmData> listOfAlarms);

    public abstract BluetoothData setupTracker(boolean hasTime, Tracker tracker);

    // set user info

    public abstract BluetoothData setUserInfoToTracker(String address, IxsanexUser ixsanexUser);

    public abstract BluetoothData searchForDfuTracker();

    public abstract BluetoothData findTrackerForDfu();

    public abstract BluetoothData setDfuToTracker(String ota);

    public abstract BluetoothData restoreTrackerForDfu(Tracker currentTracker);

    // ------------Biometrics---------------------
    public abstract BluetoothData readSerialNumber(Tracker tracker);

    public abstract BluetoothData setTrackerData(Tracker tracker, Integer weight, Integer height, Boolean isMetric);

    // ---------------Setup---------------------------
    public abstract BluetoothData setTrackerPairingCode(String serialNumber, Tracker tracker);

    /**
     * Tags for the last command sent; in this class only the command methods below assign them to
     * mLastCommand.
     */
    public enum ACTION_TYPE {
        COMMAND_INIT,
        COMMAND_GET_STEP,
        COMMAND_SET_TIME,
        COMMAND_GET_MEMORY_STATUS,
        COMMAND_CLEAR_MEMORY,
        COMMAND_SET_DEVICE_ID,
        COMMAND_GET_DEVICE_ID,
        COMMAND_SET_VIBRATION,
        COMMAND_SET_DEVICE_MODE,
        COMMAND_SET_TOUCH,
        COMMAND_GET_INDIVIDUAL_STEP,
        COMMAND_SET_24_HR,
        COMMAND_GET_DETAIL_STEP,
        COMMAND_GET_DEVICE_TIME,
        COMMAND_SET_LIGHT_UP,
        COMMAND_GET_SLEEP,
        COMMAND_SET_ALARM,
        COMMAND_GET_ALARM,
        COMMAND_CLEAR_ACTIVITY_DATA,
        COMMAND_SET_USER_INFO,
        COMMAND_GET_VERSION,
        COMMAND_SET_CODE,
        COMMAND_SET_GOALS,
        COMMAND_SET_DISTANCE_UNIT,
        COMMAND_GET_SLEEP_DATA,
        COMMAND_SET_NOTIFICATION,
        COMMAND_SET_OTA,
        COMMAND_SET_ACCOUNT_ID,
        COMMAND_SET_VERIFY_CODE,
        COMMAND_CONNECT_USER,
        COMMAND_SET_USER_PROFILE,
        COMMAND_SET_TIME_OFFSET,
        COMMAND_ENABLE_DISCONNECT,
        COMMAND_GET_SERIALID,
        COMMAND_SET_STARTHR,
        COMMAND_SET_REALTIMEHR,
        COMMAND_GET_REALTIMEHR,
        COMMAND_GET_HISTORYHR,
        COMMAND_SET_CUSTOM_DISPLAY,
        COMMAND_SET_WRISTRAISE,
        COMMAND_SET_RHR,
        COMMAND_SET_AUTOSLEEP,
        COMMAND_SET_SLEEPMODE,
        COMMAND_SET_MAXHR,
        COMMAND_GET_WORKOUT_RECORD,
        COMMAND_GET_WORKOUTMODE,
        COMMAND_GET_LAST_WORKOUT_RECORD,
        COMMAND_SET_PRESET_RHR,
        COMMAND_GET_ALLDAYHR,
        COMMAND_SET_MOVE_ALERT,
        COMMAND_SET_BRIGHTNESS,
        COMMAND_GET_BATTERY_STATUS
    }

    public void getDeviceId() {
        log("getDeviceId", "i");

        // The latch is replaced before validation, so a validation failure counts down this new
        // latch rather than one left from an earlier command.
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getDeviceId")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_GET_DEVICE_ID;
        // wrapCommand gets a hex string, and the wrapped result is turned into bytes for the write
        // characteristic that validation just loaded.
        String command = wrapCommand(WearableCommands.GET_JSTYLE_DEVICE_ID);
        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    public void setDeviceId(String ID) {
        log("setDeviceId", "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setDeviceId")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_DEVICE_ID;
        // The ID is appended as-is to the hex prefix, so it has to be a hex string already;
        // hexStringToByteArray parses the whole command.
        String command = wrapCommand(WearableCommands.SET_JSTYLE_DEVICE_ID + ID);
        log("SetDeviceId | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    // GetVersion
    public void getVersion() {
        log("getVersion", "i");

        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getVersion")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_GET_VERSION;
        String command = wrapCommand(WearableCommands.GET_JSTYLE_GET_VERSION);
        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    public void setPairingCode(String code) {
        log("SetCode: " + code, "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("SetCode")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_CODE;
        // As with the device ID, the pairing code is joined to the hex prefix without conversion
        // and must already be hex text.
        String command = wrapCommand(WearableCommands.SET_JSTYLE_CODE + code);
        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    public void getSerialID() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getSerialID")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_GET_SERIALID;
        String command = wrapCommand(WearableCommands.GET_SERIALID);
        log("getSerialID | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));

    }

    public void getDeviceTime() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getDeviceTimeCallback")) {
            // On this path isBluetoothServiceValid has already called triggerCallback once, so
            // this call counts the same latch down again and replaces bluetoothData with another
            // failure result.
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_GET_DEVICE_TIME;
        String command = wrapCommand(WearableCommands.GET_JSTYLE_DEVICE_TIME);
        log("getDeviceTime | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));

    }

    // Set Time
    public void setTime(String time) {
        log("SetTime: " + time, "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setTime")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_TIME;

        // The time string is parsed with the pattern yyyy/MM/dd HH:mm:ss and turned into the
        // JStyle hex payload, for example "2020/01/31 13:05:00" in that layout.
        String value = StringUtils.convertDateTimeToHexStringCommandJStyle(time, "yyyy/MM/dd HH:mm:ss");

        String command = wrapCommand(WearableCommands.SET_JSTYLE_TIME + value);
        log("SetTime | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    // Set24Hr
    public void setTimeFormat(boolean is24HrSet) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("set24HrCallback")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_24_HR;

        String command;
        // The flag becomes the last payload byte: true sends "01" and false sends "00".
        if (is24HrSet) {
            command = wrapCommand(WearableCommands.SET_24_HR + "01");
        } else {
            command = wrapCommand(WearableCommands.SET_24_HR + "00");
        }
        log("Set24Hr | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    // Set Distance Unit
    public void setDistanceUnit(boolean isMetric) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setDistUnitCallback")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_DISTANCE_UNIT;
        String command;
        // The encoding is the reverse of the 24-hour flag: metric sends "00" and imperial sends
        // "01".
        if (isMetric) {
            command = wrapCommand(WearableCommands.SET_DISTANCE_UNIT + "00");
        } else {
            command = wrapCommand(WearableCommands.SET_DISTANCE_UNIT + "01");
        }
        log("SetDistUnit | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    // Set Device Mode (Sleep and Movement)
    public void setDeviceMode(DEVICE_MODE deviceMode) {
        countDownLatch = new CountDownLatch(1);
        log("setDeviceMode", "i");
        if (!isBluetoothServiceValid("setDeviceMode")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_DEVICE_MODE;
        // The payload is intToHexString(1) followed by the mode value, which is ordinal plus one;
        // for ACTIVITY that is 1 and then 2.
        String command = wrapCommand(WearableCommands.GET_JSTYLE_SET_SLEEP + StringUtils.intToHexString(1) + StringUtils.intToHexString(deviceMode.ordinal() + 1));
        log("setDeviceMode | Command: 0x" + command, "i");

        writeCharacteristics(this.characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Every message goes to Logger.info under this class.
     */
    public void log(String message, String priority) {
        Logger.info(BaseTrackerBluetoothManager.class,message);
    }

    /**
     * Builds an error result, stores it as the current bluetoothData, and then disconnects;
     * callers get that error result (the disconnect's callback may already have replaced the
     * field), with the link marked disconnected.
     */
    public BluetoothData generateBluetoothData(String errorCode, String errorMsg) {
        BluetoothData bluetoothData = this.bluetoothData = new BluetoothData();
        bluetoothData.setErrorInfo(new ErrorInfo(errorCode, errorMsg));
        Logger.info(BaseTrackerBluetoothManager.class,"ble error: " + errorCode + ", " + errorMsg);
        disconnect();
        // The state is set after disconnect() returns, so callers see a disconnected state even if
        // the disconnect path left it unchanged.
        mConnectionState = BLE_STATE.STATE_DISCONNECTED;
        return bluetoothData;
    }
}
