/*
 * Lets a dialog screen send delete-user, force-delete, unpair-check, unpair and push-acknowledge
 * requests, and turns each server answer into a call on one of its own public hooks. Each
 * overridden manager callback first checks that the response and its status are non-null. It then
 * routes the success code to the matching hook, any other code to processErrorCodes, and a missing
 * response or status to showErrorDialog with the generic request-failed text. The hooks and
 * showErrorDialog have empty bodies, so nothing visible happens unless they are overridden. Server
 * requests read the session token from IxsanexCache when called, while weight data is deleted
 * locally through WeightDAO.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.util.CommonConstants;

public class DialogOverideSenseController{
    /**
     * Sends the delete and force-delete user requests; its overridden callbacks forward each
     * result to this controller.
     */
    private AuthenticationManager authenticationManager;
    private DeviceManager deviceManager;
    private WeightDAO weightDAO;

    public DialogOverideSenseController(final Context context){
        // The anonymous subclass captures the constructor's context to resolve dialog strings when
        // a response arrives, so that context must still be usable for as long as replies can come
        // back.
        authenticationManager = new AuthenticationManager("https://live.service.example/api"){
            @Override
            public void onDeleteUserSuccess(GeneralResponse response) {
                // The base handler runs before the routing below, so whatever it does happens
                // before any hook or dialog is triggered.
                super.onDeleteUserSuccess(response);
                //perform success process

                if(response!=null&&response.getStatus()!=null){
                    // Only the exact success constant reaches the hook, which receives the
                    // UnpairRequest carried in the response; every other code goes to
                    // processErrorCodes.
                    if(response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS){
                        //success here
                        DialogOverideSenseController.this.onDeleteUserSuccess(response.getUnpairRequest());
                    }else{
                        // processErrorCodes reads getStatus() again without its own null check, so
                        // it may only be reached after the check above has passed.
                        DialogOverideSenseController.this.processErrorCodes(context,response);
                    }
                }else{
                    //handle error here
                    DialogOverideSenseController.this.showErrorDialog(
                            new ErrorInfo(
                                context.getString(R.string.dialog_server_request_failed_title)
                                , context.getString(R.string.dialog_server_request_failed_content)
                            )
                            ,context.getString(R.string.ok)
                    );
                }
            }

            @Override
            public void onForceDeleteUserSuccess(GeneralResponse response) {
                super.onForceDeleteUserSuccess(response);

                if(response!=null&&response.getStatus()!=null){
                    // Unlike delete-user, a successful force delete passes no payload;
                    // onForceDeleteUserSuccess takes no arguments.
                    if(response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS){
                        //perform success process
                        DialogOverideSenseController.this.onForceDeleteUserSuccess();
                    }else{
                        //perform failed process
                        DialogOverideSenseController.this.processErrorCodes(context,response);
                    }
                }else{
                    //perform failed process
                    DialogOverideSenseController.this.showErrorDialog(
                            new ErrorInfo(
                                    context.getString(R.string.dialog_server_request_failed_title)
                                    , context.getString(R.string.dialog_server_request_failed_content)
                            )
                            ,context.getString(R.string.ok)
                    );
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo error, String buttonLabel) {
                super.onServerRequestFailed(error, buttonLabel);

                // Transport-level failures already come with their own ErrorInfo and button label,
                // which are passed through unchanged instead of being replaced by the generic
                // request-failed text.
                DialogOverideSenseController.this.showErrorDialog(error,buttonLabel);
            }
        };


        // Sends the unpair-check, unpair-by-request and push-acknowledge requests, using the same
        // three-way routing as the authentication callbacks.
        deviceManager = new DeviceManager("https://live.service.example/api"){
            @Override
            public void onCheckUnpairSuccess(GeneralResponse response) {
                super.onCheckUnpairSuccess(response);
                //perform success process
                if(response!=null&&response.getStatus()!=null){
                    // On success the UnpairRequest from the response is handed to
                    // onCheckUnpairSuccess; any other code is mapped by processErrorCodes.
                    if(response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS){
                        //success here
                        DialogOverideSenseController.this.onCheckUnpairSuccess(response.getUnpairRequest());
                    }else{
                        DialogOverideSenseController.this.processErrorCodes(context,response);
                    }
                }else{
                    //handle error here
                DialogOverideSenseController.this.showErrorDialog(
                        new ErrorInfo(
                                context.getString(R.string.dialog_server_request_failed_title)
                                , context.getString(R.string.dialog_server_request_failed_content)
                        )
                        ,context.getString(R.string.ok)
                );
                }
            }

            @Override
            public void onUnpairSenseByRequestSuccess(GeneralResponse response) {
                super.onUnpairSenseByRequestSuccess(response);
                //perform success process
                if(response!=null&&response.getStatus()!=null){
                    if(response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS){
                        //success here
                        DialogOverideSenseController.this.onUnpairSenseByRequestSuccess();
                    }else{
                        DialogOverideSenseController.this.processErrorCodes(context,response);
                        }
                }else{
                    //handle error here
                    DialogOverideSenseController.this.showErrorDialog(
                            new ErrorInfo(
                                    context.getString(R.string.dialog_server_request_failed_title)
                                    , context.getString(R.string.dialog_server_request_failed_content)
                            )
                            ,context.getString(R.string.ok)
                    );
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo error, String buttonLabel) {
                // This override is separate from the authentication manager's one, but both end in
                // showErrorDialog, so a failure from either manager is shown the same way.
                super.onServerRequestFailed(error, buttonLabel);
                //perform failed process
                DialogOverideSenseController.this.showErrorDialog(error,buttonLabel);
            }

            @Override
            public void onAcknowledgePushNotification(GeneralResponse response) {
                super.onAcknowledgePushNotification(response);
                //perform success process

                if(response!=null&&response.getStatus()!=null){
                    if(response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS){
                        // The hook name is spelled as declared below, so an override must use that
                        // exact spelling or it will not be called.
                        DialogOverideSenseController.this.onAcknowledgePushNotificationSucceess();
                    }else{
                        DialogOverideSenseController.this.processErrorCodes(context,response);
                    }
                }else{
                    DialogOverideSenseController.this.showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title),context.getString(R.string.dialog_server_request_failed_content)),context.getString(R.string.ok));
                }
            }
        };


        // Used only by doDeleteWeight; it needs no server address or callbacks.
        weightDAO = new WeightDAO();
    }

    /**
     * Maps a non-success status code to a dialog. All five server callbacks share this method, so
     * the same code shows the same text whatever the request was. For example, a session-expire
     * code from an acknowledge call still goes to onAuthenticationFailed, and an invalid-params
     * code from an unpair call still shows the delete-user-failed text.
     */
    private void processErrorCodes(Context context,GeneralResponse response){
        switch (response.getStatus().getCode()){
            // These three cases fall through to one shared branch, so they all show the
            // delete-user-failed title and content.
            case CommonConstants.RESPONSE_CODE_INVALID_PARAMS:
            case CommonConstants.RESPONSE_CODE_SENSE_USER_NOT_FOUND:
            case CommonConstants.RESPONSE_CODE_MAC_ADDRESS_NOT_REGISTERED:
                showErrorDialog(
                  new ErrorInfo(
                          context.getString(R.string.dialog_delete_user_failed_title),
                          context.getString(R.string.dialog_delete_user_failed_content)
                  ),
                        context.getString(R.string.ok)
                );
                break;
            // Both codes share the invalid-user title paired with the invalid-device content.
            case CommonConstants.RESPONSE_CODE_USER_NOT_FOUND:
            case CommonConstants.RESPONSE_CODE_DEVICE_NOT_FOUND:
                showErrorDialog(
                        new ErrorInfo(context.getString(R.string.server_invalid_user_title)
                        ,context.getString(R.string.server_invalid_device_content)
                        )
                ,context.getString(R.string.ok));
                break;
            // Session expiry is the only case that skips showErrorDialog and goes to
            // onAuthenticationFailed, which gives an override a separate place to react.
            case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                onAuthenticationFailed(
                        new ErrorInfo(
                                context.getString(R.string.dialog_session_expired_title),
                                context.getString(R.string.dialog_session_expired_content)
                        ),
                        context.getString(R.string.ok)
                );
                break;
            // Any code not listed above, including ones this switch does not know, gets the
            // generic request-failed message.
            default:
                showErrorDialog( new ErrorInfo(
                       context.getString(R.string.dialog_server_request_failed_title),
                       context.getString(R.string.dialog_server_request_failed_content)
               ),
                context.getString(R.string.ok)
                );
                break;
        }

    }


    /************** DEFAULT INIT DIALOG ACTION*****************/
    public void showErrorDialog(ErrorInfo error,String buttonLabel){

    }

    /************** LOGOUT SERVER  CALLBACK*****************/
    public void onAuthenticationFailed(ErrorInfo errorInfo,String buttonLabel){}

    /************** Flow Callback***************/
    public void onDeleteUserSuccess(UnpairRequest unpairRequest){}
    /**
     * Called only from the device manager's check-unpair callback after a success code, with the
     * response's UnpairRequest.
     */
    public void onCheckUnpairSuccess(UnpairRequest unpairRequest){}
    public void onUnpairSenseByRequestSuccess(){}
    public void onForceDeleteUserSuccess(){}
    public void onAcknowledgePushNotificationSucceess(){}

    /************** ACTION REQUEST***************/

    public void doDeleteWeight(String accountID){
        // Deletes weight data locally by account ID; no request is sent and no hook is called
        // afterwards.
        weightDAO.doDeleteWeightDataByAccountID(accountID);
    }

    public void doDeleteUser(boolean isAccountSense
                        ,String accountId
                       ,String accountImei){
        // The flag only chooses the endpoint; both calls take the same token, account ID and IMEI,
        // and both report back through onDeleteUserSuccess.
        if(isAccountSense){
            authenticationManager.doDeleteIxsanexSenseUser(
                    IxsanexCache.getInstance().getSessionToken()
                    ,accountId
                    ,accountImei
            );
        }else{
            authenticationManager.doDeleteManualUser(
                    IxsanexCache.getInstance().getSessionToken()
                    ,accountId
                    ,accountImei
            );
        }
    }

    /**
     * Every request reads the session token from IxsanexCache at call time. A token refreshed
     * between calls is therefore picked up, and an expired one comes back as code 12.
     */
    public void doCheckUnpairRequest(Integer unpairRequestId){
        deviceManager.doCheckUnpairRequest(IxsanexCache.getInstance().getSessionToken()
                                            ,unpairRequestId
        );
    }

    public void doUnpairSenseByRequest(Integer unpairRequestId,Integer deviceId){
        // Both IDs are passed through as given; success arrives with no payload through
        // onUnpairSenseByRequestSuccess.
        deviceManager.doUnpairSenseByRequest(IxsanexCache.getInstance().getSessionToken()
                                            ,unpairRequestId
                                            ,deviceId
        );
    }

    public void doForceDeleteSenseUser(String country,String accountImei){
        // Identifies the user by country and IMEI rather than by account ID; the result comes back
        // through onForceDeleteUserSuccess.
        authenticationManager.doForceDeleteSenseUser(IxsanexCache.getInstance().getSessionToken()
                                                        ,country
                                                        ,accountImei
        );
    }

    public void doAcknowledgePushNotification(Integer requestId){
        // The result comes back through the onAcknowledgePushNotification callback and, on
        // success, reaches onAcknowledgePushNotificationSucceess.
        deviceManager.doAcknowledgePushNotification(IxsanexCache.getInstance().getSessionToken(),requestId);
    }
}
