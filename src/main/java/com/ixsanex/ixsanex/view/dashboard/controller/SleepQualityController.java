/*
 * Drives a sleep-quality dashboard screen. It asks a remote data manager for sleep records around
 * a selected day, saves whatever comes back through SleepDAO, and later reads day windows back
 * from that local store. It also decodes each record's semicolon-separated hex sample string in
 * two ways: processSleepData chains isNewFormat, getSleepQualityList, processFrontZeros and
 * computeQualityValues into minute totals, and processSleepDataForDisplay splits the samples into
 * per-hour groups for a chart. Network outcomes and results are reported through empty public
 * callback methods that a subclass overrides. A fetch started by retrieveTwoDaysSleepData finishes
 * asynchronously, so reads of the new records belong in the retrieveRequireSleepDataSuccess
 * override.
 */
package com.ixsanex.ixsanex.view.dashboard.controller;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.SleepDAO;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SleepQualityController {

    /**
     * Passed as the tag argument to every GeneralUtil.log call in the decoders.
     */
    public static final String LOG_TAG = SleepQualityController.class.getName();

    /**
     * Used only to resolve the hour and minute string resources in convertDurationLbl.
     */
    private FragmentActivity activity;

    // manager
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;

    // DAOs
    private FitnessDAO fitnessDAO = new FitnessDAO();
    /**
     * Each controller owns its own DAO instances; no DAO is passed in or shared through this
     * class.
     */
    private SleepDAO sleepDAO = new SleepDAO();

    /**
     * The manager is built here, before any other method can run, because retrieveTwoDaysSleepData
     * uses it without a null check.
     */
    public SleepQualityController(FragmentActivity activity) {
        this.activity = activity;

        iniRetrieveRequireDataManager();
    }

    private void iniRetrieveRequireDataManager(){
        // An anonymous subclass overrides both result callbacks. Each override calls super first,
        // so the base manager's own handling runs before the response is routed to this
        // controller's hooks.
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://live.sleep-tracker.example/api"){
            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse generalResponse) {
                super.retrieveRequiredDataSuccess(generalResponse);

                Status responseStatus = generalResponse.getStatus();

                // The status code alone picks the outcome. The sleep list is read only on the
                // success code; every other code goes to a hook or to the error dialog.
                switch (responseStatus.getCode()){
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        List<SleepData> sleepDataList = generalResponse.getSleepList();

                        Gson gson = new Gson();
                        String requiredDataString = gson.toJson(sleepDataList);
                        Logger.info(SleepQualityController.class, "retrieveRequiredDataSuccess: " + requiredDataString);

                        Logger.info(SleepQualityController.class, "changeToYesterdayPageDate: ---------- get Require Sleep Data Success-----------");

                        // save into db
                        if (sleepDataList != null && sleepDataList.size() > 0){
                            for (SleepData data : sleepDataList){
                                sleepDAO.insertOrReplaceSleepData(data);
                            }
                        }


                        // This runs after the save loop, so an override that calls
                        // getTwoDaysSleepData already sees the records from this response.
                        retrieveRequireSleepDataSuccess();
                        break;
                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        showNoMoreData(responseStatus.getMessage());
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showSessionExpired();
                        break;
                    default:
                        // Any status code not named above becomes an error dialog. It uses an
                        // empty first field, the server's message and a fixed "Ok" button label.
                        ErrorInfo errorInfo = new ErrorInfo("", responseStatus.getMessage());
                        showErrorDialog(errorInfo, "Ok", null);
                        break;
                }

            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String errorMessage) {
                super.retrieveRequiredDataFailed(errorInfo, errorMessage);

                // A failed request does not reach the status switch. It goes straight to the error
                // dialog, with no button listener.
                showErrorDialog(errorInfo, errorMessage, null);
            }
        };
    }

    /**
     * Empty hook. It is called after a successful response has been saved, including when that
     * response carried no records.
     */
    public void retrieveRequireSleepDataSuccess(){
    }

    /**
     * Empty hook. It receives the server's message when the status says there is no more data.
     */
    public void showNoMoreData(String message){
    }

    /**
     * Empty hook. It is called when the status code marks the session as expired.
     */
    public void showSessionExpired(){
    }

    /**
     * Empty hook. It is called just before a fetch is sent, and only when the device is online.
     */
    public void showLoadingIndicator(){
    }

    /**
     * Empty hook. It is reached from both the unknown-status path and the request-failure path.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String okButtonLabel, DialogSingleButtonListener singleButtonListener){
    }

    /**
     * The calendar's epoch milliseconds are passed to GeneralUtil as text and formatted as a day
     * string. That string is the only key for the local fitness lookup, so the time of day on the
     * calendar does not matter.
     */
    public FitnessData getFitnessDataByDate(Calendar calendar){
        // yyyy-mm-dd
        String dateQuery = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd");

        // get fitness data from db
        return fitnessDAO.getFitnessDataByDate(dateQuery);
    }

    /**
     * This moves the caller's calendar to midnight of its own day, and the caller sees that
     * change. Milliseconds are left as they were; they vanish in the seconds-level strings. The
     * method returns true when the store holds any record before noon of the previous day.
     * Example: a selected day D at 15:42 becomes D 00:00:00, and the query bound becomes D-1
     * 12:00:00.
     */
    public boolean checkPreviousTwoDaysSleepData(Calendar calendar){
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(calendar.getTime());
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        startDate.set(Calendar.HOUR_OF_DAY, 12);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(calendar.getTime());
        endDate.add(Calendar.DAY_OF_MONTH, 1);

        String dateQueryStart = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        String dateQueryEnd = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        List<SleepData> sleepDataList = sleepDAO.getSleepDataBeforeDate(dateQueryStart);

        // Any non-empty result counts as true, whatever the number of records.
        return (sleepDataList.size() != 0);
    }

    /**
     * This mirrors checkPreviousTwoDaysSleepData in the forward direction. It moves the caller's
     * calendar to midnight and returns true when a record exists after noon of the following day.
     * Example: day D gives the bound D+1 12:00:00.
     */
    public boolean checkNextTwoDaysSleepData(Calendar calendar){
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(calendar.getTime());
        startDate.add(Calendar.DAY_OF_MONTH, 1);
        startDate.set(Calendar.HOUR_OF_DAY, 12);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(calendar.getTime());
        endDate.add(Calendar.DAY_OF_MONTH, 2);

        String dateQueryStart = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        String dateQueryEnd = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        List<SleepData> sleepDataList = sleepDAO.getSleepDataAfterDate(dateQueryStart);

        return (sleepDataList.size() != 0);
    }

    /**
     * When online, this shows the loading hook and sends one SleepPatternData request, then
     * returns at once; results arrive through the manager callbacks. When offline, only
     * onNetworkFailed is called and nothing is sent. Like the check methods, it moves the caller's
     * calendar to midnight.
     */
    public void retrieveTwoDaysSleepData(Context context, Calendar calendar, boolean is_next){
        if (GeneralUtil.getInstance().isOnline(context)){
            showLoadingIndicator();

            List<RequiredData> requiredDataList = new ArrayList<>();
            // The request carries dates only, so the 12:00 hour set on startDate below never
            // reaches the request strings.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            Calendar startDate = Calendar.getInstance();
            startDate.setTime(calendar.getTime());

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(calendar.getTime());

            String startDateStr = "";
            String endDateStr = "";

            Logger.info(SleepQualityController.class, "retrieveTwoDaysSleepData: is_next: " + is_next);

            // Example for a selected day D: is_next true requests D+1 to D+2, and is_next false
            // requests D-1 to D+1. The direction is also passed on through setNextRecord.
            if (is_next){
                startDate.add(Calendar.DAY_OF_MONTH, 1);
                startDate.set(Calendar.HOUR_OF_DAY, 12);

                endDate.add(Calendar.DAY_OF_MONTH, 2);

                startDateStr = dateFormat.format(startDate.getTime());
                endDateStr = dateFormat.format(endDate.getTime());
            } else {
                startDate.add(Calendar.DAY_OF_MONTH, -1);
                startDate.set(Calendar.HOUR_OF_DAY, 12);

                endDate.add(Calendar.DAY_OF_MONTH, 1);

                startDateStr = dateFormat.format(startDate.getTime());
                endDateStr = dateFormat.format(endDate.getTime());

                Logger.info(SleepQualityController.class, "retrieveTwoDaysSleepData: startDate> " + startDateStr + ", startDate> " + endDateStr);
            }

            RequiredData sleepPattern = new RequiredData();
            sleepPattern.setDataType(RequiredDataType.SleepPatternData);
            sleepPattern.setStartDate(startDateStr);
            sleepPattern.setEndDate(endDateStr);
            sleepPattern.setNextRecord(is_next);

            requiredDataList.add(sleepPattern);

            // convert
            Gson gson = new Gson();
            String requiredDataString = gson.toJson(requiredDataList);
            Logger.info(SleepQualityController.class, "retrieveTwoDaysSleepData: " + requiredDataString);

            mRetrieveRequiredDataManager.retrieveRequiredDatas(requiredDataList);
        } else {
            onNetworkFailed();
        }
    }

    /**
     * This reads stored records between noon of the previous day and midnight of the next day,
     * then keeps those that reach into the selected day. The store is queried with space-separated
     * timestamps. The keep test compares against a 'T'-separated string of the selected midnight.
     */
    public List<SleepData> getTwoDaysSleepData(Calendar calendar){
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        String dateQuerySelected = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        // yesterday's 12PM
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(calendar.getTime());
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        startDate.set(Calendar.HOUR_OF_DAY, 12);
        // tomorrow's midnight
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(calendar.getTime());
        endDate.add(Calendar.DAY_OF_MONTH, 1);

        String dateQueryStart = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");
        String dateQueryEnd = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");

        Logger.info(SleepQualityController.class, "Query two days sleep: " + dateQueryStart + ", " + dateQueryEnd);

        // Every stored record's start and end strings must be at least 19 characters long.
        // substring(0, 19) below throws on anything shorter.
        List<SleepData> tempSleepDataList = sleepDAO.getTwoDaysSleepData(dateQueryStart, dateQueryEnd);
        List<SleepData> sleepDataList = new ArrayList<>();

        for (SleepData sleepData : tempSleepDataList){
            GeneralUtil.log(SleepQualityController.class, LOG_TAG, "check log: " + sleepData.getEndDate().substring(0, 19) + ", " + dateQuerySelected);

            // Both sides have the same fixed width and layout, so the string comparison follows
            // time order. Example: a record ending at D 06:30:00 is kept against D 00:00:00, while
            // a nap from D-1 13:00 to D-1 14:00 is dropped. The start test adds a record only when
            // its end string compares earlier but its start does not.
            if (sleepData.getEndDate().substring(0, 19).compareTo(dateQuerySelected) >= 0) {
                sleepDataList.add(sleepData);
            } else if (sleepData.getStartDate().substring(0, 19).compareTo(dateQuerySelected) >= 0) {
                sleepDataList.add(sleepData);
            }
        }

        return sleepDataList;
    }

    /*
        duration data from backend is in minutes
     */
    public String convertDurationLbl(float duration){
        // Hours come from the truncated whole minutes, and the minute part is the float remainder
        // rounded to no decimals. Example: 89.6 gives 89 / 60 = 1 hour, and 89.6 % 60 = 29.6 shows
        // as 30. The label reads 1, the hour text, 30, the minute text.
        int intDuration = (int) duration;
        float remainderHour = duration % 60;
        String UIDuration = "";

        UIDuration = Integer.toString(intDuration / 60) + " " + activity.getString(R.string.dashboard_item_sleep_hour) + " " + String.format("%,.0f", remainderHour) + " " + activity.getString(R.string.dashboard_item_sleep_minute);

        return UIDuration;
    }

    /**
     * Returns an empty map when the record is null or decodes to no samples. Otherwise it returns
     * the four keys from computeQualityValues. Callers must handle missing keys.
     */
    public HashMap<String, Integer> processSleepData(SleepData sleepData){
        ArrayList<Integer> sleepList = new ArrayList<>();
        HashMap<String, Integer> outputSleepData = new HashMap<>();

        if (sleepData != null){
            boolean isNewFormat = isNewFormat(sleepData.getSleepData());
            sleepList = getSleepQualityList(sleepData, isNewFormat);

            if (sleepList.size() > 0){
                sleepList = processFrontZeros(sleepList, sleepData.getSleepMode());
                outputSleepData = computeQualityValues(sleepData.getDuration(), sleepData.getSleepMode(), sleepList, isNewFormat);
            }
        }

        return outputSleepData;
    }

    /**
     * Only the first two characters of the raw sample string decide the format, and the decision
     * applies to the whole record.
     */
    public Boolean isNewFormat(String sleepMin){
        return sleepMin.startsWith("53");
    }


    /**
     * In both formats, each ';'-separated segment is hex-decoded to bytes, and each sample byte is
     * parsed back from its hex text in base 16. An old-format segment supplies the eight bytes at
     * indexes 7 to 14, so it must decode to at least 15 bytes. A new-format segment states its own
     * sample count in byte 9.
     */
    public ArrayList<Integer> getSleepQualityList(SleepData sleepData, boolean isNewFormat){
        ArrayList<Integer> sleepList = new ArrayList<>();

        // this is Old Format
        if (!isNewFormat){
            //if last 15min interval is greater than end date time, remove last data as it reflects only waking
            if ((sleepData.getSleepData().split(";").length * 15) > sleepData.getDuration()){
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepData.getSleepData());

                String sleepMinData[] = sleepData.getSleepData().split(";");
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepMinData.length);

                for (int i = 0; i < sleepMinData.length - 1; i++){
                    GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hex: " + sleepMinData[i]);

                    byte b[] = StringUtils.hexStringToByteArray(sleepMinData[i]);
                    if (b.length > 0){
                        for (int j = 7; j < 15; j++){
                            int sleepQuality = Integer.parseInt(StringUtils.byteToHexString(b[j]), 16);

                            sleepList.add(sleepQuality);
                        }
                    }
                }
            } else {
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepData.getSleepData());

                String sleepMinData[] = sleepData.getSleepData().split(";");
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepMinData.length);

                for (int i = 0; i < sleepMinData.length; i++){
                    GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hex: " + sleepMinData[i]);

                    byte b[] = StringUtils.hexStringToByteArray(sleepMinData[i]);
                    if (b.length > 0){
                        for (int j = 7; j < 15; j++){
                            int sleepQuality = Integer.parseInt(StringUtils.byteToHexString(b[j]), 16);

                            sleepList.add(sleepQuality);
                        }
                    }
                }
            }
        // this is New Format
        } else {
            GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepData.getSleepData());

            String sleepMinData[] = sleepData.getSleepData().split(";");
            GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepMinData.length);

            for (int i = 0; i < sleepMinData.length; i++){
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hex: " + sleepMinData[i]);

                byte b[] = StringUtils.hexStringToByteArray(sleepMinData[i]);
                if (b.length > 0){
                    // Samples start at index 10. A count of n reads bytes 10 through 9 + n, so the
                    // segment must hold at least 10 + n bytes.
                    int byteLength = Integer.parseInt(StringUtils.byteToHexString(b[9]), 16);
                    int forLoopLength = byteLength + 10;
                    for (int j = 10; j < forLoopLength; j++){
                        int sleepQuality = Integer.parseInt(StringUtils.byteToHexString(b[j]), 16);

                        sleepList.add(sleepQuality);
                    }
                }
            }
        }

        return sleepList;
    }

    /**
     * The list passed in is changed in place and also returned. In Auto mode every zero becomes 1.
     * In Manual mode zeros before the first non-zero sample stay 0, and later ones become 1,
     * because the flag never resets. Example, Manual: [0,0,30,0,5] becomes [0,0,30,1,5]. Auto
     * gives [1,1,30,1,5].
     */
    public ArrayList<Integer> processFrontZeros(ArrayList<Integer> sleepDataList, SleepMode sleepMode){
        Boolean flag = false;
        for (int i = 0; i < sleepDataList.size(); i++){
            int quality = sleepDataList.get(i);

            if (quality == 0){
                if (sleepMode == SleepMode.Auto){
                    sleepDataList.set(i, 1);
                } else {
                    if (flag){
                        sleepDataList.set(i, 1);
                    }
                }
            } else {
                flag = true;
            }
        }

        return sleepDataList;
    }

    /**
     * Each sample is weighted in minutes and classed by value: above 100 is restless, 21 to 100 is
     * light, and 1 to 20 is deep. The list must not be empty, because the last element is read
     * after the loop. In the new format every sample is worth 5. In the old format seven samples
     * are worth 2 and every eighth is worth 1, so each eight-sample segment totals 15 minutes.
     */
    public HashMap<String, Integer> computeQualityValues(int duration, SleepMode sleepMode, ArrayList<Integer> sleepDataList, boolean newFormat){
        int deep = 0;
        int light = 0;
        int restless = 0;
        int staystill = 0;

        int value = 1;
        int staystillCount = 0;

        for (int index = 0; index < sleepDataList.size(); index++){
            int mode = sleepDataList.get(index);

            if (!newFormat){
                value = 2;
                // every 8th item in list (every hour) changes to 1 because there are 8 data in an hour
                if (index % 8 == 7){
                    value = 1;
                }
            } else {
                value = 5;
            }

            // While fewer than 10 minutes of unbroken deep samples have passed, every classed
            // minute also goes into staystill. Light or restless samples reset the run, and zero
            // samples are counted nowhere. Example: in the new format, two deep samples in a row
            // reach 5 + 5 = 10.
            if (staystillCount < 10){
                if (mode > 100){
                    restless += value;
                    staystill += value;

                    staystillCount = 0;
                } else {
                    if (mode > 20) {
                        light += value;
                        staystill += value;

                        staystillCount = 0;
                    } else {
                        if (mode > 0){
                            deep += value;
                            staystill += value;

                            staystillCount += value;
                        }
                    }
                }

                // In Manual mode, reaching 10 zeroes the three sleep totals and keeps staystill.
                // From then on the else branch below counts every sample, with zeros as deep. In
                // Auto mode the run resets, so that branch is never entered.
                if (staystillCount >= 10 && sleepMode == SleepMode.Manual){
                    // remove previous and restart counting
                    deep = 0;
                    light = 0;
                    restless = 0;
                } else if (staystillCount >= 10 && sleepMode == SleepMode.Auto){
                    staystillCount = 0;
                }
            } else {
                if (mode > 100){
                    restless += value;
                } else {
                    if (mode > 20) {
                        light += value;
                    } else {
                        deep += value;
                    }
                }
            }

        }

        int lastData = sleepDataList.get(sleepDataList.size() - 1);

        // If no settled run ever formed, the gap between duration and the counted minutes is added
        // to one class. In the new format that class comes from the last sample; in the old format
        // it is always deep. Time taken is reported as 0.
        if (staystillCount < 10) {
            if (newFormat){
                int leftOverDuration = duration - (deep + light + restless);

                if (lastData > 100){
                    restless += leftOverDuration;
                } else if (lastData > 20){
                    light += leftOverDuration;
                } else {
                    deep += leftOverDuration;
                }

                staystill = 0;
            } else {
                deep += (duration - (deep + light + restless));
                staystill = 0;
            }
        } else {
            // In Manual mode, after settling, the settling run's minutes move from time taken into
            // sleep together with the leftover duration. Example, new format, duration 40, samples
            // [30,30,10,10,10,50]: light 10 then deep 10 reach the threshold and staystill is 20.
            // After the reset, deep is 5 and light is 5, and the total is 30. The final 50 gives
            // light 5 + (10 + 10) = 25, and staystill is 20 - 10 = 10.
            if (newFormat){
                int totalDuration = deep + light + restless + staystill;
                int leftOverDuration = duration - totalDuration;

                if (totalDuration > 0) {
                    if (lastData > 100) {
                        restless += (leftOverDuration + staystillCount);
                    } else if (lastData > 20) {
                        light += (leftOverDuration + staystillCount);
                    } else {
                        deep += (leftOverDuration + staystillCount);
                    }

                    staystill -= staystillCount;
                }

            } else {
                int totalDuration = deep + light + restless + staystill;
                int leftOverDuration = duration - totalDuration;

                if (totalDuration > 0){
                    deep += (leftOverDuration + staystillCount);

                    staystill -= staystillCount;
                }
            }
        }

        // Negative totals, possible when the duration is shorter than the counted minutes, are
        // reported as 0.
        HashMap<String, Integer> outputSleepData = new HashMap<>();
        outputSleepData.put("deep", deep < 0 ? 0 : deep);
        outputSleepData.put("light", light < 0 ? 0 : light);
        outputSleepData.put("restless", restless < 0 ? 0 : restless);
        outputSleepData.put("timeTaken", staystill < 0 ? 0 : staystill);

        return outputSleepData;
    }

    //0-20 = deep   20-100 = light    100-120 = restless

    public ArrayList<ArrayList<ArrayList<Integer>>> processSleepDataForDisplay(SleepData sleepData, boolean isSleepOnset){
        ArrayList<ArrayList<ArrayList<Integer>>> sleepData5MinList;

        if (sleepData != null && isNewFormat(sleepData.getSleepData())){
            sleepData5MinList = processNewSleepDataForDisplay(sleepData, isSleepOnset);
        } else {
            sleepData5MinList = processOldSleepDataForDisplay(sleepData, isSleepOnset);
        }

        return sleepData5MinList;
    }

    /**
     * Returns an empty list unless the duration is at least 30. The last segment is skipped under
     * the same 15-minute rule as in getSleepQualityList. Each segment becomes one row of up to
     * eight samples. A new group starts at a segment whose byte 5 value is divisible by 4, but
     * only when the current group already has rows.
     */
    private ArrayList<ArrayList<ArrayList<Integer>>> processOldSleepDataForDisplay(SleepData sleepData, boolean isSleepOnset){
        ArrayList<ArrayList<ArrayList<Integer>>> sleepData5MinList = new ArrayList<>();

        //if sleep data is not null and at lease 30 mins  above
        if(sleepData != null && sleepData.getDuration() >= 30){
            ArrayList<ArrayList<Integer>> sleep5MinData = new ArrayList<>();

            //if last 15min interval is greater than end date time, remove last data as it reflects only waking
            if((sleepData.getSleepData().split(";").length * 15) > sleepData.getDuration()){

                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepData.getSleepData());

                String sleepMinData[] = sleepData.getSleepData().split(";");
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepMinData.length);

                for (int i = 0; i < sleepMinData.length - 1; i++){
                    GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hex: " + sleepMinData[i]);

                    byte b[] = StringUtils.hexStringToByteArray(sleepMinData[i]);
                    if (b.length > 0){

                        if (Integer.parseInt(StringUtils.byteToHexString(b[5]), 16) % 4 == 0){
                            if (sleep5MinData.size() > 0){
                                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepMinData size: " + sleep5MinData.size());

                                if (sleep5MinData.size() > 0){
                                    sleepData5MinList.add(sleep5MinData);
                                }

                                sleep5MinData = new ArrayList<>();
                            }
                        }

                        ArrayList<Integer> sleepDataList = new ArrayList<>();
                        for (int j = 7; j < 15; j++){
                            int sleepQuality = Integer.parseInt(StringUtils.byteToHexString(b[j]), 16);

                            // isSleepOnset is a local copy of the argument. Once a Manual record
                            // shows its first non-zero sample, the flag is off for all later
                            // samples and segments in this call, but the caller's value does not
                            // change. Zeros before that point stay 0 and are dropped below; later
                            // zeros become 1.
                            if (isSleepOnset && sleepData.getSleepMode() == SleepMode.Manual){
                                if (sleepQuality > 0){
                                    isSleepOnset = false;
                                }
                            } else {
                                if (sleepQuality == 0){
                                    sleepQuality = 1;
                                }
                            }
                            // End onset

                            // check for maximum value for deep sleep
                            if (sleepQuality >= 120){
                                sleepQuality = 120;
                            } else if (sleepQuality > 20 && sleepQuality <= 35) {
                                // check for minimum value for light sleep
                                sleepQuality = 35;
                            }

                            if (sleepQuality > 0){
                                sleepDataList.add(sleepQuality);
                            }
                        }

                        sleep5MinData.add(sleepDataList);
                    }
                }

                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepMinData total size: " + sleep5MinData.size());
                if (sleep5MinData.size() > 0){
                    sleepData5MinList.add(sleep5MinData);
                }

                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepHrs size: " + sleepData5MinList.size());
            } else {
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepData.getSleepData());

                String sleepMinData[] = sleepData.getSleepData().split(";");
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepMinData.length);

                for (int i = 0; i < sleepMinData.length; i++){
                    GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hex: " + sleepMinData[i]);

                    byte b[] = StringUtils.hexStringToByteArray(sleepMinData[i]);
                    if (b.length > 0){

                        if (Integer.parseInt(StringUtils.byteToHexString(b[5]), 16) % 4 == 0){
                            if (sleep5MinData.size() > 0){
                                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepMinData size: " + sleep5MinData.size());

                                if (sleep5MinData.size() > 0){
                                    sleepData5MinList.add(sleep5MinData);
                                }

                                sleep5MinData = new ArrayList<>();
                            }
                        }

                        ArrayList<Integer> sleepDataList = new ArrayList<>();
                        for (int j = 7; j < 15; j++){
                            int sleepQuality = Integer.parseInt(StringUtils.byteToHexString(b[j]), 16);

                            if (isSleepOnset && sleepData.getSleepMode() == SleepMode.Manual){
                                if (sleepQuality > 0){
                                    isSleepOnset = false;
                                }
                            } else {
                                if (sleepQuality == 0){
                                    sleepQuality = 1;
                                }
                            }
                            // End onset

                            // check for maximum value for deep sleep
                            if (sleepQuality >= 120){
                                sleepQuality = 120;
                            } else if (sleepQuality > 20 && sleepQuality <= 35){
                                // check for minimum value for light sleep
                                sleepQuality = 35;
                            }

                            if (sleepQuality > 0){
                                sleepDataList.add(sleepQuality);
                            }
                        }

                        sleep5MinData.add(sleepDataList);
                    }
                }

                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepMinData total size: " + sleep5MinData.size());
                if (sleep5MinData.size() > 0){
                    sleepData5MinList.add(sleep5MinData);
                }

                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepHrs size: " + sleepData5MinList.size());
            }
        }

        return sleepData5MinList;
    }

    /**
     * Each segment's bytes 3 to 8 are read as decimal numbers from their hex text and give a start
     * time. Month is reduced by one because Calendar months start at zero, and "20" is prefixed to
     * the year. Each sample then advances that calendar by 5 minutes, and a row is closed into its
     * own one-row group whenever the hour changes.
     */
    private ArrayList<ArrayList<ArrayList<Integer>>> processNewSleepDataForDisplay(SleepData sleepData, boolean isSleepOnset){
        ArrayList<ArrayList<ArrayList<Integer>>> sleepData5MinList = new ArrayList<>();

        //if sleep data is not null and at lease 30 mins  above
        if(sleepData != null && sleepData.getDuration() >= 30){
            ArrayList<ArrayList<Integer>> sleep5MinData = new ArrayList<>();
            // The row is not reset at a segment boundary, so samples in the same hour at the end
            // of one segment and the start of the next share a row.
            ArrayList<Integer> sleepDataList = new ArrayList<>();

            GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepData.getSleepData());

            String sleepMinData[] = sleepData.getSleepData().split(";");
            GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepMinData.length);

            for (int i = 0; i < sleepMinData.length; i++){
                GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hex: " + sleepMinData[i]);

                byte b[] = StringUtils.hexStringToByteArray(sleepMinData[i]);
                if (b.length > 0){

                    int byteLength = Integer.parseInt(StringUtils.byteToHexString(b[9]), 16);
                    sleep5MinData = new ArrayList<>();

                    int year = Integer.parseInt("20" + StringUtils.byteToHexString(b[3]));
                    int month = Integer.parseInt(StringUtils.byteToHexString(b[4])) - 1;
                    int day = Integer.parseInt(StringUtils.byteToHexString(b[5]));
                    int hour = Integer.parseInt(StringUtils.byteToHexString(b[6]));
                    int min = Integer.parseInt(StringUtils.byteToHexString(b[7]));
                    int sec = Integer.parseInt(StringUtils.byteToHexString(b[8]));

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getDefault());
                    calendar.set(year, month, day, hour, min, sec);

                    int tempHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int nextHour = tempHour;

                    int forLoopLength = byteLength + 10;
                    for (int j = 10; j < forLoopLength; j++){
                        int sleepQuality = Integer.parseInt(StringUtils.byteToHexString(b[j]), 16);

                        if (isSleepOnset && sleepData.getSleepMode() == SleepMode.Manual){
                            if (sleepQuality > 0){
                                isSleepOnset = false;
                            }
                        } else {
                            if (sleepQuality == 0){
                                sleepQuality = 1;
                            }
                        }
                        // End onset

                        // check for maximum value for deep sleep
                        if (sleepQuality >= 120){
                            sleepQuality = 120;
                        } else if (sleepQuality > 20 && sleepQuality <= 35){
                            // check for minimum value for light sleep
                            sleepQuality = 35;
                        }

                        if (sleepQuality > 0){
                            sleepDataList.add(sleepQuality);
                        }

                        // The hour is read before the calendar advances, so the sample that first
                        // lands in a new hour closes the old row. Example: a start of 22:50 puts
                        // the 22:50, 22:55 and 23:00 samples into the hour-22 row.
                        nextHour = calendar.get(Calendar.HOUR_OF_DAY);

                        GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepData hour: " + tempHour + ", " + nextHour);

                        // close the current hour group once the hour changes
                        if (nextHour != tempHour){
                            sleep5MinData.add(sleepDataList);
                            if (sleep5MinData.size() > 0){
                                sleepData5MinList.add(sleep5MinData);
                            }

                            // onto next hour
                            sleep5MinData = new ArrayList<>();
                            sleepDataList = new ArrayList<>();

                            tempHour = nextHour;

                            // every 5min
                            calendar.add(Calendar.MINUTE, 5);
                        } else {
                            // every 5min
                            calendar.add(Calendar.MINUTE, 5);
                        }

                        GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleepCal: " + calendar.getTime());
                    }
                }
            }

            GeneralUtil.log(SleepQualityFragment.class, LOG_TAG,"sleep5MinData total size: " + sleepDataList.size());
            // Samples left in the final, unclosed hour become the last group, if there are any.
            if (sleepDataList.size() > 0){
                sleep5MinData.add(sleepDataList);

                sleepData5MinList.add(sleep5MinData);
            }

            GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepHrs size: " + sleepData5MinList.size());
        }

        return sleepData5MinList;
    }

    /**
     * Routes to exactly one of three hooks. Online with a future date goes to the future hook,
     * online otherwise goes to the past hook, and offline goes to onNetworkFailed.
     */
    public void checkNetwork(Context context, boolean ifFutureDate){
        if (GeneralUtil.getInstance().isOnline(context) && ifFutureDate){
            onNetworkSuccessedForFutureDate();
        } else if (GeneralUtil.getInstance().isOnline(context) && !ifFutureDate){
            onNetworkSuccessedForPastDate();
        } else {
            onNetworkFailed();
        }
    }

    /**
     * The ratio is truncated toward zero and capped at 100, with no lower bound. Example: 7500 /
     * 10000 gives 75, and 12000 / 10000 gives 120, which is capped to 100. Under Java float rules,
     * a zero goal with positive progress gives infinity, which casts to the int maximum and then
     * to 100; 0 / 0 gives NaN, which casts to 0.
     */
    public int getGoalPercent(float fitnessPercentage, float goal)
    {
        int goalPercentage;
        goalPercentage = (int)(fitnessPercentage/goal*100);

        if(goalPercentage>100)
            goalPercentage = 100;
        return goalPercentage;
    }

    /**
     * Empty hook. It is called when checkNetwork or retrieveTwoDaysSleepData finds the device
     * offline.
     */
    public void onNetworkFailed(){
    }

    /**
     * Empty hook. checkNetwork calls it when the device is online and the date is marked as
     * future.
     */
    public void onNetworkSuccessedForFutureDate(){
    }

    /**
     * Empty hook. checkNetwork calls it when the device is online and the date is not marked as
     * future.
     */
    public void onNetworkSuccessedForPastDate(){
    }

}
