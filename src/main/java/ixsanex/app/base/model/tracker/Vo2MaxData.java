/*
 * Holds one VO2 max reading (a float value, a fitness age and a fitness level) on top of the
 * DeviceData fields, and moves it across Parcels. Every field starts null and the getters return
 * it unchanged, with no defaulting. writeToParcel lets DeviceData write first and then appends
 * three values, and the Parcel constructor reads them back in that same order.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.FitnessLevel;

import android.os.Parcel;
import android.os.Parcelable;

public class Vo2MaxData extends DeviceData implements Parcelable
{
	private Float vo2max;
	private Integer fitnessAge;
	private FitnessLevel fitnessLevel;

	public Float getVo2max()
	{
		return vo2max;
	}

	public void setVo2max(Float vo2max)
	{
		this.vo2max = vo2max;
	}

	public Integer getFitnessAge()
	{
		return fitnessAge;
	}

	public void setFitnessAge(Integer fitnessAge)
	{
		this.fitnessAge = fitnessAge;
	}

	public FitnessLevel getFitnessLevel()
	{
		return fitnessLevel;
	}

	public void setFitnessLevel(FitnessLevel fitnessLevel)
	{
		this.fitnessLevel = fitnessLevel;
	}

	public Vo2MaxData()
	{
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// writeValue tags each boxed value with its type, so null survives and comes back as null
		// from readValue.
		dest.writeValue(this.vo2max);
		dest.writeValue(this.fitnessAge);
		// -1 stands for a null level, and any other value indexes FitnessLevel.values(), so the
		// enum order must match on both ends.
		dest.writeInt(this.fitnessLevel == null ? -1 : this.fitnessLevel.ordinal());
	}

	protected Vo2MaxData(Parcel in)
	{
		super(in);
		this.vo2max = (Float)in.readValue(Float.class.getClassLoader());
		this.fitnessAge = (Integer)in.readValue(Integer.class.getClassLoader());
		int tmpFitnessLevel = in.readInt();
		this.fitnessLevel = tmpFitnessLevel == -1 ? null : FitnessLevel.values()[tmpFitnessLevel];
	}

	public static final Parcelable.Creator<Vo2MaxData> CREATOR = new Parcelable.Creator<Vo2MaxData>()
	{
		@Override public Vo2MaxData createFromParcel(Parcel source)
		{
			return new Vo2MaxData(source);
		}

		@Override public Vo2MaxData[] newArray(int size)
		{
			return new Vo2MaxData[size];
		}
	};
}
