/*
 * Checks the history hub: the History menu opens it on the steps page, and each item of its slider
 * opens its own page in the data container. clickItem moves the slider to an item, clicks that
 * item's fragment and returns whatever page then fills the container; describe turns a page into
 * the goal-type name or the class name, for comparison. The tests cover the item order for a basic
 * tracker, and how a different tracker together with an HLS profile puts other pages first.
 */
package com.ixsanex.ixsanex.view.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IntensityMins.IntensityMinsFragment;
import com.ixsanex.ixsanex.view.hls.HistoryHLSFragment;
import com.ixsanex.ixsanex.view.vo2max.Vo2MaxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The history hub: the History menu opens it on the steps history, and its slider offers the
 * metrics of the member's tracker, each item opening its own page in the data container.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends HistoryTestBase {

    /** Clicks slider item i and returns the page then shown. */
    private Fragment clickItem(HistoryFragment hub, int i) {
        // Moves the slider without animation (false), so the item is current straight after idle.
        ViewPager slider = hub.getView().findViewById(R.id.viewPagerHistorySlider);
        slider.setCurrentItem(i, false);
        idle();
        // The slider keeps views only for pages near the current one, so an item must match the
        // "pageNumber" argument and also have a view before it can be clicked.
        for (Fragment item : hub.getChildFragmentManager().getFragments()) {
            if (item.getArguments().getInt("pageNumber") == i && item.getView() != null) {
                item.getView().performClick();
                waitFor(() -> historyPage() != null);
                return historyPage();
            }
        }
        // Reached when no loaded item matches i, for example when the slider has fewer items.
        throw new AssertionError("no slider item " + i);
    }

    private static String describe(Fragment page) {
        if (page instanceof HistoryFitnessFragment) {
            // Fitness pages share one class, so the goal-type ordinal in their arguments tells
            // them apart; every other page is named by its class.
            return UserGoalsType.values()[page.getArguments().getInt(HistoryFitnessFragment.HISTORY_MENU_TYPE)].name();
        }
        return page.getClass().getSimpleName();
    }

    @Test
    public void historyMenuOpensTheStepsHistory() {
        login(GLO);
        startHome();

        home.findViewById(R.id.lblMenuHistory).performClick();
        waitFor(() -> historyPage() != null);

        assertEquals("Steps", describe(historyPage()));
        // The title is upper-cased before comparing, so the capitalisation of its text does not
        // matter.
        assertEquals("HISTORY", text(home.findViewById(R.id.frame_home_member_content), R.id.lblHeaderTitle).toUpperCase());
    }

    @Test
    public void eachSliderItemOpensItsMetricPage() {
        login(GLO);
        startHome();
        HistoryFragment hub = openHistory(UserGoalsType.Steps.ordinal(), "2024-03-13");

        List<String> pages = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pages.add(describe(clickItem(hub, i)));
        }
        // The fixed order for this tracker with no HLS profile; Steps sits at index 4.
        assertEquals("[HistoryBGMFragment, IntensityMinsFragment, WORKOUT, HR, Steps, Calories,"
                + " ActivityTime, Distance, Weight, SleepTime]", pages.toString());
    }

    @Test
    public void trackerAndHlsDecideTheFirstItems() {
        login(SPARK_PLUS);
        // The HLS profile with an activation key goes into the cache before the home starts, so
        // the slider is built with the HLS page first.
        HLSProfile hls = new HLSProfile();
        hls.setActivationKey("key-1");
        IxsanexCache.getInstance().setHLSProfile(hls);
        startHome();
        HistoryFragment hub = openHistory(UserGoalsType.Steps.ordinal(), "2024-03-13");

        assertTrue(clickItem(hub, 0) instanceof HistoryHLSFragment);
        assertTrue(clickItem(hub, 1) instanceof Vo2MaxFragment);
        assertTrue(clickItem(hub, 2) instanceof IntensityMinsFragment);
        // The extra leading items push Steps from index 4 to index 5.
        assertEquals("Steps", describe(clickItem(hub, 5)));
    }
}
