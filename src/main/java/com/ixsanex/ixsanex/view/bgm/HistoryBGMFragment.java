/*
 * Shows a history screen for BGM readings with a fasting tab, which has a week, month or year
 * period selector, and a non-fasting tab that steps one day at a time; the left and right arrows
 * move the shown period back or forward. Every handler rewrites the shared fields curCalendar,
 * queryDate, startDate, paramEndDate and the month and year bound strings, then updates the date
 * label, the arrow states and the child fragment in viewDataFasting. The arrows then run
 * refreshBGM, which asks BGMDataController which ranges must be fetched. If the list is empty it
 * calls refreshView at once; otherwise it starts a retrieval, and the controller's overridden
 * callbacks call refreshView when it succeeds or fails. refreshView finds the child fragment by
 * tag and tells it to redraw for queryDate, so menuType and the placed child fragment have to stay
 * in step.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.server.GeneralResponse;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryBGMFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "HistoryBGMFragment";
    /**
     * Bundle key under which a yyyy-MM-dd date string arrives in this fragment's arguments and is
     * handed on to every child fragment it places.
     */
    public static final String RECORD_DATE = "RECORD_DATE";
    List<AggBGMData> aggBGMDataList = new ArrayList<AggBGMData>();
    List<BGMData> bgmDataList = new ArrayList<BGMData>();
    /**
     * Holds the last result of getLastBgmData for queryDate; renderView and refreshView enable the
     * left arrow only when it is non-null.
     */
    BGMData bgmData = new BGMData();
    private TextView dailyLabel;
    private TextView lblDate;
    private ImageButton leftbtn;
    private ImageButton rightbtn;
    private View mView;
    private TextView fastingTabItem;
    private View fastingDivider;
    private TextView nonFastingTabItem;
    private View nonFastingDivider;
    private BGMDataController bgmDataController;
    /**
     * Chooses the branch taken by both arrow handlers, refreshBGM and refreshView; onCreateView
     * sets it to week, and the tab and period buttons change it before they place a matching child
     * fragment.
     */
    public BGMDataController.MenuType menuType;
    /**
     * Mode handed to BGMFastingFragment's refreshLogs and refreshChart; refreshView resets it to
     * month or year before each call.
     */
    public BGMFastingFragment.MenuType menuTypeBGMFasting;
    /**
     * Display strings for lblDate. Inside the arrow handlers a local endDate shadows the field, so
     * those handlers never update the endDate field.
     */
    private String startDate, endDate;
    private String startYear;
    /**
     * Cursor for the shown period, changed in place with add(); after a week or year step it
     * points at the period's seventh day or twelfth month rather than its start, and the next
     * getPrevNextDate call starts from there.
     */
    private Calendar curCalendar;
    /**
     * Set only in renderView; the right-arrow checks and btn_week compare against it, so
     * renderView must run before any click, which onCreateView ensures.
     */
    private Calendar todayCalendar;
    /**
     * Today's date as a yyyy-MM-dd string; the fasting tab uses it to jump back to the current
     * week whatever queryDate was.
     */
    private String todayDate;
    /**
     * First and last day strings of the selected month, passed to checkRequireDataMonthly by
     * refreshBGM; they must be set by the handler before refreshBGM runs.
     */
    private String minDateMonth;
    private String maxDateMonth;

    /**
     * First and last day strings of the twelve-month span, passed to checkRequireDataYearly by
     * refreshBGM.
     */
    private String minDateYear;
    private String maxDateYear;
    /**
     * queryDate is the yyyy-MM-dd start of the shown period, given to the child fragments and the
     * controller; paramEndDate is the week's seventh day, which checkRequireData pairs with
     * queryDate.
     */
    private String queryDate, paramEndDate;
    private ViewGroup mViewGroupMenuDate;
    private TextView btn_week, btn_month, btn_year;
    private FrameLayout layoutHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nothing to attach to, so no view is built and none of
        // the setup below runs.
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.history_bgm, container, false);

        // Must come before renderView, which reads queryDate to pick the first week shown.
        passingBundleData();

        // Binds lblDate and the arrows that renderView writes to, and relies on mView already
        // being assigned just above.
        initView(mView);

        // Set before listeners and refresh code can run, because a switch on a null enum throws
        // NullPointerException.
        menuType = BGMDataController.MenuType.week;

        // renderView calls bgmDataController, so the controller has to exist before the first
        // render.
        initController();

        setListeners();

        renderView();

        return mView;
    }

    /**
     * Builds the first screen: it records today, labels the week for queryDate, places the weekly
     * child fragment, and then sets the left arrow from whether a record exists for queryDate.
     */
    private void renderView() {

        try {
            if (getActivity() != null) {

                final String QUERY_DATE = queryDate;

                Logger.debug(HistoryBGMFragment.class, "#QueryDate" + QUERY_DATE);

                // Passes today's millis through getCurrentTimeZoneDate with the given pattern and
                // stores the result back, so todayCalendar holds that converted instant for later
                // comparisons.
                todayCalendar = Calendar.getInstance();

                Date todayDateWithoutTime = GeneralUtil.getCurrentTimeZoneDate(todayCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");

                todayCalendar.setTime(todayDateWithoutTime);

                todayDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(todayCalendar.getTimeInMillis()), "yyyy-MM-dd");

                // The calendar returned for queryDate is taken as the first shown day; adding 6
                // days gives the seventh, so the label spans seven days, for example day 1 to day
                // 7, and curCalendar is left at day 7.
                curCalendar = bgmDataController.getWeekStartCalender(queryDate);

                startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                curCalendar.add(Calendar.DATE, 6);
                endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                lblDate.setText(startDate + " - " + endDate);

                BGMFastingWeeklyFragment fragment = new BGMFastingWeeklyFragment();
                Bundle b = new Bundle();
                // The weekly child receives the raw queryDate, not the computed first day of the
                // week.
                b.putString(RECORD_DATE, queryDate);
                replaceChildFragment(R.id.viewDataFasting, fragment, BGMFastingWeeklyFragment.TAG_LOG, b);
            }


        }catch (Exception e){
            Logger.info(HistoryBGMFragment.class,"some exception!!!");
        }


        // The left arrow is enabled only when the controller returns a record for queryDate; with
        // null it is disabled as well as deactivated.
        bgmData = bgmDataController.getLastBgmData(queryDate);

        if (bgmData != null) {
            leftbtn.setEnabled(true);
            leftbtn.setActivated(true);
        } else {
            leftbtn.setEnabled(false);
            leftbtn.setActivated(false);

        }

    }

    /**
     * Reads the date passed in under RECORD_DATE; without arguments queryDate keeps its previous
     * value, which is null on first creation.
     */
    private void passingBundleData() {
        if (getArguments() != null) {
            queryDate = getArguments().getString(RECORD_DATE);
            Logger.info(HistoryBGMFragment.class, "passingBundleData: selected date: " + queryDate);
        }
    }

    private void initController() {

        // Anonymous subclass that ties controller callbacks to this screen. Each override calls
        // super first, checks getActivity() where it touches the activity, and posts view changes
        // through runOnUiThread so they run on the main thread whichever thread delivers the
        // callback.
        bgmDataController = new BGMDataController(getActivity()) {

            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();

                // No refreshView here, so after a network failure the child fragment keeps its
                // previous content and only the dialog appears.
                hideLoadingIndicatorActivity(getActivity());

                showNoNetworkDialog(getActivity());
            }

            @Override
            public void showNoMoreData(String message) {
                // Shows what is already available and blocks further backward steps.
                super.showNoMoreData(message);

                Logger.debug(BGMDataController.class, "No more data from server!");

                if (getActivity() != null) {

                    hideLoadingIndicatorActivity(getActivity());

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            // Calls the override below, which posts a second runnable that
                            // disables the left arrow.
                            disableLeftArrow();

                            refreshView();
                        }
                    });
                }
            }

            @Override
            public void onRetrieveRequiredDataSuccess(GeneralResponse generalResponse) {
                super.onRetrieveRequiredDataSuccess(generalResponse);
                // The whole response is serialised with Gson only for the log line.
                String strJson = new Gson().toJson(generalResponse);
                Logger.info(BGMDataController.class, "onRetrieveRequiredDataSuccess: BGMData " + strJson);
                if (getActivity() != null) {

                    hideLoadingIndicatorActivity(getActivity());

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws the child fragment for queryDate once the retrieval
                            // finishes.
                            refreshView();
                        }
                    });

                }
            }

            @Override
            public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String message) {
                super.onRetrieveRequiredDataFailed(errorInfo, message);
                Logger.debug(BGMDataController.class, "require data failed ");
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                }
            }

            @Override
            public void disableLeftArrow() {
                super.disableLeftArrow();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftbtn.setActivated(false);
                            leftbtn.setEnabled(false);
                        }
                    });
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

    /**
     * Looks up the views and sets the starting look: the fasting tab is highlighted and the week
     * button is activated, matching the week menuType set in onCreateView.
     */
    private void initView(View view) {

        lblDate = (TextView) view.findViewById(R.id.lblDate);
        leftbtn = (ImageButton) view.findViewById(R.id.btnDateLeftArrow);
        rightbtn = (ImageButton) view.findViewById(R.id.btnDateRightArrow);

        fastingTabItem = (TextView) view.findViewById(R.id.FastingTabItem);
        fastingDivider = view.findViewById(R.id.FastingDivider);
        nonFastingTabItem = (TextView) view.findViewById(R.id.NonFastingTabItem);
        nonFastingDivider = view.findViewById(R.id.NonFastingDivider);

        // Uses mView instead of the view parameter; both refer to the same inflated layout because
        // onCreateView assigns mView before calling this.
        mViewGroupMenuDate = (ViewGroup) mView.findViewById(R.id.viewGroupMenuDate);
        dailyLabel = (TextView) view.findViewById(R.id.NonFastingDailyLabel);

        // The three period buttons are looked up inside the date-menu group, where ids btn_left,
        // btn_center and btn_right map to week, month and year.
        btn_week = (TextView) mViewGroupMenuDate.findViewById(R.id.btn_left);
        btn_month = (TextView) mViewGroupMenuDate.findViewById(R.id.btn_center);
        btn_year = (TextView) mViewGroupMenuDate.findViewById(R.id.btn_right);

        Typeface faceStanderd = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");

        setRedColorTab(fastingTabItem, nonFastingTabItem);

        btn_week.setActivated(true);

        // The container that every child fragment placed by this class goes into.
        layoutHistory = (FrameLayout) view.findViewById(R.id.viewDataFasting);

    }

    private void setListeners() {

        // Steps one period back. It enables the right arrow, since a later period now exists, and
        // disables the left arrow until refreshView finds a record for the new queryDate.
        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rightbtn.setEnabled(true);
                rightbtn.setActivated(true);

                leftbtn.setActivated(false);
                leftbtn.setEnabled(false);

                Calendar today = Calendar.getInstance();

                Calendar curCal = Calendar.getInstance();

                switch (menuType) {

                    case week:

                        // true is the argument the left arrow passes; the right arrow passes
                        // false.
                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.week, curCalendar, true);

                        // queryDate is taken before curCalendar is moved 6 days, so it is the
                        // week's first day.
                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                        curCalendar.add(Calendar.DATE, 6);
                        // Local declaration: a local in a switch block stays in scope for the rest
                        // of the block, so the year case below also writes this local and not the
                        // endDate field.
                        String endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                        // The seventh day as yyyy-MM-dd, which refreshBGM passes with queryDate to
                        // checkRequireData.
                        paramEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(curCalendar.getTimeInMillis()), "yyyy-MM-dd");
                        lblDate.setText(startDate + " - " + endDate);

                        break;
                    case nonfasting:

                        // Non-fasting steps move by one day and the label shows that single date.
                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.nonfasting, curCalendar, true);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                        lblDate.setText(startDate);

                        break;
                    case month:

                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.month, curCalendar, true);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        // Month mode labels with getCurrentMonth only; the month range itself is
                        // built from queryDate below.
                        startDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                        lblDate.setText(startDate);

                        //setting date parameter for checking require data
                        Calendar calendarDate = Calendar.getInstance();
                        // A fresh Calendar is rebuilt from the queryDate string, so the bounds
                        // follow the formatted date and curCalendar is not touched.
                        Date date = GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd");
                        calendarDate.setTime(date);

                        // minDateMonth is queryDate's own day; maxDateMonth is the same month's
                        // last day, for example day 30 when getActualMaximum(DATE) returns 30, or
                        // 29 for a leap February.
                        minDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDate.getTimeInMillis()), "yyyy-MM-dd");
                        Calendar dateMonth = (Calendar) calendarDate.clone();
                        // actual maximum date of month
                        int lastDate = dateMonth.getActualMaximum(Calendar.DATE);

                        // set current date to last date
                        dateMonth.set(Calendar.DATE, lastDate);
                        maxDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateMonth.getTimeInMillis()), "yyyy-MM-dd");

                        Logger.info(BGMFastingFragment.class, "min and max date month : " + minDateMonth + "," + maxDateMonth);
                        break;
                    case year:

                        // The year range is labelled from its start month through the month 11
                        // after it, twelve months in all; curCalendar is left on that twelfth
                        // month.
                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.year, curCalendar, true);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                        curCalendar.add(Calendar.MONTH, 11);
                        endDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                        lblDate.setText(startDate + " - " + endDate);

                        Calendar calendarDateYear = Calendar.getInstance();
                        Date dateYear = GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd");
                        calendarDateYear.setTime(dateYear);

                        // minDateYear is queryDate itself; maxDateYear is the last day of the
                        // twelfth month, for example a span starting in the first month ends on
                        // day 31 of the twelfth.
                        minDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDateYear.getTimeInMillis()), "yyyy-MM-dd");
                        Calendar dateCalendarYear = (Calendar) calendarDateYear.clone();
                        dateCalendarYear.add(Calendar.MONTH, 11);

                        // actual maximum date of month
                        int lastDateYear = dateCalendarYear.getActualMaximum(Calendar.DATE);

                        // set current date to last date
                        dateCalendarYear.set(Calendar.DATE, lastDateYear);
                        maxDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateCalendarYear.getTimeInMillis()), "yyyy-MM-dd");

                        Logger.info(BGMFastingFragment.class, "min and max date : " + minDateYear + "," + maxDateYear);
                        break;
                }

                // The boolean becomes params[0] in refreshBGM and is passed as the third argument
                // of each checkRequire* call; the left arrow passes false and the right arrow
                // true.
                new refreshBGM().execute(false);

            }
        });

        // Steps one period forward. The left arrow is re-enabled, and the right arrow is disabled
        // only when the branch finds that the new period reaches today.
        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leftbtn.setEnabled(true);
                leftbtn.setActivated(true);

                Calendar today = Calendar.getInstance();

                Calendar curCal = Calendar.getInstance();

                switch (menuType) {

                    case week:

                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.week, curCalendar, false);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                        curCalendar.add(Calendar.DATE, 6);
                        String endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                        paramEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(curCalendar.getTimeInMillis()), "yyyy-MM-dd");

                        // Local today string, compared with paramEndDate to spot a week that ends
                        // today.
                        String todayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayCalendar.getTimeInMillis()), "yyyy-MM-dd");

                        lblDate.setText(startDate + " - " + endDate);

                        // The right arrow stays on only when the week's seventh day is not after
                        // today and is not today itself; for example, a week ending today disables
                        // it.
                        if (!curCalendar.after(todayCalendar) && !todayDate.equalsIgnoreCase(paramEndDate)) {

                        } else {

                            Logger.info(BGMFastingFragment.class, "Query passed today's date! Disabling right button...");

                            rightbtn.setActivated(false);
                            rightbtn.setEnabled(false);
                        }

                        break;
                    case nonfasting:

                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.nonfasting, curCalendar, false);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                        lblDate.setText(startDate);

                        // Disabled as soon as the new day's instant is later than todayCalendar.
                        if (curCalendar.after(todayCalendar)) {
                            Logger.info(BGMFastingFragment.class, "Query passed today's date! Disabling right button...");

                            rightbtn.setActivated(false);
                            rightbtn.setEnabled(false);
                        }

                        break;
                    case month:

                        // Today's month label is computed before navigating and is compared as a
                        // string with the new start label below.
                        String currentMonth = GeneralUtil.getCurrentMonth(todayCalendar, getActivity());

                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.month, curCalendar, false);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                        lblDate.setText(startDate);

                        //setting date parameter for checking require data
                        Calendar calendarDate = Calendar.getInstance();
                        Date date = GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd");
                        calendarDate.setTime(date);

                        minDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDate.getTimeInMillis()), "yyyy-MM-dd");
                        Calendar dateMonth = (Calendar) calendarDate.clone();
                        // actual maximum date of month
                        int lastDate = dateMonth.getActualMaximum(Calendar.DATE);

                        // set current date to last date
                        dateMonth.set(Calendar.DATE, lastDate);
                        maxDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateMonth.getTimeInMillis()), "yyyy-MM-dd");

                        Logger.info(BGMFastingFragment.class, "min and max date month : " + minDateMonth + "," + maxDateMonth);

                        // Equal labels mean the shown month is today's month, so there is nothing
                        // later to step to.
                        if (startDate.equalsIgnoreCase(currentMonth)) {
                            Logger.info(BGMFastingFragment.class, "Current month! Disabling right button...");

                            rightbtn.setActivated(false);
                            rightbtn.setEnabled(false);
                        }

                        break;
                    case year:

                        // Today's year string, compared with the new span's start year below.
                        String currentYear = GeneralUtil.getCurrentYear(todayCalendar, getActivity());

                        curCalendar = bgmDataController.getPrevNextDate(BGMDataController.MenuType.year, curCalendar, false);

                        queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                        startDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                        // Taken from the start month, before curCalendar is moved 11 months
                        // forward.
                        startYear = GeneralUtil.getCurrentYear(curCalendar, getActivity());

                        curCalendar.add(Calendar.MONTH, 11);
                        endDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());

                        lblDate.setText(startDate + " - " + endDate);

                        Calendar calendarDateYear = Calendar.getInstance();
                        Date dateYear = GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd");
                        calendarDateYear.setTime(dateYear);

                        minDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDateYear.getTimeInMillis()), "yyyy-MM-dd");
                        Calendar dateCalendarYear = (Calendar) calendarDateYear.clone();
                        dateCalendarYear.add(Calendar.MONTH, 11);

                        // actual maximum date of month
                        int lastDateYear = dateCalendarYear.getActualMaximum(Calendar.DATE);

                        // set current date to last date
                        dateCalendarYear.set(Calendar.DATE, lastDateYear);
                        maxDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateCalendarYear.getTimeInMillis()), "yyyy-MM-dd");

                        Logger.info(BGMFastingFragment.class, "min and max date : " + minDateYear + "," + maxDateYear);

                        // Disables the forward arrow when the span starts in today's year.
                        if (startYear.equalsIgnoreCase(currentYear)) {
                            Logger.info(BGMFastingFragment.class, "Current year! Disabling right button...");

                            rightbtn.setActivated(false);
                            rightbtn.setEnabled(false);
                        }
                        break;
                }

                // Forward steps pass true as the flag for the checkRequire* calls.
                new refreshBGM().execute(true);

            }
        });

        // Returns to the fasting tab in week mode for the week containing today, whatever date was
        // shown before. The right arrow is disabled because this is the current week, and the left
        // arrow is enabled without checking for records.
        fastingTabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuType = BGMDataController.MenuType.week;

                String menuName = String.valueOf(menuType);

                Logger.info(BGMFastingFragment.class, "menu clicked: " + menuName);

                btn_week.setActivated(true);
                btn_month.setActivated(false);
                btn_year.setActivated(false);

                rightbtn.setActivated(false);
                rightbtn.setEnabled(false);

                leftbtn.setEnabled(true);
                leftbtn.setActivated(true);

                // Shows the week, month and year selector and hides the non-fasting daily label.
                mViewGroupMenuDate.setVisibility(View.VISIBLE);
                dailyLabel.setVisibility(View.GONE);

                Bundle b = new Bundle();

                BGMFastingWeeklyFragment fragment = new BGMFastingWeeklyFragment();

                curCalendar = bgmDataController.getWeekStartCalender(todayDate);
                // Unlike renderView, here the weekly child gets the week's first day formatted
                // from curCalendar, taken before the 6-day step.
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                curCalendar.add(Calendar.DATE, 6);
                endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                lblDate.setText(startDate + " - " + endDate);

                b.putString(RECORD_DATE, queryDate);
                replaceChildFragment(R.id.viewDataFasting, fragment, BGMFastingWeeklyFragment.TAG_LOG, b);

                //update the tab
                fastingDivider.setVisibility(View.VISIBLE);
                nonFastingDivider.setVisibility(View.GONE);

                Typeface faceStanderd = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");

                setRedColorTab(fastingTabItem, nonFastingTabItem);

            }
        });

        // Switches to non-fasting mode on today: it hides the period selector, shows the daily
        // label, disables the right arrow and places the non-fasting child fragment.
        nonFastingTabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuType = BGMDataController.MenuType.nonfasting;

                mViewGroupMenuDate.setVisibility(View.GONE);
                dailyLabel.setVisibility(View.VISIBLE);

                rightbtn.setActivated(false);
                rightbtn.setEnabled(false);

                leftbtn.setEnabled(true);
                leftbtn.setActivated(true);

                Bundle b = new Bundle();

                BGMNonFastingFragment fragment = new BGMNonFastingFragment();

                // Today is passed through getCurrentTimeZoneDate the same way as in renderView,
                // then formatted as yyyy-MM-dd for the child fragment.
                curCalendar = Calendar.getInstance();
                Date todayDateWithoutTime = GeneralUtil.getCurrentTimeZoneDate(curCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");

                curCalendar.setTime(todayDateWithoutTime);
                queryDate = GeneralUtil.getDateFromMillis(curCalendar.getTimeInMillis(), "yyyy-MM-dd");

                b.putString(RECORD_DATE, queryDate);
                replaceChildFragment(R.id.viewDataFasting, fragment, BGMNonFastingFragment.TAG_LOG, b);

                //update the tab
                fastingDivider.setVisibility(View.GONE);
                nonFastingDivider.setVisibility(View.VISIBLE);

                Typeface faceStanderd = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");

                // Highlights the non-fasting tab and dims the fasting tab.
                setRedColorTab(nonFastingTabItem, fastingTabItem);

                // curCalendar still holds today here, so the label shows today's date.
                startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                lblDate.setText(startDate);

            }
        });

        // Switches to week mode on the week containing the current queryDate and keeps the shown
        // date instead of jumping to today; it replaces the child without running refreshBGM.
        btn_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                menuType = BGMDataController.MenuType.week;

                String menuName = String.valueOf(menuType);

                Logger.info(BGMFastingFragment.class, "menu clicked: " + menuName);

                btn_week.setActivated(true);
                btn_month.setActivated(false);
                btn_year.setActivated(false);

                rightbtn.setActivated(true);
                rightbtn.setEnabled(true);

                // curCalendar ends on the week's seventh day after the add below, which is what
                // the check against todayCalendar uses.
                curCalendar = bgmDataController.getWeekStartCalender(queryDate);
                startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                curCalendar.add(Calendar.DATE, 6);
                endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                lblDate.setText(startDate + " - " + endDate);

                String todayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayCalendar.getTimeInMillis()), "yyyy-MM-dd");

                // Disables the forward arrow when the week's seventh day is past today, or when
                // paramEndDate, which is not recomputed in this handler, equals today.
                if (curCalendar.after(todayCalendar) || todayDate.equalsIgnoreCase(paramEndDate)) {
                    Logger.info(BGMFastingFragment.class, "Query passed today's date! Disabling right button...");

                    rightbtn.setActivated(false);
                    rightbtn.setEnabled(false);
                }

                BGMFastingWeeklyFragment fragment = new BGMFastingWeeklyFragment();

                Bundle b = new Bundle();

                b.putString(RECORD_DATE, queryDate);

                replaceChildFragment(R.id.viewDataFasting, fragment, BGMFastingWeeklyFragment.TAG_LOG, b);

            }
        });

        // Switches to month mode. It starts a retrieval when the controller reports missing ranges
        // and places a BGMFastingFragment for the month.
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar today = Calendar.getInstance();

                Calendar curCal = Calendar.getInstance();

                menuType = BGMDataController.MenuType.month;
                menuTypeBGMFasting = BGMFastingFragment.MenuType.month;

                String currentMonth = GeneralUtil.getCurrentMonth(todayCalendar, getActivity());

                String menuName = String.valueOf(menuType);

                Logger.info(BGMFastingFragment.class, "menu clicked: " + menuName);

                btn_month.setActivated(true);
                btn_week.setActivated(false);
                btn_year.setActivated(false);

                rightbtn.setActivated(true);
                rightbtn.setEnabled(true);

                // The month is taken from the week's seventh day, not its first, so a week that
                // crosses into a new month resolves to the later month.
                curCalendar = bgmDataController.getWeekStartCalender(queryDate);
                curCalendar.add(Calendar.DATE, 6);
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                // queryDate is then replaced by the start of that month as formatted from this
                // calendar.
                curCalendar = bgmDataController.getMonthStartCalender(queryDate);

                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                startDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                lblDate.setText(startDate);

                if (startDate.equalsIgnoreCase(currentMonth)) {
                    Logger.info(BGMFastingFragment.class, "Current month! Disabling right button...");

                    rightbtn.setActivated(false);
                    rightbtn.setEnabled(false);
                }

                //setting date parameter for checking require data
                Calendar calendarDate = Calendar.getInstance();
                Date date = GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd");
                calendarDate.setTime(date);

                minDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDate.getTimeInMillis()), "yyyy-MM-dd");
                Calendar dateMonth = (Calendar) calendarDate.clone();
                // actual maximum date of month
                int lastDate = dateMonth.getActualMaximum(Calendar.DATE);

                // set current date to last date
                dateMonth.set(Calendar.DATE, lastDate);
                maxDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateMonth.getTimeInMillis()), "yyyy-MM-dd");

                // The check runs right away with flag false; if it returns a non-empty list, the
                // controller's callbacks later call refreshView against whichever child the tag
                // finds.
                List<RequiredData> requiredDataList = bgmDataController.checkRequireDataMonthly(minDateMonth, maxDateMonth, false);
                String strRequiredDataList = new Gson().toJson(requiredDataList);

                Logger.info(HistoryBGMFragment.class, "requiredDataList :" + strRequiredDataList);

                if (requiredDataList.size() > 0) {
                    Logger.debug(BGMDataController.class, "#bgmData retrieve require data");
                    bgmDataController.retrieveRequiredData(getActivity(), requiredDataList);
                } else {
                    Logger.debug(BGMDataController.class, "#bgmData retrieve db data");
                }

                BGMFastingFragment fragment = new BGMFastingFragment();

                Bundle b = new Bundle();
                b.putString(RECORD_DATE, queryDate);
                // Tells BGMFastingFragment its mode as the plain string month under the key
                // MENU_TYPE.
                b.putString("MENU_TYPE", "month");

                replaceChildFragment(R.id.viewDataFasting, fragment, BGMFastingFragment.TAG_LOG, b);

            }
        });

        // Switches to year mode in the same way as month mode, using getYearStartCalender and a
        // twelve-month span.
        btn_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Calendar today = Calendar.getInstance();

                Calendar curCal = Calendar.getInstance();

                menuType = BGMDataController.MenuType.year;
                menuTypeBGMFasting = BGMFastingFragment.MenuType.year;

                String currentYear = GeneralUtil.getCurrentYear(todayCalendar, getActivity());

                String menuName = String.valueOf(menuType);

                Logger.info(BGMFastingFragment.class, "menu clicked: " + menuName);

                btn_year.setActivated(true);
                btn_month.setActivated(false);
                btn_week.setActivated(false);

                rightbtn.setActivated(true);
                rightbtn.setEnabled(true);

                // As in month mode, the year is taken from the week's seventh day.
                curCalendar = bgmDataController.getWeekStartCalender(queryDate);
                curCalendar.add(Calendar.DATE, 6);
                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                curCalendar = bgmDataController.getYearStartCalender(queryDate);

                queryDate = GeneralUtil.getFormattedDate(curCalendar.getTime(), "yyyy-MM-dd");

                startDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                startYear = GeneralUtil.getCurrentYear(curCalendar, getActivity());

                // curCalendar is moved to the twelfth month only for the end label; queryDate
                // keeps the span's start.
                curCalendar.add(Calendar.MONTH, 11);
                endDate = GeneralUtil.getCurrentMonth(curCalendar, getActivity());

                lblDate.setText(startDate + " - " + endDate);

                // Compares year strings of the span start and today; equal means no later span.
                if (startYear.equalsIgnoreCase(currentYear)) {
                    Logger.info(BGMFastingFragment.class, "Current year! Disabling right button...");

                    rightbtn.setActivated(false);
                    rightbtn.setEnabled(false);
                }


                Calendar calendarDateYear = Calendar.getInstance();
                Date dateYear = GeneralUtil.getParsedDate(queryDate, "yyyy-MM-dd");
                calendarDateYear.setTime(dateYear);

                minDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDateYear.getTimeInMillis()), "yyyy-MM-dd");
                Calendar dateCalendarYear = (Calendar) calendarDateYear.clone();
                dateCalendarYear.add(Calendar.MONTH, 11);

                // actual maximum date of month
                int lastDateYear = dateCalendarYear.getActualMaximum(Calendar.DATE);

                // set current date to last date
                dateCalendarYear.set(Calendar.DATE, lastDateYear);
                maxDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateCalendarYear.getTimeInMillis()), "yyyy-MM-dd");

                List<RequiredData> requiredDataList = bgmDataController.checkRequireDataYearly(minDateYear, maxDateYear, false);
                String strRequiredDataList = new Gson().toJson(requiredDataList);

                Logger.info(HistoryBGMFragment.class, "requiredDataList :" + strRequiredDataList);

                if (requiredDataList.size() > 0) {
                    Logger.debug(BGMDataController.class, "#bgmData retrieve require data");
                    bgmDataController.retrieveRequiredData(getActivity(), requiredDataList);
                } else {
                    Logger.debug(BGMDataController.class, "#bgmData retrieve db data");
                }

                BGMFastingFragment fragment = new BGMFastingFragment();

                Bundle b = new Bundle();

                b.putString(RECORD_DATE, queryDate);
                b.putString("MENU_TYPE", "year");

                // Passes the mode as the string year under MENU_TYPE, and queryDate as the span
                // start.
                replaceChildFragment(R.id.viewDataFasting, fragment, BGMFastingFragment.TAG_LOG, b);
            }
        });
    }

    /**
     * Redraws the child fragment for queryDate in the current menuType. The cast by tag requires
     * that the placed child matches menuType, which every tab and period handler keeps by
     * replacing the child whenever it changes menuType.
     */
    private void refreshView() {

        switch (menuType) {

            case week:

                // This method only ever enables the left arrow; disabling is left to the
                // left-arrow handler and the disableLeftArrow callback.
                bgmData = bgmDataController.getLastBgmData(queryDate);

                if (bgmData != null) {
                    leftbtn.setEnabled(true);
                    leftbtn.setActivated(true);
                }

                BGMFastingWeeklyFragment fastingWeeklyFragment = (BGMFastingWeeklyFragment) getChildFragmentManager().findFragmentByTag(BGMFastingWeeklyFragment.TAG_LOG);

                // The weekly child refreshes its chart, then its last measured value, then its
                // logs for queryDate.
                fastingWeeklyFragment.refreshChart(queryDate);
                fastingWeeklyFragment.setLastMeasuredBgm();
                fastingWeeklyFragment.refreshLogs(queryDate);

                break;
            case month:

                // Month and year share the BGMFastingFragment type and tag, so this mode field is
                // what tells the child which view to draw.
                menuTypeBGMFasting = BGMFastingFragment.MenuType.month;

                bgmData = bgmDataController.getLastBgmData(queryDate);

                if (bgmData != null) {
                    leftbtn.setEnabled(true);
                    leftbtn.setActivated(true);
                }

                BGMFastingFragment fastingMonthlyFragment = (BGMFastingFragment) getChildFragmentManager().findFragmentByTag(BGMFastingFragment.TAG_LOG);

                // The fasting child gets logs before chart, the reverse of the weekly child's
                // order.
                fastingMonthlyFragment.refreshLogs(queryDate, menuTypeBGMFasting);
                fastingMonthlyFragment.refreshChart(queryDate, menuTypeBGMFasting);

                break;
            case year:

                menuTypeBGMFasting = BGMFastingFragment.MenuType.year;

                bgmData = bgmDataController.getLastBgmData(queryDate);

                if (bgmData != null) {
                    leftbtn.setEnabled(true);
                    leftbtn.setActivated(true);
                }

                BGMFastingFragment fastingYearlyFragment = (BGMFastingFragment) getChildFragmentManager().findFragmentByTag(BGMFastingFragment.TAG_LOG);

                fastingYearlyFragment.refreshLogs(queryDate, menuTypeBGMFasting);
                fastingYearlyFragment.refreshChart(queryDate, menuTypeBGMFasting);

                break;
            case nonfasting:

                bgmData = bgmDataController.getLastBgmData(queryDate);

                if (bgmData != null) {
                    leftbtn.setEnabled(true);
                    leftbtn.setActivated(true);
                }

                // The non-fasting child gets queryDate for its last measured value as well as for
                // its chart and logs.
                BGMNonFastingFragment nonFastingFragment = (BGMNonFastingFragment) getChildFragmentManager().findFragmentByTag(BGMNonFastingFragment.TAG_LOG);

                nonFastingFragment.refreshChart(queryDate);
                nonFastingFragment.setLastMeasuredBgm(queryDate);
                nonFastingFragment.refreshLogs(queryDate);

                break;
        }
    }

    /**
     * Rebuilds the date label and the min and max bounds for the current menuType, then sets both
     * arrows from the controller's hasPrevRecord and hasNextRecord. In week mode curCalendar must
     * hold the week's first day on entry, since it is moved 6 days in place.
     */
    private void refreshDate() {

        final String QUERY_DATE = queryDate;

        Logger.debug(HistoryBGMFragment.class, "#QueryDate" + QUERY_DATE);

        Calendar today = Calendar.getInstance();

        Calendar curCal = Calendar.getInstance();

        // Both default to false; nonfasting has no case, so in that mode both arrows end disabled.
        boolean hasNext = false;
        boolean hasPrev = false;

        switch (menuType) {

            case week:

                startDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                curCalendar.add(Calendar.DATE, 6);
                String endDate = GeneralUtil.getTodayDateString(curCalendar, getActivity());
                paramEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(curCalendar.getTimeInMillis()), "yyyy-MM-dd");
                lblDate.setText(startDate + " - " + endDate);

                // The record checks receive curCalendar after it was moved to the seventh day.
                hasNext = bgmDataController.hasNextRecord(BGMDataController.MenuType.week, curCalendar);
                hasPrev = bgmDataController.hasPrevRecord(BGMDataController.MenuType.week, curCalendar);

                break;
            case month:

                // Month mode recomputes curCalendar from queryDate and labels it with
                // getMonthYearString, a different formatter from the one the arrow handlers use.
                curCalendar = bgmDataController.getMonthStartCalender(queryDate);

                String tvmonth = GeneralUtil.getMonthYearString(curCalendar, getActivity());
                lblDate.setText(tvmonth);

                //setting date parameter for checking require data
                Calendar calendarDate = Calendar.getInstance();
                Date date = GeneralUtil.getParsedDate(QUERY_DATE, "yyyy-MM-dd");
                calendarDate.setTime(date);

                minDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDate.getTimeInMillis()), "yyyy-MM-dd");
                Calendar dateMonth = (Calendar) calendarDate.clone();
                // actual maximum date of month
                int lastDate = dateMonth.getActualMaximum(Calendar.DATE);

                // set current date to last date
                dateMonth.set(Calendar.DATE, lastDate);
                maxDateMonth = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateMonth.getTimeInMillis()), "yyyy-MM-dd");

                Logger.info(BGMFastingFragment.class, "min and max date month : " + minDateMonth + "," + maxDateMonth);

                hasNext = bgmDataController.hasNextRecord(BGMDataController.MenuType.month, curCalendar);
                hasPrev = bgmDataController.hasPrevRecord(BGMDataController.MenuType.month, curCalendar);

                break;
            case year:
                // Uses the startDate field as the first label part, so it must already hold the
                // span's start month; curCalendar must be at the span start on entry and ends on
                // the twelfth month.
                curCalendar.add(Calendar.MONTH, 0);
                curCalendar.add(Calendar.MONTH, 11);

                String endMonth = GeneralUtil.getCurrentMonth(curCalendar, getActivity());
                lblDate.setText(startDate + " - " + endMonth);

                Calendar calendarDateYear = Calendar.getInstance();
                Date dateYear = GeneralUtil.getParsedDate(QUERY_DATE, "yyyy-MM-dd");
                calendarDateYear.setTime(dateYear);

                minDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarDateYear.getTimeInMillis()), "yyyy-MM-dd");
                Calendar dateCalendarYear = (Calendar) calendarDateYear.clone();
                dateCalendarYear.add(Calendar.MONTH, 11);

                // actual maximum date of month
                int lastDateYear = dateCalendarYear.getActualMaximum(Calendar.DATE);

                // set current date to last date
                dateCalendarYear.set(Calendar.DATE, lastDateYear);
                maxDateYear = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateCalendarYear.getTimeInMillis()), "yyyy-MM-dd");

                Logger.info(BGMFastingFragment.class, "min and max date : " + minDateYear + "," + maxDateYear);

                // As in week mode, the record checks see curCalendar at the end of the span.
                hasNext = bgmDataController.hasNextRecord(BGMDataController.MenuType.year, curCalendar);
                hasPrev = bgmDataController.hasPrevRecord(BGMDataController.MenuType.year, curCalendar);

                break;
        }

        // Each arrow is enabled and activated together, or disabled and deactivated together, from
        // its own check.
        if (hasPrev) {
            leftbtn.setActivated(true);
            leftbtn.setEnabled(true);
        } else {
            leftbtn.setActivated(false);
            leftbtn.setEnabled(false);
        }

        if (hasNext) {
            rightbtn.setActivated(true);
            rightbtn.setEnabled(true);
        } else {
            rightbtn.setActivated(false);
            rightbtn.setEnabled(false);
        }

    }

    /**
     * Gives the first tab the red colour and bold font and the second tab the vo2max_info_title
     * colour and light font; both fonts are loaded by name on every call.
     */
    public void setRedColorTab(TextView redTab, TextView blackTab) {

        Typeface faceStanderd = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");
        Typeface faceBold = GeneralUtil.getFontTypeFace(getActivity(), "helveticaBd");

        redTab.setTextColor(GeneralUtil.getColor(R.color.red, getActivity()));
        redTab.setTypeface(faceBold);

        blackTab.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));

        blackTab.setTypeface(faceStanderd);
    }

    /**
     * Runs the required-data check for the current menuType. The indicator is shown in
     * onPreExecute, the check itself is posted to the main thread, and refreshView runs either
     * directly or from the controller's callbacks after a retrieval.
     */
    private class refreshBGM extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {

            Logger.debug(HistoryBGMFragment.class, "allDayHRData: showLoadingIndicator");

            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected void onPostExecute(String feed) {

            // Hides the indicator 150 ms after doInBackground returns, whether or not a retrieval
            // was started; the controller callbacks also hide it when they fire.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);

        }

        @Override
        protected String doInBackground(final Boolean... params) {
            // Without an activity nothing is posted, and the task only shows and then hides the
            // indicator.
            if (getActivity() != null) {
                // The whole check runs as a runnable on the main thread; the background thread
                // only posts it and returns at once.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                    switch (menuType) {
                        case week:

                            // Checks the range from queryDate to paramEndDate, so both must
                            // describe the week being shown before the task runs.
                            List<RequiredData> requiredDataList = bgmDataController.checkRequireData(queryDate,paramEndDate, params[0]);
                            String strRequiredDataList = new Gson().toJson(requiredDataList);

                            Logger.debug(HistoryBGMFragment.class, "changeToYesterdayPageDate: " + strRequiredDataList);

                            // An empty list means nothing has to be fetched and the child can
                            // redraw at once; otherwise refreshView waits for the controller's
                            // success or failure callback.
                            if (requiredDataList.size() > 0) {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve require data");
                                bgmDataController.retrieveRequiredData(getActivity(), requiredDataList);

                            } else {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve db data");
                                refreshView();
                            }

                            break;
                        case month:

                            // Uses the month bounds the calling handler just set, so the handler
                            // must compute them before running the task.
                            List<RequiredData> requiredDataListMonthly = bgmDataController.checkRequireDataMonthly(minDateMonth, maxDateMonth, params[0]);

                            strRequiredDataList = new Gson().toJson(requiredDataListMonthly);

                            Logger.info(HistoryBGMFragment.class, "requiredDataList :" + strRequiredDataList);

                            if (requiredDataListMonthly.size() > 0) {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve require data");
                                bgmDataController.retrieveRequiredData(getActivity(), requiredDataListMonthly);
                            } else {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve db data");
                                refreshView();
                            }

                            break;
                        case year:
                            // Uses the year bounds set by the calling handler in the same way.
                            List<RequiredData> requiredDataListYearly = bgmDataController.checkRequireDataYearly(minDateYear, maxDateYear, params[0]);

                            strRequiredDataList = new Gson().toJson(requiredDataListYearly);

                            Logger.info(HistoryBGMFragment.class, "requiredDataList :" + strRequiredDataList);

                            if (requiredDataListYearly.size() > 0) {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve require data");
                                bgmDataController.retrieveRequiredData(getActivity(), requiredDataListYearly);
                            } else {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve db data");
                                refreshView();
                            }

                            break;
                        case nonfasting:

                            // Non-fasting mode checks the single day in queryDate.
                            List<RequiredData> requiredDataListNonFasting = bgmDataController.checkRequireDataNonFasting(queryDate, params[0]);
                            strRequiredDataList = new Gson().toJson(requiredDataListNonFasting);

                            Logger.debug(HistoryBGMFragment.class, "changeToYesterdayPageDate: " + strRequiredDataList);

                            if (requiredDataListNonFasting.size() > 0) {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve require data");
                                bgmDataController.retrieveRequiredData(getActivity(), requiredDataListNonFasting);
                            } else {
                                Logger.debug(BGMDataController.class, "#bgmData retrieve db data");
                                refreshView();
                            }

                            break;
                    }

                    }
                });
            }

            return "";

        }
    }
}
