/*
 * Base for the device tests. Before each test it resets the preferences and cache singletons and
 * turns on a shadowed Bluetooth LE adapter; after each test it restores the default time zone.
 * Tests call logIn, which signs a member up at the StandInRule backend over HTTP and stores that
 * member and session in IxsanexCache. They then call pair, which adds a tracker built from a
 * FakeTracker to that member; pair, account and scaleOnBackend all need logIn first. The remaining
 * helpers click through the Devices menu, find views by their text and run the main looper with
 * waitFor until a condition holds.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeScale;
import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import me.crosswall.lib.coverflow.core.PagerContainer;

/**
 * Shared set-up of the devices tests: the backend stand-in, a phone whose Bluetooth (LE) is on,
 * a member signed up on the stand-in and logged in to the app, and, when a test asks, the
 * stand-in tracker (FakeTracker) paired to that member.
 */
public abstract class DeviceTestBase {

    protected static final String MAIN_BACKEND = "https://live.service.example/api";

    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * application and adapter are set before every test; user is set only once logIn has run, and
     * is null until then.
     */
    protected Application application;
    protected BluetoothAdapter adapter;
    protected IxsanexUser user;

    /**
     * Read when JUnit creates the test instance, before any helper changes the default zone;
     * restoreZone puts it back after each test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** The phone's zone is chosen so its clock reads about noon: no test runs near midnight. */
    protected static void phoneAtNoon() {
        // Hours since the epoch, modulo 24, give the current UTC hour. At UTC 15 the offset is -3
        // (GMT-03:00), at UTC 3 it is +9; the offset always lies between -11 and +12.
        long offset = 12 - (System.currentTimeMillis() / 3600000L) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset))));
    }

    /** The offset from UTC, in hours, of a zone whose clock reads about 20:00 now. */
    protected static long eveningOffset() {
        // With h the UTC hour, (56 - h) % 24 - 12 at h = 15 gives 5, and 15 + 5 = 20; at h = 0 it
        // gives -4. The result runs from -12 to 11.
        return (56 - System.currentTimeMillis() / 3600000L % 24) % 24 - 12;
    }

    /** The zone of that offset from UTC, in hours. */
    protected static TimeZone zone(long offset) {
        // An offset of 5 becomes GMT+05:00 and -4 becomes GMT-04:00; zero takes the plus sign.
        return TimeZone.getTimeZone(String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset)));
    }

    /** A phone at about noon whose Bluetooth (LE) is on, location allowed for a tracker search. */
    public static void bluetoothOnAtNoon(Application application) {
        phoneAtNoon();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((android.bluetooth.BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Before
    public void phoneWithBluetoothOn() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // A new process: the preferences singleton of an earlier test holds that test's application.
        Field preferences = IxsanexPreferenceManager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        // The static field is nulled before clearPreferences, so the getInstance call below works
        // on the object handed out after the reset, not on the earlier test's object.
        preferences.set(null, null);
        IxsanexPreferenceManager.getInstance().clearPreferences();
        IxsanexCache.getInstance().clearCache();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Kept in a field so a test can switch it off later, as the Bluetooth-off alarm test does.
        adapter = ((android.bluetooth.BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** Signs a member up on the stand-in and logs them in to the app, with that device chosen. */
    protected IxsanexUser logIn(String email, Config.SELECTED_DEVICE_TYPE device) throws Exception {
        JsonObject reply = signUp(email);
        user = new IxsanexUser();
        // The user id comes from the sign-up reply's appUser object; account() later looks the
        // member up in the store by this id.
        user.setUserID(reply.getAsJsonObject("appUser").get("userID").getAsInt());
        user.setEmail(email);
        user.setUserName("Amy");
        user.setGender("F");
        user.setBirthDate("1990-05-01");
        user.setHeight(165);
        user.setWeight(60f);
        user.setWeightUnit("kg");
        user.setHeightUnit("cm");
        // The profile records whichever default zone is set at this moment, so a test that shifts
        // the zone must do it before logIn.
        user.setTimeZone(TimeZone.getDefault().getID());
        user.setSelectedDevice(device.ordinal());
        // A non-null device list, which pair copies before appending.
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>());
        user.setWeightGoal(55f);
        user.setBurntCaloriesGoal(0f); // as the app's sign-up leaves it
        user.setTimeFormat(1);
        user.setHadScale(false);
        user.setHadTracker(false);
        // Only the cache and the preference flag are touched here; no app login screen runs.
        IxsanexCache.getInstance().setSessionToken(reply.get("sessionToken").getAsString());
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
        return user;
    }

    /** Devices, Measure heart rate, Next; until the screen shows that reading (as "72 bpm"). */
    protected void measureUntil(HomeMemberActivity home, final String reading) throws Exception {
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        ((View) viewWithText(home.getWindow().getDecorView(), application.getString(R.string.measure_hr)).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        final Fragment circle = home.getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG);
        circle.getView().findViewById(R.id.buttonBottom).performClick();
        // Matched exactly anywhere under the circle screen's view, so the reading must be given as
        // the screen formats it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewWithText(circle.getView(), reading) != null;
            }
        });
    }

    /**
     * Once the screen is no longer busy: Devices, the tracker's page, its menu (viewPagerSlider)
     * swiped until that item shows, the item; returns the view of the screen of that tag it opens.
     */
    public static View openFromDevicesMenu(HomeMemberActivity home, int item, String tag) throws Exception {
        // While a loading_indicator fragment is still attached the screen is busy, so the clicks
        // wait until it is gone.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("loading_indicator") == null);
        home.findViewById(R.id.lblMenuDevices).performClick();
        waitFor(() -> home.findViewById(R.id.pager_container) != null);
        List<IxsanexDevice> devices = IxsanexCache.getInstance().getIxsanexUser().getIxsanexDevices();
        // Every tracker index is selected in turn, so the pager ends on the last tracker in the
        // member's device list.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) instanceof Tracker) {
                ((PagerContainer) home.findViewById(R.id.pager_container)).getViewPager().setCurrentItem(i);
            }
        }
        ViewPager menu = home.findViewById(R.id.viewPagerSlider);
        String label = home.getString(item);
        // A one-element array, so the lambda can advance the page counter from one round to the
        // next.
        int[] page = {0};
        waitFor(() -> {
            if (viewWithText(menu, label) == null && menu.getAdapter() != null && menu.getAdapter().getCount() > 0) {
                // Flips one page per round and wraps with modulo: with three pages it shows 0, 1,
                // 2, 0 and so on until the label appears. Nothing moves while the adapter is
                // missing or empty.
                menu.setCurrentItem(page[0]++ % menu.getAdapter().getCount(), false);
            }
            return viewWithText(menu, label) != null;
        });
        ((View) viewWithText(menu, label).getParent()).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** That day at the full hour. */
    protected static long at(Calendar day, int hour) {
        // Cloned so the caller's calendar is left unchanged; at(day, 9) gives 09:00:00.000 of that
        // day in the calendar's zone.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The logged-in member's account as the backend keeps it. */
    protected JsonObject account() {
        // The store's accounts object is keyed by the user id as a string, so logIn must have set
        // user first.
        return JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("accounts").getAsJsonObject(String.valueOf(user.getUserID()));
    }

    /** The tracker paired to the logged-in member, as pairing and login leave it. */
    protected Tracker pair(FakeTracker fake) {
        // The tracker's token is the FakeTracker's device id; its address and firmware come from
        // FakeTracker constants.
        Tracker tracker = (Tracker) new IxsanexDeviceBuilder().trackerToken(fake.getDeviceId())
                .id(FakeTracker.ADDRESS).name(fake.getName())
                .productCode(fake.getModel()).firmwareVersion(FakeTracker.VERSION).createDevice();
        // A fresh list with the tracker appended, so the list the member held before stays
        // unchanged.
        List<IxsanexDevice> devices = new ArrayList<>(user.getIxsanexDevices());
        devices.add(tracker);
        user.setIxsanexDevices(devices);
        user.setHadTracker(true);
        // Stored back in the cache, with the tracker made current, without any Bluetooth pairing
        // being run.
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexCache.getInstance().setCurrentTracker(tracker);
        return tracker;
    }

    /**
     * The stand-in scale (FakeScale) as pairing leaves it on the backend, with that profile added
     * as Users -> add does; returns the account id the backend gave the profile.
     */
    protected String scaleOnBackend(User profile) throws Exception {
        JsonObject scale = new JsonObject();
        scale.addProperty("macAddress", FakeScale.ADDRESS);
        scale.addProperty("productCode", "AW-S100");
        JsonObject request = new JsonObject();
        request.addProperty("action", "registerSense");
        request.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        request.add("scale", scale);
        // The registerSense reply is not read.
        post(request);
        // The same request object is reused: addProperty replaces the action, so the second call
        // still carries the session token and the scale alongside the new senseUser.
        request.addProperty("action", "createSenseUser");
        request.add("senseUser", new Gson().toJsonTree(profile));
        // The profile is serialised with a plain Gson, and the id the backend assigned is read
        // from the reply's senseUser object.
        return post(request).getAsJsonObject("senseUser").get("accountID").getAsString();
    }

    /**
     * Sign-up request with a fixed password and profile fields; logIn reads sessionToken and
     * appUser.userID from its reply.
     */
    protected static JsonObject signUp(String email) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("action", "signUp");
        request.addProperty("userName", email);
        request.addProperty("password", "Secret123");
        JsonObject appUser = new JsonObject();
        appUser.addProperty("userName", "Amy");
        appUser.addProperty("email", email);
        appUser.addProperty("gender", "F");
        appUser.addProperty("birthDate", "1990-05-01");
        request.add("appUser", appUser);
        return post(request);
    }

    protected static JsonObject post(JsonObject body) throws Exception {
        Request request = new Request.Builder().url(MAIN_BACKEND)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // A blocking call whose response is closed by try-with-resources; a body that is not a
        // JSON object makes parsing throw.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The first view under root showing exactly that text, or null. */
    protected static View viewWithText(View root, String text) {
        // contentEquals compares characters, so styled text matches too; the match is exact, with
        // no trimming or case folding.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth-first in child order, so the first match in layout order wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the main looper's clock run (the scan's timer, posted UI work) until the condition
     * holds, for at most 15 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round advances the main looper by 200 ms of simulated time, running the posted
            // work and timers due in that span, before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Boolean ok = condition.call();
            // A null result counts as not yet.
            if (ok != null && ok) {
                return;
            }
            // The condition is checked before the deadline, so a condition met in the final round
            // still passes; once 15 s of wall clock have passed, the assertion fails the test.
            assertTrue("condition not met within 15 s", System.currentTimeMillis() < end);
            // A short real sleep gives work on other threads time to move forward between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * Devices, Log sleep; the member, asleep since sleptAt, taps I am awake (the app then reads
     * the night from the tracker).
     */
    protected void wakeFromLogSleep(final HomeMemberActivity home, long sleptAt) throws Exception {
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        ((View) viewWithText(home.getWindow().getDecorView(), application.getString(R.string.btn_log_sleep)).getParent()).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG) != null;
            }
        });
        // Written once the log screen is up and just before the tap, so the tap reads sleptAt as
        // the time the member fell asleep.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastSleep(sleptAt);
        home.getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG).getView()
                .findViewById(R.id.buttonBottom).performClick();
    }
}
