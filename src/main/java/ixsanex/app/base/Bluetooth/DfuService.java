/*
 * Runs Nordic's firmware-update service and sends taps on its notification to
 * NotificationActivity.
 */
package ixsanex.app.base.Bluetooth;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.view.home.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected  Class<? extends FragmentActivity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
