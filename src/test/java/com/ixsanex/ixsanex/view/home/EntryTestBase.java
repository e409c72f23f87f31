/*
 * Base for the entry-screen tests, driving the app's real activities one at a time. start builds
 * the activity an intent names, and nextScreen waits for the intent the current activity starts
 * next. logIn and logInFromTheLauncher chain these two from the launcher through the guest home to
 * the member home. Every wait goes through waitUntil, which steps the main looper's clock and
 * checks the condition between short real-time sleeps. The backend helpers talk to the backend
 * with OkHttp directly, outside the app, so a test can set up members before the app asks about
 * them.
 */
package com.ixsanex.ixsanex.view.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared set-up of the entry screens' tests (splash, guest and member home, login, sign-up,
 * tutorial): every test starts from a device that kept nothing (the app's own clearAllData, as a
 * new user's login does); waits for the app's background work in bounded loops; reads the app's
 * basic dialog; and prepares members in the backend stand-in through its API, as another phone
 * would.
 */
public abstract class EntryTestBase {

    /**
     * JUnit runs this before each test, and the order matters. The Facebook provider comes first,
     * then the preferences reset and the ANDROID_ID. clearAllData runs last, once the new
     * preferences instance and the device ID are in place.
     */
    @Before
    public void startFromAnEmptyDevice() throws Exception {
        // Android creates the manifest's content providers as the app starts; the Facebook SDK
        // initialises itself in its provider, which Robolectric leaves to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixsanex.ixsanex.FacebookInitProvider");
        // A new process: the preferences singleton of an earlier test holds that test's application.
        Field preferences = IxsanexPreferenceManager.class.getDeclaredField("instance");
        // The field is static, so it is written with a null target, and setAccessible lets
        // reflection write it whatever its access.
        preferences.setAccessible(true);
        preferences.set(null, null);
        // A phone has an ANDROID_ID (the app registers the phone under it); Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        GeneralUtil.getInstance().clearAllData();
    }

    /**
     * Runs the main looper (advancing its clock 100 ms a round, for the screens' delayed posts)
     * until the condition holds; fails after 15 s of real time.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time, not the looper's clock. Each round advances the looper
        // 100 ms but sleeps only 20 ms, so over 15 s a cheap condition can see the looper move on
        // by up to about 75 s (750 rounds of 100 ms).
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The condition is checked after each idle, never before it, so even a condition
                // that already holds costs one 100 ms round. Boolean.TRUE.equals counts a null
                // result as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // The real sleep gives background threads, such as the app's network calls, time
                // to post their results before the next idle.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component: an implicit intent throws a NullPointerException
            // here, and a class that is not an Activity fails in asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume until it is visible, as
            // the system does for a screen it shows.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulls the view down from its top past its height, and lets go. */
    public static void pull(View springView) {
        // All four events share one down time and are 10 ms apart, at the horizontal centre. The
        // finger goes down 5 px from the top, moves a little to 60 px, then to the full height,
        // and lifts there.
        long now = SystemClock.uptimeMillis();
        float x = springView.getWidth() / 2f;
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 60, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, springView.getHeight(), 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, springView.getHeight(), 0));
    }

    /** Launcher, guest home, Log in with that email and password: the member home. */
    public static HomeMemberActivity logInFromTheLauncher(String email, String password) {
        Activity screen = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Follows the launcher's screens one hand-off at a time. Each step is bounded by
        // nextScreen's 15 s wait, so a chain that never reaches the guest home fails with a
        // timeout instead of hanging.
        while (!(screen instanceof HomeGuestActivity)) {
            screen = start(nextScreen(screen));
        }
        return logIn(screen, email, password);
    }

    /** The guest home's Log in with that email and password: the member home. */
    public static HomeMemberActivity logIn(Activity guestHome, String email, String password) {
        // Each tap only records the next screen's intent; start then builds that screen, so the
        // login fields are filled on the freshly built login activity.
        guestHome.findViewById(R.id.btnLogin).performClick();
        Activity login = start(nextScreen(guestHome));
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The cast fails if the screen after the login is not the member home.
        return (HomeMemberActivity) start(nextScreen(login));
    }

    /** The next screen the activity starts, waiting for it. */
    public static Intent nextScreen(final Activity activity) {
        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals. getNextStartedActivity removes each intent it returns,
        // so an intent without a component is dropped, and the next round looks at the one after
        // it.
        final Intent[] next = new Intent[1];
        // a screen of the app: the system's permission requests on the way are put aside
        waitUntil("a next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    /** The app's basic dialog with that title that is showing, or null. */
    public static Dialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are showing and have R.id.textTitle, the basic dialog's title
            // view, are compared; all others give null and are skipped.
            TextView text = dialog.isShowing() ? dialog.findViewById(R.id.textTitle) : null;
            // contentEquals compares the characters whatever kind of CharSequence the view holds,
            // such as styled text.
            if (text != null && title.contentEquals(text.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for the app's basic dialog with that title. */
    public static Dialog waitForDialog(final String title) {
        waitUntil("the dialog \"" + title + "\"", () -> dialog(title) != null);
        // waitUntil returns nothing, so the dialog is looked up again; the first match in the
        // shown order wins.
        return dialog(title);
    }

    /** One request to the main backend (the stand-in), as JSON. */
    public static JsonObject backend(String json) throws Exception {
        // The request is a JSON POST. The reply must be a JSON object, or getAsJsonObject throws,
        // and the try block closes the response either way.
        Request request = new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A GET of a link the backend mails (verification, reset). */
    public static void openLink(String url) throws Exception {
        // Only the GET's effect on the backend matters, so the response is closed at once whatever
        // its status.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
    }

    /**
     * Signs a member up through the backend from another phone and verifies the email; with a
     * scale the member has finished sign-up (the backend keeps a member with a device as fully
     * signed up). Returns the sign-up reply.
     */
    public static JsonObject memberInBackend(String email, String password, boolean withScale) throws Exception {
        // The JSON is built by concatenation, so the email and password must not contain quotes or
        // backslashes. The password goes through the app's own GeneralUtil.hashPassword, and the
        // device ID differs from this phone's ANDROID_ID.
        JsonObject signUp = backend("{\"action\":\"signUp\",\"userName\":\"" + email + "\",\"authType\":\"EMAIL\","
                + "\"password\":\"" + GeneralUtil.hashPassword(password) + "\",\"device\":{\"deviceID\":\"other-phone\"}}");
        // The signUpToken from the reply completes the email verification through the mailed link.
        openLink("https://live.service.example/verify?token=" + signUp.get("signUpToken").getAsString());
        if (withScale) {
            // The scale is registered with the session token of the same sign-up, so it belongs to
            // that member.
            backend("{\"action\":\"registerSense\",\"sessionToken\":\"" + signUp.get("sessionToken").getAsString()
                    + "\",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:01\",\"productCode\":\"AW-S100\"}}");
        }
        return signUp;
    }
}
