/*
 * Builds one GeneralRequest per user-data call, serializes it with GsonHelper and passes the JSON
 * to ServerManager.sendRequest as both the key and the body. When the base class calls back,
 * onRequestSuccess or onRequestFailure parses that same JSON to recover the action.
 * onRequestSuccess then routes to a single overridable hook for that action, while
 * onRequestFailure sends every failure to onServerRequestFailed. No state is kept between calls,
 * so a reply is matched to its request only through the action inside the echoed JSON. Two calls
 * with the same action reach the same hook and can only be told apart by their responses.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.Report;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.os.Build;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Profile and personal data calls: the member's profile, manual (scale) users, weight history,
 * notification settings and support reports. Each do... method sends one GeneralRequest; the reply
 * comes back through the matching on... hook, which the caller's anonymous subclass overrides. The
 * hooks run on the OkHttp thread.
 */
public class UserDataManager extends ServerManager {

    /**
     * The url goes to ServerManager unchanged; this class adds no fields of its own.
     */
    public UserDataManager(String url) {
        super(url);
    }

    /**
     * Saves the member's profile (goals, units, body data, language...). GeneralRequest strips the
     * fields the server owns from a copy, so the given user is not changed.
     */
    public void doUpdateProfile(String sessionToken, IxsanexUser ixsanexUser) {
        Logger.info(UserDataManager.class, "doUpdateProfile Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateProfile);
        request.setSessionToken(sessionToken);
        request.setAppUser(ixsanexUser);

        doServerRequest(request);
    }

    /**
     * Reads the member's profile as the server holds it.
     */
    public void doGetProfile(String sessionToken, Integer userID) {
        Logger.info(UserDataManager.class, "doGetProfile Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getProfile);
        request.setSessionToken(sessionToken);
        request.setUserID(userID);

        doServerRequest(request);
    }

    /**
     * Saves the profile of a manual user (a family member on the member's scale).
     */
    public void doUpdateSenseUser(String sessionToken, ManualUser manualUser) {
        Logger.info(UserDataManager.class, "doUpdateSenseUser Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateSenseUser);
        request.setSessionToken(sessionToken);
        request.setSenseUser(manualUser);

        doServerRequest(request);
    }

    /**
     * Uploads weight records; the reply's status tells the caller whether to mark them synced.
     */
    public void doUpdatePhysicalData(String sessionToken, List<WeightData> weightDatas) {
        // Passes null aggregates, so the three-argument form runs with only weight records to
        // send.
        doUpdatePhysicalData(sessionToken, weightDatas, null);
    }

    /**
     * Uploads weight records together with the daily, weekly and monthly weight aggregates.
     * Either list may be null when only the other has something to send.
     */
    public void doUpdatePhysicalData(String sessionToken, List<WeightData> weightDatas, List<AggPhysicalHistory> aggPhysicalHistories) {
        Logger.info(UserDataManager.class, "doUpdatePhysicalData Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updatePhysicalData);
        request.setSessionToken(sessionToken);
        // A null list skips the setter and leaves physicalHistories as GeneralRequest initializes
        // it; the aggregates below are set even when null.
        if (weightDatas != null) {
            request.setPhysicalHistories(weightDatas);
        }
        request.setAggPhysicalHistories(aggPhysicalHistories);

        doServerRequest(request);
    }

    /**
     * Saves which phone notifications the tracker shows.
     */
    public void doUpdateNotifications(String sessionToken, List<NotificationData> notifications) {
        Logger.info(UserDataManager.class, "doUpdateNotifications Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateNotification);
        request.setSessionToken(sessionToken);
        request.setNotifications(notifications);

        doServerRequest(request);
    }

    /**
     * Sends a support report from the support form, with the phone it was written on. The session
     * token is the cached one, so a logged-in member's report is linked to the account.
     */
    public void doSendReport(String name, String email, String topic, String description) {
        Logger.info(UserDataManager.class, "doSendReport Method running");

        Report report = new Report(name, email, topic, description);
        // Device model, manufacturer and Android release are read from android.os.Build at send
        // time, not taken from the caller.
        report.setPhoneModel(Build.MODEL);
        report.setPhoneManufacturer(Build.MANUFACTURER);
        report.setOsVersion(Build.VERSION.RELEASE);

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.sendReport);
        request.setSessionToken(IxsanexCache.getInstance().getSessionToken());
        request.setReport(report);

        doServerRequest(request);
    }

    /**
     * The request JSON is both the body and the key handed back to the callbacks, which read the
     * action from it.
     */
    private void doServerRequest(GeneralRequest request) {
        // The string built here is the only record of the request; the callbacks re-parse it
        // instead of holding the GeneralRequest object.
        String requestString = GsonHelper.getInstance().toJson(request);
        // Only the action name is logged, not the JSON that carries the session token and personal
        // data.
        Logger.info(UserDataManager.class, "param check:" + request.getAction());
        // Config.MEDIA_TYPE_JSON sets the body's content type; OkHttp encodes the string as UTF-8
        // when that type names no charset.
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        sendRequest(requestString, requestBody);
    }

    @Override
    public void onRequestSuccess(String param, GeneralResponse response) {
        // The hook is picked from the action in the echoed request JSON, not from the response;
        // for example, a param whose action is updatePhysicalData goes to
        // onUpdatePhysicalDataSuccess.
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(param, GeneralRequest.class);
        GeneralRequest.Action action = request.getAction();

        // An action outside these six gets no hook, and its reply is dropped without a log line.
        if (action == GeneralRequest.Action.updateProfile) {
            onUpdateProfileSuccess(response);
        } else if (action == GeneralRequest.Action.getProfile) {
            onGetProfileSuccess(response);
        } else if (action == GeneralRequest.Action.updateSenseUser) {
            onUpdateManualUserSuccess(response);
        } else if (action == GeneralRequest.Action.updatePhysicalData) {
            onUpdatePhysicalDataSuccess(response);
        } else if (action == GeneralRequest.Action.updateNotification) {
            onUpdateNotificationSuccess(response);
        } else if (action == GeneralRequest.Action.sendReport) {
            onSendReport(response);
        }
    }

    @Override
    public void onRequestFailure(String param, ErrorInfo errorInfo) {
        // Failures do not branch on the action: every call lands in onServerRequestFailed, and the
        // action is only logged, as null when parseJSONString returns null.
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(param, GeneralRequest.class);
        Logger.info(UserDataManager.class, "request failed: " + (request == null ? null : request.getAction()));
        // The label comes from R.string.ok through the resources of the MainApplication singleton.
        onServerRequestFailed(errorInfo, MainApplication.getInstance().getResources().getString(R.string.ok));
    }

    /**
     * The hooks below only log by default; a caller overrides the ones it needs. Every reply,
     * whatever its status code, reaches its hook; only transport failures go to
     * onServerRequestFailed.
     */
    private void logReply(String hook, GeneralResponse response) {
        // A null response and a null status both log "none". A report reply whose status code is
        // 200 logs "onSendReport status: 200".
        String code = (response == null || response.getStatus() == null) ? "none" : String.valueOf(response.getStatus().getCode());
        Logger.info(UserDataManager.class, hook + " status: " + code);
    }

    /**
     * Each default hook passes its own name to logReply, so the log shows which action a reply
     * answered.
     */
    public void onUpdateProfileSuccess(GeneralResponse response) {
        logReply("onUpdateProfileSuccess", response);
    }

    public void onGetProfileSuccess(GeneralResponse response) {
        logReply("onGetProfileSuccess", response);
    }

    public void onUpdateManualUserSuccess(GeneralResponse response) {
        logReply("onUpdateManualUserSuccess", response);
    }

    public void onUpdatePhysicalDataSuccess(GeneralResponse response) {
        logReply("onUpdatePhysicalDataSuccess", response);
    }

    public void onUpdateNotificationSuccess(GeneralResponse response) {
        logReply("onUpdateNotificationSuccess", response);
    }

    public void onSendReport(GeneralResponse response) {
        logReply("onSendReport", response);
    }

    /**
     * Called when no reply arrived (network error, timeout, HTTP error); failButtonTitle is the
     * localized OK label for the error dialog.
     */
    public void onServerRequestFailed(ErrorInfo errorInfo, String failButtonTitle) {
        // The default only logs the message; nothing is shown to the user unless a subclass
        // overrides this hook and uses failButtonTitle.
        Logger.info(UserDataManager.class, "onServerRequestFailed: " + (errorInfo == null ? null : errorInfo.getMessage()));
    }
}
