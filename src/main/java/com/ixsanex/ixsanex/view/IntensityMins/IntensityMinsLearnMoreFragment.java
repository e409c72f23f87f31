/*
 * Shows a static explainer screen about intensity minutes. onCreateView inflates the layout, binds
 * its labels and fills them from string resources, then wires the back button to pop the back
 * stack. The moderate-intensity wording depends on the tracker type held in the shared cache. The
 * three minute labels show fixed sample numbers followed by the localized minutes unit.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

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

public class IntensityMinsLearnMoreFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = "com.ixsanex.ixsanex.view.IntensityMins.IntensityMinsLearnMoreFragment";

    private View mView = null;
    private TextView mLblHeaderTitle;
    private TextView mLblModerateIntensity;
    private TextView mLblVigorousIntensity;
    private ImageView mBackbtn;
    private TextView lblIntensitymins_desc;
    private TextView lblModerateMin;
    private TextView lblVigorousMin;
    private TextView lblTotalMin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container the fragment shows no UI, so inflation and all later setup
        // are skipped.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.intensitymins_learn_more_fragment, container, false);

        handlingBundle(this.getArguments());
        // initView must run before initOnClickListener, because it assigns mBackbtn, which would
        // otherwise still be null when the listener is set.
        initView();
        initOnClickListener();

        return mView;
    }

    private void handlingBundle(Bundle arguments) {
    }

    private void initOnClickListener() {

        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

    }

    /**
     * Looks up every view from mView, so it only works after inflation; it also calls
     * getActivity(), so the fragment must be attached.
     */
    private void initView() {
        mLblHeaderTitle = mView.findViewById(R.id.lblStatusBarTitle);
        lblIntensitymins_desc = (TextView) mView.findViewById(R.id.intensitymins_desc);
        mLblModerateIntensity = (TextView) mView.findViewById(R.id.moderate_intensity_label);
        mLblVigorousIntensity = (TextView) mView.findViewById(R.id.vigorous_intensity_label);
        lblModerateMin = (TextView) mView.findViewById(R.id.lblModerateMin);
        lblVigorousMin = (TextView) mView.findViewById(R.id.lblVigorousMin);
        lblTotalMin = (TextView) mView.findViewById(R.id.lblTotalMin);
        mBackbtn = mView.findViewById(R.id.img_backbutton);

        //prepare and set data
        lblIntensitymins_desc.setText(GeneralUtil.fromHtml(getActivity().getResources().getString(R.string.lbl_intensity_minutes_popup_info)));

        // Spark and Spark Plus trackers get their own moderate-intensity description, and every
        // other tracker gets the default one.
        if(IxsanexCache.getInstance().isSparkTracker() || IxsanexCache.getInstance().isSparkPlusTracker())
            mLblModerateIntensity.setText(GeneralUtil.fromHtml(getActivity().getResources().getString(R.string.lbl_moderate_intensity_spark)));
        else
            mLblModerateIntensity.setText(GeneralUtil.fromHtml(getActivity().getResources().getString(R.string.lbl_moderate_intensity)));

        mLblVigorousIntensity.setText(GeneralUtil.fromHtml(getActivity().getResources().getString(R.string.lbl_vigorous_intensity)));


        //UPDATE MIN
        lblModerateMin.setText("18 " + getActivity().getString(R.string.history_item_sleep_mins));

        lblVigorousMin.setText("10 " + getActivity().getString(R.string.history_item_sleep_mins));

        lblTotalMin.setText("38 " + getActivity().getString(R.string.history_item_sleep_mins));

    }


}
