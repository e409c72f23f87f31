/*
 * Sets up the first pairing screen from the device ordinal cached on the user and from the profile
 * flag in the launch extras. onCreate reads the flag, and then the setup steps run in a fixed
 * order: views, then controller, then view data, then listeners. Next passes the resolved device
 * type to the controller. The controller answers through the callbacks overridden here: success
 * opens the power-on screen, and failures become dialogs. "Not using this device" finishes this
 * screen and reopens the device choice. The profile flag is carried forward on both paths.
 */
package com.ixsanex.ixsanex.view.pairing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;

/**
 * First pairing screen: names the device picked at sign-up and says what is needed to set it up.
 * Next checks Bluetooth (and, for the scale, the user's height and age) through the controller and
 * goes on to the power-on screen; "not using this device" goes back to the device choice.
 */
public class CreateAccountDeviceGetStartedActivity extends IxsanexBaseActivity {

    /**
     * Extra keys of this screen, reached by callers as Companion.getX() (the form a Kotlin
     * companion object gives Java).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** Boolean extra that tells the device choice it was opened from "not using this device". */
        private static final String COME_FROM_NOT_USING_THIS_DEVICE = "COME_FROM_NOT_USING_THIS_DEVICE";
        /** Boolean extra set when pairing was started from the profile. */
        private static final String COME_FROM_PROFILE = "COME_FROM_PROFILE";

        private Companion() {
        }

        public String getCOME_FROM_NOT_USING_THIS_DEVICE() {
            return COME_FROM_NOT_USING_THIS_DEVICE;
        }

