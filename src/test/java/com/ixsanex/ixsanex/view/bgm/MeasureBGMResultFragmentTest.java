/*
 * Drives the blood-glucose result page under Robolectric, inside the member home that
 * HistoryTestBase starts. The first test stores one advice resource in the local resource table,
 * hands MeasureBGMResultFragment a hand-built BGMData reading in its arguments, then checks the
 * labels and that History leads to HistoryBGMFragment. The second test goes the whole way: from
 * the Devices menu through the circle and question screens, to a measurement streamed by a FakeGlo
 * device. It then compares what the backend kept with the samples the device sent. Both find the
 * result page again by its TAG_LOG.
 */
package com.ixsanex.ixsanex.view.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.PhoneKeyStore;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixsanex.app.base.Bluetooth.FakeGlo;
import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.IxsanexResourceData;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.standin.StandInRule;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The blood-glucose result page as a Glo member's dashboard opens it on the last reading: the
 * level, fasting or not, when it was taken and the advice for it (from the resources the backend
 * gave at login), with buttons to the glucose history and to measure again.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureBGMResultFragmentTest extends HistoryTestBase {

    /**
     * JUnit rule for the backend; its storeJson returns what the backend kept as JSON text, which
     * the second test parses to find the stored measurement.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    @Test
    public void lastReadingWithItsAdviceAndTheWayToTheHistory() {
        login(GLO);
        // The advice row is keyed by main category, sub category, resource ID and locale; the
        // bgmDescription assertion below expects exactly the value stored here, for a fasting
        // reading with a HIGH status.
        IxsanexResourceData advice = new IxsanexResourceData();
        advice.setMainCategory("glo");
        advice.setSubCategory("fasting");
        advice.setResID("high");
        advice.setLocale("en");
        advice.setValue(Arrays.asList("Your fasting glucose is high: see your doctor."));
        // Inserted before startHome, so the row is already in the table by the time the page is
        // opened.
        new IxsanexResourceDAO().insertMultipleResourceData(new ArrayList<>(Arrays.asList(advice)));
        startHome();
        BGMData reading = new BGMData();
        // Start and end are four minutes apart; the date label asserted below shows the start time
        // (07:05), not the end time (07:09).
        reading.setStartDate("2024-03-13T07:05:00+0000");
        reading.setEndDate("2024-03-13T07:09:00+0000");
        reading.setFasting(true);
        reading.setBgmStatus(BgmStatus.HIGH);
        // 240 equals the four minutes between start and end, counted in seconds.
        reading.setDuration(240);
        Bundle args = new Bundle();
        args.putParcelable(MeasureBGMResultFragment.TAG_BGM_DATA, reading);
        // Marks the page as opened from the dashboard, the case whose bottom buttons are asserted
        // below to read History and Measure again.
        args.putBoolean(MeasureBGMResultFragment.TAG_FROM_DASHBOARD, true);

        // Added under the fragment's own TAG_LOG, the same tag that result() uses to look the page
        // up in the second test.
        View page = open(new MeasureBGMResultFragment(), MeasureBGMResultFragment.TAG_LOG, args).getView();

        assertEquals("High", text(page, R.id.lblTitle));
        assertEquals("Fasting", text(page, R.id.lblStatus));
        assertEquals("13 Mar 2024, 07:05AM", text(page, R.id.lblBgmDate));
        assertEquals("Your fasting glucose is high: see your doctor.", text(page, R.id.bgmDescription));
        assertEquals("History", text(page, R.id.leftButtonBottom));
        assertEquals("Measure again", text(page, R.id.rightButtonBottom));

        // Tapping History must bring up HistoryBGMFragment; the assertion message prints whatever
        // historyPage returned when it was some other page.
        page.findViewById(R.id.leftButtonBottom).performClick();
        waitFor(() -> historyPage() != null);
        assertTrue(String.valueOf(historyPage()), historyPage() instanceof HistoryBGMFragment);
    }

    /**
     * A Glo member (the Glo paired on another phone: its serial number validated, its token
     * registered) measures from the Devices page: the Glo is found by its serial number, streams
     * its heart-rate samples, the BGM API predicts from them and the result page shows its level.
     */
    @Test
    public void measuringOnTheGloShowsTheLevelItsSamplesGive() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric shadows make the package manager report Bluetooth LE and switch the default
        // adapter on, so the Bluetooth checks pass before the FakeGlo is searched for.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        PhoneKeyStore.install();
        // The same serial number is validated at the backend just below, and the device ID this
        // FakeGlo reports is then registered as the tracker token.
        FakeGlo glo = new FakeGlo(application, "GLO24B0001234");
        String session = signUpAtStandIn("mia@example.com").get("sessionToken").getAsString();
        // Pairing is done directly at the backend with the sign-up session; the app logs in only
        // after both posts, so the pairing already exists when it does.
        post(session, "validateSerialNumber", "{\"userStepsTracker\":{\"serialNumber\":\"GLO24B0001234\"}}");
        post(session, "registerTracker", "{\"userStepsTrackerToken\":\"" + glo.getDeviceId() + "\",\"firmwareVersion\":\""
                + FakeGlo.VERSION + "\",\"ixsanexProduct\":{\"productCode\":\"" + FakeGlo.MODEL + "\"}}");
        logInAtStandIn("mia@example.com");
        startHome();

        home.findViewById(R.id.lblMenuDevices).performClick();
        idle();
        ((View) withText(home.getWindow().getDecorView(), "Measure (beta)").getParent()).performClick();
        idle();
        Fragment circle = home.getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG);
        // Confirms that the circle page is the blood-glucose one before its bottom button is
        // pressed.
        assertTrue(texts(circle.getView()).contains("Measure blood glucose"));
        circle.getView().findViewById(R.id.buttonBottom).performClick();
        idle();
        Fragment questions = home.getSupportFragmentManager().findFragmentByTag(BGMQuestionFragment.TAG_LOG);
        // Both yes answers are given before the send label is clicked.
        questions.getView().findViewById(R.id.viewGroupYes1).performClick();
        questions.getView().findViewById(R.id.viewGroupYes2).performClick();
        questions.getView().findViewById(R.id.lblSendDiagnosticReport).performClick();

        // the reading runs 270 s on the phone's clock
        long end = System.currentTimeMillis() + 60_000;
        // Each pass moves the main looper's clock one second but sleeps only 5 ms of real time, so
        // the 270 s reading needs about 270 passes, around 1.4 s of wall time, well inside the 60
        // s limit; the sleep gives background threads time to post their work to the looper.
        while (result() == null) {
            assertTrue("no result within 60 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        // One more idle lets the result page run what it posted after being added.
        idle();

        JsonArray kept = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonArray("bgmMeasurements");
        // The last element of bgmMeasurements is taken as the newest measurement the backend kept.
        JsonObject measurement = kept.get(kept.size() - 1).getAsJsonObject();
        List<Integer> sent = new ArrayList<>();
        for (JsonElement e : measurement.getAsJsonObject("values").getAsJsonArray("hrv")) {
            sent.add(e.getAsInt());
        }
        // The hrv list sent to the API must equal the FakeGlo samples in both count and order; the
        // backend's result high must then reach the page as the High title and its advice text.
        assertEquals(glo.samples(), sent);
        assertEquals("high", measurement.get("result").getAsString());
        assertEquals("High", text(result().getView(), R.id.lblTitle));
        assertEquals("Your fasting blood glucose is high: consider seeing your doctor.", text(result().getView(), R.id.bgmDescription));
    }

    /**
     * Null until the result page has been added, which is the condition the polling loop above
     * waits on.
     */
    private MeasureBGMResultFragment result() {
        return (MeasureBGMResultFragment) home.getSupportFragmentManager().findFragmentByTag(MeasureBGMResultFragment.TAG_LOG);
    }

    /**
     * Parses the JSON fields, adds the action and the session token to the body, and posts it to
     * the main API; a reply without code 0 fails, with the action name as the message.
     */
    private static void post(String session, String action, String fields) throws Exception {
        JsonObject body = JsonParser.parseString(fields).getAsJsonObject();
        body.addProperty("action", action);
        body.addProperty("sessionToken", session);
        Request request = new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(action, response.body().string().contains("\"code\":0"));
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; contentEquals
     * compares against the CharSequence itself, so styled text matches too. Returns null when no
     * view matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

