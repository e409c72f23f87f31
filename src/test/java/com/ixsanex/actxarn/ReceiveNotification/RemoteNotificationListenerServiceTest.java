/*
 * Runs RemoteNotificationListenerService's start command with an SMS bundle and checks what it
 * forwards. smsIntent builds the start intent, and its enabled-kinds array is optional. The first
 * test follows the forward to NotificationEventService and reads that service's headless task
 * config through reflection; the second checks that nothing starts. ShadowArguments and the
 * instrumented bridge package let the task config build its data map on the JVM.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.ixsanex.actxarn.ShadowArguments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The notification listener of the React Native shell: an SMS that SMSReceiver hands it reaches
 * the JavaScript task (NotificationEventService) only when the user turned SMS on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowArguments.class,
        instrumentedPackages = "com.facebook.react.bridge")
public class RemoteNotificationListenerServiceTest {

    /**
     * Passing null leaves the enabled-kinds extra off entirely, rather than sending an all-zero
     * array; the SMS-off test relies on this.
     */
    private static Intent smsIntent(int[] enabled) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteNotificationListenerService.class);
        if (enabled != null) {
            intent.putExtra("NOTIFICATION_DATA_FORM_RN", enabled);
        }
        Bundle sms = new Bundle();
        // The text is split over display1 and display2, and the task data asserts their
        // concatenation, so the service joins the two parts with nothing between them.
        sms.putString("display1", "Alice Tan fr");
        sms.putString("display2", "om the gym");
        intent.putExtra("SMS_DATA", sms);
        return intent;
    }

    @Test
    public void anSmsReachesTheJavaScriptTaskWhenSmsIsOn() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        RemoteNotificationListenerService service = Robolectric.setupService(RemoteNotificationListenerService.class);

        // Only index 1, SMS, is set; flags 0 and startId 1 make a plain first start.
        service.onStartCommand(smsIntent(new int[]{0, 1, 0, 0, 0, 0, 0, 0, 0, 0}), 0, 1);

        Intent task = shadowOf(application).getNextStartedService();
        assertNotNull(task);
        assertEquals(NotificationEventService.class.getName(), task.getComponent().getClassName());

        // what the task service gives JavaScript for that start
        NotificationEventService taskService = Robolectric.buildService(NotificationEventService.class).get();
        // getTaskConfig is called directly on a built but unstarted instance with the forwarded
        // intent, so the config depends only on that intent.
        HeadlessJsTaskConfig config = taskService.getTaskConfig(task);
        assertEquals(NotificationEventService.TASK_KEY, call(config, "getTaskKey"));
        ReadableMap data = (ReadableMap) call(config, "getData");
        // The key is spelled as the task data has it.
        assertEquals("Alice Tan from the gym", data.getString("massage"));
        // apiIndex comes out as the SMS kind's own index, read back with getInt.
        assertEquals(NotificationType.SMS.getApiIndex().intValue(), data.getInt("apiIndex"));
    }

    @Test
    public void anSmsStaysBackWhileSmsIsOff() {
        Application application = RuntimeEnvironment.getApplication();
        RemoteNotificationListenerService service = Robolectric.setupService(RemoteNotificationListenerService.class);

        service.onStartCommand(smsIntent(null), 0, 1);

        // With the extra missing, the service treats SMS as off and starts no task.
        assertNull(shadowOf(application).getNextStartedService());
    }

    /** HeadlessJsTaskConfig's getters are React Native's own (package-private). */
    private static Object call(HeadlessJsTaskConfig config, String getter) throws Exception {
        // getDeclaredMethod finds the package-private getter, and setAccessible lets this test
        // call it from another package.
        Method method = HeadlessJsTaskConfig.class.getDeclaredMethod(getter);
        method.setAccessible(true);
        return method.invoke(config);
    }
}
