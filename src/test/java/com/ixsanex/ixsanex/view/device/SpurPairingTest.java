/*
 * Pairs a FakeSpur through the launcher's Devices flow, then pulls the dashboard and waits until
 * today's steps show both on screen and in the backend. The member is created in the backend
 * first, and the fake's day is set before pairing so the later pull has data to read. Each pairing
 * screen is reached by starting the intent the previous screen launched, ending on a new home
 * activity whose dashboard is pulled.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.home.EntryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpur;
import ixsanex.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * The Spur (FakeSpur) from the launcher: Devices, Add device pairs it (its set-up ends with the
 * five alarm slots), and the dashboard's pull straight after syncs the day to the dashboard and
 * the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SpurPairingTest extends EntryTestBase {

    private static final String EMAIL = "amy@home.example";
    private static final String PASSWORD = "secret12";

    @Rule
    public final StandInRule backend = new StandInRule();

    private final Application application = RuntimeEnvironment.getApplication();
    private final TimeZone savedZone = TimeZone.getDefault();

    /** A phone whose Bluetooth is on, at about noon (no step falls in the tracker's midnight block). */
    @Before
    public void noonWithBluetoothOn() {
        DeviceTestBase.bluetoothOnAtNoon(application);
        // Reading the animation clock here makes it take this test's time before any scroll in the
        // test's frames starts.
        AnimationUtils.currentAnimationTimeMillis();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void pairedThenPulledSyncsTheDay() throws Exception {
        // member() returns the user ID, which locates her account in the store for the final wait.
        int userID = member();
        FakeSpur spur = new FakeSpur(application);
        // Day 0 is today; these values must reach both the dashboard and the backend after the
        // pull.
        spur.setDay(0, 4321, 210, 3.25f, 41);

        HomeMemberActivity home = logInFromTheLauncher(EMAIL, PASSWORD);
        home.findViewById(R.id.lblMenuDevices).performClick();
        waitUntil("the Devices page", () -> home.findViewById(R.id.btnAddDevice) != null);
        home.findViewById(R.id.btnAddDevice).performClick();
        Activity screen = start(nextScreen(home));
        screen.findViewById(R.id.viewGroupSpur).performClick();
        screen = start(nextScreen(screen));
        screen.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        screen = start(nextScreen(screen));
        screen.findViewById(R.id.btnNextDevicePowerOn).performClick();
        screen = start(nextScreen(screen));
        // The screen started after the search is the home, cast so that its dashboard can be read.
        HomeMemberActivity paired = (HomeMemberActivity) start(nextScreen(screen));
        // its set-up wrote the alarms (ten packets, without waiting for answers): slot 4, off
        assertTrue(spur.received().toString(), spur.received().contains("23040000000000000000000000000027"));

        // The wait covers both the fragment and a laid-out pull view, so the pull acts on a view
        // that has a height.
        waitUntil("the dashboard", () -> paired.getDashboardFragment(0) != null
                && paired.getDashboardFragment(0).getView().findViewById(R.id.springview).getHeight() > 0);
        View page = paired.getDashboardFragment(0).getView();
        pull(page.findViewById(R.id.springview));
        // Both sides are checked on every poll. The backend side parses the store afresh and
        // searches the member's account for the step count.
        waitUntil("today's steps on the dashboard and at the backend", () -> DeviceTestBase.viewWithText(page, "4,321 steps") != null
                && JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("accounts")
                .getAsJsonObject(String.valueOf(userID)).toString().contains("\"steps\":4321"));
    }

    /** A member signed up with her profile and her scale on another phone; her user ID. */
    private static int member() throws Exception {
        // backend(...) is a static method call, separate from the backend rule. The password goes
        // out hashed with GeneralUtil.hashPassword, while the launcher login types PASSWORD plain.
        JsonObject signUp = backend("{\"action\":\"signUp\",\"userName\":\"" + EMAIL + "\",\"authType\":\"EMAIL\","
                + "\"password\":\"" + GeneralUtil.hashPassword(PASSWORD) + "\",\"device\":{\"deviceID\":\"other-phone\"},"
                + "\"appUser\":{\"email\":\"" + EMAIL + "\",\"userName\":\"Amy\",\"gender\":\"F\",\"birthDate\":\"1990-05-01\","
                + "\"height\":165,\"heightUnit\":\"cm\",\"weight\":60.0,\"weightUnit\":\"kg\",\"stepsGoal\":10000,"
                + "\"burntCaloriesGoal\":1800,\"distanceGoal\":6,\"activeMinutesGoal\":90,\"sleepTimeGoal\":480,"
                + "\"intensityMinsGoal\":150,\"weightGoal\":55.0,\"strideDistance\":70,\"timeFormat\":1,\"timeZone\":\"" + TimeZone.getDefault().getID() + "\"}}");
        // The verification link with the sign-up token completes the sign-up before the launcher
        // login.
        openLink("https://live.service.example/verify?token=" + signUp.get("signUpToken").getAsString());
        // The session token from sign-up registers a scale, so the account already holds a device
        // before the Spur is added.
        backend("{\"action\":\"registerSense\",\"sessionToken\":\"" + signUp.get("sessionToken").getAsString()
                + "\",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:01\",\"productCode\":\"AW-S100\"}}");
        // The ID is read from the sign-up reply's appUser object.
        return signUp.getAsJsonObject("appUser").get("userID").getAsInt();
    }
}
