/*
 * Sends a password change request through an AuthenticationManager and turns the reply into one of
 * three outcomes: success, an expired session, or a failure that carries an ErrorInfo and a button
 * label. The manager is built once in the constructor, and changePassword reads the session token
 * from IxsanexCache at call time. Replies arrive through the manager's callbacks, which map status
 * codes to the onSuccess, onAuthenticationFailed and onFailed hooks. Those hooks are empty here
 * and act only when a subclass overrides them.
 */
package com.ixsanex.ixsanex.view.account.settings.controller;

import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class ChangePasswordController {

    public static final String LOG_TAG = "ChangePasswordController";

    private AuthenticationManager authenticationManager;

    public ChangePasswordController(final Context context) {
        initAuthenticationManager(context);
    }

    private void initAuthenticationManager(final Context context) {
        // The anonymous subclass captures the constructor's context, so every error message is
        // resolved from that context when the reply arrives, not when the request is sent.
        authenticationManager = new AuthenticationManager("https://live.server.example/api") {

            @Override
            public void onChangePasswordSuccess(GeneralResponse response) {
                super.onChangePasswordSuccess(response);

                // A missing response or status is reported the same way as an unknown code,
                // through the generic request-failed title and content in the else branch.
                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            ChangePasswordController.this.onSuccess();
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            ChangePasswordController.this.onAuthenticationFailed();
                            break;
                        // Both password failure codes use the change-password title but differ in
                        // body text; any other code falls to the generic request-failed message in
                        // the default branch.
                        case CommonConstants.RESPONSE_CODE_MISMATCH_PASSWORD:
                            String title = context.getString(R.string.server_change_password_fail_title);
                            String content = context.getString(R.string.server_change_password_fail_content);
                            ChangePasswordController.this.onFailed(new ErrorInfo(title, content), context.getString(R.string.ok));
                            break;
                        case CommonConstants.RESPONSE_CODE_CHANGE_PASSWORD_FAILED:
                            title = context.getString(R.string.server_change_password_fail_title);
                            content = context.getString(R.string.reset_pwd_fb_failed_content);
                            ChangePasswordController.this.onFailed(new ErrorInfo(title, content), context.getString(R.string.ok));
                            break;
                        default:
                            title = context.getString(R.string.dialog_server_request_failed_title);
                            content = context.getString(R.string.dialog_server_request_failed_content);
                            ChangePasswordController.this.onFailed(new ErrorInfo(title, content), context.getString(R.string.ok));
                            break;
                    }
                } else {
                    String title = context.getString(R.string.dialog_server_request_failed_title);
                    String content = context.getString(R.string.dialog_server_request_failed_content);
                    ChangePasswordController.this.onFailed(new ErrorInfo(title, content), context.getString(R.string.ok));
                }
            }

            // Transport-level failures arrive here with the manager's own ErrorInfo and button
            // label, which are logged and then passed to onFailed unchanged.
            @Override
            public void onServerRequestFailed(ErrorInfo serverErrorInfo, String buttonLabel) {
                super.onServerRequestFailed(serverErrorInfo, buttonLabel);

                GeneralUtil.log(ChangePasswordController.class, ChangePasswordController.LOG_TAG, "ChangePassword failed: " +
                        serverErrorInfo.getStatus() + ", " + serverErrorInfo.getMessage());

                ChangePasswordController.this.onFailed(serverErrorInfo, buttonLabel);
            }
        };
    }

    /**
     * Only sends the request; the outcome comes later through the callbacks above, not from this
     * method's return.
     */
    public void changePassword(String currentPassword, String newPassword) {
        authenticationManager.doChangePassword(IxsanexCache.getInstance().getSessionToken(), currentPassword, newPassword);
    }

    /**
     * Nothing happens on any outcome unless a subclass overrides these hooks.
     */
    public void onFailed(ErrorInfo errorInfo, String buttonLabel) {}

    public void onSuccess() {}

    public void onAuthenticationFailed() {}
}
