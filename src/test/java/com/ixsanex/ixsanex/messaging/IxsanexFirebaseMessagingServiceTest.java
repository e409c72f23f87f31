/*
 * Drives the messaging service directly with hand-built RemoteMessage objects and checks two
 * outputs: the notifications posted through the shadowed NotificationManager, and the payload kept
 * in the IxsanexPreferenceManager singleton. Each action test sets the logged-in state first,
 * because that state decides whether an action push is both kept and shown or dropped with nothing
 * kept. setUp clears the kept payload so one test's push cannot leak into the next.
 */
package com.ixsanex.ixsanex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * Push messages as Firebase hands them to the app's messaging service: a push that carries one of
 * the app's actions is kept for the member home and shown while a member is logged in, and dropped
 * while nobody is; a plain message is shown under the app's name.
 */
@RunWith(RobolectricTestRunner.class)
public class IxsanexFirebaseMessagingServiceTest {

    private Application application;
    private IxsanexFirebaseMessagingService service;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // setupService builds the service and runs its onCreate, so onMessageReceived can be
        // called at once and posts under the test application.
        service = Robolectric.setupService(IxsanexFirebaseMessagingService.class);
        // the preference manager is a process-wide singleton: start each test with nothing kept
        IxsanexPreferenceManager.getInstance().setPushNotifPayload("");
    }

    /** A message as Firebase delivers it: the notification part under gcm.n.*, the data as is. */
    private static RemoteMessage push(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        // A null title leaves out every gcm.n key, so the message carries only data, which is what
        // the plain-message test needs.
        if (title != null) {
            // gcm.n.e set to 1 marks the bundle as carrying a notification part, next to the title
            // and body keys.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        // Data comes as key, value pairs, e.g. action, challenge, challengeID, 42 gives two
        // entries; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private List<Notification> shown() {
        // The shadow keeps every notification posted through the application's
        // NotificationManager, so both the count and the texts can be read back.
        ShadowNotificationManager manager = shadowOf(
                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        return manager.getAllNotifications();
    }

    @Test
    public void anActionPushIsKeptAndShownWhileLoggedIn() {
        // With state 1 the action push must be shown as a notification and also kept as a payload.
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);

        service.onMessageReceived(push("New challenge", "Join the 10k steps week",
                "action", "challenge", "challengeID", "42"));

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("New challenge", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Join the 10k steps week", shadowOf(shown.get(0)).getContentText().toString());
        // The payload is checked by substring rather than parsed, so key order and extra fields in
        // the kept JSON do not matter; the title check shows the notification part is kept along
        // with the data.
        String kept = IxsanexPreferenceManager.getInstance().getPushNotifPayload();
        assertTrue(kept, kept.contains("\"action\":\"challenge\"") && kept.contains("\"challengeID\":\"42\"")
                && kept.contains("\"title\":\"New challenge\""));
    }

    @Test
    public void anActionPushIsDroppedWhileLoggedOut() {
        // With state 0 the push must leave no notification, and the payload must stay as setUp
        // cleared it.
        IxsanexPreferenceManager.getInstance().setLoggedInState(0);

        service.onMessageReceived(push("New challenge", "Join the 10k steps week",
                "action", "challenge", "challengeID", "42"));

        assertEquals(0, shown().size());
        assertEquals("", IxsanexPreferenceManager.getInstance().getPushNotifPayload());
    }

    @Test
    public void aPlainMessageIsShownUnderTheAppName() {
        // No title makes this a data-only message; its text sits under the message key, and the
        // notification title must then be the app_name string.
        service.onMessageReceived(push(null, null, "message", "Your weekly report is ready"));

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals(application.getString(R.string.app_name), shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Your weekly report is ready", shadowOf(shown.get(0)).getContentText().toString());
    }
}
