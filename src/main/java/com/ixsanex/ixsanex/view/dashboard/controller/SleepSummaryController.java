/*
 * Fetches sleep records for a date window from the server, stores them in the local sleep table,
 * and answers local queries about one- and two-day windows around a picked date. Deleting a sleep
 * record first subtracts its minutes from each affected day's fitness sleep total. It then sends
 * the delete with those adjusted rows and either keeps the local changes or re-saves the
 * pre-delete rows. The fields sleepData, fitnessData and toRevert are written by deleteSleepData
 * and read later by the fitnessManager callbacks, so one delete must finish before the next
 * starts. Results reach the UI through the public callback methods at the end, which do nothing
 * here and take effect only when a subclass overrides them.
 */
package com.ixsanex.ixsanex.view.dashboard.controller;

import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.SleepDAO;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.server.FitnessManager;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SleepSummaryController {


    public static final String LOG_TAG = SleepSummaryController.class.getName();

    /**
     * Server client whose callbacks cache returned sleep records and route each status code to a
     * callback.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;
    private FragmentActivity activity;
    /**
     * Per-day fitness rows with the deleted record's minutes already subtracted, plus any rows the
     * DAO returns from processConflictingFitnessData. They are sent with the delete request and
     * stored locally when the server answers success without items.
     */
    private List<FitnessData> fitnessData;
    /**
     * Rows for the same days, read by a second DAO call before any subtraction. They are re-saved
     * whenever the delete fails or the session expires.
     */
    private List<FitnessData> toRevert;
    private FitnessDAO fitnessDAO = new FitnessDAO();
    private SleepDAO sleepDAO = new SleepDAO();
    private FitnessManager fitnessManager;
    /**
     * The record currently being deleted. Its local ID is read in onDeleteSleepDataSuccess to
     * remove it from the sleep table.
     */
    private SleepData sleepData;

    /**
     * Both server clients are built once here, so the callbacks below stay bound to this
     * controller for its lifetime.
     */
    public SleepSummaryController(FragmentActivity activity) {
        this.activity = activity;

        initFitnessManager();
    }

    /**
     * Creates anonymous subclasses of the two server clients, each calling the superclass handler
     * first and then mapping the reply onto this controller's state and callbacks.
     */
    private void initFitnessManager() {

        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://api.service.example/api") {

            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                super.retrieveRequiredDataSuccess(response);

                Status status = response.getStatus();

                switch (status.getCode()) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        // Each returned record is written locally before the UI is told, so local
                        // queries such as getTwoDaysSleepData already see the new rows.
                        if (response.getSleepList() != null && response.getSleepList().size() > 0) {
                            for (SleepData data : response.getSleepList()) {
                                sleepDAO.insertOrReplaceSleepData(data);
                            }
                        }

                        // Runs even when the list is null or empty, so an override of
                        // getRequiredDataSuccess must handle both.
                        getRequiredDataSuccess(response.getSleepList());

                        break;

                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        showNoMoreData(status.getMessage());
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showSessionExpired();
                        break;

                    default:
                        // Any status code not matched above shows the server's message with an
                        // "Ok" button and no listener.
                        showErrorDialog(new ErrorInfo("", status.getMessage()), "Ok", null);

                        break;

                }
            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String errorInfoDesc) {
                super.retrieveRequiredDataFailed(errorInfo, errorInfoDesc);

                // A transport-level failure passes the description straight through as the
                // dialog's button text argument.
                showErrorDialog(errorInfo, errorInfoDesc, null);
            }
        };

        fitnessManager = new FitnessManager("https://api.service.example/api") {
            @Override
            public void onDeleteSleepDataSuccess(GeneralResponse res) {
                super.onDeleteSleepDataSuccess(res);

                if (res != null) {
                    if (res.getStatus() != null) {
                        int statusCode = res.getStatus().getCode();

                        if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                            // The local ID string must parse as an int, otherwise parseInt throws
                            // NumberFormatException before the fitness rows are stored.
                            sleepDAO.doDeleteSleepDataBySleepID(Integer.parseInt(sleepData.getLocalID()));

                            // Rows returned by the server are stored in preference to the locally
                            // adjusted fitnessData. The local adjustment is saved only when the
                            // server sends no items.
                            if (res.getItemsList() != null && res.getItemsList().size() > 0) {
                                fitnessDAO.processFitnessDataFromServer(res.getItemsList());
                            } else {
                                fitnessDAO.processConflictingAggFitnessData(fitnessData);
                            }

                            onDeleteSuccess();
                        } else if (statusCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                            // Session expiry restores the pre-delete fitness rows, then logs the
                            // user out once the dialog's button is pressed.
                            fitnessDAO.processConflictingAggFitnessData(toRevert);
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title),
                                            activity.getString(R.string.dialog_session_expired_content)),
                                    activity.getString(R.string.ok),
                                    new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(activity);
                                        }
                                    });
                        } else {
                            // Any other status restores the pre-delete rows and shows a generic
                            // server-failure dialog without a listener.
                            fitnessDAO.processConflictingAggFitnessData(toRevert);
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                            activity.getString(R.string.dialog_server_request_failed_content)),
                                    activity.getString(R.string.ok), null);
                        }
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo error, String errorInfoDesc) {
                super.onServerRequestFailed(error, errorInfoDesc);

                // A request that never got a reply also restores the pre-delete rows, so local
                // totals match the state before deleteSleepData.
                fitnessDAO.processConflictingAggFitnessData(toRevert);
                showErrorDialog(error, errorInfoDesc, null);
            }
        };
    }

    /**
     * Requests a three-calendar-day window anchored on the selected day. With isNext it covers the
     * selected day and two days later, otherwise two days earlier up to the selected day. Offline,
     * only onNetworkFailed is called and nothing is requested.
     */
    public void getRequiredSleepData(Context context, Calendar calendarSelectedSleepData, boolean isNext) {
        if (GeneralUtil.getInstance().isOnline(context)) {

            showLoadingIndicator();

            List<RequiredData> listRequiredData = new ArrayList<>();

            RequiredData requiredSleepData = new RequiredData();
            requiredSleepData.setDataType(RequiredDataType.SleepPatternData);

            requiredSleepData.setNextRecord(isNext);

            // The formatter uses the device's default locale and time zone, so the window
            // boundaries are local calendar days.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDateValue = dateFormat.format(calendarSelectedSleepData.getTime());

            Calendar cal = Calendar.getInstance();
            // A copy is shifted so the caller's calendar is left unchanged, unlike the query
            // methods below.
            cal.setTime(calendarSelectedSleepData.getTime());

            if (isNext) {
                cal.add(Calendar.DATE, 2);

                String strEndDate = dateFormat.format(cal.getTime());

                requiredSleepData.setStartDate(strDateValue);
                requiredSleepData.setEndDate(strEndDate);
            } else {
                cal.add(Calendar.DATE, -2);

                String strStartDate = dateFormat.format(cal.getTime());

                requiredSleepData.setStartDate(strStartDate);
                requiredSleepData.setEndDate(strDateValue);
            }

            listRequiredData.add(requiredSleepData);

            mRetrieveRequiredDataManager.retrieveRequiredDatas(listRequiredData);
        } else {
            onNetworkFailed();
        }
    }

    /**
     * Online status is queried again in the second branch, so a connection dropping between the
     * two checks ends in onNetworkFailed.
     */
    public void checkNetwork(Context context, boolean forFutureDate) {
        if (GeneralUtil.getInstance().isOnline(context) && forFutureDate) {
            onNetworkSuccessedForFutureDate();
        } else if (GeneralUtil.getInstance().isOnline(context) && !forFutureDate) {
            onNetworkSuccessedForPastDate();
        } else {
            onNetworkFailed();
        }
    }

    /**
     * Looks up the single fitness row whose day key equals the calendar's date, ignoring its time
     * of day.
     */
    public FitnessData getFitnessDataByDate(Calendar calendar) {
        String strDatePicked = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd");

        return fitnessDAO.getFitnessDataByDate(strDatePicked);
    }

    /**
     * Mutates the caller's calendar to midnight of its day, though milliseconds are left as they
     * were. It then searches from noon of the previous day to midnight of the next day. For day D
     * the range is D-1 12:00:00 to D+1 00:00:00, so a night's sleep that began the evening before
     * is included.
     */
    public List<SleepData> getTwoDaysSleepData(Calendar calendarStartDate) {
        calendarStartDate.set(calendarStartDate.get(Calendar.YEAR), calendarStartDate.get(Calendar.MONTH), calendarStartDate.get(Calendar.DATE), 0, 0, 0);

        Calendar calendarSearchStartDate = Calendar.getInstance();
        calendarSearchStartDate.setTime(calendarStartDate.getTime());
        calendarSearchStartDate.add(Calendar.DATE, -1);
        calendarSearchStartDate.set(Calendar.HOUR_OF_DAY, 12);

        Calendar calendarSearchEndDate = Calendar.getInstance();
        calendarSearchEndDate.setTime(calendarStartDate.getTime());
        calendarSearchEndDate.add(Calendar.DATE, 1);

        String strSearchStartDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarSearchStartDate.getTimeInMillis()),
                "yyyy-MM-dd HH:mm:ss");

        String strSearchEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarSearchEndDate.getTimeInMillis()),
                "yyyy-MM-dd HH:mm:ss");

        GeneralUtil.log(SleepSummaryController.class, LOG_TAG, "Query two days sleep: " + strSearchStartDate + ", " + strSearchEndDate);

        return sleepDAO.getTwoDaysSleepData(strSearchStartDate, strSearchEndDate);
    }

    /**
     * Also resets the caller's calendar to midnight. It returns true when any stored record falls
     * before the start of the picked day, which makes a "previous" step possible.
     */
    public boolean hasHistorySleepData(Calendar calendarPicked) {
        calendarPicked.set(calendarPicked.get(Calendar.YEAR), calendarPicked.get(Calendar.MONTH), calendarPicked.get(Calendar.DATE), 0, 0, 0);

        String strTargetQueryDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarPicked.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");


        List<SleepData> listHistorySleepData = sleepDAO.getSleepDataBeforeDate(strTargetQueryDate);

        if (listHistorySleepData != null && listHistorySleepData.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also mutates the caller's calendar. It checks the window from midnight of the given day to
     * midnight two days later, the same span a forward request covers.
     */
    public boolean hasNextSleepData(Calendar currentDate) {
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), 0, 0, 0);

        String strTargetStartQueryDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(currentDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        Calendar calendarTargetEndDate = Calendar.getInstance();
        calendarTargetEndDate.setTime(currentDate.getTime());
        calendarTargetEndDate.add(Calendar.DATE, 2);

        String strTargetEndQueryDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarTargetEndDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        List<SleepData> listNextSleepData = sleepDAO.getTwoDaysSleepData(strTargetStartQueryDate, strTargetEndQueryDate);

        if (listNextSleepData != null && listNextSleepData.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The fitness adjustment must run before the request because it fills fitnessData and
     * toRevert, both read by the request and by its callbacks. The record is flagged as deleted
     * and sent as a one-element list with the session token.
     */
    public void deleteSleepData(int position, List<SleepData> listSleepData) {
        sleepData = listSleepData.get(position);
        sleepData.setIsDelete(true);

        deleteSleepTimeFromFitness(sleepData.getDuration());

        showLoadingIndicator();

        fitnessManager.doDeleteSleepData(IxsanexCache.getInstance().getSessionToken(), Arrays.asList(sleepData), fitnessData);
    }

    /**
     * Subtracts the record's minutes from each calendar day it spans, walking backward from the
     * end day. Both timestamps are cut to their first 19 characters, so shorter strings throw. The
     * day count is the whole-day gap between the two midnights plus one. Example: 22:30 on day D
     * to 06:15 on D+1 gives 2 days. The end day loses 6*60+15 = 375 minutes and the start day
     * loses 1440 - (22*60+30) = 90, a total of 465.
     */
    private void deleteSleepTimeFromFitness(int duration) {
        String sStartDate = sleepData.getStartDate();
        sStartDate = sStartDate.substring(0, 19);

        String sEndDate = sleepData.getEndDate();
        sEndDate = sEndDate.substring(0, 19);

        Date dtParsedStartDate = GeneralUtil.getParsedDate(sStartDate, "yyyy-MM-dd'T'HH:mm:ss");
        Date dtParsedEndDate = GeneralUtil.getParsedDate(sEndDate, "yyyy-MM-dd'T'HH:mm:ss");

        Calendar calendarEndDate = Calendar.getInstance();
        calendarEndDate.setTime(dtParsedEndDate);
        calendarEndDate.set(calendarEndDate.get(Calendar.YEAR), calendarEndDate.get(Calendar.MONTH), calendarEndDate.get(Calendar.DATE), 0, 0, 0);
        calendarEndDate.set(Calendar.MILLISECOND, 0);

        Calendar calendarStartDate = Calendar.getInstance();
        calendarStartDate.setTime(dtParsedStartDate);
        calendarStartDate.set(calendarStartDate.get(Calendar.YEAR), calendarStartDate.get(Calendar.MONTH), calendarStartDate.get(Calendar.DATE), 0, 0, 0);
        calendarStartDate.set(Calendar.MILLISECOND, 0);

        long diff = calendarEndDate.getTimeInMillis() - calendarStartDate.getTimeInMillis();
        int numberDayLoop = (int) TimeUnit.MILLISECONDS.toDays(diff) + 1;

        Calendar calendarLoop;
        Logger.info(FitnessDAO.class, "NumberDayLoop: " + numberDayLoop);

        fitnessData = new ArrayList<>();
        toRevert = new ArrayList<>();

        // calendarLoop is the same object as calendarStartDate, reset to the full start timestamp
        // so its hour and minute give the start time of day for the last iteration.
        calendarLoop = calendarStartDate;
        calendarLoop.setTime(dtParsedStartDate);

        for (int i = 0; i < numberDayLoop; i++) {
            Calendar calendarLoopDate = Calendar.getInstance();
            calendarLoopDate.setTime(dtParsedEndDate);
            // Iteration i moves i days back from the end timestamp, so i == 0 is the end day and
            // numberDayLoop - 1 is the start day.
            calendarLoopDate.add(Calendar.DATE, -i);

            String sEndDateFitness = GeneralUtil
                    .getFormattedDateStringFromServer(Long.toString(calendarLoopDate.getTimeInMillis()), "yyyy-MM-dd");
            FitnessData fitness = fitnessDAO.getFitnessDataByDate(sEndDateFitness);
            toRevert.add(fitnessDAO.getFitnessDataByDate(sEndDateFitness));

            // The fitness row must exist for every day in the span, since a null row here throws
            // NullPointerException.
            int activeMinute = fitness.getSleepTime();
            int activitySmallBurnt;

            // A record within one day subtracts its stored duration. Multi-day records subtract
            // minutes since midnight on the end day, minutes until midnight on the start day, and
            // 1440 on each full day between.
            if (numberDayLoop == 1) {
                activitySmallBurnt = duration;
            } else if (i == 0) {
                int startTime_HrToMin = calendarLoopDate.get(Calendar.HOUR_OF_DAY) * 60;
                int startTime_Min = calendarLoopDate.get(Calendar.MINUTE);
                int time = startTime_HrToMin + startTime_Min;

                activitySmallBurnt = time;
            } else if (i != 0 && i == numberDayLoop - 1) {
                int startTime_HrToMin = calendarLoop.get(Calendar.HOUR_OF_DAY) * 60;
                int startTime_Min = calendarLoop.get(Calendar.MINUTE);
                int startTime = startTime_HrToMin + startTime_Min;

                int endTime = 24 * 60;

                int time = endTime - startTime;
                activitySmallBurnt = time;
            } else {
                int startTime = 0;
                int endTime = 24 * 60;

                int time = endTime - startTime;
                activitySmallBurnt = time;
            }

            // The result is clamped at zero. For example, a stored 300 minutes minus 375 gives 0
            // rather than 75.
            int activeMinuteCalculated = Math.abs(activeMinute - activitySmallBurnt);
            activeMinute = (activeMinute - activitySmallBurnt < 0) ? 0 : activeMinuteCalculated;
            fitness.setSleepTime(activeMinute);
            // Marked unsynced and stamped with the user's time zone so the row is treated as a
            // local change.
            fitness.setSynched(0);
            fitness.setTimezone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());

            fitnessData.add(fitness);
        }

        // Rows the DAO returns as conflicting are appended to the same list, so they travel with
        // the delete request too.
        fitnessData.addAll(fitnessDAO.processConflictingFitnessData(fitnessData));
    }

    /**
     * Splits minutes into whole hours and the remainder. For example, 465 gives "7", the hour
     * label, "45" and the minute label. The remainder is rounded to no decimals with a grouping
     * separator.
     */
    public String convertDurationLbl(float duration) {
        int hour = (int) duration / 60;
        float min = duration % 60;
        String formattedMin = String.format("%,.0f", min);

        return Integer.toString(hour) + " " + activity.getString(R.string.dashboard_item_sleep_hour) + " " + formattedMin + " " + activity.getString(R.string.dashboard_item_sleep_minute);
    }

    /**
     * Returns goal divided by duration as a percentage, capped at 100. For example, 480 and 600
     * give 80. A zero duration yields infinity, whose int cast is capped to 100.
     */
    public int getGoalPercent(float goal, float duration) {
        int percent = (int) ((goal / duration) * 100);

        return percent > 100 ? 100 : percent;
    }

    //callbacks
    public void showLoadingIndicator() {
    }

    /**
     * Receives the server's list unchanged, which may be null or empty.
     */
    public void getRequiredDataSuccess(List<SleepData> list) {
    }

    public void showNoMoreData(String errMsg) {
    }

    public void showSessionExpired() {
    }

    /**
     * The listener may be null; a non-null one is used only for the session-expired logout.
     */
    public void showErrorDialog(ErrorInfo error, String errorDesc, DialogSingleButtonListener listener) {
    }

    public void onNetworkFailed() {
    }

    public void onNetworkSuccessedForFutureDate() {
    }

    public void onNetworkSuccessedForPastDate() {
    }

    /**
     * Called only after a success status, once the local record is removed and fitness rows are
     * saved.
     */
    public void onDeleteSuccess() {
    }
}
