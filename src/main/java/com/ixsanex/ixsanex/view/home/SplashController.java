/*
 * Drives the app's launch sequence: it runs data migrations based on the stored app version, asks
 * the server for settings updates, registers the push token, reads notification extras and then
 * picks the next screen. The constructor builds three server managers as anonymous subclasses.
 * Their callbacks write results to IxsanexPreferenceManager, and the settings callback then calls
 * either showVersionControl or loadSplashScreen. doOnAppLaunch starts the chain, and validateNext
 * is what a subclass calls to leave the splash. The navigation and dialog methods are empty hooks
 * that the subclass in SplashScreen fills in; handleNotification runs separately and only stores a
 * JSON payload.
 */
package com.ixsanex.ixsanex.view.home;

import ixsanex.app.base.dao.AnnouncementDAO;
import ixsanex.app.base.dao.manager.AggregateHelper;
import ixsanex.app.base.model.AnnouncementData;
import ixsanex.app.base.model.AppVersion;
import ixsanex.app.base.server.AsyncDownloader;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.SettingsManager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.messaging.ActionType;
import com.ixsanex.ixsanex.messaging.NotificationHelper;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.MarshmallowHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashController {
    /**
     * Created once in the constructor. updateDeviceInfo uses it to register the push token, and
     * its onRegisterDevice callback records the outcome in preferences.
     */
    private AuthenticationManager authenticationManager;
    /**
     * Its update callback decides whether the launch flow goes on to loadSplashScreen or stops at
     * the version dialog.
     */
    private SettingsManager settingsManager;
    /**
     * Used only by validateNext, to request the latest firmware for the current tracker.
     */
    private DeviceManager deviceManager;

    /**
     * Held for the controller's lifetime and read by the manager callbacks for system services,
     * permissions and downloads.
     */
    private FragmentActivity activity;

    /**
     * All three managers are built here so that doOnAppLaunch and validateNext can use them at
     * once; none of the init methods sends a request.
     */
    public SplashController(FragmentActivity activity) {
        this.activity = activity;
        initSettingsManager();
        initAuthenticationManager();
        initDeviceManager();
    }

    private void initDeviceManager() {
        // The overridden callbacks run when the firmware-version request issued by validateNext
        // returns.
        deviceManager = new DeviceManager("https://live.service.example/api") {
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String jsonString) {
                super.onServerRequestFailed(errorInfo, jsonString);
            }

            @Override
            public void onGetLatestFirmwareVersions(GeneralResponse versionresponse) {
                // Only the first list entry is used, and only when the status code is success and
                // the list is non-empty; any other response is ignored with no call to a view
                // hook.
                if (versionresponse != null && versionresponse.getStatus() != null ) {
                    List<GeneralResponse.firmwareVersionUpdates> firmwareVersionUpdates = versionresponse.getFirmwareVersionUpdates();
                    if (versionresponse.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS && firmwareVersionUpdates != null && firmwareVersionUpdates.size() > 0) {
                        GeneralResponse.firmwareVersionUpdates firmwareVersionUpdate = firmwareVersionUpdates.get(0);

                        String check_version = firmwareVersionUpdate.getFirmwareVersion();
                        int compare = firmwareVersionUpdate.getFirmwareVersion().compareTo(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew());
                        Logger.info(SplashController.class, "version: " + check_version + ", " + compare);

                        // compareTo is used only as an equality test against the stored version
                        // string, so any difference triggers a download. For example, server 1.4
                        // against stored 1.3 gives a non-zero result, so the downloaded flag is
                        // cleared and 1.4 is stored before the download starts.
                        if(firmwareVersionUpdate.getFirmwareVersion().compareTo(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew()) != 0) //if not same , download firmware
                        {
                            // The flag is cleared before the new version is stored. Unless
                            // something sets the flag again, the next launch with the same server
                            // version takes the retry branch below.
                            IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(false);
                            IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew(firmwareVersionUpdate.getFirmwareVersion());
                            // On API 23 and above, the download starts only when the
                            // storage-permission helper returns true; otherwise nothing is
                            // downloaded in this call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (MarshmallowHelper.getInstance().requestExternalStoragePerms(activity)) {
                                    // The current tracker's product code is the download argument,
                                    // so a current tracker must be cached by this point.
                                    new AsyncDownloader(activity).execute(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                                }
                            } else {
                                new AsyncDownloader(activity).execute(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                            }
                        }
                        else
                        {
                            // The version matches the stored one but is not marked downloaded, so
                            // the download is tried again under the same permission rule.
                            if (!IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew(firmwareVersionUpdate.getFirmwareVersion());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (MarshmallowHelper.getInstance().requestExternalStoragePerms(activity)) {
                                        new AsyncDownloader(activity).execute(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                                    }
                                } else {
                                    new AsyncDownloader(activity).execute(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                                }
                            }
                            else //already have latest firmware
                            {
                                // The version is already stored and downloaded, so this write
                                // leaves the stored value as it was.
                                IxsanexPreferenceManager.getInstance().setFirmwareUpdateNew(firmwareVersionUpdate.getFirmwareVersion());
                            }
                        }
                    }
                }
            }
        };
    }

    private void initAuthenticationManager() {
        // The callback below handles the reply to the doRegisterDevice calls made in
        // updateDeviceInfo.
        authenticationManager = new AuthenticationManager("https://live.service.example/api") {
            @Override
            public void onRegisterDevice(GeneralResponse registerDevice) {
                if (registerDevice != null && registerDevice.getStatus() != null) {
                    Status status = registerDevice.getStatus();
                    int statuscode = status.getCode();
                    String title = status.getTitle();
                    String message = status.getMessage();
                    // A duplicate-device code counts as success, so registering an already known
                    // device still stores the id and marks the token as sent.
                    if (statuscode == CommonConstants.RESPONSE_CODE_SUCCESS || statuscode == CommonConstants.RESPONSE_CODE_DEVICE_DUPLICATE) {
                        // The stored device id is the platform ANDROID_ID, not a value taken from
                        // the response.
                        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        IxsanexPreferenceManager.getInstance().setUserDeviceId(android_id);
                        IxsanexPreferenceManager.getInstance().setDeviceTokenSentToServer(true);
                    } else {
                        // Clearing the id makes the next updateDeviceInfo call pass false as the
                        // first argument to doRegisterDevice again.
                        IxsanexPreferenceManager.getInstance().setUserDeviceId("");
                        Logger.info(HomeGuestController.class, "RegisterDevice Failed: " + title + ", " + message);
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String jsonString) {
                // Only the base handling runs; a failed registration does not affect navigation.
                super.onServerRequestFailed(errorInfo, jsonString);
            }
        };
    }

    private void initSettingsManager() {
        // Its success callback is the normal way the splash moves on: every path that does not
        // show the version dialog ends in loadSplashScreen.
        settingsManager = new SettingsManager("https://live.service.example/api") {
            @Override
            public void onGetUpdatesSuccess(GeneralResponse updatesSuccess) {
                if (updatesSuccess != null && updatesSuccess.getStatus() != null) {
                    if (updatesSuccess.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        // Announcements are handled separately from the version check. The
                        // latest-update marker goes to preferences, and the whole list is passed
                        // to AnnouncementDAO.processConflictingAnnouncements.
                        if (updatesSuccess.getAnnouncement() != null) {
                            String latestUpdate = updatesSuccess.getAnnouncement().getLatestUpdate();
                            Logger.info(SplashController.class, "latestUpdate announcement: " + latestUpdate);
                            IxsanexPreferenceManager.getInstance().setAnnouncementLatestUpdate(latestUpdate);

                            List<AnnouncementData> announcements = updatesSuccess.getAnnouncement().getAnnouncements();
                            int totalAnn = announcements.size();
                            Logger.info(SplashController.class, "announcements: " + totalAnn);
                            AnnouncementDAO annDAO = new AnnouncementDAO();
                            annDAO.processConflictingAnnouncements(announcements);
                        }

                        if (updatesSuccess.getAppVersion() != null) {
                            // A status ordinal above VersionStatus.Latest means the installed
                            // version is behind. The dialog is then shown and loadSplashScreen is
                            // not called, so leaving the splash from here depends on that dialog.
                            if (updatesSuccess.getAppVersion().getCurrent().getStatus() > AppVersion.VersionStatus.Latest.ordinal()){
                                int appStatus = updatesSuccess.getAppVersion().getCurrent().getStatus();
                                String appVersion = updatesSuccess.getAppVersion().getLatest().getVersionName();
                                String appDescription;
                                // English text is chosen for every locale except Chinese.
                                if (!GeneralUtil.isChineseLocale()) {
                                    appDescription = updatesSuccess.getAppVersion().getLatest().getVersionContent().getContentEN();
                                } else {
                                    appDescription = updatesSuccess.getAppVersion().getLatest().getVersionContent().getContentZH();
                                }
                                showVersionControl(appStatus, appVersion, appDescription);
                            } else {
                                loadSplashScreen();
                            }
                        } else {
                            loadSplashScreen();
                        }
                    } else {
                        loadSplashScreen();
                    }
                } else {
                    loadSplashScreen();
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String jsonString) {
                super.onServerRequestFailed(errorInfo, jsonString);
                // A failed update request still moves the splash on, so navigation continues
                // without update information.
                loadSplashScreen();
            }
        };
    }

    /**
     * Fetches the Firebase instance-id token and registers the device with it. On success, the
     * first argument to doRegisterDevice is false when the stored device id is empty and true
     * otherwise. On failure, the call passes false and a null token.
     */
    private void updateDeviceInfo(){
        IxsanexPreferenceManager.getInstance().getDeviceTokenSentToServer();
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                String newToken;
                newToken = instanceIdResult.getToken();
                Logger.info(AuthenticationManager.class, "Check notif token: " + newToken);

                String deviceId = IxsanexPreferenceManager.getInstance().getUserDeviceId();
                Logger.info(HomeGuestController.class, "DEVICE_ID: "+ deviceId);
                // An empty id is the value onRegisterDevice stores after a rejected registration.
                if (deviceId.equals("")) //device not registered yet
                {
                    authenticationManager.doRegisterDevice(false, newToken);
                } else {
                    authenticationManager.doRegisterDevice(true, newToken);
                }
            }
        });

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        String message = e.getMessage();
                        Logger.info(AuthenticationManager.class, "Firebase fail: " + message);
                        authenticationManager.doRegisterDevice(false, null);
                    }
                });

    }

    /**
     * Compares the last app version saved in preferences with the installed versionName and runs
     * the matching one-time migrations through AggregateHelper. Unless an error dialog was shown,
     * it then starts the update request and token registration when online, or goes straight to
     * loadSplashScreen when offline. It relies on the managers built in the constructor.
     */
    public void doOnAppLaunch() {
        String appVersion = IxsanexPreferenceManager.getInstance().getLastAppVersion();
        Logger.info(SplashScreen.class, " --------- doOnApplaunch ----------- appversion: " + appVersion);

        String lastestVersion = "";
        boolean openDialog = false;

        try {
            // If the package lookup fails, lastestVersion stays empty, and that empty value is
            // what gets saved as the last app version below.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            lastestVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.info(SplashScreen.class, " --------- doOnApplaunch ----------- version: " + lastestVersion + ", " + openDialog);

        // Only the invalid-data check clears this flag. When it is false, no update request or
        // splash load is started, and the flow continues only through the error dialog.
        boolean viewReady = true;
        AggregateHelper aggregateHelper = new AggregateHelper();

        // With no stored version, this branch stores 2.13.6 and runs the populate steps only if
        // that comparison is negative. It ends by saving the installed version, so the next launch
        // takes the else branch.
        if (appVersion == null || appVersion.equals("")) {
            Logger.info(SplashController.class, "--------- doOnApplaunch call in backward ----------- :");
            //backward
            IxsanexPreferenceManager.getInstance().setLastAppVersion("2.13.6");
            if (GeneralUtil.compareVersion("2.13.6", "2.1.0") < 0) {
                Logger.info(SplashController.class, " ========= called =========");
                aggregateHelper.populateFitnessAggregates();
                aggregateHelper.populateWorkoutAggregates();
                aggregateHelper.populateRestHRAggregates();
                aggregateHelper.populatePhysicalHistoryAggregates();
            }

            IxsanexPreferenceManager.getInstance().setLastAppVersion(lastestVersion); //update new version after going backward and current version upgrade
        } else {   //latest
            // Any version below 2.10.4 gets the invalid-data check; the migration branches after
            // it are tested in order and the first match wins.
            if (GeneralUtil.compareVersion(appVersion, "2.10.4") < 0) {  // to display error message if invalid AggregateData exist
                // A true result leads to the error dialog; the SplashScreen override of
                // showErrorDialog logs the user out from its button.
                boolean ready = aggregateHelper.checkHasInvalidAggHRData();
                if (ready) {
                    viewReady = false;
                    ErrorInfo errorInfo = new ErrorInfo(activity.getString(R.string.dialog_unexpected_error_title), activity.getString(R.string.dialog_unexpected_error_content));
                    showErrorDialog(errorInfo, activity.getString(R.string.ok));
                }

                // The saved version is updated for every version in this range, whether or not
                // invalid data was found. The chain below still works on the old value held in
                // appVersion.
                IxsanexPreferenceManager.getInstance().setLastAppVersion(lastestVersion);
            }
            // The chain reads the local appVersion, not the value just saved, so an old version
            // still gets its migration in this launch. A version below 2.0.4 runs only the workout
            // and resting-HR steps, and that branch saves no version itself.
            if (GeneralUtil.compareVersion(appVersion, "2.0.4") < 0) {  //current version upgrade
                aggregateHelper.processAggWorkoutData();
                aggregateHelper.reCalcAggRHRData();
            } else if (GeneralUtil.compareVersion(appVersion, "2.1.0") < 0) {
                aggregateHelper.populateFitnessAggregates();
                aggregateHelper.populateWorkoutAggregates();
                aggregateHelper.populateRestHRAggregates();
                aggregateHelper.populatePhysicalHistoryAggregates();
                IxsanexPreferenceManager.getInstance().setLastAppVersion(lastestVersion);
            } else if (GeneralUtil.compareVersion(appVersion, "2.1.1") < 0) {
                aggregateHelper.convertWeightDataDate();
                IxsanexPreferenceManager.getInstance().setLastAppVersion(lastestVersion);
            } else if (GeneralUtil.compareVersion(appVersion, "2.10.3") < 0) {
                GeneralUtil.isLastSyncFutureDate();
                IxsanexPreferenceManager.getInstance().setLastAppVersion(lastestVersion);
            }
        }

        if (viewReady) {
            // An offline launch skips both the settings update and token registration and moves on
            // after the splash delay.
            if (GeneralUtil.getInstance().isOnline(activity)) {
                // doGetUpdates drives navigation through its callback, while updateDeviceInfo runs
                // alongside and does not affect navigation.
                settingsManager.doGetUpdates();
                updateDeviceInfo();
            } else {
                loadSplashScreen();
            }
        }
    }

    /**
     * Called when the splash delay ends; it chooses the home screen from the logged-in state. A
     * logged-in user with trackers also triggers a firmware request when the current tracker's
     * product supports OTA and the device is online. Navigation does not wait for that reply,
     * which onGetLatestFirmwareVersions handles later.
     */
    public void validateNext() {


        // Any positive logged-in state counts as logged in; zero or below goes to the guest home.
        if (IxsanexPreferenceManager.getInstance().getLoggedInState() > 0) {//going to FS
            if (!IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                goHomeMemberActivity();
            } else {
                if (GeneralUtil.getInstance().supportsOTA(IxsanexCache.getInstance().getCurrentTracker().getProductCode()) && GeneralUtil.getInstance().isOnline(activity))
                    deviceManager.doGetLatestFirmwareVersions(IxsanexCache.getInstance().getCurrentTracker().getProductCode());
                goHomeMemberActivity();
            }
        } else {//going to HG
            goHomeGuestActivity();
        }
    }

    /**
     * Turns the extras of a launching notification intent into a JSON payload stored in
     * preferences, or cancels the app's notifications when the intent is not a valid notification.
     * The action extra must match an ActionType constant name exactly: valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for a missing one.
     */
    public void handleNotification(Intent intent) {
        //Check if getNotification flag has been set
        NotificationHelper helper = new NotificationHelper();

        if (helper.isValidNotification(intent)) {
            Bundle notificationBundle = intent.getExtras();
            //Should be a valid Action Type
            ActionType actionType = ActionType.valueOf(notificationBundle.getString("action"));
            String actionTypeStr = String.valueOf(actionType);
            Logger.info(SplashController.class, "actionType: " + actionTypeStr);
            // Every payload carries the raw action string and the noti_id extra. The switch adds
            // the keys each action needs, and an action with no case adds nothing more.
            Map <String, Object > TAG_PAYLOAD = new HashMap<>();

            TAG_PAYLOAD.put("action", notificationBundle.getString("action"));
            switch (actionType) {
                case openURL:
                    TAG_PAYLOAD.put("url", notificationBundle.getString("url"));
                    break;
                case redirect:
                    TAG_PAYLOAD.put("redirect", notificationBundle.getString("redirect"));
                    // dialogBody is copied only together with dialogTitle, so a body sent without
                    // a title is dropped.
                    if (notificationBundle.containsKey("dialogTitle")) {
                        String dialogTitle = notificationBundle.getString("dialogTitle");
                        String dialogBody = notificationBundle.getString("dialogBody");
                        TAG_PAYLOAD.put("dialogTitle", dialogTitle);
                        TAG_PAYLOAD.put("dialogBody", dialogBody);
                    }
                    break;
                case challenge:
                    TAG_PAYLOAD.put("challenge", notificationBundle.getString("challenge"));
                    if (notificationBundle.containsKey("dialogTitle")) {
                        String dialogTitle = notificationBundle.getString("dialogTitle");
                        String dialogBody = notificationBundle.getString("dialogBody");
                        TAG_PAYLOAD.put("dialogTitle", dialogTitle);
                        TAG_PAYLOAD.put("dialogBody", dialogBody);
                    }
                    if (notificationBundle.containsKey("redirect")) {
                        // For challenges, redirect and challengeID are stored as Integers, unlike
                        // the string redirect of the redirect action. A non-numeric value makes
                        // Integer.parseInt throw NumberFormatException.
                        TAG_PAYLOAD.put("redirect", Integer.parseInt(notificationBundle.getString("redirect")));
                    }
                    if (notificationBundle.containsKey("challengeID")) {
                        TAG_PAYLOAD.put("challengeID", Integer.parseInt(notificationBundle.getString("challengeID")));
                    }
                    break;
                case editChallenge:
                    TAG_PAYLOAD.put("editChallenge", notificationBundle.getString("editChallenge"));
                    if (notificationBundle.containsKey("challengeID")) {
                        TAG_PAYLOAD.put("challengeID", Integer.parseInt(notificationBundle.getString("challengeID")));
                    }
                    if (notificationBundle.containsKey("dialogTitle")) {
                        String dialogTitle = notificationBundle.getString("dialogTitle");
                        String dialogBody = notificationBundle.getString("dialogBody");
                        TAG_PAYLOAD.put("dialogTitle", dialogTitle);
                        TAG_PAYLOAD.put("dialogBody", dialogBody);
                    }
                    break;
                case cryptoWallet:
                    TAG_PAYLOAD.put("cryptoWallet", notificationBundle.getString("cryptoWallet"));
                    if (notificationBundle.containsKey("dialogTitle")) {
                        String dialogTitle = notificationBundle.getString("dialogTitle");
                        String dialogBody = notificationBundle.getString("dialogBody");
                        TAG_PAYLOAD.put("dialogTitle", dialogTitle);
                        TAG_PAYLOAD.put("dialogBody", dialogBody);
                    }
                    break;
                case suspendUser:
                    TAG_PAYLOAD.put("suspendUser", notificationBundle.getString("suspendUser"));
                    break;
                case unSuspendUser:
                    TAG_PAYLOAD.put("unsuspendUser", notificationBundle.getString("unsuspendUser"));
                    break;
                case requestUnpairDevice:
                    // These values are read with get, not getString, so they keep their original
                    // extra type until Gson serializes them.
                    TAG_PAYLOAD.put("TAG_PAYLOAD", notificationBundle.get("unpairRequest"));
                    TAG_PAYLOAD.put("pushNotificationID", notificationBundle.get("pushNotificationID"));
                    break;
                case onboardingUserHls:
                    TAG_PAYLOAD.put("onboardingUserHls", notificationBundle.getString("onboardingUserHls"));
                    if (notificationBundle.containsKey("dialogTitle")) {
                        String dialogTitle = notificationBundle.getString("dialogTitle");
                        String dialogBody = notificationBundle.getString("dialogBody");
                        TAG_PAYLOAD.put("dialogTitle", dialogTitle);
                        TAG_PAYLOAD.put("dialogBody", dialogBody);
                    }
                    break;
            }

            // noti_id is added for every action, read with get so any extra type is kept.
            TAG_PAYLOAD.put("noti_id", notificationBundle.get("noti_id"));

            // The whole map is stored as one JSON string.
            String payload = GsonHelper.getInstance().toJson(TAG_PAYLOAD);
            IxsanexPreferenceManager.getInstance().setPushNotifPayload(payload);
        } else {
            //Cancel notification
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // An intent that is not a valid notification clears all notifications this app has
            // posted.
            notificationManager.cancelAll();
        }
    }

    /**
     * The hooks below do nothing in this class and are filled in by the SplashScreen subclass. On
     * a plain SplashController the launch flow stops wherever they are called.
     */
    public void loadSplashScreen()
    {

    }

    public void goInitialWeigh()
    {

    }

    public void goHomeGuestActivity()
    {

    }

    public void goHomeMemberActivity()
    {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String backGround)
    {

    }

    public void showNoNetworkDialog() {

    }

    public void showVersionControl(int appStatus, String appVersion, String appDescription) {

    }
}
