/*
 * Sets up every test that extends it. resetAppState clears the app's static state and fixes the
 * default zone before each test, and restoreZone puts the zone back afterwards. A test calls login
 * before startHome, so the home starts with the member already in the cache. waitUntil, idle,
 * dashboard, dialogSaying and texts are what the tests use to let work finish and to read the
 * screens.
 */
package com.ixsanex.ixsanex.view.dashboard;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.user.IxsanexUser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the dashboard tests: a member logged in the way BaseAuthenController's
 * handleLoginResponse leaves the app (session token, last user, the user with its devices in
 * IxsanexCache and the preferences, current devices initialised), the clock's zone chosen so the
 * local time is about noon (no test runs near midnight), and HomeMemberActivity started as the
 * login screen starts it.
 */
public abstract class DashboardTestBase {

    /**
     * Shared by the member and its entry on the scale, so the two match.
     */
    protected static final String ACCOUNT_ID = "acc-1001";
    protected static final String BLUETOOTH_OFF = "Bluetooth is off. Turn on Bluetooth to connect to your device.";

    private TimeZone savedZone;
    protected String zoneId;

    @Before
    public void resetAppState() throws Exception {
        // The app keeps its cache and preference manager in static fields, which outlive the
        // application of the previous test.
        IxsanexCache.getInstance().clearCache();
        // Nulling the singleton's instance field keeps getInstance from handing back the manager
        // made for an earlier test's application.
        Field prefs = IxsanexPreferenceManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);

        // The main thread's animation clock keeps the latest time an earlier test read from it, so
        // a scroll started in this test's frames would not end; read now, it takes this test's.
        AnimationUtils.currentAnimationTimeMillis();

        savedZone = TimeZone.getDefault();
        // Picks the zone whose local hour is 12. With the UTC hour between 0 and 23 the offset
        // runs from +12 to -11: at 15 UTC it is -3, giving GMT-03:00, and at 3 UTC it is +9,
        // giving GMT+09:00. Minutes past the hour are kept, so local time falls between 12:00 and
        // 13:00.
        long utcHour = (System.currentTimeMillis() / 3600000L) % 24;
        long offset = 12 - utcHour;
        zoneId = String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset));
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
    }

    @After
    public void restoreZone() {
        // Restores the zone saved before the test, so the shifted zone does not carry over into
        // later test classes in the same JVM.
        TimeZone.setDefault(savedZone);
    }

    /** Logs a member in with the devices of the given product codes ("AX-H200-01" Spark...). */
    protected IxsanexUser login(String... productCodes) {
        IxsanexUser user = new IxsanexUser();
        user.setUserID(1001);
        user.setEmail("member@example.com");
        user.setUserName("Mia");
        // The member's own zone is the shifted default, so the app's user zone and the JVM zone
        // agree.
        user.setTimeZone(zoneId);
        user.setWeightUnit("kg");
        user.setHeightUnit("cm");
        user.setTimeFormat(0);
        user.setAutomaticTimeZone(0);
        user.setHeight(170);
        user.setGender("F");
        user.setBirthDate("1990-01-01");
        // The goals every member has from sign-up on.
        user.setStepsGoal(10000f);
        user.setBurntCaloriesGoal(300f);
        user.setDistanceGoal(6f);
        user.setActiveMinutesGoal(90f);
        user.setSleepTimeGoal(480f);
        user.setIntensityMinutesGoal(150);
        user.setWeightGoal(60f);
        List<IxsanexDevice> devices = new ArrayList<>();
        // Every code becomes a device with its own tracker token; only codes containing AW, such
        // as AW-S100, also get a MAC address and the scale's user list.
        for (String code : productCodes) {
            IxsanexDeviceBuilder builder = new IxsanexDeviceBuilder().productCode(code).name(code)
                    .firmwareVersion("1.0.0").trackerToken("token-" + code);
            if (code.contains("AW")) {
                // The scale lists its users; the member is user 1 under its scale account.
                IxsanexUser onScale = new IxsanexUser();
                // The scale entry carries the member's ID, and the member takes the same account
                // ID and user number 1, which ties the member to that entry.
                onScale.setUserID(user.getUserID());
                onScale.setAccountID(ACCOUNT_ID);
                onScale.setUserNo(1);
                List<User> users = new ArrayList<>();
                users.add(onScale);
                builder.macAddress("C8:FD:19:00:00:01").usersList(users);
                user.setAccountID(ACCOUNT_ID);
                user.setUserNo(1);
            }
            devices.add(builder.createDevice());
        }
        user.setIxsanexDevices(devices);

        // The steps follow the login order the class comment gives, with initCurrentDevices last,
        // after the user and its devices are in the cache.
        IxsanexCache.getInstance().setSessionToken("session-1001");
        IxsanexPreferenceManager.getInstance().setLastUserLogged(user.getEmail());
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexCache.getInstance().initCurrentDevices();
        // Tests change the returned user, for example its weight or weight unit, before calling
        // startHome.
        return IxsanexCache.getInstance().getIxsanexUser();
    }

    /**
     * Starts the member home and lets its posted work run. The member comes back to it as from
     * another page (the resume flag cleared, as a tutorial leaves it), so the resume sync with the
     * tracker and the server -- HomeMemberActivity's own job -- does not run, and its server
     * replies cannot race with what the dashboards show or ask the server themselves.
     */
    protected HomeMemberActivity startHome() {
        // Has to be set before the activity is built; setup drives the activity through create,
        // start and resume, and the idle after it runs what those steps posted.
        IxsanexCache.getInstance().setAppResume(false);
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        idle();
        return home;
    }

    protected static void idle() {
        // Runs every task that is due on the paused main looper; work on other threads is not
        // waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for work the app does on its own threads, running the main looper. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle. Each retry runs the looper and then
        // sleeps 20 ms so other threads can post, and a timeout fails with an AssertionError
        // naming what was awaited.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
        // One more pass runs the work posted by the step that made the condition true.
        idle();
    }

    protected static <T extends Fragment> T dashboard(HomeMemberActivity home, int index, Class<T> type) {
        Fragment fragment = home.getDashboardFragment(index);
        // Class.cast passes null through and throws ClassCastException when the page has another
        // type, so a wrong index fails at once.
        return type.cast(fragment);
    }

    /** The app's dialog showing that message (or title), or null. */
    protected static Dialog dialogSaying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow keeps every dialog ever shown, so dismissed ones are skipped.
            if (!dialog.isShowing()) {
                continue;
            }
            for (int id : new int[]{R.id.textContent, R.id.textTitle}) {
                TextView view = dialog.findViewById(id);
                if (view != null && text.contentEquals(view.getText())) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** Every text shown under view, in order, for checking what a screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children. Visible texts are added
        // in pre-order, a parent before its children and children in index order, and TextView
        // subclasses such as buttons count too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
