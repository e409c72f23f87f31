/*
 * Talks to one kind of wrist tracker over Bluetooth LE by writing hex-encoded commands and
 * decoding each reply according to the last command sent. The public methods are synchronized and
 * block the calling thread. Each one makes sure Bluetooth is on, connects by the cached tracker
 * address or by scanning for the user's device, and issues one or more commands. After each
 * command it waits on countDownLatch and reads lastCommentSuccess, then returns a BluetoothData
 * result or one carrying an error code. Replies arrive in parseJStyleCommand, which either hands
 * the outcome to triggerCallback or writes the next request of a multi-step exchange, such as
 * per-day steps, per-day sleep records, the five alarm slots or the thirty clear commands.
 * Counters such as stepIndex, sleepDataIndex, alarmIndex and timeIndex carry that progress from
 * one reply to the next, and the object's state can be written to a Parcel and rebuilt from it.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.AlarmItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uses fields inherited from the base manager directly: deviceList, characteristic, bluetoothData,
 * mLastCommand, countDownLatch, mConnectionState and lastCommentSuccess. Implements Parcelable, so
 * the writeToParcel method and the Parcel constructor must stay in step.
 */
public class SwiftTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {
    private static final String LOG_PREFIX = "SwiftTrackerBluetoothManager";
    private String LCAT = SwiftTrackerBluetoothManager.class.getSimpleName();
    /**
     * Per-day fitness records gathered during one step sync. getSteps clears it before a sync
     * starts, the step branches of parseJStyleCommand append to it, and getSomeDaySteps hands the
     * whole list out once every day index has been requested. Lookups by date string go through
     * getActivityData and isActivityDataExist.
     */
    private ArrayList<FitnessData> activityList = new ArrayList<>();
    /**
     * Hex strings of whole sleep packets that passed the last-sync filter in the sleep branch.
     * readSleepData replaces it with a fresh list before each read. It returns the list on success
     * and stores it in preferences on failure.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<String>();
    private HashMap dataObj = new HashMap();
    private String mFitnessLastSync, mSleepLastSync;
    /**
     * Progress counters for the chained exchanges. stepIndex is the next day index for steps and
     * NUM_DAYS is its limit, replaced by getSteps. sleepDataIndex counts down to -1 for sleep.
     * alarmIndex runs up to MAX_ALARM, which is five slots. timeIndex runs from 0 to 30 for the
     * clear loop.
     */
    private int deviceYear = 0, deviceMonth = 0, deviceDay = 0, stepIndex = 0, NUM_DAYS = 15, sleepDataIndex = 0, alarmIndex = 0, MAX_ALARM = 5, timeIndex = 0;
    /**
     * Alarm slots being written or returned. setAlarm replaces it with a copy of the caller's list
     * padded to five entries. getSingleAlarmItem hands it out once alarmIndex reaches MAX_ALARM.
     */
    private List<AlarmData> mAlarmList = new ArrayList<AlarmData>();


