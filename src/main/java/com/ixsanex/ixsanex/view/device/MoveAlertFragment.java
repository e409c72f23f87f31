/*
 * Shows and edits the move alert settings: an on/off toggle, one of three inactive-duration rows,
 * and a start/stop time window, then hands the result to MoveAlertFragmentController on save.
 * onCreateView binds the views, builds the controller and listeners, and loads the cached
 * MoveAlert or defaults into the hourStart, minuteStart, hourStop and minuteStop strings. Only
 * after that does it seed the four NumberPickers from those strings, so renderView must run before
 * renderViewData. Minute pickers hold indices 0 to 5, shown as 00 to 50. Each change to the start
 * time or the duration goes through changeTimingGaps, which works out the earliest stop and latest
 * start for the selected row and moves the pickers and labels to match.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.tracker.MoveAlert;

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
import com.ixsanex.ixsanex.view.device.controller.MoveAlertFragmentController;

/**
 * State lives in fields shared by every listener. The four time strings mirror what the labels
 * show and what save writes. The minimum and maximum index fields hold the last result of
 * changeTimingGaps, which the stop pickers' listeners read when snapping values.
 */
public class
MoveAlertFragment extends IxsanexBaseFragmentNative {

    private RelativeLayout relativeLayoutHeader;
    private RelativeLayout relativeLayoutTitle;
    private RelativeLayout relativeLayoutMessage;
    private RelativeLayout relativeLayoutMessage2;
    private RelativeLayout relativeLayoutPresetHr, relativeLayoutTitle1, relativeLayoutTitle2, relativeLayoutStartTime, relativeLayoutStopTime;
    private LinearLayout linearLayoutDuration,viewGroupTimePicker, viewGroupTimePickerStop, linearLayoutBottomMenu;
    private NumberPicker mNumberPickerMinuteStart;
    private NumberPicker mNumberPickerHourStart;
    private MoveAlertFragmentController controller;
    private NumberPicker mNumberPickerHourStop;
    private NumberPicker mNumberPickerMinuteStop;
    private ScrollView scrollView;
    public static final String TAG_LOG = "MoveAlertFragment";
    /**
     * Six labels, "00" to "50", shared by both minute pickers, so minute index i always means i*10
     * minutes.
     */
    private String[] displayedValues;
    /**
     * Row index parsed from the tag of the duration row last clicked; it is only copied into
     * selectedDurationIndex.
     */
    private int durationIndex;
    /**
     * Selected inactive-duration row, 0 to 2, matching the MoveAlert interval. It picks the branch
     * in changeTimingGaps and is written as the interval on save.
     */
    private int selectedDurationIndex = 0;
    private MoveAlert moveAlert;
    /**
     * Earliest allowed stop, as an hour value and a minute index, set by changeTimingGaps. The
     * stop pickers' listeners snap lower choices up to it.
     */
    private int minimumEndMinutesIndex = 0;
    private int minimumEndHourIndex = 0;
    /**
     * Latest start allowed for the current duration, as an hour value and a minute index. It is
     * applied to the start pickers when changeTimingGaps runs with onEnter false.
     */
    private int maximumStartMinutesIndex = 0;
    private int maximumStartHourIndex = 0;
    /**
     * Two-digit strings such as "09" and "20", joined as "HH:mm" for the labels and for saving.
     */
    private String hourStart;
    private String minuteStart;
    private String hourStop;
    private String minuteStop;
    private TextView stopTimeText;
    private TextView timeText;
    private TextView mBtnSave;

    /**
     * Runs after onCreateView has seeded the pickers, so the limits come from the loaded picker
     * values. Passing true keeps the pickers as loaded, so a cached stop later than the minimum is
     * not moved.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Compute the start/stop time limits and show the current times
       changeTimingGaps(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.move_alert_fragment, container, false);
        // The order matters. initView binds the fields that every later step uses. renderView
        // loads the MoveAlert and fills the time strings, and renderViewData parses those strings
        // into the pickers, so swapping these two would hand null to Integer.valueOf. Listeners
        // are attached before seeding, but NumberPicker.setValue does not call
        // OnValueChangeListener, so seeding does not trigger the snapping logic.
        initView(view);
        initController();
        initListener();
        renderView();
        renderViewData();
        return view;
    }

    /**
     * Set header view content
     *
     * @param view
     */
    private void setHeaderViewContent(RelativeLayout view) {

        TextView labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        ImageView imageViewBack = (ImageView) view.findViewById(R.id.btnBack);

        // The title is the move_alert string, upper-cased in the default locale.
        labelTitle.setText(getString(R.string.move_alert).toUpperCase());

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popBackStack();
            }
        });
    }

    /**
     * Disable view & its children including nested children
     *
     * @param view
     * @param enabled
     */
    public static void enableDisableView(View view, boolean enabled) {
        // Sets the view itself first, then walks its children depth-first, so views inside nested
        // groups are reached too. A view that is not a ViewGroup just gets setEnabled.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Render view
     */
    private void renderView() {


        // Move Alert - cached settings, or defaults when none are cached
        moveAlert = IxsanexCache.getInstance().getMoveAlert();
        // With nothing cached, the defaults are 09:00 to 21:00, the first duration row and
        // enabled. selectedDurationIndex then keeps its initial 0, matching interval 0.
        if (moveAlert == null) {
            moveAlert = new MoveAlert();
            moveAlert.setStartTime("09:00");
            moveAlert.setEndTime("21:00");
            moveAlert.setInterval(0);
            moveAlert.setEnabled(MoveAlert.MOVE_ALERT_STATE.ENABLE.ordinal());
        } else {
            selectedDurationIndex = moveAlert.getInterval();
        }


        // Move Alert - Preset HR
        ImageView imgToggle = (ImageView) relativeLayoutPresetHr.findViewById(R.id.imgToggle);
        // Activated means any state other than the DISABLE ordinal, so ENABLE shows the toggle as
        // on.
        imgToggle.setActivated(!moveAlert.getEnabled().equals(MoveAlert.MOVE_ALERT_STATE.DISABLE.ordinal()));

        imgToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state: DISABLE becomes ENABLE and any other value becomes
                // DISABLE. The rows are then redrawn, because drawDurationData only shows a tick
                // while enabled, and the inputs are locked or unlocked to match.
                moveAlert.setEnabled(moveAlert.getEnabled().equals(MoveAlert.MOVE_ALERT_STATE.DISABLE.ordinal()) ? MoveAlert.MOVE_ALERT_STATE.ENABLE.ordinal() : MoveAlert.MOVE_ALERT_STATE.DISABLE.ordinal());

                imgToggle.setActivated(!moveAlert.getEnabled().equals(MoveAlert.MOVE_ALERT_STATE.DISABLE.ordinal()));

                renderDaysView();

                handlingViewDisableOrEnable(imgToggle);
            }
        });

        // Render the duration options and apply the enabled state
        renderDaysView();
        // Applied once at load, so a cached disabled alert starts with its inputs locked.
        handlingViewDisableOrEnable(imgToggle);

        // Move Alert - Header
        setHeaderViewContent(relativeLayoutHeader);

        // Move Alert - Start time
        setRelativeLayoutTitleContent(relativeLayoutStartTime, getString(R.string.starts), true);

        // Move Alert - Stop time
        setRelativeLayoutTitleContent(relativeLayoutStopTime, getString(R.string.stops), true);

        // Move Alert - Preset HR
        setRelativeLayoutTitleContent(relativeLayoutPresetHr, getString(R.string.enable_move_alert), true);

        // Move Alert - Title
        setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.enable_move_alert_title), true);

        // Move Alert - Message
        setRelativeLayoutTitleContent(relativeLayoutMessage, getString(R.string.move_alert_description), false);

        // Move Alert - Title 1
        setRelativeLayoutTitleContent(relativeLayoutTitle1, getString(R.string.move_alert_inactive_duration), true);

        // Move Alert - Title 2
        setRelativeLayoutTitleContent(relativeLayoutTitle2, getString(R.string.move_alert_timing), true);

        // When the fragment has no activity, the resize is skipped. onCreateView runs on the main
        // thread, and Activity.runOnUiThread runs the action at once when called on that thread,
        // so the resize happens before the view is returned.
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Move Alert - [Sub] Message - wrap its content so the whole message is shown
                    ViewGroup.LayoutParams lytParams = relativeLayoutMessage2.getLayoutParams();
                    lytParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    relativeLayoutMessage2.setLayoutParams(lytParams);
                    relativeLayoutMessage2.invalidate();
                    relativeLayoutMessage2.requestLayout();
                }
            });


        // Both times must have the form "HH:mm". A string without a colon yields one element, and
        // reading index 1 throws. For example, "09:00" gives hourStart "09" and minuteStart "00".
        String[] startTimes = moveAlert.getStartTime().split(":");
        String[] stopTimes = moveAlert.getEndTime().split(":");

        hourStart = startTimes[0];
        minuteStart = startTimes[1];
        timeText.setText(hourStart + ":" + minuteStart);

        hourStop = stopTimes[0];
        minuteStop = stopTimes[1];
        stopTimeText.setText(hourStop + ":" + minuteStop);
    }

    /**
     * Init listener
     */
    private void initListener() {


        mBtnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Save writes the strings that the listeners and row handlers keep in step with
                // the pickers. For example, start "09" and "20", stop "10" and "20", row 0 saves
                // 09:20, 10:20 and interval 0. The controller's callbacks below handle the
                // spinner, errors and leaving the screen.
                moveAlert.setStartTime(hourStart+":"+minuteStart);
                moveAlert.setEndTime(hourStop+":"+minuteStop);
                moveAlert.setInterval(selectedDurationIndex);
                controller.onSave(moveAlert);
            }
        });

        mNumberPickerHourStart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Stores the new hour at once. changeTimingGaps(false) then resets the stop
                // pickers to the earliest end for the new start and may pull the start back,
                // rewriting both strings and labels, so the label set here is replaced right
                // after.
                hourStart = String.format("%02d", newVal);
                timeText.setText(hourStart + ":" + minuteStart);

                Logger.debug(MoveAlertFragment.class, selectedDurationIndex + " start hour" + newVal);
                changeTimingGaps(false);
            }
        });

        mNumberPickerMinuteStart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts the index to minutes, so index 4 gives "40".
                minuteStart = String.format("%02d", newVal * 10);
                timeText.setText(hourStart + ":" + minuteStart);
                Logger.debug(MoveAlertFragment.class, "start mins:" + newVal);

                changeTimingGaps(false);

            }
        });

        mNumberPickerHourStop.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Stop hours earlier than the minimum end are snapped up. For example, with a
                // minimum end of 10:20, scrolling to 9 puts the picker back on 10. Calling
                // setValue here does not re-enter this listener.
                if(newVal < minimumEndHourIndex)
                    mNumberPickerHourStop.setValue(minimumEndHourIndex);
                else
                    mNumberPickerHourStop.setValue(newVal);

                // The string uses the snapped hour, worked out from newVal again rather than read
                // back from the picker.
                hourStop = String.format("%02d", newVal < minimumEndHourIndex ? minimumEndHourIndex : newVal);
                // Back at the earliest stop hour, a stop minute below the earliest end's snaps up to it.
                if (mNumberPickerHourStop.getValue() == minimumEndHourIndex && mNumberPickerMinuteStop.getValue() < minimumEndMinutesIndex) {
                    mNumberPickerMinuteStop.setValue(minimumEndMinutesIndex);
                    minuteStop = String.format("%02d", minimumEndMinutesIndex * 10);
                }
                stopTimeText.setText(hourStop + ":" + minuteStop);
            }
        });

        mNumberPickerMinuteStop.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // At the earliest allowed stop hour, stop minute indices below the earliest end's
                // minute snap back to it. At a later stop hour any minute is kept.
                if(newVal < minimumEndMinutesIndex && mNumberPickerHourStop.getValue() == minimumEndHourIndex)
                    mNumberPickerMinuteStop.setValue(minimumEndMinutesIndex);
                else
                    mNumberPickerMinuteStop.setValue(newVal);

                // Reads the picker after the snap. With a minimum of 10:20, the stop hour at 10
                // and a scroll to index 1, it stores "20", not "10".
                minuteStop = String.format("%02d", mNumberPickerMinuteStop.getValue() * 10);
                stopTimeText.setText(hourStop + ":" + minuteStop);
                Logger.debug(MoveAlertFragment.class, "stop mins:" + newVal);

            }
        });

        relativeLayoutStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only one picker panel is open at a time: opening the start panel closes the stop
                // panel first.
                if (viewGroupTimePickerStop.getVisibility() == View.VISIBLE) {
                    viewGroupTimePickerStop.setVisibility(View.GONE);
                }
                if (viewGroupTimePicker.getVisibility() == View.GONE) {
                    viewGroupTimePicker.setVisibility(View.VISIBLE);

                    // Posted so the scroll runs after the layout pass that gives the newly visible
                    // panel its height.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                    // A green label marks the time being edited; closing the panel restores the
                    // plain color.
                    timeText.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));

                } else {
                    // Closing the panel re-reads both start pickers into the strings, so the label
                    // matches the pickers even if no listener fired.
                    hourStart = String.format("%02d", mNumberPickerHourStart.getValue());
                    minuteStart = String.format("%02d", mNumberPickerMinuteStart.getValue() * 10);
                    timeText.setText(hourStart + ":" + minuteStart);

                    viewGroupTimePicker.setVisibility(View.GONE);

                    timeText.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                }

            }
        });


        relativeLayoutStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the start row: it closes the start panel, then toggles the stop panel.
                if (viewGroupTimePicker.getVisibility() == View.VISIBLE) {
                    viewGroupTimePicker.setVisibility(View.GONE);
                }
                if (viewGroupTimePickerStop.getVisibility() == View.GONE) {
                    viewGroupTimePickerStop.setVisibility(View.VISIBLE);

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                    stopTimeText.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));
                } else {
                    // Closing re-reads the stop pickers; hour 11 with minute index 2 gives
                    // "11:20".
                    hourStop = String.format("%02d", mNumberPickerHourStop.getValue());
                    minuteStop = String.format("%02d", mNumberPickerMinuteStop.getValue() * 10);
                    stopTimeText.setText(hourStop + ":" + minuteStop);

                    viewGroupTimePickerStop.setVisibility(View.GONE);

                    stopTimeText.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
                }

            }
        });


    }

    /**
     * Locks or unlocks the duration rows, both time rows and the bottom menu together, based only
     * on whether the toggle is activated. While locked, the bottom menu is also drawn at half
     * opacity.
     */
    private void handlingViewDisableOrEnable(ImageView imgToggle) {

        if (!imgToggle.isActivated()) {
            linearLayoutBottomMenu.setAlpha(0.5f);
            enableDisableView(linearLayoutDuration, false);
            enableDisableView(relativeLayoutStartTime, false);
            enableDisableView(relativeLayoutStopTime, false);
            enableDisableView(linearLayoutBottomMenu, false);


        } else {
            linearLayoutBottomMenu.setAlpha(1f);
            enableDisableView(linearLayoutDuration, true);
            enableDisableView(relativeLayoutStartTime, true);
            enableDisableView(relativeLayoutStopTime, true);
            enableDisableView(linearLayoutBottomMenu, true);

        }
    }

    /**
     * Build the inactive duration options list
     */
    private void renderDaysView() {

        // Rows are rebuilt from scratch on each call, so the old rows and their click listeners
        // are dropped.
        linearLayoutDuration.removeAllViews();

        String[] titleDays = getResources().getStringArray(R.array.list_move_alert_duration);
        // Exactly three rows are built, so the duration string array needs at least three entries
        // or titleDays[i] throws.
        final int MAX_CHILD = 3;

        for (int i = 0; i < MAX_CHILD; i++) {

            // Inflated with a null parent, so the row's root layout attributes from XML are not
            // applied. addView later gives it the LinearLayout's default parameters. getActivity
            // must be non-null here.
            final View view = getActivity().getLayoutInflater().inflate(R.layout.settings_item_checkbox, null);
            final TextView textViewTitle = (TextView) view.findViewById(R.id.labelTitle);
            final ImageView imageViewCheckBox = (ImageView) view.findViewById(R.id.imageCheckBox);
            // Each row is drawn against the interval stored in moveAlert; interval 1, for example,
            // ticks the second row.
            selectedDurationIndex = moveAlert.getInterval();
            drawDurationData(i, textViewTitle, imageViewCheckBox);

            textViewTitle.setText(titleDays[i]);

            // The tag stores the row index. The click handler reads it back through toString and
            // parseInt, so 2 becomes "2" and then 2 again.
            view.setTag(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides every tick first, then records the clicked row and recomputes the
                    // timing for it, which moves both sets of pickers. Only the clicked row is
                    // then redrawn with its tick.
                    clearInactiveDuration();
                    durationIndex = Integer.parseInt(view.getTag().toString());
                    selectedDurationIndex = durationIndex;

                    changeTimingGaps(false);


                    drawDurationData(durationIndex, textViewTitle, imageViewCheckBox);
                }
            });

            linearLayoutDuration.addView(view);
        }


    }

    /**
     * Recalculate the allowed start/stop times for the selected inactive duration
     *
     * @param onEnter true to only refresh the time labels without moving the pickers
     */
    private void changeTimingGaps(boolean onEnter) {
        // These reads only feed the debug logs; the branches below read the pickers again.
        int selectIndex = selectedDurationIndex;
        int valueHourStart = mNumberPickerHourStart.getValue();
        int valueMinuteStart = mNumberPickerMinuteStart.getValue();
        Logger.debug(MoveAlertFragment.class, "select index:" + selectIndex + ", start hour :" + valueHourStart + ", start mins :" + valueMinuteStart);

        int selectIndex1 = selectedDurationIndex;
        int valueHourStop = mNumberPickerHourStop.getValue();
        int valueMinuteStop = mNumberPickerMinuteStop.getValue();
        Logger.debug(MoveAlertFragment.class, "select index:" + selectIndex1 + ", stop hour :" + valueHourStop + ", stop mins :" + valueMinuteStop);

        // minute picker values are in steps of 10 minutes
        if (selectedDurationIndex == 0) {
            // Row 0 puts the stop at least one hour after the start, at the same minute. Start
            // 09:20 (hour 9, index 2) gives a minimum end of 10:20, and the start is unchanged.
            minimumEndHourIndex = mNumberPickerHourStart.getValue() + 1;
            minimumEndMinutesIndex = mNumberPickerMinuteStart.getValue();

            // Start time
            maximumStartHourIndex = mNumberPickerHourStart.getValue();

            maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue();


            // Only hour 23 reaches this branch. The start is pulled back to 22 at the same minute,
            // and the earliest end becomes 23:50 (hour maximum 23, minute index maximum 5). For
            // example, 23:10 becomes start 22:10, stop 23:50.
            if(maximumStartHourIndex > 22){
                maximumStartHourIndex = mNumberPickerHourStart.getMaxValue() - 1;
                maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue();
                minimumEndHourIndex = mNumberPickerHourStart.getMaxValue();
                minimumEndMinutesIndex = mNumberPickerMinuteStart.getMaxValue();
            }

        } else if (selectedDurationIndex == 1) {

            // Row 1 adds an hour plus three minute indices. Index 3 (:30) moves two hours on to
            // :00, so 09:30 gives 11:00. Indices 0 to 2 move one hour on plus three indices, so
            // 09:20 gives 10:50. Indices 4 and 5 move two hours on minus three indices, so 09:40
            // gives 11:10.
            if (mNumberPickerMinuteStart.getValue() <= 3) {
                if(mNumberPickerMinuteStart.getValue() == 3){
                    minimumEndHourIndex = mNumberPickerHourStart.getValue() + 2;
                    minimumEndMinutesIndex = mNumberPickerMinuteStart.getMinValue();
                }else {
                    minimumEndHourIndex = mNumberPickerHourStart.getValue() + 1;
                    minimumEndMinutesIndex = mNumberPickerMinuteStart.getValue() + 3;
                }

            } else {
                minimumEndHourIndex = mNumberPickerHourStart.getValue() + 2;
                minimumEndMinutesIndex = mNumberPickerMinuteStart.getValue() - 3;
            }

            // Start time
            maximumStartHourIndex = mNumberPickerHourStart.getValue();
            maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue();

            // For start hours 22 and 23 at :30, the start minute drops to index 2 and the end
            // becomes 23:50.
            if(maximumStartHourIndex > 21){
                if(maximumStartMinutesIndex == 3){
                    maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue() - 1;
                    minimumEndHourIndex = mNumberPickerHourStart.getMaxValue();
                    minimumEndMinutesIndex = mNumberPickerMinuteStart.getMaxValue();
                }
            }

            // Hour 23 is pulled back to 22, keeping the minute, and the end becomes 23:50.
            if(maximumStartHourIndex > 22){
                maximumStartHourIndex = mNumberPickerHourStart.getValue() - 1;
                maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue();
                minimumEndHourIndex = mNumberPickerHourStart.getMaxValue();
                minimumEndMinutesIndex = mNumberPickerMinuteStart.getMaxValue();
            }

            // After the step above the hour may be 22, so minute indices 3 to 5 drop to index 2.
            // Start 22:40 becomes 22:20, and start 23:50 also becomes 22:20, each with an end of
            // 23:50. Start 22:00 passes all three checks and ends at 23:30.
            if(maximumStartHourIndex > 21){
                if(maximumStartMinutesIndex >= 3){
                    maximumStartMinutesIndex = mNumberPickerMinuteStart.getMinValue() + 2;
                    minimumEndHourIndex = mNumberPickerHourStart.getMaxValue();
                    minimumEndMinutesIndex = mNumberPickerMinuteStart.getMaxValue();
                }
            }

        } else if (selectedDurationIndex == 2) {

            // Start time
            maximumStartHourIndex = mNumberPickerHourStart.getValue();
            maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue();

            // Row 2 puts the stop at least two hours after the start, at the same minute, so 09:20
            // gives 11:20.
            minimumEndHourIndex = mNumberPickerHourStart.getValue() + 2;
            minimumEndMinutesIndex = mNumberPickerMinuteStart.getValue();


            // Start hours 22 and 23 move back one hour, keeping the minute, and the end becomes
            // 23:50. For example, 22:10 becomes start 21:10, stop 23:50.
            if(maximumStartHourIndex > 21){
                maximumStartHourIndex = mNumberPickerHourStart.getValue() -1;
                maximumStartMinutesIndex = mNumberPickerMinuteStart.getValue();
                minimumEndHourIndex = mNumberPickerHourStart.getMaxValue();
                minimumEndMinutesIndex = mNumberPickerMinuteStart.getMaxValue();
            }

        }


        if(onEnter){
            stopTimeText.setText(hourStop + ":" + minuteStop);
            timeText.setText(hourStart + ":" + minuteStart);
        }else {
            // Here the stop is always reset to the earliest allowed end, not just raised when too
            // early, and the start is set to its clamped value. The strings are then rebuilt from
            // the pickers so labels, strings and pickers agree; hour 11 with minute index 2 gives
            // "11" and "20".
            mNumberPickerHourStop.setValue(minimumEndHourIndex);
            mNumberPickerMinuteStop.setValue(minimumEndMinutesIndex);

            mNumberPickerMinuteStart.setValue(maximumStartMinutesIndex);
            mNumberPickerHourStart.setValue(maximumStartHourIndex);

            hourStop = String.format("%02d", mNumberPickerHourStop.getValue());
            minuteStop = String.format("%02d", mNumberPickerMinuteStop.getValue() * 10);

            hourStart = String.format("%02d", mNumberPickerHourStart.getValue());
            minuteStart = String.format("%02d", mNumberPickerMinuteStart.getValue() * 10);

            stopTimeText.setText(hourStop + ":" + minuteStop);
            timeText.setText(hourStart + ":" + minuteStart);
        }

    }

    /**
     * Remove and clear component state view from inactive duration group
     */
    private void clearInactiveDuration() {
        // Hides every row's tick and resets every title to the plain text color. It changes only
        // appearance, not selectedDurationIndex.
        int totalChildDay = linearLayoutDuration.getChildCount();

        for (int i = 0; i < totalChildDay; i++) {

            View viewDayComponent = linearLayoutDuration.getChildAt(i);

            ImageView imageViewCheckBox = (ImageView) viewDayComponent.findViewById(R.id.imageCheckBox);
            TextView textViewTitle = (TextView) viewDayComponent.findViewById(R.id.labelTitle);

            imageViewCheckBox.setVisibility(View.GONE);
            textViewTitle.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));

        }


    }

    /**
     * Set view data for duration checkbox
     *
     * @param index
     * @param textViewTitle
     * @param imageViewCheckBox
     */
    private void drawDurationData(int index, TextView textViewTitle, ImageView imageViewCheckBox) {
        // A row is highlighted only when the state is ENABLE and the row matches
        // selectedDurationIndex. It then shows the tick and uses the green tick and green title;
        // otherwise the tick is hidden and the title is plain.
        if (moveAlert.getEnabled().equals(MoveAlert.MOVE_ALERT_STATE.ENABLE.ordinal()) && index == selectedDurationIndex) {
            imageViewCheckBox.setVisibility(View.VISIBLE);
            imageViewCheckBox.setImageDrawable(GeneralUtil.getDrawable(moveAlert.getEnabled().equals(MoveAlert.MOVE_ALERT_STATE.DISABLE.ordinal()) ? R.drawable.tick_grey:R.drawable.tick_green, getActivity()));
            textViewTitle.setTextColor(GeneralUtil.getColor(moveAlert.getEnabled().equals(MoveAlert.MOVE_ALERT_STATE.DISABLE.ordinal()) ? R.color.alarm_general_text:R.color.profile_lbl_general_green, getActivity()));

        } else {
            imageViewCheckBox.setVisibility(View.GONE);
            textViewTitle.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));

        }
    }

    /**
     * Render view data
     */
    private void renderViewData() {

        int numberPickerTextColor = GeneralUtil.getColor(R.color.alarm_general_text, getActivity());

        // Apply the text color to the number pickers
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerHourStart, numberPickerTextColor);
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerHourStop, numberPickerTextColor);
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerMinuteStart, numberPickerTextColor);
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerMinuteStop, numberPickerTextColor);

        // Hours run from 0 to 23 and are shown with two digits by the formatter. hourStart must
        // parse as an integer here, so "09" becomes 9.
        mNumberPickerHourStart.setMinValue(0);
        mNumberPickerHourStart.setMaxValue(23);
        mNumberPickerHourStart.setValue(Integer.valueOf(hourStart));
        mNumberPickerHourStart.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        // Minutes map to indices by integer division, so "25" becomes index 2 and will then show
        // and save as 20.
        int minute = Integer.valueOf(minuteStart) / 10;

        displayedValues = new String[6];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = String.valueOf(String.format("%02d", (i * 10)));
        }

        mNumberPickerMinuteStart.setMinValue(0);
        // The maximum is the label count minus one, so each index 0 to 5 has a label.
        mNumberPickerMinuteStart.setMaxValue(displayedValues.length - 1);
        mNumberPickerMinuteStart.setDisplayedValues(displayedValues);
        mNumberPickerMinuteStart.setValue(minute);


        mNumberPickerHourStop.setMinValue(0);
        mNumberPickerHourStop.setMaxValue(23);
        // The stop hour is seeded the same way from hourStop, and its minute from minuteStop.
        mNumberPickerHourStop.setValue(Integer.valueOf(hourStop));
        mNumberPickerHourStop.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        int minuteEnd = Integer.valueOf(minuteStop) / 10;

        mNumberPickerMinuteStop.setMinValue(0);
        mNumberPickerMinuteStop.setMaxValue(displayedValues.length - 1);
        mNumberPickerMinuteStop.setDisplayedValues(displayedValues);
        mNumberPickerMinuteStop.setValue(minuteEnd);

    }

    /**
     * Init controller
     */
    private void initController() {


        // An anonymous subclass routes the controller's events to this fragment's UI. Loading
        // shows a spinner with the setting_move_alert text; errors and authentication failure hide
        // it and show a dialog; success hides it and leaves the screen.
        controller = new MoveAlertFragmentController(getActivity()) {
            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String message) {
                // The base handling runs first, then the spinner is hidden and a single-button
                // dialog shows the error.
                super.showErrorDialog(errorInfo, message);
                MoveAlertFragment.this.hideLoadingIndicatorActivity(MoveAlertFragment.this.getActivity());
                MoveAlertFragment.this.showSingleButtonBasicDialog(MoveAlertFragment.this.getActivity(), errorInfo, message);
            }

            @Override
            public void showLoadingIndicator() {
                MoveAlertFragment.this.showLoadingIndicatorActivity(MoveAlertFragment.this.getActivity(), MoveAlertFragment.this.getString(R.string.setting_move_alert));
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(MoveAlertFragment.this.getActivity());
            }

            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String message) {
                super.onAuthenticationFailed(errorInfo, message);

                MoveAlertFragment.this.hideLoadingIndicatorActivity(MoveAlertFragment.this.getActivity());

                MoveAlertFragment.this.showSingleButtonBasicDialog(MoveAlertFragment.this.getActivity(),
                        MoveAlertFragment.this.getString(R.string.dialog_session_expired_title),
                        MoveAlertFragment.this.getString(R.string.dialog_session_expired_content),
                        MoveAlertFragment.this.getString(R.string.ok),
                        new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialogInterface) {
                                // Confirming the session-expired dialog logs the event, logs the
                                // user out through GeneralUtil.doLogOut, then dismisses the
                                // dialog.
                                GeneralUtil.log(MoveAlertFragment.class, MoveAlertFragment.TAG_LOG, "Authentication Fail at PresetRHR");
                                GeneralUtil.getInstance().doLogOut(MoveAlertFragment.this.getActivity());
                                dialogInterface.dismiss();
                            }
                        }
                );
            }

            @Override
            public void onUpdateMoveAlertSuccess(MoveAlert moveAlert) {
                super.onUpdateMoveAlertSuccess(moveAlert);
                // After the base success handling, the spinner is hidden and the back stack is
                // popped.
                MoveAlertFragment.this.hideLoadingIndicatorActivity(MoveAlertFragment.this.getActivity());

                MoveAlertFragment.this.popBackStack();
            }

        };
    }

    /**
     * @param relativeLayout
     * @param labelString
     * @param state false to hide the divider
     */
    private void setRelativeLayoutTitleContent(RelativeLayout relativeLayout, String labelString, boolean state) {

        // The divider is only ever hidden here; passing true leaves it as the layout set it. The
        // label text goes through GeneralUtil.fromHtml.
        TextView labelTitle = (TextView) relativeLayout.findViewById(R.id.lblItemTitle);
        if (!state) {
            relativeLayout.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        labelTitle.setText(GeneralUtil.fromHtml(labelString));
    }

    /**
     * Set Alarm Content View
     *
     * @param value
     */
    private void setRelativeLayoutWithoutIcon(RelativeLayout relativeLayout, String value, boolean activate, OnSingleClickListener onClickListener) {
        // Fills a time row: shows the value, sets the toggle's activated state and installs the
        // click listener on the whole row.
        TextView labelValue = (TextView) relativeLayout.findViewById(R.id.lblAlarmTime);
        ImageView imgToggle = (ImageView) relativeLayout.findViewById(R.id.imgToggleAlarm);


        relativeLayout.setOnClickListener(onClickListener);
        labelValue.setText(value);


        imgToggle.setActivated(activate);

    }

    /**
     * Initialize view
     *
     * @param view
     */
    private void initView(View view) {

        scrollView = (ScrollView) view.findViewById(R.id.mainScrollView);

        // Header
        relativeLayoutHeader = (RelativeLayout) view.findViewById(R.id.viewGroupHeader);

        // Title
        relativeLayoutTitle = (RelativeLayout) view.findViewById(R.id.viewGroupTitle);

        // Move Alert - Preset HR
        relativeLayoutPresetHr = (RelativeLayout) view.findViewById(R.id.viewGroupPresetHR);

        // Move Alert - Message
        relativeLayoutMessage = (RelativeLayout) view.findViewById(R.id.viewGroupMessage);
        // This container inside the message row is the one renderView resizes to wrap its content.
        relativeLayoutMessage2 = (RelativeLayout) relativeLayoutMessage.findViewById(R.id.viewGroupContainer);

        // Move Alert - Title 1
        relativeLayoutTitle1 = (RelativeLayout) view.findViewById(R.id.viewGroupTitle1);

        // Move Alert - Title 2
        relativeLayoutTitle2 = (RelativeLayout) view.findViewById(R.id.viewGroupTitle2);

        // Move Alert - Inactive Hours
        linearLayoutDuration = (LinearLayout) view.findViewById(R.id.linearLayoutDuration);


        relativeLayoutStartTime = (RelativeLayout) view.findViewById(R.id.viewGroupStartTime);
        relativeLayoutStopTime = (RelativeLayout) view.findViewById(R.id.viewGroupStopTime);


        // Both time rows reuse the id lblAlarmTime, so each label is looked up inside its own row;
        // searching the root would find the same label for both.
        timeText = (TextView) relativeLayoutStartTime.findViewById(R.id.lblAlarmTime);

        stopTimeText = (TextView) relativeLayoutStopTime.findViewById(R.id.lblAlarmTime);


        mNumberPickerHourStart = (NumberPicker) view.findViewById(R.id.numberPickerAlarmHourStart);
        mNumberPickerHourStop = (NumberPicker) view.findViewById(R.id.numberPickerAlarmHourStop);

        mNumberPickerMinuteStart = (NumberPicker) view.findViewById(R.id.numberPickerAlarmMinuteStart);
        mNumberPickerMinuteStop = (NumberPicker) view.findViewById(R.id.numberPickerAlarmMinuteStop);

        // Wrapping is off, so scrolling stops at the minimum and maximum; hour 23 cannot roll over
        // to 0.
        mNumberPickerHourStart.setWrapSelectorWheel(false);
        mNumberPickerMinuteStart.setWrapSelectorWheel(false);
        mNumberPickerHourStop.setWrapSelectorWheel(false);
        mNumberPickerMinuteStop.setWrapSelectorWheel(false);

        linearLayoutBottomMenu = (LinearLayout) view.findViewById(R.id.linearLayoutBottomMenu);

        // The row listeners switch these panels between VISIBLE and GONE, and treat only GONE as
        // closed.
        viewGroupTimePicker = (LinearLayout) view.findViewById(R.id.viewGroupTimePickerStart);
        viewGroupTimePickerStop = (LinearLayout) view.findViewById(R.id.viewGroupTimePickerStop);

        mBtnSave = (TextView) view.findViewById(R.id.btnSave);

    }
}
