/*
 * A base activity that wraps its context with LocaleHelper and gives subclasses helpers for
 * dialogs, a loading indicator and back navigation. Each dialog helper takes the target activity
 * explicitly and does nothing if it is null. Otherwise it uses runOnUiThread to hand the title,
 * message, button texts, listener and the shared alertDialog field to the DialogHelper singleton,
 * so it can be called from a background thread. The loading indicator is shown and hidden under
 * one fixed tag.
 */
package com.ixsanex.ixsanex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.LocaleHelper;

public class IxsanexBaseActivity extends FragmentActivity {

    /**
     * Handed to every DialogHelper dialog call; this class never assigns it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping before super means this activity's resources and strings resolve through
        // whatever locale LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * The ErrorInfo status becomes the dialog title and its message becomes the body. errorInfo is
     * read only inside the posted runnable, after the null check on activity.
     */
    public void showSingleButtonBasicDialog(final FragmentActivity activity, final ErrorInfo errorInfo, final String singleButtonText){

        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, alertDialog, errorInfo.getStatus(), errorInfo.getMessage(),
                            singleButtonText);
                }
            });
        }
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity,final ErrorInfo errorInfo, final String singleButtonText, final DialogSingleButtonListener dialogSingleButtonListener){

        // Unlike the overload above, this reads errorInfo at once, so a null errorInfo throws even
        // when activity is null.
        showSingleButtonBasicDialog(activity,errorInfo.getStatus(),errorInfo.getMessage(),singleButtonText,dialogSingleButtonListener);
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity,final String title,final String message,final String singleButtonText, final DialogSingleButtonListener dialogSingleButtonListener){
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, alertDialog, title, message,
                            singleButtonText, dialogSingleButtonListener);
                }
            });
        }
    }

    /**
     * Works like the listener overload above but passes true to DialogHelper's extra boolean
     * argument.
     */
    public void showSingleButtonBasicDialogFormat(final FragmentActivity activity, final String title, final String message, final String singleButtonText, final DialogSingleButtonListener dialogSingleButtonListener){
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, alertDialog, title, message,
                            singleButtonText,true, dialogSingleButtonListener);
                }
            });
        }
    }

    public void showTwoButtonBasicDialog(final FragmentActivity activity, final String title,final String message,final String buttonOneText,
                                         final String buttonTwoText, final DialogTwoButtonListener dialogTwoButtonListener){
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity, alertDialog, title, message, buttonOneText, buttonTwoText, dialogTwoButtonListener);
                }
            });

        }
    }

    public void showNoNetworkDialog(final FragmentActivity activity){

        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ok button only dismisses. The negative button opens the system Settings
                    // screen and does not dismiss the dialog here. The two extra positive-click
                    // overloads are no-ops.
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity,alertDialog,activity.getString(R.string.dialog_not_online_title),
                            activity.getString(R.string.dialog_not_online_content),
                            activity.getString(R.string.ok),
                            activity.getString(R.string.dialog_not_online_negative_button),
                            new DialogTwoButtonListener() {
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onBtnNegativeClick(DialogInterface dialog) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    activity.startActivity(intent);
                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int dontShowAgain) {

                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int dontShowAgain, int raiseUp) {

                                }
                            });
                }
            });

        }

    }

    public void showLoadingIndicatorActivity(final FragmentActivity activity, final String message){
        // The "loading_indicator" tag must match the one hideLoadingIndicatorActivity uses;
        // neither call goes through runOnUiThread.
        DialogHelper.getInstance().showLoadingIndicator(activity, message,"loading_indicator");
    }

    public void hideLoadingIndicatorActivity(final FragmentActivity activity){
        DialogHelper.getInstance().hideLoadingIndicator(activity,"loading_indicator");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to the transition the back press
        // starts.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

}
