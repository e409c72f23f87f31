package com.ixsanex.ixsanex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * redirect notice, and OK opens the page the push names; the HLS pushes show their notices; a
 * push kept while the app was away is carried out once, on the next return.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRedirectTest extends EntryTestBase {

    @Rule
    public final StandInRule backend = new StandInRule();

    @Before
    public void memberLoggedIn() throws Exception {
        JsonObject signUp = memberInBackend("ann@example.com", "secret12", false);
        IxsanexUser member = new IxsanexUser();
        member.setUserID(signUp.getAsJsonObject("appUser").get("userID").getAsInt());
        member.setEmail("ann@example.com");
        member.setUserName("Ann");
        member.setTimeZone("UTC");
        member.setAutomaticTimeZone(0);
        IxsanexCache.getInstance().setIxsanexUser(member);
        IxsanexCache.getInstance().setSessionToken(signUp.get("sessionToken").getAsString());
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
    }

    @Test
    public void aRedirectPushAsksThenOpensTheNamedPage() throws Exception {
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        waitUntil("the dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(home) instanceof DashboardMainFragment && !IxsanexCache.getInstance().getBusy();
            }
        });

        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Your week");
        push.putString("gcm.n.body", "See your history");
        push.putString("action", "redirect");
        push.putString("redirect", Integer.toString(HomeMemberActivity.MenuType.History.ordinal()));
        push.putString("dialogTitle", "Weekly summary");
        push.putString("dialogBody", "Your steps went up 12% this week");
        Robolectric.setupService(IxsanexFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        waitUntil("the redirect notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice(home) != null && notice(home).getDialog() != null;
            }
        });
        DialogRedirectNotification notice = notice(home);
        assertEquals("Weekly summary", ((TextView) notice.getDialog().findViewById(R.id.title)).getText().toString());
        assertEquals("Your steps went up 12% this week",
                ((TextView) notice.getDialog().findViewById(R.id.description)).getText().toString());

        notice.getDialog().findViewById(R.id.single_button).performClick();
        waitUntil("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(home) instanceof HistoryFragment;
            }
        });
        assertEquals(HomeMemberActivity.MenuType.History, home.getCurrentMenu());
        assertTrue(home.findViewById(R.id.lblMenuHistory).isSelected());
    }

    @Test
    public void hlsPushesShowTheirNotices() throws Exception {
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        waitUntil("the dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(home) instanceof DashboardMainFragment && !IxsanexCache.getInstance().getBusy();
            }
        });

        String[][] pushes = {{"onboardingUserHls", "Healthy Living Score", "Your organisation signed you up"},
                {"weeklyScoreHls", "Your weekly score", "Your score this week is 72"}};
        for (String[] hls : pushes) {
            Bundle push = new Bundle();
            push.putString("action", hls[0]);
            push.putString("dialogTitle", hls[1]);
            push.putString("dialogBody", hls[2]);
            Robolectric.setupService(IxsanexFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
            waitUntil("the HLS notice", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Fragment notice = hlsNotice(home);
                    return notice != null && notice.getView() != null;
                }
            });
            View notice = hlsNotice(home).requireView();
            assertEquals(hls[1], ((TextView) notice.findViewById(R.id.title)).getText().toString());
            assertEquals(hls[2], ((TextView) notice.findViewById(R.id.description)).getText().toString());
            assertEquals("OK", ((TextView) notice.findViewById(R.id.single_button)).getText().toString());

            notice.findViewById(R.id.single_button).performClick();
            waitUntil("the dashboard again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return hlsNotice(home) == null && content(home) instanceof DashboardMainFragment;
                }
            });
        }
    }

    @Test
    public void anOpenUrlPushKeptWhileAwayOpensTheBrowserOnce() throws Exception {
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
        assertEquals("[https://www.example.com/walking]", browsed(home).toString());

        // back from the browser
        controller.pause().resume();
        waitUntil("the home at rest", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !home.isConnecting && !IxsanexCache.getInstance().getBusy();
            }
        });
        assertEquals("the browser opens once", "[]", browsed(home).toString());
    }

    /** The addresses the screen has opened in the browser since last asked. */
    private static List<String> browsed(HomeMemberActivity home) {
        List<String> urls = new ArrayList<>();
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                urls.add(next.getDataString());
            }
        }
        return urls;
    }

    private static Fragment hlsNotice(HomeMemberActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag(DialogHLSScore.TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER);
    }

    private static Fragment content(HomeMemberActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
    }

    private static DialogRedirectNotification notice(HomeMemberActivity home) {
        return (DialogRedirectNotification) home.getSupportFragmentManager()
                .findFragmentByTag(DialogRedirectNotification.LOG_TAG);
    }
}
