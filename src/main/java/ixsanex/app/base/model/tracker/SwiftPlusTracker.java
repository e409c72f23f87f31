/*
 * A Tracker subtype reporting only activity data and six capabilities: fitness, alarm, sleep,
 * native and third-party notifications, and firmware update. The static lists override Tracker's
 * defaults. Parcelling writes and reads only Tracker's fields, and the class's CREATOR restores
 * the right type.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class SwiftPlusTracker extends Tracker implements Parcelable
{
	/**
	 * Left null after unparcelling, because the Parcel constructor only calls super(in).
	 */
	private Boolean isUpdating; //Not written to the parcel

	/**
	 * A one-element array shared by every instance and returned uncopied.
	 */
	private static DeviceDataType[] deviceDataTypes = {
			DeviceDataType.ActivityData};

	private static DeviceCapability[] deviceCapabilities = {
			DeviceCapability.FitnessTracking,
			DeviceCapability.AlarmClock,
			DeviceCapability.SleepTracking,
			DeviceCapability.NativeNotification,
			DeviceCapability.ThirdPartyNotification,
			DeviceCapability.FirmwareUpdate
		 };

	public SwiftPlusTracker()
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

	@Override public int describeContents() { return 0; }

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
	}

	@Override
	public DeviceDataType[] getSupportedDataTypes() { return deviceDataTypes; }

	protected SwiftPlusTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<SwiftPlusTracker> CREATOR = new Parcelable.Creator<SwiftPlusTracker>()
	{
		@Override public SwiftPlusTracker createFromParcel(Parcel source) { return new SwiftPlusTracker(source); }
		@Override public SwiftPlusTracker[] newArray(int size) { return new SwiftPlusTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
