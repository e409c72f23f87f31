/*
 * Holds one scheduled preset: a time string, a duration, an enabled flag stored as an RHR_STATE
 * ordinal, and a per-day list of RHR_STATE values. getHours and getMinutes parse the time through
 * GeneralUtil on each call, and setDefaultDayOfWeek replaces the whole day list. Fields go through
 * an Android Parcel after the superclass part, in the order enabled, time, duration, day list.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PresetRHR extends DeviceData implements android.os.Parcelable, Cloneable {

    private String time;
    private Integer duration;
    /**
     * Starts disabled: the ordinal of DISABLE is 0, so a new preset holds 0 until set.
     */
    private Integer enabled = RHR_STATE.DISABLE.ordinal();
    private List<RHR_STATE> dayOfWeek;

    /**
     * The Gson names make the JSON form of the two states the strings "0" and "1", which match the
     * ordinals used for enabled.
     */
    public enum RHR_STATE {
        @SerializedName("0")
        DISABLE,

        @SerializedName("1")
        ENABLE,
    }

    public PresetRHR() {
    }

    public PresetRHR(String time, Integer duration, Integer enabled, List<RHR_STATE> dayOfWeek) {
        this.time = time;
        this.setDuration(duration);
        this.enabled = enabled;
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Public so callers can copy a preset; the copy works because the class implements Cloneable,
     * and it adds no copying of its own fields beyond super.clone().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getHours() {
        // Calendar.HOUR_OF_DAY is the 24-hour field, so 15:30 gives 15; returns null when no time
        // is set.
        if (time != null) return GeneralUtil.getTimeFromString(this.time).get(Calendar.HOUR_OF_DAY);
        else return null;
    }

    /**
     * Reads the minute field of the same parsed time, so 15:30 gives 30; returns null when no time
     * is set.
     */
    public Integer getMinutes() {
        if (time != null) return GeneralUtil.getTimeFromString(this.time).get(Calendar.MINUTE);
        else return null;
    }

    public List<RHR_STATE> getdayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(List<RHR_STATE> dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * null sets the list to null; true or false replaces it with a new seven-entry list holding
     * only ENABLE or only DISABLE.
     */
    public void setDefaultDayOfWeek(Boolean isEnabled) {
        List<RHR_STATE> dayOfWeekList = new ArrayList<>();

        if (isEnabled == null) {
            this.dayOfWeek = null;
        } else if (isEnabled) {
            for (int day = 0; day < 7; day++) {
                dayOfWeekList.add(RHR_STATE.ENABLE);
            }

            this.dayOfWeek = dayOfWeekList;
        } else {
            for (int day = 0; day < 7; day++) {
                dayOfWeekList.add(RHR_STATE.DISABLE);
            }

            this.dayOfWeek = dayOfWeekList;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.enabled);
        dest.writeString(this.time);
        dest.writeValue(this.getDuration());
        dest.writeList(this.dayOfWeek);
    }

    protected PresetRHR(Parcel in) {
        super(in);
        this.enabled = (Integer) in.readValue(Integer.class.getClassLoader());
        this.time = in.readString();
        this.setDuration((Integer) in.readValue(Integer.class.getClassLoader()));
        // A fresh list is made before readList fills it, so a preset read from a Parcel never has
        // a null day list, even when null was written.
        this.dayOfWeek = new ArrayList<>();
        in.readList(this.dayOfWeek, RHR_STATE.class.getClassLoader());
    }

    public static final Parcelable.Creator<PresetRHR> CREATOR = new Parcelable.Creator<PresetRHR>() {
        @Override
        public PresetRHR createFromParcel(Parcel source) {
            return new PresetRHR(source);
        }

        @Override
        public PresetRHR[] newArray(int size) {
            return new PresetRHR[size];
        }
    };
}
