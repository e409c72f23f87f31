package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.InitialWeighFragment;
import com.ixsanex.ixsanex.widget.DialogDeleteSenseUserFragment;

import ixsanex.app.base.Bluetooth.FakeScale;
import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The Devices menu of the member home: the paired devices, the selected one's details and menu,
 * and the screens that menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesHubTest extends DeviceTestBase {

    private HomeMemberActivity home;

    @Test
    public void listsThePairedDevices() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        pair(new FakeTracker(application));
        IxsanexDevice scale = new IxsanexDeviceBuilder().productCode("AW-S100").id("C0:FF:EE:00:00:01")
                .macAddress("C0FFEE000001").name(application.getString(R.string.ixsanex_sense))
                .usersList(new ArrayList<User>()).createDevice();
        List<IxsanexDevice> devices = new ArrayList<>(user.getIxsanexDevices());
        devices.add(scale);
        user.setIxsanexDevices(devices);
        user.setHadScale(true);
        IxsanexCache.getInstance().setIxsanexUser(user);

        View hub = openDevices();

        ViewPager carousel = firstPager(hub.findViewById(R.id.pager_container));
        assertEquals(2, carousel.getAdapter().getCount());
        // the first device, the tracker, is the selected one
        assertEquals(application.getString(R.string.ixsanex_stride_swift), text(hub, R.id.lblDeviceTitle));
        assertEquals(application.getString(R.string.profile_set_device_version) + " " + FakeTracker.VERSION,
                text(hub, R.id.lblDeviceVersion));
        assertNotNull(viewWithText(hub, application.getString(R.string.set_alarm)));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.deviceLabelsMain).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.noDeviceContainer).getVisibility());
    }

    @Test
    public void withoutDevicesOffersToAddOne() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);

        View hub = openDevices();

        assertEquals(View.VISIBLE, hub.findViewById(R.id.noDeviceContainer).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.deviceLabelsMain).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btnAddDevice).getVisibility());
    }

    @Test
    public void notificationsListPhoneCallsAndSms() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SWIFT);
        IxsanexDevice swiftPlus = new IxsanexDeviceBuilder().productCode("AX-A101-1").id(FakeTracker.ADDRESS)
                .trackerToken("T1").name(application.getString(R.string.ixsanex_stride_swift)).firmwareVersion("1.0.0").createDevice();
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(swiftPlus)));
        user.setHadTracker(true);
        IxsanexCache.getInstance().setIxsanexUser(user);

        View notifications = openMenu(openDevices(), R.string.notifications, NotificationTrackerFragment.TAG_LOG);

        assertNotNull(viewWithText(notifications, "Phone Calls"));
        assertNotNull(viewWithText(notifications, "SMS"));
    }

    @Test
    public void weighInAfterTheFirstWeighKeepsTheGoal() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE).setActivityLevel(1);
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
        new WeightDAO().insertMultipleWeightData(new ArrayList<>(Collections.singletonList(first)), true);
        FakeScale fake = new FakeScale(application, "0000A1B2", 1, 2, 36, 165);
        fake.setReading(59.2f, 28.1f, 52.3f, 40.2f, 2.4f, 2024, 3, 5, 7, 0);

        View hub = openDevices();
        ((View) viewWithText(hub, application.getString(R.string.btn_weigh_in)).getParent()).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IxsanexCache.getInstance().getIxsanexUser().getWeight() == 59.2f;
            }
        });

        assertEquals(55f, IxsanexCache.getInstance().getIxsanexUser().getWeightGoal(), 0f);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(InitialWeighFragment.TAG_LOG));
    }

    @Test
    public void deletingAScaleUserAsksWhoseProfileGoes() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        ManualUser ben = new ManualUser();
        ben.setUserName("Ben");
        ben.setUserNo(3);
        ben.setGender("M");
        ben.setHeight(175);
        ben.setBirthDate("1980-01-01");
        ben.setWeight(74f);
        ben.setAccountID(scaleOnBackend(ben));
        withScale(ben);

        final View users = openMenu(openDevices(), R.string.btn_sense_users, SenseUsersFragment.LOG_TAG);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewWithText(users, "Ben") != null;
            }
        });
        View row = viewWithText(users, "Ben");
        while (row.getId() != R.id.mainSenseUserLayout) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.findViewById(R.id.deleteBtn).performClick();
        ShadowLooper.idleMainLooper();

        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DialogDeleteSenseUserFragment.LOG_TAG);
        assertEquals("P3", ((TextView) dialog.getDialog().findViewById(R.id.textViewUserNumber)).getText().toString());
        assertEquals("Ben", ((TextView) dialog.getDialog().findViewById(R.id.textViewUserName)).getText().toString());
    }

    /** The member's Sense scale, paired, with these users on it. */
    private void withScale(User... users) {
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
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private View openDevices() {
        home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        home.findViewById(R.id.lblMenuDevices).performClick();
        ShadowLooper.idleMainLooper();
        Fragment devices = home.getSupportFragmentManager().findFragmentById(R.id.frame_home_member_content);
        assertEquals(DevicesFragment.class, devices.getClass());
        return devices.getView();
    }

    private static ViewPager firstPager(View root) {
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
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
