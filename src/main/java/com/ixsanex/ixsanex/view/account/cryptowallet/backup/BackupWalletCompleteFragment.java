/*
 * Shows the screen that follows a finished wallet backup, with the last backup date, whether the
 * paper key has been removed, and actions to return to the wallet, back up again or remove the
 * paper key. onCreateView reads the arguments before it renders or wires listeners, because the
 * back button's visibility and the number of back-stack pops both depend on fromPage and
 * hadBackup. The paper-key-removed flag in IxsanexPreferenceManager decides both which text and
 * controls are shown and whether the remove and backup-again listeners are attached at all.
 * Confirming removal in the popup sets that flag, removes the key from the cached wallet, sends
 * the wallet settings to the server through the CryptoManager built in initView, and switches the
 * screen to its removed state in place.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import ixsanex.app.base.server.CryptoManager;
import ixsanex.app.base.server.GeneralResponse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;

import java.text.MessageFormat;

public class BackupWalletCompleteFragment extends IxsanexBaseFragmentNative {
    public final static String TAG_LOG = BackupWalletCompleteFragment.class.getSimpleName();

    private ImageView mBtnHeaderBack;
    private ImageView mBtnHeaderImg;
    private TextView mLblHeaderTitle, txtLastBackupDate, txtRemovePaperKey, txtPaperKeyDesc;
    private Button btnGoBackWallet, btnBackupAgain;

    private Bundle bundle;
    /**
     * Boxed so it stays null when no arguments were passed; the go-back listener treats null the
     * same as false.
     */
    private Boolean hadBackup;
    /**
     * Argument key for the boolean read in handlingBundle; the page name is read under the
     * separate key "page".
     */
    public static final String HAD_BACKUP = "HAD_BACKUP";
    /**
     * A non-empty value shows the header back button and makes "go back to wallet" pop two entries
     * instead of one or three.
     */
    private String fromPage;
    private CryptoManager manager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created and none
        // of the fields below are set.
        if (container == null)
            return null;

        View view = inflater.inflate(R.layout.cryptowallet_backup_wallet_complete_fragment, container, false);
        // Must run before renderViewData and initOnClickListener, since both read fromPage and
        // hadBackup.
        handlingBundle(getArguments());
        // Must run before the rendering and listener steps, which dereference the view fields it
        // assigns.
        initView(view);
        initController();
        renderViewData(view);
        initOnClickListener();
        return view;
    }
    /**
     * Method for handling the bundle sent in by the other fragment
     * Determining the source fragment
     *
     * @param bundle
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is absent, so hadBackup is non-null
            // whenever a bundle exists.
            hadBackup = bundle.getBoolean(HAD_BACKUP);
            fromPage = bundle.getString("page");
            Logger.info(BackupWalletCompleteFragment.class, "hadBackup: "+String.valueOf(hadBackup)+", fromPage: "+fromPage);
        }
    }
    /**
     * Method for rendering the data
     *
     * @param view
     */
    private void renderViewData(View view) {
        mLblHeaderTitle.setText(getString(R.string.title_backup_completed).toUpperCase());
        /**
         * Format the last backup date
         */
        txtLastBackupDate.setText(MessageFormat.format(getString(R.string.last_backup_date),
                GeneralUtil.formatLastBackupDate(IxsanexPreferenceManager.getInstance().getLastBackupDate(), getActivity())));

        if(fromPage != null && !TextUtils.isEmpty(fromPage)){
            mBtnHeaderBack.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the header, so the layout
            // does not shift.
            mBtnHeaderBack.setVisibility(View.INVISIBLE);
        }

        /**
         * To change UI for paper key removed or not
         */
        if(IxsanexPreferenceManager.getInstance().isPaperKeyRemoved()){
            txtPaperKeyDesc.setText(getString(R.string.remove_paper_key_complete));
            txtRemovePaperKey.setVisibility(View.GONE);
            btnBackupAgain.setVisibility(View.GONE);
        } else {
            txtPaperKeyDesc.setText(getString(R.string.remove_paper_key_incomplete));
            txtRemovePaperKey.setVisibility(View.VISIBLE);
            btnBackupAgain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to initialize onclick event
     */
    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when there is no activity
                // to pop from.
                if (getActivity() == null)
                    return;
                popBackStack();
            }
        });

        mBtnHeaderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new PaperKeyInfoFragment(), PaperKeyInfoFragment.TAG_LOG, false, null);
            }
        });

        btnGoBackWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number of entries removed depends on how this screen was reached: a page
                // argument pops two, otherwise hadBackup true pops three (for example page absent
                // and hadBackup true gives three pops), and anything else pops one.
                if(fromPage != null && !TextUtils.isEmpty(fromPage)){
                    popBackStack();
                    popBackStack();
                } else if (hadBackup != null && hadBackup) {
                    popBackStack();
                    popBackStack();
                    popBackStack();
                } else {
                    popBackStack();
                }
                if(getActivity() != null){
                    // The wallet screen is looked up by tag after the pops and refreshed so it
                    // reflects the new backup state; instanceof is false for a null result, so a
                    // missing fragment is skipped.
                    Fragment fragment = getFragmentManager().findFragmentByTag(CryptoWalletFragment.TAG_LOG);
                    if(fragment instanceof CryptoWalletFragment)
                        ((CryptoWalletFragment) fragment).updateView();
                }
            }
        });

        // When the key is already removed these views are GONE, so no listeners are attached.
        if(!IxsanexPreferenceManager.getInstance().isPaperKeyRemoved()) {
            txtRemovePaperKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });

            btnBackupAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new PaperKeyFragment(), PaperKeyFragment.TAG_LOG, false, null);
                }
            });
        }
    }

    /**
     * Method to initialize controller
     */
    private void initController() {

    }


    /**
     * Method to initialize view
     *
     * @param view
     */
    private void initView(View view) {
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderImg = (ImageView) view.findViewById(R.id.btnHeaderImg);
        btnGoBackWallet = (Button) view.findViewById(R.id.btnGoBackWallet);
        txtLastBackupDate = (TextView) view.findViewById(R.id.txtLastBackupDate);
        txtRemovePaperKey = (TextView) view.findViewById(R.id.txtRemovePaperKey);
        txtPaperKeyDesc = (TextView) view.findViewById(R.id.txtPaperKeyDesc);
        btnBackupAgain = (Button) view.findViewById(R.id.btnBackupAgain);

        // Anonymous subclass whose callbacks handle the reply to doCreateWalletUpdates sent from
        // the removal popup.
        manager = new CryptoManager("https://live.wallet.example/api") {
            @Override
            public void onGetUpdatesSuccess(GeneralResponse response) {
                if(response != null && response.getStatus() != null) {
                    // 0: success, 12: session expired
                    if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        // On success the pending settings sync flag is cleared, since the server
                        // now holds the current values.
                        IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                    } else if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE && getActivity() != null) {
                        showErrorDialog(new ErrorInfo(getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content)), getString(R.string.ok), new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface popupDialog) {
                                GeneralUtil.getInstance().doLogOut(getActivity());
                            }
                        });
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String message) {
                super.onServerRequestFailed(errorInfo, message);
            }
        };
    }
    /**
     * Method to initialize dialog
     */
    private void showDialog(){
        // A translucent, title-less theme lets the popup layout draw over the current screen.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        dialog.getWindow().setContentView(R.layout.cryptowallet_popup);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        final TextView txtTitle = (TextView) dialog.findViewById(R.id.text_cryptoPopup_title);
        final ImageView btnClose = (ImageView) dialog.findViewById(R.id.check);
        final TextView txtDescription = (TextView) dialog.findViewById(R.id.text_content);
        final TextView btnRemove = (TextView) dialog.findViewById(R.id.continueBtn);

        txtTitle.setText(getString(R.string.remove_paper_key_text));
        // The HTML in the string resource is parsed and then converted to a plain String before
        // being set.
        txtDescription.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.popup_remove_paper_key_desc))));
        btnRemove.setText(getString(R.string.popup_remove_paper_key_btn_text));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the request so isPaperKeyRemoved() passed below already
                // reads true.
                dialog.dismiss();
                IxsanexPreferenceManager.getInstance().setPaperKeyRemoved(true);
                IxsanexCache.getInstance().getmWallet().removePaperKey();
                // Sends the session token, removed flag, wallet address, last backup date and lock
                // setting; the reply arrives in onGetUpdatesSuccess from initView.
                manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                        IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                        IxsanexPreferenceManager.getInstance().getWalletAddress(),
                        IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                        IxsanexPreferenceManager.getInstance().isLockAuthentication());

                // The screen switches to the removed state straight away, without waiting for the
                // server reply, matching what renderViewData shows when the flag is true.
                txtPaperKeyDesc.setText(getString(R.string.remove_paper_key_complete));
                txtRemovePaperKey.setVisibility(View.GONE);
                btnBackupAgain.setVisibility(View.GONE);
            }
        });

        dialog.show();
    }
    /**
     * Returns without showing anything when the fragment is detached.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String buttonCaption, final DialogSingleButtonListener listener) {
        if (getActivity() == null)
            return;

        // The loading indicator is hidden 500 ms later on the main looper, while the dialog below
        // is shown at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingIndicatorActivity(getActivity());
            }
        }, 500);

        showSingleButtonBasicDialog(getActivity(), errorInfo, buttonCaption, false, listener);
    }
}