    /**
     * Installs a single service UUID filter chosen by firmware update state. Any state other than
     * Idle filters for the DFU service, so a tracker in update mode can be found. Idle filters for
     * WEARABLE_JSTYLE_SERVICE. ScanFilter needs API 21, and the shown callers check the SDK level
     * before calling.
     */
    @Override
    @RequiresApi(api = 21)
    void initScanFilters() {
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build());
        } else {
            //ScanFilter for jstyle device
            addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build());
        }
    }

    /**
     * Admits a scanned device to deviceList only when the service it was found under matches the
     * current firmware update state. In Idle state its name must also start with the
     * ixsanex_stride_swift string resource, and a device with a null name is rejected. When add
     * returns false an equal entry is already present, so the old one is removed and the new
     * object is added in its place.
     */
    @Override
    void replaceSet(BLEDevice deviceObj, String serviceID) {
        if (deviceList != null) {
            if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
                if (serviceID.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                    if (!deviceList.add(deviceObj)) {
                        deviceList.remove(deviceObj);
                        deviceList.add(deviceObj);
                    }
                }
            } else {
                if (serviceID.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE)) {
                    if (deviceObj.getName() != null && deviceObj.getName().startsWith(MainApplication.getInstance().getString(R.string.ixsanex_stride_swift))) {
                        if (!deviceList.add(deviceObj)) {
                            deviceList.remove(deviceObj);
                            deviceList.add(deviceObj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search of activityList for the first record whose date equals the given yyyy-MM-dd
     * string, ignoring case. Returns null when nothing matches, including when the list is empty.
     */
    private FitnessData getActivityData(String dateRangeIntervalStr) {
        FitnessData dataObj = null;
        for (FitnessData f : activityList) {
            if (f.getDate().equalsIgnoreCase(dateRangeIntervalStr)) {
                dataObj = f;
                break;
            }
        }
        return dataObj;
    }

    /**
     * Decodes one reply packet. The meaning of every byte after the first depends only on
     * mLastCommand, so each sender must set mLastCommand before it writes. Branches that continue
     * an exchange write the next request instead of calling triggerCallback. Byte indexes assume a
     * full-length packet, and a shorter packet throws ArrayIndexOutOfBoundsException inside the
     * switch.
     */
    @Override
    public void parseJStyleCommand(byte bytesReceived[]) {
        // %02X applied to a byte gives two uppercase hex digits without sign extension, so -1
        // becomes FF. This lets the value be compared directly with the hex success constants.
        String byte0 = String.format("%02X", bytesReceived[0]).toString();
        log("byte[0]: " + byte0 + ", " + mLastCommand, "i");
        switch (mLastCommand) {
            // Each day index requested by getSomeDaySteps is answered with two packets. When byte
            // 1 is zero the packet carries steps and calories. Any other value carries active time
            // and distance and also starts the request for the next day. The date bytes 3 to 5 are
            // kept as hex text, so byte 0x12 becomes the string 12.
            case COMMAND_GET_STEP:
                if (byte0.equals(WearableCommands.GET_JSTYLE_STEPS_SUCCESS)) {
                    byte isTodayInt = bytesReceived[1];
                    // The year byte gets the prefix 20, and month and day are zero-padded to two
                    // characters, giving a key of the form yyyy-MM-dd that matches what
                    // getActivityData searches for.
                    String year = "20" + StringUtils.byteToHexString(bytesReceived[3]),
                            month = StringUtils.byteToHexString(bytesReceived[4]), day = StringUtils.byteToHexString(bytesReceived[5]),
                            formatted_date = year + "-" + StringUtils.pad(month, "0", 2, true) + "-" + StringUtils.pad(day, "0", 2, true);
                    boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(year, month, day);
                    Logger.info(SwiftTrackerBluetoothManager.class, "isInvalidFitnessDateSwift: " + isInvalidFitnessDate);

                    if (!isInvalidFitnessDate) {
                        // Takes the existing record for this date when activityList has one,
                        // otherwise a new object. The new object is only stored if the
                        // first-packet checks below pass.
                        FitnessData activity = getActivityData(formatted_date);
                        if (activity == null) {
                            activity = new FitnessData();
                        }
                        activity.setDate(formatted_date);

                        TimeZone timezone = TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                        Calendar c = Calendar.getInstance(timezone);
                        c.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

                        if (isTodayInt == 0) {
                            // Bytes 6 to 8 form an unsigned big-endian count. BigInteger with
                            // signum 1 never gives a negative value, so the bytes 0x00 0x27 0x10
                            // give 10000 steps.
                            byte byte3Data[] = {bytesReceived[6], bytesReceived[7], bytesReceived[8]};
                            int step = new BigInteger(1, byte3Data).intValue();

                            byte max_cal[] = {bytesReceived[12], bytesReceived[13], bytesReceived[14]};
                            // Calories come from bytes 12 to 14 in the same unsigned form and are
                            // divided by 100 with integer division when stored, so a raw 12345 is
                            // saved as 123.
                            int calories = new BigInteger(1, max_cal).intValue();

                            Logger.info(SwiftTrackerBluetoothManager.class, "Tracker getStep: " + year + "-" + month + "-" + day + " | steps: " + step);

                            //Check same day, check date valid
                            if (!isActivityDataExist(formatted_date) && Integer.parseInt(year) > 2000) {
                                activity.setSteps(step);
                                activity.setCalories(calories / 100);

                                activityList.add(activity);
                            }

                        } else {
                            // Second packet: bytes 9 and 10 hold active time and bytes 6 to 8 hold
                            // distance, both read as unsigned big-endian numbers.
                            byte byte2Data[] = {bytesReceived[9], bytesReceived[10]};
                            int time = new BigInteger(1, byte2Data).intValue();

                            byte distance[] = {bytesReceived[6], bytesReceived[7], bytesReceived[8]};
                            float dist = new BigInteger(1, distance).floatValue();

                            //Check same day, check date valid
                            if (isActivityDataExist(formatted_date) && Integer.parseInt(year) > 2000) {
                                activityList.get(activityList.size() - 1).setActiveTime(time);

                                // Raw distance is divided by 100 and rounded to two places by
                                // formatting and re-parsing, so a raw 1234 is stored as 12.34.
                                float totalDistFormatted = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", dist / 100));
                                activityList.get(activityList.size() - 1).setDistance(totalDistFormatted);
                            }
                            // Only the second packet requests the next day, so the exchange
                            // advances one day index for every two replies.
                            getSomeDaySteps();
                        }
                        // Takes the last two digits of the four-digit year and the padded month
                        // and day to build a six-character YYMMDD marker for the fitness last-sync
                        // date. It is updated after every accepted day.
                        String fitnessLastSync = year.substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessLastSync);
                    } else {
                        // A rejected date still moves the loop on when its second packet arrives,
                        // so one out-of-range day does not stop the sync. Its first packet is
                        // simply ignored.
                        if (isTodayInt > 0) {
                            getSomeDaySteps();
                        }
                    }
                } else {
                    // Any first byte other than the success code fails the whole step sync,
                    // discarding the wait for the remaining days.
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // Reply to the first request of a step sync, sent by getRealTimeSteps with index 0.
            // The packet has no date of its own. The date is taken from bluetoothData, filled in
            // by the getDeviceTime that syncStepsTracker runs first, or from the phone's clock
            // when bluetoothData is null. Calendar.MONTH is zero-based, hence the +1.
            case COMMAND_GET_DETAIL_STEP:
                if (byte0.equals(WearableCommands.GET_JSTYLE_DETAIL_STEP_SUCCESS)) {
                    Calendar c = Calendar.getInstance();
                    int calories = 0;
                    String rawCurrentYear, rawCurrentMonth, rawCurrentDay;
                    if (bluetoothData == null) {
                        rawCurrentYear = Integer.toString(c.get(Calendar.YEAR));
                        rawCurrentMonth = Integer.toString(c.get(Calendar.MONTH) + 1);
                        rawCurrentDay = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
                    } else {
                        rawCurrentYear = Integer.toString(bluetoothData.getYear());
                        rawCurrentMonth = Integer.toString(bluetoothData.getMonth());
                        rawCurrentDay = Integer.toString(bluetoothData.getDay());
                    }
                    boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(rawCurrentYear, rawCurrentMonth, rawCurrentDay);
                    Logger.info(SwiftTrackerBluetoothManager.class, "isInvalidFitnessDateSwift: " + isInvalidFitnessDate);

                    if (!isInvalidFitnessDate) {
                        // Layout of this packet: steps in bytes 1 to 3, calories in 7 to 9,
                        // distance in 10 to 12 and active time in 13 to 14. All are unsigned
                        // big-endian.
                        byte byte3Data[] = {bytesReceived[1], bytesReceived[2], bytesReceived[3]};
                        int totalSteps = new BigInteger(1, byte3Data).intValue();

                        byte byte2Data[] = {bytesReceived[13], bytesReceived[14]};
                        int mTime = new BigInteger(1, byte2Data).intValue();

                        byte dist3Data[] = {bytesReceived[10], bytesReceived[11], bytesReceived[12]};
                        float totalDist = new BigInteger(1, dist3Data).floatValue();
                        // Here the distance is formatted first and divided by 100 afterwards, so a
                        // raw 1234 becomes 1234.00 and then 12.34, the same scale as the per-day
                        // branch.
                        float totalDistFormatted = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", totalDist));

                        byte max_cal[] = {bytesReceived[7], bytesReceived[8], bytesReceived[9]};
                        calories = new BigInteger(1, max_cal).intValue();

                        // A new record is created and appended without a duplicate-date check.
                        // After getSteps has cleared the list, it is the first entry.
                        FitnessData activity = new FitnessData();
                        String formatted_date = rawCurrentYear + "-" + StringUtils.pad(rawCurrentMonth, "0", 2, true) + "-" + StringUtils.pad(rawCurrentDay, "0", 2, true);
                        activity.setDate(formatted_date);
                        activity.setSteps(totalSteps);
                        activity.setActiveTime(mTime);
                        activity.setDistance(totalDistFormatted / 100);
                        activity.setCalories(calories / 100);

                        activityList.add(activity);
                        String fitnessLastSync = rawCurrentYear.substring(2, 4) + StringUtils.pad(rawCurrentMonth, "0", 2, true) + StringUtils.pad(rawCurrentDay, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessLastSync);
                        Logger.info(SwiftTrackerBluetoothManager.class, "StepData | " + stepIndex + " | " + rawCurrentYear + rawCurrentMonth + rawCurrentDay + " | steps: " + totalSteps + " | time: " + mTime + " | calories: " + calories + " | dist: " + totalDistFormatted);
                        Logger.info(SwiftTrackerBluetoothManager.class, "Tracker getStep: " + rawCurrentYear + "-" + rawCurrentMonth + "-" + rawCurrentDay + " | steps: " + totalSteps);
                    }
                    // Switching mLastCommand to COMMAND_GET_STEP makes the replies to the
                    // following requests decode in the per-day branch. This runs even when the
                    // date was rejected, so the loop still continues from index 1.
                    mLastCommand = ACTION_TYPE.COMMAND_GET_STEP;
                    getSomeDaySteps();
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_SLEEP_DATA:
                if (byte0.equals(WearableCommands.GET_JSTYLE_SLEEP_DATA_SUCCESS)) {
                    // Byte 5 is the record index within the requested day, parsed as a real hex
                    // number. The date bytes below, by contrast, are kept as text.
                    int currentIndex = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[5]), 16);
                    // F0 in byte 1 marks a sleep record. Any other value is treated as the end of
                    // the data and reports success with whatever rawSleepDataList already holds.
                    if (StringUtils.byteToHexString(bytesReceived[1]).equalsIgnoreCase("F0")) {
                        /* Sleep Data */
                        String year = StringUtils.byteToHexString(bytesReceived[2]),
                                month = StringUtils.byteToHexString(bytesReceived[3]),
                                day = StringUtils.byteToHexString(bytesReceived[4]),
                                index = StringUtils.byteToHexString(bytesReceived[5]),
                                is_ignore = StringUtils.byteToHexString(bytesReceived[6]);

                        Logger.info(SwiftTrackerBluetoothManager.class, "parseJStyleCommand: " + year + month + day + index);
                        Logger.info(SwiftTrackerBluetoothManager.class, "parseJStyleCommand: is sleep: " + bytesReceived[6] + ", parse: " + StringUtils.byteToHexString(bytesReceived[6]));

                        boolean isInvalidSleepDate = GeneralUtil.isInvalidFuture("20" + year, month, day);
                        Logger.info(SwiftTrackerBluetoothManager.class, "isInvalidSleepDateSwift: " + isInvalidSleepDate);

                        if (!isInvalidSleepDate) {
                            // Only records whose byte 6 reads FF are considered for saving. Other
                            // records are skipped, but they can still end the day when their index
                            // is 95.
                            if (is_ignore.compareTo("FF") == 0) {
                                //Save raw data
                                String lastSyncDateToCompareFromPref = IxsanexPreferenceManager.getInstance().getSleepLastSyncDate();
                                String lastSyncDateToCompare;

                                if (lastSyncDateToCompareFromPref == null || TextUtils.isEmpty(lastSyncDateToCompareFromPref)) {
                                    lastSyncDateToCompare = GeneralUtil.getLastSleepSyncDate();
                                } else {
                                    lastSyncDateToCompare = lastSyncDateToCompareFromPref;
                                }
                                Logger.info(SwiftTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: lastSync: " + lastSyncDateToCompare);
                                if (lastSyncDateToCompare != null) {
                                    // Index of the last stored record, taken from the hex digits
                                    // after the date. For example, a marker ending in 0A gives 10.
                                    int lastSyncDate = Integer.parseInt(lastSyncDateToCompare.substring(6), 16);

                                    Logger.info(SwiftTrackerBluetoothManager.class, "parseJStyleCommand: raw index: " + currentIndex + ", lastSyncIndex: " + lastSyncDate + ", lastSync: " + lastSyncDateToCompare);

                                    // Takes the first six characters of the marker, the date
                                    // without its index, so it can be compared with the record's
                                    // own year, month and day text.
                                    String lastSyncDateStrWithoutIndex = lastSyncDateToCompare.substring(0, 2) + lastSyncDateToCompare.substring(2, 4) + lastSyncDateToCompare.substring(4, 6);
                                    String currentSyncDateStrWithoutIndex = year + month + day;

                                    // Comparing equal-length digit strings orders them the same
                                    // way as the dates. A negative result means the stored marker
                                    // is older than this record's day, zero means the same day,
                                    // and a positive result means the record is older and is
                                    // dropped.
                                    int dateCompareResult = lastSyncDateStrWithoutIndex.compareTo(currentSyncDateStrWithoutIndex);
                                    Logger.info(SwiftTrackerBluetoothManager.class, "parseJStyleCommand:  ---------------> lastSyc date: " + lastSyncDateStrWithoutIndex + ", raw date : " + currentSyncDateStrWithoutIndex + ", compare: " + dateCompareResult);
                                    String data = StringUtils.byteArrayToHexString(bytesReceived);
                                    Logger.info(SwiftTrackerBluetoothManager.class, "data : " + data);

                                    // On the stored day only records past the stored index are
                                    // new. With a stored index of 10, a record at index 0x0B (11)
                                    // is kept and becomes the new marker, while index 10 or below
                                    // is skipped.
                                    if (dateCompareResult == 0) {
                                        //add to list
                                        if (currentIndex > lastSyncDate) {
                                            String sleepDate = year + month + day + index;
                                            //save last sync
                                            IxsanexCache.getInstance().updateSleepLastSyncDate(sleepDate);
                                            Logger.info(SwiftTrackerBluetoothManager.class, "parseJStyleCommand: --------add sleep last sync ----------> " + sleepDate);
                                            rawSleepDataList.add(StringUtils.byteArrayToHexString(bytesReceived));
                                        }
                                    } else if (dateCompareResult < 0) {
                                        String sleepDate = year + month + day + index;
                                        IxsanexCache.getInstance().updateSleepLastSyncDate(sleepDate);
                                        Logger.info(SwiftTrackerBluetoothManager.class, "parseJStyleCommand: --------add sleep last sync ----------> " + sleepDate);
                                        rawSleepDataList.add(StringUtils.byteArrayToHexString(bytesReceived));
                                    }
                                }
                            }
                        }

                        // A record whose index is 95 ends the current day's request and asks for
                        // the next day through getSleepDataByDay. Any other index waits for the
                        // next packet. The check runs even when the date was invalid or the record
                        // was not saved.
                        if (currentIndex == 95) {
                            getSleepDataByDay();
                        }
                    } else {
                        log("Sleepdata size: " + rawSleepDataList.size(), "i");
                        triggerCallback(null, true, null);
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // A single reply finishes this command. Only the explicit error code reports failure.
            // Any other non-success byte reports nothing, so the caller's timed wait runs out with
            // whatever lastCommentSuccess already holds.
            case COMMAND_SET_TIME:
                if (byte0.equals(WearableCommands.SET_JSTYLE_TIME_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (byte0.equals(WearableCommands.SET_JSTYLE_TIME_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // Same single-reply pattern as setting the time: success and the explicit error code
            // each report, and other bytes leave the caller to its timed wait.
            case COMMAND_SET_CODE:
                if (byte0.equals(WearableCommands.SET_JSTYLE_CODE_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (byte0.equals(WearableCommands.SET_JSTYLE_CODE_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // Same pattern for goals written by setTarget: only the explicit success or error code
            // ends the wait early.
            case COMMAND_SET_GOALS:
                if (byte0.equals(WearableCommands.SET_JSTYLE_GOALS_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (byte0.equals(WearableCommands.SET_JSTYLE_GOALS_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // Replaces bluetoothData with a new object that holds only the battery value read from
            // byte 1, so earlier results in it are not carried over.
            case COMMAND_GET_MEMORY_STATUS:
                if (byte0.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    int digit = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[1]));
                    bluetoothData = new BluetoothData();
                    bluetoothData.setBatteryData(digit);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // The first byte is logged before the check so the tracker's answer to the OTA request
            // is visible. Any value other than SET_OTA_SUCCESS fails.
            case COMMAND_SET_OTA:
                log("Set OTA: " + byte0, "i");
                if (byte0.equals(WearableCommands.SET_OTA_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // On success the existing bluetoothData is passed through unchanged, so values
            // gathered by earlier commands in the same session stay in the result.
            case COMMAND_SET_DEVICE_ID:
                if (byte0.equals(WearableCommands.SET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_DEVICE_ID:

                if (byte0.equals(WearableCommands.GET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    // Bytes 6 to 11 are joined as twelve hex digits to form the device id that
                    // searchForUserTracker compares with the expected one. The shared
                    // bluetoothData is reused if it exists.
                    byte mac[] = {bytesReceived[6], bytesReceived[7], bytesReceived[8], bytesReceived[9], bytesReceived[10], bytesReceived[11]};
                    String macInStr = StringUtils.byteArrayToHexString(mac);
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }
                    log("deviceId of tracker: " + macInStr, "i");
                    bluetoothData.setDeviceID(macInStr);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_VERSION:
                if (byte0.equals(WearableCommands.GET_JSTYLE_VERSION_SUCCESS)) {
                    String resultVer = "";
                    StringBuilder sb = new StringBuilder();

                    // Bytes 1 to 5 hold version text. A byte becomes a character only when its
                    // value is 33 or more, which drops spaces, control characters and zero
                    // padding. Bytes at 0x80 or above also pass this test.
                    byte byteVersion[] = {bytesReceived[1], bytesReceived[2], bytesReceived[3], bytesReceived[4], bytesReceived[5]};
                    for (byte bVersion : byteVersion) {
                        int iVersion2 = Integer.parseInt(StringUtils.byteToHexString(bVersion), 16);
                        if (iVersion2 >= 33) {
                            sb.append((char) iVersion2);
                        }
                    }
                    resultVer = sb.toString().replace("u0000", "");

                    log("Version formatted: " + resultVer, "i");
                    StringBuilder sb1 = new StringBuilder();
                    String resultModel = "";

                    // Bytes 6 to 15 hold the model. The same value filter is applied, and then
                    // every character other than ASCII letters, digits and hyphen is removed.
                    byte byteModel[] = {bytesReceived[6], bytesReceived[7], bytesReceived[8], bytesReceived[9], bytesReceived[10], bytesReceived[11], bytesReceived[12], bytesReceived[13], bytesReceived[14], bytesReceived[15]};
                    for (byte bModel : byteModel) {
                        int iModel = Integer.parseInt(StringUtils.byteToHexString(bModel), 16);
                        if (iModel >= 33) {
                            sb1.append((char) iModel);
                        }
                    }
                    resultModel = sb1.toString().replaceAll("[^A-Za-z0-9-]", "").replaceAll(" ", "");

                    // When the model field yields nothing after filtering, the fixed name Swift-1
                    // is used instead, so getTrackerDeviceID never sees an empty model from this
                    // branch.
                    if (resultModel.equals("")) {
                        resultModel = "Swift-1";
                    }
                    log("Model formatted: " + resultModel, "i");

                    // Model and version are added to the shared bluetoothData rather than a new
                    // object. getTrackerDeviceID and restoreTrackerForDfu read them from there
                    // after the wait.
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }
                    bluetoothData.setFormattedModel(resultModel);
                    bluetoothData.setFormattedVer(resultVer);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_VIBRATION:
                if (byte0.equals(WearableCommands.SET_JSTYLE_VIBRATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_24_HR:
                if (byte0.equals(WearableCommands.SET_24_HR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_CLEAR_ACTIVITY_DATA:
                // Either success code continues the clearing loop through clearAllActivityData,
                // which sends the next day or finishes. Only a reply that matches neither code
                // fails the operation.
                if (byte0.equals(WearableCommands.CLEAR_ACTIVITY_DATA_SUCCESS) || byte0.equals(WearableCommands.CLEAR_ACTIVITY_DATA_SUCCESS_2)) {
                    clearAllActivityData();
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_DISTANCE_UNIT:
                if (byte0.equals(WearableCommands.SET_DISTANCE_UNIT_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_USER_INFO:
                if (byte0.equals(WearableCommands.SET_USER_DATA_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_DEVICE_TIME:
                if (byte0.equals(WearableCommands.GET_JSTYLE_DEVICE_TIME_SUCCESS)) {
                    // Each byte is turned into two hex digits and then parsed as decimal, so every
                    // nibble is read as one decimal digit: byte 0x45 reads as 45. The year gets
                    // the prefix 20.
                    int year = Integer.parseInt("20" + StringUtils.byteToHexString(bytesReceived[1])), month = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[2])), day = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[3])), hour = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[4])), minute = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[5])), second = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[6]));

                    // Updates the shared bluetoothData in place. The detail step decoding and the
                    // midnight checks in syncStepsTracker read these fields later.
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }
                    bluetoothData.setYear(year);
                    bluetoothData.setMonth(month);
                    bluetoothData.setDay(day);
                    bluetoothData.setHour(hour);
                    bluetoothData.setMinute(minute);
                    bluetoothData.setSecond(second);
                    Logger.info(SwiftTrackerBluetoothManager.class, "Tracker current datetime: " + year + "-" + month + "-" + day);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_DEVICE_MODE:
                if (byte0.equals(WearableCommands.GET_JSTYLE_SET_SLEEP_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_SLEEP:
                if (byte0.equals(WearableCommands.GET_JSTYLE_GET_SLEEP_SUCCESS)) {

                }
                break;
            // Each accepted slot leads straight to the write of the next slot. setSingleAlarmItem
            // reports success once MAX_ALARM slots have gone out.
            case COMMAND_SET_ALARM:
                if (byte0.equals(WearableCommands.GET_JSTYLE_SET_ALARM_SUCCESS)) {
                    setSingleAlarmItem();
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_NOTIFICATION:
                if (byte0.equals(WearableCommands.SET_JSTYLE_NOTIFICATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_SERIALID:
                if (byte0.equals(WearableCommands.GET_SERIALID_SUCCESS)) {
                    String resultSerial = "";
                    StringBuilder sb = new StringBuilder();

                    // Bytes 1 to 14 form the serial number. Zero bytes are dropped and every other
                    // byte becomes one character, so trailing padding does not reach the
                    // comparison in searchForUserTrackerSerial.
                    byte byteSerial[] = {bytesReceived[1], bytesReceived[2], bytesReceived[3], bytesReceived[4], bytesReceived[5], bytesReceived[6], bytesReceived[7], bytesReceived[8], bytesReceived[9], bytesReceived[10], bytesReceived[11], bytesReceived[12], bytesReceived[13], bytesReceived[14]};
                    for (byte bSerial : byteSerial) {
                        int iSerial = Integer.parseInt(StringUtils.byteToHexString(bSerial), 16);
                        if (iSerial != 0) {
                            sb.append((char) iSerial);
                        }
                    }
                    resultSerial = sb.toString().replace("[^A-Za-z0-9]", "");

                    log("SerialID formatted: " + resultSerial, "i");
                    // A new bluetoothData holding only the serial number replaces the previous
                    // one. readSerialNumber returns it as is.
                    bluetoothData = new BluetoothData();
                    bluetoothData.setSerialNumber(resultSerial);
                    Logger.info(SwiftTrackerBluetoothManager.class, "bluetoothData: " + bluetoothData.getSerialNumber());
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_BATTERY_STATUS:
                if (byte0.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    // A value below 2 in byte 1 counts as failure, which setDfuToTracker reports
                    // with code 112. On success the existing bluetoothData is passed on without a
                    // battery value.
                    int digit = Integer.parseInt(StringUtils.byteToHexString(bytesReceived[1]));
                    if (digit < 2) {
                        triggerCallback(null, false, new ErrorInfo("1", "2"));

                    } else {
                        triggerCallback(bluetoothData, true, null);
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
        }
    }

    /**
     * Checks whether a record for the given date string, compared ignoring case, is already in
     * activityList. On an empty list it returns false.
     */
    private boolean isActivityDataExist(String dateRangeIntervalStr) {
        for (FitnessData tempObj : activityList) {
            if (tempObj.getDate().equalsIgnoreCase(dateRangeIntervalStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the next day's step data while stepIndex is below NUM_DAYS, adding the index as hex
     * to the command, then advances stepIndex. Once every index has been sent, it packs
     * activityList into a new BluetoothData and reports success. With NUM_DAYS 3, getRealTimeSteps
     * requests index 0, indexes 1 and 2 are requested here, and the call made at stepIndex 3
     * finishes.
     */
    private void getSomeDaySteps() {
        Logger.info(SwiftTrackerBluetoothManager.class, "check stepIndex: " + stepIndex + ", " + NUM_DAYS);
        if (stepIndex < NUM_DAYS) {
            String index = StringUtils.intToHexString(stepIndex);
            String char_GetStepData = WearableCommands.GET_JSTYLE_STEPS + index;
            String Command_byte = wrapCommand(char_GetStepData);
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(Command_byte));
            stepIndex++;
        } else {
            BluetoothData bleData = new BluetoothData();
            bleData.setActivityBandDatas(activityList);
            triggerCallback(bleData, true, null);
        }
    }

    /**
     * Starts a step sync with the detail command for the current stepIndex, which getSteps has
     * just reset to 0. mLastCommand is set before the write so the reply is decoded as detail
     * data.
     */
    private void getRealTimeSteps() {
        mLastCommand = ACTION_TYPE.COMMAND_GET_DETAIL_STEP;
        String index = StringUtils.intToHexString(stepIndex);
        String char_GetStepData = WearableCommands.GET_JSTYLE_DETAIL_STEP + index;
        String Command_byte = wrapCommand(char_GetStepData);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(Command_byte));
        stepIndex++;
    }

    /**
     * Prepares a step sync. A new latch is created first, so every path, including the early
     * failure, runs after the caller's latch exists. The counter is reset, NUM_DAYS is replaced by
     * the requested day count and old records are cleared before the first request goes out.
     */
    private void getSteps(int daysToSync) {
        countDownLatch = new CountDownLatch(1);

        log("GetSteps", "i");
        stepIndex = 0;
        if (!isBluetoothServiceValid("getSteps")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        NUM_DAYS = daysToSync;
        activityList.clear();
        getRealTimeSteps();
    }

    /**
     * Writes all five alarm slots in a chain. It resets alarmIndex, sets mLastCommand so each
     * reply continues the chain, builds a padded copy of the caller's list and sends slot 0. A
     * null list is treated as empty and yields five disabled slots.
     */
    private void setAlarm(List<AlarmData> alarmItems) {
        log("setAlarm", "i");
        countDownLatch = new CountDownLatch(1);
        alarmIndex = 0;
        mLastCommand = ACTION_TYPE.COMMAND_SET_ALARM;
        mAlarmList.clear();

        String type = "JStyle";
        log("SetAlarm | Type: " + type, "i");
        if (!isBluetoothServiceValid("setAlarm")) {
            triggerCallback(null, true, null);
            return;
        }
        List<AlarmData> tempAlarmItems = new ArrayList<AlarmData>();
        if (alarmItems != null) {
            tempAlarmItems.addAll(alarmItems);
        }

        // Pad the list with disabled alarms up to the tracker's 5 slots
        for (int i = 0; i < 5; i++) {
            // A new item is built on every pass but is kept only for slots beyond the caller's
            // list. A list of two alarms gets three disabled entries, and a list of five or more
            // gets none.
            AlarmData tempItem = new AlarmData();
            if (i >= tempAlarmItems.size()) {
                tempItem.setRepeatDays(Boolean.FALSE);
                tempItem.setEnabled(AlarmData.ALARM_STATE.DISABLE.ordinal());
                tempItem.setRepeatDays(Boolean.FALSE);
                tempItem.setTime("00:00");
                tempItem.setLabel("");
                tempAlarmItems.add(tempItem);
            }
        }
        // A list longer than five is kept whole here, but setSingleAlarmItem stops at MAX_ALARM,
        // so only the first five entries are written.
        mAlarmList = tempAlarmItems;
        log("SET_ALARM", "alarm size: " + mAlarmList.size());
        setSingleAlarmItem();
    }

    /**
     * Writes the slot at alarmIndex and advances the counter. setAlarm calls it once, and each
     * accepted reply in parseJStyleCommand calls it again, until alarmIndex equals MAX_ALARM and
     * success is reported.
     */
    private void setSingleAlarmItem() {
        if (alarmIndex == MAX_ALARM) {
            triggerCallback(null, true, null);
            return;
        }
        AlarmData tempAlarmItem = mAlarmList.get(alarmIndex);
        // A missing repeat-day list is filled in from the enabled state before use, because the
        // loop below walks that list.
        if (tempAlarmItem.getRepeatDays() == null) {
            if (tempAlarmItem.getEnabled().intValue() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                tempAlarmItem.setRepeatDays(true);
            } else {
                tempAlarmItem.setRepeatDays(false);
            }
        }

        List<AlarmData.ALARM_STATE> repeatDays = tempAlarmItem.getRepeatDays();
        // Command fields, in order: slot index as hex, enabled state as hex, then hour and minute
        // copied as text from an HH:mm time, so 07:30 contributes 07 and 30 unchanged. The time
        // must contain a colon. One hex field per repeat day follows, holding that day's state
        // ordinal.
        String noDays = StringUtils.intToHexString(tempAlarmItem.getEnabled().intValue()),
                time[] = tempAlarmItem.getTime().split(":"), hour = time[0], minute = time[1];

        String char_SetAlarmData = WearableCommands.GET_JSTYLE_SET_ALARM + StringUtils.intToHexString(alarmIndex) + noDays + hour + minute;

        for (AlarmData.ALARM_STATE alarmState : repeatDays) {
            char_SetAlarmData += StringUtils.intToHexString(alarmState.ordinal());
        }

        String command = wrapCommand(char_SetAlarmData);
        log("SetAlarm | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        alarmIndex++;
    }

    /**
     * Reads alarms back one slot per call, sending the slot index and advancing alarmIndex. Once
     * alarmIndex reaches MAX_ALARM, it returns mAlarmList in a new BluetoothData instead of
     * sending.
     */
    public void getSingleAlarmItem() {
        if (alarmIndex >= MAX_ALARM) {
            BluetoothData bleData = new BluetoothData();
            bleData.setAlarmItems(mAlarmList);
            triggerCallback(bleData, true, null);
            return;
        }
        String char_GetAlarmData = WearableCommands.GET_JSTYLE_GET_ALARM + StringUtils.intToHexString(alarmIndex);
        String command = wrapCommand(char_GetAlarmData);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        alarmIndex++;
    }

    /**
     * Sends one clear command for a single day index, written as hex. mLastCommand is set only
     * after the validity check, so a failed check does not change how the next reply is decoded.
     */
    private void clearActivityData(int days) {
        if (!isBluetoothServiceValid("clearActivityDataCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_CLEAR_ACTIVITY_DATA;

        String char_ClearActivity = WearableCommands.CLEAR_ACTIVITY_DATA + StringUtils.intToHexString(days);
        String command = wrapCommand(char_ClearActivity);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Drives the clear loop. While timeIndex is between 0 and 29 it clears that index and
     * advances, and each success reply calls back here, so a full run sends 30 commands. At
     * timeIndex 30 it resets the counter to 0 and reports success. Callers set timeIndex before
     * starting.
     */
    private void clearAllActivityData() {
        if (timeIndex > 29) {
            timeIndex = 0;
            triggerCallback(null, true, null);
        } else {
            clearActivityData(timeIndex);
            timeIndex++;
        }
    }

    /**
     * Sends the user's goals from the cache as one command. When the service is not valid it
     * returns without sending or reporting, so callers rely on their timed wait and
     * lastCommentSuccess.
     */
    private void setTarget() {
        countDownLatch = new CountDownLatch(1);
        String type = "JStyle";

        log("setTarget | Type: " + type, "i");
        if (!isBluetoothServiceValid("setTarget")) {
            return;
        }
        int tempTarget = 0, tempCalories = 0, tempSleep = 0;
        float tempDistance = 0;
        tempTarget = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Steps).intValue();
        tempCalories = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Calories).intValue();
        tempSleep = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.ActivityTime).intValue();
        tempDistance = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Distance);

        // A goal of zero is replaced by a fixed value: 99998 for steps, 9999 for calories and
        // distance, and 1439 for the activity-time field. The last field is always 1439. The
        // second argument to intLongToHexString differs for each field.
        String target_str = tempTarget == 0 ? StringUtils.intLongToHexString(99998, 0) : StringUtils.intLongToHexString(tempTarget, 0);
        String calories_str = tempCalories == 0 ? StringUtils.intLongToHexString(9999, 1) : StringUtils.intLongToHexString(tempCalories, 1);
        // The distance goal is multiplied by 100 and truncated, so 5.5 becomes 550 and 3.456
        // becomes 345.
        int iSwiftDistance = (int) (tempDistance * 100);
        String distance_str = tempDistance == 0 ? StringUtils.intLongToHexString(9999, 2) : StringUtils.intLongToHexString(iSwiftDistance, 2);
        String sleep = tempSleep == 0 ? StringUtils.intLongToHexString(1439, 3) : StringUtils.intLongToHexString(tempSleep, 3);
        String sleep2 = StringUtils.intLongToHexString(1439, 4);
        mLastCommand = ACTION_TYPE.COMMAND_SET_GOALS;

        String char_settings = WearableCommands.SET_JSTYLE_GOALS + target_str + calories_str + distance_str + sleep + sleep2;
        log("setTarget | Command str: " + "0x" + char_settings, "i");
        String command = wrapCommand(char_settings);
        log("setTarget | Command: " + "0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Sends gender, age, height, weight and stride in one command. Like setTarget, it returns
     * without reporting when the service is not valid.
     */
    private void setUserInfo(String gender, Integer height, Float weight, Float strideDistance, String birthday) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setUserInfoCallback")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_USER_INFO;
        // Only the exact string M maps to 1. Every other value, including lowercase m, maps to 0.
        int genderInt = gender.equals("M") ? 1 : 0;
        int age = GeneralUtil.getInstance().getAge(birthday);
        log("SetUserInfo | HEIGHT: " + height, "i");
        // Stride and weight are truncated to whole numbers before encoding, so 70.9 is sent as 70.
        int iStrideDistance = strideDistance.intValue();

        String char_UserData = WearableCommands.SET_USER_DATA + StringUtils.intToHexString(genderInt) + StringUtils.intToHexString(age) +
                StringUtils.intToHexString(height) + StringUtils.intToHexString(weight.intValue()) + StringUtils.intToHexString(iStrideDistance);

        String command = wrapCommand(char_UserData);
        log("SetUserInfo | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Walks sleepDataIndex down from the value readSleepData set: it sends the request for that
     * index, then decrements. The sleep branch calls it again when a day ends at record 95. Once
     * the index is below zero it reports success. Starting at 2, it requests 2, 1 and 0, and the
     * next call, at -1, finishes.
     */
    private void getSleepDataByDay() {
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        }
        if (sleepDataIndex < 0) {
            log("Sleepindex: " + sleepDataIndex, "i");
            triggerCallback(bluetoothData, true, null);
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
        String char_GetSleepData = WearableCommands.GET_JSTYLE_SLEEP_DATA + StringUtils.intToHexString(sleepDataIndex);
        String command = wrapCommand(char_GetSleepData);
        log("getSleepData | Command: " + "0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        if (sleepDataIndex >= 0) {
            sleepDataIndex--;
        }
    }

    /**
     * Sends the OTA command with no parameters. It returns without reporting when the service is
     * not valid.
     */
    private void setOTA() {
        if (!isBluetoothServiceValid("setOTA")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_OTA;
        String char_OTA = WearableCommands.SET_OTA;
        String command = wrapCommand(char_OTA);

        log("setOTA | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Sends the battery query that setDfuToTracker runs before OTA, using a new latch. The reply
     * is decoded under COMMAND_GET_BATTERY_STATUS.
     */
    private void getBatteryStatus() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getBatteryStatus")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_GET_BATTERY_STATUS;
        String char_Battery = WearableCommands.GET_JSTYLE_BATTERY_SUCCESS;
        String command = wrapCommand(char_Battery);

        log("getBatteryStatus | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Plain constructor. The field initializers supply the defaults, including NUM_DAYS 15 and
     * MAX_ALARM 5.
     */
    public SwiftTrackerBluetoothManager() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * made on the other. The last command comes back from its ordinal, with -1 meaning null, so
     * reordering ACTION_TYPE constants changes how stored values are read.
     */
    protected SwiftTrackerBluetoothManager(Parcel in) {
        LCAT = in.readString();
        activityList = in.createTypedArrayList(FitnessData.CREATOR);
        rawSleepDataList = in.createStringArrayList();
        dataObj = (HashMap) in.readSerializable();
        deviceYear = in.readInt();
        deviceMonth = in.readInt();
        deviceDay = in.readInt();
        stepIndex = in.readInt();
        NUM_DAYS = in.readInt();
        sleepDataIndex = in.readInt();
        alarmIndex = in.readInt();
        MAX_ALARM = in.readInt();
        int tmpACTION_TYPE = in.readInt();
        mLastCommand = tmpACTION_TYPE == -1 ? null : ACTION_TYPE.values()[tmpACTION_TYPE];
        timeIndex = in.readInt();
        mAlarmList = in.createTypedArrayList(AlarmData.CREATOR);
        bluetoothData = in.readParcelable(BluetoothData.class.getClassLoader());
        lastCommentSuccess = in.readByte() != 0;
    }

    /**
     * Full step sync. It connects, reads the version, reads device time, collects NUM_DAYS days of
     * steps, then reads device time again. A failure at any step returns an error code instead of
     * data: 101 when Bluetooth is off, 105 for version or time failures, and 106 for connection or
     * step failures.
     */
    @Override
    public synchronized BluetoothData syncStepsTracker(String deviceIdToConnect, int syncDays) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    // A cached tracker address is used directly. Without one, searchForUserTracker
                    // scans and verifies the device id, and any result with an error ends the sync
                    // with that result.
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceIdToConnect);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    countDownLatch.await(10L, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        getDeviceTime();
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            int daysToSync = Integer.parseInt(GeneralUtil.getFitnessIndexForSync());
                            // Device time from the previous command decides whether a sync may
                            // start. Inside the midnight block, the activity data is cleared and
                            // error 113 is returned without reading steps.
                            boolean isMidNight = GeneralUtil.isMidNightTimeBlock(bluetoothData);
                            if (!isMidNight) {
                                getSteps(daysToSync);
                                // This wait has no time limit because it covers the whole
                                // multi-day exchange. It returns only when the step loop reports
                                // success or failure.
                                countDownLatch.await();

                                if (lastCommentSuccess) {
                                    getDeviceTime();
                                    countDownLatch.await();
                                    if (lastCommentSuccess) {
                                        // Device time is read again after the steps. If it has
                                        // moved into the midnight block during the sync, the
                                        // collected days are dropped and error 113 is returned,
                                        // the same outcome as when the block is hit before
                                        // starting.
                                        if (!GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                                            return bluetoothData;
                                        } else {
                                            bluetoothData.setActivityBandDatas(null);
                                            bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                            return bluetoothData;
                                        }
                                    } else {
                                        return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                                    }
                                } else {
                                    return generateBluetoothData(String.valueOf(106), "Tracker get steps failed");
                                }
                            } else {
                                bluetoothData.setActivityBandDatas(null);
                                bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                return bluetoothData;
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Tracker cannot get version");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker connect failed");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
        }
    }

    /**
     * Pushes the phone's settings to the tracker in a fixed chain: current time, then, only when
     * timeFormat is true, time format, distance unit, goals, user info and alarms. Each step waits
     * up to ten seconds, and the first failure returns a code 105 result naming that step.
     */
    @Override
    public synchronized BluetoothData setTrackerData(Tracker paramIxsanexTracker, Integer goalTypeInt, Integer goalInt, Boolean timeFormat) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(paramIxsanexTracker.getId());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

                    // The time is formatted as yyyy/MM/dd HH:mm:ss from the current instant before
                    // setTime sends it.
                    String date = GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy/MM/dd HH:mm:ss");
                    setTime(date);
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        // When timeFormat is false, only the time is set and the method
                        // disconnects with a delay and returns an empty success.
                        if (timeFormat) {
                            if (user.getTimeFormat() == 0) {
                                setTimeFormat(false);
                            } else {
                                setTimeFormat(true);
                            }
                            countDownLatch.await(10L, TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                String heightUnit = user.getHeightUnit();
                                // Only a height unit other than cm selects setDistanceUnit(false).
                                // cm and a null unit both select true.
                                if (heightUnit != null && !heightUnit.equals("cm")) {
                                    setDistanceUnit(false);
                                } else {
                                    setDistanceUnit(true);
                                }

                                countDownLatch.await(10L, TimeUnit.SECONDS);
                                if (lastCommentSuccess) {
                                    setTarget();
                                    countDownLatch.await(10L, TimeUnit.SECONDS);
                                    if (lastCommentSuccess) {
                                        setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                                        countDownLatch.await(10L, TimeUnit.SECONDS);
                                        if (lastCommentSuccess) {
                                            List<AlarmData> alarm = IxsanexCache.getInstance().getAlarmDatas();
                                            setAlarm(alarm);
                                            countDownLatch.await(10L, TimeUnit.SECONDS);
                                            if (lastCommentSuccess) {
                                                // Success disconnects with a delay and returns an
                                                // empty BluetoothData. Failure paths return without
                                                // disconnecting.
                                                disconnectWithDelay();
                                                return new BluetoothData();
                                            } else {
                                                return generateBluetoothData(String.valueOf(105), "Failed to set alarms");
                                            }
                                        } else {
                                            return generateBluetoothData(String.valueOf(105), "Failed to set user info");
                                        }
                                    } else {
                                        return generateBluetoothData(String.valueOf(105), "Failed to set goals");
                                    }
                                } else {
                                    return generateBluetoothData(String.valueOf(105), "Failed to set distance unit");
                                }
                            } else {
                                return generateBluetoothData(String.valueOf(105), "Failed to set time format");
                            }
                        } else {
                            disconnectWithDelay();
                            return new BluetoothData();
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Failed to set current time");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            // On an exception it disconnects, then disconnects again with a delay, and returns
            // bluetoothData as it stands, which may hold earlier results rather than an error.
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Returns null without contacting the tracker, so callers must handle a null result.
     */
    @Override
    public synchronized BluetoothData setNotificationToTracker(String deviceIdToConnect, String title, String message) {
        return null;
    }

    /**
     * Finds the nearest advertising tracker and reads its identity. It scans for up to ten
     * seconds, connects to the nearest device, reads the version, then reads the device id.
     * Address and name from the scan are added to the result.
     */
    @Override
    public synchronized BluetoothData getTrackerDeviceID() {
        try {
            if (initBluetooth()) {
                Logger.info(SwiftTrackerBluetoothManager.class, "Scanning for nearest device...");
                if (Build.VERSION.SDK_INT >= 21) {
                    initScanFilters();
                }
                scanAllDevice(true, null);
                countDownLatch.await(10L, TimeUnit.SECONDS);
                // The nearest device is chosen from whatever deviceList holds after the wait. An
                // empty result gives code 104.
                BLEDevice mDevice = BluetoothHelper.getInstance().getNearestDevice(deviceList);

                if (mDevice == null) {

                    return generateBluetoothData(String.valueOf(104), "Devices Not found");
                }

                connect(mDevice.getDevice().getAddress());
                countDownLatch.await(10L, TimeUnit.SECONDS);

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    countDownLatch.await(10L, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        // A model equal to AX-A101-1 ignoring case, or no model at all, is
                        // reported as code 104 so the device is not offered for pairing.
                        if (bluetoothData != null && ((bluetoothData.getFormattedModel() != null && bluetoothData.getFormattedModel().equalsIgnoreCase("AX-A101-1")) || bluetoothData.getFormattedModel() == null)) {

                            return generateBluetoothData(String.valueOf(104), "Devices Not found");
                        }
                        getDeviceId();
                        countDownLatch.await(10L, TimeUnit.SECONDS);

                        if (lastCommentSuccess) {
                            bluetoothData.setMacAddress(mDevice.getDevice().getAddress());
                            bluetoothData.setDeviceName(mDevice.getDevice().getName());
                            return bluetoothData;
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker cannot get deviceid");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker cannot get version");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes a pairing code. Every outcome after the connection attempt disconnects immediately,
     * not with a delay.
     */
    @Override
    public synchronized BluetoothData setTrackerPairingCode(String pairingCode, Tracker paramIxsanexTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(paramIxsanexTracker.getId());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setPairingCode(pairingCode);
                    countDownLatch.await(10L, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnect();
                        return bluetoothData;
                    } else {
                        disconnect();
                        return generateBluetoothData(String.valueOf(106), "Tracker cannot set pairing code");
                    }
                } else {
                    disconnect();
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects if needed and reads the serial number, returning the bluetoothData the serial
     * branch built, or code 106 when the command fails.
     */
    @Override
    public synchronized BluetoothData readSerialNumber(Tracker paramIxsanexTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(paramIxsanexTracker.getId());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    Logger.info(SwiftTrackerBluetoothManager.class, "lastCommentSuccess: " + lastCommentSuccess);
                    if (lastCommentSuccess) {
                        return bluetoothData;
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker failed to get serial number");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Scans without a time limit, takes the nearest device, connects and reads its device id. When
     * the id equals deviceIdToConnect ignoring case, the device's address is stored as the current
     * tracker's id, so later calls can connect directly. A mismatch gives code 104, and other
     * failures give 105.
     */
    public synchronized BluetoothData searchForUserTracker(String deviceIdToConnect) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await();
            // Copying deviceList into a HashSet merges entries that are equal before the nearest
            // one is picked.
            Set<BLEDevice> deviceSet = new HashSet<>();
            deviceSet.addAll(deviceList);
            BLEDevice mDevice = BluetoothHelper.getInstance().getNearestDevice(deviceSet);
            if (mDevice == null) {
                return generateBluetoothData(String.valueOf(105), "Tracker not found");
            }

            connect(mDevice.getDevice().getAddress());
            countDownLatch.await(10L, TimeUnit.SECONDS);

            if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                getDeviceId();
                countDownLatch.await(10L, TimeUnit.SECONDS);

                if (lastCommentSuccess) {
                    if (bluetoothData.getDeviceID().equalsIgnoreCase(deviceIdToConnect)) {
                        Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                        tracker.setId(mDevice.getDevice().getAddress());
                        IxsanexCache.getInstance().setCurrentTracker(tracker);
                        return new BluetoothData();
                    } else {
                        disconnect();
                        return generateBluetoothData(String.valueOf(104), "Not user's tracker"); //not user's tracker
                    }
                } else {
                    disconnect();
                    return generateBluetoothData(String.valueOf(105), "Tracker getDeviceID failed");
                }
            } else {
                return generateBluetoothData(String.valueOf(105), "Tracker connect failed");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same flow as searchForUserTracker, but it matches on the serial number and waits for up to
     * ten seconds. No device gives code 104 and a serial mismatch gives 997.
     */
    public synchronized BluetoothData searchForUserTrackerSerial(String serialNumber) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10L, TimeUnit.SECONDS);
            Set<BLEDevice> deviceSet = new HashSet<>();
            deviceSet.addAll(deviceList);
            BLEDevice mDevice = BluetoothHelper.getInstance().getNearestDevice(deviceSet);

            if (mDevice == null) {
                return generateBluetoothData(String.valueOf(104), "Tracker not found");
            }

            connect(mDevice.getDevice().getAddress());
            countDownLatch.await(10L, TimeUnit.SECONDS);

            if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                getSerialID();
                countDownLatch.await(10L, TimeUnit.SECONDS);

                if (lastCommentSuccess) {
                    if (bluetoothData.getSerialNumber().equalsIgnoreCase(serialNumber)) {
                        Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                        tracker.setId(mDevice.getDevice().getAddress());
                        IxsanexCache.getInstance().setCurrentTracker(tracker);

                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker getSerial failed");
                }
            } else {
                return generateBluetoothData(String.valueOf(105), "Tracker connect failed");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes a device id to the cached tracker. Both the connect wait and the command wait have no
     * time limit.
     */
    public synchronized BluetoothData setDeviceIdToTracker(String deviceId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await();
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(deviceId);
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Tracker set deviceId");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bluetoothData;
        }
    }

    /**
     * Connects, by cached address or by searching, then writes the user's body data. A preference
     * flag is cleared after success and set after a failed command. Connection failures leave it
     * unchanged.
     */
    @Override
    public synchronized BluetoothData setUserInfoToTracker(String deviceIdToConnect, IxsanexUser paramIxsanexUser) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceIdToConnect);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setUserInfo(paramIxsanexUser.getGender(), paramIxsanexUser.getHeight(), paramIxsanexUser.getWeight(), paramIxsanexUser.getStrideDistance(), paramIxsanexUser.getBirthDate());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set user info failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same connect pattern, then writes goals through setTarget. The goals preference flag is
     * cleared on success and set on a failed command.
     */
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser user, String setGoalDevice) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(setGoalDevice);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setTarget();
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set goals failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same connect pattern, then writes the distance unit. The unit preference flag follows the
     * command's outcome in the same way as the goals flag.
     */
    @Override
    public synchronized BluetoothData setUnitToTracker(String deviceToSetUnit, boolean paramBoolean) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceToSetUnit);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDistanceUnit(paramBoolean);
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set unit failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setTimeFormatToTracker(String deviceToSetTimeFormat, int timeFormat) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceToSetTimeFormat);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // Only the value 1 selects setTimeFormat(true). Every other value selects
                    // false.
                    if (timeFormat == 1) {
                        setTimeFormat(true);
                    } else {
                        setTimeFormat(false);
                    }
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set timeformat failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes a device mode after the usual connect pattern. The command wait has no time limit,
     * and no disconnect follows success.
     */
    @Override
    public synchronized BluetoothData setModeToTracker(DEVICE_MODE deviceMode, String deviceToSetMode) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceToSetMode);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceMode(deviceMode);
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set mode failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Reads sleep records for sleepTempDate + 1 day indexes, counting down to 0. The raw packets
     * kept by the sleep branch are returned on success.
     */
    @Override
    public synchronized BluetoothData readSleepData(int sleepTempDate, String deviceToReadSleepData) {
        log("getSleepData | Days: " + sleepTempDate, "e");

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceToReadSleepData);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // A fresh list, index and latch are set before the first request, so nothing
                    // from an earlier read is mixed in. The wait has no time limit because it
                    // spans every day.
                    rawSleepDataList = new ArrayList<>();
                    sleepDataIndex = sleepTempDate;
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByDay();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        BluetoothData bData = new BluetoothData();
                        bData.setSleepDatas(rawSleepDataList);
                        disconnectWithDelay();
                        return bData;
                    } else {
                        // On failure the partly filled list is saved to preferences before the
                        // error is returned.
                        IxsanexPreferenceManager.getInstance().setTempSleepDataList(rawSleepDataList);
                        return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                    }
                } else {
                    IxsanexPreferenceManager.getInstance().setTempSleepDataList(rawSleepDataList);
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Clears only index 0 instead of the full 30-day loop.
     */
    @Override
    public synchronized BluetoothData resetTodayData(String deviceIdToConnect) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceIdToConnect);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    timeIndex = 0;
                    countDownLatch = new CountDownLatch(1);
                    clearActivityData(timeIndex);
                    // timeIndex is set to 30 right after the single clear is sent. The success
                    // reply then calls clearAllActivityData, which sees 30, resets the counter and
                    // reports success at once.
                    timeIndex = 30;
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes the alarm slots after the usual connect pattern. The single ten-second wait covers
     * all five slot writes.
     */
    @Override
    public synchronized BluetoothData setAlarmsToTracker(String deviceToSetAlarm, List<AlarmData> alarmItems) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceToSetAlarm);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setAlarm(alarmItems);
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        BluetoothData bData = new BluetoothData();
                        disconnectWithDelay();
                        return bData;
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set alarm failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Puts the tracker into firmware update mode. It first checks the battery and returns code 112
     * when that check fails, then sends the OTA command and waits up to ten seconds.
     */
    @Override
    public synchronized BluetoothData setDfuToTracker(String deviceService) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        BluetoothData bData = searchForUserTracker(deviceService);
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        if (bData != null && bData.getErrorInfo() == null) {
                            //continue
                        } else {
                            // Unlike the other connect-pattern methods, a failed search here also
                            // disconnects with a delay before returning.
                            disconnectWithDelay();
                            return bData;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getBatteryStatus();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        log("Set OTA: connected", "i");
                        // A new latch is created because the battery query already used the
                        // previous one.
                        countDownLatch = new CountDownLatch(1);
                        setOTA();
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess)
                            return new BluetoothData();
                        else
                            return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                    } else {
                        return generateBluetoothData(String.valueOf(112), "low battery");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Looks for trackers already in update mode. Exactly one gives its name and address, and more
     * than one gives code 999. When none is found it tries the current tracker: 105 means it
     * connected normally and 103 means it could not.
     */
    @Override
    public synchronized BluetoothData searchForDfuTracker() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await();
            // This local deviceList hides the field. The field, read through this.deviceList,
            // holds the scan results, and getDFUDevice picks the update-mode entries from it.
            List<BLEDevice> deviceList = BluetoothHelper.getInstance().getDFUDevice(this.deviceList);
            if (deviceList != null && deviceList.size() >= 1) {
                Logger.info(SwiftTrackerBluetoothManager.class, "Devices list returned: " + deviceList.size());
                if (deviceList.size() > 1) {
                    return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");
                } else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setDeviceName(deviceList.get(0).getName());
                    bluetoothData.setMacAddress(deviceList.get(0).getDevice().getAddress());
                    return bluetoothData;
                }
            } else {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                }
                //Checking for connection status, returns if Swift can be connected and DFU
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    return generateBluetoothData(String.valueOf(105), "Tracker able to connect");
                } else {
                    return generateBluetoothData(String.valueOf(103), "Tracker unable to connect");
                }
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Returns the first update-mode tracker found within a ten-second scan, then disconnects with
     * a delay. A null list gives code 105.
     */
    @Override
    public synchronized BluetoothData findTrackerForDfu() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10L, TimeUnit.SECONDS);
            List<BLEDevice> deviceList = BluetoothHelper.getInstance().getDFUDevice(this.deviceList);
            if (deviceList != null) {
                Logger.info(SwiftTrackerBluetoothManager.class, "Devices list returned: " + deviceList.size());

                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(deviceList.get(0).getName());
                bluetoothData.setMacAddress(deviceList.get(0).getDevice().getAddress());
                disconnectWithDelay();
                return bluetoothData;
            } else {
                return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Reconnects a tracker after a firmware update and writes its device id back. When the tracker
     * has no id, it is first located by serial number. Success sets the firmware update state to
     * Idle and returns the bluetoothData from the version read.
     */
    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (tracker == null || tracker.getId() == null) {
                    // The state is set to Idle before the search, so initScanFilters and
                    // replaceSet look for the normal service rather than the update service.
                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                    BluetoothData bData = tracker.getSerialNumber() == null ? null : searchForUserTrackerSerial(tracker.getSerialNumber());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (bData != null && bData.getErrorInfo() == null) {
                        //continue
                    } else {
                        // If the serial search fails, the state is set to Updated and code 103 is
                        // returned.
                        IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                        disconnectWithDelay();
                        return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                            if (bluetoothData.getFormattedVer() != null) {
                                // A version string must be present before the steps tracker token
                                // is written as the device id. Only after that write succeeds does
                                // the state return to Idle.
                                setDeviceId(tracker.getStepsTrackerToken());
                                countDownLatch.await(10L, TimeUnit.SECONDS);
                                if (lastCommentSuccess) {
                                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                                    return bluetoothData;
                                } else {
                                    return generateBluetoothData(String.valueOf(105), "Tracker set device id failed");
                                }
                            } else {
                                return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Either writes the steps tracker token as the device id or clears all 30 days of activity,
     * depending on isOnlySetDeviceId. In the clearing case, the full loop must finish within the
     * single ten-second wait.
     */
    @Override
    public synchronized BluetoothData setupTracker(boolean isOnlySetDeviceId, Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10L, TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if (isOnlySetDeviceId) {
                        setDeviceId(tracker.getStepsTrackerToken());
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    } else {
                        timeIndex = 0;
                        countDownLatch = new CountDownLatch(1);
                        clearAllActivityData();
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                    }
                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Failed to setDeviceId or clearAllData");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor and creates typed arrays for the platform.
     */
    public static final Creator<SwiftTrackerBluetoothManager> CREATOR = new Creator<SwiftTrackerBluetoothManager>() {
        @Override
        public SwiftTrackerBluetoothManager createFromParcel(Parcel in) {
            return new SwiftTrackerBluetoothManager(in);
        }

        @Override
        public SwiftTrackerBluetoothManager[] newArray(int size) {
            return new SwiftTrackerBluetoothManager[size];
        }
    };

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. Lists are written as typed
     * lists, bluetoothData as a Parcelable and the success flag as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LCAT);
        dest.writeTypedList(activityList);
        dest.writeStringList(rawSleepDataList);
        dest.writeSerializable(dataObj);
        dest.writeInt(deviceYear);
        dest.writeInt(deviceMonth);
        dest.writeInt(deviceDay);
        dest.writeInt(stepIndex);
        dest.writeInt(NUM_DAYS);
        dest.writeInt(sleepDataIndex);
        dest.writeInt(alarmIndex);
        dest.writeInt(MAX_ALARM);
        // A null last command is written as -1, which the constructor turns back into null. Any
        // other value is stored by ordinal.
        dest.writeInt(mLastCommand == null ? -1 : mLastCommand.ordinal());
        dest.writeInt(timeIndex);
        dest.writeTypedList(mAlarmList);
        dest.writeParcelable(bluetoothData, flags);
        dest.writeByte((byte) (lastCommentSuccess ? 1 : 0));
    }
}
