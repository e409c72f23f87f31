/*
 * Fills one leaderboard row per team for a single challenge. The RecyclerView asks for a holder;
 * onCreateViewHolder inflates the row layout and creates the controller. onBindViewHolder then
 * uses that controller to look up the row's team and the user's own team. It sets highlight, name,
 * member count, rank, progress and trophy, handing the progress and trophy work to the holder's
 * helpers. Tapping a row bundles its progress entry with the shared challenge and opens
 * TeamDetailsFragment.
 */
package com.ixsanex.ixsanex.view.challenges.adapter;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.controller.ViewLeaderboardController;
import com.ixsanex.ixsanex.view.challenges.fragment.TeamDetailsFragment;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
    this class used as data adapter for view team leaderboard list
 */
public class ViewTeamLeaderboardListAdapter extends RecyclerView.Adapter<ViewTeamLeaderboardListAdapter.ViewTeamLeaderboardListViewHolder> {

	/**
	 * Assigned in onCreateViewHolder, which RecyclerView runs before it binds any holder, so it is
	 * already set when onBindViewHolder calls it.
	 */
	private ViewLeaderboardController viewLeaderboardController;
	private FragmentActivity activity;
	private Context context;
	/**
	 * Rows in display order: position n binds element n. The list is held by reference, so changes
	 * the caller makes to it show on the next bind. A null list makes the adapter report zero
	 * rows.
	 */
	private List<TeamChallengeProgress> teamChallengeProgressList = new ArrayList<>();
	/**
	 * Shared by every row: its activity type picks the progress layout in setElementVisibility,
	 * and the click handler passes it to TeamDetailsFragment.
	 */
	private Challenge challenge;
	private List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<>();

	public ViewTeamLeaderboardListAdapter(FragmentActivity activity, List<TeamChallengeProgress> teamChallengeProgress,
	                                      Context context, Challenge challenge) {
		this.activity = activity;
		this.teamChallengeProgressList = teamChallengeProgress;
		this.context = context;
		this.challenge = challenge;
	}

	/**
	 * Only swaps the references. RecyclerView redraws rows only after a notify call, so the caller
	 * must follow this with one, such as notifyDataSetChanged.
	 */
	public void setLeaderboardList(List<TeamChallengeProgress> teamChallengeProgressList, Challenge challenge) {
		this.teamChallengeProgressList = teamChallengeProgressList;
		this.challenge = challenge;
	}

