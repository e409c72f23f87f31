/*
 * A user account model that carries sign-up details, display units, activity goals,
 * device-ownership flags, a timestamped max heart rate history and a list of paired devices, and
 * crosses process boundaries as a Parcelable. writeToParcel and the Parcel constructor must read
 * and write the same fields in the same order, each after the superclass's own fields. The maxHR
 * map is shared state: setMaxHR adds entries keyed by the current second, and getLastMaxHR,
 * getLastMaxHRDate and the range lookups pick entries from it. Several getters also write back:
 * language names are normalised, "kg" becomes the default weight unit, an empty history is seeded,
 * and an empty device list is rebuilt from stored preferences.
 */
package ixsanex.app.base.model.user;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.ExternalAuthUser;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.action.UserAction;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.Tracker;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.JsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IxsanexUser holds the user's profile, goals, settings, device history,
 * max heart rate history and paired devices.
 * */
public class IxsanexUser extends User implements  Parcelable, Cloneable {
    private Integer userID;
    private String email;
    private String password;
    private Integer subscribeNewsletter;
    private String preferredLanguage;
    private String heightUnit;
    private String weightUnit;
    private Integer selectedDevice;
    /**
     * Exposed through getSignUpStatus and setSignUpStatus rather than a getter named after the
     * field.
     */
    private Integer status;
    private Float stepsGoal;
    private Float burntCaloriesGoal;
    private Float distanceGoal;
    private Float activeMinutesGoal;
    private Float sleepTimeGoal;
    private Integer intensityMinsGoal;
    private Integer automaticTimeZone;
    private Integer timeFormat;
    private String country;
    private String timeZone;
    private String preferredLengthUnit;
    private String preferredWeightUnit;
    private Float strideDistance;
    private String strideDistanceUnit;
    private ExternalAuthUser externalAuthUser;
    private List<IxsanexDevice> ixsanexDevices;
    /**
     * Ownership flags may be null. The isHad* getters for the tracker models read null as false,
     * and setTrackerHistories overwrites all of them except hadTracker and hadScale.
     */
    private Boolean hadSpurPlus;
    private Boolean hadTracker;
    private Boolean hadScale;
    private Boolean hadSpur;
    private Boolean hadGlo;
    private Boolean hadSpark;
    private Boolean hadSparkPlus;
    private Boolean hadSwift;
    private Integer bgmProfileID;
    private Boolean hasDiabeticHistory;
    private List<UserAction> actions;
    /**
     * The only flag given a starting value. The Parcel constructor can still set it to null if
     * null was written.
     */
    private Boolean isHLSUser = false;
    /**
     * Maps a "yyyy-MM-dd'T'HH:mm:ss" timestamp string to the max heart rate recorded at that
     * moment. Both the text comparisons in getLastMaxHR and the millisecond parsing in the range
     * lookups depend on every key having this layout.
     */
    private HashMap<String, Integer> maxHR;


    /**
     * Required by Parcelable so that Android can rebuild instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<IxsanexUser> CREATOR = new Creator<IxsanexUser>() {
        @Override
        public IxsanexUser createFromParcel(Parcel in) {
            return new IxsanexUser(in);
        }

        @Override
        public IxsanexUser[] newArray(int size) {
            return new IxsanexUser[size];
        }
    };

    /**
     * Leaves every field null except isHLSUser, so callers that unbox a getter such as
     * getSubscribeNewsletter must set that field first.
     */
    public IxsanexUser() {
    }

