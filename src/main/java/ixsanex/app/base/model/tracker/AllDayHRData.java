/*
 * Holds one day's heart-rate samples with their average, maximum and minimum, a user maximum, the
 * date and the time zone, on top of the DeviceData fields. These values are only set from outside
 * through setters; nothing here computes avgHR, maxHR or minHR from the list. writeToParcel writes
 * the parent's fields, then date, timeZone, the sample list and the four Integers. The protected
 * constructor reads them in that order.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AllDayHRData extends DeviceData implements Parcelable {
    /**
     * Exposed as getHeartRates and setHeartRates. The setter stores the caller's list itself, so
     * later changes to that list show through this object.
     */
    private List<Integer> heartRate;
    private Integer avgHR;
    private Integer maxHR;
    private Integer minHR;
    private String date;
    private Integer userMaxHR;
    private String timeZone;

    public static final Creator<AllDayHRData> CREATOR = new Creator<AllDayHRData>() {
        @Override
        public AllDayHRData createFromParcel(Parcel in) {
            return new AllDayHRData(in);
        }

        @Override
        public AllDayHRData[] newArray(int size) {
            return new AllDayHRData[size];
        }
    };

    public List<Integer> getHeartRates() {
        return heartRate;
    }

    public void setHeartRates(List<Integer> heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(Integer maxHR) {
        this.maxHR = maxHR;
    }

    public Integer getMinHR() {
        return minHR;
    }

    public void setMinHR(Integer minHR) {
        this.minHR = minHR;
    }

    public Integer getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(Integer avgHR) {
        this.avgHR = avgHR;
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

    public Integer getUserMaxHR() {
        return userMaxHR;
    }

    public void setUserMaxHR(Integer userMaxHR) {
        this.userMaxHR = userMaxHR;
    }

    public AllDayHRData() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeString(timeZone);
        // writeList stores each Integer as a typed value. The constructor reads them into a fresh
        // ArrayList, so a null list is restored as an empty one.
        dest.writeList(heartRate);
        // writeValue keeps a null maximum, minimum, average or user maximum as null across the
        // parcel.
        dest.writeValue(maxHR);
        dest.writeValue(minHR);
        dest.writeValue(avgHR);
        dest.writeValue(userMaxHR);
    }

    protected AllDayHRData(Parcel in) {
        super(in);
        date = in.readString();
        timeZone = in.readString();
        heartRate = new ArrayList<Integer>();
        in.readList(heartRate, Integer.class.getClassLoader());
        maxHR = (Integer) in.readValue(Integer.class.getClassLoader());
        minHR = (Integer) in.readValue(Integer.class.getClassLoader());
        avgHR = (Integer) in.readValue(Integer.class.getClassLoader());
        userMaxHR = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
