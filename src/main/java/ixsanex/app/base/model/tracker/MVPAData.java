/*
 * Holds a dated record with a group count, a heart rate, a minute count and an mvpatime value, all
 * nullable Integers, and copies them through an Android Parcel. writeToParcel and the Parcel
 * constructor handle the superclass part first and then the five fields in one shared order.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

public class MVPAData extends DeviceData implements android.os.Parcelable {

    private String date;
    private Integer totalGroups;
    private Integer heartRate;
    private Integer minutes;
    private Integer mvpatime;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getTotalGroups() {
        return totalGroups;
    }

    public void setTotalGroups(Integer totalGroups) {
        this.totalGroups = totalGroups;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public Integer getMvpatime() {
        return mvpatime;
    }

    public void setMvpatime(Integer mvpatime) {
        this.mvpatime = mvpatime;
    }

    /**
     * Leaves every field null; callers fill in what they have through the setters.
     */
    public MVPAData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.date);
        // writeValue stores a type tag with each Integer, so an unset field is written as null and
        // read back as null, not as zero.
        dest.writeValue(this.totalGroups);
        dest.writeValue(this.heartRate);
        dest.writeValue(this.minutes);
        dest.writeValue(this.mvpatime);
    }

    /**
     * Must mirror writeToParcel field for field: date, totalGroups, heartRate, minutes, mvpatime.
     */
    protected MVPAData(Parcel in) {
        super(in);
        this.date = in.readString();
        this.totalGroups = (Integer) in.readValue(Integer.class.getClassLoader());
        this.heartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minutes = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mvpatime = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MVPAData> CREATOR = new Parcelable.Creator<MVPAData>() {
        @Override
        public MVPAData createFromParcel(Parcel source) {
            return new MVPAData(source);
        }

        @Override
        public MVPAData[] newArray(int size) {
            return new MVPAData[size];
        }
    };
}
