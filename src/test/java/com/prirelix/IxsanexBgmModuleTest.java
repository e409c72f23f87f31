package com.prirelix;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.ixsanex.actxarn.ShadowArguments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The BGM module as JavaScript calls it before the SDK is authenticated: a user or a prediction
 * is turned down with the SDK's "initialize first" answer, and a prediction whose times cannot be
 * read is turned down as such.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowArguments.class,
        instrumentedPackages = "com.facebook.react.bridge")
public class IxsanexBgmModuleTest {

    private IxsanexBgmModule module;
    private ReadableArray answer;

    private final Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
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

        module.predict(7, JavaOnlyArray.of(62, 64, 61), "yesterday", "2020-01-01T10:05:00.000Z", "SWIFT", callback);
        assertEquals(0, answer.getInt(0));
        assertEquals("Time format wrong!", answer.getString(1));
    }
}
