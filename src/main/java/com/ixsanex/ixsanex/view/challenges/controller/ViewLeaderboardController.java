/*
 * Supplies a leaderboard screen with challenge, progress and rank data by delegating to DAOs and
 * to separate LeaderboardDataManager and ChallengeDataManager instances, all created in the
 * constructor. Both leaderboard queries follow the same path: getOwnRank finds the cached user's
 * standing, calculateRank turns it into a seven-row window around that standing, and the matching
 * progress DAO is asked for that window. The class also reloads challenges by ID and turns date
 * strings into whole-day differences for the ongoing and completed tabs.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.TeamChallengeProgressDAO;
import ixsanex.app.base.dao.TeamDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ParticipantType;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;
import com.ixsanex.ixsanex.view.challenges.shared.managers.LeaderboardDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Although it extends LeaderboardDataManager, the overridden methods delegate to the separately
 * held leaderboardDataManager instance, so those calls use that object's state rather than the
 * inherited state of this one.
 */
public class ViewLeaderboardController extends LeaderboardDataManager
{
    private IndividualChallengeProgressDAO individualChallengeProgressDAO;
    private IndividualDAO individualDAO;
    private TeamDAO teamDAO;
    private ChallengeDAO challengeDAO;
    private TeamChallengeProgressDAO teamChallengeProgressDAO;
    private LeaderboardDataManager leaderboardDataManager;
    private ChallengeDataManager challengeDataManager;


    public ViewLeaderboardController()
    {
        individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
        individualDAO = new IndividualDAO();
        teamDAO = new TeamDAO();
        challengeDAO = new ChallengeDAO();
        teamChallengeProgressDAO = new TeamChallengeProgressDAO();
        leaderboardDataManager = new LeaderboardDataManager();
        challengeDataManager = new ChallengeDataManager();

    }

    @Override
    public Challenge getOngoingCmpChallenge( int challengeID )
    {
        return leaderboardDataManager.getOngoingCmpChallenge( challengeID);
    }

    public IndividualChallengeProgress getOwnIndividualProgress( Challenge challenge )
    {
        return leaderboardDataManager.getOwnIndividualProgress( challenge, false );
    }

    public TeamChallengeProgress getOwnTeamProgress( Challenge challenge )
    {
        return leaderboardDataManager.getOwnTeamProgress( challenge, false );
    }

    public Individual getIndividual( int indiID )
    {
        return individualDAO.getIndividualByUserID( indiID );
    }

    public Team getCurrTeam( int teamID )
    {
        return teamDAO.getTeamByTeamID( Integer.toString( teamID ) );
    }

    public List<IndividualChallengeProgress> getIndividualLeaderboard(Challenge challenge )
    {
        List<Integer> ownRankList;
        int rank, rankRange;
        // The window is bounded by the number of joined participants.
        int totalParticipant = challenge.getJoinedParticipant();
        int ownIndividualRank = getOwnRank( challenge );
        ownRankList = calculateRank( ownIndividualRank, totalParticipant  );
        rank = ownRankList.get( 0 );
        rankRange = ownRankList.get( 1 );

        return individualChallengeProgressDAO.getChallengeProgressListByIndividualRank( challenge.getChallengeID(), rank, rankRange );
    }

    public List<TeamChallengeProgress> getTeamLeaderboard( Challenge challenge )
    {
        List<Integer> ownRankList;
        int rank, rankRange, ownTeamRank;
        // The team version is bounded by the joined team count instead, while getOwnRank still
        // decides from the participant type whether an individual or a team rank is used.
        int totalParticipant = challenge.getJoinedTeam();
        ownTeamRank = getOwnRank( challenge );
        ownRankList = calculateRank( ownTeamRank, totalParticipant  );
        rank = ownRankList.get( 0 );
        rankRange = ownRankList.get( 1 );

        return teamChallengeProgressDAO.getChallengeProgressByRank( challenge.getChallengeID(), rank, rankRange );
    }

