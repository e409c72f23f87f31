package com.ixsanex.ixsanex.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.login.LoginActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;

import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guest home: Log in opens the login screen, Sign up starts the sign-up flow afresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeGuestActivityTest extends EntryTestBase {

    @Test
    public void logInOpensLoginScreen() {
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();

        guest.findViewById(R.id.btnLogin).performClick();

        assertEquals(LoginActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
    }

    @Test
    public void signUpOpensDeviceSelectionWithANewUser() {
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();
        IxsanexUser leftOver = new IxsanexUser();
        leftOver.setEmail("earlier@example.com");
        IxsanexCache.getInstance().setIxsanexUser(leftOver);

        guest.findViewById(R.id.btnSignUp).performClick();

        Intent next = nextScreen(guest);
        assertEquals(CreateAccountDeviceSelectActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("COME_FROM_PROFILE", true));
        assertNull(IxsanexCache.getInstance().getIxsanexUser().getEmail());
    }
}
