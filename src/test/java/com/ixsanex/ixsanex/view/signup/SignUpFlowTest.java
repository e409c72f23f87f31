/*
 * Runs the sign-up screens as Robolectric activities against the StandInRule backend, reading the
 * next started intent to follow each step. Before each test a fresh IxsanexUser is placed in
 * IxsanexCache, and the device choice is written to it. form() builds the sign-up screen with its
 * fields filled in but does not tap Next, so each test decides when the checks run. The backend
 * store is parsed as JSON to check the accounts and values the app saved.
 */
package com.ixsanex.ixsanex.view.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sign-up from the guest home: the device choice, the sign-up form with its checks, the account
 * made in the backend, and the introduction that starts the profile set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest extends EntryTestBase {

    @Rule
    public final StandInRule backend = new StandInRule();

    @Before
    public void newUser() {
        // What the guest home's Sign up keeps before the flow starts.
        IxsanexCache.getInstance().setIxsanexUser(new IxsanexUser());
    }

    /**
     * Fills the fields and the terms box only; the checks run when a test taps Next.
     */
    private CreateAccountSignUpActivity form(String name, String email, String password, boolean acceptTerms) {
        CreateAccountSignUpActivity form = Robolectric.buildActivity(CreateAccountSignUpActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) form.findViewById(R.id.cbTos)).setChecked(acceptTerms);
        return form;
    }

    @Test
    public void choosingADeviceOpensTheSignUpForm() {
        // false marks a fresh sign-up rather than adding a device from the profile.
        Intent start = new Intent().putExtra("COME_FROM_PROFILE", false);
        CreateAccountDeviceSelectActivity select = Robolectric.buildActivity(CreateAccountDeviceSelectActivity.class, start).setup().get();

        select.findViewById(R.id.viewGroupSpur).performClick();

        assertEquals(CreateAccountSignUpActivity.class.getName(), nextScreen(select).getComponent().getClassName());
        // The choice is cached as the enum's ordinal.
        assertEquals(Config.SELECTED_DEVICE_TYPE.SPUR.ordinal(), IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice());
    }

    @Test
    public void addingADeviceFromTheProfileOffersTheKindsNotOwnedAndSavesTheChoice() throws Exception {
        JsonObject member = memberInBackend("ann@example.com", "secret12", true);
        IxsanexUser user = new IxsanexUser();
        user.setEmail("ann@example.com");
        // The user is marked as already past sign-up, with one device owned.
        user.setSignUpStatus(Config.SIGNUP_STATUS.SIGNUP_TRACKER.ordinal());
        SenseScale scale = new SenseScale();
        // The owned scale's product code is what makes the Sense tile hidden below.
        scale.setProductCode("AW-S100");
        scale.setDeviceName("Ixsanex Sense");
        scale.setMacAddress("C8FD19000001");
        scale.setUsers(new ArrayList<User>());
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(scale)));
        IxsanexCache.getInstance().setIxsanexUser(user);
        // A session token is needed so the choice can be saved to the backend.
        IxsanexCache.getInstance().setSessionToken(member.get("sessionToken").getAsString());
        Intent start = new Intent().putExtra("COME_FROM_PROFILE", true);
        CreateAccountDeviceSelectActivity select = Robolectric.buildActivity(CreateAccountDeviceSelectActivity.class, start).setup().get();

        // Kinds already owned are hidden, and others stay offered.
        assertEquals(View.GONE, select.findViewById(R.id.viewGroupSense).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.viewGroupSpark).getVisibility());
        select.findViewById(R.id.viewGroupSpark).performClick();

        Intent next = nextScreen(select);
        assertEquals(CreateAccountDeviceGetStartedActivity.class.getName(), next.getComponent().getClassName());
        // The profile flag is passed on to the pairing screens.
        assertTrue(next.getBooleanExtra("COME_FROM_PROFILE", false));
        // The member is the only account in the store, under key "1"; the saved choice is read
        // from its appUser.
        JsonObject kept = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("accounts")
                .getAsJsonObject("1").getAsJsonObject("appUser");
        assertEquals(Config.SELECTED_DEVICE_TYPE.SPARK.ordinal(), kept.get("selectedDevice").getAsInt());
    }

    @Test
    public void backFromTheFormReturnsToTheDeviceChoice() {
        // The field values do not matter here, because Back runs no checks.
        CreateAccountSignUpActivity form = form("Ann", "", "", false);

        form.findViewById(R.id.header_btn_back).performClick();

        // Back navigates up (NavUtils.navigateUpTo) to the parent the manifest gives.
        assertEquals(CreateAccountDeviceSelectActivity.class.getName(), NavUtils.getParentActivityIntent(form).getComponent().getClassName());
    }

    @Test
    public void formShowsItsFirstFailedCheck() {
        // Name, email and password all fail here, yet only the name dialog appears, so checks stop
        // at the first failure; Next is enabled again afterwards.
        CreateAccountSignUpActivity form = form("A", "not-an-email", "abc", false);
        form.findViewById(R.id.btnNext).performClick();
        waitForDialog(form.getString(R.string.dialog_sign_up_name_too_short_title));
        assertTrue(form.findViewById(R.id.btnNext).isEnabled());

        // All fields valid but terms unchecked: the terms dialog is the first failure.
        form = form("Ann", "ann@example.com", "secret12", false);
        form.findViewById(R.id.btnNext).performClick();
        waitForDialog(form.getString(R.string.device_accept_privacy_tos_title));
    }

    @Test
    public void signUpMakesTheAccountAndOpensEmailVerification() {
        // Mixed-case email: the stored form below is lowercase.
        CreateAccountSignUpActivity form = form("Ann", "Ann@Example.com", "secret12", true);
        form.findViewById(R.id.btnNext).performClick();

        Intent next = nextScreen(form);
        assertEquals(CreateAccountEmailVerifyActivity.class.getName(), next.getComponent().getClassName());
        // The only account is read from "accounts", whatever its key.
        JsonObject account = JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("accounts").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("ann@example.com", account.get("email").getAsString());
        // Only the hash of the password is stored and passed on, never the raw text.
        assertEquals(GeneralUtil.hashPassword("secret12"), account.get("password").getAsString());
        // The verify screen receives the sign-up token the backend issued.
        assertEquals(account.get("signUpToken").getAsString(), next.getStringExtra(CreateAccountEmailVerifyActivity.SIGNUP_TOKEN));
        assertEquals(GeneralUtil.hashPassword("secret12"), next.getStringExtra(CreateAccountEmailVerifyActivity.PASSWORD));
        // The stored state must include the verification mail.
        assertTrue(backend.storeJson().contains("Verify your email address"));

        CreateAccountEmailVerifyActivity verify = Robolectric.buildActivity(CreateAccountEmailVerifyActivity.class, next).setup().get();
        assertEquals("ann@example.com", ((TextView) verify.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void verifiedWhileTheNetworkDroppedTheNextTapLogsIn() throws Exception {
        CreateAccountSignUpActivity form = form("Ann", "ann@example.com", "secret12", true);
        form.findViewById(R.id.btnNext).performClick();
        Intent next = nextScreen(form);
        // The link is opened before the verify screen, so the account is already verified when the
        // first tap is made.
        openLink("https://live.service.example/verify?token=" + next.getStringExtra(CreateAccountEmailVerifyActivity.SIGNUP_TOKEN));
        CreateAccountEmailVerifyActivity verify = Robolectric.buildActivity(CreateAccountEmailVerifyActivity.class, next).setup().get();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the drop.
        NetworkInfo online = network.getActiveNetworkInfo();

        // the network drops while the verification is on its way
        verify.findViewById(R.id.button_big_center_bottom).performClick();
        shadowOf(network).setActiveNetworkInfo(null);
        // The not-online dialog is dismissed before the retry.
        waitForDialog(verify.getString(R.string.dialog_not_online_title)).dismiss();
        shadowOf(network).setActiveNetworkInfo(online);
        // The second tap, with the network back, completes the login.
        verify.findViewById(R.id.button_big_center_bottom).performClick();

        assertEquals(CreateAccountIntroductionActivity.class.getName(), nextScreen(verify).getComponent().getClassName());
        // logged in: the session the backend gave
        assertFalse(IxsanexCache.getInstance().getSessionToken().isEmpty());
    }

    @Test
    public void takenEmailShowsAccountExists() throws Exception {
        // The account already exists, so the form's email is taken.
        memberInBackend("ann@example.com", "secret12", false);

        CreateAccountSignUpActivity form = form("Ann", "ann@example.com", "other123", true);
        form.findViewById(R.id.btnNext).performClick();

        waitForDialog(form.getString(R.string.server_duplicate_user_title));
        // After the duplicate-account dialog, Next is enabled again so the user can retry.
        assertTrue(form.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void introductionLeadsToTheProfileSetUp() {
        CreateAccountIntroductionActivity intro = Robolectric.buildActivity(CreateAccountIntroductionActivity.class).setup().get();

        // The intro's main button opens the first profile set-up screen, gender.
        intro.findViewById(R.id.button_big_center_bottom).performClick();

        assertEquals(CreateAccountGenderActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
    }
}
