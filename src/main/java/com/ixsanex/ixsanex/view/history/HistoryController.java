/*
 * Supplies the history screen with per-metric styling and chart data. A FitnessDataType picks the
 * metric, and a null type stands for the weight view throughout. The colour, icon and bitmap
 * lookups turn the type into resources through the held activity. The daily, weekly and monthly
 * history methods choose one of five DAOs, get a map keyed by formatted date, then walk the same
 * dates to build a fixed-length list of floats, with 0 where a date has no value. Average,
 * difference and label methods build on those lists and on DAO aggregates, and the text methods
 * format values with localized strings.
 */
package com.ixsanex.ixsanex.view.history;

import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.FitnessDataType;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds one activity and one instance of each DAO for its whole life; every colour, drawable, raw
 * resource and string lookup goes through that activity.
 */
public class HistoryController {
    /**
     * Only read in getFitnessDataType, where it is used to reach the ordinals of UserGoalsType
     * constants; those are static, so the field's own value plays no part in the result.
     */
    private UserGoalsType userGoalsType = null;

    private FitnessDAO fitnessDAO;
    private WeightDAO weightDAO;
    private AggHeartRateDAO aggHeartRateDAO;
    private AggWorkoutDAO aggWorkoutDAO;
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO;
    private FragmentActivity activity;

    /**
     * Creates a fresh instance of each DAO per controller; the activity must stay usable while
     * this controller is in use, since every resource is resolved through it.
     */
    public HistoryController(FragmentActivity activityContext) {
        this.activity = activityContext;
        fitnessDAO = new FitnessDAO();
        weightDAO = new WeightDAO();
        aggHeartRateDAO = new AggHeartRateDAO();
        aggWorkoutDAO = new AggWorkoutDAO();
        aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
    }

    /**
     * Maps a metric to its chart background colour, with null giving the weight colour; a type
     * that has no case here falls out of the switch and yields 0.
     */
    public int getHistoryChartColor(FitnessDataType type) {
        if(type == null) {
            return GeneralUtil.getColor(R.color.history_chart_bg_weight, activity);
        } else {
            switch (type) {
                case Steps:
                    return GeneralUtil.getColor(R.color.history_chart_bg_steps, activity);
                case Calories:
                    return GeneralUtil.getColor(R.color.history_chart_bg_calories, activity);
                case ActiveMinutes:
                    return GeneralUtil.getColor(R.color.history_chart_bg_active_time, activity);
                case Distance:
                    return GeneralUtil.getColor(R.color.history_chart_bg_distance, activity);
                case SleepTime:
                    return GeneralUtil.getColor(R.color.history_chart_bg_sleep, activity);
                case HR:
                    return GeneralUtil.getColor(R.color.circle_color_measure_hr, activity);
                case WORKOUT:
                    return GeneralUtil.getColor(R.color.background_color_workout, activity);
            }
        }
        return 0;
    }

    /**
     * Same mapping for the star icon, with null giving the pink star; HR, WORKOUT and any other
     * type without a case get null.
     */
    public Drawable getHistoryStarIconBitmap(FitnessDataType type) {
        if(type == null) {
            return GeneralUtil.getDrawable(R.drawable.pink_star, activity);
        } else {
            switch (type) {
                case Steps:
                    return GeneralUtil.getDrawable(R.drawable.r_star, activity);
                case Calories:
                    return GeneralUtil.getDrawable(R.drawable.o_star, activity);
                case ActiveMinutes:
                    return GeneralUtil.getDrawable(R.drawable.y_star, activity);
                case Distance:
                    return GeneralUtil.getDrawable(R.drawable.g_star, activity);
                case SleepTime:
                    return GeneralUtil.getDrawable(R.drawable.b_star, activity);
            }
        }
        return null;
    }

