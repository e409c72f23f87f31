/*
 * Drives a Bluetooth LE scale over GATT. It scans for devices that advertise the scale service,
 * connects, and subscribes to four characteristics. It then writes hex-encoded commands to a write
 * characteristic and decodes the packets the scale sends back. Each public flow method runs on the
 * caller's thread and steps through a series of commands, waiting after each one on the shared
 * countDownLatch. The GATT callbacks and the packet parser hand results back through
 * triggerCallback, which stores the data and a success flag in fields and counts the latch down.
 * The flow reads bluetoothData, lastCommentSuccess and mConnectionState after each wait, so these
 * fields are the state shared between the Bluetooth callback threads and the waiting caller.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.SenseUser;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SenseScaleBluetoothManager extends BluetoothManager {

    /**
     * The command written most recently. The disconnect callback reads it:
     * COMMAND_ENABLE_DISCONNECT turns a disconnect into a success report instead of a failure.
     */
    public ACTION_TYPE mLastCommand = ACTION_TYPE.COMMAND_INIT;
    /**
     * The last payload handed to triggerCallback. Every call replaces it, and a plain write
     * acknowledgement sets it to null, so a flow copies any value it still needs before the next
     * command.
     */
    private BluetoothData bluetoothData;
    /**
     * The success flag from the most recent triggerCallback. A latch wait that times out leaves it
     * unchanged, so it then still shows the outcome of an earlier callback.
     */
    private boolean lastCommentSuccess;
    /**
     * Reset to zero before each subscription run and passed to setCharacteristicNotification along
     * with the characteristic list.
     */
    private int descriptors = 0;
    private boolean isNewDataExist;
    /**
     * The readings collected since the last user-profile packet. The C0 branch replaces it with a
     * new list and the body-composition branch appends to it.
     */
    private List<WeightData> userWeightDatas = new ArrayList<>();
    private Handler handlerWeight;
    /**
     * The reading being built. A weight packet creates it and the next body-composition packet
     * fills in the remaining measures.
     */
    private WeightData userWeightData;
    private SenseUser senseUser;
    /**
     * The four characteristics to subscribe to, in the order onServicesDiscovered finds them.
     */
    ArrayList<BluetoothGattCharacteristic> wearableCharacteristics;
    /**
     * The pending weight-data publisher. It is replaced on each body-composition packet, so only
     * the newest one publishes.
     */
    private Thread thread;

    /**
     * Installs the GATT callback. Each handler either moves the connection forward (service
     * discovery, subscriptions) or reports an outcome through triggerCallback so a waiting flow
     * method can go on.
     */
    public SenseScaleBluetoothManager() {
        super();
        this.setmGAttCallback(new BluetoothGattCallback() {
            // On connect, starts service discovery unless the status is one of two codes the code
            // treats as failure. On disconnect, reports failure, except right after
            // enableDisconnect, when the disconnect is the expected end of a session.
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {

                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    mConnectionState = BLE_STATE.STATE_CONNECTED;

                    Logger.info(SenseScaleBluetoothManager.class, "Connected to GATT server" + " - status: " + status + ", "
                            + newState);

                    // These two status values are reported as failure and no discovery is started,
                    // so the waiting flow sees lastCommentSuccess false.
                    if (status == 133 || status == 0x16) {
                        triggerCallback(null, false, new ErrorInfo("1", "2"));
                    } else {
                        Logger.info(SenseScaleBluetoothManager.class, "Attempting to start service discovery");
                        // Device scanning is cancelled before discoverServices is called on the
                        // connected GATT.
                        mBluetoothAdapter.cancelDiscovery();
                        mBluetoothGatt.discoverServices();
                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    // An unexpected disconnect updates the state, closes the GATT and signals
                    // failure, so a waiting caller does not sit out its whole timeout.
                    if (!mLastCommand.equals(ACTION_TYPE.COMMAND_ENABLE_DISCONNECT)) {
                        mConnectionState = BLE_STATE.STATE_DISCONNECTED;

                        close();

                        triggerCallback(null, false, new ErrorInfo("1", "2"));

                        Logger.info(SenseScaleBluetoothManager.class, "Disconnected from GATT server.");
                    } else {
                        // Passes the current bluetoothData field back unchanged, so the waiting
                        // caller receives whatever was published before the disconnect, such as
                        // weight readings. mLastCommand is then reset so the next disconnect
                        // counts as unexpected again.
                        triggerCallback(bluetoothData, true, null);
                        Logger.info(SenseScaleBluetoothManager.class, "Enabled disconnected");
                        mLastCommand = ACTION_TYPE.COMMAND_INIT;
                    }
                }
            }

            // Acknowledges a command write. Success is reported with null data, which clears
            // bluetoothData in triggerCallback; a failed status reports false.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {

                String uuidStr = characteristic.toString();
                Logger.info(SenseScaleBluetoothManager.class, "OnCharacteristicWrite: " + uuidStr + ", status: " + status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String lastCmd = String.valueOf(mLastCommand);
                    Logger.info(SenseScaleBluetoothManager.class, "LastCommand: " + lastCmd);

                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, null);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {
            }

            // Every packet from a subscribed characteristic is logged as hex and passed to
            // parseJScaleCommand, which decides whether and when to signal the waiting flow.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                final String uuidStr = characteristic.getUuid().toString();
                Logger.info(BluetoothLeService.class, "OnCharacteristicChanged" + " | UUID:" + uuidStr);
                final byte[] data = characteristic.getValue();
                String dataStr = StringUtils.byteArrayToHexString(data);
                Logger.info(BluetoothLeService.class, "OnCharacteristicChanged" + " | Data: " + dataStr);

                isBusy = false; //once read, reset the isBusy flag

                parseJScaleCommand(data);

            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt,
                                         BluetoothGattDescriptor descriptor, int status) {

            }

            // Only a failed descriptor write is reported here; a successful one triggers no
            // callback.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);

                Logger.info(SenseScaleBluetoothManager.class, "Gatt Callback Here " + status);

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.info(SenseScaleBluetoothManager.class, "onDescriptorWrite failed: " + status);
                    triggerCallback(null, false, null);
                }
            }

            // Looks up the scale service and its four characteristics. If the service or any of
            // the four is missing, it returns without calling triggerCallback, so a waiting caller
            // only goes on when its timeout expires.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.info(BluetoothLeService.class, "EnableWearableNotification");

                    BluetoothGattService mService = mBluetoothGatt
                            .getService(UUID.fromString(GattAttributes.SCALE_JSCALE_SERVICE));
                    if (mService == null) {
                        return;
                    }

                    // The list is rebuilt on each discovery, so repeated discoveries do not pile
                    // up entries.
                    wearableCharacteristics = new ArrayList<>();
                    BluetoothGattCharacteristic mCharacteristic = mService
                            .getCharacteristic(UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_INFO));
                    if (mCharacteristic == null) {
                        return;
                    }
                    wearableCharacteristics.add(mCharacteristic);

                    mCharacteristic = mService
                            .getCharacteristic(UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_WEIGHT));
                    if (mCharacteristic == null) {
                        return;
                    }
                    wearableCharacteristics.add(mCharacteristic);

                    mCharacteristic = mService
                            .getCharacteristic(UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_BODY));
                    if (mCharacteristic == null) {
                        return;
                    }
                    wearableCharacteristics.add(mCharacteristic);

                    mCharacteristic = mService
                            .getCharacteristic(UUID.fromString(GattAttributes.SCALE_JSCALE_NOTIFY));
                    if (mCharacteristic == null) {
                        return;
                    }
                    wearableCharacteristics.add(mCharacteristic);

                    descriptors = 0;
                    int status1 = wearableCharacteristics.size();
                    Logger.info(SenseScaleBluetoothManager.class, "onServicesDiscovered received: " + status1);
                    setCharacteristicNotification(wearableCharacteristics, true, descriptors);

                } else {
                    // A failed discovery marks the connection as down and reports failure.
                    mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                    triggerCallback(null, false, null);
                    Logger.info(SenseScaleBluetoothManager.class, "onServicesDiscovered failed: " + status);
                }
            }

        });
    }

    /*
     * SCALE
     * */

    private void parseJScaleCommand(final byte[] data) {
        // Dispatches on the first byte, formatted as two uppercase hex digits; an empty array
        // throws at data[0]. The branches are: A0 and A1 carry a hex payload that is reversed and
        // reported one second later; 83 reports success only when byte 1 is 08; C0 carries the
        // user profile; the five listed prefixes carry a weight reading; any other prefix is
        // treated as the body-composition packet.
        String dataStr = String.format("%02X", data[0]);
        log("JScale byte[0]: " + dataStr + ", " + mLastCommand, "i");

        String reversePWStr;
        String reversedNumberStr;
        String reverseDate;

        if (dataStr.equals("A0")) {
            log("Password received", "i");

            // The hex string covers the whole packet. substring(2) drops the two hex digits of the
            // prefix byte, so only the payload bytes are reversed.
            final String password = StringUtils.byteArrayToHexString(data);
            String pw = password.substring(2);

            reversePWStr = StringUtils.reverseHexString(pw);
            log("ReversedPWd ready", "i");

            final String finalReversePWNsg = reversePWStr;
            // The result is delivered on the main looper one second later, in a fresh
            // BluetoothData. Any earlier content of bluetoothData is replaced, not merged.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setReversePassword(finalReversePWNsg);

                    log("ReversedPWd trigger", "i");
                    triggerCallback(bluetoothData, true, null);
                }
            }, 1000);

        } else if (dataStr.equals("A1")) {
            log("RandomNum hex: " + StringUtils.byteArrayToHexString(data), "i");

            final String password = StringUtils.byteArrayToHexString(data);
            String pw = password.substring(2);

            reversedNumberStr = StringUtils.reverseHexString(pw);
            log("ReversedRandomNum: " + reversedNumberStr, "i");

            final String finalReversedNumberStr = reversedNumberStr;
            // Same delayed delivery as the A0 branch. The new object holds only the reversed
            // number, so the reversed password stored by the A0 branch is gone from bluetoothData
            // once this runs; the flows read the password into a local before this point.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setReverseNumber(finalReversedNumberStr);

                    log("ReversedRandomNum trigger: " + bluetoothData.getReverseNumber(), "i");
                    triggerCallback(bluetoothData, true, null);
                }
            }, 1000);

        } else if (dataStr.equals("83")) {
            log("Verify Success!", "i");
            // Byte 1 is formatted as two hex digits. Only 08 signals success. For any other value
            // nothing is signalled, so the verify step waits until its timeout.
            String userNo = String.format("%02X", data[1]);
            log("User Num: " + userNo, "i");

            if (!userNo.equals("08")) {
                StringUtils.byteArrayToHexString(data);
            } else if (userNo.equals("08")) {
                String bytesToHexString = StringUtils.byteArrayToHexString(data);
                triggerCallback(null, true, null);
            }

        } else if (dataStr.equals("C0")) {
            log("User Profile hex: " + StringUtils.byteArrayToHexString(data), "i");

            // Byte 2 is the user number, byte 3 the gender code and byte 4 the age; bytes 5 and 6
            // feed the height. The age is parsed as hex, so 1E gives 30.
            String userId = StringUtils.byteToHexString(data[2]);
            String strGender = StringUtils.byteToHexString(data[3]);
            int age = Integer.parseInt(StringUtils.byteToHexString(data[4]), 16);
            String height = StringUtils.byteToHexString(data[5]);
            String first = StringUtils.byteToHexString(data[6]);

            // Byte 6 is combined with D0 through getVerifyCode and put in front of byte 5 to form
            // the hex height value. The exponent term comes from getVerifyCode of D and F. The
            // height is the parsed value times ten to the power of minus (that term plus one),
            // times 100, cut to an int.
            String heightStr = StringUtils.getVerifyCode(first, "D0");
            String junkStr = StringUtils.getVerifyCode("D", "F");
            height = heightStr + height;
            int highnessInt = Integer.parseInt(height, 16);

            int junkInt = Integer.parseInt(junkStr, 16);
            int cm = (int) ((highnessInt * Math.pow(10, -(junkInt + 1))) * 100);

            senseUser = new SenseUser();
            // The user id hex text is parsed as decimal, so 01 gives user number 1.
            senseUser.setUserNo(Integer.parseInt(userId));
            senseUser.setGender(strGender);
            senseUser.setAge(age);
            senseUser.setHeight(cm);

            log("UserID: " + userId + ", gender: " + strGender + ", age: " + age + ", height: " + cm, "i");

            // A profile packet starts a new list of readings, so readings from an earlier user are
            // not mixed in.
            userWeightDatas = new ArrayList<>();

            bluetoothData = new BluetoothData();
            bluetoothData.setUser(senseUser);

            // Signals success with a bluetoothData that holds only the decoded user.
            triggerCallback(bluetoothData, true, null);

        } else if (dataStr.contains("0F") || dataStr.contains("1F") || dataStr.contains("2F") || dataStr.contains("3F") || dataStr.contains("5F")) {
            log("User WEIGHT hex: " + StringUtils.byteArrayToHexString(data), "i");

            userWeightData = new WeightData();

            // Prefixes 0F and 1F select kg as the display unit; 2F, 3F and 5F select lbs.
            if (dataStr.contains("0F") || dataStr.contains("1F")) {
                userWeightData.setDisplayUnit("kg");

            } else {
                userWeightData.setDisplayUnit("lbs");
            }

            // Bytes 1 to 3 are joined as hex, reversed, parsed and divided by 100. For example, a
            // reversed string of 001C52 is 7250, which gives 72.5.
            byte[] weightByte1 = {data[1], data[2], data[3]};
            String weightStr = StringUtils.byteArrayToHexString(weightByte1);
            reversePWStr = StringUtils.reverseHexString(weightStr);

            int reverseWeightIntInt = Integer.parseInt(reversePWStr, 16);
            float weightData1 = (float) reverseWeightIntInt / 100;
            log("Check WEIGHT - reversedWeight: " + reversePWStr + ", weight: " + reverseWeightIntInt + ", weightD: " + weightData1, "i");

            // Bytes 5 to 8 give a count of seconds. It is set into the seconds field of a calendar
            // at the same base date used elsewhere in this class, and the lenient calendar rolls
            // the large value over into minutes, hours and days. The millisecond field keeps the
            // current clock's value, because set does not touch it.
            byte[] dateByte = {data[5], data[6], data[7], data[8]};
            String dateStr = StringUtils.byteArrayToHexString(dateByte);
            reverseDate = StringUtils.reverseHexString(dateStr);

            int t2 = Integer.parseInt(reverseDate, 16);
            Calendar cal = Calendar.getInstance();
            cal.set(2010, 0, 1, 0, 0, t2);

            // The millisecond time is formatted by GeneralUtil with the shown pattern and stored
            // as the reading's date.
            String formattedDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
            userWeightData.setDate(formattedDate);

            log("Check WEIGHT - reversedTime: " + reverseDate + ", timestamp: " + t2 + ", " + cal.getTime(), "i");

            String bmiStr = StringUtils.byteToHexString(data[17]);

            String value18 = StringUtils.byteToHexString(data[18]);
            // Only the low hex digit of byte 18 is kept. It is parsed as hex. It is then padded
            // to 4 binary digits.
            value18 = value18.substring(1);
            int binaryInt18 = Integer.parseInt(value18, 16);

            String binaryStr18 = Integer.toBinaryString(binaryInt18);

            while (binaryStr18.length() < 4) {
                binaryStr18 = "0" + binaryStr18;
            }

            String heightOption = binaryStr18.substring(0, 3);
            String bmiOption = binaryStr18.substring(2);
            // The weight unit is stored as kg here whatever display unit the prefix chose, and the
            // number is stored as parsed.
            userWeightData.setWeightUnit("kg");
            userWeightData.setWeight(weightData1);

        } else {
            log("User body mass hex: " + StringUtils.byteArrayToHexString(data), "i");

            // The measures are filled only when a weight packet has already created
            // userWeightData; the current reading object is appended to the list below in either
            // case.
            if (userWeightData != null) {
                // Bytes 1 to 4 are decoded as a seconds count from the same base date, but the
                // result is only logged.
                byte[] weightByte2 = {data[1], data[2], data[3], data[4]};
                String weightStr = StringUtils.byteArrayToHexString(weightByte2);
                reversePWStr = StringUtils.reverseHexString(weightStr);

                int t1 = Integer.parseInt(reversePWStr, 16);
                Calendar cal = Calendar.getInstance();
                cal.set(2010, 0, 1, 0, 0, t1);

                log("Check Body Mass - reversedTime: " + reversePWStr + ", timestamp: " + t1 + ", " + cal.getTime(), "i");

                String bodyFatoption = StringUtils.byteToHexString(data[5]);
                // Each measure uses two bytes: they are reversed, the first hex digit is dropped,
                // and the remaining three digits are parsed and divided by 10. For example, a
                // reversed string of 0123 becomes 123, which is 291, giving 29.1.
                byte[] bodyFatByte = {data[8], data[9]};
                String reversedBodyFatStr = StringUtils.byteArrayToHexString(bodyFatByte);
                reverseDate = StringUtils.reverseHexString(reversedBodyFatStr);
                reverseDate = reverseDate.substring(1);

                int bodyFatInt = Integer.parseInt(reverseDate, 16);

                float bodyFatD = (float) bodyFatInt / 10;
                userWeightData.setBodyFat(bodyFatD);

                log("Check Body Mass - reversedBodyFat: " + reverseDate + ", fat: " + bodyFatInt + ", fatD: " + bodyFatD, "i");

                // Water, muscle and bone follow the same rule, on bytes 10–11, 12–13 and 14–15.
                byte[] bodyWaterByte = {data[10], data[11]};
                String reversedBodyWaterStr = StringUtils.byteArrayToHexString(bodyWaterByte);
                reverseDate = StringUtils.reverseHexString(reversedBodyWaterStr);
                reverseDate = reverseDate.substring(1);

                int bodyWaterInt = Integer.parseInt(reverseDate, 16);

                float bodyWaterD = (float) bodyWaterInt / 10;
                userWeightData.setBodyWater(bodyWaterD);

                log("Check Body Mass - reversedBodyWater: " + reverseDate + ", water: " + bodyWaterInt + ", waterD: " + bodyWaterD, "i");

                byte[] muscleMassByte = {data[12], data[13]};
                String reversedMuscleMassStr = StringUtils.byteArrayToHexString(muscleMassByte);
                reverseDate = StringUtils.reverseHexString(reversedMuscleMassStr);
                reverseDate = reverseDate.substring(1);

                int muscleMassInt = Integer.parseInt(reverseDate, 16);

                float muscleMassD = (float) muscleMassInt / 10;
                userWeightData.setMuscleMass(muscleMassD);

                log("Check Body Mass - reversedmuscleMassStr: " + reverseDate + ", muscle: " + muscleMassInt + ", muscleD: " + muscleMassD, "i");

                byte[] boneMassByte = {data[14], data[15]};
                String reversedBoneMassStr = StringUtils.byteArrayToHexString(boneMassByte);
                reverseDate = StringUtils.reverseHexString(reversedBoneMassStr);
                reverseDate = reverseDate.substring(1);
                int boneMassInt = Integer.parseInt(reverseDate, 16);

                float boneMassD = (float) boneMassInt / 10;
                userWeightData.setBoneMass(boneMassD);

                log("Check Body Mass - reversedBoneStr: " + reverseDate + ", bone: " + boneMassInt + ", boneD: " + boneMassD, "i");
            }

            // Each body-composition packet adds the current reading. If two such packets arrive
            // with no weight packet between them, the same object is added twice.
            userWeightDatas.add(userWeightData);

            // Interrupting the previous publisher makes its sleep throw InterruptedException,
            // which it only prints, so it never reaches triggerCallback. Only the latest thread
            // publishes.
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }

            // publish the collected weight data once no new packet arrives for 3 seconds
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    isNewDataExist = false;

                    try {
                        Thread.sleep(3000);

                        bluetoothData = new BluetoothData();
                        // The field is read when the thread wakes, so the list passed on is
                        // whichever instance the field holds at that moment.
                        bluetoothData.setUserWeightDatas(userWeightDatas);
                        log("weight data trigger", "i");
                        triggerCallback(bluetoothData, true, null);

                    } catch (InterruptedException e) {
                        System.out.println("Thread interrupted");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Every message goes to Logger.info; the priority argument does not change the level.
     */
    public void log(String data, String priority) {
        Logger.info(SenseScaleBluetoothManager.class, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    void initScanFilters() {
        // Limits scanning to devices that advertise the scale service UUID.
        ScanFilter scanFilter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(GattAttributes.SCALE_JSCALE_SERVICE))
                .build();
        addFilters(scanFilter);
    }

    @Override
    void replaceSet(BLEDevice bleDevice, String filter) {
        // Stores a device only for the scale service filter. If add reports the device as already
        // present, the stored entry is removed and the new one added, so the list keeps the latest
        // BLEDevice object.
        if (deviceList != null && filter.equals(GattAttributes.SCALE_JSCALE_SERVICE)) {
            boolean res = deviceList.add(bleDevice);
            if (!res) {
                deviceList.remove(bleDevice);
                deviceList.add(bleDevice);
            }
        }
    }


    /*
     * CONNECT
     * */

    public synchronized void setVerifyCode(String pw, String randomNumber) {
        // The command methods share one pattern: a fresh latch, a precondition check that also
        // loads service and characteristic, then build the hex command, record mLastCommand, wrap,
        // convert to bytes and write. Here the password and random number are combined through
        // getVerifyCode and the result is reversed before the command code is put in front.
        String methodName = "setVerifyCode";
        this.log(methodName, "i");

        // The caller awaits this new latch after the method returns, so the failure signal below
        // lets that wait return at once.
        countDownLatch = new CountDownLatch(1);

        // check the pre-condition
        if (!isBluetoothServiceValid(methodName)) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        pw = StringUtils.getVerifyCode(pw, randomNumber);
        log(methodName + " | getVerifyCode done", "i");
        String byteCommand = StringUtils.reverseHexString(pw);
        log(methodName + " | Hex reversed", "i");

        mLastCommand = ACTION_TYPE.COMMAND_SET_VERIFY_CODE;
        byteCommand = wrapCommand(WearableCommands.SET_VERIFY_CODE + byteCommand);
        this.log(methodName + " | Command prepared", "i");
        byte[] command = StringUtils.hexStringToByteArray(byteCommand);
        writeCharacteristics(characteristic, command);
    }

    /**
     * Returns true only when the adapter exists, the LE service is present, GATT is connected, and
     * both the scale service and its write characteristic are found. As a side effect it stores
     * them in the service and characteristic fields, which the command methods then write to.
     */
    private boolean isBluetoothServiceValid(String methodName) {
        if (mBluetoothAdapter == null) {
            return false;
        }
        else if (null != mBluetoothLeService) {
            if (isGattConnected()) {
                // 1. Finds the appropriate service
                service = getGattService(GattAttributes.SCALE_JSCALE_SERVICE);
                if (null == service) {
                    return false;
                }
                characteristic = service.getCharacteristic(UUID
                        .fromString(GattAttributes.SCALE_JSCALE_WRITE));
                if (null == characteristic) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public synchronized void setAccountId(String accountId) {
        String methodName = "setAccountId";
        this.log(methodName, "i");

        countDownLatch = new CountDownLatch(1);

        // check the pre-condition
        if (!isBluetoothServiceValid(methodName)) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Set account id
        String intToHex = accountId;
        // accountId is used as a hex string as given. padHexString pads it and the result is
        // reversed before the command code is put in front.
        log(methodName + " | intToHex: " + intToHex, "i");
        String paddedNo = StringUtils.padHexString(intToHex);
        log(methodName + " | Hex padded: " + paddedNo, "i");
        String byteCommand = StringUtils.reverseHexString(paddedNo);
        log(methodName + " | Hex reversed: " + byteCommand, "i");

        mLastCommand = ACTION_TYPE.COMMAND_SET_ACCOUNT_ID;
        byteCommand = wrapCommand(WearableCommands.SET_ACCOUNT_ID + byteCommand);
        this.log(methodName + " | Command: 0x" + byteCommand, "i");
        byte[] command = StringUtils.hexStringToByteArray(byteCommand);
        writeCharacteristics(characteristic, command);
    }

    public synchronized void connectUser(String userId, String uName) {
        String methodName = "connectUser";
        this.log(methodName, "i");

        countDownLatch = new CountDownLatch(1);

        // check the pre-condition
        if (!isBluetoothServiceValid(methodName)) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        log(methodName + " | userid: " + userId, "i");
        log(methodName + " | name: " + uName, "i");

        // The name is padded with spaces to at least 18 characters and sent as ASCII hex, two hex
        // digits per character. A longer name is sent in full.
        while (uName.length() < 18) {
            uName += " ";
        }

        uName = StringUtils.byteArrayToHexString(uName.getBytes(StandardCharsets.US_ASCII));
        String byteCommand = uName;
        mLastCommand = ACTION_TYPE.COMMAND_CONNECT_USER;
        // userId is inserted as hex text unchanged, so callers format it first; for example, "0"
        // plus user number 3 gives 03.
        byteCommand = wrapCommand(WearableCommands.CONNECT_USER + userId + byteCommand);
        this.log(methodName + " | Command: 0x" + byteCommand, "i");
        byte[] command = StringUtils.hexStringToByteArray(byteCommand);
        writeCharacteristics(characteristic, command);
    }

    public synchronized void setUserProfile(User user, boolean isFemaleModeOn) {
        String methodName = "setUserProfile";
        this.log(methodName, "i");

        countDownLatch = new CountDownLatch(1);

        // check the pre-condition
        if (!isBluetoothServiceValid(methodName)) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Maps gender and activity to one of four codes. Gender M (in any case) gives 1, or 3 when
        // the activity level is 2 or more. Any other gender gives 2, or 4 when the activity level
        // is 2 or more.
        String activityLevel = "1";
        if (user.getGender().equalsIgnoreCase("M")) {
            activityLevel = "1";

            if (user.getActivityLevel() >= 2) {
                activityLevel = "3";
            }
        } else {
            activityLevel = "2";

            if (user.getActivityLevel() < 2) {
                activityLevel = "2";
            } else {
                activityLevel = "4";
            }
        }

        // "0[activity level 1-4]" is the common format
        activityLevel = "0" + activityLevel;

        int age = GeneralUtil.getInstance().getAge(user.getBirthDate());

        // intValue drops any fraction of the height before it is stored as a float.
        float heightActual = user.getHeight().intValue();
        log(methodName + " | heightActual: " + heightActual, "i");

        // Height is clamped to 100–220 cm, and age below to 10–85, before encoding.
        if (heightActual < 100) {
            heightActual = 100;
        } else if (heightActual > 220) {
            heightActual = 220;
        }

        // convert to meter to calculate
        heightActual = heightActual / 100;

        if (age < 10) {
            age = 10;
        } else if (age > 85) {
            age = 85;
        }

        String age_str = StringUtils.intToHexString(age);

        // Metres times 1000 as an int, padded to four hex digits. For example, 175 cm becomes
        // 1.75, then 1750, which is 6d6 and is padded to 06d6.
        int x = (int) (heightActual * 1000);
        log(methodName + " | heightInt: " + x, "i");
        String hexHeight = Integer.toHexString(x);
        while (hexHeight.length() < 4) {
            hexHeight = "0" + hexHeight;
        }
        log(methodName + " | hexHeight: " + hexHeight, "i");
        String reversedHeight = StringUtils.reverseHexString(hexHeight);
        log(methodName + " | reversedHeight: " + reversedHeight, "i");
        // The reversed four-digit value is split into two halves. The first goes into the command
        // as is; the second passes through getORHeight first.
        String _bit1 = reversedHeight.substring(0, 2);
        String _bit2 = reversedHeight.substring(2);
        log(methodName + " | bytes: " + _bit1 + ", " + _bit2, "i");

        String orH = StringUtils.getORHeight(_bit2);
        log(methodName + " | orHeight: " + orH, "i");

        String byteCommand;
        mLastCommand = ACTION_TYPE.COMMAND_SET_USER_PROFILE;

        // isFemaleModeOn selects the overwrite command code. The payload is the same either way:
        // "0" plus the user number, the activity code, the age in hex, then the two height parts.
        if(isFemaleModeOn){
            byteCommand = wrapCommand(WearableCommands.SET_USER_PROFILE_OVERWRITE + "0" + user.getUserNo() + activityLevel + age_str + _bit1 + orH);

        } else {
            byteCommand = wrapCommand(WearableCommands.SET_USER_PROFILE + "0" + user.getUserNo() + activityLevel + age_str + _bit1 + orH);
        }

        this.log(methodName + " | Command: 0x" + byteCommand, "i");
        byte[] command = StringUtils.hexStringToByteArray(byteCommand);
        writeCharacteristics(characteristic, command);
    }

    public synchronized void setTimeOffset(int timeOffsetSec) {
        String methodName = "setTimeOffset";
        this.log(methodName, "i");

        countDownLatch = new CountDownLatch(1);

        // check the pre-condition
        if (!isBluetoothServiceValid(methodName)) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The seconds are converted to hex, padded with leading zeros to eight digits and reversed
        // before the command code is put in front.
        String timeOffSetStr = StringUtils.intToHexString(timeOffsetSec);

        while (timeOffSetStr.length() < 8) {
            timeOffSetStr = "0" + timeOffSetStr;
        }

        timeOffSetStr = StringUtils.reverseHexString(timeOffSetStr);
        log(methodName + " | reversedSecs: " + timeOffSetStr, "i");

        String byteCommand;
        mLastCommand = ACTION_TYPE.COMMAND_SET_TIME_OFFSET;
        byteCommand = wrapCommand(WearableCommands.SET_TIME_OFFSET + timeOffSetStr);
        this.log(methodName + " | Command: 0x" + byteCommand, "i");
        byte[] command = StringUtils.hexStringToByteArray(byteCommand);
        writeCharacteristics(characteristic, command);
    }

    public synchronized void enableDisconnect() {
        String methodName = "enableDisconnect";
        this.log(methodName, "i");

        // Unlike the other command methods, a failed precondition here returns without calling
        // triggerCallback, so the caller's wait runs until its timeout.
        countDownLatch = new CountDownLatch(1);

        // check the pre-condition
        if (!isBluetoothServiceValid(methodName)) {
            return;
        }

        String byteCommand;
        // The disconnect callback checks this value, so the disconnect that follows this command
        // is reported as success with the current bluetoothData.
        mLastCommand = ACTION_TYPE.COMMAND_ENABLE_DISCONNECT;
        byteCommand = wrapCommand(WearableCommands.ENABLE_DISCONNECTION);
        this.log(methodName + " | Command: 0x" + byteCommand, "i");
        byte[] command = StringUtils.hexStringToByteArray(byteCommand);
        writeCharacteristics(characteristic, command);
    }

    public synchronized BluetoothData scanScaleForPairing() {
        // Scans for eight seconds, waits up to ten seconds on the latch, then picks the nearest
        // device from the list and returns its name and address. If no device is found, or after
        // an exception, it calls disconnectWithDelayScale and returns null. A failed Bluetooth
        // check returns error 101 instead.
        try {
            if (!initBluetooth())
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");

            //SCAN
            Logger.info(SenseScaleBluetoothManager.class, "Scanning for nearest device...");
            scanAllDevice(true, 8000);

            countDownLatch.await(10, TimeUnit.SECONDS);

            BLEDevice bleDevice = BluetoothHelper.getInstance().getNearestDevice(deviceList);

            if(bleDevice != null){
                BluetoothData bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(bleDevice.getDevice().getName());
                bluetoothData.setMacAddress(bleDevice.getDevice().getAddress());
                return bluetoothData;
            }

        } catch (Exception e) {
            disconnect();
        }

        disconnectWithDelayScale();
        return null;
    }

    public synchronized BluetoothData connectScale(Scale scale){
        // Connects to the scale by its id, then waits twice: first for the connect phase, then on
        // a fresh latch for the next callback. If that callback succeeded, it returns
        // bluetoothData, which after an A0 packet holds the reversed password; otherwise it
        // returns error 109. On an exception it disconnects and returns whatever bluetoothData
        // holds.
        try {
            //check if bluetooth is open
            if (!initBluetooth())
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");

            //CONNECT
            connect(scale.getId());

            countDownLatch.await(10, TimeUnit.SECONDS);

            // The decision rests on the connection state, not on the latch, since the first wait
            // may have timed out.
            if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                countDownLatch = new CountDownLatch(1);
                countDownLatch.await(10, TimeUnit.SECONDS);

                if (lastCommentSuccess) {
                    disconnectWithDelayScale();
                    return bluetoothData;

                } else {
                    return generateBluetoothData(String.valueOf(109), "Scale disconnected");
                }

            } else {
                return generateBluetoothData(String.valueOf(109), "Scale connect failed");
            }

        } catch (Exception e) {
            disconnect();
            disconnectWithDelayScale();
        }

        return bluetoothData;
    }

    public synchronized BluetoothData setupScale(User user, SenseScale senseScale) {
        // Expects an open connection and a bluetoothData holding the reversed password, as
        // connectScale leaves them. The steps run in order: account id, wait for a further packet,
        // verify code, wait for the reply, connect user, user profile, time offset, enable
        // disconnect. A failed step returns error 109 with a message naming that step, and
        // generateBluetoothData also disconnects.
        try {
            //check if bluetooth is open
            if (!initBluetooth()) {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }

            //CONNECT
            if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                disconnectWithDelayScale();
                return bluetoothData;
            }

            if(mConnectionState == BLE_STATE.STATE_CONNECTED){
                // The password is copied to a local here because the write acknowledgement of
                // setAccountId replaces bluetoothData with null.
                String password = bluetoothData.getReversePassword();
                senseScale.setPassword(password);
                setAccountId(user.getAccountID());

                countDownLatch.await(10, TimeUnit.SECONDS);

                if (lastCommentSuccess) {
                    // After the account id is acknowledged, a fresh latch waits for the next
                    // callback. The verify step then reads the reversed number from bluetoothData,
                    // which the A1 branch sets.
                    countDownLatch = new CountDownLatch(1);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    setVerifyCode(password, bluetoothData.getReverseNumber());
                    // The first wait covers the write acknowledgement. The fresh latch then waits
                    // for the 83 reply, which signals only when its byte 1 is 08.
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    countDownLatch = new CountDownLatch(1);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess){
                        connectUser("0" + user.getUserNo(), user.getUserName());
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if(lastCommentSuccess){
                            setUserProfile(user, false);
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if(lastCommentSuccess){
                                // The offset is the absolute number of seconds between the base
                                // date set in the calendar and now, cut to whole seconds and cast
                                // to int.
                                Calendar cal = Calendar.getInstance();
                                cal.set(2010, 0, 1, 0, 0, 0);

                                Calendar currentCalendar = Calendar.getInstance();
                                Long time1 = cal.getTimeInMillis();
                                Long currentTime = currentCalendar.getTimeInMillis();

                                int sec = (int) (Math.abs(currentTime - time1) / 1000);
                                setTimeOffset(sec);
                                countDownLatch.await(10, TimeUnit.SECONDS);

                                if(lastCommentSuccess){
                                    enableDisconnect();
                                    countDownLatch.await(10, TimeUnit.SECONDS);

                                    if(lastCommentSuccess){
                                        // The returned object is separate from the field and
                                        // carries only the password.
                                        BluetoothData bluetoothData1 = new BluetoothData();
                                        bluetoothData1.setReversePassword(password);
                                        disconnectWithDelayScale();
                                        return bluetoothData1;

                                    } else {
                                        return generateBluetoothData(String.valueOf(109), "Scale set disconnect failed");
                                    }

                                } else {
                                    return generateBluetoothData(String.valueOf(109), "Scale set timeoffset failed");
                                }

                            } else {
                                return generateBluetoothData(String.valueOf(109), "Scale set user profile failed");
                            }

                        } else {
                            return generateBluetoothData(String.valueOf(109), "Scale connect user failed");
                        }

                    } else {
                        return generateBluetoothData(String.valueOf(109), "Scale verify code failed");
                    }

                } else {
                    return generateBluetoothData(String.valueOf(109), "Scale accountID failed");
                }

            } else {
                return generateBluetoothData(String.valueOf(109), "Scale connect failed");
            }

        } catch (Exception e) {
            disconnect();
            disconnectWithDelayScale();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData setManualUsertoScale(ManualUser user, SenseScale scale){
        // Does what connectScale and setupScale do together, for a ManualUser and in one call. It
        // records the reversed password on the scale object and returns an empty BluetoothData on
        // success. If the wait after connecting does not succeed, it reports that no password was
        // returned.
        try{

            if (!initBluetooth())
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");

            //CONNECT
            connect(scale.getId());

            countDownLatch.await(10, TimeUnit.SECONDS);

            if(mConnectionState == BLE_STATE.STATE_CONNECTED){
                countDownLatch = new CountDownLatch(1);
                countDownLatch.await(10, TimeUnit.SECONDS);

                // The password is read right after the post-connect wait, before any write
                // acknowledgement can clear bluetoothData.
                String password = bluetoothData.getReversePassword();
                scale.setPassword(password);

                if(lastCommentSuccess){
                    setAccountId(user.getAccountID());
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    // After the account id write, a fresh latch waits for the next callback, which
                    // supplies the reversed number read below.
                    countDownLatch = new CountDownLatch(1);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess){
                        setVerifyCode(password, bluetoothData.getReverseNumber());
                        // Waits for the verify write to be acknowledged.
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (lastCommentSuccess){
                            connectUser("0" + user.getUserNo(), user.getUserName());
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if(lastCommentSuccess){
                                setUserProfile(user, false);
                                countDownLatch.await(10, TimeUnit.SECONDS);

                                if(lastCommentSuccess){
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(2010, 0, 1, 0, 0, 0);

                                    Calendar currentCalendar = Calendar.getInstance();
                                    Long time1 = cal.getTimeInMillis();
                                    Long currentTime = currentCalendar.getTimeInMillis();

                                    int sec = (int) (Math.abs(currentTime - time1) / 1000);
                                    setTimeOffset(sec);
                                    countDownLatch.await(10, TimeUnit.SECONDS);

                                    if(lastCommentSuccess){
                                        enableDisconnect();
                                        countDownLatch.await(10, TimeUnit.SECONDS);

                                        if(lastCommentSuccess){
                                            BluetoothData bluetoothData1 = new BluetoothData();
                                            disconnectWithDelayScale();
                                            return bluetoothData1;

                                        } else {
                                            return generateBluetoothData(String.valueOf(109), "Scale set disconnect failed");
                                        }

                                    } else {
                                        return generateBluetoothData(String.valueOf(109), "Scale set timeoffset failed");
                                    }

                                } else {
                                    return generateBluetoothData(String.valueOf(109), "Scale set user profile failed");
                                }

                            } else {
                                return generateBluetoothData(String.valueOf(109), "Scale connect user failed");
                            }

                        } else {
                            return generateBluetoothData(String.valueOf(109), "Scale verify code failed");
                        }

                    } else {
                        return generateBluetoothData(String.valueOf(109), "Scale accountID failed");
                    }

                } else {
                    return generateBluetoothData(String.valueOf(109), "Scale password not returned");
                }


            } else {
                return generateBluetoothData(String.valueOf(109), "Scale not connected");
            }

        } catch (Exception e){
            disconnect();
            disconnectWithDelayScale();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData syncScale(String pw, String accountId, boolean disconnectFlag){

        // Reconnects to a scale already paired with this account. It scans for ten seconds,
        // selects the device matching accountId and connects. It then waits up to 30 seconds for
        // the packet that follows connection, sends the verify code built from the stored pw, sets
        // the time offset and waits for one more callback. With disconnectFlag false the
        // connection stays open for readWeightData or readWeightDataWithProfile.
        try {
            //check if bluetooth is open
            if (!initBluetooth()){
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }

            //SCAN
            scanAllDevice(true, 10000);
            // There is no timeout here, so this call returns only when something counts the latch
            // down.
            countDownLatch.await();

            BLEDevice bleDevice = BluetoothHelper.getInstance().getUserScaleDevice(deviceList, accountId);

            if (bleDevice != null) {

                //CONNECT
                connect(bleDevice.getDevice().getAddress());

                countDownLatch.await(10, TimeUnit.SECONDS);

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    countDownLatch = new CountDownLatch(1);
                    countDownLatch.await(30, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {

                        setVerifyCode(pw, bluetoothData.getReverseNumber());
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if(lastCommentSuccess){
                            Calendar cal = Calendar.getInstance();
                            cal.set(2010, 0, 1, 0, 0, 0);

                            Calendar currentCalendar = Calendar.getInstance();
                            Long time1 = cal.getTimeInMillis();
                            Long currentTime = currentCalendar.getTimeInMillis();

                            int sec = (int) (Math.abs(currentTime - time1) / 1000);

                            try {
                                // A 300 ms pause before the time-offset command is written.
                                Thread.sleep(300);
                            } catch (Exception e) {
                            }

                            setTimeOffset(sec);
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            // The fresh latch waits for the next callback after the time-offset
                            // acknowledgement, and that callback's success flag decides the
                            // result.
                            countDownLatch = new CountDownLatch(1);
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if(lastCommentSuccess){

                                // With disconnectFlag false the GATT connection and the success
                                // flag are left in place for a following read call.
                                if(disconnectFlag)
                                    disconnectWithDelayScale();

                                return bluetoothData;

                            } else {
                                // The state is marked disconnected here directly;
                                // generateBluetoothData also calls disconnect.
                                mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                                return generateBluetoothData(String.valueOf(109), "Verify Profile Failed");
                            }

                        } else {
                            mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                            return generateBluetoothData(String.valueOf(109), "Verify Scale Failed");
                        }

                    } else {
                        mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                        return generateBluetoothData(String.valueOf(109), "Scale not connected");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(109), "Scale not connected");
                }

            } else {
                return generateBluetoothData(String.valueOf(104), "Devices Not found");
            }

        } catch (Exception e) {

            // This exception path disconnects and falls through to return the current
            // bluetoothData, without disconnectWithDelayScale.
            disconnect();

        }

        return bluetoothData;
    }

    public synchronized BluetoothData readWeightDataWithProfile(User user){

        // Continues a session left open with the success flag set, as syncScale leaves it when
        // disconnectFlag is false. It writes the user profile, then enableDisconnect, then waits
        // on a fresh latch for the next callback. That callback is either the weight-data
        // publisher or the expected disconnect, and either one hands back bluetoothData.
        try {
            // verified user
            if (lastCommentSuccess) {
                // user profile
                setUserProfile(user, false);
                countDownLatch.await(10, TimeUnit.SECONDS);

                if (lastCommentSuccess) {
                    enableDisconnect();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    // The first wait covers the write acknowledgement, which sets bluetoothData to
                    // null; this second wait is the one that brings the readings back.
                    countDownLatch = new CountDownLatch(1);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnectWithDelayScale();
                        return bluetoothData;

                    } else {
                        mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                        return generateBluetoothData(String.valueOf(109), "No WEIGHT Data returned");
                    }

                } else {
                    mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                    return generateBluetoothData(String.valueOf(109), "Set Profile Failed");
                }

            } else {
                mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                return generateBluetoothData(String.valueOf(109), "Verify Profile Failed");
            }

        } catch (Exception e) {
            disconnect();
            disconnectWithDelayScale();
            return bluetoothData;
        }

    }

    public synchronized BluetoothData readWeightData(){

        // Same as readWeightDataWithProfile without the profile step: it relies on the success
        // flag from the previous call and ends the session with enableDisconnect.
        try {
            // verified user
            if (lastCommentSuccess) {

                enableDisconnect();
                countDownLatch.await(10, TimeUnit.SECONDS);

                countDownLatch = new CountDownLatch(1);
                countDownLatch.await(10, TimeUnit.SECONDS);

                if (lastCommentSuccess) {
                    disconnectWithDelayScale();
                    return bluetoothData;

                } else {
                    mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                    return generateBluetoothData(String.valueOf(109), "No WEIGHT Data returned");
                }

            } else {
                mConnectionState = BLE_STATE.STATE_DISCONNECTED;
                return generateBluetoothData(String.valueOf(109), "Verify Profile Failed");
            }

        } catch (Exception e) {
            disconnect();
            disconnectWithDelayScale();
            return bluetoothData;
        }

    }



    /*
     * ======================== Other
     * ===============================
     */

    private BluetoothData generateBluetoothData(String errCode, String errMessage) {
        // publish data
        bluetoothData = new BluetoothData();
        // Replaces the shared bluetoothData with an object holding only the error, disconnects,
        // and returns that same object, so the field and the return value match.
        ErrorInfo errorInfo = new ErrorInfo(errCode, errMessage);
        bluetoothData.setErrorInfo(errorInfo);
        disconnect();
        return bluetoothData;
    }

    @Override
    void triggerCallback(BluetoothData bluetoothData, boolean lastCommentSuccess, ErrorInfo errorInfo) {
        // The result and flag are stored before the latch is counted down, so the waiting flow
        // sees both as soon as its await returns.
        this.bluetoothData = bluetoothData;
        this.lastCommentSuccess = lastCommentSuccess;
        countDownLatch.countDown(); //continue to next
    }
}
