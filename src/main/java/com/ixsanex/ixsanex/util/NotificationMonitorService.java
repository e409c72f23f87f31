/*
 * Runs as a started, never-bound service that re-enables the app's notification listener component
 * when notification access is granted. onStartCommand calls ensureListenerRunning on every start.
 * START_STICKY has the system recreate the service after a kill and call onStartCommand again,
 * possibly with a null intent, which is never read.
 */
package com.ixsanex.ixsanex.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Started by MainApplication below Android 8.0. It keeps the notification listener
 * (NotificationService) connected: when the user has granted notification access, the
 * listener component is switched off and on again so the system binds it afresh (after an app
 * update or a process kill the system does not always rebind it by itself). It is restarted by
 * the system if killed.
 */
public class NotificationMonitorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureListenerRunning(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service works only through start commands.
        return null;
    }

    /**
     * Rebinds NotificationService when the app has notification access; does nothing otherwise.
     */
    static void ensureListenerRunning(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // The secure setting lists the enabled listener components, and a plain substring test on
        // the package name decides whether access is granted.
        if (listeners == null || !listeners.contains(context.getPackageName())) {
            Logger.info(NotificationMonitorService.class, "notification access not granted");
            return;
        }
        ComponentName listener = new ComponentName(context, NotificationService.class);
        PackageManager pm = context.getPackageManager();
        // Disabling before enabling is what forces the rebind; DONT_KILL_APP keeps the app's
        // process alive across both changes.
        pm.setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Logger.info(NotificationMonitorService.class, "notification listener rebound");
    }
}
