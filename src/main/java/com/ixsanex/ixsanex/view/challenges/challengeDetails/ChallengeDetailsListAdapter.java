/*
 * Binds a list of challenges to an expandable list where each challenge is one group row with
 * exactly one child row. The group row shows the date range in a Chinese or English format, the
 * HTML description and target, and, when there is more than one challenge, a numbered label and an
 * arrow whose state switches the row between an expanded and a collapsed layout. The child row
 * shows the prize and a divider. Both row kinds reuse inflated views through holder objects stored
 * in each view's tag, so every bind must reset any state it changes.
 */
package com.ixsanex.ixsanex.view.challenges.challengeDetails;

import ixsanex.app.base.model.challenge.Challenge;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class ChallengeDetailsListAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies the inflater, string resources and display metrics; when it is null, getGroupView
     * skips all binding and returns the passed-in view unchanged.
     */
    private FragmentActivity mActivity;
    private List<Challenge> challengeList;
    private Integer index;
    private ChallengeDetailsFragment challengeDetailsFragment;

    /**
     * Stores the caller's list reference itself, so later edits to that list show up on the next
     * redraw; the notify call makes the list view rebind its rows.
     */
    public void setChallengeActivityList(List<Challenge> itemList) {
        challengeList = itemList;
        notifyDataSetChanged();
    }

    public ChallengeDetailsListAdapter(FragmentActivity mActivity, List<Challenge> itemList) {
        this.mActivity = mActivity;
        challengeList = itemList;
    }

    @Override
    public int getGroupCount() {
        // One group per challenge, so an empty list shows no rows.
        return challengeList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group has exactly one child, the prize row built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Read before the activity check, so groupPosition must be a valid index even when no
        // binding follows.
        final Challenge challenge = challengeList.get(groupPosition);
        if (mActivity != null) {
            GroupViewHolder holder;
            // Inflates and caches a holder only for a new row; a recycled row gets its holder back
            // from the tag set here.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
                        (Activity.LAYOUT_INFLATER_SERVICE
                        );
                view = inflater.inflate(R.layout.challenge_details_activity_and_period, null);
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }


            // The cast needs the date view's parent in the layout to be a LinearLayout; the
            // margins set below are written into these params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder
                    .getChallengeActivityPeriodDate()
                    .getLayoutParams();
            // Both branches parse stored dates as yyyy-MM-dd; the Chinese pattern inserts the
            // localized year and day strings after the year and the day, while the English one
            // gives day, short month name, then year.
            if (GeneralUtil.isChineseLocale()) {
                holder.getChallengeActivityPeriodDate()
                        .setText(GeneralUtil.convertDateFormat(challenge.getStartDate(), "yyyy-MM-dd",
                                "yyyy" + mActivity.getString(R.string.year) + "MMMdd" +
                                        mActivity.getString(R.string.day),
                                Locale.CHINESE
                        ) + " - " + GeneralUtil.convertDateFormat(challenge.getEndDate(),
                                "yyyy-MM-dd",
                                "yyyy" + mActivity.getString(R.string.year) +
                                        "MMMdd" + mActivity.getString(R.string.day),
                                Locale.CHINESE
                        ));
            } else {
                //Display challenge frequency period
                holder.getChallengeActivityPeriodDate()
                        .setText(GeneralUtil.convertDateFormat(challenge.getStartDate(), "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH
                        ) + " - " + GeneralUtil.convertDateFormat(challenge.getEndDate(),
                                "yyyy-MM-dd",
                                "dd MMM yyyy", Locale.ENGLISH
                        ));
            }
            // Description and target come back as HTML markup, which is why they go through
            // fromHtml.
            String description = ChallengeDataHelperKt.getChallengeDescription(challenge, mActivity);
            String target = ChallengeDataHelperKt.getActivityTarget(challenge, mActivity);
            holder.getChallengeActivityType().setText(GeneralUtil.fromHtml(description));
            holder.getChallengeActivityTarget().setText(GeneralUtil.fromHtml(target));
            // Sequence label, arrow and collapse behaviour only apply when several challenges
            // share the list.
            if (challengeList.size() > 1) {
                holder.getChallengeSequence().setVisibility(View.VISIBLE);
                // The label is 1-based, so group 0 shows as challenge 1.
                String sequence = MessageFormat.format(mActivity.getString(R.string.challenge_sequence), (groupPosition + 1));
                holder.getChallengeSequence().setText(GeneralUtil.fromHtml(sequence));

                holder.getExpandArrow().setVisibility(View.VISIBLE);
                // Expanded: 360 degrees points the arrow the same way as no rotation, the divider
                // is hidden because the child row follows, and type and target are shown.
                if (isExpanded) {
                    holder.getExpandArrow().setRotation(360);
                    holder.getDivider().setVisibility(View.GONE);
                    holder.getChallengeActivityType().setVisibility(View.VISIBLE);
                    holder.getChallengeActivityTarget().setVisibility(View.VISIBLE);
                    holder.getItemView().setPadding(0, 0, 0, 0);
                    // Margins are converted from dp each bind and always set, because a recycled
                    // row keeps whatever margins its last bind gave it.
                    int valueTop = convertDpToPx(0);
                    int valueLeft = convertDpToPx(50);
                    int valueRight = convertDpToPx(0);
                    int valueBottom = convertDpToPx(0);
                    lp.setMargins(valueLeft, valueTop, valueRight, valueBottom);
                    holder.getChallengeActivityPeriodDate().setLayoutParams(lp);
                } else {
                    // Collapsed: 180 degrees flips the arrow, the divider separates this row from
                    // the next, and type and target are hidden.
                    holder.getExpandArrow().setRotation(180);
                    holder.getDivider().setVisibility(View.VISIBLE);
                    holder.getChallengeActivityType().setVisibility(View.GONE);
                    holder.getChallengeActivityTarget().setVisibility(View.GONE);
                    holder.getItemView().setPadding(0, 0, 0, 0);
                    int valueTop = convertDpToPx(0);
                    int valueLeft = convertDpToPx(50);
                    int valueRight = convertDpToPx(0);
                    // The 19 dp bottom margin spaces the collapsed row; on a density of 2.0 it
                    // becomes 38 px.
                    int valueBottom = convertDpToPx(19);
                    lp.setMargins(valueLeft, valueTop, valueRight, valueBottom);
                    holder.getChallengeActivityPeriodDate().setLayoutParams(lp);
                    // The last group needs no divider below it.
                    if (groupPosition == getGroupCount() - 1) {
                        holder.getDivider().setVisibility(View.GONE);
                        holder.getItemView().setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                // With a single challenge only the divider is reset; the sequence, arrow, type and
                // target keep the visibility the layout gives them.
                holder.getDivider().setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {

        final Challenge challenge = challengeList.get(groupPosition);
        ChildViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE
                    );
            view = inflater.inflate(R.layout.challenge_details_activity_and_period_child, null);
            holder = new ChildViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        // Reset to visible first, since a recycled child row may still have the divider hidden
        // from an earlier bind.
        holder.getDividerChild().setVisibility(View.VISIBLE);
        // The child divider is hidden under the last group and whenever there is only one
        // challenge; for example, with three challenges only group 2's child loses it.
        if (challengeList.size() > 1) {
            if (groupPosition == getGroupCount() - 1) {
                holder.getDividerChild().setVisibility(View.GONE);
            }
        } else {
            holder.getDividerChild().setVisibility(View.GONE);
        }

        // A missing prize shows the placeholder string instead.
        if (challenge.getPrize() == null) {
            holder.getChallengeActivityPrize().setText(GeneralUtil.fromHtml(mActivity.getString(R.string.empty_prize)));
        } else {
            // Newlines become HTML line breaks so fromHtml keeps the prize text's line layout.
            String prize = challenge.getPrize().replace("\n", "<br />");
            holder.getChallengeActivityPrize().setText(GeneralUtil.fromHtml(prize));
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are display-only and do not react to taps.
        return false;
    }

    /**
     * Converts dp to pixels, truncating toward zero: 50 at density 2.0 gives 100.
     */
    public int convertDpToPx(int value) {

        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mActivity.getResources()
                        .getDisplayMetrics()
                );
    }

    /**
     * Holds the group row's subviews, each looked up once in the constructor so binding avoids
     * repeated findViewById calls.
     */
    public static class GroupViewHolder {

        private View itemView;

        private ViewGroup viewGroupHeader;
        private TextView challengeSequence;
        private TextView challengeActivityPeriodDate;
        private TextView challengeActivityType;
        private TextView challengeActivityTarget;
        private ImageView expandArrow;
        private View divider;

        public View getDivider() {
            return divider;
        }

        public void setDivider(View divider) {
            this.divider = divider;
        }

        public ViewGroup getViewGroupHeader() {
            return viewGroupHeader;
        }

        public void setViewGroupHeader(ViewGroup viewGroupHeader) {
            this.viewGroupHeader = viewGroupHeader;
        }

        public ImageView getExpandArrow() {
            return expandArrow;
        }

        public void setExpandArrow(ImageView expandArrow) {
            this.expandArrow = expandArrow;
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public TextView getChallengeSequence() {
            return challengeSequence;
        }

        public void setChallengeSequence(TextView challengeSequence) {
            this.challengeSequence = challengeSequence;
        }

        public TextView getChallengeActivityPeriodDate() {
            return challengeActivityPeriodDate;
        }

        public void setChallengeActivityPeriodDate(TextView challengeActivityPeriodDate) {
            this.challengeActivityPeriodDate = challengeActivityPeriodDate;
        }

        public TextView getChallengeActivityType() {
            return challengeActivityType;
        }

        public void setChallengeActivityType(TextView challengeActivityType) {
            this.challengeActivityType = challengeActivityType;
        }

        public TextView getChallengeActivityTarget() {
            return challengeActivityTarget;
        }

        public void setChallengeActivityTarget(TextView challengeActivityTarget) {
            this.challengeActivityTarget = challengeActivityTarget;
        }

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            viewGroupHeader = itemView.findViewById(R.id.viewGroupHeader);
            challengeSequence = itemView.findViewById(R.id.challenge_sequence);
            challengeActivityPeriodDate = itemView.findViewById(R.id.challenge_activity_period_date);
            challengeActivityType = itemView.findViewById(R.id.challenge_activity_type);
            challengeActivityTarget = itemView.findViewById(R.id.challenge_activity_target);
            expandArrow = itemView.findViewById(R.id.expand_arrow);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the child row's prize text and divider, found once when the row is inflated.
     */
    private class ChildViewHolder {


        private TextView challengeActivityPrize;
        private View dividerChild;

        public View getDividerChild() {
            return dividerChild;
        }

        public void setDividerChild(View divider) {
            this.dividerChild = divider;
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        private View itemView;

        public TextView getChallengeActivityPrize() {
            return challengeActivityPrize;
        }

        public void setChallengeActivityPrize(TextView challengeActivityPrize) {
            this.challengeActivityPrize = challengeActivityPrize;
        }

        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            challengeActivityPrize = itemView.findViewById(R.id.challenge_activity_prize);
            dividerChild = itemView.findViewById(R.id.divider_child);
        }
    }
}
