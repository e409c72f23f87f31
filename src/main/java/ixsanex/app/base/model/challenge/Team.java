/*
 * Plain Parcelable bean for a challenge team. writeToParcel and the protected Parcel constructor
 * move its three fields in the same order: ID, name, member count.
 */
package ixsanex.app.base.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team taking part in a team challenge: its ID, name and number of members. Stored in the Team
 * table by TeamDAO.
 */
public class Team implements Parcelable
{
    private Integer teamID;
    private String name;
    /**
     * Boxed, so an unknown member count is null, not 0.
     */
    private Integer participantNo;

    public Team()
    {
    }

    public Integer getTeamID()
    {
        return teamID;
    }

    public void setTeamID(Integer teamID)
    {
        this.teamID = teamID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getParticipantNo()
    {
        return participantNo;
    }

    public void setParticipantNo(Integer participantNo)
    {
        this.participantNo = participantNo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeValue tags the value's type, so a null ID or count comes back as null through
        // readValue instead of turning into 0.
        dest.writeValue(this.teamID);
        dest.writeString(this.name);
        dest.writeValue(this.participantNo);
    }

    protected Team(Parcel in)
    {
        // Reads must follow the write order exactly; swapping two lines here shifts every later
        // field.
        this.teamID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.participantNo = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Team> CREATOR = new Creator<Team>()
    {
        @Override
        public Team createFromParcel(Parcel source)
        {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size)
        {
            return new Team[size];
        }
    };
}
