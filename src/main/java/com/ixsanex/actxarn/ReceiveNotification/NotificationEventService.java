/*
 * Bridges native notification events into JavaScript. Android starts this service with an intent,
 * HeadlessJsTaskService asks getTaskConfig which task to run, and the intent's extras become the
 * JS map handed to the task registered under TASK_KEY.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

/**
 * Headless JS task service: each start runs the JavaScript task registered under TASK_KEY
 * (AppRegistry.registerHeadlessTask) with the intent's extras as its data. RemoteNotificationListenerService
 * sends the text to show under "massage" and the NotificationType index under "apiIndex";
 * NotificationService's heartbeat starts it without extras, which runs the task with an empty map.
 */
public class NotificationEventService extends HeadlessJsTaskService {

    public static final String TASK_KEY = "NotificationEvent";
    /**
     * The task is stopped by React Native when it runs longer than this.
     */
    private static final long TASK_TIMEOUT_MS = 5000;

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // The intent or its extras may be null. Both cases end in an empty map below, so the JS
        // task always receives a data object and never null.
        Bundle extras = intent != null ? intent.getExtras() : null;
        // Allowed in the foreground too: notifications are forwarded while the app is open.
        return new HeadlessJsTaskConfig(
                TASK_KEY,
                extras != null ? Arguments.fromBundle(extras) : Arguments.createMap(),
                TASK_TIMEOUT_MS,
                true);
    }
}
