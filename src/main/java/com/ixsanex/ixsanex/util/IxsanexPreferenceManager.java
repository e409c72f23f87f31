/*
 * Stores the app's user profile, device and scale settings, goals, sync dates, tokens and small
 * JSON-encoded lists in two Android SharedPreferences files, reached through one lazily created
 * instance. Plain values go through typed get and put calls with a fixed default per key. Lists
 * and model objects are turned into JSON strings through GsonHelper, or edited in place as
 * org.json arrays. Setters put into a shared Editor and commit straight away, so the file follows
 * each call. getIxsanexUser either parses the stored user JSON or, when none exists, builds a user
 * from the separate profile, unit and goal keys; setUserBirthdate reads and writes back through
 * it. getInstance must run before the static getLastShowPromptRhrDate is used, since the
 * constructor is what opens the main file.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.ExternalAuthUser;
import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.model.user.UserLanguage;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.server.model.SenseUser;
import com.ixsanex.ixsanex.view.device.WristOptionFragment;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single access point for the app's key-value settings. Most values live in the "IxsanexPreferences"
 * file; the firmware-update values live in a separate "IxsanexPermPreferences" file. Each setter
 * writes one key and commits it right away.
 */
public class IxsanexPreferenceManager
{
    /**
     * Name of the main preferences file. getSharedPreferences opens files by this name, so
     * changing it would leave every value already on the device unread.
     */
    private static final String APP_SHARED_PREFS = "IxsanexPreferences";
    /**
     * Second file, opened in the same private mode. Only the FIRMWARE_UPDATE_NEW and
     * FIRMWARE_DOWNLOADED accessors read and write it, and clearPreferences empties it together
     * with the main file.
     */
    private static final String PERM_SHARED_PREFS = "IxsanexPermPreferences";

    /**
     * Created on the first getInstance call and kept for the rest of the process; nothing here
     * sets it back to null.
     */
    private static IxsanexPreferenceManager instance;
    /**
     * Static, unlike the other handles, so the static getLastShowPromptRhrDate can reach it; it
     * stays null until the constructor has run once.
     */
    private static SharedPreferences appSharedPrefs;
    private final SharedPreferences permSharedPrefs;
    /**
     * One Editor shared by every main-file setter. An Editor holds puts until commit or apply, so
     * a put left without its commit would be written by whichever setter commits next.
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Same arrangement for the second file; only the two firmware setters and clearPreferences
     * commit through it.
     */
    private final SharedPreferences.Editor permPrefsEditor;

    /**
     * The string values, not the constant names, are the keys on disk. Changing a value orphans
     * data already stored under it; SCALE_LAST_SYNC, for example, is stored under
     * "SENSE_LAST_SYNC", and IS_CREDENTIALS_SAVED_KEY under "IS_CREDENTIALS_SAVED".
     */
    private static final String RESOURCE_LAST_UPDATE_TIME = "RESOURCE_LAST_UPDATE_TIME";
    private static final String STEP_TRACKER_NAME = "STEP_TRACKER_NAME";
    private static final String STEP_TRACKER_MODEL = "STEP_TRACKER_MODEL";
    private static final String STEP_TRACKER_ADDRESS = "STEP_TRACKER_ADDRESS";
    private static final String SCALE_LAST_SYNC = "SENSE_LAST_SYNC";
    private static final String LAST_SYNC_DATE_FROM_TRACKER = "LAST_SYNC_DATE_FROM_TRACKER";
    private static final String STEP_TRACKER_VERSION = "STEP_TRACKER_VERSION";
    private static final String STEP_TRACKER_LAST_SYNC = "STEP_TRACKER_LAST_SYNC";
    private static final String STEP_TRACKER_STEPS_GOAL = "STEP_TRACKER_STEPS_GOAL";
    private static final String STEP_TRACKER_CALORIES_GOAL = "STEP_TRACKER_CALORIES_GOAL";
    private static final String STEP_TRACKER_DISTANCE_GOAL = "STEP_TRACKER_DISTANCE_GOAL";
    private static final String STEP_TRACKER_SLEEP_TIME_GOAL = "STEP_TRACKER_SLEEP_TIME_GOAL";
    private static final String STEP_TRACKER_ACTIVITY_TIME_GOAL = "STEP_TRACKER_ACTIVITY_TIME_GOAL";
    private static final String STEP_TRACKER_WEIGHT_GOAL = "STEP_TRACKER_WEIGHT_GOAL";
    private static final String LOGGED_IN_STATE = "LOGGED_IN_STATE";
    private static final String SLEEP_STATE = "SLEEP_STATE";
    private static final String TRACKER_RESET = "TRACKER_RESET";
    private static final String TRACKER_SET_INFO = "TRACKER_SET_INFO";
    private static final String TRACKER_SET_NOTIFICATIONS = "TRACKER_SET_NOTIFICATIONS";
    private static final String TRACKER_SET_ALARMS = "TRACKER_SET_ALARMS";
    private static final String TRACKER_SET_GOALS = "TRACKER_SET_GOALS";
    private static final String TRACKER_SET_TIMEFORMAT = "TRACKER_SET_TIMEFORMAT";
    private static final String SYNC_SETTINGS = "SYNC_SETTINGS";
    private static final String TRACKER_SET_UNIT = "TRACKER_SET_UNIT";
    private static final String UPDATE_PROFILE = "UPDATE_PROFILE";
    private static final String FIRMWARE_UPDATE_STATUS = "FIRMWARE_UPDATE_STATUS";
    private static final String ENABLE_BUTTON_LISTENER = "ENABLE_BUTTON_LISTENER";
    private static final String STEP_TRACKER_IS_SYNCING = "STEP_TRACKER_IS_SYNCING";
    private static final String STEP_TRACKER_LAST_COMMAND = "STEP_TRACKER_LAST_COMMAND";
    private static final String STEP_TRACKER_LAST_SLEEP = "STEP_TRACKER_LAST_SLEEP";
    private static final String STEP_TRACKER_LAST_SLEEP_END = "STEP_TRACKER_LAST_SLEEP_END";
    private static final String FIRMWARE_UPDATE_NEW = "FIRMWARE_UPDATE_NEW";
    private static final String FIRMWARE_DOWNLOADED = "FIRMWARE_DOWNLOADED";
    private static final String USER_ALARM_LIST = "USER_ALARM_LIST";
    private static final String USER_NOTIFICATION_LIST = "USER_NOTIFICATION_LIST";
    private static final String USER_OPTIONS_LIST = "USER_OPTIONS_LIST";
    private static final String USER_MOVE_ALERT = "USER_MOVE_ALERT";
    private static final String USER_PRESET_RHR = "USER_PRESET_RHR";
    private static final String MEASURE_RHR_LIST = "MEASURE_RHR_LIST";
    private static final String FIRMWARE_HISTORIES = "FIRMWARE_HISTORIES";
    private static final String TEMP_SLEEP_DATA = "TEMP_SLEEP_DATA";
    private static final String SENSE_USER_LIST = "SENSE_USER_LIST";
    private static final String USER_SESSION_TOKEN = "USER_SESSION_TOKEN";
    private static final String USER_TRACKER_TOKEN = "USER_TRACKER_TOKEN";
    private static final String USER_SIGNUP_TOKEN = "USER_SIGNUP_TOKEN";
    private static final String USER_ID = "USER_ID";
    private static final String FB_USER_ID = "FB_USER_ID";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_GENDER = "USER_GENDER";
    private static final String USER_BIRTHDATE = "USER_BIRTHDATE";
    private static final String USER_SUBSCRIBE_NEWSLETTER = "USER_SUBSCRIBE_NEWSLETTER";
    private static final String USER_CURRENT_HEIGHT = "USER_CURRENT_HEIGHT";
    private static final String USER_HEIGHT_UNIT = "USER_HEIGHT_UNIT";
    private static final String USER_CURRENT_WEIGHT = "USER_CURRENT_WEIGHT";
    private static final String USER_WEIGHT_UNIT = "USER_WEIGHT_UNIT";
    private static final String USER_STATUS = "USER_STATUS";
    private static final String USER_STRIDE_LENGTH = "USER_STRIDE_LENGTH";
    private static final String USER_CREATED_AT = "USER_CREATED_AT";
    private static final String USER_DEVICE_ID = "USER_DEVICE_ID";
    private static final String USER_PROFILE_PHOTO = "USER_PROFILE_PHOTO";
    private static final String USER_LANGUAGE = "USER_LANGUAGE";
    private static final String USER_TIME_FORMAT = "USER_TIME_FORMAT";
    private static final String USER_TIMEZONE_AUTO = "USER_TIMEZONE_AUTO";
    private static final String USER_TIMEZONE = "USER_TIMEZONE";
    private static final String USER_COUNTRY = "USER_COUNTRY";
    private static final String ALARM_EDIT_FRAGMENT_ACTIVE = "ALARM_EDIT_FRAGMENT_ACTIVE";
    private static final String USER_ACTIVITY_LEVEL = "USER_ACTIVITY_LEVEL";
    private static final String ANNOUNCEMENT_LATEST_UPDATE = "ANNOUNCEMENT_LATEST_UPDATE";
    private static final String NEED_GRAB_DATA_FROM_SERVER = "NEED_GRAB_DATA_FROM_SERVER";
    private static final String DEVICE_TOKEN_SENT_TO_SERVER = "DEVICE_TOKEN_SENT_TO_SERVER";
    private static final String LAST_APP_VERSION = "LAST_APP_VERSION";
    private static final String LAST_USER_LOGGED = "LAST_USER_LOGGED";
    private static final String CREATE_ACCOUNT_DEVICE_SELECTED_TYPE = "CREATE_ACCOUNT_DEVICE_SELECTED_TYPE";
    private static final String HOME_MEMBER_ACTIVITY_ACTIVE = "HOME_MEMBER_ACTIVITY_ACTIVE";
    private static final String LAST_SYNC_DATE_SLEEP = "LAST_SYNC_DATE_SLEEP";
    private static final String LAST_SYNC_DATE_SLEEP_GLO = "LAST_SYNC_DATE_SLEEP_GLO";
    private static final String LAST_SYNC_DATE_HEARTRATE = "LAST_SYNC_DATE_HEARTRATE";
    private static final String LAST_SYNC_DATE_HEARTRATE_GLO = "LAST_SYNC_DATE_HEARTRATE_GLO";
    private static final String LAST_SHOW_PROMPT_RHR_DATE = "LAST_SHOW_PROMPT_RHR_DATE";
    private static final String LAST_SYNC_DATE_FITNESS = "LAST_SYNC_DATE_FITNESS";
    private static final String LAST_SYNC_DATE_ALLDAYHR = "LAST_SYNC_DATE_ALLDAYHR";
    private static final String LAST_SYNC_DATE_ACTIVITY = "LAST_SYNC_DATE_ACTIVITY";
    private static final String LAST_SYNC_DATE_WORKOUT = "LAST_SYNC_DATE_WORKOUT";
    private static final String ALARM_EDIT_LABEL_FRAGMENT_ACTIVE = "ALARM_EDIT_LABEL_FRAGMENT_ACTIVE";
    private static final String STEP_TRACKER_TYPE = "STEP_TRACKER_TYPE";
    private static final String LINKED_FB = "LINKED_FB";
    private static final String HAS_SPUR_PLUS = "HAS_SPUR_PLUS";
    private static final String HAD_SPUR_PLUS = "HAD_SPUR_PLUS";
    private static final String HAS_TRACKER = "HAS_TRACKER";
    private static final String HAS_SCALE = "HAS_SCALE";
    private static final String HAD_TRACKER = "HAD_TRACKER";
    private static final String HAD_SCALE = "HAD_SCALE";
    private static final String SCALE_PASSWORD = "SCALE_PASSWORD";
    private static final String SCALE_MACADDRESS = "SCALE_MACADDRESS";
    private static final String SCALE_NAME = "SCALE_NAME";
    private static final String SCALE_MODEL_NAME = "SCALE_MODEL_NAME";
    private static final String APP_ID = "APP_ID";
    private static final String HLS_ACTIVATION_KEY = "HLS_ACTIVATION_KEY";
    private static final String APP_SIGNATURE = "APP_SIGNATURE";
    private static final String IS_CREDENTIALS_SAVED_KEY = "IS_CREDENTIALS_SAVED";
    private static final String WALLET_ADDRESS = "WALLET_ADDRESS";
    private static final String PAPER_KEY_REMOVED = "PAPER_KEY_REMOVED";
    private static final String LAST_BACKUP_DATE = "LAST_BACKUP_DATE";
    private static final String SHOW_BACKUP_DIALOG_DATE = "SHOW_BACKUP_DIALOG_DATE";
    private static final String LOCK_AUTHENTICATION = "LOCK_AUTHENTICATION";
    private static final String USER_WEIGHT_DATA = "USER_WEIGHT_DATA";
    private static final String PUSH_NOTIF_PAYLOAD = "PUSH_NOTIF_PAYLOAD";
    private static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
    private static final String SERVICE_ID = "SERVICE_ID";
    private static final String CORP_PARTICIPANT = "CORP_PARTICIPANT";
    private static final String ORGANISATION_HIERARCHY = "ORGANISATION_HIERARCHY";
    private static final String HLS_PROFILE = "HLS_PROFILE";
    private static final String HLS_INSTITUTION_NAME = "HLS_INSTITUTION_NAME";
    private static final String HLS_TOKEN_ID = "HLS_TOKEN_ID";
    private static final String LAST_SYNC_DATE_HLS = "LAST_SYNC_DATE_HLS";
    private static final String IXSANEX_USER = "IXSANEX_USER";
    private static final String CORPORATE_USER = "CORPORATE_USER";

