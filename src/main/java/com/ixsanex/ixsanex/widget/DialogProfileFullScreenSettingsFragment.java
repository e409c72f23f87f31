package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogProfileSettingsListener;

/**
 * Shows a full-screen list of option buttons, one for each label in the arguments, plus a close
 * button, and reports the tapped choice to a listener. The labels arrive through setArguments
 * before the dialog is shown. onCreateDialog turns each label into a clickable item, and onClick
 * sends either an option's visible text or a cancel to the listener registered by addListener.
 * getInstance returns the one shared instance held in a static field.
 */
public class DialogProfileFullScreenSettingsFragment extends DialogFragment implements View.OnClickListener {

    public final static String LOG_TAG = DialogProfileFullScreenSettingsFragment.class.getSimpleName();

    public static final String BUTTON_POSITIVE_LABEL_TAG = "BUTTON_POSITIVE_LABEL_TAG";
    public static final String BUTTON_NEGATIVE_LABEL_TAG = "BUTTON_NEGATIVE_LABEL_TAG";

    private static DialogProfileFullScreenSettingsFragment instance = new DialogProfileFullScreenSettingsFragment();

    private DialogProfileSettingsListener mDialogProfileSettingsListener;

    private TextView mBtnPositive, mBtnNegative;
    /**
     * Labels of the option buttons in display order, read from the BUTTON_LABELS key;
     * onCreateDialog iterates over this array, so the arguments must carry it.
     */
    private String[] btnLabels;
    /**
     * The negative label replaces the close button's text only when it is neither null nor empty.
     */
    private String mBtnPositiveLbl = "", mBtnNegativeLbl = "";

    public static DialogProfileFullScreenSettingsFragment getInstance() {
        return instance;
    }

    /**
     * The bundle is passed to the base class and read into fields, so it is kept when the
     * fragment is recreated; a null bundle throws.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        btnLabels = args.getStringArray("BUTTON_LABELS");
        mBtnPositiveLbl = args.getString(BUTTON_POSITIVE_LABEL_TAG);
        mBtnNegativeLbl = args.getString(BUTTON_NEGATIVE_LABEL_TAG);
    }

    public void addListener(DialogProfileSettingsListener dialogProfileSettingsListener) {
        mDialogProfileSettingsListener = dialogProfileSettingsListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_profile_settings_confirmation, null);

        final LinearLayout btnHolder = view.findViewById(R.id.dialogBtnHolder);
        // Each label gets its own inflated item, appended to the holder in array order. All items
        // share this fragment as their click listener, so onClick can tell them apart only by
        // their text.
        for (String label : btnLabels) {
            View newGroup = inflater.inflate(R.layout.dialog_button_item, null);
            TextView textView = newGroup.findViewById(R.id.btnOthersHolder);
            textView.setText(label);
            textView.setFocusable(true);
            textView.setClickable(true);
            textView.setOnClickListener(this);
            btnHolder.addView(newGroup);
        }

        mBtnNegative = view.findViewById(R.id.btnCloseBtn);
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
        // Any view other than the close button is an option item whose text is passed back; both
        // paths need a listener registered through addListener.
        if (v.getId() != R.id.btnCloseBtn) {
            String label = ((TextView) v).getText().toString();
            mDialogProfileSettingsListener.onBtnClick(label);
        } else {
            mDialogProfileSettingsListener.onBtnCancelClick();
        }
    }

}
