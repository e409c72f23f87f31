/*
 * Creates a member whose zone is Singapore, switches the JVM default zone to UTC, stores raw
 * resting heart-rate and workout rows through their DAOs, runs AggregateHelper's rebuilds and
 * reads the day, week and month rows back. Week rows are keyed by their Sunday and month rows by
 * their first day. The resting heart-rate rebuild is given the zone shift in milliseconds, while
 * the workout rebuild takes no argument. The last test checks the helper's scan for day rows whose
 * key is not a plain day.
 */
package ixsanex.app.base.dao.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.RestHeartRateDAO;
import ixsanex.app.base.dao.StoredDataTestBase;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.WorkoutData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The rebuild of the aggregate rows from the records the phone holds, as the settings screen runs
 * it after a change of time zone: each day's value, and the Sunday-started weeks and the months
 * around those days, read back through the DAOs the history screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregateHelperTest extends StoredDataTestBase {

    /**
     * The Singapore-to-UTC offset, 8 × 3600 × 1000 = 28,800,000 ms, passed to the heart-rate
     * rebuild.
     */
    private static final long EIGHT_HOURS = 8L * 3600 * 1000;

    @Before
    public void memberMovedFromSingaporeToUtc() {
        member("M", "1980-01-15", "Asia/Singapore");
        // Every date computed afterwards in these tests, including the Calendar in
        // eachMonthOfTheRangeReadsItsOwnTotal, uses UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static void restingHeartRate(String startDate, int heartRate) {
        RestHRData measurement = new RestHRData();
        measurement.setStartDate(startDate);
        measurement.setHeartRate(heartRate);
        measurement.setDuration(60);
        new RestHeartRateDAO().insertMultipleRestHRData(new ArrayList<>(Collections.singletonList(measurement)), true);
    }

    /**
     * Returns null when the DAO finds no row, so a test can assert that a day stayed empty.
     */
    private static Integer restHR(TimeUnit unit, String date) {
        AggHeartRateData row = new AggHeartRateDAO().getAggHeartRateDataByDate(unit, date);
        return row == null ? null : row.getHeartRate();
    }

    @Test
    public void restingHeartRateMovesToTheDayItFallsOnInTheNewZone() {
        // Singapore wall-clock times; eight hours earlier in UTC
        restingHeartRate("2021-03-07T07:00:00+0800", 60); // Saturday the 6th in UTC
        restingHeartRate("2021-03-07T20:00:00+0800", 64); // Sunday the 7th
        restingHeartRate("2021-03-08T06:00:00+0800", 68); // still Sunday the 7th, and later

        // With the eight-hour shift, 07:00+0800 on the 7th becomes 23:00 UTC on the 6th, and
        // 06:00+0800 on the 8th becomes 22:00 UTC on the 7th.
        new AggregateHelper().processAggRHRData(EIGHT_HOURS);

        assertEquals(Integer.valueOf(60), restHR(TimeUnit.Day, "2021-03-06"));
        // Two readings land on the 7th, 64 at 12:00 UTC and 68 at 22:00 UTC; the day keeps 68, the
        // later one.
        assertEquals(Integer.valueOf(68), restHR(TimeUnit.Day, "2021-03-07"));
        assertNull(restHR(TimeUnit.Day, "2021-03-08"));
        // The 6th is a Saturday, so it belongs to the week that starts on Sunday the 28th of
        // February, and the 7th starts a new week.
        assertEquals(Integer.valueOf(60), restHR(TimeUnit.Week, "2021-02-28"));
        assertEquals(Integer.valueOf(68), restHR(TimeUnit.Week, "2021-03-07"));
        // The month row holds 64, not the last reading of 68; 64 is also the mean of 60, 64 and
        // 68.
        assertEquals(Integer.valueOf(64), restHR(TimeUnit.Month, "2021-03-01"));
    }

    @Test
    public void workoutTotalsAreRebuiltForDaysWeeksAndMonths() {
        workout("2021-02-26T08:00:00+0800", 1800, false);
        workout("2021-02-26T18:00:00+0800", 1200, false);
        // In UTC this workout falls on the 1st, yet its total is filed under 2021-03-02, so
        // workout days follow the date written in the start time.
        workout("2021-03-02T07:00:00+0800", 600, false);
        workout("2021-03-02T19:00:00+0800", 900, true); // deleted by the member

        new AggregateHelper().processAggWorkoutData();

        // 1800 + 1200 = 3000 on the 26th, which lies in the week of Sunday the 21st and in the
        // February month row.
        assertEquals(3000, workoutTotal(TimeUnit.Day, "2021-02-26"));
        // The deleted workout is left out: the 2nd totals 600, not 600 + 900.
        assertEquals(600, workoutTotal(TimeUnit.Day, "2021-03-02"));
        assertEquals(3000, workoutTotal(TimeUnit.Week, "2021-02-21"));
        assertEquals(600, workoutTotal(TimeUnit.Week, "2021-02-28"));
        assertEquals(3000, workoutTotal(TimeUnit.Month, "2021-02-01"));
        assertEquals(600, workoutTotal(TimeUnit.Month, "2021-03-01"));
    }

    @Test
    public void theWorkoutDayBeforeADayIsTheNearestOne() {
        workout("2021-02-26T08:00:00+0800", 1800, false);
        workout("2021-03-02T07:00:00+0800", 600, false);

        new AggregateHelper().processAggWorkoutData();

        // as the activity report's left arrow asks for it
        assertEquals("2021-03-02", new AggWorkoutDAO().getAggWorkoutDateBeforeDate("2021-03-05").getStartDate());
    }

    @Test
    public void eachMonthOfTheRangeReadsItsOwnTotal() {
        workout("2021-02-26T08:00:00+0800", 1800, false);
        workout("2021-03-02T07:00:00+0800", 600, false);

        new AggregateHelper().processAggWorkoutData();

        // Calendar.getInstance uses the UTC default set up before each test, and noon on the 15th
        // sits well inside March.
        Calendar midMarch = Calendar.getInstance();
        midMarch.set(2021, Calendar.MARCH, 15, 12, 0, 0);
        // Two months ending with the given one, oldest first: February 1800, then March 600, as
        // floats.
        assertEquals(Arrays.asList(1800f, 600f), new AggWorkoutDAO().getMonthlyData(midMarch, 2));
    }

    @Test
    public void heartRateRowsTheScreensCannotReadAreFound() {
        restingHeartRate("2021-03-07T07:00:00+0800", 60);
        AggregateHelper helper = new AggregateHelper();
        // An offset of 0 rebuilds without moving any reading, and the rows it writes pass the
        // check.
        helper.processAggRHRData(0);
        assertFalse(helper.checkHasInvalidAggHRData());

        // an older version kept a full timestamp as the day
        AggHeartRateData old = new AggHeartRateData();
        // Inserted straight through the DAO without a rebuild, so this one row with a time and
        // zone in its day key is enough to turn the check true.
        old.setDate("2021-03-05T00:00:00+0800");
        old.setHeartRate(61);
        old.setTimeUnit(TimeUnit.Day);
        old.setTimeZone("Asia/Singapore");
        old.setSynched(1);
        new AggHeartRateDAO().insertMultipleAggHeartRateDatas(new ArrayList<>(Collections.singletonList(old)));
        assertTrue(helper.checkHasInvalidAggHRData());
    }

    private static void workout(String startDate, int seconds, boolean deleted) {
        WorkoutData workout = new WorkoutData();
        workout.setStartDate(startDate);
        workout.setDuration(seconds);
        workout.setIsDelete(deleted);
        new WorkoutDAO().insertWorkoutData(workout, true);
    }

    /**
     * Unlike restHR it uses the row without a null check, so it is only called for keys the
     * rebuild is expected to fill.
     */
    private static int workoutTotal(TimeUnit unit, String date) {
        return new AggWorkoutDAO().getAggWorkoutDataByDate(unit, date).getDuration();
    }
}
