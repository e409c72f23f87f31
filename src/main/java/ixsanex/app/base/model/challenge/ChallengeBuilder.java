/*
 * Collects values through chained setter methods, then builds one of five model objects:
 * Challenge, IndividualChallengeProgress, TeamChallengeProgress, Individual or Team. Each create
 * method copies only the fields it needs from the shared pool. Because IDs such as challengeID,
 * teamID and individualID are shared, one configured builder can produce a challenge, a team and
 * their progress objects with matching IDs. The code-mapping methods repeat the rules of
 * Challenge's String setters. Each create call returns a new object, but reference fields such as
 * cmpChallengeList are handed over as is.
 */
package ixsanex.app.base.model.challenge;

import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeJoinMethod;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;
import ixsanex.app.base.model.enummodel.ParticipantType;
import ixsanex.app.base.model.enummodel.PictureType;
import ixsanex.app.base.model.enummodel.TargetInterval;

import java.util.List;

/**
 * Challenge Model builder class
 *
 **/
public class ChallengeBuilder {

    /**
     * Create new Challenge
     */
    public Challenge createChallenge(){
        Challenge challenge = new Challenge();
        challenge.setChallengeID(this.challengeID);
        challenge.setServiceID(this.serviceID);
        challenge.setRootID(this.rootID);
        challenge.setChallengeType(this.challengeType);
        challenge.setChallengeStatus(this.challengeStatus);
        challenge.setChallengeJoinMethod(this.challengeJoinMethod);
        challenge.setParticipantType(this.participantType);
        challenge.setStartDate(this.startDate);
        challenge.setEndDate(this.endDate);
        challenge.setActivityType(this.activityType);
        challenge.setChallengeDataType(this.challengeDataType);
        // Challenge.setImageUrl calls equalsIgnoreCase on its argument and would throw on null, so
        // the call is made only when a value was set; otherwise the Challenge keeps a null
        // imageUrl.
        if (this.imageUrl != null) {
            challenge.setImageUrl(this.imageUrl);
        }
        challenge.setTitle(this.title);
        challenge.setDescription(this.description);
        challenge.setGrandDraw(this.grandDraw);
        challenge.setPrize(this.prize);
        challenge.setActivityTarget(this.activityTarget);
        challenge.setNumberOfTimes(this.numberOfTimes);
        challenge.setTargetInterval(this.targetInterval);
        challenge.setJoinedParticipant(this.joinedParticipant);
        challenge.setJoinedTeam(this.joinedTeam);
        challenge.setDeleted(this.isDeleted);
        challenge.setCmpChallengeList(this.cmpChallengeList);
        return challenge;
    }

    /**
     * Create new Individual Challenge Progress
     */
    public IndividualChallengeProgress createIndividualChallengeProgress() {
        IndividualChallengeProgress individualChallengeProgress = new IndividualChallengeProgress();
        individualChallengeProgress.setChallengeID(this.challengeID);
        individualChallengeProgress.setTeamID(this.teamID);
        individualChallengeProgress.setIndividualID(this.individualID);
        individualChallengeProgress.setIndividualRank(this.individualRank);
        individualChallengeProgress.setTeamRank(this.teamRank);
        individualChallengeProgress.setParticipantStatus(this.participantStatus);
        individualChallengeProgress.setReplacement(this.replacement);
        individualChallengeProgress.setValue(this.value);
        individualChallengeProgress.setUpdatedAt(this.updatedAt);
        return individualChallengeProgress;
    }

    /**
     * Create new Team Challenge Progress
     */
    public TeamChallengeProgress createTeamChallengeProgress(){
        TeamChallengeProgress teamChallengeProgress = new TeamChallengeProgress();
        teamChallengeProgress.setChallengeID(this.challengeID);
        teamChallengeProgress.setTeamID(this.teamID);
        teamChallengeProgress.setRank(this.rank);
        teamChallengeProgress.setValue(this.value);
        teamChallengeProgress.setUpdatedAt(this.updatedAt);
        teamChallengeProgress.setTeamAverage(this.teamAverage);
        return teamChallengeProgress;
    }

    /**
     * Create new Individual
     */
    public Individual createIndividual(){
        Individual individual = new Individual();
        individual.setIndividualID(this.individualID);
        individual.setIxsanexUserID(this.ixsanexUserID);
        individual.setUserName(this.userName);
        individual.setOrgHierarchy(this.orgHierarchy);
        return individual;
    }

