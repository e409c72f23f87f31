/*
 * Runtime permission helper for storage, camera and fine location, offered as an eagerly created
 * singleton. Each request method returns true when every permission it needs is already granted.
 * Otherwise it may ask the system and returns false, and the answer arrives later in the
 * activity's permission result callback with one of the request codes below. The Context passed in
 * must be a FragmentActivity, since the request calls cast it. A separate static method opens the
 * overlay settings screen.
 */
package com.ixsanex.ixsanex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ixsanex.app.base.AppConstant;

import java.util.ArrayList;
import java.util.List;

public class MarshmallowHelper {
    /**
     * Request codes that the activity's permission result callback matches to tell which request
     * an answer belongs to.
     */
    public static int PERMISSION_ACCESS_LOCATION = 100;
    public static int PERMISSION_ACCESS_STORAGE = 200;
    public static int PERMISSION_CAMERA = 300;

    private final static MarshmallowHelper ourInstance = new MarshmallowHelper();

    public static MarshmallowHelper getInstance() {
        return ourInstance;
    }

    private MarshmallowHelper() {
    }

    //region Request Methods

    // Note: Operation does not perform callback. Result can all it be obtained from resume method of activity
    public boolean requestExternalStoragePerms(@NonNull final Context context) {
        // Check if perms are granted
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Both read and write must be granted before the request is skipped.
            return true;
        }

        // Check if user denied perm. on app run
        if (ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) context, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Both branches issue the same request, so the rationale check does not change what
            // happens; if the user chose not to be asked again, the system reports a denial
            // without showing a dialog.
            ActivityCompat.requestPermissions((FragmentActivity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , PERMISSION_ACCESS_STORAGE);
        } else {
            //Show normal request of permissions
            ActivityCompat.requestPermissions((FragmentActivity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , PERMISSION_ACCESS_STORAGE);
        }
        return false;
    }

    /**
     * Needs camera plus both storage permissions; the request goes through the activity cast from
     * context, so its result arrives there with code PERMISSION_CAMERA.
     */
    public boolean requestCameraPerms(@NonNull final Context context, final Fragment fragment) {
        // Check if perms are granted
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Only request when the user has not denied any of the perms before
        if (!ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) context, Manifest.permission.CAMERA)
                && !ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions((FragmentActivity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , PERMISSION_CAMERA);
        }
        // Also returns false when a rationale is pending for any of the three permissions, and in
        // that case nothing is requested.
        return false;
    }

    public boolean requestLocationPerms(@NonNull final Context context) {
        // Only ACCESS_FINE_LOCATION is checked; building a list means only the permissions still
        // missing are requested.
        List<String> permissionsList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionsList.size() > 0) {
            showOverlayPermission();
            ActivityCompat.requestPermissions((FragmentActivity) context, permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_ACCESS_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    public void showOverlayPermission() {
    }

    /**
     * Opens the system screen where the user lets the app draw over other apps, when that is not
     * allowed yet (Android 6.0 and later); the result comes back to the activity with request
     * code 5.
     */
    public static void showOverlayPermission(Activity activity) {
        // canDrawOverlays exists only from API 23, so the version check must come before it; below
        // that level the permission is granted at install and nothing is opened.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, AppConstant.OVERLAY_PERMISSION_REQ_CODE);
        }
    }
    //endregion
}
