/*
 * Carries a single heart-rate reading with its date, the device mode it was taken in, the source
 * device ID, and optional links by ID to a workout or a RestHR record. Apart from accessors it
 * only serialises itself into an Android Parcel and back, superclass fields first and then its own
 * in a fixed order that both directions must share.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.DeviceMode;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartRateData extends DeviceData implements android.os.Parcelable {

    private String date;
    private Integer heartRate;
    private Integer workoutID;
    private Integer restHRID;
    private DeviceMode activityMode;
    private String deviceUniqueID;

    public String getDeviceUniqueID() {
        return deviceUniqueID;
    }

    public void setDeviceUniqueID(String deviceUniqueID) {
        this.deviceUniqueID = deviceUniqueID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getWorkoutID() { return workoutID; }

    public void setWorkoutID(Integer workoutID) { this.workoutID = workoutID; }

    public Integer getRestHRID() { return restHRID; }

    public void setRestHRID(Integer restHRID) { this.restHRID = restHRID; }

    public DeviceMode getActivityMode() { return activityMode; }

    public void setActivityMode(DeviceMode activityMode) { this.activityMode = activityMode; }

    /**
     * Only heartRate starts at 0; every other field stays null until set.
     */
    public HeartRateData() {
        heartRate = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.date);
        // writeValue records a type tag with each boxed Integer, so a null workout or rest ID
        // survives the round trip as null.
        dest.writeValue(this.heartRate);
        dest.writeValue(this.workoutID);
        dest.writeValue(this.restHRID);
        // activityMode travels as its ordinal, with -1 meaning null, and is turned back through
        // DeviceMode.values(), so reordering that enum changes how Parcels decode.
        dest.writeInt(this.activityMode == null ? -1 : this.activityMode.ordinal());
        dest.writeString(this.deviceUniqueID);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; changing one side without the other
     * shifts every later field.
     */
    protected HeartRateData(Parcel in) {
        super(in);
        this.date = in.readString();
        this.heartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.workoutID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.restHRID = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpActivityMode = in.readInt();
        this.activityMode = tmpActivityMode == -1 ? null : DeviceMode.values()[tmpActivityMode];
        this.deviceUniqueID = in.readString();
    }

    public static final Parcelable.Creator<HeartRateData> CREATOR = new Parcelable.Creator<HeartRateData>() {
        @Override
        public HeartRateData createFromParcel(Parcel source) {
            return new HeartRateData(source);
        }

        @Override
        public HeartRateData[] newArray(int size) {
            return new HeartRateData[size];
        }
    };
}
