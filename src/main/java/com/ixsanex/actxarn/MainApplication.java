/*
 * Sets up the React Native host for the app and keeps a small registry of the activity classes
 * that are currently alive. On startup it loads the native libraries, registers the orientation
 * lifecycle hook and then calls the Flipper stub, in that order. The host builds its package list
 * from the autolinked list and appends four packages registered by hand, including the
 * notification bridge. MainActivity adds its class to the registry in onCreate and removes it in
 * onDestroy, so isActivityInBackStack reports whether a class is between those two calls.
 */
package com.ixsanex.actxarn;

import android.app.Application;
import android.content.Context;

import com.ixsanex.actxarn.ReceiveNotification.NotificationPackage;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import io.invertase.firebase.messaging.RNFirebaseMessagingPackage;
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage;

import java.util.ArrayList;
import java.util.List;

import org.wonday.orientation.OrientationActivityLifecycle;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Holds classes, not instances, so a second live instance of the same activity adds no entry,
     * and the first one destroyed removes the class.
     */
    private ArrayList<Class> runningActivities = new ArrayList<Class>();

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            @SuppressWarnings("UnnecessaryLocalVariable")
            List<ReactPackage> packages = new PackageList(this).getPackages();
            packages.add(new RNViewOverflowPackage());
            packages.add(new RNFirebaseMessagingPackage());
            packages.add(new RNFirebaseNotificationsPackage());
            packages.add(new NotificationPackage());
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader has to be initialized before the React instance manager is requested below,
        // because that manager loads native code.
        SoLoader.init(this, /* native exopackage */ false);
        registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance());
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    }

    /**
     * Flipper integration is disabled; this is a no-op.
     */
    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }

    public void addActivityToStack(Class activityClass) {
        // The contains check keeps each class in the list at most once.
        if (!runningActivities.contains(activityClass)) {
            runningActivities.add(activityClass);
        }
    }

    public void removeActivityFromStack(Class activityClass) {
        if (runningActivities.contains(activityClass)) {
            runningActivities.remove(activityClass);
        }
    }

    public boolean isActivityInBackStack(Class activityClass) {
        return runningActivities.contains(activityClass);
    }
}
