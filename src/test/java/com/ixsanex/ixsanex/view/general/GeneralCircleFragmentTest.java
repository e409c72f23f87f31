/*
 * Checks the full-screen circle page in heart-rate mode and in firmware-update mode while
 * Bluetooth is off. The heart-rate test opens the page from the dashboard's heart-rate card,
 * checks the instruction texts, presses Next, and expects the page to close, a Bluetooth-off
 * dialog to appear and the cache's resume and busy flags to be restored. The firmware test sets
 * the preferences first, opens the information page the way the devices page does, starts the
 * update, and expects a stop-Bluetooth request to the notification service and both pages to
 * close. Logging in, the dashboard lookup and dialog detection come from DashboardTestBase.
 */
package com.ixsanex.ixsanex.view.general;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.NotificationService;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.DashboardTestBase;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen circle page in its heart-rate and firmware-update modes, on a phone whose
 * Bluetooth is off.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralCircleFragmentTest extends DashboardTestBase {

    /**
     * Returns null once the circle page has been removed, so it serves both to reach the page and
     * to prove that it closed.
     */
    private static GeneralCircleFragment circle(HomeMemberActivity home) {
        return (GeneralCircleFragment) home.getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG);
    }

    @Test
    public void heartRateCardShowsMeasuringStepsAndNextNeedsBluetooth() {
        login("AX-H100");
        HomeMemberActivity home = startHome();
        // No resting heart rate yet: the card opens the measuring instructions.
        dashboard(home, 0, SpurDashboardFragment.class).getView().findViewById(R.id.workout_hr).performClick();
        idle();

        GeneralCircleFragment circle = circle(home);
        assertNotNull(circle);
        // texts collects every visible label, including button captions such as "Next";
        // shown.toString() is the failure message.
        List<String> shown = texts(circle.getView());
        assertTrue(shown.toString(), shown.contains("Measure resting heart rate"));
        assertTrue(shown.toString(), shown.contains("Sit down and relax."));
        assertTrue(shown.toString(), shown.contains("What is resting heart rate?"));
        assertTrue(shown.toString(), shown.contains("Next"));

        // Pressing Next with Bluetooth off removes the page and raises the dialog; the cache is
        // left with app-resume true and busy false, so the home does not stay marked busy.
        circle.getView().findViewById(R.id.buttonBottom).performClick();
        idle();
        assertNull(circle(home));
        assertNotNull(dialogSaying(BLUETOOTH_OFF));
        assertTrue(IxsanexCache.getInstance().getAppResume());
        assertFalse(IxsanexCache.getInstance().getBusy());
    }

    @Test
    public void firmwareUpdateStopsTheBluetoothServiceAndClosesBothPagesWithoutBluetooth() {
        login("AX-H100");
        // The tracker was put into its update mode before: the update continues from there.
        IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updating);
        IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew("2.0.1");
        HomeMemberActivity home = startHome();
        Bundle args = new Bundle();
        args.putInt(GeneralLayoutInfoFragment.TAG_CIRCLE_TYPE, GeneralLayoutInfoFragment.GeneralInformationType.UPDATE_FIRMWARE.ordinal());
        // The tracker is passed as a Parcelable, which is why the current tracker is cast.
        args.putParcelable(GeneralLayoutInfoFragment.TAG_DEVICE, (Parcelable) IxsanexCache.getInstance().getCurrentTracker());
        // As the devices page opens it for the paired tracker.
        ViewUtils.addFragment(home, R.id.frame_home_member_content_full, new GeneralLayoutInfoFragment(), GeneralLayoutInfoFragment.TAG_LOG, false, args);
        idle();

        Fragment info = home.getSupportFragmentManager().findFragmentByTag(GeneralLayoutInfoFragment.TAG_LOG);
        List<String> shown = texts(info.getView());
        // The header joins the product code with the new version from the preferences.
        assertTrue(shown.toString(), shown.contains("AX-H100 - v2.0.1"));
        assertTrue(shown.toString(), shown.contains("Later"));
        // The bottom button, not "Later", starts the update, which opens the progress page.
        info.getView().findViewById(R.id.buttonBottom).performClick();
        idle();

        // The progress page stopped the app's own Bluetooth use before updating.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBundleExtra("BLE").getBoolean("STOPBLE"));
        // Without Bluetooth both the progress page and the information page close.
        assertNull(circle(home));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(GeneralLayoutInfoFragment.TAG_LOG));
        assertNotNull(dialogSaying(BLUETOOTH_OFF));
    }
}
