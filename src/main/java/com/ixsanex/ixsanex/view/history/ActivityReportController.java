/*
 * Fetches workout records from a server, either for one date or for a two-day window next to a
 * given day. It stores each returned vo2max, workout, filtered heart-rate and raw heart-rate list
 * through the DAOs, then calls hooks that are empty here. The other public methods read back from
 * the DAOs or compute report values such as intensity minutes, vo2max percentage, and average and
 * max heart rate. Two thinning routines cut a heart-rate series down to boundary samples and local
 * peaks and troughs, and calculateFilterHR stores one such series with per-zone counts.
 * splitHRZone and splitRangeByTime turn a series into chart points whose color changes exactly at
 * zone boundary values.
 */
package com.ixsanex.ixsanex.view.history;

import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.Vo2MaxDataDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.dao.manager.Vo2MaxClassificationManager;
import ixsanex.app.base.model.Vo2MaxClassification;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;
import android.util.SparseArray;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityReportController {

    /**
     * Built once by initDataManager during construction; its callbacks are where server results
     * are written to the DAOs and passed on to the hooks below.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;
    /**
     * Each DAO is created per controller instance with no arguments. The classification manager
     * below needs a Context, so it is built in the constructor instead.
     */
    private WorkoutDAO workoutDAO = new WorkoutDAO();
    private HeartRateDAO heartRateDAO = new HeartRateDAO();
    private FilteredHRDAO filteredHRDAO = new FilteredHRDAO();
    private AggWorkoutDAO aggWorkoutDAO = new AggWorkoutDAO();
    private Vo2MaxDataDAO vo2MaxDataDAO = new Vo2MaxDataDAO();
    private Vo2MaxClassificationManager vo2MaxClassificationManager;

    /**
     * The classification manager is built first, then the data manager. Both request methods
     * dereference mRetrieveRequiredDataManager, so neither can be used before construction
     * finishes.
     */
    public ActivityReportController(Context context) {
        vo2MaxClassificationManager = new Vo2MaxClassificationManager(context);
        initDataManager();
    }

    private void initDataManager() {
        // Anonymous subclass of the server manager. Each override calls super first, so the base
        // class's handling runs before this controller stores data or shows errors.
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://live.service.example/api") {
            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                super.retrieveRequiredDataSuccess(response);
                // The three lists are serialized and logged before the status is checked, so they
                // are logged even for session-expired or error responses. Gson writes a null list
                // as null.
                String heart = new Gson().toJson(response.getHeartRateDataList());
                Logger.info(ActivityReportFragment.class, "retrieveRequiredDataSuccess: hear rate> " + heart);
                String workout = new Gson().toJson(response.getWorkoutDataList());
                Logger.info(ActivityReportController.class, "retrieveRequiredDataSuccess: workout> " + workout);
                String fhr = new Gson().toJson(response.getFilteredHRs());
                Logger.info(ActivityReportController.class, "retrieveRequiredDataSuccess: filtered hr> " + fhr);

                Status status = response.getStatus();
                // The status code picks one of four paths. Only the success code writes anything
                // to the DAOs; session expiry and end of data go to their hooks, and any other
                // code shows the server's message in an error dialog.
                switch (status.getCode()) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        // Each list is stored only when it is non-null and non-empty, in the order
                        // vo2max, workout, filtered heart rate, raw heart rate. An absent list
                        // leaves the stored rows untouched.
                        if (response.getVo2MaxDatas() != null && response.getVo2MaxDatas().size() > 0) {
                            vo2MaxDataDAO.processVo2MaxDataFromServer(response.getVo2MaxDatas());
                        }
                        if (response.getWorkoutDataList() != null && response.getWorkoutDataList().size() > 0) {
                            workoutDAO.insertMultipleWorkoutData(response.getWorkoutDataList(), true);
                        }
                        if (response.getFilteredHRs() != null && response.getFilteredHRs().size() > 0) {
                            String fhrso = String.valueOf(response.getFilteredHRs());
                            Logger.info(ActivityReportController.class, "retrieveRequiredDataSuccess: " + fhrso);
                            filteredHRDAO.insertMultipleHeartRateData(response.getFilteredHRs(), 1);
                        }
                        if (response.getHeartRateDataList() != null && response.getHeartRateDataList().size() > 0) {
                            String hro = String.valueOf(response.getHeartRateDataList());
                            Logger.info(ActivityReportController.class, "retrieveRequiredDataSuccess: " + hro);
                            heartRateDAO.insertMultipleHeartRateData(response.getHeartRateDataList(), true);
                        }

                        // Called after all inserts, so a hook that reads from the DAOs sees the
                        // data from this response.
                        getRequiredDataSuccess(response);
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showSessionExpired();
                        break;
                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        showNoMoreData(status.getMessage());
                        break;
                    default:
                        // The server message goes in as the ErrorInfo's second argument, and "Ok"
                        // is passed as the dialog title argument, with no button listener.
                        showErrorDialog(new ErrorInfo("", status.getMessage()), "Ok", null);
                        break;
                }
            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String message) {
                // When the request fails, the base handling runs first. The failure message is
                // then passed as the dialog's title argument alongside the ErrorInfo.
                super.retrieveRequiredDataFailed(errorInfo, message);
                showErrorDialog(errorInfo, message, null);
            }
        };

    }

    /**
     * Hook for a successful response; empty here. It is called only after the response lists have
     * been written to the DAOs.
     */
    public void getRequiredDataSuccess(GeneralResponse response) {

    }

    /**
     * Hook for the session-expired status code; empty here.
     */
    public void showSessionExpired() {

    }

    /**
     * Hook called instead of sending a request when the device is offline. It is empty here, so an
     * offline request has no visible effect unless this is overridden.
     */
    public void onNetworkFailed() {

    }

    /**
     * Hook for the no-more-data status code, given the server's status message; empty here.
     */
    public void showNoMoreData(String message) {

    }

    /**
     * Requests one workout-data window next to the given day, never including that day itself. For
     * anchor day D, isNext asks for D+1 through D+2, and otherwise for D-2 through D-1. The reply
     * arrives through the callbacks set up in initDataManager, not as a return value.
     */
    public void retrieveRequireData(Context context, Calendar calendar, boolean isNext) {
        // When offline, neither the loading hook nor the request runs; only onNetworkFailed is
        // called.
        if (GeneralUtil.getInstance().isOnline(context)) {
            showLoadingIndicator();

            // Copies of the caller's time are shifted, so the Calendar passed in is never changed.
            Calendar fromCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            if (isNext) {
                fromCal.setTime(calendar.getTime());
                fromCal.add(Calendar.DATE, 1);
                endCal.setTime(calendar.getTime());
                endCal.add(Calendar.DATE, 2);
            } else {
                fromCal.setTime(calendar.getTime());
                fromCal.add(Calendar.DATE, -2);
                endCal.setTime(calendar.getTime());
                endCal.add(Calendar.DATE, -1);

            }
            // Dates go out as yyyy-MM-dd in the Calendar's default time zone. Locale.ENGLISH keeps
            // the digits ASCII whatever the device locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            List<RequiredData> tempList = new ArrayList<>();
            RequiredData tempRequiredData = new RequiredData();
            tempRequiredData.setDataType(RequiredDataType.WorkoutData);
            tempRequiredData.setStartDate(dateFormat.format(fromCal.getTime()));
            tempRequiredData.setEndDate(dateFormat.format(endCal.getTime()));
            // The isNext flag travels with the window as nextRecord.
            tempRequiredData.setNextRecord(isNext);
            tempList.add(tempRequiredData);

            String data = new Gson().toJson(tempList);
            Logger.info(ActivityReportController.class, "#requiredata - retrieveRequireData: " + data);

            mRetrieveRequiredDataManager.retrieveRequiredDatas(tempList);
        } else {
            onNetworkFailed();
        }
    }

    /**
     * Requests workout data for a single day by using the given string as both start and end. The
     * string is passed through unchecked, so it must already be in the form the server expects.
     * nextRecord is always false here.
     */
    public void retrieveRequireData(Context context, String date) {
        if (GeneralUtil.getInstance().isOnline(context)) {
            showLoadingIndicator();

            List<RequiredData> tempList = new ArrayList<>();
            RequiredData tempRequiredData = new RequiredData();
            tempRequiredData.setDataType(RequiredDataType.WorkoutData);
            tempRequiredData.setStartDate(date);
            tempRequiredData.setEndDate(date);
            tempRequiredData.setNextRecord(false);
            tempList.add(tempRequiredData);

            String data = new Gson().toJson(tempList);
            Logger.info(ActivityReportController.class, "retrieveRequireData: #withString: " + data);

            mRetrieveRequiredDataManager.retrieveRequiredDatas(tempList);
        } else {
            onNetworkFailed();
        }
    }

    /**
     * Hook called just before each request is sent; empty here.
     */
    public void showLoadingIndicator() {

    }

    /**
     * Hook for showing an error; empty here. The response callbacks pass either "Ok" or the
     * failure message as the title, and never a listener.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String title, DialogSingleButtonListener positiveButtonListener) {

    }

    /**
     * Returns 0 for a null workout. Otherwise it looks up the user max heart rate stored with the
     * filtered record for the parsed local ID. When that is 0, the maximum comes from the cached
     * user's heart-rate history between the workout start and start plus its duration in seconds.
     * The local named workoutID ends up holding the returned heart-rate value.
     */
    public int getUserMaxHR(WorkoutData data) {
        int workoutID = 0;

        if (data != null) {
            // getLocalID must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise.
            workoutID = Integer.parseInt(data.getLocalID());
            int initialHR = filteredHRDAO.getUserMaxHrByWorkoutID(workoutID);

            if (initialHR == 0) {
                // The pattern expects an offset such as +0800 after the seconds. The Calendar then
                // gives the range in epoch milliseconds: a start of 10:00:00 with a duration of
                // 1800 gives a range ending at 10:30:00.
                Date date = GeneralUtil.getParsedDate(data.getStartDate(), "yyyy-MM-dd'T'HH:mm:ssZ");
                Calendar dateEnd = Calendar.getInstance();
                dateEnd.setTime(date);
                Long timeStart = dateEnd.getTimeInMillis();
                dateEnd.add(Calendar.SECOND, data.getDuration());
                initialHR = IxsanexCache.getInstance().getIxsanexUser().getMaxHRInDateRange(timeStart, dateEnd.getTimeInMillis());
            }
            workoutID = initialHR;
        }
        return workoutID;
    }

    public List<HeartRateData> getHeartRateDataByWorkoutID(Integer workoutID) {
        return heartRateDAO.getListHeartRateByWorkoutID(workoutID);
    }

    public int getIntervalDurationByWorkoutID(int workoutID, int start, int end) {
        // The DAO receives end minus one, so a call with start 120 and end 140 reaches it as 120
        // and 139.
        return heartRateDAO.getIntervalSecondsByWorkoutID(workoutID, start, end - 1);
    }

    public List<Integer> getIntervalDurationOfZone(int workoutID) {
        return filteredHRDAO.getZoneDuration(workoutID);
    }

    public int getAverageHROfWorkout(Integer workoutID) {
        return heartRateDAO.getAverageHROfWorkout(workoutID);
    }

    public int getMaxHROfWorkout(Integer workoutID) {
        return heartRateDAO.getMaxHROfWorkout(workoutID);
    }

    /**
     * Reads the max stored on the filtered record, which calculateFilterHR computes from every
     * unthinned sample. getMaxHROfWorkout above instead asks the raw heart-rate table.
     */
    public int getMaxHR(Integer workoutID) {
        return filteredHRDAO.getMaxHrByWorkoutID(workoutID);
    }

    /**
     * Averages the values of the stored filtered series, a JSON array of numeric strings; for
     * records built here those are thinned points, not every raw sample. Integer division
     * truncates: 120, 125, 130 and 131 sum to 506 and give 126. A missing series gives 0.
     */
    public int getAverageHeartRate(Integer workoutID) {
        int average = 0;
        int total = 0;
        String heartRateInString = filteredHRDAO.getHrStringByWorkoutID(workoutID);
        String[] rawListInString = new Gson().fromJson(heartRateInString, String[].class);
        if (rawListInString != null) {
            int size = rawListInString.length;
            for (String string : rawListInString) {
                total += Integer.valueOf(string).intValue();
            }
            average = total / size;
        }

        return average;
    }

    public boolean checkWorkoutIDInFilterHr(int workoutID) {
        return filteredHRDAO.checkWorkoutID(workoutID);
    }

    /**
     * True only when the raw table returns a non-null, non-empty list for the ID.
     */
    public boolean checkWorkoutIDInHr(int workoutID) {
        List<HeartRateData> list = getHeartRateDataByWorkoutID(workoutID);
        return (list != null && list.size() > 0);
    }

    /**
     * The workout DAO takes the ID as a string, so the int is converted.
     */
    public boolean checkWorkoutID(int workoutID) {
        return workoutDAO.checkWorkoutID(Integer.toString(workoutID));
    }

    public WorkoutData getWorkoutData(Integer workoutID) {
        return workoutDAO.getWorkoutDataByID(workoutID);
    }

    public WorkoutData getWorkoutData(String date) {
        return workoutDAO.getWorkoutDataByExactDate(date);
    }

    public WorkoutData getPrevWorkoutData(String date) {
        return workoutDAO.getPrevWorkoutData(date);
    }

    public WorkoutData getNextWorkoutData(String date) {
        return workoutDAO.getNextWorkoutData(date);
    }

    public Float getMaxWorkoutID() {
        return workoutDAO.getMaxWorkoutID();
    }

    public Float getMinWorkoutID() {
        return workoutDAO.getMinWorkoutID();
    }

    public Vo2MaxData getVo2MaxData(Integer vo2MaxDataID) {
        return vo2MaxDataDAO.getVo2MaxDataByID(Integer.toString(vo2MaxDataID));
    }

    /**
     * Age is derived from the birth date record and, together with the vo2max value, selects a
     * classification. Its percentage is returned, or 0 when no classification matches.
     */
    public Integer getPercentage(float vo2Max, String ixsanexBirthDate) {
        int age = GeneralUtil.getInstance().getAgeFromRecord(ixsanexBirthDate);
        Vo2MaxClassification.Classification classification = vo2MaxClassificationManager.getClassification(vo2Max, age);
        if (classification != null) {
            return classification.getPercentage();
        }
        return 0;
    }

    /**
     * Sums moderate and vigorous minutes, counting null as 0, but only when at least one is
     * positive; totals under 10 are reported as 0. For example, 6 and 3 give 9, returned as 0; 8
     * and 4 give 12; null and 15 give 15. workoutData must be non-null.
     */
    public int getIntensityMins(WorkoutData workoutData) {
        int title = 0;

        if ((workoutData.getModerateIntensity() != null && workoutData.getModerateIntensity() > 0) ||
                (workoutData.getVigorousIntensity() != null && workoutData.getVigorousIntensity() > 0)) {
            title = (workoutData.getModerateIntensity() != null ? workoutData.getModerateIntensity() : 0)
                    + (workoutData.getVigorousIntensity() != null ? workoutData.getVigorousIntensity() : 0);
        }

        if (title < 10) {
            return 0;
        } else {
            return title;
        }
    }

    /**
     * Reads the stored filtered series as strings and converts each to Integer; a missing series
     * gives an empty list. A series of 500 or more values is thinned with processDataInt and
     * written back as strings. A later call then reads the shorter series and, if it is under 500,
     * returns it unchanged.
     */
    public List<Integer> getHeartRateList(Integer workoutID) {
        List<Integer> heartRateList = new ArrayList<>();
        String heartRateInString = filteredHRDAO.getHrStringByWorkoutID(workoutID);
        // Gson parses into a raw ArrayList. The loop expects String elements, which holds when the
        // stored JSON is an array of strings, as calculateFilterHR writes it.
        List<String> rawListInString = new Gson().fromJson(heartRateInString, ArrayList.class);
        if (rawListInString != null) {
            for (String value : rawListInString) {
                heartRateList.add(Integer.valueOf(value));
            }
            // Below 500 the list is returned as read. processDataInt would thin anything above 90,
            // but it is reached here only from 500, so its skip step is at least 5.
            if (heartRateList.size() >= 500) {
                heartRateList = processDataInt(heartRateList);
                List<String> filterHRData = new ArrayList<>();
                for (Integer value : heartRateList) {
                    filterHRData.add(String.valueOf(value.intValue()));
                }
                filteredHRDAO.updateFilterHrDataByWorkoutID(workoutID, filterHRData);
            }
        }
        return heartRateList;
    }

    public String getProductCode(Integer workoutID) {
        return filteredHRDAO.getProductCodeStringByWorkoutID(workoutID);
    }

    /**
     * Returns the zone index for a value, treating range as ascending lower bounds. It gives index
     * i when range[i] <= value < range[i+1], the last index for a value at or above the last
     * bound, and 0 for a value below range[0]. With bounds 0, 100, 120, 140, 160, 180: 130 gives
     * 2, 200 gives 5, -5 gives 0. An empty array skips the loop and gives 1.
     */
    public int getRangeValue(Integer[] range, int value) {
        for (int i = 0; i < range.length; i++) {
            // The i + 1 check stops the last iteration from reading past the array, letting it
            // fall through to the last-index branch.
            if (value >= range[i] && (i + 1 < range.length && value < range[i + 1])) {
                return i;
            } else if (i + 1 == range.length) {
                return range.length - 1;
            } else if (value < range[i]) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Thins a raw heart-rate list longer than 90 by sliding a window of up to skipPt + 1 samples
     * forward skipPt at a time, so neighbouring windows share one sample. addMaxMinHR reduces each
     * window to its first sample, its peak and trough if any, and its last sample. Lists of 90 or
     * fewer are returned as the same list object.
     */
    public List<HeartRateData> processData(List<HeartRateData> heartRateDatas) {
        int endPt = 0;
        int skipPt = 0;
        int checkPt = 0;
        List<HeartRateData> filterHRData = new ArrayList<>();

        if (heartRateDatas.size() > 90) {

            checkPt = heartRateDatas.size() / 30;
            // skipPt is size / 90 but never 1: for sizes 91 to 179 it is raised to 2. For example,
            // 150 samples step by 2 with windows of 3, and 300 samples step by 3 with windows of
            // 4.
            if (heartRateDatas.size() / 90 == 1) {
                skipPt = 2;
            } else {
                skipPt = (heartRateDatas.size() / 90);
            }

            Logger.info(ActivityReportController.class, "Skip pts: " + skipPt + ", checkpt: " + checkPt);

            for (int i = 0; i < heartRateDatas.size(); i += skipPt) {
                // endPt is the exclusive end for subList; the clamp keeps it inside the list near
                // the end.
                endPt = i + skipPt + 1;

                if (endPt >= heartRateDatas.size()) {
                    endPt = heartRateDatas.size() - 1;
                }

                Logger.info(ActivityReportController.class, "j: " + i + ", endPt: " + endPt);
                // subList is a view of the caller's list. addMaxMinHR only reads from it and
                // builds a new list, so the input is not changed.
                List<HeartRateData> subList = heartRateDatas.subList(i, endPt);

                if (subList.size() > 0) {
                    List<HeartRateData> tempList = addMaxMinHR(subList); // Adds max and min HR
                    if (filterHRData.size() > 0) {
                        // Every window after the first starts on the sample the previous window
                        // ended on. Its first element is dropped so that sample is not stored
                        // twice.
                        tempList.remove(0);
                    }
                    filterHRData.addAll(tempList);
                } else {
                    // An empty window, reached when i has caught up with the clamped endPt, keeps
                    // just the sample at i.
                    filterHRData.add(heartRateDatas.get(i));
                }

            }

        } else {
            return heartRateDatas;
        }

        return filterHRData;
    }

    /**
     * Reduces a window to its first sample, up to one peak and one trough in index order, and its
     * last sample. A peak must be strictly above both endpoints and a trough strictly below both.
     * Among several, the highest peak and lowest trough win. For example, 100, 130, 90, 110 keeps
     * all four, while 100, 105, 110 keeps only 100 and 110.
     */
    private List<HeartRateData> addMaxMinHR(List<HeartRateData> hrList) {
        int count = hrList.size();
        Logger.info(ActivityReportController.class, "hr size: " + count);
        List<HeartRateData> maxMinList = new ArrayList<>();
        SparseArray<HeartRateData> tempArr = new SparseArray<>();
        // hr and temp hold the first and last heart rates, the two endpoints every candidate is
        // compared against.
        int hr = hrList.get(0).getHeartRate();
        int temp = hrList.get(hrList.size() - 1).getHeartRate();
        Logger.info(ActivityReportController.class, "first: " + hr + ", lasthr: " + temp);
        int min = -1;
        int max = -1;
        int maxHr = 0;
        // maxHr starts at 0 and minHr at 300. On top of the endpoint checks, a peak must therefore
        // exceed 0 and a trough must be below 300.
        int minHr = 300;
        for (int i = 0; i < hrList.size(); i++) {
            Logger.info(ActivityReportController.class, "hr: " + String.valueOf(hrList.get(i).getHeartRate()));
            // max and min hold the SparseArray key of the current peak and trough, or -1. The old
            // key is removed before the new one is put, so the array holds at most one peak and
            // one trough.
            if (hrList.get(i).getHeartRate() > hr && hrList.get(i).getHeartRate() > temp && hrList.get(i).getHeartRate() > maxHr) {
                maxHr = hrList.get(i).getHeartRate();
                if (max > -1) tempArr.remove(max);
                tempArr.put(i, hrList.get(i));
                max = i;
            } else if (hrList.get(i).getHeartRate() < hr && hrList.get(i).getHeartRate() < temp && hrList.get(i).getHeartRate() < minHr) {
                minHr = hrList.get(i).getHeartRate();
                if (min > -1) tempArr.remove(min);
                tempArr.put(i, hrList.get(i));
                min = i;
            }
            Logger.info(ActivityReportController.class, "min: " + minHr + ", max: " + maxHr);
        }
        maxMinList.add(hrList.get(0));
        int mmSize = tempArr.size();
        Logger.info(ActivityReportController.class, "minIndex: " + min + ", maxIndex: " + max + ", minmax: " + mmSize);
        // SparseArray keeps its keys in ascending order, so keyAt(0) is the earlier sample and the
        // pair goes out in time order.
        if (min > -1 && max > -1) {
            int key = tempArr.keyAt(0);
            int index2 = tempArr.keyAt(1);
            if (key > index2) {
                maxMinList.add(tempArr.valueAt(1));
                maxMinList.add(tempArr.valueAt(0));
            } else {
                maxMinList.add(tempArr.valueAt(0));
                maxMinList.add(tempArr.valueAt(1));
            }

        } else if (min == -1 && max > -1) {
            maxMinList.add(tempArr.valueAt(0));
        } else if (min > -1 && max == -1) {
            maxMinList.add(tempArr.valueAt(0));
        }
        maxMinList.add(hrList.get(hrList.size() - 1));

        return maxMinList;
    }

    /**
     * Thins an integer series longer than 90 in segments. The segment end, checkPt, starts at size
     * / 30 and doubles each pass up to the list size. Within a segment every skipPt-th index (size
     * / 90) is kept, and between kept samples the running peak and trough are tracked, then
     * flushed by addMaxMinHRInt before the next kept sample. For example, 600 values give checkPt
     * 20 and skipPt 6: segments end at 20, 40, 80, 160, 320 and 600, and the first segment keeps
     * indexes 0, 6, 12 and 18.
     */
    private List<Integer> processDataInt(List<Integer> heartRateDatas) {
        int maxHr = 0;
        int minHr = 0;
        int skipPt = 0;
        int checkPt = 0;
        List<Integer> filterHRData = new ArrayList<>();
        SparseArray<Integer> maxMinArr = new SparseArray<>();

        if (heartRateDatas.size() > 90) {

            checkPt = heartRateDatas.size() / 30;
            skipPt = (heartRateDatas.size() / 90);

            int i = 0;
            while (i < heartRateDatas.size()) {

                // At each segment start, marks left from the previous segment are flushed against
                // this segment's first sample. The comparisons are the same as for a kept sample
                // inside the loop.
                if (maxMinArr != null && maxMinArr.size() > 0) {
                    if (heartRateDatas.get(i) > minHr && heartRateDatas.get(i) < maxHr) {
                        addMaxMinHRInt(maxMinArr, filterHRData, heartRateDatas.get(i), true, true);
                    } else if (heartRateDatas.get(i) > maxHr) {
                        addMaxMinHRInt(maxMinArr, filterHRData, heartRateDatas.get(i), true, false);
                    } else if (heartRateDatas.get(i) < minHr) {
                        addMaxMinHRInt(maxMinArr, filterHRData, heartRateDatas.get(i), false, true);
                    }
                }
                // The segment's first sample is kept and becomes the new running peak, trough and
                // only mark.
                maxMinArr.clear();
                maxHr = heartRateDatas.get(i);
                minHr = heartRateDatas.get(i);
                maxMinArr.put(i, heartRateDatas.get(i));
                filterHRData.add(heartRateDatas.get(i));
                i++;
                // j runs only up to the current checkPt, exclusive. That index is handled as the
                // next segment's first sample once the outer loop sets i to it.
                for (int j = i; j < checkPt; j++) {

                    // For a kept sample, the comparison with the running peak and trough decides
                    // which marks are flushed. The sample is then added, and the marks restart
                    // from it alone.
                    if (j % skipPt == 0) {
                        // Adds Maxima and Minima
                        if (heartRateDatas.get(j) > minHr && heartRateDatas.get(j) < maxHr) {
                            addMaxMinHRInt(maxMinArr, filterHRData, heartRateDatas.get(j), true, true);
                        } else if (heartRateDatas.get(j) > maxHr) {
                            addMaxMinHRInt(maxMinArr, filterHRData, heartRateDatas.get(j), true, false);
                        } else if (heartRateDatas.get(j) < minHr) {
                            addMaxMinHRInt(maxMinArr, filterHRData, heartRateDatas.get(j), false, true);
                        }
                        filterHRData.add(heartRateDatas.get(j));
                        maxHr = heartRateDatas.get(j);
                        minHr = heartRateDatas.get(j);
                        maxMinArr.clear();
                        maxMinArr.put(j, heartRateDatas.get(j));
                    } else {
                        // Adds max index mark in array
                        if (heartRateDatas.get(j) > maxHr) {
                            // Between kept samples only a new running peak or trough is marked.
                            // sortArrayInt keys each mark by its sample index so flushing can emit
                            // marks in order.
                            maxHr = heartRateDatas.get(j);
                            maxMinArr = sortArrayInt(maxMinArr, heartRateDatas.get(j), j);
                        } else if (heartRateDatas.get(j) < minHr) { // Adds min index mark in array
                            minHr = heartRateDatas.get(j);
                            maxMinArr = sortArrayInt(maxMinArr, heartRateDatas.get(j), j);
                        }
                    }

                }
                // Continue from the previous checkpoint, then double the checkpoint
                i = checkPt;
                checkPt += checkPt;
                // The cap makes the last segment end exactly at the list size, so the while loop
                // ends once i reaches it.
                if (checkPt > heartRateDatas.size()) {
                    checkPt = heartRateDatas.size();
                }
            }

        } else {
            return heartRateDatas;
        }

        return filterHRData;
    }

    /**
     * Applies the same flushing rules as addMaxMinHRInt to HeartRateData, comparing each mark's
     * heart rate with hr.
     */
    private void addMaxMinHR(SparseArray<HeartRateData> maxMinArr, List<HeartRateData> filterHRData, int hr, boolean maxima, boolean minima) {
        if (maxMinArr.size() == 1) {
            if (maxMinArr.valueAt(0).getHeartRate() != hr) {
                filterHRData.add(maxMinArr.valueAt(0));
            }
        } else if (maxima && minima) {
            int index1 = maxMinArr.keyAt(0);
            int index2 = maxMinArr.keyAt(1);
            if (index1 > index2) {
                if (maxMinArr.valueAt(1).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
                if (maxMinArr.valueAt(0).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
            } else {
                if (maxMinArr.valueAt(0).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
                if (maxMinArr.valueAt(1).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
            }
        } else if (maxima && !minima) {
            int index1 = maxMinArr.valueAt(0).getHeartRate();
            int index2 = maxMinArr.valueAt(1).getHeartRate();
            if (index1 > index2) {
                if (maxMinArr.valueAt(1).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
            } else {
                if (maxMinArr.valueAt(0).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
            }
        } else if (!maxima && minima) {
            int index1 = maxMinArr.valueAt(0).getHeartRate();
            int index2 = maxMinArr.valueAt(1).getHeartRate();
            if (index1 > index2) {
                if (maxMinArr.valueAt(0).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
            } else {
                if (maxMinArr.valueAt(1).getHeartRate() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
            }
        }
    }

    /**
     * Flushes the held marks into the output before the sample hr is added, and never adds a mark
     * equal to hr. A single mark is added on its own. In processDataInt's calls, both flags mean
     * hr lies strictly between the running trough and peak, and both marks go out in index order.
     * Maxima alone means hr is above the peak, and only the smaller mark is added. Minima alone
     * means hr is below the trough, and only the larger is added.
     */
    private void addMaxMinHRInt(SparseArray<Integer> maxMinArr, List<Integer> filterHRData, int hr, boolean maxima, boolean minima) {
        if (maxMinArr.size() == 1) {
            if (maxMinArr.valueAt(0).intValue() != hr) {
                filterHRData.add(maxMinArr.valueAt(0));
            }
        } else if (maxima && minima) {
            // The keys are sample indexes, and SparseArray keeps them ascending, so valueAt(0)
            // then valueAt(1) is time order.
            int index1 = maxMinArr.keyAt(0);
            int index2 = maxMinArr.keyAt(1);
            if (index1 > index2) {
                if (maxMinArr.valueAt(1).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
                if (maxMinArr.valueAt(0).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
            } else {
                if (maxMinArr.valueAt(0).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
                if (maxMinArr.valueAt(1).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
            }
        } else if (maxima && !minima) {
            int index1 = maxMinArr.valueAt(0).intValue();
            int index2 = maxMinArr.valueAt(1).intValue();
            if (index1 > index2) {
                if (maxMinArr.valueAt(1).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
            } else {
                if (maxMinArr.valueAt(0).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
            }
        } else if (!maxima && minima) {
            int index1 = maxMinArr.valueAt(0).intValue();
            int index2 = maxMinArr.valueAt(1).intValue();
            if (index1 > index2) {
                if (maxMinArr.valueAt(0).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(0));
            } else {
                if (maxMinArr.valueAt(1).intValue() != hr)
                    filterHRData.add(maxMinArr.valueAt(1));
            }
        }
    }

    /**
     * HeartRateData form of sortArrayInt. When the second slot holds null, the first mark stands
     * in for it in the comparisons.
     */
    private SparseArray<HeartRateData> sortArray(SparseArray<HeartRateData> maxMinArr, HeartRateData hr, int index) {
        HeartRateData tempMax = maxMinArr.valueAt(0);
        HeartRateData temp = maxMinArr.valueAt(1);
        if (maxMinArr.valueAt(1) == null) {
            temp = maxMinArr.valueAt(0);
        }
        if (hr.getHeartRate() > tempMax.getHeartRate() && hr.getHeartRate() > temp.getHeartRate()) {
            if (tempMax.getHeartRate() > temp.getHeartRate()) {
                maxMinArr.removeAt(0);
            } else {
                maxMinArr.removeAt(1);
            }
        } else if (hr.getHeartRate() < tempMax.getHeartRate() && hr.getHeartRate() < temp.getHeartRate()) {
            if (tempMax.getHeartRate() < temp.getHeartRate()) {
                maxMinArr.removeAt(0);
            } else {
                maxMinArr.removeAt(1);
            }
        }
        maxMinArr.put(index, hr);

        return maxMinArr;
    }

    /**
     * Keeps the marks to a running peak and trough. A value above both held marks replaces the
     * larger one, a value below both replaces the smaller one, and otherwise the value is just
     * added. The new value goes in under its sample index, and the same array is returned. For
     * example, marks 100 and 120 with 130 arriving leave 100 and 130.
     */
    private SparseArray<Integer> sortArrayInt(SparseArray<Integer> maxMinArr, Integer hr, int index) {
        int tempMax = maxMinArr.valueAt(0).intValue();
        int temp = maxMinArr.size() < 2 ? maxMinArr.valueAt(0) : maxMinArr.valueAt(1);
        if (hr > tempMax && hr > temp) {
            if (tempMax > temp) {
                maxMinArr.removeAt(0);
            } else {
                maxMinArr.removeAt(1);
            }
        } else if (hr < tempMax && hr < temp) {
            if (tempMax < temp) {
                maxMinArr.removeAt(0);
            } else {
                maxMinArr.removeAt(1);
            }
        }
        maxMinArr.put(index, hr);

        return maxMinArr;
    }

    public List<String> getAggWorkoutDates() {
        return aggWorkoutDAO.getWorkoutDate();
    }

    public AggWorkoutData hasPastWorkoutData(String date) {
        // Only the first ten characters, the yyyy-MM-dd part of a timestamp, reach the DAO. A
        // string shorter than ten characters throws StringIndexOutOfBoundsException.
        return aggWorkoutDAO.getAggWorkoutDateBeforeDate(date.substring(0, 10));
    }

    public AggWorkoutData hasNextWorkoutData(String date) {
        return aggWorkoutDAO.getAggWorkoutDateAfterDate(date.substring(0, 10));
    }

    public List<String> getWorkoutDates() {
        return workoutDAO.getWorkoutDate();
    }

    /**
     * Turns a heart-rate series into chart points on an x axis from 0 to 30, each colored by its
     * value's zone. Where consecutive samples change zone, extra points go at each boundary
     * between them, every boundary twice with the colors on either side. The drawn line therefore
     * changes color exactly at the boundary value. Returns null for a null or empty list;
     * otherwise the last point is at x = 30.
     */
    public List<TimeData> splitHRZone(List<Integer> dataList, Integer[] zones) {

        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        int count = dataList.size();
        Logger.info(ActivityReportFragment.class, "heartrateData size: " + count);
        // Samples are spread evenly. With 10 samples, sample i sits at x = 3 * i, so the last
        // sample is at 27 and the closing point at 30 carries its value on.
        float secPerWorkout = (float) 30 / dataList.size();
        List<TimeData> heartRateDatas = new ArrayList<>();
        Integer zonePrev = null;
        int diff = 0;
        float startTime = 0;
        float endTime = 0;


        for (int i = 0; i < dataList.size(); i++) {
            int hrValue = dataList.get(i);
            int zoneValue = getRangeValue(zones, hrValue);

            /**
             * For 1st point,
             * For point with different zone compared to previous ie. 2->4
             * For point with same with last zone
             */
            if (zonePrev == null) {
                // The first sample only sets the starting zone and adds its own point.
                zonePrev = zoneValue;
                heartRateDatas.add(new TimeData(i * secPerWorkout, hrValue, getRangeColor(zoneValue)));
            } else if (zonePrev != zoneValue) {

                // The gap from the previous sample at endTime to this one at startTime is split
                // into diff + 1 equal steps, one boundary per step. For example, with spacing 3,
                // going from zone 1 at x 9 to zone 3 at x 12 gives a step of 1. The boundary
                // points then fall at x 10 (value zones[2]) and x 11 (value zones[3]).
                diff = Math.abs(zonePrev - zoneValue);
                startTime = secPerWorkout * i;
                endTime = secPerWorkout * (i - 1);
                float xAxis = ((startTime - endTime) / (diff + 1));
                /**
                 * if 1st zone is less than next detected zone
                 */
                if (zonePrev < zoneValue) {

                    // Rising, continuing that example: zone 1 adds (10, zones[2]) in color 1. Zone
                    // 2 repeats that point in color 2 and adds (11, zones[3]) in color 2. Zone 3
                    // repeats (11, zones[3]) in color 3 and ends at (12, value) in color 3.
                    for (int hrZone = zonePrev; hrZone <= zoneValue; hrZone++) {
                        /**
                         * For 1st point range
                         */
                        if (hrZone == zonePrev) {
                            heartRateDatas.add(new TimeData(endTime + (xAxis * (hrZone - zonePrev + 1)), zones[hrZone + 1], getRangeColor(hrZone)));
                        } else if (hrZone == zoneValue) {
                            /**
                             * For last point range
                             */
                            heartRateDatas.add(new TimeData(heartRateDatas.get(heartRateDatas.size() - 1).getxAxis(), zones[hrZone], getRangeColor(hrZone)));
                            heartRateDatas.add(new TimeData(startTime, hrValue, getRangeColor(hrZone)));
                        } else {
                            heartRateDatas.add(new TimeData(heartRateDatas.get(heartRateDatas.size() - 1).getxAxis(), heartRateDatas.get(heartRateDatas.size() - 1).getEntries(), getRangeColor(hrZone)));
                            heartRateDatas.add(new TimeData(endTime + (xAxis * (hrZone - zonePrev + 1)), zones[hrZone + 1], getRangeColor(hrZone)));
                        }
                    }
                    /**
                     * if 1st zone is greater than next zone
                     */
                } else {

                    // Falling from zone 3 at x 9 to zone 1 at x 12: zone 3 adds (10, zones[3]) in
                    // colors 3 and 2, and zone 2 adds (11, zones[2]) in colors 2 and 1. Zone 1
                    // then ends at (12, value) in color 1. Falling boundaries use zones[hrZone],
                    // the lower bound of the zone being left.
                    for (int hrZone = zonePrev, diffCount = 1; hrZone >= zoneValue; hrZone--, diffCount++) {

                        if (hrZone == zoneValue) {
                            /**
                             * For last point
                             */
                            heartRateDatas.add(new TimeData(startTime, hrValue, getRangeColor(hrZone)));


                        } else {
                            heartRateDatas.add(new TimeData(endTime + (xAxis * diffCount), zones[hrZone], getRangeColor(hrZone)));
                            heartRateDatas.add(new TimeData(endTime + (xAxis * diffCount), zones[hrZone], getRangeColor(hrZone - 1)));

                        }
                    }
                }

                zonePrev = zoneValue;
            } else {
                zonePrev = zoneValue;
                // A sample in the same zone adds one point at its own x.
                heartRateDatas.add(new TimeData(i * secPerWorkout, hrValue, getRangeColor(zoneValue)));
            }
        }

        // The closing point at x = 30 repeats the last y value in the last zone's color, so the
        // line reaches the right edge.
        heartRateDatas.add(new TimeData(30.0F, heartRateDatas.get(heartRateDatas.size() - 1).getEntries(), getRangeColor(zonePrev)));

        return heartRateDatas;
    }

    /**
     * Builds points the same way as splitHRZone, reading heart rates from HeartRateData. The list
     * must be non-null and non-empty, because the closing point reads the last point added.
     */
    public List<TimeData> splitRangeByTime(List<HeartRateData> dataList, Integer[] zones) {
        float secPerWorkout = (float) 30 / dataList.size();
        List<TimeData> heartRateDatas = new ArrayList<>();
        Integer zonePrev = null;
        int diff = 0;
        float startTime = 0;
        float endTime = 0;

        for (int i = 0; i < dataList.size(); i++) {

            int hrValue = dataList.get(i).getHeartRate();
            int zoneValue = getRangeValue(zones, hrValue);

            /**
             * For 1st point,
             * For point with different zone compared to previous ie. 2->4
             * For point with same with last zone
             */
            if (zonePrev == null) {
                zonePrev = zoneValue;
                heartRateDatas.add(new TimeData(i * secPerWorkout, hrValue, getRangeColor(zoneValue)));
            } else if (zonePrev != zoneValue) {

                diff = Math.abs(zonePrev - zoneValue);
                startTime = secPerWorkout * i;
                endTime = secPerWorkout * (i - 1);
                float xAxis = ((startTime - endTime) / (diff + 1));
                /**
                 * if 1st zone is less than next detected zone
                 */
                if (zonePrev < zoneValue) {

                    for (int hrZone = zonePrev; hrZone <= zoneValue; hrZone++) {
                        /**
                         * For 1st point range
                         */
                        if (hrZone == zonePrev) {
                            heartRateDatas.add(new TimeData(endTime + (xAxis * (hrZone - zonePrev + 1)), zones[hrZone + 1], getRangeColor(hrZone)));
                        } else if (hrZone == zoneValue) {
                            /**
                             * For last point range
                             */
                            heartRateDatas.add(new TimeData(heartRateDatas.get(heartRateDatas.size() - 1).getxAxis(), zones[hrZone], getRangeColor(hrZone)));
                            heartRateDatas.add(new TimeData(startTime, hrValue, getRangeColor(hrZone)));
                        } else {
                            heartRateDatas.add(new TimeData(heartRateDatas.get(heartRateDatas.size() - 1).getxAxis(), heartRateDatas.get(heartRateDatas.size() - 1).getEntries(), getRangeColor(hrZone)));
                            heartRateDatas.add(new TimeData(endTime + (xAxis * (hrZone - zonePrev + 1)), zones[hrZone + 1], getRangeColor(hrZone)));
                        }
                    }
                    /**
                     * if 1st zone is greater than next zone
                     */
                } else {

                    for (int hrZone = zonePrev, diffCount = 1; hrZone >= zoneValue; hrZone--, diffCount++) {

                        if (hrZone == zoneValue) {
                            /**
                             * For last point
                             */
                            heartRateDatas.add(new TimeData(startTime, hrValue, getRangeColor(hrZone)));


                        } else {
                            heartRateDatas.add(new TimeData(endTime + (xAxis * diffCount), zones[hrZone], getRangeColor(hrZone)));
                            heartRateDatas.add(new TimeData(endTime + (xAxis * diffCount), zones[hrZone], getRangeColor(hrZone - 1)));

                        }
                    }
                }

                zonePrev = zoneValue;
            } else {
                zonePrev = zoneValue;
                heartRateDatas.add(new TimeData(i * secPerWorkout, hrValue, getRangeColor(zoneValue)));
            }
        }

        heartRateDatas.add(new TimeData(30.0F, heartRateDatas.get(heartRateDatas.size() - 1).getEntries(), getRangeColor(zonePrev)));

        return heartRateDatas;
    }

    /**
     * Maps zone indexes 0 to 5 to six color resource IDs; any other index gets the first zone's
     * color. The result is a resource ID, not a color value.
     */
    public int getRangeColor(int range) {
        int color;

        switch (range) {
            case 0:
                color = R.color.color_range_1;
                break;
            case 1:
                color = R.color.color_range_2;
                break;
            case 2:
                color = R.color.color_range_3;
                break;
            case 3:
                color = R.color.color_range_4;
                break;
            case 4:
                color = R.color.color_range_5;
                break;
            case 5:
                color = R.color.color_range_6;
                break;
            default:
                color = R.color.color_range_1;
                break;
        }

        return color;
    }

    /**
     * Synchronized on the controller, so this method never runs on two threads at once for the
     * same controller. A null or empty list stores nothing.
     */
    public synchronized void createFilterHRData(List<HeartRateData> heartRateDatas, Integer workoutID, Integer[] ranges, int userMaxHR) {
        if (heartRateDatas != null && heartRateDatas.size() > 0) {
            calculateFilterHR(heartRateDatas, workoutID, ranges, userMaxHR);
        }
    }

    /**
     * Builds and saves one FilteredHR for the workout. The stored series is the thinned
     * processData output as strings, while the max heart rate and zone counts come from every raw
     * sample. ranges must hold at least six entries, read at indexes 1 to 5, and each sample adds
     * 10 to its zone's duration. For example, two samples below ranges[1] and four in [ranges[2],
     * ranges[3]) give a relax duration of 20 and a fat-burn duration of 40.
     */
    private void calculateFilterHR(List<HeartRateData> heartRateDatas, int workoutID, Integer[] ranges, int userMaxHR) {
        int count = heartRateDatas.size();
        Logger.info(ActivityReportController.class, "calculateFilterHR: before filter size: " + count);
        List<HeartRateData> filterHRData = processData(heartRateDatas);
        List<String> strHRList = new ArrayList<>();
        for (HeartRateData obj : filterHRData) {
            strHRList.add(String.valueOf(obj.getHeartRate()));
        }
        int maxHR = 0;
        int relaxZone = 0;
        int warmUpZone = 0;
        int fatBurnZone = 0;
        int cardioZone = 0;
        int intenseZone = 0;
        int maxZone = 0;
        for (HeartRateData obj : heartRateDatas) {
            if (obj.getHeartRate() > maxHR) {
                maxHR = obj.getHeartRate();
            }

            // The first matching band wins, and a value below ranges[1] counts as relax whatever
            // ranges[0] is.
            if (obj.getHeartRate() < ranges[1]) {
                ++relaxZone;
            } else if (obj.getHeartRate() >= ranges[1] && obj.getHeartRate() < ranges[2]) {
                ++warmUpZone;
            } else if (obj.getHeartRate() >= ranges[2] && obj.getHeartRate() < ranges[3]) {
                ++fatBurnZone;
            } else if (obj.getHeartRate() >= ranges[3] && obj.getHeartRate() < ranges[4]) {
                ++cardioZone;
            } else if (obj.getHeartRate() >= ranges[4] && obj.getHeartRate() < ranges[5]) {
                ++intenseZone;
            } else if (obj.getHeartRate() >= ranges[5]) {
                ++maxZone;
            }
        }
        count = filterHRData.size();
        Logger.info(ActivityReportController.class, "calculateFilterHR: after filter size: " + count);
        int count2 = strHRList.size();
        String string = new Gson().toJson(strHRList);
        Logger.info(ActivityReportController.class, "calculateFilterHR: hear rate: size: " + count2 + ", hrdata: " + string);
        Logger.info(ActivityReportController.class, "calculateFilterHR: maxHR: " + maxHR + ", relaxZone: " + relaxZone + ", warmUpZone: "
                + warmUpZone + ", fatBurnZone: " + fatBurnZone + ", cardioZone: " + cardioZone + ", instenseZone: " + intenseZone + ", maxZone: " + maxZone);
        FilteredHR filteredHR = new FilteredHR();
        filteredHR.setWorkoutID(workoutID);
        filteredHR.setHeartRate(strHRList);
        filteredHR.setRelaxDuration(relaxZone * 10);
        filteredHR.setWarmUpDuration(warmUpZone * 10);
        filteredHR.setFatBurnDuration(fatBurnZone * 10);
        filteredHR.setCardioDuration(cardioZone * 10);
        filteredHR.setIntenseDuration(intenseZone * 10);
        filteredHR.setMaxDuration(maxZone * 10);
        filteredHR.setMaxHR(maxHR);
        filteredHR.setUserMaxHR(userMaxHR);
        // The product code comes from the cached current tracker, not from the samples.
        // getCurrentTracker() is dereferenced, so a current tracker must exist when this runs.
        filteredHR.setProductCode(IxsanexCache.getInstance().getCurrentTracker().getProductCode());

        filteredHRDAO.processConflictFilterHrData(Arrays.asList(filteredHR));
    }
}
