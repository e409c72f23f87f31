/*
 * Holds a kitchen scale's identity and, optionally, its latest weight reading decoded from its
 * advertisement, and moves both between Android components as a Parcelable. buildData always
 * refreshes the MAC, model id, name and RSSI from a ScanResult. It decodes the weight fields only
 * when the caller does not ask to ignore the broadcast. The bluetooth and stable fields are never
 * set from scan data, only through their setters.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.UnitConverter;
import sdk.internal.core.device.AppConfig;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.utils.ScaleBleUtils;

public class QNBleKitchenDevice implements Parcelable {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;

    private int unit;
    private double weight;
    private boolean peel;
    private boolean negative;
    private boolean overload;
    private boolean bluetooth;
    private boolean stable;

    public QNBleKitchenDevice() {}

    /**
     * The name is looked up in AppConfig from the model id decoded just before it, so the model id
     * must be set first.
     */
    private void applyScanResult(ScanResult scanResult) {
        mac = scanResult.getMac();
        modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        name = AppConfig.getConfig(modeId).getModel();
        rssi = scanResult.getRssi();
    }

    private void parseBroadcastData(byte[] scanRecord) {
        // The constant 123 is passed straight to the decoder. When decoding returns null, the
        // method returns early and unit, weight, negative, peel and overload keep their previous
        // values.
        BaseBroadcastData baseBroadcastData = BaseBroadcastData.buildData(scanRecord, 123);
        if (baseBroadcastData == null) {
            return;
        }

        // The advertised unit code is converted into the value getUnit returns, instead of being
        // stored as raw.
        unit = UnitConverter.convertUnit(baseBroadcastData.getUnitType());
        weight = baseBroadcastData.getWeight();
        negative = baseBroadcastData.isNegative();
        peel = baseBroadcastData.isPeel();
        overload = baseBroadcastData.isOverload();
    }

    /**
     * Passing true refreshes only identity and signal strength. Any weight state from an earlier
     * call or from the setters is left unchanged.
     */
    public void buildData(ScanResult scanResult, boolean ignoreBroadcastData) {

        // The raw bytes are read before the flag is checked, so the scan result must carry a scan
        // record even when the broadcast will be ignored.
        byte[] scanRecord = scanResult.getScanRecord().getBytes();
        applyScanResult(scanResult);
        if (!ignoreBroadcastData) {
            parseBroadcastData(scanRecord);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // region Getters
    public String getMac() {
        return mac;
    }

    public String getModeId() {
        return modeId;
    }

    public String getName() {
        return name;
    }

    public int getRSSI() {
        return rssi;
    }

    public int getUnit() {
        return unit;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public boolean isNegative() {
        return negative;
    }

    public boolean isOverload() {
        return overload;
    }

    public boolean isPeel() {
        return peel;
    }

    public boolean isStable() {
        return stable;
    }
    // endregion

    // region Setters
    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public void setOverload(boolean overload) {
        this.overload = overload;
    }

    public void setPeel(boolean peel) {
        this.peel = peel;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
    // endregion

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Booleans are written as
        // single bytes 1 or 0.
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(modeId);
        dest.writeInt(rssi);
        dest.writeInt(unit);
        dest.writeDouble(weight);
        dest.writeByte(peel ? (byte) 1 : (byte) 0);
        dest.writeByte(negative ? (byte) 1 : (byte) 0);
        dest.writeByte(overload ? (byte) 1 : (byte) 0);
        dest.writeByte(bluetooth ? (byte) 1 : (byte) 0);
        dest.writeByte(stable ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Adding a field means changing both
     * places in step.
     */
    protected QNBleKitchenDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        modeId = in.readString();
        rssi = in.readInt();
        unit = in.readInt();
        weight = in.readDouble();
        peel = in.readByte() != 0;
        negative = in.readByte() != 0;
        overload = in.readByte() != 0;
        bluetooth = in.readByte() != 0;
        stable = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism looks up this public static field to rebuild
     * QNBleKitchenDevice instances and arrays.
     */
    public static final Creator<QNBleKitchenDevice> CREATOR = new Creator<QNBleKitchenDevice>() {
        @Override
        public QNBleKitchenDevice createFromParcel(Parcel in) {
            return new QNBleKitchenDevice(in);
        }

        @Override
        public QNBleKitchenDevice[] newArray(int size) {
            return new QNBleKitchenDevice[size];
        }
    };
}
