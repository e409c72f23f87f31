/*
 * Shows a user's fasting blood-glucose readings for one month or one year as a stacked bar chart,
 * an expandable log list, totals for normal and high readings, and the last fasting reading.
 * onCreateView reads the date and mode from the arguments, binds the views, creates the two
 * controllers and sets the labels. initChart then configures the chart and starts refreshBgm,
 * which runs refreshLogs and then refreshChart on the UI thread. refreshLogs builds the group
 * list, child map and date labels that refreshChart plots and that its marker reads. refreshChart
 * ends by refreshing the summary and labels. In month mode, the static drawXAxisValue and the
 * inner MyXAxisRenderer draw each x-axis label split over two lines.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.BgmChildItem;
import com.ixsanex.ixsanex.model.BgmGroupItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.IntensityMins.IntensityMinsXAxisFormatter;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.widget.CustomBgmMarkerViewMonthly;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose state is filled in step by step: arguments first, then views and controllers,
 * then chart data. Most methods depend on fields that earlier steps set.
 */
public class BGMFastingFragment extends IxsanexBaseFragmentNative {

    /**
     * Scratch buffers shared by every drawXAxisValue call. Each call overwrites them, so they hold
     * only the measurements of the most recent label.
     */
    private static Rect mDrawTextRectBuffer = new Rect();
    private static android.graphics.Paint.FontMetrics mFontMetricsBuffer = new android.graphics.Paint.FontMetrics();
    private View mView;
    private BGMDataController bgmDataController;
    private TextView lblChartEmptyLabel, mLblNumberOfTotalReadings, mLblNumberOfTotalNormal, mLblNumberOfTotalHigh,
            mlblNumberOfResult, mNumberOfResult, mLblLastMeasuredDate, mLblLastMeasured,
            mLblMeasuredTime, mLblMeasureResultValue, mlblChartYAxisLabel, mLblPbgl, mLblMeasuredResult;
    private ViewGroup mViewGroupMenuDate, mViewGroupTotalReadings, mViewGroupNumberOfResult, mViewGroupLastMeasured;
    private BarChart barChart;
    /**
     * Argument key for the query date string that the controllers use to select the month or year
     * shown.
     */
    public static final String RECORD_DATE = "RECORD_DATE";
    public static final String RECORD_DATE_MONTH = "RECORD_DATE_MONTH";
    /**
     * Argument key for the mode string. passingBundleData recognises only "month" and "year".
     */
    public static final String MENU_TYPE = "MENU_TYPE";
    private BarDataSet set1, set2, set3;
    private String queryDate;
    private String menuTypeBGMFastingString;
    private float xValue, yValue;
    private BGMFastingMonthlyYearlyController bgmFastingMonthlyYearlyController;
    /**
     * Aggregated readings for the current period. refreshLogs, refreshChart and
     * refreshTotalReadingSummary each reload it for the same date and mode, so the last loader
     * wins.
     */
    List<AggBGMData> aggBGMDataList = new ArrayList<>();
    /**
     * Summary counts from the controller, read by position: 0 normal, 1 high, 2 total, 3
     * percentage.
     */
    List<Integer> totalReadingSummaryList = new ArrayList<>();
    private ExpandableListView mBgmLogListView;
    private ImageView mImgInfoIconImage;
    /**
     * Chart groups built by refreshLogs. They are plotted by createChartData and passed to the
     * marker in refreshChart.
     */
    private List<BgmGroupItem> bgmGroupItemList;
    /**
     * Child rows per group position, consumed by BgmLogsListAdapter. It stays an empty map when
     * there are no groups.
     */
    private HashMap<Integer, List<BgmChildItem>> bgmChildItemMap;
    private BgmLogsListAdapter bgmLogsListAdapter;
    /**
     * X-axis labels for the period, set by refreshLogs. Their count fixes the x-axis maximum in
     * refreshChart.
     */
    private List<String> dateLabels;
    private ScrollView mainScrollView;
    private ConfigFeatureManager manager;

    public static final String TAG_LOG = "BGMFastingFragment";
    public BGMDataController.MenuType menuType;
    public MenuType menuTypeBGMFasting;

    /**
     * Display modes. Only month and year are selected by passingBundleData and handled by the
     * refresh methods.
     */
    public enum MenuType {
        week,
        month,
        year,
    }

    BGMData bgmData = new BGMData();

