/*
 * Talks to one tracker model over Bluetooth LE by writing hex command strings to the inherited
 * characteristic and decoding the byte replies. Each private command method records its request in
 * mLastCommand, and the reply parser chooses its branch from that field, not from the reply, then
 * either reports through triggerCallback or writes the next request itself. The public
 * synchronized methods connect by the stored address or by scanning for the nearest matching
 * tracker. They then run their commands one at a time, waiting on countDownLatch and checking
 * lastCommentSuccess after each, and return a BluetoothData that holds either results or an
 * ErrorInfo. Reads that span many packets (sleep, daily steps, workouts, history and all-day heart
 * rate) keep their position in index fields and collect results in list fields between replies,
 * and saved last-sync points decide which records count as new.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.model.DeviceMode;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.Vo2MaxData;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

/**
 * None of mLastCommand, bluetoothData, characteristic, countDownLatch, deviceList,
 * mConnectionState, lastCommentSuccess or realtimeBLEDataListener is declared here, so they come
 * from the base class chain. Command methods and the reply parser share these fields, so only one
 * exchange can be in flight at a time. The public entry points are synchronized on this instance,
 * which keeps two of them from overlapping. The object is also Parcelable, and its constructor and
 * writeToParcel must keep exactly the same field order.
 */
public class SpurPlusTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {

    //region Variables
    private final static String LOG_PREFIX = "SpurPlusTrackerBluetoothManager";
    /**
     * Number of alarm slots that setAlarm fills. A shorter caller list is padded with disabled
     * entries up to this count. It equals the MAX_ALARM default of 5, so setSingleAlarmItem finds
     * an entry at every index it visits.
     */
    private final static int REALTIME_ALARM_COUNT = 5;
    /**
     * Written first to the parcel and read first back; apart from that it is only stored.
     */
    private String LCAT = "SpurPlusTrackerBluetoothManager";
    /**
     * Set by setRealTimeHR: false when real-time heart rate is switched on and true when it is
     * switched off. The parcel stores it as a single byte.
     */
    private boolean isStopHR;
    /**
     * Shared between packets of one workout record and one all-day heart-rate day. The header
     * packet sets it from the date check, and the packets that follow read it to decide whether to
     * keep or skip their data. The step, detail-step, sleep and history heart-rate branches
     * declare a local of the same name, so they never touch this field.
     */
    private boolean isInvalid = false;
    /**
     * Next history heart-rate page to ask for. getHistoryHR stores index + 1 here, so the parser's
     * getHistoryHR(hrIndex) call always requests the following page.
     */
    private int hrIndex;
    /**
     * Record number of the workout being read. getWorkoutByDate resets it to 0, and the parser
     * adds one before asking for the next record.
     */
    private int workoutIndex;
    /**
     * Heart-rate samples of the all-day record being built. Each all-day header packet replaces
     * it, so samples never leak from one day into the next.
     */
    private List<Integer> hrData;
    /**
     * Daily VO2max and fitness-age entries collected during a steps read. They are handed to
     * bluetoothData when the day loop in getSomeDaySteps finishes.
     */
    private List<AggVo2MaxData> aggVo2MaxDataList;
    /**
     * One entry per accepted workout, each pairing the workout with its optional VO2max.
     * syncStepsTracker resets it before the workout read, and the parser hands it back through
     * setActivityDataList.
     */
    private List<ActivityData> activityData;
    /**
     * Daily fitness totals, at most one entry per "yyyy-MM-dd" date: getActivityData finds an
     * entry by date and isActivityDataExist blocks a second one. getSteps clears it at the start
     * of each read.
     */
    private ArrayList<FitnessData> activityList = new ArrayList<>();

    /**
     * Hex text of each accepted sleep packet in arrival order. During a full sync a run of these
     * is turned into one SleepData and the list is started afresh. readSleepData returns the list
     * itself.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<>();
    /**
     * Finished sleep sessions built from rawSleepDataList during a full sync. They are attached to
     * bluetoothData once the sleep read succeeds.
     */
    private List<SleepData> sleepDataList = new ArrayList<>();
    /**
     * Alarm slots that setSingleAlarmItem writes. After setAlarm it always holds at least
     * REALTIME_ALARM_COUNT entries.
     */
    private List<AlarmData> mAlarmList = new ArrayList<>();
    /**
     * History heart-rate samples. getHistoryHRByDate replaces it at the start of each read, and
     * the parser appends one entry per sample byte it keeps.
     */
    private List<HeartRateData> heartRateDataList = new ArrayList<>();
    private List<WorkoutData> workoutDataList = new ArrayList<>();
    /**
     * Completed all-day heart-rate days. getAllDayHRByDays replaces it, and the step parsers look
     * up or update entries by date.
     */
    private List<AllDayHRData> allDayHRDataList = new ArrayList<>();

    /**
     * Workout parsed from a header packet and waiting for its second packet. Null means the header
     * was rejected, so the second packet is then skipped.
     */
    private WorkoutData workoutData;

    private Long lastWorkoutDate;
    private HashMap dataObj = new HashMap<>();
    /**
     * VO2max from the current workout header. It is null when the header carried no positive
     * value, so a value from an earlier workout is never attached to a later one.
     */
    private Vo2MaxData vo2MaxData;
    private int deviceYear;
    private int deviceMonth;
    private int deviceDay;
    // real time step
    private int stepIndex;
    /**
     * Upper bound for stepIndex in the day loop. getSteps sets it from its argument, and an
     * end-of-data step reply forces stepIndex up to it so that the loop finishes.
     */
    private int NUM_DAYS;
    /**
     * Day offset of the next sleep request. Each request decrements it, and the read ends once it
     * drops below zero.
     */
    private int sleepDataIndex;
    /**
     * Slot being written by the alarm writer or read by getSingleAlarmItem. Both compare it
     * against MAX_ALARM to know when to stop.
     */
    private int alarmIndex;
    /**
     * Stop value for alarmIndex. setSingleAlarmItem compares with ==, so alarmIndex must start at
     * 0 and rise one step at a time to reach it.
     */
    private int MAX_ALARM;
    /**
     * Slot counter for clearAllActivityData, which clears slots 0 to 29 and then resets it to 0.
     */
    private int timeIndex;
    /**
     * Start time of the workout whose header was last accepted. The second packet of that workout
     * reuses it to move the activity last-sync point forward.
     */
    private Calendar mCalender = Calendar.getInstance();
    /**
     * Running clock for history heart-rate samples. It is set to the packet time and moved back 10
     * seconds for each sample.
     */
    private Calendar timestamp = Calendar.getInstance();
    /**
     * True during syncStepsTracker, where sleep slot runs are grouped into sessions and empty days
     * chain to the next day. False during readSleepData, where an empty day ends the read at once.
     */
    private Boolean syncAll;
    // All day data
    private int allDayIndex;
    /**
     * Number of days the all-day heart-rate loop requests; getAllDayHR stops once the index
     * reaches it. It is not part of the parcel.
     */
    private int allDayMax;
    /**
     * All-day heart-rate record for the day being read. Each header packet replaces it, and it is
     * added to allDayHRDataList once its last data packet arrives.
     */
    private AllDayHRData allDayHRData;
    private int rawStartTime = 0;

    // region sync trackers values
    private String mSleepLastSync = null;
    /**
     * In the shown code these sync fields are only reset and written to the parcel. The read loops
     * take their last-sync points from the cache, preferences and GeneralUtil instead.
     */
    private long mWorkoutLastSync = 0;
    private String mHRLastSync = null;
    private String mFitnessLastSync = null;
    private String mAllDayLastSync = null;

    //endregion
    //endregion

    //region Parcefiler
    public static final Creator<SpurPlusTrackerBluetoothManager> CREATOR = new Creator<SpurPlusTrackerBluetoothManager>() {
        // Parcelable factory that Android uses to rebuild managers from a Parcel.
        @Override
        public SpurPlusTrackerBluetoothManager createFromParcel(Parcel in) {
            // Delegates to the parcel constructor, which reads fields in the same order that
            // writeToParcel writes them.
            return new SpurPlusTrackerBluetoothManager(in);
        }

        @Override
        public SpurPlusTrackerBluetoothManager[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Creator contract expects.
            return new SpurPlusTrackerBluetoothManager[size];
        }
    };

    /**
     * First sets the same defaults as the public constructor, then overwrites them from the
     * parcel. The reads must stay in exactly the order writeToParcel uses, because a Parcel has no
     * field names. allDayMax and mAllDayLastSync are never read, so they keep the defaults set at
     * the top.
     */
    protected SpurPlusTrackerBluetoothManager(Parcel in) {
        isStopHR = false;
        deviceYear = 0;
        deviceMonth = 0;
        deviceDay = 0;
        // Real time step
        stepIndex = 0;
        NUM_DAYS = 15;
        // Sleep index
        sleepDataIndex = 0;
        alarmIndex = 0;
        MAX_ALARM = 5;
        timeIndex = 0;
        hrIndex = 0;
        workoutIndex = 0;
        syncAll = false;
        // All day index
        allDayIndex = 0;
        allDayMax = 0;
        // HR list
        hrData = new ArrayList<>();
        aggVo2MaxDataList = new ArrayList<>();
        activityData = new ArrayList<>();
        mCalender = Calendar.getInstance();
        timestamp = Calendar.getInstance();
        // Sync trackers values
        mWorkoutLastSync = 0;
        rawStartTime = 0;
        mSleepLastSync= null;
        mHRLastSync = null;
        mFitnessLastSync = null;
        mAllDayLastSync = null;
        // From here each read matches one write in writeToParcel, from LCAT down to
        // mFitnessLastSync. Adding a field means adding it at the same position on both sides.
        LCAT = in.readString();
        activityList = in.createTypedArrayList(FitnessData.CREATOR);
        rawSleepDataList = in.createStringArrayList();
        sleepDataList = in.createTypedArrayList(SleepData.CREATOR);
        mAlarmList = in.createTypedArrayList(AlarmData.CREATOR);
        heartRateDataList = in.createTypedArrayList(HeartRateData.CREATOR);
        workoutDataList = in.createTypedArrayList(WorkoutData.CREATOR);
        allDayHRDataList = in.createTypedArrayList(AllDayHRData.CREATOR);
        // dataObj is written with writeSerializable, so it comes back through readSerializable and
        // a cast to HashMap.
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
        // Booleans travel as one byte, with any non-zero value meaning true, to match
        // writeToParcel.
        isStopHR = in.readByte() != 0;
        hrIndex = in.readInt();
        workoutData = in.readParcelable(WorkoutData.class.getClassLoader());
        workoutIndex = in.readInt();
        // readValue and writeValue carry the boxed type and allow null. That is why the nullable
        // lastWorkoutDate and syncAll use them instead of readLong and readByte.
        lastWorkoutDate = (Long) in.readValue(Long.class.getClassLoader());
        syncAll = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allDayHRData = in.readParcelable(AllDayHRData.class.getClassLoader());
        allDayIndex = in.readInt();
        // readList fills an existing list, so hrData must be created first.
        hrData = new ArrayList<>();
        in.readList(hrData, Integer.class.getClassLoader());
        aggVo2MaxDataList = in.createTypedArrayList(AggVo2MaxData.CREATOR);
        vo2MaxData = in.readParcelable(Vo2MaxData.class.getClassLoader());
        activityData = new ArrayList<>();
        // activityData is written as a count followed by a workout and a VO2max per item, because
        // ActivityData is not Parcelable. This loop rebuilds the pairs in the same order.
        int activityCount = in.readInt();
        for (int i = 0; i < activityCount; i++) {
            // ActivityData is a non-static inner class, so it can be created here only because the
            // constructor runs on a manager instance.
            ActivityData item = new ActivityData();
            item.setWorkoutData((WorkoutData) in.readParcelable(WorkoutData.class.getClassLoader()));
            item.setVo2MaxData((Vo2MaxData) in.readParcelable(Vo2MaxData.class.getClassLoader()));
            activityData.add(item);
        }
        rawStartTime = in.readInt();
        mSleepLastSync = in.readString();
        mWorkoutLastSync = in.readLong();
        mHRLastSync = in.readString();
        mFitnessLastSync = in.readString();
    }
    //endregion

    public SpurPlusTrackerBluetoothManager() {
        // Sets the starting state for a fresh manager. The parcel constructor repeats the same
        // values before reading, so the two should be changed together.
        isStopHR = false;
        deviceYear = 0;
        deviceMonth = 0;
        deviceDay = 0;
        // Real time step
        stepIndex = 0;
        // Default of 15 days for the step loop; getSteps overwrites it with the day count it is
        // asked for.
        NUM_DAYS = 15;
        // Sleep index
        sleepDataIndex = 0;
        alarmIndex = 0;
        // Five alarm slots, the same number setAlarm pads to, so setSingleAlarmItem never indexes
        // past the prepared list.
        MAX_ALARM = 5;
        timeIndex = 0;
        hrIndex = 0;
        workoutIndex = 0;
        syncAll = false;
        // All day index
        allDayIndex = 0;
        allDayMax = 0;
        // HR list
        hrData = new ArrayList<>();
        aggVo2MaxDataList = new ArrayList<>();
        activityData = new ArrayList<>();
        mCalender = Calendar.getInstance();
        timestamp = Calendar.getInstance();
        // Sync trackers values
        mWorkoutLastSync = 0;
        rawStartTime = 0;
        mSleepLastSync= null;
        mHRLastSync = null;
        mFitnessLastSync = null;
        mAllDayLastSync = null;

    }

    /**
     * Pairs one workout record with its VO2max, which can be null. It is non-static, so every
     * instance belongs to a manager, and writeToParcel stores it as two separate parcelables.
     */
    public class ActivityData{

        WorkoutData workoutData;
        Vo2MaxData vo2MaxData;

        public WorkoutData getWorkoutData() {
            return workoutData;
        }

        public void setWorkoutData(WorkoutData workoutData) {
            this.workoutData = workoutData;
        }

        public Vo2MaxData getVo2MaxData() {
            return vo2MaxData;
        }

        public void setVo2MaxData(Vo2MaxData vo2MaxData) {
            this.vo2MaxData = vo2MaxData;
        }
    }


