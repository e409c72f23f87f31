/*
 * Reads the current user's challenge progress and the ongoing challenge of a given type from local
 * DAOs, and formats ranks and numbers for display. Both progress lookups first map the cached
 * user's ID to a local individual ID. Individual progress is then fetched by challenge ID. Team
 * progress goes one step further and takes the team ID from that individual progress row. Both
 * lookups need a cached user.
 */
package com.ixsanex.ixsanex.view.challenges.shared.managers;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.TeamChallengeProgressDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class LeaderboardDataManager {
    private ChallengeDAO challengeDAO = new ChallengeDAO();
    private IndividualDAO individualDAO = new IndividualDAO();
    private IndividualChallengeProgressDAO individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
    private TeamChallengeProgressDAO teamChallengeProgressDAO = new TeamChallengeProgressDAO();

    /**
     * Returns whatever the DAO finds for the challenge and the local individual ID; the object
     * built on the first line is replaced by that result.
     */
    public IndividualChallengeProgress getOwnIndividualProgress(Challenge challenge, Boolean isIndividual){
        IndividualChallengeProgress individualChallengeProgress = new IndividualChallengeProgress();
        Challenge ongoingChallenge = new Challenge();

        // Needs a cached user; the IxsanexID is mapped to the local individual ID used by the
        // progress tables.
        int ownerIndID = individualDAO.getIndividualByIxsanexID(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        individualChallengeProgress = individualChallengeProgressDAO.getChallengeProgressByChallengeID(challenge.getChallengeID(), ownerIndID);
        return individualChallengeProgress;
    }

    public TeamChallengeProgress getOwnTeamProgress(Challenge challenge, Boolean isIndividual){
        TeamChallengeProgress teamChallengeProgress = new TeamChallengeProgress();

        Challenge ongoingChallenge = new Challenge();

        int ownerIndID = individualDAO.getIndividualByIxsanexID(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        // The team ID comes from the user's own individual progress row, so that row must exist
        // for this challenge before the team row can be fetched by challenge and team ID.
        int TeamID = individualChallengeProgressDAO.getChallengeProgressByChallengeID(challenge.getChallengeID(), ownerIndID).getTeamID();
        teamChallengeProgress = teamChallengeProgressDAO.getTeamChallengeProgress(challenge.getChallengeID(), TeamID);
        return teamChallengeProgress;
    }

    public Challenge getOngoingCmpChallenge(int challengeTypeID){
        // Today's date on the device clock, formatted as yyyy-MM-dd, is the date the DAO matches
        // the ongoing challenge against.
        String currentDateTimeString = GeneralUtil.getFormattedDate(Calendar.getInstance().getTime(),"yyyy-MM-dd");
        return challengeDAO.getChallengeOnGoing(challengeTypeID, currentDateTimeString);
    }

    /**
     * Runs the same DAO query as getOngoingCmpChallenge, but with the caller's date string in
     * place of today.
     */
    public Challenge getChallengeTerminate(int challengeTypeID,String startDate){
        return challengeDAO.getChallengeOnGoing(challengeTypeID, startDate);
    }

    /**
     * The suffix comes from the last digit, except that 11, 12 and 13 (after % 100) take "th". For
     * example, 22 gives "22nd" and 112 gives "112th". The number must be zero or more, because a
     * negative remainder would index outside the array.
     */
    public String ordinal(int number) {
        String sufixes[] = { "th", "st", "nd", "rd", "th", "th", "th", "th",
                "th", "th" };
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                return number + "th";
            default:
                return number + sufixes[number % 10];

        }
    }

    /**
     * An empty string gives "0". Otherwise the value is parsed as a double and grouped in US
     * style, so "1234567.5" gives "1,234,567.5". Non-numeric text throws NumberFormatException,
     * and null fails on isEmpty.
     */
    public String getFormattedNumber(String number){
        String formattedNumber;
        if(!number.isEmpty()) {
            double num = Double.parseDouble(number);
            formattedNumber = NumberFormat.getNumberInstance(Locale.US).format(num);
            return formattedNumber;
        }else{
            return "0";
        }
    }


}
