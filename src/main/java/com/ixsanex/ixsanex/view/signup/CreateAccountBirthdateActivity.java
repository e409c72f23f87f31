/*
 * Runs the signup step that collects a birth date from day, month and year pickers and sends it to
 * a validation controller. A ManualUser in the extras selects the manual layout and picker set.
 * Otherwise the cached IxsanexUser is used, and corporate or activated profiles see their stored
 * date in disabled pickers. In the editable case, listeners on the pickers keep the day range
 * matched to the chosen month and year. On Next the date is formatted as year-month-day and
 * validated. On success it is stored on whichever user is in use, and the height screen opens.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.signup.controller.AccountBirthdateController;
import com.ixsanex.ixsanex.widget.NumberPickerCustomDivider;
import com.ixsanex.ixsanex.widget.ProfileNumberPickerCustomDivider;

import java.text.MessageFormat;
import java.util.Calendar;

public class CreateAccountBirthdateActivity extends IxsanexBaseActivity {

    private static final String TAG_LOG = CreateAccountBirthdateActivity.class.getSimpleName();
    /**
     * Extras key for a boolean that parsingBundleData reads into corpUser.
     */
    private static final String CORPORATE_USER = "CORPORATE_USER";
    private ImageView mBtnHeaderBack;

    private Button mBtnNext;

    private NumberPicker mNumberPickerDay;
    private NumberPicker mNumberPickerMonth;
    private NumberPicker mNumberPickerYear;

    /**
     * Initial picker values for the editable case: 15 June 1980.
     */
    private int defaultDay = 15;
    private int defaultMonth = 6;
    private int defaultYear = 1980;

    /**
     * Mirror the picker values so the month and year listeners can clamp the day without reading
     * every picker. The corporate branch overwrites them with the stored date.
     */
    private int currentDay = defaultDay;
    private int currentMonth = defaultDay;
    private int currentYear = defaultYear;

    private TextView mLblHeaderTitle;

    private RelativeLayout relativeLayoutCreateAccount;

    /**
     * Two alternative picker containers in the inflated birthdate layout; renderViewData shows one
     * and hides the other, depending on the mode.
     */
    private RelativeLayout birthdate_main;
    private RelativeLayout birthdate_manual;

    private IxsanexUser ixsanexUser;
    private ManualUser manualUser;

    private boolean corpUser;
    private TextView corporateLbl;

    private AccountBirthdateController birthdateController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parsingBundleData();
        initializedViewComponent();
    }

    private void parsingBundleData(){
        if(this.getIntent().getExtras() != null){
            // corpUser is read only when extras exist and defaults to false otherwise.
            manualUser = (ManualUser) this.getIntent().getExtras().getParcelable("SENSEUSER");
            corpUser = this.getIntent().getExtras().getBoolean(CORPORATE_USER);
        }
        if (manualUser != null) {
            setContentView(R.layout.create_account_manual);
        } else {
            // ixsanexUser is set only when there is no ManualUser, so every ixsanexUser access must
            // stay behind a manualUser == null check.
            ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            setContentView(R.layout.create_account);
        }
    }

    public void initializedViewComponent(){
        // initView fills the containers and buttons that the later steps use, and the controller
        // is built before Next can be pressed.
        initView();
        initController();
        initOnClickListener();
        renderViewData();
    }

    private void initController() {
        // Both callbacks arrive here after the validation call made in the Next handler. Success
        // stores the date on the ManualUser, or on the cached user and writes that back to the
        // cache, then opens the height screen. Failure shows a single-button dialog with the
        // controller's message.
        birthdateController = new AccountBirthdateController() {
            @Override
            public void onValidateBirthDateSuccess(final String birthDate) {
                if (manualUser != null) {
                    manualUser.setBirthDate(birthDate);
                } else {
                    ixsanexUser.setBirthDate(birthDate);
                    IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                }
                directToCreateAccountHeightActivity();
            }
            @Override
            public void onValidateBirthDateFail(ErrorInfo errorInfo, String errorMsg) {
                CreateAccountBirthdateActivity.this.showSingleButtonBasicDialog(CreateAccountBirthdateActivity.this, errorInfo, errorMsg);
            }
        };
    }

    private void renderViewData() {
        mLblHeaderTitle.setText(getResources().getString(R.string.birthdate_all_caps));
        // The picker fields are bound here rather than in initView, because the mode decides which
        // set of picker views is used.
        if (manualUser != null) {
            birthdate_main.setVisibility(View.GONE);
            birthdate_manual.setVisibility(View.VISIBLE);
            mNumberPickerDay = (ProfileNumberPickerCustomDivider) findViewById(R.id.numberPickerDayManual);
            mNumberPickerMonth = (ProfileNumberPickerCustomDivider) findViewById(R.id.numberPickerMonthManual);
            mNumberPickerYear = (ProfileNumberPickerCustomDivider) findViewById(R.id.numberPickerYearManual);
        } else {
            birthdate_main.setVisibility(View.VISIBLE);
            birthdate_manual.setVisibility(View.GONE);
            mNumberPickerDay = (NumberPickerCustomDivider) findViewById(R.id.numberPickerDay);
            mNumberPickerMonth = (NumberPickerCustomDivider) findViewById(R.id.numberPickerMonth);
            mNumberPickerYear = (NumberPickerCustomDivider) findViewById(R.id.numberPickerYear);
        }
        // The month picker spans 1 to 12 and later shows these labels in place of the numbers, so
        // the array needs at least 12 entries.
        String[] months = getResources().getStringArray(R.array.list_months);
        mNumberPickerMonth.setMinValue(1);
        mNumberPickerMonth.setMaxValue(12);

        Calendar calendar = Calendar.getInstance();
        // selectable birth years: 115 to 5 years before the current year
        mNumberPickerYear.setMinValue(calendar.get(Calendar.YEAR) - 115);
        mNumberPickerYear.setMaxValue(calendar.get(Calendar.YEAR) - 5);
        mNumberPickerYear.setWrapSelectorWheel(false);

        mNumberPickerDay.setMinValue(1);
        // The first day range comes from the default month and year; with month 6 the maximum is
        // 30, so the default day 15 fits.
        if (defaultMonth == 4 || defaultMonth == 6 || defaultMonth == 9
                || defaultMonth == 11) {
            mNumberPickerDay.setMaxValue(30);
        } else if (defaultMonth == 2) {
            if (defaultYear % 4 == 0) {
                mNumberPickerDay.setMaxValue(29);
            } else {
                mNumberPickerDay.setMaxValue(28);
            }
        } else {
            mNumberPickerDay.setMaxValue(31);
        }
        // The read-only branch applies only without a ManualUser, and when the account type is
        // Corporate or the HLS profile has an activation key.
        if(manualUser== null && (IxsanexPreferenceManager.getInstance().getAccountType() == AccountType.Corporate||IxsanexCache.getInstance().getHLSProfile().getActivationKey()!=null)) {
            corporateLbl.setVisibility(View.VISIBLE);
            String loginMsg;
            // An activation key takes precedence: the label then names the HLS institution,
            // formatted into the profile setup string; otherwise the corporate message is shown.
            if(IxsanexCache.getInstance().getHLSProfile().getActivationKey()!=null) {
                HLSProfile hlsProfile = IxsanexCache.getInstance().getHLSProfile();
               loginMsg =java.text.MessageFormat.format(this.getString(R.string.lbl_hls_profile_setup),hlsProfile.getInstitutionName());
            }
            else
                loginMsg = getString(R.string.corporate_profile_setup);
            corporateLbl.setText(GeneralUtil.fromHtml(loginMsg));
            // Expects the stored birth date as year-month-day joined by '-'; for example
            // "1975-03-31" gives year 1975, month 3 and day 31. A null date, fewer than three
            // parts or a non-numeric part throws here.
            String[] date = ixsanexUser.getBirthDate().split("-");
            int year = Integer.parseInt(date[0]);
            int month = Integer.parseInt(date[1]);
            int day = Integer.parseInt(date[2]);
            currentYear = year;
            currentMonth = month;
            currentDay = day;
            mNumberPickerMonth.setValue(month);
            mNumberPickerMonth.setDisplayedValues(months);
            mNumberPickerYear.setValue(year);
            // The day range is first set from the stored month and year, so a stored 31st is not
            // clamped by NumberPicker.
            calendar.set(year, month - 1, 1);
            mNumberPickerDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            mNumberPickerDay.setValue(day);
            // All three pickers are disabled, so the stored date is only shown and is sent
            // unchanged when Next is pressed.
            mNumberPickerDay.setEnabled(false);
            mNumberPickerMonth.setEnabled(false);
            mNumberPickerYear.setEnabled(false);
        } else {
            mNumberPickerMonth.setValue(defaultMonth);
            mNumberPickerMonth.setDisplayedValues(months);
            mNumberPickerYear.setValue(defaultYear);
            mNumberPickerDay.setValue(defaultDay);

            mNumberPickerDay.setClickable(false);
            mNumberPickerMonth.setClickable(false);
            mNumberPickerYear.setClickable(false);
            // In the editable branch the listeners keep currentDay, currentMonth and currentYear
            // in step with the pickers.
            mNumberPickerDay
                    .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                        @Override
                        public void onValueChange(NumberPicker picker,int oldVal, int newVal) {
                            currentDay = mNumberPickerDay.getValue();
                        }
                    });

            mNumberPickerMonth
                    .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // Sets the day maximum for the new month and pulls currentDay down if
                            // it no longer fits. For example, 31 with April selected becomes 30,
                            // and 30 with February in 2023 becomes 28.
                            currentMonth = mNumberPickerMonth.getValue();
                            if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9
                                    || currentMonth == 11) {
                                mNumberPickerDay.setMaxValue(30);
                                if (currentDay < 31) {
                                    mNumberPickerDay.setValue(currentDay);
                                } else {
                                    currentDay = 30;
                                    mNumberPickerDay.setValue(currentDay);
                                }
                            } else if (currentMonth == 2) {
                                int day = 28;
                                // Any year divisible by 4 is given 29 February days here.
                                if (currentYear % 4 == 0) {
                                    day = 29;
                                }
                                mNumberPickerDay.setMaxValue(day);
                                if (currentDay < day) {
                                    mNumberPickerDay.setValue(currentDay);
                                } else {
                                    currentDay = day;
                                    mNumberPickerDay.setValue(currentDay);
                                }
                            } else {
                                // Months with 31 days accept any day, so the stored day is put
                                // back unchanged.
                                mNumberPickerDay.setMaxValue(31);
                                mNumberPickerDay.setValue(currentDay);
                            }
                        }
                    });

            mNumberPickerYear
                    .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                        @Override
                        public void onValueChange(NumberPicker picker,
                                                  int oldVal, int newVal) {
                            currentYear = mNumberPickerYear.getValue();
                            // A year change only changes the day range when February is selected;
                            // for example, 29 February followed by a move to 2023 lowers
                            // currentDay to 28.
                            if (currentMonth == 2) {
                                int day = 28;
                                if (currentYear % 4 == 0) {
                                    day = 29;
                                    mNumberPickerDay.setMaxValue(day);
                                    if (currentDay <= day) {
                                        mNumberPickerDay.setValue(currentDay);
                                    }
                                } else {
                                    mNumberPickerDay.setMaxValue(day);
                                    currentDay = (currentDay > day) ? day
                                            : currentDay;
                                    mNumberPickerDay.setValue(currentDay);
                                }
                            }
                        }
                    });
        }
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Each part is zero-padded to two digits and formatted as text before
                // MessageFormat runs, so the year is not written with a grouping separator. For
                // example, 1980, 6 and 5 give "1980-06-05".
                String date = java.text.MessageFormat.format("{0}-{1}-{2}",
                        String.format("%02d", mNumberPickerYear.getValue()),
                        String.format("%02d", mNumberPickerMonth.getValue()),
                        String.format("%02d", mNumberPickerDay.getValue()));
                // The validation path depends on the device selected on the cached user, even in
                // the manual flow: the scale device uses the Sense check and every other device
                // uses the tracker setup check.
                if(IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice()== Config.SELECTED_DEVICE_TYPE.SCALE.ordinal()) {
                    birthdateController.validateBirthDateForSense(CreateAccountBirthdateActivity.this, date);
                } else {
                    birthdateController.validateBirthDateForTrackerSetup(CreateAccountBirthdateActivity.this, date);
                }
            }
        });
    }
    private void directToCreateAccountHeightActivity(){
        Bundle bundle = new Bundle();
        // In the cached-user flow manualUser is null, so the bundle carries a null entry under
        // "SENSEUSER".
        bundle.putParcelable("SENSEUSER", manualUser);
        ViewUtils.switchActivity(CreateAccountBirthdateActivity.this, CreateAccountHeightActivity.class, false, bundle);
    }
    private void initView() {
        relativeLayoutCreateAccount = (RelativeLayout) findViewById(R.id.frame_create_account);

        final LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the birthdate content into the shared frame, centered
        final RelativeLayout rl = (RelativeLayout) inflator.inflate(
                R.layout.create_account_birthdate, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is the value of RelativeLayout.TRUE, so this turns the centre-in-parent rule on.
        int id = -1;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, id);

        rl.setLayoutParams(params);
        relativeLayoutCreateAccount.addView(rl);

        mLblHeaderTitle = (TextView) findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) findViewById(R.id.btnHeaderLeftMenu);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        // Both picker containers come from the inflated birthdate layout; renderViewData then
        // decides which one is visible.
        birthdate_main = (RelativeLayout) findViewById(R.id.birthdayPicker_main);
        birthdate_manual = (RelativeLayout) findViewById(R.id.birthdayPicker_manual);
        // Label that is shown with the corporate or institution message in the read-only branch;
        // otherwise this screen does not change its visibility.
        corporateLbl = (TextView) findViewById(R.id.lbl_corp_profile);
    }
}
