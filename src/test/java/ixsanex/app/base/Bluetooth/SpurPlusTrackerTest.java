/*
 * Drives the app end to end under Robolectric against a StandInRule backend and a FakeSpurPlus in
 * Bluetooth range. Each test seeds the backend through JSON actions sent with backend(...), logs
 * in, taps through screens, and waits until the stored data (read back by account, kept and
 * keptOption) and the tracker's kept settings reach the expected values. restoreZone puts back the
 * default time zone after each test, whatever the set-up changed it to. The view helpers walk view
 * trees depth first to find texts, popup lists and bars, and idleMain runs pending main-looper
 * work after each tap so the next lookup sees its result.
 */
package ixsanex.app.base.Bluetooth;

import static com.ixsanex.ixsanex.view.device.DeviceTestBase.openFromDevicesMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.alldayhr.AllDayHRFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.device.AutoSleepFragment;
import com.ixsanex.ixsanex.view.device.DeviceTestBase;
import com.ixsanex.ixsanex.view.device.CustomizeDisplayFragment;
import com.ixsanex.ixsanex.view.device.MoveAlertFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.history.HistoryFitnessFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.model.user.UserOptionsType;
import ixsanex.standin.StandInRule;

/**
 * The Spur+ (FakeSpurPlus) from the launcher. Pairing from the device choice: the search finds
 * it, the backend validates its serial number, its pairing code is written to it and its set-up
 * runs to its end (heart rates, display, wrist raise, move alert, alarms); after another member's
 * login on the phone she logs in again, and the phone finds the Spur+ by its serial number and the
 * device id the pairing wrote, and her pull syncs it. A member who paired it on another phone two
 * days ago logs in: the member home syncs its two days (steps, the night, the all-day heart rate)
 * to the backend; Auto sleep, Customize display and Move alert from the Devices menu reach the
 * tracker and the backend; Log sleep sets it to sleep and "I am awake" back, her nap shown and
 * kept; logged in again, History, heart rate, today's bar: the all-day page with the day's
 * resting, average and highest rate that the backend worked out, and the resting rate against the
 * day before.
 */
@RunWith(RobolectricTestRunner.class)
public class SpurPlusTrackerTest extends EntryTestBase {

    /**
     * JUnit applies the rule around each test, and its storeJson is the data that account()
     * parses.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    private static final String EMAIL = "mia@example.com";
    private static final String PASSWORD = "secret12";
    /**
     * The serial number the backend validates and FakeSpurPlus reports for 0x45.
     */
    private static final String SERIAL = "SPP24A0001234";
    private static final String PARTNER = "leo@example.com";

    private Application app;
    private TimeZone savedZone;
    /**
     * Read after bluetoothOnAtNoon and sent as the member's timeZone at sign-up.
     */
    private String zoneId;

