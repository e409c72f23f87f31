package com.ixsanex.ixsanex.view.account.profile.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileAboutFragmentController;
import com.ixsanex.ixsanex.view.support.IxsanexSupportFragment;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;

import java.text.MessageFormat;
import java.util.Calendar;

public class ProfileAboutFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = ProfileAboutFragment.class.getSimpleName();
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private TextView mLblAppName;
    private TextView mLblCopyRight;
    private TextView mLblAllRightReserved;
    private ViewGroup mViewGroupFaq;
    private ViewGroup mViewGroupTutorial;
    private TextView mLblSendDiagnosticReport;
    private ViewGroup mViewGroupTermsAndPrivacy;

    /**
     * Set from the fragment arguments; when true, rendering clicks the support row
     * programmatically.
     */
    private boolean redirectToSupport = false;

    private ProfileAboutFragmentController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container, no view is inflated and nothing below runs.
        if (container == null) {
            return null;
        }

        // The arguments must be parsed before renderViewData, which reads redirectToSupport.
        parsingBundleData();

        View view = inflater.inflate(R.layout.profile_about, container, false);

        initController();

        initView(view);

        // Listeners must be set before renderViewData, because the support redirect there uses
        // performClick and would do nothing without a listener.
        initOnClickListener();

        renderViewData();

        return view;
    }

    private void parsingBundleData() {
        if (getArguments() != null) {
            redirectToSupport = getArguments().getBoolean("REDIRECT_TO_SUPPORT", false);
        }
    }

    private void initController() {
        // Each override calls super first, then navigates only while the fragment still has an
        // activity, since these callbacks may come after the fragment is detached.
        controller = new ProfileAboutFragmentController() {
            @Override
            public void goToTutorialPage() {
                super.goToTutorialPage();

                if (ProfileAboutFragment.this.getActivity() != null) {
                    ViewUtils.addFragment(
                            ProfileAboutFragment.this.getActivity(),
                            R.id.frame_home_member_content,
                            new ProfileAboutTutorialFragment(),
                            ProfileAboutTutorialFragment.LOG_TAG,
                            false,
                            null);
                }
            }

            @Override
            public void goToTutorialTrackerPage() {
                super.goToTutorialTrackerPage();

                if (ProfileAboutFragment.this.getActivity() != null) {
                    // The app-resume flag in the shared cache is cleared before TutorialActivity
                    // is launched, with a flag marking that it was opened from the profile.
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    // The tracker tutorial passes getStrideType(false); the scale tutorial below
                    // passes true.
                    bundle.putInt("STRIDE_TYPE", GeneralUtil.getStrideType(false));
                    ViewUtils.switchActivity(ProfileAboutFragment.this.getActivity(), TutorialActivity.class, false, bundle);
                }
            }

            @Override
            public void goToTutorialScalePage() {
                super.goToTutorialScalePage();
                if (ProfileAboutFragment.this.getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    bundle.putInt("STRIDE_TYPE", GeneralUtil.getStrideType(true));
                    ViewUtils.switchActivity(ProfileAboutFragment.this.getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        };
    }

    private void renderViewData() {
        // This stays empty if there is no activity or the package lookup fails, so the label
        // becomes the app name followed by a single space.
        String appVersion = "";
        if (getActivity() != null) {
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String appName = getString(R.string.app_name);
        mLblAppName.setText(appName + " " + appVersion);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year is passed as a String because MessageFormat would otherwise format the int as a
        // number and insert a thousands separator.
        mLblCopyRight.setText(MessageFormat.format(getString(R.string.app_copyright), String.valueOf(year)));
        mLblAllRightReserved.setText(getString(R.string.app_all_right_reserved));
        mLblHeaderTitle.setText(getString(R.string.profile_about_title));

        if (redirectToSupport) {
            // Opens the support fragment right away for callers that asked to go straight to
            // support.
            mLblSendDiagnosticReport.performClick();
        }
    }

    private void initOnClickListener() {
        mViewGroupFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFaqPage();
            }
        });
        mViewGroupTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToTutorialPage();
            }
        });
        mViewGroupTermsAndPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ViewUtils.addFragment(
                            getActivity(),
                            R.id.frame_home_member_content,
                            new ProfileAboutTermFragment(),
                            ProfileAboutTermFragment.LOG_TAG,
                            false,
                            null);
                }
            }
        });
        mLblSendDiagnosticReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ViewUtils.addFragment(
                            getActivity(),
                            R.id.frame_home_member_content,
                            new IxsanexSupportFragment(),
                            IxsanexSupportFragment.LOG_TAG,
                            false,
                            null);
                }
            }
        });
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back removes this fragment from the back stack, returning to whatever it was
                // added over.
                popBackStack();
            }
        });
    }

    private void initView(View view) {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        mLblAppName = view.findViewById(R.id.lblAppName);
        mLblCopyRight = view.findViewById(R.id.lblCopyRight);
        mLblAllRightReserved = view.findViewById(R.id.lblAllRightReserved);
        mViewGroupFaq = view.findViewById(R.id.viewGroupFaq);
        mViewGroupTutorial = view.findViewById(R.id.viewGroupTutorial);
        mViewGroupTermsAndPrivacy = view.findViewById(R.id.viewGroupTermsAndPrivacy);
        mLblSendDiagnosticReport = view.findViewById(R.id.lblSendDiagnosticReport);
    }

    /**
     * Does nothing without an activity. Otherwise it opens the controller's support URI in
     * whatever app handles ACTION_VIEW and plays the slide-in transition.
     */
    private void goToFaqPage() {
        if (getActivity() != null) {
            Uri uri = controller.generateSupportURL();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Public entry point for the tutorial row; it hands navigation to the controller.
     */
    public void goToTutorialPage() {
        controller.toTutorialPage();
    }
}
