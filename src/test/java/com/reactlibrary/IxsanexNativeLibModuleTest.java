/*
 * Calls the native module's weight-range and unit-conversion methods with a callback that collects
 * every answer, then checks the answers. The Robolectric configuration instruments the React
 * bridge package so that the listed shadow class can take effect on classes in it.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.ixsanex.actxarn.ShadowArguments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The native library's module as JavaScript calls it: the weight picker's range, and a weight
 * converted between kilograms and pounds the way the picker converts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowArguments.class,
        instrumentedPackages = "com.facebook.react.bridge")
public class IxsanexNativeLibModuleTest {

    private IxsanexNativeLibModule module;
    /**
     * Answers are kept in call order. Each module method must call the callback exactly once,
     * before returning, for the indexes used in the assertions to line up.
     */
    private final List<Object> answers = new ArrayList<>();
    private final Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
            answers.add(args[0]);
        }
    };

    @Before
    public void setUp() {
        module = new IxsanexNativeLibModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void getWeightRangeGivesThePickersRange() {
        module.getWeightRange(callback);

        ReadableMap range = (ReadableMap) answers.get(0);
        // A delta of 0 requires exact bounds. The pound bounds agree with the kilogram ones times
        // 2.20462, rounded to one decimal: 5 → 11.02 → 11.0 and 220 → 485.02 → 485.0.
        assertEquals(5.0, range.getDouble("minWeightKg"), 0);
        assertEquals(220.0, range.getDouble("maxWeightKg"), 0);
        assertEquals(11.0, range.getDouble("minWeightLb"), 0);
        assertEquals(485.0, range.getDouble("maxWeightLb"), 0);
    }

    @Test
    public void convertsBetweenKilogramsAndPoundsInsideTheRange() {
        module.convertKgToLb(65.5, callback);
        module.convertLbToKg(144.4, callback);
        // beyond the picker's ends the answer is its end
        module.convertLbToKg(600, callback);

        // 65.5 × 2.20462 = 144.40, and 144.4 lb converts back to 65.5 kg. 600 lb is about 272 kg,
        // beyond the upper bound, so the third answer is the bound, 220.0.
        assertEquals(144.4, (Double) answers.get(0), 1e-9);
        assertEquals(65.5, (Double) answers.get(1), 1e-9);
        assertEquals(220.0, (Double) answers.get(2), 1e-9);
    }
}