    public BGMFastingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // passingBundleData must run before initializedViewComponent, because initChart reads
        // queryDate and menuTypeBGMFasting while it sets up the chart and starts the refresh.
        mView = inflater.inflate(R.layout.history_bgm_fasting, container, false);
        passingBundleData();
        initializedViewComponent(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Copies the date and mode from the arguments. Without arguments, both stay null.
     */
    private void passingBundleData() {
        if (getArguments() != null) {
            queryDate = getArguments().getString(RECORD_DATE);
            menuTypeBGMFastingString = getArguments().getString(MENU_TYPE);
            // Only "month" and "year" set the mode. Any other string leaves menuTypeBGMFasting
            // unset, so no month or year branch runs later.
            if (menuTypeBGMFastingString.equals("month")) {
                menuTypeBGMFasting = MenuType.month;
            } else if (menuTypeBGMFastingString.equals("year")) {
                menuTypeBGMFasting = MenuType.year;
            }
            Logger.info(BGMFastingFragment.class, "passingBundleData: " + "selected date: " + queryDate);
        }

    }


    /**
     * Both controllers are built from the activity. refreshLogs, refreshChart and the summary code
     * use them to load data, build entries and create the list models.
     */
    private void initController() {
        bgmDataController = new BGMDataController(getActivity());
        bgmFastingMonthlyYearlyController = new BGMFastingMonthlyYearlyController(getActivity());

    }

    /**
     * Looks up every view once and caches it in a field. Later methods assume these lookups
     * succeeded.
     */
    private void initView(View view) {
        mViewGroupMenuDate = (ViewGroup) mView.findViewById(R.id.viewGroupMenuDate);
        mlblChartYAxisLabel = (TextView) mView.findViewById(R.id.lblChartYAxisLabel);

        mViewGroupTotalReadings = (ViewGroup) mView.findViewById(R.id.totalReadings);
        mViewGroupNumberOfResult = (ViewGroup) mView.findViewById(R.id.viewGroupNumberOfResult);
        lblChartEmptyLabel = (TextView) view.findViewById(R.id.lblChartEmptyLabel);
        // These three totals, and the two labels below, are looked up inside their container
        // groups, not in the whole layout.
        mLblNumberOfTotalReadings = (TextView) mViewGroupTotalReadings.findViewById(R.id.numberOfTotalReadings);
        mLblNumberOfTotalNormal = (TextView) mViewGroupTotalReadings.findViewById(R.id.numberOfTotalNormal);
        mLblNumberOfTotalHigh = (TextView) mViewGroupTotalReadings.findViewById(R.id.numberOfTotalHigh);
        mlblNumberOfResult = (TextView) mViewGroupNumberOfResult.findViewById(R.id.lblNumberOfResult);
        mNumberOfResult = (TextView) mViewGroupNumberOfResult.findViewById(R.id.numberOfResult);


        mLblLastMeasuredDate = (TextView) view.findViewById(R.id.lblLastMeasuredDate);
        mLblLastMeasured = (TextView) view.findViewById(R.id.lblLastMeasured);
        mLblMeasuredTime = (TextView) view.findViewById(R.id.lblMeasuredTime);
        mLblMeasureResultValue = (TextView) view.findViewById(R.id.lblMeasureResultValue);
        mImgInfoIconImage = (ImageView) view.findViewById(R.id.imgInfoIconImg);
        mainScrollView = (ScrollView) view.findViewById(R.id.scrollView);

        mBgmLogListView = (ExpandableListView) view.findViewById(R.id.expandableBgmLogListView);
        // Removing the indicators and dividers leaves the adapter's group and child views to draw
        // all row decoration. Divider height 0 also keeps setListViewHeight's divider term at
        // zero.
        mBgmLogListView.setGroupIndicator(null);
        mBgmLogListView.setChildIndicator(null);
        mBgmLogListView.setChildDivider(getResources().getDrawable(android.R.color.white));
        mBgmLogListView.setDivider(getResources().getDrawable(android.R.color.white));
        mBgmLogListView.setDividerHeight(0);
        getActivity().getLayoutInflater();

        barChart = (BarChart) view.findViewById(R.id.barChart);
        mViewGroupLastMeasured = (ViewGroup) view.findViewById(R.id.viewGroupLastMeasured);
        mLblPbgl = (TextView) mViewGroupLastMeasured.findViewById(R.id.lblPbgl);
        mLblMeasuredResult = (TextView) mViewGroupLastMeasured.findViewById(R.id.lblMeasuredResult);


        // renderView asks this manager whether the beta labels are enabled, so it must be created
        // before renderView runs.
        manager = new ConfigFeatureManager("https://live.example/api");

    }

    /**
     * Order matters: views and manager come first for renderView and setListeners, and the
     * controllers must exist before initChart, which uses them and starts the data refresh.
     */
    private void initializedViewComponent(View view) {
        initView(view);
        initController();
        renderView();
        setListeners();
        initChart();
    }

    /**
     * Sets chart options that do not change with the data, then hands off to refreshBgm to load
     * and plot the data.
     */
    private void initChart() {
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);

        barChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(true);
        // With scaling off and dragging on, the user can pan but not zoom. setScaleMinima(1, 1)
        // below keeps the view unzoomed.
        barChart.setScaleEnabled(false);
        barChart.animateY(1000);
        barChart.setTouchEnabled(true);

        barChart.getAxisRight().setEnabled(false);

        barChart.getLegend().setEnabled(false);

        barChart.setHighlightFullBarEnabled(true);
        barChart.setHighlightPerTapEnabled(true);
        barChart.setHighlightPerDragEnabled(true);
        // An empty no-data text keeps the chart blank when there is no data. lblChartEmptyLabel
        // shows the empty message instead.
        barChart.setNoDataText("");
        barChart.fitScreen();

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);

