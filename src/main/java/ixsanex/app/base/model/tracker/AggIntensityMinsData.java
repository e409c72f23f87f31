/*
 * Holds one period's moderate and vigorous intensity minutes and an intensity goal, with a date,
 * time zone and TimeUnit, on top of the DeviceData fields. writeToParcel writes the parent's
 * fields, then date, timeUnit, timeZone and the three counts. The protected constructor, reached
 * through CREATOR, reads them in that same order. A field added on one side must be added at the
 * same position on the other.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class AggIntensityMinsData extends DeviceData implements Parcelable {
    private String date;
    private TimeUnit timeUnit;
    private String timeZone;
    /**
     * The minute counts and goal are boxed Integers, so each may be null, and a freshly
     * constructed instance returns null rather than 0 from their getters.
     */
    private Integer moderateIntensity;
    private Integer vigorousIntensity;
    private Integer intensityGoal;

    public static final Creator<AggIntensityMinsData> CREATOR = new Creator<AggIntensityMinsData>() {
        @Override
        public AggIntensityMinsData createFromParcel(Parcel in) {
            return new AggIntensityMinsData(in);
        }

        @Override
        public AggIntensityMinsData[] newArray(int size) {
            return new AggIntensityMinsData[size];
        }
    };

    /**
     * Leaves all six fields declared in this class null.
     */
    public AggIntensityMinsData() {

    }

    public Integer getVigorousIntensity() {
        return vigorousIntensity;
    }

    public void setVigorousIntensity(Integer vigorousIntensity) {
        this.vigorousIntensity = vigorousIntensity;
    }

    public Integer getModerateIntensity() {
        return moderateIntensity;
    }

    public void setModerateIntensity(Integer moderateIntensity) {
        this.moderateIntensity = moderateIntensity;
    }

    public Integer getIntensityGoal() {
        return intensityGoal;
    }

    public void setIntensityGoal(Integer intensityGoal) {
        this.intensityGoal = intensityGoal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        // -1 marks a null timeUnit; otherwise the ordinal is written, so the third TimeUnit
        // constant becomes 2.
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeString(timeZone);
        // writeValue keeps a null moderateIntensity, vigorousIntensity or intensityGoal, and the
        // constructor reads it back as null.
        dest.writeValue(this.moderateIntensity);
        dest.writeValue(this.vigorousIntensity);
        dest.writeValue(this.intensityGoal);
    }

    protected AggIntensityMinsData(Parcel in) {
        super(in);
        date = in.readString();
        int tmpTimeUnit = in.readInt();
        // A stored value that no longer indexes TimeUnit.values() throws
        // ArrayIndexOutOfBoundsException instead of yielding null.
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        timeZone = in.readString();
        this.moderateIntensity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vigorousIntensity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.intensityGoal = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
