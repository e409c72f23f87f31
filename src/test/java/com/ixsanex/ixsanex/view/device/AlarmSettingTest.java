/*
 * Adds and deletes alarms through the member home's Devices screens and checks where each alarm
 * lands: the FakeTracker's five slots, the IxsanexCache alarm list and the StandInRule backend
 * store. addAlarmAt builds the home, opens the alarm list and saves one alarm; addAlarm repeats
 * the add on a list that is already open. Neither helper waits after Save, so each test polls with
 * waitFor until the list and the backend store agree, and only then checks the tracker and the
 * cache.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.model.tracker.AlarmData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Setting an alarm from the Devices menu: the alarm goes to the tracker's first slot (the other
 * four written off), then into the cache and to the backend; without Bluetooth, nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest extends DeviceTestBase {

    @Test
    public void newAlarmIsWrittenToTheTrackerAndKept() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        final FakeTracker fake = new FakeTracker(application);
        // Paired before addAlarmAt builds the home, so the cache already holds the tracker when
        // the screens open.
        pair(fake);

        final Fragment alarms = addAlarmAt(7, 30);

        final RecyclerView list = alarms.getView().findViewById(R.id.alarmItemList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter and the backend store must show the alarm; the store is
                // searched as plain text for "07:30".
                return list.getAdapter().getItemCount() == 1 && backend.storeJson().contains("07:30");
            }
        });

        // slot 0: enabled, 07:30, every day; the rest written off
        assertEquals("00010730" + "01010101010101" + "000000", fake.getAlarm(0));
        for (int slot = 1; slot < 5; slot++) {
            // Each slot number is written as two digits, so slot 3 expects "03" followed only by
            // zeros.
            assertEquals("0" + slot + "000000" + "00000000000000" + "000000", fake.getAlarm(slot));
        }
        List<AlarmData> cached = IxsanexCache.getInstance().getAlarmDatas();
        assertEquals(1, cached.size());
        assertEquals("07:30", cached.get(0).getTime());
        // Only a non-empty label is required; its text is not checked.
        assertTrue(cached.get(0).getLabel().length() > 0);
    }

    @Test
    public void swipingAnAlarmLeftDeletesIt() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        final FakeTracker fake = new FakeTracker(application);
        pair(fake);
        Fragment alarms = addAlarmAt(7, 30);
        final RecyclerView list = alarms.getView().findViewById(R.id.alarmItemList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1 && backend.storeJson().contains("07:30");
            }
        });
        // The second alarm is added on the list that is already open, without rebuilding the home.
        addAlarm(alarms, 8, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2 && backend.storeJson().contains("08:00");
            }
        });

        // the finger drags the 07:30 row from its right edge to its left edge
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, row.getWidth() - 5, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, each a tenth of (width - 10), 10 ms apart. For a 1000-pixel row, x goes
            // 896, 797 and so on down to 5, and the up comes 110 ms after the down, at x = 5.
            float x = row.getWidth() - 5 - step * (row.getWidth() - 10) / 10f;
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 5, y, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The delete counts as finished only once it has also reached the backend store.
                return list.getChildCount() == 1 && !backend.storeJson().contains("07:30");
            }
        });

        // The remaining 08:00 alarm is now the one written to slot 0.
        assertEquals("00010800" + "01010101010101" + "000000", fake.getAlarm(0));
        assertEquals(1, IxsanexCache.getInstance().getAlarmDatas().size());
        assertEquals("08:00", IxsanexCache.getInstance().getAlarmDatas().get(0).getTime());
    }

    @Test
    public void withBluetoothOffNothingIsWritten() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        FakeTracker fake = new FakeTracker(application);
        pair(fake);
        // Bluetooth goes off after pairing, so the tracker is known to the app but cannot be
        // reached.
        shadowOf(adapter).setEnabled(false);

        Fragment alarms = addAlarmAt(7, 30);
        // Lets the save's dialog show before the latest alert dialog is read.
        ShadowLooper.idleMainLooper();

        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textContent);
        assertEquals(application.getString(R.string.dialog_turn_on_bluetooth), message.getText().toString());
        assertTrue(fake.received().isEmpty());
        assertTrue(IxsanexCache.getInstance().getAlarmDatas().isEmpty());
        assertEquals(0, ((RecyclerView) alarms.getView().findViewById(R.id.alarmItemList)).getAdapter().getItemCount());
    }

    /** Devices, Set alarm, add: the time set on the pickers, Save. Returns the alarm list screen. */
    private Fragment addAlarmAt(int hour, int minute) {
        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks below.
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        // The click goes to the label's parent, the menu row, not to the text view found by its
        // string.
        View menuLabel = viewWithText(home.getWindow().getDecorView(), application.getString(R.string.set_alarm));
        ((View) menuLabel.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        Fragment alarms = home.getSupportFragmentManager().findFragmentByTag("ALARM_FRAGMENT");
        // Returns right after Save; the caller does the waiting.
        addAlarm(alarms, hour, minute);
        return alarms;
    }

    /** On the alarm list screen: add, the time set on the pickers, Save. */
    private static void addAlarm(Fragment alarms, int hour, int minute) {
        alarms.getView().findViewById(R.id.imgBtnAdd).performClick();
        ShadowLooper.idleMainLooper();
        // The edit screen is found by its tag through the activity's fragment manager.
        View edit = alarms.requireActivity().getSupportFragmentManager().findFragmentByTag("ALARM_EDIT_FRAGMENT").getView();
        ((NumberPicker) edit.findViewById(R.id.numberPickerAlarmHour)).setValue(hour);
        ((NumberPicker) edit.findViewById(R.id.numberPickerAlarmMinute)).setValue(minute);
        edit.findViewById(R.id.btnSave).performClick();
    }
}
