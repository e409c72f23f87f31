/*
 * Holds the identity and version fields that every device subclass shares, and leaves the
 * supported data types and capabilities to the subclasses. Subclasses rebuild these fields from a
 * Parcel through the protected constructor, which reads the nine strings back in the same order
 * that writeToParcel writes them. A subclass that parcels fields of its own has to write them
 * after these and read them after calling this constructor, or every position shifts.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.util.Logger;

import java.util.List;
import java.util.Map;

public abstract class IxsanexDevice implements Parcelable {

    private String productCode;
    private String id;
    private String deviceName;
    private String deviceRBName;
    private String version;
    private String firmwareVersion;
    private String modelName;
    private String lastSyncDate;
    private String serialNumber;

    private List<Map<String, String>> firmwareHistories;

    public List<Map<String, String>> getFirmwareHistories() {
        return firmwareHistories;
    }

    public void setFirmwareHistories(List<Map<String, String>> firmwareHistories) {
        this.firmwareHistories = firmwareHistories;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    /**
     * Get device name string
     * @see ixsanex.app.base.model.IxsanexDevice#getDeviceRBName()
     * @return device name in string
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Set device name
     * @param deviceName device name string
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The name of the device in resource bundle
     *
     * @see ixsanex.app.base.model.IxsanexDevice#getDeviceName()
     * @return the name of the device in resource bundle
     */
    public String getDeviceRBName() {
        return deviceRBName;
    }

    /**
     * Set the name of the device in resource bundle
     */
    public void setDeviceRBName(String deviceRBName) {
        this.deviceRBName = deviceRBName;
    }

    /**
     * Version of the device
     *
     * @return version of the device in string format
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the stored value as it is, so a null or an empty string reaches the caller
     * unchanged.
     */
    public String getLastSyncDate() {
        if(lastSyncDate != null) {
            if(lastSyncDate.equals("")) {
            }
        }
        return lastSyncDate;
    }

    public void setLastSyncDate(String lastSyncDate) {
        // Each value is logged at debug level before it is stored, including the sync dates that
        // IxsanexDeviceAdapter applies after building a device.
        Logger.debug(IxsanexDevice.class, "setLastSyncDate: set last sync: "+lastSyncDate);
        this.lastSyncDate = lastSyncDate;
    }

    /**
     * The data types supported by the device
     *
     * @return supported data types in array of DeviceDataType
     */
    public abstract DeviceDataType[] getSupportedDataTypes();

    /**
     * Abstract like getSupportedDataTypes, so each concrete device reports its own capability set.
     */
    public abstract DeviceCapability[] getSupportedDeviceCapabilities();

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire layout: the Parcel constructor reads the same nine
        // strings in the same sequence, and a null string survives the round trip as null.
        dest.writeString(this.productCode);
        dest.writeString(this.id);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceRBName);
        dest.writeString(this.version);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.modelName);
        dest.writeString(this.lastSyncDate);
        dest.writeString(this.serialNumber);
    }

    /**
     * Leaves every field null; values arrive afterwards through the setters, as
     * IxsanexDeviceBuilder sets them.
     */
    public IxsanexDevice() {
    }

    /**
     * Must mirror writeToParcel line for line, because a Parcel is read by position and not by
     * key.
     */
    protected IxsanexDevice(Parcel in) {
        this.productCode = in.readString();
        this.id = in.readString();
        this.deviceName = in.readString();
        this.deviceRBName = in.readString();
        this.version = in.readString();
        this.firmwareVersion = in.readString();
        this.modelName = in.readString();
        this.lastSyncDate = in.readString();
        this.serialNumber = in.readString();
    }
}
