/*
 * A full-screen dialog drives each step of removing a sense user: asking for a delete, waiting for
 * the other side to answer, retrying, forcing the delete, and answering an incoming unpair
 * request. onCreateDialog reads the arguments, inflates the layout, builds the controller, fills
 * the texts for the chosen DeleteUserType and wires the buttons, in that order, because each later
 * step reads fields set by the earlier ones. Button presses call controller methods. The
 * controller's overridden callbacks hide the loading indicator, close the dialog, and either pass
 * the next step to the shared DeleteSenseUserHelper or refresh the users and devices fragments.
 * While waiting, two CountDownTimers run together: one shows the seconds left and ends the wait,
 * and the other polls the request status, with isPolling telling the shared callback which kind of
 * reply it got.
 */
package com.ixsanex.ixsanex.widget;

import ixsanex.app.base.model.User;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DeleteSenseUserHelper;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.device.SenseUsersFragment;
import com.ixsanex.ixsanex.view.device.controller.DialogOverideSenseController;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.text.MessageFormat;

public class DialogDeleteSenseUserFragment extends IxsanexBaseDialogFragmentNative {

    public static final String LOG_TAG = DialogDeleteSenseUserFragment.class.getSimpleName();
    /**
     * Argument key for the User parcelable that every state reads for its name, number and account
     * ID.
     */
    public static final String TAG_SENSE_USER = "TAG_SENSE_USER";
    /**
     * Argument key for the enum constant's name; handlingArguments parses it with valueOf, so it
     * must match a constant exactly.
     */
    public static final String TAG_DELETE_USER_TYPE = "TAG_DELETE_USER_TYPE";
    /**
     * Shared by both timers: 60 one-second ticks for the visible countdown, and about twelve
     * five-second polls.
     */
    public static final int countdownTimeout = 60000;       // Time in milliseconds to go time out

    /**
     * Each constant picks the texts in loadData and the action taken by the confirm and cancel
     * buttons.
     */
    public enum DeleteUserType {
        sendRequestDelete, deleteUserWaitingResponse, deleteUserRequestRetry, receivedUnpairedRequest,
        sendForceRequestDelete, sendRequestDeleteManualUser, deleteRequestAccepted, deleteRequestDecline, invalidUnpairRequest;
    }

    /**
     * Set only from the arguments, so a dialog created without arguments has no type, and the
     * equals checks in loadData and the listeners depend on it.
     */
    private DeleteUserType deleteUserType;
    private User senseUser;
    private RelativeLayout relativeLayoutTop;
    private RelativeLayout closeViewGroup;
    private TextView textViewUserName;
    private TextView textViewUserNumber;
    private TextView textViewTitle;
    private TextView textViewBody;
    private TextView textViewCancel;
    private TextView textViewConfirm;
    private TextView textViewTimer;
    private CountDownTimer countDownTimerWaiting;      // countdown timer
    private CountDownTimer countDownTimer;              // countdown timer for polling
    private DialogOverideSenseController dialogOverideSenseController;
    private UnpairRequest unpairRequest;
    /**
     * Set by the agree and decline buttons before doUnpairSenseByRequest; read in
     * onUnpairSenseByRequestSuccess so that only an accepted request clears the cached current
     * scale.
     */
    private boolean isAccepted;
    /**
     * True once the waiting timers start; set false on retry and before each delete request, so
     * onDeleteUserSuccess can tell a fresh request reply from a poll result.
     */
    private boolean isPolling;                          // status poll to server

    /**
     * Read from the arguments and acknowledged only in the receivedUnpairedRequest state;
     * Bundle.getInt gives 0 when the key is absent.
     */
    private Integer pushNotificationID;

    /**
     * Created once when the class loads; getInstance hands back this same object on every call.
     */
    private static DialogDeleteSenseUserFragment instance = new DialogDeleteSenseUserFragment();


    public DialogDeleteSenseUserFragment() {
    }

