/*
 * A Tracker subtype reporting five data types, adding AllDayHRData and Vo2MaxData to activity,
 * heart rate and workout data, along with eleven capabilities. Both lists are static and replace
 * Tracker's defaults through the two overridden getters. Parcelling is Tracker's alone:
 * writeToParcel and the Parcel constructor just delegate, so the byte layout matches Tracker's.
 * The dedicated CREATOR makes the rebuilt object this class again.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class SpurPlusTracker extends Tracker implements Parcelable
{
	/**
	 * This field is dropped by parcelling, so it is null on any instance built by the Parcel
	 * constructor.
	 */
	private Boolean isUpdating; //Not written to the parcel

	/**
	 * These two entries beyond the three shared types are what set this list apart, and the array
	 * is shared by all instances without being copied.
	 */
	private static DeviceDataType[] deviceDataTypes = {
			DeviceDataType.ActivityData,
			DeviceDataType.HeartRateData,
			DeviceDataType.WorkoutData,
			DeviceDataType.AllDayHRData,
			DeviceDataType.Vo2MaxData,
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

	public SpurPlusTracker()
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

	protected SpurPlusTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<SpurPlusTracker> CREATOR = new Parcelable.Creator<SpurPlusTracker>()
	{
		@Override public SpurPlusTracker createFromParcel(Parcel source) { return new SpurPlusTracker(source); }
		@Override public SpurPlusTracker[] newArray(int size) { return new SpurPlusTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
