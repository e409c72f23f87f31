/*
 * Reads daily intensity-minute aggregates through AggIntensityMinsDataDAO for one
 * Sunday-to-Saturday week and shapes them for a stacked bar chart and the page's summary. The page
 * passes either a date string or a Calendar for the shown week's Saturday. getWeekStartCalender is
 * the shared way the string-based methods find the week's Sunday, while getPrevNextDate and
 * hasPrevRecord step back six days from the Saturday. Bar x positions from createEntries (0 =
 * Sunday) line up with the seven labels from getDateLabels. The controller keeps no state beyond
 * its DAO.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

import ixsanex.app.base.dao.AggIntensityMinsDataDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;

import android.content.Context;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Controller for the intensity minutes page: the week (Sunday to Saturday) that holds the page
 * date, its daily moderate and vigorous minutes from the stored daily aggregates, the stacked bar
 * entries (x = day of the week, 0 = Sunday), and the week's totals.
 */
public class IntensityMinsController {

    private Context context;
    private AggIntensityMinsDataDAO aggIntensityMinsDataDAO;

    public IntensityMinsController(Context context) {
        this.context = context;
        this.aggIntensityMinsDataDAO = new AggIntensityMinsDataDAO();
    }

    /**
     * The Sunday that starts the week of the "yyyy-MM-dd" date; a missing or unreadable date gives
     * the current week.
     */
    public Calendar getWeekStartCalender(String date) {
        // The calendar starts from now, so the result carries the current time of day unless a
        // date is parsed.
        Calendar c = Calendar.getInstance();
        Date parsed = GeneralUtil.getParsedDate(date, "yyyy-MM-dd");
        if (parsed != null) {
            c.setTime(parsed);
        }
        // The first day of the week must be set before DAY_OF_WEEK; otherwise a Monday-first
        // locale would move Sunday forward to the end of the week. With this order a Wednesday
        // goes back three days and a Sunday stays.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c;
    }

    /**
     * pageCalendar is the last day (Saturday) of the shown week. The result is the first day of the
     * previous or next week; the caller's calendar is not changed.
     */
    public Calendar getPrevNextDate(MenuType menuType, Calendar pageCalendar, boolean isPrevious) {
        Calendar cal = (Calendar) pageCalendar.clone();
        if (menuType == MenuType.week) {
            // From the Saturday, minus 6 days is that week's Sunday, and one week back or forward
            // then gives the Sunday of the neighbouring week. Any other menu type returns an
            // unchanged copy.
            cal.add(Calendar.DATE, -6);
            cal.add(Calendar.WEEK_OF_YEAR, isPrevious ? -1 : 1);
        }
        return cal;
    }

    /**
     * There is a previous week when a daily record exists before the shown week's Sunday.
     */
    public boolean hasPrevRecord(MenuType menuType, Calendar pageCalendar) {
        Calendar cal = (Calendar) pageCalendar.clone();
        if (menuType == MenuType.week) {
            cal.add(Calendar.DATE, -6);
        }
        String date = GeneralUtil.getFormattedDate(cal.getTime(), "yyyy-MM-dd");
        Logger.debug(IntensityMinsController.class, "#HasPrevRecord date " + date);
        return aggIntensityMinsDataDAO.getAggIntensityMinsLtDate(TimeUnit.Day, date) != null;
    }

    /**
     * There is a next week while the shown week ends before today, or a daily record exists after
     * its Saturday.
     */
    public boolean hasNextRecord(MenuType menuType, Calendar pageCalendar) {
        Calendar cal = (Calendar) pageCalendar.clone();
        String date = GeneralUtil.getFormattedDate(cal.getTime(), "yyyy-MM-dd");
        Logger.debug(IntensityMinsController.class, "#HasNextRecord date " + date);
        // A later stored record is checked first; otherwise the week has a next one while its
        // Saturday is before today.
        if (aggIntensityMinsDataDAO.getAggIntensityMinsDataGtDate(TimeUnit.Day, date) != null) {
            return true;
        }
        return GeneralUtil.isLessThanToday(cal.getTime());
    }

