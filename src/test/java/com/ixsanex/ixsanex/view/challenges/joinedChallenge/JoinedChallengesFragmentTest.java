/*
 * Robolectric tests of the Joined tab in the challenges hub and of the progress screen opened from
 * it. Each test logs in, joins seeded challenges, opens the hub and switches to the Joined tab,
 * then waits for the rows to load. The rows helper renders each row as its title plus whichever
 * day and rank fields are visible. The back-navigation tests drive the main looper by hand,
 * sometimes one task at a time, because the checks depend on which posted tasks have run.
 */
package com.ixsanex.ixsanex.view.challenges.joinedChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Joined tab lists the member's running and scheduled challenges, nearest end first, each with
 * its days left (or days until it starts) and the member's standing.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinedChallengesFragmentTest extends ChallengeTestBase {

    /** Each row as "title | what its days and standing fields show". */
    private static List<String> rows(View list) {
        // The list is measured and laid out at a fixed size because a RecyclerView only creates
        // row views during layout, and nothing draws it in a test.
        RecyclerView rows = list.findViewById(R.id.viewJoinedChallengesList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 6000);
        List<String> texts = new ArrayList<>();
        // A row holds two sets of day and rank fields, one for the progress layout and one for the
        // status layout. Only the fields shown on that row are appended, in this fixed order, so
        // "Step Up Fortnight | 10 DAYS LEFT | RANK 1" gets each field from whichever set its state
        // uses.
        int[] fields = {R.id.countdown_days_progress, R.id.challenge_item_days_progress, R.id.challenge_item_rank_progress,
                R.id.countdown_days_status, R.id.challenge_item_days_status, R.id.challenge_item_rank_status};
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            StringBuilder line = new StringBuilder(text(row, R.id.challenge_item_title));
            for (int id : fields) {
                // A row layout may lack some of these ids, and isShown is false unless the view
                // and all its ancestors are visible.
                if (row.findViewById(id) != null && row.findViewById(id).isShown()) {
                    line.append(" | ").append(text(row, id));
                }
            }
            texts.add(line.toString());
        }
        return texts;
    }

    @Test
    public void listsDaysLeftAndDaysToStart() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        // seed.json: challenge 1 started 3 days ago and lasts 14 days; challenge 3 starts in 7 days
        joinedEarlier(1);
        joinedEarlier(3);
        HomeMemberActivity activity = openChallenges();
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        // The click swaps the hub's child fragment, and idling the looper commits that swap so the
        // list can be looked up in the child manager.
        hub.requireView().findViewById(R.id.joinedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        final View list = shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class).requireView();

        // The rows load asynchronously, so the wait lasts until both joined challenges are listed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 2;
            }
        });
        assertEquals("[Step Up Fortnight | 10 DAYS LEFT | RANK 1, Intensity Month | STARTING IN 7 DAYS]",
                rows(list).toString());
    }
    @Test
    public void aChallengeOpenedAgainWithBackShowsItsTrophyOnce() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(1);
        final HomeMemberActivity activity = openChallenges();
        openJoinedChallenge(activity, "Step Up Fortnight").requireView().findViewById(R.id.back_button).performClick();
        // Idling commits the pop that the progress screen's own back button starts, so the hub is
        // current before the system Back below.
        ShadowLooper.idleMainLooper();
        // the system Back brings the progress screen back from the back stack
        activity.onBackPressed();
        // The trophy icons are added after the restored view is created, so the wait lasts until
        // at least one icon exists.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChallengeProgressFragment progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
                return progress != null && progress.getView() != null
                        && ((ViewGroup) progress.getView().findViewById(R.id.viewGroupTrophyIcon)).getChildCount() > 0;
            }
        });
        View progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class).requireView();
        // With one joined challenge, a count above one means the icons were added again on top of
        // the earlier ones when the view was recreated.
        assertEquals("one trophy for the one challenge", 1,
                ((ViewGroup) progress.findViewById(R.id.viewGroupTrophyIcon)).getChildCount());
    }

    @Test
    public void backBeforeTheProgressBarIsDrawnLeavesTheScreen() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        // Team 10k Days (seed.json) is running and counts hits: its screen draws a progress bar
        joinedEarlier(2);
        HomeMemberActivity activity = openChallenges();
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        hub.requireView().findViewById(R.id.joinedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        final View list = shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class).requireView();
        // The single row is the running team challenge, which is clicked once it appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 1;
            }
        });
        ((ViewGroup) list.findViewById(R.id.viewJoinedChallengesList)).getChildAt(0).performClick();
        // the screen shows the portal's reply; its progress bar is drawn after the next frame
        long end = System.currentTimeMillis() + 10000;
        // Tasks run one at a time instead of idling the looper, so the loop stops as soon as the
        // name appears, before the next frame's task draws the bar. When the looper is idle it
        // sleeps, so the background reply can arrive, with a 10 second limit.
        ChallengeProgressFragment progress = null;
        while (progress == null || !"Team 10k Days".equals(text(progress.requireView(), R.id.challenge_name))) {
            assertTrue("the reply within 10 s", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
        }
        // the member goes back before that; the next frame and the bar's turn then run
        activity.onBackPressed();
        // These two tasks are the next frame and the bar's turn, both still pending when Back was
        // pressed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After those tasks have run, the progress screen must not be shown.
        assertEquals(null, shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class));
    }
}