    /**
     * Opens the raw resource for the menu icon and decodes it into a bitmap; the icon is white
     * when active and grey otherwise, and null picks the weight icon. HR or WORKOUT match no case
     * and leave the stream null before decoding.
     */
    public Bitmap getHistoryMenuTypeImageBitmap(FitnessDataType type, boolean isActiveState) {
        InputStream historyMenuTypeImageStream = null;

        if(isActiveState) {
            if(type == null) {
                historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.white_weight);
            } else {
                switch (type) {
                    case Steps:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.white_steps);
                        break;
                    case Calories:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.white_cal);
                        break;
                    case ActiveMinutes:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.white_activemins);
                        break;
                    case Distance:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.white_dist);
                        break;
                    case SleepTime:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.white_sleep);
                        break;
                }
            }
        } else {
            if(type == null) {
                historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.grey_weight);
            } else {
                switch (type) {
                    case Steps:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.grey_steps);
                        break;
                    case Calories:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.grey_cal);
                        break;
                    case ActiveMinutes:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.grey_activemins);
                        break;
                    case Distance:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.grey_dist);
                        break;
                    case SleepTime:
                        historyMenuTypeImageStream = activity.getResources().openRawResource(R.drawable.grey_sleep);
                        break;
                }
            }
        }

        return BitmapFactory.decodeStream(historyMenuTypeImageStream);
    }

    /**
     * Translates a menu position, counted in UserGoalsType order, into a FitnessDataType; the
     * weight position yields null because the FitnessDataType list has no weight entry.
     */
    public FitnessDataType getFitnessDataType(int position){
        FitnessDataType temp = null;

        //ignore weight because it no exist in the list
        if(position == userGoalsType.Weight.ordinal()) {
            return temp;
        }

        // From SleepTime's position onward three slots are skipped, so position p maps to
        // FitnessDataType index p - 3. Below it, positions 0 and 1 map unchanged and higher ones
        // shift by two, so position 4 gives index 2.
        if(position >= userGoalsType.SleepTime.ordinal() ) {
            temp = FitnessDataType.values()[position - 3];
        } else {
            temp = FitnessDataType.values()[position > 1 ? (position - 2) : position];
        }

        return temp;
    }

    /**
     * Only -1 selects the next arrow; every other value, including 0 and 1, selects the left
     * arrow.
     */
    public Bitmap getHistoryMenuArrowImageBitmap(int directionForWeek) {
        InputStream historyMenuArrowImageStream = null;

        if(directionForWeek == -1) {
            historyMenuArrowImageStream = activity.getResources().openRawResource(R.drawable.next_arrow);
        } else {
            historyMenuArrowImageStream = activity.getResources().openRawResource(R.drawable.left_arrow);
        }

        return BitmapFactory.decodeStream(historyMenuArrowImageStream);
    }

    /**
     * Background plate behind the menu icon: null gives pink for weight, each listed metric has
     * its own colour, and unlisted types such as HR and WORKOUT leave the stream null before
     * decoding.
     */
    public Bitmap getHistoryMenuBgTypeImageBitmap(FitnessDataType type) {
        InputStream historyMenuImageStream = null;

        if(type == null) {
            historyMenuImageStream = activity.getResources().openRawResource(R.drawable.history_type_pink);
        } else {
            switch (type) {
                case Steps:
                    historyMenuImageStream = activity.getResources().openRawResource(R.drawable.history_type_red);
                    break;
                case Calories:
                    historyMenuImageStream = activity.getResources().openRawResource(R.drawable.history_type_orange);
                    break;
                case ActiveMinutes:
                    historyMenuImageStream = activity.getResources().openRawResource(R.drawable.history_type_yellow);
                    break;
                case Distance:
                    historyMenuImageStream = activity.getResources().openRawResource(R.drawable.history_type_green);
                    break;
                case SleepTime:
                    historyMenuImageStream = activity.getResources().openRawResource(R.drawable.history_type_blue);
                    break;
            }
        }

        return BitmapFactory.decodeStream(historyMenuImageStream);
    }

    /**
     * Returns the first entry of the DAO's last-added list. When that list is null or empty it
     * builds a placeholder with heart rate 0, dated today as yyyy-MM-dd, so callers always get an
     * object.
     */
    public HeartRateData getLastAggHeartRateData() {
        List<AggHeartRateData> aggHRDataList = aggHeartRateDAO.getLastAddedAggHeartRateData();
        HeartRateData aggHRData = (aggHRDataList != null && aggHRDataList.size() > 0 ? aggHRDataList.get(0) : null);

        if (aggHRData == null) {
            aggHRData = new AggHeartRateData();
            aggHRData.setHeartRate(0);
            aggHRData.setDate(GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd"));
        }
        return aggHRData;
    }

    /**
     * Hands the unit to the DAO and discards whatever the DAO returns.
     */
    public void getAggHeartRateByTimeUnit(TimeUnit unit) {
        aggHeartRateDAO.getAggHeartRateDataByTimeUnit(unit);
    }

    /**
     * Builds text such as "+5 <bpm> <since> <date> ", ending in a space. A difference of 0 shows
     * "--" with no sign, a negative one keeps its own minus sign, and MessageFormat groups large
     * integers by locale, so 1234 becomes 1,234.
     */
    public String getHRWeeklyString(String currDate, int difference) {
        return MessageFormat.format("{0}{1} {2} {3} {4} ",
                (difference > 0 ? "+" : ""), (difference == 0 ? "--" : difference),
                activity.getString(R.string.bpm),
                activity.getString(R.string.weight_history_since),
                currDate);
    }

    /**
     * Mode 0 shows the signed change since todayDate, 1 the desired weight, 2 the BMI with its
     * category, and any other mode the signed change with the value and unit first.
     */
    public String generateWeightTickerText(int mode, float value, String todayDate) {
        String displayText = "";
        switch(mode) {
            case 0:
                // In a Chinese locale the label comes first and the unit is a localized lb or kg
                // string, chosen by whether the user's unit equals "lbs"; otherwise the user's raw
                // unit string follows the number.
                if (GeneralUtil.isChineseLocale()) {
                    String weightUnit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs") ? activity.getString(R.string.lb)
                            : activity.getString(R.string.kg);
                    // A positive value gets an explicit plus, so 2.34 prints as +2.3; negatives
                    // already carry a minus, so -0.5 prints as -0.5, and zero prints as 0.0 with
                    // no sign.
                    displayText = activity.getString(R.string.weight_history_since) + " " + todayDate + " " +
                            (value > 0
                                    ? "+" + String.format("%.1f", value)
                                    : String.format("%.1f", value)) + " " + weightUnit;
                } else {
                    displayText = (value > 0
                            ? "+" + String.format("%.1f", value)
                            : String.format("%.1f", value)) + " "
                            + IxsanexCache.getInstance().getIxsanexUser().getWeightUnit() + " "
                            + activity.getString(R.string.weight_history_since) + " "
                            + todayDate;
                }
                break;
            case 1:
                if (GeneralUtil.isChineseLocale()) {
                    String weightUnit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs") ? activity.getString(R.string.lb)
                            : activity.getString(R.string.kg);
                    displayText = activity.getString(R.string.weight_history_desired_weight) + " "
                            + String.format("%.1f", value) + " "
                            + weightUnit;
                } else {
                    displayText = String.format("%.1f", value) + " "
                            + IxsanexCache.getInstance().getIxsanexUser().getWeightUnit() + " "
                            + activity.getString(R.string.weight_history_desired_weight);
                }
                break;
            // Mode 2 uses no locale branch and no unit: value is taken as a BMI and followed by
            // its category from getBMIString, so 22.0 gives the BMI label, 22.0, then the average
            // label.
            case 2:
                displayText = activity.getString(R.string.weight_history_bmi) + " " +
                        (String.format("%.1f", value)) + " " + getBMIString(value);
                break;
            // Matches mode 0 outside a Chinese locale; inside one, it puts the signed value and
            // unit before the since text, where mode 0 puts the label first.
            default:
                if (GeneralUtil.isChineseLocale()) {
                    String weightUnit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs") ? activity.getString(R.string.lb)
                            : activity.getString(R.string.kg);
                    displayText = (value > 0
                            ? "+" + String.format("%.1f", value)
                            : String.format("%.1f", value)) + " " + weightUnit + " "
                            + activity.getString(R.string.weight_history_since) + " "
                            + todayDate;
                } else {
                    displayText = (value > 0
                            ? "+" + String.format("%.1f", value)
                            : String.format("%.1f", value)) + " "
                            + IxsanexCache.getInstance().getIxsanexUser().getWeightUnit() + " "
                            + activity.getString(R.string.weight_history_since) + " "
                            + todayDate;
                }
                break;
        }
        return displayText;
    }

    /**
     * Formats an average for a label. A value of exactly zero is treated as no data and shown as a
     * dash placeholder, and HR keeps its bpm unit even then.
     */
    public String convertLabelAverageString(FitnessDataType type, float value) {
        // Kept as the result for any type without a case below; 1234.6 becomes 1,235 in locales
        // that group with commas.
        String avgString = String.format("%,.0f", value);
        if(value == 0) {
            if(type == FitnessDataType.HR)
                avgString = "-- " + activity.getString(R.string.bpm);
            else
                avgString = " -- ";
        } else {
            switch (type) {
                case Steps:
                    avgString = String.format("%,.0f", value) + " "+ activity.getString(R.string.dashboard_item_steps);
                    break;
                case Calories:
                    avgString = String.format("%,.0f", value) + " "+ activity.getString(R.string.dashboard_item_calories);
                    break;
                case Distance:
                    // Distance values are taken as kilometres: metric keeps them with two
                    // decimals, and imperial runs them through convertKmToMile first.
                    if(GeneralUtil.isMetricLength()) {
                        avgString =  String.format("%,.2f", value) + " " + activity.getString(R.string.dashboard_item_distance_metric);
                    } else {
                        avgString =  String.format("%,.2f", GeneralUtil.convertKmToMile(value)) + " " + activity.getString(R.string.dashboard_item_distance_imperial);
                    }
                    break;
                case ActiveMinutes:
                case SleepTime:
                case WORKOUT:
                    // These three types hold minutes, and the cast happens before the division, so
                    // 135.0 gives 2 hours and 135 % 60 = 15 minutes.
                    avgString = Integer.toString(((int)value/60)) + " "+ activity.getString(R.string.dashboard_item_sleep_hour) + " " +
                            String.format("%,.0f", value%60f) + " "+ activity.getString(R.string.dashboard_item_sleep_minute);
                    break;
                case HR:
                    avgString = String.format("%,.0f", value) + " " + activity.getString(R.string.bpm);

                    break;
            }
        }

        return avgString;
    }

    /**
     * Picks the source by type: HR reads the resting-rate average for a week, WORKOUT the workout
     * average for today, and every other type the fitness average for today. currCalendar is used
     * only in the HR branch.
     */
    public float getDailyDataAverageByType(FitnessDataType type, Calendar currCalendar) {
        String intervalDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd");

        if(type == FitnessDataType.HR) {

            // Moves a copy of currCalendar to the Sunday of its week. Start and end both format
            // that same day, and only the end date goes to the DAO, with the Week unit.
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar newDate = Calendar.getInstance();
            newDate.setTimeInMillis(currCalendar.getTimeInMillis());
            newDate.setFirstDayOfWeek(Calendar.SUNDAY);
            newDate.set(Calendar.DAY_OF_WEEK, newDate.getFirstDayOfWeek());
            String intervalStartDate = spf.format(newDate.getTime());
            Logger.info(HistoryController.class, "getDailyDataAverageByType: startDate: " + intervalStartDate);
            String intervalEndDate = spf.format(newDate.getTime());
            return aggHeartRateDAO.getRestHRDataAverage(intervalEndDate, TimeUnit.Week);
        } else if(type == FitnessDataType.WORKOUT) {
            return aggWorkoutDAO.getWorkoutDataAverage(intervalDate, TimeUnit.Day);
        } else {
            return fitnessDAO.getFitnessDataAverageByType(type, TimeUnit.Day, intervalDate);
        }
    }

    /**
     * Non-HR types are averaged for the week beginning on the current week's Sunday, taken from
     * the clock rather than from currCalendar. HR instead returns the week-over-week difference
     * from getWeeklyHistoryHRDifference.
     */
    public float getWeeklyDataAverageByType(FitnessDataType type, Calendar currCalendar) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar newDate = Calendar.getInstance();
        newDate.setFirstDayOfWeek(Calendar.SUNDAY);
        // With Sunday as the first day, setting DAY_OF_WEEK to it lands on that week's Sunday; on
        // a Wednesday this goes back three days.
        newDate.set(Calendar.DAY_OF_WEEK, newDate.getFirstDayOfWeek());
        String intervalStartDate = spf.format(newDate.getTime());
        Logger.info(HistoryController.class, "getWeeklyDataAverageByType: startDate: " + intervalStartDate);
        String intervalEndDate = spf.format(newDate.getTime());

        if(type == FitnessDataType.HR) {
            return getWeeklyHistoryHRDifference(currCalendar);
        } else if(type == FitnessDataType.WORKOUT) {
            return aggWorkoutDAO.getWorkoutDataAverage(intervalEndDate, TimeUnit.Week);
        } else {
            Logger.info(HistoryController.class, "getWeeklyDataAverageByType: ---- getFitnessDataAverageByType ----");
            return fitnessDAO.getFitnessDataAverageByType(type, TimeUnit.Week, intervalEndDate);
        }
    }

    /**
     * The interval date is the first of the current month, passed with the Month unit. HR instead
     * returns the month-over-month difference of resting rates as a whole number.
     */
    public float getMonthlyDataAverageByType(FitnessDataType type, Calendar currCalendar) {

        String intervalDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-01");

        if(type == FitnessDataType.HR) {

            return getMonthlyHistoryHRDifference(currCalendar).intValue();

        } else if(type == FitnessDataType.WORKOUT) {
            return aggWorkoutDAO.getWorkoutDataAverage(intervalDate, TimeUnit.Month);
        } else {
            return fitnessDAO.getFitnessDataAverageByType(type, TimeUnit.Month, intervalDate);
        }

    }

    /**
     * Returns exactly backNumberMonth values, oldest first and ending with currentDate's month. A
     * month without a key, or a null or empty map, yields 0, and a count of 0 or less gives an
     * empty list.
     */
    public List<Float> getHistoryMonthlyDataByType(FitnessDataType type, Calendar currentDate, int backNumberMonth) {
        List<Float> dailyData = new ArrayList<>();
        HashMap<String, Float> dataMap = new HashMap<>();

        Calendar previousDate = Calendar.getInstance();
        previousDate.setTime(currentDate.getTime());
        // Going back backNumberMonth - 1 months makes the window include the current month; with 3
        // it starts two months earlier.
        previousDate.add(Calendar.MONTH, -(backNumberMonth - 1));

        // The pattern pins the day part to 01, so both bounds and every lookup key in the loop are
        // month starts in the same form.
        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-01");
        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(currentDate.getTimeInMillis()),"yyyy-MM-01");
        GeneralUtil.log(HistoryController.class, "DBQUERY", "Query date: " + startDate +", "+ endDate);

        // Null selects weight history; HR and WORKOUT each have their own DAO, and every other
        // type goes through the fitness DAO with its type.
        if (type == null) {
            dataMap = aggPhysicalHistoryDAO.getAggPhysicalHistoryData(startDate, endDate, TimeUnit.Month);
        } else if (type == FitnessDataType.HR) {
            dataMap = aggHeartRateDAO.getRestHRDataHistory(startDate, endDate, TimeUnit.Month);
        } else if(type == FitnessDataType.WORKOUT) {
            dataMap = aggWorkoutDAO.getWorkoutDataHistory(startDate, endDate, TimeUnit.Month);
        } else {
            dataMap = fitnessDAO.getFitnessDataByType(type, startDate, endDate, TimeUnit.Month) ;
        }

        float retrievedValue = 0;
        // Stepping back one month first lets the loop add a month before each lookup, so the first
        // key is the start month and the last is currentDate's month.
        previousDate.add(Calendar.MONTH, -1);
        for (int x = 0; x < backNumberMonth; x++) {
            previousDate.add(Calendar.MONTH, 1);
            String temp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-01");
            if (dataMap != null && dataMap.size() > 0) {
                // A missing key and a stored zero both give 0, and retrievedValue is overwritten
                // on each pass, so nothing carries over between months.
                retrievedValue = (dataMap.get(temp) != null ? dataMap.get(temp) : 0);
                dailyData.add(retrievedValue);
            } else {
                dailyData.add(0f);
            }
        }
        return dailyData;
    }

    /**
     * Same scheme as the monthly version, using day keys from backNumberDay - 1 days before
     * currentDate through currentDate; with 7 it covers the seven days ending on currentDate.
     */
    public List<Float> getHistoryDailyDataByType(FitnessDataType type, Calendar currentDate, int backNumberDay) {
        List<Float> dailyData = new ArrayList<>();
        HashMap<String, Float> dataMap = new HashMap<>();

        Calendar previousDate = Calendar.getInstance();
        previousDate.setTime(currentDate.getTime());
        previousDate.add(Calendar.DATE, -(backNumberDay - 1));

        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-dd");
        String endDate = "";

        // When GeneralUtil.isGreaterToday reports currentDate as later than today, the query ends
        // at today's date in the current time zone. The loop keys still run to currentDate, so
        // those later days are looked up outside the queried range.
        if(GeneralUtil.isGreaterToday(currentDate)){
            endDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd");
        } else {
            endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(currentDate.getTimeInMillis()),"yyyy-MM-dd");
        }

        GeneralUtil.log(HistoryController.class, "DBQUERY", "Query date: " + startDate +", "+ endDate);

        if (type == null) {
            dataMap = aggPhysicalHistoryDAO.getAggPhysicalHistoryData(startDate, endDate, TimeUnit.Day);
        } else if (type == FitnessDataType.HR) {
            dataMap = aggHeartRateDAO.getRestHRDataHistory(startDate, endDate, TimeUnit.Day);
        } else if(type == FitnessDataType.WORKOUT) {
            dataMap = aggWorkoutDAO.getWorkoutDataHistory(startDate, endDate, TimeUnit.Day);
        } else {
            dataMap = fitnessDAO.getFitnessDataByType(type, startDate, endDate, TimeUnit.Day);
        }

        float retrievedValue = 0;
        // One day back first, because the loop adds a day before each lookup; the first key is
        // then startDate itself.
        previousDate.add(Calendar.DATE, -1);
        for (int x = 0; x < backNumberDay; x++) {
            previousDate.add(Calendar.DATE, 1);
            String temp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-dd");
            GeneralUtil.log(HistoryController.class, "DBQUERY", "key date: " + temp);
            if (dataMap != null && dataMap.size() > 0) {
                retrievedValue = (dataMap.get(temp) != null ? dataMap.get(temp) : 0);
                dailyData.add(retrievedValue);
            } else {
                dailyData.add(0f);
            }
        }
        return dailyData;
    }

    /**
     * Builds weekly values keyed by dates seven days apart. backNumberDay sets both the number of
     * entries and the offset of the first key.
     */
    public List<Float> getHistoryWeeklyDataByType(FitnessDataType type, Calendar currentDate, int backNumberDay) {
        List<Float> dailyData = new ArrayList<>();
        HashMap<String, Float> dataMap = new HashMap<>();

        Calendar previousDate = Calendar.getInstance();
        previousDate.setTime(currentDate.getTime());
        previousDate.setFirstDayOfWeek(Calendar.SUNDAY);
        // Moves to the Sunday of currentDate's week. Sunday is 1, so a Wednesday (4) moves by 1 -
        // 4 = -3 days.
        previousDate.add(Calendar.DAY_OF_WEEK, previousDate.getFirstDayOfWeek() - previousDate.get(Calendar.DAY_OF_WEEK));

        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-dd");
        // The query runs from 42 days (six weeks) before that Sunday through the Sunday itself,
        // which covers seven Sundays.
        previousDate.add(Calendar.DATE, -42);
        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-dd");
        GeneralUtil. log(HistoryController.class, "DBQUERY", "Query date: " + startDate +", "+ endDate);

        if (type == null) {
            dataMap = aggPhysicalHistoryDAO.getAggPhysicalHistoryData(startDate, endDate, TimeUnit.Week);
        } else if (type == FitnessDataType.HR) {
            dataMap = aggHeartRateDAO.getRestHRDataHistory(startDate, endDate, TimeUnit.Week);
        } else if(type == FitnessDataType.WORKOUT) {
            dataMap = aggWorkoutDAO.getWorkoutDataHistory(startDate, endDate, TimeUnit.Week);
        } else {
            dataMap = fitnessDAO.getFitnessDataByType(type, startDate, endDate, TimeUnit.Week);
        }

        float retrievedValue = 0;
        // Because the loop adds 7 days before each lookup, starting backNumberDay days before
        // startDate puts the first key at startDate - backNumberDay + 7. With 7, the keys are
        // exactly the seven Sundays from startDate to endDate; other counts shift the keys off
        // Sunday by 7 - backNumberDay days.
        previousDate.add(Calendar.DATE, -backNumberDay);
        for (int x = 0; x < backNumberDay; x++) {
            previousDate.add(Calendar.DATE, +7);
            String temp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(previousDate.getTimeInMillis()),"yyyy-MM-dd");
            GeneralUtil.log(HistoryController.class, "DBQUERY", "key date: " + temp);

            if (dataMap != null && dataMap.size() > 0) {
                retrievedValue = (dataMap.get(temp) != null ? dataMap.get(temp) : 0);
                dailyData.add(retrievedValue);
            } else {
                dailyData.add(0f);
            }
        }
        return dailyData;
    }


    /**
     * Takes seven weekly resting-rate values and subtracts the previous week's from the current
     * week's. A week with no data counts as 0, so a missing previous week returns the whole
     * current value.
     */
    public Float getWeeklyHistoryHRDifference(Calendar calendar) {
        List<Float> dataHistory = getHistoryWeeklyDataByType(FitnessDataType.HR, calendar, 7);
        return dataHistory.get(dataHistory.size() - 1) - dataHistory.get(dataHistory.size() - 2);
    }

    /**
     * Lowest resting rate the DAO reports for the Week unit; the month variant below differs only
     * in the unit.
     */
    public float getWeeklyAverageLowest() {
        return aggHeartRateDAO.getMinRestHRData(TimeUnit.Week);
    }

    public float getMonthAverageLowest() {
        return aggHeartRateDAO.getMinRestHRData(TimeUnit.Month);
    }

    /**
     * Two monthly values come back, previous then current, so index 1 minus index 0 is this
     * month's change. The cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
     */
    public Integer getMonthlyHistoryHRDifference(Calendar calendar) {
        List<Float> dataHistory = getHistoryMonthlyDataByType(FitnessDataType.HR, calendar, 2);
        return (int) (dataHistory.get(1) - dataHistory.get(0));
    }

    /**
     * Each threshold is an exclusive upper bound: 18.4 is light, 18.5 through 23.9 average, 24 up
     * to just below 28 heavy, and 28 or more obese.
     */
    private String getBMIString(float bmi) {
        if(bmi < 18.5) {
            return activity.getString(R.string.weight_history_bmi_light);
        } else if(bmi < 24) {
            return activity.getString(R.string.weight_history_bmi_average);
        } else if(bmi < 28) {
            return activity.getString(R.string.weight_history_bmi_heavy);
        } else {
            return activity.getString(R.string.weight_history_bmi_obese);
        }
    }
}
