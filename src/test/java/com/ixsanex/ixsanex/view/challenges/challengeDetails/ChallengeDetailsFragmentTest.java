/*
 * Drives joining from ChallengeDetailsFragment against the backend's challenges. Each test logs in
 * a corporate member and opens the hub, then reaches the details page in one of three ways: added
 * directly with a challenge read from ChallengeDAO, tapped from the Available tab, or opened from
 * a push dialog. It then taps join. Results are checked on screen, through the progress screen or
 * its leaderboard child, and in the backend's store read through storeJson, whose entries are
 * keyed by challenge ID and then by user ID. The team tests sign a colleague up and join them too,
 * so that team placement shows.
 */
package com.ixsanex.ixsanex.view.challenges.challengeDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.ViewLeaderboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogChallengeFragment;
import com.ixsanex.ixsanex.widget.DialogRedirectNotification;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.Callable;

/** Joining a challenge from its details: the portal is told (POST join), the progress screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailsFragmentTest extends ChallengeTestBase {

    @Test
    public void joiningOpensTheProgressScreen() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        // the available tab has fetched the open challenges
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ChallengeDAO holds challenge 1 only after the Available tab has stored the
                // portal's reply; the details page is built from that stored object.
                return new ChallengeDAO().getChallenge(1) != null;
            }
        });

        // as a tap on the challenge's card opens it
        Bundle args = new Bundle();
        args.putParcelable(ChallengeDetailsFragment.FULL_CHALLENGE, new ChallengeDAO().getChallenge(1));
        ViewUtils.addFragment(activity, R.id.frame_home_member_content, new ChallengeDetailsFragment(),
                ChallengeDetailsFragment.TAG_LOG, false, args);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class) != null;
            }
        });
        View details = shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class).requireView();
        assertEquals("Step Up Fortnight", text(details, R.id.challenge_name));
        assertEquals(application.getString(R.string.lbl_join_challenge), text(details, R.id.join_button));

        details.findViewById(R.id.join_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class) != null;
            }
        });

        // An entry under challenge 1 and this user ID exists only if the join reached the portal;
        // getAsJsonObject returns null for a missing key, and the next call then throws.
        JsonObject entry = JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("entries").getAsJsonObject("1").getAsJsonObject(Integer.toString(userID));
        assertEquals("the portal has the member in the challenge", "A", entry.get("status").getAsString());
        final View progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class).requireView();
        // The progress screen's title is polled rather than read once, because the screen can be
        // shown before its title is filled in.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Step Up Fortnight".equals(text(progress, R.id.challenge_name));
            }
        });
    }

    @Test
    public void joiningATeamChallengeShowsTheTeamsProgress() throws Exception {
        // Team 10k Days (seed.json): Bob is in Red Runners already, so the member goes to Blue Striders
        String[] bob = signUp("bob@corp.example", "Bob");
        joinedEarlier(2, bob[0]);
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ChallengeDAO().getChallenge(2) != null;
            }
        });

        // as a tap on the challenge's card on the Available tab opens it
        Bundle args = new Bundle();
        args.putParcelable(ChallengeDetailsFragment.FULL_CHALLENGE, new ChallengeDAO().getChallenge(2));
        ViewUtils.addFragment(activity, R.id.frame_home_member_content, new ChallengeDetailsFragment(),
                ChallengeDetailsFragment.TAG_LOG, false, args);
        // One idle runs the add transaction, so the details view exists before join is tapped.
        ShadowLooper.idleMainLooper();
        shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class).requireView()
                .findViewById(R.id.join_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChallengeProgressFragment progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
                return progress != null && "Team 10k Days".equals(text(progress.requireView(), R.id.challenge_name));
            }
        });

        JsonObject entry = JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("entries").getAsJsonObject("2").getAsJsonObject(Integer.toString(userID));
        // The team must agree in both places: the portal's entry, and the local progress row found
        // by challenge 2 and the member's individual ID.
        assertEquals("the portal has the member in Blue Striders", 2, entry.get("teamID").getAsInt());
        assertEquals(2, (int) new IndividualChallengeProgressDAO().getChallengeProgressByChallengeID(2,
                new IndividualDAO().getIndividualIDByUserID(userID).getIndividualID()).getTeamID());
    }

    @Test
    public void aTeamChallengeIsJoinedInTheTeamItsInvitationNamed() throws Exception {
        // Team 10k Days (seed.json) started yesterday, when the member walked 12,000 steps
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        logIn(CORPORATE_EMAIL, true);
        syncedSteps(IxsanexCache.getInstance().getSessionToken(), yesterday, 12000);
        final HomeMemberActivity activity = openChallenges();
        // the Available tab lists the challenge, with the member's invitation
        final RecyclerView cards = shown(shown(activity.getSupportFragmentManager(), MainChallengesFragment.class)
                .getChildFragmentManager(), AvailableChallengesFragment.class).requireView().findViewById(R.id.staggeredList);
        // One-element array, so the anonymous Callable can hand the card it found back to the
        // test.
        final View[] card = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                cards.layout(0, 0, 1080, 4000);
                for (int i = 0; i < cards.getChildCount(); i++) {
                    if ("Team 10k Days".equals(text(cards.getChildAt(i), R.id.tabTitle))) {
                        card[0] = cards.getChildAt(i);
                    }
                }
                return card[0] != null;
            }
        });
        // The invitation's team is read from the local progress row before the colleague joins;
        // the last assertion compares the portal's entry with this value.
        int invited = new IndividualChallengeProgressDAO().getChallengeProgressByChallengeID(2,
                new IndividualDAO().getIndividualIDByUserID(userID).getIndividualID()).getTeamID();
        // a colleague joins before the member does, with 12,000 steps yesterday too
        String[] bob = signUp("bob@corp.example", "Bob");
        // The colleague joins and syncs the same 12,000 steps only after the invitation has been
        // read, so that the two differ in when they happened.
        joinedEarlier(2, bob[0]);
        syncedSteps(bob[0], yesterday, 12000);

        card[0].performClick();
        ShadowLooper.idleMainLooper();
        shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class).requireView()
                .findViewById(R.id.join_button).performClick();
        // Waits for the leaderboard child of the progress screen to show the own-team line.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChallengeProgressFragment progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
                ViewLeaderboardFragment board = progress == null ? null
                        : shown(progress.getChildFragmentManager(), ViewLeaderboardFragment.class);
                return board != null && text(board.requireView(), R.id.ownProgress).startsWith("Your team hit");
            }
        });

        View board = shown(shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class)
                .getChildFragmentManager(), ViewLeaderboardFragment.class).requireView();
        // The count of 2 needs both the member's and the colleague's 12,000-step days, which holds
        // only if both are in the same team.
        assertEquals("the member's own team: the member's and the colleague's day",
                "Your team hit the target 2 of 10 times", text(board, R.id.ownProgress));
        JsonObject entry = JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("entries").getAsJsonObject("2").getAsJsonObject(Integer.toString(userID));
        assertEquals("the portal has the member in the invitation's team", invited, entry.get("teamID").getAsInt());
    }

    @Test
    public void aPushOpensTheDetailsAndAnEndedChallengeIsRefused() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        // a challenge push, as the member home shows it: New Year Walk (seed.json) ended last month
        DialogChallengeFragment push = new DialogChallengeFragment();
        Bundle args = new Bundle();
        args.putString(DialogRedirectNotification.TAG_TITLE, "New Year Walk");
        args.putString(DialogRedirectNotification.TAG_DESCRIPTION, "See how you did");
        // The push carries PAGE 0 and CHALLENGE_ID 4, and tapping its single button is what opens
        // the details page, not a card.
        args.putInt(MainChallengesFragment.PAGE, 0);
        args.putInt(MainChallengesFragment.CHALLENGE_ID, 4);
        push.setArguments(args);
        push.show(activity.getSupportFragmentManager(), DialogChallengeFragment.LOG_TAG);
        // The dialog is shown and the looper idled before getDialog has a view whose button can be
        // clicked.
        ShadowLooper.idleMainLooper();
        push.getDialog().findViewById(R.id.single_button).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChallengeDetailsFragment details = shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class);
                return details != null && "New Year Walk".equals(text(details.requireView(), R.id.challenge_name));
            }
        });
        View details = shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class).requireView();
        details.findViewById(R.id.join_button).performClick();

        // A refused join shows an alert dialog whose title view must hold the request-failed title
        // string.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(application.getString(R.string.dialog_server_request_failed_title),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textTitle)).getText().toString());
        assertNull("no progress screen for a challenge not joined",
                shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class));
        // The challenge 4 key must exist in the store while lacking this user ID; a missing
        // challenge key would throw instead of failing the assertion.
        assertFalse("the portal kept the member out", JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("entries").getAsJsonObject("4").has(Integer.toString(userID)));
    }
}
