/*
 * Stores raw glucose readings and aggregate counts through BGMDataDAO and AggBGMDataDAO, opens the
 * blood-glucose history at a fixed date with openHistory, and compares the page's flattened texts
 * with expected lists. The first test reads the week view's fasting summary, its logs and its
 * scatter chart, then switches to the non-fasting tab, which shows today's readings. The second
 * test switches to the month view with btn_center and to the year view with btn_right, and reads
 * the week and month totals. Each view fills itself in the background, so every switch is followed
 * by a waitFor on a text that view must produce.
 */
package com.ixsanex.ixsanex.view.bgm;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The blood-glucose history of a Glo member from the stored readings, opened from the history on
 * 13 March 2024: the fasting week (its last fasting reading, the count of normal and high days
 * and the readings as logs), and the non-fasting tab on today's readings with their meal timing.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryBGMFragmentTest extends HistoryTestBase {

    /**
     * Start and end share one time and the duration is fixed at 240; a null within2h leaves the
     * additional data unset, as for fasting readings, while true or false is stored under
     * "2hrs_after_meal", which picks the meal-timing text in the non-fasting logs.
     */
    private static BGMData reading(String start, boolean fasting, BgmStatus status, Boolean within2h) {
        BGMData d = new BGMData();
        d.setStartDate(start);
        d.setEndDate(start);
        d.setFasting(fasting);
        d.setBgmStatus(status);
        d.setDuration(240);
        if (within2h != null) {
            HashMap<String, Object> answers = new HashMap<>();
            answers.put("2hrs_after_meal", within2h);
            d.setAdditionalData(answers);
        }
        return d;
    }

    private static AggBGMData day(String date, int normal, int high) {
        // Shorthand for a daily aggregate.
        return total(date, TimeUnit.Day, normal, high);
    }

    /**
     * One aggregate holding the normal and high counts for a day, week or month starting at date.
     */
    private static AggBGMData total(String date, TimeUnit unit, int normal, int high) {
        AggBGMData a = new AggBGMData();
        a.setDate(date);
        a.setTimeUnit(unit);
        a.setTotalNormal(normal);
        a.setTotalHigh(high);
        return a;
    }

    private static List<String> after(List<String> shown, String first) {
        // Drops every text before the first occurrence of first, so text above that point does not
        // change the comparison; if first is absent, indexOf returns -1 and subList throws.
        return shown.subList(shown.indexOf(first), shown.size());
    }

    @Test
    public void fastingWeekAndTodaysNonFastingReadings() {
        login(GLO);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // Two fasting readings fall in the opened week, one normal and one high, and two
        // non-fasting readings fall on today: a normal one within two hours of a meal and a high
        // one after more than two hours.
        new BGMDataDAO().insertMultipleBGMData(new ArrayList<>(Arrays.asList(
                reading("2024-03-10T07:10:00+0000", true, BgmStatus.NORMAL, null),
                reading("2024-03-13T07:05:00+0000", true, BgmStatus.HIGH, null),
                reading(today + "T09:30:00+0000", false, BgmStatus.NORMAL, true),
                reading(today + "T11:45:00+0000", false, BgmStatus.HIGH, false))), true);
        // Daily aggregates exist only for the two fasting days, one normal and one high.
        new AggBGMDataDAO().insertMultipleAggBGMData(new ArrayList<>(Arrays.asList(
                day("2024-03-10", 1, 0), day("2024-03-13", 0, 1))), true);
        startHome();
        openHistory(UserGoalsType.BloodGlucose.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        waitFor(() -> texts(page).contains("Last fasting measurement"));

        assertEquals("Fasting", text(page, R.id.FastingTabItem));
        assertEquals("10 Mar 2024 - 16 Mar 2024", text(page, R.id.lblDate));
        List<String> shown = texts(page);
        // After the last fasting reading come the total, normal and high counts 2, 1 and 1, so 1
        // of 2 gives "50 %"; the logs then list the readings newest first.
        assertEquals("[Last fasting measurement, 13 Mar 2024, 07:05 AM, PBGL beta, high,"
                        + " Predicted blood glucose level beta, 2, 1, 1, Normal readings, 50 %,"
                        + " 13 Mar 2024, 07:05 AM, high, 10 Mar 2024, 07:10 AM, normal]",
                after(shown, "Last fasting measurement").toString());

        // the chart: normal and high readings on their weekdays, at the Normal and High levels
        ScatterChart chart = page.findViewById(R.id.scatterChart);
        StringBuilder points = new StringBuilder();
        // Each entry is passed back through the chart's own axis formatters, so the check reads
        // weekday and level names instead of raw x and y values.
        for (int set = 0; set < chart.getData().getDataSetCount(); set++) {
            IScatterDataSet data = chart.getData().getDataSetByIndex(set);
            for (int i = 0; i < data.getEntryCount(); i++) {
                Entry e = data.getEntryForIndex(i);
                points.append(chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), chart.getXAxis())).append(' ')
                        .append(chart.getAxisLeft().getValueFormatter().getFormattedValue(e.getY(), chart.getAxisLeft())).append("; ");
            }
        }
        // The normal reading falls on a Sunday and the high one on a Wednesday, one entry per data
        // set.
        assertEquals("Sun Normal; Wed High; ", points.toString());

        page.findViewById(R.id.NonFastingTabItem).performClick();
        waitFor(() -> texts(page).contains("Last non-fasting measurement"));

        // The non-fasting tab shows today alone, formatted as dd MMM yyyy.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()), text(page, R.id.lblDate));
        shown = texts(page);
        // The last six texts are the two logs, newest first, each as time, meal timing and status.
        assertEquals("[11:45 AM, More than 2 hours after a meal, high, 09:30 AM, Within 2 hours after a meal, normal]",
                shown.subList(shown.size() - 6, shown.size()).toString());
    }

    @Test
    public void monthAndYearViewsShowTheStoredWeekAndMonthTotals() {
        login(GLO);
        new BGMDataDAO().insertMultipleBGMData(new ArrayList<>(Arrays.asList(
                reading("2024-03-05T07:10:00+0000", true, BgmStatus.HIGH, null))), true);
        // Aggregates at all three levels: one day, two weeks and two months.
        new AggBGMDataDAO().insertMultipleAggBGMData(new ArrayList<>(Arrays.asList(
                day("2024-03-05", 0, 1),
                total("2024-03-03", TimeUnit.Week, 2, 1), total("2024-03-10", TimeUnit.Week, 1, 0),
                total("2024-03-01", TimeUnit.Month, 3, 1), total("2024-02-01", TimeUnit.Month, 2, 0))), true);
        startHome();
        openHistory(UserGoalsType.BloodGlucose.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        waitFor(() -> texts(page).contains("Last fasting measurement"));

        page.findViewById(R.id.btn_center).performClick();
        // the date shows before the list, which the page fills on a background task
        waitFor(() -> text(page, R.id.lblDate).equals("Mar 2024") && texts(page).contains("Week 3"));
        List<String> shown = texts(page);
        // The three texts before "Normal readings" are the month's total, normal and high counts:
        // 3 normal plus 1 high makes 4, and 3 of 4 shows as "75%", without the space the week view
        // puts before the sign.
        assertEquals("[4, 3, 1, Normal readings, 75%]", shown.subList(shown.indexOf("Normal readings") - 3, shown.indexOf("Normal readings") + 2).toString());
        // Weeks run newest first, each taken from its week aggregate: the later week has 1 normal
        // and 0 high, the earlier one 2 normal and 1 high, and a week with no aggregate shows "No
        // record found".
        assertEquals("[Week 3, 1 Readings, 1 Normal, 0 High, Week 2, 3 Readings, 2 Normal, 1 High, Week 1, No record found]",
                shown.subList(shown.indexOf("Week 3"), shown.size()).toString());

        page.findViewById(R.id.btn_right).performClick();
        // The year view is ready once the date label shows the year's range and a month row has
        // been filled.
        waitFor(() -> text(page, R.id.lblDate).equals("Jan 2024 - Dec 2024") && texts(page).contains("Feb 2024"));
        shown = texts(page);
        // lastIndexOf is used because the latest month's name also appears higher on the page, so
        // the slice starts at the month rows, which run newest first.
        assertEquals("[Mar 2024, 4 Readings, 3 Normal, 1 High, Feb 2024, 2 Readings, 2 Normal, 0 High, Jan 2024, No record found]",
                shown.subList(shown.lastIndexOf("Mar 2024"), shown.size()).toString());
    }
}
