/*
 * Covers the Swift Plus in five separate tests. Each starts with logIn and a FakeSwiftPlus, and
 * all but the pairing test call pair before building a home activity. Results are read from three
 * places: the fake's received commands and getters, views found by their text, and the backend
 * account, where day records are keyed date|0|device id|. The private helpers next and open walk a
 * chain of screens: next waits until an activity has launched another and takes that intent, and
 * open checks the intent's target class and builds it. ShadowLooper.idleMainLooper runs queued
 * main-thread work after clicks, so fragments and views exist before they are read.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixsanex.ixsanex.view.home.EntryTestBase.pull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDevicePowerOnActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceSearchingActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;

import ixsanex.app.base.Bluetooth.FakeSwiftPlus;
import ixsanex.app.base.dao.FitnessDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The Swift Plus (FakeSwiftPlus): paired from the device choice, its days synced from the
 * dashboard, a night read by Log sleep (the Swift line's sync reads no sleep), an alarm set from
 * the Devices menu; what the tracker, the screen and the backend stand-in get.
 */
@RunWith(RobolectricTestRunner.class)
public class SwiftPlusTest extends DeviceTestBase {


    @Test
    public void pairingFromTheDeviceChoiceRegistersTheTrackerByItsToken() throws Exception {
        // a member with a profile adds a device from the Devices page
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT).setSignUpStatus(Config.SIGNUP_STATUS.SIGNUP_PROFILE.ordinal());
        user.setStrideDistance(70f); // as sign-up gives every member
        FakeSwiftPlus fake = new FakeSwiftPlus(application);
        // Location permission is granted before the search screen, since Android requires it for
        // Bluetooth scans.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The extra tells the device choice that it was opened from the profile.
        Activity choice = open(CreateAccountDeviceSelectActivity.class,
                new Intent(application, CreateAccountDeviceSelectActivity.class).putExtra("COME_FROM_PROFILE", true));
        choice.findViewById(R.id.viewGroupSwiftPlus).performClick();
        Activity getStarted = open(CreateAccountDeviceGetStartedActivity.class, next(choice));
        getStarted.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        Activity powerOn = open(CreateAccountDevicePowerOnActivity.class, next(getStarted));
        powerOn.findViewById(R.id.btnNextDevicePowerOn).performClick();
        Activity searching = open(CreateAccountDeviceSearchingActivity.class, next(powerOn));
        // Each next waits for the launched intent and each open asserts its class, so a wrong
        // screen fails at that step.
        final Activity home = open(HomeMemberActivity.class, next(searching));

