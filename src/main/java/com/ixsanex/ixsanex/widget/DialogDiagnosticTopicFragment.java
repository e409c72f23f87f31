package com.ixsanex.ixsanex.widget;

import ixsanex.app.base.server.ConfigFeatureManager;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogDiagnosticTopicListener;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class DialogDiagnosticTopicFragment extends DialogFragment implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public final static String LOG_TAG = DialogDiagnosticTopicFragment.class.getSimpleName();

    public static final String BUTTON_NEGATIVE_LABEL_TAG = "BUTTON_NEGATIVE_LABEL_TAG";
    public static final String DEFAULT_TOPIC_TAG           = "DEFAULT_TOPIC_TAG";

    private DialogDiagnosticTopicListener mDialogDiagnosticTopicListener;

    private TextView mBtnNegative;
    private NumberPickerCustomDivider mNumberPickerTopic;
    private String mBtnNegativeLbl = "";

    /**
     * Picker values are 1-based, so topic 1 is the first entry of the topics array.
     */
    private int defaultTopic = 1;
    private int currentTopic = defaultTopic;

    private ConfigFeatureManager featureManager;

    /**
     * Each showing gets its own instance with the caller's arguments and listener, so no dialog
     * keeps the views and listener of a screen that is gone.
     */
    public static DialogDiagnosticTopicFragment getInstance() {
        return new DialogDiagnosticTopicFragment();
    }

    /**
     * A null bundle keeps the layout's label and topic 1; a bundle without DEFAULT_TOPIC_TAG
     * sets the default to 0, below the picker minimum.
     */
    private void handlingBundle(Bundle bundle){
        if (bundle != null) {
            mBtnNegativeLbl = bundle.getString(BUTTON_NEGATIVE_LABEL_TAG);
            defaultTopic = bundle.getInt(DEFAULT_TOPIC_TAG);
        }
    }

    public void addListener(DialogDiagnosticTopicListener pDialogDiagnosticTopicListener) {
        mDialogDiagnosticTopicListener = pDialogDiagnosticTopicListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_diagnostic_topic, null);

        handlingBundle(getArguments());

        // The feature check picks which topics array fills the picker, so its length sets the
        // picker maximum.
        featureManager = new ConfigFeatureManager("https://api.example/api");

        String[] myItemsDiagnosticTopics;
        boolean enabled = featureManager.enableKIKWallet();

        if (enabled) {
            myItemsDiagnosticTopics = getResources().getStringArray(R.array.diagnostic_topics);
        } else {
            myItemsDiagnosticTopics = getResources().getStringArray(R.array.diagnostic_topics_non_kik);
        }

        mNumberPickerTopic = view.findViewById(R.id.numberPickerTopic);
        // The range must run from 1 to the array length because setDisplayedValues needs at least
        // max - min + 1 labels.
        mNumberPickerTopic.setMinValue(1);
        mNumberPickerTopic.setMaxValue(myItemsDiagnosticTopics.length);
        // The value is set before the listener is attached, so currentTopic is taken from the
        // picker here and then follows the user's scrolling.
        mNumberPickerTopic.setValue(defaultTopic);
        currentTopic = mNumberPickerTopic.getValue();
        mNumberPickerTopic.setDisplayedValues(myItemsDiagnosticTopics);
        mNumberPickerTopic.setClickable(false);
        mNumberPickerTopic.setOnValueChangedListener(this);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mNumberPickerTopic.setTextColor(Color.BLACK);
        }

        GeneralUtil.getInstance().setTopicpickerTextColour(mNumberPickerTopic, getResources().getColor(R.color.profile_lbl_general), getActivity());

        mBtnNegative = view.findViewById(R.id.btnCloseBtn);
        // An empty or missing label keeps the text from the layout.
        if (mBtnNegativeLbl != null && !mBtnNegativeLbl.equals("")) mBtnNegative.setText(mBtnNegativeLbl);
        mBtnNegative.setFocusable(true);
        mBtnNegative.setClickable(true);
        mBtnNegative.setOnClickListener(this);

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCloseBtn) {
            // Only the close button reports back, passing the last scrolled topic. A dialog the
            // system recreated has no listener, and the button only closes it.
            if (mDialogDiagnosticTopicListener == null) {
                dismiss();
                return;
            }
            mDialogDiagnosticTopicListener.onBtnCancelClick(currentTopic);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads the picker instead of newVal; both give the same number here.
        currentTopic = picker.getValue();
    }

}
