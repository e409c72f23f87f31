/*
 * Checks a list of preset RHR entries against the last sync time, writes them to the connected
 * tracker over Bluetooth, caches them and then sends them to the server. onSave stores the list in
 * the presetRHRList field. The worker thread, processBluetoothData and the DeviceManager callbacks
 * all read that field later. onSave then either reports a blocked preset or starts
 * setPresetRHRToTracker. The empty public methods are the outputs a subclass overrides. The
 * sync-settings preference is set false on server success and true on the offline, failed-request,
 * null-response and unexpected-status paths.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PresetRHRFragmentController {

    private Context                                  context;
    /**
     * Taken from the shared cache once in the constructor and held as the base type; each getter
     * below downcasts it, and a cast to the wrong subclass throws ClassCastException.
     */
    private BaseTrackerBluetoothManager              manager;
    private DeviceManager                            deviceManager;
    /**
     * Replaced by each onSave call and read later by the worker thread, processBluetoothData and
     * the server callbacks, which all use whatever list is held at that moment.
     */
    private List<PresetRHR>                          presetRHRList;

    /**
     * Builds the server client with its callbacks and takes the Bluetooth manager from the cache;
     * presetRHRList stays empty until onSave replaces it.
     */
    public PresetRHRFragmentController(Context context){
        this.context = context;
        initDeviceManager(context);
        initBluetoothManager();
        presetRHRList = new ArrayList<>();
    }

    /**
     * The list is stored before the check so every later step reports it. In the blocked case
     * nothing is sent to the tracker.
     */
    public void onSave(List<PresetRHR> presetRHRList){
        this.presetRHRList = presetRHRList;

        if(IfBlockPreset(presetRHRList)){
            showErrorDialog(new ErrorInfo(context.getString(R.string.blocked_preset_hr_title),
                    context.getString(R.string.blocked_preset_hr)),context.getString(R.string.ok));
        }else{
            setPresetRHRToTracker();
        }
    }

    /**
     * setPresetRHRToTracker calls this from its worker thread, so an override that touches views
     * has to post to the UI thread.
     */
    public void showLoadingIndicator() {

    }

    /**
     * Reached on server success and also on the offline, failed-request, null-response and
     * other-status paths. Every one of these follows a tracker write that succeeded, so the call
     * does not by itself show that the server saved the list.
     */
    public void onUpdatePresetRHRSuccess(List<PresetRHR> presetRHRList){

    }

    public void showErrorDialog(ErrorInfo errorInfo, String textButton){

    }

    public void showBluetoothOffDialog(){

    }

    /**
     * Reached only for the session-expired status code from the server.
     */
    public void onAuthenticationFailed(ErrorInfo errorInfo, String textButton){
        //To be override by child objects
    }

    private void initBluetoothManager(){
        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    private SpurTrackerBluetoothManager getSpurBluetoothMgr(){
        return (SpurTrackerBluetoothManager) manager;
    }

    private GloTrackerBluetoothManager getGloBluetoothMgr(){
        return (GloTrackerBluetoothManager) manager;
    }

    private SparkTrackerBluetoothManager getSparkBluetoothMgr(){
        return (SparkTrackerBluetoothManager) manager;
    }

    private SparkPlusTrackerBluetoothManager getSparkPlusBluetoothMgr(){
        return (SparkPlusTrackerBluetoothManager) manager;
    }

    private void initDeviceManager(Context context){
        // Anonymous subclass whose overrides route server results back to this controller's
        // methods; they read the presetRHRList field at call time, not the list that was passed to
        // doUpdatePresetRHR.
        deviceManager = new DeviceManager("https://live.server.example/api") {

            @Override
            public void onUpdatePresetRHRSuccess(GeneralResponse response) {
                super.onUpdatePresetRHRSuccess(response);

                if (response != null && response.getStatus() != null) {
                    int statusCode = response.getStatus().getCode();

                    if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {

                        IxsanexPreferenceManager.getInstance().setSyncSettings(false);

                        PresetRHRFragmentController.this.onUpdatePresetRHRSuccess(presetRHRList);

                    } else if (statusCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        // Session expiry goes to onAuthenticationFailed and leaves the
                        // sync-settings flag untouched, unlike every other non-success path in
                        // these callbacks.
                        String dialogTitle = context.getString(R.string.dialog_session_expired_title);
                        String dialogMessage = context.getString(R.string.dialog_session_expired_content);
                        String dialogButtonText = context.getString(R.string.ok);
                        ErrorInfo errorInfo = new ErrorInfo(dialogTitle, dialogMessage);
                        PresetRHRFragmentController.this.onAuthenticationFailed(errorInfo, dialogButtonText);

                    } else {
                        String dialogTitle;
                        String dialogMessage;

                        // User-not-found and any other status both set the flag true and still end
                        // in onUpdatePresetRHRSuccess, the same method the success branch calls.
                        if(statusCode == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND){
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            dialogTitle = context.getString(R.string.server_invalid_user_title);
                            dialogMessage = context.getString(R.string.server_invalid_device_content);
                        }
                        else{
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            dialogTitle = context.getString(R.string.dialog_server_request_failed_title);
                            dialogMessage = context.getString(R.string.dialog_server_request_failed_content);
                        }
                        String dialogButtonText = context.getString(R.string.ok);
                        PresetRHRFragmentController.this.onUpdatePresetRHRSuccess(presetRHRList);

                    }

                } else {
                    // A null response or null status is handled like a failed request: the flag is
                    // set true and the success method is still called.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                    PresetRHRFragmentController.this.onUpdatePresetRHRSuccess(presetRHRList);
                }

            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String textButton) {
                super.onServerRequestFailed(errorInfo, textButton);
                // A request failure takes the same path; the errorInfo and button text go only to
                // the superclass.
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                PresetRHRFragmentController.this.onUpdatePresetRHRSuccess(presetRHRList);
            }
        };
    }

    /**
     * Returns true if any enabled preset falls between the last sync time and now. Three cases are
     * handled: 7 or more whole days since sync, a sync on the same day of the month, or a sync
     * on an earlier day.
     */
    private Boolean IfBlockPreset(List<PresetRHR> presetRHRList) {
        // The Long is unboxed by setTimeInMillis and the subtraction, so a null last-sync date
        // throws NullPointerException.
        Long beforeTimeStamp = GeneralUtil.getInstance().getLastSyncFilterDate();
        Calendar beforeCal = Calendar.getInstance();
        beforeCal.setTimeInMillis(beforeTimeStamp);
        Calendar currentCal = Calendar.getInstance();
        long timeDiff = currentCal.getTimeInMillis() - beforeTimeStamp;
        // toDays truncates, so a gap of 6 days and 23 hours counts as 6 and takes one of the
        // finer-grained branches below.
        long daysAgo = TimeUnit.MILLISECONDS.toDays(timeDiff);

        // With a week or more since sync, every weekday has passed, so any enabled preset with
        // any enabled day blocks the save.
        if (daysAgo >= 7) {
            for (int i = 0; i < presetRHRList.size(); i++) {
                PresetRHR rhr = presetRHRList.get(i);
                // getEnabled returns an int that is compared with the DISABLE ordinal, so any
                // value other than that ordinal counts as enabled.
                if (!(rhr.getEnabled() == PresetRHR.RHR_STATE.DISABLE.ordinal())) {
                    for (PresetRHR.RHR_STATE tmp : rhr.getdayOfWeek()) {
                        if (tmp == PresetRHR.RHR_STATE.ENABLE) {
                            return true;
                        }
                    }
                }
            }
        } else if (beforeCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH)) {
            // Within a week, a matching day of the month means the same date, so only today's
            // weekday slot is checked. DAY_OF_WEEK runs from 1 (Sunday) to 7, and subtracting 1
            // gives an index 0 to 6 into getdayOfWeek.
            for (int i = 0; i < presetRHRList.size(); i++) {
                PresetRHR rhr = presetRHRList.get(i);
                if (!(rhr.getEnabled() == PresetRHR.RHR_STATE.DISABLE.ordinal()) && rhr.getdayOfWeek().get(currentCal.get(Calendar.DAY_OF_WEEK) - 1) == PresetRHR.RHR_STATE.ENABLE) {
                    // getTime is split on the colon into hour and minute. A string without a colon
                    // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException.
                    String time[] = rhr.getTime().split(":");
                    int beforeHour = beforeCal.get(Calendar.HOUR_OF_DAY);
                    int beforeMinute = beforeCal.get(Calendar.MINUTE);
                    int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = currentCal.get(Calendar.MINUTE);
                    // Hours and minutes are compared as one time of day. For example, with a
                    // sync at 09:50 and the time now 10:10, a preset at 10:00 falls in between.
                    if (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) >= beforeHour * 60 + beforeMinute &&
                            Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) <= currentHour * 60 + currentMinute) {
                        return true;
                    }
                }

            }
        } else {
            // The sync fell on an earlier date within the week. The loop walks weekday indexes
            // from the sync day up to, but not including, today.
            for (int i = 0; i < presetRHRList.size(); i++) {
                PresetRHR rhr = presetRHRList.get(i);
                if (!(rhr.getEnabled() == PresetRHR.RHR_STATE.DISABLE.ordinal())) {
                    int todayDayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK) - 1;
                    int beforeDayOfWeek = beforeCal.get(Calendar.DAY_OF_WEEK) - 1;
                    List<PresetRHR.RHR_STATE> tempWeek = rhr.getdayOfWeek();
                    // For example, with a sync on Friday (index 5) and today Monday (index 1), the
                    // walk visits 5, 6 and 0, then stops at 1. Friday blocks only if the preset
                    // time is at or after the sync time. Saturday and Sunday block if they are
                    // enabled. Monday is checked after the loop.
                    int tmp = beforeDayOfWeek;
                    while(tmp != todayDayOfWeek){
                        // Days reached after wrapping past Saturday are checked as well.
                        if(tmp != beforeDayOfWeek && tempWeek.get(tmp)==PresetRHR.RHR_STATE.ENABLE){
                            return true;
                        }else if(tmp==beforeDayOfWeek && tempWeek.get(tmp)==PresetRHR.RHR_STATE.ENABLE){
                            String time[] = rhr.getTime().split(":");
                            int beforeHour = beforeCal.get(Calendar.HOUR_OF_DAY);
                            int beforeMinute = beforeCal.get(Calendar.MINUTE);
                            if(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) >= beforeHour * 60 + beforeMinute){
                                return true;
                            }
                        }
                        tmp++;
                        // Without this wrap, indexes past 6 would go out of range of the
                        // seven-entry week list.
                        if(tmp == 7){
                            tmp = 0;
                        }
                    }
                    // Today blocks the save only when the preset time has already passed, using
                    // the same combined hour and minute comparison as above.
                    if(tmp ==todayDayOfWeek && tmp != beforeDayOfWeek && tempWeek.get(tmp)== PresetRHR.RHR_STATE.ENABLE){
                        String time[] = rhr.getTime().split(":");
                        int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = currentCal.get(Calendar.MINUTE);
                        if(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) <= currentHour * 60 + currentMinute){
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when no enabled preset matched, including when the list is empty.
        return false;
    }

    /**
     * Sends the held list without running IfBlockPreset; only onSave performs that check before
     * calling this.
     */
    public void setPresetRHRToTracker() {

        // Only a return value of 0 goes on to the write; any other value shows the Bluetooth-off
        // dialog.
        if (manager.isBluetoothSupported() == 0) {
            // The manager call returns its result directly, so it runs on a new thread, and
            // processBluetoothData and the methods it calls then run on that thread as well.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData bluetoothData;
                    showLoadingIndicator();
                    Logger.info(PresetRHRFragmentController.class, "Set PresetRHR: " + presetRHRList.size());

                    // getCurrentTracker is read again for each test, and the first instanceof that
                    // matches wins, so if one tracker class extends another, the earlier test
                    // takes it. Every other tracker type falls through to the Glo manager cast.
                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                        bluetoothData = getSpurBluetoothMgr().setPresetRHRToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), presetRHRList);
                    }else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) {
                        bluetoothData = getSparkBluetoothMgr().setPresetRHRToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), presetRHRList);
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                        bluetoothData = getSparkPlusBluetoothMgr().setPresetRHRToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), presetRHRList);
                    }else {
                        bluetoothData = getGloBluetoothMgr().setPresetRHRToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), presetRHRList);
                    }

                    processBluetoothData(bluetoothData);

                }
            }).start();

        } else {
            showBluetoothOffDialog();
        }

    }

    private void processBluetoothData(BluetoothData bluetoothData) {

        // A null result, or one that carries ErrorInfo, means the tracker write failed: the
        // setting-device dialog is shown, and neither the cache nor the server is updated.
        if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {

            // The cache is updated before any server call, so the cached presets match the tracker
            // even if the server request later fails.
            IxsanexCache.getInstance().setPresetRHRs(presetRHRList);

            //update to server
            if (GeneralUtil.getInstance().isOnline(context)) {
                doUpdatePresetRHR(IxsanexCache.getInstance().getSessionToken(), presetRHRList);
            } else {
                // When offline, no request is made: the flag is set true and the success method is
                // called at once, as on the failed-server paths.
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                onUpdatePresetRHRSuccess(presetRHRList);
            }

        } else {
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_setting_device_title),
                    context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
        }

    }

    private void doUpdatePresetRHR(String sessionToken, final List<PresetRHR> presetRHRList) {
        deviceManager.doUpdatePresetRHR(sessionToken, presetRHRList);
    }


}
