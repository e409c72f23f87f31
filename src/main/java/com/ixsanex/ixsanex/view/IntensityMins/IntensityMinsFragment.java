/*
 * Shows one week of intensity-minute data as a stacked bar chart, a list of daily log rows and a
 * weekly goal progress bar, and lets the user step between weeks. onCreateView reads the requested
 * date, binds the views, creates the controller and list adapter, and wires the buttons.
 * onViewCreated then sets up the chart and starts the first refresh. Each refresh runs
 * refreshChart, refreshDate, refereshLogs and initWeeklyGoal in that order on the UI thread, and
 * all of them share queryDate, curCalendar and aggIntensityMinsDataList. The arrow buttons move
 * curCalendar through the controller, rewrite queryDate and start the same refresh again.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calls the inherited showLoadingIndicatorActivity and hideLoadingIndicatorActivity around each
 * refresh task.
 */
public class IntensityMinsFragment extends IxsanexBaseFragmentNative {
    public final static String TAG_LOG = "IntensityMinsFragment";
    /**
     * Argument key for the date whose week is shown. After any arrow press, queryDate holds that
     * date in yyyy-MM-dd form.
     */
    public final static String RECORD_DATE = "RECORD_DATE";
    /**
     * Shared by the chart, the log adapter and the weekly goal. refreshChart replaces the
     * reference instead of changing the list's contents, so refereshLogs must hand the new list to
     * the adapter again.
     */
    List<AggIntensityMinsData> aggIntensityMinsDataList = new ArrayList<>();
    int widthProgressBar = 0;
    private View mViewWeeklyBgProgressBar;
    private View mViewWeeklyModerateProgressBar;
    private View mViewWeeklyVigorousProgressBar;
    private View mViewWeeklyGoalIndicator;
    private TextView lblEmptyView;
    private TextView lblLearnMore;
    private RecyclerViewEmptySupport logsGroup;
    private View mView;
    private TextView lblDate;
    private TextView lblChartEmptyLabel;
    private ImageButton leftbtn;
    private ImageButton rightbtn;
    /**
     * refreshDate sets this to the first day of the shown week and then adds 6 days, so between
     * refreshes it holds the week's last day, which is the day the arrow handlers step from.
     */
    private Calendar curCalendar;
    private IntensityMinsController intensityMinsController;
    private BarChart barChart;
    /**
     * Stays null when no arguments were given, and is passed to every controller query as it is.
     */
    private String queryDate;
    private IntensityMinsLogsListAdapter intensityMinsLogsListAdapter;
    private TextView lblLastStatusValue;
    private ImageView imgDashboardStarIcon;
    private TextView lblWeeklyRemainDay;
    private TextView lblWeeklyTotalMins;
    private TextView lblModerateIntensity;
    private TextView lblVigorousIntensity;
    private TextView lblGoal;
    private TextView lblGoalDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view to show, so null is returned before any views are
        // bound or the controller is created.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.intensitymins_fragment, container, false);
        // The arguments are read first, so queryDate is already set when onViewCreated starts the
        // first refresh.
        passingBundleData();
        initializedViewComponent(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initializedViewComponent has bound barChart. It ends by starting the first
        // data refresh, so the chart is styled before any data reaches it.
        initChart();
    }


    /**
     * To Get value passing with bundle
     */
    private void passingBundleData() {
        // Without arguments queryDate keeps its current value, which is null on a fresh instance.
        if (getArguments() != null) {
            queryDate = getArguments().getString(IntensityMinsFragment.RECORD_DATE);
            Logger.info(IntensityMinsFragment.class, "passingBundleData: selected date: " + queryDate);
        }
    }

    /**
     * To init, render view and listener
     */
    private void initializedViewComponent(View view) {
        // Order matters: initView binds the fields that renderViewData and setListeners use, and
        // the controller exists before any click handler can call it.
        initView(view);
        initController();
        renderViewData();
        setListeners();

    }

    /**
     * To init Any Controller instance
     */
    private void initController() {
        intensityMinsController = new IntensityMinsController(this.getActivity());
    }

    /**
     * To render chart/View data
     */
    private void renderViewData() {
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        logsGroup.setLayoutManager(llm);

        // The adapter starts with the initial empty list. Later lists arrive through
        // setAggIntensityMinsDataList in refereshLogs.
        intensityMinsLogsListAdapter = new IntensityMinsLogsListAdapter(this, aggIntensityMinsDataList);

        logsGroup.setAdapter(intensityMinsLogsListAdapter);
        logsGroup.setFocusable(false);
    }

