/*
 * Lets the user edit one numeric profile value, either stride length or maximum heart rate, chosen
 * by an ordinal passed in the arguments, and then save it. onCreateView inflates the layout and
 * runs initView, renderViewData, initOnClickListener and initController in that order. Saving
 * checks the entry, then either sends it to a paired tracker through ProfileMainController or
 * uploads the profile directly. The controller subclass gets the callbacks, writes the edited user
 * into IxsanexCache, uploads it, and then refreshViews updates the profile list and leaves the
 * screen. All edits go to a clone of the cached user held in ixsanexUser, and newMaxHr stages the
 * max HR value between the save or restore action and the tracker callback.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.user.IxsanexUser;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;

import java.text.MessageFormat;

public class ProfileGeneralEditViewFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG                = ProfileGeneralEditViewFragment.class.getSimpleName();
    /**
     * Argument key for the ordinal of ProfileFragment.ProfileType; onCreateView indexes values()
     * with it and uses 0 when the key is absent.
     */
    public static final String TAG_PROFILE_TYPE = "TAG_PROFILE_TYPE";

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private ImageView mBtnClear;
    private TextView mBtnSave;
    private TextView mTxtUnit;
    private EditText mTxtName;
    private TextView mTextViewRemainder;
    private TextView mTextViewUseDefaultHR;
    private LinearLayout linearLayoutBottomContent;

    /**
     * Stays null when the fragment has no arguments; renderViewData then skips all type-specific
     * setup and installs no input watcher.
     */
    private ProfileFragment.ProfileType profileType;
    private ProfileMainController profileMainController;

    /**
     * Clone of the cached user made in initView; changes reach IxsanexCache only through explicit
     * setIxsanexUser calls.
     */
    private IxsanexUser ixsanexUser;
    /**
     * Staged max HR, set by the confirm dialog or restoreDefaultMaxHR; updateMaxHR reads it, and
     * onUpdateProfileToTracker reads it again for the HR_MAX flow.
     */
    private Integer newMaxHr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built, so none of the views, the user clone or the
        // controller are set up.
        if (container == null) {
            return null;
        }

        View cachedView = inflater.inflate(R.layout.profile_general_edit_view, container, false);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // The stored int is used as an index, so an argument of 1 selects values()[1], and an
            // ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
            profileType = ProfileFragment.ProfileType.values()[bundle.getInt(TAG_PROFILE_TYPE, 0)];
        }
        initalizedViewComponent(cachedView);
        return cachedView;
    }

    /**
     * initView must run first because renderViewData reads the views and the cloned user. The
     * controller is built last but is only used once a save or restore starts.
     */
    private void initalizedViewComponent(View cachedView) {
        //Find all views
        initView(cachedView);

        //Render the data
        renderViewData();

        //Apply all the onClick Listeners
        initOnClickListener();

        //Init controller
        initController();
    }

    private void initController() {
        // Anonymous subclass that routes the controller's results back into this fragment; each
        // override returns early when the fragment is no longer attached to an activity.
        profileMainController = new ProfileMainController(getActivity(), this) {

            @Override
            public void onUpdateProfileSuccess() {
                // The superclass handling runs first; then the sync-settings flag is cleared and
                // the profile list is refreshed before leaving.
                super.onUpdateProfileSuccess();

                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }

                IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                refreshViews();
            }

            @Override
            public void onUpdateProfileToTracker() {
                // Work is posted to the UI thread. For HR_MAX the staged newMaxHr is copied into
                // the clone here, while stride was written before the tracker call. The clone is
                // then cached and uploaded, so the server update follows the tracker step.
                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }


                ProfileGeneralEditViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ixsanexUser != null) {
                            // Only the max HR flow stages its value in newMaxHr. The stride value
                            // was already written into ixsanexUser before the tracker update began.
                            if (profileType == ProfileFragment.ProfileType.HR_MAX) {
                                String log = String.valueOf(newMaxHr);
                                Logger.info(ProfileGeneralEditViewFragment.class, "#NewMaxHr: " + log);
                                ixsanexUser.setMaxHR(newMaxHr);
                            }
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(),ixsanexUser);
                        }
                    }
                });

            }

            @Override
            public void showBluetoothOffDialog() {
                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }

                // Tracker failures hide the indicator and pop this screen before the dialog is
                // shown on the activity, so the dialog appears over the previous screen.
                ProfileGeneralEditViewFragment.this.hideLoadingIndicatorActivity(ProfileGeneralEditViewFragment.this.getActivity());
                ProfileGeneralEditViewFragment.this.popBackStack();
                DialogHelper.getInstance().showBluetoothOffDialog(ProfileGeneralEditViewFragment.this.getActivity());
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }
                ProfileGeneralEditViewFragment.this.hideLoadingIndicatorActivity(ProfileGeneralEditViewFragment.this.getActivity());
                ProfileGeneralEditViewFragment.this.popBackStack();
                // Builds the error text from the search-failed title and content resources, with a
                // single OK button.
                ProfileGeneralEditViewFragment.this.showSingleButtonBasicDialog(ProfileGeneralEditViewFragment.this.getActivity(),
                        new ErrorInfo(ProfileGeneralEditViewFragment.this.getResources()
                        .getString(R.string.dialog_search_device_failed_title), ProfileGeneralEditViewFragment.this.getResources()
                        .getString(R.string.dialog_search_device_failed_content)),
                        ProfileGeneralEditViewFragment.this.getResources().getString(R.string.ok));
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String buttonText) {
                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }
                ProfileGeneralEditViewFragment.this.hideLoadingIndicatorActivity(ProfileGeneralEditViewFragment.this.getActivity());
                ProfileGeneralEditViewFragment.this.popBackStack();
                ProfileGeneralEditViewFragment.this.showSingleButtonBasicDialog(ProfileGeneralEditViewFragment.this.getActivity(), errorInfo, buttonText);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String buttonText, DialogSingleButtonListener listener) {
                // The superclass shows the dialog first; then the sync-settings flag is set to
                // true and the screen refreshes and closes as on success.
                super.showErrorDialog(errorInfo, buttonText, listener);
                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }

                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                refreshViews();
            }

            @Override
            public void hideLoadingIndicator() {
                if (ProfileGeneralEditViewFragment.this.getActivity() == null) { return; }
                // Unlike the failure callbacks, this pops the screen before hiding the indicator.
                ProfileGeneralEditViewFragment.this.popBackStack();
                ProfileGeneralEditViewFragment.this.hideLoadingIndicatorActivity(ProfileGeneralEditViewFragment.this.getActivity());
            }

        };
    }

    /**
     * Runs on the UI thread because the callers may not be on it. The fragment tagged
     * "PROFILE_FRAGMENT" is cast to ProfileFragment and refreshed, and then the indicator is
     * hidden and this screen popped.
     */
    private void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                    if (fragment != null) {
                        ((ProfileFragment) fragment).refreshProfileItemData();
                    }
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                }
            });
        }
    }

    private void renderViewData() {
        // Upper cap applied to each entry by afterTextChanged; it stays 0 only if profileType
        // matches neither branch, in which case every entry is clamped to 0.
        float finalMaxEntryValue = 0;

        if (profileType != null) {
            if (profileType.equals(ProfileFragment.ProfileType.STRIDE_LENGTH)) {
                mLblHeaderTitle.setText(getString(R.string.profile_set_stride_length_title));
                // The 120 cap matches maxStrideLength in doSaveStrideLength and is applied to the
                // field's number whatever unit is shown.
                float defaultCm = 120f;
                finalMaxEntryValue = defaultCm;
                float strideDistance = ixsanexUser.getStrideDistance();
                // The stored distance is cast to int before conversion, so 75.8 is treated as 75;
                // the inch value is computed in both cases but shown only for non-metric length.
                int inch = GeneralUtil.convertCmToIn((int) strideDistance);

                if (!GeneralUtil.isMetricLength()) {
                    mTxtName.setText(Integer.toString(inch));
                    mTxtUnit.setText("inch");
                } else {
                    mTxtName.setText(Integer.toString((int) strideDistance));
                    mTxtUnit.setText("cm");
                }
                // Leaving mTextViewRemainder null turns off the remainder logic in onTextChanged
                // for stride length.
                mTextViewRemainder = null;
            } else if (profileType.equals(ProfileFragment.ProfileType.HR_MAX)) {
                mLblHeaderTitle.setText(R.string.max_hr);

                int userMaxHr = ixsanexUser.getMaxHR();
                Boolean isChangeManualHr = false;

                // Default max HR is calculated by age (220 - age)
                int defaultMaxHR = 220 - (GeneralUtil.getInstance().getAge(ixsanexUser.getBirthDate()));
                // With an age of 30 the default is 190; any stored value other than 190, including
                // an unset 0, marks the value as manually changed.
                Logger.info(ProfileGeneralEditViewFragment.class, "renderViewData: userMaxHr " +
                        userMaxHr + ", defaultMaxHR: " + defaultMaxHR);
                if (defaultMaxHR != userMaxHr) {
                    isChangeManualHr = true;
                    Logger.info(ProfileGeneralEditViewFragment.class, "renderViewData: in condition userMaxHr " +
                            userMaxHr + ", defaultMaxHR: " + defaultMaxHR);
                }

                // A stored 0 is shown as the age default only when a birth date exists;
                // isChangeManualHr stays true in that case.
                if (userMaxHr == 0  && ixsanexUser.getBirthDate() != null) {
                    userMaxHr = defaultMaxHR;
                }
                mTxtName.setText(String.valueOf(userMaxHr));
                mTxtUnit.setText(R.string.bpm);

                float defaultBpm = 220f;
                finalMaxEntryValue = defaultBpm;

                if(getActivity() != null) {
                    // Hint line under the field, added hidden with a 12.5sp size. It is inflated
                    // without a parent, so its layout params are given at addView.
                    mTextViewRemainder = (TextView) LayoutInflater.from(getActivity())
                            .inflate(R.layout.layout_account_item_textview, null);

                    // Layout Params
                    LinearLayout.LayoutParams textViewRemainderLayoutParams = new LinearLayout
                            .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewRemainderLayoutParams.setMargins((int) GeneralUtil
                            .convertDpToPixel(15, getActivity()), (int) GeneralUtil
                            .convertDpToPixel(12.5f, getActivity()), 0, 0);

                    linearLayoutBottomContent.addView(mTextViewRemainder, textViewRemainderLayoutParams);
                    mTextViewRemainder.setVisibility(View.GONE);
                    mTextViewRemainder.setTextSize(12.5f);


                    // Static explanation line whose text joins the tutorial string, the computed
                    // default, "bpm," and the calculated-by-age string.
                    TextView textViewRemainder = (TextView) getActivity().getLayoutInflater()
                            .inflate(R.layout.layout_account_item_textview, null);
                    String displayMessage = getString(R.string.max_hr_view_tutorial) +
                            " " + defaultMaxHR +
                            " bpm, " + getString(R.string.calculated_by_age_220);
                    textViewRemainder.setText(displayMessage);

                    // Layout Params
                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout
                            .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewParams.setMargins((int) GeneralUtil
                            .convertDpToPixel(15, getActivity()), (int) GeneralUtil
                            .convertDpToPixel(5, getActivity()), 0, 0);

                    linearLayoutBottomContent.addView(textViewRemainder, textViewParams);
                    textViewRemainder.setTextSize(15);

                    // Button that restores the age default; it is placed with a 150dp top margin
                    // and a fixed 42.5dp height.
                    mTextViewUseDefaultHR = (TextView) getActivity().getLayoutInflater()
                            .inflate(R.layout.use_max_hr_layout, null);

                    // Layout Params
                    LinearLayout.LayoutParams autoTestParams = new LinearLayout.LayoutParams(LinearLayout
                            .LayoutParams.MATCH_PARENT, (int)GeneralUtil.convertDpToPixel(42.5f,getActivity()));
                    autoTestParams.setMargins(0, (int) GeneralUtil
                            .convertDpToPixel(150, getActivity()), 0, 0);

                    linearLayoutBottomContent.addView(mTextViewUseDefaultHR, autoTestParams);

                    // Evaluate max HR, if change must manually show guide in edit max hr screen
                    String log = String.valueOf(isChangeManualHr);
                    Logger.info(ProfileGeneralEditViewFragment.class, "renderViewData: isChangeManualHr: " +
                            log);

                    // A manual value shows the hint and enables the restore button in red;
                    // otherwise the button is greyed out, disabled and its listener removed.
                    if (isChangeManualHr) {
                        mTextViewRemainder.setText(getString(R.string.lbl_manually_change_max_hr));
                        mTextViewRemainder.setTextColor(ContextCompat.getColor(getActivity(), R.color.profile_lbl_general));
                        mTextViewRemainder.setVisibility(View.VISIBLE);

                        mTextViewUseDefaultHR.setEnabled(true);
                        mTextViewUseDefaultHR.setTextColor(ContextCompat.getColor(getActivity(), R.color.profile_lbl_general_red));
                        mTextViewUseDefaultHR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restoreDefaultMaxHR();
                            }
                        });
                    } else {
                        mTextViewRemainder.setVisibility(View.GONE);

                        mTextViewUseDefaultHR.setEnabled(false);
                        mTextViewUseDefaultHR.setTextColor(ContextCompat.getColor(getActivity(), R.color.rainbow_color_grey_text_avg));
                        mTextViewUseDefaultHR.setOnClickListener(null);
                    }
                }
            }

            // Effectively final copy so the anonymous TextWatcher can capture the cap.
            final float finalMaxEntryValue1 = finalMaxEntryValue;

            mTxtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This runs only for HR_MAX. With a stored 185 and an age of 30 (default 190),
                    // typing "18" shows the green hint, while "185" or "190" hides it.
                    if (mTextViewRemainder != null) {
                        mTextViewRemainder.setText(R.string.max_hr_remainder_message);
                        mTextViewRemainder.setTextColor(ContextCompat.getColor(getActivity(), R.color.profile_lbl_general_green));

                        final String log = String.valueOf(ixsanexUser.getMaxHR());
                        GeneralUtil.log(ProfileGeneralEditViewFragment.class, "#MaxHr", "lastMaxHR: " + log);

                        // The values are compared as strings, so a compareTo of 0 means the text
                        // matches exactly.
                        final String maxHR = Integer.toString(ixsanexUser.getMaxHR());
                        final String defaultMaxHR = Integer.toString(
                                (220 - (GeneralUtil.getInstance().getAge(ixsanexUser.getBirthDate()))));
                        if (!(maxHR.compareTo(s.toString()) == 0 || defaultMaxHR.compareTo(s.toString()) == 0)) {
                            mTextViewRemainder.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewRemainder.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher removes itself so the setText below does not call it again; it
                    // is re-added after the cursor moves.
                    mTxtName.removeTextChangedListener(this);
                    if (mTxtName.getText().length() > 0) {
                        // Grouping commas from earlier formatting are stripped before parsing. An
                        // HR entry of "250" is capped to 220 and written back as "220", and %,.0f
                        // rounds any fraction.
                        float input = Float.parseFloat(s.toString().replace(",", ""));
                        float output = input > finalMaxEntryValue1 ? finalMaxEntryValue1 : input;
                        String outputString = String.format("%,.0f", output);
                        mTxtName.setText(outputString);
                    } else {
                        // An empty field, including after the clear button, is turned into "0"
                        // right away.
                        mTxtName.setText(MessageFormat.format("{0}", 0));
                    }

                    mTxtName.setSelection(mTxtName.getText().length());
                    mTxtName.addTextChangedListener(this);
                }

            });
        }

        // Focus and the soft keyboard are forced for every profile type, including when
        // profileType is null.
        mTxtName.requestFocus();
        GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets empty text, which the watcher then replaces with "0".
                mTxtName.setText("");
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before anything else; when offline only the no-network
                // dialog is shown.
                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                    if (getActivity() == null) { return; }

                    if (profileType.equals(ProfileFragment.ProfileType.STRIDE_LENGTH)) {
                        doSaveStrideLength();
                    } else if (profileType.equals(ProfileFragment.ProfileType.HR_MAX)) {
                        String inputVal = mTxtName.getText().toString();

                        // The age default is used as a floor: with an age of 30, any entry under
                        // 190 shows the minimum-value dialog and nothing is saved.
                        int minMaxHR = 220
                                - GeneralUtil.getInstance().getAge(ixsanexUser.getBirthDate());

                        if (Float.parseFloat(inputVal) < minMaxHR) {
                            showSingleButtonBasicDialog(getActivity(),
                                    getString(R.string.dialog_set_hr_max_title),
                                    getString(R.string.dialog_set_hr_max_minimum_value),
                                    getString(R.string.ok), null);
                            mTxtName.requestFocus();
                            GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
                        } else if (ixsanexUser.getMaxHR().compareTo(Integer.valueOf(inputVal)) == 0) {
                            mBtnHeaderBack.performClick();
                        } else {
                            // Any other value needs confirmation. Only the one-argument positive
                            // callback acts; the other overloads do nothing.
                            showTwoButtonBasicDialog(getActivity(),
                                    getString(R.string.edit_max_hr_prompt_title),
                                    getString(R.string.edit_max_hr_prompt_content),
                                    getString(R.string.ok),
                                    getString(R.string.cancel),
                                    new DialogTwoButtonListener() {
                                        @Override
                                        public void onBtnPositiveClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                            // The text is read again at confirm time, after any
                                            // reformatting by the watcher.
                                            newMaxHr = Integer.valueOf(mTxtName.getText().toString());
                                            updateMaxHR();
                                            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
                                        }

                                        @Override
                                        public void onBtnPositiveClick(DialogInterface dialog, int which) {

                                        }

                                        @Override
                                        public void onBtnPositiveClick(DialogInterface dialog, int which, int dialogType) {

                                        }

                                        @Override
                                        public void onBtnNegativeClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                } else {
                    showNoNetworkDialog(getActivity());
                }
            }
        });
    }

    /**
     * Negative values are ignored. With a paired tracker (checked on the cached user, not the
     * clone), only the tracker is updated here, and the clone gets the value later in
     * onUpdateProfileToTracker. Without one, the clone is set, cached and uploaded when online.
     */
    private void updateMaxHR() {
        if (newMaxHr >= 0) {
            // The loading indicator is shown before the online check, so the offline branch shows
            // its dialog while the indicator is still up.
            showLoadingIndicatorActivity(getActivity());

            if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {//tracker is previously paired
                profileMainController.updateMaxHRToTracker(getActivity(), newMaxHr);
            } else {
                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                    ixsanexUser.setMaxHR(newMaxHr);
                    IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                    profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                } else {
                    showNoNetworkDialog(getActivity());
                }
            }
        }
    }

    /**
     * Uses the same 220 minus age rule and skips both the confirm dialog and the minimum check.
     * The restore button is disabled right after the update starts.
     */
    private void restoreDefaultMaxHR() {
        Integer defaultMaxHr = 220 - (GeneralUtil.getInstance().getAge(ixsanexUser.getBirthDate()));
        String log = String.valueOf(defaultMaxHr);
        Logger.info(ProfileGeneralEditViewFragment.class, "#SetMaxHR onClick: " + log);

        mTextViewRemainder.setVisibility(View.GONE);
        newMaxHr = defaultMaxHr;
        updateMaxHR();

        mTextViewUseDefaultHR.setEnabled(false);
        mTextViewUseDefaultHR.setTextColor(ContextCompat.getColor(getActivity(), R.color.rainbow_color_grey_text_avg));
        mTextViewUseDefaultHR.setOnClickListener(null);
    }

    /**
     * Entries in inches are converted to cm first, so the 30 to 120 range check always works in
     * cm. An entry of 0, for example, is rejected with the minimum dialog.
     */
    private void doSaveStrideLength() {
        String inputVal = mTxtName.getText().toString();
        if (!GeneralUtil.isMetricLength()) {
            inputVal = Integer.toString(GeneralUtil.convertInToCm(Integer.parseInt(inputVal)));
        }
        float minStrideLength = 30;
        float maxStrideLength = 120;
        if (Float.parseFloat(inputVal) >= minStrideLength && Float.parseFloat(inputVal) <= maxStrideLength) {
            showLoadingIndicatorActivity(getActivity());
            // For a paired tracker the new stride is written into the clone before
            // updateProfileToTracker, and the cache and upload happen in onUpdateProfileToTracker.
            // Otherwise the clone is cached at once and uploaded only when online.
            ixsanexUser.setStrideDistance(Float.parseFloat(inputVal));
            if(IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {//tracker is previously paired
                profileMainController.updateProfileToTracker(getActivity(), ixsanexUser);
            } else {
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                if(GeneralUtil.getInstance().isOnline(getActivity())) {
                    profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                }else{
                    showNoNetworkDialog(getActivity());
                }
            }
        } else if (Float.parseFloat(inputVal) < minStrideLength || Float.parseFloat(inputVal) > maxStrideLength) {
            showSingleButtonBasicDialog(getActivity(),
                    getString(R.string.dialog_set_stride_length_title),
                    getString(R.string.dialog_set_stride_length_invalid_min),
                    getString(R.string.ok), null);
            mTxtName.requestFocus();
            GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
        }
    }

    private void initView(View cachedView) {
        try {
            // The user is cloned so edits stay off the cached instance until setIxsanexUser is
            // called. If cloning fails, ixsanexUser stays null and the rendering code that reads it
            // will not have a user.
            this.ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Only the views from the layout are looked up here; mTextViewRemainder and
        // mTextViewUseDefaultHR are inflated and added later by renderViewData.
        mLblHeaderTitle = (TextView) cachedView.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) cachedView.findViewById(R.id.btnHeaderBack);
        mBtnClear = (ImageView) cachedView.findViewById(R.id.btnClear);
        mTxtUnit = (TextView) cachedView.findViewById(R.id.lblUnit);
        mTxtName = (EditText) cachedView.findViewById(R.id.txtName);
        mBtnSave = (TextView) cachedView.findViewById(R.id.btnSave);

        linearLayoutBottomContent = (LinearLayout) cachedView.findViewById(R.id.linearLayoutBottomContent);
    }
}
