/*
 * Shows an individual challenge leaderboard, one row per IndividualChallengeProgress, with the
 * participant's name, organisation, rank, progress and a trophy icon. Each
 * ViewLeaderboardListViewHolder keeps its own views. onBindViewHolder looks the participant up
 * through a ViewLeaderboardController made in onCreateViewHolder and compares it to the cached
 * user. It then passes the challenge and progress to the holder's setElementVisibility and
 * setTrophy. The static getFormatedNumber turns a float's text form into a US-grouped number for
 * the progress figure.
 */
package com.ixsanex.ixsanex.view.challenges.adapter;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.controller.ViewLeaderboardController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewIndividualLeaderboardListAdapter extends RecyclerView.Adapter<ViewIndividualLeaderboardListAdapter.ViewLeaderboardListViewHolder> {
    private Context context;
    private Challenge challenge;
    /**
     * Replaced by the list passed to the constructor, which may be null; getItemCount and
     * onBindViewHolder both check for null before using it.
     */
    private List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<>();
    private List<TeamChallengeProgress> teamChallengeProgressList = new ArrayList<>();

    private ViewLeaderboardController viewLeaderboardController;
    private FragmentActivity activity;
    private Typeface tFHelveticaLightCondense = GeneralUtil.getFontTypeFace(activity, "helvetica_light_condense");

    public ViewIndividualLeaderboardListAdapter(FragmentActivity fragmentActivity, List<IndividualChallengeProgress> leaderboardList, Context context, Challenge challenge) {
        this.activity = fragmentActivity;
        this.context = context;
        // Kept by reference and read by index at bind time; setLeaderboardList swaps it without
        // notifying, so the caller must call notifyDataSetChanged.
        this.individualChallengeProgressList = leaderboardList;
        this.challenge = challenge;
    }

    public void setLeaderboardList(List<IndividualChallengeProgress> leaderboardList, Challenge challenge) {
        this.individualChallengeProgressList = leaderboardList;
        this.challenge = challenge;
    }


    @Override
    public ViewLeaderboardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_item, parent, false);
        ViewLeaderboardListViewHolder viewHolder = new ViewLeaderboardListViewHolder(v);
        // Recreated with each holder; binding only needs it to exist, which holds because
        // RecyclerView creates a holder before binding it.
        viewLeaderboardController = new ViewLeaderboardController();
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row's place in the list rather than the
        // participant.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position and creates one holder per distinct position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewLeaderboardListViewHolder holder, int position) {
        if (individualChallengeProgressList != null) {
            IndividualChallengeProgress participant = individualChallengeProgressList.get(position);
            Individual individual = viewLeaderboardController.getIndividual(participant.getIndividualID());
            int userID = IxsanexCache.getInstance().getIxsanexUser().getUserID();
            // Highlights the signed-in user's row and resets the background on all other rows.
            if (individual.getIxsanexUserID() == userID) {
                holder.groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.leaderboard_highlight, activity));
            } else {
                holder.groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.profile_white_box_bg, activity));
            }
            String userName = individual.getUserName();
            if (userName != null) {
                holder.participantName.setText(userName);
            } else {
                holder.participantName.setText("");
            }

            holder.participantCompany.setText(individual.getOrgHierarchy());

            // Fills the progress figure, the description and the rank visibility before the rank
            // text is set below.
            holder.setElementVisibility(challenge, participant);

            // A null or zero rank shows a blank for withdrawn participants and a dash for anyone
            // else, e.g. rank 3 shows "3" and rank 0 while active shows "-".
            if (participant.getIndividualRank() != null && participant.getIndividualRank() != 0) {
                holder.userRank.setText(Integer.toString(participant.getIndividualRank()));
            } else {
                if (participant.getParticipantStatus() == ParticipantStatus.WITHDRAWN) {
                    holder.userRank.setText(" ");
                } else {
                    holder.userRank.setText("-");
                }
            }

            holder.setTrophy(challenge, participant);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (individualChallengeProgressList != null) {
            return individualChallengeProgressList.size();
        }
        return 0;
    }


    public class ViewLeaderboardListViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout groupContainer;
        private RelativeLayout rankLayout;
        private ImageView participantTrophyIcon, arrowIcon;
        private TextView participantName, participantCompany, participantProgress, participantProgressDescription, userRank;

        public ViewLeaderboardListViewHolder(View itemView) {
            super(itemView);

            groupContainer = (LinearLayout) itemView.findViewById(R.id.viewGroupContainer);
            participantName = (TextView) itemView.findViewById(R.id.lbl_participant_name);
            participantCompany = (TextView) itemView.findViewById(R.id.lbl_participant_company);
            participantProgress = (TextView) itemView.findViewById(R.id.lbl_participant_progress);
            participantProgressDescription = (TextView) itemView.findViewById(R.id.lbl_participant_progress_description);
            participantTrophyIcon = (ImageView) itemView.findViewById(R.id.leaderboardTrophyIcon);

            rankLayout = itemView.findViewById(R.id.rankLayout);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrowIcon);
            userRank = (TextView) itemView.findViewById(R.id.lbl_participant_rank);
        }


        private void setTrophy(Challenge challenge, IndividualChallengeProgress participant) {
            // The helper picks the icon from the challenge, the value and the rank, and the rank
            // may be null at this point.
            int drawableId = ChallengeDataHelperKt.getTrophyIcon(challenge, participant.getValue(), participant.getIndividualRank());
            participantTrophyIcon.setImageDrawable(GeneralUtil.getDrawable(drawableId, activity));

        }

        private void setElementVisibility(Challenge challenge, IndividualChallengeProgress participant) {
            // The label is built per participant because it depends on the value.
            String dataTypeLabel = ChallengeDataHelperKt.getDataTypeLabelMVPA(challenge, activity, participant.getValue());

            // Both hit-target types show a count with no rank; a value of 1 or less uses the
            // singular word, e.g. 1.0 gives time and 3.0 gives times.
            if (challenge.getActivityType().equals(ActivityType.HitStepsTargetMultipleTimes)
                    || challenge.getActivityType().equals(ActivityType.HitIntensityTargetMultipleTimes)) {
                rankLayout.setVisibility(View.GONE);
                participantProgress.setText(getFormatedNumber(Float.toString(participant.getValue()), activity));
                if (participant.getValue() <= 1) {
                    participantProgressDescription.setText(activity.getString(R.string.time));
                } else {
                    participantProgressDescription.setText(activity.getString(R.string.times));
                }
            } else {
                String participantDescription = "";

                // Only the average-daily and highest-steps types set the figure; for any other
                // type the figure keeps its previous text and the description is set to empty.
                if (challenge.getActivityType().equals(ActivityType.HighestAverageDailySteps)) {
                    rankLayout.setVisibility(View.VISIBLE);
                    String details = Float.toString(participant.getValue());
                    participantProgress.setText(getFormatedNumber(details, activity));
                    participantDescription = MessageFormat.format(activity.getString(R.string.average_daily_data_type), dataTypeLabel);
                } else if (challenge.getActivityType().equals(ActivityType.HighestSteps)) {
                    rankLayout.setVisibility(View.VISIBLE);
                    String details = Float.toString(participant.getValue());
                    participantProgress.setText(getFormatedNumber(details, activity));
                    participantDescription = MessageFormat.format(activity.getString(R.string.data_type), dataTypeLabel);
                }
                participantProgressDescription.setText(GeneralUtil.fromHtml(participantDescription));
            }
        }
    }

    /**
     * Parses the text as a double and formats it with US grouping and the default limit of three
     * fraction digits, e.g. "12345.0" becomes "12,345", "1.2345E7" becomes "12,345,000" and "2.5"
     * stays "2.5".
     */
    public static String getFormatedNumber(String arg, FragmentActivity activity) {
        // Empty text gives the zero-participant string instead; text that is not a number makes
        // parseDouble throw NumberFormatException.
        if (!arg.isEmpty()) {
            double number = Double.parseDouble(arg);
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            return numberFormat.format(number);
        }
        return activity.getString(R.string.zero_participant);
    }

}