    /**
     * To init Any View in Layout
     *
     * @param view Main Layout XMl view
     */
    private void initView(View view) {
        barChart = (BarChart) view.findViewById(R.id.barChart);
        lblDate = (TextView) view.findViewById(R.id.lblDate);
        leftbtn = (ImageButton) view.findViewById(R.id.btnDateLeftArrow);
        rightbtn = (ImageButton) view.findViewById(R.id.btnDateRightArrow);
        logsGroup = (RecyclerViewEmptySupport) view.findViewById(R.id.intensityMinsLogsGroup);
        lblEmptyView = (TextView) view.findViewById(R.id.emptyView);
        logsGroup.setEmptyView(lblEmptyView);
        lblChartEmptyLabel = (TextView) view.findViewById(R.id.lblChartEmptyLabel);
        lblModerateIntensity = (TextView) view.findViewById(R.id.moderate_intensity_label);
        lblVigorousIntensity = (TextView) view.findViewById(R.id.vigorous_intensity_label);
        lblWeeklyRemainDay = (TextView) view.findViewById(R.id.lblLastRemainWeekDay);
        // lblLastStatusValue is bound to the same view id, so both fields point to one TextView.
        lblWeeklyTotalMins = (TextView) view.findViewById(R.id.lblItemValue);
        lblLearnMore = (TextView) view.findViewById(R.id.lblLearnMore);

        mViewWeeklyBgProgressBar = view.findViewById(R.id.itemViewBgProgressBar);
        mViewWeeklyModerateProgressBar = view.findViewById(R.id.itemViewProgressBar);
        mViewWeeklyVigorousProgressBar = view.findViewById(R.id.itemViewProgressBarTop);
        mViewWeeklyGoalIndicator = view.findViewById(R.id.itemViewProgressBarIndicator);
        lblLastStatusValue = (TextView) view.findViewById(R.id.lblItemValue);
        imgDashboardStarIcon = (ImageView) view.findViewById(R.id.imgDashboardStarIcon);

        lblGoal = (TextView) view.findViewById(R.id.lblGoal);
        lblGoalDivider = (TextView) view.findViewById(R.id.textView4);

        lblLearnMore.setText(GeneralUtil.fromHtml(getString(R.string.lbl_learn_more)));
        lblModerateIntensity.setText(GeneralUtil.fromHtml(getString(R.string.lbl_moderate_intensity_legend)));
        lblVigorousIntensity.setText(GeneralUtil.fromHtml(getString(R.string.lbl_vigorous_intensity_legend)));
    }

