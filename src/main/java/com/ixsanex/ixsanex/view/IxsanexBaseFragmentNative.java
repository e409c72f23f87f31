/*
 * Gives app screens shared helpers for navigation, dialogs, toasts, loading indicators and a
 * Google Play services security check. Each dialog helper that takes an activity returns early
 * when the activity is null, then hands its work to the DialogHelper singleton on the UI thread,
 * passing this fragment and the shared alertDialog field. The loading indicator helpers all use
 * the tag "loading_indicator", so any hide call removes the indicator shown by any show call,
 * including the one hidden 500 ms after the no-network dialog opens. updateAndroidSecurityProvider
 * falls back to a repair dialog or a full-screen install prompt when the provider cannot be
 * installed.
 */
package com.ixsanex.ixsanex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.shared.managers.HandleSuspendUserDataManager;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

public class IxsanexBaseFragmentNative extends Fragment {

    /**
     * Set to the context passed in onAttach; getContext below does not read it.
     */
    private Context mContext;

    /**
     * Stays null until setAlertDialog is called, and is passed as is to every DialogHelper call in
     * this class.
     */
    private AlertDialog alertDialog;

    /**
     * Closes the soft keyboard before delegating, so it does not stay open over the previous
     * screen; does nothing once the fragment is detached.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

            getActivity().onBackPressed();
        }
    }

    /**
     * Asynchronous pop of the top back-stack entry of the activity's manager; the pop runs on a
     * later frame, not before this method returns.
     */
    public void popBackStack() {
        if (getActivity() != null) {
            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's back stack at
     * once. Unlike the two methods above, it does not close the keyboard.
     */
    public void popBackStackImmediate() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }
    /**
     * Nests the fragment inside this one through the child manager. A null fragment does nothing,
     * and a null or empty bundle leaves the fragment's existing arguments in place. Each call adds
     * a back-stack entry, and commitAllowingStateLoss lets the commit go through after state is
     * saved, at the cost of that change being lost on restore.
     */
    public void replaceChildFragment(int container_id, Fragment fragment, String tag, Bundle bundle) {
        if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (bundle != null && !bundle.isEmpty()) {
                fragment.setArguments(bundle);
            }
            ft.replace(container_id, fragment, tag);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns the host activity instead of the attach context, so this yields null whenever the
     * fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * A clickable, focusable root consumes touches, so taps on empty areas do not reach views of
     * fragments stacked underneath.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setFocusable(true);
        view.setClickable(true);
    }

    /**
     * errorInfo is read inside the posted runnable, so a null errorInfo fails later on the UI
     * thread, not in this call.
     */
    public void showSingleButtonBasicDialog(final FragmentActivity activity, final ErrorInfo errorInfo, final String singleButtonText) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, IxsanexBaseFragmentNative.this, alertDialog, errorInfo.getStatus(), errorInfo.getMessage(), singleButtonText);
                }
            });

        }
    }

    /**
     * errorInfo is read here on the calling thread. When checkValue is false, the overload without
     * the flag is used, so false and the flagless call behave the same.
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
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, IxsanexBaseFragmentNative.this, alertDialog, title, msg, singleButtonText, dialogSingleButtonListener);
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
                    DialogHelper.getInstance().showSingleButtonBasicDialog(activity, IxsanexBaseFragmentNative.this, alertDialog, title, msg, singleButtonText, checkValue, dialogSingleButtonListener);
                }
            });
        }
    }

    /**
     * The positive button only dismisses. The negative button opens the system Settings screen and
     * does not dismiss the dialog here. The two other positive-click overloads are left empty, so
     * this dialog reacts only to the one-argument callbacks.
     */
    public void showNoNetworkDialog(final FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showTwoButtonBasicDialog(fragmentActivity, IxsanexBaseFragmentNative.this, alertDialog, fragmentActivity.getString(R.string.dialog_not_online_title), fragmentActivity.getString(R.string.dialog_not_online_content), fragmentActivity.getString(R.string.ok), fragmentActivity.getString(R.string.dialog_not_online_negative_button), new DialogTwoButtonListener() {
                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog, int which, int isChecked) {

                    }

                    @Override
                    public void onBtnNegativeClick(DialogInterface dialog) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        fragmentActivity.startActivity(intent);

                    }
                });

                // A handler on the main looper hides the shared loading indicator 500 ms after the
                // dialog is requested, so a spinner left by the failed request does not stay on
                // screen over the dialog.
                android.os.Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingIndicatorActivity(fragmentActivity);
                                        }
                                    }
                        , 500);


            }
        });
    }


    public void showTwoButtonBasicDialog(final FragmentActivity activity, final String title, final String msg, final String positiveButtonText, final String negativeButtonText, final DialogTwoButtonListener dialogTwoButtonListener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity, IxsanexBaseFragmentNative.this, alertDialog, title, msg, positiveButtonText, negativeButtonText, dialogTwoButtonListener);
                }
            });
        }
    }

    /**
     * Same as the overload above, but also passes topTitle through to DialogHelper.
     */
    public void showTwoButtonBasicDialog(final FragmentActivity activity, final String topTitle, final String title, final String msg, final String positiveButtonText, final String negativeButtonText, final DialogTwoButtonListener dialogTwoButtonListener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity, IxsanexBaseFragmentNative.this, alertDialog, topTitle, title, msg, positiveButtonText, negativeButtonText, dialogTwoButtonListener);
                }
            });
        }
    }

    /**
     * Unlike the dialog helpers, the loading indicator methods call DialogHelper directly on the
     * caller's thread instead of posting to the UI thread.
     */
    public void showLoadingIndicatorActivity(final FragmentActivity activity, final String message) {
        if (activity != null) {
            DialogHelper.getInstance().showLoadingIndicator(activity, message, "loading_indicator");
        }
    }

    /**
     * Uses a string resource from the app's resources as the default loading message.
     */
    public void showLoadingIndicatorActivity(final FragmentActivity activity) {
        if (activity != null) {
            DialogHelper.getInstance().showLoadingIndicator(activity, activity.getString(R.string.com_facebook_loading), "loading_indicator");
        }
    }

    /**
     * Passes an empty message to the empty-indicator variant, under the same shared tag.
     */
    public void showLoadingIndicatorEmptyActivity(final FragmentActivity activity) {
        if (activity != null) {
            DialogHelper.getInstance().showLoadingIndicatorEmpty(activity, "", "loading_indicator");
        }
    }


    public void hideLoadingIndicatorActivity(final FragmentActivity activity) {
        if (activity != null) {
            DialogHelper.getInstance().hideLoadingIndicator(activity, "loading_indicator");
        }
    }

    public void showToastMessage(final FragmentActivity activity, final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The activity must be a HomeMemberActivity because it is cast directly. The user data is
     * converted before refreshView(false) runs, so the refreshed view reflects the converted user.
     */
    public void onSuspendedUser(final FragmentActivity activity) {
        if (activity != null) {
            HandleSuspendUserDataManager handleSuspendUserDataManager = new HandleSuspendUserDataManager("challenge.corp.example");
            handleSuspendUserDataManager.convertCorpUserToIxsanexUser();

            HomeMemberActivity homeMemberActivity = (HomeMemberActivity) activity;
            homeMemberActivity.refreshView(false);
        }
    }

    /**
     * ProviderInstaller.installIfNeeded runs synchronously on the calling thread. A repairable
     * failure shows the Google Play services error dialog for its status code, with request code
     * 0. A not-available failure shows the custom install prompt below.
     */
    public void updateAndroidSecurityProvider(final FragmentActivity fragmentActivity) {

        try {
            ProviderInstaller.installIfNeeded(fragmentActivity);
        } catch (GooglePlayServicesRepairableException e) {
            // The error dialog is created and shown on the UI thread.
            final int statusCode = e.getConnectionStatusCode();
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            fragmentActivity, 0);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                }
            });
        } catch (GooglePlayServicesNotAvailableException e) {
            showGooglePlayDialog(fragmentActivity);
        }
    }

    /**
     * getString and startActivity here are the fragment's own methods, so the fragment must still
     * be attached when the dialog is built and when the install button is tapped.
     */
    private void showGooglePlayDialog(final FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }

        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The translucent, no-title theme together with MATCH_PARENT width and height
                // makes the popup layout cover the whole screen.
                final Dialog dialog = new Dialog(fragmentActivity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.getWindow().setContentView(R.layout.cryptowallet_popup);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                TextView textTitle = (TextView) dialog.findViewById(R.id.text_cryptoPopup_title);
                ImageView imgClose = (ImageView) dialog.findViewById(R.id.check);
                TextView textContent = (TextView) dialog.findViewById(R.id.text_content);
                TextView txtInstall = (TextView) dialog.findViewById(R.id.continueBtn);
                textTitle.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.dialog_googleplay_service_title))));
                textTitle.setTextColor(fragmentActivity.getResources().getColor(R.color.dashboard_menu_text));
                textContent.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.dialog_googleplay_content))));
                txtInstall.setText(getString(R.string.dialog_googleplay_negative_button));
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Dismisses first, then opens the Play Store page for Google Play services through
                // an ACTION_VIEW intent.
                txtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        startActivity(intent);
                    }
                });


                dialog.show();
            }
        });

    }
}
