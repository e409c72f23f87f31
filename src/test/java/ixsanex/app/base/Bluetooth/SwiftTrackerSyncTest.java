/*
 * Runs a full tracker sync through BaseTrackerSyncController.syncTracker against a FakeTracker
 * paired in the test, then checks what FitnessDAO stored and where the cache's last-sync marker
 * ended up. The Sync subclass turns the controller's callbacks into fields, and runAndWait polls
 * them until one fires, so every assertion runs after the sync has finished. pairedTracker sets up
 * the common start: a logged-in Swift member, two days of data on the tracker and a marker two
 * days back.
 */
package ixsanex.app.base.Bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.device.DeviceTestBase;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;

import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.model.tracker.FitnessData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Syncing the paired Swift tracker: BaseTrackerSyncController.syncTracker reads the stand-in
 * tracker over Bluetooth and stores its days through the DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class SwiftTrackerSyncTest extends DeviceTestBase {

    /** The controller as the screens use it, noting how the sync ended. */
    private static class Sync extends BaseTrackerSyncController {
        /**
         * Null while the sync runs, and true or false once a callback has fired. It is volatile so
         * that a value written on the callback's thread is seen by the polling test thread.
         */
        volatile Boolean succeeded;
        volatile BluetoothData failure;

        @Override
        public void onSyncSuccess() {
            succeeded = true;
        }

        @Override
        public void onSyncFail(BluetoothData bluetoothData) {
            // Written before succeeded, so once the poll sees succeeded set, failure is already in
            // place.
            failure = bluetoothData;
            succeeded = false;
        }

        void runAndWait() throws Exception {
            syncTracker();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return succeeded != null;
                }
            });
        }
    }

    private FakeTracker pairedTracker() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        FakeTracker fake = new FakeTracker(application);
        pair(fake);
        // Day 0 is today and day 1 is yesterday on the tracker; the values are steps, calories,
        // distance and active time, as the assertions read them back.
        fake.setDay(0, 4321, 210, 3.25f, 41);
        fake.setDay(1, 10250, 480, 7.5f, 95);
        // last synced two days ago
        IxsanexCache.getInstance().setmFitnessLastSyncDate(yyMMdd(fake.date(2)));
        return fake;
    }

    @Test
    public void syncStoresTheTrackersDays() throws Exception {
        FakeTracker fake = pairedTracker();

        Sync sync = new Sync();
        sync.runAndWait();

        assertTrue(sync.succeeded);
        FitnessData today = new FitnessDAO().getFitnessDataByDate(fake.date(0));
        assertEquals(4321, today.getSteps());
        assertEquals(210, today.getCalories());
        assertEquals(3.25f, today.getDistance(), 0.001f);
        assertEquals(41, today.getActiveTime());
        FitnessData yesterday = new FitnessDAO().getFitnessDataByDate(fake.date(1));
        assertEquals(10250, yesterday.getSteps());
        assertEquals(480, yesterday.getCalories());
        assertEquals(7.5f, yesterday.getDistance(), 0.001f);
        assertEquals(95, yesterday.getActiveTime());
        // the marker moves on to the newest day read
        assertEquals(yyMMdd(fake.date(0)), IxsanexCache.getInstance().getmFitnessLastSyncDate());
    }

    @Test
    public void aTrackerInTheMidnightBlockIsNotRead() throws Exception {
        FakeTracker fake = pairedTracker();
        // Two minutes before midnight the sync ends in failure with status 113, and nothing is
        // stored.
        fake.setTime(23, 58);

        Sync sync = new Sync();
        sync.runAndWait();

        assertFalse(sync.succeeded);
        assertEquals("113", sync.failure.getErrorInfo().getStatus());
        // The DAO returns an object even for a day with no row; a null date shows that nothing was
        // stored.
        assertNull(new FitnessDAO().getFitnessDataByDate(fake.date(0)).getDate());
    }

    @Test
    public void theSyncTheDayAfterReadsTheLastSyncsDayAgain() throws Exception {
        // the phone's clock and the tracker's read about 20:00; the member's zone is the phone's
        long offset = eveningOffset();
        TimeZone.setDefault(zone(offset));
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        FakeTracker fake = new FakeTracker(application);
        pair(fake);
        fake.setTime(20, 0);
        fake.setDay(0, 6000, 300, 4.5f, 60);
        new Sync().runAndWait();
        String syncDay = fake.date(0);

        // six hours on, past midnight
        TimeZone.setDefault(zone(offset + 6));
        IxsanexCache.getInstance().getIxsanexUser().setTimeZone(TimeZone.getDefault().getID());
        fake.setDay(1, 10918, 520, 8.1f, 110);
        fake.setDay(0, 1347, 70, 1.0f, 12);
        Sync sync = new Sync();
        sync.runAndWait();

        assertTrue(sync.succeeded);
        assertEquals(syncDay, fake.date(1));
        FitnessData lastSyncDay = new FitnessDAO().getFitnessDataByDate(syncDay);
        // The earlier sync day now holds the later, higher totals instead of the 6000 steps stored
        // first, so the last sync's day is read again rather than skipped.
        assertEquals(10918, lastSyncDay.getSteps());
        assertEquals(110, lastSyncDay.getActiveTime());
        FitnessData today = new FitnessDAO().getFitnessDataByDate(fake.date(0));
        assertEquals(1347, today.getSteps());
        assertEquals(12, today.getActiveTime());
    }

    /**
     * Turns 2020-01-31 into 200131, the form in which the cache keeps the last-sync marker.
     */
    private static String yyMMdd(String isoDate) {
        return isoDate.substring(2, 4) + isoDate.substring(5, 7) + isoDate.substring(8, 10);
    }
}
