/*
 * Backs a two-level expandable profile list: group headers come from a list of strings, and each
 * group's children are looked up in a map keyed by that header. Group rows are tinted by index
 * from a colour array and rotate their arrow when expanded. Child rows show a title and content,
 * with layout changes for empty goal rows, clickable rows and rows that have an info icon. Group 0
 * holds profile fields and group 1 holds goals. Taps open editing fragments through
 * ViewUtils.addFragment. When senseUser is null, the cached account is edited in
 * frame_home_member_content. Otherwise the ManualUser is passed as a parcelable into
 * frame_home_member_content_full.
 */
package com.ixsanex.ixsanex.view.account.profile;

import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ProfileChildItem;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.goals.ProfileGoalFragment;
import com.ixsanex.ixsanex.view.account.goals.ProfileSleepGoalFragment;
import com.ixsanex.ixsanex.view.account.goals.ProfileWeightGoalFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileActiveLevelFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileBirthdateFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileGenderFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileGeneralEditViewFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileGeneralSelectionViewFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileHeightFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileNameFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileWeightFragment;
import com.ixsanex.ixsanex.widget.DialogProfileItemInfoFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Each row keeps its view holder in its tag, so a recycled row reuses its looked-up child views
 * instead of calling findViewById again.
 */
public class ProfileListAdapter extends BaseExpandableListAdapter {
    private FragmentActivity mActivity;
    private List<String> mListDataHeader;
    private HashMap<String, List<ProfileChildItem>> mListDataChild;
    /**
     * Indexed directly by group position in getGroupView, so the colour array needs at least as
     * many entries as there are headers, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private int[] mGroupColorRes;// to set the different colour for each profile group

    /**
     * Null means the rows describe the cached account. When it is set, goal text and tap routing
     * switch to the ManualUser paths and the user is passed to the opened pages.
     */
    private ManualUser senseUser;

    public ProfileListAdapter(FragmentActivity activity, List<String> listDataHeader,
                              HashMap<String, List<ProfileChildItem>> listChildData) {
        mActivity = activity;
        mListDataHeader = listDataHeader;
        mListDataChild = listChildData;
        mGroupColorRes = mActivity.getResources().getIntArray(R.array.profile_list_bg_array);
    }

    /**
     * Only swaps the references. Nothing here notifies the list, so rows refresh only when the
     * caller triggers it.
     */
    public void setListData(List<String> listDataHeader,
                            HashMap<String, List<ProfileChildItem>> listChildData) {
        mListDataHeader = listDataHeader;
        mListDataChild = listChildData;
    }

