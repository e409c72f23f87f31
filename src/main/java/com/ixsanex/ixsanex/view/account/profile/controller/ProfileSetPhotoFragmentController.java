/*
 * Handles runtime permissions and the display language for the photo-setting screen.
 * checkPermissions asks for external storage and camera under request code 200, and
 * checkStoragePermissions asks for storage alone under code 201. Results come back through
 * checkRequestPermissionsResult, which re-runs the matching check when every requested permission
 * was granted. The request and outcome methods are empty hooks that a subclass fills in with the
 * actual request call and the UI reactions.
 */
package com.ixsanex.ixsanex.view.account.profile.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.core.app.ActivityCompat;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileSetPhotoFragmentController {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private String LOG_TAG = ProfileSetPhotoFragmentController.this.getClass().getSimpleName();
    private Context context;

    public ProfileSetPhotoFragmentController(final Context context){
        this.context = context;
    }

    public void setLocale(){
        Locale locale = Locale.getDefault();
        // The locale changes only when the default language differs from the cached user's
        // preferred language. The new locale comes from GeneralUtil.isChineseLocale(), not from
        // the preferred language: a default of fr with preferred en becomes en_US, or zh_CN if
        // isChineseLocale returns true.
        if (!locale.getLanguage().equalsIgnoreCase(IxsanexCache.getInstance().getIxsanexUser().getPreferredLanguage())) {
            if (GeneralUtil.isChineseLocale()) {
                locale = new Locale("zh", "CN");
            } else {
                locale = new Locale("en", "US");
            }
            // Both the JVM default and this context's resource configuration are changed, so later
            // resource lookups through this context use the new locale.
            Locale.setDefault(locale);
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        GeneralUtil.log(ProfileSetPhotoFragmentController.class, LOG_TAG, "Current Language on start crop: " + IxsanexCache.getInstance().getIxsanexUser().getPreferredLanguage() + ", " + locale.getLanguage());
    }

    public void checkRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        GeneralUtil.log(ProfileSetPhotoFragmentController.class, LOG_TAG, "OnReqPerm: " + requestCode + ", perm: " + permissions.length + ", results: " + grantResults.length);
        // Codes other than 200 and 201 are ignored, and an empty grantResults calls no hook at
        // all.
        switch (requestCode) {
            case 200:
                int permGranted = 0;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        GeneralUtil.log(ProfileSetPhotoFragmentController.class, LOG_TAG, "grantResult: " + grantResults[i] + ", perm: " + permissions[i]);
                        // Only grants for storage or camera are counted and compared with the
                        // number requested. For example, permissions {storage, camera} with
                        // results {granted, denied} count 1 of 2 and call onPermissionDenied.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED && (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA))) {
                            permGranted++;
                        }
                    }
                    GeneralUtil.log(ProfileSetPhotoFragmentController.class, LOG_TAG, "permGranted: " + permGranted);
                    if (permGranted == permissions.length) {
                        // Re-checking instead of calling the granted hook directly means it fires
                        // only after checkSelfPermission confirms every permission.
                        checkPermissions();
                    } else {
                        onPermissionDenied();
                    }
                }
                break;
            case 201:
                permGranted = 0;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        GeneralUtil.log(ProfileSetPhotoFragmentController.class, LOG_TAG, "grantResult: " + grantResults[i] + ", perm: " + permissions[i]);
                        // Only storage grants count here, so any other permission in the array
                        // makes the count fall short and leads to onPermissionDenied.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED && (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            permGranted++;
                        }
                    }
                    GeneralUtil.log(ProfileSetPhotoFragmentController.class, LOG_TAG, "permGranted: " + permGranted);
                    if (permGranted == permissions.length) {
                        checkStoragePermissions();
                    } else {
                        onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void checkPermissions() {
        // When shouldAskPermission returns false, nothing is checked and the granted hook fires at
        // once.
        if (GeneralUtil.getInstance().shouldAskPermission()) {
            int writeExternalPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int writeCameraPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

            List<String> listPermissionsNeeded = new ArrayList<>();
            if (writeExternalPermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeCameraPermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            // Only the missing permissions are requested; if none are missing, the granted hook
            // runs without a request.
            if (listPermissionsNeeded.size() > 0)
                requestMarshmallowPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 200);
            else
                onPermissionAlreadyGranted();
        } else {
            onPermissionAlreadyGranted();
        }
    }

    public void checkStoragePermissions() {
        if (GeneralUtil.getInstance().shouldAskPermission()) {
            int writeExternalPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();
            if (writeExternalPermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Storage-only variant of the same flow, using code 201 and the storage-granted hook.
            if (listPermissionsNeeded.size() > 0)
                requestMarshmallowPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 201);
            else
                onStoragePermissionAlreadyGranted();
        } else {
            onStoragePermissionAlreadyGranted();
        }
    }

    /**
     * The code passed here, 200 or 201, is the value checkRequestPermissionsResult switches on
     * when the results come back.
     */
    public void requestMarshmallowPermissions(final String[] permission, final int permission_code) {

    }

    public void onPermissionAlreadyGranted() {

    }

    public void onStoragePermissionAlreadyGranted() {

    }

    public void onPermissionDenied() {

    }
}
