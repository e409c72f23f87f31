/*
 * Ties a profile screen to two back ends: a UserDataManager that sends profile updates to the
 * server, and the cached tracker manager that writes user info or a maximum heart rate to the
 * paired tracker over Bluetooth. Server replies arrive in the anonymous UserDataManager built in
 * the constructor. That manager updates IxsanexCache and then calls one of the empty hook methods
 * at the end of the class. Tracker writes run on a new thread and report through
 * processBluetoothData to the same kind of hooks, which subclasses override to drive the UI.
 * Profile saves should go through updateProfile, because the success path caches the user that
 * method stored.
 */
package com.ixsanex.ixsanex.view.account.profile.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.BluetoothManager;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class ProfileMainController {

    /**
     * Tracker manager taken from IxsanexCache. It is cast to a model-specific subclass whenever
     * the current tracker's class is one of the known models, so the cached manager has to be of
     * the matching type.
     */
    private BaseTrackerBluetoothManager manager;
    private UserDataManager userDataManager;
    private Fragment fragment;
    /**
     * User last passed to updateProfile; on a successful profile reply outside
     * ProfileWeighController it becomes the cached user.
     */
    private IxsanexUser ixsanexUser;

    /**
     * The activity is kept only inside the server callbacks, where it supplies dialog strings and
     * the context for logout.
     */
    public ProfileMainController(final FragmentActivity activity, final Fragment fragment) {
        this.fragment = fragment;
        initUserManager(activity, fragment);
        initBluetoothManager();
    }

    /**
     * Profile and manual-user replies with a null response or a null status are dropped silently,
     * so no hook fires for them.
     */
    private void initUserManager(final FragmentActivity activity, final Fragment fragment) {
        userDataManager = new UserDataManager("https://api.example/api") {
            @Override
            public void onUpdateProfileSuccess(final GeneralResponse response) {
                if (response != null && response.getStatus() != null) {
                    int response_code = response.getStatus().getCode();
                    if (response_code == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        // For a ProfileWeighController, the weights returned by the server are
                        // copied into the cached user and into the subclass's manual user, and
                        // each is saved to the scale; the stored ixsanexUser field is not used on
                        // this branch.
                        if (ProfileMainController.this instanceof ProfileWeighController) {
                            if (response.getAppUser() != null) {
                                // This assumes a user is already cached. If getIxsanexUser() returns
                                // null, the next line throws on the callback thread.
                                IxsanexUser updateUser = IxsanexCache.getInstance().getIxsanexUser();
                                updateUser.setWeight(response.getAppUser().getWeight());
                                IxsanexCache.getInstance().setIxsanexUser(updateUser);
                                IxsanexCache.getInstance().saveSenseUserToScale(updateUser);
                            }
                            if (response.getSenseUser() != null) {
                                ManualUser manualUser = ((ProfileWeighController)ProfileMainController.this).getManualUser();
                                manualUser.setWeight(response.getSenseUser().getWeight());
                                IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
                            }
                        } else {
                            // Caches the user that updateProfile put in the field before sending
                            // the request.
                            IxsanexCache.getInstance().setIxsanexUser(ProfileMainController.this.ixsanexUser);
                        }
                        // The pending-update flag is cleared only on success, so expired-session
                        // and failed replies leave it set.
                        IxsanexPreferenceManager.getInstance().setUpdateProfile(false);
                        ProfileMainController.this.onUpdateProfileSuccess();
                    } else if (response_code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        // Logout happens only when the user taps the dialog button, inside the
                        // listener, not when the dialog appears.
                        ProfileMainController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title), activity.getString(R.string.dialog_session_expired_content)),
                                activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        GeneralUtil.getInstance().doLogOut(activity);
                                    }
                                });
                    } else {
                        ProfileMainController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok), null);
                    }
                }
            }

            // Manual-user replies use the same status handling as profile replies but change no
            // cache; success fires the same onUpdateProfileSuccess hook.
            @Override
            public void onUpdateManualUserSuccess(final GeneralResponse response) {
                if (response != null && response.getStatus() != null) {
                    int response_code = response.getStatus().getCode();
                    if (response_code == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        ProfileMainController.this.onUpdateProfileSuccess();
                    } else if (response_code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        ProfileMainController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title), activity.getString(R.string.dialog_session_expired_content)),
                                activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        GeneralUtil.getInstance().doLogOut(activity);
                                    }
                                });
                    } else {
                        ProfileMainController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok), null);
                    }
                }
            }

            @Override
            public void onUpdatePhysicalDataSuccess(final GeneralResponse response) {
                // Physical-data replies are passed to the hook unchecked, so an override has to
                // deal with a null response or status itself.
                ProfileMainController.this.onUpdatePhysicalData(response);
            }

            @Override
            public void onServerRequestFailed(final ErrorInfo errorInfo, final String button_message){
                super.onServerRequestFailed(errorInfo, button_message);
                // Runs the base handling first, then lets the subclass undo local edits before the
                // error dialog appears; that dialog gets no listener.
                ProfileMainController.this.doRevertData();
                ProfileMainController.this.showErrorDialog(errorInfo, button_message, null);
            }
        };
    }

    private void initBluetoothManager() {
        // Fetched here at construction and again only if the field is null when a tracker write
        // starts.
        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    public Fragment getFragment(){
        return this.fragment;
    }

    public BluetoothManager getBluetoothManager(){
        return this.manager;
    }

    public UserDataManager getUserDataManager() {
        return this.userDataManager;
    }

    /**
     * Writes the whole profile with the base manager's two-argument setUserInfoToTracker, whatever
     * the tracker model. Users without trackers only get hideLoadingIndicator.
     */
    public void updateProfileToTracker(final Context context, final IxsanexUser ixsanexUser) {
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
            if (manager == null) {
                initBluetoothManager();
            }
            // A return of 0 is the only value that starts the write; any other value shows the
            // Bluetooth-off dialog and sends nothing.
            if (manager.isBluetoothSupported() == 0) {
                // The write runs off the calling thread, so processBluetoothData and the hooks it
                // calls run on this worker thread; any UI work in overrides has to post itself to
                // the main thread.
                Thread bleThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothData resultData = manager.setUserInfoToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), ixsanexUser);
                        processBluetoothData(context, resultData);
                        // Disconnect comes after the result is handled, on the worker thread,
                        // whether the write succeeded or not.
                        manager.disconnect();
                    }
                });
                bleThread.start();
            } else {
                showBluetoothOffDialog();
            }
        } else {
            hideLoadingIndicator();
        }
    }

    /**
     * Like updateProfileToTracker, except that Spur, Spur Plus, Spark and Spark Plus trackers get
     * the model-specific overload carrying newMaxHR and isUpdateMaxHR. Any other tracker falls
     * back to the base two-argument write, which does not pass either value.
     */
    public void updateUserInfoToTracker(final Context context, final int newMaxHR, final IxsanexUser ixsanexUser, final boolean isUpdateMaxHR) {
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
            if (manager == null) {
                initBluetoothManager();
            }
            if (manager.isBluetoothSupported() == 0) {
                Thread bleThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothData resultData;
                        // The current tracker is re-read from the cache on each test, so the
                        // branch follows the tracker cached when the thread runs, not when the
                        // method was called.
                        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                            resultData = getSpurBluetoothMgr().setUserInfoToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), newMaxHR, ixsanexUser, isUpdateMaxHR);
                        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
                            resultData = getSpurPlusBluetoothMgr().setUserInfoToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), newMaxHR, ixsanexUser, isUpdateMaxHR);
                        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                            resultData = getSparkBluetoothMgr().setUserInfoToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), newMaxHR, ixsanexUser, isUpdateMaxHR);
                        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                            resultData = getSparkPlusBluetoothMgr().setUserInfoToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), newMaxHR, ixsanexUser, isUpdateMaxHR);
                        } else {
                            resultData = manager.setUserInfoToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), ixsanexUser);
                        }
                        processBluetoothData(context, resultData);
                        manager.disconnect();
                    }
                });
                bleThread.start();
            } else {
                showBluetoothOffDialog();
            }
        } else {
            hideLoadingIndicator();
        }
    }

    private void processBluetoothData(final Context context, BluetoothData resultData) {
        // No error info means success and fires onUpdateProfileToTracker. An error whose status
        // string equals "106" shows the failed-to-set-device dialog. A null result or any other
        // status, for example "105", shows the could-not-detect dialog.
        if (resultData != null && resultData.getErrorInfo() == null) {
            onUpdateProfileToTracker();
        } else if (resultData != null && resultData.getErrorInfo().getStatus().equals(String.valueOf(106))) {
            showFailedToSetDevice(new ErrorInfo(context.getString(R.string.dialog_setting_device_title), context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
        } else {
            showCouldNotDetectDevice();
        }
    }

    /**
     * Each of these casts is valid only when the cached manager has the matching type; callers
     * choose which one to call by the current tracker's class.
     */
    private SpurTrackerBluetoothManager getSpurBluetoothMgr() {
        return (SpurTrackerBluetoothManager) manager;
    }

    private SpurPlusTrackerBluetoothManager getSpurPlusBluetoothMgr() {
        return (SpurPlusTrackerBluetoothManager) manager;
    }

    /**
     * Used only as the fallback in updateMaxHRToTracker, for trackers that are none of the four
     * listed models.
     */
    private GloTrackerBluetoothManager getGloBluetoothMgr() {
        return (GloTrackerBluetoothManager) manager;
    }

    private SparkTrackerBluetoothManager getSparkBluetoothMgr() {
        return (SparkTrackerBluetoothManager) manager;
    }

    private SparkPlusTrackerBluetoothManager getSparkPlusBluetoothMgr() {
        return (SparkPlusTrackerBluetoothManager) manager;
    }

    /**
     * Sends only the maximum heart rate. Unlike updateUserInfoToTracker, the fallback for unlisted
     * tracker types casts to the Glo manager instead of using the base write.
     */
    public void updateMaxHRToTracker(final Context context, final int maxHR) {
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
            if (manager == null) {
                initBluetoothManager();
            }
            if (manager.isBluetoothSupported() == 0) {
                Thread bleThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothData resultData;
                        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                            resultData = getSpurBluetoothMgr().setMaxHRToTracker(maxHR, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
                            resultData = getSpurPlusBluetoothMgr().setMaxHRToTracker(maxHR, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                            resultData = getSparkBluetoothMgr().setMaxHRToTracker(maxHR, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                            resultData = getSparkPlusBluetoothMgr().setMaxHRToTracker(maxHR, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                        } else {
                            resultData = getGloBluetoothMgr().setMaxHRToTracker(maxHR, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                        }
                        processBluetoothData(context, resultData);
                        manager.disconnect();
                    }
                });
                bleThread.start();
            } else {
                showBluetoothOffDialog();
            }
        } else {
            hideLoadingIndicator();
        }
    }

    /**
     * The reply arrives in onUpdateManualUserSuccess; this path does not store the user in the
     * field.
     */
    public void updateProfileManualUser(String token, ManualUser ixsanexUser) {
        userDataManager.doUpdateSenseUser(token, ixsanexUser);
    }

    public void updateProfile(final String token, final IxsanexUser ixsanexUser) {
        // Set before the request so that the success callback can cache this user.
        this.ixsanexUser = ixsanexUser;
        userDataManager.doUpdateProfile(token, ixsanexUser);
    }

    /* Callback */
    public void onUpdateProfileSuccess() {

    }

    /**
     * Hook for a successful tracker write, called on the worker thread.
     */
    public void onUpdateProfileToTracker() {

    }

    /**
     * Hook for a null tracker result or an error status other than "106", called on the worker
     * thread.
     */
    public void showCouldNotDetectDevice() {

    }

    /**
     * Hook for users with no trackers; it runs on the caller's thread, since no worker is started.
     */
    public void hideLoadingIndicator() {

    }

    public void showBluetoothOffDialog() {

    }

    /**
     * button_listener is null except on session expiry, where it logs the user out.
     */
    public void showErrorDialog(final ErrorInfo errorInfo, final String buttonMessage, final DialogSingleButtonListener button_listener) {

    }

    public void showFailedToSetDevice(final ErrorInfo errorInfo, final String buttonMessage) {

    }

    /**
     * Receives the raw physical-data response with no status check.
     */
    public void onUpdatePhysicalData(GeneralResponse generalResponse){

    }

    /**
     * Called on every server request failure, before the error dialog is shown, to roll back local
     * edits.
     */
    public void doRevertData(){

    }
}
