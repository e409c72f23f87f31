/*
 * Turns tracker data (fitness, sleep, heart rate, workouts, VO2 max, intensity minutes, BGM) and
 * per-stream last-sync dates into GeneralRequest objects, serializes each to JSON with GsonHelper
 * and sends it through the inherited ServerManager send methods. Most calls use doServerRequest,
 * while the larger uploads go through doServerRequestLong. Replies come back through
 * onRequestSuccess, which parses its content string back into a GeneralRequest and routes on the
 * stored Action to one hook per action. onRequestFailure sends every failure to a single hook. All
 * hooks are empty here, so any reaction to a reply has to be supplied by overriding them.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.SyncDate;
import ixsanex.app.base.model.enummodel.LastSyncDate;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.AllDayHRData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FilteredHR;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.RequestBody;

/**
 * Holds no state of its own beyond what ServerManager keeps for the requestId, so each request is
 * built fresh from method arguments or from IxsanexCache and GeneralUtil.
 */
public class FitnessManager extends ServerManager {

    /**
     * Protected, so instances come from this package or from subclasses that override the empty
     * result hooks; requestId is handed straight to ServerManager.
     */
    protected FitnessManager(String requestId) {
        super(requestId);
    }

    /**
     * Uploads raw fitness entries under the updateFitnessData action with the caller's token,
     * using the normal-timeout path.
     */
    public void doUpdateFitnessData(String sessionToken, List<FitnessData> fitnessDatas) {
        Logger.info(AuthenticationManager.class, "doUpdateFitnessData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateFitnessData);
        request.setSessionToken(sessionToken);
        request.setFitnessDataSyncs(fitnessDatas);
        doServerRequest(request);
    }

    /**
     * Sends one SyncDate per tracker stream in a single request. The token comes from IxsanexCache
     * rather than a parameter, so a user must be logged in and cached, and getIxsanexUser() must not
     * be null when the timezone is read.
     */
    public void doUpdateTrackerLastSyncDate(){

        Logger.info(FitnessManager.class, "doUpdateTrackerLastSyncDate: ----- save syncDate to server -----");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateLastSyncDate);
        request.setSessionToken(IxsanexCache.getInstance().getSessionToken());

        // Gets exactly eight entries, one per LastSyncDate type, each added whether or not the
        // stored value is empty, so the server always receives the full set in a fixed order.
        List<SyncDate> syncDates = new ArrayList<SyncDate>();

        // fitness sync date
        String sStepSyncTime = GeneralUtil.getFitnessLastSync();
        SyncDate stepSyncDate = new SyncDate();
        stepSyncDate.setType(LastSyncDate.FitnessLastSync);
        stepSyncDate.setSyncDate(sStepSyncTime);
        syncDates.add(stepSyncDate);

        String sSleepSyncTime = GeneralUtil.getLastSleepSyncDate();
        SyncDate sleepSyncDate = new SyncDate();
        sleepSyncDate.setType(LastSyncDate.SleepLastSync);
        sleepSyncDate.setSyncDate(sSleepSyncTime);
        syncDates.add(sleepSyncDate);

        // The workout stamp is kept as a long, unlike the other streams, so it is sent as its
        // decimal string form rather than a formatted date.
        String sWorkoutSyncTime = Long.toString(GeneralUtil.getWorkoutLastSyncTime());
        SyncDate workoutSyncDate = new SyncDate();
        workoutSyncDate.setType(LastSyncDate.WorkoutLastSync);
        workoutSyncDate.setSyncDate(sWorkoutSyncTime);
        syncDates.add(workoutSyncDate);

        Logger.info(FitnessManager.class, "lastsync - doUpdateTrackerLastSyncDate: workout last sync : " + sWorkoutSyncTime);

        // The heart-rate stamp is epoch milliseconds and is turned into a compact date string
        // below, so it is the only entry formatted here rather than read ready-made.
        long lastHeartRateRecordTime = GeneralUtil.getHeartRateLastRecordTime();
        // yyMMddHHmm gives ten digits (two each for year, month, day, hour and minute), so seconds
        // are dropped. Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH);
        // The formatter's zone decides the output. The user's zone ID from the cache is used so
        // the stamp matches the user's clock, and java.util.TimeZone falls back to GMT for an ID
        // it does not recognise.
        sdf.setTimeZone(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
        // The calendar only carries the instant to sdf. If the stored time is 0, the output is the
        // epoch instant rendered in the user's zone.
        Calendar finalCalendar = Calendar.getInstance(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone()));
        finalCalendar.setTimeInMillis(lastHeartRateRecordTime);
        String hrSyncTimeString = sdf.format(finalCalendar.getTime());

        SyncDate heartRateSyncDate = new SyncDate();
        heartRateSyncDate.setType(LastSyncDate.HRLastSync);
        heartRateSyncDate.setSyncDate(hrSyncTimeString);
        syncDates.add(heartRateSyncDate);

        String sAllDaySyncTime = GeneralUtil.getAllDayLastSync();
        SyncDate allDaySyncDate = new SyncDate();
        allDaySyncDate.setType(LastSyncDate.AllDayHRLastSync);
        allDaySyncDate.setSyncDate(sAllDaySyncTime);
        syncDates.add(allDaySyncDate);

        String sActivitySyncTime = GeneralUtil.getActivityLastSyncTime();
        SyncDate activitySyncDate = new SyncDate();
        activitySyncDate.setType(LastSyncDate.ActivityLastSync);
        activitySyncDate.setSyncDate(sActivitySyncTime);
        syncDates.add(activitySyncDate);

        String sHRGloSyncTime = GeneralUtil.getHeartRateGloLastSync();
        SyncDate hrGloSyncDate = new SyncDate();
        hrGloSyncDate.setType(LastSyncDate.HRGloLastSync);
        hrGloSyncDate.setSyncDate(sHRGloSyncTime);
        syncDates.add(hrGloSyncDate);

        String sSleepGloSyncTime = GeneralUtil.getSleepGloLastSync();
        SyncDate sleepGloSyncDate = new SyncDate();
        sleepGloSyncDate.setType(LastSyncDate.SleepGloLastSync);
        sleepGloSyncDate.setSyncDate(sSleepGloSyncTime);
        syncDates.add(sleepGloSyncDate);

        // All eight SyncDate entries travel in one updateLastSyncDate request, answered through
        // onUpdateLastSyncSuccess.
        request.setTrackerLastSyncDate(syncDates);
        doServerRequest(request);
    }

