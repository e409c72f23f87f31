package com.ixsanex.ixsanex.view.challenges.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.completedChallenge.CompletedChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.joinedChallenge.JoinedChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The challenges hub: its Available, Joined and Completed tabs each put their own list in. */
@RunWith(RobolectricTestRunner.class)
public class MainChallengesFragmentTest extends ChallengeTestBase {

    @Test
    public void eachTabPutsItsListIn() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        HomeMemberActivity activity = openChallenges();

        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        assertNotNull("the Challenges menu shows the challenges hub", hub);
        // opened from the menu, the hub starts on the available list
        assertNotNull(shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class));

        View root = hub.requireView();
        root.findViewById(R.id.joinedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class));
        assertNull(shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.joinedDivider).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.availableDivider).getVisibility());

        root.findViewById(R.id.completedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class));
        assertNull(shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.completedDivider).getVisibility());

        root.findViewById(R.id.availableChallenges).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(hub.getChildFragmentManager(), AvailableChallengesFragment.class));
        assertNull(shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.availableDivider).getVisibility());
    }
}
