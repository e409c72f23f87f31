/*
 * Backs the settings screen: it builds the list of rows, pushes profile and device settings to the
 * server, and writes the time format to a paired tracker over Bluetooth. The user field holds a
 * working clone of the cached IxsanexUser; edits go to that clone, and it is written back into
 * IxsanexCache only after a server or tracker step succeeds. syncAllSettings sets updateAll and
 * starts a chained upload: profile, then notifications, then alarms when cached, then user
 * options, each request sent from the previous one's success callback. The sync-settings
 * preference is set to true on failures and false on successes. Results reach the UI through empty
 * hook methods at the end of the class, which act only when overridden.
 */
package com.ixsanex.ixsanex.view.account.settings.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.dao.manager.AggregateHelper;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.DeviceManager;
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
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class SettingsFragmentController {
    public static final String LOG_TAG = "SettingsFragmentController";

    /**
     * Taken from IxsanexCache once at construction; updateTimeFormatToTracker casts it to
     * GloTrackerBluetoothManager when the current tracker is a GloTracker.
     */
    private BaseTrackerBluetoothManager manager;

    /**
     * Working copy of the cached user; getUser replaces it with a fresh clone, the tracker thread
     * replaces it with the caller's object, and it is stored back into the cache on success.
     */
    private IxsanexUser user;
    private UserDataManager userDataManager;
    /**
     * Null until syncAllSettings calls initDeviceManager; the notification callback uses it, and
     * that callback is only reached during a full sync.
     */
    private DeviceManager deviceManager;
    private FragmentActivity activity;
    /**
     * Chooses the branch in the profile callbacks: true makes a profile success continue into the
     * notifications upload, false ends with onUpdateProfileSuccess. syncAllSettings sets it; the
     * time zone and tracker paths clear it.
     */
    private boolean updateAll;

    private static final int PERMISSION_PHONE = 200;

    /**
     * If cloning fails the stack trace is printed and user stays null until getUser succeeds; both
     * managers are created either way.
     */
    public SettingsFragmentController(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        try {
            user = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        initUserManager(activity, fragment);
        initBluetoothManager();
    }

    private void initUserManager(final Context context, final Fragment fragment) {
        // The profile callbacks read their strings from the fragment passed to the constructor;
        // the notification and device callbacks read them from the activity.
        userDataManager = new UserDataManager("https://live.server.example/api") {

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {
                // A null response or status falls through with no dialog and no hook call.
                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                            // Example: syncAllSettings sets updateAll to true, so a success here
                            // sends the cached notification data next; a time zone change sets it
                            // to false, so the edited clone goes into the cache and the hook
                            // fires.
                            if(updateAll) {
                                userDataManager.doUpdateNotifications(IxsanexCache.getInstance().getSessionToken(),
                                        IxsanexCache.getInstance().getNotificationDatas());
                            }else{
                                IxsanexCache.getInstance().setIxsanexUser(user);
                                SettingsFragmentController.this.onUpdateProfileSuccess();
                            }
                            break;
                        // An expired session shows a dialog whose button logs the user out through
                        // GeneralUtil, using the activity given to the constructor.
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_session_expired_title),
                                            fragment.getString(R.string.dialog_session_expired_content)),
                                    fragment.getString(R.string.ok), new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(activity);
                                        }
                                    });
                            break;
                        default:
                            // In a full sync an unknown code stops the chain with a generic error
                            // dialog; for a single edit the clone is still stored in the cache and
                            // success is reported, with the sync flag left true.
                            if (updateAll) {
                                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                                showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title),
                                        fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
                            } else {
                                IxsanexPreferenceManager.getInstance().setSyncSettings(true);

                                IxsanexCache.getInstance().setIxsanexUser(user);
                                SettingsFragmentController.this.onUpdateProfileSuccess();
                            }
                    }
                }
            }

            @Override
            public void onUpdateNotificationSuccess(GeneralResponse response) {
                super.onUpdateNotificationSuccess(response);

                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // Alarms are uploaded only when the cache holds alarm data; otherwise
                            // the chain skips straight to user options.
                            if (IxsanexCache.getInstance().getAlarmDatas() != null) {
                                deviceManager.doUpdateAlarm(IxsanexCache.getInstance().getSessionToken(),
                                        IxsanexCache.getInstance().getAlarmDatas());
                            } else {
                                deviceManager.doUpdateUserOptions(IxsanexCache.getInstance().getSessionToken(),
                                        IxsanexCache.getInstance().getUserOptions());
                            }
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showErrorDialog(new ErrorInfo(
                                            activity.getString(R.string.dialog_session_expired_title),
                                            activity.getString(R.string.dialog_session_expired_content)),
                                    activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(activity);
                                        }
                                    });
                            break;

                        default:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                    activity.getString(R.string.dialog_server_request_failed_content)),
                                    activity.getString(R.string.ok), null);
                            break;
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo serverErrorInfo, String SErrorDialogButtonListener) {
                super.onServerRequestFailed(serverErrorInfo, SErrorDialogButtonListener);

                if (updateAll) {
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                    showErrorDialog(serverErrorInfo, SErrorDialogButtonListener, null);
                } else {
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);

                    IxsanexCache.getInstance().setIxsanexUser(user);
                    SettingsFragmentController.this.onUpdateProfileSuccess();
                }
            }
        };
    }

    private void initDeviceManager() {
        // Recreated on every syncAllSettings call; its callbacks finish the chain that the profile
        // and notification callbacks start.
        deviceManager = new DeviceManager("https://live.server.example/api") {

            @Override
            public void onServerRequestFailed(ErrorInfo serverErrorInfo, String SErrorDialogButtonListener) {
                super.onServerRequestFailed(serverErrorInfo, SErrorDialogButtonListener);

                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                showErrorDialog(serverErrorInfo, SErrorDialogButtonListener, null);
            }

            @Override
            public void onUpdateOptionsSuccess(GeneralResponse response) {
                super.onUpdateOptionsSuccess(response);

                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        // Last link of the full sync: clears the sync flag and tells the UI that
                        // all settings are synced.
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                            SettingsFragmentController.this.onSettingsSynced();
                            break;

                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showErrorDialog(new ErrorInfo(
                                            activity.getString(R.string.dialog_session_expired_title),
                                            activity.getString(R.string.dialog_session_expired_content)),
                                    activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(activity);
                                        }
                                    });
                            break;

                        default:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                    activity.getString(R.string.dialog_server_request_failed_content)),
                                    activity.getString(R.string.ok), null);
                            break;
                    }
                }
            }

            @Override
            public void onUpdateAlarmSuccess(GeneralResponse response) {
                super.onUpdateAlarmSuccess(response);

                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        // After alarms are accepted, the chain continues with user options, whose
                        // reply lands in onUpdateOptionsSuccess.
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            deviceManager.doUpdateUserOptions(IxsanexCache.getInstance().getSessionToken(),
                                    IxsanexCache.getInstance().getUserOptions());
                            break;

                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showErrorDialog(new ErrorInfo(
                                            activity.getString(R.string.dialog_session_expired_title),
                                            activity.getString(R.string.dialog_session_expired_content)),
                                    activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(activity);
                                        }
                                    });
                            break;


                        default:
                            IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                    activity.getString(R.string.dialog_server_request_failed_content)),
                                    activity.getString(R.string.ok), null);
                            break;
                    }
                }
            }
        };
    }

    private void initBluetoothManager() {
        // Looked up once; every later Bluetooth call in this class goes through this same
        // instance.
        manager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    /**
     * Each call replaces the user field with a fresh clone of the cached user, dropping any edits
     * held in the old clone; if cloning fails the previous value is returned.
     */
    public IxsanexUser getUser() {
        try {
            user = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * When the cached user has no trackers only the loading indicator is hidden. Bluetooth work
     * runs only when isBluetoothSupported returns 0; any other value shows the Bluetooth-off
     * dialog.
     */
    public void updateTimeFormatToTracker(final Context context, final IxsanexUser ixsanexUser) {
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
            if (manager.isBluetoothSupported() == 0) {
                // Tracker I/O runs on a new thread, so processBluetoothData and the hooks it calls
                // run off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's object becomes the working user so processBluetoothData can
                        // store it in the cache if the tracker accepts the setting.
                        user = ixsanexUser;
                        BluetoothData data;

                        // A GloTracker receives the whole user object, other trackers only the
                        // time format value; both are addressed by the current tracker's steps
                        // tracker token.
                        if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                            data = ((GloTrackerBluetoothManager) manager).setTimeFormatToTracker(
                                    IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), ixsanexUser);
                        } else {
                            data = manager.setTimeFormatToTracker(
                                    IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                    ixsanexUser.getTimeFormat());
                        }

                        processBluetoothData(context, data);

                        // The disconnect happens after the result is handled, whether the write
                        // succeeded or not.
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

    private void processBluetoothData(Context context, BluetoothData data) {
        // Null data and data carrying an error both count as failure; only an error status equal
        // to the string "106" gets the setting-device dialog, and anything else gets the
        // could-not-detect dialog.
        if (data == null || data.getErrorInfo() != null) {
            // status 106: the tracker could not apply the setting
            if (data != null && String.valueOf(106).equals(data.getErrorInfo().getStatus())) {
                showFailedToSetDevice(new ErrorInfo(context.getString(R.string.dialog_setting_device_title),
                        context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
            } else {
                showCouldNotDetectDevice();
            }

        } else {
            // On success the working user is stored and updateAll cleared, so a later profile
            // reply is handled as a single edit.
            IxsanexCache.getInstance().setIxsanexUser(user);
            updateAll = false;
            onUpdateTimeFormatToTracker();
        }
    }

    /**
     * getUser returns a fresh clone that is also the user field, so the edits below are what
     * onUpdateProfileSuccess later stores in the cache. Example: isEnabled 1 turns automatic time
     * zone on and sets the zone to the device default ID, such as "Asia/Tokyo"; 0 changes only the
     * flag and keeps the stored zone.
     */
    public void updateTimeZoneSetting(int isEnabled) {
        IxsanexUser ixsanexUser = getUser();
        updateAll = false;
        if (isEnabled == 1) {
            ixsanexUser.setAutomaticTimeZone(isEnabled);
            ixsanexUser.setTimeZone(TimeZone.getDefault().getID());
        } else {
            ixsanexUser.setAutomaticTimeZone(isEnabled);
        }

        // The last step tracker command is recorded before the profile request goes out.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_SET_TIME");
        showLoadingIndicator();
        userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
    }

    /**
     * Performs the same update as updateTimeZoneSetting, but only after the user presses the
     * button on the time zone warning dialog; the dialog is dismissed after the request is sent.
     */
    public void updateTimeZoneSettingOff(final int isEnabled) {
        showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_timezone_warning_title),
                activity.getString(R.string.dialog_timezone_warning_content)),
                activity.getString(R.string.ok), new DialogSingleButtonListener() {

                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        IxsanexUser ixsanexUser = getUser();
                        updateAll = false;
                        if (isEnabled == 1) {
                            ixsanexUser.setAutomaticTimeZone(isEnabled);
                            ixsanexUser.setTimeZone(TimeZone.getDefault().getID());
                        } else {
                            ixsanexUser.setAutomaticTimeZone(isEnabled);
                        }


                        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_SET_TIME");
                        showLoadingIndicator();
                        userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        dialog.dismiss();
                    }
                });
    }

    private void recalcAggregates() {
        if (TimeZone.getDefault().getID().compareTo(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()) > 0) {
            AggregateHelper aggregateHelper = new AggregateHelper();
            aggregateHelper.processAggWorkoutData();
            TimeZone last = TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
            TimeZone target = TimeZone.getDefault();
            aggregateHelper.processAggRHRData(last.getRawOffset() - target.getRawOffset());
        }
    }


    /**
     * The profile sent here is the cached user itself, not the working clone. initDeviceManager
     * must run before the request, because the later callbacks in the chain call deviceManager.
     */
    public void syncAllSettings() {
        showLoadingIndicator();
        updateAll = true;
        initDeviceManager();
        userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser());
    }

    public List<SettingsFragment.settingsItem> getSettingsList() {
        // Header labels are picked by enum ordinal, so the string array must list its entries in
        // SettingsType declaration order; for example the third constant reads contents.get(2).
        List<String> contents = Arrays.asList(activity.getResources().getStringArray(R.array.settings_list_item));
        List<SettingsFragment.settingsItem> items = new ArrayList<>();

        for (SettingsFragment.SettingsType item : SettingsFragment.SettingsType.values()) {
            // Security and its child row are left out when isFbUser returns true. The SyncCloud
            // header gets an empty label, and every other type gets a labelled header followed by
            // its children.
            if (item == SettingsFragment.SettingsType.Security) {
                if (!IxsanexCache.getInstance().isFbUser()) {
                    SettingsFragment.settingsItem settingsItem = new SettingsFragment.settingsItem();
                    settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Header;
                    settingsItem.label = contents.get(item.ordinal());
                    settingsItem.settingsType = item;

                    items.add(settingsItem);
                    setChildrenViews(items, item);
                }
            } else if (item == SettingsFragment.SettingsType.SyncCloud) {
                SettingsFragment.settingsItem settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Header;
                settingsItem.label = "";
                settingsItem.settingsType = item;

                items.add(settingsItem);
                setChildrenViews(items, item);
            } else if (item != SettingsFragment.SettingsType.Security) {
                SettingsFragment.settingsItem settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Header;
                settingsItem.label = contents.get(item.ordinal());
                settingsItem.settingsType = item;

                items.add(settingsItem);
                setChildrenViews(items, item);
            }
        }

        return items;
    }

    /**
     * Appends the child rows for one section after its header; a type with no case here adds no
     * children.
     */
    public void setChildrenViews(List<SettingsFragment.settingsItem> items, SettingsFragment.SettingsType item) {
        switch (item) {
            case TimeFormat:
                SettingsFragment.settingsItem settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Toggle;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_time_format_24hr);
                items.add(settingsItem);
                break;

            case TimeZone:
                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Toggle;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_time_zone_auto);
                items.add(settingsItem);

                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Label;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_time_zone);
                items.add(settingsItem);
                break;

            // The language shown comes from the device locale via isChineseLocale; the stored
            // preferred language is only logged.
            case Language:
                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Label;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_language);
                GeneralUtil.log(SettingsFragmentController.class, LOG_TAG, "language stored: " + IxsanexCache.getInstance().getIxsanexUser().getPreferredLanguage());
                if (GeneralUtil.isChineseLocale()) {
                    settingsItem.content = activity.getString(R.string.settings_language_chinese);
                } else {
                    settingsItem.content = activity.getString(R.string.settings_language_english);
                }
                items.add(settingsItem);
                break;

            case Units:
                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Label;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_units_length);
                // Example: a height unit of null or "cm" shows the metric label; any other value
                // shows imperial.
                String heightUnit = IxsanexCache.getInstance().getIxsanexUser().getHeightUnit();
                if (heightUnit == null || heightUnit.equals("cm")) {
                    settingsItem.content = activity.getString(R.string.settings_units_length_metric);
                } else {
                    settingsItem.content = activity.getString(R.string.settings_units_length_imperial);
                }
                items.add(settingsItem);

                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Label;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_units_weight);
                String weightUnit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
                // A null weight unit counts as metric, like the height check
                // above.
                if (weightUnit == null || weightUnit.equals("kg")) {
                    settingsItem.content = activity.getString(R.string.settings_units_weight_metric);
                } else {
                    settingsItem.content = activity.getString(R.string.settings_units_weight_imperial);
                }
                items.add(settingsItem);
                break;

            case Security:
                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Label;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_security_password);
                items.add(settingsItem);
                break;

            case SyncCloud:
                settingsItem = new SettingsFragment.settingsItem();
                settingsItem.itemtype = SettingsFragment.settingsItem.ItemType.Button;
                settingsItem.settingsType = item;
                settingsItem.label = activity.getString(R.string.settings_sync_cloud_btn);
                items.add(settingsItem);
        }
    }


    /**
     * True only when the cached user has trackers and isBluetoothSupported returns 0, the same
     * test that updateTimeFormatToTracker applies.
     */
    public boolean isConnectBluetooth() {
        return IxsanexCache.getInstance().getIxsanexUser().hasTrackers() && manager.isBluetoothSupported() == 0;
    }

    /**
     * From here on every method is an empty hook, including the dialogs and indicators the
     * callbacks above trigger; each does nothing unless a subclass overrides it.
     */
    public void showErrorDialog(ErrorInfo serverErrorInfo, String SErrorDialogButtonListener, DialogSingleButtonListener dialogSingleButtonListener) {

    }

    public void onUpdateProfileSuccess() {
    }

    public void hideLoadingIndicator() {
    }

    public void showNoNetwork() {
    }

    public void onUpdateTimeFormatToTracker() {
    }

    public void showBluetoothOffDialog() {
    }

    public void showCouldNotDetectDevice() {
    }

    public void showFailedToSetDevice(ErrorInfo errorInfo, String buttonLabel) {
    }

    public void onSettingsSynced() {
    }

    public void requestPermissions(String[] permissions, int requestCode) {
    }

    public void showOverlayPermission() {
    }

    public void showLoadingIndicator() {
    }
}
