/*
 * Runs HomeMemberActivity with a member signed in, feeds push messages to a freshly set up
 * messaging service, and watches the fragment manager for the notices and page changes they cause.
 * The home loads asynchronously, so every step first waits with waitUntil for a condition: the
 * content fragment, isConnecting, or the cache's busy flag. A pause and resume of the activity
 * controller plays leaving and coming back. That is when a kept push must be carried out and a
 * shown one must not come back. browsed drains started activities, so each check sees only the
 * browser opens made since the last one.
 */
package com.ixsanex.ixsanex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardMainFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.hls.DialogHLSScore;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogCryptoWallet;
import com.ixsanex.ixsanex.widget.DialogOpenURLNotification;
import com.ixsanex.ixsanex.widget.DialogRedirectNotification;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Pushes and the member home: a redirect push that arrives while it is in front asks with its
 * redirect notice, and OK opens the page the push names; the openURL, HLS and wallet pushes show
 * their notices, once: not again when the member comes back to the home; a push kept while the
 * app was away is carried out once, on the next return.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRedirectTest extends EntryTestBase {

    @Rule
    public final StandInRule backend = new StandInRule();

    @Before
    public void memberLoggedIn() throws Exception {
        // memberInBackend comes from EntryTestBase; its sign-up response supplies the userID and
        // session token that go into the cache below.
        JsonObject signUp = memberInBackend("ann@example.com", "secret12", false);
        IxsanexUser member = new IxsanexUser();
        member.setUserID(signUp.getAsJsonObject("appUser").get("userID").getAsInt());
        member.setEmail("ann@example.com");
        member.setUserName("Ann");
        member.setTimeZone("UTC");
        member.setAutomaticTimeZone(0);
        // The user, session token and logged-in state 1 are all set before any test builds the
        // home, so every home starts with a signed-in member.
        IxsanexCache.getInstance().setIxsanexUser(member);
        IxsanexCache.getInstance().setSessionToken(signUp.get("sessionToken").getAsString());
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
    }

    @Test
    public void aRedirectPushAsksThenOpensTheNamedPage() throws Exception {
        // setup() takes the activity through create, start and resume, so the home is in front
        // when the push arrives.
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        waitUntil("the dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the busy flag as well means the push does not arrive while the
                // dashboard is still loading.
                return content(home) instanceof DashboardMainFragment && !IxsanexCache.getInstance().getBusy();
            }
        });

        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Your week");
        push.putString("gcm.n.body", "See your history");
        push.putString("action", "redirect");
        // The redirect value is a MenuType ordinal written as a string, so the page it names
        // follows the enum's declaration order.
        push.putString("redirect", Integer.toString(HomeMemberActivity.MenuType.History.ordinal()));
        // The notice shows dialogTitle and dialogBody, not the gcm.n title and body, as the
        // asserts below check.
        push.putString("dialogTitle", "Weekly summary");
        push.putString("dialogBody", "Your steps went up 12% this week");
        Robolectric.setupService(IxsanexFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        waitUntil("the redirect notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment is found before its dialog exists, so the wait also needs
                // getDialog; reading the views earlier would hit a null dialog.
                return notice(home) != null && notice(home).getDialog() != null;
            }
        });
        DialogRedirectNotification notice = notice(home);
        assertEquals("Weekly summary", ((TextView) notice.getDialog().findViewById(R.id.title)).getText().toString());
        assertEquals("Your steps went up 12% this week",
                ((TextView) notice.getDialog().findViewById(R.id.description)).getText().toString());

        // single_button is the notice's OK, and the click is what moves the home to the History
        // page.
        notice.getDialog().findViewById(R.id.single_button).performClick();
        waitUntil("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(home) instanceof HistoryFragment;
            }
        });
        // Both the activity's current menu and the selected state of the History menu label must
        // follow the redirect.
        assertEquals(HomeMemberActivity.MenuType.History, home.getCurrentMenu());
        assertTrue(home.findViewById(R.id.lblMenuHistory).isSelected());
    }

    @Test
    public void pushesInFrontShowTheirNoticesOnce() throws Exception {
        ActivityController<HomeMemberActivity> controller = Robolectric.buildActivity(HomeMemberActivity.class).setup();
        final HomeMemberActivity home = controller.get();
        waitUntil("the dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isConnecting is part of the wait too, so the pause and resume inside the loop
                // start from a home at rest.
                return content(home) instanceof DashboardMainFragment && !home.isConnecting
                        && !IxsanexCache.getInstance().getBusy();
            }
        });

        // the push's action and texts; its notice's tag and the ids of its title, text and close button
        Object[][] pushes = {{"openURL", "New article", "Walking for your heart",
                        DialogOpenURLNotification.LOG_TAG, R.id.title, R.id.description, R.id.keepTimezone},
                {"onboardingUserHls", "Healthy Living Score", "Your organisation signed you up",
                        DialogHLSScore.TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER, R.id.title, R.id.description, R.id.single_button},
                {"weeklyScoreHls", "Your weekly score", "Your score this week is 72",
                        DialogHLSScore.TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER, R.id.title, R.id.description, R.id.single_button},
                {"cryptoWallet", "KiKiKoin", "You earned 2 KKK",
                        DialogCryptoWallet.LOG_TAG, R.id.lblDialogTitle, R.id.lblDialogContent, R.id.closeBtnView}};
        // The rows run one after another in the same home, and the two HLS rows share one tag, so
        // each row's notice must be gone before the next row looks under its tag.
        for (Object[] kind : pushes) {
            // Held in a final local because the anonymous Callable below reads it.
            final String tag = (String) kind[3];
            Bundle push = new Bundle();
            push.putString("gcm.n.e", "1");
            push.putString("gcm.n.title", (String) kind[1]);
            push.putString("gcm.n.body", (String) kind[2]);
            push.putString("action", (String) kind[0]);
            push.putString("dialogTitle", (String) kind[1]);
            push.putString("dialogBody", (String) kind[2]);
            // Only the openURL push carries a url; the other actions show their notice without
            // one.
            if ("openURL".equals(kind[0])) {
                push.putString("url", "https://www.example.com/walking");
            }
            Robolectric.setupService(IxsanexFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
            waitUntil("the " + kind[0] + " notice", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shownNotice(home, tag) != null;
                }
            });
            View notice = shownNotice(home, tag);
            assertEquals(kind[1], ((TextView) notice.findViewById((Integer) kind[4])).getText().toString());
            assertEquals(kind[2], ((TextView) notice.findViewById((Integer) kind[5])).getText().toString());

            // Each notice is closed with its own button (element 6 of the row), so it is dismissed
            // before the home goes away.
            notice.findViewById((Integer) kind[6]).performClick();
            // away from the home and back
            controller.pause().resume();
            waitUntil("the home at rest", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !home.isConnecting && !IxsanexCache.getInstance().getBusy();
                }
            });
            // After the return, no notice with that tag may be showing and no browser may have
            // opened: each push is carried out once, while in front.
            assertNull(kind[0] + " is carried out once", shownNotice(home, tag));
            // browsed also drains the started activities, so the next row starts from an empty
            // list.
            assertEquals("[]", browsed(home).toString());
        }
    }

    @Test
    public void anOpenUrlPushKeptWhileAwayOpensTheBrowserOnce() throws Exception {
        // The push arrives before any home exists and the member is logged in, so it can only be
        // kept and then carried out when the home first shows.
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "New article");
        push.putString("gcm.n.body", "Walking for your heart");
        push.putString("action", "openURL");
        push.putString("url", "https://www.example.com/walking");
        Robolectric.setupService(IxsanexFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        ActivityController<HomeMemberActivity> controller = Robolectric.buildActivity(HomeMemberActivity.class).setup();
        final HomeMemberActivity home = controller.get();
        waitUntil("the dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(home) instanceof DashboardMainFragment && !home.isConnecting
                        && !IxsanexCache.getInstance().getBusy();
            }
        });
        // The first resume of the home must open the url once, through an ACTION_VIEW intent.
        assertEquals("[https://www.example.com/walking]", browsed(home).toString());

        // back from the browser
        controller.pause().resume();
        waitUntil("the home at rest", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !home.isConnecting && !IxsanexCache.getInstance().getBusy();
            }
        });
        // The second resume must not open it again, so the kept push has to be used up on the
        // first return.
        assertEquals("the browser opens once", "[]", browsed(home).toString());
    }

    /** The addresses the screen has opened in the browser since last asked. */
    private static List<String> browsed(HomeMemberActivity home) {
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue;
        // intents other than ACTION_VIEW are dropped but still consumed.
        List<String> urls = new ArrayList<>();
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                urls.add(next.getDataString());
            }
        }
        return urls;
    }

    /** The view of the notice with that tag that shows (a dialog's window or an embedded page), or null. */
    private static View shownNotice(HomeMemberActivity home, String tag) {
        Fragment notice = home.getSupportFragmentManager().findFragmentByTag(tag);
        // A DialogFragment's view lives in its dialog's window, so a dialog that exists but no
        // longer shows counts as not shown; any other fragment counts as shown when it has a view.
        if (notice instanceof DialogFragment && ((DialogFragment) notice).getDialog() != null) {
            Dialog dialog = ((DialogFragment) notice).getDialog();
            return dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        }
        return notice == null ? null : notice.getView();
    }

    private static Fragment content(HomeMemberActivity home) {
        // The fragment filling the home's main content container tells which page the home shows.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
    }

    private static DialogRedirectNotification notice(HomeMemberActivity home) {
        return (DialogRedirectNotification) home.getSupportFragmentManager()
                .findFragmentByTag(DialogRedirectNotification.LOG_TAG);
    }
}
