/*
 * Adds a time zone and TimeUnit to WorkoutData and appends them after the parent's data when
 * parcelled. The protected constructor, used by CREATOR, calls super(in) first and then reads
 * timeUnit before timeZone, mirroring writeToParcel, so both orders must stay matched.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class AggWorkoutData extends WorkoutData {
    private String timeZone;
    private TimeUnit timeUnit;

    public static final Parcelable.Creator<AggWorkoutData> CREATOR = new Parcelable.Creator<AggWorkoutData>() {
        public AggWorkoutData createFromParcel(Parcel in) {
            return new AggWorkoutData(in);
        }

        public AggWorkoutData[] newArray(int size) {
            return new AggWorkoutData[size];
        }
    };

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

    public AggWorkoutData() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // -1 stands for a null timeUnit; any other value is the constant's ordinal, which ties the
        // parcel to TimeUnit's declaration order.
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeString(this.timeZone);
    }

    protected AggWorkoutData(Parcel in) {
        super(in);
        int tmpTimeUnit = in.readInt();
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        this.timeZone = in.readString();
    }

    public int describeContents() {
        return 0;
    }
}
