/*
 * Builds the dashboard data for one calendar day at a time and tracks which day the swipeable
 * dashboard page is showing. Two calendars are kept: one fixed at today and one for the current
 * page; both are normalized at construction and by changeToTodayPageDate, and the page calendar
 * drives every DAO lookup in checkRequireData and getDbDashboardItemList. When local workout data
 * for a page day is missing, the caller can pass the RequiredData list to retrieveRequiredData,
 * which either starts a server request or calls onNetworkFailed. Server, sync and measure-HR
 * results all end in empty hook methods that a subclass can override to update the UI.
 */
package com.ixsanex.ixsanex.view.dashboard.controller;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DashboardFragmentController extends BaseTrackerSyncController {

    public static final String LOG_TAG = DashboardFragmentController.class.getSimpleName();

    /**
     * Created once by the constructor; its success and failure callbacks are forwarded to this
     * controller's own hook methods.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;

    private int mMaxListItem = 8;

    private AggHeartRateDAO aggHeartRateDAO;
    private HeartRateDAO heartRateDAO;

    /**
     * Today's date, normalized to the current time zone day; reset only by the constructor and
     * changeToTodayPageDate.
     */
    private Calendar mTodayCalendar;
    /**
     * Date of the page now shown; isToday and all data lookups read it.
     */
    private Calendar mCurrPageCalendar;

    private String currPageDate = ""; //fragment currently page the fomatted dates with increment when swipe left or right from the fragment



    /**
     * The workout, fitness and weight DAOs and the activity used below are not declared here and
     * come from the superclass.
     */
    public DashboardFragmentController(FragmentActivity activity) {
        super(activity);

        currPageDate = "";

        aggHeartRateDAO = new AggHeartRateDAO();
        heartRateDAO = new HeartRateDAO();

        /* Initialize backend activity calendar --> today calendar
         * And backend calendar --> current page activity calendar, used to display current activity page data */
        mTodayCalendar = Calendar.getInstance();
        mCurrPageCalendar = Calendar.getInstance();

        // normalize both calendars to the current time zone date
        Date ixsanexDate = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
        mTodayCalendar.setTime(ixsanexDate);
        // Both calendars start on the same normalized date, so isToday returns true right after
        // construction.
        mCurrPageCalendar.setTime(ixsanexDate);

        initRetrieveRequiredDataManager("https://live.vendor.example/api");
    }


    private void initRetrieveRequiredDataManager(String servURL) {
        // Anonymous subclass that routes the manager's results back to this controller, so a
        // subclass only needs to override the onRetrieve hooks.
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager(servURL) {

            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                DashboardFragmentController.this.onRetrieveRequiredDataSuccess(response);
            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String desc) {
                DashboardFragmentController.this.onRetrieveRequiredDataFailed(errorInfo, desc);
            }
        };
    }

    /**
     * Empty here; called with the server response after a successful retrieveRequiredData request.
     */
    public void onRetrieveRequiredDataSuccess(GeneralResponse generalResponse) {

    }

    public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String desc) {

    }

    /**
     * Empty here; retrieveRequiredData calls it instead of contacting the server when the device
     * is offline.
     */
    public void onNetworkFailed() {

    }



    public Calendar getmTodayCalendar() {
        return mTodayCalendar;
    }

    public Calendar getmCurrPageCalendar() {
        return mCurrPageCalendar;
    }



    /**
     * Compares day of month, month and year field by field, so the time of day held by either
     * calendar does not matter.
     */
    public boolean isToday() {
        return mCurrPageCalendar.get(Calendar.DATE) == mTodayCalendar.get(Calendar.DATE)
                && mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)
                && mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR);
    }


    /**
     * change to today date and return
     * @return activity date
     */
    public String changeToTodayPageDate() {
        try {
            // Both calendars are rebuilt from the current clock, so a page left open past midnight
            // moves to the new day.
            mTodayCalendar = Calendar.getInstance();
            mCurrPageCalendar = Calendar.getInstance();

            Date ixsanexDate = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
            mTodayCalendar.setTime(ixsanexDate);
            mCurrPageCalendar.setTime(ixsanexDate);

            currPageDate = GeneralUtil.getTodayDateString(mTodayCalendar, activity);

            return GeneralUtil.validateDashboardDate(currPageDate, activity);
        } catch (Exception e) {
            Logger.info(DashboardFragmentController.class, "Some exception...");
        }
        // Reached only when an exception was caught and logged; callers then receive an empty
        // string instead of a date.
        return "";
    }


    public String changeToYesterdayPageDate() {
        // The page calendar is handed to the helper, and the returned string replaces currPageDate
        // before validation.
        currPageDate = GeneralUtil.getYesterdayDateString(mCurrPageCalendar, activity);
        return GeneralUtil.validateDashboardDate(currPageDate, activity);
    }


    public String changeToTommorowPageDate() {
        currPageDate = GeneralUtil.getTomorrowDateString(mCurrPageCalendar, activity);
        // isToday is checked after the helper call, so the right arrow is disabled only when the
        // page calendar then matches today's date.
        if (isToday()) {
            disableRightArrow();
        }

        return GeneralUtil.validateDashboardDate(currPageDate, activity);
    }


    public void disableRightArrow() {

    }


    /**
     * check to see if we required any data (workout data)
     * @param isNextRecord direction swiped
     * @return list of required data if any
     */
    public List<RequiredData> checkRequireData(boolean isNextRecord) {
        List<RequiredData> list = new ArrayList<>();

        Calendar currCalendar = Calendar.getInstance();
        String currDate = "";
        String nextDate = "";

        // isNextRecord chooses how the end of the checked range is computed; the start is always
        // midnight of the page day.
        if (isNextRecord) {
            currCalendar.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
            currCalendar.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH), mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);
            currDate = GeneralUtil.getDateFromMillis(currCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

            currCalendar.add(Calendar.DATE, -1);
            currCalendar.add(Calendar.SECOND, -1);
            nextDate = GeneralUtil.getDateFromMillis(currCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        } else {
            currCalendar.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
            currCalendar.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH), mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);
            currDate = GeneralUtil.getDateFromMillis(currCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

            // Example: page day 2020-03-05 gives the range 2020-03-05T00:00:00 to
            // 2020-03-05T23:59:59, one day minus one second.
            currCalendar.add(Calendar.DATE, 1);
            currCalendar.add(Calendar.SECOND, -1);
            nextDate = GeneralUtil.getDateFromMillis(currCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        }

        // A request is built only when the DAO reports no workout ending in the range; otherwise
        // the returned list is empty, never null.
        if (!workoutDAO.checkWorkoutDataByEndDate(currDate, nextDate)) {
            RequiredData reqData = new RequiredData();
            reqData.setDataType(RequiredDataType.WorkoutData);
            // Start and end date are both the page day in yyyy-MM-dd form, so each request covers
            // exactly one day.
            String requireRecordDate = GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");
            reqData.setStartDate(requireRecordDate);
            reqData.setEndDate(requireRecordDate);
            reqData.setNextRecord(isNextRecord);
            list.add(reqData);
        }

        return list;
    }


    /**
     * retrieve the required data from cloud
     * @param c
     * @param rDatas
     */
    public void retrieveRequiredData(Context c, List<RequiredData> rDatas) {
        // The online check comes first, so no request is started without a connection; results
        // arrive later through the anonymous manager callbacks.
        if (GeneralUtil.getInstance().isOnline(c)) {
            mRetrieveRequiredDataManager.retrieveRequiredDatas(rDatas);
        } else {
            onNetworkFailed();
        }
    }


    /**
     * get dashboard list according to the fragment the key date
     * @return the list of dashboard data
     */
    public List<DashboardItem> getDbDashboardItemList() {
        // Fitness and aggregated heart rate are keyed by the day string, while weight lookup uses
        // a full timestamp string and the cached user's ID.
        String dateTxt = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        FitnessData todayFitnessData = fitnessDAO.getFitnessDataByDate(dateTxt);

        String dateTxtForWeight = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");
        WeightData todayWeightData = weightDAO.getWeightDataByDate(IxsanexCache.getInstance().getIxsanexUser().getUserID(), dateTxtForWeight);

        AggHeartRateData aggHRData = aggHeartRateDAO.getAggHeartRateDataByDate(TimeUnit.Day, dateTxt);

        //workout data of the current page day, from 00:00:00 till 23:59:59
        WorkoutData wData = null;

        Calendar currCalendar = Calendar.getInstance();
        currCalendar.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
        // Same one-day window as in checkRequireData: from 00:00:00 to 23:59:59 of the page day.
        currCalendar.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH), mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);
        String startDate = GeneralUtil.getDateFromMillis(currCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        currCalendar.add(Calendar.DATE, 1);
        currCalendar.add(Calendar.SECOND, -1);
        String endDate = GeneralUtil.getDateFromMillis(currCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        wData = workoutDAO.getWorkoutDataByEndDate(startDate, endDate);

        // The fitness record is read here and again in the loop, so the fitness lookup must return
        // an object for the date.
        GeneralUtil.log(DashboardFragmentController.class, LOG_TAG, "Check item: " + GeneralUtil.isMetricLength() + ", " + todayFitnessData.getDate() + ", " + todayFitnessData.getSteps() + ", " + todayFitnessData.getSleepTime());

        // With no weigh-in for the day, a zero-weight record with the lookup date is used so the
        // Weight item still shows.
        if (todayWeightData == null) {
            todayWeightData = new WeightData();
            todayWeightData.setWeight(0.0f);
            todayWeightData.setDate(dateTxtForWeight);
        }

        // The measure-HR prompt is only shown or hidden when there is no aggregated heart rate for
        // the day.
        if (aggHRData == null) {
            aggHRData = new AggHeartRateData();
            aggHRData.setHeartRate(0);
            if (aggHRData.getHeartRate() == 0 && IxsanexCache.getInstance().getCurrentTracker() != null && IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                // A Spur tracker with no aggregated HR stored at all gets the prompt disabled;
                // with some history, the prompt is enabled only on today's page and left untouched
                // on past days.
                if (aggHeartRateDAO.getCountAggHRData() == 0) {
                    showMeasureHR(activity.getString(R.string.measure_hr_now), false);
                } else {
                    if (isToday()) {
                        showMeasureHR(activity.getString(R.string.measure_hr_now), true);
                    }
                }

            } else {
                // Trackers other than SpurTracker, or no tracker, hide the prompt.
                hideMeasureHR();
            }
        }

        GeneralUtil.log(DashboardFragmentController.class, LOG_TAG, "Check weightItem: " + GeneralUtil.isMetricLength() + ", " + todayWeightData.getDate() + ", " + todayWeightData.getWeight());

        List<DashboardItem> dashboardItemList = new ArrayList<>();

        // One item per goal type in enum order, so adding a constant to UserGoalsType adds a
        // dashboard item unless it is filtered below.
        for (UserGoalsType itemType : UserGoalsType.values()) {
            if (itemType.equals(UserGoalsType.HLS)) // filter the previous HLS
                continue;

            DashboardItem dashboardItem = new DashboardItem();
            dashboardItem.setItemType(itemType);

            // Weight and HR take their values from their own records and WORKOUT carries the
            // workout object, which may be null; every other type reads its value from the day's
            // fitness data.
            if (itemType.equals(UserGoalsType.Weight)) {
                dashboardItem.setItemValue(todayWeightData.getWeight());
            } else if (itemType.equals(UserGoalsType.HR)) {
                dashboardItem.setItemValue(aggHRData.getHeartRate());
                dashboardItem.setHeartRateData(aggHRData);
            } else if (itemType.equals(UserGoalsType.WORKOUT)) {
                dashboardItem.setWorkoutData(wData);


                // The average heart rate is copied only for a workout that has a local ID.
                if (wData != null && wData.getLocalID() != null) {
                    GeneralUtil.log(DashboardFragmentController.class, LOG_TAG, "workout: " + wData.getDuration() + ", id: " + wData.getLocalID());
                    dashboardItem.setHeartRate(wData.getAverageHR());
                }

            }  else {
                dashboardItem.setItemValue(todayFitnessData.getItemValue(itemType));
            }
            // The goal comes from the cached user goals for this type, set for every item
            // including filtered ones.
            dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(itemType));

            if (itemType.equals(UserGoalsType.Calories)) {
                Calendar cal = Calendar.getInstance();
                int hr = cal.get(Calendar.HOUR_OF_DAY);
                int mins = cal.get(Calendar.MINUTE);
                int userBmr = GeneralUtil.getInstance().getBMR();
                GeneralUtil.log(DashboardFragmentController.class, LOG_TAG, "BMR: " + userBmr + ", hr: " + hr + ", mins: " + mins);
                // Resting calories burned so far today: BMR spread over 1440 minutes times minutes
                // since midnight; e.g. BMR 1800 at 12:30 gives 1.25 × 750 = 937.
                int bmrCalories = (int) ((userBmr / 1440f) * ((hr * 60) + mins));
                GeneralUtil.log(DashboardFragmentController.class, LOG_TAG, "BMRCalories: " + bmrCalories);

                float bmr = (float) bmrCalories;
                float actCalories = dashboardItem.getItemValue() - bmr;
                // Active calories are total calories minus that BMR share, floored at zero so a
                // low total never shows a negative value.
                if (actCalories < 0f) actCalories = 0f;

                GeneralUtil.log(DashboardFragmentController.class, LOG_TAG, "ActiveCalories: " + actCalories);

                // The split uses the current clock time, so it is kept only on today's page; other
                // days get -1 for both values.
                if (isToday()) {
                    dashboardItem.setCalBmr(bmr);
                    dashboardItem.setCalActive(actCalories);
                } else {
                    dashboardItem.setCalBmr(-1);
                    dashboardItem.setCalActive(-1);
                }
            }

            // A Spur tracker shows every item; any other tracker, or none, gets the reduced list.
            if(IxsanexCache.getInstance().getCurrentTracker() != null && IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker){
                dashboardItemList.add(dashboardItem);
            }
            else { // other trackers skip workout, vo2max, intensity minutes, blood glucose and heart rate
                if(itemType != UserGoalsType.VO2MAX && itemType != UserGoalsType.IntensityMinutes && itemType != UserGoalsType.HR && itemType != UserGoalsType.WORKOUT && itemType != UserGoalsType.BloodGlucose)
                    dashboardItemList.add(dashboardItem);
            }

        }

        return dashboardItemList;
    }

    public void hideMeasureHR() {

    }

    public void showMeasureHR(String name, Boolean isEnable) {

    }



    @Override
    public void onSyncSuccess() {
        // Requires a current tracker in the cache; the sync time is stored before the dashboard
        // refresh hook runs.
        IxsanexCache.getInstance().getCurrentTracker().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());
        refreshDashboard();
    }

    public void refreshDashboard() {

    }

    @Override
    public void onSyncFail(BluetoothData bData) {
        // A null result is treated as Bluetooth being off; a result without error info shows
        // nothing.
        if (bData == null) {
            showBluetoothOff();
        } else if (bData.getErrorInfo() != null) {
            // Status is compared as a string ignoring case; 104 and 113 get their own prompts, any
            // other status shows the scan-failed title.
            if (bData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(104))) {
                showErrorOverlay(activity.getString(R.string.dialog_wrong_device_error_title));
            } else if (bData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(113))) {
                showMidNightBlockPrompt();
            } else
                showErrorOverlay(activity.getString(R.string.dialog_scan_device_failed_title));
        }
    }

    public void showErrorOverlay(String message) {}
    public void showBluetoothOff(){}
    public void showMidNightBlockPrompt() {}
}
