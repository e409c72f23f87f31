/*
 * Backs an all-day heart-rate screen. It fetches missing day data from a server through a
 * RetrieveRequiredDataManager, stores the returned all-day HR, VO2 max, workout, filtered HR and
 * heart-rate lists through DAOs, and answers per-day queries against those stores. Workouts for a
 * day are read with getWorkoutDataList, can be trimmed to the page's start and wake-up times by
 * checkCrossDayWorkout, and are then merged by groupWorkoutWithShortDuration and
 * groupWorkoutWithShortGap into line items placed on a grid of 5-minute points. mCurrPageCalendar
 * holds the page date: the navigation methods move it and checkRequireData reads it to build
 * requests, while mTodayCalendar is the reference for isToday. The UI hooks such as
 * showErrorDialog and onNetworkFailed have empty bodies here, so the server callbacks and
 * navigation have visible effects only through overriding.
 */
package com.ixsanex.ixsanex.view.alldayhr;

import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.Vo2MaxDataDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.model.WorkoutLineItem;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllDayHRController extends BaseTrackerSyncController {

    /**
     * Last display string built by a navigation method; each of them overwrites it before passing
     * it to validateDashboardDate.
     */
    private String currPageDate = "";
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;
    /**
     * Threshold in hours shared by the grouping code: with 1 it means 3600 seconds in duration
     * checks and 12 five-minute points in gap checks.
     */
    private int minWorkoutHour = 1;
    /**
     * Reference day for isToday; it is set only in the constructors, so "today" is the day as of
     * construction.
     */
    private Calendar mTodayCalendar;
    /**
     * Date of the page shown; checkRequireData builds its request range from it and the navigation
     * methods hand it to the GeneralUtil date helpers.
     */
    private Calendar mCurrPageCalendar;

    private WorkoutDAO workoutDAO;
    private FilteredHRDAO filteredHRDAO;
    private AllDayHRDataDAO allDayHRDataDAO;
    private AggHeartRateDAO aggHeartRateDAO;

    /**
     * Leaves both calendars at the current instant, without the time-zone date normalisation the
     * other constructor applies.
     */
    public AllDayHRController(FragmentActivity activity) {
        super(activity);
        this.workoutDAO = new WorkoutDAO();
        this.filteredHRDAO = new FilteredHRDAO();
        this.allDayHRDataDAO = new AllDayHRDataDAO();
        this.aggHeartRateDAO = new AggHeartRateDAO();

        this.mTodayCalendar = Calendar.getInstance();
        this.mCurrPageCalendar = Calendar.getInstance();

        initDataManager();
    }

    /**
     * The passed selectedDate object itself is stored, not a copy, so the caller and this
     * controller share it until changeToTodayPageDate replaces it.
     */
    public AllDayHRController(FragmentActivity activity, Calendar selectedDate) {
        super(activity);
        this.workoutDAO = new WorkoutDAO();
        this.filteredHRDAO = new FilteredHRDAO();
        this.allDayHRDataDAO = new AllDayHRDataDAO();
        this.aggHeartRateDAO = new AggHeartRateDAO();

        this.mTodayCalendar = Calendar.getInstance();
        // Computed from the current instant before mTodayCalendar is reset, so both calendars take
        // the same normalised day.
        Date todayDate = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");

        if (selectedDate != null) {
            this.mCurrPageCalendar = selectedDate;
        } else {
            this.mCurrPageCalendar = Calendar.getInstance();
            this.mCurrPageCalendar.setTime(todayDate);
        }

        mTodayCalendar.setTime(todayDate);
        initDataManager();
    }

    /**
     * Must run in each constructor: retrieveRequiredData uses mRetrieveRequiredDataManager without
     * a null check.
     */
    private void initDataManager() {
        // Anonymous subclass whose two callbacks store results and route status codes to this
        // controller's hooks; each override calls super first.
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://live.vendor.example/api") {
            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String tag) {
                super.retrieveRequiredDataFailed(errorInfo, tag);

                // Any transport failure ends in the same generic server-failure dialog, whatever
                // the tag or errorInfo received.
                showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                        activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok));
            }

            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                super.retrieveRequiredDataSuccess(response);
                String heartRateToJson = "";
                // The three lists are serialised for logging before the status is checked, so they
                // are logged even when the status is not success.
                heartRateToJson = new Gson().toJson(response.getHeartRateDataList());
                Logger.info(AllDayHRController.class, "retrieveRequiredDataSuccess: hear rate> " + heartRateToJson);

                String workoutToJson = "";
                workoutToJson = new Gson().toJson(response.getWorkoutDataList());
                Logger.info(AllDayHRController.class, "retrieveRequiredDataSuccess: workout> " + workoutToJson);

                String filteredHRToJson = "";
                filteredHRToJson = new Gson().toJson(response.getFilteredHRs());
                Logger.info(AllDayHRController.class, "retrieveRequiredDataSuccess: filtered hr> " + filteredHRToJson);

                Status status = response.getStatus();

                // Only the success code persists data; the session-expiry and no-more-data codes
                // go to their hooks, and any other code shows the generic failure dialog.
                switch (status.getCode()) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:

                        // Each list is stored only when it is non-null and non-empty, in this
                        // order: all-day HR, VO2 max, workouts, filtered HR, raw heart rates.
                        if (response.getAllDayHRDataList() != null && response.getAllDayHRDataList().size() > 0) {
                            allDayHRDataDAO.insertMultipleAllDayHRData(response.getAllDayHRDataList(), true);
                        }

                        if (response.getVo2MaxDatas() != null && response.getVo2MaxDatas().size() > 0) {
                            final String vo2MaxToJson = String.valueOf(response.getFilteredHRs());
                            Logger.info(AllDayHRController.class, "retrieveRequiredDataSuccess: Vo2Max" + vo2MaxToJson);
                            new Vo2MaxDataDAO().processVo2MaxDataFromServer(response.getVo2MaxDatas());
                        }

                        if (response.getWorkoutDataList() != null && response.getWorkoutDataList().size() > 0) {
                            workoutDAO.insertMultipleWorkoutData(response.getWorkoutDataList(), true);
                        }

                        if (response.getFilteredHRs() != null && response.getFilteredHRs().size() > 0) {
                            final String filterHrToJson = String.valueOf(response.getFilteredHRs());
                            Logger.info(AllDayHRController.class, "retrieveRequiredDataSuccess: FilterHR" + filterHrToJson);
                            filteredHRDAO.insertMultipleHeartRateData(response.getFilteredHRs(), 1);
                        }
                        if (response.getHeartRateDataList() != null && response.getHeartRateDataList().size() > 0) {

                            final String heartRateToJSON = String.valueOf(response.getHeartRateDataList());
                            Logger.info(AllDayHRController.class, "retrieveRequiredDataSuccess: " + heartRateToJSON);
                            new HeartRateDAO().insertMultipleHeartRateData(response.getHeartRateDataList(), true);
                        }

                        // Called after every insert above, so an override sees the newly stored
                        // rows when it reads the DAOs.
                        onRetrieveRequiredDataSuccess(response);
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showSessionExpired();
                        break;
                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        // Passes the server's status message through unchanged.
                        showNoMoreData(status.getMessage());
                        break;
                    default:
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok));
                        break;
                }
            }
        };
    }

    //---------------------------------------------------------------------------- Mock All Day HR
    public void mockAllDayHRData() {
        // Builds one AllDayHRData record from sixteen fixed readings and inserts it marked as
        // synced; the max of 100 and min of 60 match the extremes of the list.
        String currentDateStr = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");

        List<Integer> hrList = new ArrayList<>();
        hrList.add(75);
        hrList.add(77);
        hrList.add(100);
        hrList.add(78);
        hrList.add(92);
        hrList.add(84);
        hrList.add(60);

        hrList.add(74);
        hrList.add(75);
        hrList.add(77);
        hrList.add(71);
        hrList.add(78);
        hrList.add(92);
        hrList.add(84);
        hrList.add(60);
        hrList.add(74);

        List<AllDayHRData> allDayHRDataList = new ArrayList<>();

        AllDayHRData allDayHRData = new AllDayHRData();
        allDayHRData.setDate("2018-08-10");
        allDayHRData.setTimeZone("Asia/Rangoon");

        allDayHRData.setHeartRates(hrList);
        allDayHRData.setMaxHR(100);
        allDayHRData.setMinHR(60);
        allDayHRData.setAvgHR(80);
        allDayHRData.setUserMaxHR(120);
        allDayHRData.setSynched(1);

        allDayHRDataList.add(allDayHRData);

        allDayHRDataDAO.insertMultipleAllDayHRData(allDayHRDataList, true);
    }

    //---------------------------------------------------------------------------- All Day HR Data Processing
    public AllDayHRData getAllDayHRDataByDate(String inputDate) {
        // Takes the date in the form the DAO stores; checkRequireData checks presence with the
        // yyyy-MM-dd prefix of a timestamp.
        return allDayHRDataDAO.getAllDayHRDataByDate(inputDate);
    }

    public List<Integer> getIntervalDurationOfZone(int zoneIndex) {
        // Delegates to the filtered-HR store, which holds the per-zone interval durations.
        return filteredHRDAO.getZoneDuration(zoneIndex);
    }

    /**
     * Tells whether the cursor time falls inside workout index. It returns index when the cursor
     * is inside [start, start + duration], -2 when index is the last workout and the cursor is
     * past its end, and -1 otherwise. For example, a start of 1,000,000 ms and a duration of 600 s
     * give an end of 1,600,000. A cursor at 1,300,000 then returns the index, and a cursor at
     * 1,700,000 on the last workout returns -2. index must be a valid position in the list.
     */
    public Integer checkAllDayHRWorkout(long currentCursorTime, int index, List<WorkoutData> workoutDataList) {
        // Boxed copy used only in the log line.
        Integer temp = index;
        int size = workoutDataList.size();
        Logger.info(AllDayHRFragment.class, "#Workout index:" + temp + "," + size);

        int duration = workoutDataList.get(index).getDuration();
        Long startDate;
        try {
            // Start dates come either as epoch milliseconds or as ISO text. In the ISO case the
            // first 19 characters, "yyyy-MM-ddTHH:mm:ss", are parsed and any zone or fraction
            // suffix is ignored, so the text must be at least 19 characters long.
            startDate = Long.parseLong(workoutDataList.get(index).getStartDate());
        } catch (NumberFormatException e) {
            startDate = GeneralUtil.dateToMilliSecond(workoutDataList.get(index).getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // The end is derived with Calendar.add in seconds; both bounds are inclusive in the test
        // below.
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(startDate);
        endDate.add(Calendar.SECOND, duration);
        Long endD = endDate.getTimeInMillis();

        if (currentCursorTime >= startDate && currentCursorTime <= endD) {
            // cursor lies within this workout
            String startDateStr = workoutDataList.get(index).getStartDate();
            Logger.info(AllDayHRFragment.class, "workout found: " + startDateStr + ", index: " + index);
        } else if (index == workoutDataList.size() - 1 && currentCursorTime > endD) {
            //end conditon of workout; seemed like the last workout of sequence
            index = -2;
        } else {
            index = -1;
        }
        return index;
    }

    public int getMaxHR(Integer workoutID) {
        // Reads the stored maximum for one workout straight from the filtered-HR store.
        return filteredHRDAO.getMaxHrByWorkoutID(workoutID);
    }

    public float getMinRHR(String selectedDate) {
        // The three RHR getters take the same date key and differ only in the aggregate the DAO
        // returns.
        return aggHeartRateDAO.getMinRHRDailyData(selectedDate);
    }

    public float getMaxRHR(String selectedDate) {
        return aggHeartRateDAO.getMaxRHRDailyData(selectedDate);
    }

    public float getAvgRHR(String selectedDate) {
        return aggHeartRateDAO.getAvgRHRDailyData(selectedDate);
    }

    public int getLastHeartRateBefore(String dateTime) {
        // The DAO value is narrowed to int by the cast.
        return (int) aggHeartRateDAO.getRHRDailyRecord(dateTime);
    }

    /**
     * Integer mean of the stored per-workout readings. The JSON array is read as strings and each
     * one is parsed with Integer.valueOf. For example, ["70","75","81"] sums to 226, and 226 / 3
     * gives 75 with the remainder dropped. A null or empty array gives 0, and a non-numeric entry
     * throws NumberFormatException.
     */
    public int getAverageHeartRate(Integer workoutID) {
        int totalHR = 0;
        String filteredHRJson = filteredHRDAO.getHrStringByWorkoutID(workoutID);
        String[] array = (new Gson()).fromJson(filteredHRJson, String[].class);
        int average = 0;
        if (array != null && array.length > 0) {
            int arrLength = array.length;
            for (String hr : array) {
                totalHR += Integer.valueOf(hr);
            }
            average = totalHR / arrLength;
        }
        return average;
    }

    //----------------------------------------------------------------------------- Processing Workout Data For Line View
    public boolean checkWorkoutIDInFilterHr(int workoutID) {
        // Checks the filtered-HR store, whereas checkWorkoutID below checks the workout store.
        return filteredHRDAO.checkWorkoutID(workoutID);
    }

    public boolean checkWorkoutID(int workoutID) {
        // The workout DAO takes the ID as a string.
        return workoutDAO.checkWorkoutID(Integer.toString(workoutID));
    }

    public WorkoutData getWorkoutData(Integer workoutID) {
        return workoutDAO.getWorkoutDataByID(workoutID);
    }

    public WorkoutData getWorkoutData(String searchValue) {
        // Overload chosen by argument type: a String is treated as a date search value, an Integer
        // as a workout ID.
        return workoutDAO.getWorkoutByDate(searchValue);
    }

    /**
     * Raises any duration of up to minWorkoutHour to exactly that length and returns longer ones
     * unchanged, so the result is not a multiple of an hour. For example, 1200 becomes 1200 + 2400
     * = 3600, 3600 stays 3600, and 4000 stays 4000.
     */
    public int roundIntoHour(int totalDuration) {
        int fullHour = minWorkoutHour * 60 * 60;
        if (totalDuration <= fullHour) {
            return totalDuration + (fullHour - totalDuration);

        }
        return totalDuration;

    }

    /**
     * Clips the durations of workouts that extend outside the page window. It changes the
     * WorkoutData objects in place and returns a new list holding those same objects in the same
     * order. A workout that starts before currentPageFirstTime and ends after it keeps only the
     * part after the page start. For example, a 3600 s workout starting 1800 s before the page
     * start is cut to 1800 s. A workout that starts after the page start and ends after
     * userWakeUpTime is cut to end at wake-up. A start exactly equal to currentPageFirstTime
     * matches neither strict test and is left unchanged.
     */
    public List<WorkoutData> checkCrossDayWorkout(List<WorkoutData> tempWorkoutDataList, Long currentPageFirstTime, Long userWakeUpTime) {
        List<WorkoutData> resultWorkoutList = new ArrayList<>();
        for (int i = 0; i < tempWorkoutDataList.size(); i++) {
            WorkoutData workoutData = tempWorkoutDataList.get(i);

            Long startDate;
            try {
                startDate = Long.parseLong(workoutData.getStartDate());
            } catch (NumberFormatException e) {
                startDate = GeneralUtil.dateToMilliSecond(workoutData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
            }

            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(startDate);
            endDate.add(Calendar.SECOND, workoutData.getDuration());
            Long endD = endDate.getTimeInMillis();

            if (startDate < currentPageFirstTime && endD > currentPageFirstTime) {
                // Millisecond differences are divided by 1000 to give seconds, matching the unit
                // getDuration uses in the Calendar.SECOND arithmetic above.
                workoutData.setDuration((int) ((endD - currentPageFirstTime) / 1000));
            } else if (startDate > currentPageFirstTime && endD > userWakeUpTime) {
                workoutData.setDuration((int) ((userWakeUpTime - startDate) / 1000));
            }

            resultWorkoutList.add(workoutData);
        }
        return resultWorkoutList;
    }

    /**
     * Workouts longer than minWorkoutHour pass through as single items with their raw duration.
     * Shorter ones are collected in tempWorkoutBuffer, which is flushed just before the next long
     * workout, so the output keeps input order. A flush walks the buffer: neighbours within an
     * hour of each other join a run, a larger gap closes the run, and every emitted run or lone
     * entry goes through roundIntoHour. For example, a buffer holding A (10:00, 1200 s), B (10:30,
     * 600 s) and C (13:00, 900 s) yields A's start with 3600 s for A and B together, then C's
     * start with 3600 s.
     */
    public List<WorkoutLineItem> groupWorkoutWithShortDuration(String selectedDate, List<WorkoutData> tempWorkoutDataList) {
        List<WorkoutLineItem> resultLineItemList = new ArrayList<>();
        List<WorkoutData> tempWorkoutBuffer = new ArrayList<>();

        for (int i = 0; i < tempWorkoutDataList.size(); i++) {
            WorkoutData workoutData = tempWorkoutDataList.get(i);
            if (workoutData.getDuration() > minWorkoutHour * 60 * 60) {
                if (!(tempWorkoutBuffer.isEmpty())) {
                    String currentDate = "";
                    int totalDuration = 0;
                    for (int j = 0; j < tempWorkoutBuffer.size(); j++) {
                        if (j < tempWorkoutBuffer.size() - 1) {
                            String currStartDate = tempWorkoutBuffer.get(j).getStartDate();
                            int workoutDuration = tempWorkoutBuffer.get(j).getDuration();
                            String nextStartDate = tempWorkoutBuffer.get(j + 1).getStartDate();
                            int nextWorkoutDuration = tempWorkoutBuffer.get(j + 1).getDuration();
                            // A gap of more than an hour after entry j closes it as a rounded
                            // item, alone or as the end of the open run.
                            if (hasWorkoutGap(selectedDate, currStartDate, workoutDuration, nextStartDate, nextWorkoutDuration)) {
                                // No run is open, so entry j is emitted alone; otherwise j is the
                                // last member of the open run, whose date comes from the run's
                                // first entry.
                                if (currentDate.isEmpty() || totalDuration == 0) {
                                    WorkoutLineItem finalLineItem = new WorkoutLineItem();
                                    finalLineItem.setDate(tempWorkoutBuffer.get(j).getStartDate());
                                    finalLineItem.setDuration(roundIntoHour(tempWorkoutBuffer.get(j).getDuration()));
                                    resultLineItemList.add(finalLineItem);
                                } else {
                                    int finalDuration = totalDuration + tempWorkoutBuffer.get(j).getDuration();
                                    WorkoutLineItem finalLineItem = new WorkoutLineItem();
                                    finalLineItem.setDate(currentDate);
                                    finalLineItem.setDuration(roundIntoHour(finalDuration));
                                    resultLineItemList.add(finalLineItem);
                                    currentDate = "";
                                    totalDuration = 0;
                                }
                            } else {
                                // No gap after j: the run's date is taken from its first entry,
                                // and the durations are added together.
                                if (currentDate.isEmpty()) {
                                    currentDate = tempWorkoutBuffer.get(j).getStartDate();
                                }
                                totalDuration += tempWorkoutBuffer.get(j).getDuration();
                            }
                        } else {
                            System.out.println(currentDate + "," + tempWorkoutBuffer.get(j).getStartDate() + "buffer last index " + j + "," + totalDuration + "," + tempWorkoutBuffer.get(j).getDuration());
                            // The last buffered entry always joins whatever run is open, and the
                            // run is emitted without a gap test because it has no successor.
                            if (totalDuration == 0) {
                                totalDuration = tempWorkoutBuffer.get(j).getDuration();
                            } else {
                                totalDuration += tempWorkoutBuffer.get(j).getDuration();
                            }
                            if (currentDate.isEmpty()) {
                                currentDate = tempWorkoutBuffer.get(j).getStartDate();
                            }

                            WorkoutLineItem finalLineItem = new WorkoutLineItem();
                            finalLineItem.setDuration(roundIntoHour(totalDuration));
                            finalLineItem.setDate(currentDate);
                            resultLineItemList.add(finalLineItem);
                            //reset buffer
                            tempWorkoutBuffer.clear();
                            currentDate = "";
                            totalDuration = 0;
                        }
                    }
                }
                // The long workout is added after the flush, without roundIntoHour, so its
                // duration stays exact.
                WorkoutLineItem finalLineItem = new WorkoutLineItem();
                finalLineItem.setDuration(workoutData.getDuration());
                finalLineItem.setDate(workoutData.getStartDate());
                resultLineItemList.add(finalLineItem);
            } else {
                tempWorkoutBuffer.add(workoutData);
            }
        }
        // Short workouts left after the last long one are flushed with the same rules as above.
        if (!(tempWorkoutBuffer.isEmpty())) {
            String currentDate = "";
            int totalDuration = 0;
            for (int j = 0; j < tempWorkoutBuffer.size(); j++) {
                if (j < tempWorkoutBuffer.size() - 1) {

                    String currStartDate = tempWorkoutBuffer.get(j).getStartDate();
                    int workoutDuration = tempWorkoutBuffer.get(j).getDuration();
                    String nextStartDate = tempWorkoutBuffer.get(j + 1).getStartDate();
                    int nextWorkoutDuration = tempWorkoutBuffer.get(j + 1).getDuration();
                    if (hasWorkoutGap(selectedDate, currStartDate, workoutDuration, nextStartDate, nextWorkoutDuration)) {
                        if (currentDate.isEmpty() || totalDuration == 0) {
                            WorkoutLineItem finalLineItem = new WorkoutLineItem();
                            finalLineItem.setDate(tempWorkoutBuffer.get(j).getStartDate());
                            finalLineItem.setDuration(roundIntoHour(tempWorkoutBuffer.get(j).getDuration()));
                            resultLineItemList.add(finalLineItem);

                        } else {
                            int finalDuration = totalDuration + tempWorkoutBuffer.get(j).getDuration();
                            WorkoutLineItem finalLineItem = new WorkoutLineItem();
                            finalLineItem.setDate(currentDate);
                            finalLineItem.setDuration(roundIntoHour(finalDuration));
                            resultLineItemList.add(finalLineItem);
                            currentDate = "";
                            totalDuration = 0;
                        }
                    } else {
                        if (currentDate.isEmpty()) {
                            currentDate = tempWorkoutBuffer.get(j).getStartDate();
                        }
                        totalDuration += tempWorkoutBuffer.get(j).getDuration();
                    }
                } else {
                    if (totalDuration == 0) {
                        totalDuration = tempWorkoutBuffer.get(j).getDuration();
                    } else {
                        totalDuration += tempWorkoutBuffer.get(j).getDuration();
                    }
                    if (currentDate.isEmpty()) {
                        currentDate = tempWorkoutBuffer.get(j).getStartDate();
                    }
                    WorkoutLineItem finalLineItem = new WorkoutLineItem();
                    finalLineItem.setDuration(roundIntoHour(totalDuration));
                    finalLineItem.setDate(currentDate);
                    resultLineItemList.add(finalLineItem);
                    currentDate = "";
                    totalDuration = 0;
                    tempWorkoutBuffer.clear();
                }
            }
        }


        return resultLineItemList;
    }

    /**
     * Converts each time to a 5-minute point of its day, (hour * 60 + minute) / 5, which runs from
     * 0 to 287. The result is true only when the next workout starts more than minWorkoutHour
     * worth of points after this one ends. Only the time of day is used, so when the next start
     * falls after midnight its point is small and the difference is negative. For example, an end
     * at 23:50 (point 286) and a next start at 01:30 (point 18) give -268, which is no gap.
     */
    public boolean hasWorkoutGap(String selectedDate, String startDate, int duration, String nextStartDate, int nextWorkoutDuration) {
        boolean hasGap = false;
        Long currentDT;
        Long nextStartDT;
        try {
            // Both timestamps are parsed as epoch milliseconds first, and the ISO fallback parses
            // both; one numeric and one ISO string send both to the ISO branch.
            currentDT = Long.parseLong(startDate);
            nextStartDT = Long.parseLong(nextStartDate);
        } catch (NumberFormatException e) {
            currentDT = GeneralUtil.dateToMilliSecond(startDate.substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
            nextStartDT = GeneralUtil.dateToMilliSecond(nextStartDate.substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
        }

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(GeneralUtil.getParsedDate(selectedDate, "yyyy-MM-dd"));
        currentCalendar.setTimeInMillis(currentDT);
        //Start here
        int startTimePoint = ((currentCalendar.get(Calendar.HOUR_OF_DAY) * 60) + currentCalendar.get(Calendar.MINUTE)) / 5;

        //to Caculate End Time
        currentCalendar.add(Calendar.SECOND, duration);
        int endTimePoint = ((currentCalendar.get(Calendar.HOUR_OF_DAY) * 60) + currentCalendar.get(Calendar.MINUTE)) / 5;

        //for the next one
        currentCalendar.setTimeInMillis(nextStartDT);
        int nextTimePoint = ((currentCalendar.get(Calendar.HOUR_OF_DAY) * 60) + currentCalendar.get(Calendar.MINUTE)) / 5;
        currentCalendar.add(Calendar.SECOND, nextWorkoutDuration);
        int nextEndTimePoint = ((currentCalendar.get(Calendar.HOUR_OF_DAY) * 60) + currentCalendar.get(Calendar.MINUTE)) / 5;
        // With minWorkoutHour 1 the threshold is 12 points. An end at 10:20 (point 124) and a next
        // start at 11:25 (point 137) differ by 13, which is a gap; a next start at 11:20 (point
        // 136) differs by 12, which is not.
        hasGap = nextTimePoint - endTimePoint > (minWorkoutHour * 60 / 5) ? true : hasGap;

        return hasGap;
    }

    /**
     * Assigns grid start and end points to each line item and merges consecutive items whose gap
     * is within the one-hour threshold. The end point is the start point plus duration / 300 with
     * the remainder dropped, for example 10:00 gives point 120 and 3600 s adds 12, so the end
     * point is 132. A merged item takes the date and start point of its first member and the end
     * point of its last member, and its duration is the sum of all members.
     */
    public List<WorkoutLineItem> groupWorkoutWithShortGap(String selectedDate, List<WorkoutLineItem> workouts) {

        //final list
        List<WorkoutLineItem> finalList = new ArrayList<>();
        List<WorkoutLineItem> buffer = new ArrayList<>();

        String currentDate = selectedDate;

        for (int i = 0; i < workouts.size(); i++) {
            WorkoutLineItem item = workouts.get(i);
            Long workoutStartDate;
            try {
                workoutStartDate = Long.parseLong(item.getDate());
            } catch (NumberFormatException e) {
                workoutStartDate = GeneralUtil.dateToMilliSecond(item.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(GeneralUtil.getParsedDate(selectedDate, "yyyy-MM-dd"));
            int currPageDay = cal.get(Calendar.DATE);

            cal.setTimeInMillis(workoutStartDate);
            int startTimePoint;
            // Only day-of-month is compared. A workout dated earlier in the page's month gets
            // start point 4, and a start on the last day of the previous month compares as later
            // than the page day and uses its time of day.
            if (cal.get(Calendar.DATE) < currPageDay) {
                startTimePoint = 4;
            } else {
                cal.setTimeInMillis(workoutStartDate);
                startTimePoint = ((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE)) / 5;
            }

            //to Caculate End Time
            cal.add(Calendar.SECOND, item.getDuration());
            int endTimePoint = (item.getDuration() / (5 * 60)) + startTimePoint;

            if (i < workouts.size() - 1) {
                Long nextWorkoutStartDate;
                try {
                    nextWorkoutStartDate = Long.parseLong(workouts.get(i + 1).getDate());
                } catch (NumberFormatException e) {
                    nextWorkoutStartDate = GeneralUtil.dateToMilliSecond(workouts.get(i + 1).getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
                }

                cal.setTimeInMillis(nextWorkoutStartDate);
                int nextTimePoint = ((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE)) / 5;
                int currentWorkoutEndTimePoint = (item.getDuration() / (5 * 60)) + startTimePoint;

                //cross day compromise
                int timeGap = currentWorkoutEndTimePoint > nextTimePoint ? 13 : nextTimePoint - currentWorkoutEndTimePoint;

                // When the current end point lies past the next start point, timeGap is fixed at
                // 13, one more than the 12-point threshold, so the two items stay apart. For
                // example, an end at 132 and a next start at 150 give 18, which closes the item; a
                // next start at 140 gives 8, which buffers it.
                if (timeGap > minWorkoutHour * 60 / 5) {
                    // The current item closes the buffered run. Its own fields are overwritten
                    // with the merged values and it is the only object added to finalList, so the
                    // other buffered items are dropped. For example, A (120 to 132, 3600 s)
                    // followed by B (135 to 147, 3600 s) with a large gap after B becomes one item
                    // from 120 to 147 with 7200 s and A's date.
                    if (!(buffer.isEmpty())) {
                        item.setStartPoint(startTimePoint);
                        item.setEndPoint(endTimePoint);
                        buffer.add(item);

                        int totalDuration = 0;
                        int currentStartPoint = 0;
                        int currentEndPoint = 0;
                        currentDate = "";
                        for (int j = 0; j < buffer.size(); j++) {
                            if (currentDate.isEmpty()) {
                                currentDate = buffer.get(j).getDate();
                                currentStartPoint = buffer.get(j).getStartPoint();
                            }
                            totalDuration += buffer.get(j).getDuration();
                            currentEndPoint = buffer.get(j).getEndPoint();
                        }
                        item.setStartPoint(currentStartPoint);
                        item.setEndPoint(currentEndPoint);
                        item.setDuration(totalDuration);
                        item.setDate(currentDate);
                        buffer.clear();
                        finalList.add(item);
                    } else {
                        // A gap with nothing buffered: the item stands alone with its own points.
                        item.setStartPoint(startTimePoint);
                        item.setEndPoint(endTimePoint);
                        finalList.add(item);
                    }
                } else {
                    // A short gap to the next item: this item is held until a large gap or the end
                    // of the list closes the run.
                    item.setStartPoint(startTimePoint);
                    item.setEndPoint(endTimePoint);
                    buffer.add(item);
                }
            } else {
                // The last item has no successor, so any open run is closed with it without a gap
                // test.
                if (!(buffer.isEmpty())) {
                    item.setStartPoint(startTimePoint);
                    item.setEndPoint(endTimePoint);
                    buffer.add(item);

                    int totalDuration = 0;
                    int currentStartPoint = 0;
                    int currentEndPoint = 0;
                    currentDate = "";
                    for (int j = 0; j < buffer.size(); j++) {
                        if (currentDate.isEmpty()) {
                            currentDate = buffer.get(j).getDate();
                            currentStartPoint = buffer.get(j).getStartPoint();
                        }
                        totalDuration += buffer.get(j).getDuration();
                        currentEndPoint = buffer.get(j).getEndPoint();
                    }
                    item.setStartPoint(currentStartPoint);
                    item.setEndPoint(currentEndPoint);
                    item.setDuration(totalDuration);
                    item.setDate(currentDate);
                    buffer.clear();
                    finalList.add(item);
                } else {
                    item.setStartPoint(startTimePoint);
                    item.setEndPoint(endTimePoint);
                    finalList.add(item);
                }
            }
        }
        return finalList;
    }

    /**
     * Groups the workouts without trimming them to the page window first.
     */
    public List<WorkoutLineItem> getWorkoutLineDataList(String fromDate, List<WorkoutData> filteredWorkout) {
        List<WorkoutLineItem> tempList = groupWorkoutWithShortDuration(fromDate, filteredWorkout);
        return groupWorkoutWithShortGap(fromDate, tempList);
    }

    public List<WorkoutLineItem> getWorkoutLineDataList(String selectedDate, List<WorkoutData> tempList, Long currentPageFirstTime, Long userWakeUpTime) {
        // The trimming changes the durations of the caller's WorkoutData objects before grouping.
        List<WorkoutData> handleCrossDayWorkoutList = checkCrossDayWorkout(tempList, currentPageFirstTime, userWakeUpTime);

        List<WorkoutLineItem> resultLineItemList = groupWorkoutWithShortDuration(selectedDate, handleCrossDayWorkoutList);
        return groupWorkoutWithShortGap(selectedDate, resultLineItemList);
    }

    /**
     * Loads the workouts of fromDate, from 00:00:00 to 23:59:59, for one product code. The code
     * comes from the cached current tracker, or else from the first ownership flag that is true on
     * a copy of the cached user; if no flag is true it stays null. When hasCrossDayDurtion is set,
     * workouts of the following day found by getWorkoutListByStartDate are placed before the
     * current day's.
     */
    public List<WorkoutData> getWorkoutDataList(String fromDate, boolean hasCrossDayDurtion) {

        Calendar cal = Calendar.getInstance();

        cal.setTime(GeneralUtil.getParsedDate(fromDate, "yyyy-MM-dd"));
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
        String fromDate_currentDay = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        // Adding one day and then subtracting one second moves midnight to 23:59:59 of the same
        // day.
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.SECOND, -1);
        String endDate_currentDay = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        String productCode = null;
        if (IxsanexCache.getInstance().getCurrentTracker() != null) {
            productCode = IxsanexCache.getInstance().getCurrentTracker().getProductCode();
        }

        IxsanexUser user = null;
        try {
            // A copy is read so the flag checks work on a snapshot of the cached user; a failed
            // clone is only printed.
            user = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (productCode == null) {
            // Fallback order matters: the first flag that is true decides the code, even if later
            // flags are also true.
            if (user.isHadSpurPlus()) {
                productCode = "AX-H100-02";
            } else if (user.isHadSpur()) {
                productCode = "AX-H100";
            } else if (user.isHadGlo()) {
                productCode = "AX-B100-00";
            } else if (user.isHadSpark()) {
                productCode = "AX-H200-01";
            } else if (user.isHadSparkPlus()) {
                productCode = "AX-H200-02";
            }
        }


        List<WorkoutData> tempList = workoutDAO.getWorkoutList(fromDate_currentDay, endDate_currentDay, productCode);

        if (hasCrossDayDurtion) {
            // cal is at 23:59:59 of fromDate here. Resetting it to midnight and adding one day
            // gives the next day's 00:00:00, and the following add and subtract give its 23:59:59.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
            cal.add(Calendar.DATE, 1);
            String fromDate_nextDay = GeneralUtil.getDateFromMillis(cal.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
            cal.add(Calendar.DATE, 1);
            cal.add(Calendar.SECOND, -1);
            String endDate_nextDay = GeneralUtil.getDateFromMillis(cal.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
            // The query also receives the current day's yyyy-MM-dd, the first 10 characters of its
            // start string.
            List<WorkoutData> tempNextDayLust = workoutDAO.getWorkoutListByStartDate(fromDate_currentDay.substring(0, 10), fromDate_nextDay, endDate_nextDay, productCode);
            // addAll puts the current day's workouts after the next-day ones in the combined list.
            tempNextDayLust.addAll(tempList);
            tempList = tempNextDayLust;
        }

        final String jsonStr = new Gson().toJson(tempList);
        Logger.info(AllDayHRController.class, "check list: " + jsonStr);

        return tempList;
    }

    public Float getMaxWorkoutID() {
        // The workout DAO returns the ID bound as a Float here and in getMinWorkoutID.
        return workoutDAO.getMaxWorkoutID();
    }

    public Float getMinWorkoutID() {
        return workoutDAO.getMinWorkoutID();
    }

    /**
     * Reads a workout's stored readings as a list of integers. Gson with the raw ArrayList class
     * keeps JSON strings as String and turns JSON numbers into Double, so the stored array must
     * hold strings such as ["72","75"] for the String loop below to work. A null parse result
     * gives an empty list.
     */
    public List<Integer> getHeartRateList(Integer workoutID) {
        List<Integer> heartRateList = new ArrayList<>();
        Integer hrItem;

        String filteredHRJson = filteredHRDAO.getHrStringByWorkoutID(workoutID);
        List<String> tempStrHRList = (new Gson()).fromJson(filteredHRJson, ArrayList.class);

        if (tempStrHRList != null) {
            for (String strHR : tempStrHRList) {
                hrItem = Integer.valueOf(strHR);
                heartRateList.add(hrItem);
            }
        }

        return heartRateList;
    }

    /**
     * Cuts a workout's readings down to the part inside [currentPageFirstTime, userWakeUpTime].
     * Each reading is assumed to cover max(1, duration / readings) seconds. A workout that lies
     * fully inside the window returns the input list itself, while the clipped cases return views
     * of a copy. For example, a 3600 s workout with 720 readings gives 5 s per reading. A start
     * 1200 s before the page start skips 240 readings and keeps 480, and wake-up 1800 s after the
     * start keeps the first 360. Other out-of-window cases return an empty list.
     */
    public List<Integer> processHearRateList(List<Integer> heartRateList, Long currentPageFirstTime, Long userWakeUpTime, WorkoutData currWorkoutData) {
        Long workoutFirstTime;
        try {
            workoutFirstTime = Long.parseLong(currWorkoutData.getStartDate());
        } catch (NumberFormatException e) {
            workoutFirstTime = GeneralUtil.dateToMilliSecond(currWorkoutData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // Duration is in seconds and the times are in milliseconds, hence the factor 1000.
        Long workoutLastTime = workoutFirstTime + currWorkoutData.getDuration() * 1000;

        List<Integer> tempWorkoutHrList;
        if (workoutFirstTime >= currentPageFirstTime && workoutLastTime <= userWakeUpTime) {
            tempWorkoutHrList = heartRateList;
        } else {
            List<Integer> tempHrList;
            String startTimeStr = String.valueOf(workoutFirstTime);
            String endTimeStr = String.valueOf(workoutLastTime);
            String durationStr = String.valueOf(currWorkoutData.getDuration());
            Logger.debug(AllDayHRFragment.class, startTimeStr + "#TotalDuration# " + endTimeStr + "," + durationStr);
            // heartRateList must be non-empty on this path, because its size divides the duration.
            int durationEachHrArr = Math.max(1, currWorkoutData.getDuration() / heartRateList.size());
            Logger.debug(AllDayHRFragment.class, currWorkoutData.getStartDate() + "###secPerPoint: " + durationEachHrArr);
            String w_Date = currWorkoutData.getStartDate();
            String date_1 = String.valueOf(workoutFirstTime);
            String date_2 = String.valueOf(currentPageFirstTime);
            Logger.debug(AllDayHRFragment.class, w_Date + "#have workout: duration " + date_1 + "," + date_2);

            tempHrList = new ArrayList<>();
            // Copying first means the views returned below are backed by this copy, not by the
            // caller's list.
            tempHrList.addAll(heartRateList);

            tempWorkoutHrList = new ArrayList<>();
            if (workoutFirstTime < currentPageFirstTime && workoutLastTime > currentPageFirstTime) { // workout started on the previous day
                Long tempDuration = currentPageFirstTime - workoutFirstTime;
                int startCount = (int) (tempDuration / 1000) / durationEachHrArr;
                int endCount = (int) (tempDuration / 1000) / durationEachHrArr;
                Logger.debug(AllDayHRFragment.class, "###checking: " + tempDuration + ", " + startCount + ", " + endCount);
                tempWorkoutHrList = tempHrList.subList(startCount, tempHrList.size());
            } else if (workoutFirstTime > currentPageFirstTime && workoutLastTime > userWakeUpTime) {
                Long tempDuration = userWakeUpTime - workoutFirstTime;
                int m_value = (int) (tempDuration / 1000) / durationEachHrArr;
                int endCount = (int) (tempDuration / 1000) / durationEachHrArr;
                Logger.debug(AllDayHRFragment.class, "###checking: " + tempDuration + ", " + m_value + ", " + endCount);
                // Math.min keeps the end index within the list when wake-up falls after the last
                // recorded reading.
                tempWorkoutHrList = tempHrList.subList(0, Math.min(endCount, tempHrList.size()));
            }
            int hrListSize = tempWorkoutHrList.size();
            Logger.debug(AllDayHRFragment.class, "###checking tempWorkoutHrList: " + hrListSize);

            final String hrListToJson = new Gson().toJson(tempWorkoutHrList);
            Logger.debug(AllDayHRFragment.class, "###checking tempWorkoutHrList: " + hrListToJson);
        }

        return tempWorkoutHrList;
    }

    //---------------------------------------------------------------------------- Functions - RequiredDataManager
    public void retrieveRequiredData(FragmentActivity activity, List<RequiredData> requiredDataList) {
        if (activity == null || !GeneralUtil.getInstance().isOnline(activity)) {
            onNetworkFailed();
        } else {
            mRetrieveRequiredDataManager.retrieveRequiredDatas(requiredDataList);
        }
    }

    /**
     * Both branches build the same midnight-to-23:59:59 range of the page date; nextRecord only
     * travels into the requests. A request is added for all-day HR when none is stored for the
     * page day, and for workouts when none ends within the range. Each request has the page date
     * as both its start and end date, and the list is empty when both kinds of data are already
     * stored.
     */
    public List<RequiredData> checkRequireData(boolean nextRecord) {

        List<RequiredData> requiredDataList = new ArrayList<>();
        String startDateStr;
        String endDateStr;

        Calendar calendar = Calendar.getInstance();
        if (nextRecord) {
            calendar.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
            calendar.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH), mCurrPageCalendar.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
            startDateStr = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.SECOND, -1);
            endDateStr = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        } else {
            calendar.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
            calendar.set(mCurrPageCalendar.get(Calendar.YEAR), mCurrPageCalendar.get(Calendar.MONTH), mCurrPageCalendar.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
            startDateStr = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.SECOND, -1);
            endDateStr = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        }
        // The first 10 characters of the end timestamp give the yyyy-MM-dd day key.
        boolean hasAllDayHR = allDayHRDataDAO.checkAllDayHRDataByDate(endDateStr.substring(0, 10));
        boolean hasWorkout = workoutDAO.checkWorkoutDataByEndDate(startDateStr, endDateStr);
        Logger.debug(AllDayHRController.class, "require data: allDayHR" + hasAllDayHR + "workoutData" + hasWorkout);
        if (!hasAllDayHR) {
            RequiredData allDayHRData = new RequiredData();
            allDayHRData.setDataType(RequiredDataType.AllDayHRData);
            String selectedDate = GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");
            allDayHRData.setStartDate(selectedDate);
            allDayHRData.setEndDate(selectedDate);
            allDayHRData.setNextRecord(nextRecord);
            requiredDataList.add(allDayHRData);
        }

        if (!hasWorkout) {
            RequiredData workoutData = new RequiredData();
            workoutData.setDataType(RequiredDataType.WorkoutData);
            String selectedDate = GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(), "yyyy-MM-dd");
            workoutData.setStartDate(selectedDate);
            workoutData.setEndDate(selectedDate);
            workoutData.setNextRecord(nextRecord);
            requiredDataList.add(workoutData);
        }

        return requiredDataList;
    }

    public void updateAllDayHR(AllDayHRData allDayHRData) {
        // Writes an edited record back through the same store that the server results are inserted
        // into.
        allDayHRDataDAO.updateAllDayHRData(allDayHRData);
    }

    /**
     * Empty hook methods follow. They are called by retrieveRequiredData, the server callbacks and
     * the navigation methods, and do nothing unless overridden.
     */
    public void onNetworkFailed() {
    }

    public void showNoMoreData(String message) {
    }

    public void showSessionExpired() {
    }

    public void showErrorDialog(ErrorInfo errorInfo, String errorBtnMessage) {
    }

    public void disableRightArrow() {
    }

    //---------------------------------------------------------------------------- Functions - Selected Date
    public Boolean hasNextRecord(Calendar selectedSyncedDateCalendar) {
        // Returns false and disables the right arrow only for today's date; past and future dates
        // both return true.
        if (isToday(selectedSyncedDateCalendar)) {
            disableRightArrow();
            return false;
        }

        return true;
    }

    public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String tag) {
    }

    /**
     * Hook called after a success response has been stored.
     */
    public void onRetrieveRequiredDataSuccess(GeneralResponse response) {
    }

    public boolean isToday(Calendar cal) {
        // Compares date, month and year only, so the time of day is ignored; each calendar reads
        // its fields in its own time zone.
        return cal.get(Calendar.DATE) == mTodayCalendar.get(Calendar.DATE)
                && cal.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)
                && cal.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR);
    }

    public String changeToYesterdayPageDate() {
        // The day-of-month is logged before and after the helper call so that any change it makes
        // to mCurrPageCalendar shows in the log.
        int currDay = mCurrPageCalendar.get(Calendar.DATE);
        Logger.debug(AllDayHRController.class, currDay + "current data");
        currPageDate = GeneralUtil.getYesterdayDateString(mCurrPageCalendar, activity);
        int yesterDay = mCurrPageCalendar.get(Calendar.DATE);
        Logger.debug(AllDayHRController.class, yesterDay + "yesterday data");

        return GeneralUtil.validateDashboardDate(currPageDate, activity);
    }

    public String changeToTommorowPageDate() {
        // On today's page, moving forward re-selects today and disables the right arrow instead of
        // going to a future day.
        if (isToday(mCurrPageCalendar)) {
            disableRightArrow();
            currPageDate = changeToTodayPageDate();
        } else {
            currPageDate = GeneralUtil.getTomorrowDateString(mCurrPageCalendar, activity);
        }

        Logger.debug(AllDayHRController.class, "current date :" + currPageDate);
        return GeneralUtil.validateDashboardDate(currPageDate, activity);
    }

    public String changeToTodayPageDate() {
        try {
            // The page calendar is replaced with a new instance, so a Calendar passed to the
            // constructor is no longer shared; any exception here returns an empty string.
            mCurrPageCalendar = Calendar.getInstance();
            Date todayDate = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
            mCurrPageCalendar.setTime(todayDate);
            currPageDate = GeneralUtil.getTodayDateString(mCurrPageCalendar, activity);

            return GeneralUtil.validateDashboardDate(currPageDate, activity);
        } catch (Exception e) {
            Logger.info(AllDayHRController.class, "Today date exception...");
            return "";
        }
    }

    public String getCurrentDateString() {
        try {
            // Formats the current page date without moving it; a failure is logged and gives an
            // empty string.
            currPageDate = GeneralUtil.getTodayDateString(mCurrPageCalendar, activity);
            return GeneralUtil.validateDashboardDate(currPageDate, activity);
        } catch (Exception e) {
            Logger.info(AllDayHRController.class, "Today date exception...");
            return "";
        }
    }

    /**
     * @param cal:      Calendar value
     * @param isGoLeft: if true, it will return the left(previous) day calendar, else it will return right (next day) calendar.
     */
    public Calendar getPrevNextDate(Calendar cal, boolean isGoLeft) {
        // Works on a clone so the caller's calendar is not changed; Calendar.add carries across
        // month and year ends, so going left from the first of a month gives the last day of the
        // previous month.
        Calendar returnCal = (Calendar) cal.clone();
        if (isGoLeft) {
            returnCal.add(Calendar.DATE, -1);
        } else {
            returnCal.add(Calendar.DATE, 1);
        }
        return returnCal;
    }
}
