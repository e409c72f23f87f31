package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The Devices menu of the member home: the paired devices, the selected one's details and menu. */
@RunWith(RobolectricTestRunner.class)
public class DevicesHubTest extends DeviceTestBase {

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

    private View openDevices() {
        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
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
