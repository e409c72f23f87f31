/*
 * Lets the user pick a gender during account creation, in one of two modes. If a manual user
 * arrives as a parcelable under "SENSEUSER", it uses the manual layout with green selectors.
 * Otherwise it edits the user held in IxsanexCache. In both modes the male and female buttons act
 * as a radio pair; Next stores "M" or "F" on the active user and opens the birthdate screen with
 * the manual user and, when present, the corporate flag. For cached corporate accounts or HLS
 * profiles with an activation key, the buttons are locked and an explanatory label is shown.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;

import java.text.MessageFormat;

public class CreateAccountGenderActivity extends IxsanexBaseActivity {

    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private Button mBtnNext;
    private ImageButton mBtnMale;
    private ImageButton mBtnFemale;
    private IxsanexUser ixsanexUser;
    /**
     * Non-null means manual mode; this choice drives the layout, the selectors, the listeners and
     * where the gender is written.
     */
    private ManualUser manualUser;
    private TextView corporateLbl;
    /**
     * Boxed Boolean; stays null when there are no extras and is only passed on to the next
     * screen when set.
     */
    private Boolean corporateUser;
    /**
     * Same key the introduction screen uses to pass its boolean.
     */
    public static final String CORPORATE_USER = "CORPORATE_USER";


    public static final String MANUAL = "ISMANUAL";
    private RelativeLayout relativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view as well as reading extras, so it must run before
        // initializedViewComponent, which looks up views in that layout.
        parsingBundleData();
        initializedViewComponent();
    }

    private void parsingBundleData() {
        if (getIntent().getExtras() != null) {
            manualUser = getIntent().getExtras().getParcelable("SENSEUSER");
            // getBoolean returns false when the key is missing, so corporateUser is non-null
            // whenever any extras exist and null only without extras.
            corporateUser = getIntent().getExtras().getBoolean(CORPORATE_USER);

        }
        if (manualUser != null) {
            setContentView(R.layout.create_account_manual);
        } else {
            ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            setContentView(R.layout.create_account);
        }
    }

    public void initializedViewComponent() {
        initView();
        renderViewData();
        initOnClickListener();
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anything but a selected male button counts as "F"; renderViewData always
                // preselects one button, so one of the two is selected.
                String gender = "";
                if (mBtnMale.isSelected()) {
                    gender = "M";
                } else {
                    gender = "F";
                }

                // mapped data to respective object
                if (manualUser != null) {
                    manualUser.setGender(gender);
                } else {

                    // In cached mode the gender is written back to the cache so the following
                    // screens read the updated user.
                    if (ixsanexUser != null) {
                        ixsanexUser.setGender(gender);
                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                    }
                }


                //Moved to another pages when user click NEXT button
                Bundle bundle = new Bundle();
                // In cached mode manualUser is null, and the bundle carries a null entry under the
                // same key.
                bundle.putParcelable("SENSEUSER", manualUser);
                if (corporateUser != null) {
                    bundle.putBoolean(CORPORATE_USER, corporateUser);
                }
                ViewUtils.switchActivity(CreateAccountGenderActivity.this, CreateAccountBirthdateActivity.class, false, bundle);
            }
        });

//      Gender selection is only enabled for manual users or non-corporate accounts

        if (manualUser != null || IxsanexPreferenceManager.getInstance().getAccountType() != AccountType.Corporate) {
            mBtnMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already-selected button does nothing, so exactly one stays
                    // selected.
                    if (!mBtnMale.isSelected()) {
                        mBtnMale.setSelected(true);
                        mBtnFemale.setSelected(false);
                    }
                }
            });
            mBtnFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mBtnFemale.isSelected()) {
                        mBtnFemale.setSelected(true);
                        mBtnMale.setSelected(false);
                    }
                }
            });
        }
    }

    private void renderViewData() {
        mLblHeaderTitle.setText(getResources().getString(R.string.gender_all_caps));
        if (manualUser != null) {
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_gender_female_selector_green, mBtnFemale);
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_gender_male_selector_green, mBtnMale);
            // A null or "M" gender preselects male; any other value preselects female, e.g. "F"
            // selects the female button.
            if (manualUser.getGender() != null && !manualUser.getGender().equals("M")) {
                mBtnFemale.setSelected(true);
            } else {
                mBtnMale.setSelected(true);
            }
        } else {
            // Shows the lock label for corporate accounts, or whenever the cached HLS profile has
            // an activation key, even for non-corporate accounts.
            if ((manualUser == null && IxsanexPreferenceManager.getInstance().getAccountType() == AccountType.Corporate) ||
                    IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                corporateLbl.setVisibility(View.VISIBLE);
                String text = "";
                if (IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                    HLSProfile hlsProfile = IxsanexCache.getInstance().getHLSProfile();
                    // MessageFormat fills the string's placeholder with the institution name from
                    // the HLS profile.
                    text = MessageFormat.format(getString(R.string.lbl_hls_profile_setup), hlsProfile.getInstitutionName());
                } else {
                    text = getString(R.string.corporate_profile_setup);
                }
                corporateLbl.setText(GeneralUtil.fromHtml(text));
                // Both buttons are disabled and made non-clickable, so the preselected gender from
                // the cached user stays as it is.
                mBtnMale.setEnabled(false);
                mBtnMale.setClickable(false);
                mBtnFemale.setEnabled(false);
                mBtnFemale.setClickable(false);
            }
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_gender_female_selector, mBtnFemale);
            GeneralUtil.setBackgroundDrawable(this, R.drawable.btn_gender_male_selector, mBtnMale);
            // Same preselection rule as the manual branch, applied to the cached user.
            if (ixsanexUser.getGender() != null && !ixsanexUser.getGender().equals("M")) {
                mBtnFemale.setSelected(true);
            } else {
                mBtnMale.setSelected(true);
            }


        }

    }

    private void initView() {

        // Both layouts provide this frame; the gender page is inflated into it.
        relativeLayout = (RelativeLayout) findViewById(R.id.frame_gender_display);

        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so its layout params are set explicitly to fill the frame and
        // stay centred.
        final RelativeLayout createAccountView = (RelativeLayout) mInflater.inflate(R.layout.create_account_gender, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        createAccountView.setLayoutParams(layoutParams);

        relativeLayout.addView(createAccountView);


        // These lookups come after addView because the gender buttons live in the inflated page;
        // findViewById searches the whole hierarchy.
        mLblHeaderTitle = (TextView) findViewById(R.id.label_header_title);
        mBtnHeaderBack = (ImageView) findViewById(R.id.header_button_back);
        mBtnNext = (Button) findViewById(R.id.button_big_center_bottom);
        mBtnFemale = (ImageButton) findViewById(R.id.btnFemale);
        mBtnMale = (ImageButton) findViewById(R.id.btnMale);
        corporateLbl = (TextView) findViewById(R.id.lbl_corp_profile);

    }

}
