/*
 * Tests the tracker dashboard, page 0 of the member home, through the helpers of
 * DashboardTestBase. Each test logs a member in, sometimes stores fitness records first, starts
 * the home and reads back the dashboard's texts and views. The date arrows are driven by clicks,
 * the pull-to-sync header by synthetic touch events and the error prompts by direct calls on the
 * dashboard's controller. The main looper runs in between, so posted UI work lands before each
 * check.
 */
package com.ixsanex.ixsanex.view.dashboard;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.FitnessData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tracker dashboard (Swift...) on the member home: the day's stored activity, paging
 * back a day, and the prompt for a member with no tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest extends DashboardTestBase {

    /**
     * Formats the local date daysBack days before today as yyyy-MM-dd, in the default zone the
     * base class sets to about noon; day(1) is yesterday.
     */
    private static String day(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * One whole-day record (TimeUnit.Day) with only its date, steps and calories set.
     */
    private static FitnessData dayData(String date, int steps, int calories) {
        FitnessData data = new FitnessData();
        data.setDate(date);
        data.setSteps(steps);
        data.setCalories(calories);
        data.setTimeUnit(TimeUnit.Day);
        return data;
    }

    @Test
    public void showsTodaysStoredStepsAndThePreviousDayOnTheLeftArrow() {
        // The product code gives the member a paired tracker, so the dashboard shows data rather
        // than the error prompt.
        login("AX-A101-2");
        List<FitnessData> stored = new ArrayList<>();
        stored.add(dayData(day(0), 8421, 1900));
        stored.add(dayData(day(1), 5000, 1700));
        new FitnessDAO().insertMultipleFitnessData(stored, true);

        HomeMemberActivity home = startHome();
        View page = dashboard(home, 0, DashboardFragment.class).getView();
        TextView date = page.findViewById(R.id.lblDate);
        assertEquals("Today", date.getText().toString());
        // The stored 8421 steps appear with a thousands separator; the full list of texts serves
        // as the failure message.
        assertTrue(texts(page).toString(), texts(page).contains("8,421 steps"));
        assertFalse(page.findViewById(R.id.errorPrompt).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.btnDateLeftArrow).performClick();
        idle();
        assertEquals("Yesterday", date.getText().toString());
        assertTrue(texts(page).toString(), texts(page).contains("5,000 steps"));
        // Once the date has moved back, the right arrow is activated, since paging forward is
        // possible again.
        assertTrue(page.findViewById(R.id.btnDateRightArrow).isActivated());
    }

    @Test
    public void memberWithoutTrackerIsToldNoDeviceIsPaired() {
        // With no product codes the member has an empty device list, which is what brings up the
        // no-device prompt.
        login();
        HomeMemberActivity home = startHome();
        View page = dashboard(home, 0, DashboardFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorPrompt).getVisibility());
        assertEquals("No device paired yet", ((TextView) page.findViewById(R.id.lblErrorTitle)).getText().toString());
    }

    @Test
    public void datePagingStopsAtToday() {
        login("AX-A101-2");
        View page = dashboard(startHome(), 0, DashboardFragment.class).getView();
        TextView date = page.findViewById(R.id.lblDate);
        View right = page.findViewById(R.id.btnDateRightArrow);

        // The right arrow at today changes nothing. Two lefts and then a right land on yesterday,
        // a second right returns to today and deactivates the arrow, and a third right again
        // changes nothing.
        right.performClick();
        assertEquals("Today", date.getText().toString());
        page.findViewById(R.id.btnDateLeftArrow).performClick();
        page.findViewById(R.id.btnDateLeftArrow).performClick();
        right.performClick();
        assertEquals("Yesterday", date.getText().toString());
        right.performClick();
        assertEquals("Today", date.getText().toString());
        assertFalse(right.isActivated());
        right.performClick();
        assertEquals("Today", date.getText().toString());
    }

    /**
     * Drags inside the spring view without lifting: down near its top at y 5, then a move to y 60
     * and another to the given y, all at the horizontal centre and 10 ms apart, so the header can
     * be checked before the release.
     */
    private static void pull(View springView, float to) {
        long now = SystemClock.uptimeMillis();
        float x = springView.getWidth() / 2f;
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 60, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, to, 0));
    }

    /**
     * Lifts the finger at the given y, which ends the drag that pull started.
     */
    private static void release(View springView, float at) {
        long now = SystemClock.uptimeMillis();
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, springView.getWidth() / 2f, at, 0));
    }

    @Test
    public void pullToSyncWithBluetoothOffAsksToTurnItOn() throws Exception {
        login("AX-A101-2");
        HomeMemberActivity home = startHome();
        View page = dashboard(home, 0, DashboardFragment.class).getView();
        View springView = page.findViewById(R.id.springview);
        TextView header = springView.findViewById(R.id.lblRefreshTitle);
        assertEquals("Pull down to sync", header.getText().toString());

        // Pulling the full height of the view is far enough to turn the header to its release
        // text.
        pull(springView, springView.getHeight());
        assertEquals("Release to sync", header.getText().toString());
        release(springView, springView.getHeight());
        // The release starts a sync that ends in the Bluetooth dialog only after work on other
        // threads, hence the wait.
        waitUntil("the Bluetooth dialog", () -> dialogSaying(BLUETOOTH_OFF) != null);
        // The syncing indicator put up by the pull is gone again.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("loading_indicator"));
        // The header closes again, ready for the next pull.
        assertEquals("Pull down to sync", header.getText().toString());
    }

    @Test
    public void trackerSyncFailuresShowTheirPrompts() {
        login("AX-A101-2");
        DashboardFragment dashboard = dashboard(startHome(), 0, DashboardFragment.class);
        // The cached manager is taken as a tracker Bluetooth manager so the failure payloads are
        // built the way the sync builds them.
        BaseTrackerBluetoothManager bluetooth = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
        TextView prompt = dashboard.getView().findViewById(R.id.lblErrorTitle);

        // As the sync thread reports a tracker that answered with another device's token.
        dashboard.getController().onSyncFail(bluetooth.generateBluetoothData("104", "wrong device"));
        idle();
        assertEquals("Wrong device", prompt.getText().toString());
        assertEquals(View.VISIBLE, dashboard.getView().findViewById(R.id.errorPrompt).getVisibility());

        // Each code and message goes through onSyncFail, and idle lets the posted UI update land;
        // each failure replaces the prompt title left by the one before.
        dashboard.getController().onSyncFail(bluetooth.generateBluetoothData("106", "Tracker connect failed"));
        idle();
        assertEquals("Device not found", prompt.getText().toString());

        // Around midnight the tracker refuses to sync: a prompt of its own.
        dashboard.getController().onSyncFail(bluetooth.generateBluetoothData("113", "midnight"));
        idle();
        assertEquals(View.VISIBLE, dashboard.getView().findViewById(R.id.error_prompt_block_syncing_midnight).getVisibility());
    }
}
