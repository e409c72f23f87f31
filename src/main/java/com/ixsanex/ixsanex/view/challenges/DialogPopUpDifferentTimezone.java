/*
 * Asks the user, in a full-screen dialog, whether to keep the stored timezone or switch to the
 * device's current one. Keep restores the cached user's timezone on the home activity when the
 * dialog was opened from the dashboard. Change asks the settings fragment to update the timezone,
 * applies the device's default zone on the dashboard, replaces any open changed-timezone dialog
 * with a new one that carries the old and new zone IDs, and then closes this dialog. Creation
 * reads the arguments before binding and rendering, and show falls back to a state-loss commit
 * when the activity state is already saved.
 */
package com.ixsanex.ixsanex.view.challenges;

import ixsanex.app.base.model.user.IxsanexUser;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.home.HomeMemberController;

import java.util.TimeZone;

public class DialogPopUpDifferentTimezone extends IxsanexBaseDialogFragmentNative {

    /**
     * Returns the single shared instance created when the class loads, so every caller of this
     * method gets the same fragment object.
     */
    public static DialogPopUpDifferentTimezone getInstance() {
        return instance;
    }

    public static DialogPopUpDifferentTimezone instance = new DialogPopUpDifferentTimezone();

    public static final String LOG_TAG = DialogPopUpDifferentTimezone.class.getSimpleName();

    public static final String TAG_DIALOG_DIFFERENT_TIMEZONE = "TAG_DIALOG_DIFFERENT_TIMEZONE";
    public static final String TAG_DIALOG_OLD_TIMEZONE = "TAG_DIALOG_OLD_TIMEZONE";
    public static final String TAG_DIALOG_NEW_TIMEZONE = "TAG_DIALOG_NEW_TIMEZONE";
    /**
     * Boolean argument key that records whether the dialog was opened from the dashboard; it gates
     * both calls into the home activity.
     */
    public static final String TAG_DIALOG_FROM_DASHBOARD = "TAG_DIALOG_FROM_DASHBOARD";

    private IxsanexUser user;

    private String oldTimezone;
    private String newTimezone;
    /**
     * Boxed, and filled with getBoolean, which yields false when the key is absent from the
     * arguments.
     */
    private Boolean fromDashboard;

    // Controller
    private HomeMemberController homeMemberController;
    private SettingsFragment settingsFragment;

    // View
    private View mView = null;
    private TextView title;
    private TextView description;
    private TextView keepTimezone;
    private TextView changeTimezone;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflate the layout for the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the view is set directly as the dialog window's
        // content.
        mView = inflater.inflate(R.layout.dialog_pop_up_different_timezone, null);
        passingBundleData();
        initView();
        initController();
        renderView();
        initOnClickListener();


        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);

        // set to fullscreen dialog
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }

    /**
     * show is tried on super first; if the state is already saved, the fragment is added through its
     * own transaction instead, and an IllegalStateException from that add is only logged.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
            return;
        } catch (IllegalStateException ignored) {
            // state already saved; fall back to a lenient commit below
        }

        try {
            // The fallback adds this fragment by tag, commits even if state would be lost, then
            // runs the pending transactions so the add happens now and not later.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // A second failure is only logged, and the dialog is not shown.
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    private void initView() {
        title = (TextView) mView.findViewById(R.id.title);
        description = (TextView) mView.findViewById(R.id.description);
        keepTimezone = (TextView) mView.findViewById(R.id.keepTimezone);
        changeTimezone = (TextView) mView.findViewById(R.id.changeTimezone);
    }

    private void passingBundleData() {
        if (getArguments() != null) {
            oldTimezone = getArguments().getString(TAG_DIALOG_OLD_TIMEZONE);
            Logger.info(DialogPopUpDifferentTimezone.class, "old timezone: " + oldTimezone);
            newTimezone = getArguments().getString(TAG_DIALOG_NEW_TIMEZONE);
            Logger.info(DialogPopUpDifferentTimezone.class, "new timezone: " + newTimezone);
            fromDashboard = getArguments().getBoolean(TAG_DIALOG_FROM_DASHBOARD);
        }
    }


    private void initController() {
        // Anonymous subclass with no overrides.
        homeMemberController = new HomeMemberController(getActivity()) {

        };
    }

    private void renderView() {
        title.setText((GeneralUtil.fromHtml(getString(R.string.dialog_different_timezone_title))));
        description.setText((GeneralUtil.fromHtml(getString(R.string.dialog_different_timezone_content))));
        keepTimezone.setText(getString(R.string.keep_timezone));
        changeTimezone.setText(getString(R.string.change_timezone));
    }

    private void initOnClickListener() {
        keepTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if from dashboard, set back to old timezone
                if (fromDashboard && getActivity() instanceof HomeMemberActivity) {
                    // Set by old timezone
                    ((HomeMemberActivity) getActivity()).processOnResume(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                }

                dismiss();
            }
        });

        changeTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every step here needs the host activity, so without one the click does nothing
                // and does not even dismiss.
                if (getActivity() != null) {

                    // call update timezone
                    Fragment fragment = ViewUtils.getFragment(getActivity(), "SETTINGS_FRAGMENT");
                    if (fragment instanceof SettingsFragment) {
                        ((SettingsFragment) fragment).updateTimezone(1);
                    }


                    // if from dashboard, set back to new timezone
                    if (fromDashboard && getActivity() instanceof HomeMemberActivity) {
                        // Set by new timezone
                        ((HomeMemberActivity) getActivity()).processOnResume(TimeZone.getDefault().getID());
                    }

                    // show dialog timezone
                    DialogPopUpChangedTimezone changedTimezone = new DialogPopUpChangedTimezone();
                    Bundle newBundle = new Bundle();
                    newBundle.putString(DialogPopUpChangedTimezone.TAG_DIALOG_OLD_TIMEZONE, oldTimezone);
                    newBundle.putString(DialogPopUpChangedTimezone.TAG_DIALOG_NEW_TIMEZONE, newTimezone);

                    // validate is there any existing alert dialog
                    Fragment existingChanged = getActivity().getSupportFragmentManager().findFragmentByTag(DialogPopUpChangedTimezone.TAG_DIALOG_CHANGED_TIMEZONE);
                    if (existingChanged instanceof DialogFragment) {
                        ((DialogFragment) existingChanged).dismiss();
                    }

                    // The arguments are set before show, because the new dialog reads them in
                    // onCreateDialog.
                    changedTimezone.setArguments(newBundle);

                    changedTimezone.show(getActivity().getSupportFragmentManager(),
                            DialogPopUpChangedTimezone.TAG_DIALOG_CHANGED_TIMEZONE);

                    // This dialog closes only after the follow-up dialog has been shown.
                    dismiss();
                }

            }
        });
    }


}
