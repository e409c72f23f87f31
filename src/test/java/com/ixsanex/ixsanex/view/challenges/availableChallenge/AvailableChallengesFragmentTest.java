/*
 * Checks the Available tab of the challenges hub against the organisation's open challenges. One
 * test expects three cards in start order with the empty layout hidden; the other joins challenges
 * 1 to 3 first and expects the empty message instead. Both tests log in a corporate member, open
 * the hub and poll the card list through waitFor, laying it out by hand on every read.
 */
package com.ixsanex.ixsanex.view.challenges.availableChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Available tab lists, as cards, the open challenges the portal (findByStatus, joinStatus 0)
 * offers the member, or says there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailableChallengesFragmentTest extends ChallengeTestBase {

    private View availableList(HomeMemberActivity activity) {
        // The Available tab is a child of the hub; requireView throws if the tab has no view yet.
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        return shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class).requireView();
    }

    private static List<String> cardTitles(View list) {
        RecyclerView cards = list.findViewById(R.id.staggeredList);
        // The list is measured and laid out at 1080×4000 before being read, so the cards the
        // adapter has bound become its children; a card without a tabTitle TextView gives a null
        // title.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(text(cards.getChildAt(i), R.id.tabTitle));
        }
        return titles;
    }

    @Test
    public void showsTheOpenChallengesAsCards() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        HomeMemberActivity activity = openChallenges();
        final View list = availableList(activity);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly three cards, so a partly filled list is never asserted on.
                return cardTitles(list).size() == 3;
            }
        });
        // the organisation's open challenges that have not ended (seed.json), earliest start first
        assertEquals("[Step Up Fortnight, Team 10k Days, Intensity Month]", cardTitles(list).toString());
        assertEquals(View.GONE, list.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void saysSoWhenNoChallengeIsOpenToJoin() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        // the member has joined every challenge still open
        joinedEarlier(1);
        joinedEarlier(2);
        joinedEarlier(3);
        HomeMemberActivity activity = openChallenges();
        final View list = availableList(activity);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(list, R.id.emptyLayout);
            }
        });
        assertEquals(application.getString(R.string.empty_available_challenges), text(list, R.id.emptyLabel));
        // The empty label is compared with the string resource, and the card list must hold no
        // cards.
        assertTrue(cardTitles(list).isEmpty());
    }
}