    /**
     * Sets no session token, unlike every other request built here, and routes its reply to
     * onBulkRequestSuccess.
     */
    public void doGetBulkFitnessData() {
        Logger.info(AuthenticationManager.class, "doGetBulkFitnessData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.doGetBulkFitnessData);
        doServerRequest(request);
    }

    /**
     * The same JSON string is both the first argument and the body. onRequestSuccess and
     * onRequestFailure parse their content argument back into a GeneralRequest, so the Action must
     * survive this serialization for routing to work.
     */
    private void doServerRequest(GeneralRequest request) {
        String requestContent = GsonHelper.getInstance().toJson(request);
        sendRequest(requestContent,
                RequestBody.create(Config.MEDIA_TYPE_JSON, requestContent));

    }

    /**
     * Same as doServerRequest, but passes 60 to sendRequestLongTimeout. It is used by both
     * doUpdateCompleteFitnessData overloads, doUpdateHRData and doUpdateAllDayHRData.
     */
    private void doServerRequestLong(GeneralRequest request){
        String requestContent = GsonHelper.getInstance().toJson(request);
        sendRequestLongTimeout(requestContent, 60,
                RequestBody.create(Config.MEDIA_TYPE_JSON, requestContent));
    }

    /**
     * Sends sleep records under updateSleepPatterns with the caller's token. The reply goes to
     * onUpdateSleepPatternsSuccess.
     */
    public void doUpdateSleepPatterns(String sessionToken, List<SleepData> sleepPatterns) {
        Logger.info(FitnessManager.class, "doUpdateFitnessData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateSleepPatterns);
        request.setSessionToken(sessionToken);
        request.setSleepPatterns(sleepPatterns);
        doServerRequest(request);
    }

    /**
     * Bundles ten lists into one updateCompleteFitnessData request on the long-timeout path. It
     * shares that action with the four-argument overload, so both replies reach
     * onUpdateCompleteFitnessDataSuccess and cannot be told apart there.
     */
    public void doUpdateCompleteFitnessData(String sessionToken,
                                            List<AggHeartRateData> aggHeartRateDataList,
                                            List<RestHRData> aggRestHRDatas,
                                            List<AggWorkoutData> aggWorkoutDatas,
                                            List<WorkoutData> workoutDatas,
                                            List<FilteredHR> filteredHR, List<Vo2MaxData> vo2MaxDataList,
                                            List<AggVo2MaxData> aggVo2MaxDataList,
                                            List<AggIntensityMinsData> aggIntensityMinsDataList,
                                            List<AggBGMData> aggBGMDataList, List<BGMData> bgmDataList) {
        Logger.info(FitnessManager.class, "doUpdateCompleteFitnessData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateCompleteFitnessData);
        request.setSessionToken(sessionToken);
        request.setAggHeartRateDataList(aggHeartRateDataList);
        request.setRestHRList(aggRestHRDatas);
        request.setAggWorkoutDataList(aggWorkoutDatas);
        request.setWorkoutDataList(workoutDatas);
        request.setFilteredHRList(filteredHR);
        request.setVo2MaxDataList(vo2MaxDataList);
        request.setAggVo2MaxDataList(aggVo2MaxDataList);
        request.setAggIntensityMinsDataList(aggIntensityMinsDataList);
        request.setAggBGMDatas(aggBGMDataList);
        request.setBgmDatas(bgmDataList);
        doServerRequestLong(request);
    }

    /**
     * The narrower overload sets only the raw heart-rate, workout and resting-HR lists and leaves
     * the aggregate, VO2 max, intensity and BGM fields unset.
     */
    public void doUpdateCompleteFitnessData(String sessionToken, List<HeartRateData> heartRateDatas,
                                            List<WorkoutData> workoutDatas, List<RestHRData> restHRDatas) {
        Logger.info(AuthenticationManager.class, "doUpdateCompleteFitnessData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateCompleteFitnessData);
        request.setSessionToken(sessionToken);
        request.setHeartRateDataList(heartRateDatas);
        request.setWorkoutDataList(workoutDatas);
        request.setRestHRList(restHRDatas);
        doServerRequestLong(request);
    }

    /**
     * Sends raw heart-rate records on the long-timeout path. The reply goes to
     * onUpdateHRDataSuccess.
     */
    public void doUpdateHRData(String sessionToken, List<HeartRateData> heartRateActivitySyncs) {
        Logger.info(AuthenticationManager.class, "doUpdateHRData Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateHRData);
        request.setSessionToken(sessionToken);
        request.setHeartRateDataList(heartRateActivitySyncs);
        doServerRequestLong(request);
    }

    /**
     * All-day heart-rate records use their own action and also the long-timeout path. The reply
     * goes to onUpdateAllDayHRSuccess.
     */
    public void doUpdateAllDayHRData(String sessionToken, List<AllDayHRData> allDayHRActivitySyncs) {
        Logger.info(AuthenticationManager.class, "doUpdateAllDayHRData Method running");

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateAllDayHRData);
        request.setSessionToken(sessionToken);
        request.setAllDayHRDataList(allDayHRActivitySyncs);
        doServerRequestLong(request);
    }

    /**
     * Aggregated heart-rate data alone goes on the normal-timeout path, unlike the complete upload
     * that also carries it.
     */
    public void doUpdateAggHeartRateData(String sessionToken, List<AggHeartRateData> aggHeartRateDatas) {
        Logger.info(AuthenticationManager.class, "doUpdateAggHeartRateData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateAggHeartRateData);
        request.setSessionToken(sessionToken);
        request.setAggHeartRateDataList(aggHeartRateDatas);
        doServerRequest(request);
    }

    /**
     * Aggregated workout data alone, normal timeout. The reply goes to
     * onUpdateAggWorkoutDataSuccess.
     */
    public void doUpdateAggWorkoutData(String sessionToken, List<AggWorkoutData> aggWorkoutDatas) {
        Logger.info(AuthenticationManager.class, "doUpdateAggWorkoutData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.updateAggWorkoutData);
        request.setSessionToken(sessionToken);
        request.setAggWorkoutDataList(aggWorkoutDatas);
        doServerRequest(request);
    }

    /**
     * Raw and aggregated workout lists go together in one deleteWorkoutData request, so the server
     * gets both views of the deletion at once.
     */
    public void doDeleteWorkoutData(String sessionToken, List<WorkoutData> workoutDatas, List<AggWorkoutData> aggWorkoutDatas) {
        Logger.info(AuthenticationManager.class, "doDeleteWorkoutData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.deleteWorkoutData);
        request.setSessionToken(sessionToken);
        request.setWorkoutDataList(workoutDatas);
        request.setAggWorkoutDataList(aggWorkoutDatas);
        doServerRequest(request);
    }

    /**
     * The sleep deletion also carries fitness entries through the same setter doUpdateFitnessData
     * uses, under the deleteSleepPatterns action.
     */
    public void doDeleteSleepData(String sessionToken, List<SleepData> sleepPatterns, List<FitnessData> fitnessDatas) {
        Logger.info(AuthenticationManager.class, "doDeleteSleepData Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.deleteSleepPatterns);
        request.setSessionToken(sessionToken);
        request.setSleepPatterns(sleepPatterns);
        request.setFitnessDataSyncs(fitnessDatas);
        doServerRequest(request);
    }

    /**
     * Routing uses only the action recovered from the request JSON, never the response body. Each
     * of the eleven actions this class sends has a branch, and an action without one is dropped
     * silently, so a new request type needs a new branch here.
     */
    @Override
    public void onRequestSuccess(String content, GeneralResponse response) {
        // The content string is parsed back into a GeneralRequest, so it is expected to hold the
        // JSON that doServerRequest or doServerRequestLong sent.
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(content, GeneralRequest.class);
        GeneralRequest.Action action = request.getAction();

        if(action == GeneralRequest.Action.updateFitnessData) {
            onUpdateFitnessDataSuccess(response);
        } else if(action == GeneralRequest.Action.updateSleepPatterns) {
            onUpdateSleepPatternsSuccess(response);
        } else if(action == GeneralRequest.Action.updateCompleteFitnessData) {
            onUpdateCompleteFitnessDataSuccess(response);
        } else if(action == GeneralRequest.Action.updateAggHeartRateData) {
            onUpdateAggHeartRateDataSuccess(response);
        } else if(action == GeneralRequest.Action.updateAggWorkoutData) {
            onUpdateAggWorkoutDataSuccess(response);
        } else if(action == GeneralRequest.Action.deleteWorkoutData) {
            onDeleteWorkoutDataSuccess(response);
        } else if(action == GeneralRequest.Action.deleteSleepPatterns) {
            onDeleteSleepDataSuccess(response);
        } else if(action == GeneralRequest.Action.doGetBulkFitnessData) {
            onBulkRequestSuccess(response);
        } else if(action == GeneralRequest.Action.updateHRData) {
            onUpdateHRDataSuccess(response);
        } else if(action == GeneralRequest.Action.updateLastSyncDate) {
            onUpdateLastSyncSuccess(response);
        } else if(action == GeneralRequest.Action.updateAllDayHRData) {
            onUpdateAllDayHRSuccess(response);
        }
    }

    @Override
    public void onRequestFailure(String content, ErrorInfo error) {
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(content, GeneralRequest.class);
        // Every failure, whatever its action, goes to one hook together with the app's R.string.ok
        // text read from MainApplication resources.
        String message = MainApplication.getInstance().getResources().getString(R.string.ok);
        onServerRequestFailed(error, message);
    }

    /**
     * This hook and those below do nothing here. A caller that needs to react to a reply has to
     * override the one matching its action.
     */
    public void onUpdateAllDayHRSuccess(GeneralResponse response) {

    }

    public void onUpdateLastSyncSuccess(GeneralResponse response) {

    }

    public void onUpdateFitnessDataSuccess(GeneralResponse response) {

    }

    public void onUpdateSleepPatternsSuccess(GeneralResponse response) {

    }

    public void onUpdateCompleteFitnessDataSuccess(GeneralResponse response) {

    }

    public void onUpdateHRDataSuccess(GeneralResponse response) {

    }

    public void onUpdateAggHeartRateDataSuccess(GeneralResponse response) {

    }

    public void onUpdateAggWorkoutDataSuccess(GeneralResponse response) {

    }

    public void onDeleteWorkoutDataSuccess(GeneralResponse response) {

    }

    public void onDeleteSleepDataSuccess(GeneralResponse response) {

    }

    public void onBulkRequestSuccess(GeneralResponse response) {

    }

    /**
     * The single failure hook gets the ErrorInfo plus the resource message built in
     * onRequestFailure. It does not learn which action failed.
     */
    public void onServerRequestFailed(ErrorInfo error, String message) {

    }
}
