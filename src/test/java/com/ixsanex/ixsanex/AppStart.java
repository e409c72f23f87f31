/*
 * Walks the app as a user would under Robolectric and prints each screen on the way. It first
 * makes a verified member with a registered scale through backend calls. Then it follows the
 * launcher intent screen by screen to HomeGuestActivity, logs in and taps through the home menu.
 * open, settle and print carry every step: open builds the activity an intent names, settle runs
 * the main looper for three seconds, and print lists the visible fragments, texts and dialog;
 * backend, openLink and nextScreen come from EntryTestBase.
 */
package com.ixsanex.ixsanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.home.EntryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ixsanex.standin.StandIn;

/**
 * The README's start command (not a test: surefire's default patterns leave it out). It launches
 * the manifest's launcher activity under Robolectric, with the backend stand-in answering, and
 * prints each screen it reaches (the activity, its visible fragments and dialog, and the texts they
 * show). Then it acts as a person would: Log in with a member that another phone signed up, and
 * the member home's menu: Dashboard, History, Devices, Account.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends EntryTestBase {

    private static final String EMAIL = "demo@example.com";
    private static final String PASSWORD = "demo1234";

    @Test
    public void start() throws Exception {
        // startOnce runs before the first backend call, which the sign-up below needs.
        StandIn.startOnce();
        // the demo member, signed up from another phone with a profile, verified, with a scale
        JsonObject signUp = backend("{\"action\":\"signUp\",\"userName\":\"" + EMAIL + "\",\"authType\":\"EMAIL\","
                + "\"password\":\"" + GeneralUtil.hashPassword(PASSWORD) + "\",\"device\":{\"deviceID\":\"other-phone\"},"
                + "\"appUser\":{\"email\":\"" + EMAIL + "\",\"userName\":\"Demo\",\"gender\":\"F\",\"birthDate\":\"1990-05-20\","
                + "\"height\":165,\"heightUnit\":\"cm\",\"weight\":60.0,\"weightUnit\":\"kg\",\"preferredLengthUnit\":\"cm\","
                + "\"preferredWeightUnit\":\"kg\",\"activityLevel\":1,\"stepsGoal\":10000,\"burntCaloriesGoal\":1800,"
                + "\"distanceGoal\":6,\"activeMinutesGoal\":90,\"sleepTimeGoal\":480,\"intensityMinsGoal\":150,"
                + "\"weightGoal\":55.0,\"strideDistance\":70,\"strideDistanceUnit\":\"cm\",\"preferredLanguage\":\"English\","
                + "\"timeFormat\":1,\"automaticTimeZone\":1,\"timeZone\":\"UTC\",\"country\":\"SG\"}}");
        // Opening the verify link with the signUpToken from the sign-up answer verifies the
        // member; the same answer's sessionToken then authorises registering the scale.
        openLink("https://live.service.example/verify?token=" + signUp.get("signUpToken").getAsString());
        backend("{\"action\":\"registerSense\",\"sessionToken\":\"" + signUp.get("sessionToken").getAsString()
                + "\",\"scale\":{\"macAddress\":\"C8:FD:19:00:00:01\",\"productCode\":\"AW-S100\"}}");

        // The launch intent comes from the manifest, so the walk starts wherever the app itself
        // would start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        // Each screen leads to the next through nextScreen, and the loop ends only when
        // HomeGuestActivity is reached.
        while (!screen.getClass().getSimpleName().equals("HomeGuestActivity")) {
            screen = open(nextScreen(screen));
        }

        // The tap starts the next activity, which nextScreen then reads from this screen.
        screen.findViewById(R.id.btnLogin).performClick();
        screen = open(nextScreen(screen));
        ((EditText) screen.findViewById(R.id.txtEmail)).setText(EMAIL);
        ((EditText) screen.findViewById(R.id.txtPassword)).setText(PASSWORD);
        System.out.println("(types " + EMAIL + " and the password, taps Log in)");
        // The tap submits the form, and open settles the screen that follows, so the login's
        // answer has time to arrive before printing.
        screen.findViewById(R.id.btnLogin).performClick();
        screen = open(nextScreen(screen));

        // Menu taps change content inside the same activity, so each is followed by settle and
        // print rather than by open.
        for (int menu : new int[] {R.id.lblMenuHistory, R.id.lblMenuDevices, R.id.lblMenuAccount, R.id.lblMenuDashboard}) {
            TextView item = screen.findViewById(menu);
            System.out.println("(taps " + item.getText() + ")");
            item.performClick();
            settle();
            print(screen);
        }
    }

    /** Starts the screen an intent names, lets it settle and prints it. */
    private static Activity open(Intent intent) throws Exception {
        // This needs an intent that names its component explicitly; asSubclass throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through creation to resume, so it is showing before the looper
        // settles.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    private static void settle() {
        // idleFor moves the main looper's clock three seconds ahead and runs every task posted for
        // that span, so delayed work, such as a timed move to another screen, happens too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    System.out.println("   fragment " + fragment.getClass().getSimpleName());
                }
            }
        }
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        // The latest dialog may be one shown earlier, so it is printed only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Only shown, non-empty texts count; newlines become spaces, so each text stays on one
        // line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            // The walk goes depth-first in child order, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
