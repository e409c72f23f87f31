/*
 * Drives a Bluetooth LE fitness tracker over a request-and-reply byte protocol. Public wrapper
 * methods connect, send one command through a private builder and then block on countDownLatch;
 * parseJStyleCommand decodes each reply. Every builder records its request in mLastCommand,
 * hex-encodes it with wrapCommand and writes it to characteristic. parseJStyleCommand switches on
 * mLastCommand, checks the reply's first byte, and either sends the next request of a multi-packet
 * read or reports through triggerCallback. Steps, sleep, workout and heart-rate reads collect into
 * instance lists and cursors such as stepIndex, sleepDataIndex and workoutIndex, so the matching
 * reset method must start each read before replies arrive. Results travel in the shared
 * bluetoothData object, and the manager can be passed as a Parcelable.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.model.DeviceMode;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.RealtimeBLEDataListener;
import com.ixsanex.ixsanex.model.AlarmItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.io.UnsupportedEncodingException;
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
 * countDownLatch, lastCommentSuccess, mConnectionState, bluetoothData, mLastCommand,
 * characteristic and the connect, write and callback helpers are not declared in this class and
 * come from BaseTrackerBluetoothManager or its ancestors. The wrappers below read them after every
 * wait.
 */
public class SpurTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {

    private static final String LOG_PREFIX = "SpurTrackerBluetoothManager";
    /**
     * LCAT is the first value written to and read from the parcel. The log override below does not
     * use it, because it always tags messages with this class.
     */
    private String LCAT = "SpurTrackerBluetoothManager";

    //region Enum
    private enum TrackerMode {
        Auto,
        Manual
    }

    /**
     * Off must stay at ordinal 0 and On at ordinal 1. The builders send the ordinal as "00" or
     * "01", and the wrappers map a stored option value to a constant with Enabled.values()[value],
     * so 0 and 1 map directly and any other value throws ArrayIndexOutOfBoundsException.
     */
    private enum Enabled {
        Off,
        On
    }

    /**
     * setWristRaise resolves a stored text value with WristOption.valueOf, so only the exact names
     * "Right" and "Left" are accepted. Their ordinals 0 and 1 are the byte sent.
     */
    private enum WristOption {
        Right,
        Left
    }
    //endregion

    private ArrayList<FitnessData> activityList = new ArrayList<FitnessData>();
    /**
     * Holds hex strings of sleep packets whose flag byte is FF and that are newer than the stored
     * sleep mark. A full sync groups them into one SleepData and then starts a fresh list. A
     * single-day read returns them ungrouped.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<String>();
    /**
     * Holds the grouped sleep records built during a full sync. syncStepsTracker replaces the list
     * before reading and then hands it out through setSleepDataList.
     */
    private List<SleepData> sleepDataList = new ArrayList<SleepData>();
    /**
     * Holds the five alarm slots that setAlarm prepares. setSingleAlarmItem reads them one by one
     * through alarmIndex.
     */
    private List<AlarmData> mAlarmList = new ArrayList<AlarmData>();
    /**
     * Receives heart-rate samples from both history reply branches. getRealTimeHR and
     * getHistoryHRByDate replace it with an empty list before each read, so samples never mix
     * between reads.
     */
    private List<HeartRateData> heartRateDataList = new ArrayList<HeartRateData>();
    private List<WorkoutData> workoutDataList = new ArrayList<WorkoutData>();
    private HashMap dataObj = new HashMap();

    private int deviceYear = 0;
    private int deviceMonth = 0;
    private int deviceDay = 0;
    /**
     * Holds the day offset of the next steps request. Each write increments it. The day-list end
     * marker sets it to NUM_DAYS so that getSomeDaySteps takes its finishing branch.
     */
    private int stepIndex = 0;
    /**
     * Sets the number of day offsets a steps read may request. getSteps overwrites it on every
     * read, so 15 only matters if getSomeDaySteps ran without getSteps.
     */
    private int NUM_DAYS = 15; //15 days
    /**
     * Holds the day index of the next sleep request. It counts down after each write, and a
     * negative value means every asked-for day has been requested.
     */
    private int sleepDataIndex = 0;
    /**
     * Marks the alarm slot being written or read. setSingleAlarmLabel advances it, and it runs
     * from 0 up to MAX_ALARM.
     */
    private int alarmIndex = 0;
    /**
     * Sets the slot count the tracker takes. Both the alarm write loop and the alarm read loop
     * stop when alarmIndex reaches it.
     */
    private int MAX_ALARM = 5;
    /**
     * Holds the next slot for clearActivityData while clearAllActivityData walks through slots 0
     * to 29. A value above 29 ends the walk and resets it to 0.
     */
    private int timeIndex = 0;
    /**
     * When true, incoming real-time heart-rate readings are no longer forwarded to
     * realtimeBLEDataListener. setRealTimeHR sets it from the on or off action it sends.
     */
    private boolean isStopHR = false;
    /**
     * getHistoryHR sets this to the index just requested plus one, so the reply handler can ask
     * for the following page by passing hrIndex back.
     */
    private int hrIndex = 0;
    /**
     * Holds the workout record being built. Part 0 of a record creates it with start, duration and
     * active time, and part 1 adds distance, calories and steps before it is listed.
     */
    private WorkoutData workoutData;
    /**
     * Holds the index of the next workout record to request. getWorkoutByDate resets it to 0, and
     * the read stops once it passes 99.
     */
    private int workoutIndex = 0;
    private Long lastWorkoutDate;
    /**
     * Selects full-sync sleep handling. When true, a non-FF packet closes the current run into a
     * SleepData, and an empty day moves on to the next index instead of ending the read.
     */
    private Boolean syncAll = false;
    /**
     * Holds the start time in tracker seconds from part 0 of a workout record. Part 1 compares it
     * with the stored workout mark, which it also advances to this value.
     */
    private int rawStartTime = 0;
    /**
     * A single Calendar reused for every history heart-rate packet. Each packet resets its time
     * zone and time before 12 samples are stamped backwards from it.
     */
    private Calendar timestamp = Calendar.getInstance();
    private String mSleepLastSync = null;
    private long mWorkoutLastSync = 0;
    private String mHRLastSync = null;
    private String mFitnessLastSync = null;

