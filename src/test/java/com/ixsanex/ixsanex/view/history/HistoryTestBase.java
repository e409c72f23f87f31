/*
 * Provides the set-up and helpers that the history tests share. Before each test the app's cache
 * and preference singleton are reset and the default time zone is picked so that local time is
 * about noon; after it the zone is put back. A test logs in, either directly into the cache or
 * through the real login against a service, then starts the home and opens screens; home holds the
 * started activity, which the screen helpers need. The helpers drive Robolectric's main looper,
 * either at once or by polling with simulated time, send touch events through views' listeners and
 * collect visible texts.
 */
package com.ixsanex.ixsanex.view.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.login.LoginController;

import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.user.IxsanexUser;

/**
 * Shared set-up of the history tests: the app's static cache and preference manager reset, the
 * default zone chosen so that the local time is about noon (no test runs across midnight), a
 * member logged in with the devices of the given product codes, and the member home started as
 * login starts it. Screens are opened the way the app opens them (the History menu, or a
 * dashboard putting HistoryFragment or a detail page in frame_home_member_content).
 */
public abstract class HistoryTestBase {

    /** Product codes of the trackers (IxsanexDeviceBuilder). */
    public static final String GLO = "AX-B100-00";
    /**
     * Each code yields a device with that product code in login.
     */
    public static final String SPARK_PLUS = "AX-H200-02";
    public static final String SPUR_PLUS = "AX-H100-02";
    public static final String SCALE = "AW-S100";

    /**
     * Used both for the hashed sign-up and for the app's own login, so the two must stay the same
     * value.
     */
    protected static final String PASSWORD = "Secret123";

    private TimeZone savedZone;
    /**
     * The zone chosen in resetAppState, also given to the member as their time zone so the app and
     * the JVM agree on the local day.
     */
    protected String zoneId;
    /**
     * Set by startHome; the helpers that open or look up screens need it set first.
     */
    protected HomeMemberActivity home;

    @Before
    public void resetAppState() throws Exception {
        IxsanexCache.getInstance().clearCache();
        // Clears the static "instance" field through reflection, so the next getInstance builds a
        // fresh manager and no preferences carry over from another test.
        Field prefs = IxsanexPreferenceManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);

