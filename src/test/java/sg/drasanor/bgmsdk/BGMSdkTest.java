/*
 * Drives the SDK against the StandInRule backend. The BGM API's state is read back as JSON from
 * storeJson(). credentials() takes the app id and signature from the stored "secrets" object
 * before each test. initialize() runs BGMManager.initialize and waits for the BGM instance. The
 * tests then register a user and pass that user into predict. Each SDK call reports to an Answer,
 * whose await pumps the main looper until the result or error arrives. The stored
 * "bgmMeasurements" array shows what the API kept.
 */
package sg.drasanor.bgmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ixsanex.standin.StandInRule;
import sg.drasanor.bgmsdk.exceptions.InvalidHardwareException;
import sg.drasanor.bgmsdk.exceptions.UnAuthorizedException;
import sg.drasanor.bgmsdk.models.BGMResponse;
import sg.drasanor.bgmsdk.models.Measurement;
import sg.drasanor.bgmsdk.models.User;

/**
 * The BGM SDK against the backend stand-in's BGM API, as MeasureBGMController uses it: the SDK is
 * initialised with the app credentials the backend hands out (the bgm.sdk resources), registers
 * the member and sends the measurement for a prediction, which the API keeps with the member's
 * id and the tracker model.
 */
@RunWith(RobolectricTestRunner.class)
public class BGMSdkTest {

    @Rule
    public final StandInRule backend = new StandInRule();

    private Context context;
    private String appID;
    private String appSignature;

    /** The answer of one SDK call, filled on the main thread where Retrofit delivers it. */
    private static final class Answer<T> implements Response<T> {
        T result;
        Exception error;

        @Override
        public void onSuccess(T t) {
            result = t;
        }

        @Override
        public void onFailure(Exception e) {
            error = e;
        }

        Answer<T> await() {
            // A 10 s wall-clock limit; the assertion inside the loop fails once it passes.
            long end = System.currentTimeMillis() + 10_000;
            while (result == null && error == null) {
                assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
                // idleFor advances the looper's clock by 20 ms and runs the tasks that have become
                // due. The real sleep gives the network thread time to post its answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return this;
        }
    }

    @Before
    public void credentials() {
        context = RuntimeEnvironment.getApplication();
        JsonObject secrets = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("secrets");
        appID = secrets.get("bgm.appID").getAsString();
        appSignature = secrets.get("bgm.appSignature").getAsString();
    }

    private BGM initialize(String id) {
        Answer<BGM> init = new Answer<>();
        // The id comes from the parameter, while the signature stays the real one. That lets the
        // unknown-app case change only the id.
        BGMManager.initialize(context, new Credentials(id, appSignature), Environment.PROD, init);
        init.await();
        // A failed initialisation is rethrown with its cause, so a test stops at the helper with
        // the SDK's exception.
        if (init.error != null) {
            throw new AssertionError(init.error);
        }
        return init.result;
    }

    private static User member(boolean diabetes) {
        User user = new User();
        user.setAge(34);
        user.setGender(Gender.FEMALE);
        user.setHeight(170);
        user.setWeight(70.46);
        user.setHasDiabetes(diabetes);
        return user;
    }

    private static Measurement measurement(User user, String model, Integer... hrv) {
        Date start = new Date(1710313200000L); // 2024-03-13T07:00:00Z
        // 240,000 ms puts the end four minutes after the start.
        Date end = new Date(start.getTime() + 240_000);
        return new Measurement(user, start, end, Arrays.asList(hrv), model);
    }

    private JsonArray storedMeasurements() {
        return JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonArray("bgmMeasurements");
    }

    @Test
    public void registerThenPredictStoresTheMeasurement() {
        BGM bgm = initialize(appID);

        Answer<User> registered = new Answer<>();
        bgm.registerUser(member(false), registered);
        User user = registered.await().result;
        // The message shows the SDK's error when registration fails. An id above 0 shows the API
        // assigned one.
        assertTrue(String.valueOf(registered.error), user != null && user.getId() > 0);

        Answer<BGMResponse> prediction = new Answer<>();
        bgm.predict(measurement(user, "AX-B100-00", 800, 830, 790, 820, 805), prediction);
        assertEquals(BGMStatus.NORMAL, prediction.await().result.getStatus());

        JsonArray kept = storedMeasurements();
        assertEquals(1, kept.size());
        JsonObject m = kept.get(0).getAsJsonObject();
        // getAsString reads the id whether the JSON holds it as a number or a string, and
        // String.valueOf gives the matching text.
        assertEquals(String.valueOf(user.getId()), m.get("user_id").getAsString());
        assertEquals("AX-B100-00", m.get("wearable_model_no").getAsString());
        assertEquals("normal", m.get("result").getAsString());
    }

    @Test
    public void theApiAnswerDecidesTheStatusOrTheError() {
        BGM bgm = initialize(appID);
        Answer<User> registered = new Answer<>();
        bgm.registerUser(member(true), registered);
        // Registration is not asserted here; a failure surfaces at the first predict.
        User diabetic = registered.await().result;

        // steady readings of a member with diabetes: a high estimate
        Answer<BGMResponse> high = new Answer<>();
        bgm.predict(measurement(diabetic, "AX-B100-00", 800, 801, 800, 801), high);
        assertEquals(BGMStatus.HIGH, high.await().result.getStatus());

        // a tracker without glucose prediction
        Answer<BGMResponse> wrongModel = new Answer<>();
        bgm.predict(measurement(diabetic, "AX-H200-02", 800, 830, 790), wrongModel);
        assertTrue(String.valueOf(wrongModel.await().error), wrongModel.error instanceof InvalidHardwareException);

        // an app the API does not know is turned away at initialisation
        Answer<BGM> unknownApp = new Answer<>();
        // Called directly rather than through initialize(), which would throw on the error this
        // case expects.
        BGMManager.initialize(context, new Credentials("not-our-app", appSignature), Environment.PROD, unknownApp);
        assertTrue(String.valueOf(unknownApp.await().error), unknownApp.error instanceof UnAuthorizedException);
        // only the measurement that got a prediction is kept
        assertEquals(1, storedMeasurements().size());
    }
}
