/*
 * Before each account test, logIn resets the app's stored state and creates the member on the
 * backend with post. It then runs LoginController through device registration and login, polling
 * the main looper with waitFor until the callbacks report and the login's resources are stored.
 * Tests then call openAccount to build HomeMemberActivity and get its ProfileFragment. They drive
 * screens with tapRow, tapGroup and back, and read them with shown, dialogTitle and text.
 * storedAccount reads the member's record back from the backend rule's JSON store, and the default
 * locale saved in logIn is put back after each test.
 */
package com.ixsanex.ixsanex.view.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.login.LoginController;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.enummodel.ResourceType;
import ixsanex.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared set-up of the account tests: the backend stand-in, a member who signed up there with a
 * full profile (what the sign-up screens leave) and logged in through the app's LoginController,
 * and the member home with its Account menu open.
 */
public abstract class AccountTestBase {

    /**
     * Used for both sign-up and login, and storedAccount finds the record by this address.
     */
    protected static final String EMAIL = "ann@mail.example";
    protected static final String PASSWORD = "Secret123";

    @Rule
    public final StandInRule backend = new StandInRule();

    protected Application application;
    /**
     * Null until openAccount runs; back and shown need it.
     */
    protected HomeMemberActivity activity;

    private Locale locale;

    @After
    public void restoreLocale() {
        // the app sets the JVM's default locale to the member's language
        Locale.setDefault(locale);
    }

