/*
 * Gathers the contents of a login reply: a status, several tokens, the user profile, firmware and
 * device data, and lists of alarms, activity, sleep, weight, device, notification and pairing
 * records. Six of the lists start as empty ArrayLists, while firmwareVersionUpdates and
 * pairingHistories start as null. The nested types are non-static inner classes, so each of their
 * instances is tied to an enclosing LoginResponse. Several accessor names differ from the fields
 * they read, so code matching on field names and code matching on getter names see different keys.
 */
package com.ixsanex.ixsanex.server.model;

import com.ixsanex.ixsanex.model.IxsanexStride2Item;
import com.ixsanex.ixsanex.model.AnnouncementItem;
import com.ixsanex.ixsanex.model.DeviceItem;
import com.ixsanex.ixsanex.model.NotificationItem;
import com.ixsanex.ixsanex.model.SleepPatternItem;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.model.WeightHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so the default one runs the field initializers and leaves every
 * other object field null.
 */
public class LoginResponse {

    private Status status;
    /**
     * The three token strings are independent fields; nothing here requires any of them to be set
     * or checks them against each other.
     */
    private String sessionToken;
    private String userStepsTrackerToken;
    private String signUpToken;
    private String firmwareVersion;
    private String trackerName;
    private AppUser appUser;
    private SenseUser senseUser;

    /**
     * These lists start empty, not null, so a freshly built response can be iterated without a
     * null check. Their getters return the list itself rather than a copy, so a caller's add or
     * clear changes this response.
     */
    private List<Alarm> alarms = new ArrayList<>();
    private List<IxsanexStride2Item> fitnessDataSyncs = new ArrayList<>();
    private List<SleepPatternItem> sleepPatterns = new ArrayList<>();
    private List<WeightHistoryItem> physicalHistories = new ArrayList<>();

    private List<DeviceItem> ixsanexDevices = new ArrayList<>();
    private List<NotificationItem> notifications = new ArrayList<>();
    private UnpairRequest unpairRequest;

    /**
     * Each of these fields shares its name with its nested class. Java keeps type names and
     * variable names apart, which is why the accessors spell the types as LoginResponse.appVersion
     * and so on.
     */
    private appVersion appVersion;
    private announcement announcement;
    /**
     * Unlike the lists above, these two are not initialized and stay null until their setters run.
     */
    private List<firmwareVersionUpdates> firmwareVersionUpdates;
    private List<pairingHistories> pairingHistories;
    private scale scale;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getUserStepsTrackerToken() {
        return userStepsTrackerToken;
    }

    public void setUserStepsTrackerToken(String userStepsTrackerToken) {
        this.userStepsTrackerToken = userStepsTrackerToken;
    }

    public String getSignUpToken() {
        return signUpToken;
    }

