/*
 * A Tracker subtype with three data types and ten capabilities, the same capability set as the
 * eleven-entry lists minus MoveAlert. Both arrays are static and replace Tracker's defaults
 * through the overridden getters. The Parcel methods only delegate to Tracker, so the layout is
 * Tracker's, and CREATOR restores the object as this class.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class SpurTracker extends Tracker implements Parcelable
{
	/**
	 * A parcelled copy has this null, since only Tracker's fields cross the parcel.
	 */
	private Boolean isUpdating; //Not written to the parcel

	private static DeviceDataType[] deviceDataTypes = {
			DeviceDataType.ActivityData,
			DeviceDataType.HeartRateData,
			DeviceDataType.WorkoutData,
	};

	/**
	 * The returned array is this static field itself, shared by every instance, so callers must
	 * treat it as read-only.
	 */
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
	};

	public Boolean getUpdating()
	{
		return isUpdating;
	}

	public void setUpdating(Boolean updating)
	{
		isUpdating = updating;
	}

	public SpurTracker()
	{
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
	}

	@Override
	public DeviceDataType[] getSupportedDataTypes() { return deviceDataTypes; }

	protected SpurTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<SpurTracker> CREATOR = new Parcelable.Creator<SpurTracker>()
	{
		@Override public SpurTracker createFromParcel(Parcel source) { return new SpurTracker(source); }
		@Override public SpurTracker[] newArray(int size) { return new SpurTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
