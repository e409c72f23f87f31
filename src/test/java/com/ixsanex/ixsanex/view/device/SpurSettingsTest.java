/*
 * Each test logs in as a Spur member, pairs a FakeSpur and opens one settings screen through open,
 * which also sets the spur field. The test then taps a control and waits until the backend stores
 * the change. Three copies of the setting are compared: the string the fake tracker received, the
 * value in IxsanexCache, and the option kept in the backend, which keptOption looks up by option
 * name.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeSpur;
import ixsanex.app.base.model.user.UserOptionsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The Spur's settings from the Devices menu: what the tracker receives, what the app and the
 * backend keep.
 */
@RunWith(RobolectricTestRunner.class)
public class SpurSettingsTest extends DeviceTestBase {

    /**
     * The field is set by open and stays null until open runs, so tests read it only after opening
     * a screen.
     */
    private FakeSpur spur;

    /** Devices, then the Spur menu's item of that label; returns the screen of that tag. */
    private View open(int menuLabel, String tag) throws Exception {
        // the goals a member has from sign-up on (the Spur's menu shows the sleep goal)
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SPUR).setSleepTimeGoal(480f);
        spur = new FakeSpur(application);
        pair(spur);
        // The home activity is built only after login and pairing; the returned view belongs to
        // the screen found under the given tag.
        return openFromDevicesMenu(Robolectric.buildActivity(HomeMemberActivity.class).setup().get(), menuLabel, tag);
    }

    /** The member's option of that name as the backend keeps it. */
    private JsonObject keptOption(String name) {
        // The store is parsed on each call, and the account is looked up by the logged-in user's
        // ID as a string.
        JsonObject account = JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("accounts").getAsJsonObject(String.valueOf(user.getUserID()));
        for (JsonElement option : account.getAsJsonArray("userOptions")) {
            if (name.equals(option.getAsJsonObject().get("name").getAsString())) {
                return option.getAsJsonObject();
            }
        }
        // Returns null when no option has that name; a caller would then fail on .get rather than
        // on an assertion.
        return null;
    }

    @Test
    public void autoSleepGoesToTheSpurAndTheBackend() throws Exception {
        View autoSleep = open(R.string.auto_sleep, AutoSleepFragment.TAG_LOG);
        // The state is read before the click, so the expected value can be derived as its
        // opposite.
        final int before = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal()).getEnabled();

        autoSleep.findViewById(R.id.viewGroupAutoSleepDetection).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends as soon as the stored JSON holds any non-empty userOptions array.
                return backend.storeJson().contains("\"userOptions\":[{");
            }
        });

        // The expected value is the toggled state: before 0 gives 1, and before 1 gives 0. The
        // tracker receives it as two digits, for example 01.
        int now = 1 - before;
        assertEquals(String.format("%02d", now), spur.getAutoSleep());
        assertEquals(now, (int) IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.AutoSleep.ordinal()).getEnabled());
        assertEquals(now, keptOption("Auto Sleep").get("enabled").getAsInt());
    }

    @Test
    public void presetRestingHeartRateGoesToTheSpurAndTheBackend() throws Exception {
        View preset = open(R.string.preset_hr, PresetRHRFragment.TAG_LOG);

        // on, every day, at the 06:00 it offers
        preset.findViewById(R.id.viewGroupPresetHR).findViewById(R.id.imgToggle).performClick();
        // The toggle is set first and then saved; the wait below expects the preset to reach the
        // backend.
        preset.findViewById(R.id.btnSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the backend holds a non-empty presetRHR array.
                return backend.storeJson().contains("\"presetRHR\":[{");
            }
        });

        // on, 06:00 to 06:05, all seven days
        assertEquals("01" + "0600" + "0605" + "7F", spur.getPresetRestingHeartRate());
        // The backend keeps the start time as HH:mm text; on failure, the message prints the whole
        // store.
        assertTrue(backend.storeJson(), backend.storeJson().contains("\"time\":\"06:00\""));
    }

    @Test
    public void wristRaiseOnTheCustomizeDisplayGoesToTheSpurAndTheBackend() throws Exception {
        View display = open(R.string.customize_display, CustomizeDisplayFragment.TAG_LOG);
        final int before = IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal()).getEnabled();

        display.findViewById(R.id.viewGroupActiveDisplay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.storeJson().contains("\"userOptions\":[{");
            }
        });

        // As in the auto-sleep test, 1 - before is the toggled state; with now at 1, the tracker
        // string is 0101.
        int now = 1 - before;
        // on or off, the left wrist (the default; the right one is 0)
        assertEquals(String.format("%02d", now) + "01", spur.getWristRaise());
        assertEquals(now, (int) IxsanexCache.getInstance().getUserOptions().get(UserOptionsType.WristRaise.ordinal()).getEnabled());
        assertEquals(now, keptOption("Wrist Raise").get("enabled").getAsInt());
    }
}
