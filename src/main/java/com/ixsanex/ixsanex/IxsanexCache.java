/*
 * Holds the app's signed-in user, device, settings, sync-date and Bluetooth state in memory,
 * behind one shared instance that every caller reaches through getInstance(). Most getters read
 * lazily from IxsanexPreferenceManager when the field is unset. Most setters write the new value
 * straight back to preferences. setCurrentTracker and setCurrentScale keep the user's device list,
 * the current-device fields and the stored user in step, and initCurrentDevices rebuilds all three
 * from the stored user. The update*LastSyncDate methods only move an in-memory sync mark forward,
 * and the matching set* methods persist it. getManager picks or builds the BluetoothManager for
 * the current device type and parks an unmatched one in tempManager for later reuse.
 */
package com.ixsanex.ixsanex;

import ixsanex.app.base.Bluetooth.BluetoothBuilder;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.BluetoothManager;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SwiftPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SwiftTrackerBluetoothManager;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.enummodel.PresetType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;
import ixsanex.app.base.model.tracker.TiTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserBuilder;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import velnotra.ixsanex.com.cryptowallet.model.Wallet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields of the one object returned by getInstance(); clearCache swaps
 * that object, so any reference captured earlier keeps the old state.
 */
public class IxsanexCache {

    private Wallet mWallet;
    /*
     * Singleton instance
     */
    private static IxsanexCache ourInstance = new IxsanexCache();
    /**
     * Active Bluetooth manager chosen by getManager; setManager disconnects whatever is here
     * before replacing it.
     */
    private BluetoothManager manager;
    /**
     * Cached signed-in user, loaded on first getIxsanexUser call from the corporate or regular
     * store depending on account type; several methods read this field directly, so they rely on
     * it having been loaded first.
     */
    private IxsanexUser ixsanexUser;
    /**
     * Loaded once by getCorporateUser and never refreshed by setIxsanexUser, so it can differ from
     * ixsanexUser even when that holds a CorporateUser.
     */
    private CorporateUser corporateUser;
    /**
     * Firmware records as JSON objects with serialNumber, version, timeStamp and status keys,
     * mirrored to preferences by setFirmwareUpdateDate.
     */
    private List<JSONObject> firmwareHistories;
    private MoveAlert moveAlert;
    /**
     * Cached presets; an empty list counts as unloaded and triggers a reload or the default in
     * getPresetRHRs.
     */
    private List<PresetRHR> presetRHRs;
    private List<UserOption> userOptions;
    /**
     * Dates appended by appendMeasureRHRList and written back to preferences as a whole list after
     * every change.
     */
    private List<Long> measureRHRList;
    /**
     * Null means not set in this session; getSessionToken then reads preferences on every call
     * without caching the result.
     */
    private String sessionToken;
    private String sessionID;
    private String lastShowPromptRHRDate;
    /**
     * Loaded from preferences only while null, so an empty stored list stays cached and is not
     * re-read.
     */
    private List<AlarmData> alarmDatas;
    /**
     * Kept in memory only; nothing here reads or writes it to preferences, so it is lost on
     * clearCache or process restart.
     */
    private List<String> resetDates;
    private List<NotificationData> notificationDatas;
    /**
     * These Boolean fields are nullable on purpose: null means never set, and each getter maps
     * null to its own default or to the stored preference.
     */
    private Boolean isFbUser;
    private Boolean isCorpParticipant;
    private Boolean isAppResume;
    private Boolean isBusy;
    /**
     * Current tracker, filled lazily by initCurrentDevices and replaced by setCurrentTracker; the
     * is*Tracker checks read this field directly without triggering the lazy load.
     */
    private Tracker currentTracker;
    private Scale currentScale;
    private Boolean isSyncSuccess;
    /**
     * Last Bluetooth error handed in by callers; held in memory only.
     */
    private BluetoothData bluetoothError;
    // sleep
    private String mSleepLastSyncDate;
    /**
     * Holds a decimal long in string form, since updateWorkoutLastSyncDate parses it with
     * Long.parseLong.
     */
    private String mWorkoutLastSyncDate;
    // heartrate spur
    private String mHeartRateLastSyncDate;

    // fitness
    private String mFitnessLastSyncDate;
    /**
     * Compared as a plain string in updateAllDayHRLastSyncDate, so stored values need a
     * fixed-width layout to order correctly.
     */
    private String mAllDayHRLastSyncDate;
    /**
     * Parsed with pattern yyMMddHHmm by updateActivityLastSyncDate.
     */
    private String mActivityLastSyncDate;

    // sleep for glo
    private String mSleepGloLastSyncDate;

    // hearrate for glo
    private String mHeartRateGloLastSyncDate;
    /**
     * Zero means unset; getByteLength then reports 200.
     */
    private int byteLength;
    /**
     * Manager set aside by getManager when no device type matched; a later getManager call for a
     * matching type promotes it back into manager instead of building a new one.
     */
    private BluetoothManager tempManager = null;
    //HLS
    private HLSProfile hlsProfile;
    //HLS Last Data sync
    private String hlsLastDataDate;

    /**
     * Orders raw firmware-history maps by their version string using String.compareTo, which
     * compares character by character, so "1.10.0" sorts before "1.9.0".
     */
    Comparator<Map<String, String>> comparator = new Comparator<Map<String, String>>() {
        public int compare(Map<String, String> m1, Map<String, String> m2)
        {
            // Both maps need a non-null version; otherwise the pair counts as equal and the sort
            // does not move it relative to the other.
            if (m1.containsKey("version") && m1.get("version") != null && m2.containsKey("version") && m2.get("version") != null)
                return m1.get("version").compareTo(m2.get("version"));
            else
                return 0;
        }
    };

    /**
     * Private so that instances come only from the static field and from clearCache.
     */
    private IxsanexCache() {
    }

    /*
     * To get instance of this singleton Design Pattern
     */
    public static IxsanexCache getInstance() {
        // Returns whatever instance is current, which after clearCache is the freshly created one.
        return ourInstance;
    }

    /**
     * Builds the display text for one profile row from the cached user, using the context only for
     * localized strings; cases that match no branch fall through to the initial empty string.
     */
    public static String getUserProfileDataByType(Context context, ProfileFragment.ProfileType type) {
        String value = "";

        switch (type) {
            case EMAIL:
                value = getInstance().getIxsanexUser().getEmail();
                // Values over 25 characters keep their first 24 and gain "...", so a 30-character
                // email becomes 27 characters on screen.
                if (value.length() > 25) {
                    value = value.substring(0, 24) + "...";
                }
                break;
            case NAME:
                value = getInstance().getIxsanexUser().getUserName();
                if (value.length() > 25) {
                    value = value.substring(0, 24) + "...";
                }
                break;
            case GENDER:
                value = getInstance().getIxsanexUser().getGender();
                // Only the codes "M" and "F" map to localized labels; any other stored gender is
                // returned as stored through the break and final return.
                String m = context.getString(R.string.profile_gender_m);
                String f = context.getString(R.string.profile_gender_f);
                if (value.equals("M")) {
                    return m;
                } else if (value.equals("F")) {
                    return f;
                }
                break;
            case HEIGHT:
                float selected_unit;
                String selected_unit_string;
                // Height goes through string concatenation and Float.parseFloat, so a null height
                // would become the text "null" and fail to parse.
                String value1 = getInstance().getIxsanexUser().getHeight() + "";
                selected_unit_string = getInstance().getIxsanexUser().getHeightUnit();
                selected_unit = Float.parseFloat(value1);
                String result;

                // A null unit is treated as centimetres; whole values drop the decimal, so 170.0
                // shows as "170" and 170.5 as "170.5".
                if (selected_unit_string == null || selected_unit_string.equals("cm")) {
                    result = selected_unit == (int) selected_unit ? String.format("%d",
                            (long) selected_unit) : String.format("%s", selected_unit);
                    return result + " " + context.getString(R.string.length_metric_cm);
                } else {
                    //imperial
                    int heightInFeet = (int) (float) GeneralUtil.convertCmToIn((int) selected_unit);
                    int feet = heightInFeet / 12;
                    int inch = heightInFeet % 12;
                    result = feet + "' " + inch + "\"";
                    return result;
                }
            case WEIGHT:
                // Weight always shows one decimal; the stored value is treated as kilograms and
                // converted to pounds when the unit is not "kg", joined with the unit label
                // through the "{0} {1}" pattern.
                return MessageFormat.format("{0} {1}", String.format("%.1f",
                        getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase(
                        "kg") ? getInstance().getIxsanexUser().getWeight().floatValue() : GeneralUtil
                                .convertKgToLb(
                                        IxsanexCache.getInstance().getIxsanexUser().getWeight().floatValue())),
                        context.getString(getInstance().getIxsanexUser().getWeightUnit().equals(
                        "kg") ? R.string.kg : R.string.lb));
            case ACTIVITY_LEVEL:
                // A level of 0 is treated as 1, the normal level; any value other than 1 or 2
                // falls through to an empty string.
                int activityLevel = getInstance().getIxsanexUser().getActivityLevel();
                if (activityLevel == 0) {
                    activityLevel = 1;
                }
                String normal = context.getString(R.string.create_account_activity_level_normal);
                String athlete = context.getString(R.string.create_account_activity_level_athlete);
                if (activityLevel == 1) {
                    return normal;
                } else if (activityLevel == 2) {
                    return athlete;
                }
                break;
            case BIRTH_DATE:
                String birthDate = getInstance().getIxsanexUser().getBirthDate();

                // The stored birth date is expected as yyyy-MM-dd; Chinese locales get a pattern
                // built around the localized year and day words, others get day, short month and
                // year.
                if (GeneralUtil.isChineseLocale()) {
                    String format = "yyyy" + context.getString(R.string.year) + "MMMdd" + context.getString(R.string.day);
                    value = GeneralUtil.convertDateFormat(birthDate, "yyyy-MM-dd",
                            format, Locale.CHINESE);
                } else {
                    value = GeneralUtil.convertDateFormat(birthDate, "yyyy-MM-dd",
                            "dd MMM yyyy");
                }


                GeneralUtil.log(IxsanexCache.class, "PrefCustom", "Birthdate convert: " + value);

                return value;
            case STRIDE_LENGTH:
                // Stride is formatted like height, but the metric or imperial choice comes from
                // GeneralUtil.isMetricLength() rather than the user's own unit field.
                String strideLength = getInstance().getIxsanexUser().getStrideDistance() + "";

                selected_unit = Float.parseFloat(strideLength != null ? strideLength : "70.0");
                String stride = "";
                if (GeneralUtil.isMetricLength()) {
                    stride = selected_unit == (int) selected_unit ? String.format("%d",
                            (long) selected_unit) : String.format("%s", selected_unit);
                    return stride + " " + context.getString(R.string.length_metric_cm);
                } else {
                    float strideInFeet = GeneralUtil.convertCmToIn((int) selected_unit);

                    GeneralUtil.log(IxsanexCache.class, "PrefCustom", "Converted stride length inch: " + strideInFeet);
                    // Imperial stride shows only whole inches, truncated by the int cast, with an
                    // inch mark.
                    stride = (int) strideInFeet + "\"";
                    return stride;
                }
            case HR_MAX:
                return MessageFormat.format("{0} {1}", getInstance().getIxsanexUser().getMaxHR(),
                        context.getString(R.string.bpm));
            case DIABETIC_HISTORY:
                // A null flag means the user never answered, so the row shows an empty string
                // instead of yes or no.
                Boolean hasDiabeticHistory = getInstance().getIxsanexUser().getHasDiabeticHistory();

                if (hasDiabeticHistory != null) {
                    if (hasDiabeticHistory) {
                        return context.getString(R.string.yes);
                    } else {
                        return context.getString(R.string.no);
                    }
                } else {
                    return value;
                }
            case BMR:
                // The figure comes from GeneralUtil rather than the cached user, followed by the
                // calories label per day.
                return GeneralUtil.getInstance().getBMR() + " " + context.getString(R.string
                        .dashboard_item_calories) + "/" + context.getString(R.string.day);
            default:
                return value;
        }

        return value;
    }

