/*
 * Holds one sleep record from a device on top of the DeviceData fields: start and end date
 * strings, a duration, a data string, a sleep mode and a deleted flag. It also carries the record
 * across Android Parcels. writeToParcel lets DeviceData write first and then appends six values.
 * The Parcel constructor reads DeviceData's part through super(in) and then reads those six in the
 * same order, so any added or reordered field must change in both places together. Two getters
 * fill gaps: a null mode reads as Manual and a null deleted flag reads as 0.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.SleepMode;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepData extends DeviceData implements Parcelable
{
	private String startDate;
	private String endDate;
	private Integer duration;

	private String sleepData;
	private SleepMode sleepMode;

	private Boolean isDeleted; //Defaults to null until otherwise set

	public SleepData()
	{
	}

	public String getStartDate()
	{
		return this.startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getEndDate()
	{
		return this.endDate;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	/**
	 * Precondition: a duration must have been set first, because unboxing a null Integer here
	 * throws NullPointerException.
	 */
	public int getDuration()
	{
		return this.duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public String getSleepData()
	{
		return this.sleepData;
	}

	public void setSleepData(String sleepData)
	{
		this.sleepData = sleepData;
	}

	public Integer getIsDelete()
	{
		// The deleted flag is reported as 1 (deleted) or 0 (not deleted or unset)
		Integer flag = 0;
		// The null test must come first, since comparing a null Boolean with true unboxes it and
		// throws.
		if(isDeleted != null && isDeleted == true)
		{
			flag = 1;
		}
		return flag;
	}

	public void setIsDelete(Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	public SleepMode getSleepMode()
	{
		SleepMode sleepModeResult = SleepMode.Manual;

		if(sleepMode != null)
		{
			sleepModeResult = sleepMode;
		}

		return sleepModeResult;
	}

	public void setSleepMode(SleepMode sleepMode)
	{
		this.sleepMode = sleepMode;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(this.startDate);
		dest.writeString(this.endDate);
		// writeValue writes a type tag with the value, so a null duration survives the round trip
		// and readValue returns null.
		dest.writeValue(this.duration);
		dest.writeString(this.sleepData);
		// -1 marks a null mode, and any other value is an index into SleepMode.values(), so both
		// ends must share the same enum order. The raw field is written, so an unset mode reads
		// back as null and getSleepMode still reports Manual.
		dest.writeInt(this.sleepMode == null ? -1 : this.sleepMode.ordinal());
		dest.writeValue(this.isDeleted);
	}

	protected SleepData(Parcel in)
	{
		super(in);
		this.startDate = in.readString();
		this.endDate = in.readString();
		this.duration = (Integer)in.readValue(Integer.class.getClassLoader());
		this.sleepData = in.readString();
		int tmpSleepMode = in.readInt();
		this.sleepMode = tmpSleepMode == -1 ? null : SleepMode.values()[tmpSleepMode];
		this.isDeleted = (Boolean)in.readValue(Boolean.class.getClassLoader());
	}

	public static final Parcelable.Creator<SleepData> CREATOR = new Parcelable.Creator<SleepData>()
	{
		@Override public SleepData createFromParcel(Parcel source)
		{
			return new SleepData(source);
		}

		@Override public SleepData[] newArray(int size)
		{
			return new SleepData[size];
		}
	};
}
