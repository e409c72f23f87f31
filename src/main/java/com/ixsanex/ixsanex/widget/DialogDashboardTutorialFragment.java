/*
 * Builds a full-screen tutorial dialog for one dashboard item type, such as heart rate, steps,
 * calories or weight. onCreateDialog reads the type and any per-type numbers from the arguments.
 * initView then picks one of three layouts (general, calories or weight), binds its views and
 * fills in the numbers. rendeViewData sets the title, message, header background, icon and beta
 * label from per-type switches. Last, initOnClickListener wires the close button. The order
 * matters: rendeViewData uses views that initView binds, and it also looks up the close button
 * that initOnClickListener needs.
 */
package com.ixsanex.ixsanex.widget;

import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;

import java.io.InputStream;

public class DialogDashboardTutorialFragment extends IxsanexBaseDialogFragmentNative {
    public static final String LOG_TAG = DialogDashboardTutorialFragment.class.getSimpleName();

    /**
     * Argument keys. DASHBOARD_TYPE holds a UserGoalsType ordinal. The calorie keys are read only
     * for Calories, and the weight keys only for Weight. GET_BGM_DATA is not read anywhere in this
     * class.
     */
    public static final String DASHBOARD_TYPE = "DASHBOARD_TYPE";
    public static final String CALORIES_BMR = "CALORIES_BMR";
    public static final String CALORIES_ACTIVE = "CALORIES_ACTIVE";
    public static final String CALORIES_ACTIVE_GOAL = "CALORIES_ACTIVE_GOAL";
    public static final String WEIGHT_GOAL_DIFF = "WEIGHT_GOAL_DIFF";
    public static final String IS_WEIGHT_GAIN = "IS_WEIGHT_GAIN";
    public static final String GET_BGM_DATA = "GET_BGM_DATA";

    /**
     * Created when the class loads and returned by getInstance. All callers share this one object,
     * so fields set by an earlier showing stay until the next handlingBundle call overwrites them.
     */
    private static DialogDashboardTutorialFragment instance = new DialogDashboardTutorialFragment();

    private TextView mLblDialogTitle;
    private TextView mLblDialogContent;
    private RelativeLayout mTutorialTop, mTutorialTop1;
    private ImageView mTutorialIcon;
    private View view;
    private TextView lblBeta;

    /// for weight
    private TextView mlblDialogContent, mBtnFindOutMore, mlblDialogWeight, mlblDialogWeightContent, mlblDialogWeightGain;

    /// For calories
    private TextView mActiveCal, mActiveGoal, mBmrCal, mBmrGoal;
    private RelativeLayout mCloseBtnView;
    /**
     * Signed goal difference shown with one decimal; it is read only when the type is Weight.
     */
    private float weightGoalDiff;
    private boolean isGain;


    private UserGoalsType mDashboardType;
    private String mTitle = "";
    private String mContent = "";
    /**
     * A value of -1 in both calorie fields selects the general layout instead of the calorie
     * breakdown.
     */
    private float bmrCal = 0, activeCal = 0;
    private int bmrGoal = 0, activeGoal = 0;
    private ConfigFeatureManager manager;

    public static DialogDashboardTutorialFragment getInstance() {
        return instance;
    }

