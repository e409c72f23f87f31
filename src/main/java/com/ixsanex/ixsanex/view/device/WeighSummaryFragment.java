/*
 * Shows the latest weigh-in for one account: weight, a positioned BMI marker, four
 * body-composition rows, the date and, when the user has one, a weight-goal bar. onCreateView
 * inflates the layout and then runs controller setup, argument parsing, view lookup and rendering
 * in that order, because each rendering step reads fields the earlier steps set. The BMI marker's
 * left margin comes from calculatePixel, which interpolates between fixed dp anchors set in the
 * constructor and also picks the marker background. The close button either restarts the home
 * activity or pops two back-stack entries, depending on the argument flag.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.ManualUser;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.WeighIndicatorHelper;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.controller.WeighSummaryFragmentController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.text.MessageFormat;
import java.util.Locale;

public class WeighSummaryFragment extends IxsanexBaseFragmentNative {

	public static final String LOG_TAG = "WeighSummaryFragment";

	/**
	 * Each of these four row containers holds the imageViewIcon, textViewTitle, textViewCondition
	 * and textViewValue children that handlingDefaultView fills.
	 */
	private RelativeLayout relativeLayoutBodyFat;
	private RelativeLayout relativeLayoutBodyWater;
	private RelativeLayout relativeLayoutMuscleMass;
	private RelativeLayout relativeLayoutBoneMass;
	private TextView textViewDate;
	private TextView textViewWeighValue;
	private TextView textViewBmiValue;
	private TextView textViewDisplayUnit;
	private TextView textViewName;
	private TextView textViewUserNo;
	private View viewWeightBgProgress;
	private View viewWeightProgress;
	private ImageView imageViewClose;
	private RelativeLayout relativeLayoutGoalLayout;
	private TextView textViewGoalValue;

	private WeighSummaryFragmentController weighSummaryFragmentController;
	/**
	 * Set from the fragment arguments in parsingBundleData; they keep their defaults (null and
	 * false) when no arguments were supplied.
	 */
	private String accountID;
	private ManualUser manualUser;
	private boolean isFromInitial;
	
	//region calculate the bmi increment
	private float minLimitDp;
	private float maxLimitDp;
	private float firstQuarterDp;
	private float secondQuarterDp;
	private float thirdQuarterDp;
	private float bmiLightBoundary;
	private float bmiAverageBoundary;
	private float bmiHeavyBoundary;
	private float maxBMI;

	/**
	 * Argument keys read by parsingBundleData; callers must store the account ID as a String, the
	 * user as a Parcelable and the flag as a boolean under these keys.
	 */
	public static final String TAG_ACCOUNT_ID = "TAG_ACCOUNT_ID";
	public static final String TAG_SENSE_USER = "TAG_SENSE_USER";
	public static final String TAG_FROM_INITIAL = "TAG_FROM_INITIAL";

	public WeighSummaryFragment() {
		// Each dp anchor is the marker position at a BMI boundary: BMI 0 maps to 30dp, 18.5 to
		// 67dp, 24 to 153dp, 28 to 203dp and 40 to 255dp. calculatePixel interpolates linearly
		// between neighbouring anchors.
		minLimitDp = 30; maxLimitDp = 255; firstQuarterDp = 67; secondQuarterDp = 153; thirdQuarterDp = 203;
		bmiLightBoundary = 18.5f;
		bmiAverageBoundary = 24;
		bmiHeavyBoundary = 28;
		maxBMI = 40;
	}
	//endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no parent container no view is inflated, so none of the setup or rendering below
		// runs.
		if (container == null) return null;

		View viewWeighSummaryFragment = inflater.inflate(R.layout.weigh_in_summary, container, false);

		// The controller and argument fields must be set before renderView reads them, and
		// initView must bind the widgets before any text or layout change is made.
		initController();
		parsingBundleData();
		initView(viewWeighSummaryFragment);
		renderView();

		return viewWeighSummaryFragment;
	}
	
	private void initController() {
		weighSummaryFragmentController = new WeighSummaryFragmentController() {};
	}
	
	private void parsingBundleData() {
		if (getArguments() != null) {
			accountID = getArguments().getString(TAG_ACCOUNT_ID);
			manualUser = getArguments().getParcelable(TAG_SENSE_USER);
			isFromInitial = getArguments().getBoolean(TAG_FROM_INITIAL);
		}
	}

	private void renderView() {
		renderViewData();
		initOnClickListener();
	}

	private void renderViewData() {
		// Asks the controller for history limited to one entry for this account. Every value shown
		// below comes from this single record.
		final WeightData currentItem = weighSummaryFragmentController.getWeightHistoryDataByAccountIDLimit(1, accountID);

		animateViewProgressBarTop(viewWeightBgProgress,viewWeightProgress,  currentItem);

		// The record's metabolism value is what this screen shows as BMI, formatted with one
		// decimal in the default locale.
		textViewBmiValue.setText(String.format("%.1f",currentItem.getMetabolism()));

		textViewName.setText(manualUser.getUserName());
		textViewUserNo.setText(MessageFormat.format("P{0}", manualUser.getUserNo()));

		// Each row gets a title, a value with a percent sign, a state text from
		// WeighIndicatorHelper using its "F" indicator tables, and an icon and tint color resolved
		// by resource name at runtime. The water thresholds depend on body fat, and the muscle
		// thresholds on muscle mass truncated to an int.
		handlingDefaultView(relativeLayoutBodyFat, getString(R.string.total_body_fat), MessageFormat.format("{0}%", currentItem.getBodyFat()),
				WeighIndicatorHelper.getInstance().getBodyFatState(currentItem.getBodyFat(), WeighIndicatorHelper.getInstance().
				getFatIndicatorValues("F"), getActivity()), getResources().getIdentifier("bfat_active", "drawable", MainApplication.getInstance().getPackageName()),
				getResources().getIdentifier("dashboard_color_fat", "color", MainApplication.getInstance().getPackageName()));

		handlingDefaultView(relativeLayoutBodyWater, getString(R.string.total_body_water), MessageFormat.format("{0}%", currentItem.getBodyWater()),
				WeighIndicatorHelper.getInstance().getWaterState(currentItem.getBodyWater(), WeighIndicatorHelper.getInstance().getWaterIndicatorValues(currentItem.getBodyFat(), "F"), getActivity()),
				getResources().getIdentifier("water_active", "drawable", MainApplication.getInstance().getPackageName()),
				getResources().getIdentifier("dashboard_color_water", "color", MainApplication.getInstance().getPackageName()));

		handlingDefaultView(relativeLayoutMuscleMass, getString(R.string.sense_muscle_mass_title), MessageFormat.format("{0}%", currentItem.getMuscleMass()),
				WeighIndicatorHelper.getInstance().getMuscleMassState(currentItem.getMuscleMass(), WeighIndicatorHelper.getInstance().getMuscleIndicatorValues(currentItem.getMuscleMass().intValue(), "F"), getActivity()),
				getResources().getIdentifier("muscle_active", "drawable", MainApplication.getInstance().getPackageName()),
				getResources().getIdentifier("dashboard_color_muscle", "color", MainApplication.getInstance().getPackageName()));

		// Weights are stored in kg. Only the "lbs" setting converts them to pounds for display;
		// the bone state is still computed from the stored kg values.
		if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs") ) {
			handlingDefaultView(relativeLayoutBoneMass, getString(R.string.sense_bone_mass_title), MessageFormat.format("{0}{1}",
					String.format("%.1f",GeneralUtil.convertKgToLb(currentItem.getBoneMass().floatValue())), getString(R.string.lb)),
					WeighIndicatorHelper.getInstance().getBoneState(currentItem.getBoneMass(), WeighIndicatorHelper.getInstance().getBoneIndicatorValues(currentItem.getWeight(), "F"), getActivity()),
					getResources().getIdentifier("bone_active", "drawable", MainApplication.getInstance().getPackageName()),
					getResources().getIdentifier("dashboard_color_bone", "color", MainApplication.getInstance().getPackageName()));
			textViewDisplayUnit.setText(getString(R.string.lb));
			textViewWeighValue.setText(String.format("%.1f", GeneralUtil.convertKgToLb(currentItem.getWeight().floatValue())));
		} else {
			handlingDefaultView(relativeLayoutBoneMass, getString(R.string.sense_bone_mass_title), MessageFormat.format("{0}{1}",
					String.format("%.1f",currentItem.getBoneMass()), getString(R.string.kg)),
					WeighIndicatorHelper.getInstance().getBoneState(currentItem.getBoneMass(), WeighIndicatorHelper.getInstance().getBoneIndicatorValues(currentItem.getWeight(), "F"), getActivity()),
					getResources().getIdentifier("bone_active", "drawable", MainApplication.getInstance().getPackageName()),
					getResources().getIdentifier("dashboard_color_bone", "color", MainApplication.getInstance().getPackageName()));
			textViewDisplayUnit.setText(getString(R.string.kg));
			textViewWeighValue.setText(String.format("%.1f", currentItem.getWeight()));
		}

		// The stored date is cut to its first 19 characters to match the yyyy-MM-dd'T'HH:mm:ss
		// input pattern. A time format of 1 selects a 24-hour output pattern; any other value
		// selects 12-hour with an am/pm marker.
		if (GeneralUtil.isChineseLocale()) {
			String strDate;
			if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
				strDate = GeneralUtil.convertDateFormat(currentItem.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day) + ", HH:mm", Locale.CHINESE);
			} else {
				strDate = GeneralUtil.convertDateFormat(currentItem.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day) + ", ahh:mm", Locale.CHINESE);
			}
			textViewDate.setText(GeneralUtil.validateDashboardDateChinese(strDate, getActivity()));
		} else {
			String strDate;
			if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
				strDate = GeneralUtil.convertDateFormat(currentItem.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, HH:mm");
			} else {
				strDate = GeneralUtil.convertDateFormat(currentItem.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mm a");
			}
			textViewDate.setText(GeneralUtil.validateDashboardDate(strDate, getActivity()));
		}

		// The marker uses the integer part of BMI, capped at 40. calculatePixel returns dp, which
		// is scaled by density, and 0.5 is added before truncating to int. Example: BMI 22.7
		// becomes 22 and lands in the 18.5 to 24 band, where (22-18.5)/5.5 ≈ 0.636, giving
		// 0.636×153 + 0.364×67 ≈ 121.7dp. At density 2 that is 243.45 + 0.5, which truncates to
		// 243px.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) textViewBmiValue.getLayoutParams();
		//calculate left margin based on bmi value
		float bmiValuePxToDp = 0.5f;
		float bmiWidth;
		if (currentItem.getMetabolism().intValue() > 40) {
			bmiWidth = calculatePixel(40);
		} else {
			bmiWidth = calculatePixel(currentItem.getMetabolism().intValue());
		}
		mp.leftMargin = (int) (bmiWidth * getResources().getDisplayMetrics().density + bmiValuePxToDp);
		textViewBmiValue.setLayoutParams(mp);
	}

	private void initOnClickListener() {
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the initial flow, closing starts HomeMemberActivity with FROM_MANUAL set
				// and the same user passed on. The app-resume flag in the cache is cleared before
				// switching.
				if (isFromInitial) {
					Bundle data = new Bundle();
					data.putBoolean("FROM_LOGIN", false);
					data.putBoolean("FROM_TUTORIAL", false);
					data.putBoolean("FROM_MANUAL", true);
					data.putParcelable("SENSEUSER", manualUser);

					IxsanexCache.getInstance().setAppResume(false);
					ViewUtils.switchActivity(getActivity(), HomeMemberActivity.class, true, data);
				} else {
					// Otherwise any SenseUsersFragment registered under its tag is refreshed
					// first, and then popBackStack is called twice, so one tap leaves two
					// back-stack levels.
					if (getActivity() != null) {
						Fragment sensUserFragment = getActivity().getSupportFragmentManager().findFragmentByTag(SenseUsersFragment.LOG_TAG);
						if (sensUserFragment != null && sensUserFragment instanceof SenseUsersFragment) {
							((SenseUsersFragment) sensUserFragment).refreshSenseUsers();
						}

						popBackStack();
						popBackStack();
					}
				}
			}
		});
	}

	/**
	 * The weight text is the view with id lblItemValue and the unit label is the one with id
	 * lblGoal. The goal number is shown in lblWeightGoal inside the weightMain layout.
	 */
	private void initView(View viewWeighSummaryFragment) {
		relativeLayoutBodyFat = (RelativeLayout) viewWeighSummaryFragment.findViewById(R.id.viewBodyFat);
		relativeLayoutBodyWater = (RelativeLayout) viewWeighSummaryFragment.findViewById(R.id.viewBodyWater);
		relativeLayoutMuscleMass = (RelativeLayout) viewWeighSummaryFragment.findViewById(R.id.viewMuscleMass);
		relativeLayoutBoneMass = (RelativeLayout) viewWeighSummaryFragment.findViewById(R.id.viewBoneMass);
		textViewDate = (TextView) viewWeighSummaryFragment.findViewById(R.id.textViewDate);
		textViewWeighValue = (TextView) viewWeighSummaryFragment.findViewById(R.id.lblItemValue);
		textViewDisplayUnit = (TextView)viewWeighSummaryFragment.findViewById(R.id.lblGoal);
		textViewBmiValue = (TextView) viewWeighSummaryFragment.findViewById(R.id.bmi_value);
		viewWeightProgress = viewWeighSummaryFragment.findViewById(R.id.itemViewProgressBar);
		viewWeightBgProgress = viewWeighSummaryFragment.findViewById(R.id.itemViewBgProgressBar);
		imageViewClose = (ImageView) viewWeighSummaryFragment.findViewById(R.id.imageClose);
		relativeLayoutGoalLayout = (RelativeLayout)viewWeighSummaryFragment.findViewById(R.id.weightMain);
		textViewGoalValue = (TextView)viewWeighSummaryFragment.findViewById(R.id.lblWeightGoal);
		textViewName = (TextView)viewWeighSummaryFragment.findViewById(R.id.lblUserName);
		textViewUserNo = (TextView)viewWeighSummaryFragment.findViewById(R.id.lblUserNumber);
	}

	/**
	 * Looks up the four children of the given row and sets their texts. imageIcon is a drawable
	 * resource ID and color is a color resource ID. The icon's background must be a
	 * GradientDrawable, or the cast fails.
	 */
	public void handlingDefaultView(RelativeLayout viewRelativeLayout, String textViewTitle, String textViewValue,
									String textViewCondition, int imageIcon, int color) {
		ImageView imageView = (ImageView) viewRelativeLayout.findViewById(R.id.imageViewIcon);
		TextView titleView = (TextView) viewRelativeLayout.findViewById(R.id.textViewTitle);
		TextView conditionView = (TextView) viewRelativeLayout.findViewById(R.id.textViewCondition);
		TextView valueView = (TextView) viewRelativeLayout.findViewById(R.id.textViewValue);

		titleView.setText(textViewTitle);
		conditionView.setText(textViewCondition);
		valueView.setText(textViewValue);

		GeneralUtil.setImageDrawable(getActivity(), imageIcon, imageView);
		((GradientDrawable) imageView.getBackground()).setColor(GeneralUtil.getColor(color, getActivity()));
	}

	//Calculate BMI Bar Width
	private float calculatePixel(int bmiValue)
	{
		// Finds the band that holds the BMI and interpolates linearly between that band's two dp
		// anchors. It also sets the marker background to that band's color as a side effect, so
		// textViewBmiValue must already be bound. Example: BMI 30 falls in the 28 to 40 band,
		// where (30-28)/12 ≈ 0.167, giving 0.167×255 + 0.833×203 ≈ 211.7dp with the red tab. BMI
		// 10 gives 10/18.5 ≈ 0.54, so 0.54×67 + 0.46×30 ≈ 50dp.
		float bmiViewWidth = 0;
		float bmiValues = (float) bmiValue;
		float upperBound;
		float lowerBound;

		if (bmiValues < bmiLightBoundary) {
			upperBound = bmiLightBoundary;
			lowerBound = 0;
			float bmiWidth = (bmiValues - lowerBound) / (upperBound - lowerBound);
			bmiViewWidth  = bmiWidth * firstQuarterDp + (1 - bmiWidth) * minLimitDp;
			textViewBmiValue.setBackground(GeneralUtil.getDrawable(R.drawable.blue_light_tab, getActivity()));
		}else if (bmiValues < bmiAverageBoundary) {
			upperBound = bmiAverageBoundary;
			lowerBound = bmiLightBoundary;
			float bmiWidth = (bmiValues - lowerBound) / (upperBound - lowerBound);
			bmiViewWidth  = bmiWidth * secondQuarterDp + (1 - bmiWidth) * firstQuarterDp;
			textViewBmiValue.setBackground(GeneralUtil.getDrawable(R.drawable.green_average_tab, getActivity()));
		}else if(bmiValues < bmiHeavyBoundary){
			upperBound = bmiHeavyBoundary;
			lowerBound = bmiAverageBoundary;
			float bmiWidth = (bmiValues - lowerBound) / (upperBound - lowerBound);
			bmiViewWidth  = bmiWidth * thirdQuarterDp + (1 - bmiWidth) * secondQuarterDp;
			textViewBmiValue.setBackground(GeneralUtil.getDrawable(R.drawable.yellow_heavy_tab, getActivity()));
		}else if(bmiValues >= bmiHeavyBoundary){
			upperBound = maxBMI;
			lowerBound = bmiHeavyBoundary;

			float bmiWidth = (bmiValues - lowerBound) / (upperBound - lowerBound);
			bmiViewWidth  = bmiWidth * maxLimitDp + (1 - bmiWidth) * thirdQuarterDp;
			textViewBmiValue.setBackground(GeneralUtil.getDrawable(R.drawable.red_obese_tab, getActivity()));
		}
		return bmiViewWidth;
	}

	/**
	 * The goal bar appears only when the user has a positive weight goal; otherwise the whole goal
	 * layout is hidden.
	 */
	private void animateViewProgressBarTop(final View viewBgProgressBar,final View viewProgressBar, final WeightData currentItem) {
		if(manualUser != null
				&& manualUser.getWeightGoal() != null
				&& manualUser.getWeightGoal() > 0) {
			GeneralUtil.log(WeighSummaryFragment.class, LOG_TAG, "checking weight goal: " + String.valueOf(manualUser.getWeightGoal()));
			// Posting defers the work until after layout, so getWidth reports the background bar's
			// measured width instead of 0.
			viewBgProgressBar.post(new Runnable() {
				@Override
				public void run() {
					int totalMaxWidth = viewBgProgressBar.getWidth();
					((GradientDrawable) (viewProgressBar.getBackground())).setColor(GeneralUtil.getColor(R.color.history_chart_bg_weight, getActivity()));

					// The scale passed for the bar is twice the goal, with the current weight
					// measured against it.
					int barlength = GeneralUtil.calculateViewProgressLength(totalMaxWidth
							, currentItem.getWeight()
							, (manualUser.getWeightGoal() * 2));
					relativeLayoutGoalLayout.setVisibility(View.VISIBLE);

					ResizeWidthAnimation anim = new ResizeWidthAnimation(viewProgressBar
							, barlength);
					// Over one second the progress view's width is resized from its current value
					// to barlength.
					anim.setDuration(1000);

					viewProgressBar.setVisibility(View.VISIBLE);
					viewBgProgressBar.requestLayout();
					textViewGoalValue.setText(String.valueOf(manualUser.getWeightGoal()));
					viewProgressBar.startAnimation(anim);
				}
			});
		} else {
			relativeLayoutGoalLayout.setVisibility(View.GONE);
		}
	}
}
