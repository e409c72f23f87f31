/*
 * Controller for a language-setting screen. It checks whether the language the user picked differs
 * from the stored preference, and on save it sends the user profile to the server through a
 * UserDataManager subclass built in the constructor. The server's reply is routed by status code.
 * Success calls onUpdateProfileSuccess, an expired session shows a dialog whose button logs the
 * user out, and any other code shows a generic failure dialog. Transport failures go straight to
 * showErrorDialog. The show* hooks and onUpdateProfileSuccess are empty here, so they only have an
 * effect when overridden.
 */
package com.ixsanex.ixsanex.view.account.settings.controller;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserLanguage;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class SettingsSetLanguageFragmentController {

    public static final String LOG_TAG = SettingsSetLanguageFragmentController.class.getSimpleName();

    /**
     * Built once in the constructor; onSave calls it without a null check, so initUserManager must
     * have run before any save.
     */
    private UserDataManager userDataManager;
    FragmentActivity activity;

    public void showNoNetwork() {

    }

    public void showLoadingIndicator() {

    }

    public SettingsSetLanguageFragmentController(FragmentActivity activity, final Fragment fragment) {
        this.activity = activity;

        initUserManager(activity,fragment);
    }

    /**
     * The fragment is captured so its strings can be resolved later, when the server callback
     * arrives.
     */
    private void initUserManager(Context context, final Fragment fragment) {
        userDataManager = new UserDataManager("https://live.service.example/api") {

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {

                // The base handling runs first, before the reply is routed to this controller's
                // hooks.
                super.onUpdateProfileSuccess(response);

                // A null response or a null status leads to no hook at all in this controller.
                if(response != null && response.getStatus() != null) {

                    int respCode = response.getStatus().getCode();
                    if (respCode == CommonConstants.RESPONSE_CODE_SUCCESS) {

                        SettingsSetLanguageFragmentController.this.onUpdateProfileSuccess();
                    } else if (respCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {

                        // On session expiry, the dialog's button listener logs out through the
                        // stored activity.
                        SettingsSetLanguageFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_session_expired_title),
                                fragment.getString(R.string.dialog_session_expired_content)),
                                fragment.getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {

                                        // Logout
                                        GeneralUtil.getInstance().doLogOut(SettingsSetLanguageFragmentController.this.activity);
                                    }
                                });

                    } else {

                        // Any code other than success or session expiry gets the generic
                        // server-failure dialog with no button listener.
                        SettingsSetLanguageFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title),
                                        fragment.getString(R.string.dialog_server_request_failed_content)),
                                fragment.getString(R.string.ok), null);
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String btntxt) {

                super.onServerRequestFailed(errorInfo, btntxt);

                // The error info and button text from the request layer are passed through
                // unchanged, with no listener.
                SettingsSetLanguageFragmentController.this.showErrorDialog(errorInfo, btntxt, null);
            }
        };
    }

    /**
     * Returns true when the stored preference differs, ignoring case, from the ISO name of the
     * chosen language. For example, if isChinese is true and the preference already equals the
     * Chinese ISO name in any letter case, the result is false; if the preference holds the
     * English ISO name, the result is true.
     */
    public boolean validateLangChanged(boolean isChinese,IxsanexUser ixsanexUser ){
        if (isChinese) {
            if (!ixsanexUser.getPreferredLanguage()
                    .equalsIgnoreCase(UserLanguage.Chinese.getIsoName())) {
                return true;
            }

        } else {
            if (!ixsanexUser.getPreferredLanguage()
                    .equalsIgnoreCase(UserLanguage.English.getIsoName())) {
                return true;
            }

        }
        return false;
    }


    /**
     * Nothing is sent while offline; only showNoNetwork is called. When online, the loading hook
     * runs before the request, and the cached session token is sent with the user.
     */
    public void onSave(IxsanexUser ixsanexUser) {

        if(GeneralUtil.getInstance().isOnline(this.activity)) {

            showLoadingIndicator();

            userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(),
                    ixsanexUser);
        } else {

            showNoNetwork();
        }
    }
    public void showErrorDialog(ErrorInfo errorInfo, String btnText, DialogSingleButtonListener listener) {

    }

    public void onUpdateProfileSuccess() {

    }

}
