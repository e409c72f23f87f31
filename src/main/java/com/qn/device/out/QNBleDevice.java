/*
 * Builds a description of a Bluetooth scale from one advertisement and carries it between Android
 * components as a Parcelable. buildDevice parses the raw scan record and rejects devices that the
 * SDK filters do not accept. It then hands the parsed ScanResult to getBleDevice, which fills the
 * fields of this same instance and returns it. getBleDevice derives scaleType from the
 * advertisement and uses it to set deviceType, supportWifi, available and the capability flags.
 * initWithModel is a second way to fill an instance, from a model id and MAC address alone, and it
 * reads no advertisement.
 */
package com.qn.device.out;

import sdk.internal.core.device.AppConfig;
import sdk.internal.core.device.ScanFilter;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.QNDisplayModuleType;

public class QNBleDevice implements Parcelable {
    private String mac;

    /**
     * These defaults hold until buildDevice, getBleDevice or initWithModel overwrite them, so an
     * unbuilt instance reports name "Scale" and mode id "0000".
     */
    private String name = "Scale";
    private String modeId = "0000";
    private String bluetoothName;
    /**
     * Raw type code returned by ScaleBleUtils.checkScaleType. getBleDevice maps it onto deviceType
     * and the support flags, and isBleKitchen, isVaScale and isWspScale test it directly.
     */
    private int scaleType;
    private int method;
    private int rssi;
    private boolean screenOn;
    private boolean supportWifi;
    private boolean oneToOne;
    private boolean available;
    private QNDisplayModuleType displayModuleType = QNDisplayModuleType.DEFAULT;
    /**
     * Stays 100 unless getBleDevice picks another value. initWithModel never changes it, so a
     * model-only instance keeps 100.
     */
    private int deviceType = 100;
    private boolean kitchenFlag;

    /**
     * 最大用户数
     */
    private int maxUserNum;
    /**
     * 已注册用户数
     */
    private int registeredUserNum;

    /**
     * 是否支持八电级
     */
    private boolean supportEightElectrodes;

    /**
     * 是否支持Ble OTA升级
     */
    private boolean supportBleOTA;
    /**
     * 当前固件版本
     */
    private int firmwareVer;
    /**
     * 硬件版本
     */
    private int hardwareVer;
    /**
     * 软件版本
     */
    private int softwareVer;
    private boolean supportHttps;
    private boolean supportReadDeviceInfo;

    private boolean supportReadSN;
    private boolean supportUpdateIdentifyWeight;

    private boolean supportControlFatMeasurement;
    private boolean supportBow;

    /**
     * 是否支持访客阻抗调整
     */
    private boolean supportVisitorResistanceAdjust;

    /**
     * Package-private, so outside callers get instances either from the Parcelable CREATOR or from
     * SDK code in this package.
     */
    QNBleDevice() { }

    protected int getScaleType() {
        return scaleType;
    }

    /**
     * Returns null when the bytes cannot be parsed, or when the advertisement is neither a
     * recognised scale, a kitchen scale nor a compatible scale, or when ScanFilter.isAllowedDevice
     * rejects it. On success it returns this instance after getBleDevice has filled it.
     */
    QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecord mScanRecord = ScanRecord.parseFromBytes(scanRecord);
        if (mScanRecord == null) {
            QNLogUtils.logAndWrite("QNBleDevice", "buildDevice--scanRecord为null");
            return null;
        }
        QNLogUtils.logAndWrite("QNBleDevice", "buildDevice--广播数据：" + QNLogUtils.byte2hex(scanRecord));

        ScanResult scanResult = new ScanResult(device, mScanRecord, rssi);
        // Any one of the three recognisers is enough. The allowed-device check on the next line
        // must still pass as well.
        boolean isManufacturerData = ScaleBleUtils.isQNScale(scanResult) || ScanFilter.isKitchenScale(scanResult) || ScanFilter.isCompatibleScale(scanResult);
        if (!isManufacturerData || !ScanFilter.isAllowedDevice(scanResult)) {
            QNLogUtils.logAndWrite("QNBleDevice", "buildDevice--scanRecord不是SDK匹配的设备");
            return null;
        }

