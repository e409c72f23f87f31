/*
 * Draws a seven-bar history chart for one fitness data type, switchable between days, weeks and
 * months, with a goal line, an average or ticker line and a date-range label underneath.
 * onCreateView reads the arguments and looks up the views, then activateMenuType loads the goal
 * for the chosen type, and activateMenuDate resets the page date and calls one of the three chart
 * builders. Swipes shift the shared page calendar by one page and redraw; taps on a daily bar open
 * a detail screen. A null data type is the weight view, where a Handler timer cycles the ticker
 * through three weight readings.
 */
package com.ixsanex.ixsanex.view.history;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.FitnessDataType;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeHeightAnimation;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.util.CustomTypefaceSpan;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IntensityMins.IntensityMinsFragment;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileAddWeightFragment;
import com.ixsanex.ixsanex.view.alldayhr.AllDayHRFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;
import com.ixsanex.ixsanex.view.device.MeasureHRResultFragment;
import com.ixsanex.ixsanex.view.weight.WeighTrendFragment;
import com.ixsanex.ixsanex.view.workout.WorkoutSummaryFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Chart state lives in instance fields shared by the chart builders, the swipe listeners and the
 * layout callbacks. Each redraw overwrites the labels, listeners, colours and ids of the same
 * seven reused bar views, so anything a builder sets in one branch must also be reset in the
 * other.
 */
public class HistoryFitnessFragment extends Fragment {

    public static final String TAG_LOG = "HistoryFitnessFragment";

    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private Bundle mBundle;

    private View mView;
    private ViewGroup mLoadingViewIndicator;
    private TextView mLblMenuDateDays;
    private TextView mLblMenuDateWeeks;
    private TextView mLblMenuDateMonths;
    private List<TextView> mDateMenuLabelList;
    private ViewPager viewPagerHistorySlider;
    /**
     * Today's date, cut to the day by handlingBundle. It is read only to decide which bar gets the
     * highlighted colours and fonts.
     */
    private Calendar mTodayCalendar = Calendar.getInstance();
    /**
     * Page anchor. After a daily or weekly builder runs it is the last day of the visible range,
     * the Saturday the last bar ends on; for months it is in the last bar's month.
     * activateMenuDate resets it from currDate, and swipes shift it before each redraw.
     */
    private Calendar mCurrPageCalendar = Calendar.getInstance();
    private ImageView mImgChartGoalLine;
    private TextView mLblChartGoalLine;
    private ImageView mWeightTickerArrow;
    private ImageView mAddWeightBtn;
    private ViewGroup mViewGroupMenuDate;
    private ViewGroup mViewGroupAverage;
    private ViewGroup mViewGroupChart;
    private ViewGroup mViewGroupSwipeableChartView;
    private TextView mLblBottomDate;
    private TextView mLblAverageTitle;
    private TextView mLblAverageValue;
    private TextView mLblWeightTicker;
    private TextView mLblChartTitle;

    public static final int HISTORY_MENU_MAX = 6;
    /**
     * Number of bar slots. The seven historyChart containers looked up in renderViewData, every
     * builder loop, and the date offsets of the form 7 - i - 1 all depend on this value.
     */
    public static final int HISTORY_TOTAL_CHART = 7;

    /**
     * Null stands for the weight chart. Weight unit conversion, the ticker timer, the add-weight
     * button and exact-goal stars are all chosen by testing this field for null.
     */
    private FitnessDataType mCurrentActiveTypeMenu = null;
    private HistoryController historyController ;
    private SlideMenuHistoryAdapter slideMenuHistoryAdapter;

    private UserGoalsType userGoalsType;
    /**
     * Active period tab: 0 days, 1 weeks, 2 months. It is set to 0 in onCreateView and otherwise
     * written only at the end of activateMenuDate, so the early return there compares against the
     * tab shown before the call.
     */
    private int mCurrentActiveDateMenu = -1;
    private int mCurrentMenuPage = 0;

    private int mHistoryType;
    public static final String HISTORY_TYPE_KEY = "HISTORY_TYPE_KEY";
    public static final String HISTORY_MENU_TYPE = "HISTORY_MENU_TYPE";
    public static final String HISTORY_DATE = "HISTORY_DATE";
    /**
     * Date string in yyyy-MM-dd form taken from the arguments. Every tab switch and refresh parses
     * it to reset the page anchor, so the arguments must carry it.
     */
    private String currDate;
    private int menuType;
    private List<List> mTypeMenuList;
    private List<DeviceMenuItem> deviceMenuItems;
    private List<ViewGroup> mViewGroupChartChildList;
    /**
     * Top of the chart scale used for bar and goal-line lengths. The layout callbacks read this
     * field when they fire, not when they are registered, so they use whatever value the most
     * recent builder left.
     */
    private float mCurrMaxValue = 0;
    /**
     * Goal of the active type in display units (pounds or miles where converted) set by
     * activateMenuType. The daily and weekly builders read it, and the workout type sets it to 0,
     * where it stays until activateMenuType reloads it.
     */
    private float mChartGoalValue = 0;
    /**
     * Which weight reading the ticker shows next: 2 is BMI, 1 is distance to goal, 0 is change
     * since the latest differing record. cycleTicker counts it down and wraps 0 back to 2.
     */
    private int mCurrentWeightTickerType = 0;
    //Timer
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Delay in milliseconds between ticker steps. The runnable reads it on each run, so changing
     * it takes effect from the next step.
     */
    private int mWeightTickerDuration = 3000;
    /**
     * Heart-rate value and record come from the arguments under TAG_HR_VALUE and TAG_HR_DATA.
     * heartRateData is also created and re-dated when a daily heart-rate bar is tapped.
     */
    private int hrValue;

    private IntensityMinsFragment intensityMinsFragment;
    private HeartRateData heartRateData;
    /**
     * Same page-shifting rules as the per-bar listener built in setOnSwipeListener, but with no
     * tap action. A forward swipe moves the anchor first and then undoes the move if the new
     * anchor passes the limit for the tab.
     */
    public OnSwipeListener onSwipeListener = new OnSwipeListener(getActivity()) {
        @Override
        public void onSwipeRightToLeft() {
            GeneralUtil.log(HistoryFragment.class, "HISTORY", "swipe to next date");
            // Days tab: move one week ahead, but only if the new anchor is no later than seven
            // days from now. Example: the anchor is this week's Saturday and today is Wednesday.
            // Adding 7 puts the anchor ten days ahead, past the seven-day limit, so the move is
            // reverted and nothing is redrawn.
            if (mCurrentActiveDateMenu == 0) {
                Calendar newDate = Calendar.getInstance();
                newDate.add(Calendar.DATE, 7);
                mCurrPageCalendar.add(Calendar.DATE, 7);
                if (mCurrPageCalendar.after(newDate)){
                    mCurrPageCalendar.add(Calendar.DATE, -7);
                } else {
                    changeDailyChartView();
                }

            } else if (mCurrentActiveDateMenu == 1) {
                Calendar newDate = Calendar.getInstance();
                newDate.add(Calendar.DATE, 49);
                mCurrPageCalendar.add(Calendar.DATE, 49);
                if (mCurrPageCalendar.after(newDate)){
                    mCurrPageCalendar.add(Calendar.DATE, -49);
                } else {
                    changeWeeklyChartView();
                }
            } else if (mCurrentActiveDateMenu == 2) {
                Calendar newDate = Calendar.getInstance();
                String date1 = String.valueOf(newDate.getTime());
                String date2 = String.valueOf(mCurrPageCalendar.getTime());
                GeneralUtil.log(HistoryFragment.class, "history", "Check date: " + date1 + ", " + date2);
                // Months tab: seven months per page. A new anchor later than or equal to now is
                // reverted, so a forward move is kept only when the shifted anchor is still before
                // the current moment.
                mCurrPageCalendar.add(Calendar.MONTH, 7);
                if (mCurrPageCalendar.after(newDate) || mCurrPageCalendar.equals(newDate)){
                    mCurrPageCalendar.add(Calendar.MONTH, -7);
                } else {
                    changeMonthlyChartView();
                }
            }
        }

        @Override
        public void onSwipeLeftToRight() {
            GeneralUtil.log(HistoryFragment.class, "HISTORY", "swipe to prev date");
            // Backward moves have no lower bound. The builder re-snaps the anchor to Saturday for
            // days and weeks, and a Saturday anchor stays unchanged.
            if (mCurrentActiveDateMenu == 0) {
                mCurrPageCalendar.add(Calendar.DATE, -7);
                changeDailyChartView();
            } else if (mCurrentActiveDateMenu == 1) {
                mCurrPageCalendar.add(Calendar.DATE, -49);
                changeWeeklyChartView();
            } else if (mCurrentActiveDateMenu == 2) {
                mCurrPageCalendar.add(Calendar.MONTH, -7);
                changeMonthlyChartView();
            }
        }

        @Override
        public void onSingleTap() {
            super.onSingleTap();
            GeneralUtil.log(HistoryFragment.class, "HISTORY", "on single tap");

        }

    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means the fragment has no view to attach, so nothing is inflated and none
        // of the state below is set up.
        if (container == null) {
            return null;
        }

        // Start on the days tab. The call to activateMenuDate made from renderViewData is forced,
        // so this preset still causes the daily chart to be drawn.
        mCurrentActiveDateMenu = 0;
        mCurrentMenuPage = 0;
        mView = inflater.inflate(R.layout.history_fitness_data, container, false);
        mView.setClickable(true);

        // Order matters. The arguments come first because menuType and currDate are used while
        // drawing. The controller and view lookups follow because renderViewData draws at once
        // through activateMenuType. Click listeners come last because the tab labels are only
        // found inside renderViewData.
        handlingBundle(getArguments());
        // Kept for renderViewData, which inflates one bar item layout per chart container using
        // these.
        mInflater = inflater;
        mContainer = container;
        mBundle = savedInstanceState;

        initController();
        initView();
        renderViewData();
        initOnClickListener();

        return mView;
    }

    /**
     * Reads the history type, the menu index and the date string. The heart-rate pair is read only
     * when both keys exist. Today's calendar is cut to its date through a yyyy-MM-dd round trip
     * only when arguments are present.
     */
    private void handlingBundle(Bundle bundle){
        if (bundle != null) {
            mHistoryType = bundle.getInt(HISTORY_TYPE_KEY);
            menuType = bundle.getInt(HISTORY_MENU_TYPE);
            currDate =  bundle.getString(HISTORY_DATE);
            if (bundle.containsKey("TAG_HR_VALUE") && bundle.containsKey("TAG_HR_DATA")) {
                hrValue = getArguments().getInt("TAG_HR_VALUE");
                heartRateData =  getArguments().getParcelable("TAG_HR_DATA");
            }
            Date todayDate = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
            mTodayCalendar.setTime(todayDate);
        }
    }

