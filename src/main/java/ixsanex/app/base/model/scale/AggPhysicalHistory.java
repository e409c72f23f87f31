/*
 * Holds one aggregated weight reading with its units, time unit, date and time zone, layered on
 * DeviceData, and writes it to and reads it from an Android Parcel. writeToParcel and the Parcel
 * constructor both handle the DeviceData part first and then these fields in one fixed order. That
 * order differs from the declaration order, so any change must follow the writeToParcel sequence.
 */
package ixsanex.app.base.model.scale;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class AggPhysicalHistory extends DeviceData {

    /**
     * This is a primitive float, so an unset weight reads as 0.0 rather than null and is written
     * as a plain float.
     */
    private float weight;
    private String weightUnit;
    private String displayUnit;
    private TimeUnit timeUnit;
    private String date;
    private String timeZone;

    public AggPhysicalHistory() {
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(String displayUnit) {
        this.displayUnit = displayUnit;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.weight);
        dest.writeString(this.weightUnit);
        dest.writeString(this.displayUnit);
        // The time unit is sent as its ordinal, or -1 for null. It must sit between displayUnit
        // and date because the constructor reads an int at exactly that point and maps it back
        // through TimeUnit.values().
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeString(this.date);
        dest.writeString(this.timeZone);
    }

    /**
     * This constructor is public, unlike the other models' Parcel constructors, so other code can
     * rebuild an instance directly from a Parcel positioned at its start.
     */
    public AggPhysicalHistory(Parcel in) {
        super(in);
        this.weight = in.readFloat();
        this.weightUnit = in.readString();
        this.displayUnit = in.readString();
        int tmpTimeUnit = in.readInt();
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        this.date = in.readString();
        this.timeZone = in.readString();
    }

    public static final Parcelable.Creator<AggPhysicalHistory> CREATOR = new Parcelable.Creator<AggPhysicalHistory>() {
        @Override
        public AggPhysicalHistory createFromParcel(Parcel source) {
            return new AggPhysicalHistory(source);
        }

        @Override
        public AggPhysicalHistory[] newArray(int size) {
            return new AggPhysicalHistory[size];
        }
    };
}
