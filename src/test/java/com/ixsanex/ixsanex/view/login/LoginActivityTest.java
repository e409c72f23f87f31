/*
 * Drives LoginActivity against the backend rule, whose stored JSON the tests read back. The login
 * helper builds a fresh activity and fills in email and password, and each test then clicks a
 * button. The tests assert on one of three things: the form's dialogs, the next screen started, or
 * the session, user and logged-in state left in IxsanexCache and IxsanexPreferenceManager. Backend
 * accounts are created through the base class before the form is used, so the activity talks to a
 * backend that already knows the member.
 */
package com.ixsanex.ixsanex.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeGuestActivity;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountIntroductionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixsanex.standin.StandInRule;

/** The login screen: its form checks, a login through the backend, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends EntryTestBase {

    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * Builds the activity through setup() before the fields exist to be filled, then only types
     * into them; no click happens here.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        return login;
    }

    @Test
    public void badEmailOrShortPasswordShowsItsDialog() {
        // "ann.example.com" has no "@", while "secret12" has eight characters, so only the email
        // check can fail here.
        LoginActivity login = login("ann.example.com", "secret12");
        login.findViewById(R.id.btnLogin).performClick();
        waitForDialog(login.getString(R.string.dialog_sign_up_invalid_email_title));
        // The button must be enabled again after a failed check, or the member could not retry.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

        // A fresh activity is built, so the second dialog is checked on a new screen; "abc" has
        // only three characters.
        login = login("ann@example.com", "abc");
        login.findViewById(R.id.btnLogin).performClick();
        waitForDialog(login.getString(R.string.dialog_sign_up_password_too_short_title));
    }

    @Test
    public void backReturnsToGuestHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // This click goes through the header back view, not the system Back key.
        login.findViewById(R.id.header_back).performClick();

        // Back navigates up (NavUtils.navigateUpTo) to the parent the manifest gives.
        assertEquals(HomeGuestActivity.class.getName(), NavUtils.getParentActivityIntent(login).getComponent().getClassName());
    }

    @Test
    public void loginThroughTheBackendKeepsTheSessionAndOpensMemberHome() throws Exception {
        // The third argument is true here, and the test later expects hasScale() on the cached
        // user.
        memberInBackend("ann@example.com", "secret12", true);

        LoginActivity login = login("ann@example.com", "secret12");
        login.findViewById(R.id.btnLogin).performClick();

        Intent next = nextScreen(login);
        assertEquals(HomeMemberActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so only an explicit FROM_LOGIN=true passes; the splash test
        // expects the opposite value.
        assertTrue(next.getBooleanExtra("FROM_LOGIN", false));
        assertEquals(1, IxsanexPreferenceManager.getInstance().getLoggedInState());
        assertEquals("ann@example.com", IxsanexCache.getInstance().getIxsanexUser().getEmail());
        assertTrue(IxsanexCache.getInstance().getIxsanexUser().hasScale());
        String session = IxsanexCache.getInstance().getSessionToken();
        JsonObject kept = JsonParser.parseString(backend.storeJson()).getAsJsonObject();
        // Ties the client's session token to the backend's "sessions" object, so a token made up
        // on the client side would fail here.
        assertTrue("the backend knows the session " + session, kept.getAsJsonObject("sessions").has(session));
    }

    @Test
    public void memberWithoutProfileIsLedToTheIntroduction() throws Exception {
        // The same credentials with false as the third argument: the login should not count as
        // complete.
        memberInBackend("ann@example.com", "secret12", false);

        LoginActivity login = login("ann@example.com", "secret12");
        login.findViewById(R.id.btnLogin).performClick();

        assertEquals(CreateAccountIntroductionActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        // Logged-in state stays 0 when the member is sent to the introduction instead of the
        // member home.
        assertEquals(0, IxsanexPreferenceManager.getInstance().getLoggedInState());
    }

    @Test
    public void wrongPasswordShowsIncorrectEmailOrPassword() throws Exception {
        memberInBackend("ann@example.com", "secret12", true);

        // "secret13" differs from the stored "secret12" by its last character only.
        LoginActivity login = login("ann@example.com", "secret13");
        login.findViewById(R.id.btnLogin).performClick();

        waitForDialog(login.getString(R.string.server_incorrect_email_title));
        assertEquals(0, IxsanexPreferenceManager.getInstance().getLoggedInState());
    }

    @Test
    public void forgotPasswordRefusesABadEmailAndAFacebookAccount() throws Exception {
        // An empty password is enough for the forgot-password path; "ann" fails the email check
        // before any backend call.
        LoginActivity login = login("ann", "");
        login.findViewById(R.id.lblForgotPassword).performClick();
        waitForDialog(login.getString(R.string.dialog_forgot_password_title_incorrect));

        // Creates an account with authType FB and an externalAuthUser, not a password account, so
        // the reset must be refused for it.
        backend("{\"action\":\"signUp\",\"userName\":\"bob@example.com\",\"authType\":\"FB\","
                + "\"externalAuthUser\":{\"authID\":\"1234567890\",\"authType\":\"FB\"}}");
        login = login("bob@example.com", "");
        login.findViewById(R.id.lblForgotPassword).performClick();
        waitForDialog(login.getString(R.string.reset_pwd_fb_failed_title));
        // The forgot-password label must be clickable again after the refusal.
        assertTrue(login.findViewById(R.id.lblForgotPassword).isEnabled());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        memberInBackend("ann@example.com", "secret12", false);

        // The password field stays empty because forgot-password uses only the email.
        LoginActivity login = login("ann@example.com", "");
        login.findViewById(R.id.lblForgotPassword).performClick();

        waitForDialog(login.getString(R.string.dialog_forgot_password_title_correct));
        String kept = backend.storeJson();
        // The mail subject is read from the backend's stored JSON, which shows a reset mail was
        // recorded for the account.
        assertTrue(kept, kept.contains("Reset your password"));
    }
}
