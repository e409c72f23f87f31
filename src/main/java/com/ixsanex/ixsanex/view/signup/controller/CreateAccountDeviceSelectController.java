/*
 * Saves the device chosen during sign-up. doNext checks the network and the sign-up status, then
 * either skips straight to onUpdateProfileSuccessCallback or sends a profile update holding the
 * device. The UserDataManager built in the constructor delivers the reply: a success code calls
 * the same callback, while any other code, a missing reply or a failed request shows an error
 * dialog whose button only dismisses it. The empty public methods are the hooks for navigation and
 * messages.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class CreateAccountDeviceSelectController {
    private UserDataManager userDataManager;
    private Context context;

    public CreateAccountDeviceSelectController(final FragmentActivity activity) {
        this.context = activity;
        initUserDataManager(activity, "https://api.example/api");
    }

    private void initUserDataManager(final FragmentActivity activity, String serverUrl) {
        userDataManager = new UserDataManager(serverUrl) {
            // Forwards the failure info as given, with a listener that only dismisses the dialog.
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String method) {
                showErrorDialog(errorInfo, method, getFailedDialog(activity));
            }

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {
                super.onUpdateProfileSuccess(response);

                if (response != null && response.getStatus() != null) {
                    int code = response.getStatus().getCode();

                    if (code == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        onUpdateProfileSuccessCallback();
                    } else {

                        String messageTitle;
                        String messageContent;

                        // Session expiry, unknown user or invalid parameters, and every other code
                        // each pick their own title and text, but all share the OK button and the
                        // dismiss-only listener. Unlike the QR screen, session expiry does not log
                        // out here.
                        if (code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                            // session expired
                            messageTitle = activity.getString(R.string.dialog_session_expired_title);
                            messageContent = activity.getString(R.string.dialog_session_expired_content);

                        } else if (code == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND || code == CommonConstants.RESPONSE_CODE_INVALID_PARAMS) {
                            messageTitle = activity.getString(R.string.server_invalid_user_title);
                            messageContent = activity.getString(R.string.server_invalid_device_content);

                        } else {
                            messageTitle = activity.getString(R.string.dialog_server_request_failed_title);
                            messageContent = activity.getString(R.string.dialog_server_request_failed_content);
                        }

                        String buttonTitle = activity.getString(R.string.ok);

                        showErrorDialog(new ErrorInfo(messageTitle, messageContent), buttonTitle, getFailedDialog(activity));
                    }
                } else {
                    showErrorDialog(new ErrorInfo(
                                    activity.getString(R.string.dialog_server_request_failed_title),
                                    activity.getString(R.string.dialog_server_request_failed_content)),
                            activity.getString(R.string.ok),
                            getFailedDialog(activity));
                }
            }
        };
    }

    public void showErrorDialog(ErrorInfo errorInfo, String buttonTitle, DialogSingleButtonListener errorAction) {

    }

    public void doNext(int device) {
        // Without a connection no request is made, and showNoNetworkError is the only result.
        if (GeneralUtil.getInstance().isOnline(context)) {
            // skip to next step
            if (IxsanexCache.getInstance().getIxsanexUser().getSignUpStatus() == null ||
                    IxsanexCache.getInstance().getIxsanexUser().getSignUpStatus() < Config.SIGNUP_STATUS.SIGNUP_PROFILE.ordinal()) {
                // A user whose sign-up status is null or below SIGNUP_PROFILE's ordinal skips the
                // update; a status equal to that ordinal or higher sends the device to the server.
                onUpdateProfileSuccessCallback();
                return;
            }

            doUpdateSelectedDevice(device);
        } else {
            showNoNetworkError();
        }
    }

    public void onUpdateProfileSuccessCallback() {

    }

    /**
     * Sends a new IxsanexUser, with the selected device as the only field set here, together with
     * the cached session token.
     */
    public void doUpdateSelectedDevice(int device) {
        IxsanexUser ixsanexUser = new IxsanexUser();
        ixsanexUser.setSelectedDevice(device);

        userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
    }

    public void showNoNetworkError() {

    }

    /**
     * Listener used by every error dialog in this controller; its button only dismisses the dialog
     * and leaves the user on the same screen.
     */
    @NonNull
    private DialogSingleButtonListener getFailedDialog(final FragmentActivity activity) {
        return new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
    }
}
