/*
 * Checks the weight trend that opens from a day's bar in the weight history. storeWeighings saves
 * sixteen daily weighings through WeightDAO. It also saves one day aggregate for the opened day,
 * so the history has a bar to tap. trendFromTheWeightBar opens the history, taps that bar, finds
 * the trend fragment by its tag and returns the log texts once they appear. One test reads the
 * rows in kilograms. The other sets the member's unit to pounds in IxsanexCache before anything
 * opens.
 */
package com.ixsanex.ixsanex.view.weight;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

/**
 * The weight trend of a member with a Sense scale, opened by tapping a day's bar in the weight
 * history: the weighings of the seven days up to that day, newest first, in the member's unit.
 * Sixteen daily weighings (1 to 16 March 2024, 72.0 kg going down 0.2 kg a day) are stored, so the
 * trend needs nothing from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighTrendFragmentTest extends HistoryTestBase {

    private void storeWeighings() {
        List<WeightData> list = new ArrayList<>();
        // Weighing i falls on day i + 1 at the same time, at 72 - 0.2 × i kg; for day 13, i = 12
        // gives 72 - 2.4 = 69.6.
        for (int i = 0; i < 16; i++) {
            WeightData w = new WeightData();
            w.setUserID(1001);
            w.setDate(String.format("2024-03-%02dT07:30:00", 1 + i));
            w.setWeight(72f - i * 0.2f);
            w.setWeightUnit("kg");
            w.setProductCode(SCALE);
            list.add(w);
        }
        new WeightDAO().insertMultipleWeightData(list, true);
        AggPhysicalHistory day = new AggPhysicalHistory();
        day.setDate("2024-03-13");
        day.setTimeUnit(TimeUnit.Day);
        // Matches the day-13 weighing, so the bar and the trend's first row agree.
        day.setWeight(69.6f);
        day.setWeightUnit("kg");
        new AggPhysicalHistoryDAO().insertMultiplePhysicalHistoryData(new ArrayList<>(Arrays.asList(day)), true);
    }

    /** Taps the weight bar of Wednesday 13 March and returns the trend's log texts. */
    private List<String> trendFromTheWeightBar() {
        startHome();
        openHistory(UserGoalsType.Weight.ordinal(), "2024-03-13");
        ViewGroup chart = historyPage().getView().findViewById(R.id.viewGroupChart);
        // Child id 3 is the opened day's bar, the fourth in a week that starts on Sunday.
        tap(chart.findViewById(3));
        WeighTrendFragment trend = (WeighTrendFragment) home.getSupportFragmentManager().findFragmentByTag(WeighTrendFragment.LOG_TAG);
        View logs = trend.getView().findViewById(R.id.weightLogsList);
        // The list is filled after the fragment shows, so this waits for its first texts.
        waitFor(() -> texts(logs).size() > 0);
        return texts(logs);
    }

    @Test
    public void theWeekUpToTheTappedDay() {
        login(GLO, SCALE);
        storeWeighings();

        List<String> logs = trendFromTheWeightBar();

        // Seven days, each a row of five texts: date, member name, device, time and weight.
        assertEquals(7 * 5, logs.size());
        assertEquals("[13 Mar 2024, Mia, Sense scale, 07:30 AM, 69.6 kg]", logs.subList(0, 5).toString());
        // Texts 30 to 34 form the seventh and oldest row, six days before the tapped day: 72 - 0.2
        // × 6 = 70.8.
        assertEquals("[07 Mar 2024, Mia, Sense scale, 07:30 AM, 70.8 kg]", logs.subList(30, 35).toString());
    }

    @Test
    public void weighingsShowInPounds() {
        IxsanexUser user = login(GLO, SCALE);
        user.setWeightUnit("lbs");
        // Storing the changed user in the cache before the trend opens is what makes it show
        // pounds.
        IxsanexCache.getInstance().setIxsanexUser(user);
        storeWeighings();

        List<String> logs = trendFromTheWeightBar();

        // 69.6 kg × 2.20462 ≈ 153.44, shown as "153.4 lb"; the unit set is "lbs", but the row
        // reads "lb".
        assertEquals("[13 Mar 2024, Mia, Sense scale, 07:30 AM, 153.4 lb]", logs.subList(0, 5).toString());
    }
}
