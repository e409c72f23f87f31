/*
 * Shows the terms and privacy screen: a header title, a back button that pops this fragment, and
 * two rows. The terms row and the privacy row each open a fixed web address with an ACTION_VIEW
 * intent, then apply the same slide transition used elsewhere in the profile screens.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class ProfileAboutTermFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = ProfileAboutTermFragment.class.getSimpleName();
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private ViewGroup mViewGroupPrivacy;
    private ViewGroup mViewGroupTerm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container, no view is inflated.
        if ( container == null ) {
            return null;
        }

        View view = inflater.inflate( R.layout.profile_about_term, container, false );

        // Views must be looked up before renderViewData and initOnClickListener, which use the
        // fields this sets.
        initView( view );

        renderViewData();

        initOnClickListener();

        return view;
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        mViewGroupTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is checked because the intent start and the transition both need
                // one. The link is opened in whatever app handles ACTION_VIEW.
                if (getActivity() != null) {
                    Uri uri = Uri.parse("https://live.vendor.example/link?p=termsOfUse");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        mViewGroupPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the terms row, but with the privacy page address.
                if (getActivity() != null) {
                    Uri uri = Uri.parse("https://live.vendor.example/link?p=privacy");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    private void renderViewData() {
        mLblHeaderTitle.setText(getString(R.string.profile_about_terms_and_privacy));
    }

    private void initView(View view){
        mLblHeaderTitle = view.findViewById( R.id.lblHeaderTitle );
        mBtnHeaderBack = view.findViewById( R.id.btnHeaderBack );
        mViewGroupTerm = view.findViewById(R.id.viewGroupTermsOfUse);
        mViewGroupPrivacy = view.findViewById(R.id.viewGroupPrivacyPolicy);
    }

}
