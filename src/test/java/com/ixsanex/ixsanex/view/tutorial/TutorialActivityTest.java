/*
 * Starts the tutorial activity directly with an Intent that carries the device type, as its
 * ordinal, and a from-profile flag. Each test then clicks Next through the pages. shownTitle
 * treats the resumed tutorial fragment as the current page and reads its title, so a test can wait
 * for the page to change. Opened during setup, Done starts the member home with FROM_TUTORIAL set.
 * Opened from the profile, Done finishes the activity and starts nothing.
 */
package com.ixsanex.ixsanex.view.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.tutorial.fragment.TutorialFragmentIxsanex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device tutorial: its pages one by one, and where Done leads. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest extends EntryTestBase {

    private static TutorialActivity tutorial(Config.SELECTED_DEVICE_TYPE device, boolean fromProfile) {
        Intent start = new Intent().putExtra(TutorialActivity.STRIDE_TYPE, device.ordinal())
                .putExtra(TutorialFragmentIxsanex.COME_FROM_PROFILE, fromProfile);
        // setup() takes the activity through create, start and resume, so the first page is
        // already showing when it is returned.
        return Robolectric.buildActivity(TutorialActivity.class, start).setup().get();
    }

    /**
     * Only the resumed fragment counts, since pages left behind may still sit in the fragment
     * manager; if none is resumed, reading its view throws instead of failing an assertion.
     */
    private static String shownTitle(TutorialActivity tutorial) {
        TutorialFragmentIxsanex page = (TutorialFragmentIxsanex) tutorial.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f.isResumed()).findFirst().orElse(null);
        return ((TextView) page.getView().findViewById(R.id.lblTutorialTitle)).getText().toString();
    }

    @Test
    public void setUpTutorialPagesThroughToMemberHome() {
        TutorialActivity tutorial = tutorial(Config.SELECTED_DEVICE_TYPE.SPUR, false);
        Button next = tutorial.findViewById(R.id.btnTutorialNext);

        assertEquals(tutorial.getString(R.string.tutorial_spur0), shownTitle(tutorial));
        next.performClick();
        // The page change does not land within the click, so the title is polled; the label names
        // the page in a failure.
        waitUntil("page 2", () -> tutorial.getString(R.string.tutorial_spur1).equals(shownTitle(tutorial)));
        next.performClick();
        waitUntil("page 3", () -> tutorial.getString(R.string.tutorial_spur2).equals(shownTitle(tutorial)));
        // On the last page the button reads Done, and no activity has been started yet.
        assertEquals(tutorial.getString(R.string.done), next.getText().toString());
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        next.performClick();
        // nextScreen comes from EntryTestBase and yields the Intent the tutorial started when Done
        // was pressed.
        Intent home = nextScreen(tutorial);
        assertEquals(HomeMemberActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("FROM_TUTORIAL", false));
    }

    @Test
    public void tutorialFromProfileClosesWhenDone() {
        TutorialActivity tutorial = tutorial(Config.SELECTED_DEVICE_TYPE.SCALE, true);
        Button next = tutorial.findViewById(R.id.btnTutorialNext);

        assertEquals(tutorial.getString(R.string.tutorial_sense0), shownTitle(tutorial));
        // Two clicks reach the last page and the third is Done; the pages are not waited for,
        // because only the outcome is checked.
        next.performClick();
        next.performClick();
        next.performClick();

        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }
}
