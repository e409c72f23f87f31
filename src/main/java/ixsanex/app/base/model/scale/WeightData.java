/*
 * Holds one weight measurement with its owner, date, units, product code, body-composition values
 * and source device id, on top of DeviceData, and carries it through an Android Parcel. The
 * no-argument constructor sets the numeric readings to 0 and the units to empty strings, while the
 * ids, date and product code start as null. writeToParcel emits the DeviceData part and then
 * thirteen values, and the protected Parcel constructor, used by CREATOR, reads them back in the
 * same sequence.
 */
package ixsanex.app.base.model.scale;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

public class WeightData extends DeviceData implements Parcelable {

    private Integer userID;
    private String accountID;
    private String date;
    /**
     * weight and the five body-composition Floats below are only ever assigned 0F defaults or
     * primitive floats, from setters or readFloat. They are therefore never null, and the unboxing
     * done by writeFloat always succeeds.
     */
    private Float weight;
    private String weightUnit;
    private String displayUnit;
    private String productCode;

    private Float boneMass;
    private Float bodyWater;
    private Float bodyFat;
    private Float metabolism;
    private Float muscleMass;

    private String deviceUniqueID;

    /**
     * The defaults keep the Float fields non-null, so a freshly built instance can be parcelled at
     * once. As a result, a missing reading shows up as 0 rather than null.
     */
    public WeightData() {
        userID = null;
        accountID = null;
        date = null;
        weight = 0F;
        // Units start as empty strings, not null, so callers reading them get "" until a unit is
        // set.
        weightUnit = "";
        displayUnit = "";
        productCode = null;

        boneMass = 0F;
        bodyWater = 0F;
        bodyFat = 0F;
        metabolism = 0F;
        muscleMass = 0F;

        deviceUniqueID = null;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Float getWeight() {
        return weight;
    }

    /**
     * This setter takes a primitive float, which boxes into the Float field. Passing a null Float
     * would fail at the call site when Java unboxes it.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(String displayUnit) {
        this.displayUnit = displayUnit;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Float getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(float boneMass) {
        this.boneMass = boneMass;
    }

    public Float getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(float bodyWater) {
        this.bodyWater = bodyWater;
    }

    public Float getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    public Float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public Float getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(float muscleMass) {
        this.muscleMass = muscleMass;
    }

    public String getDeviceUniqueID() {
        return deviceUniqueID;
    }

    public void setDeviceUniqueID(String deviceUniqueID) {
        this.deviceUniqueID = deviceUniqueID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // userID is the only numeric field that can be null, so it uses writeValue, which records
        // the null. readValue with Integer's class loader restores it.
        dest.writeValue(this.userID);
        dest.writeString(this.accountID);
        dest.writeString(this.date);
        dest.writeFloat(this.weight);
        dest.writeString(this.weightUnit);
        dest.writeString(this.displayUnit);
        dest.writeString(this.productCode);
        dest.writeFloat(this.boneMass);
        dest.writeFloat(this.bodyWater);
        dest.writeFloat(this.bodyFat);
        dest.writeFloat(this.metabolism);
        dest.writeFloat(this.muscleMass);
        // deviceUniqueID is written last. A new field belongs after it here and after its read in
        // the constructor, so that each field keeps the same position on both sides.
        dest.writeString(this.deviceUniqueID);
    }

    protected WeightData(Parcel in) {
        super(in);
        this.userID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.accountID = in.readString();
        this.date = in.readString();
        this.weight = in.readFloat();
        this.weightUnit = in.readString();
        this.displayUnit = in.readString();
        this.productCode = in.readString();
        this.boneMass = in.readFloat();
        this.bodyWater = in.readFloat();
        this.bodyFat = in.readFloat();
        this.metabolism = in.readFloat();
        this.muscleMass = in.readFloat();
        this.deviceUniqueID = in.readString();
    }

    public static final Creator<WeightData> CREATOR = new Creator<WeightData>() {
        @Override
        public WeightData createFromParcel(Parcel source) {
            return new WeightData(source);
        }

        @Override
        public WeightData[] newArray(int size) {
            return new WeightData[size];
        }
    };
}
