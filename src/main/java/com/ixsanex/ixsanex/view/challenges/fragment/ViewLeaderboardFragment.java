/*
 * Shows the leaderboard of one challenge received in the fragment arguments. onCreateView reads
 * the challenge and then binds the views, creates the controller, renders and attaches the click
 * listener, in that order, because rendering needs both the views and the controller. Rendering
 * first resolves the challenge through the controller. It then runs a task whose background step
 * posts back to the UI thread to pick which panels show, set the user's own progress text and bind
 * a list adapter. The progress lists are shared state: they are replaced, then possibly appended
 * to, then handed to the adapter, so those three steps must keep their order.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ParticipantType;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.adapter.ViewIndividualLeaderboardListAdapter;
import com.ixsanex.ixsanex.view.challenges.adapter.ViewTeamLeaderboardListAdapter;
import com.ixsanex.ixsanex.view.challenges.controller.ViewLeaderboardController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewLeaderboardFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = "ViewLeaderboardFragment";
    private RecyclerViewEmptySupport leaderboardList;
    private TextView ownProgress;
    private ViewLeaderboardController viewLeaderboardController;
    private ViewTeamLeaderboardListAdapter viewTeamLeaderboardListAdapter;
    private ViewIndividualLeaderboardListAdapter viewIndividualLeaderboardListAdapter;

    /**
     * Placeholder instance, overwritten by the controller's own-progress result in
     * setOwnProgressLabel.
     */
    IndividualChallengeProgress individualChallengeProgress = new IndividualChallengeProgress();
    private List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<>();
    /**
     * Placeholder instance, overwritten by the controller's own-team-progress result in
     * setOwnProgressLabel.
     */
    TeamChallengeProgress teamChallengeProgress = new TeamChallengeProgress();
    private List<TeamChallengeProgress> teamChallengeProgressList = new ArrayList<>();
    private List<Challenge> challengeList = new ArrayList<>();
    private TextView viewAllLeaderboard;
    private TextView emptyLeaderboard;
    private TextView scheduledChallenge;
    private TextView lastSyncNotif;
    private RelativeLayout viewLeaderboard;
    /**
     * Starts as an empty Challenge and stays so when there are no arguments; it becomes null when
     * arguments exist but lack the FULL_CHALLENGE entry, which renderViewData then skips.
     */
    private Challenge challenge = new Challenge();
    /**
     * The challenge as resolved by the controller; every display decision below reads this one
     * rather than the argument challenge.
     */
    private Challenge lastCmpChallenge = new Challenge();


    private View mView;
    public final static String FULL_CHALLENGE = "FULL_CHALLENGE";

    public final static String CHALLENGE_PROGRESS = "CHALLENGE_PROGRESS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated or initialized, so none of the fields below
        // get set for this instance.
        if(container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.view_leaderboard_fragment, container, false);
        passingBundleData();
        initializedViewComponent(mView);
        return mView;
    }

    private void passingBundleData(){
        if(getArguments() != null){
            challenge = getArguments().getParcelable(FULL_CHALLENGE);
        }
    }

    /**
     * initView must run before renderViewData, which sets the layout manager on leaderboardList,
     * and initController must run first too, because renderViewData calls the controller at once.
     */
    private void initializedViewComponent(View view) {
        initView(view);
        initController();
        renderViewData();
        initListeners();
    }

    private void initView(View view) {
        leaderboardList = view.findViewById(R.id.leaderboardList);
        ownProgress = view.findViewById(R.id.ownProgress);
        scheduledChallenge = view.findViewById(R.id.pendingChallenge);
        emptyLeaderboard = view.findViewById(R.id.emptyLeaderboard);
        viewLeaderboard = view.findViewById(R.id.scrollView);
        viewAllLeaderboard = view.findViewById(R.id.viewAllLeaderboardLabel);
        lastSyncNotif = view.findViewById(R.id.lastSyncNotif);
    }

    private void initController() {
        viewLeaderboardController =  new ViewLeaderboardController();
    }

    private void initListeners() {
        // The click passes the original argument challenge, not lastCmpChallenge, to the full
        // leaderboard under the same FULL_CHALLENGE key.
        viewAllLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllLeaderboardFragment fragment = new AllLeaderboardFragment();
                Bundle rBundle = new Bundle();
                rBundle.putParcelable(FULL_CHALLENGE,challenge);
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, fragment, AllLeaderboardFragment.TAG_LOG, false, rBundle);
            }
        });
    }

    /**
     * The list gets a vertical LinearLayoutManager even when no challenge is present, so an
     * adapter can be attached later.
     */
    private void renderViewData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leaderboardList.setLayoutManager(layoutManager);

        if(challenge != null){
            // Resolution takes two steps: setOnGoingChallenge returns a challenge whose ID is then
            // used to fetch the current copy through updateChallenge. That copy drives all
            // rendering.
            lastCmpChallenge = viewLeaderboardController.setOnGoingChallenge(challenge);
            int challengeID = lastCmpChallenge.getChallengeID();
            lastCmpChallenge= viewLeaderboardController.updateChallenge(challengeID);
            // The Boolean argument is not read by doInBackground.
            new refreshLeaderboard().execute(true);
        }

    }

    /**
     * Task used only to frame the UI refresh with a loading indicator; onPreExecute shows it
     * before the background step starts.
     */
    private class refreshLeaderboard extends AsyncTask<Boolean, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            // The indicator is hidden 150 ms after the task returns, posted on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(Boolean... booleen) {
            // View updates must happen on the UI thread
            if (getActivity() != null) {
                // The view work is posted to the UI thread because views cannot be touched from
                // the background thread. If the fragment has no activity, nothing is rendered but
                // the task still finishes and hides the indicator.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: visibility reloads the progress lists, own progress may
                        // append to the individual list, and only then is the list given to the
                        // adapter.
                        setLeaderboardListVisibility(challenge,lastCmpChallenge);
                        setOwnProgressLabel(lastCmpChallenge);
                        setAdapter(lastCmpChallenge);
                    }
                });
            }
            return "";
        }
    }

    /**
     * Reloads the list matching the participant type, then picks one of three states: a scheduled
     * message, an empty message, or the leaderboard with its "view all" link. The link is made
     * unclickable and blank whenever the leaderboard is hidden.
     */
    private void setLeaderboardListVisibility(Challenge challenge,Challenge lastCmpChallenge) {
        if(lastCmpChallenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)){
            if(individualChallengeProgressList != null){
                individualChallengeProgressList.clear();
            }
            individualChallengeProgressList = viewLeaderboardController.getIndividualLeaderboard(lastCmpChallenge);
        }else{
            if(teamChallengeProgressList != null){
                teamChallengeProgressList.clear();
            }
            teamChallengeProgressList = viewLeaderboardController.getTeamLeaderboard(lastCmpChallenge);
        }
        Date date = Calendar.getInstance().getTime();
        String todayDate= GeneralUtil.getFormattedDate(date, "yyyy-MM-dd");
        // A positive difference between the start date and today's yyyy-MM-dd date means the
        // scheduled state, whatever the list holds.
        int day = viewLeaderboardController.getDateDiffFromStart(lastCmpChallenge.getStartDate(),todayDate);
        if(day > 0){
            scheduledChallenge.setVisibility(View.VISIBLE);
            emptyLeaderboard.setVisibility(View.GONE);
            viewLeaderboard.setVisibility(View.GONE);
            viewAllLeaderboard.setClickable(false);
            viewAllLeaderboard.setText("");
        }else{
            emptyLeaderboard.setText(getString(R.string.empty_leaderboard));
            // A null or empty list gives the empty message. Participant types other than
            // INDIVIDUAL or TEAM match neither branch, so the panel visibilities are left as they
            // were.
            if(lastCmpChallenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)){
                if(individualChallengeProgressList == null || individualChallengeProgressList.size() == 0){
                    scheduledChallenge.setVisibility(View.GONE);
                    emptyLeaderboard.setVisibility(View.VISIBLE);
                    viewLeaderboard.setVisibility(View.GONE);
                    viewAllLeaderboard.setClickable(false);
                    viewAllLeaderboard.setText("");
                }else{
                    scheduledChallenge.setVisibility(View.GONE);
                    emptyLeaderboard.setVisibility(View.GONE);
                    viewLeaderboard.setVisibility(View.VISIBLE);
                    viewAllLeaderboard.setClickable(true);
                    viewAllLeaderboard.setText(GeneralUtil.fromHtml(getString(R.string.view_all_leaderboard)));
                };
            }else if(lastCmpChallenge.getParticipantType().equals(ParticipantType.TEAM)){
                if(teamChallengeProgressList == null || teamChallengeProgressList.size() == 0){
                    scheduledChallenge.setVisibility(View.GONE);
                    emptyLeaderboard.setVisibility(View.VISIBLE);
                    viewLeaderboard.setVisibility(View.GONE);
                    viewAllLeaderboard.setClickable(false);
                    viewAllLeaderboard.setText("");
                }else{
                    scheduledChallenge.setVisibility(View.GONE);
                    emptyLeaderboard.setVisibility(View.GONE);
                    viewLeaderboard.setVisibility(View.VISIBLE);
                    viewAllLeaderboard.setClickable(true);
                    viewAllLeaderboard.setText(GeneralUtil.fromHtml(getString(R.string.view_all_leaderboard)));
                };
            }
            // For a terminated challenge, the argument challenge's start and termination dates are
            // compared. A positive difference shows the scheduled message instead of the empty
            // one. Otherwise only the empty text is swapped, and it is seen only if the branch
            // above made it visible.
            if(lastCmpChallenge.getChallengeStatus().equals(ChallengeStatus.TERMINATED)){
                int tDay = viewLeaderboardController.getDateDiffFromStart(challenge.getStartDate(),challenge.getTerminateAt());
                if(tDay > 0){
                    scheduledChallenge.setVisibility(View.VISIBLE);
                    emptyLeaderboard.setVisibility(View.GONE);
                }else{
                    emptyLeaderboard.setText(getString(R.string.empty_leaderboard_terminate));
                }
            }
            // The last-sync note appears only when the controller reports exactly 1 for the end
            // date and the status is COMPLETED; every other case hides it.
            int completedDay = viewLeaderboardController.getDateDiffFromStartCompletedTab(lastCmpChallenge.getEndDate());
            if(completedDay == 1 && lastCmpChallenge.getChallengeStatus().equals(ChallengeStatus.COMPLETED)){
                lastSyncNotif.setVisibility(View.VISIBLE);
                lastSyncNotif.setText( GeneralUtil.fromHtml(getString(R.string.last_sync_label)));
            }else{
                lastSyncNotif.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds the HTML label for the user's own standing from the controller's progress record and
     * the shared helper.
     */
    private void setOwnProgressLabel(Challenge currentChallenge) {

        String ownProgressLabel = "";
        if(currentChallenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)){
            individualChallengeProgress = viewLeaderboardController.getOwnIndividualProgress(currentChallenge);
            int individualRank = individualChallengeProgress.getIndividualRank();
            ownProgressLabel = ChallengeDataHelperKt.getOwnProgress(currentChallenge, individualChallengeProgress, getActivity());

            // An individual rank of 0 makes the user's own record get appended to the leaderboard
            // list handed to the adapter. Visibility was already decided, so an empty list that
            // gains this one entry still shows the empty state.
            if(individualRank == 0){
                if(individualChallengeProgressList != null){
                    individualChallengeProgressList.add(individualChallengeProgress);
                }
            }
        } else {
            teamChallengeProgress = viewLeaderboardController.getOwnTeamProgress(currentChallenge);
            ownProgressLabel = ChallengeDataHelperKt.getOwnProgress(currentChallenge, teamChallengeProgress, getActivity());
        }
        ownProgress.setText(GeneralUtil.fromHtml(ownProgressLabel));
    }

    /**
     * One adapter per participant type is created on first use and attached to the list. Later
     * calls reuse it, swap in the freshly loaded list and challenge, and call notifyDataSetChanged
     * so the rows redraw.
     */
    private void setAdapter(Challenge currentChallenge) {
        if(currentChallenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)){
            if(viewIndividualLeaderboardListAdapter == null){
                viewIndividualLeaderboardListAdapter = new ViewIndividualLeaderboardListAdapter(getActivity(),individualChallengeProgressList,getContext(),currentChallenge);
                leaderboardList.setAdapter(viewIndividualLeaderboardListAdapter);
            }else{
                viewIndividualLeaderboardListAdapter.setLeaderboardList(individualChallengeProgressList,currentChallenge);
                viewIndividualLeaderboardListAdapter.notifyDataSetChanged();
            }
        }else{
            if(viewTeamLeaderboardListAdapter == null){
                viewTeamLeaderboardListAdapter = new ViewTeamLeaderboardListAdapter(getActivity(),teamChallengeProgressList,getContext(),currentChallenge);
                leaderboardList.setAdapter(viewTeamLeaderboardListAdapter);
            }else{
                viewTeamLeaderboardListAdapter.setLeaderboardList(teamChallengeProgressList,currentChallenge);
                viewTeamLeaderboardListAdapter.notifyDataSetChanged();
            }
        }

    }
}
