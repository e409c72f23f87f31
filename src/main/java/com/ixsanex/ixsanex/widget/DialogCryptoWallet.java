/*
 * Shows a full-screen dialog with a title, an optionally HTML-formatted message, a close icon and
 * a link that opens the wallet section of the user's profile. Callers pass the title, content and
 * HTML flag as fragment arguments under the three public keys. The redirect link needs the host
 * activity to be a HomeMemberActivity.
 */
package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class DialogCryptoWallet extends DialogFragment {
    private FragmentActivity mActivity;
    private TextView mLblDialogTitle;
    private TextView mLblDialogContent;
    private TextView mLblDialogRedirect;
    private ImageView mImgCloseButton;
    /**
     * Created when the class loads and returned by getInstance, so every caller shares one
     * fragment object and the field values left by its last use.
     */
    private static DialogCryptoWallet instance = new DialogCryptoWallet();
    public static final String LOG_TAG = DialogCryptoWallet.class.getSimpleName();
    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    public static final String DIALOG_CONTENT = "DIALOG_CONTENT";
    public static final String IS_HTML = "IS_HTML";

    /**
     * Empty defaults mean the layout's own text is kept when an argument is missing, because
     * onCreateDialog skips setText for empty strings.
     */
    private String mTitle = "";
    private String mContent = "";
    private boolean isHTML = false;

    public static DialogCryptoWallet getInstance() {
        return instance;
    }

    /**
     * Copies the argument values into fields; with a null bundle the defaults stay.
     * Bundle.getBoolean returns false for a missing IS_HTML key, so content is plain text unless
     * the flag is set.
     */
    private void handlingBundle(Bundle bundle) {
        if(bundle != null){
            mTitle = bundle.getString(DIALOG_TITLE);
            mContent = bundle.getString(DIALOG_CONTENT);
            isHTML = bundle.getBoolean(IS_HTML);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cryptowallet_dialog, null);
        // Get field from view
        handlingBundle(getArguments());
        mLblDialogTitle = (TextView) view.findViewById(R.id.lblDialogTitle);
        mLblDialogContent = (TextView) view.findViewById(R.id.lblDialogContent);
        // render
        if (!mTitle.equals("")) mLblDialogTitle.setText(mTitle);
        // The else below pairs with the isHTML check: non-empty content is either parsed by
        // GeneralUtil.fromHtml or set as plain text, and empty content leaves the layout's text
        // untouched.
        if (!mContent.equals("")) if (isHTML) mLblDialogContent.setText(GeneralUtil.fromHtml(mContent));
        else mLblDialogContent.setText(mContent);
        mImgCloseButton = (ImageView) view.findViewById(R.id.closeBtnView);
        mImgCloseButton.setFocusable(true);
        mImgCloseButton.setClickable(true);
        mImgCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        mLblDialogRedirect = (TextView) view.findViewById(R.id.lblRedirectWallet);
        mLblDialogRedirect.setText(R.string.btn_go_wallet);
        mLblDialogRedirect.setFocusable(true);
        mLblDialogRedirect.setClickable(true);
        mLblDialogRedirect.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before navigating. If the fragment is no longer
                // attached, getActivity is null and nothing else happens.
                if (getActivity() != null) {
                    // The cast requires a HomeMemberActivity host. ProfileFragment replaces the
                    // home content frame only when activateMenu reports that the Account menu was
                    // switched to; the two true flags ask for the current user's profile opened at
                    // the wallet.
                    boolean isMenuActivated = ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Account);
                    if (isMenuActivated) {
                        ProfileFragment profile = new ProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IXSANEX_CURRENT_USER", true);
                        bundle.putBoolean("NEED_REDIRECT_TO_WALLET", true);
                        ViewUtils.replaceFragment(getActivity(),
                                R.id.frame_home_member_content,
                                profile,
                                "PROFILE_FRAGMENT",
                                bundle);
                    }
                }
            }
        });


        // Uses a translucent, title-less theme with the inflated view as content, and requests
        // MATCH_PARENT for both width and height.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }
}
