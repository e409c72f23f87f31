/*
 * A base DialogFragment with the same dialog helpers as the base activity, except that each
 * DialogHelper call also receives this fragment next to the activity and the alertDialog field.
 * The back and pop helpers close the soft keyboard before leaving, and they act only while the
 * fragment is attached to an activity. The no-network dialog also hides the "loading_indicator"
 * spinner shortly after it is shown; it uses the same tag as the show and hide helpers here.
 */
package com.ixsanex.ixsanex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class IxsanexBaseDialogFragmentNative extends DialogFragment{

    /**
     * Package-private and passed to every DialogHelper call; this class does not assign it.
     */
    AlertDialog alertDialog;

    public void onBackPressed() {

        // getActivity() is null once the fragment is detached, and then the call does nothing.
        if(getActivity()!=null) {

            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
            // Hands the back press to the host activity instead of dismissing this fragment
            // directly.
            getActivity().onBackPressed();
        }
    }

    public void popBackStack() {

        if(getActivity()!=null) {

            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Pops the top back-stack entry of the activity's fragment manager. popBackStack is
            // asynchronous, so the change happens on a later pass of the main loop.
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A clickable root consumes touches, so taps on empty areas of this fragment do not reach
        // views underneath it.
        view.setFocusable(true);
        view.setClickable(true);
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity, final ErrorInfo errorInfo, final String singleButtonText){

        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity,IxsanexBaseDialogFragmentNative.this, alertDialog, errorInfo.getStatus(), errorInfo.getMessage(),
                            singleButtonText);
                }
            });
        }
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity,final ErrorInfo errorInfo, final String singleButtonText, boolean isFormat, final DialogSingleButtonListener dialogSingleButtonListener){
        // true routes to the isFormat overload and false to the plain listener overload. Either
        // way, errorInfo is read before any null check on activity.
        if(isFormat)
            showSingleButtonBasicDialog(activity,errorInfo.getStatus(),errorInfo.getMessage(),singleButtonText, isFormat,dialogSingleButtonListener);
        else
            showSingleButtonBasicDialog(activity,errorInfo.getStatus(),errorInfo.getMessage(),singleButtonText,dialogSingleButtonListener);
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity,final String title,final String message,final String singleButtonText, final DialogSingleButtonListener dialogSingleButtonListener){
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity,IxsanexBaseDialogFragmentNative.this, alertDialog, title, message,
                            singleButtonText, dialogSingleButtonListener);
                }
            });
        }
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity,final String title,final String message,final String singleButtonText, final boolean isFormat, final DialogSingleButtonListener dialogSingleButtonListener){
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes isFormat to DialogHelper unchanged; DialogHelper decides how it
                    // affects the message.
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity,IxsanexBaseDialogFragmentNative.this, alertDialog, title, message,
                            singleButtonText, isFormat, dialogSingleButtonListener);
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
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity,IxsanexBaseDialogFragmentNative.this, alertDialog, title, message, buttonOneText, buttonTwoText, dialogTwoButtonListener);
                }
            });

        }
    }

    public void showNoNetworkDialog(final FragmentActivity activity){

        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The buttons match the activity version: ok dismisses, the negative button
                    // opens system Settings, and the extra positive-click overloads do nothing.
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity,IxsanexBaseDialogFragmentNative.this,alertDialog,activity.getString(R.string.dialog_not_online_title),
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

                    // Half a second after the dialog is requested, any indicator under the shared
                    // tag is hidden on the main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(activity);
                        }
                    }, 500);
                }
            });

        }

    }

    public void showLoadingIndicatorActivity(final FragmentActivity activity, final String message){
        DialogHelper.getInstance().showLoadingIndicator(activity, message,"loading_indicator");
    }

    public void showLoadingIndicatorActivity(final FragmentActivity activity){
        // Uses a stock loading string resource as the message.
        DialogHelper.getInstance().showLoadingIndicator(activity, activity.getString(R.string.com_facebook_loading),"loading_indicator");
    }

    public void hideLoadingIndicatorActivity(final FragmentActivity activity){
        // Must use the same tag as both show overloads, or the indicator would stay visible.
        DialogHelper.getInstance().hideLoadingIndicator(activity,"loading_indicator");
    }
}
