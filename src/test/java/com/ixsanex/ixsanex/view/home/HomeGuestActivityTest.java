package com.ixsanex.ixsanex.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.login.LoginActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;
import com.ixsanex.ixsanex.view.support.IxsanexSupportFragment;

import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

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

    @Test
    public void facebookLoginIsHiddenInChinaTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class).setup().get();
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
        Intent start = new Intent().putExtra(HomeGuestActivity.FROM_PAIRING, true);
        HomeGuestActivity guest = Robolectric.buildActivity(HomeGuestActivity.class, start).setup().get();

        waitUntil("the support page", () -> guest.getSupportFragmentManager()
                .findFragmentById(R.id.frame_home_member_content_full) instanceof IxsanexSupportFragment);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.frame_home_member_content_full).getVisibility());
    }
}