    /**
     * Create new Team
     */
    public Team createTeam(){
        Team team = new Team();
        team.setTeamID(this.teamID);
        team.setName(this.teamName);
        team.setParticipantNo(this.participantNo);
        return team;
    }

    /**
     * Fields for the progress, individual and team objects; any that no chained method sets stay
     * null and are passed on as null.
     */
    private Integer rank;
    private Float value;
    private String updatedAt;
    private Integer ixsanexUserID;
    private Integer individualID;
    private Integer individualRank;
    private Integer teamID;
    private Integer teamRank;
    private Integer teamAverage;
    private ParticipantStatus participantStatus;
    private String userName;
    private String orgHierarchy;
    private Integer participantNo;
    private String teamName;
    private Boolean replacement;

    /**
     * BUILDER METHODS FOR CHALLENGE
     */

    private Integer challengeID;
    private Integer serviceID;
    private Integer rootID;
    private ChallengeType challengeType;
    private ChallengeStatus challengeStatus;
    private ChallengeJoinMethod challengeJoinMethod;
    private ParticipantType participantType;
    private String startDate;
    private String endDate;
    private ActivityType activityType;
    private ChallengeDataType challengeDataType;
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
    private List<Challenge> cmpChallengeList;

    /**
     * The int parameter is boxed into the Integer field. If this method is never called, the field
     * stays null and createChallenge stores null.
     */
    public ChallengeBuilder challengeID(int challengeID) {
        this.challengeID = challengeID;
        return this;
    }

    public ChallengeBuilder serviceID(int serviceID) {
        this.serviceID = serviceID;
        return this;
    }

    public ChallengeBuilder rootID(int rootID){
        this.rootID = rootID;
        return this;
    }

    /**
     * Same mapping as Challenge.setChallengeType(String): the code is compared ignoring case, an
     * unknown code keeps the previous value and null throws NullPointerException. In every case
     * that does not throw, the builder is returned so chaining can go on.
     */
    public ChallengeBuilder challengeType(String condition) {
        if (condition.equalsIgnoreCase("IND")) {
            this.challengeType = ChallengeType.CHALLENGE;
        } else if (condition.equalsIgnoreCase("CAM")) {
            this.challengeType = ChallengeType.CAMPAIGN_CHALLENGE;
        }
        return this;
    }

    /**
     * Example: challengeStatus("SCH") then challengeStatus("XYZ") leaves SCHEDULED, because the
     * second code matches no branch.
     */
    public ChallengeBuilder challengeStatus(String condition) {
        if (condition.equalsIgnoreCase("SCH")) {
            this.challengeStatus = ChallengeStatus.SCHEDULED;
        } else if (condition.equalsIgnoreCase("ONG")) {
            this.challengeStatus = ChallengeStatus.IN_PROGRESS;
        } else if (condition.equalsIgnoreCase("CMP")) {
            this.challengeStatus = ChallengeStatus.COMPLETED;
        } else if (condition.equalsIgnoreCase("TMD")) {
            this.challengeStatus = ChallengeStatus.TERMINATED;
        } else if (condition.equalsIgnoreCase("DRF")) {
            this.challengeStatus = ChallengeStatus.DRAFT;
        }
        return this;
    }

    public ChallengeBuilder challengeJoinMethod(String condition) {
        if (condition.equalsIgnoreCase("OPE")) {
            this.challengeJoinMethod = ChallengeJoinMethod.OPEN;
        } else if (condition.equalsIgnoreCase("SLE")) {
            this.challengeJoinMethod = ChallengeJoinMethod.SELECTION;
        }
        return this;
    }

    /**
     * "IND" maps to INDIVIDUAL here, independently of the CHALLENGE meaning that challengeType
     * gives the same code.
     */
    public ChallengeBuilder participantType(String condition) {
        if (condition.equalsIgnoreCase("IND")) {
            this.participantType = ParticipantType.INDIVIDUAL;
        } else if (condition.equalsIgnoreCase("TEA")) {
            this.participantType = ParticipantType.TEAM;
        }
        return this;
    }

