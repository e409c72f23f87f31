/*
 * Shows one team's progress in a challenge, plus a list of each member's individual progress.
 * onCreateView reads the team progress and the challenge from the fragment arguments, binds the
 * views, builds an anonymous TeamDetailsController subclass and starts an AsyncTask. The task
 * posts refreshChallengeDetails to the UI thread to fill the header from the passed data, then
 * asks the controller to fetch fresh team data from the server. The controller's callbacks hide
 * the loading indicator, show error or no-network dialogs, and call refreshChallengeDetailList,
 * which creates the member list adapter on first use and updates it in place afterwards.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeStatus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.challenges.adapter.TeamDetailsListAdapter;
import com.ixsanex.ixsanex.view.challenges.controller.TeamDetailsController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeamDetailsFragment extends IxsanexBaseFragmentNative {

    // Debug
    public static final String TAG_LOG = TeamDetailsFragment.class.getSimpleName();

    // Constant
    public static final String TEAM_DETAILS = "TEAM_DETAILS";
    /**
     * Argument keys: TEAM_DETAILS carries the TeamChallengeProgress and CHALLENGE the Challenge,
     * and both are read as Parcelables in passingBundleData.
     */
    public static final String CHALLENGE = "CHALLENGE";

    // Object
    private Challenge challenge;
    /**
     * Looked up through the controller in refreshChallengeDetails, and supplies the team name and
     * participant count shown in the header.
     */
    private Team team;
    /**
     * Its team ID drives the team lookup, the server refresh and the member list query.
     */
    private TeamChallengeProgress teamChallengeProgress;
    private IndividualChallengeProgress individualChallengeProgress;
    /**
     * Replaced by each controller query in refreshChallengeDetailList and handed to the adapter.
     */
    private List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<>();

    // Main View
    private View mView;
    // Controller
    private TeamDetailsController teamDetailsController;
    // Adapter
    private TeamDetailsListAdapter teamDetailsListAdapter;
    // List
    private RecyclerViewEmptySupport leaderboardList;

    // View
    private TextView teamNumber;
    private TextView teamProgress;
    private TextView activityType;
    private TextView totalParticipants;
    private TextView headerTitle;
    private ImageView btnHeaderBack;
    private TextView lblDate;
    private TextView ytdTeamAverage;
    /**
     * Holds the YTD team average row, which is hidden for the HitStepsTargetMultipleTimes and
     * HighestAverageDailySteps activity types.
     */
    private ViewGroup viewGroupYtdTeamAverage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated, and none of the setup below runs.
        if(container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.team_details_fragment, container, false);


        // The order matters: arguments and views must exist before rendering, and the controller
        // must exist before the AsyncTask in renderViewData uses it.
        passingBundleData();
        initView(mView);
        initController();
        renderViewData();
        setListeners();

        return mView;
    }

    private void passingBundleData(){
        if(getArguments() != null) {
            // The rest of the fragment reads these two fields without null checks, so both
            // arguments must be supplied.
            teamChallengeProgress = getArguments().getParcelable(TEAM_DETAILS);
            challenge = getArguments().getParcelable(CHALLENGE);
            String x = (new Gson()).toJson(teamChallengeProgress);
            Logger.info(TeamDetailsFragment.class, "teamChallengeProgress: " + x);
        }
    }


    private void initView(View view){
        leaderboardList = (RecyclerViewEmptySupport) view.findViewById(R.id.leaderboardList);
        teamNumber = view.findViewById(R.id.team_number);
        teamProgress = view.findViewById(R.id.team_progress);
        activityType = view.findViewById(R.id.activity_type);
        totalParticipants = view.findViewById(R.id.total_participants);
        headerTitle = view.findViewById(R.id.header_title);
        btnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        lblDate = view.findViewById(R.id.lbl_date);
        ytdTeamAverage = view.findViewById(R.id.ytd_team_average);
        viewGroupYtdTeamAverage = view.findViewById(R.id.viewGroupYtdTeamAverage);
    }

    private void initController(){
        teamDetailsController = new TeamDetailsController(getActivity()) {

            // Data updated: hide the loading indicator and refresh the member list
            @Override
            public void refreshView() {
                super.refreshView();
                // The hide is posted to the main looper 150 ms later, so it runs on the UI thread
                // whichever thread calls refreshView.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicatorActivity(getActivity());
                    }
                }, 150L);

                // The list is rebuilt from the controller only when the fragment is still attached
                // to an activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChallengeDetailList();
                        }
                    });
                }
            }

            @Override
            public void retrieveDataFailed(ErrorInfo errInfo, String errorMessage) {
                // The loading indicator is hidden before the error dialog appears.
                super.retrieveDataFailed(errInfo, errorMessage);
                hideLoadingIndicatorActivity(getActivity());
                showSingleButtonBasicDialog(getActivity(), errInfo, errorMessage);
            }

            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();
                hideLoadingIndicatorActivity(getActivity());
                showNoNetworkDialog(getActivity());

                // Even after a network failure, the member list is refreshed from whatever data
                // the controller already holds.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChallengeDetailList();
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errInfo, String errorMessage, DialogSingleButtonListener singleButtonListener) {
                super.showErrorDialog(errInfo, errorMessage, singleButtonListener);
                showSingleButtonBasicDialog(getActivity(), errInfo, errorMessage);
            }

            @Override
            public void onSuspendUser() {
                super.onSuspendUser();
                onSuspendedUser(getActivity());
            }
        };
    }

    private void setListeners(){
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void renderViewData(){
        // Runs the task that shows the loading indicator, renders the current data and starts the
        // server fetch.
        new refreshChallengeDetails().execute(true);
    }


    public void refreshChallengeDetails() {

        // This label is derived from the team's progress value and is used only by the
        // HighestAverageDailySteps branch below.
        String dataType1 = ChallengeDataHelperKt.getDataTypeLabelMins(challenge, getActivity(),
                teamChallengeProgress.getValue());

        // Last progress update date, or the termination date for terminated challenges
        String terminateDate = "";

        // Running challenges show the progress's updatedAt time, and terminated ones show the
        // challenge's terminateAt time.
        if(challenge.getChallengeStatus() !=ChallengeStatus.TERMINATED) {
            // A user time format of 0 selects the 12-hour pattern with an AM/PM marker, and any
            // other value selects the 24-hour pattern. Under a Chinese locale, the pattern is
            // built from the localized year and day strings instead.
            if ( IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {

                    if(GeneralUtil.isChineseLocale())
                        terminateDate =  GeneralUtil.convertDateFormat(teamChallengeProgress.getUpdatedAt(), "yyyy-MM-dd", "yyyy"+getActivity().getString(R.string.year)+"MMMdd"+getActivity().getString(R.string.day), Locale.CHINESE);
                    else
                        terminateDate =  GeneralUtil.convertDateFormat(teamChallengeProgress.getUpdatedAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy hh:mm a");
            } else {
                terminateDate =  GeneralUtil.convertDateFormat(teamChallengeProgress.getUpdatedAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm");
            }
        }else {
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {

                    if(GeneralUtil.isChineseLocale())
                        terminateDate =  GeneralUtil.convertDateFormat(challenge.getTerminateAt(), "yyyy-MM-dd", "yyyy"+getActivity().getString(R.string.year)+"MMMdd"+getActivity().getString(R.string.day), Locale.CHINESE);
                    else
                        terminateDate = GeneralUtil.convertDateFormat(challenge.getTerminateAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy hh:mm a");
            } else {
                terminateDate = GeneralUtil.convertDateFormat(challenge.getTerminateAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm");
            }
        }

        // A vertical LinearLayoutManager is set on every render, before the adapter is attached
        // later by refreshChallengeDetailList.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leaderboardList.setLayoutManager(mLayoutManager);
        // The controller resolves the Team from the progress's team ID, and the name and
        // participant count below come from that result.
        team = teamDetailsController.getTeam(teamChallengeProgress.getTeamID());
        headerTitle.setText(R.string.team_details);
        teamNumber.setText(team.getName());
        // "%.0f" rounds to a whole number, e.g. 1234.6 becomes "1235".
        teamProgress.setText(String.format("%.0f",teamChallengeProgress.getValue()));


        String lblDate = "";

        // The array is indexed by ChallengeDataType ordinal, so its order must follow the enum's
        // order.
        String[] activityTypeLabelArray = getActivity().getResources().getStringArray(R.array.activity_type_label);

        // Data types other than STEPS and INTENSITY leave lblDate empty, so the date label is
        // cleared.
        if(challenge.getChallengeDataType() == ChallengeDataType.STEPS) {
            // Activity type label and date, e.g. "Steps until 02 Nov 2020 01:07 PM"
            lblDate = MessageFormat.format(getActivity().getString(R.string.team_details_time_zone), activityTypeLabelArray[ChallengeDataType.STEPS.ordinal()], terminateDate);

            // HighestAverageDailySteps replaces the generic label with the YTD template, which
            // takes only the date.
            if(challenge.getActivityType().equals(ActivityType.HighestAverageDailySteps)){
                lblDate = MessageFormat.format(getActivity().getString(R.string.ytd_team_details), terminateDate);
            }

        }else if(challenge.getChallengeDataType() == ChallengeDataType.INTENSITY){
            // Activity type label and date
            lblDate = MessageFormat.format(getActivity().getString(R.string.team_details_time_zone), activityTypeLabelArray[ChallengeDataType.INTENSITY.ordinal()], terminateDate);

        }



        this.lblDate.setText(GeneralUtil.fromHtml(lblDate));

        // Each of the three branches sets the visibility of the YTD average row, so a re-render
        // never leaves a stale state.
        if(challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes) {

            viewGroupYtdTeamAverage.setVisibility(View.GONE);

            String hitMultipleStepsText = "";
            // Values up to 1 use the singular string and larger values the plural, e.g. 1 selects
            // leaderboard_hit_multiple_step and 3 selects leaderboard_hit_multiple_steps.
            if (teamChallengeProgress.getValue() <= 1) {
                hitMultipleStepsText = MessageFormat.format(getActivity().getString(R.string.leaderboard_hit_multiple_step), String.format("%.0f",teamChallengeProgress.getValue()));
            } else {
                hitMultipleStepsText = MessageFormat.format(getActivity().getString(R.string.leaderboard_hit_multiple_steps), String.format("%.0f",teamChallengeProgress.getValue()));
            }
            activityType.setText(GeneralUtil.fromHtml(hitMultipleStepsText));
        }else if(challenge.getActivityType().equals(ActivityType.HighestAverageDailySteps)){
            viewGroupYtdTeamAverage.setVisibility(View.GONE);

            String average_daily_data_type_template = MessageFormat.format(getActivity().getString(R.string.average_daily_data_type), dataType1);
            activityType.setText(GeneralUtil.fromHtml(average_daily_data_type_template));

        }else{
            // Remaining activity types show a count unit plus the YTD team average row.
            viewGroupYtdTeamAverage.setVisibility(View.VISIBLE);

            if(teamChallengeProgress.getValue() <= 1){
                activityType.setText(getString(R.string.time));
            }else{
                activityType.setText(getString(R.string.times));
            }

            // The average is truncated to an int only to choose the unit label, e.g. 12.9 becomes
            // 12, while the template below receives the unconverted average.
            String dataType2 = ChallengeDataHelperKt.getDataTypeLabelMins(challenge, getActivity(),teamChallengeProgress.getTeamAverage().intValue());


            String ytdTeamAverageTemplate = MessageFormat.format(getActivity().getString(R.string.ytd_team_average), teamChallengeProgress.getTeamAverage(), dataType2);
            ytdTeamAverage.setText(GeneralUtil.fromHtml(ytdTeamAverageTemplate));
        }


        // A participant count of 0 or 1 uses total_member, and larger counts, such as 5, use
        // total_members.
        String total_member = team.getParticipantNo() <=1 ?
                MessageFormat.format(getActivity().getString(R.string.total_member), team.getParticipantNo())
                :MessageFormat.format(getActivity().getString(R.string.total_members), team.getParticipantNo());
        totalParticipants.setText(GeneralUtil.fromHtml(total_member));
    }

    // Adapter
    public void refreshChallengeDetailList() {

        // Each call re-queries the controller for this challenge and team, replacing the previous
        // list.
        individualChallengeProgressList = teamDetailsController.getParticipantList(challenge.getChallengeID(), teamChallengeProgress.getTeamID());
        // The adapter is created and attached only once, and later calls swap its data and notify
        // it so the RecyclerView keeps the same adapter.
        if (teamDetailsListAdapter == null) {
            teamDetailsListAdapter = new TeamDetailsListAdapter(getActivity(), individualChallengeProgressList, getContext(), challenge);
            leaderboardList.setAdapter(teamDetailsListAdapter);
        } else {
            teamDetailsListAdapter.setTeamDetailList(individualChallengeProgressList, challenge);
            teamDetailsListAdapter.notifyDataSetChanged();
        }

    }















    /**
     * onPreExecute shows the loading indicator, and onPostExecute does nothing, because the
     * controller callbacks hide the indicator.
     */
    private class refreshChallengeDetails extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected String doInBackground(Boolean... params) {

            // Render the current details on the UI thread
            if (getActivity() != null) {
                // refreshChallengeDetails touches views, so it is posted to the UI thread. It is
                // not awaited, so the server fetch below may start before the first render
                // finishes.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshChallengeDetails();
                    }
                });
            }

            // Retrieve data from server
            teamDetailsController.updateTeamDetailsFromServer(challenge, teamChallengeProgress.getTeamID(), getActivity());
            // The result string is ignored by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
