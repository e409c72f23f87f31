/*
 * Runs a token check against the HLS server and, when the token is rejected, logs in once and
 * checks again, then reports the outcome through tokenValid or an error dialog. Both server calls
 * share one HLSServerManager, and the checkAfterLogin flag carries the fact that a check follows a
 * login from loginHLS into the next checkHLSToken. It also checks the write-external-storage
 * permission: checkStoragePermissions asks for it with request code 201, and
 * checkRequestPermissionsResult handles that code and runs the check again or calls
 * onPermissionDenied.
 */
package com.ixsanex.ixsanex.view.hls;

import ixsanex.app.base.server.HLSCallback;
import ixsanex.app.base.server.HLSServerManager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.HLSJsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HistoryHLSFragmentController {

    private String LOG_TAG = this.getClass().getSimpleName();
    private FragmentActivity activity;
    private Context context;
    private HLSServerManager hlsServerManager;
    /**
     * Set only by loginHLS just before it calls checkHLSToken, and cleared at the start of every
     * check, so it marks exactly one check as following a login.
     */
    private boolean checkAfterLogin = false;

    public HistoryHLSFragmentController(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;

        // Anonymous subclass with an empty body, built once per controller and used by both
        // checkHLSToken and loginHLS.
        hlsServerManager = new HLSServerManager("portal.example") {};
    }

    public void checkHLSToken() {
        // The flag is copied and cleared before the async call, so a later check started from
        // anywhere else never counts as post-login, even if this one is still pending.
        final boolean afterLogin = checkAfterLogin;
        checkAfterLogin = false;
        hlsServerManager.retrieveHLSWebview(new HLSCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // A body of "{}", in any letter case, counts as an empty server reply and ends in
                // the generic failure dialog, not in a login attempt.
                if (!jsonString.equalsIgnoreCase("{}")) {
                    Logger.info(HistoryHLSFragmentController.class, "check token success ");

                    String result = HLSJsonHelper.extractCheckTokenData(jsonString);

                    // Only an extracted result equal to "success" (case ignored) counts as a valid
                    // token; any other value leads to a login, or to an error if this check
                    // already follows one.
                    if(result.equalsIgnoreCase("success")) {
                        tokenValid();

                    } else if (!afterLogin) {
                        // A token rejected right after a successful login ends the flow with an
                        // error instead of starting another login.
                        loginHLS();
                    } else {
                        String title = activity.getString(R.string.dialog_server_request_failed_title);
                        String content = activity.getString(R.string.dialog_server_request_failed_content);
                        showErrorDialog(new ErrorInfo(title, content), activity.getString(R.string.ok), null);
                    }

                } else {
                    String title = activity.getString(R.string.dialog_server_request_failed_title);
                    String content = activity.getString(R.string.dialog_server_request_failed_content);
                    ErrorInfo error = new ErrorInfo(title, content);
                    showErrorDialog(error, activity.getString(R.string.ok), null);
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                Logger.info(HistoryHLSFragmentController.class, "check token fail ");

                // Shows the same generic failure text as the other error branches, built from
                // string resources rather than from the errorInfo passed in.
                String title = activity.getString(R.string.dialog_server_request_failed_title);
                String content = activity.getString(R.string.dialog_server_request_failed_content);
                ErrorInfo error = new ErrorInfo(title, content);
                showErrorDialog(error, activity.getString(R.string.ok), null);
            }
        });
    }

    public void loginHLS() {
        hlsServerManager.hlsUserLogin( new HLSCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // A null reply leaves this callback without a dialog or a further call, so the
                // flow simply stops there.
                if (jsonString != null) {
                    if (!jsonString.equalsIgnoreCase("{}")) {
                        String result = HLSJsonHelper.extractAuthorizationData(jsonString);
                        if(result.equalsIgnoreCase("success")) {
                            String tokenID = IxsanexCache.getInstance().getHLSProfile().getTokenID();
                            // Logs only whether a token ID is cached, never the token itself.
                            Logger.info(HistoryHLSFragmentController.class, "tokenID received: " + (tokenID != null));
                            // The flag must be set before checkHLSToken runs, because that method
                            // reads and clears it at its start. A second rejection then shows an
                            // error instead of calling loginHLS again, which would otherwise loop.
                            checkAfterLogin = true;
                            checkHLSToken();

                        } else {
                            String title = activity.getString(R.string.dialog_server_request_failed_title);
                            String content = activity.getString(R.string.dialog_server_request_failed_content);
                            ErrorInfo error = new ErrorInfo(title, content);
                            showErrorDialog(error, activity.getString(R.string.ok), null);
                        }

                    } else {
                        String title = activity.getString(R.string.dialog_server_request_failed_title);
                        String content = activity.getString(R.string.dialog_server_request_failed_content);
                        ErrorInfo error = new ErrorInfo(title, content);
                        showErrorDialog(error, activity.getString(R.string.ok), null);
                    }

                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                String title = activity.getString(R.string.dialog_server_request_failed_title);
                String content = activity.getString(R.string.dialog_server_request_failed_content);
                ErrorInfo error = new ErrorInfo(title, content);
                showErrorDialog(error, activity.getString(R.string.ok), null);
            }
        });

    }

    /**
     * Empty in this class, so every error branch above reaches the user only through an override
     * of this method.
     */
    public void showErrorDialog(ErrorInfo e, String str, DialogSingleButtonListener l) {

    }


    /**
     * Called from checkRequestPermissionsResult when the count of granted storage permissions does
     * not equal the number of requested permissions.
     */
    public void onPermissionDenied(){

    }

    /**
     * Reached when no request is needed: either shouldAskPermission is false, or the storage
     * permission is already granted.
     */
    public void onStoragePermissionAlreadyGranted(){

    }

    /**
     * Receives the missing permissions and request code 201, and checkRequestPermissionsResult
     * acts only on that same code.
     */
    public void requestMarshmallowPermissions(String[] perm, int num){

    }

    /**
     * Called from checkHLSToken when the server's check result is "success".
     */
    public void tokenValid(){

    }

    public void checkRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        GeneralUtil.log(HistoryHLSFragmentController.class, LOG_TAG, "OnReqPerm: " + requestCode + ", perm: " + permissions.length + ", results: " + grantResults.length);

        /*

            wait for all permission to be granted, just so everything downstream
            can start normally.
         */
        if ( requestCode == 201 ) {

            // An empty grantResults array calls neither onPermissionDenied nor
            // checkStoragePermissions, so the flow stays where it was.
            if (grantResults.length > 0) {
                int permGranted = 0;
                // The loop uses grantResults.length as the bound and reads permissions[i], so
                // permissions must hold at least as many entries as grantResults.
                for (int i = 0; i < grantResults.length; i++) {

                    GeneralUtil.log(HistoryHLSFragmentController.class, LOG_TAG, "grantResult: " + grantResults[i] + ", perm: " + permissions[i]);

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        // Only a granted write-external-storage entry is counted, so any other
                        // granted permission in the same request still counts as not granted here.
                        if ( permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                            permGranted++;
                        }
                    }
                }

                GeneralUtil.log(HistoryHLSFragmentController.class, LOG_TAG, "permGranted: " + permGranted);

                // Example: permissions is [WRITE_EXTERNAL_STORAGE] and grantResults is
                // [PERMISSION_GRANTED], so permGranted is 1, which equals 1 and runs the check
                // again. A denial leaves 0, which is not 1, so onPermissionDenied runs.
                if (permGranted == permissions.length) {
                    // Running the check again, rather than calling the granted callback directly,
                    // confirms the grant through checkSelfPermission, which then leads to
                    // onStoragePermissionAlreadyGranted.
                    checkStoragePermissions();
                } else {
                    /*
                        storage permission was not granted
                     */
                    onPermissionDenied();
                }
            }
        }
    }

    public void checkStoragePermissions() {

        // When shouldAskPermission is false, no runtime check is made and the permission is
        // treated as granted.
        if ( GeneralUtil.getInstance().shouldAskPermission() ) {

            int storagePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // The list can hold at most the single storage permission, so this branch means
            // exactly that permission is missing.
            if (listPermissionsNeeded.size() > 0) {
                requestMarshmallowPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 201);

            } else {
                onStoragePermissionAlreadyGranted();
            }
        } else {
            onStoragePermissionAlreadyGranted();
        }
    }
}