    //region Overridden Functions
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    void initScanFilters() {

        // While a firmware update is in progress, the scan filters on the update service.
        // Otherwise it filters on the normal service, so one scan never mixes both kinds of
        // devices.
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build();
            addFilters(scanFilter);
        } else {
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build();
            addFilters(scanFilter);
        }
    }


    /**
     * Decides whether a scan result joins deviceList. The advertised service must match the mode
     * picked from the firmware update status, and outside update mode the device name must also
     * match.
     */
    @Override
    void replaceSet(BLEDevice bleDevice, String scanRecord) {
        if (deviceList != null) {
            if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
                // In update mode only the service is checked, not the name. A tracker in update
                // mode may advertise a different name.
                if (scanRecord.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                    // When add reports the device is already present, the old entry is removed and
                    // the new object inserted. The stored object is then the latest scan result,
                    // with its newer data.
                    if (!deviceList.add(bleDevice)) {
                        deviceList.remove(bleDevice);
                        deviceList.add(bleDevice);
                    }
                }
            } else {
                if (scanRecord.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE)) {
                    // A null name is rejected before the comparison. The name must equal the
                    // R.string.ixsanex_spur resource, ignoring case.
                    if (bleDevice.getName() != null && bleDevice.getName().equalsIgnoreCase(MainApplication.getInstance().getString(R.string.ixsanex_spur))) {
                        if (!deviceList.add(bleDevice)) {
                            deviceList.remove(bleDevice);
                            deviceList.add(bleDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes one reply packet. Dispatch goes by mLastCommand, the request most recently sent, not
     * by any code in the reply. The first byte is then compared with the success code expected for
     * that request. Multi-packet reads continue from inside this method by writing the next
     * request. Finished exchanges report through triggerCallback, while set commands whose reply
     * matches neither the success nor the error code report nothing.
     */
    @Override
    public void parseJStyleCommand(byte[] returnData) {
        log("parseJStyleCommand: return data : " + returnData, "i");
        // For a byte argument, %02X prints the unsigned value with two upper-case digits, so 0xF0
        // gives "F0" and 0x05 gives "05". That is the form WearableCommands codes are compared in.
        String command = String.format("%02X", returnData[0]).toString();
        log("fitness byte[0]: " + command + ", " + mLastCommand, "i");

        switch (mLastCommand) {
            // Day packets of the steps read. Each day comes as a first packet with index byte 00
            // and a second with a non-zero index, and an index of FF ends the list.
            case COMMAND_GET_STEP:
                log("parseJStyleCommand: firstByte: " + command, "i");
                if (command.equals(WearableCommands.GET_JSTYLE_STEPS_SUCCESS)) {
                    // The index byte tells the packets apart: FF ends the list, 00 carries steps
                    // and calories, and any other value carries distance and active time.
                    byte index = returnData[1];
                    byte[] year = {returnData[3]};
                    byte[] month = {returnData[4]};
                    byte[] day = {returnData[5]};
                    // Date bytes are read digit for digit: the hex text of the byte is used as
                    // decimal. A month byte 0x09 gives "09" and a day byte 0x12 gives "12", and
                    // the year byte's two digits get "20" put in front.
                    String syear = "20" + StringUtils.byteToHexString(year[0]);
                    String sMonth = StringUtils.byteToHexString(month[0]);
                    String sDay = StringUtils.byteToHexString(day[0]);
                    // Month and day are padded to two digits so the string has the same yyyy-MM-dd
                    // shape as the detail record's date. getActivityData can then find today's
                    // record by plain comparison.
                    String dateStr = syear + "-" + StringUtils.pad(sMonth, "0", 2, true) + "-" + StringUtils.pad(sDay, "0", 2, true);

                    // Packets dated after today are skipped entirely, both their data and the
                    // last-sync update below.
                    boolean isInvalidSteps = GeneralUtil.isInvalidFuture(syear, sMonth, sDay);
                    log("isInvalidSteps: " + isInvalidSteps, "i");

                    if (!isInvalidSteps) {
                        //if current set not exist yet for current date, create it, else get the existing one
                        FitnessData data = getActivityData(dateStr);
                        if (data == null) {
                            data = new FitnessData();
                        }

                        log("parseJStyleCommand: -------- fitness steps: " + data.getSteps() + " date " + syear + "" + sMonth + "" + sDay, "i");
                        data.setDate(dateStr);
                        // Setting stepIndex to NUM_DAYS makes the following getSomeDaySteps call
                        // deliver activityList instead of asking for another day.
                        if (index == (byte) 0xFF) {
                            stepIndex = NUM_DAYS;
                            getSomeDaySteps(); //steps end, check steps data
                        } else if (index == (byte) 0x00) {
                            byte[] step = {returnData[6], returnData[7], returnData[8]};
                            // BigInteger with signum 1 reads the three bytes as an unsigned
                            // big-endian number. For example, {0x00, 0x27, 0x10} gives 10000
                            // steps.
                            int steps = new BigInteger(1, step).intValue();

                            byte[] calories = {returnData[12], returnData[13], returnData[14]};
                            int caloriesGained = new BigInteger(1, calories).intValue();

                            Logger.info(SpurTrackerBluetoothManager.class, "Tracker getStep: " + syear + "-" + sMonth + "-" + sDay + " | steps: " + steps);

                            //if current set does not exist, create data and add new arr
                            if (!isActivityDataExist(dateStr)) {
                                // A record is added only when its date is not yet listed, so a day
                                // already filled by the detail read keeps those values. The year
                                // test drops packets whose year byte is 00, since "2000" does not
                                // exceed 2000.
                                if (Integer.parseInt(syear) > 2000) {
                                    data.setSteps(steps);
                                    // Integer division drops the last two digits. A raw value of
                                    // 12345 is stored as 123 calories.
                                    data.setCalories(caloriesGained / 100);
                                    activityList.add(data);
                                    log("parseJStyleCommand: add fitness index : " + index + ",step: " + data.getSteps(), "i");
                                }
                            }
                        } else {
                            // The second packet of a day puts active time in bytes 9 to 10 and
                            // distance in bytes 6 to 8, both unsigned big-endian.
                            byte[] time = {returnData[9], returnData[10]};
                            int activeTime = new BigInteger(1, time).intValue();
                            byte[] dist = {returnData[6], returnData[7], returnData[8]};
                            float distance = new BigInteger(1, dist).floatValue();
                            if (isActivityDataExist(dateStr)) {
                                if (Integer.parseInt(syear) > 2000) {
                                    // The values go to the last element of activityList, which
                                    // relies on this day's first packet having been appended just
                                    // before.
                                    activityList.get(activityList.size() - 1).setActiveTime(activeTime);
                                    // Distance is divided by 100 and rounded to two decimals
                                    // through text. A raw value of 1234 becomes "12.34" and then
                                    // 12.34f.
                                    String dist1 = GeneralUtil.formatString(null, "%.2f", (distance / 100));
                                    distance = Float.parseFloat(dist1);
                                    activityList.get(activityList.size() - 1).setDistance(distance);
                                }
                            }
                            // Only the second packet asks for the next day. After the first packet
                            // the manager waits for the second one of the same day.
                            getSomeDaySteps();
                        }

                        // The fitness mark is stored as yyMMdd: characters 2 to 3 of the
                        // four-digit year followed by the padded month and day.
                        String lastSyncDate = syear.substring(2, 4) + "" + StringUtils.pad(sMonth, "0", 2, true) + "" + StringUtils.pad(sDay, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(lastSyncDate);

                    } else {
                        //Skip invalid step and retrieve next step
                        if (index != (byte) 0) {
                            // A future day is passed over once its second packet arrives, so both
                            // packets of that day are consumed before the next request.
                            getSomeDaySteps();
                        }
                    }
                } else {
                    // Any reply whose first byte is not the steps success code fails the whole
                    // read.
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Reply to the first request of a steps read, which carries today's totals in one
            // packet. The date comes from bluetoothData when a device-time reply filled it
            // earlier, as syncStepsTracker does just before; otherwise the phone's date is used.
            case COMMAND_GET_DETAIL_STEP:
                if (command.equals(WearableCommands.GET_JSTYLE_DETAIL_STEP_SUCCESS)) {
                    String syear = "", sMonth = "", sDay = "";
                    Calendar cal = Calendar.getInstance();

                    if (bluetoothData == null) {
                        // Calendar.MONTH is zero-based, hence the +1 to match the 1 to 12 month
                        // carried by the device-time reply.
                        syear = Integer.toString(cal.get(Calendar.YEAR));
                        sMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
                        sDay = Integer.toString(cal.get(Calendar.DATE));
                    } else {
                        syear = Integer.toString(bluetoothData.getYear());
                        sMonth = Integer.toString(bluetoothData.getMonth());
                        sDay = Integer.toString(bluetoothData.getDay());
                    }

                    boolean isInvalidFuture = GeneralUtil.isInvalidFuture(syear, sMonth, sDay);
                    if (!isInvalidFuture) {
                        // The detail packet uses other offsets than the day packets: steps in
                        // bytes 1 to 3, calories in 7 to 9, distance in 10 to 12 and active time
                        // in 13 to 14.
                        byte[] step = {returnData[1], returnData[2], returnData[3]};
                        int steps = new BigInteger(1, step).intValue();
                        byte[] time = {returnData[13], returnData[14]};
                        int activeTime = new BigInteger(1, time).intValue();
                        byte[] dist = {returnData[10], returnData[11], returnData[12]};
                        // Here the distance is formatted before the division by 100 below. A raw
                        // value of 1234 becomes 1234.00 and is stored as 12.34.
                        String dist1 = GeneralUtil.formatString(null, "%.2f", new BigInteger(1, dist).floatValue());
                        float distance = Float.parseFloat(dist1);
                        byte[] cal1 = {returnData[7], returnData[8], returnData[9]};
                        int calories = new BigInteger(1, cal1).intValue();

                        FitnessData data = new FitnessData();
                        data.setDate(syear + "-" + StringUtils.pad(sMonth, "0", 2, true) + "-" + StringUtils.pad(sDay, "0", 2, true));
                        data.setSteps(steps);
                        data.setActiveTime(activeTime);
                        data.setDistance(distance / 100);
                        data.setCalories(calories / 100);
                        // No duplicate check is needed here, because getSteps cleared activityList
                        // just before the read began.
                        activityList.add(data);

                        String lastSyncDate = syear.substring(2, 4) + "" + StringUtils.pad(sMonth, "0", 2, true) + "" + StringUtils.pad(sDay, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(lastSyncDate);

                        log("parseJStyleCommand: active time data -----------------------> " + activeTime, "i");
                        Logger.info(SpurTrackerBluetoothManager.class, "Tracker getStep: " + syear + "-" + sMonth + "-" + sDay + " | steps: " + steps);
                    }
                    // The command switches to COMMAND_GET_STEP before the next request, because
                    // getSomeDaySteps does not set mLastCommand itself and the coming replies must
                    // reach the day-packet branch. The switch happens even when the date was in
                    // the future.
                    mLastCommand = ACTION_TYPE.COMMAND_GET_STEP;
                    getSomeDaySteps();
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Each sleep request names one day index, and the tracker answers with packets for
            // successive slot indexes of that day.
            case COMMAND_GET_SLEEP_DATA:
                if (command.equals(WearableCommands.GET_JSTYLE_SLEEP_DATA_SUCCESS)) {
                    // The slot index in byte 5 is parsed as hex, giving its true value. The date
                    // bytes are read as decimal text instead.
                    int indexSleep = Integer.parseInt(StringUtils.byteToHexString(returnData[5]), 16);

                    // F0 in byte 1 marks a packet that carries sleep slots.
                    if (StringUtils.byteToHexString(returnData[1]).equalsIgnoreCase("F0")) {
                        log("parseJStyleCommand: index: " + indexSleep + ", data: " + StringUtils.byteArrayToHexString(returnData), "i");

                        String sYear = StringUtils.byteToHexString(returnData[2]);
                        String sMonth = StringUtils.byteToHexString(returnData[3]);
                        String sDay = StringUtils.byteToHexString(returnData[4]);
                        String sIndex = StringUtils.byteToHexString(returnData[5]);
                        String sIsSleep = StringUtils.byteToHexString(returnData[6]);
                        log("parseJStyleCommand: " + sYear + sMonth + sDay + sIndex, "i");
                        log("parseJStyleCommand: is sleep: " + returnData[6] + ", parse: " + StringUtils.byteToHexString(returnData[6]), "i");

                        boolean isInvalidFutureSleep = GeneralUtil.isInvalidFuture("20" + sYear, sMonth, sDay);
                        log("isInvalidFutureSleep: " + isInvalidFutureSleep, "i");
                        if (!isInvalidFutureSleep) {
                            // Only slots flagged FF in byte 6 are stored. Each one is kept only
                            // when it is newer than the stored sleep mark.
                            if (sIsSleep.compareTo("FF") == 0) {
                                String lastSyncIndex = IxsanexPreferenceManager.getInstance().getSleepLastSyncDate();
                                // When the preference holds nothing, a computed default mark from
                                // GeneralUtil is used.
                                if (lastSyncIndex == null || TextUtils.isEmpty(lastSyncIndex)) {
                                    lastSyncIndex = GeneralUtil.getLastSleepSyncDate();
                                }

                                Logger.info(SpurTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: lastSync: " + lastSyncIndex);
                                if (lastSyncIndex != null) {
                                    // The stored mark is six date characters followed by the slot
                                    // index in hex. A mark ending in "1F" gives sLastIndex 31.
                                    int sLastIndex = Integer.parseInt(lastSyncIndex.substring(6), 16);
                                    log("parseJStyleCommand: raw index: " + indexSleep + ", lastSyncIndex: " + sLastIndex + ", lastSync: " + lastSyncIndex, "i");
                                    String sLastDate = lastSyncIndex.substring(0, 2) + lastSyncIndex.substring(2, 4) + lastSyncIndex.substring(4, 6);
                                    String rawDate = sYear + sMonth + sDay;
                                    log("parseJStyleCommand:  ---------------> lastSyc date: " + sLastDate + ", raw date : " + rawDate + ", compare: " + sLastDate.compareTo(rawDate), "i");
                                    // The dates compare as strings because every part is two
                                    // digits wide. On the same day only higher slot indexes pass;
                                    // a stored date earlier than the packet accepts every slot; a
                                    // later stored date rejects the packet.
                                    if (sLastDate.compareTo(rawDate) == 0) {
                                        if (indexSleep > sLastIndex) {
                                            String sLastSyncDateNew = sYear + sMonth + sDay + sIndex;
                                            // The mark moves to each accepted slot in turn, so
                                            // after the read it names the newest slot kept.
                                            IxsanexCache.getInstance().updateSleepLastSyncDate(sLastSyncDateNew);
                                            log("parseJStyleCommand: --------add sleep last sync ----------> " + sLastSyncDateNew, "i");
                                            rawSleepDataList.add(StringUtils.byteArrayToHexString(returnData));
                                        }
                                    } else if (sLastDate.compareTo(rawDate) < 0) {
                                        String sLastSyncDateNew = sYear + sMonth + sDay + sIndex;
                                        IxsanexCache.getInstance().updateSleepLastSyncDate(sLastSyncDateNew);
                                        log("parseJStyleCommand: --------add sleep last sync ----------> " + sLastSyncDateNew, "i");
                                        rawSleepDataList.add(StringUtils.byteArrayToHexString(returnData));
                                    }
                                }
                            } else {
                                // A non-FF slot closes a run: during a full sync the collected
                                // lines become one SleepData record. In a single-day read the
                                // lines keep collecting across runs and are returned raw.
                                if (syncAll) {
                                    if (rawSleepDataList.size() > 0) {
                                        SleepData sleepData = generateSleepRecordFromRawData(rawSleepDataList);
                                        sleepDataList.add(sleepData);
                                        rawSleepDataList = new ArrayList<>();
                                    }
                                }
                            }
                        }

                        // Slot 0x5F (95) is the last one this branch waits for. It triggers the
                        // request for the next day index, and the break skips the rest of the
                        // case.
                        if (indexSleep == 0x5F) {
                            getSleepDataByLastSyncDate();
                            break;
                        }

                    } else {
                        // In a full sync an empty day moves on to the next index. A single-day
                        // read ends here; the raw slots gathered, if any, are the result.
                        if (syncAll) {
                            getSleepDataByLastSyncDate();
                            break;
                        } else {
                            log("Sleepdata size: " + rawSleepDataList.size(), "i");
                            triggerCallback(null, true, null);
                            break;
                        }
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // The simple set commands below share one shape. Their success code reports success.
            // Those that also name an error code report failure only on that code, so any other
            // first byte reports nothing.
            case COMMAND_SET_TIME:
                if (command.equals(WearableCommands.SET_JSTYLE_TIME_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_JSTYLE_TIME_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_CODE:
                if (command.equals(WearableCommands.SET_JSTYLE_CODE_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_JSTYLE_CODE_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_GOALS:
                if (command.equals(WearableCommands.SET_JSTYLE_GOALS_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_JSTYLE_GOALS_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // This status request is checked against the battery success code. Byte 1 is read as
            // decimal text, so 0x85 gives 85 percent.
            case COMMAND_GET_MEMORY_STATUS:
                if (command.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    String batteryStatus = StringUtils.byteToHexString(returnData[1]);
                    // A byte with a hex letter digit, such as 0x1A, makes Integer.parseInt throw
                    // NumberFormatException.
                    int percentage = Integer.parseInt(batteryStatus);
                    // A fresh BluetoothData replaces whatever an earlier reply had stored there.
                    bluetoothData = new BluetoothData();
                    bluetoothData.setBatteryData(percentage);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_OTA:
                log("Set OTA: " + command, "i");
                if (command.equals(WearableCommands.SET_OTA_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // On success the existing bluetoothData is reported unchanged, whatever earlier
            // replies left in it.
            case COMMAND_SET_DEVICE_ID:
                if (command.equals(WearableCommands.SET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_GET_DEVICE_ID:
                if (command.equals(WearableCommands.GET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    // Bytes 6 to 11 become a 12-character hex device ID. searchForUserTracker
                    // compares it, ignoring case, with the ID it expects.
                    byte[] deviceID = {returnData[6], returnData[7], returnData[8], returnData[9], returnData[10], returnData[11]};
                    String sDeviceID = StringUtils.byteArrayToHexString(deviceID);
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }

                    log("deviceId of tracker: " + sDeviceID, "i");

                    bluetoothData.setDeviceID(sDeviceID);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_GET_VERSION:
                // Bytes 1 to 5 hold the version text and bytes 6 to 15 the model text.
                if (command.equals(WearableCommands.GET_JSTYLE_VERSION_SUCCESS)) {
                    String temp = "";
                    StringBuilder output = new StringBuilder();
                    byte[] jstyleVersion = {returnData[1], returnData[2], returnData[3], returnData[4], returnData[5]};

                    for (byte tempByte : jstyleVersion) {   // Only get ASCII accepted value and discard the rests.
                        // Going through hex text turns the signed byte into 0 to 255. The 33
                        // threshold drops zero bytes, control characters and spaces.
                        int tempInt = Integer.parseInt(StringUtils.byteToHexString(tempByte), 16);
                        if (tempInt >= 33) {
                            temp = Character.toString((char) tempInt);
                            output.append(temp);
                        }
                    }

                    String version = output.toString().replace("u0000", "");
                    log("Version formatted: " + version, "i");
                    output = new StringBuilder();
                    byte[] jstyleModel = {returnData[6], returnData[7], returnData[8], returnData[9], returnData[10], returnData[11], returnData[12], returnData[13], returnData[14], returnData[15]};

                    for (byte tempByte : jstyleModel) {   // Only get ASCII accepted value and discard the rests.
                        int tempInt = Integer.parseInt(StringUtils.byteToHexString(tempByte), 16);
                        if (tempInt >= 33) {
                            temp = Character.toString((char) tempInt);
                            output.append(temp);
                        }
                    }

                    // After the code filter, the model keeps only letters, digits and hyphens.
                    String formattedModel = output.toString().replaceAll("[^A-Za-z0-9-]", "").replaceAll(" ", "");

                    if (formattedModel.equals("")) {
                        formattedModel = "Swift-1";   // If no model name is available, fall back to a default model name.
                    }

                    log("Model formatted: " + formattedModel, "i");

                    // An existing bluetoothData is reused, not replaced, so fields set by earlier
                    // replies in the same wrapper, such as device time, stay with it.
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }

                    bluetoothData.setFormattedModel(formattedModel);
                    bluetoothData.setFormattedVer(version);

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_VIBRATION:
                if (command.equals(WearableCommands.SET_JSTYLE_VIBRATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_24_HR:
                if (command.equals(WearableCommands.SET_24_HR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Either success code moves on to the next slot through clearAllActivityData, which
            // reports success only after slot 29.
            case COMMAND_CLEAR_ACTIVITY_DATA:
                if (command.equals(WearableCommands.CLEAR_ACTIVITY_DATA_SUCCESS) || command.equals(WearableCommands.CLEAR_ACTIVITY_DATA_SUCCESS_2)) {
                    clearAllActivityData();
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_DISTANCE_UNIT:
                if (command.equals(WearableCommands.SET_DISTANCE_UNIT_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_USER_INFO:
                if (command.equals(WearableCommands.SET_USER_DATA_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Bytes 1 to 6 hold year, month, day, hour, minute and second, each read as decimal
            // text. The result feeds the detail steps date and the midnight check in
            // syncStepsTracker.
            case COMMAND_GET_DEVICE_TIME:
                if (command.equals(WearableCommands.GET_JSTYLE_DEVICE_TIME_SUCCESS)) {
                    String year = StringUtils.byteToHexString(returnData[1]);
                    String month = StringUtils.byteToHexString(returnData[2]);
                    String day = StringUtils.byteToHexString(returnData[3]);
                    String hour = StringUtils.byteToHexString(returnData[4]);
                    String minute = StringUtils.byteToHexString(returnData[5]);
                    String second = StringUtils.byteToHexString(returnData[6]);

                    if (bluetoothData == null)
                        bluetoothData = new BluetoothData();

                    // Only the last two year digits are sent, so "20" is put in front before
                    // parsing.
                    bluetoothData.setYear(Integer.parseInt("20" + year));
                    bluetoothData.setMonth(Integer.parseInt(month));
                    bluetoothData.setDay(Integer.parseInt(day));
                    bluetoothData.setHour(Integer.parseInt(hour));
                    bluetoothData.setMinute(Integer.parseInt(minute));
                    bluetoothData.setSecond(Integer.parseInt(second));

                    Logger.info(SpurTrackerBluetoothManager.class, "Tracker current datetime: " + bluetoothData.getYear() + "-" + bluetoothData.getMonth() + "-" + bluetoothData.getDay());

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // The device-mode reply is checked against the sleep success code, the only mode
            // setDeviceMode is given in this class.
            case COMMAND_SET_DEVICE_MODE:
                if (command.equals(WearableCommands.GET_JSTYLE_SET_SLEEP_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // This reply is compared but the result is not used, and no callback follows.
            case COMMAND_GET_SLEEP:
                command.equals(WearableCommands.GET_JSTYLE_GET_SLEEP_SUCCESS);
                break;
            // Only a failure reports here. Success for the whole alarm write is reported by
            // setSingleAlarmItem after the fifth slot.
            case COMMAND_SET_ALARM:
                if (!command.equals(WearableCommands.GET_JSTYLE_SET_ALARM_SUCCESS)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_NOTIFICATION:
                if (command.equals(WearableCommands.SET_JSTYLE_NOTIFICATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Bytes 1 to 14 hold the serial number. Zero bytes are skipped, so shorter serials
            // carry no trailing characters.
            case COMMAND_GET_SERIALID:
                if (command.equals(WearableCommands.GET_SERIALID_SUCCESS)) {
                    int temp = 0;
                    StringBuilder output = new StringBuilder();
                    byte[] serialID = {returnData[1], returnData[2], returnData[3], returnData[4], returnData[5], returnData[6],
                            returnData[7], returnData[8], returnData[9], returnData[10], returnData[11], returnData[12],
                            returnData[13], returnData[14]};

                    for (byte tempByte : serialID) {   // Skip null bytes.
                        temp = Integer.parseInt(StringUtils.byteToHexString(tempByte), 16);
                        if (temp != 0) {
                            output.append((char) temp);
                        }
                    }

                    String ret = output.toString();
                    ret = ret.replace("[^A-Za-z0-9]", "");
                    log("SerialID formatted: " + ret, "i");

                    bluetoothData = new BluetoothData();
                    bluetoothData.setSerialNumber(ret);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Byte 1 carries one reading, read as unsigned through hex text; 0x48 gives 72.
            case COMMAND_SET_REALTIMEHR:
                if (command.equals(WearableCommands.SET_REALTIMEHR_SUCCESS)) {
                    String heartRate = StringUtils.byteToHexString(returnData[1]);
                    int HR = Integer.parseInt(heartRate, 16);
                    log("HeartRate returned: " + HR, "i");

                    bluetoothData = new BluetoothData();

                    bluetoothData.setHeartrate(HR);

                    // Once setRealTimeHR(Off) has set isStopHR, late readings still complete the
                    // exchange but no longer reach the listener.
                    if (!isStopHR) {
                        if (realtimeBLEDataListener != null) {
                            realtimeBLEDataListener.onDataReceived(bluetoothData);
                        }
                    }

                    triggerCallback(null, true, null);
                } else {
                    // Any other reply is passed to the listener as error code 112 before the
                    // exchange fails.
                    if (realtimeBLEDataListener != null) {
                        realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                    }
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_STARTHR:
                if (command.equals(WearableCommands.SET_STARTHR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_STARTHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_CUSTOM_DISPLAY:
                if (command.equals(WearableCommands.SET_CUSTOM_DISPLAY_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_CUSTOM_DISPLAY_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // The sample read that follows stopping a measurement: getRealTimeHR requests history
            // page 0 under this command.
            case COMMAND_GET_REALTIMEHR:
                if (command.equals(WearableCommands.GET_HISTORYHR_SUCCESS)) {
                    // The cast keeps the byte signed, so 0xFF becomes -1. Packets numbered 2 or
                    // lower, other than -1, carry samples.
                    int packet = ((int) returnData[1]);
                    if (packet <= 2 && packet != -1) {
                        String year = StringUtils.byteToHexString(returnData[2]);
                        String month = StringUtils.byteToHexString(returnData[3]);
                        String day = StringUtils.byteToHexString(returnData[4]);
                        String hour = StringUtils.byteToHexString(returnData[5]);
                        String minutes = StringUtils.byteToHexString(returnData[6]);

                        // Times are built in the user's time zone from the cache, not the phone's.
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        cal.set(Integer.parseInt("20" + year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minutes), 0);
                        // The first sample is stamped two minutes after the packet time, and each
                        // following one 10 seconds earlier. A packet at 10:15 gives 10:17:00,
                        // 10:16:50 and so on down to 10:15:10.
                        cal.add(Calendar.MINUTE, 2);

                        // Bytes 7 to 18 hold 12 one-byte samples.
                        for (int x = 7; x < 19; ++x) {
                            HeartRateData hrd = new HeartRateData();

                            String sHeartRate = StringUtils.byteToHexString(returnData[x]);
                            int heartRate = Integer.parseInt(sHeartRate, 16);

                            String dateStr = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
                            String hrStr = "[" + packet + "]:" + " " + dateStr + " --- " + heartRate;
                            log("History HeartRate returned: " + hrStr, "i");

                            hrd.setDate(dateStr);
                            hrd.setHeartRate(heartRate);
                            hrd.setActivityMode(DeviceMode.Activity);

                            heartRateDataList.add(hrd);

                            cal.add(Calendar.SECOND, -10);
                        }

                        // The heart-rate mark is set to the packet time itself, without the
                        // two-minute shift used for the samples.
                        cal = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        cal.set(Integer.parseInt("20" + year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minutes), 0);
                        IxsanexCache.getInstance().updateHeartRateLastSyncDate(cal);

                    } else if (packet == 3) {
                        // Packet 3 only attaches the collected list to a new bluetoothData. The
                        // report comes with the end packet.
                        bluetoothData = new BluetoothData();
                        bluetoothData.setHeartRateDatas(heartRateDataList);
                    } else if (packet == 255 || packet == 100 || packet == -1) {
                        triggerCallback(bluetoothData, true, null);
                    }
                } else if (command.equals(WearableCommands.GET_HISTORYHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Paged history read started by getHistoryHRByDate. Each request names a page index,
            // and packet 100 in byte 1 closes a page.
            case COMMAND_GET_HISTORYHR:
                if (command.equals(WearableCommands.GET_HISTORYHR_SUCCESS)) {
                    int packet = ((int) returnData[1]);

                    // After the signed cast, 0xFF is -1, which ends the read and reports every
                    // sample collected.
                    if (packet == 0xFF || packet == -1) {
                        bluetoothData.setHeartRateDatas(heartRateDataList);
                        log("parseJStyleCommand: --- added heart rate --- size: " + heartRateDataList.size(), "i");
                        triggerCallback(bluetoothData, true, null);
                    } else {
                        // The shared timestamp is put back in the user's zone before each packet
                        // sets it.
                        timestamp.setTimeZone(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        String year = "20" + StringUtils.byteToHexString(returnData[2]);
                        String month = StringUtils.byteToHexString(returnData[3]);
                        String day = StringUtils.byteToHexString(returnData[4]);
                        String hour = StringUtils.byteToHexString(returnData[5]);
                        String minutes = StringUtils.byteToHexString(returnData[6]);
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));

                        //if this data is greater than current, do the foreach or else just execute to next hour even if hr from tracker is 100
                        boolean isInvalidFuture = GeneralUtil.isInvalidFuture(year, month, day);
                        if (!isInvalidFuture) {
                            // The last stored heart-rate time is the baseline. Only packets after
                            // it add samples.
                            long lastHeartRateSyncTime = GeneralUtil.getHeartRateLastRecordTime();
                            cal.setTimeInMillis(lastHeartRateSyncTime);
                            Calendar trackerDate = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                            trackerDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minutes), 0);
                            // Milliseconds are cleared so that equal times compare equal.
                            trackerDate.set(Calendar.MILLISECOND, 0);

                            long lastCalValue = cal.getTimeInMillis();
                            long trackerCalValue = trackerDate.getTimeInMillis();
                            // Samples are stamped backwards from the packet time, 10 seconds
                            // apart. A packet at 10:15 gives 10:15:00, 10:14:50 and so on down to
                            // 10:13:10.
                            if (trackerCalValue > lastCalValue) {
                                timestamp.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minutes), 0);

                                for (int x = 7; x < 19; ++x) {
                                    HeartRateData hrd = new HeartRateData();
                                    String heartrate = StringUtils.byteToHexString(returnData[x]);
                                    int HR = Integer.parseInt(heartrate, 16);


                                    String hrStr = "[" + packet + "]:" + " " + timestamp.getTime() + " --- " + HR;
                                    log("History HeartRate returned: " + hrStr, "i");

                                    // Here the date is stored as epoch milliseconds in text, while
                                    // the real-time branch stores a formatted date string.
                                    hrd.setDate(Long.toString(timestamp.getTimeInMillis()));
                                    hrd.setHeartRate(HR);
                                    hrd.setActivityMode(DeviceMode.Workout);
                                    heartRateDataList.add(hrd);

                                    timestamp.add(Calendar.SECOND, -10);  // Step back 10 seconds for each previous record
                                }
                            }

                            // On the page-closing packet the read goes on to page hrIndex only if
                            // this packet was newer than the baseline. Otherwise it stops and
                            // reports the samples. Other packet numbers add samples and wait.
                            if (packet == 100) {
                                if (trackerCalValue > lastCalValue) {
                                    getHistoryHR(hrIndex);
                                } else {
                                    bluetoothData.setHeartRateDatas(heartRateDataList);
                                    log("parseJStyleCommand: --- added heart rate --- size: " + heartRateDataList.size(), "i");
                                    triggerCallback(bluetoothData, true, null);
                                }
                            }

                        } else {
                            if (packet == 100) {
                                // Future-dated packets add nothing, but paging still continues at
                                // the page end.
                                getHistoryHR(hrIndex);
                            }
                        }
                    }
                } else if (command.equals(WearableCommands.GET_HISTORYHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_GET_WORKOUT_RECORD:
                if (!command.equals(WearableCommands.GET_WORKOUT_RECORD_SUCCESS)) {

                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                    break;
                }

                // Byte 1 tells the part: 0 is the first half of a record, 1 the second half, and
                // any other value, such as 0xFF read as -1, ends the records.
                int index = ((int) returnData[1]);
                if (index == 0) {   // First Record
                    rawStartTime = 0;
                }
                log("parseJStyleCommand: index: " + index, "i");

                if (index == 0) {
                    try {
                        // Bytes 2 to 5 are reversed and read unsigned, so they are a little-endian
                        // count of seconds. Bytes 10 0E 00 00 give 3600.
                        byte[] time = {returnData[5], returnData[4], returnData[3], returnData[2]};
                        int startTime = new BigInteger(1, time).intValue();

                        rawStartTime = startTime;
                        log("parseJStyleCommand: rawStartTime: " + rawStartTime, "i");


                        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        // The calendar base is set with Calendar.set(2000, 0, 0, 0, 0, 0) and the
                        // tracker's second count is added to it.
                        start.set(2000, 0, 0, 0, 0, 0);
                        start.set(Calendar.MILLISECOND, 0);
                        start.add(Calendar.SECOND, startTime);

                        byte[] endTime = {returnData[9], returnData[8], returnData[7], returnData[6]};
                        int thisEndTime = new BigInteger(1, endTime).intValue();
                        Calendar end = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        end.set(2000, 0, 0, 0, 0, 0);
                        end.set(Calendar.MILLISECOND, 0);
                        end.add(Calendar.SECOND, thisEndTime);

                        log("Workout record: startend: " + startTime + ", " + thisEndTime, "i");

                        byte[] activeTimeCount = {returnData[13], returnData[12], returnData[11], returnData[10]};
                        int activeTimeCount1 = new BigInteger(1, activeTimeCount).intValue();

                        workoutData = new WorkoutData();
                        workoutData.setStartDate(Long.toString(start.getTimeInMillis()));
                        workoutData.setActiveTime(activeTimeCount1);

                        // The duration is end minus start in milliseconds, stored in whole
                        // seconds.
                        long duration = end.getTimeInMillis() - start.getTimeInMillis();
                        workoutData.setDuration((int) (duration / 1000));

                        log("Workout record returned: " + start.getTime() + ", " + end.getTime() + ", duration ms: " + duration, "i");

                    } catch (Exception e) {
                        log("Workout record returned: some error", "i");
                        bluetoothData.setWorkoutDatas(workoutDataList);
                        triggerCallback(bluetoothData, true, null);
                    }
                } else if (index == 1) {
                    try {
                        log("parseJStyleCommand: -------- workout second ------", "i");
                        // Distance and calories are little-endian IEEE 754 floats: the bytes are
                        // reversed into hex text and reinterpreted as float bits. Bytes 00 00 80
                        // 3F give "3F800000", which is 1.0.
                        String distance = StringUtils.byteToHexString(returnData[5]) + "" + StringUtils.byteToHexString(returnData[4]) + "" + StringUtils.byteToHexString(returnData[3]) + "" + StringUtils.byteToHexString(returnData[2]);
                        String calories = StringUtils.byteToHexString(returnData[9]) + "" + StringUtils.byteToHexString(returnData[8]) + "" + StringUtils.byteToHexString(returnData[7]) + "" + StringUtils.byteToHexString(returnData[6]);
                        byte[] thisStep = {returnData[13], returnData[12], returnData[11], returnData[10]};
                        int thisSteps = new BigInteger(1, thisStep).intValue();

                        float dist = Float.intBitsToFloat((int) Long.parseLong(distance, 16));
                        float colories = Float.intBitsToFloat((int) Long.parseLong(calories, 16));

                        workoutData.setDistance(dist);
                        // Rounded calories below zero are stored as 0.
                        workoutData.setCalories(Math.round(colories) < 0 ? 0 : Math.round(colories));
                        workoutData.setSteps(thisSteps);

                        String lastSync = IxsanexPreferenceManager.getInstance().getWorkoutLastSyncDate();
                        log("parseJStyleCommand: from preference> " + lastSync, "i");
                        // When no preference is stored, the default from GeneralUtil is used as
                        // the workout mark.
                        if (lastSync == null) {
                            lastSync = String.valueOf(GeneralUtil.getWorkoutLastSyncTime());
                        }

                        log("parseJStyleCommand: before parse long sync time: " + lastSync, "i");
                        long lastSyncTime = Long.parseLong(lastSync);
                        log("parseJStyleCommand: after parse long sync time: " + lastSyncTime, "i");

                        // Records dated after now, judged by GeneralUtil on the raw seconds, are
                        // skipped without ending the read.
                        boolean isInvalidWorkout = GeneralUtil.futureSpurWorkout(rawStartTime);
                        log("Workout isFuture: " + isInvalidWorkout, "i");
                        if (!isInvalidWorkout) {
                            //Compare activity date
                            boolean isWorkoutNew = false;
                            // Raw tracker seconds are compared with the stored mark. The line
                            // below stores rawStartTime itself, so both sides use the same units.
                            isWorkoutNew = rawStartTime > lastSyncTime;
                            log("parseJStyleCommand: rawStartTime: " + rawStartTime + " lastsync: " + lastSyncTime + ", is rawtime is greater : " + isWorkoutNew, "i");
                            if (isWorkoutNew) {
                                IxsanexCache.getInstance().updateWorkoutLastSyncDate(rawStartTime);
                                // A new record advances the mark and the index before being
                                // listed, so the next request asks for the following record.
                                workoutIndex++;

                                workoutDataList.add(workoutData);

                                // More than 99 records ends the read. At that point the last
                                // record is added to the list a second time before reporting.
                                if (workoutIndex > 99) {
                                    workoutDataList.add(workoutData);
                                    bluetoothData.setWorkoutDatas(workoutDataList);
                                    triggerCallback(bluetoothData, true, null);
                                } else {
                                    getWorkoutRecord(workoutIndex);
                                }
                            } else {
                                // The first record that is not newer than the mark ends the read
                                // and reports what was collected.
                                log("No new Workout", "i");
                                bluetoothData.setWorkoutDatas(workoutDataList);
                                triggerCallback(bluetoothData, true, null);
                            }
                        } else {
                            // A future record is passed over: the index still advances and the
                            // next record is requested.
                            log("Invalid Workout", "i");
                            workoutIndex++;

                            if (workoutIndex > 99) {
                                workoutDataList.add(workoutData);
                                bluetoothData.setWorkoutDatas(workoutDataList);
                                triggerCallback(bluetoothData, true, null);
                            } else {
                                getWorkoutRecord(workoutIndex);
                            }
                        }
                    } catch (Exception e) {
                        log("Workout record returned: some error", "i");
                        bluetoothData.setWorkoutDatas(workoutDataList);
                        triggerCallback(bluetoothData, true, null);
                    }
                } else {
                    // The end marker reports the list collected so far.
                    log("FF return case : ------- return workout list > " + workoutDataList, "i");
                    bluetoothData.setWorkoutDatas(workoutDataList);
                    triggerCallback(bluetoothData, true, null);
                }
                break;
            case COMMAND_SET_WRISTRAISE:
                if (command.equals(WearableCommands.SET_WRIST_RAISE_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_RHR:
                if (command.equals(WearableCommands.SET_RESTHR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_RESTHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_MAXHR:
                if (command.equals(WearableCommands.SET_MAXHR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (command.equals(WearableCommands.SET_MAXHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_AUTOSLEEP:
                if (command.equals(WearableCommands.SET_AUTOSLEEP_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_SLEEPMODE:

                if (command.equals(WearableCommands.SET_SLEEPMODE_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // Byte 1 is the tracker's current mode status. readRealtimeHR refuses to start when it
            // is 1.
            case COMMAND_GET_WORKOUTMODE:
                if (command.equals(WearableCommands.GET_WORKOUTMODE_SUCCESS)) {
                    int status = ((int) returnData[1]);
                    bluetoothData = new BluetoothData();
                    bluetoothData.setStatus(status);

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Single-record read started by getLatestWorkoutRecord. Part 0 builds the record and
            // part 1 completes and reports it; no further record is requested.
            case COMMAND_GET_LAST_WORKOUT_RECORD:
                if (command.equals(WearableCommands.GET_WORKOUT_RECORD_SUCCESS)) {
                    int index1 = ((int) returnData[1]);
                    if (index1 == 0) {
                        byte[] time = {returnData[5], returnData[4], returnData[3], returnData[2]};
                        int thisStartTime = new BigInteger(1, time).intValue();
                        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        start.set(2000, 0, 0, 0, 0, 0);
                        start.set(Calendar.MILLISECOND, 0);
                        start.add(Calendar.SECOND, thisStartTime);

                        byte[] endTime = {returnData[9], returnData[8], returnData[7], returnData[6]};
                        int thisEndTime = new BigInteger(1, endTime).intValue();

                        Calendar end = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        end.set(2000, 0, 0, 0, 0, 0);
                        end.set(Calendar.MILLISECOND, 0);
                        end.add(Calendar.SECOND, thisEndTime);

                        byte[] activeTime = {returnData[13], returnData[12], returnData[11], returnData[10]};
                        int activeTimeCount = new BigInteger(1, activeTime).intValue();

                        workoutData = new WorkoutData();
                        workoutData.setStartDate(Long.toString(start.getTimeInMillis()));
                        workoutData.setActiveTime(activeTimeCount);

                        long duration = end.getTimeInMillis() - start.getTimeInMillis();
                        workoutData.setDuration((int) (duration / 1000));
                        log("Workout record returned: " + start.getTime() + ", " + end.getTime() + ", active time: " + activeTimeCount + ", duration: " + duration, "i");

                    } else if (index1 == 1) {
                        String distance = StringUtils.byteToHexString(returnData[5]) + "" + StringUtils.byteToHexString(returnData[4]) + "" + StringUtils.byteToHexString(returnData[3]) + "" + StringUtils.byteToHexString(returnData[2]);
                        String calories = StringUtils.byteToHexString(returnData[9]) + "" + StringUtils.byteToHexString(returnData[8]) + "" + StringUtils.byteToHexString(returnData[7]) + "" + StringUtils.byteToHexString(returnData[6]);
                        byte[] step = {returnData[13], returnData[12], returnData[11], returnData[10]};
                        int steps = new BigInteger(1, step).intValue();

                        float dist = Float.intBitsToFloat((int) Long.parseLong(distance, 16));
                        float colories = Float.intBitsToFloat((int) Long.parseLong(calories, 16));

                        workoutData.setDistance(dist);
                        workoutData.setCalories(Math.round(colories) < 0 ? 0 : Math.round(colories));
                        workoutData.setSteps(steps);

                        String lastSync = IxsanexPreferenceManager.getInstance().getWorkoutLastSyncDate();
                        log("parseJStyleCommand: before parse : " + IxsanexPreferenceManager.getInstance().getWorkoutLastSyncDate(), "i");
                        if (lastSync == null) {
                            lastSync = String.valueOf(GeneralUtil.getWorkoutLastSyncTime());
                        }

                        log("parseJStyleCommand: before parse long sync time: " + lastSync, "i");
                        long lastSyncTime = Long.parseLong(lastSync);
                        log("parseJStyleCommand: after parse long sync time: " + lastSyncTime, "i");

                        // rawStartTime is read as milliseconds here and divided by 1000 before it
                        // is compared with the stored mark.
                        Calendar lastWorkoutDate = Calendar.getInstance();
                        lastWorkoutDate.setTimeZone(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        lastWorkoutDate.setTimeInMillis(rawStartTime);
                        log("parseJStyleCommand: rawStartTime: " + lastWorkoutDate.getTimeInMillis() / 1000 + " lastsync: " + lastSyncTime, "i");
                        long lastWorkoutDateLong = lastWorkoutDate.getTimeInMillis();

                        if (lastWorkoutDateLong / 1000 > lastSyncTime) {
                            IxsanexCache.getInstance().setmWorkoutLastSyncDate(String.valueOf(lastWorkoutDateLong / 1000));
                        }

                        log("Workout record returned: dist:" + dist + ", calories: " + colories + ", steps: " + steps, "i");
                        // The record is appended to the existing workoutDataList, which
                        // getLatestWorkoutRecord does not reset.
                        workoutDataList.add(workoutData);

                        bluetoothData.setWorkoutDatas(workoutDataList);
                        triggerCallback(bluetoothData, true, null);
                        log("parseJStyleCommand: Workout record returned: dist:" + dist + ", calories: " + colories + ", steps: " + steps, "i");
                    } else {
                        bluetoothData.setWorkoutDatas(workoutDataList);
                        log("parseJStyleCommand: FF return", "i");
                        triggerCallback(bluetoothData, true, null);
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_PRESET_RHR:
                if (command.equals(WearableCommands.SET_PRESET_RHR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Battery check before a measurement or firmware update. Byte 1 is the percentage read
            // as decimal text, and a value below 2 fails the check. Otherwise the existing
            // bluetoothData is reported.
            case COMMAND_GET_BATTERY_STATUS:
                if (command.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    String batteryStatus = StringUtils.byteToHexString(returnData[1]);
                    int percentage = Integer.parseInt(batteryStatus);
                    if (percentage < 2) {
                        triggerCallback(null, false, new ErrorInfo("1", "2"));
                    } else {
                        triggerCallback(bluetoothData, true, null);
                    }

                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            default:
                break;
        }
    }
    //endregion

    //region File Parsers
    private boolean isActivityDataExist(String dateStr) {
        // Returns true when activityList already holds a record for the date string.
        FitnessData data = getActivityData(dateStr);
        return !(data == null);
    }

    /**
     * Finds the first record whose date equals the given string, ignoring case, by a linear scan.
     * Returns null when none matches; every listed record must have a non-null date.
     */
    private FitnessData getActivityData(String dateStr) {
        log("getActivityData: " + dateStr, "i");
        for (FitnessData data : activityList) {
            log("getActivityData: " + data.getDate(), "i");
            if (data.getDate().equalsIgnoreCase(dateStr)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Turns one run of consecutive FF-flagged sleep packets into a single record. The start time
     * comes from the first packet's date and slot index, at 15 minutes per slot, and the duration
     * is 15 minutes per packet in the run. The raw lines are joined with semicolons as the
     * record's data.
     */
    private SleepData generateSleepRecordFromRawData(List<String> rawSleepDataList) {
        SleepData sleepData = new SleepData();

        // Only the first line is parsed for the start, so the list must not be empty. The caller
        // checks its size first.
        byte[] sleepDataline1 = StringUtils.hexStringToByteArray(rawSleepDataList.get(0));

        String sYear = StringUtils.byteToHexString(sleepDataline1[2]);
        String sMonth = StringUtils.byteToHexString(sleepDataline1[3]);
        String sDay = StringUtils.byteToHexString(sleepDataline1[4]);
        String sIndex = StringUtils.byteToHexString(sleepDataline1[5]);
        String year = "20" + sYear;
        // Month and day are read as decimal text, while the slot index is parsed as hex.
        int month = Integer.parseInt(sMonth);
        int day = Integer.parseInt(sDay);
        int index = Integer.parseInt(sIndex, 16);

        Calendar sleepStartDate = Calendar.getInstance();
        sleepStartDate.setTime(GeneralUtil.getCurrentTimeZoneDate(Long.valueOf(sleepStartDate.getTimeInMillis()), "yyyy-MM-dd"));
        // The set call replaces the date and clears the time, leaving midnight of the packet's
        // day.
        sleepStartDate.set(Integer.parseInt(year), month - 1, day, 0, 0, 0);
        sleepStartDate.set(Calendar.MILLISECOND, 0);
        // Slot 88 (0x58) adds 88 times 15 minutes, so the run starts at 22:00.
        sleepStartDate.add(Calendar.MILLISECOND, (15 * 60 * 1000) * index);

        // Each packet stands for 15 minutes: a run of 12 packets lasts 180 minutes.
        long sleepDuration = (15 * rawSleepDataList.size());
        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(sleepStartDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");

        sleepData.setStartDate(startDate);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(GeneralUtil.getCurrentTimeZoneDate(Long.valueOf(endDate.getTimeInMillis()), "yyyy-MM-dd"));
        endDate.setTimeInMillis(sleepStartDate.getTimeInMillis());
        // The end is the start plus the duration, and Calendar carries into the next day: 22:00
        // plus 180 minutes gives 01:00.
        endDate.add(Calendar.MINUTE, (int) sleepDuration);

        String sleepEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
        sleepData.setEndDate(sleepEndDate);

        Logger.info(SpurTrackerBluetoothManager.class, "Sleep data duration: " + sleepDuration);
        sleepData.setDuration((int) sleepDuration);

        if (rawSleepDataList.size() > 0) {
            for (int x = 0; x < rawSleepDataList.size(); ++x) {
                String rawRecord = rawSleepDataList.get(x);
                int iRemoveIndex = rawRecord.length() - 2;
                rawSleepDataList.get(x).substring(0, iRemoveIndex);
            }

            // List.toString gives "[a, b]". Removing the brackets and turning ", " into ";" leaves
            // "a;b".
            String sleepDataFiltered = rawSleepDataList.toString();
            sleepDataFiltered = sleepDataFiltered.replace("[", "");
            sleepDataFiltered = sleepDataFiltered.replace("]", "");
            sleepDataFiltered = sleepDataFiltered.replace(", ", ";");

            Logger.info(SpurTrackerBluetoothManager.class, "Sleep data filtered: " + sleepDataFiltered);

            sleepData.setSleepData(sleepDataFiltered);
        } else {
            sleepData.setSleepData("");
        }

        // Records built here are always marked as automatic sleep.
        sleepData.setSleepMode(SleepMode.Auto);

        return sleepData;
    }
    //endregion

    //region Execute Commands
    private void getSteps(int numDays) {
        // Starts a steps read. A new latch covers the whole multi-packet read, and stepIndex is
        // reset before the service check so a later read starts at offset 0.
        countDownLatch = new CountDownLatch(1);
        log("getSteps: GetSteps - " + numDays, "i");

        stepIndex = 0;
        if (!isBluetoothServiceValid("getSteps")) {
            // Without a usable service the read fails immediately.
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        activityList.clear();
        NUM_DAYS = numDays;
        // The read starts with today's totals; the day packets are then requested one by one from
        // the reply handler.
        getRealTimeSteps();
    }

    /**
     * Requests the next day of the steps read, or delivers activityList once stepIndex reaches
     * NUM_DAYS. It does not set mLastCommand, so it relies on the detail reply having switched it
     * to COMMAND_GET_STEP.
     */
    private void getSomeDaySteps() {
        log("getSomeDaySteps: stepIndex: " + stepIndex + ", NUM_DAYS: " + NUM_DAYS + ", fitness sync date : " + mFitnessLastSync, "i");

        if (stepIndex >= NUM_DAYS) {
            if (bluetoothData == null) {
                bluetoothData = new BluetoothData();
            }

            bluetoothData.setActivityBandDatas(activityList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        } else {
            // The day offset is appended as hex and stepIndex advances after the write. After the
            // detail read it asks for offsets 1, 2 and so on.
            String command = wrapCommand(WearableCommands.GET_JSTYLE_STEPS + StringUtils.intToHexString(stepIndex));
            byte[] byteArr = StringUtils.hexStringToByteArray(command);
            writeCharacteristics(characteristic, byteArr);

            stepIndex++;
        }
    }

    /**
     * Sends today's totals request using the current stepIndex, which getSteps set to 0. The
     * increment means day requests start at offset 1, since offset 0 came from this request.
     */
    private void getRealTimeSteps() {
        mLastCommand = ACTION_TYPE.COMMAND_GET_DETAIL_STEP;
        String command = WearableCommands.GET_JSTYLE_DETAIL_STEP + StringUtils.intToHexString(stepIndex);
        log("getRealTimeSteps: command " + command, "i");
        String commandStr = wrapCommand(command);
        byte[] byteArr = StringUtils.hexStringToByteArray(commandStr);

        writeCharacteristics(characteristic, byteArr);

        stepIndex++;
    }

    /**
     * Sends the user's goals from the cache as one packet. The field order is steps, calories,
     * distance, active time and a fixed sleep value.
     */
    private void setTarget() {
        countDownLatch = new CountDownLatch(1);

        log("setTarget | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setTarget")) {
            return;
        }

        int steps = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Steps).intValue();
        int cal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Calories).intValue();
        int active = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.ActivityTime).intValue();
        float distance = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Distance);

        // A goal of zero is replaced by the fixed value in each expression. Distance is sent in
        // hundredths, so a 5.5 goal is sent as 550.
        String stepsStr = steps == 0 ? StringUtils.intLongToHexString(99998, 0) : StringUtils.intLongToHexString(steps, 0);
        String calStr = cal == 0 ? StringUtils.intLongToHexString(9999, 1) : StringUtils.intLongToHexString(cal, 1);
        String distanceStr = (distance * 100) == 0 ? StringUtils.intLongToHexString(9999, 2) : StringUtils.intLongToHexString((int) (distance * 100), 2);
        String activeStr = active == 0 ? StringUtils.intLongToHexString(1439, 3) : StringUtils.intLongToHexString(active, 3);
        // The sleep field is always 23 * 60 + 59 = 1439.
        String sleepStr = StringUtils.intLongToHexString(23 * 60 + 59, 4);

        mLastCommand = ACTION_TYPE.COMMAND_SET_GOALS;
        String goals = WearableCommands.SET_JSTYLE_GOALS + stepsStr + calStr + distanceStr + activeStr + sleepStr;

        log("setTarget | Command str: 0x" + goals, "i");

        String command = wrapCommand(goals);

        log("setTarget | Command: 0x" + command, "i");

        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends which values the tracker shows. userOptions is indexed by UserOptionsType ordinal, so
     * the list must be ordered and complete up to the highest index used.
     */
    private void setCustomDisplay(List<UserOption> userOptions) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setCustomDisplay")) {
            return;
        }

        int enableSteps = userOptions.get(UserOptionsType.Steps.ordinal()).getEnabled();
        int enableDistance = userOptions.get(UserOptionsType.Distance.ordinal()).getEnabled();
        int enableCalories = userOptions.get(UserOptionsType.Calories.ordinal()).getEnabled();
        int enableActiveTime = userOptions.get(UserOptionsType.ActiveTime.ordinal()).getEnabled();

        mLastCommand = ACTION_TYPE.COMMAND_SET_CUSTOM_DISPLAY;

        // Each flag becomes two decimal digits, one byte in the hex command. Flags 1, 0, 1, 1 give
        // "01000101", followed by a fixed "01".
        String command = wrapCommand(WearableCommands.SET_CUSTOM_DISPLAY +
                StringUtils.pad(Integer.toString(enableSteps), "0", 2, true) +
                StringUtils.pad(Integer.toString(enableDistance), "0", 2, true) +
                StringUtils.pad(Integer.toString(enableCalories), "0", 2, true) +
                StringUtils.pad(Integer.toString(enableActiveTime), "0", 2, true) +
                StringUtils.pad(Integer.toString(1), "0", 2, true));

        log("setCustomDisplay | Command: 0x" + command, "i");

        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends sex, age, height, weight and stride as single hex values in that order.
     */
    private void setUserInfo(String sex, Integer height, Float weight, Float strideLength, String birthDate) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setUserInfoCallback")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_USER_INFO;

        // Only the exact text "M" maps to 1; anything else, including "m", maps to 0, and a null
        // sex throws NullPointerException.
        int thisSex = sex.equals("M") ? 1 : 0;
        int age = GeneralUtil.getInstance().getAge(birthDate);

        log("SetUserInfo | HEIGHT: " + height, "i");
        // Unboxing a null height, weight or stride throws NullPointerException, which the wrappers
        // catch by disconnecting.
        int thisHeight = height;
        // Weight and stride are truncated: 70.9 is sent as 70.
        int thisWeight = weight.intValue();
        int thisStride = strideLength.intValue();

        String command = wrapCommand(WearableCommands.SET_USER_DATA +
                StringUtils.intToHexString(thisSex) +
                StringUtils.intToHexString(age) +
                StringUtils.intToHexString(thisHeight) +
                StringUtils.intToHexString(thisWeight) +
                StringUtils.intToHexString(thisStride));

        log("SetUserInfo | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }
    //endregion

    //region Sleep
    private void getSleepDataByLastSyncDate() {

        // Requests sleep for the current day index during a full sync, or reports bluetoothData
        // when every index has been requested. The reply handler calls it again after each day's
        // last slot or an empty day.
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        }

        if (sleepDataIndex < 0) {
            triggerCallback(bluetoothData, true, null);
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
        // The index is appended as hex and decremented after the write. A start of 2 requests 2,
        // then 1, then 0, and the next call reports.
        String command = wrapCommand(WearableCommands.GET_JSTYLE_SLEEP_DATA + StringUtils.intToHexString(sleepDataIndex));

        log("getSleepData | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
        if (sleepDataIndex >= 0) {
            sleepDataIndex = sleepDataIndex - 1;
        }
    }

    /**
     * Same request as getSleepDataByLastSyncDate, used to start a single-day read. It reports
     * immediately when the index is already negative.
     */
    private void getSleepDataByDay() {

        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        }

        if (sleepDataIndex < 0) {
            triggerCallback(bluetoothData, true, null);
        } else {
            mLastCommand = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
            String command = wrapCommand(WearableCommands.GET_JSTYLE_SLEEP_DATA + StringUtils.intToHexString(sleepDataIndex));

            log("getSleepData | Command: 0x" + command, "i");
            byte[] byteArr = StringUtils.hexStringToByteArray(command);
            writeCharacteristics(characteristic, byteArr);
            if (sleepDataIndex >= 0) {
                sleepDataIndex = sleepDataIndex - 1;
            }
        }
    }
    //endregion

    //region Alarm
    public void getSingleAlarmItem() {
        // Reads alarm slots one at a time, writing the request for alarmIndex and advancing it.
        // After MAX_ALARM slots it reports mAlarmList in a new local BluetoothData, which shadows
        // the field.
        if (alarmIndex >= MAX_ALARM) {
            BluetoothData bluetoothData = new BluetoothData();
            bluetoothData.setAlarmItems(mAlarmList);
            triggerCallback(bluetoothData, true, null);
        } else {
            String command = WearableCommands.GET_JSTYLE_GET_ALARM + StringUtils.intToHexString(alarmIndex);
            byte[] byteArr = StringUtils.hexStringToByteArray(wrapCommand(command));
            writeCharacteristics(characteristic, byteArr);
            alarmIndex++;
        }
    }

    /**
     * Prepares the five alarm slots and starts writing them. The cursor, command and list are
     * reset before the service check, and the given alarms fill the first slots.
     */
    private void setAlarm(List<AlarmData> alarmList) {
        log("setAlarm", "i");
        countDownLatch = new CountDownLatch(1);

        alarmIndex = 0;
        mLastCommand = ACTION_TYPE.COMMAND_SET_ALARM;

        // Five slots are always prepared. Entries past the fifth stay in the list but are never
        // sent, because the write stops at MAX_ALARM.
        int tempSize = 5;

        mAlarmList.clear();

        log("SetAlarm | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setAlarm")) {
            return;
        }

        List<AlarmData> tempAlarmList = new ArrayList<AlarmData>();

        if (alarmList != null) {
            tempAlarmList.addAll(alarmList);
        }

        // Missing slots are padded with disabled alarms at 00:00 with no label. Two given alarms
        // get three padding slots.
        for (int j = 0; j < tempSize; ++j) {
            AlarmData temp = new AlarmData();

            if (j >= tempAlarmList.size()) {
                temp.setRepeatDays(false);
                temp.setEnabled(AlarmItem.ALARM_STATE.DISABLE.ordinal());
                temp.setRepeatDays(false);
                temp.setTime("00:00");
                temp.setLabel("");

                tempAlarmList.add(temp);
            }
        }

        mAlarmList = tempAlarmList;

        log("SET_ALARM", "alarm size: " + mAlarmList.size());

        setSingleAlarmItem();
    }

    /**
     * Writes slot alarmIndex, then its label remainder through setSingleAlarmLabel, which advances
     * the slot and calls back here. All five slots are written back to back without waiting for
     * replies, and success is reported once alarmIndex reaches MAX_ALARM.
     */
    private void setSingleAlarmItem() {
        if (alarmIndex == MAX_ALARM) {
            triggerCallback(null, true, null);
            return;
        } else {
            AlarmData alarmData = mAlarmList.get(alarmIndex);
            List<AlarmData.ALARM_STATE> daysString;

            // A missing repeat-day list is filled from the enabled state before use.
            if (alarmData.getRepeatDays() == null) {
                if (alarmData.getEnabled() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                    alarmData.setRepeatDays(true);
                } else {
                    alarmData.setRepeatDays(false);
                }
            }

            daysString = alarmData.getRepeatDays();

            String[] time = alarmData.getTime().split(":");
            // The layout is slot, enabled state, the hour and minute digits as they appear in the
            // time text, then one value per day from the day states' ordinals. "07:30" contributes
            // "07" and "30".
            String mAlarmStr = WearableCommands.GET_JSTYLE_SET_ALARM + StringUtils.intToHexString(alarmIndex) + StringUtils.intToHexString(alarmData.getEnabled()) + time[0] + time[1];

            for (AlarmData.ALARM_STATE day : daysString) {
                mAlarmStr += StringUtils.intToHexString(day.ordinal());
            }

            String label = alarmData.getLabel().toUpperCase();
            // Labels are upper-cased and cut to 15 characters.
            label = label.equals("") ? "" : label.length() > 15 ? label.substring(0, 15) : label;
            String newLabelStr;
            try {
                // Only the first two label characters go into this packet, as ASCII hex.
                newLabelStr = label.equals("") ? "" : StringUtils.byteArrayToHexString(label.substring(0, Math.min(2, label.length())).getBytes("US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                disconnect();
                return;
            }

            // A non-empty label adds its full length followed by its first two characters. "WAKE
            // UP" adds 7 and the hex of "WA".
            mAlarmStr += label.equals("") ? "" : StringUtils.intToHexString(label.length()) + newLabelStr;
            mAlarmStr = wrapCommand(mAlarmStr);

            log("SetAlarm | Command: 0x" + mAlarmStr, "i");
            byte[] byteArr = StringUtils.hexStringToByteArray(mAlarmStr);
            writeCharacteristics(characteristic, byteArr);

            if (label.length() > 2) {
                // The rest of the label, such as "KE UP" for "WAKE UP", goes out in a second
                // packet. An empty remainder is still sent so the slot advances.
                setSingleAlarmLabel(label.substring(2, label.length()), false);
            } else {
                setSingleAlarmLabel("", false);
            }
        }
    }

    /**
     * Sends a label remainder and moves on to the next slot. On the normal path the slot number is
     * alarmIndex plus 5, so slot 0's text goes to slot 5. A remainder longer than the packet
     * allows is not split further.
     */
    public void setSingleAlarmLabel(String label, boolean isRetry) {
        log("SET_ALARM_Label:" + label, "i");
        byte[] byteArr;

        String command;
        String newLabelCommand;

        try {
            newLabelCommand = StringUtils.byteArrayToHexString(label.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            disconnect();
            return;
        }

        if (!isRetry) {
            command = WearableCommands.GET_JSTYLE_SET_ALARM + StringUtils.intToHexString(alarmIndex + 5) + newLabelCommand;
        } else {
            command = WearableCommands.GET_JSTYLE_SET_ALARM + (alarmIndex + 10) + newLabelCommand;
        }

        command = wrapCommand(command);

        log("SetAlarmLabel | Command: 0x" + command, "i");
        byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
        alarmIndex = alarmIndex + 1;
        setSingleAlarmItem();
    }
    //endregion

    private void clearActivityData(int index) {
        // Clears one day slot on the tracker. The reply handler calls clearAllActivityData for the
        // next one.
        if (!isBluetoothServiceValid("clearActivityDataCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_CLEAR_ACTIVITY_DATA;
        String command = WearableCommands.CLEAR_ACTIVITY_DATA + StringUtils.intToHexString(index);
        byte[] byteArr = StringUtils.hexStringToByteArray(wrapCommand(command));

        writeCharacteristics(characteristic, byteArr);

    }

    /**
     * Walks the clear through slots 0 to 29, one per reply. When timeIndex passes 29 it resets to
     * 0 and reports success.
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
     * Switches the tracker into firmware update mode. It makes no latch of its own, so
     * setDfuToTracker creates one before calling it.
     */
    private void setOTA() {
        if (!isBluetoothServiceValid("setOTA")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_OTA;
        String command = wrapCommand(WearableCommands.SET_OTA);

        log("setOTA | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends a notification message. Its type index is padded to two digits, followed by a fixed
     * length field of 12 and then the message text as ASCII hex.
     */
    private void setNotification(String index, String dataLength) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setNotification")) {
            return;
        }

        String value = "";
        String command;

        try {
            value = StringUtils.byteArrayToHexString(dataLength.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            disconnect();
            return;
        }

        log("setNotification | type: " + index + ", message: " + dataLength, "i");

        mLastCommand = ACTION_TYPE.COMMAND_SET_NOTIFICATION;
        command = WearableCommands.SET_JSTYLE_NOTIFICATION + StringUtils.pad(index, "0", 2, true) + StringUtils.intToHexString(12) + value;

        command = wrapCommand(command);

        log("setNotification | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * The request is built from the same code constant the reply is checked against.
     */
    private void getBatteryStatus() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getBatteryStatus")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_BATTERY_STATUS;
        String command = wrapCommand(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS);

        log("getBatteryStatus | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Starts or stops real-time readings. isStopHR is updated before the write, so readings that
     * arrive after a stop request are no longer forwarded.
     */
    private void setRealTimeHR(Enabled action) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setRealtimeHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_REALTIMEHR;

        if (action == Enabled.On)
            isStopHR = false;
        else
            isStopHR = true;

        String command = WearableCommands.SET_REALTIMEHR + StringUtils.pad(Integer.toString(action.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setRealtimeHR | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Turns the measurement mode on or off; On sends "01" and Off sends "00".
     */
    private void setStartHR(Enabled action) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setStartHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_STARTHR;
        String command = WearableCommands.SET_STARTHR + StringUtils.pad(Integer.toString(action.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setStartHR | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Collects the samples recorded during a measurement. The sample list is replaced first, and
     * page 0 of the history is requested under COMMAND_GET_REALTIMEHR so its replies go to the
     * matching branch.
     */
    private void getRealTimeHR() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getRealTimeHR")) {
            return;
        }

        heartRateDataList = new ArrayList<HeartRateData>();
        mLastCommand = ACTION_TYPE.COMMAND_GET_REALTIMEHR;
        String command = WearableCommands.GET_HISTORYHR + StringUtils.pad("0", "0", 2, true);

        command = wrapCommand(command);

        log("getRealTimeHR | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Requests one history page and records the following page number in hrIndex for the reply
     * handler.
     */
    private void getHistoryHR(int index) {
        if (!isBluetoothServiceValid("getHistoryHR")) {
            return;
        }

        hrIndex = index + 1;
        mLastCommand = ACTION_TYPE.COMMAND_GET_HISTORYHR;
        String command = WearableCommands.GET_HISTORYHR + StringUtils.intToHexString(index);

        command = wrapCommand(command);

        log("getHistoryHR | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Starts a paged history read at page 0 with an empty sample list and a new latch. The date
     * argument is not used.
     */
    private void getHistoryHRByDate(Long lastSyncDate) {
        countDownLatch = new CountDownLatch(1);
        hrIndex = 0;
        heartRateDataList = new ArrayList<HeartRateData>();
        getHistoryHR(hrIndex);
    }

    /**
     * Requests one workout record by index. The reply handler calls it again for each new record.
     */
    private void getWorkoutRecord(int index) {
        if (!isBluetoothServiceValid("getWorkoutRecord")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_WORKOUT_RECORD;
        String command = WearableCommands.GET_WORKOUT_RECORD + StringUtils.intToHexString(index);

        command = wrapCommand(command);

        log("getWorkoutRecord: getWorkoutRecord | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Starts a workout read at index 0 with an empty list and a new latch. The date argument is
     * not used.
     */
    private void getWorkoutByDate(Long lastSyncDate) {
        countDownLatch = new CountDownLatch(1);

        workoutIndex = 0;
        workoutDataList = new ArrayList<WorkoutData>();
        getWorkoutRecord(workoutIndex);
    }

    /**
     * Requests only record 0 under COMMAND_GET_LAST_WORKOUT_RECORD, so the reply handler stops
     * after that record.
     */
    private void getLatestWorkoutRecord() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getLatestWorkoutRecord")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_LAST_WORKOUT_RECORD;
        String command = WearableCommands.GET_WORKOUT_RECORD + StringUtils.intToHexString(0);

        command = wrapCommand(command);

        log("getLatestWorkoutRecord | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);
        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends the wrist-raise switch and wrist side. A null side defaults to Left, and an unknown
     * name makes WristOption.valueOf throw IllegalArgumentException.
     */
    private void setWristRaise(Enabled enabled, String value) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setWristRaise")) {
            return;
        }

        WristOption option;

        if (value != null)
            option = WristOption.valueOf(value);
        else
            option = WristOption.Left;


        mLastCommand = ACTION_TYPE.COMMAND_SET_WRISTRAISE;
        String command = WearableCommands.SET_WRIST_RAISE + StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true) + StringUtils.pad(Integer.toString(option.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setWristRaise | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends the resting heart rate as one hex value.
     */
    private void setRestHR(int restHr) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setRestHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_RHR;
        String command = WearableCommands.SET_RESTHR + StringUtils.intToHexString(restHr);

        command = wrapCommand(command);

        log("setRestHR | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends the maximum heart rate as one hex value.
     */
    private void setMaxHR(int maxHR) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setMaxHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_MAXHR;
        String command = WearableCommands.SET_MAXHR + StringUtils.intToHexString(maxHR);

        command = wrapCommand(command);

        log("setMaxHR | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Auto sends "00" and Manual sends "01".
     */
    private void setSleepMode(TrackerMode mode) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setSleepMode")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_SLEEPMODE;
        String command = WearableCommands.SET_SLEEPMODE + StringUtils.pad(Integer.toString(mode.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setSleepMode | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Asks which mode the tracker is in. The reply is stored as status in a new bluetoothData.
     */
    private void getWorkoutMode() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getWorkoutMode")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_WORKOUTMODE;
        String command = WearableCommands.GET_WORKOUTMODE;

        command = wrapCommand(command);

        log("getWorkoutMode | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends the automatic sleep switch as "00" or "01".
     */
    private void setAutoSleep(Enabled enabled) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setAutoSleep")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_AUTOSLEEP;
        String command = WearableCommands.SET_AUTOSLEEP + StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setAutoSleep | Command: 0x" + command, "i");
        byte[] byteArr = StringUtils.hexStringToByteArray(command);

        writeCharacteristics(characteristic, byteArr);
    }

    /**
     * Sends one scheduled resting-rate measurement. The layout is enabled state, start hour and
     * minute, end hour and minute, and a one-byte day mask.
     */
    private void setPresetRHR(List<PresetRHR> presetRHRList) {
        log("setPresetRHR", "i");
        countDownLatch = new CountDownLatch(1);

        String mPresetRHRStr = "";
        mLastCommand = ACTION_TYPE.COMMAND_SET_PRESET_RHR;

        log("setPresetRHR | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setPresetRHR")) {
            return;
        }

        // An empty or null list reports success without writing anything.
        if (presetRHRList == null || presetRHRList.size() == 0) {
            triggerCallback(null, true, null);
            return;
        }

        // Only the last entry of the list is sent.
        PresetRHR presetRHR = presetRHRList.get(presetRHRList.size() - 1);

        if (presetRHR != null) {
            List<PresetRHR.RHR_STATE> daysString;

            if (presetRHR.getdayOfWeek() == null) {
                if (presetRHR.getEnabled() == PresetRHR.RHR_STATE.ENABLE.ordinal()) {
                    presetRHR.setDefaultDayOfWeek(true);
                } else {
                    presetRHR.setDefaultDayOfWeek(false);
                }
            }

            daysString = presetRHR.getdayOfWeek();

            String[] time = presetRHR.getTime().split(":");
            mPresetRHRStr = WearableCommands.SET_PRESET_RHR + StringUtils.intToHexString(presetRHR.getEnabled()) + time[0] + time[1];

            // Durations are held in seconds and added as whole minutes. The default of 300 seconds
            // adds 5 minutes.
            int mDuration = 5 * 60;

            if (presetRHR.getDuration() != null) {
                mDuration = presetRHR.getDuration();
            }

            Calendar dateTime = Calendar.getInstance();
            // Only hour and minute matter here. Adding minutes wraps past midnight, so "23:58"
            // plus 5 gives 00:03.
            dateTime.set(0, 0, 0, Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            //add the duration in minutes to get the end time
            dateTime.add(Calendar.MINUTE, mDuration / 60);

            // "07:58" plus 5 minutes is written as "0803".
            mPresetRHRStr += String.format("%02d", dateTime.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", dateTime.get(Calendar.MINUTE));

            String daysCount = "0"; //always add 0
            // The mask starts with "0", then takes day ordinals from last to first. Ordinals
            // 1,0,0,0,0,0,1 give "01000001", which binaryToHex turns into "41".
            for (int i = daysString.size() - 1; i >= 0; --i) {
                daysCount += daysString.get(i).ordinal();
            }

            String daysHex = StringUtils.binaryToHex(daysCount);
            // A single hex digit is padded to two characters so the mask fills a full byte.
            daysHex = (daysHex.length() == 1 ? "0" + daysHex : daysHex);

            mPresetRHRStr += daysHex;

            mPresetRHRStr = wrapCommand(mPresetRHRStr);

            log("SetPresetRHR | Command: 0x" + mPresetRHRStr, "i");
            byte[] byteArr = StringUtils.hexStringToByteArray(mPresetRHRStr);
            writeCharacteristics(characteristic, byteArr);
        }
    }
    //endregion

    //region Wrapper Calls
    @Override
    public synchronized BluetoothData syncStepsTracker(String trackerId, int numOfDays) {
        // Full sync, run in a fixed order: sleep, workouts, heart-rate history (only when workouts
        // were found), version, device time, steps, then device time again. Each step waits on the
        // latch and checks lastCommentSuccess, and the first failure returns its own error text.
        // Results collect in the bluetoothData created after the sleep read.
        try {
            if (initBluetooth()) {
                // A disconnected manager connects to the cached tracker address, or scans for the
                // tracker matching trackerId when no address is cached.
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        // A failed search disconnects and returns the search result.
                        BluetoothData btData = searchForUserTracker(trackerId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                log("syncStepsTracker: ---- ble state: " + mConnectionState + " == " + BluetoothManager.BLE_STATE.STATE_CONNECTED + ", connecting : " + BluetoothManager.BLE_STATE.STATE_CONNECTING + ", disconnect : " + BluetoothManager.BLE_STATE.STATE_DISCONNECTED, "i");
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // The listener is cleared so that no real-time listener receives replies
                    // during the sync.
                    realtimeBLEDataListener = null;

                    //handle sleep syncing
                    sleepDataList = new ArrayList<>();
                    rawSleepDataList = new ArrayList<>();

                    // The sleep start index is used both as the first day index requested and to
                    // size the wait below.
                    String sleepSync = GeneralUtil.getSleepIndexForSync();
                    log("syncStepsTracker: sleep: " + sleepSync, "i");

                    sleepDataIndex = Integer.parseInt(sleepSync);
                    // Full-sync mode makes the sleep replies build grouped records and move on
                    // past empty days.
                    syncAll = true;

                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByLastSyncDate();
                    // The sleep read gets 10 seconds for each day asked for and fails when the
                    // tracker stops answering. The waits below have no timeout: a lost reply
                    // blocks this synchronized method until a callback arrives.
                    lastCommentSuccess = countDownLatch.await(10L * (Integer.parseInt(sleepSync) + 1), TimeUnit.SECONDS) && lastCommentSuccess;

                    if (lastCommentSuccess) {
                        // A new bluetoothData starts the sync result. The following reads add
                        // their fields to it.
                        bluetoothData = new BluetoothData();
                        bluetoothData.setSleepDataList(sleepDataList);

                        //sleepdata sync successful, whether sleepDataList > 0 or not
                        getWorkoutByDate(null);
                        countDownLatch.await();

                        if (lastCommentSuccess) {
                            // The workout replies attached the list to bluetoothData; a missing or
                            // empty list skips the heart-rate read.
                            List<WorkoutData> workoutDataList = bluetoothData.getWorkoutDatas();

                            //sync heartrate when workoutlist > 0
                            if (workoutDataList != null && workoutDataList.size() > 0) {
                                getHistoryHRByDate(null);
                                countDownLatch.await();
                            }

                            log("syncStepsTracker: workout: " + workoutDataList + ", lastCommentSuccess: " + lastCommentSuccess, "i");

                            if (lastCommentSuccess) {
                                getVersion();
                                countDownLatch.await();
                                log("syncStepsTracker: getVersion: success: " + lastCommentSuccess, "i");

                                if (lastCommentSuccess) {
                                    // Device time must be read before steps: the detail steps
                                    // reply dates today's record from it, and the midnight check
                                    // uses it.
                                    getDeviceTime();
                                    countDownLatch.await();
                                    log("syncStepsTracker: getDeviceTime: success: " + lastCommentSuccess, "i");
                                    if (lastCommentSuccess) {

                                        // The number of day offsets for the steps read comes from
                                        // GeneralUtil.
                                        String fitnessSync = GeneralUtil.getFitnessIndexForSync();
                                        int days = Integer.valueOf(fitnessSync);
                                        log("syncStepsTracker: fitness: " + days, "i");

                                        // When the tracker's clock falls in the midnight block,
                                        // activity data is dropped and the sync returns code 113
                                        // without reading steps.
                                        boolean isMidnightSync = GeneralUtil.isMidNightTimeBlock(bluetoothData);
                                        if (!isMidnightSync) {
                                            getSteps(days);
                                            countDownLatch.await();
                                            if (lastCommentSuccess) {
                                                getDeviceTime();
                                                countDownLatch.await();
                                                if (lastCommentSuccess) {
                                                    // The check repeats after the read, with freshly
                                                    // read device time. If the read ran into the block,
                                                    // the activity data is discarded.
                                                    isMidnightSync = GeneralUtil.isMidNightTimeBlock(bluetoothData);
                                                    if (!isMidnightSync) {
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
                                    return generateBluetoothData(String.valueOf(106), "Tracker cannot get version");
                                }
                            } else {
                                return generateBluetoothData(String.valueOf(106), "Tracker read heart rate data failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker read workout data failed");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read sleep data failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker connect failed");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            // An exception disconnects at once, then falls through to the delayed disconnect and a
            // generic failure.
            disconnect();
        }
        disconnectWithDelay();
        return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
    }

    @Override
    public synchronized BluetoothData setTrackerData(Tracker tracker, Integer restingHeartrate, Integer maxHeartrateGoal, Boolean setUserOptions) {

        // Writes the tracker's settings in a fixed order. The clock always goes first; then, only
        // when setUserOptions is true, time format, distance unit, goals, user info, auto sleep,
        // maximum rate, resting rate, sleep mode, display, wrist raise, alarms and scheduled
        // resting rates follow. Each step waits up to 10 seconds, and the first failure returns
        // its own message.
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

                    Calendar calendar = Calendar.getInstance();

                    // The current time is formatted in the user's zone as "yyyy/MM/dd HH:mm:ss"
                    // for setTime.
                    String date = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendar.getTimeInMillis()), "yyyy/MM/dd HH:mm:ss");
                    setTime(date);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (setUserOptions) {
                            // A stored time format of 0 selects 12-hour display, and any other
                            // value 24-hour.
                            if (user.getTimeFormat() == 0) {    // 12 hour format
                                setTimeFormat(false);
                            } else {
                                setTimeFormat(true);
                            }
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                // A missing height unit or "cm" selects metric distance.
                                if (user.getHeightUnit() == null || user.getHeightUnit().equals("cm")) {    // Metric system
                                    setDistanceUnit(true);
                                } else {
                                    setDistanceUnit(false);
                                }
                                countDownLatch.await(10, TimeUnit.SECONDS);

                                if (lastCommentSuccess) {
                                    setTarget();
                                    countDownLatch.await(10, TimeUnit.SECONDS);

                                    if (lastCommentSuccess) {
                                        setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                                        countDownLatch.await(10, TimeUnit.SECONDS);

                                        if (lastCommentSuccess) {
                                            UserOption userOption = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
                                            // The stored enabled value indexes Enabled.values(),
                                            // so it must be 0 or 1.
                                            setAutoSleep(Enabled.values()[userOption.getEnabled()]);
                                            countDownLatch.await(10, TimeUnit.SECONDS);

                                            if (lastCommentSuccess) {
                                                setMaxHR(maxHeartrateGoal);
                                                countDownLatch.await(10, TimeUnit.SECONDS);

                                                if (lastCommentSuccess) {
                                                    // A missing resting rate is sent as 0.
                                                    if (restingHeartrate != null)
                                                        setRestHR(restingHeartrate);
                                                    else
                                                        setRestHR(0);

                                                    countDownLatch.await(10, TimeUnit.SECONDS);

                                                    if (lastCommentSuccess) {
                                                        setSleepMode(TrackerMode.Auto);
                                                        countDownLatch.await(10, TimeUnit.SECONDS);

                                                        if (lastCommentSuccess) {
                                                            setCustomDisplay(IxsanexCache.getInstance().getUserOptions());
                                                            countDownLatch.await(10, TimeUnit.SECONDS);

                                                            if (lastCommentSuccess) {
                                                                UserOption wristRaiseOption = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal());
                                                                setWristRaise(Enabled.values()[wristRaiseOption.getEnabled()], wristRaiseOption.getValue());
                                                                countDownLatch.await(10, TimeUnit.SECONDS);

                                                                if (lastCommentSuccess) {
                                                                    // Here the alarm write is bounded by a 10-second
                                                                    // wait.
                                                                    setAlarm(IxsanexCache.getInstance().getAlarmDatas());
                                                                    countDownLatch.await(10, TimeUnit.SECONDS);


                                                                    if (lastCommentSuccess) {
                                                                        setPresetRHR(IxsanexCache.getInstance().getPresetRHRs());
                                                                        countDownLatch.await(10, TimeUnit.SECONDS);

                                                                        if (lastCommentSuccess) {
                                                                            disconnectWithDelay();
                                                                            return new BluetoothData();
                                                                        } else {
                                                                            return generateBluetoothData(String.valueOf(106), "Tracker set presetRHR failed");
                                                                        }
                                                                    } else {
                                                                        return generateBluetoothData(String.valueOf(105), "Failed to set alarm");
                                                                    }
                                                                } else {
                                                                    return generateBluetoothData(String.valueOf(105), "Failed to set wrist raise");
                                                                }
                                                            } else {
                                                                return generateBluetoothData(String.valueOf(105), "Failed to set custom display");
                                                            }
                                                        } else {
                                                            return generateBluetoothData(String.valueOf(105), "Failed to set sleep mode");
                                                        }
                                                    } else {
                                                        return generateBluetoothData(String.valueOf(105), "Failed to set auto sleep");
                                                    }
                                                } else {
                                                    return generateBluetoothData(String.valueOf(105), "Failed to set rest hr");
                                                }
                                            } else {
                                                return generateBluetoothData(String.valueOf(105), "Failed to set max hr");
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
                            //userOption not set, disconnect and success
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
            disconnect();
        }
        disconnectWithDelay();
        // After an exception, whatever bluetoothData holds is returned.
        return bluetoothData;
    }

    @Override
    public synchronized BluetoothData getTrackerDeviceID() {

        // Finds the nearest tracker by scan, connects, and reads its version and then its device
        // ID. The tracker's address and name are added to the result.
        try {
            if (initBluetooth()) {

                Logger.info(SpurTrackerBluetoothManager.class, "Scanning for nearest device...");

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    initScanFilters();
                }

                scanAllDevice(true, null);

                countDownLatch.await(10, TimeUnit.SECONDS);

                // The nearest device among the scan results is chosen.
                BLEDevice bleDevice = BluetoothHelper.getInstance().getNearestDevice(deviceList);

                if (bleDevice != null) {
                    connect(bleDevice.getDevice().getAddress());

                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                        getVersion();
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (lastCommentSuccess) {
                            getDeviceId();
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                // bluetoothData already holds the version and device ID from the
                                // two replies; address and name are added to it.
                                bluetoothData.setMacAddress(bleDevice.getDevice().getAddress());
                                bluetoothData.setDeviceName(bleDevice.getDevice().getName());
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
                    return generateBluetoothData(String.valueOf(104), "Devices Not found");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    @Override
    public synchronized BluetoothData setTrackerPairingCode(String code, Tracker tracker) {

        // Writes a pairing code and disconnects at once, both on success and on failure.
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    setPairingCode(code);

                    countDownLatch.await(10, TimeUnit.SECONDS);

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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    @Override
    public synchronized BluetoothData readSerialNumber(Tracker tracker) {
        // Reads the serial number. On success the connection is left open.
        try {
            if (initBluetooth()) {

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);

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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Scans, connects to the nearest tracker and reads its device ID. Only when that ID matches
     * deviceId is the tracker's address stored as the current tracker. Many wrappers call it when
     * no address is cached.
     */
    public synchronized BluetoothData searchForUserTracker(String deviceId) {

        try {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            Set<BLEDevice> deviceSet = new HashSet<>();
            // deviceList is copied into a HashSet before the nearest device is picked.
            deviceSet.addAll(deviceList);

            BLEDevice searchedDevice = BluetoothHelper.getInstance().getNearestDevice(deviceSet);

            if (searchedDevice != null) {
                connect(searchedDevice.getDevice().getAddress());
                countDownLatch.await(10, TimeUnit.SECONDS);
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getDeviceId();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        // The IDs are compared ignoring case. A match stores the found address in
                        // the cached current tracker so later connects can use it.
                        if (bluetoothData.getDeviceID().equalsIgnoreCase(deviceId)) {
                            //Successful device
                            Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                            tracker.setId(searchedDevice.getDevice().getAddress());
                            IxsanexCache.getInstance().setCurrentTracker(tracker);

                            return new BluetoothData();
                        } else {
                            return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Tracker getDeviceID failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker connect failed");
                }
            } else {
                return generateBluetoothData(String.valueOf(104), "Tracker not found");
            }

        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Same search as searchForUserTracker, but it matches the serial number instead of the device
     * ID. restoreTrackerForDfu relies on it.
     */
    public synchronized BluetoothData searchForUserTrackerSerial(String serial) {

        try {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            Set<BLEDevice> deviceSet = new HashSet<>();
            deviceSet.addAll(deviceList);

            BLEDevice searchedDevice = BluetoothHelper.getInstance().getNearestDevice(deviceSet);

            if (searchedDevice != null) {
                connect(searchedDevice.getDevice().getAddress());
                countDownLatch.await(10, TimeUnit.SECONDS);
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber().equalsIgnoreCase(serial)) {
                            //Successful device
                            Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                            tracker.setId(searchedDevice.getDevice().getAddress());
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
            } else {
                return generateBluetoothData(String.valueOf(104), "Tracker not found");
            }

        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes a device ID to the current tracker. After success it waits a second time, up to 10
     * seconds, before the delayed disconnect.
     */
    public synchronized BluetoothData setDeviceIdToTracker(String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(deviceId);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        disconnectWithDelay();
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
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes user info. When isRestingSet is true it first sends the resting argument through
     * setMaxHR. The setTrackerSetInfo preference is stored false on success and true on failure.
     */
    public synchronized BluetoothData setUserInfoToTracker(String deviceId, int resting, IxsanexUser user, boolean isRestingSet) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if (isRestingSet) {
                        setMaxHR(resting);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (lastCommentSuccess) {
                            setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                            // These waits have no timeout.
                            countDownLatch.await();

                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                        }
                    } else {
                        setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                        countDownLatch.await();
                    }

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData btData = new BluetoothData();
                        disconnectWithDelay();
                        return btData;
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }


    /**
     * Writes user info only, and stores false in the setTrackerSetInfo preference on success and
     * true on failure.
     */
    @Override
    public synchronized BluetoothData setUserInfoToTracker(String deviceId, IxsanexUser user) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData btData = new BluetoothData();
                        disconnectWithDelay();
                        return btData;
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the cached goals, and stores false in the setTrackerSetGoals preference on success
     * and true on failure.
     */
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser user, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setTarget();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(false);
                        BluetoothData btData = new BluetoothData();
                        disconnectWithDelay();
                        return btData;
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the distance unit, and stores false in the setTrackerSetUnit preference on success
     * and true on failure.
     */
    @Override
    public synchronized BluetoothData setUnitToTracker(String deviceId, boolean isMetric) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDistanceUnit(isMetric);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(false);
                        disconnectWithDelay();
                        return new BluetoothData();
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the time format: 1 selects 24-hour and any other value 12-hour. The
     * setTrackerSetTimeFormat preference is stored false on success and true on failure.
     */
    @Override
    public synchronized BluetoothData setTimeFormatToTracker(String deviceId, int timeFormat) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if (timeFormat == 1) {
                        //24hr format
                        setTimeFormat(true);
                    } else {
                        //12hr format default
                        setTimeFormat(false);
                    }

                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(false);
                        disconnectWithDelay();
                        return new BluetoothData();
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Starts a real-time heart-rate measurement and reports through the listener, not a return
     * value. Unlike most wrappers it is not synchronized, and it stores the listener before
     * anything else. It checks the tracker's mode, then the battery, then turns the measurement
     * mode on.
     */
    public void readRealtimeHR(String deviceId, RealtimeBLEDataListener listener) {

        realtimeBLEDataListener = listener;

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            // A failed search reports an error but does not return; the connection
                            // state check below decides what follows.
                            listener.onError();
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getWorkoutMode();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        // A mode status of 1 refuses the measurement with code 111.
                        if (bluetoothData != null && bluetoothData.getStatus() != 1) {
                            getBatteryStatus();
                            // The battery wait has no timeout.
                            countDownLatch.await();
                            if (lastCommentSuccess) {

                                setStartHR(Enabled.On);
                                countDownLatch.await(10, TimeUnit.SECONDS);

                                if (lastCommentSuccess) {

                                    //Start heart rate measurement
                                    IxsanexCache.getInstance().appendMeasureRHRList(Calendar.getInstance().getTimeInMillis());
                                    IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_MEASURE_HR");
                                    setRealTimeHR(Enabled.On);
                                } else {
                                    disconnect();
                                    listener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                                }
                            } else {
                                disconnect();

                                // The status of the error stored in bluetoothData decides whether
                                // the listener gets code 112 or 999.
                                int code = Integer.parseInt(bluetoothData.getErrorInfo().getStatus());
                                if (code == 112) {
                                    listener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                                } else {
                                    listener.onError(new ErrorInfo(String.valueOf(999), "general error"));
                                }
                            }
                        } else {
                            disconnect();
                            listener.onError(new ErrorInfo(String.valueOf(111), "invalid tracker mode"));
                        }
                    } else {
                        disconnect();
                        listener.onError();
                    }
                } else {
                    disconnect();
                    listener.onError();
                }
            } else {
                disconnect();
                listener.onError();
            }
        } catch (Exception e) {
            disconnect();
        }
    }

    /**
     * Stops a measurement: real-time readings off, measurement mode off, then the recorded samples
     * and the latest workout record are read. The stored command marker is cleared only after
     * every step succeeds.
     */
    public BluetoothData stopRealtimeHR(String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    setRealTimeHR(Enabled.Off);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        // The listener is dropped once readings are off, so no later reply reaches
                        // it.
                        realtimeBLEDataListener = null;
                        setStartHR(Enabled.Off);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (lastCommentSuccess) {
                            getRealTimeHR();
                            // Both reads wait without a timeout.
                            countDownLatch.await();
                            if (lastCommentSuccess) {
                                getLatestWorkoutRecord();
                                countDownLatch.await();
                                if (lastCommentSuccess) {
                                    IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand(null);
                                    return bluetoothData;
                                } else {
                                    return generateBluetoothData(String.valueOf(106), "get last workout failed");
                                }
                            } else {
                                return generateBluetoothData(String.valueOf(106), "get realtime hr failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "stop mode hr failed");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(106), "stop realtime hr failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }

        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Turns off a measurement left running, going by the stored command marker, and reports
     * through triggerCallback. With no marker stored it reports success at once.
     */
    @Override
    public void exitTrackerModes(String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            triggerCallback(null, false, new ErrorInfo("1", "2"));
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    //Check for tracker modes
                    String lastCommand = IxsanexPreferenceManager.getInstance().getStepTrackerLastCommand();
                    Logger.info(GloTrackerBluetoothManager.class, "lastCommand saved: " + lastCommand);

                    if (lastCommand != null) {
                        if (lastCommand.equalsIgnoreCase("STEP_TRACKER_COMMAND_MEASURE_HR")) {
                            setRealTimeHR(Enabled.Off);
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                realtimeBLEDataListener = null;
                                setStartHR(Enabled.Off);
                                countDownLatch.await(10, TimeUnit.SECONDS);
                            } else {
                                triggerCallback(null, false, new ErrorInfo("1", "2"));
                            }
                        }

                        //check last success here
                        if (lastCommentSuccess) {
                            // The marker is cleared only on success, so a failed stop is retried
                            // on the next call.
                            IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand(null);
                            triggerCallback(null, true, null);
                        } else {
                            triggerCallback(null, false, new ErrorInfo("1", "2"));
                        }
                    } else {
                        triggerCallback(null, true, null);
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
            } else {
                triggerCallback(null, false, new ErrorInfo("1", "2"));
            }
        } catch (Exception e) {
            disconnect();
        }
    }

    /**
     * Writes the resting heart rate. On success the connection is left open.
     */
    public synchronized BluetoothData setRHRToTracker(int resting, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setRestHR(resting);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set rhr failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the maximum heart rate, then disconnects after a delay.
     */
    public synchronized BluetoothData setMaxHRToTracker(int maxHR, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setMaxHR(maxHR);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the display flags from userOptions, which must be ordered by UserOptionsType ordinal.
     */
    public synchronized BluetoothData setCustomDisplayToTracker(List<UserOption> userOptions, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setCustomDisplay(userOptions);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set custom display failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the wrist-raise option; its enabled value must be 0 or 1.
     */
    public synchronized BluetoothData setWristRaiseToTracker(UserOption wristRaise, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setWristRaise(Enabled.values()[wristRaise.getEnabled()], wristRaise.getValue());
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set wrist raise failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the automatic sleep option; its enabled value must be 0 or 1.
     */
    public synchronized BluetoothData setAutoSleepToTracker(UserOption autoSleep, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setAutoSleep(Enabled.values()[autoSleep.getEnabled()]);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set auto sleep failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * The sleep mode sets Manual sleep mode and then the device mode, and any other mode sets Auto
     * sleep mode. These waits have no timeout.
     */
    @Override
    public synchronized BluetoothData setModeToTracker(DEVICE_MODE mode, String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    if (mode == DEVICE_MODE.SLEEP) {
                        setSleepMode(TrackerMode.Manual);
                        countDownLatch.await();

                        if (lastCommentSuccess) {
                            setDeviceMode(DEVICE_MODE.SLEEP);
                            countDownLatch.await();
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                        }
                    } else {
                        setSleepMode(TrackerMode.Auto);
                        countDownLatch.await();
                    }

                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Reads sleep slots for days counted down from the given index. Unlike the full sync, the raw
     * hex lines are returned ungrouped.
     */
    @Override
    public synchronized BluetoothData readSleepData(int days, String deviceId) {

        log("getSleepData | Days: " + days, "e");

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    sleepDataList = new ArrayList<>();
                    rawSleepDataList = new ArrayList<>();


                    // The given days value is the first index requested, and single-day mode ends
                    // the read at the first empty day.
                    sleepDataIndex = days;
                    syncAll = false;

                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByDay();
                    // 10 seconds for each day asked for; a tracker that stops answering fails the read.
                    lastCommentSuccess = countDownLatch.await(10L * (days + 1), TimeUnit.SECONDS) && lastCommentSuccess;

                    if (lastCommentSuccess) {
                        BluetoothData bluetoothData = new BluetoothData();
                        // A local BluetoothData shadows the field and carries the raw lines.
                        bluetoothData.setSleepDatas(rawSleepDataList);
                        disconnectWithDelay();
                        return bluetoothData;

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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Clears only slot 0 of the tracker's activity days.
     */
    @Override
    public synchronized BluetoothData resetTodayData(String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    timeIndex = 0;
                    countDownLatch = new CountDownLatch(1);
                    clearActivityData(timeIndex);
                    // timeIndex is set to 30 after the first clear is sent. When that reply
                    // reaches clearAllActivityData, it finds a value above 29, resets to 0 and
                    // reports, so no further slot is cleared.
                    timeIndex = 30;

                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        disconnectWithDelay();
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes all five alarm slots. Both waits have no timeout.
     */
    @Override
    public synchronized BluetoothData setAlarmsToTracker(String deviceId, List<AlarmData> alarmList) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    setAlarm(alarmList);
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        countDownLatch.await();

                        disconnectWithDelay();
                        return new BluetoothData();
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Writes the last scheduled resting-rate entry. Both waits have no timeout.
     */
    public synchronized BluetoothData setPresetRHRToTracker(String deviceId, List<PresetRHR> presetRHRList) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    setPresetRHR(presetRHRList);
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        countDownLatch.await();
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set presetRHR failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Checks the battery first; a low or failed check returns code 112. Only then does it switch
     * the tracker into update mode.
     */
    @Override
    public synchronized BluetoothData setDfuToTracker(String deviceId) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    getBatteryStatus();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        log("Set OTA: connected", "i");
                        // A new latch is needed because setOTA does not create one.
                        countDownLatch = new CountDownLatch(1);
                        setOTA();
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            return new BluetoothData();
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                        }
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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Looks for a tracker already in update mode. Exactly one is returned with its name and
     * address, and more than one is an error. With none, it tries the current tracker's address to
     * report whether the tracker still connects normally.
     */
    @Override
    public synchronized BluetoothData searchForDfuTracker() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            // The scan wait has no timeout.
            countDownLatch.await();

            List<BLEDevice> list = BluetoothHelper.getInstance().getDFUDevice(deviceList);

            if (list != null && list.size() >= 1) {
                int devicesFound = list.size();
                Logger.info(SpurTrackerBluetoothManager.class, "Devices list returned: " + devicesFound);

                if (list.size() > 1) {
                    return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");
                } else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setDeviceName(list.get(0).getName());
                    bluetoothData.setMacAddress(list.get(0).getDevice().getAddress());
                    return bluetoothData;
                }
            } else {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    // The two codes tell the caller whether the tracker answered in normal mode
                    // (105) or not at all (103).
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    return generateBluetoothData(String.valueOf(105), "Tracker able to connect");
                } else {
                    return generateBluetoothData(String.valueOf(103), "Tracker unable to connect");
                }
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Scans for trackers in update mode and returns the first one found, with its name and
     * address.
     */
    @Override
    public synchronized BluetoothData findTrackerForDfu() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            List<BLEDevice> list = BluetoothHelper.getInstance().getDFUDevice(deviceList);

            if (list != null) {
                int devicesFound = list.size();
                Logger.info(SpurTrackerBluetoothManager.class, "Devices list returned: " + devicesFound);
                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(list.get(0).getName());
                bluetoothData.setMacAddress(list.get(0).getDevice().getAddress());
                disconnectWithDelay();

                return bluetoothData;
            } else {
                return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Brings a tracker back after a firmware update. Without a stored address it resets the update
     * status and searches by serial number. It then connects, reads the version and writes the
     * tracker's token as its device ID, and only then sets the update status back to Idle.
     */
    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker tracker) {

        try {
            if (initBluetooth()) {

                if (tracker == null || tracker.getId() == null) {
                    // Idle is set before the search so initScanFilters filters on the normal
                    // service, not the update service.
                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);

                    BluetoothData data;

                    if (tracker.getSerialNumber() == null) {
                        data = null;
                    } else {
                        data = searchForUserTrackerSerial(tracker.getSerialNumber());
                    }

                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (data == null || data.getErrorInfo() != null) {
                        disconnectWithDelay();
                        return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                            if (bluetoothData.getFormattedVer() != null) {
                                // A readable version is required before the token is written back
                                // as the device ID.
                                setDeviceId(tracker.getStepsTrackerToken());
                                countDownLatch.await(10, TimeUnit.SECONDS);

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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    @Override
    public synchronized BluetoothData setNotificationToTracker(String deviceId, String index, String dataLength) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData btData = searchForUserTracker(deviceId);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (btData == null || btData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return btData;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    // The listener is cleared before the notification is written.
                    realtimeBLEDataListener = null;
                    setNotification(index, dataLength);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set notification failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
        }
        disconnectWithDelay();
        return bluetoothData;
    }
    //endregion

    @Override
    public synchronized BluetoothData setupTracker(boolean isFirstPair, Tracker tracker) {
        // Sets up a tracker after pairing by writing its token as the device ID. isFirstPair is
        // not used.
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(tracker.getStepsTrackerToken());
                    countDownLatch.await(10, TimeUnit.SECONDS);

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
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * The priority is ignored; every message is logged as info under this class.
     */
    @Override
    public void log(String message, String priority) {
        Logger.info(SpurTrackerBluetoothManager.class, message);
    }

    //region Parcelable
    protected SpurTrackerBluetoothManager(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; any change to one must be
        // mirrored in the other. LOG_PREFIX is not carried.
        LCAT = in.readString();
        activityList = in.createTypedArrayList(FitnessData.CREATOR);
        rawSleepDataList = in.createStringArrayList();
        sleepDataList = in.createTypedArrayList(SleepData.CREATOR);
        mAlarmList = in.createTypedArrayList(AlarmData.CREATOR);
        heartRateDataList = in.createTypedArrayList(HeartRateData.CREATOR);
        workoutDataList = in.createTypedArrayList(WorkoutData.CREATOR);
        dataObj = (HashMap) in.readSerializable();
        deviceYear = in.readInt();
        deviceMonth = in.readInt();
        deviceDay = in.readInt();
        stepIndex = in.readInt();
        NUM_DAYS = in.readInt();
        sleepDataIndex = in.readInt();
        alarmIndex = in.readInt();
        MAX_ALARM = in.readInt();
        timeIndex = in.readInt();
        isStopHR = in.readByte() != 0;
        hrIndex = in.readInt();
        workoutData = in.readParcelable(WorkoutData.class.getClassLoader());
        workoutIndex = in.readInt();
        lastWorkoutDate = (Long) in.readValue(Long.class.getClassLoader());
        syncAll = (Boolean) in.readValue(Boolean.class.getClassLoader());
        rawStartTime = in.readInt();
        mSleepLastSync = in.readString();
        mWorkoutLastSync = in.readLong();
        mHRLastSync = in.readString();
        mFitnessLastSync = in.readString();
    }

    /**
     * Rebuilds managers from a parcel through the protected constructor.
     */
    public static final Creator<SpurTrackerBluetoothManager> CREATOR = new Creator<SpurTrackerBluetoothManager>() {
        @Override
        public SpurTrackerBluetoothManager createFromParcel(Parcel in) {
            return new SpurTrackerBluetoothManager(in);
        }

        @Override
        public SpurTrackerBluetoothManager[] newArray(int size) {
            return new SpurTrackerBluetoothManager[size];
        }
    };

    /**
     * The plain constructor leaves every field at its declared default.
     */
    public SpurTrackerBluetoothManager() {
        super();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the exact order the Parcel constructor reads them. Adding or moving a
        // field here requires the same change there.
        dest.writeString(LCAT);
        dest.writeTypedList(activityList);
        dest.writeStringList(rawSleepDataList);
        dest.writeTypedList(sleepDataList);
        dest.writeTypedList(mAlarmList);
        dest.writeTypedList(heartRateDataList);
        dest.writeTypedList(workoutDataList);
        dest.writeSerializable(dataObj);
        dest.writeInt(deviceYear);
        dest.writeInt(deviceMonth);
        dest.writeInt(deviceDay);
        dest.writeInt(stepIndex);
        dest.writeInt(NUM_DAYS);
        dest.writeInt(sleepDataIndex);
        dest.writeInt(alarmIndex);
        dest.writeInt(MAX_ALARM);
        dest.writeInt(timeIndex);
        dest.writeByte(isStopHR ? (byte) 1 : (byte) 0);
        dest.writeInt(hrIndex);
        dest.writeParcelable(workoutData, flags);
        dest.writeInt(workoutIndex);
        dest.writeValue(lastWorkoutDate);
        // writeValue is used for the boxed Long and Boolean so a null survives the round trip.
        dest.writeValue(syncAll);
        dest.writeInt(rawStartTime);
        dest.writeString(mSleepLastSync);
        dest.writeLong(mWorkoutLastSync);
        dest.writeString(mHRLastSync);
        dest.writeString(mFitnessLastSync);
    }
    //endregion
}
