/*
 * Keeps a sorted list of tracker alarms and applies add, change and remove edits by writing the
 * whole edited list to the tracker over Bluetooth, then sending it to the server. Each edit runs
 * on its own thread and works on a copy of the current list. The stored list is replaced only
 * after the tracker reports no error; otherwise it is reloaded from preferences and the error
 * dialog hook fires. After a successful tracker write, the server callbacks or the offline path
 * set the preference sync flag and report the list through onUpdateAlarmSuccess. The UI reacts
 * through empty hook methods that a subclass overrides.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.ComparatorAlarmList;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmController {

    private Context context;
    private BaseTrackerBluetoothManager manager;
    private DeviceManager deviceManager;
    /**
     * Display list in ComparatorAlarmList order. Successful edits replace it with a new list
     * rather than changing it in place, so a caller holding an earlier reference keeps the old
     * contents.
     */
    private List<AlarmData> alarmDataList;

    public AlarmController(Context context){
        this.context=context;
        initDeviceManager(context);
        initBluetoothManager();
        // The device manager and Bluetooth manager are both set up before the initial list is
        // loaded from preferences and filtered.
        alarmDataList=processAlarmListForDisplay(IxsanexPreferenceManager.getInstance().getAlarmList());
    }

    /**
     * Drops entries whose label is empty (ignoring case) and sorts the rest into a new list. For
     * example, three stored alarms with labels "Wake", "" and "Gym" come back as two entries in
     * comparator order.
     */
    public List<AlarmData> processAlarmListForDisplay(List<AlarmData> list){
        List<AlarmData> finalList=new ArrayList<AlarmData>();
        for(AlarmData data : list){
            if(!data.getLabel().equalsIgnoreCase("")){
                finalList.add(data);
            }
        }
        Collections.sort(finalList, new ComparatorAlarmList());
        return finalList;
    }
    private void initBluetoothManager(){
        manager= (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }
    private void initDeviceManager(final Context context){
        // Anonymous subclass whose callbacks turn the server's answer to doUpdateAlarm into hook
        // calls. The sync flag is set to false only for the success code and to true on every
        // other path except session expiry.
        deviceManager=new DeviceManager("https://live.tracker.example/api"){
            @Override
            public void onUpdateAlarmSuccess(GeneralResponse generalResponse) {
                super.onUpdateAlarmSuccess(generalResponse);
                if(generalResponse!=null&&generalResponse.getStatus()!=null){
                    switch (generalResponse.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                            AlarmController.this.onUpdateAlarmSuccess(alarmDataList);
                            break;
                        // Session expiry is the only outcome that calls onAuthenticationFailed
                        // instead of onUpdateAlarmSuccess, so the flag is left unchanged here.
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            String title=context.getString(R.string.dialog_session_expired_title);
                            String dialogText=context.getString(R.string.dialog_session_expired_content);
                            ErrorInfo errorInfo=new ErrorInfo(title,dialogText);
                            AlarmController.this.onAuthenticationFailed(errorInfo, context.getString(R.string.ok));
                            break;
                        // The tracker already holds the new alarms, so even when the server
                        // rejects the update the list is still reported as updated. The flag is
                        // marked true for a later sync.
                        case CommonConstants.RESPONSE_CODE_USER_NOT_FOUND:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            title=context.getString(R.string.server_invalid_user_title);
                            dialogText=context.getString(R.string.server_invalid_device_content);
                            context.getString(R.string.ok);
                            AlarmController.this.onUpdateAlarmSuccess(alarmDataList);
                            break;
                        default:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            title=context.getString(R.string.dialog_server_request_failed_title);
                            dialogText=context.getString(R.string.dialog_server_request_failed_content);
                            context.getString(R.string.ok);
                            AlarmController.this.onUpdateAlarmSuccess(alarmDataList);
                            break;
                    };
                }
                else{
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                    AlarmController.this.onUpdateAlarmSuccess(alarmDataList);
                }
            }
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo,String callFailType) {
                super.onServerRequestFailed(errorInfo,callFailType);
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                AlarmController.this.onUpdateAlarmSuccess(alarmDataList);
            }
        };
    }

    /**
     * Indexes passed to changeAlarmListItem and removeAlarmListItem refer to positions in this
     * sorted list.
     */
    public List<AlarmData> getSavedAlarmItemList(){
        return alarmDataList;
    }

    public void addAlarmListItem(final AlarmData alarmData){
        // Writes to the tracker only when isBluetoothSupported returns 0; any other value shows
        // the Bluetooth-off hook instead.
        if(manager.isBluetoothSupported() == 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on the controller makes edits from several threads run one at a
                    // time. Each edit therefore copies the list left by the previous one.
                    synchronized (AlarmController.this) {
                        // Hooks are called from this worker thread, not the thread that started
                        // the edit.
                        showLoadingIndicator();
                        List<AlarmData> newList=new ArrayList<AlarmData>();
                        newList.addAll(alarmDataList);
                        newList.add(alarmData);
                        int size=newList.size();
                        Logger.info(AlarmController.class,"Add alarm: "+size);
                        BluetoothData data=manager.setAlarmsToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),newList);
                        processBluetoothData(data, newList);
                        // Disconnects after every write, whether or not the tracker accepted the
                        // list.
                        manager.disconnect();
                    }
                }
            }).start();
        }
        else{
            showBluetoothOffDialog();
        }
    }

    public void changeAlarmListItem(final int selectedIndex, final AlarmData alarmData){
        if(manager.isBluetoothSupported() == 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AlarmController.this) {
                        showLoadingIndicator();
                        List<AlarmData> newList=new ArrayList<AlarmData>();
                        newList.addAll(alarmDataList);
                        // selectedIndex must be in the range 0 to size-1 of the current list, or
                        // set throws before anything is sent to the tracker.
                        newList.set(selectedIndex, alarmData);
                        int size=newList.size();
                        Logger.info(AlarmController.class, "Change alarm: " + size);
                        BluetoothData data=manager.setAlarmsToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), newList);
                        processBluetoothData(data, newList);
                        manager.disconnect();
                    }
                }
            }).start();
        }
        else{
            showBluetoothOffDialog();
        }
    }

    public void removeAlarmListItem(final int selectedIndex){
        if(manager.isBluetoothSupported() == 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AlarmController.this) {
                        showLoadingIndicator();
                        List<AlarmData> newList=new ArrayList<AlarmData>();
                        newList.addAll(alarmDataList);
                        // remove(int) removes by position. For example, three alarms with index 1
                        // leave two, and the log shows "Remove alarm: 2".
                        newList.remove(selectedIndex);
                        int size=newList.size();
                        Logger.info(AlarmController.class,"Remove alarm: "+size);
                        BluetoothData data=manager.setAlarmsToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),newList);
                        processBluetoothData(data, newList);
                        manager.disconnect();
                    }
                }
            }).start();
        }
        else{
            showBluetoothOffDialog();
        }
    }

    private void processBluetoothData(BluetoothData data, List<AlarmData> newList){
        // The tracker write counts as successful only when data is non-null and carries no
        // ErrorInfo.
        if(data!=null&&data.getErrorInfo()==null){
            this.alarmDataList=newList;
            // The list is re-sorted because an added or changed alarm may be out of comparator
            // order. Later index-based edits rely on this order.
            Collections.sort(alarmDataList,new ComparatorAlarmList());
            IxsanexCache.getInstance().setAlarmDatas(alarmDataList);
            // When online, the result arrives later through the DeviceManager callbacks. When
            // offline, the flag is set and the list is reported at once.
            if(GeneralUtil.getInstance().isOnline(context)){
                doUpdateAlarms(IxsanexCache.getInstance().getSessionToken(), alarmDataList);
            }else{
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                onUpdateAlarmSuccess(alarmDataList);
            }
        }else{
            // Discards the attempted edit by reloading the stored list from preferences.
            // onUpdateAlarmSuccess is not called on this path.
            alarmDataList=processAlarmListForDisplay(IxsanexPreferenceManager.getInstance().getAlarmList());
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_setting_device_title), context
                    .getString(R.string.dialog_setting_device_content)),context.getString(R.string.ok));
        }
    }

    private void doUpdateAlarms(String sessionToken,List<AlarmData> alarmDatas){
        deviceManager.doUpdateAlarm(sessionToken,alarmDatas);
    }

    public void showBluetoothOffDialog(){
        //to be override
    }
    public void showErrorDialog(ErrorInfo errorInfo, String callFailType){
        //to be override
    }
    /**
     * Called after every successful tracker write unless the session has expired, including when
     * the server call failed. The flag records whether the server has the list.
     */
    public void onUpdateAlarmSuccess(List<AlarmData> alarmDataList){
        //to be override
    }
    public void showLoadingIndicator(){
        //to be override
    }
    public void onAuthenticationFailed(ErrorInfo errorInfo, String callFailType){
        //to be override
    }
}
