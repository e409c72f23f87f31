/*
 * Checks the VO2max history page against daily values stored through AggVo2MaxDataDAO. openVo2Max
 * seeds four values, logs in, opens the history on the VO2max goal and waits for the logs, which a
 * background task fills. tap runs that task inline with each click, so the assertions after it see
 * the refreshed page. The tests compare the week, month and year logs, the chart's points and axis
 * labels, the arrows at the current period, and the classification page. Text comparisons use the
 * toString of texts(), a bracketed, comma-separated list.
 */
package com.ixsanex.ixsanex.view.vo2max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Arrays;
import java.util.List;

import ixsanex.app.base.dao.AggVo2MaxDataDAO;
import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The VO2max page of a Spark+ member (a woman born 1990) from the stored daily VO2max values,
 * opened from the history on 13 March 2024: the week, month and year pages with their logs, the
 * last measurement rated against the norms for her age and gender, the previous year, and the
 * classification page.
 */
@RunWith(RobolectricTestRunner.class)
public class Vo2MaxFragmentTest extends HistoryTestBase {

    /**
     * One day-unit aggregate with its date as yyyy-MM-dd, its value, its fitness age and its
     * level.
     */
    private static AggVo2MaxData vo2(String date, float value, int fitnessAge, FitnessLevel level) {
        AggVo2MaxData data = new AggVo2MaxData();
        data.setDate(date);
        data.setTimeUnit(TimeUnit.Day);
        data.setVo2max(value);
        data.setFitnessAge(fitnessAge);
        data.setFitnessLevel(level);
        return data;
    }

