/*
 * Drives a Bluetooth LE fitness tracker by writing short command packets to one characteristic and
 * parsing the replies in the reply handler, which switches on the first byte. The public
 * synchronized methods share one pattern. They connect by the stored address or by scanning for
 * the user's tracker, then send a command and block on countDownLatch, usually for at most 10
 * seconds. Then they read lastCommentSuccess and either send the next command or return a
 * BluetoothData with an error code and message. Multi-packet reads (steps, sleep, heart-rate
 * history, workouts, MVPA, alarms) keep their cursor and partial results in instance fields, and
 * the reply handler, not the caller, sends each follow-up request until a stop condition reports
 * the result. The private methods that start such a read reset that state, so a read must begin
 * through them and reads must not overlap on one instance.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.Bluetooth.Responses.GetHeartRateResponse;
import ixsanex.app.base.Bluetooth.Responses.SparkGetSleepResponse;
import ixsanex.app.base.Bluetooth.Responses.SparkGetWorkoutResponse;
import ixsanex.app.base.model.DeviceMode;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.MVPAData;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adds this tracker's scan filters, reply parsing and command encoding to
 * BaseTrackerBluetoothManager, which supplies the fields used throughout but not declared here:
 * mConnectionState, countDownLatch, lastCommentSuccess, bluetoothData, deviceList and
 * characteristic.
 */
public class SparkTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {

    private static final String LOG_PREFIX = SparkTrackerBluetoothManager.class.getSimpleName();
    private String LCAT = LOG_PREFIX;

    /**
     * Per-day step totals built during a step read. getSteps clears it, the 0x48 and 0x07 reply
     * branches add one FitnessData per date, and getSomeDaySteps hands the list to bluetoothData
     * when the read ends. Dates are yyyy-MM-dd strings, which getActivityData matches ignoring
     * case.
     */
    private ArrayList<FitnessData> activityList = new ArrayList<FitnessData>();
    /**
     * Hex strings of the sleep packets in the current run of sleeping slots. The sleep response
     * parser gets this list with each sleeping slot, and the list it returns replaces this one. In
     * a full sync a non-sleeping slot turns the buffered run into one SleepData and starts a new
     * list, while readSleepData returns the buffer itself.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<String>();
    /**
     * Finished sleep records of a full sync, reset by syncStepsTracker before the sleep read and
     * attached to the fresh BluetoothData it builds afterwards.
     */
    private List<SleepData> sleepDataList = new ArrayList<SleepData>();
    /**
     * Slots prepared by setAlarm; setSingleAlarmItem reads slot alarmIndex from here, so the list
     * must hold at least MAX_ALARM entries, which setAlarm ensures by padding to five.
     */
    private List<AlarmData> mAlarmList = new ArrayList<AlarmData>();
    /**
     * Readings for the date the current heart-rate packet belongs to. It is pointed at the list
     * inside that date's AggRawHRData entry, so adding to it also grows the map entry.
     */
    private List<HeartRateData> heartRateDataList = new ArrayList<HeartRateData>();
    /**
     * All readings of one heart-rate history read across every date, in arrival order; each
     * HeartRateData object is shared with the per-date list. Reset by getHistoryHRByDate and
     * getRealTimeHR and handed to bluetoothData when the read ends.
     */
    private List<HeartRateData> fullHeartRateDataList = new ArrayList<HeartRateData>();
    /**
     * Workouts gathered from the 0x95 replies; getWorkoutByDate replaces it with an empty list
     * before the first request, and the finished list is put on bluetoothData.
     */
    private List<WorkoutData> workoutDataList = new ArrayList<WorkoutData>();
    private List<AllDayHRData> allDayHRDataList = new ArrayList<AllDayHRData>();


    private HashMap dataObj = new HashMap();

    private AllDayHRData allDayHRData;
    private int deviceYear = 0;
    private int deviceMonth = 0;
    private int deviceDay = 0;
    /**
     * Cursor shared by the step read and the MVPA read: it names the next day index to request and
     * is advanced after each request. getSteps and getMVPA both set it to 0, so the two reads must
     * run one after the other, as syncStepsTracker does.
     */
    private int stepIndex = 0;
    /**
     * Upper bound for stepIndex: a step or MVPA read ends once stepIndex reaches it. getSteps sets
     * it to the requested day count and getMVPA to the requested count capped at 30; the 0x07 end
     * marker sets stepIndex to this value to finish early.
     */
    private int NUM_DAYS = 15;
    /**
     * Next sleep index to request. It counts down: each request sends the current value and then
     * decrements it, and a value below zero ends the read with success.
     */
    private int sleepDataIndex = 0;
    /**
     * Slot being written by the alarm chain; setAlarm resets it to 0 and setSingleAlarmLabel
     * advances it after the second command of each slot.
     */
    private int alarmIndex = 0;
    /**
     * Number of alarm slots written; the chain stops when alarmIndex reaches it. setAlarm pads the
     * list to five entries, so a larger value would read past the padded list.
     */
    private int MAX_ALARM = 5;
    private int timeIndex = 0;
    /**
     * Set to true by setRealTimeHR(Off) and false by setRealTimeHR(On). While true, the 0x19 and
     * 0x2C reply branches do not pass live readings or errors to realtimeBLEDataListener.
     */
    private boolean isStopHR = false;
    /**
     * Index of the next heart-rate history request. getHistoryHR stores index + 1 here before
     * sending, and the 0x2F branch passes this field back to getHistoryHR to ask for the following
     * index.
     */
    private int hrIndex = 0;
    /**
     * Workout still being assembled across 0x95 packets. It is handed to the workout response
     * parser with each packet and replaced by the parser's result. When a record ends, a non-null
     * value makes the handler request the next record.
     */
    private WorkoutData workoutData;
    /**
     * Index of the workout record being read; starts at 0 in getWorkoutByDate and is incremented
     * before each follow-up request.
     */
    private int workoutIndex = 0;
    private Long lastWorkoutDate;
    /**
     * True during syncStepsTracker, false during readSleepData. In full-sync mode a non-sleeping
     * slot closes the buffered run into a SleepData and an index without records moves on to the
     * next index; in single-day mode the raw buffer is kept and such an index ends the read.
     */
    private Boolean syncAll = false;
    private int allDayIndex = 0;
    private int allDayMax = 0;
    private List<Integer> hrData = new ArrayList<Integer>();
    private List<AggIntensityMinsData> aggIntensityMinsDataList = new ArrayList<AggIntensityMinsData>();
    private List<AggVo2MaxData> aggVo2MaxDataList = new ArrayList<AggVo2MaxData>();
    private Vo2MaxData vo2MaxData;
    /**
     * Invalid flag from the last workout response. When a record ends with no workout carried
     * over, true means skip to the next record and false means the read is finished.
     */
    private boolean isInvalid = false;

    /**
     * AggRawHRData entry of the date currently being filled; fetched from or put into
     * aggRawHRDataMap for each stored packet.
     */
    private BluetoothData.AggRawHRData aggRawHRData;

    /**
     * Heart-rate readings grouped by a yyyy-MM-dd key. It stays null until getHistoryHRByDate or
     * getRealTimeHR creates it, and the 0x2F branch calls size() on it, so a history packet must
     * only arrive after one of those has run.
     */
    private HashMap<String, BluetoothData.AggRawHRData> aggRawHRDataMap;
    /**
     * Reused calendar that stamps the readings of a heart-rate packet: set to the packet's time,
     * then moved back 10 seconds per reading.
     */
    private Calendar timestamp = Calendar.getInstance();

    private int rawStartTime = 0;

    private String mSleepLastSync = null;
    private long mWorkoutLastSync = 0;
    private String mHRLastSync = null;
    private String mFitnessLastSync = null;
    private String mAllDayLastSync = null;

    /**
     * MVPA groups with a non-zero heart rate from all days of one MVPA read; getMVPA clears it and
     * callGetMVPA attaches it to bluetoothData at the end.
     */
    private List<MVPAData> mvpaDataList = new ArrayList<MVPAData>();
    /**
     * Packet index, as two hex characters, at which the MVPA branch stops waiting for more packets
     * of a day; set by getMVPA from the firmware version and compared ignoring case with the hex
     * text of each packet's index byte.
     */
    private String maxMvpaIndex;

    /**
     * Number of MVPA groups announced by the header packet of the current day; the day's later
     * packets use it to tag each MVPAData and to work out how many packets to expect.
     */
    private int count;
    /**
     * Date of the current MVPA day as yyyy-MM-dd, taken from the header packet and stamped on
     * every group of that day.
     */
    private String date;

    /**
     * Rebuilds the manager from a Parcel by reading values in exactly the order writeToParcel
     * writes them. A Parcel holds no field names, so adding or moving a field means changing both
     * methods at the same position. Fields not read here keep their initial values.
     */
    protected SparkTrackerBluetoothManager(Parcel in) {
        LCAT = in.readString();
        activityList = in.createTypedArrayList(FitnessData.CREATOR);
        rawSleepDataList = in.createStringArrayList();
        sleepDataList = in.createTypedArrayList(SleepData.CREATOR);
        mAlarmList = in.createTypedArrayList(AlarmData.CREATOR);
        heartRateDataList = in.createTypedArrayList(HeartRateData.CREATOR);
        workoutDataList = in.createTypedArrayList(WorkoutData.CREATOR);
        allDayHRDataList = in.createTypedArrayList(AllDayHRData.CREATOR);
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
        // readValue pairs with writeValue, which stores a type tag first, so a null Long or
        // Boolean survives the round trip where readLong or readByte could not represent it.
        lastWorkoutDate = (Long) in.readValue(Long.class.getClassLoader());
        syncAll = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allDayHRData = in.readParcelable(AllDayHRData.class.getClassLoader());
        allDayIndex = in.readInt();
        // readList fills an existing list, so the list has to be created before the call.
        hrData = new ArrayList<Integer>();
        in.readList(hrData, Integer.class.getClassLoader());
        aggVo2MaxDataList = in.createTypedArrayList(AggVo2MaxData.CREATOR);
        vo2MaxData = in.readParcelable(Vo2MaxData.class.getClassLoader());
        rawStartTime = in.readInt();
        mSleepLastSync =  in.readString();
        mWorkoutLastSync =  in.readLong();
        mHRLastSync =  in.readString();
        mFitnessLastSync =  in.readString();
    }

    /**
     * Required by Parcelable: the platform uses it to rebuild single instances and arrays of this
     * type from a Parcel.
     */
    public static final Creator<SparkTrackerBluetoothManager> CREATOR = new Creator<SparkTrackerBluetoothManager>() {
        @Override
        public SparkTrackerBluetoothManager createFromParcel(Parcel in) {
            return new SparkTrackerBluetoothManager(in);
        }

        @Override
        public SparkTrackerBluetoothManager[] newArray(int size) {
            return new SparkTrackerBluetoothManager[size];
        }
    };

    /**
     * Leaves every field at its initialiser: empty lists, indexes at 0, NUM_DAYS 15 and MAX_ALARM
     * 5.
     */
    public SparkTrackerBluetoothManager() {
    }

    /**
     * The ordinal is sent as the sleep-mode byte by setSleepMode, so Auto goes out as 00 and
     * Manual as 01; the constants must keep this order.
     */
    private enum TrackerMode {
        Auto, Manual
    }

    private enum WristOption {
        Right, Left
    }

    /**
     * Maps a stored 0/1 setting to Off/On through Enabled.values()[n], and its ordinal is also the
     * byte sent by setWristRaise, setStartHR and setRealTimeHR. A stored value other than 0 or 1
     * throws ArrayIndexOutOfBoundsException, which the calling public methods catch.
     */
    private enum Enabled {
        Off, On
    }

