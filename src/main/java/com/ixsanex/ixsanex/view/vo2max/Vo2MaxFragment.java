/*
 * Shows VO2 max history for a week, a month or a twelve-month period on a line chart, with a log
 * list under it and a panel for the latest measurement. onCreateView reads the RECORD_DATE
 * argument into queryDate, binds the views, creates the Vo2MaxController, makes week the default
 * period and wires the listeners. onViewCreated then sets up the chart and starts the first
 * refresh. Each period button or arrow click changes menuType or queryDate and runs refreshVo2Max,
 * which redraws the chart, the period label with its arrows, and the logs on the UI thread. The
 * fields menuType, queryDate, curCalendar, aggVo2MaxDataList and set1 carry state between these
 * steps.
 */
package com.ixsanex.ixsanex.view.vo2max;

import ixsanex.app.base.model.tracker.AggVo2MaxData;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.widget.CustomMarkerView;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each refresh is wrapped in showLoadingIndicatorActivity and hideLoadingIndicatorActivity, which
 * it gets from IxsanexBaseFragmentNative.
 */
public class Vo2MaxFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = "Vo2MaxFragment";
    /**
     * Argument key for the date that picks the first period shown. Arrow clicks later rewrite
     * queryDate in yyyy-MM-dd form, and the controller receives that same string.
     */
    public static final String RECORD_DATE = "RECORD_DATE";
    /**
     * The selected period. It decides which controller query runs, the x-axis range, the date
     * label and the x-axis formatter, and it is passed to getPrevNextDate when the arrows step.
     */
    public Vo2MaxController.MenuType menuType;
    /**
     * Set by refreshChart from the controller and read afterwards by refereshLogs. When it is
     * empty, refereshLogs swaps in a one-row placeholder list.
     */
    List<AggVo2MaxData> aggVo2MaxDataList;
    private Vo2MaxController vo2MaxController;
    private Button btn_week;
    private Button btn_month;
    private Button btn_year;
    private TextView lblDate;
    private TextView lblLastMeasuredDate;
    private ImageButton leftbtn;
    private ImageButton rightbtn;
    /**
     * Any date inside the period on screen. It starts from the argument, which is null on a new
     * instance that has no arguments, and arrow clicks replace it.
     */
    private String queryDate;
    private TextView lblLogsFitnessAge;
    private TextView lblLogsVo2Max;
    private TextView lblLogsFitnessLvl;
    private TextView lblVo2MaxValue;
    private TextView lblVo2MaxTitle;
    private TextView lblVo2MaxUnit;
    private TextView lblFitnessAgeTitle;
    private TextView lblFitnessAgeValue;
    private TextView lblFitnessLevel;
    private TextView lblChartEmptyLabel;
    private TextView lblLastMeasured;
    private TextView lblFitnessAgeDesc;
    private LineChart lineChart;
    private RecyclerViewEmptySupport logsGroup;
    private Vo2MaxLogsListAdapter vo2MaxLogsListAdapter;
    /**
     * After refreshDate this holds the last day of the week, the first day of the month, or
     * December of the year. Arrow clicks step from this position.
     */
    private Calendar curCalendar;
    /**
     * The same position as curCalendar, but computed for today's date. hasNextRecord compares the
     * two to decide whether the right arrow is enabled.
     */
    private Calendar curCalendar2;
    /**
     * set1 is the main VO2 max line built in createChartData and always goes at index 0.
     * circleDataSets is the single-point ring that add draws on the selected value.
     */
    private LineDataSet set1, circleDataSets;
    private ViewGroup viewLogsHeader;
    private RelativeLayout moreInfobtn;
    /**
     * Filled only when the info button is clicked, then passed to Vo2MaxInfoFragment.
     */
    private int userAge;
    // User gender
    private String userGender;
    private ConstraintLayout vo2maxCircularViewGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order below matters. initView must bind the views before anything touches them, and
        // initController must come before renderView, because renderView calls refreshDate, which
        // uses vo2MaxController.
        View vo2maxView = inflater.inflate(R.layout.vo2max_fragment, container, false);

        // get passing parameters
        passingBundleData();

        // init views
        initView(vo2maxView);

        // init controller
        initController();

        // render views
        renderView();

        // set listeners
        setListeners();

        return vo2maxView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so every view and the controller already exist when
        // initChart configures the chart and starts the first refresh.
        initChart();
    }

    private void passingBundleData() {
        // Without arguments, queryDate keeps its current value and is still passed to the
        // controller.
        if (getArguments() != null) {
            queryDate = getArguments().getString(RECORD_DATE);
            Logger.info(Vo2MaxFragment.class, "passingBundleData: selected date: " + queryDate);
        }
    }

    /**
     * The week, month and year buttons come from the layout's left, center and right buttons.
     * Later code dereferences these fields without null checks.
     */
    private void initView(View view) {
        // graph
        lineChart = view.findViewById(R.id.lineChart);
        // buttons
        btn_week = view.findViewById(R.id.btn_left);
        btn_month = view.findViewById(R.id.btn_center);
        btn_year = view.findViewById(R.id.btn_right);

        lblDate = view.findViewById(R.id.lblDate);
        leftbtn = view.findViewById(R.id.btnDateLeftArrow);
        rightbtn = view.findViewById(R.id.btnDateRightArrow);

        //recyclerview
        logsGroup = view.findViewById(R.id.vo2maxLogsGroup);
        lblLogsVo2Max = view.findViewById(R.id.lblVo2Max);
        lblLogsFitnessAge = view.findViewById(R.id.lblFitnessAge);
        lblLogsFitnessLvl = view.findViewById(R.id.lblFitnessLvl);
        lblLastMeasuredDate = view.findViewById(R.id.lblLastMeasuredDate);
        lblVo2MaxValue = view.findViewById(R.id.lblVo2MaxValue);
        // vo2 info
        vo2maxCircularViewGroup = view.findViewById(R.id.groupCircularView);
        lblVo2MaxTitle = view.findViewById(R.id.lblVo2MaxTitle);
        lblVo2MaxUnit = view.findViewById(R.id.lblVo2MaxUnit);
        lblFitnessAgeTitle = view.findViewById(R.id.lblFitnessAgeTitle);
        lblFitnessAgeValue = view.findViewById(R.id.lblFitnessAgeValue);
        lblFitnessAgeDesc = view.findViewById(R.id.lblFitnessAgeDesc);
        lblFitnessLevel = view.findViewById(R.id.lblFitnessLvlVo2);
        viewLogsHeader = view.findViewById(R.id.viewLogsHeader);
        lblLastMeasured = view.findViewById(R.id.lblLastMeasured);
        moreInfobtn = view.findViewById(R.id.imgInfoIcon);
        lblChartEmptyLabel = view.findViewById(R.id.lblChartEmptyLabel);
    }

    private void renderView() {
        btn_week.setText(getString(R.string.vo2max_7_days));
        btn_month.setText(getString(R.string.vo2max_1_month));
        btn_year.setText(getString(R.string.vo2max_12_months));
        // The same font asset is loaded again in initChart for the axis labels.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf");
        btn_week.setTypeface(tf);
        btn_month.setTypeface(tf);
        btn_year.setTypeface(tf);

        lblLogsVo2Max.setText(getString(R.string.vo2max_title));
        lblLogsFitnessLvl.setText(getString(R.string.fitnessLvl_title));
        lblLogsFitnessAge.setText(getString(R.string.fitnessAge_title));

        lblVo2MaxTitle.setText(getString(R.string.vo2max_title));
        lblFitnessAgeTitle.setText(getString(R.string.fitnessAge_title));

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        logsGroup.setLayoutManager(manager);
        // default
        btn_week.setActivated(true);
        menuType = Vo2MaxController.MenuType.week;

        // Fills in the period label and the arrow states before any data has loaded.
        refreshDate();
    }

    private void initController() {
        vo2MaxController = new Vo2MaxController(getContext());
    }

    private void setListeners() {
        // Each period button sets menuType and marks only itself active. queryDate is left as it
        // is, so the new period is the one that contains the current queryDate. The refresh runs
        // with false, so the latest-measurement panel is not redrawn.
        btn_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuType = Vo2MaxController.MenuType.week;
                String strMode = String.valueOf(menuType);
                Logger.info(Vo2MaxFragment.class, "menu clicked: " + strMode);

                btn_week.setActivated(true);
                btn_month.setActivated(false);
                btn_year.setActivated(false);

                new refreshVo2Max().execute(false);
            }
        });

        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuType = Vo2MaxController.MenuType.month;
                String strMode = String.valueOf(menuType);
                Logger.info(Vo2MaxFragment.class, "menu clicked: " + strMode);

                btn_month.setActivated(true);
                btn_week.setActivated(false);
                btn_year.setActivated(false);

                new refreshVo2Max().execute(false);
            }
        });

        btn_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuType = Vo2MaxController.MenuType.year;
                String strMode = String.valueOf(menuType);
                Logger.info(Vo2MaxFragment.class, "menu clicked: " + strMode);

                btn_year.setActivated(true);
                btn_week.setActivated(false);
                btn_month.setActivated(false);

                new refreshVo2Max().execute(false);
            }
        });

        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true asks for the previous period, stepping from curCalendar. The result
                // is written back to queryDate, and refreshDate then recomputes curCalendar from
                // it during the refresh.
                curCalendar = vo2MaxController.getPrevNextDate(menuType, curCalendar, true);
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                new refreshVo2Max().execute(false);
            }
        });

        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false asks for the next period. The right arrow is enabled only while
                // hasNextRecord reports a later period than today's.
                curCalendar = vo2MaxController.getPrevNextDate(menuType, curCalendar, false);
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                new refreshVo2Max().execute(false);
            }
        });

        //relativelayout
        moreInfobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Age and gender are read when the button is clicked, not when the fragment is
                // created. They travel to Vo2MaxInfoFragment under the keys USER_AGE and
                // USER_GENDER, and that fragment is added into frame_home_member_content.
                Bundle bundle = new Bundle();
                userAge = GeneralUtil.getInstance().getAge();
                bundle.putInt("USER_AGE", userAge);
                userGender = IxsanexCache.getInstance().getIxsanexUser().getGender();
                bundle.putString("USER_GENDER", userGender);
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new Vo2MaxInfoFragment(),
                        Vo2MaxInfoFragment.TAG_LOG, false, bundle);

            }
        });

        // Selecting a point draws a ring on it through add. Clearing the selection leaves the ring
        // where it is.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                add(e);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Dragging and touch stay on so points can be selected, while every kind of zoom is off. The y
     * range is set later by refreshChart for each data set.
     */
    private void initChart() {

        lineChart.setDrawGridBackground(false);

        lineChart.setDrawBorders(false);

        lineChart.getDescription().setEnabled(false);

        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);

        // Animates the data in vertically over 1000 ms.
        lineChart.animateY(1000);
        lineChart.setTouchEnabled(true);
        // Keeps the chart's own no-data text empty, because refreshChart shows lblChartEmptyLabel
        // instead.
        lineChart.setNoDataText("");


        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        // get the left axis
        YAxis leftAxis = lineChart.getAxisLeft();

        // clear all
        leftAxis.removeAllLimitLines();
        // A granularity of 5 keeps y intervals at multiples of 5. setLabelCount(3, true) forces
        // exactly three labels, evenly spread between the minimum and maximum that refreshChart
        // sets.
        leftAxis.setGranularity(5f);

        // labels
        leftAxis.setLabelCount(3, true);
        leftAxis.setSpaceBottom(20f);

        // lines
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);

        // axis
        leftAxis.setDrawAxisLine(false);

        // text size
        leftAxis.setTextSize(9f);

        // set font
        if (getActivity() != null) {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf");
            leftAxis.setTypeface(tf);
        }

        // get x axis
        XAxis xAxis = lineChart.getXAxis();
        // A granularity of 1 gives one label per index. Padding of 0.2 at each end keeps the first
        // and last points off the chart edges.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // lines
        xAxis.setDrawGridLines(false);

        // bar margin
        xAxis.setGranularity(1f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setSpaceMax(0.2f);

        // text size
        xAxis.setTextSize(11f);

        // set font
        if (getActivity() != null) {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf");
            xAxis.setTypeface(tf);
        }

        leftAxis.setDrawLimitLinesBehindData(true);
        // A scale minimum of 1 with an identity matrix puts the viewport back in its unzoomed
        // state.
        lineChart.setScaleMinima(1f, 1f);
        lineChart.getViewPortHandler().refresh(new Matrix(), lineChart, true);
        // The first refresh passes true, so the latest-measurement panel is filled once along with
        // the chart and the logs.
        new refreshVo2Max().execute(true);
    }


    /**
     * Works out the displayed period from queryDate and the same period from today's date. For a
     * week, the label runs from the start day to the start day plus six. For a month, the label is
     * month and year, and the calendar stays on the first day. For a year, MONTH 11 is December,
     * because Calendar months start at zero, so the label runs from the start month to December.
     */
    private void refreshDate() {
        Calendar mCal = Calendar.getInstance();
        Date cDate = mCal.getTime();
        String nextdate = GeneralUtil.getFormattedDate(cDate, "yyyy-MM-dd");
        if (menuType == Vo2MaxController.MenuType.week) {
            curCalendar = vo2MaxController.getWeekStartCalender(queryDate);
            curCalendar2 = vo2MaxController.getWeekStartCalender(nextdate);
            String startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
            curCalendar.add(Calendar.DAY_OF_MONTH, 6);
            curCalendar2.add(Calendar.DAY_OF_MONTH, 6);
            String endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
            lblDate.setText(startDate + " - " + endDate);
        } else if (menuType == Vo2MaxController.MenuType.month) {
            curCalendar = vo2MaxController.getMonthStartCalender(queryDate);
            curCalendar2 = vo2MaxController.getMonthStartCalender(nextdate);
            String monthDate = GeneralUtil.getMonthYearString(curCalendar, getActivity());
            lblDate.setText(monthDate);
        } else {
            curCalendar = vo2MaxController.getYearStartCalender(queryDate);
            curCalendar2 = vo2MaxController.getYearStartCalender(nextdate);
            String startMonthDate = GeneralUtil.getMonthYearString(curCalendar, getActivity());
            curCalendar.set(Calendar.MONTH, 11);
            curCalendar2.set(Calendar.MONTH, 11);
            String endMonthDate = GeneralUtil.getMonthYearString(curCalendar, getActivity());
            lblDate.setText(startMonthDate + " - " + endMonthDate);
        }

        // The next check needs both the displayed period and today's period, while the previous
        // check needs only the displayed one. Each arrow is set activated and enabled together, so
        // it looks active only when it can be clicked.
        boolean has_next_records = vo2MaxController.hasNextRecord(menuType, curCalendar, curCalendar2);
        boolean has_prev_records = vo2MaxController.hasPrevRecord(menuType, curCalendar);

        if (has_prev_records) {
            leftbtn.setActivated(true);
            leftbtn.setEnabled(true);
        } else {
            leftbtn.setActivated(false);
            leftbtn.setEnabled(false);
        }
        if (has_next_records) {
            rightbtn.setActivated(true);
            rightbtn.setEnabled(true);
        } else {
            rightbtn.setActivated(false);
            rightbtn.setEnabled(false);
        }
    }

    /**
     * lineChart.clear() drops the previous data before reloading. The x indexes run from 0 to 6
     * for a week, 0 to days minus one for a month, and 0 to 11 for a year. For example, a 30-day
     * month gives an axis maximum of 29 and 30 labels.
     */
    private void refreshChart() {
        lineChart.clear();
        XAxis xAxis = lineChart.getXAxis();

        if (menuType == Vo2MaxController.MenuType.week) {
            aggVo2MaxDataList = vo2MaxController.getCurrentWeekData(queryDate);
            xAxis.setAxisMaximum(6f);
            xAxis.setAxisMinimum(0f);
            xAxis.setLabelCount(7);
        } else if (menuType == Vo2MaxController.MenuType.month) {
            aggVo2MaxDataList = vo2MaxController.getCurrentMonthData(queryDate);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(vo2MaxController.getNumOfDaysInMonth(queryDate) - 1);
            xAxis.setLabelCount(vo2MaxController.getNumOfDaysInMonth(queryDate));
        } else {
            aggVo2MaxDataList = vo2MaxController.getCurrentYearData(queryDate);
            xAxis.setAxisMaximum(11f);
            xAxis.setAxisMinimum(0f);
            xAxis.setLabelCount(12);
        }

        // With no data, the y axis runs from 25 to 65. With data, the upper and lower values come
        // from getMaxMin and are widened by 10 on each side. For example, values between 40 and 48
        // give an axis from 30 to 58.
        float maxMin = 55f; // default min max
        float maxYMinValue = 35f;

        if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {

            int data_count = aggVo2MaxDataList.size();
            Logger.info(Vo2MaxFragment.class, "num data to display: " + data_count);
            // data total
            maxMin = vo2MaxController.getMaxMin(aggVo2MaxDataList, true);
            maxYMinValue = vo2MaxController.getMaxMin(aggVo2MaxDataList, false);
            lblChartEmptyLabel.setVisibility(View.GONE);
            // Touch is turned off when there is no data, so nothing can be highlighted on an empty
            // chart.
            lineChart.setTouchEnabled(true);
        } else {
            lblChartEmptyLabel.setVisibility(View.VISIBLE);
            lineChart.setTouchEnabled(false);
        }
        xAxis.setGranularity(1f);
        //Y-AXIS
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaximum(maxMin + 10f);
        leftAxis.setAxisMinimum(maxYMinValue - 10f);
        lineChart.setScaleMinima(1f, 1f);// disable zooming
        lineChart.getViewPortHandler().refresh(new Matrix(), lineChart, true);
        // The data is built after the axis limits are set. The formatter then maps each x index to
        // the controller's date label for the same period.
        createChartData(aggVo2MaxDataList);
        List<String> dateStrlist = vo2MaxController.getDateLabels(menuType, queryDate);
        xAxis.setValueFormatter(new Vo2MaxXAxisFormatter(dateStrlist, menuType));

        lineChart.animateY(1000);
        lineChart.invalidate();


        // Each refresh adds a one-time layout listener. The next layout pass builds a new marker
        // sized to the chart's current height, replaces the previous marker and removes the
        // listener. The activity check skips this after the fragment is detached.
        lineChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lineChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // ignore custom marker on null
                if (getActivity() != null) {
                    CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.vo2max_marker_view, lineChart.getHeight(), getString(R.string.vo2max_unit));
                    mv.setChartView(lineChart);
                    lineChart.setMarker(mv);
                }
            }
        });
    }

    /**
     * If the chart already holds data, the first data set is reused: an empty or null entry list
     * removes the chart data, and otherwise the values are replaced in place. With no existing
     * data, null entries leave the chart empty. A non-null list, even an empty one, builds a new
     * styled set1.
     */
    private void createChartData(List<AggVo2MaxData> aggVo2MaxDataList) {
        List<Entry> vo2Entries = vo2MaxController.createEntries(menuType, aggVo2MaxDataList, queryDate);

        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            if (vo2Entries == null || vo2Entries.size() == 0) {
                lineChart.setData(null);
            } else {
                set1.setValues(vo2Entries);
                lineChart.getData().notifyDataChanged();
            }
            lineChart.notifyDataSetChanged();

        } else if (vo2Entries == null) {
            lineChart.setData(null);
        } else {
            // Styling needs the activity for colors and the gradient drawable. HORIZONTAL_BEZIER
            // draws a smooth curve, and only the vertical highlight line is drawn.
            if (getActivity() != null) {
                set1 = new LineDataSet(vo2Entries, "DataSet 1");
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setDrawValues(false);

                // Normal for other
                set1.setColor(GeneralUtil.getColor(R.color.purple, getActivity()));
                set1.setLineWidth(1f);
                set1.setCircleRadius(3f);
                set1.setDrawCircles(true);
                set1.setDrawCircleHole(false);
                set1.setCircleColor(GeneralUtil.getColor(R.color.purple, getActivity()));
                set1.setDrawFilled(true);
                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                Drawable drawable = GeneralUtil.getDrawable(R.drawable.purple_gradient, getActivity());
                set1.setFillDrawable(drawable);
                set1.setHighLightColor(GeneralUtil.getColor(R.color.purple, getActivity()));
                set1.setDrawHorizontalHighlightIndicator(false);
                set1.setHighlightLineWidth(1.5f);
            }

            // set1 is the first and only data set here, so index 0 is what the reuse branch and
            // add read back.
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
        }
    }

    /**
     * Runs after refreshChart has loaded aggVo2MaxDataList for the same period.
     */
    private void refereshLogs() {
        logsGroup.removeAllViews();

        // for no data status -> need new data list for logs
        if (aggVo2MaxDataList == null || aggVo2MaxDataList.size() == 0) {
            // A period with no data still shows one row: empty date, fitness age 0 and VO2 max 0.
            // This placeholder replaces the field until the next refreshChart reloads it.
            aggVo2MaxDataList = new ArrayList<>();
            AggVo2MaxData aggVo2MaxData = new AggVo2MaxData();
            aggVo2MaxData.setDate("");
            aggVo2MaxData.setFitnessAge(0);
            aggVo2MaxData.setVo2max(0f);
            aggVo2MaxDataList.add(aggVo2MaxData);
        }
        // The adapter is created once. Later refreshes hand it the new list and notify it, so the
        // RecyclerView keeps the same adapter.
        if (vo2MaxLogsListAdapter == null) {
            vo2MaxLogsListAdapter = new Vo2MaxLogsListAdapter(this, aggVo2MaxDataList);
            logsGroup.setAdapter(vo2MaxLogsListAdapter);
        } else {
            vo2MaxLogsListAdapter.setAggVo2MaxDataList(aggVo2MaxDataList);
            vo2MaxLogsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the summary panel from the most recent record in the controller, not from the period
     * on screen.
     */
    private void initLastMeasured() {
        if (getActivity() != null) {

            AggVo2MaxData aggVo2MaxData = vo2MaxController.getLastMeasured();
            // With no record, or a VO2 max that is null or not positive, the panel shows dashes
            // and the no-data strings in the general label color. lblLastMeasured is made
            // INVISIBLE, which keeps its space in the layout.
            if (aggVo2MaxData == null || aggVo2MaxData.getVo2max() == null || aggVo2MaxData.getVo2max() <= 0) {
                lblLastMeasuredDate.setText(getActivity().getString(R.string.no_vo2max_last_measured));
                lblVo2MaxValue.setText("--");
                lblFitnessAgeDesc.setText(getActivity().getString(R.string.lbl_no_fitnessage_sparkplus));
                lblFitnessLevel.setText(getActivity().getString(R.string.no_fitness_level));
                lblFitnessLevel.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
                lblFitnessAgeValue.setText("--");
                lblFitnessAgeValue.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
                lblLastMeasured.setVisibility(View.INVISIBLE);

            } else {
                // Child views of the circular group whose tag contains "arrow" are shown only when
                // the text after the first underscore equals the percentage. For example, a tag of
                // arrow_50 is visible when percentage is 50, and every other tagged arrow is GONE.
                int percentage = vo2MaxController.getPercentage(aggVo2MaxData.getVo2max(), aggVo2MaxData.getDate());
                int vo2ChildCount = vo2maxCircularViewGroup.getChildCount();

                for (int i = 0; i < vo2ChildCount; i++) {
                    View view = vo2maxCircularViewGroup.getChildAt(i);
                    if (view.getTag() != null && !view.getTag().equals("")) {
                        String tag = view.getTag().toString();
                        if (tag.contains("arrow")) {
                            String[] tagSplit = tag.split("_");
                            String indicator = tagSplit[1];
                            int percentageIndicator = Integer.parseInt(indicator);

                            if (percentageIndicator == (percentage)) {
                                view.setVisibility(View.VISIBLE);
                            } else {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }

                }

                Logger.info(Vo2MaxFragment.class, "percentage: " + percentage);

                // Shows at most the first four characters of the value. For example, 42.56 is
                // shown as "42.5".
                String vo2MaxStr = String.valueOf(aggVo2MaxData.getVo2max());
                lblVo2MaxValue.setText(vo2MaxStr.substring(0, Math.min(4, vo2MaxStr.length())));

                // The fitness level enum's ordinal indexes the fitness_level string array, so the
                // array order has to follow the enum order.
                String[] fitnessLevelArr = getResources().getStringArray(R.array.fitness_level);
                lblFitnessLevel.setText(fitnessLevelArr[aggVo2MaxData.getFitnessLevel().ordinal()]);

                lblFitnessLevel.setTextColor(GeneralUtil.getColor(R.color.purple, getActivity()));

                // A positive fitness age fills the description. A percentage above 50 is shown as
                // the top share, for example 70 gives top 30%. Otherwise it is shown as the bottom
                // share, for example 50 gives bottom 50%. MessageFormat puts the age and this text
                // into the description string, which is then rendered as HTML.
                if (aggVo2MaxData.getFitnessAge() > 0) {
                    lblFitnessAgeValue.setText(Integer.toString(aggVo2MaxData.getFitnessAge()));
                    lblFitnessAgeValue.setTextColor(GeneralUtil.getColor(R.color.purple, getActivity()));

                    String higherLower = null;
                    if (percentage > 50) {
                        higherLower = getActivity().getString(R.string.lbl_fitness_age_top) + " " + (100 - percentage) + "%";
                    } else {
                        higherLower = getActivity().getString(R.string.lbl_fitness_age_bottom) + " " + percentage + "%";
                    }
                    String html = MessageFormat.format(getActivity().getString(R.string.lbl_fitness_age_desc), aggVo2MaxData.getFitnessAge(), higherLower);

                    lblFitnessAgeDesc.setText(GeneralUtil.fromHtml(html));
                } else {
                    lblFitnessAgeValue.setText("--");
                    lblFitnessAgeDesc.setText(getActivity().getString(R.string.lbl_no_fitnessage_sparkplus));
                    lblFitnessAgeValue.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
                }

                // The record date is stored as yyyy-MM-dd and is parsed so it can be shown in the
                // display format.
                Calendar cal = Calendar.getInstance();
                Date lastMeasuredDate = GeneralUtil.getParsedDate(aggVo2MaxData.getDate(), "yyyy-MM-dd");
                cal.setTime(lastMeasuredDate);
                String date = GeneralUtil.getTodayDateString(cal, getActivity());
                lblLastMeasuredDate.setText(date);
                lblLastMeasured.setVisibility(View.VISIBLE);
            }

            // The unit label is set in both branches, so it is present even when no record exists.
            lblVo2MaxUnit.setText(getActivity().getString(R.string.vo2max_unit));
        }
    }

    /**
     * onPreExecute shows the loading indicator. doInBackground posts all view work to the UI
     * thread and returns at once. onPostExecute hides the indicator 150 ms later through a
     * main-looper Handler. The Boolean argument decides whether initLastMeasured runs.
     */
    private class refreshVo2Max extends AsyncTask<Boolean, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // hide loading indicator
            Handler refreshHandler = new Handler(Looper.getMainLooper());
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(Boolean... btParams) {
            // The refresh is skipped once the fragment has no activity. The order matters:
            // refreshChart loads aggVo2MaxDataList before refereshLogs reads it, and refreshDate
            // resets curCalendar from the queryDate that a click just changed.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshChart();
                        refreshDate();
                        refereshLogs();

                        // last measured values are refreshed only when requested
                        if (btParams[0]) {
                            initLastMeasured();
                        }

                    }
                });
            }
            return "";
        }
    }

    /**
     * <p><b>Method:</b></p><br>
     * entry for compare.
     *
     * @param e entry
     */
    private void add(Entry e) {

        // The selected entry is shown as a separate one-point set drawn as a ring, with radius 8,
        // a white hole of radius 4 and the purple color. When the chart holds more than two sets,
        // the set at index 2 is reused. Otherwise a new set is built.
        List<Entry> cirlceEntries = new ArrayList<>();

        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 2) {
            circleDataSets = (LineDataSet) lineChart.getData().getDataSetByIndex(2);
            cirlceEntries.add(e);
            circleDataSets.clear();
            circleDataSets.addEntry(e);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            circleDataSets = new LineDataSet(cirlceEntries, "DataSet 1");
            cirlceEntries.add(e);
            circleDataSets.clear();
            circleDataSets.addEntry(e);
            circleDataSets.setDrawValues(false);
            circleDataSets.setCircleRadius(8f);
            circleDataSets.setDrawCircles(true);
            circleDataSets.setDrawCircleHole(true);
            circleDataSets.setCircleColor(getActivity().getResources().getColor(R.color.purple));
            circleDataSets.setCircleHoleRadius(4f);
            circleDataSets.setCircleColorHole(Color.WHITE);

            circleDataSets.setHighLightColor(GeneralUtil.getColor(R.color.purple, getActivity()));
            circleDataSets.setDrawHorizontalHighlightIndicator(false);
            circleDataSets.setHighlightLineWidth(1.5f);
        }


        // The chart data is rebuilt from just set1 and the ring, so any earlier ring is dropped on
        // each selection. set1 must still be the main line that createChartData built.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        dataSets.add(circleDataSets); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        lineChart.setData(data);

        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }
}
