/*
 * Lists the device tutorials a user can open from the profile screen. onCreateView inflates the
 * layout, binds the views, fills in the labels and then wires the clicks. renderViewData sets the
 * FAQ label from the type of the cached current tracker, and shows or hides the Glo row from
 * Config.SUPPORT_GLO. Each device row launches TutorialActivity with a bundle that marks the
 * profile as the origin and names the device by its enum ordinal. The back button pops this
 * fragment.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;

public class ProfileAboutTutorialFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = "ProfileAboutTutorialFragment";

    private TextView lblFaq;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    /**
     * One tappable row per device tutorial; the Sense row launches the SCALE tutorial.
     */
    private ViewGroup mViewGroupSwift, mViewGroupSense, mViewGroupSwiftplus, mViewGroupSpur, mViewGroupSpurPlus, mViewGroupSpark, mViewGroupSparkPlus, mViewGroupGlo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }

        View view = inflater.inflate(R.layout.profile_about_tutorial, container, false);

        // initView must run first, because renderViewData and initOnClickListener dereference the
        // fields it assigns and would throw a NullPointerException if they were still null.
        initView(view);
        renderViewData();
        initOnClickListener();

        return view;
    }

    private void renderViewData() {
        // toUpperCase() with no argument uses the device's default locale.
        mLblHeaderTitle.setText(getString(R.string.profile_about_tutorial).toUpperCase());

        // instanceof also matches subclasses, so if these tracker types are related, a more
        // specific check has to stay ahead of a broader one. If the tracker is none of the three,
        // or null (instanceof is false for null), lblFaq keeps the text set in the layout.
        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
            lblFaq.setText(getString(R.string.ixsanex_spur));
        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SwiftPlusTracker) {
            lblFaq.setText(getString(R.string.ixsanex_stride_swift_plus));
        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SwiftTracker) {
            lblFaq.setText(getString(R.string.ixsanex_stride_swift));
        }

        // GONE, unlike INVISIBLE, removes the Glo row from the layout entirely, so it takes no
        // space and cannot be tapped.
        if(Config.SUPPORT_GLO) {
            mViewGroupGlo.setVisibility(View.VISIBLE);

        } else {
            mViewGroupGlo.setVisibility(View.GONE);
        }
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mViewGroupGlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment is detached, when getActivity() returns
                // null; in that case the tap does nothing instead of crashing. Every row listener
                // below follows the same pattern.
                if (getActivity() != null) {
                    // Every row clears the cache's app-resume flag before leaving for the tutorial
                    // screen.
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    // Only the enum's position is sent, not its name. The receiver must map it
                    // back against the same declaration order, so reordering SELECTED_DEVICE_TYPE
                    // changes which tutorial each row opens.
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.GLO.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSpurPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    // Identical to the Glo row except for the device constant; the same holds for
                    // each listener that follows.
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSpark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SPARK.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSparkPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSpur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SPUR.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSwiftplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSwift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SWIFT.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });

        mViewGroupSense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    IxsanexCache.getInstance().setAppResume(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("COME_FROM_PROFILE", true);
                    // This row's view is named Sense, but the value sent is SCALE's ordinal.
                    bundle.putInt("STRIDE_TYPE", Config.SELECTED_DEVICE_TYPE.SCALE.ordinal());
                    ViewUtils.switchActivity(getActivity(), TutorialActivity.class, false, bundle);
                }
            }
        });
    }

    /**
     * Each cast must match the widget type declared in the layout, or it throws a
     * ClassCastException. A missing id leaves the field null, and the later setText or
     * setOnClickListener calls then fail.
     */
    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        mViewGroupSwift = (ViewGroup) view.findViewById(R.id.viewGroupSwift);
        mViewGroupSense = (ViewGroup) view.findViewById(R.id.viewGroupSense);
        mViewGroupSwiftplus = (ViewGroup) view.findViewById(R.id.viewGroupSwiftplus);
        mViewGroupSpur = (ViewGroup) view.findViewById(R.id.viewGroupSpur);
        mViewGroupSpurPlus = (ViewGroup) view.findViewById(R.id.viewGroupSpurPlus);
        mViewGroupSpark = (ViewGroup) view.findViewById(R.id.viewGroupSpark);
        mViewGroupSparkPlus = (ViewGroup) view.findViewById(R.id.viewGroupSparkPlus);
        mViewGroupGlo = (ViewGroup) view.findViewById(R.id.viewGroupGlo);
        lblFaq = (TextView) view.findViewById(R.id.lblFaq);
    }
}
