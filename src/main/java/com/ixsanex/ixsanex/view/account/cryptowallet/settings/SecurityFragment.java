/*
 * Shows a toggle for whether the wallet requires the device screen lock, and keeps three things in
 * step: the stored preference, the toggle's activated state and the server. Every change first
 * writes the preference. It then calls doCreateWalletUpdates with the session token, paper-key
 * flag, wallet address and last backup date, plus the lock flag read back from preferences. The
 * toggle can be turned on only while KeyguardManager reports a secure lock. Otherwise a
 * full-screen popup offers the system screen-lock setup, and onActivityResult checks the lock
 * again when the user returns. A success response clears the sync-settings flag, and a
 * session-expiry response shows a dialog that logs the user out.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.settings;

import ixsanex.app.base.server.CryptoManager;
import ixsanex.app.base.server.GeneralResponse;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class SecurityFragment extends IxsanexBaseFragmentNative {

    /**
     * Request code handled in onActivityResult: a RESULT_OK answer turns the lock on, and any
     * other answer leaves this screen.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;
    /**
     * Request code for the system screen-lock setup. On return the toggle follows the keyguard
     * state, not the result code.
     */
    private static final int REQUEST_CODE_SECURITY_SETTING = 2;
    public static final String TAG_LOG = "SecurityFragment";

    private KeyguardManager mKeyguardManager;
    private ImageView btnHeaderBack;
    private TextView lblHeaderTitle;
    /**
     * The activated state of this image is the toggle's value, and the click handler reads it
     * rather than the preference.
     */
    private ImageView imgToggleAuthen;
    /**
     * Built in initView with overridden callbacks, so its responses land in this fragment.
     */
    private CryptoManager manager;

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // With no container, no view is built and nothing is set up, so the listeners, keyguard
        // manager and CryptoManager stay unassigned.
        if (viewGroup == null) {
            return null;
        }
        View view;
        view = layoutInflater.inflate(R.layout.cryptowallet_security_fragment, viewGroup, false);
        // initView must come first, because renderViewData and the listeners use the keyguard
        // manager and CryptoManager it creates.
        initView(view);
        initController();
        renderViewData(view);
        initOnClickListener();
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void renderViewData(View view) {
        lblHeaderTitle.setText(getString(R.string.toolbar_security_settings).toUpperCase());
        // Three cases are handled here. Stored on with a secure device stays on. Stored on after
        // the lock was removed is switched off and reported. Stored off is simply shown.
        if (IxsanexPreferenceManager.getInstance().isLockAuthentication() && mKeyguardManager.isKeyguardSecure()) {
            imgToggleAuthen.setActivated(true);

        } else if(IxsanexPreferenceManager.getInstance().isLockAuthentication() && !mKeyguardManager.isKeyguardSecure()){
            imgToggleAuthen.setActivated(false);
            // The preference is written before the call so that the last argument, read back
            // through isLockAuthentication(), carries the new false value.
            IxsanexPreferenceManager.getInstance().setLockAuthentication(false);
            manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                    IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                    IxsanexPreferenceManager.getInstance().getWalletAddress(),
                    IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                    IxsanexPreferenceManager.getInstance().isLockAuthentication());
        } else {
            imgToggleAuthen.setActivated(IxsanexPreferenceManager.getInstance().isLockAuthentication());
        }
    }

    private void initOnClickListener() {
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                popBackStack();
            }
        });
        imgToggleAuthen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the lock off needs no device check.
                if (imgToggleAuthen.isActivated()) {
                    imgToggleAuthen.setActivated(false);
                    IxsanexPreferenceManager.getInstance().setLockAuthentication(false);
                    manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                            IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                            IxsanexPreferenceManager.getInstance().getWalletAddress(),
                            IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                            IxsanexPreferenceManager.getInstance().isLockAuthentication());
                } else {
                    // The lock can be turned on only if a secure keyguard exists. Otherwise the
                    // toggle stays off and the popup offers to set one up.
                    if (mKeyguardManager.isKeyguardSecure()) {
                        imgToggleAuthen.setActivated(true);
                        IxsanexPreferenceManager.getInstance().setLockAuthentication(true);
                        manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                                IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                                IxsanexPreferenceManager.getInstance().getWalletAddress(),
                                IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                                IxsanexPreferenceManager.getInstance().isLockAuthentication());
                    } else {
                        showDialog();
                    }
                }

            }
        });
    }

    private void initView(View view) {
        btnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        lblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        imgToggleAuthen = view.findViewById(R.id.imgToggleAuthen);
        // Runs from onCreateView, so the fragment is attached and getActivity() returns its host.
        mKeyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        manager = new CryptoManager("https://live.service.example/api") {
            @Override
            public void onGetUpdatesSuccess(GeneralResponse response) {
                // Responses without a status are ignored, and any code other than success or
                // session expiry leaves everything unchanged.
                if (response != null && response.getStatus() != null){
                    if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS){
                        // The sync flag is cleared only after the server confirms success, so any
                        // other outcome leaves it as it was.
                        IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                    } else if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE && getActivity() != null){
                        showErrorDialog(new ErrorInfo(getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content)), getString(R.string.ok), new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                // Logout happens only when the user presses the dialog's single
                                // button.
                                GeneralUtil.getInstance().doLogOut(getActivity());
                            }
                        });
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String tag) {
                // Failures get only the base handling. The toggle and preference keep the value
                // set before the request.
                super.onServerRequestFailed(errorInfo, tag);
            }
        };
    }


    private void initController() {

    }
    public void showErrorDialog(ErrorInfo errorInfo, String alertText, final DialogSingleButtonListener dialogFragmentListener) {
        if (getActivity() == null) return;

        // The loading indicator is hidden 500 ms later on the main thread, while the dialog below
        // is shown at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingIndicatorActivity(getActivity());
            }
        }, 500L);

        showSingleButtonBasicDialog(getActivity(), errorInfo, alertText, false, dialogFragmentListener);
    }
    private void showDialog(){
        // The translucent no-title theme plus MATCH_PARENT width and height let the popup layout
        // fill the whole screen.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(R.layout.cryptowallet_popup);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView lblTitle = dialog.findViewById(R.id.text_cryptoPopup_title);
        // The view with id check serves as the popup's close control and only dismisses it.
        ImageView btnBack = dialog.findViewById(R.id.check);
        TextView lblDescription = dialog.findViewById(R.id.text_content);
        TextView btnGoToSettings = dialog.findViewById(R.id.continueBtn);

        lblTitle.setText(GeneralUtil.fromHtml(getString(R.string.popup_authen_title)));
        lblDescription.setText(getString(R.string.popup_authen_desc));
        btnGoToSettings.setText(getString(R.string.popup_goto_system_settings_btn));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnGoToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the settings screen opens, so it is gone when the
                // user comes back.
                dialog.dismiss();
                showSecureSettingScreen();
            }
        });

        dialog.show();

    }

    private void showSecureSettingScreen(){
        // Let the user set up a screen lock
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // Started for a result, so returning from the system screen runs onActivityResult with
        // REQUEST_CODE_SECURITY_SETTING.
        startActivityForResult(intent,REQUEST_CODE_SECURITY_SETTING);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of -1 is Activity.RESULT_OK.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == -1) {
                imgToggleAuthen.setActivated(true);
                IxsanexPreferenceManager.getInstance().setLockAuthentication(true);
                manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                        IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                        IxsanexPreferenceManager.getInstance().getWalletAddress(),
                        IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                        IxsanexPreferenceManager.getInstance().isLockAuthentication());
            } else { // The user canceled or didn't complete the lock screen

                // This pops the whole settings screen instead of only leaving the toggle off.
                popBackStack();
            }
        } else if (requestCode == REQUEST_CODE_SECURITY_SETTING) {

            // The result code is ignored and only the current keyguard state decides. Setting a
            // lock and then pressing back still turns the toggle on.
            if (mKeyguardManager.isKeyguardSecure()) {
                imgToggleAuthen.setActivated(true);
                IxsanexPreferenceManager.getInstance().setLockAuthentication(true);
                manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                        IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                        IxsanexPreferenceManager.getInstance().getWalletAddress(),
                        IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                        IxsanexPreferenceManager.getInstance().isLockAuthentication());

            } else {
                // The off state is written and sent even if it was already off, so the server
                // always receives the current value.
                imgToggleAuthen.setActivated(false);
                IxsanexPreferenceManager.getInstance().setLockAuthentication(false);
                manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                        IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                        IxsanexPreferenceManager.getInstance().getWalletAddress(),
                        IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                        IxsanexPreferenceManager.getInstance().isLockAuthentication());
            }
        }
    }
}
