/*
 * Walks the device pairing screens (get started, power on, searching, then the Sense users and
 * weigh-in screens) with Robolectric activities built from each screen's started intent.
 * FakeTracker and FakeScale act as the devices in Bluetooth range, and the backend store and
 * IxsanexCache are read to check what pairing kept. The tests wait with waitFor polls, because
 * searching, connecting and weighing run off the main thread. One test drives
 * SenseScaleBluetoothManager directly on its own thread and times the main looper. Shared steps
 * are in openSearching and pairScale.
 */
package com.ixsanex.ixsanex.view.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.device.DeviceTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.FakeScale;
import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Pairing a tracker: get started, power on, searching. The search finds the stand-in Swift
 * tracker, the backend stand-in verifies its device id, the pairing code is written to it and the
 * tracker is registered by that id (its token) and set up. Pairing the Sense scale: the same
 * steps, a user slot, the first weigh-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingFlowTest extends DeviceTestBase {

    @Test
    public void trackerIsFoundVerifiedAndPaired() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        // The fake must exist before searching starts; the no-tracker test shows a search run
        // without it fails.
        FakeTracker fake = new FakeTracker(application);

        final Activity searching = openSearching();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity does not consume the intent, so getNextStartedActivity
                // below still returns it.
                return shadowOf(searching).peekNextStartedActivity() != null;
            }
        });

        Intent next = shadowOf(searching).getNextStartedActivity();
        // registered by its token and set up: on to the member home
        assertEquals(HomeMemberActivity.class.getName(), next.getComponent().getClassName());
        Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
        // The tracker's token is the fake's device id, its id is the fake's Bluetooth address and
        // its product code is the model.
        assertEquals(fake.getDeviceId(), tracker.getStepsTrackerToken());
        assertEquals(FakeTracker.ADDRESS, tracker.getId());
        assertEquals(FakeTracker.MODEL, tracker.getProductCode());
        // The pairing code written to the tracker must be four decimal digits; on failure the
        // message shows the value.
        assertTrue(String.valueOf(fake.getPairingCode()), fake.getPairingCode().matches("[0-9]{4}"));
    }

    @Test
    public void senseScaleIsPairedToAFreeSlotAndWeighsTheMemberIn() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        FakeScale fake = new FakeScale(application);

        final Activity searching = openSearching();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(searching).peekNextStartedActivity() != null;
            }
        });
        Intent slots = shadowOf(searching).getNextStartedActivity();
        // For a scale, the search leads to the user-slot screen instead of home.
        assertEquals(CreateAccountSenseUsersActivity.class.getName(), slots.getComponent().getClassName());

        // the first slot is free: Next writes the member's account to it
        final Activity users = Robolectric.buildActivity(CreateAccountSenseUsersActivity.class, slots).setup().get();
        users.findViewById(R.id.btnNextCreateAccountSenseUsers).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(users).peekNextStartedActivity() != null;
            }
        });
        Intent weighIntent = shadowOf(users).getNextStartedActivity();
        assertEquals(CreateAccountInitialWeighActivity.class.getName(), weighIntent.getComponent().getClassName());
        // The account id is the user id as six uppercase hex digits followed by the slot number
        // "01"; for example, user id 26 gives "00001A01".
        String account = String.format("%06X01", user.getUserID());
        assertEquals(account, fake.accountId(1));
        // The scale's password read during pairing is kept on the cached scale.
        assertEquals(FakeScale.PASSWORD, ((SenseScale) IxsanexCache.getInstance().getCurrentScale()).getPassword());
        // the backend keeps her on the scale under the same account id
        String kept = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("scalesByMac")
                .getAsJsonObject(FakeScale.ADDRESS.replace(":", "")).toString();
        // A plain text search of the JSON for the accountID property; the message prints the entry
        // on failure.
        assertTrue(kept, kept.contains("\"accountID\":\"" + account + "\""));

        // Amy steps on the scale for her first weigh-in
        fake.setReading(61.3f, 27.4f, 52.0f, 41.5f, 2.4f, 2024, 3, 5, 8, 15);
        fake.stepOn(1);
        // The weigh-in screen is built after the member has stepped on.
        final Activity weigh = Robolectric.buildActivity(CreateAccountInitialWeighActivity.class, weighIntent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return weigh.findViewById(R.id.viewDevicePairingSuccess).getVisibility() == View.VISIBLE;
            }
        });
        // Slot 1 is shown as "P1".
        assertEquals("P1", ((TextView) weigh.findViewById(R.id.lblUserIDNum)).getText().toString());
        assertEquals(61.3f, IxsanexCache.getInstance().getIxsanexUser().getWeight(), 0.01f);
        // Reads the newest stored weight for the user (limit 1) to check the reading was saved
        // locally as well as cached.
        WeightData stored = new WeightDAO().getWeightHistoryDataByUserIDLimit(1, String.valueOf(user.getUserID()));
        assertEquals(61.3f, stored.getWeight(), 0.01f);
        // Next: on to the tutorial
        weigh.findViewById(R.id.btnFooterAction).performClick();
        // Next on the weigh-in screen leads to the tutorial.
        assertEquals(TutorialActivity.class.getName(), shadowOf(weigh).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScaleIsSubscribedToWithoutHoldingUpTheScreen() throws Exception {
        // Only the fake scale is needed here: no login and no screens, with the manager and device
        // built directly.
        new FakeScale(application);
        final SenseScaleBluetoothManager manager = new SenseScaleBluetoothManager();
        final SenseScale scale = (SenseScale) new IxsanexDeviceBuilder().productCode("AW-S100")
                .id(FakeScale.ADDRESS).createDevice();
        // A one-element array carries the result out of the anonymous Runnable, which can only
        // capture final locals.
        final BluetoothData[] password = new BluetoothData[1];
        // the pairing's first step, on its own thread as the users screen runs it: connect, take
        // the scale's four characteristics, hear its password
        Thread connecting = new Thread(new Runnable() {
            @Override
            public void run() {
                // connectScale blocks until connected and returns the data holding the scale's
                // password.
                password[0] = manager.connectScale(scale);
            }
        });
        connecting.start();
        long longest = 0;
        // Keeps running the main looper while the connecting thread works, because any step it
        // posts to the main thread must run there for the connection to proceed.
        while (connecting.isAlive()) {
            long start = System.nanoTime();
            // Advances 200 ms of looper time; the wall time this call takes shows whether a posted
            // step blocked the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            longest = Math.max(longest, System.nanoTime() - start);
            // The short sleep lets the connecting thread make progress between idles.
            Thread.sleep(20);
        }
        // Once isAlive() has returned false, the thread's write to password[0] is visible here
        // under the Java memory model.
        assertEquals(FakeScale.PASSWORD, password[0].getReversePassword());
        // the main thread was never held for the writes' waits (200 ms each)
        assertTrue(longest / 1000000 + " ms", longest < 150000000L);
    }

    @Test
    public void senseScaleWeighsInTheMemberWhoStepsOnAfterTheWeighInScreenOpened() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        FakeScale fake = new FakeScale(application);
        fake.setReading(61.3f, 27.4f, 52.0f, 41.5f, 2.4f, 2024, 3, 5, 8, 15);
        // pairScale runs the whole pairing, so the screen opens with no one yet on the scale.
        final Activity weigh = Robolectric.buildActivity(CreateAccountInitialWeighActivity.class, pairScale()).setup().get();

        // the weigh-in screen looks for her scale; then Amy steps on it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until a BLE scan is active, so stepping on happens only after the screen
                // has started looking.
                return !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty();
            }
        });
        fake.stepOn(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Next becomes enabled only when the search has ended, which is used here as the
                // signal to check the result.
                return weigh.findViewById(R.id.btnFooterAction).isEnabled();
            }
        });
        assertTrue(weigh.findViewById(R.id.viewDevicePairingSuccess).isShown());
        assertEquals(61.3f, IxsanexCache.getInstance().getIxsanexUser().getWeight(), 0.01f);
    }

    @Test
    public void senseScaleWeighInThatFoundNobodyIsRetriedWithNext() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        FakeScale fake = new FakeScale(application);
        fake.setReading(61.3f, 27.4f, 52.0f, 41.5f, 2.4f, 2024, 3, 5, 8, 15);
        final Activity weigh = Robolectric.buildActivity(CreateAccountInitialWeighActivity.class, pairScale()).setup().get();
        final View next = weigh.findViewById(R.id.btnFooterAction);
        // Reused for both searches: the one that finds nobody and the retry after Next.
        Callable<Boolean> searched = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.isEnabled();
            }
        };
        // nobody stands on the scale: the screen asks her to step on and try again
        waitFor(searched);
        // The failure title must appear inside the fail container.
        assertNotNull(viewWithText(weigh.findViewById(R.id.failContainer), application.getString(R.string.create_account_initial_weigh_fail_title)));
        assertTrue(weigh.findViewById(R.id.failContainer).isShown());

        // Amy steps on it and taps Next
        fake.stepOn(1);
        // Next on the failed screen starts the weigh-in search again.
        next.performClick();
        waitFor(searched);
        assertTrue(weigh.findViewById(R.id.viewDevicePairingSuccess).isShown());
        assertEquals(61.3f, IxsanexCache.getInstance().getIxsanexUser().getWeight(), 0.01f);
    }

    @Test
    public void noTrackerInRangeThenSearchAgain() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);

        final Activity searching = openSearching();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A search that finds nothing ends with an alert dialog instead of a started
                // activity.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(R.string.dialog_search_device_failed_title), dialogText(notFound, R.id.textTitle));
        // No next screen was started on failure.
        assertNull(shadowOf(searching).getNextStartedActivity());

        // the tracker is woken up, and the user searches again
        FakeTracker fake = new FakeTracker(application);
        // The dialog's positive button searches again.
        notFound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(searching).peekNextStartedActivity() != null;
            }
        });
        assertEquals(HomeMemberActivity.class.getName(),
                shadowOf(searching).getNextStartedActivity().getComponent().getClassName());
        assertTrue(String.valueOf(fake.getPairingCode()), fake.getPairingCode().matches("[0-9]{4}"));
    }

    @Test
    public void trackerOfAnotherMemberIsRefused() throws Exception {
        FakeTracker fake = new FakeTracker(application);
        // another member has this tracker
        JsonObject other = signUp("bob@home.example");
        JsonObject register = new JsonObject();
        register.addProperty("action", "registerTracker");
        register.addProperty("sessionToken", other.get("sessionToken").getAsString());
        register.addProperty("userStepsTrackerToken", fake.getDeviceId());
        JsonObject product = new JsonObject();
        product.addProperty("productCode", FakeTracker.MODEL);
        register.add("ixsanexProduct", product);
        // Status code 0 is asserted as the result of the other member's registration.
        assertEquals(0, post(register).getAsJsonObject("status").get("code").getAsInt());
        // Log in only after the other member has registered the tracker.
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);

        final Activity searching = openSearching();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        // Refusal shows the same dialog title as the case where no device was found.
        assertEquals(application.getString(R.string.dialog_search_device_failed_title),
                dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.textTitle));
        assertNull(shadowOf(searching).getNextStartedActivity());
        // it was found and read, and refused by the backend: no pairing code written
        assertTrue(fake.received().toString(), fake.received().contains(
                "42000000000000000000000000000042"));
        // Refused before the write step, so the fake holds no pairing code.
        assertNull(fake.getPairingCode());
    }

    @Test
    public void withoutBluetoothTheGetStartedScreenStays() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);

        // Bluetooth off: the dialog asking to turn it on
        shadowOf(adapter).setEnabled(false);
        Activity getStarted = Robolectric.buildActivity(CreateAccountDeviceGetStartedActivity.class).setup().get();
        getStarted.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        // Runs the posted main-looper work so the dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(application.getString(R.string.dialog_turn_on_bluetooth),
                dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.textContent));
        assertNull(shadowOf(getStarted).getNextStartedActivity());

        // no Bluetooth LE on the phone at all: the not-supported error instead
        ShadowAlertDialog.reset();
        // The adapter is still disabled here as well, yet the not-supported message is shown, so
        // the BLE check wins when both checks fail.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        getStarted.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(application.getString(R.string.dialog_BLE_not_supported),
                dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.textContent));
        assertNull(shadowOf(getStarted).getNextStartedActivity());
    }

    /**
     * Pairs the Sense scale as the member does (searching, the first free user number, Next); the
     * intent of the weigh-in screen that follows.
     */
    private Intent pairScale() throws Exception {
        // Repeats the scale test's steps up to the slot choice; the first slot is taken with Next.
        final Activity searching = openSearching();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(searching).peekNextStartedActivity() != null;
            }
        });
        final Activity users = Robolectric.buildActivity(CreateAccountSenseUsersActivity.class,
                shadowOf(searching).getNextStartedActivity()).setup().get();
        users.findViewById(R.id.btnNextCreateAccountSenseUsers).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(users).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(users).getNextStartedActivity();
    }

    /** Get started, Next; power on, Next: the searching screen, started from that intent. */
    private Activity openSearching() {
        // Location permission is granted before the screens open, so no permission request
        // interrupts the flow.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity getStarted = Robolectric.buildActivity(CreateAccountDeviceGetStartedActivity.class).setup().get();
        getStarted.findViewById(R.id.btnNextDeviceGetStarted).performClick();
        Intent powerOnIntent = shadowOf(getStarted).getNextStartedActivity();
        assertNotNull(powerOnIntent);
        assertEquals(CreateAccountDevicePowerOnActivity.class.getName(), powerOnIntent.getComponent().getClassName());

        Activity powerOn = Robolectric.buildActivity(CreateAccountDevicePowerOnActivity.class, powerOnIntent).setup().get();
        powerOn.findViewById(R.id.btnNextDevicePowerOn).performClick();
        Intent searchingIntent = shadowOf(powerOn).getNextStartedActivity();
        assertNotNull(searchingIntent);
        assertEquals(CreateAccountDeviceSearchingActivity.class.getName(), searchingIntent.getComponent().getClassName());

        // Returned already set up; callers then wait for its search to start the next screen or
        // show a dialog.
        return Robolectric.buildActivity(CreateAccountDeviceSearchingActivity.class, searchingIntent).setup().get();
    }

    private static String dialogText(AlertDialog dialog, int id) {
        // Fails with a clear message when no dialog was shown; a missing view id would fail later,
        // with a NullPointerException.
        assertNotNull("no dialog shown", dialog);
        TextView view = dialog.findViewById(id);
        return view.getText().toString();
    }
}
