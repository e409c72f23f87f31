/*
 * Drives the home screen's data work: it builds server managers whose overridden response
 * callbacks mark local DAO rows as synced or hand server-side conflicts to the DAOs, and it pushes
 * pending local health data upward in syncAllDataToServer. On resume it decides whether to sync
 * the tracker over Bluetooth first or go straight to the server upload. It also turns
 * push-notification payloads, from an Intent or from a payload saved in preferences, into dialogs,
 * menu switches or user conversions, and it filters stored announcements so they are shown once
 * per controller. The many empty public methods are hooks for a UI subclass to override. Shared
 * state lives in the IxsanexCache and IxsanexPreferenceManager singletons and in the
 * heartRateDatas field, which links the batch upload task to its success callback.
 */
package com.ixsanex.ixsanex.view.home;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggIntensityMinsDataDAO;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.AggVo2MaxDataDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.dao.AnnouncementDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HLSDataDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.RestHeartRateDAO;
import ixsanex.app.base.dao.Vo2MaxDataDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.AnnouncementData;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.hls.HLSData;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.IxsanexResourceManager;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.FitnessManager;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.HLSCallback;
import ixsanex.app.base.server.HLSServerManager;
import ixsanex.app.base.server.UserDataManager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.messaging.ActionType;
import com.ixsanex.ixsanex.messaging.NotificationHelper;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.HLSJsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.MarshmallowHelper;
import com.ixsanex.ixsanex.view.challenges.shared.managers.HandleSuspendUserDataManager;
import com.ixsanex.ixsanex.widget.DialogChallengeFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Extends the tracker sync controller, so the onSyncSuccess and onSyncFail overrides below finish
 * every Bluetooth sync attempt, successful or not, with the same server upload; activity,
 * fitnessDAO, sleepDAO and syncTracker are used here without being declared in this class.
 */
public class HomeMemberController extends BaseTrackerSyncController {

    private DeviceManager deviceManager;
    private FitnessManager fitnessManager;
    private UserDataManager userDataManager;
    private ChallengeServerManager challengeServerManager;
    private IxsanexResourceManager mIxsanexResourceManager;
    private HandleSuspendUserDataManager handleSuspendUserDataManager;
    private HLSServerManager hlsServerManager;

    /**
     * Holds the heart-rate batch most recently handed to doUpdateHRData by BatchUploadToServer.
     * onUpdateHRDataSuccess reads its first element to decide which restHRID or workoutID group to
     * mark synced, so the field is shared between the background task and that callback.
     */
    private List<HeartRateData> heartRateDatas;
    private AnnouncementDAO announcementDAO;
    private HeartRateDAO heartRateDAO;
    private AggHeartRateDAO aggHeartRateDAO;
    private WorkoutDAO workoutDAO;
    private AggWorkoutDAO aggWorkoutDAO;
    private RestHeartRateDAO restHeartRateDAO;
    private WeightDAO weightDAO;
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO;
    private FilteredHRDAO filteredHRDAO;
    private Vo2MaxDataDAO vo2MaxDataDAO;
    private AggVo2MaxDataDAO aggVo2MaxDataDAO;
    private AggIntensityMinsDataDAO aggIntensityMinsDataDAO;
    private AllDayHRDataDAO allDayHRDataDAO;
    private BGMDataDAO bgmDataDAO;
    private AggBGMDataDAO aggBGMDataDAO;
    private HLSDataDAO hlsDataDAO;
    /**
     * Set when announcements are fetched and shown, so processResume shows them only on its first
     * call for this controller instance, even when the filtered list turned out empty.
     */
    private boolean hasShown = false;

    /**
     * Leaves every DAO and manager null, so methods that use them throw NullPointerException; only
     * the FragmentActivity constructor yields a controller whose sync and notification paths can
     * run.
     */
    public HomeMemberController() { }

    /**
     * Creates one DAO per stored data type and one manager per server. The anonymous manager
     * subclasses built in the init methods read these DAO fields when their callbacks fire, so the
     * DAOs are assigned before any request can be made.
     */
    public HomeMemberController(FragmentActivity activity) {
        super(activity);
        announcementDAO = new AnnouncementDAO();
        heartRateDAO = new HeartRateDAO();
        aggHeartRateDAO = new AggHeartRateDAO();
        workoutDAO = new WorkoutDAO();
        aggWorkoutDAO = new AggWorkoutDAO();
        restHeartRateDAO = new RestHeartRateDAO();
        weightDAO = new WeightDAO();
        aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
        filteredHRDAO = new FilteredHRDAO();
        vo2MaxDataDAO = new Vo2MaxDataDAO();
        aggVo2MaxDataDAO = new AggVo2MaxDataDAO();
        aggIntensityMinsDataDAO = new AggIntensityMinsDataDAO();
        allDayHRDataDAO = new AllDayHRDataDAO();
        bgmDataDAO = new BGMDataDAO();
        aggBGMDataDAO = new AggBGMDataDAO();
        hlsDataDAO = new HLSDataDAO();

        initHandleSuspendUserDataManager();
        initFitnessManager();
        initUserDataManager();
        initDeviceManager();
        initIxsanexResourceManager();
        // The empty braces make an anonymous subclass with no overrides; HLS results arrive
        // through the HLSCallback passed to each call, not through overridden methods as with the
        // other managers.
        hlsServerManager = new HLSServerManager("portal.lifestyle-index.example") {};
    }

