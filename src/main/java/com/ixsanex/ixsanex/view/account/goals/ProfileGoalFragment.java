/*
 * Shows a screen for editing a single user goal, chosen by a UserGoalsType ordinal passed in the
 * arguments. onCreateView clones the cached user and reads that ordinal, then binds the views,
 * fills the field with the cached goal or a default, and wires the listeners and the
 * ProfileGoalController, in that order. Each edit is reformatted and capped by formatTextGoal.
 * Save and disable route the value either to the tracker first, whose callback then pushes the
 * cached user to the profile, or straight to the profile update. Every controller outcome ends by
 * hiding the loading indicator and popping this screen. Distance goals are kept in kilometres and
 * shown in miles when the user's height unit is "inch".
 */
package com.ixsanex.ixsanex.view.account.goals;

import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.CustomTypefaceSpan;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.goals.controller.ProfileGoalController;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;
import com.ixsanex.ixsanex.widget.DialogProfileItemInfoFragment;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The view fields are bound once in initView; the anonymous listeners and controller callbacks
 * below share them and mGoalType.
 */
public class ProfileGoalFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = "ProfileGoalFragment";

    private ImageView mBtnClear;
    private EditText mTxtGoal;
    private TextView mTxtUnit, mlblBmr, mlblCal, mBtnSave, mlblSetGoalInfo, mBtnDisable, mlblBmrInfo;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    /**
     * Argument key whose int value is an ordinal of UserGoalsType; mGoalType indexes
     * UserGoalsType.values() with it throughout.
     */
    public static final String GOAL_TYPE = "GOAL_TYPE";
    /**
     * Stays -1 only when getArguments() returns null; if a bundle lacks the key, Bundle.getInt
     * yields 0 instead.
     */
    private int mGoalType = -1;
    /**
     * Built last in initializedViewComponent; the click listeners read it only when clicked, so
     * creating it after they are attached is enough.
     */
    private ProfileGoalController profileGoalController;

    private void handlingBundle(Bundle bundle) {
        if (bundle != null)
            mGoalType = bundle.getInt(GOAL_TYPE);
    }

    /**
     * Starts as a clone of the cached user but is replaced by the cached instance itself in
     * onUpdateGoalsToTracker; only its height unit is read here, to pick between kilometres and
     * miles.
     */
    private IxsanexUser ixsanexUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nowhere to attach the layout, so no view is created.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile_set_general_goal, container, false);

        try {
            // The fragment works on a clone so that reading the height unit here never depends on
            // later changes to the cached user. If clone fails, ixsanexUser stays null and every
            // later unit lookup throws.
            ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Must run before initializedViewComponent, since renderViewData indexes titles and goals
        // by mGoalType.
        handlingBundle(getArguments());
        initializedViewComponent(view);
        return view;
    }

    private void initController() {
        // Anonymous subclass supplies the UI reactions to controller outcomes; each one checks
        // getActivity() so nothing touches a detached fragment.
        profileGoalController = new ProfileGoalController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                if (getActivity() != null) {
                    refreshViews();
                }
            }

            @Override
            public void onUpdateGoalsToTracker() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                            profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        }
                    });
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                }
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    showSingleButtonBasicDialog(getActivity(), new ErrorInfo(getActivity().getString(R.string.dialog_search_device_failed_title), getResources().getString(R.string.dialog_search_device_failed_content)), getResources().getString(R.string.ok));
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo error, String errorButtonText) {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    showSingleButtonBasicDialog(getActivity(), error, errorButtonText);
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorButtonText, DialogSingleButtonListener dialogSingleButtonListener) {
                super.showErrorDialog(errorInfo, errorButtonText, dialogSingleButtonListener);
                if (getActivity() != null) {
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                    refreshViews();
                }
            }

            @Override
            public void hideLoadingIndicator() {
                if (getActivity() != null) {
                    popBackStack();
                    hideLoadingIndicatorActivity(getActivity());
                }
            }
        };
    }

    /**
     * Posted to the UI thread because controller callbacks may arrive on other threads; the
     * profile screen is looked up by the tag "PROFILE_FRAGMENT" and refreshed only if found, while
     * hiding the indicator and popping always happen.
     */
    private void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                    if (fragment != null)
                        ((ProfileFragment) fragment).refreshGoalItemData();

                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                }
            });
        }
    }

    /**
     * Views must be bound before renderViewData and the listeners use them; the controller is
     * created last.
     */
    private void initializedViewComponent(View view) {
        initView(view);
        renderViewData();
        initOnClickListener();
        initController();
    }

    private void renderViewData() {
        if (getActivity() != null) {
            // Titles are indexed by ordinal minus an offset, 3 for IntensityMinutes and 5 for
            // every other type, so the array order is tied to the enum ordinals; a mismatch shows
            // the wrong title or throws IndexOutOfBoundsException.
            List<String> goalTitels = Arrays.asList(getResources().getStringArray(R.array.profile_set_goal_titles));

            if (mGoalType == UserGoalsType.IntensityMinutes.ordinal()) {
                mLblHeaderTitle.setText(goalTitels.get(mGoalType - 3));
            } else {
                mLblHeaderTitle.setText(goalTitels.get(mGoalType - 5));
            }

            // The calorie and BMR labels start hidden and are shown only by the Calories and
            // IntensityMinutes branches below.
            mlblBmr.setVisibility(View.GONE);
            mlblCal.setVisibility(View.GONE);
            SpannableString infoUnderlined = new SpannableString(mlblBmrInfo.getText().toString());
            infoUnderlined.setSpan(new UnderlineSpan(), 0, infoUnderlined.length(), 0);
            mlblBmrInfo.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            mlblBmrInfo.setText(infoUnderlined);
            // INVISIBLE keeps the label's layout space, so the screen layout does not shift
            // between goal types.
            mlblBmrInfo.setVisibility(View.INVISIBLE);
            // Cached goals are printed with pattern %,.2f, so a steps goal of 8000 becomes
            // "8,000.00", which formatTextGoal then turns into "8,000".
            String storedValue = GeneralUtil.formatString(null, "%,.2f", IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.values()[mGoalType]));
            // A distance is kept in kilometres and capped only once shown in the user's unit below.
            if (mGoalType != UserGoalsType.Distance.ordinal())
                storedValue = formatTextGoal(mGoalType, storedValue);
            mlblSetGoalInfo.setText(getString(R.string.profile_set_goal_info));

            // Both spellings of zero are checked: "0" comes from the formatted non-distance path
            // and "0.00" from the raw distance string.
            if (storedValue.equals("0")
                    || storedValue.equals("0.00")) {
                if (mGoalType == UserGoalsType.Steps.ordinal()) {
                    // Steps default of 10000 is shown as "10,000".
                    storedValue = formatTextGoal(mGoalType, Integer.toString(10000));
                } else if (mGoalType == UserGoalsType.Calories.ordinal()) {
                    // The calorie default is BMR plus 300, for example a BMR of 1600 gives
                    // "1,900"; ActivityTime has no default and keeps "0".
                    storedValue = formatTextGoal(mGoalType, Integer.toString(GeneralUtil.getInstance().getBMR() + 300));
                } else if (mGoalType == UserGoalsType.Distance.ordinal()) {
                    // The default is kept in kilometres for every unit; the display branch below
                    // converts it to miles only when the unit is exactly "inch".
                    storedValue = formatTextGoal(mGoalType, String.format("%,.2f", 6.0f));
                } else if (mGoalType == UserGoalsType.IntensityMinutes.ordinal()) {
                    // 150 is also the weekly minimum that the save button enforces for this goal.
                    storedValue = formatTextGoal(mGoalType, Integer.toString(150));
                }
            }

            GeneralUtil.log(ProfileGoalFragment.class, LOG_TAG, "Stored value: " + storedValue + ", mGoalType: " + mGoalType);

            if (mGoalType == UserGoalsType.Distance.ordinal()) {
                // The two flags occupy different bits, so adding them equals OR-ing them: a number
                // keyboard that accepts a decimal point.
                mTxtGoal.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
                String weightUnit = ixsanexUser.getHeightUnit();
                if (weightUnit != null && weightUnit.equals("inch")) {
                    // Converts the kilometre value for display and reformats it to at most two
                    // decimals, capped at 62.13 miles.
                    storedValue = formatTextGoal(mGoalType, String.format("%,.2f", GeneralUtil.convertKmToMile(Float.parseFloat(storedValue))));
                }
                mTxtGoal.setText(storedValue);
            } else if (mGoalType == UserGoalsType.Calories.ordinal()) {
                mTxtGoal.setInputType(InputType.TYPE_CLASS_NUMBER);
                mTxtGoal.setText(storedValue);
                mlblBmr.setVisibility(View.VISIBLE);
                mlblCal.setVisibility(View.VISIBLE);
                mlblBmrInfo.setVisibility(View.VISIBLE);
                int bmr = GeneralUtil.getInstance().getBMR();

                GeneralUtil.log(ProfileGoalFragment.class, LOG_TAG, "Calories: " + Integer.parseInt(storedValue.replace(",", "")));

                // Commas are stripped before parsing; a goal below the BMR is shown as 0 extra
                // calories rather than a negative number.
                int cal = Integer.parseInt(storedValue.replace(",", "")) - bmr;
                cal = cal < 0 ? 0 : cal;

                formatCaloriesLabel(getResources().getString(R.string.profile_set_goal_bmr_info), Integer.toString(bmr), mlblBmr);
                formatCaloriesLabel(getResources().getString(R.string.profile_set_goal_cal_info_start), Integer.toString(cal), mlblCal);
            } else if (mGoalType == UserGoalsType.IntensityMinutes.ordinal()) {
                mTxtGoal.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Intensity goals are weekly, so the info text is replaced and the disable button
                // is hidden, leaving no way to set this goal to zero here.
                mlblSetGoalInfo.setText(getString(R.string.profile_set_week_goal_info));
                mTxtGoal.setText(storedValue);
                mlblCal.setVisibility(View.VISIBLE);
                mlblBmrInfo.setVisibility(View.VISIBLE);

                mlblCal.setText(GeneralUtil.fromHtml(getResources().getString(R.string.lbl_intensity_minutes_recommended)));
                mlblBmrInfo.setText(GeneralUtil.fromHtml(getResources().getString(R.string.lbl_intensity_minutes_info)));
                mBtnDisable.setVisibility(View.INVISIBLE);
            } else {
                mTxtGoal.setInputType(InputType.TYPE_CLASS_NUMBER);
                mTxtGoal.setText(storedValue);
            }
            // The unit label is set after the value; getUnit returns an empty string when the
            // fragment is detached.
            mTxtUnit.setText(getUnit(UserGoalsType.values()[mGoalType]));

            mTxtGoal.requestFocus();
            // The field is focused and the keyboard forced open so the user can type at once.
            GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());

            mTxtGoal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher removes itself before setText, because setText fires the watcher
                    // again and would otherwise recurse without end.
                    mTxtGoal.removeTextChangedListener(this);
                    // Each edit is reformatted and capped, for example typing steps 123456 shows
                    // "99,999"; an empty field becomes "0".
                    if (mTxtGoal.getText().length() > 0)
                        mTxtGoal.setText(formatTextGoal(mGoalType, s.toString()));
                    else
                        mTxtGoal.setText(MessageFormat.format("{0}", Integer.valueOf(0)));

                    // Only Calories keeps its extra-calories label in step with each edit, using
                    // the same clamp at zero as renderViewData.
                    if (mGoalType == UserGoalsType.Calories.ordinal() && mTxtGoal.getText() != null && !mTxtGoal.getText().equals("")) {
                        int bmr = GeneralUtil.getInstance().getBMR();
                        int cal = Integer.parseInt(mTxtGoal.getText().toString().replace(",", "")) - bmr;
                        cal = cal < 0 ? 0 : cal;
                        formatCaloriesLabel(getResources().getString(R.string.profile_set_goal_cal_info_start), Integer.toString(cal), mlblCal);
                    }

                    // setText puts the caret at the start, so it is moved back to the end to let
                    // typing continue.
                    mTxtGoal.setSelection(mTxtGoal.getText().length());

                    // The watcher is attached again only after its own edits, so those edits do
                    // not trigger it.
                    mTxtGoal.addTextChangedListener(this);
                }
            });
        }
    }

    private void initOnClickListener() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Commas are stripped before parsing, so "1,900" reads as 1900; a field
                    // showing "0" fails the check below and shows the minimum-goal dialog.
                    float goalValue = Float.parseFloat(mTxtGoal.getText().toString().replace(",", ""));

                    if (goalValue > 0) {
                        boolean isBlocked = false;

                        if (mGoalType == UserGoalsType.Distance.ordinal()) {
                            String weightUnit = ixsanexUser.getHeightUnit();
                            // A value entered in miles is converted back so the stored distance is
                            // always in kilometres.
                            if (weightUnit != null && weightUnit.equals("inch"))
                                goalValue = GeneralUtil.convertMileToKm(goalValue);
                        } else if (mGoalType == UserGoalsType.Calories.ordinal()) {
                            int bmr = GeneralUtil.getInstance().getBMR();
                            // Calories must exceed the BMR; otherwise a dialog explains this and
                            // the field is reset to the BMR, which still fails until the user
                            // raises it.
                            if (goalValue <= bmr) {
                                showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_set_goal_cal_invalid_title), getString(R.string.dialog_set_goal_cal_invalid_message),
                                        getString(R.string.ok), null);
                                isBlocked = true;
                                mTxtGoal.setText(Integer.toString(bmr));
                            }
                        } else if (mGoalType == UserGoalsType.IntensityMinutes.ordinal()) {
                            // Below 150 weekly minutes the field is silently reset to 150 and the
                            // save stops, with no dialog.
                            if (goalValue < 150) {
                                isBlocked = true;
                                mTxtGoal.setText(Integer.toString(150));
                            }
                        }

                        GeneralUtil.log(ProfileGoalFragment.class, LOG_TAG, "isBlocked: " + isBlocked);

                        // Routing: with trackers the goal goes to the tracker first, except an
                        // IntensityMinutes goal on a SpurTracker, which goes straight to the
                        // profile; without trackers it goes to the profile when online; otherwise
                        // the no-network dialog is shown.
                        if (!isBlocked) {
                            showLoadingIndicatorActivity(getActivity());

                            if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                                if (mGoalType == UserGoalsType.IntensityMinutes.ordinal() &&
                                        IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                                    // The goal is written onto the cached user, not the clone, and
                                    // that returned user is what the profile update sends.
                                    IxsanexUser user = IxsanexCache.getInstance().setIxsanexUserGoals(IxsanexCache.getInstance().getIxsanexUser(), UserGoalsType.values()[mGoalType], goalValue);
                                    profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), user);
                                } else {
                                    profileGoalController.updateGoalsToTracker(getActivity(), UserGoalsType.values()[mGoalType], goalValue);
                                }
                            } else if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                IxsanexUser user = IxsanexCache.getInstance().setIxsanexUserGoals(IxsanexCache.getInstance().getIxsanexUser(), UserGoalsType.values()[mGoalType], goalValue);
                                profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), user);
                            } else {
                                showNoNetworkDialog(getActivity());
                            }

                            // The keyboard closes for every path that was not blocked.
                            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

                        } else {
                            // A blocked save leaves the screen open and returns focus to the
                            // corrected field.
                            mTxtGoal.requestFocus();
                            GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
                        }
                    } else {
                        showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_set_goal_min_title), getString(R.string.dialog_set_goal_min_content),
                                getString(R.string.ok), null);
                    }
                }
            }
        });

        // Disabling sends a goal of 0 through the same routing as save, but every tracker type
        // goes through the tracker path, with no SpurTracker exception.
        mBtnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    showLoadingIndicatorActivity(getActivity());
                    if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers())
                        profileGoalController.updateGoalsToTracker(getActivity(), UserGoalsType.values()[mGoalType], 0f);
                    else if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        IxsanexUser user = IxsanexCache.getInstance().setIxsanexUserGoals(IxsanexCache.getInstance().getIxsanexUser(), UserGoalsType.values()[mGoalType], 0f);
                        profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), user);
                    } else {
                        showNoNetworkDialog(getActivity());
                    }

                }
                GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
            }
        });

        // Opens an info dialog for Calories, explaining BMR, or for IntensityMinutes, showing the
        // tutorial text; other goal types open nothing.
        mlblBmrInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (mGoalType == UserGoalsType.Calories.ordinal()) {
                    bundle.putString("DIALOG_TITLE", getActivity().getString(R.string.profile_bmr_info_title));
                    bundle.putString("DIALOG_CONTENT", getActivity().getString(R.string.profile_bmr_info_content));
                    DialogProfileItemInfoFragment dialogInfo = DialogProfileItemInfoFragment.getInstance();
                    dialogInfo.setArguments(bundle);
                    dialogInfo.show(getActivity().getSupportFragmentManager(), DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
                } else if (mGoalType == UserGoalsType.IntensityMinutes.ordinal()) {
                    bundle.putString("DIALOG_TITLE", getActivity().getString(R.string.lbl_intensity_minutes));
                    // String.valueOf turns the parsed HTML into plain text, so its styling is
                    // dropped before it reaches the dialog's arguments.
                    bundle.putString("DIALOG_CONTENT", String.valueOf(GeneralUtil.fromHtml(getString(R.string.dashboard_tutorial_intensity_min_message))));
                    DialogProfileItemInfoFragment dialogInfo = DialogProfileItemInfoFragment.getInstance();
                    dialogInfo.setArguments(bundle);
                    dialogInfo.show(getActivity().getSupportFragmentManager(), DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
                }

            }
        });

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text fires the watcher, which replaces it with "0", so the field never
                // stays blank.
                mTxtGoal.setText("");
                mTxtGoal.requestFocus();
                GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
            }
        });
    }

    /**
     * Every id must exist in profile_set_general_goal, since the later methods use these fields
     * without null checks.
     */
    private void initView(View view) {
        mBtnClear = (ImageView) view.findViewById(R.id.btnClear);
        mTxtGoal = (EditText) view.findViewById(R.id.txtGoal);
        mTxtUnit = (TextView) view.findViewById(R.id.lblUnit);
        mlblBmr = (TextView) view.findViewById(R.id.lblSetBmrInfo);
        mlblCal = (TextView) view.findViewById(R.id.lblSetCalInfo);
        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
        mBtnDisable = (TextView) view.findViewById(R.id.lblDisableGoal);
        mlblBmrInfo = (TextView) view.findViewById(R.id.lblBMR);
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lbl_header_title);
        mlblSetGoalInfo = (TextView) view.findViewById(R.id.lblSetGoalInfo);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btn_back);
    }

    /**
     * Returns an empty string for empty input; otherwise the text is capped and reformatted
     * according to the goal type.
     */
    private String formatTextGoal(int goalType, String text) {

        if (text.equals(""))
            return "";
        else if (text.equals("") || text.length() != 0) {
            if (goalType == UserGoalsType.Distance.ordinal()) {
                double distance = 0;

                // get the distance in double value
                try {
                    // If parsing fails, distance stays 0 and is used that way by the cap checks
                    // below.
                    distance = Double.parseDouble(text.replace(",", ""));
                } catch (NumberFormatException e) {
                    GeneralUtil.log(ProfileGoalFragment.class,"parseDistance", "error parsing: " + text);
                }

                if (text.contains(".")) {
                    // "12." splits into only one part, so both parts become empty and parsing ""
                    // throws; the method then returns "12." unchanged so the user can keep typing
                    // decimals.
                    String dStr[] = text.split("\\.");
                    String intPart = dStr.length > 1 ? dStr[0] : "";
                    String decPart = dStr.length > 1 ? dStr[1] : "";

                    float val = 0;
                    try {
                        val = Float.parseFloat(intPart.replace(",", ""));
                    } catch (NumberFormatException e) {
                        GeneralUtil.logw("formatTextGoal", intPart + " is not a float");
                        return text;
                    }

                    // The whole-number part gets grouping separators, for example "1234" becomes
                    // "1,234".
                    intPart = String.format("%,.0f", val);

                    // Extra decimals are truncated, not rounded: "3.456" becomes "3.45".
                    if (decPart.length() > 2)
                        decPart = decPart.substring(0, 2);

                    // cap the value at 62.13 miles or 99.99 kilometres
                    String heightUnit = ixsanexUser.getHeightUnit();
                    // Any value over the limit is replaced by the limit itself, for example 150.5
                    // km becomes "99.99".
                    double max = heightUnit != null && heightUnit.equalsIgnoreCase("inch") ? 62.13 : 99.99;
                    if (distance > max)
                        text = String.format("%,.2f", max);
                    else
                        text = intPart + "." + decPart;
                } else {
                    // Whole numbers are capped the same way, so "150" in kilometres becomes
                    // "99.99" and "42" stays "42"; with a null unit the text is returned
                    // unchanged.
                    String unit = ixsanexUser.getHeightUnit();

                    if (unit != null) {
                        if (unit.equalsIgnoreCase("inch")) {
                            if (distance > 62.13)
                                text = String.format("%,.2f", 62.13);
                            else
                                text = String.format("%,.0f", distance);
                        } else {
                            if (distance > 99.99)
                                text = String.format("%,.2f", 99.99);
                            else
                                text = String.format("%,.0f", distance);
                        }
                    }
                }
            } else if (mGoalType == UserGoalsType.Calories.ordinal()) {
                float cal = Float.parseFloat(text.replace(",", ""));
                // Calories are capped at 9999 and rounded to a whole number, so "12000" becomes
                // "9,999".
                cal = cal > 9999 ? 9999 : cal;
                text = GeneralUtil.formatString(null, "%,.0f", cal);
            } else if (goalType == UserGoalsType.IntensityMinutes.ordinal()) {
                Float minutes = Float.parseFloat(text.replace(",", ""));
                // Weekly intensity minutes are capped at 840.
                if(minutes > 840) {
                    text = GeneralUtil.formatString(null, "%,.0f", 840f);
                } else {
                    text = GeneralUtil.formatString(null, "%,.0f", minutes.floatValue());
                }

            } else {
                float offset = Float.parseFloat(text.replace(",", ""));
                // Every other type, such as steps and activity time, is capped at 99999 whole
                // units.
                offset = offset > 99999 ? 99999 : offset;
                text = GeneralUtil.formatString(null, "%,.0f", offset);
            }
            return text;
        } else
            return "";
    }

    /**
     * Builds a label from the template text and the value, set in a light font with the value and
     * its trailing space in a heavier font; the value first passes through formatTextGoal for the
     * current goal type.
     */
    private void formatCaloriesLabel(String text, String value, TextView v) {

        if (getActivity() != null) {
            String valueFormat = formatTextGoal(mGoalType, value);

            // Both typefaces are loaded from assets on every call.
            Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica_neue_md_cn.otf");
            Typeface fontUltraLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica_light.ttf");
            if (v.getId() == R.id.lblSetBmrInfo) {
                // BMR label layout: template, value, a space, then the unit; the three spans cover
                // the prefix, the value plus space, and the rest.
                String content = text + valueFormat + " " + getActivity().getString(R.string.profile_goals_calories_unit);
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new CustomTypefaceSpan("", fontUltraLight), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", fontLight), text.length(), text.length() + valueFormat.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", fontUltraLight), text.length() + valueFormat.length() + 1, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                v.setText(spannableString);
            } else {
                // split takes the unit string as a regular expression, and the template must have
                // text after the unit, otherwise textStrings[1] is out of range.
                String[] textStrings = text.split(getActivity().getString(R.string.profile_goals_calories_unit));
                // The value and unit are placed where the unit stood in the template, with any
                // text before and after the unit kept.
                String content = textStrings[0] + valueFormat + " " + getActivity().getString(R.string.profile_goals_calories_unit) + textStrings[1];
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new CustomTypefaceSpan("", fontUltraLight), 0, textStrings[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", fontLight), textStrings[0].length(), textStrings[0].length() + valueFormat.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", fontUltraLight), textStrings[0].length() + valueFormat.length() + 1, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                v.setText(spannableString);
            }
        }
    }

    /**
     * Returns an empty string when the fragment is detached or when the goal type has no case
     * below.
     */
    private String getUnit(UserGoalsType goalType) {
        String unit = "";
        if (getActivity() != null) {
            switch (goalType) {
                case Steps:
                    unit = getActivity().getString(R.string.profile_goals_steps_unit);
                    break;
                case ActivityTime:
                    unit = getActivity().getString(R.string.profile_goals_active_time_mins_unit);
                    break;
                case Distance:
                    // The unit label uses the global metric setting, while value conversion uses
                    // ixsanexUser's height unit; both must agree for the number and label to match.
                    unit = GeneralUtil.isMetricLength() ? getActivity().getString(R.string.profile_goals_distance_metric_unit) : getActivity().getString(R.string.profile_goals_distance_imperial_unit);
                    break;
                case Calories:
                    unit = getActivity().getString(R.string.profile_goals_calories_unit);
                    break;
                case IntensityMinutes:
                    unit = getActivity().getString(R.string.lbl_min_full);
                    break;
                default:
                    break;
            }
        }
        return unit;
    }
}
