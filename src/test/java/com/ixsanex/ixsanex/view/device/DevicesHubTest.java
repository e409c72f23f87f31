/*
 * Drives the member home's Devices page under Robolectric against the fake devices and the backend
 * that DeviceTestBase provides. Each test logs a member in, edits the cached user's device list
 * (building devices with IxsanexDeviceBuilder) and pushes the user back into IxsanexCache. It then
 * calls openDevices, which builds a fresh HomeMemberActivity into the shared home field, and taps
 * through menus and started screens. Results are read back from views, from the fakes' slots and
 * from the backend's stored JSON. The helpers walk view trees upward (clickable) or downward
 * (firstPager) and follow the queue of started intents (startedScreen, then next). Asynchronous
 * results are polled with waitFor Callables.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDevicePowerOnActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceSearchingActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountInitialWeighActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountActiveLevelActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountBirthdateActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountGenderActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountHeightActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountSetNameActivity;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.InitialWeighFragment;
import com.ixsanex.ixsanex.widget.DialogDeleteSenseUserFragment;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.login.LoginController;

import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.general.GeneralLayoutInfoFragment;

import ixsanex.app.base.Bluetooth.DfuService;
import ixsanex.app.base.Bluetooth.FakeGlo;
import ixsanex.app.base.Bluetooth.FakeScale;
import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.Bluetooth.PhoneDfuArchive;
import ixsanex.app.base.Bluetooth.PhoneLeScanner;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.ManualUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The Devices menu of the member home: the paired devices, the selected one's details and menu,
 * and the screens that menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesHubTest extends DeviceTestBase {

    /**
     * Reassigned by every openDevices call and read by openMenu, askToDeleteBen and the tests, so
     * it always holds the most recently built activity and stays null until openDevices has run
     * once.
     */
    private HomeMemberActivity home;

    @Test
    public void listsThePairedDevices() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        pair(new FakeTracker(application));
        // Built with an empty users list, so only the scale's presence as a second device matters
        // here.
        IxsanexDevice scale = new IxsanexDeviceBuilder().productCode("AW-S100").id("C0:FF:EE:00:00:01")
                .macAddress("C0FFEE000001").name(application.getString(R.string.ixsanex_sense))
                .usersList(new ArrayList<User>()).createDevice();
        // Copying the current list keeps the tracker that pair added in first place, and the copy
        // holds both entries when it is handed to setIxsanexDevices.
        List<IxsanexDevice> devices = new ArrayList<>(user.getIxsanexDevices());
        devices.add(scale);
        user.setIxsanexDevices(devices);
        user.setHadScale(true);
        // The edits are made on the user object, so they reach the cache only through this call,
        // which comes before openDevices builds the screen.
        IxsanexCache.getInstance().setIxsanexUser(user);

        View hub = openDevices();

        // firstPager searches depth-first under pager_container and returns the first ViewPager it
        // meets; its adapter holds one page per device, two here.
        ViewPager carousel = firstPager(hub.findViewById(R.id.pager_container));
        assertEquals(2, carousel.getAdapter().getCount());
        // the first device, the tracker, is the selected one
        assertEquals(application.getString(R.string.ixsanex_stride_swift), text(hub, R.id.lblDeviceTitle));
        // The version label is the resource string, one space, then the fake tracker's version
        // constant.
        assertEquals(application.getString(R.string.profile_set_device_version) + " " + FakeTracker.VERSION,
                text(hub, R.id.lblDeviceVersion));
        assertNotNull(viewWithText(hub, application.getString(R.string.set_alarm)));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.deviceLabelsMain).getVisibility());
        // The two containers are checked as a pair: device labels visible and the empty state
        // invisible; the next test asserts the reverse.
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.noDeviceContainer).getVisibility());
    }

    @Test
    public void withoutDevicesOffersToAddOne() throws Exception {
        // No devices are added after login, so the device list as logIn left it drives the empty
        // state and the Add device button.
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);

        View hub = openDevices();

        assertEquals(View.VISIBLE, hub.findViewById(R.id.noDeviceContainer).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.deviceLabelsMain).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btnAddDevice).getVisibility());
    }

    @Test
    public void aUserIsAddedToAFreeSlotOnTheScale() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        // Amy's scale, as pairing left it: she is user 1 on it and with the backend
        String amy = String.format("%06X01", user.getUserID());
        // The fake scale is created holding the member's account id in slot 1, so that it agrees
        // with the backend record posted next.
        FakeScale fake = new FakeScale(application, amy, 1, 2, 34, 165);
        fake.stepOff();
        // The registerSense request records the scale and the member's slot with the backend; a
        // status code of 0 must come back before the test goes on.
        JsonObject register = new JsonObject();
        register.addProperty("action", "registerSense");
        register.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        JsonObject scaleJson = new JsonObject();
        // The MAC is sent without colons, the same form that is later used as the key into
        // scalesByMac.
        scaleJson.addProperty("macAddress", FakeScale.ADDRESS.replace(":", ""));
        scaleJson.addProperty("password", FakeScale.PASSWORD);
        register.add("scale", scaleJson);
        JsonObject amyOnScale = new JsonObject();
        amyOnScale.addProperty("userNo", 1);
        amyOnScale.addProperty("accountID", amy);
        register.add("senseUser", amyOnScale);
        assertEquals(0, post(register).getAsJsonObject("status").get("code").getAsInt());
        // The clone gets slot 1 and the account id and goes onto the scale's users list, while the
        // cached user itself is left unchanged.
        IxsanexUser amyUser = (IxsanexUser) user.clone();
        amyUser.setUserNo(1);
        amyUser.setAccountID(amy);
        SenseScale scale = (SenseScale) new IxsanexDeviceBuilder().productCode("AW-S100").id(FakeScale.ADDRESS)
                .macAddress(FakeScale.ADDRESS.replace(":", "")).password(FakeScale.PASSWORD)
                .name(application.getString(R.string.ixsanex_sense))
                .usersList(new ArrayList<User>(Collections.singletonList(amyUser))).createDevice();
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(scale)));
        user.setHadScale(true);
        IxsanexCache.getInstance().setIxsanexUser(user);

        // Devices, Users, the free slot P2
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View hub = openDevices();
        // clickable climbs from the label to the nearest ancestor that has a click listener,
        // because the label view may not be the one that takes the tap.
        clickable(viewWithText(hub, application.getString(R.string.btn_sense_users))).performClick();
        ShadowLooper.idleMainLooper();
        // The activity is taken from the hub's parent view into a final local so that the
        // anonymous Callables can read it.
        final HomeMemberActivity home = (HomeMemberActivity) ((View) hub.getParent()).getContext();
        // The users page fills its slots after the tap, so the wait holds until the fragment
        // exists and its view shows the free slot P2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment users = home.getSupportFragmentManager().findFragmentByTag(SenseUsersFragment.LOG_TAG);
                return users != null && viewWithText(users.getView(), "P2") != null;
            }
        });
        View users = home.getSupportFragmentManager().findFragmentByTag(SenseUsersFragment.LOG_TAG).getView();
        clickable(viewWithText(users, "P2")).performClick();

        // name, gender, birth date, height, activity
        Activity name = next(home, CreateAccountSetNameActivity.class);
        ((EditText) name.findViewById(R.id.digit1)).setText("Ben");
        name.findViewById(R.id.button).performClick();
        Activity gender = next(name, CreateAccountGenderActivity.class);
        gender.findViewById(R.id.btnMale).performClick();
        gender.findViewById(R.id.button_big_center_bottom).performClick();
        Activity birth = next(gender, CreateAccountBirthdateActivity.class);
        // The birth date, height and activity level are left as their screens preset them.
        birth.findViewById(R.id.btnNext).performClick();
        Activity height = next(birth, CreateAccountHeightActivity.class);
        height.findViewById(R.id.btnNext).performClick();
        Activity level = next(height, CreateAccountActiveLevelActivity.class);
        level.findViewById(R.id.btnNext).performClick();
        Activity powerOn = next(level, CreateAccountDevicePowerOnActivity.class);
        powerOn.findViewById(R.id.btnNextDevicePowerOn).performClick();
        final Activity searching = next(powerOn, CreateAccountDeviceSearchingActivity.class);
        // The searching screen starts its successor only after it finds the fake scale, so this
        // polls until an intent that names a component is queued.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return startedScreen(searching) != null;
            }
        });

        // Reaching the initial-weigh screen shows that the search finished. The fake's slots are
        // then checked: slot 2 holds the new user's id and name, and slot 1 still holds the
        // member.
        next(searching, CreateAccountInitialWeighActivity.class);
        String ben = String.format("%06X02", user.getUserID());
        assertEquals(ben, fake.accountId(2));
        assertEquals("Ben", fake.userName(2));
        assertEquals(amy, fake.accountId(1));
        // The backend's store is parsed, and its scale record, keyed by the colon-less MAC, must
        // now contain the new slot's account id.
        JsonObject kept = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("scalesByMac")
                .getAsJsonObject(FakeScale.ADDRESS.replace(":", ""));
        assertTrue(kept.toString(), kept.toString().contains("\"accountID\":\"" + ben + "\""));
    }

    /** The view itself or the nearest one around it that takes a tap. */
    private static View clickable(View view) {
        // The loop has no stop at the root, so it relies on some ancestor of the view taking taps.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The next screen started (the permission requests before it put aside), or null. */
    private static Intent startedScreen(Activity from) {
        // Intents without a component, such as the permission requests, are removed and dropped.
        // The first intent that names a component is only peeked, so it stays queued for next.
        while (shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return shadowOf(from).peekNextStartedActivity();
    }

    /** The screen the activity started, of that class, started from its intent. */
    private static Activity next(Activity from, Class<? extends Activity> screen) {
        // startedScreen only peeks at the intent, so it is then removed from the queue; a later
        // call on the same activity sees the following intent. The activity is built and set up
        // from the intent, so its extras reach it.
        Intent intent = startedScreen(from);
        assertNotNull(intent);
        shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The backend offers a new Glo firmware: the Devices page downloads it and offers the update;
     * the update starts at the backend, puts the Glo (found by its serial number) in its update
     * mode, finds its boot loader and hands the file to the DFU service, whose transfer the boot
     * loader refuses: the app says the update failed.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = {PhoneLeScanner.class, PhoneDfuArchive.class},
            instrumentedPackages = "no.nordicsemi.android.dfu.internal")
    public void aNewGloFirmwareIsOfferedDownloadedAndSentToTheBootLoader() throws Exception {
        // Storage permissions are granted because the downloaded firmware is written under the
        // app's external files directory, which is checked further down.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the goals a member has from sign-up on (the Glo's dashboard shows the sleep goal)
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.GLO).setSleepTimeGoal(480f);
        // The fake Glo carries the serial number that the backend is asked to validate next.
        final FakeGlo glo = new FakeGlo(application, "GLO24B0001234");
        // paired on another phone: the serial number validated, the token registered
        String session = IxsanexCache.getInstance().getSessionToken();
        // validateSerialNumber and then registerTracker prepare the backend; the userStepsTracker
        // object in the reply supplies the token, serial number and name used to build the
        // Tracker.
        post(JsonParser.parseString("{\"action\":\"validateSerialNumber\",\"sessionToken\":\"" + session
                + "\",\"userStepsTracker\":{\"serialNumber\":\"GLO24B0001234\"}}").getAsJsonObject());
        JsonObject registered = post(JsonParser.parseString("{\"action\":\"registerTracker\",\"sessionToken\":\"" + session
                + "\",\"userStepsTrackerToken\":\"" + glo.getDeviceId() + "\",\"firmwareVersion\":\"" + FakeGlo.VERSION
                + "\",\"ixsanexProduct\":{\"productCode\":\"" + FakeGlo.MODEL + "\"}}").getAsJsonObject())
                .getAsJsonObject("userStepsTracker");
        // The Tracker's token, serial number and name come from the backend's reply, so they match
        // what the backend holds; model and firmware come from the fake.
        Tracker tracker = (Tracker) new IxsanexDeviceBuilder().trackerToken(registered.get("stepsTrackerToken").getAsString())
                .serialNumber(registered.get("serialNumber").getAsString()).name(registered.get("deviceName").getAsString())
                .productCode(FakeGlo.MODEL).firmwareVersion(FakeGlo.VERSION).createDevice();
        List<IxsanexDevice> devices = new ArrayList<>();
        devices.add(tracker);
        user.setIxsanexDevices(devices);
        user.setHadTracker(true);
        IxsanexCache.getInstance().setIxsanexUser(user);
        // Besides the user's device list, the tracker is also set as the cache's current tracker.
        IxsanexCache.getInstance().setCurrentTracker(tracker);

        // openDevices assigns home, which the polling below reads.
        openDevices();
        // the finished download rebuilds the Devices page's view (refreshDevices)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The content fragment's view is looked up afresh on each poll and again
                // afterwards, because the view returned by openDevices may no longer be the one
                // shown.
                View shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content).getView();
                return shown != null && shown.findViewById(R.id.lblDeviceUpdate).getVisibility() == View.VISIBLE;
            }
        });
        View hub = home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content).getView();
        assertEquals("Update firmware", text(hub, R.id.lblDeviceUpdate));
        // The downloaded archive must exist, and be non-empty, in the external files directory.
        assertTrue(new File(application.getExternalFilesDir(null), "firmware_nordic_AX-B100-00.zip").length() > 0);

        hub.findViewById(R.id.lblDeviceUpdate).performClick();
        ShadowLooper.idleMainLooper();
        // The update tap opens an info fragment, found by its tag, whose text names the Glo and
        // the offered version.
        View info = home.getSupportFragmentManager().findFragmentByTag(GeneralLayoutInfoFragment.TAG_LOG).getView();
        assertNotNull(viewWithText(info, "IXSANEX GLO - v1.1.0"));
        viewWithText(info, "Update now").performClick();
        // A one-element array lets the anonymous Callable hand the matching service intent back
        // out.
        final Intent[] dfu = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll removes one started service from the queue; intents for other services
                // are dropped, and the DfuService intent is kept once it is seen.
                Intent started = shadowOf(application).getNextStartedService();
                if (started != null && DfuService.class.getName().equals(started.getComponent().getClassName())) {
                    dfu[0] = started;
                }
                return dfu[0] != null;
            }
        });
        // The circle fragment is present once the service has been requested. The device address
        // given to DFU is the fake boot loader's, not the Glo's own.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG));
        assertEquals(FakeGlo.Bootloader.ADDRESS, dfu[0].getStringExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DEVICE_ADDRESS));

        // the phone runs the DFU service it was asked to start
        Robolectric.buildService(DfuService.class, dfu[0]).create().startCommand(0, 1);
        // The test polls until a shown dialog carries the failure title; the same dialog's body
        // text is then checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogSaying("Update failed") != null;
            }
        });
        assertNotNull(viewWithText(dialogSaying("Update failed").getWindow().getDecorView(),
                "The firmware update did not finish. Please keep your device close and try again."));
    }

    private static Dialog dialogSaying(String text) {
        // Goes through every dialog Robolectric recorded as shown, skips those no longer showing,
        // and returns the first whose window contains the text; it returns null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void notificationsListPhoneCallsAndSms() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        // This single tracker, with a product code and a token, is the only device, so it is the
        // selected one when the menu is read.
        IxsanexDevice swiftPlus = new IxsanexDeviceBuilder().productCode("AX-A101-1").id(FakeTracker.ADDRESS)
                .trackerToken("T1").name(application.getString(R.string.ixsanex_stride_swift)).firmwareVersion("1.0.0").createDevice();
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(swiftPlus)));
        user.setHadTracker(true);
        IxsanexCache.getInstance().setIxsanexUser(user);

        // openMenu taps the row with that label, idles the looper and returns the view of the
        // fragment found under the Notifications tag.
        View notifications = openMenu(openDevices(), R.string.notifications, NotificationTrackerFragment.TAG_LOG);

        assertNotNull(viewWithText(notifications, "Phone Calls"));
        assertNotNull(viewWithText(notifications, "SMS"));
    }

    @Test
    public void weighInAfterTheFirstWeighKeepsTheGoal() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE).setActivityLevel(1);
        // The scale's user entry carries only the member's user id, an account id and slot 1; the
        // fake scale below is given the same account id and slot.
        IxsanexUser onScale = new IxsanexUser();
        onScale.setUserID(user.getUserID());
        onScale.setAccountID("0000A1B2");
        onScale.setUserNo(1);
        withScale(onScale);
        // the first weigh-in, as the weigh-in keeps the member's own
        WeightData first = new WeightData();
        first.setUserID(user.getUserID());
        first.setDate("2024-03-04T07:00:00+0000");
        first.setWeight(60f);
        first.setWeightUnit("kg");
        first.setProductCode("AW-S100");
        // The earlier 60 kg reading is put in the local database before the home is built, so the
        // coming weigh-in is not the member's first.
        new WeightDAO().insertMultipleWeightData(new ArrayList<>(Collections.singletonList(first)), true);
        FakeScale fake = new FakeScale(application, "0000A1B2", 1, 2, 36, 165);
        // Only the first value, 59.2, is watched by the test; the remaining values are passed to
        // the fake as they stand.
        fake.setReading(59.2f, 28.1f, 52.3f, 40.2f, 2.4f, 2024, 3, 5, 7, 0);

        View hub = openDevices();
        ((View) viewWithText(hub, application.getString(R.string.btn_weigh_in)).getParent()).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The float comparison is exact, so the wait ends only when the cached weight
                // equals the fake's reading exactly.
                return IxsanexCache.getInstance().getIxsanexUser().getWeight() == 59.2f;
            }
        });

        // After the weigh-in the goal reads 55, and no initial-weigh fragment was added.
        assertEquals(55f, IxsanexCache.getInstance().getIxsanexUser().getWeightGoal(), 0f);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(InitialWeighFragment.TAG_LOG));
    }

    @Test
    public void deletingAScaleUserAsksWhoseProfileGoes() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        ManualUser ben = ben();
        // The account id returned by scaleOnBackend replaces the user's own, so the scale and the
        // backend use the same id.
        ben.setAccountID(scaleOnBackend(ben));
        withScale(ben);

        // askToDeleteBen leaves the delete confirmation dialog open, and its fragment is then
        // found by tag.
        askToDeleteBen();

        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DialogDeleteSenseUserFragment.LOG_TAG);
        // The dialog shows the slot as "P" followed by the user number, 3 for this user.
        assertEquals("P3", ((TextView) dialog.getDialog().findViewById(R.id.textViewUserNumber)).getText().toString());
        assertEquals("Ben", ((TextView) dialog.getDialog().findViewById(R.id.textViewUserName)).getText().toString());
    }

    @Test
    public void deletingAManualUserClosesTheDialogAndDropsTheirWeighIns() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        ManualUser ben = ben();
        // the account id the app gives a user of slot 3 (Users, a free slot)
        ben.setAccountID(String.format("%06X03", user.getUserID()));
        final String account = scaleOnBackend(ben);
        ben.setAccountID(account);
        withScale(ben);
        // Ben's weigh-in, as the scale's weigh-in stored it on this phone and synced it
        WeightData weighIn = new WeightData();
        weighIn.setAccountID(account);
        weighIn.setDate("2024-03-05T08:15:00+0000");
        weighIn.setWeight(74f);
        weighIn.setWeightUnit("kg");
        weighIn.setProductCode("AW-S100");
        // The weigh-in is stored locally under the account id and then sent with
        // updatePhysicalData, so both the phone and the backend hold it before the deletion.
        new WeightDAO().insertMultipleWeightDataWithNoID(Collections.singletonList(weighIn));
        JsonObject sync = new JsonObject();
        sync.addProperty("action", "updatePhysicalData");
        sync.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        JsonArray weighIns = new JsonArray();
        weighIns.add(new Gson().toJsonTree(weighIn));
        sync.add("physicalHistories", weighIns);
        assertEquals(0, post(sync).getAsJsonObject("status").get("code").getAsInt());

        final View users = askToDeleteBen();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DialogDeleteSenseUserFragment.LOG_TAG);
        // Confirming starts the deletion; the wait checks that the dialog fragment has gone and
        // that the user's card has left the grid.
        dialog.getDialog().findViewById(R.id.textViewConfirm).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the grid as the screen lays it out again
                View grid = users.findViewById(R.id.gridviewList);
                // Adapter views create their child views only during layout, so on each poll the
                // grid is measured and laid out at 1080x1920 before its text is searched.
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return home.getSupportFragmentManager().findFragmentByTag(DialogDeleteSenseUserFragment.LOG_TAG) == null
                        && viewWithText(grid, "Ben") == null;
            }
        });
        // The lookup for the deleted account returns null locally. The backend's scale record
        // keeps its macAddress but no longer contains the account id.
        assertNull("Ben's weigh-ins are gone from the phone", new WeightDAO().getWeightHistoryDataByAccountIDLimit(1, account));
        String kept = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("scalesByMac").toString();
        assertTrue(kept, kept.contains("\"macAddress\"") && !kept.contains(account));

        // logged in again on a phone that kept nothing (her profile as sign-up left it): the login
        // brings the member's weigh-ins from the backend
        JsonObject profile = new JsonObject();
        // updateProfile sends the cached user object, so the backend holds this profile when the
        // login below fetches it back.
        profile.addProperty("action", "updateProfile");
        profile.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        profile.add("appUser", new Gson().toJsonTree(user));
        post(profile);
        logInAgain("amy@home.example");
        // Users: the freed slot P3 takes a new user, who gets Ben's account id
        final View freed = openMenu(openDevices(), R.string.btn_sense_users, SenseUsersFragment.LOG_TAG);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewWithText(freed, "P3") != null;
            }
        });
        clickable(viewWithText(freed, "P3")).performClick();
        // The freed slot starts a screen whose SENSEUSER extra carries the new user; that user has
        // the deleted user's account id again, and that id still has no local weigh-ins after the
        // login's download.
        User newUser = startedScreen(home).getParcelableExtra("SENSEUSER");
        assertEquals(account, newUser.getAccountID());
        assertNull("none of Ben's weigh-ins come back", new WeightDAO().getWeightHistoryDataByAccountIDLimit(1, account));
    }

    /** Logs the member in as the login screen does: the phone registers, then the login. */
    private void logInAgain(final String email) throws Exception {
        // A fixed ANDROID_ID is written before the registration request is built.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        final boolean[] loggedIn = {false};
        // The anonymous subclass chains the steps: the register-device callback starts the login
        // with the password sent at sign-up, and the login callback sets the flag that the wait
        // polls.
        LoginController login = new LoginController(application) {
            @Override
            public void onRegisterDeviceSuccess() {
                // the password as signUp sent it (the login screen hashes the typed one into this)
                doLogin(false, email, "Secret123");
            }

            @Override
            public void onLoggedinSuccess(Config.SIGNUP_STATUS status) {
                loggedIn[0] = true;
            }
        };
        // This starts the chain; doLogin runs only from the override above.
        login.authenticationManager.doRegisterDevice(false, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0];
            }
        });
        // The logged-in state 1 is written only after the login callback has fired; pairAtSignUp
        // in the Glo tests writes 0 instead.
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
    }

    /** The member's Sense scale, paired, with these users on it. */
    private void withScale(User... users) {
        // The users are copied into a new ArrayList because Arrays.asList is fixed-size. The scale
        // becomes the user's only device, and the user is pushed back into the cache.
        IxsanexDevice scale = new IxsanexDeviceBuilder().productCode("AW-S100").id(FakeScale.ADDRESS)
                .macAddress(FakeScale.ADDRESS.replace(":", "")).password(FakeScale.PASSWORD)
                .name(application.getString(R.string.ixsanex_sense))
                .usersList(new ArrayList<User>(Arrays.asList(users))).createDevice();
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(scale)));
        user.setHadScale(true);
        IxsanexCache.getInstance().setIxsanexUser(user);
    }

    /** Taps the Devices menu item with that label; returns the screen it opens. */
    private View openMenu(View hub, int label, String tag) {
        ((View) viewWithText(hub, application.getString(label)).getParent()).performClick();
        // Idling lets the fragment transaction from the tap commit before the lookup by tag.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private View openDevices() {
        // Each call builds a new activity into home and opens the Devices tab; the assertion fails
        // unless the content frame then holds a DevicesFragment.
        home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        Fragment devices = home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
        assertEquals(DevicesFragment.class, devices.getClass());
        return devices.getView();
    }

    private static ViewPager firstPager(View root) {
        // The search covers the root itself first, then its children in order and recursively, and
        // returns null when there is no pager.
        if (root instanceof ViewPager) {
            return (ViewPager) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = firstPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // The cast assumes the view with that id is a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ben, a manual (family) user of the scale, in its slot 3. */
    private static ManualUser ben() {
        // The user number 3 is what the dialog and the grid show as P3.
        ManualUser ben = new ManualUser();
        ben.setUserName("Ben");
        ben.setUserNo(3);
        ben.setGender("M");
        ben.setHeight(175);
        ben.setBirthDate("1980-01-01");
        ben.setWeight(74f);
        return ben;
    }

    /** Devices, Users: Ben's card flipped and its delete tapped; returns the users page. */
    private View askToDeleteBen() throws Exception {
        // The users page loads asynchronously, so the wait holds until the user's name appears.
        final View users = openMenu(openDevices(), R.string.btn_sense_users, SenseUsersFragment.LOG_TAG);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewWithText(users, "Ben") != null;
            }
        });
        View row = viewWithText(users, "Ben");
        // The loop climbs from the name label to the card root mainSenseUserLayout. Tapping the
        // card flips it, and idling for one second lets the delayed work from the flip run before
        // the delete button is tapped.
        while (row.getId() != R.id.mainSenseUserLayout) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.findViewById(R.id.deleteBtn).performClick();
        ShadowLooper.idleMainLooper();
        return users;
    }
}