    public static DialogDeleteSenseUserFragment getInstance() {
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Must run before loadData, which reads senseUser, deleteUserType and pushNotificationID.
        handlingArguments();
        View dialogView = inflater.inflate(R.layout.dialog_delete_manual_user, null);
        initView(dialogView);
        initController();
        loadData();
        initOnClickListener();
        // The translucent, title-less theme lets the inflated layout supply the whole visible
        // dialog.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        // Both dimensions are set to MATCH_PARENT so the dialog covers the window.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }

    private void initController() {
        // An anonymous subclass binds the controller's callbacks to this dialog's fields; each
        // override calls super first.
        dialogOverideSenseController = new DialogOverideSenseController(getActivity()) {
            @Override
            public void onCheckUnpairSuccess(UnpairRequest unpairRequest) {
                super.onCheckUnpairSuccess(unpairRequest);
                // Poll results are sent to onDeleteUserSuccess, so one status switch handles both
                // the first reply and later checks.
                onDeleteUserSuccess(unpairRequest);
            }

            @Override
            public void onForceDeleteUserSuccess() {
                super.onForceDeleteUserSuccess();
                hideLoadingIndicatorActivity(getActivity());
                // A forced delete only refreshes the list; any other type also removes the
                // account's weight data through doDeleteWeight first.
                if (deleteUserType.equals(DeleteUserType.sendForceRequestDelete))
                    refreshSenseUserFragment();
                else {
                    dialogOverideSenseController.doDeleteWeight(senseUser.getAccountID());
                    refreshSenseUserFragment();
                }
                // The state-loss variant lets the dialog close even when the callback arrives
                // after the activity has saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onUnpairSenseByRequestSuccess() {
                super.onUnpairSenseByRequestSuccess();
                if (isAccepted)
                    IxsanexCache.getInstance().setCurrentScale(null);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // Refreshes the devices list if a fragment with that tag exists.
                    Fragment devicesFragment = fragmentManager.findFragmentByTag("DEVICES_FRAGMENT");
                    if (devicesFragment != null) {
                        ((DevicesFragment) devicesFragment).refreshDevices();
                    }

                    Fragment fragment = fragmentManager.findFragmentByTag(SenseUsersFragment.LOG_TAG);
                    // The users screen is popped only when it is present and the stored sleep
                    // state is false.
                    if (fragment != null && !IxsanexPreferenceManager.getInstance().getSleepState()) {
                        fragmentManager.popBackStack();
                    }
                }
                hideLoadingIndicatorActivity(getActivity());
                dismissAllowingStateLoss();
            }

            @Override
            public void onDeleteUserSuccess(UnpairRequest unpairRequest) {
                super.onDeleteUserSuccess(unpairRequest);
                hideLoadingIndicatorActivity(getActivity());
                // A null request is ignored and leaves the dialog open.
                if (unpairRequest != null) {
                    // Not polling means this is the reply to a new delete request: the dialog
                    // closes, the helper starts the waiting step, and the stored request is what
                    // the polling ticks later read.
                    if (!isPolling) {
                        dismissAllowingStateLoss();
                        DeleteSenseUserHelper.getInstance().onStartWaiting(senseUser);
                        DeleteSenseUserHelper.getInstance().setUnpairRequest(unpairRequest);
                    } else {
                        // Any other status leaves the dialog and both timers running, so the next
                        // five-second tick checks again.
                        switch (unpairRequest.getStatus()) {
                            case 2:     // 2 = request accepted
                                dismissAllowingStateLoss();
                                cancelTimer();
                                cancelTimerWaiting();
                                DeleteSenseUserHelper.getInstance().onUserRequestAccept(senseUser);
                                break;
                            case 3:     // 3 = request declined
                                dismissAllowingStateLoss();
                                cancelTimer();
                                cancelTimerWaiting();
                                DeleteSenseUserHelper.getInstance().onUserRequestDecline(senseUser);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onAcknowledgePushNotificationSucceess() {
                super.onAcknowledgePushNotificationSucceess();
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String description) {
                super.showErrorDialog(errorInfo, description);
                hideLoadingIndicatorActivity(getActivity());
                // Hides the indicator first so the error dialog is not covered by it.
                showSingleButtonBasicDialog(getActivity(), errorInfo, description);

            }

            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String description) {
                super.onAuthenticationFailed(errorInfo, description);
                hideLoadingIndicatorActivity(getActivity());
                // The error dialog's single button logs the failure and logs the user out.
                showSingleButtonBasicDialog(getActivity(), errorInfo, description, false, new DialogSingleButtonListener() {
                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        GeneralUtil.log(DialogDeleteSenseUserFragment.class, LOG_TAG, "Authentication Fail at Device");
                        GeneralUtil.getInstance().doLogOut(getActivity());
                    }
                });
            }
        };
    }

    private void loadData() {
        if (deleteUserType.equals(DeleteUserType.receivedUnpairedRequest)) {
            // Acknowledges the push notification that brought this request before showing the
            // agree and decline choices.
            dialogOverideSenseController.doAcknowledgePushNotification(pushNotificationID);
            textViewConfirm.setText(R.string.agree);
            textViewCancel.setText(R.string.decline);
            textViewTitle.setText(R.string.unpair_request);
            // MessageFormat fills {0} with the user name and {1} with the user number.
            textViewBody.setText(MessageFormat.format(getString(R.string.sense_user_unpair_request), senseUser.getUserName(), senseUser.getUserNo()));

        } else if (deleteUserType.equals(DeleteUserType.deleteRequestAccepted)) {
            textViewTitle.setText(R.string.delete_request_accepted);
            textViewCancel.setText(R.string.ok);
            textViewConfirm.setVisibility(View.GONE);
            textViewBody.setText(MessageFormat.format(getString(R.string.delete_request_accepted_body), senseUser.getUserName(), senseUser.getUserNo()));
        } else if (deleteUserType.equals(DeleteUserType.deleteRequestDecline)) {
            textViewTitle.setText(R.string.delete_request_declined);
            textViewCancel.setText(R.string.ok);
            textViewConfirm.setVisibility(View.GONE);
            textViewBody.setText(MessageFormat.format(getString(R.string.decline_history_body), senseUser.getUserName()));
        } else if(deleteUserType.equals(DeleteUserType.invalidUnpairRequest)){
            textViewTitle.setText(R.string.invalid_unpaird_request);
            textViewBody.setText(R.string.expired_request_body);
            textViewCancel.setText(R.string.ok);
            textViewConfirm.setVisibility(View.GONE);
        }else {
            if (deleteUserType.equals(DeleteUserType.sendRequestDelete)) {
                textViewConfirm.setText(R.string.send_request);
                textViewBody.setText(MessageFormat.format(getString(R.string.sense_user_delete_confirmation), senseUser.getUserName()));
            } else if (deleteUserType.equals(DeleteUserType.deleteUserRequestRetry)) {
                isPolling = false;
                textViewConfirm.setText(R.string.try_again);
                // Appends to the body's existing text instead of replacing it.
                textViewBody.append(MessageFormat.format(getString(R.string.delete_request_retry), senseUser.getUserName()));
            } else if (deleteUserType.equals(DeleteUserType.deleteUserWaitingResponse)) {
                textViewConfirm.setVisibility(View.GONE);
                textViewBody.setText(MessageFormat.format(getString(R.string.delete_user_waiting_response), senseUser.getUserName()));
                textViewTimer.setVisibility(View.VISIBLE);
                // Stops any earlier pair of timers before new ones are created.
                cancelTimer();
                cancelTimerWaiting();
                // Ticks every second; the text shows whole seconds left, e.g. 45300 ms remaining
                // shows 45.
                countDownTimerWaiting = new CountDownTimer(countdownTimeout, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Guards against updating views after the activity is gone or finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            textViewTimer.setText(MessageFormat.format(getString(R.string.delete_user_waiting_response_timer), millisUntilFinished / 1000));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // Each expired wait raises the helper's counter: from 3 it becomes 4,
                            // which reaches the limit and calls onMaximumTryOccur, while lower
                            // values call onTimeoutOccur.
                            DeleteSenseUserHelper.getInstance().setCounter(DeleteSenseUserHelper.getInstance().getCounter() + 1);
                            dismissAllowingStateLoss();
                            if (DeleteSenseUserHelper.getInstance().getCounter() >= 4) {
                                DeleteSenseUserHelper.getInstance().onMaximumTryOccur(senseUser);
                            } else {
                                DeleteSenseUserHelper.getInstance().onTimeoutOccur(senseUser);
                            }
                        }
                    }
                }.start();

                // Set before polling starts so the replies go to the status switch in
                // onDeleteUserSuccess.
                isPolling = true;
                // Polls every 5 seconds for the same 60 seconds; onFinish does nothing, because
                // the waiting timer handles the timeout.
                countDownTimer = new CountDownTimer(countdownTimeout, 5000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Polls only once the helper holds a request, which onDeleteUserSuccess
                        // stores after the first reply.
                        if (DeleteSenseUserHelper.getInstance().getUnpairRequest() != null)
                            dialogOverideSenseController.doCheckUnpairRequest(DeleteSenseUserHelper.getInstance().getUnpairRequest().getUnpairRequestID());
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();

            } else if (deleteUserType.equals(DeleteUserType.sendForceRequestDelete)) {
                textViewConfirm.setText(R.string.delete_user);
                textViewBody.setText(MessageFormat.format(getString(R.string.sense_force_delete_request), senseUser.getUserName()));
            } else if (deleteUserType.equals(DeleteUserType.sendRequestDeleteManualUser)) {
                textViewConfirm.setText(R.string.delete_user);
                // The span covers the whole name, from 0 to its length, so only the name is bold
                // in the appended sentence.
                SpannableString boldSpanString = new SpannableString(senseUser.getUserName());
                boldSpanString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldSpanString.length(), 0);
                textViewBody.append(getString(R.string.are_you_sure_want_to_delete_label));
                textViewBody.append(boldSpanString);
                textViewBody.append("?");
            }
            textViewTitle.setText(R.string.delete_user);
        }
        // The badge shows "P" and the number, e.g. user 3 shows P3.
        textViewUserNumber.setText(MessageFormat.format("P{0}", senseUser.getUserNo()));
        textViewUserName.setText(senseUser.getUserName());
        // The cast requires the top layout's background to be a GradientDrawable.
        GradientDrawable gradientDrawable = ((GradientDrawable) relativeLayoutTop.getBackground());
        // The colour resource is found by name, e.g. sense_users_p3_color for user 3;
        // getIdentifier returns 0 when no such resource exists.
        int colorId = getResources().getIdentifier("sense_users_p" + String.valueOf(senseUser.getUserNo()) + "_color", "color", MainApplication.getInstance().getPackageName());

        gradientDrawable.setColor(GeneralUtil.getColor(colorId, getActivity()));
    }

