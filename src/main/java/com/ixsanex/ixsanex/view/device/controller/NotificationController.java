/*
 * Checks and requests the Android permissions or notification-listener access that a tracker
 * notification type needs, then uploads the cached notification settings and reports the result
 * through empty hooks. checkNotification returns true only when access is already in place;
 * otherwise it starts a runtime permission request or opens the listener settings screen and
 * returns false. The host must forward the permission answer to onRequestPermissionsResult. That
 * method turns the Phone or SMS entry on in the cache when every returned permission was granted,
 * then uploads when online. Server replies go to the UserDataManager subclass built in the
 * constructor, which clears or raises the sync-settings flag.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.AppConstant;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.account.settings.controller.SettingsFragmentController;

import java.util.ArrayList;
import java.util.List;

public class NotificationController {

    public static final String LOG_TAG = DevicesController.class.getSimpleName();

    private FragmentActivity activity;
    private UserDataManager userDataManager;

    public NotificationController(final FragmentActivity activity){
        this.activity = activity;
        // Success clears the sync flag and reports success; session-expire shows a dialog whose
        // button logs out; any other code or a transport failure raises the flag and shows an
        // error dialog; a null response or status triggers no hook at all.
        userDataManager = new UserDataManager("https://api.example/api") {
            @Override
            public void onUpdateNotificationSuccess(GeneralResponse response) {
                super.onUpdateNotificationSuccess(response);
                if(response != null && response.getStatus() != null) {
                    int respCode = response.getStatus().getCode();

                    if (respCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                        IxsanexCache.getInstance().setNotificationDatas(IxsanexCache.getInstance().getNotificationDatas());
                        NotificationController.this.onUpdateNotificationSuccess();
                    }

                    else if (respCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE)
                        NotificationController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title),
                                activity.getString(R.string.dialog_session_expired_content)),
                                activity.getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        // Logout waits for the dialog button, so the user sees the
                                        // expiry message before the session is dropped.
                                        GeneralUtil.getInstance().doLogOut(activity);
                                    }
                                });

                    else {
                        IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                        NotificationController.this.showErrorDialog(
                                new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                        activity.getString(R.string.dialog_server_request_failed_content)),
                                activity.getString(R.string.ok), null);
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String errorContent) {
                super.onServerRequestFailed(errorInfo, errorContent);
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                // The manager's error info and content go straight to the dialog hook, with no
                // listener, so dismissing it does nothing more.
                NotificationController.this.showErrorDialog(errorInfo, errorContent,null);
            }
        };
    }

    // general-function
    public boolean checkNotification(NotificationType notificationType) {
        // Starts false and stays false for any type not handled by the switch.
        boolean hasPermission = false;
        // Collects only permissions not yet granted, so the system request asks just for the
        // missing ones.
        List<String> permsToRequest = new ArrayList<>();
        int readPhoneStatePermission;
        int readContactsPermission;
        int readSMSPermission;
        int receiveSMSPermission;
        int readCallLogPermission;
        String settings;

        switch (notificationType){
            case Phone:
                readPhoneStatePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
                readContactsPermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS);

                if(readPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
                    permsToRequest.add(android.Manifest.permission.READ_PHONE_STATE);

                if(readContactsPermission != PackageManager.PERMISSION_GRANTED)
                    permsToRequest.add(android.Manifest.permission.READ_CONTACTS);

                // READ_CALL_LOG is checked only on API 28 and up; below that, the Phone type needs
                // just two permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    readCallLogPermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CALL_LOG);
                    if(readCallLogPermission != PackageManager.PERMISSION_GRANTED)
                        permsToRequest.add(android.Manifest.permission.READ_CALL_LOG);
                }

                GeneralUtil.log(SettingsFragmentController.class, LOG_TAG, "Perms: "+ permsToRequest.size());

                // Example: on API 28 with only READ_CONTACTS granted, the list holds
                // READ_PHONE_STATE and READ_CALL_LOG, a request for those two goes out, and false
                // is returned; the answer comes later through onRequestPermissionsResult.
                if (permsToRequest.size() > 0) {
                    // The overlay hook runs before the system request in both the Phone and SMS
                    // branches.
                    showOverlayPermission();
                    // Request code PERMISSION_PHONE marks the Phone type. onRequestPermissionsResult
                    // treats any other code as SMS, so new codes must be added there too.
                    requestPermissions(permsToRequest.toArray(new String[permsToRequest.size()]), AppConstant.PERMISSION_PHONE);
                    hasPermission = false;
                } else
                    hasPermission = true;

                break;
            // SMS needs READ_SMS, RECEIVE_SMS and READ_CONTACTS on every API level.
            case SMS:
                readSMSPermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_SMS);
                receiveSMSPermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.RECEIVE_SMS);
                readContactsPermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS);


                if(readSMSPermission != PackageManager.PERMISSION_GRANTED)
                    permsToRequest.add(android.Manifest.permission.READ_SMS);

                if(receiveSMSPermission != PackageManager.PERMISSION_GRANTED)
                    permsToRequest.add(android.Manifest.permission.RECEIVE_SMS);

                if(readContactsPermission != PackageManager.PERMISSION_GRANTED)
                    permsToRequest.add(android.Manifest.permission.READ_CONTACTS);

                GeneralUtil.log(SettingsFragmentController.class, LOG_TAG, "Perms: "+ permsToRequest.size());

                if (permsToRequest.size() > 0) {
                    showOverlayPermission();
                    requestPermissions(permsToRequest.toArray(new String[permsToRequest.size()]), AppConstant.PERMISSION_SMS);
                    hasPermission = false;
                } else
                    hasPermission = true;

                break;
            // All app-notification types share one test: access counts as granted when the
            // system's enabled-listener string contains this package name.
            case Whatsapp:
            case Email:
            case QQ:
            case WeChat:
            case LINE:
                settings = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
                if ((settings != null) && (settings.contains(activity.getPackageName())))
                    hasPermission = true;
                else {
                    // Clears the cache's app-resume flag before leaving for the system screen; the
                    // choice made there is not read here, so false is returned and only a later
                    // call sees the new state.
                    IxsanexCache.getInstance().setAppResume(false);
                    hasPermission = false;
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    // NEW_TASK opens the settings screen in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
        }

        return hasPermission;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An empty result array does nothing: no cache change and no upload.
        if(grantResults.length > 0){
            int readPhoneStatePermission = 0;
            // Counts granted entries that are one of the five notification permissions; a grant
            // for any other permission is not counted.
            for(int x = 0; x < grantResults.length; x++){
                GeneralUtil.log(SettingsFragmentController.class, LOG_TAG, "grantResult: "+  grantResults[x] +", perm: "+ permissions[x]);
                if ((grantResults[x] == PackageManager.PERMISSION_GRANTED) && (permissions[x].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) ||
                        permissions[x].equalsIgnoreCase(Manifest.permission.READ_CONTACTS) || permissions[x].equalsIgnoreCase(Manifest.permission.READ_SMS) ||
                        permissions[x].equalsIgnoreCase(Manifest.permission.RECEIVE_SMS) || permissions[x].equalsIgnoreCase(Manifest.permission.READ_CALL_LOG)))
                    readPhoneStatePermission++;
            }

            // The entry is turned on only when every returned permission was granted; for example,
            // an SMS request for READ_SMS and RECEIVE_SMS answered granted and denied counts 1
            // against 2, so SMS stays off, yet the upload below still runs.
            if(readPhoneStatePermission == permissions.length){
                if(requestCode == AppConstant.PERMISSION_PHONE)
                    IxsanexCache.getInstance().updateNotificationToList(NotificationType.Phone.ordinal(), 1);
                else
                    IxsanexCache.getInstance().updateNotificationToList(NotificationType.SMS.ordinal(), 1);
            }

            // Uploads the whole cached notification list whether or not an entry changed; when
            // offline, only the no-network hook runs and nothing is queued for later.
            if(GeneralUtil.getInstance().isOnline(activity)) {
                showLoadingIndicator();
                userDataManager.doUpdateNotifications(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getNotificationDatas());
            } else
                showNoNetwork();

        }
    }

    /*
        Server provider
     */
    public void doUpdateNotifications(String sessionToken, List<NotificationData> notificationDatas){
        // Token and list are read from the cache at call time; the reply arrives in the overrides
        // built in the constructor.
        userDataManager.doUpdateNotifications(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getNotificationDatas());
    }

    //Session-function
    public void onUpdateNotificationSuccess(){}

    // General-functions
    public void showLoadingIndicator() {}
    /**
     * These hooks are empty here; the host overrides them, and requestPermissions must return its
     * result to onRequestPermissionsResult with the same request code, which selects Phone or SMS.
     */
    public void hideLoadingIndicator() {}
    public void showErrorDialog(ErrorInfo ei, String buttonName, DialogSingleButtonListener dsbl) {}
    public void requestPermissions(String[] permissions, int requestCode){}
    public void showOverlayPermission(){}
    public void showNoNetwork(){}
}
