/*
 * Builds a full-screen dialog that tells the user the timezone changed from one zone to another,
 * shows each zone with its current offset, and closes on a single OK button. onCreateDialog reads
 * the old and new zone IDs from the arguments, then binds views, creates controllers, fills the
 * texts and wires the button. Reading the arguments and binding the views must come before
 * renderView, which uses both. The home controller's loading-indicator overrides post their work
 * to the main looper, so the shared DialogHelper is driven from the UI thread.
 */
package com.ixsanex.ixsanex.view.challenges;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.account.settings.controller.SettingsFragmentController;
import com.ixsanex.ixsanex.view.home.HomeMemberController;

import java.text.MessageFormat;
import java.util.TimeZone;

public class DialogPopUpChangedTimezone extends DialogFragment {
    /**
     * Tag under which this dialog is shown, so that an instance already on screen can be found and
     * dismissed before a new one is shown.
     */
    public static final String TAG_DIALOG_CHANGED_TIMEZONE = "TAG_DIALOG_CHANGED_TIMEZONE";
    /**
     * Argument keys for the previous and new timezone IDs, both read as strings.
     */
    public static final String TAG_DIALOG_OLD_TIMEZONE = "TAG_DIALOG_OLD_TIMEZONE";
    public static final String TAG_DIALOG_NEW_TIMEZONE = "TAG_DIALOG_NEW_TIMEZONE";

    private String oldTimezone;
    private String newTimezone;

    // Controller
    private SettingsFragmentController settingsFragmentController;
    private HomeMemberController homeMemberController;

    // View
    private View mView = null;
    private TextView title;
    private TextView description;
    private TextView singleButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflate the layout for the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the view becomes the dialog window's content and is
        // not attached to a container.
        mView = inflater.inflate(R.layout.dialog_pop_up_suspended_user, null);
        passingBundleData();
        initView();
        initController();
        renderView();
        initOnClickListener();

        // A translucent theme with no title bar, so only the inflated layout is visible.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        
        // set to fullscreen dialog
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }

    private void initView(){
        title = (TextView) mView.findViewById(R.id.title);
        description = (TextView) mView.findViewById(R.id.description);
        singleButton = (TextView) mView.findViewById(R.id.single_button);
    }

    /**
     * Without arguments both zone fields stay null.
     */
    private void passingBundleData(){
        if (getArguments() != null){
            oldTimezone = getArguments().getString(TAG_DIALOG_OLD_TIMEZONE);
            Logger.info(DialogPopUpChangedTimezone.class, "old timezone: " + oldTimezone);
            newTimezone = getArguments().getString(TAG_DIALOG_NEW_TIMEZONE);
            Logger.info(DialogPopUpChangedTimezone.class, "new timezone: " + newTimezone);
        }
    }

    private void initController(){
        // The settings controller takes this fragment as its owner, and its anonymous subclass
        // overrides nothing.
        settingsFragmentController = new SettingsFragmentController(getActivity(), this) {

        };

        homeMemberController = new HomeMemberController(getActivity()){
            @Override
            public void showLoadingIndicator() {
                // Show is delayed 100 ms and hide 200 ms, both on the main looper, so a hide
                // requested at the same moment as a show, or later, runs after it.
                Handler handlerUI = new Handler(Looper.getMainLooper());
                handlerUI.postDelayed(new Runnable() {
                    public void run() {
                        // update ui thread activity
                        showLoadingIndicatorActivity(DialogPopUpChangedTimezone.this.getActivity(),
                                DialogPopUpChangedTimezone.this.getString(R.string.syncing_data));
                    }
                }, 100);
            }

            @Override
            public void hideLoadingIndicator() {
                Handler handlerUI = new Handler(Looper.getMainLooper());
                handlerUI.postDelayed(new Runnable() {
                    public void run() {
                        // update ui thread activity
                        hideLoadingIndicatorActivity(DialogPopUpChangedTimezone.this.getActivity());
                    }
                }, 200);
            }
        };
    }

    private void renderView(){
        title.setText((GeneralUtil.fromHtml(getString(R.string.timezone_changed_title))));

        // Each label is the zone ID, a space, and the zone's current offset as formatted by
        // GeneralUtil.
        String oldTimezoneShow = oldTimezone + " " + GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(oldTimezone));
        String newTimezoneShow = newTimezone + " " + GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(newTimezone));

        // MessageFormat fills the {0} and {1} placeholders of the content string with the old and
        // new labels, and the result is then parsed as HTML.
        String descriptionInfo = MessageFormat.format(getActivity().getString(R.string.timezone_changed_content), oldTimezoneShow, newTimezoneShow);

        description.setText((GeneralUtil.fromHtml(descriptionInfo)));

        singleButton.setText(getString(R.string.btn_ok));
    }

    private void initOnClickListener(){
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Show and hide both pass the same "loading_indicator" tag to DialogHelper.
     */
    public void showLoadingIndicatorActivity(FragmentActivity pFragmentActivity, String text){
        // show loading
        DialogHelper.getInstance().showLoadingIndicator(pFragmentActivity, text, "loading_indicator");
    }

    public void hideLoadingIndicatorActivity(FragmentActivity pFragmentActivity){
        // hide loading
        DialogHelper.getInstance().hideLoadingIndicator(pFragmentActivity, "loading_indicator");
    }
}
