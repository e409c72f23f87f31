/*
 * Shows the guest home screen with login, sign-up, Facebook login and a "need help" link that
 * opens the support fragment in a full-screen frame. Facebook results come back through
 * onActivityResult into the CallbackManager, then to the registered callback, then to
 * HomeGuestController.postFacebookLogin. The controller's anonymous subclass receives
 * onLoggedinSuccess and routes to the next sign-up or member screen by status. onCreate builds the
 * views, listeners and controller in a fixed order, and onResume repeats initializeResumables,
 * which sets Facebook visibility from the time zone and resets the cached user.
 */
package com.ixsanex.ixsanex.view.home;

import ixsanex.app.base.model.user.IxsanexUser;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.login.LoginActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceGetStartedActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;
import com.ixsanex.ixsanex.view.signup.CreateAccountIntroductionActivity;
import com.ixsanex.ixsanex.view.support.IxsanexSupportFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.TimeZone;

public class HomeGuestActivity extends IxsanexBaseActivity {

    private static final String TAG_LOG = "HomeGuestActivity";

    public static final String FROM_PAIRING = "FROM_PAIRING";
    /**
     * Static, so every instance shares it; each onCreate overwrites it from the launching intent,
     * and it defaults to false when the extra is absent.
     */
    private static boolean isFromPairing;

    private HomeGuestController controller = null;

    private Button mBtnLogin, mBtnSignUp;
    private LoginButton mBtnFacebookLogin;
    private CallbackManager mFacebookCallbackManager;

    private TextView lblversion, lblsupport;
    private FrameLayout fragContainer;

