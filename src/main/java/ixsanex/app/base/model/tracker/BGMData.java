/*
 * Holds one blood-glucose reading: an ID, start and end date strings, a duration, a fasting flag,
 * a BgmStatus and a free-form map of extra values, on top of the DeviceData fields. It moves
 * through Parcels via CREATOR and the protected constructor. The constructor reads the parent's
 * fields and then the sequence writeToParcel writes: bgmID, startDate, endDate, bgmStatus,
 * fasting, additionalData, duration. This order differs from the field declaration order, so edits
 * must follow writeToParcel, not the field list.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.BgmStatus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class BGMData extends DeviceData implements Parcelable {
    private Integer bgmID;
    private String startDate;
    private String endDate;
    private Integer duration;
    private Boolean fasting;
    private BgmStatus bgmStatus;
    private HashMap<String, Object> additionalData;

    public static final Creator<BGMData> CREATOR = new Creator<BGMData>() {
        @Override
        public BGMData createFromParcel(Parcel in) {
            return new BGMData(in);
        }

        @Override
        public BGMData[] newArray(int size) {
            return new BGMData[size];
        }
    };

    public BGMData() {

    }

    public Integer getBgmID() {
        return bgmID;
    }

    public void setBgmID(Integer bgmID) {
        this.bgmID = bgmID;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Boolean getFasting() {
        return fasting;
    }

    public void setFasting(Boolean fasting) {
        this.fasting = fasting;
    }

    public HashMap<String, Object> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(HashMap<String, Object> additionalData) {
        this.additionalData = additionalData;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public BgmStatus getBgmStatus() {
        return bgmStatus;
    }

    public void setBgmStatus(BgmStatus bgmStatus) {
        this.bgmStatus = bgmStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(bgmID);
        dest.writeString(startDate);
        dest.writeString(endDate);
        // A null bgmStatus is written as -1 and any other as its ordinal, so the parcel depends on
        // BgmStatus's constant order.
        dest.writeInt(this.bgmStatus == null ? -1 : this.bgmStatus.ordinal());
        dest.writeValue(fasting);
        // The map goes through Java serialization, so every value put into additionalData must
        // itself be Serializable or the write fails.
        dest.writeSerializable(additionalData);
        dest.writeValue(duration);
    }

    protected BGMData(Parcel in) {
        super(in);
        bgmID = (Integer) in.readValue(Integer.class.getClassLoader());
        startDate = in.readString();
        endDate = in.readString();
        int tmpBgmStatus = in.readInt();
        this.bgmStatus = tmpBgmStatus == -1 ? null : BgmStatus.values()[tmpBgmStatus];
        fasting = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Unchecked cast: only the HashMap type is checked at runtime, not the String keys or the
        // value types inside it.
        additionalData = (HashMap<String, Object>) in.readSerializable();
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
