package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

/**
 * Shows a full-screen info dialog whose title and body come from the arguments, with the body
 * optionally rendered from HTML, and a close control that dismisses it. getInstance returns the
 * one shared instance held in a static field, and each onCreateDialog call rereads the arguments
 * into its fields before filling the views.
 */
public class DialogProfileItemInfoFragment extends DialogFragment {

    public final static String LOG_TAG = DialogProfileItemInfoFragment.class.getSimpleName();

    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    public static final String DIALOG_CONTENT = "DIALOG_CONTENT";
    public static final String IS_HTML = "IS_HTML";

    private static DialogProfileItemInfoFragment instance = new DialogProfileItemInfoFragment();

    private TextView mLblDialogTitle, mLblDialogContent, mImgCloseButton;
    private String mTitle = "", mContent = "";
    /**
     * Set from the IS_HTML key and false when that key is missing; when true, the content goes
     * through GeneralUtil.fromHtml instead of being shown as plain text.
     */
    private boolean isHTML = false;

    public static DialogProfileItemInfoFragment getInstance() {
        return instance;
    }

    /**
     * A missing key sets the title or content to an empty string, so onCreateDialog keeps the
     * layout's default text.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            mTitle = bundle.getString(DIALOG_TITLE, "");
            mContent = bundle.getString(DIALOG_CONTENT, "");
            isHTML = bundle.getBoolean(IS_HTML);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_profile_item_info, null);

        handlingBundle(getArguments());

        mLblDialogTitle = view.findViewById(R.id.lblDialogTitle);
        mLblDialogContent = view.findViewById(R.id.lblDialogContent);

        // Empty strings leave the text the layout already defines, so a caller can pass only the
        // content and keep the default title.
        if (!mTitle.equals("")) mLblDialogTitle.setText(mTitle);
        if (!mContent.equals("")) {
            if (isHTML) mLblDialogContent.setText(GeneralUtil.fromHtml(mContent));
            else mLblDialogContent.setText(mContent);
        }

        // The close control is made focusable and clickable so it can be reached by touch and by
        // key focus, and it only dismisses the dialog.
        mImgCloseButton = view.findViewById(R.id.btnCloseInfoDialog);
        mImgCloseButton.setFocusable(true);
        mImgCloseButton.setClickable(true);
        mImgCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }
}