    /**
     * Loads the user once per cache instance; the account type from preferences decides whether
     * the corporate or the regular stored user is read, and later calls return the cached object.
     */
    public IxsanexUser getIxsanexUser() {
        if (ixsanexUser == null) {
            if (IxsanexPreferenceManager.getInstance().getAccountType() == AccountType.Corporate) {
                Logger.info(IxsanexCache.class, "load corp user");
                ixsanexUser = new UserBuilder().loadCorporateUser();
            } else {
                Logger.info(IxsanexCache.class, "load ixsanex user");
                ixsanexUser = new UserBuilder().loadIxsanexUser();
            }
        }

        return ixsanexUser;
    }

    /**
     * Writes through on every call, picking the corporate save path for CorporateUser instances;
     * the device setters rely on this to persist device list changes.
     */
    public void setIxsanexUser(IxsanexUser ixsanexUser) {
        this.ixsanexUser = ixsanexUser;
        if (ixsanexUser instanceof CorporateUser) {
            new UserBuilder().saveCorporateUser((CorporateUser) ixsanexUser);
        } else {
            new UserBuilder().saveIxsanexUser(ixsanexUser);
        }
    }

    /**
     * Loaded lazily and then kept; it is independent of ixsanexUser and of the account type check
     * in getIxsanexUser.
     */
    public CorporateUser getCorporateUser() {
        if (corporateUser == null) {
            corporateUser = new UserBuilder().loadCorporateUser();
        }
        return corporateUser;
    }

    /**
     * Re-reads the profile from preferences on every call, overwriting the field; when nothing is
     * stored a new empty profile is returned but not saved.
     */
    public HLSProfile getHLSProfile() {
        hlsProfile = IxsanexPreferenceManager.getInstance().getHLSProfile();
        Logger.info(IxsanexCache.class, "loadHLSProfile: " + String.valueOf(hlsProfile));

        if (hlsProfile == null) {
            hlsProfile = new HLSProfile();
        }
        return hlsProfile;
    }

    /**
     * Keeps memory and preferences in step; the getter ignores the field and always reads
     * preferences, so the saved copy is the one callers see.
     */
    public void setHLSProfile(HLSProfile hlsProfile) {
        this.hlsProfile = hlsProfile;
        IxsanexPreferenceManager.getInstance().setHLSProfile(hlsProfile);
    }

    /**
     * Forces a reload from the regular user store whatever the account type, replacing the cached
     * user.
     */
    public IxsanexUser getIxsanexUserFromPreference() {
        ixsanexUser = new UserBuilder().loadIxsanexUser();
        return ixsanexUser;
    }

