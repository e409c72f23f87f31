/*
 * Connects the challenge screens to local storage and the challenge server. Each instance builds
 * its own DAOs and server manager, reads challenges, participants and progress rows through the
 * DAOs, and writes server replies or built-in sample rows back through them. Most read methods
 * forward a single DAO call. getCompletedChallengeList merges completed and terminated challenges,
 * keeps those the signed-in individual is ACTIVE in, and sorts campaigns by the end of their last
 * round. The date, sort, ranking and round-selection helpers use only their arguments. Server
 * fetches are asynchronous and report through three empty hooks that a subclass can override.
 */
package com.ixsanex.ixsanex.view.challenges.shared.managers;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.CompanyDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.TeamChallengeProgressDAO;
import ixsanex.app.base.dao.TeamDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Organisation;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeJoinMethod;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;
import ixsanex.app.base.model.enummodel.ParticipantType;
import ixsanex.app.base.model.enummodel.PictureType;
import ixsanex.app.base.model.enummodel.TargetInterval;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.DataCallback;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesFragment;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Manager class to control DAO and challenge data in challenges related module.
 */
public class ChallengeDataManager {

    /**
     * Holds whichever Challenge updateChallengeData loaded or a mock builder set up last. Each
     * mock block assigns a new object here before calling setters. Because of that, entries
     * already added to challengeList keep their own values instead of all pointing at one object
     * that is edited again and again.
     */
    private Challenge challenge = new Challenge();
    /**
     * Working list shared by getChallengeList, getCompletedChallengeList and the mock builders.
     * getChallengeList and getCompletedChallengeList replace it; the mock builders append to it,
     * so whatever it already holds is carried into their inserts.
     */
    private List<Challenge> challengeList = new ArrayList<>();

    /**
     * Scratch object and list for mockChallengeData, which builds one Organisation and appends it
     * here. The list is a field kept across calls on the same manager, so it grows with every call
     * of that method.
     */
    private Organisation organisation = new Organisation();
    private List<Organisation> organisationList = new ArrayList<>();

    /**
     * Scratch object and list for the sample individuals. mockChallengeData appends its rows and
     * inserts the whole list, so a second call on one manager submits every earlier row again.
     * getIndividualIDData also overwrites the scratch object with its DAO result.
     */
    private Individual individual = new Individual();
    private List<Individual> individualList = new ArrayList<>();

    /**
     * Progress rows shared by mockData and mockChallengeData. Both append to this one list and
     * then insert all of it. Calling mockData and then mockChallengeData on one manager therefore
     * passes mockData's seven rows to the DAO a second time, together with the new ones.
     */
    private IndividualChallengeProgress individualChallengeProgress = new IndividualChallengeProgress();
    private List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<>();

    /**
     * Scratch team and list that mockChallengeData fills with teams 1 to 4 before the team insert.
     * Like the other lists, it is not cleared between calls.
     */
    private Team team = new Team();
    private List<Team> teamList = new ArrayList<>();

    /**
     * Team progress rows built by mockChallengeData, four per challenge ID. They are inserted in
     * one call after the teams themselves have been stored.
     */
    private TeamChallengeProgress teamChallengeProgress = new TeamChallengeProgress();
    private List<TeamChallengeProgress> teamChallengeProgressList = new ArrayList<>();

    /**
     * Storage access objects used by every read and write in this class. Only the no-argument
     * constructor assigns them. With the int constructor they stay null, and any method that
     * reaches one of them throws NullPointerException.
     */
    private ChallengeDAO challengeDAO;
    private CompanyDAO companyDAO;
    private IndividualDAO individualDAO;
    private IndividualChallengeProgressDAO individualChallengeProgressDAO;
    private TeamChallengeProgressDAO teamChallengeProgressDAO;
    private TeamDAO teamDAO;
    /**
     * Client for the remote challenge calls, used only by getChallengeListFromServer and
     * getIndividualChallengeFromServer.
     */
    private ChallengeServerManager challengeServerManager;

    /**
     * Builds a new instance of each DAO and of the server manager, all held privately by this
     * manager. Any caller that needs storage or server access must use this constructor rather
     * than the int one.
     */
    public ChallengeDataManager(){

        this.challengeDAO = new ChallengeDAO();
        this.companyDAO = new CompanyDAO();
        this.individualDAO = new IndividualDAO();
        this.individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
        this.teamChallengeProgressDAO = new TeamChallengeProgressDAO();
        this.teamDAO = new TeamDAO();
        // The server manager receives its host name here. Both server fetch methods go through
        // this single client.
        this.challengeServerManager = new ChallengeServerManager("challenge.service.example");

    }

    /**
     * Creates a manager without initialising the DAOs or the server manager.
     */
    public ChallengeDataManager(int unused){

    }

    /**
     * Method to get single challenge data based on the provided id.
     * @param challengeID
     * @return
     */
    public Challenge updateChallengeData(int challengeID){

        // Loads one challenge by ID, stores it in the challenge field and returns that same
        // reference, so the caller and this manager share one object. Whatever the DAO returns,
        // null included, replaces the field.
        challenge = challengeDAO.getChallenge(challengeID);
        return challenge;
    }

    /**
     * Method to get list of challenge data based on the provided challenge status.
     * @param challengeStatus
     * @return
     */
    public List<Challenge> getChallengeList(int challengeStatus){

        // Replaces the cached list outright, as getCompletedChallengeList also does.
        challengeList = challengeDAO.getChallengeList(challengeStatus);
        // The returned list is the field itself. A later mockData or mockChallengeData call on
        // this manager therefore appends its sample challenges into the list the caller is
        // holding.
        return challengeList;
    }

    /**
     * Method to get list of available but not joined challenges based on join method.
     * @param type
     * @return
     */
    public List<Challenge> getAvailableChallengeData(ChallengeJoinMethod type, List<String> ixsanexUserIDs){

        // Forwards to the DAO with the user IDs first and the join method second. The list comes
        // back unchanged and is not cached in any field.
        return challengeDAO.getAvailableChallengeByCurrentUserID(ixsanexUserIDs, type);
    }

    /**
     * Method to get list of available but not joined challenges based on join method for campaign type challenge.
     * @param type
     * @return
     */
    public List<Challenge> getAvailableCampaignData(ChallengeJoinMethod type, List<String> ixsanexUserIDs){

        // Same pattern as getAvailableChallengeData, but it uses the DAO's campaign query, again
        // with the user IDs passed before the join method.
        return challengeDAO.getAvailableCampaignByCurrentUserID(ixsanexUserIDs, type);
    }

    /**
     * Returns the child rounds of one campaign straight from the DAO. Unlike getChildChallenge, it
     * writes no log line.
     */
    public List<Challenge> checkChildCampaignData(int challengeID) {
        return challengeDAO.checkChildCampaginChallengeByID(challengeID);
    }

