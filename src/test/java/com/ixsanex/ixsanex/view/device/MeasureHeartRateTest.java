package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
        for (int i = 0; i < pulses.length; i++) {
            pulses[i] = 72 - i % 7;
        }
        spur.setPulses(pulses);

        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        measureUntil(home, "72 bpm");
        // the five minutes of the measurement
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment") != null
                        && backend.storeJson().contains("\"heartRate\":66");
            }
        });

        View result = home.getSupportFragmentManager().findFragmentByTag("MeasureHRResultFragment").getView();
        assertEquals("66", ((TextView) result.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals("History", ((TextView) result.findViewById(R.id.leftButtonBottom)).getText().toString());
        assertEquals("Measure again", ((TextView) result.findViewById(R.id.rightButtonBottom)).getText().toString());
        assertEquals(66, spur.getRestingHeartRate());
        assertTrue(spur.received().toString(), spur.received().get(0).startsWith("20"));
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
        spur.setPulses(72, 70, 68);

        measureUntil(Robolectric.buildActivity(HomeMemberActivity.class).setup().get(), "72 bpm");
        // the measurement started on the Spur
        assertTrue(spur.received().toString(), spur.received().toString().contains("1901"));
    }
}
