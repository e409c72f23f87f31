/*
 * Checks the fitness history page for steps, distance and weight, using rows stored straight into
 * the database. Each test logs in, stores rows, starts the home and opens the history on a metric
 * and day, then reads the chart as compact "label:value" strings. The page is fetched again after
 * every click or swipe, because those can replace it. The day, week and month tabs, swipes, the
 * goal line in miles and the weight ticker's timed cycling are exercised through the clicks, touch
 * events and simulated clock time of HistoryTestBase.
 */
package com.ixsanex.ixsanex.view.history;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The fitness history page: seven bars per page from the stored fitness data (day rows, week rows
 * keyed by the week's Sunday, month rows keyed by the 1st), the goal line (the daily goal, seven
 * times it for weeks), a star on the bars that reach it, the average of the stored rows, and
 * swipes to the previous and next page; for weight, a ticker of BMI, distance to the goal and
 * change since the last different weighing. The history opens on Wednesday 13 March 2024.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFitnessFragmentTest extends HistoryTestBase {

    /**
     * Builds one stored fitness row; date and time unit together decide which bar it feeds.
     */
    private static FitnessData row(String date, TimeUnit unit, int steps, float distanceKm) {
        FitnessData data = new FitnessData();
        data.setDate(date);
        data.setTimeUnit(unit);
        data.setSteps(steps);
        data.setDistance(distanceKm);
        return data;
    }

    /**
     * Stores the rows with the DAO's flag set to true, copied into a mutable ArrayList.
     */
    private static void store(FitnessData... rows) {
        new FitnessDAO().insertMultipleFitnessData(new ArrayList<>(Arrays.asList(rows)), true);
    }

    /**
     * Looked up on every call, because menu clicks and swipes can put a new page in the container.
     */
    private View page() {
        return historyPage().getView();
    }

    /** Each bar as "date:value", with "*" when its goal star shows. */
    private List<String> bars() {
        // The seven bars are found by view ids 0 to 6 under the chart, so each bar's id equals its
        // position.
        List<String> out = new ArrayList<>();
        ViewGroup chart = page().findViewById(R.id.viewGroupChart);
        for (int i = 0; i < 7; i++) {
            View bar = chart.findViewById(i);
            boolean star = bar.findViewById(R.id.imgGoalPassStar).getVisibility() == View.VISIBLE;
            out.add(text(bar, R.id.lblDate1Chart) + ":" + text(bar, R.id.lblItemValueChart) + (star ? "*" : ""));
        }
        return out;
    }

    @Test
    public void stepsByDayWeekAndMonthWithGoalLineAndAverage() {
        login(GLO);
        store(row("2024-03-10", TimeUnit.Day, 4000, 0), row("2024-03-12", TimeUnit.Day, 12000, 0),
                row("2024-03-16", TimeUnit.Day, 8000, 0), row("2024-03-05", TimeUnit.Day, 6000, 0),
                row("2024-03-10", TimeUnit.Week, 30000, 0), row("2024-03-03", TimeUnit.Week, 80000, 0),
                row("2024-03-01", TimeUnit.Month, 200000, 0), row("2024-01-01", TimeUnit.Month, 150000, 0));
        startHome();
        openHistory(UserGoalsType.Steps.ordinal(), "2024-03-13");

        // Sunday 10 to Saturday 16 March.
        assertEquals("[10:4,000, 11:0, 12:12,000*, 13:0, 14:0, 15:0, 16:8,000]", bars().toString());
        assertEquals("10,000", text(page(), R.id.lblChartGoalLine));
        // The average covers all four stored day rows, including the one outside the shown week,
        // and skips empty days: (4000 + 12000 + 6000 + 8000) / 4 = 7,500.
        assertEquals("7,500 steps", text(page(), R.id.lblAverageValue));
        assertEquals("MAR 2024", text(page(), R.id.lblBottomDate));

        page().findViewById(R.id.lblMenuDateWeeks).performClick();
        idle();
        // Weeks ending 3 Feb to 16 Mar; the goal is seven daily goals.
        assertEquals("[03:0, 10:0, 17:0, 24:0, 02:0, 09:80,000*, 16:30,000]", bars().toString());
        assertEquals("70,000", text(page(), R.id.lblChartGoalLine));
        // Average of the two stored week rows: (80,000 + 30,000) / 2 = 55,000.
        assertEquals("55,000 steps", text(page(), R.id.lblAverageValue));

        page().findViewById(R.id.lblMenuDateMonths).performClick();
        idle();
        List<String> months = new ArrayList<>();
        ViewGroup chart = page().findViewById(R.id.viewGroupChart);
        for (int i = 0; i < 7; i++) {
            // Month bars carry their label in lblMonth1Chart instead of the date label.
            months.add(text(chart.findViewById(i), R.id.lblMonth1Chart) + ":" + text(chart.findViewById(i), R.id.lblItemValueChart));
        }
        assertEquals("[SEP:0, OCT:0, NOV:0, DEC:0, JAN:150,000, FEB:0, MAR:200,000]", months.toString());
        // (150,000 + 200,000) / 2 = 175,000; the bottom label spans two years because the seven
        // months cross the new year.
        assertEquals("175,000 steps", text(page(), R.id.lblAverageValue));
        assertEquals("2023 / 2024", text(page(), R.id.lblBottomDate));
    }

    @Test
    public void swipesShowThePreviousAndNextWeek() {
        login(GLO);
        store(row("2024-03-05", TimeUnit.Day, 6000, 0), row("2024-03-12", TimeUnit.Day, 12000, 0),
                row("2024-03-19", TimeUnit.Day, 9000, 0));
        startHome();
        openHistory(UserGoalsType.Steps.ordinal(), "2024-03-13");
        ViewGroup chart = page().findViewById(R.id.viewGroupChart);

        // The chart reference is taken once and reused: a right swipe shows the previous week,
        // then two left swipes pass the current week and reach the next one.
        swipe(chart.findViewById(3), true);
        assertEquals("[03:0, 04:0, 05:6,000, 06:0, 07:0, 08:0, 09:0]", bars().toString());

        swipe(chart.findViewById(3), false);
        swipe(chart.findViewById(3), false);
        assertEquals("[17:0, 18:0, 19:9,000, 20:0, 21:0, 22:0, 23:0]", bars().toString());
    }

    @Test
    public void distanceBarsFollowTheGoalLineInMiles() {
        IxsanexUser user = login(GLO);
        // With the height unit set to inch the page shows miles, and the 6 km goal becomes 6 ×
        // 0.621371 ≈ 3.728, shown as "3.73".
        user.setHeightUnit("inch");
        user.setDistanceGoal(6f);
        IxsanexCache.getInstance().setIxsanexUser(user);
        store(row("2024-03-11", TimeUnit.Day, 0, 8f), row("2024-03-12", TimeUnit.Day, 0, 4f));
        startHome();
        openHistory(UserGoalsType.Distance.ordinal(), "2024-03-13");

        assertEquals("3.73", text(page(), R.id.lblChartGoalLine));
        // 8 km ≈ 4.97 mi reaches the 3.73 goal and is starred; 4 km ≈ 2.49 mi is not.
        assertEquals("[10:0.00, 11:4.97*, 12:2.49, 13:0.00, 14:0.00, 15:0.00, 16:0.00]", bars().toString());
    }

    private static WeightData weighing(String date, float kg) {
        WeightData w = new WeightData();
        // User id 1001 is the id that login gives the member, so these weighings belong to them.
        w.setUserID(1001);
        w.setDate(date);
        w.setWeight(kg);
        w.setWeightUnit("kg");
        return w;
    }

    @Test
    public void weightTickerCyclesAndOpensTheBmiInfo() {
        login(GLO, SCALE);
        new WeightDAO().insertMultipleWeightData(new ArrayList<>(Arrays.asList(
                weighing("2024-03-01T07:30:00", 71.5f), weighing("2024-03-12T07:30:00", 70f))), true);
        startHome();
        openHistory(UserGoalsType.Weight.ordinal(), "2024-03-13");

        // 70 kg at 170 cm, goal 65 kg; every 3 seconds the next line
        List<String> ticker = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ticker.add(text(page(), R.id.lblWeightTicker));
            // Advancing the simulated clock by 3 seconds lets the ticker's delayed update run and
            // show its next line.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // BMI 70 / 1.7² = 70 / 2.89 ≈ 24.2; the goal gap is 65 − 70 = −5.0; the change is 70 −
        // 71.5 = −1.5; the fourth read wraps round to the first line.
        assertEquals("[BMI 24.2 Heavy, -5.0 kg desired weight, -1.5 kg since 01 Mar 2024, BMI 24.2 Heavy]", ticker.toString());

        // Tapping the average area opens the BMI dialog under the tag "bmiInfoFragment"; its texts
        // come from the dialog window's decor view.
        page().findViewById(R.id.viewGroupAverage).performClick();
        idle();
        DialogFragment bmi = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("bmiInfoFragment");
        assertEquals("[Body Mass Index, 24.2, OK]", texts(bmi.getDialog().getWindow().getDecorView()).toString());
    }
}
