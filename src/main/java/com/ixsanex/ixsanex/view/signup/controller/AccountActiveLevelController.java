/*
 * Fills a new user's profile with default goals and settings, caches it, and sends it to the
 * server through an anonymous UserDataManager subclass. Goal defaults depend on the selected
 * device type. The server callbacks check the response status: a success code calls
 * onUpdateProfileSuccessCallback, and every other outcome calls showErrorDialog with a listener
 * whose button logs the user out. Those callbacks and the loading methods have empty bodies here,
 * so any visible effect depends on an override. insertWeightData separately stores the cached
 * user's weight as a local weight row.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.Calendar;

public class AccountActiveLevelController {
    private UserDataManager userDataManager;

    public AccountActiveLevelController(final FragmentActivity activity) {
        // The manager is created once, with a fixed base URL, so every profile update from this
        // controller goes to the same endpoint.
        initUserDataManager(activity, "https://live.service.example/api");
    }

    /**
     * The anonymous subclass captures the activity, which later supplies the dialog strings and
     * the context needed to log out.
     */
    private void initUserDataManager(final FragmentActivity activity, String baseUrl) {
        userDataManager = new UserDataManager(baseUrl) {
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String title) {
                showErrorDialog(errorInfo, title, getFailedDialog(activity));
            }

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {
                // The base class handling runs first, before this override looks at the status
                // code.
                super.onUpdateProfileSuccess(response);

                // A missing response or status is shown as a generic request failure, and the
                // return stops getCode from being called on null.
                if (response == null || response.getStatus() == null) {
                    showErrorDialog(
                            new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                    activity.getString(R.string.dialog_server_request_failed_content)),
                            activity.getString(R.string.ok), getFailedDialog(activity)
                    );

                    return;
                }

                // Only RESPONSE_CODE_SUCCESS reaches the success callback; each other branch shows
                // a dialog that logs the user out when dismissed.
                switch (response.getStatus().getCode()) {
                    // success
                    case CommonConstants.RESPONSE_CODE_SUCCESS:
                        onUpdateProfileSuccessCallback();
                        break;

                    // invalid user or device
                    case CommonConstants.RESPONSE_CODE_INVALID_PARAMS:
                    // An invalid-parameters code and a user-not-found code fall through to the
                    // same invalid-user message.
                    case CommonConstants.RESPONSE_CODE_USER_NOT_FOUND:
                        showErrorDialog(
                                new ErrorInfo(activity.getString(R.string.server_invalid_user_title),
                                        activity.getString(R.string.server_invalid_device_content)),
                                activity.getString(R.string.ok), getFailedDialog(activity));
                        break;

                    // session expired
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        showErrorDialog(
                                new ErrorInfo(activity.getString(R.string.dialog_session_expired_title),
                                        activity.getString(R.string.dialog_session_expired_content)),
                                activity.getString(R.string.ok), getFailedDialog(activity));
                        break;

                    default:
                        showErrorDialog(
                                new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                        activity.getString(R.string.dialog_server_request_failed_content)),
                                activity.getString(R.string.ok), getFailedDialog(activity));
                        break;
                }
            }
        };
    }

    /**
     * Each call returns a new listener. Its button logs out before it dismisses the dialog, so
     * closing any failure dialog also ends the session.
     */
    @NonNull
    private DialogSingleButtonListener getFailedDialog(final FragmentActivity activity) {
        return new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface singleDialog) {
                GeneralUtil.getInstance().doLogOut(activity);
                singleDialog.dismiss();
            }
        };
    }

    /**
     * Devices are matched by enum ordinal, so the stored device value depends on the order of
     * SELECTED_DEVICE_TYPE. SPUR_PLUS gets 10000 steps, 150 intensity minutes and 480 sleep, with
     * the other goals at 0. SPARK and SPARK_PLUS get no sleep goal, and their weight goal is the
     * current weight. Every other device also gets calorie, active-minute and distance goals.
     */
    public void doUpdateProfile(IxsanexUser ixsanexUser) {
        if (ixsanexUser.getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal()) {
            ixsanexUser.setStepsGoal(10000f);
            ixsanexUser.setIntensityMinutesGoal(150);
            ixsanexUser.setSleepTimeGoal(480f);
            ixsanexUser.setBurntCaloriesGoal(0f);
            ixsanexUser.setActiveMinutesGoal(0f);
            ixsanexUser.setDistanceGoal(0f);
            ixsanexUser.setWeightGoal(0f);
        } else if (ixsanexUser.getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SPARK.ordinal() ||
                ixsanexUser.getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal()) {
            ixsanexUser.setStepsGoal(10000f);
            ixsanexUser.setIntensityMinutesGoal(150);
            ixsanexUser.setSleepTimeGoal(0f);
            ixsanexUser.setBurntCaloriesGoal(0f);
            ixsanexUser.setActiveMinutesGoal(0f);
            ixsanexUser.setDistanceGoal(0f);
            ixsanexUser.setWeightGoal(ixsanexUser.getWeight());
        } else {
            ixsanexUser.setStepsGoal(10000f);
            // The calorie goal is BMR plus 300; for example, a BMR of 1600 gives a goal of 1900.
            ixsanexUser.setBurntCaloriesGoal((float) (GeneralUtil.getInstance().getBMR() +
                            300
            ));
            ixsanexUser.setActiveMinutesGoal(90f);
            ixsanexUser.setDistanceGoal(6f);
            ixsanexUser.setWeightGoal(ixsanexUser.getWeight());
            ixsanexUser.setSleepTimeGoal(480f);
            ixsanexUser.setIntensityMinutesGoal(150);
        }

        // The settings below apply to every device type, after the branch above has set the goals.
        ixsanexUser.setStrideDistance(70f);
        ixsanexUser.setMaxHR(ixsanexUser.getDefaultMaxHR());
        ixsanexUser.setPreferredLanguage(GeneralUtil.isChineseLocale() ? "Chinese (Simplified)" : "English");
        ixsanexUser.setAutomaticTimeZone(IxsanexPreferenceManager.getInstance().getUserTimeZoneAuto());
        ixsanexUser.setTimeFormat(IxsanexPreferenceManager.getInstance().getUserTimeFormat());
        ixsanexUser.setCountry(IxsanexPreferenceManager.getInstance().getUserCountry());
        ixsanexUser.setTimeZone(IxsanexPreferenceManager.getInstance().getUserTimeZone());
        // Preferred units are copied from the units the user picked for height and weight during
        // signup.
        ixsanexUser.setPreferredLengthUnit(ixsanexUser.getHeightUnit());
        ixsanexUser.setPreferredWeightUnit(ixsanexUser.getWeightUnit());
        ixsanexUser.setStrideDistanceUnit("cm");
        // The device list is cleared on the same object that is cached and sent, so both copies
        // carry no devices.
        ixsanexUser.setIxsanexDevices(null);
        // The user is cached before the request, so the cache holds the new profile even if the
        // update then fails.
        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
        userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
    }

    public void showLoadingIndicator(String title) {
        //implement this section when listener initialize
    }

    public void hideLoadingIndicator() {
        //implement this section when listener initialize
    }

    public void onUpdateProfileSuccessCallback() {
        //implement this section when listener initialize
    }

    /**
     * The cached user is read here, so a user must already be cached, for example by
     * doUpdateProfile. Otherwise getUserID throws on null.
     */
    public void insertWeightData() {
        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        Calendar calendar = Calendar.getInstance();
        long currentMillisec = calendar.getTimeInMillis();
        // The timestamp uses the same pattern as AccountWeightController, so rows from both paths
        // share one date format.
        String timeStamp = GeneralUtil.getDateFromMillis(currentMillisec, "yyyy-MM-dd HH:mm:ss");

        WeightDAO weightDAO = new WeightDAO();
        WeightData weightData = new WeightData();
        weightData.setDate(timeStamp);
        weightData.setUserID(ixsanexUser.getUserID());
        weightData.setWeight(ixsanexUser.getWeight());
        // The weight unit is always stored as kg, while the display unit follows the user's chosen
        // weight unit.
        weightData.setWeightUnit("kg");
        weightData.setDisplayUnit(ixsanexUser.getWeightUnit());
        weightData.setProductCode("");
        // New rows start with synched set to 0.
        weightData.setSynched(0);
        weightDAO.doInsertWeightData(weightData);
    }

    /**
     * Every failure path of the profile update ends here, with a listener that logs out when its
     * button is pressed.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String dialogTitle, DialogSingleButtonListener dialogSingleButtonListener) {
        //implement this section when listener initialize

    }
}
