/*
 * Runs device actions for a tracker and a scale: unpairing, detaching, setting the tracker to
 * sleep, resetting today's data, syncing, and checking for new tracker firmware. Each action that
 * must first upload unsynced data posts it through a server manager and starts the device call
 * from that manager's success callback. The toUnpair flag tells the shared fitness-upload callback
 * whether to detach next or report a reset. Bluetooth work runs on a new thread, so its success
 * and error hooks are called off the main thread. The many empty methods have no effect here
 * unless overridden.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.server.AsyncDownloader;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.FitnessManager;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.os.Build;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.MarshmallowHelper;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DevicesController extends BaseTrackerSyncController {

    public static final String TAG_LOG = DevicesController.class.getSimpleName();

    /**
     * True only while a detach is waiting for its fitness upload; doDetachDevice sets it, and
     * processResetData and a successful detach clear it. The fitness success callback reads it to
     * choose between detaching and calling onResetSuccess. It is a boxed Boolean and is unboxed
     * when read.
     */
    private Boolean toUnpair = false;

    private boolean isRegistered = false;

    /**
     * Created in initDeviceManager during construction, and used by the upload callbacks to send
     * unpair and detach requests.
     */
    public DeviceManager deviceManager;

    private UserDataManager userDataManager;

    private FitnessManager fitnessManager;

    private AggHeartRateDAO aggHeartRateDAO;

    private BGMDataDAO bgmDataDAO;

    /**
     * The three managers are built before the firmware check, because that check calls
     * deviceManager.
     */
    public DevicesController(FragmentActivity activity) {
        super(activity);
        initDeviceManager(activity);
        initFitnessManager();
        initUserDataManager();

        aggHeartRateDAO = new AggHeartRateDAO();
        bgmDataDAO = new BGMDataDAO();

        // Firmware versions are requested only when the cached user has trackers, no update is in
        // progress, the current tracker's product code supports OTA, and the device is online. The
        // reply is handled in onGetLatestFirmwareVersions.
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers() && IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Updating) {
            if (GeneralUtil.getInstance().supportsOTA(IxsanexCache.getInstance().getCurrentTracker().getProductCode())
                    && GeneralUtil.getInstance().supportsOTA(IxsanexCache.getInstance().getCurrentTracker().getProductCode()) && GeneralUtil.getInstance().isOnline(activity)) {
                deviceManager.doGetLatestFirmwareVersions(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
            }
        }
    }

    private void initUserDataManager() {
        // An anonymous subclass whose overridden callbacks receive the weight upload result and
        // drive the next step of the scale unpair.
        userDataManager = new UserDataManager("https://api.service.example/api") {
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonTitle) {
                showErrorDialog(errorInfo, buttonTitle);
            }

            @Override
            public void onUpdatePhysicalDataSuccess(GeneralResponse generalResponse) {
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    int serverResponse = generalResponse.getStatus().getCode();
                    switch (serverResponse) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            List<WeightData> weightDataList = generalResponse.getWeightList();
                            if (weightDataList != null && weightDataList.size() > 0) {
                                //update and remove conflicting data
                                WeightDAO weightDAO = new WeightDAO();
                                // Returned weights are written before the unpair request so local
                                // data matches the server. An empty or null list skips the write,
                                // but the unpair still proceeds.
                                weightDAO.insertMultipleWeightDataWithConflict(weightDataList);
                            }
                            deviceManager.doUnpairSense(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getCurrentScale());
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            String dialogTitle = activity.getString(R.string.dialog_session_expired_title);
                            String dialogMsg = activity.getString(R.string.dialog_session_expired_content);
                            ErrorInfo errorInfo = new ErrorInfo(dialogTitle, dialogMsg);
                            String buttonTitle = activity.getString(R.string.ok);
                            onAuthenticationFailed(errorInfo, buttonTitle);
                            break;
                        default:
                            dialogTitle = activity.getString(R.string.dialog_server_request_failed_title);
                            dialogMsg = activity.getString(R.string.dialog_server_request_failed_content);
                            errorInfo = new ErrorInfo(dialogTitle, dialogMsg);
                            buttonTitle = activity.getString(R.string.ok);
                            showErrorDialog(errorInfo, buttonTitle);
                            break;
                    }
                } else {
                    String title = activity.getString(R.string.dialog_server_request_failed_title);
                    String msg = activity.getString(R.string.dialog_server_request_failed_content);
                    ErrorInfo errorInfo = new ErrorInfo(title, msg);
                    String btnTitle = activity.getString(R.string.ok);
                    showErrorDialog(errorInfo, btnTitle);
                }
            }
        };
    }

    private void initFitnessManager() {
        // The fitness upload is shared by the detach flow and the reset flow; its success callback
        // tells them apart by toUnpair.
        fitnessManager = new FitnessManager("https://api.service.example/api") {
            @Override
            public void onUpdateFitnessDataSuccess(GeneralResponse generalResponse) {
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    int serverResponse = generalResponse.getStatus().getCode();
                    switch (serverResponse) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            //clear reset date
                            IxsanexCache.getInstance().clearResetDate();

                            List<FitnessData> fitnessDataList = generalResponse.getItemsList();

                            if (fitnessDataList != null && fitnessDataList.size() > 0) {
                                //update and remove conflicting data
                                FitnessDAO fitnessDAO = new FitnessDAO();
                                // Server items replace local data. When the server returns no
                                // items, the else branch instead marks all local fitness data as
                                // synced.
                                fitnessDAO.processFitnessDataFromServer(fitnessDataList);
                            } else {
                                fitnessDAO.updateAllFitnessDataToSynced();
                            }

                            if (toUnpair) {
                                // Second step of doDetachDevice: the detach is sent only after the
                                // unsynced data has been accepted, so that data is not lost.
                                deviceManager.doDetach(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                            } else {
                                //data successfully posted to server
                                onResetSuccess();
                            }

                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            String dialogTitle = activity.getString(R.string.dialog_session_expired_title);
                            String dialogMsg = activity.getString(R.string.dialog_session_expired_content);
                            ErrorInfo errorInfo = new ErrorInfo(dialogTitle, dialogMsg);
                            String buttonTitle = activity.getString(R.string.ok);
                            onAuthenticationFailed(errorInfo, buttonTitle);
                            break;
                        default:
                            dialogTitle = activity.getString(R.string.dialog_server_request_failed_title);
                            dialogMsg = activity.getString(R.string.dialog_server_request_failed_content);
                            errorInfo = new ErrorInfo(dialogTitle, dialogMsg);
                            buttonTitle = activity.getString(R.string.ok);
                            showErrorDialog(errorInfo, buttonTitle);
                            break;
                    }
                } else {
                    String title = activity.getString(R.string.dialog_server_request_failed_title);
                    String msg = activity.getString(R.string.dialog_server_request_failed_content);
                    ErrorInfo errorInfo = new ErrorInfo(title, msg);
                    String btnTitle = activity.getString(R.string.ok);
                    showErrorDialog(errorInfo, btnTitle);
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonTitle) {
                showErrorDialog(errorInfo, buttonTitle);
            }
        };
    }

    public void initDeviceManager(final FragmentActivity activity) {
        // An anonymous subclass that handles unpair, detach and firmware-version replies. Each
        // override calls super first where shown, then reacts here.
        deviceManager = new DeviceManager("https://api.service.example/api") {

            @Override
            public void onUnpairSenseSuccess(GeneralResponse generalResponse) {
                super.onUnpairSenseSuccess(generalResponse);
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    int serverResponse = generalResponse.getStatus().getCode();
                    switch (serverResponse) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            IxsanexCache.getInstance().setManager(null);
                            IxsanexCache.getInstance().setTempManager(null);
                            onUnpairSuccess();
                            break;
                        default:
                            proceedErrorCode(serverResponse);
                            break;
                    }
                }
            }

            @Override
            public void onDetachDeviceSuccess(GeneralResponse generalResponse) {
                super.onDetachDeviceSuccess(generalResponse);
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    int serverResponse = generalResponse.getStatus().getCode();
                    switch (serverResponse) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // Clears the flag so a later fitness upload from a reset is not
                            // mistaken for a detach.
                            toUnpair = false;

                            //after success unpair, remove current manager from cache
                            IxsanexCache.getInstance().setManager(null);
                            IxsanexCache.getInstance().setTempManager(null);
                            onDetachSuccess();
                            break;
                        default:
                            proceedErrorCode(serverResponse);
                            break;
                    }
                }
            }

            @Override
            public void onGetLatestFirmwareVersions(GeneralResponse generalResponse) {
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    List<GeneralResponse.firmwareVersionUpdates> firmwareUpdateInfos = generalResponse.getFirmwareVersionUpdates();
                    if (generalResponse.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        if (firmwareUpdateInfos != null && firmwareUpdateInfos.size() > 0) {
                            GeneralResponse.firmwareVersionUpdates firmwareUpdateInfo = firmwareUpdateInfos.get(0);
                            Logger.info(DevicesController.class, "version: " + firmwareUpdateInfo.getFirmwareVersion() + ", " + firmwareUpdateInfo.getFirmwareVersion().compareTo(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew()));
                            // Any nonzero compareTo result, higher or lower, counts as a new
                            // version; only equality skips the reset of the downloaded flag.
                            if (firmwareUpdateInfo.getFirmwareVersion().compareTo(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew()) != 0) {
                                //this means that a new version is available, and download process should be initiated
                                IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(false);
                                IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew(firmwareUpdateInfo.getFirmwareVersion());
                                // On Android 6.0 (API 23) and later, the download starts only if
                                // requestExternalStoragePerms returns true. Otherwise nothing is
                                // downloaded in this call.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (MarshmallowHelper.getInstance().requestExternalStoragePerms(activity)) {
                                        (new AsyncDownloader(activity)).execute(new String[]{
                                                IxsanexCache.getInstance().getCurrentTracker().getProductCode()});
                                    }
                                } else {
                                    (new AsyncDownloader(activity)).execute(new String[]{
                                            IxsanexCache.getInstance().getCurrentTracker().getProductCode()});
                                }
                            } else {
                                //same version as stored, download again if it has not been downloaded yet
                                if (!IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew(firmwareUpdateInfo.getFirmwareVersion());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (MarshmallowHelper.getInstance().requestExternalStoragePerms(activity)) {
                                            (new AsyncDownloader(activity)).execute(new String[]{
                                                    IxsanexCache.getInstance().getCurrentTracker().getProductCode()});
                                        }
                                    } else {
                                        (new AsyncDownloader(activity)).execute(new String[]{
                                                IxsanexCache.getInstance().getCurrentTracker().getProductCode()});
                                    }
                                } else {
                                    //latest version already downloaded
                                    IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew(firmwareUpdateInfo.getFirmwareVersion());
                                }
                            }
                        }
                    }
                }
            }

            // Maps a non-success code from unpair or detach to a dialog. User-not-found and
            // device-not-found share one message. Session expiry goes to onAuthenticationFailed.
            // The MAC-not-registered code shows nothing. The firmware-updating code uses the HTML
            // dialog. Every other code shows the generic failure.
            private void proceedErrorCode(int serverResponse) {
                String button = activity.getString(R.string.ok);
                ErrorInfo errorInfo;
                switch (serverResponse) {
                    case CommonConstants.RESPONSE_CODE_INVALID_PARAMS:
                        String title = activity.getString(R.string.server_incorrect_email_title);
                        String message = activity.getString(R.string.server_incorrect_email_content);
                        errorInfo = new ErrorInfo(title, message);
                        showErrorDialog(errorInfo, button);
                        break;
                    case CommonConstants.RESPONSE_CODE_USER_NOT_FOUND:
                    case CommonConstants.RESPONSE_CODE_DEVICE_NOT_FOUND:
                        title = activity.getString(R.string.server_invalid_user_title);
                        message = activity.getString(R.string.server_invalid_device_content);
                        errorInfo = new ErrorInfo(title, message);
                        showErrorDialog(errorInfo, button);
                        break;
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        title = activity.getString(R.string.dialog_session_expired_title);
                        message = activity.getString(R.string.dialog_session_expired_content);
                        errorInfo = new ErrorInfo(title, message);
                        String buttonTitle = activity.getString(R.string.ok);
                        onAuthenticationFailed(errorInfo, buttonTitle);
                        break;
                    case CommonConstants.RESPONSE_CODE_SENSE_USER_NOT_FOUND:
                        title = activity.getString(R.string.server_invalid_device_title);
                        message = activity.getString(R.string.server_invalid_device_content);
                        errorInfo = new ErrorInfo(title, message);
                        showErrorDialog(errorInfo, button);
                        break;
                    case CommonConstants.RESPONSE_CODE_MAC_ADDRESS_NOT_REGISTERED:
                        //no dialog for this code
                        break;
                    case CommonConstants.RESPONSE_CODE_FIRMWARE_IS_UPDATING:
                        title = activity.getString(R.string.dialog_unable_to_unpair_device_title);
                        message = activity.getString(R.string.dialog_unable_to_unpair_device_content);
                        errorInfo = new ErrorInfo(title, message);
                        showErrorDialogWithHTML(errorInfo, button);
                        break;
                    default:
                        title = activity.getString(R.string.dialog_server_request_failed_title);
                        message = activity.getString(R.string.dialog_server_request_failed_content);
                        errorInfo = new ErrorInfo(title, message);
                        showErrorDialog(errorInfo, button);
                        break;
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonTitle) {
                // Shows the error dialog after the base class's own failure handling.
                super.onServerRequestFailed(errorInfo, buttonTitle);
                showErrorDialog(errorInfo, buttonTitle);
            }
        };
    }

    /**
     * Looks up today's aggregated heart rate and shows either the results or the measure screen. A
     * missing record or a heart rate of 0 both count as not measured.
     */
    public void doMeasureRHR() {
        Calendar current = Calendar.getInstance();
        // Truncates the time to local midnight so the formatted yyyy-MM-dd string names today. The
        // millisecond field must also be zeroed, because set() leaves it unchanged.
        current.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE), 0, 0, 0);
        current.set(Calendar.MILLISECOND, 0);
        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(current.getTimeInMillis()), "yyyy-MM-dd");
        AggHeartRateData aggHeartRateData = aggHeartRateDAO.getAggHeartRateDataByDate(TimeUnit.Day, date);
        if (aggHeartRateData == null || aggHeartRateData.getHeartRate() == 0) {
            showMeasureRHR();
        } else {
            showRHRResults(aggHeartRateData);
        }
    }

    public void showMeasureRHR() {

    }

    public void showRHRResults(AggHeartRateData aggHeartRateData) {

    }

    /**
     * Finds today's blood-glucose record by start date. Any record found is shown as a result;
     * null leads to the measure screen.
     */
    public void doMeasureBGM() {
        Calendar current = Calendar.getInstance();
        current.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE), 0, 0, 0);
        current.set(Calendar.MILLISECOND, 0);

        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(current.getTimeInMillis()), "yyyy-MM-dd");

        BGMData bgmItem = bgmDataDAO.getBGMDatabyStartdateDesc(date);

        if (bgmItem != null) {
            showBGMResults(bgmItem);
        } else {
            showMeasureBGM();
        }

    }

    public void showMeasureBGM() {

    }

    public void showBGMResults(BGMData bgmData) {

    }

    /**
     * First step of unpairing the scale. If there are weight records to upload, it sends them, and
     * the unpair request follows from onUpdatePhysicalDataSuccess. Otherwise it unpairs at once.
     * The sessionToken parameter is used only for the upload; the direct unpair uses the cached
     * token.
     */
    public void doUnpairSense(String sessionToken) {
        WeightDAO weightDAO = new WeightDAO();
        List<WeightData> weightDataList = weightDAO.getSyncWeightHistoryData(IxsanexCache.getInstance().getIxsanexUser().getUserID());

        if (weightDataList != null && weightDataList.size() > 0) {
            userDataManager.doUpdatePhysicalData(sessionToken, weightDataList);
        } else {
            deviceManager.doUnpairSense(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getCurrentScale());
        }
    }

    /**
     * First step of detaching the tracker. The flag is set before any request so the fitness
     * success callback knows to detach afterwards. With no data to upload, it detaches directly
     * and the flag is cleared in onDetachDeviceSuccess.
     */
    public void doDetachDevice(String sessionToken) {
        toUnpair = true;
        //get non synced data then send to server, flagging to unpair is set so data can be posted to server,
        //after receiving success response, proceed detaching of device
        FitnessDAO fitnessDAO = new FitnessDAO();
        List<FitnessData> fitnessDataList = fitnessDAO.getSyncFitnessData();

        if (fitnessDataList != null && fitnessDataList.size() > 0) {
            //send to server
            fitnessManager.doUpdateFitnessData(sessionToken, fitnessDataList);

        } else {
            //no data to sync, detach device
            deviceManager.doDetach(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getCurrentTracker().getProductCode());
        }
    }

    /***
     * HANDLERS
     */

    public void updateLoadingIndicator(int value) {

    }

    @Override
    public void hideLoadingIndicator() {

    }

    /**
     * Creates the Bluetooth manager and, when isBluetoothSupported returns 0, sends the sleep
     * command on a new thread. Any other return value shows the Bluetooth-off dialog 500 ms later
     * on this thread's Handler. The Handler needs a Looper on the calling thread.
     */
    public void setTrackerToSleep() {
        initBluetoothManager();

        if (bluetoothManager.isBluetoothSupported() == 0) {
            Thread setToSleepThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData bluetoothData = bluetoothManager.setModeToTracker(BaseTrackerBluetoothManager.DEVICE_MODE.SLEEP, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    // Success means a non-null result with no error info; the link is disconnected
                    // on both paths before any callback runs.
                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        bluetoothManager.disconnect();
                        onSleepSuccess();
                    } else {
                        ErrorInfo errorInfo = bluetoothData != null ? bluetoothData.getErrorInfo() : null;
                        IxsanexCache.getInstance().setAppResume(true);
                        bluetoothManager.disconnect();

                        // The status string is parsed as an integer here. The value 111 chooses
                        // the workout-mode message, with separate text for the tracker type
                        // checked by isGloTracker. Any other error, or a null result, shows the
                        // generic device-setting dialog.
                        if (errorInfo != null && Integer.parseInt(errorInfo.getStatus()) == 111) {
                            if (IxsanexCache.getInstance().isGloTracker()) {
                                showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_tracker_workout_mode_title), activity.getString(R.string.glo_dialog_tracker_workout_mode_content)), activity.getString(R.string.ok));
                            } else {
                                showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_tracker_workout_mode_title), activity.getString(R.string.dialog_tracker_workout_mode_content)), activity.getString(R.string.ok));
                            }
                        } else {
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_setting_device_title), activity.getString(R.string.dialog_setting_device_content)), activity.getString(R.string.ok));
                        }
                    }
                }
            });
            setToSleepThread.start();
        } else {
            //show bluetooth is off dialog
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicator();
                    showBluetoothOffDialog();
                }
            };
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Resets today's data on the tracker over Bluetooth on a new thread, then runs
     * processResetData on that same thread. If Bluetooth is unsupported or off, it shows the
     * Bluetooth-off dialog at once.
     */
    public void resetTracker() {
        initBluetoothManager();

        if (bluetoothManager.isBluetoothSupported() == 0) {
            Thread resetTrackerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData bluetoothData = bluetoothManager.resetTodayData(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                        bluetoothManager.disconnect();
                        processResetData();
                    } else {
                        //show error
                        bluetoothManager.disconnect();
                        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_setting_device_title), activity.getString(R.string.dialog_setting_device_content)), activity.getString(R.string.ok));
                    }
                }
            });
            resetTrackerThread.start();
        } else {
            //show bluetooth is off dialog
            showBluetoothOffDialog();
        }
    }

    /**
     * Writes a zeroed, unsynced record for today marked as reset, then uploads all unsynced
     * fitness data. The success callback sees toUnpair false and calls onResetSuccess.
     */
    private void processResetData() {
        Calendar current = Calendar.getInstance();
        FitnessDAO fitnessDAO = new FitnessDAO();
        String sDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(current.getTimeInMillis()), "yyyy-MM-dd");
        FitnessData fitnessData = fitnessDAO.getFitnessDataByDate(sDate);

        // With no record, or one with no date, a new record carries only the date and the flags.
        // An existing record has its steps, distance, calories and active time set to 0 instead.
        if (fitnessData == null || fitnessData.getDate() == null) {
            fitnessData = new FitnessData();
            fitnessData.setDate(sDate);
            fitnessData.setSynched(0);
            fitnessData.setReset(true);
        } else {
            //set all fitness data to 0
            fitnessData.setSteps(0);
            fitnessData.setDistance(0f);
            fitnessData.setCalories(0);
            fitnessData.setActiveTime(0);
            fitnessData.setSynched(0);
            fitnessData.setReset(true);
        }

        fitnessData.setTimeUnit(TimeUnit.Day);
        fitnessData.setTimezone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());

        // The record is merged through the conflict handler with true as the second argument,
        // before the unsynced list is read, so the reset record is part of the upload.
        fitnessDAO.processConflictingFitnessData(Arrays.asList(fitnessData), true);

        List<FitnessData> syncedFitnessDataList = fitnessDAO.getSyncFitnessData();

        //update flag
        toUnpair = false;
        //set reset info
        IxsanexCache.getInstance().addResetDate(sDate);

        //send to server
        fitnessManager.doUpdateFitnessData(IxsanexCache.getInstance().getSessionToken(), syncedFitnessDataList);
    }

    public void onSyncTrackerSuccess() {

    }

    @Override
    public void onSyncSuccess() {
        // Stamps the current tracker with the current sync time before notifying
        // onSyncTrackerSuccess.
        IxsanexCache.getInstance().getCurrentTracker().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());
        onSyncTrackerSuccess();
    }

    @Override
    public void onSyncFail(BluetoothData bluetoothData) {
        if (bluetoothData == null) {
            showBluetoothOffDialog();
        } else if (bluetoothData.getErrorInfo() != null && bluetoothData.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(113))) {
            showMidNightBlockPrompt();
        } else if (bluetoothData.getErrorInfo() != null) {
            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_search_device_failed_title), activity.getString(R.string.dialog_search_device_failed_content)), activity.getString(R.string.ok));
        }
    }

    public void showMidNightBlockPrompt() {

    }

    public void updateFitnessData(String sessionToken) {

    }

    public void onAuthenticationFailed(ErrorInfo errorInfo, String buttonTitle) {

    }

    public void onUnpairSuccess() {

    }

    public void onDetachSuccess() {

    }

    public void onSleepSuccess() {

    }

    public void onResetSuccess() {

    }

    public void showBluetoothOffDialog() {

    }

    public void showLoadingIndicator(String message) {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String buttonTitle) {

    }

    public void showErrorDialogWithHTML(ErrorInfo errorInfo, String buttonTitle) {

    }
}
