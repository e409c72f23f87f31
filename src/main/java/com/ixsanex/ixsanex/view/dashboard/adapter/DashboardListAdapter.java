/*
 * Binds a list of DashboardItem entries to three kinds of RecyclerView cards: a workout card, a
 * heart-rate card, and a goal card with a horizontal progress bar for every other goal type.
 * getItemViewType maps each item's UserGoalsType to a view type, and onCreateViewHolder inflates
 * the matching layout and holder. onBindViewHolder fills the holder and wires clicks that open
 * tutorial dialogs, detail fragments or the history screen through the hosting activity. Bars are
 * sized after layout through a posted Runnable and grown with ResizeWidthAnimation. The cached
 * IxsanexUser supplies units for value text and is replaced whenever a card saves a new goal.
 */
package com.ixsanex.ixsanex.view.dashboard.adapter;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.controller.DashboardFragmentController;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;
import com.ixsanex.ixsanex.view.device.MeasureHRResultFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.history.ActivityReportFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogDashboardTutorialFragment;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter class for dashboard list
 */
public class DashboardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Hosting activity, used for strings, drawables, the support FragmentManager and navigation.
     * The heart-rate and workout click paths cast it to HomeMemberActivity without checking.
     */
    private FragmentActivity mActivity;
    /**
     * Backing list. Positions handed to the holders index into it, so the set-goal dialogs write
     * the new goal back into the entry at the holder's stored listPosition.
     */
    private List<DashboardItem> mDashboardItemList;
    /**
     * Only consulted by the heart-rate card click, to decide whether an empty reading should open
     * the measuring screen, which happens only when the page shows today.
     */
    private DashboardFragmentController controller;

    /**
     * User snapshot taken from IxsanexCache. It drives unit formatting and the kg/lb choice for
     * weight, and is reassigned when a goal is saved so later binds see the new goals.
     */
    private IxsanexUser ixsanexUser;

    public List<DashboardItem> getDashboardItemList()
    {
        return mDashboardItemList;
    }

    /**
     * Swaps the list and re-reads the cached user, but does not notify the RecyclerView, so the
     * caller has to trigger a refresh itself.
     */
    public void setDashboardItemList(List<DashboardItem> dashboardItemList)
    {
        mDashboardItemList = dashboardItemList;
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
    }

    public void setDashboardFragmentController(DashboardFragmentController controller)
    {
        this.controller = controller;
    }

    /**
     * Constructor
     */
    public DashboardListAdapter(FragmentActivity activity, List<DashboardItem> dashboardItemList, DashboardFragmentController controller)
    {
        mActivity = activity;
        mDashboardItemList = dashboardItemList;
        this.controller = controller;
        // The user is read once here; later cache changes are only picked up through
        // setDashboardItemList or a goal saved from a card.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
    }

    /**
     * OnCreateViewHolder listener
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The viewType values here must match the ones returned by getItemViewType: 0 for workout,
        // 1 for heart rate, anything else for a goal card with a bar.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        if(viewType == 0)
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_item_workout, parent, false);

            // The same holder class serves both bar-less layouts; the viewType passed along tells
            // it which extra child views to look up.
            viewHolder = new DashboardWithoutBarHolder(view, viewType);
        }
        else if(viewType == 1)
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_item_without_bar, parent, false);

            // With type 1 the holder only looks up the unit label, so the step, calorie and
            // heart-rate labels stay null for this card.
            viewHolder = new DashboardWithoutBarHolder(view, viewType);

        }
        else
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_item, parent, false);

            // Goal cards get the holder whose listeners are set once in its constructor and read
            // the item type and position stored on the holder at bind time.
            viewHolder = new DashboardListViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * get view type to determine workout card layout
     */
    @Override
    public int getItemViewType(int position) {

        // The item type is compared with equals, so an item whose type is null would fail here
        // before any layout is chosen. Example: HR gives 1 and the without-bar layout; Steps,
        // Calories, Weight or SleepTime give 2 and the bar layout.
        if(mDashboardItemList.get(position).getItemType().equals(UserGoalsType.WORKOUT))
        {
            return 0;
        }

        else if(mDashboardItemList.get(position).getItemType().equals(UserGoalsType.HR))
        {
            return 1;
        }
        else
            return 2;
    }

    /**
     * Set the variables into their views
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The item is captured as final so the Runnables and click listeners created below refer
        // to this bind's item, not to whatever the holder shows later.
        final DashboardItem currentItem = mDashboardItemList.get(position);
        String item = currentItem.getItemType().name();
        GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "currentItem: "+ item);

        // The holder branch is chosen by runtime class rather than by getItemViewType, so both
        // must keep agreeing with onCreateViewHolder.
        if(holder != null)
        {
            if(holder instanceof DashboardListViewHolder)
            {
                final DashboardListViewHolder dashboardListViewHolder = (DashboardListViewHolder) holder;
                // The type and position must be stored before anything else, because the
                // constructor-installed listeners of this holder read them when the icon, card or
                // set-goal button is tapped.
                dashboardListViewHolder.setDashboardItemType(currentItem.getItemType());
                dashboardListViewHolder.setListPosition(position);

                GeneralUtil.setImageDrawable(mActivity, currentItem.getImgDashboardItemIconBitmap(), dashboardListViewHolder.getImgDashboardItemIcon());

                // A goal card shows either the goal-is-set group with the bar, goal text and star,
                // or the goal-not-set group with only the current value, never both.
                if (currentItem.isHasSetItemGoal())
                {
                    dashboardListViewHolder.getViewGroupGoalIsSet().setVisibility(View.VISIBLE);
                    dashboardListViewHolder.getViewGroupGoalNotSet().setVisibility(View.GONE);

                    // The value string depends on the cached user, so units follow the user's
                    // settings; 0.54f is the scale factor the helper is given for this label.
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardListViewHolder.getLblItemValue(), currentItem.getItemValueString(mActivity, ixsanexUser), 0.54f);

                    String goalString = currentItem.getItemGoalString(mActivity);
                    GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "Goal: "+goalString);
                    dashboardListViewHolder.getLblGoal().setText(currentItem.getItemGoalString(mActivity));
                    // The bar's drawable comes from the item, so each goal type can colour its own
                    // bar.
                    dashboardListViewHolder.getItemViewProgressBar().setBackgroundResource(currentItem.getViewProgressBarResourceId(mActivity));

                    // The top bar and indicator exist in every goal card layout; the branches
                    // below decide which of them, the calorie legend and the weight panel are
                    // visible for this type.
                    View itemViewProgressBarTop = dashboardListViewHolder.getItemViewProgressBarTop();
                    View itemViewProgressBarIndicator = dashboardListViewHolder.getItemViewProgressBarIndicator();

                    // Set the different layout for calories procces bar
                    if(currentItem.getItemType() == UserGoalsType.Calories){
                        // For calories the weight panel is only made INVISIBLE, not GONE, so it
                        // still takes its space in the layout.
                        dashboardListViewHolder.getLegendMain().setVisibility(View.VISIBLE);
                        itemViewProgressBarTop.setVisibility(View.VISIBLE);
                        dashboardListViewHolder.getWeightMain().setVisibility(View.INVISIBLE);

                        // Active and BMR calories are copied onto the holder so the icon's
                        // tutorial dialog can pass them along later without the item.
                        dashboardListViewHolder.calActive = currentItem.getCalActive();
                        dashboardListViewHolder.calBmr = currentItem.getCalBmr();

                        float cActive = dashboardListViewHolder.calActive;
                        float cBmr = dashboardListViewHolder.calBmr;
                        GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "Calories: "+cActive+", "+cBmr);

                        // Hide the indicator if active calories are negative
                        if(currentItem.getCalActive() < 0){
                            // A negative active-calorie value leaves the brighter top bar shown
                            // but hides its position marker and the legend explaining it.
                            itemViewProgressBarIndicator.setVisibility(View.INVISIBLE);
                            dashboardListViewHolder.getLegendMain().setVisibility(View.INVISIBLE);
                        }else{
                            itemViewProgressBarIndicator.setVisibility(View.VISIBLE);
                            dashboardListViewHolder.getLegendMain().setVisibility(View.VISIBLE);
                        }
                    }else if( currentItem.getItemType() == UserGoalsType.Weight ) {
                        // Weight cards hide the calorie-specific views and show the weight panel
                        // instead; its numbers are prepared below for the tutorial dialog.
                        itemViewProgressBarTop.setVisibility(View.INVISIBLE);
                        itemViewProgressBarIndicator.setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getLegendMain().setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getWeightMain().setVisibility(View.VISIBLE);

                        float value, goal;
                        // The item stores weight in kilograms; any unit string other than "kg", in
                        // any case, makes both value and goal go through the pound conversion, so
                        // the difference below is in the user's unit.
                        if (ixsanexUser.getWeightUnit().equalsIgnoreCase("kg")) {
                            value = currentItem.getItemValue();
                            goal = currentItem.getItemGoal();
                        } else {
                            value = GeneralUtil.convertKgToLb(currentItem.getItemValue());
                            goal = GeneralUtil.convertKgToLb(currentItem.getItemGoal());
                        }

                        // Example: value 80 and goal 75 give a difference of 5 and isGain false;
                        // value 70 and goal 75 give 5 with isGain true. Equal values count as
                        // gain, with a difference of 0.
                        dashboardListViewHolder.weightGoalDiff = Math.abs(value - goal);

                        if(value > goal) {
                            dashboardListViewHolder.isGain = false;
                        } else {
                            dashboardListViewHolder.isGain = true;
                        }
                    } else {
                        // Every other goal type shows only the plain bar, with the top bar,
                        // indicator, legend and weight panel all hidden.
                        itemViewProgressBarTop.setVisibility(View.INVISIBLE);
                        itemViewProgressBarIndicator.setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getLegendMain().setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getWeightMain().setVisibility(View.INVISIBLE);
                    }

                    // Posting defers the sizing until the queued message runs after the current
                    // layout pass, when the background bar has a measured width instead of the 0 a
                    // freshly inflated view can report during binding.
                    dashboardListViewHolder.getItemViewProgressBar().post(new Runnable() {
                        @Override
                        public void run() {
                            // The main bar animation is skipped if no activity is set, while the
                            // calorie part below still runs.
                            if (mActivity != null)
                            {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateViewProgressBar(dashboardListViewHolder.getItemViewBgProgressBar(), dashboardListViewHolder.getItemViewProgressBar(), currentItem);
                                        dashboardListViewHolder.getItemViewProgressBar().invalidate();
                                    }
                                });
                            }

                            // Only calorie cards size the top bar and move the indicator; for
                            // other types the posted work ends after the main bar animation.
                            if(currentItem.getItemType() == UserGoalsType.Calories){
                                // The active-calorie goal is the total goal minus the BMR from
                                // GeneralUtil, truncated to int. Example: goal 2500 and BMR 1800
                                // give 700.
                                int width_top_bar = (int)currentItem.getItemGoal() - GeneralUtil.getInstance().getBMR();
                                // Example: goal 1500 with BMR 1800 would give -300, which is
                                // clamped to 0 so the indicator stays at the start of the bar.
                                if(width_top_bar < 0)  // Safe mode of getting negetive passive
                                    width_top_bar = 0;

                                // Stored for the icon's tutorial dialog; until this posted
                                // Runnable has run, the holder still carries 0 or the value from
                                // its previous bind.
                                dashboardListViewHolder.activeGoals = width_top_bar;

                                // The indicator offset is the active goal's share of the total
                                // goal, measured over the background bar's width, so the marker
                                // sits where active calories would meet their goal.
                                int widthIndicator = GeneralUtil.calculateViewProgressLength(dashboardListViewHolder.getItemViewBgProgressBar().getWidth(), width_top_bar, currentItem.getItemGoal());
                                GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "width of indicator: "+ widthIndicator + ", activeGoals: "+width_top_bar);

                                width_top_bar = dashboardListViewHolder.getItemViewBgProgressBar().getWidth();
                                GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "width of indicator: "+ width_top_bar);
                                // Animates the brighter top bar to active calories against the
                                // total goal, over the same background width used for the main
                                // bar.
                                animateViewProgressBarTop(dashboardListViewHolder.getItemViewBgProgressBar(), dashboardListViewHolder.getItemViewProgressBarTop(), currentItem);
                                dashboardListViewHolder.getItemViewProgressBar().invalidate();

                                // Update position indicator
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        dashboardListViewHolder.getItemViewProgressBarIndicator().getWidth(), dashboardListViewHolder.getItemViewProgressBarIndicator().getHeight());
                                // The left margin alone places the indicator horizontally; its
                                // size is copied from its current width and height so only its
                                // position changes.
                                params.setMargins(widthIndicator, 0, 0, 0);
                                // New layout params drop the rules from the XML, so the BELOW rule
                                // is set again to keep the indicator under the value label.
                                params.addRule(RelativeLayout.BELOW, R.id.lblItemValue);
                                dashboardListViewHolder.getItemViewProgressBarIndicator().setLayoutParams(params);
                                dashboardListViewHolder.getItemViewProgressBarIndicator().invalidate();
                            }
                        }
                    });

                    // The star is only made visible when the goal is reached; otherwise it is
                    // INVISIBLE, so the row keeps its height.
                    if (currentItem.isHasReachedGoal())
                    {
                        dashboardListViewHolder.getImgDashboardStarcon().setVisibility(View.VISIBLE);
                        dashboardListViewHolder.getImgDashboardStarcon().setImageBitmap(currentItem.getImgDashboardStarIconBitmap(mActivity));
                    }
                    else
                    {
                        dashboardListViewHolder.getImgDashboardStarcon().setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    dashboardListViewHolder.getViewGroupGoalIsSet().setVisibility(View.GONE);
                    dashboardListViewHolder.getViewGroupGoalNotSet().setVisibility(View.VISIBLE);

                    // The not-set group uses its own value label, filled the same way as the
                    // goal-is-set label.
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardListViewHolder.getLblItemValueNotSet(), currentItem.getItemValueString(mActivity, ixsanexUser), 0.54f);
                }
            }

            else if(holder instanceof DashboardWithoutBarHolder)
            {
                // Unlike the goal card, this holder gets fresh click listeners on every bind, each
                // replacing the previous one and capturing this bind's item.
                final DashboardWithoutBarHolder dashboardWithoutBarHolder = (DashboardWithoutBarHolder) holder;
                dashboardWithoutBarHolder.setDashboardItemType(currentItem.getItemType());
                dashboardWithoutBarHolder.setListPosition(position);

                if (currentItem.getItemType().equals(UserGoalsType.HR))
                {
                    // The heart-rate card hides its separate unit label, because the resting-bpm
                    // text is passed into the value label instead.
                    dashboardWithoutBarHolder.getTextViewUnit().setVisibility(View.GONE);
                    GeneralUtil.setImageDrawable(mActivity, R.drawable.hr_big, dashboardWithoutBarHolder.getImgDashboardItemIcon());

                    // This overload takes an explicit type string, resting bpm, shown with the
                    // measured value.
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getTextViewValue(), currentItem.getItemValueString(mActivity, ixsanexUser),
                            mActivity.getString(R.string.rest_bpm), 0.54f);
                }
                else if(currentItem.getItemType().equals(UserGoalsType.WORKOUT))
                {
                    // The workout card fills four labels from the workout data: the main value,
                    // then steps, calories and heart rate at a larger 0.64f scale than the main
                    // value's 0.54f.
                    GeneralUtil.setImageDrawable(mActivity, R.drawable.workout_big, dashboardWithoutBarHolder.getImgDashboardItemIcon());

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getTextViewValue(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.WORKOUT), 0.54f);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getLblSteps(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.Steps), 0.64f);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getLblCalories(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.Calories), 0.64f);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getLblheartrate(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.HR), 0.64f);
                }

                //Tutorial Dialog
                dashboardWithoutBarHolder.getImgDashboardItemIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The transaction is begun before checking for an existing dialog; it is
                        // only committed through show when no tutorial is already open.
                        FragmentManager manager = mActivity.getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();

                        Bundle args = new Bundle();
                        // The tutorial receives the item type as its enum ordinal, so reordering
                        // UserGoalsType changes what the dialog gets.
                        args.putInt("DASHBOARD_TYPE", currentItem.getItemType().ordinal());

                        // Looking up the tag first prevents a second tutorial dialog from stacking
                        // on an open one when the icon is tapped twice.
                        Fragment frag = manager.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG);
                        if(frag != null){
                            GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "Tutorial frag exists");
                        }else{
                            DialogDashboardTutorialFragment dialogFragment = DialogDashboardTutorialFragment.getInstance();
                            dialogFragment.setArguments(args);
                            dialogFragment.show(transaction, DialogDashboardTutorialFragment.LOG_TAG);
                        }
                    }
                });

                dashboardWithoutBarHolder.getMainViewGroup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type stored on the holder decides the branch; any type other than
                        // HR, here only the workout card, falls to the else path.
                        if(dashboardWithoutBarHolder.dashboardItemType == UserGoalsType.HR)
                        {
                            // A recorded reading above 0 opens its result screen; otherwise the
                            // next branches try the measuring screen and then history.
                            if ( currentItem.getItemValue() > 0 )
                            {
                                Bundle bundle;
                                bundle = new Bundle();
                                // The value is truncated to int, so a reading of 72.9 is passed as
                                // 72.
                                bundle.putInt("TAG_HR_VALUE", (int)currentItem.getItemValue());
                                bundle.putParcelable("TAG_HR_DATA", currentItem.getHeartRateData());
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new MeasureHRResultFragment(),
                                        MeasureHRResultFragment.TAG_LOG, bundle);
                            }
                            else if ( controller.isToday() )
                            {
                                // With no reading on today's page, the pre-measure circle screen
                                // opens in the full-screen container so a measurement can be
                                // started.
                                Bundle bundle;
                                bundle = new Bundle();
                                bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_HR_MEASURE.ordinal());
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new GeneralCircleFragment(),
                                        GeneralCircleFragment.TAG_LOG, bundle);
                            }
                            else if ( ((HomeMemberActivity)mActivity).activateMenu(HomeMemberActivity.MenuType.History) )
                            {
                                // On past days with no reading, history opens on the heart-rate
                                // tab, but only if the activity reports that the History menu was
                                // activated.
                                Bundle bundle = new Bundle();
                                bundle.putInt("HISTORY_TYPE_KEY", dashboardWithoutBarHolder.dashboardItemType.ordinal());
                                HistoryFragment historyFragment = new HistoryFragment();

                                ViewUtils.replaceFragment(mActivity, R.id.frame_home_member_content, historyFragment, "HISTORY_FRAGMENT", bundle);
                            }
                        }
                        else
                        {
                            // A workout is treated as present only when its data and duration
                            // exist and the duration is above 0; a zero or missing duration falls
                            // through to history.
                            if(currentItem.getWorkoutData() != null
                                    && currentItem.getWorkoutData().getDuration() != null
                                    && currentItem.getWorkoutData().getDuration() > 0 ){

                                ActivityReportFragment activityReportFragment = new ActivityReportFragment();

                                Bundle bundle = new Bundle();
                                // The local ID is parsed with Integer.parseInt, which throws
                                // NumberFormatException if the stored ID is not a decimal integer.
                                bundle.putInt("WORKOUT_ID",Integer.parseInt(currentItem.getWorkoutData().getLocalID()));
                                bundle.putString("WORKOUT_DATE", currentItem.getWorkoutData().getStartDate());

                                // The report is added over the dashboard content rather than
                                // replacing it, unlike the history path, which replaces the
                                // content.
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, activityReportFragment, ActivityReportFragment.TAG_LOG, false, bundle);
                            }
                            else if ( ((HomeMemberActivity)mActivity).activateMenu(HomeMemberActivity.MenuType.History) )
                            {
                                Bundle bundle = new Bundle();
                                bundle.putInt("HISTORY_TYPE_KEY", dashboardWithoutBarHolder.dashboardItemType.ordinal());
                                HistoryFragment historyFragment = new HistoryFragment();

                                ViewUtils.replaceFragment(mActivity, R.id.frame_home_member_content, historyFragment, "HISTORY_FRAGMENT", bundle);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Animate the progress bar
     */
    private void animateViewProgressBar(View mainBarView, View progressBarView, DashboardItem currentItem)
    {
        // The background bar's full width is the scale for the progress width, so this must run
        // after layout, as the posted Runnable in onBindViewHolder ensures.
        int mainBarWidth = mainBarView.getWidth();
        int goalBarWidth;

        if(currentItem.getItemType() == UserGoalsType.Weight) {
            // Weight is drawn against twice the goal, so a value equal to the goal lands at the
            // middle of the bar. Example: width 300, value 70, goal 70 call the helper with (300,
            // 70, 140).
            goalBarWidth = GeneralUtil.calculateViewProgressLength(mainBarWidth, currentItem.getItemValue(), (currentItem.getItemGoal()*2));
        } else {
            goalBarWidth = GeneralUtil.calculateViewProgressLength(mainBarWidth, currentItem.getItemValue(), currentItem.getItemGoal());
        }

        // The animation grows or shrinks the bar from its current width to the target over 1000
        // ms.
        ResizeWidthAnimation animateSchedule = new ResizeWidthAnimation(progressBarView, goalBarWidth);
        animateSchedule.setDuration(1000);
        progressBarView.startAnimation(animateSchedule);
        // A layout request is made right away so the bar's parent lays it out again while the
        // animation runs.
        progressBarView.requestLayout();
    }

    /**
     * Animate the progress bar of Top color.  This is for brighter color of Calories view.
     */
    private void animateViewProgressBarTop(View mainBarView, View progressBarView, DashboardItem currentItem){
        int mainBarWidth = mainBarView.getWidth();
        int goalBarWidth;

        float cActive = currentItem.getCalActive();
        // The brighter top bar is active calories measured against the full calorie goal. It is
        // drawn across the width of the background bar, not the resizing main progress bar.
        goalBarWidth = GeneralUtil.calculateViewProgressLength(mainBarWidth, currentItem.getCalActive(), currentItem.getItemGoal());

        GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "Calories active: "+cActive+", width bar: "+goalBarWidth);

        // Same 1000 ms duration as the main bar, so both bars of a calorie card move together.
        ResizeWidthAnimation animateSchedule = new ResizeWidthAnimation(progressBarView, goalBarWidth);
        animateSchedule.setDuration(1000);
        progressBarView.startAnimation(animateSchedule);
    }

    /**
     * Get the size of the list of daashboard item
     */
    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView shows nothing rather than failing when
        // no list has been set.
        int dashboardItemListCount = 0;
        if (mDashboardItemList != null)
        {
            dashboardItemListCount = mDashboardItemList.size();
        }
        return dashboardItemListCount;
    }

    /**
     * View holder for workout and heart rate items
     */
    public class DashboardWithoutBarHolder extends RecyclerView.ViewHolder
    {
        /**
         * The views are looked up once in the constructor; which of them are null depends on the
         * type the holder was built with.
         */
        private RelativeLayout mainViewGroup;
        private ImageView imgDashboardItemIcon;
        private TextView textViewValue;
        private TextView textViewUnit;
        private TextView lblSteps;
        private TextView lblCalories;
        private TextView lblheartrate;
        /**
         * Written on every bind so the holder knows which list entry it currently shows.
         */
        private int listPosition = 0;
        /**
         * Read by the card click listener to choose between the heart-rate and workout paths.
         */
        private UserGoalsType dashboardItemType;

        public DashboardWithoutBarHolder(View view, int type)
        {
            super(view);
            mainViewGroup = (RelativeLayout)view.findViewById(R.id.mainViewGroup);
            imgDashboardItemIcon = (ImageView) view.findViewById(R.id.imgDashboardItemIcon);
            textViewValue = (TextView) view.findViewById(R.id.textViewValue);

            // Type 1 is the heart-rate layout, which has a unit label; any other type is treated
            // as the workout layout with step, calorie and heart-rate labels.
            if(type == 1) {
                textViewUnit = (TextView) view.findViewById(R.id.textViewUnit);
            }
            else {
                lblSteps = (TextView) view.findViewById(R.id.lblItemSteps);
                lblCalories = (TextView) view.findViewById(R.id.lblItemCalories);
                lblheartrate = (TextView) view.findViewById(R.id.lblItemHR);
            }
        }

        public RelativeLayout getMainViewGroup()
        {
            return mainViewGroup;
        }

        public void setMainViewGroup(RelativeLayout mainViewGroup) {
            this.mainViewGroup = mainViewGroup;
        }

        public ImageView getImgDashboardItemIcon() {
            return imgDashboardItemIcon;
        }

        public void setImgDashboardItemIcon(ImageView imgDashboardItemIcon) {
            this.imgDashboardItemIcon = imgDashboardItemIcon;
        }

        public TextView getTextViewValue() {
            return textViewValue;
        }

        public void setTextViewValue(TextView textViewValue) {
            this.textViewValue = textViewValue;
        }

        public TextView getTextViewUnit() {
            return textViewUnit;
        }

        public void setTextViewUnit(TextView textViewUnit) {
            this.textViewUnit = textViewUnit;
        }

        public TextView getLblSteps() {
            return lblSteps;
        }

        public void setLblSteps(TextView lblSteps) {
            this.lblSteps = lblSteps;
        }

        public TextView getLblCalories() {
            return lblCalories;
        }

        public void setLblCalories(TextView lblCalories) {
            this.lblCalories = lblCalories;
        }

        public TextView getLblheartrate() {
            return lblheartrate;
        }

        public void setLblheartrate(TextView lblheartrate) {
            this.lblheartrate = lblheartrate;
        }

        public UserGoalsType getDashboardItemType()
        {
            return dashboardItemType;
        }

        public void setDashboardItemType(UserGoalsType dashboardItemType)
        {
            this.dashboardItemType = dashboardItemType;
        }

        public int getListPosition()
        {
            return listPosition;
        }

        public void setListPosition(int listPosition)
        {
            this.listPosition = listPosition;
        }

    }

    /**
     * Holder for goal cards with a progress bar. All its click listeners are set once when the
     * holder is created and read the type, position and calorie or weight numbers stored on it by
     * the latest bind.
     */
    public class DashboardListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private RelativeLayout mainViewGroup;
        private ImageView imgDashboardItemIcon;
        private ViewGroup viewGroupGoalNotSet;
        private TextView lblItemValueNotSet;
        private ImageButton btnSetGoal;
        private ViewGroup viewGroupGoalIsSet;
        private TextView lblItemValue;
        /**
         * Main progress bar, resized by animation against the width of the background bar.
         */
        private View itemViewProgressBar;
        /**
         * Brighter bar drawn on top for calorie cards, showing active calories.
         */
        private View itemViewProgressBarTop;
        /**
         * Marker placed at the active-calorie goal by adjusting its left margin.
         */
        private View itemViewProgressBarIndicator;
        private TextView lblGoal;
        private ImageView imgGoalStar;
        private View itemViewBgProgressBar;
        private RelativeLayout legendMain;
        private RelativeLayout weightMain;

        /**
         * Calorie and weight numbers written by onBindViewHolder and read only when the icon is
         * tapped, to fill the tutorial dialog's arguments.
         */
        public int activeGoals; public float calActive; public float calBmr;
        public float weightGoalDiff; public boolean isGain;

        /**
         * Position in the adapter list, used by the set-goal dialogs to update the right entry.
         */
        private int listPosition = 0;
        /**
         * Starts as Steps until the first bind stores the real type.
         */
        private UserGoalsType dashboardItemType = UserGoalsType.Steps;
        private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Shared with nothing else in this holder; the id check keeps the handler to the
                // item icon it was installed on.
                if(v.getId() == R.id.imgDashboardItemIcon){
                    FragmentManager manager = mActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();

                    Bundle args = new Bundle();
                    // The type is sent as its ordinal; calorie and weight cards add their own
                    // numbers below.
                    args.putInt("DASHBOARD_TYPE", dashboardItemType.ordinal());

                    // For calories the dialog gets BMR, active calories and the active goal, as
                    // the latest bind and its posted Runnable stored them.
                    if(dashboardItemType == UserGoalsType.Calories){
                        GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "CALORIES_BMR: " + calBmr + ", CALORIES_ACTIVE: " + calActive + ", CALORIES_ACTIVE_GOAL: " + activeGoals);
                        args.putFloat("CALORIES_BMR", calBmr);
                        args.putFloat("CALORIES_ACTIVE", calActive);
                        args.putInt("CALORIES_ACTIVE_GOAL",activeGoals);
                    }else if(dashboardItemType == UserGoalsType.Weight) {
                        // Weight cards pass the goal difference in the user's unit and whether the
                        // user is below or at the goal.
                        args.putFloat("WEIGHT_GOAL_DIFF", weightGoalDiff);
                        args.putBoolean("IS_WEIGHT_GAIN", isGain);
                    }

                    // Same guard as the workout and heart-rate cards: an already open tutorial
                    // blocks a second one.
                    Fragment frag = manager.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG);
                    if(frag != null){
                        GeneralUtil.log(DashboardListAdapter.class, "DASHBOARDADAPTER", "Tutorial frag exists");
                    }else{
                        DialogDashboardTutorialFragment dialogFragment = DialogDashboardTutorialFragment.getInstance();
                        dialogFragment.setArguments(args);
                        dialogFragment.show(transaction, DialogDashboardTutorialFragment.LOG_TAG);
                    }
                }
            }
        };

        public DashboardListViewHolder(View view)
        {
            super(view);

            mainViewGroup = (RelativeLayout)view.findViewById(R.id.mainViewGroup);
            // The holder itself handles taps on the whole card, through onClick below.
            mainViewGroup.setOnClickListener(this);
            imgDashboardItemIcon = (ImageView) view.findViewById(R.id.imgDashboardItemIcon);
            imgDashboardItemIcon.setOnClickListener(onSingleClickListener);
            viewGroupGoalNotSet = (ViewGroup) view.findViewById(R.id.viewGroupGoalNotSet);
            lblItemValueNotSet = (TextView) view.findViewById(R.id.lblItemValueNotSet);
            btnSetGoal = (ImageButton) view.findViewById(R.id.btnSetGoal);
            // The set-goal button's listener is created once here, so it chooses the dialog from
            // the type stored at the latest bind, not from a captured item.
            btnSetGoal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dialogTitle = mActivity.getString(R.string.dashboard_dialog_set_goal_title);
                    // Stays empty for any type the switch below does not handle, so the number
                    // dialog then opens without explanatory text.
                    String dialogContent = "";
                    String dialogBtnPositive = mActivity.getString(R.string.dashboard_dialog_set_goal_set_button);
                    String dialogBtnNegative = mActivity.getString(R.string.dashboard_dialog_set_goal_cancel_button);

                    // Weight goal uses the sleep-time dialog style
                    if(dashboardItemType == UserGoalsType.Weight){
                        dialogContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_sleep_time);

                        // This dialog returns hours and minutes through the three-argument
                        // positive callback; the other overloads of DialogTwoButtonListener are
                        // left empty here.
                        DialogHelper.getInstance().showSleepSetGoalDialog(mActivity, dialogTitle, dialogContent, dialogBtnPositive, dialogBtnNegative, new DialogTwoButtonListener() {
                            @Override
                            public void onBtnPositiveClick(DialogInterface dialog, int hour, int min) {

                                // Example: 7 hours 30 minutes gives 420 + 30 = 450 minutes.
                                int hourInMin = hour*60;
                                int totalMin = hourInMin + min;

                                // The limit is 12 hours, 720 minutes: 12:00 is accepted, while
                                // 12:01 (721) shows a toast and leaves the dialog open because
                                // dismiss is not called.
                                if(totalMin > (60*12)){
                                    Toast.makeText(mActivity, mActivity.getString(R.string.dialog_sleep_set_goal_input_invalid), Toast.LENGTH_LONG).show();
                                }else{
                                    // The cache returns an updated user, which replaces the
                                    // adapter's shared field and is written back to the cache so
                                    // other readers see the new goal.
                                    ixsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUser, dashboardItemType, totalMin);
                                    IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                                    // The list entry takes the goal as read back from the cache,
                                    // so the card shows what was stored rather than the raw input.
                                    mDashboardItemList.get(listPosition).setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(dashboardItemType));

                                    // Rebinds every card, which reruns the bar sizing and shows
                                    // the goal-is-set layout for the updated entry.
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }

                            // Cancel has no body in this dialog, so it does not dismiss it from
                            // here.
                            @Override
                            public void onBtnNegativeClick(DialogInterface dialog) {
                            }

                            @Override
                            public void onBtnPositiveClick(DialogInterface dialog) {
                            }

                            @Override
                            public void onBtnPositiveClick(DialogInterface dialog, int numberInput) {
                            }
                        });

                        // Returning stops the number dialog below from also opening for weight.
                        return;
                    }

                    // For other goal use normal dialog style
                    switch (dashboardItemType)
                    {
                        // Each supported type gets its own explanatory text; the title and button
                        // labels are shared.
                        case Steps:
                            dialogContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_steps);
                            break;

                        case Calories:
                            dialogContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_calorie);
                            break;

                        case ActivityTime:
                            dialogContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_active_time);
                            break;

                        case Distance:
                            if(GeneralUtil.isMetricLength())
                                dialogContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_distance_mile);
                            else
                                dialogContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_distance_km);
                            break;
                    }

                    // This dialog returns a single number through the two-argument positive
                    // callback; the hour and minute overload is left empty.
                    DialogHelper.getInstance().showTwoButtonInputNumberDialog(mActivity, dialogTitle, dialogContent, dialogBtnPositive, dialogBtnNegative, new DialogTwoButtonListener() {
                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int numberInput) {
                            // The number is stored as given, with no range check in this code, and
                            // then saved through the cache just as the hour and minute path does.
                            ixsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUser, dashboardItemType, numberInput);
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);

                            // listPosition must still match this entry; it was set on the latest
                            // bind of this holder.
                            mDashboardItemList.get(listPosition).setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(dashboardItemType));

                            notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        // Unlike the sleep-style dialog, cancel closes this dialog.
                        @Override
                        public void onBtnNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog) {
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int hour, int min) {
                        }
                    });
                }
            });
            viewGroupGoalIsSet = (ViewGroup) view.findViewById(R.id.viewGroupGoalIsSet);
            lblItemValue = (TextView) view.findViewById(R.id.lblItemValue);
            itemViewProgressBar = view.findViewById(R.id.itemViewProgressBar);
            itemViewBgProgressBar = view.findViewById(R.id.itemViewBgProgressBar);
            itemViewProgressBarTop = view.findViewById(R.id.itemViewProgressBarTop);
            itemViewProgressBarIndicator = view.findViewById(R.id.itemViewProgressBarIndicator);
            lblGoal = (TextView) view.findViewById(R.id.lblGoal);
            imgGoalStar = (ImageView) view.findViewById(R.id.imgDashboardStarIcon);

            legendMain = (RelativeLayout)view.findViewById(R.id.legendMain);

            weightMain = (RelativeLayout)view.findViewById(R.id.weightMain);

        }

        public ImageView getImgDashboardItemIcon() {
            return imgDashboardItemIcon;
        }

        public void setImgDashboardItemIcon(ImageView imgDashboardItemIcon) {
            this.imgDashboardItemIcon = imgDashboardItemIcon;
        }

        public ViewGroup getViewGroupGoalNotSet()
        {
            // Each call sets the set-goal button inside this group to GONE; onBindViewHolder calls
            // this getter in both branches of every goal-card bind, so the button ends up hidden
            // after binding.
            viewGroupGoalNotSet.findViewById(R.id.btnSetGoal).setVisibility(View.GONE);
            return viewGroupGoalNotSet;
        }

        public void setViewGroupGoalNotSet(ViewGroup viewGroupGoalNotSet) {
            this.viewGroupGoalNotSet = viewGroupGoalNotSet;
        }

        public TextView getLblItemValueNotSet() {
            return lblItemValueNotSet;
        }

        public void setLblItemValueNotSet(TextView lblItemValueNotSet) {
            this.lblItemValueNotSet = lblItemValueNotSet;
        }

        public ImageButton getBtnSetGoal() {
            return btnSetGoal;
        }

        public void setBtnSetGoal(ImageButton btnSetGoal) {
            this.btnSetGoal = btnSetGoal;
        }

        public ViewGroup getViewGroupGoalIsSet() {
            return viewGroupGoalIsSet;
        }

        public void setViewGroupGoalIsSet(ViewGroup viewGroupGoalIsSet) {
            this.viewGroupGoalIsSet = viewGroupGoalIsSet;
        }

        public TextView getLblItemValue() {
            return lblItemValue;
        }

        public void setLblItemValue(TextView lblItemValue) {
            this.lblItemValue = lblItemValue;
        }

        public View getItemViewProgressBar() {
            return itemViewProgressBar;
        }

        public void setItemViewProgressBar(View itemViewProgressBar) {
            this.itemViewProgressBar = itemViewProgressBar;
        }

        public View getItemViewProgressBarTop() {
            return itemViewProgressBarTop;
        }

        public void setItemViewProgressBarTop(View itemViewProgressBarTop) {
            this.itemViewProgressBarTop = itemViewProgressBarTop;
        }

        public View getItemViewProgressBarIndicator() {
            return itemViewProgressBarIndicator;
        }

        public void setItemViewProgressBarIndicator(View itemViewProgressBarIndicator) {
            this.itemViewProgressBarIndicator = itemViewProgressBarIndicator;
        }

        public RelativeLayout getLegendMain() {
            return legendMain;
        }

        public void setLegendMain(RelativeLayout legendMain) {
            this.legendMain = legendMain;
        }

        public RelativeLayout getWeightMain() {
            return weightMain;
        }

        public void setWeightMain(RelativeLayout weightMain) {
            this.weightMain = weightMain;
        }

        public TextView getLblGoal() {
            return lblGoal;
        }

        public void setLblGoal(TextView lblGoal) {
            this.lblGoal = lblGoal;
        }

        public ImageView getImgDashboardStarcon() {
            return imgGoalStar;
        }

        public void setImgDashboardStarIcon(ImageView imgGoalStar) {
            this.imgGoalStar = imgGoalStar;
        }

        public View getItemViewBgProgressBar() {
            return itemViewBgProgressBar;
        }

        public void setItemViewBgProgressBar(View itemViewBgProgressBar) {
            this.itemViewBgProgressBar = itemViewBgProgressBar;
        }

        public int getListPosition() {
            return listPosition;
        }

        public void setListPosition(int listPosition) {
            this.listPosition = listPosition;
        }

        public UserGoalsType getDashboardItemType()
        {
            return dashboardItemType;
        }

        public void setDashboardItemType(UserGoalsType dashboardItemType) {
            this.dashboardItemType = dashboardItemType;
        }

        @Override
        public void onClick(View v)
        {
            // Taps do nothing unless the host is HomeMemberActivity, which the navigation below
            // needs.
            if(mActivity instanceof HomeMemberActivity)
            {
                if(v.getId() == R.id.mainViewGroup)
                {
                    // Sleep cards open a sleep summary for the date the dashboard page shows;
                    // every other goal type opens history instead.
                    if(dashboardItemType == UserGoalsType.SleepTime){
                        // The dashboard fragment is looked up through the activity by index 0; if
                        // it is missing or of another class, the tap does nothing.
                        Fragment frag = ((HomeMemberActivity)mActivity).getDashboardFragment(0);
                        if(frag != null){
                            if(frag instanceof DashboardFragment){
                                DashboardFragmentController controller = ((DashboardFragment)frag).getController();
                                // The date comes from the controller of that fragment, not from
                                // the adapter's own controller field.
                                Calendar currCal = controller.getmCurrPageCalendar();
                                SleepSummaryFragment sleepSummaryFragment = new SleepSummaryFragment();

                                Bundle arg = new Bundle();
                                // The page date is passed as epoch milliseconds under CURRDATE.
                                arg.putLong("CURRDATE",currCal.getTimeInMillis());
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, sleepSummaryFragment, "SLEEP_SUMMARY_FRAGMENT", false, arg);
                            }
                        }
                    }else{
                        // History opens on the tab for this card's type, only if switching the
                        // menu to History succeeds.
                        if (((HomeMemberActivity)mActivity).activateMenu(HomeMemberActivity.MenuType.History))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putInt("HISTORY_TYPE_KEY", dashboardItemType.ordinal());
                            HistoryFragment historyFragment = new HistoryFragment();

                            ViewUtils.replaceFragment(mActivity, R.id.frame_home_member_content, historyFragment, "HISTORY_FRAGMENT", bundle);
                        }
                    }

                }

            }
        }


    }

}
