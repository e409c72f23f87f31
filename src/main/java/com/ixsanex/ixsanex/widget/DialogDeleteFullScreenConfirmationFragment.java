/*
 * Shows a full-screen, translucent confirmation dialog with two tappable text buttons, forwarding
 * each tap to one listener. Callers take the shared fragment from getInstance, pass button labels
 * through setArguments and attach a listener with addListener before the dialog is built.
 * onCreateDialog reads the labels into the inflated layout, and onClick routes either button to
 * the matching listener callback.
 */
package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;

public class DialogDeleteFullScreenConfirmationFragment extends DialogFragment implements View.OnClickListener {

    public static final String LOG_TAG = DialogDeleteFullScreenConfirmationFragment.class.getSimpleName();
    private DialogDeleteAlarmConfirmationListener mDialogDeleteAlarmConfirmationListener;
    private TextView mBtnPositive;
    private TextView mBtnNegative;


    /**
     * Built once when the class loads, so every getInstance call returns the same object, and
     * labels and the listener carry over between uses.
     */
    private static DialogDeleteFullScreenConfirmationFragment instance = new DialogDeleteFullScreenConfirmationFragment();

    public static DialogDeleteFullScreenConfirmationFragment getInstance() {
        return instance;
    }

    /**
     * The empty default keeps the layout's own button text unless setArguments supplies a
     * non-empty label.
     */
    private String mBtnPositiveLbl = "";
    private String mBtnNegativeLbl = "";
    public static final String BUTTON_POSITIVE_LABEL_TAG = "BUTTON_POSITIVE_LABEL_TAG";
    public static final String BUTTON_NEGATIVE_LABEL_TAG = "BUTTON_NEGATIVE_LABEL_TAG";


    /**
     * The bundle is passed to the base class, so it is kept when the fragment is recreated, and
     * both labels are copied into fields at once; a label missing from the bundle becomes null.
     */
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        mBtnPositiveLbl = savedInstanceState.getString(BUTTON_POSITIVE_LABEL_TAG);
        mBtnNegativeLbl = savedInstanceState.getString(BUTTON_NEGATIVE_LABEL_TAG);
    }

    /**
     * Only one listener is held; each call replaces the previous one. A dialog the system
     * recreated has none, and its buttons only close it.
     */
    public void addListener(DialogDeleteAlarmConfirmationListener dialogListener) {
        this.mDialogDeleteAlarmConfirmationListener = dialogListener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is passed because the view becomes the dialog window's entire content.
        View dialogView = inflater.inflate(R.layout.dialog_alarm_delete_confirmation, null);
        mBtnPositive = (TextView) dialogView.findViewById(R.id.btnConfirmationDeleteAlarm);
        // A label of "Remove" replaces the layout text, while "" leaves the layout text as it is.
        if (!mBtnPositiveLbl.equals("")) {
            mBtnPositive.setText(mBtnPositiveLbl);
        }
        // These calls let the plain TextView take focus and clicks like a button, and both buttons
        // report to this fragment's onClick.
        mBtnPositive.setFocusable(true);
        mBtnPositive.setClickable(true);
        mBtnPositive.setOnClickListener(this);
        mBtnNegative = (TextView) dialogView.findViewById(R.id.btnCloseBtn);
        if (mBtnNegativeLbl != null && !mBtnNegativeLbl.equals("")) {
            mBtnNegative.setText(mBtnNegativeLbl);
        }
        mBtnNegative.setFocusable(true);
        mBtnNegative.setClickable(true);
        mBtnNegative.setOnClickListener(this);


        // Full-screen translucent dialog
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        return dialog;
    }


    @Override
    public void onClick(View view) {
        // With no listener attached, either button only closes the dialog.
        if (mDialogDeleteAlarmConfirmationListener == null) {
            dismiss();
            return;
        }
        // The button is told apart by its view id. When a listener is set, this method does not
        // dismiss the dialog.
        switch (view.getId()) {
            case R.id.btnConfirmationDeleteAlarm:
                mDialogDeleteAlarmConfirmationListener.onBtnDeleteClick();
                break;
            case R.id.btnCloseBtn:
                mDialogDeleteAlarmConfirmationListener.onBtnCancelClick();
                break;
        }
    }

}
