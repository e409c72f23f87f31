/*
 * Shows the step that asks the user to wake the device. It reads an optional ManualUser from the
 * launch extras. A ManualUser, or a cached device ordinal equal to the scale's, chooses the scale
 * image and text; any other ordinal chooses the tracker's. Next asks the controller to check
 * Bluetooth. Its success callback opens the search screen and passes on the ManualUser when there
 * is one. Failures are shown through the dialog callbacks.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.model.user.ManualUser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;

/**
 * Pairing step that asks the user to wake the device: step on the scale, or press the tracker's
 * button. Next checks Bluetooth through the controller and goes on to the search. A ManualUser
 * passed as "SENSEUSER" (a scale profile without an account) travels on to the search.
 */
public class CreateAccountDevicePowerOnActivity extends IxsanexBaseActivity {

    /**
     * The same key string the search screen reads, so a profile put in here under this key is
     * found there.
     */
    public static final String SENSE_USER = "SENSEUSER";

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private ImageView mImgDevice;
    private TextView mLblTitle;
    private TextView mLblContent;
    private Button mBtnNext;

    /**
     * An anonymous subclass built in initializeController. Its overrides receive the result of
     * validateNext.
     */
    private CreateAccountDevicePowerOnController controller;
    /**
     * Null when there are no extras or the extra is absent. Being non-null is what marks the
     * manual-profile scale flow.
     */
    private ManualUser manualUser;
    /**
     * Set once in renderViewData from the profile and the cached device.
     */
    private boolean isScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // getParcelable returns null when the key is missing, which leaves the tracker or
            // account-scale path in place.
            manualUser = getIntent().getExtras().getParcelable(SENSE_USER);
        }

        setContentView(R.layout.create_account_device_power_on);

        // Must come after setContentView, so that initView finds this layout's views.
        initializedViewComponent();
    }

    /*
    ** Initialize views, controller, view data and listeners
    */
    private void initializedViewComponent() {
        initView();
        // The controller is created before the listeners that call it are attached.
        initializeController();
        renderViewData();
        initOnClickListener();
    }

    private void initView() {
        mBtnHeaderBack = findViewById(R.id.btnHeaderBack);
        mLblHeaderTitle = findViewById(R.id.lblHeaderTitle);
        mImgDevice = findViewById(R.id.imgDevicePowerOn);
        mLblTitle = findViewById(R.id.lblTitleDevicePowerOn);
        mLblContent = findViewById(R.id.lblContentDevicePowerOn);
        mBtnNext = findViewById(R.id.btnNextDevicePowerOn);
    }

    private void renderViewData() {
        // A manual profile is only ever paired to a scale.
        isScale = manualUser != null
                || IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal();

        mLblHeaderTitle.setText("");
        // Unlike the get-started screen, back is always offered here, because a previous pairing
        // step can always be returned to.
        mBtnHeaderBack.setVisibility(View.VISIBLE);

        if (isScale) {
            mImgDevice.setImageResource(R.drawable.img_device_scale);
            mLblTitle.setText(getString(R.string.create_account_device_power_on_title_scale));
            mLblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_device_power_on_content_scale)));
        } else {
            mImgDevice.setImageResource(R.drawable.img_device_tracker);
            mLblTitle.setText(getString(R.string.create_account_device_power_on_title_tracker));
            mLblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_device_power_on_content_tracker)));
        }
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the activity is passed. The device type is not needed for this check.
                controller.validateNext(CreateAccountDevicePowerOnActivity.this);
            }
        });
    }

    /**
     * To initialize controller
     */
    private void initializeController() {
        controller = new CreateAccountDevicePowerOnController() {
            @Override
            public void validateSuccess() {
                Bundle bundle = new Bundle();
                // The profile is added only when present, so the search screen's getParcelable
                // returns null otherwise, as it does here.
                if (manualUser != null) {
                    bundle.putParcelable(SENSE_USER, manualUser);
                }
                // This callback does not finish the screen, so a back press on the search screen
                // can return here.
                ViewUtils.switchActivity(CreateAccountDevicePowerOnActivity.this, CreateAccountDeviceSearchingActivity.class, false, bundle);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String button) {
                // A single-button dialog with no listener, so closing it leaves the user on this
                // step to try Next again.
                showSingleButtonBasicDialog(CreateAccountDevicePowerOnActivity.this, errorInfo, button);
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(CreateAccountDevicePowerOnActivity.this);
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() also runs after the default back handling, so the header button and the system
        // back key both close this step.
        finish();
    }
}
