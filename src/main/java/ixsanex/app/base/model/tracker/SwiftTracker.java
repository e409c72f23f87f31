/*
 * A Tracker subtype with one data type and four capabilities: fitness tracking, alarm, sleep
 * tracking and firmware update. Its getters override Tracker's lists with these static arrays.
 * Parcel support delegates entirely to Tracker, and the CREATOR brings the object back as this
 * class so the lists still apply.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class SwiftTracker extends Tracker implements Parcelable
{
	/**
	 * Always null on an instance built from a Parcel, as nothing here reads it back.
	 */
	private Boolean isUpdating; //Not written to the parcel

	private static DeviceDataType[] deviceDataTypes = {
			DeviceDataType.ActivityData};

	/**
	 * This static array is shared by all instances and returned without a copy.
	 */
	private static DeviceCapability[] deviceCapabilities = {
			DeviceCapability.FitnessTracking,
			DeviceCapability.AlarmClock,
			DeviceCapability.SleepTracking,
			DeviceCapability.FirmwareUpdate
		 };

	public SwiftTracker()
	{
	}

	public Boolean getUpdating()
	{
		return isUpdating;
	}

	public void setUpdating(Boolean updating)
	{
		isUpdating = updating;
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

	protected SwiftTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<SwiftTracker> CREATOR = new Parcelable.Creator<SwiftTracker>()
	{
		@Override public SwiftTracker createFromParcel(Parcel source) { return new SwiftTracker(source); }
		@Override public SwiftTracker[] newArray(int size) { return new SwiftTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
