/*
 * A Tracker subtype whose reported data types (three) and capabilities (eleven) come from static
 * arrays that override Tracker's defaults. Its Parcel support only delegates to Tracker, so it
 * writes and reads exactly Tracker's fields in Tracker's order. The CREATOR field lets Android
 * rebuild the object as this concrete class, so the overridden lists stay in effect after
 * unparcelling.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class SparkTracker extends Tracker implements Parcelable
{
	/**
	 * Reads back as null after unparcelling, since the Parcel constructor restores only what
	 * Tracker wrote.
	 */
	private Boolean isUpdating; //Not written to the parcel

	/**
	 * Shared across all instances and returned without a copy, so a change by any caller would
	 * show up everywhere.
	 */
	private static DeviceDataType[] deviceDataTypes = {
			DeviceDataType.ActivityData,
			DeviceDataType.HeartRateData,
			DeviceDataType.WorkoutData,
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
			DeviceCapability.MoveAlert,
	};

	public Boolean getUpdating()
	{
		return isUpdating;
	}

	public void setUpdating(Boolean updating)
	{
		isUpdating = updating;
	}

	public SparkTracker()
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

	protected SparkTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<SparkTracker> CREATOR = new Parcelable.Creator<SparkTracker>()
	{
		@Override public SparkTracker createFromParcel(Parcel source) { return new SparkTracker(source); }
		@Override public SparkTracker[] newArray(int size) { return new SparkTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
