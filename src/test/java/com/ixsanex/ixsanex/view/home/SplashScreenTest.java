/*
 * Checks where the splash screen sends each kind of start. A logged-out start goes to the guest
 * home and the splash finishes itself. A logged-in start needs the member, the session token and
 * logged-in state 1 set up before the activity is built, and it then goes to the member home. A
 * start whose intent carries push extras is expected to leave a JSON payload in
 * IxsanexPreferenceManager, with the numeric extras written as numbers.
 */
package com.ixsanex.ixsanex.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * App start: the splash screen sends a logged-out device to the guest home, a member to the member
 * home; a start from a push notification keeps its payload for the member home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends EntryTestBase {

    @Test
    public void loggedOutStartOpensGuestHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // Nothing is set up in the cache or preferences before this point, so this case is the
        // plain default start.
        assertEquals(HomeGuestActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // The splash should finish, so Back from the guest home does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInStartOpensMemberHome() {
        // What a login keeps: the member, the session token and the logged-in state.
        IxsanexUser member = new IxsanexUser();
        member.setUserID(7);
        member.setEmail("ann@example.com");
        // The cache and preference values set here must be in place before the activity is built,
        // because the routing is asserted on what the splash starts during setup().
        IxsanexCache.getInstance().setIxsanexUser(member);
        IxsanexCache.getInstance().setSessionToken("session-7");
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = nextScreen(splash);
        assertEquals(HomeMemberActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so this assertion fails unless the splash sets
        // FROM_LOGIN to false explicitly; a missing extra does not pass.
        assertFalse(next.getBooleanExtra("FROM_LOGIN", true));
    }

    @Test
    public void startFromChallengePushKeepsItsPayloadWithNumbers() {
        // Every extra is a string, including "42", "1" and "9".
        Intent push = new Intent().putExtra("action", "challenge").putExtra("challenge", "New challenge")
                .putExtra("challengeID", "42").putExtra("redirect", "1").putExtra("noti_id", "9");

        // The activity itself is not kept; the test only reads the preference it writes.
        Robolectric.buildActivity(SplashScreen.class, push).setup();

        // The payload doubles as the failure message in both assertions, so a mismatch prints the
        // whole stored JSON.
        String payload = IxsanexPreferenceManager.getInstance().getPushNotifPayload();
        assertTrue(payload, payload.contains("\"action\":\"challenge\""));
        // The string extras must come out unquoted: "42" must appear as "challengeID":42, not
        // "challengeID":"42", and the same holds for redirect.
        assertTrue(payload, payload.contains("\"challengeID\":42") && payload.contains("\"redirect\":1"));
    }
}
