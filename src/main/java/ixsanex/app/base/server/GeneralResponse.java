/*
 * Holds one server reply as a mutable set of typed fields, with the raw reply text kept separately
 * in jsonResponse. When Gson fills it, each JSON key is matched to a field by the field's own
 * name, or by @SerializedName where present, so accessor names such as getItemsList or
 * getWeightList play no part in which key fills which field. Most list fields start as empty
 * ArrayLists, while the remaining lists and every other reference field start null. The nested
 * classes are plain holders for sub-objects of the reply. Apart from clone and
 * setIxsanexDevicesType, each method only reads or replaces one field, and setIxsanexDevicesType
 * reads appUser, so it needs setAppUser to have run first.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.IxsanexResourcePayLoadData;
import ixsanex.app.base.model.AnnouncementData;
import ixsanex.app.base.model.AppVersion;
import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.AlarmData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.MoveAlert;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.PresetRHR;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserOption;

import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.server.model.SenseUser;
import com.ixsanex.ixsanex.server.model.Status;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Cloneable is what lets the inherited Object.clone called in clone() make a copy
 * instead of throwing CloneNotSupportedException.
 */
public class GeneralResponse implements Cloneable {

    /**
     * The raw reply text lives beside the parsed fields, and nothing here keeps the two in step,
     * so changing a parsed field does not change this string.
     */
    private String jsonResponse;

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    /**
     * Like every reference field without an initializer, status is null until a setter or
     * deserialization assigns it, so callers must check it before use.
     */
    private Status status;
    /**
     * Token strings are stored exactly as given; no checking, trimming or expiry handling happens
     * in this class.
     */
    private String sessionToken;
    private String userStepsTrackerToken;
    private String signUpToken;
    private String firmwareVersion;
    private String trackerName;
    /**
     * setIxsanexDevicesType dereferences appUser, so this field must be non-null before that
     * method is called.
     */
    private IxsanexUser appUser;
    private SenseUser senseUser;
    private CorporateUser corporateUser;

    public MoveAlert getMoveAlert() {
        return moveAlert;
    }

    public void setMoveAlert(MoveAlert moveAlert) {
        this.moveAlert = moveAlert;
    }

    /**
     * Declaring the field after its accessors changes nothing for Java or for name-based JSON
     * mapping.
     */
    private MoveAlert moveAlert;
    /**
     * When the class is built through its no-argument constructor these lists start empty, so a
     * reply lacking the key still gives an iterable list; a setter given null, or an explicit JSON
     * null under Gson, replaces it with null.
     */
    private List<AlarmData> alarms = new ArrayList<>();
    /**
     * The JSON key here is fitnessDataSyncs, while the accessors are getItemsList and seItemsList.
     */
    private List<FitnessData> fitnessDataSyncs = new ArrayList<>();
    private List<SleepData> sleepPatterns = new ArrayList<>();
    /**
     * Reached through getWeightList and setWeightList, though the field and its JSON key are
     * physicalHistories.
     */
    private List<WeightData> physicalHistories = new ArrayList<>();
    private List<AggPhysicalHistory> aggPhysicalHistories = new ArrayList<>();
    /**
     * Accessed as getIxsanexDevices and setIxsanexDevices; setIxsanexDevicesType does not touch
     * this list.
     */
    private List<IxsanexDevice> ixsanexDevicesList = new ArrayList<>();
    private List<NotificationData> notifications = new ArrayList<>();
    private List<UserOption> userOptions = new ArrayList<>();
    private List<HeartRateData> heartRateDataList = new ArrayList<>();
    private List<WorkoutData> workoutDataList = new ArrayList<>();
    private List<AggHeartRateData> aggHeartRateDataList = new ArrayList<>();
    private List<AggWorkoutData> aggWorkoutDataList = new ArrayList<>();
    private List<RestHRData> restHRList = new ArrayList<>();
    private List<Vo2MaxData> vo2MaxDatas = new ArrayList<>();
    /**
     * Accessed through getAggVo2MaxDataList and setAggVo2MaxDataList despite the field name.
     */
    private List<AggVo2MaxData> aggVo2MaxDatas = new ArrayList<>();
    private List<AggIntensityMinsData> aggIntensityMinsDatas = new ArrayList<>();
    private List<BGMData> bgmDatas = new ArrayList<>();
    private List<AggBGMData> aggBGMDatas = new ArrayList<>();
    private List<AllDayHRData> allDayHRDatas = new ArrayList<>();
    /**
     * A Boolean, not a boolean, so it has three states: null when never set, then true or false.
     */
    private Boolean corpParticipant;
    /**
     * The field shares its name with the inner class type it holds; Java keeps type names and
     * variable names apart, so this compiles.
     */
    private announcement announcement;
    /**
     * The lowercase inner class appVersion and the imported model AppVersion differ only in case
     * and are separate types.
     */
    private appVersion appVersion;
    /**
     * No setter exists, so outside reflection-based filling such as Gson's this stays null.
     */
    private SenseScale scale;
    private Tracker userStepsTracker;
    /**
     * Unlike the lists above, this one has no initializer and is null until assigned.
     */
    private List <pairingHistories> pairingHistories;
    /**
     * The JSON key comes from the annotation, so renaming the Java field keeps parsing working,
     * while changing the annotation string changes which key is read.
     */
    @SerializedName("kikiKoinWalletAddress")
    private  Wallet wallet;
    @SerializedName("kikiKoinTransactions")
    private List <KKKTransactions> transactions;

