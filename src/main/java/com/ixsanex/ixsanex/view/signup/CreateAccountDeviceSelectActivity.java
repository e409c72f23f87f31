/*
 * Lets a user pick which device model to set up, either during sign-up or when adding a device
 * from the profile. onCreate reads two origin flags from the intent. initializedViewComponent then
 * caches the user's existing tracker and scale, inflates the device list, decides which tiles and
 * back button to show, builds the controller and wires the click listeners. Each tile click stores
 * the chosen Config.SELECTED_DEVICE_TYPE and passes its ordinal to the controller's doNext. When
 * the controller reports a successful profile update, the ordinal is saved on the cached user and
 * the next screen is chosen from the sign-up status and origin flags.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.signup.controller.CreateAccountDeviceSelectController;
import com.facebook.login.LoginManager;

import java.util.List;

public class CreateAccountDeviceSelectActivity extends IxsanexBaseActivity {
    // views
    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    /**
     * One tile per device model; each must contain an imageViewDevice and a textViewDevice, which
     * setupViewGroup fills.
     */
    private ViewGroup mViewGroupSwift, mViewGroupSpur, mViewGroupSense, mViewGroupSwiftPlus, mViewGroupSpurPlus, mViewGroupGlo, mViewGroupSpark, mViewGroupSparkPlus;
    private Button mBtnNext;

    // controller
    private CreateAccountDeviceSelectController deviceSelectController;

    // model
    private IxsanexUser user;

    // vars
    private Config.SELECTED_DEVICE_TYPE selectedDevice;

    /**
     * True when opened from the profile to add a device; it changes which tiles show and where a
     * successful selection leads. Stays false when there are no extras.
     */
    private boolean isComeFromProfile = false;
    /**
     * When true, the header back button is hidden during the sign-up flow.
     */
    private boolean isComeFromNotUsingThisDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Bundle.getBoolean returns false for a missing key, so an absent flag keeps the
            // default behaviour.
            isComeFromProfile = bundle.getBoolean("COME_FROM_PROFILE");

            isComeFromNotUsingThisDevice = bundle.getBoolean(CreateAccountDeviceGetStartedActivity.Companion.getCOME_FROM_NOT_USING_THIS_DEVICE());
        }

        initializedViewComponent();
    }

    /**
     * Do some initialized for setup view component
     * call initView() - setup view
     * call renderViewData() - render data
     * call initController() - initiate controller
     * call initOnClickListener() - initiate on click listener
     */
    private void initializedViewComponent() {
        // Precondition: a user is already in IxsanexCache, since its devices are read straight
        // away.
        user = IxsanexCache.getInstance().getIxsanexUser();
        if (user.getIxsanexDevices() != null && user.getIxsanexDevices().size() > 0) {
            List<IxsanexDevice> ixsanexDevices = user.getIxsanexDevices();
            // Every tracker and scale is written to the cache in list order, so with two trackers
            // the later one ends up as the current tracker.
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof Tracker) {
                    IxsanexCache.getInstance().setCurrentTracker((Tracker) device);
                } else if (device instanceof Scale) {
                    IxsanexCache.getInstance().setCurrentScale((Scale) device);
                }
            }
        }
        // Views are looked up before rendering, and listeners are attached last because they call
        // into the controller built just before them.
        initView();
        renderViewData();
        initController();
        initOnClickListener();
    }

    /**
     * initiate the view component
     */
    private void initView() {
        // setup view
        RelativeLayout frame = findViewById(R.id.frame_create_account);
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set by hand below before it is
        // attached.
        ScrollView v = (ScrollView)li.inflate(R.layout.create_account_device_setup, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        v.setLayoutParams(lp);
        // findViewById searches the attached hierarchy, so the lookups below can only find views
        // from the inflated layout after this add.
        frame.addView(v);

        mLblHeaderTitle = findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = findViewById(R.id.btnHeaderBack);

        mBtnNext = findViewById(R.id.ixsanexButton);

        mViewGroupSwift = findViewById(R.id.viewGroupSwift);
        mViewGroupSense = findViewById(R.id.viewGroupSense);

        mViewGroupSwiftPlus = findViewById(R.id.viewGroupSwiftPlus);
        mViewGroupSpur = findViewById(R.id.viewGroupSpur);
        mViewGroupSpurPlus = findViewById(R.id.viewGroupSpurPlus);
        mViewGroupGlo = findViewById(R.id.viewGroupGlo);
        mViewGroupSpark = findViewById(R.id.viewGroupSpark);
        mViewGroupSparkPlus = findViewById(R.id.viewGroupSparkPlus);
    }

    /**
     * setup resource into controls
     * @param viewGroup  ViewGroup
     * @param imageResource int
     * @param textResource int
     * @param backgroundResource int
     */
    public void setupViewGroup(ViewGroup viewGroup, int imageResource, int textResource, int backgroundResource) {
        // The image comes from imageResource, and -1 clears any earlier drawable instead; the text
        // and background resources are always applied.
        ImageView imageView = viewGroup.findViewById(R.id.imageViewDevice);
        TextView textView = viewGroup.findViewById(R.id.textViewDevice);

        if (imageResource != -1) {
            GeneralUtil.setImageDrawable(this, imageResource, imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        textView.setText(textResource);
        GeneralUtil.setBackgroundDrawable(this, backgroundResource, viewGroup);
    }

    /**
     * render data here
     */
    private void renderViewData() {
        mLblHeaderTitle.setText(getResources().getString(R.string.select_your_device_all_caps));

        // This screen has no next button; tapping a tile moves on directly.
        mBtnNext.setVisibility(View.GONE);

        // Every tile is populated, whether or not the visibility rules below end up showing it.
        setupViewGroup(mViewGroupSparkPlus, R.drawable.sparkplus_list_transparent, R.string.ixsanex_spark_plus, R.drawable.sparkplus_setup_bg_selector);
        setupViewGroup(mViewGroupSpark, R.drawable.spark_list_transparent, R.string.ixsanex_spark, R.drawable.spark_setup_bg_selector);
        setupViewGroup(mViewGroupGlo, R.drawable.glo_list_transparent, R.string.ixsanex_glo, R.drawable.glo_setup_bg_selector);
        setupViewGroup(mViewGroupSpurPlus, R.drawable.spurplus_list_transparent, R.string.ixsanex_spur_plus, R.drawable.spurplus_setup_bg_selector);
        setupViewGroup(mViewGroupSpur, R.drawable.spur_select_empty, R.string.ixsanex_spur, R.drawable.spur_setup_bg_selector);
        setupViewGroup(mViewGroupSwiftPlus, R.drawable.swiftplus_select, R.string.ixsanex_stride_swift_plus, R.drawable.swift_plus_setup_bg_selector);
        setupViewGroup(mViewGroupSwift, R.drawable.swift_select_empty, R.string.ixsanex_stride_swift, R.drawable.stride_2_setup_bg_selector);
        setupViewGroup(mViewGroupSense, R.drawable.sense_transparent, R.string.ixsanex_sense, R.drawable.sense_setup_bg_selector);

        // From the profile, tiles depend on what the user already owns: any tracker hides all
        // tracker tiles and a scale hides the Sense tile. For example, a user with both sees no
        // tiles at all.
        if (isComeFromProfile) {
            if (user.hasTrackers()) {
                mViewGroupSwift.setVisibility(View.GONE);
                mViewGroupSwiftPlus.setVisibility(View.GONE);
                mViewGroupSpur.setVisibility(View.GONE);
                mViewGroupSpurPlus.setVisibility(View.GONE);
                mViewGroupGlo.setVisibility(View.GONE);
                mViewGroupSpark.setVisibility(View.GONE);
                mViewGroupSparkPlus.setVisibility(View.GONE);
            } else {
                mViewGroupSwift.setVisibility(View.VISIBLE);
                mViewGroupSwiftPlus.setVisibility(View.VISIBLE);
                mViewGroupSpur.setVisibility(View.VISIBLE);
                mViewGroupSpurPlus.setVisibility(View.VISIBLE);
                mViewGroupGlo.setVisibility(View.VISIBLE);
                mViewGroupSpark.setVisibility(View.VISIBLE);
                mViewGroupSparkPlus.setVisibility(View.VISIBLE);
                // Glo visibility is set last, so SUPPORT_GLO overrides the VISIBLE set just above.
                if (Config.SUPPORT_GLO) {
                    mViewGroupGlo.setVisibility(View.VISIBLE);
                } else {
                    mViewGroupGlo.setVisibility(View.GONE);
                }
            }

            if (user.hasScale()) {
                mViewGroupSense.setVisibility(View.GONE);
            } else {
                mViewGroupSense.setVisibility(View.VISIBLE);
            }

        } else {
            // Shows the back button once the sign-up status reaches the tracker step, compared by
            // enum ordinal; a null status hides it.
            if( isComeFromProfile ||(user.getSignUpStatus() != null && user.getSignUpStatus() >= Config.SIGNUP_STATUS.SIGNUP_TRACKER.ordinal())) {
                mBtnHeaderBack.setVisibility(View.VISIBLE);
            } else {
                mBtnHeaderBack.setVisibility(View.INVISIBLE);
            }

            // This check runs after the one above and sets the back button's final visibility: it
            // is hidden only when coming from the not-using-this-device path.
            if(!isComeFromNotUsingThisDevice){
                mBtnHeaderBack.setVisibility(View.VISIBLE);
            }else{
                mBtnHeaderBack.setVisibility(View.INVISIBLE);
            }

            if (Config.SUPPORT_GLO) {
                mViewGroupGlo.setVisibility(View.VISIBLE);
            } else {
                mViewGroupGlo.setVisibility(View.GONE);
            }

        }
    }

    /**
     * initialize the controller here
     */
    private void initController() {
        // The controller calls these overrides after doNext; only the success path navigates.
        deviceSelectController = new CreateAccountDeviceSelectController(this) {
            @Override
            public void onUpdateProfileSuccessCallback() {
                super.onUpdateProfileSuccessCallback();
                // selectedDevice was set by the tile click that started doNext; its ordinal is
                // stored and the user is written back to the cache, where later screens such as
                // the tutorial route read getSelectedDevice.
                user.setSelectedDevice(selectedDevice.ordinal());
                IxsanexCache.getInstance().setIxsanexUser(user);
                // A status at or beyond SIGNUP_VERIFIED's ordinal goes to get-started when coming
                // from the profile, or to the introduction otherwise; a null or lower status goes
                // to the sign-up form.
                if (user.getSignUpStatus() != null && user.getSignUpStatus() >= Config.SIGNUP_STATUS.SIGNUP_VERIFIED.ordinal()) {
                    if (isComeFromProfile) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("COME_FROM_PROFILE", isComeFromProfile);
                        ViewUtils.switchActivity(CreateAccountDeviceSelectActivity.this, CreateAccountDeviceGetStartedActivity.class, false, bundle);
                    } else {
                        ViewUtils.switchActivity(CreateAccountDeviceSelectActivity.this, CreateAccountIntroductionActivity.class, false, null);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    if (IxsanexCache.getInstance().isFbUser()) {
                        // 1 marks a Facebook sign up
                        bundle.putInt("SIGN_UP_TYPE_KEY", 1);
                    }
                    // Without a Facebook login the bundle stays empty, so the sign-up screen gets
                    // no SIGN_UP_TYPE_KEY.
                    ViewUtils.switchActivity(CreateAccountDeviceSelectActivity.this, CreateAccountSignUpActivity.class, false, bundle);
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String message, DialogSingleButtonListener dialogSingleButtonListener) {
                // Keeps the controller's own error handling unchanged.
                super.showErrorDialog(errorInfo, message, dialogSingleButtonListener);
            }

            @Override
            public void showNoNetworkError() {
                // Shows the base activity's no-network dialog.
                showNoNetworkDialog(CreateAccountDeviceSelectActivity.this);
            }
        };
    }

    /**
     * initialize the event onclick listener here
     */
    private void initOnClickListener() {
        // initialize on click listener here
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the header button gets the same Facebook logout
                // and transition handling as the system back key.
                onBackPressed();
            }
        });

        mViewGroupSwift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tile follows the same pattern: set selectedDevice first, then pass its
                // ordinal to doNext, because the success callback reads the field back.
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SWIFT;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupSense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SCALE;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupSwiftPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupSpur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SPUR;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupSpurPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SPUR_PLUS;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupGlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.GLO;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupSpark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SPARK;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });

        mViewGroupSparkPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = Config.SELECTED_DEVICE_TYPE.SPARK_PLUS;
                deviceSelectController.doNext(selectedDevice.ordinal());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass call comes first and finishes the activity; the steps below run while it
        // closes.
        super.onBackPressed();
        // Leaving the sign-up flow as a Facebook user clears the Facebook flag, logs out of
        // Facebook and clears the stored app data; visits from the profile keep the session.
        if (IxsanexCache.getInstance().isFbUser() && !isComeFromProfile) {
            IxsanexCache.getInstance().setFbUser(false);
            LoginManager.getInstance().logOut();
            GeneralUtil.getInstance().clearAllData();
        }

        if (isComeFromProfile) {
            this.finish();
            super.onBackPressed();

        } else {
            // Slide-right transition when leaving the sign-up flow; the profile path finishes
            // without it.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
