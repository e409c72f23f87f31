/*
 * Holds one set of activity totals read from a device (steps, calories, active time, distance,
 * sleep time) plus the date, time unit and time zone they belong to, on top of the fields
 * DeviceData carries. getItemValue picks one total by goal type, so goal code can treat any goal
 * as a single float. Instances cross components as Android Parcels: writeToParcel and the Parcel
 * constructor handle the superclass part first and then the same fields in the same order.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.user.UserGoalsType;

import android.os.Parcel;
import android.os.Parcelable;

public class FitnessData extends DeviceData implements android.os.Parcelable {

    /**
     * Starts the five totals at zero rather than null, because their getters unbox into primitives
     * and would throw on a null field.
     */
    public FitnessData(){
        steps = 0;
        calories = 0;
        activeTime = 0;
        distance = 0f;
        sleepTime = 0;
    }

    private String date;
    private Integer steps;
    private Integer calories;
    private Integer activeTime;
    private Float distance;
    private Integer sleepTime;
    private String stepsTrackerToken;
    private Boolean reset;
    private TimeUnit timeUnit;
    private String timeZone;

    /**
     * Returns the total that matches the goal type as a float, so an int total widens: 8000 steps
     * gives 8000.0f. Any goal type without a case here returns -1f.
     */
    public float getItemValue(UserGoalsType userGoalsType) {
        switch (userGoalsType) {
            case Steps:
                return getSteps();

            case Calories:
                return getCalories();

            case ActivityTime:
                return getActiveTime();

            case Distance:
                return getDistance();

            case SleepTime:
                return getSleepTime();

            default:
                return -1f;
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Integer getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Integer sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getStepsTrackerToken() {
        return stepsTrackerToken;
    }

    public void setStepsTrackerToken(String stepsTrackerToken) {
        this.stepsTrackerToken = stepsTrackerToken;
    }

    public Boolean getReset() {
        return reset;
    }

    public void setReset(Boolean reset) {
        this.reset = reset;
    }

    public TimeUnit getTimeUnit() { return timeUnit; }

    public void setTimeUnit(TimeUnit timeUnit) { this.timeUnit = timeUnit; }

    public String getTimezone() { return timeZone; }

    public void setTimezone(String timeZone) { this.timeZone = timeZone; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.date);
        // writeValue tags each boxed value with its type, so whether it holds a number or null, it
        // comes back in the same form in the Parcel constructor.
        dest.writeValue(this.steps);
        dest.writeValue(this.calories);
        dest.writeValue(this.activeTime);
        dest.writeValue(this.distance);
        dest.writeValue(this.sleepTime);
        dest.writeString(this.stepsTrackerToken);
        dest.writeValue(this.reset);
        // The enum travels as its ordinal, with -1 standing for null, and the reader indexes
        // TimeUnit.values() with it, so writer and reader need the same constant order.
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeString(this.timeZone);
    }

    /**
     * Rebuilds an instance for CREATOR. super(in) must run first because the superclass fields
     * were written first, and each field is then read in exactly the order writeToParcel wrote it.
     */
    protected FitnessData(Parcel in) {
        super(in);
        this.date = in.readString();
        this.steps = (Integer) in.readValue(Integer.class.getClassLoader());
        this.calories = (Integer) in.readValue(Integer.class.getClassLoader());
        this.activeTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.distance = (Float) in.readValue(Float.class.getClassLoader());
        this.sleepTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.stepsTrackerToken = in.readString();
        this.reset = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int tmpTimeUnit = in.readInt();
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        this.timeZone = in.readString();
    }

    /**
     * The Android Parcelable mechanism looks up this factory by name to recreate instances and
     * typed arrays of them.
     */
    public static final Parcelable.Creator<FitnessData> CREATOR = new Parcelable.Creator<FitnessData>() {
        @Override
        public FitnessData createFromParcel(Parcel source) {
            return new FitnessData(source);
        }

        @Override
        public FitnessData[] newArray(int size) {
            return new FitnessData[size];
        }
    };
}
