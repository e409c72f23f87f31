/*
 * Robolectric tests of the Spur dashboard page talking to a local backend provided by StandInRule.
 * Backend state is prepared by posting JSON actions directly with OkHttp, as another phone would.
 * The page is then opened with that backend session set in IxsanexCache. One pair of tests covers
 * the previous-day arrow, which fetches a missing day or, with no backend account, shows the
 * session-expired dialog that logs the member out. The other pair covers pull to sync against a
 * FakeSpur with Bluetooth LE switched on in the Robolectric shadows: one sync ends with the steps
 * stored at the backend, and one ends with "Device not found" when a reply is dropped.
 */
package com.ixsanex.ixsanex.view.dashboard;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeGuestActivity;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ixsanex.app.base.Bluetooth.FakeSpur;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.server.GeneralRequest;
import ixsanex.standin.StandInRule;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Spur dashboard's previous-day arrow asks the backend (the stand-in) for the day's data the
 * phone does not have (getRequiredData); its pull to sync reads the Spur (FakeSpur) and sends the
 * day on to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SpurDashboardServerTest extends DashboardTestBase {

    /**
     * A non-static rule field gives each test method a fresh backend, and storeJson later shows
     * what it has stored.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * Sends one JSON action and returns the parsed reply object; try-with-resources closes the
     * response, and a reply that is not a JSON object throws.
     */
    private static JsonObject post(String json) throws Exception {
        Request request = new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Signs the member up at the backend and syncs a workout of yesterday from another phone. */
    private static String memberWithYesterdaysWorkout() throws Exception {
        // The other device ID makes this account's data come from a phone other than the one the
        // test logs in with.
        JsonObject signUp = post("{\"action\":\"signUp\",\"userName\":\"member@example.com\",\"authType\":\"EMAIL\","
                + "\"password\":\"secret-hash\",\"device\":{\"deviceID\":\"other-phone\"}}");
        String session = signUp.get("sessionToken").getAsString();

        // The workout starts yesterday at 18:00:00 local time, formatted without a zone, so it
        // falls within yesterday's date range checked later.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -1);
        start.set(Calendar.HOUR_OF_DAY, 18);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        WorkoutData workout = new WorkoutData();
        workout.setStartDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(start.getTime()));
        workout.setDuration(2700);
        workout.setSteps(5200);
        workout.setIsDelete(false);
        workout.setToDisplay(true);
        workout.setDeviceUniqueID("token-AX-H100");
        List<WorkoutData> workouts = new ArrayList<>();
        workouts.add(workout);
        GeneralRequest upload = new GeneralRequest();
        upload.setAction(GeneralRequest.Action.updateCompleteFitnessData);
        upload.setSessionToken(session);
        upload.setWorkoutDataList(workouts);
        // A status code of 0 is required here, so a failed upload stops the test at setup rather
        // than at a later wait.
        assertEquals(0, post(GsonHelper.getInstance().toJson(upload)).getAsJsonObject("status").get("code").getAsInt());
        return session;
    }

    @Test
    public void previousDayBringsYesterdaysWorkoutFromTheBackend() throws Exception {
        String session = memberWithYesterdaysWorkout();
        login("AX-H100");
        // The backend's session replaces whatever login stored, so the page's request is made as
        // the signed-up member.
        IxsanexCache.getInstance().setSessionToken(session);
        HomeMemberActivity home = startHome();
        final View page = dashboard(home, 0, SpurDashboardFragment.class).getView();
        // Today has no workout, so the card starts hidden, and showing it later can only come from
        // yesterday's data.
        assertEquals(View.GONE, page.findViewById(R.id.workout_duration).getVisibility());

        page.findViewById(R.id.btnDateLeftArrow).performClick();
        waitUntil("yesterday's workout card", () -> page.findViewById(R.id.workout_duration).getVisibility() == View.VISIBLE);

        assertEquals("Yesterday", ((TextView) page.findViewById(R.id.lblDate)).getText().toString());
        assertTrue(texts(page).toString(), texts(page).contains("1 workouts"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday.getTime());
        // Checking the DAO for yesterday's full date range confirms the fetched workout was also
        // stored on the phone.
        assertTrue(new WorkoutDAO().checkWorkoutDataByEndDate(day + "T00:00:00", day + "T23:59:59"));
    }

    @Test
    public void expiredSessionOnThePreviousDayLogsTheMemberOut() throws Exception {
        // The member is never signed up at the backend here, and the test expects the backend's
        // answer to produce the Session expired dialog.
        login("AX-H100");
        HomeMemberActivity home = startHome();
        dashboard(home, 0, SpurDashboardFragment.class).getView().findViewById(R.id.btnDateLeftArrow).performClick();
        waitUntil("the session expired dialog", () -> dialogSaying("Session expired") != null);

        Dialog dialog = dialogSaying("Session expired");
        // button1 is the dialog's positive button, which leads to the guest home.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeGuestActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pullToSyncReadsTheSpurAndTheBackendKeepsTheDay() throws Exception {
        String session = post("{\"action\":\"signUp\",\"userName\":\"member@example.com\",\"authType\":\"EMAIL\","
                + "\"password\":\"secret-hash\",\"device\":{\"deviceID\":\"other-phone\"}}").get("sessionToken").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric reports no Bluetooth LE and a disabled adapter unless told otherwise, and
        // the scan needs both.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        FakeSpur spur = new FakeSpur(app);
        // 4321 is the day's step count that the backend must store and the page must show as
        // "4,321 steps".
        spur.setDay(0, 4321, 210, 3.25f, 41);
        login("AX-H100");
        IxsanexCache.getInstance().setSessionToken(session);
        // The member's Spur as the backend keeps it after its registration: its token is the id
        // the app wrote to the tracker when pairing (the app looks for that id).
        IxsanexCache.getInstance().getCurrentTracker().setStepsTrackerToken(spur.getDeviceId());
        View page = dashboard(startHome(), 0, SpurDashboardFragment.class).getView();

        EntryTestBase.pull(page.findViewById(R.id.springview));
        // the scan's timer runs on the main looper's clock
        long end = System.currentTimeMillis() + 15000;
        // Each pass moves the main looper's clock 200 ms so the scan's timer fires, then sleeps so
        // background threads can run. The loop ends when the backend's store holds the steps, with
        // a 15 second limit.
        while (!backend.storeJson().contains("\"steps\":4321")) {
            assertTrue("no synced day at the backend", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Idling afterwards applies the UI updates that follow the upload, before the page text is
        // read.
        idle();

        assertTrue(texts(page).toString(), texts(page).contains("4,321 steps"));
        // The failure message lists every command the Spur received.
        assertTrue(spur.received().toString(), spur.received().contains("43" + "0000000000000000000000000000" + "43"));
    }

    @Test
    public void pullToSyncEndsWhenTheSpurLeavesASleepRequestUnanswered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The first sleep request (0x43) gets no answer, as when a reply is lost on the air.
        final boolean[] dropped = {false};
        FakeSpur spur = new FakeSpur(app) {
            @Override
            protected void onCommand(byte[] c) {
                // Only the first command whose first byte is 0x43 is dropped; later ones reach the
                // normal handling.
                if (c[0] == 0x43 && !dropped[0]) {
                    dropped[0] = true;
                    return;
                }
                super.onCommand(c);
            }
        };
        login("AX-H100");
        IxsanexCache.getInstance().getCurrentTracker().setStepsTrackerToken(spur.getDeviceId());
        View page = dashboard(startHome(), 0, SpurDashboardFragment.class).getView();

        EntryTestBase.pull(page.findViewById(R.id.springview));
        long end = System.currentTimeMillis() + 20000;
        // The loop advances the looper clock in 200 ms steps until the page reports "Device not
        // found", with a 20 second limit.
        while (!texts(page).contains("Device not found")) {
            assertTrue("the sync never ended", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // The request that went unanswered must still have reached the Spur.
        assertTrue(spur.received().toString(), spur.received().contains("43" + "0000000000000000000000000000" + "43"));
    }
}
