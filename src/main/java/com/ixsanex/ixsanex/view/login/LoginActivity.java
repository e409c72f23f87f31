/*
 * Runs the login screen, where an email and password either sign the user in or request a password
 * reset. The login button and the forgot-password label pass the field text to an anonymous
 * LoginController subclass. Its overridden callbacks continue each flow: validation leads to an
 * online check, then a network request, then navigation or a dialog. Each control disables itself
 * on click, and those callbacks enable it again. The controller is built during onCreate, so it
 * exists before any click can reach it.
 */
package com.ixsanex.ixsanex.view.login;

import ixsanex.app.base.model.enummodel.AccountType;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountIntroductionActivity;

public class LoginActivity extends IxsanexBaseActivity {

	private static final String TAG_LOG = LoginActivity.class.getSimpleName();

	// view Controller
	private TextView mLblHeaderTitle;
	private ImageView mBtnHeaderBack;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private ImageView mBtnClearEmail;
	private ImageView mBtnClearPassword;
	private Button mBtnLogin;
	private TextView mLblForgotPassword;

	private LoginController controller;
	private boolean isReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		initializedViewComponent();
	}

	/**
	 * Order matters: initView fills the view fields that every later step dereferences, so it must
	 * run first.
	 */
	private void initializedViewComponent(){
		initView();
		renderViewData();
		initOnClickListener();
		initializeController();
	}

	private void initView(){
		mLblHeaderTitle = findViewById(R.id.header_title);
		mBtnHeaderBack = findViewById(R.id.header_back);

		mEditTextEmail = findViewById(R.id.txtEmail);
		mEditTextPassword = findViewById(R.id.txtPassword);
		mBtnClearEmail = findViewById(R.id.btnClearEmail);
		mBtnClearPassword = findViewById(R.id.btnClearPassword);
		mBtnLogin = findViewById(R.id.btnLogin);
		mLblForgotPassword = findViewById(R.id.lblForgotPassword);
	}

	private void renderViewData(){
		mLblHeaderTitle.setText("");
		mEditTextEmail.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
		mEditTextPassword.setTypeface(GeneralUtil.getFontTypeFace(this, "helvetica_light"));
		SpannableString spanString = new SpannableString(mLblForgotPassword.getText().toString());
		// The span runs from 0 to the text length, so the whole label text from the layout is
		// underlined.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		mLblForgotPassword.setText(spanString);
	}

	private void initOnClickListener(){

		mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnClearEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditTextEmail.setText("");
			}
		});

		mBtnClearPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditTextPassword.setText("");
			}
		});

		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling blocks double submission while a request is pending. The error,
				// no-network and login-success callbacks re-enable the button, including when
				// validation fails through showErrorDialog.
				v.setEnabled(false);
				String email = mEditTextEmail.getText().toString();
				String password = mEditTextPassword.getText().toString();
				controller.validateForm(LoginActivity.this, email, password);
			}
		});

		mLblForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-enabled by showErrorDialog, the no-network branch, onResetPasswordSuccess and
				// onResetPasswordFB.
				v.setEnabled(false);
				String email = mEditTextEmail.getText().toString();
				controller.validateForm(LoginActivity.this, email);
			}
		});
	}

	private void initializeController(){
		// Overrides the controller's hooks to bind them to this screen. Callbacks that touch views
		// post to the main thread, through a Handler or runOnUiThread, because they may arrive
		// from another thread.
		controller = new LoginController(this) {
			@Override
			public void onLoggedinSuccess(Config.SIGNUP_STATUS status) {
				// enable button
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mBtnLogin.setEnabled(true);
					}
				});

				// hide loading
				hideLoadingIndicatorActivity(LoginActivity.this);

				// Marks that data must be fetched from the server again after this login.
				IxsanexPreferenceManager.getInstance().setNeedGrabDataFromServer(true);

				// Routes by signup status. A verified account goes to device selection if it is
				// Corporate or its cached profile has an activation key, and to the introduction
				// otherwise. SIGNUP_PROFILE goes to the get-started screen. SIGNUP_TRACKER stores
				// logged-in state 1 and opens the home screen with extras marking it as reached
				// from login. Any other status leaves the user on this screen.
				if (status == Config.SIGNUP_STATUS.SIGNUP_VERIFIED) {
					if (IxsanexPreferenceManager.getInstance().getAccountType() ==
							AccountType.Corporate || IxsanexCache.getInstance().getHLSProfile()
							.getActivationKey() != null) {
						ViewUtils.switchActivity(LoginActivity.this, CreateAccountDeviceSelectActivity.class, false, null);
					} else {
						ViewUtils.switchActivity(LoginActivity.this, CreateAccountIntroductionActivity.class, false, null);
					}
				} else if (status == Config.SIGNUP_STATUS.SIGNUP_PROFILE) {
					ViewUtils.switchActivity(LoginActivity.this, CreateAccountDeviceGetStartedActivity.class, false, null);
				} else if (status == Config.SIGNUP_STATUS.SIGNUP_TRACKER) {
					IxsanexPreferenceManager.getInstance().setLoggedInState(1);
					Bundle extras = new Bundle();
					extras.putBoolean("FROM_LOGIN", true);
					extras.putBoolean("FROM_TUTORIAL", false);
					extras.putBoolean("FROM_MANUAL", false);
					ViewUtils.switchActivity(LoginActivity.this, HomeMemberActivity.class, true, extras);
				}
			}

			@Override
			public void onRegisterDeviceSuccess() {
				// Sends the same login request as onValidateSuccess, reading the fields again at
				// callback time.
				if(GeneralUtil.getInstance().isOnline(LoginActivity.this)){
					controller.postLogin(LoginActivity.this, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());	
				}else{
					showNoNetworkDialog(LoginActivity.this);
					mBtnLogin.setEnabled(true);
				}
			}

			@Override
			public void showLoadingIndicator(String message) {
				showLoadingIndicatorActivity(LoginActivity.this, message);
			}

			@Override
			public void showErrorDialog(final ErrorInfo errorInfo, final String button) {
				// Skips the dialog when the activity is closing, so nothing is shown on a window
				// that is going away.
				if(!isFinishing()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadingIndicatorActivity(LoginActivity.this);
							mBtnLogin.setEnabled(true);
							mLblForgotPassword.setEnabled(true);
							showSingleButtonBasicDialog(LoginActivity.this, errorInfo, button);
						}
					});
				}
			}

			@Override
			public void onValidateSuccess() {
				// The credentials are read from the fields now, not captured at click time, so
				// edits made since the click are what get sent.
				if(GeneralUtil.getInstance().isOnline(LoginActivity.this)){
					controller.postLogin(LoginActivity.this, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
				}else{
					showNoNetworkDialog(LoginActivity.this);
					mBtnLogin.setEnabled(true);
				}
			}

			@Override
			public void onValidateResetSuccess() {
				if(GeneralUtil.getInstance().isOnline(LoginActivity.this)){
					// The reset request takes only the email; no password is involved.
					controller.postResetPassword(mEditTextEmail.getText().toString());
				}else{
					showNoNetworkDialog(LoginActivity.this);
					mLblForgotPassword.setEnabled(true);
				}
			}

			@Override
			public void onResetPasswordSuccess() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mLblForgotPassword.setEnabled(true);
						hideLoadingIndicatorActivity(LoginActivity.this);
						showSingleButtonBasicDialog(LoginActivity.this, getString(R.string.dialog_forgot_password_title_correct), getString(R.string.dialog_forgot_password_message_correct), getString(R.string.ok), null);
					}
				});
			}

			@Override
			public void onResetPasswordFB(final ErrorInfo errorInfo, final String button) {
				if(!isFinishing()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadingIndicatorActivity(LoginActivity.this);
							mBtnLogin.setEnabled(true);
							mLblForgotPassword.setEnabled(true);

							// Unlike showErrorDialog, this dialog's button also leaves the screen
							// through onBackPressed.
							showSingleButtonBasicDialog(LoginActivity.this, errorInfo, button, new DialogSingleButtonListener() {

								@Override
								public void onButtonClicked(DialogInterface dialog) {
									LoginActivity.this.onBackPressed();
								}
							});
						}
					});
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Returns to the parent activity declared for this one, instead of popping the back stack.
		// The slide animation then replaces the default transition.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		NavUtils.navigateUpTo(this, upIntent);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