        return getBleDevice(scanResult);
    }

    /**
     * 根据型号id和mac地址初始化BleDevice对象
     */
    protected QNBleDevice initWithModel(String modelId, String mac) {
        // Only identity fields and method are set here. scaleType, deviceType and every capability
        // flag keep their current values, so for a freshly constructed instance they stay at their
        // defaults.
        this.mac = mac;
        this.modeId = modelId;
        this.name = AppConfig.getConfig(modelId).getModel();
        // bluetoothName is set to the configured model name instead of an advertised name, because
        // no scan data exists on this path.
        this.bluetoothName = AppConfig.getConfig(this.modeId).getModel();
        this.method = AppConfig.getConfig(this.modeId).getMethod();
        return this;
    }

    /**
     * Exposes the method value looked up from AppConfig for the current model id, for
     * package-internal callers.
     */
    int getMethod2() {
        return method;
    }

    boolean isAvailable() {
        return available;
    }

    boolean isKitchenFlag() {
        return kitchenFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    boolean isSupportBow() {
        return supportBow;
    }

    protected boolean isVisitorResistanceAdjust() {
        return supportVisitorResistanceAdjust;
    }

    /**
     * Overwrites this instance's fields from the scan result and returns this. The first switch
     * handles some scale types completely and returns early. Devices advertising the exact name
     * "QN-HS" are handled next and also return early. Every other type falls through to the second
     * switch.
     */
    public QNBleDevice getBleDevice(ScanResult scanResult) {
        mac = scanResult.getMac();
        String modelId;
        // Kitchen scales use the fixed model id "0334" instead of one decoded from the
        // advertisement. name and method are then looked up in AppConfig under that id.
        if (ScanFilter.isKitchenScale(scanResult)) {
            modelId = "0334";
        } else {
            modelId = ScaleBleUtils.decodeInternalModel(scanResult);
        }
        this.modeId = modelId;
        this.name = AppConfig.getConfig(modelId).getModel();
        // The platform may not know a cached device name yet. In that case the name is taken from
        // the scan result's own local-name data.
        String localName = scanResult.getDevice().getName();
        if (localName == null) {
            this.bluetoothName = scanResult.getTruthLocalName();
        } else {
            this.bluetoothName = localName;
        }

        this.rssi = scanResult.getRssi();
        this.screenOn = ScaleBleUtils.decodeState(scanResult.getScanRecord());
        this.method = AppConfig.getConfig(modelId).getMethod();
        this.scaleType = ScaleBleUtils.checkScaleType(scanResult);

        // Each case here returns immediately, so these types skip both the "QN-HS" name check and
        // the second switch. For example, scaleType 121 ends with deviceType 120, supportWifi
        // false and available true. scaleType 120 gets the same deviceType but available false.
        switch (scaleType) {
            case 120:
                this.deviceType = 120;
                this.supportWifi = false;
                this.available = false;
                return this;
            case 121:
                this.deviceType = 120;
                this.supportWifi = false;
                this.available = true;
                return this;
            case 123:
                this.deviceType = 130;
                this.supportWifi = false;
                this.available = false;
                return this;
            case 101:
                this.deviceType = 130;
                this.supportWifi = false;
                this.available = true;
                return this;
            case 124:
                this.deviceType = 120;
                this.oneToOne = true;
                this.supportWifi = false;
                this.available = true;
                return this;
            case 131:
                this.deviceType = 140;
                this.supportWifi = true;
                this.available = true;
                // 返回0时默认设置为8用户
                this.maxUserNum = ScaleBleUtils.getWSPToTalNumber(scanResult) == 0 ? 8 : ScaleBleUtils.getWSPToTalNumber(scanResult);
                this.registeredUserNum = ScaleBleUtils.getWSPRegisterNumber(scanResult);
                //是否支持弓形状
                this.supportBow = ScaleBleUtils.getWspSupportBow(scanResult);
                this.supportEightElectrodes = ScaleBleUtils.isWspSupportEight(scanResult);
                this.supportHttps = ScaleBleUtils.isWspsupportHttps(scanResult);
                this.supportReadDeviceInfo = ScaleBleUtils.isWspSupportReadDeviceInfo(scanResult);
                this.supportReadSN = ScaleBleUtils.isWspSupportReadSN(scanResult);
                this.supportUpdateIdentifyWeight = ScaleBleUtils.isWspSupportIdentifyWeight(scanResult);
                this.supportVisitorResistanceAdjust = ScaleBleUtils.isWspSupportVisitorResistanceAdjust(scanResult);
                // supportBleOTA is only ever set to true here, never cleared. It starts false on a
                // new instance.
                if (ScaleBleUtils.isWspSupportBleOTA(scanResult) != null) {
                    this.supportBleOTA = true;
                }
                // The version fields are only written when OTA info decodes. Otherwise they keep
                // their earlier values, which are 0 on a new instance.
                WspOTAInfo wspOTAInfo = ScaleBleUtils.getWspOTAInfo(scanResult);
                if (wspOTAInfo != null) {
                    this.firmwareVer = wspOTAInfo.getCurrent_firmware_version();
                    this.hardwareVer = wspOTAInfo.getHardware_model();
                    this.softwareVer = wspOTAInfo.getScaleVersion();
                }
                return this;
            default:
                break;
        }

        // QN-HS 设备的型号id从广播数据中解析
        if (!TextUtils.isEmpty(bluetoothName) && bluetoothName.equals("QN-HS")) {
            // This check runs only for scale types the first switch did not handle. It needs an
            // exact, case-sensitive match on the name.
            this.deviceType = 160;
            // modeId is replaced here, but name and method were already looked up from the model
            // id decoded earlier, so they are not recomputed.
            modeId = ScanFilter.decodeModeId(scanResult);
            this.supportWifi = true;
            this.available = false;
            return this;
        }

        // Reached only when scaleType is not one of 120, 121, 123, 101, 124 or 131 and the name is
        // not "QN-HS". Types 128, 129 and 134 get deviceType 140, which is what isUserScale
        // checks.
        switch (scaleType) {
            case 127:
                this.deviceType = 100;
                this.supportWifi = false;
                this.available = true;
                this.supportEightElectrodes = true;
                break;
            case 128:
            case 129:
                this.deviceType = 140;
                this.supportWifi = false;
                this.available = true;
                // displayModuleType changes only when this check passes. Otherwise it keeps its
                // DEFAULT value.
                if (ScaleBleUtils.is18888Screen(scanResult)) {
                    this.displayModuleType = QNDisplayModuleType.SIMPLE;
                }
                break;
            case 134:
                this.deviceType = 140;
                this.supportWifi = false;
                this.available = true;
                this.supportEightElectrodes = true;
                this.supportVisitorResistanceAdjust = true;
                if (ScaleBleUtils.is18888Screen(scanResult)) {
                    this.displayModuleType = QNDisplayModuleType.SIMPLE;
                }
                break;
            default:
                this.deviceType = 100;
                // Among the types that reach this default branch, only scaleType 130 turns
                // supportWifi on. For example, 130 gives deviceType 100 with supportWifi true, and
                // any other unlisted code gives deviceType 100 with supportWifi false.
                this.supportWifi = scaleType == 130;
                this.available = true;
                // kitchenFlag is only assigned on this default path. Types handled by earlier
                // branches leave it at its previous value.
                this.kitchenFlag = ScanFilter.isKitchenScale(scanResult);
                break;
        }

        return this;
    }
    public boolean isBleKitchen() {
        // This compares against the raw scaleType, not deviceType. Type 101 itself maps to
        // deviceType 130 in getBleDevice.
        return scaleType == 101;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return supportUpdateIdentifyWeight;
    }

    public boolean isVaScale() {
        // These are the three type codes that the second switch in getBleDevice maps to deviceType
        // 140.
        return scaleType == 128 || scaleType == 129 || scaleType == 134;
    }

    public boolean isWspScale() {
        return scaleType == 131;
    }

    public boolean isSupportBleOTA() {
        return supportBleOTA;
    }

    public boolean isUserScale() {
        // True for scaleType 131, 128, 129 and 134, the only types getBleDevice maps to deviceType
        // 140.
        return deviceType == 140;
    }


    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public QNDisplayModuleType getDisplayModuleType() {
        return displayModuleType;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    public String getMac() {
        return mac;
    }

    public int getMaxUserNum() {
        return maxUserNum;
    }

    public String getModeId() {
        return modeId;
    }

    public String getName() {
        return name;
    }

    public boolean getOneToOne() {
        return oneToOne;
    }

    public int getRegisteredUserNum() {
        return registeredUserNum;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSoftwareVer() {
        return softwareVer;
    }

    public boolean isSupportControlFatMeasurement() {
        return supportControlFatMeasurement;
    }

    public boolean isSupportEightElectrodes() {
        return supportEightElectrodes;
    }

    public boolean isSupportHttps() {
        return supportHttps;
    }

    public boolean isSupportReadDeviceInfo() {
        return supportReadDeviceInfo;
    }

    public boolean isSupportReadSN() {
        return supportReadSN;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    public void setMaxUserNum(int maxUserNum) {
        this.maxUserNum = maxUserNum;
    }

    public void setRegisteredUserNum(int registeredUserNum) {
        this.registeredUserNum = registeredUserNum;
    }

    public void setSupportControlFatMeasurement(boolean supportControlFatMeasurement) {
        this.supportControlFatMeasurement = supportControlFatMeasurement;
    }

    public void setSupportEightElectrodes(boolean supportEightElectrodes) {
        this.supportEightElectrodes = supportEightElectrodes;
    }

    public void setSupportReadDeviceInfo(boolean supportReadDeviceInfo) {
        this.supportReadDeviceInfo = supportReadDeviceInfo;
    }
    public void setSupportUpdateIdentifyWeight(boolean supportUpdateIdentifyWeight) {
        this.supportUpdateIdentifyWeight = supportUpdateIdentifyWeight;
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one place without the others misaligns every later read.
     */
    public void readFromParcel(Parcel source) {
        mac = source.readString();
        name = source.readString();
        modeId = source.readString();
        bluetoothName = source.readString();
        rssi = source.readInt();
        screenOn = source.readByte() != 0;
        supportWifi = source.readByte() != 0;
        oneToOne = source.readByte() != 0;
        available = source.readByte() != 0;
        maxUserNum = source.readInt();
        registeredUserNum = source.readInt();
        supportEightElectrodes = source.readByte() != 0;
        supportBleOTA = source.readByte() != 0;
        firmwareVer = source.readInt();
        hardwareVer = source.readInt();
        softwareVer = source.readInt();
        supportHttps = source.readByte() != 0;
        supportReadDeviceInfo = source.readByte() != 0;
        supportReadSN = source.readByte() != 0;
        supportUpdateIdentifyWeight = source.readByte() != 0;
        supportControlFatMeasurement = source.readByte() != 0;
        supportVisitorResistanceAdjust = source.readByte() != 0;
        int tmpDisplayModuleType = source.readInt();
        // The enum is stored by ordinal, with -1 meaning null. Reordering or inserting
        // QNDisplayModuleType constants changes what stored ordinals decode to, and an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        this.displayModuleType = tmpDisplayModuleType == -1 ? null : QNDisplayModuleType.values()[tmpDisplayModuleType];
        method = source.readInt();
        scaleType = source.readInt();
        kitchenFlag = source.readByte() != 0;
        supportBow = source.readByte() != 0;
        deviceType = source.readInt();
    }

    /**
     * Writes strings, then ints, and stores booleans as single bytes 1 or 0. The read side in the
     * Parcel constructor and in readFromParcel must follow the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(modeId);
        dest.writeString(bluetoothName);
        dest.writeInt(rssi);
        dest.writeByte(this.screenOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportWifi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.oneToOne ? (byte) 1 : (byte) 0);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeInt(maxUserNum);
        dest.writeInt(registeredUserNum);
        dest.writeByte(this.supportEightElectrodes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBleOTA ? (byte) 1 : (byte) 0);
        dest.writeInt(firmwareVer);
        dest.writeInt(hardwareVer);
        dest.writeInt(softwareVer);
        dest.writeByte(this.supportHttps ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportReadDeviceInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportReadSN ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportUpdateIdentifyWeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportControlFatMeasurement ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportVisitorResistanceAdjust ? (byte) 1 : (byte) 0);
        // The ordinal is written as an int, and -1 marks a null displayModuleType.
        dest.writeInt(this.displayModuleType == null ? -1 : this.displayModuleType.ordinal());
        dest.writeInt(method);
        dest.writeInt(scaleType);
        dest.writeByte(this.kitchenFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBow ? (byte) 1 : (byte) 0);
        dest.writeInt(deviceType);
    }

    /**
     * Mirrors writeToParcel field by field. It is used by CREATOR, so it must stay in step with
     * both writeToParcel and readFromParcel.
     */
    protected QNBleDevice(Parcel in) {
        this.mac = in.readString();
        this.name = in.readString();
        this.modeId = in.readString();
        this.bluetoothName = in.readString();
        this.rssi = in.readInt();
        this.screenOn = in.readByte() != 0;
        this.supportWifi = in.readByte() != 0;
        this.oneToOne = in.readByte() != 0;
        this.available = in.readByte() != 0;
        this.maxUserNum = in.readInt();
        this.registeredUserNum = in.readInt();
        this.supportEightElectrodes = in.readByte() != 0;
        this.supportBleOTA = in.readByte() != 0;
        this.firmwareVer = in.readInt();
        this.hardwareVer = in.readInt();
        this.softwareVer = in.readInt();
        this.supportHttps = in.readByte() != 0;
        this.supportReadDeviceInfo = in.readByte() != 0;
        this.supportReadSN = in.readByte() != 0;
        this.supportUpdateIdentifyWeight = in.readByte() != 0;
        this.supportControlFatMeasurement = in.readByte() != 0;
        this.supportVisitorResistanceAdjust = in.readByte() != 0;
        int tmpDisplayModuleType = in.readInt();
        this.displayModuleType = tmpDisplayModuleType == -1 ? null : QNDisplayModuleType.values()[tmpDisplayModuleType];
        this.method = in.readInt();
        this.scaleType = in.readInt();
        this.kitchenFlag = in.readByte() != 0;
        this.supportBow = in.readByte() != 0;
        this.deviceType = in.readInt();
    }

    /**
     * Android's Parcelable mechanism looks up this public static field to rebuild QNBleDevice
     * instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<QNBleDevice> CREATOR = new Parcelable.Creator<QNBleDevice>() {
        @Override
        public QNBleDevice createFromParcel(Parcel source) {
            return new QNBleDevice(source);
        }

        @Override
        public QNBleDevice[] newArray(int size) {
            return new QNBleDevice[size];
        }
    };
}
