/*
 * Binds a list of dashboard items to three row layouts: a workout row, a heart-rate row without a
 * progress bar, and a goal row with a progress bar for every other goal type. getItemViewType maps
 * each item's goal type to 0, 1 or 2, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder fills the row from the item, the cached user and the dashboard controller's
 * dates. Goal rows size their bars only after layout by posting to the bar view, then animate
 * widths through the two animate helpers. Taps open tutorial dialogs or history, heart-rate,
 * workout or sleep screens through the fragment manager. The set-goal dialogs write the new goal
 * to the cache, copy it back into the item and rebind every row.
 */
package com.ixsanex.ixsanex.view.dashboard.adapter;

import ixsanex.app.base.model.tracker.AggHeartRateData;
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
import com.ixsanex.ixsanex.view.alldayhr.AllDayHRFragment;
import com.ixsanex.ixsanex.view.dashboard.controller.SpurDashboardFragmentController;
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
import java.util.Locale;

/**
 * Adapter for dashboard must be prepared to handle different item views
 */
public class SpurDashboardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Context
    private FragmentActivity mActivity;
    /**
     * Backing list read by position in getItemViewType and onBindViewHolder, and written through
     * setItemGoal by the set-goal dialogs. It may be null only as far as getItemCount is
     * concerned; the other readers index it directly.
     */
    private List<DashboardItem> mDashboardItemList;

    //Cached user
    private IxsanexUser ixsanexUser;
    /**
     * Aggregated heart-rate record fetched from the controller on every heart-rate bind; it only
     * decides which date label and prompt the heart-rate row shows for today.
     */
    private AggHeartRateData checkAggHeartRateDataByDate;
    /**
     * Supplies the dates the rows compare against (the controller's current date and current page
     * date) and the aggregated heart-rate lookup. It can be swapped later through
     * setDashboardFragmentController, and the next bind or tap uses the new one.
     */
    private SpurDashboardFragmentController controller;

    /**
     * The activity must support the fragment manager, and taps further cast it to
     * HomeMemberActivity. The user is read from the cache once here and again in
     * setDashboardItemList, so value strings use that copy until one of those calls or a goal
     * change replaces it.
     */
    public SpurDashboardListAdapter(FragmentActivity activity, List<DashboardItem> mDashboardItemList,SpurDashboardFragmentController controller) {
        this.mActivity = activity;
        this.mDashboardItemList = mDashboardItemList;
        this.controller = controller;
        //Get cached user
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
    }

    /**
     * Pairs each view type from getItemViewType with a layout: 0 inflates the workout layout and 1
     * the layout without a bar, both wrapped in DashboardWithoutBarHolder with the type passed on
     * so it looks up the right labels; any other type gets the full goal layout in
     * DashboardListViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch below assigns the holder, so null is never returned.
        RecyclerView.ViewHolder viewHolder = null;

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        if (viewType == 0){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item_workout, parent, false);
            viewHolder = new DashboardWithoutBarHolder(itemView, viewType);
        }else if (viewType == 1){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item_without_bar, parent, false);
            viewHolder = new DashboardWithoutBarHolder(itemView, viewType);
        }else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);
            viewHolder = new DashboardListViewHolder(itemView);
        }


        return viewHolder;
    }

    /**
     * The numbers returned here are the contract with onCreateViewHolder: WORKOUT gives 0, HR
     * gives 1, and every other type, for example Steps, Calories or Weight, gives 2 and so a
     * DashboardListViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // Calling equals on the item type means an item whose type is null throws here rather than
        // falling through to 2.
        if (mDashboardItemList.get(position).getItemType().equals(UserGoalsType.WORKOUT)){
            return 0;
        }else if (mDashboardItemList.get(position).getItemType().equals(UserGoalsType.HR)){
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * Fills a recycled holder for the item at this position. Because holders are reused, every
     * branch sets each view's visibility explicitly; a view left untouched would keep the state of
     * whichever item the holder showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured as final so the posted runnable and the click listeners read this exact item
        // even after the holder is rebound to another position.
        final DashboardItem currentItem = mDashboardItemList.get(position);
        GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "currentItem: " + currentItem.getItemType().name());
        if (holder != null){
            // Goal rows: one of two view groups is shown depending on whether a goal has been set,
            // and the set-goal branch further specialises calories and weight.
            if (holder instanceof DashboardListViewHolder){
                final DashboardListViewHolder dashboardListViewHolder = (DashboardListViewHolder) holder;
                dashboardListViewHolder.setDashboardItemType(currentItem.getItemType());
                // The holder keeps its position so the set-goal dialogs, which run later from a
                // click, know which list entry to update.
                dashboardListViewHolder.setListPosition(position);
                // Set images
                GeneralUtil.setImageDrawable(mActivity, currentItem.getImgDashboardItemIconBitmap(), dashboardListViewHolder.getImgDashboardItemIcon());
                // Check if goal has been set
                if (currentItem.isHasSetItemGoal()){
                    // If goal has been set / value > 0 - viewGroupGoalNotSet will be GONE
                    dashboardListViewHolder.getViewGroupGoalIsSet().setVisibility(View.VISIBLE);
                    // The getter also hides the set-goal button inside this group on every call,
                    // and both branches of this check call it.
                    dashboardListViewHolder.getViewGroupGoalNotSet().setVisibility(View.GONE);
                    // Remake label for value and unit distinction
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardListViewHolder.getLblItemValue(), currentItem.getItemValueString(mActivity, ixsanexUser), 0.4f);
                    // The goal text is formatted from the item; the same call is repeated for the
                    // label below.
                    String goal = currentItem.getItemGoalString(mActivity);
                    GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "Goal: " + goal);
                    dashboardListViewHolder.getLblGoal().setText(currentItem.getItemGoalString(mActivity));
                    dashboardListViewHolder.getLblGoal().setVisibility(View.VISIBLE);
                    dashboardListViewHolder.getTxtViewDivider().setVisibility(View.VISIBLE);
                    // Weight panel is hidden by default and only the weight branch below makes it
                    // visible again.
                    dashboardListViewHolder.getWeightMain().setVisibility(View.INVISIBLE);
                    // ViewProgressBar and its background (grey)
                    View viewProgressBar = dashboardListViewHolder.getItemViewProgressBar();
                    View viewProgressBarBg = dashboardListViewHolder.getItemViewBgProgressBar();
                    // The bar's colour drawable is chosen per item type through the item, so
                    // recycled rows never keep another type's colour.
                    viewProgressBar.setBackgroundResource(currentItem.getViewProgressBarResourceId(mActivity));
                    // ViewProgressBarTop for calories
                    View viewProgressBarTop = dashboardListViewHolder.getItemViewProgressBarTop();
                    // ViewProgressIndicator for calories
                    View viewProgressBarIndicator = dashboardListViewHolder.getItemViewProgressBarIndicator();
                    // If current type is calories
                    if (currentItem.getItemType() == UserGoalsType.Calories){
                        // Calories rows show the top bar for active calories and, unless the
                        // active value is negative, the legend and the active-goal indicator.
                        dashboardListViewHolder.getLegendMain().setVisibility(View.VISIBLE);
                        viewProgressBarTop.setVisibility(View.VISIBLE);
                        // Copied into public holder fields because the icon's single-click
                        // listener reads them later to fill the tutorial dialog's bundle.
                        dashboardListViewHolder.calActive = currentItem.getCalActive();
                        dashboardListViewHolder.calBmr = currentItem.getCalBmr();
                        float calActive = dashboardListViewHolder.calActive;
                        float calBmr = dashboardListViewHolder.calBmr;
                        GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "Calories: " + calActive + ", " + calBmr);
                        //Set the active bar to invisible if calories is below 0 (not activated)
                        if (currentItem.getCalActive() < 0.0f) {
                            // A negative active value marks calories as not activated, so the
                            // indicator and legend are hidden; zero or more shows both.
                            viewProgressBarIndicator.setVisibility(View.INVISIBLE);
                            dashboardListViewHolder.getLegendMain().setVisibility(View.INVISIBLE);
                        }else {
                            viewProgressBarIndicator.setVisibility(View.VISIBLE);
                            dashboardListViewHolder.getLegendMain().setVisibility(View.VISIBLE);
                        }
                    }else if (currentItem.getItemType() == UserGoalsType.Weight){
                        // Weight rows swap the legend and calorie bars for the weight panel and
                        // drop the divider entirely with GONE so it takes no space.
                        viewProgressBarTop.setVisibility(View.INVISIBLE);
                        viewProgressBarIndicator.setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getLegendMain().setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getWeightMain().setVisibility(View.VISIBLE);
                        dashboardListViewHolder.getTxtViewDivider().setVisibility(View.GONE);
                        // Despite the names, both values end up in the user's unit: unchanged for
                        // kg, converted to pounds otherwise, so the difference below is in the
                        // unit the user reads.
                        float weightKG = 0.0f;
                        float goalWeight = 0.0f;
                        // The unit check ignores case, so "KG" and "kg" both count as kilograms;
                        // any other value is treated as pounds.
                        if (ixsanexUser.getWeightUnit().equalsIgnoreCase("kg")){
                            weightKG = currentItem.getItemValue();
                            goalWeight = currentItem.getItemGoal();
                        }else {
                            weightKG = GeneralUtil.convertKgToLb(currentItem.getItemValue());
                            goalWeight = GeneralUtil.convertKgToLb(currentItem.getItemGoal());
                        }
                        // Example: value 82, goal 78 in kg gives a difference of 4 and, since 82
                        // is above 78, isGain false; the dialog then receives how far and in which
                        // direction the user is from the goal.
                        dashboardListViewHolder.weightGoalDiff = Math.abs(weightKG - goalWeight);
                        // When value equals goal isGain is true, because only a strictly larger
                        // value counts as above the goal.
                        if (weightKG > goalWeight){
                            dashboardListViewHolder.isGain = false;
                        }else {
                            dashboardListViewHolder.isGain = true;
                        }

                        // With a positive weight and a dated record, the goal label is reused to
                        // show the record date and the date is kept for the history screen;
                        // otherwise the label is removed with GONE.
                        if (currentItem.getItemValue() > 0 && currentItem.getHeartRateData() != null) {
                            String date = currentItem.getHeartRateData().getDate();
                            dashboardListViewHolder.curDate = date;
                            String dDate = "";
                            // Chinese locales format the yyyy-MM-dd date as short month, day and
                            // the localized day suffix; others use day, short month and year.
                            if (GeneralUtil.isChineseLocale()){
                                dDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + mActivity.getString(R.string.day), Locale.CHINESE);
                            }else {
                                dDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                            }

                            // The date is prefixed with the localized "as of" text followed by a
                            // space.
                            dDate = mActivity.getString(R.string.lbl_as_of) + " " + dDate;
                            dashboardListViewHolder.getLblGoal().setVisibility(View.VISIBLE);
                            dashboardListViewHolder.getLblGoal().setText(dDate);
                        }else {
                            dashboardListViewHolder.getLblGoal().setVisibility(View.GONE);
                        }
                        // Weight shows its goal in the dedicated weight-goal label, since the goal
                        // label above is used for the date.
                        String goalWeightStr = mActivity.getString(R.string.dashboard_weight_goal) + ": " + currentItem.getItemGoalString(mActivity);
                        dashboardListViewHolder.getLblWeightGoal().setText(goalWeightStr);
                    }else {
                        // Any other goal type shows only the main bar and its background.
                        viewProgressBarTop.setVisibility(View.INVISIBLE);
                        viewProgressBarIndicator.setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getLegendMain().setVisibility(View.INVISIBLE);
                        dashboardListViewHolder.getWeightMain().setVisibility(View.INVISIBLE);
                    }

                    // Post required to make sure the view is rendered already to get its height, otherwise 0

                    dashboardListViewHolder.getItemViewProgressBar().post(new Runnable() {

                        @Override
                        public void run() {
                            // Runs after the bar has been laid out, so the widths read here are
                            // the rendered ones. The null check guards the UI runnable only; the
                            // calories block below runs in this posted runnable regardless.
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // View progress bar - Height will be same as background
                                        // Width will be length of the progress (total from goal is still uncertain)
                                        animateViewProgressBar(dashboardListViewHolder.getItemViewBgProgressBar(),
                                                dashboardListViewHolder.getItemViewProgressBar(),
                                                currentItem);

                                        // Invalidate after starting the animation so the new width
                                        // is drawn.
                                        dashboardListViewHolder.getItemViewProgressBar().invalidate();
                                    }
                                });
                            }

                            // If item type is calories
                            if (currentItem.getItemType() == UserGoalsType.Calories){
                                // The active goal is the total goal minus the BMR, cut to an int.
                                // Example: goal 2500 and BMR 1800 give 700; goal 1500 and BMR 1800
                                // give -300, which is clamped to 0 below.
                                int activeGoals = (int)currentItem.getItemGoal() - GeneralUtil.getInstance().getBMR();
                                // Clamping keeps the indicator from getting a negative margin and
                                // the tutorial from receiving a negative active goal.
                                if (activeGoals < 0){
                                    activeGoals = 0;
                                }
                                dashboardListViewHolder.activeGoals = activeGoals;
                                // Indicator offset is the active goal's length along the
                                // background bar's rendered width measured against the full goal,
                                // using the same helper as the bars.
                                int widthIndicator = GeneralUtil.calculateViewProgressLength(dashboardListViewHolder.getItemViewBgProgressBar().getWidth(),
                                        activeGoals,
                                        currentItem.getItemGoal());
                                GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "width of indicator: " + widthIndicator + ", activeGoals: " + activeGoals);
                                int generalWidth = dashboardListViewHolder.getItemViewBgProgressBar().getWidth();
                                GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "width of indicator: " + generalWidth);
                                // Set view progress bar top
                                animateViewProgressBarTop(dashboardListViewHolder.getItemViewBgProgressBar(),
                                        dashboardListViewHolder.getItemViewProgressBarTop(),
                                        currentItem);
                                dashboardListViewHolder.getItemViewProgressBar().invalidate();
                                // Place the active goal indicator below the value label
                                RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(dashboardListViewHolder.getItemViewProgressBarIndicator().getWidth(),
                                        dashboardListViewHolder.getItemViewProgressBarIndicator().getHeight());
                                // A left margin equal to that length places the indicator at the
                                // active-goal point of the bar.
                                indicatorParams.setMargins(widthIndicator,0,0,0);
                                // New layout params replace the inflated ones, so the rule below
                                // lblItemValue must be added again or the indicator would sit at
                                // the top of the row.
                                indicatorParams.addRule(RelativeLayout.BELOW, R.id.lblItemValue);
                                dashboardListViewHolder.getItemViewProgressBarIndicator().setLayoutParams(indicatorParams);

                                dashboardListViewHolder.getItemViewProgressBarIndicator().invalidate();
                            }

                        }
                    });
                    // Check if has reached goal
                    if (currentItem.isHasReachedGoal()){
                        // The star bitmap is requested from the item every bind; otherwise the
                        // star stays INVISIBLE so the row keeps its layout width.
                        dashboardListViewHolder.getImgDashboardStarcon().setVisibility(View.VISIBLE);
                        dashboardListViewHolder.getImgDashboardStarcon().setImageBitmap(currentItem.getImgDashboardStarIconBitmap(mActivity));
                    }else {
                        dashboardListViewHolder.getImgDashboardStarcon().setVisibility(View.INVISIBLE);
                    }
                }else {
                    // If goal has not been set / value = 0 - viewGroupGoalIsSet will be GONE
                    dashboardListViewHolder.getViewGroupGoalIsSet().setVisibility(View.GONE);
                    // Goal-not-set rows show only the value, using a slightly larger unit ratio
                    // than goal rows (0.44 versus 0.4).
                    dashboardListViewHolder.getViewGroupGoalNotSet().setVisibility(View.VISIBLE);
                    // Remake label for value and unit distinction
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardListViewHolder.getLblItemValueNotSet(), currentItem.getItemValueString(mActivity, ixsanexUser), 0.44f);
                    // The date label starts hidden and only the weight branch may show it again.
                    dashboardListViewHolder.getLblItemValueDate().setVisibility(View.GONE);
                    // If the item type is weight
                    if (currentItem.getItemType() == UserGoalsType.Weight){
                        // The date label is shown only when the item has a dated record; it is
                        // hidden above otherwise.
                        if (currentItem.getHeartRateData() != null){
                            // Weight without a goal still shows its record date, formatted the
                            // same way as in the goal branch.
                            String date = currentItem.getHeartRateData().getDate();
                            String dDate = "";
                            if (GeneralUtil.isChineseLocale()){
                                dDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + mActivity.getString(R.string.day), Locale.CHINESE);
                            }else {
                                dDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                            }
                            dDate = mActivity.getString(R.string.lbl_as_of) + " " + dDate;
                            dashboardListViewHolder.getLblItemValueDate().setVisibility(View.VISIBLE);
                            dashboardListViewHolder.getLblItemValueDate().setText(dDate);
                        }
                    }else if (currentItem.getItemType() == UserGoalsType.Calories){
                        // Calories fields are filled here too, so the tutorial dialog gets the
                        // same BMR, active value and clamped active goal (goal minus BMR, minimum
                        // 0) whether or not a goal is set.
                        dashboardListViewHolder.calActive = currentItem.getCalActive();
                        dashboardListViewHolder.calBmr = currentItem.getCalBmr();
                        // Need to offset the bmr value
                        int activeGoals = (int)currentItem.getItemGoal() - GeneralUtil.getInstance().getBMR();
                        if (activeGoals < 0){
                            activeGoals = 0;
                        }
                        dashboardListViewHolder.activeGoals = activeGoals;
                    }else {
                        // Any other type keeps the date label hidden.
                        dashboardListViewHolder.getLblItemValueDate().setVisibility(View.GONE);
                    }
                }

            }else if (holder instanceof DashboardWithoutBarHolder){
                // Heart-rate and workout rows; which labels exist in this holder depends on the
                // view type it was built with, so each branch touches only its own layout's views.
                final DashboardWithoutBarHolder dashboardWithoutBarHolder = (DashboardWithoutBarHolder) holder;
                dashboardWithoutBarHolder.setDashboardItemType(currentItem.getItemType());
                dashboardWithoutBarHolder.setListPosition(position);
                // Heart-rate branch uses the unit, two date labels and the measure prompt, which
                // exist only in holders built with view type 1.
                if (currentItem.getItemType().equals(UserGoalsType.HR)){

                    // The unit is hidden because the value label gets its unit text from the
                    // rest-bpm string below.
                    dashboardWithoutBarHolder.getTextViewUnit().setVisibility(View.GONE);
                    dashboardWithoutBarHolder.getTextViewDate().setVisibility(View.VISIBLE);
                    // Both date labels get the same text; only their visibility differs, chosen by
                    // the checks below.
                    if (currentItem.getHeartRateData() != null){
                        String date = currentItem.getHeartRateData().getDate();
                        String dDate = "";
                        if (GeneralUtil.isChineseLocale()){
                            dDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + mActivity.getString(R.string.day), Locale.CHINESE);
                        }else {
                            dDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                        }

                        dDate = mActivity.getString(R.string.lbl_as_of) + " " + dDate;
                        dashboardWithoutBarHolder.getTextViewDate().setText(dDate);
                        dashboardWithoutBarHolder.getTextViewDate1().setText(dDate);
                    }

                    // Today in yyyy-MM-dd, compared as a string with the controller's current
                    // date.
                    String currDate = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");

                    // Refreshed on each heart-rate bind so the check below sees the current
                    // aggregated record.
                    checkAggHeartRateDataByDate=controller.checkAggHeartRateDataByDate();
                    // When the dashboard shows today, the prompt to measure appears only if there
                    // is no aggregated record, a tracker is connected and it is not the Spur Plus
                    // model; any other case and any other day show the second date label without
                    // the prompt.
                    if (controller.getCurrDate().equals(currDate)) {
                        if (checkAggHeartRateDataByDate != null || IxsanexCache.getInstance().getCurrentTracker() == null) {
                            dashboardWithoutBarHolder.getTextViewDate().setVisibility(View.GONE);
                            dashboardWithoutBarHolder.getTextViewDate1().setVisibility(View.VISIBLE);
                            dashboardWithoutBarHolder.getLblMeasureToday().setVisibility(View.GONE);
                        } else {
                            // Spur Plus is treated like the case with data: no measure prompt.
                            if (IxsanexCache.getInstance().isSpurPlus()){
                                dashboardWithoutBarHolder.getTextViewDate().setVisibility(View.GONE);
                                dashboardWithoutBarHolder.getTextViewDate1().setVisibility(View.VISIBLE);
                                dashboardWithoutBarHolder.getLblMeasureToday().setVisibility(View.GONE);
                            }else {
                                // The prompt text is HTML from resources, converted through
                                // fromHtml.
                                dashboardWithoutBarHolder.getTextViewDate1().setVisibility(View.GONE);
                                dashboardWithoutBarHolder.getTextViewDate().setVisibility(View.VISIBLE);
                                dashboardWithoutBarHolder.getLblMeasureToday().setVisibility(View.VISIBLE);
                                dashboardWithoutBarHolder.getLblMeasureToday().setText(GeneralUtil.fromHtml(mActivity.getString(R.string.lbl_measure_today)));
                            }

                        }
                    } else {
                        // Past or future days never show the prompt.
                        dashboardWithoutBarHolder.getTextViewDate().setVisibility(View.GONE);
                        dashboardWithoutBarHolder.getTextViewDate1().setVisibility(View.VISIBLE);
                        dashboardWithoutBarHolder.getLblMeasureToday().setVisibility(View.GONE);
                    }

                    // The heart-rate icon is fixed rather than taken from the item.
                    GeneralUtil.setImageDrawable(mActivity, R.drawable.hr_big, dashboardWithoutBarHolder.getImgDashboardItemIcon());
                    // Remake label for value and unit distinction
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getTextViewValue(), currentItem.getItemValueString(mActivity, ixsanexUser),
                            mActivity.getString(R.string.rest_bpm), 0.44f);

                }else if (currentItem.getItemType().equals(UserGoalsType.WORKOUT)){


                    // Workout rows fill four labels from the item's workout summary: the main
                    // value, then steps, calories and heart rate, each with the 0.44 unit ratio.
                    GeneralUtil.setImageDrawable(mActivity, R.drawable.workout_big, dashboardWithoutBarHolder.getImgDashboardItemIcon());
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getTextViewValue(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.WORKOUT),
                            0.44f);

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getLblSteps(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.Steps),
                            0.44f);

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getLblCalories(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.Calories),
                            0.44f);

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getLblheartrate(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.HR),
                            0.44f);

                }else if (currentItem.getItemType().equals(UserGoalsType.Weight)){

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, dashboardWithoutBarHolder.getTextViewValue(), currentItem.getWorkoutValueString(mActivity, UserGoalsType.Weight),
                            0.44f);

                }

                // Tapping the icon opens the tutorial dialog for this item's type. It is not
                // guarded against quick double taps here, so the existing-tag check below is what
                // stops a second copy.
                dashboardWithoutBarHolder.getImgDashboardItemIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new transaction is started for each tap and handed to the dialog's
                        // show call, which commits it.
                        final FragmentManager fragManager = mActivity.getSupportFragmentManager();
                        final FragmentTransaction fragTransaction = fragManager.beginTransaction();

                        // Bundle
                        Bundle bundle = new Bundle();
                        // The type travels as its enum ordinal, so reordering UserGoalsType
                        // changes which tutorial the number selects.
                        bundle.putInt("DASHBOARD_TYPE", (currentItem.getItemType()).ordinal());

                        // Check if fragment already exists
                        if (fragManager.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG) != null) {
                            // A dialog with this tag is already shown, so nothing is added.
                            GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "Tutorial frag exists");
                        } else {

                                // The dialog comes from getInstance and gets fresh arguments for
                                // this type before show.
                                DialogDashboardTutorialFragment tutorialDialogFrag = DialogDashboardTutorialFragment.getInstance();
                                tutorialDialogFrag.setArguments(bundle);
                                tutorialDialogFrag.show(fragTransaction, DialogDashboardTutorialFragment.LOG_TAG);

                        }
                    }
                });
                // Tapping the row routes by type: heart rate goes to a measurement or history
                // screen, a workout with a recorded duration goes to its report, and anything else
                // goes to history.
                dashboardWithoutBarHolder.getMainViewGroup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses the holder's type set during bind, which matches currentItem
                        // because both are set together.
                        if (dashboardWithoutBarHolder.dashboardItemType == UserGoalsType.HR){

                            // Only a positive heart-rate value opens a result screen; zero or a
                            // negative value leads to measuring or to history.
                            if (currentItem.getItemValue() > 0.0f){
                                Bundle b = new Bundle();
                                // Spur Plus opens the all-day heart-rate screen, with other models
                                // opening the single-measure result in the full-screen container.
                                if (IxsanexCache.getInstance().isSpurPlus()){

                                    String currDate = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
                                    // Without a record the screen opens on the dashboard's current
                                    // page date.
                                    if (currentItem.getHeartRateData() != null){
                                        b.putString("RECORD_DATE", currentItem.getHeartRateData().getDate());
                                    }else {
                                        b.putString("RECORD_DATE", controller.getCurrPageDate());
                                    }

                                    // Added without being placed on the back stack flag, judging
                                    // by the false argument, in the main content container.
                                    ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, new AllDayHRFragment(), AllDayHRFragment.TAG_LOG, false, b);
                                }else {
                                    // Today's date string, compared with the controller's date to
                                    // tell the result screen whether it was opened for today.
                                    String currDate = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
                                    // TAG_FROM_DASHBOARD is true only when the dashboard is
                                    // showing today.
                                    if (controller.getCurrDate().equals(currDate)){
                                        b.putBoolean("TAG_FROM_DASHBOARD", true);
                                    }else {
                                        b.putBoolean("TAG_FROM_DASHBOARD", false);
                                    }

                                    // The float value is cut to an int, so 72.9 becomes 72.
                                    b.putInt("TAG_HR_VALUE", (int)currentItem.getItemValue());
                                    b.putParcelable("TAG_HR_DATA", currentItem.getHeartRateData());
                                    // Opens in the full-screen container, unlike the Spur Plus
                                    // path.
                                    ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new MeasureHRResultFragment(), MeasureHRResultFragment.TAG_LOG, false, b);
                                }

                            }else {
                                // With a connected tracker of one of the four listed models, the
                                // pre-measure circle screen opens so the user can take a reading;
                                // without a tracker or with another model, the history screen
                                // opens instead.
                                if (IxsanexCache.getInstance().getCurrentTracker() != null &&
                                        (IxsanexCache.getInstance().isSpur() ||
                                                IxsanexCache.getInstance().isGloTracker() ||
                                                IxsanexCache.getInstance().isSparkTracker() ||
                                                IxsanexCache.getInstance().isSparkPlusTracker())){
                                    // The circle screen's mode is passed as the enum ordinal of
                                    // PRE_HR_MEASURE.
                                    Bundle b = new Bundle();
                                    b.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_HR_MEASURE.ordinal());
                                    ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, b);
                                }else {
                                    // Send bundle to history fragment on what type to be shown initially
                                    if (((HomeMemberActivity)mActivity).activateMenu(HomeMemberActivity.MenuType.History)){
                                        // History opens only when the activity agrees to switch to
                                        // the History menu; the cast assumes the activity is a
                                        // HomeMemberActivity.
                                        Bundle b = new Bundle();
                                        // History starts on this row's type, passed as its
                                        // ordinal, and also gets the heart-rate value and record.
                                        b.putInt("HISTORY_TYPE_KEY", dashboardWithoutBarHolder.dashboardItemType.ordinal());
                                        b.putInt("TAG_HR_VALUE", (int)currentItem.getItemValue());
                                        b.putParcelable("TAG_HR_DATA", currentItem.getHeartRateData());
                                        HistoryFragment histFrag = new HistoryFragment();
                                        ViewUtils.replaceFragment(mActivity, R.id.frame_home_member_content, histFrag, "HISTORY_FRAGMENT", b);
                                    }
                                }

                            }
                        }else if (currentItem.getWorkoutData() != null && currentItem.getWorkoutData().getDuration() != null && currentItem.getWorkoutData().getDuration() > 0){
                            // Show the report for the recorded workout
                            ActivityReportFragment fragment = new ActivityReportFragment();
                            // The report needs the workout's local ID as an int and its start
                            // date.
                            Bundle b = new Bundle();
                            // Integer.parseInt throws NumberFormatException if the local ID is
                            // null or not a plain integer.
                            b.putInt("WORKOUT_ID", Integer.parseInt(currentItem.getWorkoutData().getLocalID()));
                            b.putString("WORKOUT_DATE", currentItem.getWorkoutData().getStartDate());
                            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, fragment, ActivityReportFragment.TAG_LOG, false, b);
                        }else {
                            // Send bundle to history fragment on what type to be shown initially
                            if (((HomeMemberActivity)mActivity).activateMenu(HomeMemberActivity.MenuType.History)){
                                // Workouts without a positive duration fall back to the history
                                // screen for this type.
                                Bundle b = new Bundle();
                                b.putInt("HISTORY_TYPE_KEY", dashboardWithoutBarHolder.dashboardItemType.ordinal());
                                HistoryFragment histFrag = new HistoryFragment();
                                ViewUtils.replaceFragment(mActivity, R.id.frame_home_member_content, histFrag, "HISTORY_FRAGMENT", b);
                            }
                        }


                    }
                });
            }
        }

    }

    /**
     * Animates the main bar from its current width to the computed one over one second. The width
     * is measured against the background bar, so it must run after layout or the background width
     * is 0 and so is the target.
     */
    private void animateViewProgressBar(View viewProgressBarBg, View viewProgressBar, final DashboardItem currentItem){
        // Full width available to the bar, taken from the background view.
        int width = viewProgressBarBg.getWidth();
        int widthProgress;
        // Weight passes twice the goal as the scale, so the same value reaches half the length it
        // would otherwise. Example: goal 65 passes 130.
        if (currentItem.getItemType() == UserGoalsType.Weight){
            widthProgress = GeneralUtil.calculateViewProgressLength(
                    width,
                    currentItem.getItemValue(),
                    currentItem.getItemGoal() * 2);
        }else {
            // All other types scale the value against the goal itself.
            widthProgress = GeneralUtil.calculateViewProgressLength(
                    width,
                    currentItem.getItemValue(),
                    currentItem.getItemGoal());
        }

        // ResizeWidthAnimation is given the target width; the animation runs from the view's
        // current width.
        ResizeWidthAnimation an = new ResizeWidthAnimation(viewProgressBar, widthProgress);
        an.setDuration(1000);
        viewProgressBar.startAnimation(an);
        // Requests a new layout pass so the changing width is applied.
        viewProgressBar.requestLayout();

    }

    /**
     * Animates the active-calorie bar to the active value's share of the goal. Its width is
     * measured against the first view passed in, which the caller makes the background bar.
     */
    private void animateViewProgressBarTop(View viewProgressBarBg, View viewProgressBarTop, DashboardItem currentItem){
        // Uses the active calories alone, not the total, so the top bar covers only the active
        // share of the goal drawn by the main bar.
        int widthProgressTop = GeneralUtil.calculateViewProgressLength(
                viewProgressBarBg.getWidth(),
                currentItem.getCalActive(),
                currentItem.getItemGoal()
        );
        float calAct = currentItem.getCalActive();
        GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "Calories active: " + calAct + ", width bar: " + widthProgressTop);
        // Same one-second duration as the main bar, so the two bars grow together.
        ResizeWidthAnimation an = new ResizeWidthAnimation(viewProgressBarTop, widthProgressTop);
        an.setDuration(1000);
        viewProgressBarTop.startAnimation(an); }

    /**
     * A null list counts as empty, so the RecyclerView binds nothing.
     */
    @Override
    public int getItemCount() {
        return mDashboardItemList != null ? mDashboardItemList.size() : 0;
    }

    /**
     * Holder for goal rows. Its public fields carry the calorie and weight figures from bind to
     * the icon's tutorial dialog, and listPosition and dashboardItemType tell its click handlers
     * which item and which type they act on.
     */
    public class DashboardListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        // Main (Root) view
        private RelativeLayout mainViewGroup;
        // Image view for resource icons
        private ImageView imgDashboardItemIcon;
        // View group for goal not set
        private ViewGroup viewGroupGoalNotSet;
        // Label value and unit
        private TextView lblItemValueNotSet;
        /**
         * Date label used when no goal is set; only weight rows show it.
         */
        private TextView lblItemValueDate;
        private ImageButton btnSetGoal;
        // View group for goal has already been set
        private ViewGroup viewGroupGoalIsSet;
        // Label value and unit
        private TextView lblItemValue;

        // View for progress bar
        private View itemViewProgressBar;
        private View itemViewBgProgressBar;
        // Calories active bar and active goal indicator
        private View itemViewProgressBarTop;
        /**
         * Marker placed along the bar at the active-goal point, positioned by left margin in the
         * posted runnable.
         */
        private View itemViewProgressBarIndicator;

        //Calories active&bmr
        private RelativeLayout legendMain;
        /**
         * Calories figures copied in during bind and read by the icon listener; a recycled holder
         * keeps the last values until the next calories bind overwrites them.
         */
        public float calActive;
        public  float calBmr;
        public  int activeGoals;
        //Weight
        private RelativeLayout weightMain;
        private TextView txtViewDivider;
        private TextView lblWeightGoal;
        /**
         * Absolute difference between weight and goal in the user's unit, passed to the tutorial
         * as WEIGHT_GOAL_DIFF.
         */
        public float weightGoalDiff;
        /**
         * True when the weight is at or below the goal, passed to the tutorial as IS_WEIGHT_GAIN.
         */
        public boolean isGain;
        /**
         * Record date of the weight item, sent to history as HISTORY_DATE when set; other types
         * use the controller's page date.
         */
        public String curDate;

        // Label goal
        private TextView lblGoal;

        // Image view for star icon
        private ImageView imgGoalStar;

        // Keep track of the list position
        private int listPosition = 0;

        // Dashboard type
        private UserGoalsType dashboardItemType = UserGoalsType.Steps;

        /**
         * Looks up every view of the goal layout once and wires the three click sources: the row,
         * the icon and the set-goal button.
         */
        public DashboardListViewHolder(View itemView) {
            super(itemView);
            // The layout must contain each of these ids; a missing one gives null and the listener
            // calls here would throw.
            mainViewGroup = (RelativeLayout) itemView.findViewById(R.id.mainViewGroup);
            // Row taps go to this holder's onClick, which routes to history or the sleep summary.
            mainViewGroup.setOnClickListener(this);



            imgDashboardItemIcon = (ImageView) itemView.findViewById(R.id.imgDashboardItemIcon);
            // Field initializers run before the constructor body in Java, so onSingleClickListener
            // is already set here even though it is declared further down.
            imgDashboardItemIcon.setOnClickListener(onSingleClickListener);
            viewGroupGoalNotSet = (ViewGroup) itemView.findViewById(R.id.viewGroupGoalNotSet);
            lblItemValueNotSet = (TextView) itemView.findViewById(R.id.lblItemValueNotSet);
            lblItemValueDate = (TextView) itemView.findViewById(R.id.lblItemValueDate);
            // The set-goal button opens one of two dialogs depending on this holder's type at the
            // time of the tap.
            btnSetGoal = (ImageButton) itemView.findViewById(R.id.btnSetGoal);
            btnSetGoal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Weight uses the hour-and-minute picker dialog and stores the result as total
                    // minutes.
                    if (dashboardItemType == UserGoalsType.Weight){

                        // Only the three-argument positive callback acts; the other callbacks are
                        // left empty, so the cancel button does not dismiss from here.
                        DialogHelper.getInstance().showSleepSetGoalDialog(
                                mActivity,
                                mActivity.getString(R.string.dashboard_dialog_set_goal_title),
                                mActivity.getString(R.string.dashboard_dialog_set_goal_content_sleep_time),
                                mActivity.getString(R.string.dashboard_dialog_set_goal_set_button),
                                mActivity.getString(R.string.dashboard_dialog_set_goal_cancel_button),
                                new DialogTwoButtonListener() {
                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog) {

                                    }

                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog, int number) {

                                    }

                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog, int sleepHour, int sleepMin) {
                                        // Hours and minutes become total minutes, e.g. 7 h 45 min
                                        // gives 465.
                                        int minTotal = (sleepHour * 60) + sleepMin;
                                        // More than 12 hours is rejected: 12 h 0 min (720) passes,
                                        // 12 h 1 min (721) shows the toast, and the dialog stays
                                        // open because dismiss is called only on acceptance.
                                        if (minTotal > 12*60){
                                            Toast.makeText(mActivity, mActivity.getString(R.string.dialog_sleep_set_goal_input_invalid), Toast.LENGTH_LONG).show();
                                        }else {
                                            // Cache returns the updated user, which replaces the
                                            // adapter's copy and is stored back; the item's goal
                                            // is then reread from the cache, and
                                            // notifyDataSetChanged rebinds every row, including
                                            // the goal and not-set groups.
                                            ixsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUser, dashboardItemType, minTotal);
                                            // Update cache
                                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                                            // Update item
                                            mDashboardItemList.get(listPosition).setItemGoal(
                                                    IxsanexCache.getInstance().getIxsanexUserGoals(dashboardItemType));
                                            // Notify adapter
                                            notifyDataSetChanged();
                                            //Dismiss dialog
                                            dialog.dismiss();

                                        }
                                    }

                                    // Empty, so the negative button does nothing through this
                                    // listener.
                                    @Override
                                    public void onBtnNegativeClick(DialogInterface dialog) {

                                    }


                                });
                    }else {
                        // Other types use the number dialog, with the prompt text picked by type.
                        String setGoalTitle = mActivity.getString(R.string.dashboard_dialog_set_goal_title);
                        String setGoalContent = "";
                        // Types not listed keep an empty prompt.
                        switch (dashboardItemType) {
                            case Steps:
                                setGoalContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_steps);
                                break;
                            case Calories:
                                setGoalContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_calorie);
                                break;
                            // Distance prompt text depends on the unit setting from
                            // isMetricLength.
                            case Distance:
                                //We are checking for distance format condition first distance format : true = miles, false = Km
                                setGoalContent = GeneralUtil.isMetricLength()? mActivity.getString(R.string.dashboard_dialog_set_goal_content_distance_mile): mActivity.getString(R.string.dashboard_dialog_set_goal_content_distance_km);
                                break;
                            case ActivityTime:
                                setGoalContent = mActivity.getString(R.string.dashboard_dialog_set_goal_content_active_time);
                                break;
                        }

                        // Only the two-argument positive callback and the negative callback act;
                        // the others are empty.
                        DialogHelper.getInstance().showTwoButtonInputNumberDialog(
                                mActivity,
                                setGoalTitle,
                                setGoalContent,
                                mActivity.getString(R.string.dashboard_dialog_set_goal_set_button),
                                mActivity.getString(R.string.dashboard_dialog_set_goal_cancel_button),
                                new DialogTwoButtonListener() {
                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog, int number) {
                                        // The entered number is stored as the goal without range
                                        // checks here, then the same cache, item and rebind steps
                                        // follow as in the weight dialog.
                                        ixsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUser, dashboardItemType, number);
                                        // Update cache
                                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                                        // Update item
                                        mDashboardItemList.get(listPosition).setItemGoal(
                                                IxsanexCache.getInstance().getIxsanexUserGoals(dashboardItemType));
                                        // Notify adapter
                                        notifyDataSetChanged();
                                        //Dismiss dialog
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onBtnNegativeClick(DialogInterface dialog) {
                                        // Cancel closes the dialog without changing the goal.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog) {

                                    }

                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog, int number, int decimalNumber) {

                                    }
                                });
                    }

                }
            });
            // Views for the goal-set group, including both bars and the indicator that the posted
            // runnable sizes.
            viewGroupGoalIsSet = (ViewGroup) itemView.findViewById(R.id.viewGroupGoalIsSet);
            lblItemValue = (TextView) itemView.findViewById(R.id.lblItemValue);

            // View for progress bar
            itemViewProgressBar = itemView.findViewById(R.id.itemViewProgressBar);
            itemViewBgProgressBar = itemView.findViewById(R.id.itemViewBgProgressBar);

            // Top bar and indicator are used only by calories rows; other types set them INVISIBLE
            // during bind.
            itemViewProgressBarTop = itemView.findViewById(R.id.itemViewProgressBarTop);
            itemViewProgressBarIndicator = itemView.findViewById(R.id.itemViewProgressBarIndicator);

            // Label goal
            lblGoal = (TextView) itemView.findViewById(R.id.lblGoal);

            // Image for star icon when goal has been reached
            imgGoalStar = (ImageView) itemView.findViewById(R.id.imgDashboardStarIcon);

            //Calories
            legendMain = (RelativeLayout)itemView.findViewById(R.id.legendMain);

            //Weight and goal
            weightMain = (RelativeLayout)itemView.findViewById(R.id.weightMain);

            // Divider between value and goal, hidden with GONE for weight rows.
            txtViewDivider = (TextView)itemView.findViewById(R.id.textView4);

            lblWeightGoal = (TextView)itemView.findViewById(R.id.lblWeightGoal);
        }

        /**
         * Getters and setters below only expose the views found in the constructor; setting a view
         * here does not move click listeners onto it.
         */
        public ImageView getImgDashboardItemIcon() {
            return imgDashboardItemIcon;
        }

        public void setImgDashboardItemIcon(ImageView imgDashboardItemIcon) {
            this.imgDashboardItemIcon = imgDashboardItemIcon;
        }

        /**
         * Besides returning the group, this hides the set-goal button inside it each time it is
         * called.
         */
        public ViewGroup getViewGroupGoalNotSet() {
            // Looks the button up by id within the group, so the button must sit inside
            // viewGroupGoalNotSet for this to find it.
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

        public TextView getLblItemValueDate() {
            return lblItemValueDate;
        }

        public void setLblItemValueDate(TextView lblItemValueDate) {
            this.lblItemValueDate = lblItemValueDate;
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

        public TextView getLblWeightGoal() {
            return lblWeightGoal;
        }

        public void setLblWeightGoal(TextView lblWeightGoal) {
            this.lblWeightGoal = lblWeightGoal;
        }

        public TextView getTxtViewDivider() {
            return txtViewDivider;
        }

        public void setTxtViewDivider(TextView txtViewDivider) {
            this.txtViewDivider = txtViewDivider;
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

        public void setImgDashboardStarIcon(ImageView imgDashboardStarIcon) {
            this.imgGoalStar = imgDashboardStarIcon;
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

        /**
         * Set on every bind so the set-goal dialogs update the right list entry.
         */
        public void setListPosition(int listPosition) {
            this.listPosition = listPosition;
        }

        public UserGoalsType getDashboardItemType() {
            return dashboardItemType;
        }

        /**
         * Set on every bind; the click handlers read it to choose the screen or dialog.
         */
        public void setDashboardItemType(UserGoalsType dashboardItemType) {
            this.dashboardItemType = dashboardItemType;
        }

        /**
         * Row tap handler, active only when the activity is a HomeMemberActivity; other activities
         * ignore the tap.
         */
        @Override
        public void onClick(View v) {
            if (mActivity instanceof HomeMemberActivity) {

                // Only the root view group is registered with this listener, so only that id
                // reaches the branches below.
                if (v.getId() == R.id.mainViewGroup) {
                    // Every type except sleep time goes to history on the History menu; sleep time
                    // opens the sleep summary instead.
                    if (dashboardItemType != UserGoalsType.SleepTime) {
                        // Nothing happens if the activity refuses to switch to the History menu.
                        if (((HomeMemberActivity) mActivity).activateMenu(HomeMemberActivity.MenuType.History)) {
                            Bundle b = new Bundle();
                            b.putInt("HISTORY_TYPE_KEY", dashboardItemType.ordinal());

                            // Weight uses its own record date when bind stored one, so history
                            // opens on that day; otherwise the dashboard's current page date is
                            // used.
                            if (dashboardItemType == UserGoalsType.Weight && curDate != null) {
                                b.putString("HISTORY_DATE", curDate);
                            } else {
                                b.putString("HISTORY_DATE", controller.getCurrPageDate());
                            }

                            HistoryFragment histFrag = new HistoryFragment();
                            ViewUtils.replaceFragment(mActivity, R.id.frame_home_member_content, histFrag, "HISTORY_FRAGMENT", b);
                        }
                    } else {
                        // Reads the page calendar from the first dashboard fragment; if it is
                        // missing or not a DashboardFragment the tap does nothing.
                        Fragment dashFrag = ((HomeMemberActivity) mActivity).getDashboardFragment(0);
                        if (dashFrag != null && dashFrag instanceof DashboardFragment) {
                            Calendar cal = ((DashboardFragment) dashFrag).getController().getmCurrPageCalendar();
                            SleepSummaryFragment sleepSummaryFrag = new SleepSummaryFragment();
                            Bundle bundle = new Bundle();
                            // The sleep summary receives the page date as epoch milliseconds.
                            bundle.putLong("CURRDATE", cal.getTimeInMillis());
                            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, sleepSummaryFrag, "SLEEP_SUMMARY_FRAGMENT", false, bundle);
                        }
                    }
                }
            }
        }
        /**
         * Icon tap handler built on OnSingleClickListener, which the icon uses instead of a plain
         * click listener.
         */
        private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only the icon is registered with this listener, so only its id matches.
                if (v.getId() == R.id.imgDashboardItemIcon) {
                    final FragmentManager fragManager = mActivity.getSupportFragmentManager();
                    final FragmentTransaction fragTransaction = fragManager.beginTransaction();

                    // Bundle
                    Bundle bundle = new Bundle();
                    // Type ordinal tells the tutorial which explanation to show; calories and
                    // weight add the figures stored during bind.
                    bundle.putInt("DASHBOARD_TYPE", (dashboardItemType).ordinal());
                    // Calories add BMR, active calories and the clamped active goal, so the dialog
                    // can show the split shown on the bar.
                    if (dashboardItemType == UserGoalsType.Calories){
                        float bmr = calBmr;
                        float active = calActive;
                        int activeGoal = activeGoals;
                        GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "CALORIES_BMR: " + bmr + ", CALORIES_ACTIVE: " + active + ", CALORIES_ACTIVE_GOAL: " + activeGoal);
                        bundle.putFloat("CALORIES_BMR", calBmr);
                        bundle.putFloat("CALORIES_ACTIVE", calActive);
                        bundle.putInt("CALORIES_ACTIVE_GOAL", activeGoals);
                    }else if (dashboardItemType == UserGoalsType.Weight){
                        // Weight adds the distance from the goal and whether the user is at or
                        // below it.
                        bundle.putFloat("WEIGHT_GOAL_DIFF", weightGoalDiff);
                        bundle.putBoolean("IS_WEIGHT_GAIN", isGain);
                    }

                    // Check if fragment already exists
                    if (fragManager.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG) != null) {
                        // A tutorial dialog is already showing under this tag, so no second one is
                        // added.
                        GeneralUtil.log(SpurDashboardListAdapter.class, "DASHBOARDADAPTER", "Tutorial frag exists");
                    } else {

                        // Arguments are set before show so the dialog reads them when it is
                        // created.
                        DialogDashboardTutorialFragment tutorialDialogFrag = DialogDashboardTutorialFragment.getInstance();
                        tutorialDialogFrag.setArguments(bundle);
                        tutorialDialogFrag.show(fragTransaction, DialogDashboardTutorialFragment.LOG_TAG);

                    }
                }

            }
        };

    }

    /**
     * Holder for workout and heart-rate rows. Which labels it looks up depends on the view type
     * passed in, so the labels of the other layout stay null and must not be used for this
     * holder's rows.
     */
    public class DashboardWithoutBarHolder extends RecyclerView.ViewHolder{
        // Main (Root) view
        private RelativeLayout mainViewGroup;
        // Image view for resource icons
        private ImageView imgDashboardItemIcon;
        private TextView textViewValue;
        private TextView textViewUnit;
        private TextView textViewDate;
        private TextView textViewDate1;
        private TextView lblMeasureToday;
        private TextView lblSteps;
        private TextView lblCalories;
        private TextView lblheartrate;
        // Keep track of the list position
        private int listPosition = 0;

        // Dashboard type
        private UserGoalsType dashboardItemType;

        /**
         * Type 1 is the heart-rate layout with unit, date labels and the measure prompt; any other
         * type is the workout layout with steps, calories and heart-rate labels.
         */
        public DashboardWithoutBarHolder(View itemView, int type) {
            super(itemView);

            mainViewGroup = (RelativeLayout) itemView.findViewById(R.id.mainViewGroup);

            imgDashboardItemIcon = (ImageView) itemView.findViewById(R.id.imgDashboardItemIcon);

            textViewValue = (TextView) itemView.findViewById(R.id.textViewValue);
            // The type decides the lookups, matching the view type that onCreateViewHolder passed
            // with the layout.
            if (type == 1) {
                textViewUnit = (TextView) itemView.findViewById(R.id.textViewUnit);
                textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
                textViewDate1 = (TextView) itemView.findViewById(R.id.textViewDate1);
                lblMeasureToday = (TextView) itemView.findViewById(R.id.lblMeasureToday);
            }else {
                // Workout labels; their ids exist in the workout layout.
                lblSteps = (TextView) itemView.findViewById(R.id.lblItemSteps);
                lblCalories = (TextView) itemView.findViewById(R.id.lblItemCalories);
                lblheartrate = (TextView) itemView.findViewById(R.id.lblItemHR);
            }
        }

        /**
         * Root view, which bind uses to attach the row click listener.
         */
        public RelativeLayout getMainViewGroup() {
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

        public TextView getTextViewDate1() {
            return textViewDate1;
        }

        public void setTextViewDate1(TextView textViewDate1) {
            this.textViewDate1 = textViewDate1;
        }

        public TextView getTextViewDate() {
            return textViewDate;
        }

        public TextView getTextViewUnit() {
            return textViewUnit;
        }

        public void setTextViewDate(TextView textViewDate) {
            this.textViewDate = textViewDate;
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

        public TextView getLblMeasureToday() {
            return lblMeasureToday;
        }

        public void setLblMeasureToday(TextView lblMeasureToday) {
            this.lblMeasureToday = lblMeasureToday;
        }

        public UserGoalsType getDashboardItemType() {
            return dashboardItemType;
        }

        public void setDashboardItemType(UserGoalsType dashboardItemType) {
            this.dashboardItemType = dashboardItemType;
        }

        public int getListPosition() {
            return listPosition;
        }

        public void setListPosition(int listPosition) {
            this.listPosition = listPosition;
        }
    }

    /**
     * Returns the list the adapter reads, so changes to it show after the next bind.
     */
    public List<DashboardItem> getDashboardItemList() {
        return mDashboardItemList;
    }

    /**
     * Replaces the list and rereads the user from the cache; it does not notify observers itself,
     * so rows reflect the new list only after a notify call.
     */
    public void setDashboardItemList(List<DashboardItem> dashboardItemList) {
        this.mDashboardItemList = dashboardItemList;
        // Rereading here keeps value strings in line with any user changes made since the adapter
        // was built.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
    }

    /**
     * Changes which controller the next bind and the click handlers read dates and heart-rate data
     * from; rows already bound keep their shown state until rebound.
     */
    public void setDashboardFragmentController(SpurDashboardFragmentController dashboardFragmentController) {
        this.controller = dashboardFragmentController;
    }
}
