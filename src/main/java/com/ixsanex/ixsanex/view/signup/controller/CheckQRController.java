/*
 * Drives the QR-license step of tracker sign-up. The public callback receives each decoded code
 * and pauses the scanner. A code that begins with IXSANEX is sent to the server through the
 * DeviceManager built in the constructor, but only while the device is online and Bluetooth is
 * usable. The reply arrives in onRegisterTrackerSuccess: on code 0 it caches the user and tracker
 * and runs updateToTracker on a background thread, and on any other outcome it shows an error
 * dialog whose button usually calls resumeScanner. The callback and resumeScanner share
 * licenseScanned so that a code is not submitted twice while the scanner is paused. Decoding
 * starts only through checkingCameraPermission with the camera permission granted, and most user
 * feedback passes through the empty show and hide methods.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.AppConstant;
import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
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
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class CheckQRController {
    /**
     * Code most recently sent for registration; null means none is pending, and resumeScanner sets
     * it back to null so the same code can be tried again.
     */
    private String licenseScanned;

    private FragmentActivity activity;
    private DeviceManager deviceManager;
    private Tracker tracker;
    /**
     * Bluetooth manager taken from the shared cache; the scan callback asks it whether Bluetooth
     * is usable, and updateToTracker uses it to set up and then disconnect the tracker.
     */
    private BaseTrackerBluetoothManager manager;

    private static final String TAG_LOG = CheckQRController.class.getSimpleName();
    private DecoratedBarcodeView compoundBarcodeView;

    public CheckQRController(FragmentActivity activity, DecoratedBarcodeView compoundBarcodeView, Tracker tracker) {
        this.activity = activity;
        this.tracker = tracker;
        this.compoundBarcodeView = compoundBarcodeView;
        // The DeviceManager and its overridden callbacks are created here, so every registration
        // reply for this instance is handled by the anonymous subclass in initAuthenManager.
        initAuthenManager(activity, "https://api.example/api");

        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    private void initAuthenManager(final Context context, String serverUrl) {
        deviceManager = new DeviceManager(serverUrl) {
            // Receives the server reply to doRegisterTracker, and the status code picks the
            // branch; a missing response or status falls through to the generic request-failed
            // dialog at the bottom.
            @Override
            public void onRegisterTrackerSuccess(GeneralResponse response) {
                super.onRegisterTrackerSuccess(response);

                if (response != null && response.getStatus() != null) {
                    Status status = response.getStatus();
                    int code = status.getCode();

                    if (code == 0) {
                        String stepsTrackerToken = response.getUserStepsTrackerToken();
                        GeneralUtil.log(CheckQRController.class, TAG_LOG, "Verified License: " + stepsTrackerToken);
                        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                        // The token is stored only when the server sends one; otherwise the
                        // tracker keeps whatever token it already had.
                        if (stepsTrackerToken != null) {
                            tracker.setStepsTrackerToken(stepsTrackerToken);
                        }
                        ixsanexUser.setHadTracker(false);
                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                        IxsanexCache.getInstance().setCurrentTracker(tracker);
                        // Firmware download state is cleared for the newly registered tracker
                        // before updateToTracker starts.
                        IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(false);
                        IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew("");
                        updateToTracker();
                        Logger.info(CheckQRController.class, "RegisterTracker Success");
                    } else if (code == 12) {
                        // session expired
                        hideLoadingIndicator();
                        // Session expiry only hides the loading indicator, and its button logs the
                        // user out instead of resuming the scanner.
                        showErrorDialog(new ErrorInfo(
                                activity.getString(R.string.dialog_session_expired_title),
                                activity.getString(R.string.dialog_session_expired_content)),
                                activity.getString(R.string.ok),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        GeneralUtil.log(CheckQRController.class, TAG_LOG, "Authentication Fail at ScanQR");
                                        GeneralUtil.getInstance().doLogOut(activity);
                                    }
                                });
                        GeneralUtil.log(CheckQRController.class, TAG_LOG, "RegisterTracker Failed: "
                                + status.getTitle() + ", " + status.getMessage());
                    } else if (code == 9) {
                        // invalid license
                        String title = activity.getString(R.string.server_invalid_license_title);
                        String content = activity.getString(R.string.server_invalid_license_content);

                        // Invalid license, license in use, invalid device and device in use each
                        // offer a Try again button that clears licenseScanned and resumes the
                        // scanner, so the user can scan another code or the same one again.
                        showErrorDialog(new ErrorInfo(title, content),
                                activity.getString(R.string.try_again),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        resumeScanner();
                                    }
                                });
                    } else if (code == 10) {
                        // license already in use
                        String title = activity.getString(R.string.server_license_in_use_title);
                        String content = activity.getString(R.string.server_license_in_use_content);

                        showErrorDialog(new ErrorInfo(title, content),
                                activity.getString(R.string.try_again),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        resumeScanner();
                                    }
                                });
                    } else if (code == 17) {
                        // invalid device
                        String title = activity.getString(R.string.server_invalid_device_title);
                        String content = activity.getString(R.string.server_invalid_device_content);

                        showErrorDialog(new ErrorInfo(title, content),
                                activity.getString(R.string.try_again),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        resumeScanner();
                                    }
                                });
                    } else if (code == 18) {
                        // device already in use
                        String title = activity.getString(R.string.server_device_in_use_title);
                        String content = activity.getString(R.string.server_device_in_use_content);

                        showErrorDialog(new ErrorInfo(title, content),
                                activity.getString(R.string.try_again),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        resumeScanner();
                                    }
                                });
                        GeneralUtil.log(CheckQRController.class, TAG_LOG, "RegisterTracker Failed: "
                                + title + ", " + content);
                    } else if (code == 31) {
                        // product code not found
                        String title = context.getString(R.string.dialog_product_code_not_found_title);
                        String content = context.getString(R.string.dialog_product_code_not_found_content);

                        // Product code not found passes no button listener, so nothing here
                        // resumes the scanner or clears licenseScanned after this dialog.
                        showErrorDialog(new ErrorInfo(title, content),
                                context.getString(R.string.ok),
                                null);
                    } else {
                        // Any other status code shows the generic request-failed dialog and logs
                        // the server's title and message.
                        showErrorDialog(new ErrorInfo(
                                activity.getString(R.string.dialog_server_request_failed_title),
                                activity.getString(R.string.dialog_server_request_failed_content)),
                                activity.getString(R.string.try_again),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        resumeScanner();
                                    }
                                });

                        GeneralUtil.log(CheckQRController.class, TAG_LOG, "RegisterTracker failed: "
                                + status.getTitle() + ", " + status.getMessage());
                    }
                } else {
                    showErrorDialog(new ErrorInfo(
                            activity.getString(R.string.dialog_server_request_failed_title),
                            activity.getString(R.string.dialog_server_request_failed_content)),
                            activity.getString(R.string.try_again),
                            new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    resumeScanner();
                                }
                            });
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String method) {
                // A request that fails without a usable reply is handled like an unknown status
                // code: the generic dialog is shown, and its button calls resumeScanner.
                super.onServerRequestFailed(errorInfo, method);

                showErrorDialog(new ErrorInfo(
                        activity.getString(R.string.dialog_server_request_failed_title),
                        activity.getString(R.string.dialog_server_request_failed_content)),
                        activity.getString(R.string.try_again),
                        new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                resumeScanner();
                            }
                        });
            }
        };
    }

    private void resumeScanner() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it there
        // otherwise, so the server callbacks can call this from any thread before it touches the
        // view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                licenseScanned = null;
                hideLoadingIndicator();
                compoundBarcodeView.resume();
            }
        });
    }

    /**
     * Passed to decodeContinuous, so barcodeResult fires for each decode while the scanner runs;
     * each code pauses the scanner, and only the offline branch resumes it straight away.
     */
    public BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                String strQR = result.getText();
                Logger.info(CheckQRController.class, "QRCode decoded: " + strQR);

                // Only codes starting with "IXSANEX" count as licenses; anything else shows the
                // invalid-license dialog without contacting the server.
                if (result.getText().startsWith("IXSANEX")) {
                    compoundBarcodeView.pause();

                    if (GeneralUtil.getInstance().isOnline(activity)) {
                        // 0: bluetooth is available and on
                        if (manager.isBluetoothSupported() == 0) {
                            // A code equal to licenseScanned is ignored until resumeScanner clears
                            // the field; for example, a second decode of the same code while its
                            // request is pending sends nothing.
                            if (licenseScanned == null || !licenseScanned.equals(result.getText())) {
                                licenseScanned = result.getText();
                                doRegisterTracker();
                            }
                        } else {
                            // With Bluetooth unavailable the scanner stays paused, and nothing in
                            // this class resumes it afterwards.
                            showBluetoothOffDialog();
                        }
                    } else {
                        // When offline, the scanner resumes at once, so the next decode of the
                        // same code is checked again.
                        showNoNetwork();
                        compoundBarcodeView.resume();
                    }
                } else {
                    compoundBarcodeView.pause();
                    // The invalid-license dialog needs the activity's own dialog helper; with any
                    // other activity type nothing is shown and the scanner stays paused.
                    if (activity != null && activity instanceof CreateAccountCheckQrActivity) {
                        ((CreateAccountCheckQrActivity) activity).showSingleButtonBasicDialog(activity,
                                activity.getString(R.string.server_invalid_license_title),
                                activity.getString(R.string.server_invalid_license_content),
                                activity.getString(R.string.try_again),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        compoundBarcodeView.resume();
                                    }
                                });
                    }
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public void switchView() {

    }

    /**
     * setupTracker returns its result directly, so it runs on a new thread instead of the
     * caller's. Success disconnects Bluetooth and calls switchView, and failure calls
     * showTrackerDisconnected, so both hooks run off the UI thread.
     */
    public void updateToTracker() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (manager.setupTracker(true, tracker).getErrorInfo() == null) {
                    manager.disconnect();
                    switchView();
                } else {
                    showTrackerDisconnected();
                }
            }
        }).start();
    }

    /**
     * Sends the tracker, the cached session token and licenseScanned; the reply comes back through
     * the DeviceManager callbacks built in initAuthenManager.
     */
    private void doRegisterTracker() {
        showLoadingIndicator(activity.getString(R.string.registering_tracker));
        deviceManager.doRegisterTracker(
                tracker,
                IxsanexCache.getInstance().getSessionToken(),
                licenseScanned,
                null,
                null);
    }

    public void showNoNetwork() {

    }

    public void showTrackerDisconnected() {

    }

    public void showLoadingIndicator(String message) {

    }

    public void hideLoadingIndicator() {

    }

    /**
     * Empty here, yet every server-reply path above reports through this method. The errorAction
     * it receives is the only route by which those paths resume the scanner or log out.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String buttonTitle, DialogSingleButtonListener errorAction) {

    }

    public void showBluetoothOffDialog() {

    }

    /**
     * When Android reports that no rationale is needed, as on a first request or after the user
     * chose not to be asked again, it also opens the overlay settings on Android M and later. Both
     * branches then request the camera permission, and the result returns to the activity under
     * RC_HANDLE_CAMERA_PERM.
     */
    public void requestCameraPermission() {

        GeneralUtil.logw(TAG_LOG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showOverlayPermission();
            }
            ActivityCompat.requestPermissions(activity, permissions, AppConstant.RC_HANDLE_CAMERA_PERM);
            return;
        }

        ActivityCompat.requestPermissions(activity, permissions, AppConstant.RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Decoding starts only when the permission is already granted; after a request nothing here
     * starts it, so this must be called again once the grant arrives.
     */
    public void checkingCameraPermission() {
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            compoundBarcodeView.decodeContinuous(callback);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Opens the system screen for drawing over other apps only if that is not yet allowed; the
     * outcome reaches the activity's onActivityResult with OVERLAY_PERMISSION_REQ_CODE.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showOverlayPermission() {
        if (!Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, AppConstant.OVERLAY_PERMISSION_REQ_CODE);
        }
    }
}
