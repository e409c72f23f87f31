/*
 * Holds one RestHR reading: start date, heart rate, duration and source device ID, all nullable.
 * Apart from accessors it only copies itself through an Android Parcel, superclass fields first
 * and then its own four in one order shared by writeToParcel and the Parcel constructor.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

public class RestHRData extends DeviceData implements android.os.Parcelable {

    private String startDate;
    private Integer heartRate;
    private Integer duration;
    private String deviceUniqueID;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getDeviceUniqueID() {
        return deviceUniqueID;
    }

    public void setDeviceUniqueID(String deviceUniqueID) {
        this.deviceUniqueID = deviceUniqueID;
    }

    /**
     * Leaves every field null until set.
     */
    public RestHRData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.startDate);
        // The type tag from writeValue lets a null heartRate or duration come back as null.
        dest.writeValue(this.heartRate);
        dest.writeValue(this.duration);
        dest.writeString(this.deviceUniqueID);
    }

    /**
     * Reads in the order of writeToParcel; startDate and deviceUniqueID are plain strings, and the
     * other two are boxed values.
     */
    protected RestHRData(Parcel in) {
        super(in);
        this.startDate = in.readString();
        this.heartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.deviceUniqueID = in.readString();
    }

    public static final Parcelable.Creator<RestHRData> CREATOR = new Parcelable.Creator<RestHRData>() {
        @Override
        public RestHRData createFromParcel(Parcel source) {
            return new RestHRData(source);
        }

        @Override
        public RestHRData[] newArray(int size) {
            return new RestHRData[size];
        }
    };
}