    /** A phone with Bluetooth on, where the member allowed location; its local time about noon. */
    @Before
    public void phoneWithBluetoothOn() {
        // Saved before the set-up so that restoreZone can put back the JVM-wide default, which
        // later tests share.
        savedZone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        DeviceTestBase.bluetoothOnAtNoon(app);
        zoneId = TimeZone.getDefault().getID();
        // Granting location lets the app's Bluetooth LE scan run, as Android requires it for
        // scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void pairingFromTheDeviceChoiceRegistersTheSpurPlusAndTheDeviceIdItWritesFindsItAgain() throws Exception {
        // a member with a scale, who adds her new Spur+
        backend("{\"action\":\"registerSense\"," + signedUpMember() + ",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:01\","
                + "\"productCode\":\"AW-S100\"}}");
        // Its device id starts as FF bytes, so the id the app later finds can only come from the
        // pairing's 0x05 write.
        FakeSpurPlus spur = new FakeSpurPlus(app, SERIAL);
        HomeMemberActivity home = logInFromTheLauncher(EMAIL, PASSWORD);
        home.findViewById(R.id.lblMenuDevices).performClick();
        waitUntil("the devices", () -> home.findViewById(R.id.imgBtnMore) != null);
        home.findViewById(R.id.imgBtnMore).performClick();
        // Runs the pending main-looper work so the popup menu is showing before it is searched.
        idleMain();
        chooseFromThePopupMenu(home, app.getString(R.string.profile_add_new_device));

        // the device choice: the Spur+; get started; power on; the search
        Activity choice = start(nextScreen(home));
        // Each start(nextScreen(x)) launches the activity the previous screen asked for, in the
        // order the user meets them.
        choice.findViewById(R.id.viewGroupSpurPlus).performClick();
        Activity getStarted = start(nextScreen(choice));
        getStarted.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        Activity powerOn = start(nextScreen(getStarted));
        powerOn.findViewById(R.id.btnNextDevicePowerOn).performClick();
        Activity searching = start(nextScreen(powerOn));

        // validated by its serial number, the Spur+ is registered with the member's token and set up
        Intent toHome = nextScreen(searching);
        // The search screen moving on to the member home means pairing ran to its end.
        assertEquals(HomeMemberActivity.class.getName(), toHome.getComponent().getClassName());
        JsonObject kept = account().getAsJsonArray("trackers").get(0).getAsJsonObject();
        // The three fields are joined into one string so a failure shows all of them at once. The
        // token is the member's user ID as six hex digits.
        assertEquals(SERIAL + " " + FakeSpurPlus.MODEL + " " + StringUtils.intToHexString(account().get("userID").getAsInt(), 6),
                kept.get("serialNumber").getAsString() + " " + kept.get("productCode").getAsString() + " " + kept.get("stepsTrackerToken").getAsString());
        // the token written to the tracker as its device id (0x05)
        assertTrue(spur.received().toString(), spur.received().toString().contains("05" + kept.get("stepsTrackerToken").getAsString()));
        // String.valueOf keeps the failure message printable if the code is still null.
        assertTrue(String.valueOf(spur.getPairingCode()), spur.getPairingCode().matches("[0-9]{4}"));
        // set up to its end: maximum and resting heart rate (none yet), display (steps, with the
        // time), wrist raise (on, left), move alert (09:00 to 21:00, every hour, 250 steps), the
        // five alarm slots (written without waiting: each is taken in turn)
        waitUntil("alarm slot 2", () -> spur.getAlarm(2) != null);
        waitUntil("alarm slot 4", () -> spur.getAlarm(4) != null);
        // The maximum rate is the one cached for the user. The resting rate reads 0, which the
        // tracker shows both when none was sent and when 0 was sent.
        assertEquals(spur.received().toString(), IxsanexCache.getInstance().getIxsanexUser().getMaxHR() + " 0 0000 0101 09002100FF3C00FA",
                spur.getMaxHeartRate() + " " + spur.getRestingHeartRate() + " " + spur.getDisplay() + " " + spur.getWristRaise()
                + " " + spur.getMoveAlert());

        // logged out; her partner logs in on this phone and out again; she logs in: the phone no
        // longer holds the Spur+'s address, its sync finds the Spur+ by its serial number and the
        // device id the pairing wrote (0x42), and the backend keeps today's steps
        Activity guestHome = logOut((HomeMemberActivity) start(toHome));
        // The partner's account, created with a scale like hers, puts a second member on the
        // phone; account() keeps reading the first account the store lists.
        backend("{\"action\":\"registerSense\"," + signedUpMember(PARTNER, "Leo") + ",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:02\","
                + "\"productCode\":\"AW-S100\"}}");
        // Set only now, after pairing, so these steps can reach the backend only through the sync
        // after her next login.
        spur.setDay(0, 4321, 210, 3.25f, 41);
        // Read from the inside out: the partner logs in from the guest home and logs out, then she
        // logs in.
        HomeMemberActivity again = logIn(logOut(logIn(guestHome, PARTNER, PASSWORD)), EMAIL, PASSWORD);
        // The backend's key for today's fitness record of this tracker: the tracker's date, 0 and
        // the token, separated by bars.
        String today = spur.date(0) + "|0|" + kept.get("stepsTrackerToken").getAsString() + "|";
        // and the app has its answer (it then counts every day it holds as sent)
        waitUntil("today at the backend", () -> account().getAsJsonObject("records").has("fitnessDataSyncs")
                && kept("fitnessDataSyncs").has(today) && kept("fitnessDataSyncs").getAsJsonObject(today).get("steps").getAsInt() == 4321
                && new FitnessDAO().getSyncFitnessData().isEmpty());
        // she walks on and pulls the dashboard: the steps since reach the dashboard and the backend
        spur.setDay(0, 5012, 245, 3.8f, 48);
        // New totals after the first sync. The pull on the dashboard's spring view has to start
        // another sync for 5012 to reach both the dashboard and the backend.
        View dashboard = again.getDashboardFragment(0).getView();
        pull(dashboard.findViewById(R.id.springview));
        waitUntil("the pull's sync", () -> texts(dashboard).contains("5,012 steps")
                && kept("fitnessDataSyncs").getAsJsonObject(today).get("steps").getAsInt() == 5012);
    }