    /**
     * Only a getter exists, so this list is null unless filled through reflection.
     */
    @SerializedName("lastSyncDates")
    private List <SyncDate> trackerLastSyncDate;

    public List<SyncDate> getTrackerLastSyncDate() {
        return trackerLastSyncDate;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public List<KKKTransactions> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<KKKTransactions> transactions) {
        this.transactions = transactions;
    }

    /**
     * Being static, it can be created without an enclosing GeneralResponse, unlike the inner
     * classes below.
     */
    public static class KKKTransactions {
        @SerializedName("transactionId")
        private String transactionID;
        @SerializedName("reason")
        private String reason;

        public String getTransactionID() {
            return transactionID;
        }

        public void setTransactionID(String transactionID) {
            this.transactionID = transactionID;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * As a non-static inner class, code outside GeneralResponse must create it through an
     * instance, as in response.new Wallet(); its primitive fields read 0 or false when the reply
     * omits them.
     */
    public class Wallet {
        /**
         * A missing id or userID key leaves the int at 0, so 0 cannot be told apart from an absent
         * value.
         */
        @SerializedName("id")
        private int id;

        @SerializedName("userID")
        private int userID;

        @SerializedName("walletAddress")
        private String walletAddress;

        @SerializedName("paperKeyRemoved")
        private boolean paperKeyRemoved;

        /**
         * Dates are kept as raw strings; no parsing or format check is done here.
         */
        @SerializedName("lastBackupDate")
        private String lastBackupDate;

        @SerializedName("createdAt")
        private String createdAt;

        @SerializedName("userAuthentication")
        private boolean userAuthentication;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public String getWalletAddress() {
            return walletAddress;
        }

        public void setWalletAddress(String walletAddress) {
            this.walletAddress = walletAddress;
        }

        public boolean isPaperKeyRemoved() {
            return paperKeyRemoved;
        }

        public void setPaperKeyRemoved(boolean paperKeyRemoved) {
            this.paperKeyRemoved = paperKeyRemoved;
        }

        public String getLastBackupDate() {
            return lastBackupDate;
        }

        public void setLastBackupDate(String lastBackupDate) {
            this.lastBackupDate = lastBackupDate;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }


        public boolean isUserAuthentication() {
            return userAuthentication;
        }

        public void setUserAuthentication(boolean userAuthentication) {
            this.userAuthentication = userAuthentication;
        }

    }

    /**
     * Only getters are declared, so these values come only from reflection-based filling; a
     * missing pairingHistoryID reads 0.
     */
    public class pairingHistories {

        private String userID;
        private String productCode;
        private String deviceUniqueID;
        private String firmwareVersion;
        private String updatedAt;
        private String createdAt;
        private int pairingHistoryID;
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
     * Read-only like pairingHistories; status is a plain int and reads 0 when absent from the
     * reply.
     */
    public class firmwareVersionUpdates {

        private String firmwareVersion;
        private String name;
        private int status;
        private String productCode;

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
     * Holds an announcement list plus a latestUpdate string, both null until assigned.
     */
    public class  announcement{
        private String latestUpdate;

        public List<AnnouncementData> getAnnouncements() {
            return announcements;
        }

        public void setAnnouncements(List<AnnouncementData> announcements) {
            this.announcements = announcements;
        }

        /**
         * Unlike the outer class's lists this one has no initializer, so getAnnouncements can
         * return null.
         */
        private List <AnnouncementData> announcements;


        public String getLatestUpdate(){
            return latestUpdate;
        }

        public void setLatestUpdate(String latestUpdate) {
            this.latestUpdate = latestUpdate;
        }


    }

    /**
     * Pairs a current and a latest AppVersion; this class does no comparison between them.
     */
    public class appVersion {

        private AppVersion current;
        private AppVersion latest;

        public AppVersion getCurrent() {
            return current;
        }

        public void setCurrent(AppVersion current) {
            this.current = current;
        }

        public AppVersion getLatest() {
            return latest;
        }

        public void setLatest(AppVersion latest) {
            this.latest = latest;
        }


    }
    /**
     * No setter exists, so the payload is null unless filled through reflection.
     */
    public IxsanexResourcePayLoadData getIxsanexResourcePayload() {
        return ixsanexResourcePayload;
    }

    private IxsanexResourcePayLoadData ixsanexResourcePayload;

    /**
     * Object.clone is shallow: the copy shares every list and nested object with the original, so
     * adding to a list through one is seen through the other. Being protected, it is callable only
     * from this package or subclasses.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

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

    public IxsanexUser getAppUser() {
        return appUser;
    }

    public void setAppUser(IxsanexUser appUser) {
        this.appUser = appUser;
    }

    public SenseUser getSenseUser() {
        return senseUser;
    }

    public void setSenseUser(SenseUser senseUser) {
        this.senseUser = senseUser;
    }

    public CorporateUser getCorporateUser(){
        return corporateUser;
    }

    public void setCorporateUser(CorporateUser corporateUser){
        this.corporateUser = corporateUser;
    }

    /**
     * Returns the live list, not a copy, so a caller's additions or removals change this response.
     */
    public List<AlarmData> getAlarmList() {
        return alarms;
    }

    /**
     * Stores the given reference as is, with no copy and no null check.
     */
    public void setAlarmList(List<AlarmData> alarms) {
        this.alarms = alarms;
    }

    /**
     * Reads fitnessDataSyncs; the pair is named getItemsList and seItemsList.
     */
    public List<FitnessData> getItemsList() {
        return fitnessDataSyncs;
    }

    public void seItemsList(List<FitnessData> fitnessDataSyncs) {
        this.fitnessDataSyncs = fitnessDataSyncs;
    }

    public List<SleepData> getSleepList() {
        return sleepPatterns;
    }

    public void setSleepList(List<SleepData> sleepPatterns) {
        this.sleepPatterns = sleepPatterns;
    }

    public List<WeightData> getWeightList() {
        return physicalHistories;
    }

    public void setWeightList(List<WeightData> physicalHistories) {
        this.physicalHistories = physicalHistories;
    }

    public List<AggPhysicalHistory> getAggPhysicalHistories() {
        return aggPhysicalHistories;
    }

    public void setAggPhysicalHistories(List<AggPhysicalHistory> aggPhysicalHistories) {
        this.aggPhysicalHistories = aggPhysicalHistories;
    }

    public List<IxsanexDevice> getIxsanexDevices() {
        return ixsanexDevicesList;
    }

    public void setIxsanexDevices(List<IxsanexDevice> ixsanexDevicesList) {
        this.ixsanexDevicesList = ixsanexDevicesList;
    }

    /**
     * Precondition: appUser must already be set and ixsanexDevices must be non-null, or this throws
     * NullPointerException. Each device is rebuilt through IxsanexDeviceBuilder, and the result goes
     * to appUser, not ixsanexDevicesList, so getIxsanexDevices() is left unchanged.
     */
    public void setIxsanexDevicesType(List<IxsanexDevice> ixsanexDevices) {
        // A new list is built, so the caller's list is not the one handed to appUser.
        List<IxsanexDevice> newIxsanexDevices = new ArrayList<IxsanexDevice>();

        // Elements are handled in order; an empty input sets an empty list on appUser.
        for(IxsanexDevice ad : ixsanexDevices) {
            newIxsanexDevices.add(new IxsanexDeviceBuilder()
                    .device(ad).createDevice());
        }

        // Replaces whatever device list appUser held before.
        appUser.setIxsanexDevices(newIxsanexDevices);
    }

    public List<NotificationData> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<NotificationData> notifications) {
        this.notifications = notifications;
    }

    public List<UserOption> getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(List<UserOption> userOptions) {
        this.userOptions = userOptions;
    }

    public List<HeartRateData> getHeartRateDataList() {
        return heartRateDataList;
    }

    public void setHeartRateDataList(List<HeartRateData> heartRateDataList) {
        this.heartRateDataList = heartRateDataList;
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    public void setWorkoutDataList(List<WorkoutData> workoutDataList) {
        this.workoutDataList = workoutDataList;
    }

    public List<AggHeartRateData> getAggHeartRateDataList() {
        return aggHeartRateDataList;
    }

    public void setAggHeartRateDataList(List<AggHeartRateData> aggHeartRateDataList) {
        this.aggHeartRateDataList = aggHeartRateDataList;
    }

    public List<AggWorkoutData> getAggWorkoutDataList() {
        return aggWorkoutDataList;
    }

    public void setAggWorkoutDataList(List<AggWorkoutData> aggWorkoutDataList) {
        this.aggWorkoutDataList = aggWorkoutDataList;
    }

    public List<RestHRData> getRestHRList() {
        return restHRList;
    }

    public void setRestHRList(List<RestHRData> restHRList) {
        this.restHRList = restHRList;
    }

    private UnpairRequest unpairRequest;

    public UnpairRequest getUnpairRequest() {
        return unpairRequest;
    }

    public void setUnpairRequest(UnpairRequest unpairRequest) {
        this.unpairRequest = unpairRequest;
    }

    /**
     * No initializer, so getPresetRHR returns null until setPresetRHR is called.
     */
    private List<PresetRHR> presetRHR;

    public List<PresetRHR> getPresetRHR() {
        return presetRHR;
    }

    public void setPresetRHR(List<PresetRHR> presetRHR) {
        this.presetRHR = presetRHR;
    }

    /**
     * Both lists have only getters and start null.
     */
    private List<FilteredHR> filteredHRs;
    private List<NextRecord> nextRecords;

    public List<NextRecord> getNextRecords() {
        return nextRecords;
    }

    public List<Vo2MaxData> getVo2MaxDatas() {
        return vo2MaxDatas;
    }

    public void setVo2MaxDatas(List<Vo2MaxData> vo2MaxDatas) {
        this.vo2MaxDatas = vo2MaxDatas;
    }

    public List<AggIntensityMinsData> getAggIntensityMinsDatas() {
        return aggIntensityMinsDatas;
    }

    public void setAggIntensityMinsDatas(List<AggIntensityMinsData> aggIntensityMinsDatas) {
        this.aggIntensityMinsDatas = aggIntensityMinsDatas;
    }

    public List<AggVo2MaxData> getAggVo2MaxDataList() {
        return aggVo2MaxDatas;
    }

    public void setAggVo2MaxDataList(List<AggVo2MaxData> aggVo2MaxDatas) {
        this.aggVo2MaxDatas = aggVo2MaxDatas;
    }

    public List<AllDayHRData> getAllDayHRDataList() {
        return allDayHRDatas;
    }

    public void setAllDayHRDataList(List<AllDayHRData> allDayHRDatas) {
        this.allDayHRDatas = allDayHRDatas;
    }

    public List<BGMData> getBgmDatas() {
        return bgmDatas;
    }

    public void setBgmDatas(List<BGMData> bgmDatas) {
        this.bgmDatas = bgmDatas;
    }

    public List<AggBGMData> getAggBGMDatas() {
        return aggBGMDatas;
    }

    public void setAggBGMDatas(List<AggBGMData> aggBGMDatas) {
        this.aggBGMDatas = aggBGMDatas;
    }

    /**
     * May return null; unboxing into a boolean then throws NullPointerException.
     */
    public Boolean getCorpParticipant(){
        return corpParticipant;
    }

    public void setCorpParticipant(Boolean corpParticipant){
        this.corpParticipant = corpParticipant;
    }

    public appVersion getAppVersion() {
        return appVersion;
    }

    /**
     * The parameter is spelled appversion; assignment goes to the appVersion field.
     */
    public void setAppVersion(appVersion appversion) {
        this.appVersion = appversion;
    }

    public announcement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(announcement announcement) {
        this.announcement = announcement;
    }

    public List<FilteredHR> getFilteredHRs() {
        return filteredHRs;
    }

    /**
     * Returns null until set, as this list has no initializer.
     */
    public List<firmwareVersionUpdates> getFirmwareVersionUpdates() {
        return firmwareVersionUpdates;
    }

    public void setFirmwareVersionUpdates(List<firmwareVersionUpdates> firmwareVersionUpdates) {
        this.firmwareVersionUpdates = firmwareVersionUpdates;
    }

    private List<firmwareVersionUpdates> firmwareVersionUpdates;
    public SenseScale getScale() {
        return scale;
    }

    /**
     * Kept separately from userStepsTrackerToken; setting one does not update the other.
     */
    public Tracker getUserStepsTracker(){
        return userStepsTracker;
    }

    public void setUserStepsTracker(Tracker userStepsTracker){
        this.userStepsTracker = userStepsTracker;
    }

    /**
     * May return null, since the list has no empty default.
     */
    public List<pairingHistories> getPairingHistories() {
        return pairingHistories;
    }

    public void setPairingHistories( List<pairingHistories> pairingHistories) {
        this.pairingHistories = pairingHistories;
    }
}