        savedZone = TimeZone.getDefault();
        // Offsets run from +12 (UTC hour 0) to −11 (UTC hour 23); for example, at 15:xx UTC the
        // offset is −3, the zone is "GMT-03:00" and local time is 12:xx.
        long utcHour = (System.currentTimeMillis() / 3600000L) % 24;
        long offset = 12 - utcHour;
        // The sign and two-digit hours form ids such as "GMT+05:00" that TimeZone.getTimeZone
        // accepts.
        zoneId = String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset));
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
    }

    @After
    public void restoreZone() {
        // Puts back the zone saved before the test, so the JVM-wide default does not leak into
        // later tests.
        TimeZone.setDefault(savedZone);
    }

    /** A member logged in the way login leaves the app: goals of 10000 steps, 300 kcal, 6 km, 90
     * active and 150 intensity minutes, 8 h sleep, 65 kg; kg and cm; 12-hour clock. */
    protected IxsanexUser login(String... productCodes) {
        IxsanexUser user = new IxsanexUser();
        user.setUserID(1001);
        user.setEmail("member@example.com");
        user.setUserName("Mia");
        user.setTimeZone(zoneId);
        user.setWeightUnit("kg");
        user.setHeightUnit("cm");
        user.setWeight(70f);
        user.setHeight(170);
        user.setGender("F");
        user.setBirthDate("1990-01-01");
        user.setStepsGoal(10000f);
        user.setBurntCaloriesGoal(300f);
        user.setDistanceGoal(6f);
        user.setActiveMinutesGoal(90f);
        // Sleep goal in minutes: 480 = 8 h.
        user.setSleepTimeGoal(480f);
        user.setIntensityMinutesGoal(150);
        user.setTimeFormat(0);
        user.setWeightGoal(65f);
        List<IxsanexDevice> devices = new ArrayList<>();
        // Every code gets a device with the same MAC, a token derived from the code and an empty
        // user list; no codes gives a member with no devices.
        for (String code : productCodes) {
            devices.add(new IxsanexDeviceBuilder().productCode(code).name(code)
                    .firmwareVersion("1.0.0").trackerToken("token-" + code).macAddress("C8:0F:10:00:00:01")
                    .usersList(new ArrayList<User>())
                    .createDevice());
        }
        user.setIxsanexDevices(devices);

        // The user is put into the cache before initCurrentDevices runs, so the user and the
        // devices just attached are in the cache when it does.
        IxsanexCache.getInstance().setSessionToken("session-1001");
        IxsanexPreferenceManager.getInstance().setLastUserLogged(user.getEmail());
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexCache.getInstance().initCurrentDevices();
        // Returns the object the cache holds; tests change it and set it again so the app sees
        // their changes.
        return IxsanexCache.getInstance().getIxsanexUser();
    }

    /**
     * A member signed up at the backend stand-in and logged in through the app's login (the phone
     * registers, then the member logs in), which leaves the session, the profile (with its HLS
     * data for an HLS institution's email domain) and the server's resources in the app. The test
     * class needs the stand-in running ({@code @Rule StandInRule}).
     */
    protected IxsanexUser loginAtStandIn(String email) throws Exception {
        // The sign-up reply is not used here; the session that matters comes from the login.
        signUpAtStandIn(email);
        return logInAtStandIn(email);
    }

    /** Signs the member up at the stand-in (as another phone did); its reply holds the session. */
    protected JsonObject signUpAtStandIn(String email) throws Exception {
        // The profile mirrors login's values and uses zoneId as its time zone.
        JsonObject appUser = JsonParser.parseString("{"
                + "\"userName\":\"Mia\",\"gender\":\"F\",\"birthDate\":\"1990-01-01\","
                + "\"height\":170,\"heightUnit\":\"cm\",\"weight\":70.0,\"weightUnit\":\"kg\","
                + "\"stepsGoal\":10000,\"burntCaloriesGoal\":300,\"distanceGoal\":6,\"activeMinutesGoal\":90,"
                + "\"sleepTimeGoal\":480,\"intensityMinsGoal\":150,\"weightGoal\":65.0,"
                + "\"timeFormat\":0,\"automaticTimeZone\":0,\"timeZone\":\"" + zoneId + "\"}").getAsJsonObject();
        appUser.addProperty("email", email);
        JsonObject signUp = new JsonObject();
        signUp.addProperty("action", "signUp");
        signUp.addProperty("userName", email);
        // The sign-up sends the hashed PASSWORD, while logInAtStandIn passes the plain one to
        // postLogin.
        signUp.addProperty("password", GeneralUtil.hashPassword(PASSWORD));
        signUp.addProperty("authType", "EMAIL");
        signUp.add("appUser", appUser);
        Request request = new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), signUp.toString())).build();
        // try-with-resources closes the response; the body is read once as a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String reply = response.body().string();
            // Any reply without a zero code, including one that is not JSON, fails the test before
            // it is parsed.
            if (!reply.contains("\"code\":0")) {
                throw new AssertionError("sign-up at the stand-in failed");
            }
            return JsonParser.parseString(reply).getAsJsonObject();
        }
    }

    /** Logs the member in through the app's login (the phone registers, then the member logs in). */
    protected IxsanexUser logInAtStandIn(String email) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives device registration a value to send.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // One-element arrays let the anonymous controller's callbacks record results that the
        // waiting loop reads.
        final boolean[] loggedIn = {false};
        final String[] error = {null};
        LoginController login = new LoginController(application) {
            @Override
            public void onRegisterDeviceSuccess() {
                // A successful registration goes straight on to the member's login.
                postLogin(application, email, PASSWORD);
            }

            @Override
            public void onLoggedinSuccess(Config.SIGNUP_STATUS status) {
                loggedIn[0] = true;
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String title) {
                error[0] = errorInfo.getStatus() + ": " + errorInfo.getMessage();
            }
        };
        // Starts the chain: registration, then login, each ending in one of the callbacks above.
        login.authenticationManager.doRegisterDevice(false, null);
        // Stops at success or at the first error; if neither comes, waitFor times out after 10 s.
        waitFor(() -> loggedIn[0] || error[0] != null);
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return IxsanexCache.getInstance().getIxsanexUser();
    }

    protected HomeMemberActivity startHome() {
        // setup() drives the activity through create, start and resume; the idle then runs the
        // work it posted.
        home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        idle();
        return home;
    }

    /** Opens the history on a metric and day, as the dashboards do. */
    protected HistoryFragment openHistory(int historyType, String date) {
        // The menu is activated first, then HistoryFragment is put into the home content under the
        // tag "HISTORY_FRAGMENT".
        home.activateMenu(HomeMemberActivity.MenuType.History);
        Bundle bundle = new Bundle();
        bundle.putInt(HistoryFragment.HISTORY_TYPE_KEY, historyType);
        bundle.putString(HistoryFragment.HISTORY_DATE, date);
        HistoryFragment fragment = new HistoryFragment();
        ViewUtils.replaceFragment(home, R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
        // this history's own page, not the one a history opened before left in the activity
        waitFor(() -> fragment.getView() != null && historyPage() != null && historyPage().getView() != null
                && historyPage().getView().getParent() == fragment.getView().findViewById(R.id.viewDataContainer));
        return fragment;
    }

    /** Opens a detail page over the home content with the given arguments, as the app does. */
    protected <T extends Fragment> T open(T fragment, String tag, Bundle args) {
        ViewUtils.addFragment(home, R.id.frame_home_member_content, fragment, tag, false, args);
        idle();
        return fragment;
    }

    /** The page shown in the history's data container. */
    protected Fragment historyPage() {
        // Looks the page up by container id in the activity's fragment manager; null when none is
        // shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer);
    }

    protected static void idle() {
        // Runs only the main-looper tasks due now, not delayed ones; waitFor advances the clock
        // for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (AsyncTask, app threads, HTTP) finish: up to 10 s, idling the main looper. */
    protected static void waitFor(BooleanSupplier done) {
        // Deadline of 10 s of real time; each round sleeps 20 ms so background threads can run,
        // then advances the main looper by 50 ms of simulated time so delayed posts run.
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // A final idle runs whatever the last step posted before the caller asserts.
        idle();
    }

    /** A horizontal fling over the view: to the right shows the previous page, to the left the next. */
    public static void swipe(View view, boolean toRight) {
        long down = SystemClock.uptimeMillis();
        // Moves 390 px between x = 10 and x = 400 at y = 50 over 40 ms, passing through the
        // midpoint; the view must have a touch listener set.
        float from = toRight ? 10 : 400;
        float to = toRight ? 400 : 10;
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, to, 50, 0));
        idle();
    }

    /** A tap on the view, through its touch listener as the finger would. */
    protected static void tap(View view) {
        // Down and up at the same point 30 ms apart, with no move between them.
        long down = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 20, 50, 0));
        idle();
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text under view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped along with its whole
     * subtree, and TextView subclasses such as buttons count, so button captions appear in the
     * list.
     */
    private static void collect(View view, List<String> out) {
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
