/*
 * Tests the goal pages reached from the account page's goals group. Steps, calories and distance
 * use the number-entry goal page; sleep and active time use the hours-and-minutes page. Each test
 * taps a goal row, changes the value, saves, and waits until the page closes. It then reads the
 * goal back from the device's stored user or the cache, and from the backend's stored account. The
 * refusal test instead checks that the rule dialogs appear and that the stored goals keep their
 * earlier values. The distance tests switch the member to inches to drive the mile conversion.
 */
package com.ixsanex.ixsanex.view.account.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ProfileChildItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The goal page (steps, calories, distance...) opened from the account page's Goals group. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGoalFragmentTest extends AccountTestBase {

    // goal rows of a member without tracker: Steps, Calories, Active time, Distance, Weight, Sleep
    private static final int STEPS = 0;
    /**
     * Child positions within group 1; they follow the order in the comment above only for a member
     * without a tracker.
     */
    private static final int CALORIES = 1;
    private static final int ACTIVE_TIME = 2;
    private static final int DISTANCE = 3;
    private static final int SLEEP = 5;

    /**
     * Taps the given row of the goals group and fails unless the number-entry goal page opened.
     */
    private ProfileGoalFragment openGoal(ProfileFragment profile, int row) {
        tapRow(profile, 1, row);
        ProfileGoalFragment page = shown(ProfileGoalFragment.class);
        assertNotNull(page);
        return page;
    }

    /**
     * Types the value, presses Save and runs queued main-thread work, so a refusal dialog is
     * already up on return; an accepted goal may still be uploading.
     */
    private void saveGoal(ProfileGoalFragment page, String value) {
        ((EditText) page.getView().findViewById(R.id.txtGoal)).setText(value);
        page.getView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The page closes asynchronously after Save, so tests poll for it to leave before reading
     * stored values.
     */
    private void waitUntilClosed() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(ProfileGoalFragment.class) == null;
            }
        });
    }

    /** Job: Goals -> Steps -> 12,000 -> Save: kept on the device, sent, shown in the goals list. */
    @Test
    public void stepsGoalIsStoredSentAndShown() throws Exception {
        ProfileFragment profile = openAccount();
        ProfileGoalFragment page = openGoal(profile, STEPS);
        assertEquals("Steps goal", text(page.getView(), R.id.lbl_header_title));
        saveGoal(page, "12000");
        waitUntilClosed();

        // The device copy is read through a fresh UserBuilder load, so the goal must have been
        // persisted, not only cached.
        assertEquals(12000f, new UserBuilder().loadIxsanexUser().getStepsGoal(), 0f);
        assertEquals(12000, storedAccount().getAsJsonObject("appUser").get("stepsGoal").getAsInt());
        ExpandableListView list = profile.getView().findViewById(R.id.expandableProfileListView);
        // The child at STEPS in group 1 is the steps row; its text must equal the cache's display
        // string for the steps goal.
        ProfileChildItem row = (ProfileChildItem) list.getExpandableListAdapter().getChild(1, STEPS);
        assertEquals(IxsanexCache.getInstance().getIxsanexUserGoalsForDisplay(activity, ixsanex.app.base.model.user.UserGoalsType.Steps) + "", row.getContent());
        // Grouping commas are removed first, so a display such as 12,000 still matches.
        assertEquals(true, row.getContent().replace(",", "").contains("12000"));
    }

    /** Job: Goals -> Sleep shows the 8 h goal; 7 h 30 min -> Save: stored and sent in minutes. */
    @Test
    public void sleepGoalShowsAndSavesHoursAndMinutes() throws Exception {
        ProfileFragment profile = openAccount();
        // The active time row opens the same hours-and-minutes page; reading 1 h 30 min there and
        // 8 h 0 min for sleep shows the page loads the goal of the row that opened it.
        tapRow(profile, 1, ACTIVE_TIME);
        ProfileSleepGoalFragment page = shown(ProfileSleepGoalFragment.class);
        assertEquals("1 h 30 min", picked(page));
        // Closing the page lets the sleep row open a fresh instance.
        back();

        tapRow(profile, 1, SLEEP);
        page = shown(ProfileSleepGoalFragment.class);
        assertEquals("8 h 0 min", picked(page));
        ((NumberPicker) page.getView().findViewById(R.id.numberPickerHrs)).setValue(7);
        ((NumberPicker) page.getView().findViewById(R.id.numberPickerMins)).setValue(30);
        page.getView().findViewById(R.id.btnSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(ProfileSleepGoalFragment.class) == null;
            }
        });

        // The goal is stored in minutes: 7 h 30 min gives 7 * 60 + 30 = 450.
        assertEquals(450f, new UserBuilder().loadIxsanexUser().getSleepTimeGoal(), 0f);
        assertEquals(450, storedAccount().getAsJsonObject("appUser").get("sleepTimeGoal").getAsInt());
    }

    /**
     * Joins the two pickers' values into the test's expected text; for example, hours 8 and
     * minutes 0 give 8 h 0 min.
     */
    private static String picked(ProfileSleepGoalFragment page) {
        return ((NumberPicker) page.getView().findViewById(R.id.numberPickerHrs)).getValue() + " h "
                + ((NumberPicker) page.getView().findViewById(R.id.numberPickerMins)).getValue() + " min";
    }

    /** Rules: a goal of 0 and a calorie goal not above the BMR are refused; nothing is saved. */
    @Test
    public void goalsOutsideTheRulesAreRefused() throws Exception {
        ProfileFragment profile = openAccount();
        ProfileGoalFragment page = openGoal(profile, STEPS);
        saveGoal(page, "0");
        assertEquals(application.getString(R.string.dialog_set_goal_min_title), dialogTitle());
        // The min-goal dialog is dismissed so it cannot be read as the title in the calorie check
        // below.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        back();

        // The calorie goal is typed as exactly the BMR, which the rule refuses because the goal
        // must be above it.
        int bmr = GeneralUtil.getInstance().getBMR();
        page = openGoal(profile, CALORIES);
        saveGoal(page, Integer.toString(bmr));
        assertEquals(application.getString(R.string.dialog_set_goal_cal_invalid_title), dialogTitle());
        // The refused value stays in the field; it is compared with grouping commas removed.
        assertEquals(Integer.toString(bmr), text(page.getView(), R.id.txtGoal).replace(",", ""));

        JsonObject stored = storedAccount().getAsJsonObject("appUser");
        // The earlier steps and calorie goals are unchanged on the backend and in the cache, so
        // neither refusal saved anything.
        assertEquals(10000, stored.get("stepsGoal").getAsInt());
        assertEquals(1800, stored.get("burntCaloriesGoal").getAsInt());
        assertEquals(10000f, IxsanexCache.getInstance().getIxsanexUser().getStepsGoal(), 0f);
    }

    /** Rule: a member who uses inches enters the distance goal in miles; it is kept in km. */
    @Test
    public void distanceGoalInMilesIsKeptInKilometres() throws Exception {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        // Setting the height unit to inch in the cache makes the goal page show and read distances
        // in miles.
        user.setHeightUnit("inch");
        IxsanexCache.getInstance().setIxsanexUser(user);
        ProfileFragment profile = openAccount();
        ProfileGoalFragment page = openGoal(profile, DISTANCE);
        // the stored 6 km shows in miles
        assertEquals(String.format("%,.2f", GeneralUtil.convertKmToMile(6f)), text(page.getView(), R.id.txtGoal));
        // The five miles are converted on save and kept as about 8.05 km, which both stored copies
        // must match within 0.01.
        saveGoal(page, "5");
        waitUntilClosed();

        assertEquals(8.05f, IxsanexCache.getInstance().getIxsanexUser().getDistanceGoal(), 0.01f);
        assertEquals(8.05f, storedAccount().getAsJsonObject("appUser").get("distanceGoal").getAsFloat(), 0.01f);
    }

    /** Rule: with no distance goal, a member who uses inches sees the 6 km default in miles. */
    @Test
    public void unsetDistanceGoalShowsTheDefaultInMiles() throws Exception {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        user.setHeightUnit("inch");
        // A goal of zero counts as unset, so the page falls back to the 6 km default, shown
        // converted to miles with two decimals.
        user.setDistanceGoal(0f);
        IxsanexCache.getInstance().setIxsanexUser(user);
        ProfileGoalFragment page = openGoal(openAccount(), DISTANCE);
        assertEquals(String.format("%,.2f", GeneralUtil.convertKmToMile(6f)), text(page.getView(), R.id.txtGoal));
    }

    /** Job: Goals -> Distance -> 62.5 km -> Save: kept as typed (the mile limit is not applied). */
    @Test
    public void decimalDistanceGoalInKilometresIsKeptAsTyped() throws Exception {
        ProfileGoalFragment page = openGoal(openAccount(), DISTANCE);
        // With the default unit the typed value is kilometres, and 62.5 is stored unchanged.
        saveGoal(page, "62.5");
        waitUntilClosed();

        assertEquals(62.5f, storedAccount().getAsJsonObject("appUser").get("distanceGoal").getAsFloat(), 0.001f);
    }
}
