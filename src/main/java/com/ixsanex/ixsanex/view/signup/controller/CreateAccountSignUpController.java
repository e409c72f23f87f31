/*
 * Runs the account sign-up form: it validates user input, sends normal or Facebook sign-up
 * requests through an AuthenticationManager subclass, and reacts to the server's reply. Validation
 * methods stop at the first failed check, show one error dialog, and on success store the name
 * (and email) in the shared IxsanexCache user before calling a hook. The sign-up callback branches
 * on the status code: for a Facebook user it stores the session token and logs straight in,
 * otherwise it passes the response's sign-up token to onSignedUpSuccess. All view work (loading,
 * focus, no-network, success) goes through empty hooks meant to be overridden, so
 * initAuthenManager must run before any request method.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.login.BaseAuthenController;

import java.util.Calendar;

/**
 * Base for sign-up screens; subclasses supply the UI by overriding the empty hook methods below.
 */
public class CreateAccountSignUpController extends BaseAuthenController {
    /**
     * Created only in initAuthenManager and null before it; onPostSignUp, onPostFBSignUp and
     * doPreSignUp dereference it.
     */
    private AuthenticationManager authenticationManager;

    public CreateAccountSignUpController(Context context) {
        super(context);
    }

    @Override
    public void initAuthenManager(final Context context, String urlServer) {
        // Base setup runs first so the inherited dialog and login helpers used by the callbacks
        // are ready.
        super.initAuthenManager(context, urlServer);

        authenticationManager = new AuthenticationManager(urlServer) {

            @Override
            public void onSignUpSuccess(GeneralResponse generalResponse) {
                int statusCode = generalResponse.getStatus().getCode();
                // Only the success code moves on to login or the sign-up hook; the duplicate-user
                // code gets its own dialog and every other code a generic failure dialog.
                if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {

                    // If user has signed up as Facebook user, do login immediately
                    if (IxsanexCache.getInstance().isFbUser()) {
                        // Facebook sign-up skips any further step and logs in at once with the
                        // cached user's email and external auth ID.
                        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                        String sessionToken = generalResponse.getSessionToken();
                        IxsanexCache.getInstance().setSessionToken(sessionToken);

                        // createdAt is stored as the current epoch milliseconds written as a
                        // decimal string.
                        ixsanexUser.setCreatedAt(Long.toString(Calendar.getInstance().getTimeInMillis()));

                        postFacebookLogin(ixsanexUser.getEmail(), ixsanexUser.getExternalAuthUser().getAuthID());
                    } else {
                        // The response's sign-up token is passed on unchanged as the hook's
                        // sExpiryDate argument.
                        String sExpiryDate = generalResponse.getSignUpToken();
                        onSignedUpSuccess(sExpiryDate);
                    }

                } else if (statusCode == CommonConstants.RESPONSE_CODE_USER_DUPLICATE) {
                    showErrorDialog(new ErrorInfo(context.getString(R.string.server_duplicate_user_title)
                                    , context.getString(R.string.server_duplicate_user_content))
                            , context.getString(R.string.ok));

                } else {
                    showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title)
                                    , context.getString(R.string.dialog_server_request_failed_content))
                            , context.getString(R.string.ok));
                }
            }

            @Override
            public void onLoginSuccess(GeneralResponse generalResponse) {
                // A success code hands the whole response to the inherited handleLoginResponse;
                // any other code goes to handleLoginError with that code.
                int statusCode = generalResponse.getStatus().getCode();
                if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                    handleLoginResponse(generalResponse);

                } else {
                    handleLoginError(statusCode);
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonCaption) {
                showErrorDialog(errorInfo, buttonCaption);
            }

        };
    }

    public void onSignedUpSuccess(String sExpiryDate) {
        // override in subclass
    }

    public void onValidateFBSuccess() {
        // override in subclass
    }

    /**
     * Checks only the name and the terms flag, in that order, so only the first failure is
     * reported and the name field gets focus only for a bad name. The Boolean flag is unboxed and
     * must be non-null. On success it also requires a network connection before saving the name
     * and calling onValidateFBSuccess.
     */
    public void validateFBForm(Context context, String name, Boolean isAcceptTOSPrivacyPolicy) {
        boolean isValid = true;

        if (!GeneralUtil.isValidName(name)) {
            isValid = false;

            // Display error dialog
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_sign_up_name_too_short_title)
                            , context.getString(R.string.dialog_sign_up_name_too_short_content))
                    , context.getString(R.string.ok));

            // Request focus
            requestFocusName();
        }

        /* if isAcceptTOSPrivacyPolicy is false, show error dialog */
        else if (!isAcceptTOSPrivacyPolicy) {
            isValid = false;

            // Display error dialog
            showErrorDialog(new ErrorInfo(context.getString(R.string.device_accept_privacy_tos_title)
                            , context.getString(R.string.device_accept_privacy_tos_content))
                    , context.getString(R.string.ok));
        }

        // All Validation completed.
        if (isValid) {
            if (!GeneralUtil.getInstance().isOnline(context)) {
                showNoNetwork();

            } else {
                // Save User name
                IxsanexCache.getInstance().getIxsanexUser().setUserName(name);
                onValidateFBSuccess();
            }
        }
    }

    /**
     * Checks name, email, password and the terms flag in that order; each later check runs only
     * while isValid is still true, so one dialog and one focus request appear. Example: a valid
     * name, bad email and short password show only the email dialog and focus the email field.
     * Passing all checks with no network calls showNoNetwork instead of onValidateSuccess.
     */
    public void validateForm(Context context, String name, String email, String password, boolean isAcceptTOSPrivacyPolicy) {
        boolean isValid = true;

        if (!GeneralUtil.isValidName(name)) {
            isValid = false;

            //display error dialog
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_sign_up_name_too_short_title)
                            , context.getString(R.string.dialog_sign_up_name_too_short_content))
                    , context.getString(R.string.ok));

            //request focus
            requestFocusName();
        }

        if (!isValid) {
            // an earlier check already failed; show only the first error
        } else if (!GeneralUtil.isValidEmail(email)) {
            isValid = false;

            //display error dialog
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_sign_up_invalid_email_title)
                            , context.getString(R.string.dialog_sign_up_invalid_email_content))
                    , context.getString(R.string.ok));

            //request focus
            requestFocusEmail();
        }

        if (!isValid) {
            // an earlier check already failed; show only the first error
        } else if (!GeneralUtil.isValidPassword(password)) {
            isValid = false;

            //display error dialog
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_sign_up_password_too_short_title)
                            , context.getString(R.string.dialog_sign_up_password_too_short_content))
                    , context.getString(R.string.ok));

            //request focus
            requestFocusPassword();
        }

        /* if isAcceptTOSPrivacyPolicy is false, show error dialog */
        if (!isValid) {

        } else if (!isAcceptTOSPrivacyPolicy) {
            isValid = false;

            //display error dialog
            showErrorDialog(new ErrorInfo(context.getString(R.string.device_accept_privacy_tos_title)
                            , context.getString(R.string.device_accept_privacy_tos_content))
                    , context.getString(R.string.ok));
        }

        /**
         * all validation completed
         */
        if (isValid) {
            if (!GeneralUtil.getInstance().isOnline(context)) {
                showNoNetwork();

            } else {
                IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                ixsanexUser.setUserName(name);
                // The email is lowercased here and again in onPostSignUp, so cache and server see
                // the same form.
                ixsanexUser.setEmail(email.toLowerCase());

                onValidateSuccess();
            }
        }
    }

    public void onValidateSuccess() {
        // override in sub class
    }

    public void showLoadingIndicator() {
        // override in sub class
    }

    public void requestFocusName() {
        // override in sub class
    }

    public void requestFocusEmail() {
        // override in sub class
    }

    public void requestFocusPassword() {
        // override in sub class
    }

    /**
     * Sends the Facebook sign-up; the reply arrives in onSignUpSuccess of the manager built in
     * initAuthenManager.
     */
    public void onPostFBSignUp(String deviceID, String facebookID, String facebookToken) {
        showLoadingIndicator();
        authenticationManager.doFacebookSignUp(deviceID, facebookID, facebookToken);
    }

    public void onPostSignUp(String deviceID, String email, String password) {
        showLoadingIndicator();

        // The password is hashed by GeneralUtil.hashPassword before it reaches the manager; the
        // raw value is not sent.
        String encryptedPassword = GeneralUtil.hashPassword(password);
        authenticationManager.doNormalSignUp(deviceID, email.toLowerCase(), encryptedPassword);
    }

    /**
     * The true flag selects the Facebook login path in the inherited doLogin, with the Facebook ID
     * in the password slot.
     */
    private void postFacebookLogin(String email, String facebookID) {
        // Do Login with Facebook email and ID
        doLogin(true, email, facebookID);
    }

    /**
     * Sends no sign-up request until a device ID is stored in preferences; while it is empty
     * updateDeviceInfo is called instead. With a device ID, a non-Facebook user's facebookToken is
     * hashed and sent as the password with the lowercased email, while a Facebook user's values
     * are sent unchanged and no loading indicator is shown.
     */
    public void doPreSignUp(boolean isFbUser, String deviceID, String facebookIDEmail, String facebookToken) {
        if (!IxsanexPreferenceManager.getInstance().getUserDeviceId().equals("")) {
            if (!isFbUser) {
                showLoadingIndicator();
                String encryptedPassword = GeneralUtil.hashPassword(facebookToken);
                authenticationManager.doNormalSignUp(deviceID, facebookIDEmail.toLowerCase(), encryptedPassword);
            } else {
                authenticationManager.doFacebookSignUp(deviceID, facebookIDEmail, facebookToken);
            }
        } else {
            updateDeviceInfo();
        }
    }

    public void showNoNetwork() {
        // override in subclass
    }
}
