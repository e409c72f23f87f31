/*
 * Seeds workout, daily aggregate and heart-rate rows through the DAOs for a logged-in member,
 * opens the workout history on the later seeded day, taps its bar and reads the summary fragment's
 * texts. The first test checks the day's total and each workout's span, duration, steps, calories
 * and heart rate, then the same for the day before through the left arrow. The second opens each
 * workout's activity report from the summary and records the top of its heart-rate chart's left
 * axis. Starting the home activity, tapping, idling and waiting come from HistoryTestBase.
 */
package com.ixsanex.ixsanex.view.workout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.ActivityReportFragment;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The workout summary, opened by tapping a day's bar in the workout history: the day's total
 * duration (from the day's stored aggregate) and each stored workout with its time span, steps
 * and calories; the left arrow shows the day before.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutSummaryFragmentTest extends HistoryTestBase {

    /**
     * Distance and calories are fixed, so every row shows 180 kcal; active time is the duration in
     * whole minutes, so 1800 s gives 30.
     */
    private static WorkoutData workout(int id, String start, int seconds, int steps) {
        WorkoutData w = new WorkoutData();
        w.setLocalID(Integer.toString(id));
        w.setStartDate(start);
        w.setDuration(seconds);
        w.setSteps(steps);
        w.setDistance(2.5f);
        w.setCalories(180);
        w.setActiveTime(seconds / 60);
        w.setIsDelete(false);
        return w;
    }

    /**
     * The summary's day total is read from this row rather than summed from the workouts; here
     * each value equals its day's workouts, 1800 + 900 = 2700 and 1200.
     */
    private static AggWorkoutData day(String date, int seconds) {
        AggWorkoutData a = new AggWorkoutData();
        a.setStartDate(date);
        a.setTimeUnit(TimeUnit.Day);
        a.setDuration(seconds);
        return a;
    }

    @Test
    public void theTappedDaysWorkoutsAndTheDayBefore() {
        login(GLO);
        // Two workouts on the 13th and one on the 12th; these start times carry no zone and are
        // shown as written.
        new WorkoutDAO().insertMultipleWorkoutData(new ArrayList<>(Arrays.asList(
                workout(51, "2024-03-13T07:00:00", 1800, 3200),
                workout(52, "2024-03-13T18:30:00", 900, 1500),
                workout(53, "2024-03-12T08:00:00", 1200, 2000))), true);
        new AggWorkoutDAO().insertMultipleAggWorkoutData(new ArrayList<>(Arrays.asList(
                day("2024-03-13", 2700), day("2024-03-12", 1200))));
        startHome();
        openHistory(UserGoalsType.WORKOUT.ordinal(), "2024-03-13");
        ViewGroup chart = historyPage().getView().findViewById(R.id.viewGroupChart);
        // the day bars show hours:minutes
        assertEquals("0:45", text(chart.findViewById(3), R.id.lblItemValueChart));

        tap(chart.findViewById(3));
        WorkoutSummaryFragment summary = (WorkoutSummaryFragment) home.getSupportFragmentManager()
                .findFragmentByTag(WorkoutSummaryFragment.LOG_TAG);
        View page = summary.getView();
        // The summary fills its date label after loading, so the test waits for it before reading
        // any text.
        waitFor(() -> !text(page, R.id.lblDate).isEmpty());

        List<String> shown = texts(page);
        assertEquals("13 Mar 2024", text(page, R.id.lblDate));
        assertEquals("00 hr 45 min 00 sec", text(page, R.id.lblAverageValue));
        // Rows follow start time: 07:00 plus 1800 s ends at 07:30, and 18:30 plus 900 s ends at
        // 18:45, shown as 06:45 PM; no heart-rate rows are stored, so each shows 0 bpm. The list
        // is cut at the first span to leave out the header texts.
        assertEquals("[07:00 AM - 07:30 AM, 30 min 0 sec, 3,200 steps, 180 kcal, 0 bpm,"
                        + " 06:30 PM - 06:45 PM, 15 min 0 sec, 1,500 steps, 180 kcal, 0 bpm]",
                shown.subList(shown.indexOf("07:00 AM - 07:30 AM"), shown.size()).toString());

        // The left arrow loads the 12th, whose aggregate of 1200 s reads 20 minutes.
        page.findViewById(R.id.btnDateLeftArrow).performClick();
        waitFor(() -> text(page, R.id.lblDate).equals("12 Mar 2024"));
        shown = texts(page);
        assertEquals("00 hr 20 min 00 sec", text(page, R.id.lblAverageValue));
        assertEquals("[08:00 AM - 08:20 AM, 20 min 0 sec, 2,000 steps, 180 kcal, 0 bpm]",
                shown.subList(shown.indexOf("08:00 AM - 08:20 AM"), shown.size()).toString());
    }

    /**
     * A workout's activity report scales its heart-rate chart to 110% of the max HR in effect at
     * the workout, also for the day before's workout after a later one's report was read.
     */
    @Test
    public void eachReportUsesTheMaxHeartRateOfItsWorkout() {
        IxsanexUser member = login(GLO);
        HashMap<String, Integer> maxHR = new HashMap<>();
        // Max HR values keyed by the time they took effect: the workout on the 13th at 18:30 comes
        // after the 180 entry, while the one on the 12th comes after only the 175 entry.
        maxHR.put("2024-03-01T08:00:00", 175);
        maxHR.put("2024-03-13T12:00:00", 180);
        member.setMaxHR(maxHR);
        // The device's zone offset is appended so these start times are read as local times and
        // the rows show 06:30 PM and 08:00 AM.
        String zone = new SimpleDateFormat("Z", Locale.US).format(new Date());
        new WorkoutDAO().insertMultipleWorkoutData(new ArrayList<>(Arrays.asList(
                workout(61, "2024-03-13T18:30:00" + zone, 900, 1500),
                workout(62, "2024-03-12T08:00:00" + zone, 1200, 2000))), true);
        new AggWorkoutDAO().insertMultipleAggWorkoutData(new ArrayList<>(Arrays.asList(
                day("2024-03-13", 900), day("2024-03-12", 1200))));
        // One sample of 120 bpm per workout, stored against the workout's local id, a minute after
        // it starts.
        for (int id = 61; id <= 62; id++) {
            HeartRateData rate = new HeartRateData();
            rate.setDate(id == 61 ? "2024-03-13 18:31:00" : "2024-03-12 08:01:00");
            rate.setHeartRate(120);
            new HeartRateDAO().insertMultipleHeartRateDataForWorkout(new ArrayList<>(Arrays.asList(rate)), id);
        }
        startHome();
        openHistory(UserGoalsType.WORKOUT.ordinal(), "2024-03-13");
        tap(historyPage().getView().findViewById(R.id.viewGroupChart).findViewById(3));
        View summary = home.getSupportFragmentManager().findFragmentByTag(WorkoutSummaryFragment.LOG_TAG).getView();
        float[] axisMax = new float[2];
        String[] rows = {"06:30 PM - 06:45 PM", "08:00 AM - 08:20 AM"};
        // Reads the later day's report first, then steps back a day, so the second report is
        // checked after another report has already been read.
        for (int i = 0; i < 2; i++) {
            String row = rows[i];
            if (i > 0) {
                summary.findViewById(R.id.btnDateLeftArrow).performClick();
            }
            waitFor(() -> texts(summary).contains(row));
            View rowView = null;
            for (View item : summary.getTouchables()) {
                // the innermost clickable view holding the row
                rowView = texts(item).contains(row) ? item : rowView;
            }
            // rowView is the last touchable whose texts include the row; clicking it opens that
            // workout's activity report.
            rowView.performClick();
            idle();
            LineChart chart = home.getSupportFragmentManager().findFragmentByTag(ActivityReportFragment.TAG_LOG)
                    .getView().findViewById(R.id.lineChart);
            // The chart is set up after the report loads, so the test waits for a positive
            // left-axis maximum.
            waitFor(() -> chart.getAxisLeft().getAxisMaximum() > 0);
            axisMax[i] = chart.getAxisLeft().getAxisMaximum();
            // Pops the report so the summary is back on top before the next day.
            home.getSupportFragmentManager().popBackStackImmediate();
        }
        // 110% of the max HR in effect: 180 × 1.1 = 198.0 for the 13th and 175 × 1.1 = 192.5 for
        // the 12th.
        assertEquals("[198.0, 192.5]", Arrays.toString(axisMax));
    }
}
