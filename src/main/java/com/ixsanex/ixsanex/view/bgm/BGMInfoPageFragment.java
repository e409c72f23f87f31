/*
 * Shows a static information page. It inflates its layout, renders the warning text resource from
 * HTML into the description label, and makes the back arrow pop this fragment off the back stack.
 */
package com.ixsanex.ixsanex.view.bgm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class BGMInfoPageFragment extends IxsanexBaseFragmentNative {
    private TextView lblBgmInfoDesc;
    private ImageView mBackbtn;
    private View mView = null;
    public static final String LOG_TAG = "com.ixsanex.ixsanex.view.bgm.BGMInfoPageFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated, and the setup calls below are skipped.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.bgm_info_page_fragment, container, false);

        handlingBundle(getArguments());
        // initView must run before initOnClickListener, since it assigns the mBackbtn that the
        // listener setup uses.
        initView();
        initOnClickListener();
        return mView;


    }

    private void initOnClickListener() {
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BGMInfoPageFragment.this.popBackStack();
            }
        });
    }

    private void initView() {
        lblBgmInfoDesc = (TextView) mView.findViewById(R.id.bgm_info_desc);
        mBackbtn = (ImageView) mView.findViewById(R.id.left_arrow);

        lblBgmInfoDesc.setText(GeneralUtil.fromHtml(getActivity().getResources().getString(R.string.lbl_warning_value)));

    }

    private void handlingBundle(Bundle bundle) {
    }

}