    /**
     * Returns the timestamp of the first record in list order whose version sorts after ver, or
     * null when none does. With records for "1.0.1" then "1.0.3" and ver "1.0.2", the "1.0.3"
     * timestamp is returned.
     */
    public Long getFirmwareUpdateDate(String ver) {

        // An empty cached list also counts as unloaded, so preferences are read again in that
        // case.
        if (firmwareHistories == null || firmwareHistories.size() == 0) {
            firmwareHistories = IxsanexPreferenceManager.getInstance().getFirmwareHistories();

            if (firmwareHistories == null) {
                return null;
            }
        }

        for (int i = 0; i < firmwareHistories.size(); i++) {
            try {
                if (firmwareHistories.get(i).getString("version")
                        .compareTo(ver) > 0) {
                    String version = firmwareHistories.get(i).getString("version");
                    Logger.info(IxsanexCache.class, "found version: " + version);

                    long timeStamp = 0;
                    try {
                        // The timestamp is read as a number and cast to long; a
                        // NumberFormatException here leads to a second read as a string parsed
                        // with Long.parseLong.
                        timeStamp = (long) firmwareHistories.get(i).getDouble("timeStamp");
                    } catch (NumberFormatException e) {
                        timeStamp = Long.parseLong(firmwareHistories.get(i)
                                .getString("timeStamp"));
                    }

                    return timeStamp;
                }
            } catch (JSONException e) {
                // A JSON error on one record is printed and the loop goes on to the next record.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Inserts or updates the record for one version by exact string match, then writes the whole
     * list to preferences.
     */
    public void setFirmwareUpdateDate(String version, long time) {

        // Unlike the getter, only a null list triggers a reload here, so an empty cached list is
        // kept and appended to.
        if (firmwareHistories == null) {
            firmwareHistories = IxsanexPreferenceManager.getInstance().getFirmwareHistories();

            if (firmwareHistories == null) {
                firmwareHistories = new ArrayList<>();
            }
        }

        try {

            JSONObject writeObj = new JSONObject();
            boolean isExist = false;
            int index = -1;

            for (int i = 0; i < firmwareHistories.size(); i++) {
                if (firmwareHistories.get(i).get("version") != null && ((String) firmwareHistories
                        .get(i).get("version")).compareTo(version) == 0) {
                    isExist = true;
                    writeObj = firmwareHistories.get(i);
                    index = i;
                    break;
                }
            }

            if (!isExist) {
                // A new record takes its serial number from currentTracker, so a tracker must be
                // set before a first-seen version is recorded; status starts at 1.
                writeObj.put("serialNumber", currentTracker.getSerialNumber());
                writeObj.put("version", version);
                writeObj.put("timeStamp", time);
                writeObj.put("status", 1);
            } else {
                // An existing record keeps its serial number and status and only gets the new
                // timestamp.
                writeObj.put("timeStamp", time);
                firmwareHistories.set(index, writeObj);
            }

            if (!isExist) {
                firmwareHistories.add(writeObj);
            }
            IxsanexPreferenceManager.getInstance().setFirmwareHistories(firmwareHistories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each device that is not a Scale, sorts its raw history maps by version and writes them
     * to preferences as JSON records. Each device's write replaces the previous one, so with
     * several such devices only the last device's list stays stored. The cached firmwareHistories
     * field is left as it was.
     */
    public void storeFirmwareHistories(List<IxsanexDevice> ixsanexDevices) {
        for (IxsanexDevice ixsanexDevice : ixsanexDevices) {
            if (!(ixsanexDevice instanceof Scale)) {
                List firmwareHisotries = ixsanexDevice.getFirmwareHistories();

                if (firmwareHisotries != null) {

                    // Sorts the device's own list in place, so the device object sees the new
                    // order too.
                    Collections.sort(firmwareHisotries, comparator);
                    List<JSONObject> objs = new ArrayList<>();

                    for (int j = 0; j < firmwareHisotries.size(); j++) {

                        JSONObject writeObj = new JSONObject();

                        // Each entry is handled as a raw Map and its four keys are copied one by
                        // one; a missing key copies as null.
                        Map map = (Map) firmwareHisotries.get(j);
                        String version = (String) map.get("version");

                        Logger.info(IxsanexCache.class, "version: " + version);

                        try {
                            writeObj.put("serialNumber", map.get("serialNumber"));
                            writeObj.put("version", map.get("version"));
                            writeObj.put("timeStamp", map.get("timeStamp"));
                            writeObj.put("status", map.get("status"));
                            objs.add(writeObj);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            String msg = e.getMessage();
                            Logger.info(IxsanexCache.class, "storeFirmwarehistory error: " + msg);
                        }
                    }

                    IxsanexPreferenceManager.getInstance().setFirmwareHistories(objs);
                }
            }
        }
    }

    /**
     * Reads preferences on every call; when nothing is stored the default is an enabled alert from
     * 09:00 to 21:00 with interval 0, which is not saved until setMoveAlert.
     */
    public MoveAlert getMoveAlert() {
        moveAlert = IxsanexPreferenceManager.getInstance().getUserMoveAlert();

        if (moveAlert == null) {
            moveAlert = new MoveAlert();
            moveAlert.setStartTime("09:00");
            moveAlert.setEndTime("21:00");
            moveAlert.setEnabled(MoveAlert.MOVE_ALERT_STATE.ENABLE.ordinal());
            moveAlert.setInterval(0);
        }

        return moveAlert;
    }

    public void setMoveAlert(MoveAlert moveAlert) {
        this.moveAlert = moveAlert;
        IxsanexPreferenceManager.getInstance().setUserMoveAlert(moveAlert);
    }

    /**
     * Returns the cached list when it is non-empty, otherwise the stored one, otherwise a fresh
     * default that is cached but not persisted.
     */
    public List<PresetRHR> getPresetRHRs() {
        if (this.presetRHRs != null && this.presetRHRs.size() > 0) {
            return this.presetRHRs;
        }

        this.presetRHRs = IxsanexPreferenceManager.getInstance().getUserPresetRhr();

        if (this.presetRHRs == null || this.presetRHRs.size() == 0) {
            this.presetRHRs = generateDefaultPresetRHR();
        }

        return this.presetRHRs;
    }

    public void setPresetRHRs(List<PresetRHR> presetRHRs) {
        this.presetRHRs = presetRHRs;
        IxsanexPreferenceManager.getInstance().setUserPresetRhr(presetRHRs);
    }

    /**
     * Builds one preset at 06:00 with a DISABLE state for every PresetType value, so the state
     * list length follows the size of that enum.
     */
    public List<PresetRHR> generateDefaultPresetRHR() {
        PresetRHR preset = new PresetRHR();
        List<PresetRHR.RHR_STATE> dayOfWeeks = new ArrayList<>();

        for (PresetType presetType : PresetType.values()) {
            dayOfWeeks.add(PresetRHR.RHR_STATE.DISABLE);
        }

        preset.setDayOfWeek(dayOfWeeks);
        preset.setTime("06:00");
        // Wrapping Arrays.asList in an ArrayList gives callers a list they can add to and remove
        // from.
        return new ArrayList<>(Arrays.asList(preset));
    }

    /**
     * Reloads when the cache is null or empty and may return null if nothing is stored.
     */
    public List<Long> getMeasureRHRList() {
        if (measureRHRList == null || measureRHRList.size() == 0) {
            measureRHRList = IxsanexPreferenceManager.getInstance().getMeasureRhrList();
        }

        return measureRHRList;
    }

    public void setMeasureRHRList(List<Long> measureRHRList) {
        this.measureRHRList = measureRHRList;
        IxsanexPreferenceManager.getInstance().setMeasureRhrList(measureRHRList);
    }

    public void appendMeasureRHRList(Long date) {
        // The stored list is loaded first when absent, and a new list is created only when
        // nothing is stored.
        if (measureRHRList == null) {
            measureRHRList = getMeasureRHRList();
        }
        if (measureRHRList == null) {
            measureRHRList = new ArrayList<>();
        }

        // The list is changed in place and then written back whole, so preferences always hold the
        // full list after each append.
        measureRHRList.add(date);
        IxsanexPreferenceManager.getInstance().setMeasureRhrList(measureRHRList);
    }

    /**
     * Turns a regular user into a CorporateUser by a JSON round trip: the clone's devices are
     * dropped before serialization, then the original device list object is attached to the
     * result. The input must have a non-null device list, and null is returned if cloning is not
     * supported.
     */
    public CorporateUser convertIxsanexUserToCorpUser(IxsanexUser user) {
        List<IxsanexDevice> ixsanexDevices = user.getIxsanexDevices();

        int size = ixsanexDevices.size();
        Logger.info(IxsanexCache.class, "ixsanexDevices list " + size);

        try {
            // Clearing devices on the clone rather than on the input keeps the caller's user
            // holding its devices.
            IxsanexUser tempUser = (IxsanexUser) user.clone();
            tempUser.setIxsanexDevices(null);

            String jsonUser = GsonHelper.getInstance().toJson(tempUser);
            // Gson maps the fields that the two classes share by name; the participant flag is
            // then set on the result.
            CorporateUser corp = new Gson().fromJson(jsonUser, CorporateUser.class);
            corp.setCorpParticipant(true);

            size = ixsanexDevices.size();
            Logger.info(IxsanexCache.class, "ixsanexDevices list before corp: " + size);
            corp.setIxsanexDevices(ixsanexDevices);

            return corp;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverse of the conversion above, with the same clone, strip-devices and JSON round trip and
     * the same reattachment of the original device list.
     */
    public IxsanexUser convertCorpUserToIxsanexUser(CorporateUser user) {
        List<IxsanexDevice> ixsanexDevices = user.getIxsanexDevices();

        int size = ixsanexDevices.size();
        Logger.info(IxsanexCache.class, "ixsanexDevices list " + size);

        try {
            CorporateUser tempCorpUser = (CorporateUser) user.clone();
            tempCorpUser.setIxsanexDevices(null);

            String jsonUser = GsonHelper.getInstance().toJson(tempCorpUser);
            IxsanexUser ixsanexUser = new Gson().fromJson(jsonUser, IxsanexUser.class);
            // The participant flag is cleared on the passed CorporateUser after the JSON was
            // produced, so the change is not carried into the converted object by serialization.
            user.setCorpParticipant(false);

            ixsanexUser.setIxsanexDevices(ixsanexDevices);

            return ixsanexUser;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Falls back to preferences only while the field is null; the value read there is returned but
     * not stored in the field.
     */
    public String getSessionToken() {
        if (sessionToken == null) {
            return IxsanexPreferenceManager.getInstance().getUserSessionToken();
        }

        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        IxsanexPreferenceManager.getInstance().setUserSessionToken(sessionToken);
    }

    /**
     * Null means not set in this session, in which case the stored flag is returned on every call.
     */
    public boolean isFbUser() {
        if(isFbUser == null) {
            return IxsanexPreferenceManager.getInstance().getFBState();
        }

        return isFbUser;
    }

    public void setFbUser(boolean fbUser) {
        isFbUser = fbUser;
        IxsanexPreferenceManager.getInstance().setFBState(isFbUser);
    }

    /**
     * Memory-only and not defaulted, so callers can get null before setCorpParticipant runs.
     */
    public Boolean getCorpParticipant() {
        return isCorpParticipant;
    }

    public void setCorpParticipant(Boolean corpParticipant) {
        isCorpParticipant = corpParticipant;
    }

    /**
     * Matches ignoring case; a null list means no dates were added yet and gives false.
     */
    public boolean isResetDate(String date) {
        if (resetDates == null) {
            return false;
        }

        for (int i = 0; i < resetDates.size(); i++) {
            if (resetDates.get(i).equalsIgnoreCase(date)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Duplicates are kept; isResetDate only needs one match.
     */
    public void addResetDate(String date) {
        if (resetDates == null) {
            resetDates = new ArrayList<>();
        }

        resetDates.add(date);
    }

    /**
     * Empties the list but keeps the object, so later adds reuse it.
     */
    public void clearResetDate() {
        if (resetDates != null) {
            resetDates.clear();
        }
    }

    /**
     * Null counts as resumed, so the default is true.
     */
    public Boolean getAppResume() {
        if (isAppResume == null) {
            return true;
        }

        return isAppResume;
    }

    public void setAppResume(Boolean appResume) {
        isAppResume = appResume;
    }

    /**
     * Null counts as not busy, so the default is false.
     */
    public Boolean getBusy() {
        if (isBusy == null) {
            return false;
        }

        return isBusy;
    }

    public void setBusy(Boolean busy) {
        isBusy = busy;
    }

    /**
     * Triggers initCurrentDevices while no tracker is set, so for a user without a tracker every
     * call walks the device list and persists the user again.
     */
    public Tracker getCurrentTracker() {
        if (currentTracker == null) {
            initCurrentDevices();
        }

        return currentTracker;
    }

    /**
     * Puts the given tracker into the first Tracker slot of the user's device list, or appends it
     * when there is none. A null tracker removes that slot, records the outgoing type and sets the
     * had-tracker flag. The user is then persisted and the field updated last, because the null
     * branch needs the old currentTracker to know which type to record.
     */
    public void setCurrentTracker(Tracker tracker) {
        boolean bFound = false;
        int index = 0;

        // When ixsanexUser is null neither branch runs, but the null user is still passed to
        // setIxsanexUser below.
        if (ixsanexUser != null && ixsanexUser.getIxsanexDevices() != null) {
            for (index = 0; index < ixsanexUser.getIxsanexDevices().size(); index++) {
                if (ixsanexUser.getIxsanexDevices().get(index) instanceof Tracker) {
                    ixsanexUser.getIxsanexDevices().set(index, tracker);
                    bFound = true;
                    break;
                }
            }

            // The type is read from currentTracker, which still holds the outgoing tracker because
            // it is not replaced until after the list changes.
            if (tracker == null) {
                if (currentTracker instanceof SpurTracker) {
                    ixsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPUR
                            .ordinal());
                } else if (currentTracker instanceof SpurPlusTracker) {
                    ixsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPUR_PLUS
                            .ordinal());
                } else if (currentTracker instanceof GloTracker) {
                    ixsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.GLO
                            .ordinal());
                } else if (currentTracker instanceof SparkTracker) {
                    ixsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPARK
                            .ordinal());
                } else if (currentTracker instanceof SparkPlusTracker) {
                    ixsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPARK_PLUS
                            .ordinal());
                } else if (currentTracker instanceof SwiftTracker) {
                    ixsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SWIFT
                            .ordinal());
                }
                ixsanexUser.setHadTracker(true);
                // only remove the slot that actually held a tracker
                if (bFound) {
                    ixsanexUser.getIxsanexDevices().remove(index);
                }
                // The stored step tracker name is cleared together with the tracker.
                IxsanexPreferenceManager.getInstance().setStepTrackerName("");
            } else if (!bFound) {
                ixsanexUser.getIxsanexDevices().add(tracker);
            }

        } else if (ixsanexUser != null && ixsanexUser.getIxsanexDevices() == null) {
            // Without an existing device list, a new one is created holding only this tracker.
            List<IxsanexDevice> s = new ArrayList<>();
            s.add(tracker);
            ixsanexUser.setIxsanexDevices(s);
        }

        setIxsanexUser(ixsanexUser);
        currentTracker = tracker;
    }

    /**
     * Same lazy path as getCurrentTracker: while no scale is set, every call reruns
     * initCurrentDevices.
     */
    public Scale getCurrentScale() {
        if (currentScale == null) {
            initCurrentDevices();
        }

        return currentScale;
    }

    /**
     * Scale counterpart of setCurrentTracker: replaces the first Scale slot or appends, removes it
     * and sets the had-scale flag when given null, then persists the user and updates the field.
     */
    public void setCurrentScale(Scale scale) {
        boolean bFound = false;
        int index = 0;

        if (ixsanexUser != null && ixsanexUser.getIxsanexDevices() != null) {
            for (index = 0; index < ixsanexUser.getIxsanexDevices().size(); index++) {
                if (ixsanexUser.getIxsanexDevices().get(index) instanceof Scale) {
                    ixsanexUser.getIxsanexDevices().set(index, scale);
                    bFound = true;
                    break;
                }
            }

            if (scale == null) {
                ixsanexUser.setHadScale(true);
                // only remove the slot that actually held a scale
                if (bFound) {
                    ixsanexUser.getIxsanexDevices().remove(index);
                }
                // The stored scale MAC address is cleared when the scale is removed.
                IxsanexPreferenceManager.getInstance().setScaleMacaddress("");
            } else if (!bFound) {
                ixsanexUser.getIxsanexDevices().add(scale);
            }

        } else if (ixsanexUser != null && ixsanexUser.getIxsanexDevices() == null) {
            List<IxsanexDevice> s = new ArrayList<>();
            s.add(scale);
            ixsanexUser.setIxsanexDevices(s);
        }

        setIxsanexUser(ixsanexUser);
        currentScale = scale;
    }

    /**
     * Replaces every entry in the given list whose user number matches senseUser with a
     * device-stripped clone, then stores the list on the current scale and persists it. The
     * current scale must be a SenseScale, and each listed user must have a non-null user number.
     */
    public void saveSenseUserToScale(User senseUser, List<User> users) {
        if (getCurrentScale() == null) {
            return;
        }

        if (senseUser.getUserNo() != null) {
            // There is no break here, so every matching entry is replaced, not only the first.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserNo().equals(senseUser.getUserNo())) {
                    if (senseUser instanceof IxsanexUser) {
                        try {
                            // A clone with the device list removed is stored, so the scale's user
                            // list does not carry the app user's devices. Non-IxsanexUser values are
                            // not replaced in this overload.
                            IxsanexUser temp = (IxsanexUser) ((IxsanexUser) senseUser).clone();
                            temp.setIxsanexDevices(null);

                            users.set(i, temp);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            ((SenseScale) getCurrentScale()).setUsers(users);
            // Re-setting the same scale persists the changed user list through setIxsanexUser.
            setCurrentScale(getCurrentScale());
        }
    }

    /**
     * Same as the overload above but works on the scale's own user list, replaces only the first
     * match, and stores values that are not IxsanexUser as they are.
     */
    public void saveSenseUserToScale(User senseUser) {
        if (getCurrentScale() == null) {
            return;
        }

        if (senseUser.getUserNo() != null) {
            // The list from the scale is changed in place before it is handed back through
            // setUsers.
            List<User> users = ((SenseScale) getCurrentScale()).getUsers();

            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserNo()
                        .equals(senseUser.getUserNo())) {

                    if (senseUser instanceof IxsanexUser) {
                        try {
                            IxsanexUser temp = (IxsanexUser) ((IxsanexUser) senseUser).clone();
                            temp.setIxsanexDevices(null);

                            users.set(i, temp);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        users.set(i, senseUser);
                    }
                    break;
                }
            }

            ((SenseScale) getCurrentScale()).setUsers(users);
            setCurrentScale(getCurrentScale());
        }
    }

    /**
     * Returns the first scale user whose account ID matches ignoring case, or null. The current
     * scale must be a non-null SenseScale, and ixsanexUser must be loaded whenever the match is an
     * IxsanexUser.
     */
    public User getSenseUserFromScale(String accountId) {
        List<User> users = ((SenseScale) getCurrentScale()).getUsers();

        for (User user : users) {
            if (user.getAccountID() != null && user.getAccountID().equalsIgnoreCase(accountId)) {
                if (user instanceof IxsanexUser) {
                    // When the match is the signed-in user, the cached ixsanexUser is returned after
                    // it takes the scale's account ID and user number, not the scale's copy.
                    if (((IxsanexUser) user).getUserID().equals(ixsanexUser.getUserID())) {
                        ixsanexUser.setAccountID(accountId);
                        ixsanexUser.setUserNo(user.getUserNo());
                        return ixsanexUser;
                    }
                }

                return user;
            }
        }

        return null;
    }

    /**
     * Finds the scale user whose user ID equals the cached user's and returns that entry's account
     * ID, or an empty string when there is none or the scale has no users.
     */
    public String getIxsanexUserAccountID() {
        List<User> users = ((SenseScale) getInstance().getCurrentScale()).getUsers();

        if (users != null && users.size() > 0) {
            for (User user : users) {
                if (user instanceof IxsanexUser) {
                    if (((IxsanexUser) user).getUserID()
                            .equals(ixsanexUser.getUserID())) {
                        return user.getAccountID();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Rebuilds current-device state from the stored user: missing had-scale and had-tracker flags
     * default to false, then each scale or tracker found clears its flag and becomes the current
     * device through its setter. Each setter persists the user, and the user is saved once more at
     * the end. With several trackers in the list, the last one processed is left as
     * currentTracker.
     */
    public void initCurrentDevices() {
        if (ixsanexUser == null) {
            ixsanexUser = getIxsanexUser();
        }

        // When the device list is null or empty nothing below runs, so the current-device fields
        // stay null and the flags keep their defaulted values unsaved.
        List<IxsanexDevice> devices = ixsanexUser.getIxsanexDevices();

        if (ixsanexUser.isHadScale() == null) {
            ixsanexUser.setHadScale(false);
        }

        if (ixsanexUser.isHadTracker() == null) {
            ixsanexUser.setHadTracker(false);
        }

        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) instanceof Scale) {
                    ixsanexUser.setHadScale(false);
                    setCurrentScale((Scale) devices.get(i));
                } else if (devices.get(i) instanceof Tracker) {
                    ixsanexUser.setHadTracker(false);

                    // For each tracker type, a true updating flag stores Updated and false stores
                    // Idle as the firmware update status; a null flag leaves the stored status
                    // unchanged. The first matching instanceof branch wins.
                    if (devices.get(i) instanceof SwiftTracker) {
                        if (((SwiftTracker) devices.get(i)).getUpdating() != null) {
                            if (((SwiftTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    } else if (devices.get(i) instanceof SwiftPlusTracker) {
                        if (((SwiftPlusTracker) devices.get(i)).getUpdating() != null) {
                            if (((SwiftPlusTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    } else if (devices.get(i) instanceof SpurTracker) {
                        if (((SpurTracker) devices.get(i)).getUpdating() != null) {
                            if (((SpurTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    } else if (devices.get(i) instanceof SpurPlusTracker) {
                        if (((SpurPlusTracker) devices.get(i)).getUpdating() != null) {
                            if (((SpurPlusTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    } else if (devices.get(i) instanceof GloTracker) {
                        if (((GloTracker) devices.get(i)).getUpdating() != null) {
                            if (((GloTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    } else if (devices.get(i) instanceof SparkTracker) {
                        if (((SparkTracker) devices.get(i)).getUpdating() != null) {
                            if (((SparkTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    } else if (devices.get(i) instanceof SparkPlusTracker) {
                        if (((SparkPlusTracker) devices.get(i)).getUpdating() != null) {
                            if (((SparkPlusTracker) devices.get(i)).getUpdating()) {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);
                            } else {
                                IxsanexPreferenceManager.getInstance()
                                        .setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                            }
                        }
                    }

                    // Calling the setter inside the loop writes this tracker into the first
                    // Tracker slot, which for a single-tracker list is the same index, so the list
                    // size does not change during the walk.
                    setCurrentTracker((Tracker) devices.get(i));
                }
            }

            setIxsanexUser(ixsanexUser);
        }
    }

    /**
     * Sets the updating flag on each tracker whose flag is already non-null, leaving trackers with
     * a null flag as they are, then makes each tracker current through setCurrentTracker so the
     * user is persisted. Unlike initCurrentDevices, no firmware status is written to preferences
     * here.
     */
    public void updateCurrentTracker(boolean isUpdating) {
        if (ixsanexUser == null) {
            ixsanexUser = getIxsanexUser();
        }

        List<IxsanexDevice> devices = ixsanexUser.getIxsanexDevices();

        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) instanceof Tracker) {
                    if (devices.get(i) instanceof SwiftTracker) {
                        if (((SwiftTracker) devices.get(i)).getUpdating() != null) {
                            ((SwiftTracker) devices.get(i)).setUpdating(isUpdating);
                        }

                    } else if (devices.get(i) instanceof SwiftPlusTracker) {
                        if (((SwiftPlusTracker) devices.get(i)).getUpdating() != null) {
                            ((SwiftPlusTracker) devices.get(i)).setUpdating(isUpdating);
                        }

                    } else if (devices.get(i) instanceof SpurTracker) {
                        if (((SpurTracker) devices.get(i)).getUpdating() != null) {
                            ((SpurTracker) devices.get(i)).setUpdating(isUpdating);
                        }
                    } else if (devices.get(i) instanceof SpurPlusTracker) {
                        if (((SpurPlusTracker) devices.get(i)).getUpdating() != null) {
                            ((SpurPlusTracker) devices.get(i)).setUpdating(isUpdating);
                        }
                    } else if (devices.get(i) instanceof GloTracker) {
                        if (((GloTracker) devices.get(i)).getUpdating() != null) {
                            ((GloTracker) devices.get(i)).setUpdating(isUpdating);
                        }
                    } else if (devices.get(i) instanceof SparkTracker) {
                        if (((SparkTracker) devices.get(i)).getUpdating() != null) {
                            ((SparkTracker) devices.get(i)).setUpdating(isUpdating);
                        }
                    } else if (devices.get(i) instanceof SparkPlusTracker) {
                        if (((SparkPlusTracker) devices.get(i)).getUpdating() != null) {
                            ((SparkPlusTracker) devices.get(i)).setUpdating(isUpdating);
                        }
                    }

                    setCurrentTracker((Tracker) devices.get(i));
                }
            }
        }
    }

    /**
     * Checks the live tracker first; only when none is set does the user's history flag decide,
     * which needs ixsanexUser loaded.
     */
    public boolean isSpur() {
        if (currentTracker instanceof SpurTracker) {
            return true;
        } else if (currentTracker == null && ixsanexUser.isHadSpur()) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as isSpur, for the Spur Plus type and its history flag.
     */
    public boolean isSpurPlus() {
        if (currentTracker instanceof SpurPlusTracker) {
            return true;
        } else if (currentTracker == null && ixsanexUser.isHadSpurPlus()) {
            return true;
        }

        return false;
    }

    /**
     * Compares the firmware version string lexically with "1.0.0": "1.0.1" gives true, "1.0.0"
     * gives false. A Spur Plus tracker must carry a non-null firmware version.
     */
    public boolean isNewSpurPlus() {
        if (currentTracker instanceof SpurPlusTracker) {
            if (currentTracker.getFirmwareVersion()
                    .compareTo("1.0.0") > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as isSpur, for the Glo type and its history flag.
     */
    public boolean isGloTracker() {
        if (currentTracker instanceof GloTracker) {
            return true;
        } else if (currentTracker == null && ixsanexUser.isHadGlo()) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as isSpur, for the Spark type and its history flag.
     */
    public boolean isSparkTracker() {
        if (currentTracker instanceof SparkTracker) {
            return true;
        } else if (currentTracker == null && ixsanexUser.isHadSpark()) {
            return true;
        }

        return false;
    }

    public boolean isSparkPlusTracker() {
        if (currentTracker instanceof SparkPlusTracker) {
            return true;
        } else if (currentTracker == null && ixsanexUser.isHadSparkPlus()) {
            return true;
        }

        return false;
    }

    /**
     * Counts both Swift and Swift Plus live trackers, but with no tracker set only the plain Swift
     * history flag is consulted.
     */
    public boolean isSwiftTracker() {
        if (currentTracker instanceof SwiftTracker) {
            return true;
        } else if (currentTracker instanceof SwiftPlusTracker) {
            return true;
        } else if (currentTracker == null && ixsanexUser.isHadSwift()) {
            return true;
        }

        return false;
    }

    /**
     * True for a live Spur, Spur Plus, Glo, Spark or Spark Plus tracker, or, with no tracker set,
     * when the user has had any of those five; Swift types are not in the list.
     */
    public boolean supportNewDashboard() {
        if (currentTracker instanceof SpurPlusTracker) {
            return true;
        } else if (currentTracker instanceof SpurTracker) {
            return true;
        } else if (currentTracker instanceof GloTracker) {
            return true;
        } else if (currentTracker instanceof SparkTracker) {
            return true;
        } else if (currentTracker instanceof SparkPlusTracker) {
            return true;
        } else return currentTracker == null
                && (
                ixsanexUser.isHadSpurPlus()
                        || ixsanexUser.isHadSpur()
                        || ixsanexUser.isHadGlo()
                        || ixsanexUser.isHadSpark()
                        || ixsanexUser.isHadSparkPlus()
        );

    }

    /**
     * Reads preferences only while the field is null; an empty list, once loaded, is kept.
     */
    public List<AlarmData> getAlarmDatas() {
        if (alarmDatas == null) {
            alarmDatas = IxsanexPreferenceManager.getInstance().getAlarmList();
        }

        return alarmDatas;
    }

    public void setAlarmDatas(List<AlarmData> alarmDatas) {
        this.alarmDatas = alarmDatas;
        IxsanexPreferenceManager.getInstance().setAlarmList(alarmDatas);
    }

    /**
     * A non-empty cache wins; otherwise preferences are read on each call, so an empty stored list
     * is re-read every time.
     */
    public List<NotificationData> getNotificationDatas() {
        if (notificationDatas != null && notificationDatas.size() > 0) {
            return notificationDatas;
        }

        notificationDatas = IxsanexPreferenceManager.getInstance().getUserNotificationList();
        return notificationDatas;
    }

    public void setNotificationDatas(List<NotificationData> notificationDatas) {
        this.notificationDatas = notificationDatas;
        IxsanexPreferenceManager.getInstance().setUserNotificationList(notificationDatas);
    }

    /**
     * Loads options when the cache is null or empty, then upgrades older layouts in memory only. A
     * six-entry list with a Spur tracker gets a Sleep option inserted at index 4 with local ID 5,
     * and the two entries pushed to indices 5 and 6 are renumbered "6" and "7". A nine-entry list
     * gets a disabled Brightness option with local ID 10 appended. The grown list is cached, so
     * the upgrade does not repeat, but it is not persisted here.
     */
    public List<UserOption> getUserOptions() {
        if (userOptions == null || userOptions.size() == 0) {
            userOptions = IxsanexPreferenceManager.getInstance().getUserOptionList();
        }

        if (userOptions != null && userOptions.size() == 6) {
            // getCurrentTracker may run initCurrentDevices, which can persist the user as a side
            // effect of reading options.
            if (getCurrentTracker() instanceof SpurTracker) {
                UserOption userOption = new UserOption();
                userOption.setLocalID(Integer.toString(5));
                userOption.setEnabled(1);
                userOption.setUserOptionsType(UserOptionsType.Sleep);
                userOption.setName(UserOptionsType.Sleep.getName());
                userOption.setValue(null);

                userOptions.add(4, userOption);
                userOptions.get(5).setLocalID(Integer.toString(6));
                userOptions.get(6).setLocalID(Integer.toString(7));
            }
        } else if (userOptions != null && userOptions.size() == 9) {
            UserOption userOption = new UserOption();
            userOption.setLocalID(Integer.toString(10));
            userOption.setEnabled(0);
            userOption.setUserOptionsType(UserOptionsType.Brightness);
            userOption.setName(UserOptionsType.Brightness.getName());
            userOption.setValue(null);

            userOptions.add(userOption);
        }

        return userOptions;
    }

    public void setUserOptions(List<UserOption> userOptions) {
        this.userOptions = userOptions;
        IxsanexPreferenceManager.getInstance().setUserOptionList(userOptions);
    }

    /**
     * Changes the cached entry only and writes nothing to preferences; position must be within the
     * list, and a null or empty list makes this a no-op.
     */
    public void updateNotificationToList(int position, int state) {
        if (notificationDatas != null && notificationDatas.size() > 0) {
            NotificationData data = notificationDatas.get(position);

            data.setEnabled(state);
            notificationDatas.set(position, data);
        }
    }

    /**
     * Reloads only when the cache is null, unlike getNotificationDatas, and returns null for an
     * empty list; position must be in range otherwise.
     */
    public NotificationData getNotificationData(int position) {
        if (notificationDatas == null) {
            notificationDatas = IxsanexPreferenceManager.getInstance().getUserNotificationList();
        }

        if (notificationDatas != null && notificationDatas.size() > 0) {
            return notificationDatas.get(position);
        }

        return null;
    }

    /**
     * Writes one goal onto the passed user and returns it without saving it or touching the cache;
     * intensity minutes are truncated to int, so 45.9 becomes 45, and goal types without a case
     * leave the user unchanged.
     */
    public IxsanexUser setIxsanexUserGoals(IxsanexUser ixsanexUser, UserGoalsType goalType, float data) {
        switch (goalType) {
            case Steps:
                ixsanexUser.setStepsGoal(data);
                break;
            case Distance:
                ixsanexUser.setDistanceGoal(data);
                break;
            case Calories:
                ixsanexUser.setBurntCaloriesGoal(data);
                break;
            case Weight:
                ixsanexUser.setWeightGoal(data);
                break;
            case ActivityTime:
                ixsanexUser.setActiveMinutesGoal(data);
                break;
            case SleepTime:
                ixsanexUser.setSleepTimeGoal(data);
                break;
            case IntensityMinutes:
                ixsanexUser.setIntensityMinutesGoal((int) data);
                break;
        }
        return ixsanexUser;
    }

    /**
     * Prefers the goal held on the cached user and falls back to the stored per-type goal. HR
     * comes from the aggregated heart-rate DAO, and WORKOUT and VO2MAX come only from preferences.
     * Returns null when the user or type is null, and 0 for types not handled by the switch.
     */
    public Float getIxsanexUserGoals(UserGoalsType goalType) {
        Float result = 0f;
        IxsanexUser ixsanexUser = getInstance().getIxsanexUser();

        if (ixsanexUser != null && goalType != null) {
            switch (goalType) {
                case Steps:
                    if (ixsanexUser.getStepsGoal() != null) {
                        result = ixsanexUser.getStepsGoal().floatValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case Distance:
                    if (ixsanexUser.getDistanceGoal() != null) {
                        result = ixsanexUser.getDistanceGoal().floatValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case Calories:
                    if (ixsanexUser.getBurntCaloriesGoal() != null) {
                        result = ixsanexUser.getBurntCaloriesGoal().floatValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case Weight:
                    if (ixsanexUser.getWeightGoal() != null) {
                        result = ixsanexUser.getWeightGoal().floatValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case ActivityTime:
                    if (ixsanexUser.getActiveMinutesGoal() != null) {
                        result = ixsanexUser.getActiveMinutesGoal().floatValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case SleepTime:
                    if (ixsanexUser.getSleepTimeGoal() != null) {
                        result = ixsanexUser.getSleepTimeGoal().floatValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case IntensityMinutes:
                    if (ixsanexUser.getIntensityMinutesGoal() != null) {
                        result = (float) ixsanexUser.getIntensityMinutesGoal().intValue();
                    } else {
                        result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    }
                    break;
                case HR:
                    AggHeartRateDAO dao = new AggHeartRateDAO();
                    result = dao.getMinHrData();
                    break;
                case WORKOUT:
                    result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    break;
                case VO2MAX:
                    result = IxsanexPreferenceManager.getInstance().getUserGoalByType(goalType);
                    break;
            }
            return result;
        }
        return null;
    }

    /**
     * Formats a goal for display; most cases unbox getIxsanexUserGoals, so a null result there
     * would fail. Types without a case give an empty string.
     */
    public String getIxsanexUserGoalsForDisplay(FragmentActivity activity, UserGoalsType goalType) {
        String result = "";
        float selected_unit;

        switch (goalType) {
            case Steps:
                selected_unit = getIxsanexUserGoals(goalType);
                // Whole numbers print with grouping and no decimals, others with two decimals,
                // using the default locale's separators: 10000 shows as "10,000" and 10000.5 as
                // "10,000.50" in an English locale.
                result = selected_unit == (int) selected_unit ? String.format("%,d",
                        (long) selected_unit) : String.format("%,.2f", selected_unit);
                result = result + " " + activity.getString(R.string.profile_goals_steps_unit);
                break;
            case Distance:
                selected_unit = getIxsanexUserGoals(goalType);
                result = GeneralUtil.getInstance().formatDistanceTime(activity, selected_unit);
                break;
            case Calories:
                selected_unit = getIxsanexUserGoals(goalType);
                result = selected_unit == (int) selected_unit ? String.format("%,d",
                        (long) selected_unit) : String.format("%,.2f", selected_unit);
                result = result + " " + activity.getString(R.string.profile_goals_calories_unit);
                break;
            case Weight:
                // Uses the ixsanexUser field directly, so it must be loaded before this case is
                // reached.
                String selected_unit_string = ixsanexUser.getWeightUnit();
                selected_unit = getIxsanexUserGoals(goalType);

                // The unit test is case-sensitive; any value other than exactly "kg" converts the
                // goal to pounds with one decimal.
                if (selected_unit_string.equals("kg")) {
                    result = String.format("%,.1f", selected_unit) + " " + activity
                            .getString(R.string.kg);
                } else {
                    float conv_selected_unit = GeneralUtil.convertKgToLb(selected_unit);
                    result = String.format("%,.1f", conv_selected_unit) + " " + activity
                            .getString(R.string.lb);
                }
                break;
            case ActivityTime:
                int activeTime;
                // intValue truncates, so fractional minutes are dropped before formatting.
                activeTime = getIxsanexUserGoals(goalType).intValue();
                result = GeneralUtil.getInstance().formatActiveTime(activity, activeTime);
                break;
            case SleepTime:
                int sleepTime = getIxsanexUserGoals(goalType).intValue();
                result = GeneralUtil.getInstance().formatSleepTime(activity, sleepTime);
                break;
            case IntensityMinutes:
                float intensityMinutes;
                intensityMinutes = getIxsanexUserGoals(goalType);
                // Same whole-or-two-decimal formatting as steps, followed directly by the
                // localized goal text.
                result = intensityMinutes == (int) intensityMinutes ? String.format("%,d",
                        (long) intensityMinutes) : String.format("%,.2f", intensityMinutes);
                result = result + activity.getString(R.string.profile_intenisty_minutes_goal);
                break;
        }

        return result;
    }

    /**
     * Returns only the in-memory mark; nothing here loads it from preferences.
     */
    public String getmSleepLastSyncDate() {
        return mSleepLastSyncDate;
    }

    /**
     * Persists and logs the new mark; the update method below changes memory only, so this setter
     * is the path that saves it.
     */
    public void setmSleepLastSyncDate(String mSleepLastSyncDate) {
        this.mSleepLastSyncDate = mSleepLastSyncDate;
        IxsanexPreferenceManager.getInstance().setSleepLastSyncDate(this.mSleepLastSyncDate);
        Logger.info(IxsanexCache.class, "set sleep last sync: " + this.mSleepLastSyncDate);
    }

    /**
     * Moves the in-memory sleep mark forward when the given value sorts after it, falling back to
     * GeneralUtil's stored value when the mark is empty. compareTo is lexical, so both strings
     * need the same width and digit layout: "9" sorts after "10". Nothing is written to
     * preferences here.
     */
    public void updateSleepLastSyncDate(String sleepSegments) {
        String lastSyncDate = mSleepLastSyncDate;

        if (lastSyncDate != null && !lastSyncDate.equals("")) {
            lastSyncDate = mSleepLastSyncDate;

        } else {
            lastSyncDate = GeneralUtil.getLastSleepSyncDate();
            mSleepLastSyncDate = lastSyncDate;
        }

        if (sleepSegments.compareTo(lastSyncDate) > 0) {
            mSleepLastSyncDate = sleepSegments;
            Logger.info(IxsanexCache.class, "update sleep last sync from " + lastSyncDate +
                    "  to  " +
                    mSleepLastSyncDate);
        }
    }

    public String getmWorkoutLastSyncDate() {
        return mWorkoutLastSyncDate;
    }

    public void setmWorkoutLastSyncDate(String mWorkoutLastSyncDate) {
        this.mWorkoutLastSyncDate = mWorkoutLastSyncDate;
        IxsanexPreferenceManager.getInstance().setWorkoutLastSyncDate(this.mWorkoutLastSyncDate);
        Logger.info(IxsanexCache.class, "set spur workout last sync: " + this.mWorkoutLastSyncDate);
    }

    /**
     * Moves the workout mark forward when the new numeric time is larger; an empty mark falls back
     * to GeneralUtil. A non-empty mark must be a decimal long, or Long.parseLong throws.
     */
    public void updateWorkoutLastSyncDate(long workoutSegments) {
        String lastSyncDate = mWorkoutLastSyncDate;
        long lastSyncDateLong;

        if (lastSyncDate != null && !lastSyncDate.equals("")) {
            lastSyncDate = mWorkoutLastSyncDate;
            lastSyncDateLong = Long.parseLong(lastSyncDate);

        } else {
            // Unlike the sleep path, the fallback value is only compared, not stored in the field.
            lastSyncDateLong = GeneralUtil.getWorkoutLastSyncTime();
        }

        if (workoutSegments > lastSyncDateLong) {
            mWorkoutLastSyncDate = Long.toString(workoutSegments);
            Logger.info(IxsanexCache.class, "update workout last sync from " + lastSyncDateLong
                    +
                    "  to  " +
                    mWorkoutLastSyncDate);
        }
    }

    public String getmHeartRateLastSyncDate() {
        return mHeartRateLastSyncDate;
    }

    public void setmHeartRateLastSyncDate(String mHeartRateLastSyncDate) {
        this.mHeartRateLastSyncDate = mHeartRateLastSyncDate;
        IxsanexPreferenceManager.getInstance().setHeartRateLastSyncDate(this.mHeartRateLastSyncDate);
        Logger.info(IxsanexCache.class, "set HR last sync: " + this.mHeartRateLastSyncDate);
    }

    /**
     * Compares the segment time with the heart-rate mark, rebuilt from its yyMMddHHmm text, and
     * stores the segment's yyMMddHHmm text when it is later.
     */
    public void updateHeartRateLastSyncDate(Calendar hrSegments) {
        Calendar lastSyncDate = Calendar.getInstance();
        long tempLong;

        if (mHeartRateLastSyncDate != null && !mHeartRateLastSyncDate.equals("")) {
            // Characters 0 to 1 give the two-digit year with "20" placed in front, 2 to 3 the
            // month, reduced by one for Calendar's zero-based months, 4 to 5 the day, 6 to 7 the
            // hour and 8 to 9 the minute. The mark must hold at least ten digits.
            int yr = Integer.parseInt("20" + mHeartRateLastSyncDate.substring(0, 2));
            int month = Integer.parseInt(mHeartRateLastSyncDate.substring(2, 4)) - 1; //need to minus 1
            int day = Integer.parseInt(mHeartRateLastSyncDate.substring(4, 6));
            int hr = Integer.parseInt(mHeartRateLastSyncDate.substring(6, 8));
            int min = Integer.parseInt(mHeartRateLastSyncDate.substring(8, 10));

            // Seconds are set to zero, so any segment later in the same minute already counts as
            // newer.
            lastSyncDate.set(yr, month, day, hr, min, 0);
            tempLong = lastSyncDate.getTimeInMillis();
        } else {
            // With an empty mark the comparison uses GeneralUtil's last record time, which is not
            // copied into the field.
            tempLong = GeneralUtil.getHeartRateLastRecordTime();
        }

        if (hrSegments.getTimeInMillis() > tempLong) {
            // The stored mark keeps minute precision, so seconds of the segment are dropped.
            String dateString = GeneralUtil.getFormattedDate(hrSegments
                    .getTime(), "yyMMddHHmm");
            Logger.info(IxsanexCache.class, "update heartrate last sync from " +
                    mHeartRateLastSyncDate + "  to  " +
                    dateString);

            mHeartRateLastSyncDate = dateString;
        }
    }

    public String getmFitnessLastSyncDate() {
        return mFitnessLastSyncDate;
    }

    public void setmFitnessLastSyncDate(String mFitnessLastSyncDate) {
        this.mFitnessLastSyncDate = mFitnessLastSyncDate;
        IxsanexPreferenceManager.getInstance().setFitnessLastSyncDate(
                this.mFitnessLastSyncDate);
        Logger.info(IxsanexCache.class, "set fitness last sync: " + this.mFitnessLastSyncDate);
    }

    /**
     * Same lexical forward-only rule as the sleep mark, using GeneralUtil's fitness fallback,
     * which is also stored in the field.
     */
    public void updateFitnessLastSyncDate(String fitness) {
        String lastSyncDate = mFitnessLastSyncDate;

        if (lastSyncDate != null && !lastSyncDate.equals("")) {
            lastSyncDate = mFitnessLastSyncDate;

        } else {
            lastSyncDate = GeneralUtil.getFitnessLastSync();
            mFitnessLastSyncDate = lastSyncDate;
        }

        if (fitness.compareTo(lastSyncDate) > 0) {
            mFitnessLastSyncDate = fitness;
            Logger.info(IxsanexCache.class, "update fitness last sync from " + lastSyncDate +
                    "  to  " +
                    mFitnessLastSyncDate);
        }
    }

    public String getmAllDayHRLastSyncDate() {
        return mAllDayHRLastSyncDate;
    }

    public void setmAllDayHRLastSyncDate(String mAllDayHRLastSyncDate) {
        this.mAllDayHRLastSyncDate = mAllDayHRLastSyncDate;
        IxsanexPreferenceManager.getInstance().setAllDayHRLastSyncDate(
                this.mAllDayHRLastSyncDate);
        Logger.info(IxsanexCache.class, "set spur+ all day hr last sync: " + this.mAllDayHRLastSyncDate);
    }

    /**
     * Same lexical forward-only rule for the all-day heart-rate mark, with its own GeneralUtil
     * fallback stored in the field.
     */
    public void updateAllDayHRLastSyncDate(String allDayHr) {
        String lastSyncDate = mAllDayHRLastSyncDate;

        if (lastSyncDate != null && !lastSyncDate.equals("")) {
            lastSyncDate = mAllDayHRLastSyncDate;

        } else {
            lastSyncDate = GeneralUtil.getAllDayLastSync();
            mAllDayHRLastSyncDate = lastSyncDate;
        }

        if (allDayHr.compareTo(lastSyncDate) > 0) {
            mAllDayHRLastSyncDate = allDayHr;
            Logger.info(IxsanexCache.class, "update alldayhr last sync from " + lastSyncDate +
                    "  to  " +
                    mAllDayHRLastSyncDate);
        }
    }

    public String getmActivityLastSyncDate() {
        return mActivityLastSyncDate;
    }

    public void setmActivityLastSyncDate(String mActivityLastSyncDate) {
        this.mActivityLastSyncDate = mActivityLastSyncDate;
        IxsanexPreferenceManager.getInstance().setActivityLastSyncDate(
                this.mActivityLastSyncDate);
        Logger.info(IxsanexCache.class, "set activity last sync: " + this.mActivityLastSyncDate);
    }

    /**
     * Parses the activity mark with yyMMddHHmm, zeroes seconds and milliseconds, and stores the
     * newer activity time in the same format when it is later.
     */
    public void updateActivityLastSyncDate(Calendar activity) {
        Calendar lastSyncDate = Calendar.getInstance();
        long tempLong;

        if (mActivityLastSyncDate == null || mActivityLastSyncDate.equals("")) {
            // The fallback is stored in the field before parsing, so the mark is never empty after
            // this call.
            mActivityLastSyncDate = GeneralUtil.getActivityLastSyncTime();
        }

        lastSyncDate.setTime(GeneralUtil.getParsedDate(mActivityLastSyncDate, "yyMMddHHmm"));
        lastSyncDate.set(Calendar.SECOND, 0);
        lastSyncDate.set(Calendar.MILLISECOND, 0);
        tempLong = lastSyncDate.getTimeInMillis();

        if (activity.getTimeInMillis() > tempLong) {
            String date = GeneralUtil.getFormattedDate(activity.getTime(), "yyMMddHHmm");

            Logger.info(IxsanexCache.class, "update activity last sync from " + mActivityLastSyncDate
                    +
                    "  to  " + date);

            mActivityLastSyncDate = date;
        }
    }

    public String getmSleepGloLastSyncDate() {
        return mSleepGloLastSyncDate;
    }

    public void setmSleepGloLastSyncDate(String mSleepGloLastSyncDate) {
        this.mSleepGloLastSyncDate = mSleepGloLastSyncDate;
        IxsanexPreferenceManager.getInstance().setSleepGloLastSyncDate(this.mSleepGloLastSyncDate);
        Logger.info(IxsanexCache.class, "set glo sleep last sync: " + this.mSleepGloLastSyncDate);
    }

    /**
     * Glo sleep marks keep second precision: parsing and formatting both use yyMMddHHmmss, and
     * only milliseconds are zeroed before the comparison.
     */
    public void updateSleepGloLastSyncDate(Calendar gloSleepSegments) {
        Calendar lastSyncDate = Calendar.getInstance();

        if (mSleepGloLastSyncDate == null || mSleepGloLastSyncDate.equals("")) {
            mSleepGloLastSyncDate = GeneralUtil.getSleepGloLastSync();
        }

        lastSyncDate.setTime(GeneralUtil.getParsedDate(mSleepGloLastSyncDate, "yyMMddHHmmss"));
        lastSyncDate.set(Calendar.MILLISECOND, 0);

        long tempLong = lastSyncDate.getTimeInMillis();

        if (gloSleepSegments.getTimeInMillis() > tempLong) {
            String dateString = GeneralUtil.getFormattedDate(gloSleepSegments
                    .getTime(),
                    "yyMMddHHmmss");

            Logger.info(IxsanexCache.class, "update sleep glo last sync from " + mSleepGloLastSyncDate
                    +
                    "  to  " + dateString);

            mSleepGloLastSyncDate = dateString;
        }
    }

    public String getmHeartRateGloLastSyncDate() {
        return mHeartRateGloLastSyncDate;
    }

    public void setmHeartRateGloLastSyncDate(String mHeartRateGloLastSyncDate) {
        this.mHeartRateGloLastSyncDate = mHeartRateGloLastSyncDate;
        IxsanexPreferenceManager.getInstance().setHeartRateGloLastSyncDate(
                this.mHeartRateGloLastSyncDate);
        Logger.info(IxsanexCache.class, "set glo HR last sync: " + this.mHeartRateGloLastSyncDate);
    }

    /**
     * Glo heart-rate counterpart of the method above, with the same second-precision format and
     * the same forward-only rule.
     */
    public void updateHearRateGloLastSyncDate(Calendar gloHeartRateSegments) {
        Calendar lastSyncDate = Calendar.getInstance();

        if (mHeartRateGloLastSyncDate == null || mHeartRateGloLastSyncDate.equals("")) {
            mHeartRateGloLastSyncDate = GeneralUtil.getHeartRateGloLastSync();
        }

        lastSyncDate.setTime(GeneralUtil.getParsedDate(mHeartRateGloLastSyncDate, "yyMMddHHmmss"));
        lastSyncDate.set(Calendar.MILLISECOND, 0);

        long tempLong = lastSyncDate.getTimeInMillis();

        if (gloHeartRateSegments.getTimeInMillis() > tempLong) {
            String dateString = GeneralUtil.getFormattedDate(gloHeartRateSegments
                    .getTime(),
                    "yyMMddHHmmss");

            Logger.info(IxsanexCache.class, "update heartrate glo last sync from " + mHeartRateGloLastSyncDate
                    +
                    "  to  " + dateString);

            mHeartRateGloLastSyncDate = dateString;
        }
    }

    /**
     * An unset length of 0 reports 200, so a length of 0 can never be returned.
     */
    public int getByteLength() {
        if (byteLength == 0) {
            return 200;
        }

        return byteLength;
    }

    public void setByteLength(int byteLength) {
        this.byteLength = byteLength;
    }

    /**
     * Null means not set in this session, and the stored date is returned without being cached.
     */
    public String getLastShowPromptRHRDate() {
        if (lastShowPromptRHRDate == null) {
            return IxsanexPreferenceManager.getInstance().getLastShowPromptRhrDate();
        }

        return lastShowPromptRHRDate;
    }

    public void setLastShowPromptRHRDate(String lastShowPromptRHRDate) {
        this.lastShowPromptRHRDate = lastShowPromptRHRDate;
        IxsanexPreferenceManager.getInstance()
                .setLastShowPromptRhrDate(this.lastShowPromptRHRDate);
    }

    /**
     * Null counts as success, so the default is true.
     */
    public Boolean getSyncSuccess() {
        if (isSyncSuccess == null) {
            return true;
        }

        return isSyncSuccess;
    }

    public void setSyncSuccess(Boolean syncSuccess) {
        isSyncSuccess = syncSuccess;
    }

    public BluetoothData getBluetoothError() {
        return bluetoothError;
    }

    public void setBluetoothError(BluetoothData bluetoothError) {
        this.bluetoothError = bluetoothError;
    }

    /**
     * Returns the Bluetooth manager for the current tracker or scale. A manager of the right class
     * is reused, then a parked tempManager of that class is promoted, otherwise a new one is
     * built. With no tracker set, the user's selected-device ordinal decides the type. When no
     * type matches, the current manager is parked in tempManager and null is returned. Unlike
     * setManager, these branches replace manager without calling disconnectSelf on the previous
     * one.
     */
    public BluetoothManager getManager(boolean isTracker) {
        if (isTracker) {
            if (currentTracker == null) {
                // getIxsanexUser is used here rather than the field, so the user is loaded if
                // needed before its selected device is read.
                if (getIxsanexUser()
                        .getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SWIFT
                        .ordinal()) {
                    if (manager instanceof SwiftTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            SwiftTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSwiftTrackerManager();
                    return manager;
                } else if (getIxsanexUser()
                        .getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS

                        .ordinal()) {
                    if (manager instanceof SwiftPlusTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            SwiftPlusTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSwiftPlusTrackerManager();
                    return manager;
                } else if (getIxsanexUser()
                        .getSelectedDevice() ==
                        Config.SELECTED_DEVICE_TYPE.SPUR.ordinal()) {
                    if (manager instanceof SpurTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            SpurTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSpurTrackerManager();
                    return manager;
                } else if (getIxsanexUser()
                        .getSelectedDevice() ==
                        Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal()) {
                    if (manager instanceof SpurPlusTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            SpurPlusTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSpurPlusTrackerManager();
                    return manager;
                } else if (getIxsanexUser()
                        .getSelectedDevice() ==
                        Config.SELECTED_DEVICE_TYPE.GLO.ordinal()) {
                    if (manager instanceof GloTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            GloTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildGloTrackerManager();
                    return manager;
                } else if (getIxsanexUser()
                        .getSelectedDevice() ==
                        Config.SELECTED_DEVICE_TYPE.SPARK.ordinal()) {
                    if (manager instanceof SparkTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            SparkTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSparkTrackerManager();
                    return manager;
                } else if (getIxsanexUser()
                        .getSelectedDevice() ==
                        Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal()) {
                    if (manager instanceof SparkPlusTrackerBluetoothManager) {
                        return manager;
                    } else if (tempManager instanceof
                            SparkPlusTrackerBluetoothManager) {
                        manager = tempManager;
                        tempManager = null;
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSparkPlusTrackerManager();
                    return manager;
                } else {
                    // No selected type matched: the live manager is parked in tempManager for
                    // reuse and manager is cleared, so the final return gives null.
                    if (manager != null) {
                        tempManager = manager;
                    }
                    manager = null;
                }
            } else if (currentTracker instanceof SwiftTracker || currentTracker
                    instanceof TiTracker) {
                if (manager instanceof SwiftTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        SwiftTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildSwiftTrackerManager();
                return manager;
            } else if (currentTracker instanceof SwiftPlusTracker) {
                if (manager instanceof SwiftPlusTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        SwiftPlusTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildSwiftPlusTrackerManager();
                return manager;
            } else if (currentTracker instanceof SpurTracker) {
                if (manager instanceof SpurTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        SpurTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildSpurTrackerManager();
                return manager;
            } else if (currentTracker instanceof SpurPlusTracker) {
                if (manager instanceof SpurPlusTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        SpurPlusTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildSpurPlusTrackerManager();
                return manager;
            } else if (currentTracker instanceof GloTracker) {
                if (manager instanceof GloTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        GloTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildGloTrackerManager();
                return manager;
            } else if (currentTracker instanceof SparkTracker) {
                if (manager instanceof SparkTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        SparkTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildSparkTrackerManager();
                return manager;
            } else if (currentTracker instanceof SparkPlusTracker) {
                if (manager instanceof SparkPlusTrackerBluetoothManager) {
                    return manager;
                } else if (tempManager instanceof
                        SparkPlusTrackerBluetoothManager) {
                    manager = tempManager;
                    tempManager = null;
                    return manager;
                }

                manager = new BluetoothBuilder().buildSparkPlusTrackerManager();
                return manager;
            } else {
                // A tracker of an unlisted type also parks the current manager and returns null.
                if (manager != null) {
                    tempManager = manager;
                }
                manager = null;
            }
        } else {
            // The scale path only knows the SenseScale manager, and tempManager is never promoted
            // here, only written when parking.
            if (currentScale == null) {
                if (getIxsanexUser()
                        .getSelectedDevice() ==
                        Config.SELECTED_DEVICE_TYPE.SCALE.ordinal()) {
                    if (manager instanceof SenseScaleBluetoothManager) {
                        return manager;
                    }

                    manager = new BluetoothBuilder().buildSenseScaleManager();
                    return manager;
                } else {
                    if (manager != null) {
                        tempManager = manager;
                    }
                    manager = null;
                }
            } else if (currentScale != null && currentScale instanceof SenseScale) {
                if (manager instanceof SenseScaleBluetoothManager) {
                    return manager;
                }

                manager = new BluetoothBuilder().buildSenseScaleManager();
                return manager;
            } else {
                if (manager != null) {
                    tempManager = manager;
                }
                manager = null;
            }
        }

        // Reached only after a parking branch, so it returns null.
        return manager;
    }

    /**
     * Disconnects the outgoing manager before storing the new one; tempManager is left untouched.
     */
    public void setManager(BluetoothManager bluetoothManager) {
        if (this.manager != null) {
            this.manager.disconnectSelf();
        }

        this.manager = bluetoothManager;
    }

    public BluetoothManager getTempManager() {
        return tempManager;
    }

    public void setTempManager(BluetoothManager tempManager) {
        this.tempManager = tempManager;
    }

    /**
     * Replaces the shared instance with a fresh one; this object keeps its own fields, nothing in
     * preferences is cleared, and no manager is disconnected.
     */
    public void clearCache() {
        ourInstance = new IxsanexCache();
    }

    /**
     * Wallet is held in memory only and is dropped by clearCache.
     */
    public Wallet getmWallet() {
        return mWallet;
    }

    public void setmWallet(Wallet mWallet) {
        this.mWallet = mWallet;
    }

    /**
     * Unlike the session token, the session ID is memory-only and never read from preferences.
     */
    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    //HLS
    public String getHlsLastDataDate() {
        // Null means not set in this session; the stored date is returned then, without caching.
        if (hlsLastDataDate == null) {
            return IxsanexPreferenceManager.getInstance().getLastSyncDateHls();
        }

        return hlsLastDataDate;
    }

    /**
     * Keeps memory and preferences in step for the last data date.
     */
    public void setHlsLastDataDate(String hlsLastDataDate) {
        this.hlsLastDataDate = hlsLastDataDate;
        IxsanexPreferenceManager.getInstance()
                .setLastSyncDateHls(this.hlsLastDataDate);
    }
}