    /**
     * Builds the signed-in individual's history in three stages. First, completed challenges for
     * userID are kept when the individual's progress row is ACTIVE; a campaign passes only if it
     * has no rounds, its last round is COMPLETED, or some round is TERMINATED. Second, every
     * challenge the DAO reports as terminated is added when the individual is ACTIVE in it. Third,
     * campaign end dates are replaced by their last round's end date, the list is sorted latest
     * end first, and the stored end dates are copied back from a second fetch of each query.
     */
    public List<Challenge> getCompletedChallengeList(String userID) {

        // These stay null until the matching DAO calls below. The null checks before each loop let
        // a DAO result of null skip that stage rather than fail.
        List<Challenge> tempChallengeList = null ;
        List<Challenge> tempTerminatedList = null;
        List<Challenge> individualChallengeList = null;
        List<Challenge> terminatedChallengeList = null;
        // The individual is resolved from the cached signed-in user, not from userID. If no
        // individual is found, nothing is added and an empty list is returned.
        challengeList = new ArrayList<>();
        Integer individualID = individualDAO.getIndividualByIxsanexID(IxsanexCache.getInstance().getIxsanexUser().getUserID());

        if(individualID != null) {

            individualChallengeList = challengeDAO.getCompletedChallenge(userID);
            // The same query runs a second time. This copy is read only by the restore loop at the
            // end. That loop takes each challenge's stored end date from it by ID, after the
            // campaigns in the result have had their end dates rewritten for sorting.
            tempChallengeList = challengeDAO.getCompletedChallenge(userID);

            if(individualChallengeList != null && tempChallengeList != null) {
                // Both fetches must be non-null for the completed stage to run. If either is null,
                // the method goes straight on to the terminated stage.
                for (int i = 0; i < individualChallengeList.size(); i++) {
                    // Looks up this individual's progress row for the challenge. The local
                    // variable has the same name as the field and hides it, so the field stays
                    // unchanged. A row must exist for every challenge returned here, because the
                    // next line reads its status directly and a null row throws
                    // NullPointerException.
                    IndividualChallengeProgress individualChallengeProgress = individualChallengeProgressDAO.getChallengeProgressByChallengeID(individualChallengeList.get(i).getChallengeID(), individualID);

                    // Only challenges the individual is ACTIVE in continue. Any other participant
                    // status drops the challenge from the result.
                    if(individualChallengeProgress.getParticipantStatus().equals(ParticipantStatus.ACTIVE)) {

                        // A campaign has its rounds checked before it counts as finished. Any
                        // other type of challenge is added as soon as the ACTIVE check passes.
                        if(individualChallengeList.get(i).getChallengeType().equals(ChallengeType.CAMPAIGN_CHALLENGE)) {
                            // Fetched through getChildChallenge, which also logs the list. The
                            // rounds are then attached to the campaign, so later steps and the
                            // caller can read them through getCmpChallengeList.
                            List<Challenge> list = getChildChallenge(individualChallengeList.get(i).getChallengeID());
                            // The child list is attached even when it is null or empty. For that
                            // reason the end-date step below checks for both before it reads the
                            // last round.
                            individualChallengeList.get(i).setCmpChallengeList(list);
                            // The last child decides completion, so the list must be ordered by
                            // round. A campaign without child rounds is completed by its own status.
                            if (list == null || list.isEmpty() || list.get(list.size() - 1).getChallengeStatus().equals(ChallengeStatus.COMPLETED)) {
                                challengeList.add(individualChallengeList.get(i));
                            } else {
                                // Scans the rounds in order for a TERMINATED one. Example: rounds
                                // COMPLETED, TERMINATED, SCHEDULED have a SCHEDULED last round, so
                                // the scan reaches index 1 and adds the campaign. Rounds
                                // COMPLETED, IN_PROGRESS contain no TERMINATED entry, so the
                                // campaign is left out.
                                for (int j = 0; j < list.size(); j++) {
                                    //obtain terminated challenge for campaign type
                                    if (list.get(j).getChallengeStatus().equals(ChallengeStatus.TERMINATED)) {
                                        challengeList.add(individualChallengeList.get(i));
                                        // Stops at the first TERMINATED round, so a campaign with
                                        // several terminated rounds is added once, not once per
                                        // round.
                                        break;
                                    }
                                }
                            }
                        } else {
                            //obtain completed challenge for non campaign type challenge
                            challengeList.add(individualChallengeList.get(i));
                        }
                    }
                }
            }

            // All terminated challenges are read without any user argument. The ACTIVE progress
            // check below is what narrows them to this individual.
            terminatedChallengeList = challengeDAO.getTerminatedChallenge();
            // A second copy kept for the same end-date restore as in the completed stage. It is
            // read only by the restore loop.
            tempTerminatedList = challengeDAO.getTerminatedChallenge();

            // As in the completed stage, both fetches must be non-null for any terminated
            // challenge to be added.
            if(terminatedChallengeList != null && tempTerminatedList != null) {
                for (int i = 0; i < terminatedChallengeList.size(); i++) {

                    // Child rounds are attached only when the DAO returns a list. A terminated
                    // campaign with a null child list then has no children, and the end-date step
                    // below leaves its own end date in place.
                    List<Challenge> tList = challengeDAO.getChildChallenge(terminatedChallengeList.get(i).getChallengeID());
                    if(tList != null) {

                        terminatedChallengeList.get(i).setCmpChallengeList(tList);
                    }
                    // Same progress lookup as in the completed stage, and a row must exist here
                    // too. Unlike that stage, campaigns here are not screened by round status, so
                    // any challenge in this list with an ACTIVE row is added.
                    IndividualChallengeProgress tem= individualChallengeProgressDAO.getChallengeProgressByChallengeID(terminatedChallengeList.get(i).getChallengeID(),individualID);
                    // Only an ACTIVE row adds the challenge. When the DAO returned rounds, they
                    // were attached above before this check, whether or not the challenge ends up
                    // in the result.
                    if(tem.getParticipantStatus().equals(ParticipantStatus.ACTIVE)){
                        challengeList.add(terminatedChallengeList.get(i));
                    }

                }
            }
            /**
             *
             * below checking is used to set the ending date to campaign type challenge as the campaign should end
             * when the last round end time has reached.
             */
            if (challengeList != null) {

                // A campaign's sort key becomes the end date of its last round. For example, a
                // campaign stored as ending "2019-03-08T00:00:00" whose last round ends
                // "2019-05-10T00:00:00" sorts by the later date. A campaign without child rounds
                // keeps its own end date.
                for (int i = 0; i < challengeList.size(); i++) {

                    if (challengeList.get(i).getChallengeType().equals(ChallengeType.CAMPAIGN_CHALLENGE)
                            && challengeList.get(i).getCmpChallengeList() != null
                            && !challengeList.get(i).getCmpChallengeList().isEmpty()) {

                        // Reads the end date of the last attached round. This relies on the rounds
                        // being ordered by round, the same precondition the completed-stage check
                        // depends on.
                        String tempEndDate = challengeList.get(i).getCmpChallengeList().get(challengeList.get(i).getCmpChallengeList().size() - 1).getEndDate();
                        // This overwrites the end date on the challenge object held in
                        // challengeList, which is why the stored dates are copied back after
                        // sorting.
                        challengeList.get(i).setEndDate(tempEndDate);
                    }
                }

                // Sorts in place by end-date string, later dates first. The comparison is plain
                // String.compareTo, so it matches date order only while every end date uses the
                // same layout and field widths.
                challengeList = finalizeAndSortDataDesc(challengeList);

                // restore the original end dates after sorting
                for (int i = 0; i < challengeList.size(); i++) {

                    // For each sorted entry, a matching ID in the completed copy and then in the
                    // terminated copy supplies the end date. The terminated copy is checked
                    // second, so when an ID appears in both copies, its date is the one that
                    // stays.
                    if (tempChallengeList != null) {

                        for (Challenge tempData : tempChallengeList) {

                            // IDs are compared with equals rather than ==, so two separate objects
                            // holding the same ID value still count as a match.
                            if (tempData.getChallengeID().equals(challengeList.get(i).getChallengeID())) {

                                challengeList.get(i).setEndDate(tempData.getEndDate());
                            }
                        }
                    }

                    if (tempTerminatedList != null) {

                        for (Challenge tempData : tempTerminatedList) {

                            if (tempData.getChallengeID().equals(challengeList.get(i).getChallengeID())) {

                                challengeList.get(i).setEndDate(tempData.getEndDate());
                            }
                        }
                    }
                }
            }
        }

        // When no individual exists for the signed-in user, the list created at the top is
        // returned empty rather than null.
        return challengeList;
    }

