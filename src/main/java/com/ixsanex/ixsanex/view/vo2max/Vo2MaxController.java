/*
 * Serves the VO2 max chart page, working from a "yyyy-MM-dd" page date. Range helpers find where
 * that date's week, month or year starts. The data methods query AggVo2MaxDataDAO over that range,
 * and createEntries and getDateLabels turn the result into chart points and axis text that share
 * the same index. Paging relies on a calendar the caller keeps for each period: getPrevNextDate,
 * hasNextRecord and hasPrevRecord each expect the position described in their comments. Each call
 * stands alone; the only shared state is the context and the DAO.
 */
package com.ixsanex.ixsanex.view.vo2max;

import ixsanex.app.base.dao.AggVo2MaxDataDAO;
import ixsanex.app.base.dao.manager.Vo2MaxClassificationManager;
import ixsanex.app.base.model.Vo2MaxClassification;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggVo2MaxData;

import android.content.Context;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Controller for the VO2 max history page. It works out the week, month or year that contains
 * the page date, reads the stored VO2 max aggregates for it (daily values for week and month, the
 * best value of each month for year), and turns them into chart entries indexed from the start of
 * that range: week 0..6, month 0..(days - 1), year 0..11.
 */
public class Vo2MaxController {

    /**
     * Used only to build the classification manager in getPercentage.
     */
    private Context context;
    private AggVo2MaxDataDAO aggVo2MaxDataDAO;

    public Vo2MaxController(Context context) {
        this.context = context;
        this.aggVo2MaxDataDAO = new AggVo2MaxDataDAO();
    }

    //---------------------------------------------------------------------------- Ranges

    /**
     * The page date as a calendar; a missing or unreadable date gives today.
     */
    private Calendar getDateCalendar(String date) {
        // If parsing fails, the calendar keeps the current date and time, so an empty or bad date
        // acts like today.
        Calendar c = Calendar.getInstance();
        Date parsed = GeneralUtil.getParsedDate(date, "yyyy-MM-dd");
        if (parsed != null) {
            c.setTime(parsed);
        }
        return c;
    }

    public Calendar getWeekStartCalender(String date) {
        Calendar c = getDateCalendar(date);
        // With Sunday as the first day, setting DAY_OF_WEEK moves back to the Sunday of that week.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        // For example, a Wednesday goes back three days and a Sunday stays where it is.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c;
    }

    public Calendar getMonthStartCalender(String date) {
        Calendar c = getDateCalendar(date);
        // In the Gregorian calendar this minimum is 1.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return c;
    }

    public Calendar getYearStartCalender(String date) {
        Calendar c = getDateCalendar(date);
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return c;
    }

