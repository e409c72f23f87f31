package com.ixsanex.ixsanex.view.challenges.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.completedChallenge.CompletedChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.joinedChallenge.JoinedChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.messaging.ActionType;
import com.ixsanex.ixsanex.widget.DialogRedirectNotification;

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

    @Test
    public void aChallengeResultPushOpensTheCompletedTab() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        // a push about finished challenges, as the member home shows it
        DialogRedirectNotification push = new DialogRedirectNotification();
        Bundle args = new Bundle();
        args.putString(DialogRedirectNotification.TAG_TITLE, "Results are in");
        args.putString(DialogRedirectNotification.TAG_DESCRIPTION, "See your trophies");
        args.putInt(DialogRedirectNotification.TAG_ACTION, ActionType.challenge.ordinal());
        args.putInt(DialogRedirectNotification.TAG_PAGE, 2);
        push.setArguments(args);
        push.show(activity.getSupportFragmentManager(), DialogRedirectNotification.LOG_TAG);
        ShadowLooper.idleMainLooper();
        push.getDialog().findViewById(R.id.single_button).performClick();
        ShadowLooper.idleMainLooper();

        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        assertNotNull(shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class));
        assertEquals(View.VISIBLE, hub.requireView().findViewById(R.id.completedDivider).getVisibility());
    }
}
