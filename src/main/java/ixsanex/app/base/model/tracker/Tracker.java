package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.enummodel.DeviceDataType;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

/**
 * Base tracker model; its fields are written after IxsanexDevice's and subclasses rely on that
 * order.
 */
public class Tracker extends IxsanexDevice implements Parcelable
{
	/**
	 * Defaults for a plain Tracker; subclasses return their own arrays.
	 */
	private static DeviceDataType[] deviceDataTypes = { DeviceDataType.ActivityData };

	private static DeviceCapability[] deviceCapabilities = {
			DeviceCapability.FitnessTracking,
			DeviceCapability.AlarmClock
		 };

	private String stepsTrackerToken;
	private String updatedAt;

	public String getStepsTrackerToken()
	{
		return stepsTrackerToken;
	}

	public void setStepsTrackerToken(String stepsTrackerToken)
	{
		this.stepsTrackerToken = stepsTrackerToken;
	}

	public String getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt)
	{
		this.updatedAt = updatedAt;
	}

	// Falls back to the stored step tracker sync date when the device has none
	@Override
	public String getLastSyncDate()
	{
		// Both null and an empty string count as no sync date.
		if(super.getLastSyncDate() == null || super.getLastSyncDate().equals(""))
		{
			// May return a different date than the one stored on the device.
			return IxsanexPreferenceManager.getInstance().getStepTrackerLastSync();
		}
		return super.getLastSyncDate();
	}

	public Tracker() {}

	@Override
	public DeviceDataType[] getSupportedDataTypes() { return deviceDataTypes; }

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// Written after the IxsanexDevice fields; the constructor must read them in this same order.
		dest.writeString(this.stepsTrackerToken);
		dest.writeString(this.updatedAt);
	}

	protected Tracker(Parcel in)
	{
		super(in);
		this.stepsTrackerToken = in.readString();
		this.updatedAt = in.readString();
	}

	public static final Parcelable.Creator<Tracker> CREATOR = new Parcelable.Creator<Tracker>()
	{
		@Override public Tracker createFromParcel(Parcel source) { return new Tracker(source); }
		@Override public Tracker[] newArray(int size) { return new Tracker[size]; }
	};

	@Override
	public DeviceCapability[] getSupportedDeviceCapabilities() { return deviceCapabilities; }
}
