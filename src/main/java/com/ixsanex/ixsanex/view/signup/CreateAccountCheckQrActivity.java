/*
 * Shows a camera QR scanner during account setup for a tracker passed in through the intent
 * extras, and moves the user on once scanning is handled. Each onResume reads the tracker, looks
 * up the views, sets the footer according to the tracker's firmware, builds a new
 * CheckQRController and asks it to check camera permission. The camera view is resumed there and
 * paused in onPause. When a granted camera permission result arrives, continuous decoding starts
 * with the controller's callback. The controller reaches the UI through overridden methods that
 * show dialogs or loading indicators, or switch to the tutorial or home screen.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.AppConstant;
import ixsanex.app.base.model.tracker.Tracker;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceSearchingActivity;
import com.ixsanex.ixsanex.view.signup.controller.CheckQRController;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CreateAccountCheckQrActivity extends IxsanexBaseActivity {

    private static final String TAG_LOG = CreateAccountCheckQrActivity.class.getSimpleName();
    public static final String MANAGER = "MANAGER";

    private RelativeLayout footer;
    private ImageView mBtnHeaderBack, nextBtn;
    private TextView textViewHeader, footerTV;
    private DecoratedBarcodeView compoundBarcodeView;
    /**
     * Recreated on each resume by initController; its callback is handed to the barcode view once
     * camera permission is granted.
     */
    private CheckQRController checkQRController;

    private String deviceAddress, deviceName;
    /**
     * Read from the intent extras on each resume; renderViewData and the controller both use it,
     * so it must be set before initializedViewComponent runs.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_check_qr);
    }

    /**
     * Do some initialized for setup view component
     * call initView() - setup view
     * call renderViewData() - render data
     * call initController() - initiate controller
     */
    private void initializedViewComponent() {
        // Order matters: views must be looked up before renderViewData touches them, and
        // initController needs both the barcode view and the tracker.
        initView();
        renderViewData();
        initController();
    }

    private void renderViewData() {
        // Back navigation is disabled on this screen (see onBackPressed), so the header back
        // button is hidden too.
        mBtnHeaderBack.setVisibility(View.INVISIBLE);
        compoundBarcodeView.setStatusText("");

        // Manual macAddress entry is only offered from firmware version 2.0.0
        if (tracker.getFirmwareVersion().compareTo("2.0.0") >= 0) {
            // Reached when the String compareTo result is non-negative, e.g. "2.1.0" against
            // "2.0.0"; the footer then becomes a tap target for manual entry.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The tracker is passed on under the same key this screen reads it from, so
                    // the manual-entry screen receives the same device.
                    bundle.putParcelable(CreateAccountDeviceSearchingActivity.Companion.getDEVICE(), tracker);
                    ViewUtils.switchActivity(CreateAccountCheckQrActivity.this, CreateAccountQRManualActivity.class, false, bundle);
                }
            });
            nextBtn.setVisibility(View.VISIBLE);
            footerTV.setText(getString(R.string.create_account_scan_qr_instruction2));
        } else {
            // For older firmware the footer has no click action and the arrow is hidden, leaving
            // only the scan instruction.
            footer.setOnClickListener(null);
            nextBtn.setVisibility(View.INVISIBLE);
            footerTV.setText(getString(R.string.create_account_scan_qr_instruction3));
        }

        textViewHeader.setVisibility(View.INVISIBLE);
    }

    /**
     * initialize the controller here
     */
    private void initController() {
        // Anonymous subclass: the controller drives scanning and tracker updates and calls these
        // overrides whenever it needs the UI.
        checkQRController = new CheckQRController(this, compoundBarcodeView, tracker) {

            @Override
            public void showTrackerDisconnected() {
                retryTrackerSetup();
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(CreateAccountCheckQrActivity.this);
            }

            @Override
            public void switchView() {
                // Logged-in state 0 sends the user to the tutorial; any other value opens the home
                // screen with FROM_LOGIN set to true.
                if (IxsanexPreferenceManager.getInstance().getLoggedInState() == 0) {
                    directToTutorial();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FROM_LOGIN", true);
                    ViewUtils.switchActivity(CreateAccountCheckQrActivity.this, HomeMemberActivity.class, true, bundle);
                }
            }

            @Override
            public void showLoadingIndicator(String message) {
                showLoadingIndicatorActivity(CreateAccountCheckQrActivity.this, message);
            }

            @Override
            public void hideLoadingIndicator() {
                hideLoadingIndicatorActivity(CreateAccountCheckQrActivity.this);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String message, DialogSingleButtonListener dialogSingleButtonListener) {
                showSingleButtonBasicDialog(CreateAccountCheckQrActivity.this, errorInfo, message, dialogSingleButtonListener);
            }

            @Override
            public void showNoNetwork() {
                showNoNetworkDialog(CreateAccountCheckQrActivity.this);
            }

        };

        // Ask for camera permission before attaching barcodeView
        checkQRController.checkingCameraPermission();
    }

    /**
     * initView() - to initialize view
     */
    private void initView() {
        compoundBarcodeView = findViewById(R.id.barcode_scanner);
        footer = findViewById(R.id.footer);
        nextBtn = findViewById(R.id.arrowNext);
        footerTV = findViewById(R.id.lblScanQrInstruction2);
        textViewHeader = findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = findViewById(R.id.btnHeaderBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GeneralUtil.log(CreateAccountCheckQrActivity.class, TAG_LOG, "Camera resume");

        // Extras are reread on every resume; with no extras the field keeps whatever value it
        // already had.
        if (getIntent().getExtras() != null)
            tracker = getIntent().getExtras().getParcelable(CreateAccountDeviceSearchingActivity.Companion.getDEVICE());

        // Runs on every resume, not only on create, so views, listeners and a fresh controller are
        // rebuilt each time the screen returns to the foreground.
        initializedViewComponent();
        // Resumes the camera preview after setup; onPause pauses it again.
        compoundBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GeneralUtil.log(CreateAccountCheckQrActivity.class, TAG_LOG, "Camera stop");
        compoundBarcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GeneralUtil.log(CreateAccountCheckQrActivity.class, TAG_LOG, "Camera destroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 is the camera permission request code
        if (requestCode != AppConstant.RC_HANDLE_CAMERA_PERM) {
            GeneralUtil.log(CreateAccountCheckQrActivity.class, TAG_LOG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted, and it is handled like a
        // denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GeneralUtil.log(CreateAccountCheckQrActivity.class, TAG_LOG, "Camera permission granted - initialize the camera source");
            // Continuous decoding is started here, so scanning begins once this result reports a
            // grant.
            compoundBarcodeView.decodeContinuous(checkQRController.callback);
            return;
        }

        // grantResults[0] is read only when the array is non-empty, so an empty result logs
        // "(empty)" instead of throwing.
        GeneralUtil.log(CreateAccountCheckQrActivity.class, TAG_LOG, "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        // Show dialog if camera permission is not allowed
        showSingleButtonBasicDialog(this,
                getString(R.string.dialog_camera_not_allowed_title),
                getString(R.string.dialog_camera_not_allowed_content),
                getString(R.string.ok), null);
    }

    /**
     * Opens the tutorial with the cached user's selected device as STRIDE_TYPE and
     * COME_FROM_PROFILE set to false.
     */
    private void directToTutorial() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("COME_FROM_PROFILE", false);
        bundle.putInt("STRIDE_TYPE", IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice());
        ViewUtils.switchActivity(CreateAccountCheckQrActivity.this, TutorialActivity.class, true, bundle);
    }

    /**
     * show lost connection dialog and retry updating the tracker
     */
    private void retryTrackerSetup() {
        // The try-again button asks the controller to update the tracker again and then closes the
        // dialog.
        showSingleButtonBasicDialog(this, getString(R.string.dialog_lost_connection_device_title), getString(R.string.dialog_lost_connection_device_tracker_content), getString(R.string.try_again), new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                checkQRController.updateToTracker();
                dialog.dismiss();
            }
        });
    }

    /**
     * The empty override skips the superclass call, so the system back key never leaves this
     * screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
