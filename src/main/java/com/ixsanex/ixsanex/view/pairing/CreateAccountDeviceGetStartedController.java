/*
 * Gates the next step of device setup. It asks the cached Bluetooth manager whether Bluetooth is
 * usable and, for a scale, whether the cached user's height and age fall in the supported range,
 * then calls one of the public hook methods. The manager is chosen once at construction from the
 * user's selected device. Every hook has an empty body here, so overriding them is what gives the
 * checks a visible effect.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BluetoothManager;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class CreateAccountDeviceGetStartedController {
    private BluetoothManager manager;

    public CreateAccountDeviceGetStartedController() {
        initBluetoothMgr();
    }

    private void initBluetoothMgr() {
        // A user whose selected device matches the SCALE ordinal gets getManager(false); any other
        // selection gets getManager(true).
        if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal())
            manager = IxsanexCache.getInstance().getManager(false);
        else
            manager = IxsanexCache.getInstance().getManager(true);
    }

    public void validateNext(Context context, Config.SELECTED_DEVICE_TYPE selectedDeviceType) {
        // With no manager nothing happens, and a result code other than 0, 107, 101 or 108 also
        // falls through with no hook called.
        if (manager != null) {
            int result = manager.isBluetoothSupported();
            // 0: supported, 107: BLE not supported, 101 / 108: bluetooth off or not ready
            if (result == 0) {
                if (selectedDeviceType == Config.SELECTED_DEVICE_TYPE.SCALE) {
                    // check height and age supported
                    if(!isSupportedHeightAndAge()) {
                        showNotSupportedDialog(new ErrorInfo(context.getString(R.string.dialog_not_supported_scale_title), context.getString(R.string.dialog_not_supported_scale_content)),context.getString(R.string.ok));
                    } else {
                        validateSuccess();
                    }
                } else
                    validateSuccess();
            } else if (result == 107) {
                showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_general_error_title), context.getString(R.string.dialog_BLE_not_supported)), context.getString(R.string.ok));

            } else if (result == 101) {
                showBluetoothOffDialog();
            } else if (result == 108) {
                showBluetoothOffDialog();
            }
        }
    }

    /**
     * Height must be 100 to 220 and age 10 to 85, both inclusive; the one flag is cleared by
     * either check, so height 180 with age 90 returns false.
     */
    private boolean isSupportedHeightAndAge() {
        int iHeight = IxsanexCache.getInstance().getIxsanexUser().getHeight().intValue();
        boolean isHeightValid = true;
        if(iHeight < 100 || iHeight > 220) {
            isHeightValid = false;
        }
        int iAge = GeneralUtil.getInstance().getAge();
        if(iAge < 10 || iAge > 85) {
            isHeightValid = false;
        }
        return isHeightValid;
    }

    public void validateSuccess() {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String button) {

    }

    public void showBluetoothOffDialog() {

    }

    public void showNotSupportedDialog(ErrorInfo errorInfo, String button) {

    }

}