    @Test
    public void theHomeSyncsTwoDaysASettingReachesTheTrackerAndTheHistoryShowsTheAllDayHeartRate() throws Exception {
        // Leaves the backend with her tracker registered under the token and last-sync dates two
        // days back.
        int userID = memberWhoPairedASpurPlusTwoDaysAgo();
        FakeSpurPlus spur = new FakeSpurPlus(app, SERIAL);
        // The same token the backend registered becomes the device id.
        spur.paired(StringUtils.intToHexString(userID, 6));
        spur.setDay(1, 10250, 480, 7.5f, 95);
        spur.setDay(0, 4321, 210, 3.25f, 41);
        // the night from 23:00 to 06:30, still
        Calendar night = spur.clock();
        night.add(Calendar.DATE, -1);
        night.set(Calendar.HOUR_OF_DAY, 23);
        // Cleared because sendSleep finds a level only where the slot's time equals the stored
        // time to the millisecond.
        night.set(Calendar.MILLISECOND, 0);
        // 30 quarter hours at level 10 (still, up to 20) run from 23:00 to 06:30, 7.5 hours, which
        // are the 450 minutes checked below. sendSleep splits them into slots 92 to 95 of
        // yesterday and 26 slots of today.
        int[] still = new int[30];
        Arrays.fill(still, 10);
        spur.setNight(night.getTimeInMillis(), still);
        // a reading every five minutes: yesterday all day, today until noon
        spur.setAllDayHeartRate(1, readings(56, 74, 121, 288));
        // Yesterday gets 288 readings, a whole day. Today gets 144 (12 hours at five minutes
        // each), so from noon on today reads none.
        spur.setAllDayHeartRate(0, readings(52, 70, 107, 144));

        // 1. Logged in, the member home syncs the Spur+: the dashboard shows today, the backend
        // keeps both days.
        HomeMemberActivity home = logInFromTheLauncher(EMAIL, PASSWORD);
        // Two all-day records, one sleep pattern and today's steps on the dashboard together mean
        // the sync covered both days.
        waitUntil("the synced days", () -> kept("allDayHRDatas").size() == 2 && kept("sleepPatterns").size() == 1
                && texts(home.getDashboardFragment(0).getView()).contains("4,321 steps"));
        JsonObject days = kept("fitnessDataSyncs");
        assertEquals(10250, days.getAsJsonObject(spur.date(1) + "|0|" + spur.getDeviceId() + "|").get("steps").getAsInt());
        assertEquals(4321, days.getAsJsonObject(spur.date(0) + "|0|" + spur.getDeviceId() + "|").get("steps").getAsInt());
        JsonObject sleep = kept("sleepPatterns").entrySet().iterator().next().getValue().getAsJsonObject();
        assertTrue(sleep.toString(), sleep.get("startDate").getAsString().startsWith(spur.date(1) + "T23:00:00"));
        // 30 quarter hours of 15 minutes each.
        assertEquals(450, sleep.get("duration").getAsInt());
        // each day as the tracker recorded it: a reading every five minutes, none (-1) after noon today
        assertEquals(288, kept("allDayHRDatas").getAsJsonObject(spur.date(1) + "|").getAsJsonArray("heartRate").size());
        JsonArray today = kept("allDayHRDatas").getAsJsonObject(spur.date(0) + "|").getAsJsonArray("heartRate");
        // Index 143 (11:55) is the last reading. Index 144 (noon) is the first FF slot, which the
        // backend holds as -1.
        assertEquals("288 52 70 -1", today.size() + " " + today.get(0) + " " + today.get(143) + " " + today.get(144));

        // 2. Devices, Auto sleep: the switch turns, the Spur+ gets the sleep mode (00 automatic,
        // 01 manual), the backend keeps the option.
        View autoSleep = openFromDevicesMenu(home, R.string.auto_sleep, AutoSleepFragment.TAG_LOG).findViewById(R.id.viewGroupAutoSleepDetection);
        // Read first, so the test holds whichever way the switch starts.
        boolean on = autoSleep.findViewById(R.id.imgToggleAlarm).isActivated();
        autoSleep.performClick();
        waitUntil("the switch turned", () -> autoSleep.findViewById(R.id.imgToggleAlarm).isActivated() != on);
        // Turning it off sends 01 (manual), and turning it on sends 00.
        assertEquals(on ? "01" : "00", spur.getSleepMode());
        assertEquals(on ? 0 : 1, (int) IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal()).getEnabled());
        assertEquals(on ? 0 : 1, keptOption("Auto Sleep").get("enabled").getAsInt());

