/*
 * Holds one challenge's data as mutable fields with getters and setters, and carries it between
 * Android components as a Parcelable. Besides the typed setters, several properties have String
 * overloads that turn short codes into enum constants. Those overloads leave the field unchanged
 * for an unknown code and throw on a null one. writeToParcel and the protected Parcel constructor
 * must handle the same fields in the same order, writing enums as ordinals with -1 for null.
 * CREATOR links that constructor to Android's unparceling, and clone gives a shallow copy.
 */
package ixsanex.app.base.model.challenge;

import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeJoinMethod;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantType;
import ixsanex.app.base.model.enummodel.PictureType;
import ixsanex.app.base.model.enummodel.TargetInterval;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Challenge Model class
 *
 **/
public class Challenge implements Parcelable, Cloneable {

    /**
     * Identifiers and counters are boxed Integers, so "not set" is null; writeToParcel writes them
     * with writeValue so that null survives the round trip.
     */
    private Integer challengeID;
    private Integer serviceID;
    private Integer rootID;
    private ChallengeType challengeType;
    private ChallengeStatus challengeStatus;
    private ChallengeJoinMethod challengeJoinMethod;
    private ParticipantType participantType;
    /**
     * Dates and timestamps (startDate, endDate, terminateAt, finalLeaderboardAt) are kept as raw
     * strings; nothing in this class parses or checks them.
     */
    private String startDate;
    private String endDate;
    private ActivityType activityType;
    private ChallengeDataType challengeDataType;
    /**
     * Holds either an image URL or, for the picture codes handled in setImageUrl, the name of a
     * PictureType constant; setImageUrl never touches the separate pictureType field.
     */
    private String imageUrl;
    private String title;
    private String description;
    private String grandDraw;
    private String prize;
    private Integer activityTarget;
    private Integer numberOfTimes;
    private TargetInterval targetInterval;
    private Integer joinedParticipant;
    private Integer joinedTeam;
    private Boolean isDeleted;
    /**
     * Nested challenges of the same type; writeList writes each element through its own
     * writeToParcel.
     */
    private List<Challenge> cmpChallengeList;
    private PictureType pictureType;
    private String terminateAt;
    private String finalLeaderboardAt;
    private Boolean multipleTimeZone;

    public Challenge() {
    }

    /**
     * Object.clone makes a shallow copy, so the clone and the original share the same
     * cmpChallengeList instance and an element added through one shows in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getTerminateAt() {
        return terminateAt;
    }

    public void setTerminateAt(String terminateAt) {
        this.terminateAt = terminateAt;
    }

    public Integer getChallengeID() {
        return challengeID;
    }

    public void setChallengeID(Integer challengeID) {
        this.challengeID = challengeID;
    }

    public Integer getServiceID() {
        return serviceID;
    }

    public void setServiceID(Integer serviceID) {
        this.serviceID = serviceID;
    }

    public Integer getRootID() {
        return rootID;
    }

    public void setRootID(Integer rootID) {
        this.rootID = rootID;
    }

    public ChallengeType getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(ChallengeType challengeType) {
        this.challengeType = challengeType;
    }

    /**
     * Maps a challenge type code; unknown codes leave the type unchanged.
     */
    public void setChallengeType(String condition) {
        // Codes are compared ignoring case, so "ind" and "IND" both give CHALLENGE; a null
        // condition throws NullPointerException because equalsIgnoreCase is called on it.
        if (condition.equalsIgnoreCase("IND")) {
            challengeType = ChallengeType.CHALLENGE;
        } else if (condition.equalsIgnoreCase("CAM")) {
            challengeType = ChallengeType.CAMPAIGN_CHALLENGE;
        }
    }

    public ChallengeStatus getChallengeStatus() {
        return challengeStatus;
    }

