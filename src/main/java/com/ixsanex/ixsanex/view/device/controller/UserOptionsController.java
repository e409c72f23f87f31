/*
 * Pushes user settings (custom display, wrist raise, brightness, auto sleep) to the currently
 * cached tracker over Bluetooth, then to the server. Each public setter first checks Bluetooth
 * availability. It then starts a worker thread that picks the model-specific Bluetooth manager
 * from the current tracker's class and writes the setting. On success it stores the whole option
 * list in the cache and uploads it through the DeviceManager. The server callbacks record whether
 * settings still need syncing and call refreshView, and the four empty hooks at the end are where
 * a subclass connects this flow to the UI.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import java.util.List;

public class UserOptionsController {

    /**
     * Single manager fetched from the cache; the typed getters below cast it to a model-specific
     * subclass, so its actual class must match the current tracker's model.
     */
    private BaseTrackerBluetoothManager bluetoothManager;
    /**
     * Server client built with overridden callbacks, so that the result of each options upload
     * updates the sync flag and the view.
     */
    private DeviceManager deviceManager;
    /**
     * Used to load dialog text resources, both on worker threads and inside the server callbacks.
     */
    private Context context;

    /**
     * Both managers are created here, so they exist before any setter or callback runs.
     */
    public UserOptionsController(Context context) {
        this.context = context;
        initBluetoothManager();
        initDeviceManager();
    }

    private void initDeviceManager() {
        // Anonymous subclass whose overrides call super first and then turn the upload result into
        // the sync flag and a view refresh.
        deviceManager = new DeviceManager("https://live.vendor.example/api") {
            @Override
            public void onUpdateOptionsSuccess(GeneralResponse generalResponse) {
                super.onUpdateOptionsSuccess(generalResponse);
                // The status code picks the branch: success clears the pending-sync flag, session
                // expiry goes to onAuthenticationFailed without touching the flag, and any other
                // code marks the settings as still unsynced.
                int code = generalResponse.getStatus().getCode();

                switch (code) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                    IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                        refreshView();
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        // The expired-session title and content strings become the ErrorInfo, and
                        // the plain OK label is passed as the button text.
                        String message = context.getString(R.string.dialog_session_expired_title);
                        String ok = context.getString(R.string.dialog_session_expired_content);
                        onAuthenticationFailed(new ErrorInfo(message, ok), context.getString(R.string.ok));
                        break;
                    default:
                        // By this point the tracker already holds the new values over Bluetooth,
                        // so a rejected upload is recorded as the server copy being out of step.
                        IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                        refreshView();
                        break;
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo taskInfo, String tag) {
                super.onServerRequestFailed(taskInfo, tag);
                // A failed request is handled like a rejected upload: the flag is set to true and
                // the view refreshed.
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                refreshView();
            }
        };
    }

    private void initBluetoothManager() {
        // getManager(true) is cast to the base type; if the cached manager is not a
        // BaseTrackerBluetoothManager, this throws ClassCastException during construction.
        bluetoothManager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    /**
     * Each typed getter is an unchecked cast, so calling one that differs from the manager's real
     * class throws ClassCastException; callers therefore choose the getter from the current
     * tracker's class.
     */
    private SpurTrackerBluetoothManager getSpurBluetoothMgr() {
        return (SpurTrackerBluetoothManager) bluetoothManager;
    }

    private SpurPlusTrackerBluetoothManager getSpurPlusBluetoothMgr() {
        return (SpurPlusTrackerBluetoothManager) bluetoothManager;
    }

    private GloTrackerBluetoothManager getGloBluetoothMgr() {
        return (GloTrackerBluetoothManager) bluetoothManager;
    }

    private SparkTrackerBluetoothManager getSparkBluetoothMgr() {
        return (SparkTrackerBluetoothManager) bluetoothManager;
    }

    private SparkPlusTrackerBluetoothManager getSparkPlusBluetoothMgr() {
        return (SparkPlusTrackerBluetoothManager) bluetoothManager;
    }

    /**
     * Unlike the other setters, this sends the whole option list as the tracker's custom display
     * rather than a single entry.
     */
    public void setTrackerDisplay(final List<UserOption> userOptionList) {
        // 0 means Bluetooth is available; anything else shows the Bluetooth-off dialog
        if (bluetoothManager.isBluetoothSupported() == 0) {
            // The Bluetooth work runs on a new thread, so this method returns at once, and the
            // hooks below are then called off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData bluetoothData;

                    // Dispatch by concrete tracker class; a tracker that is none of Spur, Glo,
                    // Spark or SparkPlus falls through to the SpurPlus manager.
                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                        bluetoothData = getSpurBluetoothMgr().setCustomDisplayToTracker(userOptionList, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                        bluetoothData = getGloBluetoothMgr().setCustomDisplayToTracker(userOptionList, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                        bluetoothData = getSparkBluetoothMgr().setCustomDisplayToTracker(userOptionList, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                        bluetoothData = getSparkPlusBluetoothMgr().setCustomDisplayToTracker(userOptionList, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else {
                        bluetoothData = getSpurPlusBluetoothMgr().setCustomDisplayToTracker(userOptionList, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }

                    // A null result or one carrying ErrorInfo counts as a failed write; only a
                    // clean write updates the cache and starts the server upload, whose outcome
                    // arrives in the DeviceManager callbacks.
                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        IxsanexCache.getInstance().setUserOptions(userOptionList);
                        deviceManager.doUpdateUserOptions(IxsanexCache.getInstance().getSessionToken(), userOptionList);
                    } else {
                        showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_setting_device_title), context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
                    }

                    // Runs after either branch, so the link is closed whether or not the write
                    // succeeded.
                    bluetoothManager.disconnect();
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * Writes only the wrist-raise entry to the tracker, but on success caches and uploads the
     * whole list.
     */
    public void setTrackerWristRaise(final List<UserOption> userOptionList) {
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list is indexed by enum ordinal, so it must hold one entry per
                    // UserOptionsType in declaration order; a shorter list throws
                    // IndexOutOfBoundsException here on the worker thread.
                    UserOption option = userOptionList.get(UserOptionsType.WristRaise.ordinal());
                    BluetoothData bluetoothData;

                    // Same dispatch as the display setter: unmatched tracker classes go to the
                    // SpurPlus manager.
                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                        bluetoothData = getSpurBluetoothMgr().setWristRaiseToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                        bluetoothData = getGloBluetoothMgr().setWristRaiseToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                        bluetoothData = getSparkBluetoothMgr().setWristRaiseToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                        bluetoothData = getSparkPlusBluetoothMgr().setWristRaiseToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }
                    else {
                        bluetoothData = getSpurPlusBluetoothMgr().setWristRaiseToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }

                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        IxsanexCache.getInstance().setUserOptions(userOptionList);
                        deviceManager.doUpdateUserOptions(IxsanexCache.getInstance().getSessionToken(), userOptionList);
                    } else {
                        showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_setting_device_title), context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
                    }

                    bluetoothManager.disconnect();
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * Writes only the brightness entry; the dispatch below has no SpurTracker branch.
     */
    public void setTrackerBrightness(final List<UserOption> userOptionList) {
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserOption option = userOptionList.get(UserOptionsType.Brightness.ordinal());
                    BluetoothData bluetoothData;

                    // Checks SpurPlus, Spark and SparkPlus in turn; every other tracker class, a
                    // SpurTracker included, goes to the Glo manager getter.
                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
                        bluetoothData = getSpurPlusBluetoothMgr().setBrightnessToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                        bluetoothData = getSparkBluetoothMgr().setBrightnessToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                        bluetoothData = getSparkPlusBluetoothMgr().setBrightnessToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else {
                        bluetoothData = getGloBluetoothMgr().setBrightnessToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }

                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        IxsanexCache.getInstance().setUserOptions(userOptionList);
                        deviceManager.doUpdateUserOptions(IxsanexCache.getInstance().getSessionToken(), userOptionList);
                    } else {
                        showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_setting_device_title), context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
                    }

                    bluetoothManager.disconnect();
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }










    /**
     * Writes only the auto-sleep entry, with a branch for each of the five tracker models.
     */
    public void setTrackerAutoSleep(final List<UserOption> userOptionList) {
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserOption option = userOptionList.get(UserOptionsType.AutoSleep.ordinal());
                    // Starts as null because the chain below has no else: an unmatched tracker
                    // class leaves it null, which leads to the error-dialog branch.
                    BluetoothData bluetoothData = null;

                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                        bluetoothData = getSpurBluetoothMgr().setAutoSleepToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                        bluetoothData = getGloBluetoothMgr().setAutoSleepToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
                        bluetoothData = getSpurPlusBluetoothMgr().setAutoSleepToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                        bluetoothData = getSparkBluetoothMgr().setAutoSleepToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                        bluetoothData = getSparkPlusBluetoothMgr().setAutoSleepToTracker(option, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }

                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        IxsanexCache.getInstance().setUserOptions(userOptionList);
                        deviceManager.doUpdateUserOptions(IxsanexCache.getInstance().getSessionToken(), userOptionList);
                    } else {
                        showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_setting_device_title), context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
                    }

                    bluetoothManager.disconnect();
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * Empty hook called after each upload result except session expiry; a subclass can override it
     * to redraw the settings.
     */
    public void refreshView() {

    }

    /**
     * Empty hook for an expired session; it receives the dialog text and the OK button label.
     */
    public void onAuthenticationFailed(ErrorInfo errorInfo, String s) {

    }

    /**
     * Empty hook for a failed tracker write; it is called on the worker thread, so an override
     * that shows UI must move to the main thread.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String s) {

    }

    /**
     * Empty hook called on the caller's thread when the availability check is non-zero; no worker
     * thread is started in that case.
     */
    public void showBluetoothOffDialog() {

    }
}
