/*
 * Shows the signed-up user's email and drives the email-verification step of account creation.
 * Next and Resend call the EmailVerificationController only while the screen is not yet verified
 * and the device is online; otherwise they show a no-network dialog or, once verified, move to the
 * introduction screen. A verification success triggers a login with the cached email and the
 * password from the extras. A login success sets hasVerified and routes by signup status.
 * hasVerified is the shared state that decides, in every click handler and callback, whether to
 * verify, log in, refresh the view or stay silent, and onResume repeats verification on every
 * return after the first pause.
 */
package com.ixsanex.ixsanex.view.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.signup.controller.EmailVerificationController;

public class CreateAccountEmailVerifyActivity extends IxsanexBaseActivity {

    private final static String TAG_LOG = CreateAccountEmailVerifyActivity.class.getSimpleName();
    /**
     * Intent extra keys read in handlingBundleData; the launching intent must carry an extras
     * bundle, since getExtras() is used without a null check.
     */
    public static final String VERIFIED = "VERIFIED";
    public static final String PASSWORD = "PASSWORD";
    public static final String SIGNUP_TOKEN = "SIGNUP_TOKEN";

    /**
     * Starts from the VERIFIED extra and becomes true after a successful login; it switches Next
     * from verifying to moving on, disables Resend and silences error dialogs.
     */
    private boolean hasVerified;
    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private TextView mBtnResend;
    private TextView mEditTextName;
    private ViewGroup mVerifyGroup, mVerifiedGroup;
    private Button mBtnNext;
    /**
     * True from onCreate until the first onPause, so the onResume that directly follows onCreate
     * does not verify; every later resume does.
     */
    private boolean isFirstLoad;
    private EmailVerificationController emailVerificationController;
    /**
     * Kept only to log in after verification succeeds; the log line reports whether it was passed,
     * never its value.
     */
    private String password;

    private TextView mLblClickLink;