    public void setIxsanexUser(ManualUser senseUser) {
        this.senseUser = senseUser;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are group positions and child ids are child positions, as returned by
        // getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children of group 3 cannot be selected; children of every other group can.
        return !(groupPosition == 3);
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when either collection is missing, when the header at that index is null, or
        // when the map has no entry for it. For example, a header "Goals" with no key in the map
        // gives 0 children instead of throwing.
        if (null == mListDataHeader || null == mListDataChild) {
            return 0;
        } else if (null == mListDataHeader.get(groupPosition)) {
            return 0;
        } else if (null == mListDataChild.get(mListDataHeader.get(groupPosition))) {
            return 0;
        }
        return mListDataChild.get(mListDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // No null checks here; callers rely on getChildrenCount having bounded childPosititon for
        // an existing entry.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosititon);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        String headerTitle = (String) getGroup(groupPosition);

        // A new row is inflated without a parent, and its holder is stored as the tag so the else
        // branch can recover it on reuse.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.profile_list_group, null);

            groupViewHolder = new GroupViewHolder(view);

            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        // Each group gets the colour at its own index, so the colour follows the position, not the
        // header text.
        groupViewHolder.getViewGroupContainer().setBackgroundColor(mGroupColorRes[groupPosition]);
        groupViewHolder.getLblGroupTitle().setText(headerTitle);

        // Both states set padding and rotation, because a recycled view may carry the other
        // state's values. Expanded: no bottom gap, arrow turned 90 degrees. Collapsed: 20 px
        // bottom padding, arrow at 0.
        if (isExpanded) {
            groupViewHolder.getItemView().setPadding(0, 0, 0, 0);
            groupViewHolder.getImgGroupArrow().setRotation(90);
        } else {
            groupViewHolder.getItemView().setPadding(0, 0, 0, 20);
            groupViewHolder.getImgGroupArrow().setRotation(0);
        }
        return view;
    }

    /**
     * Looks up the container, title and arrow once per inflated group row. The setters only
     * replace the stored references.
     */
    public static class GroupViewHolder {
        private View itemView;
        private ViewGroup viewGroupContainer;
        private TextView lblGroupTitle;
        private ImageView imgGroupArrow;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;

            viewGroupContainer = (ViewGroup) this.itemView.findViewById(R.id.viewGroupContainer);
            lblGroupTitle = (TextView) this.itemView.findViewById(R.id.lblGroupTitle);
            imgGroupArrow = (ImageView) this.itemView.findViewById(R.id.imgGroupArrow);
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public ViewGroup getViewGroupContainer() {
            return viewGroupContainer;
        }

        public void setViewGroupContainer(ViewGroup viewGroupContainer) {
            this.viewGroupContainer = viewGroupContainer;
        }

        public TextView getLblGroupTitle() {
            return lblGroupTitle;
        }

        public void setLblGroupTitle(TextView lblGroupTitle) {
            this.lblGroupTitle = lblGroupTitle;
        }

        public ImageView getImgGroupArrow() {
            return imgGroupArrow;
        }

        public void setImgGroupArrow(ImageView imgGroupArrow) {
            this.imgGroupArrow = imgGroupArrow;
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        // The same child item is fetched four times, once for each property read.
        final String childTitle = ((ProfileChildItem) getChild(groupPosition,
                childPosition)).getTitle();
        String childText = ((ProfileChildItem) getChild(groupPosition, childPosition)).getContent();
        final boolean isClickable = ((ProfileChildItem) getChild(groupPosition, childPosition)).isClickable();
        final boolean isShowInfoIcon = ((ProfileChildItem) getChild(groupPosition, childPosition)).isHasInfoIcon();

        if (view == null) {
            final LayoutInflater infalInflater = (LayoutInflater) mActivity
                    .getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

            view = infalInflater.inflate(R.layout.profile_list_item, null);

            childViewHolder = new ChildViewHolder(view);

            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }

        final TextView lblItemTitle = childViewHolder.getLblItemTitle();
        lblItemTitle.setText(childTitle);

        final TextView lblItemContent = childViewHolder.getLblItemContent();

        // The tracker-model flags are read from the cache on every bind and captured by the click
        // listener below.
        final boolean isSpur = IxsanexCache.getInstance().isSpur();
        final boolean isSpurPlus = IxsanexCache.getInstance().isSpurPlus();
        final boolean isGlo = IxsanexCache.getInstance().isGloTracker();
        final boolean isSpark = IxsanexCache.getInstance().isSparkTracker();
        final boolean isSparkPlus = IxsanexCache.getInstance().isSparkPlusTracker();

        // Override the childText value in case ixsanex goals empty
        if (groupPosition == 1) {
            int position = childPosition;

            if (senseUser == null) {
                if (isSpur || isSpurPlus || isSpark || isSparkPlus) {
                    if (position < 1) {
                        position = position + 3;
                    } else if (position >= 1) {
                        position = position + 5;
                    }
                } else if (isGlo) {
                    if (position < 1) {
                        position = position + 2;
                    } else if (position >= 1) {
                        position = position + 5;
                    }
                } else {
                    position = position + 6;// ixsanex goals type
                }
            }

            // When senseUser is set, the cache lookup is skipped by short-circuiting and only its
            // weight goal decides. Non-zero shows childText in the normal colour; zero shows the
            // green set-goal prompt. Without senseUser, a cached goal of 0 for the mapped type
            // shows the prompt.
            if (senseUser != null || IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.values()[position]) != 0) {
                if (senseUser == null || senseUser.getWeightGoal() != 0) {
                    lblItemContent.setText(childText);
                    lblItemContent.setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general));
                } else {
                    lblItemContent.setText(mActivity.getString(R.string.profile_goals_set_goal));
                    lblItemContent.setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general_green));
                }
            } else {
                lblItemContent.setText(mActivity.getString(R.string.profile_goals_set_goal));
                lblItemContent.setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general_green));
            }
        } else {
            // Rows outside the goals group always show their own content in the normal colour.
            lblItemContent.setText(childText);
            lblItemContent.setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general));
        }


        // A goal row with empty content becomes a centred green title with content and arrow
        // hidden. Every branch both adds and removes the centring rules, because recycled rows
        // keep the layout params set by their previous bind.
        if (groupPosition == 1 && childText.equals("")) {// condition for goals
            lblItemTitle.setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general_green));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lblItemTitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            lblItemTitle.setLayoutParams(layoutParams);
            childViewHolder.getLblItemContent().setVisibility(View.GONE);
            childViewHolder.getImgItemArrow().setVisibility(View.GONE);
        } else {
            // Non-clickable rows show their content at 17.5 dip with no arrow. Clickable rows
            // below differ only by showing the arrow. Both restore vertical centring and the
            // visibility hidden by the empty-goal branch.
            if (!isClickable) {
                childViewHolder.getLblItemTitle().setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lblItemTitle.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                lblItemTitle.setLayoutParams(layoutParams);
                lblItemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f);
                childViewHolder.getLblItemContent().setVisibility(View.VISIBLE);
                childViewHolder.getImgItemArrow().setVisibility(View.GONE);
            } else {
                childViewHolder.getLblItemTitle().setTextColor(mActivity.getResources().getColor(R.color.profile_lbl_general));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lblItemTitle.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                lblItemTitle.setLayoutParams(layoutParams);
                childViewHolder.getLblItemContent().setVisibility(View.VISIBLE);
                lblItemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f);
                childViewHolder.getImgItemArrow().setVisibility(View.VISIBLE);
            }
        }

        // The dialog is chosen by comparing childPosition with the BMR, STRIDE_LENGTH and HR_MAX
        // ordinals, regardless of group. An icon on any other position opens the dialog with an
        // empty bundle. Only the heart-rate text is flagged as HTML.
        if (isShowInfoIcon) {
            childViewHolder.getImgInfoIcon().setVisibility(View.VISIBLE);
            childViewHolder.getImgInfoIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    if (childPosition == ProfileFragment.ProfileType.BMR.ordinal()) {
                        bundle.putString("DIALOG_TITLE", mActivity.getString(R.string.profile_bmr_info_title));
                        bundle.putString("DIALOG_CONTENT", mActivity.getString(R.string.profile_bmr_info_content));
                    } else if (childPosition == ProfileFragment.ProfileType.STRIDE_LENGTH.ordinal()) {
                        bundle.putString("DIALOG_TITLE", mActivity.getString(R.string.profile_stride_length_title));
                        bundle.putString("DIALOG_CONTENT", mActivity.getString(R.string.profile_stride_length_content));
                    } else if (childPosition == ProfileFragment.ProfileType.HR_MAX.ordinal()) {
                        bundle.putString("DIALOG_TITLE", mActivity.getString(R.string.maximum_heart_rate_title));
                        bundle.putString("DIALOG_CONTENT", mActivity.getString(R.string.maximum_hr_content));
                        bundle.putBoolean("IS_HTML", true);
                    }
                    DialogProfileItemInfoFragment dialogFragment = DialogProfileItemInfoFragment.getInstance();
                    dialogFragment.setArguments(bundle);
                    // Shown through a new transaction from the activity's support fragment
                    // manager, tagged with the dialog's LOG_TAG.
                    dialogFragment.show(mActivity.getSupportFragmentManager().beginTransaction(), DialogProfileItemInfoFragment.LOG_TAG);
                }
            });
        } else {
            childViewHolder.getImgInfoIcon().setVisibility(View.GONE);
        }

        // The last child takes the 20 px bottom gap that a collapsed group row uses. Other
        // children reset it to 0 for recycled views.
        if (isLastChild) {
            childViewHolder.getItemView().setPadding(0, 0, 0, 20);
        } else {
            childViewHolder.getItemView().setPadding(0, 0, 0, 0);
        }

        // A new listener is set on every bind, so it always uses this bind's positions and tracker
        // flags rather than those of a previous item.
        childViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (groupPosition) {
                    case 0:
                        if (senseUser == null) {
                            // For the cached account, childPosition indexes ProfileType.values()
                            // directly, so the order of the rows must match the enum order.
                            goToSetProfilePage(ProfileFragment.ProfileType.values()[childPosition]);
                        } else {
                            goToSetProfilePageNonIxsanex(childPosition);
                        }
                        break;
                    case 1:
                        if (senseUser == null) {
                            // Goal-type index on tap: for any of the five models, child 0 maps to
                            // 3 and child n maps to n + 5 (child 2 gives 7). Otherwise child n
                            // maps to n + 6. Here Glo follows the same mapping as the other four
                            // models.
                            if (isSpur || isSpurPlus || isGlo || isSpark || isSparkPlus) {
                                if (childPosition < 1) {
                                    goToSetGoalPage(UserGoalsType.values()[childPosition + 3]);
                                } else if (childPosition >= 1) {
                                    goToSetGoalPage(UserGoalsType.values()[childPosition + 5]);
                                }
                            } else {
                                int position = childPosition + 6;// ixsanex goals type
                                goToSetGoalPage(UserGoalsType.values()[position]);
                                Logger.info(ProfileListAdapter.class, "childPosition: " + childPosition + " | GoalType: " + UserGoalsType.values()[position].getGoalType());
                            }
                        } else {
                            // For a ManualUser, only child 0 opens a page; other goal rows do
                            // nothing.
                            goToSetGoalPageNonIxsanexUser(childPosition);
                        }
                        break;
                    // Taps in groups other than 0 and 1 do nothing.
                    default:
                        break;
                }
            }
        });

        return view;
    }

    /**
     * NAME gets no bundle. Every other page receives IXSANEX_CURRENT_USER=true so it edits the
     * cached account.
     */
    private void goToSetProfilePage(ProfileFragment.ProfileType profileType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IXSANEX_CURRENT_USER", true);

        // ProfileType values without a case here, such as BMR, open no page.
        switch (profileType) {
            case NAME:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileNameFragment(),
                                      ProfileNameFragment.LOG_TAG, false, null);
                break;
            case BIRTH_DATE:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileBirthdateFragment(),
                                      ProfileBirthdateFragment.LOG_TAG, false, bundle);
                break;
            case GENDER:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileGenderFragment(),
                                      ProfileGenderFragment.LOG_TAG, false, bundle);
                break;
            case HEIGHT:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileHeightFragment(),
                                      ProfileHeightFragment.LOG_TAG, false, bundle);
                break;
            case WEIGHT:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileWeightFragment(),
                                      ProfileWeightFragment.LOG_TAG, false, bundle);
                break;
            case STRIDE_LENGTH:
            case HR_MAX:
                // STRIDE_LENGTH and HR_MAX share one generic edit page; the ordinal in
                // TAG_PROFILE_TYPE tells it which field to edit.
                bundle.putInt("TAG_PROFILE_TYPE", profileType.ordinal());

                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileGeneralEditViewFragment(),
                                      ProfileGeneralEditViewFragment.LOG_TAG, false, bundle);
                break;
            case DIABETIC_HISTORY:
                // The diabetic history uses the generic selection page, again told which field by
                // the TAG_PROFILE_TYPE ordinal.
                bundle.putInt("TAG_PROFILE_TYPE", profileType.ordinal());

                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileGeneralSelectionViewFragment(),
                                      ProfileGeneralSelectionViewFragment.LOG_TAG, false, bundle);
                break;
            case ACTIVITY_LEVEL:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content,
                                      new ProfileActiveLevelFragment(),
                                      ProfileActiveLevelFragment.LOG_TAG, false, bundle);
                break;
        }
    }


    /**
     * Opens ManualUser profile pages in the full-screen container. The pages are given
     * IXSANEX_CURRENT_USER=false and the user itself. Only positions 1 to 5 map to a page, so
     * position 0 and any higher position do nothing.
     */
    private void goToSetProfilePageNonIxsanex(int childPosition) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("IXSANEX_CURRENT_USER", false);
        bundle.putParcelable("SENSE_USER", senseUser);
        switch (childPosition) {
            case 1:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                        new ProfileBirthdateFragment(),
                        ProfileBirthdateFragment.LOG_TAG, false, bundle);
                break;
            case 2:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                        new ProfileGenderFragment(),
                        ProfileGenderFragment.LOG_TAG, false, bundle);
                break;
            case 3:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                        new ProfileHeightFragment(),
                        ProfileHeightFragment.LOG_TAG, false, bundle);
                break;
            case 4:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                        new ProfileWeightFragment(),
                        ProfileWeightFragment.LOG_TAG, false, bundle);
                break;
            case 5:
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                        new ProfileActiveLevelFragment(),
                        ProfileActiveLevelFragment.LOG_TAG, false, bundle);
                break;
        }
    }

    /**
     * The goal is passed as its UserGoalsType ordinal under GOAL_TYPE. SleepTime and ActivityTime
     * share the sleep goal page. Weight gets its own page plus IXSANEX_CURRENT_USER=true. Every
     * other type opens the generic goal page.
     */
    private void goToSetGoalPage(UserGoalsType goalsType){
        Bundle bundle = new Bundle();
        bundle.putInt("GOAL_TYPE", goalsType.ordinal());

        if (goalsType == UserGoalsType.SleepTime || goalsType == UserGoalsType.ActivityTime) {
            ProfileSleepGoalFragment fragment = new ProfileSleepGoalFragment();
            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, fragment,
                    ProfileSleepGoalFragment.LOG_TAG, false, bundle);

        } else if (goalsType == UserGoalsType.Weight) {
            ProfileWeightGoalFragment fragment = new ProfileWeightGoalFragment();
            bundle.putBoolean("IXSANEX_CURRENT_USER", true);
            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, fragment,
                    ProfileWeightGoalFragment.LOG_TAG, false, bundle);

        } else {

            ProfileGoalFragment fragment = new ProfileGoalFragment();
            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, fragment,
                    ProfileGoalFragment.LOG_TAG, false, bundle);

        }
    }

    /**
     * Same bundle keys as the ManualUser profile pages. Only position 0, the weight goal, opens a
     * page.
     */
    private void goToSetGoalPageNonIxsanexUser(int childPosition) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IXSANEX_CURRENT_USER", false);
        bundle.putParcelable("SENSE_USER", senseUser);
        switch (childPosition) {
            case 0:
                ProfileWeightGoalFragment fragment = new ProfileWeightGoalFragment();
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, fragment,
                        ProfileWeightGoalFragment.LOG_TAG, false, bundle);
                break;
        }
    }

    /**
     * Looks up the title, info icon, content and arrow once per inflated child row so that
     * rebinding only updates them. The setters only replace the stored references.
     */
    private class ChildViewHolder {
        private View itemView;
        private TextView lblItemTitle;
        private ImageView imgInfoIcon;
        private TextView lblItemContent;
        private ImageView imgItemArrow;

        public ChildViewHolder(View itemView) {
            this.itemView = itemView;

            lblItemTitle = (TextView) this.itemView.findViewById(R.id.lblItemTitle);
            imgInfoIcon = (ImageView) this.itemView.findViewById(R.id.imgInfoIcon);
            lblItemContent = (TextView) this.itemView.findViewById(R.id.lblItemContent);
            imgItemArrow = (ImageView) this.itemView.findViewById(R.id.imgItemArrow);
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public TextView getLblItemTitle() {
            return lblItemTitle;
        }

        public void setLblItemTitle(TextView lblItemTitle) {
            this.lblItemTitle = lblItemTitle;
        }

        public ImageView getImgInfoIcon() {
            return imgInfoIcon;
        }

        public void setImgInfoIcon(ImageView imgInfoIcon) {
            this.imgInfoIcon = imgInfoIcon;
        }

        public TextView getLblItemContent() {
            return lblItemContent;
        }

        public void setLblItemContent(TextView lblItemContent) {
            this.lblItemContent = lblItemContent;
        }

        public ImageView getImgItemArrow() {
            return imgItemArrow;
        }

        public void setImgItemArrow(ImageView imgItemArrow) {
            this.imgItemArrow = imgItemArrow;
        }
    }
}
