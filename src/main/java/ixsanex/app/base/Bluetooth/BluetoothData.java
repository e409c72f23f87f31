/*
 * Carries everything read from or sent to a tracker or scale in one Parcelable object: clock
 * fields, device identity strings, battery and heart-rate values, an error, a user, and lists of
 * sleep, activity, weight, heart-rate, workout and aggregate records. Callers fill it through
 * setters and read it through getters. writeToParcel and the Parcel constructor must walk the same
 * fields in the same order, because a parcel holds no field names, and CREATOR uses that
 * constructor to rebuild an instance on the receiving side. Four fields are never parcelled.
 */
package ixsanex.app.base.Bluetooth;

import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.MVPAData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.SenseUser;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.model.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothData implements Parcelable {

    /**
     * Parcelled as a plain int; its meaning is set by callers, and no range is checked here.
     */
    private int status;
    /**
     * Day through second are separate ints with no validation, parcelled in the order year, month,
     * day, hour, minute, second.
     */
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;
    private int second;
    /**
     * Written last and read last; it must keep that position on both sides.
     */
    private int bleLength;
    /**
     * Not parcelled, so after a round trip through a Parcel this map is null, as are ppgData,
     * mvpaDataList and aggIntensityMinsDataList.
     */
    private HashMap<String, AggRawHRData> aggRawHRDataMap;
    private PPGData ppgData;
    private List<MVPAData> mvpaDataList;
    private List<AlarmData> alarmItems;
    private List<SleepData> sleepDataList;
    /**
     * A single reading parcelled with writeParcelable, kept apart from the userWeightDatas list,
     * which is parcelled with writeTypedList.
     */
    private WeightData userWeightData;
    private List<WeightData> userWeightDatas;
    private List<HeartRateData> heartRateDatas;
    private List<WorkoutData> workoutDatas;
    private List<FitnessData> activityBandDatas;
    private List<AllDayHRData> allDayHRDatas;
    private List<AggVo2MaxData> aggVo2MaxDataList;
    private List<SyncDate> lastSyncDate;
    /**
     * Parcelled with writeList rather than writeTypedList, so each element must be a type that
     * Parcel.writeValue can handle, or writing throws.
     */
    private List<SpurPlusTrackerBluetoothManager.ActivityData> activityDataList;
    /**
     * Plain strings parcelled with writeStringList, kept apart from the typed SleepData records in
     * sleepDataList.
     */
    private List<String> sleepDatas;
    /**
     * A single int value, separate from the heartRateDatas and allDayHRDatas lists.
     */
    private int heartrate;
    private int batteryData;
    private String deviceID;
    private String formattedVer;
    private String formattedModel;
    private String serialNumber;
    private String reversePassword;
    private String reverseNumber;
    private String macAddress;
    private String deviceName;
    /**
     * Parcelled with writeParcelable like userWeightData and user, so a null written here is read
     * back as null.
     */
    private ErrorInfo errorInfo;
    private SenseUser user;
    private List<AggIntensityMinsData> aggIntensityMinsDataList;


    /**
     * Every getter and setter here returns or stores the same reference without copying, so a
     * caller who changes a list or map after setting it also changes this object.
     */
    public HashMap<String, AggRawHRData> getAggRawHRDataMap() {
        return aggRawHRDataMap;
    }

    public void setAggRawHRDataMap(HashMap<String, AggRawHRData> aggRawHRDataMap) {
        this.aggRawHRDataMap = aggRawHRDataMap;
    }

    public PPGData getPpgData() {
        return ppgData;
    }

    public void setPpgData(PPGData ppgData) {
        this.ppgData = ppgData;
    }

    public int getBleLength() {
        return bleLength;
    }

    public void setBleLength(int bleLength) {
        this.bleLength = bleLength;
    }


    public List<SleepData> getSleepDataList() {
        return sleepDataList;
    }

    public void setSleepDataList(List<SleepData> sleepDataList) {
        this.sleepDataList = sleepDataList;
    }

    public List<SpurPlusTrackerBluetoothManager.ActivityData> getActivityDataList() {
        return activityDataList;
    }

    public void setActivityDataList(List<SpurPlusTrackerBluetoothManager.ActivityData> activityDataList) {
        this.activityDataList = activityDataList;
    }

    public List<AggVo2MaxData> getAggVo2MaxDataList() {
        return aggVo2MaxDataList;
    }

    public void setAggVo2MaxDataList(List<AggVo2MaxData> aggVo2MaxDataList) {
        this.aggVo2MaxDataList = aggVo2MaxDataList;
    }

    public List<AllDayHRData> getAllDayHRDatas() {
        return allDayHRDatas;
    }

    public void setAllDayHRDatas(List<AllDayHRData> allDayHRDatas) {
        this.allDayHRDatas = allDayHRDatas;
    }

    public List<WeightData> getUserWeightDatas() {
        return userWeightDatas;
    }

    public void setUserWeightDatas(List<WeightData> userWeightDatas) {
        this.userWeightDatas = userWeightDatas;
    }

    public WeightData getUserWeightData() {
        return userWeightData;
    }

    public void setUserWeightData(WeightData userWeightData) {
        this.userWeightData = userWeightData;
    }

    public String getReverseNumber() {
        return reverseNumber;
    }

    public void setReverseNumber(String reverseNumber) {
        this.reverseNumber = reverseNumber;
    }

    public String getReversePassword() {
        return reversePassword;
    }

    public void setReversePassword(String reversePassword) {
        this.reversePassword = reversePassword;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getFormattedModel() {
        return formattedModel;
    }

    public void setFormattedModel(String formattedModel) {
        this.formattedModel = formattedModel;
    }

    public String getFormattedVer() {
        return formattedVer;
    }

    public void setFormattedVer(String formattedVer) {
        this.formattedVer = formattedVer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getBatteryData() {
        return batteryData;
    }

    public void setBatteryData(int batteryData) {
        this.batteryData = batteryData;
    }

    public List<FitnessData> getActivityBandDatas() {
        return activityBandDatas;
    }

    public void setActivityBandDatas(List<FitnessData> activityBandDatas) {
        this.activityBandDatas = activityBandDatas;
    }

    public List<SyncDate> getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(List<SyncDate> lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public List<String> getSleepDatas() {
        return sleepDatas;
    }

    public void setSleepDatas(List<String> sleepDatas) {
        this.sleepDatas = sleepDatas;
    }

    public List<AlarmData> getAlarmItems() {
        return alarmItems;
    }

    public void setAlarmItems(List<AlarmData> alarmItems) {
        this.alarmItems = alarmItems;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public SenseUser getUser() {
        return user;
    }

    public void setUser(SenseUser user) {
        this.user = user;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public List<HeartRateData> getHeartRateDatas() {
        return heartRateDatas;
    }

    public void setHeartRateDatas(List<HeartRateData> heartRateDatas) {
        this.heartRateDatas = heartRateDatas;
    }

    public List<WorkoutData> getWorkoutDatas() {
        return workoutDatas;
    }

    public void setWorkoutDatas(List<WorkoutData> workoutDatas) {
        this.workoutDatas = workoutDatas;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AggIntensityMinsData> getAggIntensityMinsDataList() {
        return aggIntensityMinsDataList;
    }

    public void setAggIntensityMinsDataList(List<AggIntensityMinsData> aggIntensityMinsDataList) {
        this.aggIntensityMinsDataList = aggIntensityMinsDataList;
    }


    /**
     * Leaves every reference field null and every int at zero until setters run.
     */
    public BluetoothData() {

    }

    /**
     * Returns zero, so no special contents such as file descriptors are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the parcel layout. A new field needs a matching call at the same
     * position in the Parcel constructor, or every later read shifts and returns wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList accepts a null list and writes a count of -1, which createTypedArrayList
        // turns back into null.
        dest.writeTypedList(this.alarmItems);
        dest.writeStringList(this.sleepDatas);
        dest.writeTypedList(this.sleepDataList);
        dest.writeTypedList(this.activityBandDatas);
        dest.writeInt(this.batteryData);
        dest.writeString(this.deviceID);
        dest.writeString(this.formattedVer);
        dest.writeString(this.formattedModel);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeString(this.reversePassword);
        dest.writeString(this.reverseNumber);
        // writeParcelable records the class name before the object, so null is allowed, and the
        // reader must supply a class loader that can find that class.
        dest.writeParcelable(this.userWeightData, flags);
        dest.writeParcelable(this.errorInfo, flags);
        dest.writeTypedList(this.userWeightDatas);
        dest.writeString(this.macAddress);
        dest.writeString(this.deviceName);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.heartrate);
        dest.writeTypedList(this.heartRateDatas);
        dest.writeTypedList(this.workoutDatas);
        dest.writeTypedList(this.allDayHRDatas);
        dest.writeInt(this.status);
        dest.writeTypedList(this.aggVo2MaxDataList);
        // For a null list, writeList writes -1 and readList then adds nothing, so a null
        // lastSyncDate or activityDataList comes back as an empty list rather than null.
        dest.writeList(lastSyncDate);
        dest.writeList(activityDataList);
        dest.writeInt(bleLength);
    }

    /**
     * Reached through CREATOR; it reads the fields in exactly the order writeToParcel wrote them.
     */
    protected BluetoothData(Parcel in) {
        this.alarmItems = in.createTypedArrayList(AlarmData.CREATOR);
        this.sleepDatas = in.createStringArrayList();
        this.sleepDataList = in.createTypedArrayList(SleepData.CREATOR);
        this.activityBandDatas = in.createTypedArrayList(FitnessData.CREATOR);
        this.batteryData = in.readInt();
        this.deviceID = in.readString();
        this.formattedVer = in.readString();
        this.formattedModel = in.readString();
        this.serialNumber = in.readString();
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
        this.reversePassword = in.readString();
        this.reverseNumber = in.readString();
        // Each read passes the class loader of its target type so the parcelled class can be
        // resolved; the casts assume the parcel holds those types.
        this.userWeightData = in.readParcelable(WeightData.class.getClassLoader());
        this.errorInfo = (ErrorInfo) in.readParcelable(ErrorInfo.class.getClassLoader());
        this.userWeightDatas = in.createTypedArrayList(WeightData.CREATOR);
        this.macAddress = in.readString();
        this.deviceName = in.readString();
        this.user = (SenseUser) in.readParcelable(SenseUser.class.getClassLoader());
        this.heartrate = in.readInt();
        this.heartRateDatas = in.createTypedArrayList(HeartRateData.CREATOR);
        this.workoutDatas = in.createTypedArrayList(WorkoutData.CREATOR);
        this.allDayHRDatas = in.createTypedArrayList(AllDayHRData.CREATOR);
        this.status = in.readInt();
        this.aggVo2MaxDataList = in.createTypedArrayList(AggVo2MaxData.CREATOR);
        // readList appends into an existing list, so a fresh ArrayList is created first for each
        // of the two untyped lists.
        this.lastSyncDate = new ArrayList<>();
        in.readList(lastSyncDate, SyncDate.class.getClassLoader());
        this.activityDataList = new ArrayList<>();
        in.readList(activityDataList, SpurPlusTrackerBluetoothManager.ActivityData.class.getClassLoader());
        this.bleLength=in.readInt();
    }

    /**
     * Required by Parcelable; newArray only allocates an array of the given size filled with
     * nulls.
     */
    public static final Creator<BluetoothData> CREATOR = new Creator<BluetoothData>() {
        @Override
        public BluetoothData createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in order.
            return new BluetoothData(source);
        }

        @Override
        public BluetoothData[] newArray(int size) {
            return new BluetoothData[size];
        }
    };


    /**
     * Plain holder with public fields; it is not Parcelable, and BluetoothData never parcels it.
     */
    public static class AggRawHRData{
        public String timestamp;
        public List<HeartRateData> heartRateData;
    }


    /**
     * Holds an id and a list of boxed ints; like AggRawHRData it is not Parcelable.
     */
    public static class PPGData{
        public int id;
        public List<Integer> ppg;
    }

    /**
     * Held only in memory and never parcelled.
     */
    public List<MVPAData> getMvpaDataList() {
        return mvpaDataList;
    }

    public void setMvpaDataList(List<MVPAData> mvpaDataList) {
        this.mvpaDataList = mvpaDataList;
    }

}
