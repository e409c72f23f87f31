/*
 * Holds the payload for a server call: the Action says which operation is wanted, and the other
 * fields carry whatever data that operation needs, with most left null. Gson annotations are used
 * on fields, so the field names become the JSON keys when the object is serialized with Gson,
 * except where @SerializedName gives another key. Many setters clean the incoming model objects
 * before storing them. They null out sync and audit fields, strip account and device details, or
 * stamp device identifiers taken from IxsanexCache. Those setters read the cache when they are
 * called, so the current tracker or scale must be set in the cache before a setter is called for
 * the stamp to be applied.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.IxsanexResType;
import ixsanex.app.base.model.ExternalAuthUser;
import ixsanex.app.base.model.PhoneDevice;
import ixsanex.app.base.model.Report;
import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.Scale;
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
import ixsanex.app.base.model.user.UserLanguage;
import ixsanex.app.base.model.user.UserOption;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloneable so that a filled request can be copied with clone(); the copy is made by Object.clone
 * and is shallow.
 */
public class GeneralRequest implements Cloneable
{
	/**
	 * The operation the request asks for. Each constant is sent by its name, so renaming a
	 * constant changes what the server receives.
	 */
	public enum Action
	{
		getPairedDevices, signOn, registerDevice, updateDevice, sendReport, resetPassword, signUp, resendEmailVerification, checkEmailVerificationStatus, updateProfile, verifyToken, verifyScale, registerTracker,
		signOff, updateSenseUser, changePassword,  registerSense, updatePhysicalData, updateNotification, detachDevice, unpairSense, updateFirmwareVersion,
		updateFitnessData, updateSleepPatterns, updateAlarm, createSenseUser, deleteManualUser, deleteIxsanexSenseUser, checkUnpairRequest,
		unpairSenseByRequest, forceDeleteSenseUser, acknowledgePushNotification, getUpdates,
		getLatestFirmwareVersions, startFirmwareUpdate , updateUserOption, updateCompleteFitnessData, updateAggHeartRateData,
		updateAggWorkoutData, deleteWorkoutData, deleteSleepPatterns, updatePresetRHR,
        updateMoveAlert, doGetBulkFitnessData , updateHRData ,
        updateLastSyncDate, getRequiredData , validateSerialNumber,
        updateAllDayHRData, getIxsanexResources, createWallet, getWallet,
        getTransaction,getProfile
	}

	/**
	 * Says whether the request concerns a tracker or a scale.
	 */
	public enum DeviceType
	{
		Tracker,
		Scale
	}	
	
	private List<AggWorkoutData>								aggWorkoutDataList;

	private Integer												challengeID;
	
	private String												locale;
	
	/**
	 * The JSON key here is the same as the field name, so the annotation only pins the key if the
	 * field is renamed.
	 */
	@SerializedName("transactions")
	private List<String>										transactions;
	
	private Integer												userID;
	
	private JsonObject											kikiKoinWalletAddress;

	private List<AllDayHRData>									allDayHRDatas;

	private List<HeartRateData>									heartRateDataList;

	private List<AggHeartRateData>								aggHeartRateDataList;

	private List<WorkoutData>									workoutDataList;

	private DeviceType											deviceType;

	private String												startDate;

    private String trackerName;

	private String												endDate;

	private String												userStepsTrackerToken;

	private String												lastSyncDate;

	private Tracker												userStepsTracker;

	private List<Tracker>										userStepsTrackers;

	private String												sessionToken;

	/**
	 * Serialized under the key "lastSyncDates" even though the Java field is named
	 * trackerLastSyncDate, so the getter and setter names do not match the JSON.
	 */
	@SerializedName("lastSyncDates")
	private List<SyncDate>										trackerLastSyncDate; // list of lastSyncDate

	private String												newPassword;

	private ExternalAuthUser									externalAuthUser;

	private PhoneDevice											device;

	private String												password;

	private List<UserOption>									userOptions;

	/**
	 * Raw Gson objects like this one are stored and sent exactly as they are given, with no typed
	 * model and no cleaning.
	 */
	private JsonObject ixsanexLicence;

	private JsonObject ixsanexProduct;

