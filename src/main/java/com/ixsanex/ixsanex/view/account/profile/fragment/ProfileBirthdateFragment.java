/*
 * Lets the user pick a birth date with three number pickers and saves it for either the signed-in
 * account user or a manual user passed in the arguments. onCreateView inflates the layout and then
 * runs view lookup, filling the pickers from the stored date, the picker change listeners, the
 * click listeners and finally the two controllers, in that order. Pressing save formats the picked
 * values as year-month-day and hands them to AccountBirthdateController for validation. Its
 * success callback stores the date and sends the update through ProfileMainController, either
 * through a paired tracker first or straight to the profile update. ProfileMainController
 * callbacks then refresh the profile screen, hide the loading indicator and pop this fragment. The
 * three picker listeners share currentDay, currentMonth and currentYear so the day range always
 * matches the chosen month and year.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;
import com.ixsanex.ixsanex.view.signup.controller.AccountBirthdateController;
import com.ixsanex.ixsanex.widget.ProfileNumberPickerCustomDivider;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * Screen for changing the birth date of either the signed-in account user or a manual user passed
 * in as "SENSE_USER". Exactly one of manualUser and ixsanexUser is set when arguments are present;
 * every later branch keys on manualUser == null.
 */
public class ProfileBirthdateFragment extends IxsanexBaseFragmentNative {

    /**
     * Log
     */
    public static final String LOG_TAG = ProfileBirthdateFragment.class.getSimpleName();

    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private ProfileNumberPickerCustomDivider mNumberPickerDay, mNumberPickerMonth, mNumberPickerYear;
    private TextView mBtnSave;

    /**
     * Created last in initializedViewComponent, after the listeners that use it are attached;
     * those listeners only reach it from clicks and callbacks, which happen after onCreateView
     * returns.
     */
    private ProfileMainController profileMainController;
    private ManualUser manualUser;
    private IxsanexUser ixsanexUser;

    /**
     * Mirror of the picker values, seeded from the stored birth date in renderViewData and then
     * updated by the change listeners, so that changing the month or year can clamp the day.
     */
    private int currentDay, currentMonth, currentYear;

    private TextView corporateLbl;
    private Boolean corpUser;

    private AccountBirthdateController birthdateController;
    /**
     * Max heart rate to push with the update; 0 means no change, and onUpdateProfileToTracker only
     * applies it to the user when it is above zero.
     */
    private int newMaxHR = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {

        if (root == null) {
            return null;
        }

        if (getArguments() != null) {
            // A manual user in the arguments selects the manual-user path; the account user is
            // cloned only when that argument is absent.
            manualUser = getArguments().getParcelable("SENSE_USER");

            // Without a manual user the fragment edits a clone of the cached account user, so the
            // cache keeps its old value until a save succeeds. If cloning throws, ixsanexUser stays
            // null and renderViewData will fail on getBirthDate().
            if (manualUser == null) {
                try {
                    ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Inflate and place inside of ViewGroup parameter.
        View v = inflater.inflate(R.layout.profile_set_birthdate, root, false);

        // Once we have the View, we can search for components.
        initializedViewComponent(v);

        return v;
    }

    /**
     * Find view components inside of the current View.
     *
     * @param v
     */
    private void initializedViewComponent(View v) {
        // renderViewData needs the picker, label and button fields that initView fills, so
        // initView has to run first.
        initView(v);
        renderViewData();
        initNumberChangeListener();
        initOnClickListener();
        initializeController();
    }

    private void initializeController() {
        // Anonymous subclass that overrides the controller's UI callbacks so each outcome hides
        // the loading indicator and leaves this screen, but only while the fragment is still
        // attached to an activity.
        profileMainController = new ProfileMainController(getActivity(), ProfileBirthdateFragment.this) {

            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();

                if (getActivity() != null) {
                    // After a successful server update, the sync-settings preference is set to
                    // false, and refreshViews then updates the profile list and pops this screen.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                    refreshViews();
                }
            }

            @Override
            public void onUpdateProfileToTracker() {
                if (getActivity() != null) {
                    // Posts to the UI thread, then commits the edited clone: it applies newMaxHR
                    // only when it is above zero, stores the user in the cache and the scale
                    // store, and sends the profile update with the session token.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (newMaxHR > 0) {
                                ixsanexUser.setMaxHR(newMaxHR);
                            }

                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
                            profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        }
                    });
                }
            }

