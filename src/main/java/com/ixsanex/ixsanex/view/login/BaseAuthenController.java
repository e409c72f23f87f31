/*
 * Runs the login flow for the app and turns the server's answer into local state. doLogin first
 * checks that a device ID is stored, and starts device registration instead of logging in when it
 * is not. The AuthenticationManager subclass built in initAuthenManager sends each server callback
 * to handleLoginResponse, handleLoginError or one of the empty hook methods, which a subclass
 * overrides to show dialogs or move on. handleLoginResponse saves what it needs from the cache,
 * clears old data when the user changes, rebuilds the cache and then starts AsyncLoginProcessor.
 * That task writes each data list through its DAO, starts resource and wallet syncs, and ends with
 * onLoggedinSuccess.
 */
package com.ixsanex.ixsanex.view.login;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggIntensityMinsDataDAO;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.AggVo2MaxDataDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.RestHeartRateDAO;
import ixsanex.app.base.dao.SleepDAO;
import ixsanex.app.base.dao.Vo2MaxDataDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.dao.manager.Vo2MaxClassificationManager;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.server.IxsanexResourceManager;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.ConfigFeatureManager;
import ixsanex.app.base.server.CryptoManager;
import ixsanex.app.base.server.DataCallback;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.HLSCallback;
import ixsanex.app.base.server.HLSServerManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.HLSJsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.home.HomeGuestController;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BaseAuthenController {

    /**
     * Used for string resources, the package manager, the content resolver and as the argument to
     * the wallet and classification helpers.
     */
    private Context context;
    /**
     * Set by each handleLoginResponse call and read later by the resource manager's callback,
     * which runs after the async resource request returns.
     */
    private boolean isNewUser;
    /**
     * Null until initAuthenManager runs; the constructor calls it, so doLogin and updateDeviceInfo
     * can use it right after construction.
     */
    public AuthenticationManager authenticationManager;
    /**
     * Built together with authenticationManager; its enableKIKWallet result decides whether the
     * wallet is removed and whether wallet updates are fetched.
     */
    private ConfigFeatureManager featureManager;

    // region public functions

    public BaseAuthenController(Context context) {

        this.context = context;
        String url = "https://live.fitness.example/api";
        // Both managers are built here against the same base URL, so every login, registration and
        // reset request goes through the callbacks defined below.
        initAuthenManager(context, url);

    }

    /**
     * Each call replaces both managers, so callbacks already pending on an older
     * AuthenticationManager still run its own overrides, which share this controller's state.
     */
    public void initAuthenManager(Context context, String url) {

        //set KIK-specific feature
        featureManager = new ConfigFeatureManager(url);

        //init authen manager (login & register device)
        authenticationManager = new AuthenticationManager(url) {
            @Override
            public void onLoginSuccess(GeneralResponse response) {

                // A missing response or status cannot be mapped to a code, so it gets the generic
                // failed-request dialog and not handleLoginError.
                if ((response != null) && (response.getStatus() != null)) {

                    int status = response.getStatus().getCode();

                    // Only the success code reaches handleLoginResponse; every other code,
                    // including unknown ones, goes to handleLoginError, which falls back to the
                    // failed-request texts.
                    if (status == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        handleLoginResponse(response);

                    } else {
                        handleLoginError(status);
                    }

                } else {

                    ErrorInfo errorInfo = new ErrorInfo(
                            context.getString(R.string.dialog_server_request_failed_title),
                            context.getString(R.string.dialog_server_request_failed_content));

                    showErrorDialog(errorInfo, context.getString(R.string.ok));
                }
            }

            @Override
            public void onRegisterDevice(GeneralResponse response) {

                // Like the other callbacks, a missing response or status is shown as a failed request.
                if ((response == null) || (response.getStatus() == null)) {
                    ErrorInfo errorInfo = new ErrorInfo(
                            context.getString(R.string.dialog_server_request_failed_title),
                            context.getString(R.string.dialog_server_request_failed_content));

                    showErrorDialog(errorInfo, context.getString(R.string.ok));
                    return;
                }
                // At this point both the response and its status are non-null, because of the
                // early return above.
                com.ixsanex.ixsanex.server.model.Status status = response.getStatus();

                int code = status.getCode();
                String message = status.getTitle();
                String messageDetail = status.getMessage();

                // 0: success, 3: device already registered
                if (code == CommonConstants.RESPONSE_CODE_SUCCESS || code == CommonConstants.RESPONSE_CODE_DEVICE_DUPLICATE) {

                    // Get DEVICE_ID from Settings.Secure
                    String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // doLogin treats an empty stored ID as "not registered", so storing the
                    // Android ID here lets the next doLogin send the login request. A duplicate
                    // registration counts as registered too.
                    IxsanexPreferenceManager.getInstance().setUserDeviceId(deviceID);
                    IxsanexPreferenceManager.getInstance().setDeviceTokenSentToServer(true);

                    // Registration does not start the login by itself; whatever the subclass does
                    // in this hook decides whether doLogin is called again.
                    onRegisterDeviceSuccess();

                } else {

                    // Clearing the ID makes the next doLogin go through updateDeviceInfo again,
                    // not straight to the login request.
                    IxsanexPreferenceManager.getInstance().setUserDeviceId("");
                    Logger.info(HomeGuestController.class,"RegisterDevice Failed: " + message + ", " + messageDetail);
                    // Registration errors reuse the login error mapping, so for example a
                    // device-not-found code shows the device-not-registered dialog.
                    handleLoginError(code);

                }
            }

            @Override
            public void onResetPassword(GeneralResponse response) {

                if ((response != null) && (response.getStatus() != null)) {

                    int status = response.getStatus().getCode();

                    if (status == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        // Success has no dialog here; the subclass hook decides what to show.
                        onResetPasswordSuccess();

                    } else {

                        // This code goes to the onResetPasswordFB hook with its own texts; the
                        // user-not-found code and all other codes use showErrorDialog.
                        if (status == CommonConstants.RESPONSE_CODE_CHANGE_PASSWORD_FAILED) {

                            ErrorInfo errorInfo = new ErrorInfo(
                                    context.getString(R.string.reset_pwd_fb_failed_title),
                                    context.getString(R.string.reset_pwd_fb_failed_content));

                            onResetPasswordFB(errorInfo, context.getString(R.string.ok));

                        } else if (status == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND) {
                            ErrorInfo errorInfo = new ErrorInfo(
                                    context.getString(R.string.server_invalid_user_title),
                                    context.getString(R.string.server_invalid_user_content));

                            showErrorDialog(errorInfo, context.getString(R.string.ok));
                        } else {
                            ErrorInfo errorInfo = new ErrorInfo(
                                    context.getString(R.string.dialog_server_request_failed_title),
                                    context.getString(R.string.dialog_server_request_failed_content));

                            showErrorDialog(errorInfo, context.getString(R.string.ok));
                        }
                    }
                } else {
                    ErrorInfo errorInfo = new ErrorInfo(
                            context.getString(R.string.dialog_server_request_failed_title),
                            context.getString(R.string.dialog_server_request_failed_content));

                    showErrorDialog(errorInfo, context.getString(R.string.ok));
                }

            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonTitle) {
                // Transport-level failures arrive with their texts already built, so they are
                // passed straight to the dialog hook.
                showErrorDialog(errorInfo, buttonTitle);
            }
        };
    }

    /**
     * A new manager is created on every call; it is started from AsyncLoginProcessor after the
     * server data has been written, so the user's language is already in the cache.
     */
    private void initIxsanexResourceManager() {

        IxsanexResourceManager ixsanexResourceManager = new IxsanexResourceManager("https://live.fitness.example/api") {
            @Override
            protected void onRequestSuccess(String requestId, GeneralResponse response) {
                // The base handling runs before the resource rows are inserted and the wallet is
                // cleared.
                super.onRequestSuccess(requestId, response);

                // When the response has no resource payload, nothing is inserted and the wallet
                // step below still runs.
                if (response.getIxsanexResourcePayload() != null) {
                    List resourceDatas =  response.getIxsanexResourcePayload().getmIxsanexResourceData();
                    new IxsanexResourceDAO().insertMultipleResourceData(resourceDatas);
                }

                //clear wallet for a new user
                if (isNewUser && featureManager.enableKIKWallet()) {
                    CryptoWalletController walletController = new CryptoWalletController(context);
                    walletController.initWalletSDK();
                    walletController.removeWallet();
                }
            }
        };

        //prepare resource request
        String language = IxsanexCache.getInstance().getIxsanexUser().getPreferredLanguage();
        // For a returning user this is 0, because handleLoginResponse resets it in the same-email
        // branch before the request is made.
        long lastLoginTime = IxsanexPreferenceManager.getInstance().getResourceLastUpdateTime();
        ixsanexResourceManager.retrieveResourceData(context, language, lastLoginTime);
    }

    // trigger login API
    public void doLogin(boolean isFbUser, String email, String password) {

        // Check if device registered
        if (IxsanexPreferenceManager.getInstance().getUserDeviceId().equals("")) {
            updateDeviceInfo();
            return;
        }

        // The last sync date is looked up per email and sent with either login request.
        String lastSyncDate = GeneralUtil.getLastSyncDate(email);

        // call auth manager
        if (!isFbUser) {
            // The password-based login and the FB login take the same three arguments; which one
            // is used depends only on isFbUser.
            authenticationManager.doNormalLogIn(email, password, lastSyncDate);
        } else {
            authenticationManager.doFacebookLogin(email, password, lastSyncDate);
        }
    }

    // update kik wallet
    private void initCryptoWalletManager() {

        String url = "https://live.fitness.example/api";

        CryptoManager cryptoManager = new CryptoManager(url) {
            @Override
            public void onGetUpdatesSuccess(GeneralResponse response) {
                // The base class handles the response first; the wallet fields are then copied
                // into preferences.
                super.onGetUpdatesSuccess(response);

                //save wallet object
                if (response.getWallet() != null) {
                    IxsanexPreferenceManager.getInstance().setWalletAddress(response.getWallet().getWalletAddress());
                    IxsanexPreferenceManager.getInstance().setLastBackupDate(response.getWallet().getLastBackupDate());
                    IxsanexPreferenceManager.getInstance().setPaperKeyRemoved(response.getWallet().isPaperKeyRemoved());
                    IxsanexPreferenceManager.getInstance().setLockAuthentication(response.getWallet().isUserAuthentication());
                }
            }
        };

        String token = IxsanexPreferenceManager.getInstance().getUserSessionToken();
        Integer userId = IxsanexCache.getInstance().getIxsanexUser().getUserID();
        cryptoManager.doGetWalletUpdates(token, userId);
    }

    // manage server response
    public void handleLoginResponse(GeneralResponse generalResponse) {

        IxsanexUser ixsanexUser = generalResponse.getAppUser();
        String checkCorp = String.valueOf(IxsanexCache.getInstance().getCorpParticipant());
        Logger.info(BaseAuthenController.class, "check response: " + checkCorp);

        // region hls profile
        String activationKey = IxsanexCache.getInstance().getHLSProfile().getActivationKey();
        String profileID = null;
        String institutionID = null;
        String institutionName = null;
        // A null or empty activation key leaves the profile ID and institution values null, so a
        // later restore copies nulls.
        if (activationKey != null && !activationKey.equalsIgnoreCase("")) {
            profileID = IxsanexCache.getInstance().getHLSProfile().getProfileID();
            institutionID = IxsanexCache.getInstance().getHLSProfile().getInstitutionID();
            institutionName = IxsanexCache.getInstance().getHLSProfile().getInstitutionName();
        }
        // endregion

        // region retaining corporate flag
        Boolean isCorp = null;
        // Saved so the corporate branch below can still run after clearAllData. A null flag means
        // the account type is left as it was.
        if (IxsanexCache.getInstance().getCorpParticipant() != null) {
            isCorp = IxsanexCache.getInstance().getCorpParticipant();
        }
        // endregion

        String macAddress = null;
        String lastSyncDate = null;
        String scaleLastSyncDate = null;
        // Reset on every call, so a returning user's login clears a true value left by an earlier
        // new-user login.
        this.isNewUser = false;

        // region get mac_address & last sync date for current user
        if (IxsanexCache.getInstance().isFbUser()
                && !ixsanexUser.getEmail().equalsIgnoreCase(IxsanexPreferenceManager.getInstance().getLastUserLogged())) {

            // FB user logged in with a different account than the last one
            GeneralUtil.getInstance().clearAllData();
            // Set again after clearAllData so the cached FB flag is true for this session whatever
            // the clear reset.
            IxsanexCache.getInstance().setFbUser(true);
            this.isNewUser = true;

        } else if (ixsanexUser.getEmail().equalsIgnoreCase(IxsanexPreferenceManager.getInstance().getLastUserLogged())) {

            // user login is same as last access
            if (IxsanexCache.getInstance().getCurrentTracker() != null) {
                macAddress = IxsanexCache.getInstance().getCurrentTracker().getId();
                lastSyncDate = IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate();
                Logger.info(BaseAuthenController.class, "Tracker MacAddress stored: " + macAddress + ", lastSync: " + lastSyncDate);
            }
            if (IxsanexCache.getInstance().getCurrentScale() != null) {
                scaleLastSyncDate = IxsanexCache.getInstance().getCurrentScale().getLastSyncDate();
                Logger.info(BaseAuthenController.class, "Scale lastSync: " + scaleLastSyncDate);
            }
            // Makes the stored FB state in preferences match the cached flag for the returning
            // user.
            if (IxsanexCache.getInstance().isFbUser()) {
                IxsanexPreferenceManager.getInstance().setFBState(true);
                IxsanexCache.getInstance().setFbUser(true);
            } else {
                IxsanexPreferenceManager.getInstance().setFBState(false);
                IxsanexCache.getInstance().setFbUser(false);
            }
            // Resets the resource timestamp read by initIxsanexResourceManager for this login.
            IxsanexPreferenceManager.getInstance().setResourceLastUpdateTime(0L);

        } else {
            // For a different non-FB user, all local data is cleared, and the wallet is removed
            // here when the feature is on.
            GeneralUtil.getInstance().clearAllData();
            this.isNewUser = true;
            if (featureManager.enableKIKWallet()) {
                CryptoWalletController walletController = new CryptoWalletController(context);
                walletController.initWalletSDK();
                walletController.removeWallet();
            }
            IxsanexCache.getInstance().setFbUser(false);
        }
        // endregion

        // region update current app version in preference
        String versionName = "";
        // If the package lookup fails, versionName stays empty and the empty string is stored as
        // the last app version.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        IxsanexPreferenceManager.getInstance().setLastAppVersion(versionName);
        // endregion

        IxsanexCache.getInstance().setSessionToken(generalResponse.getSessionToken());
        // Written after the email comparison above, so the next login compares against this user.
        IxsanexPreferenceManager.getInstance().setLastUserLogged(ixsanexUser.getEmail());
        List<IxsanexDevice> devices = generalResponse.getIxsanexDevices();
        List<AlarmData> alarmDatas = generalResponse.getAlarmList();
        List<NotificationData> notifDatas = generalResponse.getNotifications();
        List<UserOption> userOptions = generalResponse.getUserOptions();
        // Firmware histories are stored from the device list before the list is attached to the
        // user.
        IxsanexCache.getInstance().storeFirmwareHistories(devices);

        // attach devices to user
        ixsanexUser.setIxsanexDevices(devices);
        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
        // The current tracker and scale are rebuilt from the devices just attached. That is why
        // the tracker ID and sync dates saved earlier are written back only after this call.
        IxsanexCache.getInstance().initCurrentDevices();

        // region corporate response
        // enable corporate
        if (isCorp != null) {
            if (isCorp) {
                // If the conversion returns null, the cached user and account type stay as they
                // are, but the participant request below is still made.
                CorporateUser corpUser = IxsanexCache.getInstance().convertIxsanexUserToCorpUser(IxsanexCache.getInstance().getIxsanexUser());

                if (corpUser != null) {
                    IxsanexCache.getInstance().setIxsanexUser(corpUser);
                    IxsanexPreferenceManager.getInstance().setAccountType(AccountType.Corporate);
                }

                // call participant api to store data (individual)
                getUserParticipant();

                Gson gson = new Gson();
                String corpResponse = gson.toJson(IxsanexCache.getInstance().getIxsanexUser());
                Logger.info(BaseAuthenController.class, "check saved corpuser: " + corpResponse);

            } else {
                Logger.info(BaseAuthenController.class, "isCorp false... ");
                IxsanexPreferenceManager.getInstance().setAccountType(AccountType.Normal);
            }
        }
        // endregion

        // region last sync
        List<SyncDate> syncDates = generalResponse.getTrackerLastSyncDate();
        // A null or empty list leaves all stored sync dates unchanged.
        if (syncDates != null && syncDates.size() > 0) {
            storeLastSyncDate(syncDates);
        }
        // endregion

        if (IxsanexCache.getInstance().getCurrentTracker() != null && macAddress != null)
        {
            // The tracker id and last sync date captured before the cache was repopulated are
            // written back here, for a returning user whose tracker was known on this phone. A new
            // user, or a Facebook user switching accounts, keeps the id and sync date the server
            // gave the freshly built tracker.
            IxsanexCache.getInstance().getCurrentTracker().setId(macAddress);
            IxsanexCache.getInstance().getCurrentTracker().setLastSyncDate(lastSyncDate);
        }

        if(IxsanexCache.getInstance().getCurrentScale()!=null && scaleLastSyncDate != null)
        {
            // Same restore for the scale: a returning user keeps the scale's locally stored last
            // sync date, anyone else the one the server gave.
            IxsanexCache.getInstance().getCurrentScale().setLastSyncDate(scaleLastSyncDate);
        }

        IxsanexCache.getInstance().setAlarmDatas(alarmDatas);

        IxsanexCache.getInstance().setNotificationDatas(notifDatas);

        IxsanexCache.getInstance().setUserOptions(userOptions);

        // region create a sessionID for HLS.
        if (ixsanexUser.getHLSUser()) {
            // A new random session ID is made for every HLS login, replacing any earlier one in
            // the cache.
            String sessionID = UUID.randomUUID().toString();
            IxsanexCache.getInstance().setSessionID(sessionID);

            HLSProfile hlsProfile = IxsanexCache.getInstance().getHLSProfile();
            // The profile values saved at the start are written back only when the current profile
            // has no activation key. A profile that still has one is kept as it is.
            if (hlsProfile.getActivationKey() == null)
            {
                hlsProfile.setActivationKey(activationKey);
                hlsProfile.setProfileID(profileID);
                hlsProfile.setInstitutionID(institutionID);
                hlsProfile.setInstitutionName(institutionName);
                IxsanexCache.getInstance().setHLSProfile(hlsProfile);
            }
        }
        // endregion

        // store data from server
        new AsyncLoginProcessor().execute(generalResponse);
    }

    /**
     * Maps a server code to dialog texts. Example: the signup-required code for a non-FB user
     * shows the invalid-user title with the invalid-device content, while an FB user with the same
     * code gets no dialog.
     */
    public void handleLoginError(int errorCode) {

        String title;
        String content;

        String okString = context.getString(R.string.ok);

        if ((errorCode == CommonConstants.RESPONSE_CODE_AUTHENTICATION_FAILURE)
                || (errorCode == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND)) {
            title = context.getString(R.string.server_incorrect_email_title);
            content = context.getString(R.string.server_incorrect_email_content);
        } else if (errorCode == CommonConstants.RESPONSE_CODE_SIGNUP_REQUIRED) {
            title = context.getString(R.string.server_invalid_user_title);
            content = context.getString(R.string.server_invalid_device_content);
        } else if (errorCode == CommonConstants.RESPONSE_CODE_DEVICE_NOT_FOUND) {
            title = context.getString(R.string.dialog_device_not_registered_title);
            content = context.getString(R.string.dialog_device_not_registered_content);
        } else {
            title = context.getString(R.string.dialog_server_request_failed_title);
            content = context.getString(R.string.dialog_server_request_failed_content);
        }

        // user doesn't have account, trigger SIGNUP activity
        if (IxsanexCache.getInstance().isFbUser() && ((errorCode == CommonConstants.RESPONSE_CODE_SIGNUP_REQUIRED) || (errorCode == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND))) {
            // Passing SIGNUP_NONE lets the onLoggedinSuccess override start signup for an FB user
            // the server does not know yet.
            Config.SIGNUP_STATUS SignUpStatus = Config.SIGNUP_STATUS.SIGNUP_NONE;
            onLoggedinSuccess(SignUpStatus);

        } else {
            ErrorInfo errorInfo = new ErrorInfo(title, content);
            showErrorDialog(errorInfo, okString);

        }

    }

    // register device with the notification token
    public void updateDeviceInfo() {

        IxsanexPreferenceManager.getInstance().getDeviceTokenSentToServer();

        // The success and failure listeners are added through two separate getInstanceId calls;
        // whichever outcome occurs calls doRegisterDevice.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                Logger.info(AuthenticationManager.class, "Check notif token received");

                String deviceID = IxsanexPreferenceManager.getInstance().getUserDeviceId();
                Logger.info(LoginController.class, "DEVICE_ID: " + deviceID);

                // Passes false when no device ID is stored yet, and true otherwise.
                if (deviceID.equals("")) {
                    authenticationManager.doRegisterDevice(false, token);
                } else {
                    authenticationManager.doRegisterDevice(true, token);
                }
            }
        });

        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                String message = e.getMessage();
                Logger.info(AuthenticationManager.class, "Firebase fail: " + message);
                // When the token request fails, registration is still attempted, with a null token
                // and true whatever ID is stored.
                authenticationManager.doRegisterDevice(true, null);
            }
        });
    }

    /**
     * Empty here; a subclass overrides it to show progress.
     */
    public void showLoadingIndicator(String title)
    {

    }

    /**
     * Empty here, so every error path in this class shows nothing unless a subclass overrides
     * this.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String buttonTitle)
    {

    }

    /**
     * Called at the end of AsyncLoginProcessor.doInBackground, so it runs on the task's worker
     * thread. It is also called from handleLoginError for the FB signup case, on the caller's
     * thread.
     */
    public void onLoggedinSuccess(Config.SIGNUP_STATUS status)
    {

    }

    /**
     * Called only when a reset-password response has the success code.
     */
    public void onResetPasswordSuccess()
    {

    }

    /**
     * Called after a successful or duplicate registration has stored the device ID and the
     * token-sent flag.
     */
    public void onRegisterDeviceSuccess()
    {

    }

    /**
     * Receives the texts for the change-password-failed code of a reset request.
     */
    public void onResetPasswordFB(ErrorInfo errorInfo, String buttonTitle)
    {

    }

    // endregion

    // region functions

    public class AsyncLoginProcessor extends AsyncTask<GeneralResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GeneralResponse... params) {

            // Only the first argument is read; handleLoginResponse passes exactly one.
            GeneralResponse generalResponse = params[0];

            if (generalResponse.getItemsList() != null) {
                List<FitnessData> fitnessDatas = generalResponse.getItemsList();
                new FitnessDAO().processFitnessDataFromServer(fitnessDatas);
            }

            // save sleep items
            if (generalResponse.getSleepList() != null) {
                List<SleepData> sleepDatas = generalResponse.getSleepList();
                new SleepDAO().insertMultipleSleepData(sleepDatas, true);
            }

            // weight items
            if (generalResponse.getWeightList() != null) {
                List<WeightData> weightDatas = generalResponse.getWeightList();
                new WeightDAO().insertMultipleWeightData(weightDatas, true);
            }

            // physical history
            if (generalResponse.getAggPhysicalHistories() != null) {
                List<AggPhysicalHistory> aggPhysicalHistories = generalResponse.getAggPhysicalHistories();
                new AggPhysicalHistoryDAO().insertMultiplePhysicalHistoryData(aggPhysicalHistories, true);
            }

            // agg daily hr
            if (generalResponse.getAggHeartRateDataList() != null) {
                List<AggHeartRateData> aggHeartRateDatas = generalResponse.getAggHeartRateDataList();
                new AggHeartRateDAO().insertMultipleAggHeartRateData(aggHeartRateDatas);

            }

            // workout
            if (generalResponse.getVo2MaxDatas() != null) {

                // first insert vo2max items
                new Vo2MaxDataDAO().processVo2MaxDataFromServer(generalResponse.getVo2MaxDatas());

                // next insert workout items
                if (generalResponse.getWorkoutDataList() != null) {
                    List<WorkoutData> workoutDatas = generalResponse.getWorkoutDataList();
                    new WorkoutDAO().insertMultipleWorkoutData(workoutDatas);
                }

            } else {

                if (generalResponse.getWorkoutDataList() != null) {
                    List<WorkoutData> workoutDatas = generalResponse.getWorkoutDataList();
                    new WorkoutDAO().insertMultipleWorkoutData(workoutDatas);
                }
            }

            // agg workout
            if (generalResponse.getAggWorkoutDataList() != null) {
                List<AggWorkoutData> aggWorkoutDatas = generalResponse.getAggWorkoutDataList();
                new AggWorkoutDAO().insertMultipleAggWorkoutData(aggWorkoutDatas);
            }

            // rest HR
            if (generalResponse.getRestHRList() != null) {
                List<RestHRData> restHRDatas = generalResponse.getRestHRList();
                new RestHeartRateDAO().insertMultipleRestHRData(restHRDatas);
            }

            // persisting user preset RHR
            if (generalResponse.getPresetRHR() != null) {
                // Preset resting HR values go to preferences rather than a DAO table.
                List<PresetRHR> presetRHRList = generalResponse.getPresetRHR();
                IxsanexPreferenceManager.getInstance().setUserPresetRhr(presetRHRList);
            }

            // persisting move alert
            if (generalResponse.getMoveAlert() != null) {
                IxsanexPreferenceManager.getInstance().setUserMoveAlert(generalResponse.getMoveAlert());
            }

            // heart rate / filtered heart rate
            List<FilteredHR> filteredHRList = generalResponse.getFilteredHRs();
            List<HeartRateData> heartRateDataList = generalResponse.getHeartRateDataList();
            if (filteredHRList != null) {
                int hrSize = filteredHRList.size();
                Logger.debug(BaseAuthenController.class, "handleLoginResponse: " + hrSize);
                new FilteredHRDAO().insertMultipleHeartRateData(filteredHRList);
                if (filteredHRList.size() == 0) {
                    saveHeartRate(heartRateDataList);
                }
            } else {
                int hrSize = heartRateDataList.size();
                Logger.debug(BaseAuthenController.class, "handleLoginResponse hr: " + hrSize);
                saveHeartRate(heartRateDataList);
            }

            // agg workout vo2max
            if (generalResponse.getAggVo2MaxDataList() != null) {
                new AggVo2MaxDataDAO().processAggVo2MaxMonthly(generalResponse.getAggVo2MaxDataList(), true);
            }

            // weekly intensity mins
            if (generalResponse.getAggIntensityMinsDatas() != null) {
                new AggIntensityMinsDataDAO().processAggIntensityMinsWeekly(generalResponse.getAggIntensityMinsDatas(), true);
            }

            // all day hr
            if (generalResponse.getAllDayHRDataList() != null) {
                new AllDayHRDataDAO().insertMultipleAllDayHRData(generalResponse.getAllDayHRDataList(), true);
            }

            // Blood Glucose
            if (generalResponse.getBgmDatas() != null) {
                new BGMDataDAO().insertMultipleBGMData(generalResponse.getBgmDatas(), true);
            }

            // Agg Blood Glucose
            if (generalResponse.getAggBGMDatas() != null) {
                new AggBGMDataDAO().insertMultipleAggBGMData(generalResponse.getAggBGMDatas(), true);
            }

            // sync ixsanex resource
            initIxsanexResourceManager();

            // sync kik wallet
            if (featureManager.enableKIKWallet()) {
                initCryptoWalletManager();
            }

            //get vo2 max classification
            Vo2MaxClassificationManager vo2MaxClassificationManager = new Vo2MaxClassificationManager(context);

            // The server's sign-up status is used as an ordinal. For example, 0 selects the first
            // SIGNUP_STATUS constant, and a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            Config.SIGNUP_STATUS SignUpStatus = Config.SIGNUP_STATUS.values()[generalResponse.getAppUser().getSignUpStatus().intValue()];
            onLoggedinSuccess(SignUpStatus);

            // Always returns true once the work above completes; onPostExecute only calls the base
            // implementation.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

        }
    }

    // store heart rate from api responses
    private void saveHeartRate(List<HeartRateData> heartrateDatas) {

        // All raw heart rate items from the response are handed to the DAO in one call.
        new HeartRateDAO().processHeartrateFromServer(heartrateDatas, 0);
    }

    /**
     * Called from handleLoginResponse for corporate users. Rows are stored only on success with a
     * non-empty "individual" list. Failure and suspension do nothing.
     */
    public void getUserParticipant() {
        // call participant api
        String challengeServerUrl = "challenge.fitness.example";
        ChallengeServerManager participantManager = new ChallengeServerManager(challengeServerUrl);
        final IndividualDAO indiDao = new IndividualDAO();
        participantManager.getUserParticipant(new DataCallback() {
            @Override
            public void onSuccess(HashMap<String, ?> dataSet) {
                Logger.debug(BaseAuthenController.class,"success call participant api!");
                // The "individual" entry is cast to a raw List and passed as it is to the DAO.
                List indiDatas = (List) dataSet.get("individual");

                Gson gson = new Gson();
                String response = gson.toJson(indiDatas);
                Logger.info(BaseAuthenController.class, "individual returned: " +response);

                if (indiDatas.size() > 0) {
                    indiDao.insertMultipleIndividualData(indiDatas, true);
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {

            }

            @Override
            public void onSuspended() {

            }
        });
    }

    /**
     * Caches updateProfile whenever the response is non-null and not "{}". Only when the extracted
     * authorization is "success" is the cached profile's token ID copied into it first. A null or
     * "{}" response leaves the cache untouched.
     */
    public void loginHLS(final HLSProfile updateProfile) {

        String hlsURL = "portal.wellness.example";
        HLSServerManager manager = new HLSServerManager(hlsURL);

        manager.hlsUserLogin(new HLSCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equalsIgnoreCase("{}"))
                {
                    String authorization = HLSJsonHelper.extractAuthorizationData(response);
                    if (authorization.equalsIgnoreCase("success"))
                    {
                        String tokenID = IxsanexCache.getInstance().getHLSProfile().getTokenID();
                        Logger.info(BaseAuthenController.class, "tokenID: " + tokenID);
                        // Read from the cached profile before it is replaced, so the token ID
                        // carries over into the new profile.
                        updateProfile.setTokenID(IxsanexCache.getInstance().getHLSProfile().getTokenID());
                        IxsanexCache.getInstance().setHLSProfile(updateProfile);
                    }
                    else {
                        Logger.info(BaseAuthenController.class, "HLS Login failed!: " );
                        IxsanexCache.getInstance().setHLSProfile(updateProfile);
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Copies each entry's date into the preference for its type. Types not listed in the switch
     * are skipped. If two entries share a type, the later one wins, so [Sleep d1, Sleep d2] leaves
     * d2 stored.
     */
    public void storeLastSyncDate(List<SyncDate> syncdates)
    {
        Gson gson = new Gson();
        String response = gson.toJson(syncdates);
        Logger.debug(BaseAuthenController.class, "storeLastSyncDate: "+ response);

        IxsanexPreferenceManager preferenceManager = IxsanexPreferenceManager.getInstance();
        for (SyncDate syncDate : syncdates) {

            switch (syncDate.getType()) {
                case FitnessLastSync:
                    preferenceManager.setFitnessLastSyncDate(syncDate.getSyncDate());
                    break;
                case SleepLastSync:
                    preferenceManager.setSleepLastSyncDate(syncDate.getSyncDate());
                    break;
                case WorkoutLastSync:
                    preferenceManager.setWorkoutLastSyncDate(syncDate.getSyncDate());
                    break;
                case ActivityLastSync:
                    preferenceManager.setActivityLastSyncDate(syncDate.getSyncDate());
                    break;
                case HRLastSync:
                    preferenceManager.setHeartRateLastSyncDate(syncDate.getSyncDate());
                    break;
                case HRGloLastSync:
                    preferenceManager.setHeartRateGloLastSyncDate(syncDate.getSyncDate());
                    break;
                case SleepGloLastSync:
                    preferenceManager.setSleepGloLastSyncDate(syncDate.getSyncDate());
                    break;
                case AllDayHRLastSync:
                    preferenceManager.setAllDayHRLastSyncDate(syncDate.getSyncDate());
                    break;
            }
        }
    }
    // endregion
}
