/*
 * Drives a Bluetooth LE fitness tracker: it scans for and connects to it, writes one command at a
 * time to a characteristic, and decodes replies in parseJStyleCommand by mLastCommand, which must
 * be set before the write it answers. Most public synchronized operations connect by a stored
 * address or by scanning and matching a device ID, send a command, wait on countDownLatch (mostly
 * up to ten seconds), then branch on lastCommentSuccess. Step, sleep, alarm and activity-clearing
 * exchanges are chains: replies write the next request from a shared index until a limit ends the
 * chain with triggerCallback. That state also round-trips through Parcelable.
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
 * Keeps per-operation state in instance fields, so one instance serves one operation at a time.
 * The public entry points are synchronized on the instance, but parseJStyleCommand is not, and it
 * reads and writes the same index, list and bluetoothData fields from the reply path.
 */
public class SwiftPlusTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {

    private static final String LOG_PREFIX = "SwiftPlusTrackerBluetoothManager";
    /**
     * Log tag carried through the parcel as its first value; it starts equal to LOG_PREFIX and
     * nothing in this class changes it afterwards.
     */
    private String LCAT = LOG_PREFIX;
    /**
     * Per-day results of a step sync. getSteps clears it, the detailed-step reply adds the first
     * entry, day-summary replies add or fill later ones, and getSomeDaySteps hands this same list
     * object, not a copy, to the callback once stepIndex reaches NUM_DAYS.
     */
    private ArrayList<FitnessData> activityList = new ArrayList<>();
    /**
     * Hex strings of accepted sleep packets, one per packet, in arrival order. readSleepData
     * assigns a new list before each read instead of clearing this one, so a list returned by an
     * earlier read is not emptied later.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<>();

    private String mFitnessLastSync;
    private String mSleepLastSync = null;

    private HashMap dataObj = new HashMap();
    private int deviceYear = 0,deviceMonth = 0,deviceDay = 0;
    /**
     * Day offset sent with the next step request as one hex byte, incremented after each write.
     * getRealTimeSteps and getSomeDaySteps share it, so after getSteps resets it to 0 the detailed
     * request uses offset 0 and the first day-summary request uses offset 1.
     */
    private int stepIndex = 0;
    /**
     * Number of day offsets a step sync covers; getSteps overwrites it with its maxDays argument.
     * Once stepIndex reaches it, getSomeDaySteps stops writing and reports the list. Example: with
     * 3, offsets 0, 1 and 2 are requested.
     */
    private int NUM_DAYS = 15;
    /**
     * Day offset for the next sleep request, counted down. readSleepData sets the starting offset,
     * getSleepDataByDay writes the current value and then decrements it, and a value below zero
     * ends the read with a success callback.
     */
    private int sleepDataIndex = 0;
    /**
     * Slot number of the next alarm to write or read. setAlarm resets it to 0; setSingleAlarmItem
     * and getSingleAlarmItem increment it after each write.
     */
    private int alarmIndex = 0;
    /**
     * Number of alarm slots the alarm chains walk. setAlarm pads mAlarmList to a literal five
     * entries, so this must not exceed five or setSingleAlarmItem reads past the end of the list.
     */
    private int MAX_ALARM = 5;
    /**
     * Activity-data slot for the next clear command. clearAllActivityData walks it from 0 to 29
     * and then resets it to 0; resetTodayData sets it to 30 so the chain stops after one slot.
     */
    private int timeIndex = 0;
    /**
     * Alarms being written: the caller's entries plus disabled padding, built by setAlarm and read
     * slot by slot by setSingleAlarmItem; getSingleAlarmItem reports it as it stands.
     */
    private List<AlarmData> mAlarmList = new ArrayList<>();

    /**
     * Rebuilds an instance through the protected parcel constructor, so fields come back in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<SwiftPlusTrackerBluetoothManager> CREATOR = new Parcelable.Creator<SwiftPlusTrackerBluetoothManager>() {
        @Override
        public SwiftPlusTrackerBluetoothManager createFromParcel(Parcel source) {
            return new SwiftPlusTrackerBluetoothManager(source);
        }

        @Override
        public SwiftPlusTrackerBluetoothManager[] newArray(int size) {
            return new SwiftPlusTrackerBluetoothManager[size];
        }
    };

    public SwiftPlusTrackerBluetoothManager() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a value on one side without the other shifts every later value. The latch, connection state,
     * characteristic and device list are not read here and keep whatever the base constructor
     * gives them.
     */
    protected SwiftPlusTrackerBluetoothManager(Parcel in) {
        super();
        this.LCAT = in.readString();
        this.activityList = in.createTypedArrayList(FitnessData.CREATOR);
        this.rawSleepDataList = in.createStringArrayList();
        // Unchecked cast of the serialized value: the parcel must hold a HashMap or null at this
        // position, otherwise a ClassCastException is thrown.
        this.dataObj = (HashMap) in.readSerializable();
        this.deviceYear = in.readInt();
        this.deviceMonth = in.readInt();
        this.deviceDay = in.readInt();

        this.stepIndex = in.readInt();
        this.NUM_DAYS = in.readInt();
        this.sleepDataIndex = in.readInt();
        this.alarmIndex = in.readInt();
        this.MAX_ALARM = in.readInt();
        // The last command travels as its enum ordinal with -1 for null, so reordering ACTION_TYPE
        // constants between writing and reading decodes a different command, and an ordinal past
        // the end of the enum throws ArrayIndexOutOfBoundsException.
        int tmpMLastCommand = in.readInt();
        this.mLastCommand = tmpMLastCommand == -1 ? null : ACTION_TYPE.values()[tmpMLastCommand];
        this.timeIndex = in.readInt();
        this.mAlarmList = in.createTypedArrayList(AlarmData.CREATOR);
        // The BluetoothData class loader lets the parcel create that type; a null written by
        // writeToParcel comes back as null.
        this.bluetoothData = in.readParcelable(BluetoothData.class.getClassLoader());
        // The flag is stored as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        this.lastCommentSuccess = in.readByte() != 0;
    }