    /**
     * Adds exactly one service UUID filter. While a firmware update is in any state other than
     * Idle the scan looks for the DFU service, and otherwise it looks for the tracker's normal
     * service. Scan filters need API 21, so callers only reach this on Lollipop or later.
     */
    @RequiresApi(21)
    @Override
    void initScanFilters() {
        if(IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build());
        }
        else {
            addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build());
        }
    }

    /**
     * Decides whether a scanned device joins deviceList. The service it advertised must match the
     * current firmware-update mode, and in normal mode its name must also start with a prefix read
     * from the string resources. When add reports that an equal device is already present, the old
     * entry is removed and the new one added, so the list keeps the latest BLEDevice object for
     * that device.
     */
    @Override
    void replaceSet(BLEDevice device, String serviceID){
        // Scans can report before deviceList exists or with no device, and either case is ignored.
        if(deviceList == null || device == null) {
            return;
        }

        if(IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle)
        {
            if (serviceID.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                if (!deviceList.add(device)) {
                    deviceList.remove(device);
                    deviceList.add(device);
                }
            }
        }
        else
        {
            if (serviceID.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE)) {
                // The null check comes first because startsWith on a null name would throw.
                // Devices that advertise no name are therefore never added in normal mode.
                if (device.getName() != null && device.getName().startsWith(MainApplication.getInstance().getString(R.string.ixsanex_spur_plus))) {
                    if (!deviceList.add(device)) {
                        deviceList.remove(device);
                        deviceList.add(device);
                    }
                }
            }
        }
    }

    /**
     * Linear, case-insensitive search of activityList by "yyyy-MM-dd" date that returns the first
     * match or null. getDate is called on every entry, so each stored entry needs a non-null date.
     */
    private FitnessData getActivityData(String date) {
        log("getActivityData: " + date, "i");
        for (FitnessData activity: activityList) {
            log("getActivityData: " + activity.getDate(), "i");
            if (activity.getDate().equalsIgnoreCase (date)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Same lookup as getActivityData but over allDayHRDataList. It returns the stored object
     * itself, so changes the caller makes are seen in the list.
     */
    private AllDayHRData getAllDayHRData(String date) {
        log("getAllDayHRData: " + date, "i");
        for (AllDayHRData allDayHRData : allDayHRDataList) {
            log("getAllDayHRData: " + allDayHRData.getDate(), "i");
            if (allDayHRData.getDate ().equalsIgnoreCase (date)) {
                return allDayHRData;
            }
        }
        return null;
    }

    /**
     * Reply dispatcher. value[0] becomes a two-digit hex string that is compared with the success
     * and error constants, but the branch is chosen by mLastCommand. A reply is therefore read as
     * the answer to the last command written. Single-shot setters end with one triggerCallback,
     * while multi-packet reads either write their next request from here or wait for the tracker's
     * next packet.
     */
    @Override
    public void parseJStyleCommand(byte[] value) {
        log("parseJStyleCommand: return data : " +  value, "i");

        // %02X on a byte gives two upper-case hex digits, including for negative bytes (0xC1 gives
        // "C1"), so the constants must be written in that form.
        String firstByte = String.format("%02X", value[0]).toString();
        log("fitness byte[0]: " + firstByte + ", " + mLastCommand , "i");

        // Several replies carry their payload from byte 2 on. The device-time branch reads from
        // startIdx - 1, and the history heart-rate branch reads its date and samples relative to
        // this offset.
        int startIdx = 2;
        Integer intResValue = 0;
        int index = 0;

        switch (mLastCommand) {
            // For this setter and a few others, a first byte that matches neither constant reports
            // nothing from this branch.
            case COMMAND_SET_TIME:


                if (firstByte.equals(WearableCommands.SET_JSTYLE_TIME_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (firstByte.equals(WearableCommands.SET_JSTYLE_TIME_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_CODE:

                if (firstByte.equals(WearableCommands.SET_JSTYLE_CODE_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (firstByte.equals(WearableCommands.SET_JSTYLE_CODE_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_GOALS:

                if (firstByte.equals(WearableCommands.SET_JSTYLE_GOALS_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (firstByte.equals(WearableCommands.SET_JSTYLE_GOALS_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Per-day step history. value[1] picks the packet kind: 0 carries steps, calories and
            // fitness age; 255 ends the data; any other value carries distance, active time,
            // VO2max and heart rates for a date the 0 packet already stored. Bytes 3 to 5 hold the
            // date for every kind.
            case COMMAND_GET_STEP:
                log("parseJStyleCommand: firstByte: " + firstByte , "i");
                if (firstByte.equals(WearableCommands.GET_JSTYLE_STEPS_SUCCESS)) {
                    byte isSuccess = value[1];
                    // Year, month and day come from the bytes' hex text, which is then treated as
                    // decimal digits, so a month byte 0x09 reads as "09" and a day byte 0x15 as
                    // day 15. The year gets "20" in front of its two digits.
                    String year = "20" + StringUtils.byteToHexString(value[3]);
                    String month = StringUtils.byteToHexString(value[4]); //month
                    String day = StringUtils.byteToHexString(value[5]); //day
                    // "yyyy-MM-dd" is the key used to match entries in activityList and
                    // allDayHRDataList.
                    String date = year + "-" + StringUtils.pad(month, "0", 2, true) + "-" + StringUtils.pad(day, "0", 2, true);
                    // find if fitness is future or too past
                    boolean isInvalid = GeneralUtil.isInvalidFuture(year, month, day);
                    // The date check result is held in a local variable of the same name, so the
                    // isInvalid field used by the workout and all-day reads is left alone.
                    Logger.info(SpurPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSpurPlus: " + isInvalid + ", " + date);
                    if (!isInvalid) {
                        //find activity data
                        FitnessData activity = getActivityData(date);
                        // A new FitnessData is built when none exists for the date, but it joins
                        // activityList only in the 0-packet branch below.
                        if(activity == null) {
                            activity = new FitnessData();
                            activity.setDate(date);
                        }

                        log("parseJStyleCommand: -------- fitness steps: " + activity.getSteps()  + " date " + year + month + day, "i");
                        //if there is night time fitness, then stop more request and move to next step
                        if(isSuccess == (byte)255) {
                            // Moving stepIndex up to NUM_DAYS makes the next getSomeDaySteps call
                            // take its finish branch, so an end-of-data reply delivers the days
                            // collected so far.
                            stepIndex = NUM_DAYS;
                            getSomeDaySteps();
                        }
                        else {
                            int step;
                            float calories, distance, vo2max;
                            int activeTime, maxHR, minHR;
                            // The first packet of a day. No next request is written in this
                            // branch; the loop moves on only after the other packet kind for the
                            // same day, at the getSomeDaySteps call below.
                            if(isSuccess == (byte)0) {
                                // Three bytes are read as an unsigned big-endian number, so 0x00
                                // 0x27 0x10 gives 10000 steps.
                                byte[] stepCount = {value[6], value[7], value[8]};
                                step = new BigInteger(1, stepCount).intValue();
                                // Calories use the same three-byte form and are stored divided by
                                // 100 with the fraction dropped, so 0x01 0x86 0xA0 (100000)
                                // becomes 1000.
                                byte[] caloriesArray = {value[12], value[13], value[14]};
                                calories = new BigInteger(1, caloriesArray).intValue();
                                // The fitness-age byte is read as hex, which gives the unsigned
                                // value 0 to 255.
                                int fitnessAge = Integer.parseInt(StringUtils.byteToHexString(value[15]), 16);

                                Logger.info(SpurPlusTrackerBluetoothManager.class, "Tracker getStep: " + year + "-" + month + "-" + day + " | steps: " +  step + ", fitage: " + fitnessAge);
                                // Only the first 0 packet for a date is kept, which makes repeated
                                // packets for that date harmless. A year byte of 00 gives "2000",
                                // which fails the > 2000 test and is dropped.
                                if (!isActivityDataExist(date) && (Integer.parseInt(year) > 2000)) {
                                    activity.setSteps (step);
                                    activity.setCalories (((int) calories)/ 100);
                                    activityList.add(activity);

                                    // A fitness age of 0 adds no VO2max entry. When one is added,
                                    // the matching second packet fills in its VO2max by updating
                                    // the last entry in the list.
                                    if(fitnessAge > 0) {
                                        if (aggVo2MaxDataList == null) {
                                            aggVo2MaxDataList = new ArrayList<>();
                                        }

                                        AggVo2MaxData data = new AggVo2MaxData();
                                        data.setDate(date);
                                        data.setFitnessAge(fitnessAge);
                                        aggVo2MaxDataList.add(data);
                                    }

                                    log("parseJStyleCommand: add fitness index : " +  isSuccess + ",step: "  + activity.getSteps(), "i");
                                }
                            }
                            else{
                                // fix HR return data object
                                if(isActivityDataExist(date) && (Integer.parseInt(year) > 2000)) {
                                    // Distance comes from three bytes divided by 100 and rounded
                                    // to two places through a "%.2f" string, so 1234 becomes
                                    // 12.34.
                                    byte[] distanceArray = {value[6], value[7], value[8]};
                                    distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, distanceArray).floatValue() / 100));
                                    // Active time is a two-byte unsigned value stored as it
                                    // stands.
                                    byte[] activetimeArray = {value[9], value[10]};
                                    activeTime = new BigInteger(1, activetimeArray).intValue();

                                    // The raw VO2max is kept here and divided by 100 when stored
                                    // below, so 0x0F 0xA0 (4000) becomes 40.0.
                                    byte[] vo2maxArray = {value[15], value[16]};
                                    vo2max = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, vo2maxArray).floatValue()));

                                    // Both heart rates are unsigned bytes read as hex; only maxHR
                                    // is stored on the day record.
                                    minHR = Integer.parseInt(StringUtils.byteToHexString(value[17]), 16);
                                    maxHR = Integer.parseInt(StringUtils.byteToHexString(value[18]), 16);

                                    Logger.info(SpurPlusTrackerBluetoothManager.class, "getStep data ----> vo2max: " +  vo2max + ", maxhr: " + maxHR + ", minhr: " + minHR);

                                    // Reuses the day's record if one exists, otherwise builds one
                                    // dated and zoned with the user's time zone from the cache.
                                    AllDayHRData allDayHRData = getAllDayHRData(date);
                                    if (allDayHRData == null) {
                                        allDayHRData = new AllDayHRData ();
                                        allDayHRData.setDate(date);
                                        allDayHRData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                                    }

                                    allDayHRData.setMaxHR(maxHR);

                                    // A record created here is appended only when the list itself
                                    // was null. A record found by the lookup is already in the
                                    // list and is updated in place.
                                    if (allDayHRDataList == null) {
                                        allDayHRDataList = new ArrayList<>();
                                        allDayHRDataList.add(allDayHRData);
                                    }

                                    // The VO2max goes onto the most recently added AggVo2MaxData
                                    // entry, scaled by 1/100 and tagged as a daily value in the
                                    // user's time zone.
                                    if (vo2max > 0 && aggVo2MaxDataList != null ) {
                                        if (aggVo2MaxDataList.size() > 0) {
                                            AggVo2MaxData aggVo2MaxData = aggVo2MaxDataList.get (aggVo2MaxDataList.size () - 1);
                                            String returnDate = aggVo2MaxData.getDate();
                                            Logger.info(SpurPlusTrackerBluetoothManager.class, "getStep data ----> aggVo2max: " + returnDate);

                                            aggVo2MaxData.setVo2max(vo2max / 100);
                                            aggVo2MaxData.setTimeUnit(TimeUnit.Day);
                                            aggVo2MaxData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                                        }
                                    }

                                    // Fetches the same FitnessData again, which exists because of
                                    // the isActivityDataExist check above, and adds the
                                    // second-packet values to it.
                                    activity = getActivityData(date);
                                    activity.setActiveTime(activeTime);
                                    activity.setDistance(distance);
                                }

                                // The next day is requested whether or not this packet was merged,
                                // so duplicate or rejected second packets still move the loop
                                // forward.
                                getSomeDaySteps();
                            }
                        }
                        // The last-sync date is stored as yyMMdd, so year "20ab" with month 3 and
                        // day 7 becomes "ab0307". It is saved for every valid-date packet,
                        // including end markers.
                        String lastSyncDate = year.substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(lastSyncDate);
                    } else {
                        // validate future / too past data
                        if(isSuccess != (byte)0) {
                            getSomeDaySteps();
                        }
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Reply to getRealTimeSteps, which carries today's totals but no date. The date comes
            // from bluetoothData when a device-time read has filled its year, month and day with
            // non-zero values, and otherwise from the phone's calendar. In that fallback
            // bluetoothData is replaced by a new, empty object.
            case COMMAND_GET_DETAIL_STEP:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_DETAIL_STEP_SUCCESS)) {
                    int step;
                    float vo2max, calories, distance;
                    int activeTime, maxHR, minHR;
                    String year = "";
                    String month = "";
                    String day = "";

                    Calendar c = Calendar.getInstance();

                    if (bluetoothData == null || (bluetoothData != null && (bluetoothData.getYear() == 0 || bluetoothData.getMonth() == 0 || bluetoothData.getDay() == 0))) {
                        bluetoothData = new BluetoothData();
                        year = Integer.toString(c.get(Calendar.YEAR));
                        // Calendar.MONTH counts from 0, hence the + 1. The value has no leading
                        // zero ("7"), and the pad call adds one when the date key is built.
                        month = Integer.toString(c.get(Calendar.MONTH) + 1);
                        day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
                    }
                    else {
                        year = Integer.toString(bluetoothData.getYear());
                        month = Integer.toString(bluetoothData.getMonth());
                        day = Integer.toString(bluetoothData.getDay());
                    }

                    // find if fitness date is not future or too past
                    boolean isInvalid = GeneralUtil.isInvalidFuture(year, month, day);
                    Logger.info(SpurPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSpurPlus: " + isInvalid);

                    if (!isInvalid) {
                        // This reply's layout differs from the day packets: steps at bytes 1 to 3,
                        // fitness age at 5, calories at 7 to 9, distance at 10 to 12, active time
                        // at 13 to 14, VO2max at 15 to 16, and heart rates at 17 to 18.
                        byte[] stepCount = {value[1], value[2], value[3]};
                        step = new BigInteger(1, stepCount).intValue();
                        int fitnessAge = Integer.parseInt(StringUtils.byteToHexString(value[5]), 16);
                        byte[] caloriesArray = {value[7], value[8], value[9]};
                        calories = new BigInteger(1, caloriesArray).intValue();
                        byte[] distanceArray = {value[10], value[11], value[12]};
                        // Unlike the day packet, distance is divided by 100 only when stored
                        // below, so 1234 is stored as 12.34 all the same.
                        distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, distanceArray).floatValue()));
                        byte[] activetimeArray = {value[13], value[14]};
                        activeTime = new BigInteger(1, activetimeArray).intValue();
                        byte[] vo2maxArray = {value[15], value[16]};
                        vo2max = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, vo2maxArray).floatValue()));
                        // fix HR return data object
                        minHR = Integer.parseInt(StringUtils.byteToHexString(value[17]), 16);
                        // Only maxHR is used, for the day's all-day record; minHR only reaches the
                        // log.
                        maxHR = Integer.parseInt(StringUtils.byteToHexString(value[18]), 16);

                        String date = year + "-" + StringUtils.pad(month, "0", 2, true) + "-"  + StringUtils.pad(day, "0", 2, true);

                        log("fitness date: " + date, "i");

                        AllDayHRData allDayHRData = getAllDayHRData(date);
                        if (allDayHRData == null) {
                            allDayHRData = new AllDayHRData();
                            allDayHRData.setDate(date);
                            allDayHRData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                        }

                        log("alldayhrData found", "i");

                        allDayHRData.setMaxHR(maxHR);

                        if (allDayHRDataList == null) {
                            allDayHRDataList = new ArrayList<>();
                            allDayHRDataList.add(allDayHRData);
                        }

                        // A positive VO2max replaces aggVo2MaxDataList with a new list holding
                        // today's entry, and the day loop that follows adds later days to that
                        // list.
                        if (vo2max > 0) {
                            aggVo2MaxDataList = new ArrayList<>();
                            AggVo2MaxData aggVo2MaxData = new AggVo2MaxData();
                            aggVo2MaxData.setDate(date);
                            aggVo2MaxData.setVo2max(vo2max / 100);
                            aggVo2MaxData.setFitnessAge(fitnessAge);
                            aggVo2MaxData.setTimeUnit(TimeUnit.Day);
                            aggVo2MaxData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                            aggVo2MaxDataList.add(aggVo2MaxData);
                        }

                        Logger.info(SpurPlusTrackerBluetoothManager.class, "detailed data ----> vo2max: " +  vo2max + ", maxhr: " + maxHR + ", minhr: " + minHR);

                        // Today's totals go into activityList without a duplicate check. A later
                        // day packet for the same date is skipped by isActivityDataExist, so
                        // today's figures come from this reply.
                        FitnessData activity = new FitnessData();
                        activity.setDate(date);
                        activity.setSteps(step);
                        activity.setActiveTime(activeTime);
                        activity.setDistance(distance / 100);
                        activity.setCalories((int) calories / 100);
                        activityList.add(activity);

                        String lastSyncDate = year.substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(lastSyncDate);

                        Logger.info(SpurPlusTrackerBluetoothManager.class, "Tracker getStep: " + year + "-" + month + "-" + day + " | steps: " +  step);
                    }

                    // getSomeDaySteps does not set mLastCommand itself, so switching it here is
                    // what makes the following replies parse as day packets. getRealTimeSteps
                    // already used index 0, so the day loop begins at index 1.
                    mLastCommand = ACTION_TYPE.COMMAND_GET_STEP;
                    getSomeDaySteps();

                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;

            // Sleep packets for one day offset. value[1] "F0" marks a sleep record, value[5] is
            // its 15-minute slot from 0 to 95, and value[6] is the isSleep flag. Records are kept
            // only if they come after the saved sleep last-sync point, which is a yymmdd date
            // followed by a slot in hex.
            case COMMAND_GET_SLEEP_DATA:
                if (firstByte.equals(WearableCommands.GET_JSTYLE_SLEEP_DATA_SUCCESS)) {
                    // The slot byte is read as hex, so 0x5F gives 95, the last slot of the day.
                    index = Integer.parseInt(StringUtils.byteToHexString(value[5]), 16);

                    if (StringUtils.byteToHexString(value[1]).equalsIgnoreCase("F0")) {
                        //Sleep data
                        log("parseJStyleCommand: index: " + index + ", data: " + StringUtils.byteArrayToHexString(value), "i");
                        // Year, month and day stay as two-digit hex text, so they compare as text
                        // against the saved yymmdd sync string.
                        String year = StringUtils.byteToHexString(value[2]);
                        String month = StringUtils.byteToHexString(value[3]);
                        String day = StringUtils.byteToHexString(value[4]);
                        String time = StringUtils.byteToHexString(value[5]);
                        String isSleep = StringUtils.byteToHexString(value[6]);

                        log("parseJStyleCommand: " + year + month + day + time, "i");
                        log("parseJStyleCommand: is sleep: " +  value[6] + ", parse: " + StringUtils.byteToHexString(value[6]), "i");

                        // validate if sleep data is future or too much in the past
                        boolean isInvalid = GeneralUtil.isInvalidFuture("20" + year, month, day);
                        // The check uses a local isInvalid with "20" added to the year. A rejected
                        // packet stores nothing, but a slot-95 packet still moves on to the next
                        // day below.
                        Logger.info(SpurPlusTrackerBluetoothManager.class, "isInvalidSleepDateSpurPlus: " + isInvalid);

                        if (!isInvalid) {
                            // Only packets whose flag is FF are stored. In a full sync, the first
                            // packet without FF after stored ones closes the run and turns it into
                            // one SleepData.
                            if (isSleep.compareTo("FF") == 0) {
                                // When preferences hold no sync point, GeneralUtil supplies a
                                // default. If that is also null, no packets are stored.
                                String lastSyncDate = IxsanexPreferenceManager.getInstance().getSleepLastSyncDate ();

                                if (lastSyncDate == null || TextUtils.isEmpty (lastSyncDate)) {
                                    lastSyncDate = GeneralUtil.getLastSleepSyncDate ();
                                }

                                Logger.info(SpurPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: lastSync: " + lastSyncDate);

                                if (lastSyncDate != null) {
                                    // Characters 0 to 5 are the yymmdd date and the rest is the
                                    // slot in hex, so "yymmdd20" gives slot 32.
                                    int lastSleepIndex = Integer.parseInt (lastSyncDate.substring (6), 16);
                                    log("parseJStyleCommand: raw index: " + index + ", lastSyncIndex: " + lastSleepIndex + ", lastSync: " + lastSyncDate, "i");
                                    lastSyncDate = lastSyncDate.substring (0, 2) + lastSyncDate.substring (2, 4) + lastSyncDate.substring (4, 6);
                                    String rawDate = year + month + day;
                                    log("parseJStyleCommand:  ---------------> lastSyc date: " + lastSyncDate + ", raw date : " + rawDate + ", compare: " + lastSyncDate.compareTo(rawDate), "i");

                                    // The yymmdd strings have fixed width, so a text comparison
                                    // orders them by date. On the saved day only slots after the
                                    // saved slot are taken, later days are taken whole, and
                                    // earlier days are skipped.
                                    if (lastSyncDate.compareTo (rawDate) == 0) {
                                        if (index > lastSleepIndex) {
                                            // The sync point moves to this packet's date and slot
                                            // text. The next sync then starts right after it, even
                                            // if the session is still open.
                                            String lastSleepSync = year + month + day + time;
                                            IxsanexCache.getInstance().updateSleepLastSyncDate(lastSleepSync);

                                            log("parseJStyleCommand: --------add sleep last sync ----------> " + lastSleepSync, "i");
                                            rawSleepDataList.add(StringUtils.byteArrayToHexString(value));
                                        }
                                    } else if (lastSyncDate.compareTo (rawDate) < 0){
                                        String lastSleepSync = year + month + day + time;
                                        IxsanexCache.getInstance().updateSleepLastSyncDate(lastSleepSync);

                                        log("parseJStyleCommand: --------add sleep last sync ----------> " + lastSleepSync, "i");
                                        rawSleepDataList.add(StringUtils.byteArrayToHexString(value));
                                    }
                                }
                            } else if (syncAll && rawSleepDataList.size() > 0){
                                // Turns the run of stored packets into one session, then starts a
                                // new list so the next run begins empty.
                                SleepData sleepData = generateSleepRecordFromRawData(rawSleepDataList);
                                sleepDataList.add(sleepData);
                                rawSleepDataList = new ArrayList<>();
                            }
                        }

                        // last record of the day requests the next day
                        if(index == 95) {
                            // For slots below 95 nothing is written here, and the parser just
                            // waits for the tracker's next packet. Readers that change the slot
                            // count must keep this end test in line with it.
                            getSleepDataByLastSyncDate();
                        }
                    }
                    else
                    {
                        // If the reply does not carry the F0 record marker, the day has no sleep
                        // records. A full sync then moves on to the next day. A single read
                        // ends here; what was collected, if anything, is the result.
                        if(syncAll) {
                            // In a full sync an empty day moves straight on to the next offset,
                            // and the chain ends when getSleepDataByLastSyncDate finds the index
                            // below zero.
                            getSleepDataByLastSyncDate();
                        }
                        else {
                            log("Sleepdata size: " + rawSleepDataList.size(), "i");
                            triggerCallback(null, true, null);
                        }
                    }


                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Unlike the paired setters above, any first byte other than the success constant
            // counts as failure here.
            case COMMAND_SET_NOTIFICATION:
                if(firstByte.equals(WearableCommands.SET_JSTYLE_NOTIFICATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Shares the battery success constant. The battery byte's hex text is parsed as
            // decimal, and bluetoothData is replaced by a new object holding only that value.
            case COMMAND_GET_MEMORY_STATUS:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    int battery = Integer.parseInt(StringUtils.byteToHexString(value[1]));
                    bluetoothData = new BluetoothData();
                    bluetoothData.setBatteryData(battery);
                    triggerCallback(bluetoothData, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Pre-check used by setDfuToTracker. A value below 2 (byte 0x01 gives 1) fails with
            // status 112 and "low battery" on bluetoothData, and the caller looks for that status.
            // A wrong reply code fails with a null error.
            case COMMAND_GET_BATTERY_STATUS:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    int battery = Integer.parseInt(StringUtils.byteToHexString(value[1]));
                    if(battery < 2) {
                        bluetoothData = generateBluetoothData(String.valueOf(112), "low battery");
                        triggerCallback(bluetoothData, false, bluetoothData.getErrorInfo());
                    }
                    else {
                        triggerCallback(null, true, null);
                    }
                }
                else {
                    triggerCallback(null, false, null);
                }
                break;
            case COMMAND_SET_OTA:
                log("Set OTA: " + firstByte, "i");
                if(firstByte.equals(WearableCommands.SET_OTA_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Success hands back bluetoothData unchanged, because this command writes data and
            // reads nothing.
            case COMMAND_SET_DEVICE_ID:
                if(firstByte.equals(WearableCommands.SET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    triggerCallback(bluetoothData, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Bytes 6 to 11 become a 12-character hex ID. searchForUserTracker compares it
            // case-insensitively with the user's ID formatted through intToHexString.
            case COMMAND_GET_DEVICE_ID:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    byte[] deviceIDArray = {value[6], value[7], value[8], value[9], value[10], value[11]};
                    String deviceID = StringUtils.byteArrayToHexString(deviceIDArray);
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }

                    log("deviceId of tracker: " + deviceID, "i");

                    bluetoothData.setDeviceID(deviceID);

                    triggerCallback(bluetoothData, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Bytes 1 to 5 are the version and bytes 6 to 15 the model, both read as character
            // codes. Codes below 0x21 (spaces, control bytes, NUL) are dropped.
            case COMMAND_GET_VERSION:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_VERSION_SUCCESS)) {
                    StringBuilder builder = new StringBuilder();
                    byte[] arrayByte = {value[1], value[2], value[3], value[4], value[5]};
                    for (byte temp : arrayByte) {
                        int hex = Integer.parseInt(StringUtils.byteToHexString(temp), 16);
                        if(hex >= 0x21) {
                            builder.append ((char) hex);
                        }
                    }

                    String version = builder.toString().replace("u0000", "");
                    log("Version formatted: " + version, "i");

                    builder = new StringBuilder();
                    byte[] arrayModel = {value[6], value[7], value[8], value[9], value[10], value[11], value[12], value[13], value[14], value[15]};
                    for (byte temp : arrayModel) {
                        int hex = Integer.parseInt(StringUtils.byteToHexString(temp), 16);
                        if(hex >= 0x21)
                            builder.append((char) hex);
                    }

                    // Only letters, digits and hyphens are kept. If nothing is left, a fixed
                    // default model string is used so the model is never empty.
                    String model = builder.toString().replaceAll("[^A-Za-z0-9-]", "").replaceAll(" ", "");

                    if(model.equals("")) {
                        model = "AX-H100-02";
                    }

                    log("Model formatted: " + model, "i");

                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }

                    bluetoothData.setFormattedModel(model);
                    bluetoothData.setFormattedVer(version);
                    // The error is cleared because restoreTrackerForDfu accepts the version only
                    // when getErrorInfo() is null.
                    bluetoothData.setErrorInfo(null);

                    triggerCallback(bluetoothData, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_VIBRATION:
                if(firstByte.equals(WearableCommands.SET_JSTYLE_VIBRATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_24_HR:
                if(firstByte.equals(WearableCommands.SET_24_HR_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_DISTANCE_UNIT:
                if(firstByte.equals(WearableCommands.SET_DISTANCE_UNIT_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_USER_INFO:
                if(firstByte.equals(WearableCommands.SET_USER_DATA_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Bytes 1 to 6 hold year to second, each read as decimal digits of its hex text, so an
            // hour byte 0x14 gives 14. The values go into bluetoothData, where the detail-step
            // branch and the midnight checks in syncStepsTracker read them.
            case COMMAND_GET_DEVICE_TIME:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_DEVICE_TIME_SUCCESS)) {
                    int year = Integer.parseInt("20" + StringUtils.byteToHexString(value[startIdx - 1]));
                    int month = Integer.parseInt(StringUtils.byteToHexString(value[startIdx]));
                    int day = Integer.parseInt(StringUtils.byteToHexString(value[startIdx + 1]));
                    int hour = Integer.parseInt(StringUtils.byteToHexString(value[startIdx + 2]));
                    int minute = Integer.parseInt(StringUtils.byteToHexString(value[startIdx + 3]));
                    int second = Integer.parseInt(StringUtils.byteToHexString(value[startIdx + 4]));

                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }

                    bluetoothData.setYear(year);
                    bluetoothData.setMonth(month);
                    bluetoothData.setDay(day);
                    bluetoothData.setHour(hour);
                    bluetoothData.setMinute(minute);
                    bluetoothData.setSecond(second);

                    Logger.info(SpurPlusTrackerBluetoothManager.class, "Tracker current datetime: " +  year + "-" + month + "-" + day);

                    triggerCallback(bluetoothData, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // The device-mode reply is checked against the sleep-setting success constant.
            case COMMAND_SET_DEVICE_MODE:
                if(firstByte.equals(WearableCommands.GET_JSTYLE_SET_SLEEP_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // The alarm writes are sent back to back without waiting for replies, and
            // setSingleAlarmItem reports success after the last slot. This branch only turns a
            // non-success reply into a failure.
            case COMMAND_SET_ALARM:
                if(!firstByte.equals(WearableCommands.GET_JSTYLE_SET_ALARM_SUCCESS)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Bytes 1 to 14 are read as character codes with zero bytes skipped. The result is
            // compared with stored serials in the search methods.
            case COMMAND_GET_SERIALID:
                if(firstByte.equals(WearableCommands.GET_SERIALID_SUCCESS)) {
                    StringBuilder builder = new StringBuilder();
                    byte[] arrayByte = {value[1], value[2], value[3], value[4], value[5], value[6], value[7], value[8], value[9], value[10], value[11], value[12], value[13], value[14]};
                    for (byte temp : arrayByte) {
                        int hex = Integer.parseInt(StringUtils.byteToHexString(temp), 16);
                        if(hex != 0)
                            builder.append((char) hex);
                    }

                    String serialID = builder.toString().replace("[^A-Za-z0-9]", "");

                    log("SerialID formatted: " + serialID, "i");

                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }

                    bluetoothData.setSerialNumber(serialID);

                    triggerCallback(bluetoothData, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_CUSTOM_DISPLAY:

                if(firstByte.equals(WearableCommands.SET_MAIN_DISPLAY_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else if(firstByte.equals(WearableCommands.SET_MAIN_DISPLAY_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }

                break;
            // History heart-rate pages. value[1] is 0xFF at the end; otherwise bytes 2 to 6 give
            // the page time and bytes 7 to 18 give 12 samples. Only pages newer than the last
            // stored heart-rate record are kept.
            case COMMAND_GET_HISTORYHR:
                if(firstByte.equals(WearableCommands.GET_HISTORYHR_SUCCESS)) {
                    byte isSuccess = value[1];

                    if (isSuccess != (byte)0xFF) {
                        String year = "20" + StringUtils.byteToHexString(value[startIdx]);
                        String month = StringUtils.byteToHexString(value[startIdx + 1]); //month
                        String day = StringUtils.byteToHexString(value[startIdx + 2]); //day
                        String hour = StringUtils.byteToHexString(value[startIdx + 3]);
                        String minute = StringUtils.byteToHexString(value[startIdx + 4]);

                        // validate if HR date is future or too much in the past
                        boolean isInvalid = GeneralUtil.isInvalidFuture(year, month, day);
                        Logger.info(SpurPlusTrackerBluetoothManager.class, "isInvalidHRDateSpurPlus: " + isInvalid);

                        long lastSync = GeneralUtil.getHeartRateLastRecordTime();

                        if (!isInvalid) {
                            Calendar c = Calendar.getInstance();
                            // Seconds and milliseconds are zeroed so that the page time compares
                            // exactly against the stored last-record time in milliseconds.
                            c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                            c.set(Calendar.MILLISECOND, 0);

                            if (c.getTimeInMillis() > lastSync) {
                                timestamp.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                // The first sample gets the page time and each later one is 10
                                // seconds earlier, so a page at 10:00 covers 10:00:00 back to
                                // 09:58:10. Every sample is tagged with DeviceMode.Workout.
                                for (int i = startIdx + 5; i < 19; i++) {
                                    HeartRateData heartRateData = new HeartRateData();
                                    int hr = Integer.parseInt(StringUtils.byteToHexString(value[i]), 16);
                                    String interval = "[" + isSuccess + "]: " + timestamp.getTime() + " --- " + hr;
                                    log("History HeartRate returned: " + interval, "i");
                                    heartRateData.setDate(Long.toString(timestamp.getTimeInMillis()));
                                    heartRateData.setHeartRate(hr);
                                    heartRateData.setActivityMode(DeviceMode.Workout);
                                    heartRateDataList.add(heartRateData);

                                    timestamp.add(Calendar.SECOND, -10);
                                }
                            }

                            log("parseJStyleCommand: " + lastSync + ", heartrate time: " + c.getTimeInMillis(), "i");

                            // A status of 0x64 makes the parser ask for the next page itself while
                            // pages are still newer. A page that is not newer ends the read with
                            // what has been collected. Other status values write nothing and wait
                            // for the tracker's next packet.
                            if(isSuccess == (byte)0x64) {
                                if (c.getTimeInMillis() > lastSync) {
                                    getHistoryHR(hrIndex);
                                }
                                else {
                                    bluetoothData.setHeartRateDatas(heartRateDataList);
                                    log("parseJStyleCommand: --- added heart rate --- size: " + heartRateDataList.size(), "i");
                                    triggerCallback(bluetoothData, true, null);
                                }
                            }
                        }
                        else {
                            // A page with a rejected date stores nothing but still moves to the
                            // next page when its status is 0x64.
                            if(isSuccess == (byte)0x64) {
                                getHistoryHR(hrIndex);
                            }
                        }
                    }
                    else {
                        bluetoothData.setHeartRateDatas(heartRateDataList);
                        triggerCallback(bluetoothData, true, null);
                    }
                }
                else if(firstByte.equals(WearableCommands.GET_HISTORYHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Workout records come as two packets. value[2] is 0 for the header (time, duration,
            // steps, distance, calories, VO2max) and 1 for the second packet (fitness age,
            // intensities), and value[1] equal to 0xFF ends the list. A header that is accepted
            // leaves workoutData set, and the second packet then stores the pair and asks for the
            // next record.
            case COMMAND_GET_WORKOUT_RECORD:
                if(firstByte.equals(WearableCommands.GET_ACTIVITY_RECORD_SUCCESS)) {
                    byte isSuccess = value[1];
                    byte packetIndex = value[startIdx];

                    log("parseJStyleCommand: ID: " + isSuccess  + ", index: " + packetIndex, "i");

                    if (isSuccess != (byte)0xFF && isSuccess != (byte)0x00FF) {
                        if (packetIndex == 0x00) {
                            // The shared flag is reset before each header, so a rejection from the
                            // previous record cannot decide this one.
                            isInvalid = false;
                            try {
                                String year = "20" + StringUtils.byteToHexString(value[3]);
                                String month = StringUtils.byteToHexString(value[4]); //month
                                String day = StringUtils.byteToHexString(value[5]); //day
                                String hour = StringUtils.byteToHexString(value[6]);
                                String minute = StringUtils.byteToHexString(value[7]);

                                int workoutMode = Integer.parseInt(StringUtils.byteToHexString(value[8]));
                                // Duration, steps and calories are two-byte unsigned values.
                                // Distance and VO2max are two-byte values divided by 100, so 0x01
                                // 0xF4 (500) becomes 5.0.
                                byte[] durationMS = {value[9], value[10]};
                                int duration = new BigInteger(1, durationMS).intValue();
                                int mets = Integer.parseInt(StringUtils.byteToHexString(value[11]), 16);
                                byte[] steps = {value[12], value[13]};
                                int stepCount = new BigInteger(1, steps).intValue();
                                byte[] distanceInByte = {value[14], value[15]};
                                float distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, distanceInByte).floatValue() / 100));
                                byte[] calInByte = {value[16], value[17]};
                                int cal = new BigInteger(1, calInByte).intValue();
                                byte[] vo2maxValue = {value[18], value[19]};
                                float vo2max = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, vo2maxValue).floatValue() / 100));

                                log("Workout record parsed", "i");

                                workoutData = new WorkoutData();

                                isInvalid = GeneralUtil.isInvalidFuture(year, month, day);
                                Logger.info(SpurPlusTrackerBluetoothManager.class, "isInvalidWorkoutDateSpurPlus: " + isInvalid);

                                if(!isInvalid) {
                                    mCalender = Calendar.getInstance();
                                    mCalender.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                    mCalender.set(Calendar.MILLISECOND, 0);

                                    // The saved time is read as yyMMddHHmm. With no saved time the
                                    // cut-off is the current moment, so only records dated later
                                    // than now would pass.
                                    String lastActivityTime = GeneralUtil.getActivityLastSyncTime();
                                    log("activityLastSync: " + GeneralUtil.getActivityLastSyncTime(), "i");

                                    Calendar activityCal = Calendar.getInstance();

                                    if (lastActivityTime != null) {
                                        int lastActivityYear = Integer.parseInt("20" + lastActivityTime.substring(0, 2));
                                        int lastActivityMonth = Integer.parseInt(lastActivityTime.substring(2, 4));
                                        int lastActivityDay = Integer.parseInt(lastActivityTime.substring(4, 6));
                                        int lastActivityHour = Integer.parseInt(lastActivityTime.substring(6, 8));
                                        int lastActivityMinute = Integer.parseInt(lastActivityTime.substring(8, 10));

                                        activityCal.set(lastActivityYear, lastActivityMonth - 1, lastActivityDay, lastActivityHour, lastActivityMinute, 0);
                                    } else {
                                        activityCal.setTime(new Date());
                                    }

                                    log("parseJStyleCommand: validate workout: " + mCalender.getTime() + ", " + activityCal.getTime(), "i");

                                    // Only workouts that start strictly after the cut-off are
                                    // kept, which stops a record from being stored again on later
                                    // syncs.
                                    if (mCalender.getTimeInMillis() > activityCal.getTimeInMillis()) {
                                        workoutData.setStartDate(GeneralUtil.getFormattedDate(mCalender.getTime(), "yyyy-MM-dd'T'HH:mm:ssZ"));
                                        workoutData.setDuration(duration);
                                        workoutData.setSteps(stepCount);
                                        workoutData.setDistance(distance);

                                        log("parseJStyleCommand: calories: " + cal + ", vo2max: " + vo2max, "i");
                                        // Calories are divided by 100 unless the tracker is
                                        // flagged as the newer model, a firmware update date is
                                        // known, and the workout started at or after that date. A
                                        // raw 45000 therefore gives 450 on the scaled path and
                                        // 45000 on the other.
                                        Long fwDate = IxsanexCache.getInstance().getFirmwareUpdateDate ("1.0.0");
                                        log("parseJStyleCommand: firmware date: " + fwDate + ", workout date: " + mCalender.getTimeInMillis(), "i");
                                        int calCalories;
                                        if(!IxsanexCache.getInstance().isNewSpurPlus() || fwDate == null || mCalender.getTimeInMillis() < fwDate) {
                                            calCalories = cal / 100;
                                        } else {
                                            calCalories = cal;
                                        }

                                        workoutData.setCalories(calCalories);

                                        // A VO2max of zero or less clears vo2MaxData, so the
                                        // second packet attaches no VO2max rather than one from an
                                        // earlier record.
                                        if(vo2max > 0) {
                                            vo2MaxData = new Vo2MaxData();
                                            vo2MaxData.setVo2max(vo2max);
                                        }
                                        else {
                                            vo2MaxData = null;
                                        }

                                        log("Workout record returned: " + workoutData.getStartDate() + ", duration ms: " + duration, "i");
                                    } else {
                                        workoutData = null;
                                        log("No new workout record" , "i");
                                    }
                                }
                                else {
                                    workoutData = null;
                                    log("Invalid workout record", "i");
                                }
                            } catch (Exception e) {
                                log("Workout record returned: some error", "i");
                                bluetoothData.setActivityDataList(activityData);
                                triggerCallback(bluetoothData, true, null);
                            }
                        } else if (packetIndex == 0x01){
                            try {
                                if(workoutData != null) {
                                    // Fitness age is one byte read as hex, and the intensities are
                                    // two-byte values. The vigorous value is stored doubled, so 15
                                    // is stored as 30.
                                    int fitnessAge = Integer.parseInt(StringUtils.byteToHexString(value[3]), 16);
                                    byte[] moderateIntensityMS = {value[4], value[5]};
                                    int moderateIntensity = new BigInteger(1, moderateIntensityMS).intValue();
                                    byte[] vigorousIntensityApp = {value[6], value[7]};
                                    int vigorousIntensity = new BigInteger(1, vigorousIntensityApp).intValue();

                                    log("Workout record returned: " + fitnessAge + ", intensity ms: " + moderateIntensity + ", " + vigorousIntensity, "i");
                                    ActivityData activityData = new ActivityData();

                                    workoutData.setModerateIntensity(moderateIntensity);
                                    workoutData.setVigorousIntensity(vigorousIntensity * 2);
                                    workoutData.setToDisplay(true);

                                    log("isInvalidWorkoutDateSpurPlus: " + isInvalid, "i");

                                    activityData.setWorkoutData(workoutData);

                                    // The activity last-sync point moves to this workout's start,
                                    // which the next header packet and later syncs use as their
                                    // cut-off.
                                    IxsanexCache.getInstance().updateActivityLastSyncDate(mCalender);

                                    log("workoutStartTime: " + mCalender.getTime(), "i");
                                    if(vo2MaxData != null) {
                                        vo2MaxData.setFitnessAge(fitnessAge);
                                        activityData.setVo2MaxData(vo2MaxData);
                                    }

                                    this.activityData.add(activityData);

                                    // The byte comparison is signed: 0x13 up to 0x7F passes, while
                                    // 0x80 to 0xFF are negative and fail. Below the threshold
                                    // nothing is written and the parser waits for more packets.
                                    if (isSuccess >= (byte)0x13) {
                                        workoutIndex = workoutIndex + 1;
                                        getWorkoutRecord(workoutIndex);
                                    }
                                }
                                else {
                                    // With no accepted header, a record that was too old ends the
                                    // read with what has been gathered. A record with a rejected
                                    // date is skipped, and the next one is requested.
                                    if(isSuccess >= (byte)0x13) {
                                        if(!isInvalid) {
                                            bluetoothData.setActivityDataList(activityData);
                                            triggerCallback(bluetoothData, true, null);
                                        }
                                        else {
                                            workoutIndex = workoutIndex + 1;
                                            getWorkoutRecord(workoutIndex);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                log("Workout record returned: some error", "i");
                                bluetoothData.setActivityDataList(activityData);
                                triggerCallback(bluetoothData, true, null);
                            }
                        }
                    }
                    else {
                        // The end marker delivers all collected workout pairs as a success.
                        bluetoothData.setActivityDataList(activityData);
                        triggerCallback(bluetoothData, true, null);
                    }
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_WRISTRAISE:
                if(firstByte.equals(WearableCommands.SET_WRIST_RAISE_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_MAXHR:
                if(firstByte.equals(WearableCommands.SET_MAXHR_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else if(firstByte.equals(WearableCommands.SET_MAXHR_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_RHR:
                if(firstByte.equals(WearableCommands.SET_RESTHR_SPURPLUS_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else if(firstByte.equals(WearableCommands.SET_RESTHR_SPURPLUS_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_AUTOSLEEP:
                if(firstByte.equals(WearableCommands.SET_AUTOSLEEP_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_SLEEPMODE:
                if(firstByte.equals(WearableCommands.SET_SLEEPMODE_SUCCESS)) {
                    triggerCallback(null, true, null);
                }
                else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_MOVE_ALERT:
                if(firstByte.equals(WearableCommands.SET_MOVE_ALERT_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // value[1] is stored as the status. setModeToTracker refuses sleep mode when it is 1.
            case COMMAND_GET_WORKOUTMODE:
                if(firstByte.equals(WearableCommands.GET_WORKOUTMODE_SUCCESS)) {
                    byte status = value[1];
                    bluetoothData = new BluetoothData();
                    bluetoothData.setStatus(status);

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // All-day heart rate per day. value[1] of 0 is a header whose bytes 2 to 4 hold the
            // date (FF in byte 2 means no more days), any value other than 0 and FF is a data
            // packet of samples, and FF ends the read.
            case COMMAND_GET_ALLDAYHR:
                if(firstByte.equals(WearableCommands.GET_ALLDAYHR_SUCCESS)) {
                    byte isSuccess = value[1];

                    if (isSuccess == (byte)0x00) {
                        isInvalid = false;
                        //date
                        allDayHRData = new AllDayHRData();
                        hrData = new ArrayList<>();
                        // The year byte doubles as the end marker, so FF here delivers the days
                        // collected so far.
                        String date = StringUtils.byteToHexString(value[startIdx]);

                        if(date.equalsIgnoreCase("FF")) {
                            bluetoothData.setAllDayHRDatas(allDayHRDataList);
                            triggerCallback(bluetoothData, true, null);
                        }
                        else {
                            //year
                            String year = "20" + StringUtils.byteToHexString(value[startIdx]);
                            //month
                            String month = StringUtils.byteToHexString(value[startIdx + 1]);
                            // As in the other branches, the date bytes' hex text is read as
                            // decimal digits.
                            String day = StringUtils.byteToHexString(value[startIdx + 2]);

                            isInvalid = GeneralUtil.isInvalidFuture(year, month, day);
                            Logger.info(SpurPlusTrackerBluetoothManager.class, "isInvalidAllDayHRDateSpurPlus: " + isInvalid);

                            if(!isInvalid) {
                                allDayHRData.setDate(year + "-" + StringUtils.pad(month, "0", 2, true) + "-"
                                        + StringUtils.pad(day, "0", 2, true));

                                Calendar c = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                                c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

                                // The all-day last-sync date is stored as yyMMdd, in the same form
                                // as the fitness date.
                                String lastAllHRDate = year.substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true);
                                IxsanexCache.getInstance().updateAllDayHRLastSyncDate(lastAllHRDate);

                                log("updatedAllDayHRLastSync: " + lastAllHRDate, "i");
                            }
                        }
                    }
                    else if(isSuccess != (byte)0x00 && isSuccess != (byte)0xFF) {
                        if(!isInvalid) {
                            // Bytes 2 to 19 are 18 samples. A sample of 255 is stored as -1, so
                            // readers can tell a missing reading from a real rate.
                            for (int i = startIdx; i < 20; i++) {
                                int hr = Integer.parseInt(StringUtils.byteToHexString(value[i]), 16);
                                if (hr == 255)
                                    hr = -1;

                                hrData.add(hr);
                            }

                            //minutes
                            if (isSuccess >= (byte)0x10) {
                                //All day data added
                                allDayHRData.setHeartRates(hrData);
                                // At a status of 0x10 or higher (a signed comparison, so bytes
                                // from 0x80 up fail) the day is complete. It is saved and the next
                                // day index is requested, and getAllDayHR delivers everything once
                                // the index reaches allDayMax.
                                allDayHRDataList.add(allDayHRData);

                                //new request
                                getAllDayHR(allDayIndex);
                            }

                            String lastSync = IxsanexCache.getInstance().getmAllDayHRLastSyncDate();
                            Logger.info(SpurPlusTrackerBluetoothManager.class, "all day hr last sync: " + lastSync);
                        }
                        else {
                            // For a rejected day the samples are thrown away, but the loop still
                            // moves on at the packet that closes the day.
                            if (isSuccess >= (byte)0x10) {
                                getAllDayHR(allDayIndex);
                            }
                        }
                    } else {
                        bluetoothData.setAllDayHRDatas(allDayHRDataList);
                        triggerCallback(bluetoothData, true, null);
                    }

                } else {
                    // Only the explicit error constant reports failure; any other first byte is
                    // ignored.
                    if(firstByte.equals(WearableCommands.GET_ALLDAYHR_ERROR)) {
                        triggerCallback(null, false, new ErrorInfo("1", "2"));
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds one sleep session from stored packets, which must be non-empty because the first one
     * is read at once. Its start is the first packet's date plus slot × 15 minutes, its duration
     * is 15 minutes per packet, and its data is the packets' hex text joined by ";". For example,
     * a first slot of 0x58 (88) with four packets gives 22:00 to 23:00 and a duration of 60.
     */
    private SleepData generateSleepRecordFromRawData(List<String> sleepDataList) {
        SleepData sleepData = new SleepData();
        byte[] sleepBytes = StringUtils.hexStringToByteArray(sleepDataList.get(0));
        //year
        int year = Integer.parseInt ("20" + StringUtils.byteToHexString(sleepBytes[2]));
        //month
        int month = Integer.parseInt(StringUtils.byteToHexString(sleepBytes[3]));
        // As elsewhere, the date bytes' hex text is read as decimal, while the slot byte is read
        // as real hex.
        int day = Integer.parseInt(StringUtils.byteToHexString(sleepBytes[4]));
        int sleepTime =Integer.parseInt(StringUtils.byteToHexString(sleepBytes[5]), 16);

        Calendar c = Calendar.getInstance();
        // The set call on the next line overwrites the date and time fields, so the day comes from
        // the packet and only the remaining calendar settings stay in effect.
        c.setTime(GeneralUtil.getCurrentTimeZoneDate(c.getTimeInMillis(), "yyyy-MM-dd"));
        c.set (year, month - 1, day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);

        // each record index is a 15 minute slot
        c.add(Calendar.MILLISECOND, sleepTime * 15 * 60 * 1000);

        // The duration counts packets, not the slot span, so it assumes the run has no gaps. Three
        // packets give 45 minutes whatever slots they carry.
        int duration = sleepDataList.size() * 15;
        sleepData.setStartDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(c.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(GeneralUtil.getCurrentTimeZoneDate(endCal.getTimeInMillis(), "yyyy-MM-dd"));
        endCal.setTimeInMillis(c.getTimeInMillis());
        endCal.add(Calendar.MINUTE, duration);
        sleepData.setEndDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));
        Logger.info(SpurPlusTrackerBluetoothManager.class, "Sleep data duration: " +  duration);
        sleepData.setDuration(duration);
        String data = "";

        if(sleepDataList.size()>0){
            for (int i = 0; i < sleepDataList.size(); i++) {
                int length = sleepDataList.get(i).length() - 2;
                data = sleepDataList.get(i).substring(0, length) ;
            }
            // The list's toString gives "[a, b, c]", so removing the brackets and turning ", "
            // into ";" leaves "a;b;c".
            data = (sleepDataList.toString().replace("[", "").replace("]", "").replace(", ", ";"));
            Logger.info(SpurPlusTrackerBluetoothManager.class, "Sleep data filtered: " +  data);
            sleepData.setSleepData(data);
        }
        else{
            sleepData.setSleepData("");
        }

        // Sessions built here are always marked as automatic sleep.
        sleepData.setSleepMode(SleepMode.Auto);

        return sleepData;
    }

    /**
     * True when activityList already holds an entry for the "yyyy-MM-dd" date. The 0-packet branch
     * uses it to keep a single entry per day.
     */
    private boolean isActivityDataExist(String value) {
        FitnessData fitnessData = getActivityData (value);
        return (fitnessData != null);
    }

    /**
     * One step of the day loop. Below NUM_DAYS it writes a request for day offset stepIndex and
     * then increments it; otherwise it hands the VO2max and fitness lists to bluetoothData and
     * reports success. With NUM_DAYS 3, for example, it requests offsets 1 and 2 after the detail
     * read and finishes on the third call. It does not set mLastCommand, so the caller must
     * already have set it to the step command.
     */
    private void getSomeDaySteps() {
        log("getSomeDaySteps: stepIndex: " + stepIndex + ", NUM_DAYS: " + NUM_DAYS + ", fitness sync date : " + IxsanexCache.getInstance().getmFitnessLastSyncDate(), "i");

        if(stepIndex < NUM_DAYS){
            // The day offset goes after the command code as hex text, and wrapCommand then builds
            // the full command string.
            String command = WearableCommands.GET_JSTYLE_STEPS + StringUtils.intToHexString(stepIndex);
            log("getSomeDaySteps: command " +  command, "i");
            command = wrapCommand(command);
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
            stepIndex++;
        }
        else {
            if(bluetoothData == null) {
                bluetoothData = new BluetoothData();
            }

            bluetoothData.setAggVo2MaxDataList(aggVo2MaxDataList);
            bluetoothData.setActivityBandDatas(activityList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        }
    }

    /**
     * Asks for today's totals with the current stepIndex, which getSteps has just set to 0, and
     * then increments it. Its reply branch switches to the day loop.
     */
    private void getRealTimeSteps() {
        log("getRealTimeSteps: ------- getrealstep ---------", "i");
        mLastCommand = ACTION_TYPE.COMMAND_GET_DETAIL_STEP;

        String command = WearableCommands.GET_JSTYLE_DETAIL_STEP + StringUtils.intToHexString(stepIndex);
        log("getRealTimeSteps: command " +  command, "i");
        command = wrapCommand(command);
        writeCharacteristics(characteristic,StringUtils.hexStringToByteArray( command));
        stepIndex++;
    }

    /**
     * Starts a steps read: a fresh latch, stepIndex 0, an empty activityList and the requested day
     * count. The detail read comes first, then the day loop. An invalid service fails at once with
     * no write.
     */
    private void getSteps(int numOfDays){
        countDownLatch = new CountDownLatch(1);
        log("getSteps: GetSteps - " + numOfDays, "i");
        stepIndex = 0;

        if(!isBluetoothServiceValid("getSteps")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        activityList.clear();
        NUM_DAYS = numOfDays ;
        getRealTimeSteps();
    }

    /**
     * Prepares the alarm slots: a null caller list counts as empty and is copied, not kept. The
     * copy is padded to REALTIME_ALARM_COUNT with disabled "00:00" entries without labels, then
     * writing starts at slot 0. Entries past MAX_ALARM in a longer list are never written.
     */
    private void setAlarm(List<AlarmData> value){
        log("setAlarm", "i");
        countDownLatch = new CountDownLatch(1);
        alarmIndex = 0;
        mLastCommand = ACTION_TYPE.COMMAND_SET_ALARM;
        mAlarmList.clear();

        log("SetAlarm | Type: " + "JStyle","i");

        if(!isBluetoothServiceValid("setAlarm")) {
            return;
        }

        List<AlarmData> list = new ArrayList<>();

        if(value != null)
            list.addAll(value);

        // Padding covers only the missing slots, so a list of two alarms gains three disabled
        // ones.
        for (int index = 0; index < REALTIME_ALARM_COUNT; index++) {
            AlarmData item =  new AlarmData();
            if (index >= list.size()) {
                item.setRepeatDays(false);
                item.setEnabled(AlarmItem.ALARM_STATE.DISABLE.ordinal());
                item.setRepeatDays(false);
                item.setTime("00:00");
                item.setLabel("");
                list.add(item);
            }
        }

        mAlarmList = list;

        log("SET_ALARM", "alarm size: " + mAlarmList.size());

        setSingleAlarmItem();
    }

    /**
     * Writes slot alarmIndex, then calls setSingleAlarmLabel, which increments the index and calls
     * back here. The two methods recurse until alarmIndex equals MAX_ALARM (depth at most 2 ×
     * MAX_ALARM), and success is reported then without waiting for replies.
     */
    private void setSingleAlarmItem(){
        if (alarmIndex == MAX_ALARM) {
            triggerCallback(null, true, null);
        } else {
            AlarmData item = mAlarmList.get(alarmIndex);

            // An alarm with no repeat days gets them from setRepeatDays, using true when it is
            // enabled and false otherwise, so the loop below always has a list.
            if (item.getRepeatDays() == null) {
                if (item.getEnabled() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                    item.setRepeatDays(true);
                } else {
                    item.setRepeatDays(false);
                }
            }
            List<AlarmData.ALARM_STATE> repeat = item.getRepeatDays();
            String alarmTime = item.getTime();

            // The time must be "HH:mm". The hour and minute text goes into the hex command as it
            // stands, so "07:30" is sent as the bytes 0x07 0x30.
            String[] time = alarmTime.split(":");

            // Command layout: slot index, enabled state, hour and minute, then one byte per repeat
            // day holding the state's ordinal.
            String command = WearableCommands.GET_JSTYLE_SET_ALARM + StringUtils.intToHexString(alarmIndex) + StringUtils.intToHexString(item.getEnabled())  + time[0] + time[1];
            //each repeating status is next to hour and minute with single byte(2digits)
            //enabled, hour, minute, then one byte per repeat day

            for (AlarmData.ALARM_STATE state : repeat) {
                command += StringUtils.intToHexString(state.ordinal());
            }

            // The label is upper-cased, which keeps it within US-ASCII letters where possible, and
            // cut to 15 characters. getLabel must not be null.
            String labeltext =  item.getLabel().toUpperCase();

            if(!labeltext.equals("") && labeltext.length() > 15)
                labeltext = labeltext.substring(0, 15);

            // first two label characters go with the alarm, the rest in the label command
            int firstPartLength = Math.min(2, labeltext.length());

            // A label such as "WAKE UP" (7 characters) puts "WA" and the length byte 07 in the
            // alarm command, and the remaining "KE UP" goes in the label command.
            if (!labeltext.equals("")) {
                String txt = labeltext.substring(0, firstPartLength);
                String data = "";
                try {
                    // US-ASCII is one of the charsets every Java platform must support, so this
                    // catch is not expected to run. If it did, the connection is dropped and the
                    // chain stops.
                    data = StringUtils.byteArrayToHexString(txt.getBytes("US-ASCII"));
                } catch (UnsupportedEncodingException e) {
                    disconnect();
                    return;
                }
                command += StringUtils.intToHexString(labeltext.length()) + data;
            }

            command = wrapCommand(command);
            log("SetAlarm | Command: " + "0x" + command, "i");
            writeCharacteristics(characteristic,StringUtils.hexStringToByteArray( command));

            if (!labeltext.equals("")) {
                // A label command is always sent, empty when there is no label, because
                // setSingleAlarmLabel is also what moves to the next slot.
                setSingleAlarmLabel(labeltext.substring(firstPartLength, labeltext.length()), false);
            }
            else {
                setSingleAlarmLabel("", false);
            }
        }
    }

    /**
     * Sends the label remainder for slot alarmIndex, then advances. The non-last form puts
     * alarmIndex + 5 in hex after the code, and the last form appends alarmIndex + 10 as decimal
     * text, so slot 2 gives "12". The shown callers always pass false.
     */
    public void setSingleAlarmLabel(String value, boolean last) {
        log("SET_ALARM_Label:" + value, "i");

        String data = "";
        String command = "";

        try {
            data = StringUtils.byteArrayToHexString(value.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            disconnect();
            return;
        }

        if(!last) {
            command = WearableCommands.GET_JSTYLE_SET_ALARM + StringUtils.intToHexString(alarmIndex + 5)  + data;
        }
        else {
            command = WearableCommands.GET_JSTYLE_SET_ALARM + (alarmIndex + 10)  + data;
        }

        command = wrapCommand(command);
        log("SetAlarmLabel | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic,StringUtils.hexStringToByteArray( command));

        // The index must be incremented before the recursive call, or setSingleAlarmItem would
        // write the same slot forever.
        alarmIndex++;
        setSingleAlarmItem();
    }

    /**
     * Reads one alarm slot per call and increments alarmIndex. Once it reaches MAX_ALARM it
     * reports the current mAlarmList in a new BluetoothData. It does not set mLastCommand.
     */
    public void getSingleAlarmItem() {
        if(alarmIndex >= MAX_ALARM) {
            BluetoothData data = new BluetoothData();
            data.setAlarmItems(mAlarmList);
            triggerCallback(data, true, null);
        }
        else
        {
            String command = WearableCommands.GET_JSTYLE_GET_ALARM + StringUtils.intToHexString(alarmIndex);
            writeCharacteristics(characteristic,StringUtils.hexStringToByteArray(wrapCommand(command)));
            alarmIndex++;
        }
    }

    /**
     * Writes the clear command for one slot index and sets the matching mLastCommand. An invalid
     * service fails at once.
     */
    private void clearActivityData(int index) {
        if(!isBluetoothServiceValid("clearActivityDataCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        mLastCommand =  ACTION_TYPE.COMMAND_CLEAR_ACTIVITY_DATA;
        String command = WearableCommands.CLEAR_ACTIVITY_DATA + StringUtils.intToHexString(index);
        command = wrapCommand(command);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * One step of a 30-slot clear. Each call clears slot timeIndex and increments it, and the call
     * after slot 29 resets the counter and reports success.
     */
    private void clearAllActivityData() {
        if (timeIndex > 29) {
            timeIndex = 0;
            triggerCallback(null, true, null);
        } else {
            clearActivityData(timeIndex);
            timeIndex = timeIndex + 1;
        }
    }

    /**
     * Sends the four goals from the cache in one command. A goal of 0 sends a fixed filler value
     * with its mask bit cleared, while a set goal sends its value with the bit set. The mask is
     * built right to left: steps in bit 0, calories in bit 1, distance in bit 2 and active time in
     * bit 3. Steps and distance set gives "0101", then "00101", read as binary 5 and sent as "05".
     */
    private void setTarget(){
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: " + "JStyle","i");
        if(!isBluetoothServiceValid("setTarget")) {
            return;
        }
        int step = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Steps).intValue();
        int calories = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Calories).intValue();
        int activeTime = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.IntensityMinutes).intValue();
        float distance = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Distance);
        // This value goes into every goals command as its own field, no matter which goals are
        // set.
        int maxRestHR = 1439; //24hrs
        String maxRestHRString = StringUtils.intLongToHexString(maxRestHR, 4);
        String stepString = "";
        String caloriesString = "";
        String distanceString = "";
        String activeTimeString = "";
        // one bit per goal, set when the goal is enabled
        String goalMask = "";

        // The first goal starts the mask string, and each later one is added on the left.
        if(step == 0){
            goalMask = "0";
            stepString = StringUtils.intLongToHexString(99998, 0);
        } else {
            goalMask = "1";
            stepString = StringUtils.intLongToHexString(step, 0);
        }

        if(calories == 0){
            goalMask = "0" + goalMask;
            caloriesString = StringUtils.intLongToHexString(9999, 1);
        } else {
            goalMask = "1" + goalMask;
            caloriesString = StringUtils.intLongToHexString(calories, 1);
        }

        // Distance is sent in hundredths, so a 5.5 goal becomes 550. A goal that rounds to 0 after
        // multiplying by 100 counts as unset.
        if(distance * 100 == 0){
            goalMask = "0" + goalMask;
            distanceString = StringUtils.intLongToHexString(9999, 2);
        } else {
            goalMask = "1" + goalMask;
            distanceString = StringUtils.intLongToHexString((int) (distance * 100), 2);
        }

        if(activeTime == 0){
            goalMask = "0" + goalMask;
            activeTimeString = StringUtils.intLongToHexString(1439, 3);
        } else {
            goalMask = "1" + goalMask;
            activeTimeString = StringUtils.intLongToHexString(activeTime, 3);
        }

        //***** * 24Hrs Max RestingHR Settings Toggle
        String result = "0" + goalMask;
        // The extra leading "0" makes five mask characters, which are turned into hex and padded
        // to the two characters the command needs.
        String maxHRMask = StringUtils.binaryToHex(result);
        maxHRMask = StringUtils.pad(maxHRMask, "0", 2, true);

        mLastCommand = ACTION_TYPE.COMMAND_SET_GOALS;
        String command = WearableCommands.SET_JSTYLE_GOALS + stepString + caloriesString + distanceString + activeTimeString + maxRestHRString + maxHRMask;
        log("setTarget | Command str: " + "0x" + command, "i");
        command = wrapCommand(command);
        log("setTarget | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic,StringUtils.hexStringToByteArray(command));
    }

    /**
     * Same encoding as the cache-based setTarget, but the goals come from the given user, and a
     * missing goal counts as 0 (unset).
     */
    private void setTarget(IxsanexUser user){
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: " + "JStyle","i");
        if(!isBluetoothServiceValid("setTarget")) {
            return;
        }

        int step = (user.getStepsGoal () == null) ? 0 : user.getStepsGoal ().intValue();
        int calories = (user.getBurntCaloriesGoal () == null) ? 0 : user.getBurntCaloriesGoal ().intValue();
        int activeTime = (user.getIntensityMinutesGoal () == null) ? 0 : user.getIntensityMinutesGoal ();
        float distance = (user.getDistanceGoal () == null) ? 0 : user.getDistanceGoal ().floatValue();
        int maxRestHR = 1439; //24hrs
        String maxRestHRString = StringUtils.intLongToHexString(maxRestHR, 4);
        String stepString = "";
        String caloriesString = "";
        String distanceString = "";
        String activeTimeString = "";
        // one bit per goal, set when the goal is enabled
        String goalMask = "";

        if(step == 0){
            goalMask = "0";
            stepString = StringUtils.intLongToHexString(99998, 0);
        } else {
            goalMask = "1";
            stepString = StringUtils.intLongToHexString(step, 0);
        }

        if(calories == 0){
            goalMask = "0" + goalMask;
            caloriesString = StringUtils.intLongToHexString(9999, 1);
        } else {
            goalMask = "1" + goalMask;
            caloriesString = StringUtils.intLongToHexString(calories, 1);
        }

        if(distance * 100 == 0){
            goalMask = "0" + goalMask;
            distanceString = StringUtils.intLongToHexString(9999, 2);
        } else {
            goalMask = "1" + goalMask;
            distanceString = StringUtils.intLongToHexString((int) (distance * 100), 2);
        }

        if(activeTime == 0){
            goalMask = "0" + goalMask;
            activeTimeString = StringUtils.intLongToHexString(1439, 3);
        } else {
            goalMask = "1" + goalMask;
            activeTimeString = StringUtils.intLongToHexString(activeTime, 3);
        }

        //***** * 24Hrs Max RestingHR Settings Toggle
        String result = "0" + goalMask;
        String maxHRMask = StringUtils.binaryToHex(result);
        maxHRMask = StringUtils.pad(maxHRMask, "0", 2, true);

        mLastCommand = ACTION_TYPE.COMMAND_SET_GOALS;
        String command = WearableCommands.SET_JSTYLE_GOALS + stepString + caloriesString + distanceString + activeTimeString + maxRestHRString + maxHRMask;
        log("setTarget | Command str: " + "0x" + command, "i");
        command = wrapCommand(command);
        log("setTarget | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic,StringUtils.hexStringToByteArray(command));
    }

    /**
     * Sends gender, age, height, weight and stride, one value each through intToHexString. "M"
     * gives gender 1 and any other string 0, and age is worked out from birthDate.
     */
    private void setUserInfo(String sex, Integer height, Float weight, Float strideLength, String birthDate){
        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setUserInfoCallback")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_USER_INFO;
        int gender = sex.equals("M") ? 1 : 0;
        int age = GeneralUtil.getInstance().getAge(birthDate);
        log("SetUserInfo | HEIGHT: " + height,"i");
        // The stride is cut to its integer part, so 72.9 is sent as 72; weight is cut the same
        // way.
        int twoDecimalStrideLength = strideLength.intValue();

        String command = WearableCommands.SET_USER_DATA + StringUtils.intToHexString(gender) + StringUtils.intToHexString(age) + StringUtils.intToHexString(height) + StringUtils.intToHexString(weight.intValue()) + StringUtils.intToHexString(twoDecimalStrideLength);
        command = wrapCommand(command);
        log("SetUserInfo | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Requests sleep for day offset sleepDataIndex and then decrements it. Once the index is below
     * zero it reports success with the current bluetoothData. readSleepData(2), for example,
     * requests offsets 2, 1 and 0 and ends on the next call.
     */
    private void getSleepDataByDay() {
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        } else if (sleepDataIndex < 0 ){
            triggerCallback(bluetoothData, true, null);
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
        String command = WearableCommands.GET_JSTYLE_SLEEP_DATA + StringUtils.intToHexString(this.sleepDataIndex);
        command = wrapCommand(command);
        log("getSleepData | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        if (sleepDataIndex >= 0)
            sleepDataIndex = sleepDataIndex - 1;
    }

    /**
     * Same request and count-down as getSleepDataByDay. The sleep parser calls this one to move to
     * the next day, both on slot 95 and on empty days during a full sync.
     */
    private void getSleepDataByLastSyncDate() {
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        } else {
            log("getSleepData | sleepDataIndex: " + sleepDataIndex, "i");
            if (sleepDataIndex < 0) {
                triggerCallback(bluetoothData, true, null);
                return;
            }
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
        String command = WearableCommands.GET_JSTYLE_SLEEP_DATA + StringUtils.intToHexString(this.sleepDataIndex);
        command = wrapCommand(command);
        log("getSleepData | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        if (sleepDataIndex >= 0)
            sleepDataIndex = sleepDataIndex - 1;
    }

    /**
     * Tells the tracker to enter firmware-update mode. setDfuToTracker sends it only after the
     * battery check passes.
     */
    private void setOTA() {

        if(!isBluetoothServiceValid("setOTA")) {
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_SET_OTA;

        String command = WearableCommands.SET_OTA;
        command = wrapCommand(command);
        log("setOTA | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Sends a notification: the type padded with "0", a fixed byte 12, then the message as
     * US-ASCII hex. Characters outside US-ASCII are replaced by the encoder.
     */
    private void setNotification(String type, String message) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setNotification")) {
            return;
        }

        String data = "";
        try {
            data = StringUtils.byteArrayToHexString(message.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            disconnect();
            return;
        }

        log("setNotification | type: " + type + ", message: " + message, "i");

        mLastCommand = ACTION_TYPE.COMMAND_SET_NOTIFICATION;

        String command = WearableCommands.SET_JSTYLE_NOTIFICATION + StringUtils.pad(type, "0", 2, true) + StringUtils.intToHexString(12) + data;
        command = wrapCommand(command);
        log("setNotification | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * The battery request is sent using the battery success constant as its command code. The
     * reply is handled by the battery-status branch, which fails when the level is below 2.
     */
    private void getBatteryStatus() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getBatteryStatus")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_BATTERY_STATUS;
        String command = WearableCommands.GET_JSTYLE_BATTERY_SUCCESS;
        command = wrapCommand(command);
        log("getBatteryStatus | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Off and On have ordinals 0 and 1, so the command ends in "00" or "01". isStopHR records the
     * opposite of the on state.
     */
    private void setRealTimeHR(Enabled enabled) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setRealtimeHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_REALTIMEHR;

        if (enabled == Enabled.On) {
            isStopHR = false;
        } else {
            isStopHR = true;
        }

        String command = WearableCommands.SET_REALTIMEHR + StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true); //Off or on
        command = wrapCommand(command);
        log("setRealtimeHR | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Same on/off encoding as setRealTimeHR, sent with the start-HR command code.
     */
    private void setStartHR(Enabled enabled) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setStartHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_STARTHR;
        String command = WearableCommands.SET_STARTHR + StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true); //On or Off
        command = wrapCommand(command);
        log("setStartHR | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }
    /**
     * Requests one history heart-rate page and stores index + 1 in hrIndex, which the parser
     * passes back here for the following page. It does not create a latch, so the caller must
     * already have one.
     */
    private void getHistoryHR(int index) {
        if (!isBluetoothServiceValid("getHistoryHR")) {
            return;
        }

        hrIndex = index+1;

        mLastCommand = ACTION_TYPE.COMMAND_GET_HISTORYHR;
        String command = WearableCommands.GET_HISTORYHR + StringUtils.intToHexString(index);
        command = wrapCommand(command);
        log("getHistoryHR | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Starts a history heart-rate read: a fresh latch, page 0 and an empty sample list.
     */
    private void getHistoryHRByDate () {
        countDownLatch = new CountDownLatch(1);

        hrIndex = 0;
        heartRateDataList = new ArrayList<>();

        getHistoryHR(hrIndex);
    }

    /**
     * Requests one workout record by index. Like getHistoryHR it creates no latch, so repeated
     * calls from the parser all use the latch from getWorkoutByDate.
     */
    private void getWorkoutRecord(int index) {
        if (!isBluetoothServiceValid("getWorkoutRecord")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_WORKOUT_RECORD;
        String command = WearableCommands.GET_ACTIVITY_RECORD + StringUtils.intToHexString(index);
        command = wrapCommand(command);
        log("getWorkoutRecord: getWorkoutRecord | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Starts a workout read from record 0 with a fresh latch.
     */
    private void getWorkoutByDate () {
        countDownLatch = new CountDownLatch(1);

        workoutIndex = 0;
        workoutDataList = new ArrayList<>();

        getWorkoutRecord(workoutIndex);
    }

    /**
     * Requests day index for all-day heart rate, or delivers the collected days once index reaches
     * allDayMax. allDayIndex is set to index + 1 so the parser's next request continues from
     * there. With allDayMax 2 it requests days 0 and 1 and then delivers.
     */
    private void getAllDayHR(int index) {
        if (!isBluetoothServiceValid("getAllDayHR")) {
            return;
        }
        if(index >= allDayMax) {
            if(bluetoothData == null) {
                bluetoothData = new BluetoothData();
            }
            bluetoothData.setAllDayHRDatas(allDayHRDataList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        }
        else {
            mLastCommand = ACTION_TYPE.COMMAND_GET_ALLDAYHR;
            String command = WearableCommands.GET_ALLDAYHR + StringUtils.intToHexString(index);
            allDayIndex = index+1;
            command = wrapCommand(command);
            log("getAllDayHR | Command: " + "0x" + command, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        }
    }

    /**
     * Starts an all-day read for numOfDays days. A count of 0 delivers an empty list at once.
     */
    private void getAllDayHRByDays(int numOfDays) {
        countDownLatch = new CountDownLatch(1);

        allDayMax = numOfDays;
        allDayIndex = 0;
        allDayHRDataList = new ArrayList<>();

        getAllDayHR(allDayIndex);
    }

    /**
     * Reads the workout state, whose status byte setModeToTracker checks before it switches to
     * sleep mode.
     */
    private void getWorkoutMode() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getWorkoutMode")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_WORKOUTMODE;
        String command = WearableCommands.GET_WORKOUTMODE;
        command = wrapCommand(command);
        log("getWorkoutMode | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * The list is indexed by UserOptionsType ordinals. Steps, distance, calories and intensity
     * minutes are checked in that order, and the last one that is On becomes the main display;
     * with none on, steps is used. With distance and calories both on, calories wins and "02" is
     * sent together with the MainDisplay option's value.
     */
    private void setCustomDisplay(List<UserOption> list) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setCustomDisplay")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        if(!isBluetoothServiceValid("setCustomDisplay")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
        }
        else {
            UserOptionsType mainDisplay = UserOptionsType.Steps;

            // getEnabled is used as an index into Enabled, so every option value here must be 0 or
            // 1.
            Enabled stepEnabled = Enabled.values()[list.get(UserOptionsType.Steps.ordinal()).getEnabled()];
            mainDisplay = (stepEnabled == Enabled.On) ? UserOptionsType.Steps : mainDisplay;

            Enabled distance = Enabled.values()[list.get(UserOptionsType.Distance.ordinal()).getEnabled()];
            mainDisplay = (distance == Enabled.On) ? UserOptionsType.Distance : mainDisplay;

            Enabled calories = Enabled.values()[list.get(UserOptionsType.Calories.ordinal()).getEnabled()];
            mainDisplay = (calories == Enabled.On) ? UserOptionsType.Calories : mainDisplay;

            Enabled activeTime = Enabled.values()[list.get(UserOptionsType.IntensityMins.ordinal()).getEnabled()];
            mainDisplay = (activeTime == Enabled.On) ? UserOptionsType.IntensityMins : mainDisplay;

            int mainDisplayOption = list.get(UserOptionsType.MainDisplay.ordinal()).getEnabled();

            int mainDisplayInt = 0;
            switch (mainDisplay){
                case Steps:
                    mainDisplayInt = 0;
                    break;
                case Distance:
                    mainDisplayInt = 1;
                    break;
                case Calories:
                    mainDisplayInt = 2;
                    break;
                case IntensityMins:
                    mainDisplayInt = 3;
                    break;
            }


            String mainDisplayString = StringUtils.pad(Integer.toString(mainDisplayInt), "0", 2, true);
            String mainDisplayOptionString = StringUtils.pad(Integer.toString(mainDisplayOption), "0", 2, true);


            if(isBluetoothServiceValid("setCustomDisplay")) {
                mLastCommand = ACTION_TYPE.COMMAND_SET_CUSTOM_DISPLAY;
                String command = wrapCommand(WearableCommands.SET_MAIN_DISPLAY + mainDisplayString + mainDisplayOptionString);
                log("setCustomDisplay | Command: " + "0x" + command, "i");
                writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
            }
            else {
                triggerCallback(null, false, new ErrorInfo("1", "2"));
            }
        }
    }


    /**
     * A null wrist option means Left. Any other value must be exactly "Right" or "Left", because
     * valueOf throws otherwise and the caller's catch then ends the request. The ordinals send
     * Right as "00" and Left as "01".
     */
    private void setWristRaise(Enabled enabled, String wristOption) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setWristRaise")) {
            return;
        }

        WristOption option = (wristOption != null) ? WristOption.valueOf(wristOption) : WristOption.Left;

        mLastCommand = ACTION_TYPE.COMMAND_SET_WRISTRAISE;
        String command = WearableCommands.SET_WRIST_RAISE + StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true) + StringUtils.pad(Integer.toString(option.ordinal()), "0", 2, true);
        command = wrapCommand(command);
        log("setWristRaise | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Start and end times must be "HH:mm", and their text is placed into the command as it stands,
     * as for alarms. An enabled value of 0 sends "00" and any other value "FF".
     */
    private void setMoveAlert(MoveAlert alert) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setMoveAlert")) {
            return;
        }

        String[] times = alert.getStartTime().split(":");
        String startHour = times[0];
        String startMin = times[1];
        times = alert.getEndTime().split(":");
        String endHour = times[0];
        String endMin = times[1];

        String enabled = alert.getEnabled() == 0 ? "00" : "FF";

        /**
         * Interval 0x3C    60
         * Interval 0x5A    90
         * Interval 0x78    120
         */
        int interval;

        // Interval code 1 gives 90 minutes, code 2 gives 120, and anything else gives 60, the
        // existing list above showing their hex forms.
        if(alert.getInterval() != 0) {
            if (alert.getInterval() == 1) {
                interval = 90;
            } else if (alert.getInterval() == 2) {
                interval = 120;
            } else {
                interval = 60;
            }
        } else {
            interval = 60;
        }

        // The step threshold grows with the interval: 250 steps for 60 minutes, 375 for 90 and 500
        // for 120. Code 1, for example, sends 0x5A and 375.
        int intervalSteps = 250;

        if(interval == 60) {
            intervalSteps = 250;
        }
        else if(interval == 90) {
            intervalSteps = 375;
        }
        else if(interval == 120) {
            intervalSteps = 500;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_MOVE_ALERT;
        String command = WearableCommands.SET_MOVE_ALERT + startHour + startMin + endHour + endMin + enabled + StringUtils.intToHexString(interval) + StringUtils.intLongToHexString(intervalSteps, 4);
        command = wrapCommand(command);
        log("setMoveAlert | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Sends the maximum heart rate as a single hex value after the command code.
     */
    private void setMaxHR(int maxHR) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setMaxHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_MAXHR;
        String command = WearableCommands.SET_MAXHR + StringUtils.intToHexString(maxHR);
        command = wrapCommand(command);
        log("setMaxHR | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Sends the resting heart rate the same way. setTrackerData sends 0 when none is known.
     */
    private void setRestHR(int restHR) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setRestHR")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_RHR;
        String command = WearableCommands.SET_RESTHR_SPURPLUS + StringUtils.intToHexString (restHR);
        command = wrapCommand(command);
        log("setRestHR | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Auto and Manual have ordinals 0 and 1 and are sent as "00" and "01".
     */
    private void setSleepMode(TrackerMode sleepMode) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setSleepMode")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_SLEEPMODE;
        String command = WearableCommands.SET_SLEEPMODE + StringUtils.pad(Integer.toString(sleepMode.ordinal()), "0", 2, true);
        command = wrapCommand(command);
        log("setSleepMode | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Same encoding, using the Off and On ordinals.
     */
    private void setAutoSleep(Enabled enabled) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setAutoSleep")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_AUTOSLEEP;
        String command = WearableCommands.SET_AUTOSLEEP + StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true);
        command = wrapCommand(command);
        log("setAutoSleep | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Off (ordinal 0) sends 7 and On sends 0, each padded to two characters.
     */
    private void setBrightnessLevel(Enabled enabled) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setBrightnessLevel")) {
            return;
        }

        int value = enabled.ordinal() == 0 ? 0x07 : 0x00;
        mLastCommand = ACTION_TYPE.COMMAND_SET_BRIGHTNESS;
        String command = WearableCommands.SET_BRIGHTNESS +  StringUtils.pad(Integer.toString(value), "0", 2, true);
        command = wrapCommand(command);
        log("setBrightnessLevel | Command: " + "0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Full data sync in a fixed order: connect, sleep, workouts, history heart rate (only when
     * workouts were found), all-day heart rate, version, device time, steps, then device time
     * again. Each stage runs only if the previous one set lastCommentSuccess. A failure returns
     * status 106 with a message naming the stage, and an exception returns 106 "Tracker sync
     * failed".
     */
    @Override
    public synchronized BluetoothData syncStepsTracker(String token, int startDate) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        // A stored address is connected with a 20-second wait, and the result is
                        // then judged by mConnectionState below.
                        countDownLatch.await(20, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        // With no stored address, searchForUserTracker finds and checks the
                        // nearest tracker, and any error it returns ends the sync.
                        BluetoothData data = searchForUserTracker(token);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                log("syncStepsTracker: ---- ble state: " + mConnectionState + " == " + BluetoothManager.BLE_STATE.STATE_CONNECTED + ", connecting : " + BluetoothManager.BLE_STATE.STATE_CONNECTING + ", disconnect : " + BluetoothManager.BLE_STATE.STATE_DISCONNECTED  , "i");
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // Sync sleep data
                    sleepDataList = new ArrayList<>();
                    // Both sleep lists start empty, so sessions from an earlier call are not
                    // returned again.
                    rawSleepDataList = new ArrayList<>();

                    log("syncStepsTracker: sleep: " + GeneralUtil.getSleepIndexForSync(), "i");
                    // The starting day offset comes from GeneralUtil as a string. syncAll turns on
                    // session grouping and next-day chaining in the sleep parser.
                    sleepDataIndex = Integer.parseInt(GeneralUtil.getSleepIndexForSync());
                    syncAll = true;
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByLastSyncDate();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        bluetoothData = new BluetoothData();
                        bluetoothData.setSleepDataList(sleepDataList);
                        activityData = new ArrayList<>();
                        // bluetoothData was just replaced, so the workout, heart-rate and step
                        // results that follow all gather on this object next to the sleep
                        // sessions.
                        getWorkoutByDate ();
                        countDownLatch.await();

                        if (lastCommentSuccess) {

                            List activityDatas = bluetoothData.getActivityDataList();
                            if(activityDatas != null && activityDatas.size() > 0) {
                                log("#syncStepsTracker: activityDatas: " + activityDatas.size(), "i");

                                // History heart rate is read only after at least one new workout.
                                // Otherwise lastCommentSuccess keeps its value from the workout
                                // read.
                                getHistoryHRByDate ();
                                countDownLatch.await();
                            }

                            if(lastCommentSuccess) {
                                // The all-day day count comes from GeneralUtil and is parsed from
                                // a string.
                                getAllDayHRByDays (Integer.valueOf(GeneralUtil.getAllDayIndexForSync ()));
                                countDownLatch.await();

                                if (lastCommentSuccess) {
                                    getVersion();
                                    countDownLatch.await();

                                    log("#syncStepsTracker: getVersion: success: " + lastCommentSuccess, "i");

                                    if(lastCommentSuccess) {
                                        getDeviceTime ();
                                        countDownLatch.await();
                                        log("syncStepsTracker: getDeviceTime: success: " + lastCommentSuccess, "i");

                                        if (lastCommentSuccess) {
                                            int index = Integer.valueOf(GeneralUtil.getFitnessIndexForSync ());
                                            log("syncStepsTracker: fitness: " + index, "i");

                                            // When the device time falls in the midnight block,
                                            // steps are not read, and the result carries status
                                            // 113 with no activity data.
                                            if (!GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                                                getSteps(index);
                                                countDownLatch.await();

                                                if (lastCommentSuccess) {
                                                    getDeviceTime ();
                                                    countDownLatch.await();

                                                    if (lastCommentSuccess) {

                                                        // The same check after the steps read covers a
                                                        // device clock that crossed into the block during
                                                        // the sync, and it drops the step data that was
                                                        // read.
                                                        if(GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                                                            bluetoothData.setActivityBandDatas(null);
                                                            bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                                        }

                                                        return bluetoothData;
                                                    } else {
                                                        return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                                                    }
                                                } else {
                                                    return generateBluetoothData(String.valueOf(106), "Tracker get steps failed");
                                                }
                                            }
                                            else {
                                                bluetoothData.setActivityBandDatas(null);
                                                bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                                return bluetoothData;
                                            }
                                        } else {
                                            return generateBluetoothData(String.valueOf(106), "Tracker read device time failed");
                                        }

                                    } else {
                                        return generateBluetoothData(String.valueOf(106), "Tracker read version failed");
                                    }

                                } else {
                                    return generateBluetoothData(String.valueOf(106), "Tracker read allday failed");
                                }
                            } else {
                                return generateBluetoothData(String.valueOf(106), "Tracker read heartrate failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker read workout failed");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read sleep data failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker connect failed");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
        }
    }

    /**
     * Writes all tracker settings in one fixed chain, each with a 10-second wait: time, time
     * format, distance unit, goals (only when goal is true), user info, sleep mode, max and
     * resting heart rate, custom display, wrist raise, move alert, brightness (newer model only)
     * and alarms. Steps that are skipped leave lastCommentSuccess from the step before. The first
     * failure returns status 105.
     */
    @Override
    public synchronized BluetoothData setTrackerData(Tracker tracker, Integer rHR, Integer maxHR, Boolean goal) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {

                    connect(tracker.getId());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    //region Set data
                    IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

                    long curTime = Calendar.getInstance().getTimeInMillis();
                    // The current phone time is formatted as "yyyy/MM/dd HH:mm:ss" before it is
                    // handed to setTime.
                    setTime(GeneralUtil.getCurrentTimeZoneDate(Long.toString(curTime), "yyyy/MM/dd HH:mm:ss"));
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        //Set time format
                        if (user.getTimeFormat() == 0) {
                            // A time format of 0 sends false; any other value sends true.
                            setTimeFormat(false);
                        } else {
                            setTimeFormat(true);
                        }
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            //Set unit
                            String unit = user.getHeightUnit();
                            // A null unit or "cm" counts as metric, and any other unit as
                            // imperial.
                            if (unit != null && !unit.equals("cm")) {
                                setDistanceUnit(false);
                            } else {
                                setDistanceUnit(true);
                            }
                            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                if(goal) {
                                    setTarget();
                                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                                }

                                if (lastCommentSuccess) {
                                    setUserInfo(user.getGender(), user.getHeight(), user.getWeight() , user.getStrideDistance (), user.getBirthDate ());
                                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                                    if (lastCommentSuccess) {

                                        // The AutoSleep option's value picks the Auto or Manual
                                        // tracker sleep mode.
                                        UserOption option = IxsanexCache.getInstance ().getUserOptions ().get (UserOptionsType.AutoSleep.ordinal ());
                                        Enabled status = Enabled.values()[option.getEnabled()];
                                        if (status == Enabled.On)
                                            setSleepMode(TrackerMode.Auto);
                                        else
                                            setSleepMode(TrackerMode.Manual);
                                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                                        if(lastCommentSuccess) {
                                            setMaxHR(maxHR);
                                            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                                            if(lastCommentSuccess) {

                                                // With no resting heart rate known, 0 is sent.
                                                if (rHR != null)
                                                    setRestHR(rHR);
                                                else
                                                    setRestHR(0);
                                                countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                                                if(lastCommentSuccess) {
                                                    setCustomDisplay(IxsanexCache.getInstance().getUserOptions());
                                                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                                                    if (lastCommentSuccess) {
                                                        UserOption wristOption = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal());
                                                        Enabled wristEnabled = Enabled.values()[wristOption.getEnabled()];
                                                        String value = wristOption.getValue();
                                                        setWristRaise(wristEnabled, value);
                                                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                                                        if (lastCommentSuccess) {
                                                            MoveAlert moveAlert = IxsanexCache.getInstance().getMoveAlert();
                                                            setMoveAlert(moveAlert);
                                                            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                                                            if(lastCommentSuccess) {

                                                                // set brightness here
                                                                if (IxsanexCache.getInstance ().isNewSpurPlus ()) {
                                                                    // Brightness is sent only to trackers the cache
                                                                    // flags as the newer model.
                                                                    UserOption brightnessOption = IxsanexCache.getInstance ().getUserOptions ().get (UserOptionsType.Brightness.ordinal ());
                                                                    Enabled brightnessEnabled= Enabled.values ()[brightnessOption.getEnabled ()];
                                                                    setBrightnessLevel (brightnessEnabled);
                                                                    countDownLatch.await (10, java.util.concurrent.TimeUnit.SECONDS);
                                                                }

                                                                if(lastCommentSuccess) {
                                                                    // Alarms come from the cache's alarm list, and
                                                                    // success disconnects after a delay and returns an
                                                                    // empty BluetoothData.
                                                                    setAlarm(IxsanexCache.getInstance().getAlarmDatas());
                                                                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                                                                    if (lastCommentSuccess) {
                                                                        disconnectWithDelay();
                                                                        return new BluetoothData();
                                                                    } else {
                                                                        return generateBluetoothData(String.valueOf(105), "Failed to set alarm");
                                                                    }
                                                                }
                                                                else {
                                                                    return generateBluetoothData(String.valueOf(105), "Failed to set wrist raise");
                                                                }
                                                            } else {
                                                                return generateBluetoothData(String.valueOf(105), "Failed to set brightness level");
                                                            }

                                                        } else {
                                                            return generateBluetoothData(String.valueOf(105), "Failed to set move alert");
                                                        }
                                                    } else {
                                                        return generateBluetoothData(String.valueOf(105), "Failed to set custom display");
                                                    }
                                                } else {
                                                    return generateBluetoothData(String.valueOf(105), "Failed to set rhr");
                                                }
                                            } else {
                                                return generateBluetoothData(String.valueOf(105), "Failed to set max hr");
                                            }
                                        } else {
                                            return generateBluetoothData(String.valueOf(105), "Failed to set auto sleep");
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
                        return generateBluetoothData(String.valueOf(105), "Failed to set current time");
                    }
                    //endregion
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Pairing flow: scan with the mode's filter, connect to the nearest device in deviceList, then
     * read version, device ID and serial one after another. The result is the shared bluetoothData
     * with the device's MAC address and name added.
     */
    @Override
    public synchronized BluetoothData getTrackerDeviceID() {
        try {
            //  try scanning and connecting for device
            if (initBluetooth()) {
                Logger.info(SpurPlusTrackerBluetoothManager.class, "Scanning for nearest device...");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    initScanFilters();
                scanAllDevice(true, null);
                countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                BLEDevice nearestDevice = BluetoothHelper.getInstance().getNearestDevice(deviceList);

                if (nearestDevice != null) {
                    connect(nearestDevice.getDevice().getAddress());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                        getVersion();
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            getDeviceId();
                            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                getSerialID();
                                countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                                if (lastCommentSuccess) {
                                    bluetoothData.setMacAddress(nearestDevice.getDevice().getAddress());
                                    bluetoothData.setDeviceName(nearestDevice.getDevice().getName());
                                    return bluetoothData;
                                } else {
                                    return generateBluetoothData(String.valueOf(106), "Tracker cannot get serial");
                                }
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
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects to the given tracker if needed and writes the pairing code. Every connected outcome
     * disconnects before returning.
     */
    @Override
    public synchronized BluetoothData setTrackerPairingCode(String pairingCode, Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setPairingCode(pairingCode);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnect();
                        return bluetoothData;
                    } else {
                        disconnect();
                        return generateBluetoothData(String.valueOf(106), "Tracker cannot set pairing code");
                    }
                }
                else {
                    disconnect();
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects if needed and reads the serial, which comes back in bluetoothData.
     */
    @Override
    public synchronized BluetoothData readSerialNumber(Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        return bluetoothData;
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker failed to get serial number");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Scans, connects to the nearest device and checks that it belongs to the user. Its serial
     * must match the current tracker's serial, and its device ID must match the user's ID
     * formatted as hex. On a match the device's address is saved as the current tracker's id. A
     * mismatch at either check gives status 997.
     */
    public synchronized BluetoothData searchForUserTracker(String value) {
        try {
            // scan tracker
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                initScanFilters();
            scanAllDevice(true, null);
            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

            Set<BLEDevice> set = new HashSet<>();
            // The scanned devices are copied into a HashSet before the nearest one is picked.
            set.addAll(deviceList);
            BLEDevice nearestDevice = BluetoothHelper.getInstance().getNearestDevice(set);

            if(nearestDevice!= null) {
                connect(nearestDevice.getDevice().getAddress());
                countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await (10, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber ().equalsIgnoreCase (IxsanexCache.getInstance ().getCurrentTracker ().getSerialNumber ())) {
                            getDeviceId ();
                            countDownLatch.await (10, java.util.concurrent.TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                String deviceId = StringUtils.intToHexString (IxsanexCache.getInstance ().getIxsanexUser ().getUserID ().intValue(), 6);
                                if (bluetoothData.getDeviceID ().equalsIgnoreCase (deviceId)) {
                                    Tracker tracker = IxsanexCache.getInstance ().getCurrentTracker ();
                                    tracker.setId (nearestDevice.getDevice ().getAddress ());
                                    IxsanexCache.getInstance ().setCurrentTracker (tracker);
                                    return new BluetoothData ();
                                } else {
                                    return generateBluetoothData (String.valueOf (997), "Not user's tracker");
                                }
                            } else {
                                return generateBluetoothData (String.valueOf (105), "Tracker getDeviceID failed");
                            }
                        } else {
                            return generateBluetoothData (String.valueOf (997), "Not user's tracker");
                        }
                    } else {
                        return generateBluetoothData (String.valueOf (105), "Tracker getSerialID failed");
                    }
                } else {
                    return generateBluetoothData (String.valueOf (105), "Tracker connect failed");
                }
            } else {
                return generateBluetoothData (String.valueOf (104), "Tracker not found");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same scan and connect as searchForUserTracker, but the device is accepted when its serial
     * matches the given value, with no device ID check.
     */
    public synchronized BluetoothData searchForUserTrackerSerial(String value) {
        try {
            // scan tracker
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                initScanFilters();
            scanAllDevice(true, null);
            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

            Set<BLEDevice> set = new HashSet<>();
            set.addAll(deviceList);
            BLEDevice nearestDevice = BluetoothHelper.getInstance().getNearestDevice(set);

            if(nearestDevice!= null) {
                connect(nearestDevice.getDevice().getAddress());
                countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await (10, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber ().equalsIgnoreCase (value)) {
                            Tracker tracker = IxsanexCache.getInstance ().getCurrentTracker ();
                            tracker.setId (nearestDevice.getDevice ().getAddress ());
                            IxsanexCache.getInstance ().setCurrentTracker (tracker);
                            return new BluetoothData ();
                        } else {
                            return generateBluetoothData (String.valueOf (997), "Not user's tracker");
                        }
                    } else {
                        return generateBluetoothData (String.valueOf (105), "Tracker getSerial failed");
                    }
                } else {
                    return generateBluetoothData (String.valueOf (105), "Tracker connect failed");
                }
            } else {
                return generateBluetoothData (String.valueOf (104), "Tracker not found");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects by the stored tracker id if needed and writes the device ID built from
     * serialNumber.
     */
    public synchronized BluetoothData setDeviceIdToTracker(String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(serialNumber);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        disconnectWithDelay();
                        return new BluetoothData();
                    }  else {
                        return generateBluetoothData(String.valueOf(105), "Tracker set deviceId");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects by stored id or by search, sends max heart rate first when isForAutoSleep is true,
     * then user info. The tracker-set-info preference flag is cleared on success and set on
     * failure.
     */
    public synchronized BluetoothData setUserInfoToTracker(String serialNumber, int maxHr, IxsanexUser ixsanexUser, boolean isForAutoSleep) {
        try {
            if (initBluetooth()) {
                // find the nearest trackers based on deviceId
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    if(isForAutoSleep) {
                        setMaxHR(maxHr);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if(lastCommentSuccess) {
                            setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance (), ixsanexUser.getBirthDate ());
                            countDownLatch.await();
                        }
                        else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                        }
                    }
                    else {
                            setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance (), ixsanexUser.getBirthDate ());
                            countDownLatch.await();
                    }

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set user info failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects by stored id or by search and writes user info, clearing the tracker-set-info
     * preference flag on success and setting it on failure.
     */
    @Override
    public synchronized BluetoothData setUserInfoToTracker(String serialNumber, IxsanexUser ixsanexUser) {
        try {
            if (initBluetooth()) {
                // find the nearest trackers based on deviceId
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance (), ixsanexUser.getBirthDate ());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set user info failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes the given user's goals, and updates the tracker-set-goals preference flag in the same
     * way.
     */
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser ixsanexUser, String serialNumber) {
        try {
            if (initBluetooth()) {
                // find the nearest trackers based on deviceId
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setTarget(ixsanexUser);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(false);
                        BluetoothData data = new BluetoothData();
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set goals failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes the distance unit, and updates the tracker-set-unit preference flag in the same way.
     */
    @Override
    public synchronized BluetoothData setUnitToTracker(String serialNumber, boolean isMetric) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDistanceUnit(isMetric);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(false);
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set unit failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * A timeFormat of 1 sends true and anything else false, and the tracker-set-time-format
     * preference flag is updated in the same way.
     */
    @Override
    public synchronized BluetoothData setTimeFormatToTracker(String serialNumber, int timeFormat) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if(timeFormat == 1) {
                        setTimeFormat(true);
                    }
                    else {
                        setTimeFormat(false);
                    }
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(false);
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set timeformat failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects by stored id or by search and writes the resting heart rate. Success returns
     * without a disconnect.
     */
    public synchronized BluetoothData setRHRToTracker(int rHR, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setRestHR(rHR);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set rhr failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same pattern for the maximum heart rate, disconnecting after a delay on success.
     */
    public synchronized BluetoothData setMaxHRToTracker(int maxHR, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setMaxHR(maxHR);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }  else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same pattern for the custom display settings.
     */
    public synchronized BluetoothData setCustomDisplayToTracker(List<UserOption> customDisplay, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setCustomDisplay(customDisplay);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set custom display failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Passes the option's enabled value (which must be 0 or 1) and its wrist text to
     * setWristRaise.
     */
    public synchronized BluetoothData setWristRaiseToTracker(UserOption wristRaise, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setWristRaise(Enabled.values ()[wristRaise.getEnabled ()], wristRaise.getValue ());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set wrist raise failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * The option's On or Off value picks the Auto or Manual tracker sleep mode.
     */
    public synchronized BluetoothData setAutoSleepToTracker(UserOption autoSleep, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if(Enabled.values()[autoSleep.getEnabled()] == Enabled.On)
                        setSleepMode(TrackerMode.Auto);
                    else
                        setSleepMode(TrackerMode.Manual);

                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set auto sleep failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * For SLEEP, the workout state is read first: a status of 1, or no data, refuses with status
     * 111, and otherwise manual sleep mode is set before the device mode. Any other mode is set
     * first, and the tracker sleep mode is then set back from the AutoSleep option. The waits here
     * have no time limit.
     */
    @Override
    public synchronized BluetoothData setModeToTracker(DEVICE_MODE deviceMode, String serialNumber) {
        // check if workout is in used and change mode
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if(deviceMode == DEVICE_MODE.SLEEP) {
                        // get workout mode
                        getWorkoutMode();
                        countDownLatch.await();

                        if (lastCommentSuccess) {
                            if (bluetoothData == null || bluetoothData.getStatus() == 1) {
                                disconnect();
                                return generateBluetoothData(String.valueOf(111), "invalid tracker mode");
                            } else {
                                setSleepMode(TrackerMode.Manual);
                                countDownLatch.await();

                                if (lastCommentSuccess) {
                                    setDeviceMode(deviceMode);
                                    countDownLatch.await();
                                } else {
                                    return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                                }
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker get workout mode failed");
                        }
                    }
                    else {
                        setDeviceMode(deviceMode);
                        countDownLatch.await ();
                        if (lastCommentSuccess) {
                            UserOption autoSleep = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
                            if
                                    (Enabled.values()[autoSleep.getEnabled()] == Enabled.On)
                                setSleepMode(TrackerMode.Auto);
                            else
                                setSleepMode(TrackerMode.Manual);
                            countDownLatch.await();
                        } else {
                            return generateBluetoothData (String.valueOf (106), "Tracker set sleep mode failed");
                        }
                    }

                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects by stored id or by search and writes the move alert.
     */
    public synchronized BluetoothData setMoveAlertToTracker(MoveAlert moveAlert, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setMoveAlert(moveAlert);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }  else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set move alert failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Passes the brightness option's enabled value, which must be 0 or 1, to setBrightnessLevel.
     */
    public synchronized BluetoothData setBrightnessToTracker(UserOption brightness, String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setBrightnessLevel (Enabled.values ()[brightness.getEnabled ()]);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }  else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set brightness failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    //region getSleepDataCallback
    @Override
    public synchronized BluetoothData readSleepData(int days, String serialNumber) {
        // Reads sleep from day offset days down to 0 without grouping into sessions (syncAll
        // false). The result is the raw hex packets in setSleepDatas, filtered by the saved sleep
        // sync point.
        log("getSleepData | Days: " + days, "e");
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    sleepDataList = new ArrayList<>();
                    rawSleepDataList = new ArrayList<>();
                    this.sleepDataIndex = days;
                    syncAll = false;
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByDay();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        BluetoothData data = new BluetoothData();

                        data.setSleepDatas(rawSleepDataList);
                        disconnectWithDelay();
                        return data;
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData resetTodayData(String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                // Only slot 0 is cleared. timeIndex is set to 30 so that any later
                // clearAllActivityData call reports success at once.
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    timeIndex = 0;
                    countDownLatch = new CountDownLatch(1);
                    clearActivityData(timeIndex);
                    timeIndex = 30;
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setAlarmsToTracker(String serialNumber, List<AlarmData> alarmDatas) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else
                    {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if(data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                // setAlarm's write chain reports success only after every slot has been written.
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setAlarm(alarmDatas);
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
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Checks the battery first, then sends the firmware-update command. A low-battery failure
     * keeps its own status 112, while other failures return 106.
     */
    @Override
    public synchronized BluetoothData setDfuToTracker(String serialNumber) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    //if bluetooth is connected, check if battery level is high enough
                    getBatteryStatus();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        log("Set OTA: connected", "i");
                        countDownLatch = new CountDownLatch(1);
                        setOTA();
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            return new BluetoothData();
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                        }
                    } else {
                        // The status is read back from the error that the battery branch stored on
                        // bluetoothData.
                        if(bluetoothData != null && bluetoothData.getErrorInfo() != null && Integer.parseInt(bluetoothData.getErrorInfo().getStatus()) == 112) {
                            return generateBluetoothData(String.valueOf(112), "low battery");
                        }
                        else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                        }
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Scans and counts devices that are in DFU mode. Exactly one is returned by name and address,
     * and more than one gives status 999. With none, it tries the stored tracker: connecting or
     * connected gives 105 "able to connect", and anything else gives 103.
     */
    @Override
    public synchronized BluetoothData searchForDfuTracker() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                initScanFilters();
            scanAllDevice(true, null);
            // This wait has no timeout, unlike the other scans.
            countDownLatch.await();

            List<BLEDevice> deviceList = BluetoothHelper.getInstance().getDFUDevice(this.deviceList);

            if (deviceList != null && deviceList.size() >= 1) {
                int deviceListSize = deviceList.size();
                Logger.info(SpurPlusTrackerBluetoothManager.class, "Devices list returned: " +  deviceListSize);
                if(deviceList.size() > 1) {
                    return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");
                }
                else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setDeviceName(deviceList.get(0).getName());
                    bluetoothData.setMacAddress(deviceList.get(0).getDevice().getAddress());
                    return bluetoothData;
                }
            } else {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {

                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }

                if(mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTING || mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED ) {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setErrorInfo(new ErrorInfo(String.valueOf(105), "Tracker able to connect"));
                    return bluetoothData;
                }
                else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setErrorInfo(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                    return bluetoothData;
                }
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Scans and returns the first DFU-mode device by name and address, disconnecting after a
     * delay.
     */
    @Override
    public synchronized BluetoothData findTrackerForDfu() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                initScanFilters();
            scanAllDevice(true, null);
            countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
            List<BLEDevice> deviceList = BluetoothHelper.getInstance().getDFUDevice(this.deviceList);

            if (deviceList != null) {
                int deviceListSize = deviceList.size();
                Logger.info(SpurPlusTrackerBluetoothManager.class, "Devices list returned: " +  deviceListSize);
                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(deviceList.get(0).getName());
                bluetoothData.setMacAddress(deviceList.get(0).getDevice().getAddress());
                disconnectWithDelay();
                return bluetoothData;
            } else {
                return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
            }
        } catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Brings a tracker back after a firmware update. A missing tracker id is recovered by a serial
     * search, then the method connects, reads the version and writes the device ID token. The
     * firmware-update status is set to Idle on success.
     */
    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (tracker == null || tracker.getId() == null) {
                    // Setting Idle first makes initScanFilters and replaceSet look for the normal
                    // service again rather than the DFU service during the search.
                    IxsanexPreferenceManager.getInstance ().setFirmwareUpdateStatus (FirmwareUpdateStatus.Idle);
                    BluetoothData user = tracker.getSerialNumber() == null ? null : searchForUserTrackerSerial (tracker.getSerialNumber ());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);

                    if (user == null || user.getErrorInfo() != null) {
                        disconnectWithDelay ();
                        return generateBluetoothData (String.valueOf (103), "Tracker not connected");
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId ());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    //check version
                    getVersion ();
                    countDownLatch.await (10, java.util.concurrent.TimeUnit.SECONDS);

                    if(lastCommentSuccess) {
                        // The version is accepted only when the version branch left no error and a
                        // formatted version exists.
                        if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                            if (bluetoothData.getFormattedVer () != null) {
                                setDeviceId (tracker.getStepsTrackerToken ());
                                countDownLatch.await (10, java.util.concurrent.TimeUnit.SECONDS);
                                if (lastCommentSuccess) {
                                    IxsanexPreferenceManager.getInstance ().setFirmwareUpdateStatus (FirmwareUpdateStatus.Idle);
                                    return bluetoothData;
                                } else {
                                    return generateBluetoothData (String.valueOf (105), "Tracker set device id failed");
                                }
                            } else {
                                return generateBluetoothData (String.valueOf (105), "Tracker get version failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setNotificationToTracker(String serialNumber, String type, String message) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {

                    if(IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {

                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    else {
                        BluetoothData data = searchForUserTracker(serialNumber);
                        countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        if (data == null || data.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return data;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // realtimeBLEDataListener is cleared before the notification is written.
                    realtimeBLEDataListener = null;
                    setNotification(type, message);
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if(lastCommentSuccess) {
                        return new BluetoothData();
                    }
                    else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set notification failed");
                    }
                } else {
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Connects to the given tracker if needed and writes its steps-tracker token as the device ID.
     */
    @Override
    public synchronized BluetoothData setupTracker(boolean bound, Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId ());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(tracker.getStepsTrackerToken());
                    countDownLatch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    if(lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Failed to setDeviceId or clearAllData");
                    }
                }
                else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }
            else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception ex) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    //endregion

    @Override
    public void log(String text, String type) {
        // The level argument is ignored; every message is logged at info level under this class.
        Logger.info(SpurPlusTrackerBluetoothManager.class, text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * Writes fields in exactly the order the parcel constructor reads them, and any change must be
     * made on both sides. activityData is written as a count followed by a workout and a VO2max
     * per item, because ActivityData is not Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString (LCAT);
        dest.writeTypedList (activityList);
        dest.writeStringList (rawSleepDataList);
        dest.writeTypedList (sleepDataList);
        dest.writeTypedList (mAlarmList);
        dest.writeTypedList (heartRateDataList);
        dest.writeTypedList (workoutDataList);
        dest.writeTypedList (allDayHRDataList);
        dest.writeSerializable (dataObj);
        dest.writeInt (deviceYear);
        dest.writeInt (deviceMonth);
        dest.writeInt (deviceDay);
        dest.writeInt (stepIndex);
        dest.writeInt (NUM_DAYS);
        dest.writeInt (sleepDataIndex);
        dest.writeInt (alarmIndex);
        dest.writeInt (MAX_ALARM);
        dest.writeInt (timeIndex);
        dest.writeByte (isStopHR ? (byte) 1 : (byte) 0);
        dest.writeInt (hrIndex);
        dest.writeParcelable (workoutData, flags);
        dest.writeInt (workoutIndex);
        dest.writeValue (lastWorkoutDate);
        dest.writeValue (syncAll);
        dest.writeParcelable (allDayHRData, flags);
        dest.writeInt (allDayIndex);
        dest.writeList (hrData);
        dest.writeTypedList (aggVo2MaxDataList);
        dest.writeParcelable (vo2MaxData, flags);
        dest.writeInt (activityData.size ());
        for (ActivityData item : activityData) {
            dest.writeParcelable (item.getWorkoutData (), flags);
            dest.writeParcelable (item.getVo2MaxData (), flags);
        }
        dest.writeInt (rawStartTime);
        dest.writeString (mSleepLastSync);
        dest.writeLong (mWorkoutLastSync);
        dest.writeString (mHRLastSync);
        dest.writeString (mFitnessLastSync);
    }

    /**
     * The ordinals Auto = 0 and Manual = 1 are the values setSleepMode sends, so their order must
     * not change.
     */
    private enum TrackerMode {
        Auto,
        Manual;
    }


    /**
     * Used as Enabled.values()[option.getEnabled()], so option values must be 0 (Off) or 1 (On).
     * The ordinals are also sent to the tracker.
     */
    private enum Enabled {
        Off,
        On
    }

    /**
     * Matched by name through valueOf, and sent as ordinals Right = 0 and Left = 1.
     */
    private enum WristOption {
        Right, Left;
    }
}
