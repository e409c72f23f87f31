/*
 * Controller for a units-setting screen. It saves the user profile to the server and pushes the
 * chosen units to a paired tracker over Bluetooth. Profile replies are routed by status code, as
 * in the language controller, and a null response is also reported as a server failure. Both
 * updateUnitToTracker overloads act only when the cached user has trackers and
 * isBluetoothSupported returns 0. They then run the write on a new thread, hand the result to
 * processBluetoothData and disconnect. The Bluetooth outcome hooks are therefore called on that
 * worker thread; all hooks are empty here.
 */
package com.ixsanex.ixsanex.view.account.settings.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class SettingsSetUnitsFragmentController {

    public static final String LOG_TAG = SettingsSetUnitsFragmentController.class.getSimpleName();

    private UserDataManager userDataManager;
    /**
     * Fetched from IxsanexCache once, in the constructor. The IxsanexUser overload of
     * updateUnitToTracker casts it further to GloTrackerBluetoothManager.
     */
    private BaseTrackerBluetoothManager manager;
    FragmentActivity activity;

    public void showErrorDialog(ErrorInfo errorInfo, String btnText, DialogSingleButtonListener listener) {

    }

    public void showNoNetwork() {

    }
    public void showFailedToSetDevice(ErrorInfo errorInfo, String btnText) {

    }

    public void showCouldNotDetectDevice() {

    }

    public void showBluetoothOffDialog() {

    }

    public void onUpdateProfileSuccess() {

    }

    public void onUpdateUnitsToTracker() {

    }

    /**
     * Both managers are set up here, so every public method can use them right after construction.
     */
    public SettingsSetUnitsFragmentController(FragmentActivity activity, final Fragment fragment) {

        this.activity = activity;

        initUserManager(activity,fragment);
        initBluetoothManager();
    }

    private void initUserManager(final Context context, final Fragment fragment) {
        userDataManager = new UserDataManager("https://live.service.example/api") {

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {

                super.onUpdateProfileSuccess(response);

                if(response != null && response.getStatus() != null) {

                    int respCode = response.getStatus().getCode();
                    if (respCode == CommonConstants.RESPONSE_CODE_SUCCESS) {

                        SettingsSetUnitsFragmentController.this.onUpdateProfileSuccess();
                    } else if (respCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {

                        SettingsSetUnitsFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_session_expired_title),
                                        fragment.getString(R.string.dialog_session_expired_content)),
                                fragment.getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {

                                        // Logout
                                        GeneralUtil.getInstance().doLogOut(SettingsSetUnitsFragmentController.this.activity);
                                    }
                                });

                    } else {

                        SettingsSetUnitsFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title),
                                        fragment.getString(R.string.dialog_server_request_failed_content)),
                                fragment.getString(R.string.ok), null);
                    }
                }else{

                    SettingsSetUnitsFragmentController.this.showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title),
                                    context.getString(R.string.dialog_server_request_failed_content)),
                            context.getString(R.string.ok), null);
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String btntxt) {

                super.onServerRequestFailed(errorInfo, btntxt);

                SettingsSetUnitsFragmentController.this.showErrorDialog(errorInfo, btntxt, null);
            }
        };
    }

    private void initBluetoothManager() {
        // The cast throws ClassCastException if the cached manager is not a
        // BaseTrackerBluetoothManager.
        this.manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    /**
     * Sends the freestyle flag to the current tracker, identified by its steps-tracker token from
     * the cache. It does nothing when the user has no trackers.
     */
    public void updateUnitToTracker(final Context context,final boolean isFreeStyle) {

        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {

            // Only a return value of 0 lets the write proceed; any other value shows the
            // Bluetooth-off dialog instead.
            if (manager.isBluetoothSupported() == 0) {

                // setUnitToTracker returns its BluetoothData directly, so it runs on a new thread,
                // leaving the calling thread free while the tracker is contacted.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        BluetoothData result = manager.setUnitToTracker(
                                IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                isFreeStyle);

                        processBluetoothData(context,result);

                        // Disconnects after the result has been handled, whatever the outcome.
                        manager.disconnect();
                    }
                });
                t.start();

            } else {
                showBluetoothOffDialog();

            }
        }
    }

    /**
     * Like the boolean overload, but sends the whole user object. This requires the cached manager
     * to be a GloTrackerBluetoothManager, or the cast inside the thread throws.
     */
    public void updateUnitToTracker(final Context context,final IxsanexUser ixsanexUser) {

        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {

            if (manager.isBluetoothSupported() == 0) {

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        BluetoothData result = ((GloTrackerBluetoothManager) manager).setUnitToTracker(
                                IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                ixsanexUser);

                        processBluetoothData(context,result);

                        manager.disconnect();
                    }
                });

                t.start();

            } else {
                showBluetoothOffDialog();
            }
        }
    }

    /**
     * Maps a tracker result to one hook. A null result goes to showCouldNotDetectDevice. A result
     * whose error status is the string "106" goes to showFailedToSetDevice with the setting-device
     * dialog texts. Any other error status also goes to showCouldNotDetectDevice, and a result
     * with no error info calls onUpdateUnitsToTracker.
     */
    private void processBluetoothData(Context context,BluetoothData result){
        if(result == null ||
                result.getErrorInfo()!=null){
            if(result != null &&
                    result.getErrorInfo().getStatus().equals(String.valueOf(106))){
                showFailedToSetDevice(new ErrorInfo(context.getString(R.string.dialog_setting_device_title),
                                context.getString(R.string.dialog_setting_device_content)),
                        context.getString(R.string.ok));

            }else {
                showCouldNotDetectDevice();
            }
        }else{
            onUpdateUnitsToTracker();
        }
    }

    /**
     * Sends the profile with the cached session token straight away. The reply comes back through
     * the overrides set up in initUserManager.
     */
    public void onSave(IxsanexUser ixsanexUser) {

        userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(),
                ixsanexUser);
    }
}
