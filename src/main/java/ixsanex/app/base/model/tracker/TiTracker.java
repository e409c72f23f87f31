/*
 * A Tracker subtype with one data type and three capabilities, one more capability than Tracker's
 * defaults. It has no fields of its own, so parcelling is exactly Tracker's. CREATOR makes the
 * unparcelled object this class, keeping the three-entry list in effect.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

public class TiTracker extends Tracker implements Parcelable
{
	private static DeviceDataType[] deviceDataTypes = { DeviceDataType.ActivityData};

	/**
	 * Shared by every instance and returned as-is, so callers must not change it.
	 */
	private static DeviceCapability[] deviceCapabilities = {
			DeviceCapability.FitnessTracking,
			DeviceCapability.AlarmClock,
			DeviceCapability.SleepTracking
	};

	public TiTracker()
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

	@Override public DeviceDataType[] getSupportedDataTypes() { return deviceDataTypes; }

	protected TiTracker(Parcel in)
	{
		super(in);
	}

	public static final Parcelable.Creator<TiTracker> CREATOR = new Parcelable.Creator<TiTracker>()
	{
		@Override public TiTracker createFromParcel(Parcel source) { return new TiTracker(source); }
		@Override public TiTracker[] newArray(int size) { return new TiTracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
