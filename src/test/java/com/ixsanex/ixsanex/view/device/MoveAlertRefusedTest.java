/*
 * Drives the move-alert screen against a FakeSpark that changes only its answer to one kind of
 * command, then checks four outcomes together. Those outcomes are the failure dialog's title, the
 * command the tracker received, the screen still on the fragment stack, and no move alert kept for
 * the account. Logging in and pairing come first; only then is the home activity built and the
 * screen opened from its Devices menu.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Devices, Move alert, 2 h, Save on a Spark that refuses the move alert (0x25 answered with its
 * error frame): the app says the setting failed, stays on the screen, and keeps the old setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveAlertRefusedTest extends DeviceTestBase {

    @Test
    public void aRefusedMoveAlertShowsTheFailure() throws Exception {
        // the goals a member has from sign-up on (the Spark's dashboard shows the sleep goal)
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SPARK).setSleepTimeGoal(480f);
        // The anonymous subclass keeps every other behaviour of the fake and replaces the answer
        // to a single command.
        FakeSpark spark = new FakeSpark(application, false, "SPK24A0001234") {
            @Override
            protected void onCommand(byte[] c) {
                // Only the first byte is checked, so any command of that kind gets the refusal.
                // Every other command, including those sent while pairing, keeps the fake's usual
                // answer.
                if (c[0] == 0x25) {
                    send(NOTIFY, frame(0xA5, 16));
                } else {
                    super.onCommand(c);
                }
            }
        };
        pair(spark);

        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        // openFromDevicesMenu returns the view of the screen found under the given tag, which the
        // clicks below act on.
        View screen = openFromDevicesMenu(home, R.string.move_alert, MoveAlertFragment.TAG_LOG);
        // 2 h from 09:00: the stop time moves to 11:00
        ((ViewGroup) screen.findViewById(R.id.linearLayoutDuration)).getChildAt(2).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        // The dialog appears asynchronously after Save, so the test polls for it instead of
        // reading it straight after the click.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        TextView title = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textTitle);
        assertEquals(application.getString(R.string.dialog_setting_device_title), title.getText().toString());
        // The move alert was sent before it was refused; the message lists everything the fake
        // received if the prefix is not found.
        assertTrue(spark.received().toString(), spark.received().stream().anyMatch(c -> c.startsWith("2509001100FF78")));
        // The fragment is still found under its tag, so the refusal did not close the screen.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(MoveAlertFragment.TAG_LOG));
        // The account must hold the key with a JSON null. If the key were missing, get would
        // return null and this line would throw instead of asserting.
        assertTrue(String.valueOf(account().get("moveAlert")), account().get("moveAlert").isJsonNull());
    }
}
