/*
 * Base record for device readings, holding a data kind, a local identifier, creation and update
 * timestamps as strings, and a sync flag. Gson fills localID from any one of several server key
 * names. The class can be flattened into an Android Parcel and rebuilt by the Parcel constructor,
 * which must read fields in exactly the order writeToParcel writes them.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceData implements Parcelable {

    private DeviceDataType deviceDataType;
    /**
     * Each of these alternate keys, or "localID" itself, is read into this one field, while Gson
     * writes it back under "localID".
     */
    @SerializedName(alternate = {"localAlarmID", "physicalHistoryID", "announcementID", "appVersionID", "heartRateID", "weightID"}, value = "localID")
    private String localID;
    private String createdAt;
    private String updatedAt;

    /**
     * Tracks whether the object has been synced with the cloud server
     **/
    private Integer synched;

    public DeviceData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null kind is stored as -1, which no ordinal can equal, and the Parcel constructor maps
        // -1 back to null; any other value relies on DeviceDataType having the same declaration
        // order on both ends.
        dest.writeInt(this.deviceDataType == null ? -1 : this.deviceDataType.ordinal());
        dest.writeString((this.localID));
        // writeValue keeps a null synched as null instead of unboxing it.
        dest.writeValue(this.synched);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
    }

    public DeviceData(Parcel parcel) {
        int tmpDataDeviceDataType = parcel.readInt();
        this.deviceDataType = tmpDataDeviceDataType == -1 ? null : DeviceDataType.values()[tmpDataDeviceDataType];
        this.localID = parcel.readString();
        // synched is restored as written, including null.
        this.synched = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.createdAt = parcel.readString();
        this.updatedAt = parcel.readString();
    }

    public DeviceDataType getDeviceDataType() {
        return deviceDataType;
    }

    public void setDeviceDataType(DeviceDataType deviceDataType) {
        this.deviceDataType = deviceDataType;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public Integer getSynched() {
        return synched;
    }

    public void setSynched(Integer synched) {
        this.synched = synched;
    }


    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