    /**
     * Method to get active joined challenges data based on user id.
     * @param type
     * @param status
     * @param result
     * @param userID
     * @return
     */
    public List<Challenge> getJoinedChallengeData(ChallengeType type, ChallengeStatus status,ChallengeStatus result, String userID, List<String> ixsanexUserIDs){

        // Forwards all five filters to the DAO in the same order. It logs the result with
        // String.valueOf, so a null result is logged as the text null and still returned to the
        // caller.
        List<Challenge> joinedChallengeList =   challengeDAO.getActiveJoinChallengeData(type, status, result, userID, ixsanexUserIDs);
        Logger.info(ChallengeDataManager.class, "getJoinedChallengeData : " + String.valueOf(joinedChallengeList));
        return joinedChallengeList;
    }

    /**
     * Method to get active joined campaign challenges data.
     * @param type
     * @param ixsanexUserIDs
     * @return
     */
    public List<Challenge> getChallengeCampaign(ChallengeType type, List<String> ixsanexUserIDs){

        // Campaign counterpart of getJoinedChallengeData. It filters only by type and user IDs,
        // logs the result and returns it unchanged.
        List<Challenge> campaignList =   challengeDAO.getCampaignChallengeData(type, ixsanexUserIDs);
        Logger.info(ChallengeDataManager.class, "getActiveChallengeCampaign : " + String.valueOf(campaignList));
        return campaignList;
    }

    /**
     * Method to get the child challenges of the provided campaign challenge.
     * @param challengeID
     *
     * @return
     */
    public List<Challenge> getChildChallenge(int challengeID){

        // Returns the DAO list as it comes. getCompletedChallengeList treats the last element of
        // this list as the final round, so it depends on the list being ordered by round.
        List<Challenge> childList =   challengeDAO.getChildChallenge(challengeID);
        Logger.info(ChallengeDataManager.class, "getActiveChildChallenge : " + String.valueOf(childList));
        return childList;
    }

    /**
     * Method to get individual ID data based on the provided id.
     * @param ixsanexUserID
     * @return
     */
    public Individual getIndividualIDData(int ixsanexUserID){

        // Replaces the individual scratch field with the DAO result and returns that same
        // reference, following the same pattern updateChallengeData uses for challenges.
        individual = individualDAO.getIndividualIDByUserID(ixsanexUserID);
        Logger.info(ChallengeDataManager.class, "getIndividualID : " + String.valueOf(individual));
        return individual;
    }

