/*
 * Shows the non-fasting readings for one date in three ways: a scatter chart split into
 * within-2-hour and other points, a summary of the latest measurement, and a scrolling log list.
 * onCreateView reads the date argument, binds the views, creates the two controllers, sets up
 * labels and the list layout, and attaches listeners. onViewCreated then configures the chart and
 * starts a task that runs refreshChart, setLastMeasuredBgm and refreshLogs on the UI thread. The
 * refresh methods reassign the shared bgmDataList, which revertChart and the chart marker read.
 * createChartData builds set1 and set2, and revertChart later reuses them.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.ixsanex.ixsanex.widget.CustomBgmMarkerViewNonFasting;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every data load and view update below runs on the main thread, including the work started by the
 * inner task, so no field is shared across threads.
 */
public class BGMNonFastingFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = "BGMNonFastingFragment";

    //BGM Data
    BGMData bgmData = new BGMData();
    /**
     * Reassigned by refreshChart and refreshLogs on each refresh, and read by revertChart and the
     * marker's layout callback, so it always holds the last list loaded for queryDate.
     */
    List<BGMData> bgmDataList = new ArrayList<>();

    //Chart
    private ScatterChart scatterChart;

    private TextView lblChartEmptyLabel;
    private TextView lblLastMeasureDate;
    private TextView lblLastMeasured;
    private TextView lblMeasureTime;
    private TextView lblMeasureResult;
    private ImageView legendIcon;
    private TextView lblNonFastingType;
    private TextView lblMeasureTips;

    /**
     * Holds the within-2-hour points and set2 holds the other points; both are built in
     * createChartData and reused by revertChart without being rebuilt.
     */
    private ScatterDataSet set1;
    private ScatterDataSet set2;
    private TextView lblLogTime;
    private ImageView infoButton;
    private RecyclerViewEmptySupport logsGroup;
    private BgmNonFastingLogsListAdapter bgmNonFastingLogsListAdapter;
    private String queryDate;

    private BGMDataController bgmDataController;
    private BgmNonFastingController bgmNonFastingController;

    /**
     * Pixel position of the last highlighted point, stored on selection and passed to the marker
     * when refreshChart next builds it.
     */
    private float xValue;
    private float yValue;
    /**
     * Lines at 5 and 10 are drawn as grey guides only while there is data, and refreshChart adds
     * or removes them. The lines at 6 and 11 are invisible and only carry the "normal" and "high"
     * text labels.
     */
    LimitLine limitLineNormal = new LimitLine(5f);
    LimitLine labelNormal = new LimitLine(6f);
    LimitLine limitLineHigh = new LimitLine(10f);
    LimitLine labelHigh = new LimitLine(11f);
    private View mView;
    private TextView mlblChartYAxisLabel;

    //Glo tracker part
    private ViewGroup mViewGroupLastMeasured;
    private TextView mLblPbgl;
    private TextView mLblMeasuredResult;

    /**
     * Created in initView, and renderViewData reads it to choose between plain and beta labels.
     */
    private ConfigFeatureManager manager;

    /**
     * Argument key for the date string the fragment shows, in yyyy-MM-dd form as refreshLogs
     * parses it.
     */
    public static final String RECORD_DATE = "RECORD_DATE";
    public BGMNonFastingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so none of the view, controller or
        // listener setup below runs.
        if(container == null) return null;
        mView = inflater.inflate(R.layout.history_bgm_non_fasting, container, false);

        // queryDate stays null when no arguments were passed, and that null is later handed to the
        // controllers and the marker.
        passingBundleData();
        initializedViewComponent(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the views exist; it also starts the task that loads and draws the data.
        initChart();
    }

    private void passingBundleData() {
        if(getArguments() != null) {
            queryDate = getArguments().getString(RECORD_DATE);
            Logger.info(BGMNonFastingFragment.class,"passingBundleData: selected date: "+queryDate);
        }
    }

    /**
     * Order matters: initView creates the views and the feature manager that renderViewData and
     * setListeners use.
     */
    private void initializedViewComponent(View view) {
        initView(view);
        initController();
        renderViewData();
        setListeners();
    }

    private void initController() {
        bgmDataController = new BGMDataController(getActivity());
        bgmNonFastingController = new BgmNonFastingController(getActivity());
    }

    private void renderViewData() {
        // The beta, HTML-formatted labels are used only when the beta flag is on and the cached
        // tracker type is the Glo tracker; otherwise the plain strings are shown.
        if(!manager.enableGloBeta() || (! IxsanexCache.getInstance().isGloTracker())){
            mlblChartYAxisLabel.setText(getString(R.string.lbl_readings).toLowerCase());
            mLblPbgl.setText(getString(R.string.lbl_pbgl));
            mLblMeasuredResult.setText(getString(R.string.lbl_pbgl_result));
        } else{ //GLO tracker
            mlblChartYAxisLabel.setText(Html.fromHtml(getString(R.string.lbl_readings_beta)));
            mLblPbgl.setText(Html.fromHtml(getString(R.string.lbl_pbgl_beta)));
            mLblMeasuredResult.setText(Html.fromHtml(getString(R.string.lbl_pbgl_result_beta)));
        }

        // Only the layout manager is set here; refreshLogs attaches the adapter once data is
        // loaded.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        logsGroup.setLayoutManager(linearLayoutManager);
    }

    private void setListeners() {
        scatterChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                float currentX = e.getX();
                float currentY = e.getY();

                // The second argument is the entry's y value, so the call is given chart values,
                // not touch pixels.
                scatterChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(currentX, currentY); //Note how this converts from pixels to coordinates

                // Stores the highlight's pixel coordinates in the fields so the next marker built
                // in refreshChart receives them; the remaining lines of this callback only log.
                xValue = h.getXPx();
                yValue = h.getYPx();

                Logger.debug(BGMNonFastingFragment.class,"#BgmNonFasting point "+currentX+" , "+currentY);

                float x1 = h.getXPx();
                float y1 = h.getYPx();
                float x2 = e.getX();
                float y2 = e.getY();
                float x3 = scatterChart.getMarker().getOffset().getX();
                float y3 = scatterChart.getMarker().getOffset().getY();
                float xValue = BGMNonFastingFragment.this.xValue;
                float yValue = BGMNonFastingFragment.this.yValue;

                Logger.debug(BGMNonFastingFragment.class,"#BgmNonFasting second point "+x1+" , "+y1+

                        "entry :"+x2+","+y2);

                Logger.debug(BGMNonFastingFragment.class,"#BgmNonFasting marker: " +
                        " "+x3+" , "+y3);

                Logger.debug(BGMNonFastingFragment.class,"#BgmNonFasting value " +
                        ""+xValue+" , "+yValue);

            }

            @Override
            public void onNothingSelected() {

                // Tapping empty space rebuilds the chart data from set1 and set2, which redraws
                // the chart without the selection.
                revertChart();
            }
        });

        scatterChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                // Dragging clears the highlight and redraws, so the marker does not stay pinned to
                // a point that has scrolled away.
                scatterChart.highlightValue(null);
                revertChart();
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the info page in the home content frame under the given tag, with an empty
                // bundle.
                BGMInfoPageFragment fragment = new BGMInfoPageFragment();
                Bundle bundle = new Bundle();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, fragment, "BGM_INFO_PAGE_FRAGMENT", false, bundle);
            }
        });

    }

    private void initView(View view) {
        scatterChart = (ScatterChart) view.findViewById(R.id.scatterChart);
        lblChartEmptyLabel = (TextView) view.findViewById(R.id.lblChartEmptyLabel);
        lblLastMeasureDate = (TextView) view.findViewById(R.id.lblLastMeasuredDate);
        lblLastMeasured = (TextView) view.findViewById(R.id.lblLastMeasured);
        lblMeasureTime = (TextView) view.findViewById(R.id.lblMeasuredTime);
        lblMeasureResult = (TextView) view.findViewById(R.id.lblMeasureResultValue);
        legendIcon = (ImageView) view.findViewById(R.id.legendIcon);
        lblNonFastingType = (TextView) view.findViewById(R.id.lblNonFastingType);
        lblMeasureTips = (TextView) view.findViewById(R.id.lblMeasureTips);
        infoButton = (ImageView) view.findViewById(R.id.imgInfoIconImg);
        lblLogTime = (TextView) view.findViewById(R.id.lblCurrentDate);
        logsGroup = (RecyclerViewEmptySupport) view.findViewById(R.id.bgmLogsGroup);
        // mView is the same object as view here, because initView is called only from onCreateView
        // with mView.
        mlblChartYAxisLabel = (TextView) mView.findViewById(R.id.lblChartYAxisLabel);

        //Glo tracker part
        mViewGroupLastMeasured = (ViewGroup) view.findViewById(R.id.viewGroupLastMeasured);
        // These two labels are found inside the last-measured group, so that group must be in the
        // layout before they can be bound.
        mLblPbgl = (TextView) mViewGroupLastMeasured.findViewById(R.id.lblPbgl);
        mLblMeasuredResult = (TextView) mViewGroupLastMeasured.findViewById(R.id.lblMeasuredResult);
        // The manager must exist before renderViewData, which is why initView runs first.
        manager = new ConfigFeatureManager("https://live.example/api");
    }



    /**
     * Sets the fixed chart styling once and then starts the load. Only horizontal drag and scale
     * are allowed, and pinch and double-tap zoom are off. The y axis labels and grid are hidden,
     * so the limit-line texts act as the only y scale. Limits set here, such as the 10-unit
     * visible range, can be overridden by refreshChart.
     */
    private void initChart() {

        scatterChart.setDrawGridBackground(false);
        scatterChart.setDrawBorders(false);
        Description description = scatterChart.getDescription();
        description.setEnabled(false);
        scatterChart.setPinchZoom(false);
        scatterChart.setDoubleTapToZoomEnabled(false);
        scatterChart.setDragEnabled(true);
        scatterChart.setScaleXEnabled(true);
        scatterChart.setScaleYEnabled(false);
        scatterChart.animateY(1000);
        scatterChart.setTouchEnabled(true);
        scatterChart.getAxisRight().setEnabled(false);
        scatterChart.getLegend().setEnabled(false);
        scatterChart.setVisibleXRangeMaximum(10);
        scatterChart.setNoDataText("");

        YAxis yAxis = scatterChart.getAxisLeft();
        yAxis.removeAllLimitLines();
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(5f);
        yAxis.setAxisLineColor(Color.rgb(88, 88, 88));      // Sets the color of the axis line.
        yAxis.setSpaceBottom(5f);                          // This to made bottom y axis 0 line have spacing
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        // The y labels are hidden, so this formatter only affects the axis if labels are turned
        // back on.
        yAxis.setDrawLabels(false);
        yAxis.setValueFormatter(new BGMYAxisFormatter());
        yAxis.setTextSize(9f);
        // A white, zero-width line leaves only its label visible. With LEFT_TOP the "normal" text
        // at 6 sits above the guide at 5, and "high" at 11 sits above the guide at 10.
        yAxis.addLimitLine(labelNormal);
        labelNormal.setLabel(getString(R.string.normal));
        labelNormal.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        labelNormal.setTextSize(11f);
        labelNormal.setTextColor(Color.rgb(175, 175, 175));
        labelNormal.setLineColor(Color.rgb(255, 255, 255));
        labelNormal.setLineWidth(0f);

        yAxis.addLimitLine(labelHigh);
        labelHigh.setLabel(getString(R.string.high));
        labelHigh.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        labelHigh.setTextSize(11f);
        labelHigh.setTextColor(Color.rgb(175, 175, 175));
        labelHigh.setLineColor(Color.rgb(255, 255, 255));
        labelHigh.setLineWidth(0f);

        // Fonts are loaded from assets only while attached, because assets are reached through the
        // activity.
        if(getActivity() != null) {
            yAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf")); // setting custom font
            labelNormal.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf")); // setting custom font
            labelHigh.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf")); // setting custom font
        }
        XAxis xAxis = scatterChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setAxisLineWidth(2f);
        xAxis.setLabelCount(3);
        xAxis.setTextSize(11f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setSpaceMax(0.2f);

        if(getActivity() != null) {
            xAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf")); // setting custom font
        }
        // These guides are only coloured here; refreshChart adds them to the axis when there is
        // data.
        limitLineNormal.setLineColor(Color.rgb(210,211,212));
        limitLineHigh.setLineColor(Color.rgb(210,211,212));

        // Keeps the guide lines under the scatter points so points on a threshold are not hidden.
        yAxis.setDrawLimitLinesBehindData(true);


        // Applying an identity matrix resets any zoom or pan before the first draw.
        scatterChart.setScaleMinima(1f, 1f);
        scatterChart.getViewPortHandler().refresh(new Matrix(), scatterChart, true);
        // The task only moves the three refresh calls onto the UI thread between showing and
        // hiding the loading indicator.
        refreshBgmNonFasting refreshBgmNonFasting = new refreshBgmNonFasting();
        refreshBgmNonFasting.execute(true);
    }

    /**
     * Reloads the date's data and redraws the chart. It fixes the y range, shows or hides the
     * empty state and guide lines, rebuilds the data sets, sets the time-labelled x axis and a
     * 3-unit visible window, then creates the marker once the layout has a height. It does nothing
     * while detached.
     */
    public void refreshChart(final String queryDate) {

        if(getActivity() != null) {
            bgmDataList =  bgmNonFastingController.getNonFastingBGMData(queryDate);

            YAxis yAxis = scatterChart.getAxisLeft();
            // A fixed 0 to 15 range keeps the guide lines at 5 and 10 and the labels at 6 and 11
            // in the same place for every date.
            yAxis.setAxisMinimum(0f); // start at zero
            yAxis.setAxisMaximum(15f);

            if(bgmDataList != null && !bgmDataList.isEmpty()){ //Has measurement data
                scatterChart.clear();
                scatterChart.setTouchEnabled(true);
                lblChartEmptyLabel.setVisibility(View.GONE);
                lblMeasureTime.setVisibility(View.VISIBLE);
                // Both guides are added together, so checking one is enough to avoid adding them
                // twice on repeated refreshes.
                if(!yAxis.getLimitLines().contains(limitLineNormal)) {
                    yAxis.addLimitLine(limitLineNormal);
                    yAxis.addLimitLine(limitLineHigh);
                }

            } else{ //No measurement data

                // With no data, touch is disabled and the summary labels show their no-data texts;
                // setLastMeasuredBgm may overwrite them afterwards if a latest record exists.
                lblChartEmptyLabel.setVisibility(View.VISIBLE);
                scatterChart.highlightValue(null);  //  Set null Highlight value
                yAxis.removeLimitLine(limitLineNormal);
                yAxis.removeLimitLine(limitLineHigh);
                scatterChart.clear();
                scatterChart.setTouchEnabled(false);

                lblLastMeasured.setText(R.string.lbl_no_last_measured);
                lblMeasureTime.setVisibility(View.GONE);
                lblMeasureResult.setText(R.string.lbl_no_data);
            }

            // Lets the x scale shrink back to 1 and resets the viewport before the new data is
            // drawn.
            scatterChart.setScaleMinima(1f, 0f);
            scatterChart.getViewPortHandler().refresh(new Matrix(), scatterChart, true);

            XAxis xAxis = scatterChart.getXAxis();
            // The label count is read only for the debug log.
            int labelCount = xAxis.getLabelCount();
            Logger.debug(BGMNonFastingFragment.class,labelCount+"label count");
            // scatterChart.clear() has just run in both branches above, so from here
            // createChartData builds new data sets.
            createChartData(bgmDataList);

            XAxis xAxis1 = scatterChart.getXAxis();
            // The later minimum replaces the first, so the axis spans -0.45 to 24.5, leaving a
            // margin left of x index 0 and past index 24.
            xAxis1.setAxisMinimum(0f); // start at zero
            xAxis1.setAxisMaximum(24.5f);
            xAxis1.setAxisMinimum(-0.45f);
            xAxis1.setSpaceMin(0.2f);
            xAxis1.setSpaceMax(0.2f);

            List<String> timeLabels = bgmDataController.getTimeLabels();
            // x values are indexes into the controller's time labels, and the formatter maps each
            // index to its text.
            xAxis1.setValueFormatter(new BGMXAxisTimeFormatter(timeLabels));
            // Shows at most 3 x units at a time; createChartData has already moved the view to the
            // latest point, and the user drags to reach the others.
            scatterChart.setVisibleXRange(0f, 3f);
            scatterChart.animateY(1000);
            scatterChart.invalidate();
            // A one-time layout listener is added on every refresh and removes itself. The marker
            // needs the chart's measured height, which is only known after layout.
            scatterChart.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before anything else, so it fires only once even when the early
                    // return below is taken.
                    scatterChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(getActivity() == null) return;
                    // The marker copies the current list, date, chart height and last highlight
                    // pixels at construction; a null list leaves the chart without a marker and
                    // not touchable.
                    if(bgmDataList != null) {
                        CustomBgmMarkerViewNonFasting mv = new CustomBgmMarkerViewNonFasting(getActivity(), R.layout.bgm_marker_view, scatterChart.getHeight(), bgmDataList, queryDate, xValue, yValue);
                        mv.setChartView(scatterChart); // For bounds control
                        scatterChart.setMarker(mv); // Set the marker to the chart
                    } else
                        scatterChart.setTouchEnabled(false);
                }
            });
        }
    }

    /**
     * Splits the list into within-2-hour and other entries through the controller. If the chart
     * already has data, it replaces the two sets' values, or clears the data if either group is
     * empty. Otherwise it builds a styled set for each non-empty group and moves the view so the
     * latest point is near the left edge.
     */
    private void createChartData(List<BGMData> bgmDataList) {

        List<Entry> entries2H =  bgmNonFastingController.createEntriesNonFasting2H(bgmDataList);
        List<Entry> entriesNon2H =  bgmNonFastingController.createEntriesNonFastingNon2H(bgmDataList);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();

        if (scatterChart.getData() != null && scatterChart.getData().getDataSetCount() > 0) {

            int entries2HSize = entries2H.size();
            int entriesNon2HSize = entriesNon2H.size();
            Logger.debug(BGMNonFastingFragment.class,"#BgmNonFasting has bar data"+entries2HSize+entriesNon2HSize);
            // Assumes the existing data holds the within-2-hour set at index 0 and the other set
            // at index 1.
            set1 = (ScatterDataSet)scatterChart.getData().getDataSetByIndex(0);
            set2 = (ScatterDataSet)scatterChart.getData().getDataSetByIndex(1);

            if(entries2H == null || entries2H.size() == 0 || entriesNon2H == null || entriesNon2H.size() == 0)
            {
                scatterChart.setData(null);
            }else{
                set1.setValues(entries2H);
                set2.setValues(entriesNon2H);
                scatterChart.getData().notifyDataChanged();
            }
            scatterChart.notifyDataSetChanged();
        } else {
            int entries2HSize = entries2H.size();
            int entriesNon2HSize = entriesNon2H.size();
            Logger.debug(BGMNonFastingFragment.class,"#BgmNonFasting no bar data "+entries2HSize+entriesNon2HSize);
            if((entries2H == null && entriesNon2H == null)){
                scatterChart.setData(null);
            }else {
                if (!entries2H.isEmpty()) {
                    set1 = new ScatterDataSet(entries2H, "");
                    set1.setColors(new int[]{GeneralUtil.getColor(R.color.bgm_nonfasting_2h, getActivity())});
                    set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

                    // Denser screens get larger dots, so a density of 3.0 draws 30-unit circles
                    // and 2.0 draws 15-unit circles.
                    if (metrics.density > 2.0)
                        set1.setScatterShapeSize(30f);
                    else
                        set1.setScatterShapeSize(15f);

                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set1.setDrawValues(false);
                    // Only the vertical highlight line is drawn, marking the selected time column.
                    set1.setHighLightColor(GeneralUtil.getColor(R.color.history_chart_goal_line_img, getActivity()));
                    set1.setHighlightLineWidth(1f);
                    set1.setDrawHorizontalHighlightIndicator(false);
                    set1.setDrawVerticalHighlightIndicator(true);
                    dataSets.add(set1);
                }
                if (!entriesNon2H.isEmpty()) {
                    set2 = new ScatterDataSet(entriesNon2H, "");
                    set2.setColors(new int[]{GeneralUtil.getColor(R.color.bgm_nonfasting_non2h, getActivity())});
                    set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

                    if (metrics.density > 2.0)
                        set2.setScatterShapeSize(30f);
                    else
                        set2.setScatterShapeSize(15f);

                    set2.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set2.setDrawValues(false);
                    set2.setHighLightColor(GeneralUtil.getColor(R.color.history_chart_goal_line_img, getActivity()));
                    set2.setHighlightLineWidth(1f);
                    set2.setDrawHorizontalHighlightIndicator(false);
                    set2.setDrawVerticalHighlightIndicator(true);
                    dataSets.add(set2);
                }

                // If both groups are empty, dataSets is empty and the chart gets data with no
                // sets.
                ScatterData data = new ScatterData(dataSets);
                scatterChart.setData(data);

                // With no points the view starts at -0.45, the axis minimum set in refreshChart.
                if (entries2H.isEmpty() && entriesNon2H.isEmpty()) {    //If is no data, move to the start of the axis
                    scatterChart.moveViewToX(-0.45f);

                } else {
                    // Scrolls to the larger of the two sets' maximum x, truncated to an int. For
                    // example, if the within-2-hour maximum is 14.7 and the other is 9, set1Pos is
                    // 14 and the view moves to 13.55. A tie picks set1, which gives the same
                    // position.
                    int set1Pos = 0, set2Pos = 0;

                    if (!entries2H.isEmpty())
                        set1Pos = (int) set1.getXMax();
                    if (!entriesNon2H.isEmpty())
                        set2Pos = (int) set2.getXMax();

                    if (set1Pos > set2Pos || set1Pos == set2Pos) {
                        scatterChart.moveViewToX((float) set1Pos - 0.45f);

                    } else if (set2Pos > set1Pos) {
                        scatterChart.moveViewToX((float) set2Pos - 0.45f);

                    }
                }
            }
        }

    }

    /**
     * Reloads the date's data into the shared list, writes the heading date, and updates the log
     * list, reusing the adapter after the first call. It does nothing while detached.
     */
    public void refreshLogs(final String queryDate) {

        if(getActivity() != null) {
            logsGroup.removeAllViews();
            bgmDataList = bgmNonFastingController.getNonFastingBGMData(queryDate);
            if(GeneralUtil.isChineseLocale()) {
                // queryDate is parsed as yyyy-MM-dd. The Chinese pattern inserts the localised
                // year and day strings after yyyy and dd.
                lblLogTime.setText(GeneralUtil.convertDateFormat(
                        queryDate,
                        "yyyy-MM-dd",
                        "yyyy" + getActivity().getString(R.string.year) + "MMM" +
                                "dd" + getActivity().getString(R.string.day),
                        Locale.CHINESE));
            } else {
                lblLogTime.setText(GeneralUtil.convertDateFormat(queryDate, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH));
            }
            String bgmDataListText = String.valueOf(bgmDataList);
            Logger.info(BGMNonFastingFragment.class,"logging :  " + bgmDataListText + queryDate);

            // A null or empty result becomes an empty list, so the adapter never receives null.
            if(bgmDataList == null || bgmDataList.size() == 0){ //checking for no log data
                bgmDataList = new ArrayList<BGMData>();

            }
            // The adapter is created once and attached. Later refreshes swap its list and notify
            // it, so the RecyclerView keeps the same adapter.
            if(bgmNonFastingLogsListAdapter == null) {
                bgmNonFastingLogsListAdapter = new BgmNonFastingLogsListAdapter(getActivity(), this, bgmDataList);
                logsGroup.setAdapter(bgmNonFastingLogsListAdapter);

            }else{
                bgmNonFastingLogsListAdapter.setBgmDataList(bgmDataList);
                bgmNonFastingLogsListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * The latest non-fasting record is fetched without the date argument, so the summary shows the
     * controller's latest record whatever date is open. A null record leaves every summary view
     * unchanged.
     */
    public void setLastMeasuredBgm(String queryDate) {
        if(getActivity() != null) {
            bgmData = bgmDataController.getLastBgmNonFastingData();

            if(bgmData != null){

                if(GeneralUtil.isChineseLocale()) {
                    // The first 19 characters match the length of the yyyy-MM-dd'T'HH:mm:ss
                    // pattern, so anything after the seconds is dropped before parsing.
                    lblLastMeasureDate.setText(GeneralUtil.convertDateFormat(
                            bgmData.getStartDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy"+ getActivity().getString(R.string.year) +"MMM"+
                                    "dd"+getActivity().getString(R.string.day),
                            Locale.CHINESE));
                } else {
                    lblLastMeasureDate.setText(GeneralUtil.convertDateFormat(
                            bgmData.getStartDate(),
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "dd MMM yyyy",
                            Locale.ENGLISH));
                }
                lblLastMeasured.setText(R.string.lbl_last_measure_non_fasting);

                if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) { //12-hour format
                    if(GeneralUtil.isChineseLocale()) {
                        // The Chinese 12-hour form puts the AM/PM marker before the time; the
                        // English form puts it after.
                        lblMeasureTime.setText(GeneralUtil.convertDateFormat(
                                bgmData.getStartDate().substring(0, 19),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "ahh:mm",
                                Locale.CHINESE));
                    } else {
                        lblMeasureTime.setText(GeneralUtil.convertDateFormat(
                                bgmData.getStartDate().substring(0, 19),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "hh:mm a",
                                Locale.ENGLISH));
                    }
                } else {
                    // Any time format other than 0 is shown as a 24-hour time.
                    lblMeasureTime.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH));
                }
                lblMeasureTime.setVisibility(View.VISIBLE);

                // Only status ordinal 0 counts as normal; every other status is shown as high in
                // the high colour.
                if(bgmData.getBgmStatus().ordinal() == 0){ //NORMAL
                    lblMeasureResult.setText(R.string.normal);
                    lblMeasureResult.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));

                } else{ //HIGH
                    lblMeasureResult.setText(R.string.high);
                    lblMeasureResult.setTextColor(GeneralUtil.getColor(R.color.bgm_high, getActivity()));

                }

                legendIcon.setVisibility(View.VISIBLE);
                // The "2hrs_after_meal" flag picks the icon and text. A missing key or a
                // non-Boolean value makes the icon visible but keeps its earlier image and type
                // text.
                if(bgmData.getAdditionalData() != null && Boolean.TRUE.equals(bgmData.getAdditionalData().get("2hrs_after_meal"))){
                    legendIcon.setImageDrawable(GeneralUtil.getDrawable(R.drawable.legend_bg_nonfast_within2, getActivity()));
                    lblNonFastingType.setText(R.string.measurement_within2h);

                } else if(bgmData.getAdditionalData() != null && Boolean.FALSE.equals(bgmData.getAdditionalData().get("2hrs_after_meal"))){
                    legendIcon.setImageDrawable(GeneralUtil.getDrawable(R.drawable.legend_bg_nonfast_morethan2, getActivity()));
                    lblNonFastingType.setText(R.string.measurement_after2h);

                } //End if
                lblMeasureTips.setText(R.string.non_fasting_measurement_label);


            } //End if
        }
    }

    /**
     * Rebuilds the chart data from the existing set1 and set2 so the chart redraws without a
     * highlight. The current list decides which sets are included, so it needs an earlier
     * createChartData to have built those sets. It does nothing while detached.
     */
    private void revertChart() {

        if(getActivity() != null) {
            List<Entry> entries2H = bgmNonFastingController.createEntriesNonFasting2H(bgmDataList);
            List<Entry> entriesNon2H = bgmNonFastingController.createEntriesNonFastingNon2H(bgmDataList);
            ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();

            if (!entries2H.isEmpty()){
                dataSets.add(set1);
            }
            if(!entriesNon2H.isEmpty()){
                dataSets.add(set2);
            }

            ScatterData data = new ScatterData(dataSets);
            scatterChart.setData(data);
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();
        }

    }

    /**
     * Shows the loading indicator before work starts and hides it 150 ms after onPostExecute.
     * doInBackground only posts the refresh work to the UI thread and returns at once.
     */
    private class refreshBgmNonFasting extends AsyncTask<Boolean,Void,String> {


        @Override
        protected void onPreExecute() {
            // getActivity() is passed as is; the loading helpers receive whatever it returns.
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            // The delay gives the posted refresh time to run before the indicator is hidden.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(Boolean... arg0) {
            // If the fragment is already detached, nothing is posted and the task just returns.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshChart runs first and replaces bgmDataList; refreshLogs reloads
                        // the same date and replaces the list again, so both end with the same
                        // data.
                        refreshChart(queryDate);
                        setLastMeasuredBgm(queryDate);
                        refreshLogs(queryDate);

                    }
                });
            }
            return "";
        }
    }
}
