/*
 * Shows the leaderboard for one challenge. The challenge comes from the fragment arguments, the
 * header views are bound, and a background task fills the trophy, description and own-progress
 * labels before asking the controller to fetch all progress data. The controller is an anonymous
 * subclass whose callbacks hide the loading indicator, show dialogs, and on refresh or network
 * failure build or update the list adapter on the UI thread. The participant type picks the
 * individual or team path throughout. The own-progress entries stored by the header setters are
 * later read by setAdapter to decide where the list scrolls.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ParticipantType;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.challenges.adapter.ViewIndividualLeaderboardListAdapter;
import com.ixsanex.ixsanex.view.challenges.adapter.ViewTeamLeaderboardListAdapter;
import com.ixsanex.ixsanex.view.challenges.controller.ViewAllLeaderboardController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ViewAllLeaderboardFragment extends IxsanexBaseFragmentNative {
    /**
     * Argument key under which the Parcelable Challenge is passed in; read by passingBundleData.
     */
    public static final String FULL_CHALLENGE = "FULL_CHALLENGE";
    public static final String TAG_LOG = ViewAllLeaderboardFragment.class.getSimpleName();
    /**
     * Starts as an empty Challenge and is replaced by the argument's value whenever arguments are
     * present.
     */
    private Challenge              challenge              = new Challenge();
    /**
     * Own progress entry, reassigned by setTrophy and setOwnProgress; setAdapter later reads its
     * individual rank to pick the scroll position.
     */
    private IndividualChallengeProgress        individualChallengeProgress = new IndividualChallengeProgress();
    /**
     * Reassigned to the controller's leaderboard on each individual setAdapter call.
     */
    private List<IndividualChallengeProgress>  individualChallengeProgressList  = new ArrayList<>();
    /**
     * Team counterpart of the own progress entry; setAdapter reads its rank for the scroll
     * position.
     */
    private TeamChallengeProgress         teamChallengeProgress = new TeamChallengeProgress();
    private List<TeamChallengeProgress> teamChallengeProgressList  = new ArrayList<>();
    /**
     * Created in initController before renderViewData runs, because the background task calls into
     * it.
     */
    private ViewAllLeaderboardController viewAllLeaderboardController;

    private View         mView;
    private RecyclerView.SmoothScroller smoothScroller;
    private RecyclerViewEmptySupport        leaderboardList;
    private ViewIndividualLeaderboardListAdapter viewIndividualLeaderboardListAdapter;
    private ViewTeamLeaderboardListAdapter viewTeamLeaderboardListAdapter;
    private TextView               ownProgress;
    private TextView     scheduledChallenge;
    private ScrollView    viewLeaderboard;
    private ImageView     trophyIcon;
    private TextView    challengeType;
    private TextView    challengeStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is inflated, and none of the setup below runs.
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.view_all_leaderboard_fragment, container, false);

        // Arguments are read first because every later step renders from the challenge.
        passingBundleData();
        initializedViewComponent(mView);
        return mView;
    }

    private void passingBundleData(){
        if (getArguments() != null) {
            challenge = getArguments().getParcelable(FULL_CHALLENGE);
        }
    }

    private void initializedViewComponent(View view) {
        // Order matters: views must be bound and the controller built before the task that uses
        // both is started.
        initView(view);
        initController();
        renderViewData();
    }

    private void initView(final View view){
        leaderboardList = view.findViewById(R.id.leaderboardList);
        ownProgress = view.findViewById(R.id.ownProgress);
        scheduledChallenge = view.findViewById(R.id.emptyLeaderboard);
        viewLeaderboard = view.findViewById(R.id.scrollView);
        trophyIcon  = view.findViewById(R.id.leaderboardTrophyIcon);
        challengeType   = view.findViewById(R.id.challenge_type);
        challengeStatus  = view.findViewById(R.id.challenge_status);
    }

    private void initController(){
        // Each override calls the base behaviour first, then updates this fragment's UI.
        viewAllLeaderboardController = new ViewAllLeaderboardController(getActivity()) {
            @Override
            public void refreshView() {
                super.refreshView();

                // Hiding the indicator is delayed 150 ms on the main looper, while the adapter
                // update is posted straight away.
                Handler handler2 = new Handler(Looper.getMainLooper());
                handler2.postDelayed(new java.lang.Runnable() {
                    public void run() {
                        hideLoadingIndicatorActivity(getActivity());
                    }
                }, 150);

                // getActivity is null once the fragment is detached, so the list update is skipped
                // then.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAdapter(challenge);
                        }
                    });
                }
            }

            @Override
            public void retrieveDataFailed(ErrorInfo errorInfo, String errorMessage) {
                super.retrieveDataFailed(errorInfo, errorMessage);

                // Failures hide the indicator and show a single-button dialog, but leave the list
                // unchanged.
                hideLoadingIndicatorActivity(getActivity());
                showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage);
            }

            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();

                // Even after a network failure the list is rebuilt from whatever the controller
                // returns for this challenge.
                hideLoadingIndicatorActivity(getActivity());
                showNoNetworkDialog(getActivity());

                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAdapter(challenge);
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String message, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, message, listener);

                showSingleButtonBasicDialog(getActivity(), errorInfo, message);
            }

            @Override
            public void onSuspendUser() {
                super.onSuspendUser();
                onSuspendedUser(getActivity());
            }
        };
    }

    private void renderViewData(){
        // The Boolean argument is ignored by doInBackground.
        new refreshAllLeaderboard().execute(true);
    }

    private class refreshAllLeaderboard extends AsyncTask<Boolean, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shows the loading indicator; it is hidden again by the controller callbacks
            // refreshView, retrieveDataFailed or onNetworkFailed.
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected String doInBackground(Boolean... input) {
            // The header labels touch views, so they are posted to the UI thread, while the
            // controller fetch below stays on the worker thread.
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTrophy(challenge);
                        setActivityTypeLabel(challenge);
                        setOwnProgress(challenge);
                    }
                });
            }
            viewAllLeaderboardController.getAllProgressData(challenge,getContext());
            // The result is not used; onPostExecute does nothing.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * The trophy depends on the user's own value and rank. Individual challenges use the
     * individual rank and team challenges use the team rank.
     */
    private void setTrophy(Challenge challenge){
        int trophyResID;

        // Any participant type other than INDIVIDUAL takes the team path.
        if (challenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)) {
            individualChallengeProgress = viewAllLeaderboardController.getOwnIndividualProgress(challenge);
            trophyResID = ChallengeDataHelperKt.getTrophyIcon(challenge, individualChallengeProgress.getValue(), individualChallengeProgress.getIndividualRank());
        }else{
            teamChallengeProgress = viewAllLeaderboardController.getOwnTeamProgress(challenge);
            trophyResID = ChallengeDataHelperKt.getTrophyIcon(challenge, teamChallengeProgress.getValue(), teamChallengeProgress.getRank());
        }

        // Converts the resource id chosen above into a drawable for the trophy view.
        trophyIcon.setImageDrawable(GeneralUtil.getDrawable(trophyResID, getActivity()));
    }

    /**
     * The text is built as HTML and rendered through fromHtml. This also refreshes the
     * own-progress entry that setAdapter scrolls to.
     */
    private void setOwnProgress(Challenge challenge) {
        String str_ownProgress = "";
        if(challenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)) {
            individualChallengeProgress = viewAllLeaderboardController.getOwnIndividualProgress(challenge);
            str_ownProgress = ChallengeDataHelperKt.getOwnProgress(challenge, individualChallengeProgress, getActivity());
        }else{
            teamChallengeProgress = viewAllLeaderboardController.getOwnTeamProgress(challenge);
            str_ownProgress = ChallengeDataHelperKt.getOwnProgress(challenge, teamChallengeProgress, getActivity());
        }

        challengeStatus.setText(GeneralUtil.fromHtml(str_ownProgress));
    }

    private void setActivityTypeLabel(Challenge challenge){
        // The challenge description is also HTML and is rendered the same way.
        String str_challengeActivityType = ChallengeDataHelperKt.getChallengeDescription(challenge, getActivity());
        challengeType.setText(GeneralUtil.fromHtml(str_challengeActivityType));
    }

    private void setAdapter(Challenge challenge){
        // A new vertical layout manager is attached on every call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leaderboardList.setLayoutManager(layoutManager);

        // scroll to the user's own rank (ranks are 1-based)
        int scrollTo;
        if(challenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)) {
            // Ranks are 1-based, so the list index is rank minus one, clamped at zero. For
            // example, rank 3 gives index 2, and rank 0 gives -1, which becomes 0.
            scrollTo = ((individualChallengeProgress.getIndividualRank()-1) < 0) ? 0 : (individualChallengeProgress.getIndividualRank()-1);
        }else{
            scrollTo = ((teamChallengeProgress.getRank()-1) < 0) ? 0 : (teamChallengeProgress.getRank()-1);
        }

        if (challenge.getParticipantType().equals(ParticipantType.INDIVIDUAL)) {
            individualChallengeProgressList.clear();
            // The list field is replaced with the controller's result, so the adapter always
            // receives the newest list.
            individualChallengeProgressList = viewAllLeaderboardController.getAllIndividualLeaderboard(challenge);

            // On the first call the adapter is created with stable ids and attached. Later calls
            // hand it the new list and notify it so the same adapter redraws.
            if (viewIndividualLeaderboardListAdapter == null) {

                viewIndividualLeaderboardListAdapter = new ViewIndividualLeaderboardListAdapter(getActivity(), individualChallengeProgressList, getContext(), challenge);
                viewIndividualLeaderboardListAdapter.setHasStableIds(true);
                leaderboardList.setAdapter(viewIndividualLeaderboardListAdapter);
                leaderboardList.setFocusable(true);
                // Jumps straight to the user's own row, without animation.
                leaderboardList.scrollToPosition(scrollTo);
            } else {
                viewIndividualLeaderboardListAdapter.setLeaderboardList(individualChallengeProgressList, challenge);
                viewIndividualLeaderboardListAdapter.notifyDataSetChanged();
                leaderboardList.setFocusable(true);
                leaderboardList.scrollToPosition(scrollTo);
            }

        }else{
            teamChallengeProgressList.clear();
            // Team path: the controller's team leaderboard replaces the stored list.
            teamChallengeProgressList = viewAllLeaderboardController.getAllTeamLeaderboard(challenge);

            // Same create-or-refresh pattern as the individual adapter, keyed on whether the team
            // adapter exists yet.
            if(viewTeamLeaderboardListAdapter == null){

                viewTeamLeaderboardListAdapter = new ViewTeamLeaderboardListAdapter(getActivity(), teamChallengeProgressList, getContext(), challenge);
                viewTeamLeaderboardListAdapter.setHasStableIds(true);
                leaderboardList.setAdapter(viewTeamLeaderboardListAdapter);
                leaderboardList.scrollToPosition(scrollTo);
            } else {
                viewTeamLeaderboardListAdapter.setLeaderboardList(teamChallengeProgressList, challenge);
                viewTeamLeaderboardListAdapter.notifyDataSetChanged();
                // Scrolls to the team's own row using the clamped index from above.
                leaderboardList.scrollToPosition(scrollTo);
            }
        }
    }
}