    private IxsanexPreferenceManager()
    {
        // The files are opened from the application object, so MainApplication.getInstance() must
        // already return non-null before the first getInstance call, or this line throws
        // NullPointerException.
        appSharedPrefs = MainApplication.getInstance().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        permSharedPrefs = MainApplication.getInstance().getSharedPreferences(PERM_SHARED_PREFS, Context.MODE_PRIVATE);
        permPrefsEditor = permSharedPrefs.edit();
    }

    public static IxsanexPreferenceManager getInstance()
    {
        // The first call builds the instance and its two editors; every later call returns that
        // same object.
        if (instance == null) {
            instance = new IxsanexPreferenceManager();
        }
        return instance;
    }

    /**
     * Empties both files. Android applies clear before the puts of the same commit, so a put still
     * pending on an editor survives while every stored key goes. Readers through appSharedPrefs
     * see the emptied store once commit returns, so the instance stays usable afterwards.
     */
    public void clearPreferences() {
        prefsEditor.clear();
        prefsEditor.commit();
        permPrefsEditor.clear();
        permPrefsEditor.commit();
    }

    public long getResourceLastUpdateTime()
    {
        return appSharedPrefs.getLong(RESOURCE_LAST_UPDATE_TIME, 0);
    }

    public void setResourceLastUpdateTime(long resourceLastUpdateTime)
    {
        prefsEditor.putLong(RESOURCE_LAST_UPDATE_TIME, resourceLastUpdateTime);
        prefsEditor.commit();
    }

    public String getPushNotifPayload()
    {
        return appSharedPrefs.getString(PUSH_NOTIF_PAYLOAD, "");
    }

    public void setPushNotifPayload(String pushNotifPayload)
    {
        // The local key is only a label for the log line; the value itself is stored under
        // PUSH_NOTIF_PAYLOAD, and the full payload is logged at info level before it is committed.
        String pushNotifKey = "pushNotifPayload";
        Logger.info(IxsanexPreferenceManager.class, pushNotifKey+" " +pushNotifPayload);
        prefsEditor.putString(PUSH_NOTIF_PAYLOAD, pushNotifPayload);
        prefsEditor.commit();
    }

