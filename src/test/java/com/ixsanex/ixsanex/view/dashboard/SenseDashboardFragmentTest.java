/*
 * Tests the scale dashboard, page 1 of the home, for a member logged in with only the AW-S100
 * scale. weighIn builds an 08:00 weigh-in a given number of days back. senseDashboardAfterWeighIns
 * stores one from today and one from 3 days ago before starting the home. The tests compare the
 * shown texts with the weights, changes, goal and body figures those readings yield.
 */
package com.ixsanex.ixsanex.view.dashboard;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.dashboard.fragment.SenseDashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.weight.WeighTrendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Sense (scale) dashboard of a member whose only device is the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class SenseDashboardFragmentTest extends DashboardTestBase {

    private static WeightData weighIn(int daysBack, float kg, float bodyFat) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, -daysBack);
        when.set(Calendar.HOUR_OF_DAY, 8);
        WeightData data = new WeightData();
        // as the weigh-in keeps the member's own: under the user ID, with no account ID
        data.setUserID(1001);
        // The date carries its zone offset in the default zone the base class sets, so 0 days back
        // is today locally.
        data.setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(when.getTime()));
        data.setWeight(kg);
        data.setBodyFat(bodyFat);
        data.setMuscleMass(38.5f);
        data.setProductCode("AW-S100");
        return data;
    }

    private View senseDashboardAfterWeighIns() {
        List<WeightData> stored = new ArrayList<>();
        stored.add(weighIn(0, 72.4f, 24.3f));
        stored.add(weighIn(3, 73.0f, 25.0f));
        new WeightDAO().insertMultipleWeightData(stored, true);
        HomeMemberActivity home = startHome();
        return dashboard(home, 1, SenseDashboardFragment.class).getView();
    }

    @Test
    public void showsLatestWeightWithChangeGoalAndBodyComposition() {
        // The change is 72.4 - 73.0 = -0.6 kg, 60.0 kg is the weight goal that login sets, and
        // 38.5 is the muscle mass every weigh-in carries; the first-weight hint stays away because
        // weigh-ins exist.
        login("AW-S100");
        List<String> shown = texts(senseDashboardAfterWeighIns());
        String all = shown.toString();
        assertTrue(all, shown.contains("Today"));
        assertTrue(all, shown.contains("72.4 kg"));
        assertTrue(all, shown.contains("73.0 kg"));
        assertTrue(all, shown.contains("-0.6 kg"));
        assertTrue(all, shown.contains("60.0 kg"));
        assertTrue(all, shown.contains("24.3 %"));
        assertTrue(all, shown.contains("38.5 %"));
        assertFalse(all, shown.contains("Step on your scale to record your first weight."));
    }

    @Test
    public void weightTileBeforeTodaysWeighInOpensTheTrend() {
        // The member's current weight of 73.0 kg is the same as the only stored weigh-in, 3 days
        // back, which leaves today without one.
        login("AW-S100").setWeight(73.0f);
        List<WeightData> stored = new ArrayList<>();
        stored.add(weighIn(3, 73.0f, 25.0f));
        new WeightDAO().insertMultipleWeightData(stored, true);
        // the home's sync keeps the member's weight for today when today has no weigh-in
        GeneralUtil.getInstance().insertDailyWeight();
        HomeMemberActivity home = startHome();
        View page = dashboard(home, 1, SenseDashboardFragment.class).getView();

        page.findViewById(R.id.weightTab).performClick();
        idle();

        // the trend of today's week opens (the week's weighings come from the server)
        Fragment trend = home.getSupportFragmentManager().findFragmentByTag(WeighTrendFragment.LOG_TAG);
        assertTrue(texts(trend.getView()).contains(home.getString(R.string.weight_trends)));
    }

    @Test
    public void memberWeighingInPoundsSeesPounds() {
        login("AW-S100").setWeightUnit("lb");
        List<String> shown = texts(senseDashboardAfterWeighIns());
        String all = shown.toString();
        // 72.4 kg, the 73.0 kg before it, a 0.6 kg loss and the 60 kg goal.
        assertTrue(all, shown.contains("159.6 lb"));
        assertTrue(all, shown.contains("160.9 lb"));
        assertTrue(all, shown.contains("-1.3 lb"));
        assertTrue(all, shown.contains("132.3 lb"));
    }

    @Test
    public void leftArrowShowsTheWeighInBeforeWithItsOwnChange() {
        login("AW-S100");
        List<WeightData> older = new ArrayList<>();
        // Stored before the helper adds its two, so three weigh-ins exist, at 7, 3 and 0 days
        // back.
        older.add(weighIn(7, 74.1f, 25.6f));
        new WeightDAO().insertMultipleWeightData(older, true);
        View page = senseDashboardAfterWeighIns();

        // The left arrow moves to the previous weigh-in, 3 days back, not to yesterday. Its change
        // is measured against the one before it, 73.0 - 74.1 = -1.1 kg, and its own body fat of
        // 25.0 is shown.
        page.findViewById(R.id.btnDateLeftArrow).performClick();
        idle();
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        List<String> shown = texts(page);
        String all = shown.toString();
        // Three days back, the date label is the full date in dd MMM yyyy form.
        assertTrue(all, shown.contains(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(threeDaysAgo.getTime())));
        assertTrue(all, shown.contains("73.0 kg"));
        assertTrue(all, shown.contains("74.1 kg"));
        assertTrue(all, shown.contains("-1.1 kg"));
        assertTrue(all, shown.contains("25.0 %"));
    }
}
