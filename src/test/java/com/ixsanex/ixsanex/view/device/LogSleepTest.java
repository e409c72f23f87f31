/*
 * Drives the Log sleep wake-up flow end to end under Robolectric. Each test logs a member in and
 * pairs a fake tracker loaded with a night of per-slot values. It then builds the home activity
 * and wakes from Log sleep at the night's start time. Finally it waits for the sleep quality
 * fragment and reads its labels. The private helper runs one scenario for both Spark and Swift, so
 * both device types must give the same start time. The fake records every command the phone sends,
 * and the first test checks those commands for the night read.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpark;
import ixsanex.app.base.Bluetooth.FakeTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Devices, Log sleep, then "I am awake": the app reads the night from the tracker (command 0x43)
 * and shows its stages on the sleep quality screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSleepTest extends DeviceTestBase {


    @Test
    public void awakeReadsTheNightFromTheTracker() throws Exception {
        // the night below is today's
        phoneAtNoon();
        // a profile keeps whether the zone follows the phone (here: not)
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT).setAutomaticTimeZone(0);
        FakeTracker fake = new FakeTracker(application);
        pair(fake);
        // The same timestamp goes to the fake's night and to the wake-up, so the logged sleep
        // starts exactly where the recorded data starts.
        long fourAm = at(Calendar.getInstance(), 4);
        // 8 hours: 1 h light, 5 h still, 30 min restless, 1 h 30 light
        int[] night = new int[32];
        // 32 slots over 8 hours makes each slot 15 minutes: slots 0 to 3 (1 h) get 40, slots 4 to
        // 23 (5 h) get 10, slots 24 and 25 (30 min) get 120, and slots 26 to 31 (1 h 30) get 40
        // again.
        for (int q = 0; q < 32; q++) {
            night[q] = q < 4 ? 40 : q < 24 ? 10 : q < 26 ? 120 : 40;
        }
        fake.setNight(fourAm, night);

        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        // The member went to sleep at 04:00 and wakes now.
        wakeFromLogSleep(home, fourAm);
        // The lookups below call getView on the found fragment without a null check, so this wait
        // must succeed first.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG) != null;
            }
        });

        // The read request the phone sent is framed by 43 at both ends; on failure the message
        // prints everything the fake received.
        assertTrue(fake.received().toString(), fake.received().contains("43" + "0000000000000000000000000000" + "43"));
        View page = home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG).getView();
        assertEquals("04:00", text(page, R.id.lblStartDate));
        // Falling asleep took the light hour; the still hours take the minutes after 12:00 too, as
        // the member woke between 12:00 and 13:00.
        assertEquals("1 hr 0 min", text(page.findViewById(R.id.viewGroupQuality), R.id.lblItemUnit));
        assertTrue(text(page.findViewById(R.id.viewGroupQuality2), R.id.lblItemUnit).startsWith("5 hr "));
        assertEquals("1 hr 30 min", text(page.findViewById(R.id.viewGroupQuality3), R.id.lblItemUnit));
        // The fourth group is the 30 minutes from the two slots of 120.
        assertEquals("30 min", text(page.findViewById(R.id.viewGroupQuality4), R.id.lblItemUnit));
    }

    @Test
    public void aSparkNightThatEndedBeforeMidnightIsShown() throws Exception {
        // FakeSpark is passed where a FakeTracker is expected, so one helper covers both models.
        assertANightThatEndedBeforeMidnightIsShown(Config.SELECTED_DEVICE_TYPE.SPARK, new FakeSpark(application, false, "SPK24A0001234"));
    }

    @Test
    public void aSwiftNightThatEndedBeforeMidnightIsShown() throws Exception {
        assertANightThatEndedBeforeMidnightIsShown(Config.SELECTED_DEVICE_TYPE.SWIFT, new FakeTracker(application));
    }

    /** Asleep yesterday from 22:00 on a tracker that recorded the two hours before midnight only. */
    private void assertANightThatEndedBeforeMidnightIsShown(Config.SELECTED_DEVICE_TYPE type, FakeTracker tracker) throws Exception {
        phoneAtNoon();
        logIn("amy@home.example", type).setAutomaticTimeZone(0);
        user.setSleepTimeGoal(480f);
        pair(tracker);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        long tenPm = at(yesterday, 22);
        // Eight 15-minute slots cover 22:00 up to midnight and nothing after it.
        tracker.setNight(tenPm, 40, 10, 10, 10, 10, 10, 10, 40);
        // its sleep last synced the day before
        yesterday.add(Calendar.DATE, -1);
        // The last sync date is set two days back, before the night began; the cache value is the
        // yyMMdd date with 00 appended.
        IxsanexCache.getInstance().setmSleepLastSyncDate(new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(yesterday.getTime()) + "00");

        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        wakeFromLogSleep(home, tenPm);
        // the read of yesterday's records ends at today, which has none
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG) != null;
            }
        });

        View page = home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG).getView();
        // Only the start is checked: the night must be found although its records end before
        // today.
        assertEquals("22:00", text(page, R.id.lblStartDate));
    }

    /**
     * The cast to TextView means an id that is missing or names another kind of view fails the
     * test with an exception, not with a wrong value.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
