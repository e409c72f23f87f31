/*
 * Loads a team's members for a challenge from the server into local DAOs and reads them back in
 * display order. updateTeamDetailsFromServer records the challenge in a shared field and issues
 * the request. The anonymous ChallengeServerManager callbacks then read that field to tag the
 * parsed progress rows before storing them, and they route suspended or failed responses to
 * overridable hooks. getParticipantList later reads what was stored and orders ranked members,
 * then unranked members, then withdrawn ones.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.CompanyDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.TeamChallengeProgressDAO;
import ixsanex.app.base.dao.TeamDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Team;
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
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;

import java.util.ArrayList;
import java.util.List;

public class TeamDetailsController
{
    private ChallengeServerManager challengeServerManager;
    /**
     * Starts as an empty Challenge so the callback's null check passes. Each update call replaces
     * it, and the callback reads it when a response arrives, not when the request was sent.
     */
    private Challenge challengeParam;
    private FragmentActivity mActivity;
    private ChallengeDataManager challengeDataManager;
    private IndividualDAO individualDAO;
    private TeamDAO teamDAO;
    private IndividualChallengeProgressDAO individualChallengeProgressDAO;
    private TeamChallengeProgressDAO teamChallengeProgressDAO;
    private ChallengeDAO challengeDAO;
    private CompanyDAO companyDAO;

    /**
     * The server manager is built last, after mActivity is set, because its callbacks use
     * mActivity to load dialog strings.
     */
    public TeamDetailsController(FragmentActivity activity)
    {
        challengeParam = new Challenge();
        challengeDataManager = new ChallengeDataManager();
        individualDAO = new IndividualDAO();
        teamDAO = new TeamDAO();
        individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
        teamChallengeProgressDAO = new TeamChallengeProgressDAO();
        challengeDAO = new ChallengeDAO();
        companyDAO = new CompanyDAO();

        mActivity = activity;

        initServerManager();
    }

    private void initServerManager()
    {
        // The callbacks are overridden inline so they can reach this controller's DAOs,
        // challengeParam and hooks.
        challengeServerManager = new ChallengeServerManager("challenge.example")
        {
            @Override
            protected void onRequestSuccess(String url, GeneralResponse response)
            {
                super.onRequestSuccess(url, response);
                Logger.info(ChallengeServerManager.class, "response: " + response.getJsonResponse());

                // The status code comes from the JSON body, so a request the transport treats as
                // successful can still end in the suspended or error branch.
                int statusCode = ChallengeJsonHelper.extractStatusCode(response.getJsonResponse());
                // successfully received
                if(statusCode == CommonConstants.RESPONSE_CODE_SUCCESS)
                {
                    if (response.getJsonResponse() != null && challengeParam != null)
                    {

                        List<Individual> individualList = new ArrayList<>();
                        List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<>();

                        individualList = ChallengeJsonHelper.extractIndividualData(response.getJsonResponse());
                        // The progress rows are parsed with challengeParam, so they belong to
                        // whichever challenge was last passed to updateTeamDetailsFromServer.
                        individualChallengeProgressList = ChallengeJsonHelper.extractIndividualProgress(response.getJsonResponse(), challengeParam);

                        // Each insert runs only when its list is non-empty, so a response with no
                        // members leaves the stored rows as they are.
                        if (individualList.size() > 0) individualDAO.insertMultipleIndividualData(individualList, true);
                        if (individualChallengeProgressList.size() > 0) individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualChallengeProgressList, true);
                    }
                }
                // suspended user
                else if(statusCode == CommonConstants.RESPONSE_CODE_SUSPENDED)
                {
                    onSuspendUser();
                }
                else
                {
                    // Any status other than success or suspended shows a generic server-failure
                    // dialog, but only while an activity is attached.
                    if (mActivity != null)
                    {
                        ErrorInfo errorInfo = new ErrorInfo(mActivity.getString(R.string.dialog_server_request_failed_title), mActivity.getString(R.string.dialog_server_request_failed_content));
                        showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
                    }
                }
                // refreshView runs after all three status branches, but not after
                // onRequestFailure, which only shows the error it was given.
                refreshView();
            }

            @Override
            protected void onRequestFailure(String url, ErrorInfo errorInfo)
            {
                super.onRequestFailure(url, errorInfo);
                if (mActivity != null)
                {
                    showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
                }
            }
        };
    }

    /**
     * Empty here. It is called after every parsed response, so overriding it in a subclass is how
     * a view redraws with the new data.
     */
    public void refreshView(){}

    public Team getTeam(int teamId)
    {
        // The team DAO looks teams up by a string ID, so the int is converted first.
        return teamDAO.getTeamByTeamID(Integer.toString(teamId));
    }

    public Individual getIndividual(int individualId)
    {
        return individualDAO.getIndividualByUserID(individualId);
    }
    /**
     * Builds the member list from three groups in a fixed order, and a null result from either DAO
     * query just leaves that group out. For example, team ranks [2, 0, 1] become [2, 1, 0]
     * followed by the withdrawn members, and each group keeps the DAO's order.
     */
    public List<IndividualChallengeProgress> getParticipantList(int challengeId, int teamId)
    {
        List<IndividualChallengeProgress> memberList = new ArrayList<>();
        List<IndividualChallengeProgress> ongoingMember = new ArrayList<>();
        List<IndividualChallengeProgress> finishedMember = new ArrayList<>();
        List<IndividualChallengeProgress> inMemberList = individualChallengeProgressDAO.getChallengeProgressByChallengeIDTeamID(challengeId, teamId);
        if(inMemberList != null)
        {
            for (int i = 0; i < inMemberList.size(); i++)
            {
                // A non-zero team rank counts as finished; rank 0 counts as still in progress.
                if (inMemberList.get(i).getTeamRank() != 0)
                {
                    finishedMember.add(inMemberList.get(i));
                }
                else if (inMemberList.get(i).getTeamRank() == 0)
                {
                    ongoingMember.add(inMemberList.get(i));
                }
            }
        }
        // ranked members first, then unranked, then withdrawn
        memberList.addAll(finishedMember);
        memberList.addAll(ongoingMember);

        // Withdrawn members come from a separate query and are always appended after the active
        // ones.
        List<IndividualChallengeProgress> withDrawnMember = individualChallengeProgressDAO.getWithdrawnChallengeProgressByChallengeIDTeamID(challengeId, teamId);
        if(withDrawnMember != null) memberList.addAll(withDrawnMember);

        return memberList;
    }

    public void updateTeamDetailsFromServer(Challenge challengeParam,int teamId, Context context)
    {
        // Stored before the request so the success callback can use it when parsing the progress
        // data.
        this.challengeParam = challengeParam;
        // When offline no request is made and onNetworkFailed is called instead. The info log
        // below runs right after the request call returns.
        if (GeneralUtil.getInstance().isOnline(context))
        {
            challengeServerManager.getTeamDetails(challengeParam.getChallengeID(), teamId, null);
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
