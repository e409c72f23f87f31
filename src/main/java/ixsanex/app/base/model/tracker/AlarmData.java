/*
 * Describes one alarm: a time string, a label, a type, an enabled flag stored as an ALARM_STATE
 * ordinal, and a per-day repeat list of ALARM_STATE values. getHours and getMinutes parse the time
 * string through GeneralUtil on every call and keep no cached result. Parcelling writes the
 * DeviceData fields, then enabled, time, label, alarmType and repeatDays. The protected
 * constructor reads them back in that order.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmData extends DeviceData implements Parcelable {
    /**
     * Defaults to 0, the DISABLE ordinal. The Parcel constructor, the four-argument constructor
     * and setEnabled can overwrite it with any Integer, including null.
     */
    private Integer enabled = ALARM_STATE.DISABLE.ordinal();
    private String time;
    private String label;
    private Integer alarmType;
    private List<ALARM_STATE> repeatDays;

    protected AlarmData(Parcel in) {
        super(in);
        enabled = (Integer) in.readValue(Integer.class.getClassLoader());
        time = in.readString();
        label = in.readString();
        alarmType= (Integer) in.readValue(Integer.class.getClassLoader());
        repeatDays = new ArrayList<>();
        // A repeatDays written as null is read back here as an empty list, not as null.
        in.readList(repeatDays, ALARM_STATE.class.getClassLoader());
    }

    public static final Parcelable.Creator<AlarmData> CREATOR = new Parcelable.Creator<AlarmData>() {
        @Override
        public AlarmData createFromParcel(Parcel in) {
            return new AlarmData(in);
        }

        @Override
        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };

    public AlarmData() {

    }

    /**
     * alarmType is not set by this constructor and stays null; enabled takes the caller's value
     * instead of the DISABLE default.
     */
    public AlarmData(String time, String label, Integer enabled, List<ALARM_STATE> repeatDays) {
        this.time = time;
        this.label = label;
        this.enabled = enabled;
        this.repeatDays = repeatDays;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(Integer alarmType) {
        this.alarmType = alarmType;
    }

    /**
     * Returns null when no time is set; Calendar.HOUR_OF_DAY is the 24-hour field, so 13:30 gives
     * 13.
     */
    public Integer getHours() {
        if(this.time != null) {
            Calendar timeInCalendar = GeneralUtil.getTimeFromString(time);
            return timeInCalendar.get(Calendar.HOUR_OF_DAY);
        } else
            return null;
    }

    /**
     * Works like getHours but reads Calendar.MINUTE, so 13:30 gives 30; it returns null when no
     * time is set.
     */
    public Integer getMinutes() {
        if(this.time != null) {
            Calendar timeInCalendar = GeneralUtil.getTimeFromString(time);
            return timeInCalendar.get(Calendar.MINUTE);
        } else
            return null;
    }

    public List<ALARM_STATE> getRepeatDays() {
        return repeatDays;
    }

    /**
     * Replaces the list instead of editing it: true gives seven ENABLE entries, false gives seven
     * DISABLE entries, and null sets repeatDays to null. Individual days cannot be chosen through
     * this method.
     */
    public void setRepeatDays(Boolean repeat) {
        List<ALARM_STATE> tempRepeatDays = new ArrayList<>();
        if (repeat != null) {
            if (repeat) {
                for (int i = 0; i < 7; i++) {
                    tempRepeatDays.add(ALARM_STATE.ENABLE);
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    tempRepeatDays.add(ALARM_STATE.DISABLE);
                }
            }
            this.repeatDays = tempRepeatDays;
        } else {
            this.repeatDays = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(enabled);
        dest.writeString(time);
        dest.writeString(label);
        dest.writeValue(alarmType);
        dest.writeList(repeatDays);
    }

    /**
     * The enabled field stores these ordinals, so the order of DISABLE and ENABLE must not change.
     */
    public enum ALARM_STATE {
        DISABLE,    //set as enum ordinal 0
        ENABLE      //set as enum ordinal 1
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
