/*
 * Shows the wallet restore screen, where the user can go back, read about the paper key, start a
 * restore from a paper key, or delete the current wallet and start over after confirming a
 * full-screen popup. onCreateView inflates the layout, binds the views and builds a
 * CryptoWalletController in initView, sets the header text, then wires the click listeners. Each
 * step reads fields set by the step before it. Every forward move adds a fragment into the
 * full-screen content frame through ViewUtils.addFragment.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.restore;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.backup.PaperKeyInfoFragment;

public class RestoreWalletFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "RestoreWalletFragment";

    /**
     * Built and initialized in initView, not in initController, and used only by the recreate
     * dialog's confirm action to remove the wallet.
     */
    private CryptoWalletController controller;

    private Button btnRestore;
    private Button btnLostPaperKey;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private TextView mTxtPaperKeyQuestion;

    /**
     * The Constructor.
     */
    public RestoreWalletFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container there is nowhere to show the layout, so no view is created
        // and none of the fields below are set.
        if(container == null)
            return null;

        View mView = inflater.inflate(R.layout.cryptowallet_restore_wallet_fragment, container, false);

        // initView must run first because renderViewData and initOnClickListener dereference the
        // view fields it assigns and would throw on null otherwise.
        initView(mView);
        initController();

        /* Render data display for xml */
        renderViewData(mView);

        /* Handling widgets listener */
        initOnClickListener();

        return mView;
    }

    private void renderViewData(View view){

        // toUpperCase() follows the device's default locale, so the casing of the header depends
        // on it.
        mLblHeaderTitle.setText(getString(R.string.wallet).toUpperCase());
    }

    private void initOnClickListener(){

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null) {
                    popBackStack();
                }
            }
        });

        mTxtPaperKeyQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Listeners can fire after the fragment is detached. In that case getActivity() is
                // null and nothing is added.
                if(getActivity() != null){

                    ViewUtils.addFragment(
                            getActivity(),
                            R.id.frame_home_member_content_full,
                            new PaperKeyInfoFragment(),
                            PaperKeyInfoFragment.TAG_LOG,
                            false,
                            null);
                }
            }
        });

        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActivity() != null){

                    // popBackStack() is called first and RestorePaperKeyFragment is added only
                    // after it, unlike the paper-key question link, which adds its screen without
                    // popping.
                    popBackStack();

                    ViewUtils.addFragment(getActivity(),
                            R.id.frame_home_member_content_full,
                            new RestorePaperKeyFragment(),
                            RestorePaperKeyFragment.TAG_LOG,
                            false,
                            null);
                }
            }
        });

        btnLostPaperKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is removed here. The wallet is deleted only if the user confirms in the
                // dialog.
                showRecreateDialog();
            }
        });
    }

    private void initController(){

    }

    private void initView(View view){

        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);

        mTxtPaperKeyQuestion = (TextView) view.findViewById(R.id.txtPaperKeyQuestion);

        btnRestore = (Button) view.findViewById(R.id.btnRestore);
        btnLostPaperKey = (Button) view.findViewById(R.id.btnLostPaperKey);

        // The controller is created from the current activity, and initWalletSDK runs once each
        // time this view is created.
        controller = new CryptoWalletController(getActivity());
        controller.initWalletSDK();
    }

    private void showRecreateDialog() {

        // The translucent no-title theme, together with MATCH_PARENT width and height, makes the
        // popup cover the whole screen over a see-through background.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(R.layout.cryptowallet_popup);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView headline = (TextView)dialog.findViewById(R.id.text_cryptoPopup_title);
        ImageView btnClose = (ImageView)dialog.findViewById(R.id.check);
        TextView txtMessage = (TextView)dialog.findViewById(R.id.text_content);
        TextView btnOK = (TextView)dialog.findViewById(R.id.continueBtn);

        headline.setText(getString(R.string.popup_recreate_title));
        // String.valueOf turns the fromHtml result into plain text, so the message shows the text
        // of the HTML string without styling spans.
        txtMessage.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.popup_recreate_desc))));
        btnOK.setText(getString(R.string.popup_recreate_btn));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close only dismisses the dialog. The wallet and its stored data stay untouched.
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // The wallet is reset in three places, in this order: the controller's wallet, the
                // cached wallet in IxsanexCache, and the saved wallet preferences. All three run
                // before any navigation, whether or not the activity is still attached.
                controller.removeWallet();
                IxsanexCache.getInstance().setmWallet(null);
                IxsanexPreferenceManager.getInstance().clearWalletPreference();

                popBackStack();

                // The activity is checked after popping. If it is gone, the wallet is still
                // cleared but no CryptoWalletFragment is shown.
                if(getActivity() != null) {

                    // A new CryptoWalletFragment is built only after the controller, cache and
                    // preferences were all reset.
                    ViewUtils.addFragment(
                            getActivity(),
                            R.id.frame_home_member_content_full,
                            new CryptoWalletFragment(),
                            CryptoWalletFragment.TAG_LOG,
                            false,
                            null);
                }
            }
        });

        dialog.show();
    }
}
