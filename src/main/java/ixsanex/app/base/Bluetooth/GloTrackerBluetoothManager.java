/*
 * Drives one family of BLE fitness trackers by writing hex-encoded commands and decoding the
 * replies that arrive in parseJStyleCommand. Each private command method arms countDownLatch,
 * checks the service, puts a one-byte command code in front of its parameters, frames the string
 * with wrapCommand and writes it. The reply's first byte picks a case in the parser, which stores
 * results in the shared bluetoothData and reports success or failure through triggerCallback. The
 * synchronized public methods chain these commands: they connect or scan for the user's tracker
 * when disconnected, then await the latch after each send and check lastCommentSuccess before the
 * next step. Paged histories (sleep, workout, heart rate, fitness, alarms) keep their progress in
 * fields of this class, and a fixed subset of fields is written to and read from a Parcel in one
 * shared order.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.Bluetooth.Responses.GetHeartRateResponse;
import ixsanex.app.base.Bluetooth.Responses.GetSleepResponse;
import ixsanex.app.base.Bluetooth.Responses.GetWorkoutResponse;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.NotificationType;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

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
import com.google.gson.Gson;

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
import java.util.concurrent.TimeUnit;

public class GloTrackerBluetoothManager extends BaseTrackerBluetoothManager implements Parcelable {
    private String LCAT="GloTrackerBluetoothManager";
    /**
     * setTrackerSettings looks WristOption up by name through valueOf, so a stored wrist value
     * must be spelled exactly Right or Left; the declaration order does not affect the bytes sent.
     */
    private enum WristOption { Right, Left };
    /**
     * Enabled is indexed as Enabled.values()[n] from UserOption flags, so 0 maps to Off and 1 to
     * On and any other number throws ArrayIndexOutOfBoundsException. setRealTimeHR sends the
     * ordinal itself and setBrightnessLevel tests it, so reordering the constants changes what
     * goes on the wire.
     */
    private enum Enabled { Off, On };
    /**
     * setSleepMode sends the ordinal of this enum, so Auto goes out as 00 and Manual as 01;
     * reordering the constants swaps the two modes on the tracker.
     */
    private enum TrackerMode { Auto, Manual  }

    /**
     * Class variables
     */
    private ArrayList<FitnessData> activityList = new ArrayList<>();
    /**
     * Raw sleep entries passed into each GetSleepResponse and replaced by the list it returns, so
     * whatever the parser keeps between packets survives to the next packet; getSleepDataByIndex,
     * readSleepData and syncStepsTracker start it empty before a new read.
     */
    private ArrayList<String> rawSleepDataList = new ArrayList<>();
    /**
     * Parsed sleep records accumulated over all packets of one sleep read; they are handed to
     * bluetoothData only when the final packet arrives.
     */
    private List<SleepData> sleepDataList = new ArrayList<>();
    /**
     * Set from replies to getDeviceTime (byte 8) and setTime (byte 1). syncStepsTracker copies the
     * value into IxsanexCache, where setAlarmList reads it back to decide how many alarms fit in
     * one write.
     */
    private int bleLength;
    /**
     * Alarms being written. setAlarmList replaces it with a copy padded to at least five entries,
     * and the reply handler for command 35 compares requests with its size to decide whether
     * another batch must be sent.
     */
    private List<AlarmData> mAlarmList = new ArrayList<>();
    private List<PresetRHR> presetRHRList = new ArrayList<>();
    private List<HeartRateData> heartRateDataList = new ArrayList<>();
    private List<WorkoutData> workoutDataList = new ArrayList<>();
    private HashMap dataObj = new HashMap();
    /**
     * Aggregated raw heart-rate data, threaded through GetHeartRateResponse across packets and
     * copied into bluetoothData on the final packet. It has no initializer, so it stays null until
     * getHistoryHRByDate sets an empty map or a packet returns data.
     */
    private HashMap<String, BluetoothData.AggRawHRData> aggRawHRDataMap;
    private int deviceYear = 0;
    private int deviceMonth = 0;
    private int deviceDay = 0;

    private int stepIndex = 0;
    private int NUM_DAYS = 15;

    private int sleepDataIndex = 0;
    private int alarmIndex = 0;
    private int MAX_ALARM = 5;

    private int timeIndex = 0;

    /**
     * Set by setRealTimeHR. While true, real-time heart-rate replies are still acknowledged but no
     * longer forwarded to realtimeBLEDataListener.
     */
    private boolean isStopHR = false;
    private int hrIndex = 0;
    private int workoutIndex = 0;
    private WorkoutData workoutData;
    private Long lastWorkoutDate;

    private Calendar mCalenderSleep;
    /**
     * Index of the next alarm to send. setAlarm advances it once per alarm packed into a write,
     * and callers reset it to 0 before the first batch; the command 35 reply handler reads it to
     * decide whether more batches remain.
     */
    private int requests;
    private Boolean syncAll = false;
    /**
     * Number of history reply packets since the last history request. getSleepData,
     * getWorkoutRecord and getHistoryHR each zero it, and the parser sends a follow-up request
     * once it reaches 50 without seeing a final packet.
     */
    private int response;
    private int rawStartTime;
    /**
     * Id of the most recent PPG packet, compared with the next packet's id to detect a gap.
     */
    private int ppgID;
    private List<Integer> hrData = new ArrayList<>();
    private List<Integer> ppgData = new ArrayList<>();
    /**
     * Ids recorded when a PPG packet id jumps by more than one; stopBGM logs them as JSON.
     */
    private List<Integer> ppgLostIds = new ArrayList<>();
    /**
     * Raw hex of every PPG reply packet since readBGM last reset it; stopBGM logs the collection
     * as JSON.
     */
    private List<String> hexString = new ArrayList<>();

    private String mSleepLastSync = null;
    private long mWorkoutLastSync = 0;
    private String mHRLastSync = null;
    private String mFitnessLastSync = null;

    /**
     * While a firmware update is in progress the scan filters are cleared, so devices that do not
     * advertise the service UUID still reach replaceSet, which then keeps only names starting with
     * dfu. Otherwise only devices advertising WEARABLE_JSTYLE_SERVICE pass the filter.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void initScanFilters() {
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus()!= FirmwareUpdateStatus.Idle){
            clearFilters();
        }
        else{
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE)).build();
            addFilters(filter);
        }
    }

    /**
     * Called for each scan result together with the service UUID string it matched, and decides
     * which devices enter deviceList. In both branches, when add reports that an equal device is
     * already present, the stored one is removed and the new instance added, so deviceList holds
     * the instance from the latest scan for each device.
     */
    @Override
    void replaceSet(BLEDevice device,String strUUID){
        if(deviceList!=null && device!=null){

            // During a firmware update only names beginning with dfu, compared in lower case, are
            // kept, so both DFU_A and dfu_a would pass; the service UUID is not checked in this
            // branch.
            if(IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus()!= FirmwareUpdateStatus.Idle){
                if(device != null && device.getName() != null && device.getName().toLowerCase().startsWith("dfu")){
                    if (!deviceList.add(device)) {
                        deviceList.remove(device);
                        deviceList.add(device);
                    }
                }
            }
            else{
                // Outside an update a device must match WEARABLE_JSTYLE_SERVICE and its name must
                // start with the ixsanex_glo string resource. strUUID is dereferenced first, so it
                // must not be null here.
                if (strUUID.equals(GattAttributes.WEARABLE_JSTYLE_SERVICE) && device!=null && device.getName()!=null && device.getName().startsWith(MainApplication.getInstance().getString(R.string.ixsanex_glo))) {
                    if (!deviceList.add(device)) {
                        deviceList.remove(device);
                        deviceList.add(device);
                    }
                }
            }
        }

    }

    /**
     * Entry point for every reply from the tracker. Most cases check the length with hasLength,
     * decode fields into bluetoothData (created on demand and otherwise reused, so fields from
     * earlier replies remain) and report through triggerCallback. The history cases stay silent on
     * intermediate packets, so the caller that awaits the latch keeps waiting until the final
     * packet or the follow-up request completes.
     */
    @Override
    public void parseJStyleCommand(byte[] data) {
        log("parseJStyleCommand: return data : " + data, "i");
        // A null or empty reply is reported as a failure with the generic ErrorInfo before any
        // byte is read, so every later case can index data[0].
        if (data == null || data.length == 0) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        log("first byte[0]: " + StringUtils.byteToHexString(data[0]), "i");

        // data[0] is a signed Java byte, so any code above 127 has to appear as a negative case
        // label, as the -119 case does.
        switch (data[0]) {
            // Reply to getVersion: bytes 1-5 carry the firmware version and bytes 6-15 the model,
            // one character per byte; at least 16 bytes are required.
            case 39: {
                if (!hasLength(data, 16)) break;
                String str = "";
                StringBuilder result = new StringBuilder();
                byte[] digFwVer = {data[1], data[2], data[3], data[4], data[5]};
                for (byte c : digFwVer) {
                    // Converting the byte to hex digits and parsing them in base 16 yields an
                    // unsigned character code from 0 to 255 instead of a negative Java byte value.
                    int digit = Integer.parseInt(StringUtils.byteToHexString(c), 16);
                    // Codes below 33, that is the space, control characters and zero padding, are
                    // dropped, so padding bytes do not end up in the version string.
                    if (digit < 33) continue;
                    result.append((char)digit);
                }
                str = result.toString();
                str = str.replace("u0000", "");
                log("Version formatted: " + str, "i");

                result = new StringBuilder();
                byte[] digModel = {data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]};
                for (byte c : digModel) {
                    int digit = Integer.parseInt(StringUtils.byteToHexString(c), 16);
                    if (digit < 33) continue;
                    result.append((char)digit);
                }
                String model = result.toString();
                // Everything except letters, digits and hyphens is stripped; if nothing remains, a
                // fixed default model name is stored so later code always receives a non-empty
                // model.
                model = model.replaceAll("[^A-Za-z0-9-]", "");
                model = model.replaceAll(" ", "");
                if (model.equals("")) model = "AX-B100-00";
                log("Model formatted: " + model, "i");

                if (bluetoothData == null) bluetoothData = new BluetoothData();
                bluetoothData.setFormattedModel(model);
                bluetoothData.setFormattedVer(str);
                triggerCallback(bluetoothData, true, null);
                break;
            }
            // Reply to getSerialID: bytes 1-14 are the serial number, and zero bytes are skipped
            // individually instead of ending the string, so zero padding in the middle or at the
            // end disappears.
            case 69: {
                if (!hasLength(data, 15)) break;
                String result = "";
                StringBuilder str = new StringBuilder();
                byte[] serial = {data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14]};
                for (byte c: serial) {
                    int digit = Integer.parseInt(StringUtils.byteToHexString(c), 16);
                    if (digit == 0) continue;
                    str.append((char)digit);
                }
                result = str.toString();
                result = result.replace("[^A-Za-z0-9]", "");
                log("SerialID formatted: " + result, "i");
                if (bluetoothData == null) bluetoothData = new BluetoothData();
                bluetoothData.setSerialNumber(result);
                triggerCallback(bluetoothData, true, null);

                break;
            }
            case 66: {
                // format 7-12th byte
                if (!hasLength(data, 12)) break;
                byte[] bytes = {data[6], data[7], data[8], data[9], data[10], data[11]};
                // The six bytes become a twelve-character hex string; searchForUserTracker
                // compares it, ignoring case, with the cached tracker's stepsTrackerToken.
                String id = StringUtils.byteArrayToHexString(bytes);
                if (bluetoothData == null) bluetoothData = new BluetoothData();
                log("deviceId of tracker: " + id, "i");
                bluetoothData.setDeviceID(id);

                triggerCallback(bluetoothData, true, null);
                break;
            }
            // Reply to getDeviceTime. Date and time bytes are read by taking their hex digits as
            // decimal text, so a month byte 0x12 yields 12, not 18, while byte 8 is read as a
            // plain unsigned number into bleLength. A byte whose hex digits are not both decimal
            // makes parseInt throw.
            case 65: {
                if (!hasLength(data, 9)) break;
                // The year byte supplies only the last two digits, and the text 20 is placed in
                // front before parsing.
                int year = Integer.parseInt("20" + StringUtils.byteToHexString(data[1]));
                int month = Integer.parseInt(StringUtils.byteToHexString(data[2]));
                int day = Integer.parseInt(StringUtils.byteToHexString(data[3]));
                int hour = Integer.parseInt(StringUtils.byteToHexString(data[4]));
                int minute = Integer.parseInt(StringUtils.byteToHexString(data[5]));
                int second = Integer.parseInt(StringUtils.byteToHexString(data[6]));
                bleLength = Integer.parseInt(StringUtils.byteToHexString(data[8]), 16);

                if (bluetoothData == null) bluetoothData = new BluetoothData();
                bluetoothData.setYear(year);
                bluetoothData.setMonth(month);
                bluetoothData.setDay(day);
                bluetoothData.setHour(hour);
                bluetoothData.setMinute(minute);
                bluetoothData.setSecond(second);
                bluetoothData.setBleLength(bleLength);
                Logger.info(GloTrackerBluetoothManager.class, "Tracker current datetime: " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                triggerCallback(bluetoothData, true, null);

                break;
            }
            // Sleep history packet from getSleepData. Each packet increments response. The start
            // calendar handed to the parser comes from the stored last-sync string or, when there
            // is none, from the current date with its time fields zeroed.
            case 83: {
                this.response++;
                // The last-sync value is read as a yyMMddHHmmss string; its six two-digit fields
                // are cut out by position, so a string shorter than twelve characters throws
                // StringIndexOutOfBoundsException.
                String sleepLastSync = IxsanexPreferenceManager.getInstance().getSleepGloLastSyncDate();
                Calendar c = Calendar.getInstance();
                log("parseJStyleCommand: --- sleepLastSync: " + sleepLastSync, "i");
                if (sleepLastSync != null) {
                    c.set(Calendar.YEAR, Integer.parseInt("20" + sleepLastSync.substring(0, 2)));
                    c.set(Calendar.MONTH, Integer.parseInt(sleepLastSync.substring(2,4)) -1);
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sleepLastSync.substring(4,6)));
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sleepLastSync.substring(6,8)));
                    c.set(Calendar.MINUTE, Integer.parseInt(sleepLastSync.substring(8,10)));
                    c.set(Calendar.SECOND, Integer.parseInt(sleepLastSync.substring(10,12)));
                    c.set(Calendar.MILLISECOND, 0);
                } else {
                    c.setTime(new Date());
                    c.set(Calendar.HOUR, 0);
                    c.set(Calendar.MINUTE,0);
                    c.set(Calendar.SECOND,0);
                    c.set(Calendar.MILLISECOND, 0);
                }

                // rawSleepDataList and mCalenderSleep are passed in and read back after parsing,
                // so the parser's carried state from earlier packets reaches this one and its
                // updates reach the next.
                GetSleepResponse getSleepResponse = new GetSleepResponse(data,c,rawSleepDataList,mCalenderSleep);
                getSleepResponse.parseResponse();

                if (getSleepResponse.getSleepDataList() != null && getSleepResponse.getSleepDataList().size() > 0)
                {
                    sleepDataList.addAll(getSleepResponse.getSleepDataList());
                    log("parseJStyleCommand: --- added sleep data: " + new Gson().toJson(sleepDataList), "i");
                }

                rawSleepDataList = (ArrayList<String>) getSleepResponse.getRawSleepDataList();
                mCalenderSleep = getSleepResponse.getmCalenderSleep();
                getSleepResponse.getIndex();
                boolean isLastPkt = getSleepResponse.isLastRecord();
                // Only the final packet hands the collected list to bluetoothData and calls
                // triggerCallback; earlier packets return without a callback, so the caller keeps
                // waiting.
                if(isLastPkt) {
                    if(bluetoothData == null)bluetoothData = new BluetoothData();
                    bluetoothData.setSleepDataList(sleepDataList);
                    log("parseJStyleCommand: --- added sleep data --- size: " + sleepDataList.size(), "i");
                    triggerCallback(bluetoothData, true, null);
                } else {
                    log("parseJStyleCommand: --- check sleep end condition: " + false + ", res: " + this.response, "i");
                    // After 50 packets without a final record, another request with index 2 is
                    // sent. getSleepData zeroes response, so this repeats every 50 packets, and
                    // because getSleepData does not arm a new latch, the caller keeps waiting on
                    // the latch armed for the first request.
                    if (this.response >= 50) {
                        getSleepData(2);
                    }
                }
                break;
            }
            // Workout history packet from getWorkoutRecord. The flow matches the sleep case, but
            // the start time comes from GeneralUtil.getActivityLastSyncTime, only ten digits
            // (yyMMddHHmm) are read with seconds forced to 0, and the calendar uses the user's
            // time zone.
            case 90: {
                this.response++;
                String workoutLastSync = GeneralUtil.getActivityLastSyncTime();
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                log("parseJStyleCommand: --- workoutLastSync: " + workoutLastSync, "i");
                if (workoutLastSync != null) {
                    c.set(Calendar.YEAR, Integer.parseInt("20" + workoutLastSync.substring(0, 2)));
                    c.set(Calendar.MONTH, Integer.parseInt(workoutLastSync.substring(2,4)) - 1);
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(workoutLastSync.substring(4,6)));
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(workoutLastSync.substring(6,8)));
                    c.set(Calendar.MINUTE, Integer.parseInt(workoutLastSync.substring(8,10)));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                } else {
                    c.setTime(new Date());
                    c.set(Calendar.HOUR, 0);
                    c.set(Calendar.MINUTE,0);
                    c.set(Calendar.SECOND,0);
                    c.set(Calendar.MILLISECOND, 0);
                }

                GetWorkoutResponse getWorkoutResponse = new GetWorkoutResponse(data, c);
                getWorkoutResponse.parseResponse();

                // New workouts are appended to workoutDataList, which getWorkoutByDate empties
                // before the first request of a read.
                if (getWorkoutResponse.getWorkoutDataList() != null && getWorkoutResponse.getWorkoutDataList().size() > 0)
                {
                    int wks = getWorkoutResponse.getWorkoutDataList().size();
                    Logger.info(GloTrackerBluetoothManager.class, "Workout data: " + wks);
                    workoutDataList.addAll(getWorkoutResponse.getWorkoutDataList());
                }
                getWorkoutResponse.getIndex();
                boolean isLastPkt = getWorkoutResponse.isLastRecord();
                // On the final packet the workout list is attached and any earlier error info is
                // cleared from bluetoothData, so a stale error cannot make the sync look failed.
                if(isLastPkt) {
                    if(bluetoothData == null)bluetoothData = new BluetoothData();
                    bluetoothData.setWorkoutDatas(workoutDataList);
                    bluetoothData.setErrorInfo(null);
                    log("parseJStyleCommand: --- added workout data --- size: " + workoutDataList.size(), "i");
                    triggerCallback(bluetoothData, true, null);
                } else {
                    log("parseJStyleCommand: --- check workout end condition: " + false + ", res: " + this.response, "i");
                    if (this.response >= 50) {
                        getWorkoutRecord(2);
                    }
                }

                break;
            }
            // Heart-rate history packet from getHistoryHR. The last-sync string is parsed like the
            // sleep one, with all six fields, but in the user's time zone.
            case 84: {
                this.response++;
                String hrLastSync = IxsanexPreferenceManager.getInstance().getHeartRateGloLastSyncDate();
                Calendar d = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
                log("parseJStyleCommand: --- hrLastSync: " + hrLastSync, "i");
                if (hrLastSync != null) {
                    d.set(Calendar.YEAR, Integer.parseInt("20" + hrLastSync.substring(0, 2)));
                    d.set(Calendar.MONTH, Integer.parseInt(hrLastSync.substring(2,4)) -1);
                    d.set(Calendar.DAY_OF_MONTH, Integer.parseInt(hrLastSync.substring(4,6)));
                    d.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrLastSync.substring(6,8)));
                    d.set(Calendar.MINUTE, Integer.parseInt(hrLastSync.substring(8,10)));
                    d.set(Calendar.SECOND, Integer.parseInt(hrLastSync.substring(10,12)));
                    d.set(Calendar.MILLISECOND, 0);
                } else {
                    d.setTime(new Date());
                    d.set(Calendar.HOUR, 0);
                    d.set(Calendar.MINUTE,0);
                    d.set(Calendar.SECOND,0);
                    d.set(Calendar.MILLISECOND, 0);
                }

                if (aggRawHRDataMap != null) {
                    int ar = aggRawHRDataMap.size();
                    Logger.info(GloTrackerBluetoothManager.class, "Existing AggRawHR size: " + ar);
                }

                // The existing map and list go into GetHeartRateResponse; its results replace the
                // fields only when they are non-empty, so a packet that yields nothing keeps what
                // earlier packets built.
                GetHeartRateResponse getHeartRateResponse = new GetHeartRateResponse(data, aggRawHRDataMap, heartRateDataList, d);
                getHeartRateResponse.parseResponse();

                if (getHeartRateResponse.getAggRawHRDataMap() != null && getHeartRateResponse.getAggRawHRDataMap().size() > 0)
                {
                    int ar = getHeartRateResponse.getAggRawHRDataMap().size();
                    Logger.info(GloTrackerBluetoothManager.class, "AggRawHR size: " + ar);
                    aggRawHRDataMap = getHeartRateResponse.getAggRawHRDataMap();
                }

                if (getHeartRateResponse.getHeartRateDataList() != null && getHeartRateResponse.getHeartRateDataList().size() > 0)
                {
                    int hrDataSize = getHeartRateResponse.getHeartRateDataList().size();
                    Logger.info(GloTrackerBluetoothManager.class, "final hr data size: " + hrDataSize);
                    heartRateDataList = getHeartRateResponse.getHeartRateDataList();
                }
                getHeartRateResponse.getIndex();
                boolean isLastPkt = getHeartRateResponse.isLastRecord();
                if(isLastPkt) {
                    if(bluetoothData == null)bluetoothData = new BluetoothData();
                    bluetoothData.setHeartRateDatas(heartRateDataList);
                    bluetoothData.setAggRawHRDataMap(aggRawHRDataMap);
                    bluetoothData.setErrorInfo(null);
                    log("parseJStyleCommand: --- added heart rate --- size: " + heartRateDataList.size(), "i");
                    triggerCallback(bluetoothData, true, null);
                } else {
                    log("parseJStyleCommand: --- check hr end condition: " + false + ", res: " + this.response, "i");
                    if (this.response >= 50) {
                        getHistoryHR(2);
                    }
                }

                break;
            }
            // Reply to setTime: byte 1 is stored as bleLength, the same field the time reply fills
            // from byte 8.
            case 1: {
                if (!hasLength(data, 2)) break;
                bleLength = Integer.parseInt(StringUtils.byteToHexString(data[1]), 16);
                if (bluetoothData == null) bluetoothData = new BluetoothData();
                bluetoothData.setBleLength(bleLength);
                triggerCallback(bluetoothData, true, null);
                break;
            }
            // Reply to setDeviceId: succeeds with whatever bluetoothData currently holds and adds
            // nothing to it.
            case 5: {
                triggerCallback(bluetoothData, true, null);
                break;
            }
            // Replies to commands that only need an acknowledgement: 11 setTarget, 2 setUserInfo,
            // 3 setTrackerSettings, 118 setMaxHR, 73 setDeviceMode and 64 setPairingCode all
            // report success with no data.
            case 11: {
                triggerCallback(null, true, null);
                break;
            }
            case 2: {
                triggerCallback(null, true, null);
                break;
            }
            case 3: {
                triggerCallback(null, true, null);
                break;
            }
            case 118: {
                triggerCallback(null, true, null);
                break;
            }
            case 73: {
                triggerCallback(null, true, null);
                break;
            }
            case 64: {
                triggerCallback(null, true, null);
                break;
            }
            // Reply to one alarm write. If requests is still below the padded alarm count, the
            // next batch is written and no callback is made, so the caller's single latch is
            // released only after the last batch.
            case 35: {
                log("Set Alarm hex: " + StringUtils.byteArrayToHexString(data), "i");
                if (requests < mAlarmList.size()) {
                    setAlarmList();
                } else {
                    triggerCallback(null, true, null);
                }

                break;
            }
            // Acknowledgements for setNotification (77) and setMoveAlert (37).
            case 77: {
                triggerCallback(null, true, null);
                break;
            }
            case 37: {
                triggerCallback(null, true, null);
                break;
            }
            // Real-time heart rate reading (command 9); the value is the unsigned byte at index
            // 17, so the reply needs 18 bytes. A fresh bluetoothData is created for every reading,
            // which drops fields left by earlier replies.
            case 9: {
                if (!hasLength(data, 18)) break;
                int hr = Integer.parseInt(StringUtils.byteToHexString(data[17]), 16);
                log("HeartRate returned: " + hr, "i");
                bluetoothData = new BluetoothData();
                bluetoothData.setHeartrate(hr);
                // Readings reach the listener only while real-time mode is on and a listener is
                // set; the success callback runs either way, so a setRealTimeHR caller waiting on
                // the latch is released.
                if (!isStopHR && realtimeBLEDataListener != null)
                    realtimeBLEDataListener.onDataReceived(bluetoothData);

                triggerCallback(null, true, null);
                break;
            }
            // PPG packet (command 51): bytes 1-2 are a big-endian unsigned packet id and the
            // samples follow from byte 3.
            case 51: {
                if (!hasLength(data, 3)) break;
                byte[] idByte = {data[1], data[2]};
                int id = new BigInteger(1, idByte).intValue();
                hexString.add(StringUtils.byteArrayToHexString(data));
                ppgData = new ArrayList<>();

                // one PPG sample every 8 bytes after the packet id
                for (int i = 3; i + 1 < data.length; i += 8) {
                    // Each sample is the two bytes at i and i+1 read as big-endian unsigned; a
                    // 20-byte packet yields samples at offsets 3 and 11, then stops because 20 is
                    // not below 20.
                    byte[] ppgByte = {data[i], data[i + 1]};
                    int ppg = new BigInteger(1, ppgByte).intValue();
                    ppgData.add(ppg);
                }

                if (bluetoothData == null) bluetoothData = new BluetoothData();
                // A jump of more than one from the previous id records id - 1 as lost, so previous
                // 5 and current 8 adds only 7; id 0 or a step of one just updates ppgID.
                if (id > 0 && id - ppgID > 1) {
                    ppgLostIds.add(id - 1);
                    ppgID = id;
                } else {
                    ppgID = id;
                }

                BluetoothData.PPGData ppgData2 = new BluetoothData.PPGData();
                ppgData2.id = id;
                ppgData2.ppg = ppgData;
                bluetoothData.setPpgData(ppgData2);

                // With a listener the samples stream to it and the callback carries no data;
                // without one (readPPGData clears it) they come back in bluetoothData through
                // triggerCallback.
                if (realtimeBLEDataListener != null) {
                    realtimeBLEDataListener.onDataReceived(bluetoothData);
                    triggerCallback(null, true, null);
                } else {
                    triggerCallback(bluetoothData, true, null);
                }
                break;
            }
            case 42: {
                triggerCallback(null, true, null);
                break;
            }
            case 49: {
                triggerCallback(null, true, null);
                break;
            }
            case 71: {
                triggerCallback(null, true, null);
                break;
            }
            case 116: {
                triggerCallback(null, true, null);
                break;
            }
            case 81: {
                // fitness records are 22 bytes each; index 255 marks the end
                int totalLength = data.length;
                // One reply may hold several fixed-length fitness records, and a partial trailing
                // record still counts: 50 bytes with a record length of 22 gives 2, and the
                // remainder 6 raises it to 3.
                int count = totalLength / BLECmdLength.FITNESS.getLength();
                Logger.info(GloTrackerBluetoothManager.class, "Fitness length: " + totalLength + ", size: " + count);
                if (totalLength % BLECmdLength.FITNESS.getLength() != 0) count = count + 1;

                // Only records whose day index is below this value are kept. This limits the
                // parse to days not already synced. A non-numeric value makes parseInt throw.
                int fitnessIndex = Integer.parseInt(GeneralUtil.getFitnessIndexForSync());

                for (int i = 0; i < count; i++) {
                    String date;
                    int s = i * BLECmdLength.FITNESS.getLength();
                    // Byte s+1 of each record is its day index; the loop stops if the buffer ends
                    // before that byte.
                    if (s + 1 >= totalLength) break;
                    int index = Integer.parseInt(StringUtils.byteToHexString(data[s + 1]), 16);
                    log("parseJStyleCommand: -------- index: " + index + ", syncIndex: " + fitnessIndex, "i");
                    // Index 255 ends the transfer: everything collected in activityList is handed
                    // over and the waiting caller is released. A packet without this marker makes
                    // no callback, so the caller keeps waiting for the next packet.
                    if (index == 255 || index == -1) {
                        if (bluetoothData == null) bluetoothData = new BluetoothData();
                        bluetoothData.setActivityBandDatas(activityList);
                        bluetoothData.setErrorInfo(null);
                        triggerCallback(bluetoothData, true, null);
                        break;
                    }
                    // A complete record needs bytes up to s+20; a shorter tail ends the loop
                    // without a callback.
                    if (s + 20 >= totalLength) break;
                    if (index < fitnessIndex) {
                        // Year, month and day stay as hex-digit strings; month and day are
                        // left-padded to two characters to form the yyyy-MM-dd date.
                        String syear = "20" + StringUtils.byteToHexString(data[s + 2]);
                        String smonth = StringUtils.byteToHexString(data[s + 3]);
                        String sday = StringUtils.byteToHexString(data[s + 4]);
                        date = syear + "-" + StringUtils.pad(smonth, "0", 2, true) + "-" + StringUtils.pad(sday, "0", 2, true);
                        log("parseJStyleCommand: -------- fitness [" + index + "] : " + date, "i");

                        boolean end = false;
                        // Records that GeneralUtil.isInvalidFuture rejects are skipped, but the
                        // loop continues with the next record.
                        if (GeneralUtil.isInvalidFuture(syear, smonth, sday)) end = true;

                        if (!end) {
                            // Each 32-bit value is stored least significant byte first, so the
                            // four bytes are reversed before BigInteger reads them as unsigned:
                            // step bytes 10 27 00 00 become 00 00 27 10, which is 10000.
                            byte[] dStepsHex = {data[s + 8], data[s + 7], data[s + 6], data[s + 5]};
                            int dSteps = new BigInteger(1, dStepsHex).intValue();

                            byte[] dTimeHex = {data[s + 12], data[s + 11], data[s + 10], data[s + 9]};
                            int dTime = new BigInteger(1, dTimeHex).intValue();

                            byte[] dDistHex = {data[s + 16], data[s + 15], data[s + 14], data[s + 13]};
                            String dDist = GeneralUtil.formatString(null, "%.2f", new BigInteger(1, dDistHex).floatValue());

                            byte[] dCaloriesHex = {data[s + 20], data[s + 19], data[s + 18], data[s + 17]};
                            int dCalories = new BigInteger(1, dCaloriesHex).intValue();
                            // A year byte of 00 gives 2000, which is not above 2000, so the record
                            // is dropped. Each kept record also moves the cached fitness last-sync
                            // date forward in yyMMdd form.
                            if (Integer.parseInt(syear) > 2000) {
                                syear = syear.substring(2, 4);
                                String dFitnessDate = syear + StringUtils.pad(smonth, "0", 2, true) + StringUtils.pad(sday, "0", 2, true);
                                IxsanexCache.getInstance().updateFitnessLastSyncDate(dFitnessDate);

                                FitnessData activityData = new FitnessData();
                                activityData.setDate(date);
                                activityData.setSteps(dSteps);
                                // Stored units: active time is divided by 60, distance by 100
                                // after two-decimal formatting, and calories by 100 with integer
                                // division, so raw calories 12345 become 123.
                                activityData.setActiveTime(dTime / 60);
                                activityData.setDistance(Float.parseFloat(dDist) / 100);
                                activityData.setCalories(dCalories / 100);
                                activityList.add(activityData);
                            }
                        }
                    }
                }
                break;
            }

            // Reply to getWorkoutMode and setStartHR, which both use command 40. A nonzero byte 2
            // is reported as low battery; otherwise byte 1 becomes the status that
            // setModeToTracker and readRealtimeHR compare with 1.
            case 40: {
                if (!hasLength(data, 3)) break;
                byte status = data[1];
                if (data[2] != 0) {
                    if (realtimeBLEDataListener != null)
                        realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                    triggerCallback(null, false, null);
                } else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setStatus(status);
                    triggerCallback(bluetoothData, true, null);
                }
                break;
            }

            case 120: {
                // check if low battery warning
                if (!hasLength(data, 2)) break;
                // Reply to the BGM commands (120): byte 1 equal to 2 is reported as low battery
                // (112), 3 as workout mode (111), and any other value as success.
                byte[] error = {data[1]};
                if (error[0] == (byte) 0x02) {
                    bluetoothData = generateBluetoothData(String.valueOf(112), "low battery");
                    if (realtimeBLEDataListener != null)
                        realtimeBLEDataListener.onError();
                    triggerCallback(null, false, bluetoothData.getErrorInfo());

                } else if (error[0] == (byte) 0x03) {
                    bluetoothData = generateBluetoothData(String.valueOf(111), "in workout mode");
                    if (realtimeBLEDataListener != null)
                        realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(111), "in workout mode"));
                    triggerCallback(null, false, bluetoothData.getErrorInfo());
                } else { // default
                    triggerCallback(null, true, null);
                }
                break;
            }
            case 19: {
                // get Battery level
                if (!hasLength(data, 2)) break;
                // A battery level below 20 fails with the low-battery error, which setDfuToTracker
                // relies on to block the update: 0x13 is 19 and fails, 0x14 is 20 and passes.
                int battery = Integer.parseInt(StringUtils.byteToHexString(data[1]), 16);
                if (battery < 20) {
                    bluetoothData = generateBluetoothData(String.valueOf(112), "low battery");
                    triggerCallback(bluetoothData, false, bluetoothData.getErrorInfo());
                } else {
                    triggerCallback(null, true, null);
                }
                break;
            }
            // Code -119 is reported to any listener as low battery and fails the command that is
            // waiting.
            case -119: {
                if (realtimeBLEDataListener != null)
                    realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));

                triggerCallback(null, false, new ErrorInfo("1", "2"));
                break;
            }
            // An unrecognised code still fails the waiting command, so the caller gets a result
            // instead of waiting for its timeout.
            default: {
                if (realtimeBLEDataListener != null)
                    realtimeBLEDataListener.onError();

                triggerCallback(null, false, new ErrorInfo("1", "2"));
                break;
            }
        }
    }

    /**
     * Shared length guard: on a short reply it reports the failure itself, so each case only has
     * to break out.
     */
    private boolean hasLength(byte[] data, int length) {
        if (data.length >= length) return true;
        triggerCallback(null, false, new ErrorInfo("1", "2"));
        return false;
    }

    /**
     * Pairing
     */
    @Override
    public void getDeviceId() {
        // Requests the device ID (command 66) that the parser stores in bluetoothData. Like the
        // other command methods, it arms a new one-count latch before anything else, so the
        // caller's later await is tied to this reply, and a failed service check is reported at
        // once instead of writing.
        log("getDeviceId", "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getDeviceId")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The command code becomes two hex characters; wrapCommand builds the full hex frame from
        // them, which is then turned back into bytes for the write.
        String command = StringUtils.byteToHexString((byte) 66);
        String hexCommand = wrapCommand(command);

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));

    }

    /**
     * Requests the serial number (command 69); searchForUserTracker and searchForUserTrackerSerial
     * compare the reply with a stored serial, ignoring case.
     */
    @Override
    public void getSerialID() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getSerialID")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 69);
        String hexCommand = wrapCommand(command);
        log("getSerialID | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes a token with command 5. The token is appended as hex text right after the code, so it
     * must already consist of hex digits for hexStringToByteArray to produce the intended bytes.
     */
    @Override
    public void setDeviceId(String token) {
        log("setDeviceId", "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setDeviceId")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 5) + token;
        String hexCommand = wrapCommand(command);
        log("SetDeviceId | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    @Override
    public void setDeviceMode(BaseTrackerBluetoothManager.DEVICE_MODE deviceMode) {
        countDownLatch = new CountDownLatch(1);
        log("setDeviceMode", "i");
        if (!isBluetoothServiceValid("setDeviceMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The frame is code 73, a 01 field and the mode ordinal plus one, so the first DEVICE_MODE
        // constant goes out as 01 and the second as 02.
        String command = StringUtils.byteToHexString((byte) 73) +
                StringUtils.intToHexString(1) +
                StringUtils.intToHexString(deviceMode.ordinal() + 1);
        String hexCommand = wrapCommand(command);
        log("setDeviceMode | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Reads the tracker clock (command 65). syncStepsTracker uses the reply both to cache
     * bleLength and for its midnight check.
     */
    @Override
    public void getDeviceTime() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getDeviceTimeCallback")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 65);
        String hexCommand = wrapCommand(command);
        log("getDeviceTime | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    @Override
    public void setTime(String date) {
        log("SetTime: " + date, "i");
        countDownLatch = new CountDownLatch(1);

        if (!isBluetoothServiceValid("setTime")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The date must match yyyy/MM/dd HH:mm:ss, the pattern handed to the converter;
        // setTrackerData builds it that way from the current time.
        String command = StringUtils.byteToHexString((byte) 1) + StringUtils.convertDateTimeToHexStringCommandJStyle(date, "yyyy/MM/dd HH:mm:ss");
        String hexCommand = wrapCommand(command);
        log("SetTime | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    @Override
    public void setPairingCode(String code) {
        log("SetCode: " + code, "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("SetCode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // The pairing code is appended as raw hex text after command 64, so it must consist of hex
        // digits.
        String command = StringUtils.byteToHexString((byte) 64) + code;
        String hexCommand = wrapCommand(command);
        log("SetCode | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Requests version and model (command 39). restoreTrackerForDfu treats a reply without a
     * parsed version as a failure.
     */
    @Override
    public void getVersion() {
        log("getVersion", "i");
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getVersion")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 39);
        String hexCommand = wrapCommand(command);

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Ends a measuring mode left running on the tracker, based on the last command that readBGM or
     * readRealtimeHR saved in preferences. It connects first if needed, stops BGM (mode off, then
     * a results reset) or heart rate, clears the saved command on success, and reports one overall
     * outcome through triggerCallback for the caller, which armed its own latch before calling.
     */
    @Override
    public void exitTrackerModes(String activePairedAddress) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    // A stored tracker address is connected directly; without one, the tracker is
                    // found by scanning and matching serial and token in searchForUserTracker.
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedAddress);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            triggerCallback(null, false, new ErrorInfo("1", "2"));
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    String exit = IxsanexPreferenceManager.getInstance().getStepTrackerLastCommand();
                    log("lastCommand saved: " + exit, "i");
                    // With no saved command nothing needs stopping, and success is reported at
                    // once without writing anything.
                    if (exit != null) {
                        if (exit.equalsIgnoreCase("STEP_TRACKER_COMMAND_MEASURE_BGM")) {
                            // The listener is cleared before stopping, so replies to the stop
                            // commands are not forwarded to it; readRealtimeHR sets its listener
                            // again after this method returns.
                            realtimeBLEDataListener = null;
                            setBGMMode(Enabled.Off);
                            countDownLatch.await();
                            if (lastCommentSuccess) {
                                realtimeBLEDataListener = null;
                                setBGMResults(null);
                                countDownLatch.await();
                            } else {
                                triggerCallback(null, false, new ErrorInfo("1", "2"));
                            }
                        } else if (exit.equalsIgnoreCase("STEP_TRACKER_COMMAND_MEASURE_HR")) {
                            realtimeBLEDataListener = null;
                            setStartHR(Enabled.Off);
                            countDownLatch.await();
                        }

                        // Both saved modes end here. For any other saved value no command is sent,
                        // so lastCommentSuccess still holds its value from the previous exchange.
                        if (lastCommentSuccess) {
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
     * Not supported for this tracker; returns null.
     */
    @Override
    public BluetoothData resetTodayData(String activePairedAddress) {
        return null;
    }
    /**
     * Sync data
     */
    private void setUserInfo(String gender, Integer height, Float weight, Float strideDistance, String birthDate) {
        // Writes the user profile (command 2): gender as 1 for M and 0 otherwise, age from the
        // birth date, height, then weight and stride truncated to whole numbers. Unlike most
        // command methods, a failed service check returns without any callback.
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setUserInfoCallback")) {
            return;
        }

        int gend = gender.equals("M") ? 1 : 0;

        int age = GeneralUtil.getInstance().getAge(birthDate);
        log("SetUserInfo | HEIGHT: " + height, "i");
        // intValue truncates toward zero, so a weight of 70.9 is sent as 70 and a stride of 0.8 as
        // 0.
        int wght = weight.intValue();
        int stride = strideDistance.intValue();
        // info
        String command = StringUtils.byteToHexString((byte) 2);
        command += StringUtils.intToHexString(gend);
        command += StringUtils.intToHexString(age);
        command += StringUtils.intToHexString(height);
        command += StringUtils.intToHexString(wght);
        command += StringUtils.intToHexString(stride);
        String hexCommand = wrapCommand(command);
        log("SetUserInfo | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes the daily goals (command 11). Each goal gets a value field and a flag bit; a goal of
     * 0 is sent as a fixed placeholder value with its flag cleared, and a failed service check
     * returns without any callback.
     */
    private void setTarget(IxsanexUser user) {
        countDownLatch = new CountDownLatch(1);
        log("setTarget | Type: JStyle", "i");
        if (!isBluetoothServiceValid("setTarget")) {
            return;
        }

        int stepsGoal = user.getStepsGoal() == null ? 0 : user.getStepsGoal().intValue();
        int caloriesGoal = user.getBurntCaloriesGoal() == null ? 0 : user.getBurntCaloriesGoal().intValue();
        int intensityTimeGoal = user.getIntensityMinutesGoal() == null ? 0 : user.getIntensityMinutesGoal();
        float distanceKmGoal = user.getDistanceGoal() == null ? 0.0F : user.getDistanceGoal().floatValue();

        // target
        String steps = "", step = "";
        // The flag string is built by putting each new flag in front, so steps ends up as the
        // lowest bit: all four goals set gives 01111, which is 0F, and only steps unset gives
        // 01110, which is 0E.
        if (stepsGoal == 0) {
            steps = "0" + steps;
            step = StringUtils.intLongToHexString(99998, 0);
        } else {
            steps = "1" + steps;
            step = StringUtils.intLongToHexString(stepsGoal, 0);
        }
        String cals = "", cal = "";
        if (caloriesGoal == 0) {
            cals = "0" + steps;
            cal = StringUtils.intLongToHexString(9999, 1);
        } else {
            cals = "1" + steps;
            cal = StringUtils.intLongToHexString(caloriesGoal, 1);
        }
        String dists = "", dist = "";
        // Distance is sent in hundredths of a kilometre, so 5.5 km becomes 550; a goal that rounds
        // to 0 hundredths counts as unset.
        if ((distanceKmGoal *100) == 0.0F) {
            dists = "0" + cals;
            dist = StringUtils.intLongToHexString(9999, 2);
        } else {
            dists = "1" + cals;
            dist = StringUtils.intLongToHexString((int) (distanceKmGoal * 100), 2);
        }
        String intc = "", int_c = "";
        if (intensityTimeGoal == 0) {
            intc = "0" + dists;
            int_c = StringUtils.intLongToHexString(1439, 3);
        } else {
            intc = "1" + dists;
            int_c = StringUtils.intLongToHexString(intensityTimeGoal, 3);
        }

        // The fifth flag is fixed at 0 and its value field at 1439, whatever the user settings
        // are.
        String a = "0" + intc;
        String a_c = StringUtils.intLongToHexString(1439, 4);

        // The five-bit flag string is converted to hex and left-padded to one byte, the last field
        // of the frame.
        String a_target = StringUtils.pad(StringUtils.binaryToHex(a), "0", 2, true);
        String command = StringUtils.byteToHexString((byte) 11) + step + cal + dist + int_c + a_c + a_target;
        String hexCommand = wrapCommand(command);
        log("setTarget | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes four settings (command 3), each as the byte 80 or 81: height unit, time format, wrist
     * raise on or off, and wrist side. setUnitToTracker, setTimeFormatToTracker and
     * setWristRaiseToTracker each resend the whole set through this method.
     */
    private void setTrackerSettings(IxsanexUser user, UserOption wristRaise) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setTrackerSettings")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // wearable mode
        String command = StringUtils.byteToHexString((byte) 3);

        // Only inch selects 81; cm and any other unit string fall to 80. A null unit throws
        // NullPointerException from the string switch.
        switch (user.getHeightUnit()) {
            case "cm":
            default:
                command += "80";
                break;
            case "inch":
                command += "81";
                break;
        }

        // Time format 0 sends 81 and 1 sends 80; any other value appends nothing, which makes the
        // frame one byte shorter.
        switch (user.getTimeFormat()) {
            case 0:
                command += "81";
                break;
            case 1:
                command += "80";
                break;
        }

        // The wrist-raise option's enabled flag indexes Enabled, so it must be 0 or 1.
        Enabled enabled = Enabled.values()[wristRaise.getEnabled()];
        switch (enabled) {
            case On:
                command += "81";
                break;
            case Off:
                command += "80";
                break;
        }

        // valueOf needs the exact text Right or Left; any other value throws
        // IllegalArgumentException, which the public callers catch and turn into a disconnect.
        WristOption option = WristOption.valueOf(wristRaise.getValue());
        switch (option) {
            case Left:
                command += "81";
                break;
            case Right:
                command += "80";
                break;
        }

        String hexCommand = wrapCommand(command);
        log("setTrackerSettings | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes which values the tracker shows (command 49). The options list is indexed by
     * UserOptionsType ordinals, so it must follow the enum order and be long enough to reach
     * IntensityMins.
     */
    private void setCustomDisplay(List<UserOption> options) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setCustomDisplay")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        int display1 = options.get(UserOptionsType.Steps.ordinal()).getEnabled();
        int display2 = options.get(UserOptionsType.Distance.ordinal()).getEnabled();
        int display3 = options.get(UserOptionsType.Calories.ordinal()).getEnabled();
        int display4 = options.get(UserOptionsType.IntensityMins.ordinal()).getEnabled();
        int button1 = 1;
        int button2 = 1;
        int button3 = 1;

        // custom display
        String command = StringUtils.byteToHexString((byte) 49);
        // Each flag is written as its decimal digits padded to two characters, so 0 and 1 become
        // the bytes 00 and 01; the three button fields are fixed at 01.
        command += StringUtils.pad(Integer.toString(display1), "0", 2, true); // steps
        command += StringUtils.pad(Integer.toString(display2), "0", 2, true); // distance
        command += StringUtils.pad(Integer.toString(display3), "0", 2, true); // calories
        command += StringUtils.pad(Integer.toString(display4), "0", 2, true); // intensity minutes
        command += StringUtils.pad(Integer.toString(button1), "0", 2, true);
        command += StringUtils.pad(Integer.toString(button2), "0", 2, true);
        command += StringUtils.pad(Integer.toString(button3), "0", 2, true);
        String hexCommand = wrapCommand(command);

        log("setCustomDisplay | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes a maximum heart rate as one field after command 118.
     */
    private void setMaxHR(int maxhr) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setMaxHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // setMaxHR
        String command = StringUtils.byteToHexString((byte) 118);
        command += StringUtils.intToHexString(maxhr);

        String hexCommand = wrapCommand(command);
        log("setMaxHR | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Command 116 followed by the TrackerMode ordinal: Auto sends 00 and Manual sends 01.
     */
    private void setSleepMode(TrackerMode auto) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setSleepMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // sleepmode
        String command = StringUtils.byteToHexString((byte) 116);
        command += StringUtils.pad(Integer.toString(auto.ordinal()), "0", 2, true);

        String hexCommand = wrapCommand(command);
        log("setSleepMode | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes the inactivity alert (command 37): start and end times, an on/off byte, the interval
     * in minutes and a threshold that grows with the interval.
     */
    private void setMoveAlert(MoveAlert moveAlert) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setMoveAlert")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // setMoveAlert
        String s = moveAlert.getStartTime();
        // Times must be in HH:mm form; the hour and minute digits are copied into the frame
        // unchanged, so 09:30 contributes 0930 and a value without a colon throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = s.split(":");
        String s_hour = parts[0];
        String s_min = parts[1];

        String e = moveAlert.getEndTime();
        String[] eparts = e.split(":");
        String e_hour = eparts[0];
        String e_min = eparts[1];

        // Any enabled value other than 0 is sent as FF.
        String enabled = moveAlert.getEnabled() == 0 ? "00" : "FF";
        int interval = 60;
        // Interval code 1 means 90 minutes, 2 means 120, and anything else 60.
        if (moveAlert.getInterval() == 1) {
            interval = 90;
        } else if (moveAlert.getInterval() == 2) {
            interval = 120;
        }

        String command = StringUtils.byteToHexString((byte) 37);

        command += s_hour + s_min + e_hour + e_min;
        command += enabled;
        command += StringUtils.intToHexString(interval);

        // The threshold scales with the interval at 250 per hour: 60 minutes gives 250, 90 gives
        // 375 and 120 gives 500.
        int threshold = 250;
        if (interval == 60) { //1H
            threshold = 250;
        } else if (interval == 90) { // 1.5H
            threshold = 375;
        } else if (interval == 120) { //2H
            threshold = 500;
        }
        String sthresholdInt = StringUtils.intLongToHexString(threshold, 4);
        command += sthresholdInt;

        String hexCommand = wrapCommand(command);
        log("setMoveAlert | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Off (ordinal 0) sends brightness 7 and On sends 0, padded to two digits after the
     * SET_BRIGHTNESS code; mLastCommand is set before the write.
     */
    private void setBrightnessLevel(Enabled enabled) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setBrightnessLevel")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        int brightness = (enabled.ordinal() == 0) ? 7 : 0;
        mLastCommand = ACTION_TYPE.COMMAND_SET_BRIGHTNESS;

        String command = WearableCommands.SET_BRIGHTNESS + StringUtils.pad(Integer.toString(brightness), "0", 2, true);

        String hexCommand = wrapCommand(command);
        log("setBrightnessLevel | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Writes one scheduled resting-heart-rate measurement (command 42) built from the last entry
     * of the list; a null or empty list fails at once without writing.
     */
    private void setPresetRHR(List<PresetRHR> presetRHRs) {
        log("setPresetRHR", "i");
        countDownLatch = new CountDownLatch(1);
        log("setPresetRHR | Type: JStyle", "i");
        if (!isBluetoothServiceValid("setPresetRHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }
        if (presetRHRs == null || presetRHRs.size() == 0) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        PresetRHR presetRHR = presetRHRs.get(presetRHRs.size() - 1);
        int enabled = 0;

        if (presetRHR.getEnabled() == Enabled.On.ordinal()) {
            enabled = 1;
        }

        // preset Resting Heart Rate
        if (presetRHR != null) {
            // A null weekday list is filled through setDefaultDayOfWeek, with the argument chosen
            // by whether the preset is enabled.
            if (presetRHR.getdayOfWeek() == null) {
                if (presetRHR.getEnabled() == PresetRHR.RHR_STATE.ENABLE.ordinal()) {
                    presetRHR.setDefaultDayOfWeek(true);
                } else {
                    presetRHR.setDefaultDayOfWeek(false);
                }
            }
            List<PresetRHR.RHR_STATE> dayOfWeek = presetRHR.getdayOfWeek();
            String[] time = presetRHR.getTime().split(":");
            // The end time is the start plus the duration in whole minutes, 300 seconds by
            // default: 07:30 with 300 gives 07:35, and 23:58 gives 00:03 because only hour and
            // minute are read back.
            int duration = presetRHR.getDuration() != null ? presetRHR.getDuration() : 300;
            Calendar calendar = Calendar.getInstance();
            calendar.set(0, 0, 0, Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            calendar.add(Calendar.MINUTE, duration / 60);
            int hour = calendar.get(Calendar.HOUR_OF_DAY), min = calendar.get(Calendar.MINUTE);
            String et = String.format("%02d", hour), em = String.format("%02d", min);
            String param = "0";
            // Weekday states are read last to first after a leading 0 and packed as bits, so seven
            // entries all with ordinal 1 give 01111111, which is 7F; a single hex digit is padded
            // to two.
            for (int i = dayOfWeek.size() - 1; i >= 0; i--) {
                PresetRHR.RHR_STATE day = dayOfWeek.get(i);
                param += day.ordinal();
            }
            param = StringUtils.binaryToHex(param);
            param = (param.length() == 1) ? "0" + param : param;

            // presetRHR
            String command = StringUtils.byteToHexString((byte) 42);
            command += StringUtils.intToHexString(enabled);
            command += time[0] + time[1];
            command += et + em;
            command += param;
            command += "0100";
            String hexCommand = wrapCommand(command);
            log("SetPresetRHR | Command: 0x" + hexCommand, "i");
            writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
        }
    }

    /**
     * Sends an alert to the tracker (command 77). A phone alert with an empty message sends FF in
     * place of the type. Otherwise the type's API index follows, and for Phone, SMS and Email a
     * non-empty message is appended after a length field.
     */
    private void setNotification(NotificationType type, String message) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setNotification")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String phoneNoHex = "";
        // The message is encoded as US-ASCII hex; on an encoding failure the method disconnects
        // and returns without any callback.
        if (!message.equals("")) {
            try {
                phoneNoHex = StringUtils.byteArrayToHexString(message.getBytes("US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                disconnect();
                return;
            }
        }

        log("setNotification | type: " + type.name() + " - " + type.getApiIndex() + ", message: " + message, "i");

        // send SMS/Call
        String command = StringUtils.byteToHexString((byte) 77);
        if (type == NotificationType.Phone && message.equals("")) {
            command += "FF";
        } else {
            command += StringUtils.pad(Integer.toString(type.getApiIndex()), "0", 2, true);

            if (type == NotificationType.Phone || type == NotificationType.SMS || type == NotificationType.Email) {
                if (!phoneNoHex.equals("")) {
                    // The length field counts hex characters, which is twice the byte count: 123
                    // encodes to 313233 and sends 6.
                    command += StringUtils.intToHexString(phoneNoHex.length());
                    command += phoneNoHex;
                }
            }
        }
        String hexCommand = wrapCommand(command);
        log("setNotification | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * SETTINGS
     */
    public void setAlarmList() {
        // Writes alarms in batches whose size is the cached byte length divided by the per-alarm
        // length. Each call pads mAlarmList to five entries and sends the slice starting at
        // requests; the command 35 reply handler calls this again until requests reaches the list
        // size. Five alarms with room for two per write go out as 0-1, 2-3, then 4.
        int byteLength = IxsanexCache.getInstance().getByteLength();
        int maxRequests = byteLength / BLECmdLength.ALARM.getLength();
        int alarmListSize = mAlarmList.size();

        log("setAlarmList", "i");
        Logger.info(GloTrackerBluetoothManager.class, "alarm requests: " + requests + ", mAlarm size: " + alarmListSize + ", maxRequests: " + maxRequests);
        // Padding here means the tracker receives at least five alarm slots, with unused ones
        // written as disabled entries.
        mAlarmList = addDisabledAlarms(mAlarmList);
        List<AlarmData> mAlarm = new ArrayList<>();

        // When everything fits, the whole list is sent in one write. Otherwise the first call
        // sends indexes 0 to maxRequests - 1, and later calls move the end to requests plus the
        // per-write count, capped at the list size.
        if (mAlarmList.size() > maxRequests) {
            Logger.info(GloTrackerBluetoothManager.class, "multiple requests");

            int start = requests;
            if (requests >= maxRequests) {
                maxRequests += requests;
                if (maxRequests > mAlarmList.size()) {
                    maxRequests = mAlarmList.size();
                }
            }

            for (int i = start; i < maxRequests; i++) {
                mAlarm.add(mAlarmList.get(i));
            }
        } else {
            mAlarm = mAlarmList;
        }

        setAlarm(mAlarm);
    }

    /**
     * Returns a new list with disabled 00:00 entries appended up to five; the input list is not
     * changed, and a list of five or more comes back as a plain copy.
     */
    private List<AlarmData> addDisabledAlarms(List<AlarmData> mAlarm) {
        int alarmSize = mAlarm.size();
        List<AlarmData> alarmList = new ArrayList<>();
        alarmList.addAll(mAlarm);
        if (alarmSize < 5) {
            for (int x = alarmSize; x < 5; x++) {
                AlarmData alarmModel = new AlarmData();
                alarmModel.setTime("00:00");
                alarmModel.setLabel("");
                alarmModel.setEnabled(AlarmData.ALARM_STATE.DISABLE.ordinal());
                alarmModel.setRepeatDays(false);
                alarmList.add(alarmModel);
            }
        }
        return alarmList;
    }

    /**
     * Packs every alarm of the batch into one write: for each, code 35, the batch size, its
     * overall index from requests and the encoded item, followed by a closing 35 FF. It does not
     * arm a latch, so callers create one before the first batch.
     */
    private void setAlarm(List<AlarmData> alarms) {
        log("setAlarm", "i");
        if (!isBluetoothServiceValid("setAlarm")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        int size = alarms.size();
        Logger.info(GloTrackerBluetoothManager.class, "alarm size: " + size);
        String command = "";

        for (int j = 0; j < alarms.size(); j++) {
            // set alarm
            command += StringUtils.byteToHexString((byte) 35);
            command += StringUtils.intToHexString(alarms.size());
            command += StringUtils.intToHexString(requests);
            command += setSingleAlarmItem(alarms.get(j));
            // requests advances before the reply arrives, so the reply handler already sees the
            // index of the next unsent alarm.
            requests++;
        }

        command += (StringUtils.byteToHexString((byte) 35) + "FF");
        String hexCommand = wrapCommand(command);

        log("SetAlarm | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Encodes one alarm: enabled flag, a 01 field, the HH and mm digits, the repeat days as a bit
     * byte, then the label length in bytes and the label as upper-case ASCII hex padded with
     * zeros.
     */
    private String setSingleAlarmItem(AlarmData alarm) {
        int label_length = 0;

        // A null repeat list is filled through setRepeatDays, with the argument chosen by
        // comparing the enabled value with the ENABLE ordinal.
        if (alarm.getRepeatDays() == null) {
            if (alarm.getEnabled() == AlarmItem.ALARM_STATE.ENABLE.ordinal()) {
                alarm.setRepeatDays(true);
            } else {
                alarm.setRepeatDays(false);
            }
        }

        List<AlarmData.ALARM_STATE> re = alarm.getRepeatDays();
        String[] time = alarm.getTime().split(":");

        String param = "";
        // Repeat states become bits in list order, so five entries with ordinal 1 followed by two
        // with ordinal 0 give 1111100, which is 7C.
        for (AlarmData.ALARM_STATE repeat: re) {
            param += repeat.ordinal();
        }
        param = StringUtils.binaryToHex(param);
        param = StringUtils.pad(param, "0", 2, true);

        String label = "00";
        if (!(alarm.getLabel().equals(""))) {
            label = alarm.getLabel().toUpperCase();
            try {
                label = StringUtils.byteArrayToHexString(label.getBytes("US-ASCII"));
                // label_length is the byte count, half the hex length; an empty label keeps the
                // single 00 placeholder with length 0.
                label_length = label.length() / 2;
            } catch (UnsupportedEncodingException e) {
                disconnect();
                label = "";
            }
        }

        String command = StringUtils.intToHexString(alarm.getEnabled());
        command += StringUtils.intToHexString(1);
        command += time[0] + time[1]; // hour min
        command += param;

        if (label_length < 60) {
            label = StringUtils.pad(label, "00", 60, false);
        }
        command += StringUtils.intToHexString(label_length);
        command += label;
        return command;
    }

    /**
     * Command 120 with mode 01 to start measuring or 03 to stop; the reply can report low battery
     * or workout mode.
     */
    private void setBGMMode(Enabled enable) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getBGMMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        int mode = (enable == Enabled.On) ? 1 : 3;
        String command = StringUtils.byteToHexString((byte) 120);
        command += StringUtils.pad(Integer.toString(mode), "0", 2, true);
        String hexCommand = wrapCommand(command);
        log("setBGMMode | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Command 120 with subcommand 04 and the percentage as one field.
     */
    private void setBGMPercent(int percent) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setBGMPercent")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 120);
        command += StringUtils.pad(Integer.toString(4), "0", 2, true);
        command += StringUtils.intToHexString(percent);

        String hexCommand = wrapCommand(command);
        log("setBGMPercent | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    private void setBGMResults(BgmStatus status) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setBGMResults")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // Result code: 0 when status is null, as exitTrackerModes passes it, 2 for NORMAL and 3
        // for any other status.
        int bgmStatus = 0;
        if (null != status) {
            bgmStatus = status == BgmStatus.NORMAL ? 2 : 3;
        }

        String command = StringUtils.byteToHexString((byte) 120);
        command += StringUtils.pad(Integer.toString(2), "0", 2, true); //subcommand
        command += StringUtils.intToHexString(bgmStatus);
        String hexCommand = wrapCommand(command);

        log("setBGMResults | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }


    /**
     * DATA FETCH
     */

    private void getSteps(int index) {
        // Requests fitness records (command 81 with 00). The index argument is only logged; which
        // days are kept is decided in the reply handler through
        // GeneralUtil.getFitnessIndexForSync.
        countDownLatch = new CountDownLatch(1);
        log("getSteps: GetSteps - " + index, "i");
        if (!isBluetoothServiceValid("getSteps")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        // activityList is emptied so the end-of-transfer reply returns only this read's records.
        activityList.clear();
        String command = StringUtils.byteToHexString((byte) 81) + "00";
        String hexCommand = wrapCommand(command);

        log("getSteps: command " + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Sends a sleep history request for the given index and zeroes the packet counter. It does not
     * arm the latch, so the parser's follow-up calls with index 2 keep the caller waiting on the
     * latch armed by getSleepDataByIndex.
     */
    private void getSleepData(int index) {
        if (!isBluetoothServiceValid("getSleepData")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        this.response = 0;
        String command = StringUtils.byteToHexString((byte) 83) + StringUtils.intToHexString(index);
        String hexCommand = wrapCommand(command);
        log("getSleepData | Command: 0x" + hexCommand, "i");

        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Starts a fresh sleep read: arms the latch, clears both sleep lists and requests index 0;
     * mCalenderSleep is left as it is.
     */
    private void getSleepDataByIndex() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getSleepData")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        rawSleepDataList = new ArrayList<>();
        sleepDataList = new ArrayList<>();
        getSleepData(0);
    }

    /**
     * Command 19; the reply fails when the battery is below 20. A failed service check returns
     * without any callback.
     */
    private void getBatteryStatus() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getBatteryStatus")) {
            return;
        }

        String command = StringUtils.byteToHexString((byte) 19);
        String hexCommand = wrapCommand(command);
        log("getBatteryStatus | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Command 40 with 01 to start or 02 to stop heart-rate measuring; the reply goes through the
     * same handler as getWorkoutMode.
     */
    private void setStartHR(Enabled on) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setStartHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        int status = (on == Enabled.On) ? 1 : 2;
        String command = StringUtils.byteToHexString((byte) 40) + StringUtils.pad(Integer.toString(status), "0", 2, true);
        String hexCommand = wrapCommand(command);
        log("setStartHR | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Command 9 with the Enabled ordinal. isStopHR is updated before sending, so readings that
     * arrive after a stop request are no longer forwarded.
     */
    private void setRealTimeHR(Enabled on) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("setRealtimeHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        if (on == Enabled.On) {
            isStopHR = false;
        } else {
            isStopHR = true;
        }

        String command = StringUtils.byteToHexString((byte) 9) + StringUtils.pad(Integer.toString(on.ordinal()), "0", 2, true);
        String hexCommand = wrapCommand(command);
        log("setRealtimeHR | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Heart-rate history request; like getSleepData it leaves the latch alone, so follow-up
     * requests every 50 packets share the caller's latch.
     */
    private void getHistoryHR(int index) {
        if (!isBluetoothServiceValid("getHistoryHR")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        this.response = 0;
        String command = StringUtils.byteToHexString((byte) 84) + StringUtils.intToHexString(index);
        String hexCommand = wrapCommand(command);

        log("getHistoryHR | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Starts a fresh heart-rate history read with an empty list and map, so results from an
     * earlier read are not merged in.
     */
    private void getHistoryHRByDate() {
        countDownLatch = new CountDownLatch(1);
        heartRateDataList = new ArrayList<>();
        aggRawHRDataMap = new HashMap<>();
        getHistoryHR(0);
    }

    /**
     * Workout history request; it zeroes response and leaves the latch alone, so follow-up
     * requests with index 2 share the caller's latch.
     */
    private void getWorkoutRecord(int index) {
        if (!isBluetoothServiceValid("getWorkoutRecord")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        this.response = 0;
        String command = StringUtils.byteToHexString((byte) 90) + StringUtils.intToHexString(index);
        String hexCommand = wrapCommand(command);
        log("getWorkoutRecord: getWorkoutRecord | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Starts a fresh workout read with an empty list, requesting index 0.
     */
    private void getWorkoutByDate() {
        countDownLatch = new CountDownLatch(1);
        workoutDataList = new ArrayList<>();
        getWorkoutRecord(0);
    }

    /**
     * Command 40 without a parameter; setModeToTracker and readRealtimeHR compare the status byte
     * of its reply with 1.
     */
    private void getWorkoutMode() {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getWorkoutMode")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 40);
        String hexCommand = wrapCommand(command);
        log("getWorkoutMode | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Command 51 with a two-byte packet index; the reply comes back through the PPG case.
     */
    private void getPPGData(int index) {
        countDownLatch = new CountDownLatch(1);
        if (!isBluetoothServiceValid("getPPGData")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 51) + StringUtils.intToHexString(index, 2);
        String hexCommand = wrapCommand(command);
        log("getPPGData | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Command 71. It does not arm a latch, so setDfuToTracker creates one before calling.
     */
    private void setOTA() {
        if (!isBluetoothServiceValid("setOTA")) {
            triggerCallback(null, false, new ErrorInfo("1", "2"));
            return;
        }

        String command = StringUtils.byteToHexString((byte) 71);
        String hexCommand = wrapCommand(command);
        log("setOTA | Command: 0x" + hexCommand, "i");
        writeCharacteristics(characteristic, StringUtils.hexStringToByteArray(hexCommand));
    }

    /**
     * Trigger Functions
     */

    @Override
    public synchronized BluetoothData syncStepsTracker(String activePairedId, int days) {
        // Full sync in a fixed order: clear leftover measuring modes, connect, read time, sleep,
        // workouts, heart rate (only with workouts or preset RHRs), version, fitness steps, then
        // time again. Each step awaits its reply without a timeout and returns a coded error on
        // failure; bluetoothData is recreated before the first read and collects every result.
        try {
            if (!initBluetooth()) {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }

            // The latch is armed here because exitTrackerModes may report its result without
            // sending any command.
            countDownLatch = new CountDownLatch(1);
            exitTrackerModes(activePairedId);
            countDownLatch.await();

            // If leftover modes could not be cleared, the whole sync is skipped and the method
            // falls through to disconnectWithDelay.
            if (lastCommentSuccess) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(20, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }

                log("syncStepsTracker: ---- ble state: " + mConnectionState + " == " + BluetoothManager.BLE_STATE.STATE_CONNECTED
                        + ", connecting : " + BluetoothManager.BLE_STATE.STATE_CONNECTING
                        + ", disconnect : " + BluetoothManager.BLE_STATE.STATE_DISCONNECTED, "i");

                // A connect attempt that did not complete within its wait returns error 106 before
                // any data is requested.
                if (mConnectionState != BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    return generateBluetoothData(String.valueOf(106), "Tracker connect failed");
                }

                bluetoothData = new BluetoothData();
                getDeviceTime();
                countDownLatch.await();
                log("syncStepsTracker: getDeviceTime: success: " + lastCommentSuccess, "i");
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(106), "Tracker read device time failed");
                }

                // The byte length from the time reply is cached here for later alarm batching in
                // setAlarmList.
                IxsanexCache.getInstance().setByteLength(bluetoothData.getBleLength());
                sleepDataList = new ArrayList<>();
                rawSleepDataList = new ArrayList<>();
                syncAll = true;
                response = 0;
                getSleepDataByIndex();
                countDownLatch.await();
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(106), "Tracker read sleep data failed");
                }

                response = 0;
                workoutDataList = new ArrayList<>();
                getWorkoutByDate();
                countDownLatch.await();
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(106), "Tracker read workout failed");
                }

                List<WorkoutData> workoutDatas = bluetoothData.getWorkoutDatas();
                List<PresetRHR> presetRHRs = IxsanexCache.getInstance().getPresetRHRs();
                // heart rate history is only read when there are workouts or preset RHRs
                if (workoutDatas != null && workoutDatas.size() > 0 || presetRHRs != null && presetRHRs.size() > 0) {
                    log("syncStepsTracker: presets: " + (presetRHRs != null ? presetRHRs.size() : 0), "i");
                    response = 0;
                    getHistoryHRByDate();
                    countDownLatch.await();
                }
                // When heart rate is skipped, lastCommentSuccess still holds the successful
                // workout result, so this check passes.
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(106), "Tracker read heartrate failed");
                }

                getVersion();
                countDownLatch.await();
                log("#syncStepsTracker: getVersion: success: " + lastCommentSuccess, "i");
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(106), "Tracker read version failed");
                }

                // The same sync index used by the fitness reply handler; a non-numeric value
                // throws and the sync ends through the catch block.
                int fitnessIndex = Integer.valueOf(GeneralUtil.getFitnessIndexForSync());
                log("syncStepsTracker: fitness: " + fitnessIndex, "i");
                // A sync that lands in the midnight block returns error 113 with no steps; the
                // check runs again after the step read, using the time read afterwards.
                if (GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                    bluetoothData.setActivityBandDatas(null);
                    bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                    return bluetoothData;
                }

                getSteps(fitnessIndex);
                countDownLatch.await();
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(106), "Tracker get steps failed");
                }

                // Reading the time again after the steps gives the second midnight check the
                // tracker's current clock.
                getDeviceTime();
                countDownLatch.await();
                if (!lastCommentSuccess) {
                    return generateBluetoothData(String.valueOf(105), "Tracker cannot get time");
                }

                if (GeneralUtil.isMidNightTimeBlock(bluetoothData)) {
                    bluetoothData.setActivityBandDatas(null);
                    bluetoothData.setErrorInfo(new ErrorInfo(Integer.toString(113), "Sync Failed"));
                }
                return bluetoothData;
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
            return generateBluetoothData(String.valueOf(106), "Tracker sync failed");
        }
        disconnectWithDelay();
        return bluetoothData;
    }

    /**
     * Pushes all settings in order: time, display settings, goals (only when setGoals), user info,
     * sleep mode, max heart rate, display selection, move alert, alarms and preset RHR. Each step
     * waits up to 10 seconds and the first failure returns code 105, or 106 for the preset RHR
     * step.
     */
    @Override
    public synchronized BluetoothData setTrackerData(Tracker currentTracker, Integer unused, Integer maxHR, Boolean setGoals) {
        try {
            if (!initBluetooth()) {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
            if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                connect(currentTracker.getId());
                countDownLatch.await(10, TimeUnit.SECONDS);
            }
            if (mConnectionState != BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                return generateBluetoothData(String.valueOf(105), "Tracker not connected");
            }

            IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            // The current time is formatted in the pattern setTime expects before it is sent.
            setTime(GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy/MM/dd HH:mm:ss"));
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set current time");
            }

            setTrackerSettings(ixsanexUser, IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal()));
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set tracker settings");
            }

            if (setGoals) {
                setTarget(ixsanexUser);
                countDownLatch.await(10, TimeUnit.SECONDS);
            }
            // When setGoals is false, this check sees the result of the settings step instead.
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set goals");
            }

            setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set user info");
            }

            // The AutoSleep flag must be 0 or 1, since it indexes Enabled.
            UserOption autoSleepUserOption = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal());
            if (Enabled.values()[autoSleepUserOption.getEnabled()] == Enabled.On) {
                setSleepMode(TrackerMode.Auto);
            } else {
                setSleepMode(TrackerMode.Manual);
            }
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set auto sleep");
            }

            setMaxHR(maxHR);
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set max hr");
            }

            setCustomDisplay(IxsanexCache.getInstance().getUserOptions());
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set custom display");
            }

            setMoveAlert(IxsanexCache.getInstance().getMoveAlert());
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set move alert");
            }

            // Alarms come from the cache; requests is reset and a latch armed because setAlarmList
            // and setAlarm do not create one.
            mAlarmList = IxsanexCache.getInstance().getAlarmDatas();
            requests = 0;
            countDownLatch = new CountDownLatch(1);
            setAlarmList();
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(105), "Failed to set alarm");
            }

            setPresetRHR(IxsanexCache.getInstance().getPresetRHRs());
            countDownLatch.await(10, TimeUnit.SECONDS);
            if (!lastCommentSuccess) {
                return generateBluetoothData(String.valueOf(106), "Tracker set presetRHR failed");
            }

            // On success a fresh BluetoothData without error info is returned after scheduling the
            // disconnect.
            disconnectWithDelay();
            return new BluetoothData();
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * Pairing lookup: scans for up to 10 seconds, connects to the nearest device, then reads
     * version, device ID and serial. The replies fill the same bluetoothData, to which the
     * device's MAC address and name are added.
     */
    @Override
    public synchronized BluetoothData getTrackerDeviceID() {
        try {
            if (initBluetooth()) {
                Logger.info(GloTrackerBluetoothManager.class, "Scanning for nearest device...");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
                            getDeviceId();
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                getSerialID();
                                countDownLatch.await(10, TimeUnit.SECONDS);
                                if (lastCommentSuccess) {
                                    // bluetoothData here already holds the version, device ID and
                                    // serial written by the three replies.
                                    bluetoothData.setMacAddress(device.getDevice().getAddress());
                                    bluetoothData.setDeviceName(device.getDevice().getName());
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
            } else {
                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * Connects to the given tracker and writes the pairing code; once Bluetooth is on, each
     * non-exception path disconnects before returning.
     */
    @Override
    public synchronized BluetoothData setTrackerPairingCode(String pairingcode, Tracker currentTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(currentTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setPairingCode(pairingcode);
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
        }
        return bluetoothData;
    }

    /**
     * Connects and writes the tracker's token with setDeviceId; the connection is left open on
     * success.
     */
    @Override
    public synchronized BluetoothData setupTracker(boolean performSync, Tracker currentTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(currentTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    String token = currentTracker.getStepsTrackerToken();
                    setDeviceId(token);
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
        }
        return bluetoothData;
    }

    /**
     * Connects to the given tracker and reads its serial; on success the returned bluetoothData
     * carries it.
     */
    @Override
    public synchronized BluetoothData readSerialNumber(Tracker currentTracker) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(currentTracker.getId());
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
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * Identifies the user's tracker among nearby devices: scans, picks the nearest, and requires
     * both the serial and the device ID to match the cached tracker, ignoring case, before saving
     * the device's address as the tracker id. A device that answers but does not match gives 997.
     */
    public synchronized BluetoothData searchForUserTracker(String activePairedId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            // deviceList is copied into a new set before choosing the nearest device, so devices
            // added by later scan results do not change the set being examined.
            Set<BLEDevice> devices = new HashSet<>();
            devices.addAll(deviceList);
            BLEDevice device = BluetoothHelper.getInstance().getNearestDevice(devices);
            if (device != null) {
                connect(device.getDevice().getAddress());
                countDownLatch.await(10, TimeUnit.SECONDS);

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);

                    if (lastCommentSuccess) {
                        String tracketSerialId = IxsanexCache.getInstance().getCurrentTracker().getSerialNumber();
                        if (bluetoothData.getSerialNumber().equalsIgnoreCase(tracketSerialId)) {
                            getDeviceId();
                            countDownLatch.await(10, TimeUnit.SECONDS);

                            if (lastCommentSuccess) {
                                String currentTrackerToken = IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken();

                                if (bluetoothData.getDeviceID().equalsIgnoreCase(currentTrackerToken)) {
                                    Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
                                    // Storing the address as the tracker id lets later calls
                                    // connect directly instead of scanning again.
                                    tracker.setId(device.getDevice().getAddress());
                                    IxsanexCache.getInstance().setCurrentTracker(tracker);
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
        }
        return bluetoothData;
    }

    /**
     * Same search as searchForUserTracker, but only the serial passed in has to match; the device
     * ID is not checked.
     */
    public synchronized BluetoothData searchForUserTrackerSerial(String serialID) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            Set<BLEDevice> devices = new HashSet<>();
            devices.addAll(deviceList);
            BLEDevice device = BluetoothHelper.getInstance().getNearestDevice(devices);
            if (device != null) {
                connect(device.getDevice().getAddress());
                countDownLatch.await(10, TimeUnit.SECONDS);
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getSerialID();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData.getSerialNumber().equalsIgnoreCase(serialID)) {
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
        }
        return bluetoothData;
    }

    /**
     * Connects to the cached tracker and writes the given device ID with setDeviceId.
     */
    public synchronized BluetoothData setDeviceIdToTracker(String deviceid) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setDeviceId(deviceid);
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
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * When isMetricTemp is true, the maximum heart rate is written first from currHeight and user
     * info only if that succeeds; otherwise only user info is written. setTrackerSetInfo is
     * cleared on success and set on failure, so the pending state is kept in preferences.
     */
    public synchronized BluetoothData setUserInfoToTracker(String activePairedId, int currHeight, IxsanexUser ixsanexUser,boolean isMetricTemp) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    if(isMetricTemp) {
                        setMaxHR(currHeight);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            setUserInfo(ixsanexUser.getGender(), ixsanexUser.getHeight(), ixsanexUser.getWeight(), ixsanexUser.getStrideDistance(), ixsanexUser.getBirthDate());
                            countDownLatch.await();
                        }else{
                            return generateBluetoothData(String.valueOf(106), "Tracker set max hr failed");
                        }
                    }else{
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
        }
        return bluetoothData;
    }

    /**
     * Connects, writes user info and records the outcome in setTrackerSetInfo: false after
     * success, true after failure.
     */
    @Override
    public synchronized BluetoothData setUserInfoToTracker(String activePairedId, IxsanexUser ixsanexUser) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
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
        }
        return bluetoothData;
    }

    /**
     * Connects, writes the goals with setTarget and records the outcome in setTrackerSetGoals:
     * false after success, true after failure.
     */
    @Override
    public synchronized BluetoothData setGoalsToTracker(IxsanexUser ixsanexUser, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setTarget(ixsanexUser);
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
        }
        return bluetoothData;
    }

    /**
     * Resends all four tracker settings through setTrackerSettings, using the cached wrist-raise
     * option, and records the outcome in setTrackerSetUnit.
     */
    public synchronized BluetoothData setUnitToTracker(String activePairedId, IxsanexUser ixsanexUser) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    List<UserOption> userOptions = IxsanexCache.getInstance().getUserOptions();
                    UserOption wristRaiseUserOption = userOptions.get(UserOptionsType.WristRaise.ordinal());
                    setTrackerSettings(ixsanexUser, wristRaiseUserOption);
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
        }
        return bluetoothData;
    }

    /**
     * Like setUnitToTracker it resends all four settings; here the outcome is recorded in
     * setTrackerSetTimeFormat.
     */
    public synchronized BluetoothData setTimeFormatToTracker(String activePairedId, IxsanexUser ixsanexUser) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    List<UserOption> userOptions = IxsanexCache.getInstance().getUserOptions();
                    UserOption wristRaiseUserOption = userOptions.get(UserOptionsType.WristRaise.ordinal());
                    setTrackerSettings(ixsanexUser, wristRaiseUserOption);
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
        }
        return bluetoothData;
    }

    /**
     * Connects and writes the maximum heart rate from currHeight through setMaxHR.
     */
    public synchronized BluetoothData setMaxHRToTracker(int currHeight, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setMaxHR(currHeight);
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
        }
        return bluetoothData;
    }

    /**
     * Connects and writes the display selection; userOptions must follow the UserOptionsType
     * order, as setCustomDisplay indexes it by ordinal.
     */
    public synchronized BluetoothData setCustomDisplayToTracker(List<UserOption> userOptions, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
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
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * Resends all four tracker settings with the given wrist-raise option and the cached user for
     * unit and time format.
     */
    public synchronized BluetoothData setWristRaiseToTracker(UserOption wristRaiseUserOption, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setTrackerSettings(IxsanexCache.getInstance().getIxsanexUser(), wristRaiseUserOption);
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
        }
        return bluetoothData;
    }

    /**
     * Connects and switches sleep detection to Auto or Manual according to the option's enabled
     * flag, which must be 0 or 1.
     */
    public synchronized BluetoothData setAutoSleepToTracker(UserOption autoSleepUserOption, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    Enabled enabled = Enabled.values()[autoSleepUserOption.getEnabled()];
                    if (enabled == Enabled.On) {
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
        }
        return bluetoothData;
    }

    @Override
    public synchronized BluetoothData setModeToTracker(BaseTrackerBluetoothManager.DEVICE_MODE mode, String activePairedId) {
        // Switches the tracker's device mode after clearing leftover measuring modes. For SLEEP,
        // the workout status must not be 1; sleep detection is then set to manual and the mode
        // applied. For other modes the mode is set first and sleep detection restored from the
        // AutoSleep option.
        try {
            if (initBluetooth()) {

                countDownLatch = new CountDownLatch(1);
                exitTrackerModes(activePairedId);
                countDownLatch.await();

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    // sleep mode may only be set when the tracker is not in workout mode
                    if (mode == BaseTrackerBluetoothManager.DEVICE_MODE.SLEEP) {
                        getWorkoutMode();
                        countDownLatch.await();
                        if (lastCommentSuccess) {
                            // A status of 1 stops the switch with code 111 and a disconnect; a
                            // null bluetoothData takes the same path.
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
                        // For modes other than SLEEP, sleep detection returns to the user's
                        // AutoSleep setting after the mode change.
                        setDeviceMode(mode);
                        countDownLatch.await();
                        if (lastCommentSuccess) {
                            List<UserOption> userOptions = IxsanexCache.getInstance().getUserOptions();
                            UserOption autoSleepUserOption = userOptions.get(UserOptionsType.AutoSleep.ordinal());
                            Enabled enabled = Enabled.values()[autoSleepUserOption.getEnabled()];
                            if (enabled == Enabled.On) {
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
        }
        return bluetoothData;
    }

    /**
     * Connects as the other setters do and writes the move alert through setMoveAlert.
     */
    public synchronized BluetoothData setMoveAlertToTracker(MoveAlert moveAlert, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setMoveAlert(moveAlert);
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
        }
        return bluetoothData;
    }

    /**
     * Maps the option's enabled flag to Enabled and sends the matching brightness level.
     */
    public synchronized BluetoothData setBrightnessToTracker(UserOption brightnessUserOption, String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    Enabled enabled = Enabled.values()[brightnessUserOption.getEnabled()];
                    setBrightnessLevel(enabled);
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
        }
        return bluetoothData;
    }

    /**
     * Reads sleep history on its own: resets both sleep lists and the carried calendar, then waits
     * without a timeout until the final packet; the days argument is only logged.
     */
    @Override
    public synchronized BluetoothData readSleepData(int days, String activePairedId) {
        log("getSleepData | Days: " + days, "e");
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    this.sleepDataList = new ArrayList<>();
                    this.rawSleepDataList = new ArrayList<>();
                    // Clearing mCalenderSleep keeps state from an earlier read out of the first
                    // packet of this one.
                    this.mCalenderSleep = null;
                    syncAll = false;
                    getSleepDataByIndex();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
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
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * Writes the given alarms in batches and waits without a timeout until the final batch is
     * acknowledged.
     */
    @Override
    public synchronized BluetoothData setAlarmsToTracker(String activePairedId, List<AlarmData> alarmList2) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    mAlarmList = alarmList2;
                    requests = 0;
                    // The latch is armed here because setAlarmList does not create one, and it
                    // stays armed across all batches.
                    countDownLatch = new CountDownLatch(1);
                    setAlarmList();
                    countDownLatch.await();
                    if (lastCommentSuccess) {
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
        }
        return bluetoothData;
    }

    /**
     * Starts a live heart-rate stream delivered to the listener. Measuring starts only when the
     * workout status is not 1: start command, measure time recorded in the cache, real-time
     * readings on, and the last command saved so a later exitTrackerModes can stop it. Failures
     * are reported through the listener's onError, usually after a disconnect.
     */
    public void readRealtimeHR(String activePairedId, RealtimeBLEDataListener realtimeBLEDataListener) {
        this.realtimeBLEDataListener = realtimeBLEDataListener;
        try {
            if (initBluetooth()) {

                countDownLatch = new CountDownLatch(1);
                exitTrackerModes(activePairedId);
                countDownLatch.await();

                // The listener is set again because exitTrackerModes clears it while stopping a
                // previously saved mode.
                this.realtimeBLEDataListener = realtimeBLEDataListener;

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            realtimeBLEDataListener.onError();
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getWorkoutMode();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData != null && bluetoothData.getStatus() != 1) {
                            // first call setStartHR
                            setStartHR(Enabled.On);
                            countDownLatch.await(10, TimeUnit.SECONDS);
                            if (lastCommentSuccess) {
                                // set Measure last sync
                                IxsanexCache.getInstance().appendMeasureRHRList(Calendar.getInstance().getTimeInMillis());

                                // setRealTimeHR is not awaited; its acknowledgement and later
                                // readings arrive through the real-time case of the parser.
                                setRealTimeHR(Enabled.On);
                                IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_MEASURE_HR");
                            } else {
                                disconnect();
                                realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(112), "low battery"));
                            }
                        } else {
                            disconnect();
                            realtimeBLEDataListener.onError(new ErrorInfo(String.valueOf(111), "invalid tracker mode"));
                        }
                    } else {
                        disconnect();
                        realtimeBLEDataListener.onError();
                    }
                } else {
                    disconnect();
                    realtimeBLEDataListener.onError();
                }
            } else {
                disconnect();
                realtimeBLEDataListener.onError();
            }
        } catch (Exception e) {
            disconnect();
        }
    }

    /**
     * Stops the stream in reverse order: real-time readings off, then measuring off, with the
     * listener cleared between them and the saved last command cleared after. It then reads
     * heart-rate history and returns the bluetoothData that read fills.
     */
    public BluetoothData stopRealtimeHR(String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setRealTimeHR(Enabled.Off);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        // The listener is cleared before the stop-measure command so its reply is
                        // not forwarded.
                        realtimeBLEDataListener = null;
                        setStartHR(Enabled.Off);
                        countDownLatch.await(10, TimeUnit.SECONDS);
                        if (lastCommentSuccess) {
                            IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand(null);

                            // Get heartRateDatas after measurement
                            getHistoryHRByDate();
                            countDownLatch.await();
                            if (lastCommentSuccess) {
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
        }
        return bluetoothData;
    }

    /**
     * Prepares a firmware update: the battery reply must not report a level below 20, then command
     * 71 is sent after arming a new latch.
     */
    @Override
    public synchronized BluetoothData setDfuToTracker(String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getBatteryStatus();
                    countDownLatch.await();

                    if (lastCommentSuccess) {
                        log("Set OTA: connected", "i");
                        // setOTA does not arm a latch, so one is created here before the write.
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
        }
        return bluetoothData;
    }

    /**
     * Looks for a tracker already in update mode. Exactly one DFU device yields its name and
     * address, more than one yields 999, and none makes it try the normal tracker, reporting 105
     * if that connects and 103 if not.
     */
    @Override
    public synchronized BluetoothData searchForDfuTracker() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await();

            List<BLEDevice> devices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (devices != null && devices.size() >= 1) {

                int length = devices.size();
                Logger.info(GloTrackerBluetoothManager.class, "Devices list returned: " + length);
                if (devices.size() > 1) {
                    return generateBluetoothData(String.valueOf(999), "More than 1 DFU Tracker found");
                } else {
                    bluetoothData = new BluetoothData();
                    bluetoothData.setDeviceName(devices.get(0).getName());
                    bluetoothData.setMacAddress(devices.get(0).getDevice().getAddress());
                    return bluetoothData;
                }
            } else {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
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
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * Scans with the current filters and returns the name and address of the first DFU device
     * found, scheduling a disconnect.
     */
    @Override
    public synchronized BluetoothData findTrackerForDfu() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanFilters();
            }

            scanAllDevice(true, null);
            countDownLatch.await(10, TimeUnit.SECONDS);

            List<BLEDevice> devices = BluetoothHelper.getInstance().getDFUDevice(deviceList);
            if (devices != null) {
                int length = devices.size();
                Logger.info(GloTrackerBluetoothManager.class, "Devices list returned: " + length);

                bluetoothData = new BluetoothData();
                bluetoothData.setDeviceName(devices.get(0).getName());
                bluetoothData.setMacAddress(devices.get(0).getDevice().getAddress());
                disconnectWithDelay();
                return bluetoothData;
            } else {
                return generateBluetoothData(String.valueOf(105), "No DFU Tracker found");
            }
        } catch (Exception e) {
            disconnect();
            disconnectWithDelay();
        }
        return bluetoothData;
    }

    /**
     * After an update, reconnects to the tracker, reads the version and, when a version was
     * parsed, rewrites the tracker token with setDeviceId before marking the firmware status Idle,
     * which also makes initScanFilters filter by the service UUID again.
     */
    @Override
    public synchronized BluetoothData restoreTrackerForDfu(Tracker currentTracker) {
        try {
            if (initBluetooth()) {
                if (currentTracker == null || currentTracker.getId() == null) {
                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                    BluetoothData bluetoothDataInit = (currentTracker.getSerialNumber() == null) ? null : searchForUserTrackerSerial(currentTracker.getSerialNumber());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (bluetoothDataInit == null || bluetoothDataInit.getErrorInfo() != null) {
                        disconnectWithDelay();
                        return generateBluetoothData(String.valueOf(103), "Tracker not connected");
                    }
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    connect(currentTracker.getId());
                    countDownLatch.await(10, TimeUnit.SECONDS);
                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    getVersion();
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                            if (bluetoothData.getFormattedVer() != null) {
                                setDeviceId(currentTracker.getStepsTrackerToken());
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
        }
        return bluetoothData;
    }

    /**
     * Connects and sends one notification. The listener is cleared first so the acknowledgement is
     * not forwarded to a measuring listener.
     */
    public synchronized BluetoothData setNotificationToTracker(String activePairedId, NotificationType notificationType, String value) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    realtimeBLEDataListener = null;
                    setNotification(notificationType, value);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        disconnectWithDelay();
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
        }
        return bluetoothData;
    }

    /**
     * Not supported for this tracker; returns null. The NotificationType overload is the one that
     * writes to the tracker.
     */
    @Override
    public BluetoothData setNotificationToTracker(String activePairedId, String notificationType, String value) {
        return null;
    }

    /**
     * Not supported here; returns null. setTimeFormatToTracker(String, IxsanexUser) sends the time
     * format instead.
     */
    @Override
    public BluetoothData setTimeFormatToTracker(String activePairedId, int timeFormat) {
        return null;
    }

    /**
     * Not supported here; returns null. setUnitToTracker(String, IxsanexUser) sends the unit
     * instead.
     */
    @Override
    public BluetoothData setUnitToTracker(String activePairedId, boolean unit) {
        return null;
    }

    /**
     * Connects and writes the preset RHR, waiting without a timeout for the reply.
     */
    public synchronized BluetoothData setPresetRHRToTracker(String activePairedId, List<PresetRHR> presetRHRs) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }
                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setPresetRHR(presetRHRs);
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
        }
        return bluetoothData;
    }

    /**
     * BGM
     **/
    public void readBGM(String activePairedId, RealtimeBLEDataListener realtimeBLEDataListener) {
        // Starts a BGM measurement: resets the PPG buffers, sends mode on and saves the last
        // command before waiting, so exitTrackerModes can stop the mode even if the wait fails.
        // PPG packets then stream to the listener through the PPG case.
        this.realtimeBLEDataListener = realtimeBLEDataListener;
        try {
            if (initBluetooth()) {

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            realtimeBLEDataListener.onError();
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    ppgData = new ArrayList<>();
                    hexString = new ArrayList<>();
                    setBGMMode(Enabled.On);
                    IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_MEASURE_BGM");
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (!lastCommentSuccess) {
                        disconnect();
                        realtimeBLEDataListener.onError();
                    }
                } else {
                    disconnect();
                    realtimeBLEDataListener.onError();
                }
            } else {
                disconnect();
                realtimeBLEDataListener.onError();
            }
        } catch (Exception e) {
            disconnect();
            realtimeBLEDataListener.onError();
        }
    }

    /**
     * Requires an existing connection and does not connect. A failure or exception falls through
     * and returns the current bluetoothData.
     */
    public BluetoothData setBGMPercent(String activePairedId, int percent) {
        try {
            if (!initBluetooth()) {
                realtimeBLEDataListener.onError();

                return generateBluetoothData(String.valueOf(101), "Bluetooth Not On");
            } else {
                if (mConnectionState != BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    String connectionStateLog = String.valueOf(mConnectionState);
                    Logger.info(GloTrackerBluetoothManager.class, "mConnectionState: " + connectionStateLog);
                    return generateBluetoothData(String.valueOf(106), "Tracker not connected");
                }

                setBGMPercent(percent);
                countDownLatch.await();

                if (lastCommentSuccess) {
                    return new BluetoothData();
                }
            }
        } catch (Exception e) {
        }

        return bluetoothData;
    }

    /**
     * Sends the BGM result code and, on success, clears the saved last command so exitTrackerModes
     * no longer tries to stop BGM.
     */
    public BluetoothData setBGMResults(String activePairedId, BgmStatus status) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            realtimeBLEDataListener.onError();
                        }
                    }

                }
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setBGMResults(status);
                    countDownLatch.await();
                    if (lastCommentSuccess) {
                        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand(null);
                        disconnectWithDelay();
                        return new BluetoothData();
                    } else {
                        return generateBluetoothData(String.valueOf(106), "Tracker set bgm results failed");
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
        }
        return bluetoothData;
    }

    /**
     * Turns BGM mode off, clears the listener and logs the lost PPG ids and raw packet hex
     * gathered during the measurement.
     */
    public BluetoothData stopBGM(String activePairedId) {
        try {
            if (initBluetooth()) {
                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    setBGMMode(Enabled.Off);
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (lastCommentSuccess) {
                        realtimeBLEDataListener = null;
                        String ppgList = new Gson().toJson(ppgLostIds);
                        Logger.info(GloTrackerBluetoothManager.class, "ppglostid: " + ppgList);
                        String ppgHex = new Gson().toJson(hexString);
                        Logger.info(GloTrackerBluetoothManager.class, "ppgHexData: " + ppgHex);

                        return bluetoothData;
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
        }
        return bluetoothData;
    }

    /**
     * Reads one stored PPG packet by index with the listener cleared, so the samples come back in
     * bluetoothData through triggerCallback instead of streaming.
     */
    public synchronized BluetoothData readPPGData(int index, String activePairedId) {
        try {
            if (initBluetooth()) {

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_DISCONNECTED) {
                    if (IxsanexCache.getInstance().getCurrentTracker().getId() != null && !IxsanexCache.getInstance().getCurrentTracker().getId().equals("")) {
                        connect(IxsanexCache.getInstance().getCurrentTracker().getId());
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } else {
                        BluetoothData searchResult = searchForUserTracker(activePairedId);
                        countDownLatch.await(10, TimeUnit.SECONDS);

                        if (searchResult == null || searchResult.getErrorInfo() != null) {
                            disconnectWithDelay();
                            return searchResult;
                        }
                    }

                }

                if (mConnectionState == BluetoothManager.BLE_STATE.STATE_CONNECTED) {
                    realtimeBLEDataListener = null;
                    ppgData = new ArrayList<>();
                    countDownLatch = new CountDownLatch(1);
                    getPPGData(index);
                    countDownLatch.await();

                    if (lastCommentSuccess) {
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
        }
        return bluetoothData;
    }

    /**
     * The priority argument is ignored; every message goes to Logger.info.
     */
    @Override
    public void log(String msg, String priority) {
        Logger.info(GloTrackerBluetoothManager.class, msg);
    }

    public GloTrackerBluetoothManager() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same position in the other. bleLength, requests, response, ppgID,
     * ppgData, ppgLostIds, hexString, presetRHRList, aggRawHRDataMap and mCalenderSleep are not
     * carried and start from their declarations.
     */
    protected GloTrackerBluetoothManager(Parcel in) {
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
        // readList fills an existing list, so a new one is created first.
        hrData = new ArrayList<>();
        in.readList(hrData, Integer.class.getClassLoader());
        rawStartTime = in.readInt();
        mSleepLastSync = in.readString();
        mWorkoutLastSync = in.readLong();
        mHRLastSync = in.readString();
        mFitnessLastSync = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the layout the Parcel constructor reads back, field for field.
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
        dest.writeByte((byte) (isStopHR ? 1 : 0));
        dest.writeInt(hrIndex);
        dest.writeParcelable(workoutData, flags);
        dest.writeInt(workoutIndex);
        dest.writeValue(lastWorkoutDate);
        dest.writeValue(syncAll);
        dest.writeList(hrData);
        dest.writeInt(rawStartTime);
        dest.writeString(mSleepLastSync);
        dest.writeLong(mWorkoutLastSync);
        dest.writeString(mHRLastSync);
        dest.writeString(mFitnessLastSync);
    }

    /**
     * Lets Android recreate the manager from a Parcel through the protected constructor.
     */
    public static final Creator<GloTrackerBluetoothManager> CREATOR = new Creator<GloTrackerBluetoothManager>() {
        @Override
        public GloTrackerBluetoothManager createFromParcel(Parcel in) {
            return new GloTrackerBluetoothManager(in);
        }

        @Override
        public GloTrackerBluetoothManager[] newArray(int size) {
            return new GloTrackerBluetoothManager[size];
        }
    };
}