        public String getCOME_FROM_PROFILE() {
            return COME_FROM_PROFILE;
        }
    }

    private static final String TAG_LOG = CreateAccountDeviceGetStartedActivity.class.getSimpleName();

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private ImageView mImgDevice;
    private TextView mLblTitle;
    private TextView mLblContent;
    private Button mBtnNext;
    private TextView mLblNotUsingThisDevice;

    /**
     * An anonymous subclass built in initializeController. Its callbacks are how validateNext
     * reports back to this screen.
     */
    private CreateAccountDeviceGetStartedController controller;
    /**
     * Set by renderViewData and read by the Next listener, so renderViewData must run before any
     * click can happen.
     */
    private Config.SELECTED_DEVICE_TYPE selectedDeviceType;
    /**
     * Stays false when the screen is opened without extras. It decides whether the header back
     * button is shown and is passed on to the next screen.
     */
    private boolean isComeFromProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // getBoolean returns false when the key is absent, so a bundle without this extra
            // behaves like the sign-up flow.
            isComeFromProfile = getIntent().getExtras().getBoolean(Companion.getCOME_FROM_PROFILE());
        }

        setContentView(R.layout.create_account_device_get_started);

        // Must follow setContentView, because initView looks up views in that layout.
        initializedViewComponent();
    }

    /*
    ** Initialize views, controller, view data and listeners
    */
    private void initializedViewComponent() {
        initView();
        // The controller and selectedDeviceType are set before the listeners are attached, so a
        // Next click never finds either one null.
        initializeController();
        renderViewData();
        initOnClickListener();
    }

    private void initView() {
        mBtnHeaderBack = findViewById(R.id.btnHeaderBack);
        mLblHeaderTitle = findViewById(R.id.lblHeaderTitle);
        mImgDevice = findViewById(R.id.imgDeviceGetStarted);
        mLblTitle = findViewById(R.id.lblTitleDeviceGetStarted);
        mLblContent = findViewById(R.id.lblContentDeviceGetStarted);
        mBtnNext = findViewById(R.id.btnNextDeviceGetStarted);
        mLblNotUsingThisDevice = findViewById(R.id.lblNotUsingThisDevice);
    }

    private void renderViewData() {
        // The stored ordinal picks the device; an ordinal outside the enum falls back to the
        // first tracker.
        int selected = IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice();
        Config.SELECTED_DEVICE_TYPE[] types = Config.SELECTED_DEVICE_TYPE.values();
        // For example, a stored ordinal of 1 picks types[1]. An ordinal of -1, or one equal to
        // types.length, is out of range and gives SPUR.
        selectedDeviceType = (selected >= 0 && selected < types.length) ? types[selected] : Config.SELECTED_DEVICE_TYPE.SPUR;

        // The header on this screen shows no title.
        mLblHeaderTitle.setText("");
        // Back only when pairing was opened from the profile; in the sign-up flow the way back is
        // "not using this device".
        mBtnHeaderBack.setVisibility(isComeFromProfile ? View.VISIBLE : View.INVISIBLE);

        String deviceName = getDeviceName(selectedDeviceType);
        // The device name fills the placeholder in the title string, so every device shares one
        // title format.
        mLblTitle.setText(getString(R.string.create_account_device_get_started_title, deviceName));

        // Only the scale gets its own image and text. Every other type gets the tracker image and
        // a text that includes the device name.
        if (selectedDeviceType == Config.SELECTED_DEVICE_TYPE.SCALE) {
            mImgDevice.setImageResource(R.drawable.img_device_scale);
            mLblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_device_get_started_content_scale)));
        } else {
            mImgDevice.setImageResource(R.drawable.img_device_tracker);
            mLblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_device_get_started_content_tracker, deviceName)));
        }
    }

    /**
     * Maps a device type to its display name. SPUR and any type not listed here fall through to
     * the SPUR name.
     */
    private String getDeviceName(Config.SELECTED_DEVICE_TYPE type) {
        switch (type) {
            case SCALE:
                return getString(R.string.ixsanex_sense);
            case SPUR_PLUS:
                return getString(R.string.ixsanex_spur_plus);
            case GLO:
                return getString(R.string.ixsanex_glo);
            case SPARK:
                return getString(R.string.ixsanex_spark);
            case SPARK_PLUS:
                return getString(R.string.ixsanex_spark_plus);
            case SWIFT:
                return getString(R.string.ixsanex_stride_swift);
            case SWIFT_PLUS:
                return getString(R.string.ixsanex_stride_swift_plus);
            case SPUR:
            default:
                return getString(R.string.ixsanex_spur);
        }
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the header button closes the screen the same way
                // the system back key does.
                onBackPressed();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result does not come back here. It arrives later through validateSuccess or
                // one of the dialog callbacks.
                controller.validateNext(CreateAccountDeviceGetStartedActivity.this, selectedDeviceType);
            }
        });

        mLblNotUsingThisDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(Companion.getCOME_FROM_NOT_USING_THIS_DEVICE(), true);
                // The profile flag travels on so the device choice can tell the sign-up flow apart
                // from the profile flow.
                bundle.putBoolean(Companion.getCOME_FROM_PROFILE(), isComeFromProfile);
                ViewUtils.switchActivity(CreateAccountDeviceGetStartedActivity.this, CreateAccountDeviceSelectActivity.class, false, bundle);
                // Finishing means a back press on the device choice does not return to this
                // screen.
                finish();
            }
        });
    }

    /**
     * To initialize controller
     */
    private void initializeController() {
        // Each override turns a controller outcome into navigation or a dialog on this screen.
        controller = new CreateAccountDeviceGetStartedController() {
            @Override
            public void validateSuccess() {
                Bundle bundle = new Bundle();
                // Only the profile flag is forwarded. The power-on screen works out the device
                // type again from the cache.
                bundle.putBoolean(Companion.getCOME_FROM_PROFILE(), isComeFromProfile);
                ViewUtils.switchActivity(CreateAccountDeviceGetStartedActivity.this, CreateAccountDevicePowerOnActivity.class, false, bundle);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String button) {
                // A single-button dialog with no listener, so the user stays on this screen after
                // closing it.
                showSingleButtonBasicDialog(CreateAccountDeviceGetStartedActivity.this, errorInfo, button);
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(CreateAccountDeviceGetStartedActivity.this);
            }

            @Override
            public void showNotSupportedDialog(ErrorInfo errorInfo, String button) {
                // The scale cannot measure this user; the way on is another device.
                showSingleButtonBasicDialog(CreateAccountDeviceGetStartedActivity.this, errorInfo, button, new DialogSingleButtonListener() {
                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        GeneralUtil.log(CreateAccountDeviceGetStartedActivity.class, TAG_LOG, "Scale not supported for this user");
                        dialog.dismiss();
                    }
                });
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() also runs after the default back handling, so this screen is closed on both
        // back paths.
        finish();
    }
}
