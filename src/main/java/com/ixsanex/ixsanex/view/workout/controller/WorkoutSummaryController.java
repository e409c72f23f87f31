/*
 * Backs a workout summary screen by reading and writing local workout, heart-rate, VO2 max and
 * daily aggregate records through DAOs, formatting durations, requesting workout data for a date
 * range from a server and deleting a workout both remotely and locally. Server replies arrive
 * through anonymous subclasses of RetrieveRequiredDataManager and FitnessManager built in the
 * constructor, which route each status code to the show/on hook methods at the bottom; those hooks
 * do nothing here and a subclass can override them. deleteWorkoutData stores the chosen workout
 * and the reduced aggregate rows in fields, and the delete callbacks read those fields, so they
 * rely on that method having run first.
 */
package com.ixsanex.ixsanex.view.workout.controller;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.Vo2MaxDataDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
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
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no UI itself; all visible feedback goes through the overridable hook methods.
 */
public class WorkoutSummaryController {

    private static final String TAG = "WorkoutSummaryControlle";

    private FragmentActivity activity;
    /**
     * Workout picked by deleteWorkoutData; the delete-success callback uses its local ID to remove
     * the workout and its heart-rate rows.
     */
    private WorkoutData workoutData;
    /**
     * Aggregate rows returned by processAggWorkoutData during a delete; on session expiry, a
     * non-success status or a request failure they are handed back to
     * processConflictingAggWorkoutData with flag 0.
     */
    private List<AggWorkoutData> aggWorkoutDatas;
    private AggWorkoutData aggWorkoutData;
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;
    private FitnessManager fitnessManager;
    private WorkoutDAO workoutDAO;
    private HeartRateDAO heartRateDao;
    private FilteredHRDAO filteredHRDAO;
    private AggWorkoutDAO aggWorkoutDAO;
    private Vo2MaxDataDAO vo2MaxDataDAO;


    /**
     * All DAOs and both server managers are created here, so every public method can be called as
     * soon as the object exists.
     */
    public WorkoutSummaryController(FragmentActivity activity) {
        this.activity = activity;
        workoutDAO = new WorkoutDAO();
        heartRateDao = new HeartRateDAO();
        filteredHRDAO = new FilteredHRDAO();
        aggWorkoutDAO = new AggWorkoutDAO();
        vo2MaxDataDAO = new Vo2MaxDataDAO();
        initFitnessManager();
    }

    private void initFitnessManager() {

        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager(
                "https://live.tracker.example/api") {

            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                // The superclass handler runs first, then the status code picks exactly one hook.
                super.retrieveRequiredDataSuccess(response);

                Status status = response.getStatus();
                int statusCode = status.getCode();

                // 0 = success, 12 = session expired, 4 = no more data
                switch (statusCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        getRequiredDataSuccess(response);
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showSessionExpired();
                        break;
                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        showNoMoreData(status.getMessage());
                        break;
                    // Any other code shows the server's status message under an empty title, with
                    // "Ok" as the button text and no listener.
                    default:
                        ErrorInfo errorTitle = new ErrorInfo(
                                "", status.getMessage());
                        showErrorDialog(errorTitle, "Ok",
                                null);
                        break;
                }
            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorTitle, String message) {
                super.retrieveRequiredDataFailed(errorTitle, message);
                showErrorDialog(errorTitle, message, null);
            }
        };

