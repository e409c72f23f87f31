/*
 * Builds a full-screen update dialog from three arguments and decides from the status whether the
 * user may skip it. onCreateDialog reads the arguments, finds the views, sets the title and hides
 * Later for a required update, then wires Update to openStorePage and Later to a dismissal that
 * lets SplashScreen go on loading. Update itself does not dismiss the dialog.
 */
package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;
import com.ixsanex.ixsanex.view.home.SplashScreen;

import java.text.MessageFormat;

import ixsanex.app.base.model.AppVersion;

/**
 * Shown by the splash screen when the installed version is out of date (APP_STATUS, an
 * AppVersion.VersionStatus ordinal), with the newest version (APP_VERSION) and what it brings
 * (APP_DESCRIPTION). Update opens the app's store page. When the update is only available,
 * Later closes the dialog and the splash screen carries on; a required update has no Later.
 */
public class DialogVersionControlFragment extends IxsanexBaseDialogFragmentNative {

    public static final String APP_STATUS = "APP_STATUS";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_DESCRIPTION = "APP_DESCRIPTION";

    private View mView;
    private TextView title, version, description, btnUpdate, btnLater;
    private int appStatus;
    private String appVersion;
    private String appDescription;

    /**
     * Empty public constructor, which the fragment manager uses when it recreates the dialog; the
     * values come from the arguments instead.
     */
    public DialogVersionControlFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_version_control, null);

        // With no arguments appStatus stays 0, which is then compared with an ordinal below, and
        // both texts stay null.
        if (getArguments() != null) {
            appStatus = getArguments().getInt(APP_STATUS);
            appVersion = getArguments().getString(APP_VERSION);
            appDescription = getArguments().getString(APP_DESCRIPTION);
        }

        title = mView.findViewById(R.id.lblVersionTitle);
        version = mView.findViewById(R.id.lblVersionName);
        description = mView.findViewById(R.id.lblVersionDescription);
        btnUpdate = mView.findViewById(R.id.btnVersionUpdate);
        btnLater = mView.findViewById(R.id.btnVersionLater);

        // The status arrives as the enum's ordinal, so it is compared with
        // UpdateRequired.ordinal(); any other value counts as an available update and keeps Later
        // visible.
        boolean isRequired = appStatus == AppVersion.VersionStatus.UpdateRequired.ordinal();
        title.setText(isRequired ? R.string.version_update_required_title : R.string.version_update_available_title);
        // Null is replaced by an empty string, because MessageFormat would otherwise print the
        // word null.
        version.setText(MessageFormat.format(getString(R.string.version_latest), appVersion == null ? "" : appVersion));
        description.setText(appDescription == null ? "" : appDescription);
        btnLater.setVisibility(isRequired ? View.GONE : View.VISIBLE);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss does not throw if the activity has already saved its
                // state. When the activity is not a SplashScreen, or the fragment is detached and
                // getActivity() is null, Later only closes the dialog.
                dismissAllowingStateLoss();
                if (getActivity() instanceof SplashScreen) {
                    ((SplashScreen) getActivity()).getController().loadSplashScreen();
                }
            }
        });

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return dialog;
    }

    private void openStorePage() {
        if (getActivity() == null) {
            return;
        }
        String packageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Logger.info(DialogVersionControlFragment.class, "no store app, opening the web page");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
