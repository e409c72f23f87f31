/*
 * Exercises the Spur's heart-rate measurement through the home activity, using a FakeSpur that
 * replays a list of pulses and records the commands it receives. Each test logs in, pairs the fake
 * and sets pulses, then drives the screen until the first pulse shows live. It then advances the
 * main looper five minutes so the measurement can end and waits for the result fragment. Checks
 * read the result screen, the fake's stored resting rate and received commands, the local
 * HeartRateData table, or the backend's stored JSON. One test first seeds yesterday's daily
 * aggregate, so the app prompts before keeping today's rate and then compares the two.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpur;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.HeartRateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Devices, Measure heart rate, Next on a Spur: the live reading shows while the tracker measures;
 * after the five minutes the lowest sample is the resting heart rate, shown on the result screen
 * (under its History and Measure again buttons),
 * written back to the tracker and kept by the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureHeartRateTest extends DeviceTestBase {

    @Test
    public void spurMeasuresTheRestingHeartRate() throws Exception {
        // the goals a member has from sign-up on (the Spur's menu shows the sleep goal)
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SPUR).setSleepTimeGoal(480f);
        FakeSpur spur = new FakeSpur(application);
        pair(spur);
        int[] pulses = new int[24];
        // 72 - i % 7 cycles 72, 71, ..., 66 and back to 72. The lowest of the 24 pulses, and so
        // the expected resting rate, is 66.
        for (int i = 0; i < pulses.length; i++) {
            pulses[i] = 72 - i % 7;
        }
        spur.setPulses(pulses);

        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        // 72 bpm is the first pulse, from i = 0.
        measureUntil(home, "72 bpm");
        // the five minutes of the measurement
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on the backend's stored JSON as well keeps the assertions below from
                // racing the save.
                return home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment") != null
                        && backend.storeJson().contains("\"heartRate\":66");
            }
        });

        View result = home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment").getView();
        assertEquals("66", ((TextView) result.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals("History", ((TextView) result.findViewById(R.id.leftButtonBottom)).getText().toString());
        assertEquals("Measure again", ((TextView) result.findViewById(R.id.rightButtonBottom)).getText().toString());
        // The same 66 was also written back to the fake Spur.
        assertEquals(66, spur.getRestingHeartRate());
        // The first command the phone sent begins with 20; on failure the message lists every
        // received command.
        assertTrue(spur.received().toString(), spur.received().get(0).startsWith("20"));
    }

    /**
     * The Spur's record of a measurement holds 12 samples a packet, the first stamped two minutes
     * after the packet's time and each next one 10 seconds earlier: the phone keeps them so.
     */
    @Test
    public void spurKeepsTheMeasurementsSamplesTenSecondsApart() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SPUR).setSleepTimeGoal(480f);
        FakeSpur spur = new FakeSpur(application);
        pair(spur);
        // Twelve pulses fill exactly one packet.
        spur.setPulses(72, 71, 70, 69, 68, 67, 66, 67, 68, 69, 70, 71);

        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        measureUntil(home, "72 bpm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment") != null;
            }
        });

        // 12 samples 10 seconds apart: 110 seconds from the first to the last
        List<HeartRateData> kept = new HeartRateDAO().doSelectDB("SELECT * FROM HeartRateData ORDER BY Date", null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        // The Z pattern reads the stored numeric zone offset, so the difference is the real gap in
        // milliseconds: 11 gaps of 10 s give 110 s.
        long span = format.parse(kept.get(kept.size() - 1).getDate()).getTime() - format.parse(kept.get(0).getDate()).getTime();
        // Size and span are joined into one string so a failure shows both at once.
        assertEquals("12 110", kept.size() + " " + span / 1000);
    }

    /**
     * Right after login the tracker has no MAC address, so the measurement first finds the Spur
     * by a scan, while the screen's first Bluetooth check sets the scan filter again on the main
     * thread.
     */
    @Test
    public void spurMeasuresOnTheFirstTryAfterLogin() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SPUR).setSleepTimeGoal(480f);
        FakeSpur spur = new FakeSpur(application);
        // as login leaves the tracker: the backend keeps no MAC address, so the app looks for it
        pair(spur).setId(null);
        // Three pulses are enough, because this test stops once the live reading shows.
        spur.setPulses(72, 70, 68);

        measureUntil(Robolectric.buildActivity(HomeMemberActivity.class).setup().get(), "72 bpm");
        // the measurement started on the Spur
        assertTrue(spur.received().toString(), spur.received().toString().contains("1901"));
    }

    /**
     * Yesterday's resting heart rate was 80; today's 66, kept over it, reads as an improvement.
     */
    @Test
    public void aLowerRestingHeartRateThanYesterdaysShowsTheImprovement() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SPUR).setSleepTimeGoal(480f);
        FakeSpur spur = new FakeSpur(application);
        pair(spur);
        spur.setPulses(72, 70, 68, 66);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A day-unit aggregate dated yesterday in yyyy-MM-dd gives the app a previous resting rate
        // of 80 to compare with 66.
        AggHeartRateData kept = new AggHeartRateData();
        kept.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday.getTime()));
        kept.setHeartRate(80);
        kept.setTimeUnit(TimeUnit.Day);
        ArrayList<AggHeartRateData> days = new ArrayList<>();
        days.add(kept);
        new AggHeartRateDAO().insertMultipleAggHeartRateData(days);

        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        measureUntil(home, "72 bpm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the prompt about the kept rate; the result text is awaited separately
                // after it is answered.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Replace: today's 66 is kept
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring non-empty bottom text, not just the fragment, waits until the
                // comparison text has actually been set.
                return home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment") != null
                        && ((TextView) home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment").getView()
                        .findViewById(R.id.lblBottomBody)).getText().length() > 0;
            }
        });

        View result = home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment").getView();
        // The expected text is built from the same string resource filled with 66 and rendered
        // through fromHtml, so the displayed text is compared, not markup or wording copied into
        // the test.
        assertEquals(GeneralUtil.fromHtml(MessageFormat.format(application.getString(R.string.rhr_results_improve_content), 66)).toString(),
                ((TextView) result.findViewById(R.id.lblBottomBody)).getText().toString());
    }
}
