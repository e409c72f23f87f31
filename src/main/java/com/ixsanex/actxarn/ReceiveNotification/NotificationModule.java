/*
 * Exposes the notification features to JavaScript under the module name "ReceiveNotification".
 * JavaScript passes per-app enable flags to startService, which turns them into an int array and
 * starts the listener service with it; stopService stops that service. Three methods check
 * notification-listener access by reading the system's enabled-listeners setting, and
 * getNotificationAccessPermission opens the settings screen where the user grants that access.
 * sendLocalNotification posts a notification built from a title and text that JavaScript supplies.
 * The React context sits in a static field set by the constructor, so every method relies on the
 * module having been constructed first.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixsanex.actxarn.R;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class NotificationModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "ReceiveNotification";
    private static ReactApplicationContext reactContext;
    private static NotificationService notificationService;

    public NotificationModule(@Nonnull ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        reactContext = reactApplicationContext;
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void startService(ReadableMap rdmAppNoti) {

        // The order of these keys fixes the array index of each flag and matches
        // NotificationType.apiIndex, e.g. "Email" is at position 2 and Email has apiIndex 2. The
        // listener service treats a value of exactly 1 as enabled.
        String[] notificationDatas = {"Phone Calls", "SMS", "Email", "QQ", "WeChat",
                "Twitter", "Line", "Whatsapp", "Telegram", "Skype"};
        int[] isEnableNotificationArray = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        for (int i = 0; i < notificationDatas.length; i++) {
            isEnableNotificationArray[i] = rdmAppNoti.getInt(notificationDatas[i]);
        }
        Log.d("APPAR TEST", Arrays.toString(isEnableNotificationArray));


        Intent serviceIntentNoti = new Intent(reactContext, RemoteNotificationListenerService.class);
        // The service replaces its whole flag array with this extra and re-registers its phone
        // receiver so the receiver picks up the new phone flag.
        serviceIntentNoti.putExtra("NOTIFICATION_DATA_FORM_RN", isEnableNotificationArray);
        reactContext.startService(serviceIntentNoti);
    }

    @ReactMethod
    public void getNotificationAccessPermission() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void checkNotificationAccessPermission(Callback callback) {
        // The setting is a colon-separated list of component names and is null when no listener is
        // enabled; a substring match on the package name accepts any listener from this package.
        String notificationListeners = Settings.Secure.getString(reactContext.getContentResolver(), "enabled_notification_listeners");
        if (notificationListeners != null && notificationListeners.contains(reactContext.getPackageName())) {
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }

    @ReactMethod
    public void stopService() {
        Intent intent = new Intent(reactContext, RemoteNotificationListenerService.class);
        reactContext.stopService(intent);
    }

    @ReactMethod
    public void sendLocalNotification(String title, String message) {
        Log.d("sendLocalNotification", "send local notification");
        // The builder is made without a channel, and the channel id is set on the next line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext);

        builder.setChannelId("pushNotification")
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.pushnotif_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true) //close notification after click the notification
                .setContentInfo("Info");

        NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 1, so each call replaces the previous local notification instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }

    @ReactMethod
    public void checkIsListeningOnNotification() {
        // Opens the settings screen only when this app's listener component is not enabled, and
        // reports nothing back to JavaScript.
        if (!verifyNotificationPermission()) {
            getNotificationAccessPermission();
        }
    }

    @ReactMethod
    public Boolean verifyNotificationPermission() {
        String listeners = Settings.Secure.getString(reactContext.getContentResolver(),
                "enabled_notification_listeners");
        if (listeners == null) {
            return false;
        }
        // Unlike checkNotificationAccessPermission, this compares whole flattened names in the
        // "package/class" form, so it matches only RemoteNotificationListenerService.
        String[] list = listeners.split(":");
        ComponentName myListener = new ComponentName(reactContext, RemoteNotificationListenerService.class);
        String myListenerFlatString = myListener.flattenToString();
        for (String str : list) {
            if (myListenerFlatString.equals(str)) return true;
        }
        return false;
    }
}
