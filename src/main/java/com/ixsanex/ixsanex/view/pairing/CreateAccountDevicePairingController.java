/*
 * Drives tracker pairing. It sends a random four-digit code to the tracker over Bluetooth, checks
 * the digits the user types back, and registers the tracker with the server through an anonymous
 * DeviceManager. When the server replies with code 0, the callback copies the returned token and
 * serial onto the tracker, refreshes the cache, resets every last-sync date, runs Bluetooth setup
 * and pushes heart-rate settings before goToDashboard. The four pairing digits are shared between
 * generatePairingCode or setPairingNums and validatePairingCode. isNewTracker is set in
 * validateDeviceToken and read later by setupTracker, so validateDeviceToken has to run first.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.BluetoothManager;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.TiTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CreateAccountDevicePairingController {
    /**
     * Obtained with getManager(true) and cast, so the constructor throws ClassCastException if the
     * cache hands back another BluetoothManager type.
     */
    private BaseTrackerBluetoothManager manager;
    private Tracker tracker;
    private DeviceManager deviceManager;
    /**
     * Digits of the current pairing code, each written by generatePairingCode or setPairingNums
     * and compared in validatePairingCode.
     */
    private int mPairingNum1;
    private int mPairingNum2;
    private int mPairingNum3;
    private int mPairingNum4;
    /**
     * True when the tracker is being paired as unregistered; passed to manager.setupTracker once
     * the server confirms registration.
     */
    private boolean isNewTracker;

    public CreateAccountDevicePairingController(final android.content.Context context, Tracker tracker) {
        this.tracker = tracker;
        // The Bluetooth manager is fetched before the DeviceManager is built, and the server
        // success callback later uses both through setupTracker.
        initBluetoothMgr();
        initDeviceManager(context, "https://api.service.example/api");
    }
    /**
     * Replaces the expected digits; a later setPairingCodeToTracker call overwrites them with
     * fresh random ones.
     */
    public void setPairingNums(int num1, int num2, int num3, int num4){
        mPairingNum1 = num1;
        mPairingNum2 = num2;
        mPairingNum3 = num3;
        mPairingNum4 = num4;
    }

    private void initBluetoothMgr() {
        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    public BluetoothManager getManager() {
        return manager;
    }

    /**
     * The anonymous subclass closes over context and this controller, so its callbacks build
     * localized dialogs and act on the same tracker field.
     */
    private void initDeviceManager(final Context context, String apiUrl) {
        deviceManager = new DeviceManager(apiUrl) {
            @Override
            public void onRegisterTrackerSuccess(GeneralResponse generalResponse) {
                // A missing response or status is handled like the default case and shows the
                // generic server-failure dialog.
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    ErrorInfo error;
                    switch (generalResponse.getStatus().getCode()) {
                        case 0:

                            IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
                            Tracker userTracker = generalResponse.getUserStepsTracker();
                            // Success without a returned tracker is still shown as a failed
                            // request.
                            if (userTracker != null) {
                                String token;
                                // For these three types the token is the user ID formatted as hex
                                // with a width argument of 6, the same value validateDeviceToken
                                // sends when registering them; other types take the token the
                                // server returned.
                                if (tracker instanceof SpurPlusTracker || tracker instanceof SparkTracker || tracker instanceof SparkPlusTracker)
                                    token = StringUtils.intToHexString(IxsanexCache.getInstance().getIxsanexUser().getUserID().intValue(), 6);
                                else
                                    token = userTracker.getStepsTrackerToken();
                                String serialNum = userTracker.getSerialNumber();
                                Logger.info(CreateAccountDevicePairingController.class, "Verified License, serialNum: " + serialNum);
                                // Null values from the server leave the tracker's existing token
                                // or serial in place.
                                if (token != null)
                                    tracker.setStepsTrackerToken(token);
                                if (serialNum != null)
                                    tracker.setSerialNumber(serialNum);

                                // Only the server's tracker object is stored, and only when it
                                // carries firmware histories.
                                if (userTracker.getFirmwareHistories() != null)
                                    IxsanexCache.getInstance().storeFirmwareHistories(Arrays.asList((IxsanexDevice) userTracker));

                                user.setHadTracker(false);
                                if (user.isHadScale() == null)
                                    user.setHadScale(false);
                                IxsanexCache.getInstance().setIxsanexUser(user);
                                // The current tracker must be set before setupTracker, because
                                // setTrackerSettings writes its last sync date through
                                // getCurrentTracker.
                                IxsanexCache.getInstance().setCurrentTracker(tracker);
                                // Firmware download flags and cached user options are reset before
                                // the new tracker is set up.
                                IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(false);
                                IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew("");
                                IxsanexCache.getInstance().setUserOptions(null);
                                // Sync dates are reset before setup, so later reads of these cache
                                // values see the pairing moment.
                                setTrackerLastSync();
                                setupTracker();
                            } else {
                                // cannot be registered
                                error = new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title), context.getString(R.string.dialog_server_request_failed_content));
                                showErrorDialog(error, context.getString(R.string.ok));
                            }
                            break;
                        // Codes 9, 10, 18, 17 and 31 each map to their own titled error dialog; 33
                        // and 36 share a support dialog, 12 calls the authentication-failure hook,
                        // and any other code shows the generic failure dialog.
                        case 9:
                            error = new ErrorInfo(context.getString(R.string.server_invalid_license_title), context.getString(R.string.server_invalid_license_content));
                            showErrorDialog(error, context.getString(R.string.ok));
                            break;
                        case 10: {
                            error = new ErrorInfo(context.getString(R.string.server_license_in_use_title), context.getString(R.string.server_license_in_use_content));
                            showErrorDialog(error, context.getString(R.string.ok));
                            break;
                        }
                        case 18: {
                            error = new ErrorInfo(context.getString(R.string.server_device_in_use_title), context.getString(R.string.server_device_in_use_content));
                            showErrorDialog(error, context.getString(R.string.ok));
                            break;
                        }
                        case 17: {
                            error = new ErrorInfo(context.getString(R.string.server_invalid_device_title), context.getString(R.string.server_invalid_device_content));
                            showErrorDialog(error, context.getString(R.string.ok));
                            break;
                        }
                        case 31:

                            error = new ErrorInfo(context.getString(R.string.dialog_product_code_not_found_title), context.getString(R.string.dialog_product_code_not_found_content));
                            showErrorDialog(error, context.getString(R.string.ok));
                            break;
                        case 33:
                        case 36:

                            //contact support dialog
                            error = new ErrorInfo(context.getString(R.string.dialog_register_product_failed_title), context.getString(R.string.dialog_register_product_failed_content));
                            showSupportDialog(error);
                            break;
                        case 12: {
                            showAuthenFailed();
                            break;
                        }
                        default:
                            error = new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title), context.getString(R.string.dialog_server_request_failed_content));
                            showErrorDialog(error, context.getString(R.string.ok));
                            break;
                    }
                } else {
                    ErrorInfo error = new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title), context.getString(R.string.dialog_server_request_failed_content));
                    showErrorDialog(error, context.getString(R.string.ok));
                }
            }

            // The error and method passed in are ignored; every failed request shows the same
            // generic failure dialog.
            @Override
            public void onServerRequestFailed(ErrorInfo error, String method) {
                ErrorInfo bleError = new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title), context.getString(R.string.dialog_server_request_failed_content));
                showErrorDialog(bleError, context.getString(R.string.ok));
            }
        };
    }
    /**
     * A null result or one carrying an ErrorInfo disconnects the tracker and offers a retry;
     * otherwise heart-rate settings follow.
     */
    public void setupTracker() {
        BluetoothData result = manager.setupTracker(isNewTracker,tracker);
        if(result == null || result.getErrorInfo() != null) {
            manager.disconnect();
            showRetryDialog();
        } else {
            setTrackerSettings();
        }
    }
    private void setTrackerSettings() {
        // maxHR may be null; String.valueOf then gives the text null, which only reaches the log.
        Integer maxHR = IxsanexCache.getInstance().getIxsanexUser().getMaxHR();
        String value = String.valueOf(maxHR);
        GeneralUtil.log(CreateAccountDevicePairingController.class, "MaxHR", "value: " + value);
        List<AggHeartRateData> list = new AggHeartRateDAO().getLastAddedAggHeartRateData();
        Integer restingHR = null;
        // Resting heart rate comes from the first element of the last-added list and stays null
        // when the list is missing or empty.
        if (list != null && list.size() > 0) {
            restingHR = list.get(0).getHeartRate();
        }
        BluetoothData data = manager.setTrackerData(tracker, restingHR, maxHR, true);
        // A null result stops here with no dialog and no navigation to the dashboard.
        if (data != null) {
            IxsanexCache.getInstance().getCurrentTracker().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());
            goToDashboard();
        }
    }
    /**
     * An empty code from generatePairingCode marks older TiTracker firmware; any other code goes
     * to the tracker, and a null result or an ErrorInfo is shown as a disconnect.
     */
    public void setPairingCodeToTracker(Context context) {
        final String pairingCode = generatePairingCode();
        if (pairingCode.equals(""))
            showUnsupportedDeviceDialog(new ErrorInfo(context.getString(R.string.dialog_pair_unsupported_device_title), context.getString(R.string.dialog_pair_unsupported_device_content)), context.getString(R.string.ok));
        else {
            BluetoothData data = manager.setTrackerPairingCode(pairingCode,tracker);
            if (data != null && data.getErrorInfo() == null)
                onCodeSentSuccess();
            else
                showTrackerDisconnected();
        }
    }

    public void validateDeviceToken(Context context) {
        // These four types are registered as new every time, using the serial already on the
        // tracker plus the user ID as six-width hex, with no token.
        if (tracker instanceof SpurPlusTracker || tracker instanceof GloTracker || tracker instanceof SparkTracker || tracker instanceof SparkPlusTracker) {
            isNewTracker = true;
            String serialNum = tracker.getSerialNumber();
            if (GeneralUtil.getInstance().isOnline(context)) {
                showLoadingIndicator();
                String userId = StringUtils.intToHexString(IxsanexCache.getInstance().getIxsanexUser().getUserID().intValue(), 6);
                Logger.info(CreateAccountDevicePairingController.class, "registering spurplus, glo, and spark here!!!");
                deviceManager.doRegisterTracker(tracker, IxsanexCache.getInstance().getSessionToken(), serialNum, null, userId);
            } else {
                Logger.info(CreateAccountDevicePairingController.class, "registering tracker --- no internet sorry!");
                disconnectTracker();
                ErrorInfo bleError = new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content));
                showErrorDialog(bleError, context.getString(R.string.try_again));
            }
        }
        else {
            String token = tracker.getStepsTrackerToken();
            // default tokens mean the tracker has not been registered yet
            if (token.equals("00FFFFFFFFFF") || token.equals("FFFFFFFFFFFF") || token.equals("383838383838")) {
                isNewTracker = true;
                // Unregistered trackers whose product code calls for QR verification leave this
                // method for the scanning hook without contacting the server.
                if (GeneralUtil.getInstance().isUseQRVerification(tracker.getProductCode())) {
                    goQRScanning();
                } else {
                    // Otherwise the serial number is read over Bluetooth and registered without a
                    // token; a failed read disconnects instead.
                    BluetoothData data = manager.readSerialNumber(tracker);
                    if (data != null && data.getErrorInfo() == null) {
                        String serialNum = data.getSerialNumber();
                        if (GeneralUtil.getInstance().isOnline(context)) {
                            showLoadingIndicator();
                            deviceManager.doRegisterTracker(tracker, IxsanexCache.getInstance().getSessionToken(), serialNum, null, null);
                        } else {
                            Logger.info(CreateAccountDevicePairingController.class, "registering tracker --- no internet sorry!");
                            disconnectTracker();
                            ErrorInfo bleError = new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content));
                            showErrorDialog(bleError, context.getString(R.string.try_again));
                        }
                    } else {
                        manager.disconnect();
                        showTrackerDisconnected();
                    }
                }
            }  else {
                // A non-default token marks a tracker registered before, so it is sent as the
                // token with no serial and setupTracker later gets false.
                isNewTracker = false;
                if (GeneralUtil.getInstance().isOnline(context)) {
                    showLoadingIndicator();
                    deviceManager.doRegisterTracker(tracker, IxsanexCache.getInstance().getSessionToken(), null, token, null);
                } else {
                    Logger.info(CreateAccountDevicePairingController.class, "registering tracker --- no internet sorry!");
                    disconnectTracker();
                    ErrorInfo bleError = new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content));
                    showErrorDialog(bleError, context.getString(R.string.try_again));
                }
            }
        }

    }

    /**
     * Returns an empty string for a TiTracker below firmware 1.2.1, and otherwise four fresh
     * digits that are kept in the fields for validatePairingCode.
     */
    private String generatePairingCode() {
        // The firmware version is compared part by part as numbers, so "1.10.0" ranks above "1.2.1".
        if (tracker instanceof TiTracker && GeneralUtil.compareVersion(tracker.getFirmwareVersion(), "1.2.1") < 0) {
            return "";
        }

        mPairingNum1 = GeneralUtil.randInt(0, 9);
        mPairingNum2 = GeneralUtil.randInt(0, 9);
        mPairingNum3 = GeneralUtil.randInt(0, 9);
        mPairingNum4 = GeneralUtil.randInt(0, 9);

        // Starting from Integer.toString makes each + a string join rather than a sum: digits 3,
        // 0, 7, 9 give "3079", not 19, and its ASCII bytes 0x33, 0x30, 0x37, 0x39 are then
        // hex-encoded.
        String pairingNums = Integer.toString(mPairingNum1) + mPairingNum2 + mPairingNum3 + mPairingNum4;
        return StringUtils.byteArrayToHexString(pairingNums.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Nothing happens until all four fields are non-empty; each field must then equal its digit's
     * String.valueOf exactly, so "07" does not match 7, and a correct set calls the success hook.
     */
    public void validatePairingCode(String code1, String code2, String code3, String code4) {
        if (code1.length() > 0 && code2.length() > 0 && code3.length() > 0 && code4.length() > 0) {
            // check correct code or not
            if (code1.equals(String.valueOf(mPairingNum1)) && code2.equals(String.valueOf(mPairingNum2)) && code3.equals(String.valueOf(mPairingNum3)) && code4.equals(String.valueOf(mPairingNum4))) {
                // correct
                validatePairingCodeSuccess();
            } else {
                // wrong
                validatePairingCodeFailed();
            }
        }
    }

    private void setTrackerLastSync() {
        // Every date below is taken from this one Calendar reading in the user's time zone, so all
        // the sync markers agree on the same moment.
        Calendar syncDate = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
        // yyMMddHHmm gives ten digits for activity and heart rate, yyMMdd gives six digits for
        // fitness and all-day heart rate, and sleep appends "00" to the six-digit date.
        String pocSyncDateStr = GeneralUtil.getFormattedDate(syncDate.getTime(), "yyMMddHHmm");
        String fitnessSyncDate = GeneralUtil.getFormattedDate(syncDate.getTime(), "yyMMdd");
        String sleepSyncDate = GeneralUtil.getFormattedDate(syncDate.getTime(), "yyMMdd") + "00";
        IxsanexCache.getInstance().setmFitnessLastSyncDate(fitnessSyncDate);
        IxsanexCache.getInstance().setmActivityLastSyncDate(pocSyncDateStr);
        IxsanexCache.getInstance().setmHeartRateLastSyncDate(pocSyncDateStr);
        IxsanexCache.getInstance().setmSleepLastSyncDate(sleepSyncDate);
        IxsanexCache.getInstance().setmAllDayHRLastSyncDate(fitnessSyncDate);
        long workoutSyncDate = GeneralUtil.reduceTimeStamp(GeneralUtil.getFormattedDate(syncDate.getTime(), "yyyy-MM-dd'T'HH:mm:ssZ"));
        IxsanexCache.getInstance().setmWorkoutLastSyncDate(Long.toString(workoutSyncDate));
        //glo sync data
        String gloHrLastSyncDate = GeneralUtil.getFormattedDate(syncDate.getTime(), "yyMMddHHmmss");
        IxsanexCache.getInstance().setmHeartRateGloLastSyncDate(gloHrLastSyncDate);
        syncDate.set(Calendar.SECOND, 0); //set seconds and ms to zero to meet format yyMMddHHmmss
        syncDate.set(Calendar.MILLISECOND, 0);
        String gloSleepLastSyncDate = GeneralUtil.getFormattedDate(syncDate.getTime(), "yyMMddHHmmss");
        IxsanexCache.getInstance().setmSleepGloLastSyncDate(gloSleepLastSyncDate);
    }
    /**
     * Empty body; called only after tracker data is written and the last sync date set, so an
     * overriding subclass can navigate from here.
     */
    public void goToDashboard() {

    }

    /**
     * Also used by validateDeviceToken when offline, before the error dialog.
     */
    public void disconnectTracker() {
        manager.disconnect();
    }

    public void onCodeSentSuccess() {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String button) {

    }

    public void goQRScanning() {

    }

    public void showLoadingIndicator() {

    }

    public void showRetryDialog() {

    }

    public void showUnsupportedDeviceDialog(ErrorInfo errorInfo, String button) {

    }

    /**
     * Called when the pairing code cannot be sent or the serial number cannot be read.
     */
    public void showTrackerDisconnected() {

    }

    public void showSupportDialog(ErrorInfo errorInfo) {

    }

    public void showAuthenFailed() {

    }

    public void validatePairingCodeFailed() {

    }

    public void showNoNetwork() {

    }

    public void validatePairingCodeSuccess() {

    }

}
