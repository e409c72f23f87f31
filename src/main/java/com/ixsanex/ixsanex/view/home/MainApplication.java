/*
 * Sets up process-wide state when the app starts: crash reporting, a static handle to the
 * application, Firebase, the unit system stored in Config, and on older API levels a notification
 * monitor service. attachBaseContext installs MultiDex below Lollipop, and a static background
 * flag is kept for other code to set and read.
 */
package com.ixsanex.ixsanex.view.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.NotificationMonitorService;
import com.ixsanex.ixsanex.util.UnitLocale;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before that, including during
     * attachBaseContext.
     */
    private static MainApplication instance;
    private static boolean isBackground;

    public static MainApplication getInstance() {
        return instance;
    }

    public static boolean getIsBackground() {
        return isBackground;
    }

    public static void setIsBackground(boolean background) {
        isBackground = background;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashlyticsListener listener = new CrashlyticsListener() {
            @Override
            public void crashlyticsDidDetectCrashDuringPreviousExecution() {
            }
        };

        CrashlyticsCore core = new CrashlyticsCore.Builder().listener(listener).build();
        // Crash reporting is set up before the rest of onCreate, so it can report failures in the
        // later steps.
        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        instance = this;

        FirebaseApp.initializeApp(this);

        // Stores "IMPERIAL" when the default locale unit is Imperial, and "METRIC" in every other
        // case.
        Config.APP_UNIT_MEASUREMENT = UnitLocale.getDefault() == UnitLocale.Imperial ? "IMPERIAL" : "METRIC";

        // Starts the monitor service only below API 26, where the platform allows a plain
        // startService call from the app process.
        if ( Build.VERSION.SDK_INT < 26 ) {
            //start service of Notification monitor service app
            Intent intent;
            intent = new Intent(this, NotificationMonitorService.class);
            startService(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // From Lollipop onward the runtime loads multiple dex files itself, so MultiDex is
        // installed only below it.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            MultiDex.install(this);
        }
    }
}