        // 3. Customize display, time only: the Spur+ keeps it (its goal steps), the backend the option.
        openFromDevicesMenu(home, R.string.customize_display, CustomizeDisplayFragment.TAG_LOG).findViewById(R.id.viewGroupTimeOnly).performClick();
        waitUntil("time only at the backend", () -> keptOption("Main Display").get("enabled").getAsInt() == 1);
        // Goal steps 00, then 01 for time only, where the set-up had written 0000.
        assertEquals("0001", spur.getDisplay());

        // 4. Move alert: after 1.5 h still, from 09:00 to 20:30; the Spur+ keeps it (on, 90 min,
        // 375 steps), the backend too.
        View alert = openFromDevicesMenu(home, R.string.move_alert, MoveAlertFragment.TAG_LOG);
        ((ViewGroup) alert.findViewById(R.id.linearLayoutDuration)).getChildAt(1).performClick();
        NumberPicker stopHour = alert.findViewById(R.id.numberPickerAlarmHourStop);
        stopHour.setValue(20);
        // NumberPicker.setValue does not call the change listener, so the test calls it itself
        // with the old value 10 and the new value 20.
        shadowOf(stopHour).getOnValueChangeListener().onValueChange(stopHour, 10, 20);
        alert.findViewById(R.id.btnSave).performClick();
        waitUntil("the move alert at the backend", () -> account().get("moveAlert").isJsonObject());
        JsonObject moveAlert = account().getAsJsonObject("moveAlert");
        assertEquals("09:00 20:30 1", moveAlert.get("startTime").getAsString() + " " + moveAlert.get("endTime").getAsString()
                + " " + moveAlert.get("interval"));
        assertEquals("09002030FF5A0177", spur.getMoveAlert());

