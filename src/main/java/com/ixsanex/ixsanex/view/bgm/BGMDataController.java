/*
 * Works out which ranges of BGM records still have to be fetched from the server, fetches them and
 * stores them, and builds the chart labels and the page navigation for the week, month, year and
 * nonfasting views. Each check method looks up the local BGMDataDAO and returns a list of
 * RequiredData. The caller passes that list to retrieveRequiredData, which hands it to a
 * RetrieveRequiredDataManager. That manager's success callback inserts the returned records and
 * then branches on the server status code. The DAOs, the page calendar and the manager are created
 * only by the one-argument constructor, so the no-argument instance cannot fetch, check or
 * navigate records. The on… and show… hooks are empty here; any behavior they have comes from
 * subclass overrides.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Sync controller for BGM records; it inherits activity and the tracker sync plumbing from
 * BaseTrackerSyncController.
 */
public class BGMDataController extends BaseTrackerSyncController {

    private BGMData bgmData;
    public BGMDataDAO bgmDataDAO;
    public AggBGMDataDAO aggBgmDataDAO;
    /**
     * Extra flags attached to a record; only MockBgmData writes this map, and it replaces the map
     * on each call.
     */
    private HashMap<String, Object> additionalData;
    /**
     * Set to the current time at construction; only MockBgmData reads it.
     */
    private Calendar mCurrPageCalendar;
    private Object bgmObject;
    /**
     * Built by initRetrieveRequiredDataManager; it stays null when the no-argument constructor is
     * used.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;

    /**
     * Called by retrieveRequiredData when the device is offline, in place of sending any request.
     */
    public void onNetworkFailed() {
    }
    /**
     * Called by the manager's success handler only after a success status, once any returned
     * records are already in the local DAO.
     */
    public void onRetrieveRequiredDataSuccess(GeneralResponse response) {
    }
    public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String tag) {
    }

    /**
     * Replaces any existing manager with an anonymous subclass whose two callbacks route server
     * results into this controller's DAO and dialog hooks.
     */
    public void initRetrieveRequiredDataManager(){
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://live.service.example/api") {
            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse generalResponse) {
                // The base handling runs first, before this controller inspects the response.
                super.retrieveRequiredDataSuccess(generalResponse);

                // The records are serialized only so they can be written to the log; the stored
                // data comes from the list itself.
                Gson gson = new Gson();
                String json = gson.toJson(generalResponse.getBgmDatas());

                Logger.info(BGMDataController.class, "retrieveRequiredDataSuccess: bgm Data> " + json);

                // getStatus must not return null here, because its code decides which branch runs.
                Status status = generalResponse.getStatus();
                int errorCode = status.getCode();

                switch (errorCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        // An empty or null record list skips the insert but still reaches the
                        // success hook below.
                        if (generalResponse.getBgmDatas() != null && generalResponse.getBgmDatas().size() > 0) {
                            bgmDataDAO.insertMultipleBGMData(generalResponse.getBgmDatas(), true);
                        }

                        // This runs after the insert, so an override can read the new records back
                        // from the DAO.
                        onRetrieveRequiredDataSuccess(generalResponse);

                        break;
                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        // The server's own message is passed through to the no-more-data hook.
                        showNoMoreData(status.getMessage());
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showSessionExpired();
                        break;
                    default:
                        // Any other status code gets the generic request-failed dialog, with
                        // strings read through the inherited activity.
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok));
                        break;
                }
            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String tag) {
                super.retrieveRequiredDataFailed(errorInfo, tag);

                // The string lookups need an activity, so without one a failure produces no dialog
                // at all.
                if (activity != null) {
                    showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok));
                }
            }
        };
    }


    /**
     * Creates both DAOs, sets the page calendar to now and builds the retrieval manager; every
     * data-related method depends on this setup.
     */
    public BGMDataController(FragmentActivity activity) {
        bgmDataDAO = new BGMDataDAO();
        aggBgmDataDAO = new AggBGMDataDAO();

        mCurrPageCalendar = Calendar.getInstance();
        initRetrieveRequiredDataManager();
    }


    /**
     * Leaves every field null, so calls that reach a DAO or the manager throw a
     * NullPointerException.
     */
    public BGMDataController() {
    }
    public void disableLeftArrow(){

    }

    public void disableRightArrow(){

    }

    /**
     * Inserts one fixed record (id 94, a five-minute span, HIGH status, fasting, marked synched,
     * duration 240) through the same insertMultipleBGMData path that server results use.
     */
    public void MockBgmData(){

        GeneralUtil.getDateFromMillis(mCurrPageCalendar.getTimeInMillis(),"yyyy-MM-dd");

        additionalData = new HashMap<>();
        additionalData.put("2hrs_after_meal",true);

        List<BGMData> bgmDataList = new ArrayList<>();
        BGMData bgmData = new BGMData();
        bgmData.setBgmID(94);
        bgmData.setStartDate("2019-01-26T09:05:11+0800");
        bgmData.setEndDate("2019-01-26T09:10:11+0800");
        bgmData.setBgmStatus(BgmStatus.HIGH);
        bgmData.setAdditionalData(additionalData);
        bgmData.setFasting(true);
        bgmData.setSynched(1);
        bgmData.setDuration(240);
        bgmDataList.add(bgmData);

        bgmDataDAO.insertMultipleBGMData(bgmDataList, true);

    }

    /**
     * Returns at most one request. If no local record is found in the range, the whole range is
     * requested. If the local record's date equals startDate, an empty list is returned. Otherwise
     * the request runs from startDate to the day before the local record. For example, a range
     * starting on day 20 with a local record on day 24 gives a request for days 20 through 23.
     * startDate must use the yyyy-MM-dd form for the comparison to match.
     */
    public List<RequiredData> checkRequireData(String startDate, String endDate, Boolean nextRecord) {

        List<RequiredData> requiredDataList = new ArrayList<>();
        BGMData bgmData = new BGMData();
        Calendar c = Calendar.getInstance();
        // Get date from local db
        bgmData = bgmDataDAO.getBGMDataByRange(startDate,endDate);
        if (bgmData != null){
            String sdate;
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);

            sdate = bgmData.getStartDate();
            // Takes the yyyy-MM-dd prefix of a timestamp such as the one MockBgmData stores; a
            // start date shorter than 10 characters would throw here.
            String cdate = sdate.substring(0, 10);
            if(startDate.equalsIgnoreCase(cdate)){
                return requiredDataList;
            }else{
                // Request up to the day before the locally stored date
                Date d = GeneralUtil.getParsedDate(cdate, "yyyy-MM-dd");
                c.setTime(d);
                // Stepping back one day stops the request before the day that is already held
                // locally.
                c.add(Calendar.DATE, -1);
                // The formatter is handed the epoch milliseconds as a decimal string.
                String newdate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(c.getTimeInMillis()), "yyyy-MM-dd");
                required.setStartDate(startDate);
                required.setEndDate(newdate);
                required.setNextRecord(nextRecord);
                requiredDataList.add(required);
            }
        } else{
            // No local data: request the full range
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);
            required.setStartDate(startDate);
            required.setEndDate(endDate);
            required.setNextRecord(nextRecord);
            requiredDataList.add(required);

        }

        return requiredDataList;
    }

    /**
     * Same decision as checkRequireData, but it finds the local record through
     * getBGMDataByRangeMonthly.
     */
    public List<RequiredData> checkRequireDataMonthly(String startdate, String endDate, Boolean nextRecord) {

        List<RequiredData> requiredDataList = new ArrayList<>();
        BGMData bgmData = new BGMData();
        Calendar c = Calendar.getInstance();
        // Get date from local db
        bgmData = bgmDataDAO.getBGMDataByRangeMonthly(startdate,endDate);
        // String.valueOf turns a missing record into the text "null", so the log line cannot
        // throw.
        String monthly = String.valueOf(bgmData);
        Logger.info(BGMDataController.class, "ccc: " + monthly + "x" + startdate + "x" + endDate);
        if (bgmData != null){
            String sdate;
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);

            sdate = bgmData.getStartDate();
            String cdate = sdate.substring(0, 10);
            if(startdate.equalsIgnoreCase(cdate)){
                return requiredDataList;
            }else{
                // Request up to the day before the locally stored date
                Date d = GeneralUtil.getParsedDate(cdate, "yyyy-MM-dd");
                c.setTime(d);
                c.add(Calendar.DATE, -1);
                String newdate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(c.getTimeInMillis()), "yyyy-MM-dd");
                required.setStartDate(startdate);
                required.setEndDate(newdate);
                required.setNextRecord(nextRecord);
                requiredDataList.add(required);
            }
        } else{
            // No local data: request the full range
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);
            required.setStartDate(startdate);
            required.setEndDate(endDate);
            required.setNextRecord(nextRecord);
            requiredDataList.add(required);

        }

        return requiredDataList;
    }

    /**
     * Same logic and the same getBGMDataByRangeMonthly lookup as checkRequireDataMonthly, so both
     * return equal lists for equal arguments.
     */
    public List<RequiredData> checkRequireDataYearly(String startdate, String endDate, Boolean nextRecord) {

        List<RequiredData> requiredDataList = new ArrayList<>();
        BGMData bgmData = new BGMData();
        Calendar c = Calendar.getInstance();
        // Get date from local db
        bgmData = bgmDataDAO.getBGMDataByRangeMonthly(startdate,endDate);
        String monthly = String.valueOf(bgmData);
        Logger.info(BGMDataController.class, "ccc: " + monthly + "x" + startdate + "x" + endDate);
        if (bgmData != null){
            String sdate;
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);

            sdate = bgmData.getStartDate();
            String cdate = sdate.substring(0, 10);
            if(startdate.equalsIgnoreCase(cdate)){
                return requiredDataList;
            }else{
                // Request up to the day before the locally stored date
                Date d = GeneralUtil.getParsedDate(cdate, "yyyy-MM-dd");
                c.setTime(d);
                c.add(Calendar.DATE, -1);
                String newdate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(c.getTimeInMillis()), "yyyy-MM-dd");
                required.setStartDate(startdate);
                required.setEndDate(newdate);
                required.setNextRecord(nextRecord);
                requiredDataList.add(required);
            }
        } else{
            // No local data: request the full range
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);
            required.setStartDate(startdate);
            required.setEndDate(endDate);
            required.setNextRecord(nextRecord);
            requiredDataList.add(required);

        }

        return requiredDataList;
    }

    /**
     * Unlike the range checks, this method never trims a request: it returns a single one-day
     * request (start and end both startDate) only when no local record exists for that day, and an
     * empty list otherwise.
     */
    public List<RequiredData> checkRequireDataNonFasting(String startDate, Boolean nextRecord) {

        List<RequiredData> requiredDataList = new ArrayList<>();
        BGMData bgmData = new BGMData();
        Calendar c = Calendar.getInstance();
        // Get date from local db
        bgmData = bgmDataDAO.getBGMDatabyStartdate(startDate);
        if (bgmData == null){
            // No local data: request the single day
            RequiredData required = new RequiredData();
            required.setDataType(RequiredDataType.BgmData);
            required.setStartDate(startDate);
            required.setEndDate(startDate);
            required.setNextRecord(nextRecord);
            requiredDataList.add(required);

        }

        return requiredDataList;
    }

    /**
     * The online check comes first; offline, the list is dropped and onNetworkFailed runs instead.
     * The manager must already exist, which requires the one-argument constructor.
     */
    public void retrieveRequiredData(Context context, List<RequiredData> requiredDataList){
        if(GeneralUtil.getInstance().isOnline(context)){
            mRetrieveRequiredDataManager.retrieveRequiredDatas(requiredDataList);
        } else {
            onNetworkFailed();
        }
    }

    /**
     * Thin delegates to the DAO; they return whatever record or null the DAO gives.
     */
    public BGMData getLastBgmData(String currentDate){
        return bgmDataDAO.getLastBGMData(currentDate);
    }

    public BGMData getLastBgmFastingData(){
        return bgmDataDAO.getLastBGMFastingData();
    }

    public BGMData getLastBgmNonFastingData(){
        return bgmDataDAO.getLastBGMNonFastingData();
    }

    /**
     * Builds 25 hourly axis labels, from midnight through the following midnight: the first label
     * plus 24 more in the loop. The user's time format 0 selects the 12-hour "hh a" pattern (such
     * as "12 AM", then "01 AM"); any other value selects "HH:00" (such as "00:00" through "23:00",
     * then "00:00" again).
     */
    public List<String> getTimeLabels() {

        List<String> timeValueList = new ArrayList<>();
        Calendar baseCalendar = Calendar.getInstance();
        // Only the hour is reset; leftover minutes do not show because both patterns print whole
        // hours.
        baseCalendar.set(Calendar.HOUR_OF_DAY, 00);
        if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0){
            timeValueList.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(baseCalendar.getTimeInMillis()), "hh a"));
        } else{
            timeValueList.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(baseCalendar.getTimeInMillis()), "HH:00"));
        }
        for(int i=0; i < 24; i++){
            baseCalendar.add(Calendar.HOUR_OF_DAY, 1);
            if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0){
                timeValueList.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(baseCalendar.getTimeInMillis()), "hh a"));
            } else{
                timeValueList.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(baseCalendar.getTimeInMillis()), "HH:00"));
            }

        }
        return timeValueList;
    }

    /**
     * A null menu gives an empty list; nonfasting falls to the default case and also gives an
     * empty list.
     */
    public List<String> getDateLabels(Context context, MenuType mSelectedMenu, String startDate) {
        String date;
        List<String> resultList = new ArrayList<>();
        Calendar calendar;
        int count=0;

        if (mSelectedMenu == null) {
            return resultList;
        }

        switch (mSelectedMenu) {
            // Gives seven weekday names starting from the Sunday of startDate's week; Chinese
            // locales use the narrow "EEEEE" form, and other locales use the short "E" form.
            case week:
                calendar = getWeekStartCalender(startDate);
                // Step back one day so the increment at the top of the loop lands on Sunday first.
                calendar.add(Calendar.DATE, -1);
                while (count<7){
                    calendar.add(Calendar.DATE, 1);
                    date= String.valueOf(calendar.getTime());
                    Logger.info(BGMDataController.class, "check date: " + date);
                    if(GeneralUtil.isChineseLocale()){
                        resultList.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "EEEEE", Locale.CHINESE));
                    }else {
                        resultList.add(GeneralUtil.getFormattedDate(calendar.getTime(), "E"));
                    }
                    count++;
                }
                break;

            // Gives one "name x begin-end" label per Sunday-based week that the month touches. For
            // example, when startDate is the 1st and it falls on a Wednesday: the first week snaps
            // back to a Sunday in the previous month and is reset to the 1st, giving 1-4. Later
            // weeks give 5-11, 12-18 and 19-25. The last week, from Sunday the 26th, runs past
            // month end and is clamped to 26-31 in a 31-day month.
            case month:
                calendar = Calendar.getInstance();
                calendar.setTime(GeneralUtil.getParsedDate(startDate, "yyyy-MM-dd"));
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                calendar.setMinimalDaysInFirstWeek(0);

                // The loop count comes from the calendar's week-of-month maximum under the
                // Sunday-first settings just applied.
                int numOfWeeks = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);

                Calendar c = Calendar.getInstance();
                for (int i = 0; i < numOfWeeks; i++) {
                    int currentMonth = calendar.get(Calendar.MONTH);
                    // Move to the beginning of the week
                    calendar.add(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK));
                    // If the beginning of the week falls in another month, start from the 1st of the current month
                    if (currentMonth != calendar.get(Calendar.MONTH)) {
                        calendar.setTime(GeneralUtil.getParsedDate(startDate, "yyyy-MM-dd"));
                        calendar.set(Calendar.MONTH, currentMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                    }

                    int beginOfWeek = calendar.get(Calendar.DAY_OF_MONTH);

                    // A clone is used so that finding the week's end does not move the calendar
                    // that drives the loop.
                    Calendar tempCalendar = (Calendar) calendar.clone();
                    int beginOfWeekMonth = calendar.get(Calendar.MONTH);

                    tempCalendar.add(Calendar.DAY_OF_WEEK, tempCalendar.getFirstDayOfWeek() - tempCalendar.get(Calendar.DAY_OF_WEEK));
                    // add 6 days to obtain the end of week date
                    tempCalendar.add(Calendar.DATE, 6);
                    int endOfWeekMonth = tempCalendar.get(Calendar.MONTH);

                    // If the end of week is in the next month, clamp it to the last day of the current month
                    if(endOfWeekMonth!=beginOfWeekMonth){
                        tempCalendar = (Calendar) calendar.clone();
                        tempCalendar.set(Calendar.MONTH, beginOfWeekMonth);
                        tempCalendar.set(Calendar.DAY_OF_MONTH, tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }

                    int endOfWeek = tempCalendar.get(Calendar.DAY_OF_MONTH);

                    Logger.info(BGMDataController.class, "week: " + beginOfWeek + ", " + endOfWeek);
                    if(context != null){
                        // data[i] needs the week_number array to hold at least numOfWeeks entries;
                        // with a null context no labels are added, but the loop still advances.
                        String[] data = context.getResources().getStringArray(R.array.week_number);
                        if(GeneralUtil.isChineseLocale()){
                            resultList.add(GeneralUtil.fromHtml(data[i])+"x"+ beginOfWeek + "-" + endOfWeek);
                        } else{
                            resultList.add(GeneralUtil.fromHtml(data[i])+ "x"+beginOfWeek + "-" + endOfWeek);
                        }
                    }

                    // Advances one week; the next pass snaps this back to that week's Sunday.
                    calendar.add(Calendar.WEEK_OF_MONTH, 1);
                }
                break;

            // Gives 12 month numbers starting from startDate's month and wrapping past December;
            // for example, a March start yields 3 through 12, then 1 and 2.
            case year:
                calendar = getMonthStartCalender(startDate);
                calendar.add(Calendar.MONTH, -1);
                while (count<12){
                    calendar.add(Calendar.MONTH, 1);
                    date= String.valueOf(calendar.getTime());
                    Logger.info(BGMDataController.class, "check year: " + date);
                    resultList.add(GeneralUtil.getFormattedDate(calendar.getTime(), "M"));
                    count++;
                }
                break;
            default:
                break;
        }

        return resultList;
    }

    /**
     * Returns the Calendar constant for the weekday, from 1 for Sunday to 7 for Saturday.
     */
    public int getWeekDayOfDate(String date){

        Calendar c = Calendar.getInstance();
        c.setTime( GeneralUtil.getParsedDate(date, "yyyy-MM-dd") );

        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The first day of the week is set before the weekday, so a date such as a Wednesday moves
     * back to the preceding Sunday instead of to a locale-dependent start.
     */
    public Calendar getWeekStartCalender(String date){

        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
        c.set( Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() );

        return c;
    }

    /**
     * The actual minimum of DAY_OF_MONTH is 1, so this returns the 1st of startDate's month.
     */
    public Calendar getMonthStartCalender(String date){
        Calendar c = Calendar.getInstance();
        c.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
        c.set( Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH) );
        return c;
    }

    /**
     * Produces January 1 of the parsed date's year.
     */
    public Calendar getYearStartCalender(String date){
        Calendar c = Calendar.getInstance();
        c.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
        c.set(Calendar.DAY_OF_YEAR,1);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return c;
    }

    /**
     * Works on a clone, so the caller's page calendar is never moved; a null menu throws in the
     * switch. Week assumes the page sits on the week's last day: from a Saturday, minus 6 days
     * reaches Sunday, then one week back or forward. Month shifts one month, and Calendar clamps
     * the day (for example, the 31st becomes the 30th). Year goes back 11 months (December to
     * January) and then one year. Nonfasting shifts one day.
     */
    public Calendar getPrevNextDate(MenuType mSelectedMenu, Calendar pageCalendar, boolean isPrevious){

        Calendar cal = (Calendar) pageCalendar.clone();

        switch(mSelectedMenu){
            case week:
                cal.add(Calendar.DATE, -6); // change date to next/prev week starting date
                if(isPrevious) {
                    cal.add(Calendar.WEEK_OF_YEAR, -1);
                }else{
                    cal.add(Calendar.WEEK_OF_YEAR, 1);

                }
                break;
            case month:
                if(isPrevious) {
                    cal.add(Calendar.MONTH, -1);
                }else{
                    cal.add(Calendar.MONTH, 1);

                }
                break;
            case year:
                cal.add(Calendar.MONTH, -11);
                if(isPrevious) {
                    cal.add(Calendar.YEAR, -1);
                }else{
                    cal.add(Calendar.YEAR, 1);
                }
                break;
            case nonfasting:
                if(isPrevious) {
                    cal.add(Calendar.DATE, -1);
                }else {
                    cal.add(Calendar.DATE, 1);
                }
                break;
            default:
                break;
        }

        return cal;
    }

    /**
     * Searches the aggregated data for a record dated before the start of the current page. Week
     * uses the page day minus 6, month uses the 1st, and year uses January of the page year with
     * the day left unchanged; day aggregates are used for week and month, month aggregates for
     * year. With no record found, it still answers true when that start date is before today.
     */
    public Boolean hasPrevRecord(MenuType menuType, Calendar pageCalendar){
        Calendar cal = (Calendar) pageCalendar.clone();
        AggBGMData prevRecord = null;

        switch(menuType){
            case week:
                cal.add(Calendar.DATE, -6);
                String date = GeneralUtil.getFormattedDate(cal.getTime(),"yyyy-MM-dd");
                Logger.debug(BGMDataController.class, "#HasPrevRecord date"+date);
                prevRecord =  aggBgmDataDAO.getAggBgmDataLtDate(TimeUnit.Day, date);
                break;
            case month:
                cal.set(Calendar.DAY_OF_MONTH, 1);

                date = GeneralUtil.getFormattedDate(cal.getTime(),"yyyy-MM-dd");
                prevRecord =  aggBgmDataDAO.getAggBgmDataLtDate(TimeUnit.Day, date);
                break;
            case year:
                cal.set(Calendar.MONTH, 0);
                date = GeneralUtil.getFormattedDate(cal.getTime(),"yyyy-MM-dd");
                prevRecord =  aggBgmDataDAO.getAggBgmDataLtDate(TimeUnit.Month, date);
                break;
            default:
                break;
        }

        if(prevRecord != null){
            return true;
        } else {
            if(GeneralUtil.isLessThanToday(cal.getTime())){
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Mirrors hasPrevRecord on the forward side: it searches for an aggregate dated after the day
     * after the page (week), the month's last day (month) or December (year). With no record
     * found, it answers true when that date is before today. Nonfasting and other menus skip the
     * lookup and rely on the date test alone.
     */
    public Boolean hasNextRecord(MenuType menuType, Calendar pageCalendar){
        Calendar cal = (Calendar) pageCalendar.clone();
        AggBGMData nextRecord = null;

        switch(menuType){
            case week:
                cal.add(Calendar.DATE, 1); // iterate to next date in target week
                String date = GeneralUtil.getFormattedDate(cal.getTime(),"yyyy-MM-dd");
                Logger.debug(BGMDataController.class, "#HasNextRecord date"+date);
                nextRecord =  aggBgmDataDAO.getAggBgmDataGtDate(TimeUnit.Day, date);
                break;
            case month:
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                date = GeneralUtil.getFormattedDate(cal.getTime(),"yyyy-MM-dd");
                nextRecord =  aggBgmDataDAO.getAggBgmDataGtDate(TimeUnit.Day, date);
                break;
            case year:
                cal.set(Calendar.MONTH, 11);
                date = GeneralUtil.getFormattedDate(cal.getTime(),"yyyy-MM-dd");
                nextRecord =  aggBgmDataDAO.getAggBgmDataGtDate(TimeUnit.Month, date);
                break;
            default:
                break;
        }

        if(nextRecord != null){
            return true;
        } else {
            if(GeneralUtil.isLessThanToday(cal.getTime())){
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Empty hook; the manager's failure callback and unknown status codes both route here.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String title) {}

    public void showNoMoreData(String message) {}

    public void showSessionExpired() {}

    /**
     * Selects the page span used by the label, navigation and record-check methods.
     */
    public enum MenuType {
        week,
        month,
        year,
        nonfasting
    }
}
