/*
 * Loads, caches and shapes body-measurement history for a trend chart screen, working between a
 * local WeightDAO store, a server request manager and the screen. getRequiredWeightData asks the
 * server for a 14-day window, and the callbacks store returned records through the DAO before
 * calling the empty hook methods near the end of the class. getChartData builds a window of about
 * 14 local records around a start date and sets the isLeftLimit and isRightLimit flags that
 * getLeftLimit and getRightLimit report. getLogsList then chooses a span inside that window, and
 * getChartLogs turns its two dates into calendars for a range query.
 */
package com.ixsanex.ixsanex.view.weight;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.server.model.SenseUser;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each instance keeps its own limit flags, so getChartData must run before getLeftLimit or
 * getRightLimit is read.
 */
public class WeighTrendController {

    /**
     * Used to resolve colour and drawable resources; the bitmap methods and getUserColor need it
     * to be non-null.
     */
    private FragmentActivity activity;

    /**
     * Local store used both for chart queries and for saving records that arrive from the server.
     */
    private WeightDAO weightDAO;

    /**
     * Built once by the constructor; every server request in getRequiredWeightData goes through
     * it.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;

    /**
     * Set only by getChartData; they hold the result of the most recent call.
     */
    private boolean isLeftLimit;
    private boolean isRightLimit;

    /**
     * Creates the DAO and the request manager, so the controller can be used at once without
     * further setup.
     */
    public WeighTrendController(FragmentActivity activity) {
        this.activity = activity;
        weightDAO = new WeightDAO();
        initRetrieveRequiredDataManager();
    }

    /**
     * Calling this again replaces the manager, and with it the callbacks that drive the hook
     * methods.
     */
    public void initRetrieveRequiredDataManager() {

        // The anonymous subclass runs each superclass callback first and then sends the outcome to
        // this controller's hooks through WeighTrendController.this.
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://backend.example/api") {
            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse generalResponse) {
                super.retrieveRequiredDataSuccess(generalResponse);

                Status status = generalResponse.getStatus();
                // Each branch ends in exactly one hook; only the default branch also calls
                // hideLoading before reporting.
                switch (status.getCode()) {
                    // successful
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        List<WeightData> wList = generalResponse.getWeightList();

                        int size = wList != null ? wList.size() : 0;

                        Logger.info(WeighTrendController.class, "retrieveRequiredDataSuccess: controller: " + size);

                        // An empty or null list skips the insert, yet getRequiredDataSuccess below
                        // still runs, so the screen is told to refresh either way.
                        if (wList != null && wList.size() > 0) {
                            weightDAO.insertMultipleWeightData(wList, true);
                        }
                        WeighTrendController.this.getRequiredDataSuccess();
                        break;
                    // no more data
                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        WeighTrendController.this.showNoMoreData(status.getMessage());
                        break;
                    // session expired
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        WeighTrendController.this.showSessionExpired();
                        break;
                    // Unknown status codes become an ErrorInfo with an empty first argument and
                    // the server's status message, shown with "Ok" as the message.
                    default:
                        WeighTrendController.this.hideLoading();

                        ErrorInfo errorInfo = new ErrorInfo("", status.getMessage());
                        WeighTrendController.this.showError(errorInfo, "Ok");
                        break;
                }
            }