            // Each device-failure callback hides the indicator and pops this fragment before
            // showing its dialog, so the dialog appears over the previous screen.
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
                    showSingleButtonBasicDialog(getActivity(), new ErrorInfo(getResources().getString(R.string.dialog_search_device_failed_title), getResources().getString(R.string.dialog_search_device_failed_content)), getResources().getString(R.string.ok));
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String buttonMessage) {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    showSingleButtonBasicDialog(getActivity(), errorInfo, buttonMessage);
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String buttonMessage, DialogSingleButtonListener dialogListener) {
                // For the account user, an error still goes through refreshViews, which refreshes
                // the profile list and pops the screen; for a manual user, the error dialog is
                // shown with the caller's listener instead.
                super.showErrorDialog(errorInfo, buttonMessage, dialogListener);

                if (getActivity() != null) {
                    if (manualUser == null) {
                        IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                        refreshViews();
                    } else {
                        hideLoadingIndicator();
                        showSingleButtonBasicDialog(getActivity(), errorInfo, buttonMessage, false, dialogListener);
                    }
                }

            }

            @Override
            public void hideLoadingIndicator() {
                // Also pops this fragment, so every call that hides the indicator through the
                // controller also leaves the screen.
                if (getActivity() != null) {
                    popBackStack();
                    hideLoadingIndicatorActivity(getActivity());
                }
            }
        };

        // Receives the result of validating the picked date; on success it decides between the
        // tracker path, the direct profile update and the manual-user update.
        birthdateController = new AccountBirthdateController() {
            @Override
            public void onValidateBirthDateSuccess(String birthdate) {

                showLoadingIndicatorActivity(getActivity());

                if (manualUser == null) {

                    int userMaxHr = ixsanexUser.getMaxHR();
                    int defaultMaxHR = ixsanexUser.getDefaultMaxHR();
                    Logger.info(ProfileBirthdateFragment.class, "renderViewData: userMaxHr " + userMaxHr + ", defaultMaxHR: " + defaultMaxHR);
                    // True when the stored max HR differs from the default read before the new
                    // date is applied; the default is read again after setBirthDate in the tracker
                    // branch.
                    Boolean maxHRSame = defaultMaxHR != userMaxHr;

                    ixsanexUser.setBirthDate(birthdate);

                    // Trackers are looked up on the cached account user, not on the edited clone.
                    if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {

                        // For these four tracker types, a user whose max HR equals the old default
                        // gets the new default pushed with the flag true, and the method returns.
                        // For example, a max HR of 190 with an old default of 190 gives maxHRSame
                        // false, so newMaxHR becomes the default for the new date.
                        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                            if (maxHRSame) {
                                //do nothing
                            } else {
                                newMaxHR = ixsanexUser.getDefaultMaxHR();
                                Logger.info(ProfileBirthdateFragment.class, "#SetMaxHR DateUpdate: " + newMaxHR);
                                profileMainController.updateUserInfoToTracker(getActivity(), newMaxHR, ixsanexUser, true);
                                return;
                            }
                        }

                        // Reached for other tracker types, or when the max HR differs from the
                        // default; newMaxHR is passed unchanged, which is 0 unless an earlier save
                        // in this fragment set it.
                        profileMainController.updateUserInfoToTracker(getActivity(), newMaxHR, ixsanexUser, false);
                    } else {
                        if (GeneralUtil.getInstance().isOnline(getActivity())) {
                            // Without trackers, the clone is committed to the cache and the scale
                            // store before the server call, so the cache already holds the new
                            // date when updateProfile is sent.
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
                            profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        } else {
                            showNoNetworkDialog(getActivity());
                        }
                    }
                } else {
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        // The manual user's date is set only when online; refreshViews later
                        // writes that user to the scale store because ixsanexUser is null on this
                        // path.
                        manualUser.setBirthDate(birthdate);
                        profileMainController.updateProfileManualUser(IxsanexCache.getInstance().getSessionToken(), manualUser);
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }

            @Override
            public void onValidateBirthDateFail(ErrorInfo errorInfo, String buttonMessage) {
                // A failed validation only shows the dialog; the loading indicator is shown only
                // on the success path, so there is nothing to hide here.
                showSingleButtonBasicDialog(getActivity(), errorInfo, buttonMessage);
            }
        };
    }


    /**
     * Shared ending for a successful update and for account-user errors. On the UI thread, it
     * refreshes the fragment tagged PROFILE_FRAGMENT if the fragment manager has one, hides the
     * indicator and pops this screen.
     */
    private void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null ixsanexUser means this was a manual-user edit, so that user is written
                    // to the scale store here instead.
                    if (ixsanexUser == null) {
                        IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
                    }

                    // The cast below assumes the fragment under that tag is a ProfileFragment.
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

    private void initOnClickListener() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    // Builds year-month-day with each part zero padded to two digits; for example,
                    // year 1990, month 3 and day 7 give 1990-03-07. MessageFormat receives
                    // strings, so the year gets no grouping separator.
                    String birthdate = MessageFormat.format("{0}-{1}-{2}", String.format("%02d", mNumberPickerYear.getValue()), String.format("%02d", mNumberPickerMonth.getValue()), String.format("%02d", mNumberPickerDay.getValue()));
                    // The validation rule depends on the account user's selected device, even when
                    // a manual user is being edited.
                    if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal()) {
                        birthdateController.validateBirthDateForSense(getActivity(), birthdate);
                    } else {
                        birthdateController.validateBirthDateForTrackerProfile(getActivity(), birthdate);
                    }
                }

            }
        });

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initNumberChangeListener() {
        mNumberPickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only records the day, so the month and year listeners can clamp it later.
                currentDay = picker.getValue();
            }
        });

        mNumberPickerMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentMonth = picker.getValue();
                // Months 4, 6, 9 and 11 cap the day at 30 and pull a day of 31 down to 30; for
                // example, day 31 followed by choosing April gives day 30.
                if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) {
                    mNumberPickerDay.setMaxValue(30);
                    if (currentDay < 31) {
                        mNumberPickerDay.setValue(currentDay);
                    } else {
                        currentDay = 30;
                        mNumberPickerDay.setValue(currentDay);
                    }
                } else if (currentMonth == 2) {
                    // February allows 29 days when currentYear is divisible by 4 and 28 otherwise,
                    // and any larger day is clamped to that cap; for example, day 30 in 2001
                    // becomes 28.
                    int maxDay = 28;
                    if (currentYear % 4 == 0) {
                        maxDay = 29;
                    }

                    mNumberPickerDay.setMaxValue(maxDay);
                    if (currentDay < (maxDay + 1)) {
                        mNumberPickerDay.setValue(currentDay);
                    } else {
                        currentDay = maxDay;
                        mNumberPickerDay.setValue(currentDay);
                    }
                } else {
                    // Every other month allows 31 days and keeps the current day.
                    mNumberPickerDay.setMaxValue(31);
                    mNumberPickerDay.setValue(currentDay);
                }
            }
        });

        mNumberPickerYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentYear = picker.getValue();
                // Only February depends on the year. Moving from a year divisible by 4 to one that
                // is not lowers the cap from 29 to 28, so 29 February moved to 2001 becomes the
                // 28th.
                if (currentMonth == 2) {
                    if (currentYear % 4 == 0) {
                        mNumberPickerDay.setMaxValue(29);
                        if (currentDay < 30) {
                            mNumberPickerDay.setValue(currentDay);
                        }
                    } else {
                        mNumberPickerDay.setMaxValue(28);
                        currentDay = (currentDay <= 28) ? currentDay : 28;
                        mNumberPickerDay.setValue(currentDay);
                    }
                }
            }
        });
    }

    private void renderViewData() {

            // The text colours need an activity for the colour lookup, so they are set only while
            // attached.
            if(getActivity() != null){
                GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerDay, GeneralUtil.getColor(R.color.profile_lbl_general,getActivity()));
                GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerMonth, GeneralUtil.getColor(R.color.profile_lbl_general,getActivity()));
                GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerYear, GeneralUtil.getColor(R.color.profile_lbl_general,getActivity()));
            }

            // The pickers are locked and save is hidden for a corporate account user, or whenever
            // the HLS profile has an activation key. When both apply, the activation-key message,
            // which names the institution, is the one shown.
            if ((manualUser == null && IxsanexPreferenceManager.getInstance().getAccountType() == AccountType.Corporate) || IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                mNumberPickerDay.setEnabled(false);
                mNumberPickerMonth.setEnabled(false);
                mNumberPickerYear.setEnabled(false);

                corporateLbl.setVisibility(View.VISIBLE);
                String corporateMessage;

                if (IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                    HLSProfile hlsProfile = IxsanexCache.getInstance().getHLSProfile();
                    corporateMessage = MessageFormat.format(getActivity().getString(R.string.lbl_hls_profile_setup), hlsProfile.getInstitutionName());
                } else {
                    corporateMessage = getString(R.string.corporate_profile_setup);
                }

                corporateLbl.setText(GeneralUtil.fromHtml(corporateMessage));
                mBtnSave.setVisibility(View.GONE);
            }

            String block[] = null;

            if (manualUser == null) {
                // Expects the stored date as year-month-day separated by '-'; any other shape
                // makes the parsing below throw.
                block = ixsanexUser.getBirthDate().split("-");
            } else {
                block = manualUser.getBirthDate().split("-");
            }

            int year = Integer.parseInt(block[0]);
            int month = Integer.parseInt(block[1]);
            int day = Integer.parseInt(block[2]);

            currentDay = day;
            currentMonth = month;
            currentYear = year;

            // The month labels come from a string array and are shown for picker values 1 to 12,
            // so the array is read by index with month 1 first.
            String[] displayedNames = getResources().getStringArray(R.array.list_months);
            mNumberPickerMonth.setMinValue(1);
            mNumberPickerMonth.setMaxValue(12);
            mNumberPickerMonth.setValue(month);
            mNumberPickerMonth.setDisplayedValues(displayedNames);

            Calendar calendar = Calendar.getInstance();
            // Years run from 115 years before the current year up to 5 years before it, and
            // wrapping is turned off so scrolling stops at both ends.
            mNumberPickerYear.setMinValue(calendar.get(Calendar.YEAR) - 115);
            mNumberPickerYear.setMaxValue(calendar.get(Calendar.YEAR) - 5);
            mNumberPickerYear.setWrapSelectorWheel(false);
            mNumberPickerYear.setValue(year);

            mNumberPickerDay.setMinValue(1);
            // Applies the same day caps as the change listeners so the starting day fits its month
            // and year before setValue is called.
            if (month == 4 || month == 6 || month == 9 || month == 11) {
                mNumberPickerDay.setMaxValue(30);
            } else if (month == 2) {
                if (year % 4 == 0) {
                    mNumberPickerDay.setMaxValue(29);
                } else {
                    mNumberPickerDay.setMaxValue(28);
                }
            } else {
                mNumberPickerDay.setMaxValue(31);
            }
            mNumberPickerDay.setValue(day);

    }

    /**
     * Init view components.
     *
     * @param v
     */
    private void initView(View v) {
        // Fills every view field the other init steps read; the header title is set here once and
        // never changed.
        mLblHeaderTitle = (TextView) v.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) v.findViewById(R.id.btnHeaderBack);
        mNumberPickerDay = (ProfileNumberPickerCustomDivider) v.findViewById(R.id.numberPickerDay);
        mNumberPickerMonth = (ProfileNumberPickerCustomDivider) v.findViewById(R.id.numberPickerMonth);
        mNumberPickerYear = (ProfileNumberPickerCustomDivider) v.findViewById(R.id.numberPickerYear);
        mBtnSave = (TextView) v.findViewById(R.id.btnSave);
        mLblHeaderTitle.setText(getString(R.string.profile_set_birthdate_title));
        corporateLbl = (TextView) v.findViewById(R.id.lbl_corp_profile);
    }


}