    public ChallengeBuilder startDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public ChallengeBuilder endDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    /**
     * Six codes select an ActivityType constant; an unknown code keeps the earlier choice.
     */
    public ChallengeBuilder activityType(String condition) {
        if (condition.equalsIgnoreCase("HDT")) {
            this.activityType = ActivityType.HitAverageDailyStepsMultipleTimes;
        } else if (condition.equalsIgnoreCase("HTT")) {
            this.activityType = ActivityType.HitStepsTargetMultipleTimes;
        } else if (condition.equalsIgnoreCase("MDT")) {
            this.activityType = ActivityType.HighestAverageDailySteps;
        } else if (condition.equalsIgnoreCase("MST")) {
            this.activityType = ActivityType.HighestSteps;
        } else if (condition.equalsIgnoreCase("HDM")) {
            this.activityType = ActivityType.HitAverageDailyIntensityMultipleTimes;
        } else if (condition.equalsIgnoreCase("HTM")) {
            this.activityType = ActivityType.HitIntensityTargetMultipleTimes;
        }
        return this;
    }

    public ChallengeBuilder challengeDataType(String condition) {
        if (condition.equalsIgnoreCase("STP")) {
            this.challengeDataType = ChallengeDataType.STEPS;
        } else if (condition.equalsIgnoreCase("ITM")) {
            this.challengeDataType = ChallengeDataType.INTENSITY;
        }
        return this;
    }

    /**
     * Picture codes are already turned into PictureType names here, and createChallenge then
     * passes the result through Challenge.setImageUrl again. There a name such as "STEP" matches
     * no code and is kept: "stp" becomes "STEP" here and stays "STEP" in the Challenge. A null
     * argument throws NullPointerException.
     */
    public ChallengeBuilder imageUrl(String imageUrl) {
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

        return this;
    }

    public ChallengeBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ChallengeBuilder description(String description) {
        this.description = description;
        return this;
    }

    public ChallengeBuilder grandDraw(String grandDraw) {
        this.grandDraw = grandDraw;
        return this;
    }

    public ChallengeBuilder prize(String prize) {
        this.prize = prize;
        return this;
    }

    public ChallengeBuilder activityTarget(int activityTarget) {
        this.activityTarget = activityTarget;
        return this;
    }

    public ChallengeBuilder numberOfTimes(int numberOfTimes) {
        this.numberOfTimes = numberOfTimes;
        return this;
    }

    /**
     * Takes the enum directly; unlike the other enum-valued fields, targetInterval has no code
     * mapping.
     */
    public ChallengeBuilder targetInterval(TargetInterval targetInterval) {
        this.targetInterval = targetInterval;
        return this;
    }

    public ChallengeBuilder joinedParticipant(int joinedParticipant) {
        this.joinedParticipant = joinedParticipant;
        return this;
    }

    public ChallengeBuilder joinedTeam(int joinTeam) {
        this.joinedTeam = joinTeam;
        return this;
    }

    /**
     * Takes a Boolean, so null is accepted and copied to the Challenge as is.
     */
    public ChallengeBuilder isDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
        return this;
    }

    /**
     * The list is kept by reference, not copied, so every Challenge created afterwards holds this
     * same list and sees later changes to it.
     */
    public ChallengeBuilder cmpChallengeList(List<Challenge> cmpChallengeList) {
        this.cmpChallengeList = cmpChallengeList;
        return this;
    }

    /**
     * Individual Challenge Progress Builder Method
     */

    public ChallengeBuilder individualID(int individualID){
        this.individualID = individualID;
        return this;
    }

    public ChallengeBuilder teamID(int teamID){
        this.teamID = teamID;
        return this;
    }

    /**
     * updatedAt is copied into both progress objects but not into a Challenge.
     */
    public ChallengeBuilder updatedAt(String updatedAt){
        this.updatedAt = updatedAt;
        return this;
    }

    public ChallengeBuilder ixsanexUserID(int ixsanexUserID){
        this.ixsanexUserID = ixsanexUserID;
        return this;
    }

    public ChallengeBuilder userName(String userName) {
        this.userName = userName;
        return this;
    }

    public ChallengeBuilder orgHierarchy(String orgHierarchy) {
        this.orgHierarchy = orgHierarchy;
        return this;
    }

    public ChallengeBuilder participantNo(int participantNo){
        this.participantNo = participantNo;
        return this;
    }

    public ChallengeBuilder teamName(String teamName){
        this.teamName = teamName;
        return this;
    }
}
