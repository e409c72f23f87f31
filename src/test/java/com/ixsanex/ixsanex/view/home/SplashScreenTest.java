package com.ixsanex.ixsanex.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** App start: the splash screen sends a logged-out device to the guest home, a member to the member home. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends EntryTestBase {

    private static Intent nextScreen(final SplashScreen splash) {
        final Intent[] next = new Intent[1];
        waitUntil("the splash screen to move on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loggedOutStartOpensGuestHome() {
        ShadowLog.stream = System.out;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = nextScreen(splash);
        assertEquals(HomeGuestActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensMemberHome() {
        // What a login keeps: the member, the session token and the logged-in state.
        IxsanexUser member = new IxsanexUser();
        member.setUserID(7);
        member.setEmail("ann@example.com");
        IxsanexCache.getInstance().setIxsanexUser(member);
        IxsanexCache.getInstance().setSessionToken("session-7");
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = nextScreen(splash);
        assertEquals(HomeMemberActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("FROM_LOGIN", true));
    }
}
