/*
 * Runs a firmware update of the cached current tracker, combining server calls made through an
 * overridden DeviceManager with Bluetooth steps and a Nordic DFU transfer. The server's start
 * reply leads to setDfuToTracker, which on success stores the Updating status and re-enters
 * processFirmwareUpdate; that method dispatches on the FirmwareUpdateStatus kept in
 * IxsanexPreferenceManager. sendFirmwareToTracker finds the tracker in DFU mode and streams a zip
 * to it, while mDfuProgressListener reports progress and keeps restarting a one-second watchdog
 * thread that reveals a close button. After the transfer completes, setTokenToTracker(true)
 * restores the tracker, reads its new version and reports it to the server, whose reply resets the
 * status to Idle. State is shared through the IxsanexCache and IxsanexPreferenceManager singletons
 * and through the thread and dfuServiceController fields.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.DfuService;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.io.File;
import java.util.Calendar;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareUpdateController extends DevicesController {

    /**
     * The one watchdog thread from startTimer; each restart interrupts it and replaces it, and
     * stopTimer interrupts it.
     */
    private Thread thread;
    private DfuServiceInitiator dfuServiceInitiator;
    /**
     * Set by startDfuService and used by stopDFUService to abort a running transfer; it stays null
     * until the first transfer starts.
     */
    private DfuServiceController dfuServiceController;

    public FirmwareUpdateController(FragmentActivity act) {
        super(act);
        // Replaces the inherited deviceManager with the anonymous subclass below, so server
        // replies are routed back into this controller.
        initDeviceManager(act);
    }

    /**
     * Sends the tracker's product code and firmware version to the server and then calls
     * setupTracker(true); the server's reply is handled in onUpdateFirmwareVersionSuccess.
     */
    public void doUpdateFirmwareVersion(String sessionToken, Tracker activeTracker) {
        deviceManager.doUpdateFirmwareVersion(sessionToken, activeTracker.getProductCode(),
                activeTracker.getFirmwareVersion());
        setupTracker(true);
    }

    /**
     * A successful reply arrives in onStartFirmwareUpdate, which goes on to setDfuToTracker; a
     * current tracker must already be cached.
     */
    public void doStartFirmwareUpdate(String sessionToken) {
        deviceManager.doStartFirmwareUpdate(sessionToken,
                IxsanexCache.getInstance().getCurrentTracker().getProductCode());
    }

    /**
     * Reads the persisted status separately in each branch; Updated shows the connecting indicator
     * and restores the tracker with setTokenToTracker(false), and any other status does nothing.
     */
    public void processFirmwareUpdate() {
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() == FirmwareUpdateStatus.Idle) {
            showFirmwareUpdateDialog();
        } else if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() == FirmwareUpdateStatus.Updating) {
            showUpdatingScreen();
        } else if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() == FirmwareUpdateStatus.Updated) {
            showLoadingIndicator(activity.getString(R.string.connecting_to_device));
            setTokenToTracker(false);
        }
    }

    /**
     * A zero from isBluetoothSupported is the only value treated as ready, and any other value
     * shows the Bluetooth-off dialog. The Bluetooth call and the follow-up run on a new thread, so
     * processFirmwareUpdate and the dialogs are reached from that thread and not from the
     * caller's.
     */
    private void setDfuToTracker() {
        initBluetoothManager();
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData bluetoothData = bluetoothManager.setDfuToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                    // No error and status 104 are handled the same way: the status becomes
                    // Updating, so re-entering processFirmwareUpdate shows the updating screen.
                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updating);
                        processFirmwareUpdate();
                    } else if (bluetoothData != null && (bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(104)))) {
                        IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updating);
                        processFirmwareUpdate();
                    } else if (bluetoothData != null && bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(112))) {
                        bluetoothManager.disconnect();
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_update_device_lowbatt_title), activity.getString(R.string.dialog_update_device_lowbatt_content)), activity.getString(R.string.ok));
                    } else {
                        bluetoothManager.disconnect();
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_setting_device_title), activity.getString(R.string.dialog_setting_device_content)), activity.getString(R.string.ok));
                    }
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * The search must return both no error and a MAC address before the zip is sent. Otherwise 999
     * asks for a retry, 103 resets the status to Idle and then asks for a retry, 105 shows the
     * restore prompt, and other errors or a null result show the generic device dialog.
     */
    public void sendFirmwareToTracker(){
        initBluetoothManager();
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BluetoothData bluetoothData = bluetoothManager.searchForDfuTracker();
                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        // A result without an error but also without an address is treated like a
                        // retry case.
                        if (bluetoothData.getMacAddress() == null) {
                            Logger.info(FirmwareUpdateController.class, "Some error found");
                            showRetryPrompt();
                        } else {
                            sendHexFirmwareToTracker(IxsanexCache.getInstance().getCurrentTracker().getDeviceName(), bluetoothData.getMacAddress(), IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                        }
                    } else if (bluetoothData != null){
                        if (bluetoothData.getErrorInfo() != null && bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(999))){
                            showRetryPrompt();
                        } else if (bluetoothData.getErrorInfo() != null && bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(103))){
                            // Going back to Idle means the next processFirmwareUpdate shows the
                            // update dialog again instead of the updating screen.
                            IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            showRetryPrompt();
                        }  else if (bluetoothData.getErrorInfo() != null && bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(105))){
                            showRestorePrompt();
                        } else {
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_setting_device_title), activity.getString(R.string.dialog_setting_device_content)), activity.getString(R.string.ok));
                        }
                    } else {
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_setting_device_title), activity.getString(R.string.dialog_setting_device_content)), activity.getString(R.string.ok));
                    }
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * isUpdateSuccess is true when called after onDfuCompleted and false when resuming from the
     * Updated status. On success the tracker's version comes from the formatted version the
     * tracker reports, and the server is told about it only while online.
     */
    private void setTokenToTracker(final boolean isUpdateSuccess){
        initBluetoothManager();
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData bluetoothData = bluetoothManager.restoreTrackerForDfu(IxsanexCache.getInstance().getCurrentTracker());

                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        IxsanexCache.getInstance().getCurrentTracker().setFirmwareVersion(bluetoothData.getFormattedVer());
                        IxsanexCache.getInstance().setCurrentTracker(IxsanexCache.getInstance().getCurrentTracker());

                        // Sets five tracker-set flags in preferences (time format, info, unit,
                        // alarms, goals) after a restore.
                        IxsanexPreferenceManager.getInstance().setTrackerSetTimeFormat(true);
                        IxsanexPreferenceManager.getInstance().setTrackerSetInfo(true);
                        IxsanexPreferenceManager.getInstance().setTrackerSetUnit(true);
                        IxsanexPreferenceManager.getInstance().setTrackerSetAlarms(true);
                        IxsanexPreferenceManager.getInstance().setTrackerSetGoals(true);

                        bluetoothManager.disconnect();

                        // When offline the new version is not reported, so the status is not reset
                        // to Idle by the server reply and only refreshDevices runs.
                        if (GeneralUtil.getInstance().isOnline(activity)) {
                            doUpdateFirmwareVersion(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getCurrentTracker());
                        } else {
                            refreshDevices();
                        }
                    } else if (bluetoothData != null) {
                        // For 103 it checks whether the tracker can still be found for DFU,
                        // without disconnecting or stopping the service first. If it is found
                        // after a completed transfer, the status goes to Idle and the transfer
                        // counts as failed. If it is found while resuming, Idle is at once
                        // replaced by Updating and the update prompt is shown. If it is not found,
                        // a completed transfer gets the restore prompt and a resumed one counts as
                        // failed.
                        if (bluetoothData.getErrorInfo() != null && (bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(103)))) {
                            BluetoothData bluetoothTracker = bluetoothManager.findTrackerForDfu();
                            if (bluetoothTracker != null && bluetoothTracker.getErrorInfo() == null) {
                                IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                                if (isUpdateSuccess){
                                    onDfuTransferFailed();
                                }  else {
                                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updating);
                                    showUpdateDevicePrompt();
                                }
                            } else {
                                if (isUpdateSuccess){
                                    showRestorePrompt();
                                } else {
                                    onDfuTransferFailed();
                                }
                            }
                        } else {
                            // Any other error, like a null result below, disconnects and stops DFU
                            // first, then picks the restore prompt after a completed transfer or
                            // the failure path otherwise.
                            bluetoothManager.disconnect();
                            stopDFUService();
                            if (isUpdateSuccess){
                                showRestorePrompt();
                            } else {
                                onDfuTransferFailed();
                            }
                        }
                    } else {
                        bluetoothManager.disconnect();
                        stopDFUService();
                        if (isUpdateSuccess){
                            showRestorePrompt();
                        } else {
                            onDfuTransferFailed();
                        }
                    }
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }


    /**
     * Registered in startDfuService and unregistered in stopDFUService. The connecting, starting,
     * connected and progress events each restart the watchdog, so the close button appears only
     * after a second with none of them. prevProgress holds the last reported percent and starts at
     * 0.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        int prevProgress = 0;

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU device connecting");
            startTimer();
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            super.onDfuProcessStarting(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU starting");
            startTimer();
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            super.onDeviceConnected(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU device connected");
            startTimer();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            prevProgress = percent;
            Logger.info(FirmwareUpdateController.class, "DFU progress - " + prevProgress + "%");
            startTimer();
            updateLoadingIndicator(prevProgress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            super.onDeviceDisconnected(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU disconnected");
            stopTimer();
            // A disconnect below 99 percent stops DFU and counts as failed; at 99 or 100 it only
            // refreshes the indicator. For example, a last progress of 98 fails, while 99 does
            // not.
            if (prevProgress < 99) {
                stopDFUService();
                onDfuTransferFailed();
            } else {
                updateLoadingIndicator(prevProgress);
            }
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU completed");
            stopTimer();
            // Waits 500 ms on the main looper before restoring; setTokenToTracker then does its
            // own Bluetooth work on a new thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTokenToTracker(true);
                }
            }, 500);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU aborted");
            stopTimer();
            stopDFUService();
            onDfuTransferFailed();
        }

        // Logs the library's error code, type and message, then handles the error like an abort.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            Logger.info(FirmwareUpdateController.class, "DFU Error: " + error + ", " + errorType + ", " + message);
            stopTimer();
            stopDFUService();
            onDfuTransferFailed();
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU firmware validating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            Logger.info(FirmwareUpdateController.class, "DFU disconnecting");
        }
    };


    /**
     * Does nothing when activity is null. Unregistering before the abort means any events that
     * follow the abort are no longer delivered to mDfuProgressListener.
     */
    public void stopDFUService(){
        if (activity != null){
            DfuServiceListenerHelper.unregisterProgressListener(activity, mDfuProgressListener);
            if (dfuServiceController != null){
                Logger.info(DevicesFragment.class, "Abort dfu service");
                dfuServiceController.abort();
            }
        }
    }

    /**
     * The listener is registered before the start so that events from the start of the transfer
     * reach it. The bond is not kept, and the initiator reads the firmware from a zip path.
     */
    private void startDfuService(String filePath, String deviceName, String deviceAddress){
        Logger.info(DevicesFragment.class, "Start dfu service");
        // For listening DFU events and displaying the logs
        DfuServiceListenerHelper.registerProgressListener(activity, mDfuProgressListener);

        dfuServiceInitiator = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false);

        dfuServiceInitiator.setZip(filePath);

        // Notification channels exist only from API 26 (O), so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dfuServiceInitiator.createDfuNotificationChannel(activity);
        }

        dfuServiceController = dfuServiceInitiator.start(activity, DfuService.class);

        // Arms the watchdog right after starting, before any DFU event has arrived.
        startTimer();
    }

    private void sendHexFirmwareToTracker(String deviceName, String deviceAddress, String productCode){
        // Builds the name from the product code; for example, code "AB12" gives
        // firmware_nordic_AB12.zip in the app's external files directory.
        String fileName = "firmware_nordic_"+ productCode + ".zip";

        File file = new File(new File(MainApplication.getInstance().getExternalFilesDir(null), fileName).getPath());

        if (file.exists()){
            GeneralUtil.log(FirmwareUpdateController.class, TAG_LOG, "File size: " + file.length());
            startDfuService(file.getPath(), deviceName, deviceAddress);
        } else {
            // With no zip file the DFU service is never started; the stop only unregisters the
            // listener and aborts any earlier controller, then the transfer is reported as failed.
            stopDFUService();
            onDfuTransferFailed();
        }
    }

    /**
     * Hides the close button and starts a thread that sleeps for 1000 ms, then shows it.
     * Interrupting the thread during the sleep throws InterruptedException, which skips
     * showCloseBtn. For example, progress events every 300 ms keep the button hidden, and a 1.2 s
     * gap shows it.
     */
    private void startTimer() {
        if (thread != null) {
            thread.interrupt();
        }

        hideCloseBtn();

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Logger.info(FirmwareUpdateController.class, "Interrupt OTA");
                    showCloseBtn();
                } catch (InterruptedException e) {
                    System.out.println("Thread interrupted");
                }
            }
        });
        thread.start();
    }

    /**
     * Only interrupts the thread; it neither hides the close button nor clears the field.
     */
    private void stopTimer() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * This and the following UI hooks have empty bodies here, so in this class the flow's prompts,
     * screens and button changes do nothing visible.
     */
    public void showFirmwareUpdateDialog(){

    }

    public void showUpdatingScreen(){

    }

    public void onDfuTransferFailed(){

    }

    public void onUpdateFirmwareSuccess(){

    }

    public void showRestorePrompt(){

    }

    public void showUpdateDevicePrompt(){

    }

    public void showRetryPrompt(){

    }

    public void refreshDevices(){

    }

    public void hideCloseBtn(){

    }

    public void showCloseBtn(){

    }


    @Override
    public void initDeviceManager(final FragmentActivity activity) {
        // Overrides the reply callbacks so that server results continue the update flow or end in
        // error dialogs.
        deviceManager = new DeviceManager("https://api.service.example/api") {
            @Override
            public void onUpdateFirmwareVersionSuccess(GeneralResponse generalResponse) {
                super.onUpdateFirmwareVersionSuccess(generalResponse);

                // On the success code the tracker is updated with false, the status returns to
                // Idle, the update time is stored against the tracker's firmware version, and
                // devices are refreshed. Other codes go to proceedErrorCode, and a null response
                // or status gets the server-failure dialog.
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    switch (generalResponse.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            IxsanexCache.getInstance().updateCurrentTracker(false);
                            IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);

                            Calendar calendar = Calendar.getInstance();
                            // Clears the milliseconds so the stored time is a whole second; for
                            // example, 12:00:05.734 becomes 12:00:05.000.
                            calendar.set(Calendar.MILLISECOND, 0);
                            IxsanexCache.getInstance().setFirmwareUpdateDate(IxsanexCache.getInstance().getCurrentTracker().getFirmwareVersion(), calendar.getTimeInMillis());

                            FirmwareUpdateController.this.refreshDevices();
                            break;
                        default:
                            proceedErrorCode(generalResponse.getStatus().getCode());
                            break;
                    }
                } else {
                    FirmwareUpdateController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok));
                }
            }

            @Override
            public void onStartFirmwareUpdate(GeneralResponse generalResponse) {
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    switch (generalResponse.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // On success the tracker is updated with true before the tracker is
                            // switched into DFU mode.
                            IxsanexCache.getInstance().updateCurrentTracker(true);
                            FirmwareUpdateController.this.setDfuToTracker();
                            break;
                        default:
                            proceedErrorCode(generalResponse.getStatus().getCode());
                            break;
                    }
                } else {
                    FirmwareUpdateController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok));
                }
            }

            // Maps a server code to a dialog; an expired session goes to onAuthenticationFailed
            // instead of showErrorDialog, and unknown codes get the generic server-failure dialog.
            private void proceedErrorCode(int serverCode) {
                String buttonText = activity.getString(R.string.ok);
                switch (serverCode) {
                    case CommonConstants.RESPONSE_CODE_USER_NOT_FOUND:
                        FirmwareUpdateController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.server_invalid_user_title), activity.getString(R.string.server_invalid_device_content)), buttonText);
                        break;
                    case CommonConstants.RESPONSE_CODE_INVALID_PARAMS:
                        FirmwareUpdateController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.server_incorrect_email_title), activity.getString(R.string.server_incorrect_email_content)), buttonText);
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        FirmwareUpdateController.this.onAuthenticationFailed(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title), activity.getString(R.string.dialog_session_expired_content)), activity.getString(R.string.ok));
                        break;
                    default:
                        FirmwareUpdateController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), buttonText);
                        break;
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonText) {
                super.onServerRequestFailed(errorInfo, buttonText);
                // Shows the error info and button text passed in by the base class after super has
                // handled the failure.
                FirmwareUpdateController.this.showErrorDialog(errorInfo, buttonText);
            }
        };
    }
}