        // the tracker showed its code and is kept by the backend under its token
        assertTrue(String.valueOf(fake.getPairingCode()), fake.getPairingCode().matches("[0-9]{4}"));
        JsonObject kept = account().getAsJsonArray("trackers").get(0).getAsJsonObject();
        assertEquals(FakeSwiftPlus.MODEL, kept.get("productCode").getAsString());
        // The backend keeps the tracker under the token that the fake holds as its device id.
        assertEquals(fake.getDeviceId(), kept.get("stepsTrackerToken").getAsString());
        // set up to its last step: the alarm slots written
        assertNotNull(fake.received().toString(), fake.getAlarm(4));
        // The Devices page must list the paired tracker by its display name; the wait ends once
        // that text is in the window.
        home.findViewById(R.id.lblMenuDevices).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewWithText(home.getWindow().getDecorView(), "Ixsanex Stride Swift+") != null;
            }
        });
    }

    @Test
    public void dashboardSyncOfTwoDaysIsKeptByTheBackend() throws Exception {
        phoneAtNoon();
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS);
        FakeSwiftPlus fake = new FakeSwiftPlus(application);
        pair(fake);
        // Day 0 is today and day 1 is yesterday; the asserts below read these values back from the
        // two records.
        fake.setDay(0, 4321, 210, 3.25f, 41);
        fake.setDay(1, 10250, 480, 7.5f, 95);
        // last synced two days ago
        String twoDaysAgo = fake.date(2);
        // fake.date gives YYYY-MM-DD, as the T04:00:00 suffix used later shows. The three
        // substrings turn it into YYMMDD for the cache.
        IxsanexCache.getInstance().setmFitnessLastSyncDate(twoDaysAgo.substring(2, 4) + twoDaysAgo.substring(5, 7) + twoDaysAgo.substring(8));
        // back to the home from another page: the dashboard's own pull syncs, not the home's resume
        IxsanexCache.getInstance().setAppResume(false);
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        // Pending main-thread work runs so the dashboard fragment has its view before it is read.
        ShadowLooper.idleMainLooper();
        final View page = ((DashboardFragment) home.getDashboardFragment(0)).getView();

        pull(page.findViewById(R.id.springview));
        // These are the record keys the backend must hold, in the form date|0|device id|.
        final String today = fake.date(0) + "|0|" + fake.getDeviceId() + "|";
        final String yesterday = fake.date(1) + "|0|" + fake.getDeviceId() + "|";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject records = account().getAsJsonObject("records");
                return records.has("fitnessDataSyncs") && records.getAsJsonObject("fitnessDataSyncs").has(today)
                        && records.getAsJsonObject("fitnessDataSyncs").has(yesterday);
            }
        });

        JsonObject days = account().getAsJsonObject("records").getAsJsonObject("fitnessDataSyncs");
        assertEquals(4321, days.getAsJsonObject(today).get("steps").getAsInt());
        assertEquals(210, days.getAsJsonObject(today).get("calories").getAsInt());
        // Distances are compared as doubles within 0.001.
        assertEquals(3.25, days.getAsJsonObject(today).get("distance").getAsDouble(), 0.001);
        assertEquals(41, days.getAsJsonObject(today).get("activeTime").getAsInt());
        assertEquals(10250, days.getAsJsonObject(yesterday).get("steps").getAsInt());
        assertEquals(7.5, days.getAsJsonObject(yesterday).get("distance").getAsDouble(), 0.001);
        assertEquals(95, days.getAsJsonObject(yesterday).get("activeTime").getAsInt());
        // The dashboard is given time to apply the synced data before its text is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(viewWithText(page, "4,321 steps"));
    }

    @Test
    public void aPullTheDayAfterASyncSendsThatDaysLaterStepsToo() throws Exception {
        // the phone's clock and the tracker's read about 20:00; the member's zone is the phone's
        long offset = eveningOffset();
        // The default zone moves to one where the clock reads about 20:00, so a later shift of six
        // hours crosses midnight.
        TimeZone.setDefault(zone(offset));
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS);
        FakeSwiftPlus fake = new FakeSwiftPlus(application);
        pair(fake);
        // The fake's own clock is set to match the phone's 20:00.
        fake.setTime(20, 0);
        // Today's 6000 steps as of the evening are what the first pull must carry to the backend.
        fake.setDay(0, 6000, 300, 4.5f, 60);
        IxsanexCache.getInstance().setAppResume(false);
        View page = Robolectric.buildActivity(HomeMemberActivity.class).setup().get().getDashboardFragment(0).getView();
        pull(page.findViewById(R.id.springview));
        // The day of the first sync is captured before the clock moves.
        String syncDay = fake.date(0);
        // the sync has ended once the app has read the backend's answer and marked its days sent
        waitFor(() -> stepsKept(fake, syncDay) == 6000 && new FitnessDAO().getSyncFitnessData().isEmpty());

        // six hours on, past midnight, she walks on from the steps of the evening and pulls again
        TimeZone.setDefault(zone(offset + 6));
        // The member's zone follows the phone's again, so the app's dates agree with the fake's.
        IxsanexCache.getInstance().getIxsanexUser().setTimeZone(TimeZone.getDefault().getID());
        // The former day now ends at 10918, up from 6000, and the new day has 1347. The second
        // pull must update the old day's record, not only add the new one.
        fake.setDay(1, 10918, 520, 8.1f, 110);
        fake.setDay(0, 1347, 70, 1.0f, 12);
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        View today = home.getDashboardFragment(0).getView();
        pull(today.findViewById(R.id.springview));
        // The wait covers both the new day at the backend and its text on the rebuilt dashboard.
        waitFor(() -> stepsKept(fake, fake.date(0)) == 1347 && viewWithText(today, "1,347 steps") != null);
        // After the six hours, the first sync's day has become the fake's day 1.
        assertEquals(syncDay, fake.date(1));
        assertEquals(10918, stepsKept(fake, syncDay));
        // The left arrow shows the day before, which must now carry the later total.
        today.findViewById(R.id.btnDateLeftArrow).performClick();
        waitFor(() -> viewWithText(today, "10,918 steps") != null);
    }

    /** The steps of that day that the backend keeps from this tracker; -1 for none. */
    private int stepsKept(FakeSwiftPlus fake, String date) {
        JsonObject records = account().getAsJsonObject("records");
        String key = date + "|0|" + fake.getDeviceId() + "|";
        return records.has("fitnessDataSyncs") && records.getAsJsonObject("fitnessDataSyncs").has(key)
                ? records.getAsJsonObject("fitnessDataSyncs").getAsJsonObject(key).get("steps").getAsInt() : -1;
    }

    @Test
    public void loggedNightIsKeptByTheBackend() throws Exception {
        // the night below is today's
        phoneAtNoon();
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS).setAutomaticTimeZone(0);
        FakeSwiftPlus fake = new FakeSwiftPlus(application);
        pair(fake);
        // The night starts at 04:00 today, and with the phone at noon it ends before now.
        long fourAm = at(Calendar.getInstance(), 4);
        // 6 hours: 1 h light, 5 h still
        int[] night = new int[24];
        for (int q = 0; q < 24; q++) {
            // Index q below 4 gets 40, so 4 of the 24 values are 40 and the other 20 are 10.
            night[q] = q < 4 ? 40 : 10;
        }
        fake.setNight(fourAm, night);

        // Devices, Log sleep; the member went to sleep at 04:00 and taps I am awake
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        // Passing 04:00 here is what the kept startDate is later checked against.
        wakeFromLogSleep(home, fourAm);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject records = account().getAsJsonObject("records");
                // Exactly one pattern is expected: the night just logged.
                return records.has("sleepPatterns") && records.getAsJsonObject("sleepPatterns").size() == 1;
            }
        });

        JsonObject kept = account().getAsJsonObject("records").getAsJsonObject("sleepPatterns").entrySet().iterator().next()
                .getValue().getAsJsonObject();
        assertTrue(kept.toString(), kept.get("startDate").getAsString().startsWith(fake.date(0) + "T04:00:00"));
        // the sleep-quality page opens on the backend's answer, which the app reads after the backend keeps the night
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG) != null;
            }
        });
    }

    @Test
    public void alarmGoesToTheTrackerAndTheBackend() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS);
        final FakeSwiftPlus fake = new FakeSwiftPlus(application);
        pair(fake);
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        ((View) viewWithText(home.getWindow().getDecorView(), application.getString(R.string.set_alarm)).getParent()).performClick();
        ShadowLooper.idleMainLooper();

        // add: 06:45 on the pickers, Save
        Fragment alarms = home.getSupportFragmentManager().findFragmentByTag("ALARM_FRAGMENT");
        alarms.getView().findViewById(R.id.imgBtnAdd).performClick();
        ShadowLooper.idleMainLooper();
        View edit = home.getSupportFragmentManager().findFragmentByTag("ALARM_EDIT_FRAGMENT").getView();
        ((NumberPicker) edit.findViewById(R.id.numberPickerAlarmHour)).setValue(6);
        ((NumberPicker) edit.findViewById(R.id.numberPickerAlarmMinute)).setValue(45);
        // Save comes after both pickers are set; the wait expects the backend to end with exactly
        // one alarm.
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account().getAsJsonArray("alarms").size() == 1;
            }
        });

        // slot 0: on, 06:45, every day
        assertEquals("00010645" + "01010101010101" + "000000", fake.getAlarm(0));
        // The backend keeps the alarm time as HH:mm text.
        assertEquals("06:45", account().getAsJsonArray("alarms").get(0).getAsJsonObject().get("time").getAsString());
    }

    /** The screen the activity starts next, waiting for it. */
    private static Intent next(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place, so polling can repeat. getNextStartedActivity
                // then removes it, so a later call sees only a later launch.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The assertions fail clearly if no screen was started or a different class was started.
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
