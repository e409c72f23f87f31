/*
 * Shows one day's heart rate as a 24-hour line chart, with lowest, average and highest values,
 * zone lines, workout bars, a resting heart rate scale and a list of that day's workouts. The day
 * comes from the RECORD_DATE argument and the arrow buttons move it. Each change runs
 * refreshAllDayHR, which either has AllDayHRController fetch required data (its callbacks reload
 * later) or reads the database at once. Loading fills allDayHRData and workoutDataList, and
 * refreshView rebuilds the chart, labels and logs from them. The controller must exist before
 * initChart runs, so onCreateView creates it and onViewCreated draws the chart.
 */
package com.ixsanex.ixsanex.view.alldayhr;

import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.model.WorkoutLineItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.widget.CustomAllDayHRMarkerView;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.ixsanex.ixsanex.widget.RoundedCornerLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AllDayHRFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = "AllDayHRFragment";

    /**
     * Argument key for the day to show. passingBundleData parses its value with the pattern
     * yyyy-MM-dd, the same format queryDate keeps after arrow navigation.
     */
    public static final String RECORD_DATE = "RECORD_DATE";

    /**
     * Resting heart rate placed on the scale: the day's minimum, or the day's average when the
     * minimum is 0. It is set inside showRHRLabel and read by isLimitInterval, so isLimitInterval
     * only means something after that assignment.
     */
    private int hrValue = 0;

    private TextView lblHeaderTitle, lblRestingHR;
    private ImageView btnHeaderBack;

    private ViewGroup viewGroupDate;
    private TextView lblDate;
    private ImageButton leftbtn;
    private ImageButton rightbtn;

    private ScrollView scrollView;
    private LineChart lineChart;

    private ViewGroup viewGroupRestingHRBar;
    private ViewGroup mViewGroupRestingHR, mViewGroupAverageHR, mViewGroupHighestHR, mViewGroupChart;

    private ImageView mImgHRIndicatorResting, mImgHRIndicatorAverage, mImgHRIndicatorHighest;
    private TextView mLblRestingHRValue, mLblRestingHRStatus, mLblAverageHRValue, mLblAverageHRStatus,
            mLblHighestHRValue, mLblHighestHRStatus;
    private ViewGroup rhrIndicator;
    private View mViewLeft, mViewCenterLeft, mViewCenterRight, mViewRight;
    //attribute for resting heart rate label list header
    private RoundedCornerLayout relativeLayoutBottomBar;
    private RelativeLayout relativeLayoutLeft, relativeLayoutCenter, relativeLayoutCenterRight, relativeLayoutRight;
    private TextView lblRHRBottomTitle, lblRHRBottomBody, lblChartEmptyLabel;

    /**
     * Shown day as yyyy-MM-dd. It goes to each controller lookup and to the marker view, and each
     * arrow tap rewrites it from curCalendar.
     */
    private String queryDate;
    private List<WorkoutData> workoutDataList;
    private RelativeLayout relativeLayoutTextPosition, relativeLayoutLine;
    /**
     * Display text for the date label. refreshDate overwrites it from the controller on each
     * refresh, so it follows the controller's date rather than the value the arrow handlers store
     * here.
     */
    private String currentDate = "";
    /**
     * Calendar for the shown day. getMidnight clones it to get the day's bounds, and the arrow
     * handlers replace it with the date the controller returns.
     */
    private Calendar curCalendar;

    private RecyclerViewEmptySupport logsGroup;
    private TextView lblEmptyView;
    /**
     * Highest heart rate of each workout in the log list, kept in the same order as the reversed
     * workout list handed to the adapter.
     */
    private List<Integer> heartRateLists = new ArrayList<>();
    /**
     * Day record read by getAllDayHRDataFromDb, which turns its null lowest, highest and average
     * into 0. createEntries may write a computed highest value back through the controller.
     */
    private AllDayHRData allDayHRData;

    private LineData data;
    /**
     * lineDataSet is the day's line; circleDataSets holds the single tapped point that add() draws
     * as a circle over the line.
     */
    private LineDataSet lineDataSet, circleDataSets;
    /**
     * Data sets handed to the chart. createChartData or refreshEmptyChart builds them, and add()
     * extends them when a point is tapped. refreshView uses their count to choose between the full
     * chart and the empty one.
     */
    private ArrayList<ILineDataSet> dataSets;
    private LineData limitLineData;

    private long mWorkoutStartTime = 0L;
    private long mWorkoutEndTime = 0L;
    /**
     * Cursor into workoutDataList while createEntries walks the day; -1 means no further workout
     * is matched for the rest of that walk.
     */
    private int mWorkoutIndex = 0;

    private List<Integer> afterMidnightDuration = new ArrayList<>();
    private List<Integer> beforeMidnightDuration = new ArrayList<>();
    private int afterMidnightDurationSec = 0;
    private boolean isCalculatedAfterMidnight = false;
    private AllDayHRWorkoutLogsAdapter allDayHRWorkoutLogsAdapter;
    private boolean scrollEnabled = false;
    /**
     * Fetches data and keeps date state. initController builds it with callbacks that hide the
     * loading indicator and, on success or a failed fetch, reload from the database and redraw.
     */
    private AllDayHRController allDayHRController;

    public AllDayHRFragment(){
        //to give a public zero arguments constructor to AllDayHRFragment class.
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The bundle sets curCalendar before initController passes it to the
        // controller, and the views must be found before renderView and setListeners use them.
        View view = inflater.inflate(R.layout.all_day_hr_fragment, container, false);
        passingBundleData();
        initView(view);
        initController();
        renderView();
        setListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Chart setup also starts the first load, so it runs here, after onCreateView has created
        // the controller that setup calls.
        initChart();
    }


    private void passingBundleData() {
        // Without arguments, queryDate and curCalendar stay null and the controller is built with
        // a null calendar.
        if (getArguments() != null) {
            queryDate = getArguments().getString(RECORD_DATE);
            curCalendar = Calendar.getInstance();
            curCalendar.setTime(GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd"));
        }
    }

    /**
     * Public so that classes holding this fragment, which is passed to AllDayHRWorkoutLogsAdapter,
     * can read the shown day as yyyy-MM-dd.
     */
    public String getCurDate(){
        return queryDate;
    }

    /**
     * Looks up each view once. The resting, average and highest summary blocks reuse one layout,
     * so their inner views share ids and are found inside each block.
     */
    private void initView(View view) {
        lblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        btnHeaderBack = view.findViewById(R.id.btnHeaderLeftIcon);

        viewGroupDate = view.findViewById(R.id.viewGroupDate);
        lblDate = viewGroupDate.findViewById(R.id.lblDate);
        leftbtn = viewGroupDate.findViewById(R.id.btnDateLeftArrow);
        rightbtn = viewGroupDate.findViewById(R.id.btnDateRightArrow);

        scrollView = view.findViewById(R.id.scrollView);
        lineChart = view.findViewById(R.id.lineChart);
        lblChartEmptyLabel = view.findViewById(R.id.lblChartEmptyLabel);
        mViewGroupChart = view.findViewById(R.id.viewGroupChart);
        logsGroup = view.findViewById(R.id.allDayHrWorkoutLogsGroup);
        lblEmptyView = view.findViewById(R.id.emptyView);
        logsGroup.setEmptyView(lblEmptyView);

        //heart rate
        mViewGroupRestingHR = view.findViewById(R.id.linearLayoutRestingHR);
        mViewGroupAverageHR = view.findViewById(R.id.linearLayoutAverageHR);
        mViewGroupHighestHR = view.findViewById(R.id.linearLayoutHighestHR);

        relativeLayoutLine = view.findViewById(R.id.relativeLayoutLineView);
        relativeLayoutBottomBar = view.findViewById(R.id.bottomBar);
        relativeLayoutLeft = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutLeft);
        relativeLayoutCenter = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutCenter);
        relativeLayoutCenterRight = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutCenterRight);
        relativeLayoutRight = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutRight);

        lblRHRBottomTitle = view.findViewById(R.id.lblBottomTitle);
        lblRHRBottomBody = view.findViewById(R.id.lblBottomBody);

        //heart rate view setup
        mImgHRIndicatorResting = mViewGroupRestingHR.findViewById(R.id.imageHRIndicator);
        mImgHRIndicatorAverage = mViewGroupAverageHR.findViewById(R.id.imageHRIndicator);
        mImgHRIndicatorHighest = mViewGroupHighestHR.findViewById(R.id.imageHRIndicator);
        mLblRestingHRValue = mViewGroupRestingHR.findViewById(R.id.lbl_status_value);
        mLblRestingHRStatus = mViewGroupRestingHR.findViewById(R.id.lbl_status_type);
        mLblAverageHRValue = mViewGroupAverageHR.findViewById(R.id.lbl_status_value);
        mLblAverageHRStatus = mViewGroupAverageHR.findViewById(R.id.lbl_status_type);
        mLblHighestHRValue = mViewGroupHighestHR.findViewById(R.id.lbl_status_value);
        mLblHighestHRStatus = mViewGroupHighestHR.findViewById(R.id.lbl_status_type);

        //RHR pointer
        rhrIndicator = view.findViewById(R.id.rhrindicator);
        mViewLeft = rhrIndicator.findViewById(R.id.progressBarLeft);
        mViewCenterLeft = rhrIndicator.findViewById(R.id.progressBarCenter);
        mViewCenterRight = rhrIndicator.findViewById(R.id.progressBarCenterRight);
        mViewRight = rhrIndicator.findViewById(R.id.progressBarRight);

        relativeLayoutTextPosition = view.findViewById(R.id.relativeLayoutTextPosition);

        lblRestingHR = view.findViewById(R.id.lblState);
        // Stays hidden until showRHRLabel has measured the scale and placed the marker.
        lblRestingHR.setVisibility(View.INVISIBLE);

        // This is the same bottomBar view that relativeLayoutBottomBar refers to.
        viewGroupRestingHRBar = view.findViewById(R.id.bottomBar);
    }

    /**
     * Sets fixed texts and tints the three legend icons with the lowest, average and highest
     * colours that refreshMinMax uses for its lines. The resource steps need an attached activity;
     * the list layout manager is set in any case.
     */
    private void renderView() {
        if (getActivity() != null) {
            lblHeaderTitle.setText(getString(R.string.lbl_all_day_hr));
            mLblRestingHRStatus.setText(getString(R.string.lbl_resting_hr));
            mLblAverageHRStatus.setText(getString(R.string.average));
            mLblHighestHRStatus.setText(getString(R.string.lbl_highest_hr));
            mImgHRIndicatorResting.setImageDrawable(setTint(getResources().getDrawable(R.drawable.legend_bmr),
                    R.color.limit_min_color));
            mImgHRIndicatorAverage.setImageDrawable(setTint(getResources().getDrawable(R.drawable.legend_bmr),
                    R.color.limit_avg_color));
            mImgHRIndicatorHighest.setImageDrawable(setTint(getResources().getDrawable(R.drawable.legend_bmr),
                    R.color.limit_max_color));
            mViewLeft.setBackground(GeneralUtil.getDrawable(R.drawable.background_drawable_left_red, getActivity()));
            mViewCenterLeft.setBackground(GeneralUtil.getDrawable(R.drawable.background_drawable_center_left_red,
                    getActivity()));
            mViewCenterRight.setBackground(GeneralUtil.getDrawable(R.drawable.background_drawable_center_right_red,
                    getActivity()));
            mViewRight.setBackground(GeneralUtil.getDrawable(R.drawable.background_drawable_right_red, getActivity()));
        }

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        logsGroup.setLayoutManager(recyclerViewLayoutManager);
    }

    /**
     * Subclasses the controller inline so its results drive this fragment's UI. Callbacks that may
     * arrive off the main thread post their view work through runOnUiThread, and most of them
     * first hide the loading indicator that refreshAllDayHR showed.
     */
    private void initController(){
        allDayHRController = new AllDayHRController(getActivity(), curCalendar) {
            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();
                hideLoadingIndicatorActivity(getActivity());
                showNoNetworkDialog(getActivity());
            }

            @Override
            public void showNoMoreData(String message) {
                super.showNoMoreData(message);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getAllDayHRDataFromDb();
                            refreshView();
                        }
                    });
                }
            }

            @Override
            public void showSessionExpired() {
                super.showSessionExpired();
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content), getString(R.string.ok),
                            new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    GeneralUtil.getInstance().doLogOut(getActivity());
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String data) {
                super.onRetrieveRequiredDataFailed(errorInfo, data);
                Logger.debug(AllDayHRFragment.class, "require data failed");
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    getAllDayHRDataFromDb();
                    refreshView();
                }
            }

            @Override
            public void onRetrieveRequiredDataSuccess(GeneralResponse response) {
                super.onRetrieveRequiredDataSuccess(response);

                // The response is turned into JSON with Gson only for the debug log; the chart is
                // rebuilt from the database, not from this response.
                String body = new Gson().toJson(response);
                Logger.debug(AllDayHRFragment.class, "onRetrieveRequiredDataSuccess: alldayhr " + body);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getAllDayHRDataFromDb();
                            refreshView();
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String data) {
                super.showErrorDialog(errorInfo, data);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), errorInfo, data);
                }
            }

            @Override
            public void disableRightArrow() {
                super.disableRightArrow();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightbtn.setActivated(false);
                            rightbtn.setEnabled(false);
                        }
                    });
                }
            }
        };
    }


    private void setListeners() {
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });


        // Steps one day back. The controller supplies the new calendar and display date, queryDate
        // is reformatted from that calendar, and refreshAllDayHR reloads with false.
        leftbtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                curCalendar = allDayHRController.getPrevNextDate(curCalendar, true);
                currentDate = allDayHRController.changeToYesterdayPageDate();
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");
                new refreshAllDayHR().execute(false);
            }
        });

        // Steps one day forward the same way, but passes true through refreshAllDayHR to
        // checkRequireData.
        rightbtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                curCalendar = allDayHRController.getPrevNextDate(curCalendar, false);
                currentDate = allDayHRController.changeToTommorowPageDate();
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");
                new refreshAllDayHR().execute(true);

            }
        });

        // A tap converts the entry to screen pixels only for the log; the visible effect is add(),
        // which circles the tapped entry. The guard skips the placeholder line that
        // refreshEmptyChart draws when the day has no heart rates.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // fpx and fpy - this is the "point" position on the screen
                float fpx = e.getX();
                float fpy = e.getY();

                // get a Transformer instance for the left axis dependency

                MPPointD t = lineChart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(fpx, fpy);
                double px = t.x;
                double py = t.y;

                Logger.debug(AllDayHRFragment.class, px + "MPPoint Tap:" + py);
                if (allDayHRData != null && allDayHRData.getHeartRates() != null
                        && allDayHRData.getHeartRates().size() > 0) {
                    add(e);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Sets up a chart with no legend, hidden axis labels on the left, no right axis, and dragging
     * but no zooming. The x axis uses 288 slots, one per five minutes of the day (24 × 60 / 5).
     * The no-data text is empty because lblChartEmptyLabel shows the empty state. The method ends
     * by filling the date label and starting the first load.
     */
    private void initChart() {
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.animateY(1000);
        lineChart.setTouchEnabled(true);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setNoDataText("");
        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        Typeface tf = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.removeAllLimitLines();
        leftAxis.setGranularity(10f);
        leftAxis.setLabelCount(3);
        leftAxis.setSpaceBottom(20f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(9f);
        if (getActivity() != null)
            leftAxis.setTypeface(tf);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setSpaceMin(20f);
        xAxis.setSpaceMax(20f);
        xAxis.setTextSize(11f);
        xAxis.setLabelCount(288);
        xAxis.setTextColor(GeneralUtil.getColor(R.color.axis_color, getActivity()));
        if (getActivity() != null)
            xAxis.setTypeface(tf);

        leftAxis.setDrawLimitLinesBehindData(false);
        // Resetting the viewport matrix to identity drops any earlier zoom or pan, so the whole
        // day starts in view.
        lineChart.setScaleMinima(1, 1);
        lineChart.getViewPortHandler().refresh(new Matrix(), lineChart, true);

        //set time label
        xAxis.setValueFormatter(new AllDayHRXAxisFormatter(getTimeLabel()));
        currentDate = allDayHRController.getCurrentDateString();
        lblDate.setText(currentDate);
        //retrieve hr data for main chart
        new refreshAllDayHR().execute(false);
    }

    /**
     * Makes the same decision as refreshAllDayHR.doInBackground, but directly. If the controller
     * reports missing data it fetches it and the callbacks redraw later; otherwise the database is
     * read and the view redrawn at once.
     */
    private void refreshAllDayHRChart(Boolean isNotDateChange) {
        List<RequiredData> requiredData = allDayHRController.checkRequireData(isNotDateChange);
        if (requiredData.size() > 0) {
            Logger.debug(AllDayHRFragment.class, "#allDayHRData retrieve require data");
            allDayHRController.retrieveRequiredData(getActivity(), requiredData);
        } else {
            Logger.debug(AllDayHRFragment.class, "#allDayHRData retrieve db data");
            getAllDayHRDataFromDb();
            refreshView();
        }
    }

    /**
     * Central redraw. It updates the date and arrows, rebuilds the line from allDayHRData, then
     * draws either the full chart with the resting scale or the empty state, and in both cases
     * refreshes the workout log. When allDayHRData or its heart rate list is null, dataSets is
     * emptied so the empty branch runs.
     */
    private void refreshView() {
        refreshDate();
        if (allDayHRData != null && allDayHRData.getHeartRates() != null) {
            createChartData();
        } else {
            dataSets = new ArrayList<>();
        }

        if (dataSets != null && dataSets.size() > 0) {
            Logger.debug(AllDayHRFragment.class, "has all day hr data");
            refreshChart();
            showRHRLabel();
        } else {
            Logger.debug(AllDayHRFragment.class, "no all day hr data");
            refreshEmptyChart();
            showHRStatusLabels("--", "--", "--");
            showEmptyRHRIndicator();
        }

        refereshLogs();
    }

    /**
     * Hides the resting heart rate scale and its marker row and shows the insufficient data text
     * instead. It calls getActivity() without a check, so the fragment must be attached.
     */
    private void showEmptyRHRIndicator() {
        lblRestingHR.setVisibility(View.GONE);
        relativeLayoutBottomBar.setVisibility(View.GONE);
        relativeLayoutTextPosition.setVisibility(View.GONE);

        lblRHRBottomTitle.setTextSize(13f);
        lblRHRBottomTitle.setText(getActivity().getString(R.string.rhr_results_insufficent_data_title));
        lblRHRBottomBody.setText(getActivity().getString(R.string.rhr_results_insufficent_data_content));
    }

    /**
     * Shows "--" for any value that is the string "0", since getAllDayHRDataFromDb turns missing
     * values into 0. Example: lowest 0, average 72, highest 140 displays --, 72, 140. A null value
     * is passed on unchanged.
     */
    private void showHRStatusLabels(String min, String avg, String max) {
        if (min != null && min.equalsIgnoreCase("0")) min = "--";
        if (max != null && max.equalsIgnoreCase("0")) max = "--";
        if (avg != null && avg.equalsIgnoreCase("0")) avg = "--";

        mLblRestingHRValue.setText(min);
        mLblAverageHRValue.setText(avg);
        mLblHighestHRValue.setText(max);
    }

    /**
     * Reads the display date back from the controller and enables the back arrow on every refresh.
     * The forward arrow is disabled only when curCalendar is today, so the user cannot step past
     * the current day.
     */
    private void refreshDate() {
        Logger.debug(AllDayHRFragment.class, "#QueryDate: " + queryDate);
        Logger.debug(AllDayHRFragment.class, "#CurrentDate: " + currentDate);

        currentDate = allDayHRController.getCurrentDateString();
        lblDate.setText(currentDate);
        leftbtn.setActivated(true);
        leftbtn.setEnabled(true);
        if (allDayHRController.isToday(curCalendar)) {
            rightbtn.setActivated(false);
            rightbtn.setEnabled(false);
        } else {
            rightbtn.setActivated(true);
            rightbtn.setEnabled(true);
        }
    }

    /**
     * Draws a placeholder so the axes still render without data: three points at y 0 for x 0 to 2,
     * with zero line width and no fill, circles or highlight. Limit lines and workout bars are
     * cleared and markers are turned off, so taps show nothing.
     */
    private void refreshEmptyChart() {
        lblRHRBottomTitle.setVisibility(View.VISIBLE);
        lblChartEmptyLabel.setVisibility(View.VISIBLE);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.removeAllLimitLines();
        relativeLayoutLine.removeAllViews();

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setSpaceMin(20f);
        xAxis.setSpaceMax(20f);
        xAxis.setLabelCount(288);
        xAxis.setAxisMaximum(288f);
        xAxis.setAvoidFirstLastClipping(false);
        ArrayList<Entry> emptyEntry = new ArrayList<>();
        // create dummyline
        Logger.debug(AllDayHRFragment.class, "#AllDayHR Empty data");
        for (int i = 0; i < 3; i++) {
            emptyEntry.add(new Entry(i, 0));
        }

        dataSets = new ArrayList<>();
        // create a dataset and give it a type
        lineDataSet = createDataset(emptyEntry,
                GeneralUtil.getColor(R.color.all_day_hr_color, getActivity()),
                GeneralUtil.getColor(R.color.white, getActivity())
                , GeneralUtil.getDrawable(R.drawable.all_day_hr_gradient, getActivity()));
        lineDataSet.setDrawValues(false);
        lineDataSet.setLineWidth(0);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(0f);
        dataSets.add(lineDataSet);
        LineData data = new LineData(dataSets);
        lineChart.clear();
        lineChart.setDrawMarkers(false);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Full chart. The x axis runs from -20 to 288, adding space before the first slot.
     * renderLimitLineChart appends the zone lines after the lowest, average and highest lines that
     * refreshMinMax set. Workout bars are drawn only when workoutDataList, filled by
     * getAllDayHRDataFromDb, has entries; otherwise old bars are removed.
     */
    private void refreshChart() {
        lblChartEmptyLabel.setVisibility(View.GONE);
        lblRHRBottomTitle.setVisibility(View.GONE);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularity(0.5f);
        xAxis.setAxisMinimum(-20f);
        xAxis.setAxisMaximum(288f);
        xAxis.setLabelCount(288);
        xAxis.setAxisLineColor(R.color.axis_color);
        float max = allDayHRData.getUserMaxHR();
        float min = allDayHRData.getUserMaxHR();
        float avg = allDayHRData.getAvgHR();

        renderLimitLineChart();

        if (workoutDataList.size() > 0) {
            addWorkoutStatusBar();
        } else {
            relativeLayoutLine.removeAllViews();
        }

        lineChart.setScaleMinima(1, 1);
        lineChart.getViewPortHandler().refresh(new Matrix(), lineChart, true);
        xAxis.setAvoidFirstLastClipping(false);
        lineChart.setDrawMarkers(true);
        lineChart.animateY(1000);
        lineChart.invalidate();
        // The marker needs the chart's laid-out height, so it is created in a layout callback. The
        // callback removes itself, so the marker is created once per refresh.
        lineChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lineChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() != null) {
                    // Marker View
                    CustomAllDayHRMarkerView customAllDayHRMarkerView = new CustomAllDayHRMarkerView(getActivity(),
                            R.layout.all_day_hr_marker_view, lineChart.getHeight(), getString(R.string.bpm), workoutDataList, queryDate);
                    customAllDayHRMarkerView.setChartView(lineChart);

                    lineChart.setMarker(customAllDayHRMarkerView);
                }
            }
        });
    }

    /**
     * Returns the three x axis labels (start, midday and end of the day), in 12-hour form when the
     * user's time format is 0 and in 24-hour form otherwise.
     */
    private List<String> getTimeLabel() {
        List<String> vo2maxHourLabels = new ArrayList<>();
        if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
            vo2maxHourLabels.add("12AM");
            vo2maxHourLabels.add("12PM");
            vo2maxHourLabels.add("12AM");
        } else {
            vo2maxHourLabels.add("00:00");
            vo2maxHourLabels.add("12:00");
            vo2maxHourLabels.add("00:00");
        }

        return vo2maxHourLabels;
    }

    /**
     * Turns allDayHRData's heart rates into the single chart line. refreshMinMax runs first, so
     * the y range and the lowest, average and highest lines are set even when there are no
     * entries. A value of -1 marks a slot without a reading and is never plotted. The loop bridges
     * such gaps instead of breaking the line, and adds no point while a value repeats.
     */
    private void createChartData() {
        List<Entry> entryList = null;
        if (allDayHRData.getHeartRates() != null) {
            entryList = createEntries(allDayHRData.getHeartRates());
        }
        refreshMinMax();
        lineChart.clear();
        if (entryList == null) {
            lineChart.setData(null);
        } else {
            dataSets = new ArrayList<>();
            // create a dataset and give it a type
            Entry lastEntry;
            Entry newEntry = new Entry();
            float yValue;
            float xValue;
            float tmpYValue = 0;
            ArrayList<Entry> brokenLinesEntryList = new ArrayList<>();
            // Example: y values -1, -1, 72, 75, -1, 80 at x 0 to 5 give (0,72), (2,72), (2,72),
            // (3,75), (3,75), (4,75), (4,75), (5,80), (5,80). The first reading is pulled back to
            // x 0, the gap at x 4 holds 75, and the line then rises straight to 80.
            for (int i = 0; i < entryList.size(); i++) {
                lastEntry = entryList.get(i);
                yValue = lastEntry.getY();
                xValue = lastEntry.getX();
                if (i == 0) {
                    if (yValue > -1f) {
                        brokenLinesEntryList.add(lastEntry);
                    }//else do nothing
                } else {
                    // Only a change of value adds points. A run such as 70, 70, 70, 80 yields
                    // points only at the first 70 and at the 80, so the linear line slopes across
                    // the whole run.
                    if (tmpYValue != yValue) {
                        if (tmpYValue > -1f && yValue > -1f) {
                            brokenLinesEntryList.add(lastEntry); //normal value
                        } else if (tmpYValue == -1f) {
                            //first valid value: start the line at x 0 with the current yValue
                            if (brokenLinesEntryList.size() == 0) {
                                Entry tmpEntry = new Entry();
                                tmpEntry.setX(0);
                                tmpEntry.setY(yValue);
                                brokenLinesEntryList.add(tmpEntry);
                                lastEntry = entryList.get(i);
                                brokenLinesEntryList.add(lastEntry);
                            } else {
                                lastEntry = entryList.get(i);
                                brokenLinesEntryList.add(lastEntry);
                            }
                            // The current entry is added a second time in both branches, so each
                            // point that ends a gap appears twice in a row.
                            brokenLinesEntryList.add(lastEntry);
                        } else {
                            //previous value is normal and current value is -1f, keep the previous yValue at the current x
                            lastEntry = entryList.get(i - 1);
                            brokenLinesEntryList.add(lastEntry);
                            // The held value is added twice at the gap's x, so the line stays flat
                            // from the last reading to the gap's first slot, then slopes to the
                            // next reading.
                            newEntry = new Entry();
                            newEntry.setX(xValue);
                            newEntry.setY(tmpYValue);
                            brokenLinesEntryList.add(newEntry);
                            brokenLinesEntryList.add(newEntry);
                        }
                    }
                }
                tmpYValue = yValue;
            }

            // dataSets was just emptied, so this makes the one line dataset whenever any point
            // survived; if every value was -1 the chart is left without data.
            if (dataSets.size() == 0 && brokenLinesEntryList.size() > 0) {
                lineDataSet = createDataset(brokenLinesEntryList,
                        GeneralUtil.getColor(R.color.all_day_hr_color, getActivity()),
                        GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()),
                        GeneralUtil.getDrawable(R.drawable.all_day_hr_gradient, getActivity()));
                dataSets.add(lineDataSet);
            }

            if (dataSets.size() > 0) {
                data = new LineData(dataSets);
                lineChart.setData(data);
            } else
                lineChart.setData(null);

            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }

    /**
     * Builds a filled, linear line on the left axis. Circles are configured but switched off, and
     * the highlight uses circleColor with only the vertical indicator. The result is also stored
     * in the lineDataSet field, so each call replaces that field.
     */
    private LineDataSet createDataset(List<Entry> entryList, int lineColor, int circleColor,
                                      Drawable drawable) {
        // create a dataset and give it a type
        lineDataSet = new LineDataSet(entryList, "DataSet 1");
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawValues(false);

        //line configuration
        lineDataSet.setColor(lineColor);
        lineDataSet.setLineWidth(1f);

        //circle configuration
        lineDataSet.setCircleRadius(8f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleColor(circleColor);
        lineDataSet.setCircleHoleRadius(4f);
        lineDataSet.setCircleColorHole(Color.WHITE);

        //fill configuration
        lineDataSet.setDrawFilled(true);

        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setFillDrawable(drawable);

        lineDataSet.setHighLightColor(circleColor);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(1.5f);

        return lineDataSet;
    }


    /**
     * Copies curCalendar with the given hour, second and millisecond and minute 0, leaving
     * curCalendar unchanged. Callers pass hour 24 for the day's end; with Calendar's default
     * lenient mode that becomes 00:00 of the next day.
     */
    private Calendar getMidnight(int hourOfDay, int second, int millisecond) {
        Calendar afterMidnight = (Calendar) curCalendar.clone();
        afterMidnight.set(Calendar.HOUR_OF_DAY, hourOfDay);
        afterMidnight.set(Calendar.MINUTE, 0);
        afterMidnight.set(Calendar.SECOND, second);
        afterMidnight.set(Calendar.MILLISECOND, millisecond);
        return afterMidnight;
    }

    /**
     * Maps the day's five-minute heart rates to chart entries at x equal to the index. Slots that
     * fall inside a workout are replaced with the workout's own denser samples. nCalendar advances
     * before use, so slot i is tested at (i + 1) × 5 minutes after midnight. The method also
     * tracks the highest plotted value to fill a missing day maximum, and returns null when
     * nothing was added.
     */
    private List<Entry> createEntries(List<Integer> hearRateList) {
        int nHeartRate = 0;
        List<Entry> entries = new ArrayList<>();
        List<Integer> tmpHRList = new ArrayList<>();
        List<Integer> processedHRList = new ArrayList<>();

        Calendar nCalendar = getMidnight(0, 0, 0);

        int iSec = 0, iDuration;
        WorkoutData workoutData = null;

        if (workoutDataList != null && workoutDataList.size() > 0) {
            // Matching restarts from the first workout whenever the day has any.
            mWorkoutIndex = 0;
        }
        if (hearRateList != null && hearRateList.size() > 0) {
            long startOfDay = getMidnight(0, 0, 0).getTimeInMillis();
            long endOfDay = getMidnight(24, 0, 0).getTimeInMillis();

            for (int i = 0; i < hearRateList.size(); i++) {
                nCalendar.add(Calendar.MINUTE, 5);
                long nDatetime = nCalendar.getTimeInMillis();

                // workoutData
                if (mWorkoutIndex > -1 && hearRateList.get(i).intValue() != -1
                        && workoutDataList.size() > 0) {
                    // Workouts are checked only while the cursor is live and the slot has a
                    // reading. The start date is either epoch milliseconds or ISO text whose first
                    // 19 characters are parsed as yyyy-MM-dd'T'HH:mm:ss, which drops any zone
                    // suffix.
                    long workoutStartTime = 0;
                    try {
                        workoutStartTime = Long.parseLong(workoutDataList.get( mWorkoutIndex).getStartDate());
                    } catch (NumberFormatException nfe) {
                        workoutStartTime = GeneralUtil.dateToMilliSecond(workoutDataList.get( mWorkoutIndex).getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");

                    }


                    if (nDatetime >= workoutStartTime) {
                        if (mWorkoutIndex > -1 && mWorkoutIndex < workoutDataList.size()) {
                            // A result above -1 becomes the cursor. A result of -2 sets the cursor
                            // to -1, which ends matching for the rest of the walk. Any other
                            // result leaves the cursor as it is and treats this slot as a plain
                            // slot.
                            int resultIndex = allDayHRController.checkAllDayHRWorkout(nDatetime, mWorkoutIndex, workoutDataList);

                            if (resultIndex > -1) {
                                mWorkoutIndex = resultIndex;

                                // A workout's samples are loaded only when the previous batch is
                                // used up (iSec at or past its size), so later slots of the same
                                // workout keep consuming one list. The samples come from the
                                // controller by the workout's local id and go through
                                // processHearRateList with the day's bounds.
                                if (iSec >= processedHRList.size()) {
                                    workoutData = workoutDataList.get( mWorkoutIndex);
                                    tmpHRList = allDayHRController.getHeartRateList(Integer.parseInt(workoutData.getLocalID()));
                                    if (tmpHRList != null && tmpHRList.size() > 0) {
                                        processedHRList = allDayHRController.processHearRateList(tmpHRList, startOfDay, endOfDay, workoutData);
                                    }
                                }

                            } else if (resultIndex == -2) {
                                mWorkoutIndex = -1;
                                workoutData = null;
                            } else {
                                workoutData = null;
                            }
                        }
                    } else {
                        workoutData = null;
                    }

                } else {
                    workoutData = null;
                }

                if (workoutData != null) {
                    Logger.debug(AllDayHRFragment.class, "#Workout have");
                    if (processedHRList != null && processedHRList.size() > 0) {
                        iDuration = workoutData.getDuration();
                        // Spreads the workout's samples over its slots. Example: a 600-second
                        // workout with 120 samples gives 5 seconds per sample, 60 samples per
                        // five-minute slot and a spacing of 1/60, so slot i gets x values from i +
                        // 1/60 to i + 1. The max(1, ...) keeps 300 / secForEachHR from dividing by
                        // zero when samples outnumber seconds.
                        int secForEachHR = Math.max(1, iDuration / processedHRList.size());
                        // 5 minutes in seconds
                        int numOfPointsPer5Min = (300 / secForEachHR);
                        float spacing = (float) ((i + 1) - i) / numOfPointsPer5Min;

                        Logger.debug(AllDayHRFragment.class, "index: " + i + ", spacing : " + spacing + ", sec for each hr: "
                                + secForEachHR + ",numOfPointsPer5Min :" + numOfPointsPer5Min);

                        int tmpIndex = 0;

                        // iSec is the offset into the workout samples for this slot. When the
                        // samples run out, the slot stops early, and if this was the last workout
                        // in the list, matching ends.
                        for (int iIndex = iSec; iIndex < iSec + numOfPointsPer5Min; iIndex++) {
                            if (iIndex < processedHRList.size()) {
                                tmpIndex++;
                                if (processedHRList.get(iIndex).intValue() > nHeartRate) {
                                    nHeartRate = processedHRList.get(iIndex).intValue();
                                }
                                Entry item = new Entry((i + (spacing * tmpIndex)),
                                        Float.valueOf(processedHRList.get(iIndex).intValue()).floatValue());
                                entries.add(item);
                            } else {
                                if (mWorkoutIndex == workoutDataList.size() - 1) {
                                    mWorkoutIndex = -1;
                                    workoutData = null;
                                }
                                break;
                            }
                        }
                        // The offset advances by a full slot even when the slot ran short. That
                        // takes iSec to the list size, which triggers a reload on the next matched
                        // slot.
                        iSec += numOfPointsPer5Min;

                    } else {
                        // A workout with no samples plots the slot's own value, as a plain slot
                        // would.
                        if (hearRateList.get(i).intValue() > nHeartRate) {
                            nHeartRate = hearRateList.get(i).intValue();
                        }
                        Entry item = new Entry(i,
                                Float.valueOf(hearRateList.get(i).intValue()).floatValue());
                        entries.add(item);
                    }
                } else {
                    // Outside a workout, the batch is dropped and the offset reset, so the next
                    // workout slot loads fresh samples. The value is plotted as it is, including
                    // -1, which createChartData later skips.
                    tmpHRList.clear();
                    processedHRList.clear();
                    iSec = 0;
                    if (hearRateList.get(i).intValue() > nHeartRate) {
                        nHeartRate = hearRateList.get(i).intValue();
                    }
                    Entry item = new Entry(i,
                            Float.valueOf(hearRateList.get(i).intValue()).floatValue());
                    entries.add(item);
                }
            }
        }

        //if AllDayHRData Max is null or 0, update it.
        if (allDayHRData.getMaxHR() == null || allDayHRData.getMaxHR() == 0) {
            // A stored maximum of 0 (getAllDayHRDataFromDb turns null into 0) is replaced by the
            // highest plotted value and saved through the controller, so later loads read the
            // computed value.
            allDayHRData.setMaxHR(nHeartRate);
            allDayHRController.updateAllDayHR(allDayHRData);
        }

        if (entries.size() == 0) {
            return null;
        } else {
            return entries;
        }

    }

    /**
     * Another way to merge workouts. For each workout it works out the five-minute slots it spans
     * from its start time and duration, and splices the workout samples into entries in place of
     * those slots. The start time is read from the workout at mWorkoutIndex. Like createEntries,
     * it fills a missing day maximum with the highest value seen.
     */
    private ArrayList<Entry> addWorkouts(ArrayList<Entry> entries, List<WorkoutData> workoutDataList, int max) {
        List<Integer> tmpHRList = new ArrayList<>();
        List<Integer> processedHRList = new ArrayList<>();
        List<Entry> tmpEntries = new ArrayList<>();
        long startOfDay = getMidnight(0, 0, 0).getTimeInMillis();
        long endOfDay = getMidnight(24, 0, 0).getTimeInMillis();

        for (WorkoutData data : workoutDataList) {
            String workoutDate = data.getStartDate();
            Logger.debug(AllDayHRFragment.class, "workout date : " + workoutDate);

            tmpHRList = allDayHRController.getHeartRateList(Integer.parseInt(data.getLocalID()));
            if (tmpHRList != null && tmpHRList.size() > 0) {
                processedHRList = allDayHRController.processHearRateList(tmpHRList, startOfDay, endOfDay, data);
            }

            // add workout hr value
            if (processedHRList != null && processedHRList.size() > 0) {
                long workoutStartTime = 0;
                try {
                    workoutStartTime = Long.parseLong(workoutDataList.get( mWorkoutIndex).getStartDate());
                } catch (NumberFormatException nfe) {
                    workoutStartTime = GeneralUtil.dateToMilliSecond(workoutDataList.get( mWorkoutIndex).getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
                }

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(workoutStartTime);
                // The slot index is minutes since midnight divided by five. Example: a start at
                // 16:28 gives (16 × 60 + 28) / 5 = 197. A 630-second duration reaches 16:38:30, so
                // endIndex is 998 / 5 = 199 and slots 197 and 198 are replaced.
                int startIndex = ((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE)) / 5;
                c.add(Calendar.SECOND, data.getDuration());

                int endIndex = (((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE)) / 5);

                int iDuration = data.getDuration();
                int secForEachHR = iDuration / processedHRList.size();
                // 5 minutes in seconds
                int numOfPointsPer5Min = (300 / secForEachHR);
                float spacing = (float) ((startIndex + 1) - startIndex) / numOfPointsPer5Min;
                Logger.debug(AllDayHRFragment.class, "spacing : " + spacing + ", sec for each hr: "
                        + secForEachHR + ",numOfPointsPer5Min :" + numOfPointsPer5Min);
                int tmpIndex = 0;
                int insertIndex = startIndex;
                // add workout data
                for (int i = startIndex; i < endIndex; i++) {
                    int pointIndex = 0;
                    for (int iIndex = tmpIndex; iIndex < tmpIndex + numOfPointsPer5Min; iIndex++) {
                        if (iIndex >= processedHRList.size()) {
                            break;
                        }
                        pointIndex++;
                        if (processedHRList.get(iIndex).intValue() > max) {
                            max = processedHRList.get(iIndex).intValue();
                        }
                        float xIndex = i + (pointIndex * spacing);
                        Logger.debug(AllDayHRFragment.class, "xValue : " + xIndex + ", " + startIndex + "," + spacing
                                + "," + pointIndex);

                        Entry item = new Entry(xIndex, Float.valueOf(processedHRList.get(iIndex).intValue()).floatValue());
                        tmpEntries.add(item);
                    }

                    // Each slot's single entry at insertIndex is removed and replaced by that
                    // slot's samples, or the samples are appended when insertIndex is past the
                    // end. insertIndex is then set to startIndex plus this run's length.
                    if (insertIndex < entries.size()) {
                        entries.remove(insertIndex);
                        entries.addAll(insertIndex, tmpEntries);
                    } else {
                        entries.addAll(tmpEntries);
                    }
                    insertIndex = startIndex + tmpEntries.size();
                    tmpEntries.clear();
                    tmpIndex += numOfPointsPer5Min;
                }
            }
        }

        //if AllDayHRData Max is null or 0, update it.
        if (allDayHRData.getMaxHR() == null || allDayHRData.getMaxHR() == 0) {
            allDayHRData.setMaxHR(max);
            allDayHRController.updateAllDayHR(allDayHRData);
        }

        return entries;
    }

    /**
     * Builds a fixed FilteredHR sample with three heart rates, preset zone durations and maximums;
     * only the product code comes from the current tracker in IxsanexCache. The method returns
     * that one object.
     */
    public FilteredHR mockFilterHr(){
        List<FilteredHR> filteredHRs = new ArrayList<>();

        List<String> heartRates = new ArrayList<>();

        heartRates.add("60");
        heartRates.add("70");
        heartRates.add("90");


        FilteredHR filteredHR = new FilteredHR();
        filteredHR.setWorkoutID(1);
        filteredHR.setHeartRate(heartRates);

        filteredHR.setRelaxDuration(5);
        filteredHR.setWarmUpDuration(3);
        filteredHR.setFatBurnDuration(2);
        filteredHR.setCardioDuration(4);
        filteredHR.setMaxDuration(30);

        filteredHR.setMaxHR(100);
        filteredHR.setUserMaxHR(90);

        filteredHR.setProductCode(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
        filteredHRs.add(filteredHR);

        return filteredHR;
    }

    /**
     * Builds a fixed list of two sample workouts with preset start texts, durations and totals.
     * The start texts are ISO form with a zone suffix, which createEntries cuts to 19 characters.
     */
    private List<WorkoutData> mockWorkoutList(){
        List<WorkoutData> workoutDataList = new ArrayList<>();
        WorkoutData workout = new WorkoutData();
        workout.setStartDate("2018-08-10T16:28:57+0630");
        workout.setDuration(630);
        workout.setSteps(2075);
        workout.setDistance(1.1f);
        workout.setCalories(800);
        workout.setActiveTime(30);
        workout.setIsDelete(false);
        workout.setAverageHR(80);
        workout.setModerateIntensity(65);
        workout.setVigorousIntensity(80);
        workout.setVo2maxID(1);
        workoutDataList.add(workout);


        workout = new WorkoutData();
        workout.setStartDate("2018-08-10T18:20:57+0630");
        workout.setDuration(700);
        workout.setSteps(205);
        workout.setDistance(2.1f);
        workout.setCalories(1000);
        workout.setActiveTime(60);
        workout.setIsDelete(false);
        workout.setAverageHR(90);
        workout.setModerateIntensity(75);
        workout.setVigorousIntensity(85);
        workout.setVo2maxID(2);
        workoutDataList.add(workout);

        return workoutDataList;
    }

    /**
     * Draws the tapped entry as a circled point. On the first tap a CircleDataSet is created and
     * styled; when the chart already holds it, its single entry is swapped for the new one. The
     * set is then appended to dataSets and the chart data is rebuilt from that list.
     */
    public void add(Entry entry) {

        boolean drawMarker = true;
        // add entry to the dataset
        List<Entry> entries = new ArrayList<>();
        if (lineChart.getData() != null &&
                lineChart.getData().contains(circleDataSets)) {

            // Passing true to getDataSetByLabel ignores case, so this fetches the set the chart
            // already holds by its label.
            circleDataSets = (LineDataSet) lineChart.getData().getDataSetByLabel("CircleDataSet", true);

            entries.add(entry);
            circleDataSets.clear();
            circleDataSets.addEntry(entry);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();

        } else {
            // show marker
            circleDataSets = new LineDataSet(entries, "CircleDataSet");
            entries.add(entry);
            circleDataSets.clear();
            circleDataSets.addEntry(entry);
            circleDataSets.setDrawValues(false);
            circleDataSets.setCircleRadius(8f);
            circleDataSets.setDrawCircles(drawMarker);
            circleDataSets.setDrawCircleHole(drawMarker);
            circleDataSets.setCircleColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
            circleDataSets.setCircleHoleRadius(4f);
            circleDataSets.setCircleColorHole(Color.WHITE);
            circleDataSets.setHighLightColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
            circleDataSets.setDrawHorizontalHighlightIndicator(false);
            circleDataSets.setHighlightLineWidth(1.5f);
        }

        dataSets.add(circleDataSets);
        LineData data = new LineData(dataSets);
        lineChart.setData(data);

        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    /**
     * Reads the day record and its workouts for queryDate. Null lowest, highest and average become
     * 0, so later unboxing, such as getMinHR() == 0 in showRHRLabel, reads 0 instead of throwing.
     * createEntries then treats a highest value of 0 as missing.
     */
    private void getAllDayHRDataFromDb() {
        allDayHRData = allDayHRController.getAllDayHRDataByDate(queryDate);
        workoutDataList = allDayHRController.getWorkoutDataList(queryDate, true);
        if (allDayHRData != null) {
            if(allDayHRData.getMaxHR()==null){
                allDayHRData.setMaxHR(0);
            }

            if(allDayHRData.getMinHR()==null){
                allDayHRData.setMinHR(0);
            }

            if(allDayHRData.getAvgHR()==null){
                allDayHRData.setAvgHR(0);
            }
        }
    }

    /**
     * Shows the loading indicator, then posts the data check to the main thread. The controller
     * and view work in doInBackground therefore runs on the UI thread, and the task's own thread
     * only hands it off. The boolean argument goes to checkRequireData.
     */
    private class refreshAllDayHR extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            Logger.debug(AllDayHRFragment.class, "allDayHRData: showLoadingIndicator");
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Hides the indicator 150 ms later on the main thread; the controller callbacks also
            // hide it when a fetch finishes.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(final Boolean... booleans) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<RequiredData> requiredData = allDayHRController.checkRequireData(booleans[0]);
                        if (requiredData.size() > 0) {
                            Logger.debug(AllDayHRFragment.class, "#allDayHRData retrieve require data");
                            allDayHRController.retrieveRequiredData(getActivity(), requiredData);
                        } else {
                            Logger.debug(AllDayHRFragment.class, "#allDayHRData retrieve db data");
                            getAllDayHRDataFromDb();
                            refreshView();
                        }
                    }
                });
            }
            return "";
        }
    }

	//region hr status indicator.
    private void showRHRLabel() {
        // Places the resting heart rate marker on a scale anchored at the left edges of three bar
        // segments: centre for the lowest, centre-right for the average and right for the highest
        // resting rate the controller reports for queryDate. The work waits for one global layout
        // of the bar so those edges are measured. It then picks both the message text and the
        // marker offset.
        if (allDayHRData != null) {
            lblRestingHR.setVisibility(View.VISIBLE);
            relativeLayoutBottomBar.setVisibility(View.VISIBLE);
            relativeLayoutTextPosition.setVisibility(View.VISIBLE);
            relativeLayoutBottomBar.setLayerType(View.LAYER_TYPE_NONE, null);
            relativeLayoutBottomBar.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            relativeLayoutBottomBar.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int lowestRHR = (int) allDayHRController.getMinRHR(queryDate);
                                        int averageRHR = (int) allDayHRController.getAvgRHR(queryDate);
                                        int highestRHR = (int) allDayHRController.getMaxRHR(queryDate);

                                        // Without a day minimum, the day average stands in as the
                                        // resting value. The scale collapses to that average, with
                                        // lowest and highest set to 0 so their markers are
                                        // skipped.
                                        if (allDayHRData.getMinHR() == 0) {
                                            hrValue = allDayHRData.getAvgHR();
                                            lowestRHR = 0;
                                            averageRHR = hrValue;
                                            highestRHR = 0;
                                        } else {
                                            hrValue = allDayHRData.getMinHR();
                                        }

                                        lblRestingHR.setText(String.valueOf(hrValue));
                                        // The last heart rate before queryDate is the baseline for
                                        // the trend message.
                                        int checkRHR = allDayHRController.getLastHeartRateBefore(queryDate);

                                        relativeLayoutTextPosition.removeAllViews();
                                        // check if average hr and lowest or highest hr are same
                                        if (lowestRHR > 0 && highestRHR > 0 &&
                                                (lowestRHR == averageRHR || averageRHR == highestRHR
                                                        || lowestRHR == highestRHR)) {
                                            // When two of lowest, average and highest are equal,
                                            // the marker is offset from the centre anchor by the
                                            // centre-to-centre-right distance divided by the
                                            // average, or set at the centre-right anchor when it
                                            // is not below the average. The margin is 10 dp, or 18
                                            // dp when the resting value equals the average. Only
                                            // the average marker is shown, and the insufficient
                                            // data text replaces the trend message.
                                            int actualMargin = 10;
                                            if (averageRHR == hrValue) {
                                                actualMargin = 18;
                                            }
                                            //resting rate is below average
                                            if (hrValue < averageRHR) {
                                                float distance = GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)-
                                                        GeneralUtil.getRelativeLeft(relativeLayoutCenter);
                                                float rhr = 0;
                                                //resting rate is below lowest
                                                if (hrValue < lowestRHR) {
                                                    rhr = (distance / averageRHR) * (lowestRHR - hrValue);
                                                    rhr += GeneralUtil.getRelativeLeft(relativeLayoutCenter);
                                                } else {
                                                    rhr = (distance / averageRHR) * (hrValue - lowestRHR);
                                                    rhr += GeneralUtil.getRelativeLeft(relativeLayoutCenter);
                                                }
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (rhr - GeneralUtil.convertDpToPixel(actualMargin, getActivity()) - (lblRestingHR.getWidth() / 2)), 0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);
                                            } else {
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)-
                                                        GeneralUtil.convertDpToPixel(actualMargin, getActivity()) - (lblRestingHR.getWidth() / 2)), 0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);
                                            }

                                            relativeLayoutTextPosition.removeAllViews();
                                            addLinearLayoutText(Integer.toString(averageRHR), R.string.average
                                                    , (int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)-
                                                            GeneralUtil.convertDpToPixel(18, getActivity())));
                                            //resting rate is insufficent data
                                            lblRHRBottomTitle.setVisibility(View.VISIBLE);
                                            lblRHRBottomTitle.setTextSize(13f);
                                            lblRHRBottomTitle.setText(getActivity().getString(R.string.rhr_results_insufficent_data_title));

                                            lblRHRBottomBody.setText(GeneralUtil.fromHtml(getString(R.string.rhr_results_insufficent_data_content)));
                                        } else {

                                            // A resting value lower than the baseline uses the
                                            // improve text, a higher one uses the decline text,
                                            // and an equal value or one within 2 uses the maintain
                                            // text. Example: resting 60 against a baseline of 64
                                            // reads as improve; against 62 it reads as maintain.
                                            if (hrValue < checkRHR && !isLimitInterval(checkRHR)) {
                                                String message = MessageFormat
                                                        .format(getString(
                                                                R.string.rhr_results_improve_content)
                                                                , hrValue);
                                                lblRHRBottomBody.setText(GeneralUtil.fromHtml(message));
                                            } else if (hrValue > checkRHR && !isLimitInterval(checkRHR)) {
                                                String message = MessageFormat
                                                        .format(getString(
                                                                R.string.rhr_results_decline_content)
                                                                , hrValue);
                                                lblRHRBottomBody.setText(GeneralUtil.fromHtml(message));
                                            } else {
                                                String message = MessageFormat
                                                        .format(getString(
                                                                R.string.rhr_results_maintain_content)
                                                                , hrValue);
                                                lblRHRBottomBody.setText(GeneralUtil.fromHtml(message));
                                            }

                                            // Marker offsets interpolate linearly between anchors.
                                            // Example: lowest 55, average 65, resting 60, centre
                                            // anchor at 100 px and centre-right at 300 px give 200
                                            // / 10 × 5 + 100 = 200 px, then 18 dp and half the
                                            // label width are subtracted to centre it. A resting
                                            // value below the lowest or above the highest matches
                                            // no branch and keeps its earlier margin.
                                            if (hrValue == lowestRHR) {
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutCenter)-
                                                        GeneralUtil.convertDpToPixel(18, getActivity()) - (lblRestingHR.getWidth() / 2)),
                                                        0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);
                                            } else if (hrValue > lowestRHR && hrValue < averageRHR) {
                                                float lowHRMinDistance =
                                                        (float) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)-
                                                                GeneralUtil.getRelativeLeft(relativeLayoutCenter))
                                                                / (averageRHR - lowestRHR)
                                                                * (hrValue - lowestRHR);
                                                lowHRMinDistance += GeneralUtil.getRelativeLeft(relativeLayoutCenter);
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (lowHRMinDistance - GeneralUtil.convertDpToPixel(18, getActivity()) - (lblRestingHR.getWidth() / 2)),
                                                        0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);

                                            } else if (hrValue == averageRHR) {
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)-
                                                        GeneralUtil.convertDpToPixel(18, getActivity()) - (lblRestingHR.getWidth() / 2)),
                                                        0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);

                                            } else if (hrValue > averageRHR && hrValue < highestRHR) {
                                                float highLowDistance =
                                                        (float) (GeneralUtil.getRelativeLeft(relativeLayoutRight)-
                                                                GeneralUtil.getRelativeLeft(relativeLayoutCenterRight))
                                                                / (highestRHR - averageRHR)
                                                                * (hrValue - averageRHR);
                                                highLowDistance += GeneralUtil.getRelativeLeft(relativeLayoutCenterRight);
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (highLowDistance - GeneralUtil.convertDpToPixel(18, getActivity()) - (lblRestingHR.getWidth() / 2)),
                                                        0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);

                                            } else if (hrValue == highestRHR) {
                                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblRestingHR.getLayoutParams();
                                                params.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutRight)-
                                                        GeneralUtil.convertDpToPixel(18, getActivity()) - (lblRestingHR.getWidth() / 2)), 0, 0, 0);
                                                lblRestingHR.setLayoutParams(params);

                                            }

                                            // Value markers are centred on the same anchors; the
                                            // lowest and highest markers are left out when they
                                            // are 0.
                                            relativeLayoutTextPosition.removeAllViews();
                                            if (lowestRHR > 0) {
                                                addLinearLayoutText(Integer.toString(lowestRHR), R.string.lowest
                                                        , (int) (GeneralUtil.getRelativeLeft(relativeLayoutCenter)-
                                                                GeneralUtil.convertDpToPixel(18, getActivity())));
                                            }
                                            addLinearLayoutText(Integer.toString(averageRHR), R.string.average
                                                    , (int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)-
                                                            GeneralUtil.convertDpToPixel(18, getActivity())));
                                            if (highestRHR > 0) {
                                                addLinearLayoutText(Integer.toString(highestRHR), R.string.highest
                                                        , (int) (GeneralUtil.getRelativeLeft(relativeLayoutRight)-
                                                                GeneralUtil.convertDpToPixel(18, getActivity())));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
        } else {
            showEmptyRHRIndicator();
        }
    }


    /**
     * True when checkRHR differs from hrValue by exactly 1 or 2. An equal value is not matched
     * here; it falls through to the maintain message on its own.
     */
    private boolean isLimitInterval(int checkRHR) {
        return hrValue + 1 == checkRHR ||
                hrValue + 2 == checkRHR ||
                hrValue - 1 == checkRHR ||
                hrValue - 2 == checkRHR;
    }
	//endregion

    //region pointer adding
    public void addLinearLayoutText(String value, int type, int leftDistance) {

        // Adds a value-and-caption marker centred on leftDistance. Measuring with spec 0
        // (unspecified) gives its natural width before it is attached, and half of that width is
        // subtracted from the left margin.
        LayoutInflater minLayout = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout minlinearLayout = (LinearLayout) minLayout.inflate(R.layout.measure_hr_result_fragment_item_text, null);

        TextView textViewTopValue = minlinearLayout.findViewById(R.id.textViewTopValue);
        TextView textViewBottomValue = minlinearLayout.findViewById(R.id.textViewBottomValue);


        textViewTopValue.setText(value);
        textViewBottomValue.setText(type);

        minlinearLayout.measure(0, 0);
        int width = minlinearLayout.getMeasuredWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftDistance - (width / 2), 0, 0, 0);
        minlinearLayout.setLayoutParams(params);
        relativeLayoutTextPosition.addView(minlinearLayout);
    }
	//endregion
	
    private void refereshLogs() {
        // Rebuilds the workout log for queryDate in the reverse of the controller's order.
        // heartRateLists is filled in the same order from each workout's highest heart rate. The
        // adapter is created once; after that it is given the new lists and notified.
        logsGroup.removeAllViews();
        List<WorkoutData> workoutDataList = allDayHRController.getWorkoutDataList(queryDate, false);
        Collections.reverse(workoutDataList);

        heartRateLists.clear();
        for (WorkoutData data : workoutDataList) {
            heartRateLists.add(allDayHRController.getMaxHR(Integer.valueOf(data.getLocalID())));
        }

        if (allDayHRWorkoutLogsAdapter == null) {
            allDayHRWorkoutLogsAdapter = new AllDayHRWorkoutLogsAdapter(this, workoutDataList, heartRateLists);
            logsGroup.setAdapter(allDayHRWorkoutLogsAdapter);
        } else {
            allDayHRWorkoutLogsAdapter.setWorkoutDataList(workoutDataList);
            allDayHRWorkoutLogsAdapter.setHeartRateLists(heartRateLists);
            allDayHRWorkoutLogsAdapter.notifyDataSetChanged();
        }
    }

	//region workOut bar
    private void addWorkoutStatusBar() {
        // Runs after a 100 ms delay, and only while the fragment is attached and the left axis has
        // limit lines, then rebuilds the bar overlay from the controller's workout line data for
        // the day's bounds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null) {
                    if (lineChart.getAxisLeft().getLimitLines() != null && lineChart.getAxisLeft().getLimitLines().size() > 0) {
                        relativeLayoutLine.removeAllViews();
                        long startOfDay = getMidnight(0, 0, 0).getTimeInMillis();
                        long endOfDay = getMidnight(24, 0, 0).getTimeInMillis();
                        List<WorkoutData> workoutDataList = allDayHRController.getWorkoutDataList(queryDate, true);
                        List<WorkoutLineItem> workoutLineData = allDayHRController.getWorkoutLineDataList(queryDate, workoutDataList, startOfDay, endOfDay);
                        // index of the last valid heart rate
                        int size = -1;
                        for (int i = 0; i < allDayHRData.getHeartRates().size(); i++) {
                            if (allDayHRData.getHeartRates().get(i) > -1) {
                                size = i;
                            }
                        }
                        // size is the index of the last valid reading, or the full length when
                        // that reading is in the final slot. Example: with 288 slots, a last
                        // reading at index 200 gives 200, a reading in slot 287 gives 288, and no
                        // reading gives -1.
                        size = (size == allDayHRData.getHeartRates().size() - 1) ? allDayHRData.getHeartRates().size() : size;
                        List<WorkoutLineItem> workoutLineItem = WorkoutLineConverter.convertWorkoutLineToPoint(size, lineChart, workoutLineData);

                        for (int i = 0; i < workoutLineItem.size(); i++) {
                            WorkoutLineItem item = workoutLineItem.get(i);
                            // Each bar is anchored to the last limit line, which after
                            // refreshChart is the zero baseline that renderLimitLineChart adds
                            // last.
                            relativeLayoutLine.addView(createWorkoutBar(item.getMargin(), item.getWorkoutValue(), lineChart.getAxisLeft().getLimitLines().size() - 1, R.color.my_activity_workout));
                        }
                        relativeLayoutLine.requestLayout();
                    }
                }
            }
        },100);

    }

    /**
     * Builds one workout bar. The bar view gets value as its minimum width and is animated. The
     * inner LinearLayout is then detached from its inflated parent so it can be added to
     * relativeLayoutLine. Its margin reaches that inner layout because the params object is the
     * inner layout's own. Its y is the pixel height of the chosen limit line plus the parent's
     * measured height.
     */
    private LinearLayout createWorkoutBar(int margins, int value, int limitLineIndex, int lineType) {
        RelativeLayout rlMain = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.all_day_hr_workout_bar, null);
        LinearLayout ll = (LinearLayout) rlMain.findViewById(R.id.linearLayoutMain);
        View v = ll.findViewById(R.id.view_bar);
        v.setMinimumWidth(value);
        rlMain.measure(0, 0);

        animateWorkoutBar(v, value);
        rlMain.removeAllViews();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        params.setMargins(margins, 0, 0, 0);
        rlMain.setLayoutParams(params);

        ll.setY((float) (lineChart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(lineChart.getX()
                , lineChart.getAxisLeft().getLimitLines().get(limitLineIndex).getLimit()).y) + rlMain.getMeasuredHeight());

        return ll;
    }

    /**
     * Starts a ResizeWidthAnimation built with value that lasts one second, then asks for a new
     * layout pass.
     */
    private void animateWorkoutBar(View view, int value) {
        final int initialWidth = value;
        final int duration = 1 * 1000;
        ResizeWidthAnimation anim = new ResizeWidthAnimation(view, initialWidth);
        anim.setDuration(duration);
        view.startAnimation(anim);
        view.requestLayout();
    }
	//endregion

    /**
     * all day hr text and line bar
     */
    private void addLimitLabels() {
        // After 100 ms, replaces the overlay with three value pills for the day's highest, average
        // and lowest values. They use limit line indexes 0, 1 and 2, which refreshMinMax adds in
        // that order.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null) {
                    if (lineChart.getAxisLeft().getLimitLines() != null && lineChart.getAxisLeft().getLimitLines().size() > 0) {
                        relativeLayoutLine.removeAllViews();
                        relativeLayoutLine.addView(createLineAvgOrMaX(allDayHRData.getMaxHR(), 0, R.color.limit_max_color));
                        relativeLayoutLine.addView(createLineAvgOrMaX(allDayHRData.getAvgHR(), 1, R.color.limit_avg_color));
                        relativeLayoutLine.addView(createLineAvgOrMaX(allDayHRData.getMinHR(), 2, R.color.limit_min_color));
                        relativeLayoutLine.requestLayout();
                    }
                }

            }
        },100);

    }

    /**
     * Inflates a value pill tinted with lineType; the cast needs the background to be a
     * GradientDrawable. The pill is moved to the pixel height of the given limit line, less a
     * sixth of its measured height.
     */
    private RelativeLayout createLineAvgOrMaX(int value, int limitLineIndex, int lineType) {
        RelativeLayout rlMain = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_history_item_type_4, null);
        LinearLayout ll = (LinearLayout) rlMain.findViewById(R.id.linearLayoutMain);
        TextView overNightTitle = ll.findViewById(R.id.textViewValue);
        overNightTitle.setText(String.valueOf(value));

        rlMain.measure(0, 0);
        ((GradientDrawable) ll.getBackground()).setColor(GeneralUtil.getColor(lineType, getActivity()));
        rlMain.setY((float) (lineChart.getTransformer(YAxis.AxisDependency.LEFT).
                getPixelForValues(lineChart.getX(), lineChart.getAxisLeft()
                        .getLimitLines().get(limitLineIndex).getLimit()).y) - (rlMain.getMeasuredHeight() / 6));
        return rlMain;

    }

    private void renderLimitLineChart() {
        if (getActivity() != null) {
            Typeface tf = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");

            YAxis leftAxis = lineChart.getAxisLeft();

            int vigorousHR = (int) (allDayHRData.getUserMaxHR() * 0.8f);
            int moderateHR = (int) (allDayHRData.getUserMaxHR() * 0.6f);

            LimitLine strongIcon = new LimitLine(vigorousHR + 8, getActivity().getString(R.string.lbl_vigorous));
            strongIcon.setLineColor(GeneralUtil.getColor(android.R.color.transparent, getActivity()));
            strongIcon.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
            strongIcon.setLineWidth(0f);
            strongIcon.setTypeface(tf);
            strongIcon.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            leftAxis.addLimitLine(strongIcon);

            LimitLine strong = new LimitLine(vigorousHR, String.valueOf(vigorousHR));
            strong.setLineWidth(1f);
            strong.setLineColor(GeneralUtil.getColor(R.color.dashboard_bg, getActivity()));
            strong.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
            strong.setTypeface(tf);
            strong.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            strong.setTextSize(12f);
            leftAxis.addLimitLine(strong);


            //left icon
            LimitLine activeIcon = new LimitLine(moderateHR + 8, getActivity().getString(R.string.lbl_moderate));
            activeIcon.setLineColor(GeneralUtil.getColor(android.R.color.transparent, getActivity()));
            activeIcon.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
            activeIcon.setLineWidth(0f);
            activeIcon.setTypeface(tf);
            activeIcon.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            leftAxis.addLimitLine(activeIcon);


            LimitLine active = new LimitLine(moderateHR, String.valueOf(moderateHR));
            active.setLineWidth(1f);
            active.setLineColor(GeneralUtil.getColor(R.color.dashboard_bg, getActivity()));
            active.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
            active.setTypeface(tf);
            active.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            active.setTextSize(12f);
            leftAxis.addLimitLine(active);


            //baseline
            LimitLine midnight = new LimitLine(0, getActivity().getString(R.string.lbl_all_day_hr_low));
            midnight.setLineWidth(2f);
            midnight.setTextColor(GeneralUtil.getColor(R.color.all_day_hr_y_axis_color, getActivity()));
            midnight.setTypeface(tf);
            midnight.setLineColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
            midnight.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            midnight.setTextSize(12f);
            leftAxis.addLimitLine(midnight);
        }
    }

    /**
     * Shows the lowest, average and highest labels and rebuilds the y axis. The range runs from 0
     * to the user's maximum plus 10, and three coloured limit lines are added in the order
     * highest, average, lowest, which addLimitLabels relies on by index. All earlier limit lines
     * are removed, so this must run before renderLimitLineChart adds the zone lines.
     */
    private void refreshMinMax() {
        showHRStatusLabels(String.valueOf(allDayHRData.getMinHR()), String.valueOf(allDayHRData.getAvgHR()), String.valueOf(allDayHRData.getMaxHR()));

        float max = allDayHRData.getUserMaxHR();
        float min = allDayHRData.getMinHR();
        float avg = allDayHRData.getAvgHR();

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaximum(max + 10);
        leftAxis.setAxisMinimum(0);

        LimitLine upper_limit = new LimitLine(allDayHRData.getMaxHR());
        upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        upper_limit.setTextSize(10f);
        upper_limit.setLineWidth(1.5f);
        //pink limit line for max hr
        upper_limit.setLineColor(GeneralUtil.getColor(R.color.limit_max_color, getActivity()));

        LimitLine average = new LimitLine(avg);
        average.setLineWidth(1.5f);
        //blue limit line for avg hr
        average.setLineColor(GeneralUtil.getColor(R.color.limit_avg_color, getActivity()));
        average.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        average.setTextSize(10f);

        LimitLine lower_limit = new LimitLine(min);
        //green limit line for min hr
        lower_limit.setLineColor(GeneralUtil.getColor(R.color.limit_min_color, getActivity()));
        lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        lower_limit.setLineWidth(1.5f);
        lower_limit.setTextSize(10f);

        YAxis y = lineChart.getAxisLeft();
        y.removeAllLimitLines();
        y.addLimitLine(upper_limit);
        y.addLimitLine(average);
        y.addLimitLine(lower_limit);
        lineChart.invalidate();
    }

    /**
     * Wraps and mutates the drawable before tinting, so the tint does not change other users of
     * the same drawable resource. The color argument is a resource id, resolved with
     * ContextCompat.
     */
    public Drawable setTint(Drawable drawable, int color) {
        final Drawable newDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(newDrawable, ContextCompat.getColor(getContext(), color));
        return newDrawable;
    }

}
