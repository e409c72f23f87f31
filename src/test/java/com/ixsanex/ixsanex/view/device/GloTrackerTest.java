/*
 * Drives the Glo tracker through sign-up pairing and through the member home, using FakeGlo and
 * the backend provided by DeviceTestBase. pairAtSignUp walks the get started, power on and search
 * screens with EntryTestBase's start and nextScreen. The other tests log in, pair through the base
 * class, seed the cache's last-sync dates, build HomeMemberActivity, then pull, tap or turn
 * pickers. Results are polled with waitFor until account() (the backend's record) and the views
 * agree, then compared with glo.received(), the Glo's slots and the screen text. The @Before
 * method runs ahead of each test, and scroll, day and bar reduce pickers, kept days and history
 * bars to single calls or strings.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixsanex.ixsanex.view.home.EntryTestBase.start;
import static com.ixsanex.ixsanex.view.home.EntryTestBase.pull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import ixsanex.app.base.Bluetooth.FakeGlo;
import ixsanex.app.base.Bluetooth.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The Glo (FakeGlo) as sign-up and the member home reach it: paired at sign-up (its serial
 * number validated, registered by the member's token, set up, then the tutorial); a pull on its dashboard syncs two
 * days (steps, the night, a workout's heart rate) to the backend, the dashboard and History;
 * Measure heart rate shows its live reading, then the resting value of the readings the Glo kept,
 * which the backend keeps; an alarm reaches the Glo and the backend; a move alert's stop time
 * reaches them as picked.
 */
@RunWith(RobolectricTestRunner.class)
public class GloTrackerTest extends DeviceTestBase {

    /**
     * The serial number shared by every fake Glo in this class.
     */
    private static final String SERIAL = "GLO24B0001234";

