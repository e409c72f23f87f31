/*
 * Tests the intensity minutes history page from end to end. Each test logs in, writes day records
 * through AggIntensityMinsDataDAO, starts the home and opens the history at a date, then reads the
 * page's labels, log rows, chart and arrows. Records are inserted before startHome, so they are in
 * place when the page first loads. Loading is asynchronous, so each check follows a waitFor on a
 * label that the load fills.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Arrays;

import ixsanex.app.base.dao.AggIntensityMinsDataDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The intensity minutes page, opened from the history on 13 March 2024: the week's total of
 * moderate and vigorous minutes from the stored day records against the member's weekly goal of
 * 150, a star once the total reaches it, the days as logs, and the previous week.
 */
@RunWith(RobolectricTestRunner.class)
public class IntensityMinsFragmentTest extends HistoryTestBase {

    /**
     * Builds one daily record. The page counts a day as moderate plus vigorous, so 40 and 20 give
     * 60.
     */
    private static AggIntensityMinsData day(String date, int moderate, int vigorous) {
        AggIntensityMinsData data = new AggIntensityMinsData();
        data.setDate(date);
        data.setTimeUnit(TimeUnit.Day);
        data.setModerateIntensity(moderate);
        data.setVigorousIntensity(vigorous);
        return data;
    }

    @Test
    public void weeklyTotalAgainstTheGoal() {
        login(GLO);
        // 13 Mar 2024 is a Wednesday, and the week shown runs from Sunday 10 to Saturday 16 Mar.
        // 11 Mar gives 60 and 13 Mar gives 80, a total of 140, under the goal of 150, so no star
        // shows. The 4 and 5 Mar records belong to the week before.
        new AggIntensityMinsDataDAO().insertMultipleAggIntensityMinsData(new ArrayList<>(Arrays.asList(
                day("2024-03-11", 40, 20), day("2024-03-13", 50, 30),
                day("2024-03-04", 90, 0), day("2024-03-05", 40, 30))), true);
        startHome();
        openHistory(UserGoalsType.IntensityMinutes.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        // The date label stays empty until the page has loaded, so a filled label marks the data
        // as shown.
        waitFor(() -> !text(page, R.id.lblDate).isEmpty());

        assertEquals("10 Mar 2024 - 16 Mar 2024", text(page, R.id.lblDate));
        assertEquals("140", text(page, R.id.lblItemValue));
        assertEquals("Weekly goal 150", text(page, R.id.lblGoal));
        assertEquals(View.GONE, page.findViewById(R.id.imgDashboardStarIcon).getVisibility());
        // Log rows are newest first, each as date, moderate, vigorous, then the day's sum.
        assertEquals("[13 Mar 2024, 50 mins, 30 mins, 80, 11 Mar 2024, 40 mins, 20 mins, 60]",
                texts(page.findViewById(R.id.intensityMinsLogsGroup)).toString());

        page.findViewById(R.id.btnDateLeftArrow).performClick();
        // lblDate is already filled here, so the wait is for the previous week's start, 03 Mar.
        waitFor(() -> text(page, R.id.lblDate).startsWith("03 Mar"));
        // 90 + 0 on 4 Mar and 40 + 30 on 5 Mar make 160, which reaches 150 and shows the star.
        assertEquals("160", text(page, R.id.lblItemValue));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgDashboardStarIcon).getVisibility());
    }

    @Test
    public void barsStackEachDaysMinutesOnItsWeekdayAndTheCurrentWeekHasNoNext() {
        login(GLO);
        // Uses the same pattern and English locale as the other dates, so the record lands on
        // today in the default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        new AggIntensityMinsDataDAO().insertMultipleAggIntensityMinsData(new ArrayList<>(Arrays.asList(
                day("2024-03-11", 40, 20), day("2024-03-16", 10, 35), day(today, 5, 5))), true);
        startHome();
        openHistory(UserGoalsType.IntensityMinutes.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        waitFor(() -> !text(page, R.id.lblDate).isEmpty());

        BarChart chart = page.findViewById(R.id.barChart);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        StringBuilder shown = new StringBuilder();
        // Each bar becomes its x-axis label followed by its stacked y values, so the weekday and
        // both parts are checked together.
        for (int i = 0; i < bars.getEntryCount(); i++) {
            BarEntry bar = bars.getEntryForIndex(i);
            shown.append(chart.getXAxis().getValueFormatter().getFormattedValue(bar.getX(), chart.getXAxis()))
                    .append(Arrays.toString(bar.getYVals())).append(' ');
        }
        // Monday and Saturday, moderate below vigorous
        assertEquals("Mon[40.0, 20.0] Sat[10.0, 35.0] ", shown.toString());
        // A past week can move forward.
        assertTrue(page.findViewById(R.id.btnDateRightArrow).isEnabled());

        // Opens the week that holds today and its record; no later week may be opened from it.
        openHistory(UserGoalsType.IntensityMinutes.ordinal(), today);
        View current = historyPage().getView();
        waitFor(() -> !text(current, R.id.lblDate).isEmpty());
        assertFalse(current.findViewById(R.id.btnDateRightArrow).isEnabled());
        assertTrue(current.findViewById(R.id.btnDateLeftArrow).isEnabled());
    }

    @Test
    public void learnMoreExplainsIntensityMinutes() {
        login(GLO);
        startHome();
        openHistory(UserGoalsType.IntensityMinutes.ordinal(), "2024-03-13");

        historyPage().getView().findViewById(R.id.lblLearnMore).performClick();
        idle();

        View learnMore = home.getSupportFragmentManager().findFragmentByTag("INTENSITY_MINS_LEARN_MORE_FRAGMENT").getView();
        // All of the page's texts form the failure message, so a mismatch shows what was actually
        // on screen.
        assertTrue(texts(learnMore).toString(), texts(learnMore).contains(
                "Moderate intensity: activity that raises your heart rate, such as brisk walking."));
    }
}