    /** The distance goal is shown in miles for a height unit of inches, or none. */
    private boolean isDistanceInMiles() {
        String unit = IxsanexCache.getInstance().getIxsanexUser().getHeightUnit();
        return unit == null || unit.equals("inch");
    }

    /**
     * Creates the controller bound to the current activity. Every data query, colour, star icon
     * and label string in the charts goes through it, so it must exist before activateMenuType
     * runs.
     */
    private void initController(){
        historyController = new HistoryController(getActivity()) {
        };
    }

    private void renderViewData(){
        // The order days, weeks, months matches the tab indexes 0, 1 and 2 used by
        // activateMenuDate and the swipe handlers.
        mDateMenuLabelList = new ArrayList<TextView>();
        mDateMenuLabelList.add(mLblMenuDateDays = (TextView) mViewGroupMenuDate.findViewById(R.id.lblMenuDateDays));
        mDateMenuLabelList.add(mLblMenuDateWeeks = (TextView) mViewGroupMenuDate.findViewById(R.id.lblMenuDateWeeks));
        mDateMenuLabelList.add(mLblMenuDateMonths = (TextView) mViewGroupMenuDate.findViewById(R.id.lblMenuDateMonths));

        mImgChartGoalLine.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        mViewGroupSwipeableChartView.setClickable(true);

        // Initialize Runnable and Handler object for timer
        timerHandler = new Handler();
        // Each run removes its own pending posts before posting itself again. This keeps at most
        // one run queued even when a chart builder posts it with no delay while a run is already
        // waiting. The delay is read before cycleTicker runs.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                timerHandler.removeCallbacks(this);
                long duration = mWeightTickerDuration;
                cycleTicker();
                timerHandler.postDelayed(this, duration);
            }
        };

        // The seven bar containers are kept in index order. Each builder later writes index i into
        // the matching container's id so the tap handler can work out the bar's date.
        mViewGroupChart = (ViewGroup) mView.findViewById(R.id.viewGroupChart);
        mViewGroupChartChildList = new ArrayList<ViewGroup>();
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart0));
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart1));
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart2));
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart3));
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart4));
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart5));
        mViewGroupChartChildList.add((ViewGroup) mViewGroupChart.findViewById(R.id.historyChart6));

        // Each container gets its own bar item layout. The builders then look up the bar,
        // background track, labels and star inside it by id.
        for (int i = 0; i < HISTORY_TOTAL_CHART; i++) {
            mViewGroupChartChildList.get(i).addView(mInflater.inflate(R.layout.history_chart_item, mContainer, false));
        }


        // First draw: sets the goal for the type from the arguments and forces the days tab to
        // render.
        activateMenuType(menuType);

    }

    /**
     * Posts activateMenuType to the UI thread, so callers on any thread can change the data type.
     * It does nothing when the fragment is no longer attached to an activity.
     */
    private void requestChangingMenu(final int type) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activateMenuType(type);
                }
            });
        }
    }


    /**
     * Only looks up views. The tab labels and chart containers are fetched later in
     * renderViewData, which relies on mViewGroupMenuDate found here.
     */
    private void initView(){
        mImgChartGoalLine = (ImageView) mView.findViewById(R.id.imgChartGoalLine);
        mLblChartGoalLine = (TextView) mView.findViewById(R.id.lblChartGoalLine);
        mLblBottomDate = (TextView) mView.findViewById(R.id.lblBottomDate);
        mViewGroupSwipeableChartView = (ViewGroup)  mView.findViewById(R.id.viewGroupSwipeableChartView);
        mViewGroupAverage = (ViewGroup) mView.findViewById(R.id.viewGroupAverage);
        mWeightTickerArrow = (ImageView) mView.findViewById(R.id.weightTickerArrow);
        mAddWeightBtn = (ImageView) mView.findViewById(R.id.addWeightBtn);
        mLblAverageTitle = (TextView) mView.findViewById(R.id.lblAverageTitle);
        mLblAverageValue = (TextView) mView.findViewById(R.id.lblAverageValue);
        mLblWeightTicker = (TextView) mView.findViewById(R.id.lblWeightTicker);
        mViewGroupMenuDate = (ViewGroup) mView.findViewById(R.id.viewGroupMenuDate);
        mLblChartTitle = (TextView) mView.findViewById(R.id.lblChartTitle);
    }

    private void initOnClickListener(){
        // Tab taps pass force=false, so tapping the tab that is already active does not redraw or
        // reset the page.
        mLblMenuDateDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateMenuDate(0, false);
            }
        });

        mLblMenuDateWeeks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateMenuDate(1, false);
            }
        });

        mLblMenuDateMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateMenuDate(2, false);
            }
        });

        mViewGroupAverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getFragmentManager().findFragmentByTag("bmiInfoFragment");
                // Show the BMI info dialog only if it is not already shown
                if (f == null || !(f instanceof BMIInfoFragment)) {
                    BMIInfoFragment dialog = new BMIInfoFragment();
                    Bundle bundle = new Bundle();
                    // BMI comes from the cached weight and the height truncated to an int. The
                    // dialog receives it under BMI_PARAM. This box is enabled only while the
                    // weight ticker shows BMI.
                    bundle.putFloat("BMI_PARAM", GeneralUtil.getBMI(IxsanexCache.getInstance().getIxsanexUser().getWeight(), IxsanexCache.getInstance().getIxsanexUser().getHeight().intValue(), true));
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), "bmiInfoFragment");
                }
            }
        });

        mAddWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-weight form inside the root content frame.
                ViewUtils.addFragment(getActivity(), R.id.fragment_root_content, new ProfileAddWeightFragment(), ProfileAddWeightFragment.LOG_TAG, false, null);
            }
        });
    }


    /**
     * Replaces the bar's touch listener on every redraw and captures that bar's display value,
     * already converted to pounds or miles, for the tap check. Swipes follow the same rules as
     * onSwipeListener.
     */
    private void setOnSwipeListener(final ViewGroup viewGroup, final float currentItemValue) {
        viewGroup.setOnTouchListener(new OnSwipeListener(getActivity()) {
            @Override
            public void onSwipeRightToLeft() {
                GeneralUtil.log(HistoryFragment.class, "HISTORY", "swipe to next date");
                if (mCurrentActiveDateMenu == 0) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.add(Calendar.DATE, 7);
                    mCurrPageCalendar.add(Calendar.DATE, 7);
                    if (mCurrPageCalendar.after(newDate)){
                        mCurrPageCalendar.add(Calendar.DATE, -7);
                    } else {
                        changeDailyChartView();
                    }

                } else if (mCurrentActiveDateMenu == 1) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.add(Calendar.DATE, 49);
                    mCurrPageCalendar.add(Calendar.DATE, 49);
                    if (mCurrPageCalendar.after(newDate)){
                        mCurrPageCalendar.add(Calendar.DATE, -49);
                    } else {
                        changeWeeklyChartView();
                    }
                } else if (mCurrentActiveDateMenu == 2) {
                    Calendar newDate = Calendar.getInstance();
                    String date1 = String.valueOf(newDate.getTime());
                    String date2 = String.valueOf(mCurrPageCalendar.getTime());
                    GeneralUtil.log(HistoryFragment.class, "history", "Check date: " + date1 + ", " + date2);
                    mCurrPageCalendar.add(Calendar.MONTH, 7);
                    if (mCurrPageCalendar.after(newDate) || mCurrPageCalendar.equals(newDate)){
                        mCurrPageCalendar.add(Calendar.MONTH, -7);
                    } else {
                        changeMonthlyChartView();
                    }
                }
            }

            @Override
            public void onSwipeLeftToRight() {
                GeneralUtil.log(HistoryFragment.class, "HISTORY", "swipe to prev date");
                if (mCurrentActiveDateMenu == 0) {
                    mCurrPageCalendar.add(Calendar.DATE, -7);
                    changeDailyChartView();
                } else if (mCurrentActiveDateMenu == 1) {
                    mCurrPageCalendar.add(Calendar.DATE, -49);
                    changeWeeklyChartView();
                } else if (mCurrentActiveDateMenu == 2) {
                    mCurrPageCalendar.add(Calendar.MONTH, -7);
                    changeMonthlyChartView();
                }
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                GeneralUtil.log(HistoryFragment.class, "HISTORY", "on single tap");

                int type = mCurrentActiveDateMenu;
                GeneralUtil.log(HistoryFragment.class, "HISTORY", "type: " + type);


                // Taps open a detail screen only for bars with a positive value, and only for
                // weight (null), sleep, workout and heart rate. Each branch below further requires
                // the days tab, so weekly and monthly bars ignore taps.
                if (currentItemValue > 0 &&
                        (mCurrentActiveTypeMenu == null || mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.WORKOUT) || mCurrentActiveTypeMenu.equals(FitnessDataType.HR))) {

                    if (mCurrentActiveDateMenu == 0 && mCurrentActiveTypeMenu != null && mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime)) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTime(mCurrPageCalendar.getTime());// will add or subtract the current date

                        // The bar's date is (6 - id) days before the anchor. Example: id 4 with a
                        // Saturday anchor gives the Thursday, and id 6 gives the anchor itself.
                        newDate.add(Calendar.DATE, -(HISTORY_TOTAL_CHART - viewGroup.getId() - 1));

                        Bundle bundle = new Bundle();
                        bundle.putLong("CURRDATE", newDate.getTimeInMillis());
                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new SleepSummaryFragment(), "SLEEP_SUMMARY_FRAGMENT", false, bundle);

                    } else if (mCurrentActiveDateMenu == 0 && mCurrentActiveTypeMenu != null && mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) {
                        // The cached device flags pick the screen. If the first flag tested is
                        // set, the all-day heart-rate screen opens for the selected date. If any
                        // of the other four is set, the measurement result opens with the tapped
                        // value. If none is set, nothing opens.
                        Bundle bundle =  new Bundle();
                        Calendar newTodayDate = Calendar.getInstance();
                        // Today's date string is taken before newTodayDate is moved to the bar's
                        // date. It is compared below to mark whether the tap is for today.
                        String convertCurrentDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(newTodayDate.getTimeInMillis()), "yyyy-MM-dd");
                        newTodayDate.setTime(mCurrPageCalendar.getTime());
                        newTodayDate.add(Calendar.DATE, -(HISTORY_TOTAL_CHART - viewGroup.getId() - 1));
                        String dateSelected = GeneralUtil.getFormattedDateStringFromServer(Long.toString(newTodayDate.getTimeInMillis()), "yyyy-MM-dd");
                        boolean isSpur = IxsanexCache.getInstance().isSpur();
                        boolean isSpurPlus = IxsanexCache.getInstance().isSpurPlus();
                        boolean isGloTracker = IxsanexCache.getInstance().isGloTracker();
                        boolean isSparkTracker = IxsanexCache.getInstance().isSparkTracker();
                        boolean isSparkPlusTracker = IxsanexCache.getInstance().isSparkPlusTracker();
                        if (isSpurPlus) {
                            bundle.putString("RECORD_DATE", dateSelected);
                            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new AllDayHRFragment(), AllDayHRFragment.TAG_LOG, false, bundle);
                        } else if (isSpur || isGloTracker || isSparkTracker || isSparkPlusTracker) {
                            bundle.putInt("TAG_HR_VALUE", (int) currentItemValue);
                            // The shared heartRateData field is created when absent and re-dated
                            // in place, so later taps and the passed bundle reuse the same object.
                            if (heartRateData == null) {
                                heartRateData = new HeartRateData();
                            }
                            heartRateData.setDate(dateSelected);
                            if (dateSelected.equalsIgnoreCase(convertCurrentDate)) {
                                bundle.putBoolean("TAG_FROM_DASHBOARD", true);
                            } else {
                                bundle.putBoolean("TAG_FROM_DASHBOARD", false);
                            }
                            bundle.putParcelable("TAG_HR_DATA", heartRateData);
                            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureHRResultFragment(), MeasureHRResultFragment.TAG_LOG, false, bundle);
                        }
                    } else if (mCurrentActiveDateMenu == 0 && mCurrentActiveTypeMenu == null) {
                        // A weight bar opens the trend screen only when the cached user has or had
                        // a scale. The trend view is queried for that bar's date.
                        if (IxsanexCache.getInstance().getIxsanexUser().isHadScale() || IxsanexCache.getInstance().getIxsanexUser().hasScale()) {
                            Calendar newDate = Calendar.getInstance();
                            newDate.setTime(mCurrPageCalendar.getTime());// will add or subtract the current date
                            newDate.add(Calendar.DATE, -(HISTORY_TOTAL_CHART - viewGroup.getId() - 1));
                            String trendQueryDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "yyyy-MM-dd");
                            Bundle bundle = new Bundle();
                            bundle.putInt("TREND_TYPE_KEY", WeighTrendMenu.Weight.ordinal());
                            bundle.putString("TREND_QUERY_DATE_KEY", trendQueryDate);
                            bundle.putBoolean("FROM_DASHBOARD", false);
                            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new WeighTrendFragment(), WeighTrendFragment.LOG_TAG, false, bundle);
                        }

                    } else if (mCurrentActiveDateMenu == 0 && mCurrentActiveTypeMenu != null && mCurrentActiveTypeMenu.equals(FitnessDataType.WORKOUT)) {
                        // Workout bars open the workout summary with the bar's date in
                        // milliseconds under CURRDATE.
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTime(mCurrPageCalendar.getTime());// will add or subtract the current date
                        newDate.add(Calendar.DATE, -(HISTORY_TOTAL_CHART - viewGroup.getId() - 1));
                        Bundle bundle = new Bundle();
                        bundle.putLong("CURRDATE", newDate.getTimeInMillis());
                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new WorkoutSummaryFragment(), WorkoutSummaryFragment.LOG_TAG, false, bundle);
                    }
                }
            }

        });
    }

    /**
     * Appends two pages of integer entries to mTypeMenuList, which must already exist. The pages
     * share the entries 2 and 3, and the negative entries are stored as given.
     */
    private void setupMenuPage() {
        // Setup layout 1
        List<Integer> page1 = new ArrayList<Integer>();

        page1.add(0);
        page1.add(1);
        page1.add(2);
        page1.add(3);
        page1.add(-1);

        mTypeMenuList.add(page1);

        // Setup layout 2
        List<Integer> page2 = new ArrayList<Integer>();

        page2.add(-2);
        page2.add(2);
        page2.add(3);
        page2.add(4);
        page2.add(5);

        mTypeMenuList.add(page2);
    }

    /**
     * type indexes both the controller's data-type mapping and UserGoalsType.values(), so it must
     * be a valid goal ordinal or the array lookup throws. The goal is converted to the display
     * unit before any chart reads it.
     */
    private boolean activateMenuType(int type) {
        GeneralUtil.log(HistoryFragment.class, "HISTORYMENU", "type: " + type);

        mCurrentActiveTypeMenu = historyController.getFitnessDataType(type);
        userGoalsType = UserGoalsType.values()[type];

        mChartGoalValue = IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType);
        // Weight goals become pounds when the weight unit is lbs. Distance goals become miles when
        // the height unit is null or inch, the same test isDistanceInMiles uses for the bar
        // values.
        if (type == UserGoalsType.Weight.ordinal()) {
            String unit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
            if (unit.equals("lbs")) {
                mChartGoalValue = GeneralUtil.convertKgToLb(mChartGoalValue);
            }
        } else if (type == UserGoalsType.Distance.ordinal()) {
            String distanceUnit = IxsanexCache.getInstance().getIxsanexUser().getHeightUnit();
            if (distanceUnit == null || distanceUnit.equals("inch")) {
                mChartGoalValue = GeneralUtil.convertKmToMile(mChartGoalValue);
            }
        }

        // Provisional label. Each chart builder rewrites it later in the format for its type.
        mLblChartGoalLine.setText("" + mChartGoalValue);
        final View viewGroupFirstChart = mViewGroupChartChildList.get(0);

        // After the next layout of the first bar, the goal label's own layout parameters are set
        // back on it, which requests another layout pass. The listener then removes itself so this
        // happens once per call.
        viewGroupFirstChart.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        //This is number show on the right part of goal line.

                        RelativeLayout.LayoutParams lblGoalLineLayoutParams = (RelativeLayout.LayoutParams) mLblChartGoalLine.getLayoutParams();

                        mLblChartGoalLine.setLayoutParams(lblGoalLineLayoutParams);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            viewGroupFirstChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            viewGroupFirstChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                });

        // Forced redraw of the current tab, so a type change rebuilds the chart even though the
        // tab index did not change.
        activateMenuDate(mCurrentActiveDateMenu, true);

        return true;
    }

    /**
     * Returns false and changes nothing when the same tab is requested without force. Otherwise it
     * restyles the tabs, draws the chart and returns true.
     */
    private boolean activateMenuDate(int type, boolean force) {
        if (type == mCurrentActiveDateMenu && !force) {
            return false;
        }

        int prevtype = mCurrentActiveDateMenu;
        GeneralUtil.log(HistoryFragment.class, "ACTIVATEMENUDATE", type + " " + prevtype);

        // Every tab switch or refresh returns to the page containing currDate, dropping any swipe
        // position.
        Date date = GeneralUtil.getParsedDateWithTimeZone(currDate, "yyyy-MM-dd");
        mCurrPageCalendar.setTime(date);

        // Indexes outside 0-2 match no case, so nothing is drawn, but the index is still stored
        // below.
        switch (type) {
            case 0:
                mViewGroupMenuDate.setBackgroundResource(R.drawable.history_days);
                mLblMenuDateDays.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_active, getActivity()));
                mLblMenuDateWeeks.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_inactive, getActivity()));
                mLblMenuDateMonths.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_inactive, getActivity()));
                mLblAverageTitle.setVisibility(View.VISIBLE);
                mLblAverageTitle.setText(getString(R.string.history_average_daily));
                mLblAverageValue.setVisibility(View.VISIBLE);

                changeDailyChartView();
                break;
            case 1:
                mViewGroupMenuDate.setBackgroundResource(R.drawable.history_weeks);
                mLblMenuDateDays.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_inactive, getActivity()));
                mLblMenuDateWeeks.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_active, getActivity()));
                mLblMenuDateMonths.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_inactive, getActivity()));
                mLblAverageTitle.setVisibility(View.VISIBLE);
                mLblAverageTitle.setText(getString(R.string.history_average_weekly));
                mLblAverageValue.setVisibility(View.VISIBLE);

                changeWeeklyChartView();
                break;
            case 2:
                mViewGroupMenuDate.setBackgroundResource(R.drawable.history_months);
                mLblMenuDateDays.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_inactive, getActivity()));
                mLblMenuDateWeeks.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_inactive, getActivity()));
                mLblMenuDateMonths.setTextColor(GeneralUtil.getColor(R.color.history_lbl_tab_date_active, getActivity()));
                mLblAverageTitle.setVisibility(View.VISIBLE);
                mLblAverageTitle.setText(getString(R.string.history_average_monthly));
                mLblAverageValue.setVisibility(View.VISIBLE);

                changeMonthlyChartView();
                break;
        }

        mCurrentActiveDateMenu = type;

        return true;
    }


    /**
     * Daily page: seven bars, one per day, Sunday to Saturday of the anchor's week. The average
     * label, ticker, goal line, bars and bottom date are all refreshed from the controller.
     */
    private void changeDailyChartView() {

        int currDay, requiredDay, howManyDay;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 7 - day moves to the coming
        // Saturday. Example: Wednesday (4) plus 3. A Saturday anchor gets +0, so redraws after
        // swipes do not drift.
        currDay = mCurrPageCalendar.get(Calendar.DAY_OF_WEEK);
        requiredDay = Calendar.SATURDAY;

        howManyDay = requiredDay - currDay;
        mCurrPageCalendar.add(Calendar.DATE, (howManyDay));



        float avgVal = 0;


        // Only non-weight types have a daily average. The weight view shows the ticker instead.
        if (mCurrentActiveTypeMenu != null) {
            avgVal = historyController.getDailyDataAverageByType(mCurrentActiveTypeMenu, mCurrPageCalendar);
        }


        // Weight: the average is hidden and the ticker is shown. The ticker type is reset to 2 and
        // the runnable posted with no delay, so the ticker starts on BMI and then steps every
        // mWeightTickerDuration.
        if (mCurrentActiveTypeMenu == null) {
            mLblAverageTitle.setVisibility(View.GONE);
            mLblAverageValue.setVisibility(View.GONE);
            mLblWeightTicker.setVisibility(View.VISIBLE);
            mAddWeightBtn.setVisibility(View.VISIBLE);
            mLblChartTitle.setVisibility(View.GONE);
            mViewGroupAverage.setEnabled(true);

            mCurrentWeightTickerType = 2;

            // Start timer to cycle ticker info
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 0);

        } else {
            // Non-weight types stop the ticker timer and show the formatted daily average instead.
            mCurrentWeightTickerType = 2;

            timerHandler.removeCallbacks(timerRunnable);
            mWeightTickerArrow.setVisibility(View.GONE);
            mLblChartTitle.setVisibility(View.GONE);


            mViewGroupAverage.setEnabled(false);
            mLblAverageTitle.setVisibility(View.VISIBLE);
            mLblAverageValue.setVisibility(View.VISIBLE);
            mLblWeightTicker.setVisibility(View.GONE);
            mAddWeightBtn.setVisibility(View.GONE);

            GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue,
                    historyController.convertLabelAverageString(mCurrentActiveTypeMenu, avgVal), 0.78f);

            // Workout has no goal in this view. A zero goal hides the goal line in
            // animateViewGoalLine and suppresses stars, and it stays zero for later redraws until
            // activateMenuType reloads it.
            if (mCurrentActiveTypeMenu == FitnessDataType.WORKOUT) {
                mChartGoalValue = 0;
            } else if (mCurrentActiveTypeMenu == FitnessDataType.HR) {
                mLblAverageTitle.setText(getString(R.string.history_daily_hr_average));
                mLblAverageTitle.setVisibility(View.GONE);
                mLblAverageValue.setVisibility(View.GONE);
                mLblWeightTicker.setVisibility(View.VISIBLE);
                HeartRateData heartRateData = historyController.getLastAggHeartRateData();
                String recordedDateStr = heartRateData.getDate();
                String convertedDateStr;
                // Chinese locales build a year-month-day pattern from the year and day strings;
                // other locales use day, short month and year in English.
                if (getActivity() != null && GeneralUtil.isChineseLocale()) {
                    convertedDateStr = GeneralUtil.convertDateFormat(recordedDateStr, "yyyy-MM-dd",
                            "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                } else {
                    convertedDateStr = GeneralUtil.convertDateFormat(recordedDateStr, "yyyy-MM-dd",
                            "dd MMM yyyy", Locale.ENGLISH);
                }

                String showDate;
                String recordedHRValue;
                if (heartRateData.getHeartRate() > 0) {
                    showDate = convertedDateStr;
                    recordedHRValue = String.valueOf(heartRateData.getHeartRate());

                } else {
                    showDate = GeneralUtil.getTodayDateString(Calendar.getInstance(), getActivity());
                    recordedHRValue = "--";
                }

                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblWeightTicker,
                        recordedHRValue, getActivity().getString(R.string.bpm) + "  " + getActivity().getString(R.string.lbl_as_of_small) + " " + showDate, 0.78f);
            }

        }

        mCurrMaxValue = 0;

        // Value i is drawn on the bar dated 6 - i days before the anchor. A null or empty list
        // leaves the bars, goal line and bottom date from the previous draw unchanged.
        List<Float> dailyAvgList = historyController.getHistoryDailyDataByType(mCurrentActiveTypeMenu, mCurrPageCalendar, HISTORY_TOTAL_CHART);

        if (dailyAvgList != null && dailyAvgList.size() > 0) {
            // The scale top is the largest value unless the goal is larger; then it is
            // goal*100/75. Example: goal 10000 and largest bar 8000 give a top of about 13333, so
            // the goal is 75% of the scale. Goal label: weight one decimal, distance two, sleep
            // and active minutes as hours:minutes (450 gives 7:30), heart rate prefixed with the
            // lowest-line text, others whole numbers.
            mCurrMaxValue = Collections.max(dailyAvgList);

            //Max value logic
            mCurrMaxValue = (mChartGoalValue > mCurrMaxValue) ? (mChartGoalValue * 100.0f / 75.0f) : mCurrMaxValue;

            // Set goal line label
            mLblChartGoalLine.setText(
                    (mCurrentActiveTypeMenu == null) ?
                            String.format("%,.1f", mChartGoalValue) :
                            mCurrentActiveTypeMenu.equals(FitnessDataType.Distance) ?
                                    String.format("%,.2f", mChartGoalValue) :
                                    (mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.ActiveMinutes)) ?
                                            Integer.toString((int) mChartGoalValue / 60) + ":" + String.format("%,.0f", mChartGoalValue % 60) :
                                            (!mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) ?
                                                    String.format("%,.0f", mChartGoalValue) :
                                                    getString(R.string.history_rhr_lowest_line) + " " + String.format("%,.0f", mChartGoalValue));

            // Loop to set chart data
            for (int i = 0; i < HISTORY_TOTAL_CHART; i++) {
                // A fresh calendar per bar keeps the shared anchor unchanged while bar i steps
                // back 6 - i days.
                Calendar newDate = Calendar.getInstance();
                newDate.setTime(mCurrPageCalendar.getTime());// will add or subtract the current date
                newDate.add(Calendar.DATE, -(HISTORY_TOTAL_CHART - i - 1));

                // Daily bars hide the second date group used by the weekly view and show one day
                // number with a weekday label.
                mViewGroupChartChildList.get(i).findViewById(R.id.viewGroupDateForWeekly).setVisibility(View.GONE);
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setVisibility(View.VISIBLE);

                //Set Date
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "dd"));
                // Chinese locales get the narrow weekday pattern EEEEE. Other locales get the
                // three-letter weekday in upper case.
                if (GeneralUtil.isChineseLocale()) {
                    String weekdayChinese = GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "EEEEE", Locale.CHINESE);
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setText(weekdayChinese);
                } else {
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "EEE").toUpperCase());
                }
                //Check today to highlight chart
                if (mTodayCalendar.get(Calendar.DATE) == newDate.get(Calendar.DATE)
                        && mTodayCalendar.get(Calendar.MONTH) == newDate.get(Calendar.MONTH)
                        && mTodayCalendar.get(Calendar.YEAR) == newDate.get(Calendar.YEAR)) {
                    // Today's bar takes the type's colour, the medium condensed face and a glowing
                    // label shadow. The else branch restores grey defaults, because bar views are
                    // reused across pages and types and would otherwise keep the old highlight.
                    mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart).setBackgroundColor(historyController.getHistoryChartColor(mCurrentActiveTypeMenu));
                    Typeface futuraMediumCondensed = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_medium_condensed");

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTypeface(futuraMediumCondensed);
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTextColor(historyController.getHistoryChartColor(mCurrentActiveTypeMenu));

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                    // Both branches set the same top margins, -12dp and -1dp, so a reused bar ends
                    // with the same label offsets whichever branch ran for it before.
                    Resources resources = getResources();
                    ViewGroup.MarginLayoutParams mlpLblDate1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).getLayoutParams();
                    int leftMarginTodayDate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                    mlpLblDate1Chart.topMargin = leftMarginTodayDate;

                    ViewGroup.MarginLayoutParams mlpLblMonth1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart).getLayoutParams();
                    int leftMarginTodayMonth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, resources.getDisplayMetrics());
                    mlpLblMonth1Chart.topMargin = leftMarginTodayMonth;

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));



                } else {
                    mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart).setBackgroundColor(GeneralUtil.getColor(R.color.history_chart_bg_default, getActivity()));
                    Typeface futuraLightCondensed = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light_condense");

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTypeface(futuraLightCondensed);
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setShadowLayer(0,0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setShadowLayer(0,0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                    Resources resources = getResources();
                    ViewGroup.MarginLayoutParams mlpLblDate1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).getLayoutParams();
                    int leftMarginTodayDate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                    mlpLblDate1Chart.topMargin = leftMarginTodayDate;

                    ViewGroup.MarginLayoutParams mlpLblMonth1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart).getLayoutParams();
                    int leftMarginTodayMonth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, resources.getDisplayMetrics());
                    mlpLblMonth1Chart.topMargin = leftMarginTodayMonth;
                }

                // The converted value feeds the bar label, the star test, the bar length and the
                // tap handler. Labels show weight with one decimal, distance with two,
                // minute-based types as hours:minutes without zero-padding the minutes, and others
                // as whole numbers.
                float itemVal = dailyAvgList.get(i);
                if (mCurrentActiveTypeMenu == null) {
                    // Get weight unit
                    String unit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
                    if (unit.equals("lbs")) {
                        itemVal = GeneralUtil.convertKgToLb(itemVal);
                    }
                } else if (mCurrentActiveTypeMenu == FitnessDataType.Distance && isDistanceInMiles()) {
                    // Distance is kept in km and shown in miles, like its goal line and average.
                    itemVal = GeneralUtil.convertKmToMile(itemVal);
                }

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setText(
                        (mCurrentActiveTypeMenu == null) ?
                                String.format("%,.1f", itemVal) :
                                mCurrentActiveTypeMenu.equals(FitnessDataType.Distance) ?
                                String.format("%,.2f", itemVal) :
                                        (mCurrentActiveTypeMenu.equals(FitnessDataType.ActiveMinutes) || mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.WORKOUT)) ?
                                                Integer.toString((int) itemVal / 60) + ":" + Integer.toString((int) itemVal % 60) :
                                                (!mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) ?
                                                        String.format("%,.0f", itemVal) :
                                                        Integer.toString((int) itemVal));

                // Show star
                ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setBackground(historyController.getHistoryStarIconBitmap(mCurrentActiveTypeMenu));

                // Weight uses exact float equality with the goal, so a star appears only when the
                // converted value matches it exactly. Other types need value >= goal, and a zero
                // goal never shows a star.
                if (mCurrentActiveTypeMenu == null) {
                    // Show only if the weight equals the weight goal
                    ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setVisibility(
                            (itemVal == mChartGoalValue && mChartGoalValue != 0 && itemVal != 0) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Show if above goal
                    ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setVisibility(
                            (itemVal >= mChartGoalValue && mChartGoalValue != 0) ? View.VISIBLE : View.INVISIBLE);
                }


                // Init vars
                final float currentItemValue = itemVal;
                // Bar heights are zero before layout, so the grow animation waits for the next
                // global layout of the track. The listener removes itself so the animation runs
                // once per draw.
                final View viewBgProgressBarChart = mViewGroupChartChildList.get(i).findViewById(R.id.viewBgProgressBarChart);
                final View viewProgressBarChart = mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart);

                viewBgProgressBarChart.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // gets called after layout has been done but before display
                                // we can safely query the heights and widths here
                                animateViewProgressBar(viewBgProgressBarChart, viewProgressBarChart, currentItemValue);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    viewBgProgressBarChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    viewBgProgressBarChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });

                mViewGroupChartChildList.get(i).setClickable(true);
                setOnSwipeListener(mViewGroupChartChildList.get(i), itemVal);
                // The id is set after the listener is attached, but the listener reads getId()
                // only when a tap arrives, so it sees i.
                mViewGroupChartChildList.get(i).setId(i);

            } // End for loop

            // In order to animate goal line by using view group progress bar. Need to get its height after it is more than 0

            mViewGroupChart.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        // Runs once after the chart group is laid out. It uses the first bar's
                        // track height as the bar height and reads mChartGoalValue and
                        // mCurrMaxValue at that moment.
                        @Override
                        public void onGlobalLayout() {
                            // gets called after layout has been done but before display
                            // we can safely query the heights and widths here
                            animateViewGoalLine(mViewGroupChart, mViewGroupChartChildList.get(0).findViewById(R.id.viewBgProgressBarChart), mImgChartGoalLine, mLblChartGoalLine, mChartGoalValue, mCurrMaxValue);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mViewGroupChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mViewGroupChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
            // The range label covers the anchor and the six days before it.
            remakeDailyBottomDateTextView(getActivity(), mLblBottomDate, mCurrPageCalendar);
        }

    }

    /**
     * Weekly page: seven bars, each covering Sunday to Saturday, with the last one ending on the
     * anchor Saturday, so a page spans 49 days.
     */
    private void changeWeeklyChartView() {
        int currDay, requiredDay, howManyDay;
        currDay = mCurrPageCalendar.get(Calendar.DAY_OF_WEEK);
        requiredDay = Calendar.SATURDAY;

        howManyDay = requiredDay - currDay;
        mCurrPageCalendar.add(Calendar.DATE, (howManyDay));

        float avgVal = 0;
        // The reference value for the goal line and stars starts as the daily goal. It stays that
        // way for weight, is scaled for other types and replaced for heart rate.
        float dailyReferenceVal = mChartGoalValue;

        if (mCurrentActiveTypeMenu == null) {
            mLblAverageTitle.setVisibility(View.GONE);
            mLblAverageValue.setVisibility(View.GONE);
            mLblChartTitle.setVisibility(View.GONE);
            mLblWeightTicker.setVisibility(View.VISIBLE);
            mAddWeightBtn.setVisibility(View.VISIBLE);
            mViewGroupAverage.setEnabled(true);

            mCurrentWeightTickerType = 2;

            // Start timer to cycle ticker info
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 0);

        } else {
            mCurrentWeightTickerType = 2;

            timerHandler.removeCallbacks(timerRunnable);
            mWeightTickerArrow.setVisibility(View.GONE);
            mViewGroupAverage.setEnabled(false);
            mAddWeightBtn.setVisibility(View.GONE);
            if (mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) {
                // For heart rate, the average is taken for the week of the current moment rather
                // than for the anchor. The reference value is the controller's lowest weekly
                // average, and animateViewGoalLine hides the line itself for this type.
                avgVal = historyController.getWeeklyDataAverageByType(mCurrentActiveTypeMenu, Calendar.getInstance());
                dailyReferenceVal = historyController.getWeeklyAverageLowest();
                mLblAverageValue.setVisibility(View.GONE);
                mLblWeightTicker.setVisibility(View.VISIBLE);
                mLblAverageTitle.setVisibility(View.GONE);
                mLblChartTitle.setVisibility(View.VISIBLE);
                mLblChartTitle.setText(getString(R.string.history_rhr_weekly_average));
                mLblAverageTitle.setVisibility(View.GONE);
                mLblAverageValue.setVisibility(View.GONE);
                mLblWeightTicker.setVisibility(View.VISIBLE);
                HeartRateData heartRateData = historyController.getLastAggHeartRateData();
                String recordedDateStr = heartRateData.getDate();
                String convertedDateStr = "";
                if (GeneralUtil.isChineseLocale()) {
                    convertedDateStr = GeneralUtil.convertDateFormat(recordedDateStr, "yyyy-MM-dd",
                            "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                } else {
                    convertedDateStr = GeneralUtil.convertDateFormat(recordedDateStr, "yyyy-MM-dd",
                            "dd MMM yyyy", Locale.ENGLISH);
                }

                String showDate;
                String recordedHRValue;
                if (heartRateData.getHeartRate() > 0) {
                    showDate = convertedDateStr;
                    recordedHRValue = String.valueOf(heartRateData.getHeartRate());
                } else {
                    showDate = GeneralUtil.getTodayDateString(Calendar.getInstance(), getActivity());
                    recordedHRValue = "--";
                }

                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblWeightTicker,
                        recordedHRValue, getActivity().getString(R.string.bpm) + "  " + getActivity().getString(R.string.lbl_as_of_small) + " " + showDate, 0.78f);
            } else {
                avgVal = historyController.getWeeklyDataAverageByType(mCurrentActiveTypeMenu, mCurrPageCalendar);
                // Other types compare weekly totals with seven times the daily goal. Example: a
                // daily step goal of 10000 gives a weekly line at 70000.
                dailyReferenceVal = dailyReferenceVal * 7;
                mLblChartTitle.setVisibility(View.GONE);
                mLblAverageValue.setVisibility(View.VISIBLE);
                mLblWeightTicker.setVisibility(View.GONE);
                mLblAverageTitle.setVisibility(View.VISIBLE);
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue,
                        historyController.convertLabelAverageString(mCurrentActiveTypeMenu, avgVal), 0.78f);
            }

            // This zeroes the shared goal for later redraws. This weekly view keeps the reference
            // value copied at its start.
            if (mCurrentActiveTypeMenu == FitnessDataType.WORKOUT) {
                mChartGoalValue = 0;
            }

        }

        GeneralUtil.log(HistoryFragment.class, "HISTORYFRAGMENT", "Weekly average: " + avgVal + ", " + dailyReferenceVal);
        mCurrMaxValue = 0;
        List<Float> weeklyAvgList = historyController.getHistoryWeeklyDataByType(mCurrentActiveTypeMenu, mCurrPageCalendar, HISTORY_TOTAL_CHART);

        // The scale top is the largest weekly value, raised to reference*100/75 below when the
        // reference is larger.
        mCurrMaxValue = Collections.max(weeklyAvgList);


        // Set goal line and its label
        mLblChartGoalLine.setText(
                (mCurrentActiveTypeMenu == null) ?
                        String.format("%,.1f", dailyReferenceVal) :
                        mCurrentActiveTypeMenu.equals(FitnessDataType.Distance) ?
                                String.format("%,.2f", dailyReferenceVal) :
                                (mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.ActiveMinutes)) ?
                                        Integer.toString((int) dailyReferenceVal / 60) + ":" + String.format("%,.0f", dailyReferenceVal % 60) :
                                        (!mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) ?
                                                String.format("%,.0f", dailyReferenceVal) :
                                                getString(R.string.history_rhr_lowest_line) + " " + String.format("%,.0f", dailyReferenceVal));


        mCurrMaxValue = (dailyReferenceVal > mCurrMaxValue) ? (dailyReferenceVal * 100.0f / 75.0f) : mCurrMaxValue;

        for (int i = 0; i < HISTORY_TOTAL_CHART; i++) {
            Calendar newDate = Calendar.getInstance();
            Calendar newDateMinusSix = Calendar.getInstance();
            newDate.setTime(mCurrPageCalendar.getTime());// will add or subtract the current date

            // Bar i ends 6 - i weeks before the anchor and starts six days earlier. Example: bar 6
            // is the anchor week, and bar 5 ends seven days before the anchor.
            newDate.add(Calendar.DATE, -((HISTORY_TOTAL_CHART - i - 1) * 7));

            newDateMinusSix.setTime(newDate.getTime());// will add or subtract the current date
            newDateMinusSix.add(Calendar.DATE, -6);


            // Weekly bars show both the end date and the start date of their week, with month
            // labels for each.
            mViewGroupChartChildList.get(i).findViewById(R.id.viewGroupDateForWeekly).setVisibility(View.VISIBLE);
            mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).setVisibility(View.VISIBLE);


            //Set Date
            ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "dd"));
            ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDateMinusSix.getTimeInMillis()), "dd"));

            // Month labels use the short month pattern in upper case, with Chinese month text in
            // Chinese locales.
            if (GeneralUtil.isChineseLocale()) {
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "MMM", Locale.CHINESE).toUpperCase());
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth2Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDateMinusSix.getTimeInMillis()), "MMM", Locale.CHINESE).toUpperCase());
            } else {
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "MMM").toUpperCase());
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth2Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDateMinusSix.getTimeInMillis()), "MMM").toUpperCase());
            }

            //Check today to highlight chart
            if (mTodayCalendar.getTimeInMillis() >= newDateMinusSix.getTimeInMillis() && mTodayCalendar.getTimeInMillis() <= newDate.getTimeInMillis()) {

                // Highlights the bar whose week contains today, as an inclusive millisecond range
                // from its first to its last day. Every other bar gets the grey defaults, since
                // the views are reused.
                mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart).setBackgroundColor(historyController.getHistoryChartColor(mCurrentActiveTypeMenu));
                Typeface futuraMediumCondensed = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_medium_condensed");

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTypeface(futuraMediumCondensed);
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTextColor(historyController.getHistoryChartColor(mCurrentActiveTypeMenu));

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDividerChart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth2Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDividerChart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth2Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));

                // Both branches set the same top margins (-12, -5, -14 and -12 dp) on the date,
                // month, divider and second date labels, so reused views end with the same
                // offsets.
                Resources resources = getResources();

                ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).getLayoutParams();
                int leftMarginTodayDate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                mlp1.topMargin = leftMarginTodayDate;

                ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart).getLayoutParams();
                int leftMarginTodayMonth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, resources.getDisplayMetrics());
                mlp2.topMargin = leftMarginTodayMonth;

                ViewGroup.MarginLayoutParams mlp3 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDividerChart).getLayoutParams();
                int leftMarginTodayDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -14, resources.getDisplayMetrics());
                mlp3.topMargin = leftMarginTodayDivider;

                ViewGroup.MarginLayoutParams mlp4 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart).getLayoutParams();
                int leftMarginTodayDate2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                mlp4.topMargin = leftMarginTodayDate2;

            } else {
                mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart).setBackgroundColor(GeneralUtil.getColor(R.color.history_chart_bg_default, getActivity()));
                Typeface futuraLightCondensed = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light_condense");

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTypeface(futuraLightCondensed);
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDividerChart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth2Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart)).setShadowLayer(0.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setShadowLayer(0.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDividerChart)).setShadowLayer(0.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart)).setShadowLayer(0.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));
                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth2Chart)).setShadowLayer(0.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));

                Resources resources = getResources();
                ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).getLayoutParams();
                int leftMarginTodayDate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                mlp1.topMargin = leftMarginTodayDate;

                ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart).getLayoutParams();
                int leftMarginTodayMonth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, resources.getDisplayMetrics());
                mlp2.topMargin = leftMarginTodayMonth;

                ViewGroup.MarginLayoutParams mlp3 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDividerChart).getLayoutParams();
                int leftMarginTodayDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -14, resources.getDisplayMetrics());
                mlp3.topMargin = leftMarginTodayDivider;

                ViewGroup.MarginLayoutParams mlp4 = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate2Chart).getLayoutParams();
                int leftMarginTodayDate2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                mlp4.topMargin = leftMarginTodayDate2;
            }
            // Weight and distance values are converted to display units the same way as on the
            // daily page before they are labelled, compared and animated.
            float itemVal = weeklyAvgList.get(i);
            if (mCurrentActiveTypeMenu == null) {
                // Get weight unit
                String unit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
                if (unit.equals("lbs")) {
                    itemVal = GeneralUtil.convertKgToLb(itemVal);
                }
            } else if (mCurrentActiveTypeMenu == FitnessDataType.Distance && isDistanceInMiles()) {
                // Distance is kept in km and shown in miles, like its goal line and average.
                itemVal = GeneralUtil.convertKmToMile(itemVal);
            }


            ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setText(
                    (mCurrentActiveTypeMenu == null) ?
                            String.format("%,.1f", itemVal) :
                            mCurrentActiveTypeMenu.equals(FitnessDataType.Distance) ?
                                    String.format("%,.2f", itemVal) :
                                    (mCurrentActiveTypeMenu.equals(FitnessDataType.ActiveMinutes) || mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.WORKOUT)) ?
                                            Integer.toString((int) itemVal / 60) + ":" + Integer.toString((int) itemVal % 60) :
                                            (!mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) ?
                                                    String.format("%,.0f", itemVal) :
                                                    Integer.toString((int) itemVal));

            // Show star
            ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setBackground(historyController.getHistoryStarIconBitmap(mCurrentActiveTypeMenu));

            // Stars compare against the weekly reference value instead of the daily goal: exact
            // match for weight, at least the reference for other types.
            if (mCurrentActiveTypeMenu == null) {
                // Show only if the weight equals the weight goal
                ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setVisibility(
                        (itemVal == dailyReferenceVal && dailyReferenceVal != 0 && itemVal != 0) ? View.VISIBLE : View.INVISIBLE);
            } else {
                // Show if above goal
                ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setVisibility(
                        (itemVal >= dailyReferenceVal && dailyReferenceVal != 0) ? View.VISIBLE : View.INVISIBLE);
            }


            // Init vars
            final float currentItemValue = itemVal;
            final View viewBgProgressBarChart = mViewGroupChartChildList.get(i).findViewById(R.id.viewBgProgressBarChart);
            final View viewProgressBarChart = mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart);

            viewBgProgressBarChart.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // gets called after layout has been done but before display
                            // we can safely query the heights and widths here
                            animateViewProgressBar(viewBgProgressBarChart, viewProgressBarChart, currentItemValue);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                viewBgProgressBarChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                viewBgProgressBarChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

            mViewGroupChartChildList.get(i).setClickable(true);
            setOnSwipeListener(mViewGroupChartChildList.get(i), itemVal);
            // As on the daily page, the tap handler reads this id at tap time to compute a date.
            // Taps on weekly bars open nothing, because every detail branch requires the days tab.
            mViewGroupChartChildList.get(i).setId(i);

        } // End for loop

        // The reference value is copied into a final local so the layout callback can use it after
        // this method returns.
        final float weeklyChartGoalValue = dailyReferenceVal;
        // In order to animate goal line by using view group progress bar. Need to get its height after it is more than 0

        mViewGroupChart.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // gets called after layout has been done but before display
                        // we can safely query the heights and widths here
                        animateViewGoalLine(mViewGroupChart, mViewGroupChartChildList.get(0).findViewById(R.id.viewBgProgressBarChart), mImgChartGoalLine, mLblChartGoalLine, weeklyChartGoalValue, mCurrMaxValue);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mViewGroupChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mViewGroupChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        // startCalDate is the anchor, the latest day, and endCalDate is 48 days earlier, the first
        // day of the oldest bar. The formatter prints the earlier year first when the two years
        // differ.
        Calendar startCalDate = Calendar.getInstance();
        startCalDate.setTime(mCurrPageCalendar.getTime());

        Calendar endCalDate = Calendar.getInstance();
        endCalDate.setTime(mCurrPageCalendar.getTime());
        endCalDate.add(Calendar.DATE, -48);
        remakeMonthlyYearlyBottomDateTextView(getActivity(), mLblBottomDate, startCalDate, endCalDate);



    }

    /**
     * Monthly page: the anchor's month and the six months before it, with no snap to Saturday.
     */
    private void changeMonthlyChartView() {
        float avgVal = 0;

        // Only heart rate gets a reference value, the lowest monthly average. For other types it
        // stays 0, which hides the goal line and leaves the scale top at the largest value.
        if (mCurrentActiveTypeMenu != null) {
            if (mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) {
                avgVal = historyController.getMonthAverageLowest();
            } else {
                avgVal = 0;
            }
        }

        if (mCurrentActiveTypeMenu == null) {
            mLblAverageTitle.setVisibility(View.GONE);
            mLblAverageValue.setVisibility(View.GONE);
            mLblChartTitle.setVisibility(View.GONE);
            mLblWeightTicker.setVisibility(View.VISIBLE);
            mAddWeightBtn.setVisibility(View.VISIBLE);
            mViewGroupAverage.setEnabled(true);

            mCurrentWeightTickerType = 2;

            // Start timer to cycle ticker info
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 0);

        } else {
            mCurrentWeightTickerType = 2;

            timerHandler.removeCallbacks(timerRunnable);
            mWeightTickerArrow.setVisibility(View.GONE);
            mViewGroupAverage.setEnabled(false);
            mAddWeightBtn.setVisibility(View.GONE);
            if (mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) {
                mLblAverageValue.setVisibility(View.GONE);
                mLblWeightTicker.setVisibility(View.VISIBLE);
                mLblAverageTitle.setVisibility(View.GONE);
                mLblChartTitle.setVisibility(View.VISIBLE);
                mLblChartTitle.setText(getString(R.string.history_rhr_monthly_average));
                mLblAverageTitle.setVisibility(View.GONE);
                mLblAverageValue.setVisibility(View.GONE);
                mLblWeightTicker.setVisibility(View.VISIBLE);
                HeartRateData heartRateData = historyController.getLastAggHeartRateData();
                String recordedDateStr = heartRateData.getDate();
                String convertedDateStr = "";
                if (GeneralUtil.isChineseLocale()) {
                    convertedDateStr = GeneralUtil.convertDateFormat(recordedDateStr, "yyyy-MM-dd",
                            "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                } else {
                    convertedDateStr = GeneralUtil.convertDateFormat(recordedDateStr, "yyyy-MM-dd",
                            "dd MMM yyyy", Locale.ENGLISH);
                }

                String showDate;
                String recordedHRValue;

                if (heartRateData.getHeartRate() > 0) {
                    showDate = convertedDateStr;
                    recordedHRValue = String.valueOf(heartRateData.getHeartRate());
                } else {
                    showDate = GeneralUtil.getTodayDateString(Calendar.getInstance(), getActivity());
                    recordedHRValue = "--";
                }

                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblWeightTicker,
                        recordedHRValue, getActivity().getString(R.string.bpm) + "  " + getActivity().getString(R.string.lbl_as_of_small) + " " + showDate, 0.78f);
            } else {

                // Non-heart-rate types show the monthly average for the anchor, formatted by the
                // controller.
                float monthlyAvgVal = historyController.getMonthlyDataAverageByType(mCurrentActiveTypeMenu, mCurrPageCalendar);
                mLblAverageValue.setVisibility(View.VISIBLE);
                mLblWeightTicker.setVisibility(View.GONE);
                mLblAverageTitle.setVisibility(View.VISIBLE);
                mLblChartTitle.setVisibility(View.GONE);
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue,
                        historyController.convertLabelAverageString(mCurrentActiveTypeMenu, monthlyAvgVal), 0.78f);
            }
        }

        mCurrMaxValue = 0;
        // Unlike the daily goal, the goal label and scale below use avgVal, not mChartGoalValue.
        List<Float> avgList = historyController.getHistoryMonthlyDataByType(mCurrentActiveTypeMenu, mCurrPageCalendar, HISTORY_TOTAL_CHART);

        if (avgList != null && avgList.size() > 0) {
            mCurrMaxValue = Collections.max(avgList);

            mLblChartGoalLine.setText(
                    (mCurrentActiveTypeMenu == null) ?
                            String.format("%,.1f", avgVal) :
                            mCurrentActiveTypeMenu.equals(FitnessDataType.Distance) ?
                                    String.format("%,.2f", avgVal) :
                                    (mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.ActiveMinutes)) ?
                                            Integer.toString((int) avgVal / 60) + ":" + String.format("%,.0f", avgVal % 60) :
                                            (!mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) ?
                                                    String.format("%,.0f", avgVal) :
                                                    getString(R.string.history_rhr_lowest_line) + " " + String.format("%,.0f", avgVal));


            // Same 100/75 headroom rule as the other pages, using the heart-rate reference when it
            // exceeds every value.
            mCurrMaxValue = (avgVal > mCurrMaxValue) ? (avgVal * 100.0f / 75.0f) : mCurrMaxValue;

            // Loop to set chart data
            for (int i = 0; i < HISTORY_TOTAL_CHART; i++) {
                Calendar newDate = Calendar.getInstance();
                newDate.setTime(mCurrPageCalendar.getTime());// will add or subtract the current date

                // Bar i is 6 - i months before the anchor month.
                newDate.add(Calendar.MONTH, -(HISTORY_TOTAL_CHART - i - 1));

                mViewGroupChartChildList.get(i).findViewById(R.id.viewGroupDateForWeekly).setVisibility(View.GONE);
                // Monthly bars show only a month label, with no day numbers.
                mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).setVisibility(View.GONE);

                if (GeneralUtil.isChineseLocale()) {
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "MMM", Locale.CHINESE).toUpperCase());
                } else {
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(newDate.getTimeInMillis()), "MMM").toUpperCase());
                }

                //Check today to highlight chart
                if (mTodayCalendar.get(Calendar.MONTH) == newDate.get(Calendar.MONTH)
                        && mTodayCalendar.get(Calendar.YEAR) == newDate.get(Calendar.YEAR)) {

                    // Highlights the bar in today's month and year, and resets the others to grey.
                    // Both branches still set the day-label margins, even though that label is
                    // hidden here.
                    mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart).setBackgroundColor(historyController.getHistoryChartColor(mCurrentActiveTypeMenu));
                    Typeface futuraMediumCondensed = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_medium_condensed");

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTypeface(futuraMediumCondensed);
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTextColor(historyController.getHistoryChartColor(mCurrentActiveTypeMenu));

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_chart_lbl_today, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setShadowLayer(10.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));

                    Resources resources = getResources();
                    ViewGroup.MarginLayoutParams mlpLblDate1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).getLayoutParams();
                    int leftMarginTodayDate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                    mlpLblDate1Chart.topMargin = leftMarginTodayDate;

                    ViewGroup.MarginLayoutParams mlpLblMonth1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart).getLayoutParams();
                    int leftMarginTodayMonth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, resources.getDisplayMetrics());
                    mlpLblMonth1Chart.topMargin = leftMarginTodayMonth;

                } else {
                    mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart).setBackgroundColor(GeneralUtil.getColor(R.color.history_chart_bg_default, getActivity()));
                    Typeface futuraLightCondensed = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light_condense");

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTypeface(futuraLightCondensed);
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));
                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setTextColor(GeneralUtil.getColor(R.color.history_menu_type_inactive, getActivity()));

                    ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart)).setShadowLayer(0.0f, 0, 0, GeneralUtil.getColor(R.color.history_lbl_general, getActivity()));

                    Resources resources = getResources();
                    ViewGroup.MarginLayoutParams mlpLblDate1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblDate1Chart).getLayoutParams();
                    int leftMarginTodayDate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, resources.getDisplayMetrics());
                    mlpLblDate1Chart.topMargin = leftMarginTodayDate;

                    ViewGroup.MarginLayoutParams mlpLblMonth1Chart = (ViewGroup.MarginLayoutParams) mViewGroupChartChildList.get(i).findViewById(R.id.lblMonth1Chart).getLayoutParams();
                    int leftMarginTodayMonth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, resources.getDisplayMetrics());
                    mlpLblMonth1Chart.topMargin = leftMarginTodayMonth;
                }

                // Values are converted to display units the same way as on the other pages.
                float itemVal = avgList.get(i);
                if (mCurrentActiveTypeMenu == null) {
                    // Get weight unit
                    String unit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
                    if (unit.equals("lbs")) {
                        itemVal = GeneralUtil.convertKgToLb(itemVal);
                    }
                } else if (mCurrentActiveTypeMenu == FitnessDataType.Distance && isDistanceInMiles()) {
                    // Distance is kept in km and shown in miles, like its goal line and average.
                    itemVal = GeneralUtil.convertKmToMile(itemVal);
                }

                ((TextView) mViewGroupChartChildList.get(i).findViewById(R.id.lblItemValueChart)).setText(
                        (mCurrentActiveTypeMenu == null) ?
                                String.format("%,.1f", itemVal) :
                                mCurrentActiveTypeMenu.equals(FitnessDataType.Distance) ?
                                        String.format("%,.2f", itemVal) :
                                        (mCurrentActiveTypeMenu.equals(FitnessDataType.ActiveMinutes) || mCurrentActiveTypeMenu.equals(FitnessDataType.SleepTime) || mCurrentActiveTypeMenu.equals(FitnessDataType.WORKOUT)) ?
                                                Integer.toString((int) itemVal / 60) + ":" + Integer.toString((int) itemVal % 60) :
                                                (!mCurrentActiveTypeMenu.equals(FitnessDataType.HR)) ?
                                                        String.format("%,.0f", itemVal) :
                                                        Integer.toString((int) itemVal));

                // Hide star
                ((ImageView) mViewGroupChartChildList.get(i).findViewById(R.id.imgGoalPassStar)).setVisibility(View.INVISIBLE);


                // Init vars
                final float currentItemValue = itemVal;
                // The star is hidden above for every monthly bar. The bar still animates to its
                // value once layout gives the track a height.
                final View viewBgProgressBarChart = mViewGroupChartChildList.get(i).findViewById(R.id.viewBgProgressBarChart);
                final View viewProgressBarChart = mViewGroupChartChildList.get(i).findViewById(R.id.viewProgressBarChart);

                viewBgProgressBarChart.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // gets called after layout has been done but before display
                                // we can safely query the heights and widths here
                                animateViewProgressBar(viewBgProgressBarChart, viewProgressBarChart, currentItemValue);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    viewBgProgressBarChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    viewBgProgressBarChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });

                mViewGroupChartChildList.get(i).setClickable(true);
                setOnSwipeListener(mViewGroupChartChildList.get(i), itemVal);
                mViewGroupChartChildList.get(i).setId(i);

            } // End for loop

            // The reference value is copied into a final local for the goal-line callback. With a
            // zero value the line is hidden and parked at the bottom.
            final float monthLyChartGoalValue = avgVal;

            // In order to animate goal line by using view group progress bar. Need to get its height after it is more than 0
            mViewGroupChart.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // gets called after layout has been done but before display
                            // we can safely query the heights and widths here
                            animateViewGoalLine(mViewGroupChart, mViewGroupChartChildList.get(0).findViewById(R.id.viewBgProgressBarChart), mImgChartGoalLine, mLblChartGoalLine, monthLyChartGoalValue, mCurrMaxValue);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mViewGroupChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mViewGroupChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

            // The label spans the anchor and six months earlier, printed as one year or as earlier
            // year / later year.
            Calendar startCalDate = Calendar.getInstance();
            startCalDate.setTime(mCurrPageCalendar.getTime());

            Calendar endCalDate = Calendar.getInstance();
            endCalDate.setTime(mCurrPageCalendar.getTime());
            endCalDate.add(Calendar.MONTH, -6);
            remakeMonthlyYearlyBottomDateTextView(getActivity(), mLblBottomDate, startCalDate, endCalDate);
        }

    }

    /**
     * Fills the ticker line for the current ticker type. The value starts as the cached weight and
     * is replaced by a difference, a goal gap or BMI, then formatted with one decimal.
     */
    private void updateWeightTicker() {
        float lbl_weight_ticker_value = IxsanexCache.getInstance().getIxsanexUser().getWeight();
        float currentWeight = IxsanexCache.getInstance().getIxsanexUser().getWeight();
        String recordedWeightDate = "";

        WeightDAO weightDAO = new WeightDAO();

        switch (mCurrentWeightTickerType) {
            case 0:

                // Case 0 shows cached weight minus the latest differing record's weight, in pounds
                // when the unit is lbs. With no record it shows 0 and today's date. A record with
                // no date falls back to today's date in the locale's format, and a record weight
                // of 0 or less shows 0.
                WeightData currentWeightData = weightDAO.getLatestDifferenceWeightData();

                if (currentWeightData == null) {
                    currentWeight = 0;
                    recordedWeightDate = GeneralUtil.convertDateFormat(GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd"), "yyyy-MM-dd", "dd MMM yyyy");
                } else {
                    recordedWeightDate = GeneralUtil.getInstance().formatWeightTickerDate(currentWeightData.getDate(), getActivity());

                    if (currentWeightData.getDate() == null) {
                        recordedWeightDate = GeneralUtil.isChineseLocale() ?
                                GeneralUtil.convertDateFormat(GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()),
                                        "yyyy-MM-dd", Locale.CHINESE), "yyyy-MM-dd", "dd MMM yyyy", Locale.CHINESE) :
                                GeneralUtil.convertDateFormat(GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()),
                                        "yyyy-MM-dd"), "yyyy-MM-dd", "dd MMM yyyy");
                    }
                    if (currentWeightData.getWeight() <= 0) {
                        currentWeight = 0;
                    } else {
                        lbl_weight_ticker_value = currentWeightData.getWeight();
                        currentWeight = IxsanexCache.getInstance().getIxsanexUser().getWeight() - lbl_weight_ticker_value;
                        if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs")) {
                            currentWeight = GeneralUtil.convertKgToLb(currentWeight);
                        }
                    }
                }

                break;
            case 1:
                // Case 1 shows the goal, read with the type chosen in activateMenuType, minus the
                // cached weight. A zero goal shows 0. Example: goal 70 kg and weight 75 kg give
                // -5, shown in pounds when the unit is lbs.
                float goalVal = IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType);

                if (goalVal == 0) {
                    currentWeight = 0;
                } else {
                    currentWeight = goalVal - currentWeight;
                }

                if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs")) {
                    currentWeight = GeneralUtil.convertKgToLb(currentWeight);
                }
                break;
            case 2:
                // Case 2 shows BMI from the cached weight and the height truncated to an int,
                // computed only when a cached user exists.
                if (IxsanexCache.getInstance().getIxsanexUser() != null) {
                    currentWeight = GeneralUtil.getBMI(IxsanexCache.getInstance().getIxsanexUser().getWeight(), IxsanexCache.getInstance().getIxsanexUser().getHeight().intValue(), true);
                }
                break;
            default:
                break;
        }

        // The controller builds the label text from the type, value and date. The number shown is
        // the value with one decimal.
        GeneralUtil.remakeWeightTickerItemValueAndTypeTextView(getActivity(), mLblWeightTicker,
                historyController.generateWeightTickerText(mCurrentWeightTickerType, currentWeight, recordedWeightDate), String.format("%.1f", currentWeight), 0.78f);

    }

    /**
     * Shows the current reading and then counts down 2 to 1 to 0, and back to 2. Only the BMI step
     * enables the tappable average box and shows the arrow. With the timer, BMI, goal gap and
     * change each stay on screen for one interval in turn.
     */
    private void cycleTicker() {
        updateWeightTicker();

        if (mCurrentWeightTickerType == 2) {
            mViewGroupAverage.setEnabled(true);
            mWeightTickerArrow.setVisibility(View.VISIBLE);
        } else {
            mViewGroupAverage.setEnabled(false);
            mWeightTickerArrow.setVisibility(View.GONE);
        }

        mCurrentWeightTickerType = (mCurrentWeightTickerType != 0) ? (mCurrentWeightTickerType - 1) : 2;
    }

    private void animateViewProgressBar(View chartGroup, View goalLine, Float value) {
        // The target height comes from the track height, the value and mCurrMaxValue as it stands
        // when layout fires. The bar grows to it over one second.
        int childHeight = GeneralUtil.calculateViewProgressLength(chartGroup.getHeight(), value, mCurrMaxValue);

        ResizeHeightAnimation a = new ResizeHeightAnimation(goalLine, childHeight);
        a.setDuration(1000);
        goalLine.startAnimation(a);
    }

    /**
     * A positive goal places the line at the goal's height above the chart bottom. Otherwise the
     * line is hidden and parked at the bottom at once, with no animation.
     */
    private void animateViewGoalLine(View chartGroup, View viewbgProgressBarChart, View imgChartGoalLine, View lblChartGoalLine, float goalValue, float maxVal) {
        //Animate goal line
        int newYOfImage;
        int newYOfLabel;
        // Heart rate keeps the line hidden but still moves it, so positions stay consistent when
        // switching types.
        if (goalValue > 0) {
            /* Get bottom position of viewGroupChart
             * view group child's height
             * image View height
             * textView Height
             */

            if (mCurrentActiveTypeMenu == FitnessDataType.HR) {
                mImgChartGoalLine.setVisibility(View.INVISIBLE);
                mLblChartGoalLine.setVisibility(View.INVISIBLE);
            } else {
                mImgChartGoalLine.setVisibility(View.VISIBLE);
                mLblChartGoalLine.setVisibility(View.VISIBLE);
            }

            int viewGroupChartHeight = chartGroup.getHeight();
            int childHeight = GeneralUtil.calculateViewProgressLength(viewbgProgressBarChart.getHeight(), goalValue, maxVal);
            int imgChartGoalLineHeight = imgChartGoalLine.getHeight();
            int lblChartGoalLineHeight = lblChartGoalLine.getHeight();

            // The line image sits just above the goal height, and the label sits directly above
            // the image. Example: chart 400, goal length 300, image 10 and label 30 put the image
            // at y 90 and the label at y 60.
            newYOfImage = (viewGroupChartHeight - childHeight);

            newYOfImage = newYOfImage - imgChartGoalLineHeight;
            newYOfLabel = newYOfImage - lblChartGoalLineHeight;

            imgChartGoalLine.animate().setDuration(1000).y(newYOfImage);
            lblChartGoalLine.animate().setDuration(1000).y(newYOfLabel);
        } else {
            mImgChartGoalLine.setVisibility(View.INVISIBLE);
            mLblChartGoalLine.setVisibility(View.INVISIBLE);
            int viewGroupChartHeight = chartGroup.getHeight();
            int lblChartGoalLineHeight = lblChartGoalLine.getHeight();

            newYOfImage = viewGroupChartHeight;
            newYOfLabel = newYOfImage - lblChartGoalLineHeight;

            imgChartGoalLine.setY(newYOfImage);
            lblChartGoalLine.setY(newYOfLabel);
        }

    }


    /**
     * Labels the range from six days before the anchor to the anchor. It picks one of three
     * layouts: same month, different months in one year, or different years. Parts in the light
     * face are set by fixed character offsets.
     */
    public TextView remakeDailyBottomDateTextView(Context context, TextView textView, Calendar mCurrPageCalendar) {
        //This function will check the date and situationaaly generate text for bottom date.

        Calendar calStart = Calendar.getInstance();
        calStart.setTime(mCurrPageCalendar.getTime());

        calStart.add(Calendar.DATE, -6);

        // calEnd is the caller's calendar itself, not a copy; it is only read here.
        Calendar calEnd = mCurrPageCalendar;


        // Both faces are loaded from assets on every call. Only the light face is applied to
        // ranges; the rest keeps the TextView's own face.
        Typeface futuraMedium = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_neue_md_cn.otf");
        Typeface futuraNormal = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_neue_lt_cn.otf");

        //(1) Same month
        // (1) Same Year (2) Different year
        //(2) Different month
        //(a) same year (b)different year
        SpannableString startDateStringMonth;
        SpannableString startDateStringYear;
        SpannableString endDateStringMonth;
        SpannableString endDateStringYear;
        String completeString;
        SpannableString convertCompleteString;
        // Same month: month and year. In the non-Chinese branch, a three-character month and a
        // space put the year at index 4, so only the year is light.
        if (calStart.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH) && calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)) {
            //Same Month
            if (GeneralUtil.isChineseLocale()) {
                startDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "MMM", Locale.CHINESE));
                startDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()),
                        "yyyy" + getActivity().getString(R.string.year), Locale.CHINESE));
                completeString = startDateStringMonth + " " + startDateStringYear;
                convertCompleteString = new SpannableString(completeString.toUpperCase());
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 3, convertCompleteString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                startDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "MMM"));
                startDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "yyyy"));
                completeString = startDateStringMonth + " " + startDateStringYear;
                convertCompleteString = new SpannableString(completeString.toUpperCase());
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 4, convertCompleteString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
        } else if (calStart.get(Calendar.MONTH) != calEnd.get(Calendar.MONTH) && calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)) {
            //Different Month
            if (GeneralUtil.isChineseLocale()) {
                startDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "MMM", Locale.CHINESE));
                endDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()), "MMM", Locale.CHINESE));
                startDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()),
                        "yyyy" + getActivity().getString(R.string.year), Locale.CHINESE));

                completeString = startDateStringMonth + " / " + endDateStringMonth + " " + startDateStringYear;
                convertCompleteString = new SpannableString(completeString.toUpperCase());
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 7, convertCompleteString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                startDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "MMM"));
                endDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()), "MMM"));
                startDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "yyyy"));

                completeString = startDateStringMonth + " / " + endDateStringMonth + " " + startDateStringYear;
                convertCompleteString = new SpannableString(completeString.toUpperCase());
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 10, convertCompleteString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }

        } else {

            // Different years: month year / month year. With three-character months and four-digit
            // years, index 4-8 is the first year and space, 9-10 is the slash, and 15 onward is
            // the second year. The fixed offsets assume those lengths; other lengths shift which
            // characters become light.
            if (GeneralUtil.isChineseLocale()) {
                startDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "MMM", Locale.CHINESE));
                startDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()),
                        "yyyy" + getString(R.string.year), Locale.CHINESE));
                endDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()), "MMM", Locale.CHINESE));
                endDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()),
                        "yyyy" + getActivity().getString(R.string.year), Locale.CHINESE));

                completeString = startDateStringMonth + " " + startDateStringYear + " / " + endDateStringMonth + " " + endDateStringYear;
                convertCompleteString = new SpannableString(completeString.toUpperCase());
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 3, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 9, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 13, convertCompleteString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                startDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "MMM"));
                startDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()), "yyyy"));
                endDateStringMonth = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()), "MMM"));
                endDateStringYear = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()), "yyyy"));

                completeString = startDateStringMonth + " " + startDateStringYear + " / " + endDateStringMonth + " " + endDateStringYear;
                convertCompleteString = new SpannableString(completeString.toUpperCase());
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 4, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 9, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                convertCompleteString.setSpan(new CustomTypefaceSpan("", futuraNormal), 15, convertCompleteString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
        }
        textView.setText(convertCompleteString);
        return textView;
    }

    /**
     * Yearly label for the weekly and monthly pages: one year when both calendars share it,
     * otherwise calEnd's year, a slash, then calStart's year. The whole text is set in the light
     * face.
     */
    public TextView remakeMonthlyYearlyBottomDateTextView(Context context, TextView textView, Calendar calStart, Calendar calEnd) {
        //This function will check the date and situationaaly generate text for bottom date.

        Typeface futuraNormal = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_neue_lt_cn.otf");

        SpannableString spannableString = null;

        if (calEnd.get(Calendar.YEAR) == calStart.get(Calendar.YEAR)) {
            //Monthly_Same year

            if (GeneralUtil.isChineseLocale()) {
                spannableString = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()),
                        "yyyy" + getString(R.string.year)));
                spannableString = new SpannableString(spannableString + "");
                spannableString.setSpan(new CustomTypefaceSpan("", futuraNormal), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                spannableString = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()),
                        "yyyy"));
                spannableString = new SpannableString(spannableString + "");
                spannableString.setSpan(new CustomTypefaceSpan("", futuraNormal), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
        } else {

            if (GeneralUtil.isChineseLocale()) {
                spannableString = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()),
                        "yyyy" + getString(R.string.year)));
                // Callers pass the earlier date as calEnd, so this reads as the earlier year / the
                // later year.
                spannableString = new SpannableString(spannableString + " / ");

                spannableString = new SpannableString(spannableString + GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()),
                        "yyyy" + getString(R.string.year)));

                spannableString.setSpan(new CustomTypefaceSpan("", futuraNormal), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                spannableString = new SpannableString(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calEnd.getTimeInMillis()),
                        "yyyy"));
                spannableString = new SpannableString(spannableString + " / ");

                spannableString = new SpannableString(spannableString + GeneralUtil.getFormattedDateStringFromServer(Long.toString(calStart.getTimeInMillis()),
                        "yyyy"));

                spannableString.setSpan(new CustomTypefaceSpan("", futuraNormal), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
        }

        textView.setText(spannableString);
        return textView;
    }

    /**
     * AsyncTask that hides the loading indicator once its background step finishes. The
     * constructor arguments are stored in its own fields, which shadow the fragment's.
     */
    private class LoadHistoryView extends AsyncTask<Void, Void, Void> {
        private LayoutInflater mInflater;
        private ViewGroup mContainer;
        private Bundle mBundle;

        public LoadHistoryView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mInflater = inflater;
            mContainer = container;
            mBundle = savedInstanceState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The background step only posts an empty runnable to the UI thread; the visible
            // effect is the hide in onPostExecute.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any exception from hiding the indicator is logged and not rethrown.
            try {
                // hide spinner view
                mLoadingViewIndicator.setVisibility(View.GONE);
            } catch (Exception ste) {
                GeneralUtil.log(HistoryFragment.class, "", "Exception occur!");
            }
        }

    }

    /**
     * Forces a redraw of the current tab, which also returns the chart to the page containing
     * currDate.
     */
    public void refreshHistoryChart() {
        activateMenuDate(mCurrentActiveDateMenu, true);
    }

    /**
     * Stops the ticker whatever the data type; it restarts on the next weight redraw or on resume
     * in weight mode.
     */
    public void pauseTimer() {
        timerHandler.removeCallbacks(timerRunnable);

    }

    @Override
    public void onPause() {
        // The timer runs only in the weight view, so only that view has posts to cancel while
        // hidden.
        if (mCurrentActiveTypeMenu == null)
            timerHandler.removeCallbacks(timerRunnable);

        super.onPause();

    }

    @Override
    public void onResume() {

        // Restarts the ticker at once in the weight view, continuing from the ticker type left
        // when it stopped.
        if (mCurrentActiveTypeMenu == null)
            timerHandler.postDelayed(timerRunnable, 0);

        super.onResume();
    }
}