    /**
     * Filters the scan on one service UUID: the DFU service while the firmware-update status is
     * anything other than Idle, otherwise the tracker's normal service. Callers guard the call
     * with an API level 21 check because ScanFilter needs Lollipop, and restoreTrackerForDfu sets
     * the status to Idle before its search so the normal service is used there.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    void initScanFilters() {
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build();
            addFilters(scanFilter);
        } else {
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build();
            addFilters(scanFilter);
        }
    }

    /**
     * Scan-result hook that keeps a device only when its advertised UUID matches the service for
     * the current firmware-update status; in normal mode the name must also start with the
     * R.string.ixsanex_stride_swift text, so an unnamed device is skipped. uuid must not be null,
     * and a null deviceList makes the call do nothing.
     */
    @Override
    void replaceSet(BLEDevice device, String uuid) {
        if (deviceList != null) {
            if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
                if (uuid.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                    // When add reports the device as already present, removing and adding it again
                    // swaps the stored object for this newer one, so later reads of deviceList see
                    // the latest scan data for that device.
                    if (!deviceList.add(device)) {
                        deviceList.remove(device);
                        deviceList.add(device);
                    }
                }
            } else if (uuid.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE)) {
                if (device.getName() != null && device.getName().startsWith(MainApplication.getInstance().getString(R.string.ixsanex_stride_swift))) {
                    if (!deviceList.add(device)) {
                        deviceList.remove(device);
                        deviceList.add(device);
                    }
                }
            }
        }
    }

    /**
     * Linear search returning the first entry whose date equals day, ignoring case, or null when
     * none does. Dates are stored as yyyy-MM-dd text, so this is exact string matching, not date
     * arithmetic.
     */
    private FitnessData getActivityData(String day) {
        for (FitnessData dataResult : activityList) {
            if (dataResult.getDate().equalsIgnoreCase(day)) {
                return dataResult;
            }
        }
        return null;
    }

    // Handles a response from the tracker according to the last command sent
    @Override
    public void parseJStyleCommand(byte[] value) {
        // %02X prints a Byte unsigned in two upper-case hex digits, so byte 0x8A becomes "8A", not
        // a sign-extended value, and every reply code is compared as such a string. value needs at
        // least one byte, and mLastCommand must be non-null, because switching on a null enum
        // throws NullPointerException.
        String byte_0 = String.format("%02X", value[0]).toString();
        log("byte[0]: " + byte_0 + ", " + mLastCommand, "i");

        // An ACTION_TYPE value without a case here falls through with no callback, leaving the
        // waiting caller to its timeout or, where it waits without one, blocked.
        switch (mLastCommand) {
            // Day-summary reply. Byte 1 is a packet type: type 0 carries steps and calories, any
            // other type carries active time and distance, and only packets of a non-zero type
            // request the next day.
            case COMMAND_GET_STEP:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_STEPS_SUCCESS)) {
                    int calories;
                    double distance;
                    int activeTime;
                    int steps;
                    byte[] stepByte;
                    byte[] activeTimeByte;
                    byte[] calorieByte;

                    byte type = value[1];
                    // Date bytes are read by their hex digits, not their numeric value: a month
                    // byte 0x12 becomes "12", and the year byte gets a "20" prefix. A byte with a
                    // hex letter, such as 0x1A, makes the later Integer.parseInt throw
                    // NumberFormatException.
                    String year = "20" + StringUtils.byteToHexString(value[3]);
                    String month = StringUtils.byteToHexString(value[4]);
                    String day = StringUtils.byteToHexString(value[5]);
                    // activityDate has the yyyy-MM-dd form that getActivityData matches against;
                    // pad brings month and day to two characters with "0".
                    String activityDate = year + "-" + StringUtils.pad(month, "0", 2, true) + "-" + StringUtils.pad(day, "0", 2, true);
                    // A date GeneralUtil.isInvalidFuture rejects is neither stored nor used to
                    // move the last-sync marker; the else branch below keeps the chain moving for
                    // such packets.
                    boolean isInvalidFuture = GeneralUtil.isInvalidFuture(year, month, day);
                    Logger.info(SwiftPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSwiftPlus: " + isInvalidFuture);

                    if (!isInvalidFuture) {
                        // An entry already present for this date is fetched here, but a type-0
                        // packet discards it, because only dates not yet in the list are stored.
                        FitnessData activityData = getActivityData(activityDate);
                        if (activityData == null) {
                            activityData = new FitnessData();
                        }
                        activityData.setDate(activityDate);
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                        calendar.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

                        if (type == 0) {
                            // Steps sit in bytes 6-8 as an unsigned big-endian 24-bit number;
                            // signum 1 keeps a leading byte such as 0x80 positive. Example: bytes
                            // 00 27 10 give 10000 steps.
                            stepByte = new byte[]{value[6], value[7], value[8]};
                            BigInteger bigInt = new BigInteger(1, stepByte);
                            steps = bigInt.intValue();
                            // Calories sit in bytes 12-14 with the same encoding and are stored
                            // divided by 100 with integer division, so 12345 becomes 123.
                            calorieByte = new byte[]{value[12], value[13], value[14]};
                            bigInt = new BigInteger(1, calorieByte);
                            calories = bigInt.intValue();

                            Logger.info(SwiftPlusTrackerBluetoothManager.class,"Tracker getStep: "+year+"-"+month+"-"+day+" | steps: "+steps);
                            // if same date come exist, discard it
                            if (!isActivityDataExist(activityDate) && Integer.parseInt(year) > 2000) {
                                // Reached only for a date not yet in the list and a year above
                                // 2000. The detailed-step reply has already added the entry for
                                // the device's current date, so a type-0 packet for that date
                                // leaves it unchanged.
                                activityData.setSteps(steps);
                                activityData.setCalories(calories / 100);
                                activityList.add(activityData);
                            }
                        } else {
                            // Active time sits in bytes 9-10 as an unsigned 16-bit number; bytes
                            // 01 2C give 300.
                            activeTimeByte = new byte[]{value[9], value[10]};
                            BigInteger bigInt = new BigInteger(1, activeTimeByte);
                            activeTime = bigInt.intValue();

                            // In this packet type bytes 6-8 hold distance in hundredths; it is
                            // divided by 100 and rounded to two decimals through "%.2f", so 1234
                            // becomes 12.34.
                            stepByte = new byte[]{value[6], value[7], value[8]};
                            bigInt = new BigInteger(1, stepByte);
                            distance = bigInt.floatValue();
                            // Writes onto the most recently appended entry instead of looking up
                            // activityDate, so it relies on the type-0 packet for the same day
                            // having been added just before this one.
                            if (isActivityDataExist(activityDate) && Integer.parseInt(year) > 2000) {
                                activityList.get(activityList.size() - 1).setActiveTime(activeTime);
                                distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", (float) distance / 100));
                                activityList.get(activityList.size() - 1).setDistance((float) distance);
                            }
                            // continue next step
                            getSomeDaySteps();
                        }

                        // Last-sync marker in yyMMdd form: substring(2, 4) keeps the two-digit
                        // year from the "20"-prefixed string. It is updated for every accepted
                        // packet, so the last day processed wins.
                        String fitnessLastSync = year.substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessLastSync);
                    }
                    else{
                        // A rejected date still advances the chain for non-zero-type packets;
                        // without this call no next request would be written and the sync would
                        // not reach NUM_DAYS.
                        if(type>0){
                            getSomeDaySteps();
                        }
                    }


                } else {
                    // An unexpected reply code fails the whole step sync; activityList keeps
                    // whatever had been gathered up to this point.
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Reply to the first request of a step sync, sent by getRealTimeSteps for offset 0. It
            // carries one day's totals in a single packet, dated by the device time read earlier
            // into bluetoothData, or by the phone's clock when bluetoothData is null.
            case COMMAND_GET_DETAIL_STEP:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_DETAIL_STEP_SUCCESS)) {
                    Calendar calendar = Calendar.getInstance();

                    String year;
                    String month;
                    String day;
                    if (bluetoothData == null) {
                        year = Integer.toString(calendar.get(Calendar.YEAR));
                        // Calendar.MONTH is zero-based, hence the + 1; the month stored by the
                        // device-time reply is already one-based and is used as is.
                        month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
                        day = Integer.toString(calendar.get(Calendar.DATE));
                    } else {
                        year = Integer.toString(bluetoothData.getYear());
                        month = Integer.toString(bluetoothData.getMonth());
                        day = Integer.toString(bluetoothData.getDay());
                    }

                    boolean isInvalidFuture = GeneralUtil.isInvalidFuture(year, month, day);
                    Logger.info(SwiftPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSwiftPlus: " + isInvalidFuture);

                    if(!isInvalidFuture){
                        // Get Step Data
                        byte[] stepByte = new byte[]{value[1], value[2], value[3]};
                        // Steps sit in bytes 1-3, unsigned big-endian; the field positions in this
                        // packet differ from those of the day-summary packet.
                        BigInteger bigInt = new BigInteger(1, stepByte);
                        int steps = bigInt.intValue();

                        // Get Active Time
                        byte[] activeTimeByte = new byte[]{value[13], value[14]};
                        bigInt = new BigInteger(1, activeTimeByte);
                        int activeTime = bigInt.intValue();

                        // Get Distance
                        byte[] distanceByte = new byte[]{value[10], value[11], value[12]};
                        bigInt = new BigInteger(1, distanceByte);
                        double distance = bigInt.floatValue();

                        // Get Calories
                        byte[] calorieByte = new byte[]{value[7], value[8], value[9]};
                        bigInt = new BigInteger(1, calorieByte);
                        int calories = bigInt.intValue();

                        // A new entry is added without checking the date; it is the list's first
                        // entry because getSteps cleared the list just before.
                        FitnessData data = new FitnessData();

                        String formattedDay = StringUtils.pad(day, "0", 2, true);
                        String formattedMonth = StringUtils.pad(month, "0", 2, true);
                        String activityDate = year + "-" + formattedMonth + "-" + formattedDay;
                        data.setDate(activityDate);
                        data.setSteps(steps);
                        data.setActiveTime(activeTime);
                        // Unlike the day-summary path, the raw count is formatted first and
                        // divided afterwards: 1234 becomes "1234.00", then 12.34. Calories again
                        // lose their last two digits through integer division.
                        distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", (float) distance));
                        data.setDistance((float) distance / 100);
                        data.setCalories(calories / 100);

                        activityList.add(data);

                        // Same yyMMdd marker as the summary path, built from the zero-padded month
                        // and day strings.
                        String fitnessLastSyncDate = year.substring(2, 4) + formattedMonth + formattedDay;
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessLastSyncDate);
                    }
                    // Get Hourly steps
                    mLastCommand = ACTION_TYPE.COMMAND_GET_STEP;
                    // mLastCommand is switched to COMMAND_GET_STEP on the line above before this
                    // write, so the next reply is parsed as a day summary; this also runs for a
                    // rejected date, so the sync continues either way.
                    getSomeDaySteps();

                } else {
                    // A failure here ends the step sync before any day summary is requested,
                    // leaving activityList empty.
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Sleep reply. Byte 1 equal to F0 marks a data packet; any other value ends the read.
            // Byte 5 is parsed as hex into the packet's index within the day, so 0x5F gives 95,
            // the index that moves on to the next day.
            case COMMAND_GET_SLEEP_DATA:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_SLEEP_DATA_SUCCESS)) {
                    int sleepIndex = Integer.parseInt(StringUtils.byteToHexString(value[5]), 16);
                    //Sleep Data
                    if (StringUtils.byteToHexString(value[1]).equalsIgnoreCase("F0")) {
                        String sleep_year = StringUtils.byteToHexString(value[2]);
                        String sleep_month = StringUtils.byteToHexString(value[3]);
                        String sleep_day = StringUtils.byteToHexString(value[4]);
                        String sleep_index = StringUtils.byteToHexString(value[5]);
                        String current_index = StringUtils.byteToHexString(value[6]);
                        Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: " + sleep_year + sleep_month + sleep_day + sleep_index);

                        Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: is sleep: " + value[6] + ", parse: " + current_index);

                        // Sleep dates carry a two-digit year, so "20" is prefixed only for the
                        // validity check; the stored keys keep the short year.
                        boolean isInvalidSleepFuture = GeneralUtil.isInvalidFuture("20" + sleep_year, sleep_month, sleep_day);
                        Logger.info(SwiftPlusTrackerBluetoothManager.class, "isInvalidSleepDateSwiftPlus: " + isInvalidSleepFuture);

                        // Last sync filter
                        if (!isInvalidSleepFuture && current_index.compareTo("FF") == 0) {
                            // Reached only when the date passes the check and byte 6 reads FF;
                            // other packets are not stored but can still advance the day below.
                            // The last-sync key is read from preferences on every such packet,
                            // with GeneralUtil supplying a default when it is null or empty.
                            String sleepLastSync = IxsanexPreferenceManager.getInstance().getSleepLastSyncDate();
                            if (sleepLastSync == null || TextUtils.isEmpty(sleepLastSync)) {
                                sleepLastSync = GeneralUtil.getLastSleepSyncDate();
                            }
                            Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: lastSync: " + sleepLastSync);

                            // The key is the yyMMdd date followed by an index in hex. Characters
                            // from position 6 are that index: a key ending in "2A" gives 42. A key
                            // shorter than seven characters throws when parsed.
                            if (sleepLastSync != null) {
                                // Index part of the last sync, parsed as hex
                                int lastsync_index = Integer.parseInt(sleepLastSync.substring(6), 16);
                                Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: raw index: " + sleepIndex + ", lastSyncIndex: " + lastsync_index + ", lastSync: " + sleepLastSync);
                                // Date part of the last sync
                                String last_sync_date = sleepLastSync.substring(0, 2) + sleepLastSync.substring(2, 4) + sleepLastSync.substring(4, 6);
                                // last_sync_date is the key's first six characters, its date part;
                                // raw_date is built the same way from the packet's year, month and
                                // day bytes.
                                String raw_date = sleep_year + sleep_month + sleep_day;
                                // Both sides are six digits of equal width, so string comparison
                                // orders them the same way as the dates; compare itself is only
                                // logged.
                                int compare = last_sync_date.compareTo(raw_date);
                                Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: " + " ---------------> lastSyc date: " + last_sync_date + ", raw date : " + raw_date + ", compare: " + compare);
                                String msg = StringUtils.byteArrayToHexString(value);
                                Logger.info(SwiftPlusTrackerBluetoothManager.class, "data : " + msg);

                                // Same day as the last sync: keep only packets with a higher
                                // index, so a stored index of 42 accepts 43 and skips 42. Later
                                // day: keep every packet. Earlier day: drop it. Each kept packet
                                // also writes its own date and index as the cached last-sync key.
                                if (last_sync_date.compareTo(raw_date) == 0) {
                                    if (sleepIndex > lastsync_index) {
                                        String sleep_data = sleep_year + sleep_month + sleep_day + sleep_index;
                                        IxsanexCache.getInstance().updateSleepLastSyncDate(sleep_data);
                                        Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: --------add sleep last sync ----------> " + sleep_data);
                                        rawSleepDataList.add(StringUtils.byteArrayToHexString(value));
                                    }
                                } else if (last_sync_date.compareTo(raw_date) < 0) {
                                    String sleep_data = sleep_year + sleep_month + sleep_day + sleep_index;
                                    IxsanexCache.getInstance().updateSleepLastSyncDate(sleep_data);
                                    Logger.info(SwiftPlusTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: --------add sleep last sync ----------> " + sleep_data);
                                    rawSleepDataList.add(StringUtils.byteArrayToHexString(value));
                                }
                            }
                        }

                        // Index 95 closes a day's data and requests the next day through
                        // getSleepDataByDay, which ends the read with a success callback once
                        // sleepDataIndex has dropped below zero.
                        if (sleepIndex == 95) {
                            getSleepDataByDay();
                        }
                    } else {
                        // A packet whose byte 1 is not F0 reports success, and readSleepData then
                        // returns rawSleepDataList as collected so far.
                        log("Sleepdata size: " + rawSleepDataList.size(), "i");
                        triggerCallback(null, true, null);
                    }
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // For this and the next two setters only the explicit error code fails; any other
            // reply code triggers no callback, so the waiting caller returns only when its
            // ten-second timeout runs out.
            case COMMAND_SET_TIME:
                if (byte_0.equals(WearableCommands.SET_JSTYLE_TIME_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (byte_0.equals(WearableCommands.SET_JSTYLE_TIME_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_CODE:
                if (byte_0.equals(WearableCommands.SET_JSTYLE_CODE_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (byte_0.equals(WearableCommands.SET_JSTYLE_CODE_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_GOALS:
                if (byte_0.equals(WearableCommands.SET_JSTYLE_GOALS_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else if (byte_0.equals(WearableCommands.SET_JSTYLE_GOALS_ERROR)) {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // This reply shares its code with the battery reply. Byte 1 is read by its hex digits
            // as decimal, so 0x85 gives 85, while a byte such as 0x9A throws
            // NumberFormatException. A fresh BluetoothData replaces the old one, dropping earlier
            // version or time fields.
            case COMMAND_GET_MEMORY_STATUS:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    int battery = Integer.parseInt(StringUtils.byteToHexString(value[1]));
                    bluetoothData = new BluetoothData();
                    bluetoothData.setBatteryData(battery);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_OTA:
                log("Set OTA: " + byte_0, "i");
                if (byte_0.equals(WearableCommands.SET_OTA_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_DEVICE_ID:
                if (byte_0.equals(WearableCommands.SET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    // Success passes on the current bluetoothData, which may hold results of
                    // earlier replies or be null.
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_GET_DEVICE_ID:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_DEVICE_ID_SUCCESS)) {
                    // The device ID is bytes 6-11 as a 12-character hex string;
                    // searchForUserTracker compares it with the user's device token ignoring case.
                    // An existing bluetoothData is reused, so its version and time fields survive.
                    byte[] byteDeviceID = {value[6], value[7], value[8], value[9], value[10], value[11]};
                    String deviceid = StringUtils.byteArrayToHexString(byteDeviceID);
                    if(bluetoothData == null){
                        bluetoothData = new BluetoothData();
                    }
                    log("deviceId of tracker: " + deviceid, "i");
                    bluetoothData.setDeviceID(deviceid);

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_GET_VERSION:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_VERSION_SUCCESS)) {
                    StringBuilder version = new StringBuilder();
                    // The version is bytes 1-5 taken as characters; values below 33, the control
                    // characters and the space, are dropped, so zero padding vanishes. Example:
                    // bytes 56 31 2E 30 00 give "V1.0".
                    byte[] verByte = {value[1], value[2], value[3], value[4], value[5]};
                    for (byte charByte : verByte) {
                        int val = Integer.parseInt(StringUtils.byteToHexString(charByte), 16);
                        if (val >= 33)
                            version.append((char) val);
                    }
                    // replace removes the literal text u0000, not a NUL character; NUL bytes are
                    // already gone through the check above.
                    String formattedVersion = version.toString().replace("u0000", "");
                    log("Version formatted: " + formattedVersion, "i");

                    StringBuilder model = new StringBuilder();
                    // The model is bytes 6-15; after the same filter, anything other than letters,
                    // digits and hyphens is removed, and an empty result falls back to a fixed
                    // default name. getTrackerDeviceID compares the result with a fixed model
                    // string.
                    byte[] modelByte = {value[6], value[7], value[8], value[9], value[10], value[11], value[12], value[13], value[14], value[15]};
                    for (byte charByte : modelByte) {
                        int val = Integer.parseInt(StringUtils.byteToHexString(charByte), 16);
                        if (val >= 33)
                            model.append((char) val);
                    }
                    String formattedModel = model.toString().replaceAll("[^A-Za-z0-9-]", "").replaceAll(" ", "");
                    if (formattedModel.equals("")) {
                        formattedModel = "Swift-1";
                    }
                    log("Model formatted: " + formattedModel, "i");
                    if(bluetoothData == null){
                        bluetoothData = new BluetoothData();
                    }
                    bluetoothData.setFormattedModel(formattedModel);
                    bluetoothData.setFormattedVer(formattedVersion);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // From here on, the single-reply setters fail on any code other than their success
            // code, unlike the time, code and goals setters above, which wait for an explicit
            // error code.
            case COMMAND_SET_VIBRATION:
                if (byte_0.equals(WearableCommands.SET_JSTYLE_VIBRATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_24_HR:
                if (byte_0.equals(WearableCommands.SET_24_HR_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_CLEAR_ACTIVITY_DATA:
                // Two reply codes count as success. Each success clears the next slot through
                // clearAllActivityData, which reports success once timeIndex has passed 29.
                if (byte_0.equals(WearableCommands.CLEAR_ACTIVITY_DATA_SUCCESS)||
                        byte_0.equals(WearableCommands.CLEAR_ACTIVITY_DATA_SUCCESS_2)) {
                    //continue clear
                    clearAllActivityData();

                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_DISTANCE_UNIT:
                if (byte_0.equals(WearableCommands.SET_DISTANCE_UNIT_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_USER_INFO:
                if (byte_0.equals(WearableCommands.SET_USER_DATA_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_GET_DEVICE_TIME:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_DEVICE_TIME_SUCCESS)) {
                    // Device time fields in bytes 1-6 are read by their hex digits as decimal,
                    // like the other date bytes. An existing bluetoothData is reused, so fields
                    // such as the device ID stay; the detailed-step reply later dates its entry
                    // from these values.
                    int userYear = Integer.parseInt("20" + StringUtils.byteToHexString(value[1]));
                    int userMonth = Integer.parseInt(StringUtils.byteToHexString(value[2]));
                    int userDay = Integer.parseInt(StringUtils.byteToHexString(value[3]));
                    int userHour = Integer.parseInt(StringUtils.byteToHexString(value[4]));
                    int userMin = Integer.parseInt(StringUtils.byteToHexString(value[5]));
                    int userSec = Integer.parseInt(StringUtils.byteToHexString(value[6]));
                    if (bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                    }
                    bluetoothData.setYear(userYear);
                    bluetoothData.setMonth(userMonth);
                    bluetoothData.setDay(userDay);
                    bluetoothData.setHour(userHour);
                    bluetoothData.setMinute(userMin);
                    bluetoothData.setSecond(userSec);

                    Logger.info(SwiftPlusTrackerBluetoothManager.class, "Tracker current datetime: " + userYear + "-" + userMonth + "-" + userDay);

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            case COMMAND_SET_DEVICE_MODE:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_SET_SLEEP_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));

                }
                break;
            // Neither outcome of this case triggers a callback, so a caller waiting on this
            // command is released only by its timeout.
            case COMMAND_GET_SLEEP:
                // response is not handled
                byte_0.equals(WearableCommands.GET_JSTYLE_GET_SLEEP_SUCCESS);
                break;
            // Each confirmed alarm write sends the next slot; after MAX_ALARM writes,
            // setSingleAlarmItem reports success. A rejected slot stops the chain and leaves the
            // later slots unwritten.
            case COMMAND_SET_ALARM:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_SET_ALARM_SUCCESS)) {
                    setSingleAlarmItem();
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_SET_NOTIFICATION:
                if (byte_0.equals(WearableCommands.SET_JSTYLE_NOTIFICATION_SUCCESS)) {
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            case COMMAND_GET_SERIALID:
                if (byte_0.equals(WearableCommands.GET_SERIALID_SUCCESS)) {

                    StringBuilder serialID = new StringBuilder();
                    // The serial number is bytes 1-14; zero bytes are skipped and the rest become
                    // characters. searchForUserTrackerSerial compares the result with a stored
                    // serial ignoring case. A new BluetoothData replaces the previous one.
                    byte[] serialByte = {value[1], value[2], value[3], value[4], value[5], value[6], value[7], value[8], value[9], value[10], value[11], value[12], value[13], value[14]};
                    for (byte charByte : serialByte) {
                        int val = Integer.parseInt(StringUtils.byteToHexString(charByte), 16);
                        if (val != 0) {
                            serialID.append((char) val);
                        }
                    }

                    String formattedSerialID = serialID.toString().replace("[^A-Za-z0-9]", "");
                    log("SerialID formatted: " + formattedSerialID, "i");
                    bluetoothData = new BluetoothData();
                    bluetoothData.setSerialNumber(formattedSerialID);
                    String serialNum = bluetoothData.getSerialNumber();
                    Logger.info(SwiftPlusTrackerBluetoothManager.class, "bluetoothdata: " +serialNum);

                    triggerCallback(bluetoothData, true, null);
                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
            // Byte 1 is read by its hex digits as decimal; a value below 2 fails, and
            // setDfuToTracker reports that failure as low battery with code 112. Success passes on
            // the existing bluetoothData unchanged.
            case COMMAND_GET_BATTERY_STATUS:
                if (byte_0.equals(WearableCommands.GET_JSTYLE_BATTERY_SUCCESS)) {
                    int batteryStatus = Integer.parseInt(StringUtils.byteToHexString(value[1]));
                    if(batteryStatus<2){
                        triggerCallback(null, false, new ErrorInfo("1", "2"));
                    }else{
                        triggerCallback(bluetoothData, true, null);
                    }

                } else {
                    triggerCallback(null, false, new ErrorInfo("1", "2"));
                }
                break;
        }
    }

    /**
     * True when activityList already holds an entry whose date equals the given yyyy-MM-dd text,
     * ignoring case.
     */
    private boolean isActivityDataExist(String day) {
        return getActivityData(day)!=null;
    }

    /**
     * Either ends the step sync or asks for the next day. Once stepIndex reaches NUM_DAYS,
     * activityList goes to the callback inside a new BluetoothData. Otherwise it writes the steps
     * opcode plus stepIndex as one hex byte, framed by wrapCommand, and increments stepIndex.
     * Example: NUM_DAYS 3 writes offsets 1 and 2, then reports on the third call.
     */
    private void getSomeDaySteps() {
        if (stepIndex >= NUM_DAYS) {
            BluetoothData callbackData = new BluetoothData();
            callbackData.setActivityBandDatas(activityList);
            triggerCallback(callbackData, true, null);
        } else {
            String command = WearableCommands.GET_JSTYLE_STEPS + StringUtils.intToHexString(stepIndex);
            command = wrapCommand(command);
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
            stepIndex++;
        }
    }

    /*
    * Get detailed step by index each day
    */
    private void getRealTimeSteps() {
        // Sets mLastCommand before the write so the reply reaches the detailed-step case; it uses
        // and then increments stepIndex, which getSteps has just set to 0.
        mLastCommand = ACTION_TYPE.COMMAND_GET_DETAIL_STEP;
        String command = WearableCommands.GET_JSTYLE_DETAIL_STEP + StringUtils.intToHexString(stepIndex);
        command = wrapCommand(command);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        stepIndex++;
    }

    /**
     * Starts a step sync: a fresh latch for the caller to wait on, stepIndex back to 0, NUM_DAYS
     * set to maxDays and activityList emptied, then the detailed request for offset 0. An invalid
     * service reports failure at once. Only the first request is sent here; parseJStyleCommand
     * carries the chain on.
     */
    private void getSteps(int maxDays) {
        countDownLatch = new CountDownLatch(1);
        log("GetSteps", "i");
        stepIndex = 0;
        if (!isBluetoothServiceValid("getSteps")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        this.NUM_DAYS = maxDays;
        activityList.clear();
        /**
         * mlastCommand setting must be set before write characteristic.
         * If not, will cause onCharacteristicChanged gets data and mlastCommand is pointing to wrong case/statement.
         */
        getRealTimeSteps();
    }

    // Writes five alarms to the tracker, padding the list with disabled ones
    private void setAlarm(List<AlarmData> alarmDataList) {
        Boolean isRepeat = false;
        log("setAlarm", "i");
        // The fresh latch, alarmIndex 0 and mLastCommand are set before any write, so the first
        // reply lands in the COMMAND_SET_ALARM case, which sends the remaining slots.
        countDownLatch = new CountDownLatch(1);
        alarmIndex = 0;
        mLastCommand = ACTION_TYPE.COMMAND_SET_ALARM;
        mAlarmList.clear();

        log("SetAlarm | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setAlarm")) {
            triggerCallback(null, true, null);
            return;
        }

        // Copies the caller's list so the padding below does not change it. The AlarmData objects
        // are shared, though, so setSingleAlarmItem's repeat-day default is written into the
        // caller's objects. A null list yields five disabled alarms.
        List<AlarmData> alarmList = new ArrayList<>();
        if (alarmDataList != null) {
            alarmList.addAll(alarmDataList);
        }

        // Pads to five entries: each index at or past the current size adds one disabled alarm at
        // "00:00" with an empty label. Example: two alarms get three padding entries. A list
        // longer than five keeps every entry, but only the first MAX_ALARM are sent.
        for (int i = 0; i < 5; i++) {
            AlarmData alarmData = new AlarmData();
            if (i >= alarmList.size()) {
                alarmData.setRepeatDays(isRepeat);
                alarmData.setEnabled(AlarmItem.ALARM_STATE.DISABLE.ordinal());
                alarmData.setRepeatDays(isRepeat);
                alarmData.setTime("00:00");
                alarmData.setLabel("");
                alarmList.add(alarmData);
            }
        }

        mAlarmList = alarmList;

        log("SET_ALARM", "alarm size: " + mAlarmList.size());
        // Sends slot 0 here; the COMMAND_SET_ALARM reply handler sends each later slot.
        setSingleAlarmItem();

    }

    // Handle only single alarm item (single call of bluetooth method)
    private void setSingleAlarmItem() {
        // Ends the chain with success once alarmIndex equals MAX_ALARM; otherwise it sends the
        // alarm at alarmIndex. The equality test relies on alarmIndex starting at 0 and rising by
        // one per write.
        if (alarmIndex == MAX_ALARM) {
            triggerCallback(null, true, null);
            return;
        }

        AlarmData alarmData = mAlarmList.get(alarmIndex);
        // A missing repeat-day setting is filled from the enabled state, true for enabled alarms
        // and false otherwise; the entry is changed in place.
        if (alarmData.getRepeatDays() == null) {
            if (alarmData.getEnabled() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                alarmData.setRepeatDays(true);
            } else {
                alarmData.setRepeatDays(false);
            }
        }

        List<AlarmData.ALARM_STATE> daysArray = alarmData.getRepeatDays();
        // The time must be "HH:mm" with two-digit fields, because the digits go into the command
        // text unchanged: "07:30" adds "0730", which becomes bytes 0x07 0x30. A time without a
        // colon throws ArrayIndexOutOfBoundsException on timeSplit[1].
        String[] timeSplit = alarmData.getTime().split(":");

        // Command layout: opcode, slot number and enabled state as one hex byte each, hour and
        // minute digits, then one byte per repeat day holding that day's ALARM_STATE ordinal.
        String command = WearableCommands.GET_JSTYLE_SET_ALARM +
                StringUtils.intToHexString(alarmIndex)
                + StringUtils.intToHexString(alarmData.getEnabled())
                + timeSplit[0] + timeSplit[1];
        for (AlarmData.ALARM_STATE day : daysArray) {
            command += StringUtils.intToHexString(day.ordinal());
        }

        String data = wrapCommand(command);
        log("SetAlarm | Command: 0x" + data, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(data));
        // Incremented after the write so the reply handler's next call sends the following slot,
        // or finishes at MAX_ALARM.
        alarmIndex++;
    }

    // Requests one alarm from the tracker; reports all alarms once the last index is reached
    public void getSingleAlarmItem() {
        // Uses the same alarmIndex as the write chain and does not reset it; at or above MAX_ALARM
        // it reports mAlarmList as it stands in a new BluetoothData.
        if (alarmIndex >= MAX_ALARM) {
            BluetoothData callbackData = new BluetoothData();
            callbackData.setAlarmItems(mAlarmList);
            triggerCallback(callbackData, true, null);
            return;
        }
        // Unlike the write chain, this request carries only the slot number after the opcode.
        String command = WearableCommands.GET_JSTYLE_GET_ALARM + StringUtils.intToHexString(alarmIndex);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(wrapCommand(command)));
        alarmIndex++;
    }

    // Clears the activity data stored at the given time index
    private void clearActivityData(int timeIndex) {
        // The service check comes first, so on failure mLastCommand keeps its previous value;
        // otherwise mLastCommand is set before the write, and the slot goes into the command as
        // one hex byte.
        if (!isBluetoothServiceValid("clearActivityDataCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        mLastCommand = ACTION_TYPE.COMMAND_CLEAR_ACTIVITY_DATA;
        String command = WearableCommands.CLEAR_ACTIVITY_DATA + StringUtils.intToHexString(timeIndex);
        command = wrapCommand(command);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Walks slots 0 to 29, one per reply: a call with timeIndex above 29 resets it to 0 and
     * reports success, any other call clears the current slot and increments it. From 0 that is
     * thirty clear commands, and the thirty-first call reports.
     */
    private void clearAllActivityData() {
        if(timeIndex>29){
            timeIndex = 0;
            triggerCallback(null, true, null);
        }else{
            clearActivityData(timeIndex);
            timeIndex++;
        }
    }

    // Sends the user's step, calorie, distance and activity time goals; unset goals use fixed defaults
    private void setTarget() {
        // The latch is created first; an invalid service then returns without any callback, so the
        // caller waits out its full timeout.
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setTarget")) {
            return;
        }

        // Goals come from the cached user; a goal of zero counts as unset and is replaced by a
        // fixed maximum. Steps, calories and activity time are truncated to whole numbers by
        // intValue.
        int steps = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Steps).intValue();
        int calories = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Calories).intValue();
        int activityTime = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.ActivityTime).intValue();
        float distance = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Distance);

        String stepStr = (steps == 0) ? StringUtils.intLongToHexString(99998, 0) : StringUtils.intLongToHexString(steps, 0);
        String calorieStr = (calories == 0) ? StringUtils.intLongToHexString(9999, 1) : StringUtils.intLongToHexString(calories, 1);
        // Distance is sent in hundredths, so 5.5 becomes 550, and only an exact zero selects the
        // default. Each field position passes its own second argument to intLongToHexString.
        String distanceStr = (distance * 100 == 0) ? StringUtils.intLongToHexString(9999, 2) : StringUtils.intLongToHexString((int) (distance * 100), 2);
        String activeTimeStr = (activityTime == 0) ? StringUtils.intLongToHexString(1439, 3) : StringUtils.intLongToHexString(activityTime, 3);
        // The fifth field is always 1439, whatever the user's goals are.
        String zeroActivityTime = StringUtils.intLongToHexString(1439, 4);


        mLastCommand = ACTION_TYPE.COMMAND_SET_GOALS;
        String command = WearableCommands.SET_JSTYLE_GOALS + stepStr + calorieStr + distanceStr + activeTimeStr + zeroActivityTime;
        log("setTarget | Command str: 0x" + command, "i");

        String data = wrapCommand(command);
        log("setTarget | Command: 0x" + data, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(data));

    }

    // Sends sex ("M" as 1), age, height, weight and stride to the tracker
    private void setUserInfo(String gender, Integer height, Float weight, Float stride, String birthdate) {
        // The latch is created first; an invalid service then returns without a callback, so the
        // caller waits out its timeout.
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setUserInfoCallback")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_USER_INFO;

        // Any gender other than exactly "M" is sent as 0, and a null gender throws
        // NullPointerException.
        int sex = (gender.equals("M")) ? 1 : 0;
        int age = GeneralUtil.getInstance().getAge(birthdate);

        log("SetUserInfo | HEIGHT: " + height + " | WEIGHT: " + weight, "i");

        // Stride and weight are truncated toward zero, so 72.9 becomes 72, and a null value throws
        // on unboxing; each field goes in as one hex byte through intToHexString.
        int _stride = stride.intValue();

        String command = WearableCommands.SET_USER_DATA + StringUtils.intToHexString(sex) + StringUtils.intToHexString(age)
                + StringUtils.intToHexString(height) + StringUtils.intToHexString(weight.intValue()) + StringUtils.intToHexString(_stride);
        String data = wrapCommand(command);
        log("SetUserInfo | Command: 0x" + data, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(data));
    }

    /**
     * Sends one sleep request per call. An invalid service returns without a callback while
     * readSleepData waits without a timeout. Below zero, sleepDataIndex makes it report success
     * with bluetoothData; otherwise it writes the current offset and decrements it. Example:
     * readSleepData(2) writes 2, 1 and 0, and the fourth call reports.
     */
    private void getSleepDataByDay() {
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        }

        if (sleepDataIndex < 0) {
            triggerCallback(bluetoothData, true, null);
            return;
        }

        // mLastCommand is set before the write so the reply reaches the sleep case of
        // parseJStyleCommand.
        mLastCommand = ACTION_TYPE.COMMAND_GET_SLEEP_DATA;
        String command = WearableCommands.GET_JSTYLE_SLEEP_DATA + StringUtils.intToHexString(sleepDataIndex);
        command = wrapCommand(command);
        log("getSleepData | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

        if (sleepDataIndex >= 0) {
            sleepDataIndex--;
        }
    }

    /**
     * Sends the update-mode command with no argument. It creates no latch; setDfuToTracker creates
     * one before calling it.
     */
    private void setOTA() {
        if (!isBluetoothServiceValid("setOTA")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_SET_OTA;
        String command = wrapCommand(WearableCommands.SET_OTA);
        log("setOTA | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    // Sends a notification of the given type with an ASCII message
    private void setNotification(String type, String content) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setNotification")) {
            return;
        }

        // The message is encoded as US-ASCII, a charset every Java platform supports; characters
        // outside it become '?' bytes. The hex form of those bytes ends the command.
        String contentHexString = null;
        try {
            byte[] byteContent = content.getBytes("US-ASCII");
            contentHexString = StringUtils.byteArrayToHexString(byteContent);
        } catch (UnsupportedEncodingException e) {
            disconnect();
            return;
        }

        log("setNotification | type: " + type + ", message: " + content, "i");
        mLastCommand = ACTION_TYPE.COMMAND_SET_NOTIFICATION;
        // Command layout: opcode, the type padded to two hex characters with "0", the number 12 as
        // one hex byte, then the message bytes.
        String command = WearableCommands.SET_JSTYLE_NOTIFICATION
                + StringUtils.pad(type, "0", 2, true)
                + StringUtils.intToHexString(12)
                + contentHexString;

        String data = wrapCommand(command);
        log("setNotification | Command: 0x" + data, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(data));
    }

    // Queries the tracker's battery level
    private void getBatteryStatus() {
        // The latch is created first; an invalid service then returns without a callback, and
        // setDfuToTracker waits on that latch with no timeout.
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getBatteryStatus")) {
            return;
        }

        mLastCommand = ACTION_TYPE.COMMAND_GET_BATTERY_STATUS;
        // The request opcode is the same string the parser expects as this reply's success code.
        String command = WearableCommands.GET_JSTYLE_BATTERY_SUCCESS;
        command = wrapCommand(command);
        log("getBatteryStatus | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Full step sync: after connecting it reads the version, then the device time, then the
     * requested days of steps, then the device time again. Error codes: 101 Bluetooth off, 105
     * version or time failure, 106 connection or step failure or any exception, 113 when the
     * device time falls in the midnight block.
     */
    @Override
    public synchronized BluetoothData syncStepsTracker(String deviceToken, int numberOfDays) {
        try {
            if (initBluetooth()) {
                if ((mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED)) {
                    // A stored tracker address is used directly; a null or empty one falls back to
                    // searchForUserTracker, which scans for the device ID matching deviceToken and
                    // caches its address. A null current tracker throws and ends in the catch
                    // branch.
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        // A failed search still waits on the latch, up to ten seconds, before
                        // disconnecting with a delay and returning the search result.
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    // if success, then getDeviceTime and getSteps
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        getDeviceTime();
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {

                            // The number of days comes from GeneralUtil as a string and must parse
                            // as an integer, or the catch branch runs.
                            int days = Integer.parseInt(GeneralUtil.getFitnessIndexForSync());

                            /*** Mid-night handling ***/
                            boolean isBlockMidNightTime = GeneralUtil.isMidNightTimeBlock(bluetoothData);
                            // The midnight check uses the device time just read into
                            // bluetoothData; when blocked, no steps are requested and the result
                            // carries error 113 with no activity data.
                            if(!isBlockMidNightTime){
                                getSteps(days);
                                // Waits with no timeout: the step chain holds this thread until
                                // the latch is released or the thread is interrupted.
                                countDownLatch.await();

                                if (lastCommentSuccess) {
                                    // Reads the device time again after the download; the same
                                    // midnight check on this second reading turns a sync that ran
                                    // into the blocked window into error 113 with the activity
                                    // data removed.
                                    getDeviceTime();
                                    countDownLatch.await();
                                    if (lastCommentSuccess){

                                        /*** Mid-night Handling ***/
                                        boolean isBlockMidNightTime1 = GeneralUtil.isMidNightTimeBlock(bluetoothData);
                                        if(!isBlockMidNightTime1){
                                            // Returns bluetoothData as the second device-time
                                            // reply left it; that reply reuses an existing object
                                            // and sets only the time fields, so fields set earlier
                                            // stay.
                                            return bluetoothData;
                                        }
                                        else{
                                            bluetoothData.setActivityBandDatas(null);
                                            bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113),"Sync Failed"));
                                            return bluetoothData;
                                        }
                                    }
                                    else {
                                        return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                                    }
                                } else {
                                    return generateBluetoothData(String.valueOf(106), "Tracker get steps failed");
                                }
                            }else{
                                bluetoothData.setActivityBandDatas(null);
                                bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113),"Sync Failed"));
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
            // Any exception, including an interrupted wait, disconnects at once and again with a
            // delay, then reports 106.
            disconnect();
            disconnectWithDelay();
            return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
        }
    }

    /**
     * Writes settings in a fixed order, stopping at the first failure with code 105: current time,
     * then, only when syncedInfo is true, time format, distance unit, goals, user info and the
     * five alarms, each with its own ten-second wait. A null syncedInfo throws on unboxing and
     * ends in the catch branch.
     */
    @Override
    public synchronized BluetoothData setTrackerData(Tracker tracker, Integer serverTimeZoneOffset, Integer serverOffsetRemainderMinutes, Boolean syncedInfo) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

                    // The phone's current time in milliseconds is turned into a "yyyy/MM/dd
                    // HH:mm:ss" string by GeneralUtil before it is sent.
                    String currentDate = Long.toString(Calendar.getInstance().getTimeInMillis());
                    setTime(GeneralUtil.getCurrentTimeZoneDate(currentDate, "yyyy/MM/dd HH:mm:ss"));
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        // A time-format value of 0 selects 12-hour display and any other value
                        // 24-hour. setTimeFormatToTracker maps only 1 to 24-hour and any other
                        // value to 12-hour, so a value of 2 gives different results in the two
                        // paths.
                        if (syncedInfo) {
                            // Set time format
                            if (user.getTimeFormat() == 0) {
                                // 12 hours
                                setTimeFormat(false);
                            } else {
                                // 24 hours
                                setTimeFormat(true);
                            }
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                // Set unit
                                if (user.getHeightUnit() == null || user.getHeightUnit().equals("cm")) {
                                    // A missing height unit or "cm" selects setDistanceUnit(true);
                                    // any other unit selects false.
                                    setDistanceUnit(true);
                                } else {
                                    setDistanceUnit(false);
                                }
                                countDownLatch.await(10, TimeUnit.SECONDS);

                                if (lastCommentSuccess) {
                                    // Set goals
                                    setTarget();
                                    countDownLatch.await(10, TimeUnit.SECONDS);
                                    if (lastCommentSuccess) {
                                        // Set user information
                                        setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                                        countDownLatch.await(10, TimeUnit.SECONDS);
                                        if (lastCommentSuccess) {
                                            // Set alarm
                                            setAlarm(IxsanexCache.getInstance().getAlarmDatas());
                                            // The whole five-slot alarm chain shares this single
                                            // ten-second wait.
                                            countDownLatch.await(10, TimeUnit.SECONDS);
                                            if (lastCommentSuccess) {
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
                            // Unsynced
                            BluetoothData bluetoothData = new BluetoothData();
                            // The local variable above hides the field, so the caller gets an
                            // empty object while the field keeps the last reply's data.
                            disconnectWithDelay();
                            return bluetoothData;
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
            disconnectWithDelay();
            // Returns the field bluetoothData, which may be null or hold an earlier reply rather
            // than an error object, so callers must check for null.
            return this.bluetoothData;
        }
    }

    /**
     * Finds the nearest scanned tracker of the accepted model: scan for up to ten seconds, connect
     * to the nearest device in deviceList, read version and model, then the device ID, and return
     * them with the device's address and name. Nothing is cached here; the caller gets the address
     * in the result.
     */
    @Override
    public synchronized BluetoothData getTrackerDeviceID() {
        try {
            if (initBluetooth()) {
                Logger.info(SwiftPlusTrackerBluetoothManager.class,"Scanning for nearest device...");

                // Filters need API 21; below it the scan runs without them.
                if (Build.VERSION.SDK_INT >= 21) {
                    initScanFilters();
                }
                scanAllDevice(true, null);

                countDownLatch.await(10, TimeUnit.SECONDS);

                BLEDevice device = BluetoothHelper.getInstance().getNearestDevice(deviceList);
                if (device != null) {
                    connect(device.getDevice().getAddress());
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                        getVersion();

                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (lastCommentSuccess) {

                            // Rejects a model other than the fixed string, and a missing model,
                            // with 104; when bluetoothData itself is null the check is skipped and
                            // the flow continues, because the device-ID reply creates a new
                            // object.
                            if (bluetoothData != null && ((bluetoothData.getFormattedModel() != null
                                    && !bluetoothData.getFormattedModel().equalsIgnoreCase("AX-A101-1"))
                                    || bluetoothData.getFormattedModel() == null)) {
                                return generateBluetoothData(String.valueOf(104), "Devices Not found");
                            }

                            getDeviceId();
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                bluetoothData.setMacAddress(device.getDevice().getAddress());
                                bluetoothData.setDeviceName(device.getDevice().getName());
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Connects by the tracker's own address when disconnected, sends the pairing code, and
     * disconnects immediately after success, failure or a failed connection; only Bluetooth off
     * skips the disconnect, and exceptions go through the catch branch.
     */
    @Override
    public synchronized BluetoothData setTrackerPairingCode(String pairingCode, Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setPairingCode(pairingCode);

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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Reads the serial number from the tracker at its stored address and returns the bluetoothData
     * the serial reply built; the connection is left open.
     */
    @Override
    public synchronized BluetoothData readSerialNumber(Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();

                    countDownLatch.await(10, TimeUnit.SECONDS);
                    Logger.info(SwiftPlusTrackerBluetoothManager.class, "lastCommentSuccess: " +lastCommentSuccess);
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Scans, connects to the nearest device, reads its device ID and, when it equals deviceToken
     * ignoring case, stores the device's address as the cached current tracker's ID so later calls
     * can connect by address. Success returns an empty BluetoothData with the connection open;
     * callers detect failure by a non-null error info. It does not call initBluetooth itself.
     */
    public synchronized BluetoothData searchForUserTracker(String deviceToken) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            // Picks from a copy of deviceList taken at this point, so scan results added
            // afterwards do not change the set searched.
            Set<BLEDevice> finalDevice = new HashSet<>();
            finalDevice.addAll(deviceList);

            BLEDevice device = BluetoothHelper.getInstance().getNearestDevice(finalDevice);

            if (device != null) {
                connect(device.getDevice().getAddress());

                countDownLatch.await(10, TimeUnit.SECONDS);

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getDeviceId();

                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        if (bluetoothData.getDeviceID().equalsIgnoreCase(deviceToken)) {
                            // remember the tracker's address
                            Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                            tracker.setId(device.getDevice().getAddress());
                            IxsanexCache.getInstance().setCurrentTracker(tracker);
                            return new BluetoothData();
                        } else {
                            disconnect();
                            return generateBluetoothData(String.valueOf(105), "Not user's tracker");
                        }

                    } else {
                        disconnect();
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Same flow as searchForUserTracker, matching the serial number instead; a mismatch returns
     * 997 without disconnecting.
     */
    public synchronized BluetoothData searchForUserTrackerSerial(String serialNumber) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            Set<BLEDevice> finalDevice = new HashSet<>();
            finalDevice.addAll(deviceList);

            BLEDevice device = BluetoothHelper.getInstance().getNearestDevice(finalDevice);

            if (device != null) {
                connect(device.getDevice().getAddress());

                countDownLatch.await(10, TimeUnit.SECONDS);

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();

                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber().equalsIgnoreCase(serialNumber)) {
                            // remember the tracker's address
                            Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                            tracker.setId(device.getDevice().getAddress());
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Connects by the cached address when disconnected, writes deviceId to the tracker and leaves
     * the connection open in every outcome.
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Writes the user's profile. The setTrackerSetInfo preference flag is set to false after a
     * successful write and to true after a failed one; a failed connection or Bluetooth off leaves
     * it unchanged.
     */
    @Override
    public synchronized BluetoothData setUserInfoToTracker(String deviceToken, IxsanexUser user) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {

                    setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData bluetoothData = new BluetoothData();
                        disconnectWithDelay();
                        return bluetoothData;
                    } else{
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Writes goals through setTarget and records the outcome in setTrackerSetGoals: false after
     * success, true after a failed write, unchanged when the tracker cannot be reached.
     */
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser user, String deviceToken) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setTarget();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(false);
                        BluetoothData bluetoothData = new BluetoothData();
                        disconnectWithDelay();
                        return bluetoothData;
                    } else{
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Writes the distance unit, passing isMetric straight to setDistanceUnit, and records the
     * outcome in setTrackerSetUnit the same way as the goals setter.
     */
    @Override
    public synchronized BluetoothData setUnitToTracker(String deviceToken, boolean isMetric) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDistanceUnit(isMetric);
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(false);
                        BluetoothData bluetoothData = new BluetoothData();
                        disconnectWithDelay();
                        return bluetoothData;
                    } else{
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * timeFormat 1 selects 24-hour display and any other value 12-hour; the outcome goes to
     * setTrackerSetTimeFormat as in the other setters.
     */
    @Override
    public synchronized BluetoothData setTimeFormatToTracker(String deviceToken, int timeFormat) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if (timeFormat == 1) {
                        setTimeFormat(true);
                    } else {
                        setTimeFormat(false);
                    }
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(false);
                        BluetoothData bluetoothData = new BluetoothData();
                        disconnectWithDelay();
                        return bluetoothData;
                    } else{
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Sends the mode and waits with no timeout, until the latch is released or the thread is
     * interrupted; the connection stays open afterwards.
     */
    @Override
    public synchronized BluetoothData setModeToTracker(DEVICE_MODE deviceMode, String deviceToken) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceMode(deviceMode);
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else{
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Reads sleep data by requesting day offsets from dayBeforeIndex down to 0. After the chain
     * starts, the caller waits with no timeout. On success the collected hex packets are returned;
     * on failure the partial list is saved through setTempSleepDataList.
     */
    @Override
    public synchronized BluetoothData readSleepData(int dayBeforeIndex, String deviceId) {
        log("getSleepData | Days: " + dayBeforeIndex, "e");
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceId);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // The list, start index and latch are all reset before getSleepDataByDay
                    // writes the first request, because the reply handler reads them as soon as a
                    // reply arrives.
                    rawSleepDataList = new ArrayList<>();
                    sleepDataIndex = dayBeforeIndex;
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByDay();

                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        BluetoothData data = new BluetoothData();
                        data.setSleepDatas(rawSleepDataList);
                        disconnectWithDelay();
                        return data;
                    } else {
                        IxsanexPreferenceManager.getInstance().setTempSleepDataList(rawSleepDataList);
                        return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                    }
                } else {
                    // The list is only replaced once connected, so this branch saves the list left
                    // from the previous read.
                    IxsanexPreferenceManager.getInstance().setTempSleepDataList(rawSleepDataList);
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Clears a single activity slot and waits with no timeout for the reply.
     */
    @Override
    public synchronized BluetoothData resetTodayData(String deviceToken) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }
                if(mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED){
                    timeIndex = 0;
                    countDownLatch = new CountDownLatch(1);
                    clearActivityData(timeIndex);

                    // Setting timeIndex to 30 makes the reply's clearAllActivityData find it above
                    // 29, reset it to 0 and report success, so only slot 0 is cleared; the
                    // assignment must be in place before the reply is handled.
                    timeIndex = 30;   //set max

                    countDownLatch.await();
                    if (lastCommentSuccess){
                        return new BluetoothData();
                    }else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }else{
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return this.bluetoothData;
        }

    }

    /**
     * Writes the given alarms, padded to five, and disconnects after a delay on success; all five
     * slots share one ten-second wait.
     */
    @Override
    public synchronized BluetoothData setAlarmsToTracker(String deviceToken, List<AlarmData> smtAlarmData) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }
                if(mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED){
                    setAlarm(smtAlarmData);

                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if(lastCommentSuccess){
                        BluetoothData btdata = new BluetoothData();
                        disconnectWithDelay();
                        return btdata;
                    }
                    else{
                        return generateBluetoothData(String.valueOf(106), "Tracker set alarm failed");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }else{
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Prepares a firmware update: checks the battery first, waiting with no timeout, then sends
     * the update-mode command. A battery reply below 2 or any failed battery read is reported as
     * 112.
     */
    @Override
    public synchronized BluetoothData setDfuToTracker(String deviceToken) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getBatteryStatus();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        log("Set OTA: connected", "i");
                        // setOTA creates no latch, and the battery latch has already counted down
                        // for the wait above to return, so a new one is needed for this wait.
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Looks for trackers already advertising the DFU service, waiting for the scan with no
     * timeout. With none found it tries the current tracker's address and, after setting
     * bluetoothData to null, reports 105 if that connects or 103 if not. More than one found gives
     * 999; exactly one gives its name and address.
     */
    @Override
    public synchronized BluetoothData searchForDfuTracker() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);

            countDownLatch.await();

            List<BLEDevice> devices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (devices == null || devices.size() < 1) {
                // No DFU tracker found; try connecting to the current tracker instead
                Logger.info(SwiftPlusTrackerBluetoothManager.class, "Trying to connect");
                if ((mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED)) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                bluetoothData = null;
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    return generateBluetoothData(String.valueOf(105), "Tracker able to connect");
                } else {
                    return generateBluetoothData(String.valueOf(103), "Tracker unable to connect");
                }

            }
            int size = devices.size();
            Logger.info(SwiftPlusTrackerBluetoothManager.class, "Devices list returned: " + size);
            if (devices.size() > 1) {
                return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");
            } else {
                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(devices.get(0).getName());
                bluetoothData.setMacAddress(devices.get(0).getDevice().getAddress());
                return bluetoothData;
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Like searchForDfuTracker, but the scan wait is limited to ten seconds and the first DFU
     * device is taken even when several are found; none found gives 105.
     */
    @Override
    public synchronized BluetoothData findTrackerForDfu() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                initScanFilters();
            }
            scanAllDevice(true, null);

            countDownLatch.await(10, TimeUnit.SECONDS);

            List<BLEDevice> devices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (devices != null) {
                int size = devices.size();
                Logger.info(SwiftPlusTrackerBluetoothManager.class, "Devices list returned: " + size);

                if (devices.size() > 0) {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setDeviceName(devices.get(0).getName());
                    bluetoothData.setMacAddress(devices.get(0).getDevice().getAddress());
                    disconnectWithDelay();
                    return bluetoothData;
                } else {
                    return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
                }
            } else {
                return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Reconnects a tracker after a firmware update and rewrites its device ID. Without a known
     * address it sets the status to Idle, so initScanFilters scans for the normal service, and
     * searches by serial number; a failed search sets the status to Updated and returns 103. A
     * present formatted version leads to writing the steps-tracker token, and only that success
     * resets the status to Idle.
     */
    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (tracker == null || tracker.getId() == null) {
                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                    // A null tracker throws here and ends in the catch branch; a null serial
                    // number skips the search and counts as a failed search.
                    BluetoothData trackerCallback = tracker.getSerialNumber() == null ? null : searchForUserTrackerSerial(tracker.getSerialNumber());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (trackerCallback == null || trackerCallback.getErrorInfo() != null) {
                        // pairing failed
                        IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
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
                        if ((bluetoothData != null && bluetoothData.getErrorInfo() == null)) {
                            if (bluetoothData.getFormattedVer() != null) {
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Sends a notification to the cached tracker, or to the one found by device token, and leaves
     * the connection open.
     */
    @Override
    public synchronized BluetoothData setNotificationToTracker(String deviceToken, String type, String message) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData callbackData = searchForUserTracker(deviceToken);
                        if (callbackData == null || callbackData.getErrorInfo() != null) {
                            // pairing failed
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            disconnectWithDelay();
                            return callbackData;
                        } else {
                            // pairing success
                            countDownLatch.await(10, TimeUnit.SECONDS);
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setNotification(type, message);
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * Initial setup: either writes the steps-tracker token as device ID with a ten-second wait, or
     * clears all thirty activity slots from timeIndex 0, a chain of thirty replies that gets
     * twenty seconds.
     */
    @Override
    public synchronized BluetoothData setupTracker(boolean assignDeviceId, Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if (assignDeviceId) {
                        setDeviceId(tracker.getStepsTrackerToken());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        timeIndex = 0;
                        countDownLatch = new CountDownLatch(1);
                        clearAllActivityData();

                        countDownLatch.await(20, TimeUnit.SECONDS);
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
            disconnectWithDelay();
            return this.bluetoothData;
        }
    }

    /**
     * No file descriptors are written to the parcel, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the parcel constructor reads them, so any change must be mirrored
     * there; mLastCommand goes as its ordinal, or -1 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.LCAT);
        dest.writeTypedList(this.activityList);
        dest.writeStringList(this.rawSleepDataList);
        dest.writeSerializable(this.dataObj);
        dest.writeInt(this.deviceYear);
        dest.writeInt(this.deviceMonth);
        dest.writeInt(this.deviceDay);

        dest.writeInt(this.stepIndex);
        dest.writeInt(this.NUM_DAYS);
        dest.writeInt(this.sleepDataIndex);
        dest.writeInt(this.alarmIndex);
        dest.writeInt(this.MAX_ALARM);
        dest.writeInt(this.mLastCommand == null ? -1 : this.mLastCommand.ordinal());
        dest.writeInt(this.timeIndex);
        dest.writeTypedList(this.mAlarmList);
        dest.writeParcelable(this.bluetoothData, flags);
        dest.writeByte(this.lastCommentSuccess ? (byte) 1 : (byte) 0);
    }
}
