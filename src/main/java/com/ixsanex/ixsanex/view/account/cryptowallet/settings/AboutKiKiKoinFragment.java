/*
 * Shows a two-page pager of wallet introduction pages with a close button and a Got It button, and
 * uses the "page" argument to decide where Got It leads. handlingBundle reads that argument before
 * initView, because initView and the Got It listener both branch on whether it equals "Dashboard".
 * When it does, the close button is hidden, and Got It pops this screen and then leads into the
 * account profile, either opening a new ProfileFragment with wallet flags or adding the wallet
 * screen over an existing one. Otherwise, both buttons just pop back.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class AboutKiKiKoinFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "AboutKiKiKoinFragment";

    /**
     * Stays null unless the arguments carry a "page" string. Only the exact, case-sensitive value
     * "Dashboard" changes behavior.
     */
    private String pageName = null;

    private ViewPager mViewPager;
    private ImageView imgPageIndicator;
    /**
     * Built with a count of 2, so the pager has exactly two pages, indexes 0 and 1.
     */
    private AboutKiKiPagerAdapter pagerAdapter;

    private Button btnGotIt;

    private ImageView btnClose;

    /**
     * The Constructor.
     */
    public AboutKiKiKoinFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container == null)
            return null;

        View mView = inflater.inflate(R.layout.cryptowallet_about_kikikoin_fragment, container, false);

        // Must run before initView, which reads pageName to choose the close button's visibility.
        // With null arguments pageName stays null and the non-Dashboard behavior applies.
        handlingBundle(getArguments());

        initView(mView);
        initController();

        /* Render data display for xml */
        renderViewData(mView);

        /* Handling widgets listener */
        initOnClickListener();

        return mView;
    }

    private void handlingBundle(Bundle bundle) {

        if(bundle != null){

            pageName = bundle.getString("page");
        }
    }

    private void renderViewData(View view){

    }

    private void initOnClickListener(){

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActivity() != null) {
                    // Reachable only outside Dashboard mode, because initView makes the close
                    // button INVISIBLE there and invisible views receive no clicks.
                    popBackStack();
                }
            }
        });

        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(pageName != null && pageName.equals("Dashboard")){

                    popBackStack();

                    // The host must be a HomeMemberActivity, since the casts below throw
                    // ClassCastException for any other activity. If activateMenu(Account) returns
                    // true, a new ProfileFragment replaces the main content frame. If it returns
                    // false, the existing profile is looked up instead.
                    if(getActivity() != null){

                        // handling navigation to profile menu
                        if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Account)) {

                            ProfileFragment profileFragment = new ProfileFragment();

                            // handling bundle
                            Bundle bundle = new Bundle();
                            // Both flags are handed to ProfileFragment. It is registered under the
                            // tag "PROFILE_FRAGMENT", the same tag the other branch searches for.
                            bundle.putBoolean("IXSANEX_CURRENT_USER", true);
                            bundle.putBoolean("NEED_REDIRECT_TO_WALLET", true);

                            ViewUtils.replaceFragment(
                                    getActivity(),
                                    R.id.frame_home_member_content,
                                    profileFragment,
                                    "PROFILE_FRAGMENT",
                                    bundle
                            );

                        } else {

                            FragmentManager fragmentManager = ((HomeMemberActivity) getActivity()).getSupportFragmentManager();
                            // Looks up the profile already registered under "PROFILE_FRAGMENT".
                            // The wallet screen is added on top only when that lookup returns a
                            // ProfileFragment. If nothing is found, null fails instanceof and Got
                            // It does nothing beyond the pop.
                            Fragment profileFragmentState = fragmentManager.findFragmentByTag("PROFILE_FRAGMENT");

                            if (profileFragmentState instanceof ProfileFragment) {

                                ViewUtils.addFragment(
                                        getActivity(),
                                        R.id.frame_home_member_content_full,
                                        new CryptoWalletFragment(),
                                        CryptoWalletFragment.TAG_LOG,
                                        false,
                                        null);
                            }
                        }
                    }

                }else {

                    // Outside Dashboard mode, Got It behaves the same as the close button.
                    popBackStack();
                }
            }
        });
    }

    private void initController(){

    }

    private void initView(View view){

        btnGotIt = (Button) view.findViewById(R.id.btnGotIt);
        btnClose = (ImageView) view.findViewById(R.id.btnClose);
        imgPageIndicator = (ImageView) view.findViewById(R.id.imgPageIndicator);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new AboutKiKiPagerAdapter(getContext(), 2);
        mViewPager.setAdapter(pagerAdapter);

        if(pageName != null && pageName.equals("Dashboard")){

            // INVISIBLE rather than GONE hides the button while keeping its space in the layout.
            btnClose.setVisibility(View.INVISIBLE);

        }else{

            btnClose.setVisibility(View.VISIBLE);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

                // position is the index of the leftmost visible page. With two pages it reads 0
                // whenever page 0 is even partly shown and becomes 1 only once page 1 fills the
                // view. Got It therefore replaces the page indicator only on the last page.
                if(position == 0){

                    imgPageIndicator.setVisibility(View.VISIBLE);
                    btnGotIt.setVisibility(View.GONE);

                } else {

                    imgPageIndicator.setVisibility(View.GONE);
                    btnGotIt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
