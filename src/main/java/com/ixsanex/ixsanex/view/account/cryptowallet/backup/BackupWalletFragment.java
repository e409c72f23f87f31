/*
 * Opens the wallet backup flow: it shows the header title and lets the user go back, open the
 * paper key information screen, or start the backup. Starting the backup pops this screen before
 * adding PaperKeyFragment, so this screen is no longer on the back stack underneath it.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;

public class BackupWalletFragment extends IxsanexBaseFragmentNative {
    public final static String TAG_LOG = BackupWalletFragment.class.getSimpleName();

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle, mTxtPaperKeyQuestion;
    private Button mBtnStartBackup;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is created, and the listener and view fields stay
        // unset.
        if (container == null)
            return null;

        View view = inflater.inflate(R.layout.cryptowallet_backup_wallet_fragment, container, false);
        // Must precede rendering and listener setup, which use the fields it assigns.
        initView(view);
        initController();
        renderViewData(view);
        initOnClickListener();
        return view;
    }
    /**
     * Method for rendering the data
     *
     * @param view
     */
    private void renderViewData(View view) {
        mLblHeaderTitle.setText(getString(R.string.title_backup_wallet).toUpperCase());
    }

    /**
     * Method to initialize onclick event
     */
    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                popBackStack();
            }
        });

        // The information screen is added on top without popping, so going back from it returns
        // here.
        mTxtPaperKeyQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new PaperKeyInfoFragment(), PaperKeyInfoFragment.TAG_LOG, false, null);
            }
        });
        mBtnStartBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                // The pop comes first so that this screen is removed and then replaced by the
                // paper key screen in the same container.
                popBackStack();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new PaperKeyFragment(), PaperKeyFragment.TAG_LOG, false, null);
            }
        });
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
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        mTxtPaperKeyQuestion = (TextView) view.findViewById(R.id.txtPaperKeyQuestion);
        mBtnStartBackup = (Button) view.findViewById(R.id.btnStartBackup);
    }
}
