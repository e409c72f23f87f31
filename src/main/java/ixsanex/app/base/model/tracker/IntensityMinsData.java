/*
 * Holds two minute counts, moderate and vigorous intensity, on top of DeviceData, and moves them
 * through an Android Parcel. Both fields are nullable and start null, because the no-argument
 * constructor sets nothing.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

public class IntensityMinsData extends DeviceData implements android.os.Parcelable {

    private Integer moderateIntensity;
    private Integer vigorousIntensity;

    public Integer getVigorousIntensity() {
        return vigorousIntensity;
    }

    public void setVigorousIntensity(Integer vigorousIntensity) {
        this.vigorousIntensity = vigorousIntensity;
    }

    public Integer getModerateIntensity() {
        return moderateIntensity;
    }

    public void setModerateIntensity(Integer moderateIntensity) {
        this.moderateIntensity = moderateIntensity;
    }

    public IntensityMinsData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Moderate is written before vigorous, and the Parcel constructor reads them back in that
        // order after the superclass part. The type tag from writeValue lets null values survive.
        dest.writeValue(this.moderateIntensity);
        dest.writeValue(this.vigorousIntensity);
    }

    protected IntensityMinsData(Parcel in) {
        super(in);
        this.moderateIntensity = (Integer) in.readValue(Float.class.getClassLoader());
        this.vigorousIntensity = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Lets the Android Parcelable mechanism recreate single instances and typed arrays.
     */
    public static final Parcelable.Creator<IntensityMinsData> CREATOR = new Parcelable.Creator<IntensityMinsData>() {
        @Override
        public IntensityMinsData createFromParcel(Parcel source) {
            return new IntensityMinsData(source);
        }

        @Override
        public IntensityMinsData[] newArray(int size) {
            return new IntensityMinsData[size];
        }
    };
}
