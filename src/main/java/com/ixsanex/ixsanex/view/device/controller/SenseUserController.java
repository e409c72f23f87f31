/*
 * Asks the server to verify a Sense scale and, on success, rebuilds the scale's eight user slots
 * and stores the updated scale in the shared cache. doVerifyScale starts the request, and the
 * anonymous DeviceManager's callbacks route the outcome to one of three overridable methods.
 * onVerifyScaleSucess handles success, onAuthenticationFailed handles an expired session, and
 * showErrorDialog handles every other failure. getUserColor maps a slot number from 1 to 8 to its
 * color resource, and getMainSenseUser picks the slot that belongs to the logged-in user.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SenseUserController {

    private FragmentActivity activity;
    private Fragment fragment;
    private DeviceManager deviceManager;

    public SenseUserController(FragmentActivity activity, Fragment fragment){
        this.activity = activity;
        this.fragment = fragment;
        // Handles the results of the requests made by doVerifyScale; both the null-response path
        // and the request-failure path end in showErrorDialog.
        this.deviceManager = new DeviceManager("https://live.server.example/api"){
            @Override
            public void onVerifyScaleSuccess(GeneralResponse response) {
                super.onVerifyScaleSuccess(response);

                if (response != null && response.getStatus() != null) {
                    int statusCode = response.getStatus().getCode();
                    if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {

                        List<User> userList = new ArrayList<>();
                        // Only the first device in the response is read. The list must hold at
                        // least one entry, and that entry must be a SenseScale, or the cast throws
                        // ClassCastException.
                        List<User> userListFromServer = ((SenseScale) response.getIxsanexDevices().get(0)).getUsers();

                        //fill all 8 user slots with manual users first
                        for (int i = 0; i<8; i++){
                            // Each placeholder is numbered 1 to 8 so the list holds exactly eight
                            // entries, in slot order, before any server users are placed.
                            User user = new ManualUser();
                            user.setUserNo(i+1);
                            userList.add(i, user);
                        }

                        if(userListFromServer!=null){
                            Logger.info(SenseUserController.class, "UserList from Server size: " + userListFromServer.size());
                            for(User user : userListFromServer){
                                // Each server user replaces the placeholder at index userNo minus
                                // 1; for example, user number 3 lands at index 2. A userNo outside
                                // 1 to 8 throws IndexOutOfBoundsException, and when two users
                                // share a number the later one keeps the slot.
                                userList.set(user.getUserNo() -1 , user);
                            }
                        }

                        Logger.info(SenseUserController.class, "UserList after adjusted: " + userList.size());

                        // Product code, device name and version come from getScale, not from the
                        // device list the users were read from.
                        String productCode = response.getScale().getProductCode();

                        // The cached current scale must already be a SenseScale, or the cast
                        // throws. Its setters are called on this object, and the same object is
                        // then passed back to setCurrentScale.
                        SenseScale senseScale = (SenseScale) IxsanexCache.getInstance().getCurrentScale();
                        senseScale.setProductCode(productCode);
                        senseScale.setUsers(userList);
                        senseScale.setDeviceName(response.getScale().getDeviceName());
                        senseScale.setVersion(response.getScale().getVersion());

                        IxsanexCache.getInstance().setCurrentScale(senseScale);

                        SenseUserController.this.onVerifyScaleSucess();

                    } else if (statusCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        String dialogTitle = activity.getString(R.string.dialog_session_expired_title);
                        String dialogMessage = activity.getString(R.string.dialog_session_expired_content);
                        String dialogButtonText = activity.getString(R.string.ok);
                        ErrorInfo errorInfo = new ErrorInfo(dialogTitle, dialogMessage);
                        SenseUserController.this.onAuthenticationFailed(errorInfo, dialogButtonText);

                    } else {
                        String dialogTitle;
                        String dialogMessage;
                        // User-not-found and device-not-found share the invalid-device message;
                        // any other status gets the generic request-failed text.
                        if (statusCode == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND || statusCode == CommonConstants.RESPONSE_CODE_DEVICE_NOT_FOUND) {
                            dialogTitle = activity.getString(R.string.server_invalid_user_title);
                            dialogMessage = activity.getString(R.string.server_invalid_device_content);
                        } else {
                            dialogTitle = activity.getString(R.string.dialog_server_request_failed_title);
                            dialogMessage = activity.getString(R.string.dialog_server_request_failed_content);
                        }
                        String dialogButtonText = activity.getString(R.string.ok);
                        ErrorInfo errorInfo = new ErrorInfo(dialogTitle, dialogMessage);
                        SenseUserController.this.showErrorDialog(errorInfo, dialogButtonText);
                    }

                } else {
                    // A null response or null status shows the generic request-failed dialog.
                    SenseUserController.this.showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                            activity.getString(R.string.dialog_server_request_failed_content)),
                            activity.getString(R.string.ok));
                }

            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String textButton) {
                super.onServerRequestFailed(errorInfo, textButton);

                // The superclass receives the error first; the same ErrorInfo and button text then
                // go to showErrorDialog.
                SenseUserController.this.showErrorDialog(errorInfo, textButton);
            }
        };
    }

    public void doVerifyScale(String productCode, String userID) {
        deviceManager.doVerifyScale(productCode, userID);
    }

    /**
     * A slot number outside 1 to 8 matches no case and returns 0.
     */
    public int getUserColor(int userId) {
        int color = 0;

        switch (userId) {
            case 1:
                color = GeneralUtil.getColor(R.color.sense_users_p1_color, activity);
                break;

            case 2:
                color = GeneralUtil.getColor(R.color.sense_users_p2_color, activity);
                break;

            case 3:
                color = GeneralUtil.getColor(R.color.sense_users_p3_color, activity);
                break;

            case 4:
                color = GeneralUtil.getColor(R.color.sense_users_p4_color, activity);
                break;

            case 5:
                color = GeneralUtil.getColor(R.color.sense_users_p5_color, activity);
                break;

            case 6:
                color = GeneralUtil.getColor(R.color.sense_users_p6_color, activity);
                break;

            case 7:
                color = GeneralUtil.getColor(R.color.sense_users_p7_color, activity);
                break;

            case 8:
                color = GeneralUtil.getColor(R.color.sense_users_p8_color, activity);
                break;
        }
        return color;
    }

    /**
     * Returns the slot whose IxsanexUser ID matches the logged-in user, or null if no slot matches
     * or the list is empty or null.
     */
    public User getMainSenseUser(List<User> userList) {
        User mainUser = null;
        // Entries that are not an IxsanexUser are skipped, and the first matching ID wins. equals
        // is called on each entry's ID, so a null ID there throws NullPointerException.
        if (userList != null && userList.size() > 0) {
            for (User user : userList) {
                if (user instanceof IxsanexUser) {
                    if (((IxsanexUser) user).getUserID().equals(IxsanexCache.getInstance().getIxsanexUser().getUserID())) {
                        mainUser = user;
                        break;
                    }
                }
            }
        }

        return mainUser;
    }

    public void showErrorDialog(ErrorInfo errorInfo, String textButton){
        //To be override by child objects
    }

    public void onAuthenticationFailed(ErrorInfo errorInfo, String textButton){
        //To be override by child objects
    }

    /**
     * Called only after the cached scale has been updated, so an override can read the new user
     * slots from the cache.
     */
    public void onVerifyScaleSucess(){
        //To be override by child objects
    }

}
