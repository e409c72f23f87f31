/*
 * Boots the shell's MainApplication through ShellTestRunner and waits for the JavaScript calls
 * that React Native's startup makes. Each test triggers one entry point, either the launcher
 * activity or the headless task service. It then polls ShadowCatalystInstance.calls through
 * waitForJsCall, which runs the main looper between checks. setUp pauses the choreographer and
 * clears the recorded calls, so lines from earlier tests cannot satisfy a wait.
 */
package com.ixsanex.actxarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixsanex.actxarn.ReceiveNotification.NotificationEventService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The React Native shell started as Android starts it, from its own manifest: its launcher
 * activity and its JS task service run under its own MainApplication, whose React Native host
 * loads the bridge (its JavaScript side being ShadowCatalystInstance).
 */
@RunWith(ShellTestRunner.class)
@Config(shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstance.class,
        ShadowYogaNative.class},
        instrumentedPackages = {"com.facebook.soloader", "com.facebook.react.bridge",
                "com.facebook.react.jscexecutor", "com.facebook.yoga"})
public class ShellStartTest {

    @Before
    public void setUp() {
        // React Native draws each frame and asks for the next: frames only when the clock moves
        ShadowChoreographer.setPaused(true);
        // calls is static and outlives each test, so without this an earlier run's line could end
        // the wait at once.
        ShadowCatalystInstance.calls.clear();
    }

    @Test
    public void launcherStartsTheShellsApplication() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();

        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        assertTrue(application.isActivityInBackStack(MainActivity.class));
        // On timeout, waitForJsCall returns a "no ..." message; its first word fails this
        // comparison, and the message shows every call recorded.
        assertEquals("AppRegistry.runApplication", waitForJsCall("AppRegistry.runApplication").split(" ")[0]);
    }

    @Test
    public void forwardedNotificationStartsItsJsTask() throws InterruptedException {
        Intent forwarded = new Intent(RuntimeEnvironment.getApplication(), NotificationEventService.class)
                .putExtra("massage", "Anna: see you at 7").putExtra("apiIndex", 2);
        Robolectric.buildService(NotificationEventService.class, forwarded).create().startCommand(0, 1);

        // 1 is the task ID and NotificationEvent the task key; apiIndex reads 2.0 because the int
        // extra is held as a double in the data map.
        assertEquals("AppRegistry.startHeadlessTask [1, NotificationEvent, {apiIndex=2.0, massage=Anna: see you at 7}]",
                waitForJsCall("AppRegistry.startHeadlessTask"));
    }

    /** Runs the main looper while React Native loads on its own threads, until JavaScript gets the call. */
    static String waitForJsCall(String call) throws InterruptedException {
        // 600 rounds of 50 ms give React Native about 30 seconds to load on its own threads.
        for (int i = 0; i < 600; i++) {
            // Idling runs whatever the loading threads have posted to the main thread; the sleep
            // then gives them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            for (String made : ShadowCatalystInstance.calls) {
                // Requiring a space after the name keeps a longer method name with the same prefix
                // from matching.
                if (made.startsWith(call + " ")) {
                    return made;
                }
            }
            Thread.sleep(50);
        }
        return "no " + call + " in " + ShadowCatalystInstance.calls;
    }
}
