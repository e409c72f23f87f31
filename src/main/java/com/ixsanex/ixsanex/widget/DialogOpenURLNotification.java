/*
 * Shows a full-screen notice with a title, a description and two buttons: one only closes it, and
 * the other opens a URL in another app. getInstance hands out the single instance held in a static
 * field, so every caller shares its arguments and views. onCreateDialog reads the title,
 * description and URL from the arguments, looks up the views, fills them and wires the buttons, in
 * that order, because renderView needs both the strings and the views and the listeners need the
 * views. show falls back to a state-loss commit when the normal show is refused.
 */
package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;

public class DialogOpenURLNotification extends IxsanexBaseDialogFragmentNative {


    /**
     * Root view inflated in onCreateDialog; initView looks up every child view from it, so it must
     * be set first.
     */
    private View mView = null;

    public final static String LOG_TAG = DialogOpenURLNotification.class.getSimpleName();
    /**
     * Created once when the class loads, and getInstance always returns this same object.
     */
    public static DialogOpenURLNotification instance = new DialogOpenURLNotification();

    public static final String TAG_TITLE = "TAG_TITLE";
    public static final String TAG_DESCRIPTION = "TAG_DESCRIPTION";
    public static final String TAG_URL = "TAG_URL";

    private TextView title, description, cancelBtn, openURLBtn;
    private String titleText, descriptionText, urlText;

    public static DialogOpenURLNotification getInstance() {
        return instance;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_pop_up_different_timezone, null);

        passingBundleData();
        initView();
        renderView();
        initOnClickListener();

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return dialog;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The base show is tried first; only once the state is saved is the fragment added
        // through a state-loss commit instead, and an IllegalStateException from that is logged.
        try {
            super.show(manager, tag);
            return;
        } catch (IllegalStateException ignored) {
            // state already saved; fall back to a lenient commit below
        }
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    /**
     * With no arguments the three strings keep their earlier values, which are null on a first
     * showing.
     */
    private void passingBundleData() {
        if (getArguments() != null) {
            titleText = getArguments().getString(TAG_TITLE);
            Logger.info(DialogOpenURLNotification.class, "title: " + titleText);
            descriptionText = getArguments().getString(TAG_DESCRIPTION);
            Logger.info(DialogOpenURLNotification.class, "description: " + descriptionText);
            urlText = getArguments().getString(TAG_URL);
            Logger.info(DialogOpenURLNotification.class, "url: " + urlText);
        }
    }

    private void initView() {
        title = mView.findViewById(R.id.title);
        description = mView.findViewById(R.id.description);
        // The cancel and open buttons reuse the layout's keepTimezone and changeTimezone views,
        // and renderView replaces their text with the cancel and ok strings.
        cancelBtn = mView.findViewById(R.id.keepTimezone);
        openURLBtn = mView.findViewById(R.id.changeTimezone);
    }

    private void renderView() {
        title.setText(titleText);
        description.setText(descriptionText);
        cancelBtn.setText(getString(R.string.cancel));
        openURLBtn.setText(getString(R.string.ok));
    }

    private void initOnClickListener() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        openURLBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity needs an attached activity, so a tap made without one does
                // nothing.
                if (DialogOpenURLNotification.this.getActivity() != null) {
                    // A null or unhandled URL throws here, and the dialog then stays
                    // open.
                    try {
                        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
                        startActivity(openURL);
                        dismiss();
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        Log.d(LOG_TAG, "Cannot open URL", e);
                    }
                }
            }
        });
    }


}
