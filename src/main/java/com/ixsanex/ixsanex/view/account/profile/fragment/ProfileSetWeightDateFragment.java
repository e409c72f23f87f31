/*
 * Shows a screen for choosing the date of a weight entry with three number pickers for year, month
 * and day, and hands the chosen date back to ProfileAddWeightFragment. onCreateView binds the
 * views, then fills the pickers from the date passed in the arguments, and then wires the save and
 * back buttons. The fields mirror the picker selection, and a second set holds today's date.
 * onValueChange uses both sets to keep the day within the month's length and the selection from
 * passing today. Saving converts the selection to epoch milliseconds and leaves the screen through
 * the back button.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.widget.ProfileNumberPickerCustomDivider;

import java.util.Calendar;

public class ProfileSetWeightDateFragment extends IxsanexBaseFragmentNative implements NumberPicker.OnValueChangeListener {

    /**
     * Used as the tag in this screen's log calls.
     */
    public static final String LOG_TAG = "ProfileSetWeightDateFragment";
    /**
     * Argument key for the starting date, read as a dash-separated year, month and day string such
     * as "2024-03-05".
     */
    public static String DATE_PARAM = "DATE_PARAM";

    private View view;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private RelativeLayout mBirthdayLayout;
    private ProfileNumberPickerCustomDivider mNumberPickerYear, mNumberPickerMonth, mNumberPickerDay;
    private TextView mBtnSave;
    private ImageView mBtnClear;

    /**
     * After renderViewData these three hold today's date (month 1 to 12), not the date passed in,
     * and serve as the upper bound for the selection.
     */
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    /**
     * Mirror the pickers' selection so onValueChange can compare it with today without reading
     * every picker.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is inflated, and the fragment shows nothing.
        if (container == null) {
            return null;
        }

        view = inflater.inflate(R.layout.profile_set_birthdate, container, false);

        // getArguments() must hold DATE_PARAM, since renderViewData splits this string straight
        // away.
        String dateTime = getArguments().getString(DATE_PARAM);

        // initView must run first because both renderViewData calls use the view fields it binds.
        initView();
        renderViewData(dateTime);
        renderViewData();

        return view;
    }

    /**
     * Styles the pickers, parses the incoming date into the selection fields, sets each picker's
     * range and value, then registers this fragment as the change listener.
     */
    private void renderViewData(String dateTime) {

        mLblHeaderTitle.setText(getString(R.string.add_weight_date));
        mLblHeaderTitle.setAllCaps(true);
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerDay, GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerMonth, GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerYear, GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
        mNumberPickerDay.setClickable(false);
        mNumberPickerMonth.setClickable(false);
        mNumberPickerYear.setClickable(false);

        GeneralUtil.log(ProfileSetWeightDateFragment.class, LOG_TAG,dateTime);

        String testDateTime = dateTime;
        // Expects at least three numeric parts. "2024-03-05" gives year 2024, month 3 and day 5. A
        // shorter or non-numeric string throws here.
        String[] separated = testDateTime.split("-");
        String year = separated[0];
        defaultYear = Integer.parseInt(year);
        currentYear = defaultYear;
        String month = separated[1];
        defaultMonth = Integer.parseInt(month);
        currentMonth= defaultMonth;
        String day = separated[2];
        defaultDay = Integer.parseInt(day);
        currentDay = defaultDay;

        String[] months = getResources().getStringArray(R.array.list_months);

        mNumberPickerMonth.setMinValue(1);
        mNumberPickerMonth.setMaxValue(12);
        mNumberPickerMonth.setValue(currentMonth);
        // Values 1 to 12 map onto the month names, so the array is taken to have twelve entries.
        mNumberPickerMonth.setDisplayedValues(months);

        Calendar c = Calendar.getInstance();

        // Offers years from 115 years ago up to the current year. With wrapping off, scrolling
        // past either end does not jump to the other.
        mNumberPickerYear.setMinValue(c.get(Calendar.YEAR) - 115);
        mNumberPickerYear.setMaxValue(c.get(Calendar.YEAR));
        mNumberPickerYear.setWrapSelectorWheel(false);
        mNumberPickerYear.setValue(currentYear);

        // Replaces the parsed date with today. Calendar.MONTH counts from 0, so 1 is added to
        // match the 1 to 12 picker values.
        defaultYear = c.get(Calendar.YEAR);
        defaultMonth = (c.get(Calendar.MONTH) + 1);
        defaultDay = c.get(Calendar.DATE);

        mNumberPickerDay.setMinValue(1);

        // The day limit comes from the chosen month and year.
        if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) {
            mNumberPickerDay.setMaxValue(30);
        } else if (currentMonth == 2) {
            // Leap years here are any year divisible by 4. For "2024-02-10" the day picker gets a
            // maximum of 29.
            if (currentYear % 4 == 0) {
                mNumberPickerDay.setMaxValue(29);
            } else {
                mNumberPickerDay.setMaxValue(28);
            }
        } else {
            mNumberPickerDay.setMaxValue(31);
        }

        mNumberPickerDay.setValue(currentDay);
        mNumberPickerDay.setClickable(false);
        mNumberPickerMonth.setClickable(false);
        mNumberPickerYear.setClickable(false);

        // Listeners are attached only after every picker has its range and value, so the setup
        // calls above do not trigger onValueChange.
        mNumberPickerDay.setOnValueChangedListener(this);
        mNumberPickerMonth.setOnValueChangedListener(this);
        mNumberPickerYear.setOnValueChangedListener(this);
    }

    /**
     * Wires the buttons. Save reports the date, then closes through the back button's handler.
     */
    private void renderViewData() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-padded form used only in the log line, for example "2024-03-05".
                String dateTime = mNumberPickerYear.getValue() + "-" + String.format("%02d", mNumberPickerMonth.getValue()) + "-" + String.format("%02d", mNumberPickerDay.getValue());

                // Calendar months count from 0, so picker month 3 (March) becomes 2 before it is
                // passed to set.
                String month = String.format("%02d",mNumberPickerMonth.getValue()-1);
                String day = String.format("%02d",mNumberPickerDay.getValue());
                Calendar calSelectedDate = Calendar.getInstance();
                // set changes only year, month and day, so the time of day from getInstance() is
                // kept in the resulting milliseconds.
                calSelectedDate.set(mNumberPickerYear.getValue(), Integer.parseInt(month), Integer.parseInt(day));

                GeneralUtil.log(ProfileSetWeightDateFragment.class, LOG_TAG,"Set weight datetime: "+ calSelectedDate.getTime()+", "+dateTime);

                if(getActivity()!=null){
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction();
                    // The weight entry screen is looked up by its LOG_TAG, so it must have been
                    // added with that tag. If it is not found, the date is silently dropped.
                    Fragment currentFragment = fragmentManager.findFragmentByTag(ProfileAddWeightFragment.LOG_TAG);
                    if(currentFragment != null) {
                        ((ProfileAddWeightFragment)currentFragment).setWeightDate(calSelectedDate.getTimeInMillis());
                    }
                }

                // Reuses the back button's handler, so saving also pops this fragment off the back
                // stack.
                mBtnHeaderBack.performClick();

            }
        });

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Binds the widgets from the inflated layout. It must run before any method that reads these
     * fields.
     */
    private void initView() {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        mBirthdayLayout = view.findViewById(R.id.birthdayPicker);
        mNumberPickerDay = view.findViewById(R.id.numberPickerDay);
        mNumberPickerMonth = view.findViewById(R.id.numberPickerMonth);
        mNumberPickerYear = view.findViewById(R.id.numberPickerYear);
        mBtnSave = view.findViewById(R.id.btnSave);
    }

    /**
     * Dispatches on the picker's view id, updates the matching selection field, then adjusts the
     * day range and clamps the selection to today.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

        Calendar c = Calendar.getInstance();

        GeneralUtil.log(ProfileSetWeightDateFragment.class, LOG_TAG,"default: "+defaultDay+", "+defaultMonth+", "+defaultYear);

        switch (numberPicker.getId()) {
            case R.id.numberPickerDay:
                // Within today's month and year, a later day snaps back. If today is 2024-05-10,
                // choosing day 15 of May 2024 resets it to 10.
                currentDay = numberPicker.getValue();
                GeneralUtil.log(ProfileSetWeightDateFragment.class, LOG_TAG,"current: "+currentDay+", "+ currentMonth+", "+currentYear);
                if (currentYear == defaultYear && currentMonth == defaultMonth ) {
                    if (currentDay > defaultDay) {
                        mNumberPickerDay.setValue(defaultDay);
                        currentDay = defaultDay;
                    }
                }
                break;
            case R.id.numberPickerMonth:
                currentMonth = numberPicker.getValue();
                GeneralUtil.log(ProfileSetWeightDateFragment.class, LOG_TAG,"current: "+currentDay+", "+currentMonth+", "+currentYear);
                // A 30-day month lowers the day maximum. A selected 31 becomes 30 in the field.
                if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) {
                    mNumberPickerDay.setMaxValue(30);
                    if (currentDay < 31) {
                        mNumberPickerDay.setValue(currentDay);
                    } else {
                        currentDay = 30;
                    }
                } else if (currentMonth == 2) {
                    // February sets the maximum to 29 or 28 and moves the selection field to that
                    // last day, whatever day was chosen.
                    if (currentYear % 4 == 0) {
                        mNumberPickerDay.setMaxValue(29);
                        currentDay = 29;
                    } else {
                        mNumberPickerDay.setMaxValue(28);
                        currentDay = 28;
                    }
                } else {
                    mNumberPickerDay.setMaxValue(31);
                    mNumberPickerDay.setValue(currentDay);
                }

                // In the current year, don't allow a month after today's month
                if (currentYear == defaultYear) {
                    if (currentMonth > defaultMonth) {
                        mNumberPickerMonth.setValue(defaultMonth);
                        currentMonth = defaultMonth;
                    } else if (currentMonth == defaultMonth) {
                        mNumberPickerDay.setValue(defaultDay);
                        currentDay = defaultDay;
                    }
                }
                break;
            case R.id.numberPickerYear:
                currentYear = numberPicker.getValue();
                GeneralUtil.log(ProfileSetWeightDateFragment.class, LOG_TAG,"current: "+currentDay+", "+currentMonth+", "+currentYear);
                //check current year equal default year
                // first check current month > default month - set current month to default month
                // second check month equal - check current day > default day - set current day to default day
                if (currentMonth == 2) {
                    if (currentYear % 4 == 0) {
                        mNumberPickerDay.setMaxValue(29);
                        if (currentDay < 30) {
                            mNumberPickerDay.setValue(currentDay);
                        }
                    } else {
                        mNumberPickerDay.setMaxValue(28);
                        currentDay = 28;
                    }
                }
                // Compared with a fresh calendar year, which matches defaultYear unless the year
                // changed since the screen opened.
                if (currentYear == c.get(Calendar.YEAR)) {
                    if (currentMonth > defaultMonth) {
                        // A month later than today's is pulled back to today's month and day. The
                        // day maximum is set to 31 first so today's day always fits.
                        mNumberPickerDay.setMaxValue(31);
                        mNumberPickerDay.setValue(defaultDay);
                        mNumberPickerMonth.setValue(defaultMonth);
                        currentMonth = defaultMonth;
                        currentDay = defaultDay;
                    } else if (currentMonth == defaultMonth) {
                        if (currentDay > defaultDay) {
                            mNumberPickerDay.setValue(defaultDay);
                            currentDay = defaultDay;
                        }
                    }
                } else {
                    // For a past year, the day limit follows the chosen month and year.
                    mNumberPickerMonth.setMaxValue(12);
                    if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) {
                        mNumberPickerDay.setMaxValue(30);
                    } else if (currentMonth == 2) {
                        if (currentYear % 4 == 0) {
                            mNumberPickerDay.setMaxValue(29);
                        } else {
                            mNumberPickerDay.setMaxValue(28);
                        }
                    } else {
                        mNumberPickerDay.setMaxValue(31);
                    }
                }
                break;
        }
    }
}
