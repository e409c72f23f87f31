/*
 * Drives NotificationModule against a Robolectric application wrapped in a
 * ReactApplicationContext, and checks each effect through Robolectric's shadows rather than
 * through JavaScript. setUp builds a fresh module before every test, so the started-service queue,
 * the secure settings and the notification manager start empty for each case. Callback answers
 * pile up in one list that a test reads only after all its calls, so their order is the order of
 * invocation.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ReceiveNotification module as JavaScript calls it: hand the listener the kinds of
 * notification the user turned on, ask whether notification access is granted, post a local
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationModuleTest {

    private Application application;
    private NotificationModule module;

    /** Every value a callback was invoked with. */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Records every argument of every invocation in order: a callback called twice with one
     * boolean each leaves two entries, which is what the permission test compares.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
            answers.addAll(Arrays.asList(args));
        }
    };

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The module reaches the Robolectric application through this context, so the services it
        // starts and the notifications it posts are recorded by that application's shadows.
        module = new NotificationModule(new ReactApplicationContext(application));
    }

    @Test
    public void startServiceHandsTheEnabledKindsToTheListener() {
        // SMS, Whatsapp and Skype on; the order of the array is NotificationType's apiIndex
        module.startService(JavaOnlyMap.of("Phone Calls", 0, "SMS", 1, "Email", 0, "QQ", 0,
                "WeChat", 0, "Twitter", 0, "Line", 0, "Whatsapp", 1, "Telegram", 0, "Skype", 1));

        // getNextStartedService takes the oldest recorded start; null here would mean startService
        // started nothing.
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull(started);
        assertEquals(RemoteNotificationListenerService.class.getName(), started.getComponent().getClassName());
        // Each map value lands at its kind's position, so SMS fills index 1, Whatsapp index 7 and
        // Skype index 9, and every other kind stays 0.
        assertArrayEquals(new int[]{0, 1, 0, 0, 0, 0, 0, 1, 0, 1},
                started.getIntArrayExtra("NOTIFICATION_DATA_FORM_RN"));
    }

    @Test
    public void checkNotificationAccessPermissionAnswersWhetherTheUserGrantedIt() {
        // This first check runs before the setting exists, so its answer is false.
        module.checkNotificationAccessPermission(callback);

        // The setting takes the package/class form, and it names this package and the listener
        // class; the second check then answers true.
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners",
                application.getPackageName() + "/" + RemoteNotificationListenerService.class.getName());
        module.checkNotificationAccessPermission(callback);

        assertEquals(Arrays.<Object>asList(false, true), answers);
    }

    @Test
    public void sendLocalNotificationPostsTheTitleAndMessage() {
        module.sendLocalNotification("Goal reached", "You walked 10000 steps today");

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The notification is looked up under ID 1, so the module is expected to post it with that
        // ID.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Goal reached", shadowOf(notification).getContentTitle().toString());
        assertEquals("You walked 10000 steps today", shadowOf(notification).getContentText().toString());
    }
}
