/*
 * Sends a changed user goal to the user's tracker over Bluetooth and, only when the tracker
 * reports no error, stores the changed user in the shared IxsanexCache. updateGoalsToTracker
 * checks that the cached user has trackers and fetches the Bluetooth manager on first use. On a
 * background thread it clones the cached user, applies the goal to the clone, writes it with the
 * current tracker's token, hands the result to processBluetoothData and then disconnects.
 * processBluetoothData either commits the clone and calls the empty onUpdateGoalsToTracker hook,
 * or shows one of two error dialogs.
 */
package com.ixsanex.ixsanex.view.account.goals.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;

public class ProfileGoalController extends ProfileMainController {
    /**
     * Fetched from the cache on the first goal update, then reused by later calls on this
     * controller.
     */
    private BaseTrackerBluetoothManager manager;

    public ProfileGoalController(FragmentActivity activity, Fragment fragment) {
        super(activity, fragment);
    }


    private void initBluetoothManager() {
        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    public void updateGoalsToTracker(final Context context, final UserGoalsType userGoalsType, final Float value) {
        // Users without trackers skip Bluetooth entirely; only the loading indicator is hidden.
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
            if (manager == null) {
                initBluetoothManager();
            }
            // Only a return value of 0 leads to the tracker write; any other value shows the
            // Bluetooth-off dialog instead.
            if (manager.isBluetoothSupported() == 0) {
                // The Bluetooth write runs off the calling thread, so processBluetoothData and the
                // dialogs it shows are also reached from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IxsanexUser ixsanexUserCopy = null;
                        try {
                            // The goal is applied to a clone so that the cached user is replaced
                            // only after the tracker accepts the write.
                            ixsanexUserCopy = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // apply the new goal to a copy of the current user
                        final IxsanexUser updatedIxsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUserCopy, userGoalsType, value);

                        // The current tracker's token is read at write time, not when the update
                        // was requested.
                        final BluetoothData bluetoothData = manager.setGoalsToTracker(updatedIxsanexUser, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                        processBluetoothData(context, bluetoothData, updatedIxsanexUser);

                        // disconnect Tracker
                        manager.disconnect();
                    }
                }).start();
            } else {
                showBluetoothOffDialog();
            }
        } else {
            hideLoadingIndicator();
        }
    }

    /**
     * A null error info means success: the clone becomes the cached user before the hook runs.
     * Otherwise the cache keeps the previous user.
     */
    private void processBluetoothData(Context context, BluetoothData bluetoothData, IxsanexUser updatedIxsanexUser) {
        if (bluetoothData.getErrorInfo() == null) {
            IxsanexCache.getInstance().setIxsanexUser(updatedIxsanexUser);
            onUpdateGoalsToTracker();
        } else {
            // The status is compared as the string "106"; any other status shows the
            // could-not-detect dialog.
            if (bluetoothData.getErrorInfo().getStatus().equals(String.valueOf(106))) {
                showFailedToSetDevice(new ErrorInfo(context.getString(R.string.dialog_setting_device_title),
                        context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
            } else {
                showCouldNotDetectDevice();
            }
        }
    }

    /**
     * Empty here; a subclass can override this public method to react after the cache has been
     * updated.
     */
    public void onUpdateGoalsToTracker() {
    }
}
