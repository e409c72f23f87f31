/*
 * Builds and shows the app's modal dialogs from one shared instance. Loading indicators are
 * DialogLoadingIndicator fragments looked up by tag in the activity's support FragmentManager, so
 * show, update and hide calls must use the same tag. Basic dialogs inflate dialog_basic, fill
 * title and content (content through GeneralUtil.fromHtml) and are made non-cancelable; they
 * return early if the caller's alertDialog is still showing. Fragment overloads store the new
 * dialog in an IxsanexBaseFragmentNative fragment so it can be passed back later. Button clicks go
 * to listener interfaces, which then own dismissal, and most methods do nothing for a null or
 * finishing activity.
 */
package com.ixsanex.ixsanex.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.ixsanex.ixsanex.widget.DialogLoadingIndicator;

/**
 * The dialog-building methods are synchronized on the single instance, so two threads cannot build
 * dialogs through it at the same time. The loading-indicator methods, dismissDialogFragmentByTag
 * and showTwoButtonInputNumberDialog are not synchronized.
 */
public class DialogHelper{

    /**
     * Created eagerly when the class loads, and getInstance returns this same object, so the
     * listener fields below are shared by every caller.
     */
    private static DialogHelper instance = new DialogHelper();

    /**
     * Overwritten by each two-button and number-input call. The button handlers call the listener
     * passed to their own call, so a later call replacing this field does not redirect an earlier
     * dialog's clicks.
     */
    private DialogTwoButtonListener mDialogTwoButtonListener;
    /**
     * Set by each single-button overload that takes a listener and by
     * showSearchDeviceFailedDialog, replacing whatever an earlier call stored.
     */
    private DialogSingleButtonListener mDialogSingleButtonListener;

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * Closes the fragment under the tag only when it is a DialogLoadingIndicator; if no fragment
     * is found, or it is another type, nothing happens. Unlike hideLoadingIndicator, it calls
     * dismiss rather than dismissAllowingStateLoss.
     */
    public void dismissDialogFragmentByTag(FragmentActivity currentActivity, String tag){
        Fragment dialogFragment = currentActivity.getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (dialogFragment instanceof DialogLoadingIndicator) {
            ((DialogLoadingIndicator) dialogFragment).dismiss();
        }
    }

    /**
     * Shows a DialogLoadingIndicator with the message under the tag. A visible indicator already
     * under that tag is closed first, so the new one replaces it instead of stacking on top.
     */
    public void showLoadingIndicator(FragmentActivity activity, String message, String tag) {
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            //dismiss progress dialog if already shown
            DialogLoadingIndicator dialog = null;

            Fragment dialogFragment = fm.findFragmentByTag(tag);
            if (dialogFragment instanceof DialogLoadingIndicator) {
                dialog = ((DialogLoadingIndicator) dialogFragment);
                // Only an indicator whose dialog exists and is on screen is dismissed. One whose
                // dialog has not been created yet stays in the manager while the new one is added
                // under the same tag.
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    // Allowing state loss keeps the dismissal from throwing when the activity has
                    // already saved its instance state.
                    dialog.dismissAllowingStateLoss();
                    GeneralUtil.log(DialogHelper.class, "DIALOG", "Show Loading Indicator exists");
                }
            }

            dialog = new DialogLoadingIndicator();
            dialog.setMessage(message);
            // show adds the fragment through a transaction on fm, so the dialog appears once that
            // transaction runs rather than during this call.
            dialog.show(fm, tag);

