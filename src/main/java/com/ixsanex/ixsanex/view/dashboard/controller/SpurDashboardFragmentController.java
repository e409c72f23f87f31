/*
 * Coordinates one dashboard page: it keeps a "today" calendar and a displayed-page calendar, turns
 * the page day into date strings and midnight-to-23:59:59 ranges for database queries, builds the
 * dashboard item list, and decides which data types must be fetched from the server. Page
 * navigation moves mCurrPageCalendar, which nearly every query and request method reads, so the
 * day used depends on the last navigation call. A fetch runs as checkRequireData, then
 * retrieveRequiredData, then the manager callbacks, which may queue follow-up requests or start
 * the HLS fetch and login cycle. Results and failures go to hook methods whose bodies are empty
 * here and that do nothing unless overridden.
 */
package com.ixsanex.ixsanex.view.dashboard.controller;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggIntensityMinsDataDAO;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.AggVo2MaxDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HLSDataDAO;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.hls.HLSData;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.HLSCallback;
import ixsanex.app.base.server.HLSServerManager;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.HLSJsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.bgm.BGMDataController;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;
import com.ixsanex.ixsanex.view.home.HomeMemberController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * <h1>SpurDashboardFragmentController</h1>
 * Operations for SpurDashboardFragment
 *
 * @Title
 * <lu>
 * <li> Sync Tracker Data
 * <li> Get Dashboard Items that showable within the dashboard
 * <li> Check required Data
 * <li> Retrieve required Data
 * </lu>
 * <p>
 */

public class SpurDashboardFragmentController extends BaseTrackerSyncController{
    public static final String LOG_TAG = "SpurDashboardFragmentController";

    private Calendar mTodayCalendar; // this calendar use to keep tracking the real today
    private Calendar mCurrPageCalendar; // this calendar use to keep tracking the current page displayed day

    private int mMaxListItem = 8;

    /**
     * Holds the last string produced by the today, yesterday or tomorrow helpers; the page
     * calendar itself is what the queries read.
     */
    private String currPageDate = "";
    /**
     * Built once by the constructor; every server fetch for missing data goes through this
     * instance and its overridden callbacks.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;

    private AggHeartRateDAO aggHeartRateDAO = new AggHeartRateDAO();
    private AggVo2MaxDataDAO aggVo2MaxDataDAO = new AggVo2MaxDataDAO();
    private AggIntensityMinsDataDAO aggIntensityMinsDataDAO = new AggIntensityMinsDataDAO();
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
    private BGMDataDAO bgmDataDAO = new BGMDataDAO();
    private AggBGMDataDAO aggBGMDataDAO = new AggBGMDataDAO();
    private HLSDataDAO hlsDataDAO = new HLSDataDAO();
    private Object bgmObject;
    /**
     * Rebuilt on each MockBGMData call and shared by every record created there, so all those
     * records point at the same map instance.
     */
    private HashMap<String, Object> additionalData;
    private BGMDataController bgmDataController;

    /**
     * Used by retrieveHLSData; loginHLS builds its own separate manager instead of reusing this
     * one.
     */
    private HLSServerManager hlsServerManager = new HLSServerManager("portal.wellbeing-index.example") {
    };

    /**
     * Both calendars start on the same normalised day, so isToday is true straight after
     * construction.
     */
    public SpurDashboardFragmentController(FragmentActivity activity) {
        super(activity);

        // instantiate the today calendar
        mTodayCalendar = Calendar.getInstance();
        // Formatting with a date-only pattern yields a Date for the start of the current day, so
        // later field comparisons and midnight ranges start from a clean day.
        Date today = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(),
                "yyyy-MM-dd");
        mTodayCalendar.setTime(today);

        // instantiate the curr page date
        mCurrPageCalendar = Calendar.getInstance();
        mCurrPageCalendar.setTime(today);

