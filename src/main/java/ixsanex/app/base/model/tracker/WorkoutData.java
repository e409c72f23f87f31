/*
 * Holds one workout record (start date, duration, steps, distance, calories, heart rate, intensity
 * minutes and flags) on top of the DeviceData fields, so it can be passed between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, with the superclass's part first. The deleted flag is exposed twice: once as a
 * Boolean and once as an Integer that is 1 or 0.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkoutData extends DeviceData implements Parcelable {

    private String startDate;
    private Integer duration;
    private Integer steps;
    private Float distance;
    private Integer calories;
    private Integer activeTime;
    /**
     * Shared by getDeleted/setDeleted and getIsDelete/setIsDelete, so both accessor pairs read and
     * write the same value.
     */
    private Boolean isDeleted;
    private String deviceUniqueID;
    private Integer averageHR;
    private Integer moderateIntensity;
    private Integer vigorousIntensity;
    private Integer vo2MaxID;
    private Boolean toDisplay;


    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public Integer getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Integer activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * A null flag counts as not deleted. For example, null gives 0, false gives 0 and true gives
     * 1, so callers always get a non-null number.
     */
    public Integer getIsDelete() {
        return (isDeleted != null && isDeleted) ? 1 : 0;
    }

    /**
     * Stores the Boolean as given, including null, which getIsDelete later reports as 0.
     */
    public void setIsDelete(Boolean delete) {
        isDeleted = delete;
    }

    public String getDeviceUniqueID() {
        return deviceUniqueID;
    }

    public void setDeviceUniqueID(String deviceUniqueID) {
        this.deviceUniqueID = deviceUniqueID;
    }

    public Integer getAverageHR() {
        return averageHR;
    }

    public void setAverageHR(Integer averageHR) {
        this.averageHR = averageHR;
    }

    public Integer getModerateIntensity() {
        return moderateIntensity;
    }

    public void setModerateIntensity(Integer moderateIntensity) {
        this.moderateIntensity = moderateIntensity;
    }

    public Integer getVigorousIntensity() {
        return vigorousIntensity;
    }

    public void setVigorousIntensity(Integer vigorousIntensity) {
        this.vigorousIntensity = vigorousIntensity;
    }

    public Integer getVo2maxID() {
        return vo2MaxID;
    }

    public void setVo2maxID(Integer vo2MaxID) {
        this.vo2MaxID = vo2MaxID;
    }

    public Boolean getToDisplay() {
        return toDisplay;
    }

    public void setToDisplay(Boolean toDisplay) {
        this.toDisplay = toDisplay;
    }

    public WorkoutData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first. The Parcel constructor reads them back through
        // super(in) before reading any field of this class.
        super.writeToParcel(dest, flags);
        dest.writeString(this.startDate);
        // writeValue is used for the boxed numbers and Booleans so that null survives the round
        // trip. readValue in the constructor returns null for those entries.
        dest.writeValue(this.duration);
        dest.writeValue(this.steps);
        dest.writeValue(this.distance);
        dest.writeValue(this.calories);
        dest.writeValue(this.activeTime);
        dest.writeValue(this.isDeleted);
        dest.writeString(this.deviceUniqueID);
        dest.writeValue(this.averageHR);
        dest.writeValue(this.moderateIntensity);
        dest.writeValue(this.vigorousIntensity);
        dest.writeValue(this.vo2MaxID);
        dest.writeValue(this.toDisplay);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. A field added or moved in
     * one method has to be added or moved at the same position in the other, or every later value
     * is read into the wrong field.
     */
    protected WorkoutData(Parcel in) {
        super(in);
        this.startDate = in.readString();
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.steps = (Integer) in.readValue(Integer.class.getClassLoader());
        this.distance = (Float) in.readValue(Float.class.getClassLoader());
        this.calories = (Integer) in.readValue(Integer.class.getClassLoader());
        this.activeTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.deviceUniqueID = in.readString();
        this.averageHR = (Integer) in.readValue(Integer.class.getClassLoader());
        this.moderateIntensity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vigorousIntensity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vo2MaxID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.toDisplay = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Parcelable relies on this static CREATOR to rebuild instances and arrays; createFromParcel
     * passes the parcel to the protected constructor.
     */
    public static final Creator<WorkoutData> CREATOR = new Creator<WorkoutData>() {
        @Override
        public WorkoutData createFromParcel(Parcel source) {
            return new WorkoutData(source);
        }

        @Override
        public WorkoutData[] newArray(int size) {
            return new WorkoutData[size];
        }
    };
}