            // The logged value is the activity's finishing flag read right after show. On this
            // path it is normally false, because the outer check required a non-finishing
            // activity.
            boolean succeed = activity.isFinishing();
            GeneralUtil.log(DialogHelper.class, "DIALOG", "Show Loading Indicator - " + succeed);
        }
    }

    /**
     * Same flow as showLoadingIndicator, with two differences. Any DialogLoadingIndicator already
     * under the tag is dismissed whether or not its dialog is on screen, and the new indicator
     * gets hideLoadingMain(true) before it is shown.
     */
    public void showLoadingIndicatorEmpty(FragmentActivity activity, String message, String tag) {
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            //dismiss progress dialog if already shown

            Fragment dialogFragment = fm.findFragmentByTag(tag);
            if (dialogFragment instanceof DialogLoadingIndicator) {
                DialogLoadingIndicator dialog = ((DialogLoadingIndicator)dialogFragment);
                dialog.dismissAllowingStateLoss();
                GeneralUtil.log(DialogHelper.class, "DIALOG", "Show Loading Indicator exists");
            }

            DialogLoadingIndicator dialogFragment1 = new DialogLoadingIndicator();
            dialogFragment1.setMessage(message);
            dialogFragment1.hideLoadingMain(true);
            dialogFragment1.show(fm, tag);

            boolean succeed = activity.isFinishing();
            GeneralUtil.log(DialogHelper.class, "DIALOG", "Show Loading Indicator empty - " + succeed);
        }
    }

    /**
     * Changes the message of an indicator already under the tag in place, without creating a
     * fragment. Example: with an indicator under "loading_indicator", a call with "Saving" only
     * updates its text. With none under that tag, showLoadingIndicator creates a new one showing
     * "Saving", and that path applies the null and finishing check.
     */
    public void updateLoadingIndicator(FragmentActivity activity, String message, String tag) {
        DialogLoadingIndicator dialog = null;

        Fragment dialogFragment = activity.getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (dialogFragment instanceof DialogLoadingIndicator) {
            dialog = ((DialogLoadingIndicator)dialogFragment);
            dialog.setMessage(message);
        }

        // dialog stays null both when nothing is under the tag and when the fragment there is
        // another type. In the second case, a new indicator is added under a tag that another
        // fragment already holds.
        if (dialog == null) {
            showLoadingIndicator(activity, message, tag);
        }
    }


    /**
     * Dismisses the indicator under the tag with state loss allowed, so it still works after the
     * activity has saved its state. Nothing happens when the activity is null or finishing.
     */
    public void hideLoadingIndicator(FragmentActivity activity, String tag) {
        if (activity != null && !activity.isFinishing()) {
            Fragment dialogFragment = activity.getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (dialogFragment instanceof DialogLoadingIndicator) {
                DialogLoadingIndicator dialog = (DialogLoadingIndicator) dialogFragment;
                GeneralUtil.log(DialogHelper.class, "DIALOG",
                        "Hide Loading Indicator");
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            } else {
                // A fragment of another type under the tag is not dismissed; its activity and tag
                // are only logged for tracing.
                if (dialogFragment != null) {
                    // String.valueOf turns a detached fragment's null activity into the text
                    // "null" instead of throwing.
                    String activityFragment = String.valueOf(dialogFragment.getActivity());
                    String tagFragment = dialogFragment.getTag();
                    GeneralUtil.log(DialogHelper.class, "DIALOG",
                            "Fragment: " + activityFragment + ", " + tagFragment);
                }
            }
        }
    }

    /**
     * Shows a fixed prompt to turn Bluetooth on. The OK button only closes it. The other button
     * opens the system Bluetooth settings with startActivityForResult, so the result comes back to
     * this activity's onActivityResult with request code 220.
     */
    public synchronized void showBluetoothOffDialog(final FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            // The title view is hidden so only the content line of the shared dialog_basic layout
            // shows.
            textTitle.setVisibility(View.GONE);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(activity.getString(R.string.dialog_turn_on_bluetooth));

            builder.setView(view);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(activity.getString(R.string.dialog_bluetooth_is_off_left_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 220);
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // Both flags are off, so back presses and outside taps cannot close the dialog; only
            // its two buttons can.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            //prevent loading indicator
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, so after 500 ms hideLoadingIndicator runs on the UI
            // thread and removes any indicator tagged "loading_indicator" present at that moment,
            // keeping it from covering this dialog. The activity check inside hideLoadingIndicator
            // is evaluated then, not now.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicator(activity, "loading_indicator");
                }
            }, 500L);

        }
    }

    /**
     * Shows an information dialog with one button that only dismisses it. If alertDialog is a
     * dialog still on screen, the method returns without showing anything. This overload neither
     * returns nor stores the new dialog.
     */
    public synchronized void showSingleButtonBasicDialog(FragmentActivity activity, AlertDialog alertDialog, String title, String content, String positiveBtn) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            // Content goes through GeneralUtil.fromHtml, so markup in the string is rendered; the
            // title is set as plain text.
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog  = builder.create();
            // Same non-cancelable setup as the other basic dialogs: the button is the only way to
            // close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Builds the same dialog as the previous overload; after show, it records the dialog on the
     * fragment.
     */
    public synchronized void showSingleButtonBasicDialog(FragmentActivity activity, Fragment currentFragment,
                                                         AlertDialog alertDialog, String title,
                                                         String content, String positiveBtn) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog  = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The created dialog is handed back only to IxsanexBaseFragmentNative fragments. Other
            // fragments get nothing, so they cannot pass it back in to block duplicates.
            if(currentFragment != null) {
                // Example: a fragment that saved its dialog here, then calls again with that
                // dialog while it is still showing, hits the early return above, so no second copy
                // is created.
                if(currentFragment instanceof IxsanexBaseFragmentNative){
                    ((IxsanexBaseFragmentNative) currentFragment).setAlertDialog(dialog);
                }
            }
        }
    }

    /**
     * One-button dialog whose click goes to the caller's listener when one is given; a null
     * listener keeps plain dismiss behaviour.
     */
    public synchronized void showSingleButtonBasicDialog(FragmentActivity activity, AlertDialog alertDialog,
                                                         String title, String content, String positiveBtn,
                                                         DialogSingleButtonListener dialogSingleButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            // Replaces whatever listener the shared field held from an earlier dialog; the click
            // handler below does not read the field.
            mDialogSingleButtonListener = dialogSingleButtonListener;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This dialog's own listener, not the shared field that a later dialog sets.
                    // Without a listener the button just dismisses, so the caller must dismiss in
                    // its own callback if it supplies a listener.
                    if(dialogSingleButtonListener == null){
                        dialog.dismiss();
                    } else {
                        dialogSingleButtonListener.onButtonClicked(dialog);
                    }
                }
            });

            AlertDialog dialog  = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Combines the listener handling of the previous overload with storing the new dialog in an
     * IxsanexBaseFragmentNative fragment.
     */
    public synchronized void showSingleButtonBasicDialog(FragmentActivity activity, Fragment currentFragment,
                                                         AlertDialog alertDialog, String title,
                                                         String content, String positiveBtn,
                                                         DialogSingleButtonListener dialogSingleButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            mDialogSingleButtonListener = dialogSingleButtonListener;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same rule as the overload above: with no listener the button dismisses;
                    // otherwise the listener is called and must close the dialog itself.
                    if(dialogSingleButtonListener == null){
                        dialog.dismiss();
                    } else {
                        dialogSingleButtonListener.onButtonClicked(dialog);
                    }
                }
            });

            AlertDialog dialog  = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Stored only after show, so the fragment gets a dialog that is already on screen and
            // can pass it back to block a second one.
            if(currentFragment != null) {
                if(currentFragment instanceof IxsanexBaseFragmentNative){
                    ((IxsanexBaseFragmentNative) currentFragment).setAlertDialog(dialog);
                }
            }
        }
    }

    /**
     * Variant whose button always calls the listener, which decides when the dialog closes.
     * Because the dialog is non-cancelable, it stays up until the listener dismisses it.
     */
    public synchronized void showSingleButtonBasicDialog(FragmentActivity activity,
                                                         final AlertDialog alertDialog, String title,
                                                         String content, String positiveBtn, boolean isHideDismissButton,
                                                         DialogSingleButtonListener dialogSingleButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            mDialogSingleButtonListener = dialogSingleButtonListener;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));
            builder.setView(view);

            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // There is no null check here, unlike the overloads without the boolean. A
                    // listener must be supplied, because it is dereferenced when the button
                    // is clicked.
                    dialogSingleButtonListener.onButtonClicked(dialog);
                }
            });


            AlertDialog dialog  = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Same as the previous overload, plus handing the new dialog to an IxsanexBaseFragmentNative
     * fragment. Here too the listener is called without a null check.
     */
    public synchronized void showSingleButtonBasicDialog(FragmentActivity activity, Fragment currentFragment,
                                                         final AlertDialog alertDialog, String title,
                                                         String content, String positiveBtn, boolean isHideDismissButton,
                                                         DialogSingleButtonListener dialogSingleButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            mDialogSingleButtonListener = dialogSingleButtonListener;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));
            builder.setView(view);

            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogSingleButtonListener.onButtonClicked(dialog);
                }
            });


            AlertDialog dialog  = builder.create();
            // Non-cancelable, so the listener's onButtonClicked is the only exit; if the listener
            // never dismisses, the dialog stays on screen.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            if(currentFragment != null) {
                if(currentFragment instanceof IxsanexBaseFragmentNative){
                    ((IxsanexBaseFragmentNative) currentFragment).setAlertDialog(dialog);
                }
            }
        }
    }


    /**
     * Shows a dialog that uses the builder's own title and message instead of dialog_basic, with
     * one retry button whose click goes to the listener, which must dismiss it. No cancel flags
     * are changed, so the builder's default applies: back can cancel the dialog, and then the
     * listener is not called.
     */
    public synchronized void showSearchDeviceFailedDialog(FragmentActivity activity, final DialogSingleButtonListener dialogSingleButtonListener){
        mDialogSingleButtonListener = dialogSingleButtonListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title string is resolved from the application's resources, and the message from the
        // activity's.
        builder.setTitle(MainApplication.getInstance().getResources().getString(R.string.dialog_search_device_failed_title));
        builder.setMessage(activity.getResources().getString(R.string.dialog_search_device_failed_content));
        builder.setPositiveButton(activity.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialogSingleButtonListener.onButtonClicked(dialog);
            }
        });
        builder.create().show();
    }

    /**
     * Two-button dialog on dialog_basic with the top content line hidden; each button forwards to
     * its own method on the listener. Like the single-button overloads, it returns early while
     * alertDialog is still showing.
     */
    public synchronized  void showTwoButtonBasicDialog(FragmentActivity activity, AlertDialog alertDialog, String title, String content,
                                                       String positiveText, String negativeText, DialogTwoButtonListener dialogTwoButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            mDialogTwoButtonListener = dialogTwoButtonListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textContentTop = (TextView) view.findViewById(R.id.textContentTop);
            // textContentTop is filled only by the contentTopText overload; here it is hidden so
            // just the title and content show.
            textContentTop.setVisibility(View.GONE);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons route through this dialog's own two-button listener, and no
                    // dismiss happens here, so the listener owns closing the dialog.
                    dialogTwoButtonListener.onBtnPositiveClick(dialog);
                }
            });

            // The negative button reports through onBtnNegativeClick. Neither handler checks the
            // listener for null, so one must be supplied.
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnNegativeClick(dialog);
                }
            });
            AlertDialog dialog  = builder.create();
            // Since only the two buttons can close the dialog, the listener sees every way it
            // closes.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Same as the previous overload; afterwards the new dialog is stored in an
     * IxsanexBaseFragmentNative fragment, so the fragment can pass it back on its next call.
     */
    public synchronized  void showTwoButtonBasicDialog(FragmentActivity activity, Fragment currentFragment, AlertDialog alertDialog, String title, String content,
                                                       String positiveText, String negativeText, DialogTwoButtonListener dialogTwoButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            mDialogTwoButtonListener = dialogTwoButtonListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textContentTop = (TextView) view.findViewById(R.id.textContentTop);
            textContentTop.setVisibility(View.GONE);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnPositiveClick(dialog);
                }
            });

            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnNegativeClick(dialog);
                }
            });
            AlertDialog dialog  = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            if(currentFragment != null) {
                if(currentFragment instanceof IxsanexBaseFragmentNative){
                    ((IxsanexBaseFragmentNative) currentFragment).setAlertDialog(dialog);
                }
            }
        }
    }

    /**
     * Adds a contentTopText line above the title: it is set as a plain string, while content still
     * goes through fromHtml. Mind the argument order, because contentTopText comes before title.
     */
    public synchronized  void showTwoButtonBasicDialog(FragmentActivity activity, Fragment currentFragment, AlertDialog alertDialog,
                                                       String contentTopText, String title, String content,
                                                       String positiveText, String negativeText, DialogTwoButtonListener dialogTwoButtonListener) {
        if (activity != null && !activity.isFinishing()) {
            if(alertDialog != null && alertDialog.isShowing() ){
                return;
            }
            mDialogTwoButtonListener = dialogTwoButtonListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_basic, null);

            TextView textContentTop = (TextView) view.findViewById(R.id.textContentTop);
            // Set VISIBLE explicitly rather than relying on the layout's state; the other
            // two-button overloads set it GONE.
            textContentTop.setVisibility(View.VISIBLE);
            textContentTop.setText(contentTopText);

            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText(title);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            textContent.setText(GeneralUtil.fromHtml(content));

            builder.setView(view);

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnPositiveClick(dialog);
                }
            });

            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnNegativeClick(dialog);
                }
            });
            AlertDialog dialog  = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            if(currentFragment != null) {
                if(currentFragment instanceof IxsanexBaseFragmentNative){
                    ((IxsanexBaseFragmentNative) currentFragment).setAlertDialog(dialog);
                }
            }
        }
    }

    /**
     * Shows a title, a message and one digit-only EditText. The positive button parses the entry
     * and passes it as an Integer; the negative one calls onBtnNegativeClick. No existing dialog
     * is checked, so each call opens a new one, and the builder's default cancelable setting is
     * kept.
     */
    public void showTwoButtonInputNumberDialog(FragmentActivity activity, String titleText, String messageText,
                                               String positiveText,String negativeText,
                                               DialogTwoButtonListener dialogTwoButtonListener){
        if (activity != null && !activity.isFinishing()) {
            mDialogTwoButtonListener = dialogTwoButtonListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleText);
            builder.setMessage(messageText);
            final EditText mInput = new EditText(activity);
            // The input allows digits only.
            mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            mInput.setTextColor(activity.getResources().getColor(android.R.color.black));
            builder.setView(mInput);

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty field becomes "0" before parsing, so an untouched field yields 0
                    // and typing 45 yields 45. The Integer overload of onBtnPositiveClick receives
                    // the value.
                    Integer goal = Integer.parseInt(mInput.getText().toString().equals("")
                            ? "0"
                            : mInput.getText().toString());
                    dialogTwoButtonListener.onBtnPositiveClick(dialog, goal);
                }
            });

            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnNegativeClick(dialog);
                }
            });

            // builder.show creates and shows the dialog in one step. No reference is kept, so the
            // dialog cannot be passed back later to block duplicates.
            builder.show();
        }
    }

    /**
     * Like the number dialog, but with two EditTexts from dialog_sleep_set_goal, each accepting an
     * optional leading minus sign. The positive button passes both parsed values to the
     * three-argument onBtnPositiveClick. Unlike showTwoButtonInputNumberDialog, this method is
     * synchronized on the shared instance.
     */
    public synchronized  void showSleepSetGoalDialog(FragmentActivity activity, String titleText, String messageText,
                                                     String positiveText, String negativeText,
                                                     DialogTwoButtonListener dialogTwoButtonListener){
        if (activity != null && !activity.isFinishing()) {
            mDialogTwoButtonListener = dialogTwoButtonListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleText);
            builder.setMessage(messageText);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_sleep_set_goal, null);
            final EditText mInput1 = (EditText)view.findViewById(R.id.txtNumber1);
            final EditText mInput2 = (EditText)view.findViewById(R.id.txtNumber2);
            // TYPE_NUMBER_FLAG_SIGNED adds a minus sign to the digit-only class, so a value such
            // as -30 can be entered.
            mInput1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mInput1.setTextColor(activity.getResources().getColor(android.R.color.black));
            mInput2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mInput2.setTextColor(activity.getResources().getColor(android.R.color.black));
            builder.setView(view);

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each field is parsed on its own, with empty text mapped to 0. For example, 7
                    // in the first field and an empty second field give goal1 = 7 and goal2 = 0.
                    Integer goal1 = Integer.parseInt(mInput1.getText().toString().equals("")
                            ? "0"
                            : mInput1.getText().toString());
                    Integer goal2 = Integer.parseInt(mInput2.getText().toString().equals("")
                            ? "0"
                            : mInput2.getText().toString());
                    dialogTwoButtonListener.onBtnPositiveClick(dialog, goal1,goal2);
                }
            });

            // The negative button passes no values, only the dialog.
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogTwoButtonListener.onBtnNegativeClick(dialog);
                }
            });

            // Cancelable is not turned off, so unlike the basic dialogs, this one can also close
            // on a back press without either listener method running.
            builder.show();
        }
    }


}
