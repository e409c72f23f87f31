/*
 * Parcelable bean for the tracker's inactivity reminder settings. The on/off state is kept as a
 * plain Integer rather than the MOVE_ALERT_STATE enum, starting at DISABLE's ordinal. Parceling
 * writes the four fields after DeviceData's in a fixed order, which the Parcel constructor
 * mirrors.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Inactivity reminder: between startTime and endTime ("HH:mm") the tracker buzzes when the user
 * has not moved for the chosen interval. enabled holds a MOVE_ALERT_STATE ordinal and interval the
 * index of the chosen duration (0 = 60, 1 = 90, 2 = 120 minutes).
 */
public class MoveAlert extends DeviceData implements Parcelable {

    private String startTime;
    private String endTime;
    /**
     * DISABLE's ordinal is 0, so a new alert, or one whose JSON lacks the field, starts switched
     * off.
     */
    private Integer enabled = MOVE_ALERT_STATE.DISABLE.ordinal();
    /**
     * Boxed and without a default, so it is null until an interval is chosen.
     */
    private Integer interval;

    public enum MOVE_ALERT_STATE {
        /**
         * These names apply only when a MOVE_ALERT_STATE value itself is serialized with Gson;
         * enabled is an Integer and goes out as a plain number.
         */
        @SerializedName("0")
        DISABLE,

        @SerializedName("1")
        ENABLE,
    }

    public MoveAlert() {
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // writeValue keeps a null enabled or interval as null across the parcel.
        dest.writeValue(this.enabled);
        dest.writeValue(this.interval);
    }

    protected MoveAlert(Parcel in) {
        super(in);
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.enabled = (Integer) in.readValue(Integer.class.getClassLoader());
        this.interval = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<MoveAlert> CREATOR = new Parcelable.Creator<MoveAlert>() {
        @Override
        public MoveAlert createFromParcel(Parcel source) {
            return new MoveAlert(source);
        }

        @Override
        public MoveAlert[] newArray(int size) {
            return new MoveAlert[size];
        }
    };
}