            // Request-level failures hide loading first, then pass the manager's ErrorInfo and
            // message straight to showError.
            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String message) {
                super.retrieveRequiredDataFailed(errorInfo, message);
                WeighTrendController.this.hideLoading();
                WeighTrendController.this.showError(errorInfo, message);
            }
        };
    }

    /**
     * Formats the start calendar's epoch milliseconds as a "yyyy-MM-dd" string and asks the DAO,
     * for the cached user's ID, for a record relative to that day.
     */
    public WeightData checkPreviousWeightData(Calendar cStartCalendar) {

        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cStartCalendar.getTimeInMillis()), "yyyy-MM-dd");
        Logger.info(WeighTrendController.class, "refreshChart: date> " + date);

        return weightDAO.checkPreviousWeight(IxsanexCache.getInstance().getIxsanexUser().getUserID(), date);
    }

    /**
     * Same date formatting as checkPreviousWeightData, but queries checkNextWeight for the cached
     * user.
     */
    public WeightData checkNextWeightData(Calendar cStartCalendar) {

        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cStartCalendar.getTimeInMillis()), "yyyy-MM-dd");
        Logger.info(WeighTrendController.class, "refreshChart: date> " + date);

        return weightDAO.checkNextWeight(IxsanexCache.getInstance().getIxsanexUser().getUserID(), date);
    }

    /**
     * Returns the DAO's answer to whether the cached user has a record on that calendar's day.
     */
    public boolean checkCurrentWeightData(Calendar dateStartWeight) {

        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dateStartWeight.getTimeInMillis()), "yyyy-MM-dd");
        Logger.info(WeighTrendController.class, "refreshChart: date> " + date);

        return weightDAO.checkWeightDataByDate(IxsanexCache.getInstance().getIxsanexUser().getUserID(), date);
    }

    /**
     * Returns null whenever the window from getChartData already holds 14 or more items; otherwise
     * it returns a calendar on the day of the earliest stored record for the menu type.
     */
    public Calendar checkWeightDBData(WeighTrendMenu weighTrendMenu, Calendar cStartCalendar) {

        List<WeightData> itemList = getChartData(weighTrendMenu, cStartCalendar);

        int itemSize = itemList.size();

        Logger.info(WeighTrendFragment.class, "refreshChart: items size: " + itemSize);

        // 14 is the full window getChartData aims for: 7 older plus 7 newer records.
        if (itemList.size() < 14) {
            List<WeightData> mWeightDataList = weightDAO.getEarliestWeightHistoryData(
                    IxsanexCache.getInstance().getIxsanexUser().getUserID(), weighTrendMenu);

            // Calendar.getInstance keeps the current time of day and only year, month and day are
            // replaced. An empty or null earliest list, or a date shorter than 19 characters,
            // throws inside the try and falls through to return null.
            try {
                Calendar cMinCalendar = Calendar.getInstance();
                String date = GeneralUtil.convertDateFormat(mWeightDataList.get(0).getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd");
                String month = GeneralUtil.convertDateFormat(mWeightDataList.get(0).getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "MM");
                String year = GeneralUtil.convertDateFormat(mWeightDataList.get(0).getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy");

                // Calendar months are zero-based, so a parsed "MM" of 03 becomes 2.
                cMinCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(date));

                return cMinCalendar;
            } catch (Exception e) {
                // Any parse or index failure is only logged; the method then returns null like the
                // full-window case.
                GeneralUtil.log(WeighTrendFragment.class, WeighTrendFragment.LOG_TAG, "Some date error!");
            }
        }

        return null;
    }

    /**
     * Offline calls go straight to onNetworkFailed without showLoading. Online calls show loading
     * and send one PhysicalHistoryData request whose result arrives through the callbacks set in
     * initRetrieveRequiredDataManager.
     */
    public void getRequiredWeightData(Context context, Calendar cSelectedCalendar, boolean isGettingGreater, boolean isSetLimit) {

        if (GeneralUtil.getInstance().isOnline(context)) {

            showLoading();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String startDate, endDate;

            // Both calendars are clones, so the caller's selected calendar is never moved.
            Calendar cStartCalendar = (Calendar) cSelectedCalendar.clone();
            Calendar cEndCalendar = (Calendar) cSelectedCalendar.clone();

            // With day D selected and isSetLimit false, the greater window is D+1 to D+14. With
            // isSetLimit true it starts at D itself, so D to D+14 covers 15 days.
            if (isGettingGreater) {
                if (!isSetLimit) cStartCalendar.add(Calendar.DATE, 1);
                startDate = format.format(cStartCalendar.getTime());

                cEndCalendar.add(Calendar.DATE, 14);
                endDate = format.format(cEndCalendar.getTime());
            } else {
                // Mirror of the branch above: without isSetLimit the range runs from D-14 to D-1,
                // and with it from D-14 to D, so the selected day is included.
                if (!isSetLimit) cStartCalendar.add(Calendar.DATE, -1);
                endDate = format.format(cStartCalendar.getTime());

                cEndCalendar.add(Calendar.DATE, -14);
                startDate = format.format(cEndCalendar.getTime());
            }

            RequiredData mWeightRequiredData = new RequiredData();
            mWeightRequiredData.setDataType(RequiredDataType.PhysicalHistoryData);
            mWeightRequiredData.setStartDate(startDate);
            mWeightRequiredData.setEndDate(endDate);
            // The direction flag travels with the request as the next-record flag, matching which
            // side of the selected date was asked for.
            mWeightRequiredData.setNextRecord(isGettingGreater);

            List<RequiredData> requiredData = new ArrayList<>();
            requiredData.add(mWeightRequiredData);

            // The JSON is built only for the log line; the manager receives the list object
            // itself.
            String jsonData = new Gson().toJson(
                    requiredData);

            Logger.info(WeighTrendController.class, "getRequiredWeightData: " + jsonData);

            mRetrieveRequiredDataManager.retrieveRequiredDatas(requiredData);

        } else {
            onNetworkFailed();
        }

    }

    /**
     * Only when the cached user has a scale is the current scale cast to SenseScale and scanned.
     * Any scale of another type would throw ClassCastException here.
     */
    public User getMainSenseUser() {
        // find main sense user
        User saveSenseUser = null;

        if (IxsanexCache.getInstance().getIxsanexUser().hasScale()) {
            List<User> users = ((SenseScale) IxsanexCache.getInstance().getCurrentScale()).getUsers();

            if (users != null && users.size() > 0) {
                for (User uSense : users) {
                    // A match needs an IxsanexUser entry whose user ID equals the cached user's
                    // ID; the first match is returned at once.
                    if (uSense instanceof IxsanexUser && ((IxsanexUser) uSense).getUserID().equals(IxsanexCache.getInstance().getIxsanexUser().getUserID())) {
                        saveSenseUser = uSense;
                        return saveSenseUser;
                    }
                }
            }
        }

        // Reached when there is no scale, no user list, or no match, so the caller always gets the
        // cached user as a fallback.
        return IxsanexCache.getInstance().getIxsanexUser();
    }

    /**
     * Always returns exactly three SenseUser entries, all with the cached user's name and the same
     * user number. saveSenseUser must not be null because its getUserNo is read on every pass.
     */
    public List<SenseUser> getSenseUsersList(User saveSenseUser) {

        List<SenseUser> senseUsersList = new ArrayList<>();

        // only add a dummy of 3 pax (default)
        for (int x = 0; x < 3; x++) {
            SenseUser senseUser = new SenseUser();
            senseUser.setUserName(IxsanexCache.getInstance().getIxsanexUser().getUserName());
            // A null user number on the given user falls back to 1 for all three entries.
            if (saveSenseUser.getUserNo() != null) {
                senseUser.setUserNo(saveSenseUser.getUserNo());
            } else {
                senseUser.setUserNo(1);
            }
            senseUsersList.add(senseUser);
        }

        return senseUsersList;
    }

    /**
     * Maps user numbers 1 to 8 to their colour resources, resolved against the activity.
     */
    public int getUserColor(int userNo) {

        switch (userNo) {
            case 1:
                return GeneralUtil.getColor(R.color.sense_users_p1_color, activity);
            case 2:
                return GeneralUtil.getColor(R.color.sense_users_p2_color, activity);
            case 3:
                return GeneralUtil.getColor(R.color.sense_users_p3_color, activity);
            case 4:
                return GeneralUtil.getColor(R.color.sense_users_p4_color, activity);
            case 5:
                return GeneralUtil.getColor(R.color.sense_users_p5_color, activity);
            case 6:
                return GeneralUtil.getColor(R.color.sense_users_p6_color, activity);
            case 7:
                return GeneralUtil.getColor(R.color.sense_users_p7_color, activity);
            case 8:
                return GeneralUtil.getColor(R.color.sense_users_p8_color, activity);
            // Any other number, including 0 or a negative value, returns colour int 0, which is
            // fully transparent black.
            default:
                return 0;

        }
    }

    /**
     * Picks the raw drawable for the menu type in its active or inactive form and decodes it into
     * a new Bitmap on each call.
     */
    public Bitmap getTrendMenuTypeImageBitmap(WeighTrendMenu wMenu, boolean active) {
        Bitmap image;

        InputStream is = null;

        if (active) {
            switch (wMenu) {
                case Weight:
                    is = activity.getResources().openRawResource(R.drawable.weight_active);
                    break;
                case BodyFat:
                    is = activity.getResources().openRawResource(R.drawable.bfat_active);
                    break;
                case MuscleMass:
                    is = activity.getResources().openRawResource(R.drawable.muscle_active);
                    break;
                case BoneMass:
                    is = activity.getResources().openRawResource(R.drawable.bone_active);
                    break;
                case BodyWater:
                    is = activity.getResources().openRawResource(R.drawable.water_active);
                    break;
                case BMI:
                    is = activity.getResources().openRawResource(R.drawable.bmi_active);
                    break;
            }
        } else {
            switch (wMenu) {
                case Weight:
                    is = activity.getResources().openRawResource(R.drawable.weight_inactive);
                    break;
                case BodyFat:
                    is = activity.getResources().openRawResource(R.drawable.bfat_inactive);
                    break;
                case MuscleMass:
                    is = activity.getResources().openRawResource(R.drawable.muscle_inactive);
                    break;
                case BoneMass:
                    is = activity.getResources().openRawResource(R.drawable.bone_inactive);
                    break;
                case BodyWater:
                    is = activity.getResources().openRawResource(R.drawable.water_inactive);
                    break;
                case BMI:
                    is = activity.getResources().openRawResource(R.drawable.bmi_inactive);
                    break;
            }
        }

        // The stream from openRawResource is handed to BitmapFactory and not kept by this method.
        image = BitmapFactory.decodeStream(is);

        return image;
    }

    /**
     * Same decode path as getTrendMenuTypeImageBitmap, but each menu type maps to one tab
     * background with no active state.
     */
    public Bitmap getTrendMenuBgTypeImageBitmap(WeighTrendMenu wMenu) {
        Bitmap image;

        InputStream is = null;

        switch (wMenu) {
            case Weight:
                is = activity.getResources().openRawResource(R.drawable.weight_tab_pink);
                break;
            case BodyFat:
                is = activity.getResources().openRawResource(R.drawable.bfat_tab_lime);
                break;
            case MuscleMass:
                is = activity.getResources().openRawResource(R.drawable.muscle_tab_orange);
                break;
            case BoneMass:
                is = activity.getResources().openRawResource(R.drawable.bone_tab_navy);
                break;
            case BodyWater:
                is = activity.getResources().openRawResource(R.drawable.water_tab_cyan);
                break;
            case BMI:
                is = activity.getResources().openRawResource(R.drawable.bmi_tab_purple);
                break;
        }

        image = BitmapFactory.decodeStream(is);

        return image;
    }

    /**
     * Both inputs must start with "yyyy-MM-dd'T'HH:mm:ss"; day, month and year are pulled out as
     * separate strings and parsed as integers. A bad value throws, which getLogsList catches.
     */
    public List<WeightData> getChartLogs(String minDate, String maxDate, WeighTrendMenu weighTrendMenu) {

        Calendar cMinCalendar = Calendar.getInstance();
        String date = GeneralUtil.convertDateFormat(minDate, "yyyy-MM-dd'T'HH:mm:ss", "dd");
        String month = GeneralUtil.convertDateFormat(minDate, "yyyy-MM-dd'T'HH:mm:ss", "MM");
        String year = GeneralUtil.convertDateFormat(minDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy");

        Logger.info(WeighTrendController.class, "getChartLogs: min date> " + date + "-" + month + "-" + year);

        // Only the date fields are set, so the minimum calendar keeps the current time of day.
        cMinCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                Integer.parseInt(date));

        Calendar cMaxCalendar = Calendar.getInstance();
        String maxDateB = GeneralUtil.convertDateFormat(maxDate, "yyyy-MM-dd'T'HH:mm:ss", "dd");
        String maxMonthB = GeneralUtil.convertDateFormat(maxDate, "yyyy-MM-dd'T'HH:mm:ss", "MM");
        String maxYearB = GeneralUtil.convertDateFormat(maxDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy");

        Logger.info(WeighTrendController.class, "getChartLogs: max date> " + maxDateB + "-" + maxMonthB + "-" + maxYearB);

        // Adding 1 to the day pushes the upper bound one day past maxDate. Calendar is lenient by
        // default, so day 31 of "MM" 12 becomes set(year, 11, 32) and rolls over to the first of
        // January of the next year.
        cMaxCalendar.set(Integer.parseInt(maxYearB), Integer.parseInt(maxMonthB) - 1,
                Integer.parseInt(maxDateB) + 1);

        // The DAO receives calendars, not strings, along with the menu type that picks the
        // measurement.
        return weightDAO.getWeightHistoryDataByRange(cMinCalendar, cMaxCalendar, weighTrendMenu);
    }

    /**
     * Aims for 14 items centred on cStartCalendar: up to 7 older records, then newer ones. When
     * one side falls short, the other side is asked for more.
     */
    public List<WeightData> getChartData(WeighTrendMenu weighTrendMenu, Calendar cStartCalendar) {

        List<WeightData> itemList = new ArrayList<>();

        // First pass: up to 7 records on the older side of the start date.
        List<WeightData> lesserList = getWeightTrendDataByType(weighTrendMenu, cStartCalendar, false, 7);

        int lessSize = lesserList.size();

        Logger.info(WeighTrendFragment.class, "getChartData: lesser size: " + lessSize);

        int lessLimit = 7;

        // With n older records and n below 7, the newer side asks for (7 - n) + 7. For example, n
        // = 3 gives 11, keeping the target at 14; n = 0 also marks the left edge as reached.
        if (lesserList != null && lesserList.size() < 7) {

            if (lesserList.size() == 0) {
                isLeftLimit = true;
            } else {
                isLeftLimit = false;
            }

            lessLimit = (7 - lesserList.size()) + 7;

            Logger.info(WeighTrendFragment.class, "getChartData: lesser limit: " + lessLimit);
        }

        // lessLimit is still 7 when the older side was full.
        List<WeightData> greaterList = getWeightTrendDataByType(weighTrendMenu, cStartCalendar, true, lessLimit);

        int greaterSize = greaterList.size();
        Logger.info(WeighTrendFragment.class, "getChartData: greaterList size: " + greaterSize);

        // fill up with older records when there are not enough newer ones
        if (greaterList != null && greaterList.size() < 7) {

            // The right edge counts as reached only when exactly one newer record comes back; zero
            // or two to six leave it false.
            if (greaterList.size() == 1) {
                isRightLimit = true;
            } else {
                isRightLimit = false;
            }

            // add data from lesser
            int size = (7 - (greaterList.size()) + 7);

            // The older side is fetched again with 14 - g as its limit, where g is the number of
            // newer records. For example, g = 2 asks for 12, and this list replaces the first one.
            lesserList = getWeightTrendDataByType(weighTrendMenu, cStartCalendar, false, size);

            // After the re-fetch, only an empty older list marks the left edge as reached.
            if (lesserList.size() >= size) {
                isLeftLimit = false;
            } else if (lesserList.size() == 0) {
                isLeftLimit = true;
            } else {
                isLeftLimit = false;
            }
        } else {
            // Seven or more newer records always clear the right-edge flag.
            isRightLimit = false;
        }

        // The older list is reversed before it is placed ahead of the newer list, so the result is
        // the flipped older list followed by the newer list in DAO order.
        Collections.reverse(lesserList);

        itemList.addAll(0, lesserList);

        itemList.addAll(itemList.size(), greaterList);

        int itemListSize = itemList.size();

        Logger.info(WeighTrendFragment.class, "itemlist: " + itemListSize);

        return itemList;
    }

    /**
     * Returns an empty list for a null or empty itemList. Otherwise it picks an end item at
     * mItemIndex and a start item up to 6 places earlier, then loads the stored logs between their
     * dates via getChartLogs.
     */
    public List<WeightData> getLogsList(int mItemIndex, WeighTrendMenu weighTrendMenu,
                                        List<WeightData> itemList) {

        List<WeightData> mWeightHistoryWeightData = new ArrayList<>();

        // Get data to show in the list
        if (itemList != null && itemList.size() > 0) {

            int sizSe = itemList.size();

            Logger.info(WeighTrendFragment.class, "getLogsList: weightHistoryItemList.size > " + sizSe);

            WeightData wSecondItem;
            WeightData wFirstItem;

            // A single-item list uses that item as both start and end, so the range covers one
            // day.
            if (itemList.size() > 1) {

                Logger.info(WeighTrendFragment.class, "refreshWeightTrend: mSelectPosition : " + mItemIndex);

                // Out-of-range indexes and index 0 select the last item. For example, a 14-item
                // list with index 0 or 20 ends at index 13.
                if (mItemIndex <= 0 || mItemIndex >= itemList.size()) {
                    mItemIndex = itemList.size() - 1;
                }

                int size = itemList.size();
                Logger.info(WeighTrendFragment.class, "refreshWeightTrend: weightHistoryItemList.size: " + size + ", maxItemIndex: " + mItemIndex);

                if (mItemIndex == 0) mItemIndex = mItemIndex + 7 - 1;

                // The end of the span is fixed here, before the start is searched for.
                wSecondItem = itemList.get(mItemIndex);
                int sizeB = itemList.size();

                String jsonBack = new Gson().toJson(wSecondItem);
                Logger.info(WeighTrendFragment.class, "refreshWeightTrend: max get : weightHistoryItemList.size(): " + sizeB + ", item> " + jsonBack);

                boolean isFoundDiff = false;
                // For an end index of 13 the search starts at 7; for an end index of 3 it would
                // start at -3, which the next line clamps to 0.
                int minIndex = mItemIndex - 7 + 1;
                int foundIndex = minIndex;

                if (minIndex < 0) minIndex = 0;

                // Scans forward from minIndex and stops at the first item before the end index
                // whose value for the chosen menu is above zero. Items at or past the end index
                // are never tested.
                for (int i = minIndex; i < itemList.size(); i++) {
                    if (i < mItemIndex) {

                        // Each menu type tests its own getter. For example, if items 7 and 8 have
                        // zero weight and item 9 has a positive weight, the Weight menu starts at
                        // 9.
                        switch (weighTrendMenu) {
                            case Weight:
                                if (itemList.get(i).getWeight() > 0) {
                                    foundIndex = i;
                                    isFoundDiff = true;
                                }
                                break;
                            case BodyFat:
                                if (itemList.get(i).getBodyFat() > 0) {
                                    foundIndex = i;
                                    isFoundDiff = true;
                                }
                                break;
                            case MuscleMass:
                                if (itemList.get(i).getMuscleMass() > 0) {
                                    foundIndex = i;
                                    isFoundDiff = true;
                                }
                                break;
                            case BoneMass:
                                if (itemList.get(i).getBoneMass() > 0) {
                                    foundIndex = i;
                                    isFoundDiff = true;
                                }
                                break;
                            case BodyWater:
                                if (itemList.get(i).getBodyWater() > 0) {
                                    foundIndex = i;
                                    isFoundDiff = true;
                                }
                                break;
                            // The BMI menu tests getMetabolism rather than a BMI value.
                            case BMI:
                                if (itemList.get(i).getMetabolism() > 0) {
                                    foundIndex = i;
                                    isFoundDiff = true;
                                }
                                break;
                        }
                    }

                    if (isFoundDiff) break;
                }

                // When no item passes, the clamped minIndex stays the start even if its value is
                // zero.
                if (isFoundDiff) {
                    minIndex = foundIndex;
                }


                wFirstItem = itemList.get(minIndex);

                String jsonFront = new Gson().toJson(wFirstItem);

                Logger.info(WeighTrendFragment.class, "refreshWeightTrend: min get : minIndex: " + minIndex + ", item> " + jsonFront);

            } else {
                wSecondItem = itemList.get(0);
                wFirstItem = itemList.get(0);
            }

            String strStart = wFirstItem.getDate();
            String strEnd = wSecondItem.getDate();

            Logger.info(WeighTrendFragment.class, "refresh weight trend Date: " + strStart + ", " + strEnd);

            try {
                // Missing or empty dates on either item leave the result empty without a query.
                if (wFirstItem.getDate() != null
                        && !wFirstItem.getDate().equals("")
                        && wSecondItem.getDate() != null
                        && !wSecondItem.getDate().equals("")) {
                    // Both dates are cut to their first 19 characters, the length of the pattern
                    // getChartLogs parses.
                    mWeightHistoryWeightData = getChartLogs(
                            wFirstItem.getDate().substring(0, 19),
                            wSecondItem.getDate().substring(0, 19), weighTrendMenu);
                }
            } catch (Exception e) {
                // Short date strings and parse errors from getChartLogs land here, and the empty
                // list created above is returned.
                Logger.info(WeighTrendFragment.class, "some invalid format...");
            }

            int size = mWeightHistoryWeightData.size();
            Logger.info(WeighTrendFragment.class, "refreshWeightTrend: weightHistoryLogsList.size(): " + size);
        }

        return mWeightHistoryWeightData;
    }

    /**
     * Reflects the last getChartData call and stays false until one has run.
     */
    public boolean getRightLimit() {
        return isRightLimit;
    }

    public boolean getLeftLimit() {
        return isLeftLimit;
    }

    /**
     * Passes straight through to the DAO for the highest or lowest record of the menu type, chosen
     * by isMax.
     */
    public WeightData getMaxMinWeightTrendDataByType(WeighTrendMenu weighTrendMenu, boolean isMax) {
        return weightDAO.getMaxMinWeightTrendDataByType(weighTrendMenu, isMax);
    }

    /**
     * Wraps the DAO query so callers such as getChartData can call size() without a null check;
     * limit caps how many records the DAO returns.
     */
    public List<WeightData> getWeightTrendDataByType(WeighTrendMenu weighTrendMenu, Calendar cStartCalendar,
                                                     boolean isGreater, int limit) {

        // get data by date
        List<WeightData> mWeightHistoryWeightData = weightDAO.getWeightTrendDataByType(weighTrendMenu, cStartCalendar, isGreater, limit);

        // should be must add null to avoid crash
        if (mWeightHistoryWeightData == null) {
            mWeightHistoryWeightData = new ArrayList<>();
        }
        return mWeightHistoryWeightData;
    }


    /**
     * The hooks from here to onNetworkFailed do nothing in this class. The callbacks and
     * getRequiredWeightData reach them through this instance, so a subclass that overrides them
     * receives those events.
     */
    public void getRequiredDataSuccess() {
    }

    public void showSessionExpired() {
    }

    public void showNoMoreData(String message) {
    }

    public void hideLoading() {
    }

    public void showLoading() {
    }

    public void showError(ErrorInfo info, String message) {
    }

    public void onNetworkFailed() {
    }

    /**
     * Builds one line series labelled "me", using a single colour for the line, its value labels
     * and its circles.
     */
    public LineDataSet createDataSet(int lineDataColor, List<Entry> chartData) {
        LineDataSet lineDataSet = new LineDataSet(chartData, "me");
        lineDataSet.setColor(lineDataColor);
        lineDataSet.setValueTextColor(lineDataColor);

        // must use mode to avoid uneven line
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // Values scale against the chart's right Y axis, so that axis sets the vertical range for
        // this series.
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Circles are drawn solid, with no hole, at radius 5 in the line colour.
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleRadius(5f);
        lineDataSet.setCircleColor(lineDataColor);

        // A thin line with large value text keeps the point labels readable over the curve.
        lineDataSet.setLineWidth(1f);

        lineDataSet.setValueTextSize(15);

        return lineDataSet;
    }
}