    public int getNumOfDaysInMonth(String date) {
        return getDateCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * pageCalendar is the calendar the page left after drawing its label: the last day of the
     * week, the first day of the month, or December of the year. The result is a day inside the
     * previous or next period; the caller's calendar is not changed.
     */
    public Calendar getPrevNextDate(MenuType menuType, Calendar pageCalendar, boolean isPrevious) {
        // The clone keeps the caller's calendar where it was left.
        Calendar cal = (Calendar) pageCalendar.clone();
        switch (menuType) {
            case week:
                // back to the first day of the week, then one week on or back
                cal.add(Calendar.DATE, -6);
                // From a Saturday week end, this lands on the Sunday of the week before or the
                // week after.
                cal.add(Calendar.WEEK_OF_YEAR, isPrevious ? -1 : 1);
                break;
            case month:
                // The month calendar is on day 1, so adding a month never has to clamp a day such
                // as the 31st.
                cal.add(Calendar.MONTH, isPrevious ? -1 : 1);
                break;
            case year:
                // back to January, then one year on or back
                cal.add(Calendar.MONTH, -11);
                // Going from December back 11 months gives January, and then the year moves by
                // one.
                cal.add(Calendar.YEAR, isPrevious ? -1 : 1);
                break;
            default:
                break;
        }
        return cal;
    }

    /**
     * There is a next page while the shown period ends before the period that holds today: both
     * calendars are period ends built the same way, one from the page date and one from today.
     */
    public boolean hasNextRecord(MenuType menuType, Calendar pageCalendar, Calendar todayCalendar) {
        String pageEnd = GeneralUtil.getFormattedDate(pageCalendar.getTime(), "yyyy-MM-dd");
        String todayEnd = GeneralUtil.getFormattedDate(todayCalendar.getTime(), "yyyy-MM-dd");
        if (menuType == MenuType.year) {
            // Only the year numbers are compared, so any day inside each year gives the same
            // answer.
            return pageCalendar.get(Calendar.YEAR) < todayCalendar.get(Calendar.YEAR);
        }
        // Fixed-width "yyyy-MM-dd" strings sort in date order, so a string comparison is a date
        // comparison.
        return pageEnd.compareTo(todayEnd) < 0;
    }

    /**
     * There is a previous page when a daily VO2 max record exists before the first day of the
     * shown period.
     */
    public boolean hasPrevRecord(MenuType menuType, Calendar pageCalendar) {
        Calendar cal = (Calendar) pageCalendar.clone();
        switch (menuType) {
            case week:
                // This moves from the Saturday end back to the Sunday start.
                cal.add(Calendar.DATE, -6);
                break;
            case month:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case year:
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                break;
        }
        String date = GeneralUtil.getFormattedDate(cal.getTime(), "yyyy-MM-dd");
        Logger.debug(Vo2MaxController.class, "#HasPrevRecord date " + date);
        // A null from the DAO means no record was found.
        return aggVo2MaxDataDAO.getAggVo2MaxDataLtDate(TimeUnit.Day, date) != null;
    }

    //---------------------------------------------------------------------------- Data

    public List<AggVo2MaxData> getCurrentWeekData(String date) {
        Calendar calendar = getWeekStartCalender(date);
        String weekStart = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        // The week runs from Sunday to the Saturday six days later.
        calendar.add(Calendar.DATE, 6);
        String weekEnd = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        Logger.info(Vo2MaxController.class, "week data: " + weekStart + " - " + weekEnd);
        return aggVo2MaxDataDAO.getAggVo2MaxDataByDateRange(TimeUnit.Day, weekStart, weekEnd);
    }

    public List<AggVo2MaxData> getCurrentMonthData(String date) {
        Calendar calendar = getMonthStartCalender(date);
        String monthStart = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        // getActualMaximum is taken from this month, which gives 28 to 31 days.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String monthEnd = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        Logger.info(Vo2MaxController.class, "month data: " + monthStart + " - " + monthEnd);
        return aggVo2MaxDataDAO.getAggVo2MaxDataByDateRange(TimeUnit.Day, monthStart, monthEnd);
    }

    /**
     * One value per month of the year: the highest daily value of that month, dated the first of
     * the month. Null when the year has no record.
     */
    public List<AggVo2MaxData> getCurrentYearData(String date) {
        Calendar calendar = getYearStartCalender(date);
        String yearStart = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        String yearEnd = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        Logger.info(Vo2MaxController.class, "year data: " + yearStart + " - " + yearEnd);
        // The default time zone ID is passed on to the monthly query. Each returned item stands
        // for one month.
        List<AggVo2MaxData> list = aggVo2MaxDataDAO.getAllMonthlyData(TimeZone.getDefault().getID(), yearStart, yearEnd);
        if (list == null || list.size() == 0) {
            // An empty list becomes null, so a year with no data looks the same as a failed query.
            // createEntries returns no entries for it.
            return null;
        }
        return list;
    }

    /**
     * Highest (isMax) or lowest VO2 max in the list; the values are read as they are stored.
     */
    public float getMaxMin(List<AggVo2MaxData> aggVo2MaxDataList, boolean isMax) {
        float result = 0f;
        boolean first = true;
        for (AggVo2MaxData data : aggVo2MaxDataList) {
            // Records with no value are skipped and never count as 0.
            if (data.getVo2max() == null) {
                continue;
            }
            float value = data.getVo2max();
            // The first value found sets the starting point, so negative or small values compare
            // correctly. For 40, 38.5 and 45, max gives 45 and min gives 38.5. An empty list, or
            // one with only nulls, gives 0.
            if (first || (isMax ? value > result : value < result)) {
                result = value;
                first = false;
            }
        }
        return result;
    }

    /**
     * Axis labels of the period: weekday names for week, day numbers for month, month numbers for
     * year.
     */
    public List<String> getDateLabels(MenuType menuType, String date) {
        List<String> labels = new ArrayList<>();
        Calendar calendar;
        switch (menuType) {
            case week:
                calendar = getWeekStartCalender(date);
                for (int i = 0; i < 7; i++) {
                    if (GeneralUtil.isChineseLocale()) {
                        // In Chinese the weekday comes from the epoch-millis text in "EEEEE" form,
                        // which is a single character. Other locales use the short "E" name of the
                        // default locale.
                        labels.add(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "EEEEE", Locale.CHINESE));
                    } else {
                        labels.add(GeneralUtil.getFormattedDate(calendar.getTime(), "E"));
                    }
                    calendar.add(Calendar.DATE, 1);
                }
                break;
            case month:
                // For a month with 30 days the labels are "1" to "30", matching entry x values 0
                // to 29.
                int days = getNumOfDaysInMonth(date);
                for (int i = 1; i <= days; i++) {
                    labels.add(Integer.toString(i));
                }
                break;
            case year:
                calendar = getYearStartCalender(date);
                for (int i = 0; i < 12; i++) {
                    // "M" gives the month number without padding, 1 to 12. The month add only
                    // changes the month, so the day of month has no effect on the label.
                    labels.add(GeneralUtil.getFormattedDate(calendar.getTime(), "M"));
                    calendar.add(Calendar.MONTH, 1);
                }
                break;
            default:
                break;
        }
        return labels;
    }

