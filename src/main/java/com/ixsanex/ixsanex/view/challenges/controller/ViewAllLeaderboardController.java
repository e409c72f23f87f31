/*
 * Feeds a full challenge leaderboard. getAllProgressData stores the challenge and requests every
 * progress record for it. The success callback then chooses, by the stored challenge's participant
 * type, whether to parse and store individuals or teams with their progress. The
 * getAll…Leaderboard methods read the stored rows back with ranked entries first and rank-zero
 * entries after them, and the own-progress, ordinal and ongoing-campaign lookups are delegated to
 * a separate LeaderboardDataManager instance. mockTeam and mockIndividual write fixed rows with ID
 * 999 through the same DAOs.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.TeamChallengeProgressDAO;
import ixsanex.app.base.dao.TeamDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ParticipantStatus;
import ixsanex.app.base.model.enummodel.ParticipantType;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.ChallengeJsonHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesController;
import com.ixsanex.ixsanex.view.challenges.shared.managers.LeaderboardDataManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ViewAllLeaderboardController extends LeaderboardDataManager
{
    private IndividualChallengeProgressDAO individualChallengeProgressDAO;
    private IndividualDAO individualDAO;
    private TeamDAO teamDAO;
    private TeamChallengeProgressDAO teamChallengeProgressDAO;
    /**
     * A separate instance used for delegation, distinct from the LeaderboardDataManager state this
     * class inherits.
     */
    private LeaderboardDataManager leaderboardDataManager;
    private ChallengeServerManager challengeServerManager;
    /**
     * Starts as an empty Challenge. getAllProgressData replaces it, and the success callback reads
     * it to decide which participant type to parse.
     */
    private Challenge challengeParam;
    private FragmentActivity mActivity;

    public ViewAllLeaderboardController(FragmentActivity activity)
    {
        challengeParam = new Challenge();
        individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
        individualDAO = new IndividualDAO();
        teamDAO = new TeamDAO();
        teamChallengeProgressDAO = new TeamChallengeProgressDAO();
        leaderboardDataManager = new LeaderboardDataManager();

        mActivity = activity;

        // Must run after mActivity is assigned, because the callbacks read it to build error
        // dialogs.
        initChallengeServerManager();
    }

    public void initChallengeServerManager()
    {
        challengeServerManager = new ChallengeServerManager("challenge.example")
        {
            @Override
            protected void onRequestSuccess(String url, GeneralResponse response)
            {
                super.onRequestSuccess(url, response);
                Logger.info(ChallengeServerManager.class, "response: " + response.getJsonResponse());

                int statusCode = ChallengeJsonHelper.extractStatusCode(response.getJsonResponse());
                // successfully received
                if(statusCode == CommonConstants.RESPONSE_CODE_SUCCESS)
                {
                    // A status-success response with a null body stores nothing, but still reaches
                    // refreshView below.
                    if (response.getJsonResponse() != null && challengeParam != null)
                    {
                        // Only INDIVIDUAL and TEAM are handled. Any other participant type skips
                        // storage but still logs completion and refreshes.
                        if (challengeParam.getParticipantType().equals(ParticipantType.INDIVIDUAL))
                        {
                            List<Individual> individualList = ChallengeJsonHelper.extractIndividualData(response.getJsonResponse());
                            // Each parsed list is serialised with Gson only so it can be logged
                            // before it is stored.
                            String individualJsonList = new Gson().toJson(individualList);
                            Logger.info(ViewLeaderboardController.class, "individual returned: " + individualJsonList);
                            // Insert only when something was parsed, so an empty response does not
                            // touch the stored individuals.
                            if (individualList.size() > 0) individualDAO.insertMultipleIndividualData(individualList, true);

                            List<IndividualChallengeProgress> individualChallengeProgressList = ChallengeJsonHelper.extractIndividualProgress(response.getJsonResponse(), challengeParam);
                            String individualProgressJson = new Gson().toJson(individualChallengeProgressList);
                            Logger.info(ViewLeaderboardController.class, "individualProgress returned: " + individualProgressJson);
                            if (individualChallengeProgressList.size() > 0) individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualChallengeProgressList, true);
                        }
                        else if (challengeParam.getParticipantType().equals(ParticipantType.TEAM))
                        {
                            // Team challenges store team rows and team progress instead of
                            // individual data, and the progress is tagged with challengeParam.
                            List<Team> teamList = ChallengeJsonHelper.extractTeamData(response.getJsonResponse());
                            String teamJsonList = new Gson().toJson(teamList);
                            Logger.info(ViewLeaderboardController.class, "team returned: " + teamJsonList);
                            if (teamList.size() > 0) teamDAO.insertMultipleTeamData(teamList, true);

                            List<TeamChallengeProgress> teamChallengeProgressList = ChallengeJsonHelper.extractTeamProgress(response.getJsonResponse(), challengeParam);
                            String teamProgressJson = new Gson().toJson(teamChallengeProgressList);
                            Logger.info(ViewLeaderboardController.class, "teamProgress returned: " + teamProgressJson);
                            if (teamChallengeProgressList.size() > 0) teamChallengeProgressDAO.insertMultipleTeamChallengeProgressData(teamChallengeProgressList, true);
                        }
                        Logger.info(ViewLeaderboardController.class, "finished processing data from leaderboard/id api!");
                    }
                }
                // suspended user
                else if(statusCode == CommonConstants.RESPONSE_CODE_SUSPENDED)
                {
                    // A suspended status is passed to the overridable hook, and no data is stored.
                    onSuspendUser();
                }
                else
                {
                    if (mActivity != null)
                    {
                        ErrorInfo errorInfo = new ErrorInfo(mActivity.getString(R.string.dialog_server_request_failed_title), mActivity.getString(R.string.dialog_server_request_failed_content));
                        showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
                    }
                }
                // Runs after success, suspended and error statuses alike, but not after transport
                // failures.
                refreshView();
            }

            @Override
            protected void onRequestFailure(String url, ErrorInfo errorInfo)
            {
                // Transport failures show the supplied error, and only while an activity is
                // attached.
                super.onRequestFailure(url, errorInfo);
                if (mActivity != null)
                {
                    showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
                }
            }
        };
    }

    /**
     * Empty here. Overriding it is how a subclass reacts once each response has been handled.
     */
    public void refreshView(){}

    /**
     * Concatenates two DAO queries: ranked rows ordered by rank ascending, then rank-zero rows
     * ordered by individual ID ascending. For example, ranks 1 and 2 plus unranked IDs 7 and 3
     * give [1, 2, 3, 7], and a null result from either query is skipped.
     */
    public List<IndividualChallengeProgress> getAllIndividualLeaderboard(Challenge challengeData)
    {
        List<IndividualChallengeProgress> finalProgressList = new ArrayList<>();
        List<IndividualChallengeProgress> tempProgressList = individualChallengeProgressDAO.getChallengeProgressListByChallengeIDOrderByRankAsc(challengeData.getChallengeID());
        if (tempProgressList != null)
        {
            finalProgressList.addAll(tempProgressList);
        }
        // The same temp variable is reused for the second query, so only its own null check guards
        // that result.
        tempProgressList = individualChallengeProgressDAO.getRankZeroChallengeProgressListByChallengeIDOrderByIndvIDAsc(challengeData.getChallengeID());
        if (tempProgressList != null)
        {
            finalProgressList.addAll(tempProgressList);
        }
        return finalProgressList;
    }

    /**
     * Same two-step order for teams: ranked rows by rank ascending, followed by the rank-zero
     * rows, with null results skipped.
     */
    public List<TeamChallengeProgress> getAllTeamLeaderboard(Challenge challengeData)
    {
        List<TeamChallengeProgress> teamProgressList = new ArrayList<>();
        List<TeamChallengeProgress> tempProgressList = teamChallengeProgressDAO.getChallengeProgressByChallengeIDOrderByRankAsc(challengeData.getChallengeID());
        if (tempProgressList != null)
        {
            teamProgressList.addAll(tempProgressList);
        }
        tempProgressList = teamChallengeProgressDAO.getRankZeroChallengeProgressByChallengeIDOrderByRankAsc(challengeData.getChallengeID());
        if (tempProgressList != null)
        {
            teamProgressList.addAll(tempProgressList);
        }
        return teamProgressList;
    }

    @Override
    public Challenge getOngoingCmpChallenge(int challengeID)
    {
        return leaderboardDataManager.getOngoingCmpChallenge(challengeID);
    }

    public IndividualChallengeProgress getOwnIndividualProgress(Challenge challengeData)
    {
        // Always passes true to the manager's own-progress lookup, in both this method and the
        // team variant below.
        return leaderboardDataManager.getOwnIndividualProgress(challengeData, true);
    }

    public TeamChallengeProgress getOwnTeamProgress(Challenge challengeData)
    {
        return leaderboardDataManager.getOwnTeamProgress(challengeData, true);
    }

    /**
     * Returns the manager's ordinal string for the number as is.
     */
    public String getPrefixNumber(int num)
    {
        return leaderboardDataManager.ordinal(num);
    }

    // inserts a placeholder individual and its progress for the challenge
    public void mockIndividual(int challengeID)
    {
        List<Individual> individualList = new ArrayList<>();
        Individual individual = new Individual();
        // The IDs are fixed at 999, so calling this twice inserts the same IDs again through the
        // same DAO call.
        individual.setIndividualID(999);
        individual.setUserName("That lazy guy");
        individual.setIxsanexUserID(99999);
        individual.setOrgHierarchy("Acme, ACHQ, Marketing");
        individualList.add(individual);
        individualDAO.insertMultipleIndividualData(individualList, true);

        List<IndividualChallengeProgress> individualProgressList = new ArrayList<>();
        IndividualChallengeProgress iProgress = new IndividualChallengeProgress();
        iProgress.setChallengeID(challengeID);
        // Team ID 999 matches the team that mockTeam inserts, so that team's member is this
        // individual.
        iProgress.setTeamID(999);
        iProgress.setIndividualID(999);
        // Rank 0 places this row in the rank-zero group of getAllIndividualLeaderboard rather than
        // among the ranked rows.
        iProgress.setIndividualRank(0);
        iProgress.setTeamRank(null);
        iProgress.setParticipantStatus(ParticipantStatus.ACTIVE);
        iProgress.setReplacement(false);
        iProgress.setValue(0.0F);
        iProgress.setUpdatedAt("2019-03-23");
        individualProgressList.add(iProgress);
        individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualProgressList, true);
    }

    /**
     * Inserts team 999 with one participant, then calls mockIndividual to supply that member, then
     * adds team progress with rank 0 and value 85.
     */
    public void mockTeam(int challengeID)
    {
        List<Team> teamList = new ArrayList<>();
        Team team = new Team();
        team.setTeamID(999);
        team.setName("Those lazy guys");
        team.setParticipantNo(1);
        teamList.add(team);
        teamDAO.insertMultipleTeamData(teamList, true);
        // Called before the team progress is inserted, so the member rows for this challenge exist
        // first.
        mockIndividual(challengeID);

        List<TeamChallengeProgress> teamProgressList = new ArrayList<>();
        TeamChallengeProgress progress = new TeamChallengeProgress();
        progress.setChallengeID(challengeID);
        progress.setTeamID(999);
        // Rank 0 puts this team into the rank-zero group that getAllTeamLeaderboard appends after
        // the ranked teams.
        progress.setRank(0);
        progress.setValue(85.0F);
        progress.setUpdatedAt("2019-03-23");
        teamProgressList.add(progress);
        teamChallengeProgressDAO.insertMultipleTeamChallengeProgressData(teamProgressList, true);
    }

    public void getAllProgressData(Challenge challengeData, Context context)
    {
        // Assigned before the online check, so it changes even when the device is offline and no
        // request is sent.
        challengeParam = challengeData;
        if (GeneralUtil.getInstance().isOnline(context))
        {
            // The challenge ID is sent as a string. The info log below runs as soon as this call
            // returns.
            challengeServerManager.getAllChallengeProgressDataByID(Integer.toString(challengeData.getChallengeID()), null);
            Logger.info(AvailableChallengesController.class, "finished retrieving data from server! ");
        }
        else
        {
            onNetworkFailed();
        }
    }

    public void onSuspendUser()
    {

    }

    public void retrieveDataFailed(ErrorInfo errorInfo, String url)
    {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String tag, DialogSingleButtonListener listener)
    {

    }

    public void onNetworkFailed()
    {

    }
}