    /**
     * Filters the scan by one service UUID: the firmware-update service while the update status is
     * anything but Idle, otherwise the tracker's normal service. restoreTrackerForDfu sets the
     * status back to Idle before searching, so its scan looks for the normal service again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    void initScanFilters() {
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build();
            addFilters(filter);
        } else {
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build();
            addFilters(filter);
        }
    }

    /**
     * Collects scan results into deviceList. While the update status is not Idle, devices seen on
     * the firmware-update service are kept. Otherwise a device must advertise the normal service
     * and a name equal, ignoring case, to the app's configured tracker name string.
     */
    @Override
    void replaceSet(BLEDevice dev, String serviceUUID) {
        if (deviceList != null && dev != null) {
            if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
                if (serviceUUID.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                    // add returns false when an equal device is already stored; removing and
                    // re-adding replaces the stored object with the one from this scan result.
                    if (!deviceList.add(dev)) {
                        deviceList.remove(dev);
                        deviceList.add(dev);
                    }
                }
            } else {
                if (serviceUUID.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE) && dev.getName() != null && dev.getName().equalsIgnoreCase(MainApplication.getInstance().getString(R.string.ixsanex_spark))) {
                    if (!deviceList.add(dev)) {
                        deviceList.remove(dev);
                        deviceList.add(dev);
                    }
                }
            }
        }
    }

    /**
     * Linear search of activityList for the first record whose date equals date ignoring case;
     * returns it or null, logging every stored date on the way.
     */
    private FitnessData getActivityData(String date) {
        log("getActivityData: " + date, "i");
        for (FitnessData data : activityList) {
            log("getActivityData: " + data.getDate(), "i");
            if (data.getDate().equalsIgnoreCase(date)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Same search over aggIntensityMinsDataList; the log text reuses the getActivityData label.
     */
    private AggIntensityMinsData getAggIntensityMinsData(String date) {
        log("getActivityData: " + date, "i");
        for (AggIntensityMinsData data : aggIntensityMinsDataList) {
            log("getActivityData: " + data.getDate(), "i");
            if (data.getDate().equalsIgnoreCase(date)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Handles one reply packet. data[0] is usually the code that the matching command method put
     * first, and the rest is parsed per code. Set-commands mostly just report success, while reads
     * store values in fields or on bluetoothData and either request the next packet or finish
     * through triggerCallback. Calendar values arrive as digit bytes: byteToHexString turns byte
     * 0x12 into "12", which is then read as decimal 12, not 18.
     */
    @Override
    public void parseJStyleCommand(byte[] data) {
        log("parseJStyleCommand: return data : " + data, "i");

        log("first byte[0]: " + StringUtils.byteToHexString(data[0]), "i");

        switch (data[0]) {
            // Reply to setTime, which also sends code 0x01.
            case (byte) 0x1:
                triggerCallback(null, true, null);
                break;
            // Reply to setUserInfo (code 0x02).
            case (byte) 0x2:
                triggerCallback(null, true, null);
                break;
            // Reply to setDeviceId (code 0x05). The current bluetoothData is passed on unchanged,
            // so it still holds what earlier replies stored, such as the version read by
            // restoreTrackerForDfu.
            case (byte) 0x5:
                triggerCallback(bluetoothData, true, null);
                break;
            // Day totals answering getSomeDaySteps. data[1] selects the record kind: 0 steps and
            // calories, 1 distance and active time, 2 intensity minutes; 0xFF, widened to -1, ends
            // the read. Only a kind-2 record, a future-dated record and the end marker request the
            // next day, so a day's records are expected in the order 0, 1, 2.
            case (byte) 0x7: {
                int flag = data[1];
                // The year byte's two digits get a "20" prefix; month and day are zero-padded to
                // two characters when the key is built.
                String mDate = "20" + StringUtils.byteToHexString(data[3]);
                String mMonth = StringUtils.byteToHexString(data[4]);
                String mDay = StringUtils.byteToHexString(data[5]);
                // The same yyyy-MM-dd key finds and stores the day in both the activity list and
                // the intensity list.
                String fitnessDate = mDate + "-" + StringUtils.pad(mMonth, "0", 2, true) + "-" + StringUtils.pad(mDay, "0", 2, true);
                String aggDate = GeneralUtil.convertDateFormat(fitnessDate, "yyyy-MM-dd", "yyyy-MM-dd");

                // A day the helper judges to lie in the future is not stored, but the else branch
                // still requests the next day so the read keeps moving.
                boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(mDate, mMonth, mDay);
                Logger.info(SparkTrackerBluetoothManager.class, "isInvalidFitnessDateSpurPlus: " + isInvalidFitnessDate + ", " + fitnessDate);
                if (!isInvalidFitnessDate) {
                    // The lookups may return objects already held in the lists; new objects made
                    // here are only added by the branch that first fills them.
                    FitnessData activityData = getActivityData(fitnessDate);
                    AggIntensityMinsData aggIntensityMinsData = getAggIntensityMinsData(fitnessDate);
                    if (activityData == null) {
                        activityData = new FitnessData();
                        activityData.setDate(fitnessDate);
                    }

                    if (aggIntensityMinsData == null) {
                        aggIntensityMinsData = new AggIntensityMinsData();
                        aggIntensityMinsData.setDate(aggDate);
                        aggIntensityMinsData.setTimeUnit(ixsanex.app.base.model.enummodel.TimeUnit.Day);
                    }

                    log("parseJStyleCommand: -------- fitness steps: " + activityData.getSteps() + " date " + mDate + mMonth + mDay, "i");
                    // Setting stepIndex to NUM_DAYS makes getSomeDaySteps finish at once and hand
                    // over what was gathered.
                    if (flag == 255 || flag == -1) {
                        stepIndex = NUM_DAYS;
                        getSomeDaySteps();
                    } else {
                        if (flag == 0) {
                            // steps and calories of the day
                            byte[] countStr = {data[6], data[7], data[8]};
                            // BigInteger with signum 1 reads the bytes as an unsigned big-endian
                            // number, e.g. 00 27 10 gives 10000; without it a first byte of 0x80
                            // or more would give a negative count.
                            int count = (new BigInteger(1, countStr)).intValue();

                            byte[] calorieStr = {data[12], data[13], data[14]};
                            int calories = (new BigInteger(1, calorieStr)).intValue();

                            Logger.info(SparkTrackerBluetoothManager.class, "Tracker getStep: " + mDate + "-" + mMonth + "-" + mDay + " | steps: " + count);

                            // The first kind-0 record for a date wins; a date already present,
                            // such as one added from the 0x48 reply, is not overwritten. The year
                            // must parse above 2000, so a year byte of 00 is dropped.
                            if (!isActivityDataExist(fitnessDate) && Integer.parseInt(mDate) > 2000) {
                                activityData.setSteps(count);
                                // Integer division: a raw value of 12345 is stored as 123
                                // calories.
                                activityData.setCalories(calories / 100);
                                activityList.add(activityData);

                                log("parseJStyleCommand: add fitness index : " + flag + ",step: " + activityData.getSteps(), "i");
                            }
                        } else if (flag == 1) {
                            // distance and active time of the day
                            if (isActivityDataExist(fitnessDate) && Integer.parseInt(mDate) > 2000) {
                                // Distance and active time are only stored for a day that a kind-0
                                // record already created.
                                byte[] distanceStr = {data[6], data[7], data[8]};
                                // The raw distance is divided by 100 and rounded to two decimals
                                // through a format and a parse, e.g. 1234 becomes 12.34.
                                float distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", (new BigInteger(1, distanceStr)).floatValue() / 100));

                                byte[] timeStr = {data[9], data[10]};
                                int time = (new BigInteger(1, timeStr)).intValue();

                                // getActivityData returns the object held in activityList, so the
                                // setters below update the stored day in place.
                                activityData = getActivityData(fitnessDate);
                                activityData.setActiveTime(time);
                                activityData.setDistance(distance);
                            }
                        } else if (flag == 2) {
                            // moderate and vigorous intensity minutes of the day
                            byte[] moderateStr = {data[6], data[7]};
                            // Moderate minutes come from bytes 6-7 and vigorous minutes from bytes
                            // 8-9, both unsigned.
                            int moderate = (new BigInteger(1, moderateStr)).intValue();

                            byte[] vigorousStr = {data[8], data[9]};
                            int vigorous = (new BigInteger(1, vigorousStr)).intValue();

                            // A new day stores vigorous minutes doubled, e.g. 15 raw minutes are
                            // stored as 30.
                            if (!isAggIntensityMinsDataExist(fitnessDate) && Integer.parseInt(mDate) > 2000) {
                                aggIntensityMinsData.setModerateIntensity(moderate);
                                aggIntensityMinsData.setVigorousIntensity(vigorous * 2);
                                aggIntensityMinsDataList.add(aggIntensityMinsData);
                            } else if (isAggIntensityMinsDataExist(fitnessDate)) {
                                aggIntensityMinsData = getAggIntensityMinsData(fitnessDate);
                                int aggIntensityModerateMinutes = aggIntensityMinsData.getModerateIntensity() == null ? 0 : aggIntensityMinsData.getModerateIntensity();
                                int aggIntensityVigoroustMinutes = aggIntensityMinsData.getVigorousIntensity() == null ? 0 : aggIntensityMinsData.getVigorousIntensity();
                                aggIntensityMinsData.setModerateIntensity(aggIntensityModerateMinutes + moderate);
                                aggIntensityMinsData.setVigorousIntensity(aggIntensityVigoroustMinutes + vigorous);
                            }

                            // The kind-2 record is the last of a day, so the next day index is
                            // requested here.
                            getSomeDaySteps();
                        }
                    }
                    // The cache keeps the last synced fitness date as yyMMdd: characters 2-3 of
                    // the four-digit year plus the padded month and day.
                    String fitnessLastSyncDate = String.valueOf(mDate).substring(2, 4) + StringUtils.pad(mMonth, "0", 2, true) + StringUtils.pad(mDay, "0", 2, true);
                    IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessLastSyncDate);
                } else {
                    getSomeDaySteps();
                }
            }
            break;
            // Reply to setTarget (code 0x0B).
            case (byte) 0x0B:
                triggerCallback(null, true, null);
                break;
            // Reply to setDistanceUnit (code 0x0F).
            case (byte) 0x0F:
                triggerCallback(null, true, null);
                break;
            // Reply to getBatteryStatus. A level byte below 2 fails the command with status 112
            // "low battery" through generateBluetoothData; setDfuToTracker and readRealtimeHR look
            // for that status afterwards.
            case (byte) 0x13:
                if (data[1] < 2) {
                    bluetoothData = generateBluetoothData(String.valueOf(112), "low battery");
                    triggerCallback(bluetoothData, false, bluetoothData.getErrorInfo());
                } else {
                    triggerCallback(null, true, null);
                }
                break;
            // Reply to setStartHR. data[1] and data[2] are turned into hex text and parsed base
            // 16, which gives their unsigned values: byte 0x88 gives "88" and then 136, equal to
            // 0x88.
            case (byte) 0x19:
                String status = StringUtils.byteToHexString(data[1]);
                String preStatus = StringUtils.byteToHexString(data[2]);
                int statusByte = Integer.parseInt(status, 16);
                int statusByte2 = Integer.parseInt(preStatus, 16);
                Logger.info(SparkTrackerBluetoothManager.class, "status" + statusByte + "," + status);
                // data[1] equal to 0x88, or data[1] and data[2] both equal to 1, fail the command;
                // the live listener hears of it unless isStopHR is set. The failure carries
                // whatever error the current bluetoothData holds.
                if (statusByte == 0x88) {
                    if(!isStopHR) {
                        if (realtimeBLEDataListener != null) {
                            realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                        }
                    }
                    triggerCallback(null, false, bluetoothData.getErrorInfo());
                }else if(statusByte == 1 && statusByte2 == 1){
                    if(!isStopHR) {
                        if (realtimeBLEDataListener != null) {
                            realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                        }
                    }
                    triggerCallback(null, false, bluetoothData.getErrorInfo());
                } else {
                    triggerCallback(null, true, null);
                }
                break;
            // Reply to getWorkoutMode. The mode byte becomes the status of a new bluetoothData,
            // which setModeToTracker and readRealtimeHR compare with 1.
            case (byte) 0x20:
                byte mode = data[1];
                bluetoothData = new BluetoothData();
                bluetoothData.setStatus(mode);
                triggerCallback(bluetoothData, true, null);
                break;
            // Reply to the alarm writes. setSingleAlarmItem and setSingleAlarmLabel send every
            // alarm command without waiting and report success themselves, so these replies are
            // ignored.
            case (byte) 0x23:
                break;
            // Reply to setMoveAlert (code 0x25).
            case (byte) 0x25:
                triggerCallback(null, true, null);
                break;
            // Reply to getVersion: bytes 1-5 hold the version text and bytes 6-15 the model text,
            // one character per byte.
            case (byte) 0x27: {
                StringBuilder sb = new StringBuilder();
                byte[] version_hex = {data[1], data[2], data[3], data[4], data[5]};
                // Bytes below 0x21, which covers zero, control codes and the space, are dropped,
                // so the version carries no padding or blanks.
                for (byte d : version_hex) {
                    // get string value
                    String strD = StringUtils.byteToHexString(d);
                    // get int value
                    int value = Integer.parseInt(strD, 16);
                    // check if there is a corresponding character of the int
                    if (value >= 0x21) {
                        sb.append((char) value);
                    }
                }
                String version = sb.toString();

                if (version != null && version.contains("u0000")) {
                    version = version.replace("u0000", "");
                }
                log("Version formatted: " + version, "i");

                sb = new StringBuilder();
                byte[] model_hex = {data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]};
                for (byte d : model_hex) {
                    // get string value
                    String strD = StringUtils.byteToHexString(d);
                    // get int value
                    int value = Integer.parseInt(strD, 16);

                    // check if there is a corresponding character of the int
                    // hide the control code
                    if (value >= 0x21) {
                        sb.append((char) value);
                    }
                }
                String model = sb.toString();

                // Only letters, digits and hyphens survive; an empty model is replaced by a fixed
                // default model string.
                if (model != null) {
                    // replace non-alphanumeric character
                    model = model.replaceAll("[^A-Za-z0-9-]", "");

                    // replace all the white spaces
                    model = model.replaceAll(" ", "");

                    if (model.equals("")) {
                        model = "AX-H200-01";
                    }
                }
                log("Model formatted: " + model, "i");

                // An existing bluetoothData is reused so fields set by earlier replies of the same
                // exchange stay on it.
                if (bluetoothData == null) {
                    bluetoothData = new BluetoothData();
                }
                // getMVPA later reads the formatted version from this object, so getVersion must
                // run before getMVPA, as syncStepsTracker orders it.
                bluetoothData.setFormattedModel(model);
                bluetoothData.setFormattedVer(version);

                // Cleared because restoreTrackerForDfu accepts the version only when bluetoothData
                // carries no error.
                bluetoothData.setErrorInfo(null);

                triggerCallback(bluetoothData, true, null);

            }
            break;
            // Reply to setPresetRHR (code 0x2A).
            case (byte) 0x2A:
                triggerCallback(null, true, null);
                break;
            // Live heart-rate reading; data[1] is read as an unsigned value. A new bluetoothData
            // per reading is passed to the listener unless isStopHR is set, and the pending
            // command is reported as done.
            case (byte) 0x2C:
                int hr = Integer.parseInt(StringUtils.byteToHexString(data[1]), 16);
                log("HeartRate returned: " + hr, "i");
                bluetoothData = new BluetoothData();
                bluetoothData.setHeartrate(hr);
                if(!isStopHR) {
                    if (realtimeBLEDataListener != null) {
                        realtimeBLEDataListener.onDataReceived(bluetoothData);
                    }
                }
                triggerCallback(null, true, null);
                break;
            // Heart-rate history packet. data[1] is a sequence byte: 0xFF (-1) ends the read, and
            // only a packet marked 100 decides whether to ask for the next index or finish, so
            // other packets are just stored.
            case (byte) 0x2F:
                int scanType = data[1];
                // heart rate history record: date and time in data[2-6], twelve readings in data[7-18]

                if (scanType != -1 && scanType != 255) {
                    String m_year = "20" + StringUtils.byteToHexString(data[2]);
                    String m_month = StringUtils.byteToHexString(data[3]);
                    String m_day = StringUtils.byteToHexString(data[4]);
                    String m_hour = StringUtils.byteToHexString(data[5]);
                    String m_minute = StringUtils.byteToHexString(data[6]);

                    boolean isInvalidHRDate = GeneralUtil.isInvalidFuture(m_year, m_month, m_day);
                    Logger.info(SparkTrackerBluetoothManager.class, "isInvalidHRDateSpurPlus: " + isInvalidHRDate);

                    // Readings at or before this stored last-record time are not stored. When a
                    // packet marked 100 is not newer than it, the read stops and returns what it
                    // has.
                    long timeStamp = GeneralUtil.getHeartRateLastRecordTime();
                    if (!isInvalidHRDate) {
                        Calendar cal = Calendar.getInstance();
                        // Calendar months start at 0, hence month - 1; seconds and milliseconds
                        // are zeroed, so the comparison works per minute.
                        cal.set(Integer.parseInt(m_year), Integer.parseInt(m_month) - 1, Integer.parseInt(m_day), Integer.parseInt(m_hour), Integer.parseInt(m_minute), 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        if (cal.getTimeInMillis() > timeStamp) {

                            // Readings are grouped under the packet's local yyyy-MM-dd.
                            String date = GeneralUtil.getFormattedDate(cal.getTime(), "yyyy-MM-dd");
                            Logger.info(GetHeartRateResponse.class, "syncing heartRate date: " + date);

                            // A date seen earlier in this read gets its existing entry back, and
                            // heartRateDataList is pointed at that entry's list so new readings
                            // are appended to it.
                            if (aggRawHRDataMap.size() > 0 && aggRawHRDataMap.containsKey(date)) {
                                aggRawHRData = aggRawHRDataMap.get(date);

                                heartRateDataList = aggRawHRData.heartRateData;
                                int bpmSyncCount = heartRateDataList.size();
                                Logger.info(GetHeartRateResponse.class, "previously synced HeartRate returned: " + bpmSyncCount);
                            } else {
                                aggRawHRData = new BluetoothData.AggRawHRData();
                                aggRawHRData.timestamp = date;
                                heartRateDataList = new ArrayList<HeartRateData>();
                            }

                            // Twelve readings are stamped backwards from the packet time in
                            // 10-second steps: a packet at 10:00:00 gives 10:00:00, 09:59:50 and
                            // so on down to 09:58:10.
                            timestamp.set(Integer.parseInt(m_year), Integer.parseInt(m_month) - 1, Integer.parseInt(m_day), Integer.parseInt(m_hour), Integer.parseInt(m_minute), 0);
                            // This loop variable is local and hides the hrIndex field, so the
                            // request cursor set by getHistoryHR is not changed here.
                            for (int hrIndex = 7; hrIndex < 19; hrIndex++) {
                                HeartRateData heartRateData = new HeartRateData();
                                int bpm = Integer.parseInt(StringUtils.byteToHexString(data[hrIndex]), 16);
                                String datetime = GeneralUtil.getFormattedDateStringFromServer(Long.toString(timestamp.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");

                                String log = "[" + scanType + "]: " + timestamp.getTime() + " --- " + bpm;
                                heartRateData.setDate(datetime);
                                heartRateData.setHeartRate(bpm);
                                // Every history reading is tagged with the workout device mode.
                                heartRateData.setActivityMode(DeviceMode.Workout);
                                heartRateDataList.add(heartRateData);
                                // The same object goes into both the per-date list and the full
                                // list.
                                fullHeartRateDataList.add(heartRateData);
                                timestamp.add(Calendar.SECOND, -(10));
                            }

                            // Putting the entry back stores a new date's entry; for an existing
                            // date it writes the same list again.
                            aggRawHRData.heartRateData = heartRateDataList;
                            aggRawHRDataMap.put(date, aggRawHRData);
                        }
                        log("parseJStyleCommand: " + timeStamp + ", heartrate time: " + cal.getTimeInMillis(), "i");
                        if (scanType == 100) {
                            if (cal.getTimeInMillis() > timeStamp) {
                                // Passes the hrIndex field, already one past the index just
                                // answered.
                                getHistoryHR(hrIndex);
                            } else {
                                // Finishes: the full list and the per-date map go on bluetoothData
                                // and success is reported.
                                bluetoothData.setHeartRateDatas(fullHeartRateDataList);
                                bluetoothData.setAggRawHRDataMap(aggRawHRDataMap);
                                log("parseJStyleCommand: --- added heart rate --- size: " + heartRateDataList.size(), "i");
                                triggerCallback(bluetoothData, true, null);
                            }
                        }
                    }else{
                        // A future-dated packet stores nothing, but a packet marked 100 still
                        // moves on to the next index.
                        if (scanType == 100) {
                            getHistoryHR(hrIndex);
                        }
                    }
                } else {
                    // 0xFF end marker: reports everything collected so far.
                    bluetoothData.setHeartRateDatas(fullHeartRateDataList);
                    bluetoothData.setAggRawHRDataMap(aggRawHRDataMap);
                    triggerCallback(bluetoothData, true, null);
                }
                break;
            // Reply to setCustomDisplay (code 0x31).
            case (byte) 0x31:
                triggerCallback(null, true, null);
                break;
            // Reply to setWristRaise (code 0x35).
            case (byte) 0x35:
                triggerCallback(null, true, null);
                break;
            // Reply to setTimeFormat (code 0x37).
            case (byte) 0x37:
                triggerCallback(null, true, null);
                break;
            // Reply to setPairingCode (code 0x40).
            case (byte) 0x40:
                triggerCallback(null, true, null);
                break;
            // Reply to getDeviceTime. Each byte's two digits are read as decimal, and the year
            // gets a "20" prefix. The values stay on bluetoothData, where isMidNightTimeBlock in
            // syncStepsTracker and the 0x48 branch read them.
            case (byte) 0x41: {    //*GET TIME*//*
                int year = Integer.parseInt("20" + StringUtils.byteToHexString(data[1]));
                int month = Integer.parseInt(StringUtils.byteToHexString(data[2]));
                int day = Integer.parseInt(StringUtils.byteToHexString(data[3]));
                int hour = Integer.parseInt(StringUtils.byteToHexString(data[4]));
                int minute = Integer.parseInt(StringUtils.byteToHexString(data[5]));
                int second = Integer.parseInt(StringUtils.byteToHexString(data[6]));

                if (bluetoothData == null) {
                    bluetoothData = new BluetoothData();
                }
                bluetoothData.setYear(year);
                bluetoothData.setMonth(month);
                bluetoothData.setDay(day);
                bluetoothData.setHour(hour);
                bluetoothData.setMinute(minute);
                bluetoothData.setSecond(second);

                Logger.info(SparkTrackerBluetoothManager.class, "Tracker current datetime: " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);

                triggerCallback(bluetoothData, true, null);
            }
            break;
            case (byte) 0x42: {    //*getDeviceId*//*
                // Reply to getDeviceId: bytes 6-11 become a 12-character hex string, which
                // searchForUserTracker compares with the user ID.
                byte[] tmp4Bytes = {data[6], data[7], data[8], data[9], data[10], data[11]};

                String unformatted_deviceId = StringUtils.byteArrayToHexString(tmp4Bytes);

                if (bluetoothData == null) {
                    bluetoothData = new BluetoothData();
                }

                log("deviceId of tracker: " + unformatted_deviceId, "i");

                bluetoothData.setDeviceID(unformatted_deviceId);

                triggerCallback(bluetoothData, true, null);
            }
            break;
            case (byte) 0x43: {
                // F0 marks a sleep record, anything else ends the day
                int dayNum = Integer.parseInt(StringUtils.byteToHexString(data[5]), 16);
                if (StringUtils.byteToHexString(data[1]).equalsIgnoreCase("F0")) {
                    log("parseJStyleCommand: index: " + dayNum + ", data: " + StringUtils.byteArrayToHexString(data), "i");

                    String year = StringUtils.byteToHexString(data[2]);
                    String month = StringUtils.byteToHexString(data[3]);
                    String day = StringUtils.byteToHexString(data[4]);
                    String hours = StringUtils.byteToHexString(data[5]);
                    String isSleep = StringUtils.byteToHexString(data[6]);

                    log("parseJStyleCommand: " + year + month + day + hours, "i");
                    log("parseJStyleCommand: is sleep: " + data[6] + ", parse: " + StringUtils.byteToHexString(data[6]), "i");

                    // A future-dated day is not stored, but reaching slot 95 below still moves the
                    // read on.
                    boolean isInvalidSleepDate = GeneralUtil.isInvalidFuture("20" + year, month, day);
                    Logger.info(SparkTrackerBluetoothManager.class, "isInvalidSleepDateSpurPlus: " + isInvalidSleepDate);

                    if (!isInvalidSleepDate) {
                        // data[6] equal to FF marks a sleeping slot; the sleep response parser
                        // gets this packet with the buffer and syncAll and returns the buffer to
                        // keep.
                        if (isSleep.compareTo("FF") == 0) {
                            //only pick sleep data

                            SparkGetSleepResponse sparkGetSleepResponse = new SparkGetSleepResponse(data, rawSleepDataList, syncAll, dayNum);
                            sparkGetSleepResponse.parseResponse();
                            rawSleepDataList = (ArrayList<String>) sparkGetSleepResponse.getRawSleepDataList();
                        } else {
                            // In a full sync the first non-sleeping slot after a run turns the run
                            // into one SleepData and starts an empty buffer.
                            if (syncAll && rawSleepDataList.size() > 0) {
                                SleepData sleepData = generateSleepRecordFromRawData(rawSleepDataList);
                                sleepDataList.add(sleepData);
                                rawSleepDataList = new ArrayList<String>();
                            }
                        }
                    }

                    // Slot 95 is the last quarter hour of a day (96 × 15 = 1440 minutes), so the
                    // next index is requested. getSleepDataByLastSyncDate sends the same command
                    // as getSleepDataByDay and counts sleepDataIndex down.
                    if (dayNum == 95) {
                        getSleepDataByLastSyncDate();
                    }
                } else {
                    // A packet without the record mark: a full sync moves to the next index, while
                    // a single-day read ends here.
                    if (syncAll) {
                        getSleepDataByLastSyncDate();
                    } else {
                        log("Sleepdata size: " + rawSleepDataList.size(), "i");
                        // In a single-day read, a day without data ends the read; what the buffer
                        // holds, if anything, is the result.
                        triggerCallback(null, true, null);
                    }
                }
            }
            break;
            // Reply to getSerialID: bytes 1-14 become characters, zero bytes left out.
            case (byte) 0x45: {
                StringBuilder sb = new StringBuilder();
                byte[] serial_hex = {data[1], data[2], data[3], data[4], data[5], data[6],
                        data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14]};
                for (byte d : serial_hex) {
                    // get string value
                    String strD = StringUtils.byteToHexString(d);
                    // get int value
                    int value = Integer.parseInt(strD, 16);

                    // skip the null characters
                    if (value != 0x00) {
                        sb.append((char) value);
                    }
                }
                String serial = sb.toString();
                if (serial != null) {
                    serial = serial.replace("[^A-Za-z0-9]", "");
                }

                log("SerialID formatted: " + serial, "i");

                if (bluetoothData == null) {
                    bluetoothData = new BluetoothData();
                }

                // searchForUserTracker and searchForUserTrackerSerial compare this serial with a
                // stored one, ignoring case.
                bluetoothData.setSerialNumber(serial);

                triggerCallback(bluetoothData, true, null);
            }
            break;
            // Reply to setOTA (code 0x47).
            case (byte) 0x47:
                triggerCallback(null, true, null);
                break;
            // Totals answering getRealTimeSteps. A data[1] of 0 carries steps, calories, distance
            // and active time. A data[1] of 1 carries intensity minutes and then starts the
            // per-day 0x07 requests.
            case (byte) 0x48: {
                if (data[1] == 0) {

                    Calendar currentCal = Calendar.getInstance();
                    String year = "";
                    String month = "";
                    String day = "";
                    // The date comes from the tracker time stored by the 0x41 reply when it is
                    // fully set, otherwise from the phone's calendar, whose months start at 0,
                    // hence + 1.
                    if(bluetoothData == null || bluetoothData.getYear() == 0 || bluetoothData.getMonth() == 0 || bluetoothData.getDay() == 0) {
                        bluetoothData = new BluetoothData();
                        year = Integer.toString(currentCal.get(Calendar.YEAR));
                        month = Integer.toString(currentCal.get(Calendar.MONTH) + 1);
                        day = Integer.toString(currentCal.get(Calendar.DAY_OF_MONTH));
                    }else{
                        year = Integer.toString(bluetoothData.getYear());
                        month = Integer.toString(bluetoothData.getMonth());
                        day = Integer.toString(bluetoothData.getDay());
                    }


                    boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(year, month, day);
                    Logger.info(SparkTrackerBluetoothManager.class, "isInvalidFitnessDateSpurPlus: " + isInvalidFitnessDate);
                    if (!isInvalidFitnessDate) {
                        // Unsigned big-endian fields: steps in bytes 2-4, calories in 8-10,
                        // distance in 11-13 and active time in 14-15.
                        byte[] countStr = {data[2], data[3], data[4]};
                        int count = (new BigInteger(1, countStr)).intValue();

                        int activity = Integer.parseInt(StringUtils.byteToHexString(data[6]), 16);

                        byte[] calorieStr = {data[8], data[9], data[10]};
                        int calories = (new BigInteger(1, calorieStr)).intValue();

                        byte[] distanceStr = {data[11], data[12], data[13]};
                        // Distance is rounded to two decimals here and divided by 100 when stored,
                        // e.g. 1234 becomes 12.34.
                        float distance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", (new BigInteger(1, distanceStr)).floatValue()));

                        byte[] timeStr = {data[14], data[15]};
                        int time = (new BigInteger(1, timeStr)).intValue();

                        String mDate = year + "-" + StringUtils.pad(month, "0", 2, true) + "-" + StringUtils.pad(day, "0", 2, true);
                        log("fitness date: " + mDate, "i");
                        FitnessData data1 = new FitnessData();
                        data1.setDate(mDate);
                        data1.setSteps(count);
                        data1.setActiveTime(time);
                        data1.setDistance(distance / 100);
                        data1.setCalories(calories / 100);
                        // Added without checking for an existing date, so this becomes the day
                        // record that a later kind-0 0x07 record for the same date does not
                        // overwrite.
                        activityList.add(data1);

                        // Stored as yyMMdd: characters 2-3 of the four-digit year plus the padded
                        // month and day.
                        String fitnessLastSyncDate = String.valueOf(year).substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessLastSyncDate);
                        Logger.info(SparkTrackerBluetoothManager.class, "Tracker getStep: " + year + "-" + month + "-" + day + " | steps: " + count);
                    }
                } else if (data[1] == 1) {
                    Calendar currentCal = Calendar.getInstance();
                    String year = "";
                    String month = "";
                    String day = "";
                    // Falls back to the phone's date only when bluetoothData is missing.
                    if(bluetoothData == null) {
                        bluetoothData = new BluetoothData();
                        year = Integer.toString(currentCal.get(Calendar.YEAR));
                        month = Integer.toString(currentCal.get(Calendar.MONTH) + 1);
                        day = Integer.toString(currentCal.get(Calendar.DAY_OF_MONTH));
                    }else{
                        year = Integer.toString(bluetoothData.getYear());
                        month = Integer.toString(bluetoothData.getMonth());
                        day = Integer.toString(bluetoothData.getDay());
                    }

                    boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(year, month, day);
                    Logger.info(SparkTrackerBluetoothManager.class, "isInvalidFitnessDateSpurPlus: " + isInvalidFitnessDate);
                    if (!isInvalidFitnessDate) {
                        // Built as yyMMdd and converted to yyyy-MM-dd, the key format of the 0x07
                        // branch, so a later intensity record for the same date adds to this
                        // entry.
                        String _date = GeneralUtil.convertDateFormat(String.valueOf(year).substring(2, 4) + StringUtils.pad(month, "0", 2, true) + StringUtils.pad(day, "0", 2, true), "yyMMdd", "yyyy-MM-dd");

                        // Moderate minutes from bytes 4-5 and vigorous minutes from bytes 6-7;
                        // vigorous minutes are stored doubled, e.g. 10 becomes 20.
                        byte[] mvpa0Byte = {data[4], data[5]};
                        int mvpa0Count = (new BigInteger(1, mvpa0Byte)).intValue();

                        byte[] mvpa1Byte = {data[6], data[7]};
                        int mvpa1Count = (new BigInteger(1, mvpa1Byte)).intValue();

                        AggIntensityMinsData intensityMinsData = new AggIntensityMinsData();
                        intensityMinsData.setModerateIntensity(mvpa0Count);
                        intensityMinsData.setVigorousIntensity(mvpa1Count * 2);
                        intensityMinsData.setDate(_date);
                        intensityMinsData.setTimeUnit(ixsanex.app.base.model.enummodel.TimeUnit.Day);
                        aggIntensityMinsDataList.add(intensityMinsData);

                        Logger.info(SparkTrackerBluetoothManager.class, "Tracker getStep: " + year + "-" + month + "-" + day + " | moderate intensity: " + mvpa0Count);
                        Logger.info(SparkTrackerBluetoothManager.class, "Tracker getStep: " + year + "-" + month + "-" + day + " | vigorous intensity: " + mvpa1Count * 2);
                    }

                    // Requests day index 1 next, since getRealTimeSteps left stepIndex at 1 after
                    // asking with 0.
                    getSomeDaySteps();
                }
            }
            break;
            case (byte) 0x49:
                triggerCallback(null, true, null);
                break;
            case (byte) 0x4D:
                triggerCallback(null, true, null);
                break;
            case (byte) 0x68:
                triggerCallback(null, true, null);
                break;
            case (byte) 0x74:
                triggerCallback(null, true, null);
                break;
            case (byte) 0x76:
                triggerCallback(null, true, null);
                break;
            // MVPA packet answering callGetMVPA. data[1] is the packet index within the day: 0 is
            // the header, higher values carry groups, and 0xFF (-1) moves straight on to the next
            // day.
            case (byte) 0x91: {
                byte mvpaIndex = data[1];
                if (mvpaIndex != 255 && mvpaIndex != -1) {
                    if (mvpaIndex == 0) {
                        // header: date and number of groups of the day
                        String mvpaYear = "20" + StringUtils.byteToHexString(data[3]);
                        String mvpaMonth = StringUtils.byteToHexString(data[4]);
                        String mvpaDay = StringUtils.byteToHexString(data[5]);
                        this.date = mvpaYear + "-" + StringUtils.pad(mvpaMonth, "0", 2, true) + "-" + StringUtils.pad(mvpaDay, "0", 2, true);

                        byte[] groupCountStr = {data[6], data[7]};
                        this.count = (new BigInteger(1, groupCountStr)).intValue();
                        Logger.info(SparkTrackerBluetoothManager.class, "mvpa Date: " + this.date + ", Group Count: " + this.count);
                    } else {
                        // groups of six bytes: minutes, heart rate, mvpa time
                        for (int i = 0; i < data.length - 2; i += 6) {
                            // Each group is read from offset i + 2 and the next group starts six
                            // bytes later; groups with a heart rate of 0 are dropped.
                            byte[] minutesStr = {data[i + 2], data[i + 3]};
                            // The two minute bytes are read as a signed big-endian number.
                            int minutes = (new BigInteger(minutesStr)).intValue();
                            int heartRate = Integer.parseInt(StringUtils.byteToHexString(data[i + 4]), 16);
                            int mvpaTime = Integer.parseInt(StringUtils.byteToHexString(data[i + 5]), 16);
                            Logger.info(SparkTrackerBluetoothManager.class, "Minutes: " + minutes + ", HR: " + heartRate + ", MVPA: " + mvpaTime);
                            if (heartRate > 0) {
                                MVPAData mvpaData = new MVPAData();
                                mvpaData.setDate(this.date);
                                mvpaData.setTotalGroups(this.count);
                                mvpaData.setMinutes(minutes);
                                mvpaData.setHeartRate(heartRate);
                                mvpaData.setMvpatime(mvpaTime);
                                mvpaDataList.add(mvpaData);
                            }
                        }
                        int mvpaSize = mvpaDataList.size();
                        Logger.info(SparkTrackerBluetoothManager.class, "Array size: " + mvpaSize);
                        // Three groups per packet are assumed: 7 groups give ceil(7 / 3.0) = 3
                        // packets, and 0 groups give 0, raised to 1 so a day without groups still
                        // ends.
                        float calc = this.count / 3.0F;
                        Logger.info(SparkTrackerBluetoothManager.class, "calc --- " + calc);
                        int expectedResponses = (int) Math.ceil(calc);
                        if (expectedResponses == 0) {
                            expectedResponses = 1;
                        }
                        Logger.info(SparkTrackerBluetoothManager.class, "expectedResponses --- " + expectedResponses);
                        String currentIndex = StringUtils.byteToHexString(data[1]);
                        // The day ends when the packet index equals the expected count or its hex
                        // text equals maxMvpaIndex; only then is the next day requested.
                        if (expectedResponses == mvpaIndex || currentIndex.equalsIgnoreCase(maxMvpaIndex)) {
                            callGetMVPA();
                        }
                    }
                } else {
                    callGetMVPA();
                }
            }
            break;
            case (byte) 0x95: {
                // Workout packet answering getWorkoutRecord. data[1] is the record id, and 0xFF
                // (-1) ends the read with the workouts collected so far.
                byte workoutId = data[1];
                log("parseJStyleCommand: ID: " + (int) workoutId + ", index: " + (int) data[2], "i");
                if (workoutId != -1 && workoutId != 255) {
                    try {
                        // The parser continues from the workout carried in workoutData and may
                        // return finished workouts, which are appended to the list.
                        SparkGetWorkoutResponse workoutResponse = new SparkGetWorkoutResponse(data, workoutData);
                        workoutResponse.parseResponse();
                        workoutData = workoutResponse.getWorkoutData();
                        if (workoutResponse.getWorkoutDataList() != null && workoutResponse.getWorkoutDataList().size() > 0) {
                            workoutDataList.addAll(workoutResponse.getWorkoutDataList());
                        }
                        isInvalid = workoutResponse.getIsInvalid();
                        // On a record's last packet, a carried workout or an invalid record moves
                        // on to the next record index; otherwise the list goes on bluetoothData
                        // and the read ends with success.
                        if (workoutResponse.getIsLast()) {
                            if (workoutData != null) {
                                workoutIndex++;
                                getWorkoutRecord(workoutIndex);
                            } else if (!isInvalid) {
                                bluetoothData.setWorkoutDatas(workoutDataList);
                                triggerCallback(bluetoothData, true, null);
                            } else {
                                workoutIndex++;
                                getWorkoutRecord(workoutIndex);
                            }
                        }
                    } catch (Exception e) {
                        // A parsing exception ends the read with success and whatever workouts
                        // were gathered.
                        log("Workout record returned: some error", "i");
                        bluetoothData.setWorkoutDatas(workoutDataList);
                        triggerCallback(bluetoothData, true, null);
                    }
                } else {
                    bluetoothData.setWorkoutDatas(workoutDataList);
                    triggerCallback(bluetoothData, true, null);
                }
            }
            break;
            // Error code from the tracker: the listener hears low battery and the pending command
            // fails with a fixed ErrorInfo.
            case (byte) 0xAC:
                if (realtimeBLEDataListener != null) {
                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                }
                triggerCallback(null, false, new ErrorInfo("1", "2"));
                break;

            // Any other first byte fails the pending command and sends a plain onError to the
            // listener.
            default:
                if (realtimeBLEDataListener != null) {
                    realtimeBLEDataListener.onError();
                }
                triggerCallback(null, false, new ErrorInfo("1", "2"));
                break;
        }
    }

    /**
     * True when activityList already holds a record for date.
     */
    private boolean isActivityDataExist(String date) {
        FitnessData data = getActivityData(date);
        return data == null ? false : true;
    }

    /**
     * True when aggIntensityMinsDataList already holds a record for date.
     */
    private boolean isAggIntensityMinsDataExist(String date) {
        AggIntensityMinsData data = getAggIntensityMinsData(date);
        return data == null ? false : true;
    }

    /**
     * Turns one run of buffered sleep packets into a SleepData. The start comes from the first
     * packet's date digits and slot number n: midnight plus n × 15 minutes. The duration is 15
     * minutes per packet. For example, a first slot of 92 and six packets give a start at 23:00, a
     * duration of 90 and an end at 00:30 on the next day. The list must not be empty, since get(0)
     * runs before any size check; the caller checks size() > 0.
     */
    private SleepData generateSleepRecordFromRawData(List<String> rawData) {
        SleepData data = new SleepData();

        byte[] rawByteArray = StringUtils.hexStringToByteArray(rawData.get(0));

        String mYear = "20" + StringUtils.byteToHexString(rawByteArray[2]);
        String mMonth = StringUtils.byteToHexString(rawByteArray[3]);
        String mDay = StringUtils.byteToHexString(rawByteArray[4]);
        String mSlot = StringUtils.byteToHexString(rawByteArray[5]);

        int year = Integer.parseInt(mYear);
        int month = Integer.parseInt(mMonth);
        int day = Integer.parseInt(mDay);
        int slot = Integer.parseInt(mSlot, 16);

        Calendar cal = Calendar.getInstance();
        cal.setTime(GeneralUtil.getCurrentTimeZoneDate(Long.valueOf(cal.getTimeInMillis()), "yyyy-MM-dd"));
        // Replaces date and time with the packet's date at midnight; months are 0-based, hence
        // month - 1.
        cal.set(year, month - 1, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adds n × 15 × 60 × 1000 milliseconds, e.g. slot 4 adds 3600000, one hour.
        cal.add(Calendar.MILLISECOND, slot * 15 * 60 * 1000);

        int duration = rawData.size() * 15;

        data.setStartDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));
        Calendar calB = Calendar.getInstance();
        calB.setTime(GeneralUtil.getCurrentTimeZoneDate(Long.valueOf(calB.getTimeInMillis()), "yyyy-MM-dd"));
        // The end calendar starts at the start instant and adds the duration in minutes, so an end
        // past midnight rolls over to the next day.
        calB.setTimeInMillis(cal.getTimeInMillis());
        calB.add(Calendar.MINUTE, duration);
        data.setEndDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calB.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));
        Logger.info(SparkTrackerBluetoothManager.class, "Sleep data duration: " + duration);
        data.setDuration(duration);
        if (rawData.size() > 0) {
            for (int i = 0; i < rawData.size(); i++) {
                int length = rawData.get(i).length();
                String filterData = rawData.get(i).substring(0, length - 2);
            }
            // List.toString gives "[a, b, c]"; stripping the brackets and turning ", " into ";"
            // gives "a;b;c". Hex text holds none of those characters, so only the list punctuation
            // changes.
            String sleepData = rawData.toString().replace("[", "").replace("]", "").replace(", ", ";");
            Logger.info(SparkTrackerBluetoothManager.class, "Sleep data filtered: " + sleepData);
            data.setSleepData(sleepData);
        } else {
            data.setSleepData("");
        }
        // Records built here are marked as automatic sleep.
        data.setSleepMode(SleepMode.Auto);
        return data;
    }

    /**
     * Full sync on one connection, each read starting only after the previous one succeeded. The
     * order is sleep, then workouts, then heart-rate history (only when there are workouts or
     * preset RHR entries), version, MVPA, device time, steps, and device time again. The results
     * collect on the BluetoothData created after the sleep read, which is returned at the end. The
     * first failing step returns an error naming it.
     */
    public synchronized BluetoothData syncStepsTracker(String source, int days) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    // A stored address is connected directly with up to 20 seconds to finish;
                    // without one the tracker is searched for and checked against the user.
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(20, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }

                log("syncStepsTracker: ---- ble state: " + mConnectionState + " == " + BLE_STATE.STATE_CONNECTED + ", connecting : " + BLE_STATE.STATE_CONNECTING + ", disconnect : " + BLE_STATE.STATE_DISCONNECTED, "i");

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Fresh buffers and a start index for a full sync; the latch is armed here
                    // because getSleepDataByLastSyncDate arms none. The index then counts down to
                    // 0.
                    sleepDataList = new ArrayList<SleepData>();
                    rawSleepDataList = new ArrayList<String>();
                    log("syncStepsTracker: sleep: " + GeneralUtil.getSleepIndexForSync(), "i");
                    sleepDataIndex = Integer.parseInt(GeneralUtil.getSleepIndexForSync());
                    syncAll = true;
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByLastSyncDate();
                    // No timeout: this wait ends only when the reply chain reports a result.
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        // A new BluetoothData collects every later result of this sync, starting
                        // with the sleep records.
                        bluetoothData = new BluetoothData();
                        bluetoothData.setSleepDataList(sleepDataList);
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker read sleep data failed");
                    }

                    getWorkoutByDate();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        List<WorkoutData> workoutList = bluetoothData.getWorkoutDatas();
                        List<PresetRHR> presetRHRList = IxsanexCache.getInstance().getPresetRHRs();

                        // Heart-rate history is read only when there are workouts or preset RHR
                        // entries; otherwise the workout result carries through to the next check.
                        if ((workoutList != null && workoutList.size() > 0) || (presetRHRList != null && presetRHRList.size() > 0)) {
                            log("#syncStepsTracker: workoutDatas: " + (workoutList != null ? workoutList.size() : 0), "i");
                            log("syncStepsTracker: presets: " + (presetRHRList != null ? presetRHRList.size() : 0), "i");

                            getHistoryHRByDate();
                            countDownLatch.await();
                        }

                        if (lastCommentSuccess) {
                            if (lastCommentSuccess) {
                                getVersion();
                                countDownLatch.await();
                                log("#syncStepsTracker: getVersion: success: " + lastCommentSuccess, "i");
                                if (lastCommentSuccess) {
                                    // The day count comes from the stored fitness index; getMVPA
                                    // caps it at 30 and needs the version just read.
                                    getMVPA(Integer.valueOf(GeneralUtil.getFitnessIndexForSync()));
                                    countDownLatch.await();
                                    if (lastCommentSuccess) {
                                        // Reads the tracker time used by the midnight check and by
                                        // the 0x48 branch for today's date.
                                        getDeviceTime();
                                        countDownLatch.await();

                                        log("syncStepsTracker: getDeviceTime: success: " + lastCommentSuccess, "i");
                                        if (lastCommentSuccess) {
                                            int index = Integer.valueOf(GeneralUtil.getFitnessIndexForSync());
                                            log("syncStepsTracker: fitness: " + index, "i");
                                            // Sync is refused inside the time window
                                            // isMidNightTimeBlock detects: activity data is
                                            // removed and status 113 "Sync Failed" is returned.
                                            if (GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                                                bluetoothData.setActivityBandDatas(null);
                                                bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                                return bluetoothData;
                                            }
                                            // Requests today's totals through 0x48 and then 0x07
                                            // day indexes 1 to index - 1.
                                            getSteps(index);
                                            countDownLatch.await();
                                            if (lastCommentSuccess) {
                                                // The time is read again after the steps, so a step
                                                // read that ran into the refused window is caught.
                                                getDeviceTime();
                                                countDownLatch.await();
                                                if (lastCommentSuccess) {
                                                    // steps read across midnight are discarded
                                                    if (GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                                                        bluetoothData.setActivityBandDatas(null);
                                                        bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                                        return bluetoothData;
                                                    }
                                                    return bluetoothData;
                                                } else {
                                                    return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                                                }
                                            } else {
                                                return generateBluetoothData(String.valueOf(106), "Tracker get steps failed");
                                            }
                                        } else {
                                            return generateBluetoothData(String.valueOf(106), "Tracker read device time failed");
                                        }
                                    } else {
                                        return generateBluetoothData(String.valueOf(106), "Tracker read mvpa failed");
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
                    return generateBluetoothData(String.valueOf(106), "Tracker connect failed");
                }
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            // Any exception, including an interrupted wait, disconnects at once and again after a
            // delay and returns a generic sync failure.
            disconnect();
            disconnectWithDelay();
            return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
        }
    }

    /**
     * Sends one notification. The live heart-rate listener is cleared first, so an error reply is
     * not forwarded to a listener left over from an earlier live measurement. Success returns an
     * empty BluetoothData.
     */
    @Override
    public synchronized BluetoothData setNotificationToTracker(String source, String Notify, String text) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    realtimeBLEDataListener = null;
                    setNotification(Notify, text);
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
            // On an exception the current bluetoothData is returned as it stands, which may still
            // hold an earlier command's data.
            return bluetoothData;
        }
    }

    /**
     * Sends the user profile; with retry the maximum heart rate goes first and its failure stops
     * the call. The preference flag is cleared on success and set on failure, and the connection
     * is closed after a delay only on success.
     */
    public synchronized BluetoothData setUserInfoToTracker(String source, int trackerMaxHR, IxsanexUser ixsanexUser, boolean retry) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    if (retry) {
                        setMaxHR(trackerMaxHR);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                            // This wait has no timeout.
                            countDownLatch.await();
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                        }
                    } else {
                        setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                        countDownLatch.await();
                    }
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData result = new BluetoothData();
                        disconnectWithDelay();
                        return result;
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Same as the path of the four-argument overload without retry, but the wait for the reply is
     * limited to 10 seconds.
     */
    @Override
    public synchronized BluetoothData setUserInfoToTracker(String source, IxsanexUser ixsanexUser) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData result = new BluetoothData();
                        disconnectWithDelay();
                        return result;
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * setAlarm writes every slot back to back and reports success itself after the last write, so
     * the first wait ends once all commands have been issued.
     */
    @Override
    public synchronized BluetoothData setAlarmsToTracker(String source, List<AlarmData> alarmDataList) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setAlarm(alarmDataList);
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Sends nothing and returns the current bluetoothData unchanged.
     */
    @Override
    public synchronized BluetoothData resetTodayData(String source) {
        return bluetoothData;
    }


    /**
     * Switches the tracker mode. Entering SLEEP first reads the workout mode and refuses with
     * status 111 when it is 1, then sets manual sleep and the device mode. Any other mode is set
     * first, and the sleep mode is then restored from the AutoSleep user option.
     */
    @Override
    public synchronized BluetoothData setModeToTracker(BaseTrackerBluetoothManager.DEVICE_MODE mode, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    if (mode == DEVICE_MODE.SLEEP) {
                        getWorkoutMode();
                        countDownLatch.await();
                        if (lastCommentSuccess) {
                            // Status 1 comes from the 0x20 reply branch, which stores the mode
                            // byte.
                            if (bluetoothData != null && bluetoothData.getStatus() != 1) {
                                setSleepMode(TrackerMode.Manual);
                                countDownLatch.await();
                                if (lastCommentSuccess) {
                                    setDeviceMode(mode);
                                    countDownLatch.await();
                                    if (lastCommentSuccess) {
                                        return new BluetoothData();
                                    } else {
                                        return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                                    }
                                } else {
                                    return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                                }
                            } else {
                                disconnect();
                                return generateBluetoothData(String.valueOf(111), "invalid tracker mode");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker get workout mode failed");
                        }
                    } else {
                        setDeviceMode(mode);
                        countDownLatch.await();
                        if (lastCommentSuccess) {
                            // The option list is indexed by UserOptionsType ordinal, so its order
                            // must follow that enum.
                            UserOption userOpt = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
                            if (Enabled.values()[userOpt.getEnabled()] == Enabled.On) {
                                setSleepMode(TrackerMode.Auto);
                            } else {
                                setSleepMode(TrackerMode.Manual);
                            }
                            countDownLatch.await();
                            if (lastCommentSuccess) {
                                return new BluetoothData();
                            } else {
                                return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                        }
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
     * Sends the move-alert settings and closes the connection after a delay on success.
     */
    public synchronized BluetoothData setMoveAlertToTracker(MoveAlert moveAlert, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setMoveAlert(moveAlert);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set move alert failed");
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
     * Checks the battery. A failed reply is reported as low battery after disconnecting; success
     * returns an empty BluetoothData with no level in it.
     */
    public synchronized BluetoothData readBatteryStatusFromTracker(String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getBatteryStatus();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        return new BluetoothData();
                    } else {
                        disconnect();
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
     * Scans without calling initBluetooth and returns the name and address of the first device
     * getDFUDevice picks from the scan results. The filters follow the firmware update status, so
     * update-mode devices are only looked for while that status is not Idle.
     */
    @Override
    public synchronized BluetoothData findTrackerForDfu() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);
            List<BLEDevice> dfuDevices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (dfuDevices != null) {
                int deviceCount = dfuDevices.size();

                Logger.info(SpurTrackerBluetoothManager.class, "Devices list returned: " + deviceCount);
                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(dfuDevices.get(0).getName());
                bluetoothData.setMacAddress(dfuDevices.get(0).getDevice().getAddress());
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
     * Brings a tracker back after a firmware update: finds it by serial when its address is
     * unknown, reads its version, writes the stored token as device ID, then marks the update
     * Idle. The returned bluetoothData holds the version and model from the 0x27 reply.
     */
    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker tracker) {
        try {
            if (initBluetooth()) {
                if (tracker == null || tracker.getId() == null) {
                    // Idle makes initScanFilters and replaceSet look for the normal service during
                    // this search.
                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                    BluetoothData searchResult;
                    if (tracker.getSerialNumber() == null) {
                        searchResult = null;
                    } else {
                        searchResult = searchForUserTrackerSerial(tracker.getSerialNumber());
                    }
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (searchResult == null || searchResult.getErrorInfo() != null) {
                        disconnectWithDelay();
                        return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        // The version must have arrived without an error; the 0x27 branch clears
                        // any earlier error.
                        if (bluetoothData != null && bluetoothData.getErrorInfo() == null && bluetoothData.getFormattedVer() != null) {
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
     * Sends the last preset RHR entry and closes the connection after a delay on success.
     */
    public synchronized BluetoothData setPresetRHRToTracker(String source, List<PresetRHR> presetRHRList) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * The scan wait has no timeout. Exactly one update-mode device is accepted, and more than one
     * gives status 999. With none, it tries the stored tracker and answers through the error
     * status: 103 when it is neither connecting nor connected, 105 when it is.
     */
    @Override
    public synchronized BluetoothData searchForDfuTracker() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await();
            List<BLEDevice> dfuDevices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (dfuDevices != null && dfuDevices.size() >= 1) {
                int deviceCount = dfuDevices.size();
                Logger.info(SpurTrackerBluetoothManager.class, "Devices list returned: " + deviceCount);
                if (dfuDevices.size() > 1) {
                    return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");
                }
                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(dfuDevices.get(0).getName());
                bluetoothData.setMacAddress(dfuDevices.get(0).getDevice().getAddress());
                return bluetoothData;
            } else {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }
                // STATE_CONNECTING counts as reachable, so 105 can come back before the connection
                // has finished.
                if (!(mConnectionState == BLE_STATE.STATE_CONNECTING) && !(mConnectionState == BLE_STATE.STATE_CONNECTED)) {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setErrorInfo(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                    return bluetoothData;
                } else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setErrorInfo(new ErrorInfo(String.valueOf(105), "Tracker able to connect"));

                    return bluetoothData;
                }
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Starts a firmware update: reads the battery first and sends the update command only if that
     * read succeeds.
     */
    @Override
    public synchronized BluetoothData setDfuToTracker(String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    log("Set OTA: connected", "i");
                    getBatteryStatus();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        countDownLatch = new CountDownLatch(1);
                        setOTA();
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            return new BluetoothData();
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                        }
                    } else {
                        // A failed battery read carries status 112 from the 0x13 branch when the
                        // level was low; that status is passed on, and everything else becomes an
                        // update failure.
                        if (bluetoothData != null && bluetoothData.getErrorInfo() != null) {
                            if (Integer.parseInt(bluetoothData.getErrorInfo().getStatus()) == 112) {
                                return generateBluetoothData(String.valueOf(112), "low battery");
                            } else {
                                return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                        }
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
     * Sends the brightness choice; setBrightnessLevel turns Off into level 7 and On into level 0.
     */
    public synchronized BluetoothData setBrightnessToTracker(UserOption userOpt, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setBrightnessLevel(Enabled.values()[userOpt.getEnabled()]);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set brightness failed");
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
     * Sends the wrist-raise choice; setWristRaise encodes only the Enabled value.
     */
    public synchronized BluetoothData setWristRaiseToTracker(UserOption userOpt, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setWristRaise(Enabled.values()[userOpt.getEnabled()], userOpt.getValue());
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }


    /**
     * Single-day sleep read starting at index Days. After each full day (slot 95) the next lower
     * index is read, and the read ends at an index without records or once the index goes below 0.
     * The raw packet strings are returned, not SleepData records.
     */
    @Override
    public synchronized BluetoothData readSleepData(int Days, String source) {
        int days = Days;

        log("getSleepData | Days: " + days, "e");
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    sleepDataList = new ArrayList<SleepData>();
                    rawSleepDataList = new ArrayList<String>();
                    sleepDataIndex = days;
                    syncAll = false;
                    // Armed here because getSleepDataByDay arms no latch.
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByDay();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        BluetoothData result = new BluetoothData();
                        result.setSleepDatas(rawSleepDataList);
                        disconnectWithDelay();
                        return result;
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }


    /**
     * Builds the goals command from the cached goals. Each of five slots gets one bit and one
     * value: a set goal sends its value with bit 1, an unset goal a fixed filler value with bit 0,
     * and the fifth slot is always off. For example, with only steps and distance set the bits
     * grow "1", "01", "101", "0101", "00101", which is hex 5, padded to 05.
     */
    private void setTarget() {
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setTarget")) {
            return;
        }

        int stepsGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Steps).intValue();
        int caloriesGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Calories).intValue();
        int activeTimeGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.IntensityMinutes).intValue();
        float distanceGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Distance) ;

        // one bit per goal, each new bit is prepended
        String bitmask = "";
        String parameters = "";

        if(stepsGoal == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(99998, 0);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(stepsGoal, 0);
        }

        if(caloriesGoal == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(9999, 1);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(caloriesGoal, 1);
        }

        // Scaled by 100 and truncated to an int, e.g. 5.25 becomes 525.
        float distanceGoalInMeter = distanceGoal * 100;
        if(distanceGoalInMeter == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(9999, 2);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString((int) distanceGoalInMeter, 2);
        }

        if(activeTimeGoal == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(1439, 3);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(activeTimeGoal, 3);
        }

        bitmask = "0" + bitmask;
        parameters = parameters + StringUtils.intLongToHexString(1439, 4);

        // The bit string is read as binary and padded to two hex digits.
        bitmask = StringUtils.binaryToHex(bitmask);
        bitmask = StringUtils.pad(bitmask, "0", 2, true);

        // Code 0x0B, then the five values, then the bitmask.
        String cmd = StringUtils.byteToHexString((byte) 0x0B) + parameters + bitmask;
        cmd = wrapCommand(cmd);
        log("setTarget | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Same encoding as setTarget() but with goals from user; a null goal counts as unset and gets
     * the filler value.
     */
    private void setTarget(IxsanexUser user) {
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: JStyle", "i");

        if (!isBluetoothServiceValid("setTarget")) {
            return;
        }
        int stepsGoal = user.getStepsGoal() == null ? 0 : user.getStepsGoal().intValue();
        int caloriesGoal = user.getBurntCaloriesGoal() == null ? 0 : user.getBurntCaloriesGoal().intValue();
        int activeTimeGoal = user.getIntensityMinutesGoal() == null ? 0 : user.getIntensityMinutesGoal();
        float distanceGoal = user.getDistanceGoal() == null ? 0 : user.getDistanceGoal().floatValue();

        // one bit per goal, each new bit is prepended
        String bitmask = "";
        String parameters = "";

        if(stepsGoal == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(99998, 0);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(stepsGoal, 0);
        }

        if(caloriesGoal == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(9999, 1);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(caloriesGoal, 1);
        }

        float distanceGoalInMeter = distanceGoal * 100;
        if(distanceGoalInMeter == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(9999, 2);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString((int) distanceGoalInMeter, 2);
        }

        if(activeTimeGoal == 0) {
            bitmask = "0" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(1439, 3);
        }else{
            bitmask = "1" + bitmask;
            parameters = parameters + StringUtils.intLongToHexString(activeTimeGoal, 3);
        }

        bitmask = "0" + bitmask;
        parameters = parameters + StringUtils.intLongToHexString(1439, 4);

        bitmask = StringUtils.binaryToHex(bitmask);
        bitmask = StringUtils.pad(bitmask, "0", 2, true);

        String cmd = StringUtils.byteToHexString((byte) 0x0B) + parameters + bitmask;
        cmd = wrapCommand(cmd);
        log("setTarget | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Sends the profile: sex (1 for "M", anything else 0), age from birthday, then height, weight
     * and stride truncated to whole numbers. A null argument throws during unboxing or equals,
     * which the public callers' catch handles.
     */
    private void setUserInfo(String sex, Integer height, Float weight, Float stepLength, String birthday) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setUserInfoCallback")) {
            return;
        }

        int bSex = sex.equals("M") ? 1 : 0;

        int age = GeneralUtil.getInstance().getAge(birthday);
        int bHeight = height;
        int bWeight = weight.intValue();
        int bStepLength = stepLength.intValue();

        log("SetUserInfo | HEIGHT: " + height, "i");

        String cmd = StringUtils.byteToHexString((byte) 0x02) + StringUtils.intToHexString(bSex);
        cmd += StringUtils.intToHexString(age);
        cmd += StringUtils.intToHexString(bHeight);
        cmd += StringUtils.intToHexString(bWeight);
        cmd += StringUtils.intToHexString(bStepLength);
        cmd = wrapCommand(cmd);
        log("SetUserInfo | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }


    /**
     * The id string is inserted as hex text, so it must consist of hex digits.
     */
    @Override
    public void setDeviceId(String id) {
        log("setDeviceId", "i");
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setDeviceId")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x05) + id;
        cmd = wrapCommand(cmd);
        log("SetDeviceId | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Code 0x49, a fixed 01, then mode ordinal + 1, so the first DEVICE_MODE constant goes out as
     * 01.
     */
    @Override
    public void setDeviceMode(BaseTrackerBluetoothManager.DEVICE_MODE mode) {
        countDownLatch = new CountDownLatch(1);
        log("setDeviceMode", "i");

        if (!isBluetoothServiceValid("setDeviceMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x49) + StringUtils.intToHexString(0x01) + StringUtils.intToHexString(mode.ordinal() + 1);
        cmd = wrapCommand(cmd);
        log("setDeviceMode | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The ordinal is written in decimal and padded, which matches hex for 0 and 1: Auto becomes
     * 00, Manual 01.
     */
    private void setSleepMode(TrackerMode mode) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setSleepMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x74);
        cmd += StringUtils.pad(Integer.toString(mode.ordinal()), "0", 2, true);
        cmd = wrapCommand(cmd);
        log("setSleepMode | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Requests the sleep packets of one index and then decrements sleepDataIndex; below 0 it
     * reports success instead. It arms no latch because reads continue from the reply handler
     * mid-read; readSleepData arms one before the first request.
     */
    private void getSleepDataByDay() {
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        }

        if (sleepDataIndex < 0) {
            //all sleep data have been returned
            triggerCallback(bluetoothData, true, null);
            return;
        }

        // The index goes out as one hex byte padded to two digits, e.g. 10 as 0x0A.
        String index = StringUtils.intToHexString(sleepDataIndex);

        String cmd = StringUtils.byteToHexString((byte) 0x43) + StringUtils.pad(index, "0", 2, true);
        cmd = wrapCommand(cmd);
        log("getSleepData | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
        if (sleepDataIndex >= 0) {
            sleepDataIndex--;
        }
    }

    /**
     * Same command as getSleepDataByDay; used for the first request of a full sync and for every
     * follow-up the 0x43 branch sends.
     */
    private void getSleepDataByLastSyncDate() {
        if (!isBluetoothServiceValid("getSleepDataCallback")) {
            return;
        }

        log("getSleepData | sleepDataIndex: " + sleepDataIndex, "i");

        if (sleepDataIndex < 0) {
            triggerCallback(bluetoothData, true, null);
            return;
        }

        String index = StringUtils.intToHexString(sleepDataIndex);

        String cmd = StringUtils.byteToHexString((byte) 0x43) + StringUtils.pad(index, "0", 2, true);
        cmd = wrapCommand(cmd);
        log("getSleepData | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
        if (sleepDataIndex >= 0) {
            sleepDataIndex--;
        }
    }

    /**
     * setOTA does not reset the latch; setDfuToTracker arms it before the call and waits for the
     * reply.
     */
    private void setOTA() {
        if (!isBluetoothServiceValid("setOTA")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x47);
        cmd = wrapCommand(cmd);
        log("setOTA | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Code 0x76 followed by the maximum heart rate.
     */
    private void setMaxHR(int maxHR) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setMaxHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x76);
        cmd += StringUtils.intToHexString(maxHR);
        cmd = wrapCommand(cmd);
        log("setMaxHR | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Sends only the maximum heart rate and closes the connection after a delay on success.
     */
    public synchronized BluetoothData setMaxHRToTracker(int trackerMaxHR, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setMaxHR(trackerMaxHR);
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Sends which values the display shows: steps, distance, intensity minutes, a fixed 0,
     * calories, then time and date turned on and a kilometer flag of 0. Each value is written as
     * decimal padded to two characters, which gives the intended byte only for 0 to 9, e.g. 1
     * becomes 01.
     */
    private void setCustomDisplay(List<UserOption> mUserOpts) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setCustomDisplay")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        int steps, distance, IntensityMins, calories;
        int time = 1, date = 1, kilometer = 0;

        // Options are looked up by UserOptionsType ordinal, so the list must follow that enum's
        // order.
        steps = mUserOpts.get(UserOptionsType.Steps.ordinal()).getEnabled();
        distance = mUserOpts.get(UserOptionsType.Distance.ordinal()).getEnabled();
        IntensityMins = mUserOpts.get(UserOptionsType.IntensityMins.ordinal()).getEnabled();
        calories = mUserOpts.get(UserOptionsType.Calories.ordinal()).getEnabled();



        String cmd = StringUtils.byteToHexString((byte) 0x31) + StringUtils.pad(Integer.toString(steps),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(distance),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(IntensityMins),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(0),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(calories),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(time),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(date),"0",2,true);
        cmd += StringUtils.pad(Integer.toString(kilometer),"0",2,true);
        cmd = wrapCommand(cmd);
        log("setCustomDisplay | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The code string is inserted as hex text after code 0x40.
     */
    @Override
    public void setPairingCode(String pairingCode) {
        log("SetCode: " + pairingCode, "i");
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("SetCode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x40);
        cmd += pairingCode;
        cmd = wrapCommand(cmd);
        log("SetCode | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The 0x27 reply fills the formatted version and model on bluetoothData.
     */
    @Override
    public void getVersion() {
        log("getVersion", "i");
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getVersion")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        String cmd = StringUtils.byteToHexString((byte) 0x27);
        cmd = wrapCommand(cmd);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The 0x42 reply fills the device ID on bluetoothData.
     */
    @Override
    public void getDeviceId() {
        log("getDeviceId", "i");
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getDeviceId")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x42);
        cmd = wrapCommand(cmd);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The 0x45 reply fills the serial number on bluetoothData.
     */
    @Override
    public void getSerialID() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getSerialID")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }


        String cmd = StringUtils.byteToHexString((byte) 0x45);
        cmd = wrapCommand(cmd);
        log("getSerialID | Command: 0x" + cmd, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The 0x41 reply fills year through second on bluetoothData.
     */
    @Override
    public void getDeviceTime() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getDeviceTimeCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x41);
        cmd = wrapCommand(cmd);
        log("getDeviceTime | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The time text must follow yyyy/MM/dd HH:mm:ss for the helper to encode it.
     */
    @Override
    public void setTime(String time) {
        log("SetTime: " + time, "i");
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setTime")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x01);
        cmd += StringUtils.convertDateTimeToHexStringCommandJStyle(time, "yyyy/MM/dd HH:mm:ss");
        cmd = wrapCommand(cmd);
        log("SetTime | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * 01 selects the 24-hour display. If the service check fails it returns without reporting, so
     * the caller's wait ends only by its timeout.
     */
    @Override
    public void setTimeFormat(boolean is24Hr) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("set24HrCallback")) {
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x37);
        if (is24Hr) {
            cmd += "01";
        } else {
            cmd += "00";
        }

        cmd = wrapCommand(cmd);
        log("Set24Hr | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * 00 selects kilometers and 01 the other unit.
     */
    @Override
    public void setDistanceUnit(boolean isKM) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setDistUnitCallback")) {
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x0F);
        if (isKM) {
            cmd += "00";
        } else {
            cmd += "01";
        }

        cmd = wrapCommand(cmd);
        log("SetDistUnit | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Code 0x35 followed by the Enabled ordinal, 00 or 01.
     */
    private void setWristRaise(Enabled _value, String wrist) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setWristRaise")) {
            return;
        }
        //WRIST RAISE - 35 ON/OFF
        String cmd = StringUtils.byteToHexString((byte) 0x35);
        cmd += StringUtils.pad(Integer.toString(_value.ordinal()), "0", 2, true);
        cmd = wrapCommand(cmd);
        log("setWristRaise | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    private void setMoveAlert(MoveAlert moveAlert) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setMoveAlert")) {
            return;
        }
        // Times must be "HH:mm"; their digits are inserted as hex text, so "09:30" goes out as the
        // bytes 09 30.
        String startHour = moveAlert.getStartTime().split(":")[0];
        String startMin = moveAlert.getStartTime().split(":")[1];
        String endHour = moveAlert.getEndTime().split(":")[0];
        String endMin = moveAlert.getEndTime().split(":")[1];

        // Disabled sends 00 and any other enabled value FF.
        String enabledStr = moveAlert.getEnabled() == 0 ? "00" : "FF";

        //60, 90 or 120
        int interval = 0;
        // Interval index 0, 1 or 2 picks 60, 90 or 120; any other value falls back to 60.
        if (moveAlert.getInterval() == 0) {
            interval = 60;
        } else if (moveAlert.getInterval() == 1) {
            interval = 90;
        } else if (moveAlert.getInterval() == 2) {
            interval = 120;
        } else {
            interval = 60;
        }

        // The step threshold grows with the interval at 250 per 60: 90 gives 375 and 120 gives
        // 500.
        int threshold = 250;
        if (interval == 60) {
            threshold = 250;
        } else if (interval == 90) {
            threshold = 375;
        } else if (interval == 120) {
            threshold = 500;
        }

        //MOVE ALERT - 25 START TIME END TIME ON/OFF INTERVAL THRESHOLD_STEPS
        String cmd = StringUtils.byteToHexString((byte) 0x25) + startHour + startMin + endHour + endMin + enabledStr + StringUtils.intToHexString(interval) + StringUtils.intLongToHexString(threshold, 4);
        cmd = wrapCommand(cmd);
        log("setMoveAlert | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Off is sent as level 7 and On as level 0, each padded to two digits.
     */
    private void setBrightnessLevel(Enabled _value) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setBrightnessLevel")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        int level = 0;
        if (_value.ordinal() == 0) {
            level = 7;
        } else {
            level = 0;
        }
        String cmd = StringUtils.byteToHexString((byte) 0x68) + StringUtils.pad(Integer.toString(level), "0", 2, true);
        cmd = wrapCommand(cmd);
        log("setBrightnessLevel | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Requests day stepIndex with code 0x07 and advances the cursor; once stepIndex reaches
     * NUM_DAYS it hands the activity and intensity lists to bluetoothData and reports success.
     * With NUM_DAYS 3, indexes 1 and 2 follow the 0x48 request. It arms no latch, since the 0x07
     * and 0x48 branches call it mid-read.
     */
    private void getSomeDaySteps() {
        log("getSomeDaySteps: stepIndex: " + stepIndex + ", NUM_DAYS: " + NUM_DAYS + ", fitness sync date : " + IxsanexCache.getInstance().getmFitnessLastSyncDate(), "i");
        if (stepIndex >= NUM_DAYS) {
            if (bluetoothData == null) {
                bluetoothData = new BluetoothData();
            }
            bluetoothData.setActivityBandDatas(activityList);
            bluetoothData.setAggIntensityMinsDataList(aggIntensityMinsDataList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        } else {
            String index = StringUtils.intToHexString(stepIndex);

            String cmd = StringUtils.byteToHexString((byte) 0x07) + StringUtils.pad(index, "0", 2, true);
            cmd = wrapCommand(cmd);
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));

            stepIndex++;
        }
    }

    /**
     * Asks with code 0x48 for the current totals using stepIndex, which is 0 when called from
     * getSteps, and leaves stepIndex at 1 for the per-day requests.
     */
    private void getRealTimeSteps() {
        log("getRealTimeSteps: ------- getrealstep ---------", "i");
        String index = StringUtils.intToHexString(stepIndex);

        String cmd = StringUtils.byteToHexString((byte) 0x48) + StringUtils.pad(index, "0", 2, true);
        log("getRealTimeSteps: command " + cmd, "i");
        cmd = wrapCommand(cmd);
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));

        stepIndex++;
    }

    /**
     * Starts a step read: clears the day and intensity lists, sets the day count and sends the
     * 0x48 request; its intensity-minutes reply then starts the per-day chain.
     */
    private void getSteps(int days) {
        countDownLatch = new CountDownLatch(1);

        log("getSteps: GetSteps - " + days, "i");
        stepIndex = 0;

        if (!isBluetoothServiceValid("getSteps")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        activityList.clear();
        aggIntensityMinsDataList.clear();
        NUM_DAYS = days;
        getRealTimeSteps();
    }

    /**
     * Prepares and sends all alarm slots. Missing slots up to five are filled with disabled
     * entries at 00:00 with no label; a longer list keeps its extra entries, but only MAX_ALARM
     * slots are sent. A failed service check returns without reporting.
     */
    private void setAlarm(List<AlarmData> alarmDataList) {
        log("setAlarm", "i");
        countDownLatch = new CountDownLatch(1);

        alarmIndex = 0;
        mAlarmList.clear();

        log("SetAlarm | Type: JStyle", "i");
        if (!isBluetoothServiceValid("setAlarm")) {
            return;
        }

        List<AlarmData> alarmList = new ArrayList<AlarmData>();
        if (alarmDataList != null) {
            alarmList.addAll(alarmDataList);
        }

        // fill up to five slots with disabled alarms
        for (int i = 0; i < 5; i++) {
            AlarmData alarmData = new AlarmData();
            if (i >= alarmList.size()) {
                alarmData.setRepeatDays(false);
                alarmData.setEnabled(AlarmItem.ALARM_STATE.DISABLE.ordinal());
                alarmData.setRepeatDays(false);
                alarmData.setTime("00:00");
                alarmData.setLabel("");
                alarmList.add(alarmData);
            }
        }

        mAlarmList = alarmList;

        log("SET_ALARM", "alarm size: " + mAlarmList.size());
        setSingleAlarmItem();
    }

    /**
     * Sends slot alarmIndex in two commands, then setSingleAlarmLabel moves on to the next slot;
     * when alarmIndex reaches MAX_ALARM it reports success. Nothing waits for replies in between,
     * so five slots send ten commands in one call chain.
     */
    private void setSingleAlarmItem() {
        if (alarmIndex == MAX_ALARM) {
            //last alarm has been updated, return success bluetooth data
            triggerCallback(null, true, null);
            return;
        }

        AlarmData alarmData = mAlarmList.get(alarmIndex);
        // Without repeat days, an enabled alarm gets the default for enabled alarms and any other
        // state the other default.
        if (alarmData.getRepeatDays() == null) {
            if (alarmData.getEnabled() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                alarmData.setRepeatDays(true);
            } else {
                alarmData.setRepeatDays(false);
            }
        }
        List<AlarmData.ALARM_STATE> repeatDays = alarmData.getRepeatDays();
        String time = alarmData.getTime();
        String timeStr[] = time.split(":");
        // Code 0x23, slot, enabled state, then hour and minute digits as hex text, followed by one
        // byte per repeat-day state ordinal.
        String cmd = StringUtils.byteToHexString((byte) 0x23) + StringUtils.intToHexString(alarmIndex) + StringUtils.intToHexString(alarmData.getEnabled()) + timeStr[0] + timeStr[1];
        for (AlarmData.ALARM_STATE date : repeatDays) {
            cmd += StringUtils.intToHexString(date.ordinal());
        }


        // Labels are upper-cased and cut to 15 characters.
        String LABEL = alarmData.getLabel().toUpperCase();
        if (!LABEL.equals("") && LABEL.length() > 15) {
            LABEL = LABEL.substring(0, 15);
        }

        // The first command carries the full label length and its first two characters as ASCII;
        // the rest goes in the second command. For "Morning run" the first sends length 11 and
        // "MO", the second "RNING RUN".
        int firstPartLength = Math.min(2, LABEL.length());
        String labelStr = "";
        if (!LABEL.equals("")) {

            //split the label we only pass first 2 character
            labelStr = LABEL.substring(0, firstPartLength);
            try {
                labelStr = StringUtils.byteArrayToHexString(labelStr.getBytes("US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                disconnect();
                return;
            }

            cmd += StringUtils.intToHexString(LABEL.length()) + labelStr;

        }


        cmd = wrapCommand(cmd);
        log("SetAlarm | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));

        if (!LABEL.equals("")) {
            setSingleAlarmLabel(LABEL.substring(firstPartLength, LABEL.length()), false);
        } else {
            // second set command
            setSingleAlarmLabel("", false);
        }
    }

    /**
     * Sends the rest of a label for slot alarmIndex, then advances to the next slot. getBytes with
     * US-ASCII replaces characters outside ASCII with '?'.
     */
    public void setSingleAlarmLabel(String LABEL, boolean type) {
        log("SET_ALARM_Label:" + LABEL, "i");
        String labelStr = "";

        try {
            labelStr = StringUtils.byteArrayToHexString(LABEL.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            disconnect();
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x23);
        if (!type) {
            // The second command of slot n uses n + 5 as its slot byte, e.g. slot 2 sends 7.
            cmd += StringUtils.intToHexString(alarmIndex + 5);
            cmd += labelStr;
        } else {

            cmd += (alarmIndex + 10);
            cmd += labelStr;
        }
        cmd = wrapCommand(cmd);
        log("SetAlarmLabel | Command: 0x" + cmd, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
        alarmIndex++;
        setSingleAlarmItem();
    }

    /**
     * Requests heart-rate history index. The cursor is set to index + 1 first, so the 0x2F
     * branch's follow-up asks for the next index. It arms no latch, as that branch calls it
     * mid-read.
     */
    private void getHistoryHR(int index) {
        if (!isBluetoothServiceValid("getHistoryHR")) {
            return;
        }

        hrIndex = index + 1;

        String cmd = StringUtils.byteToHexString((byte) 0x2F) + StringUtils.intToHexString(index);
        cmd = wrapCommand(cmd);

        log("getHistoryHR | Command: 0x" + cmd, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Starts a history read at index 0 with empty lists and an empty per-date map; the 0x2F branch
     * needs the map to exist.
     */
    private void getHistoryHRByDate() {
        countDownLatch = new CountDownLatch(1);
        hrIndex = 0;
        heartRateDataList = new ArrayList<HeartRateData>();
        fullHeartRateDataList = new ArrayList<HeartRateData>();
        aggRawHRDataMap = new HashMap<String, BluetoothData.AggRawHRData>();

        getHistoryHR(hrIndex);
    }

    /**
     * Same start as getHistoryHRByDate, used after a live measurement to collect what the tracker
     * stored.
     */
    private void getRealTimeHR() {
        countDownLatch = new CountDownLatch(1);
        heartRateDataList = new ArrayList<HeartRateData>();
        fullHeartRateDataList = new ArrayList<HeartRateData>();
        aggRawHRDataMap = new HashMap<String, BluetoothData.AggRawHRData>();

        getHistoryHR(0);
    }


    /**
     * Requests workout record index with code 0x95; arms no latch, since the 0x95 branch calls it
     * for each following record.
     */
    private void getWorkoutRecord(int index) {
        if (!isBluetoothServiceValid("getWorkoutRecord")) {
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x95) + StringUtils.intToHexString(index);
        cmd = wrapCommand(cmd);

        log("getWorkoutRecord: getWorkoutRecord | Command: 0x" + cmd, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Starts a workout read at record 0 with an empty list.
     */
    private void getWorkoutByDate() {
        countDownLatch = new CountDownLatch(1);
        workoutIndex = 0;
        workoutDataList = new ArrayList<WorkoutData>();

        getWorkoutRecord(workoutIndex);
    }

    /**
     * The 0x20 reply stores the mode byte as the status of a new bluetoothData.
     */
    private void getWorkoutMode() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getWorkoutMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x20);
        cmd = wrapCommand(cmd);
        log("getWorkoutMode | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Only the last entry in the list is sent. An empty list returns without sending and reports
     * success at once, so the caller's wait is released.
     */
    private void setPresetRHR(List<PresetRHR> presetRHRList) {
        log("setPresetRHR", "i");
        countDownLatch = new CountDownLatch(1);

        log("setPresetRHR | Type: JStyle", "i");
        if (!isBluetoothServiceValid("setPresetRHR")) {
            return;
        }

        if (presetRHRList == null || presetRHRList.size() == 0) {
            triggerCallback(null, true, null);
            return;
        }
        PresetRHR presetRHR = presetRHRList.get(presetRHRList.size() - 1);

        if (presetRHR == null) {
            return;
        }

        // Without days of week, the entry gets the default for an enabled state or for any other
        // state.
        if (presetRHR.getdayOfWeek() == null) {
            if (presetRHR.getEnabled() == PresetRHR.RHR_STATE.ENABLE.ordinal()) {
                presetRHR.setDefaultDayOfWeek(true);
            } else {
                presetRHR.setDefaultDayOfWeek(false);
            }
        }
        List<PresetRHR.RHR_STATE> dayOfWeek = presetRHR.getdayOfWeek();
        String time = presetRHR.getTime();
        String timeStr[] = time.split(":");

        // Code 0x2A, enabled state, then start hour and minute digits as hex text.
        String cmd = StringUtils.byteToHexString((byte) 0x2A) + StringUtils.intToHexString(presetRHR.getEnabled()) + timeStr[0] + timeStr[1];
        // Default duration 300; the end time is start + duration / 60 minutes, e.g. 07:58 with 300
        // gives 08:03, and Calendar carries past midnight, so 23:58 gives 00:03.
        int duration = 300;
        if (presetRHR.getDuration() != null) {
            duration = presetRHR.getDuration();
        }

        //Calculate end date based on Duration
        Calendar cal = Calendar.getInstance();
        cal.set(0, 0, 0, Integer.parseInt(timeStr[0]), Integer.parseInt(timeStr[1]));
        cal.add(Calendar.MINUTE, duration / 60);

        cmd += String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", cal.get(Calendar.MINUTE));

        // A leading 0, then the day states from last to first, so the first entry becomes the
        // lowest bit: seven entries with ordinals 1,0,0,0,0,0,1 give 01000001, hex 41.
        String weekBit = "0";
        for (int i = dayOfWeek.size() - 1; i >= 0; i--) {
            weekBit += dayOfWeek.get(i).ordinal();
        }
        weekBit = StringUtils.binaryToHex(weekBit);
        // A single hex digit is padded to two.
        if (weekBit.length() == 1) {
            weekBit = "0" + weekBit;
        }

        cmd += weekBit;
        cmd = wrapCommand(cmd);
        log("SetPresetRHR | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Code 0x4D, the type padded to two characters, a fixed 12, then the message as ASCII hex. If
     * the encoding fails the message part stays empty.
     */
    private void setNotification(String type, String str) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setNotification")) {
            return;
        }

        String msgStr = "";
        try {
            msgStr = StringUtils.byteArrayToHexString(str.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
        }

        log("setNotification | type: " + type + ", message: " + str, "i");


        String cmd = StringUtils.byteToHexString((byte) 0x4D) + StringUtils.pad(type, "0", 2, true);
        cmd += StringUtils.intToHexString(12);
        cmd += msgStr;
        cmd = wrapCommand(cmd);

        log("setNotification | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Code 0x19 with 00 or 01; the 0x19 reply reports tracker states that fail the command.
     */
    private void setStartHR(Enabled flag) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setStartHR")) {
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x19);
        cmd += StringUtils.pad(Integer.toString(flag.ordinal()), "0", 2, true);
        cmd = wrapCommand(cmd);
        log("setStartHR | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * The 0x13 reply fails the command when the level byte is below 2.
     */
    private void getBatteryStatus() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getBatteryStatus")) {
            return;
        }

        String cmd = StringUtils.byteToHexString((byte) 0x13);
        cmd = wrapCommand(cmd);
        log("getBatteryStatus | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * isStopHR is updated before the command goes out, so after Off no live reading or error
     * reaches the listener even if one is already on its way.
     */
    private void setRealTimeHR(Enabled flag) {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setRealtimeHR")) {
            return;
        }

        isStopHR = flag == Enabled.On ? false : true;

        String cmd = StringUtils.byteToHexString((byte) 0x2C);
        cmd += StringUtils.pad(Integer.toString(flag.ordinal()), "0", 2, true);
        cmd = wrapCommand(cmd);
        log("setRealtimeHR | Command: 0x" + cmd, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
    }

    /**
     * Starts the MVPA read over day indexes 0 to numDays - 1, capped at 30, so 45 gives 30. It
     * reads the formatted version from bluetoothData, so getVersion must have filled it first. It
     * uses stepIndex and NUM_DAYS, the same fields as the step read.
     */
    public void getMVPA(int numDays){
        log("GetMVPA", "i");
        countDownLatch = new CountDownLatch(1);
        ConfigFeatureManager configFeatureManager = new ConfigFeatureManager("https://live.tracker-service.example/api");
        NUM_DAYS = numDays > 30 ? 30 : numDays;
        stepIndex = 0;

        if (!isBluetoothServiceValid("getMVPA")) {
            return;
        }

        // The firmware version is compared part by part as numbers, so for example "0.10.0" is
        // above "0.7.1". At or below "0.7.1" the last packet index is fixed at 7A; newer versions
        // take it from the feature config per product.
        if(bluetoothData.getFormattedVer().equalsIgnoreCase("") || GeneralUtil.compareVersion(bluetoothData.getFormattedVer(), "0.7.1") <= 0){
            maxMvpaIndex = "7A";
        }else{
            maxMvpaIndex = configFeatureManager.getMvpaMaxIndex(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
        }
        log("GetMVPA | fw version: " + bluetoothData.getFormattedVer() + " ---> maxMvpaIndex: " + maxMvpaIndex, "i");

        mvpaDataList.clear();

        callGetMVPA();
    }

    /**
     * Requests the MVPA packets of day stepIndex with code 0x91 and advances; once stepIndex
     * reaches NUM_DAYS it puts mvpaDataList on bluetoothData and reports success. It arms no
     * latch, as the 0x91 branch calls it mid-read.
     */
    private void callGetMVPA(){
        String index = "";
        log("GetMVPA | index:" + stepIndex + ", NUM_DAYS: " + NUM_DAYS, "i");
        if (stepIndex >= NUM_DAYS) {
            if (bluetoothData == null) {
                bluetoothData = new BluetoothData();
            }
            bluetoothData.setMvpaDataList(mvpaDataList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        } else {
            index = StringUtils.intToHexString(stepIndex);
            index = StringUtils.pad(index, "0", 2, true);
            String cmd = StringUtils.byteToHexString((byte) 0x91) + index;

            cmd = wrapCommand(cmd);
            log("GetMVPA | Command: 0x" + cmd, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(cmd));
            stepIndex++;
        }
    }

    /**
     * Pushes the current time, units, goals, user info and settings to the tracker.
     */
    @Override
    public synchronized BluetoothData setTrackerData(Tracker activeTracker, Integer trackerTimeFormat, Integer trackerMaxHR, Boolean setGoals) {
        // Each step waits at most 10 seconds, and the first failing step returns its message. The
        // steps run in order: time, time format, distance unit, goals (only when setGoals), user
        // info, sleep mode, max HR, display, wrist raise, move alert, alarms, preset RHR. When
        // setGoals is false, the check after the goals step sees the distance-unit result.
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    // Connects straight to activeTracker's address, with no search fallback.
                    connect(activeTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                    // The phone's current time, formatted as setTime expects.
                    setTime(GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy/MM/dd HH:mm:ss"));
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (ixsanexUser.getTimeFormat() == 0) {
                            setTimeFormat(false);
                        } else {
                            setTimeFormat(true);
                        }
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            // Metric distance when the height unit is missing or "cm".
                            if (ixsanexUser.getHeightUnit() == null || ixsanexUser.getHeightUnit().equals("cm")) {//set to metric for JStyle tracker
                                setDistanceUnit(true);
                            } else {
                                setDistanceUnit(false);
                            }
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                if (setGoals) {
                                    setTarget();
                                    countDownLatch.await(10, TimeUnit.SECONDS);
                                }

                                if (lastCommentSuccess) {
                                    setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                                    countDownLatch.await(10, TimeUnit.SECONDS);
                                    if (lastCommentSuccess) {
                                        UserOption userOpt = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
                                        if (Enabled.values()[userOpt.getEnabled()] == Enabled.On) {
                                            setSleepMode(TrackerMode.Auto);
                                        } else {
                                            setSleepMode(TrackerMode.Manual);
                                        }
                                        countDownLatch.await(10, TimeUnit.SECONDS);
                                        if (lastCommentSuccess) {
                                            setMaxHR(trackerMaxHR);
                                            countDownLatch.await(10, TimeUnit.SECONDS);
                                            if (lastCommentSuccess) {
                                                setCustomDisplay(IxsanexCache.getInstance().getUserOptions());
                                                countDownLatch.await(10, TimeUnit.SECONDS);
                                                if (lastCommentSuccess) {
                                                    UserOption wristOpt = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal());
                                                    setWristRaise(Enabled.values()[wristOpt.getEnabled()], wristOpt.getValue());
                                                    countDownLatch.await(10, TimeUnit.SECONDS);
                                                    if (lastCommentSuccess) {
                                                        setMoveAlert(IxsanexCache.getInstance().getMoveAlert());
                                                        countDownLatch.await(10, TimeUnit.SECONDS);
                                                        if (lastCommentSuccess) {
                                                            // setAlarm sends every slot and reports success
                                                            // itself, so this wait ends after the last write.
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
                                                            return generateBluetoothData(String.valueOf(105), "Failed to set move alert");
                                                        }
                                                    } else {
                                                        return generateBluetoothData(String.valueOf(105), "Failed to set wrist raise");
                                                    }
                                                } else {
                                                    return generateBluetoothData(String.valueOf(105), "Failed to set custom display");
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
                } else {
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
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
     * Connects to activeTracker's address and writes its stored token as the device ID; success
     * returns an empty BluetoothData.
     */
    @Override
    public synchronized BluetoothData setupTracker(boolean isReset, Tracker activeTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(activeTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(activeTracker.getStepsTrackerToken());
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Sends the pairing code and disconnects in every outcome except Bluetooth being off; success
     * returns the current bluetoothData.
     */
    @Override
    public synchronized BluetoothData setTrackerPairingCode(String pairingCode, Tracker activeTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(activeTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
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
            return bluetoothData;
        }
    }

    /**
     * Scans, connects to the nearest matching device and reads version, device ID and serial in
     * turn onto the same bluetoothData, then adds the device's address and name to it.
     */
    @Override
    public synchronized BluetoothData getTrackerDeviceID() {
        try {
            if (initBluetooth()) {

                //Scan for devices
                Logger.info(SparkTrackerBluetoothManager.class, "Scanning for nearest device...");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    initScanFilters();
                }
                scanAllDevice(true, null);
                countDownLatch.await(10, TimeUnit.SECONDS);
                // The nearest device is chosen by getNearestDevice over the scan results.
                BLEDevice nearestDevice = BluetoothHelper.getInstance().getNearestDevice(deviceList);

                if(nearestDevice != null){
                        connect(nearestDevice.getDevice().getAddress());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if(mConnectionState == BLE_STATE.STATE_CONNECTED) {
                            getVersion();
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            if(lastCommentSuccess) {
                                getDeviceId();
                                countDownLatch.await(10, TimeUnit.SECONDS);
                                if(lastCommentSuccess) {
                                    getSerialID();
                                    countDownLatch.await(10, TimeUnit.SECONDS);
                                    if(lastCommentSuccess) {
                                        bluetoothData.setMacAddress(nearestDevice.getDevice().getAddress());
                                        bluetoothData.setDeviceName(nearestDevice.getDevice().getName());
                                        return bluetoothData;
                                    }else{
                                        return generateBluetoothData(String.valueOf(106),"Tracker cannot get serial");
                                    }
                                }else{
                                    return generateBluetoothData(String.valueOf(106), "Tracker cannot get deviceid");
                                }
                            }else{
                                return generateBluetoothData(String.valueOf(106), "Tracker cannot get version");
                            }
                        }
                        else{
                            return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                        }
                    }
                else{
                    return generateBluetoothData(String.valueOf(104), "Devices Not found");
                }
            }
            else{
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }

        }
        catch(Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Reads the serial of the tracker at activeTracker's address; the returned bluetoothData
     * carries it.
     */
    @Override
    public synchronized BluetoothData readSerialNumber(Tracker activeTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(activeTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if(lastCommentSuccess) {
                        return bluetoothData;
                    }else{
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
            return bluetoothData;
        }
    }

    /**
     * Finds the user's tracker by scanning. It connects to the nearest matching device and
     * requires that device's serial to equal the current tracker's and its device ID to equal the
     * user ID in hex. It then stores the device address as the current tracker's ID in the cache.
     * Either mismatch returns 997 "Not user's tracker"; no device returns 104.
     */
    public synchronized BluetoothData searchForUserTracker(String source) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);
            // The scan results are copied into a HashSet for getNearestDevice.
            Set<BLEDevice> mSet = new HashSet<>();
            mSet.addAll(deviceList);
            BLEDevice nearestDevice = BluetoothHelper.getInstance().getNearestDevice(mSet);

            if (nearestDevice != null) {
                connect(nearestDevice.getDevice().getAddress());
                countDownLatch.await(10, TimeUnit.SECONDS);
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber().equalsIgnoreCase(IxsanexCache.getInstance().getCurrentTracker().getSerialNumber())) {
                            getDeviceId();
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                // The user ID is rendered as hex by intToHexString with 6 as its
                                // second argument and compared, ignoring case, with the ID from
                                // the 0x42 reply.
                                String deviceID = StringUtils.intToHexString(IxsanexCache.getInstance().getIxsanexUser().getUserID(), 6);
                                if (bluetoothData.getDeviceID().equalsIgnoreCase(deviceID)) {
                                    Tracker currentTracker = IxsanexCache.getInstance().getCurrentTracker();
                                    // Later calls connect straight to this stored address instead
                                    // of scanning.
                                    currentTracker.setId(nearestDevice.getDevice().getAddress());
                                    IxsanexCache.getInstance().setCurrentTracker(currentTracker);
                                    return new BluetoothData();
                                } else {
                                    return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                                }
                            } else {
                                return generateBluetoothData(String.valueOf(105), "Tracker getDeviceID failed");
                            }
                        } else {
                            return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                        }
                    } else {
                        return generateBluetoothData(String.valueOf(105), "Tracker getSerialID failed");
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
            return bluetoothData;
        }
    }

    /**
     * Same search, but only the serial is checked, against serialNumber; restoreTrackerForDfu uses
     * it when the address is unknown.
     */
    public synchronized BluetoothData searchForUserTrackerSerial(String serialNumber) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }
            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);
            Set<BLEDevice> mSet = new HashSet<>();
            mSet.addAll(deviceList);
            BLEDevice nearestDevice = BluetoothHelper.getInstance().getNearestDevice(mSet);

            if (nearestDevice != null) {
                connect(nearestDevice.getDevice().getAddress());
                countDownLatch.await(10, TimeUnit.SECONDS);
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber().equalsIgnoreCase(serialNumber)) {
                            Tracker currentTracker = IxsanexCache.getInstance().getCurrentTracker();
                            currentTracker.setId(nearestDevice.getDevice().getAddress());
                            IxsanexCache.getInstance().setCurrentTracker(currentTracker);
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
            return bluetoothData;
        }
    }

    /**
     * Set user goals
     */
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser user, String source) {
        // Sends the goals from user; the preference flag is cleared on success and set on failure,
        // and the connection is closed after a delay only on success.
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setTarget(user);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(false);
                        BluetoothData result = new BluetoothData();
                        disconnectWithDelay();
                        return result;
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Sends the distance unit, isKM true selecting kilometers, with the same preference-flag
     * handling as setGoalsToTracker.
     */
    @Override
    public synchronized BluetoothData setUnitToTracker(String source, boolean isKM) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setDistanceUnit(isKM);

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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * timeFormat 1 turns the 24-hour display on and any other value turns it off, with the same
     * preference-flag handling as setGoalsToTracker.
     */
    @Override
    public synchronized BluetoothData setTimeFormatToTracker(String source, int timeFormat) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    if (timeFormat == 1) {
                        setTimeFormat(true);
                    } else {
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Sends the display choices in userOptions, which must be ordered by UserOptionsType ordinal.
     */
    public synchronized BluetoothData setCustomDisplayToTracker(List<UserOption> userOptions, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Sets the tracker's sleep mode to Auto when userOpt is On and to Manual otherwise.
     */
    public synchronized BluetoothData setAutoSleepToTracker(UserOption userOpt, String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    if (Enabled.values()[userOpt.getEnabled()] == Enabled.On) {
                        setSleepMode(TrackerMode.Auto);
                    } else {
                        setSleepMode(TrackerMode.Manual);
                    }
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Starts a live heart-rate measurement whose results reach the listener instead of a return
     * value. The listener is stored first so the reply branches can report through it. The tracker
     * must not be in mode 1 and the battery read must succeed. Then the measurement start and the
     * live-reading commands are sent, the second without waiting, and readings arrive later
     * through the 0x2C branch. Unlike the other entry points, this method is not synchronized.
     */
    public void readRealtimeHR(String source, RealtimeBLEDataListener realtimeBLEDataListener) {
        this.realtimeBLEDataListener = realtimeBLEDataListener;
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            // A failed search only notifies the listener; the method then goes on
                            // to check the connection state.
                            realtimeBLEDataListener.onError();
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getWorkoutMode();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData != null && bluetoothData.getStatus() != 0x01) {

                            getBatteryStatus();
                            // This wait has no timeout.
                            countDownLatch.await();

                            if (lastCommentSuccess) {
                                setStartHR(Enabled.On);
                                countDownLatch.await(10, TimeUnit.SECONDS);

                                if(lastCommentSuccess) {
                                    // Records the measurement start time in the cache and stores
                                    // the last command, which stopRealtimeHR clears.
                                    IxsanexCache.getInstance().appendMeasureRHRList(Calendar.getInstance().getTimeInMillis());
                                    IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_MEASURE_HR");
                                    // isStopHR becomes false here, so live readings flow to the
                                    // listener.
                                    setRealTimeHR(Enabled.On);
                                }else{
                                    disconnect();
                                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                                }
                            }else{
                                disconnect();
                                // The battery failure from the 0x13 branch carries 112; any other
                                // error is reported as 999 "general error".
                                if (Integer.parseInt(bluetoothData.getErrorInfo().getStatus()) == 112) {
                                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                                } else {
                                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(999), "general error"));
                                }
                            }
                        } else {
                            disconnect();
                            realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(111), "invalid tracker mode"));
                        }
                    }else{
                        disconnect();
                        realtimeBLEDataListener.onError();
                    }
                }else{
                    disconnect();
                    realtimeBLEDataListener.onError();
                }
            }else{
                disconnect();
                realtimeBLEDataListener.onError();
            }
        } catch (Exception e) {
            disconnect();
        }
    }

    /**
     * Ends a live measurement. It turns live readings off, drops the listener and stops the
     * measurement. It then reads the heart-rate history from index 0 and returns it on
     * bluetoothData, leaving out readings at or before the stored last record time.
     */
    public BluetoothData stopRealtimeHR(String source) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(source);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Sent first so isStopHR is set before any later reply arrives.
                    setRealTimeHR(Enabled.Off);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        realtimeBLEDataListener = null;
                        setStartHR(Enabled.Off);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            getRealTimeHR();
                            // This wait has no timeout.
                            countDownLatch.await();
                            if (lastCommentSuccess) {
                                IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand(null);
                                return bluetoothData;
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
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LCAT);
        dest.writeTypedList(activityList);
        dest.writeStringList(rawSleepDataList);
        dest.writeTypedList(sleepDataList);
        dest.writeTypedList(mAlarmList);
        dest.writeTypedList(heartRateDataList);
        dest.writeTypedList(workoutDataList);
        dest.writeTypedList(allDayHRDataList);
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
        // The boolean is written as one byte, 1 or 0, and read back as byte != 0.
        dest.writeByte((byte) (isStopHR ? 1 : 0));
        dest.writeInt(hrIndex);
        dest.writeParcelable(workoutData, flags);
        dest.writeInt(workoutIndex);
        // writeValue allows the nullable Long and Boolean to be null.
        dest.writeValue(lastWorkoutDate);
        dest.writeValue(syncAll);
        dest.writeParcelable(allDayHRData, flags);
        dest.writeInt(allDayIndex);
        dest.writeList(hrData);
        dest.writeTypedList(aggVo2MaxDataList);
        dest.writeParcelable(vo2MaxData, flags);
        dest.writeInt(rawStartTime);
        dest.writeString(mSleepLastSync);
        dest.writeLong(mWorkoutLastSync);
        dest.writeString(mHRLastSync);
        dest.writeString(mFitnessLastSync);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
