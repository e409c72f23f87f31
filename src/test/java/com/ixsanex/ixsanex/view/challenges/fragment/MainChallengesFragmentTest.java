/*
 * Robolectric tests of the challenges hub, which swaps one child fragment in for each of its
 * Available, Joined and Completed tabs. They check that each tab click replaces the previous list
 * and moves the visible divider under it, and that a redirect notification carrying a page number
 * lands on the Completed tab. A third test suspends the member while the hub is open, so that the
 * next fetch is refused, then sends a reactivation push through the Firebase messaging service.
 * The notice helper polls for the account dialog by tag until it shows the expected title.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.messaging.IxsanexFirebaseMessagingService;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpSuspendedUser;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.completedChallenge.CompletedChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.joinedChallenge.JoinedChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.messaging.ActionType;
import com.ixsanex.ixsanex.widget.DialogRedirectNotification;

import ixsanex.app.base.dao.ChallengeDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The challenges hub: its Available, Joined and Completed tabs each put their own list in. */
@RunWith(RobolectricTestRunner.class)
public class MainChallengesFragmentTest extends ChallengeTestBase {

    @Test
    public void eachTabPutsItsListIn() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        HomeMemberActivity activity = openChallenges();

        // The hub lives in the activity's fragment manager, while the tab lists live in the hub's
        // child fragment manager.
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        assertNotNull("the Challenges menu shows the challenges hub", hub);
        // opened from the menu, the hub starts on the available list
        assertNotNull(shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class));

        View root = hub.requireView();
        // Each tab click is followed by an idle of the main looper so the replacement transaction
        // has run before the asserts.
        root.findViewById(R.id.joinedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class));
        // Switching tabs replaces the list rather than adding to it, so the previous tab's
        // fragment must be gone.
        assertNull(shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.joinedDivider).getVisibility());
        // Only the selected tab's divider is visible; the others become INVISIBLE, which keeps
        // their layout space.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.availableDivider).getVisibility());

        root.findViewById(R.id.completedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class));
        assertNull(shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.completedDivider).getVisibility());

        // Coming back to Available shows that the cycle also works after starting from Completed,
        // not only in one direction.
        root.findViewById(R.id.availableChallenges).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class));
        assertNull(shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.availableDivider).getVisibility());
    }

    @Test
    public void aChallengeResultPushOpensTheCompletedTab() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        // a push about finished challenges, as the member home shows it
        DialogRedirectNotification push = new DialogRedirectNotification();
        Bundle args = new Bundle();
        args.putString(DialogRedirectNotification.TAG_TITLE, "Results are in");
        args.putString(DialogRedirectNotification.TAG_DESCRIPTION, "See your trophies");
        // The action is passed as the ActionType ordinal, so it depends on the order of that
        // enum's constants.
        args.putInt(DialogRedirectNotification.TAG_ACTION, ActionType.challenge.ordinal());
        // Page 2 is the value this test expects to open the hub on its Completed tab.
        args.putInt(DialogRedirectNotification.TAG_PAGE, 2);
        push.setArguments(args);
        push.show(activity.getSupportFragmentManager(), DialogRedirectNotification.LOG_TAG);
        ShadowLooper.idleMainLooper();
        // The dialog's single button performs the redirect, and the looper is idled again so the
        // navigation and tab transaction complete.
        push.getDialog().findViewById(R.id.single_button).performClick();
        ShadowLooper.idleMainLooper();

        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        assertNotNull(shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class));
        assertEquals(View.VISIBLE, hub.requireView().findViewById(R.id.completedDivider).getVisibility());
    }

    @Test
    public void aSuspendedMemberIsToldAndAReactivatedOneGetsChallengesBack() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        // The test waits for challenge 1 to be stored, which means the hub's first fetch has
        // finished; the suspension therefore hits the next fetch, the Joined tab.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ChallengeDAO().getChallenge(1) != null;
            }
        });

        // suspended while the Challenges page is open: its next fetch (the Joined tab) is refused
        suspendedAtThePortal(userID);
        shown(activity.getSupportFragmentManager(), MainChallengesFragment.class).requireView()
                .findViewById(R.id.joinedChallenges).performClick();
        // The suspension notice carries the corporate-user title and a single OK button.
        View notice = notice(activity, R.string.dialog_suspended_corporate_user_title);
        assertEquals(application.getString(R.string.btn_ok), text(notice, R.id.single_button));
        // A refused fetch must not leave the loading indicator fragment behind.
        assertNull("no Loading…", activity.getSupportFragmentManager().findFragmentByTag("loading_indicator"));
        // The suspended member is sent back to the Dashboard and the Challenges menu entry is
        // removed with GONE.
        assertEquals(HomeMemberActivity.MenuType.Dashboard, activity.getCurrentMenu());
        assertEquals(View.GONE, activity.findViewById(R.id.lblMenuChallenges).getVisibility());
        notice.findViewById(R.id.single_button).performClick();

        // reactivated: the portal's push, as Firebase delivers it
        Bundle push = new Bundle();
        // The only data in the push is the unSuspendUser action, which the service reads from the
        // message.
        push.putString("action", "unSuspendUser");
        // setupService creates the service, and onMessageReceived then handles the message just as
        // a real Firebase delivery would.
        Robolectric.setupService(IxsanexFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        notice(activity, R.string.dialog_reactive_corporate_user_title).findViewById(R.id.single_button).performClick();
        ShadowLooper.idleMainLooper();
        // Once the reactivation notice is confirmed, the Challenges menu entry is visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblMenuChallenges).getVisibility());
    }

    /** The member home's account notice, once it shows that title. */
    private View notice(final HomeMemberActivity activity, final int title) throws Exception {
        // Both notices use the same fragment tag, so the title is compared as well, to tell the
        // suspension notice from the reactivation notice.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment notice = activity.getSupportFragmentManager().findFragmentByTag(DialogPopUpSuspendedUser.TAG_DIALOG_SUSPEND_USER);
                // The fragment can be found before its view has been created, so getView is
                // null-checked here instead of calling requireView, which would throw.
                return notice != null && notice.getView() != null
                        && application.getString(title).equals(text(notice.getView(), R.id.title));
            }
        });
        return activity.getSupportFragmentManager().findFragmentByTag(DialogPopUpSuspendedUser.TAG_DIALOG_SUSPEND_USER).requireView();
    }
}