        // Must run in the constructor because retrieveRequiredData dereferences
        // mRetrieveRequiredDataManager without a null check.
        initRetrieveRequiredDataManager("https://api.tracker-cloud.example/api");
    }

    /**
     * Builds eight BGMData records with alternating NORMAL/HIGH status and fasting flags and
     * inserts them in one call; record 1 is marked synched and the rest are not.
     */
    public void MockBGMData(){
        String strDate = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        List<BGMData> bgmDataList;
        bgmDataList = new ArrayList<>();

        additionalData = new HashMap<String, Object>();
        additionalData.put("{2hrs_after_meal: true}",bgmObject);
        BGMData bgmData1 = new BGMData();
        bgmData1.setBgmID(1);
        bgmData1.setStartDate("2018-12-04T09:50:00+0800");
        bgmData1.setEndDate("2018-12-04T09:54:00+0800");
        bgmData1.setBgmStatus(BgmStatus.NORMAL);
        bgmData1.setFasting(true);
        bgmData1.setAdditionalData(additionalData);
        bgmData1.setDuration(20);
        bgmData1.setSynched(1);
        bgmDataList.add(bgmData1);

        BGMData bgmData2 = new BGMData();
        bgmData2.setBgmID(2);
        bgmData2.setStartDate("2018-12-05T09:50:00+0800");
        bgmData2.setEndDate("2018-12-05T09:54:00+0800");
        bgmData2.setBgmStatus(BgmStatus.HIGH);
        bgmData2.setFasting(false);
        bgmData2.setAdditionalData(additionalData);
        bgmData2.setDuration(30);
        bgmData2.setSynched(0);
        bgmDataList.add(bgmData2);
        // Records 2 through 6 are each added twice, so the list passed to the DAO holds 13 entries
        // for 8 distinct IDs.
        bgmDataList.add(bgmData2);

        BGMData bgmData3 = new BGMData();
        bgmData3.setBgmID(3);
        bgmData3.setStartDate("2018-12-06T09:50:00+0800");
        bgmData3.setEndDate("2018-12-06T09:54:00+0800");
        bgmData3.setBgmStatus(BgmStatus.NORMAL);
        bgmData3.setFasting(true);
        bgmData3.setAdditionalData(additionalData);
        bgmData3.setDuration(30);
        bgmData3.setSynched(0);
        bgmDataList.add(bgmData3);
        bgmDataList.add(bgmData3);


        BGMData bgmData4 = new BGMData();
        bgmData4.setBgmID(4);
        bgmData4.setStartDate("2018-12-07T09:50:00+0800");
        bgmData4.setEndDate("2018-12-07T09:54:00+0800");
        bgmData4.setBgmStatus(BgmStatus.HIGH);
        bgmData4.setFasting(false);
        bgmData4.setAdditionalData(additionalData);
        bgmData4.setDuration(30);
        bgmData4.setSynched(0);
        bgmDataList.add(bgmData4);
        bgmDataList.add(bgmData4);

        BGMData bgmData5 = new BGMData();
        bgmData5.setBgmID(5);
        bgmData5.setStartDate("2018-12-08T09:50:00+0800");
        bgmData5.setEndDate("2018-12-08T09:54:00+0800");
        bgmData5.setBgmStatus(BgmStatus.NORMAL);
        bgmData5.setFasting(true);
        bgmData5.setAdditionalData(additionalData);
        bgmData5.setDuration(30);
        bgmData5.setSynched(0);
        bgmDataList.add(bgmData5);
        bgmDataList.add(bgmData5);

        BGMData bgmData6 = new BGMData();
        bgmData6.setBgmID(6);
        bgmData6.setStartDate("2018-12-09T09:50:00+0800");
        bgmData6.setEndDate("2018-12-09T09:54:00+0800");
        bgmData6.setBgmStatus(BgmStatus.HIGH);
        bgmData6.setFasting(false);
        bgmData6.setAdditionalData(additionalData);
        bgmData6.setDuration(30);
        bgmData6.setSynched(0);
        bgmDataList.add(bgmData6);
        bgmDataList.add(bgmData6);


        BGMData bgmData7 = new BGMData();
        bgmData7.setBgmID(7);
        bgmData7.setStartDate("2018-12-10T09:50:00+0800");
        bgmData7.setEndDate("2018-12-10T09:54:00+0800");
        bgmData7.setBgmStatus(BgmStatus.NORMAL);
        bgmData7.setFasting(true);
        bgmData7.setAdditionalData(additionalData);
        bgmData7.setDuration(30);
        bgmData7.setSynched(0);
        bgmDataList.add(bgmData7);

        BGMData bgmData8 = new BGMData();
        bgmData8.setBgmID(8);
        bgmData8.setStartDate("2018-12-11T09:50:00+0800");
        bgmData8.setEndDate("2018-12-11T09:54:00+0800");
        bgmData8.setBgmStatus(BgmStatus.HIGH);
        bgmData8.setFasting(false);
        bgmData8.setAdditionalData(additionalData);
        bgmData8.setDuration(30);
        bgmData8.setSynched(0);
        bgmDataList.add(bgmData8);

        // The second argument is false here, whereas insertDbAggVo2MaxData passes true to its own
        // DAO insert.
        bgmDataDAO.insertMultipleBGMData(bgmDataList,false);
    }

    /**
     * Overrides the manager's callbacks so that server replies are turned into follow-up requests
     * and reported through this controller's hooks.
     */
    private void initRetrieveRequiredDataManager(String baseUrl) {
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager(baseUrl) {
            @Override
            protected void onRequestSuccess(String jsonResponse, GeneralResponse response) {
                // The parent handling runs first, before any follow-up requests are built from the
                // response.
                super.onRequestSuccess(jsonResponse, response);

                // Follow-up records are processed only when the list is present and the status
                // code equals the success constant; any other reply is reported as a failure with
                // an empty ErrorInfo.
                if (response.getNextRecords() != null && response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                    List<RequiredData> requiredData = new ArrayList<>();
                    for (int i = 0; i < response.getNextRecords().size(); i++) {
                        // Each element is cast to NextRecord by the generic list, so it must hold only that type
                        // or a ClassCastException is thrown.
                        String record = response.getNextRecords().get(i).getNextRecord();
                        // Empty or null records are only logged and skipped, so a response whose
                        // records are all empty produces an empty follow-up list.
                        boolean isEmpty = TextUtils.isEmpty(record);
                        RequiredDataType requiredDataType = response.getNextRecords().get(i).getDataType();
                        Logger.info(SpurDashboardFragmentController.class, "#getRequiredData - onRequestSuccess: next record empty : " + isEmpty);
                        if (!isEmpty) {
                            RequiredData requiredDatum = new RequiredData();
                            // Only the first ten characters are kept, so a record starting with a
                            // yyyy-MM-dd date becomes a one-day request with the same start and
                            // end; a non-empty record shorter than ten characters makes substring
                            // throw.
                            requiredDatum.setStartDate(record.substring(0, 10));
                            requiredDatum.setEndDate(record.substring(0, 10));
                            requiredDatum.setDataType(requiredDataType);

                            requiredData.add(requiredDatum);
                        }
                    }

                    // This calls the manager's own retrieval method, not the outer
                    // retrieveRequiredData, so no online check is repeated, and it runs even when
                    // the list is empty.
                    retrieveRequiredDatas(requiredData);
                    SpurDashboardFragmentController.this.onRetrieveRequiredDataSuccess(response);
                } else {
                    // The message passed is the localised "ok" string rather than a server
                    // message.
                    SpurDashboardFragmentController.this.onRetrieveRequiredDataFailed(new ErrorInfo("", ""), activity.getString(R.string.ok));
                }
            }

            // The HLS fetch starts only when nothing is stored for the page day and the cached HLS
            // profile already holds a token; the success hook is called either way.
            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                if (getHLSData() == null && IxsanexCache.getInstance().getHLSProfile().getTokenID() != null)
                    retrieveHLSData();
                SpurDashboardFragmentController.this.onRetrieveRequiredDataSuccess(response);
            }

            // Passes the manager's error straight to the outer failure hook without changing it.
            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String errorMsg) {
                SpurDashboardFragmentController.this.onRetrieveRequiredDataFailed(errorInfo, errorMsg);
            }
        };
    }

    /**
     * Empty hook, called after a successful fetch from both onRequestSuccess and
     * retrieveRequiredDataSuccess.
     */
    public void onRetrieveRequiredDataSuccess(GeneralResponse response) {
    }

    /**
     * Empty hook, called for a failed fetch or a non-success status code.
     */
    public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String errorMsg) {

    }

    /**
     * Empty hook, called by retrieveRequiredData when the device is offline, in which case no
     * request is sent.
     */
    public void onNetworkFailed() {

    }

    /**
     * Get current DashboardFragment's page date
     *
     * @return page date
     */
    public String getCurrPageDate() {
        return GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    /**
     * Returns the same value as getCurrPageDate; both format the page calendar, not the real today
     * calendar.
     */
    public String getCurrDate(){
        return GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    /**
     * Returns the live calendar object, so a caller that changes it also changes what isToday and
     * the page navigation see.
     */
    public Calendar getmTodayCalendar() {
        return mTodayCalendar;
    }

    public Calendar getmCurrPageCalendar() {
        return mCurrPageCalendar;
    }

    /**
     * Check that the current page date is Today
     *
     * @return
     */
    public boolean isToday() {
        // Only year, month and day are compared, so differing times of day still count as the same
        // day.
        boolean isSameDay = (mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH))
                && (mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH))
                && (mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR));
        return isSameDay;
    }

    /**
     * Replaces both calendars with fresh instances for the normalised current day; any exception
     * is logged and an empty string is returned.
     */
    public String changeToTodayPageDate() {
        try {
            mTodayCalendar = Calendar.getInstance();
            mCurrPageCalendar = Calendar.getInstance();

            Date today = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(),
                    "yyyy-MM-dd");
            mTodayCalendar.setTime(today);
            mCurrPageCalendar.setTime(today);

            currPageDate = GeneralUtil.getTodayDateString(mTodayCalendar, activity);
            return GeneralUtil.validateDashboardDate(currPageDate, activity);
        } catch (Exception e) {
            Logger.info(SpurDashboardFragmentController.class, "Some exception...");
        }
        return "";
    }

    /**
     * Hands mCurrPageCalendar to the helper and validates its result; the page day moves only
     * through what the helper does to that calendar.
     */
    public String changeToYesterdayPageDate() {
        currPageDate = GeneralUtil.getYesterdayDateString(mCurrPageCalendar, activity);
        return GeneralUtil.validateDashboardDate(currPageDate, activity);
    }

    public String changeToTommorowPageDate() {
        currPageDate = GeneralUtil.getTomorrowDateString(mCurrPageCalendar, activity);
        // The check runs after the helper returns, so the arrow hook reacts to whatever day the
        // helper left in mCurrPageCalendar.
        if (isToday()) {
            disableRightArrow();
        }
        return GeneralUtil.validateDashboardDate(currPageDate, activity);
    }

    /**
     * Empty hook, called by changeToTommorowPageDate when the page lands on today.
     */
    public void disableRightArrow() {

    }

    // =============================================================================================
    // ======================================= Dashboard Content Function  =========================
    // =============================================================================================


    /**
     * Check Local DB have those required datas?
     *
     * @return
     */
    public List<RequiredData> checkRequireData(boolean isNext) {
        // Returns zero, one or two requests, with workout before BGM; an empty list means both
        // data types already exist locally for the page day.
        List<RequiredData> rtnList = new ArrayList<>();

        Calendar mCalendar = Calendar.getInstance();
        Calendar sCalender = Calendar.getInstance();
        String startDate = "";
        String endDate = "";
        Calendar endCalendar;

        // Both branches compute the same range, so isNext only changes the log line and the flag
        // stored on each request.
        if (isNext) {
            sCalender.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
            sCalender.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH),
                    mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);

            // With the page day at midnight, startDate is that day at 00:00:00 and endDate, after
            // the adds below, is the same day at 23:59:59, so the local checks cover exactly one
            // calendar day.
            startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(sCalender.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

            endCalendar = (Calendar) sCalender.clone();
            // add 1 day
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            // minus 1 secs
            endCalendar.add(Calendar.SECOND, -1);

            endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        } else {
            sCalender.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
            sCalender.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH),
                    mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);

            startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(sCalender.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

            endCalendar = (Calendar) sCalender.clone();
            // add 1 day
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            endCalendar.add(Calendar.SECOND, -1);

            endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        }


        Logger.info(SpurDashboardFragmentController.class, "is_next: " + isNext + ", query date: " + startDate + ", " + endDate);

        // The local check uses full timestamps, but the request sent to the server uses day-only
        // strings.
        if (!workoutDAO.checkWorkoutDataByEndDate(startDate, endDate)) {
            RequiredData requiredData = new RequiredData();
            requiredData.setDataType(RequiredDataType.WorkoutData);

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            // Steps a copy of the start back one day before reformatting. For page day 2018-12-05 the
            // request becomes 2018-12-04 to 2018-12-05.
            Calendar reqCalendar = (Calendar) sCalender.clone();
            reqCalendar.add(Calendar.DAY_OF_MONTH, -1);

            requiredData.setStartDate(df.format(reqCalendar.getTime()));
            requiredData.setEndDate(df.format(endCalendar.getTime()));
            // Records whether the request belongs to the next-record path, so later handling can
            // tell the two cases apart.
            requiredData.setNextRecord(isNext);

            rtnList.add(requiredData);
        }

        // Runs with the same day-long timestamps used for the workout check.
        if (!bgmDataDAO.getBGMDatabyEndDate(startDate, endDate)) {
            RequiredData requiredData = new RequiredData();
            requiredData.setDataType(RequiredDataType.BgmData);

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Moves sCalender back by one day, so the request starts the day before the page day,
            // for example 2018-12-04 to 2018-12-05.
            sCalender.add(Calendar.DAY_OF_MONTH, -1);
            // Mutating sCalender is possible only because the workout block worked on a clone, so
            // at this point sCalender still holds the page day's midnight.
            startDate = df.format(sCalender.getTime());
            endDate = df.format(endCalendar.getTime());

            requiredData.setStartDate(startDate);
            requiredData.setEndDate(endDate);
            requiredData.setNextRecord(isNext);

            rtnList.add(requiredData);
        }
        // Callers pass this list to retrieveRequiredData to fetch what is missing.
        return rtnList;
    }

    public void retrieveRequiredData(Context context, List<RequiredData> requiredDatas) {
        // The connectivity check comes first; offline calls go only to the onNetworkFailed hook.
        if(GeneralUtil.getInstance().isOnline(context))
            mRetrieveRequiredDataManager.retrieveRequiredDatas(requiredDatas);
        else
            onNetworkFailed();
    }

    // =============================================================================================
    // ======================================= Dashboard Content Function  =========================
    // =============================================================================================

    public int getHighestHR() {
        // Returns the highest filtered heart rate across all workouts ending on the page day, or 0
        // when there are none.
        Calendar sCalender = Calendar.getInstance();
        sCalender.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
        sCalender.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH),
                mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);
        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(sCalender.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        // endCalendar is the same object as sCalender, not a copy, so startDate has to be
        // formatted before the adds change it.
        Calendar endCalendar = sCalender;
        // add 1 day
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        // minus 1 secs
        endCalendar.add(Calendar.SECOND, -1);
        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        List<String> workoutIdList = workoutDAO.getWorkoutIDList(startDate, endDate);
        FilteredHRDAO filteredHRDAO = new FilteredHRDAO();
        // A null or empty ID list skips the heart-rate DAO entirely and yields 0.
        if (workoutIdList != null && workoutIdList.size() > 0) {
            return filteredHRDAO.getMaxHrByWorkoutID(workoutIdList);
        } else {
            return 0;
        }
    }

    // Get workouts according to the current page date
    public HashMap<String, Integer> getDbWorkoutDataCurrent() {
        // Uses the same one-day range as getHighestHR, with endCalendar again sharing the object
        // with sCalender.
        Calendar sCalender = Calendar.getInstance();
        sCalender.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
        sCalender.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH),
                mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);

        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(sCalender.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        Calendar endCalendar = sCalender;
        // add 1 day
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        // minus 1 secs
        endCalendar.add(Calendar.SECOND, -1);

        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        Logger.info(SpurDashboardFragmentController.class, "get all date: " + startDate + ", " + endDate);
        // The DAO returns a map from string keys to integer counts for that range.
        return workoutDAO.getAllWorkoutsByDate(startDate, endDate);
    }

    /**
     * Builds the same one-day range but formats it with getDateFromMillis instead of the server
     * formatter used by the other range methods.
     */
    public WorkoutData getDbWorkoutData() {
        Calendar sCalender = Calendar.getInstance();
        sCalender.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
        sCalender.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH),
                mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);
        String startDate = GeneralUtil.getDateFromMillis(sCalender.getTimeInMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");

        Calendar endCalendar = sCalender;
        // add 1 day
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        // minus 1 secs
        endCalendar.add(Calendar.SECOND, -1);

        String endDate = GeneralUtil.getDateFromMillis(endCalendar.getTimeInMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");

        return workoutDAO.getWorkoutDataByEndDate(startDate, endDate);
    }

    /**
     * Writes four day-level VO2 max rows in one batch: two dated on the page day, one from the
     * yesterday helper and one from the tomorrow helper, all marked as synched.
     */
    public void insertDbAggVo2MaxData() {
        String sTodayDate = GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");

        List<AggVo2MaxData> aggVo2MaxDataList = new ArrayList<>();

        // The page-day date is taken before the yesterday and tomorrow helpers receive the
        // calendar.
        AggVo2MaxData aggVo2MaxData1 = new AggVo2MaxData();
        aggVo2MaxData1.setDate(sTodayDate);
        aggVo2MaxData1.setTimeUnit(TimeUnit.Day);
        aggVo2MaxData1.setTimeZone("Asia/Rangoon");
        aggVo2MaxData1.setVo2max(28.0F);
        aggVo2MaxData1.setFitnessAge(24);
        aggVo2MaxData1.setFitnessLevel(FitnessLevel.Fair);
        aggVo2MaxData1.setSynched(1);
        aggVo2MaxDataList.add(aggVo2MaxData1);

        AggVo2MaxData aggVo2MaxData2 = new AggVo2MaxData();
        aggVo2MaxData2.setDate(GeneralUtil.getYesterdayDateString(mCurrPageCalendar, activity));
        aggVo2MaxData2.setTimeUnit(TimeUnit.Day);
        aggVo2MaxData2.setTimeZone("Asia/Rangoon");
        aggVo2MaxData2.setVo2max(29.0F);
        aggVo2MaxData2.setFitnessAge(23);
        aggVo2MaxData2.setFitnessLevel(FitnessLevel.Poor);
        aggVo2MaxData2.setSynched(1);
        aggVo2MaxDataList.add(aggVo2MaxData2);

        AggVo2MaxData aggVo2MaxData3 = new AggVo2MaxData();
        aggVo2MaxData3.setDate(sTodayDate);
        aggVo2MaxData3.setTimeUnit(TimeUnit.Day);
        aggVo2MaxData3.setTimeZone("Asia/Rangoon");
        aggVo2MaxData3.setVo2max(38.0F);
        aggVo2MaxData3.setFitnessAge(27);
        aggVo2MaxData3.setFitnessLevel(FitnessLevel.Excellent);
        aggVo2MaxData3.setSynched(1);
        aggVo2MaxDataList.add(aggVo2MaxData3);

        AggVo2MaxData aggVo2MaxData4 = new AggVo2MaxData();
        aggVo2MaxData4.setDate(GeneralUtil.getTomorrowDateString(mCurrPageCalendar, activity));
        aggVo2MaxData4.setTimeUnit(TimeUnit.Day);
        aggVo2MaxData4.setTimeZone("Asia/Rangoon");
        aggVo2MaxData4.setVo2max(34.0F);
        aggVo2MaxData4.setFitnessAge(25);
        aggVo2MaxData4.setFitnessLevel(FitnessLevel.Good);
        aggVo2MaxData4.setSynched(1);
        aggVo2MaxDataList.add(aggVo2MaxData4);


        // Passing true differs from the false used by MockBGMData's insert.
        aggVo2MaxDataDAO.insertMultipleAggVo2MaxData(aggVo2MaxDataList, true);
    }

    /**
     * Reads the latest week-level row, whatever page day is shown.
     */
    public AggIntensityMinsData getDbLatestAggIntensityMinData() {
        return aggIntensityMinsDataDAO.getLatestAggIntensityMinsData(TimeUnit.Week);
    }

    /**
     * Reads the day-level row keyed by the page day's yyyy-MM-dd string.
     */
    public AggIntensityMinsData getAggIntensityMinsDataByDate() {
        String sTodayDate = GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");
        return aggIntensityMinsDataDAO.getAggIntensityMinsDataByDate(TimeUnit.Day, sTodayDate);
    }

    /**
     * Looks up the BGM record that starts on the page day.
     */
    public BGMData getBGMDatabyStartDate() {
        String sTodayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        return bgmDataDAO.getBGMDatabyStartdate(sTodayDate);
    }

    public BGMData checkBGMData() {
        return bgmDataDAO.checkBGMData();
    }

    /**
     * Passes the page day to the DAO to fetch the last BGM record for it.
     */
    public BGMData getLastBGMData() {
        String sTodayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        return bgmDataDAO.getLastBGMData(sTodayDate);
    }

    /**
     * Looks up the day-level heart-rate row for the page day.
     */
    public AggHeartRateData checkAggHeartRateDataByDate() {
        String sTodayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        return aggHeartRateDAO.checkAggHeartRateDataByDate(TimeUnit.Day, sTodayDate);
    }

    /**
     * Takes no date, so the result does not depend on the page being shown.
     */
    public AggHeartRateData checkAggHeartRateData() {
        return aggHeartRateDAO.checkAggHeartRateData();
    }

    public AggIntensityMinsData getCurrentWeekIntensityMinsData() {
        String
                sTodayDate =
                GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        // Rolls the page day back to the start of its week, so every day in one week queries the
        // same week-level row.
        Calendar calendar = GeneralUtil.getWeekStartCalender(sTodayDate);

        String sStartOfWeek = String.valueOf(calendar.getTime());
        Logger.info(SpurDashboardFragmentController.class, "get start of week: " + sStartOfWeek);

        // The week-start date replaces the page date as the lookup key.
        sTodayDate = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        AggIntensityMinsData
                aggIntensityMinsData =
                aggIntensityMinsDataDAO.getAggIntensityMinsDataByDate(TimeUnit.Week, sTodayDate);

        // String.valueOf turns a missing row into the text "null", so logging never throws even
        // when the DAO finds nothing.
        String sAggIntensityMinData = String.valueOf(aggIntensityMinsData);
        Logger.info(SpurDashboardFragmentController.class, "data for week: " + sAggIntensityMinData);

        return aggIntensityMinsData;
    }

    /**
     * Returns three values in a fixed order: total, moderate, vigorous. For rows with
     * moderate/vigorous minutes of 20/10 and 15/5 it returns [50, 35, 15]; a null or empty list
     * returns [0, 0, 0].
     */
    public List<Integer> getTotalWeeklyMins(List<AggIntensityMinsData> aggIntensityMinsDataList) {
        List<Integer> list = new ArrayList<>();

        int moderate = 0;
        int vigorous = 0;
        if (aggIntensityMinsDataList != null) {
            for (AggIntensityMinsData aggIntensityMinsData : aggIntensityMinsDataList) {
                moderate += aggIntensityMinsData.getModerateIntensity();
                vigorous += aggIntensityMinsData.getVigorousIntensity();
            }
        }
        int total = 0;
        total += moderate + vigorous;

        list.add(total);
        list.add(moderate);
        list.add(vigorous);

        return list;
    }


    /**
     * Reads the day-level VO2 max row for the page day.
     */
    public AggVo2MaxData getDbAggVo2MaxData() {
        String sTodayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        return aggVo2MaxDataDAO.getCurrentAggVo2MaxDataByDate(TimeUnit.Day, sTodayDate);
    }

    /**
     * Takes no date; returns the first row of the DAO's last-added list, or null when that list is
     * null or empty.
     */
    public AggHeartRateData getDbAggHeartRateData() {

        List<AggHeartRateData> aggHeartRateDataList = aggHeartRateDAO.getLastAddedAggHeartRateData();
        if (aggHeartRateDataList != null && aggHeartRateDataList.size() > 0)
            return aggHeartRateDataList.get(0);
        else
            return null;
    }

    /**
     * Reads the fitness row for the page day, which also supplies sleep data.
     */
    public FitnessData getDbSleepData() {
        String sTodayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");

        return fitnessDAO.getFitnessDataByDate(sTodayDate);
    }


    /**
     * Returns six items in a fixed order (Steps, Distance, ActivityTime, Calories, HR, Weight),
     * each pairing a value for the page day with the user's cached goal.
     */
    public List<DashboardItem> getDbDashboardItemList() {
        List<DashboardItem> dashboardItemList = new ArrayList<>();
        String sTodayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        // fitnessData must be non-null, since the log line below reads its fields before any
        // check.
        FitnessData fitnessData = fitnessDAO.getFitnessDataByDate(sTodayDate);

        // Same string as sTodayDate, computed again for the weight lookup.
        String sTodayDate2 =
                GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        AggPhysicalHistory
                aggPhysicalHistory =
                aggPhysicalHistoryDAO.getCurrentAggPhysicalHistoryDataByDate(TimeUnit.Day,
                        sTodayDate2);

        AggHeartRateData aggHeartRateData = aggHeartRateDAO.getCurrentAggHeartRateDataByDate(TimeUnit.Day, sTodayDate);

        Calendar sCalender = Calendar.getInstance();
        sCalender.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
        sCalender.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH),
                mCurrPageCalendar.get(Calendar.DATE), 0, 0, 0);

        String startDate = GeneralUtil.getDateFromMillis(sCalender.getTimeInMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");

        Calendar endCalendar = sCalender;
        // add 1 day
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        // minus 1 secs
        endCalendar.add(Calendar.SECOND, -1);

        String endDate = GeneralUtil.getDateFromMillis(endCalendar.getTimeInMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");

        String checkTitle = "Check item: ";
        GeneralUtil.log(SpurDashboardFragmentController.class, LOG_TAG,
                checkTitle + GeneralUtil.isMetricLength() + ", " + fitnessData.getDate() + ", " + fitnessData.getSteps() + ", " + fitnessData.getSleepTime());

        if (aggPhysicalHistory == null) {
            aggPhysicalHistory = new AggPhysicalHistory();
            aggPhysicalHistory.setWeight(0f);
            aggPhysicalHistory.setDate(sTodayDate2);
        }

        if (aggHeartRateData == null) {
            aggHeartRateData = new AggHeartRateData();
            aggHeartRateData.setHeartRate(0);
            aggHeartRateData.setDate(sTodayDate);
        }

        String logTitle = "check rhr: ";
        GeneralUtil.log(SpurDashboardFragmentController.class, LOG_TAG,
                logTitle + aggHeartRateData.getDate() + ", " + aggHeartRateData.getHeartRate());

        UserGoalsType userGoalsType = null;
        // The index picks the goal type, so the order of cases sets the order of items in the
        // list; no index reaches the default branch.
        for (int i = 0; i < 6; i++) {
            switch (i) {
            case 0:
                userGoalsType = UserGoalsType.Steps;
                break;
            case 1:
                userGoalsType = UserGoalsType.Distance;
                break;
            case 2:
                userGoalsType = UserGoalsType.ActivityTime;
                break;
            case 3:
                userGoalsType = UserGoalsType.Calories;
                break;
            case 4:
                userGoalsType = UserGoalsType.HR;
                break;
            case 5:
                userGoalsType = UserGoalsType.Weight;
                break;
            default:
                break;
            }

            DashboardItem dashboardItem = null;
            if (userGoalsType.equals(UserGoalsType.Weight)) {
                   dashboardItem = new DashboardItem();
                    dashboardItem.setItemType(userGoalsType);
                    dashboardItem.setItemValue(aggPhysicalHistory.getWeight());
                    dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType));
                    // The weight item carries a HeartRateData object holding only the weight row's
                    // date.
                    HeartRateData hrData = new HeartRateData();
                    hrData.setDate(aggPhysicalHistory.getDate());
                    dashboardItem.setHeartRateData(hrData);

            } else if (userGoalsType.equals(UserGoalsType.Steps)) {
                dashboardItem = new DashboardItem();
                dashboardItem.setItemType(userGoalsType);
                dashboardItem.setItemValue(fitnessData.getItemValue(userGoalsType));
                dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType));
            } else if (userGoalsType.equals(UserGoalsType.Distance)) {
                dashboardItem = new DashboardItem();
                dashboardItem.setItemType(userGoalsType);
                dashboardItem.setItemValue(fitnessData.getItemValue(userGoalsType));
                dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType));
            } else if (userGoalsType.equals(UserGoalsType.ActivityTime)) {
                dashboardItem = new DashboardItem();
                dashboardItem.setItemType(userGoalsType);
                dashboardItem.setItemValue(fitnessData.getItemValue(userGoalsType));
                dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType));
            } else if (userGoalsType.equals(UserGoalsType.Calories)) {
                dashboardItem = new DashboardItem();
                dashboardItem.setItemType(userGoalsType);
                dashboardItem.setItemValue(fitnessData.getItemValue(userGoalsType));
                dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType));
            } else if (userGoalsType.equals(UserGoalsType.HR)) {
                dashboardItem = new DashboardItem();
                dashboardItem.setItemType(userGoalsType);
                dashboardItem.setItemValue(aggHeartRateData.getHeartRate());
                dashboardItem.setHeartRateData(aggHeartRateData);
                dashboardItem.setItemGoal(IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType));
            }

            // Runs after the Calories item has been created in the branch above, so dashboardItem
            // is non-null here.
            if (userGoalsType.equals(UserGoalsType.Calories)) {
                // Uses the device's current time, not the page day, to decide how much of the
                // daily BMR has been used so far.
                Calendar cal = Calendar.getInstance();
                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                int currentMinute = cal.get(Calendar.MINUTE);

                int bmr = GeneralUtil.getInstance().getBMR();
                String logTitle2 = "BMR: ";
                GeneralUtil.log(SpurDashboardFragmentController.class, LOG_TAG,
                        logTitle2 + bmr + ", hr: " + currentHour + ", mins: " + currentMinute);

                float total = (currentHour * 60) + currentMinute;
                // Prorates BMR by minutes elapsed since midnight. With a BMR of 1440 at 12:30,
                // total is 750 minutes and bmrCal is 750; a Calories value of 1000 then gives 250
                // active calories, and a value of 600 would go negative and be clamped to 0.
                int bmrCal = (int) ((((float) (bmr)) / (1440f)) * total);

                logTitle2 = "BMRCalories: ";
                GeneralUtil.log(SpurDashboardFragmentController.class, LOG_TAG, logTitle2 + bmrCal);

                float itemValue = dashboardItem.getItemValue();
                float itemCal = (itemValue - (float) bmrCal);
                if (itemCal < 0f) {
                    itemCal = 0f;
                }

                logTitle2 = "ActiveCalories: ";
                GeneralUtil.log(SpurDashboardFragmentController.class, LOG_TAG, logTitle2 + itemCal);

                // The split makes sense only for today's page; on any other day both fields are
                // set to -1.
                if (isToday()) {
                    dashboardItem.setCalBmr(bmrCal);
                    dashboardItem.setCalActive(itemCal);
                } else {
                    dashboardItem.setCalBmr(-1f);
                    dashboardItem.setCalActive(-1f);
                }
            }


            // Every branch above builds an item, so all six types end up in the list.
            if (dashboardItem != null) {
                dashboardItemList.add(dashboardItem);
            }
        }


        return dashboardItemList;
    }

    /**
     * Fetches HLS data for the page day. A non-empty reply is parsed, stored and followed by a
     * refresh hook; an empty JSON object is treated as an expired token.
     */
    public void retrieveHLSData() {
        String currentPageDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        hlsServerManager.retrieveHLSData(currentPageDate, new HLSCallback() {
            @Override
            public void onSuccess(String jsonData) {
                if (!jsonData.equalsIgnoreCase("{}")) {
                    HLSData hlsData = HLSJsonHelper.extractHLSData(jsonData);
                    // A reply that fails to parse is neither stored nor refreshed, and no retry is
                    // made.
                    if (hlsData != null) {
                        String score = String.valueOf(hlsData.getScore());
                        Logger.info(HomeMemberController.class, "HLS Score: " + score);
                        hlsDataDAO.insertHLSData(hlsData);
                        refreshHLSDashboard();
                    }
                } else {
                    Logger.info(HomeMemberController.class, "HLS Token expired! ");
                    // A fresh random session ID is cached before logging in again, so the new
                    // login runs with it.
                    String newSessionID = UUID.randomUUID().toString();
                    IxsanexCache.getInstance().setSessionID(newSessionID);
                    loginHLS();
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Logs in to HLS and, on a "success" authorisation status, calls retrieveHLSData again; so
     * each "{}" reply from the fetch triggers one more login and fetch.
     */
    public void loginHLS() {
        // Uses a new manager instance, not the hlsServerManager field.
        HLSServerManager manager = new HLSServerManager("portal.wellbeing-index.example");
        manager.hlsUserLogin(new HLSCallback() {
            @Override
            public void onSuccess(String jsonData) {

                // A null or empty-object reply does nothing: there is no retry and no error
                // overlay.
                if (jsonData != null && !jsonData.equalsIgnoreCase("{}")) {
                    String authorizationStatus = HLSJsonHelper.extractAuthorizationData(jsonData);
                    // The token is read only for logging; retrieveHLSData itself takes no token
                    // argument.
                    if (authorizationStatus.equalsIgnoreCase("success")) {
                        String tokenID = IxsanexCache.getInstance().getHLSProfile().getTokenID();
                        Logger.info(HomeMemberController.class, "tokenID: " + tokenID);
                        retrieveHLSData();
                    } else {
                        // Any authorisation status other than "success" is reported through the
                        // error overlay hook with the request-failed title.
                        showErrorOverlay(activity.getString(R.string.dialog_server_request_failed_title));
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Returns what the DAO finds for the page day; retrieveRequiredDataSuccess treats null as
     * "nothing stored" and starts a fetch.
     */
    public HLSData getHLSData() {
        String sToday = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");

        String slogTitle = "Today Date: ";
        GeneralUtil.log(SpurDashboardFragmentController.class, LOG_TAG, slogTitle + sToday);

        return hlsDataDAO.getHLSDatabyDate(sToday);
    }

    @Override
    public void onSyncSuccess() {
        // Stamps the current tracker with the sync time before the refresh hook runs, so a
        // refreshed view can show the new time.
        IxsanexCache.getInstance().getCurrentTracker().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());
        refreshDashboard();
    }

    public void refreshDashboard(){

    }

    /**
     * A null bleData means Bluetooth is off. Status "104" selects the wrong-device overlay, "113"
     * the midnight prompt, and any other status the scan-failed overlay. A non-null bleData with
     * no error info does nothing.
     */
    @Override
    public void onSyncFail(BluetoothData bleData) {
        if (bleData == null)
            showBluetoothOff();
        else if (bleData.getErrorInfo() != null)
            if (bleData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(104)))
                showErrorOverlay(activity.getString(R.string.dialog_wrong_device_error_title));
            else if (bleData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(113)))
                showMidNightBlockPrompt();
            else
                showErrorOverlay(activity.getString(R.string.dialog_scan_device_failed_title));
    }

    /**
     * Show or hide the measure heart rate prompt for today's page
     */
    public void toggleHRPrompt() {
        // Decides whether the measure-heart-rate prompt shows, using the page day's heart-rate row
        // and the last date the prompt was shown.
        String currentPageDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy-MM-dd");
        AggHeartRateData aggHeartRateData = aggHeartRateDAO.getCurrentAggHeartRateDataByDate(TimeUnit.Day, currentPageDate);
        Date todayDate = new Date();
        Date lastShowHRPrompt = new Date();
        Calendar todayCalendar;
        Calendar lastShowHRPromptCalendar = null;
        // todayDate is the real current day reparsed at midnight, so comparing it with the stored
        // date (also midnight) compares whole days.
        Calendar todayCalendar1 = Calendar.getInstance();
        try {
            todayDate = GeneralUtil.getParsedDate(
                GeneralUtil.getFormattedDate(todayCalendar1.getTime(), "yyyy-MM-dd"),
                "yyyy-MM-dd");
            lastShowHRPrompt =
                GeneralUtil.getParsedDate(IxsanexCache.getInstance().getLastShowPromptRHRDate(),
                    "yyyy-MM-dd");
        } catch (NullPointerException pointerException) {
            // A missing stored date makes the parse throw here, which is handled as "never shown";
            // if the first parse throws instead, todayDate keeps its initial value of the current
            // moment.
            pointerException.printStackTrace();
            lastShowHRPrompt = null;
        } finally {
            // Runs whether or not the parse failed, so todayCalendar is always set before the
            // comparison below.
            todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(todayDate);
            if (lastShowHRPrompt != null) {
                lastShowHRPromptCalendar = Calendar.getInstance();
                lastShowHRPromptCalendar.setTime(lastShowHRPrompt);
            }
        }

        // A missing row gets heart rate 0, which routes it into the prompt branch below.
        if (aggHeartRateData == null) {
            aggHeartRateData = new AggHeartRateData();
            aggHeartRateData.setHeartRate(0);
            aggHeartRateData.setDate(currentPageDate);
        }

        // The prompt can appear only on today's page and only for the four listed tracker types;
        // otherwise it is hidden.
        if (IxsanexCache.getInstance().getCurrentTracker() != null &&
            (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof
                SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) && isToday()) {

            String todayStringDate = GeneralUtil.getDateFromMillis(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
            // A non-zero heart rate already recorded for the real today hides the prompt, whatever
            // stored date exists.
            if (aggHeartRateData.getDate().equals(todayStringDate) && aggHeartRateData.getHeartRate() != 0) {
                hideMeasureHR();
            } else {
                if (lastShowHRPromptCalendar != null) {
                    // Hides the prompt when the last-prompt date is today or later. The prompt
                    // is shown only when the stored date is before today, or when none is stored.
                    if (todayCalendar.getTimeInMillis() <= lastShowHRPromptCalendar.getTimeInMillis()) {
                        hideMeasureHR();
                    } else {
                        // Storing today's date makes later calls on the same day take the hide
                        // branch above.
                        showMeasureHR(activity.getString(R.string.measure_hr_now), true);
                        IxsanexCache.getInstance().setLastShowPromptRHRDate(GeneralUtil.getFormattedDate(todayDate, "yyyy-MM-dd"));
                    }
                } else {
                    showMeasureHR(activity.getString(R.string.measure_hr_now), true);
                    IxsanexCache.getInstance().setLastShowPromptRHRDate(GeneralUtil.getFormattedDate(todayDate, "yyyy-MM-dd"));
                }

            }

        } else {
            hideMeasureHR();
        }
    }

    /**
     * Empty hook, called by toggleHRPrompt in each case where the prompt should not appear.
     */
    public void hideMeasureHR() {

    }

    /**
     * Empty hook; toggleHRPrompt passes the localised text and true for canRemove.
     */
    public void showMeasureHR(String content, Boolean canRemove) {

    }

    /**
     * Empty hook, called by onSyncFail for error status "113".
     */
    public void showMidNightBlockPrompt() {

    }

    /**
     * Empty hook, called by onSyncFail when no Bluetooth data is passed.
     */
    public void showBluetoothOff() {

    }

    /**
     * Empty hook, called only after HLS data has been parsed and stored.
     */
    public void refreshHLSDashboard() {

    }

    /**
     * Empty hook, called by onSyncFail and loginHLS with a localised title string.
     */
    public void showErrorOverlay(String title) {

    }
}