	private String												firmwareVersion;

	private JsonObject appVersion;

	private JsonObject											announcement;

	private List<WeightData>									physicalHistories;

	private IxsanexUser											appUser;

	private User												senseUser;

	private Scale												scale;

	private Action												action;

	private String												authType;

    private String                                              signUpToken;

    private String                                              newToken;

	private List<FitnessData>									fitnessDataSyncs;

	private List<SleepData>										sleepPatterns;

	private List<NotificationData>								notifications;

	private List<AlarmData>										alarms;

	private Report												report;

	private String												userName;

	private String												 sessionId;

	private String												activationKey;

	private JsonObject											pushNotification;

	private UnpairRequest										unpairRequest;

	private List<PresetRHR>										presetRHR;

	private List<FilteredHR>									filteredHRs;

	private List<BGMData>										bgmDatas;

	private List<AggBGMData>									aggBGMDatas;

	private List<AggPhysicalHistory>                            aggPhysicalHistories;
    private                  List<Vo2MaxData>                   vo2MaxDatas;
	private                 List<AggVo2MaxData>                 aggVo2MaxDatas;
	private                 List<AggIntensityMinsData>          aggIntensityMinsDatas;

	private MoveAlert											moveAlert;

	private List<RequiredData>									requiredDatas;

	private IxsanexResType										ixsanexResources;

	/**
	 * Every field starts as null. With Gson's default settings null fields are left out of the
	 * JSON, so only the fields set for a given Action are sent.
	 */
	public GeneralRequest()
	{

	}

	public Integer getChallengeID() {
        return challengeID;
    }

    public void setChallengeID(Integer challengeID) {
        this.challengeID = challengeID;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<String> transactions) {
        this.transactions = transactions;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }
    
    public JsonObject getKikiKoinWalletAddress() {
        return kikiKoinWalletAddress;
    }

    public void setKikiKoinWalletAddress(JsonObject kikiKoinWalletAddress) {
        this.kikiKoinWalletAddress = kikiKoinWalletAddress;
    }

    /**
     * Shallow copy: the clone and the original share the same lists and model objects, so changing
     * an element through one is seen through the other.
     */
    @Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public List<AllDayHRData> getAllDayHRDataList()
	{
		return allDayHRDatas;
	}

	public void setAllDayHRDataList(List<AllDayHRData> all)
	{
		this.allDayHRDatas = all;
	}

	public List<Vo2MaxData> getVo2MaxDataList() {
	    return vo2MaxDatas;
    }

    /**
     * Clears synched on each element of the caller's list in place before keeping that list. A
     * null list is stored as null, with nothing cleared.
     */
    public void setVo2MaxDataList(List<Vo2MaxData> vo2MaxDatas) {
	    if(vo2MaxDatas != null){
	        for(Vo2MaxData tempVo2Max : vo2MaxDatas){
	            tempVo2Max.setSynched(null);
            }
        }
	    this.vo2MaxDatas = vo2MaxDatas;
    }

    public List<AggVo2MaxData> getAggVo2MaxDataList() {
       return aggVo2MaxDatas;
    }

    /**
     * Same in-place cleaning as the Vo2Max setter: synched is cleared on every element, and a null
     * list is accepted.
     */
    public void setAggVo2MaxDataList(List<AggVo2MaxData> aggVo2MaxDatas) {
	    if(aggVo2MaxDatas != null) {
            for (AggVo2MaxData tempAggVo2Max : aggVo2MaxDatas) {
                tempAggVo2Max.setSynched(null);
            }
        }
	    this.aggVo2MaxDatas = aggVo2MaxDatas;
    }

    public List<AggIntensityMinsData> getAggIntensityMinsDataList() {
	    return aggIntensityMinsDatas;
    }

