/*
 * Lets the user edit the last preset in the cached PresetRHR list: an on/off toggle, a checklist
 * of days and a start time picked as an hour and a ten-minute step. onCreateView must run its
 * steps in order: views are bound first, then renderView clones the preset, copies its day states
 * into dayOfWeek and splits its time into hour and minute, and only then can renderViewData seed
 * the pickers from those strings. Edits stay in the clone, dayOfWeek, hour and minute until Save
 * writes them back into the list's last slot and hands the whole list to the controller, whose
 * success callback closes the screen. The day rows are rebuilt from scratch after each change,
 * while totalEnable keeps a running count of enabled days through signed deltas.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.enummodel.PresetType;
import ixsanex.app.base.model.tracker.PresetRHR;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.device.controller.PresetRHRFragmentController;

import java.util.ArrayList;
import java.util.List;

/**
 * All editing state lives in plain fields that the anonymous listeners below read and write, so
 * every handler sees the latest hour, minute and day list.
 */
public class PresetRHRFragment extends IxsanexBaseFragmentNative {

    /**
     * Used as the tag when logging an authentication failure.
     */
    public static final String TAG_LOG = "PresetRHRFragment";
    private PresetRHRFragmentController controller;

    private ScrollView scrollView;

    private RelativeLayout relativeLayoutHeader, relativeLayoutTitle, relativeLayoutPresetHr,
            relativeLayoutMessage, relativeLayoutTitle1, relativeLayoutTitle2, relativeLayoutPresetTime, relativeLayoutMessage2;

    private LinearLayout linearLayoutDays, viewGroupTimePicker, linearLayoutBottomMenu;
    private TextView mBtnSave, timeText;
    /**
     * The list as read from IxsanexCache; only its last element is read and later replaced on
     * save.
     */
    private List<PresetRHR> presetRHRs;
    /**
     * A clone of the last cached preset, so toggling its enabled flag leaves the cached object
     * alone until Save puts this clone back into the list.
     */
    private PresetRHR presetRHR;

    private NumberPicker mNumberPickerHour, mNumberPickerMinute;

