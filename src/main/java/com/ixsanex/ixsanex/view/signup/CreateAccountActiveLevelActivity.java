/*
 * Runs the signup step where the user picks a normal or athlete activity level, in one of two
 * modes fixed at creation by whether a ManualUser arrives in the intent. onCreate reads the extras
 * first, because that choice decides which layout is set. It then builds the views and click
 * handlers, and last the controller. The two image buttons act as a pair where exactly one is
 * selected. Next turns the selection into a level number, then either forwards it in a bundle or
 * saves it on the cached user through the controller. The controller's success callback opens the
 * next screen.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDevicePowerOnActivity;
import com.ixsanex.ixsanex.view.signup.controller.AccountActiveLevelController;

/**
 * Signup screen where the user picks an activity level (normal or athlete). With a ManualUser
 * extra the choice travels on to device power-on in a bundle; otherwise it is saved on the cached
 * IxsanexUser through the controller.
 */
public class CreateAccountActiveLevelActivity extends IxsanexBaseActivity {

    /**
     * Tag string built from the class's simple name; nothing in this class reads it.
     */
    private static final String TAG_LOG = CreateAccountActiveLevelActivity.class.getSimpleName();

    private ImageView mBtnHeaderBack;

    private Button mBtnNext;

    private ImageButton mBtnNormal;
    private ImageButton mBtnAthlete;

    private TextView mLblHeaderTitle;
    private TextView mLblNormal;
    private TextView mLblAthlete;
    private TextView mContentNormal;
    private TextView mContentAthlete;
    private TextView mContentNormalHead;
    private TextView mContentAthleteHead;

    /**
     * Frame from the chosen signup layout that receives the inflated activity level content in
     * initView.
     */
    private RelativeLayout relativeLayout;

