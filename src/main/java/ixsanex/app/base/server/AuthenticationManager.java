/*
 * Each account or pairing call builds a GeneralRequest, serializes it with GsonHelper and posts it
 * through sendRequest, passing the same JSON string along as the request key. When the call
 * completes, onRequestSuccess parses that string back, reads the action and dispatches to one
 * overridable hook per action; onRequestFailure sends every failure to onServerRequestFailed with
 * the localized OK label. Phone details come from buildPhoneDevice. Some requests read the session
 * token, current scale or cached user from IxsanexCache, so those must be set before the call. The
 * class declares no instance fields of its own.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.ExternalAuthUser;
import ixsanex.app.base.model.PhoneDevice;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.os.Build;
import android.provider.Settings;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import okhttp3.RequestBody;

/**
 * Account and pairing calls: device registration, log in, sign up, sign off, password and email
 * verification, tracker and scale verification, and scale users. Each do... method sends one
 * GeneralRequest; the reply comes back through the matching on... hook, which the caller's
 * anonymous subclass overrides. The hooks run on the OkHttp thread.
 */
public class AuthenticationManager extends ServerManager {

    /**
     * authType values: a login with email and password, or with a Facebook account.
     */
    public static final String AUTH_TYPE_EMAIL = "Email";
    public static final String AUTH_TYPE_FACEBOOK = "FB";

    public AuthenticationManager(String url) {
        super(url);
    }

