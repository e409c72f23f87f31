/*
 * Reacts to a refreshed Firebase messaging token by registering it with the server through an
 * AuthenticationManager built on first use. Registration is attempted only while a device ID is
 * stored in preferences. The manager's response callback then either stores the Android ID as the
 * device ID and marks the token as sent, or clears the stored device ID for any other status code.
 */
package com.ixsanex.ixsanex.messaging;

import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.GeneralResponse;

import android.provider.Settings;

import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.HomeGuestController;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.google.firebase.messaging.FirebaseMessagingService;

public class IxsanexFirebaseInstanceIDService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseIIDService";
    private AuthenticationManager authenticationManager;

    /**
     * New token refresh token will call this function
     * <br/>
     * Call Register Device API on {@link AuthenticationManager#doRegisterDevice(boolean, String)}
     * @param token New Firebase token
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Logger.info(IxsanexFirebaseInstanceIDService.class, "Refreshed token received");
        // The manager is built on the first refresh and reused afterwards, so
        // sendRegistrationToServer always has an instance.
        if (authenticationManager == null) {
            initAuthenManager();
        }
        sendRegistrationToServer(token);
    }

    private void initAuthenManager(){
        authenticationManager = new AuthenticationManager("https://live.service.example/api")
        {
            @Override
            public void onRegisterDevice(GeneralResponse response)
            {
                if(response!=null && response.getStatus()!=null)
                {
                    Status status = response.getStatus();
                    int code = status.getCode();
                    String title = status.getTitle();
                    String message = status.getMessage();
                    // A duplicate-device code is handled exactly like success.
                    if(code == CommonConstants.RESPONSE_CODE_SUCCESS || code == CommonConstants.RESPONSE_CODE_DEVICE_DUPLICATE)
                    {
                        String android_id = Settings.Secure.getString(MainApplication.getInstance().getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        IxsanexPreferenceManager.getInstance ().setUserDeviceId(android_id);
                        IxsanexPreferenceManager.getInstance().setDeviceTokenSentToServer(true);
                    // reset device token to server to get new token if error
                    }else
                    {
                        // Clearing the ID makes later calls to sendRegistrationToServer skip
                        // registration until a device ID is stored again.
                        IxsanexPreferenceManager.getInstance().setUserDeviceId("");
                        Logger.info(HomeGuestController.class, "RegisterDevice Failed: " + title + ", " + message);
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String errorMessage)
            {
                super.onServerRequestFailed(errorInfo, errorMessage);
            }
        };
    }

    private void sendRegistrationToServer(String token)
    {
        // The stored device ID has equals called on it directly, so it must not be null; an empty
        // ID skips the request.
        if (!IxsanexPreferenceManager.getInstance ().getUserDeviceId().equals(""))
            authenticationManager.doRegisterDevice(true, token);
    }


}
