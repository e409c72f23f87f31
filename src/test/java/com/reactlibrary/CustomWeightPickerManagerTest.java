/*
 * Drives the weight picker's view manager as React Native would, under Robolectric. Each test
 * creates a picker, applies the same four props through setValue, switches units with
 * changeUnitToLb and reads the weight back through a callback or from the picker's text view.
 * Together the tests fix the pound value of a kilogram weight to one decimal, require the shown
 * text to update at once, and require the manager's unit switch and query to act on the picker
 * created last.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The weight picker component as React Native drives it: the picker is made, gets its four
 * props, is shown, and JavaScript reads the weight it shows or switches it to pounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomWeightPickerManagerTest {

    /**
     * The callbacks write this and the next assertion reads it straight away. The tests therefore
     * rely on the manager calling the callback before getWeightValue returns; otherwise this is
     * still null and toString throws.
     */
    private Object shown;

    @Test
    public void switchingToPoundsShowsTheWeightInPounds() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        CustomWeightPickerManager manager = new CustomWeightPickerManager();
        WeightPicker picker = manager.createViewInstance(new ThemedReactContext(reactContext, reactContext));

        // props in the order of the names array's use: initValue first, then isKg, isDark, isLanguageZh
        manager.setValue(picker, 2, 823);
        manager.setValue(picker, 1, 1);
        manager.setValue(picker, 3, 0);
        manager.setValue(picker, 4, 0);

        // The unit switch and the query go through the manager, not through the picker object, so
        // the manager must keep the picker it created.
        manager.changeUnitToLb();
        manager.getWeightValue(new Callback() {
            @Override
            public void invoke(Object... args) {
                shown = args[0];
            }
        });

        // the picker points at 82.3 kg for an initValue of 823, which is 181.4 lb
        assertEquals("181.4", shown.toString());
    }

    @Test
    public void shownPickerShowsItsInitialWeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWeightPickerManager manager = new CustomWeightPickerManager();
        WeightPicker picker = manager.createViewInstance(new ThemedReactContext(
                new ReactApplicationContext(activity.getApplication()), activity));
        manager.setValue(picker, 2, 823);
        manager.setValue(picker, 1, 1);
        manager.setValue(picker, 3, 0);
        manager.setValue(picker, 4, 0);

        // shown, and laid out again, a frame each pass (each leaves the weight where it is)
        ShadowChoreographer.setPaused(true);
        activity.setContentView(picker);
        // Each of the four passes requests layout and then advances the main looper's clock by 20
        // ms, so the queued layout runs before the next pass. The weight must still read 82.3
        // after several layouts.
        for (int pass = 0; pass < 4; pass++) {
            picker.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Relies on the picker's view tree: its second child is a group whose first child is the
        // TextView showing the weight.
        TextView weight = (TextView) ((ViewGroup) picker.getChildAt(1)).getChildAt(0);
        assertEquals("82.3", weight.getText().toString());
        manager.getWeightValue(new Callback() {
            @Override
            public void invoke(Object... args) {
                shown = args[0];
            }
        });
        assertEquals("82.3", shown.toString());

        // the weight it points at, in pounds
        manager.changeUnitToLb();
        // The same TextView is checked with no idling in between, so switching units must rewrite
        // the shown text synchronously, not on a later frame.
        assertEquals("181.4", weight.getText().toString());
    }

    @Test
    public void aSecondPickerShowsItsOwnWeight() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        CustomWeightPickerManager manager = new CustomWeightPickerManager();
        int[] initValues = {823, 650};
        // Both pickers come from one manager. Only the last one's initValue of 650 decides the
        // answer: 65.0 × 2.20462 ≈ 143.30, shown as 143.3, whereas the first picker would give
        // 181.4.
        for (int initValue : initValues) {
            WeightPicker picker = manager.createViewInstance(new ThemedReactContext(reactContext, reactContext));
            manager.setValue(picker, 2, initValue);
            manager.setValue(picker, 1, 1);
            manager.setValue(picker, 3, 0);
            manager.setValue(picker, 4, 0);
        }

        manager.changeUnitToLb();
        manager.getWeightValue(new Callback() {
            @Override
            public void invoke(Object... args) {
                shown = args[0];
            }
        });

        // the newest picker points at 65.0 kg, which is 143.3 lb
        assertEquals("143.3", shown.toString());
    }
}
