/*
 * Describes one tracker model by returning fixed lists of the data types and device capabilities
 * it supports, on top of the Tracker base class. Both lists are static arrays shared by every
 * instance, and the Parcel round trip is left entirely to Tracker.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class GloTracker extends Tracker implements Parcelable {

    private static DeviceDataType[] deviceDataTypes = {
        DeviceDataType.ActivityData,
        DeviceDataType.HeartRateData,
        DeviceDataType.WorkoutData,
        DeviceDataType.BGMData
    };
    private static DeviceCapability[] deviceCapabilities = {
        DeviceCapability.FitnessTracking,
        DeviceCapability.AlarmClock,
        DeviceCapability.SleepTracking,
        DeviceCapability.NativeNotification,
        DeviceCapability.ThirdPartyNotification,
        DeviceCapability.FirmwareUpdate,
        DeviceCapability.AutoSleepTracking,
        DeviceCapability.HeartRateTracking,
        DeviceCapability.WorkoutTracking,
        DeviceCapability.CustomiseDisplay,
        DeviceCapability.MoveAlert
    };

    // Attributes
    private Boolean isUpdating;

    public Boolean getUpdating() {
        return isUpdating;
    }

    public void setUpdating(Boolean updating) {
        isUpdating = updating;
    }

    public GloTracker() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the superclass state is written, so isUpdating is not carried over and a copy rebuilt
     * from a Parcel has it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected GloTracker(Parcel in) {
        super(in);
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into it changes the answer
     * for every instance.
     */
    @Override
    public DeviceDataType[] getSupportedDataTypes() {
        return deviceDataTypes;
    }

    /**
     * This array is shared across instances in the same way as the data types array.
     */
    @Override
    public DeviceCapability[] getSupportedDeviceCapabilities() {
        return deviceCapabilities;
    }

    public static final Parcelable.Creator<GloTracker> CREATOR = new Parcelable.Creator<GloTracker>() {
        @Override
        public GloTracker createFromParcel(Parcel source) {
            return new GloTracker(source);
        }

        @Override
        public GloTracker[] newArray(int size) {
            return new GloTracker[size];
        }
    };
}
