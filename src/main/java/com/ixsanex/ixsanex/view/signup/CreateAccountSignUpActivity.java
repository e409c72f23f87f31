/*
 * Runs the account-creation form: it reads a sign-up mode from the launching intent, fills and
 * wires the form views, and passes the entries to a controller for validation. The controller
 * reports back through overridden callbacks, which start a pre-sign-up and then move on to email
 * verification or the introduction screen. The activity and its callbacks share the cached user,
 * the mode and the Next button's enabled state. onCreate must set the mode before the views are
 * built, because rendering branches on it.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.user.IxsanexUser;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.signup.controller.CreateAccountSignUpController;

/**
 * The activity owns the form; its anonymous controller subclass routes results back into these
 * views and fields.
 */
public class CreateAccountSignUpActivity extends IxsanexBaseActivity
{
    private static final String TAG_LOG = CreateAccountSignUpActivity.class.getSimpleName();
    private CreateAccountSignUpController controller;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    private EditText mEditTextName;
    private ImageView mBtnClearName;
    private EditText mEditTextEmail;
    private ImageView mBtnClearEmail;
    private EditText mEditTextPassword;
    private ImageView mBtnClearPassword;
    private CheckBox mCbTos;
    private CheckBox mCbNewsletter;
    private Button mBtnNext;
    private View mSecondDivider;
    private ViewGroup mViewGroupPasswordField;

    /**
     * Raw intent extra; it is kept alongside its enum form, mSignUpType, which the code actually
     * branches on.
     */
    private int signUpType;
    private SIGN_UP_TYPE mSignUpType;
    /**
     * Taken from the cache when the views are initialised. The Facebook path reads its email, name
     * and external auth data, and doSignUp writes the newsletter flag onto it.
     */
    private IxsanexUser ixsanexUser;

    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        signUpType = intent.getIntExtra("SIGN_UP_TYPE_KEY", 0);
        // The extra is an ordinal: 0 gives NORMAL and 1 gives FACEBOOK. A missing extra defaults
        // to 0 (NORMAL), and any other value is outside values() and throws.
        mSignUpType = SIGN_UP_TYPE.values()[signUpType];