    /**
     * Reads the dashboard type and the numbers that type needs. Arguments must be present, because
     * initView and rendeViewData dereference mDashboardType.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            // The argument is an ordinal. A missing key reads as 0, which selects the first
            // UserGoalsType constant. Any value outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            mDashboardType = UserGoalsType.values()[bundle.getInt(DASHBOARD_TYPE)];
            if (mDashboardType.equals(UserGoalsType.Calories)) {
                bmrCal = bundle.getFloat(CALORIES_BMR);
                activeCal = bundle.getFloat(CALORIES_ACTIVE);
                activeGoal = bundle.getInt(CALORIES_ACTIVE_GOAL);
                // The BMR goal comes from GeneralUtil, not from the arguments. The burned BMR and
                // active calories and the active goal come from the bundle.
                bmrGoal = GeneralUtil.getInstance().getBMR();
            } else if (mDashboardType.equals(UserGoalsType.Weight)) {
                weightGoalDiff = bundle.getFloat(WEIGHT_GOAL_DIFF);
                isGain = bundle.getBoolean(IS_WEIGHT_GAIN);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        GeneralUtil.log(DialogDashboardTutorialFragment.class, LOG_TAG, "Tutorial Frag Created");
        // Get field from view
        handlingBundle(getArguments());
        initView(inflater);

        // render
        rendeViewData(view);
        initOnClickListener();
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        return dialog;
    }

    /**
     * Needs mCloseBtnView, which rendeViewData assigns, so it has to run after rendeViewData.
     */
    private void initOnClickListener() {
        mCloseBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Every layout must contain the title, content, tutorialTop, tutorialIcon and closeBtnView
     * ids, because these are used for every type. Title and message both pass through
     * GeneralUtil.fromHtml, so HTML markup in the string resources is rendered.
     */
    private void rendeViewData(View view) {
        mLblDialogTitle.setText(GeneralUtil.fromHtml(getTitle(mDashboardType)));
        mLblDialogContent.setText(GeneralUtil.fromHtml(getMessage(mDashboardType)));
        mTutorialTop.setBackgroundResource(getBgResourceId(mDashboardType));
        mTutorialIcon.setImageBitmap(getTutorialIconImg(mDashboardType));
        mCloseBtnView = (RelativeLayout) view.findViewById(R.id.closeBtnView);
        mCloseBtnView.setClickable(true);
        // A new ConfigFeatureManager is created on each render and is used only to check whether
        // the blood glucose beta label is enabled.
        manager = new ConfigFeatureManager("https://live.vendor.example/api");
        // Applies only to BloodGlucose when the cache reports a Glo tracker. Enabled shows the
        // beta title, disabled clears the label, and in other cases the layout's text is left.
        // lblBeta is bound because BloodGlucose always takes initView's general-layout branch.
        if (mDashboardType.equals(UserGoalsType.BloodGlucose) && manager.enableGloBeta() && IxsanexCache.getInstance().isGloTracker())
            lblBeta.setText(getText(R.string.title_glo_beta));
        else if (mDashboardType.equals(UserGoalsType.BloodGlucose) && !manager.enableGloBeta() && IxsanexCache.getInstance().isGloTracker())
            lblBeta.setText("");
    }

    /**
     * Assigns view, which onCreateDialog later sets as the dialog content. Calories and Weight get
     * their own layouts unless the calorie sentinel applies; every other type uses the general
     * layout.
     */
    private void initView(LayoutInflater inflater) {
        if (mDashboardType.equals(UserGoalsType.Calories)) {
            // Both values must equal -1 to fall back. If only one is -1, the calorie layout is
            // still used and shows "-1".
            if (activeCal == -1 && bmrCal == -1) {
                view = inflater.inflate(R.layout.dialog_dashboard_tutorial_general, null);
                lblBeta = (TextView) view.findViewById(R.id.lblBeta);
            } else {
                view = inflater.inflate(R.layout.dialog_dashboard_tutorial_calories, null);
                mActiveCal = (TextView) view.findViewById(R.id.lblContentActiveCal);
                mActiveGoal = (TextView) view.findViewById(R.id.lblActiveGoal);
                mBmrCal = (TextView) view.findViewById(R.id.lblContentBMRCal);
                mBmrGoal = (TextView) view.findViewById(R.id.lblBmrGoal);
                // "%,.0f" rounds to a whole number with locale grouping. For example, 1234.6 in an
                // English locale becomes "1,235", followed by a space and the calories label.
                String lblActiveCal = String.format("%,.0f", activeCal) + " " + getActivity().getString(R.string.dashboard_item_calories);
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mActiveCal, lblActiveCal, 0.84f);
                // Goals are shown as a slash and the integer, e.g. an active goal of 500 gives
                // "/500".
                mActiveGoal.setText("/" + activeGoal);
                String lblBmrCal = String.format("%,.0f", bmrCal) + " " + getActivity().getString(R.string.dashboard_item_calories);
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mBmrCal, lblBmrCal, 0.84f);
                mBmrGoal.setText("/" + bmrGoal);
            }
        } else if (mDashboardType.equals(UserGoalsType.Weight)) {
            view = inflater.inflate(R.layout.dialog_dashboard_tutorial_weight, null);
            mlblDialogContent = (TextView) view.findViewById(R.id.lblDialogFooterContent);
            mBtnFindOutMore = (TextView) view.findViewById(R.id.lblFindOutMoreBtn);
            mlblDialogWeight = (TextView) view.findViewById(R.id.lblDialogWeight);
            mlblDialogWeightContent = (TextView) view.findViewById(R.id.lblDialogWeightContent);
            mlblDialogWeightGain = (TextView) view.findViewById(R.id.lblDialogWeightGain);
            // The weight layout's footer text is hidden for every weight tutorial.
            mlblDialogContent.setVisibility(View.GONE);


            // Rebuilds the button's existing text as a SpannableString so an UnderlineSpan can
            // cover its full length, from index 0 to length.
            SpannableString mbtnText = new SpannableString(mBtnFindOutMore.getText().toString());
            mbtnText.setSpan(new UnderlineSpan(), 0, mbtnText.length(), 0);
            mBtnFindOutMore.setText(mbtnText);
            mBtnFindOutMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link in whatever activity handles ACTION_VIEW, then applies the
                    // slide-in-right and slide-out-left transition to the host activity.
                    Uri link = Uri.parse("https://live.vendor.example/link?p=shop");
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, link);
                    startActivity(webIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            String weightValue;
            // The unit is compared case-insensitively with "kg". Any other unit string gets the lb
            // label. For example, 2.5 with "KG" becomes "2.5" followed by a space and the kg
            // string.
            if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                weightValue = String.format("%.1f", weightGoalDiff) + " " + getString(R.string.kg);
            } else {
                weightValue = String.format("%.1f", weightGoalDiff) + " " + getString(R.string.lb);
            }
            // A stored weight goal of 0 hides the goal figure, the gain/lose label and the info
            // text. Any other goal shows all three.
            if (IxsanexCache.getInstance().getIxsanexUser().getWeightGoal().floatValue() == 0) {
                mlblDialogWeightGain.setVisibility(View.GONE);
                mlblDialogWeight.setVisibility(View.GONE);
                mlblDialogWeightContent.setVisibility(View.GONE);
            } else {
                mlblDialogWeightGain.setVisibility(View.VISIBLE);
                mlblDialogWeight.setVisibility(View.VISIBLE);
                mlblDialogWeightContent.setVisibility(View.VISIBLE);

                // weightValue is used only in this branch, and the gain or lose wording is chosen
                // from the IS_WEIGHT_GAIN argument.
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mlblDialogWeight, weightValue, 1.0f);
                if (isGain) {
                    mlblDialogWeightGain.setText(getString(R.string.dashboard_tutorial_weight_gain));
                } else {
                    mlblDialogWeightGain.setText(getString(R.string.dashboard_tutorial_weight_lose));
                }
                mlblDialogWeightContent.setText(getString(R.string.dashboard_tutorial_weight_info));
                mlblDialogWeightContent.setVisibility(View.VISIBLE);
            }
        } else {
            view = inflater.inflate(R.layout.dialog_dashboard_tutorial_general, null);
            lblBeta = (TextView) view.findViewById(R.id.lblBeta);
        }
        // These lookups run after every branch, so each of the three layouts must provide these
        // ids.
        mLblDialogTitle = (TextView) view.findViewById(R.id.lblDialogTitle);
        mLblDialogContent = (TextView) view.findViewById(R.id.lblDialogContent);
        mTutorialTop = (RelativeLayout) view.findViewById(R.id.tutorialTop);
        mTutorialIcon = (ImageView) view.findViewById(R.id.tutorialIcon);
    }

    /**
     * Maps the type to its title string. A type with no case here returns an empty string.
     */
    private String getTitle(UserGoalsType mDashboardType) {
        String title = "";
        switch (mDashboardType) {
            case HR: {
                // For HR, the all-day heart rate title is used when the cache reports a Spur Plus
                // device; otherwise the resting heart rate label is used.
                if (IxsanexCache.getInstance().isSpurPlus())
                    title = getString(R.string.all_day_hr_title);
                else
                    title = getString(R.string.resting_heart_rate_lbl);
                break;
            }
            case WORKOUT: {
                title = getString(R.string.activity_workout);
                break;
            }
            case Steps: {
                title = getString(R.string.dashboard_tutorial_steps_title);
                break;
            }
            case Calories: {
                title = getString(R.string.dashboard_tutorial_cal_title);
                break;
            }
            case ActivityTime: {
                title = getString(R.string.dashboard_tutorial_active_time_title);
                break;
            }
            case Distance: {
                title = getString(R.string.dashboard_tutorial_distance_title);
                break;
            }
            case Weight: {
                title = getString(R.string.dashboard_tutorial_weight_title);
                break;
            }
            case BloodGlucose: {
                title = getString(R.string.dashboard_tutorial_blood_glucose_measurement_title);
                break;
            }
            case SleepTime: {
                title = getString(R.string.dashboard_tutorial_sleep_title);
                break;
            }
            case VO2MAX: {
                title = getString(R.string.dashboard_tutorial_vo2max_title);
                break;
            }
            case IntensityMinutes: {
                title = getString(R.string.dashboard_tutorial_intensity_min_title);
                break;
            }
            case HLS: {
                title = getString(R.string.dashboard_tutorial_hls_title);
                break;
            }
        }


        return title;
    }

    private String getMessage(UserGoalsType mDashboardType) {
        String message = "";

        // Both device flags are read once up front. HR depends on isSpurPlus and WORKOUT on
        // isSPUR, and every other listed type has a single message. A type with no case returns an
        // empty string.
        boolean isSPUR = IxsanexCache.getInstance().isSpur();
        boolean isSpurPlus = IxsanexCache.getInstance().isSpurPlus();
        switch (mDashboardType) {
            case HR: {
                if (isSpurPlus)
                    message = getString(R.string.all_day_hr_tutorial);
                else
                    message = getString(R.string.hr_tutorial);
                break;
            }
            case WORKOUT: {
                if (isSPUR)
                    message = getString(R.string.workout_spur_tutorial);
                else
                    message = getString(R.string.workout_tutorial);
                break;
            }
            case Steps: {
                message = getString(R.string.dashboard_tutorial_steps_message);
                break;
            }
            case Calories: {
                message = getString(R.string.dashboard_tutorial_cal_message);
                break;
            }
            case ActivityTime: {
                message = getString(R.string.dashboard_tutorial_active_time_message);
                break;
            }
            case Distance: {
                message = getString(R.string.dashboard_tutorial_distance_message);
                break;
            }
            case Weight: {
                message = getString(R.string.dashboard_tutorial_weight_message);
                break;
            }
            case BloodGlucose: {
                message = getString(R.string.dashboard_tutorial_blood_glucose_measurement_message);
                break;
            }
            case SleepTime: {
                message = getString(R.string.dashboard_tutorial_sleep_message);
                break;
            }
            case VO2MAX: {
                message = getString(R.string.dashboard_tutorial_vo2max_message);
                break;
            }
            case IntensityMinutes: {
                message = getString(R.string.dashboard_tutorial_intensity_min_message);
                break;
            }
            case HLS: {
                message = getString(R.string.dashboard_tutorial_hls_message);
                break;
            }
        }

        return message;
    }

    /**
     * Resolves the header drawable by name at runtime through getIdentifier, which returns 0 when
     * the name does not exist. The result is also 0 for a type with no case. setBackgroundResource
     * treats 0 as removing the background.
     */
    private int getBgResourceId(UserGoalsType mDashboardType) {
        int resID = 0;

        switch (mDashboardType) {
            case HR: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_hr_top", "drawable", getActivity().getPackageName());
                break;
            }
            case WORKOUT: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_workout_top", "drawable", getActivity().getPackageName());
                break;
            }
            case Steps: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_steps_top", "drawable", getActivity().getPackageName());
                break;
            }
            case Calories: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_calories_top", "drawable", getActivity().getPackageName());
                break;
            }
            case ActivityTime: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_active_time_top", "drawable", getActivity().getPackageName());
                break;
            }
            case Distance: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_distance_top", "drawable", getActivity().getPackageName());
                break;
            }
            case Weight: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_weight_top", "drawable", getActivity().getPackageName());
                break;
            }
            case BloodGlucose: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_blood_glucose_measurement_top", "drawable", getActivity().getPackageName());
                break;
            }
            case SleepTime: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_sleep_top", "drawable", getActivity().getPackageName());
                break;
            }
            case VO2MAX: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_vo2max_top", "drawable", getActivity().getPackageName());
                break;
            }
            case IntensityMinutes: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_intensity_min_top", "drawable", getActivity().getPackageName());
                break;
            }
            case HLS: {
                resID = getActivity().getResources().getIdentifier("dialog_dashboard_tutorial_hls_top", "drawable", getActivity().getPackageName());
                break;
            }
        }
        return resID;
    }

    /**
     * Opens the per-type drawable as a raw stream and decodes it with BitmapFactory. A type with
     * no case leaves the stream null, and the result is then passed to setImageBitmap as is.
     */
    private Bitmap getTutorialIconImg(UserGoalsType mDashboardType) {
        Bitmap mIcon = null;
        InputStream inputStream = null;
        switch (mDashboardType) {
            case HR: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.hr_pop);
                break;
            }
            case WORKOUT: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.workout_pop);
                break;
            }
            case Steps: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.steps_pop);
                break;
            }
            case Calories: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.cal_pop);
                break;
            }
            case ActivityTime: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.active_pop);
                break;
            }
            case Distance: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.dist_pop);
                break;
            }
            case Weight: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.weight_pop);
                break;
            }
            case BloodGlucose: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.bgm_icon_popup);
                break;
            }
            case SleepTime: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.sleep_pop);
                break;
            }
            case VO2MAX: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.icon_popup_vo2max);
                break;
            }
            case IntensityMinutes: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.icon_popup_intensitymins);
                break;
            }
            case HLS: {
                inputStream = getActivity().getResources().openRawResource(R.drawable.hls_white_icon);
                break;
            }
        }//end switch
        mIcon = BitmapFactory.decodeStream(inputStream);
        return mIcon;
    }

}
