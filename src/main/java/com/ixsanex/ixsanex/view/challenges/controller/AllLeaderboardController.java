/*
 * Serves leaderboard screens by answering challenge lookups, mostly by delegating. It subclasses
 * LeaderboardDataManager yet forwards getOngoingCmpChallenge to a separate instance it owns, and
 * sends the other lookups to a ChallengeDAO or a ChallengeDataManager.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.model.challenge.Challenge;

import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;
import com.ixsanex.ixsanex.view.challenges.shared.managers.LeaderboardDataManager;

public class AllLeaderboardController extends LeaderboardDataManager {


    private LeaderboardDataManager leaderboardDataManager = new LeaderboardDataManager();
    private ChallengeDAO challengeDAO = new ChallengeDAO();
    private ChallengeDataManager challengeDataManager = new ChallengeDataManager();


    @Override
    public Challenge getOngoingCmpChallenge(int altChallengeId) {
        return leaderboardDataManager.getOngoingCmpChallenge(altChallengeId);
    }

    /**
     * Returns the challenge the DAO finds ongoing for the given alternative ID on the given date.
     */
    @Override
    public Challenge getChallengeTerminate(int altChallengeId, String startDate) {
        return challengeDAO.getChallengeOnGoing(altChallengeId, startDate);
    }

    /**
     * Rereads the stored challenge for the alternative ID.
     */
    public Challenge updateChallenge(int alternativeChallengeID) {
        return challengeDAO.getChallenge(alternativeChallengeID);
    }

    public Challenge setOnGoingChallenge(Challenge challenge) {
        return challengeDataManager.setOnGoingChallenge(challenge);
    }

}