        // The initial label count comes from the controller for the query date. Year mode replaces
        // it with 3 further down.
        leftAxis.setLabelCount(bgmFastingMonthlyYearlyController.getNumOfDaysInWeek(queryDate));

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(9f);

        // The font is loaded only while attached, because getAssets needs the activity.
        if (getActivity() != null)
            leftAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(11f);
        if (getActivity() != null)
            xAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf"));


        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        barChart.setScaleMinima(1f, 1f);
        // Resets the viewport matrix so a previous pan or zoom does not carry into the new layout.
        barChart.getViewPortHandler().refresh(new Matrix(), barChart, true);

        // month view draws two-line x-axis labels
        if (menuTypeBGMFasting == MenuType.month) {
            // Month labels are drawn by MyXAxisRenderer as two lines. The extra bottom offset
            // leaves room for the second line, which is drawn one text size lower.
            barChart.setXAxisRenderer(new MyXAxisRenderer(barChart.getViewPortHandler(),
                    xAxis,
                    barChart.getTransformer(YAxis.AxisDependency.RIGHT)));

            barChart.setExtraBottomOffset(15);
            barChart.setExtraTopOffset(50);

        } else if (menuTypeBGMFasting == MenuType.year) {
            // Year mode uses 3 y-axis labels and a larger top offset.
            leftAxis.setLabelCount(3);
            barChart.setExtraTopOffset(80);

        }
        // Data loading runs last, after every axis setting it relies on is in place.
        new refreshBgm().execute(true);
    }

    /**
     * Reloads the aggregates for the period, sets the y range and plots bgmGroupItemList against
     * dateLabels. It needs refreshLogs to have run first for the same date and mode.
     */
    public void refreshChart(String dateStart, MenuType menuType) {

        // Returns early if detached, because colours, strings and the marker all need the
        // activity.
        if(getActivity() == null){
            return;
        }
        // clear() drops the chart's data. createChartData then finds getData() null and builds a
        // fresh data set instead of updating the old one.
        barChart.clear();

        YAxis leftAxis = barChart.getAxisLeft();
        if (menuType == MenuType.month) {
            aggBGMDataList = bgmFastingMonthlyYearlyController.getCurrentTotalReadingMonthData(dateStart);
            // The fixed y maximum is 8 for month and 40 for year. With the minimum set to 0 below,
            // bars are scaled against a constant range, not fitted to the data.
            leftAxis.setAxisMaximum(8f);

        } else if (menuType == MenuType.year) {
            aggBGMDataList = bgmFastingMonthlyYearlyController.getCurrentTotalReadingYearData(dateStart);
            String json1 = new Gson().toJson(aggBGMDataList);
            Logger.info(BGMFastingFragment.class, "aggBGMDataList : " + json1);

            leftAxis.setAxisMaximum(40f);
        }

        // The empty label depends only on the aggregates. The chart itself is still rebuilt from
        // bgmGroupItemList.
        if (aggBGMDataList == null || aggBGMDataList.isEmpty()) {
            lblChartEmptyLabel.setVisibility(View.VISIBLE);
        } else {
            lblChartEmptyLabel.setVisibility(View.GONE);
        }

        leftAxis.setAxisMinimum(0f);

        barChart.setScaleMinima(1f, 1f);
        barChart.getViewPortHandler().refresh(new Matrix(), barChart, true);

        String json = new Gson().toJson(bgmGroupItemList);
        Logger.info(BGMFastingFragment.class, "kestrel : " + json);

        createChartData(bgmGroupItemList);


        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(-0.45f);
        xAxis.setAxisMaximum(6.45f);
        xAxis.setValueFormatter(new IntensityMinsXAxisFormatter(dateLabels));
        // These later calls replace the bounds just set, so the axis runs from -0.5 to
        // dateLabels.size(). For example, 12 labels give -0.5 to 12, which centres bar 0 and
        // leaves half a slot at the left edge.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(dateLabels.size());
        // Outside month mode, 12 labels are requested, one per entry of a year's labels.
        if (menuType != MenuType.month) {
            xAxis.setLabelCount(12);
        }


        barChart.animateY(1000);
        barChart.invalidate();
        // A one-time global-layout listener is added on every refresh. It rebuilds the marker with
        // the chart's current height on the next layout pass and then removes itself.
        barChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that it runs only once per refresh, even
                // though later layout passes fire it again.
                barChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(getActivity() != null){
                    // The marker is rebuilt here rather than in refreshChart, because
                    // barChart.getHeight() is only reliable after layout. It also takes the
                    // current group list.
                    if (aggBGMDataList != null) {
                        barChart.setTouchEnabled(true);
                        CustomBgmMarkerViewMonthly custom = new CustomBgmMarkerViewMonthly(getActivity(), R.layout.bgm_marker_view_monthly, barChart.getHeight(), bgmGroupItemList, xValue, yValue);
                        custom.setChartView(barChart);
                        barChart.setMarker(custom);
                    } else {
                        barChart.setTouchEnabled(false);
                    }
                }
            }
        });
        // The summary and labels are refreshed after the chart, using the same date.
        // refreshTotalReadingSummary reloads aggBGMDataList once more.
        refreshTotalReadingSummary(dateStart);
        renderView();

    }

    /**
     * Turns the group items into stacked bar entries through the controller. It either updates the
     * existing first data set or builds a new styled one.
     */
    private void createChartData(List<BgmGroupItem> entries) {
        List<BarEntry> yVals1 = bgmFastingMonthlyYearlyController.createEntries(entries);
        String s = String.valueOf(yVals1);
        Logger.info(BGMFastingFragment.class, "yVals1" + s);

        // Update path: it is used only when the chart still holds data. A null or empty entry list
        // then removes the data, so the chart shows nothing.
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            if (yVals1 == null || yVals1.size() == 0) {
                barChart.setData(null);
            } else {
                int length = yVals1.size();
                Logger.debug(BGMFastingFragment.class, "#BGMFasting has bar data" + length);

                set1.setValues(yVals1);
                barChart.getData().notifyDataChanged();
            }
            barChart.notifyDataSetChanged();

        } else {
            // Build path: only null clears the chart here. An empty but non-null list still
            // creates a data set with no bars.
            if (yVals1 == null) {
                barChart.setData(null);
            } else {

                int length = yVals1.size();
                Logger.debug(BGMFastingFragment.class, "#BGMFasting no bar data " + length);

                set1 = new BarDataSet(yVals1, "");

                // Stack labels and colours match by position. The first value of each stacked
                // entry is painted red and the second bgm_high.
                set1.setStackLabels(new String[]{"TotalNormal", "TotalHigh"});

                set1.setColors(new int[]{GeneralUtil.getColor(R.color.red,getActivity()), GeneralUtil.getColor(R.color.bgm_high,getActivity())});

                set1.setValueTextSize(10f);
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setDrawValues(false);
                // A highlight alpha of 0 makes the tapped bar look unchanged, so a tap is shown by
                // the marker, not by a tint.
                set1.setHighLightAlpha(0);
                set1.setHighLightColor(GeneralUtil.getColor(R.color.history_chart_goal_line_img,getActivity()));

                // Bars are 0.4 of an x unit wide in year mode and 0.2 in month mode, which has
                // more slots.
                float barWidth = 0.4f;
                if(menuTypeBGMFasting == MenuType.month)
                {
                    barWidth = 0.2f;

                }

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData barData = new BarData(dataSets);

                barData.setBarWidth(barWidth);

                barChart.setData(barData);
                // Fit-bars pads the x range by half a bar width so the edge bars are not cut off.
                // fitScreen then resets any zoom.
                barChart.setFitBars(true);

                barChart.fitScreen();

            }
        }
    }

    /**
     * Picks label text by feature flag. Beta strings are parsed as HTML only when the manager
     * enables them and the cached tracker check passes. Otherwise plain strings are used, with the
     * y-axis label lowercased.
     */
    private void renderView() {
        if (manager.enableGloBeta() && IxsanexCache.getInstance().isGloTracker()) {
            mlblChartYAxisLabel.setText(Html.fromHtml(getString(R.string.lbl_readings_beta)));
            mLblPbgl.setText(Html.fromHtml(getString(R.string.lbl_pbgl_beta)));
            mLblMeasuredResult.setText(Html.fromHtml(getString(R.string.lbl_pbgl_result_beta)));
        } else {
            mlblChartYAxisLabel.setText(getString(R.string.lbl_readings).toLowerCase());
            mLblPbgl.setText(getString(R.string.lbl_pbgl));
            mLblMeasuredResult.setText(getString(R.string.lbl_pbgl_result));
        }
        mBgmLogListView.setFocusable(false);
    }

    /**
     * The info icon opens BGMInfoPageFragment in the home content frame with an empty bundle.
     */
    private void setListeners() {
        mImgInfoIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BGMInfoPageFragment bgmInfoPageFragment = new BGMInfoPageFragment();
                Bundle bundle = new Bundle();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, bgmInfoPageFragment, "BGM_INFO_PAGE_FRAGMENT", false, bundle);
            }
        });

    }


    /**
     * Fills the totals panel from the period aggregates and the last-reading panel from the latest
     * fasting record. Each panel has its own branch for missing data.
     */
    private void refreshTotalReadingSummary(String dateStart) {

        if(getActivity() == null){
            return;
        }
        bgmData = bgmDataController.getLastBgmFastingData();

        if (menuTypeBGMFasting == MenuType.month) {
            aggBGMDataList = bgmFastingMonthlyYearlyController.getCurrentTotalReadingMonthData(dateStart);
        } else if (menuTypeBGMFasting == MenuType.year) {
            aggBGMDataList = bgmFastingMonthlyYearlyController.getCurrentTotalReadingYearData(dateStart);
        }

        // A null aggregate list takes the zero-count branch. An empty non-null list is still
        // passed to totalReadingSummary, which must return at least four values.
        if (aggBGMDataList != null) {
            totalReadingSummaryList = bgmFastingMonthlyYearlyController.totalReadingSummary(aggBGMDataList);
            Integer totalNormal = totalReadingSummaryList.get(0);
            Integer totalHigh = totalReadingSummaryList.get(1);
            Integer totalReadings = totalReadingSummaryList.get(2);
            Integer totalContributePercentage = totalReadingSummaryList.get(3);

            // The larger count decides the headline label and colour. On a tie the result is shown
            // as normal, for example 3 normal and 3 high.
            if (totalNormal > totalHigh) {
                mNumberOfResult.setTextColor(GeneralUtil.getColor(R.color.red,getActivity()));
                mlblNumberOfResult.setText(R.string.reading_bgm_normal);
            } else if (totalNormal < totalHigh) {
                mNumberOfResult.setTextColor(GeneralUtil.getColor(R.color.bgm_high,getActivity()));
                mlblNumberOfResult.setText(R.string.reading_bgm_high);
            } else if (totalNormal.intValue() == totalHigh.intValue()) {
                mNumberOfResult.setTextColor(GeneralUtil.getColor(R.color.red,getActivity()));
                mlblNumberOfResult.setText(R.string.reading_bgm_normal);
            }

            mNumberOfResult.setVisibility(View.VISIBLE);
            // The percentage from position 3 is shown with the percentage suffix string. For
            // example, 75 becomes 75 followed by that suffix.
            mNumberOfResult.setText(Integer.toString(totalContributePercentage.intValue()) + (getString(R.string.percentage_range_title)));
            mLblNumberOfTotalReadings.setText(Integer.toString(totalReadings.intValue()));
            mLblNumberOfTotalNormal.setText(Integer.toString(totalNormal.intValue()));
            mLblNumberOfTotalHigh.setText(Integer.toString(totalHigh.intValue()));
        } else {
            mLblNumberOfTotalReadings.setText(Integer.toString(0));
            mLblNumberOfTotalNormal.setText(Integer.toString(0));
            mLblNumberOfTotalHigh.setText(Integer.toString(0));
            mlblNumberOfResult.setText(R.string.lbl_no_readings);
            mNumberOfResult.setVisibility(View.GONE);
        }

        if (bgmData != null) {

            mLblMeasuredTime.setVisibility(View.VISIBLE);
            mLblLastMeasured.setVisibility(View.VISIBLE);
            if (GeneralUtil.isChineseLocale()) {
                // substring(0, 19) keeps exactly the length of "yyyy-MM-dd'T'HH:mm:ss", dropping
                // any fraction or zone. A start date shorter than 19 characters would throw.
                // Chinese locale builds a pattern from the localized year and day strings.
                mLblLastMeasuredDate.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + getActivity().getString(R.string.year) + "MMM" + "dd" + getActivity().getString(R.string.day), Locale.CHINESE));
            } else {
                mLblLastMeasuredDate.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", Locale.ENGLISH));
            }

            // Time format 0 gives a 12-hour clock with a marker (placed first for Chinese). Any
            // other value gives 24-hour HH:mm.
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
                if (GeneralUtil.isChineseLocale()) {
                    mLblMeasuredTime.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE));
                } else {
                    mLblMeasuredTime.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH));
                }
            } else {
                mLblMeasuredTime.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH));
            }


            // Only HIGH is shown as high. Every other status is shown as normal in a different
            // colour.
            if (bgmData.getBgmStatus() == BgmStatus.HIGH) {
                mLblMeasureResultValue.setText(R.string.high);
                mLblMeasureResultValue.setTextColor(GeneralUtil.getColor(R.color.bgm_high,getActivity()));
            } else {
                mLblMeasureResultValue.setText(R.string.normal);
                mLblMeasureResultValue.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title,getActivity()));
            }
            mLblLastMeasured.setText(R.string.lbl_last_measure_fasting);

        } else {
            mLblLastMeasured.setVisibility(View.GONE);
            mLblMeasuredTime.setVisibility(View.GONE);
            mLblLastMeasuredDate.setText(R.string.lbl_no_last_measured);
            mLblMeasureResultValue.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title,getActivity()));
            mLblMeasureResultValue.setText(R.string.lbl_no_data);
        }

    }

    /**
     * Wraps the refresh in a loading indicator. doInBackground only posts the real work to the UI
     * thread, because the refresh methods touch views.
     */
    private class refreshBgm extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The indicator is hidden 150 ms after completion, on the main looper.
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(Boolean... params) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshLogs must run before refreshChart, because the chart reads the
                        // bgmGroupItemList and dateLabels that refreshLogs assigns.
                        refreshLogs(queryDate, menuTypeBGMFasting);
                        refreshChart(queryDate, menuTypeBGMFasting);
                    }
                });
            }
            return "";
        }

    }

    /**
     * Loads the period's aggregates, builds date labels, groups and the child map, binds them to
     * the list adapter, collapses every group and resizes the list.
     */
    public void refreshLogs(String queryDate, MenuType menuType) {
        if(getActivity() == null){
            return;
        }
        Logger.info(BGMFastingFragment.class, "refreshLogs: " + queryDate);
        // The click handler resizes the list before toggling, because setListViewHeight predicts
        // the state after the click. Returning true consumes the click, so the default toggle does
        // not run a second time.
        mBgmLogListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                setListViewHeight(parent, groupPosition);
                if (!mBgmLogListView.isGroupExpanded(groupPosition)) {
                    // The animated expandGroup overload exists only from API 14, so older versions
                    // fall back to the plain call.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mBgmLogListView.expandGroup(groupPosition, true);
                    }else {
                        mBgmLogListView.expandGroup(groupPosition);
                    }

                } else
                {
                    mBgmLogListView.collapseGroup(groupPosition);
                }
                return true;
            }

        });

        if (menuType == MenuType.month) {

            aggBGMDataList = bgmFastingMonthlyYearlyController.getCurrentTotalReadingMonthData(queryDate);
            bgmGroupItemList = new ArrayList<>();
            bgmChildItemMap = new HashMap<>();
            dateLabels = bgmDataController.getDateLabels(getContext(), BGMDataController.MenuType.month, queryDate);

            String datalabels = String.valueOf(dateLabels);
            Logger.info(BGMFastingFragment.class, "datelabels: " + datalabels);
            bgmGroupItemList = bgmFastingMonthlyYearlyController.createBgmGroupList(BGMDataController.MenuType.month, aggBGMDataList, dateLabels, queryDate);


            // Child rows are built only when groups exist. Otherwise the empty map created above
            // is what the adapter receives.
            if (bgmGroupItemList != null && bgmGroupItemList.size() > 0) {
                int numOfGroup = bgmGroupItemList.size();
                Logger.info(BGMFastingFragment.class, "bgmGroupItemList: " + numOfGroup);

                bgmChildItemMap = bgmFastingMonthlyYearlyController.createBgmChildMap(getActivity(), BGMDataController.MenuType.month, bgmGroupItemList);
            }
            // The adapter is created once with its mode and reused afterwards. setData replaces
            // its contents on later refreshes.
            if (bgmLogsListAdapter != null) {
                bgmLogsListAdapter.setData(bgmGroupItemList, bgmChildItemMap);
            } else {
                bgmLogsListAdapter = new BgmLogsListAdapter(getActivity(), bgmGroupItemList, bgmChildItemMap, BgmLogsListAdapter.MenuType.month);
            }

            mBgmLogListView.setAdapter(bgmLogsListAdapter);

            mBgmLogListView.setFocusable(false);
            for (int i = 0; i < bgmGroupItemList.size(); i++) {
                if (mBgmLogListView.isGroupExpanded(i)) {
                    mBgmLogListView.collapseGroup(i);
                }
            }
            // The group count is never a valid position, so no group is treated as being clicked.
            // Because every group has just been collapsed, the height covers only the group
            // headers.
            setListViewHeight(mBgmLogListView, bgmGroupItemList.size());

        } else if (menuType == MenuType.year) {

            aggBGMDataList = bgmFastingMonthlyYearlyController.getCurrentTotalReadingYearData(queryDate);
            bgmGroupItemList = new ArrayList<>();
            bgmChildItemMap = new HashMap<>();

            dateLabels = bgmDataController.getDateLabels(getContext(), BGMDataController.MenuType.year, queryDate);
            String datalabels = String.valueOf(dateLabels);
            Logger.info(BGMFastingFragment.class, "datelabels1: " + datalabels);
            bgmGroupItemList = bgmFastingMonthlyYearlyController.createBgmGroupList(BGMDataController.MenuType.year, aggBGMDataList, dateLabels, queryDate);


            if (bgmGroupItemList != null && bgmGroupItemList.size() > 0) {
                int    numOfGroup = bgmGroupItemList.size();
                Logger.info(BGMFastingFragment.class, "bgmGroupItemList: " + numOfGroup);


                bgmChildItemMap = bgmFastingMonthlyYearlyController.createBgmChildMap(getActivity(), BGMDataController.MenuType.year, bgmGroupItemList);
            }
            if (bgmLogsListAdapter != null) {
                bgmLogsListAdapter.setData(bgmGroupItemList, bgmChildItemMap);
            } else {

                bgmLogsListAdapter = new BgmLogsListAdapter(getActivity(), bgmGroupItemList, bgmChildItemMap, BgmLogsListAdapter.MenuType.year);
            }
            mBgmLogListView.setAdapter(bgmLogsListAdapter);
            mBgmLogListView.setFocusable(false);

            if (mBgmLogListView != null) {
                for (int i = 0; i < bgmGroupItemList.size(); i++) {
                    if (mBgmLogListView.isGroupExpanded(i)) {
                        Logger.info(BGMFastingFragment.class, "expanded: " + i);
                        mBgmLogListView.collapseGroup(i);
                    }
                }
                setListViewHeight(mBgmLogListView, bgmGroupItemList.size());
            }


        }


    }

    /**
     * Measures every row at the list's width and sets the list's height to the total, so all rows
     * are laid out. It counts children for groups expanded after toggling position group: groups
     * already open other than group, plus group itself if it is closed. Passing an out-of-range
     * position counts only the groups that are currently expanded.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        // Each group view is inflated and measured with unspecified height to get its natural
        // height. This is done for every group on each call.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // count children of groups that will be expanded after this click
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))
                    ) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Dividers fall between groups, giving groupCount minus 1 of them. For example, 4 headers
        // of 50 px with divider 0 give 200.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        // A height under 10, as with no groups, falls back to 200 px.
        if (height < 10) {
            height = 200;
        }

        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * draws an x-label value at the given position, left-aligned and
     * optionally rotated around its center.
     *
     * @param c         canvas
     * @param text      the text
     * @param x         x-position
     * @param y         y-position
     * @param paint     the text-paint to use for drawing
     * @param anchor    the anchor used
     * @param angleDeg  the angle for drawing
     * @param isSmaller fake-bold state the paint is left in after drawing
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDeg, boolean isSmaller) {
        // Normalizes the label's offsets so that (x, y) plus the anchor places the text the same
        // way whether or not it is rotated.
        float drawOffsetX = 0.f;
        float drawOffsetY = 0.f;
        float lineHeight = paint.getFontMetrics(mFontMetricsBuffer);
        paint.getTextBounds(text, 0, text.length(), mDrawTextRectBuffer);
        // Android sometimes has pre-padding
        drawOffsetX -= mDrawTextRectBuffer.left;
        // Android does not snap the bounds to line boundaries,
        //  and draws from bottom to top.
        // And we want to normalize it.
        drawOffsetY += -mFontMetricsBuffer.ascent;
        // To have a consistent point of reference, we always draw left-aligned
        Paint.Align originalTextAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        // Rotated path: offsets the text by half its width and half its line height so that it
        // turns about its centre, then translates the canvas by the anchor's distance from the
        // centre.
        if (angleDeg != 0.f) {
            // Move the text drawing rect in a way that it always rotates around its center
            drawOffsetX -= mDrawTextRectBuffer.width() * 0.5f;
            drawOffsetY -= lineHeight * 0.5f;
            float translateX = x;
            float translateY = y;
            // Move the "outer" rect relative to the anchor, assuming its centered
            if (anchor.x != 0.5f || anchor.y != 0.5f) {
                final FSize rotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(
                        mDrawTextRectBuffer.width(),
                        lineHeight, angleDeg);
                translateX -= rotatedSize.width * (anchor.x - 0.5f);
                translateY -= rotatedSize.height * (anchor.y - 0.5f);
                FSize.recycleInstance(rotatedSize);
            }
            c.save();
            c.translate(translateX, translateY);
            c.rotate(angleDeg);
            c.drawText(text, drawOffsetX, drawOffsetY, paint);
            c.restore();
        } else {
            // Unrotated path: shifts by the anchor fraction of the text box. For example, anchor
            // (0.5, 0) with a 40 px wide label at x = 100 starts the text near x = 80, centring
            // it.
            if (anchor.x != 0.f || anchor.y != 0.f) {
                drawOffsetX -= mDrawTextRectBuffer.width() * anchor.x;
                drawOffsetY -= lineHeight * anchor.y;
            }
            drawOffsetX += x;
            drawOffsetY += y;
            c.drawText(text, drawOffsetX, drawOffsetY, paint);
        }
        // The original alignment is restored so that other users of the shared paint are
        // unaffected. The fake-bold flag is set after drawing, so it applies to the next text
        // drawn with this paint, not this one.
        paint.setTextAlign(originalTextAlign);
        paint.setFakeBoldText(isSmaller);
    }

    // custom combine 2 lines xaxis label
    public class MyXAxisRenderer extends XAxisRenderer {
        /**
         * Month-mode renderer. It replaces the single-line label draw with a two-line draw built
         * from the formatted label text.
         */
        public MyXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // Only labels containing "x" are drawn, split there into two lines. For example, "AxB"
            // draws "A" and then "B" one text size lower. Empty labels and labels without "x" are
            // skipped, and any text after a second "x" is not drawn.
            if (!formattedLabel.equalsIgnoreCase("") && formattedLabel.contains("x")) {
                String[] xValues = formattedLabel.split("x");
                String first = xValues[0];
                String second = xValues[1];
                drawXAxisValue(c, first, x, y, mAxisLabelPaint, anchor, angleDegrees, false);
                y += mAxisLabelPaint.getTextSize(); // add one line, for second line
                drawXAxisValue(c, second, x, y, mAxisLabelPaint, anchor, angleDegrees, true);
            }
        }
    }


}