        // 5. Log sleep: "Sleeping", the Spur+ set to sleep (its sleep mode manual); she slept from
        // 08:00 to 11:00 and taps I am awake: the Spur+ is set back, her nap shown and kept.
        night.add(Calendar.HOUR_OF_DAY, 9);
        // The night has moved on 9 hours, so 23:00 becomes 08:00 today, and 12 still quarter hours
        // cover 08:00 to 11:00.
        spur.setNight(night.getTimeInMillis(), Arrays.copyOf(still, 12));
        View sleeping = openFromDevicesMenu(home, R.string.btn_log_sleep, GeneralCircleFragment.TAG_LOG);
        assertTrue(texts(sleeping).toString(), texts(sleeping).contains(app.getString(R.string.sleeping)));
        // Mode 1 is sleep on 0x49; the manual sleep mode 01 is sent by the same Log sleep.
        assertEquals("1 01", spur.getMode() + " " + spur.getSleepMode());
        // Stores the nap's start, 08:00, through setStepTrackerLastSleep before the tap; the start
        // date checked below is that hour.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastSleep(night.getTimeInMillis());
        sleeping.findViewById(R.id.buttonBottom).performClick();
        waitUntil("the nap shown and kept", () -> home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG) != null
                && kept("sleepPatterns").size() == 2);
        assertEquals("08:00", text(home.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG).getView(), R.id.lblStartDate));
        assertEquals(2, spur.getMode());

        // 6. Logged out and in again: History, heart rate (the resting rate of each day), today's
        // bar: the all-day page.
        HomeMemberActivity again = logIn(logOut(home), EMAIL, PASSWORD);
        again.findViewById(R.id.lblMenuHistory).performClick();
        waitUntil("the history", () -> historyPage(again) != null);
        HistoryFragment hub = (HistoryFragment) again.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
        ViewPager slider = hub.getView().findViewById(R.id.viewPagerHistorySlider);
        // Moves the slider one page at a time and clicks the child fragment with that page number,
        // until the fragment in the data container is the heart-rate history.
        for (int i = 0; !isHeartRatePage(historyPage(again)); i++) {
            slider.setCurrentItem(i, false);
            idleMain();
            for (Fragment item : hub.getChildFragmentManager().getFragments()) {
                if (item.getArguments() != null && item.getArguments().getInt("pageNumber") == i && item.getView() != null) {
                    item.getView().performClick();
                    idleMain();
                }
            }
        }
        // The bar whose label matches the tracker's today, tapped through its touch listener.
        tap(bar(historyPage(again).getView(), spur.date(0)));
        waitUntil("the all-day page", () -> again.getSupportFragmentManager().findFragmentByTag(AllDayHRFragment.TAG_LOG) != null);
        View allDay = again.getSupportFragmentManager().findFragmentByTag(AllDayHRFragment.TAG_LOG).getView();
        // Waits for all three at once: the date label, a numeric highest rate and a bottom
        // message.
        waitUntil("today's heart rate", () -> text(allDay, R.id.lblDate).equals("Today")
                && text(allDay, R.id.linearLayoutHighestHR).matches("[0-9]+") && !text(allDay, R.id.lblBottomBody).isEmpty());
        // resting (lowest), average and highest of today's readings; 52 against yesterday's 56
        assertEquals("52/61/107", values(allDay));
        // Today has 72 readings of 52, 71 of 70 and one of 107, so the mean is 8821/144 ≈ 61.3,
        // shown as 61; the lowest is 52 and the highest 107. The message compares 52 with
        // yesterday's lowest, 56.
        assertEquals("Your resting heart rate went down to 52 bpm. Keep it up!", text(allDay, R.id.lblBottomBody));

        allDay.findViewById(R.id.btnDateLeftArrow).performClick();
        waitUntil("yesterday", () -> text(allDay, R.id.lblDate).equals("Yesterday"));
        // Yesterday has 72 readings of 56, 215 of 74 and one of 121, so the mean is 20063/288 ≈
        // 69.7, shown as 70.
        assertEquals("56/70/121", values(allDay));
    }

    /** Each synced day keeps the highest heart rate that the Spur+'s day record carries. */
    @Test
    public void theSyncKeepsEachDaysHighestHeartRate() throws Exception {
        // The same set-up as the previous test, without a night.
        int userID = memberWhoPairedASpurPlusTwoDaysAgo();
        FakeSpurPlus spur = new FakeSpurPlus(app, SERIAL);
        spur.paired(StringUtils.intToHexString(userID, 6));
        spur.setDay(1, 10250, 480, 7.5f, 95);
        spur.setDay(0, 4321, 210, 3.25f, 41);
        spur.setAllDayHeartRate(1, readings(56, 74, 121, 288));
        spur.setAllDayHeartRate(0, readings(52, 70, 107, 144));

        logInFromTheLauncher(EMAIL, PASSWORD);
        AllDayHRDataDAO days = new AllDayHRDataDAO();
        // Also waits until the local DAO holds today, not only the backend.
        waitUntil("the synced days", () -> kept("allDayHRDatas").size() == 2 && days.getAllDayHRDataByDate(spur.date(0)) != null);
        // 121 and 107 are the highest readings of yesterday and today, the value that the day
        // records (0x48, 0x07) carry from lowestAndHighest.
        assertEquals("121 107", days.getAllDayHRDataByDate(spur.date(1)).getMaxHR() + " " + days.getAllDayHRDataByDate(spur.date(0)).getMaxHR());
    }

    /** Readings every five minutes from midnight: lowest until 06:00, then usual, one highest. */
    private static int[] readings(int lowest, int usual, int highest, int count) {
        // count must be above 100, because index 100 (08:20) gets the highest reading; indexes 0
        // to 71 cover 00:00 to 05:55.
        int[] day = new int[count];
        Arrays.fill(day, 0, 72, lowest);
        Arrays.fill(day, 72, count, usual);
        day[100] = highest;
        return day;
    }

    /** Account, Log out, confirmed: the guest home. */
    private static Activity logOut(HomeMemberActivity home) {
        home.findViewById(R.id.lblMenuAccount).performClick();
        waitUntil("the account page", () -> home.findViewById(R.id.lblLogOut) != null);
        home.findViewById(R.id.lblLogOut).performClick();
        // Runs the pending work so the confirmation dialog fragment exists before it is looked up
        // by tag.
        idleMain();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG))
                .getDialog().findViewById(R.id.btnConfirmationDeleteAlarm).performClick();
        // The activity that logging out starts: the guest home.
        return start(nextScreen(home));
    }

    /** Mia, signed up with her profile and verified on another phone: her session, as JSON. */
    private String signedUpMember() throws Exception {
        return signedUpMember(EMAIL, "Mia");
    }

    /** A member signed up with a profile and verified on another phone: the session, as JSON. */
    private String signedUpMember(String email, String name) throws Exception {
        // The password is hashed with GeneralUtil.hashPassword, and the timeZone is the zone read
        // in the set-up.
        JsonObject signUp = backend("{\"action\":\"signUp\",\"userName\":\"" + email + "\",\"authType\":\"EMAIL\","
                + "\"password\":\"" + GeneralUtil.hashPassword(PASSWORD) + "\",\"device\":{\"deviceID\":\"other-phone\"},"
                + "\"appUser\":{\"email\":\"" + email + "\",\"userName\":\"" + name + "\",\"gender\":\"F\",\"birthDate\":\"1990-01-01\","
                + "\"height\":170,\"heightUnit\":\"cm\",\"weight\":70.0,\"weightUnit\":\"kg\",\"stepsGoal\":10000,"
                + "\"burntCaloriesGoal\":300,\"distanceGoal\":6,\"activeMinutesGoal\":90,\"sleepTimeGoal\":480,"
                + "\"intensityMinsGoal\":150,\"weightGoal\":65.0,\"strideDistance\":70,\"strideDistanceUnit\":\"cm\",\"timeFormat\":1,\"automaticTimeZone\":0,"
                + "\"timeZone\":\"" + zoneId + "\",\"selectedDevice\":2}}");
        // Opening the verification address with the sign-up token verifies the account.
        openLink("https://live.service.example/verify?token=" + signUp.get("signUpToken").getAsString());
        // Returns a JSON member rather than an object, so callers splice it into their own request
        // text.
        return "\"sessionToken\":\"" + signUp.get("sessionToken").getAsString() + "\"";
    }

    /**
     * Mia, who paired her Spur+ on another phone two days ago: the backend validated its serial
     * number and registered it by her token (her user ID, as the app registers a Spur+), and that
     * phone last synced it then. Returns her user ID.
     */
    private int memberWhoPairedASpurPlusTwoDaysAgo() throws Exception {
        String session = signedUpMember();
        // Must come after the sign-up, because account() reads the first account in the store.
        int userID = account().get("userID").getAsInt();
        backend("{\"action\":\"validateSerialNumber\"," + session + ",\"userStepsTracker\":{\"serialNumber\":\"" + SERIAL + "\"}}");
        // The token is the user ID as six hex digits, the value the tests then write as the
        // tracker's device id.
        backend("{\"action\":\"registerTracker\"," + session + ",\"newToken\":\"" + StringUtils.intToHexString(userID, 6)
                + "\",\"firmwareVersion\":\"" + FakeTracker.VERSION + "\",\"trackerName\":\"Ixsanex Spur Plus\","
                + "\"ixsanexProduct\":{\"productCode\":\"" + FakeSpurPlus.MODEL + "\"}}");
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DATE, -2);
        // yyMMdd of two days back. The sleep entry adds two digits to it and the workout entry
        // four, as written below.
        String day = new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(then.getTime());
        // fitness, sleep, all-day heart rate, workouts (LastSyncDate's order)
        backend("{\"action\":\"updateLastSyncDate\"," + session + ",\"lastSyncDates\":[{\"type\":0,\"syncDate\":\"" + day
                + "\"},{\"type\":1,\"syncDate\":\"" + day + "00\"},{\"type\":4,\"syncDate\":\"" + day
                + "\"},{\"type\":5,\"syncDate\":\"" + day + "0900\"}]}");
        return userID;
    }

    /** The member as the backend keeps her. */
    private JsonObject account() {
        // Parses the whole store on every call and takes the first entry of accounts, so it names
        // the member only while hers is the first account listed.
        return JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("accounts")
                .entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** The member's kept records of that list, by their keys. */
    private JsonObject kept(String list) {
        // Returns null when the list is missing and throws NullPointerException when records is
        // missing; the first test's wait checks for the list before reading it.
        return account().getAsJsonObject("records").getAsJsonObject(list);
    }

    private JsonObject keptOption(String name) {
        // The first option with that name; if there is none, an AssertionError names it.
        for (JsonElement option : account().getAsJsonArray("userOptions")) {
            if (name.equals(option.getAsJsonObject().get("name").getAsString())) {
                return option.getAsJsonObject();
            }
        }
        throw new AssertionError("no option " + name);
    }

    private static Fragment historyPage(HomeMemberActivity home) {
        // Null until History shows a page in viewDataContainer.
        return home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer);
    }

    private static boolean isHeartRatePage(Fragment page) {
        // True only for a HistoryFitnessFragment whose menu-type argument is HR's ordinal.
        return page instanceof HistoryFitnessFragment
                && page.getArguments().getInt(HistoryFitnessFragment.HISTORY_MENU_TYPE) == UserGoalsType.HR.ordinal();
    }

    /** The history's bar of that day (yyyy-MM-dd). */
    private static View bar(View page, String date) {
        // Checks the chart's children with view ids 0 to 6, one per bar. A bar matches when the
        // date ends with "-" and its label, so a label "14" matches a date ending in "-14".
        ViewGroup chart = page.findViewById(R.id.viewGroupChart);
        for (int i = 0; i < 7; i++) {
            if (date.endsWith("-" + text(chart.findViewById(i), R.id.lblDate1Chart))) {
                return chart.findViewById(i);
            }
        }
        throw new AssertionError("no bar of " + date);
    }

    /** The day's resting, average and highest heart rate as the all-day page shows them. */
    private static String values(View page) {
        // Resting, average and highest, joined by "/" in that order.
        return text(page.findViewById(R.id.linearLayoutRestingHR), R.id.lbl_status_value) + "/"
                + text(page.findViewById(R.id.linearLayoutAverageHR), R.id.lbl_status_value) + "/"
                + text(page.findViewById(R.id.linearLayoutHighestHR), R.id.lbl_status_value);
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // A view that is not itself a TextView is read through its lbl_status_value child.
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.lbl_status_value))).getText().toString();
    }

    /** Every visible text under view, in order. */
    private static List<String> texts(View view) {
        // Depth first, parent before children. A view that is not VISIBLE drops out together with
        // its whole subtree.
        List<String> out = new ArrayList<>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view under root showing exactly that text, or null. */
    private static View withText(View root, String text) {
        // contentEquals compares the characters, so styled text matches as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item of that text in the popup menu showing over the activity. */
    private static void chooseFromThePopupMenu(Activity activity, String text) {
        // Searches every window the shadow window manager holds, because the popup menu shows in a
        // window of its own. The item views are built from the adapter rather than taken from the
        // screen.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView list = listIn(window);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (withText(item, text) != null) {
                    // Clicks with the item's position and id, then runs the pending work the click
                    // queued.
                    list.performItemClick(item, i, list.getAdapter().getItemId(i));
                    idleMain();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the view, through its touch listener as the finger would. */
    private static void tap(View view) {
        // Sends DOWN and then UP 30 ms later at the same point (20, 50) straight to the view's
        // touch listener. The view must have a touch listener.
        long down = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 20, 50, 0));
        idleMain();
    }

    private static void idleMain() {
        // Runs every task queued on the main looper, so a check made afterwards sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
