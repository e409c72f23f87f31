/*
 * Gives fragments a smaller set of helpers: back navigation, single- and two-button dialogs and a
 * loading indicator. The dialog methods return early when the activity is null, post to the UI
 * thread and pass the package-visible alertDialog field to DialogHelper. Unlike
 * IxsanexBaseFragmentNative, they do not pass the fragment itself. Show and hide share the tag
 * "loading_indicator", so a hide here also removes an indicator shown by the other base fragment.
 */
package com.ixsanex.ixsanex.view;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;

public class IxsanexBaseFragmentV4 extends Fragment {
    /**
     * Package-private with no setter, so only code in this package can assign it; otherwise it
     * stays null when passed to DialogHelper.
     */
    AlertDialog alertDialog;

    /**
     * Does not close the soft keyboard before navigating back.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void showSingleButtonBasicDialog(final FragmentActivity activity, final ErrorInfo errorInfo, final String singleButtonText) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, alertDialog, errorInfo.getStatus(), errorInfo.getMessage(), singleButtonText);
                }
            });

        }
    }

    /**
     * errorInfo is read on the calling thread. A false checkValue routes to the overload without
     * the flag.
     */
    public void showSingleButtonBasicDialog(final FragmentActivity activity, final ErrorInfo errorInfo, final String singleButtonText,
                                            final boolean checkValue, final DialogSingleButtonListener dialogSingleButtonListener) {
        if (checkValue) {
            showSingleButtonBasicDialog(activity, errorInfo.getStatus(), errorInfo.getMessage(), singleButtonText, checkValue, dialogSingleButtonListener);
        } else {
            showSingleButtonBasicDialog(activity, errorInfo.getStatus(), errorInfo.getMessage(), singleButtonText, dialogSingleButtonListener);
        }
    }

    /**
     * Display Basic dialog to prompt message
     */
    public void showSingleButtonBasicDialog(final FragmentActivity activity, final String title, final String msg, final String singleButtonText, final DialogSingleButtonListener dialogSingleButtonListener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, alertDialog, title, msg, singleButtonText, dialogSingleButtonListener);
                }
            });
        }
    }

    /**
     * Display Basic dialog to prompt message
     */
    public void showSingleButtonBasicDialog(final FragmentActivity activity, final String title, final String msg, final String singleButtonText, final boolean checkValue, final DialogSingleButtonListener dialogSingleButtonListener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, alertDialog, title, msg, singleButtonText, checkValue, dialogSingleButtonListener);
                }
            });
        }
    }

    public void showTwoButtonBasicDialog(final FragmentActivity activity, final String title, final String msg, final String positiveButtonText, final String negativeButtonText, final DialogTwoButtonListener dialogTwoButtonListener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity, alertDialog, title, msg, positiveButtonText, negativeButtonText, dialogTwoButtonListener);
                }
            });
        }
    }

    /**
     * There is no null check on the activity and no UI-thread posting; the activity is passed
     * straight to DialogHelper.
     */
    public void showLoadingIndicatorActivity(FragmentActivity activity, String message) {
        DialogHelper.getInstance().showLoadingIndicator(activity, message, "loading_indicator");
    }

    public void hideLoadingIndicatorActivity(FragmentActivity activity) {
        DialogHelper.getInstance().hideLoadingIndicator(activity, "loading_indicator");
    }
}
