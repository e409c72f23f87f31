/*
 * Robolectric tests that open a joined challenge from the member home activity and check its
 * nested leaderboard, the full leaderboard it opens, and a team's member list. Each test logs in,
 * joins seeded challenges through the base-class helpers, may record synced steps for one or two
 * members, and opens the challenge's progress screen. Results load asynchronously, so every check
 * first waits through waitFor for the expected text or row count. The rows helper forces a
 * leaderboard list to lay out and reads each row's rank and name; fullLeaderboard waits for the
 * full leaderboard nested in AllLeaderboardFragment to reach a given size.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The leaderboard of a joined challenge: the member's own standing above the list, and the full
 * leaderboard with every participant ranked by the portal from their synced steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewLeaderboardFragmentTest extends ChallengeTestBase {

    /** Each row as "rank name". */
    private static List<String> rows(View board) {
        // The preview, the full leaderboard and the team details screen all hold their list under
        // this id, so one helper reads all three.
        RecyclerView rows = board.findViewById(R.id.leaderboardList);
        // A RecyclerView only creates row views when it is measured and laid out, and nothing
        // draws it in a test. Forcing it to 1080 by 6000 pixels gives enough height for the few
        // rows these tests expect, so getChildCount covers them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 6000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // For example, a team ranked second reads "2 Red Runners".
            texts.add(text(row, R.id.lbl_participant_rank) + " " + text(row, R.id.lbl_participant_name));
        }
        return texts;
    }

    @Test
    public void showsOwnStandingAndTheFullLeaderboard() throws Exception {
        // Step Up Fortnight (seed.json) ranks the total steps since its start, 3 days ago
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        // The first element of the returned array is used below wherever the logged-in member's
        // calls use the session token.
        String[] bob = signUp("bob@corp.example", "Bob");
        joinedEarlier(1, bob[0]);
        syncedSteps(bob[0], yesterday, 12000);
        // Logging in after the second member's setup leaves the cache holding this member's
        // session, which the next two calls rely on.
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(1);
        // With 12000 steps for the other member against 4000 here, this member ranks second, which
        // gives the "#2 with 4,000 steps" expected below.
        syncedSteps(IxsanexCache.getInstance().getSessionToken(), yesterday, 4000);

        final HomeMemberActivity activity = openChallenges();
        ChallengeProgressFragment progress = openJoinedChallenge(activity, "Step Up Fortnight");
        final ViewLeaderboardFragment board = shown(progress.getChildFragmentManager(), ViewLeaderboardFragment.class);
        // The standing is filled in only after the portal replies, and until then the text does
        // not start with "You are ranked".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(board.requireView(), R.id.ownProgress).startsWith("You are ranked");
            }
        });
        assertEquals("You are ranked #2 with 4,000 steps", text(board.requireView(), R.id.ownProgress));
        // the preview lists every participant, before the full leaderboard has been opened
        assertEquals("[1 Bob, 2 Amy]", rows(board.requireView()).toString());

        // The click opens AllLeaderboardFragment in the activity, and fullLeaderboard waits until
        // its nested list has both rows before reading them.
        board.requireView().findViewById(R.id.viewAllLeaderboardLabel).performClick();
        assertEquals("[1 Bob, 2 Amy]", rows(fullLeaderboard(activity, 2)).toString());
    }

    @Test
    public void leavingTheFullLeaderboardAtOnceReturnsToTheChallenge() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(1);
        final HomeMemberActivity activity = openChallenges();
        final ChallengeProgressFragment progress = openJoinedChallenge(activity, "Step Up Fortnight");
        ViewLeaderboardFragment board = shown(progress.getChildFragmentManager(), ViewLeaderboardFragment.class);

        // Idling the looper commits the transaction that adds AllLeaderboardFragment, so its back
        // button exists before its tabs have loaded.
        board.requireView().findViewById(R.id.viewAllLeaderboardLabel).performClick();
        ShadowLooper.idleMainLooper();
        // back before the full leaderboard has loaded its tabs
        shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class)
                .requireView().findViewById(R.id.img_Back).performClick();
        // The condition only turns true after one second, so the test waits that long and lets any
        // late work from the removed screen run before the checks.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // The full leaderboard must be gone, and the progress screen underneath must still show
        // its challenge.
        assertNull(shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class));
        assertEquals("Step Up Fortnight", text(progress.requireView(), R.id.challenge_name));
    }

    @Test
    public void aCampaignsTabsLeaveWithItsFullLeaderboard() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(1);
        final HomeMemberActivity activity = openChallenges();
        ChallengeProgressFragment progress = openJoinedChallenge(activity, "Step Up Fortnight");
        final ViewLeaderboardFragment board = shown(progress.getChildFragmentManager(), ViewLeaderboardFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(board.requireView(), R.id.ownProgress).startsWith("You are ranked");
            }
        });
        // a campaign whose round under way is that challenge
        Challenge campaign = new Challenge();
        // A hand-built campaign (id 90, draft) whose single round is seeded challenge 1, read from
        // the DAO, stands for a campaign currently running that challenge.
        campaign.setChallengeID(90);
        campaign.setChallengeType(ChallengeType.CAMPAIGN_CHALLENGE);
        campaign.setChallengeStatus(ChallengeStatus.DRAFT);
        campaign.setCmpChallengeList(new ArrayList<>(Collections.singletonList(new ChallengeDAO().getChallenge(1))));
        Bundle args = new Bundle();
        args.putParcelable(AllLeaderboardFragment.FULL_CHALLENGE, campaign);
        // The campaign is passed under FULL_CHALLENGE and the fragment is added straight into the
        // home content frame, so no click on the preview is involved.
        ViewUtils.addFragment(activity, R.id.frame_home_member_content, new AllLeaderboardFragment(), AllLeaderboardFragment.TAG_LOG, false, args);
        // The campaign's tabs are a SlideChallengeMenuFragment inside the full leaderboard's own
        // child manager, so the wait checks both levels.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AllLeaderboardFragment all = shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class);
                return all != null && shown(all.getChildFragmentManager(), SlideChallengeMenuFragment.class) != null;
            }
        });

        shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class)
                .requireView().findViewById(R.id.img_Back).performClick();
        ShadowLooper.idleMainLooper();
        // After back, no SlideChallengeMenuFragment may remain at the activity level once the full
        // leaderboard has gone.
        assertNull(shown(activity.getSupportFragmentManager(), SlideChallengeMenuFragment.class));
    }

    /** The full leaderboard of the challenge, once it lists that many rows. */
    private static View fullLeaderboard(final HomeMemberActivity activity, final int size) throws Exception {
        // Before the click's transaction runs, AllLeaderboardFragment or its child can still be
        // missing, so each level is checked for null. Comparing the row count makes the wait last
        // until the portal's rows have arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AllLeaderboardFragment all = shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class);
                ViewAllLeaderboardFragment full = all == null ? null
                        : shown(all.getChildFragmentManager(), ViewAllLeaderboardFragment.class);
                return full != null && rows(full.requireView()).size() == size;
            }
        });
        // After the wait, both fragments are looked up again; the wait has already shown that
        // neither is null.
        AllLeaderboardFragment all = shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class);
        return shown(all.getChildFragmentManager(), ViewAllLeaderboardFragment.class).requireView();
    }

    @Test
    public void teamsAreRankedAndATeamShowsItsMembers() throws Exception {
        // Team 10k Days (seed.json) ranks teams by the days their members reached 10,000 steps;
        // each member joins the team with the fewest members
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        // This member joins first and the second member joins next, so under the fewest-members
        // rule they land in different teams.
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(2);
        syncedSteps(IxsanexCache.getInstance().getSessionToken(), yesterday, 4000);
        String[] bob = signUp("bob@corp.example", "Bob");
        joinedEarlier(2, bob[0]);
        // 12000 steps reaches 10,000 and scores one day for the second member's team, while 4000
        // scores none. That ranks the second member's team first and this member's team second.
        syncedSteps(bob[0], yesterday, 12000);

        final HomeMemberActivity activity = openChallenges();
        ChallengeProgressFragment progress = openJoinedChallenge(activity, "Team 10k Days");
        final ViewLeaderboardFragment board = shown(progress.getChildFragmentManager(), ViewLeaderboardFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The preview is filled asynchronously, so the wait lasts until the second team's
                // row is shown.
                return rows(board.requireView()).contains("2 Red Runners");
            }
        });

        board.requireView().findViewById(R.id.viewAllLeaderboardLabel).performClick();
        View full = fullLeaderboard(activity, 2);
        assertEquals("[1 Blue Striders, 2 Red Runners]", rows(full).toString());

        RecyclerView teams = full.findViewById(R.id.leaderboardList);
        // The row at index 1 is the second-ranked team, the one holding the logged-in member.
        teams.getChildAt(1).findViewById(R.id.viewGroupContainer).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TeamDetailsFragment team = shown(activity.getSupportFragmentManager(), TeamDetailsFragment.class);
                // That team has only the logged-in member, so a single row means its members have
                // loaded.
                return team != null && rows(team.requireView()).size() == 1;
            }
        });
        View team = shown(activity.getSupportFragmentManager(), TeamDetailsFragment.class).requireView();
        assertEquals("Red Runners", text(team, R.id.team_number));
        // the member's name (the rank beside it is the portal's TeamRank)
        assertTrue(rows(team).toString(), rows(team).get(0).endsWith(" Amy"));
    }
}