    private void handlingArguments() {
        if (getArguments() != null) {
            senseUser = getArguments().getParcelable(TAG_SENSE_USER);
            // valueOf throws if the stored string is null or is not an exact constant name.
            deleteUserType = DeleteUserType.valueOf(getArguments().getString(TAG_DELETE_USER_TYPE));
            pushNotificationID = getArguments().getInt("pushNotificationID");
            // The payload holds the incoming request whose ID the agree and decline buttons send.
            unpairRequest = getArguments().getParcelable("TAG_PAYLOAD");
        }
    }

    /**
     * The flag is passed inverted to doDeleteUser: the manual-user path passes true, so false is
     * sent, and the request path passes false, so true is sent.
     */
    private void deleteSenseUser(boolean needToDeleteWeight) {
        // When offline, no request is sent: the dialog closes and the no-network dialog is shown.
        if (GeneralUtil.getInstance().isOnline(MainApplication.getInstance())) {
            showLoadingIndicatorActivity(getActivity());
            // Cleared so the reply is handled as a new request, which hands the waiting step to
            // the helper.
            isPolling = false;
            // Reads the MAC address of the cached current scale, so a current scale must be set.
            dialogOverideSenseController.doDeleteUser(!needToDeleteWeight, senseUser.getAccountID(), IxsanexCache.getInstance().getCurrentScale().getMacAddress());
        } else {
            dismiss();
            showNoNetworkDialog(getActivity());
        }
    }

