/*
 * Parcelable bean for an aggregated VO2 max value over one period. writeToParcel appends its
 * fields after DeviceData's. Each enum is encoded as its ordinal, with -1 for null, and each boxed
 * number goes through writeValue so that null survives. The protected Parcel constructor reverses
 * exactly that, so any added field must be written and read at the same position in both.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * VO2 max summary for one day, week or month (timeUnit), with the fitness age and level derived
 * from it. The local ID is the AggVo2MaxID row key; AggVo2MaxDataAdapter maps it to and from the
 * server's "aggVo2MaxID" and sends fitnessLevel as an ordinal.
 */
public class AggVo2MaxData extends DeviceData implements Parcelable {
    /**
     * The period's date as a string; nothing here parses it or checks it against timeUnit.
     */
    private String date;
    private TimeUnit timeUnit;
    private String timeZone;
    private Float vo2max;
    private Integer fitnessAge;
    private FitnessLevel fitnessLevel;

    public AggVo2MaxData() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Float getVo2max() {
        return vo2max;
    }

    public void setVo2max(Float vo2max) {
        this.vo2max = vo2max;
    }

    public Integer getFitnessAge() {
        return fitnessAge;
    }

    public void setFitnessAge(Integer fitnessAge) {
        this.fitnessAge = fitnessAge;
    }

    public FitnessLevel getFitnessLevel() {
        return fitnessLevel;
    }

    public void setFitnessLevel(FitnessLevel fitnessLevel) {
        this.fitnessLevel = fitnessLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.date);
        // -1 marks a null enum, read back as null below.
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeString(this.timeZone);
        // writeValue rather than writeFloat, so a missing vo2max or fitness age stays null instead
        // of becoming 0.
        dest.writeValue(this.vo2max);
        dest.writeValue(this.fitnessAge);
        // Same -1 marker as timeUnit; FitnessLevel ordinals start at 0.
        dest.writeInt(this.fitnessLevel == null ? -1 : this.fitnessLevel.ordinal());
    }

    /**
     * Reads in the order writeToParcel writes: parent data, date, time unit, time zone, vo2max,
     * fitness age, fitness level.
     */
    protected AggVo2MaxData(Parcel in) {
        super(in);
        this.date = in.readString();
        int tmpTimeUnit = in.readInt();
        // The stored int indexes TimeUnit.values() directly, so 1 becomes the second constant;
        // both ends need the same constant order.
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        this.timeZone = in.readString();
        // readValue returns the boxed Float, or null, written above; the cast only holds while the
        // write order and read order match.
        this.vo2max = (Float) in.readValue(Float.class.getClassLoader());
        this.fitnessAge = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpFitnessLevel = in.readInt();
        this.fitnessLevel = tmpFitnessLevel == -1 ? null : FitnessLevel.values()[tmpFitnessLevel];
    }

    public static final Parcelable.Creator<AggVo2MaxData> CREATOR = new Parcelable.Creator<AggVo2MaxData>() {
        @Override
        public AggVo2MaxData createFromParcel(Parcel source) {
            // Creates the object through the Parcel constructor, which runs DeviceData's reader
            // first.
            return new AggVo2MaxData(source);
        }

        @Override
        public AggVo2MaxData[] newArray(int size) {
            return new AggVo2MaxData[size];
        }
    };
}
