/*
 * Registers the library with React Native. The native-module list holds IxsanexNativeLibModule and
 * one CustomWeightPickerManager, and the view-manager list holds a separate
 * CustomWeightPickerManager. These instances meet only through the manager's static picker field,
 * which is how bridge calls reach the rendered view.
 */
package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class IxsanexNativeLibPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new IxsanexNativeLibModule(reactContext),
                new CustomWeightPickerManager()
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new CustomWeightPickerManager()
        );
    }
}