    /**
     * One entry per record with a value above 0, at its place in the period: days since the week
     * start, day of month less one, or month of the year (0 = January). A null list gives no
     * entries.
     */
    public List<Entry> createEntries(MenuType menuType, List<AggVo2MaxData> aggVo2MaxDataList, String date) {
        List<Entry> entries = new ArrayList<>();
        if (aggVo2MaxDataList == null) {
            return entries;
        }
        // This value is used only by the week case.
        Calendar weekStart = getWeekStartCalender(date);
        for (AggVo2MaxData data : aggVo2MaxDataList) {
            // Zero and negative values are left out of the chart, as well as nulls.
            if (data.getVo2max() == null || data.getVo2max() <= 0) {
                continue;
            }
            Date recordDate = GeneralUtil.getParsedDate(data.getDate(), "yyyy-MM-dd");
            if (recordDate == null) {
                continue;
            }
            Calendar recordCal = Calendar.getInstance();
            recordCal.setTime(recordDate);
            float x;
            switch (menuType) {
                case week:
                    // The difference in milliseconds is divided by one day and then rounded, so a
                    // 23- or 25-hour daylight-saving day still gives a whole index. A Tuesday
                    // record in a week that starts on Sunday gives 2.
                    x = Math.round((recordCal.getTimeInMillis() - weekStart.getTimeInMillis()) / (24f * 60 * 60 * 1000));
                    break;
                case month:
                    // The 15th gives 14.
                    x = recordCal.get(Calendar.DAY_OF_MONTH) - 1;
                    break;
                default:
                    // Calendar.MONTH starts at 0, so March gives 2. This matches the index of the
                    // twelve year labels.
                    x = recordCal.get(Calendar.MONTH);
                    break;
            }
            entries.add(new Entry(x, data.getVo2max()));
        }
        return entries;
    }

    /**
     * The latest daily VO2 max record, or null when there is none.
     */
    public AggVo2MaxData getLastMeasured() {
        return aggVo2MaxDataDAO.getLatestAggVo2MaxData(TimeUnit.Day);
    }

    /**
     * The percentile of the value among people of the user's gender and the age the user had on
     * the record's date ("yyyy-MM-dd"); 0 when no class is reached.
     */
    public int getPercentage(Float vo2max, String recordDate) {
        // The age is taken at the record's date, not today.
        int age = GeneralUtil.getInstance().getAgeFromRecord(recordDate);
        Vo2MaxClassification.Classification classification =
                new Vo2MaxClassificationManager(context).getClassification(vo2max, age);
        // No matching class, or a class without a percentage, gives 0.
        if (classification != null && classification.getPercentage() != null) {
            return classification.getPercentage();
        }
        return 0;
    }

    /**
     * Each switch in this class has a default branch that does nothing, so a new constant would
     * leave calendars unchanged and labels empty, and createEntries would treat it like year.
     */
    public enum MenuType {
        week,
        month,
        year
    }
}
