/*
 * Exposes a weight picker to React as a native view and routes its props and bridge calls onto a
 * WeightPicker. The prop group copies isKg, initValue, isDark and isLanguageZh into fields of the
 * view and counts each arrival. The first initValue is held in static state until isKg says which
 * unit it belongs to. Both static fields are shared by every instance of this manager, so the
 * bridge methods act on whichever picker was created last.
 */
package com.reactlibrary;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactPropGroup;

class CustomWeightPickerManager extends SimpleViewManager<WeightPicker> {
    public static final String REACT_CLASS = "CustomWeightPickerComponent";
    /**
     * The first initValue seen for the newest picker, kept so the isKg prop can convert it to an
     * index; zero means none has arrived yet.
     */
    private static int firstInitValue;

    /**
     * The picker made by the latest createViewInstance call, which the three bridge methods
     * forward to; they need a view to have been created first.
     */
    private static WeightPicker weightPicker;

    // The picker is rendered once all four value props have been received.
    @ReactPropGroup(names = {
            "style", "isKg", "initValue", "isDark", "isLanguageZh"
    })
    public void setValue(WeightPicker view, int index, int value) {
        Log.d("Appar Test - setValue", "Value " + String.valueOf(view.isKg) + ", " + String.valueOf(view.mCurrSelectedWeightKg) + ", " + String.valueOf(view.mCurrSelectedWeightLb) + ", " + String.valueOf(view.isLanguageZh));

        // The index follows the names array, so 0 is style, which has no case and only reaches the
        // render check below.
        switch (index) {
            case 4:
                Log.d("Appar Test", "WeightPicker rendering isLanguageZh");
                view.isLanguageZh = value == 1;
                view.countOfPropsInit++;
                break;
            case 1:
                Log.d("Appar Test", "WeightPicker rendering isKg");
                view.isKg = value == 1;
                if (value == 1) {
                    // The list index is the value minus 50, so an initValue of 700 points the
                    // kilogram list at 650.
                    view.defaultPointingKg = firstInitValue - 50;
                    view.mCurrSelectedWeightKg = firstInitValue;
                }
                else {
                    // For pounds the offset is 110, so an initValue of 1500 gives 1390.
                    view.defaultPointingLb = firstInitValue - 110;
                    view.mCurrSelectedWeightLb = firstInitValue;
                }
                view.countOfPropsInit++;
                // When this is the fourth counted prop, both this check and the one after the
                // switch pass, so the view is updated and then rendered.
                if (view.countOfPropsInit >= 4) {
                    view.updateViewAfterPropsSet();
                }
                break;
            case 2:
                Log.d("Appar Test", "WeightPicker rendering initValue");
                // A zero marks the first initValue since creation, which is parked until isKg
                // arrives. Later values go straight to whichever unit isKg already chose.
                if (firstInitValue == 0) {
                    firstInitValue = value;
                }
                else {
                    if (view.isKg) {
                        view.defaultPointingKg = value - 50;
                        view.mCurrSelectedWeightKg = value;
                    }
                    else {
                        view.defaultPointingLb = value - 110;
                        view.mCurrSelectedWeightLb = value;
                    }
                }
                view.countOfPropsInit++;
                if (view.countOfPropsInit >= 4) {
                    view.updateViewAfterPropsSet();
                }
                break;
            case 3:
                Log.d("Appar Test", "WeightPicker rendering isDark");
                view.isDark = value == 1;
                view.countOfPropsInit++;
                break;
        }
        // The equality test renders only on the exact fourth arrival. Later isKg or initValue
        // changes still reach updateViewAfterPropsSet through the >= checks above.
        if (view.countOfPropsInit == 4) {
            view.renderViewData();
        }
    }

    @Override
    protected WeightPicker createViewInstance(final ThemedReactContext reactContext) {
        weightPicker = new WeightPicker(reactContext);
        // Resetting here makes the next initValue the parked first value for this new picker.
        firstInitValue = 0;

        return weightPicker;
    }

    /**
     * These bridge methods go through the static field, so they reach the picker held there even
     * when called on a manager instance that never created a view.
     */
    @ReactMethod
    public void changeUnitToKg() {
        weightPicker.changeUnitToKg();
    }

    @ReactMethod
    public void changeUnitToLb() {
        weightPicker.changeUnitToLb();
    }

    @ReactMethod
    public void getWeightValue(Callback callback) {
        weightPicker.getWeightValue(callback);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
