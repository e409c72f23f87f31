/*
 * Runs one long member journey twice, once per model from models(), against a single FakeSpark and
 * the StandInRule backend. The journey covers pairing from the launcher, a fresh login that syncs
 * by pull, the wrist-raise toggle, a heart-rate measurement and a logged night. Each step leaves
 * state that the next one relies on. The tracker registered first is the one the cleared phone
 * must find again, and the night kept by the sync is counted together with the logged one at the
 * end. The backend is read through account, which parses the whole store on every call, so polled
 * conditions see each new write.
 */
package com.ixsanex.ixsanex.view.device;

import static com.ixsanex.ixsanex.view.device.DeviceTestBase.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpark;
import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.model.user.UserOptionsType;
import ixsanex.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Spark and the Spark Plus (FakeSpark), from the launcher. Pairing from the device choice:
 * the app verifies the serial number, registers the member's token and sets the tracker up.
 * On her new phone, the dashboard's pull finds the tracker by the serial number the backend keeps,
 * and the backend keeps the two days it syncs. Then the wrist raise on Customize display; Measure
 * heart rate to its result, kept by the backend; Log sleep, which sets the tracker to sleep until
 * I am awake sets it back and the night it recorded is shown and kept.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SparkTrackerJobsTest extends EntryTestBase {

    private static final String EMAIL = "amy@home.example";
    private static final String PASSWORD = "secret12";
    private static final String SERIAL = "SPK24A0001234";

    /**
     * Each array is one run; name = "{0}" labels the run with the model string, which the
     * constructor then reads.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> models() {
        return Arrays.asList(new Object[]{"Spark"}, new Object[]{"Spark Plus"});
    }

    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * True in the Spark Plus run; it chooses the fake's model and the view tapped on the device
     * choice.
     */
    private final boolean plus;
    private final Application application = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;

    public SparkTrackerJobsTest(String model) {
        plus = model.endsWith("Plus");
    }

    /** A phone whose Bluetooth is on, at about noon (no step falls in the tracker's midnight block). */
    @Before
    public void noonWithBluetoothOn() {
        // The zone is captured before the noon setup runs, so restoreZone puts back the default
        // the test started with.
        savedZone = TimeZone.getDefault();
        DeviceTestBase.bluetoothOnAtNoon(application);
        // The main thread's animation clock keeps the latest time an earlier test read from it, so
        // a scroll started in this test's frames would not end; read now, it takes this test's.
        AnimationUtils.currentAnimationTimeMillis();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void pairedSyncedSetMeasuredAndSlept() throws Exception {
        // The member is signed up inside the test, after the setup, so her profile carries the
        // zone that setup chose. Her user ID gives the token checked below.
        int userID = member().getAsJsonObject("appUser").get("userID").getAsInt();
        FakeSpark spark = new FakeSpark(application, plus, SERIAL);

        // (1) Devices, Add device; the Spark on the device choice; Next, Next; the search pairs it
        HomeMemberActivity home = logInFromTheLauncher(EMAIL, PASSWORD);
        home.findViewById(R.id.lblMenuDevices).performClick();
        waitUntil("the Devices page", () -> home.findViewById(R.id.btnAddDevice) != null);
        home.findViewById(R.id.btnAddDevice).performClick();
        Activity screen = start(nextScreen(home));
        screen.findViewById(plus ? R.id.viewGroupSparkPlus : R.id.viewGroupSpark).performClick();
        screen = start(nextScreen(screen));
        screen.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        screen = start(nextScreen(screen));
        screen.findViewById(R.id.btnNextDevicePowerOn).performClick();
        screen = start(nextScreen(screen));
        assertEquals(HomeMemberActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        // registered with the member's token, as the tracker the member validated the serial of
        String token = String.format("%012X", userID);
        JsonObject tracker = account(userID).getAsJsonArray("trackers").get(0).getAsJsonObject();
        assertEquals(spark.getModel(), tracker.get("productCode").getAsString());
        assertEquals(token, tracker.get("stepsTrackerToken").getAsString());
        assertEquals(SERIAL, tracker.get("serialNumber").getAsString());
        assertEquals(token, spark.getDeviceId());
        // The code the tracker showed must be exactly four digits; on failure, the message prints
        // the code.
        assertTrue(String.valueOf(spark.getPairingCode()), spark.getPairingCode().matches("[0-9]{4}"));

        // (2) her new phone, her last sync two days ago: the pull syncs yesterday and today
        spark.setDay(1, 10250, 480, 7.5f, 95);
        spark.setDay(0, 4321, 210, 3.25f, 41);
        // The 11 min asserted later follows from 5 + 2 × 3, with the second count doubled as
        // vigorous minutes.
        spark.setIntensity(0, 5, 3);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The night starts at 23:00 yesterday and has 32 values. It is the only sleep pattern the
        // sync keeps, and its duration is asserted below as 480.
        spark.setNight(at(yesterday, 23), 10, 60, 120, 10, 60, 120, 10, 60, 120, 10, 60, 120, 10, 60, 120, 10,
                60, 120, 10, 60, 120, 10, 60, 120, 10, 60, 120, 10, 60, 120, 10, 60);
        // The workout at 18:00 yesterday carries the heart rate 132, which the wait after the pull
        // looks for in the store.
        spark.addWorkout(at(yesterday, 18), 10, 1500, 1.2f, 90, 132);
        // Clearing all local data plays the new phone. The app no longer knows the tracker's
        // address and must find it by its serial number.
        GeneralUtil.getInstance().clearAllData();
        HomeMemberActivity newPhone = logInFromTheLauncher(EMAIL, PASSWORD);
        // This moves the same Calendar back one more day. It must come after setNight and
        // addWorkout have used it, and from here it names two days ago.
        yesterday.add(Calendar.DATE, -1);
        String twoDaysAgo = new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(yesterday.getTime());
        // The last-sync dates are written after login and before the dashboard's pull, so the pull
        // starts from two days ago and fetches yesterday and today.
        IxsanexCache.getInstance().setmFitnessLastSyncDate(twoDaysAgo);
        IxsanexCache.getInstance().setmSleepLastSyncDate(twoDaysAgo + "00");
        IxsanexCache.getInstance().setmActivityLastSyncDate(twoDaysAgo + "0000");
        IxsanexCache.getInstance().setmHeartRateLastSyncDate(twoDaysAgo + "0000");
        // The pull view must have a height before pull drags it, so the wait covers both the
        // fragment and its layout.
        waitUntil("the Spark's dashboard", () -> newPhone.getDashboardFragment(0) != null
                && newPhone.getDashboardFragment(0).getView().findViewById(R.id.springview).getHeight() > 0);
        View page = ((SpurDashboardFragment) newPhone.getDashboardFragment(0)).getView();
        pull(page.findViewById(R.id.springview));
        // this phone does not know the tracker's address: it finds the Spark by its serial number
        waitUntil("the synced heart rate at the backend", () -> backend.storeJson().contains("\"heartRate\":132"));
        // The current tracker's id is the fake's address, learned by the search because local data
        // was cleared.
        assertEquals(FakeTracker.ADDRESS, IxsanexCache.getInstance().getCurrentTracker().getId());

        JsonObject records = account(userID).getAsJsonObject("records");
        String days = records.getAsJsonObject("fitnessDataSyncs").toString();
        assertTrue(days, days.contains("\"steps\":10250") && days.contains("\"steps\":4321"));
        // This takes the first sleep pattern; at this point the synced night is the only one.
        JsonObject night = records.getAsJsonObject("sleepPatterns").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(480, night.get("duration").getAsInt());
        assertEquals(60, records.getAsJsonObject("heartRateDataList").size());
        // The dashboard formats counts with a thousands separator, so 4321 appears as 4,321.
        waitUntil("today's steps on the dashboard", () -> DeviceTestBase.viewWithText(page, "4,321 steps") != null);
        // today's intensity minutes (vigorous ones count twice)
        assertTrue(DeviceTestBase.viewWithText(page, "11 min") != null);

        // (3) Devices: the Spark's Customize display, wrist raise
        View display = DeviceTestBase.openFromDevicesMenu(newPhone, R.string.customize_display, CustomizeDisplayFragment.TAG_LOG);
        // This flips the cached wrist-raise state, so 0 becomes 1 and 1 becomes 0. The click below
        // must leave the backend and the tracker holding that value.
        int now = 1 - IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal()).getEnabled();
        display.findViewById(R.id.viewGroupActiveDisplay).performClick();
        // keptWristRaise gives null until the option exists, and no Integer equals null, so the
        // wait goes on until the backend holds the new value.
        waitUntil("the wrist raise at the backend", () -> Integer.valueOf(now).equals(keptWristRaise(userID)));
        // The tracker holds the value as two digits, so 1 becomes 01.
        assertEquals(String.format("%02d", now), spark.getWristRaise());

        // (4) Measure heart rate, Next: the live reading; after the five minutes, the lowest reading
        int[] pulses = new int[24];
        // The readings run 72, 71 … 66 and repeat every seven. Among the 24 values, indexes 6, 13
        // and 20 hold 66, so the first live reading is 72 and the lowest is 66.
        for (int i = 0; i < pulses.length; i++) {
            pulses[i] = 72 - i % 7;
        }
        spark.setPulses(pulses);
        View circle = DeviceTestBase.openFromDevicesMenu(newPhone, R.string.measure_hr, GeneralCircleFragment.TAG_LOG);
        circle.findViewById(R.id.buttonBottom).performClick();
        waitUntil("the live reading", () -> DeviceTestBase.viewWithText(circle, "72 bpm") != null);
        // Advancing the main looper's clock by five minutes at once ends the measurement without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitUntil("the result at the backend", () -> newPhone.getSupportFragmentManager().findFragmentByTag(MeasureHRResultFragment.TAG_LOG) != null
                && backend.storeJson().contains("\"heartRate\":66"));
        // The result screen's title shows the lowest reading, 66, the same value the wait found at
        // the backend.
        assertEquals("66", ((TextView) newPhone.getSupportFragmentManager().findFragmentByTag(MeasureHRResultFragment.TAG_LOG)
                .getView().findViewById(R.id.lblTitle)).getText().toString());

        // (5) Log sleep sets the Spark to sleep; asleep since 08:00, she taps I am awake
        spark.setNight(at(Calendar.getInstance(), 8), 10, 10, 10, 10, 10, 10, 10, 10, 40, 40, 40, 40);
        View sleeping = DeviceTestBase.openFromDevicesMenu(newPhone, R.string.btn_log_sleep, GeneralCircleFragment.TAG_LOG);
        waitUntil("Sleeping", () -> DeviceTestBase.viewWithText(newPhone.getWindow().getDecorView(), application.getString(R.string.sleeping)) != null);
        assertEquals(1, spark.getMode());
        // The stored sleep start is set to 08:00 today, matching the night given to the fake above
        // and the startDate asserted at the end.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastSleep(at(Calendar.getInstance(), 8));
        sleeping.findViewById(R.id.buttonBottom).performClick();
        // Two patterns are expected: yesterday's synced night and the night logged here.
        waitUntil("the night, shown and at the backend", () -> newPhone.getSupportFragmentManager().findFragmentByTag(SleepQualityFragment.LOG_TAG) != null
                && account(userID).getAsJsonObject("records").getAsJsonObject("sleepPatterns").size() == 2);
        assertEquals(2, spark.getMode());
        assertTrue(account(userID).getAsJsonObject("records").getAsJsonObject("sleepPatterns").toString()
                .contains("\"startDate\":\"" + spark.date(0) + "T08:00:00"));
    }

    /** Whether the backend keeps the member's wrist raise on (1) or off (0); null when it keeps none. */
    private Integer keptWristRaise(int userID) {
        // A missing userOptions array would make this loop throw rather than return null.
        for (JsonElement option : account(userID).getAsJsonArray("userOptions")) {
            if ("Wrist Raise".equals(option.getAsJsonObject().get("name").getAsString())) {
                return option.getAsJsonObject().get("enabled").getAsInt();
            }
        }
        return null;
    }

    /** A member signed up with her profile and her scale on another phone; the sign-up reply. */
    private static JsonObject member() throws Exception {
        // backend(...) here is a static method call, not the rule field of the same name. The
        // request sends the password hashed, while the launcher login types PASSWORD plain.
        JsonObject signUp = backend("{\"action\":\"signUp\",\"userName\":\"" + EMAIL + "\",\"authType\":\"EMAIL\","
                + "\"password\":\"" + GeneralUtil.hashPassword(PASSWORD) + "\",\"device\":{\"deviceID\":\"other-phone\"},"
                + "\"appUser\":{\"email\":\"" + EMAIL + "\",\"userName\":\"Amy\",\"gender\":\"F\",\"birthDate\":\"1990-05-01\","
                + "\"height\":165,\"heightUnit\":\"cm\",\"weight\":60.0,\"weightUnit\":\"kg\",\"stepsGoal\":10000,"
                + "\"burntCaloriesGoal\":1800,\"distanceGoal\":6,\"activeMinutesGoal\":90,\"sleepTimeGoal\":480,"
                + "\"intensityMinsGoal\":150,\"weightGoal\":55.0,\"strideDistance\":70,\"strideDistanceUnit\":\"cm\","
                + "\"timeFormat\":1,\"automaticTimeZone\":0,\"timeZone\":\"" + TimeZone.getDefault().getID() + "\"}}");
        // Opening the verification link with the sign-up token completes the sign-up before any
        // login.
        openLink("https://live.service.example/verify?token=" + signUp.get("signUpToken").getAsString());
        // Registering a scale with the sign-up's session token means the account already holds a
        // device before the tracker is paired.
        backend("{\"action\":\"registerSense\",\"sessionToken\":\"" + signUp.get("sessionToken").getAsString()
                + "\",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:01\",\"productCode\":\"AW-S100\"}}");
        return signUp;
    }

    private JsonObject account(int userID) {
        // The whole store is parsed on each call, so calls inside waits see the latest writes.
        // Accounts are keyed by the user ID as a string.
        return JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("accounts")
                .getAsJsonObject(String.valueOf(userID));
    }
}