    /**
     * The read order must match writeToParcel field for field. hadSwift and ixsanexDevices are
     * not parcelled, so they come back null.
     */
    protected IxsanexUser(Parcel in) {
        // The superclass wrote its fields first in writeToParcel, so it must read them first here
        // or every later read would be shifted.
        super(in);
        userID = (Integer) in.readValue(Integer.class.getClassLoader());
        email = in.readString();
        password = in.readString();
        subscribeNewsletter = (Integer) in.readValue(Integer.class.getClassLoader());
        preferredLanguage = in.readString();
        heightUnit = in.readString();
        weightUnit = in.readString();
        selectedDevice = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        stepsGoal = (Float) in.readValue(Float.class.getClassLoader());
        burntCaloriesGoal = (Float) in.readValue(Float.class.getClassLoader());
        distanceGoal = (Float) in.readValue(Float.class.getClassLoader());
        activeMinutesGoal = (Float) in.readValue(Float.class.getClassLoader());
        sleepTimeGoal = (Float) in.readValue(Float.class.getClassLoader());
        intensityMinsGoal = (Integer) in.readValue(Integer.class.getClassLoader());
        automaticTimeZone = (Integer) in.readValue(Integer.class.getClassLoader());
        timeFormat = (Integer) in.readValue(Integer.class.getClassLoader());
        country = in.readString();
        timeZone = in.readString();
        preferredLengthUnit = in.readString();
        preferredWeightUnit = in.readString();
        strideDistance = (Float) in.readValue(Float.class.getClassLoader());
        strideDistanceUnit = in.readString();
        externalAuthUser = in.readParcelable(ExternalAuthUser.class.getClassLoader());
        hadTracker = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hadScale = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hadSpur = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hadSpurPlus = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hadGlo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hadSpark = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hadSparkPlus = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hasDiabeticHistory = (Boolean) in.readValue(Boolean.class.getClassLoader());

        bgmProfileID = (Integer) in.readValue(Integer.class.getClassLoader());

        // readList appends into an existing list, so a new one is created here. Actions from the
        // parcel are therefore never mixed with earlier ones.
        actions = new ArrayList<>();
        in.readList(actions, UserAction.class.getClassLoader());
        // Unchecked cast. The map written with writeSerializable is rebuilt here through Java
        // serialization, so it must still be a HashMap of String to Integer.
        maxHR = (HashMap<String, Integer>) in.readSerializable();
        isHLSUser = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Password sign-up: externalAuthUser stays null, and gender and userName are fields inherited
     * from User.
     */
    public IxsanexUser(String email, String password, String gender, String name) {
        this.email = email;
        this.password = password;
        this.gender = gender;
        this.userName = name;
    }

    /**
     * External-auth sign-up: the password stays null and the id and type are wrapped in a new
     * ExternalAuthUser.
     */
    public IxsanexUser(String email, String externalAuthID, String externalAuthType, String gender, String name) {
        this.email = email;
        this.externalAuthUser = new ExternalAuthUser(externalAuthID, externalAuthType);
        this.gender = gender;
        this.userName = name;
    }

    /**
     * Delegates to the superclass clone. Nothing here copies this class's own maps or lists, so
     * the copy refers to the same maxHR map and the same device and action lists.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Unboxes the stored Integer, so the field must be set, through the setter or a parcel, before
     * this is called.
     */
    public int getSubscribeNewsletter() {
        return subscribeNewsletter;
    }

    public void setSubscribeNewsletter(int subscribeNewsletter) {
        this.subscribeNewsletter = subscribeNewsletter;
    }

    /**
     * Rewrites a Chinese or English long name, matched without regard to case, into its ISO name
     * in the field itself. The normalised value is what later gets parcelled; any other value is
     * returned unchanged.
     */
    public String getPreferredLanguage() {

        if (preferredLanguage != null) {
            if (preferredLanguage.equalsIgnoreCase(UserLanguage.Chinese.getLongName())) {
                preferredLanguage = UserLanguage.Chinese.getIsoName();
            } else if (preferredLanguage.equalsIgnoreCase(UserLanguage.English.getLongName())) {
                preferredLanguage = UserLanguage.English.getIsoName();
            }
        }

        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(String heightUnit) {
        this.heightUnit = heightUnit;
    }

    /**
     * Stores "kg" when the unit is unset, so the default is kept and also written by
     * writeToParcel. heightUnit has no such default.
     */
    public String getWeightUnit() {
        if (weightUnit == null) {
            weightUnit = "kg";
        }

        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * A missing selection reads as 0 instead of throwing on unboxing.
     */
    public int getSelectedDevice() {
        return (selectedDevice != null) ? selectedDevice : 0;
    }

    public void setSelectedDevice(int selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public Integer getSignUpStatus() {
        return status;
    }

    public void setSignUpStatus(Integer status) {
        this.status = status;
    }

    public Float getStepsGoal() {
        return stepsGoal;
    }

    public void setStepsGoal(Float stepsGoal) {
        this.stepsGoal = stepsGoal;
    }

    public Float getBurntCaloriesGoal() {
        return burntCaloriesGoal;
    }

    public void setBurntCaloriesGoal(Float burntCaloriesGoal) {
        this.burntCaloriesGoal = burntCaloriesGoal;
    }

    public Float getDistanceGoal() {
        return distanceGoal;
    }

    public void setDistanceGoal(Float distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public Float getActiveMinutesGoal() {
        return activeMinutesGoal;
    }

    public void setActiveMinutesGoal(Float activeMinutesGoal) {
        this.activeMinutesGoal = activeMinutesGoal;
    }

    public Float getSleepTimeGoal() {
        return sleepTimeGoal;
    }

    public void setSleepTimeGoal(Float sleepTimeGoal) {
        this.sleepTimeGoal = sleepTimeGoal;
    }

    public Integer getIntensityMinutesGoal() {
        return intensityMinsGoal;
    }

    public void setIntensityMinutesGoal(Integer intensityMinsGoal) {
        this.intensityMinsGoal = intensityMinsGoal;
    }

    public Integer getAutomaticTimeZone() {
        return automaticTimeZone;
    }

    public void setAutomaticTimeZone(int automaticTimeZone) {
        this.automaticTimeZone = automaticTimeZone;
    }

    /**
     * Unboxes timeFormat, so it needs a value set first. getAutomaticTimeZone, by contrast,
     * returns the Integer as it is.
     */
    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getPreferredLengthUnit() {
        return preferredLengthUnit;
    }

    public void setPreferredLengthUnit(String preferredLengthUnit) {
        this.preferredLengthUnit = preferredLengthUnit;
    }

    public String getPreferredWeightUnit() {
        return preferredWeightUnit;
    }

    public void setPreferredWeightUnit(String preferredWeightUnit) {
        this.preferredWeightUnit = preferredWeightUnit;
    }

    public Float getStrideDistance() {
        return strideDistance;
    }

    public void setStrideDistance(Float strideDistance) {
        this.strideDistance = strideDistance;
    }

    public String getStrideDistanceUnit() {
        return strideDistanceUnit;
    }

    public void setStrideDistanceUnit(String strideDistanceUnit) {
        this.strideDistanceUnit = strideDistanceUnit;
    }

    /**
     * Returns the max heart rate in effect today. It picks the newest entry not dated after today
     * and falls back to getDefaultMaxHR when the history is empty or the chosen value is null or
     * 0. Example: one entry stamped earlier today with 180 and one stamped tomorrow with 175 give
     * 180. Both fallbacks add an entry through setMaxHR, so this getter changes the history.
     */
    public Integer getLastMaxHR() {
        GeneralUtil.log(this.getClass(), "#MaxHr", "getLastMaxHR: ------< retrieve >------");
        // Day-only text for today, compared against the first ten characters of each key, so an
        // entry stamped later today still counts as not in the future.
        String dateNow = GeneralUtil.getFormattedDate(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        int returnValue;
        // A missing or empty history is seeded with today's default, so the loop below always sees
        // at least one entry and lastEntry is non-null afterwards.
        if (maxHR == null || maxHR.isEmpty()) {
            setMaxHR(getDefaultMaxHR());
        }
        Map.Entry<String, Integer> lastEntry = null;
        for (Map.Entry<String, Integer> map : maxHR.entrySet()) {
            GeneralUtil.log(this.getClass(), "#MaxHR", "getLastMaxHR: entry value: key: " + map.getKey() + ", value: " + map.getValue());

            // The key is the first entry, or is dated no later than today and is either newer than
            // the chosen one or replaces a future-dated choice; a future-dated entry stays chosen
            // only when no key qualifies. Keys compare as text, which orders correctly only
            // because they share the "yyyy-MM-dd'T'HH:mm:ss" layout, and substring(0, 10) assumes
            // every key is at least ten characters long.
            if (lastEntry == null || (map.getKey().substring(0, 10).compareTo(dateNow) <= 0 && (map.getKey().compareTo(lastEntry.getKey()) > 0 || lastEntry.getKey().substring(0, 10).compareTo(dateNow) > 0))) {
                lastEntry = map;
            }
        }
        Logger.info(IxsanexUser.class, "#IxsanexUser - getLastMaxHR: " + String.valueOf(lastEntry.getValue()));
        // A zero or missing value is replaced by the default, which is also stored under the
        // current second. The next call then finds that newer entry instead of the zero one,
        // unless a future-dated entry is the only other candidate.
        if (lastEntry.getValue() == null || lastEntry.getValue() == 0) {
            Logger.info(IxsanexUser.class, "#IxsanexUser - set defaultMaxHR");
            returnValue = getDefaultMaxHR();
            setMaxHR(returnValue);
        } else {
            returnValue = lastEntry.getValue();
        }
        return returnValue;
    }

    /**
     * Uses the same selection as getLastMaxHR but returns the chosen key. It seeds an empty
     * history the same way but does not replace a zero value, so the key can belong to an entry
     * holding 0.
     */
    public String getLastMaxHRDate() {

        String dateNow = GeneralUtil.getFormattedDate(Calendar.getInstance().getTime(), "yyyy-MM-dd");

        if (maxHR == null || maxHR.isEmpty()) {
            setMaxHR(getDefaultMaxHR());
        }
        Map.Entry<String, Integer> lastEntry = null;
        for (Map.Entry<String, Integer> map : maxHR.entrySet()) {
            if (lastEntry == null || (map.getKey().substring(0, 10).compareTo(dateNow) <= 0 && (map.getKey().compareTo(lastEntry.getKey()) > 0 || lastEntry.getKey().substring(0, 10).compareTo(dateNow) > 0))) {
                lastEntry = map;
            }
        }

        return lastEntry.getKey();
    }

    /**
     * Age-based estimate with a floor. For example, age 30 gives 220 - 30 = 190, while age 130
     * would give 90 and is raised to 100.
     */
    public int getDefaultMaxHR() {
        int heartrate = 220 - GeneralUtil.getInstance().getAge(getBirthDate());

        return (heartrate >= 100) ? heartrate : 100;
    }


    /**
     * Logs the raw map, then delegates to getLastMaxHR, so reading this can also add an entry to
     * the history.
     */
    public Integer getMaxHR() {
        GeneralUtil.log(this.getClass(), "#MaxHr", "getMaxHR: maxHR: " + maxHR);
        return getLastMaxHR();
    }

    /**
     * Adds an entry and never removes one. Keys have one-second resolution, so two calls within
     * the same second leave only the later value.
     */
    public void setMaxHR(Integer maxHR) {
        if (this.maxHR == null) {
            this.maxHR = new HashMap<>();
        }
        // The current time in milliseconds is formatted into the same "yyyy-MM-dd'T'HH:mm:ss"
        // layout that the other max heart rate methods parse and compare.
        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        this.maxHR.put(date, maxHR);
    }

    /**
     * Replaces the whole history with the given map object. Later entries added by setMaxHR go
     * into that same map, and passing null leaves the history empty until the next seeding.
     */
    public void setMaxHR(HashMap<String, Integer> maxHR) {
        if (this.maxHR == null) {
            this.maxHR = new HashMap<>();
        }
        this.maxHR = maxHR;
    }

    // Returns the latest max HR in effect for the range; the history is left as it is.
    public int getMaxHRInDateRange(long startTimeLongDate, long endTimeLongDate) {
        int maxHrInDateRange = 0;
        if(this.maxHR != null && this.maxHR.size() != 0) {
            // If no entry qualifies, keyFound stays empty and 0 is returned.
            String keyFound = "";
        long longDateLastEntry=0;
            // An entry qualifies if its time lies inside the range or at or before its start.
            // Among qualifying entries the latest time wins, and on a tie the one met later in
            // iteration wins. Example: with start 100, end 200 and entries at 50 and 150, the 150
            // entry is returned; an entry at 250 is skipped.
            for (Map.Entry<String, Integer> entry : this.maxHR.entrySet()) {
                String key = entry.getKey();

                Logger.info(IxsanexUser.class, "key search: " + key);

                // Turns the key back into epoch milliseconds using the layout setMaxHR wrote, so
                // the comparisons below are numeric rather than textual.
                long longDateString = GeneralUtil.dateToMilliSecond(entry.getKey(), "yyyy-MM-dd'T'HH:mm:ss");
                if (longDateString >= startTimeLongDate && longDateString <= endTimeLongDate) {
                    if (longDateString >= longDateLastEntry) {
                        maxHrInDateRange = entry.getValue();
                        keyFound = entry.getKey();
                        longDateLastEntry = longDateString;
                    }
                }  else if (longDateString <= startTimeLongDate  ) {
                    if (longDateString >= longDateLastEntry) {
                        maxHrInDateRange = entry.getValue();
                        keyFound = entry.getKey();
                        longDateLastEntry = longDateString;
                    }
                } else if (this.maxHR.entrySet().size() == 1 && longDateString > startTimeLongDate && longDateString > endTimeLongDate) {
                    if (longDateString >= longDateLastEntry) {
                        maxHrInDateRange = entry.getValue();
                        keyFound = entry.getKey();
                        longDateLastEntry = longDateString;
                    }
                }

            }

            Logger.info(IxsanexUser.class, "key found: " + keyFound);
        }

        return maxHrInDateRange;
    }

    public Map.Entry<String, Integer> getMaxHRDateInDateRange(long startTimeLongDate, long endTimeLongDate) {
        Map.Entry<String, Integer> maxHrEntry = null;
        Set<String> toBeClearedKey;
        toBeClearedKey = new HashSet<>();
        int maxHrInDateRange;
        String keyFound;
        if(this.maxHR != null && this.maxHR.size() != 0) {
        long longDateLastEntry=0;
            for (Iterator<Map.Entry<String, Integer>> it = this.maxHR.entrySet().iterator(); it.hasNext(); ) {
                maxHrEntry = it.next();
                String key = maxHrEntry.getKey();

                Logger.info(IxsanexUser.class, "key: " + key);

                long longDateString = GeneralUtil.dateToMilliSecond(key, "yyyy-MM-dd'T'HH:mm:ss");
                if (longDateString >= startTimeLongDate && longDateString <= endTimeLongDate) {
                    if(longDateString >= longDateLastEntry) {
                        maxHrInDateRange = maxHrEntry.getValue();
                        keyFound = maxHrEntry.getKey();
                         longDateLastEntry=longDateString;
                    }
                }
                else if (longDateString <= startTimeLongDate ){
                    if(longDateString >= longDateLastEntry) {
                        maxHrInDateRange = maxHrEntry.getValue();
                        keyFound = maxHrEntry.getKey();
                         longDateLastEntry=longDateString;
                    }
                }
                else if (this.maxHR.entrySet().size() == 1 && longDateString > startTimeLongDate && longDateString > endTimeLongDate) {
                    if(longDateString >= longDateLastEntry) {
                        maxHrInDateRange = maxHrEntry.getValue();
                        keyFound = maxHrEntry.getKey();
                         longDateLastEntry=longDateString;
                    }
                }
            }
        }
        return maxHrEntry;
    }

    public ExternalAuthUser getExternalAuthUser() {
        return externalAuthUser;
    }

    public void setExternalAuthUser(ExternalAuthUser externalAuthUser) {
        this.externalAuthUser = externalAuthUser;
    }

    /**
     * These model-specific checks treat a null flag as false, so they never return null even
     * though the return type is Boolean.
     */
    public Boolean isHadSpurPlus() {
        return hadSpurPlus != null && hadSpurPlus ;
    }

    public void setHadSpurPlus(Boolean hadSpurPlus) {
        this.hadSpurPlus = hadSpurPlus;
    }

    public Boolean isHadSpur() {
        return hadSpur != null && hadSpur ;

    }

    public void setHadSpur(Boolean hadSpur) {
        this.hadSpur = hadSpur;
    }

    public Boolean isHadGlo() {
        return hadGlo != null && hadGlo ;
    }

    public void setHadGlo(Boolean hadGlo) {
        this.hadGlo = hadGlo;
    }

    public Boolean isHadSpark() {
        return hadSpark != null && hadSpark ;
    }

    public void setHadSpark(Boolean hadSpark) {
        this.hadSpark = hadSpark;
    }

    public Boolean isHadSparkPlus() {
        return hadSparkPlus != null && hadSparkPlus ;
    }

    public void setHadSparkPlus(Boolean hadSparkPlus) {
        this.hadSparkPlus = hadSparkPlus;
    }

    /**
     * Returns the raw flag, which may be null; isHadSwift is the null-safe form. hadSwift is not
     * parcelled, so it is null after a parcel round trip.
     */
    public Boolean getHadSwift() {
        return hadSwift;
    }

    public Boolean isHadSwift() {
        return hadSwift != null && hadSwift ;
    }

    public void setHadSwift(Boolean hadSwift) {
        this.hadSwift = hadSwift;
    }

    public Boolean getHasDiabeticHistory() {
        return hasDiabeticHistory;
    }

    public void setHasDiabeticHistory(Boolean hasDiabeticHistory) {
        this.hasDiabeticHistory = hasDiabeticHistory;
    }

    public Integer getBgmProfileID() {
        return bgmProfileID;
    }

    public void setBgmProfileID(Integer bgmProfileID) {
        this.bgmProfileID = bgmProfileID;
    }

    /**
     * Unlike the tracker-model checks, this and isHadTracker return the raw field, so callers must
     * handle null.
     */
    public Boolean isHadScale() {
        return hadScale;
    }

    public void setHadScale(Boolean hadScale) {
        this.hadScale = hadScale;
    }

    public Boolean isHadTracker() {
        return hadTracker;
    }

    public void setHadTracker(Boolean hadTracker) {
        this.hadTracker = hadTracker;
    }

    /**
     * Scans the ixsanexDevices field directly rather than calling getIxsanexDevices, so it never
     * triggers the rebuild from preferences. A null or not-yet-built list gives false.
     */
    public boolean hasTrackers() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof Tracker) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

    public boolean hasScale() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof Scale) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

    public boolean hasSpurTracker() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof SpurTracker) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * instanceof also matches subclasses, so any device whose class extends the checked type
     * counts as a match.
     */
    public boolean hasSpurPlusTracker() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof SpurPlusTracker) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

    public boolean hasGlo() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof GloTracker) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

    public boolean hasSpark() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof SparkTracker) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }


    public boolean hasSparkPlus() {
        boolean returnValue = false;

        if (ixsanexDevices != null) {
            for (IxsanexDevice device : ixsanexDevices) {
                if (device instanceof SparkPlusTracker) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }


    /**
     * May return null if setHLSUser(null) was called or null came back from a parcel.
     */
    public Boolean getHLSUser() {
        return isHLSUser;
    }

    public void setHLSUser(Boolean HLSUser) {
        isHLSUser = HLSUser;
    }

    /**
     * Rebuilds the list only when it is null or empty, from the tracker and scale details saved in
     * preferences. An explicitly set empty list is therefore replaced on the next call. The field
     * itself is returned, so a caller adding or removing devices changes this user's list.
     */
    public List<IxsanexDevice> getIxsanexDevices() {
        if (ixsanexDevices == null || ixsanexDevices.size() == 0) {
            ixsanexDevices = new ArrayList<>();

            //check if there is a paired tracker
            if (!(IxsanexPreferenceManager.getInstance().getStepTrackerName()).equalsIgnoreCase("")) {
                // The builder may return null, for example when it does not produce a device for
                // the stored product code. That case is checked before the last sync date is set
                // and the tracker is added.
                IxsanexDevice tracker =
                        new IxsanexDeviceBuilder()
                                .productCode(IxsanexPreferenceManager.getInstance().getStepTrackerModel())
                                .name(IxsanexPreferenceManager.getInstance().getStepTrackerName())
                                .firmwareVersion(IxsanexPreferenceManager.getInstance().getStepTrackerVersion())
                                .trackerToken(IxsanexPreferenceManager.getInstance().getUserTrackerToken())
                                .createDevice();

                if (tracker != null) {
                    tracker.setLastSyncDate(IxsanexPreferenceManager.getInstance().getStepTrackerLastSync());
                    ixsanexDevices.add(tracker);
                }
            }

            //check if there is a paired scale
            if (!(IxsanexPreferenceManager.getInstance().getScaleMacaddress()).equalsIgnoreCase("")) {
                IxsanexDevice scale =
                        new IxsanexDeviceBuilder()
                                .productCode(IxsanexPreferenceManager.getInstance().getScaleModelName())
                                .name(IxsanexPreferenceManager.getInstance().getScaleName())
                                .macAddress(IxsanexPreferenceManager.getInstance().getScaleMacaddress())
                                .password(IxsanexPreferenceManager.getInstance().getScalePassword())
                                .createDevice();

                // The stored scale user list is parsed from JSON before the null check on the
                // scale, so the parsing runs even when no device gets added.
                String senseUserListString = IxsanexPreferenceManager.getInstance().getSenseUserListString();

                List<Map> usersMap = GsonHelper.getInstance().parseJSONStringList(senseUserListString, Map.class);
                List<User> users = JsonHelper.processSenseUsersMap(usersMap);


                if (scale != null) {
                    // The scale is cast to SenseScale, so the builder must return that type for
                    // the stored scale model, or the cast throws a ClassCastException.
                    scale.setLastSyncDate(IxsanexPreferenceManager.getInstance().getScaleLastSync());

                    ((SenseScale) scale).setUsers(users);

                    ixsanexDevices.add(scale);
                }
            }
        }

        return ixsanexDevices;
    }

    /**
     * Stored by reference. An empty list set here is discarded and rebuilt from preferences the
     * next time getIxsanexDevices is called.
     */
    public void setIxsanexDevices(List<IxsanexDevice> ixsanexDevices) {
        this.ixsanexDevices = ixsanexDevices;
    }

    /**
     * Compares the value with each device type's ordinal, so at most one flag becomes true and the
     * rest are set to false. For example, SPARK's ordinal sets only hadSpark. The Integer is
     * unboxed for each comparison, so it must not be null.
     */
    public void setTrackerHistories(Integer trackerHistories) {
        this.hadSpur = trackerHistories == Config.SELECTED_DEVICE_TYPE.SPUR.ordinal();
        this.hadSpurPlus = trackerHistories == Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal();
        this.hadGlo = trackerHistories == Config.SELECTED_DEVICE_TYPE.GLO.ordinal();
        this.hadSpark = trackerHistories == Config.SELECTED_DEVICE_TYPE.SPARK.ordinal();
        this.hadSparkPlus = trackerHistories == Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal();
         this.hadSwift = trackerHistories == Config.SELECTED_DEVICE_TYPE.SWIFT.ordinal();

    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror the Parcel constructor exactly: superclass fields first, then
     * these fields, with nullable boxed values written by writeValue so that null survives the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.userID);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeValue(this.subscribeNewsletter);
        dest.writeString(this.preferredLanguage);
        dest.writeString(this.heightUnit);
        dest.writeString(this.weightUnit);
        dest.writeValue(this.selectedDevice);
        dest.writeValue(this.status);
        dest.writeValue(this.stepsGoal);
        dest.writeValue(this.burntCaloriesGoal);
        dest.writeValue(this.distanceGoal);
        dest.writeValue(this.activeMinutesGoal);
        dest.writeValue(this.sleepTimeGoal);
        dest.writeValue(this.intensityMinsGoal);
        dest.writeValue(this.automaticTimeZone);
        dest.writeValue(this.timeFormat);
        dest.writeString(this.country);
        dest.writeString(this.timeZone);
        dest.writeString(this.preferredLengthUnit);
        dest.writeString(this.preferredWeightUnit);
        dest.writeValue(this.strideDistance);
        dest.writeString(this.strideDistanceUnit);
        dest.writeParcelable(this.externalAuthUser, flags);
        dest.writeValue(this.hadTracker);
        dest.writeValue(this.hadScale);
        dest.writeValue(this.hadSpur);
        dest.writeValue(this.hadSpurPlus);
        dest.writeValue(this.hadGlo);
        dest.writeValue(this.hadSpark);
        dest.writeValue(this.hadSparkPlus);
        dest.writeValue(this.hasDiabeticHistory);
        dest.writeValue(this.bgmProfileID);
        // Actions are written with writeList, and the constructor reads them with the UserAction
        // class loader, so each element must be a type that Parcel can write.
        dest.writeList(actions);
        // The history is written through Java serialization, so its keys and values must stay
        // serializable.
        dest.writeSerializable(maxHR);
        dest.writeValue(this.isHLSUser);
    }
}