    public void setChallengeStatus(ChallengeStatus challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    /**
     * Maps a challenge status code; unknown codes leave the status unchanged.
     */
    public void setChallengeStatus(String condition) {
        // Example: "ong" sets IN_PROGRESS, while "XYZ" matches no branch, so an earlier value such
        // as SCHEDULED is kept.
        if (condition.equalsIgnoreCase("SCH")) {
            challengeStatus = ChallengeStatus.SCHEDULED;
        } else if (condition.equalsIgnoreCase("ONG")) {
            challengeStatus = ChallengeStatus.IN_PROGRESS;
        } else if (condition.equalsIgnoreCase("CMP")) {
            challengeStatus = ChallengeStatus.COMPLETED;
        } else if (condition.equalsIgnoreCase("TMD")) {
            challengeStatus = ChallengeStatus.TERMINATED;
        } else if (condition.equalsIgnoreCase("DRF")) {
            challengeStatus = ChallengeStatus.DRAFT;
        }
    }

    public ChallengeJoinMethod getChallengeJoinMethod() {
        return challengeJoinMethod;
    }

    public void setChallengeJoinMethod(ChallengeJoinMethod challengeJoinMethod) {
        this.challengeJoinMethod = challengeJoinMethod;
    }

    /**
     * Maps a join method code; unknown codes leave the join method unchanged.
     */
    public void setChallengeJoinMethod(String condition) {
        if (condition.equalsIgnoreCase("OPE")) {
            challengeJoinMethod = ChallengeJoinMethod.OPEN;
        } else if (condition.equalsIgnoreCase("SLE")) {
            challengeJoinMethod = ChallengeJoinMethod.SELECTION;
        }
    }

    public ParticipantType getParticipantType() {
        return participantType;
    }

    public void setParticipantType(ParticipantType participantType) {
        this.participantType = participantType;
    }

    /**
     * Maps a participant type code; unknown codes leave the type unchanged.
     */
    public void setParticipantType(String condition) {
        // Here "IND" means INDIVIDUAL, while setChallengeType(String) reads the same code as
        // CHALLENGE; each setter reads codes only in its own context.
        if (condition.equalsIgnoreCase("IND")) {
            participantType = ParticipantType.INDIVIDUAL;
        } else if (condition.equalsIgnoreCase("TEA")) {
            participantType = ParticipantType.TEAM;
        }
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    /**
     * Maps an activity type code; unknown codes leave the type unchanged.
     */
    public void setActivityType(String condition) {
        // Six codes map to six ActivityType constants, compared ignoring case; any other code
        // keeps the previous activity type.
        if (condition.equalsIgnoreCase("HDT")) {
            activityType = ActivityType.HitAverageDailyStepsMultipleTimes;
        } else if (condition.equalsIgnoreCase("HTT")) {
            activityType = ActivityType.HitStepsTargetMultipleTimes;
        } else if (condition.equalsIgnoreCase("MDT")) {
            activityType = ActivityType.HighestAverageDailySteps;
        } else if (condition.equalsIgnoreCase("MST")) {
            activityType = ActivityType.HighestSteps;
        } else if (condition.equalsIgnoreCase("HDM")) {
            activityType = ActivityType.HitAverageDailyIntensityMultipleTimes;
        } else if (condition.equalsIgnoreCase("HTM")) {
            activityType = ActivityType.HitIntensityTargetMultipleTimes;
        }
    }

    public ChallengeDataType getChallengeDataType() {
        return challengeDataType;
    }

    public void setChallengeDataType(ChallengeDataType challengeDataType) {
        this.challengeDataType = challengeDataType;
    }

    /**
     * Maps a data type code; unknown codes leave the data type unchanged.
     */
    public void setChallengeDataType(String condition) {
        // "STP" yields STEPS here, while setImageUrl reads "STP" as a picture code; the two
        // setters do not affect each other.
        if (condition.equalsIgnoreCase("STP")) {
            challengeDataType = ChallengeDataType.STEPS;
        } else if (condition.equalsIgnoreCase("ITM")) {
            challengeDataType = ChallengeDataType.INTENSITY;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Picture codes are stored as the matching PictureType name; other values as given.
     */
    public void setImageUrl(String imageUrl) {
        // Example: "trp" is stored as "TROPHY", and a real URL passes through unchanged. A null
        // argument throws NullPointerException, which is why ChallengeBuilder checks for null
        // before calling this. A stored name such as "LOCATION" matches no code, so applying the
        // mapping twice gives the same result.
        if (imageUrl.equalsIgnoreCase("LOC")) {
            this.imageUrl = PictureType.LOCATION.name();
        } else if (imageUrl.equalsIgnoreCase("TIM")) {
            this.imageUrl = PictureType.TIME.name();
        } else if (imageUrl.equalsIgnoreCase("STP")) {
            this.imageUrl = PictureType.STEP.name();
        } else if (imageUrl.equalsIgnoreCase("TRP")) {
            this.imageUrl = PictureType.TROPHY.name();
        } else {
            this.imageUrl = imageUrl;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGrandDraw() {
        return grandDraw;
    }

    public void setGrandDraw(String grandDraw) {
        this.grandDraw = grandDraw;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public Integer getActivityTarget() {
        return activityTarget;
    }

    public void setActivityTarget(Integer activityTarget) {
        this.activityTarget = activityTarget;
    }

    public Integer getNumberOfTimes() {
        return numberOfTimes;
    }

    public void setNumberOfTimes(Integer numberOfTimes) {
        this.numberOfTimes = numberOfTimes;
    }

    public TargetInterval getTargetInterval() {
        return targetInterval;
    }

    public void setTargetInterval(TargetInterval targetInterval) {
        this.targetInterval = targetInterval;
    }

    public Integer getJoinedParticipant() {
        return joinedParticipant;
    }

    public void setJoinedParticipant(Integer joinedParticipant) {
        this.joinedParticipant = joinedParticipant;
    }

    public Integer getJoinedTeam() {
        return joinedTeam;
    }

    public void setJoinedTeam(Integer joinedTeam) {
        this.joinedTeam = joinedTeam;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public List<Challenge> getCmpChallengeList() {
        return cmpChallengeList;
    }

    public void setCmpChallengeList(List<Challenge> cmpChallengeList) {
        this.cmpChallengeList = cmpChallengeList;
    }

    public PictureType getPictureType() {
        return pictureType;
    }

    public void setPictureType(PictureType pictureType) {
        this.pictureType = pictureType;
    }

    public String getFinalLeaderboardAt() {
        return finalLeaderboardAt;
    }

    public void setFinalLeaderboardAt(String finalLeaderboardAt) {
        this.finalLeaderboardAt = finalLeaderboardAt;
    }

    public Boolean getMultipleTimeZone() {
        return multipleTimeZone;
    }

    public void setMultipleTimeZone(Boolean multipleTimeZone) {
        this.multipleTimeZone = multipleTimeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.challengeID);
        dest.writeValue(this.serviceID);
        dest.writeValue(this.rootID);
        // An enum is written as its ordinal, with -1 for null. The reader indexes values() with
        // that number, so both sides rely on the same order of constants. Example: a null
        // challengeType writes -1 and reads back as null.
        dest.writeInt(this.challengeType == null ? -1 : this.challengeType.ordinal());
        dest.writeInt(this.challengeStatus == null ? -1 : this.challengeStatus.ordinal());
        dest.writeInt(this.challengeJoinMethod == null ? -1 : this.challengeJoinMethod.ordinal());
        dest.writeInt(this.participantType == null ? -1 : this.participantType.ordinal());
        // writeString accepts null and readString returns it as null, so strings need no extra
        // marker.
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.activityType == null ? -1 : this.activityType.ordinal());
        dest.writeInt(this.challengeDataType == null ? -1 : this.challengeDataType.ordinal());
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.grandDraw);
        dest.writeString(this.prize);
        dest.writeValue(this.activityTarget);
        dest.writeValue(this.numberOfTimes);
        dest.writeInt(this.targetInterval == null ? -1 : this.targetInterval.ordinal());
        dest.writeValue(this.joinedParticipant);
        dest.writeValue(this.joinedTeam);
        dest.writeValue(this.isDeleted);
        dest.writeList(this.cmpChallengeList);
        dest.writeInt(this.pictureType == null ? -1 : this.pictureType.ordinal());
        dest.writeString(this.terminateAt);
        dest.writeString(this.finalLeaderboardAt);
        dest.writeValue(this.multipleTimeZone);
    }

    /**
     * Called from CREATOR.createFromParcel. It reads values in exactly the order writeToParcel
     * wrote them, so one mismatch shifts every later field.
     */
    protected Challenge(Parcel in) {
        // readValue returns the boxed value, or null, as written by writeValue; the cast relies on
        // the matching writeValue call having written an Integer.
        this.challengeID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.serviceID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rootID = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpChallengeType = in.readInt();
        this.challengeType = tmpChallengeType == -1 ? null : ChallengeType.values()[tmpChallengeType];
        int tmpChallengeStatus = in.readInt();
        this.challengeStatus = tmpChallengeStatus == -1 ? null : ChallengeStatus.values()[tmpChallengeStatus];
        int tmpChallengeJoinMethod = in.readInt();
        this.challengeJoinMethod = tmpChallengeJoinMethod == -1 ? null : ChallengeJoinMethod.values()[tmpChallengeJoinMethod];
        int tmpParticipantType = in.readInt();
        this.participantType = tmpParticipantType == -1 ? null : ParticipantType.values()[tmpParticipantType];
        this.startDate = in.readString();
        this.endDate = in.readString();
        int tmpActivityType = in.readInt();
        this.activityType = tmpActivityType == -1 ? null : ActivityType.values()[tmpActivityType];
        int tmpChallengeDataType = in.readInt();
        this.challengeDataType = tmpChallengeDataType == -1 ? null : ChallengeDataType.values()[tmpChallengeDataType];
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.grandDraw = in.readString();
        this.prize = in.readString();
        this.activityTarget = (Integer) in.readValue(Integer.class.getClassLoader());
        this.numberOfTimes = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpTargetInterval = in.readInt();
        this.targetInterval = tmpTargetInterval == -1 ? null : TargetInterval.values()[tmpTargetInterval];
        this.joinedParticipant = (Integer) in.readValue(Integer.class.getClassLoader());
        this.joinedTeam = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isDeleted = (Boolean) in.readValue(Integer.class.getClassLoader());
        // A fresh ArrayList is assigned before readList fills it, so after unparceling
        // cmpChallengeList is a list, possibly empty, rather than null.
        this.cmpChallengeList = new ArrayList<Challenge>();
        in.readList(this.cmpChallengeList, Individual.class.getClassLoader());
        int tmpPictureType = in.readInt();
        this.pictureType = tmpPictureType == -1 ? null : PictureType.values()[tmpPictureType];
        this.terminateAt = in.readString();
        this.finalLeaderboardAt = in.readString();
        this.multipleTimeZone = (Boolean) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild Challenge objects from a Parcel,
     * including the nested ones in cmpChallengeList; newArray lets it allocate typed arrays.
     */
    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel source) {
            return new Challenge(source);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };
}
