/*
 * Inflates the main dashboard layout, reads two boolean flags from its arguments, and hands its
 * view pager and child fragment manager to the hosting HomeMemberActivity, which fills the
 * dashboards. Swiping between pages is turned off. After loading, a set FROM_MANUAL replaces the
 * home content frame with the devices screen and stacks the sense users screen on top. Otherwise,
 * a set FROM_PAIRING replaces the frame with the profile screen and asks it to redirect to
 * support. onCreateView runs initView before renderViewData, so the pager field is set before
 * anything uses it.
 */
package com.ixsanex.ixsanex.view.dashboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.device.SenseUsersFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.CustomViewPager;

public class DashboardMainFragment extends IxsanexBaseFragmentNative {
    ////MEMBER VARIABLE
    public static final String TAG_LOG = "DashboardMainFragment";

    /**
     * Set once in initView from R.id.mainViewPager and shared with the activity's dashboard loader
     * and with callers of getViewPager.
     */
    private CustomViewPager viewPager;

    /**
     * True when the arguments carry FROM_MANUAL; this takes priority over isFromPairing in
     * renderViewData.
     */
    private boolean isFromManual;

    private boolean isFromPairing;



    public DashboardMainFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is built, so the flags are not read and renderViewData
        // never runs.
        if (container == null) {
            return null;
        }
        // Missing arguments leave both flags false, and an absent key also reads as false, so only
        // the dashboard load happens.
        if (getArguments() != null) {
            isFromManual = getArguments().getBoolean("FROM_MANUAL");
            isFromPairing = getArguments().getBoolean("FROM_PAIRING");
        }

        View view = inflater.inflate(R.layout.fragment_dasboard_main, container, false);
        initializedViewComponent(view);
        return view;
    }

    private void initializedViewComponent(View view) {
        initView(view);
        renderViewData();
    }

    private void renderViewData() {
        try {
            // Page changes can then come only from code, such as the activity's loader or a holder
            // of getViewPager, not from user swipes.
            viewPager.setPagingEnabled(false);

            /* Load dashboard*/
            GeneralUtil.log(DashboardMainFragment.class, TAG_LOG, "LoadDashBoards...");
            ((HomeMemberActivity) getActivity()).loadDashboards(viewPager, this.getChildFragmentManager(), false, null);

            // If both flags are true, only this branch runs.
            if (isFromManual) {
                DevicesFragment devicesFragment = new DevicesFragment();
                ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, devicesFragment,
                        "DEVICES_FRAGMENT", null);

                // Added on top of the devices fragment just placed in the same frame, so the sense
                // users screen shows first.
                SenseUsersFragment senseUsersFragment = new SenseUsersFragment();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, senseUsersFragment,
                        SenseUsersFragment.LOG_TAG, false, null);
            }
            else if (isFromPairing) {
                Logger.info(HomeMemberActivity.class, "Account loaded!");
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                // The flag is read by ProfileFragment from its arguments under
                // REDIRECT_TO_SUPPORT.
                bundle.putBoolean("REDIRECT_TO_SUPPORT", true);
                ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, profileFragment,
                        "PROFILE_FRAGMENT",
                        bundle);
            }
        }
        catch (Exception ex) {
            // Any exception in the load or the redirects is logged and swallowed. This includes a
            // ClassCastException when the host is not HomeMemberActivity, so any step after the
            // failure is skipped.
            GeneralUtil.log(DashboardMainFragment.class, TAG_LOG, "Some exception...");
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.mainViewPager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