    /**
     * The per-kind sync dates from here down default to null rather than "", so a kind with no
     * stored date reads as null.
     */
    public String getSleepLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_SLEEP, null);
    }

    public void setSleepLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_SLEEP, date);
        prefsEditor.commit();
    }


    public String getSleepGloLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_SLEEP_GLO, null);
    }

    public void setSleepGloLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_SLEEP_GLO, date);
        prefsEditor.commit();
    }

    public String getWorkoutLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_WORKOUT, null);
    }

    public void setWorkoutLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_WORKOUT, date);
        prefsEditor.commit();
    }

    public String getHeartRateLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_HEARTRATE, null);
    }

    public void setHeartRateLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_HEARTRATE, date);
        prefsEditor.commit();
    }

    public String getHeartRateGloLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_HEARTRATE_GLO, null);
    }

    public void setHeartRateGloLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_HEARTRATE_GLO, date);
        prefsEditor.commit();
    }

    /**
     * Static, unlike its setter. It reads appSharedPrefs directly and therefore only works after
     * getInstance() has created the instance; before that the field is null and this throws
     * NullPointerException.
     */
    public static String getLastShowPromptRhrDate() {
        return appSharedPrefs.getString(LAST_SHOW_PROMPT_RHR_DATE, null);
    }

    public void setLastShowPromptRhrDate(String date) {
        prefsEditor.putString(LAST_SHOW_PROMPT_RHR_DATE, date);
        prefsEditor.commit();
    }

    public String getFitnessLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_FITNESS, null);
    }

    public void setFitnessLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_FITNESS, date);
        prefsEditor.commit();
    }

    public String getAllDayHRLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_ALLDAYHR, null);
    }

    public void setAllDayHRLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_ALLDAYHR, date);
        prefsEditor.commit();
    }

    public String getActivityLastSyncDate() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_ACTIVITY, null);
    }

    public void setActivityLastSyncDate(String date) {
        prefsEditor.putString(LAST_SYNC_DATE_ACTIVITY, date);
        prefsEditor.commit();
    }

    public int getCreateAccountDeviceSelectedType()
    {
        // Returns the stored number minus one: an unset key gives -1 and a stored 3 gives 2. The
        // setter stores its argument unchanged, so a value read back here is one lower than the
        // value that was set.
        return appSharedPrefs.getInt(CREATE_ACCOUNT_DEVICE_SELECTED_TYPE, 0) - 1;
    }

    public void setCreateAccountDeviceSelectedType(int createAccountDeviceSelectedType)
    {
        prefsEditor.putInt(CREATE_ACCOUNT_DEVICE_SELECTED_TYPE, createAccountDeviceSelectedType);
        prefsEditor.commit();
    }

    public boolean getHomeMemberActivityActive() {
        return appSharedPrefs.getBoolean(HOME_MEMBER_ACTIVITY_ACTIVE, false);
    }

    public void setHomeMemberActivityActive(boolean active) {
        prefsEditor.putBoolean(HOME_MEMBER_ACTIVITY_ACTIVE, active);
        prefsEditor.commit();
    }

    public boolean getAlarmEditFragmentActive() {
        return appSharedPrefs.getBoolean(ALARM_EDIT_FRAGMENT_ACTIVE, false);
    }

    public void setAlarmEditFragmentActive(boolean active) {
        prefsEditor.putBoolean(ALARM_EDIT_FRAGMENT_ACTIVE, active);
        prefsEditor.commit();
    }

    public boolean getNeedGrabDataFromServer()
    {
        return appSharedPrefs.getBoolean(NEED_GRAB_DATA_FROM_SERVER, false);
    }

    public void setNeedGrabDataFromServer(boolean needGrabDataFromServer)
    {
        prefsEditor.putBoolean(NEED_GRAB_DATA_FROM_SERVER, needGrabDataFromServer);
        prefsEditor.commit();
    }

    public boolean getDeviceTokenSentToServer()
    {
        return appSharedPrefs.getBoolean(DEVICE_TOKEN_SENT_TO_SERVER, false);
    }

    public void setDeviceTokenSentToServer(boolean deviceTokenSentToServer)
    {
        prefsEditor.putBoolean(DEVICE_TOKEN_SENT_TO_SERVER, deviceTokenSentToServer);
        prefsEditor.commit();
    }

    public String getLastAppVersion()
    {
        return appSharedPrefs.getString(LAST_APP_VERSION, null);
    }

    public void setLastAppVersion(String lastAppVersion)
    {
        prefsEditor.putString(LAST_APP_VERSION, lastAppVersion);
        prefsEditor.commit();
    }

    public String getLastUserLogged() {
        return appSharedPrefs.getString(LAST_USER_LOGGED, null);
    }
    
    public void setLastUserLogged(String lastUserLogged) {
        prefsEditor.putString(LAST_USER_LOGGED, lastUserLogged);
        prefsEditor.commit();
    }

    public boolean getAlarmEditLabelFragmentActive()
    {
        return appSharedPrefs.getBoolean(ALARM_EDIT_LABEL_FRAGMENT_ACTIVE, false);
    }

    public void setAlarmEditLabelFragmentActive(boolean alarmEditLabelFragmentActive)
    {
        prefsEditor.putBoolean(ALARM_EDIT_LABEL_FRAGMENT_ACTIVE, alarmEditLabelFragmentActive);
        prefsEditor.commit();
    }

    public String getStepTrackerAddress()
    {
        return appSharedPrefs.getString(STEP_TRACKER_ADDRESS,"");
    }

    public void setStepTrackerAddress(String stepTrackerAddress)
    {
        prefsEditor.putString(STEP_TRACKER_ADDRESS, stepTrackerAddress);
        prefsEditor.commit();
    }

    public String getStepTrackerName()
    {
        return appSharedPrefs.getString(STEP_TRACKER_NAME, "");
    }

    public void setStepTrackerName(String stepTrackerName)
    {
        prefsEditor.putString(STEP_TRACKER_NAME, stepTrackerName);
        prefsEditor.commit();
    }

    public int getStepTrackerType()
    {
        return appSharedPrefs.getInt(STEP_TRACKER_TYPE, 0);
    }

    public void setStepTrackerType(int stepTrackerType)
    {
        prefsEditor.putInt(STEP_TRACKER_TYPE, stepTrackerType);
        prefsEditor.commit();
    }

    /**
     * Builds the display text for goal index 0 to 5 (steps, calories, active time, distance,
     * weight, sleep), the same indices used by getUserStepsTrackerItemGoalByType and
     * setStepsTrackerItemGoalByType. Unset goals read as 0 here, not as the defaults that method
     * returns. Any other index leaves the result as "".
     */
    public String getProfileStepsTrackerItemGoalByType(FragmentActivity context, int goalType) {
        String formattedValue = "";

        switch (goalType) {
            case 0: {
                float floatValue = appSharedPrefs.getFloat(STEP_TRACKER_STEPS_GOAL, 0);
                // A whole-number float prints as a grouped integer, otherwise with two decimals,
                // both in the default locale. Example: 10000f gives "10,000" and 1234.5f gives
                // "1,234.50" in an English locale, followed by a space and the unit string.
                if (floatValue == (int) floatValue) {
                    formattedValue = String.format("%,d", (long) floatValue);
                } else {
                    formattedValue = String.format("%,.2f", floatValue);
                }

                formattedValue = formattedValue + " " + context.getString(R.string.profile_goals_steps_unit);

                break;
            }

            case 1: {
                float floatValue = appSharedPrefs.getFloat(STEP_TRACKER_CALORIES_GOAL, 0);
                if (floatValue == (int) floatValue) {
                    formattedValue = String.format("%,d", (long) floatValue);
                } else {
                    formattedValue = String.format("%,.2f", floatValue);
                }

                formattedValue = formattedValue + " " + context.getString(R.string.profile_goals_calories_unit);
                break;
            }

            case 2: {
                // The stored float is truncated toward zero before formatting, so 90.9f is passed
                // on as 90; the sleep goal in case 5 is truncated the same way.
                int intValue = (int) appSharedPrefs.getFloat(STEP_TRACKER_ACTIVITY_TIME_GOAL, 0);
                formattedValue = GeneralUtil.getInstance().formatActiveTime(context, intValue);
                break;
            }

            case 3: {
                float floatValue = appSharedPrefs.getFloat(STEP_TRACKER_DISTANCE_GOAL, 0);
                // Distance keeps its fraction and is formatted entirely by GeneralUtil, including
                // its unit text.
                formattedValue = GeneralUtil.getInstance().formatDistanceTime(context, floatValue);

                break;
            }

            case 4: {
                // The stored goal is handled as kilograms. Only an exact, case-sensitive "kg"
                // shows it unchanged with the kg label. Any other unit value, including an unset
                // one, converts it with GeneralUtil.convertKgToLb and uses the lb label;
                // getIxsanexUser instead tests for "lbs" without regard to case.
                String weightUnit = getUserWeightUnit();
                float floatValue = appSharedPrefs.getFloat(STEP_TRACKER_WEIGHT_GOAL, 0);
                if (weightUnit.equals("kg")) {
                    // Plain float concatenation, so 70.0f becomes "70.0" with no grouping or
                    // rounding.
                    formattedValue = floatValue + "";
                    formattedValue = formattedValue + " " + context.getString(R.string.kg);
                } else {
                    formattedValue = GeneralUtil.convertKgToLb(floatValue) + "";
                    formattedValue = formattedValue + " " + context.getString(R.string.lb);
                }

                break;
            }
            case 5: {
                //duration
                int intValue = (int) appSharedPrefs.getFloat(STEP_TRACKER_SLEEP_TIME_GOAL, 0);
                formattedValue = GeneralUtil.getInstance().formatSleepTime(context, intValue);

                break;
            }
        }

        return formattedValue;
    }

    public float getUserGoalByType(UserGoalsType goalType) {
        // the weight goal falls back to the current weight
        if (goalType.equals(UserGoalsType.Weight)) {
            return appSharedPrefs.getFloat(goalType.getGoalType(), this.getUserCurrentWeight());
        }
        // All other goals use the key and default that the UserGoalsType constant supplies, so
        // both come from the enum rather than from this class's constants.
        return appSharedPrefs.getFloat(goalType.getGoalType(), goalType.getDefaultValue());
    }

    /**
     * Returns raw goal numbers by index. Unset keys fall back to fixed defaults: 10000 for steps,
     * 300 for calories, 90 for active time, 6 for distance, the current weight for index 4 and 480
     * for sleep. An unknown index returns -1.
     */
    public float getUserStepsTrackerItemGoalByType(int goalType) {
        switch (goalType) {
            case 0:
                return appSharedPrefs.getFloat(STEP_TRACKER_STEPS_GOAL, 10000f);
            case 1:
                return appSharedPrefs.getFloat(STEP_TRACKER_CALORIES_GOAL, 300f);
            case 2:
                return appSharedPrefs.getFloat(STEP_TRACKER_ACTIVITY_TIME_GOAL, 90f);
            case 3:
                return appSharedPrefs.getFloat(STEP_TRACKER_DISTANCE_GOAL, 6f);
            case 4:
                return appSharedPrefs.getFloat(STEP_TRACKER_WEIGHT_GOAL, getUserCurrentWeight());
            case 5:
                //duration
                return appSharedPrefs.getFloat(STEP_TRACKER_SLEEP_TIME_GOAL, 480f);

            default: {
                return -1;
            }
        }
    }

    @Deprecated
    public void setStepsTrackerItemGoalByType(int goalType, float value) {
        // Logs every call, including one with an index outside 0 to 5, which then writes and
        // commits nothing.
        GeneralUtil.log(IxsanexPreferenceManager.class, "PREFS", "GoalType: "+goalType +" " + value);
        switch (goalType) {
            case 0:
                prefsEditor.putFloat(STEP_TRACKER_STEPS_GOAL, value);
                prefsEditor.commit();
                break;
            case 1:
                prefsEditor.putFloat(STEP_TRACKER_CALORIES_GOAL, value);
                prefsEditor.commit();
                break;
            case 2:
                prefsEditor.putFloat(STEP_TRACKER_ACTIVITY_TIME_GOAL, value);
                prefsEditor.commit();
                break;
            case 3:
                prefsEditor.putFloat(STEP_TRACKER_DISTANCE_GOAL, value);
                prefsEditor.commit();
                break;
            case 4:
                prefsEditor.putFloat(STEP_TRACKER_WEIGHT_GOAL, value);
                prefsEditor.commit();
                break;
            case 5:
                prefsEditor.putFloat(STEP_TRACKER_SLEEP_TIME_GOAL, value);
                prefsEditor.commit();
                break;
        }
    }

    /**
     * Writes the same key as index 3 of setStepsTrackerItemGoalByType. The value is stored exactly
     * as passed, with no unit conversion in this class.
     */
    public void setStepsTrackerDistanceMetricSystem(float distance) {
        prefsEditor.putFloat(STEP_TRACKER_DISTANCE_GOAL, distance);
        prefsEditor.commit();
    }

    public String getStepTrackerLastSync()
    {
        return appSharedPrefs.getString(STEP_TRACKER_LAST_SYNC, "");
    }

    public void setStepTrackerLastSync(String stepTrackerLastSync)
    {
        prefsEditor.putString(STEP_TRACKER_LAST_SYNC, stepTrackerLastSync);
        prefsEditor.commit();
    }

    public String getLastSyncDate()
    {
        String lastSyncDate = appSharedPrefs.getString(LAST_SYNC_DATE_FROM_TRACKER, null);
        return (lastSyncDate != null) ? lastSyncDate : null; // Returns null if no last sync date is stored yet
    }

    public void setLastSyncDate(String syncDate)
    {
        // The same key backs getLastSyncDateList, which parses it as a JSON array of SyncDate. The
        // string passed here must therefore be such an array for the list form to read it.
        prefsEditor.putString(LAST_SYNC_DATE_FROM_TRACKER, syncDate);
        prefsEditor.commit();
    }

    public List<SyncDate> getLastSyncDateList()
    {
        Gson threadGson = new Gson();
        // Gson returns null for a null string, which covers the unset key. Text that is not valid
        // JSON makes Gson throw JsonSyntaxException out of this method.
        SyncDate[] syncDates = threadGson.fromJson(appSharedPrefs.getString(LAST_SYNC_DATE_FROM_TRACKER, null), SyncDate[].class);
        List<SyncDate> list = new ArrayList<SyncDate>();
        // The array is copied into a new ArrayList, so the caller gets a list it can add to; an
        // unset key yields an empty list, never null.
        if(syncDates != null){
            for(SyncDate s : syncDates){
                list.add(s);
            }
        }
        return list;
    }


    public String getStepTrackerVersion()
    {
        return appSharedPrefs.getString(STEP_TRACKER_VERSION, "");
    }

    public void setStepTrackerVersion(String stepTrackerVersion)
    {
        prefsEditor.putString(STEP_TRACKER_VERSION, stepTrackerVersion);
        prefsEditor.commit();
    }

    public String getStepTrackerModel()
    {
        // Unset returns "Swift-1", while the other tracker strings here default to "".
        return appSharedPrefs.getString(STEP_TRACKER_MODEL, "Swift-1");
    }

    public void setStepTrackerModel(String model)
    {
        prefsEditor.putString(STEP_TRACKER_MODEL, model);
        prefsEditor.commit();
    }

    public int getLoggedInState()
    {
        return appSharedPrefs.getInt(LOGGED_IN_STATE, 0);
    }

    public void setLoggedInState(int loggedInState)
    {
        prefsEditor.putInt(LOGGED_IN_STATE, loggedInState);
        prefsEditor.commit();
    }

    public boolean getFBState()
    {
        return appSharedPrefs.getBoolean(LINKED_FB, false);
    }

    public void setFBState(boolean bool)
    {
        prefsEditor.putBoolean(LINKED_FB, bool);
        prefsEditor.commit();
    }

    public boolean getHasSpurPlus()
    {
        return appSharedPrefs.getBoolean(HAS_SPUR_PLUS, false);
    }

    public void setHasSpurPlus(boolean isSpurPlusConnected)
    {
        prefsEditor.putBoolean(HAS_SPUR_PLUS, isSpurPlusConnected);
        prefsEditor.commit();
    }

    public boolean getHadSpurPlus()
    {
        return appSharedPrefs.getBoolean(HAD_SPUR_PLUS, false);
    }

    public void setHadSpurPlus(boolean isHadSpurPlus)
    {
        prefsEditor.putBoolean(HAD_SPUR_PLUS, isHadSpurPlus);
        prefsEditor.commit();
    }

    public boolean getHasTracker()
    {
        return appSharedPrefs.getBoolean(HAS_TRACKER, false);
    }

    public void setHasTracker(boolean isTrackerConnected)
    {
        prefsEditor.putBoolean(HAS_TRACKER, isTrackerConnected);
        prefsEditor.commit();
    }

    public boolean getHasScale()
    {
        return appSharedPrefs.getBoolean(HAS_SCALE, false);
    }

    public void setHasScale(boolean isSScaleConnected)
    {
        prefsEditor.putBoolean(HAS_SCALE, isSScaleConnected);
        prefsEditor.commit();
    }

    public boolean getHadTracker()
    {
        return appSharedPrefs.getBoolean(HAD_TRACKER, false);
    }

    public void setHadTracker(boolean isTrackerHad)
    {
        prefsEditor.putBoolean(HAD_TRACKER, isTrackerHad);
        prefsEditor.commit();
    }

    public boolean getHadScale()
    {
        return appSharedPrefs.getBoolean(HAD_SCALE, false);
    }

    public void setHadScale(boolean isScaleHad)
    {
        prefsEditor.putBoolean(HAD_SCALE, isScaleHad);
        prefsEditor.commit();
    }

    public boolean getSleepState()
    {
        return appSharedPrefs.getBoolean(SLEEP_STATE, false);
    }

    public void setSleepState(boolean sleepState)
    {
        prefsEditor.putBoolean(SLEEP_STATE, sleepState);
        prefsEditor.commit();
    }

    /**
     * The TRACKER_SET_* flags and the sync and profile flags below are independent booleans. No
     * accessor here changes one when writing another, so resetting them is left to callers or
     * clearPreferences.
     */
    public boolean getTrackerReset()
    {
        return appSharedPrefs.getBoolean(TRACKER_RESET, false);
    }

    public void setTrackerReset(boolean trackerReset)
    {
        prefsEditor.putBoolean(TRACKER_RESET, trackerReset);
        prefsEditor.commit();
    }

    public boolean getTrackerSetInfo()
    {
        return appSharedPrefs.getBoolean(TRACKER_SET_INFO, false);
    }

    public void setTrackerSetInfo(boolean trackerSetInfo)
    {
        prefsEditor.putBoolean(TRACKER_SET_INFO, trackerSetInfo);
        prefsEditor.commit();
    }

    public boolean getTrackerSetUnit()
    {
        return appSharedPrefs.getBoolean(TRACKER_SET_UNIT, false);
    }

    public void setTrackerSetUnit(boolean trackerSetUnit)
    {
        prefsEditor.putBoolean(TRACKER_SET_UNIT, trackerSetUnit);
        prefsEditor.commit();
    }

    public boolean getTrackerSetGoals()
    {
        return appSharedPrefs.getBoolean(TRACKER_SET_GOALS, false);
    }

    public void setTrackerSetGoals(boolean trackerSetGoals)
    {
        prefsEditor.putBoolean(TRACKER_SET_GOALS, trackerSetGoals);
        prefsEditor.commit();
    }

    public boolean getTrackerSetTimeFormat()
    {
        return appSharedPrefs.getBoolean(TRACKER_SET_TIMEFORMAT, false);
    }

    public void setTrackerSetTimeFormat(boolean trackerSetTimeFormat)
    {
        prefsEditor.putBoolean(TRACKER_SET_TIMEFORMAT, trackerSetTimeFormat);
        prefsEditor.commit();
    }

    public boolean getTrackerSetNotifications()
    {
        return appSharedPrefs.getBoolean(TRACKER_SET_NOTIFICATIONS, false);
    }

    public void setTrackerSetNotifications(boolean trackerSetNotifications)
    {
        prefsEditor.putBoolean(TRACKER_SET_NOTIFICATIONS, trackerSetNotifications);
        prefsEditor.commit();
    }

    public boolean getTrackerSetAlarms()
    {
        return appSharedPrefs.getBoolean(TRACKER_SET_ALARMS, false);
    }

    public void setTrackerSetAlarms(boolean trackerSetAlarms)
    {
        prefsEditor.putBoolean(TRACKER_SET_ALARMS, trackerSetAlarms);
        prefsEditor.commit();
    }

    public boolean getSyncSettings()
    {
        return appSharedPrefs.getBoolean(SYNC_SETTINGS, false);
    }

    public void setSyncSettings(boolean syncSettings)
    {
        prefsEditor.putBoolean(SYNC_SETTINGS, syncSettings);
        prefsEditor.commit();
    }

    public boolean getUpdateProfile()
    {
        return appSharedPrefs.getBoolean(UPDATE_PROFILE, false);
    }

    public void setUpdateProfile(boolean updateProfile)
    {
        prefsEditor.putBoolean(UPDATE_PROFILE, updateProfile);
        prefsEditor.commit();
    }

    public FirmwareUpdateStatus getFirmwareUpdateStatus()
    {
        // Stored as the enum's ordinal, in the main file rather than the second one. An unset key
        // gives the first constant. Reordering or removing FirmwareUpdateStatus constants changes
        // what stored numbers mean, and a number past the end throws
        // ArrayIndexOutOfBoundsException.
        int firmwareUpdateStatus = appSharedPrefs.getInt(FIRMWARE_UPDATE_STATUS, 0);
        return FirmwareUpdateStatus.values()[firmwareUpdateStatus];
    }

    public void setFirmwareUpdateStatus(FirmwareUpdateStatus firmwareUpdateStatus)
    {
        prefsEditor.putInt(FIRMWARE_UPDATE_STATUS, firmwareUpdateStatus.ordinal());
        prefsEditor.commit();
    }

    public boolean getEnableButtonListener()
    {
        // Defaults to true when unset, unlike the other boolean flags here, which default to
        // false.
        return appSharedPrefs.getBoolean(ENABLE_BUTTON_LISTENER, true);
    }

    public void setEnableButtonListener(boolean enableButtonListener)
    {
        prefsEditor.putBoolean(ENABLE_BUTTON_LISTENER, enableButtonListener);
        prefsEditor.commit();
    }

    public boolean getStepTrackerIsSyncing()
    {
        return appSharedPrefs.getBoolean(STEP_TRACKER_IS_SYNCING, false);
    }

    public void setStepTrackerIsSyncing(boolean stepTrackerIsSyncing)
    {
        prefsEditor.putBoolean(STEP_TRACKER_IS_SYNCING, stepTrackerIsSyncing);
        prefsEditor.commit();
    }

    public String getStepTrackerLastCommand()
    {
        return appSharedPrefs.getString(STEP_TRACKER_LAST_COMMAND, "");
    }

    public void setStepTrackerLastCommand(String stepTrackerLastCommand)
    {
        prefsEditor.putString(STEP_TRACKER_LAST_COMMAND, stepTrackerLastCommand);
        prefsEditor.commit();
    }

    /**
     * The long timestamps default to 0 when unset, and callers cannot tell that apart from a
     * stored 0.
     */
    public long getStepTrackerLastSleep()
    {
        return appSharedPrefs.getLong(STEP_TRACKER_LAST_SLEEP, 0);
    }

    public void setStepTrackerLastSleep(long stepTrackerLastSleep)
    {
        prefsEditor.putLong(STEP_TRACKER_LAST_SLEEP, stepTrackerLastSleep);
        prefsEditor.commit();
    }

    public long getStepTrackerLastSleepEnd()
    {
        return appSharedPrefs.getLong(STEP_TRACKER_LAST_SLEEP_END, 0);
    }

    public void setStepTrackerLastSleepEnd(long stepTrackerLastSleepEnd)
    {
        prefsEditor.putLong(STEP_TRACKER_LAST_SLEEP_END, stepTrackerLastSleepEnd);
        prefsEditor.commit();
    }

    public String getFirmwareUpdateNew()
    {
        // Read from the second file, so clearWalletPreference and clearSavedCredentials, which
        // only touch the main file, leave this value and the downloaded flag in place;
        // clearPreferences removes them.
        return permSharedPrefs.getString(FIRMWARE_UPDATE_NEW, "");
    }

    public void setFirmwareUpdateNew(String firmwareUpdateNew)
    {
        permPrefsEditor.putString(FIRMWARE_UPDATE_NEW, firmwareUpdateNew);
        permPrefsEditor.commit();
    }

    public boolean getFirmwareDownloaded()
    {
        return permSharedPrefs.getBoolean(FIRMWARE_DOWNLOADED, false);
    }

    public void setFirmwareDownloaded(boolean firmwareDownloaded)
    {
        permPrefsEditor.putBoolean(FIRMWARE_DOWNLOADED, firmwareDownloaded);
        permPrefsEditor.commit();
    }

    public List<AlarmData> getAlarmList()
    {
        // An unset key gives a fresh empty list; a stored value is parsed by GsonHelper as a list
        // of AlarmData.
        String json = appSharedPrefs.getString(USER_ALARM_LIST, "");
        List<AlarmData> temp = new ArrayList<AlarmData>();
        return json != "" ? GsonHelper.getInstance().parseJSONStringList(json, AlarmData.class) : temp;
    }

    public void setAlarmList(List<AlarmData> alarmList)
    {
        String json = GsonHelper.getInstance().toJson(alarmList);
        prefsEditor.putString(USER_ALARM_LIST, json);
        prefsEditor.commit();
    }

    public List<NotificationData> getUserNotificationList()
    {
        String json = appSharedPrefs.getString(USER_NOTIFICATION_LIST, "");

        List<NotificationData> temp = new ArrayList<NotificationData>();

        // The strings "", "[]" and "null" all count as no stored list, and the defaults are used
        // instead.
        if (!json.equals("") && !json.equals("[]") && !json.equals("null"))
        {
            temp = GsonHelper.getInstance().parseJSONStringList(json, NotificationData.class);
            if (temp == null || temp.size() == 0) {
                // A stored list that parses to no entries is also filled with the defaults.
                getDefaultNotificationList(temp);
            }
        }
        else
        {
            // The defaults are only returned, not written, so the key stays unset until
            // setUserNotificationList stores a list. Until then setNotification and
            // updateNotificationList cannot parse the stored text and return false.
            getDefaultNotificationList(temp);
        }
        return temp;
    }

    public void setUserNotificationList(List<NotificationData> userNotificationList)
    {
        String json = GsonHelper.getInstance().toJson(userNotificationList);
        prefsEditor.putString(USER_NOTIFICATION_LIST, json);
        prefsEditor.commit();
    }

    /**
     * Appends one NotificationData per NotificationType, in declaration order, to the list it is
     * given. Despite its name it returns nothing; it fills its argument.
     */
    private void getDefaultNotificationList(List<NotificationData> temp)
    {
        for (NotificationType type : NotificationType.values())
        {
            temp.add(new NotificationData(type));
        }
    }

    public List<UserOption> getUserOptionList()
    {
        String json = appSharedPrefs.getString(USER_OPTIONS_LIST, null);

        List<UserOption> temp = new ArrayList<>();
        // Only a missing key or the literal "[]" triggers the defaults; any other stored string,
        // including "", goes to the parser.
        if (json != null && !json.equals("[]"))
        {
            temp = GsonHelper.getInstance().parseJSONStringList(json, UserOption.class);
        }
        else
        {
            // Builds one option per UserOptionsType in declaration order. localID is the position
            // plus one as a string, so the first type gets "1", the second "2", and so on.
            for (int i = 0; i < UserOptionsType.values().length; i++)
            {
                UserOption option = new UserOption();
                option.setLocalID(Integer.toString(i+1));
                // Every option starts enabled; the tracker checks below may switch it off before
                // it is added.
                option.setEnabled(1);
                option.setUserOptionsType(UserOptionsType.values()[i]);
                option.setName(UserOptionsType.values()[i].getName());

                // Only the wrist-raise option gets a value, set to the name of the Left wrist
                // option.
                if (i == UserOptionsType.WristRaise.ordinal()) {
                    option.setValue(WristOptionFragment.WristOption.Left.name());
                }

                // These two lines only log the loop position and the main-display ordinal; they do
                // not change the option.
                int index = UserOptionsType.MainDisplay.ordinal();
                Logger.debug(IxsanexPreferenceManager.class, i+"#MainDisplay" + index);
                // Which options start disabled depends on the tracker currently in IxsanexCache.
                // Spur Plus enables only steps, wrist raise and auto sleep. Glo disables
                // brightness. Spark and Spark Plus disable calories. Any other tracker, or none,
                // disables intensity minutes.
                if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
                    if (i == UserOptionsType.Steps.ordinal() ||
                            i == UserOptionsType.WristRaise.ordinal() ||
                            i == UserOptionsType.AutoSleep.ordinal()) {
                        option.setEnabled(1);
                    } else {
                        option.setEnabled(0);
                    }
                    temp.add(option);
                }
                else if(IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker)
                {
                    if(i ==  UserOptionsType.Brightness.ordinal())
                        option.setEnabled(0);

                    temp.add(option);
                }
                else if(IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker){
                    if(i ==  UserOptionsType.Calories.ordinal())
                        option.setEnabled(0);
                    temp.add(option);
                }
                else
                {
                    if(i ==  UserOptionsType.IntensityMins.ordinal())
                        option.setEnabled(0);
                    temp.add(option);
                }
            }
        }
        // Defaults are returned without being stored, so each call rebuilds them against whatever
        // tracker IxsanexCache holds at that moment, until setUserOptionList saves a list.
        return temp;
    }

    public void setUserOptionList(List<UserOption> userOptionList)
    {
        String json = GsonHelper.getInstance().toJson(userOptionList);
        // A null list removes the key, so the next getUserOptionList call builds defaults again.
        if (userOptionList == null) {
            prefsEditor.remove(USER_OPTIONS_LIST);
        } else {
            prefsEditor.putString(USER_OPTIONS_LIST, json);
        }
        prefsEditor.commit();
    }

    public MoveAlert getUserMoveAlert()
    {
        String json = appSharedPrefs.getString(USER_MOVE_ALERT, null);
        // Returns null, not a default object, when nothing is stored.
        return json != null ? GsonHelper.getInstance().parseJSONString(json, MoveAlert.class) : null;
    }

    public void setUserMoveAlert(MoveAlert userMoveAlert)
    {
        prefsEditor.putString(USER_MOVE_ALERT, GsonHelper.getInstance().toJson(userMoveAlert));
        prefsEditor.commit();
    }

    public List<PresetRHR> getUserPresetRhr()
    {
        String json = appSharedPrefs.getString(USER_PRESET_RHR, null);
        // Unlike the alarm and temporary sleep lists, this getter and the next two return null
        // rather than an empty list when the key is unset, so callers have to check for null.
        return json != null ? GsonHelper.getInstance().parseJSONStringList(json, PresetRHR.class) : null;
    }

    public void setUserPresetRhr(List<PresetRHR> userPresetRhr)
    {
        prefsEditor.putString(USER_PRESET_RHR, GsonHelper.getInstance().toJson(userPresetRhr));
        prefsEditor.commit();
    }

    public List<Long> getMeasureRhrList()
    {
        String json = appSharedPrefs.getString(MEASURE_RHR_LIST, null);
        return json != null ? GsonHelper.getInstance().parseJSONStringList(json, Long.class) : null;
    }

    public void setMeasureRhrList(List<Long> measureRhrList)
    {
        prefsEditor.putString(MEASURE_RHR_LIST, GsonHelper.getInstance().toJson(measureRhrList));
        prefsEditor.commit();
    }

    public List<JSONObject> getFirmwareHistories()
    {
        String json = appSharedPrefs.getString(FIRMWARE_HISTORIES, null);
        // The stored JSON is parsed through GsonHelper into org.json JSONObject items; an unset
        // key returns null.
        return json != null ? GsonHelper.getInstance().parseJSONStringList(json, JSONObject.class) : null;
    }

    public void setFirmwareHistories(List<JSONObject> firmwareHistories)
    {
        prefsEditor.putString(FIRMWARE_HISTORIES, GsonHelper.getInstance().toJson(firmwareHistories));
        prefsEditor.commit();
    }

    public boolean setNotification(int localID, int isEnabled, String name) {
        String notifyStr = appSharedPrefs.getString(USER_NOTIFICATION_LIST, "");
        GeneralUtil.log(IxsanexPreferenceManager.class, "PREFS", "notifystr: " + notifyStr);
        try {
            // Edits the stored notification JSON as raw org.json objects, with the array position
            // equal to localID. If nothing is stored yet, the default "" is not array text, so the
            // constructor throws and the method returns false without writing.
            JSONArray array = new JSONArray(notifyStr);
            // isNull is also true for a position past the end of the array, so a localID not yet
            // present takes the else branch.
            if (!array.isNull(localID)) {
                JSONObject obj = array.getJSONObject(localID);
                // An existing entry only has its enabled value replaced; its stored name and other
                // fields stay as they are.
                obj.put("enabled", isEnabled);
                array.put(localID, obj);
                prefsEditor.putString(USER_NOTIFICATION_LIST, array.toString());
                prefsEditor.commit();
                return true;
            } else {
                JSONObject obj = new JSONObject();
                obj.put("localID", localID);
                obj.put("name", name);
                obj.put("enabled", isEnabled);
                // Putting at a position past the end pads the gap with JSON nulls. With three
                // entries and localID 5, positions 3 and 4 become null and the new object sits at
                // 5, written with the raw keys "localID", "name" and "enabled".
                array.put(localID, obj);
                prefsEditor.putString(USER_NOTIFICATION_LIST, array.toString());
                prefsEditor.commit();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateNotificationList(Context context) {
        String notifyStr = appSharedPrefs.getString(USER_NOTIFICATION_LIST, "");
        try {
            // Returns false and writes nothing if the stored text is not a JSON array, or if any
            // position holds something other than an object with an integer "enabled", because the
            // write happens only after the loop finishes.
            JSONArray array = new JSONArray(notifyStr);
            for (int i = 0; i < array.length(); i++) {
                // The array position i is passed to GeneralUtil as the notification index, so
                // stored order has to line up with the indices checkNotifyPermitted works with.
                int notificationType = GeneralUtil.getInstance().checkNotifyPermitted(context, i);
                JSONObject obj = array.getJSONObject(i);
                // Only a result of 0 changes anything: the entry is forced to enabled 0. A nonzero
                // result leaves the stored choice as it is, so this pass can turn notifications
                // off but never on.
                if (notificationType == 0) {
                    if (obj.getInt("enabled") != notificationType) {
                        obj.put("enabled", notificationType);
                        array.put(i, obj);
                    }
                }
            }
            // The whole array is written back and committed even when no entry changed.
            prefsEditor.putString(USER_NOTIFICATION_LIST, array.toString());
            prefsEditor.commit();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<String> getTempSleepDataList()
    {
        String json = appSharedPrefs.getString(TEMP_SLEEP_DATA, null);
        List<String> temp = new ArrayList<String>();
        // A missing key or "[]" yields an empty list; any other text is parsed as a list of
        // strings.
        return json != null && !json.equals("[]") ? GsonHelper.getInstance().parseJSONStringList(json, String.class) : temp;
    }

    public void setTempSleepDataList(List<String> tempSleepDataList)
    {
        String json = GsonHelper.getInstance().toJson(tempSleepDataList);
        prefsEditor.putString(TEMP_SLEEP_DATA, json);
        prefsEditor.commit();
    }

    public List<SenseUser> getSenseUserList()
    {
        String temp = appSharedPrefs.getString(SENSE_USER_LIST, "");
        // Renames two JSON keys in the text before parsing, mapping "userNumber" to "userNo" and
        // "username" to "userName". The match is case-sensitive, so text that already uses the new
        // names passes through unchanged.
        temp = temp.replace("userNumber", "userNo").replace("username", "userName");
        return GsonHelper.getInstance().parseJSONStringList(temp, SenseUser.class);
    }

    public void setSenseUserList(List<SenseUser> senseUserList)
    {
        String json = GsonHelper.getInstance().toJson(senseUserList);
        prefsEditor.putString(SENSE_USER_LIST, json);
        prefsEditor.commit();
    }

    /**
     * Returns the stored text as is, without the key renaming that getSenseUserList applies.
     */
    public String getSenseUserListString()
    {
        return appSharedPrefs.getString(SENSE_USER_LIST, "");
    }

    public void updateSenseUser(SenseUser user)
    {
        String json = appSharedPrefs.getString(SENSE_USER_LIST, "");
        try {
            JSONArray array = new JSONArray(json);
            // User numbers are 1-based: user 1 goes to position 0 and user 3 to position 2. Either
            // branch writes the user's full JSON at that position, replacing any entry there or
            // padding with nulls when it lies past the end.
            if (!array.isNull(user.getUserNo() - 1)) {
                JSONObject obj = user.getJSONObject();
                array.put(user.getUserNo() - 1, obj);
            } else {
                JSONObject obj = user.getJSONObject();
                array.put(user.getUserNo() - 1, obj);
            }
            // A stored value that is not a JSON array, such as the unset "", or a user number
            // below 1 makes org.json throw JSONException. The exception is printed and nothing is
            // written.
            prefsEditor.putString(SENSE_USER_LIST, array.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserSessionToken() {
        return appSharedPrefs.getString(USER_SESSION_TOKEN, "");
    }

    public void setUserSessionToken(String userSessionToken) {
        prefsEditor.putString(USER_SESSION_TOKEN, userSessionToken);
        prefsEditor.commit();
    }

    public String getUserTrackerToken() {
        return appSharedPrefs.getString(USER_TRACKER_TOKEN, "");
    }

    public void setUserTrackerToken(String userTrackerToken) {
        prefsEditor.putString(USER_TRACKER_TOKEN, userTrackerToken);
        prefsEditor.commit();
    }

    public String getUserSignUpToken()
    {
        return appSharedPrefs.getString(USER_SIGNUP_TOKEN, "");
    }

    public void setUserSignUpToken(String userSignUpToken)
    {
        prefsEditor.putString(USER_SIGNUP_TOKEN, userSignUpToken);
        prefsEditor.commit();
    }

    /**
     * Defaults to "0" so that Integer.parseInt in getIxsanexUser still succeeds when no ID is
     * stored.
     */
    public String getUserId()
    {
        return appSharedPrefs.getString(USER_ID, "0");
    }

    public void setUserId(String userId)
    {
        prefsEditor.putString(USER_ID, userId);
        prefsEditor.commit();
    }

    public String getFBUserId() { return appSharedPrefs.getString(FB_USER_ID, ""); }

    public void setFBUserId(String fbUserId)
    {
        prefsEditor.putString(FB_USER_ID, fbUserId);
        prefsEditor.commit();
    }

    public String getUserEmail()
    {
        return appSharedPrefs.getString(USER_EMAIL, "");
    }

    public void setUserEmail(String userEmail)
    {
        prefsEditor.putString(USER_EMAIL, userEmail);
        prefsEditor.commit();
    }

    public String getUserName()
    {
        return appSharedPrefs.getString(USER_NAME, "");
    }

    public void setUserName(String userName)
    {
        prefsEditor.putString(USER_NAME, userName);
        prefsEditor.commit();
    }

    public String getUserGender()
    {
        return appSharedPrefs.getString(USER_GENDER, "");
    }

    public void setUserGender(String userGender)
    {
        prefsEditor.putString(USER_GENDER, userGender);
        prefsEditor.commit();
    }

    public String getUserBirthdate()
    {
        return appSharedPrefs.getString(USER_BIRTHDATE, "");
    }

    /**
     * Writes the birthdate into the stored IxsanexUser JSON under IXSANEX_USER. It does not write
     * USER_BIRTHDATE, which is the key getUserBirthdate reads.
     */
    public void setUserBirthdate(String userBirthdate)
    {
        // If no user JSON is stored yet, this builds a user from the separate keys, and the save
        // below then stores it as JSON. From then on getIxsanexUser returns that JSON form, and
        // later writes to the separate profile keys no longer show up in it.
        IxsanexUser user = getIxsanexUser();
        user.setBirthDate(userBirthdate);
        setIxsanexUser(user);
    }

    public int getUserSubscribeNewsletter()
    {
        return appSharedPrefs.getInt(USER_SUBSCRIBE_NEWSLETTER, 1);
    }

    public void setUserSubscribeNewsletter(int userSubscribeNewsletter)
    {
        prefsEditor.putInt(USER_SUBSCRIBE_NEWSLETTER, userSubscribeNewsletter);
        prefsEditor.commit();
    }

    public float getUserCurrentHeight()
    {
        return appSharedPrefs.getFloat(USER_CURRENT_HEIGHT, 0);
    }

    public void setUserCurrentHeight(float userCurrentHeight)
    {
        prefsEditor.putFloat(USER_CURRENT_HEIGHT, userCurrentHeight);
        prefsEditor.commit();
    }

    public String getUserHeightUnit()
    {
        return appSharedPrefs.getString(USER_HEIGHT_UNIT, "");
    }

    public void setUserHeightUnit(String userHeightUnit)
    {
        prefsEditor.putString(USER_HEIGHT_UNIT, userHeightUnit);
        prefsEditor.commit();
    }

    public float getUserCurrentWeight()
    {
        return appSharedPrefs.getFloat(USER_CURRENT_WEIGHT, 0);
    }

    public void setUserCurrentWeight(float userCurrentWeight)
    {
        prefsEditor.putFloat(USER_CURRENT_WEIGHT, userCurrentWeight);
        prefsEditor.commit();
    }

    public String getUserWeightUnit()
    {
        return appSharedPrefs.getString(USER_WEIGHT_UNIT, "");
    }

    public void setUserWeightUnit(String userWeightUnit)
    {
        prefsEditor.putString(USER_WEIGHT_UNIT, userWeightUnit);
        prefsEditor.commit();
    }

    public int getUserStatus()
    {
        return appSharedPrefs.getInt(USER_STATUS, 0);
    }

    public void setUserStatus(int userStatus)
    {
        prefsEditor.putInt(USER_STATUS, userStatus);
        prefsEditor.commit();
    }

    public float getUserStrideLength() { return appSharedPrefs.getFloat(USER_STRIDE_LENGTH, 70f); }

    public void setUserStrideLength(float strideLength)
    {
        prefsEditor.putFloat(USER_STRIDE_LENGTH, strideLength);
        prefsEditor.commit();
    }

    public String getUserCreatedAt()
    {
        return appSharedPrefs.getString(USER_CREATED_AT, "");
    }

    public void setUserCreatedAt(String userCreatedAt)
    {
        prefsEditor.putString(USER_CREATED_AT, userCreatedAt);
        prefsEditor.commit();
    }

    public String getUserDeviceId()
    {
        return appSharedPrefs.getString(USER_DEVICE_ID, "");
    }

    public void setUserDeviceId(String userDeviceId)
    {
        prefsEditor.putString(USER_DEVICE_ID, userDeviceId);
        prefsEditor.commit();
    }

    public String getUserProfilePhoto()
    {
        return appSharedPrefs.getString(USER_PROFILE_PHOTO, "");
    }

    public void setUserProfilePhoto(String userProfilePhoto)
    {
        prefsEditor.putString(USER_PROFILE_PHOTO, userProfilePhoto);
        prefsEditor.commit();
    }

    public String getUserLanguage()
    {
        // The stored value is an ISO name, English's when unset. The loop turns a known ISO name
        // into its long name and returns any unmatched text unchanged.
        String p = appSharedPrefs.getString(USER_LANGUAGE, UserLanguage.English.getIsoName());

        UserLanguage[] values = UserLanguage.values();
        for(int i=0; i<values.length; i++)
        {
            if(values[i].getIsoName().equals(p))
            {
                return values[i].getLongName();
            }
        }
        return p;
    }

    public void setUserLanguage(String userLanguage)
    {
        prefsEditor.putString(USER_LANGUAGE, userLanguage);
        prefsEditor.commit();
    }

    public int getUserTimeFormat()
    {
        return appSharedPrefs.getInt(USER_TIME_FORMAT, 1);
    }

    public void setUserTimeFormat(int timeFormat)
    {
        prefsEditor.putInt(USER_TIME_FORMAT, timeFormat);
        prefsEditor.commit();
    }

    public int getUserTimeZoneAuto()
    {
        return appSharedPrefs.getInt(USER_TIMEZONE_AUTO, 0);
    }

    public void setUserTimeZoneAuto(int automatic)
    {
        prefsEditor.putInt(USER_TIMEZONE_AUTO, automatic);
        prefsEditor.commit();
    }

    public String getUserTimeZone()
    {
        // Falls back to the device's default time-zone ID, read on each call, so an unset value
        // follows changes to the device zone.
        return appSharedPrefs.getString(USER_TIMEZONE, TimeZone.getDefault().getID());
    }

    public void setUserTimeZone(String timezone)
    {
        prefsEditor.putString(USER_TIMEZONE, timezone);
        prefsEditor.commit();
    }

    public String getUserCountry()
    {
        return appSharedPrefs.getString(USER_COUNTRY, TimeZone.getDefault().getID());
    }

    public void setUserCountry(String userCountry)
    {
        prefsEditor.putString(USER_COUNTRY, userCountry);
        prefsEditor.commit();
    }

    public int getUserActivityLevel()
    {
        return appSharedPrefs.getInt(USER_ACTIVITY_LEVEL, 1);
    }

    public void setUserActivityLevel(int activityLevel)
    {
        prefsEditor.putInt(USER_ACTIVITY_LEVEL, activityLevel);
        prefsEditor.commit();
    }

    public String getAnnouncementLatestUpdate()
    {
        return appSharedPrefs.getString(ANNOUNCEMENT_LATEST_UPDATE, "0");
    }

    public void setAnnouncementLatestUpdate(String announcementLatestUpdate)
    {
        prefsEditor.putString(ANNOUNCEMENT_LATEST_UPDATE, announcementLatestUpdate);
        prefsEditor.commit();
    }

    public String getScalePassword()
    {
        return appSharedPrefs.getString(SCALE_PASSWORD, "");
    }

    public void setScalePassword(String scalePassword)
    {
        prefsEditor.putString(SCALE_PASSWORD, scalePassword);
        prefsEditor.commit();
    }


    public String getScaleMacaddress()
    {
        return appSharedPrefs.getString(SCALE_MACADDRESS, "");
    }

    public void setScaleMacaddress(String scaleMacaddress)
    {
        prefsEditor.putString(SCALE_MACADDRESS, scaleMacaddress);
        prefsEditor.commit();
    }

    public String getScaleName()
    {
        return appSharedPrefs.getString(SCALE_NAME, "");
    }

    public void setScaleName(String scaleName)
    {
        prefsEditor.putString(SCALE_NAME, scaleName);
        prefsEditor.commit();
    }

    public String getScaleModelName()
    {
        return appSharedPrefs.getString(SCALE_MODEL_NAME, "");
    }

    public void setScaleModelName(String scaleModelName)
    {
        prefsEditor.putString(SCALE_MODEL_NAME, scaleModelName);
        prefsEditor.commit();
    }

    public String getScaleLastSync()
    {
        return appSharedPrefs.getString(SCALE_LAST_SYNC, "");
    }

    public void setScaleLastSync(String scaleLastSync)
    {
        prefsEditor.putString(SCALE_LAST_SYNC, scaleLastSync);
        prefsEditor.commit();
    }

    public String getWalletAddress() { return appSharedPrefs.getString(WALLET_ADDRESS, ""); }

    public void setWalletAddress(String walletAddress) {
        prefsEditor.putString(WALLET_ADDRESS, walletAddress);
        prefsEditor.commit();
    }

    public boolean isPaperKeyRemoved() { return appSharedPrefs.getBoolean(PAPER_KEY_REMOVED, false); }

    public void setPaperKeyRemoved(boolean isPaperKeyRemoved) {
        prefsEditor.putBoolean(PAPER_KEY_REMOVED, isPaperKeyRemoved);
        prefsEditor.commit();
    }

    public String getLastBackupDate() { return appSharedPrefs.getString(LAST_BACKUP_DATE, ""); }

    public void setLastBackupDate(String lastBackupDate) {
        prefsEditor.putString(LAST_BACKUP_DATE, lastBackupDate);
        prefsEditor.commit();
    }

    public String getShowBackupDialogDate() {
        return appSharedPrefs.getString(SHOW_BACKUP_DIALOG_DATE, "");
    }

    public void setShowBackupDialogDate(String backupDialogDate) {
        prefsEditor.putString(SHOW_BACKUP_DIALOG_DATE, backupDialogDate);
        prefsEditor.commit();
    }

    public boolean isLockAuthentication() {
        return appSharedPrefs.getBoolean(LOCK_AUTHENTICATION, false);
    }

    public void setLockAuthentication(boolean isLockAuthentication) {
        prefsEditor.putBoolean(LOCK_AUTHENTICATION, isLockAuthentication);
        prefsEditor.commit();
    }

    /**
     * Removes the five wallet-related keys in one batch and leaves the rest of the main file
     * untouched.
     */
    public void clearWalletPreference() {
        prefsEditor.remove(WALLET_ADDRESS);
        prefsEditor.remove(PAPER_KEY_REMOVED);
        prefsEditor.remove(LAST_BACKUP_DATE);
        prefsEditor.remove(SHOW_BACKUP_DIALOG_DATE);
        prefsEditor.remove(LOCK_AUTHENTICATION);
        // Uses apply instead of commit. The removals reach the in-memory store at once, so getters
        // see them immediately, while the disk write finishes in the background.
        prefsEditor.apply();
    }

    public void setUserWeightData(String userWeightData) {
        prefsEditor.putString(USER_WEIGHT_DATA, userWeightData);
        prefsEditor.commit();
    }

    public AccountType getAccountType() {
        int type = appSharedPrefs.getInt(ACCOUNT_TYPE, 0);
        // Stored by ordinal, like the firmware status. An unset key gives the first AccountType
        // constant, reordering the enum changes what stored numbers mean, and an out-of-range
        // number throws ArrayIndexOutOfBoundsException.
        return AccountType.values()[type];
    }

    public void setAccountType(AccountType type) {
        prefsEditor.putInt(ACCOUNT_TYPE, type.ordinal());
        prefsEditor.commit();
    }

    public int getServiceId() {
        return appSharedPrefs.getInt(SERVICE_ID, 1);
    }

    public void setServiceId(int serviceId) {
        prefsEditor.putInt(SERVICE_ID, serviceId);
        prefsEditor.commit();
    }

    public String getOrganisationHierarchy()
    {
        return appSharedPrefs.getString(ORGANISATION_HIERARCHY, "");
    }

    public void setOrganisationHierarchy(String organisationHierarchy)
    {
        prefsEditor.putString(ORGANISATION_HIERARCHY, organisationHierarchy);
        prefsEditor.commit();
    }

    public Boolean getCorpParticipant()
    {
        // The primitive result is boxed into a Boolean. The setter unboxes its argument, so
        // passing null there throws NullPointerException.
        return appSharedPrefs.getBoolean(CORP_PARTICIPANT, false);
    }

    public void setCorpParticipant(Boolean corpParticipant)
    {
        prefsEditor.putBoolean(CORP_PARTICIPANT, corpParticipant);
        prefsEditor.commit();
    }

    public HLSProfile getHLSProfile() {
        // Returns null when no profile is stored. Both the raw JSON and the parsed profile are
        // written to the info log.
        String json = appSharedPrefs.getString(HLS_PROFILE, null);
        Logger.info(IxsanexPreferenceManager.class, "getHLSProfile: " + json);

        if (json != null) {
            HLSProfile profile = GsonHelper.getInstance().parseJSONString(json, HLSProfile.class);
            Logger.info(IxsanexPreferenceManager.class, "getHLSProfile: profile: " + profile);

            return profile;
        } else {
            return null;
        }
    }

    public void setHLSProfile(HLSProfile profile) {
        prefsEditor.putString(HLS_PROFILE, GsonHelper.getInstance().toJson(profile));
        prefsEditor.commit();
    }


    /**
     * Prefers the stored corporate user. Without one, it falls back to the stored IxsanexUser JSON
     * parsed as a CorporateUser and marked as a corporate participant. It returns null when
     * neither is stored.
     */
    public CorporateUser getCorporateUser() {
        String json = appSharedPrefs.getString(CORPORATE_USER, null);
        Logger.info(IxsanexPreferenceManager.class, "getCorporateUser: " + json);

        if (json != null) {
            // Devices are extracted from the raw JSON by JsonHelper before Gson parses the user,
            // and that list then replaces the user's devices. The device count is only logged.
            List<IxsanexDevice> devices = JsonHelper.extractDeviceList(json);
            int deviceSize = devices.size();
            Logger.info(IxsanexPreferenceManager.class, "getCorporteUser: device: " + deviceSize);

            CorporateUser user = GsonHelper.getInstance().parseJSONString(json, CorporateUser.class);
            Logger.info(IxsanexPreferenceManager.class, "getCorporateUser: user: " + user);
            // If parsing yields null, null is returned without devices.
            if (user != null)
                user.setIxsanexDevices(devices);

            return user;
        } else {
            // This fallback parses only the stored user JSON. It does not do the separate-key
            // assembly that getIxsanexUser falls back to, so with neither key stored the result is
            // null.
            String jsonApactxa = appSharedPrefs.getString(IXSANEX_USER, null);
            Logger.info(IxsanexPreferenceManager.class, "getIxsanexUser: " + jsonApactxa);
            if (jsonApactxa != null) {
                List<IxsanexDevice> devices = JsonHelper.extractDeviceList(jsonApactxa);
                int deviceSize = devices.size();
                Logger.info(IxsanexPreferenceManager.class, "getIxsanexUser: device: " + deviceSize);

                CorporateUser apactxaUser = GsonHelper.getInstance().parseJSONString(jsonApactxa, CorporateUser.class);
                // The fallback result is marked as a corporate participant on every call and is
                // not saved under CORPORATE_USER, so later calls parse it again.
                apactxaUser.setCorpParticipant(true);
                apactxaUser.setIxsanexDevices(devices);

                Logger.info(IxsanexPreferenceManager.class, "getIxsanexUser: user: " + apactxaUser);
                return apactxaUser;
            } else {
                return null;
            }
        }
    }

    public void setCorporateUser(CorporateUser corpUser) {
        prefsEditor.putString(CORPORATE_USER, GsonHelper.getInstance().toJson(corpUser));
        prefsEditor.commit();
    }

    public IxsanexUser getIxsanexUser() {
        String json = appSharedPrefs.getString(IXSANEX_USER, null);
        Logger.info(IxsanexPreferenceManager.class, "getIxsanexUser: " + json);

        if (json != null) {
            // Same device handling as getCorporateUser: JsonHelper extracts the devices, and they
            // replace whatever Gson put in the parsed user.
            List<IxsanexDevice> devices = JsonHelper.extractDeviceList(json);
            int deviceSize = devices.size();
            Logger.info(IxsanexPreferenceManager.class, "getIxsanexUser: device: " + deviceSize);

            IxsanexUser user = GsonHelper.getInstance().parseJSONString(json, IxsanexUser.class);

            Logger.info(IxsanexPreferenceManager.class, "getIxsanexUser: user: " + user);
            if (user != null)
                user.setIxsanexDevices(devices);

            return user;
        } else {
            // no stored user JSON: build the user from the individual preference values
            appSharedPrefs = MainApplication.getInstance().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
            // The assembled user is not saved here, so each call rebuilds it from the separate
            // keys until setIxsanexUser stores JSON. The main file is reopened by the same name
            // just above before these reads.
            IxsanexUser user = new IxsanexUser();

            ExternalAuthUser externalAuthUser = new ExternalAuthUser();
            externalAuthUser.setAuthID(getFBUserId());
            user.setExternalAuthUser(externalAuthUser);
            user.setGender(getUserGender());
            user.setEmail(getUserEmail());
            user.setUserName(getUserName());
            // Integer.parseInt throws NumberFormatException if the stored ID is not a plain
            // integer.
            user.setUserID(Integer.parseInt(getUserId()));
            user.setBirthDate(getUserBirthdate());

            // Height is converted only for the unit "inch", compared without case, and the stored
            // float is truncated to int first: 70.6 is passed to convertInToCm as 70. Any other
            // unit keeps the truncated number. The unit string itself is stored unchanged in the
            // next step.
            if (getUserHeightUnit() != null && getUserHeightUnit().equalsIgnoreCase("inch")) {
                user.setHeight(GeneralUtil.convertInToCm((int)getUserCurrentHeight()));
            } else {
                user.setHeight((int)getUserCurrentHeight());
            }
            user.setHeightUnit(getUserHeightUnit());

            // Weight is converted with convertLbToKg only for "lbs", compared without case, and
            // keeps its fraction. Any other unit, including "lb", passes the stored number through
            // unchanged.
            if (getUserWeightUnit() != null && getUserWeightUnit().equalsIgnoreCase("lbs")) {
                user.setWeight(GeneralUtil.convertLbToKg(getUserCurrentWeight()));
            } else {
                user.setWeight(getUserCurrentWeight());
            }
            user.setWeightUnit(getUserWeightUnit());

            user.setActivityLevel(getUserActivityLevel());

            // Takes the value already lowered by one in getCreateAccountDeviceSelectedType, so an
            // unset choice becomes -1.
            user.setSelectedDevice(getCreateAccountDeviceSelectedType());
            user.setSignUpStatus(getUserStatus());
            user.setCreatedAt(getUserCreatedAt());

            // Goals go through getUserGoalByType, so keys and defaults are the ones UserGoalsType
            // supplies. The weight goal's fallback is the current weight as stored, before the
            // pound conversion applied to the user's weight above.
            user.setStepsGoal(getUserGoalByType(UserGoalsType.Steps));
            user.setBurntCaloriesGoal(getUserGoalByType(UserGoalsType.Calories));
            user.setActiveMinutesGoal(getUserGoalByType(UserGoalsType.ActivityTime));
            user.setDistanceGoal(getUserGoalByType(UserGoalsType.Distance));
            user.setWeightGoal(getUserGoalByType(UserGoalsType.Weight));

            user.setSleepTimeGoal(getUserGoalByType(UserGoalsType.SleepTime));

            // Reads the key directly so the user gets the stored ISO name; getUserLanguage would
            // return the long name instead.
            user.setPreferredLanguage(appSharedPrefs.getString(USER_LANGUAGE, UserLanguage.English.getIsoName()));
            user.setCountry(getUserCountry());
            user.setTimeZone(getUserTimeZone());
            user.setTimeFormat(getUserTimeFormat());
            user.setAutomaticTimeZone(getUserTimeZoneAuto());
            user.setStrideDistance(getUserStrideLength());
            // A photo value is kept only when it is non-empty and does not contain the text
            // "userID"; otherwise the picture is set to null.
            if (!getUserProfilePhoto().equals("") && !getUserProfilePhoto().contains("userID"))
                user.setProfilePicture(getUserProfilePhoto());
            else
                user.setProfilePicture(null);
            // Only the had-tracker and had-scale flags are copied into the user; the has-flags are
            // not.
            user.setHadTracker(getHadTracker());
            user.setHadScale(getHadScale());

            return user;
        }
    }

    public void setIxsanexUser(IxsanexUser user) {
        // Stores the whole user as one JSON string. Once this key exists, getIxsanexUser and the
        // fallback branch of getCorporateUser read it, and the separate profile keys are no longer
        // consulted.
        prefsEditor.putString(IXSANEX_USER, GsonHelper.getInstance().toJson(user));
        prefsEditor.commit();
    }

    public boolean isCredentialsSaved() {
        return appSharedPrefs.getBoolean(IS_CREDENTIALS_SAVED_KEY, false);
    }

    public void setCredentialsSaveEnabled(boolean isEnabled) {
        prefsEditor.putBoolean(IS_CREDENTIALS_SAVED_KEY, isEnabled);
        prefsEditor.commit();
    }

    /**
     * Sets the flag to false with a commit, then removes the two credentials and commits again.
     */
    public void clearSavedCredentials() {
        setCredentialsSaveEnabled(false);
        prefsEditor.remove(APP_ID);
        prefsEditor.remove(APP_SIGNATURE);
        prefsEditor.commit();
    }

    public String getAppID() {
        return appSharedPrefs.getString(APP_ID, "");
    }

    public void setAppID(String appID) {
        prefsEditor.putString(APP_ID, appID);
        prefsEditor.commit();
    }

    public String getAppSignature() {
        return appSharedPrefs.getString(APP_SIGNATURE, "");
    }

    public void setAppSignature(String signature) {
        prefsEditor.putString(APP_SIGNATURE, signature);
        prefsEditor.commit();
    }

    public String getHlsActivationKey() {
        return appSharedPrefs.getString(HLS_ACTIVATION_KEY, "");
    }

    public void setHlsActivationKey(String hlsActivationKey) {
        prefsEditor.putString(HLS_ACTIVATION_KEY, hlsActivationKey);
        prefsEditor.commit();
    }
    public String getHlsInstitutionName() {
        // Unset returns null here, while the other HLS strings default to "".
        return appSharedPrefs.getString(HLS_INSTITUTION_NAME, null);
    }

    public void setHlsInstitutionName(String hlsInstitutionName) {
        prefsEditor.putString(HLS_INSTITUTION_NAME, hlsInstitutionName);
        prefsEditor.commit();
    }

    public String getHlsTokenId() {
        return appSharedPrefs.getString(HLS_TOKEN_ID, "");
    }

    public void setHlsTokenId(String tokenId) {
        prefsEditor.putString(HLS_TOKEN_ID, tokenId);
        prefsEditor.commit();
    }

    public String getLastSyncDateHls() {
        return appSharedPrefs.getString(LAST_SYNC_DATE_HLS, "");
    }

    public void setLastSyncDateHls(String syncDate) {
        prefsEditor.putString(LAST_SYNC_DATE_HLS, syncDate);
        prefsEditor.commit();
    }
}