    /**
     * To set listener to calendar
     */
    private void setListeners() {

        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller steps from curCalendar, which holds the shown week's last day.
                // The third argument is true for this left arrow and false for the right arrow.
                // The new date becomes queryDate, and a full refresh including the weekly goal
                // follows.
                curCalendar = intensityMinsController.getPrevNextDate(IntensityMinsController.MenuType.week, curCalendar, true);
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");
                (new refreshIntensityMins()).execute(true);
            }
        });


        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow but with false, so it moves the other way from the week's
                // last day.
                curCalendar = intensityMinsController.getPrevNextDate(IntensityMinsController.MenuType.week, curCalendar, false);
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");
                (new refreshIntensityMins()).execute(true);
            }
        });

        lblLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the learn-more screen in the frame_home_member_content container with an
                // empty bundle.
                IntensityMinsLearnMoreFragment mFragment = new IntensityMinsLearnMoreFragment();
                Bundle mBundle = new Bundle();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, mFragment, "INTENSITY_MINS_LEARN_MORE_FRAGMENT", false, mBundle);
            }
        });

    }


    /**
     * To initialize Chart setting
     */
    private void initChart() {

        // setTouchEnabled(false) below turns off all touch handling in the chart, so the drag and
        // scale flags set here never reach the user.
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(true);
        barChart.animateY(1000);
        barChart.setTouchEnabled(false);
        // With an empty no-data text the chart stays blank, and refreshChart shows
        // lblChartEmptyLabel instead.
        barChart.setNoDataText("");
        //Disable right scale from chart
        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setGranularityEnabled(true);
        // A granularity of 10 keeps left-axis labels at least 10 minutes apart. With the 0..40
        // range used for an empty week, labels fall at multiples of 10.
        leftAxis.setGranularity(10f);
        leftAxis.setSpaceBottom(20f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(9f);

        if (getActivity() != null) {
            // The font is only loaded while the fragment is attached, because the asset manager
            // comes from the activity.
            leftAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));
        }

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(11f);

        if (getActivity() != null) {
            xAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));
        }

        leftAxis.setDrawLimitLinesBehindData(true);

        // Resets zoom to 1x and refreshes the viewport with an identity matrix, so no earlier zoom
        // or offset remains. refreshChart repeats this on every refresh.
        barChart.setScaleMinima(1f, 1f);
        barChart.getViewPortHandler().refresh(new Matrix(), barChart, true);
        (new refreshIntensityMins()).execute(true);
    }

    /**
     * To refresh chart data
     */
    private void refreshChart() {
        // Reloads the week's rows for queryDate. This step runs first in each refresh because
        // refreshDate's callers, refereshLogs and initWeeklyGoal all read the list it stores.
        aggIntensityMinsDataList = intensityMinsController.getCurrentWeekData(queryDate);
        float maxValue = intensityMinsController.getMaxMin(aggIntensityMinsDataList, true);

        //check to Toggle the Empty Label
        if (aggIntensityMinsDataList == null || aggIntensityMinsDataList.isEmpty()) {
            // An empty week gets a fixed top of 30, so the axis shows 0..40. Otherwise the axis
            // top is the controller's maximum plus 10, for example 55 gives 65.
            maxValue = 30f;
            lblChartEmptyLabel.setVisibility(View.VISIBLE);
        } else {
            lblChartEmptyLabel.setVisibility(View.GONE);
        }


        XAxis xAxis = barChart.getXAxis();
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisMaximum(maxValue + 10);
        leftAxis.setAxisMinimum(0);
        barChart.setScaleMinima(1f, 1f);
        barChart.getViewPortHandler().refresh(new Matrix(), barChart, true);
        // The label count is only logged.
        int labelCount = xAxis.getLabelCount();
        Logger.debug(IntensityMinsFragment.class, labelCount + "label count");
        // Data is set before the x-axis bounds below, so the final bounds are applied after any
        // data change.
        createChartData(aggIntensityMinsDataList);

        xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0);
        // The next two calls overwrite these bounds. Bars sit at x = 0..6, and the final range of
        // -0.45..6.45 leaves 0.1 beyond the 0.35 half-width of each 0.7-wide bar.
        xAxis.setAxisMaximum(6);
        xAxis.setAxisMinimum(0 - (float) 0.45);
        xAxis.setAxisMaximum(6 + (float) .45);

        // The controller builds the labels for the week containing queryDate, and the formatter
        // maps each x position 0..6 to one of them.
        List<String> sLable = intensityMinsController.getDateLabels(IntensityMinsController.MenuType.week, queryDate);
        xAxis.setValueFormatter(new IntensityMinsXAxisFormatter(sLable));

        barChart.animateY(1000);
        barChart.invalidate();
    }

    /**
     * Builds a fixed Sunday-first list of seven short day names, so index 0 is Sun and index 6 is
     * Sat.
     */
    private List<String> getDateLabel() {
        List<String> dateLabel = new ArrayList<>();
        dateLabel.add("Sun");
        dateLabel.add("Mon");
        dateLabel.add("Tue");
        dateLabel.add("Wed");
        dateLabel.add("Thu");
        dateLabel.add("Fri");
        dateLabel.add("Sat");
        return dateLabel;
    }

    /**
     * To create chart Data with list<BarEntry> value
     */
    private void createChartData(List<AggIntensityMinsData> aggIntensityMinsDataList) {
        // When the chart already has a data set, only its values are swapped, which keeps the
        // colors and bar width. When that happens with no entries, the chart data is cleared, so
        // the next call takes the else branch and builds the styled set again.
        List<BarEntry> entries = intensityMinsController.createEntries(aggIntensityMinsDataList);
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            int iCount = entries.size();
            Logger.debug(IntensityMinsFragment.class, "#IntensityMins has bar data" + iCount);
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);

            if (entries == null || entries.size() == 0) {
                barChart.setData(null);
            } else {
                set1.setValues(entries);
                barChart.getData().notifyDataChanged();
            }
            barChart.notifyDataSetChanged();
        } else {
            int iCount = entries.size();
            Logger.debug(IntensityMinsFragment.class, "#IntensityMins no bar data " + iCount);
            if (entries == null) {
                barChart.setData(null);
            } else {
                // The set is built even when the list of entries is empty, so the first refresh of
                // an empty week still leaves a data set on the chart.
                BarDataSet set1 = new BarDataSet(entries, "");
                set1.setStackLabels(new String[]{"Moderate", "Vigorous"});
                // The two colors go to the stack values in order, matching the Moderate and
                // Vigorous stack labels.
                set1.setColors(new int[]{Color.rgb(151, 223, 234),
                        Color.rgb(45, 200, 221)});
                set1.setValueTextColor(Color.rgb(61, 165, 255));
                set1.setValueTextSize(10f);
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setDrawValues(false);
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                // A bar width of 0.7 is what the ±0.45 x-axis bounds in refreshChart leave room
                // for.
                data.setBarWidth(0.7f);

                barChart.setData(data);
                barChart.setFitBars(true);
            }
        }
    }


    /**
     * To refresh Date Label on Calendar
     */
    private void refreshDate() {
        // Shows the range from week start to week start + 6 days, for example a Sunday-start week
        // gives Sun .. Sat. curCalendar is left on the last day, which both the next/previous
        // checks and the arrow handlers use.
        Logger.debug(IntensityMinsFragment.class, "#QueryDate" + queryDate);
        curCalendar = intensityMinsController.getWeekStartCalender(queryDate);
        String startDate = GeneralUtil.getTodayDateString(curCalendar, this.getActivity());
        curCalendar.add(Calendar.DATE, 6);
        String lastDate = GeneralUtil.getTodayDateString(curCalendar, this.getActivity());
        lblDate.setText(startDate + " - " + lastDate);

        boolean hasPrevRecord, hasNextRecord;
        hasNextRecord = intensityMinsController.hasNextRecord(IntensityMinsController.MenuType.week, curCalendar);
        hasPrevRecord = intensityMinsController.hasPrevRecord(IntensityMinsController.MenuType.week, curCalendar);

        // The button is both activated, for its drawable state, and enabled, for clicks, so a
        // disabled arrow also looks inactive.
        if (hasPrevRecord) {
            leftbtn.setActivated(true);
            leftbtn.setEnabled(true);
        } else {
            leftbtn.setActivated(false);
            leftbtn.setEnabled(false);
        }

        // When there is no later week, the remaining-days label is shown. initWeeklyGoal sets its
        // text afterwards and may hide it again when the week has 7 rows.
        if (hasNextRecord) {
            rightbtn.setActivated(true);
            rightbtn.setEnabled(true);
            lblWeeklyRemainDay.setVisibility(View.INVISIBLE);
        } else {
            rightbtn.setActivated(false);
            rightbtn.setEnabled(false);
            lblWeeklyRemainDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * To refresh the Logs
     */
    private void refereshLogs() {

        // Drops the rows that are currently attached before the adapter is given the list that
        // refreshChart just loaded.
        logsGroup.removeAllViews();
        intensityMinsLogsListAdapter.setAggIntensityMinsDataList(aggIntensityMinsDataList);
        intensityMinsLogsListAdapter.notifyDataSetChanged();
    }

    /**
     * Weekly Goal Status
     */

    private void initWeeklyGoal() {
        // The cached user goal is the default. It is replaced below when the week's last row
        // carries its own intensity goal.
        IxsanexCache ixsanexCache = IxsanexCache.getInstance();
        float max = ixsanexCache.getIxsanexUserGoals(UserGoalsType.IntensityMinutes);


        if (getActivity() != null) {

            if (aggIntensityMinsDataList != null && aggIntensityMinsDataList.size() > 0) {
                int totalDaysRemain;
                // With fewer than 7 rows the week is treated as unfinished. The remaining days
                // come from today, not from queryDate: Calendar.DAY_OF_WEEK runs from Sunday = 1
                // to Saturday = 7, so a Wednesday (4) gives 3 and a Saturday gives 0, with
                // negatives clamped to 0.
                if (aggIntensityMinsDataList.size() < 7) {
                    totalDaysRemain = 7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                    if (totalDaysRemain < 0)
                        totalDaysRemain = 0;

                    String sTotalDaysRemainLabel = MessageFormat.format(getActivity().getString(R.string.lbl_weekly_remain_days), totalDaysRemain);
                    lblWeeklyRemainDay.setText(GeneralUtil.fromHtml(sTotalDaysRemainLabel));
                } else {
                    lblWeeklyRemainDay.setVisibility(View.INVISIBLE);
                }

                //Get goal data
                if (aggIntensityMinsDataList.get(aggIntensityMinsDataList.size() - 1) != null && aggIntensityMinsDataList.get(aggIntensityMinsDataList.size() - 1).getIntensityGoal() != null) {
                    // The goal is truncated to an int and stored back into the float max, for
                    // example 150.7 becomes 150.
                    max = aggIntensityMinsDataList.get(aggIntensityMinsDataList.size() - 1).getIntensityGoal().intValue();
                }

                // By its use here, index 0 is the week's total minutes, index 1 is moderate
                // minutes and index 2 is vigorous minutes.
                List<Integer> weeklyMinsList = intensityMinsController.getTotalWeeklyMins(queryDate);

                int m_moderate_min_week = weeklyMinsList.get(1);
                int m_vigorous_min_week = weeklyMinsList.get(2);

                //Set weekly Goal Text
                lblWeeklyTotalMins.setText(String.valueOf(weeklyMinsList.get(0)));
                String sTotalMinWeekly = String.valueOf(weeklyMinsList.get(0));
                Logger.debug(IntensityMinsFragment.class, "#IntensityMins total min:" + sTotalMinWeekly);

                //User already achieve their weekly goal
                if (weeklyMinsList.get(0) >= max) {
                    imgDashboardStarIcon.setVisibility(View.VISIBLE);
                } else {
                    imgDashboardStarIcon.setVisibility(View.GONE);
                }

                //render the goal object
                String sGoalText = MessageFormat.format(getActivity().getString(R.string.intensity_mins_weekly_goal), max);
                lblGoal.setText(GeneralUtil.fromHtml(sGoalText));
                final int totalModerateMinWeek = weeklyMinsList.get(1);
                final int totalVigorousMinWeek = weeklyMinsList.get(2);
                // Final copies let the posted runnables use these values after this method
                // returns.
                final float fGoal = max;

                // Posting to the background bar delays the work until that view has been through
                // layout, so its getWidth in animateViewProgressBar is not 0. runOnUiThread then
                // runs the inner block at once, since a posted runnable is already on the main
                // thread.
                mViewWeeklyBgProgressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mViewWeeklyBgProgressBar.setVisibility(View.VISIBLE); //always Visible
                                // A bar with zero minutes is hidden with GONE, so only the
                                // intensity levels that have minutes are drawn.
                                if (totalVigorousMinWeek > 0) {
                                    mViewWeeklyVigorousProgressBar.setVisibility(View.VISIBLE);
                                } else {
                                    mViewWeeklyVigorousProgressBar.setVisibility(View.GONE);
                                }

                                if (totalModerateMinWeek > 0) {
                                    mViewWeeklyModerateProgressBar.setVisibility(View.VISIBLE);
                                } else {
                                    mViewWeeklyModerateProgressBar.setVisibility(View.GONE);
                                }

                                mViewWeeklyGoalIndicator.setVisibility(View.GONE);
                                // The drawables are looked up by name at run time. getIdentifier
                                // returns 0 when no such drawable exists.
                                mViewWeeklyModerateProgressBar.setBackgroundResource(getActivity().getResources().getIdentifier("progress_moderate_shape", "drawable", getActivity().getPackageName()));
                                mViewWeeklyVigorousProgressBar.setBackgroundResource(getActivity().getResources().getIdentifier("progress_vigorous_shape", "drawable", getActivity().getPackageName()));
                                animateViewProgressBar(mViewWeeklyBgProgressBar, mViewWeeklyModerateProgressBar, mViewWeeklyVigorousProgressBar, totalModerateMinWeek, totalVigorousMinWeek, fGoal);
                                mViewWeeklyModerateProgressBar.invalidate();
                                mViewWeeklyVigorousProgressBar.invalidate();
                            }
                        });
                    }
                });

                Logger.debug(IntensityMinsFragment.class, "" + String.valueOf(weeklyMinsList) + "," + m_moderate_min_week + "," + m_vigorous_min_week);
            } else {
                //No of days remain for current week - Sunday - Saturday
                int totalDaysRemain = 7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                if (totalDaysRemain < 0)
                    totalDaysRemain = 0;

                String sTotalDaysRemainLabel = MessageFormat.format(getActivity().getString(R.string.lbl_weekly_remain_days), totalDaysRemain);
                lblWeeklyRemainDay.setText(GeneralUtil.fromHtml(sTotalDaysRemainLabel));

                lblWeeklyTotalMins.setText("0");
                imgDashboardStarIcon.setVisibility(View.GONE);
                mViewWeeklyModerateProgressBar.setVisibility(View.INVISIBLE);
                mViewWeeklyVigorousProgressBar.setVisibility(View.INVISIBLE);
                mViewWeeklyGoalIndicator.setVisibility(View.GONE);
                //render the goal object
                String sGoalText = MessageFormat.format(getActivity().getString(R.string.intensity_mins_weekly_goal), max);
                lblGoal.setText(GeneralUtil.fromHtml(sGoalText));
            }
        }

    }

    /**
     * ANIMATE indicator progressbar with given duration
     */
    private void animateViewProgressBar(final View bgProgressBar, View progressBar, View progressBarTop, float progress, float progress2, float max) {
        // progress is the moderate minutes, progress2 the vigorous minutes and max the goal. A
        // nonzero moderate value below 4 is raised by 4 so a tiny bar stays visible (2 becomes 6).
        // Otherwise moderate is capped at the goal. Vigorous is raised the same way only when
        // moderate is 0, and it is never capped. Both widths come from calculateViewProgressLength
        // using the background bar's width and grow over 1000 ms.
        int barWidth = bgProgressBar.getWidth();
        //if the progress greater then 0 then the minimum progress to show is (0 + 4)
        if (progress > 0 && progress < 4) {
            progress = progress + 4;
        } else {
            if (progress > max) {
                progress = max;
            }
        }
        if (progress == 0 && progress2 > 0 && progress2 < 4) {
            progress2 = progress2 + 4;
        }

        int extraWidth = GeneralUtil.calculateViewProgressLength(barWidth, progress, max);
        ResizeWidthAnimation anim = new ResizeWidthAnimation(progressBar, extraWidth);
        anim.setDuration(1000);
        progressBar.startAnimation(anim);
        progressBar.requestLayout();


        int barWidth2 = GeneralUtil.calculateViewProgressLength(barWidth, progress2, max);
        ResizeWidthAnimation anim2 = new ResizeWidthAnimation(progressBarTop, barWidth2);
        anim2.setDuration(1000);
        progressBarTop.startAnimation(anim2);
        progressBarTop.requestLayout();


    }

    /**
     * ANIMATE indicator progressbar with given duration
     */
    private void animateViewProgressBar(final View bgProgressBar, View progressBar, float progress, float max) {
        // A single-bar form of the same animation, with no minimum bump and no cap at the goal.
        int barWidth = bgProgressBar.getWidth();
        int extraWidth = GeneralUtil.calculateViewProgressLength(barWidth, progress, max);
        ResizeWidthAnimation anim = new ResizeWidthAnimation(progressBar, extraWidth);
        anim.setDuration(1000);
        progressBar.startAnimation(anim);
        progressBar.requestLayout();
    }


    /**
     * doInBackground only queues the refresh steps on the UI thread and returns an empty string,
     * so the chart, date, logs and goal are all updated on the main thread. The loading indicator
     * shown in onPreExecute is hidden 150 ms after onPostExecute.
     */
    private class refreshIntensityMins extends AsyncTask<Boolean, Void, String> {

        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        protected void onPostExecute(String result) {
            // Hide the loading indicator after a short delay
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        //Function that run on background thread
        protected String doInBackground(final Boolean... booleans) {

            // If the fragment has been detached, nothing is refreshed and the task still finishes,
            // so the indicator is still hidden.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshChart();
                        refreshDate();
                        refereshLogs();

                        // The Boolean argument decides whether the weekly goal is redrawn. Every
                        // execute call here passes true.
                        if (booleans[0]) {
                            initWeeklyGoal();
                        }
                    }
                });
            }
            return "";
        }

    }
}