    private LinearLayout divider;

    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_guest);

        isFromPairing = getIntent().getBooleanExtra(FROM_PAIRING, false);

        initializedViewComponent();
    }

    private void initializedViewComponent(){

        // Created before the listeners, because registerCallback in initOnClickListener needs this
        // manager, and onActivityResult forwards into it.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        initView();

        renderViewData();

        initOnClickListener();

        // The controller is created after the listeners that use it. This works because those
        // listeners only run on later user or SDK events. Creating it can start an automatic
        // Facebook login at once, if a valid token is already cached.
        initializeController();

        initializeResumables();

        // Must come after initOnClickListener so the click reaches the listener; after pairing it
        // opens the support page straight away.
        if ( isFromPairing ) lblsupport.performClick();
    }

    private void initView(){

        mBtnLogin = findViewById(R.id.btnLogin);
        mBtnSignUp = findViewById(R.id.btnSignUp);
        fragContainer = findViewById(R.id.frame_home_member_content_full);
        divider = findViewById(R.id.orDivider);
        mBtnFacebookLogin = findViewById(R.id.btnFacebookLogin);
        lblversion = findViewById(R.id.lblVersion);
        lblsupport = findViewById(R.id.lblSupport);

    }

    private void renderViewData(){

        // The font is loaded from assets on every call and applied only to the two buttons.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/helvetica_light.ttf");
        mBtnLogin.setTypeface(type);
        mBtnSignUp.setTypeface(type);
        // Email is requested because HomeGuestController logs the user out and shows a denial
        // dialog when the profile has no email.
        mBtnFacebookLogin.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Prefixes the app version with "v", so a version of 1.2 shows as "v1.2".
        lblversion.setText("v" + GeneralUtil.getInstance().getAppVersion(this));
        lblsupport.setText(getString(R.string.need_help));

        SpannableString k = new SpannableString(lblsupport.getText().toString());
        // Underlines the whole text, from 0 to its length, so the help label looks like a link.
        k.setSpan(new UnderlineSpan(), 0 , k.length(), 0);
        lblsupport.setText(k);

        mBtnLogin.setText(getString(R.string.login));
        mBtnSignUp.setText(getString(R.string.signup));

    }

    private void initOnClickListener(){

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.switchActivity(HomeGuestActivity.this, LoginActivity.class, false, null);
            }
        });

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                IxsanexUser ixsanexUser = new IxsanexUser();
                // Puts a fresh, empty user in the cache before sign-up, so sign-up does not start
                // from data left by an earlier login.
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                extras.putBoolean("COME_FROM_PROFILE", false);
                ViewUtils.switchActivity(HomeGuestActivity.this, CreateAccountDeviceSelectActivity.class, false, extras);
            }
        });

        mBtnFacebookLogin.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String facbookloginresult = String.valueOf(loginResult.getAccessToken());
                Logger.info(HomeGuestActivity.class, "Facebook onSuccess loginResult:" + facbookloginresult);

                // Only an online device passes the token to the controller; otherwise a no-network
                // dialog is shown and the login result is not used.
                if ( GeneralUtil.getInstance().isOnline(HomeGuestActivity.this) ) {
                    controller.postFacebookLogin(HomeGuestActivity.this, loginResult);
                } else {
                    showNoNetworkDialog(HomeGuestActivity.this);
                }
            }

            @Override
            public void onCancel() {
                Logger.info(HomeGuestActivity.class, "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException exception) {

                // Uses the application instance, not this activity, as the context for the
                // connectivity check.
                if ( !GeneralUtil.getInstance().isOnline(MainApplication.getInstance()) ) {
                    showNoNetworkDialog(HomeGuestActivity.this);
                } else {
                    showSingleButtonBasicDialog(HomeGuestActivity.this, new ErrorInfo(getString(R.string.dialog_server_request_failed_title), getString(R.string.dialog_server_request_failed_content)), getString(R.string.ok));
                }

                String eroor = String.valueOf(exception);
                Logger.error(HomeGuestActivity.class, "onError FacebookException:" + eroor);
            }
        });


        lblsupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSendDiagnosticReportPage();
            }
        });
    }

    /**
     * Runs from onCreate and again from onResume, so on a first launch it runs twice.
     */
    private void initializeResumables(){

        String timezone = TimeZone.getDefault().getID();

        Logger.info(HomeGuestActivity.class, "phone timezone: " +timezone);

        // Matches any default time-zone ID that contains "Shanghai", such as "Asia/Shanghai". The
        // Facebook button and its divider become INVISIBLE, which keeps their layout space, rather
        // than GONE.
        if ( TimeZone.getDefault().getID().contains("Shanghai") ){
            divider.setVisibility(View.INVISIBLE);
            mBtnFacebookLogin.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            mBtnFacebookLogin.setVisibility(View.VISIBLE);
        }

        // Replaces the cached user with an empty one on every resume, so returning to this screen
        // drops any user data cached earlier.
        IxsanexUser ixsanexUser = new IxsanexUser();
        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
    }

    private void initializeController() {
        // Overrides the controller's UI hooks, so its login flow drives this activity's loading
        // indicator, dialogs and navigation.
        controller = new HomeGuestController(this) {
            @Override
            public void onLoggedinSuccess(Config.SIGNUP_STATUS signUpStatus) {

                // The indicator is hidden before routing, so it does not stay on screen for any
                // status.
                hideLoadingIndicatorActivity(HomeGuestActivity.this);

                // Only four statuses lead somewhere. Any other value just hides the indicator and
                // stays on this screen.
                if ( signUpStatus == Config.SIGNUP_STATUS.SIGNUP_NONE ) {

                    Bundle extras = new Bundle();
                    extras.putBoolean("COME_FROM_PROFILE", false);
                    ViewUtils.switchActivity(HomeGuestActivity.this, CreateAccountDeviceSelectActivity.class, false, extras);

                } else if ( signUpStatus == Config.SIGNUP_STATUS.SIGNUP_VERIFIED ) {

                    ViewUtils.switchActivity(HomeGuestActivity.this, CreateAccountIntroductionActivity.class, false, null);

                } else if ( signUpStatus == Config.SIGNUP_STATUS.SIGNUP_PROFILE ) {

                    ViewUtils.switchActivity(HomeGuestActivity.this, CreateAccountDeviceGetStartedActivity.class, false, null);

                } else if ( signUpStatus == Config.SIGNUP_STATUS.SIGNUP_TRACKER ) {
                    // Only the fully signed-up status sets the logged-in state to 1. It is also
                    // the only branch that passes true as the third argument to switchActivity.
                    IxsanexPreferenceManager.getInstance().setLoggedInState(1);
                    Bundle extras = new Bundle();
                    extras.putBoolean("FROM_LOGIN", true);
                    extras.putBoolean("FROM_TUTORIAL", false);
                    extras.putBoolean("FROM_MANUAL", false);
                    ViewUtils.switchActivity(HomeGuestActivity.this, HomeMemberActivity.class, true, extras);
                }
            }

            @Override
            public void showLoadingIndicator(String message) {
                showLoadingIndicatorActivity(HomeGuestActivity.this, message);
            }

            @Override
            public void showErrorDialog(ErrorInfo e, String message) {
                showSingleButtonBasicDialog(HomeGuestActivity.this, e, message);
            }
        };
    }

    /*
        LIFE CYCLE METHOD
    */
    @Override
    protected void onResume() {
        super.onResume();

        initializeResumables();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callback registered in initOnClickListener would
        // never receive the login result.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the support page's frame is hidden whenever
        // back is pressed.
        hideFragContainer();
    }

    public void goToSendDiagnosticReportPage() {

        // The container is made visible before the fragment is added into it, since
        // hideFragContainer leaves it GONE.
        fragContainer.setVisibility(View.VISIBLE);

        IxsanexSupportFragment ixsanexSupportFragment = new IxsanexSupportFragment();
        ViewUtils.addFragment(HomeGuestActivity.this, R.id.frame_home_member_content_full, ixsanexSupportFragment, IxsanexSupportFragment.LOG_TAG, false, null);
    }

    public void hideFragContainer(){
        fragContainer.setVisibility(View.GONE);
    }
}