        setContentView(R.layout.create_account_sign_up);
        initializedViewComponent();
        initializeController();
    }

    @Override
    public void onBackPressed()
    {
        // Clears the cached user before leaving, so the form's user does not carry over into the
        // parent screen.
        IxsanexCache.getInstance().setIxsanexUser(null);
        NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void initializedViewComponent()
    {
        // Must be read before renderViewData, because in FACEBOOK mode initFBInfo reads this
        // user's email and name.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        initView();
        renderViewData();
        initOnClickListener();
    }

    private void initView()
    {
        mLblHeaderTitle = (TextView)findViewById(R.id.header_title);
        mBtnHeaderBack = (ImageView)findViewById(R.id.header_btn_back);

        mEditTextName = (EditText) findViewById(R.id.txtName);
        mBtnClearName = (ImageView) findViewById(R.id.btnClearName);
        mEditTextEmail = (EditText) findViewById(R.id.txtEmail);
        mBtnClearEmail = (ImageView) findViewById(R.id.btnClearEmail);
        mEditTextPassword = (EditText) findViewById(R.id.txtPassword);
        mBtnClearPassword = (ImageView) findViewById(R.id.btnClearPassword);
        mCbTos = (CheckBox) findViewById(R.id.cbTos);
        mCbNewsletter = (CheckBox) findViewById(R.id.cbNewsletter);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mSecondDivider = findViewById(R.id.secondDivider);
        mViewGroupPasswordField = (ViewGroup) findViewById(R.id.viewGroupPasswordField);
    }

    private void renderViewData()
    {
        mLblHeaderTitle.setText("");

        mEditTextName.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
        mEditTextEmail.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
        mEditTextPassword.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
        mCbTos.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
        // The placeholder words "terms" and "privacy" in the string resource are swapped for link
        // targets. fromHtml then turns the text into styled text, and LinkMovementMethod makes its
        // links tappable inside the checkbox label.
        String cbTypStr = getString(R.string.cb_tos_text).replace("terms", "https://live.vendor.example/link?p=termsOfUse").replace("privacy", "https://live.vendor.example/link?p=privacy");
        mCbTos.setText(GeneralUtil.fromHtml(cbTypStr));
        mCbTos.setMovementMethod(LinkMovementMethod.getInstance());

        mCbNewsletter.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
        mBtnNext.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica"));

        // Facebook sign-up needs no password, so the password row and its divider are removed. The
        // email clear button is only made INVISIBLE, which keeps its space in the layout, and the
        // email stays read-only.
        if (mSignUpType == SIGN_UP_TYPE.FACEBOOK){
            mSecondDivider.setVisibility(View.GONE);
            mViewGroupPasswordField.setVisibility(View.GONE);
            mBtnClearEmail.setVisibility(View.INVISIBLE);
            initFBInfo();
        }
    }

    private void initOnClickListener()
    {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled so a second tap cannot start another navigation while the first is
                // under way.
                v.setEnabled(false);
                onBackPressed();
            }
        });

        mBtnClearName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mEditTextName.setText("");
            }
        });

        mBtnClearEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mEditTextEmail.setText("");
            }
        });

        mBtnClearPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mEditTextPassword.setText("");
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Next stays disabled until a callback re-enables it: showErrorDialog,
                // showNoNetwork, onSignedUpSuccess, onLoggedinSuccess, or doSignUp when offline.
                // Blocking repeat taps stops duplicate validation and sign-up requests.
                v.setEnabled(false);
                // FACEBOOK validates only the name and terms acceptance, because the email comes
                // from the cached user and there is no password. NORMAL also sends the email and
                // password.
                if (mSignUpType == SIGN_UP_TYPE.FACEBOOK){
                    final String userName = mEditTextName.getText().toString();
                    controller.validateFBForm(CreateAccountSignUpActivity.this,
                            userName,
                            mCbTos.isChecked());

                }else if (mSignUpType == SIGN_UP_TYPE.NORMAL){
                    final String userName = mEditTextName.getText().toString();
                    final String email = mEditTextEmail.getText().toString();
                    final String password = mEditTextPassword.getText().toString();

                    controller.validateForm(CreateAccountSignUpActivity.this,
                            userName,
                            email,
                            password,
                            mCbTos.isChecked());
                }
            }
        });
    }

    private void initializeController()
    {
        // The controller drives the flow and calls these overrides. Validation success leads to
        // doSignUp, and the controller's later results come back through the sign-up, login,
        // device and error callbacks.
        controller = new CreateAccountSignUpController(this)
        {
            @Override
            public void requestFocusName()
            {
                mEditTextName.requestFocus();
            }

            @Override
            public void onValidateFBSuccess()
            {
                String userName = mEditTextName.getText().toString();
                Logger.info(CreateAccountSignUpActivity.class, "");

                // Without an external auth user there is no Facebook ID to sign up with, so the
                // generic server-failure dialog is shown instead. Otherwise the auth ID goes into
                // doSignUp's password argument.
                if (ixsanexUser != null && ixsanexUser.getExternalAuthUser() != null){
                    String facebookId = ixsanexUser.getExternalAuthUser().getAuthID();
                    String email = ixsanexUser.getEmail();
                    doSignUp(true, userName, email, facebookId);

                }else{
                    showErrorDialog(new ErrorInfo(getString(R.string.dialog_server_request_failed_title), getString(R.string.dialog_server_request_failed_content)), getString(R.string.ok));
                }
            }

            @Override
            public void onValidateSuccess()
            {
                final String userName = mEditTextName.getText().toString();
                final String email = mEditTextEmail.getText().toString();
                final String password = mEditTextPassword.getText().toString();

                // false marks a normal sign-up, so the typed password is passed where the Facebook
                // path passes the auth ID.
                doSignUp(false, userName, email, password);
            }

            @Override
            public void onSignedUpSuccess(final String signUpToken)
            {
                // Controller results may arrive off the main thread, so view changes and
                // navigation are posted to the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBtnNext.setEnabled(true);
                        // Puts the form's user, now carrying the newsletter choice, back into the
                        // cache for the screens that follow.
                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                        hideLoadingIndicatorActivity(CreateAccountSignUpActivity.this);

                        // The verification screen receives a hash of the password field's current
                        // text, plus the sign-up token and VERIFIED set to false.
                        String hashPassword = GeneralUtil.hashPassword(mEditTextPassword.getText().toString());

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("VERIFIED", false);
                        bundle.putString("PASSWORD", hashPassword);
                        bundle.putString("SIGNUP_TOKEN", signUpToken);
                        ViewUtils.switchActivity(CreateAccountSignUpActivity.this, CreateAccountEmailVerifyActivity.class, false, bundle);
                    }
                });
            }

            @Override
            public void onLoggedinSuccess(Config.SIGNUP_STATUS status)
            {
                // The base behaviour runs first, then this override re-enables Next and opens the
                // introduction screen.
                super.onLoggedinSuccess(status);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBtnNext.setEnabled(true);
                        ViewUtils.switchActivity(CreateAccountSignUpActivity.this, CreateAccountIntroductionActivity.class, true, null);
                    }
                });
            }

            @Override
            public void onRegisterDeviceSuccess()
            {
                // After the device is registered, the success path for the current mode runs
                // again. That calls doSignUp and so starts the pre-sign-up.
                super.onRegisterDeviceSuccess();
                if(mSignUpType == SIGN_UP_TYPE.FACEBOOK)
                    onValidateFBSuccess();
                else
                    onValidateSuccess();
            }

            @Override
            public void showLoadingIndicator()
            {
                showLoadingIndicatorActivity(CreateAccountSignUpActivity.this, getString(R.string.signing_up));
            }

            @Override
            public void showErrorDialog(final ErrorInfo errorInfo, final String buttonText)
            {
                // Posted to the UI thread, like the other results. It resets Next and the loading
                // indicator before showing the dialog, so the user can correct the form and retry.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBtnNext.setEnabled(true);
                        hideLoadingIndicatorActivity(CreateAccountSignUpActivity.this);
                        showSingleButtonBasicDialog(CreateAccountSignUpActivity.this, errorInfo, buttonText);
                    }
                });
            }

            @Override
            public void showNoNetwork()
            {
                // Re-enables Next so the user can tap it again once the network is back.
                mBtnNext.setEnabled(true);
                showNoNetworkDialog(CreateAccountSignUpActivity.this);
            }
        };
    }

    private void initFBInfo(){
        // TYPE_NULL stops the keyboard from editing the field, so the email from the cached user
        // stays as it is.
        mEditTextEmail.setInputType(InputType.TYPE_NULL);
        mEditTextEmail.setText(ixsanexUser.getEmail());
        mEditTextName.setText(ixsanexUser.getUserName());
    }

    /**
     * For Facebook sign-ups, password holds the external auth ID rather than a user password.
     */
    private void doSignUp(boolean isFacebook, String userName, String email, String password)
    {
        // The connectivity check comes first, so that when offline the cached user is left
        // unchanged and no request is made.
        if (GeneralUtil.getInstance().isOnline(this))
        {
            if (mCbNewsletter.isChecked())
            {
                // The newsletter choice is stored as an integer flag: 1 when the box is checked, 0
                // otherwise.
                ixsanexUser.setSubscribeNewsletter(1);
            }
            else
            {
                ixsanexUser.setSubscribeNewsletter(0);
            }

            controller.doPreSignUp(isFacebook, userName, email, password);
        }
        else
        {
            // Undoes the disable from the Next click, since no request was started.
            mBtnNext.setEnabled(true);
            showNoNetworkDialog(this);
        }
    }

    /**
     * The declaration order fixes the ordinals that the intent's integer extra is decoded with in
     * onCreate, so reordering these constants changes which mode a given value selects.
     */
    public enum SIGN_UP_TYPE{
        NORMAL,
        FACEBOOK;
    }
}
