/*
 * Shows a full-screen loading dialog with an optional message that the user cannot close with the
 * back key or by touching outside, so it ends only when code dismisses the fragment. setMessage
 * and hideLoadingMain store their value for onCreateDialog, and once the views exist they also
 * change them at once. show adds the fragment through a plain transaction commit and logs any
 * exception instead of throwing it.
 */
package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class DialogLoadingIndicator extends DialogFragment {

    private ViewGroup mLoadingMain;
    private TextView mLblMessage;
    private ImageView mImgLoadingIndicator;
    private String mMessage = "";
    private boolean hideMain = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed with an empty body stops the back key from cancelling the
        // dialog.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar) {
            @Override
            public void onBackPressed() {
                // do nothing
            }
        };


        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading_indicator, null);

        mLblMessage = view.findViewById(R.id.lblMessage);
        mLblMessage.setTextColor(getResources().getColor(android.R.color.black));
        mImgLoadingIndicator = view.findViewById(R.id.imgLoadingIndicator);
        mLoadingMain = view.findViewById(R.id.loadingMain);

        // An empty message removes the label from the layout entirely instead of leaving a blank
        // line.
        if (mMessage.equals("")) {
            mLblMessage.setVisibility(View.GONE);
        } else {
            mLblMessage.setText(mMessage);
        }

        if (hideMain) {
            mLoadingMain.setVisibility(View.INVISIBLE);
        } else {
            mLoadingMain.setVisibility(View.VISIBLE);
        }

        GeneralUtil.log(DialogLoadingIndicator.class, "LOADING_INDICATOR", "Loading created: "+mMessage+", hideMain: "+hideMain);

        // An alpha of 38 out of 255 gives a black overlay of about 15 percent opacity over the
        // screen behind.
        ColorDrawable colorDrawable = new ColorDrawable(Color.argb(38, 0, 0, 0));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
        // Before onCreateDialog runs the label is null, so the value is only stored and then
        // applied when the dialog is built.
        if (mLblMessage != null) mLblMessage.setText(this.mMessage);
    }

    public void hideLoadingMain(boolean hideOrNot) {
        this.hideMain = hideOrNot;
        if (mLoadingMain != null) mLoadingMain.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A commit made after the host's state is saved throws IllegalStateException, which is
            // caught and logged here, so the indicator is then not shown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {
            Log.d("Dialog Exception", "Exception", e);
        }
    }
}