    /**
     * Read from IxsanexCache on every launch, but only changed and sent for update when no
     * ManualUser was passed.
     */
    private IxsanexUser ixsanexUser;
    private AccountActiveLevelController accountActiveLevelController;
    /**
     * Non-null only when the intent extras carry a ManualUser under "SENSEUSER"; every branch that
     * picks a layout, colour or destination tests it.
     */
    private ManualUser manualUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parsingBundleData must run before initializedViewComponent: it calls setContentView, and
        // the findViewById lookups in initView would find nothing without a layout.
        super.onCreate(savedInstanceState);
        parsingBundleData();
        initializedViewComponent();
        initController();
    }

    private void initController() {
        // Anonymous subclass whose overrides route the controller's callbacks to this screen. Each
        // override first calls super and then shows the dialog, shows or hides the loading
        // indicator, or opens the next screen on this activity.
        accountActiveLevelController = new AccountActiveLevelController(CreateAccountActiveLevelActivity.this) {
            @Override
            public void onUpdateProfileSuccessCallback() {
                super.onUpdateProfileSuccessCallback();
                // After a successful profile update the next screen is the device get-started
                // screen, with true passed as the flag and no bundle.
                ViewUtils.switchActivity(CreateAccountActiveLevelActivity.this, CreateAccountDeviceGetStartedActivity.class, true, null);

            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String title, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, title, listener);
                CreateAccountActiveLevelActivity.this.showSingleButtonBasicDialog(CreateAccountActiveLevelActivity.this, errorInfo, title, listener);
            }


            @Override
            public void showLoadingIndicator(String title) {
                super.showLoadingIndicator(title);
                CreateAccountActiveLevelActivity.this.showLoadingIndicatorActivity(CreateAccountActiveLevelActivity.this, title);
            }

            @Override
            public void hideLoadingIndicator() {
                super.hideLoadingIndicator();
                CreateAccountActiveLevelActivity.this.hideLoadingIndicatorActivity(CreateAccountActiveLevelActivity.this);
            }
        };
    }

    private void parsingBundleData() {
        // Extras may be null when the screen is opened without them; manualUser then stays null
        // and the cached-user mode is used.
        if (getIntent().getExtras() != null) {
            manualUser = (ManualUser) getIntent().getExtras().getParcelable("SENSEUSER");
        }

        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        // The manual and standard flows use different container layouts, and both must provide the
        // frame and header views that initView looks up.
        if (manualUser != null) {
            setContentView(R.layout.create_account_manual);
        } else
            setContentView(R.layout.create_account);
    }

    public void initializedViewComponent(){
        // initView must come first because the other two steps use the fields it fills.
        initView();
        initOnClickListener();
        renderViewData();
    }

    private void renderViewData() {

        // Normal starts selected, so pressing Next without tapping either button gives activity
        // level 1.
        mBtnNormal.setSelected(true);

        mLblNormal.setText(getString(R.string.create_account_activity_level_normal));
        mLblAthlete.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_athlete)));

        // The manual flow uses the green selector drawables and the profile label colour. The
        // standard flow uses the plain selectors and white text.
        if (manualUser != null) {
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_activity_level_normal_selector_green, mBtnNormal);
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_activity_level_athlete_selector_green, mBtnAthlete);
            int color = GeneralUtil.getColor(R.color.profile_lbl_general,this);
            mLblNormal.setTextColor(color);
            mLblAthlete.setTextColor(color);
            mContentNormalHead.setTextColor(color);
            mContentNormal.setTextColor(color);
            mContentAthleteHead.setTextColor(color);
            mContentAthlete.setTextColor(color);
        } else {
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_activity_level_normal_selector, mBtnNormal);
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_activity_level_athlete_selector, mBtnAthlete);
            mLblNormal.setTextColor(Color.WHITE);
            mLblAthlete.setTextColor(Color.WHITE);
            mContentNormalHead.setTextColor(Color.WHITE);
            mContentNormal.setTextColor(Color.WHITE);
            mContentAthleteHead.setTextColor(Color.WHITE);
            mContentAthlete.setTextColor(Color.WHITE);
        }

        mContentNormal.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_content)));
        mContentNormalHead.setText(getString(R.string.create_account_activity_level_normal_header));
        mContentAthleteHead.setText(getString(R.string.create_account_activity_level_athlete_header));
        mContentAthlete.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_content)));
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

                // The level is applied only when a connection is present, even in the manual flow,
                // which never calls the controller; when offline nothing is changed and a
                // no-network dialog appears.
                if (GeneralUtil.getInstance().isOnline(CreateAccountActiveLevelActivity.this)) {
                    // Athlete maps to 2 and anything else to 1; for example, tapping Athlete and
                    // then Next gives 2.
                    int activityLevel = (mBtnAthlete.isSelected() == true) ? 2 : 1;
                    if (manualUser != null) {
                        manualUser.setActivityLevel(activityLevel);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SENSEUSER", manualUser);
                        // In the manual flow the updated ManualUser is passed on under the same
                        // "SENSEUSER" key it arrived with, so the power-on screen can read it
                        // back.
                        ViewUtils.switchActivity(CreateAccountActiveLevelActivity.this, CreateAccountDevicePowerOnActivity.class, false, bundle);
                    } else {
                        ixsanexUser.setActivityLevel(activityLevel);
                        // In the cached-user flow the level is set on the cached object before the
                        // update request; moving on happens only through the controller's success
                        // callback.
                        accountActiveLevelController.doUpdateProfile(ixsanexUser);
                    }
                } else {
                    showNoNetworkDialog(CreateAccountActiveLevelActivity.this);
                }
            }
        });

        mBtnAthlete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected does nothing; tapping the other one
                // swaps the two, so exactly one stays selected.
                if (!mBtnAthlete.isSelected()) {
                    mBtnAthlete.setSelected(true);
                    mBtnNormal.setSelected(false);
                }
            }
        });

        mBtnNormal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mBtnNormal.isSelected()) {
                    mBtnNormal.setSelected(true);
                    mBtnAthlete.setSelected(false);
                }
            }
        });
    }

    private void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.frame_create_account);

        final LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the activity level content into the shared frame, centered
        final RelativeLayout rl = (RelativeLayout) inflator.inflate(R.layout.create_account_active_level, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is the value of RelativeLayout.TRUE, so this turns the centre-in-parent rule on.
        int id = -1;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, id);

        rl.setLayoutParams(params);
        relativeLayout.addView(rl);

        // These lookups run after addView, so they can reach views in the inflated content as well
        // as in the outer layout.
        mLblHeaderTitle = (TextView) findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) findViewById(R.id.btnHeaderLeftMenu);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mBtnNormal = (ImageButton) findViewById(R.id.btnNormal);
        mBtnAthlete = (ImageButton) findViewById(R.id.btnAthlete);

        mLblHeaderTitle.setText(getResources().getString(R.string.create_account_activity_level_title));

        mLblNormal = (TextView) findViewById(R.id.lblNormal);
        mContentNormalHead = (TextView) findViewById(R.id.lblNormalContentHead);
        mContentNormal = (TextView) findViewById(R.id.lblNormalContent);

        mLblAthlete = (TextView) findViewById(R.id.lblAthlete);
        mContentAthleteHead = (TextView) findViewById(R.id.lblAthleteContentHead);
        mContentAthlete = (TextView) findViewById(R.id.lblAthleteContent);
    }
}
