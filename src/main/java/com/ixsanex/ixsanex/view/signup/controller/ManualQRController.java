/*
 * Registers a tracker with a code through a DeviceManager subclass, then sets the tracker up over
 * Bluetooth. doRegisterTracker checks the network and Bluetooth support before sending the
 * request; the registration callback maps the numeric status to a dialog or, on status 0, stores
 * the tracker token, updates the cached user, current tracker and firmware preferences, and starts
 * updateToTracker on a new thread. View reactions go through empty hooks for subclasses, except
 * the loading indicator, which is only drawn when the activity is a CreateAccountCheckQrActivity.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.signup.CreateAccountCheckQrActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ManualQRController {
    private static final String TAG_LOG = "ManualQRController";

    private FragmentActivity activity;
    private DecoratedBarcodeView compoundBarcodeView;

    /**
     * Taken from IxsanexCache in the constructor and cast to the Bluetooth tracker manager;
     * doRegisterTracker and updateToTracker rely on it being set.
     */
    private BaseTrackerBluetoothManager manager;
    private Tracker tracker;
    private DeviceManager deviceManager;

    public ManualQRController(FragmentActivity activity, Tracker tracker) {
        this.activity = activity;
        this.tracker = tracker;

        // Builds the device manager with a fixed server URL before the Bluetooth manager is
        // fetched; the callbacks read activity and tracker, which are already assigned above.
        initDevicemanager(activity, "https://live.tracker.example/api");

        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);

    }

    private void initDevicemanager(final Context context, String urlServer) {
        deviceManager = new DeviceManager(urlServer) {

            @Override
            public void onServerRequestFailed(ErrorInfo error, String buttonCaption) {
                // Every transport failure hides the indicator and shows the same generic failure
                // dialog with a try-again button and no listener.
                super.onServerRequestFailed(error, buttonCaption);
                hideLoadingIndicator();

                showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title)
                                , activity.getString(R.string.dialog_server_request_failed_content))
                        , activity.getString(R.string.try_again), null);
            }

            @Override
            public void onRegisterTrackerSuccess(GeneralResponse generalResponse) {
                super.onRegisterTrackerSuccess(generalResponse);

                hideLoadingIndicator();

                // A missing response or status is handled like a failed request instead of being
                // dereferenced.
                if (generalResponse == null || generalResponse.getStatus() == null) {
                    showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title)
                                    , activity.getString(R.string.dialog_server_request_failed_content))
                            , activity.getString(R.string.try_again), null);

                } else {
                    //check general response status
                    Status status = generalResponse.getStatus();
                    int statusCode = status.getCode();

                    // verify license code
                    if (statusCode == 0) {
                        String stepsTrackerToken = generalResponse.getUserStepsTrackerToken();
                        GeneralUtil.log(ManualQRController.class, TAG_LOG, "Verified License: " + stepsTrackerToken);

                        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                        // A null token leaves the tracker's existing token unchanged.
                        if (stepsTrackerToken != null)
                            tracker.setStepsTrackerToken(stepsTrackerToken);

                        // The cache and preferences are updated before updateToTracker runs, so
                        // the tracker set up is the one now stored as current.
                        ixsanexUser.setHadTracker(false);
                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                        IxsanexCache.getInstance().setCurrentTracker(tracker);
                        IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(false);
                        IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew("");

                        updateToTracker();
                        Logger.info(ManualQRController.class, "RegisterTracker Success");

                    } else if (statusCode == 12) {
                        // For status 12 the dialog's listener logs the user out when its button is
                        // pressed; the failure is logged right after the dialog is shown, without
                        // waiting for the click.
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title)
                                        , activity.getString(R.string.dialog_session_expired_content))
                                , activity.getString(R.string.ok), new DialogSingleButtonListener() {

                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                GeneralUtil.log(ManualQRController.class, TAG_LOG, "Authentication Fail at ScanQR");
                                GeneralUtil.getInstance().doLogOut(activity);

                            }
                        });
                        GeneralUtil.log(ManualQRController.class, TAG_LOG, "RegisterTracker Failed: " + status.getTitle() + ", " + status.getMessage());

                    } else if (statusCode == 9) {
                        // Statuses 9, 10, 17 and 18 each show their own title and content with a
                        // try-again button and no listener; only 18 is also logged.
                        String errorTitle = activity.getString(R.string.server_invalid_license_title);
                        String errorContent = activity.getString(R.string.server_invalid_license_content);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent)
                                , activity.getString(R.string.try_again), null);

                    } else if (statusCode == 10) {
                        String errorTitle = activity.getString(R.string.server_license_in_use_title);
                        String errorContent = activity.getString(R.string.server_license_in_use_content);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent)
                                , activity.getString(R.string.try_again), null);

                    } else if (statusCode == 17) {
                        String errorTitle = activity.getString(R.string.server_invalid_device_title);
                        String errorContent = activity.getString(R.string.server_invalid_device_content);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent)
                                , activity.getString(R.string.try_again), null);

                    } else if (statusCode == 18) {
                        String errorTitle = activity.getString(R.string.server_device_in_use_title);
                        String errorContent = activity.getString(R.string.server_device_in_use_content);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent)
                                , activity.getString(R.string.try_again), null);
                        GeneralUtil.log(ManualQRController.class, TAG_LOG, "RegisterTracker Failed: " + errorTitle + ", " + errorContent);

                    } else if (statusCode == 31) {
                        // Status 31 uses an OK button instead of try-again; context here is the
                        // same activity passed to initDevicemanager.
                        String errorTitle = context.getString(R.string.dialog_product_code_not_found_title);
                        String errorContent = context.getString(R.string.dialog_product_code_not_found_content);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent)
                                , context.getString(R.string.ok), null);

                    } else {
                        //display error dialog
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title)
                                        , activity.getString(R.string.dialog_server_request_failed_content))
                                , activity.getString(R.string.try_again), null);
                        GeneralUtil.log(ManualQRController.class, TAG_LOG, "RegisterTracker failed: " + status.getTitle() + ", " + status.getMessage());
                    }
                }
            }

        };
    }

    public void updateToTracker() {
        // setupTracker runs on a new thread, and switchView or showTrackerDisconnected are called
        // on that thread, so overrides that touch views must post to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null error info from setupTracker counts as success.
                if (manager.setupTracker(true, tracker).getErrorInfo() == null) {
                    switchView();
                } else {
                    showTrackerDisconnected();
                }

            }
        }).start();
    }

    /**
     * The request is sent only when online and isBluetoothSupported returns 0; otherwise the
     * no-network or Bluetooth-off hook runs and nothing is sent. The session token comes from the
     * cache and the last two arguments are passed as null.
     */
    public void doRegisterTracker(String code) {
        if (GeneralUtil.getInstance().isOnline(activity)) {
            if (manager.isBluetoothSupported() == 0) {
                showLoadingIndicator(activity.getString(R.string.registering_tracker));
                deviceManager.doRegisterTracker(tracker, IxsanexCache.getInstance().getSessionToken(), code, null, null);
            } else {
                showBluetoothOffDialog();
            }
        } else {
            showNoNetwork();
        }

    }

    /**
     * For any other activity type, or a null activity, nothing is shown; hideLoadingIndicator
     * follows the same rule.
     */
    public void showLoadingIndicator(String message) {
        if (activity != null && activity instanceof CreateAccountCheckQrActivity) {
            ((CreateAccountCheckQrActivity) activity).showLoadingIndicatorActivity(activity, message);
        }
    }

    public void hideLoadingIndicator() {
        if (activity != null && activity instanceof CreateAccountCheckQrActivity) {
            ((CreateAccountCheckQrActivity) activity).hideLoadingIndicatorActivity(activity);
        }
    }

    public void switchView() {
        // override in sub class
    }

    public void showTrackerDisconnected() {
        // override in sub class
    }

    public void onRegisterDeviceSuccess() {
        // override in sub class
    }

    /**
     * The listener may be null; callers pass one only for the status that logs the user out.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String buttonCaption, DialogSingleButtonListener listener) {
        // override in sub class
    }

    public void showBluetoothOffDialog() {
        // override in sub class
    }

    public void showNoNetwork() {
        // override in sub class
    }
}
