/*
 * Backs the profile screen. The constructor creates anonymous AuthenticationManager and
 * UserDataManager subclasses whose callbacks turn response codes into error dialogs, a logout
 * prompt, or a call to onSignOffSuccess or onUpdateProfilePictureSuccess. The text helpers format
 * the last weigh-in, join date, manual-user fields and weight goal. They choose Chinese or default
 * patterns and read units and time format from the user cached in IxsanexCache. Logout is refused
 * while unsynced heart-rate rows exist. Permission checks either request the missing permissions
 * or go straight to an already-granted callback. Those callbacks, requestMarshmallowPermissions
 * and showErrorDialog have empty bodies here.
 */
package com.ixsanex.ixsanex.view.account.profile.controller;

import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileFragmentController {
    /**
     * Supplies the dialog strings. Only the sign-off manager's failure callback checks it for
     * null, so the other callbacks need it to still be set.
     */
    private ProfileFragment fragment;
    private FragmentActivity activity;
    private UserDataManager userDataManager;
    private AuthenticationManager authenticationManager;

    private String LOG_TAG = "ProfileController";

    private WeightDAO weightDAO = new WeightDAO();
    private IndividualDAO individualDAO = new IndividualDAO();

    public ProfileFragmentController(FragmentActivity currentActivity, ProfileFragment currentFragment) {
        this.activity = currentActivity;
        this.fragment = currentFragment;

        // Callbacks here run when sign-off requests complete or fail, and route their results back
        // into this controller.
        authenticationManager = new AuthenticationManager("https://live.fitapp.example/api") {

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String code) {
                super.onServerRequestFailed(errorInfo, code);

                // the connection error is only shown while the fragment is available
                if (fragment != null) {
                    ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title), fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
                }
            }

            @Override
            public void onSignOffSuccess(GeneralResponse generalResponse) {
                super.onSignOffSuccess(generalResponse);

                if (generalResponse == null || generalResponse.getStatus() == null) {
                    ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title), fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
                    return;
                }

                int responseCode = generalResponse.getStatus().getCode();

                // Success, session expired, user not found and signup required all count as signed
                // off, so a session already gone on the server still completes logout. Any other
                // code shows the request-failed dialog.
                if (responseCode == CommonConstants.RESPONSE_CODE_SUCCESS || responseCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE || responseCode == CommonConstants.RESPONSE_CODE_USER_NOT_FOUND || responseCode == CommonConstants.RESPONSE_CODE_SIGNUP_REQUIRED) {
                    ProfileFragmentController.this.onSignOffSuccess();
                } else {
                    ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title), fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
                }
            }
        };

        // Handles replies to doUpdateProfile. A successful update is reported through
        // onUpdateProfilePictureSuccess.
        userDataManager = new UserDataManager("https://live.fitapp.example/api") {

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String code) {
                super.onServerRequestFailed(errorInfo, code);
                ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title), fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
            }

            @Override
            public void onUpdateProfileSuccess(GeneralResponse generalResponse) {
                super.onUpdateProfileSuccess(generalResponse);

                if (generalResponse == null || generalResponse.getStatus() == null) {
                    ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title), fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
                    return;
                }

                // 0: success, 12: session expired
                int responseCode = generalResponse.getStatus().getCode();

                if (responseCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                    ProfileFragmentController.this.onUpdateProfilePictureSuccess();
                } else if (responseCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                    // On an expired session, logout runs only when the dialog's button is pressed.
                    ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_session_expired_title), fragment.getString(R.string.dialog_session_expired_content)), fragment.getString(R.string.ok), new DialogSingleButtonListener() {
                        @Override
                        public void onButtonClicked(DialogInterface buttonPressed) {
                            GeneralUtil.getInstance().doLogOut(activity);
                        }
                    });
                } else {
                    ProfileFragmentController.this.showErrorDialog(new ErrorInfo(fragment.getString(R.string.dialog_server_request_failed_title), fragment.getString(R.string.dialog_server_request_failed_content)), fragment.getString(R.string.ok), null);
                }
            }
        };
    }

    public void onUpdateProfilePictureSuccess() {
    }

    public void onSignOffSuccess() {
    }

    /**
     * Builds the last-weigh line from the single weight row fetched for the account with limit 1.
     * It gives "<title>: <date>", or "<title>: " with nothing after it when no dated row exists.
     * Before formatting, the stored date is cut to its first 19 characters, which drops any zone
     * offset and needs the string to be at least that long.
     */
    public String getJoinedSinceManualUser(ManualUser manualUser) {
        String joinedSinceText = "";
        WeightData dataForDate = weightDAO.getWeightHistoryDataByAccountIDLimit(1, manualUser.getAccountID());

        if (GeneralUtil.isChineseLocale()) {
            if (dataForDate != null && dataForDate.getDate() != null) {
                String formattedJoinedSinceDate;

                // Time format 1 shows only the date in the Chinese branch, while the other format
                // adds an am/pm time.
                if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                    formattedJoinedSinceDate = GeneralUtil.convertDateFormat(dataForDate.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + fragment.getString(R.string.year) + "MMMdd" + fragment.getString(R.string.day), Locale.CHINESE);
                } else {
                    formattedJoinedSinceDate = GeneralUtil.convertDateFormat(dataForDate.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + fragment.getString(R.string.year) + "MMMdd" + fragment.getString(R.string.day) + ", ahh:mm", Locale.CHINESE);
                }

                formattedJoinedSinceDate = GeneralUtil.validateDashboardDateChinese(formattedJoinedSinceDate, activity);

                joinedSinceText = MessageFormat.format("{0}: {1}", fragment.getString(R.string.sense_last_weigh_title), formattedJoinedSinceDate);
            } else {
                joinedSinceText = MessageFormat.format("{0}: ", fragment.getString(R.string.sense_last_weigh_title));
            }
        } else {
            if (dataForDate != null && dataForDate.getDate() != null) {
                String formattedJoinedSinceDate;

                // Time format 1 uses a 24-hour clock (HH:mm); any other value uses a 12-hour clock
                // with an am/pm marker.
                if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                    formattedJoinedSinceDate = GeneralUtil.convertDateFormat(dataForDate.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, HH:mm");
                } else {
                    formattedJoinedSinceDate = GeneralUtil.convertDateFormat(dataForDate.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mm a");
                }

                formattedJoinedSinceDate = GeneralUtil.validateDashboardDate(formattedJoinedSinceDate, activity);

                joinedSinceText = MessageFormat.format("{0}: {1}", fragment.getString(R.string.sense_last_weigh_title), formattedJoinedSinceDate);
            } else {
                joinedSinceText = MessageFormat.format("{0}: ", fragment.getString(R.string.sense_last_weigh_title));
            }
        }

        return joinedSinceText;
    }

    /**
     * createdAt is parsed as epoch milliseconds, so a non-numeric value throws
     * NumberFormatException. The Calendar round trip hands the same milliseconds to the formatter.
     * The date shows month and year, with a year suffix added in Chinese locales.
     */
    public String getJoinedSinceIxsanexUser() {
        String joinedSinceText = "";
        Calendar getCalendar = Calendar.getInstance();
        getCalendar.setTimeInMillis(Long.valueOf(Long.parseLong(IxsanexCache.getInstance().getIxsanexUser().getCreatedAt())));

        GeneralUtil.log(ProfileFragmentController.class, LOG_TAG, getCalendar.getTime().toString());

        if (GeneralUtil.isChineseLocale()) {
            joinedSinceText = MessageFormat.format("{0} {1}", fragment.getString(R.string.profile_joined_since), GeneralUtil.getCurrentTimeZoneDate(Long.toString(getCalendar.getTimeInMillis()), "MMM, yyyy" + activity.getString(R.string.year), Locale.CHINESE));
        } else {
            joinedSinceText = MessageFormat.format("{0} {1}", fragment.getString(R.string.profile_joined_since), GeneralUtil.getCurrentTimeZoneDate(Long.toString(getCalendar.getTimeInMillis()), "MMM, yyyy"));
        }

        return joinedSinceText;
    }

    public String getUserHierarchy() {
        String title = "";

        title = individualDAO.getUserHierarchy((IxsanexCache.getInstance().getIxsanexUser().getUserID()));

        return title;
    }

    /**
     * Refuses to sign off while checkHr finds unsynced heart-rate rows, showing a dialog instead.
     * Otherwise it sends the cached session token and user to the server.
     */
    public void doLogout() {
        if (checkHr()) {
            showErrorDialog(new ErrorInfo(activity.getString(R.string.block_logout_title), activity.getString(R.string.block_logout_content)), activity.getString(R.string.ok), null);
        } else {
            authenticationManager.doSignOff(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser());
        }
    }

    /**
     * A null or empty unsynced list counts as nothing pending.
     */
    private boolean checkHr() {
        HeartRateDAO heartRateDAO = new HeartRateDAO();
        List<HeartRateData> heartRateDataList = heartRateDAO.getSyncHeartRateData();

        if (heartRateDataList != null && heartRateDataList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void doUpdateProfile(String sessionToken, IxsanexUser ixsanexUser) {
        userDataManager.doUpdateProfile(sessionToken, ixsanexUser);
    }

    /**
     * Requests only the permissions not yet granted, under request code 200. For example, with
     * storage granted but camera not, the array holds just CAMERA. When nothing is missing, or
     * shouldAskPermission is false, onPermissionAlreadyGranted runs at once.
     */
    public void checkPermissions() {
        if (GeneralUtil.getInstance().shouldAskPermission()) {

            // request storage and camera permissions
            int storagePermissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

            List<String> permissionsRequest = new ArrayList<>();

            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsRequest.add(Manifest.permission.CAMERA);
            }

            if (permissionsRequest.size() > 0) {
                requestMarshmallowPermissions(permissionsRequest.toArray(new String[permissionsRequest.size()]), 200);
            } else {
                onPermissionAlreadyGranted();
            }
        } else {
            onPermissionAlreadyGranted();
        }
    }

    /**
     * Same flow for storage alone, under request code 201, so its result can be told apart from
     * the combined request.
     */
    public void checkStoragePermissions() {
        if (GeneralUtil.getInstance().shouldAskPermission()) {

            // only request permission for external storage
            int storagePermissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> permissionsRequest = new ArrayList<>();

            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionsRequest.size() > 0) {
                requestMarshmallowPermissions(permissionsRequest.toArray(new String[permissionsRequest.size()]), 201);
            } else {
                onStoragePermissionAlreadyGranted();
            }
        } else {
            onStoragePermissionAlreadyGranted();
        }
    }

    public void requestMarshmallowPermissions(String[] permission, int requestCode) {}

    public void onPermissionAlreadyGranted() {}

    public void onStoragePermissionAlreadyGranted() {}

    /**
     * Returns null when senseUser is null or the type has no case.
     */
    public String getSenseProfileValue(ManualUser senseUser, ProfileFragment.ProfileType type) {
        String value = null;

        if (senseUser != null) {
            switch (type) {
                case NAME: {
                    value = senseUser.getUserName();
                    break;
                }
                case BIRTH_DATE: {
                    String senseDate = "";

                    if (GeneralUtil.isChineseLocale()) {
                        senseDate = GeneralUtil.convertDateFormat(senseUser.getBirthDate(), "yyyy-MM-dd", MessageFormat.format("yyyy{0}MMMdd{1}", activity.getString(R.string.year), activity.getString(R.string.day)), Locale.CHINESE);
                    } else {
                        senseDate = GeneralUtil.convertDateFormat(senseUser.getBirthDate(), "yyyy-MM-dd", "dd MMM yyyy");
                    }

                    value = senseDate;

                    break;
                }
                case GENDER: {
                    // Only "M" in either case maps to the male label; any other value, including
                    // an empty one, gives the female label.
                    value = activity.getString(senseUser.getGender().equalsIgnoreCase("M") ? R.string.profile_gender_m : R.string.profile_gender_f);
                    break;
                }
                case HEIGHT: {
                    String strHeight = String.valueOf(senseUser.getHeight());

                    // Metric heights drop a zero fraction: 170.0 shows as "170 " and 170.5 as
                    // "170.5 ", each followed by the cm label.
                    if (IxsanexCache.getInstance().getIxsanexUser().getHeightUnit().equals("cm")) {
                        float height = Float.parseFloat(strHeight);

                        if (height == (int) height) {
                            value = String.format("%d", (long) height) + " ";
                        } else {
                            value = String.format("%s", height) + " ";
                        }

                        value += activity.getString(R.string.length_metric_cm);

                    } else {
                        // The height is cut to whole centimetres before conversion, and the inches
                        // are truncated before being split. If the conversion gives 66.9, that
                        // becomes 66, which is 5 feet and 6 inches. In MessageFormat, '' prints a
                        // single quote, so the text reads 5' 6".
                        int height = (int) Float.parseFloat(strHeight);
                        float heightInches = GeneralUtil.convertCmToIn(height);

                        int heightFeet = (int) heightInches / 12;
                        int heightRemainderInches = (int) heightInches % 12;

                        value = MessageFormat.format("{0}'' {1}\"", heightFeet, heightRemainderInches);
                    }

                    break;
                }
                case WEIGHT: {
                    float weight;

                    // Stored weights are in kg and are converted to pounds unless the cached unit
                    // is "kg" in any case. The result is shown with one decimal in the default
                    // locale, so 72 becomes "72.0".
                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                        weight = senseUser.getWeight();
                    } else {
                        weight = GeneralUtil.convertKgToLb(senseUser.getWeight());
                    }

                    value = MessageFormat.format("{0} {1}", String.format("%.1f", weight), activity.getString(IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("kg") ? R.string.kg : R.string.lb));
                    break;
                }
                case ACTIVITY_LEVEL: {
                    // Activity level 1 maps to normal; any other value maps to athlete.
                    value = activity.getString(senseUser.getActivityLevel() == 1 ? R.string.create_account_activity_level_normal : R.string.create_account_activity_level_athlete);
                    break;
                }
                default:
                    break;
            }
        }

        return value;
    }

    /**
     * Only type 0, the weight goal, is handled; any other type returns null. A null type throws
     * when unboxed in the comparison.
     */
    public String getSenseGoalsValue(ManualUser senseUser, Integer type) {
        String value = null;

        // type 0 is the weight goal
        if (senseUser != null && type == 0) {
            Float weight;

            if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                weight = senseUser.getWeightGoal();
            } else {
                weight = GeneralUtil.convertKgToLb(senseUser.getWeightGoal());
            }

            value = MessageFormat.format("{0} {1}", String.format("%.1f", weight), activity.getString(IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("kg") ? R.string.kg : R.string.lb));
        }

        return value;
    }

    public void showErrorDialog(ErrorInfo errorInfo, String neutralButtonTitle, DialogSingleButtonListener dialogSingleButtonListener) {
    }
}
