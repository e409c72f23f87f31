package ixsanex.app.base.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one team in a challenge. teamAverage is an Integer while value is a Float.
 */
public class TeamChallengeProgress implements Parcelable
{
    private Integer challengeID;
    private Integer teamID;
    private Integer rank;
    private Float value;
    private String updatedAt;
    private Integer teamAverage;

    public TeamChallengeProgress()
    {
    }

    public Integer getChallengeID()
    {
        return challengeID;
    }

    public void setChallengeID(Integer challengeID)
    {
        this.challengeID = challengeID;
    }

    public Integer getTeamID()
    {
        return teamID;
    }

    public void setTeamID(Integer teamID)
    {
        this.teamID = teamID;
    }

    public Integer getRank()
    {
        return rank;
    }

    public void setRank(Integer rank)
    {
        this.rank = rank;
    }

    public Float getValue()
    {
        return value;
    }

    public void setValue(Float value)
    {
        this.value = value;
    }

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public Integer getTeamAverage()
    {
        return teamAverage;
    }

    public void setTeamAverage(Integer teamAverage)
    {
        this.teamAverage = teamAverage;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.challengeID);
        dest.writeValue(this.teamID);
        dest.writeValue(this.rank);
        // writeFloat unboxes value, so a null value throws here; the other fields can be null.
        dest.writeFloat(this.value);
        dest.writeString(this.updatedAt);
        dest.writeValue(this.teamAverage);
    }

    /**
     * Read order must match writeToParcel. value is always non-null after a read.
     */
    protected TeamChallengeProgress(Parcel in)
    {
        this.challengeID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.teamID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
        this.value = in.readFloat();
        this.updatedAt = in.readString();
        this.teamAverage = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<TeamChallengeProgress> CREATOR = new Parcelable.Creator<TeamChallengeProgress>()
    {
        @Override
        public TeamChallengeProgress createFromParcel(Parcel source)
        {
            return new TeamChallengeProgress(source);
        }

        @Override
        public TeamChallengeProgress[] newArray(int size)
        {
            return new TeamChallengeProgress[size];
        }
    };
}