    /**
     * Clears synched on each element in place; a null list is stored unchanged.
     */
    public void setAggIntensityMinsDataList(List<AggIntensityMinsData> aggIntensityMinsDatas) {
	    if(aggIntensityMinsDatas != null){
	        for(AggIntensityMinsData temp : aggIntensityMinsDatas){
	            temp.setSynched(null);
            }
        }
	    this.aggIntensityMinsDatas = aggIntensityMinsDatas;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public MoveAlert getMoveAlert() {
		return moveAlert;
	}

	public void setMoveAlert(MoveAlert moveAlerts) {
		this.moveAlert = moveAlerts;
	}

	public List<AggPhysicalHistory> getAggPhysicalHistories() {
		return aggPhysicalHistories;
	}

	/**
	 * Clears both localID and synched on every history record, mutating the caller's objects. If
	 * these are serialized with Gson, both fields are left out of the request.
	 */
	public void setAggPhysicalHistories(List<AggPhysicalHistory> aggPhysicalHistories) {

		if(aggPhysicalHistories != null){
			for(AggPhysicalHistory history : aggPhysicalHistories){
				history.setLocalID(null);
				history.setSynched(null);
			}
		}

		this.aggPhysicalHistories = aggPhysicalHistories;
	}

	public List<RestHRData> getRestHRList()
	{
		return restHRList;
	}

	/**
	 * Stamps each record's deviceUniqueID with the current tracker's steps tracker token. If the
	 * cache has no current tracker, or the list is null, the records are stored unchanged. The
	 * cache is read again for each record, so every record gets the token of whatever tracker is
	 * current at that moment.
	 */
	public void setRestHRList(List<RestHRData> rest)
	{
		if(rest != null && IxsanexCache.getInstance().getCurrentTracker() != null) {
			for (RestHRData restHRData : rest) {
				restHRData.setDeviceUniqueID(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
			}
		}
		this.restHRList = rest;
	}

	/**
	 * Declared after its accessors; the position has no effect on serialization.
	 */
	private List<RestHRData>									restHRList;

	public List<HeartRateData> getHeartRateDataList()
	{
		return heartRateDataList;
	}

	public void setHeartRateDataList(List<HeartRateData> dataList)
	{
		this.heartRateDataList = dataList;
	}

	public List<AggHeartRateData> getAggHeartRateDataList()
	{
		return aggHeartRateDataList;
	}

	/**
	 * Clears synched on every aggregate record in place; a null list is accepted and stored.
	 */
	public void setAggHeartRateDataList(List<AggHeartRateData> dataList)
	{
		if(dataList != null) {
			for (AggHeartRateData aggHeartRateData : dataList) {
				aggHeartRateData.setSynched(null);
			}
		}
		this.aggHeartRateDataList = dataList;
	}

	public List<WorkoutData> getWorkoutDataList()
	{
		return workoutDataList;
	}

	/**
	 * Same stamping as the rest heart rate setter: each workout's deviceUniqueID becomes the
	 * current tracker's steps tracker token, but only when both the list and the current tracker
	 * are non-null.
	 */
	public void setWorkoutDataList(List<WorkoutData> workoutData)
	{
		if(workoutData != null && IxsanexCache.getInstance().getCurrentTracker() != null)
		{
			for(WorkoutData workout : workoutData)
			{
				workout.setDeviceUniqueID(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
			}
		}
		this.workoutDataList = workoutData;
	}

	public List<AggWorkoutData> getAggWorkoutDataList()
	{
		return aggWorkoutDataList;
	}

	public void setAggWorkoutDataList(List<AggWorkoutData> aggWorkoutData)
	{
		this.aggWorkoutDataList = aggWorkoutData;
	}

	public JsonObject getPushNotification()
	{
		return pushNotification;
	}

	public void setPushNotification(JsonObject pushNotification)
	{
		this.pushNotification = pushNotification;
	}

	public UnpairRequest getUnpairRequest()
	{
		return unpairRequest;
	}

	public void setUnpairRequest(UnpairRequest request)
	{
		this.unpairRequest = request;
	}

	public Tracker getUserStepsTracker()
	{
		return userStepsTracker;
	}

	public void setUserStepsTracker(Tracker userStepsTracker)
	{
		this.userStepsTracker = userStepsTracker;
	}

	public List<Tracker> getUserStepsTrackers()
	{
		return userStepsTrackers;
	}

	public void setUserStepsTrackers(List<Tracker> userStepsTrackers)
	{
		this.userStepsTrackers = userStepsTrackers;
	}

	public String getNewPassword()
	{
		return newPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public List<FitnessData> getFitnessDataSyncs()
	{
		return fitnessDataSyncs;
	}

	/**
	 * Prepares each fitness record in place. It sets the steps tracker token when a current
	 * tracker exists, clears synched, createdAt and updatedAt, and marks the record as a reset
	 * when the cache reports its date as a reset date.
	 */
	public void setFitnessDataSyncs(List<FitnessData> fitnessDataSyncs)
	{
        if(fitnessDataSyncs != null) {
            for (FitnessData fitnessData : fitnessDataSyncs) {
            	// Checked inside the loop, so with no current tracker the records keep their
            	// existing token while the rest of the cleaning still runs.
            	if (IxsanexCache.getInstance().getCurrentTracker() != null){
                    fitnessData.setStepsTrackerToken(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
				}
                fitnessData.setSynched(null);
                fitnessData.setCreatedAt(null);
                fitnessData.setUpdatedAt(null);
                // Only ever sets reset to true; a record whose reset flag is already true keeps it
                // even when the cache does not report its date.
                if (IxsanexCache.getInstance().isResetDate(fitnessData.getDate())) {
					fitnessData.setReset(true);
				}
            }
        }
		this.fitnessDataSyncs = fitnessDataSyncs;
	}

	public List<AlarmData> getAlarms()
	{
		return alarms;
	}

	/**
	 * Gives each alarm a one-based local ID from its position and clears its repeat days. For
	 * example, the alarm at index 2 gets localID "3", so reordering the list changes which ID each
	 * alarm is sent with.
	 */
	public void setAlarms(List<AlarmData> alarms)
	{
		if (alarms != null) {
			for (int i = 0; i < alarms.size(); i++) {
				AlarmData alarm = alarms.get(i);
				alarm.setLocalID(Integer.toString(i + 1));
				alarms.get(i).setRepeatDays(null);
			}
		}
		this.alarms = alarms;
	}

	public void setRequiredDatas(List<RequiredData> requiredDatas) {
		this.requiredDatas = requiredDatas;
	}

	public List<NotificationData> getNotifications()
	{
		return notifications;
	}

	/**
	 * Requires a non-null list, since size() is called on it directly. Each notification has
	 * createdAt, updatedAt and notificationType cleared in place, and then all of them are copied
	 * into a new ArrayList.
	 */
	public void setNotifications(List<NotificationData> notifications)
	{
		List<NotificationData> temp = new ArrayList<NotificationData>();

		for (int i = 0; i < notifications.size(); i++) {
			notifications.get(i).setCreatedAt(null);
			notifications.get(i).setUpdatedAt(null);
            notifications.get(i).setNotificationType(null);


            // The request keeps its own list, so later adding to or removing from the caller's
            // list does not change what is sent. The notification objects themselves are still
            // shared.
            temp.add(notifications.get(i));
		}
		this.notifications = temp;

	}

	public List<WeightData> getPhysicalHistories()
	{
		return physicalHistories;
	}

	/**
	 * Requires a non-null list, since the loop has no null check. Each record is changed in place
	 * and then the caller's list itself is stored.
	 */
	public void setPhysicalHistories(List<WeightData> physicals)
	{
			for (WeightData weightData : physicals) {
				// clear the account id when the record has a user id
				if (weightData.getUserID() != null) {
					weightData.setAccountID(null);
				}

				// add scale's macAddress when scale exists
				if(weightData.getProductCode() != null && !weightData.getProductCode().equalsIgnoreCase("") && IxsanexCache.getInstance().getCurrentScale() != null)
				{
					weightData.setDeviceUniqueID(IxsanexCache.getInstance().getCurrentScale().getMacAddress());
				}
				// Cleared on every record, whichever of the conditions above matched.
				weightData.setSynched(null);
			}

		this.physicalHistories = physicals;

	}

	public List<SleepData> getSleepPatterns()
	{
		return sleepPatterns;
	}

	/**
	 * Clears synched on each sleep record in place; a null list is stored as null.
	 */
	public void setSleepPatterns(List<SleepData> sleepPatterns)
	{
		if(sleepPatterns != null) {
			for (SleepData sleepData : sleepPatterns) {
				sleepData.setSynched(null);
			}
		}
		this.sleepPatterns = sleepPatterns;
	}

	public List<UserOption> getUserOptions()
	{
		return userOptions;
	}

	/**
	 * Requires a non-null list. It clears userOptionsType on each option in place, and the
	 * caller's list itself is the one stored.
	 */
	public void setUserOptions(List<UserOption> userOptions)
	{

		List<UserOption> temp = new ArrayList<UserOption>();

		for (int i = 0; i < userOptions.size(); i++) {
			userOptions.get(i).setUserOptionsType(null);
			temp.add(userOptions.get(i));
		}

		this.userOptions = userOptions;

	}

	public JsonObject getIxsanexLicence()
	{
		return ixsanexLicence;
	}

	public void setIxsanexLicence(JsonObject ixsanexLicence)
	{
		this.ixsanexLicence = ixsanexLicence;
	}

	public JsonObject getIxsanexProduct()
	{
		return ixsanexProduct;
	}

	public void setIxsanexProduct(JsonObject ixsanexProduct)
	{
		this.ixsanexProduct = ixsanexProduct;
	}

	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion)
	{
		this.firmwareVersion = firmwareVersion;
	}

	public JsonObject getAppVersion()
	{
		return appVersion;
	}

	public void setAppVersion(JsonObject appVersion)
	{
		this.appVersion = appVersion;
	}

	public JsonObject getAnnouncement()
	{
		return announcement;
	}

	public void setAnnouncement(JsonObject announcement)
	{
		this.announcement = announcement;
	}

	public String getTrackerName()
	{
		return trackerName;
	}

	public void setTrackerName(String name)
	{
		this.trackerName = name;
	}

    public String getSignUpToken() {
        return signUpToken;
    }

    public void setSignUpToken(String signUpToken) {
        this.signUpToken = signUpToken;
    }

    public IxsanexUser getAppUser()
	{
		return appUser;
	}

	/**
	 * Stores a clone of the given user with the device, ownership-flag, account, status, sign-up,
	 * external auth and user number fields set to null. Because of this, the request carries only
	 * the profile fields. The argument must not be null.
	 */
	public void setAppUser(IxsanexUser appUser)
	{
		try
		{
			IxsanexUser safeUser = (IxsanexUser) appUser.clone();

			safeUser.setIxsanexDevices(null);
			safeUser.setHadTracker(null);
			safeUser.setHadScale(null);
			safeUser.setAccountID(null);
			safeUser.setStatus(null);
			safeUser.setSignUpStatus(null);
			safeUser.setExternalAuthUser(null);
			safeUser.setUserNo(null);
			safeUser.setHadSpurPlus(null);
			safeUser.setHadSpur(null);
			safeUser.setHadGlo(null);
			safeUser.setHLSUser(null);
			safeUser.setHadSpark(null);
			safeUser.setHadSparkPlus(null);
			safeUser.setHadSwift(null);
			// Changes a preferred language given as the Chinese or English ISO name into its long
			// name, ignoring case. Any other value, including one already in long form, is sent as
			// it is.
			if (safeUser.getPreferredLanguage() != null) {
				if (safeUser.getPreferredLanguage().equalsIgnoreCase(UserLanguage.Chinese.getIsoName())) {
					safeUser.setPreferredLanguage(UserLanguage.Chinese.getLongName());
				} else if (safeUser.getPreferredLanguage().equalsIgnoreCase(UserLanguage.English.getIsoName())) {
					safeUser.setPreferredLanguage(UserLanguage.English.getLongName());
				}
			}
			this.appUser = safeUser;
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

	}

	public ExternalAuthUser getExternalAuthUser()
	{
		return externalAuthUser;
	}

	public void setExternalAuthUser(ExternalAuthUser externalAuthUser)
	{
		this.externalAuthUser = externalAuthUser;
	}

	public PhoneDevice getDevice()
	{
		return device;
	}

	public void setDevice(PhoneDevice device)
	{
		this.device = device;
	}

	public DeviceType getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType)
	{
		this.deviceType = deviceType;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public String getUserStepsTrackerToken()
	{
		return userStepsTrackerToken;
	}

	public void setUserStepsTrackerToken(String userStepsTrackerToken)
	{
		this.userStepsTrackerToken = userStepsTrackerToken;
	}

	public String getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(String lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public List<SyncDate> getTrackerLastSyncDate() {
		return trackerLastSyncDate;
	}

	public void setTrackerLastSyncDate(List<SyncDate> trackerLastSyncDate) {
		this.trackerLastSyncDate = trackerLastSyncDate;
	}

	public Scale getScale()
	{
		return scale;
	}

	/**
	 * Stores a clone of the scale with lastSyncDate cleared, and for a SenseScale its users list
	 * cleared as well. The argument must not be null. If cloning fails, the stack trace is printed
	 * and the scale field keeps its previous value.
	 */
	public void setScale(Scale scale)
	{

		try
		{
			Scale safeScale = (Scale) scale.clone();
			safeScale.setLastSyncDate(null);
			if (safeScale instanceof SenseScale)
			{
				((SenseScale) safeScale).setUsers(null);
			}
			this.scale = safeScale;
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}		
	}

	public User getSenseUser()
	{
		return senseUser;
	}

	/**
	 * Requires a non-null user. Its updatedAt and createdAt are cleared on the caller's object
	 * itself, since no clone is taken here.
	 */
	public void setSenseUser(User senseUser)
	{
		senseUser.setUpdatedAt(null);
		senseUser.setCreatedAt(null);
		this.senseUser = senseUser;
	}

	public List<PresetRHR> getPresetRHR()
	{
		return presetRHR;
	}

	public void setPresetRHR(List<PresetRHR> presetRHR)
	{
		this.presetRHR = presetRHR;
	}

	public List<FilteredHR> getFilteredHRList()
	{
		return filteredHRs;
	}

	public void setFilteredHRList(List<FilteredHR> filteredHRList)
	{
		this.filteredHRs = filteredHRList;
	}

	public List<BGMData> getBgmDatas()
	{
		return bgmDatas;
	}

	/**
	 * Clears synched on each glucose record in place; a null list is accepted.
	 */
	public void setBgmDatas(List<BGMData> bgmDatas)
	{
		if(bgmDatas != null){
			for(BGMData bgmData : bgmDatas) {
				bgmData.setSynched(null);
			}
		}
		this.bgmDatas = bgmDatas;
	}

	public List<AggBGMData> getAggBGMDatas()
	{
		return aggBGMDatas;
	}

	/**
	 * Same in-place clearing of synched as the BGM setter, for the aggregate records.
	 */
	public void setAggBGMDatas(List<AggBGMData> aggBGMDatas)
	{
		if(aggBGMDatas != null){
			for(AggBGMData aggBGMData : aggBGMDatas){
				aggBGMData.setSynched(null);
			}
		}
		this.aggBGMDatas = aggBGMDatas;
	}

	public IxsanexResType getIxsanexResources()
	{
		return ixsanexResources;
	}

	public void setIxsanexResources(IxsanexResType resources)
	{
		this.ixsanexResources = resources;
	}
	public String getSessionToken()
	{
		return sessionToken;
	}

	public void setSessionToken(String sessionToken)
	{
		this.sessionToken = sessionToken;
	}

	public Action getAction()
	{
		return action;
	}

	public void setAction(Action action)
	{
		this.action = action;
	}

	public Report getReport()
	{
		return report;
	}

	public void setReport(Report report)
	{
		this.report = report;
	}

	/**
	 * The backing field is named sessionId, which is the JSON key, while the accessors use the
	 * spelling SessionID.
	 */
	public String getSessionID()
	{
		return sessionId;
	}

	public void setSessionID(String sessionID)
	{
		this.sessionId = sessionID;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getAuthType()
	{
		return authType;
	}

	public void setAuthType(String authType)
	{
		this.authType = authType;
	}

	public String getActivationKey()
	{
		return activationKey;
	}

	public void setActivationKey(String activationKey)
	{
		this.activationKey = activationKey;
	}
}