    /**
     * Method to obtain the most starting date as the start date and most ending date as end date for campaign challenges.
     * @param list
     * @return start and end date as "dd MMM", followed by start and end date as "yyyy-MM-dd"
     */
    public List<String> finalizeDate(List<Challenge> list){

        // For an empty list neither branch below runs, and the returned list holds these four
        // initial values unchanged.
        String startDate = "";
        String endDate = "";
        String startDay = "";
        String endDay = "";

        List<String> tempList = new ArrayList<>();

        // A single challenge needs no comparison. Its own start and end strings are reformatted
        // from the full timestamp layout into the day-and-month display form and the
        // year-month-day form.
        if(list.size() == 1){

            startDate = GeneralUtil.convertDateFormat(list.get(0).getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM");

            startDay = GeneralUtil.convertDateFormat(list.get(0).getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");

            endDate = GeneralUtil.convertDateFormat(list.get(0).getEndDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM");

            endDay = GeneralUtil.convertDateFormat(list.get(0).getEndDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");

        }else if(list.size() > 1){

            // Four calendars: the running earliest start, the running latest end, and two that are
            // reused for whichever entry is being examined. setTime below replaces the current
            // time each of them starts with.
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            Calendar dStartCalendar = Calendar.getInstance();
            Calendar dEndCalendar = Calendar.getInstance();

            // Seeds the running extremes from the first entry, so the loop only has to look for
            // anything earlier or later. Index 0 is then compared with itself and changes nothing.
            startCalendar.setTime(GeneralUtil.getParsedDate(list.get(0).getStartDate(), "yyyy-MM-dd'T'HH:mm:ss"));
            endCalendar.setTime(GeneralUtil.getParsedDate(list.get(0).getEndDate(), "yyyy-MM-dd'T'HH:mm:ss"));

            for(int i = 0; i < list.size(); i++){
                dStartCalendar.setTime(GeneralUtil.getParsedDate(list.get(i).getStartDate(), "yyyy-MM-dd'T'HH:mm:ss"));
                dEndCalendar.setTime(GeneralUtil.getParsedDate(list.get(i).getEndDate(), "yyyy-MM-dd'T'HH:mm:ss"));

                // before is strict, so an entry starting at the same instant as the current
                // earliest does not replace it. Example: starts on days 9, 1 and 5 of one month
                // leave the running start at day 1 from the second entry onward.
                if(dStartCalendar.before(startCalendar)){

                    String temp = String.valueOf(dStartCalendar);
                    Logger.info(AvailableChallengesFragment.class, "StartDate: " + temp + " ; " + String.valueOf(dStartCalendar));
                    // Cloned because dStartCalendar is reused for every entry. Keeping a plain
                    // reference instead would make the running start follow each later entry's
                    // date.
                    startCalendar = (Calendar) dStartCalendar.clone();
                }

                // Mirror of the start check. after is strict, so the latest end found first is
                // kept when a later entry ties it.
                if(dEndCalendar.after(endCalendar)){

                    String temp =  String.valueOf(dEndCalendar);
                    Logger.info(AvailableChallengesFragment.class, "EndDate: " + temp + " ; " + String.valueOf(dEndCalendar));
                    // Cloned for the same reason as the start calendar: dEndCalendar is
                    // overwritten on the next pass.
                    endCalendar = (Calendar) dEndCalendar.clone();
                }

                // These four strings are rebuilt on every pass. Only the values from the last pass
                // are returned, and by then the running calendars hold the overall earliest start
                // and latest end.
                startDate = GeneralUtil.getFormattedDate(startCalendar.getTime(), "dd MMM");

                startDay = GeneralUtil.getFormattedDate(startCalendar.getTime(), "yyyy-MM-dd");

                endDate = GeneralUtil.getFormattedDate(endCalendar.getTime(), "dd MMM");

                endDay = GeneralUtil.getFormattedDate(endCalendar.getTime(), "yyyy-MM-dd");
            }
        }

        // Callers read these by position: display start, display end, then start day and end day
        // in year-month-day form.
        tempList.add(startDate);
        tempList.add(endDate);
        tempList.add(startDay);
        tempList.add(endDay);
        return tempList;

    }

    /**
     * Method to find the different between today and starting date of challenge.
     * @param date1
     * @param date2
     * @return
     */
    public int getDateDiffFromStart(String date1, String date2){

        // Both calendars come from Calendar.getInstance, so they share the default time zone that
        // the offset correction below relies on.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        // Today is turned into year-month-day text and parsed back, leaving a day with no time of
        // day. This lines it up with date2, which is parsed with the same pattern.
        String cal1 = GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd");
        calendar1.setTime(GeneralUtil.getParsedDate(date2, "yyyy-MM-dd"));
        calendar2.setTime(GeneralUtil.getParsedDate(cal1, "yyyy-MM-dd"));

        // Adding ZONE_OFFSET and DST_OFFSET to each side turns the instants into local wall-clock
        // milliseconds. Without the DST term, a span crossing a daylight-saving change would be an
        // hour short, and toDays, which truncates, would lose a whole day.
        long diff = (calendar1.getTimeInMillis() + calendar1.get(Calendar.ZONE_OFFSET) + calendar1.get(Calendar.DST_OFFSET))
                - (calendar2.getTimeInMillis() + calendar2.get(Calendar.ZONE_OFFSET) + calendar2.get(Calendar.DST_OFFSET));

        // Positive when date2 is after today and negative when it is before. Example: a date2
        // three days after today gives 3, and yesterday gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Method to find different between today and ending date of challenge.
     * @param date1
     * @param date2
     * @return
     */
    public int getDateDiffFromEnd(String date1, String date2){

        // Same steps as getDateDiffFromStart, with the two calendars swapped in both setup and
        // subtraction. It too returns date2 minus today in whole days.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        String cal1 = GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd");
        calendar1.setTime(GeneralUtil.getParsedDate(cal1, "yyyy-MM-dd"));
        calendar2.setTime(GeneralUtil.getParsedDate(date2, "yyyy-MM-dd"));

        // Subtracts today from date2, with the same offset terms as getDateDiffFromStart. Example:
        // an end date two days away gives 2, and an end date of today gives 0.
        long diff = (calendar2.getTimeInMillis() + calendar2.get(Calendar.ZONE_OFFSET) + calendar2.get(Calendar.DST_OFFSET))
                - (calendar1.getTimeInMillis() + calendar1.get(Calendar.ZONE_OFFSET) + calendar1.get(Calendar.DST_OFFSET));

        return (int) TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Method to sort challenges based on start date.
     *
     * @param challengeList to be sorted.
     * @return List of challenge
     */
    public List<Challenge> finalizeAndSortData(List<Challenge> challengeList){

        // Sorts the caller's list in place and returns that same list. Collections.sort is stable,
        // so challenges with equal start strings keep their incoming order.
        Collections.sort(challengeList, new Comparator<Challenge>() {

            Calendar todayCalendar = Calendar.getInstance();

            @Override
            public int compare(Challenge challenge1, Challenge challenge2) {

                // Compares raw start-date strings in ascending text order. Text order equals date
                // order only while all values share one layout; for example, a plain date sorts
                // before a timestamp of the same day because it is a prefix of it. A null start
                // date throws during the sort.
                return challenge1.getStartDate().compareTo(challenge2.getStartDate());

            }
        });

        return challengeList;
    }

    private List<Challenge> finalizeAndSortDataDesc(List<Challenge> challengeList){

        // Private helper for getCompletedChallengeList. It sorts the given list in place, latest
        // end date first, and returns the same list.
        Collections.sort(challengeList, new Comparator<Challenge>() {

            Calendar todayCalendar = Calendar.getInstance();

            @Override
            public int compare(Challenge challenge1, Challenge challenge2) {

                // The arguments are swapped compared with ascending order, which reverses the
                // sort. Example: end strings for the 8th and the 30th of one month compare so that
                // the 30th comes first.
                return challenge2.getEndDate().compareTo(challenge1.getEndDate());

            }
        });

        return challengeList;
    }

    /**
     * Method to sort challenges based on end date.
     *
     * @param challengeList to be sorted.
     * @return List of challenge
     */
    public List<Challenge> finalizeAndSortDataNearestToday(List<Challenge> challengeList){

        // Sorts in place by end-date string in ascending order, so the challenge ending soonest
        // comes first. Like the other sorts, it compares text, not parsed dates.
        Collections.sort(challengeList, new Comparator<Challenge>() {

            @Override
            public int compare(Challenge challenge1, Challenge challenge2) {

                return challenge1.getEndDate().compareTo(challenge2.getEndDate());

            }
        });

        return challengeList;
    }

    /**
     * Method to get the ranking percentage and convert to the rounded number base on 10%. Ex, 64% to 60%.
     *
     * @param rank to which rank the participant is.
     * @param size indicate how many participants are there.
     * @return Integer indicate the percentage.
     */
    public int getRankingPercentage(int rank, int size){

        // Computes rank as a share of size in percent, then divides by ten so that rounding lands
        // on a multiple of ten. Example: rank 3 of 8 gives 37.5, then 3.75, which rounds to 4 and
        // returns 40.
        float val = (float) rank /(float) size * 100;
        val = val / 10;

        // Math.round on a float rounds half up. With size 0 the division is not finite. Rank 0
        // gives NaN, which rounds to 0. A positive rank gives infinity, which rounds to
        // Integer.MAX_VALUE and wraps to -10 after the int multiplication.
        return Math.round(val) * 10;
    }

    /**
     * Method to get the on going challenge details.
     *
     * @param challenge to be searched and retrieved.
     * @return on going Challenge
     */
    public Challenge setOnGoingChallenge(Challenge challenge){

        // Stays null unless one of the rules below picks an entry. In that case the return falls
        // back to the first entry of statusList.
        Challenge onGoingChallenge = null;
        List<Challenge> tempList = new ArrayList<>();
        List<Challenge> statusList = new ArrayList<>();

        // Without an ID nothing is added to statusList, and the final get(0) then throws
        // IndexOutOfBoundsException. Callers must pass a challenge that has an ID.
        if(challenge.getChallengeID() != null) {

            statusList.add(challenge);
            // For a campaign, the parent goes first and its rounds follow in getCmpChallengeList
            // order. That list must be attached and non-null, because ArrayList.addAll throws
            // NullPointerException on null.
            if(challenge.getChallengeType().equals(ChallengeType.CAMPAIGN_CHALLENGE))
                statusList.addAll(challenge.getCmpChallengeList());

            // Only the parent's termination time decides this branch. When it is set, the first
            // entry whose start-to-end range contains it is chosen. If no entry contains it, the
            // method falls back to the parent.
            if (statusList.get(0).getTerminateAt() != null) {
                for (int i = 0; i < statusList.size(); i++) {
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(GeneralUtil.getParsedDate(statusList.get(i).getStartDate(), "yyyy-MM-dd"));

                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(GeneralUtil.getParsedDate(statusList.get(i).getEndDate(), "yyyy-MM-dd"));

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(GeneralUtil.getParsedDate(statusList.get(i).getTerminateAt(), "yyyy-MM-dd"));

                    // Both bounds are inclusive, so a termination on an entry's start or end still
                    // selects that entry. Entries are tried in list order, so the parent wins over
                    // a round whose range also contains the termination.
                    if (calendar.getTimeInMillis() >= calendar1.getTimeInMillis() && calendar.getTimeInMillis() <= calendar2.getTimeInMillis()) {

                        onGoingChallenge = statusList.get(i);
                        break;
                    } else {

                        continue;
                    }
                }
            } else if(statusList.get(0).getChallengeStatus().equals(ChallengeStatus.SCHEDULED)){

                // A scheduled parent has not begun, so the parent itself is shown and its rounds
                // are not inspected.
                onGoingChallenge = statusList.get(0);
            } else if (statusList.get(statusList.size() - 1).getChallengeStatus().equals(ChallengeStatus.COMPLETED)) {

                //last campaign has ended, so show the last campaign data
                onGoingChallenge = statusList.get(statusList.size() - 1);
            } else {
                // Reached only when the parent has no termination time, is not SCHEDULED, and the
                // last entry is not COMPLETED (that case returns the last entry). The first entry
                // that is IN_PROGRESS, TERMINATED or SCHEDULED is chosen. Example: a COMPLETED
                // parent with rounds TERMINATED then SCHEDULED skips the parent and returns the
                // terminated round.
                for (int i = 0; i < statusList.size(); i++) {
                    //in progress campaign
                    if (statusList.get(i).getChallengeStatus().equals(ChallengeStatus.IN_PROGRESS)) {
                        onGoingChallenge = statusList.get(i);
                        break;
                    } else if (statusList.get(i).getChallengeStatus().equals(ChallengeStatus.TERMINATED)) {
                        //campaign has been terminated
                        onGoingChallenge = statusList.get(i);
                        break;
                    } else if (statusList.get(i).getChallengeStatus().equals(ChallengeStatus.SCHEDULED)) {
                        //campaign is yet to be started
                        onGoingChallenge = statusList.get(i);
                        break;
                    }
                }
            }
        }

        // When no rule picked an entry, the parent at index 0 is returned. This is also the result
        // for a plain challenge whose status matched none of the checks.
        return onGoingChallenge == null  ? statusList.get(0): onGoingChallenge;
    }

    /**
     * Fetches the user's full challenge data set asynchronously. The method returns before the
     * reply arrives, and the outcome is reported only through the three hook methods.
     */
    public void getChallengeListFromServer(String ixsanexID){

        challengeServerManager.getChallengeByStatus(new DataCallback() {
            @Override
            public void onSuccess(HashMap<String, ?> resultObject) {

                // Each list is read from the reply map by a fixed key and cast without a type
                // check. A key absent from the map yields null, which is passed to its DAO as it
                // is.
                List<Challenge> challengeList = (List<Challenge>) resultObject.get("challenge");
                List<Individual> individualList = (List<Individual>) resultObject.get("individual");
                List<Organisation> companyList = (List<Organisation>) resultObject.get("organisation");
                List<IndividualChallengeProgress> individualChallengeProgressList = (List<IndividualChallengeProgress>) resultObject.get("individualProgress") ;
                List<Team> teamList = (List<Team>)  resultObject.get("team") ;
                List<TeamChallengeProgress> teamChallengeProgressList = (List<TeamChallengeProgress>)  resultObject.get("teamProgress") ;

                // Stores challenges first, then individuals, organisations, individual progress,
                // teams and team progress, all inside this callback.
                challengeDAO.insertMultipleChallengeData(challengeList, true);
                individualDAO.insertMultipleIndividualData(individualList,true);
                companyDAO.insertMultipleCompanyData(companyList,true);
                individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualChallengeProgressList,true);
                teamDAO.insertMultipleTeamData(teamList,true);
                teamChallengeProgressDAO.insertMultipleTeamChallengeProgressData(teamChallengeProgressList,true);

                // Called only after all six insert calls have returned.
                onRetrieveDataSuccess();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {

                // The failure hook receives the server's error details and the text of the app's
                // ok string resource as its action label.
                retrieveDataFailed(errorInfo, MainApplication.getInstance().getResources().getString(R.string.ok));
            }

            @Override
            public void onSuspended() {

                // A suspended reply stores nothing and only triggers onSuspendUser.
                onSuspendUser();
            }
        },ixsanexID);
    }

    /**
     * Fetches one challenge by ID asynchronously. On success it stores only the challenges and
     * organisations from the reply, then reports through the same hooks as the full fetch.
     */
    public void getIndividualChallengeFromServer(int challengeID){

        challengeServerManager.getChallengeDataByID(challengeID,new DataCallback() {

            @Override
            public void onSuccess(HashMap<String, ?> resultObject) {
                List<Challenge> challengeList = (List<Challenge>) resultObject.get("challenge");
                List<Organisation> companyList = (List<Organisation>) resultObject.get("organisation");

                challengeDAO.insertMultipleChallengeData(challengeList,true);
                companyDAO.insertMultipleCompanyData(companyList,true);

                onRetrieveDataSuccess();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                retrieveDataFailed(errorInfo,MainApplication.getInstance().getResources().getString(R.string.ok));
            }

            @Override
            public void onSuspended() {
                onSuspendUser();
            }
        });
    }

    /**
     * Empty hook that a subclass can override to react once a fetch has stored its data. Without
     * an override, a successful fetch produces no further effect.
     */
    public void onRetrieveDataSuccess(){

    }

    /**
     * Empty failure hook. An override receives the error details and an action label text.
     */
    public void retrieveDataFailed(ErrorInfo errorInfo, String actionString){

    }

    /**
     * Empty hook for a suspended reply. Nothing has been stored when it is called.
     */
    public void onSuspendUser(){

    }

    /**
     * Inserts a small sample set. It holds a campaign with a TERMINATED and a SCHEDULED round, two
     * terminated plain challenges the user is not ACTIVE in, and a second campaign with two rounds
     * whose progress rows use a fixed individual ID. The eight challenges go into the shared
     * challengeList and are inserted first. Then one progress row per challenge is appended, and
     * the whole progress list is inserted.
     */
    public void mockData(int ixsanexUserID){

        // Parent of the first sample campaign, COMPLETED and with a null rootID. Its rounds below
        // point back to it through rootID 1.
        challenge = new Challenge();
        challenge.setChallengeID(1);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-01T00:00:00");
        challenge.setEndDate("2019-03-08T00:00:00");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Campaign I");
        challenge.setDescription("This is Campaign I");
        challenge.setGrandDraw("Reward for Campaign I");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        // Rows 1, 2 and 8 carry a termination time. For this campaign, setOnGoingChallenge
        // therefore takes its range-search branch instead of its status branches.
        challenge.setTerminateAt("2019-03-10T00:00:00");
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // First round, TERMINATED. Whichever order the DAO returns rounds 2 and 8 in, the last one
        // is not COMPLETED and one of them is TERMINATED. getCompletedChallengeList therefore
        // admits the parent through its scan for a terminated round.
        challenge = new Challenge();
        challenge.setChallengeID(2);
        challenge.setServiceID(1);
        challenge.setRootID(1);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.TERMINATED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-09T00:00:00");
        challenge.setEndDate("2019-05-01T00:00:00");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Campaign I");
        challenge.setDescription("This is Campaign I");
        challenge.setGrandDraw("Reward for Campaign I");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(15000);
        challenge.setNumberOfTimes(25);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt("2019-03-10T00:00:00");
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Second round of campaign 1, SCHEDULED, with the same termination time as the parent and
        // round 2.
        challenge = new Challenge();
        challenge.setChallengeID(8);
        challenge.setServiceID(1);
        challenge.setRootID(1);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.SCHEDULED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-05-02T00:00:00");
        challenge.setEndDate("2019-05-10T00:00:00");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Campaign I");
        challenge.setDescription("This is Campaign I");
        challenge.setGrandDraw("Reward for Campaign I");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(15000);
        challenge.setNumberOfTimes(25);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt("2019-03-10T00:00:00");
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Plain challenges 3 and 4 are TERMINATED, but their progress rows below are AVAILABLE.
        // The ACTIVE checks in getCompletedChallengeList therefore leave them out.
        challenge = new Challenge();
        challenge.setChallengeID(3);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.TERMINATED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2018-12-21T00:00:00");
        challenge.setEndDate("2018-12-23T00:00:00");
        challenge.setActivityType(ActivityType.HighestSteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Challenge H");
        challenge.setDescription("This is Challenge H");
        challenge.setGrandDraw("Reward for challenge H");
        challenge.setPrize("800 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt("2018-12-22T00:00:00");
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(4);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.TERMINATED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2018-12-24T00:00:00");
        challenge.setEndDate("2018-12-27T00:00:00");
        challenge.setActivityType(ActivityType.HighestSteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Challenge J");
        challenge.setDescription("This is Challenge J");
        challenge.setGrandDraw("Reward for challenge J");
        challenge.setPrize("800 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt("2018-12-20T00:00:00");
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Parent of the second campaign, COMPLETED with no termination time. In
        // setOnGoingChallenge the last round, 7, is SCHEDULED rather than COMPLETED, so the status
        // loop skips the parent and picks round 6 as the first IN_PROGRESS entry, provided the
        // rounds are attached in insertion order.
        challenge = new Challenge();
        challenge.setChallengeID(5);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-01T00:00:00");
        challenge.setEndDate("2019-04-04T00:00:00");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Test Campaign Nora - own Mock");
        challenge.setDescription("This is Test Campaign Nora - own Mock");
        challenge.setGrandDraw("Reward for Test Campaign Nora - own Mock");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(6);
        challenge.setServiceID(1);
        challenge.setRootID(5);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-05T00:00:00");
        challenge.setEndDate("2019-04-12T00:00:00");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Test Campaign Nora - own Mock");
        challenge.setDescription("This is Test Campaign Nora - own Mock");
        challenge.setGrandDraw("Reward for Test Campaign Nora - own Mock");
        challenge.setPrize("700 KikiKoin");
        challenge.setActivityTarget(7500);
        challenge.setNumberOfTimes(5);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Round 7 is SCHEDULED, and its progress row below is AVAILABLE with a null rank and a
        // null value.
        challenge = new Challenge();
        challenge.setChallengeID(7);
        challenge.setServiceID(1);
        challenge.setRootID(5);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.SCHEDULED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-14T00:00:00");
        challenge.setEndDate("2019-04-30T00:00:00");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Test Campaign Nora - own Mock");
        challenge.setDescription("This is Test Campaign Nora - own Mock");
        challenge.setGrandDraw("Reward for Test Campaign Nora - own Mock");
        challenge.setPrize("500 KikiKoin");
        challenge.setActivityTarget(500);
        challenge.setNumberOfTimes(5);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(1);
        challenge.setJoinedTeam(null);
        challenge.setTerminateAt(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // The challenges are stored before any progress row is built, so the rows below refer to
        // challenge IDs already in storage.
        challengeDAO.insertMultipleChallengeData(challengeList, true);

        // Each of these loops runs once, so every sample challenge gets exactly one progress row,
        // with rank 1 wherever a rank is set.
        for(int i = 0; i < 1; i++){

            // A new object for each row, for the same reason as the challenge blocks. The list
            // holds references, so reusing one object would leave every entry showing the last
            // values set.
            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(1);
            individualChallengeProgress.setTeamID(null);
            // Rows for challenges 1 to 4 take the method argument as their individual ID.
            individualChallengeProgress.setIndividualID(ixsanexUserID);
            individualChallengeProgress.setIndividualRank((i + 1));
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(30f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(2);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(ixsanexUserID);
            individualChallengeProgress.setIndividualRank((i + 1));
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(15f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(8);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(ixsanexUserID);
            individualChallengeProgress.setIndividualRank((i + 1));
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(15f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(3);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(ixsanexUserID);
            individualChallengeProgress.setIndividualRank((i + 1));
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(15f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(4);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(ixsanexUserID);
            individualChallengeProgress.setIndividualRank(null);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(0f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(5);
            individualChallengeProgress.setTeamID(null);
            // Rows for challenges 5 to 7 are tied to the fixed individual ID 87, not to
            // ixsanexUserID.
            individualChallengeProgress.setIndividualID(87);
            individualChallengeProgress.setIndividualRank((i + 1));
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(7500f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(6);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(87);
            individualChallengeProgress.setIndividualRank((i + 1));
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(2500f);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 1; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(7);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(87);
            individualChallengeProgress.setIndividualRank(null);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            // This row stores a null value, unlike the other six rows, which all have a number.
            individualChallengeProgress.setValue(null);
            individualChallengeProgress.setUpdatedAt("2019-03-23T00:00:00");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        // Progress rows are inserted last, after all eight challenges they refer to.
        individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualChallengeProgressList,true);
    }

    /**
     * Inserts a larger sample set in this order: 22 challenges, teams, team progress, individuals
     * and individual progress. The challenges include plain ones, campaigns whose rounds point
     * back through rootID, and team-based ones. Dates here are year-month-day strings, while
     * mockData uses date-and-time strings. It reuses challenge IDs 1 to 8 from mockData, so
     * calling both on one manager leaves two challenge objects per ID in challengeList for the
     * insert.
     */
    public void mockChallengeData(){

        // Plain individual challenge 1, SCHEDULED with an OPEN join method. Its ten progress rows
        // below are all AVAILABLE.
        challenge = new Challenge();
        challenge.setChallengeID(1);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.SCHEDULED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-01");
        challenge.setEndDate("2019-04-05");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.TROPHY.name());
        challenge.setTitle("Challenge A");
        challenge.setDescription("This is Challenge A");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to Phuket!");
        challenge.setPrize("1000 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Campaign 2, with rounds 3 and 4 pointing back through rootID 2. The parent and both
        // rounds are SCHEDULED, so with a null termination time setOnGoingChallenge returns the
        // parent through its SCHEDULED branch.
        challenge = new Challenge();
        challenge.setChallengeID(2);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.SCHEDULED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-07");
        challenge.setEndDate("2019-04-10");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign B");
        challenge.setDescription("This is Campaign B");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(20);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(3);
        challenge.setServiceID(1);
        challenge.setRootID(2);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.SCHEDULED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-11");
        challenge.setEndDate("2019-04-15");
        challenge.setActivityType(ActivityType.HighestSteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign B");
        challenge.setDescription("This is Campaign B");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(4);
        challenge.setServiceID(1);
        challenge.setRootID(2);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.SCHEDULED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-20");
        challenge.setEndDate("2019-04-30");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign B");
        challenge.setDescription("This is Campaign B");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Challenges 5, 6 and 7 are plain IN_PROGRESS challenges joined by SELECTION. Challenge 7
        // is team based, with four joined teams and team progress rows below.
        challenge = new Challenge();
        challenge.setChallengeID(5);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-01");
        challenge.setEndDate("2019-04-15");
        challenge.setActivityType(ActivityType.HighestAverageDailySteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRBy_4VeBz2lHma8xfCEBmY2E7sXvtIMOQHoJEanJLbxbpu7RMD_A");
        challenge.setTitle("Challenge F");
        challenge.setDescription("This is Challenge F");
        challenge.setGrandDraw("Reward for challenge F");
        challenge.setPrize("600 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(6);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-02-01");
        challenge.setEndDate("2019-04-24");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("http://cleartheairchallenge.org/wp-content/uploads/2017_CTAC_LOGO_Still_White-01.png");
        challenge.setTitle("Fittest in the Department");
        challenge.setDescription("TThis is a trial challenge");
        challenge.setGrandDraw("1st Prize: $500 NTUC Vouchers\\2nd Prize: $300 NTUC Vouchers\\3rd Prize: $100 NTUC vouchers");
        challenge.setPrize("1000 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(20);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(7);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        // TEAM participants. Challenge 7's individual progress rows below carry a team ID and a
        // rank within the team.
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-02-05");
        challenge.setEndDate("2019-04-20");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("http://cleartheairchallenge.org/wp-content/uploads/2017_CTAC_LOGO_Still_White-01.png");
        challenge.setTitle("Fittest in the Department");
        challenge.setDescription("TThis is a trial challenge");
        challenge.setGrandDraw("1st Prize: $500 NTUC Vouchers\\2nd Prize: $300 NTUC Vouchers\\3rd Prize: $100 NTUC vouchers");
        challenge.setPrize("1000 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Campaign 8 is COMPLETED, but its last round, 10, is IN_PROGRESS and no round is
        // TERMINATED. So if its rounds come back in insertion order, the campaign rules in
        // getCompletedChallengeList do not admit it.
        challenge = new Challenge();
        challenge.setChallengeID(8);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-02");
        challenge.setEndDate("2019-03-12");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign B");
        challenge.setDescription("This is Campaign B");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(20);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(9);
        challenge.setServiceID(1);
        challenge.setRootID(8);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-13");
        challenge.setEndDate("2019-03-16");
        challenge.setActivityType(ActivityType.HighestSteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign B");
        challenge.setDescription("This is Campaign B");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(10);
        challenge.setServiceID(1);
        challenge.setRootID(8);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-17");
        challenge.setEndDate("2019-04-28");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign B");
        challenge.setDescription("This is Campaign B");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Campaigns 22, 24 and 26 each have one round: 23, 25 and 27. Campaign 24 is COMPLETED
        // with an IN_PROGRESS round, while 22 and 26 and all their rounds are IN_PROGRESS. IDs 24
        // to 27 are team based.
        challenge = new Challenge();
        challenge.setChallengeID(22);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-20");
        challenge.setEndDate("2019-04-30");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.STEP.name());
        challenge.setTitle("Campaign L");
        challenge.setDescription("This is Campaign L");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(23);
        challenge.setServiceID(1);
        challenge.setRootID(22);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-04-01");
        challenge.setEndDate("2019-04-07");
        challenge.setActivityType(ActivityType.HitStepsTargetMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign L");
        challenge.setDescription("This is Campaign L");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(10);
        challenge.setJoinedTeam(null);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(24);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-24");
        challenge.setEndDate("2019-03-30");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign M");
        challenge.setDescription("This is Campaign M");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(25);
        challenge.setServiceID(1);
        challenge.setRootID(24);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-31");
        challenge.setEndDate("2019-04-05");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign M");
        challenge.setDescription("This is Campaign M");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(26);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-24");
        challenge.setEndDate("2019-03-30");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign N");
        challenge.setDescription("This is Campaign N");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(27);
        challenge.setServiceID(1);
        challenge.setRootID(26);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.SELECTION);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-31");
        challenge.setEndDate("2019-04-05");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://i.kym-cdn.com/entries/icons/original/000/004/457/challenge.jpg");
        challenge.setTitle("Campaign N");
        challenge.setDescription("This is Campaign N");
        challenge.setGrandDraw("We will pick the top 50 participants to join a lucky draw where you can win 2 tickets to LA!");
        challenge.setPrize("1200 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // Campaign 16 has a single round, 17. Challenge 18 is a plain team challenge. Campaign 19
        // has round 20, COMPLETED, and round 21, IN_PROGRESS.
        challenge = new Challenge();
        challenge.setChallengeID(16);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-01");
        challenge.setEndDate("2019-03-08");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRBy_4VeBz2lHma8xfCEBmY2E7sXvtIMOQHoJEanJLbxbpu7RMD_A");
        challenge.setTitle("Campaign I");
        challenge.setDescription("This is Campaign I");
        challenge.setGrandDraw("Reward for Campaign I");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(17);
        challenge.setServiceID(1);
        challenge.setRootID(16);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-09");
        challenge.setEndDate("2019-04-31");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRBy_4VeBz2lHma8xfCEBmY2E7sXvtIMOQHoJEanJLbxbpu7RMD_A");
        challenge.setTitle("Campaign I");
        challenge.setDescription("This is Campaign I");
        challenge.setGrandDraw("Reward for Campaign I");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(15000);
        challenge.setNumberOfTimes(5);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(18);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.TEAM);
        challenge.setStartDate("2019-03-17");
        challenge.setEndDate("2019-03-24");
        challenge.setActivityType(ActivityType.HitAverageDailyStepsMultipleTimes);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRBy_4VeBz2lHma8xfCEBmY2E7sXvtIMOQHoJEanJLbxbpu7RMD_A");
        challenge.setTitle("Challenge J");
        challenge.setDescription("This is Challenge J");
        challenge.setGrandDraw("Reward for challenge J");
        challenge.setPrize("1250 KikiKoin");
        challenge.setActivityTarget(10000);
        challenge.setNumberOfTimes(7);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(19);
        challenge.setServiceID(1);
        challenge.setRootID(null);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-02-27");
        challenge.setEndDate("2019-03-08");
        challenge.setActivityType(ActivityType.HighestAverageDailySteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl(PictureType.LOCATION.name());
        challenge.setTitle("Campaign K");
        challenge.setDescription("This is Campaign K");
        challenge.setGrandDraw("Reward for Campaign K");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(20);
        challenge.setServiceID(1);
        challenge.setRootID(19);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.COMPLETED);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-09");
        challenge.setEndDate("2019-03-16");
        challenge.setActivityType(ActivityType.HighestAverageDailySteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRBy_4VeBz2lHma8xfCEBmY2E7sXvtIMOQHoJEanJLbxbpu7RMD_A");
        challenge.setTitle("Campaign K");
        challenge.setDescription("This is Campaign K");
        challenge.setGrandDraw("Reward for Campaign K");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        challenge = new Challenge();
        challenge.setChallengeID(21);
        challenge.setServiceID(1);
        challenge.setRootID(19);
        challenge.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        challenge.setChallengeStatus(ChallengeStatus.IN_PROGRESS);
        challenge.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        challenge.setParticipantType(ParticipantType.INDIVIDUAL);
        challenge.setStartDate("2019-03-17");
        challenge.setEndDate("2019-04-15");
        challenge.setActivityType(ActivityType.HighestAverageDailySteps);
        challenge.setChallengeDataType(ChallengeDataType.STEPS);
        challenge.setImageUrl("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRBy_4VeBz2lHma8xfCEBmY2E7sXvtIMOQHoJEanJLbxbpu7RMD_A");
        challenge.setTitle("Campaign K");
        challenge.setDescription("This is Campaign K");
        challenge.setGrandDraw("Reward for Campaign K");
        challenge.setPrize("900 KikiKoin");
        challenge.setActivityTarget(null);
        challenge.setNumberOfTimes(null);
        challenge.setTargetInterval(TargetInterval.Daily);
        challenge.setJoinedParticipant(20);
        challenge.setJoinedTeam(4);
        challenge.setDeleted(false);

        challengeList.add(challenge);

        // On a fresh manager this inserts the 22 challenges built above, before any organisation,
        // team or progress row is built.
        challengeDAO.insertMultipleChallengeData(challengeList, true);

        organisation = new Organisation();
        organisation.setServiceID(1);
        organisation.setOrgName("A International Pte Ltd");
        organisation.setOrgLogo("https://cdn1.iconfinder.com/data/icons/global-business-4/64/headquarter-512.png");

        organisationList.add(organisation);

        // Teams 1 to 4 with five participants each, matching the four-by-five grouping used by the
        // individual progress loops below.
        team = new Team();
        team.setTeamID(1);
        team.setName("Team A");
        team.setParticipantNo(5);

        teamList.add(team);

        team = new Team();
        team.setTeamID(2);
        team.setName("Team B");
        team.setParticipantNo(5);

        teamList.add(team);

        team = new Team();
        team.setTeamID(3);
        team.setName("Team C");
        team.setParticipantNo(5);

        teamList.add(team);

        team = new Team();
        team.setTeamID(4);
        team.setName("Team D");
        team.setParticipantNo(5);

        teamList.add(team);

        // Teams are stored before the team progress rows that refer to them.
        teamDAO.insertMultipleTeamData(teamList,true);

        // Each team loop gives teams 1 to 4 one row for a challenge, with rank equal to the team
        // ID. Team 1 ranks first and team 4 last, and all four share the same value.
        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(7);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(85f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(15);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(1250f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(16);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(50f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(17);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(3f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(18);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(3f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(24);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(3f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");
            // Team averages are set only for challenges 24 and 26, at 9900 and 10900. The other
            // team rows leave the average at whatever a new TeamChallengeProgress holds.
            teamChallengeProgress.setTeamAverage(9900);

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(25);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            // Rounds 25 and 27 store a null value and a null average for every team.
            teamChallengeProgress.setValue(null);
            teamChallengeProgress.setUpdatedAt("2019-03-23");
            teamChallengeProgress.setTeamAverage(null);

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(26);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(3f);
            teamChallengeProgress.setUpdatedAt("2019-03-23");
            teamChallengeProgress.setTeamAverage(10900);

            teamChallengeProgressList.add(teamChallengeProgress);
        }

        for(int i = 0; i < 4; i ++){

            teamChallengeProgress = new TeamChallengeProgress();
            teamChallengeProgress.setChallengeID(27);
            teamChallengeProgress.setTeamID(i + 1);
            teamChallengeProgress.setRank(i + 1);
            teamChallengeProgress.setValue(null);
            teamChallengeProgress.setUpdatedAt("2019-03-23");
            teamChallengeProgress.setTeamAverage(null);

            teamChallengeProgressList.add(teamChallengeProgress);
        }


        // On a fresh manager this inserts 36 rows: nine loops of four teams each.
        teamChallengeProgressDAO.insertMultipleTeamChallengeProgressData(teamChallengeProgressList, true);

        // Twenty individuals with IDs 1 to 20, enough for the team-grouped loops below, which
        // reach individual 20.
        individual = new Individual();
        individual.setIndividualID(1);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(2);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(3);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(4);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(5);
        // Individual 5 is the only row built here that is linked to the signed-in user, taking
        // both the user ID and the user name from the cache. The other nineteen carry only an ID
        // and the organisation path.
        individual.setIxsanexUserID(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        individual.setUserName(IxsanexCache.getInstance().getIxsanexUser().getUserName());
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(6);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(7);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(8);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(9);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(10);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(11);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(12);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(13);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(14);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(15);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(16);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(17);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(18);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(19);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        individual = new Individual();
        individual.setIndividualID(20);
        individual.setOrgHierarchy("Orion, OHQ, Marketing");

        individualList.add(individual);

        // Individuals are inserted before the progress rows that refer to them by ID.
        individualDAO.insertMultipleIndividualData(individualList,true);

        // The flat loops give individuals 1 to 10 one row each for a challenge, with overall rank
        // equal to the individual ID, so individual 1 ranks first.
        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(1);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(2);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(3);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(4);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(5);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(6);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(15f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        // Team grouping: the outer index t picks the team, the inner index i runs from 5t to 5t+4,
        // and j runs from 0 to 4. Example: t = 2 gives individuals 11 to 15 in team 3, with team
        // ranks 1 to 5 and overall ranks 11 to 15. The four teams together cover individuals 1 to
        // 20.
        for(int t = 0; t < 4; t++){

            // j restarts at 0 for each team, so the team rank counts within the team while the
            // individual rank counts across all twenty individuals.
            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(7);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(85f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(8);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(9);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(20f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(10);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(5f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        // Challenge 11 gets twelve AVAILABLE rows, for individuals 1 to 12, with a later update
        // stamp than the other rows.
        for(int i = 0; i < 12; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(11);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.AVAILABLE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(5f);
            individualChallengeProgress.setUpdatedAt("2019-03-26");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(12);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(5f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(13);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(5f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(14);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(85f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);


        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(16);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(1250f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }

        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(17);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(3f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(18);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(3f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(19);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(10f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(20);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(15f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(21);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(30f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(22);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            individualChallengeProgress.setValue(30f);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }

        for(int i = 0; i < 10; i++){

            individualChallengeProgress = new IndividualChallengeProgress();
            individualChallengeProgress.setChallengeID(23);
            individualChallengeProgress.setTeamID(null);
            individualChallengeProgress.setIndividualID(i + 1);
            individualChallengeProgress.setIndividualRank(i + 1);
            individualChallengeProgress.setTeamRank(null);
            individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
            individualChallengeProgress.setReplacement(false);
            // Round 23's rows store a null value for every individual.
            individualChallengeProgress.setValue(null);
            individualChallengeProgress.setUpdatedAt("2019-03-23");

            individualChallengeProgressList.add(individualChallengeProgress);

        }


        // Challenges 24 to 27 use the team grouping, with values 9900, 30, 10900 and 30. These
        // match the team averages set for 24 and 26 above.
        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(24);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(9900f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(25);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(30f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(26);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(10900f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        for(int t = 0; t < 4; t++){

            for(int i = t * 5, j = 0; i < t * 5 + 5; i++, j++){

                individualChallengeProgress = new IndividualChallengeProgress();
                individualChallengeProgress.setChallengeID(27);
                individualChallengeProgress.setTeamID(t + 1);
                individualChallengeProgress.setIndividualID(i + 1);
                individualChallengeProgress.setIndividualRank(i + 1);
                individualChallengeProgress.setTeamRank(j + 1);
                individualChallengeProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
                individualChallengeProgress.setReplacement(false);
                individualChallengeProgress.setValue(30f);
                individualChallengeProgress.setUpdatedAt("2019-03-23");

                individualChallengeProgressList.add(individualChallengeProgress);
            }
        }

        // On a fresh manager this inserts 372 rows: ten each for challenges 1 to 6, 8 to 10, 12 to
        // 14, 22 and 23, twelve for challenge 11, and twenty for each team-grouped challenge (7,
        // 16 to 21 and 24 to 27).
        individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualChallengeProgressList,true);


    }


}