    /**
     * Two-digit strings such as "06" and "30"; once the minute picker fires, minute is one of "00"
     * to "50" in steps of ten.
     */
    private String hour, minute;
    /**
     * A separate ArrayList of day states, indexed by PresetType ordinal, so day clicks reach the
     * preset only when Save copies this list into it.
     */
    private List<PresetRHR.RHR_STATE> dayOfWeek;
    /**
     * Changed only by the deltas passed to checkLimitDay and clamped to 0..7; the day rows read it
     * so that the last enabled day cannot be unchecked.
     */
    private int totalEnable = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preset_hr_fragment, container, false);

        // initView must come first because every later step uses the bound fields, and renderView
        // must come before renderViewData because the pickers parse the hour and minute it sets.
        initView(view);
        initOptionsList();
        initController();
        initListener();
        renderView();
        renderViewData();

        return view;
    }

    /**
     * Currently an empty step in the creation sequence.
     */
    private void initOptionsList() {

    }

    /**
     * Sets the upper-cased screen title and makes the back arrow pop this fragment off the back
     * stack.
     */
    private void setHeaderViewContent(RelativeLayout relativeLayout) {
        // change title
        TextView headerTitle = (TextView) relativeLayout.findViewById(R.id.viewGroupAppTitle);
        ImageView imageViewBtnBack = (ImageView) relativeLayout.findViewById(R.id.imgBtnBack);
        headerTitle.setText(getString(R.string.preset_hr).toUpperCase());

        imageViewBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

    }

    /**
     * Walks the view tree depth-first so that nested rows and their children are all switched, not
     * just the container.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);

        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Loads the preset into the editing fields, wires the on/off toggle, fills the static labels
     * and splits the stored time into hour and minute.
     */
    private void renderView() {
        dayOfWeek = new ArrayList<>();

        // Only the last element of the cached list is edited; an empty or null list skips the
        // toggle and day setup.
        this.presetRHRs = IxsanexCache.getInstance().getPresetRHRs();

        if (presetRHRs != null && presetRHRs.size() > 0) {

            try {

                PresetRHR presetRHR = presetRHRs.get(presetRHRs.size() - 1);
                // If clone throws, the exception is only printed, and dayOfWeek stays empty.
                this.presetRHR = ((PresetRHR)presetRHR.clone());
                dayOfWeek.addAll(this.presetRHR.getdayOfWeek());

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            String time = presetRHR.getTime();
            // Inside this block the name dayOfWeek refers to this local string used for logging;
            // the methods called below use the field.
            String dayOfWeek = presetRHR.getdayOfWeek().toString();
            Logger.info(PresetRHRFragment.class, "PresetRHR stored: " + time + ", " + dayOfWeek);

            final ImageView imageViewToogle = (ImageView) relativeLayoutPresetHr.findViewById(R.id.imgToggle);

            // The enabled flag is an integer compared with the DISABLE ordinal, so any value other
            // than that ordinal shows the toggle as on.
            imageViewToogle.setActivated(!presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal()));

            imageViewToogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the preset between ENABLE and DISABLE ordinals and mirrors the result
                    // in the toggle's activated state.
                    PresetRHR.RHR_STATE mEnabled = presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal()) ? PresetRHR.RHR_STATE.ENABLE : PresetRHR.RHR_STATE.DISABLE;
                    presetRHR.setEnabled(mEnabled.ordinal());
                    imageViewToogle.setActivated(!presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal()));
                    // First sets every day to match the toggle and shifts totalEnable, then
                    // rebuilds the rows from the new dayOfWeek, then greys out or re-enables the
                    // editable sections.
                    handlingCheckOrUncheckAllDay(imageViewToogle);
                    renderDaysView();
                    handlingViewDisableOrEnable(imageViewToogle);

                }
            });


            // Seeds totalEnable with the number of enabled days and draws the rows; for example, 3
            // enabled days on a fresh screen gives 0 + 3 = 3.
            renderDaysView();

            handlingViewDisableOrEnable(imageViewToogle);

        }

        setHeaderViewContent(relativeLayoutHeader);

        // LIST
        setRelativeLayoutTitleContent(relativeLayoutPresetTime, getString(R.string.starts), true);
        setRelativeLayoutTitleContent(relativeLayoutPresetHr, getString(R.string.enable_preset_hr), true);

        setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.enable_preset_hr_title), true);
        setRelativeLayoutTitleContent(relativeLayoutMessage, getString(R.string.preset_hr_description), false);
        setRelativeLayoutTitleContent(relativeLayoutTitle1, getString(R.string.preset_day_title), true);
        setRelativeLayoutTitleContent(relativeLayoutTitle2, getString(R.string.preset_time_title), true);

        // Resets the description container to wrap its content and forces a new layout pass on the
        // UI thread.
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = relativeLayoutMessage2.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    relativeLayoutMessage2.setLayoutParams(params);
                    relativeLayoutMessage2.invalidate();
                    relativeLayoutMessage2.requestLayout();
                }
            });
        }

        // Falls back to "06:00" when no time is stored; splitting on ':' then yields "06" and
        // "00".
        if (presetRHR.getTime() == null) presetRHR.setTime("06:00");
        String[] time = presetRHR.getTime().split(":");
        hour = time[0];
        minute = time[1];
        timeText.setText(hour + ":" + minute);

    }

    private void initListener() {

        mBtnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Writes the picked time and the edited days into the clone, puts it back in the
                // cached list's last slot, and passes the whole list to the controller.
                presetRHR.setTime(hour + ":" + minute);
                presetRHR.setDayOfWeek(dayOfWeek);
                presetRHRs.set(presetRHRs.size() - 1, presetRHR);
                controller.onSave(presetRHRs);
            }
        });


        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Zero-pads the hour, for example 7 becomes "07".
                hour = String.format("%02d", newVal);
                timeText.setText(hour + ":" + minute);
            }

        });

        mNumberPickerMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The picker value is an index 0..5 into the ten-minute steps, so index 3 becomes
                // "30".
                minute = String.format("%02d", newVal * 10);
                timeText.setText(hour + ":" + minute);
            }

        });


        relativeLayoutPresetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Tapping the time row opens or closes the pickers and colours the time green
                // while they are open.
                if (viewGroupTimePicker.getVisibility() == View.GONE) {

                    viewGroupTimePicker.setVisibility(View.VISIBLE);
                    // Posted so that the scroll runs after the newly visible pickers have been
                    // laid out and can be scrolled to.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                    timeText.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));
                } else {
                    viewGroupTimePicker.setVisibility(View.GONE);
                    timeText.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                }
            }
        });
    }

    /**
     * When the toggle is off, the bottom menu is drawn at half opacity and the days, the time row
     * and the bottom menu stop taking input.
     */
    private void handlingViewDisableOrEnable(ImageView imageViewToogle) {

        if (!imageViewToogle.isActivated()) {
            linearLayoutBottomMenu.setAlpha(0.5f);
            enableDisableView(linearLayoutDays, false);
            enableDisableView(relativeLayoutPresetTime, false);
            enableDisableView(linearLayoutBottomMenu, false);
        } else {
            linearLayoutBottomMenu.setAlpha(1.0f);
            enableDisableView(linearLayoutDays, true);
            enableDisableView(relativeLayoutPresetTime, true);
            enableDisableView(linearLayoutBottomMenu, true);
        }

    }

    /**
     * Forces all days on or off to match the toggle and adjusts totalEnable by a delta computed
     * before the change.
     */
    private void handlingCheckOrUncheckAllDay(ImageView imageViewToogle) {
        linearLayoutDays.removeAllViews();
        String[] listDays = getResources().getStringArray(R.array.list_days);

        int totActive = 0;
        // When turning on, the delta is the number of days not yet enabled; for example, 2 of 7
        // enabled gives +5.
        if (imageViewToogle.isActivated()) {
            totActive = dayOfWeek.size();

            for (int i = 0; i < dayOfWeek.size(); i++) {
                if (dayOfWeek.get(i).equals(PresetRHR.RHR_STATE.ENABLE)) {
                    totActive -= 1;
                }

            }
        } else {
            // When turning off, the delta ends as minus the enabled count minus one, for example 3
            // enabled gives -4, which the 0 floor in checkLimitDay absorbs; an empty list gives 0.
            totActive = 0;
            int enabledCount = 0;
            for (int i = 0; i < dayOfWeek.size(); i++) {
                if (dayOfWeek.get(i).equals(PresetRHR.RHR_STATE.ENABLE)) {
                    enabledCount -= 1;
                }

                totActive = enabledCount - 1;
            }
        }

        // checkLimitDay clears and rebuilds the rows itself; the rows added by the loop below are
        // replaced again when the toggle handler then calls renderDaysView.
        checkLimitDay(totActive);

        for (final PresetType presetType : PresetType.values()) {

            View settingItemCheckBox = getActivity().getLayoutInflater().inflate(R.layout.settings_item_checkbox, null);

            TextView textTitle = (TextView) settingItemCheckBox.findViewById(R.id.labelTitle);
            final ImageView imageViewCheckBox = (ImageView) settingItemCheckBox.findViewById(R.id.imageCheckBox);
            // Draws each row once from the stored preset, then again at 296 from the edited list
            // after the day has been forced on or off.
            drawPresetData(presetType, textTitle, imageViewCheckBox, true);

            textTitle.setText(listDays[presetType.ordinal()]);

            if (!imageViewToogle.isActivated()) {
                dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.DISABLE);

            } else {
                dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.ENABLE);
            }

            drawPresetData(presetType, textTitle, imageViewCheckBox, false);

            // These rows toggle a day with no last-day guard, moving totalEnable by one in either
            // direction.
            settingItemCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int totActive = 0;
                    if (dayOfWeek.get(presetType.ordinal()).equals(PresetRHR.RHR_STATE.ENABLE) ) {
                        dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.DISABLE);
                        totActive -= 1;
                    } else {
                        dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.ENABLE);
                        totActive += 1;
                    }


                    checkLimitDay(totActive);

                    drawPresetData(presetType, textTitle, imageViewCheckBox, false);
                }
            });

            linearLayoutDays.addView(settingItemCheckBox);
        }
    }


    /**
     * Recounts enabled days and feeds that count as a delta into checkLimitDay, which draws the
     * rows; after the toggle has forced all days, this pushes totalEnable to a bound, for example
     * 7 + 7 clamps to 7 and 0 + 0 stays 0.
     */
    private void renderDaysView() {
        linearLayoutDays.removeAllViews();
        String[] listDays = getResources().getStringArray(R.array.list_days);

        int totActive = countTotalEnable();
        checkLimitDay(totActive);


    }


    /**
     * Adds the signed delta to totalEnable, clamps it, then rebuilds every day row from dayOfWeek
     * with its click handler.
     */
    private void checkLimitDay(int totActive) {

        //WHEN ANY ITEM CHECKED IT WILL BE +1
        totalEnable += totActive;
        // The clamp keeps the running count within 0..7 even when a caller's delta would
        // overshoot.
        if (totalEnable < 0) totalEnable = 0;
        else if (totalEnable > 7) totalEnable = 7;

        Logger.info(PresetRHRFragment.class, "totalEnable : " + totalEnable);

        // Clears the previous rows so that each call leaves one set of rows rather than adding to
        // it.
        linearLayoutDays.removeAllViews();

        String[] listDays = getResources().getStringArray(R.array.list_days);

        // Each PresetType ordinal indexes both dayOfWeek and the list_days labels, so the three
        // must line up.
        for (final PresetType presetType : PresetType.values()) {

            View settingItemCheckBox = getActivity().getLayoutInflater().inflate(R.layout.settings_item_checkbox, null);

            TextView textTitle = (TextView) settingItemCheckBox.findViewById(R.id.labelTitle);

            final ImageView imageViewCheckBox = (ImageView) settingItemCheckBox.findViewById(R.id.imageCheckBox);

            drawPresetData(presetType, textTitle, imageViewCheckBox, false);

            textTitle.setText(listDays[presetType.ordinal()]);

            // Each row's click updates dayOfWeek and then calls checkLimitDay, which redraws all
            // rows from the new state.
            settingItemCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //validation on day
                    int totActive = 0;
                    // An enabled day stays enabled when it is the only one counted, so at least
                    // one day remains selected; otherwise an enabled day is cleared (-1) and a
                    // disabled one is set (+1).
                    if (dayOfWeek.get(presetType.ordinal()).equals(PresetRHR.RHR_STATE.ENABLE) && totalEnable == 1) {
                        dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.ENABLE);
                    } else if (dayOfWeek.get(presetType.ordinal()).equals(PresetRHR.RHR_STATE.ENABLE) && totalEnable > 1) {
                        dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.DISABLE);
                        totActive -= 1;
                    } else {
                        dayOfWeek.set(presetType.ordinal(), PresetRHR.RHR_STATE.ENABLE);
                        totActive += 1;
                    }


                    // Applies the delta and rebuilds every row.
                    checkLimitDay(totActive);

                    drawPresetData(presetType, textTitle, imageViewCheckBox, false);
                }
            });

            linearLayoutDays.addView(settingItemCheckBox);
        }
    }

    /**
     * Styles one day row: initial true reads the day from the stored preset, false reads it from
     * the edited dayOfWeek.
     */
    private void drawPresetData(PresetType type, TextView textView, ImageView imageView, boolean initial) {

        // For an enabled day, the tick is shown in full colour when the whole preset is enabled
        // and grey when it is not.
        if (initial == true) {

            //PRESET AS STORED
            if (presetRHR.getdayOfWeek().get(type.ordinal()).equals(PresetRHR.RHR_STATE.ENABLE)) {
                imageView.setVisibility(View.VISIBLE);

                imageView.setImageDrawable(GeneralUtil.getDrawable (!presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal()) ? R.drawable.tick : R.drawable.tick_grey, getActivity()));

                if (presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal())){
                    textView.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                    textView.setPadding(0, 10, 10, 13);
                }else{
                    textView.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));
                    textView.setPadding(0, 10, 10, 13);
                }



                // Sets the final text colour from the preset's overall flag: green when enabled,
                // the general text colour when disabled.
                textView.setTextColor(GeneralUtil.getColor(presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal())?R.color.alarm_general_text:R.color.profile_lbl_general_green, getActivity()));


            } else {
                // A disabled day hides its tick and uses the general text colour whatever the
                // preset's flag.
                imageView.setVisibility(View.GONE);
                textView.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                textView.setPadding(0, 10, 10, 13);
            }




        }else{
            //PRESET BEING EDITED

            if (dayOfWeek.get(type.ordinal()).equals(PresetRHR.RHR_STATE.ENABLE)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(GeneralUtil.getDrawable (!presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal()) ? R.drawable.tick : R.drawable.tick_grey, getActivity()));

                if (dayOfWeek.get(type.ordinal()).equals(PresetRHR.RHR_STATE.DISABLE.ordinal())){
                    textView.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                    textView.setPadding(0, 10, 10, 13);
                }else{
                    textView.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));
                    textView.setPadding(0, 10, 10, 13);
                }

                // The text colour of an enabled day ends up following the preset's overall flag,
                // because this line runs after the branch above.
                textView.setTextColor(GeneralUtil.getColor(presetRHR.getEnabled().equals(PresetRHR.RHR_STATE.DISABLE.ordinal())?R.color.alarm_general_text:R.color.profile_lbl_general_green, getActivity()));


            } else {
                // Every branch uses the same padding, so rows keep their height whether or not the
                // tick is shown.
                imageView.setVisibility(View.GONE);
                textView.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                textView.setPadding(0, 10, 10, 13);
            }


        }
    }

    /**
     * Styles both pickers and seeds them from the hour and minute strings that renderView set.
     */
    private void renderViewData() {

        //init numberpicker style
        int color = GeneralUtil.getColor(R.color.alarm_general_text, getActivity()) ;
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerHour, color);
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerMinute, color);

        //init numberpicker hour
        mNumberPickerHour.setMinValue(0);
        // Hour range 0..23, parsed from the stored string, for example "06" gives 6; the formatter
        // shows it as two digits.
        mNumberPickerHour.setMaxValue(23);
        mNumberPickerHour.setValue(Integer.valueOf(hour));
        mNumberPickerHour.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        //init numberpicker minute
        int minuteVal = Integer.valueOf(minute) / 10;

        // Builds the six labels "00" to "50"; the stored minute is integer-divided by ten to pick
        // an index, so "45" selects 4, shown as "40".
        final String[] MinuteList = new String[6];
        for (int i = 0; i < 6; i++) {
            MinuteList[i] = String.valueOf(String.format("%02d", i * 10));
        }

        // The range 0..5 matches the six labels and is set before the displayed values and the
        // value.
        mNumberPickerMinute.setMinValue(0);
        mNumberPickerMinute.setMaxValue(MinuteList.length - 1);
        mNumberPickerMinute.setDisplayedValues(MinuteList);
        mNumberPickerMinute.setValue(minuteVal);


    }

    /**
     * Subclasses the controller so that its callbacks drive this screen's loading indicator,
     * dialogs and navigation.
     */
    private void initController() {
        controller = new PresetRHRFragmentController(getActivity()) {
            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorMessage) {
                super.showErrorDialog(errorInfo, errorMessage);
                PresetRHRFragment.this.hideLoadingIndicatorActivity(PresetRHRFragment.this.getActivity());
                PresetRHRFragment.this.showSingleButtonBasicDialog(PresetRHRFragment.this.getActivity(), errorInfo, errorMessage);
            }

            @Override
            public void showLoadingIndicator() {
                PresetRHRFragment.this.showLoadingIndicatorActivity(PresetRHRFragment.this.getActivity(), PresetRHRFragment.this.getString(R.string.setting_preset_hr));
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(PresetRHRFragment.this.getActivity());
            }

            // On an authentication failure, hides the loading indicator and shows a
            // session-expired dialog whose OK button logs the event, logs the user out and
            // dismisses the dialog.
            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String errorMessage) {
                super.onAuthenticationFailed(errorInfo, errorMessage);

                PresetRHRFragment.this.hideLoadingIndicatorActivity(PresetRHRFragment.this.getActivity());

                PresetRHRFragment.this.showSingleButtonBasicDialog(
                        PresetRHRFragment.this.getActivity(),
                        PresetRHRFragment.this.getString(R.string.dialog_session_expired_title),
                        PresetRHRFragment.this.getString(R.string.dialog_session_expired_content),
                        PresetRHRFragment.this.getString(R.string.ok),
                        new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialogInterface) {

                                GeneralUtil.log(
                                        PresetRHRFragment.class,
                                        TAG_LOG,
                                        "Authentication Fail at PresetRHR"
                                );

                                GeneralUtil.getInstance().doLogOut(PresetRHRFragment.this.getActivity());
                                dialogInterface.dismiss();
                            }
                        }
                );
            }

            // After a successful update, hides the loading indicator and leaves the screen.
            @Override
            public void onUpdatePresetRHRSuccess(List<PresetRHR> presetRHRs) {
                super.onUpdatePresetRHRSuccess(presetRHRs);
                PresetRHRFragment.this.hideLoadingIndicatorActivity(PresetRHRFragment.this.getActivity());
                PresetRHRFragment.this.popBackStack();
            }
        };
    }

    /**
     * Counts the days that are not DISABLE, for example 7 entries with 2 DISABLE gives 5.
     */
    private int countTotalEnable() {

        int totActive = dayOfWeek.size();
        for (int i = 0; i < dayOfWeek.size(); i++) {
            if (dayOfWeek.get(i).equals(PresetRHR.RHR_STATE.DISABLE)) {
                totActive -= 1;
            }

        }

        return totActive;
    }

    /**
     * Sets the label in a titled row and hides its divider when divider is false.
     */
    private void setRelativeLayoutTitleContent(RelativeLayout relativeLayout, String title, boolean divider) {
        TextView textViewTitle = (TextView) relativeLayout.findViewById(R.id.lblItemTitle);
        if (divider == false)
            relativeLayout.findViewById(R.id.divider).setVisibility(View.GONE);

        textViewTitle.setText(title);
    }

    /**
     * Binds a click listener, a title and an activated indicator to a row that has lblAlarmTime
     * and imgToggleAlarm children.
     */
    private void setRelativeLayoutWithoutIcon(RelativeLayout relativeLayoutLabelTitle2, String title, boolean enable, OnSingleClickListener listener) {
        TextView textViewTitle = (TextView) relativeLayoutLabelTitle2.findViewById(R.id.lblAlarmTime);
        ImageView imageViewIndicator = (ImageView) relativeLayoutLabelTitle2.findViewById(R.id.imgToggleAlarm);
        relativeLayoutLabelTitle2.setOnClickListener(listener);
        textViewTitle.setText(title);
        imageViewIndicator.setActivated(enable);
    }

    /**
     * Binds all view fields that the other methods use, so it must run before any of them.
     */
    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.mainScrollView);
        relativeLayoutHeader = (RelativeLayout) view.findViewById(R.id.viewGroupHeader);

        relativeLayoutTitle = (RelativeLayout) view.findViewById(R.id.viewGroupTitle);
        relativeLayoutPresetHr = (RelativeLayout) view.findViewById(R.id.viewGroupPresetHR);
        relativeLayoutMessage = (RelativeLayout) view.findViewById(R.id.viewGroupMessage);
        // Looked up inside the message group rather than the root, because renderView resizes this
        // inner container.
        relativeLayoutMessage2 = (RelativeLayout) relativeLayoutMessage.findViewById(R.id.viewGroupContainer);
        relativeLayoutTitle1 = (RelativeLayout) view.findViewById(R.id.viewGroupTitle1);
        relativeLayoutTitle2 = (RelativeLayout) view.findViewById(R.id.viewGroupTitle2);


        linearLayoutDays = (LinearLayout) view.findViewById(R.id.linearLayoutDays);

        relativeLayoutPresetTime = (RelativeLayout) view.findViewById(R.id.viewGroupPresetTime);
        // Found from the root, so the first lblAlarmTime in the layout becomes the shown time.
        timeText = (TextView) view.findViewById(R.id.lblAlarmTime);

        mNumberPickerHour = (NumberPicker) view.findViewById(R.id.numberPickerAlarmHour);
        mNumberPickerMinute = (NumberPicker) view.findViewById(R.id.numberPickerAlarmMinute);
        linearLayoutBottomMenu = (LinearLayout) view.findViewById(R.id.linearLayoutBottomMenu);
        viewGroupTimePicker = (LinearLayout) view.findViewById(R.id.viewGroupTimePicker);

        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
    }
}
