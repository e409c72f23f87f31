package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.ManualUser;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.MarshmallowHelper;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountCheckQrActivity;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;

import java.util.ArrayList;

/**
 * Pairing search: looks for the tracker or scale over Bluetooth and has the server verify it.
 * A verified tracker (its pairing code written to it) goes on to the licence QR scan, or, verified
 * by its serial number, is registered and set up here; a scale goes on to the choice of a user
 * slot, or, for a manual profile, is set up with that profile and goes on to the first weigh-in.
 * Every failure is a dialog whose button searches again.
 */
public class CreateAccountDeviceSearchingActivity extends IxsanexBaseActivity {

    /**
     * Extra keys of the pairing screens, reached by callers as Companion.getX() (the form a
     * Kotlin companion object gives Java).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** Parcelable extra: the tracker or scale found by the search. */
        private static final String DEVICE = "DEVICE";
        /** Parcelable list extra: the scale's eight user slots. */
        private static final String USERS = "USERS";

        private Companion() {
        }

        public String getDEVICE() {
            return DEVICE;
        }

        public String getUSERS() {
            return USERS;
        }
    }

    public static final String SENSE_USER = "SENSEUSER";
    private static final String TAG_LOG = CreateAccountDeviceSearchingActivity.class.getSimpleName();

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private ImageView mImgLoadingIndicator;
    private TextView mLblTitle;
    private TextView mLblContent;
    private AnimationDrawable frameAnimation;

    private CreateAccountDeviceSearchingController controller;
    private ManualUser manualUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            manualUser = getIntent().getExtras().getParcelable(SENSE_USER);
        }

        setContentView(R.layout.create_account_device_searching);

        initializedViewComponent();
        startSearch();
    }

    /*
    ** Initialize views, controller, view data and listeners
    */
    private void initializedViewComponent() {
        initView();
        initializeController();
        renderViewData();
        initOnClickListener();
    }

    private void initView() {
        mBtnHeaderBack = findViewById(R.id.btnHeaderBack);
        mLblHeaderTitle = findViewById(R.id.lblHeaderTitle);
        mImgLoadingIndicator = findViewById(R.id.ImgLoadingIndicator);
        mLblTitle = findViewById(R.id.lblTitleDeviceSearching);
        mLblContent = findViewById(R.id.lblContentDeviceSearching);
    }

    private void renderViewData() {
        mLblHeaderTitle.setText("");
        mBtnHeaderBack.setVisibility(View.VISIBLE);

        mImgLoadingIndicator.setBackgroundResource(R.drawable.loading_indicator_animation_list);
        frameAnimation = (AnimationDrawable) mImgLoadingIndicator.getBackground();

        boolean isScale = manualUser != null
                || IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal();
        mLblTitle.setText(getString(R.string.create_account_device_searching_title));
        mLblContent.setText(GeneralUtil.fromHtml(getString(isScale
                ? R.string.create_account_device_searching_content_scale
                : R.string.create_account_device_searching_content_tracker)));
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts (or restarts) the search; the animation runs until the controller reports back.
     */
    private void startSearch() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
        controller.startScan(CreateAccountDeviceSearchingActivity.this, manualUser);
    }

    private void stopSearchAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameAnimation.stop();
                hideLoadingIndicatorActivity(CreateAccountDeviceSearchingActivity.this);
            }
        });
    }

    /**
     * A failure dialog whose button searches again.
     */
    private void showRetryDialog(ErrorInfo error, String button) {
        stopSearchAnimation();
        showSingleButtonBasicDialog(CreateAccountDeviceSearchingActivity.this, error, button, new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                dialog.dismiss();
                startSearch();
            }
        });
    }

    /**
     * A failure dialog whose button leaves the search.
     */
    private void showLeaveDialog(ErrorInfo error, String button) {
        stopSearchAnimation();
        showSingleButtonBasicDialog(CreateAccountDeviceSearchingActivity.this, error, button, new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    /**
     * To initialize controller. Its callbacks may come from Bluetooth or server threads, so the
     * screen work is posted to the UI thread.
     */
    private void initializeController() {
        controller = new CreateAccountDeviceSearchingController(CreateAccountDeviceSearchingActivity.this, IxsanexCache.getInstance().getIxsanexUser()) {

            @Override
            public void validateSuccess(String pairingCode, final Tracker tracker) {
                GeneralUtil.log(CreateAccountDeviceSearchingActivity.class, TAG_LOG, "Tracker verified, pairing code sent");
                // A tracker verified by its serial number has no licence to scan: it registers
                // with the member's token.
                if (tracker.getSerialNumber() != null) {
                    registerTracker(tracker);
                    return;
                }
                stopSearchAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Companion.getDEVICE(), tracker);
                        ViewUtils.switchActivity(CreateAccountDeviceSearchingActivity.this, CreateAccountCheckQrActivity.class, false, bundle);
                        finish();
                    }
                });
            }

            @Override
            public void validateScaleSuccess() {
                // The cached scale was found again: the manual profile is written to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingIndicatorActivity(CreateAccountDeviceSearchingActivity.this, getString(R.string.create_account_device_searching_setting_up_scale));
                    }
                });
                controller.pairScaleManualUser(CreateAccountDeviceSearchingActivity.this, manualUser);
            }

            @Override
            public void switchScreen(final Scale scale) {
                stopSearchAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        if (manualUser != null) {
                            bundle.putParcelable(SENSE_USER, manualUser);
                            ViewUtils.switchActivity(CreateAccountDeviceSearchingActivity.this, CreateAccountInitialWeighActivity.class, false, bundle);
                        } else {
                            bundle.putParcelable(Companion.getDEVICE(), scale);
                            ArrayList<User> users = new ArrayList<User>();
                            if (scale instanceof SenseScale && ((SenseScale) scale).getUsers() != null) {
                                users.addAll(((SenseScale) scale).getUsers());
                            }
                            bundle.putParcelableArrayList(Companion.getUSERS(), users);
                            ViewUtils.switchActivity(CreateAccountDeviceSearchingActivity.this, CreateAccountSenseUsersActivity.class, false, bundle);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void showBluetoothOff() {
                stopSearchAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.getInstance().showBluetoothOffDialog(CreateAccountDeviceSearchingActivity.this);
                    }
                });
            }

            @Override
            public void showErrorDialog(ErrorInfo error, String message) {
                showRetryDialog(error, message);
            }

            @Override
            public void showNoNetwork() {
                stopSearchAnimation();
                showNoNetworkDialog(CreateAccountDeviceSearchingActivity.this);
            }

            @Override
            public void onCreateSenseUserFailed(ErrorInfo error, String message) {
                showRetryDialog(error, message);
            }

            @Override
            public void showScaleDisconnected() {
                showLeaveDialog(new ErrorInfo(getString(R.string.dialog_pairing_scale_failed_title), getString(R.string.dialog_pairing_scale_failed_content)), getString(R.string.ok));
            }

            @Override
            public void showUnsupportedDeviceDialog(ErrorInfo error, String message) {
                showLeaveDialog(error, message);
            }

            @Override
            public void showSearchFailedDialog(ErrorInfo error, String message) {
                showRetryDialog(error, message);
            }

            @Override
            public void showAuthenFailed() {
                stopSearchAnimation();
                showSingleButtonBasicDialog(CreateAccountDeviceSearchingActivity.this, getString(R.string.dialog_session_expired_title),
                        getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                GeneralUtil.log(CreateAccountDeviceSearchingActivity.class, TAG_LOG, "Authentication Fail at device searching");
                                GeneralUtil.getInstance().doLogOut(CreateAccountDeviceSearchingActivity.this);
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void showSupportDialog(ErrorInfo errorInfo) {
                showLeaveDialog(errorInfo, getString(R.string.ok));
            }
        };
    }

    /**
     * Registers the tracker and sets it up (CreateAccountDevicePairingController); then on to the
     * tutorial in sign-up, else to the member home, as after the licence scan.
     */
    private void registerTracker(Tracker tracker) {
        new CreateAccountDevicePairingController(this, tracker) {
            @Override
            public void goToDashboard() {
                stopSearchAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        if (IxsanexPreferenceManager.getInstance().getLoggedInState() == 0) {
                            bundle.putInt("STRIDE_TYPE", IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice());
                            ViewUtils.switchActivity(CreateAccountDeviceSearchingActivity.this, TutorialActivity.class, true, bundle);
                        } else {
                            bundle.putBoolean("FROM_LOGIN", true);
                            ViewUtils.switchActivity(CreateAccountDeviceSearchingActivity.this, HomeMemberActivity.class, true, bundle);
                        }
                    }
                });
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String button) {
                CreateAccountDeviceSearchingActivity.this.showRetryDialog(errorInfo, button);
            }

            @Override
            public void showRetryDialog() {
                CreateAccountDeviceSearchingActivity.this.showRetryDialog(
                        new ErrorInfo(getString(R.string.dialog_lost_connection_device_title),
                                getString(R.string.dialog_lost_connection_device_tracker_content)),
                        getString(R.string.try_again));
            }

            @Override
            public void showSupportDialog(ErrorInfo errorInfo) {
                controller.showSupportDialog(errorInfo);
            }

            @Override
            public void showAuthenFailed() {
                controller.showAuthenFailed();
            }
        }.validateDeviceToken(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MarshmallowHelper.PERMISSION_ACCESS_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (GeneralUtil.isLocationEnabled(this)) {
                    // The controller stays marked as scanning after asking for the permission,
                    // so the search starts again with a new one.
                    initializeController();
                    startSearch();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, MarshmallowHelper.PERMISSION_ACCESS_LOCATION);
                }
            } else {
                Toast.makeText(this, getString(R.string.marshmallow_permission_denied), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings: search again if location is now on.
        if (requestCode == MarshmallowHelper.PERMISSION_ACCESS_LOCATION && GeneralUtil.isLocationEnabled(this)) {
            initializeController();
            startSearch();
        }
    }

    @Override
    public void onBackPressed() {
        controller.disconnectDevice();
        super.onBackPressed();
        finish();
    }
}
