/*
 * Drives the Spur dashboard page of the member home under Robolectric: each test logs in, starts
 * the home, clicks one card and checks which fragment now fills the home's content frame. The
 * dashboard, login and idle helpers come from DashboardTestBase, and top reads the frame only
 * after idle() has let the click's work run. The workout test stores a workout in the local
 * database before the home starts, because the card it clicks must already be visible.
 */
package com.ixsanex.ixsanex.view.dashboard;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.workout.WorkoutSummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.UserGoalsType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Spur dashboard's cards open their screens over the member home.
 */
@RunWith(RobolectricTestRunner.class)
public class SpurDashboardFragmentTest extends DashboardTestBase {

    private View openSpurDashboard(HomeMemberActivity home) {
        return dashboard(home, 0, SpurDashboardFragment.class).getView();
    }

    /**
     * Whatever fragment currently sits in the home's content frame, or null if there is none;
     * callers read it only after idle().
     */
    private static Fragment top(HomeMemberActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
    }

    @Test
    public void stepsCardOpensStepsHistory() {
        login("AX-H100");
        HomeMemberActivity home = startHome();
        openSpurDashboard(home).findViewById(R.id.workout_steps).performClick();
        idle();
        Fragment shown = top(home);
        // String.valueOf puts the actual fragment, or "null", into the failure message.
        assertTrue(String.valueOf(shown), shown instanceof HistoryFragment);
        // The history screen must open for steps: its argument holds the enum's ordinal, not its
        // name.
        assertEquals(UserGoalsType.Steps.ordinal(), shown.getArguments().getInt("HISTORY_TYPE_KEY"));
        assertEquals(HomeMemberActivity.MenuType.History, home.getCurrentMenu());
    }

    @Test
    public void sleepCardOpensSleepSummary() {
        login("AX-H100");
        HomeMemberActivity home = startHome();
        // The click goes to the mainViewGroup inside the sleep item, not to the item view itself.
        openSpurDashboard(home).findViewById(R.id.item_sleep_duration).findViewById(R.id.mainViewGroup).performClick();
        idle();
        assertTrue(String.valueOf(top(home)), top(home) instanceof SleepSummaryFragment);
    }

    @Test
    public void workoutCardOpensWorkoutSummary() {
        login("AX-H100");
        WorkoutData workout = new WorkoutData();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        // Today at 09:00, with minutes and seconds left as they are now, formatted as local time
        // with no zone.
        workout.setStartDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(start.getTime()));
        workout.setDuration(1800);
        workout.setSteps(3000);
        workout.setIsDelete(false);
        workout.setToDisplay(true);
        List<WorkoutData> workouts = new ArrayList<>();
        workouts.add(workout);
        // Stored before startHome so the dashboard finds a workout for today; the server test
        // shows that without one the card starts GONE.
        new WorkoutDAO().insertMultipleWorkoutData(workouts, true);

        HomeMemberActivity home = startHome();
        View card = openSpurDashboard(home).findViewById(R.id.workout_duration);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        idle();
        assertTrue(String.valueOf(top(home)), top(home) instanceof WorkoutSummaryFragment);
    }
}
