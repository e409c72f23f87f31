/*
 * Pushes a move-alert setting to the connected tracker over Bluetooth and then to the server, and
 * reports each outcome through empty hook methods that a view subclass overrides. onSave stores
 * the alert in a field. The Bluetooth worker thread and the server callbacks read that field
 * later, so the same alert object travels from the tracker write to the final success hook. The
 * shared Bluetooth manager is cast to a model-specific type, chosen by the class of the cached
 * current tracker. When the server is offline, unreachable or returns an unknown code, the
 * sync-settings flag is raised so the setting can be uploaded later.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurPlusTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

public class MoveAlertFragmentController {

    private Context context;
    /**
     * Alert from the latest onSave, read by the worker thread and both server callbacks; a second
     * onSave before they finish makes them report the newer alert.
     */
    private MoveAlert moveAlert;
    private DeviceManager deviceManager;
    /**
     * Shared tracker manager from the cache, held as the base type; the get*BluetoothMgr helpers
     * narrow it, and a cast that does not match the manager's real class throws
     * ClassCastException.
     */
    private BaseTrackerBluetoothManager manager;

    public MoveAlertFragmentController(Context context) {
        this.context = context;
        // Both managers are built here, so onSave can be called right after construction.
        initDeviceManager(context);
        initBluetoothManager();
    }

    /**
     * The alert is stored first because setMoveAlertToTracker reads the field rather than a
     * parameter; the four strings below exist only for the debug log.
     */
    public void onSave(MoveAlert moveAlert){
        this.moveAlert = moveAlert;

        String startTime = moveAlert.getStartTime();
        String endTime = moveAlert.getEndTime();
        String enabled = String.valueOf(moveAlert.getEnabled());
        String interval = String.valueOf(moveAlert.getInterval());

        Logger.debug(MoveAlertFragmentController.class, "move alert" + startTime + "," +  endTime + "," +  enabled + "," +  interval);
        setMoveAlertToTracker();
    }

    /*
        BLUETOOTH AND SERVER PROVIDER
  */
    private void initBluetoothManager() {
        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    private SpurPlusTrackerBluetoothManager getSpurPlusBluetoothMgr(){
        return (SpurPlusTrackerBluetoothManager)manager;
    }

    private GloTrackerBluetoothManager getGloBluetoothMgr(){
        return (GloTrackerBluetoothManager)manager;
    }

    private SparkTrackerBluetoothManager getSparkBluetoothMgr(){ return (SparkTrackerBluetoothManager)manager; }

    private SparkPlusTrackerBluetoothManager getSparkPlusBluetoothMgr() { return (SparkPlusTrackerBluetoothManager) manager; }

    private void initDeviceManager(final Context context) {
        // Anonymous subclass whose overrides route server results to this controller's hooks; they
        // report the stored moveAlert field, not anything taken from the response body.
        deviceManager  = new DeviceManager("https://api.example/api") {
            @Override
            public void onUpdateMoveAlertSuccess(GeneralResponse response) {
                super.onUpdateMoveAlertSuccess(response);

                // A response with a status has three outcomes: the success code reports success,
                // the session-expire code goes to onAuthenticationFailed, and any other code
                // raises the sync flag and shows the server-failure dialog.
                if(response != null && response.getStatus() != null) {
                    int respCode = response.getStatus().getCode();
                    if (respCode == CommonConstants.RESPONSE_CODE_SUCCESS)
                        MoveAlertFragmentController.this.onUpdateMoveAlertSuccess(MoveAlertFragmentController.this.moveAlert);
                    else if (respCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE)
                        MoveAlertFragmentController.this.onAuthenticationFailed(new ErrorInfo(context.getString(R.string.dialog_session_expired_title),
                                context.getString(R.string.dialog_session_expired_content)), context.getString(R.string.ok));
                    else {
                        IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                        MoveAlertFragmentController.this.showErrorDialog(
                                new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title),
                                        context.getString(R.string.dialog_server_request_failed_content)),
                                context.getString(R.string.ok));
                    }
                } else {
                    // A null response or status is treated as saved locally: the flag is raised
                    // and success is reported, because the server call only happens after the
                    // tracker write succeeded.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                    MoveAlertFragmentController.this.onUpdateMoveAlertSuccess(MoveAlertFragmentController.this.moveAlert);
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String errorContent) {
                super.onServerRequestFailed(errorInfo, errorContent);
                // A transport failure still ends in the success hook; the alert is already on the
                // tracker and in the cache, and the flag marks it for later upload.
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                MoveAlertFragmentController.this.onUpdateMoveAlertSuccess(MoveAlertFragmentController.this.moveAlert);
            }
        };
    }

    private void setMoveAlertToTracker() {
        // Only a result of zero starts the write; any other value shows the Bluetooth-off dialog
        // and leaves the tracker untouched.
        if (manager.isBluetoothSupported() == 0) {
            // The write runs on a new thread, so showLoadingIndicator and every later hook in this
            // chain are called from that thread, not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoadingIndicator();

                    BluetoothData bluetoothData = null;

                    // Model dispatch checks SpurPlus, Spark and SparkPlus in that order; any other
                    // tracker falls to the Glo manager, and each call gets the alert plus the
                    // current tracker's steps-tracker token.
                    if(IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker)
                        bluetoothData =
                                getSpurPlusBluetoothMgr().setMoveAlertToTracker(
                                        moveAlert,
                                        IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker)
                        bluetoothData =
                                getSparkBluetoothMgr().setMoveAlertToTracker(
                                        moveAlert,
                                        IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker)
                        bluetoothData =
                                getSparkPlusBluetoothMgr().setMoveAlertToTracker(
                                        moveAlert,
                                        IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    else
                        bluetoothData =
                                getGloBluetoothMgr().setMoveAlertToTracker(
                                        moveAlert,
                                        IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                    processBluetoothData(bluetoothData);
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    private void processBluetoothData(BluetoothData bluetoothData) {
        // Success needs a non-null result with no error info; only then is the alert cached and
        // sent on, while a null or failed result shows the device-setting dialog without
        // contacting the server.
        if(bluetoothData != null && bluetoothData.getErrorInfo() == null) {
            IxsanexCache.getInstance().setMoveAlert(moveAlert);
            // When offline the server step is skipped: the flag is raised and success is reported
            // at once, deferring the upload.
            if(GeneralUtil.getInstance().isOnline(context)) {
                doUpdateMoveAlert(IxsanexCache.getInstance().getSessionToken(), moveAlert);
            } else {
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                onUpdateMoveAlertSuccess(moveAlert);
            }
        } else {
            showErrorDialog(
                    new ErrorInfo(context.getString(R.string.dialog_setting_device_title),
                            context.getString(R.string.dialog_setting_device_content)),
                    context.getString(R.string.ok));
        }
    }

    /**
     * The result arrives later, asynchronously, in the DeviceManager overrides set up in
     * initDeviceManager.
     */
    private void doUpdateMoveAlert(String sessionToken, MoveAlert moveAlert) {
        deviceManager.doUpdateMoveAlert(sessionToken, moveAlert);
    }

    // MoveAlert-function
    public void onUpdateMoveAlertSuccess(MoveAlert moveAlert){}

    // General-functions
    public void showLoadingIndicator() {}
    /**
     * These hooks do nothing here; a subclass overrides them to drive the UI and must expect calls
     * from the worker thread.
     */
    public void showErrorDialog(ErrorInfo ei, String buttonName) {}
    public void onAuthenticationFailed(ErrorInfo ei, String buttonName) {}
    public void showBluetoothOffDialog(){}
}
