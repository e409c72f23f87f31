/*
 * Each test first stores what a login would (the member, the session token and logged-in state 1)
 * in the app's cache and preferences, then builds HomeMemberActivity directly. The menu tests use
 * a real backend member made through memberInBackend and read which fragment fills the content
 * frame after each tap. The expired-session test instead stores a session token the backend never
 * issued. It then follows the dialog that comes up back to the guest home, checking the
 * preferences are logged out.
 */
package com.ixsanex.ixsanex.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardMainFragment;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;

import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The member home: its menu, and a session the backend no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class HomeMemberActivityTest extends EntryTestBase {

    @Rule
    public final StandInRule backend = new StandInRule();

    /** A member of the backend, as a login keeps it. */
    private static void loggedIn(IxsanexUser member) throws Exception {
        // A member without a scale, signed up from another phone; its session token and user ID
        // are what the home's requests will carry.
        JsonObject signUp = memberInBackend("ann@example.com", "secret12", false);
        loggedIn(signUp.get("sessionToken").getAsString(), signUp.getAsJsonObject("appUser").get("userID").getAsInt(), member);
    }

    /** What a login keeps: the member, the session token, the logged-in state. */
    private static void loggedIn(String sessionToken, int userID, IxsanexUser member) {
        // Fixed profile values, with UTC and automatic time zone set to 0, so the member's time
        // zone is set and not left empty.
        member.setUserID(userID);
        member.setEmail("ann@example.com");
        member.setUserName("Ann");
        member.setTimeZone("UTC");
        member.setAutomaticTimeZone(0);
        IxsanexCache.getInstance().setIxsanexUser(member);
        IxsanexCache.getInstance().setSessionToken(sessionToken);
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
    }

    /**
     * The member home's main content frame; the fragment in it tells which menu page is showing.
     */
    private static Fragment content(HomeMemberActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
    }

    @Test
    public void menuSwitchesTheContent() throws Exception {
        loggedIn(new IxsanexUser());
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();

        waitUntil("dashboard", () -> content(home) instanceof DashboardMainFragment);
        // A plain IxsanexUser has no Challenges menu, while the corporate test shows one for a
        // CorporateUser.
        assertEquals(View.GONE, home.findViewById(R.id.lblMenuChallenges).getVisibility());

        home.findViewById(R.id.lblMenuHistory).performClick();
        // the history shows its page before the member taps on
        waitUntil("history", () -> content(home) instanceof HistoryFragment
                && home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer) != null);
        home.findViewById(R.id.lblMenuDevices).performClick();
        waitUntil("devices", () -> content(home) instanceof DevicesFragment);
        home.findViewById(R.id.lblMenuAccount).performClick();
        waitUntil("account", () -> content(home) instanceof ProfileFragment);
        // Both the current menu and the selected label follow the last tap.
        assertEquals(HomeMemberActivity.MenuType.Account, home.getCurrentMenu());
        assertTrue(home.findViewById(R.id.lblMenuAccount).isSelected());

        // Back from a menu page returns to the dashboard rather than leaving.
        home.onBackPressed();
        waitUntil("dashboard", () -> content(home) instanceof DashboardMainFragment);
        assertEquals(HomeMemberActivity.MenuType.Dashboard, home.getCurrentMenu());
    }

    @Test
    public void recreatedHomeKeepsItsMenu() throws Exception {
        loggedIn(new IxsanexUser());
        // The controller is kept so the same activity can be recreated later.
        ActivityController<HomeMemberActivity> screen = Robolectric.buildActivity(HomeMemberActivity.class).setup();
        HomeMemberActivity home = screen.get();
        home.findViewById(R.id.lblMenuAccount).performClick();
        waitUntil("account", () -> content(home) instanceof ProfileFragment);

        // As a language change recreates it.
        HomeMemberActivity again = screen.recreate().get();
        assertEquals(HomeMemberActivity.MenuType.Account, again.getCurrentMenu());
        assertTrue(again.findViewById(R.id.lblMenuAccount).isSelected());
    }

    @Test
    public void corporateMemberHasTheChallengesMenu() throws Exception {
        loggedIn(new CorporateUser());
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();

        assertEquals(View.VISIBLE, home.findViewById(R.id.lblMenuChallenges).getVisibility());
        // For a CorporateUser the Challenges menu shows and opens the challenges page.
        home.findViewById(R.id.lblMenuChallenges).performClick();
        waitUntil("challenges", () -> content(home) instanceof MainChallengesFragment);
    }

    @Test
    public void expiredSessionLogsOutToGuestHome() {
        // The backend never issued this session token, so it does not know the session the home
        // uses.
        loggedIn("a-session-the-backend-never-gave", 7, new IxsanexUser());
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();

        // The array carries the dialog out of the wait's lambda.
        final AlertDialog[] expired = new AlertDialog[1];
        waitUntil("Session expired over the home", () -> (expired[0] = sessionExpired(home)) != null);
        // Tapping the positive button takes the member from the dialog back to the guest home.
        expired[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(HomeGuestActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        // After the tap, the logged-in state is back to 0 and the stored session token is empty.
        assertEquals(0, IxsanexPreferenceManager.getInstance().getLoggedInState());
        assertEquals("", IxsanexPreferenceManager.getInstance().getUserSessionToken());
    }

    /** The "Session expired" showing over this home (not over a home an earlier test left running). */
    private static AlertDialog sessionExpired(HomeMemberActivity home) {
        // Among the showing dialogs that have the app's title view, this matches the
        // session-expired title. It also requires the dialog's base context to be this very home.
        // The cast to ContextWrapper holds for a dialog's themed context.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.isShowing() ? dialog.findViewById(R.id.textTitle) : null;
            if (title != null && home.getString(R.string.dialog_session_expired_title).contentEquals(title.getText())
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() == home) {
                // The matched dialog must be an AlertDialog for the caller's getButton lookup.
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