    /**
     * Daily aggregates from the week's Sunday to its Saturday, oldest first; null when the week has
     * none.
     */
    public List<AggIntensityMinsData> getCurrentWeekData(String date) {
        Calendar calendar = getWeekStartCalender(date);
        String weekStart = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        calendar.add(Calendar.DATE, 6);
        String weekEnd = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        Logger.info(IntensityMinsController.class, "week data: " + weekStart + " - " + weekEnd);
        return aggIntensityMinsDataDAO.getAggIntensityMinsDataByDateRange(TimeUnit.Day, weekStart, weekEnd);
    }

    /**
     * Highest (isMax) or lowest daily total of moderate plus vigorous minutes; 0 for a null or empty
     * list.
     */
    public float getMaxMin(List<AggIntensityMinsData> aggIntensityMinsDataList, boolean isMax) {
        float result = 0f;
        if (aggIntensityMinsDataList == null) {
            return result;
        }
        // The first element seeds the result, because starting from 0 would make the minimum
        // always 0. Totals of 30, 10 and 50 give 50 as the maximum and 10 as the minimum; an empty
        // list leaves 0.
        boolean first = true;
        for (AggIntensityMinsData data : aggIntensityMinsDataList) {
            float total = getMinutes(data.getModerateIntensity()) + getMinutes(data.getVigorousIntensity());
            if (first || (isMax ? total > result : total < result)) {
                result = total;
                first = false;
            }
        }
        return result;
    }

    /**
     * Missing minute values count as 0 throughout.
     */
    private static int getMinutes(Integer minutes) {
        return minutes == null ? 0 : minutes;
    }

    /**
     * Short weekday names from Sunday to Saturday of the week.
     */
    public List<String> getDateLabels(MenuType menuType, String date) {
        List<String> labels = new ArrayList<>();
        if (menuType != MenuType.week) {
            return labels;
        }
        Calendar calendar = getWeekStartCalender(date);
        for (int i = 0; i < 7; i++) {
            // Chinese labels use the narrow form "EEEEE" in Locale.CHINESE, passing the time as a
            // millisecond string. Other locales use the short form "E" in the default locale.
            if (GeneralUtil.isChineseLocale()) {
                labels.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "EEEEE", Locale.CHINESE));
            } else {
                labels.add(GeneralUtil.getFormattedDate(calendar.getTime(), "E"));
            }
            calendar.add(Calendar.DATE, 1);
        }
        return labels;
    }

    /**
     * One stacked bar per day record: [moderate, vigorous] at the record's day of the week (0 =
     * Sunday). A null list gives no entries.
     */
    public List<BarEntry> createEntries(List<AggIntensityMinsData> aggIntensityMinsDataList) {
        List<BarEntry> entries = new ArrayList<>();
        if (aggIntensityMinsDataList == null) {
            return entries;
        }
        for (AggIntensityMinsData data : aggIntensityMinsDataList) {
            Date date = GeneralUtil.getParsedDate(data.getDate(), "yyyy-MM-dd");
            if (date == null) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus 1 gives the chart index 0
            // to 6. A Tuesday record with 20 moderate and 15 vigorous minutes becomes BarEntry(2,
            // [20, 15]). Records with an unreadable date are skipped.
            int dayIndex = c.get(Calendar.DAY_OF_WEEK) - 1;
            entries.add(new BarEntry(dayIndex, new float[]{getMinutes(data.getModerateIntensity()),
                    getMinutes(data.getVigorousIntensity())}));
        }
        return entries;
    }

    /**
     * The week's minutes as [total, moderate, vigorous], total = moderate + vigorous.
     */
    public List<Integer> getTotalWeeklyMins(String date) {
        List<AggIntensityMinsData> weekData = getCurrentWeekData(date);
        int moderate = 0;
        int vigorous = 0;
        if (weekData != null) {
            for (AggIntensityMinsData data : weekData) {
                moderate += getMinutes(data.getModerateIntensity());
                vigorous += getMinutes(data.getVigorousIntensity());
            }
        }
        List<Integer> list = new ArrayList<>();
        // Moderate 40 and vigorous 25 over the week give [65, 40, 25]; a week with no records
        // gives [0, 0, 0].
        list.add(moderate + vigorous);
        list.add(moderate);
        list.add(vigorous);
        return list;
    }

    /**
     * This is the only value; the week-specific steps above run only when it is passed.
     */
    public enum MenuType {
        week
    }
}
