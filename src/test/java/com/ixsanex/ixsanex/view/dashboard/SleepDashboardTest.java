/*
 * Tests the sleep screens on a fixed phone-sized screen. storeLastNight writes one automatic night
 * through the same DAO calls a tracker sync uses. The sleep tile on the Spur dashboard opens the
 * sleep summary, and a tap on its log opens sleep quality. top reads whichever fragment holds the
 * home's content frame, and each test checks the figures that the stored 90 five-minute samples
 * imply.
 */
package com.ixsanex.ixsanex.view.dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.SleepDAO;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.SleepData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Last night's sleep, stored the way a tracker sync stores it, on the sleep summary and the
 * sleep quality screens opened from the Spur dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SleepDashboardTest extends DashboardTestBase {

    /**
     * Keeps the last two decimal digits, zero-padded: 7 gives 07, and a four-digit year gives its
     * final two digits.
     */
    private static String bcd(int value) {
        return String.format("%02d", value % 100);
    }

    /**
     * One night from 23:00 yesterday, 90 five-minute samples (7 h 30): 2 light, 2 deep,
     * 2 restless, 60 deep, 24 light, in the tracker's newer record format ("53...").
     */
    private static void storeLastNight() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -1);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // The record starts with the fixed prefix, then the start date as two-digit year, month
        // and day, the 230000 start time and one more fixed byte; the samples follow at two hex
        // digits each.
        StringBuilder record = new StringBuilder("530000")
                .append(bcd(start.get(Calendar.YEAR))).append(bcd(start.get(Calendar.MONTH) + 1))
                .append(bcd(start.get(Calendar.DATE))).append("230000").append("5A");
        // Each pair is a run length and the sample byte repeated that many times; the lengths add
        // up to 90.
        int[][] runs = {{2, 0x32}, {2, 0x0A}, {2, 0x6E}, {60, 0x0A}, {24, 0x32}};
        for (int[] run : runs) {
            for (int i = 0; i < run[0]; i++) {
                record.append(String.format("%02X", run[1]));
            }
        }
        // Cloning leaves start unchanged; 450 minutes later the end is 06:30 today.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 450);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        SleepData night = new SleepData();
        night.setStartDate(iso.format(start.getTime()));
        night.setEndDate(iso.format(end.getTime()));
        night.setDuration(450);
        night.setSleepData(record.toString());
        night.setSleepMode(SleepMode.Auto);
        night.setIsDelete(false);
        List<SleepData> nights = new ArrayList<>();
        nights.add(night);
        // As BaseTrackerSyncController.saveTrackerData stores a synced night.
        List<SleepData> stored = new SleepDAO().processConflictingSleepData(nights);
        new FitnessDAO().processUpdatingSleepInFitnessData(stored);
    }

    private static Fragment top(HomeMemberActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View openSleepSummary(HomeMemberActivity home) {
        dashboard(home, 0, SpurDashboardFragment.class).getView()
                .findViewById(R.id.item_sleep_duration).findViewById(R.id.mainViewGroup).performClick();
        idle();
        Fragment summary = top(home);
        // On failure the message names whatever fragment is on top instead.
        assertTrue(String.valueOf(summary), summary instanceof SleepSummaryFragment);
        return summary.getView();
    }

    @Test
    public void sleepSummaryShowsTodaysShareOfLastNightAgainstTheGoal() {
        login("AX-H100");
        storeLastNight();
        View summary = openSleepSummary(startHome());

        assertEquals("Today", text(summary, R.id.lblDate));
        // The night is split at midnight: 06:30 of it belongs to today.
        assertEquals("6 hr 30 min", text(summary, R.id.lblAverageValue));
        // The goal is the 480-minute sleep goal that login sets; today's 390 minutes, from
        // midnight to 06:30, are 81.25 % of it, shown as 81.
        View goal = summary.findViewById(R.id.sleepGoal);
        assertEquals("8 hr 0 min", text(goal, R.id.lblGoal));
        assertEquals("81", text(goal, R.id.lblItemValue));
        List<String> logs = texts(summary.findViewById(R.id.sleepLogsGroup));
        // The log keeps the whole night, 23:00 to 06:30 and 7 h 30, not only today's share.
        assertTrue(logs.toString(), logs.contains("11:00 PM - 06:30 AM"));
        assertTrue(logs.toString(), logs.contains("7 hr 30 min"));
    }

    @Test
    public void sleepLogOpensQualityWithTheNightsStages() {
        login("AX-H100");
        storeLastNight();
        HomeMemberActivity home = startHome();
        RecyclerView logs = openSleepSummary(home).findViewById(R.id.sleepLogsGroup);
        // The only stored night is the log's first row.
        logs.getChildAt(0).performClick();
        idle();

        Fragment quality = top(home);
        assertTrue(String.valueOf(quality), quality instanceof SleepQualityFragment);
        View page = quality.getView();
        // The quality page covers the whole night, 23:00 to 06:30 and 450 minutes; the 68%
        // efficiency expected further down is 310 / 450 = 68.9 % with the fraction dropped, not
        // rounded.
        assertEquals("11:00 PM", text(page, R.id.lblStartDate));
        assertEquals("06:30 AM", text(page, R.id.lblEndDate));
        assertEquals("7 hr 30 min", text(page, R.id.lblDurationValue));
        // 62 deep samples (5 min each), 26 light, 2 restless; an automatic night has no onset.
        assertEquals("5 hr 10 min", text(page.findViewById(R.id.viewGroupQuality2), R.id.lblItemUnit));
        assertEquals("2 hr 10 min", text(page.findViewById(R.id.viewGroupQuality3), R.id.lblItemUnit));
        assertEquals("10 min", text(page.findViewById(R.id.viewGroupQuality4), R.id.lblItemUnit));
        assertEquals("--", text(page.findViewById(R.id.viewGroupQuality), R.id.lblItemUnit));
        // Efficiency is the deep share: 310 of 450 minutes.
        assertEquals("68%", text(page, R.id.lblEfficiencyValue));
    }
}
