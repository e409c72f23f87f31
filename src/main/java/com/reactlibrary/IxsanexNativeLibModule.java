/*
 * Exposes three methods to React Native JavaScript that all delegate to one
 * WeightPickerController. The two conversions multiply their input by 10 and round it to int
 * tenths before calling the controller, and every answer divides the controller's int tenths by 10
 * on the way back. Each method answers by invoking its callback once.
 */
package com.reactlibrary;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * The native library's module: gives JavaScript the weight picker's range and unit conversion,
 * by the picker's own rules (WeightPickerController), so a value converted here matches what the
 * picker shows after changeUnitToKg or changeUnitToLb. Weights cross the bridge in units (65.5 kg)
 * and are handled in tenths inside, like the picker's lists.
 */
public class IxsanexNativeLibModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "IxsanexNativeLib";

    /**
     * No picker view behind it: only the range and the conversions are used, which need none.
     */
    private final WeightPickerController weightPickerController;

    public IxsanexNativeLibModule(ReactApplicationContext reactContext) {
        super(reactContext);
        weightPickerController = new WeightPickerController(null);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Answers with a map of minWeightKg, maxWeightKg, minWeightLb and maxWeightLb, in units.
     */
    @ReactMethod
    public void getWeightRange(Callback callback) {
        WritableMap range = Arguments.createMap();
        // The controller's limits are in tenths, so a limit of 1234 tenths is sent as 123.4.
        range.putDouble("minWeightKg", weightPickerController.getMinWeightKg() / 10d);
        range.putDouble("maxWeightKg", weightPickerController.getMaxWeightKg() / 10d);
        range.putDouble("minWeightLb", weightPickerController.getMinWeightLb() / 10d);
        range.putDouble("maxWeightLb", weightPickerController.getMaxWeightLb() / 10d);
        callback.invoke(range);
    }

    /**
     * Rounds to the nearest tenth of a pound and keeps the result inside the pound range.
     * Example: 65.5 kg gives 144.4 lb.
     */
    @ReactMethod
    public void convertKgToLb(double kg, Callback callback) {
        // Example: 65.54 kg × 10 = 655.4, rounded to 655 tenths; the controller's answer in tenths
        // of a pound, e.g. 1444, is sent back as 144.4.
        int lbTenths = weightPickerController.convertKgToLb((int) Math.round(kg * 10));
        callback.invoke(lbTenths / 10d);
    }

    /**
     * Rounds to the nearest tenth of a kilogram and keeps the result inside the kilogram range.
     * Example: 144.4 lb gives 65.5 kg.
     */
    @ReactMethod
    public void convertLbToKg(double lb, Callback callback) {
        // 144.44 lb becomes 1444 tenths; dividing by 10d keeps the result a double, so 655 is sent
        // as 65.5 rather than cut to 65.
        int kgTenths = weightPickerController.convertLbToKg((int) Math.round(lb * 10));
        callback.invoke(kgTenths / 10d);
    }
}