    private String signUpToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlingBundleData();
        isFirstLoad = true;
        setContentView(R.layout.create_account_email_verify);
        initializedViewComponent();
        initController();
    }

    private void handlingBundleData() {
        Intent intent = getIntent();
        // Defaults to false when the key is absent, so a caller that omits it starts in the
        // unverified flow.
        hasVerified = intent.getExtras().getBoolean(VERIFIED, false);
        password = intent.getExtras().getString(PASSWORD);
        signUpToken = intent.getExtras().getString(SIGNUP_TOKEN);

        GeneralUtil.log(CreateAccountEmailVerifyActivity.class, TAG_LOG, "password passed: " + (password != null));
    }

    /**
     * Order matters: initView must find the views before renderViewData and the listeners use
     * them.
     */
    public void initializedViewComponent() {
        initView();
        renderViewData();
        initOnClickListener();
    }

    private void renderViewData() {
        mLblHeaderTitle.setText("");
        mBtnNext.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica"));

        // The span covers the whole label (0 to length), so the entire Resend text is underlined
        // while keeping the layout's wording.
        SpannableString content = new SpannableString(mBtnResend.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        mBtnResend.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
        mBtnResend.setText(content);
        // Reads the email from the cached user, so a user must already be cached before this
        // screen opens.
        mEditTextName.setText(IxsanexCache.getInstance().getIxsanexUser().getEmail());

        // fromHtml turns the markup in the string resource into styled text.
        mLblClickLink.setText(GeneralUtil.fromHtml(getResources().getString(R.string.email_verify_click_link)));
    }

    private void initView() {
        mLblHeaderTitle = (TextView) findViewById(R.id.label_header_title);
        mVerifyGroup = findViewById(R.id.emailVerifyGroup);
        mVerifiedGroup = findViewById(R.id.emailVerifiedGroup);
        mBtnHeaderBack = (ImageView) findViewById(R.id.header_button_back);
        mBtnResend = (TextView) findViewById(R.id.lblResendEmail);
        mEditTextName = (TextView) findViewById(R.id.txtName);
        mBtnNext = (Button) findViewById(R.id.button_big_center_bottom);
        mLblClickLink = (TextView) findViewById(R.id.lblClickLink);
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
                // Until verified and logged in, Next asks the server to verify the token; then it
                // only moves on and finishes this screen.
                if (!hasVerified) {
                    // Checks connectivity before any network call; when offline, the dialog
                    // replaces the request.
                    if (GeneralUtil.getInstance().isOnline(CreateAccountEmailVerifyActivity.this)) {
                        // do verify email
                        emailVerificationController.doVerifyEmail(signUpToken);
                    } else {
                        // do popup for network
                        showNoNetworkDialog(CreateAccountEmailVerifyActivity.this);
                    }
                } else {
                    // continue
                    ViewUtils.switchActivity(CreateAccountEmailVerifyActivity.this, CreateAccountIntroductionActivity.class, true, null);
                }
            }
        });
        mBtnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once verified, taps on Resend do nothing; refreshScreen also hides it.
                if (!hasVerified) {
                    if (GeneralUtil.getInstance().isOnline(CreateAccountEmailVerifyActivity.this)) {
                        // call API Resend Verification Email
                        emailVerificationController.resendVerificationEmail(IxsanexCache.getInstance().getIxsanexUser().getEmail(), IxsanexPreferenceManager.getInstance().getUserDeviceId());
                    } else {
                        // do popup for network
                        showNoNetworkDialog(CreateAccountEmailVerifyActivity.this);
                    }
                }


            }
        });
    }

    public void initController() {
        // The controller is an anonymous subclass; each override calls super first and then
        // applies this screen's hasVerified rules.
        emailVerificationController = new EmailVerificationController(this) {

            @Override
            public void onVerificationSuccess() {
                super.onVerificationSuccess();
                // Until a login has gone through, each success logs in; once it has, a later
                // success, e.g. from onResume, only refreshes the view.
                if (!hasVerified) {
                    // call correct API to move user to correct sign up stage
                    if (GeneralUtil.getInstance().isOnline(CreateAccountEmailVerifyActivity.this)) {
                        // Passes the password from the extras, which is null if the caller did not
                        // supply it.
                        emailVerificationController.doNormalLogin(IxsanexCache.getInstance().getIxsanexUser().getEmail(), password);
                    } else {
                        // do popup for network
                        showNoNetworkDialog(CreateAccountEmailVerifyActivity.this);
                    }
                } else {
                    refreshScreen();
                }
            }

            @Override
            public void onResentEmailSuccess() {
                super.onResentEmailSuccess();
                //showing basic dialog
                if (!hasVerified) {
                    // Confirms the resend only while still unverified.
                    showSingleButtonBasicDialog(CreateAccountEmailVerifyActivity.this, new ErrorInfo(getString(R.string.dialog_email_verify_resend_title), getString(R.string.dialog_email_verify_resend_content)), getString(R.string.ok));
                }
            }

            @Override
            public void onLoggedinSuccess(Config.SIGNUP_STATUS signupStatus) {
                super.onLoggedinSuccess(signupStatus);
                // Set before routing, so a later verification success from onResume only refreshes
                // the view instead of logging in again, and later errors are not shown.
                hasVerified = true;
                // Three statuses are routed; any other status leaves the user here with
                // hasVerified true, so the next tap on Next goes to the introduction screen.
                if (signupStatus == Config.SIGNUP_STATUS.SIGNUP_VERIFIED) {
                    // user verified email, move to introduction setup first to add basic information for user
                    ViewUtils.switchActivity(CreateAccountEmailVerifyActivity.this, CreateAccountIntroductionActivity.class, false, null);
                } else if (signupStatus == Config.SIGNUP_STATUS.SIGNUP_PROFILE) {
                    // user has been verified, filled profile, move user to tracker setup addTracker
                    ViewUtils.switchActivity(CreateAccountEmailVerifyActivity.this, CreateAccountDeviceGetStartedActivity.class, false, null);
                } else if (signupStatus == Config.SIGNUP_STATUS.SIGNUP_TRACKER) {
                    // user has been completed create account, move user to Home
                    IxsanexPreferenceManager.getInstance().setLoggedInState(1);
                    ViewUtils.switchActivity(CreateAccountEmailVerifyActivity.this, HomeMemberActivity.class, true, null);
                }
            }

            @Override
            public void showLoadingIndicator(String messages) {
                // Delegates to the base activity's indicator with the controller's message.
                showLoadingIndicatorActivity(CreateAccountEmailVerifyActivity.this, messages);
            }

            @Override
            public void hideLoadingIndicator() {
                super.hideLoadingIndicator();
                hideLoadingIndicatorActivity(CreateAccountEmailVerifyActivity.this);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String btnTitle) {
                super.showErrorDialog(errorInfo, btnTitle);
                // Errors are shown to the user only until the login has gone through, so failures
                // of later background checks stay silent.
                if (!hasVerified) {
                    showSingleButtonBasicDialog(CreateAccountEmailVerifyActivity.this, errorInfo, btnTitle);
                }
            }


        };
    }

    /**
     * Swaps the "verify" group for the "verified" group; runOnUiThread makes the view changes
     * happen on the main thread whichever thread the callback arrives on.
     */
    private void refreshScreen() {
        // only update the view while the activity is still active
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, so nothing changes unless the screen is
                    // verified when it runs.
                    if (hasVerified) {
                        mVerifyGroup.setVisibility(View.GONE);
                        mVerifiedGroup.setVisibility(View.VISIBLE);
                        mBtnNext.setText(getString(R.string.next));
                        // Resend and back become INVISIBLE rather than GONE, so the layout keeps
                        // their space.
                        mBtnResend.setVisibility(View.INVISIBLE);
                        mBtnHeaderBack.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // verify again whenever the user comes back after the first load, e.g. from the email app
        if (!isFirstLoad) {
            if (GeneralUtil.getInstance().isOnline(this)) {
                // do verify email
                emailVerificationController.doVerifyEmail(signUpToken);
            } else {
                // do popup for network
                showNoNetworkDialog(CreateAccountEmailVerifyActivity.this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that returning from another app, such as an email client, triggers a
        // fresh verification in onResume.
        isFirstLoad = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a left-to-right slide as this screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
