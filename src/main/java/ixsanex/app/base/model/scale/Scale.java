/*
 * Describes a weighing device by MAC address on top of IxsanexDevice, reports which data types and
 * capabilities it supports, and can be copied with clone or passed through an Android Parcel. The
 * parcel format is IxsanexDevice's fields followed by the MAC address.
 */
package ixsanex.app.base.model.scale;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

public class Scale extends IxsanexDevice implements Parcelable, Cloneable {


    private String macAddress;
    /**
     * These arrays are static, so every Scale returns the same array object from
     * getSupportedDataTypes and from the capabilities getter. Changing an element through one
     * instance changes it for all of them.
     */
    private static DeviceDataType[] deviceDataTypes = {DeviceDataType.PhysiologicalData};
    private static DeviceCapability[] deviceCapabilities = {DeviceCapability.Weighing};

    public Scale() {
    }


    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The copy is whatever super.clone returns. macAddress is an immutable String, so sharing it
     * between a copy and its original does not couple the two.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getLastSyncDate() {
        // A null or empty sync date from the device falls back to the scale sync date kept in
        // IxsanexPreferenceManager, which may itself be null.
        if ((super.getLastSyncDate() == null) || super.getLastSyncDate().equals("")) {
            return IxsanexPreferenceManager.getInstance().getScaleLastSync();
        }
        return super.getLastSyncDate();
    }

    @Override
    public DeviceDataType[] getSupportedDataTypes() {
        return deviceDataTypes;
    }

    @Override
    public DeviceCapability[] getSupportedDeviceCapabilities() {
        return deviceCapabilities;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.macAddress);
    }

    protected Scale(Parcel in) {
        super(in);
        this.macAddress = in.readString();
    }

    public static final Creator<Scale> CREATOR = new Creator<Scale>() {
        @Override
        public Scale createFromParcel(Parcel source) {
            return new Scale(source);
        }

        @Override
        public Scale[] newArray(int size) {
            return new Scale[size];
        }
    };
}
