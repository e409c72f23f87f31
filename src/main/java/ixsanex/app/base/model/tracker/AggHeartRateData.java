/*
 * Extends HeartRateData with a time zone and a TimeUnit and carries both through Parcels after the
 * parent's own data. writeToParcel appends timeUnit and then timeZone. The protected constructor
 * reads them back in that same order after super(in), so the two orders must always change
 * together.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class AggHeartRateData extends HeartRateData {

    private String timeZone;
    private TimeUnit timeUnit;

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

    public static final Parcelable.Creator<AggHeartRateData> CREATOR = new Parcelable.Creator<AggHeartRateData>() {
        @Override
        public AggHeartRateData createFromParcel(Parcel in) {
            return new AggHeartRateData(in);
        }

        @Override
        public AggHeartRateData[] newArray(int size) {
            return new AggHeartRateData[size];
        }
    };

    public AggHeartRateData() {
        super();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null timeUnit is written as -1 and any other value as its ordinal, so the parcel
        // depends on the order of TimeUnit's constants.
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeString(timeZone);
    }

    protected AggHeartRateData(android.os.Parcel in) {
        super(in);
        int tmpTimeUnit = in.readInt();
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        timeZone = in.readString();
    }

    public int describeContents() {
        return 0;
    }


}