    private View openVo2Max() {
        login(SPARK_PLUS);
        // Two values fall in the opened week, one earlier in the same year and one in the year
        // before, so week, month and year each show a different subset.
        new AggVo2MaxDataDAO().insertMultipleAggVo2MaxData(new ArrayList<>(Arrays.asList(
                vo2("2024-03-11", 42.5f, 30, FitnessLevel.Superior),
                vo2("2024-03-13", 44.0f, 28, FitnessLevel.Superior),
                vo2("2024-02-20", 40.0f, 33, FitnessLevel.Excellent),
                vo2("2023-11-05", 38.0f, 35, FitnessLevel.Excellent))), true);
        startHome();
        // The goal's ordinal picks the VO2max history, and the date is the day it opens on.
        openHistory(UserGoalsType.VO2MAX.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        // the date shows before the logs and chart, which the page fills on a background task
        waitFor(() -> !logs(page).equals("[]"));
        return page;
    }

    /** Taps, with the page's refresh task run as part of the tap (not on a pool thread that may lag). */
    private void tap(View page, int id) {
        // Runnable::run as the executor makes the task's background work run on this thread,
        // inside performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page.findViewById(id).performClick();
        // Restores the default executor, so tasks started outside tap() are not forced to run
        // inline.
        ShadowPausedAsyncTask.reset();
        // The condition is true at once, so waitFor returns after its first pass; the call is kept
        // for what that pass does in the base class.
        waitFor(() -> true);
    }

    private static String logs(View page) {
        return texts(page.findViewById(R.id.vo2maxLogsGroup)).toString();
    }

    @Test
    public void weekMonthAndYearPagesWithTheLastMeasurementRated() {
        View page = openVo2Max();

        // A week runs from Sunday to Saturday around the opened day.
        assertEquals("10 Mar 2024 - 16 Mar 2024", text(page, R.id.lblDate));
        // Newest first, five texts per row: date, value, unit, level and fitness age.
        assertEquals("[13 Mar 2024, 44.0, ml/kg/min, Superior, 28, 11 Mar 2024, 42.5, ml/kg/min, Superior, 30]", logs(page));
        assertEquals("44.0", text(page, R.id.lblVo2MaxValue));
        assertEquals("Superior", text(page, R.id.lblFitnessLvlVo2));
        // Built from the last value's fitness age and its level, with the top-5% wording tied to
        // Superior.
        assertEquals("Your fitness age is 28. You are in the top 5% of people of your age and gender.",
                text(page, R.id.lblFitnessAgeDesc));

        // btn_center switches to the month, btn_right to the year and btn_left to the week.
        tap(page, R.id.btn_center);
        assertEquals("March 2024", text(page, R.id.lblDate));

        tap(page, R.id.btn_right);
        assertEquals("January 2024 - December 2024", text(page, R.id.lblDate));
        // one value a month: the month's best
        assertEquals("[Mar 2024, 44.0, ml/kg/min, Superior, 28, Feb 2024, 40.0, ml/kg/min, Excellent, 33]", logs(page));

        // The left arrow steps back one year; only one stored value is there, and no earlier page
        // is offered.
        tap(page, R.id.btnDateLeftArrow);
        assertEquals("January 2023 - December 2023", text(page, R.id.lblDate));
        assertEquals("[Nov 2023, 38.0, ml/kg/min, Excellent, 35]", logs(page));
        assertFalse(page.findViewById(R.id.btnDateLeftArrow).isEnabled());
        assertTrue(page.findViewById(R.id.btnDateRightArrow).isEnabled());
    }

    @Test
    public void aLastValueBelowTenShowsWhole() {
        login(SPARK_PLUS);
        new AggVo2MaxDataDAO().insertMultipleAggVo2MaxData(new ArrayList<>(Arrays.asList(
                vo2("2024-03-13", 9.5f, 70, FitnessLevel.VeryPoor))), true);
        startHome();
        openHistory(UserGoalsType.VO2MAX.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        waitFor(() -> !logs(page).equals("[]"));

        // The value keeps its decimal, so 9.5 shows as "9.5" and is not rounded.
        assertEquals("9.5", text(page, R.id.lblVo2MaxValue));
    }

    /** The chart's points as "x:y" and the x axis labels at the given positions. */
    private static String chart(View page, float... labelAt) {
        LineChart lineChart = page.findViewById(R.id.lineChart);
        StringBuilder out = new StringBuilder();
        // Only the first data set is read; it is expected to hold one point per stored value in
        // the shown range.
        ILineDataSet set = lineChart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            // x is truncated to an int while y keeps its float form, so a point prints like
            // "1:42.5".
            out.append((int) e.getX()).append(':').append(e.getY()).append(' ');
        }
        // '|' separates the points from the labels in the returned string.
        out.append('|');
        for (float x : labelAt) {
            // Labels come from the axis's own formatter, so the string holds exactly what the
            // chart would draw at each x.
            out.append(' ').append(lineChart.getXAxis().getValueFormatter().getFormattedValue(x, lineChart.getXAxis()));
        }
        return out.toString();
    }

    @Test
    public void chartPlacesEachValueOnItsDayOrMonth() {
        View page = openVo2Max();
        // week: days from Sunday 10 March, labelled by weekday
        assertEquals("1:42.5 3:44.0 | Sun Wed Sat", chart(page, 0, 3, 6));

        tap(page, R.id.btn_center);
        // month: day of the month less one; labels on the 1st and every fifth day
        assertEquals("10:42.5 12:44.0 | 1  5 10", chart(page, 0, 3, 4, 9));

        tap(page, R.id.btn_right);
        // year: month of the year, each month's best value
        assertEquals("1:40.0 2:44.0 | 1 3 12", chart(page, 0, 2, 11));
    }

    @Test
    public void theCurrentPeriodHasNoNextPage() {
        login(SPARK_PLUS);
        // Storing today's value makes every opened range the current one; the older value gives
        // the left arrow an earlier page.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        new AggVo2MaxDataDAO().insertMultipleAggVo2MaxData(new ArrayList<>(Arrays.asList(
                vo2(today, 41.0f, 30, FitnessLevel.Superior), vo2("2023-01-02", 39.0f, 33, FitnessLevel.Excellent))), true);
        startHome();
        openHistory(UserGoalsType.VO2MAX.ordinal(), today);
        View page = historyPage().getView();
        waitFor(() -> !logs(page).equals("[]"));

        // For the week, month and year in turn, the current period has no next page; stepping back
        // enables the right arrow, and stepping forward again disables it.
        for (int menu : new int[]{R.id.btn_left, R.id.btn_center, R.id.btn_right}) {
            tap(page, menu);
            assertFalse(page.findViewById(R.id.btnDateRightArrow).isEnabled());
            assertTrue(page.findViewById(R.id.btnDateLeftArrow).isEnabled());
            tap(page, R.id.btnDateLeftArrow);
            assertTrue(page.findViewById(R.id.btnDateRightArrow).isEnabled());
            tap(page, R.id.btnDateRightArrow);
            assertFalse(page.findViewById(R.id.btnDateRightArrow).isEnabled());
        }
    }

    @Test
    public void classificationPageForTheMembersAgeAndGender() {
        View page = openVo2Max();

        tap(page, R.id.imgInfoIcon);

        // The info page is found by its tag on the home activity's fragment manager, since tapping
        // the icon adds it there.
        Vo2MaxInfoFragment info = (Vo2MaxInfoFragment) home.getSupportFragmentManager().findFragmentByTag(Vo2MaxInfoFragment.TAG_LOG);
        List<String> shown = texts(info.getView());
        assertTrue(shown.toString(), shown.contains("Female, age 30 - 39"));
        // The six texts from the first "Superior" are two rows of level, percentile and range for
        // the member's age and gender bracket.
        assertEquals("[Superior, Top 5%, > 40.0, Excellent, Top 20%, 35.7 - 40.0]",
                shown.subList(shown.indexOf("Superior"), shown.indexOf("Superior") + 6).toString());
    }
}
