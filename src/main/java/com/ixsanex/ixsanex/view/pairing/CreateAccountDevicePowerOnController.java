/*
 * Checks that Bluetooth is usable before the power-on step continues, using the manager picked at
 * construction from the cached user's selected device, and calls one of the empty hook methods
 * with the outcome.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BluetoothManager;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;

public class CreateAccountDevicePowerOnController {
    private BluetoothManager manager;

    public CreateAccountDevicePowerOnController() {
        initBluetoothMgr();
    }

    /**
     * The SCALE ordinal selects getManager(false); any other selected device selects
     * getManager(true).
     */
    private void initBluetoothMgr() {
        if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal())
            manager = IxsanexCache.getInstance().getManager(false);
        else
            manager = IxsanexCache.getInstance().getManager(true);
    }

    public void validateNext(Context context) {
        // manager must be non-null before this call, and result codes other than 0, 107, 101 and
        // 108 call no hook.
        int result = manager.isBluetoothSupported();
        // 0: supported, 107: BLE not supported, 101 / 108: bluetooth off or not ready
        if (result == 0) {
            validateSuccess();
        } else if (result == 107) {
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_general_error_title), context.getString(R.string.dialog_BLE_not_supported)), context.getString(R.string.ok));

        } else if (result == 101) {
            showBluetoothOffDialog();
        } else if (result == 108) {
            showBluetoothOffDialog();
        }
    }

    public void validateSuccess() {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String button) {

    }

    public void showBluetoothOffDialog() {

    }

}
