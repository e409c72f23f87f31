/*
 * Builds JSON requests for device actions and sends them to the server, then routes each reply to
 * an overridable callback. The device actions are tracker registration, detach, scale unpair and
 * verify, firmware queries and updates, alarms, preset RHR, move alerts, unpair requests, push
 * acknowledgements, paired devices and user options. Each public do-method fills a GeneralRequest
 * with an action, usually a session token, and a payload. It serializes the request with Gson and
 * hands both the JSON string and an OkHttp body to the inherited sendRequest. onRequestSuccess
 * parses its param string back into a GeneralRequest, reads the action, and calls the matching
 * empty hook, so a subclass overrides only the hooks it cares about. Every failure, whatever its
 * action, goes to the single onServerRequestFailed hook.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.PhoneDevice;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.UserOption;

import android.os.Build;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class DeviceManager extends ServerManager{
    /**
     * The token goes to ServerManager, but each do-method still sets its own token on the request
     * it builds, and doGetLatestFirmwareVersions sets none.
     */
    public DeviceManager(String sessionToken) {
        super(sessionToken);
    }

    /**
     * userStepsTrackerSessionToken is the request's session token. The two other tokens are
     * optional and are set only when non-null, so a first registration can pass null for both.
     * Name, firmware version and product code are read from the device, so deviceTracker must not
     * be null.
     */
    public void doRegisterTracker(IxsanexDevice deviceTracker, String userStepsTrackerSessionToken, String licenceKey, String trackerSessionToken, String newTrackerSessionToken) {
        Logger.info(DeviceManager.class, "doRegisterTracker Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.registerTracker);
        request.setSessionToken(userStepsTrackerSessionToken);

        if (trackerSessionToken != null){
            request.setUserStepsTrackerToken(trackerSessionToken);
        }

        if (newTrackerSessionToken != null){
            request.setNewToken(newTrackerSessionToken);
        }

        request.setTrackerName(deviceTracker.getDeviceName());
        request.setFirmwareVersion(deviceTracker.getFirmwareVersion());

        // The licence and product are sent as small JSON objects holding one key each, not as
        // model classes.
        JsonObject ixsanexLicence = new JsonObject();
        ixsanexLicence.addProperty("licenceKey", licenceKey);
        request.setIxsanexLicence(ixsanexLicence);

        JsonObject ixsanexProduct = new JsonObject();
        ixsanexProduct.addProperty("productCode", deviceTracker.getProductCode());
        request.setIxsanexProduct(ixsanexProduct);

        doServerRequest(request);
    }

    /**
     * This is the shared send path. The request is serialized once, and that same string is both
     * the body content and the first argument to sendRequest. onRequestSuccess and
     * onRequestFailure parse their param back as a GeneralRequest, which is what this string is.
     */
    private void doServerRequest(GeneralRequest serverRequest){
        String requestString = GsonHelper.getInstance().toJson(serverRequest);
        Logger.info(DeviceManager.class, "param check:" + serverRequest.getAction());
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        sendRequest(requestString, requestBody);
    }
    /**
     * The product code to detach is wrapped in a one-key product object, as in doRegisterTracker.
     */
    public void doDetach(String sessionToken, String productCode) {

        Logger.info(DeviceManager.class, "doDetach Method running");


        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.detachDevice);
        request.setSessionToken(sessionToken);

        JsonObject ixsanexProduct = new JsonObject();
        ixsanexProduct.addProperty("productCode", productCode);
        request.setIxsanexProduct(ixsanexProduct);

        doServerRequest(request);
    }

    /**
     * The caller's Scale object is sent whole, so any fields already set on it end up in the JSON.
     */
    public void doUnpairSense(String sessionToken, Scale scale){
        Logger.info(DeviceManager.class, "doUnpairSense Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.unpairSense);
        request.setSessionToken(sessionToken);

        request.setScale(scale);
        doServerRequest(request);

    }

    /**
     * A fresh Tracker carries only the product code and new firmware version, and it is sent as
     * the user steps tracker of the request.
     */
    public void doUpdateFirmwareVersion(String token, String productCode, String firmwareVersion) {
        Logger.info(DeviceManager.class, "doUpdateFirmwareVersion Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateFirmwareVersion);
        request.setSessionToken(token);

        Tracker ixsanexTracker= new Tracker();
        ixsanexTracker.setProductCode(productCode);
        ixsanexTracker.setFirmwareVersion(firmwareVersion);
        request.setUserStepsTracker(ixsanexTracker);

        doServerRequest(request);
    }

    /**
     * No session token is set here. The product code goes in a one-element tracker list, and phone
     * platform details are added, with the OS version taken from Build.VERSION.RELEASE.
     */
    public void doGetLatestFirmwareVersions(String productCode){
        Logger.info(DeviceManager.class, "doGetLatestFirmwareVersions Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getLatestFirmwareVersions);

        Tracker ixsanexTracker= new Tracker();
        ixsanexTracker.setProductCode(productCode);

        List<Tracker> ixsanexTrackers = new ArrayList<>();
        ixsanexTrackers.add(ixsanexTracker);

        request.setUserStepsTrackers(ixsanexTrackers);

        PhoneDevice userStepsDevice = new PhoneDevice();
        userStepsDevice.setOsplatform("Android");
        userStepsDevice.setOsversion(Build.VERSION.RELEASE);

        request.setDevice(userStepsDevice);

        doServerRequest(request);
    }

    /**
     * This sends a Tracker holding only the product code; the reply arrives in
     * onStartFirmwareUpdate.
     */
    public void doStartFirmwareUpdate(String token, String productCode) {
        Logger.info(DeviceManager.class, "doStartFirmwareUpdate Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.startFirmwareUpdate);
        request.setSessionToken(token);

        Tracker ixsanexTracker= new Tracker();
        ixsanexTracker.setProductCode(productCode);

        request.setUserStepsTracker(ixsanexTracker);

        doServerRequest(request);
    }
    /**
     * This does not use doServerRequest, because the JSON has to be edited between serialization
     * and sending.
     */
    public void doUpdateAlarm(String token, List<AlarmData> alarms){
        Logger.info(DeviceManager.class, "doUpdateAlarm Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateAlarm);
        request.setSessionToken(token);

        request.setAlarms(alarms);

        String requestString = GsonHelper.getInstance().toJson(request);
        // the server expects the local alarm id under the key "localAlarmID"
        requestString = requestString.replaceAll("\"localID\"", "\"localAlarmID\"");

        Logger.info(DeviceManager.class, "param check:" + request.getAction());
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        sendRequest(requestString, requestBody);
    }
    /**
     * The send steps are written out inline but match doServerRequest, because no rewriting
     * happens.
     */
    public void doUpdatePresetRHR(String token, List<PresetRHR> presetRHRs){
        Logger.info(DeviceManager.class, "doUpdatePresetRHR Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updatePresetRHR);
        request.setSessionToken(token);

        request.setPresetRHR(presetRHRs);

        String requestString = GsonHelper.getInstance().toJson(request);
        Logger.info(DeviceManager.class, "param check:" + request.getAction());
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        sendRequest(requestString, requestBody);
    }

    /**
     * This serializes and sends the same way as doUpdatePresetRHR; the reply arrives in
     * onUpdateMoveAlertSuccess.
     */
    public void doUpdateMoveAlert(String token, MoveAlert moveAlert){
        Logger.info(DeviceManager.class, "doUpdateMoveAlert Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateMoveAlert);
        request.setSessionToken(token);

        request.setMoveAlert(moveAlert);

        String requestString = GsonHelper.getInstance().toJson(request);
        Logger.info(DeviceManager.class, "param check:" + request.getAction());
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        sendRequest(requestString, requestBody);
    }

    /**
     * A new Scale holding only the MAC address is attached, unlike doUnpairSense, which sends the
     * caller's Scale.
     */
    public void doVerifyScale(String sessionToken, String macAddress) {

        Logger.info(DeviceManager.class, "doVerifyScale Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.verifyScale);
        request.setSessionToken(sessionToken);

        Scale ixsanexScale = new Scale();
        ixsanexScale.setMacAddress(macAddress);
        request.setScale(ixsanexScale);

        doServerRequest(request);
    }

    /**
     * The unpair request object carries only its ID here, and the result arrives in
     * onCheckUnpairSuccess.
     */
    public void  doCheckUnpairRequest(String sessionToken, Integer unpairRequestID){
        Logger.info(DeviceManager.class, "doCheckUnpairRequest Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.checkUnpairRequest);
        request.setSessionToken(sessionToken);
        UnpairRequest unpairRequest = new UnpairRequest();
        unpairRequest.setUnpairRequestID(unpairRequestID);
        request.setUnpairRequest(unpairRequest);

        doServerRequest(request);
    }

    /**
     * This is the same request shape as doCheckUnpairRequest plus a status value. Both Integer
     * parameters are boxed, so null can be passed through to the request object.
     */
    public void  doUnpairSenseByRequest(String sessionToken, Integer unpairRequestID, Integer status){
        Logger.info(DeviceManager.class, "doUnpairSenseByRequest Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.unpairSenseByRequest);
        request.setSessionToken(sessionToken);
        UnpairRequest unpairRequest = new UnpairRequest();
        unpairRequest.setUnpairRequestID(unpairRequestID);
        unpairRequest.setStatus(status);
        request.setUnpairRequest(unpairRequest);

        doServerRequest(request);
    }

    public void  doAcknowledgePushNotification(String sessionToken, Integer pushNotificationID){
        Logger.info(DeviceManager.class, "doAcknowledgePushNotification Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.acknowledgePushNotification);
        request.setSessionToken(sessionToken);
        // The notification ID is sent in a one-key JSON object, and the reply goes to
        // onAcknowledgePushNotification.
        JsonObject pushNotificationJson = new JsonObject();
        pushNotificationJson.addProperty("pushNotificationID", pushNotificationID);

        request.setPushNotification(pushNotificationJson);

        doServerRequest(request);
    }

    /**
     * Only the action and token are sent. The reply is routed to onGetUnpairedDevices, not a hook
     * named after paired devices.
     */
    public void  doGetPairedDevices(String sessionToken){
        Logger.info(DeviceManager.class, "doGetPairedDevices Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getPairedDevices);
        request.setSessionToken(sessionToken);

        doServerRequest(request);
    }

    /**
     * The action constant used is updateUserOption, and the reply goes to onUpdateOptionsSuccess.
     */
    public void doUpdateUserOptions(String token, List<UserOption> userOptions){
        Logger.info(DeviceManager.class, "doUpdateUserOptions Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateUserOption);
        request.setSessionToken(token);
        request.setUserOptions(userOptions);

        doServerRequest(request);
    }

    @Override
    public void onRequestSuccess(String param, GeneralResponse response) {
        // The action is recovered by parsing the param string, not read from the response. If a
        // new do-method is added without a branch below, its successful reply falls through every
        // check and is dropped without any callback.
        GeneralRequest request =  GsonHelper.getInstance().parseJSONString(param, GeneralRequest.class);
        GeneralRequest.Action jobAction = request.getAction();

        // Each of the fifteen actions sent by this class has exactly one branch here, and each
        // branch passes only the response to its hook.
        if( jobAction == GeneralRequest.Action.registerTracker){
            onRegisterTrackerSuccess(response);
        } else if( jobAction == GeneralRequest.Action.detachDevice){
            onDetachDeviceSuccess(response);
        }else if( jobAction == GeneralRequest.Action.unpairSense){
            onUnpairSenseSuccess(response);
        } else if( jobAction == GeneralRequest.Action.updateFirmwareVersion){
            onUpdateFirmwareVersionSuccess(response);
        } else if( jobAction == GeneralRequest.Action.updateAlarm){
            onUpdateAlarmSuccess(response);
        } else if( jobAction == GeneralRequest.Action.verifyScale){
            onVerifyScaleSuccess(response);
        }else if( jobAction == GeneralRequest.Action.checkUnpairRequest){
            onCheckUnpairSuccess(response);
        }else if( jobAction == GeneralRequest.Action.unpairSenseByRequest){
            onUnpairSenseByRequestSuccess(response);
        }else if (jobAction == GeneralRequest.Action.acknowledgePushNotification){
            onAcknowledgePushNotification(response);
        }else if (jobAction == GeneralRequest.Action.getPairedDevices){
            onGetUnpairedDevices(response);
        }else if (jobAction == GeneralRequest.Action.getLatestFirmwareVersions){
            onGetLatestFirmwareVersions(response);
        }else if (jobAction == GeneralRequest.Action.startFirmwareUpdate){
            onStartFirmwareUpdate(response);
        }else if (jobAction == GeneralRequest.Action.updateUserOption){
            onUpdateOptionsSuccess(response);
        }else if (jobAction == GeneralRequest.Action.updatePresetRHR){
            onUpdatePresetRHRSuccess(response);
        }else if (jobAction == GeneralRequest.Action.updateMoveAlert){
            onUpdateMoveAlertSuccess(response);
        }
    }

    @Override
    public void onRequestFailure(String param, ErrorInfo errorInfo) {
        GeneralRequest request =  GsonHelper.getInstance().parseJSONString(param, GeneralRequest.class);
        // The text passed to the failure hook is the "ok" string resource, looked up through the
        // application instance. The hook gets only errorInfo and this string, so the arguments
        // alone cannot tell it which action failed.
        final String errorMessageCode = MainApplication.getInstance().getResources().getString(R.string.ok);
        onServerRequestFailed(errorInfo, errorMessageCode);
    }

    /**
     * The empty hooks below are the default no-ops, and a subclass overrides the ones whose
     * replies it needs to handle.
     */
    public void onRegisterTrackerSuccess(GeneralResponse response){}

    /**
     * this method is used to listen when server fail to reply
     * @param errorInfo tells you the reason of failure
     * @param errorMessageCode the OK string resource
     */
    public void onServerRequestFailed(ErrorInfo errorInfo, String errorMessageCode){}

    /**
     * This receives replies to doDetach.
     */
    public void onDetachDeviceSuccess(GeneralResponse response){}

    public void onUnpairSenseSuccess(GeneralResponse response){
    }
    /**
     * This receives replies to doUpdateFirmwareVersion, not doStartFirmwareUpdate, which has its
     * own hook.
     */
    public void onUpdateFirmwareVersionSuccess(GeneralResponse response){}

    /**
     * This receives replies to doUpdateAlarm, after the localID key rewrite was applied to the
     * sent JSON.
     */
    public void onUpdateAlarmSuccess(GeneralResponse response){}

    /**
     * This receives replies to doVerifyScale.
     */
    public void onVerifyScaleSuccess(GeneralResponse  response){}

    public void onCheckUnpairSuccess(GeneralResponse  response){}
    /**
     * This receives replies to doUnpairSenseByRequest.
     */
    public void onUnpairSenseByRequestSuccess(GeneralResponse response){}

    public void onAcknowledgePushNotification (GeneralResponse response){}

    /**
     * This receives replies to doGetPairedDevices, as the success dispatch maps getPairedDevices
     * here.
     */
    public void onGetUnpairedDevices (GeneralResponse response){}

    /**
     * This receives replies to doGetLatestFirmwareVersions, which is the only request sent without
     * a session token.
     */
    public void onGetLatestFirmwareVersions(GeneralResponse response){}

    public void onStartFirmwareUpdate(GeneralResponse response){}

    /**
     * These three hooks receive replies to doUpdatePresetRHR, doUpdateUserOptions and
     * doUpdateMoveAlert in turn.
     */
    public void onUpdatePresetRHRSuccess(GeneralResponse response){}
    public void onUpdateOptionsSuccess(GeneralResponse response){}
    public void onUpdateMoveAlertSuccess(GeneralResponse response){}

}