	@Override
	public ViewTeamLeaderboardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_leaderboard_item, parent, false);
		ViewTeamLeaderboardListViewHolder vh = new ViewTeamLeaderboardListViewHolder(itemView);
		viewLeaderboardController = new ViewLeaderboardController();
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewTeamLeaderboardListViewHolder holder, int position) {
		if (teamChallengeProgressList != null) {
			// Two lookups follow: the row's team by its ID, and the user's team through the user's
			// own progress in this challenge. The highlight choice below needs both.
			final TeamChallengeProgress teamChallengeProgress = teamChallengeProgressList.get(position);
			// get the team of this row
			Team currTeam = viewLeaderboardController.getCurrTeam(teamChallengeProgress.getTeamID());
			// get the user's own progress in this challenge
			IndividualChallengeProgress individualProgress = viewLeaderboardController.getOwnIndividualProgress(challenge);

			// get user team
			Team ownTeam = viewLeaderboardController.getCurrTeam(individualProgress.getTeamID());
			// compare user team with current team
			// if true = user own team
			if (currTeam.getTeamID().intValue() == ownTeam.getTeamID().intValue()) {
				// IDs are compared with intValue, so two separate Integer objects holding the same
				// value still match. The user's team gets the highlight colour and every other row
				// the plain colour, which also clears a highlight left on a recycled view.
				holder.groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.leaderboard_highlight, activity));
			} else {
				holder.groupContainer.setBackgroundColor(GeneralUtil.getColor(R.color.profile_white_box_bg, activity));
			}

			String currTeamName = currTeam.getName();
			// A null name is written as empty text so that a recycled row does not keep the
			// previous team's name.
			if (currTeamName != null) {
				holder.participantName.setText(currTeamName);
			} else {
				holder.participantName.setText("");
			}

			String currParticipantNo;
			// Counts of 0 and 1 take the singular string and larger counts the plural, with the
			// count passed as the argument. For example, 1 gives total_member_capital with "1" and
			// 5 gives total_members_capital with "5".
			if (currTeam.getParticipantNo() <= 1) {
				currParticipantNo = MessageFormat.format(activity.getString(R.string.total_member_capital),
						Integer.toString(currTeam.getParticipantNo()));
			} else {
				currParticipantNo = MessageFormat.format(activity.getString(R.string.total_members_capital),
						Integer.toString(currTeam.getParticipantNo()));
			}

			holder.participantCompany.setText(currParticipantNo);
			holder.setElementVisibility(challenge, teamChallengeProgress);

			// The null check runs first, so the comparison with 0 never unboxes a null. A rank of
			// null or 0 shows a single space, and a rank of 3 shows "3".
			if (teamChallengeProgress.getRank() != null && teamChallengeProgress.getRank() != 0) {
				holder.userRank.setText(Integer.toString(teamChallengeProgress.getRank()));
			} else {
				holder.userRank.setText(" ");
			}

			holder.setTrophy(challenge, teamChallengeProgress);
		}
	}

	@Override
	public int getItemCount() {
		if (teamChallengeProgressList != null) {
			return teamChallengeProgressList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Finds the row's views once per inflated layout and makes the whole container clickable. The
	 * helper methods fill the progress and trophy views for each bind.
	 */
	public class ViewTeamLeaderboardListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView participantName;
		private TextView participantCompany;
		private TextView participantProgress;
		private TextView participantProgressDescription;
		private LinearLayout groupContainer;
		private ImageView participantTrophyIcon;
		private RelativeLayout rankLayout;
		private ImageView arrowIcon;
		private TextView userRank;

		public ViewTeamLeaderboardListViewHolder(View itemView) {
			super(itemView);
			groupContainer = itemView.findViewById(R.id.viewGroupContainer);
			groupContainer.setOnClickListener(this);
			participantName = itemView.findViewById(R.id.lbl_participant_name);
			participantCompany = itemView.findViewById(R.id.lbl_participant_company);
			participantProgress = itemView.findViewById(R.id.lbl_participant_progress);
			participantProgressDescription = itemView.findViewById(R.id.lbl_participant_progress_description);
			participantTrophyIcon = itemView.findViewById(R.id.leaderboardTrophyIcon);
			rankLayout = itemView.findViewById(R.id.rankLayout);
			arrowIcon = itemView.findViewById(R.id.arrowIcon);
            userRank = itemView.findViewById(R.id.lbl_participant_rank);
		}

		@Override
		public void onClick(View v) {
			TeamDetailsFragment fragment = new TeamDetailsFragment();
			Bundle bundle = new Bundle();
			// getAdapterPosition gives the row's position when it is clicked, not when it was
			// bound. The entry is cast to Parcelable, so a TeamChallengeProgress that does not
			// implement it throws ClassCastException here.
			bundle.putParcelable("TEAM_DETAILS", (Parcelable) teamChallengeProgressList.get(this.getAdapterPosition()));
			bundle.putParcelable("CHALLENGE", challenge);

			// The details screen goes into the frame_home_member_content container of the hosting
			// activity.
			ViewUtils.addFragment(activity, R.id.frame_home_member_content, fragment, TeamDetailsFragment.TAG_LOG,
					false, bundle);
		}

		private void setElementVisibility(Challenge challenge, TeamChallengeProgress teamChallengeProgress) {
			// The MVPA label is built for every row, but only the average-daily branch below uses
			// it.
			String participantMVPA = ChallengeDataHelperKt.getDataTypeLabelMVPA(challenge, activity, teamChallengeProgress.getValue());
			// The three "multiple times" types hide the rank layout and show how many times the
			// target was hit.
			if (challenge.getActivityType().equals(ActivityType.HitStepsTargetMultipleTimes) ||
					challenge.getActivityType().equals(ActivityType.HitAverageDailyStepsMultipleTimes) ||
					challenge.getActivityType().equals(ActivityType.HitAverageDailyIntensityMultipleTimes)) {
				rankLayout.setVisibility(View.GONE);
				// Trace: a value of 3.0f becomes "3.0", parses to 3.0 and formats to "3". Values
				// up to 1, including 0, get "time" and larger ones get "times".
				participantProgress.setText(getFormatedNumber(Float.toString(teamChallengeProgress.getValue()), activity));
				if (teamChallengeProgress.getValue() <= 1) {
					participantProgressDescription.setText(activity.getString(R.string.time));
				} else {
					participantProgressDescription.setText(activity.getString(R.string.times));
				}
			} else if (challenge.getActivityType().equals(ActivityType.HighestAverageDailySteps)) {
				// HighestAverageDailySteps shows the rank layout and an average label rendered
				// from HTML. Any other activity type matches neither branch, so these views keep
				// whatever the last bind set.
				rankLayout.setVisibility(View.VISIBLE);
				participantProgress.setText(getFormatedNumber(Float.toString(teamChallengeProgress.getValue()), activity));
				String averageText = MessageFormat.format(activity.getString(R.string.average_daily_data_type), participantMVPA);
				participantProgressDescription.setText(GeneralUtil.fromHtml(averageText));
			}
		}

		private void setTrophy(Challenge challenge, TeamChallengeProgress teamChallengeProgress) {
			// The helper picks a drawable resource ID from the challenge, the team's value and its
			// rank, which may be null. That resource is then loaded into the trophy icon.
			int trophyIcon = ChallengeDataHelperKt.getTrophyIcon(challenge, teamChallengeProgress.getValue(), teamChallengeProgress.getRank());
			participantTrophyIcon.setImageDrawable(GeneralUtil.getDrawable(trophyIcon, activity));
		}
	}

	/**
	 * An empty string returns the zero_participant text. Anything else is parsed as a double and
	 * formatted with US grouping, so "12345.0" gives "12,345" and "2.75" stays "2.75". A
	 * non-numeric string throws NumberFormatException.
	 */
	public static String getFormatedNumber(String userProgressSteps, FragmentActivity activity) {
		String participantValueString;
		if (!userProgressSteps.isEmpty()) {
			double participantValue = Double.parseDouble(userProgressSteps);
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			participantValueString = formatter.format(participantValue);
		} else {
			participantValueString = activity.getString(R.string.zero_participant);
		}

		return participantValueString;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