    private void initOnClickListener() {
        // The close control stops both timers, so no poll or timeout runs after the dialog is
        // gone, and then reloads the users list.
        closeViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoadingIndicatorActivity(getActivity());
                dismissAllowingStateLoss();
                cancelTimer();
                cancelTimerWaiting();
                refreshSenseUserFragment();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel always stops the visible countdown first.
                cancelTimerWaiting();
                if (deleteUserType.equals(DeleteUserType.receivedUnpairedRequest)) {
                    isAccepted = false;
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        showLoadingIndicatorActivity(getActivity());
                        // Declining sends status 3; when offline nothing is sent and the dialog
                        // stays open.
                        dialogOverideSenseController.doUnpairSenseByRequest(unpairRequest.getUnpairRequestID(), 3);
                    }
                } else if (deleteUserType.equals(DeleteUserType.deleteRequestAccepted)) {
                    // An accepted request reloads the users list before closing.
                    refreshSenseUserFragment();
                    dismissAllowingStateLoss();
                } else {
                    // Other types also stop polling before closing.
                    cancelTimer();
                    dismissAllowingStateLoss();
                }
            }
        });
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button's action depends on the type: delete, retry, force delete or
                // agree.
                if (deleteUserType.equals(DeleteUserType.sendRequestDeleteManualUser))
                    deleteSenseUser(true);
                else if (deleteUserType.equals(DeleteUserType.sendRequestDelete))
                    deleteSenseUser(false);
                else if (deleteUserType.equals(DeleteUserType.deleteUserRequestRetry)) {
                    // Retry closes this dialog first; the reply to the new request starts the
                    // waiting step through the helper.
                    dismissAllowingStateLoss();
                    deleteSenseUser(false);
                } else if (deleteUserType.equals(DeleteUserType.sendForceRequestDelete)) {
                    // Resets the timeout counter to 0 so the next waiting sequence again allows
                    // four timeouts before the maximum is reached.
                    DeleteSenseUserHelper.getInstance().setCounter(0);
                    dialogOverideSenseController.doForceDeleteSenseUser(senseUser.getAccountID(), IxsanexCache.getInstance().getCurrentScale().getMacAddress());
                } else if (deleteUserType.equals(DeleteUserType.receivedUnpairedRequest)) {
                    isAccepted = true;
                    DialogHelper.getInstance().showLoadingIndicator(getActivity(), "", "loading_indicator");
                    // Agreeing sends status 2 for the payload's request ID; isAccepted set just
                    // before decides whether the cached scale is cleared.
                    dialogOverideSenseController.doUnpairSenseByRequest(unpairRequest.getUnpairRequestID(), 2);
                }
            }
        });
    }

    /**
     * Reloads the users list if a SenseUsersFragment is registered under its LOG_TAG tag.
     */
    private void refreshSenseUserFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(SenseUsersFragment.LOG_TAG);
            if (fragment != null) {
                ((SenseUsersFragment) fragment).pullSenseUsersList();
            }
        }
    }

    /**
     * Null-checked because the timers exist only after the waiting state has been loaded.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void cancelTimerWaiting() {
        if (countDownTimerWaiting != null) {
            countDownTimerWaiting.cancel();
        }
    }

    /**
     * The casts assume these IDs are RelativeLayouts and TextViews in dialog_delete_manual_user.
     */
    private void initView(View inflatedView) {
        relativeLayoutTop = (RelativeLayout) inflatedView.findViewById(R.id.topContent);
        closeViewGroup = (RelativeLayout) inflatedView.findViewById(R.id.closeBtnView);
        textViewUserNumber = (TextView) inflatedView.findViewById(R.id.textViewUserNumber);
        textViewUserName = (TextView) inflatedView.findViewById(R.id.textViewUserName);
        textViewTitle = (TextView) inflatedView.findViewById(R.id.textViewTitle);
        textViewBody = (TextView) inflatedView.findViewById(R.id.textViewBody);
        textViewCancel = (TextView) inflatedView.findViewById(R.id.textViewCancel);
        textViewConfirm = (TextView) inflatedView.findViewById(R.id.textViewConfirm);
        textViewTimer = (TextView) inflatedView.findViewById(R.id.textViewTimer);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.d("Dialog Exception", "Exception", e);
        }
    }

    @Override
    public int show(FragmentTransaction fragmentTransaction, String tag) {
        try {
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.d("Dialog Exception", "Exception", e);
        }
        return 0;
    }
}
