/*
 * Shows one page of a device tutorial, choosing the image, title, body text and background by
 * device type and page index. The caller supplies both values, plus a flag saying whether the user
 * came from the profile screen, in the arguments bundle, and setArguments copies them into fields.
 * onCreateView inflates the layout, binds the views, fills them from those fields and then wires
 * the back button. Resource names are built at run time from the page index, so each device and
 * page needs matching drawable and string resources.
 */
package com.ixsanex.ixsanex.view.tutorial.fragment;

import ixsanex.app.base.server.ConfigFeatureManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentV4;

public class TutorialFragmentIxsanex extends IxsanexBaseFragmentV4{
    /**
     * Public so callers can use the same key when building the bundle; the other two keys are
     * plain literals read in setArguments and must be spelled exactly the same by the caller.
     */
    public static final String COME_FROM_PROFILE = "COME_FROM_PROFILE";

    /**
     * Compared against Config.SELECTED_DEVICE_TYPE ordinals in renderViewData; a value that
     * matches no branch leaves the layout's own image, text and background in place.
     */
    private int mStrideType = 0;
    /**
     * Zero-based page index appended to resource names; page 0 also decides whether the back
     * button is hidden.
     */
    private int mTutorialPosition = 0;
    private boolean isComeFromProfile = false;

    private ImageView mImgStrideTutorial;
    private ImageView mBtnHeaderBack;

    private TextView mLblTitle;
    private TextView mLblHeaderTitle;
    private TextView mLblContent;

    private ViewGroup mViewContainer;
    /**
     * Built in initView and read only by the GLO branch, so initView must run before
     * renderViewData.
     */
    private ConfigFeatureManager manager;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Fields are filled here, when the caller attaches the bundle, rather than read back later
        // in onCreateView; missing keys fall back to 0 or false.
        mStrideType = args.getInt("STRIDE_TYPE", 0);
        mTutorialPosition = args.getInt("FRAGMENT_STRIDE_TUTORIAL_PAGE", 0);
        isComeFromProfile = args.getBoolean(COME_FROM_PROFILE, false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.tutorial_stride_fragment, container, false);
        initializedViewComponent(vg);
        return vg;
    }

    /**
     * The order matters: initView binds every field that the next two calls dereference.
     */
    private void initializedViewComponent(ViewGroup vg){
        initView(vg);
        renderViewData();
        initOnClickListener();
    }

    private void initOnClickListener(){
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled by the base fragment.
                onBackPressed();
            }
        });
    }

    private void renderViewData(){
        if(mStrideType == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal()){
            // getIdentifier returns 0 when no resource has the built name, which leaves the image
            // empty; the string lookups in each branch pass their id to setText or getString,
            // which throw Resources.NotFoundException on id 0, so every page needs its title and
            // content strings.
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("sense_tutorial_image" + mTutorialPosition,
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_sense" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            // Content strings go through GeneralUtil.fromHtml so markup stored in them is
            // rendered, while titles, except GLO's, are set by resource id.
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_sense_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.sense_bgd_android);
            mLblHeaderTitle.setText("");
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.SWIFT.ordinal()){
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("stride_tutorial_image" + mTutorialPosition,
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_stride" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_stride_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.stride_2_bgd);
            mLblHeaderTitle.setText("");
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS.ordinal()){
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("swiftplus_tutorial_image" + mTutorialPosition,
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_swiftplus" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_swiftplus_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.turq_bgd);
            mLblHeaderTitle.setText("");
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.SPUR.ordinal()){
            // From this branch on, image names are one-based while string names stay zero-based;
            // for page 0 the image is "spur_tutorial1" but the title is "tutorial_spur0". The
            // SCALE, SWIFT and SWIFT_PLUS branches above use the index unchanged, for example
            // "sense_tutorial_image0".
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("spur_tutorial" + (mTutorialPosition + 1),
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_spur" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_spur_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.spur_setup_bgd);
            mLblHeaderTitle.setText("");
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal()){
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("spurplus_tutorial" + (mTutorialPosition + 1),
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_spurplus" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_spurplus_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.spurplus_bg);
            mLblHeaderTitle.setText("");
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.GLO.ordinal()){
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("glo_tutorial" + (mTutorialPosition + 1),
                    "drawable", getActivity().getPackageName()));
            // Unlike the other branches, the GLO title also goes through fromHtml, so markup in
            // these title strings is rendered.
            mLblTitle.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_glo" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_glo_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.glo_bg);
            // The header shows the beta title only on the second page, index 1, and only when the
            // feature manager enables it; every other case clears the header.
            if(manager.enableGloBeta() && mTutorialPosition==1) {
                mLblHeaderTitle.setText(getText(R.string.title_glo_beta));
            } else {
                mLblHeaderTitle.setText("");
            }
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.SPARK.ordinal()){
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("spark_tutorial" + (mTutorialPosition + 1),
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_spark" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_spark_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.spark_background_gradient);
            mLblHeaderTitle.setText("");
        }else if(mStrideType == Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal()){
            mImgStrideTutorial.setImageResource(getActivity().getResources().getIdentifier("sparkplus_tutorial" + (mTutorialPosition + 1),
                    "drawable", getActivity().getPackageName()));
            mLblTitle.setText(getActivity().getResources().getIdentifier("tutorial_sparkplus" + mTutorialPosition,
                    "string", getActivity().getPackageName()));
            mLblContent.setText(GeneralUtil.fromHtml(getString(getActivity().getResources().getIdentifier("tutorial_sparkplus_content" + mTutorialPosition,
                    "string", getActivity().getPackageName()))));
            mViewContainer.setBackgroundResource(R.drawable.sparkplus_bg);
            mLblHeaderTitle.setText("");
        }

        // Hidden on the first page unless the user arrived from the profile screen. Nothing sets
        // it back to visible, which is enough here because each onCreateView inflates a fresh
        // layout.
        if(mTutorialPosition == 0 && !isComeFromProfile) {
            mBtnHeaderBack.setVisibility(View.GONE);
        }
    }

    private void initView(ViewGroup vg){
        mViewContainer = (ViewGroup) vg.findViewById(R.id.viewContainerTutorialStride);
        mImgStrideTutorial = (ImageView) vg.findViewById(R.id.imgStrideTutorial);
        mLblTitle = (TextView) vg.findViewById(R.id.lblTutorialTitle);
        mLblContent = (TextView) vg.findViewById(R.id.lblTutorialContent);

        // The header views are looked up inside the container rather than the whole layout, so
        // they must be descendants of viewContainerTutorialStride or these lookups return null.
        mBtnHeaderBack = (ImageView) mViewContainer.findViewById(R.id.btnHeaderBack);

        mLblHeaderTitle = (TextView) mViewContainer.findViewById(R.id.lblHeaderTitle);
        // Created once per view creation, before renderViewData reads it in the GLO branch.
        manager = new ConfigFeatureManager("https://server.example/api");
    }

}
