/*
 * Holds one aggregated blood-glucose record on top of the DeviceData fields and moves it across
 * Android Parcels. The CREATOR rebuilds instances through the protected Parcel constructor. That
 * constructor must read the fields in exactly the order writeToParcel writes them: the parent's
 * fields first, then aggBgmID, date, timeZone, timeUnit, totalHigh and totalNormal.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class AggBGMData extends DeviceData implements Parcelable{
    private Integer aggBgmID;
    private String date;
    private String timeZone;
    private TimeUnit timeUnit;
    private Integer totalHigh;
    private Integer totalNormal;

    public static final Creator<AggBGMData> CREATOR = new Creator<AggBGMData>() {
        @Override
        public AggBGMData createFromParcel(Parcel in) {
            return new AggBGMData(in);
        }

        @Override
        public AggBGMData[] newArray(int size) {
            return new AggBGMData[size];
        }
    };

    public Integer getAggBgmID() {
        return aggBgmID;
    }

    public void setAggBgmID(Integer aggBgmID) {
        this.aggBgmID = aggBgmID;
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

    public Integer getTotalHigh() {
        return totalHigh;
    }

    public void setTotalHigh(Integer totalHigh) {
        this.totalHigh = totalHigh;
    }

    public Integer getTotalNormal() {
        return totalNormal;
    }

    public void setTotalNormal(Integer totalNormal) {
        this.totalNormal = totalNormal;
    }

    public AggBGMData() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue is used for the boxed Integer fields so that a null ID or count survives the
        // round trip, where writeInt would fail to unbox null.
        dest.writeValue(aggBgmID);
        dest.writeString(date);
        dest.writeString(timeZone);
        // timeUnit travels as its ordinal, with -1 for null, so reordering or inserting TimeUnit
        // constants changes what already-written parcels decode to; for example, the second
        // constant is written as 1.
        dest.writeInt(timeUnit == null ? -1 : timeUnit.ordinal());
        dest.writeValue(totalHigh);
        dest.writeValue(totalNormal);
    }

    protected AggBGMData(Parcel in) {
        super(in);
        aggBgmID = (Integer) in.readValue(Integer.class.getClassLoader());
        date = in.readString();
        timeZone = in.readString();
        int tmpTimeUnit = in.readInt();
        // Reverses the -1/ordinal encoding; a stored int outside the TimeUnit range would throw
        // ArrayIndexOutOfBoundsException here.
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        totalHigh = (Integer) in.readValue(Integer.class.getClassLoader());
        totalNormal = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
