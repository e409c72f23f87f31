package com.ixsanex.ixsanex.view.challenges.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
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
        RecyclerView rows = board.findViewById(R.id.leaderboardList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 6000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            texts.add(text(row, R.id.lbl_participant_rank) + " " + text(row, R.id.lbl_participant_name));
        }
        return texts;
    }

    @Test
    public void showsOwnStandingAndTheFullLeaderboard() throws Exception {
        // Step Up Fortnight (seed.json) ranks the total steps since its start, 3 days ago
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        String[] bob = signUp("bob@corp.example", "Bob");
        joinedEarlier(1, bob[0]);
        syncedSteps(bob[0], yesterday, 12000);
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(1);
        syncedSteps(IxsanexCache.getInstance().getSessionToken(), yesterday, 4000);

        final HomeMemberActivity activity = openChallenges();
        ChallengeProgressFragment progress = openJoinedChallenge(activity, "Step Up Fortnight");
        final ViewLeaderboardFragment board = shown(progress.getChildFragmentManager(), ViewLeaderboardFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(board.requireView(), R.id.ownProgress).startsWith("You are ranked");
            }
        });
        assertEquals("You are ranked #2 with 4,000 steps", text(board.requireView(), R.id.ownProgress));
        assertTrue(rows(board.requireView()).toString(), rows(board.requireView()).contains("2 Amy"));

        board.requireView().findViewById(R.id.viewAllLeaderboardLabel).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AllLeaderboardFragment all = shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class);
                ViewAllLeaderboardFragment full = all == null ? null
                        : shown(all.getChildFragmentManager(), ViewAllLeaderboardFragment.class);
                return full != null && rows(full.requireView()).size() == 2;
            }
        });
        AllLeaderboardFragment all = shown(activity.getSupportFragmentManager(), AllLeaderboardFragment.class);
        View full = shown(all.getChildFragmentManager(), ViewAllLeaderboardFragment.class).requireView();
        assertEquals("[1 Bob, 2 Amy]", rows(full).toString());
    }
}
