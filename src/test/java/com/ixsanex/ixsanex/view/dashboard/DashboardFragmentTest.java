package com.ixsanex.ixsanex.view.dashboard;

import android.view.View;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.FitnessData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tracker dashboard (Spark, Glo...) on the member home: the day's stored activity, paging
 * back a day, and the prompt for a member with no tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest extends DashboardTestBase {

    private static String day(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    private static FitnessData dayData(String date, int steps, int calories) {
        FitnessData data = new FitnessData();
        data.setDate(date);
        data.setSteps(steps);
        data.setCalories(calories);
        data.setTimeUnit(TimeUnit.Day);
        return data;
    }

    @Test
    public void showsTodaysStoredStepsAndThePreviousDayOnTheLeftArrow() {
        login("AX-H200-01");
        List<FitnessData> stored = new ArrayList<>();
        stored.add(dayData(day(0), 8421, 1900));
        stored.add(dayData(day(1), 5000, 1700));
        new FitnessDAO().insertMultipleFitnessData(stored, true);

        HomeMemberActivity home = startHome();
        View page = dashboard(home, 0, DashboardFragment.class).getView();
        TextView date = page.findViewById(R.id.lblDate);
        assertEquals("Today", date.getText().toString());
        assertTrue(texts(page).toString(), texts(page).contains("8,421 steps"));
        assertFalse(page.findViewById(R.id.errorPrompt).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.btnDateLeftArrow).performClick();
        idle();
        assertEquals("Yesterday", date.getText().toString());
        assertTrue(texts(page).toString(), texts(page).contains("5,000 steps"));
        assertTrue(page.findViewById(R.id.btnDateRightArrow).isActivated());
    }

    @Test
    public void memberWithoutTrackerIsToldNoDeviceIsPaired() {
        login();
        HomeMemberActivity home = startHome();
        View page = dashboard(home, 0, DashboardFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorPrompt).getVisibility());
        assertEquals("No device paired yet", ((TextView) page.findViewById(R.id.lblErrorTitle)).getText().toString());
    }
}
