/*
 * Records one individual's standing in a challenge: IDs, individual and team rank, participant
 * status, a replacement flag with the ID it replaces for, a float value and an update time string.
 * Status can be set from the enum or from a one-letter code. writeToParcel and the protected
 * Parcel constructor copy every field through an Android Parcel in one shared order. The status
 * enum travels as its ordinal, with -1 for null, so the reader depends on ParticipantStatus
 * keeping the same constant order as the writer.
 */
package ixsanex.app.base.model.challenge;

import ixsanex.app.base.model.enummodel.ParticipantStatus;

import android.os.Parcel;
import android.os.Parcelable;

public class IndividualChallengeProgress implements Parcelable
{
    private Integer challengeID;
    private Integer teamID;
    private Integer individualID;
    private Integer individualRank;
    private Integer teamRank;
    private ParticipantStatus participantStatus;
    private Boolean replacement;
    private Float value;
    private String updatedAt;
    private Integer replaceFor;

    public IndividualChallengeProgress()
    {
    }

    public Integer getReplaceFor()
    {
        return replaceFor;
    }

    public void setReplaceFor(Integer replaceFor)
    {
        this.replaceFor = replaceFor;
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

    public Integer getIndividualID()
    {
        return individualID;
    }

    public void setIndividualID(Integer individualID)
    {
        this.individualID = individualID;
    }

    public Integer getIndividualRank()
    {
        return individualRank;
    }

    public void setIndividualRank(Integer individualRank)
    {
        this.individualRank = individualRank;
    }

    public Integer getTeamRank()
    {
        return teamRank;
    }

    public void setTeamRank(Integer teamRank)
    {
        this.teamRank = teamRank;
    }

    public ParticipantStatus getParticipantStatus()
    {
        return participantStatus;
    }

    public void setParticipantStatus(ParticipantStatus participantStatus)
    {
        this.participantStatus = participantStatus;
    }

    /**
     * Maps single-letter codes case-insensitively: "I" or "i" gives AVAILABLE, "A" gives ACTIVE
     * and "W" gives WITHDRAWN. Any other letter leaves the current status unchanged rather than
     * clearing it. The argument must not be null, since equalsIgnoreCase is called on it.
     */
    public void setParticipantStatus(String participantStatus)
    {
        if (participantStatus.equalsIgnoreCase("I"))
        {
            this.participantStatus = ParticipantStatus.AVAILABLE;
        }
        else if (participantStatus.equalsIgnoreCase("A"))
        {
            this.participantStatus = ParticipantStatus.ACTIVE;
        }
        else if (participantStatus.equalsIgnoreCase("W"))
        {
            this.participantStatus = ParticipantStatus.WITHDRAWN;
        }

    }

    public Boolean getReplacement()
    {
        return replacement;
    }

    public void setReplacement(Boolean replacement)
    {
        this.replacement = replacement;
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
        // Fields must be written in exactly the order the Parcel constructor reads them, so a new
        // field has to go at the same position in both.
        dest.writeValue(this.challengeID);
        dest.writeValue(this.teamID);
        dest.writeValue(this.individualID);
        dest.writeValue(this.individualRank);
        dest.writeValue(this.teamRank);
        // Stores the enum as its ordinal, for example WITHDRAWN as 2, with -1 standing for null
        // because ordinals start at 0.
        dest.writeInt(this.participantStatus == null ? -1 : this.participantStatus.ordinal());
        dest.writeValue(this.replacement);
        // Unlike the Integer fields, value is written as a primitive float, so it is unboxed here
        // and must be set before parceling; it always reads back as a non-null Float.
        dest.writeFloat(this.value);
        dest.writeString(this.updatedAt);
        dest.writeValue(this.replaceFor);
    }

    protected IndividualChallengeProgress(Parcel in)
    {
        this.challengeID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.teamID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.individualID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.individualRank = (Integer) in.readValue(Integer.class.getClassLoader());
        this.teamRank = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpParticipantStatus = in.readInt();
        // Turns the stored ordinal back into a constant: -1 gives null, and 1 gives
        // ParticipantStatus.values()[1], which is ACTIVE.
        this.participantStatus = tmpParticipantStatus == -1 ? null : ParticipantStatus.values()[tmpParticipantStatus];
        this.replacement = (Boolean) in.readValue(Integer.class.getClassLoader());
        this.value = in.readFloat();
        this.updatedAt = in.readString();
        this.replaceFor = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<IndividualChallengeProgress> CREATOR = new Parcelable.Creator<IndividualChallengeProgress>()
    {
        @Override
        public IndividualChallengeProgress createFromParcel(Parcel source)
        {
            return new IndividualChallengeProgress(source);
        }

        @Override
        public IndividualChallengeProgress[] newArray(int size)
        {
            return new IndividualChallengeProgress[size];
        }
    };
}
