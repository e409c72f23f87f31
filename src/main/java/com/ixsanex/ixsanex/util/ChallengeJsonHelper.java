/*
 * Turns JSON response strings from the challenge service into model objects: challenges,
 * organisations, individual and team progress rows, participants, teams, a status code and a user
 * profile. Each public extract method parses the string into a map through GsonHelper and then
 * either hands it to a private process method or walks it inline. Every public method logs and
 * swallows any exception, so callers get an empty list, 1000 or null instead of an error. Numeric
 * JSON fields are read through Double casts and truncated to int or float, and timestamps are cut
 * to a fixed-length prefix. Progress parsing resolves an ActivityType for each challenge and uses
 * it to choose which numeric key becomes the progress value. The class keeps no state between
 * calls, so the methods can be called in any order.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.ChallengeBuilder;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Organisation;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.PictureType;
import ixsanex.app.base.model.user.IxsanexUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeJsonHelper {

    /**
     * Returns the challenges parsed from the response. The result of processChallengeData is
     * assigned only once that method returns. So any exception inside it, such as a missing
     * required field, a short timestamp or a non-Double number, discards every challenge already
     * built and returns the empty list created up front.
     */
    public static List<Challenge> extractChallengeData(String jsonData) {
        List<Challenge> challengeList = new ArrayList<Challenge>();
        try {

            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            challengeList = processChallengeData(dataMap);

        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }

        return challengeList;
    }


    /**
     * Builds one Challenge per map found under "Challenge" (a single object) or "Challenges" (an
     * array). When both keys exist, only the single object is read. With neither key the result is
     * empty. A null value under "Challenges" makes size() throw, and the caller turns that into an
     * empty list.
     */
    private static List<Challenge> processChallengeData(Map<String, Object> dataMap) {
        List<Challenge> list = new ArrayList<Challenge>();
        List<Map<String, Object>> challengeMapList = new ArrayList<Map<String, Object>>();

        Map<String, Object> challengeMap;
        if (dataMap.containsKey("Challenge") || dataMap.containsKey("Challenges")) {
            if (dataMap.containsKey("Challenge")) {
                // Process only one challenge
                challengeMapList.add((Map<String, Object>) dataMap.get("Challenge"));
            } else if (dataMap.containsKey("Challenges")) {
                // Process multiple challenges
                challengeMapList = (List<Map<String, Object>>) dataMap.get("Challenges");
            }

            // Null entries in the array are skipped. Any other entry missing a required numeric
            // field such as ID or ServiceID throws a NullPointerException when the Double is
            // unboxed, and that aborts the whole batch.
            for (int i = 0; i < challengeMapList.size(); i++) {
                challengeMap = challengeMapList.get(i);

                if (challengeMap != null) {

                    // Required parameter
                    Challenge challenge = new ChallengeBuilder()
                            .challengeID(((Double) challengeMap.get("ID")).intValue())
                            .serviceID(((Double) challengeMap.get("ServiceID")).intValue())
                            .title((String) challengeMap.get("Name"))
                            .description((String) challengeMap.get("Description"))
                            .challengeType((String) challengeMap.get("Type"))
                            .challengeJoinMethod((String) challengeMap.get("JoinMethod"))
                            .participantType((String) challengeMap.get("ParticipantType"))
                            .activityType((String) challengeMap.get("ActivityType"))
                            .challengeStatus((String) challengeMap.get("Status"))
                            .prize((String) challengeMap.get("PrizeDesc"))
                            .isDeleted((Boolean) challengeMap.get("Deleted"))
                            .createChallenge();

                    // Non-compulsory
                    if (challengeMap.containsKey("StartAt")) {
                        // Keeps only the first 19 characters of the timestamp text. A shorter
                        // value throws StringIndexOutOfBoundsException, and a present key with a
                        // null value throws NullPointerException; either one ends the whole parse.
                        // EndAt, TerminatedAt and FinalLeaderboadDate below are cut the same way.
                        challenge.setStartDate(challengeMap.get("StartAt").toString().substring(0,19));
                    }
                    if (challengeMap.containsKey("EndAt")) {
                        challenge.setEndDate(challengeMap.get("EndAt").toString().substring(0,19));
                    }
                    if (challengeMap.containsKey("ParentID")) {
                        // ParentID is stored as the root ID. Like the other optional numbers it is
                        // truncated from Double, so 42.0 becomes 42 and 3.9 becomes 3.
                        challenge.setRootID((((Double) challengeMap.get("ParentID")).intValue()));
                    }
                    if (challengeMap.containsKey("ParticipantNo")) {
                        challenge.setJoinedParticipant(((Double) challengeMap.get("ParticipantNo")).intValue());
                    }
                    if (challengeMap.containsKey("TeamNo")) {
                        challenge.setJoinedTeam(((Double) challengeMap.get("TeamNo")).intValue());
                    }
                    // A present but null "Picture" falls back to the trophy name. A non-null picture
                    // URL is kept; otherwise the PictureType block further down decides the image.
                    if (challengeMap.containsKey("Picture")) {
                        if (challengeMap.get("Picture") == null) {
                            challenge.setImageUrl(PictureType.TROPHY.name());
                        } else {
                            challenge.setImageUrl((String) challengeMap.get("Picture"));
                        }
                    }
                    if (challengeMap.containsKey("ActivityTarget")) {
                        challenge.setActivityTarget(((Double) challengeMap.get("ActivityTarget")).intValue());
                    }
                    if (challengeMap.containsKey("NumberOfTimes")) {
                        challenge.setNumberOfTimes((((Double) challengeMap.get("NumberOfTimes")).intValue()));
                    }
                    // This runs after the "Picture" handling and decides the image value only when
                    // no picture URL was given. A missing key yields the trophy name, and a present
                    // but null key stores null.
                    if (challengeMap.get("Picture") == null && challengeMap.containsKey("PictureType")) {
                        challenge.setImageUrl((String) challengeMap.get("PictureType"));
                    } else if (challengeMap.get("Picture") == null) {
                        challenge.setImageUrl(PictureType.TROPHY.name());
                    }
                    if (challengeMap.containsKey("TerminatedAt")) {
                        challenge.setTerminateAt(challengeMap.get("TerminatedAt").toString().substring(0, 19));
                    }
                    if (challengeMap.containsKey("GrandDraw")) {
                        challenge.setGrandDraw((String) challengeMap.get("GrandDraw"));
                    }
                    if (challengeMap.containsKey("MultipleTimezone")) {
                        challenge.setMultipleTimeZone((Boolean) challengeMap.get("MultipleTimezone"));
                    }
                    if (challengeMap.containsKey("FinalLeaderboadDate")) {
                        challenge.setFinalLeaderboardAt(challengeMap.get("FinalLeaderboadDate").toString().substring(0, 19));
                    }

                    // Unlike the fields above, the nested "Activity" object is required. If it is
                    // absent, activityMap is null, the next call throws, and every challenge in
                    // the response is lost. Its "Type" becomes the challenge data type, which is
                    // kept apart from the top-level "ActivityType" string given to the builder.
                    Map<String, Object> activityMap = (Map<String, Object>) challengeMap.get("Activity");
                    challenge.setChallengeDataType((String) activityMap.get("Type"));


                    // Challenges are appended in array order, and repeated entries in the input
                    // stay as separate Challenge objects.
                    list.add(challenge);

                }
            }
        }

        return list;
    }


    /**
     * Maps the three-letter activity code carried by a challenge to an ActivityType, ignoring
     * case, so "hdt" and "HDT" both give HitAverageDailyStepsMultipleTimes. An unknown code
     * returns null, which the progress value methods turn into 0. A null code throws
     * NullPointerException instead.
     */
    private static ActivityType getChallengeActivityType(String activityType) {
        if (activityType.equalsIgnoreCase("HDT")) {
            return ActivityType.HitAverageDailyStepsMultipleTimes;
        } else if (activityType.equalsIgnoreCase("HTT")) {
            return ActivityType.HitStepsTargetMultipleTimes;
        } else if (activityType.equalsIgnoreCase("MDT")) {
            return ActivityType.HighestAverageDailySteps;
        } else if (activityType.equalsIgnoreCase("MST")) {
            return ActivityType.HighestSteps;
        } else if (activityType.equalsIgnoreCase("HDM")) {
            return ActivityType.HitAverageDailyIntensityMultipleTimes;
        } else if (activityType.equalsIgnoreCase("HTM")) {
            return ActivityType.HitIntensityTargetMultipleTimes;
        } else {
            return null;
        }
    }


    /**
     * Collects the "Organization" object of each entry under "Challenges". A single top-level
     * "Challenge" is not read, and entries without the key are skipped. Organisations go straight
     * into the returned list, so if a later entry throws, for example on a missing ServiceID, the
     * ones already added are still returned. Repeated organisations are not merged.
     */
    public static List<Organisation> extractOrganizationData(String jsonData) {
        List<Organisation> organisationList = new ArrayList<Organisation>();
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            if (dataMap.containsKey("Challenges")) {
                List<Map<String, Object>> challengeMapList = (List<Map<String, Object>>) dataMap.get("Challenges");
                for (int i = 0; i < challengeMapList.size(); i++) {
                    Map<String, Object> challengeMap = challengeMapList.get(i);
                    if (challengeMap.containsKey("Organization")) {
                        Map<String, Object> orgMap = (Map<String, Object>) challengeMap.get("Organization");
                        Organisation org = new Organisation();
                        // ServiceID is required, because a missing value throws on unboxing. Name
                        // and Logo may be absent and are then stored as null.
                        org.setServiceID(((Double) orgMap.get("ServiceID")).intValue());
                        org.setOrgName((String) orgMap.get("Name"));
                        org.setOrgLogo((String) orgMap.get("Logo"));
                        organisationList.add(org);
                    }
                }
            }

        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }

        return organisationList;
    }


    /**
     * MARK: Extract individual challenge data
     */
    public static List<IndividualChallengeProgress> extractIndividualProgress(String jsonData,
                                                                              Challenge challenge) {
        // The challenge argument supplies a fallback activity type for challenge entries that
        // carry no "ActivityType" code, and it may be null. As with the other wrappers, an
        // exception anywhere in processing returns an empty list rather than the rows built so
        // far.
        List<IndividualChallengeProgress> list = new ArrayList<IndividualChallengeProgress>();
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            list = processIndividualProgress(dataMap, challenge);

        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }
        return list;
    }

    /**
     * Handles two response shapes. With a "Challenges" array, each challenge's participants are
     * read from inside that challenge and scored with that challenge's own activity code.
     * Otherwise the participants sit at the top level beside an optional "Challenge" object, whose
     * code, if present, scores them all. In both shapes a single "ChallengeParticipant" takes
     * precedence over the "ChallengeParticipants" array.
     */
    private static List<IndividualChallengeProgress> processIndividualProgress(Map<String, Object> dataMap,
                                                                               Challenge challenge) {
        List<IndividualChallengeProgress> list = new ArrayList<IndividualChallengeProgress>();
        IndividualChallengeProgress individualProgress;
        List<Map<String, Object>> individualMapList = new ArrayList<Map<String, Object>>();

        Map<String, Object> individualMap;
        if (dataMap.containsKey("Challenges")) {
            List<Map<String, Object>> challengeList = (List<Map<String, Object>>) dataMap.get("Challenges");
            // A null "Challenges" value is tolerated here and simply yields no rows.
            if (challengeList != null) {
                for (int j = 0; j < challengeList.size(); j++) {
                    Map<String, Object> challengeMap = challengeList.get(j);
                    // Reset for each challenge so the holder starts empty before this challenge's
                    // participants are added.
                    individualMapList.clear();

                    if (challengeMap.containsKey("ChallengeParticipant") ||
                            challengeMap.containsKey("ChallengeParticipants")) {
                        if (challengeMap.containsKey("ChallengeParticipant")) {
                            // Process only one individual
                            individualMapList.add((Map<String, Object>) challengeMap.get("ChallengeParticipant"));
                        } else if (challengeMap.containsKey("ChallengeParticipants")) {
                            // Process multiple individuals
                            individualMapList = (List<Map<String, Object>>) challengeMap.get("ChallengeParticipants");
                        }

                        for (int i = 0; i < individualMapList.size(); i++) {
                            individualMap = individualMapList.get(i);
                            // The activity type is chosen for each row. The challenge's own code
                            // comes first, then the passed challenge's type, then null. For
                            // example, a challenge whose "ActivityType" is "MST" scores by
                            // TotalSteps even if the passed challenge has another type. An unknown
                            // code gives null and a value of 0 rather than falling back.
                            individualProgress = setIndividualProgress(individualMap, challengeMap.containsKey("ActivityType") ?
                                    getChallengeActivityType((String) challengeMap.get("ActivityType")) :
                                    challenge != null ? challenge.getActivityType() : null);
                            list.add(individualProgress);
                        }
                    }

                }
            }

        } else {
            // Starts with an empty map so the ActivityType lookup below works when no "Challenge"
            // object is present, and in that case the passed challenge decides the type. A
            // "Challenge" key holding null would make that lookup throw.
            Map<String, Object> challengeMap = new HashMap<String, Object>();
            individualMapList.clear();

            if (dataMap.containsKey("Challenge")) {
                challengeMap = (Map<String, Object>) dataMap.get("Challenge");
            }
            // Participants are read from the top level here, not from inside the "Challenge"
            // object, which only contributes the activity code.
            if (dataMap.containsKey("ChallengeParticipant") ||
                    dataMap.containsKey("ChallengeParticipants")) {
                if (dataMap.containsKey("ChallengeParticipant")) {
                    // Process only one individual
                    individualMapList.add((Map<String, Object>) dataMap.get("ChallengeParticipant"));
                } else if (dataMap.containsKey("ChallengeParticipants")) {
                    // Process multiple individuals
                    individualMapList = (List<Map<String, Object>>) dataMap.get("ChallengeParticipants");
                }

                for (int i = 0; i < individualMapList.size(); i++) {
                    individualMap = individualMapList.get(i);
                    individualProgress = setIndividualProgress(individualMap, challengeMap.containsKey("ActivityType") ?
                            getChallengeActivityType((String) challengeMap.get("ActivityType")) :
                            challenge != null ? challenge.getActivityType() : null);
                    list.add(individualProgress);
                }
            }

        }

        return list;
    }

    /**
     * A null participant map yields a default IndividualChallengeProgress, which the caller still
     * adds to its list. Otherwise ChallengeID and ParticipantID are required and every other field
     * is optional.
     */
    private static IndividualChallengeProgress setIndividualProgress(Map<String, Object> individualMap,
                                                                     ActivityType activityType) {
        IndividualChallengeProgress individualProgress = new IndividualChallengeProgress();

        if (individualMap != null) {
            individualProgress = new ChallengeBuilder()
                    .challengeID(((Double) individualMap.get("ChallengeID")).intValue())
                    .individualID(((Double) individualMap.get("ParticipantID")).intValue())
                    .createIndividualChallengeProgress();

            if (individualMap.containsKey("Status")) {
                individualProgress.setParticipantStatus((String) individualMap.get("Status"));
            }
            if (individualMap.containsKey("TeamID")) {
                individualProgress.setTeamID((((Double) individualMap.get("TeamID")).intValue()));
            }
            if (individualMap.containsKey("IndividualRank")) {
                individualProgress.setIndividualRank(((Double) individualMap.get("IndividualRank")).intValue());
            }
            if (individualMap.containsKey("TeamRank")) {
                individualProgress.setTeamRank(((Double) individualMap.get("TeamRank")).intValue());
            }
            if (individualMap.containsKey("RankUpdatedAt")) {
                individualProgress.setUpdatedAt(individualMap.get("RankUpdatedAt").toString().substring(0,19));
            } else {
                // A missing rank timestamp is stored as null explicitly, while a present one is
                // cut to its first 19 characters like the challenge dates.
                individualProgress.setUpdatedAt(null);
            }
            if (individualMap.containsKey("Replaced")) {
                individualProgress.setReplacement((Boolean) individualMap.get("Replaced"));
            }
            if (individualMap.containsKey("ReplaceFor")) {
                individualProgress.setReplaceFor((((Double) individualMap.get("ReplaceFor")).intValue()));
            }

            // Set dynamic value
            individualProgress.setValue(getIndividualChallengeProgressValue(activityType, individualMap));
        }
        return individualProgress;
    }

    /**
     * Picks the numeric field that measures progress for the activity type and converts it to
     * float. A null type, any enum value not listed, or a missing key all give 0, while a present
     * key holding null throws. For HighestSteps, a map with "TotalSteps" 12500.0 yields 12500.0f.
     * For individuals, both HitAverageDailyStepsMultipleTimes and HighestSteps read TotalSteps,
     * while the team version reads StepsTargetHits for the former.
     */
    private static float getIndividualChallengeProgressValue(ActivityType activityType,
                                                             Map<String, Object> individualMap) {
        float returnValue = 0F;

        if (activityType == null) {
            return 0;
        }
        switch (activityType) {

            case HitAverageDailyStepsMultipleTimes:
                // Total steps for each user
                if (individualMap.containsKey("TotalSteps")) {
                    returnValue = ((Double) individualMap.get("TotalSteps")).floatValue();
                }
                break;
            case HitStepsTargetMultipleTimes:
                // Total steps target hits for each user
                if (individualMap.containsKey("StepsTargetHits")) {
                    returnValue = ((Double) individualMap.get("StepsTargetHits")).floatValue();
                }
                break;
            case HighestAverageDailySteps:
                // Average daily steps for each user
                if (individualMap.containsKey("AvgSteps")) {
                    returnValue = ((Double) individualMap.get("AvgSteps")).floatValue();
                }
                break;
            case HighestSteps:
                // Total steps for each user
                if (individualMap.containsKey("TotalSteps")) {
                    returnValue = ((Double) individualMap.get("TotalSteps")).floatValue();
                }
                break;
            case HitAverageDailyIntensityMultipleTimes:
                // Total intensity time for each user
                if (individualMap.containsKey("TotalIntensityTime")) {
                    returnValue = ((Double) individualMap.get("TotalIntensityTime")).floatValue();
                }
                break;
            case HitIntensityTargetMultipleTimes:
                // Total intensity minute target hits for each user
                if (individualMap.containsKey("IntensityMinuteTargetHits")) {
                    returnValue = ((Double) individualMap.get("IntensityMinuteTargetHits")).floatValue();
                }
                break;

        }
        return returnValue;
    }


    /**
     * MARK: Extract team challenge data
     */
    public static List<TeamChallengeProgress> extractTeamProgress(String jsonData,
                                                                  Challenge challenge) {
        // Same contract as the individual version: the challenge argument is only a fallback for
        // the activity type, and any exception returns an empty list.
        List<TeamChallengeProgress> list = new ArrayList<TeamChallengeProgress>();
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            list = processTeamProgress(dataMap, challenge);

        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }
        return list;
    }

    /**
     * Mirrors the individual progress parsing, using the "ChallengeTeam" and "ChallengeTeams"
     * keys. Unlike that method, a null "Challenges" value is not checked here, so it throws and
     * the caller returns an empty list.
     */
    private static List<TeamChallengeProgress> processTeamProgress(Map<String, Object> dataMap,
                                                                   Challenge challenge) {
        List<TeamChallengeProgress> list = new ArrayList<TeamChallengeProgress>();
        TeamChallengeProgress teamProgress;
        List<Map<String, Object>> teamMapList = new ArrayList<Map<String, Object>>();

        Map<String, Object> teamMap;
        if (dataMap.containsKey("Challenges")) {
            List<Map<String, Object>> challengeList = (List<Map<String, Object>>) dataMap.get("Challenges");
            for (int j = 0; j < challengeList.size(); j++) {
                Map<String, Object> challengeMap = challengeList.get(j);
                // Clearing matters here because the row loop below runs whether or not this
                // challenge has team keys. Without it, a challenge with no teams would emit the
                // previous challenge's teams again.
                teamMapList.clear();

                if (challengeMap.containsKey("ChallengeTeam") ||
                        challengeMap.containsKey("ChallengeTeams")) {
                    if (challengeMap.containsKey("ChallengeTeam")) {
                        // Process only one team
                        teamMapList.add((Map<String, Object>) challengeMap.get("ChallengeTeam"));
                    } else if (challengeMap.containsKey("ChallengeTeams")) {
                        // Process multiple teams
                        teamMapList = (List<Map<String, Object>>) challengeMap.get("ChallengeTeams");
                    }
                }

                for (int i = 0; i < teamMapList.size(); i++) {
                    teamMap = teamMapList.get(i);
                    // Same precedence as for individuals: the challenge's own code, then the
                    // passed challenge's type, then null. A null type gives both a value and an
                    // average of 0.
                    teamProgress = setTeamProgress(teamMap, challengeMap.containsKey("ActivityType") ?
                            getChallengeActivityType((String) challengeMap.get("ActivityType")) :
                            challenge != null ? challenge.getActivityType() : null);
                    list.add(teamProgress);
                }

            }

        } else {
            Map<String, Object> challengeMap = new HashMap<String, Object>();
            teamMapList.clear();

            if (dataMap.containsKey("Challenge")) {
                challengeMap = (Map<String, Object>) dataMap.get("Challenge");
            }
            if (dataMap.containsKey("ChallengeTeam") ||
                    dataMap.containsKey("ChallengeTeams")) {
                if (dataMap.containsKey("ChallengeTeam")) {
                    // Process only one team
                    teamMapList.add((Map<String, Object>) dataMap.get("ChallengeTeam"));
                } else if (dataMap.containsKey("ChallengeTeams")) {
                    // Process multiple teams
                    teamMapList = (List<Map<String, Object>>) dataMap.get("ChallengeTeams");
                }
            }

            for (int i = 0; i < teamMapList.size(); i++) {
                teamMap = teamMapList.get(i);
                teamProgress = setTeamProgress(teamMap, challengeMap.containsKey("ActivityType") ?
                        getChallengeActivityType((String) challengeMap.get("ActivityType")) :
                        challenge != null ? challenge.getActivityType() : null);
                list.add(teamProgress);
            }

        }

        return list;
    }

    /**
     * A null team map produces a default TeamChallengeProgress. Otherwise ChallengeID and TeamID
     * are required, Rank is optional, and a missing RankUpdatedAt is stored as null.
     */
    private static TeamChallengeProgress setTeamProgress(Map<String, Object> teamMap,
                                                         ActivityType activityType) {
        TeamChallengeProgress teamProgress = new TeamChallengeProgress();

        if (teamMap != null) {
            teamProgress = new ChallengeBuilder()
                    .challengeID(((Double) teamMap.get("ChallengeID")).intValue())
                    .teamID((((Double) teamMap.get("TeamID")).intValue()))
                    .createTeamChallengeProgress();

            if (teamMap.containsKey("Rank")) {
                teamProgress.setRank(((Double)teamMap.get("Rank")).intValue());
            }
            if (teamMap.containsKey("RankUpdatedAt")) {
                teamProgress.setUpdatedAt(teamMap.get("RankUpdatedAt").toString().substring(0,19));
            } else {
                teamProgress.setUpdatedAt(null);
            }

            // Set dynamic value
            teamProgress.setValue(getTeamChallengeProgressValue(activityType, teamMap));
            // The team average is filled only for the two average-daily activity types; for every
            // other type it is 0.
            teamProgress.setTeamAverage(getTeamAverageValue(activityType, teamMap));
        }
        return teamProgress;
    }

    /**
     * Works like the individual version but reads team totals. Both steps-target types read
     * StepsTargetHits and both intensity types read IntensityMinuteTargetHits. For example, a team
     * with "StepsTargetHits" 7.0 under HitAverageDailyStepsMultipleTimes gets 7.0f. A missing key,
     * a null type or an unlisted type gives 0.
     */
    private static float getTeamChallengeProgressValue(ActivityType activityType,
                                                       Map<String, Object> teamMap) {
        float returnValue = 0F;
        if (activityType == null) {
            return 0;
        }
        switch (activityType) {

            case HitAverageDailyStepsMultipleTimes:
                // Total steps target hits for each team
                if (teamMap.containsKey("StepsTargetHits")) {
                    returnValue = ((Double) teamMap.get("StepsTargetHits")).floatValue();
                }
                break;
            case HitStepsTargetMultipleTimes:
                // Total steps target hits for each team
                if (teamMap.containsKey("StepsTargetHits")) {
                    returnValue = ((Double) teamMap.get("StepsTargetHits")).floatValue();
                }
                break;
            case HighestAverageDailySteps:
                // Average daily steps for each team
                if (teamMap.containsKey("AvgSteps")) {
                    returnValue = ((Double) teamMap.get("AvgSteps")).floatValue();
                }
                break;
            case HighestSteps:
                // Total steps for each team
                if (teamMap.containsKey("TotalSteps")) {
                    returnValue = ((Double) teamMap.get("TotalSteps")).floatValue();
                }
                break;
            case HitAverageDailyIntensityMultipleTimes:
                // Total intensity minute target hits for each team
                if (teamMap.containsKey("IntensityMinuteTargetHits")) {
                    returnValue = ((Double) teamMap.get("IntensityMinuteTargetHits")).floatValue();
                }
                break;
            case HitIntensityTargetMultipleTimes:
                // Total intensity minute target hits for each team
                if (teamMap.containsKey("IntensityMinuteTargetHits")) {
                    returnValue = ((Double) teamMap.get("IntensityMinuteTargetHits")).floatValue();
                }
                break;

        }
        return returnValue;
    }

    /**
     * Returns the team's average truncated to int, for only two types: AvgSteps for
     * HitAverageDailyStepsMultipleTimes and AvgIntensityTime for
     * HitAverageDailyIntensityMultipleTimes. For example, an "AvgSteps" of 8432.7 becomes 8432.
     * All other types, a null type or a missing key return 0.
     */
    private static int getTeamAverageValue(ActivityType activityType,
                                           Map<String, Object> teamMap) {

        int returnValue = 0;
        if (activityType == null) {
            return 0;
        }
        switch (activityType) {

            case HitAverageDailyStepsMultipleTimes:
                // Average daily steps for each team
                if (teamMap.containsKey("AvgSteps")) {
                    returnValue = ((Double) teamMap.get("AvgSteps")).intValue();
                }
                break;
            case HitAverageDailyIntensityMultipleTimes:
                // Average intensity for each team
                if (teamMap.containsKey("AvgIntensityTime")) {
                    returnValue = ((Double) teamMap.get("AvgIntensityTime")).intValue();
                }
                break;

        }
        return returnValue;
    }


    /**
     * MARK: Extract participants from a challenge
     */
    public static List<Individual> extractIndividualData(String jsonData) {
        // Returns participant identities rather than progress. Any exception discards all rows and
        // returns an empty list.
        List<Individual> list = new ArrayList<Individual>();
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            list = processIndividualData(dataMap);

        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }
        return list;
    }

    /**
     * Gathers participant maps from one of three shapes, checked in order. The first is a
     * "Challenges" array, taking only the singular "ChallengeParticipant" of each challenge. The
     * second is a top-level "Participant" object, built directly. The third is the top-level
     * "ChallengeParticipant" or "ChallengeParticipants" keys. Each gathered map must wrap its
     * details in a nested "Participant" object to produce an Individual.
     */
    private static List<Individual> processIndividualData(Map<String, Object> dataMap) {
        List<Individual> list = new ArrayList<Individual>();
        Map<String, Object> individualMap;
        List<Map<String, Object>> individualMapList = new ArrayList<Map<String, Object>>();

        if (dataMap.containsKey("Challenges")) {
            List<Map<String, Object>> challengeList = (List<Map<String, Object>>) dataMap.get("Challenges");
            individualMapList.clear();
            for (int j = 0; j < challengeList.size(); j++) {
                Map<String, Object> challengeMap = challengeList.get(j);
                if (challengeMap.containsKey("ChallengeParticipant")) {
                    individualMapList.add((Map<String, Object>) challengeMap.get("ChallengeParticipant"));
                }
            }

        } else if (dataMap.containsKey("Participant")) {

            // This branch builds its single Individual at once and leaves the holder list empty,
            // so the shared loop below adds nothing more. ID and IxsanexUserID are required, while
            // Name and HierarchicalOrgDesc may be null.
            individualMap = (Map<String, Object>) dataMap.get("Participant");
            Individual individual = new ChallengeBuilder()
                    .individualID((((Double) individualMap.get("ID")).intValue()))
                    .ixsanexUserID(((Double) individualMap.get("IxsanexUserID")).intValue())
                    .userName((String) individualMap.get("Name"))
                    .orgHierarchy((String) individualMap.get("HierarchicalOrgDesc"))
                    .createIndividual();
            list.add(individual);

        } else {
            individualMapList.clear();

            if (dataMap.containsKey("ChallengeParticipants") ||
                    dataMap.containsKey("ChallengeParticipant")) {
                if (dataMap.containsKey("ChallengeParticipant")) {
                    // Process only one individual
                    individualMapList.add((Map<String, Object>) dataMap.get("ChallengeParticipant"));
                } else if (dataMap.containsKey("ChallengeParticipants")) {
                    // Process multiple individuals
                    individualMapList = (List<Map<String, Object>>) dataMap.get("ChallengeParticipants");
                }
            }
        }

        // Entries without a nested "Participant" object are skipped silently. A null entry,
        // however, makes containsKey throw and the whole result is lost.
        for (int i = 0; i < individualMapList.size(); i++) {
            individualMap = individualMapList.get(i);
            if (individualMap.containsKey("Participant")) {

                individualMap = (Map<String, Object>) individualMap.get("Participant");
                Individual individual = new ChallengeBuilder()
                        .individualID((((Double) individualMap.get("ID")).intValue()))
                        .ixsanexUserID(((Double) individualMap.get("IxsanexUserID")).intValue())
                        .userName((String) individualMap.get("Name"))
                        .orgHierarchy((String) individualMap.get("HierarchicalOrgDesc"))
                        .createIndividual();
                list.add(individual);

            }
        }

        return list;
    }


    /**
     * MARK: Extract teams from a challenge
     */

    public static List<Team> extractTeamData(String jsonData) {
        List<Team> list = new ArrayList<Team>();
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            list = processTeamData(dataMap);

        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }
        return list;
    }

    /**
     * Uses the same shapes as participant parsing, minus the top-level single-object case. A
     * "Challenges" array contributes each challenge's singular "ChallengeTeam". Otherwise a
     * top-level "ChallengeTeam" wins over "ChallengeTeams".
     */
    private static List<Team> processTeamData(Map<String, Object> dataMap) {
        List<Team> list = new ArrayList<Team>();
        List<Map<String, Object>> teamMapList = new ArrayList<Map<String, Object>>();

        Map<String, Object> teamMap;
        if (dataMap.containsKey("Challenges")) {
            List<Map<String, Object>> challengeList = (List<Map<String, Object>>) dataMap.get("Challenges");
            teamMapList.clear();
            for (int j = 0; j < challengeList.size(); j++) {
                Map<String, Object> challengeMap = challengeList.get(j);
                if (challengeMap.containsKey("ChallengeTeam")) {
                    teamMapList.add((Map<String, Object>) challengeMap.get("ChallengeTeam"));
                }
            }

        } else {
            teamMapList.clear();

            if (dataMap.containsKey("ChallengeTeams") ||
                    dataMap.containsKey("ChallengeTeam")) {
                if (dataMap.containsKey("ChallengeTeam")) {
                    // Process only one challenge team
                    teamMapList.add((Map<String, Object>) dataMap.get("ChallengeTeam"));
                } else if (dataMap.containsKey("ChallengeTeams")) {
                    // Process multiple challenge teams
                    teamMapList = (List<Map<String, Object>>) dataMap.get("ChallengeTeams");
                }
            }
        }

        for (int i = 0; i < teamMapList.size(); i++) {
            teamMap = teamMapList.get(i);
            // Only entries that wrap a nested "Team" object become Team rows. ID and ParticipantNo
            // are required there, so a team missing either one throws and the caller returns an
            // empty list.
            if (teamMap.containsKey("Team")) {

                teamMap = (Map<String, Object>) teamMap.get("Team");
                Team team = new ChallengeBuilder()
                        .teamID((((Double) teamMap.get("ID")).intValue()))
                        .teamName((String) teamMap.get("Name"))
                        .participantNo(((Double) teamMap.get("ParticipantNo")).intValue())
                        .createTeam();
                list.add(team);

            }
        }

        return list;
    }


    /**
     * MARK: Extract status code
     */
    public static int extractStatusCode(String jsonData) {
        // Stays 0 when the response parses but has no "StatusCode" object, so a caller cannot tell
        // that case from an explicit code of 0.
        int statusCode = 0;
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing challenges...");
            if (dataMap.containsKey("StatusCode")) {
                Map<String, Object> statusCodeMap = (Map<String, Object>) dataMap.get("StatusCode");
                // The code must arrive as a JSON string of digits such as "200". A numeric value
                // fails the String cast, and text such as "OK" or a null code fails parseInt; all
                // of these land in the catch.
                statusCode = Integer.parseInt((String) statusCodeMap.get("Code"));
            }
        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
            statusCode = 1000; // Error status code when the response can't be read
        }
        return statusCode;
    }


    /**
     * MARK: Extract Participant
     */
    public static IxsanexUser extractUserParticipant(String jsonData) {
        // Builds a user profile from the top-level "Participant" object. It returns null when that
        // key is absent or when any read fails. Gender and Name may be missing and are stored as
        // null. Birthdate and Status are effectively required, because a missing value throws on
        // substring or equalsIgnoreCase.
        try {
            Map<String, Object> dataMap = GsonHelper.getInstance().parseJSONStringMap(jsonData);
            Logger.info(ChallengeJsonHelper.class, "Processing userParticipant...");
            if (dataMap.containsKey("Participant")) {
                if (dataMap.containsKey("Participant")) {
                    IxsanexUser ixsanexUser = new IxsanexUser();
                    Map<String, Object> participantMap = (Map<String, Object>) dataMap.get("Participant");
                    ixsanexUser.setGender((String) participantMap.get("Gender"));
                    // Keeps the first 10 characters of the birth date text. Shorter text throws,
                    // and the method then returns null.
                    ixsanexUser.setBirthDate(((String) participantMap.get("Birthdate")).substring(0,10));
                    ixsanexUser.setUserName((String) participantMap.get("Name"));

                    // set user status
                    String userStatus = (String) participantMap.get("Status");
                    // Status letters are compared ignoring case. Any letter other than A or S
                    // leaves the status untouched by this method, and the user is still returned.
                    if (userStatus.equalsIgnoreCase("A")) {
                        ixsanexUser.setStatus(User.UserStatus.Active);
                    } else if (userStatus.equalsIgnoreCase("S")) {
                        ixsanexUser.setStatus(User.UserStatus.Suspend);
                    }
                    return ixsanexUser;
                }
            }
        } catch (Exception e) {
            Logger.info(ChallengeJsonHelper.class, "json exception: " + e);
        }
        return null;
    }

}
