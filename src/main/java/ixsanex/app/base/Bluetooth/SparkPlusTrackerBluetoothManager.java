/*
 * Drives one model of Bluetooth LE fitness tracker through a request and reply protocol. Each
 * command method creates a new countDownLatch (most do, a few rely on the caller), builds a hex
 * string that starts with an opcode byte, passes it through wrapCommand and writes it to the
 * characteristic. The tracker's replies arrive in parseJStyleCommand, which switches on the first
 * byte, stores parsed values in fields and in bluetoothData, and then either sends the next
 * request of a paged read or ends the exchange with triggerCallback. The public synchronized
 * methods first connect, searching and verifying the tracker when no address is cached, then chain
 * commands: after each one they wait on countDownLatch and check lastCommentSuccess before going
 * on. Paged reads of steps, MVPA, sleep, heart rate, workouts and alarms keep their progress in
 * index fields that the request methods and the reply handler share. The class is Parcelable and
 * writes a fixed subset of its fields in a fixed order.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.Bluetooth.Responses.SparkGetSleepResponse;
import ixsanex.app.base.Bluetooth.Responses.SparkPlusGetWorkoutResponse;
import ixsanex.app.base.model.DeviceMode;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.enummodel.TimeUnit;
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

public class SparkPlusTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {
    private static final String LOG_PREFIX = "SparkPlusTrackerBluetoothManager";

    private String LCAT = "SparkPlusTrackerBluetoothManager";

    /**
     * Per-day FitnessData collected by a steps read. getSteps clears it, and getActivityData looks
     * records up by their yyyy-MM-dd date string. The history path stores a date only when no
     * record for it exists yet, so a date normally appears once.
     */
    private ArrayList<FitnessData> activityList = new ArrayList<>();
    private int deviceYear = 0;
    private int deviceMonth = 0;
    private int deviceDay = 0;
    /**
     * Index of the next day or page to request. The steps read (getRealTimeSteps, getSomeDaySteps)
     * and the MVPA read (callGetMVPA) both use it. Each of those reads resets it to 0 before it
     * starts, so the two reads must not overlap.
     */
    private int stepIndex = 0;
    /**
     * Upper bound for stepIndex. getSteps sets it to the requested day count, and getMVPA sets it
     * to that count capped at 30. When stepIndex reaches it, the request method delivers the
     * collected lists instead of sending another request.
     */
    private int NUM_DAYS = 15;
    /**
     * Hex strings of the sleep packets of the session being assembled. A full sync empties it each
     * time a session becomes a SleepData. readSleepData returns it unchanged as the raw result.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<>();
    private List<SleepData> sleepDataList = new ArrayList<>();
    /**
     * Day index of the next sleep request. Each request sends the current value and then
     * decrements it, and a value below 0 makes the next call end the read with success.
     */
    private int sleepDataIndex = 0;
    /**
     * Position in mAlarmList of the alarm being written. It goes from 0 to MAX_ALARM as
     * setSingleAlarmItem and setSingleAlarmLabel call each other.
     */
    private int alarmIndex = 0;
    private int MAX_ALARM = 5;
    private int timeIndex = 0;
    /**
     * Set to true when real-time heart rate is switched off through setRealTimeHR. The reply
     * handler then stops passing real-time readings and start errors to realtimeBLEDataListener,
     * even if packets are still arriving.
     */
    private boolean isStopHR = false;
    private List<AlarmData> mAlarmList = new ArrayList<>();
    private int hrIndex = 0;
    /**
     * Samples of the day currently being filled. It can already hold samples that an earlier
     * record of the same day stored in aggRawHRDataMap, and new samples are appended to that same
     * list.
     */
    private List<HeartRateData> heartRateDataList = new ArrayList<>();
    /**
     * Every heart-rate sample read in the current read, across all days, in arrival order. It is
     * handed to bluetoothData when the read ends.
     */
    private List<HeartRateData> fullHeartRateDataList = new ArrayList<>();
    private BluetoothData.AggRawHRData aggRawHRData;
    /**
     * Heart-rate samples grouped by day, keyed by a yyyy-MM-dd string. It stays null until
     * getHistoryHRByDate or getRealTimeHR creates it, and it is not written to the Parcel.
     */
    private HashMap<String, BluetoothData.AggRawHRData> aggRawHRDataMap;
    private List<WorkoutData> workoutDataList = new ArrayList<>();
    /**
     * Workout record still being assembled across reply packets. It is passed into each
     * SparkPlusGetWorkoutResponse and replaced with the one it returns, so it is non-null while a
     * record is open.
     */
    private WorkoutData workoutData;
    /**
     * Index of the workout record to request next. getWorkoutByDate starts it at 0, and it grows
     * by one whenever a last packet arrives and the read goes on.
     */
    private int workoutIndex = 0;
    private Long lastWorkoutDate;
    /**
     * True during syncStepsTracker: sleep packets are grouped into SleepData and days with no data
     * do not end the read. False for readSleepData, where packets stay raw and the first day
     * without data ends the read.
     */
    private Boolean syncAll = false;
    private List<AllDayHRData> allDayHRDataList = new ArrayList<>();
    private AllDayHRData allDayHRData;
    private HashMap dataObj = new HashMap<>();
    /**
     * Hex text of the packet index that marks the last MVPA packet of a day. getMVPA sets it, and
     * the handler compares it with the reply's second byte printed as hex.
     */
    private String maxMvpaIndex;
    private int allDayIndex = 0;
    private int allDayMax = 0;
    /**
     * Date of the MVPA day being read, as yyyy-MM-dd. The header packet sets it, and the day's
     * data packets copy it onto each MVPAData.
     */
    private String date;
    private List<Integer> hrData = new ArrayList<>();
    /**
     * Group count announced by the MVPA header packet. The day's data packets use it to work out
     * how many packets to expect.
     */
    private int count;
    private List<AggIntensityMinsData> aggIntensityMinsDataList = new ArrayList<>();
    private List<AggVo2MaxData> aggVo2MaxDataList = new ArrayList<>();
    private Vo2MaxData vo2MaxData;
    private boolean isInvalid = false;
    /**
     * Reused calendar that is set to a heart-rate record's time and stepped back ten seconds per
     * sample while a history packet is parsed.
     */
    private Calendar timestamp = Calendar.getInstance();
    private int rawStartTime = 0;
    private String mSleepLastSync = null;
    private long mWorkoutLastSync = 0;
    private String mHRLastSync = null;
    /**
     * MVPA groups with a heart rate above zero, collected across all days of one MVPA read.
     * getMVPA clears it before the read starts.
     */
    private List<MVPAData> mvpaDataList = new ArrayList<>();
    private String mFitnessLastSync = null;
    private String mAllDayLastSync = null;

    public SparkPlusTrackerBluetoothManager() {
    }

    /**
     * Picks the scan filter from the firmware update status. Any status other than Idle scans for
     * the DFU service, so a tracker in update mode can still be found; Idle scans for the normal
     * wearable service.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void initScanFilters() {
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_DFU_SERVICE)).build()); // BLE DFU
        } else {
            addFilters(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build());
        }
    }

    /**
     * Adds a scan result to deviceList only if it fits the current mode. During an update the
     * service must be the DFU service. Otherwise the service must be the wearable service and the
     * device name must start with the prefix taken from the string resources.
     */
    @Override
    void replaceSet(BLEDevice deviceDevice, String serviceUUID){
        if (deviceList != null && deviceDevice != null) {
            if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
                if (serviceUUID.equals(GattAttributes.WEARABLE_DFU_SERVICE)) {
                    // add returns false when an equal device is already held. Removing it and
                    // adding again replaces the stored object with the newer scan result instead
                    // of keeping the first one.
                    if (!deviceList.add(deviceDevice)) {
                        deviceList.remove(deviceDevice);
                        deviceList.add(deviceDevice);
                    }
                }
            } else {
                // The null check on the name comes before startsWith, so devices that advertise no
                // name are skipped instead of throwing.
                if (serviceUUID.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE) && deviceDevice.getName() != null) {
                    if (deviceDevice.getName().startsWith(MainApplication.getInstance().getString(R.string.ixsanex_spark_plus))) {
                        if (!deviceList.add(deviceDevice)) {
                            deviceList.remove(deviceDevice);
                            deviceList.add(deviceDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search of activityList that ignores case. It returns the first record with that date,
     * or null when none has it. Callers build the date as yyyy-MM-dd with two-digit month and day,
     * so equal days produce equal strings.
     */
    private FitnessData getActivityData(String date){
        for (FitnessData data: activityList){
            if (data.getDate().equalsIgnoreCase(date)){
                return data;
            }
        }
        return null;
    }

    /**
     * Linear search of aggIntensityMinsDataList by date, returning the first match or null. Its
     * log lines reuse the getActivityData label. Dates stored here go through convertDateFormat to
     * yyyy-MM-dd, so they compare with the same strings as activityList.
     */
    private AggIntensityMinsData getAggIntensityMinsData(String date){
        log("getActivityData: "+date, "i");
        for (AggIntensityMinsData data: aggIntensityMinsDataList){
            log("getActivityData: "+data.getDate(), "i");
            if (data.getDate().equalsIgnoreCase(date)){
                return data;
            }
        }
        return null;
    }

    /**
     * Handles one reply packet. The first byte echoes the request opcode and selects the case.
     * Replies to setters just report success. Paged reads either store the packet and send the
     * next request, or end with triggerCallback. Any opcode not listed reports an error to the
     * listener and fails the waiting call.
     */
    @Override
    public void parseJStyleCommand(byte[] responses) {
        log("parseJStyleCommand: return data : "+responses, "i");
        log("first byte[0]: "+StringUtils.byteToHexString(responses[0]), "i");
        // The case labels are int literals cast to byte. For example, (byte) 0xffffffAC is the
        // same byte value as (byte) 0xAC, so it matches a reply whose first byte is 0xAC.
        switch (responses[0]) {
            case (byte) 0x00000091:// 145 - Get MVPA
                 // A second byte of 0xFF means the requested day has no MVPA data, so the next day
                 // is requested straight away without touching date or count.
                 if (responses[1] == (byte) 0xFFff || responses[1] == (byte) 0xff) {
                     callGetMVPA();
                 }else if (responses[1] == (byte) 0x00){
                    // Date bytes are read by their two hex digits. A year byte 0x24 gives "24" and
                    // then "2024", and a month byte 0x07 gives "07".
                    String data_year = StringUtils.byteToHexString(responses[3]);
                    String data_month = StringUtils.byteToHexString(responses[4]);
                    String data_day = StringUtils.byteToHexString(responses[5]);

                    String group_year = "20" + data_year;
                    String group_month = StringUtils.pad(data_month, "0", 2, true);
                    String group_day = StringUtils.pad(data_day, "0", 2, true);

                    date = group_year + '-' + group_month + '-' + group_day;

                    // BigInteger with signum 1 reads the bytes as an unsigned big-endian number,
                    // so 0x01 0x2C gives 300 groups.
                    count = new BigInteger(1, new byte[]{responses[6], responses[7]}).intValue();
                    Logger.info(SparkPlusTrackerBluetoothManager.class, "mvpa Date: "+date+", Group Count: "+count);
                }else {
                     // Any other second byte is the index of a data packet. Groups start at byte 2
                     // and repeat every six bytes, and each group has two bytes of start time, one
                     // byte of heart rate and one byte of MVPA time.
                     int arraySize;

                     // The loop runs while i is below the length minus 2. For a 20-byte packet, i
                     // takes the values 0, 6 and 12, so groups are read at bytes 2, 8 and 14.
                     for (int i = 0; i < responses.length - 2; i+=6) {
                         // Without a signum argument, BigInteger reads the two bytes as signed
                         // two's complement. A first byte of 0x80 or above therefore gives a
                         // negative start time.
                         int s_time = new BigInteger(new byte[]{responses[i + 2], responses[i + 3]}).intValue();
                         int HR_value = Integer.parseInt(StringUtils.byteToHexString(responses[i + 4]), 16);
                         int MVPA_time = Integer.parseInt(StringUtils.byteToHexString(responses[i + 5]), 16);

                         // Groups whose heart rate is 0 are not stored. Only the other groups,
                         // stamped with the current date and group count, are added to
                         // mvpaDataList.
                         if (HR_value > 0) {
                             MVPAData mvpaData = new MVPAData();
                             mvpaData.setDate(date);
                             mvpaData.setTotalGroups(count);
                             mvpaData.setMinutes(s_time);
                             mvpaData.setHeartRate(HR_value);
                             mvpaData.setMvpatime(MVPA_time);
                             mvpaDataList.add(mvpaData);
                         }
                     }
                     arraySize = mvpaDataList.size();

                     Logger.info(SparkPlusTrackerBluetoothManager.class, "Array size: "+arraySize);

                     // Each packet is counted as three groups. A count of 7 expects ceil(7 / 3.0)
                     // = 3 packets, and a count of 0 gives 0, which is raised to 1 so one packet
                     // is still expected.
                     int expectedResponses = (int) Math.ceil(count / 3.0F);

                     if (expectedResponses == 0){
                         expectedResponses = 1;
                     }

                     Logger.info(SparkPlusTrackerBluetoothManager.class, "expectedResponses --- "+expectedResponses);

                     String dpIndex = StringUtils.byteToHexString(responses[1]);

                     // The day is done when the packet index equals the expected count, or when
                     // the index printed as hex equals maxMvpaIndex. Only then is the next day
                     // requested; otherwise the handler waits for more packets of the same day.
                     if (expectedResponses == responses[1] || dpIndex.equalsIgnoreCase(maxMvpaIndex)) {
                         callGetMVPA();
                     }
                 }
                break;
            // Workout reply. A second byte of 0xFF means no more records exist, so the collected
            // list is put into bluetoothData and the read ends with success.
            case (byte) 0x00000095:// 149 - Get Workout Record
                byte workoutRecordIndex = responses[1];
                log("parseJStyleCommand: ID: " + workoutRecordIndex + ", index: " + responses[2], "i");

                if (workoutRecordIndex == (byte) 0xFF) {
                    bluetoothData.setWorkoutDatas(workoutDataList);
                    triggerCallback(bluetoothData, true, null);
                } else {
                    try {
                        // Each packet is parsed together with the record left open by earlier
                        // packets. The parser gives back the possibly still open record, any
                        // records it completed, and flags for an invalid packet and for the
                        // record's last packet.
                        SparkPlusGetWorkoutResponse workoutResponse = new SparkPlusGetWorkoutResponse(responses, workoutData);
                        workoutResponse.parseResponse();
                        workoutData = workoutResponse.getWorkoutData();
                        if (workoutResponse.getWorkoutDataList() != null && workoutResponse.getWorkoutDataList().size() > 0) {
                            workoutDataList.addAll(workoutResponse.getWorkoutDataList());
                        }
                        isInvalid = workoutResponse.getIsInvalid();

                        // On a last packet, the read ends only when no record is left open and the
                        // packet was valid. In the other two cases workoutIndex moves on and the
                        // next record is requested.
                        if (workoutResponse.getIsLast()) {
                            if (workoutData != null) {
                                // record still open, request the next one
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
                        // A parse exception does not fail the read. Whatever was collected so far
                        // is delivered with success.
                        log("Workout record returned: some error", "i");
                        bluetoothData.setWorkoutDatas(workoutDataList);
                        triggerCallback(bluetoothData, true, null);
                    }
                }
                break;
            // Low-battery reply: the listener, if one is set, gets status 112, and the waiting
            // call fails with a generic error.
            case (byte) 0xffffffAC:// low battery;
                if (realtimeBLEDataListener != null){
                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                }
                triggerCallback(null, false, new ErrorInfo("1", "2"));
                break;
            // Acknowledgements of plain setter commands report success and carry no data.
            case (byte) 0x00000001:// 1 - Set Time Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000002:// 2 - Set User Info Response
                triggerCallback(null, true, null);
                break;
            // The device ID acknowledgement passes the current bluetoothData through. This is how
            // restoreTrackerForDfu returns the version it read just before.
            case (byte) 0x00000005:// 5 - Set Device ID Response
                triggerCallback(bluetoothData, true, null);
                break;
            // One day of history arrives as up to three packets, told apart by the second byte.
            // Type 0 carries steps, calories and fitness age; type 1 carries distance, active time
            // and VO2 max; type 2 carries intensity minutes. Only type 2, or 0xFF for no more
            // records, moves the read to the next day.
            case (byte) 0x00000007:// 7 - Get Steps of a day
                byte stepRecordType = responses[1];
                String stepYear = "20" + StringUtils.byteToHexString(responses[3]);
                String stepMonth = StringUtils.byteToHexString(responses[4]);
                String stepDay = StringUtils.byteToHexString(responses[5]);
                String stepDate = stepYear + "-" + StringUtils.pad(stepMonth, "0", 2, true) + "-" + StringUtils.pad(stepDay, "0", 2, true);
                String intensityDate = GeneralUtil.convertDateFormat(stepDate, "yyyy-MM-dd", "yyyy-MM-dd");

                // When GeneralUtil.isInvalidFuture rejects the date, nothing from the packet is
                // stored, the last-sync date is left alone, and the next day is requested at once.
                final boolean isInvalidStepDate = GeneralUtil.isInvalidFuture(stepYear, stepMonth, stepDay);
                Logger.info(SparkPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSparkPlus: "+isInvalidStepDate+", "+stepDate);

                if (isInvalidStepDate) {
                    getSomeDaySteps();
                    break;
                }

                // Records that already exist for the date are reused. New ones are only built
                // here, and whether they are added to the lists depends on the packet type below.
                FitnessData stepFitnessData = getActivityData(stepDate);
                AggIntensityMinsData stepIntensityData = getAggIntensityMinsData(stepDate);
                if (stepFitnessData == null) {
                    stepFitnessData = new FitnessData();
                    stepFitnessData.setDate(stepDate);
                }
                if (stepIntensityData == null) {
                    stepIntensityData = new AggIntensityMinsData();
                    stepIntensityData.setDate(intensityDate);
                    stepIntensityData.setTimeUnit(TimeUnit.Day);
                }

                log("parseJStyleCommand: -------- fitness steps: "+stepFitnessData.getSteps()+" date "+stepYear+stepMonth+stepDay, "i");

                // Setting stepIndex to NUM_DAYS makes getSomeDaySteps deliver the collected lists
                // instead of requesting another day.
                if (stepRecordType == (byte) 0xFF) {
                    // no more records, finish the steps sync
                    stepIndex = NUM_DAYS;
                    getSomeDaySteps();
                } else if (stepRecordType == 0) {
                    // Steps come from bytes 6 to 8 and calories from bytes 12 to 14, both
                    // unsigned. Calories are stored divided by 100 with integer division, so 0x00
                    // 0x27 0x10 (10000) becomes 100.
                    int daySteps = new BigInteger(1, new byte[]{responses[6], responses[7], responses[8]}).intValue();
                    int dayCalories = new BigInteger(1, new byte[]{responses[12], responses[13], responses[14]}).intValue();
                    int fitnessAge = Integer.parseInt(StringUtils.byteToHexString(responses[15]), 16);

                    Logger.info(SparkPlusTrackerBluetoothManager.class, "Tracker getStep: "+stepYear+"-"+stepMonth+"-"+stepDay+" | steps: "+daySteps);

                    // A day is stored only when no record for its date exists and the year is
                    // after 2000. A repeated type 0 packet for the same day therefore keeps the
                    // first values.
                    if (!isActivityDataExist(stepDate) && Integer.parseInt(stepYear) > 2000) {
                        stepFitnessData.setSteps(daySteps);
                        stepFitnessData.setCalories(dayCalories / 100);
                        activityList.add(stepFitnessData);

                        // A positive fitness age opens a VO2 max entry for the day. The day's type
                        // 1 packet later fills in VO2 max on the last entry of this list.
                        if (fitnessAge > 0) {
                            if (aggVo2MaxDataList == null) {
                                aggVo2MaxDataList = new ArrayList<>();
                            }
                            AggVo2MaxData dayVo2MaxData = new AggVo2MaxData();
                            dayVo2MaxData.setDate(stepDate);
                            dayVo2MaxData.setFitnessAge(fitnessAge);
                            aggVo2MaxDataList.add(dayVo2MaxData);
                        }
                        log("parseJStyleCommand: add fitness index : "+stepRecordType+",step: "+stepFitnessData.getSteps(), "i");
                    }
                } else if (stepRecordType == 1) {
                    // Type 1 only updates a day whose type 0 packet was stored. If there is no
                    // such record, the packet's values are dropped.
                    if (isActivityDataExist(stepDate) && Integer.parseInt(stepYear) > 2000) {
                        // Distance is bytes 6 to 8 divided by 100, then rounded to two decimals
                        // through a format string and parsed back. A raw value of 1234 becomes
                        // 12.34.
                        float dayDistance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, new byte[]{responses[6], responses[7], responses[8]}).floatValue() / 100.0F));
                        int dayActiveTime = new BigInteger(1, new byte[]{responses[9], responses[10]}).intValue();
                        // VO2 max is read from bytes 15 and 16 and stored divided by 100, so a raw
                        // 4250 is saved as 42.5 with a day time unit and the user's time zone.
                        float dayVo2Max = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, new byte[]{responses[15], responses[16]}).floatValue()));

                        if (dayVo2Max > 0) {
                            if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
                                // vo2max belongs to the record added by the first packet of this day
                                AggVo2MaxData lastVo2MaxData = aggVo2MaxDataList.get(aggVo2MaxDataList.size() - 1);
                                Logger.info(SparkPlusTrackerBluetoothManager.class, "getStep data ----> aggVo2max: "+lastVo2MaxData.getDate());
                                lastVo2MaxData.setVo2max(dayVo2Max / 100);
                                lastVo2MaxData.setTimeUnit(TimeUnit.Day);
                                lastVo2MaxData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                            }
                        }

                        FitnessData existingFitnessData = getActivityData(stepDate);
                        existingFitnessData.setActiveTime(dayActiveTime);
                        existingFitnessData.setDistance(dayDistance);
                    }
                } else if (stepRecordType == 2) {
                    // Moderate minutes come from bytes 6 and 7 and vigorous minutes from bytes 8
                    // and 9, both unsigned.
                    int dayModerate = new BigInteger(1, new byte[]{responses[6], responses[7]}).intValue();
                    int dayVigorous = new BigInteger(1, new byte[]{responses[8], responses[9]}).intValue();

                    // A new day record stores vigorous minutes doubled, so 15 becomes 30. A day
                    // that already has a record, for example from the real-time packet, gets both
                    // values added to what it holds, without doubling.
                    if (!isAggIntensityMinsDataExist(stepDate) && Integer.parseInt(stepYear) > 2000) {
                        stepIntensityData.setModerateIntensity(dayModerate);
                        stepIntensityData.setVigorousIntensity(dayVigorous * 2);
                        aggIntensityMinsDataList.add(stepIntensityData);
                    } else if (isAggIntensityMinsDataExist(stepDate)) {
                        AggIntensityMinsData existingIntensityData = getAggIntensityMinsData(stepDate);
                        int previousModerate = existingIntensityData.getModerateIntensity() == null ? 0 : existingIntensityData.getModerateIntensity().intValue();
                        int previousVigorous = existingIntensityData.getVigorousIntensity() == null ? 0 : existingIntensityData.getVigorousIntensity().intValue();
                        existingIntensityData.setModerateIntensity(previousModerate + dayModerate);
                        existingIntensityData.setVigorousIntensity(previousVigorous + dayVigorous);
                    }

                    // Only the type 2 packet asks for the next day, so types 0 and 1 of the same
                    // day are both handled before the request moves on.
                    getSomeDaySteps();
                }

                // After every packet that passes the date check, including 0xFF, the cached
                // fitness last-sync date is set to that day as yyMMdd. For example, 2024-07-05
                // becomes "240705".
                String stepDateShort = String.valueOf(stepYear).substring(2, 4) + StringUtils.pad(stepMonth, "0", 2, true) + StringUtils.pad(stepDay, "0", 2, true);
                IxsanexCache.getInstance().updateFitnessLastSyncDate(stepDateShort);
                break;
            case (byte) 0x0000000b:// 11 - Set Target Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x0000000f:// 15 - Set Distance Unit Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000013:// 19 - Get Battery Level Response
                // Byte 1 is read as a signed byte. A level below 2 fails the call with status 112
                // and a fresh bluetoothData carrying that error; any other level succeeds.
                int batteryLevel = responses[1];

                if (batteryLevel < 2){
                    bluetoothData = generateBluetoothData(String.valueOf(112), "low battery");
                    triggerCallback(bluetoothData, false, bluetoothData.getErrorInfo());
                }else{
                    triggerCallback(null, true, null);
                }
                break;
            case (byte) 0x00000019:// 25 - Start real time HR Response
                // Reply to starting heart rate. Type 0x88 fails with status 103, type 1 with
                // status 1 fails with status 112, and any other combination succeeds. The listener
                // only hears about the failures while isStopHR is false.
                String realTimeHRType = StringUtils.byteToHexString(responses[1]);
                String realTimeHRStatus = StringUtils.byteToHexString(responses[2]);
                int type_Int = Integer.parseInt(realTimeHRType, 16);
                int status = Integer.parseInt(realTimeHRStatus, 16);
                Logger.info(SparkPlusTrackerBluetoothManager.class, "status"+type_Int+","+realTimeHRType);
                if(type_Int == 0x88){
                    if (!isStopHR && realtimeBLEDataListener != null) {
                        realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                    }
                    triggerCallback(null, false, bluetoothData.getErrorInfo());
                }
                else if (type_Int == 0x01 && status == 1){
                    if (!isStopHR && realtimeBLEDataListener != null) {
                        realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                    }
                    triggerCallback(null, false, bluetoothData.getErrorInfo());
                }else{
                    triggerCallback(null, true, null);
                }
                break;
            case (byte) 0x00000020:// 32 - Get Workout Mode Response
                // bluetoothData is replaced with a fresh object that holds only the mode byte as
                // its status. Callers compare that status with 1 to refuse a mode change or a
                // heart-rate start.
                byte workoutMode = responses[1];
                bluetoothData = new BluetoothData();
                bluetoothData.setStatus(workoutMode);
                triggerCallback(bluetoothData, true, null);
                break;
            // Alarm replies get no handling. setAlarm writes every alarm command itself and
            // reports completion after the last write, so these replies are not awaited.
            case (byte) 0x00000023:// 35 - Set Alarm Response
                break;
            case (byte) 0x00000025:// 37 - Set Move Alert Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000027:// 39 - Get Version Response
                // Bytes 1 to 5 form the firmware version. Only character codes of 33 and above are
                // kept, which drops spaces, control characters and zero bytes.
                StringBuilder strBuilder = new StringBuilder();
                for(byte b : new byte[]{responses[1], responses[2], responses[3], responses[4], responses[5]}){

                    int charCode = Integer.parseInt(StringUtils.byteToHexString(Byte.valueOf(b)), 16);
                    if(charCode >= 33){
                        strBuilder.append((char) (charCode));
                    }
                }
                String trackerVersion = strBuilder.toString().replace("u0000", "");

                log("Version formatted: " + trackerVersion, "i");


                StringBuilder modelStrBuilder = new StringBuilder();
                // Bytes 6 to 15 form the model name and go through the same 33-and-above filter.
                for(byte b : new byte[]{responses[6], responses[7], responses[8], responses[9], responses[10], responses[11], responses[12], responses[13], responses[14], responses[15]}){
                    int charCode = Integer.parseInt(StringUtils.byteToHexString(Byte.valueOf(b)), 16);
                    if(charCode >= 33){
                        modelStrBuilder.append((char) (charCode));
                    }
                }
                // The model is then limited to letters, digits and hyphens.
                String trackerModel = modelStrBuilder.toString().replaceAll("[^A-Za-z0-9-]", "").replaceAll(" ", "");

                // If nothing is left after filtering, a fixed model string is used so the model is
                // never empty.
                if(trackerModel.equals("")){
                    trackerModel = "AX-H200-01";
                }

                log("Model formatted: " + trackerModel, "i");

                // The version is added to the existing bluetoothData rather than a new one.
                // syncStepsTracker therefore keeps the sleep and workout data gathered earlier,
                // and getMVPA can read the version afterwards.
                if (bluetoothData == null){
                    bluetoothData = new BluetoothData();
                }
                bluetoothData.setFormattedModel(trackerModel);
                bluetoothData.setFormattedVer(trackerVersion);
                bluetoothData.setErrorInfo(null);
                triggerCallback(bluetoothData, true, null);
                break;
            case (byte) 0x0000002A:// 42 - Set Preset RHR Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x0000002C:// 44 - Set Real-time HR Response
                // Each real-time reading, read from byte 1 as unsigned, replaces bluetoothData. It
                // is forwarded to the listener until isStopHR is set, and the call is always
                // acknowledged as successful.
                int hrResponse = Integer.parseInt(StringUtils.byteToHexString(responses[1]), 16);

                log("HeartRate returned: "+hrResponse, "i");

                bluetoothData = new BluetoothData();
                bluetoothData.setHeartrate(hrResponse);

                if (!isStopHR && realtimeBLEDataListener != null){
                    realtimeBLEDataListener.onDataReceived(bluetoothData);
                }
                triggerCallback(null, true, null);
                break;
            case (byte) 0x0000002F:// 47 - Get HR History
                // A heart-rate record comes as several packets that share a date. Byte 1 is the
                // packet index: 0x64 marks the record's last packet and 0xFF means no records are
                // left. On 0xFF, all samples and the day map are delivered.
                byte recordIndex = responses[1];

                if (recordIndex == (byte) 0xFF || recordIndex == (byte) 0xff) {
                    bluetoothData.setHeartRateDatas(fullHeartRateDataList);
                    bluetoothData.setAggRawHRDataMap(aggRawHRDataMap);
                    log("parseJStyleCommand: --- added heart rate no more data --- size: "+heartRateDataList.size(), "i");
                    triggerCallback(bluetoothData, true, null);
                } else {
                    String heartRateYear = "20" + StringUtils.byteToHexString(responses[2]);
                    String heartRateMonth = StringUtils.byteToHexString(responses[3]);
                    String heartRateDay = StringUtils.byteToHexString(responses[4]);
                    String heartRateHour = StringUtils.byteToHexString(responses[5]);
                    String heartRateMinute = StringUtils.byteToHexString(responses[6]);

                    final boolean isInvalidHRDate = GeneralUtil.isInvalidFuture(heartRateYear, heartRateMonth, heartRateDay);
                    Logger.info(SparkPlusTrackerBluetoothManager.class, "isInvalidHRDateSparkPlus: "+isInvalidHRDate);


                    // Only records later than the last stored heart-rate time are kept, so a later
                    // sync does not store the same samples again.
                    long timeInMillis = GeneralUtil.getHeartRateLastRecordTime();
                    if (!isInvalidHRDate){
                        Calendar hrSynCalendar = Calendar.getInstance();
                        hrSynCalendar.set(Integer.parseInt(heartRateYear), Integer.parseInt(heartRateMonth) - 1, Integer.parseInt(heartRateDay), Integer.parseInt(heartRateHour), Integer.parseInt(heartRateMinute), 0);
                        hrSynCalendar.set(Calendar.MILLISECOND, 0);
                        long tempTimeInMillis =  hrSynCalendar.getTimeInMillis();

                        if (tempTimeInMillis > timeInMillis){
                            String calendar_time = GeneralUtil.getFormattedDate(hrSynCalendar.getTime(), "yyyy-MM-dd");
                            Logger.info(SparkPlusTrackerBluetoothManager.class, "syncing heartRate date: "+calendar_time);

                            // Samples are grouped by day. A day already in the map keeps its
                            // sample list and the new samples are appended to it; a new day gets a
                            // new AggRawHRData with that date.
                            if (aggRawHRDataMap.containsKey(calendar_time)){
                                aggRawHRData = aggRawHRDataMap.get(calendar_time);
                                heartRateDataList = aggRawHRData.heartRateData;
                                int heartRateDataSize = heartRateDataList.size();
                                Logger.info(SparkPlusTrackerBluetoothManager.class, "previously synced HeartRate returned: "+heartRateDataSize);
                            }else{
                                aggRawHRData = new BluetoothData.AggRawHRData();
                                aggRawHRData.timestamp = calendar_time;

                                heartRateDataList = new ArrayList<>();
                            }

                            // Each packet holds 12 samples in bytes 7 to 18, newest first. The
                            // first sample is at the record time and each next one is ten seconds
                            // earlier, so a record at 10:00:00 covers 10:00:00 back to 09:58:10.
                            timestamp.set(Integer.parseInt(heartRateYear), Integer.parseInt(heartRateMonth) - 1, Integer.parseInt(heartRateDay), Integer.parseInt(heartRateHour), Integer.parseInt(heartRateMinute), 0);

                            for (int i = 7; i < 19; i++) {
                                HeartRateData heartRateData = new HeartRateData();
                                int heartRateInt = Integer.parseInt(StringUtils.byteToHexString(responses[i]), 16);
                                String heartRateTimestampStr = GeneralUtil.getFormattedDateStringFromServer(Long.toString(timestamp.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");

                                String debugLabel = "[" + recordIndex + "]: " + timestamp.getTime() + " --- " + heartRateInt;

                                heartRateData.setDate(heartRateTimestampStr);
                                heartRateData.setHeartRate(heartRateInt);
                                heartRateData.setActivityMode(DeviceMode.Workout);

                                //append previous data with sync data
                                heartRateDataList.add(heartRateData);
                                //keep a copy of only sync data for callback
                                fullHeartRateDataList.add(heartRateData);

                                // move back 10 seconds for next calculation if any
                                timestamp.add(Calendar.SECOND, -10);
                            }

                            //update previous aggHR
                            aggRawHRData.heartRateData = heartRateDataList;
                            //update hashmap with updated aggHR
                            aggRawHRDataMap.put(calendar_time, aggRawHRData);
                        }

                        log("parseJStyleCommand: "+timeInMillis+", heartrate time: "+hrSynCalendar.getTimeInMillis(), "i");

                        // On a record's last packet, a record newer than the stored time means the
                        // following, older record may still be new, so it is requested through
                        // hrIndex. Otherwise the read ends and delivers everything.
                        if (recordIndex == (byte) 0x64) {
                            // current recent day record is complete
                            if (hrSynCalendar.getTimeInMillis() > timeInMillis) {
                                // sync the next record
                                getHistoryHR(hrIndex);
                            } else {
                                bluetoothData.setHeartRateDatas(fullHeartRateDataList);
                                bluetoothData.setAggRawHRDataMap(aggRawHRDataMap);
                                log("parseJStyleCommand: --- added heart rate --- size: "+heartRateDataList.size(), "i");
                                triggerCallback(bluetoothData, true, null);
                            }
                        }
                    } else if (recordIndex == (byte) 0x64) {
                        getHistoryHR(hrIndex);
                    }
                }
                break;
            case (byte) 0x00000031:// 49 - Set Custom Display Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000035:// 53 - Set Wrist Raise Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000037:// 55 - Set 24 Hour Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000040:// 64 - Set Code
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000041:// 65 - Get Device Time
                // Each field is a byte whose hex digits are read as a decimal number. Bytes 0x24
                // 0x07 0x05 0x13 0x30 0x00 give 2024-7-5 13:30:0.
                int sYear = Integer.parseInt("20" + StringUtils.byteToHexString(responses[1]));
                int sMonth = Integer.parseInt(StringUtils.byteToHexString(responses[2]));
                int sDay = Integer.parseInt(StringUtils.byteToHexString(responses[3]));
                int sHour = Integer.parseInt(StringUtils.byteToHexString(responses[4]));
                int sMinutes = Integer.parseInt(StringUtils.byteToHexString(responses[5]));
                int sSeconds = Integer.parseInt(StringUtils.byteToHexString(responses[6]));

                // The device time is added to bluetoothData. GeneralUtil.isMidNightTimeBlock and
                // the real-time steps reply read it from there afterwards.
                if (bluetoothData == null){
                    bluetoothData = new BluetoothData();
                }
                bluetoothData.setYear(sYear);
                bluetoothData.setMonth(sMonth);
                bluetoothData.setDay(sDay);
                bluetoothData.setHour(sHour);
                bluetoothData.setMinute(sMinutes);
                bluetoothData.setSecond(sSeconds);

                Logger.info(SparkPlusTrackerBluetoothManager.class, "Tracker current datetime: "+sYear+"-"+sMonth+"-"+sDay+" "+sHour+":"+sMinutes+":"+sSeconds);

                triggerCallback(bluetoothData, true, null);
                break;
            case (byte) 0x00000042:// 66 - Get Device ID Response
                // Bytes 6 to 11 become a twelve-digit hex string. searchForUserTracker compares it
                // with the user ID rendered by StringUtils.intToHexString.
                String deviceID = StringUtils.byteArrayToHexString(new byte[]{responses[6], responses[7], responses[8], responses[9], responses[10], responses[11]});

                if (bluetoothData == null){
                    bluetoothData = new BluetoothData();
                }
                log("deviceId of tracker: " + deviceID, "i");
                bluetoothData.setDeviceID(deviceID);

                triggerCallback(bluetoothData, true, null);
                break;
            case (byte) 0x00000043:// 67 - Get Sleep Data

                // Byte 5 doubles as the time slot and as the marker that ends a day. When byte 1
                // is F0 the reply is a data packet for the requested day; any other value means
                // the day has no data.
                int apiCode = Integer.parseInt(StringUtils.byteToHexString(responses[5]), 16);


                if (StringUtils.byteToHexString(responses[1]).equalsIgnoreCase("F0")) {
                    log("parseJStyleCommand: index: "+apiCode+", data: "+StringUtils.byteArrayToHexString(responses), "i");
                    String year = StringUtils.byteToHexString(responses[2]);
                    String month = StringUtils.byteToHexString(responses[3]);
                    String day = StringUtils.byteToHexString(responses[4]);
                    String hour = StringUtils.byteToHexString(responses[5]);
                    String isSleep = StringUtils.byteToHexString(responses[6]);
                    log("parseJStyleCommand: "+year+month+day+hour, "i");

                    log("parseJStyleCommand: is sleep: "+responses[6]+", parse: "+StringUtils.byteToHexString(responses[6]), "i");
                    final boolean isInvalidSleepDate = GeneralUtil.isInvalidFuture("20" + year, month, day);
                    Logger.info(SparkPlusTrackerBluetoothManager.class, "isInvalidSleepDateSparkPlus: "+isInvalidSleepDate);


                    if (!isInvalidSleepDate){
                        // Packets whose byte 6 is FF are sleep slots and go into rawSleepDataList
                        // through SparkGetSleepResponse. In a full sync, the first non-sleep
                        // packet after buffered slots closes the session: it is turned into one
                        // SleepData and the buffer is restarted.
                        if (isSleep.compareTo("FF") == 0) {
                            SparkGetSleepResponse sparkGetSleepResponse = new SparkGetSleepResponse(responses, rawSleepDataList, syncAll, apiCode);
                            sparkGetSleepResponse.parseResponse();
                            rawSleepDataList = (ArrayList<String>) sparkGetSleepResponse.getRawSleepDataList();
                        } else {
                            if (syncAll && rawSleepDataList.size() > 0) {

                                SleepData sleepData = generateSleepRecordFromRawData(rawSleepDataList);

                                sleepDataList.add(sleepData);

                                rawSleepDataList = new ArrayList<>();
                            }
                        }
                    }

                    // The packet whose byte 5 is 0x5f triggers the request for the next day.
                    // Earlier packets of the day only wait for the rest.
                    if (apiCode == 0x5f){
                        getSleepDataByLastSyncDate();
                    }

                } else {
                    // A day without data does not end a full sync, which moves on to the next
                    // index. A single-day read ends here with success.
                    if (syncAll){
                        getSleepDataByLastSyncDate();
                    }else{
                        log("Sleepdata size: "+rawSleepDataList.size(), "i");

                        // A single-day read ends at a day without data; what the buffer holds,
                        // if anything, is the result.
                        triggerCallback(null, true, null);
                    }
                }
                break;
            case (byte) 0x00000045:// 69 - Get Serial ID Response
                // Bytes 1 to 14 are taken as characters, skipping zero bytes.
                StringBuilder snStrBuilder = new StringBuilder();
                for(byte b : new byte[]{responses[1], responses[2], responses[3], responses[4], responses[5], responses[6], responses[7],
                        responses[8], responses[9], responses[10], responses[11], responses[12], responses[13], responses[14]}){
                    int charCode = Integer.parseInt(StringUtils.byteToHexString(Byte.valueOf(b)), 16);
                    if(charCode != 0){
                        snStrBuilder.append((char) (charCode));
                    }
                }
                String serialID = snStrBuilder.toString().replace("[^A-Za-z0-9]", "");

                log("SerialID formatted: " + serialID, "i");

                if (bluetoothData == null){
                    bluetoothData = new BluetoothData();
                }
                bluetoothData.setSerialNumber(serialID);

                triggerCallback(bluetoothData, true, null);
                break;
            case (byte) 0x00000047:// 71 - Set OTA Mode Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000048:// 72 - Get Real-time Steps
                // Reply to the index 0 request from getRealTimeSteps, in two packets. Type 0
                // carries today's totals and type 1 carries intensity minutes. Only type 1
                // requests the next day through getSomeDaySteps.
                int type = responses[1];

                if (type == (byte) 0x00) {
                    Calendar calendarFitness = Calendar.getInstance();
                    String yearFitness, monthFitness, dayFitness;

                    // The day comes from the device time read just before. The phone's date is
                    // used only when bluetoothData is missing or holds no complete date.
                    if (bluetoothData != null && bluetoothData.getYear() != 0 && bluetoothData.getMonth() != 0 && bluetoothData.getDay() != 0){
                        yearFitness = Integer.toString(bluetoothData.getYear());
                        monthFitness = Integer.toString(bluetoothData.getMonth());
                        dayFitness = Integer.toString(bluetoothData.getDay());
                    }else{
                        bluetoothData = new BluetoothData();
                        yearFitness = Integer.toString(calendarFitness.get(Calendar.YEAR));
                        monthFitness = Integer.toString(calendarFitness.get(Calendar.MONTH) + 1);
                        dayFitness = Integer.toString(calendarFitness.get(Calendar.DATE));
                    }

                    final boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(yearFitness, monthFitness, dayFitness);
                    Logger.info(SparkPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSparkPlus: "+isInvalidFitnessDate);

                    if (!isInvalidFitnessDate) {
                        // Byte layout: steps in bytes 2 to 4, fitness age in byte 6, calories in
                        // bytes 8 to 10 (divided by 100), distance in bytes 11 to 13, active time
                        // in bytes 14 and 15, and VO2 max in bytes 16 and 17. Distance and VO2 max
                        // are each divided by 100 later.
                        int steps = new BigInteger(1, new byte[]{responses[2], responses[3], responses[4]}).intValue();

                        int fitnessActiveTime = new BigInteger(1, new byte[]{responses[14], responses[15]}).intValue();
                        float fitnessDistance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, new byte[]{responses[11], responses[12], responses[13]}).floatValue()));
                        int fitnessCalories = new BigInteger(1, new byte[]{responses[8], responses[9], responses[10]}).intValue() / 100;
                        int phybio_age = Integer.parseInt(StringUtils.byteToHexString(responses[6]), 16);
                        float fitnessVO2Max = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", new BigInteger(1, new byte[]{responses[16], responses[17]}).floatValue()));

                        String str_month = StringUtils.pad(monthFitness, "0", 2, true);
                        String str_day = StringUtils.pad(dayFitness, "0", 2, true);

                        String fitnessDate = yearFitness + '-' + str_month + '-' + str_day;

                        log("fitness date: " + fitnessDate, "i");

                        // A positive VO2 max replaces aggVo2MaxDataList with a new list that holds
                        // only today's entry. The history packets that follow append after it.
                        if (fitnessVO2Max > 0){
                            aggVo2MaxDataList = new ArrayList<>();

                            AggVo2MaxData aggVo2MaxData = new AggVo2MaxData();
                            aggVo2MaxData.setDate(fitnessDate);
                            aggVo2MaxData.setVo2max(fitnessVO2Max/100);
                            aggVo2MaxData.setFitnessAge(phybio_age);
                            aggVo2MaxData.setTimeUnit(TimeUnit.Day);
                            aggVo2MaxData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());

                            aggVo2MaxDataList.add(aggVo2MaxData);
                        }

                        // Today's record is added without a duplicate check, as the first entry
                        // after getSteps cleared activityList.
                        FitnessData fitnessData = new FitnessData();
                        fitnessData.setDate(fitnessDate);
                        fitnessData.setSteps(steps);
                        fitnessData.setActiveTime(fitnessActiveTime);
                        fitnessData.setDistance(fitnessDistance/100);
                        fitnessData.setCalories(fitnessCalories);

                        activityList.add(fitnessData);

                        // The cached fitness last-sync date is set to today as yyMMdd, the same
                        // form the history packets use.
                        String fitnessDateShort = String.valueOf(yearFitness).substring(2, 4) + StringUtils.pad(monthFitness, "0", 2, true) + StringUtils.pad(dayFitness, "0", 2, true);
                        IxsanexCache.getInstance().updateFitnessLastSyncDate(fitnessDateShort);

                        Logger.info(SparkPlusTrackerBluetoothManager.class, "Tracker getStep: "+yearFitness+"-"+monthFitness+"-"+dayFitness+" | steps: "+steps);
                    }
                }else if(type == (byte) 0x01){
                    Calendar filterDateCalendar = Calendar.getInstance();
                    String filterYear, filterMonth, filterDay;

                    // Here only a null bluetoothData falls back to the phone's date. An existing
                    // bluetoothData is used as it is.
                    if (bluetoothData == null){
                        bluetoothData = new BluetoothData();
                        filterYear = Integer.toString(filterDateCalendar.get(Calendar.YEAR));
                        filterMonth = Integer.toString(filterDateCalendar.get(Calendar.MONTH) + 1);
                        filterDay = Integer.toString(filterDateCalendar.get(Calendar.DATE));
                    }else{
                        filterYear = Integer.toString(bluetoothData.getYear());
                        filterMonth = Integer.toString(bluetoothData.getMonth());
                        filterDay = Integer.toString(bluetoothData.getDay());
                    }

                    final boolean isInvalidFitnessDate = GeneralUtil.isInvalidFuture(filterYear, filterMonth, filterDay);
                    Logger.info(SparkPlusTrackerBluetoothManager.class, "isInvalidFitnessDateSparkPlus: "+isInvalidFitnessDate);

                    if (!isInvalidFitnessDate){
                        // The date is built as yyMMdd and converted to yyyy-MM-dd, so it matches
                        // the dates the history packets give their intensity records.
                        String filterDateShort = String.valueOf(filterYear).substring(2, 4) + StringUtils.pad(filterMonth, "0", 2, true) + StringUtils.pad(filterDay, "0", 2, true);
                        String filterDate = GeneralUtil.convertDateFormat(filterDateShort, "yyMMdd", "yyyy-MM-dd");

                        int moderate_intensity = new BigInteger(1, new byte[]{responses[4],responses[5]}).intValue();
                        int vigorous_intensity = new BigInteger(1, new byte[]{responses[6],responses[7]}).intValue();

                        AggIntensityMinsData aggIntensityMinsData = new AggIntensityMinsData();
                        aggIntensityMinsData.setModerateIntensity(moderate_intensity);
                        // Vigorous minutes are stored doubled here too, so 12 becomes 24.
                        aggIntensityMinsData.setVigorousIntensity((vigorous_intensity * 2));
                        aggIntensityMinsData.setDate(filterDate);
                        aggIntensityMinsData.setTimeUnit(TimeUnit.Day);
                        aggIntensityMinsDataList.add(aggIntensityMinsData);
                        Logger.info(SparkPlusTrackerBluetoothManager.class, "Tracker getStep: "+filterYear+"-"+filterMonth+"-"+filterDay+" | moderate intensity: "+moderate_intensity);
                        Logger.info(SparkPlusTrackerBluetoothManager.class, "Tracker getStep: "+filterYear+"-"+filterMonth+"-"+filterDay+" | vigorous intensity: "+(vigorous_intensity * 2));
                    }

                    // The next day is requested even when the date was rejected, so the read
                    // always goes on to day 1 and beyond.
                    getSomeDaySteps();
                }
                break;
            case (byte) 0x00000049:// 73 - Set Device Mode Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x0000004d:// 77 - Set Notification Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000068:// 104 - Set Brightness Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000074:// 116 - Set Sleep Mode Response
                triggerCallback(null, true, null);
                break;
            case (byte) 0x00000076:// 118 - Set Max HR Response
                triggerCallback(null, true, null);
                break;
            default:
                // An unexpected first byte notifies the listener, if one is set, and fails the
                // waiting call with a generic error.
                if (realtimeBLEDataListener != null){
                    realtimeBLEDataListener.onError();
                }
                triggerCallback(null, false, new ErrorInfo("1", "2"));
                break;
        }
    }

    private boolean isActivityDataExist(String date){
        FitnessData fitnessData = getActivityData(date);
        return fitnessData != null;
    }

    private boolean isAggIntensityMinsDataExist(String date){
        AggIntensityMinsData aggIntensityMinsData = getAggIntensityMinsData(date);
        return aggIntensityMinsData != null;
    }

    /**
     * This method is used to map raw sleep data into SleepData object
     * @param rawSleepDataList
     * @return SleepData
     */
    private SleepData generateSleepRecordFromRawData(List<String> rawSleepDataList){
        SleepData sleepData = new SleepData();
        String month;
        String day;
        int calendarSleepHour;

        //activity data based on date during first index
        byte[] sleepBytes = StringUtils.hexStringToByteArray(rawSleepDataList.get(0));

        // The session start is the first packet's date plus its byte 5 counted in quarter hours. A
        // byte 5 of 88 gives 88 × 15 = 1320 minutes, which is 22:00.
        String year = "20" + StringUtils.byteToHexString(sleepBytes[2]);
        month = StringUtils.byteToHexString(sleepBytes[3]);
        day = StringUtils.byteToHexString(sleepBytes[4]);
        calendarSleepHour = Integer.parseInt(StringUtils.byteToHexString(sleepBytes[5]), 16);

        Calendar calendarSleep = Calendar.getInstance();
        calendarSleep.setTime(GeneralUtil.getCurrentTimeZoneDate(calendarSleep.getTimeInMillis(), "yyyy-MM-dd"));

        calendarSleep.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), 0, 0, 0);
        calendarSleep.set(Calendar.MILLISECOND, 0);
        //complete the timestamp based on index 5 of the record
        calendarSleep.add(Calendar.MILLISECOND, calendarSleepHour * 15 * 60 * 1000);

        // Each packet counts as 15 minutes, so 32 packets give 480 minutes. With a 22:00 start,
        // the end is 06:00 the next day.
        int sleepDuration = rawSleepDataList.size()*15;

        sleepData.setStartDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarSleep.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));

        Calendar calendarSleepData = Calendar.getInstance();
        calendarSleepData.setTime(GeneralUtil.getCurrentTimeZoneDate(calendarSleepData.getTimeInMillis(), "yyyy-MM-dd"));

        //the end time starts from the start time plus the sleep duration
        calendarSleepData.setTimeInMillis(calendarSleep.getTimeInMillis());
        calendarSleepData.add(Calendar.MINUTE, sleepDuration);
        sleepData.setEndDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarSleepData.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));

        Logger.info(SparkPlusTrackerBluetoothManager.class, "Sleep data duration: "+sleepDuration);
        sleepData.setDuration(sleepDuration);

        if (rawSleepDataList.size() > 0){
            String sleepDataStr;
            for(int i = 0; i < rawSleepDataList.size(); i++){
                int indexSelect = rawSleepDataList.get(i).length();
                rawSleepDataList.get(i).substring(0, indexSelect - 2);
            }
            // The packet strings are joined with semicolons: "[a, b]" loses its brackets and
            // becomes "a;b".
            sleepDataStr = rawSleepDataList.toString().replace("[", "").replace("]", "");
            sleepDataStr = sleepDataStr.replace(", ", ";");
            Logger.info(SparkPlusTrackerBluetoothManager.class, "Sleep data filtered: "+sleepDataStr);
            sleepData.setSleepData(sleepDataStr);
        }else sleepData.setSleepData("");

        // Every session built here is marked as automatic sleep.
        sleepData.setSleepMode(SleepMode.Auto);

        return sleepData;
    }

    /**
     *  This method is used for syncing steps tracker and consist of following sequence:
     *  connect tracker>> get sleep data based on last sync date >> get workout based on date >> get heart rate data based on date >>
     *  get version >> get mvpa >> get device time >> get fitness and active time based on last sync date
     * @param trackerAddress
     * @param days
     * @return BluetoothData
     */
    @Override
    public synchronized BluetoothData syncStepsTracker(String trackerAddress, int days) {

        try {
            if (initBluetooth()) {
                // Without a cached tracker address, searchForUserTracker scans for the nearest
                // tracker, checks its serial and device ID, and caches its address. With an
                // address, it is connected directly. Either way the state is checked again below,
                // because each wait can time out.
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(20L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                log("syncStepsTracker: ---- ble state: "+mConnectionState+" == "+BLE_STATE.STATE_CONNECTED+", connecting : "+BLE_STATE.STATE_CONNECTING+ ", disconnect : "+BLE_STATE.STATE_DISCONNECTED, "i");

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Sleep buffers are reset and the start index comes from
                    // GeneralUtil.getSleepIndexForSync. With syncAll set, the read goes day by day
                    // down to index 0 and groups packets into sessions.
                    sleepDataList = new ArrayList<>();
                    rawSleepDataList = new ArrayList<>();
                    log("syncStepsTracker: sleep: "+GeneralUtil.getSleepIndexForSync(), "i");
                    sleepDataIndex = Integer.parseInt(GeneralUtil.getSleepIndexForSync());
                    syncAll = true;
                    // A fresh latch is created before the first request, because
                    // getSleepDataByLastSyncDate does not create one itself.
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByLastSyncDate();
                    // This wait has no timeout, so it lasts until the whole multi-day sleep read
                    // has ended.
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        // A new bluetoothData starts here. Workouts, heart rate, version, MVPA,
                        // device time and fitness are then added to this same object by the later
                        // replies.
                        bluetoothData = new BluetoothData();
                        bluetoothData.setSleepDataList(sleepDataList);

                        getWorkoutByDate();
                        countDownLatch.await();

                        if (lastCommentSuccess) {

                            // Heart-rate history is read only when the tracker returned workouts
                            // or when preset resting heart rates are cached. Otherwise
                            // lastCommentSuccess keeps its value from the workout read.
                            List<WorkoutData> workouts = bluetoothData.getWorkoutDatas();

                            List <PresetRHR> presets = IxsanexCache.getInstance().getPresetRHRs();

                            if ((workouts != null && workouts.size() > 0) || (presets != null && presets.size() > 0)) {
                                log("#syncStepsTracker: workoutDatas: "+(workouts != null ? workouts.size() : 0), "i");
                                log("syncStepsTracker: presets: "+(presets != null ? presets.size() : 0), "i");
                                getHistoryHRByDate();
                                countDownLatch.await();
                            }

                            if (lastCommentSuccess) {

                                if (lastCommentSuccess) {
                                    // The version must be read before getMVPA, which uses it to
                                    // choose the last MVPA packet index.
                                    getVersion();
                                    countDownLatch.await();
                                    log("#syncStepsTracker: getVersion: success: "+lastCommentSuccess, "i");

                                    if (lastCommentSuccess) {
                                        // MVPA and steps both take their day count from
                                        // GeneralUtil.getFitnessIndexForSync. getMVPA caps its
                                        // count at 30.
                                        int mvpa_index = Integer.valueOf(GeneralUtil.getFitnessIndexForSync());
                                        getMVPA(mvpa_index);
                                        countDownLatch.await();
                                        log("#syncStepsTracker: getmvpa: success: "+lastCommentSuccess, "i");

                                        if (lastCommentSuccess) {
                                            // Device time is read before steps, because both the
                                            // midnight check and the real-time steps packet use
                                            // it.
                                            getDeviceTime();
                                            countDownLatch.await();
                                            log("syncStepsTracker: getDeviceTime: success: "+lastCommentSuccess, "i");

                                            if (lastCommentSuccess) {
                                                int getSteps = Integer.valueOf(GeneralUtil.getFitnessIndexForSync());
                                                log("syncStepsTracker: fitness: "+getSteps, "i");

                                                //if is within midnight sync last fitness data and sleep data
                                                if (!GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                                                    getSteps(getSteps);
                                                    countDownLatch.await();
                                                }else{
                                                    bluetoothData.setActivityBandDatas(null);
                                                    bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                                    return bluetoothData;
                                                }

                                                if (lastCommentSuccess) {
                                                    //verify after every comment whether it is still in the midnight block to know whether need to stop the sync session
                                                    getDeviceTime();
                                                    countDownLatch.await();

                                                    if (!lastCommentSuccess){
                                                        return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                                                    }else{
                                                        // If the clock entered the midnight block while
                                                        // steps were being read, the activity data is
                                                        // dropped and status 113 is set. Sleep, workout,
                                                        // heart-rate and MVPA data are still returned.
                                                        if (GeneralUtil.isMidNightTimeBlock(bluetoothData)){
                                                            bluetoothData.setActivityBandDatas(null);
                                                            bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                                                        }
                                                    }
                                                    return bluetoothData;
                                                } else
                                                    return generateBluetoothData(String.valueOf(106), "Tracker get steps failed");
                                            } else
                                                return generateBluetoothData(String.valueOf(106), "Tracker read device time failed");
                                        } else
                                            return generateBluetoothData(String.valueOf(106), "Tracker read mvpa failed");
                                    } else
                                        return generateBluetoothData(String.valueOf(106), "Tracker read version failed");
                                } else
                                    return generateBluetoothData(String.valueOf(106), "Tracker read allday failed");
                            } else
                                return generateBluetoothData(String.valueOf(106), "Tracker read heartrate failed");
                        } else
                            return generateBluetoothData(String.valueOf(106), "Tracker read workout failed");
                    } else
                        return generateBluetoothData(String.valueOf(106), "Tracker read sleep data failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker connect failed");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            // Any exception during the sync, such as a missing cached tracker or a parse failure,
            // disconnects and returns status 106.
            disconnect();
            disconnectWithDelay();
            return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
        }
    }

    @Override
    public synchronized BluetoothData setNotificationToTracker(String subCategory, String messageType, String message) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(subCategory);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Removing the listener means replies during this call are not reported as
                    // real-time data or errors.
                    realtimeBLEDataListener = null;
                    setNotification(messageType, message);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess)
                        return new BluetoothData();
                    else
                        return generateBluetoothData(String.valueOf(106), "Tracker set notification failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            // On an exception, the current bluetoothData is returned as it is, which may be
            // whatever an earlier command left there.
            return bluetoothData;
        }
    }

    /**
     * This method is used to setUserInfoToTracker, optionally setting the max HR first
     * @param trackerAddress
     * @param maxHr
     * @param ixsanexUser
     * @param isSetMaxHr
     */
    public synchronized BluetoothData setUserInfoToTracker(String trackerAddress, int maxHr, IxsanexUser ixsanexUser, boolean isSetMaxHr) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // When requested, the maximum heart rate is written first. If it fails, the
                    // method returns before any user info is sent.
                    if (isSetMaxHr){
                        setMaxHR(maxHr);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (!lastCommentSuccess){
                            return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                        }else{
                            setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                            // The user-info wait here has no timeout, unlike the ten-second wait
                            // on the max heart rate above.
                            countDownLatch.await();
                        }
                    }else{
                        setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                        countDownLatch.await();
                    }


                    // The preference flag records the outcome: false after a successful write and
                    // true after a failed one. Only success closes the connection with a delay.
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData responseData = new BluetoothData();
                        disconnectWithDelay();
                        return responseData;
                    }
                    else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set user info failed");
                    }
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setUserInfoToTracker(String trackerAddress, IxsanexUser ixsanexUser) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(false);
                        BluetoothData responseData = new BluetoothData();
                        disconnectWithDelay();
                        return responseData;
                    }
                    else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set user info failed");
                    }
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setAlarmsToTracker(String trackerAddress, List<AlarmData> alarmDatas) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // setAlarm writes all five alarm items and their labels in one chain, so this
                    // first wait covers the whole set.
                    setAlarm(alarmDatas);
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        countDownLatch.await();
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker set alarm failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData resetTodayData(String trackerAddress) {
        // Sends nothing to the tracker and returns the current bluetoothData.
        return bluetoothData;
    }

    @Override
    public synchronized BluetoothData setModeToTracker(DEVICE_MODE deviceMode, String trackerAddress) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Entering sleep mode first reads the workout mode. A status of 1, or no data
                    // at all, disconnects and refuses with status 111. After that, sleep mode is
                    // set to manual before the device mode is written.
                    if (deviceMode == DEVICE_MODE.SLEEP) {
                        getWorkoutMode();
                        countDownLatch.await();
                        if (lastCommentSuccess) {
                            if (bluetoothData == null || bluetoothData.getStatus() == 1){
                                disconnect();
                                return generateBluetoothData(String.valueOf(111), "invalid tracker mode");
                            }
                        }
                        else return generateBluetoothData(String.valueOf(106), "Tracker get workout mode failed");

                        setSleepMode(TrackerMode.Manual);
                        countDownLatch.await();
                        if (!lastCommentSuccess)
                            return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");

                        setDeviceMode(deviceMode);
                        countDownLatch.await();
                    }
                    else {
                        // Other modes write the device mode first. Sleep mode then follows the
                        // cached auto-sleep option: On gives Auto and Off gives Manual.
                        setDeviceMode(deviceMode);
                        countDownLatch.await();
                        if (!lastCommentSuccess)
                            return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");

                        UserOption option = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
                        // Enabled.values() maps a stored 0 to Off and 1 to On. Any other value
                        // throws, and the catch below turns that into the current bluetoothData.
                        if (Enabled.values()[option.getEnabled()] == Enabled.On) {
                            setSleepMode(TrackerMode.Auto);
                        }
                        else {
                            setSleepMode(TrackerMode.Manual);
                        }

                        countDownLatch.await();
                    }


                    if (lastCommentSuccess)
                        return new BluetoothData();
                    else return generateBluetoothData(String.valueOf(106), "Tracker set sleep mode failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData setMoveAlertToTracker(MoveAlert moveAlert, String trackerAddress) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // The move alert is written with a ten-second wait, and the connection is
                    // closed only when the write succeeds.
                    setMoveAlert(moveAlert);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker set move alert failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData readBatteryStatusFromTracker(String trackerAddress) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getBatteryStatus();
                    countDownLatch.await();

                    // Any failure of the battery read, not only a low level, is reported as status
                    // 112 after disconnecting.
                    if (!lastCommentSuccess){
                        disconnect();
                        return generateBluetoothData(String.valueOf(112), "low battery");
                    }
                    else {
                        return new BluetoothData();
                    }
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData findTrackerForDfu() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The filters are rebuilt so that, during an update, the scan looks for the DFU
                // service.
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

            // The first device returned by getDFUDevice supplies the name and address in a new
            // bluetoothData.
            List<BLEDevice> bleDevices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (bleDevices != null) {

                Logger.info(SpurTrackerBluetoothManager.class, "Devices list returned: "+bleDevices.size());

                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(bleDevices.get(0).getName());
                bluetoothData.setMacAddress(bleDevices.get(0).getDevice().getAddress());
            } else {
                return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
            }
            disconnectWithDelay();
            return bluetoothData;
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker tracker) {

        try {
            if (initBluetooth()) {
                // With no known tracker address, the update status is reset to Idle first. That
                // way initScanFilters and replaceSet look for the normal service again, and the
                // tracker is then found by its serial number.
                if (tracker == null || tracker.getId() == null) {
                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                    BluetoothData bluetoothData = tracker.getSerialNumber() == null ? null : searchForUserTrackerSerial(tracker.getSerialNumber());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                        disconnectWithDelay();
                        return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(tracker.getId());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // The version read must succeed and produce a version string before the device
                    // ID token is written back.
                    getVersion();
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                        else {
                            if (bluetoothData.getFormattedVer() == null) return generateBluetoothData(String.valueOf(105), "Tracker get version failed");

                            setDeviceId(tracker.getStepsTrackerToken());
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                            if (lastCommentSuccess){
                                // The update status goes back to Idle only after the device ID is
                                // written. The returned bluetoothData still holds the version.
                                IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                                return bluetoothData;
                            }
                            else return generateBluetoothData(String.valueOf(105), "Tracker set device id failed");
                        }
                    }
                    else return generateBluetoothData(String.valueOf(105), "Tracker get version failed");
                } else
                    return generateBluetoothData(String.valueOf(103), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData setPresetRHRToTracker(String trackerAddress, List<PresetRHR> presets) {

        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // setPresetRHR sends only the last preset in the list. With an empty or null
                    // list it reports success without writing anything.
                    setPresetRHR(presets);
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        countDownLatch.await();
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker set presetRHR failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData searchForDfuTracker() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            // This scan wait has no timeout, unlike the ten-second scan waits elsewhere.
            countDownLatch.await();

            List<BLEDevice> bleDevices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            // When no tracker in update mode is found, the cached address is tried instead. Status
            // 105 means a connection was reached or is in progress, and status 103 means it was
            // not.
            if (bleDevices == null || bleDevices.size() < 1) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTING || mConnectionState == BLE_STATE.STATE_CONNECTED){

                    bluetoothData =  new BluetoothData();
                    bluetoothData.setErrorInfo(new ErrorInfo(String.valueOf(105), "Tracker able to connect"));

                } else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setErrorInfo(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                }

            } else {

                Logger.info(SpurTrackerBluetoothManager.class, "Devices list returned: "+bleDevices.size());

                // More than one tracker in update mode is refused with status 999.
                if (bleDevices.size() > 1) return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");

                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(bleDevices.get(0).getName());
                bluetoothData.setMacAddress(bleDevices.get(0).getDevice().getAddress());
            }
            return bluetoothData;
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setDfuToTracker(String trackerAddress) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    log("Set OTA: connected", "i");
                    // The battery is checked before OTA mode is requested. A failed battery read
                    // stops the method without sending the OTA command.
                    getBatteryStatus();
                    countDownLatch.await();
                    if (lastCommentSuccess){
                        // A new latch is created here, because setOTA does not create one.
                        countDownLatch = new CountDownLatch(1);
                        setOTA();
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess){
                            return new BluetoothData();
                        }
                        else return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                    }
                    else{
                        // A battery failure whose error carries status 112 is reported as low
                        // battery. Any other failure is reported as an OTA failure.
                        if (bluetoothData != null && bluetoothData.getErrorInfo() != null){
                            if (Integer.parseInt(bluetoothData.getErrorInfo().getStatus()) == 112) {
                                return generateBluetoothData(String.valueOf(112), "low battery");
                            }
                        }
                        return generateBluetoothData(String.valueOf(106), "Tracker set ota failed");
                    }
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }

    }

    public synchronized BluetoothData setBrightnessToTracker(UserOption option, String trackerAddress) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // The option's stored enabled value is mapped to Enabled. setBrightnessLevel
                    // then turns that into the brightness byte.
                    setBrightnessLevel(Enabled.values()[option.getEnabled()]);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker set brightness failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData setWristRaiseToTracker(UserOption option, String trackerAddress) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setWristRaise(Enabled.values()[option.getEnabled()], option.getValue());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker set wrist raise failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData readSleepData(int days, String trackerAddress) {
        log("getSleepData | Days: " + days, "e");
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // A single read: syncAll is false and the start index is the days argument.
                    // With days = 2 it asks for 02, 01 and 00, stopping early at a day without
                    // data.
                    sleepDataList = new ArrayList<>();
                    rawSleepDataList = new ArrayList<>();
                    sleepDataIndex = days;
                    syncAll = false;
                    countDownLatch = new CountDownLatch(1);
                    getSleepDataByDay();

                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        BluetoothData responseData = new BluetoothData();
                        // The result is the raw packet strings rather than SleepData objects,
                        // because with syncAll false the packets are never grouped.
                        responseData.setSleepDatas(rawSleepDataList);
                        disconnectWithDelay();
                        return responseData;
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker read data failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    /**
     * Set user targets from the cached user goals.
     * Each target has an enabled bit; the bits are collected into the last byte of the command.
     */
    private void setTarget() {
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: JStyle", "i");

        if(!isBluetoothServiceValid("setTarget"))
            return;

        int ixsanexUserStepsGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Steps).intValue();
        int ixsanexUserBurntCaloriesGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Calories).intValue();
        int ixsanexUserIntensityGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.IntensityMinutes).intValue();
        float ixsanexUserDistanceGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Distance);

        // 1st bit is Sign indicator
        String targetBit = "";
        String command = ""; // Command
        String stepsValue = ""; // Steps Value
        String caloriesValue = ""; // Calories Value
        String intensityValue = ""; // Intensity Minutes Value
        String distanceValue = ""; // Distance Value
        String sleepValue = ""; // Sleep Value
        String sign = "";

        // 2 + 3 bytes
        if (ixsanexUserStepsGoal == 0) {
            targetBit = "0" + targetBit;
            // A goal of zero sends a fixed placeholder value with its bit cleared, so the tracker
            // gets a value in every slot.
            stepsValue = StringUtils.intLongToHexString(99998, 0);
        } else {
            targetBit = "1" + targetBit;
            stepsValue = StringUtils.intLongToHexString(ixsanexUserStepsGoal, 0);
        }

        // 4 + 5 bytes
        if (ixsanexUserBurntCaloriesGoal == 0) {
            targetBit = "0" + targetBit;
            caloriesValue = StringUtils.intLongToHexString(9999, 1);
        } else {
            targetBit = "1" + targetBit;
            caloriesValue = StringUtils.intLongToHexString(ixsanexUserBurntCaloriesGoal, 1);
        }

        // 6 + 7 bytes
        if (ixsanexUserDistanceGoal * 100 == 0) {
            targetBit = "0" + targetBit;
            distanceValue = StringUtils.intLongToHexString(9999, 2);
        } else {
            targetBit = "1" + targetBit;
            distanceValue = StringUtils.intLongToHexString((int) (ixsanexUserDistanceGoal * 100), 2);
        }

        // 8 + 9 bytes
        if (ixsanexUserIntensityGoal == 0) {
            targetBit = "0" + targetBit;
            intensityValue = StringUtils.intLongToHexString(1439, 3);
        } else {
            targetBit = "1" + targetBit;
            intensityValue = StringUtils.intLongToHexString(ixsanexUserIntensityGoal, 3);
        }

        // 10 + 11 bytes
        sign += "0";
        targetBit = sign.concat(targetBit);
        sleepValue = StringUtils.intLongToHexString(1439, 4);

        // For steps 10000, calories 0, distance 5.0 and intensity 30, the bits are 01101. That
        // gives hex D, which is padded to 0D.
        sign = StringUtils.binaryToHex(targetBit);
        sign = StringUtils.pad(sign, "0", 2, true);

        command = StringUtils.byteToHexString((byte) 0x0B); // 0x0B is set
        // target
        // command
        command += stepsValue; // 2 + 3 bytes
        command += caloriesValue; // 4 + 5 bytes
        command += distanceValue; // 6 + 7 bytes
        command += intensityValue; // 8 + 9 bytes
        command += sleepValue; // 10 + 11 bytes
        command += sign; // 12 byte

        command = wrapCommand(command);

        log("setTarget | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Builds the same command as setTarget(), but takes the goals from the given user and treats
     * null goals as 0.
     */
    private void setTarget(IxsanexUser user){
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: JStyle", "i");

        if(!isBluetoothServiceValid("setTarget"))
            return;

        int ixsanexUserStepsGoal = user.getStepsGoal() == null ? 0 : user.getStepsGoal().intValue();
        int ixsanexUserBurntCaloriesGoal = user.getBurntCaloriesGoal() == null ? 0 : user.getBurntCaloriesGoal().intValue();
        int ixsanexUserIntensityGoal = user.getIntensityMinutesGoal() == null ? 0 : user.getIntensityMinutesGoal();
        float ixsanexUserDistanceGoal = user.getDistanceGoal() == null ? 0 : user.getDistanceGoal().floatValue();

        // 1st bit is Sign indicator
        String targetBit = "";
        String command = ""; // Command
        String stepsValue = ""; // Steps Value
        String caloriesValue = ""; // Calories Value
        String intensityValue = ""; // Intensity Minutes Value
        String distanceValue = ""; // Distance Value
        String sleepValue = ""; // Sleep Value
        String sign = "";

        // 2 + 3 bytes
        if (ixsanexUserStepsGoal == 0) {
            targetBit = "0" + targetBit;
            stepsValue = StringUtils.intLongToHexString(99998, 0);
        } else {
            targetBit = "1" + targetBit;
            stepsValue = StringUtils.intLongToHexString(ixsanexUserStepsGoal, 0);
        }

        // 4 + 5 bytes
        if (ixsanexUserBurntCaloriesGoal == 0) {
            targetBit = "0" + targetBit;
            caloriesValue = StringUtils.intLongToHexString(9999, 1);
        } else {
            targetBit = "1" + targetBit;
            caloriesValue = StringUtils.intLongToHexString(ixsanexUserBurntCaloriesGoal, 1);
        }

        // 6 + 7 bytes
        if (ixsanexUserDistanceGoal * 100 == 0) {
            targetBit = "0" + targetBit;
            distanceValue = StringUtils.intLongToHexString(9999, 2);
        } else {
            targetBit = "1" + targetBit;
            distanceValue = StringUtils.intLongToHexString((int) (ixsanexUserDistanceGoal * 100), 2);
        }

        // 8 + 9 bytes
        if (ixsanexUserIntensityGoal == 0) {
            targetBit = "0" + targetBit;
            intensityValue = StringUtils.intLongToHexString(1439, 3);
        } else {
            targetBit = "1" + targetBit;
            intensityValue = StringUtils.intLongToHexString(ixsanexUserIntensityGoal, 3);
        }

        // 10 + 11 bytes
        sign += "0";
        targetBit = sign.concat(targetBit);
        sleepValue = StringUtils.intLongToHexString(1439, 4);

        sign = StringUtils.binaryToHex(targetBit);
        sign = StringUtils.pad(sign, "0", 2, true);

        command = StringUtils.byteToHexString((byte) 0x0B); // 0x0B is set
        // target
        // command
        command += stepsValue; // 2 + 3 bytes
        command += caloriesValue; // 4 + 5 bytes
        command += distanceValue; // 6 + 7 bytes
        command += intensityValue; // 8 + 9 bytes
        command += sleepValue; // 10 + 11 bytes
        command += sign; // 12 byte

        command = wrapCommand(command);

        log("setTarget | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Set user info: gender, age, height, weight and stride distance
     */
    private void setUserInfo(String gender, Integer height, Float weight, Float strideDistance, String birthDate) {
        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("setUserInfoCallback"))
            return;

        // Gender "M" is sent as 1 and anything else as 0. Age is worked out from the birth date by
        // GeneralUtil.
        int tmpGender = gender.equals("M") ? 1 : 0;
        int age = GeneralUtil.getInstance().getAge(birthDate);
        log("SetUserInfo | HEIGHT: " + height, "i");

        // Stride and weight are truncated to whole numbers, like height below. After opcode 0x02,
        // each value goes out as one hex value in the order gender, age, height, weight, stride.
        int tmpStride = strideDistance.intValue();
        int tmpWeight = weight.intValue();

        // 0x02, gender, age, height, weight, stride
        String command = StringUtils.byteToHexString((byte) 0x02);
        command += StringUtils.intToHexString(tmpGender);
        command += StringUtils.intToHexString(age);
        command += StringUtils.intToHexString(height.intValue());
        command += StringUtils.intToHexString(tmpWeight);
        command += StringUtils.intToHexString(tmpStride);

        command = wrapCommand(command);

        log("SetUserInfo | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void setDeviceId(String data) {
        log("setDeviceId", "i");
        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("setDeviceId")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The token string is appended as hex text after opcode 0x05. A failed service check
        // reports failure at once, so the caller's wait ends.
        String command = StringUtils.byteToHexString((byte) 0x05) + data;
        command = wrapCommand(command);

        log("SetDeviceId | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

    }

    @Override
    public void setDeviceMode(final BaseTrackerBluetoothManager.DEVICE_MODE deviceMode) {
        countDownLatch = new CountDownLatch(1);
        log("setDeviceMode", "i");
        if(!isBluetoothServiceValid("setDeviceMode")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // 0x49, 0x01, device mode
        String command = "";
        command += StringUtils.byteToHexString((byte) 0x49);
        command += StringUtils.intToHexString(1);
        // Modes are sent one-based, so the first DEVICE_MODE constant goes out as 1 after the
        // fixed 0x01 byte.
        command += StringUtils.intToHexString(deviceMode.ordinal() + 1);

        command = wrapCommand(command);

        log("setDeviceMode | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void setSleepMode(TrackerMode mode) {
        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setSleepMode")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        // 0x74, Auto/Manual
        String command = StringUtils.byteToHexString((byte) 0x74);
        // TrackerMode ordinals are sent as two digits: Auto as 00 and Manual as 01.
        command += StringUtils.pad(Integer.toString(mode.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setSleepMode | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Request the sleep data of the current sleep index and step the index back by one
     */
    private void getSleepDataByDay() {
        if(!isBluetoothServiceValid("getSleepDataCallback"))
            return;

        // 0x43, day of sleep data
        if (sleepDataIndex < 0){
            triggerCallback(bluetoothData, true, null);
            return;
        }else{
            String tempIndex = StringUtils.intToHexString(sleepDataIndex);
            tempIndex = StringUtils.pad(tempIndex, "0", 2, true);

            String command = StringUtils.byteToHexString((byte) 0x43);
            command += tempIndex;

            command = wrapCommand(command);

            log("getSleepData | Command: 0x" + command, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

            // The index is decremented after each request. Index 2 sends 02, then 01, then 00, and
            // the call after that ends the read.
            if (sleepDataIndex >= 0)
                sleepDataIndex--;
        }
    }

    /**
     * Sends the same request with the same countdown as getSleepDataByDay. The full sync and the
     * reply handler's next-day step both call this one.
     */
    private void getSleepDataByLastSyncDate() {
        if(!isBluetoothServiceValid("getSleepDataCallback"))
            return;

        log("getSleepData | sleepDataIndex: " + sleepDataIndex, "i");

        // 0x43, day of sleep data
        if (sleepDataIndex < 0){
            triggerCallback(bluetoothData, true, null);
            return;
        }else{
            String tempIndex = StringUtils.intToHexString(sleepDataIndex);
            tempIndex = StringUtils.pad(tempIndex, "0", 2, true);

            String command = StringUtils.byteToHexString((byte) 0x43);
            command += tempIndex;

            command = wrapCommand(command);

            log("getSleepData | Command: 0x" + command, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

            if (sleepDataIndex >= 0)
                sleepDataIndex--;
        }
    }

    private void setOTA() {
        if (!isBluetoothServiceValid("setOTA")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Opcode 0x47 is sent with no payload. The caller creates the latch before calling.
        String command = StringUtils.byteToHexString((byte) 0x47);
        command = wrapCommand(command);

        log("setOTA | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void setMaxHR(int maxHR) {

        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setMaxHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 0x76);
        // The maximum heart rate is sent as one hex value after opcode 0x76.
        command += StringUtils.intToHexString(maxHR);
        command = wrapCommand(command);

        log("setMaxHR | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    public synchronized BluetoothData setMaxHRToTracker(int maxHR, String deviceAddress){
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        BluetoothData bluetoothData = searchForUserTracker(deviceAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    } else {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setMaxHR(maxHR);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                } else
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
            } else
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    private void setCustomDisplay(List<UserOption> userOptions) {

        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setCustomDisplay")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Options are read by UserOptionsType ordinal, so the list from getUserOptions must follow
        // that enum's order.
        int stepsEnabled = userOptions.get(UserOptionsType.Steps.ordinal()).getEnabled();
        int distanceEnabled = userOptions.get(UserOptionsType.Distance.ordinal()).getEnabled();
        int caloriesEnabled = userOptions.get(UserOptionsType.Calories.ordinal()).getEnabled();
        int intensityEnabled = userOptions.get(UserOptionsType.IntensityMins.ordinal()).getEnabled();
        // NOTE: Here is the bytes for setting to sequence
        String command = StringUtils.byteToHexString((byte) 0x31);
        // The payload is eight flags in this order: steps, distance, intensity, a fixed 0,
        // calories, then three fixed 1s. Each flag is written as two decimal digits.
        command += StringUtils.pad(Integer.toString(stepsEnabled), "0", 2, true);
        command += StringUtils.pad(Integer.toString(distanceEnabled), "0", 2, true);
        command += StringUtils.pad(Integer.toString(intensityEnabled), "0", 2, true);
        command += StringUtils.pad(Integer.toString(0), "0", 2, true);
        command += StringUtils.pad(Integer.toString(caloriesEnabled), "0", 2, true);
        command += StringUtils.pad(Integer.toString(1), "0", 2, true);
        command += StringUtils.pad(Integer.toString(1), "0", 2, true);
        command += StringUtils.pad(Integer.toString(1), "0", 2, true);

        command = wrapCommand(command);

        log("setCustomDisplay | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void setPairingCode(String data) {
        log("SetCode: " + data, "i");
        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("SetCode")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 0x40);
        // The pairing code string is appended as hex text after opcode 0x40.
        command += data;
        command = wrapCommand(command);

        log("SetCode | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void getVersion() {
        log("getVersion", "i");
        countDownLatch = new CountDownLatch(1);


        if(!isBluetoothServiceValid("getVersion")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Opcode 0x27 is sent alone. The reply stores the version and model in bluetoothData.
        String command = StringUtils.byteToHexString((byte) 0x27);

        command = wrapCommand(command);

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void getDeviceId() {
        log("getDeviceId", "i");
        countDownLatch = new CountDownLatch(1);


        if(!isBluetoothServiceValid("getDeviceId")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Opcode 0x42 is sent alone. The reply stores the device ID in bluetoothData.
        String command = StringUtils.byteToHexString((byte) 0x42);

        command = wrapCommand(command);

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void getSerialID() {
        countDownLatch = new CountDownLatch(1);


        if(!isBluetoothServiceValid("getSerialID")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Opcode 0x45 is sent alone. The reply stores the serial number in bluetoothData.
        String command = StringUtils.byteToHexString((byte) 0x45);
        command = wrapCommand(command);

        log("getSerialID | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void getDeviceTime() {
        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("getDeviceTimeCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Opcode 0x41 is sent alone. The reply stores year, month, day, hour, minute and second in
        // bluetoothData.
        String command = StringUtils.byteToHexString((byte) 0x41);
        command = wrapCommand(command);
        log("getDeviceTime | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void setTime(String data) {
        log("SetTime: " + data, "i");
        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("setTime")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The date string must be in the yyyy/MM/dd HH:mm:ss form. StringUtils turns it into the
        // command's hex payload.
        data = StringUtils.convertDateTimeToHexStringCommandJStyle(data, "yyyy/MM/dd HH:mm:ss");

        String command = StringUtils.byteToHexString((byte) 0x1);
        command += data;

        command = wrapCommand(command);

        log("SetTime | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    @Override
    public void setTimeFormat(final boolean has24Hour) {
        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("set24HrCallback"))
            return;

        // Set 24 Hour format
        String command = StringUtils.byteToHexString((byte) 0x37);
        // 01 selects the 24-hour clock and 00 the 12-hour clock.
        if (has24Hour)
            command += "01";
        else
            command += "00";

        command = wrapCommand(command);

        log("Set24Hr | Command: 0x" + command, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Set distance unit
     *
     * @param isMetric
     *            : 0x00: metric 0x01: imperial
     */
    @Override
    public void setDistanceUnit(final boolean isMetric) {
        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setDistUnitCallback"))
            return;
        String command = StringUtils.byteToHexString((byte) 0x0F);
        if (isMetric)
            command += "00";
        else
            command += "01";

        command = wrapCommand(command);

        log("SetDistUnit | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

    }

    private void setWristRaise(Enabled enabled, String wristValue) {
        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setWristRaise"))
            return;
        String command = StringUtils.byteToHexString((byte) 0x35);
        // Off is sent as 00 and On as 01.
        command += StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setWristRaise | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void setMoveAlert(MoveAlert moveALert) {
        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setMoveAlert"))
            return;

        String command;

        // Start and end times are split on ':' and appended as written, so "09:30" becomes bytes
        // 0x09 0x30.
        String[] startTime = moveALert.getStartTime().split(":");
        String startTimeHour = startTime[0];
        String startTimeMinute = startTime[1];
        String[] endTime = moveALert.getEndTime().split(":");
        String endTimeHour = endTime[0];
        String endTimeMinute = endTime[1];
        // An enabled value of 0 sends 00, and any other value sends FF.
        String enabled = moveALert.getEnabled() == 0 ? "00" : "FF";
        // Interval code 0 means 60, 1 means 90 and 2 means 120. Any other code falls back to 60.
        int interval = moveALert.getInterval() == 0 ? 60 : (moveALert.getInterval() == 1 ? 90 : (moveALert.getInterval() == 2 ? 120 : 60));
        int lienTime = 1000 / 4;
        // The second value follows the interval: 60 gives 250, 90 gives 375 and 120 gives 500.
        lienTime = interval == 60 ? lienTime : (interval == 90 ? 1500 / 4 : 2000 / 4);

        command = StringUtils.byteToHexString((byte) 0x25);
        command += startTimeHour;
        command += startTimeMinute;
        command += endTimeHour;
        command += endTimeMinute;
        command += enabled;
        command += StringUtils.intToHexString(interval);
        command += StringUtils.intLongToHexString(lienTime, 4);

        command = wrapCommand(command);

        log("setMoveAlert | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void setBrightnessLevel(Enabled enabled) {

        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setBrightnessLevel")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // maximum = 0x07, defaul = 0x00
        int brightness = enabled.ordinal() == 0 ? 7 : 0;

        String command = StringUtils.byteToHexString((byte) 0x68);
        command += StringUtils.pad(Integer.toString(brightness), "0", 2, true);

        command = wrapCommand(command);

        log("setBrightnessLevel | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Get the steps of the day at stepIndex, or deliver the collected fitness data once NUM_DAYS is reached
     */
    private void getSomeDaySteps() {
        // 0x07, day record
        log("getSomeDaySteps: stepIndex: "+stepIndex+", NUM_DAYS: "+NUM_DAYS+", fitness sync date : "+IxsanexCache.getInstance().getmFitnessLastSyncDate(), "i");
        // Once stepIndex reaches NUM_DAYS, the VO2 max, activity and intensity lists are delivered
        // together in bluetoothData.
        if (stepIndex >= NUM_DAYS){
            if (bluetoothData == null){
                bluetoothData = new BluetoothData();
            }

            bluetoothData.setAggVo2MaxDataList(aggVo2MaxDataList);
            bluetoothData.setActivityBandDatas(activityList);
            bluetoothData.setAggIntensityMinsDataList(aggIntensityMinsDataList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        }else{
            String tempIndex = StringUtils.intToHexString(stepIndex);
            tempIndex = StringUtils.pad(tempIndex, "0", 2, true);

            String command = StringUtils.byteToHexString((byte) 0x07);
            command += tempIndex;

            command = wrapCommand(command);

            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
            // stepIndex is incremented after each request, so when the reply arrives it already
            // points at the next day.
            stepIndex++;
        }
    }

    /**
     * Get real time steps
     *
     */
    private void getRealTimeSteps() {
        log("getRealTimeSteps: ------- getrealstep ---------", "i");
        // getSteps calls this with stepIndex at 0, so the 0x48 request covers today and the
        // history requests start at day 1.
        String tempIndex = StringUtils.intToHexString(stepIndex);
        tempIndex = StringUtils.pad(tempIndex, "0", 2, true);

        String command = StringUtils.byteToHexString((byte) 0x48);
        command += tempIndex;

        log("getRealTimeSteps: command " + command, "i");
        command = wrapCommand(command);

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        stepIndex++;
    }

    /**
     * Start getting real time steps
     */
    private void getSteps(int numDays) {
        countDownLatch = new CountDownLatch(1);

        log("getSteps: GetSteps - "+numDays, "i");

        stepIndex = 0;
        if(!isBluetoothServiceValid("getSteps"))
        {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        activityList.clear();
        aggIntensityMinsDataList.clear();
        // For numDays = 3, the requests are 0x48 with index 00, then 0x07 with 01 and 02. The data
        // is delivered when stepIndex reaches 3.
        NUM_DAYS = numDays;

        getRealTimeSteps();
    }

    private void setAlarm(List<AlarmData> alarmList){
        log("setAlarm", "i");
        countDownLatch = new CountDownLatch(1);

        // alarmIndex and the alarm list are reset before the service check, so no alarms from an
        // earlier call are left queued.
        alarmIndex = 0;
        mAlarmList.clear();

        log("SetAlarm | Type: JStyle", "i");
        if(!isBluetoothServiceValid("setAlarm")){
            return;
        }

        List<AlarmData> newAlarmList = new ArrayList<>();
        if (alarmList != null)
            newAlarmList.addAll(alarmList);
        // The list is padded to five entries with disabled 00:00 alarms that have empty labels.
        // Entries after the fifth are never sent, because setSingleAlarmItem stops at MAX_ALARM.
        for (int i = 0; i < 5; i++) {
            AlarmData alarmData = new AlarmData();
            if (i >= newAlarmList.size()) {
                alarmData.setRepeatDays(false);
                alarmData.setEnabled(AlarmItem.ALARM_STATE.DISABLE.ordinal());
                alarmData.setRepeatDays(false);
                alarmData.setTime("00:00");
                alarmData.setLabel("");
                newAlarmList.add(alarmData);
            }
        }

        mAlarmList = newAlarmList;

        log("SET_ALARM", "alarm size: " + mAlarmList.size());

        // This starts the write chain. Each item write is followed by its label write, and the
        // label write moves on to the next alarm.
        setSingleAlarmItem();
    }

    private void setSingleAlarmItem() {
        // Once all MAX_ALARM alarms are written, the set is reported as successful. The tracker's
        // alarm replies are not waited for.
        if (alarmIndex == MAX_ALARM){
            triggerCallback(null, true, null);
        }else{
            AlarmData alarmData = mAlarmList.get(alarmIndex);
            // An alarm with no repeat days gets a default pattern, chosen by whether the alarm is
            // enabled.
            if (alarmData.getRepeatDays() == null) {
                if (alarmData.getEnabled() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                    alarmData.setRepeatDays(true);
                } else {
                    alarmData.setRepeatDays(false);
                }
            }

            //Get Repeat days
            List<AlarmData.ALARM_STATE> repeatList = alarmData.getRepeatDays();
            String[] time = alarmData.getTime().split(":");
            // Command layout: 0x23, the alarm index, the enabled flag, hour and minute as written
            // in the time string, one byte per repeat day, then the label length and the first two
            // label characters.
            String command = StringUtils.byteToHexString((byte) 0x23);// command
            command += StringUtils.intToHexString(alarmIndex);// alarm index
            command += StringUtils.intToHexString(alarmData.getEnabled());
            command += time[0];
            command += time[1];
            for (AlarmData.ALARM_STATE isEnable : repeatList) {
                command += StringUtils.intToHexString(isEnable.ordinal()); //Repeat days
            }
            //Add label lenght nad label
            String tempalarmLable = alarmData.getLabel().toUpperCase();
            // Labels are upper-cased and cut to 15 characters.
            if (!tempalarmLable.equals("") && tempalarmLable.length() > 15) {
                tempalarmLable = tempalarmLable.substring(0, 15);
            }

            if (!tempalarmLable.equals("")) {
                // the first two characters go with the alarm item, the rest with the label command
                String labelStart = tempalarmLable.substring(0, Math.min(2, tempalarmLable.length()));
                String hex;
                try {
                    hex = StringUtils.byteArrayToHexString(labelStart.getBytes("US-ASCII"));
                } catch (UnsupportedEncodingException e) {
                    disconnect();
                    return;
                }

                // The length byte counts the whole label. "MORNING" sends 07 and "MO" here, and
                // "RNING" goes in the label command.
                command += StringUtils.intToHexString(tempalarmLable.length()) + hex;
            }

            command = wrapCommand(command);
            log("SetAlarm | Command: 0x" + command, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

            // The label command is sent even for an empty label, because it is what moves the
            // chain to the next alarm.
            if (!tempalarmLable.equals("")) {
                String label = tempalarmLable.substring(Math.min(2, tempalarmLable.length()));
                setSingleAlarmLabel(label, false);
            } else {
                setSingleAlarmLabel("", false);
            }
        }
    }

    public void setSingleAlarmLabel(String label, boolean hasExtraLable) {
        log("SET_ALARM_Label:" + label, "i");
        //Add label lenght nad label
        String hex;
        try {
            hex = StringUtils.byteArrayToHexString(label.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            // If US-ASCII is not available, the connection is dropped and the chain stops without
            // a callback.
            disconnect();
            return;
        }

        String command = StringUtils.byteToHexString((byte) 0x23);//command
        // Label commands use the alarm index plus 5, in hex, so alarm 2's label goes to slot 07.
        // Every call in this class passes false.
        if (!hasExtraLable) {
            command += StringUtils.intToHexString(alarmIndex + 5);
            command += hex;
        } else {
            command += (alarmIndex + 10);
            command += hex;
        }

        command = wrapCommand(command);
        log("SetAlarmLabel | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        // Incrementing and then calling setSingleAlarmItem recurses once per alarm, so the chain
        // goes five levels deep.
        alarmIndex++;
        setSingleAlarmItem();
    }

    /**
     * Get history heart rate record
     *
     * @param index
     *            : record index, 0x00 is the latest
     */
    private void getHistoryHR(int index) {

        if(!isBluetoothServiceValid("getHistoryHR"))
            return;

        // hrIndex is set to the index after this one, so the reply handler can request the next
        // record with getHistoryHR(hrIndex).
        hrIndex = index + 1;

        String command = StringUtils.byteToHexString((byte) 0x2F);
        command += StringUtils.intToHexString(index);

        command = wrapCommand(command);

        log("getHistoryHR | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void getHistoryHRByDate() {
        // Starts a full history read from record 0, with empty sample lists and a new day map.
        countDownLatch = new CountDownLatch(1);
        hrIndex = 0;
        heartRateDataList = new ArrayList<>();
        fullHeartRateDataList = new ArrayList<>();
        aggRawHRDataMap = new HashMap<>();
        getHistoryHR(hrIndex);
    }

    private void getRealTimeHR() {
        // Reads only record 0, with fresh lists. hrIndex is not reset here, but getHistoryHR sets
        // it to 1.
        countDownLatch = new CountDownLatch(1);
        heartRateDataList = new ArrayList<>();
        fullHeartRateDataList = new ArrayList<>();
        aggRawHRDataMap = new HashMap<>();
        getHistoryHR(0);
    }

    /**
     * Request a single workout record
     *
     * @param index : The user's index of workout records
     */
    private void getWorkoutRecord(int index) {

        if(!isBluetoothServiceValid("getWorkoutRecord"))
            return;

        // Opcode 0x95 is followed by the record index in hex.
        String command = StringUtils.byteToHexString((byte) 0x95);
        command += StringUtils.intToHexString(index);

        command = wrapCommand(command);

        log("getWorkoutRecord: getWorkoutRecord | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void getWorkoutByDate() {
        // Starts from record 0 with an empty list. Replies then step workoutIndex forward until
        // the read ends.
        countDownLatch = new CountDownLatch(1);
        workoutIndex = 0;
        workoutDataList = new ArrayList<>();
        getWorkoutRecord(workoutIndex);
    }

    /**
     * get status for incomplete workout mode back or not
     */
    private void getWorkoutMode() {
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("getWorkoutMode")){
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Opcode 0x20 is sent alone. The reply replaces bluetoothData with the mode byte as its
        // status.
        String command = StringUtils.byteToHexString((byte) 0x20);
        command = wrapCommand(command);

        log("getWorkoutMode | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }


    /**
     * Set preset resting heart rate measurement
     *
     * @param list
     *
     */
    private void setPresetRHR(List<PresetRHR> list) {

        log("setPresetRHR", "i");

        countDownLatch = new CountDownLatch(1);

        log("setPresetRHR | Type: JStyle", "i");
        if (!isBluetoothServiceValid("setPresetRHR"))
            return;

        // Only the last preset in the list is sent. An empty or null list reports success without
        // writing.
        if (list != null && list.size() != 0) {
            PresetRHR presetRHR = list.get(list.size() - 1);
            if (presetRHR == null)
                return;

            // A preset with no days gets a default pattern, chosen by its enabled flag.
            if (presetRHR.getdayOfWeek() == null) {
                if (presetRHR.getEnabled() == PresetRHR.RHR_STATE.ENABLE.ordinal()) {
                    presetRHR.setDefaultDayOfWeek(true);
                } else {
                    presetRHR.setDefaultDayOfWeek(false);
                }
            }
            List<PresetRHR.RHR_STATE> repeatList = presetRHR.getdayOfWeek();
            String[] time = presetRHR.getTime().split(":");
            String command = "";
            command += StringUtils.byteToHexString((byte) 0x2A);
            command += StringUtils.intToHexString(presetRHR.getEnabled());
            command += time[0];
            command += time[1];

            // duration / 60 is added in minutes, with 300 as the default when no duration is set.
            // A start of 21:58 with 300 gives an end of 22:03.
            int duration = presetRHR.getDuration() != null ? presetRHR.getDuration() : 300;

            Calendar c = Calendar.getInstance();
            // Only the hour and minute of this calendar are used, so the year, month and day
            // values passed to set do not affect the result.
            c.set(0,0,0, Integer.parseInt(time[0]), Integer.parseInt(time[1]));

            // minutes
            c.add(Calendar.MINUTE, duration / 60);

            command += String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
            command += String.format("%02d", c.get(Calendar.MINUTE));

            // Days are written as bits from the last day to the first, after a leading 0. The list
            // [1,0,0,0,0,0,1] gives 01000001, which is hex 41.
            String rightBit = "0";
            for (int i = repeatList.size() - 1; i >= 0; i--) {
                rightBit += repeatList.get(i).ordinal();
            }
            rightBit = StringUtils.binaryToHex(rightBit);
            // A one-digit hex result is padded to two digits, so the repeat field is always one
            // byte.
            if (rightBit.length() == 1) {
                rightBit = "0" + rightBit;
            }
            command += rightBit; //Repeat days
            command = wrapCommand(command);
            log("SetPresetRHR | Command: 0x" + command, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
        } else {
            triggerCallback(null, true, null);
        }
    }


    /**
     * Set notification
     *
     * @param type
     * @param content
     */
    private void setNotification(String type, String content) {

        countDownLatch = new CountDownLatch(1);
        if(!isBluetoothServiceValid("setNotification"))
            return;
        String hex = "";
        try {
            hex = StringUtils.byteArrayToHexString(content.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {

        }
        log("setNotification | type: " + type + ", message: " + content, "i");
        String command = "";
        // Layout: 0x4D, the type padded to two characters, 0x0C, then the message bytes in ASCII
        // hex.
        command += StringUtils.byteToHexString((byte) 0x4D);
        command += StringUtils.pad(type, "0", 2, true);
        command += StringUtils.intToHexString(12);
        command += hex;

        command = wrapCommand(command);
        log("setNotification | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Start real time Heart Rate
     *
     * @param enabled
     *            : 01: On 00: Off
     */
    private void setStartHR(Enabled enabled) {

        countDownLatch = new CountDownLatch(1);


        if(!isBluetoothServiceValid("setStartHR"))
            return;

        String command = StringUtils.byteToHexString((byte) 0x19);
        // On is sent as 01 and Off as 00.
        command += StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setStartHR | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    private void getBatteryStatus() {
        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("getBatteryStatus"))
            return;

        // Opcode 0x13 is sent alone. The reply fails the call when the level is below 2.
        String command = StringUtils.byteToHexString((byte) 0x13);
        command = wrapCommand(command);

        log("getBatteryStatus | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Real time Heart Rate
     *
     * @param enabled
     *            : 01: On 00: Off
     */
    private void setRealTimeHR(Enabled enabled) {

        countDownLatch = new CountDownLatch(1);

        if(!isBluetoothServiceValid("setRealtimeHR"))
            return;

        // Switching off sets isStopHR, so readings that still arrive are no longer forwarded to
        // the listener.
        isStopHR = enabled == Enabled.On ? false : true;

        String command = StringUtils.byteToHexString((byte) 0x2C);
        command += StringUtils.pad(Integer.toString(enabled.ordinal()), "0", 2, true);

        command = wrapCommand(command);

        log("setRealtimeHR | Command: 0x" + command, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));
    }

    /**
     * Get MVPA data
     */
    public void getMVPA(int numDays) {

        countDownLatch = new CountDownLatch(1);

        //Get the max index per FW & store to variable. It will be used in comparing the response status.
        ConfigFeatureManager configFeatures = new ConfigFeatureManager("https://live.example/api");
        // At most 30 days are read, so a request for 40 gives 30.
        NUM_DAYS = numDays > 30 ? 30 : numDays;

        stepIndex = 0;

        if (!isBluetoothServiceValid("getMVPA"))
            return;

        //get mvpa maximum index
        if (!bluetoothData.getFormattedVer().equalsIgnoreCase("") && GeneralUtil.compareVersion(bluetoothData.getFormattedVer(), "0.7.1") > 0){
            maxMvpaIndex = configFeatures.getMvpaMaxIndex(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
        }else{
            maxMvpaIndex = "7A"; //default
        }
        log("GetMVPA | fw version: "+bluetoothData.getFormattedVer()+" ---> maxMvpaIndex: " + maxMvpaIndex, "i");

        mvpaDataList.clear();

        callGetMVPA();
    }

    private void callGetMVPA(){
        log("GetMVPA | index:" + stepIndex + ", NUM_DAYS: " + NUM_DAYS, "i");
        // Once stepIndex reaches NUM_DAYS, the collected groups are delivered. Otherwise the day
        // at stepIndex is requested and stepIndex moves on.
        if (stepIndex >= NUM_DAYS) {
            if (bluetoothData == null) {
                bluetoothData = new BluetoothData();
            }

            bluetoothData.setMvpaDataList(mvpaDataList);
            bluetoothData.setErrorInfo(null);
            triggerCallback(bluetoothData, true, null);
        }else{
            String command = StringUtils.byteToHexString((byte) 0x91);
            command += StringUtils.pad(StringUtils.intToHexString(stepIndex), "0", 2, true);

            command = wrapCommand(command);

            log("GetMVPA | Command: 0x" + command, "i");

            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(command));

            stepIndex++;
        }
    }

    @Override
    public synchronized BluetoothData setTrackerData(Tracker tracker, Integer activityGroup, Integer maxHr, Boolean shouldSetTarget) {
        try {
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    connect(tracker.getId());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                }

                // Settings are written in a fixed chain, each step waiting up to ten seconds. The
                // order is time, time format, distance unit, goals (only when shouldSetTarget),
                // user info, sleep mode, max heart rate, display, wrist raise, move alert, alarms,
                // and preset resting heart rate. The first failure returns status 105 naming that
                // step; a preset failure returns 106.
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

                    // The phone's current time is sent in the yyyy/MM/dd HH:mm:ss form that
                    // setTime expects.
                    setTime(GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy/MM/dd HH:mm:ss"));
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess){
                        if (user.getTimeFormat() == 0) {
                            setTimeFormat(false);
                        } else {
                            setTimeFormat(true);
                        }
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess){
                            // A missing height unit, or "cm", selects metric distance.
                            if (user.getHeightUnit() == null || user.getHeightUnit().equals("cm")) {
                                setDistanceUnit(true);
                            } else {
                                setDistanceUnit(false);
                            }
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                            if (lastCommentSuccess){
                                // When goals are skipped, lastCommentSuccess still holds true from
                                // the distance step, so the chain goes on.
                                if (shouldSetTarget){
                                    setTarget();
                                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                }
                                if (lastCommentSuccess){
                                    setUserInfo(user.getGender(), user.getHeight(), user.getWeight(), user.getStrideDistance(), user.getBirthDate());
                                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                    if (lastCommentSuccess){
                                        UserOption option = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
                                        if (Enabled.values()[option.getEnabled()] == Enabled.On) {
                                            setSleepMode(TrackerMode.Auto);
                                        } else {
                                            setSleepMode(TrackerMode.Manual);
                                        }
                                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                        if (lastCommentSuccess){
                                            setMaxHR(maxHr);
                                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                            if (lastCommentSuccess){
                                                setCustomDisplay(IxsanexCache.getInstance().getUserOptions());
                                                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                                if (lastCommentSuccess){
                                                    UserOption wristRaiseOption = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal());
                                                    setWristRaise(Enabled.values()[wristRaiseOption.getEnabled()], wristRaiseOption.getValue());
                                                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                                    if (lastCommentSuccess){
                                                        setMoveAlert(IxsanexCache.getInstance().getMoveAlert());
                                                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                                        if (lastCommentSuccess){
                                                            setAlarm(IxsanexCache.getInstance().getAlarmDatas());
                                                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                                            if (lastCommentSuccess){
                                                                setPresetRHR(IxsanexCache.getInstance().getPresetRHRs());
                                                                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                                                if (lastCommentSuccess){
                                                                    disconnectWithDelay();
                                                                    return new BluetoothData();
                                                                }else{
                                                                    return generateBluetoothData(String.valueOf(106), "Tracker set presetRHR failed");
                                                                }
                                                            }else{
                                                                return generateBluetoothData(String.valueOf(105), "Failed to set alarm");
                                                            }
                                                        }else{
                                                            return generateBluetoothData(String.valueOf(105), "Failed to set move alert");
                                                        }
                                                    }else {
                                                        return generateBluetoothData(String.valueOf(105), "Failed to set wrist raise");
                                                    }
                                                }else{
                                                    return generateBluetoothData(String.valueOf(105), "Failed to set custom display");
                                                }
                                            }else{
                                                return generateBluetoothData(String.valueOf(105), "Failed to set max hr");
                                            }
                                        }else{
                                            return generateBluetoothData(String.valueOf(105), "Failed to set auto sleep");
                                        }
                                    }else{
                                        return generateBluetoothData(String.valueOf(105), "Failed to set user info");
                                    }
                                }else{
                                    return generateBluetoothData(String.valueOf(105), "Failed to set goals");
                                }
                            }else{
                                return generateBluetoothData(String.valueOf(105), "Failed to set distance unit");
                            }
                        }else{
                            return generateBluetoothData(String.valueOf(105), "Failed to set time format");
                        }
                    }else{
                        return generateBluetoothData(String.valueOf(105), "Failed to set current time");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setupTracker(boolean isIxsanexDevice, Tracker currentUserTracker) {
    	
    	try{
    		if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    connect(currentUserTracker.getId());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // The tracker's stepsTrackerToken is written as its device ID, with a
                    // ten-second wait.
                    setDeviceId(currentUserTracker.getStepsTrackerToken());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess){
                        return new BluetoothData();
                    }else{
                        return generateBluetoothData(String.valueOf(105), "Failed to setDeviceId or clearAllData");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
    	}catch (Exception e){
            disconnect();
            disconnectWithDelay();
    		return bluetoothData;
    	}
    } 
    
    @Override
    public synchronized BluetoothData setTrackerPairingCode(String pairingCode, Tracker currentUserTracker){
    	try{
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    connect(currentUserTracker.getId());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                }
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setPairingCode(pairingCode);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                    // The connection is closed after the attempt whatever the outcome. On success,
                    // the current bluetoothData is returned.
                    if (lastCommentSuccess) {
                        disconnect();
                        return bluetoothData;
                    }else {
                        disconnect();
                        return generateBluetoothData(String.valueOf(106), "Tracker cannot set pairing code");
                    }
                }else{
                    disconnect();
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
    	}catch (Exception e){
            disconnect();
            disconnectWithDelay();
    		return bluetoothData;
    	}
    }
    
    @Override
    public synchronized BluetoothData getTrackerDeviceID(){
    	try{
            if (initBluetooth()){
                Logger.info(SparkPlusTrackerBluetoothManager.class, "Scanning for nearest device...");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    initScanFilters();
                }

                scanAllDevice(true, null);
                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                // The nearest tracker from the scan is connected and queried for version, device
                // ID and serial, which all collect in bluetoothData. Its address and name are
                // added on success.
                BLEDevice bleDevice = BluetoothHelper.getInstance().getNearestDevice(deviceList);
                if (bleDevice != null){
                    connect(bleDevice.getDevice().getAddress());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                        getVersion();
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            getDeviceId();
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                getSerialID();
                                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                                if (lastCommentSuccess){
                                    bluetoothData.setMacAddress(bleDevice.getDevice().getAddress());
                                    bluetoothData.setDeviceName(bleDevice.getDevice().getName());
                                    return bluetoothData;
                                }else{
                                    return generateBluetoothData(String.valueOf(106), "Tracker cannot get serial");
                                }
                            }else{
                                return generateBluetoothData(String.valueOf(106), "Tracker cannot get deviceid");
                            }
                        }else{
                            return generateBluetoothData(String.valueOf(106), "Tracker cannot get version");
                        }
                    }else{
                        return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(104), "Devices Not found");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
    	}catch (Exception e){
    		disconnect();
            disconnectWithDelay();
    		return bluetoothData;
    	}
    }

    @Override
    public synchronized BluetoothData readSerialNumber(Tracker currentUserTracker) {
        try {
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    connect(currentUserTracker.getId());
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Reads the serial into bluetoothData and returns that object on success.
                    getSerialID();
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess)
                        return bluetoothData;
                    else
                        return generateBluetoothData(String.valueOf(106), "Tracker failed to get serial number");
                }else{
                    return generateBluetoothData(String.valueOf(105), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized  BluetoothData searchForUserTracker(String trackerSerialNumber){
    	try{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
            // The scan results are copied into a HashSet before the nearest device is chosen.
            Set<BLEDevice> deviceSet = new HashSet<>();
            deviceSet.addAll(deviceList);
            BLEDevice bleDevice = BluetoothHelper.getInstance().getNearestDevice(deviceSet);
            if (bleDevice != null){
                connect(bleDevice.getDevice().getAddress());
                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {

                        // A tracker is accepted only if its serial matches the cached current
                        // tracker and its device ID equals the user ID in hex. Any mismatch gives
                        // status 997.
                        if(bluetoothData.getSerialNumber().equalsIgnoreCase(IxsanexCache.getInstance().getCurrentTracker().getSerialNumber())){

                            getDeviceId();
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                            if (lastCommentSuccess){

                                int userId = IxsanexCache.getInstance().getIxsanexUser().getUserID();
                                String userIdHex = StringUtils.intToHexString(userId, 6);

                                if (bluetoothData.getDeviceID().equalsIgnoreCase(userIdHex)){

                                    Tracker tempTracker = IxsanexCache.getInstance().getCurrentTracker();
                                    // The verified address is cached, so later calls connect to it
                                    // directly instead of searching again.
                                    tempTracker.setId(bleDevice.getDevice().getAddress());
                                    IxsanexCache.getInstance().setCurrentTracker(tempTracker);

                                    return new BluetoothData();
                                }else{
                                    return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                                }

                            }else{
                                return generateBluetoothData(String.valueOf(105), "Tracker getDeviceID failed");
                            }
                        }else{
                            return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                        }
                    }
                    else{
                        return generateBluetoothData(String.valueOf(105), "Tracker getSerialID failed");
                    }
                }
                else{
                    return generateBluetoothData(String.valueOf(105), "Tracker connect failed");
                }
            }
            else{
                return generateBluetoothData(String.valueOf(104), "Tracker not found");
            }
    	}catch (Exception e){
            disconnect();
            disconnectWithDelay();
    		return bluetoothData;
    	}
    }

    public synchronized  BluetoothData searchForUserTrackerSerial(String trackerSerialNumber){
        try{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
            Set<BLEDevice> deviceSet = new HashSet<>();
            deviceSet.addAll(deviceList);
            BLEDevice bleDevice = BluetoothHelper.getInstance().getNearestDevice(deviceSet);
            if (bleDevice != null){
                connect(bleDevice.getDevice().getAddress());
                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess) {

                        // Works like searchForUserTracker, but matches the given serial and skips
                        // the device ID check.
                        if(bluetoothData.getSerialNumber().equalsIgnoreCase(trackerSerialNumber)){

                            Tracker tempTracker = IxsanexCache.getInstance().getCurrentTracker();
                            tempTracker.setId(bleDevice.getDevice().getAddress());
                            IxsanexCache.getInstance().setCurrentTracker(tempTracker);

                            return new BluetoothData();
                        }else{
                            return generateBluetoothData(String.valueOf(997), "Not user's tracker");
                        }
                    }
                    else{
                        return generateBluetoothData(String.valueOf(105), "Tracker getSerial failed");
                    }
                }
                else{
                    return generateBluetoothData(String.valueOf(105), "Tracker connect failed");
                }
            }
            else{
                return generateBluetoothData(String.valueOf(104), "Tracker not found");
            }
        }catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }
    
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser user, String trackerAddress){

    	try{
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null){
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    }else{
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setTarget(user);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                    // The preference flag is false after a successful write and true after a
                    // failed one. Only success closes the connection with a delay.
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(false);
                        BluetoothData responseData = new BluetoothData();
                        disconnectWithDelay();
                        return responseData;
                    }else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set goals failed");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
    	}catch (Exception e){
            disconnect();
            disconnectWithDelay();
    		return bluetoothData;
    	}
    }

    @Override
    public synchronized BluetoothData setUnitToTracker(String subCategory, boolean isMetric){

        try{
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                        BluetoothData bluetoothData = searchForUserTracker(subCategory);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null){
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    }else{
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    setDistanceUnit(isMetric);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                    // The unit preference flag follows the same rule: false on success and true on
                    // failure.
                    if (lastCommentSuccess){
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(false);
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set unit failed");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    @Override
    public synchronized BluetoothData setTimeFormatToTracker(String subCategory, int time_format) {

        try {
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                        BluetoothData bluetoothData = searchForUserTracker(subCategory);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null){
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    }else{
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // A format of 1 selects the 24-hour clock, and any other value selects the
                    // 12-hour clock.
                    if (time_format == 1){
                        setTimeFormat(true);
                    }else{
                        setTimeFormat(false);
                    }
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess){
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(false);
                        disconnectWithDelay();
                        return new BluetoothData();
                    }
                    else {
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(true);
                        return generateBluetoothData(String.valueOf(106), "Tracker set timeformat failed");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData setCustomDisplayToTracker(List<UserOption> userOptions, String trackerAddress) {
        try {
            if (initBluetooth()){
                    if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                        if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                            BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                            if (bluetoothData == null || bluetoothData.getErrorInfo() != null){
                                disconnectWithDelay();
                                return bluetoothData;
                            }
                        }else{
                            connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        }
                }

                    if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                        setCustomDisplay(userOptions);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                        if (lastCommentSuccess)
                            {
                                disconnectWithDelay();
                                return new BluetoothData();
                            }
                        else {
                                return generateBluetoothData(String.valueOf(106), "Tracker set custom display failed");
                            }
                    }else{
                            return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                        }
                    }else {
                    return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
                }
        }catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public synchronized BluetoothData setAutoSleepToTracker(UserOption userOption, String trackerAddress) {
        try {
            if (initBluetooth()){
                    if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                        if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                            BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                            if (bluetoothData == null || bluetoothData.getErrorInfo() != null){
                                disconnectWithDelay();
                                return bluetoothData;
                            }
                        }else{
                            connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                            countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        }
                    }

                    if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                        // On selects Auto sleep and Off selects Manual. Any other stored value
                        // throws and ends in the catch.
                        if (Enabled.values()[userOption.getEnabled()] == Enabled.On) {
                            setSleepMode(TrackerMode.Auto);
                        }
                        else {
                            setSleepMode(TrackerMode.Manual);
                        }
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess){
                            disconnectWithDelay();
                            return new BluetoothData();
                        }else{
                            return generateBluetoothData(String.valueOf(106), "Tracker set auto sleep failed");
                        }
                    }else{
                        return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                    }
                }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    public void readRealtimeHR(String trackerAddress, RealtimeBLEDataListener realtimeBLEDataListener) {
        // The listener is stored before connecting, so connection errors and later readings are
        // both reported through it.
        this.realtimeBLEDataListener = realtimeBLEDataListener;
        try {
            if (initBluetooth()) {
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                        BluetoothData tempData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        // A failed search reports an error but the method still goes on to the
                        // connection check.
                        if (tempData == null || tempData.getErrorInfo() != null)
                            realtimeBLEDataListener.onError();
                    }else{
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    getWorkoutMode();
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    if (lastCommentSuccess){
                        // Real-time heart rate starts only when the workout mode status is not 1,
                        // the battery read succeeds and the start command succeeds. Each failure
                        // disconnects and reports a status to the listener.
                        if (bluetoothData != null && bluetoothData.getStatus() != 1){
                            getBatteryStatus();
                            countDownLatch.await();

                            if (lastCommentSuccess){
                                setStartHR(Enabled.On);
                                countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                                if (lastCommentSuccess){
                                    // The measurement time is recorded and a last-command marker
                                    // is saved before real-time readings are switched on.
                                    IxsanexCache.getInstance().appendMeasureRHRList(Calendar.getInstance().getTimeInMillis());
                                    IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_MEASURE_HR");
                                    // No wait follows. Readings arrive later as 0x2C replies and
                                    // are passed to the listener.
                                    setRealTimeHR(Enabled.On);
                                }else{
                                    disconnect();
                                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(103), "Tracker unable to connect"));
                                }
                            }else{
                                disconnect();

                                // The battery error's status decides between a low-battery error
                                // and a general error.
                                if (Integer.parseInt(bluetoothData.getErrorInfo().getStatus()) == 112) {
                                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                                } else {
                                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(999), "general error"));
                                }
                            }
                        }else{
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
        }catch (Exception e){
            // An exception only disconnects. The listener is not told.
            disconnect();
        }
    }

    public BluetoothData stopRealtimeHR(String trackerAddress) {
        try {
            if (initBluetooth()){
                if (mConnectionState == BLE_STATE.STATE_DISCONNECTED){
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() == null || IxsanexCache.getInstance().getCurrentTracker().getId().equals("")){
                        BluetoothData bluetoothData = searchForUserTracker(trackerAddress);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (bluetoothData == null || bluetoothData.getErrorInfo() != null){
                            disconnectWithDelay();
                            return bluetoothData;
                        }
                    }else{
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }

                if (mConnectionState == BLE_STATE.STATE_CONNECTED) {
                    // Stopping runs in reverse order: real-time readings off, listener cleared,
                    // start heart rate off, then heart-rate record 0 is read so its samples are
                    // returned in bluetoothData.
                    setRealTimeHR(Enabled.Off);
                    countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);

                    if (lastCommentSuccess){
                        realtimeBLEDataListener = null;
                        setStartHR(Enabled.Off);
                        countDownLatch.await(10L, java.util.concurrent.TimeUnit.SECONDS);
                        if (lastCommentSuccess){
                            getRealTimeHR();
                            countDownLatch.await();
                            if (lastCommentSuccess){
                                // The last-command marker set by readRealtimeHR is cleared only
                                // when the whole stop sequence succeeds.
                                IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand(null);
                                return bluetoothData;
                            }else{
                                return generateBluetoothData(String.valueOf(106), "get realtime hr failed");
                            }
                        }else{
                            return generateBluetoothData(String.valueOf(106), "stop mode hr failed");
                        }
                    }else{
                        return generateBluetoothData(String.valueOf(106), "stop realtime hr failed");
                    }
                }else{
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }
            }else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        }catch (Exception e){
            disconnect();
            disconnectWithDelay();
            return bluetoothData;
        }
    }

    //enums
    private enum TrackerMode{ Auto, Manual }
    /**
     * The ordinal order matters: Off is 0 and On is 1, both when reading stored option values and
     * when writing command bytes.
     */
    private enum Enabled{ Off, On }
    private enum WristOption{ Right, Left }

    //boilerplate
    protected SparkPlusTrackerBluetoothManager(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Fields that are not
        // parceled, such as the MVPA, intensity and full heart-rate lists and the day map, keep
        // their initial values.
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
        lastWorkoutDate = (Long) in.readValue(Long.class.getClassLoader());
        syncAll = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allDayHRData = in.readParcelable(AllDayHRData.class.getClassLoader());
        allDayIndex = in.readInt();
        // The list is created before readList fills it, because readList appends into an existing
        // list.
        hrData = new ArrayList<Integer>();
        in.readList(hrData, Integer.class.getClassLoader());
        aggVo2MaxDataList = in.createTypedArrayList(AggVo2MaxData.CREATOR);
        vo2MaxData = in.readParcelable(Vo2MaxData.class.getClassLoader());
        rawStartTime = in.readInt();
        mSleepLastSync = in.readString();
        mWorkoutLastSync = in.readLong();
        mHRLastSync = in.readString();
        mFitnessLastSync = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the Parcel constructor field for field. A new field has to be
        // added at the same position in both.
        parcel.writeString(LCAT);
        parcel.writeTypedList(activityList);
        parcel.writeStringList(rawSleepDataList);
        parcel.writeTypedList(sleepDataList);
        parcel.writeTypedList(mAlarmList);
        parcel.writeTypedList(heartRateDataList);
        parcel.writeTypedList(workoutDataList);
        parcel.writeTypedList(allDayHRDataList);
        parcel.writeSerializable(dataObj);
        parcel.writeInt(deviceYear);
        parcel.writeInt(deviceMonth);
        parcel.writeInt(deviceDay);
        parcel.writeInt(stepIndex);
        parcel.writeInt(NUM_DAYS);
        parcel.writeInt(sleepDataIndex);
        parcel.writeInt(alarmIndex);
        parcel.writeInt(MAX_ALARM);
        parcel.writeInt(timeIndex);
        parcel.writeByte((byte) (isStopHR ? 1 : 0));
        parcel.writeInt(hrIndex);
        parcel.writeParcelable(workoutData, i);
        parcel.writeInt(workoutIndex);
        parcel.writeValue(lastWorkoutDate);
        parcel.writeValue(syncAll);
        parcel.writeParcelable(allDayHRData, i);
        parcel.writeInt(allDayIndex);
        parcel.writeList(hrData);
        parcel.writeTypedList(aggVo2MaxDataList);
        parcel.writeParcelable(vo2MaxData, i);
        parcel.writeInt(rawStartTime);
        parcel.writeString(mSleepLastSync);
        parcel.writeLong(mWorkoutLastSync);
        parcel.writeString(mHRLastSync);
        parcel.writeString(mFitnessLastSync);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this to rebuild the manager through the Parcel constructor and to create
     * typed arrays.
     */
    public static final Creator<SparkPlusTrackerBluetoothManager> CREATOR = new Creator<SparkPlusTrackerBluetoothManager>() {
        @Override
        public SparkPlusTrackerBluetoothManager createFromParcel(Parcel in) {
            return new SparkPlusTrackerBluetoothManager(in);
        }
        @Override
        public SparkPlusTrackerBluetoothManager[] newArray(int size) {
            return new SparkPlusTrackerBluetoothManager[size];
        }
    };
}
