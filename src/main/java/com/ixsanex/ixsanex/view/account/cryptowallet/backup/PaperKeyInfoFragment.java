/*
 * Static explanation screen for the paper key, opened from the header image of PaperKeyFragment.
 * onCreateView inflates its layout, binds the title and back button, sets the upper-cased question
 * text as the title, and then wires the back button to pop this fragment off the stack.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class PaperKeyInfoFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = PaperKeyInfoFragment.class.getSimpleName();

    /// view elements
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Guard invalid parameters
        if (container == null) {
            // No parent container means no view is built and the listener is never attached.
            return null;
        }

        // Inflate view from layout XML
        View subView = layoutInflater.inflate(R.layout.cryptowallet_paperkey_info_fragment, container, false);
        initView(subView);

        /* Initiate controller */
        initController();

        /* Render finalized View for User */
        renderViewData(subView);

        /* Apply OnClick Listener */
        initOnClickListener();

        return subView;
    }

    private void renderViewData( View subView ){

        /// set text
        mLblHeaderTitle.setText(getString(R.string.txt_paperkey_question).toUpperCase());
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( getActivity() != null ) {
                    // Popping only while attached to an activity returns to the screen that added
                    // this one.
                    popBackStack();
                }
            }
        });
    }
    /**
     * =============================================================================================
     * initialize view, data & view preparation
     * =============================================================================================
     */

    private void initView(View view) {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = view.findViewById(R.id.btnHeaderBack);
    }

    /**
     * Kept so onCreateView follows the same step order as the other screens.
     */
    private void initController() {

    }
}
