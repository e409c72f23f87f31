/*
 * Works out which entry of a campaign challenge a sliding menu should show as current.
 * setOnGoingChallengeIndex puts the campaign itself and then its sub-challenges into one list and
 * returns a position in that list. For a campaign that is not terminated it chooses by status; for
 * a terminated campaign it chooses by where the terminate date falls. A challenge that is not a
 * campaign gives 0.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.shared.managers.LeaderboardDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SlideChallengeMenuController extends LeaderboardDataManager
{
    private LeaderboardDataManager leaderboardDataManager;

    public SlideChallengeMenuController()
    {
        leaderboardDataManager = new LeaderboardDataManager();
    }

    /**
     * Delegates to the separate LeaderboardDataManager held in the field, not to the superclass
     * implementation this class also inherits.
     */
    @Override
    public Challenge getOngoingCmpChallenge(int challengeID)
    {
        return leaderboardDataManager.getOngoingCmpChallenge(challengeID);
    }

    /**
     * Position 0 is the campaign itself and sub-challenge k sits at k+1, so a campaign with three
     * sub-challenges can yield 0 to 3. Any path that finds no match keeps the default 0.
     */
    public int setOnGoingChallengeIndex(Challenge challengeData)
    {
        int index = 0;
        List<Challenge> challenges = new ArrayList<>();
        challenges.add(challengeData);

        if (challengeData.getChallengeType().equals(ChallengeType.CAMPAIGN_CHALLENGE))
        {
            challenges.addAll(challengeData.getCmpChallengeList());
            // Index 0 is challengeData, so this check and the scheduled check read the campaign's
            // own status, while the completed check below reads the last sub-challenge.
            if (challenges.get(0).getChallengeStatus() != ChallengeStatus.TERMINATED)
            {
                if (challenges.get(0).getChallengeStatus().equals(ChallengeStatus.SCHEDULED))
                {
                    // Campaign not started yet - first challenge
                    index = 0;
                }
                else if (challenges.get(challenges.size() - 1).getChallengeStatus().equals(ChallengeStatus.COMPLETED))
                {
                    // Most recent challenge is on bottom - all completed
                    index = challenges.size() - 1;
                }
                else
                {
                    // Takes the first entry, scanning from the campaign at 0, that is in progress
                    // or terminated. For example, statuses [IN_PROGRESS, COMPLETED, IN_PROGRESS]
                    // give 0, because the campaign itself matches first.
                    for (int i = 0; i < challenges.size(); i++)
                    {
                        if (challenges.get(i).getChallengeStatus().equals(ChallengeStatus.IN_PROGRESS) || challenges.get(i).getChallengeStatus().equals(ChallengeStatus.TERMINATED))
                        {
                            index = i;
                            break;
                        }
                    }
                }
            }
            else
            {
                // Terminated campaign: the start, end and terminate dates of every entry are
                // parsed as yyyy-MM-dd, so time of day plays no part in the comparison.
                for (int i = 0; i < challenges.size(); i++)
                {
                    Calendar start = Calendar.getInstance();
                    start.setTime(GeneralUtil.getParsedDate(challenges.get(i).getStartDate(), "yyyy-MM-dd"));

                    Calendar end = Calendar.getInstance();
                    end.setTime(GeneralUtil.getParsedDate(challenges.get(i).getEndDate(), "yyyy-MM-dd"));

                    Calendar cmpTime = Calendar.getInstance();
                    cmpTime.setTime(GeneralUtil.getParsedDate(challenges.get(i).getTerminateAt(), "yyyy-MM-dd"));

                    // Both bounds are inclusive, so a terminate date equal to an entry's end date
                    // still selects that entry, and the first match wins.
                    if (cmpTime.getTimeInMillis() >= start.getTimeInMillis() && cmpTime.getTimeInMillis() <= end.getTimeInMillis())
                    {   //if terminate date falls between challenge dates - onGoing
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }
}