    /**
     * Handles two device replies: alarm updates, where only a session expiry leads to action, and
     * the device lookup, which refreshes the cached tracker serial and detects a scale the server
     * no longer lists.
     */
    private void initDeviceManager() {
        deviceManager = new DeviceManager("https://live.fitband-vendor.example/api") {
            @Override
            public void onUpdateAlarmSuccess(GeneralResponse response) {
                // A null response or null status ends the callback with no UI and no local change;
                // every null-checked callback in this class starts with the same guard.
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        break;

                    // A session-expired code hands off to onAuthenticationFailed, an empty hook
                    // the UI subclass overrides; success needs no local work and every other code
                    // is dropped without a message.
                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onGetUnpairedDevices(GeneralResponse response) {
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        Tracker tracker = response.getUserStepsTracker();
                        // Only the serial number is copied onto the cached tracker, whose other
                        // fields stay as they are. This line needs getCurrentTracker() to be
                        // non-null whenever the server returns a step tracker with a serial.
                        if (tracker != null && tracker.getSerialNumber() != null) {
                            IxsanexCache.getInstance().getCurrentTracker().setSerialNumber(tracker.getSerialNumber());
                        }

                        // check for scale unpaired
                        if (response.getScale() == null && IxsanexCache.getInstance().getIxsanexUser().hasScale()) {
                            IxsanexCache.getInstance().setCurrentScale(null);
                            IxsanexCache.getInstance().getIxsanexUser().setHadScale(true);

                            showScaleUnpaired(
                                    new ErrorInfo(activity.getString(R.string.dialog_force_unpaired_title),
                                            activity.getString(R.string.dialog_force_unpaired_content)),
                                    activity.getString(R.string.ok));
                        }
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Every fitness upload sent by syncAllDataToServer and by BatchUploadToServer reports back
     * through these overrides, which move the matching local rows into their synced state.
     */
    private void initFitnessManager() {
        fitnessManager = new FitnessManager("https://live.fitband-vendor.example/api") {
            @Override
            public void onUpdateFitnessDataSuccess(GeneralResponse response) {
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        // if update successful reset the reset date
                        IxsanexCache.getInstance().clearResetDate();

                        // A non-empty items list means the server returned its own records for
                        // some of the uploaded days; they go to processFitnessDataFromServer
                        // instead of all rows being marked synced. A null or empty list marks
                        // every fitness row synced.
                        List<FitnessData> dataList = response.getItemsList();
                        if (dataList != null && dataList.size() > 0) {
                            // conflicting data found
                            fitnessDAO.processFitnessDataFromServer(dataList);
                        } else {
                            fitnessDAO.updateAllFitnessDataToSynced();
                        }
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            // Request failures are ignored here: no dialog is shown and no row is touched, so
            // local rows keep whatever sync state they had before the request.
            @Override
            public void onServerRequestFailed(ErrorInfo error, String tag) {

            }

            @Override
            public void onUpdateSleepPatternsSuccess(GeneralResponse response) {
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        // Sleep uploads have no conflict path; a success code marks every sleep
                        // row synced.
                        sleepDAO.updateAllSleepDataToSynced();
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onUpdateCompleteFitnessDataSuccess(GeneralResponse response) {
                // The super call runs before the null guard, so base handling happens even for a
                // null response. The reply is logged as JSON before the guard too; Gson turns a
                // null response into the text null.
                super.onUpdateCompleteFitnessDataSuccess(response);
                String jsonResponse = new Gson().toJson(response);
                Logger.info(GeneralUtil.class, "onUpdateComplete: " + jsonResponse);
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        // Updating hr data.
                        int hrDataUpdated = filteredHRDAO.updateAllFilterHrDatatoSynced();
                        Logger.info(HomeMemberController.class, "onUpdateCompleteFitnessDataSuccess: updated row of filter hr: " + hrDataUpdated);

                        // Aggregated heart rate, aggregated workouts, workouts and resting heart
                        // rate each follow the same rule: a non-empty server list is passed to the
                        // DAO's conflict handling, otherwise all local rows of that type are
                        // marked synced. Example: a reply with two aggregated workout records and
                        // no others sends those two to processConflictingAggWorkoutData and marks
                        // all other types synced.
                        if (response.getAggHeartRateDataList() != null && response.getAggHeartRateDataList().size() > 0) {
                            // Conflicting data found.
                            aggHeartRateDAO.processConflictingAggRestHRData(response.getAggHeartRateDataList(), 1);
                        } else {
                            aggHeartRateDAO.updateAllAggreagateDataToSynced();
                        }

                        if (response.getAggWorkoutDataList() != null && response.getAggWorkoutDataList().size() > 0) {
                            // Conflicting data found
                            aggWorkoutDAO.processConflictingAggWorkoutData(response.getAggWorkoutDataList(), 1);
                        } else {
                            aggWorkoutDAO.updateAllAggreagateDataToSynced();
                        }

                        if (response.getWorkoutDataList() != null && response.getWorkoutDataList().size() > 0) {
                            // Conflicting data found
                            workoutDAO.processWorkoutsFromServer(response.getWorkoutDataList());
                        } else {
                            workoutDAO.updateAllWorkoutDataToSynced();
                        }

                        if (response.getRestHRList() != null && response.getRestHRList().size() > 0) {
                            restHeartRateDAO.processRestHRFromServer(response.getRestHRList());
                        } else {
                            restHeartRateDAO.updateAllRestHRDataToSynced();
                        }

                        // Blood glucose readings and aggregates, VO2 max readings and aggregates,
                        // and intensity-minute aggregates have no conflict path; a success code
                        // marks all of their rows synced.
                        aggBGMDataDAO.updateAllAggBGMDataToSynced();

                        bgmDataDAO.updateAllBGMDataToSynced();

                        vo2MaxDataDAO.updateAllVo2MaxDataToSynced();

                        aggVo2MaxDataDAO.updateAllAggVo2MaxDataToSynced();

                        aggIntensityMinsDataDAO.updateAllAggIntensityMinsDataToSynced();
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onUpdateHRDataSuccess(GeneralResponse response) {
                super.onUpdateHRDataSuccess(response);
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        //update heart rate data to synced
                        if (heartRateDatas != null && heartRateDatas.size() > 0) {
                            //update by restHRID
                            Integer restHRID = heartRateDatas.get(0).getRestHRID();
                            if (restHRID != null && restHRID > 0) {
                                heartRateDAO.updateHeartRateDataToSyncedByRestHRID(restHRID);
                            } else {
                                //update by workoutID
                                Integer workoutID = heartRateDatas.get(0).getWorkoutID();
                                if (workoutID != null && workoutID > 0) {
                                    heartRateDAO.updateHeartRateDataToSyncedByWorkoutID(workoutID);
                                }
                            }
                        }

                        //recursive to sync all heart rate data
                        new BatchUploadToServer().execute();
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onUpdateAllDayHRSuccess(GeneralResponse response) {
                // All-day heart-rate uploads have no conflict path; a success code marks all of
                // those rows synced.
                super.onUpdateAllDayHRSuccess(response);
                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        allDayHRDataDAO.updateAllAllDayHRDataToSynced();
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onUpdateLastSyncSuccess(GeneralResponse response) {
                // A success code needs no local change here; only a session expiry is acted on.
                super.onUpdateLastSyncSuccess(response);
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

        };
    }


    /**
     * Handles physical-data and profile replies. The profile fetch reply also starts the HLS login
     * or data fetch, which is how push notifications for HLS scores end up refreshing the stored
     * score.
     */
    private void initUserDataManager() {
        userDataManager = new UserDataManager("https://live.fitband-vendor.example/api") {
            @Override
            public void onUpdatePhysicalDataSuccess(GeneralResponse response) {
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        List<WeightData> weightDatas = response.getWeightList();
                        if (weightDatas != null && weightDatas.size() > 0) {
                            // Weights returned by the server are inserted through
                            // insertMultipleWeightDataWithConflict; with none returned, every
                            // weight row is marked synced.
                            weightDAO.insertMultipleWeightDataWithConflict(weightDatas);
                        } else {
                            weightDAO.updateAllWeightDataToSynced();
                        }

                        List<AggPhysicalHistory> aggPhysicalHistories = response.getAggPhysicalHistories();
                        if (aggPhysicalHistories != null && aggPhysicalHistories.size() > 0) {
                            // Aggregated physical history ends up marked synced in both branches;
                            // when the server sent records they are processed for conflicts first.
                            aggPhysicalHistoryDAO.processConflictingAggPhysicalData(aggPhysicalHistories, 1);
                            aggPhysicalHistoryDAO.updateAllAggreagateDataToSynced();
                        } else {
                            aggPhysicalHistoryDAO.updateAllAggreagateDataToSynced();
                        }
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onGetProfileSuccess(GeneralResponse response) {
                if (response == null || response.getStatus() == null) {
                    return;
                }

                int responseCode = response.getStatus().getCode();
                switch (responseCode) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                        // Override server user data to local
                        IxsanexUser serverUser = response.getAppUser();
                        IxsanexUser localUser = IxsanexCache.getInstance().getIxsanexUser();
                        if (serverUser != null) {
                            localUser.setGender(serverUser.getGender());
                            localUser.setBirthDate(serverUser.getBirthDate());

                            IxsanexCache.getInstance().setIxsanexUser(localUser);
                        }

                        // today is the current instant, as a string of epoch milliseconds,
                        // formatted as yyyy-MM-dd in the user's stored time zone; it is the date
                        // passed to the HLS login and fetch.
                        String today = GeneralUtil.getFormattedDateStringFromServer(Long.toString(
                                Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())).getTimeInMillis()), "yyyy-MM-dd");
                        // HLS is contacted only when the cached HLS profile has an activation key.
                        // Without a token a new random session ID is stored and loginHLS runs,
                        // which fetches the data itself on success; with a token the data is
                        // fetched directly.
                        if (IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                            if (IxsanexCache.getInstance().getHLSProfile().getTokenID() == null) {
                                String sessionID = UUID.randomUUID().toString();
                                IxsanexCache.getInstance().setSessionID(sessionID);
                                loginHLS(today);
                            } else {
                                retrieveHLSData(today);
                            }
                        }
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // invalid session
                        onAuthenticationFailed();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * An invalid session reported by the resource manager runs the base handling first and then
     * the same onAuthenticationFailed hook the other managers use.
     */
    private void initIxsanexResourceManager() {
        mIxsanexResourceManager = new IxsanexResourceManager("https://live.fitband-vendor.example/api") {

            @Override
            public void invalidSession() {
                super.invalidSession();
                onAuthenticationFailed();
            }
        };
    }

    /**
     * The request is tied to the user's preferred language and to the last resource update time
     * kept in preferences; the context is passed through to the manager.
     */
    public void retrieveIxsanexResource(Context context) {
        String language = IxsanexCache.getInstance().getIxsanexUser().getPreferredLanguage();
        long timestamp = IxsanexPreferenceManager.getInstance().getResourceLastUpdateTime();
        mIxsanexResourceManager.retrieveResourceData(context, language, timestamp);
    }


    /**
     * Both overrides run the base behaviour first and then forward to hooks the UI subclass
     * implements: a message prompt, and a profile reload once a user has been unsuspended.
     */
    private void initHandleSuspendUserDataManager() {
        handleSuspendUserDataManager = new HandleSuspendUserDataManager("challenge.fitband-vendor.example") {
            @Override
            public void showMessagePrompt() {
                super.showMessagePrompt();
                doShowMessagePrompt();
            }

            @Override
            public void reloadProfileView() {
                super.reloadProfileView();
                doReloadProfileViewForUnsuspendUser();
            }
        };
    }

    /**
     * A reply equal to an empty JSON object, ignoring case, is taken as an expired token: a new
     * session ID is stored and loginHLS runs, which calls this method again with the same date
     * when login succeeds. Any other reply is parsed; a parsed record is stored and the HLS view
     * reloaded, while a reply that yields null is dropped.
     */
    public void retrieveHLSData(final String today) {
        hlsServerManager.retrieveHLSData(today, new HLSCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (!response.equalsIgnoreCase("{}")) {
                            String tempTxt = "Retrieve HLS response: " + response;
                            Logger.info(HLSServerManager.class, tempTxt);
                            HLSData hlsData = HLSJsonHelper.extractHLSData(response);
                            if (hlsData != null) {
                                String hlsScore = String.valueOf(hlsData.getScore());
                                Logger.info(HomeMemberController.class, "HLS Score: " + hlsScore);
                                hlsDataDAO.insertHLSData(hlsData);
                                doReloadHLSView();
                            }
                        } else {
                            Logger.info(HomeMemberController.class, "HLS Token expired! ");
                            String sessionID = UUID.randomUUID().toString();
                            IxsanexCache.getInstance().setSessionID(sessionID);
                            loginHLS(today);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        // A request failure shows a generic server-error dialog with only an OK
                        // button; the ErrorInfo handed to onFailed is not shown.
                        showErrorDialog(
                                new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                        activity.getString(R.string.dialog_server_request_failed_content)),
                                activity.getString(R.string.ok),
                                null);
                    }
                }
        );
    }

    /**
     * A reply whose authorization status is success re-stores the cached HLS profile and retries
     * retrieveHLSData with the same date. Any other status and any request failure show the
     * generic server-error dialog, while a null or empty-object reply does nothing at all.
     */
    public void loginHLS(final String today) {
        hlsServerManager.hlsUserLogin(new HLSCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equalsIgnoreCase("{}")) {
                    String authorizationStatus = HLSJsonHelper.extractAuthorizationData(response);
                    if (authorizationStatus.equalsIgnoreCase("success")) {
                        // Logs only whether a token is present, as [set] or null, not the token
                        // value.
                        String tokenDesc = "tokenID: " + (IxsanexCache.getInstance().getHLSProfile().getTokenID() != null ? "[set]" : "null");
                        Logger.info(HomeMemberController.class, tokenDesc);
                        HLSProfile profile = IxsanexCache.getInstance().getHLSProfile();
                        String tokenID = IxsanexCache.getInstance().getHLSProfile().getTokenID();
                        profile.setTokenID(tokenID);
                        IxsanexCache.getInstance().setHLSProfile(profile);
                        retrieveHLSData(today);
                    } else {
                        showErrorDialog(
                                new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                        activity.getString(R.string.dialog_server_request_failed_content)),
                                activity.getString(R.string.ok),
                                null);
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                showErrorDialog(
                        new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                activity.getString(R.string.dialog_server_request_failed_content)),
                        activity.getString(R.string.ok),
                        null);
            }
        });
    }

    /**
     * Uploads every local data type that has rows to send, each through its own manager call, and
     * then reloads the view. The replies arrive in the manager callbacks above, which mark rows
     * synced; this method itself changes no sync flags.
     */
    public void syncAllDataToServer() {
        String syncAllData = "syncAllDataToServer: ---------------> sync <-------------";
        Logger.info(HomeMemberController.class, syncAllData);

        // Hidden first because this method ends every resume path: both tracker sync outcomes and
        // the no-tracker path call it.
        hideLoadingIndicator();

        // show dialog if sync settings is on
        if (IxsanexPreferenceManager.getInstance().getSyncSettings()) {
            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_sync_settings_failed_title),
                    activity.getString(R.string.dialog_sync_settings_failed_content)),
                    activity.getString(R.string.settings_button),
                    activity.getString(R.string.cancel));
        }

        // Offline, nothing is uploaded and only the view reloads, so every row keeps its state for
        // the next call.
        if (GeneralUtil.getInstance().isOnline(activity)) {
            // Step fitness data is sent only while a tracker is cached. When no rows are pending,
            // the last added rows are sent instead, and nothing is sent if both queries come back
            // empty.
            if (IxsanexCache.getInstance().getCurrentTracker() != null) {
                List<FitnessData> dataList = fitnessDAO.getSyncFitnessData();
                if (dataList != null && dataList.size() > 0) {
                    fitnessManager.doUpdateFitnessData(IxsanexCache.getInstance().getSessionToken(), dataList);
                } else {
                    dataList = fitnessDAO.getLastAddedFitnessData();
                    if (dataList != null && dataList.size() > 0) {
                        fitnessManager.doUpdateFitnessData(IxsanexCache.getInstance().getSessionToken(), dataList);
                    }
                }
            }

            List<SleepData> sleepData = sleepDAO.getSyncSleepData();
            if (sleepData != null && sleepData.size() > 0) {
                fitnessManager.doUpdateSleepPatterns(IxsanexCache.getInstance().getSessionToken(), sleepData);
            }

            GeneralUtil.getInstance().insertDailyWeight();
            List<WeightData> weightHistoryData = weightDAO.getSyncWeightHistoryData(IxsanexCache.getInstance().getIxsanexUser().getUserID());
            // no synced data, send last added data
            if (weightHistoryData == null || weightHistoryData.size() == 0) {
                weightHistoryData = weightDAO.getLastAddedWeightHistoryData(IxsanexCache.getInstance().getIxsanexUser().getUserID());
            }

            // Weight and aggregated physical history, like resting heart rate, aggregated heart
            // rate and aggregated workouts below, fall back to the last added rows when nothing is
            // pending.
            List<AggPhysicalHistory> aggPhysicalHistories = aggPhysicalHistoryDAO.getSyncAggPhysicalHistory();
            // no synced data, send last added data
            if (aggPhysicalHistories == null || aggPhysicalHistories.size() == 0) {
                aggPhysicalHistories = aggPhysicalHistoryDAO.getLastAddedAggPhysicalHistory();
            }

            // Physical data is sent when either list is non-empty, and the other list is passed as
            // it is, possibly null or empty. Example: two pending weights and no pending
            // aggregates sends those two weights plus the last added aggregate rows, if any.
            if ((weightHistoryData != null && weightHistoryData.size() > 0) ||
                    (aggPhysicalHistories != null && aggPhysicalHistories.size() > 0)) {
                userDataManager.doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(), weightHistoryData, aggPhysicalHistories);
            }

            List<RestHRData> restHRList = restHeartRateDAO.getSyncRestHRData();
            // no synced data, send last added data
            if (restHRList == null || restHRList.size() == 0) {
                restHRList = restHeartRateDAO.getLastAddedRestHRData();
            }

            // Workouts fall back to the last synced rows, unlike the other lists here, which fall
            // back to the last added ones.
            List<WorkoutData> workoutList = workoutDAO.getSyncWorkoutData();
            // no synced data, send last synced data
            if (workoutList == null || workoutList.size() == 0) {
                workoutList = workoutDAO.getLastSyncedWorkoutData();
            }

            List<AggHeartRateData> aggHeartRateList = aggHeartRateDAO.getSyncAggHeartRateData();
            // no synced data, send last added data
            if (aggHeartRateList == null || aggHeartRateList.size() == 0) {
                aggHeartRateList = aggHeartRateDAO.getLastAddedAggHeartRateData();
            }

            List<AggWorkoutData> aggWorkoutList = aggWorkoutDAO.getSyncAggWorkoutData();
            // no synced data, send last added data
            if (aggWorkoutList == null || aggWorkoutList.size() == 0) {
                aggWorkoutList = aggWorkoutDAO.getLastAddedAggWorkoutData();
            }

            // Filtered heart rate, VO2 max readings and aggregates, intensity-minute aggregates
            // and blood glucose readings and aggregates have no fallback; they contribute only
            // pending rows.
            List<FilteredHR> filterHRList = filteredHRDAO.getSyncFilterHRData();

            List<Vo2MaxData> vo2MaxDataList = vo2MaxDataDAO.getSyncVo2MaxData();

            List<AggVo2MaxData> aggVo2MaxDataList = aggVo2MaxDataDAO.getSyncAggVo2MaxData();

            List<AggIntensityMinsData> aggIntensityMinsDataList = aggIntensityMinsDataDAO.getSyncAggIntensityMinsData();

            List<AggBGMData> aggBGMDataList = aggBGMDataDAO.getSyncAggBGMData();

            List<BGMData> bgmDataList = bgmDataDAO.getSyncBGMData();

            // The tracker's last sync date is pushed on every online pass, whether or not any list
            // below has rows.
            fitnessManager.doUpdateTrackerLastSyncDate();

            // submit only if there are changes
            if ((aggHeartRateList != null && aggHeartRateList.size() > 0) ||
                (restHRList != null && restHRList.size() > 0) ||
                (aggWorkoutList != null && aggWorkoutList.size() > 0) ||
                (workoutList != null && workoutList.size() > 0) ||
                (filterHRList != null && filterHRList.size() > 0) ||
                (vo2MaxDataList != null && vo2MaxDataList.size() > 0) ||
                    (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) ||
                    (aggIntensityMinsDataList != null && aggIntensityMinsDataList.size() > 0) ||
                    (aggBGMDataList != null && aggBGMDataList.size() > 0) ||
                    (bgmDataList != null && bgmDataList.size() > 0)) {
                // All ten lists travel in one request, empty or null ones included, and the reply
                // is handled by onUpdateCompleteFitnessDataSuccess. Because four lists are
                // refilled from fallback rows, this request goes out whenever such rows exist,
                // even with nothing pending.
                fitnessManager.doUpdateCompleteFitnessData(IxsanexCache.getInstance().getSessionToken(), aggHeartRateList,
                        restHRList, aggWorkoutList, workoutList, filterHRList, vo2MaxDataList, aggVo2MaxDataList, aggIntensityMinsDataList, aggBGMDataList, bgmDataList);
            }

            // All-day heart rate travels in its own request and is sent only when pending rows
            // exist.
            List<AllDayHRData> allDayHRDataList = allDayHRDataDAO.getSyncAllDayHRData();
            if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
                fitnessManager.doUpdateAllDayHRData(IxsanexCache.getInstance().getSessionToken(), allDayHRDataList);
            }

            // call the HR sync
            new BatchUploadToServer().execute();

            // The profile is pushed only when the preference flag asks for it;
            // updateTimeZoneSetting and updateMaxHR set that flag.
            if (IxsanexPreferenceManager.getInstance().getUpdateProfile()) {
                userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser());
            }

            // The paired-device lookup is requested last, and doReloadView follows once the
            // requests have been issued; the offline branch reloads as well.
            deviceManager.doGetPairedDevices(IxsanexCache.getInstance().getSessionToken());
            doReloadView();
        } else {
            Logger.info(HomeMemberController.class, "No internet... skip sync to server..");
            doReloadView();
        }
    }

    /**
     * Each resume refreshes the profile, which can go on to fetch HLS data, refreshes resources,
     * checks participant state and replays any saved push payload. It then either shows the
     * time-zone dialog or continues to processResume; in the dialog branch processResume is not
     * called here, while updateTimeZoneSetting calls it.
     */
    public void doOnResume() {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), user.getUserID());
        retrieveIxsanexResource(activity);
        // Example: automatic time zone 1, device zone Asia/Tokyo and stored zone Europe/Berlin
        // shows the dialog; a stored Asia/Tokyo resumes directly; automatic time zone null or any
        // value other than 1 always resumes directly.
        if (user.getAutomaticTimeZone() != null && user.getAutomaticTimeZone() == 1) {
            String timezoneAsString = TimeZone.getDefault().getID();
            String userTimezone = user.getTimeZone();
            Logger.info(HomeMemberController.class, "Checking timezone: " + timezoneAsString + ", " + userTimezone);
            if (!timezoneAsString.equalsIgnoreCase(user.getTimeZone())) {
                handleSuspendUserDataManager.getUserParticipant();
                checkNotification();
                showTimezoneDialog();
            } else {
                handleSuspendUserDataManager.getUserParticipant();
                checkNotification();
                processResume(true);
            }
        } else {
            handleSuspendUserDataManager.getUserParticipant();
            checkNotification();
            processResume(true);
        }
    }

    /**
     * From API 23, runtime permissions gate syncing. With showDialog true, location and then
     * storage must both be granted, otherwise requestPermission runs; because of &&, storage is
     * asked only once location passes. With showDialog false only location is checked, and when it
     * fails nothing is synced and no permission is requested. Below API 23 syncing always
     * proceeds.
     */
    public void processResume(boolean showDialog) {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

        if (Build.VERSION.SDK_INT >= 23) {
            if (showDialog) {
                if (MarshmallowHelper.getInstance().requestLocationPerms(activity) && MarshmallowHelper.getInstance().requestExternalStoragePerms(activity)) {
                    Logger.info(HomeMemberController.class, "Android M Permission Allowed!");
                    // A user with trackers goes through preSyncTracker, which may sync over
                    // Bluetooth first; a user without trackers goes straight to the server upload.
                    if (user.hasTrackers()) {
                        // handle syncing of data
                        preSyncTracker();
                    } else {
                        // no tracker paired, sync data to server
                        syncAllDataToServer();
                    }

                } else {
                    requestPermission();
                }
            } else {
                if (MarshmallowHelper.getInstance().requestLocationPerms(activity)) {
                    if (user.hasTrackers()) {
                        // handle syncing of data
                        preSyncTracker();
                    } else {
                        // no tracker paired, sync data to server
                        syncAllDataToServer();
                    }

                }
            }
        } else {
            if (user.hasTrackers()) {
                // handle syncing of data
                preSyncTracker();
            } else {
                // no tracker paired, sync data to server
                syncAllDataToServer();
            }
        }
        // Announcements are read and shown on the first call only, whatever the permission outcome
        // above was.
        if (!hasShown) {
            ArrayList<String> announcementToShow = getAnnouncementsToDisplay();
            hasShown = true;
            showAnnouncements(announcementToShow);
        }
    }

    /**
     * Stores the chosen zone on the cached user, records a set-time command for the step tracker,
     * flags the profile for upload and resumes; the next syncAllDataToServer then pushes the
     * profile because of that flag.
     */
    public void updateTimeZoneSetting(String timezoneAsString) {
        IxsanexCache.getInstance().getIxsanexUser().setTimeZone(timezoneAsString);
        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_SET_TIME");
        IxsanexPreferenceManager.getInstance().setUpdateProfile(true);
        processResume(true);
    }

    /**
     * Checks run in a fixed order: a pending firmware update, then a sleeping tracker, then the
     * user type and the sync interval. Each path except the firmware one ends in a tracker sync or
     * a direct server upload.
     */
    private void preSyncTracker() {
        // Max HR is refreshed first, so a reset value and its profile flag are already in place
        // before any upload sends the profile.
        updateMaxHR();
        // A firmware update status other than Idle takes priority: there is no sync and no upload,
        // and the device page is opened.
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() != FirmwareUpdateStatus.Idle) {
            hideLoadingIndicator();
            loadDevicePage();
        } else if (IxsanexPreferenceManager.getInstance().getSleepState()) {
            syncAllDataToServer();
            Logger.info(HomeMemberController.class, "SyncTracker failed: tracker is sleeping");
        } else {
            IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
            if (user != null) {
                // A CorporateUser syncs the tracker on every resume; any other user, and a null
                // user, syncs only when isSyncInterval allows it and otherwise uploads directly.
                if (user instanceof CorporateUser) {
                    syncTracker();
                } else {
                    if (isSyncInterval()) {
                        syncTracker();
                    } else {
                        syncAllDataToServer();
                    }
                }
            } else {
                if (isSyncInterval()) {
                    syncTracker();
                } else {
                    syncAllDataToServer();
                }
            }
        }
    }

    /**
     * Returns true when no tracker is cached, its last sync date is empty, the date does not parse
     * as dd MMM yyyy, hh:mm aaa, or at least one whole hour has passed. Example: a last sync 59
     * minutes ago gives toHours 0, so false; 61 minutes gives 1, so true. A last sync in the
     * future gives 0 or a negative number of hours, so false as well.
     */
    private boolean isSyncInterval() {
        boolean isSyncInterval = true;
        if (IxsanexCache.getInstance().getCurrentTracker() != null && !IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate().equals("")) {
            Date dateFromString = GeneralUtil.getParsedDate(IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate(), "dd MMM yyyy, hh:mm aaa");
            if (dateFromString == null)
                return true;

            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            Calendar calendarLastSync = Calendar.getInstance();
            calendarLastSync.setTime(dateFromString);
            long milliseconds = calendarNow.getTimeInMillis() - calendarLastSync.getTimeInMillis();
            long timeDifference = TimeUnit.MILLISECONDS.toHours(milliseconds);
            String timeDesc = "SyncInterval hours: " + String.valueOf(timeDifference);
            Logger.info(HomeMemberController.class, timeDesc);
            if (timeDifference < 1) isSyncInterval = false;
        }

        return isSyncInterval;
    }

    /**
     * Only the five listed tracker types are considered. The first 10 characters of the stored
     * max-HR date go to calcMaxHR, so that date needs at least 10 characters or substring throws.
     * When the stored max HR equals the computed value and isNewYear reports true for that date,
     * max HR is set to the default and the profile is flagged for upload; a stored value that
     * differs from the computed one is left alone.
     */
    private void updateMaxHR() {
        if (IxsanexCache.getInstance().getCurrentTracker() != null && (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker)) {
            Integer lastMaxHR = IxsanexCache.getInstance().getIxsanexUser().getLastMaxHR();
            String lastMaxHRDate = IxsanexCache.getInstance().getIxsanexUser().getLastMaxHRDate();
            Integer defaultMaxHR = GeneralUtil.getInstance().calcMaxHR(lastMaxHRDate.substring(0, 10));
            String lastMaxHRText = "lastMaxHR: " + String.valueOf(lastMaxHR);
            String defaultMaxHRText = "defaultMaxHR: " + String.valueOf(defaultMaxHR);
            Logger.info(BaseTrackerSyncController.class, "#onResumeSyncing - run: " + lastMaxHRText + ", " + defaultMaxHRText);
            if (lastMaxHR.intValue() == defaultMaxHR.intValue()) {
                boolean isNewYear = GeneralUtil.isNewYear(lastMaxHRDate);
                Logger.info(BaseTrackerSyncController.class, "#onResumeSyncing - run: isNewYear " + isNewYear);
                if (isNewYear) {
                    IxsanexCache.getInstance().getIxsanexUser().setMaxHR(Integer.valueOf(IxsanexCache.getInstance().getIxsanexUser().getDefaultMaxHR()));
                    IxsanexPreferenceManager.getInstance().setUpdateProfile(true);
                }
            }
        }
    }

    /**
     * Stamps the cached tracker's last sync date, which isSyncInterval reads later to throttle
     * syncs, and then uploads local data.
     */
    @Override
    public void onSyncSuccess() {
        if (IxsanexCache.getInstance().getCurrentTracker() != null) {
            IxsanexCache.getInstance().getCurrentTracker().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());
        }
        syncAllDataToServer();
    }

    @Override
    public void onSyncFail(BluetoothData bluetoothData) {
        if (bluetoothData == null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showBluetoothOffDialog(activity);
                }
            });
        } else {
            IxsanexCache.getInstance().setSyncSuccess(false);
            IxsanexCache.getInstance().setBluetoothError(bluetoothData);
        }
        syncAllDataToServer();
    }

    /**
     * A notification Intent that passes isValidNotification has its extras handled by the
     * foreground handler, which asks through a dialog before most actions.
     */
    public void checkNotification(Intent intent) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper notificationHelper = new NotificationHelper();
        if (notificationHelper.isValidNotification(intent)) {
            Bundle extras = intent.getExtras();
            handlePushNotif(extras);
        }
    }

    /**
     * Same check as checkNotification(Intent), but the extras go to the background handler, which
     * acts more directly, for example opening the browser or switching the menu without a dialog.
     */
    public void checkNotificationNewIntent(Intent intent) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper notificationHelper = new NotificationHelper();
        if (notificationHelper.isValidNotification(intent)) {
            Bundle extras = intent.getExtras();
            handlePushNotifBG(extras);
        }
    }

    /**
     * Replays a push payload saved in preferences as a JSON string: it rebuilds a Bundle of string
     * extras, cancels the matching system notification and runs the background handler. A null or
     * empty payload does nothing.
     */
    private void checkNotification() {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        String pushNotifPayload = IxsanexPreferenceManager.getInstance().getPushNotifPayload();

        Logger.info(HomeMemberActivity.class, "pushNotifPayload: " + pushNotifPayload);

        if (pushNotifPayload != null && !TextUtils.isEmpty(pushNotifPayload)) {
            Map<String, Object> bodyMap = GsonHelper.getInstance().parseJSONStringMap(pushNotifPayload);

            Bundle extras = new Bundle();
            // redirect and challengeID may arrive as strings or as numbers; a non-string value is
            // cast to Double and truncated with intValue, so 2.0 becomes 2. Every other key is
            // cast straight to String.
            for (Map.Entry<String, Object> e : bodyMap.entrySet()) {
                if (e.getKey().equalsIgnoreCase("redirect") || e.getKey().equalsIgnoreCase("challengeID")) {
                    if (e.getValue().getClass().equals(String.class)) {
                        extras.putString(e.getKey(), (String) e.getValue());
                    } else {
                        extras.putString(e.getKey(), String.valueOf(((Double) e.getValue()).intValue()));
                    }
                } else {
                    extras.putString(e.getKey(), (String) e.getValue());
                }
            }
            // noti_id has to parse as an int; the system notification with that ID is cancelled
            // before the action is handled.
            if (extras.containsKey("noti_id")) {
                int notiID = Integer.parseInt(extras.getString("noti_id"));
                Logger.info(HomeMemberController.class, "notif_ID: " + notiID);
                notificationManager.cancel(notiID);
            }

            // The saved payload stays in preferences here; among the handler's cases only
            // suspendUser, unSuspendUser and the three HLS actions clear it.
            handlePushNotifBG(extras);
        }
    }

    /**
     * Foreground handler. Most actions are skipped while IxsanexCache reports busy. The three HLS
     * actions run regardless of that flag.
     */
    private void handlePushNotif(Bundle extras) {
        NotificationHelper notificationHelper = new NotificationHelper();
        // A missing action ends handling; an action string that matches no ActionType constant
        // makes valueOf throw IllegalArgumentException.
        if (extras.getString("action") == null) {
            return;
        }
        ActionType actionType = ActionType.valueOf(extras.getString("action"));
        Logger.info(HomeMemberController.class, "actionType: " + String.valueOf(actionType));
        switch (actionType) {
            case requestUnpairDevice:
                if (!IxsanexCache.getInstance().getBusy()) {
                    UnpairRequest unpairRequest;
                    // The unpair request JSON is read from TAG_PAYLOAD when that key is present,
                    // otherwise from unpairRequest. When a request parses, pushNotificationID has
                    // to be an int string, and a ManualUser built from the requester's number and
                    // name is shown in the unpair prompt.
                    if (extras.containsKey("TAG_PAYLOAD")) {
                        unpairRequest = GsonHelper.getInstance().parseJSONString(extras.getString("TAG_PAYLOAD"), UnpairRequest.class);
                    } else {
                        unpairRequest = GsonHelper.getInstance().parseJSONString(extras.getString("unpairRequest"), UnpairRequest.class);
                    }
                    if (unpairRequest != null) {
                        Logger.info(HomeMemberController.class, "unpairRequest: " + String.valueOf(unpairRequest));
                        ManualUser requester = new ManualUser();
                        requester.setUserNo(unpairRequest.getUserNo());
                        requester.setUserName(unpairRequest.getRequesterUsername());
                        showUnpairRequest(requester, unpairRequest, Integer.parseInt(extras.getString("pushNotificationID")));
                    }
                }
                break;

            case openURL:
                if (!IxsanexCache.getInstance().getBusy()) {
                    String url = extras.getString("url");
                    String title = extras.getString("title");
                    String description = extras.getString("body");
                    Logger.info(HomeMemberController.class, "url received: " + url);

                    // constructURL can return null, in which case no dialog is shown; otherwise
                    // the title and body go into a confirmation dialog with OK and Cancel buttons.
                    String finalUrl = notificationHelper.constructURL(url);
                    if (finalUrl != null) {
                        showOpenURLDialog(finalUrl, title, description, activity.getString(R.string.ok), activity.getString(R.string.cancel));
                    }
                }
                break;

            case redirect:
                if (!IxsanexCache.getInstance().getBusy()) {
                    // The redirect number indexes MenuType.values(), so it must lie within that
                    // range; for example 0 selects the first declared constant. The enum name is
                    // only logged, and the raw number is what goes to showDialog.
                    int redirectValue = Integer.parseInt(extras.getString("redirect"));
                    String redirect = String.valueOf(HomeMemberActivity.MenuType.values()[redirectValue]);
                    Logger.info(HomeMemberController.class, "redirect received: " + redirect);

                    // dialogTitle and dialogBody are preferred; without them the generic title and
                    // body are used, so the foreground handler always shows a dialog for a
                    // redirect.
                    if (extras.containsKey("dialogTitle")) {
                        String title = extras.getString("dialogTitle");
                        String body = extras.getString("dialogBody");
                        String redirectBody = "redirect dialog: " + title + ", " + body;
                        Logger.info(HomeMemberController.class, redirectBody);
                        showDialog(title, body, redirectValue, actionType);
                    } else {
                        Logger.info(HomeMemberController.class, "no redirect dialog...");

                        String title = extras.getString("title");
                        String body = extras.getString("body");
                        String redirectBody = "redirect dialog: " + title + ", " + body;
                        Logger.info(HomeMemberController.class, redirectBody);
                        showDialog(title, body, redirectValue, actionType);
                    }
                }
                break;

            case cryptoWallet:
                if (!IxsanexCache.getInstance().getBusy()) {
                    Logger.info(HomeMemberController.class, "cryptoWallet received");

                    // Without dialogTitle the crypto wallet action does nothing.
                    if (extras.containsKey("dialogTitle")) {
                        String title = extras.getString("dialogTitle");
                        String body = extras.getString("dialogBody");
                        String redirectBody = "redirect dialog: " + title + ", " + body;
                        Logger.info(HomeMemberController.class, redirectBody);
                        showCryptoDialog(title, body);
                    }
                }
                break;

            case challenge:
                if (!IxsanexCache.getInstance().getBusy()) {

                    // A challenge action needs a redirect value. challengeID defaults to 0,
                    // meaning no specific challenge, and the four text fields stay null when
                    // absent.
                    if (!extras.containsKey("redirect") || extras.getString("redirect") == null) break;

                    int redirect = Integer.parseInt(extras.getString("redirect"));
                    int challengeID = 0;
                    if (extras.containsKey("challengeID") && extras.getString("challengeID") != null) {
                        challengeID = Integer.parseInt(extras.getString("challengeID"));
                    }
                    String dialogTitle = null;
                    if (extras.containsKey("dialogTitle") && extras.getString("dialogTitle") != null) {
                        dialogTitle = extras.getString("dialogTitle");
                    }
                    String dialogBody = null;
                    if (extras.containsKey("dialogBody") && extras.getString("dialogBody") != null) {
                        dialogBody = extras.getString("dialogBody");
                    }
                    String title = null;
                    if (extras.containsKey("title") && extras.getString("title") != null) {
                        title = extras.getString("title");
                    }
                    String body = null;
                    if (extras.containsKey("body") && extras.getString("body") != null) {
                        body = extras.getString("body");
                    }
                    // redirect 0 shows a challenge dialog when a challenge ID is set, otherwise a
                    // plain dialog; 1 shows a challenge dialog or opens the challenge view; 2
                    // shows a plain dialog with the generic title and body; other values do
                    // nothing. The DialogChallengeFragment tag lookup keeps a second challenge
                    // dialog from being stacked on one already attached.
                    switch (redirect) {
                        case 0:
                            if (challengeID != 0) {
                                if (activity.getSupportFragmentManager().findFragmentByTag(DialogChallengeFragment.LOG_TAG) == null) {
                                    showChallengeDialog(dialogTitle, dialogBody, redirect, challengeID);
                                }
                            } else {
                                showDialog(dialogTitle, dialogBody, redirect, actionType);
                            }
                            break;

                        case 1:
                            if (challengeID != 0) {
                                if (activity.getSupportFragmentManager().findFragmentByTag(DialogChallengeFragment.LOG_TAG) == null) {
                                    showChallengeDialog(dialogTitle, dialogBody, redirect, challengeID);
                                }
                            } else {
                                redirectChallengeView(redirect);
                            }
                            break;

                        case 2:
                            showDialog(title, body, redirect, actionType);
                            break;
                    }
                }
                break;

            case editChallenge:
                if (!IxsanexCache.getInstance().getBusy()) {
                    int challengeID = 0;
                    // editChallenge always opens the challenge dialog as type 1; a missing
                    // challengeID leaves it at 0 and nothing happens.
                    if (extras.containsKey("challengeID")) {
                        challengeID = Integer.parseInt(extras.getString("challengeID"));
                    }
                    if (challengeID != 0) {
                        if (activity.getSupportFragmentManager().findFragmentByTag(DialogChallengeFragment.LOG_TAG) == null) {
                            showChallengeDialog(extras.getString("dialogTitle"), extras.getString("dialogBody"), 1, challengeID);
                        }
                    }
                }
                break;

            case suspendUser:
                // convert corporate user to ixsanex user
                if (!IxsanexCache.getInstance().getBusy()) {
                    // The saved payload is cleared before the conversion, so checkNotification
                    // does not run the conversion again on the next resume.
                    IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                    handleSuspendUserDataManager.convertCorpUserToIxsanexUser();
                }
                break;

            case unSuspendUser:
                // convert ixsanex user to corporate user
                if (!IxsanexCache.getInstance().getBusy()) {
                    IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                    handleSuspendUserDataManager.convertIxsanexUserToCorpUser();
                }
                break;

            // The HLS actions refresh the profile, whose reply leads through onGetProfileSuccess
            // to an HLS login or data fetch, and show a dialog only when dialogTitle is present.
            // For the score dialogs the boolean is true for weekly and false for monthly.
            case onboardingUserHls:
                userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser().getUserID());
                if (extras.containsKey("dialogTitle")) {
                    String title = extras.getString("dialogTitle");
                    String body = extras.getString("dialogBody");
                    String redirectBody = "redirect dialog: " + title + ", " + body;
                    Logger.info(HomeMemberController.class, redirectBody);
                    showHLSDialog(title, body);
                }
                break;

            case weeklyScoreHls:
                userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser().getUserID());
                if (extras.containsKey("dialogTitle")) {
                    String title = extras.getString("dialogTitle");
                    String body = extras.getString("dialogBody");
                    String redirectBody = "redirect dialog: " + title + ", " + body;
                    Logger.info(HomeMemberController.class, redirectBody);
                    showHLSScoreDialog(title, body, true);
                }
                break;

            case monthlyScoreHls:
                userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser().getUserID());
                if (extras.containsKey("dialogTitle")) {
                    String title = extras.getString("dialogTitle");
                    String body = extras.getString("dialogBody");
                    String redirectBody = "redirect dialog: " + title + ", " + body;
                    Logger.info(HomeMemberController.class, redirectBody);
                    showHLSScoreDialog(title, body, false);
                }
                break;
        }
    }

    /**
     * Differs from the foreground handler in these ways: openURL opens the browser without a
     * dialog, a redirect without dialogTitle switches the menu directly, challenge and
     * editChallenge dialogs skip the check for one already shown, challenge redirect 2 opens the
     * challenge view, and the HLS cases clear the saved payload.
     */
    private void handlePushNotifBG(Bundle extras) {
        NotificationHelper notificationHelper = new NotificationHelper();
        if (extras.getString("action") == null) {
            return;
        }
        ActionType actionType = ActionType.valueOf(extras.getString("action"));
        Logger.info(HomeMemberController.class, "actionType: " + String.valueOf(actionType));
        switch (actionType) {
            case requestUnpairDevice:
                if (!IxsanexCache.getInstance().getBusy()) {

                    UnpairRequest unpairRequest;
                    if (extras.containsKey("TAG_PAYLOAD")) {
                        unpairRequest = GsonHelper.getInstance().parseJSONString(extras.getString("TAG_PAYLOAD"), UnpairRequest.class);
                    } else {
                        unpairRequest = GsonHelper.getInstance().parseJSONString(extras.getString("unpairRequest"), UnpairRequest.class);
                    }
                    if (unpairRequest != null) {
                        Logger.info(HomeMemberController.class, "unpairRequest: " + String.valueOf(unpairRequest));
                        ManualUser requester = new ManualUser();
                        requester.setUserNo(unpairRequest.getUserNo());
                        requester.setUserName(unpairRequest.getRequesterUsername());
                        showUnpairRequest(requester, unpairRequest, Integer.parseInt(extras.getString("pushNotificationID")));
                    }
                }
                break;

            case openURL:
                if (!IxsanexCache.getInstance().getBusy()) {
                    String url = extras.getString("url");
                    Logger.info(HomeMemberController.class, "url received: " + url);

                    String finalUrl = notificationHelper.constructURL(url);
                    if (finalUrl != null) {
                        doOpenBrowser(finalUrl);
                    }
                }
                break;

            case redirect:
                if (!IxsanexCache.getInstance().getBusy()) {

                    int redirectValue = Integer.parseInt(extras.getString("redirect"));
                    String redirect = String.valueOf(HomeMemberActivity.MenuType.values()[redirectValue]);
                    Logger.info(HomeMemberController.class, "redirect received: " + redirect);

                    if (extras.containsKey("dialogTitle")) {
                        String title = extras.getString("dialogTitle");
                        String body = extras.getString("dialogBody");
                        String redirectBody = "redirect dialog: " + title + ", " + body;
                        Logger.info(HomeMemberController.class, redirectBody);
                        showDialog(title, body, redirectValue, actionType);
                    } else {
                        Logger.info(HomeMemberController.class, "no redirect dialog...");

                        // The same index into MenuType.values() selects the menu to switch to; a
                        // value outside the enum's range throws ArrayIndexOutOfBoundsException at
                        // the earlier lookup, before anything is shown.
                        HomeMemberActivity.MenuType menuType = HomeMemberActivity.MenuType.values()[redirectValue];
                        doSwitchMenu(menuType);
                    }
                }
                break;

            case cryptoWallet:
                if (!IxsanexCache.getInstance().getBusy()) {
                    Logger.info(HomeMemberController.class, "cryptoWallet received");

                    if (extras.containsKey("dialogTitle")) {
                        String title = extras.getString("dialogTitle");
                        String body = extras.getString("dialogBody");
                        String redirectBody = "redirect dialog: " + title + ", " + body;
                        Logger.info(HomeMemberController.class, redirectBody);
                        showCryptoDialog(title, body);
                    }
                }
                break;

            case challenge:
                if (!IxsanexCache.getInstance().getBusy()) {

                    if (!extras.containsKey("redirect") || extras.getString("redirect") == null) break;

                    int redirect = Integer.parseInt(extras.getString("redirect"));
                    int challengeID = 0;
                    if (extras.containsKey("challengeID") && extras.getString("challengeID") != null) {
                        challengeID = Integer.parseInt(extras.getString("challengeID"));
                    }
                    String dialogTitle = null;
                    if (extras.containsKey("dialogTitle") && extras.getString("dialogTitle") != null) {
                        dialogTitle = extras.getString("dialogTitle");
                    }
                    String dialogBody = null;
                    if (extras.containsKey("dialogBody") && extras.getString("dialogBody") != null) {
                        dialogBody = extras.getString("dialogBody");
                    }
                    String title = null;
                    if (extras.containsKey("title") && extras.getString("title") != null) {
                        title = extras.getString("title");
                    }
                    String body = null;
                    if (extras.containsKey("body") && extras.getString("body") != null) {
                        body = extras.getString("body");
                    }
                    switch (redirect) {
                        case 0:
                            if (challengeID != 0) {
                                showChallengeDialog(dialogTitle, dialogBody, redirect, challengeID);
                            } else {
                                showDialog(dialogTitle, dialogBody, redirect, actionType);
                            }
                            break;

                        case 1:
                            if (challengeID != 0) {
                                showChallengeDialog(dialogTitle, dialogBody, redirect, challengeID);
                            } else {
                                redirectChallengeView(redirect);
                            }
                            break;

                        case 2:
                            // Here redirect 2 goes straight to the challenge view, where the
                            // foreground handler shows a dialog.
                            redirectChallengeView(redirect);
                            break;
                    }
                }
                break;

            case editChallenge:
                if (!IxsanexCache.getInstance().getBusy()) {
                    int challengeID = 0;
                    if (extras.containsKey("challengeID")) {
                        challengeID = Integer.parseInt(extras.getString("challengeID"));
                    }
                    if (challengeID != 0) {
                        showChallengeDialog(extras.getString("dialogTitle"), extras.getString("dialogBody"), 1, challengeID);
                    }
                }
                break;

            case suspendUser:
                // convert corporate user to ixsanex user
                if (!IxsanexCache.getInstance().getBusy()) {
                    IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                    handleSuspendUserDataManager.convertCorpUserToIxsanexUser();
                }
                break;

            case unSuspendUser:
                // convert ixsanex user to corporate user
                if (!IxsanexCache.getInstance().getBusy()) {
                    IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                    handleSuspendUserDataManager.convertIxsanexUserToCorpUser();
                }
                break;

            case onboardingUserHls:
                // The background handler clears the saved payload for HLS actions, so they are not
                // replayed on the next resume.
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser().getUserID());
                if (extras.containsKey("dialogTitle")) {
                    String title = extras.getString("dialogTitle");
                    String body = extras.getString("dialogBody");
                    String redirectBody = "redirect dialog: " + title + ", " + body;
                    Logger.info(HomeMemberController.class, redirectBody);
                    showHLSDialog(title, body);
                }
                break;

            case weeklyScoreHls:
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser().getUserID());
                if (extras.containsKey("dialogTitle")) {
                    String title = extras.getString("dialogTitle");
                    String body = extras.getString("dialogBody");
                    String redirectBody = "redirect dialog: " + title + ", " + body;
                    Logger.info(HomeMemberController.class, redirectBody);
                    showHLSScoreDialog(title, body, true);
                }
                break;

            case monthlyScoreHls:
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                userDataManager.doGetProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser().getUserID());
                if (extras.containsKey("dialogTitle")) {
                    String title = extras.getString("dialogTitle");
                    String body = extras.getString("dialogBody");
                    String redirectBody = "redirect dialog: " + title + ", " + body;
                    Logger.info(HomeMemberController.class, redirectBody);
                    showHLSScoreDialog(title, body, false);
                }
                break;
        }
    }

    /**
     * Takes the candidate announcements from the DAO and keeps the texts that are inside their
     * active window and not marked as no longer shown; the count is only logged.
     */
    private ArrayList<String> getAnnouncementsToDisplay() {
        List<AnnouncementData> announcementData = announcementDAO.getAnnouncementDataToShow();
        ArrayList<String> announcementArray = filterAnnouncements(announcementData);
        int sizeAnn = announcementArray.size();
        String annSizeTxt = "Announcements to display: " + sizeAnn;
        Logger.info(HomeMemberController.class, annSizeTxt);
        return announcementArray;
    }

    /**
     * Start and end dates are epoch milliseconds stored as strings and parsed with Long.parseLong,
     * so a non-numeric value throws NumberFormatException. The window includes both ends. Example:
     * start 1000 and end 5000 keep an announcement at now 1000, 3000 or 5000, but not at 999 or
     * 5001. Only records whose noMoreShown is 0 contribute their text.
     */
    private ArrayList<String> filterAnnouncements(List<AnnouncementData> data) {
        ArrayList<String> validRecords = new ArrayList<>();
        for (AnnouncementData announcementData : data) {
            Calendar now = Calendar.getInstance();
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(Long.parseLong(announcementData.getActiveStartDate()));
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(Long.parseLong(announcementData.getActiveEndDate()));
            if (!(now.before(calendarStart) && !now.equals(calendarStart)) &&
                    (now.before(calendarEnd) || now.equals(calendarEnd))) {
                String localID = announcementData.getLocalID();
                String tempTxt = "Is announcement valid to show: " + localID;
                Logger.info(HomeMemberController.class, tempTxt);
                if (announcementData.getNoMoreShown() == 0) validRecords.add(announcementData.getAnnouncement());
            }
        }
        return validRecords;
    }

    /**
     * From here on the public methods are empty hooks: the flows above call them, and a UI
     * subclass overrides them to draw dialogs, pages and views; without an override each call does
     * nothing.
     */
    public void doReloadView(){ }

    public void doSwitchMenu(HomeMemberActivity.MenuType menuType) { }

    public void doReloadHLSView() { }

    public void loadDevicePage() { }

    public void requestPermission(){ }

    public void showTimezoneDialog() { }

    public void showAnnouncements(ArrayList<String> announcementArray) { }

    public void showUnpairRequest(ManualUser requester, UnpairRequest unpairRequest, int notificationId) { }

    public void showScaleUnpaired(ErrorInfo errorInfo, String action) { }

    public void showDialog(String title, String body, int redirect, ActionType actionType) { }

    public void redirectChallengeView(int redirect) { }

    public void showHLSDialog(String title, String body) { }

    public void showHLSScoreDialog(String title, String body, Boolean isWeekly) { }

    public void showCryptoDialog(String title, String body) { }

    public void showOpenURLDialog(String url, String title, String description, String action, String cancel) { }

    public void showChallengeDialog(String title, String body, int type, int challengeID) { }

    public void showErrorDialog(ErrorInfo errorInfo, String action, String cancel) { }

    public void doOpenBrowser(String url) { }

    /**
     * Called by every manager on a session-expired code; with no override the expiry has no
     * effect.
     */
    public void onAuthenticationFailed() { }

    public void doShowMessagePrompt() { }

    public void doReloadProfileViewForUnsuspendUser() { }

    /**
     * Both indicator overrides are empty, so the hide call at the start of syncAllDataToServer has
     * effect only when a subclass overrides it.
     */
    @Override
    public void showLoadingIndicator() { }

    @Override
    public void hideLoadingIndicator() { }

    /**
     * Runs the heart-rate DAO reads in AsyncTask's background thread and uploads one batch: rows
     * grouped by rest-HR ID first, and rows grouped by workout ID only when none of the former
     * remain. Assigning heartRateDatas here is what lets onUpdateHRDataSuccess mark that batch
     * synced and start the next task.
     */
    private class BatchUploadToServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Logger.info(HomeMemberController.class, "doInBackground: --------< update >------");
            heartRateDatas = heartRateDAO.getListHeartRateByRestHRID();
            if (heartRateDatas != null && heartRateDatas.size() > 0) {
                int listSizeDesc = heartRateDatas.size();
                Logger.info(HomeMemberController.class, "Syncing... HR size: " + listSizeDesc);
                fitnessManager.doUpdateHRData(IxsanexCache.getInstance().getSessionToken(), heartRateDatas);
            } else {
                heartRateDatas = heartRateDAO.getListHeartRateByWorkoutID();
                if (heartRateDatas != null && heartRateDatas.size() > 0) {
                    int listSizeDesc = heartRateDatas.size();
                    Logger.info(HomeMemberController.class, "Syncing..., HR size: " + listSizeDesc);
                    fitnessManager.doUpdateHRData(IxsanexCache.getInstance().getSessionToken(), heartRateDatas);
                }
            }

            return null;
        }
    }
}
