/*
 * Shows one week of fasting blood glucose readings for the date passed in the RECORD_DATE
 * argument. It draws a scatter chart split into a normal and a high series, summary counts with a
 * percentage, the latest fasting measurement and a list of that week's logs. onCreateView reads
 * the date, binds views, builds the controllers, sets labels and listeners, and configures the
 * chart. The last step of chart setup starts an AsyncTask that posts refreshChart,
 * setLastMeasuredBgm and refreshLogs to the UI thread in that order. These methods share the
 * bgmDataList field, the cached data sets and the last highlight pixel position.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.widget.CustomBgmMarkerView;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BGMFastingWeeklyFragment extends IxsanexBaseFragmentNative {
    public static final String RECORD_DATE = "RECORD_DATE";
    public static final String TAG_LOG = "BGMFastingWeeklyFragment";
    private View mView;
    private ScatterChart scatterChart;
    /**
     * The last normal (set1) and high (set2) series built by createChartData. They are kept so
     * revertChart can rebuild the chart data after a selection is cleared without styling the
     * series again.
     */
    private ScatterDataSet set1;
    private ScatterDataSet set2;
    private TextView lblChartEmptyLabel;
    private TextView lblLastMeasureDate;
    private TextView lblLastMeasured;
    private TextView lblMeasureTime;
    private TextView lblMeasureResult;
    /**
     * Pixel position of the last highlighted point, written by onValueSelected and passed to the
     * marker view built on the next layout pass.
     */
    private float xValue;
    private float yValue;
    private Integer readingResultInt;
    private TextView totalReading;
    private TextView totalNormal;
    private TextView totalHigh;
    private TextView readingResult;
    private TextView readingResultDescription;
    private Integer totalReadingInt;
    private Integer totalNormalInt;
    private Integer totalHighInt;
    private ImageView mImgInfoIconImage;
    private TextView mLblChartYAxisLabel;
    private TextView mLblPbgl;
    private TextView mLblMeasuredResult;

    /**
     * Date from the fragment arguments that selects the week. It stays null if no arguments were
     * given, and is passed unchanged to every controller query.
     */
    private String queryDate;

    BGMData bgmData = new BGMData();
    List<BGMData> bgmDataList = new ArrayList<>();
    /**
     * Result of countReadings, read by position: 0 normal, 1 high, 2 total, 3 the percentage shown
     * with a " %" suffix.
     */
    List<Integer> integerList = new ArrayList<>();

    private RecyclerViewEmptySupport logsGroup;
    private BGMDataController bgmDataController;
    private BgmFastingWeeklyController bgmFastingWeeklyController;
    private BgmWeeklyLogsListAdapter bgmWeeklyLogsListAdapter;

    private ConfigFeatureManager manager;

    public BGMFastingWeeklyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated, and none of the setup below runs.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.history_bgm_fasting_weekly, container, false);

        //read arguments
        passingBundleData();

        //initialized view component
        initializedViewComponent(mView);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Y-axis limit lines at fixed values. labelNormal and labelHigh carry only text and use zero
     * line width. limitLineNormal and limitLineHigh are drawn lines that refreshChart adds only
     * while the week has data.
     */
    LimitLine limitLineNormal = new LimitLine(5);
    LimitLine labelNormal = new LimitLine(6);
    LimitLine limitLineHigh = new LimitLine(10);
    LimitLine labelHigh = new LimitLine(11);

    /**
     * read the selected date from the fragment arguments
     */
    private void passingBundleData() {
        if (getArguments() != null) {
            queryDate = getArguments().getString(RECORD_DATE);
            Logger.info(BGMFastingWeeklyFragment.class, "passingBundleData: selected date: " + queryDate);
        }
    }

    /**
     * init the view component
     *
     * @param mView
     */
    private void initializedViewComponent(View mView) {
        // Order matters here. initView must run first because renderViewData uses manager and the
        // label views. The controllers must exist before initChart, because initChart starts the
        // task that queries them.
        initView(mView);
        initController();
        renderViewData();
        setListeners();
        initChart();
    }

    private void initController() {
        bgmDataController = new BGMDataController(getActivity());
        bgmFastingWeeklyController = new BgmFastingWeeklyController(getActivity());
    }

    private void renderViewData() {
        // The HTML beta strings are used only when the beta feature flag and the tracker check are
        // both true. Every other combination falls back to the plain strings, with the axis label
        // lowercased.
        if (manager.enableGloBeta()) {
            if (IxsanexCache.getInstance().isGloTracker()) {
                mLblChartYAxisLabel.setText(Html.fromHtml(getString(R.string.lbl_readings_beta)));
                mLblPbgl.setText(Html.fromHtml(getString(R.string.lbl_pbgl_beta)));
                mLblMeasuredResult.setText(Html.fromHtml(getString(R.string.lbl_pbgl_result_beta)));
            } else {
                mLblChartYAxisLabel.setText(getString(R.string.lbl_readings).toLowerCase());
                mLblPbgl.setText(getString(R.string.lbl_pbgl));
                mLblMeasuredResult.setText(getString(R.string.lbl_pbgl_result));
            }
        } else {
            mLblChartYAxisLabel.setText(getString(R.string.lbl_readings).toLowerCase());
            mLblPbgl.setText(getString(R.string.lbl_pbgl));
            mLblMeasuredResult.setText(getString(R.string.lbl_pbgl_result));
        }

        // Vertical list layout for the weekly log rows that refreshLogs fills.
        LinearLayoutManager horizontalLayoutMgr = new LinearLayoutManager(getActivity());
        horizontalLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        logsGroup.setLayoutManager(horizontalLayoutMgr);
    }

    /**
     * set listeners
     */
    private void setListeners() {
        scatterChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                float dpEntryX = e.getX();
                float dpEntryY = e.getY();

                // The result of this transform is not kept. Only the highlight pixel coordinates
                // stored just below change state, and the rest of this callback only logs.
                scatterChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(dpEntryX, dpEntryY);

                // These pixel coordinates are what the marker created in refreshChart receives. A
                // marker built after this selection therefore starts from this point.
                xValue = h.getXPx();
                yValue = h.getYPx();

                Logger.debug(BGMFastingWeeklyFragment.class, "#BgmNonFasting point " + dpEntryX + " , " + dpEntryY);

                float pixelsHighlightPointX = h.getXPx();
                float pixelsHighlightPointY = h.getYPx();

                float entryPointX = e.getX();
                float entryPointY = e.getY();

                Logger.debug(BGMFastingWeeklyFragment.class, "#BgmNonFasting second point " + pixelsHighlightPointX + " , " + pixelsHighlightPointY + "entry :" + entryPointX + "," + entryPointY);

                float offSetX = scatterChart.getMarker().getOffset().getX();
                float offSetY = scatterChart.getMarker().getOffset().getY();

                Logger.debug(BGMFastingWeeklyFragment.class, "#BgmNonFasting marker:  " + offSetX + " , " + offSetY);

                float xValueMarker = BGMFastingWeeklyFragment.this.xValue;
                float yValueMarker = BGMFastingWeeklyFragment.this.yValue;

                Logger.debug(BGMFastingWeeklyFragment.class, "#BgmNonFasting value " + xValueMarker + " , " + yValueMarker);
            }

            @Override
            public void onNothingSelected() {
                // Tapping empty space rebuilds the chart data from the cached series, so the chart
                // shows the plain data again without a highlight.
                revertChart();
            }
        });


        mImgInfoIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the info page in the home content frame with an empty argument bundle. The
                // tag lets the page be found later.
                BGMInfoPageFragment bgmInfoPage = new BGMInfoPageFragment();
                Bundle arg = new Bundle();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, bgmInfoPage, "BGM_INFO_PAGE_FRAGMENT", false, arg);
            }
        });
    }

    private void initView(View view) {
        scatterChart = view.findViewById(R.id.scatterChart);
        lblChartEmptyLabel = view.findViewById(R.id.lblChartEmptyLabel);
        lblLastMeasureDate = view.findViewById(R.id.lblLastMeasuredDate);
        lblLastMeasured = view.findViewById(R.id.lblLastMeasured);
        lblMeasureTime = view.findViewById(R.id.lblMeasuredTime);
        lblMeasureResult = view.findViewById(R.id.lblMeasureResultValue);
        totalReading = view.findViewById(R.id.numberOfTotalReadings);
        totalNormal = view.findViewById(R.id.numberOfTotalNormal);
        totalHigh = view.findViewById(R.id.numberOfTotalHigh);
        readingResult = view.findViewById(R.id.numberOfResult);
        readingResultDescription = view.findViewById(R.id.lblNumberOfResult);

        mImgInfoIconImage = view.findViewById(R.id.imgInfoIconImg);

        logsGroup = view.findViewById(R.id.bgmLogsGroup);
        // The feature manager must be created here, before renderViewData asks it for the beta
        // flag.
        manager = new ConfigFeatureManager("https://live.example/api");
        mLblChartYAxisLabel = view.findViewById(R.id.lblChartYAxisLabel);
        mLblPbgl = view.findViewById(R.id.lblPbgl);
        mLblMeasuredResult = view.findViewById(R.id.lblMeasuredResult);
    }

    private void initChart() {
        scatterChart.setDrawGridBackground(false);
        scatterChart.setDrawBorders(false);
        scatterChart.getDescription().setEnabled(false);
        scatterChart.setPinchZoom(true);
        scatterChart.setDoubleTapToZoomEnabled(false);
        scatterChart.setDragEnabled(true);
        // Pinch zoom is turned on, but scaling and double-tap zoom are off, so in practice the
        // user can only drag.
        scatterChart.setScaleEnabled(false);
        scatterChart.animateY(1000);
        scatterChart.setTouchEnabled(true);

        YAxis rightAxis = scatterChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = scatterChart.getLegend();
        l.setEnabled(false);

        scatterChart.setNoDataText("");
        YAxis leftAxis = scatterChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setGranularityEnabled(true);
        // Steps of 5 with labels hidden: the y scale is read through the limit-line texts instead
        // of tick labels.
        leftAxis.setGranularity(5);
        leftAxis.setAxisLineColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
        leftAxis.setSpaceBottom(5);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setValueFormatter(new BGMYAxisFormatter());
        leftAxis.setTextSize(9f);

        //label for normal
        leftAxis.addLimitLine(labelNormal);
        labelNormal.setLabel(getString(R.string.normal));
        labelNormal.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        labelNormal.setTextSize(11f);
        labelNormal.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
        labelNormal.setLineColor(GeneralUtil.getColor(R.color.alarm_list_bg_enabled, getActivity()));
        labelNormal.setLineWidth(0f);

        //label for high
        leftAxis.addLimitLine(labelHigh);
        labelHigh.setLabel(getString(R.string.high));
        labelHigh.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        labelHigh.setTextSize(11f);
        labelHigh.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
        labelHigh.setLineColor(GeneralUtil.getColor(R.color.alarm_list_bg_enabled, getActivity()));
        labelHigh.setLineWidth(0f);


        // The font is loaded from assets only while the fragment is attached to an activity,
        // because the asset manager comes from the activity.
        if (getActivity() != null) {
            leftAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));
            labelNormal.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));
            labelHigh.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));
        }

        /**************************** X axis properties ************************** */
        XAxis xAxis = scatterChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2);
        xAxis.setTextSize(11f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setSpaceMax(0.2f);
        if (getActivity() != null) {
            xAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));
        }

        limitLineNormal.setLineColor(GeneralUtil.getColor(R.color.profile_about_tutorial_box_bg, getActivity()));
        limitLineHigh.setLineColor(GeneralUtil.getColor(R.color.profile_about_tutorial_box_bg, getActivity()));
        // Limit lines are drawn behind the points so the threshold bands never cover a reading.
        leftAxis.setDrawLimitLinesBehindData(true);

        // to adjust init zoom
        scatterChart.setScaleMinima(1, 1);
        scatterChart.getViewPortHandler().refresh(new Matrix(), scatterChart, true);

        // Starts the refresh task after all chart settings are in place, so the first render
        // already uses this configuration.
        new refreshBgmNonFasting().execute(true);

    }

    /**
     * Loads the week for the given date and redraws the chart and summary counts. It also arms a
     * one-shot layout listener that rebuilds the marker. It does nothing when the fragment is
     * detached. The y range is fixed at 0 to 15 whether or not data exists.
     */
    public void refreshChart(String queryDate) {
        if (getActivity() != null) {
            bgmDataList = bgmFastingWeeklyController.getCurrentWeekBgmFastingData(queryDate);

            // Counters start at zero so an empty week shows 0 values even though the count block
            // below is skipped.
            totalReadingInt = totalNormalInt = totalHighInt = 0;

            YAxis yAxis = scatterChart.getAxisLeft();
            yAxis.setAxisMinimum(0);
            yAxis.setAxisMaximum(15);

            // Empty or null week: hides the chart content, removes the drawn threshold lines and
            // disables touch, so no marker can appear. It also writes the "no data" texts that
            // setLastMeasuredBgm may later overwrite if an older fasting reading exists.
            if (bgmDataList == null || bgmDataList.isEmpty()) {
                lblChartEmptyLabel.setVisibility(View.VISIBLE);

                //unhighlight
                scatterChart.highlightValue(null);

                yAxis.removeLimitLine(limitLineNormal);
                yAxis.removeLimitLine(limitLineHigh);

                scatterChart.clear();
                scatterChart.setTouchEnabled(false);

                totalReading.setText(Integer.toString(0));
                totalNormal.setText(Integer.toString(0));
                totalHigh.setText(Integer.toString(0));

                readingResult.setVisibility(View.GONE);
                readingResultDescription.setText(R.string.lbl_no_readings);

                lblLastMeasured.setText(R.string.lbl_no_last_measured);
                lblMeasureResult.setText(R.string.lbl_no_data);
            } else {
                scatterChart.clear();
                scatterChart.setTouchEnabled(true);
                lblChartEmptyLabel.setVisibility(View.GONE);
                lblMeasureTime.setVisibility(View.VISIBLE);

                // The contains check stops the threshold lines being added twice when refreshChart
                // runs again for a week that has data.
                if (!yAxis.getLimitLines().contains(limitLineNormal)) {
                    yAxis.addLimitLine(limitLineNormal);
                    yAxis.addLimitLine(limitLineHigh);
                }
            }

            // to adjust init zoom
            scatterChart.setScaleMinima(1, 0);
            scatterChart.getViewPortHandler().refresh(new Matrix(), scatterChart, true);

            int labelCount = scatterChart.getXAxis().getLabelCount();
            Logger.debug(BGMFastingWeeklyFragment.class, labelCount + "label count");

            createChartData(bgmDataList);

            // The later minimum and maximum calls leave the range at -0.75 to 6.75. This fits
            // seven day slots at x = 0 through 6 with a 0.75 margin on each side, so edge points
            // are not clipped.
            XAxis xAxis = scatterChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(6f);
            xAxis.setAxisMinimum(-0.75f);
            xAxis.setAxisMaximum(6.75f);
            xAxis.setSpaceMin(0.2f);
            xAxis.setSpaceMax(0.2f);
            // The week's date labels come from the same query date, and the x formatter maps each
            // slot index to its label.
            List<String> labels = bgmDataController.getDateLabels(getContext(), BGMDataController.MenuType.week, queryDate);
            xAxis.setValueFormatter(new BGMXAxisFormatter(labels));
            scatterChart.animateY(1000);
            scatterChart.invalidate();

            ViewTreeObserver vto = scatterChart.getViewTreeObserver();
            // The marker needs the chart's measured height, which is only known after layout. This
            // one-time listener is added on every refresh and rebuilds the marker on the next
            // layout pass using the current list, date and selected pixel position.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scatterChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getActivity() != null) {
                        if (bgmDataList != null) {
                            CustomBgmMarkerView mv = new CustomBgmMarkerView(getActivity(), R.layout.bgm_marker_view, scatterChart.getHeight(), bgmDataList, queryDate, xValue, yValue);
                            mv.setChartView(scatterChart);
                            scatterChart.setMarker(mv);
                        } else {
                            // With no list there is nothing for the marker to describe, so touch
                            // stays off instead.
                            scatterChart.setTouchEnabled(false);
                        }
                    }
                }
            });

            // This block is reached for an empty non-null list too. In that case countReadings
            // decides what the counters show, and the result label is made visible again.
            if (bgmDataList != null) {
                integerList = bgmFastingWeeklyController.countReadings(bgmDataList);
                totalNormalInt = integerList.get(0);
                totalHighInt = integerList.get(1);
                totalReadingInt = integerList.get(2);
                readingResultInt = integerList.get(3);

                // High wins only when strictly more. For example, 3 high and 3 normal shows the
                // normal text and color, while 4 high and 3 normal shows the high one.
                if (totalHighInt > totalNormalInt) {
                    readingResultDescription.setText(R.string.reading_bgm_high);
                    readingResult.setTextColor(GeneralUtil.getColor(R.color.bgm_high, getActivity()));
                } else {
                    readingResultDescription.setText(R.string.reading_bgm_normal);
                    readingResult.setTextColor(GeneralUtil.getColor(R.color.circle_color_measure_bgm, getActivity()));
                }

                totalReading.setText(Integer.toString(totalReadingInt));
                totalNormal.setText(Integer.toString(totalNormalInt));
                totalHigh.setText(Integer.toString(totalHighInt));
                readingResult.setText(Integer.toString(readingResultInt) + " %");
                readingResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits the week into normal and high entries through the controller. When the chart already
     * holds data, it updates the first two data sets in place and clears the chart if either list
     * is empty. Otherwise it builds a new ScatterData from only the non-empty series.
     */
    private void createChartData(List<BGMData> bgmDataList) {
        List<Entry> dataSetNormal = bgmFastingWeeklyController.createEntriesWeeklyNormal(bgmDataList);
        List<Entry> dataSetHigh = bgmFastingWeeklyController.createEntriesWeeklyHigh(bgmDataList);

        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();


        if (scatterChart.getData() != null && scatterChart.getData().getDataSetCount() > 0) {

            int listSize = dataSetNormal.size();
            int listSize1 = dataSetHigh.size();
            Logger.debug(BGMFastingWeeklyFragment.class, "#BgmNonFasting has bar data" + listSize + listSize1);

            // In-place updates assume the existing data has a set at index 0 and at index 1, in
            // that order: normal, then high.
            set1 = (ScatterDataSet) scatterChart.getData().getDataSetByIndex(0);
            set2 = (ScatterDataSet) scatterChart.getData().getDataSetByIndex(1);

            if (dataSetNormal == null || dataSetNormal.size() == 0 || dataSetHigh == null || dataSetHigh.size() == 0) {
                scatterChart.setData(null);
            } else {
                set1.setValues(dataSetNormal);
                set2.setValues(dataSetHigh);
                scatterChart.getData().notifyDataChanged();
            }


            scatterChart.notifyDataSetChanged();

        } else {

            int listSize = dataSetNormal.size();
            int listSize1 = dataSetHigh.size();
            Logger.debug(BGMFastingWeeklyFragment.class, "#BgmNonFasting no bar data " + listSize + listSize1);

            // When only one list is empty, only the other series is added. With both empty, an
            // empty ScatterData is still set.
            if (dataSetNormal == null && dataSetHigh == null) {
                scatterChart.setData(null);
            } else {

                if (!dataSetNormal.isEmpty()) {
                    set1 = new ScatterDataSet(dataSetNormal, "");
                    set1.setColors(GeneralUtil.getColor(R.color.circle_color_measure_bgm, getActivity()));
                    set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

                    // Larger dots on dense screens. For example, density 3.0 gives size 30 and
                    // density 2.0 gives 15, because the test is strictly greater than 2.
                    if (metrics.density > 2) {
                        set1.setScatterShapeSize(30f);
                    } else {
                        set1.setScatterShapeSize(15f);
                    }

                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set1.setDrawValues(false);
                    set1.setHighLightColor(GeneralUtil.getColor(R.color.history_chart_goal_line_img, getActivity()));
                    set1.setHighlightLineWidth(1);
                    set1.setDrawHorizontalHighlightIndicator(false);
                    // Only a vertical highlight line is drawn, marking the selected day's slot
                    // rather than the value.
                    set1.setDrawVerticalHighlightIndicator(true);


                    dataSets.add(set1); // normal value
                }

                if (!dataSetHigh.isEmpty()) {

                    set2 = new ScatterDataSet(dataSetHigh, "");
                    set2.setColors(GeneralUtil.getColor(R.color.bgm_high, getActivity()));
                    set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

                    if (metrics.density > 2) {
                        set2.setScatterShapeSize(30f);
                    } else {
                        set2.setScatterShapeSize(15f);
                    }
                    set2.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set2.setDrawValues(false);
                    set2.setHighLightColor(GeneralUtil.getColor(R.color.history_chart_goal_line_img, getActivity()));
                    set2.setHighlightLineWidth(1);
                    set2.setDrawHorizontalHighlightIndicator(false);
                    set2.setDrawVerticalHighlightIndicator(true);
                    dataSets.add(set2); // high value
                }

                ScatterData data = new ScatterData(dataSets);
                scatterChart.setData(data);
            }
        }
    }


    /**
     * Fills the log list for the week and replaces the shared bgmDataList. Because this runs last
     * in the refresh task, later readers such as revertChart and the marker listener see the list
     * it leaves.
     */
    public void refreshLogs(String queryDate) {
        if (getActivity() != null) {
            logsGroup.removeAllViews();
            bgmDataList = bgmFastingWeeklyController.getCurrentWeekBgmFastingData(queryDate);
            String log = String.valueOf(bgmDataList);
            Logger.info(BGMFastingWeeklyFragment.class, "logging :  " + log + queryDate);

            // An empty week becomes a one-item list holding a blank BGMData, so the adapter always
            // has one row to render, presumably its empty-state row.
            if (bgmDataList == null || bgmDataList.size() == 0) {
                bgmDataList = new ArrayList<>();
                BGMData bgmData = new BGMData();
                bgmDataList.add(bgmData);
            }

            // The adapter is created once and then reused. Later refreshes swap its list and
            // notify it, so the RecyclerView keeps the same adapter.
            if (bgmWeeklyLogsListAdapter == null) {
                bgmWeeklyLogsListAdapter = new BgmWeeklyLogsListAdapter(getActivity(), this, bgmDataList);
                logsGroup.setAdapter(bgmWeeklyLogsListAdapter);
            } else {
                bgmWeeklyLogsListAdapter.setBgmDataList(bgmDataList);
                bgmWeeklyLogsListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Shows the most recent fasting reading overall, not limited to the selected week. If the
     * controller returns null, the labels keep whatever refreshChart set.
     */
    public void setLastMeasuredBgm() {
        if (getActivity() != null) {
            bgmData = bgmDataController.getLastBgmFastingData();

            if (bgmData != null) {

            if (GeneralUtil.isChineseLocale()) {
                // The first 19 characters of the start date are exactly the length of the
                // "yyyy-MM-dd'T'HH:mm:ss" pattern. Anything after the seconds, such as a fraction
                // or zone, is dropped before parsing.
                lblLastMeasureDate.setText(GeneralUtil.convertDateFormat(String.valueOf(bgmData.getStartDate().substring(0, 19)), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE));
            } else {
                lblLastMeasureDate.setText(GeneralUtil.convertDateFormat(String.valueOf(bgmData.getStartDate().substring(0, 19)), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", Locale.ENGLISH));
            }

                lblLastMeasured.setText(R.string.lbl_last_measure_fasting);

                // time format 0 is 12-hour
                if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {

                    if (GeneralUtil.isChineseLocale()) {
                        // In the Chinese layout the AM/PM marker comes before the hour ("ahh:mm").
                        // The English layout puts it after ("hh:mm a").
                        lblMeasureTime.setText(GeneralUtil.convertDateFormat(String.valueOf(bgmData.getStartDate().substring(0, 19)), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE));
                    } else {
                        lblMeasureTime.setText(GeneralUtil.convertDateFormat(String.valueOf(bgmData.getStartDate().substring(0, 19)), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH));
                    }
                } else {
                    // Any time format other than 0 uses the 24-hour pattern, whatever the locale.
                    lblMeasureTime.setText(GeneralUtil.convertDateFormat(String.valueOf(bgmData.getStartDate().substring(0, 19)), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH));
                }

                lblMeasureTime.setVisibility(View.VISIBLE);

                //add color code if normal or high
                if (bgmData.getBgmStatus().ordinal() == 0) {
                    lblMeasureResult.setText(R.string.normal);
                    lblMeasureResult.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
                } else {
                    lblMeasureResult.setText(R.string.high);
                    lblMeasureResult.setTextColor(GeneralUtil.getColor(R.color.bgm_high, getActivity()));
                }
            }
        }
    }

    /**
     * Rebuilds chart data from the cached set1 and set2. It decides which series to include by
     * recomputing entries from the current bgmDataList, so both must describe the same week.
     * Setting fresh data also drops the current highlight.
     */
    private void revertChart() {
        List<Entry> dataSetNormal;
        List<Entry> dataSetHigh;
        ScatterData data;
        dataSetNormal = bgmFastingWeeklyController.createEntriesWeeklyNormal(bgmDataList);
        dataSetHigh = bgmFastingWeeklyController.createEntriesWeeklyHigh(bgmDataList);
        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();

        if (!dataSetNormal.isEmpty()) {
            dataSets.add(set1);
        }
        if (!dataSetHigh.isEmpty()) {
            dataSets.add(set2);
        }
        data = new ScatterData(dataSets);
        scatterChart.setData(data);
        scatterChart.notifyDataSetChanged();

        scatterChart.invalidate();
    }

    /**
     * Wraps the three refresh calls with a loading indicator. The indicator appears before the
     * work starts and is hidden after a short delay.
     */
    private class refreshBgmNonFasting extends AsyncTask<Boolean, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(final String result) {
            // The 150 ms delay keeps the indicator up briefly after the task ends, giving the UI
            // work posted from doInBackground time to run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(Boolean... params) {
            if (getActivity() != null) {
                // The view updates must happen on the UI thread, so the background step only posts
                // them. refreshChart runs before setLastMeasuredBgm so the latest-reading text can
                // replace the empty-week text.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshChart(queryDate);
                        setLastMeasuredBgm();
                        refreshLogs(queryDate);
                    }
                });
            }
            // The result string is not read; onPostExecute only hides the indicator.
            return "";
        }
    }

}