    @Before
    public void logIn() throws Exception {
        // Saved before the app can change it, so restoreLocale has the value to put back.
        locale = Locale.getDefault();
        application = RuntimeEnvironment.getApplication();
        // a new process: the preferences singleton of an earlier test holds that test's
        // application; then a device that kept nothing, as before a new user's first login
        Field preferences = IxsanexPreferenceManager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        GeneralUtil.getInstance().clearAllData();
        // a phone has an ANDROID_ID, which the app registers as its device
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        JsonObject appUser = JsonParser.parseString("{"
                + "\"userName\":\"Ann Lee\",\"gender\":\"F\",\"birthDate\":\"1990-05-20\","
                + "\"height\":165,\"heightUnit\":\"cm\",\"weight\":60.0,\"weightUnit\":\"kg\","
                + "\"preferredLengthUnit\":\"cm\",\"preferredWeightUnit\":\"kg\",\"activityLevel\":1,"
                + "\"stepsGoal\":10000,\"burntCaloriesGoal\":1800,\"distanceGoal\":6,\"activeMinutesGoal\":90,"
                + "\"sleepTimeGoal\":480,\"intensityMinsGoal\":150,\"weightGoal\":55.0,"
                + "\"strideDistance\":70,\"strideDistanceUnit\":\"cm\",\"preferredLanguage\":\"English\","
                + "\"timeFormat\":1,\"automaticTimeZone\":1,\"timeZone\":\"UTC\",\"country\":\"SG\"}")
                .getAsJsonObject();
        appUser.addProperty("email", EMAIL);
        JsonObject signUp = new JsonObject();
        signUp.addProperty("action", "signUp");
        signUp.addProperty("userName", EMAIL);
        // The backend keeps the hash from GeneralUtil.hashPassword, while the login below is given
        // the plain PASSWORD.
        signUp.addProperty("password", GeneralUtil.hashPassword(PASSWORD));
        signUp.addProperty("authType", "EMAIL");
        signUp.add("appUser", appUser);
        post(signUp);

        // One-element arrays let the anonymous controller set results that this method reads,
        // since captured locals must be effectively final.
        final boolean[] loggedIn = {false};
        final String[] error = {null};
        LoginController login = new LoginController(application) {
            @Override
            public void onRegisterDeviceSuccess() {
                // Login runs only after registration has succeeded, which chains the two steps.
                postLogin(application, EMAIL, PASSWORD);
            }

            @Override
            public void onLoggedinSuccess(Config.SIGNUP_STATUS status) {
                loggedIn[0] = true;
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String title) {
                // The error is recorded rather than shown, so the assertNull below can report its
                // status and message.
                error[0] = errorInfo.getStatus() + ": " + errorInfo.getMessage();
            }
        };
        // the phone registers (as login does once Firebase gave its token; here without one),
        // then onRegisterDeviceSuccess logs in
        login.authenticationManager.doRegisterDevice(false, null);
        // Either outcome ends the wait, so a failed login fails at once with its error instead of
        // after the 30 s timeout.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0] || error[0] != null;
            }
        });
        assertNull(error[0]);
        // as the login screen does when it opens the member home
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
        // login stores the server's resources in the background; the wallet config is one of them
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A stored description under the wallet config key marks the background storing as
                // done.
                return new IxsanexResourceDAO().getDescription(ResourceType.CRYPTO_WALLET.getKey("web3"), "en") != null;
            }
        });
    }

    /** Posts a request to the stand-in's main backend (as a screen of another part would). */
    protected static JsonObject post(JsonObject body) throws Exception {
        // Each call builds a new OkHttpClient and blocks until the response arrives;
        // try-with-resources closes the response. A body that is not a JSON object makes
        // getAsJsonObject throw.
        Request request = new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The member's record as the stand-in keeps it. */
    protected JsonObject storedAccount() {
        JsonObject store = JsonParser.parseString(backend.storeJson()).getAsJsonObject();
        // Account keys are not known here, so each account is checked by email, and no match fails
        // the test.
        for (String key : store.getAsJsonObject("accounts").keySet()) {
            JsonObject account = store.getAsJsonObject("accounts").getAsJsonObject(key);
            if (EMAIL.equals(account.get("email").getAsString())) {
                return account;
            }
        }
        throw new AssertionError("no account for " + EMAIL);
    }

    /** The member home with the Account menu tapped; the resume sync is not run. */
    protected ProfileFragment openAccount() throws Exception {
        // Cleared before the activity is built, so its start skips the resume sync.
        IxsanexCache.getInstance().setAppResume(false);
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        activity.findViewById(R.id.lblMenuAccount).performClick();
        ShadowLooper.idleMainLooper();
        // Null if the click did not add a ProfileFragment.
        return shown(ProfileFragment.class);
    }

    /** Taps row child of group in the account page's list (the row view its adapter makes). */
    protected static void tapRow(ProfileFragment profile, int group, int child) {
        ExpandableListView list = profile.getView().findViewById(R.id.expandableProfileListView);
        // The row is a new view from the adapter, made with no convertView. Its own click listener
        // runs, not the list's OnChildClickListener.
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the header of group in the account page's list. */
    protected static void tapGroup(ProfileFragment profile, int group) {
        ExpandableListView list = profile.getView().findViewById(R.id.expandableProfileListView);
        // performItemClick takes a flat list position, so the group index is converted; with
        // earlier groups expanded, the two numbers differ.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), flat, group);
        ShadowLooper.idleMainLooper();
    }

    /** Presses the system back button of the member home. */
    protected void back() {
        activity.onBackPressed();
        // Idling lets posted main-thread work, such as fragment changes, finish before the caller
        // checks the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds, for at most 30 s (wallet keys are slow on some machines). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30000 ms after the call starts.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before each check, so pending main-thread work is done first,
            // and a null result counts as false. A condition that is already true returns without
            // sleeping. Otherwise the check repeats every 50 ms until the assertion fails past the
            // deadline.
            ShadowLooper.idleMainLooper();
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return;
            }
            assertTrue("condition not met within 30 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The last added fragment of that class in the member home, or null. */
    protected <T extends Fragment> T shown(Class<T> type) {
        FragmentManager manager = activity.getSupportFragmentManager();
        T found = null;
        // All fragments are scanned and the last match in the manager's list wins; fragments no
        // longer added are skipped.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** The title of the app's message dialog shown last and still open (in textTitle), or null. */
    protected static String dialogTitle() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back, skipping closed dialogs and those with no textTitle
        // TextView.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            String title = dialog.isShowing() ? text(dialog.getWindow().getDecorView(), R.id.textTitle) : null;
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        // Null when root has no view with this id or the view is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
