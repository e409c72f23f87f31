/*
 * Fills the local tables through the DAOs with all-day heart-rate rows, daily resting rates and
 * workouts with their filtered heart rate, starts the home screen, and then opens AllDayHRFragment
 * with a date argument. The page shows its date at once but loads the day's values on a background
 * task. So openDay waits until the three value labels are no longer all empty, and every arrow
 * click is followed by polling on the date label. One test uses stored days in the past, one uses
 * today with an all-zero day and the 24-hour clock, and the third logs in through loginAtStandIn
 * with a paired device before moving forward a day.
 */
package com.ixsanex.ixsanex.view.alldayhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.ixsanex.ixsanex.IxsanexCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.standin.StandInRule;

/**
 * The all-day heart-rate page of a Spur+ member, opened on a day as the fitness history opens it:
 * the day's resting, average and highest heart rate and its workouts from the stored data, the
 * previous day with the left arrow, and no next day after today.
 */
@RunWith(RobolectricTestRunner.class)
public class AllDayHRFragmentTest extends HistoryTestBase {

    /**
     * JUnit applies this rule around every test in the class; only the third test logs in through
     * it.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * Builds one day's record: the samples are min, avg, max, avg, the summary fields match them,
     * and the user's maximum is fixed at 190.
     */
    private static AllDayHRData day(String date, int min, int avg, int max) {
        AllDayHRData data = new AllDayHRData();
        data.setDate(date);
        data.setHeartRates(new ArrayList<>(Arrays.asList(min, avg, max, avg)));
        data.setMinHR(min);
        data.setAvgHR(avg);
        data.setMaxHR(max);
        data.setUserMaxHR(190);
        return data;
    }

    /** The day's resting heart rate, as the tracker sync keeps it. */
    private static AggHeartRateData resting(String date, int rate) {
        AggHeartRateData data = new AggHeartRateData();
        data.setDate(date);
        data.setHeartRate(rate);
        data.setTimeUnit(TimeUnit.Day);
        return data;
    }

    /** A 30-minute workout on the Spur+ with its filtered heart rate. */
    private static void storeWorkout(int id, String start, String... heartRates) {
        WorkoutData w = new WorkoutData();
        // The workout's local ID is the string form of id, and the filtered heart rate carries the
        // same number as its workout ID; this shared value links the two rows.
        w.setLocalID(Integer.toString(id));
        w.setStartDate(start);
        w.setDuration(1800);
        w.setSteps(3000);
        w.setDistance(2.1f);
        w.setCalories(150);
        w.setActiveTime(30);
        w.setIsDelete(false);
        w.setAverageHR(110);
        new WorkoutDAO().insertMultipleWorkoutData(new ArrayList<>(Arrays.asList(w)), true);
        FilteredHR hr = new FilteredHR();
        hr.setWorkoutID(id);
        hr.setHeartRate(Arrays.asList(heartRates));
        hr.setMaxHR(140);
        hr.setUserMaxHR(190);
        hr.setProductCode(SPUR_PLUS);
        new FilteredHRDAO().insertMultipleHeartRateData(new ArrayList<>(Arrays.asList(hr)), 1);
    }

    private AllDayHRFragment openDay(String date) {
        Bundle args = new Bundle();
        args.putString(AllDayHRFragment.RECORD_DATE, date);
        AllDayHRFragment page = open(new AllDayHRFragment(), AllDayHRFragment.TAG_LOG, args);
        // the date shows before the day's values, which the page reads on a background task
        waitFor(() -> !values(page.getView()).equals("//"));
        return page;
    }

    /**
     * Joins the resting, average and highest labels with slashes, giving "55/72/130" for the later
     * stored day; when all three labels are empty the result is "//", which is what openDay waits
     * to get past.
     */
    private static String values(View view) {
        return text(view.findViewById(R.id.linearLayoutRestingHR), R.id.lbl_status_value) + "/"
                + text(view.findViewById(R.id.linearLayoutAverageHR), R.id.lbl_status_value) + "/"
                + text(view.findViewById(R.id.linearLayoutHighestHR), R.id.lbl_status_value);
    }

