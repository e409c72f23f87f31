/*
 * Runs the tutorial for one device type as a swipeable pager of fragments. onCreate reads the
 * device ordinal and the profile flag from the intent, then counts the pages by probing string
 * resources, and the pager adapter reads that count. The adapter builds each page fragment from
 * the same ordinal, flag and page index. The Next button and the back key move through the pages;
 * past the last page, finishTutorial either closes the screen or opens the member home screen.
 */
package com.ixsanex.ixsanex.view.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.tutorial.fragment.TutorialFragmentIxsanex;

/**
 * Pages through the tutorial of one device type (STRIDE_TYPE, a SELECTED_DEVICE_TYPE ordinal),
 * one TutorialFragmentIxsanex a page. Opened from the profile (COME_FROM_PROFILE) it closes at the
 * end; opened at the end of a device setup it goes on to the member home screen.
 */
public class TutorialActivity extends IxsanexBaseActivity {

    public static final String STRIDE_TYPE = "STRIDE_TYPE";
    public static final String FRAGMENT_STRIDE_TUTORIAL_PAGE = "FRAGMENT_STRIDE_TUTORIAL_PAGE";

    private int mStrideType;
    private boolean isComeFromProfile;
    private int mPageCount;

    private ViewPager mViewPager;
    private Button mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras both fields keep their defaults: ordinal 0, the first enum constant,
            // and not from profile.
            mStrideType = extras.getInt(STRIDE_TYPE, 0);
            isComeFromProfile = extras.getBoolean(TutorialFragmentIxsanex.COME_FROM_PROFILE, false);
        }
        // This must run before the adapter is set, because getCount returns mPageCount. With no
        // matching strings the count is 0: the pager is empty, the button reads done, and Next
        // finishes at once.
        mPageCount = countPages(mStrideType);

        mViewPager = findViewById(R.id.viewPagerTutorial);
        mBtnNext = findViewById(R.id.btnTutorialNext);

        mViewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        // Keeps the button label in step when the user swipes, not only when Next is tapped.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                renderButton(position);
            }
        });
        // The first page is not reported through onPageSelected, so its label is set here.
        renderButton(0);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                // With 3 pages, positions 0 and 1 step forward and position 2 finishes.
                if (position < mPageCount - 1) {
                    mViewPager.setCurrentItem(position + 1, true);
                } else {
                    finishTutorial();
                }
            }
        });
    }

    /**
     * The pages of a device type are the "tutorial_<device>N" texts that exist, N from 0.
     */
    private int countPages(int strideType) {
        String prefix = getPagePrefix(strideType);
        int count = 0;
        // getIdentifier returns 0 for a missing resource, so counting stops at the first gap. If
        // tutorial_glo0 and tutorial_glo1 exist but tutorial_glo2 does not, the count is 2, and
        // any tutorial_glo3 is never reached.
        while (getResources().getIdentifier(prefix + count, "string", getPackageName()) != 0) {
            count++;
        }
        return count;
    }

    private String getPagePrefix(int strideType) {
        if (strideType == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal()) {
            return "tutorial_sense";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.SWIFT.ordinal()) {
            return "tutorial_stride";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS.ordinal()) {
            return "tutorial_swiftplus";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.SPUR.ordinal()) {
            return "tutorial_spur";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal()) {
            return "tutorial_spurplus";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.GLO.ordinal()) {
            return "tutorial_glo";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.SPARK.ordinal()) {
            return "tutorial_spark";
        } else if (strideType == Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal()) {
            return "tutorial_sparkplus";
        }
        // An ordinal not matched above falls back to the same prefix as SWIFT.
        return "tutorial_stride";
    }

    private void renderButton(int position) {
        mBtnNext.setText(position < mPageCount - 1 ? R.string.next : R.string.done);
    }

    private void finishTutorial() {
        if (isComeFromProfile) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            Bundle extras = new Bundle();
            // These flags are read by HomeMemberActivity to tell it the user came from the
            // tutorial.
            extras.putBoolean("FROM_LOGIN", false);
            extras.putBoolean("FROM_TUTORIAL", true);
            extras.putBoolean("FROM_MANUAL", false);
            ViewUtils.switchActivity(this, HomeMemberActivity.class, true, extras);
        }
    }

    /**
     * Back goes to the previous page. On the first page it closes a tutorial opened from the
     * profile; a setup tutorial has no way back (its back button is hidden there too).
     */
    @Override
    public void onBackPressed() {
        int position = mViewPager.getCurrentItem();
        // On the first page of a setup tutorial, back is swallowed and nothing happens.
        if (position > 0) {
            mViewPager.setCurrentItem(position - 1, true);
        } else if (isComeFromProfile) {
            super.onBackPressed();
        }
    }

    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        TutorialPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page's fragment is resumed. The state adapter may destroy
            // off-screen fragments and keep only their saved state.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each call. Everything it needs goes into its
            // arguments, so the system can rebuild it from them.
            TutorialFragmentIxsanex fragment = new TutorialFragmentIxsanex();
            Bundle args = new Bundle();
            args.putInt(STRIDE_TYPE, mStrideType);
            args.putInt(FRAGMENT_STRIDE_TUTORIAL_PAGE, position);
            args.putBoolean(TutorialFragmentIxsanex.COME_FROM_PROFILE, isComeFromProfile);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }
    }
}
