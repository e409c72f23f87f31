package com.reactlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weight picker component as React Native drives it: the picker is made, gets its four
 * props, JavaScript switches it to pounds and reads the weight it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomWeightPickerManagerTest {

    private Object shown;

    @Test
    public void switchingToPoundsShowsTheWeightInPounds() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        CustomWeightPickerManager manager = new CustomWeightPickerManager();
        WeightPicker picker = manager.createViewInstance(new ThemedReactContext(reactContext, reactContext));

        // props in the order of the names array's use: initValue first, then isKg, isDark, isLanguageZh
        manager.setValue(picker, 2, 700);
        manager.setValue(picker, 1, 1);
        manager.setValue(picker, 3, 0);
        manager.setValue(picker, 4, 0);

        manager.changeUnitToLb();
        manager.getWeightValue(new Callback() {
            @Override
            public void invoke(Object... args) {
                shown = args[0];
            }
        });

        // the picker points at 65.0 kg for an initValue of 700, which is 143.3 lb
        assertEquals("143.3", shown.toString());
    }
}