    /**
     * Android's animation clock keeps, on this thread, the last time it reported; each test's
     * clock starts again, so it is read once here, or a dashboard's scroll view of a later test
     * animates from an earlier test's time and keeps a pull from reaching it.
     */
    @Before
    public void animationClockStartsWithThisTest() {
        // The returned time is discarded; only the call itself matters.
        AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Signing up, the Glo chosen: the profile's last step opens get started; power on; the search.
     * Returns the intent of the screen the search opens.
     */
    private Intent pairAtSignUp(FakeGlo glo) throws Exception {
        // The sign-up status SIGNUP_PROFILE and the logged-in state 0 are both set before the get
        // started screen is built.
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSignUpStatus(Config.SIGNUP_STATUS.SIGNUP_PROFILE.ordinal());
        user.setSleepTimeGoal(480f);
        user.setStrideDistance(70f); // as sign-up gives every member
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IxsanexPreferenceManager.getInstance().setLoggedInState(0);
        // Each screen is built, its Next button tapped, and the intent it started is turned into
        // the next activity. The intent from the search screen is returned unbuilt, so the caller
        // can check where it leads.
        Activity getStarted = Robolectric.buildActivity(CreateAccountDeviceGetStartedActivity.class).setup().get();
        getStarted.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        Activity powerOn = start(EntryTestBase.nextScreen(getStarted));
        powerOn.findViewById(R.id.btnNextDevicePowerOn).performClick();
        return EntryTestBase.nextScreen(start(EntryTestBase.nextScreen(powerOn)));
    }

    @Test
    public void pairingAtSignUpRegistersTheGloByItsValidatedSerialNumberAndOpensTheTutorial() throws Exception {
        FakeGlo glo = new FakeGlo(application, SERIAL);
        assertEquals(TutorialActivity.class.getName(), pairAtSignUp(glo).getComponent().getClassName());

        // registered with the member's token as the Glo whose serial number she validated, the
        // token written to it as its device id, its pairing code shown, its alarms set
        JsonObject kept = account().getAsJsonArray("trackers").get(0).getAsJsonObject();
        // The expected token comes from StringUtils.intToHexString on the user id with width 6; it
        // must match both the backend's record and the Glo's device id.
        String token = StringUtils.intToHexString(user.getUserID(), 6);
        // The three fields are joined with spaces and compared as one string, so a failure shows
        // all three together.
        assertEquals(SERIAL + " " + FakeGlo.MODEL + " " + token, kept.get("serialNumber").getAsString() + " "
                + kept.get("productCode").getAsString() + " " + kept.get("stepsTrackerToken").getAsString());
        assertEquals(token, glo.getDeviceId());
        // The pairing code must be exactly four digits, and the failure messages print the code
        // and the commands the Glo received.
        assertTrue(String.valueOf(glo.getPairingCode()), glo.getPairingCode().matches("[0-9]{4}"));
        assertNotNull(glo.received().toString(), glo.getAlarm(4));
    }

    @Test
    public void pullToSyncKeepsTwoDaysAndShowsThemOnTheDashboardAndInHistory() throws Exception {
        // phoneAtNoon runs before anything dated is created.
        phoneAtNoon();
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSleepTimeGoal(480f);
        FakeGlo glo = new FakeGlo(application, SERIAL);
        pair(glo);
        // Index 1 is yesterday and index 0 is today, matching glo.date(1) and glo.date(0). The
        // four values come back in the order that day() prints them, for example "9876 410 6.8
        // 72".
        glo.setDay(1, 9876, 410, 6.8f, 72);
        glo.setDay(0, 5432, 250, 3.9f, 48);
        // slept from 23:00 yesterday for 7 hours; a 10-minute workout at 18:00 yesterday
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // 84 entries make the 420-minute night asserted below, five minutes per entry (84 × 5 =
        // 420).
        int[] night = new int[84];
        Arrays.fill(night, 15);
        glo.addSleep(at(yesterday, 23), night);
        glo.addWorkout(at(yesterday, 18), 10, 1500, 1.2f, 90, 128);
        // last synced two days ago
        String twoDaysAgo = glo.date(2).substring(2).replace("-", "");
        IxsanexCache.getInstance().setmFitnessLastSyncDate(twoDaysAgo);
        IxsanexCache.getInstance().setmActivityLastSyncDate(twoDaysAgo + "0000");
        IxsanexCache.getInstance().setmSleepGloLastSyncDate(twoDaysAgo + "000000");
        IxsanexCache.getInstance().setmHeartRateGloLastSyncDate(twoDaysAgo + "000000");
        // back to the home from another page: the dashboard's own pull syncs, not the home's resume
        IxsanexCache.getInstance().setAppResume(false);
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        final View page = home.getDashboardFragment(0).getView();

        pull(page.findViewById(R.id.springview));
        // fitnessDataSyncs keys have the form date|0|deviceId|, and both today's key and
        // yesterday's key must appear.
        final String today = glo.date(0) + "|0|" + glo.getDeviceId() + "|";
        final String before = glo.date(1) + "|0|" + glo.getDeviceId() + "|";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs every part: both day keys, at least one sleep, exactly 60
                // heart-rate entries, and the dashboard showing today's steps with a grouping
                // comma.
                JsonObject records = account().getAsJsonObject("records");
                return records.has("fitnessDataSyncs") && records.getAsJsonObject("fitnessDataSyncs").has(today)
                        && records.getAsJsonObject("fitnessDataSyncs").has(before) && records.has("sleepPatterns")
                        && records.getAsJsonObject("sleepPatterns").size() > 0 && records.has("heartRateDataList")
                        && records.getAsJsonObject("heartRateDataList").size() == 60 && viewWithText(page, "5,432 steps") != null;
            }
        });

        JsonObject records = account().getAsJsonObject("records");
        JsonObject days = records.getAsJsonObject("fitnessDataSyncs");
        assertEquals("5432 250 3.9 48", day(days.getAsJsonObject(today)));
        assertEquals("9876 410 6.8 72", day(days.getAsJsonObject(before)));
        // The first kept sleep must start at 23:00 on glo.date(1) and last 420 minutes.
        JsonObject sleep = records.getAsJsonObject("sleepPatterns").entrySet().iterator().next().getValue().getAsJsonObject();
        assertTrue(sleep.toString(), sleep.get("startDate").getAsString().startsWith(glo.date(1) + "T23:00:00"));
        assertEquals(420, sleep.get("duration").getAsInt());
        // the workout's heart rate, a reading every 10 seconds
        assertEquals(60, records.getAsJsonObject("heartRateDataList").size());
        assertTrue(records.toString(), records.toString().contains("\"heartRate\":128"));

        // History: the steps of each day
        home.findViewById(R.id.lblMenuHistory).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer) != null;
            }
        });
        View history = home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer).getView();
        // bar returns null when yesterday's label is not in the week the chart shows.
        assertEquals("5,432", bar(history, glo.date(0)));
        if (bar(history, glo.date(1)) == null) {
            // today is a Sunday: yesterday is in the week before
            HistoryTestBase.swipe(((ViewGroup) history.findViewById(R.id.viewGroupChart)).findViewById(3), true);
        }
        assertEquals("9,876", bar(history, glo.date(1)));
    }

    @Test
    public void pullToSyncKeepsEachOfTwoNightsAsOneSleep() throws Exception {
        phoneAtNoon();
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSleepTimeGoal(480f);
        FakeGlo glo = new FakeGlo(application, SERIAL);
        pair(glo);
        glo.setDay(0, 5432, 250, 3.9f, 48);
        // 7 hours from 23:00 yesterday, 3 hours from 23:00 the night before
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar nightBefore = (Calendar) yesterday.clone();
        nightBefore.add(Calendar.DATE, -1);
        int[] night = new int[84];
        Arrays.fill(night, 15);
        glo.addSleep(at(yesterday, 23), night);
        // The first 36 entries make 36 × 5 = 180 minutes; syncing from three days ago puts both
        // nights in range.
        glo.addSleep(at(nightBefore, 23), Arrays.copyOf(night, 36));
        String threeDaysAgo = glo.date(3).substring(2).replace("-", "");
        IxsanexCache.getInstance().setmFitnessLastSyncDate(threeDaysAgo);
        IxsanexCache.getInstance().setmActivityLastSyncDate(threeDaysAgo + "0000");
        IxsanexCache.getInstance().setmSleepGloLastSyncDate(threeDaysAgo + "000000");
        IxsanexCache.getInstance().setmHeartRateGloLastSyncDate(threeDaysAgo + "000000");
        IxsanexCache.getInstance().setAppResume(false);
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        final View page = home.getDashboardFragment(0).getView();

        pull(page.findViewById(R.id.springview));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject records = account().getAsJsonObject("records");
                return records.has("sleepPatterns") && viewWithText(page, "5,432 steps") != null;
            }
        });

        List<Integer> durations = new ArrayList<>();
        for (Map.Entry<String, JsonElement> sleep : account().getAsJsonObject("records").getAsJsonObject("sleepPatterns").entrySet()) {
            durations.add(sleep.getValue().getAsJsonObject().get("duration").getAsInt());
        }
        // The durations are sorted, so the order of the backend's keys does not matter; each night
        // must stay a single sleep of its own length.
        Collections.sort(durations);
        assertEquals(Arrays.asList(180, 420), durations);
    }

    @Test
    public void measureHeartRateShowsTheGlosLiveReadingThenItsRestingValue() throws Exception {
        phoneAtNoon();
        FakeGlo glo = new FakeGlo(application, SERIAL);
        pairAtSignUp(glo);
        // 73, the last pulse, is the live value waited for; 72, the lowest, is the resting value
        // asserted later.
        glo.setPulses(72, 74, 73);
        // the tutorial read: the app keeps the Glo's records stamped after the second pairing marked
        Thread.sleep(1000);
        // The time is captured after the pause, and its day, formatted as dd MMM yyyy in English,
        // must begin the status line.
        Calendar now = Calendar.getInstance();

        // the tutorial done: Devices, Measure heart rate, Next; the five minutes of the measurement
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        measureUntil(home, "73 bpm");
        // Advancing the main looper's clock by five minutes lets the measurement's timed work run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The result fragment is looked up by a literal tag, and the wait also needs
                // restHRList to have reached the backend.
                Fragment result = home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment");
                return result != null && viewWithText(result.getView(), application.getString(R.string.average)) != null
                        && account().getAsJsonObject("records").has("restHRList");
            }
        });

        // the lowest reading as the resting value, measured today, the day's Average; kept by the backend
        View result = home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment").getView();
        assertEquals("72", ((TextView) result.findViewById(R.id.lblTitle)).getText().toString());
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(now.getTime());
        assertTrue(((TextView) result.findViewById(R.id.lblStatus)).getText().toString().startsWith(today + ", "));
        View average = (View) viewWithText(result, application.getString(R.string.average)).getParent();
        assertEquals("72", ((TextView) average.findViewById(R.id.textViewTopValue)).getText().toString());
        JsonObject kept = account().getAsJsonObject("records").getAsJsonObject("restHRList").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(72, kept.get("heartRate").getAsInt());
    }

    @Test
    public void alarmGoesToTheGloAndTheBackend() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSleepTimeGoal(480f);
        final FakeGlo glo = new FakeGlo(application, SERIAL);
        pair(glo);

        // Devices, Set alarm, add: 06:45 on the pickers, Save
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        ((View) viewWithText(home.getWindow().getDecorView(), application.getString(R.string.set_alarm)).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // Each tap is followed by idling the looper, so each fragment is present before it is
        // looked up by tag.
        home.getSupportFragmentManager().findFragmentByTag("ALARM_FRAGMENT").getView().findViewById(R.id.imgBtnAdd).performClick();
        ShadowLooper.idleMainLooper();
        View edit = home.getSupportFragmentManager().findFragmentByTag("ALARM_EDIT_FRAGMENT").getView();
        ((NumberPicker) edit.findViewById(R.id.numberPickerAlarmHour)).setValue(6);
        ((NumberPicker) edit.findViewById(R.id.numberPickerAlarmMinute)).setValue(45);
        // After Save, the wait holds until the backend has exactly one alarm and the Glo's slot 0
        // is set.
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account().getAsJsonArray("alarms").size() == 1 && glo.getAlarm(0) != null;
            }
        });

        // slot 0: on, 06:45, every day (7F), its label ALARM
        assertEquals("01" + "01" + "0645" + "7F" + "05414C41524D", glo.getAlarm(0));
        // The backend keeps the alarm time in HH:mm form.
        assertEquals("06:45", account().getAsJsonArray("alarms").get(0).getAsJsonObject().get("time").getAsString());
    }

    @Test
    public void moveAlertKeepsAStopMinuteBelowTheEarliestEndsAtALaterHour() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSleepTimeGoal(480f);
        final FakeGlo glo = new FakeGlo(application, SERIAL);
        pair(glo);

        // Devices, Move alert: 1.5 hours, start 08:00 (the earliest end 09:30)
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        View page = openFromDevicesMenu(home, R.string.move_alert, MoveAlertFragment.TAG_LOG);
        ((ViewGroup) page.findViewById(R.id.linearLayoutDuration)).getChildAt(1).performClick();
        scroll(page, R.id.numberPickerAlarmHourStart, 8);
        TextView stop = page.findViewById(R.id.viewGroupStopTime).findViewById(R.id.lblAlarmTime);
        // the stop minute 00: at 09 (09:00, before the earliest end) it snaps back to 30, also when
        // the stop hour goes back to 09; at 20 it stays
        scroll(page, R.id.numberPickerAlarmMinuteStop, 0);
        assertEquals("09:30", stop.getText().toString());
        // Moving to 20:00 and then back to hour 9 with minute 00 gives 09:00, which is before
        // 09:30, so the label again shows 09:30.
        scroll(page, R.id.numberPickerAlarmHourStop, 20);
        scroll(page, R.id.numberPickerAlarmMinuteStop, 0);
        scroll(page, R.id.numberPickerAlarmHourStop, 9);
        assertEquals("09:30", stop.getText().toString());
        scroll(page, R.id.numberPickerAlarmHourStop, 20);
        scroll(page, R.id.numberPickerAlarmMinuteStop, 0);
        // At hour 20 the minute 00 is after the earliest end, so 20:00 is kept.
        assertEquals("20:00", stop.getText().toString());
        page.findViewById(R.id.btnSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the backend holds a moveAlert object and the Glo has received
                // a command containing the start time.
                return account().get("moveAlert").isJsonObject() && glo.received().toString().contains("250800");
            }
        });

        // 0x25: start 08:00, stop 20:00
        assertTrue(glo.received().toString(), glo.received().toString().contains("2508002000"));
        // The backend keeps the start and end times in HH:mm form.
        assertEquals("08:00 20:00", account().getAsJsonObject("moveAlert").get("startTime").getAsString() + " "
                + account().getAsJsonObject("moveAlert").get("endTime").getAsString());
    }

    @Test
    public void moveAlertStartingTooLateKeepsAnHourAndAHalfBeforeTheDaysEnd() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSleepTimeGoal(480f);
        pair(new FakeGlo(application, SERIAL));

        // Devices, Move alert: 1.5 hours, start 22:40; the start goes back to 22:20, the stop to 23:50
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        View page = openFromDevicesMenu(home, R.string.move_alert, MoveAlertFragment.TAG_LOG);
        ((ViewGroup) page.findViewById(R.id.linearLayoutDuration)).getChildAt(1).performClick();
        scroll(page, R.id.numberPickerAlarmHourStart, 22);
        // Index 4 stands for :40, so this picker steps by ten minutes. 22:40 plus 1:30 would pass
        // midnight, so the start is pulled back to 22:20 and the stop becomes 23:50.
        scroll(page, R.id.numberPickerAlarmMinuteStart, 4);
        assertEquals("22:20 23:50", ((TextView) page.findViewById(R.id.viewGroupStartTime).findViewById(R.id.lblAlarmTime)).getText()
                + " " + ((TextView) page.findViewById(R.id.viewGroupStopTime).findViewById(R.id.lblAlarmTime)).getText());
    }

    /** The member turns that picker to that value (its listener told, as a scroll tells it). */
    private static void scroll(View page, int picker, int value) {
        // NumberPicker.setValue does not call the value-change listener, so the hidden
        // setValueInternal is called by reflection with notify set to true.
        ReflectionHelpers.callInstanceMethod(page.findViewById(picker), "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** A kept day's steps, calories, distance and active minutes. */
    private static String day(JsonObject kept) {
        // Steps, calories and active minutes are read as ints and distance as a float, joined by
        // single spaces.
        return kept.get("steps").getAsInt() + " " + kept.get("calories").getAsInt() + " "
                + kept.get("distance").getAsFloat() + " " + kept.get("activeTime").getAsInt();
    }

    /** The value of the history bar of that day (yyyy-MM-dd), or null when the week has none. */
    private static String bar(View page, String date) {
        // The seven bars are looked up by the ids 0 to 6 inside the chart.
        ViewGroup chart = page.findViewById(R.id.viewGroupChart);
        for (int i = 0; i < 7; i++) {
            View bar = chart.findViewById(i);
            // A bar matches when the date ends with a dash followed by the bar's date label, so
            // the label must show the day the same way the date writes it.
            if (date.endsWith("-" + ((TextView) bar.findViewById(R.id.lblDate1Chart)).getText())) {
                return ((TextView) bar.findViewById(R.id.lblItemValueChart)).getText().toString();
            }
        }
        return null;
    }
}