        fitnessManager = new FitnessManager("https://live.tracker.example/api") {
            @Override
            public void onDeleteWorkoutDataSuccess(GeneralResponse response) {
                super.onDeleteWorkoutDataSuccess(response);
                // A null response or status falls through silently: no local change, no dialog and
                // no call to onDeleteSuccess.
                if (response != null && response.getStatus() != null) {
                    int statusCode = response.getStatus().getCode();
                    switch (statusCode) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // Local rows are removed only after the server confirms; the local ID
                            // string must parse as an int or parseInt throws NumberFormatException
                            // before anything is deleted.
                            workoutDAO.doDeleteWorkoutByWorkoutID(Integer.parseInt(workoutData.getLocalID()));
                            heartRateDao.doDeleteHeartRateDataByWorkoutID(Integer.parseInt(workoutData.getLocalID()));
                            // When the server returns aggregate rows they are merged with flag 1;
                            // otherwise every local aggregate row is marked synced.
                            if (response.getAggWorkoutDataList() != null) {
                                aggWorkoutDAO.processConflictingAggWorkoutData(response.getAggWorkoutDataList(), 1);
                            } else {
                                aggWorkoutDAO.updateAllAggreagateDataToSynced();
                            }

                            // Runs only after the workout, its heart-rate rows and the aggregates
                            // have been handled.
                            onDeleteSuccess();
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            // The stored aggregate rows go back through the DAO with flag 0 before
                            // the dialog, whose button logs the user out.
                            aggWorkoutDAO.processConflictingAggWorkoutData(aggWorkoutDatas, 0);
                            ErrorInfo errorTitle = new ErrorInfo(
                                    activity.getString(R.string.dialog_session_expired_title),
                                    activity.getString(R.string.dialog_session_expired_content));
                            showErrorDialog(errorTitle, activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    GeneralUtil.getInstance().doLogOut(activity);
                                }
                            });
                            break;
                        default:
                            // Same aggregate handling as session expiry, but the dialog has no
                            // listener, so the user stays logged in.
                            aggWorkoutDAO.processConflictingAggWorkoutData(aggWorkoutDatas, 0);
                            ErrorInfo title = new ErrorInfo(
                                    activity.getString(R.string.dialog_server_request_failed_title),
                                    activity.getString(R.string.dialog_server_request_failed_content));
                            showErrorDialog(title, activity.getString(R.string.ok), null);
                            break;
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorTitle, String message) {
                super.onServerRequestFailed(errorTitle, message);
                // A failed delete request also hands the stored aggregates back with flag 0 before
                // showing the error.
                aggWorkoutDAO.processConflictingAggWorkoutData(aggWorkoutDatas, 0);
                showErrorDialog(errorTitle, message, null);
            }

        };
    }

    public int getMaxHR(Integer WorkoutID) {
        return filteredHRDAO.getMaxHrByWorkoutID(WorkoutID);
    }

    public void insertWorkoutList(List<WorkoutData> workoutDatas) {
        workoutDAO.insertMultipleWorkoutData(workoutDatas, true);
    }

    public void insertFilterHeartRate(List<FilteredHR> filteredHRList) {
        filteredHRDAO.insertMultipleHeartRateData(filteredHRList, 1);

    }

    public void insertHeartRate(List<HeartRateData> heartRateDataList) {
        heartRateDao.insertMultipleHeartRateData(heartRateDataList, true);

    }

    public void insertVo2Max(List<Vo2MaxData> vo2MaxList) {
        vo2MaxDataDAO.processVo2MaxDataFromServer(vo2MaxList);

    }

    public void insertAggWorkoutList(List<AggWorkoutData> aggWorkoutDataList) {

        // Each row is marked unsynced (0) in place, which changes the caller's objects, before the
        // list is merged with flag 0.
        for (AggWorkoutData aggWorkoutData : aggWorkoutDataList) {
            aggWorkoutData.setSynched(0);
        }
        aggWorkoutDAO.processConflictingAggWorkoutData(aggWorkoutDataList, 0);
    }

    /**
     * Duration comes from the day-level aggregate whose date, formatted as yyyy-MM-dd, matches the
     * selected day; it is 0 when no row exists.
     */
    public float getWorkoutDurationByDate(Calendar selectedDate) {

        String stDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(selectedDate.getTimeInMillis()), "yyyy-MM-dd");

        GeneralUtil.log(WorkoutSummaryController.class, "WorkoutSummary", "workoutDuration: " + stDate);
        AggWorkoutData aggWorkout = aggWorkoutDAO.getAggWorkoutDataByDate(TimeUnit.Day, stDate);
        float duration = 0;
        if (aggWorkout != null) {
            duration = aggWorkout.getDuration();
        }
        return duration;
    }

    public List<WorkoutData> getTwoDaysWorkoutData(Calendar selectedDate) {

        // Moves the caller's Calendar to midnight in place; milliseconds are left as they were.
        selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE), 0, 0, 0);

        // from noon of the previous day up to the start of the next day
        Calendar stDate = Calendar.getInstance();
        // Example: selected day D at 15:30 gives a start of D-1 12:00:00 and an end of D+1
        // 00:00:00.
        stDate.setTime(selectedDate.getTime());
        stDate.add(Calendar.DATE, -1);
        stDate.set(Calendar.HOUR_OF_DAY, 12);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(selectedDate.getTime());
        endDate.add(Calendar.DATE, 1);

        // Both bounds are passed as millisecond strings and formatted to the yyyy-MM-dd HH:mm:ss
        // form the DAO query compares against.
        String stDateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(stDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");
        String endDateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        GeneralUtil.log(WorkoutSummaryController.class, "WorkoutSummary", "twodays: " + stDateString + ", " + endDateString);
        return workoutDAO.getTwoDaysWorkoutData(stDateString, endDateString);
    }

    public int getAvgHeartRateByWorkout(int WorkoutID) {
        return heartRateDao.getAverageHROfWorkout(WorkoutID);
    }


    /**
     * Treats the value as minutes and drops the fraction: 135.7 becomes 2 hours 15 minutes,
     * labelled with the sleep hour and minute strings.
     */
    public String convertDurationLbl(float duration) {
        int minutes = (int) duration;
        int hours = 0;

        hours = minutes / 60;
        minutes = minutes % 60;
        return Integer.toString(hours) + " " + activity.getString(R.string.dashboard_item_sleep_hour) + " " + Integer.toString(minutes) + " " + activity.getString(R.string.dashboard_item_sleep_minute);

    }

    /**
     * Treats the value as seconds; the cast applies before division, so fractional seconds are
     * dropped first.
     */
    public String convertDurationTime(float duration) {

        int hours, minutes, seconds;


        // Example: 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 3725%60 = 5 seconds, each
        // padded with "0" to two characters.
        hours = (int) duration / 3600;
        minutes = (int) duration % 3600 / 60;
        seconds = (int) duration % 60;

        return StringUtils.pad(Integer.toString(hours), "0", 2, true) + " " + activity.getString(R.string.lbl_hr) + " " + StringUtils.pad(Integer.toString(minutes), "0", 2, true) + " " + activity.getString(R.string.lbl_min) + " " + StringUtils.pad(Integer.toString(seconds), "0", 2, true) + " " + activity.getString(R.string.lbl_sec);


    }

    /**
     * When offline only onNetworkFailed runs and no request is made; otherwise the reply arrives
     * later in retrieveRequiredDataSuccess.
     */
    public void retrieveRequireData(Context context, Calendar startCalendar, Calendar endCalendar, boolean isNextWorkout) {

        if (!GeneralUtil.getInstance().isOnline(context)) {
            onNetworkFailed();
            return;
        }

        // English locale keeps the digits ASCII; the days come from each Calendar's own fields, so
        // the time of day is ignored.
        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String stDate = formate.format(startCalendar.getTime());
        String endDate = formate.format(endCalendar.getTime());

        Logger.info(WorkoutSummaryController.class, "retrieveRequireData: stDate: " + stDate + ", endDate: " + endDate);

        List<RequiredData> infos = new ArrayList<RequiredData>();

        RequiredData requiredData = new RequiredData();
        requiredData.setDataType(RequiredDataType.WorkoutData);
        requiredData.setStartDate(stDate);
        requiredData.setEndDate(endDate);
        // A single WorkoutData request is sent, and isNextWorkout goes into the request's
        // next-record flag.
        requiredData.setNextRecord(isNextWorkout);
        infos.add(requiredData);


        // The JSON text is only logged; the manager receives the list itself.
        Gson gson = new Gson();
        String requireData = gson.toJson(infos);
        Logger.info(WorkoutSummaryController.class, "retrieve - retrieveRequireData: request :" + requireData);
        mRetrieveRequiredDataManager.retrieveRequiredDatas(infos);

    }


    /**
     * Exactly one hook fires: offline always means onNetworkFailed, whatever isNextWorkout is.
     */
    public void checkNetwork(Context context, boolean isNextWorkout) {
        // condition value
        // isNextWorkout = true => future workout
        // isNextWorkout = false => history workout

        if (GeneralUtil.getInstance().isOnline(context) && isNextWorkout) {
            onNetworkSuccessedForFutureDate();
        } else if (GeneralUtil.getInstance().isOnline(context) && !isNextWorkout) {
            onNetworkSuccessedForPastDate();
        } else {
            onNetworkFailed();
        }
    }

    public boolean checkPreviousWorkoutData(Calendar selectedDate) {

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(selectedDate.getTime());
        // Calendar is lenient, so DATE + 1 rolls over month and year ends; milliseconds from
        // selectedDate remain.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE) + 1, 0, 0, 0);

        String endDateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        Calendar stDate = Calendar.getInstance();
        stDate.setTime(endDate.getTime());
        // Example: selected day D at 15:30 gives a window from D-1 00:00:00 to D+1 00:00:00.
        stDate.add(Calendar.DATE, -2);
        String stDateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(stDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        Logger.info(WorkoutSummaryController.class, "before date: " + endDateString + ", " + stDateString);
        List<WorkoutData> workoutDataList = workoutDAO.getTwoDaysWorkoutData(stDateString, endDateString);
        Logger.info(WorkoutSummaryController.class, "hasHistoryWorkoutData: " + workoutDataList);
        // A null list and an empty list both mean no workouts in the window.
        return workoutDataList != null && workoutDataList.size() > 0;
    }

    public boolean checkNextWorkoutData(Calendar selectedDate) {

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(selectedDate.getTime());
        // In this method endDate is midnight of the previous day and stDate is two days later, so
        // the DAO is called with endDate as the start of the range and stDate as its end.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE) - 1, 0, 0, 0);

        String endDateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        Calendar stDate = Calendar.getInstance();
        stDate.setTime(endDate.getTime());
        // Example: selected day D at 15:30 gives endDate D-1 00:00:00 and stDate D+1 00:00:00.
        stDate.add(Calendar.DATE, 2);
        String stDateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(stDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        Logger.info(WorkoutSummaryController.class, "after date: " + endDateString + ", " + stDateString);
        List<WorkoutData> workoutDataList = workoutDAO.getTwoDaysWorkoutData(endDateString, stDateString);
        Logger.info(WorkoutSummaryController.class, "hasHistoryWorkoutData: " + workoutDataList);
        return workoutDataList != null && workoutDataList.size() > 0;
    }

    /**
     * Marks the chosen workout as deleted on the shared object in the caller's list before the
     * request is sent.
     */
    public void deleteWorkoutData(int workoutIndex, List<WorkoutData> workouts) {
        workoutData = workouts.get(workoutIndex);
        workoutData.setIsDelete(true);


        // Only the first 19 characters are parsed, so any fraction or zone suffix is ignored; a
        // shorter start date makes substring throw.
        Date parsedDate = GeneralUtil.getParsedDate(workoutData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");

        Calendar stCalendar = Calendar.getInstance();

        stCalendar.setTime(parsedDate);
        stCalendar.set(stCalendar.get(Calendar.YEAR), stCalendar.get(Calendar.MONTH), stCalendar.get(Calendar.DATE), 0, 0, 0);
        stCalendar.set(Calendar.MILLISECOND, 0);

        Calendar endCalendar = Calendar.getInstance();

        endCalendar.setTime(parsedDate);
        // The end is start plus the duration in seconds, then cut to midnight: a start at D 23:30
        // with 3600 seconds lands on D+1 00:00:00.
        endCalendar.add(Calendar.SECOND, workoutData.getDuration());
        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE), 0, 0, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        String duration = String.valueOf(workoutData.getDuration());
        GeneralUtil.log(WorkoutSummaryController.class, "WorkoutSummary", " duration: " + duration);

        stCalendar.setTime(parsedDate);
        List<AggWorkoutData> aggWorkoutDataList = new ArrayList<>();

        aggWorkoutDatas = new ArrayList<>();

        String stDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd");
        // The aggregate is looked up for the day on which the workout ends, formatted as
        // yyyy-MM-dd.
        AggWorkoutData aggWorkoutData = aggWorkoutDAO.getAggWorkoutDataByDate(TimeUnit.Day, stDate);

        // With no stored row a fresh zero-duration aggregate is used, which has no local ID and so
        // skips local processing below.
        if (aggWorkoutData == null) {
            aggWorkoutData = new AggWorkoutData();
            aggWorkoutData.setDuration(0);
        }

        // The workout's seconds are subtracted and clamped at zero: 5400 - 1800 gives 3600, and
        // 1800 - 2400 gives 0.
        int durationStr = aggWorkoutData.getDuration() - workoutData.getDuration();
        aggWorkoutData.setDuration(durationStr < 0 ? 0 : durationStr);

        String sttDate = aggWorkoutData.getStartDate();
        String durationGetString = String.valueOf(aggWorkoutData.getDuration());
        GeneralUtil.log(WorkoutSummaryController.class, "WorkoutSummary", "delete: " + sttDate + ", " + durationGetString);

        aggWorkoutDataList.add(aggWorkoutData);

        // Only a row already stored locally is processed; its result is kept for the callbacks,
        // and the list sent becomes the DAO's sync list instead of the single row.
        if (aggWorkoutData.getLocalID() != null) {
            aggWorkoutDatas.addAll(aggWorkoutDAO.processAggWorkoutData(aggWorkoutDataList));
            aggWorkoutDataList = aggWorkoutDAO.getSyncAggWorkoutData();
        }

        // The indicator is shown before the request; hiding it is left to the hooks that react to
        // the result.
        showLoadingIndicator();
        // The session token comes from the app cache, and the request carries this one workout
        // together with the aggregate list.
        fitnessManager.doDeleteWorkoutData(IxsanexCache.getInstance().getSessionToken(), Arrays.asList(workoutData), aggWorkoutDataList);

    }

    /**
     * Parses the full start date, including milliseconds and zone offset, and rewrites it through
     * getCurrentTimeZoneDate on the same object it returns.
     */
    private WorkoutData convertDateToTimeZone(WorkoutData workoutData) {
        Calendar cal = Calendar.getInstance();

        Date parsedDate = GeneralUtil.getParsedDate(workoutData.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        cal.setTime(parsedDate);
        String dateString = GeneralUtil.getCurrentTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        workoutData.setStartDate(dateString);
        return workoutData;
    }


    /**
     * Called for status success with the full response; empty here.
     */
    public void getRequiredDataSuccess(GeneralResponse responses) {

    }

    /**
     * Called when the device is offline in retrieveRequireData or checkNetwork.
     */
    public void onNetworkFailed(){

    }

    public void onNetworkSuccessedForFutureDate(){

    }

    public void onNetworkSuccessedForPastDate(){

    }
    /**
     * Receives the server's status message for the no-more-data code.
     */
    public void showNoMoreData(String original) {
    }

    /**
     * Called on the session-expired code from the data retrieval callback only; the delete path
     * builds its own dialog.
     */
    public void showSessionExpired() {
    }

    public void showLoadingIndicator() {
    }

    /**
     * A null listener means the button does nothing beyond the dialog's default behaviour.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String positiveBtnTitle, DialogSingleButtonListener dialogSingleButtonListener) {
    }

    /**
     * Called only after a successful server delete and the matching local cleanup.
     */
    public void onDeleteSuccess() {

    }

}
