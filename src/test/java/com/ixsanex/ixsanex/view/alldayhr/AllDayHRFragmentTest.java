package com.ixsanex.ixsanex.view.alldayhr;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.WorkoutData;

@RunWith(RobolectricTestRunner.class)
public class AllDayHRFragmentTest extends HistoryTestBase {

    private static AllDayHRData day(String date, int min, int avg, int max) {
        AllDayHRData data = new AllDayHRData();
        data.setDate(date);
        data.setHeartRates(new ArrayList<>(Arrays.asList(min, avg, max, avg)));
        data.setMinHR(min);
        data.setAvgHR(avg);
        data.setMaxHR(max);
        data.setUserMaxHR(190);
        return data;
    }

    private static WorkoutData workout(String start) {
        WorkoutData w = new WorkoutData();
        w.setStartDate(start);
        w.setDuration(1800);
        w.setSteps(3000);
        w.setDistance(2.1f);
        w.setCalories(150);
        w.setActiveTime(30);
        w.setIsDelete(false);
        w.setAverageHR(110);
        return w;
    }

    @Test
    public void explore() {
        login(SPUR_PLUS);
        new AllDayHRDataDAO().insertMultipleAllDayHRData(new ArrayList<>(Arrays.asList(
                day("2024-03-13", 55, 72, 130), day("2024-03-12", 60, 75, 120))), true);
        new WorkoutDAO().insertMultipleWorkoutData(new ArrayList<>(Arrays.asList(
                workout("2024-03-13T08:00:00+0000"), workout("2024-03-12T08:00:00+0000"))), true);
        startHome();
        Bundle args = new Bundle();
        args.putString(AllDayHRFragment.RECORD_DATE, "2024-03-13");
        AllDayHRFragment page = open(new AllDayHRFragment(), AllDayHRFragment.TAG_LOG, args);
        waitFor(() -> false == false);
        System.out.println("TEXTS1 " + texts(page.getView()));
        page.getView().findViewById(R.id.btnDateLeftArrow).performClick();
        waitFor(() -> true);
        System.out.println("TEXTS2 " + texts(page.getView()));
        page.getView().findViewById(R.id.btnDateRightArrow).performClick();
        waitFor(() -> true);
        System.out.println("TEXTS3 " + texts(page.getView()));
        System.out.println("DIALOGS " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
