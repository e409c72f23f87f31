/*
 * Coordinates a challenge-progress screen: it fetches a challenge's progress from the server,
 * writes it into the local challenge, participant and progress tables, and then reads those tables
 * to answer rank, trophy and date questions. Network results arrive through DataCallback methods,
 * after which the refreshView, onSuspendUser and showErrorDialog hooks are called. Those hooks,
 * and onNetworkFailed, do nothing in this class, so any visible effect must come from code that
 * overrides them. mActivity only provides strings for error dialogs, and each call skips it when
 * it is null.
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
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ParticipantType;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.DataCallback;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChallengeProgressController {

    private ChallengeDAO challengeDAO = new ChallengeDAO();
    private IndividualDAO individualDAO = new IndividualDAO();
    private TeamDAO teamDAO = new TeamDAO();
    private IndividualChallengeProgressDAO individualChallengeProgressDAO =
            new IndividualChallengeProgressDAO();
    private TeamChallengeProgressDAO teamChallengeProgressDAO = new TeamChallengeProgressDAO();
    private ChallengeServerManager challengeServerManager =
            new ChallengeServerManager("challenge.service.example");
    private FragmentActivity mActivity;
    /**
     * When ChallengeDataManager reports a successful retrieval, this instance also triggers this
     * controller's refreshView.
     */
    private ChallengeDataManager challengeDataManager = new ChallengeDataManager() {
        @Override
        public void retrieveDataFailed(ErrorInfo errorInfo, String title) {
            super.retrieveDataFailed(errorInfo, title);
        }

        @Override
        public void onRetrieveDataSuccess() {
            super.onRetrieveDataSuccess();
            ChallengeProgressController.this.refreshView();
        }
    };

    public ChallengeProgressController(FragmentActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Nothing is fetched when the device is offline; onNetworkFailed is called instead and no data
     * changes.
     */
    public void updateChallengeProgressFromServer(Challenge challenge, final Context context) {

        if (GeneralUtil.getInstance().isOnline(context)) {

            // A new manager is built for each call rather than reusing the challengeServerManager
            // field.
            final ChallengeServerManager manager =
                    new ChallengeServerManager("challenge.service.example");

            String challengeID = Integer.toString(challenge.getChallengeID());

            manager.getChallengeProgressDataByID(challengeID, new DataCallback() {

                @Override
                public void onSuccess(HashMap<String, ?> data) {
                    // The response map is read by keys, and each list is stored only when it has
                    // at least one element, so an empty list leaves existing rows as they were.
                    List<Challenge> challenges = (List<Challenge>) data.get("challenge");
                    String jsonch = new Gson().toJson(challenges);
                    Logger.info(ViewLeaderboardController.class, "challenge returned: " + jsonch);
                    if (challenges.size() > 0) {
                        challengeDAO.insertMultipleChallengeData(challenges, true);
                    }

                    // The challenge's participant type picks the pair of lists to store:
                    // individuals and their progress, or teams and their progress.
                    if (challenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)) {

                        List<Individual> individual = (List<Individual>) data.get("individual");
                        String json = new Gson().toJson(individual);
                        Logger.info(ViewLeaderboardController.class, "individual returned: " + json);

                        if (individual.size() > 0) {
                            individualDAO.insertMultipleIndividualData(individual,
                                    true
                            );
                        }

                        List<IndividualChallengeProgress> individualProgress =
                                (List<IndividualChallengeProgress>) data.get("individualProgress");
                        String jsonIP = new Gson().toJson(individualProgress);
                        Logger.info(ViewLeaderboardController.class, "individualProgress returned: " + jsonIP);
                        if (individualProgress.size() > 0) {
                            individualChallengeProgressDAO
                                    .insertMultipleIndividualChallengeProgressData(individualProgress, true
                                    );
                        }

                    } else {
                        List<Team> teams = (List<Team>) data.get("team");
                        String jsonTM = new Gson().toJson(teams);
                        Logger.info(ViewLeaderboardController.class, "team returned: " + jsonTM);
                        if (teams.size() > 0) {
                            teamDAO.insertMultipleTeamData(teams, true);
                        }

                        List<TeamChallengeProgress> teamProgress =
                                (List<TeamChallengeProgress>) data.get("teamProgress");
                        String jsonTMP = new Gson().toJson(teamProgress);
                        Logger.info(ViewLeaderboardController.class, "teamProgress returned: " + jsonTMP);
                        if (teamProgress.size() > 0) {
                            teamChallengeProgressDAO
                                    .insertMultipleTeamChallengeProgressData(teamProgress, true);
                        }

                    }

                    Logger.info(ViewLeaderboardController.class, "Finished handling response data from api..... ");

                    // Runs after all inserts, so a refreshed view reads the newly stored rows.
                    refreshView();
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    if (mActivity != null) {
                        showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
                    }
                }

                @Override
                public void onSuspended() {
                    onSuspendUser();
                }

            });

        } else {

            onNetworkFailed();

        }


    }

    /**
     * Today's date is formatted as yyyy-MM-dd to match the stored date format the DAO compares
     * against.
     */
    public Challenge getChallengeOnGoing(int alternativeChallengeID) {
        Date myDate = Calendar.getInstance().getTime();
        String stringDate = GeneralUtil.getFormattedDate(myDate, "yyyy-MM-dd");
        return challengeDAO.getChallengeOnGoing(alternativeChallengeID, stringDate);
    }


    public Challenge updateChallenge(int alternativeChallengeID) {
        return challengeDAO.getChallenge(alternativeChallengeID);
    }

    public Individual getIndividual(int userID) {
        return individualDAO.getIndividualIDByUserID(userID);
    }

    public IndividualChallengeProgress getIndividualChallengeProgress(int altChallengeId,
            int individualId) {
        return individualChallengeProgressDAO.getChallengeProgressByChallengeID(altChallengeId,
                individualId
        );
    }

    /**
     * Takes the team ID from the individual's progress row, so a row must exist for that challenge
     * and individual.
     */
    public int getTeamID(int altChallengeId, int individualId) {
        return individualChallengeProgressDAO
                .getChallengeProgressByChallengeID(altChallengeId, individualId).getTeamID();
    }

    /**
     * Individual challenges of the hit-steps-target-multiple-times type need a stored value of at
     * least numberOfTimes, for example 3 of 3; other individual types need rank 1. Teams apply the
     * same value test to both multiple-times types and otherwise need rank 1. A progress row must
     * exist for the given challenge and participant.
     */
    public Boolean setTrophyCompleted(Challenge challenge,
            int challengeId,
            int participantId
    ) {
        boolean trophy = false;
        if (challenge.getParticipantType() == ParticipantType.INDIVIDUAL) {

            IndividualChallengeProgress individualChallengeProgress =
                    individualChallengeProgressDAO
                            .getChallengeProgressByChallengeID(challengeId, participantId);

            if (challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes) {
                // A null value never earns the trophy here.
                if (individualChallengeProgress.getValue() != null
                        && individualChallengeProgress.getValue() >= challenge.getNumberOfTimes()) {
                    trophy = true;
                }
            } else if (individualChallengeProgress.getIndividualRank() == 1) {
                trophy = true;
            }

        } else {

            TeamChallengeProgress teamChallengeProgress =
                    teamChallengeProgressDAO.getTeamChallengeProgress(challengeId, participantId);

            if (challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes
                    || challenge.getActivityType() == ActivityType.HitAverageDailyStepsMultipleTimes) {

                if (teamChallengeProgress.getValue() != null
                        && teamChallengeProgress.getValue() >= challenge.getNumberOfTimes()) {
                    trophy = true;
                }
            } else if (teamChallengeProgress.getRank() == 1) {
                trophy = true;
            }
        }
        return trophy;
    }

    /**
     * Returns 2 when the individual's value has reached numberOfTimes on the
     * hit-steps-target-multiple-times type; every other case returns 0.
     */
    public int setIndividualTrophyInProgress(Challenge challenge, int altChallengeId, int individualId) {
        IndividualChallengeProgress individualChallengeProgress =
                individualChallengeProgressDAO
                        .getChallengeProgressByChallengeID(altChallengeId, individualId);
        int trophyInProgress = 0;

        if (challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes) {
            if (individualChallengeProgress.getValue() != null
                    && individualChallengeProgress.getValue() >= challenge.getNumberOfTimes()) {

                trophyInProgress = 2;
            }
        } else if (challenge.getActivityType() == ActivityType.HighestSteps
                || challenge.getActivityType() == ActivityType.HighestAverageDailySteps) {

        }
        return trophyInProgress;
    }

    /**
     * Same result as the individual version, but for teams the value test covers both
     * multiple-times activity types.
     */
    public int setTeamTrophyInProgress(Challenge challenge, int altChallengeId, int teamID) {
        TeamChallengeProgress teamChallengeProgress =
                teamChallengeProgressDAO.getTeamChallengeProgress(altChallengeId, teamID);
        int trophyInProgress = 0;

        if (challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes
                || challenge.getActivityType() == ActivityType.HitAverageDailyStepsMultipleTimes) {
            if (teamChallengeProgress.getValue() != null
                    && teamChallengeProgress.getValue() >= challenge.getNumberOfTimes()) {

                trophyInProgress = 2;
            }
        } else if (challenge.getActivityType() == ActivityType.HighestSteps
                || challenge.getActivityType() == ActivityType.HighestAverageDailySteps) {


        }
        return trophyInProgress;
    }

    public TeamChallengeProgress getTeamChallengeProgress(int altChallengeId, int teamID) {
        return teamChallengeProgressDAO.getTeamChallengeProgress(altChallengeId, teamID);
    }

    public List<String> finalizeDate(List<Challenge> challengeList) {
        return challengeDataManager.finalizeDate(challengeList);
    }

    /**
     * Passes today's date as the first argument and the given date as the second; the count itself
     * comes from ChallengeDataManager.
     */
    public int getDateDiffFromStart(String endDate) {
        Date myDate = Calendar.getInstance().getTime();
        String stringDate = GeneralUtil.getFormattedDate(myDate, "yyyy-MM-dd");
        return challengeDataManager.getDateDiffFromStart(stringDate, endDate);
    }

    /**
     * Uses the same yyyy-MM-dd form of today as the other date helpers, so the two strings compare
     * on equal terms.
     */
    public int getDateDiffFromEnd(String endDate) {
        Date myDate = Calendar.getInstance().getTime();
        String currentDate = GeneralUtil.getFormattedDate(myDate, "yyyy-MM-dd");
        return challengeDataManager.getDateDiffFromEnd(currentDate, endDate);
    }

    public String getTodayDate() {
        Date myDate = Calendar.getInstance().getTime();
        return GeneralUtil.getFormattedDate(myDate, "yyyy-MM-dd");
    }

    /**
     * Returns the 1-based position of the last challenge whose ID matches, or 0 when none does;
     * for IDs [5, 9, 5] and ID 5 the loop ends with 3.
     */
    public int getOnGoingChallengePosition(List<Challenge> challengeList, int altChallengeId) {
        int j = 0;
        for (int i = 0; i < challengeList.size(); i++) {
            // search in onGoingChallengeList using alternative ID
            Challenge resultChallenge = challengeList.get(i);
            if (altChallengeId == resultChallenge.getChallengeID()) {
                // get the object position
                j = i + 1;
            }
        }

        return j;
    }

    public void refreshView() {

    }

    public void retrieveDataFailed(ErrorInfo errorInfo, String title) {

    }

    public void onNetworkFailed() {

    }

    public void onSuspendUser() {

    }

    public int getRankingPercentage(int totalReached, int totalParticipants) {
        return challengeDataManager.getRankingPercentage(totalReached, totalParticipants);
    }

    // set single active challenge
    public Challenge setOnGoingChallenge(Challenge challenge) {
        return challengeDataManager.setOnGoingChallenge(challenge);
    }

    /**
     * Local tables change only after the server reports success, so a failed or suspended call
     * leaves the stored data as it was.
     */
    public void doLeaveChallenge(final int challengeId, final int currParticipant) {

        // LEAVE CHALLENGE API
        challengeServerManager.leaveChallenge(challengeId, new DataCallback() {

            @Override
            public void onSuccess(HashMap<String, ?> data) {

                // update our db after server call
                int userID = IxsanexCache.getInstance().getIxsanexUser().getUserID();
                Individual individual = challengeDataManager.getIndividualIDData(userID);
                int individualId = individual.getIndividualID();
                individualChallengeProgressDAO.doLeaveChallengeByChallengeID(challengeId,
                        individualId
                );

                // update the total participants of the challenge
                int participants = currParticipant - 1;
                challengeDAO.doUpdateTotalParticipants(challengeId, participants);

                Logger.info(ChallengeProgressController.class, "leaveChallenge: " + challengeId);

            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                if (mActivity != null) {
                    showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
                }
            }

            @Override
            public void onSuspended() {
                onSuspendUser();
            }
        });

    }

    /**
     * Returns how far the individual is from the leader, which is negative when behind: 800
     * against 1000 gives -200.
     */
    public int calculateProgressBar(int individualValue, int leader_value) {
        return individualValue - leader_value;
    }

    public void showErrorDialog(ErrorInfo errorInfo,
            String positiveButtonText,
            DialogSingleButtonListener listener
    ) {

    }
}