    public void setSignUpToken(String signUpToken) {
        this.signUpToken = signUpToken;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    public SenseUser getSenseUser() {
        return senseUser;
    }

    public void setSenseUser(SenseUser senseUser) {
        this.senseUser = senseUser;
    }

    /**
     * Reads the field alarms under a different name. The matching setter swaps in the given list,
     * and passing null replaces the empty-list default with null.
     */
    public List<Alarm> getAlarmList() {
        return alarms;
    }

    public void setAlarmList(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    /**
     * This getter and the setter seItemsList both reach the field fitnessDataSyncs, whose name
     * appears in neither accessor.
     */
    public List<IxsanexStride2Item> getItemsList() {
        return fitnessDataSyncs;
    }

    public void seItemsList(List<IxsanexStride2Item> items) {
        this.fitnessDataSyncs = items;
    }

    /**
     * getSleepList and getWeightList read sleepPatterns and physicalHistories respectively, again
     * under names that differ from the fields.
     */
    public List<SleepPatternItem> getSleepList() {
        return sleepPatterns;
    }

    public void setSleepList(List<SleepPatternItem> sleepPatterns) {
        this.sleepPatterns = sleepPatterns;
    }

    public List<WeightHistoryItem> getWeightList() {
        return physicalHistories;
    }

    public void setWeightList(List<WeightHistoryItem> physicalHistories) {
        this.physicalHistories = physicalHistories;
    }

    public List<DeviceItem> getIxsanexDevices() {
        return ixsanexDevices;
    }

    public void setIxsanexDevices(List<DeviceItem> ixsanexDevices) {
        this.ixsanexDevices = ixsanexDevices;
    }

    public List<NotificationItem> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<NotificationItem> notifications) {
        this.notifications = notifications;
    }

    public UnpairRequest getUnpairRequest() {
        return unpairRequest;
    }

    public void setUnpairRequest(UnpairRequest unpairRequest) {
        this.unpairRequest = unpairRequest;
    }

    public LoginResponse.appVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(LoginResponse.appVersion appVersion) {
        this.appVersion = appVersion;
    }

    public LoginResponse.announcement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(LoginResponse.announcement announcement) {
        this.announcement = announcement;
    }

    /**
     * Returns null unless setFirmwareVersionUpdates has run, because the field has no initializer.
     */
    public List<LoginResponse.firmwareVersionUpdates> getFirmwareVersionUpdates() {
        return firmwareVersionUpdates;
    }

    public void setFirmwareVersionUpdates(List<LoginResponse.firmwareVersionUpdates> firmwareVersionUpdates) {
        this.firmwareVersionUpdates = firmwareVersionUpdates;
    }

    /**
     * No setter exists for this field, and nothing in this class assigns it, so on an instance
     * built here it reads null.
     */
    public scale getScale() {
        return scale;
    }

    /**
     * Returns null unless setPairingHistories has run, because the field has no initializer.
     */
    public List<pairingHistories> getPairingHistories() {
        return pairingHistories;
    }

    public void setPairingHistories(List<pairingHistories> pairingHistories) {
        this.pairingHistories = pairingHistories;
    }

    /**
     * This is a non-static inner class, so an instance must be created through an outer object, as
     * in response.new appVersion().
     */
    public class appVersion {
        private Version current;
        private Version latest;

        public Version getCurrent() {
            return current;
        }

        public void setCurrent(Version current) {
            this.current = current;
        }

        public Version getLatest() {
            return latest;
        }

        public void setLatest(Version latest) {
            this.latest = latest;
        }
    }

    /**
     * The announcements list here has no initializer, so it is null until setAnnouncements runs,
     * unlike the top-level lists.
     */
    public class announcement {
        private String latestUpdate;
        private List<AnnouncementItem> announcements;

        public String getLatestUpdate() {
            return latestUpdate;
        }

        public void setLatestUpdate(String latestUpdate) {
            this.latestUpdate = latestUpdate;
        }

        public List<AnnouncementItem> getAnnouncements() {
            return announcements;
        }

        public void setAnnouncements(List<AnnouncementItem> announcements) {
            this.announcements = announcements;
        }
    }

    /**
     * Only getters are declared and nothing in this class assigns the fields, so an instance made
     * here reads null for the three strings and 0 for status.
     */
    public class firmwareVersionUpdates {

        private String productCode;
        private String name;
        private String firmwareVersion;
        private int status;

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getName() {
            return name;
        }

        public String getProductCode() {
            return productCode;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Only getters are declared, and every field keeps its default (0 for the ID, null for the
     * strings) unless it is assigned from outside this class.
     */
    public class pairingHistories {
        private int pairingHistoryID;
        private String userID;
        private String deviceUniqueID;
        private String productCode;
        private String firmwareVersion;
        private String updatedAt;
        private String createdAt;
        private String pairedAt;
        private String unpairedAt;

        public int getPairingHistoryID() {
            return pairingHistoryID;
        }

        public String getUserID() {
            return userID;
        }

        public String getDeviceUniqueID() {
            return deviceUniqueID;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getPairedAt() {
            return pairedAt;
        }

        public String getUnpairedAt() {
            return unpairedAt;
        }
    }

    /**
     * Unlike the other nested classes, this one has a setter for every field. The enabled flag and
     * the alarm type are bare ints with no range check, and the time is unparsed text.
     */
    public class Alarm {

        private int localAlarmID;
        private int enabled;
        private String time;
        private String label;
        private int alarmType;
        private String createdAt;
        private String updatedAt;

        public int getLocalAlarmID() {
            return localAlarmID;
        }

        public void setLocalAlarmID(int localAlarmID) {
            this.localAlarmID = localAlarmID;
        }

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getAlarmType() {
            return alarmType;
        }

        public void setAlarmType(int alarmType) {
            this.alarmType = alarmType;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }


        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }
    }

    /**
     * Read-only from outside: only getters exist, so the strings read null, status reads 0 and
     * senseUsers reads null unless they are filled in some other way.
     */
    public class scale {

        private String deviceName;
        private String macAddress;
        private String password;
        private String productCode;
        private String version;
        private int status;
        private List<SenseUser> senseUsers;

        public String getMacAddress() {
            return macAddress;
        }

        public String getPassword() {
            return password;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getVersion() {
            return version;
        }

        public int getStatus() {
            return status;
        }

        public List<SenseUser> getSenseUsers() {
            return senseUsers;
        }

    }
}
