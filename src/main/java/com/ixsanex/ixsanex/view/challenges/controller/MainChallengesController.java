/*
 * Thin controller for the challenges screen that forwards challenge lookups to a
 * ChallengeDataManager it creates for itself. refreshChallengeList is an empty public method a
 * subclass can override, and MenuType names the three challenge lists: available, joined and
 * completed.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.model.challenge.Challenge;

import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;

public class MainChallengesController extends BaseTrackerSyncController
{
    private ChallengeDataManager challengeDataManager = new ChallengeDataManager();

    public void refreshChallengeList(){}

    public void retrieveChallengeFromServer(int challengeID){
        challengeDataManager.getIndividualChallengeFromServer(challengeID);
    }

    public Challenge retrieveChallengeByChallengeId(int challengeID){
        return challengeDataManager.updateChallengeData(challengeID);
    }

    public enum MenuType {
        available,
        joined,
        completed
    }

}
