/*
 * Supplies the React Native instance manager with its native packages. Each getPackages call
 * builds a fresh list that starts with the core main package and is followed by the four linked
 * packages, and the caller may append more to it.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.prirelix.IxsanexBgmPackage;
import com.reactlibrary.IxsanexNativeLibPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.wonday.orientation.OrientationPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list React Native's autolinking generates for the app: React Native's own main package and
 * the linked native packages (the splash screen and orientation locker from npm, this tree's BGM
 * and native-lib packages). The packages that MainApplication adds by hand (view overflow,
 * Firebase messaging and notifications, ReceiveNotification) are not linked here, so that no
 * module is registered twice.
 */
public class PackageList {

    /**
     * The host whose instance manager loads these packages.
     */
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    /**
     * A new modifiable list on each call: the caller appends its own packages to it.
     */
    public ArrayList<ReactPackage> getPackages() {
        // Arrays.asList returns a fixed-size view, and adding to it throws
        // UnsupportedOperationException. Copying it into an ArrayList is what lets the caller add
        // its own packages to the result.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new SplashScreenReactPackage(),
                new OrientationPackage(),
                new IxsanexBgmPackage(),
                new IxsanexNativeLibPackage()
        ));
    }
}
