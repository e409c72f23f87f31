/*
 * Drives the guest home with the backend rule running. Most tests build HomeGuestActivity
 * directly, but the Facebook tests walk in from the splash screen. Those tests first create a user
 * through the Graph API test-user endpoint the rule answers, and the member test also signs that
 * user up in the backend with a scale. continueWithFacebook then runs the SDK's sign-in screen as
 * a separate activity, posts the login form itself and hands the result back to the guest home.
 * Each test then reads the screen the guest home starts next and what the cache and preferences
 * hold.
 */
package com.ixsanex.ixsanex.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.login.LoginActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;
import com.ixsanex.ixsanex.view.support.IxsanexSupportFragment;

import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import ixsanex.standin.StandInRule;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The guest home: Log in opens the login screen, Sign up starts the sign-up flow afresh, Continue
 * with Facebook logs a Facebook user in (a known member) or on into sign-up (a new one).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGuestActivityTest extends EntryTestBase {

    @Rule
    public final StandInRule backend = new StandInRule();

    @Test
    public void logInOpensLoginScreen() {
        // Built on its own, without the launcher's chain, since only the Log in button's effect is
        // checked.
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();

        guest.findViewById(R.id.btnLogin).performClick();

        assertEquals(LoginActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
    }

    @Test
    public void signUpOpensDeviceSelectionWithANewUser() {
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();
        // A user left in the cache with an email set shows whether Sign up starts from a new user.
        IxsanexUser leftOver = new IxsanexUser();
        leftOver.setEmail("earlier@example.com");
        IxsanexCache.getInstance().setIxsanexUser(leftOver);

        guest.findViewById(R.id.btnSignUp).performClick();

        Intent next = nextScreen(guest);
        assertEquals(CreateAccountDeviceSelectActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so the check passes only when the intent carries the
        // extra set to false.
        assertFalse(next.getBooleanExtra("COME_FROM_PROFILE", true));
        // The cache now holds a user without the earlier email.
        assertNull(IxsanexCache.getInstance().getIxsanexUser().getEmail());
    }

    @Test
    public void facebookLoginIsHiddenInChinaTime() {
        // The default time zone is JVM-wide, so it is saved here and restored in finally for the
        // later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();
            // Under China time the button is INVISIBLE, and a new screen is built for each zone
            // before its button is checked.
            assertEquals(View.INVISIBLE, guest.findViewById(R.id.btnFacebookLogin).getVisibility());

            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();
            assertEquals(View.VISIBLE, guest.findViewById(R.id.btnFacebookLogin).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void afterPairingTheSupportPageOpens() {
        // With FROM_PAIRING set, the support page goes into the full-screen frame; it is added
        // asynchronously, so the test waits for the fragment.
        Intent start = new Intent().putExtra(HomeGuestActivity.FROM_PAIRING, true);
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class, start).setup().get();

        waitUntil("the support page", () -> guest.getSupportFragmentManager()
                .findFragmentById(R.id.frame_home_member_content_full) instanceof IxsanexSupportFragment);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.frame_home_member_content_full).getVisibility());
    }

    @Test
    public void facebookMemberReachesMemberHome() throws Exception {
        JsonObject facebookUser = facebookUser("Ann Lee");
        // The member signs up as a Facebook account, with authType FB and the test user's id as
        // the external auth ID, from a device other than this phone.
        JsonObject signUp = backend("{\"action\":\"signUp\",\"userName\":\"" + facebookUser.get("email").getAsString()
                + "\",\"authType\":\"FB\",\"externalAuthUser\":{\"authID\":\"" + facebookUser.get("id").getAsString()
                + "\",\"authType\":\"FB\"},\"device\":{\"deviceID\":\"other-phone\"}}");
        // A scale is registered under the sign-up's session, as for a fully signed-up member, and
        // the test expects the Facebook login to reach the member home.
        backend("{\"action\":\"registerSense\",\"sessionToken\":\"" + signUp.get("sessionToken").getAsString()
                + "\",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:01\",\"productCode\":\"AW-S100\"}}");

        HomeGuestActivity guest = continueWithFacebook(facebookUser);

        assertEquals(HomeMemberActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
        // 1 is the logged-in state that the logIn helper's member setup also stores.
        assertEquals(1, IxsanexPreferenceManager.getInstance().getLoggedInState());
        assertEquals(facebookUser.get("email").getAsString(), IxsanexCache.getInstance().getIxsanexUser().getEmail());
    }

    @Test
    public void newFacebookUserGoesOnToSignUp() throws Exception {
        JsonObject facebookUser = facebookUser("Bob Tan");

        // This user has no sign-up in the backend, so the Facebook login goes on into the sign-up
        // flow.
        HomeGuestActivity guest = continueWithFacebook(facebookUser);

        assertEquals(CreateAccountDeviceSelectActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
        // The cache keeps the Facebook email for the sign-up that follows.
        assertEquals(facebookUser.get("email").getAsString(), IxsanexCache.getInstance().getIxsanexUser().getEmail());
    }

    /** A Facebook user, made through Facebook's test-user API (the stand-in's): id, email, password. */
    private static JsonObject facebookUser(String name) throws Exception {
        // The test user is made under the app's own facebook_app_id, so the SDK's login later is
        // for the same app.
        Request request = new Request.Builder().url("https://graph.facebook.com/v7.0/"
                + RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id) + "/accounts/test-users")
                .post(new FormBody.Builder().add("name", name).add("installed", "false").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * From the launcher to the guest home; taps Continue with Facebook; on the SDK's sign-in
     * screen the user signs in (the form posted to the login dialog, whose redirect goes back to
     * the sign-in screen's web view); the sign-in screen's result goes back to the guest home.
     */
    private static HomeGuestActivity continueWithFacebook(JsonObject facebookUser) throws Exception {
        // Android grants the manifest's normal permissions (INTERNET) at install; Robolectric leaves it to the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Splash to guest home as the launcher does it, so the guest home is built from the intent
        // the splash screen started.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class, nextScreen(splash)).setup().get();
        // The phone's registration, which leaves a non-empty device ID, is waited for before the
        // Facebook button is tapped.
        waitUntil("the phone registered", () -> !IxsanexPreferenceManager.getInstance().getUserDeviceId().isEmpty());

        shadowOf(guest).clearNextStartedActivities(); // what the launcher started on its way here
        // nobody signed in to Facebook on this phone yet (the SDK keeps an earlier test's token in the JVM)
        AccessToken.setCurrentAccessToken(null);
        guest.findViewById(R.id.btnFacebookLogin).performClick();
        // The SDK starts its sign-in screen for a result. The record keeps that request's intent,
        // which is used later to send the result back.
        ShadowActivity.IntentForResult signIn = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, signIn.intent);
        // The calling activity is set before setup, so the sign-in screen already has the guest
        // home as its caller while it is created.
        shadowOf(started.get()).setCallingActivity(guest.getComponentName());
        FacebookActivity facebook = started.setup().get();
        waitUntil("the login dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The login dialog's web view is found by searching the dialog window's views. The last
        // URL it loaded is the address the form is posted to.
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String dialogUrl = shadowOf(page).getLastLoadedUrl();
        Request login = new Request.Builder().url(dialogUrl).post(new FormBody.Builder()
                .add("email", facebookUser.get("email").getAsString()).add("pass", facebookUser.get("password").getAsString()).build()).build();
        String redirect;
        // Redirects are not followed, so the Location header can be read. The body is read into
        // the failure message to show why no redirect came.
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(login).execute()) {
            redirect = response.header("Location");
            assertNotNull("the login dialog signs in: " + response.body().string(), redirect);
        }
        // The redirect is handed to the web view's client as if the page had navigated there; the
        // next line then waits for the sign-in screen to finish.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        waitUntil("the sign-in screen's result", facebook::isFinishing);

        // Intents started meanwhile are cleared, so a later nextScreen sees only what the guest
        // home starts after it receives the result.
        shadowOf(guest).clearNextStartedActivities();
        // The result code and data the sign-in screen set are delivered to the guest home together
        // with the original request's intent, as the system does on return.
        shadowOf(guest).receiveResult(signIn.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        return guest;
    }

    /**
     * Searches depth-first, in child order, and returns the first WebView found. A view that is
     * not a ViewGroup ends the loop at once, and no WebView anywhere gives null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