    /**
     * Registers this phone for push notifications. isRegistered false creates the registration
     * (registerDevice); true updates the stored one with the new token (updateDevice). The device
     * is identified by its ANDROID_ID, the value the callers store once the server accepts it.
     */
    public void doRegisterDevice(boolean isRegistered, String notificationToken) {
        Logger.info(AuthenticationManager.class, "doRegisterDevice Method running");

        GeneralRequest request = new GeneralRequest();
        // Only the action decides which hook onRequestSuccess calls; both values lead to
        // onRegisterDevice.
        request.setAction(isRegistered ? GeneralRequest.Action.updateDevice : GeneralRequest.Action.registerDevice);
        // A device refreshed after login is tied to the member's session; before login there is
        // none and the field stays unset.
        request.setSessionToken(IxsanexCache.getInstance().getSessionToken());

        // Reads ANDROID_ID directly here, whereas the other requests use the device ID stored in
        // IxsanexPreferenceManager.
        PhoneDevice phoneDevice = buildPhoneDevice(Settings.Secure.getString(
                MainApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        // Set after buildPhoneDevice, which leaves the token null; no other request in this class
        // sets one.
        phoneDevice.setNotificationToken(notificationToken);
        request.setDevice(phoneDevice);

        doServerRequest(request);
    }

    /**
     * Logs in with email and (already hashed) password. lastSyncDate tells the server from when
     * on the reply must carry the member's synced data.
     */
    public void doNormalLogIn(String email, String password, String lastSyncDate) {
        Logger.info(AuthenticationManager.class, "doNormalLogIn Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.signOn);
        // The email doubles as the request's user name.
        request.setUserName(email);
        // Passed on unchanged: this method does no hashing, unlike doChangePassword.
        request.setPassword(password);
        request.setAuthType(AUTH_TYPE_EMAIL);
        request.setLastSyncDate(lastSyncDate);
        // Identifies the phone by the ID stored in IxsanexPreferenceManager, not by a fresh
        // ANDROID_ID read; Facebook login, sign-up and sign-off do the same.
        request.setDevice(buildPhoneDevice(IxsanexPreferenceManager.getInstance().getUserDeviceId()));

        doServerRequest(request);
    }

    /**
     * Logs in with the Facebook account: the email Facebook gave and the Facebook user ID.
     */
    public void doFacebookLogin(String email, String facebookID, String lastSyncDate) {
        Logger.info(AuthenticationManager.class, "doFacebookLogin Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.signOn);
        request.setUserName(email);
        request.setAuthType(AUTH_TYPE_FACEBOOK);
        // No password is set; the ExternalAuthUser pairs the Facebook ID with the "FB" type.
        request.setExternalAuthUser(new ExternalAuthUser(facebookID, AUTH_TYPE_FACEBOOK));
        request.setLastSyncDate(lastSyncDate);
        request.setDevice(buildPhoneDevice(IxsanexPreferenceManager.getInstance().getUserDeviceId()));

        doServerRequest(request);
    }

    /**
     * Creates an account with email and (already hashed) password. The profile entered so far
     * (the cached user, e.g. the newsletter choice) goes along; the server replies with a
     * sign-up token and sends the verification email.
     */
    public void doNormalSignUp(String userName, String email, String password) {
        Logger.info(AuthenticationManager.class, "doNormalSignUp Method running");

        // buildSignUpRequest sets the action, user name, profile and phone; only the password and
        // auth type are added here.
        GeneralRequest request = buildSignUpRequest(userName, email);
        // Not hashed here either, as in doNormalLogIn.
        request.setPassword(password);
        request.setAuthType(AUTH_TYPE_EMAIL);

        doServerRequest(request);
    }

    /**
     * Creates an account for a Facebook user; the Facebook user ID stands in for the password.
     */
    public void doFacebookSignUp(String userName, String email, String facebookID) {
        Logger.info(AuthenticationManager.class, "doFacebookSignUp Method running");

        GeneralRequest request = buildSignUpRequest(userName, email);
        request.setAuthType(AUTH_TYPE_FACEBOOK);
        // Replaces the password of the email sign-up; the two sign-up requests otherwise share
        // everything built by buildSignUpRequest.
        request.setExternalAuthUser(new ExternalAuthUser(facebookID, AUTH_TYPE_FACEBOOK));

        doServerRequest(request);
    }

    /**
     * Ends the session; the server also drops this phone's push registration for the member.
     */
    public void doSignOff(String sessionToken, IxsanexUser ixsanexUser) {
        Logger.info(AuthenticationManager.class, "doSignOff Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.signOff);
        request.setSessionToken(sessionToken);
        // With a null user, only the session token and phone go along; otherwise the member's
        // email is added as the user name.
        if (ixsanexUser != null) {
            request.setUserName(ixsanexUser.getEmail());
        }
        request.setDevice(buildPhoneDevice(IxsanexPreferenceManager.getInstance().getUserDeviceId()));

        doServerRequest(request);
    }

    public void doChangePassword(String sessionToken, String currentPassword, String newPassword) {
        Logger.info(AuthenticationManager.class, "doChangePassword Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.changePassword);
        request.setSessionToken(sessionToken);
        // Hashed like the passwords of sign-up and login: the server never gets one in plain.
        request.setPassword(GeneralUtil.hashPassword(currentPassword));
        request.setNewPassword(GeneralUtil.hashPassword(newPassword));

        doServerRequest(request);
    }

    /**
     * Asks the server to email a password reset to this address.
     */
    public void doResetPassword(String email) {
        Logger.info(AuthenticationManager.class, "doResetPassword Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.resetPassword);
        // Only the address goes along; no session token is set, so the caller needs none.
        request.setUserName(email);

        doServerRequest(request);
    }

    /**
     * Sends the verification email again; the password proves the account is the caller's.
     */
    public void doResendEmail(String email, String deviceId) {
        Logger.info(AuthenticationManager.class, "doResendEmail Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.resendEmailVerification);
        request.setUserName(email);
        // deviceId comes from the caller here, rather than from IxsanexPreferenceManager as in
        // login and sign-up.
        request.setDevice(buildPhoneDevice(deviceId));

        doServerRequest(request);
    }

    /**
     * Asks whether the account's email address has been verified yet.
     */
    public void doVerifyEmail(String signUpToken) {
        Logger.info(AuthenticationManager.class, "doVerifyEmail Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.checkEmailVerificationStatus);
        // Only the sign-up token is sent; the request carries no email, session or phone.
        request.setSignUpToken(signUpToken);

        doServerRequest(request);
    }

    /**
     * Checks that the tracker with this device token may be paired to the member.
     */
    public void doVerifyToken(Integer userID, String sessionToken, String trackerToken) {
        Logger.info(AuthenticationManager.class, "doVerifyToken Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.verifyToken);
        request.setSessionToken(sessionToken);
        // userID names the member, and the tracker's token travels as userStepsTrackerToken.
        request.setUserID(userID);
        request.setUserStepsTrackerToken(trackerToken);

        doServerRequest(request);
    }

    /**
     * Checks the serial number of a tracker that has no device token.
     */
    public void doVerifySerial(Tracker tracker, String sessionToken, String serialNumber) {
        Logger.info(AuthenticationManager.class, "doVerifySerial Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.validateSerialNumber);
        request.setSessionToken(sessionToken);
        // Writes the serial into the caller's Tracker object itself, so the caller sees the change
        // after this returns; tracker must not be null.
        tracker.setSerialNumber(serialNumber);
        request.setUserStepsTracker(tracker);

        doServerRequest(request);
    }

    /**
     * Adds a family member (manual user) to the member's scale, after the scale accepted it.
     */
    public void doCreateSenseUser(String sessionToken, ManualUser manualUser) {
        Logger.info(AuthenticationManager.class, "doCreateSenseUser Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.createSenseUser);
        request.setSessionToken(sessionToken);
        request.setSenseUser(manualUser);
        // When no scale is cached, the request goes without one.
        if (IxsanexCache.getInstance().getCurrentScale() != null) {
            request.setScale(IxsanexCache.getInstance().getCurrentScale());
        }

        doServerRequest(request);
    }

    /**
     * Registers the scale with the password it handed out, and the member as one of its users.
     * The reply lists the scale with all its users.
     */
    public void doRegisterSense(String sessionToken, String macAddress, String password, IxsanexUser ixsanexUser) {
        Logger.info(AuthenticationManager.class, "doRegisterSense Method running");

        SenseScale senseScale = new SenseScale();
        // The scale being paired is cached before this call; its product code, name and version
        // go along with the address and password.
        Scale currentScale = IxsanexCache.getInstance().getCurrentScale();
        // Only the fields listed below are copied from the cached scale; anything else it holds,
        // such as its users, is not sent.
        if (currentScale != null) {
            senseScale.setProductCode(currentScale.getProductCode());
            senseScale.setDeviceName(currentScale.getDeviceName());
            senseScale.setDeviceRBName(currentScale.getDeviceRBName());
            senseScale.setVersion(currentScale.getVersion());
            senseScale.setModelName(currentScale.getModelName());
            senseScale.setId(currentScale.getId());
        }
        // Address and password always come from the arguments, never from the cached scale.
        senseScale.setMacAddress(macAddress);
        senseScale.setPassword(password);

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.registerSense);
        request.setSessionToken(sessionToken);
        request.setScale(senseScale);
        // The member is sent as the sense user; passing null registers the scale without one.
        if (ixsanexUser != null) {
            request.setSenseUser(ixsanexUser);
        }

        doServerRequest(request);
    }

    /**
     * Removes a member's own user (with an app account) from the scale with this MAC address.
     */
    public void doDeleteIxsanexSenseUser(String sessionToken, String accountID, String macAddress) {
        Logger.info(AuthenticationManager.class, "doDeleteIxsanexSenseUser Method running");
        // The three delete methods differ only in the action they pass; the rest of the request is
        // built the same way.
        doServerRequest(buildScaleUserRequest(GeneralRequest.Action.deleteIxsanexSenseUser, sessionToken, accountID, macAddress));
    }

    /**
     * Removes a manual user (family member) from the scale with this MAC address.
     */
    public void doDeleteManualUser(String sessionToken, String accountID, String macAddress) {
        Logger.info(AuthenticationManager.class, "doDeleteManualUser Method running");
        doServerRequest(buildScaleUserRequest(GeneralRequest.Action.deleteManualUser, sessionToken, accountID, macAddress));
    }

    /**
     * Removes the user from the scale even when its owner has not agreed to an unpair request.
     */
    public void doForceDeleteSenseUser(String sessionToken, String accountID, String macAddress) {
        Logger.info(AuthenticationManager.class, "doForceDeleteSenseUser Method running");
        doServerRequest(buildScaleUserRequest(GeneralRequest.Action.forceDeleteSenseUser, sessionToken, accountID, macAddress));
    }

    /**
     * Names the user only by account ID and the scale only by MAC address, leaving every other
     * field of both unset. The action decides which hook the reply reaches: for example,
     * deleteManualUser ends in onForceDeleteUserSuccess, while deleteIxsanexSenseUser ends in
     * onDeleteUserSuccess.
     */
    private GeneralRequest buildScaleUserRequest(GeneralRequest.Action action, String sessionToken, String accountID, String macAddress) {
        GeneralRequest request = new GeneralRequest();
        request.setAction(action);
        request.setSessionToken(sessionToken);

        User senseUser = new User();
        senseUser.setAccountID(accountID);
        request.setSenseUser(senseUser);

        Scale scale = new Scale();
        scale.setMacAddress(macAddress);
        request.setScale(scale);
        return request;
    }

    /**
     * The sign-up profile is a copy of the cached user with the form's email and name, so the
     * cache itself is left as it is until the sign-up succeeds.
     */
    private GeneralRequest buildSignUpRequest(String userName, String email) {
        // Starts from an empty IxsanexUser, which is what gets sent when nothing is cached or
        // cloning fails.
        IxsanexUser signUpUser = new IxsanexUser();
        IxsanexUser cachedUser = IxsanexCache.getInstance().getIxsanexUser();
        if (cachedUser != null) {
            try {
                signUpUser = (IxsanexUser) cachedUser.clone();
            } catch (CloneNotSupportedException e) {
                // After a failed clone, the error is only logged, and the empty user goes out with
                // just the email and name.
                Logger.error(AuthenticationManager.class, "clone user: " + e.getMessage());
            }
        }
        signUpUser.setEmail(email);
        // A null or empty name keeps whatever name the cached copy already had.
        if (userName != null && !userName.equals("")) {
            signUpUser.setUserName(userName);
        }

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.signUp);
        // As in login, the email is also the request's user name.
        request.setUserName(email);
        request.setAppUser(signUpUser);
        request.setDevice(buildPhoneDevice(IxsanexPreferenceManager.getInstance().getUserDeviceId()));
        return request;
    }

    private PhoneDevice buildPhoneDevice(String deviceID) {
        PhoneDevice phoneDevice = new PhoneDevice();
        phoneDevice.setDeviceID(deviceID);
        // The platform is a fixed string; the OS release and model are read from android.os.Build
        // of the running phone.
        phoneDevice.setOsplatform("Android");
        phoneDevice.setOsversion(Build.VERSION.RELEASE);
        phoneDevice.setModel(Build.MODEL);
        return phoneDevice;
    }

    /**
     * The request JSON is both the body and the key handed back to the callbacks, which read the
     * action from it.
     */
    private void doServerRequest(GeneralRequest request) {
        // The JSON is built once and serves as both the key and the body, so the callbacks parse
        // exactly what was sent.
        String requestString = GsonHelper.getInstance().toJson(request);
        Logger.info(AuthenticationManager.class, "param check:" + request.getAction());
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        // The key comes first and the body second; the key is what comes back to the callbacks as
        // param.
        sendRequest(requestString, requestBody);
    }

    @Override
    public void onRequestSuccess(String param, GeneralResponse response) {
        // Parsing again recovers the action; nothing else from the request is used here.
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(param, GeneralRequest.class);
        GeneralRequest.Action action = request.getAction();

        // One branch per action. An action with no branch here reaches no hook, so a new do...
        // method needs a branch too.
        if (action == GeneralRequest.Action.registerDevice || action == GeneralRequest.Action.updateDevice) {
            onRegisterDevice(response);
        } else if (action == GeneralRequest.Action.signOn) {
            onLoginSuccess(response);
        } else if (action == GeneralRequest.Action.signUp) {
            onSignUpSuccess(response);
        } else if (action == GeneralRequest.Action.signOff) {
            onSignOffSuccess(response);
        } else if (action == GeneralRequest.Action.changePassword) {
            onChangePasswordSuccess(response);
        } else if (action == GeneralRequest.Action.resetPassword) {
            onResetPassword(response);
        } else if (action == GeneralRequest.Action.resendEmailVerification) {
            onResentEmailVerificationSuccess(response);
        } else if (action == GeneralRequest.Action.checkEmailVerificationStatus) {
            onCheckEmailVerificationSuccess(response);
        } else if (action == GeneralRequest.Action.verifyToken) {
            onVerifyTokenSuccess(response);
        } else if (action == GeneralRequest.Action.validateSerialNumber) {
            onVerifySerialSuccess(response);
        } else if (action == GeneralRequest.Action.createSenseUser) {
            doCreateSenseUserSuccess(response);
        } else if (action == GeneralRequest.Action.registerSense) {
            doRegisterScaleSuccess(response);
        } else if (action == GeneralRequest.Action.deleteIxsanexSenseUser) {
            onDeleteUserSuccess(response);
        } else if (action == GeneralRequest.Action.forceDeleteSenseUser || action == GeneralRequest.Action.deleteManualUser) {
            // a manual user leaves at once (no unpair request): the forced delete's handler finishes it
            onForceDeleteUserSuccess(response);
        }
    }

    @Override
    public void onRequestFailure(String param, ErrorInfo errorInfo) {
        // The parsed request only serves the log line; every failure reaches the same hook,
        // whatever its action.
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(param, GeneralRequest.class);
        Logger.info(AuthenticationManager.class, "request failed: " + (request == null ? null : request.getAction()));
        // The OK label is looked up through MainApplication, so the hook receives it already
        // localized.
        onServerRequestFailed(errorInfo, MainApplication.getInstance().getResources().getString(R.string.ok));
    }

    /**
     * The hooks below only log by default; a caller overrides the ones it needs. Every reply,
     * whatever its status code, reaches its hook; only transport failures go to
     * onServerRequestFailed.
     */
    private void logReply(String hook, GeneralResponse response) {
        // A null response, or one without a status, logs "none" instead of throwing.
        String code = (response == null || response.getStatus() == null) ? "none" : String.valueOf(response.getStatus().getCode());
        Logger.info(AuthenticationManager.class, hook + " status: " + code);
    }

    public void onRegisterDevice(GeneralResponse response) {
        logReply("onRegisterDevice", response);
    }

    public void onLoginSuccess(GeneralResponse response) {
        logReply("onLoginSuccess", response);
    }

    public void onSignUpSuccess(GeneralResponse response) {
        logReply("onSignUpSuccess", response);
    }

    public void onSignOffSuccess(GeneralResponse response) {
        logReply("onSignOffSuccess", response);
    }

    public void onChangePasswordSuccess(GeneralResponse response) {
        logReply("onChangePasswordSuccess", response);
    }

    public void onResetPassword(GeneralResponse response) {
        logReply("onResetPassword", response);
    }

    public void onResentEmailVerificationSuccess(GeneralResponse response) {
        logReply("onResentEmailVerificationSuccess", response);
    }

    public void onCheckEmailVerificationSuccess(GeneralResponse response) {
        logReply("onCheckEmailVerificationSuccess", response);
    }

    public void onVerifyTokenSuccess(GeneralResponse response) {
        logReply("onVerifyTokenSuccess", response);
    }

    public void onVerifySerialSuccess(GeneralResponse response) {
        logReply("onVerifySerialSuccess", response);
    }

    /**
     * Despite the do prefix, this is the reply hook that createSenseUser reaches.
     */
    public void doCreateSenseUserSuccess(GeneralResponse response) {
        logReply("doCreateSenseUserSuccess", response);
    }

    /**
     * Despite the do prefix, this is the reply hook that registerSense reaches.
     */
    public void doRegisterScaleSuccess(GeneralResponse response) {
        logReply("doRegisterScaleSuccess", response);
    }

    /**
     * Reached only for deleteIxsanexSenseUser; manual and forced deletes go to
     * onForceDeleteUserSuccess.
     */
    public void onDeleteUserSuccess(GeneralResponse response) {
        logReply("onDeleteUserSuccess", response);
    }

    public void onForceDeleteUserSuccess(GeneralResponse response) {
        logReply("onForceDeleteUserSuccess", response);
    }

    /**
     * Called when no reply arrived (network error, timeout, HTTP error); failButtonTitle is the
     * localized OK label for the error dialog.
     */
    public void onServerRequestFailed(ErrorInfo errorInfo, String failButtonTitle) {
        // A null errorInfo is logged as null rather than throwing.
        Logger.info(AuthenticationManager.class, "onServerRequestFailed: " + (errorInfo == null ? null : errorInfo.getMessage()));
    }
}
