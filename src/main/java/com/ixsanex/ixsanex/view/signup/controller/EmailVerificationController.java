/*
 * Drives the email verification screen: resending the verification mail, checking whether the
 * address is verified, and logging in with email and password. Each public request method shows a
 * loading indicator and calls the AuthenticationManager built in initAuthenManager; its overridden
 * callbacks hide the indicator, treat a null response or status as a generic failure, and map
 * known status codes to error dialogs or to the onResentEmailSuccess and onVerificationSuccess
 * hooks. initAuthenManager must run first, because it creates the manager and stores the context
 * the request methods use for their loading text.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.login.BaseAuthenController;

public class EmailVerificationController extends BaseAuthenController {
    /**
     * Null until initAuthenManager builds it with the overridden callbacks below.
     */
    private AuthenticationManager authenticationManager;
    /**
     * Set only in initAuthenManager; the request methods read their loading messages from it.
     */
    private Context context;

    public EmailVerificationController(Context context) {
        super(context);
    }

    @Override
    public void initAuthenManager(Context context, String urlServer) {
        super.initAuthenManager(context, urlServer);
        this.context = context;

        authenticationManager = new AuthenticationManager(urlServer) {

            @Override
            public void onResentEmailVerificationSuccess(GeneralResponse generalResponse) {
                // The base callback runs first, then the indicator is hidden whatever the outcome.
                super.onResentEmailVerificationSuccess(generalResponse);
                hideLoadingIndicator();

                // A missing response or status is reported as a generic request failure instead of
                // being dereferenced.
                if (generalResponse == null || generalResponse.getStatus() == null) {
                    showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title)
                                    , context.getString(R.string.dialog_server_request_failed_content))
                            , context.getString(R.string.ok));
                } else {
                    Status status = generalResponse.getStatus();
                    int statusCode = status.getCode();

                    if (status.getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        onResentEmailSuccess();

                    } else {
                        String errorTitle;
                        String errorContent;

                        // Invalid-params and signup-required codes get their own dialogs; any code
                        // not listed gets the generic failure dialog.
                        if (statusCode == CommonConstants.RESPONSE_CODE_INVALID_PARAMS) {
                            errorTitle = context.getString(R.string.server_incorrect_email_title);
                            errorContent = context.getString(R.string.server_incorrect_email_content);

                        } else if (statusCode == CommonConstants.RESPONSE_CODE_SIGNUP_REQUIRED) {
                            errorTitle = context.getString(R.string.server_invalid_user_title);
                            errorContent = context.getString(R.string.server_invalid_device_content);

                        } else if (statusCode == CommonConstants.RESPONSE_CODE_ALREADY_REGISTERED) {
                            // An address that is already registered counts as verified, so the
                            // verification hook runs and the method returns before any dialog is
                            // built.
                            onVerificationSuccess();
                            return;

                        } else {
                            /*for above status code is not, show error: failed*/
                            errorTitle = context.getString(R.string.dialog_server_request_failed_title);
                            errorContent = context.getString(R.string.dialog_server_request_failed_content);
                        }

                        // One dialog call serves every error branch that reaches here, with an OK
                        // button.
                        String buttonCaption = context.getString(R.string.ok);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent), buttonCaption);
                    }
                }

            }

            @Override
            public void onCheckEmailVerificationSuccess(GeneralResponse generalResponse) {
                // Same pattern as the resend callback, but success calls onVerificationSuccess and
                // the email-not-verified code has its own dialog.
                super.onCheckEmailVerificationSuccess(generalResponse);
                hideLoadingIndicator();

                if (generalResponse == null || generalResponse.getStatus() == null) {
                    showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title)
                                    , context.getString(R.string.dialog_server_request_failed_content))
                            , context.getString(R.string.ok));
                } else {
                    Status status = generalResponse.getStatus();
                    int statusCode = status.getCode();

                    if (status.getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        onVerificationSuccess();

                    } else {
                        String errorTitle;
                        String errorContent;

                        if (statusCode == CommonConstants.RESPONSE_CODE_INVALID_PARAMS) {
                            errorTitle = context.getString(R.string.server_incorrect_email_title);
                            errorContent = context.getString(R.string.server_incorrect_email_content);

                        } else if (statusCode == CommonConstants.RESPONSE_CODE_SIGNUP_REQUIRED) {
                            errorTitle = context.getString(R.string.server_invalid_user_title);
                            errorContent = context.getString(R.string.server_invalid_device_content);

                        } else if (statusCode == CommonConstants.RESPONSE_CODE_EMAIL_NOT_VERIFIED) {
                            errorTitle = context.getString(R.string.dialog_email_verify_not_verified_title);
                            errorContent = context.getString(R.string.dialog_email_verify_not_verified_content);

                        } else {
                            /*for above status code is not, show error: failed*/
                            errorTitle = context.getString(R.string.dialog_server_request_failed_title);
                            errorContent = context.getString(R.string.dialog_server_request_failed_content);
                        }

                        String buttonCaption = context.getString(R.string.ok);
                        showErrorDialog(new ErrorInfo(errorTitle, errorContent), buttonCaption);
                    }
                }

            }

            @Override
            public void onLoginSuccess(GeneralResponse generalResponse) {
                // Hides the indicator shown by doNormalLogin before routing the result to the
                // inherited login handlers.
                hideLoadingIndicator();

                if (generalResponse == null || generalResponse.getStatus() == null) {
                    showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title)
                                    , context.getString(R.string.dialog_server_request_failed_content))
                            , context.getString(R.string.ok));

                } else {
                    Status status = generalResponse.getStatus();
                    int statusCode = status.getCode();

                    if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        // handle login response
                        handleLoginResponse(generalResponse);

                    } else {
                        handleLoginError(statusCode);
                    }
                }
            }

            @Override
            public void onRequestFailure(String sUrl, ErrorInfo errorInfo) {
                // Hiding first keeps the indicator from staying on screen while the base class
                // handles the failure.
                hideLoadingIndicator();
                super.onRequestFailure(sUrl, errorInfo);
            }

            @Override
            public void onServerRequestFailed(ErrorInfo error, String buttonCaption) {
                showErrorDialog(error, buttonCaption);
            }
        };
    }

    /**
     * Needs initAuthenManager to have run, since both context and authenticationManager are set
     * there.
     */
    public void resendVerificationEmail(String email, String password) {
        showLoadingIndicator(context.getString(R.string.com_facebook_loading));
        authenticationManager.doResendEmail(email, password);
    }

    public void doVerifyEmail(String email) {
        showLoadingIndicator(context.getString(R.string.com_facebook_loading));
        authenticationManager.doVerifyEmail(email);
    }

    public void doNormalLogin(String email, String password) {
        showLoadingIndicator(context.getString(R.string.logging_in));
        // Sends the last sync date that GeneralUtil keeps for this email along with the
        // credentials; the reply lands in onLoginSuccess above.
        authenticationManager.doNormalLogIn(email, password, GeneralUtil.getLastSyncDate(email));
    }

    public void onResentEmailSuccess() {
        // override in sub class
    }

    public void onVerificationSuccess() {
        // override in sub class
    }

    /**
     * Called by every manager callback, so an override should tolerate being called when no
     * indicator is shown.
     */
    public void hideLoadingIndicator() {
        // override in sub class
    }
}
