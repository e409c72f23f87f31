/*
 * Shows a screen to add or edit one alarm, with hour and minute pickers, a label row and a delete
 * button. The arguments choose the mode and, in edit mode, supply the starting time, label and
 * list position. Save builds an AlarmData, finds the fragment tagged ALARM_FRAGMENT and tells its
 * controller to replace or add the item. It then leaves the screen by clicking cancel. The label
 * row opens AlarmEditLabelFragment, which writes its text back through setLabelContent. Delete
 * opens a confirmation dialog before removing the item at the stored position.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.AlarmData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;

import java.util.Calendar;

public class AlarmEditFragment extends IxsanexBaseFragmentNative {
    /* Variables */
    public static final int ADD_MODE_KEY = 0;
    /**
     * Compared against activityMode; any other value is handled as add mode when filling the
     * pickers.
     */
    public static final int EDIT_MODE_KEY = 1;
    public static final String ALARM_EDIT_MODE_KEY = "ALARM_EDIT_MODE_KEY";
    public static final String ALARM_HOUR_KEY = "ALARM_HOUR_KEY";
    public static final String ALARM_MINUTE_KEY = "ALARM_MINUTE_KEY";
    public static final String ALARM_LABEL_KEY = "ALARM_LABEL_KEY";
    public static final String ALARM_POSITION_KEY = "ALARM_POSITION_KEY";


    /**
     * Starts at ADD_MODE_KEY, so a missing bundle or mode key means add mode.
     */
    private int activityMode = 0;
    private int definedHour = 0;
    private int definedMinute = 0;
    private String definedLabel = "";
    /**
     * Index into the alarm list held by AlarmFragment's controller; it is used for both change and
     * remove.
     */
    private int editItemPosition = 0;

    /* Layout View */
    private View view;
    private TextView mLblHeaderTitle;
    private TextView mBtnCancel;
    private TextView mBtnSave;
    private ViewGroup mViewGroupLabel;
    private TextView mLblLabelContent;
    private TextView mBtnDeleteAlarm;
    private NumberPicker mNumberPickerHour;
    private NumberPicker mNumberPickerMinute;


    /* Initialization Method */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which selects add mode.
            activityMode = bundle.getInt(ALARM_EDIT_MODE_KEY);
            if (activityMode == EDIT_MODE_KEY) {
                // Preset values are read only in edit mode; add mode ignores them and uses the
                // clock.
                definedHour = bundle.getInt(ALARM_HOUR_KEY);
                definedMinute = bundle.getInt(ALARM_MINUTE_KEY);
                definedLabel = bundle.getString(ALARM_LABEL_KEY);
                editItemPosition = bundle.getInt(ALARM_POSITION_KEY);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built, so the view field stays null; onDestroy checks for
        // this.
        if (container == null) {
            return null;
        }

        /* Initialize View */
        view = inflater.inflate(R.layout.alarm_edit_fragment, container, false);

        /* Handling Bundle */
        handlingBundle(getArguments());

        /* View Initialization */
        initView();

        /* OnClickListener */
        initOnClickListener();

        /* Render View Data */
        renderViewData();

        return view;
    }

    private void renderViewData() {
        /* Header Title */
        String headerTitle = (activityMode == ADD_MODE_KEY) ? getString(R.string.edit_add_alarm) : getString(R.string.edit_alarm);
        mLblHeaderTitle.setText(headerTitle);
        mLblHeaderTitle.setAllCaps(true);

        /* Number Picker */
        int CP_NUMBER_PICKER_TEXT_COLOR = GeneralUtil.getColor(R.color.alarm_general_text, getActivity());
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerHour, CP_NUMBER_PICKER_TEXT_COLOR);
        GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPickerMinute, CP_NUMBER_PICKER_TEXT_COLOR);

        // The ranges 0–23 and 0–59 match Calendar.HOUR_OF_DAY and Calendar.MINUTE, so both edit
        // values and clock values fit.
        mNumberPickerHour.setMinValue(0);
        mNumberPickerHour.setMaxValue(23);
        mNumberPickerHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Shows two digits, so 7 displays as "07".
                return String.format("%02d", value);
            }
        });

        mNumberPickerMinute.setMinValue(0);
        mNumberPickerMinute.setMaxValue(59);
        mNumberPickerMinute.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        /* Edit Mode Data */
        if (activityMode == EDIT_MODE_KEY) {
            mLblLabelContent.setText(definedLabel);
            mNumberPickerHour.setValue(definedHour);
            mNumberPickerMinute.setValue(definedMinute);

            // Delete is offered only in edit mode, where a list position exists.
            mBtnDeleteAlarm.setVisibility(View.VISIBLE);
        }
        /* Add Mode Data */
        else {
            mLblLabelContent.setText(getString(R.string.edit_alarm_label_default_text));
            Calendar cal = Calendar.getInstance();
            // Starts at the current local time; at 14:05 the pickers show 14 and 05.
            mNumberPickerHour.setValue(cal.get(Calendar.HOUR_OF_DAY));
            mNumberPickerMinute.setValue(cal.get(Calendar.MINUTE));

            // INVISIBLE rather than GONE keeps the button's layout space, so the rest of the
            // screen does not shift.
            mBtnDeleteAlarm.setVisibility(View.INVISIBLE);
        }
    }

    private void initOnClickListener() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmData newAlarmData = new AlarmData();
                // The hour and minute are each passed through StringUtils.pad with "0" and width
                // 2, then joined by a colon.
                newAlarmData.setTime(StringUtils.pad(Integer.toString(mNumberPickerHour.getValue()), "0", 2, true)
                        + ":" + StringUtils.pad(Integer.toString(mNumberPickerMinute.getValue()), "0", 2, true));
                newAlarmData.setLabel(mLblLabelContent.getText().toString());
                // The enabled state is stored as the ordinal of ALARM_STATE.ENABLE.
                newAlarmData.setEnabled(AlarmData.ALARM_STATE.ENABLE.ordinal());
                newAlarmData.setRepeatDays(true);

                // If no AlarmFragment has this tag in the same manager, nothing is saved, but the
                // screen still closes.
                Fragment fragment = getFragmentManager().findFragmentByTag("ALARM_FRAGMENT");
                if (fragment instanceof AlarmFragment) {
                    if (activityMode == EDIT_MODE_KEY) {
                        /* EDIT MODE */
                        ((AlarmFragment) fragment).getController().changeAlarmListItem(editItemPosition, newAlarmData);
                    }
                    else {
                        /* ADD MODE */
                        ((AlarmFragment) fragment).getController().addAlarmListItem(newAlarmData);
                    }
                }

                // Reuses the cancel listener, so save and cancel leave the screen the same way.
                mBtnCancel.performClick();
            }
        });

        mViewGroupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the label currently shown, so the label editor starts from it, whether
                // that is a preset or the default text.
                bundle.putString(ALARM_LABEL_KEY, mLblLabelContent.getText().toString());
                // AlarmEditLabelFragment finds this screen again under the tag
                // ALARM_EDIT_FRAGMENT, so setLabelContent only reaches it when it was added under
                // that tag.
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new AlarmEditLabelFragment(),
                        "ALARM_EDIT_LABEL_FRAGMENT", bundle);
            }
        });

        mBtnDeleteAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment prev = fragmentManager.findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
                // An earlier confirmation dialog with the same tag is removed in the same
                // transaction, so only one shows at a time.
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }

                // The transaction goes on the back stack, so Back closes the dialog instead of
                // this screen.
                fragmentTransaction.addToBackStack(null);

                final DialogDeleteFullScreenConfirmationFragment dialogFragment = DialogDeleteFullScreenConfirmationFragment.getInstance();

                Bundle bundle = new Bundle();
                bundle.putString("BUTTON_POSITIVE_LABEL_TAG", getString(R.string.edit_alarm_delete_alarm));
                bundle.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));
                dialogFragment.setArguments(bundle);
                dialogFragment.addListener(new DialogDeleteAlarmConfirmationListener() {
                    @Override
                    public void onBtnDeleteClick() {
                        // In add mode there is no stored item to remove, so confirming only closes
                        // the screen.
                        if (activityMode == EDIT_MODE_KEY) {
                            Fragment fragment = getFragmentManager().findFragmentByTag("ALARM_FRAGMENT");
                            if (fragment instanceof AlarmFragment) {
                                ((AlarmFragment) fragment).getController().removeAlarmListItem(editItemPosition);
                            }
                        }

                        // The dialog is dismissed before the screen is popped by the cancel click.
                        dialogFragment.dismiss();
                        mBtnCancel.performClick();
                    }

                    @Override
                    public void onBtnCancelClick() {
                        dialogFragment.dismiss();
                    }
                });

                // show commits the prepared transaction, including any removal of an earlier
                // dialog.
                dialogFragment.show(fragmentTransaction, DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
            }
        });
    }

    private void initView() {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnCancel = view.findViewById(R.id.btnCancel);
        mBtnSave = view.findViewById(R.id.btnSave);
        mViewGroupLabel = view.findViewById(R.id.viewGroupLabel);
        mLblLabelContent = view.findViewById(R.id.lblLabelContent);
        mBtnDeleteAlarm = view.findViewById(R.id.btnDeleteAlarm);
        mNumberPickerHour = view.findViewById(R.id.numberPickerAlarmHour);
        mNumberPickerMinute = view.findViewById(R.id.numberPickerAlarmMinute);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A clickable root consumes touches so they do not pass through to views underneath. It is
        // cleared while the screen is not in front.
        view.setClickable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (view != null) {
            view.setClickable(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Marks the root clickable once the view exists; onPause and onDestroy undo this.
        view.setClickable(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /* Setter / Getter */
    public void setLabelContent(String labelContent) {
        // Called by AlarmEditLabelFragment after the label is edited. It needs initView to have
        // run, because the label widget is set there.
        mLblLabelContent.setText(labelContent);
    }
}
