/*
 * Calls IxsanexBgmModule the way JavaScript does and checks what comes back through its callbacks.
 * The module is built on a ReactApplicationContext over a plain Application, with the React bridge
 * package instrumented and ShadowArguments installed so JavaOnlyMap and JavaOnlyArray work. Each
 * answer is a ReadableArray: a status at index 0 and a message or payload at index 1. Before
 * authenticate, answers arrive within the call and are asserted right away. After it, answers come
 * on the main looper, which idleUntil runs until enough have arrived.
 */
package com.prirelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.actxarn.ShadowArguments;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ixsanex.standin.StandInRule;

/**
 * The BGM module as JavaScript calls it before the SDK is authenticated: a user or a prediction
 * is turned down with the SDK's "initialize first" answer, and a prediction whose times cannot be
 * read is turned down as such. Once it is authenticated (by the backend stand-in's BGM API), two
 * predictions asked in a row each answer their own caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowArguments.class,
        instrumentedPackages = "com.facebook.react.bridge")
public class IxsanexBgmModuleTest {

    @Rule
    public final StandInRule backend = new StandInRule();

    private IxsanexBgmModule module;
    /**
     * Holds only the most recent answer, since every call through callback overwrites it.
     */
    private ReadableArray answer;

    private final Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
            // The first argument is expected to be the answer array; any other type would throw
            // ClassCastException here.
            answer = (ReadableArray) args[0];
        }
    };

    @Before
    public void setUp() {
        module = new IxsanexBgmModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerUserBeforeAuthenticateIsTurnedDown() {
        module.registerUser(JavaOnlyMap.of("id", 7, "age", 35, "gender", 1, "hasDiabetes", false,
                "weight", 72.5, "height", 175), callback);

        // Status 0 with the not-initialized message, delivered before the call returned.
        assertEquals(0, answer.getInt(0));
        assertEquals("Please initialized first!", answer.getString(1));
    }

    @Test
    public void predictReadsTheTimesAndNeedsTheSdk() {
        // JavaScript's order: user, heart-rate readings, start, end, hardware model
        module.predict(7, JavaOnlyArray.of(62, 64, 61), "2020-01-01T10:00:00.000Z",
                "2020-01-01T10:05:00.000Z", "SWIFT", callback);
        assertEquals(0, answer.getInt(0));
        assertEquals("Please initialized first!", answer.getString(1));

        // With no SDK either way, an unreadable start time gives its own message, so the times are
        // read before the SDK check.
        module.predict(7, JavaOnlyArray.of(62, 64, 61), "yesterday", "2020-01-01T10:05:00.000Z", "SWIFT", callback);
        assertEquals(0, answer.getInt(0));
        assertEquals("Time format wrong!", answer.getString(1));
    }

    @Test
    public void twoPredictionsInARowEachAnswerTheirOwnCaller() {
        JsonObject secrets = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("secrets");
        List<Object> auth = new ArrayList<>();
        module.authenticate(secrets.get("bgm.appID").getAsString(), secrets.get("bgm.appSignature").getAsString(),
                "DEV", into(auth, null));
        idleUntil(auth, 1);
        List<Object> user = new ArrayList<>();
        module.registerUser(JavaOnlyMap.of("id", 0, "age", 35, "gender", 1, "hasDiabetes", false,
                "weight", 72.5, "height", 175), into(user, null));
        idleUntil(user, 1);
        // The new user's id is the first string in the array at index 1 of the answer.
        int id = Integer.parseInt(((ReadableArray) user.get(0)).getArray(1).getString(0));

        // JavaScript asks again before the first answer is back
        List<Object> answered = new ArrayList<>();
        // Both predictions are sent before the looper runs, so the second is asked while the first
        // is still unanswered.
        for (String caller : new String[]{"first", "second"}) {
            module.predict(id, JavaOnlyArray.of(812, 845, 790, 830), "2020-01-01T10:00:00.000Z",
                    "2020-01-01T10:05:00.000Z", "AX-B100-00", into(answered, caller));
        }
        // Each caller adds its own tag, so both tags present means each callback got an answer;
        // their order is not checked.
        idleUntil(answered, 2);
        assertTrue(answered.toString(), answered.contains("first") && answered.contains("second"));
    }

    /** A callback that adds that tag, or else its answer, to the list. */
    private static Callback into(final List<Object> answers, final Object tag) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                // args[0] is stored only when there is no tag.
                answers.add(tag != null ? tag : args[0]);
            }
        };
    }

    /** Runs the main looper, where the SDK's answers arrive, until the list has that many (10 s at most). */
    private static void idleUntil(List<Object> answers, int count) {
        // The deadline is wall-clock time, while each pass moves the looper's clock 20 ms and runs
        // what falls due; the assertion fails once 10 s of real time pass.
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() < count) {
            assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
