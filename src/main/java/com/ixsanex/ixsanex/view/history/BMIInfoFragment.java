/*
 * Shows a dialog that places the user's BMI on a four-band scale. setArguments stores the BMI
 * before the dialog is built. onCreateDialog inflates the layout, has initView find the label and
 * OK button, then has renderViewData fill them in and create the Dialog it returns. calculatePixel
 * maps the BMI to a horizontal dp offset inside its band and also sets the band's background on
 * the label.
 */
package com.ixsanex.ixsanex.view.history;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;
import com.ixsanex.ixsanex.widget.TextViewCustomFontType;

import java.text.MessageFormat;

/*
 * BMI just Details
 *
 */

public class BMIInfoFragment extends IxsanexBaseDialogFragmentNative {

    public static final String BMI_PARAM = "BMI_PARAM";
    private String TAG = BMIInfoFragment.class.getSimpleName();
    private Dialog dialog;
    private TextViewCustomFontType bmiTv;
    private float bmi;
    /**
     * Horizontal dp positions of the scale marks; together with the BMI bounds below they pair up
     * as 30↔0, 67↔18.5, 153↔24, 203↔28 and 255↔40.
     */
    private float minLimitDp = 30;
    private float firstQuarterDp = 67;
    private float secondQuarterDp = 153;
    private float thirdQuarterDp = 203;
    private float maxLimitDp = 255;


    /**
     * BMI boundaries between the light, average, heavy and obese bands; calculatePixel
     * interpolates between adjacent pairs.
     */
    private float bmiLightBoundary = 18.5f;
    private float bmiAverageBoundary = 24.0f;
    private float bmiHeavyBoundary = 28.0f;
    private float maxBMI = 40.0f;

    private RelativeLayout btnOk;

    @Override
    public void setArguments(Bundle args) {
        // Passes the bundle to the superclass so it is kept across recreation, then reads the BMI value.
        super.setArguments(args);
        bmi = args.getFloat(BMI_PARAM);
    }

    /**
     * initView must run first because renderViewData uses the label and button, and renderViewData
     * creates the dialog field that is returned here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_bmi_info_fragment, null);

        initView(mView);

        renderViewData(mView);

        return dialog;
    }

    private void renderViewData(View mView) {
        final RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams)bmiTv.getLayoutParams();

        // Shows at most one decimal place, e.g. 21.37 is displayed as "21.4" and 22.0 as "22".
        bmiTv.setText(MessageFormat.format("{0,number,#.#}", bmi));

        GeneralUtil.log(BMIInfoFragment.class, TAG, "BMI: "+ bmi);

        float pixel = calculatePixel();

        GeneralUtil.log(BMIInfoFragment.class, TAG, "Margin: "+(int)pixel);

        // Converts dp to pixels with rounding: at density 2.0 an offset of 106.09 dp becomes
        // (int)(212.18 + 0.5) = 212 px.
        int px = (int) (pixel * getResources().getDisplayMetrics().density + 0.5f);

        params.leftMargin = px;
        bmiTv.setLayoutParams(params);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The translucent, title-less theme lets the inflated layout draw its own backdrop, and
        // the window attributes are set to match the parent in both directions.
        dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        WindowManager.LayoutParams winParams = dialog.getWindow().getAttributes();
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initView(View mView) {
        bmiTv = (TextViewCustomFontType) mView.findViewById(R.id.bmi_value);
        btnOk = (RelativeLayout) mView.findViewById(R.id.btnBgOk);
    }

    // Calculate pixel for BMI value
    private float calculatePixel() {
        float minLimit; // upper BMI bound of the range
        float maxLimit; // lower BMI bound of the range
        float normalPixel;
        float from; // dp at the lower bound
        float to; // dp at the upper bound
        // Picks the band holding the BMI, with each lower bound inclusive; the last branch covers
        // 28 and above.
        if (bmi < bmiLightBoundary) {
            minLimit = bmiLightBoundary;
            maxLimit = 0;
            from = minLimitDp;
            to = firstQuarterDp;


            bmiTv.setBackground(GeneralUtil.getDrawable(R.drawable.blue_light_tab, getActivity()));
        } else if ((bmi >= bmiLightBoundary) && (bmi < bmiAverageBoundary)) {
            minLimit = bmiAverageBoundary;
            maxLimit = bmiLightBoundary;
            from = firstQuarterDp;
            to = secondQuarterDp;

            bmiTv.setBackground(GeneralUtil.getDrawable(R.drawable.green_average_tab, getActivity()));

        } else if ((bmi >= bmiAverageBoundary) && (bmi < bmiHeavyBoundary)) {
            minLimit = bmiHeavyBoundary;
            maxLimit = bmiAverageBoundary;
            from = secondQuarterDp;
            to = thirdQuarterDp;

            bmiTv.setBackground(GeneralUtil.getDrawable(R.drawable.yellow_heavy_tab, getActivity()));

        } else {
            minLimit = maxBMI;
            maxLimit = bmiHeavyBoundary;
            from = thirdQuarterDp;
            to = maxLimitDp;

            bmiTv.setBackground(GeneralUtil.getDrawable(R.drawable.red_obese_tab, getActivity()));
        }

        // Linear interpolation across the band, e.g. BMI 21 in the 18.5–24 band gives 67·(3/5.5) +
        // 153·(2.5/5.5) ≈ 36.55 + 69.55 = 106.09 dp.
        normalPixel = from * ((minLimit - bmi) / (minLimit - maxLimit)) +
                to * ((bmi - maxLimit) / (minLimit - maxLimit));

        return normalPixel;
    }
}
