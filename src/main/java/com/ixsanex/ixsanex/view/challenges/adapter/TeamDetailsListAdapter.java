/*
 * Lists the members of a team with each member's progress in a challenge, one row per
 * IndividualChallengeProgress. The row's views live in fields on the adapter itself, so
 * onBindViewHolder first calls the holder's bindViews to repoint them at the row being bound
 * before writing any text, colour or visibility. Member details come from a TeamDetailsController
 * made in onCreateViewHolder, and the current user comes from IxsanexCache. The challenge's
 * activity type chooses how the progress is shown.
 */
package com.ixsanex.ixsanex.view.challenges.adapter;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.controller.TeamDetailsController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamDetailsListAdapter extends RecyclerView.Adapter<TeamDetailsListAdapter.ViewTeamDetailsListViewHolder> {
    private Context context;
    private Challenge challenge;
    private List<IndividualChallengeProgress> individualChallengeProgressList;
    private TeamDetailsController teamDetailsController;
    private FragmentActivity activity;
    private LinearLayout groupContainer;
    /**
     * Shared by all rows; they refer to whichever holder last ran bindViews, so they are only
     * valid for the row currently being bound.
     */
    private TextView participantName, participantCompany, participantProgress, participantProgressDescription, userRank, challengeProgressStatus, date;
    private RelativeLayout rankLayout;

    public TeamDetailsListAdapter(FragmentActivity fragmentActivity, List<IndividualChallengeProgress> leaderboardList, Context context, Challenge challenge) {
        this.individualChallengeProgressList = new ArrayList<>();
        this.activity = fragmentActivity;
        this.context = context;
        // The list is kept by reference and read by index at each bind, so it must not shrink
        // below the item count RecyclerView last saw.
        this.individualChallengeProgressList = leaderboardList;
        this.challenge = challenge;
    }

    /**
     * Swaps in a new list and challenge without notifying; the caller must call
     * notifyDataSetChanged so the count and rows refresh.
     */
    public void setTeamDetailList(List<IndividualChallengeProgress> teamDetailList, Challenge challenge) {
        this.individualChallengeProgressList = teamDetailList;
        this.challenge = challenge;
    }

    @Override
    public ViewTeamDetailsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_details_item, parent, false);
        ViewTeamDetailsListViewHolder viewHolder = new ViewTeamDetailsListViewHolder(v);
        // The controller is replaced on every holder creation; binding relies on at least one
        // creation having happened, which RecyclerView does before its first bind.
        teamDetailsController = new TeamDetailsController(activity);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewTeamDetailsListViewHolder holder, int position) {
        if (individualChallengeProgressList != null) {
            // Must run before any field below is written, or the writes would land in the last
            // created or last bound row instead of this one.
            holder.bindViews();
            IndividualChallengeProgress participant = individualChallengeProgressList.get(position);
            Individual individual = teamDetailsController.getIndividual(participant.getIndividualID());
            int userID = IxsanexCache.getInstance().getIxsanexUser().getUserID();
            // The signed-in user's own row is highlighted, and every other row has its background
            // reset so that a recycled row loses an earlier highlight.
            if (individual.getIxsanexUserID() == userID) {
                groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.leaderboard_highlight, activity));
            } else {
                groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.profile_white_box_bg, activity));
            }

            // A team rank of 0 is shown as a dash rather than a number.
            if (participant.getTeamRank() == 0) {
                userRank.setText("-");
            } else {
                userRank.setText(Integer.toString(participant.getTeamRank()));
            }

            // Withdrawn members override the background set above with the disabled colour, get a
            // blank rank, and show the withdrawn label in place of the date.
            if (participant.getParticipantStatus() == ParticipantStatus.WITHDRAWN) {
                challengeProgressStatus.setVisibility(View.VISIBLE);
                date.setVisibility(View.GONE);
                challengeProgressStatus.setText(R.string.withdrawn);
                challengeProgressStatus.setTextColor(GeneralUtil.getColor(R.color.withdrawn_team_details, activity));
                groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.alarm_list_bg_disabled, activity));
                userRank.setText(" ");
            } else {
                // A non-zero replaceFor marks an active member who replaced someone, in the layout's
                // status colour. Other rows hide the status and show the date, so a recycled row
                // does not keep the previous row's state.
                if (participant.getParticipantStatus() == ParticipantStatus.ACTIVE && participant.getReplaceFor() != 0) {
                    challengeProgressStatus.setVisibility(View.VISIBLE);
                    date.setVisibility(View.GONE);
                    challengeProgressStatus.setText(R.string.replacement);
                    challengeProgressStatus.setTextColor(GeneralUtil.getColor(R.color.challenge_text_light, activity));
                } else {
                    challengeProgressStatus.setVisibility(View.GONE);
                    date.setVisibility(View.VISIBLE);
                }
            }

            String userName = individual.getUserName();
            if (userName != null) {
                participantName.setText(userName);
            } else {
                participantName.setText("");
            }

            participantCompany.setText(individual.getOrgHierarchy());

            // The label depends on this participant's value, so it is worked out per row before
            // the activity type chooses the layout.
            String dataTypeLabel = ChallengeDataHelperKt.getDataTypeLabelMins(challenge, activity, participant.getValue());
            String participantDescription = "";
            // Step-target challenges show a count of hits with no rank and no description; a value
            // of 1 or less takes the singular string, e.g. 0 and 1 use the singular form and 2 the
            // plural.
            if (challenge.getActivityType().equals(ActivityType.HitStepsTargetMultipleTimes)) {
                rankLayout.setVisibility(View.GONE);
                userRank.setVisibility(View.GONE);
                String details;

                if (participant.getValue() <= 1) {
                    details = MessageFormat.format(activity.getString(R.string.leaderboard_hit_multiple_step), GeneralUtil.getFormatedNumber(participant.getValue()));
                } else {
                    details = MessageFormat.format(activity.getString(R.string.leaderboard_hit_multiple_steps), GeneralUtil.getFormatedNumber(participant.getValue()));
                }
                participantProgress.setText(GeneralUtil.fromHtml(details));
                participantProgressDescription.setVisibility(View.GONE);
            } else if (challenge.getActivityType().equals(ActivityType.HighestAverageDailySteps)) {
                // Rank views are made visible again here because a recycled row may have hidden
                // them during an earlier step-target bind.
                userRank.setVisibility(View.VISIBLE);
                rankLayout.setVisibility(View.VISIBLE);
                // Average daily steps are rounded to a whole number with no grouping, e.g. 1234.6
                // shows as 1235.
                participantProgress.setText(String.format("%.0f", participant.getValue()));
                participantProgressDescription.setVisibility(View.VISIBLE);
                participantDescription = MessageFormat.format(activity.getString(R.string.average_daily_data_type), dataTypeLabel);
            } else {
                // Every other activity type shows the formatted value with the plain data-type
                // description.
                double details = participant.getValue();

                rankLayout.setVisibility(View.VISIBLE);
                userRank.setVisibility(View.VISIBLE);
                participantProgress.setText(GeneralUtil.getFormatedNumber(details));
                participantProgressDescription.setVisibility(View.VISIBLE);
                participantDescription = MessageFormat.format(activity.getString(R.string.data_type), dataTypeLabel);
            }
            // In the step-target branch the description stays empty, but that view has already
            // been hidden there.
            participantProgressDescription.setText(GeneralUtil.fromHtml(participantDescription));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, matching the null guard in onBindViewHolder.
        if (individualChallengeProgressList != null) {
            return individualChallengeProgressList.size();
        }
        return 0;
    }


    public class ViewTeamDetailsListViewHolder extends RecyclerView.ViewHolder {

        public ViewTeamDetailsListViewHolder(View itemView) {
            super(itemView);

            // Runs once at creation so that the shared fields point at a real row even before the
            // first bind.
            bindViews();
        }

        // Points the adapter's shared view fields at this holder's views
        private void bindViews() {
            groupContainer = (LinearLayout) itemView.findViewById(R.id.viewGroupContainer);
            participantName = (TextView) itemView.findViewById(R.id.lbl_participant_name);
            participantCompany = (TextView) itemView.findViewById(R.id.lbl_participant_company);
            participantProgress = (TextView) itemView.findViewById(R.id.lbl_participant_progress);
            participantProgressDescription = (TextView) itemView.findViewById(R.id.lbl_participant_progress_description);

            rankLayout = itemView.findViewById(R.id.rankLayout);
            userRank = (TextView) itemView.findViewById(R.id.lbl_participant_rank);
            challengeProgressStatus = (TextView) itemView.findViewById(R.id.challenge_progress_status);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
