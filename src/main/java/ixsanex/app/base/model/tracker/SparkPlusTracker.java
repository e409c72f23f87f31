/*
 * Describes one tracker model as a Tracker that reports its own static lists of three data types
 * and eleven capabilities instead of Tracker's one type and two capabilities. Parcelling adds
 * nothing of its own: writeToParcel and the Parcel constructor only delegate to Tracker, so the
 * parcel layout is Tracker's. The class's own CREATOR makes a parcelled instance come back as this
 * class, keeping these lists.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class SparkPlusTracker extends Tracker implements Parcelable
{
	/**
	 * After a Parcel round trip this is null, because the Parcel constructor only calls super(in).
	 */
	private Boolean isUpdating; //Not written to the parcel

	/**
	 * One array is shared by every instance and handed out as-is by getSupportedDataTypes, so
	 * callers must not modify it.
	 */
	private static DeviceDataType[] deviceDataTypes = {
			DeviceDataType.ActivityData,
			DeviceDataType.HeartRateData,
			DeviceDataType.WorkoutData,
	};

	/**
	 * The same uncopied sharing applies here through getSupportedDeviceCapabilities.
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

	public SparkPlusTracker()
	{
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
	}

	@Override
	public DeviceDataType[] getSupportedDataTypes() { return deviceDataTypes; }

	protected SparkPlusTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<SparkPlusTracker> CREATOR = new Parcelable.Creator<SparkPlusTracker>()
	{
		@Override public SparkPlusTracker createFromParcel(Parcel source) { return new SparkPlusTracker(source); }
		@Override public SparkPlusTracker[] newArray(int size) { return new SparkPlusTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
