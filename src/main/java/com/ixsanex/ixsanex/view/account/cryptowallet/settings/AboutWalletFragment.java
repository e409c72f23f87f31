package com.ixsanex.ixsanex.view.account.cryptowallet.settings;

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
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.support.IxsanexSupportFragment;

import java.text.MessageFormat;
import java.util.Calendar;

public class AboutWalletFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "AboutWalletFragment";

    private TextView textCopyRight;

    private TextView btnSupport;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    /**
     * The Constructor.
     */
    public AboutWalletFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container == null)
            return null;

        View mView = inflater.inflate(R.layout.cryptowallet_about_wallet_fragment, container, false);

        initView(mView);
        initController();

        /* Render data display for xml */
        renderViewData(mView);

        /* Handling widgets listener */
        initOnClickListener();

        return mView;
    }

    private void renderViewData(View view){

        // toUpperCase() follows the device's default locale.
        mLblHeaderTitle.setText(getString(R.string.toolbar_about_wallet).toUpperCase());

        // Read from the device clock when the view is created, so the line shows whatever year the
        // device reports.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The year is passed as a String so MessageFormat inserts its digits unchanged. Passing
        // the int would let MessageFormat's number formatting add a grouping separator. The year
        // appears only if the resource holds a {0} placeholder.
        String target = MessageFormat.format(getString(R.string.wallet_copy_right), String.valueOf(year));
        // fromHtml runs after the year is inserted, so the resource can wrap the placeholder in
        // markup.
        textCopyRight.setText(GeneralUtil.fromHtml(target));
    }

    private void initOnClickListener(){

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A detached fragment has no activity, and then the tap is ignored.
                if(getActivity() != null) {
                    popBackStack();
                }
            }
        });

        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null) {

                    Bundle bundle = new Bundle();
                    // FROM_WALLET is the only argument given to the support screen.
                    bundle.putBoolean("FROM_WALLET", true);

                    ViewUtils.addFragment(
                            getActivity(),
                            R.id.frame_home_member_content_full,
                            new IxsanexSupportFragment(),
                            IxsanexSupportFragment.LOG_TAG,
                            false,
                            bundle);
                }
            }
        });
    }

    private void initController(){

    }

    private void initView(View view){

        textCopyRight = (TextView) view.findViewById(R.id.textCopyRight);

        // The support link is a TextView that acts as a button, so it is cast as a TextView.
        btnSupport = (TextView) view.findViewById(R.id.btnSupport);

        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
    }
}
