/*
 * Builds its dialog by hand. onCreateDialog inflates the layout, initView looks up the four views,
 * and renderViewData fills the texts, wires the button and creates the full-screen translucent
 * Dialog that onCreateDialog then returns. The dialog field is set only inside renderViewData, so
 * that call must come before the return or a null dialog would be handed back. The
 * moderate-intensity text depends on the cached tracker model.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;

/**
 * Full-screen pop-up that explains intensity minutes (what counts as moderate and as vigorous
 * activity); its OK button closes it.
 */
public class DialogIntensityMinsInfo extends IxsanexBaseDialogFragmentNative {

    private Dialog dialog;
    private TextView lblIntensityMinsDesc;
    private TextView lblModerateIntensity;
    private TextView lblVigorousIntensity;
    private RelativeLayout btnOk;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root layout's own layout parameters are
        // not applied. getActivity must be non-null, which holds while the fragment is attached.
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_intensity_mins_info, null);

        initView(mView);
        renderViewData(mView);

        return dialog;
    }

    private void initView(View mView) {
        lblIntensityMinsDesc = mView.findViewById(R.id.intensitymins_desc);
        lblModerateIntensity = mView.findViewById(R.id.moderate_intensity_label);
        lblVigorousIntensity = mView.findViewById(R.id.vigorous_intensity_label);
        btnOk = mView.findViewById(R.id.btnBgOk);
    }

    private void renderViewData(View mView) {
        // All three texts come from string resources and are turned into styled text by
        // GeneralUtil.fromHtml.
        lblIntensityMinsDesc.setText(GeneralUtil.fromHtml(getString(R.string.lbl_intensity_minutes_popup_info)));

        // Spark and Spark Plus trackers have their own moderate-intensity wording.
        if (IxsanexCache.getInstance().isSparkTracker() || IxsanexCache.getInstance().isSparkPlusTracker()) {
            lblModerateIntensity.setText(GeneralUtil.fromHtml(getString(R.string.lbl_moderate_intensity_spark)));
        } else {
            lblModerateIntensity.setText(GeneralUtil.fromHtml(getString(R.string.lbl_moderate_intensity)));
        }
        lblVigorousIntensity.setText(GeneralUtil.fromHtml(getString(R.string.lbl_vigorous_intensity)));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss closes the dialog through the DialogFragment, which also removes the
                // fragment.
                dismiss();
            }
        });

        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        WindowManager.LayoutParams winParams = dialog.getWindow().getAttributes();
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