    /**
     * Resolves the current user's rank for curChallenge: the individual rank when the challenge is
     * for individuals, otherwise the rank of the team recorded on the user's own progress row. It
     * requires a progress row for the user, and a team progress row for team challenges, since
     * both are dereferenced without checks.
     */
    public int getOwnRank( Challenge curChallenge )
    {
        int ownIndividualRank;
        // The cached user's ID is looked up as an Ixsanex ID to get the individual ID that progress
        // rows are keyed on.
        int indiID = individualDAO.getIndividualByIxsanexID( IxsanexCache.getInstance().getIxsanexUser().getUserID() );
        IndividualChallengeProgress ownChallengeProgress = individualChallengeProgressDAO.getChallengeProgressByChallengeID( curChallenge.getChallengeID(), indiID );
        if( curChallenge.getParticipantType().equals( ParticipantType.INDIVIDUAL ))
        {
            ownIndividualRank = ownChallengeProgress.getIndividualRank();
        }
        else
        {
            // The team ID on the individual's own progress row is what links the user to the
            // team's progress.
            int teamID = ownChallengeProgress.getTeamID();
            TeamChallengeProgress teamChallengeProgress = teamChallengeProgressDAO.getTeamChallengeProgress( curChallenge.getChallengeID(), teamID );
            ownIndividualRank = teamChallengeProgress.getRank();
        }

        return ownIndividualRank ;
    }

    /* queryRank is the final rank to query from the array
     queryRankRange is the length to query from the array */
    public List<Integer> calculateRank( int ownRank, int totalParticipant )
    {
        List<Integer> ownRankList = new ArrayList<>();
        int queryRank;
        int queryRankRange = 7;
        queryRank = Math.max( 0, Math.min( ownRank - 4, totalParticipant - queryRankRange ));

        ownRankList.add( queryRank );
        ownRankList.add( queryRankRange );

        return ownRankList;
    }

    @Override
    public String getFormattedNumber( String distValue)
    {
        return leaderboardDataManager.getFormattedNumber( distValue );
    }

    public String getPrefixNumber( int prefixValue )
    {
        return leaderboardDataManager.ordinal( prefixValue );
    }

    public int getDateDiffFromStart( String prevDate, String currDate )
    {
        // The arguments are handed over in reverse order, with currDate first, to the manager's
        // method.
        return challengeDataManager.getDateDiffFromStart(currDate, prevDate );
    }

    /**
     * Counts whole days from prevDate to today on the device's local calendar.
     */
    public int getDateDiffFromStartCompletedTab( String prevDate )
    {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        long ts = Calendar.getInstance().getTimeInMillis();
        String dt = Long.toString( ts );
        // The current time is reduced to the same yyyy-MM-dd form as prevDate before both are
        // parsed, so any time of day is dropped from today's value.
        String currDate = GeneralUtil.getCurrentTimeZoneDate( dt, "yyyy-MM-dd" );
        startCal.setTime( GeneralUtil.getParsedDate( prevDate, "yyyy-MM-dd" ) );
        endCal.setTime( GeneralUtil.getParsedDate( currDate, "yyyy-MM-dd" ) );
        // Adding each calendar's zone and daylight offsets compares local wall-clock times.
        // Without them, a daylight-saving change between the two dates would shorten the span by
        // an hour, and toDays, which truncates, would lose a day. A prevDate three days before
        // today gives 3.
        long startup = ( endCal.getTimeInMillis() + endCal.get( Calendar.ZONE_OFFSET ) + endCal.get( Calendar.DST_OFFSET ) )
                - ( startCal.getTimeInMillis() + startCal.get( Calendar.ZONE_OFFSET ) + startCal.get( Calendar.DST_OFFSET ) );
        return (int) TimeUnit.MILLISECONDS.toDays( startup );
    }

    @Override
    public Challenge getChallengeTerminate( int challengeID, String startDate )
    {
        return challengeDAO.getChallengeOnGoing( challengeID, startDate );
    }

    /**
     * Fetches a fresh copy of the challenge with this ID through challengeDAO.getChallenge.
     */
    public Challenge updateChallenge( int challengeId )
    {
        return challengeDAO.getChallenge( challengeId );
    }

    public Challenge setOnGoingChallenge( Challenge curChallenge )
    {
        return challengeDataManager.setOnGoingChallenge( curChallenge );

    }
}