    @Test
    public void storedDayAndThePreviousDay() {
        login(SPUR_PLUS);
        new AllDayHRDataDAO().insertMultipleAllDayHRData(new ArrayList<>(Arrays.asList(
                day("2024-03-13", 55, 72, 130), day("2024-03-12", 60, 75, 120))), true);
        // Resting rates for three consecutive days, so each day the test shows has a day before it
        // to compare with.
        new AggHeartRateDAO().insertMultipleAggHeartRateData(new ArrayList<>(Arrays.asList(
                resting("2024-03-11", 66), resting("2024-03-12", 60), resting("2024-03-13", 55))));
        storeWorkout(41, "2024-03-13T08:00:00+0000", "100", "120", "140");
        storeWorkout(42, "2024-03-12T18:00:00+0000", "90", "110");
        startHome();

        View page = openDay("2024-03-13").getView();
        assertEquals("13 Mar 2024", text(page, R.id.lblDate));
        // The order is min, average, max, taken from the stored day's 55, 72 and 130.
        assertEquals("55/72/130", values(page));
        // 55 against the 60 of the day before
        waitFor(() -> text(page, R.id.lblBottomBody).equals("Your resting heart rate went down to 55 bpm. Keep it up!"));
        // 140 is both the last filtered sample and the set maximum of that day's workout, so it
        // must show among the workout log texts.
        assertTrue(texts(page.findViewById(R.id.allDayHrWorkoutLogsGroup)).contains("140"));
        // The right arrow stays enabled because the opened day is earlier than today.
        assertTrue(page.findViewById(R.id.btnDateRightArrow).isEnabled());

        // The left arrow moves one day back, and the values reload in the background; waiting on
        // the date label first and then reading the values gives the earlier day's 60/75/120.
        page.findViewById(R.id.btnDateLeftArrow).performClick();
        waitFor(() -> text(page, R.id.lblDate).equals("12 Mar 2024"));
        assertEquals("60/75/120", values(page));
    }

    @Test
    public void aDayWithoutDataShowsDashesAndTodayHasNoNextDay() {
        IxsanexUser user = login(SPUR_PLUS);
        user.setTimeFormat(1);
        // The changed user is put back into IxsanexCache so the page reads the new time format.
        IxsanexCache.getInstance().setIxsanexUser(user);
        // Today is formatted as yyyy-MM-dd, the same pattern as the stored dates, so the stored
        // row matches the day the page opens.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        new AllDayHRDataDAO().insertMultipleAllDayHRData(new ArrayList<>(Arrays.asList(
                day(today, 0, 0, 0))), true);
        storeWorkout(43, today + "T08:00:00+0000", "100");
        startHome();

        View page = openDay(today).getView();
        assertEquals("Today", text(page, R.id.lblDate));
        // A day stored with 0, 0 and 0 shows dashes in every label, so zero is displayed as no
        // value.
        assertEquals("--/--/--", values(page));
        // Today has no next day, so the right arrow is disabled.
        assertFalse(page.findViewById(R.id.btnDateRightArrow).isEnabled());
        // the time axis of a member on the 24-hour clock: midnight, noon, midnight
        XAxis axis = ((LineChart) page.findViewById(R.id.lineChart)).getXAxis();
        // The formatter gives midnight at 0, noon at 140 and midnight again at 280, so one day
        // spans 280 axis positions.
        assertEquals("00:00 12:00 00:00", axis.getValueFormatter().getFormattedValue(0, axis) + " "
                + axis.getValueFormatter().getFormattedValue(140, axis) + " " + axis.getValueFormatter().getFormattedValue(280, axis));
    }

    @Test
    public void theNextDayIsAskedOfTheBackendThenShownFromTheStoredData() throws Exception {
        IxsanexUser member = loginAtStandIn("mia@example.com");
        // the Spur+ as pairing leaves it with the member
        member.setIxsanexDevices(new ArrayList<>(Arrays.asList(new IxsanexDeviceBuilder().productCode(SPUR_PLUS)
                .name(SPUR_PLUS).firmwareVersion("1.0.0").trackerToken("A1B2C3").createDevice())));
        // The user goes into the cache before initCurrentDevices, which then builds the current
        // devices from that user's device list.
        IxsanexCache.getInstance().setIxsanexUser(member);
        IxsanexCache.getInstance().initCurrentDevices();
        new AllDayHRDataDAO().insertMultipleAllDayHRData(new ArrayList<>(Arrays.asList(
                day("2024-03-13", 55, 72, 130), day("2024-03-12", 60, 75, 120))), true);
        storeWorkout(41, "2024-03-13T08:00:00+0000", "100", "120", "140");
        storeWorkout(42, "2024-03-12T18:00:00+0000", "90", "110");
        startHome();
        // Opens the earlier of the two stored days, so the right arrow leads to a stored day and
        // not past today.
        View page = openDay("2024-03-12").getView();
        assertEquals("60/75/120", values(page));

        // The right arrow moves one day forward; once the date label changes, the later day's
        // 55/72/130 must show.
        page.findViewById(R.id.btnDateRightArrow).performClick();
        waitFor(() -> text(page, R.id.lblDate).equals("13 Mar 2024"));
        assertEquals("55/72/130", values(page));
    }
}
