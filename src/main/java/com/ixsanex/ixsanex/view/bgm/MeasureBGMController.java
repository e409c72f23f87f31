/*
 * Runs one blood-glucose reading from a Bluetooth tracker: measureBGM collects PPG sample packets
 * on a background thread, and stopMeasureBGM either abandons the run or hands the samples to
 * processBGMData. processBGMData joins the packets into one sample list, registers or updates the
 * user's profile with the glucose SDK, and then asks the SDK for a prediction. storeBGMData and
 * updateAggBGMData save the result locally, send it back to the tracker and sync it to the server
 * through FitnessManager. State passes between calls through the bgmData, ppgDataList and
 * isReceived fields, so measureBGM must run before stopMeasureBGM. Results, dialogs and the timer
 * go through public hook methods whose bodies are empty here.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.BGMConfigManager;
import ixsanex.app.base.server.FitnessManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.RealtimeBLEDataListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.KeyStoreHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sg.drasanor.bgmsdk.BGM;
import sg.drasanor.bgmsdk.BGMManager;
import sg.drasanor.bgmsdk.BGMStatus;
import sg.drasanor.bgmsdk.Credentials;
import sg.drasanor.bgmsdk.Environment;
import sg.drasanor.bgmsdk.Gender;
import sg.drasanor.bgmsdk.Response;
import sg.drasanor.bgmsdk.models.BGMResponse;
import sg.drasanor.bgmsdk.models.Measurement;
import sg.drasanor.bgmsdk.models.User;

/**
 * Screen reactions go through the empty public hooks at the end of the class, so a caller that
 * needs them overrides those methods.
 */
public class MeasureBGMController {

    private FragmentActivity context;
    /**
     * The reading in progress. measureBGM sets it and stamps its start, and processBGMData,
     * updateAggBGMData and the SDK callbacks read and change it later.
     */
    private BGMData bgmData;
    private GloTrackerBluetoothManager bluetoothManager;
    private FitnessManager fitnessManager;
    private BGMConfigManager bgmConfigManager;
    /**
     * Becomes true on the first valid packet and is never reset in this class. stopMeasureBGM's
     * force-close path uses it to choose between the failure dialog and closeFragment.
     */
    private boolean isReceived;
    /**
     * One entry per received packet, in arrival order. Each measureBGM run replaces it with a new
     * list.
     */
    private List<BluetoothData.PPGData> ppgDataList;
    private ProfileMainController profileMainController;
    /**
     * Set only by the SDK initialisation callback, and set back to null if initialisation fails.
     */
    private BGM bgm;
    private BGMDataDAO bgmDataDAO;
    private AggBGMDataDAO aggBGMDataDAO;
    private KeyStoreHelper keyStoreHelper;


    /**
     * Unlike the two-argument constructor, this one does not initialise the SDK, so bgm stays
     * null.
     */
    public MeasureBGMController(FragmentActivity context) {
        this.context = context;
        this.bgmDataDAO = new BGMDataDAO();
        this.aggBGMDataDAO = new AggBGMDataDAO();
        this.keyStoreHelper = new KeyStoreHelper(context);
        initManager();
        initBluetoothManager();
        initProfileMainController();
    }

    /**
     * initManager has to run before initBGMSDK because getCredentials reads the app ID and
     * signature from bgmConfigManager.
     */
    public MeasureBGMController(FragmentActivity context, boolean isStartForeground) {
        this.context = context;
        this.bgmDataDAO = new BGMDataDAO();
        this.aggBGMDataDAO = new AggBGMDataDAO();
        this.keyStoreHelper = new KeyStoreHelper(context);
        initManager();
        initBGMSDK();
        initBluetoothManager();
        initProfileMainController();
    }

    private void initManager() {
        // In this class it is used only as the source of the app ID and signature that
        // getCredentials stores on first use.
        bgmConfigManager = new BGMConfigManager("https://live.vendor.example/api") {

        };

        fitnessManager = new FitnessManager("https://live.vendor.example/api") {

            // A success code marks the local aggregate and raw BGM records as synced. A
            // session-expired code goes to onAuthenticationFailed, and a missing response or
            // status shows the generic server-failure dialog. Any other code does nothing.
            @Override
            public void onUpdateCompleteFitnessDataSuccess(GeneralResponse response) {
                super.onUpdateCompleteFitnessDataSuccess(response);
                if (response != null && response.getStatus() != null) {
                    if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        aggBGMDataDAO.updateAllAggBGMDataToSynced();
                        bgmDataDAO.updateAllBGMDataToSynced();
                    } else if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        String title = context.getString(R.string.dialog_session_expired_title);
                        String content = context.getString(R.string.dialog_session_expired_content);
                        onAuthenticationFailed(new ErrorInfo(title, content), context.getString(R.string.ok));
                    }
                } else {
                    String title = context.getString(R.string.dialog_server_request_failed_title);
                    String content =  context.getString(R.string.dialog_server_request_failed_content);
                    showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                }
            }

            // Any failed request to the server shows the same generic server-failure dialog,
            // whatever errorInfo holds.
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String apiCallerName) {
                super.onServerRequestFailed(errorInfo, apiCallerName);
                String title = context.getString(R.string.dialog_server_request_failed_title);
                String content =  context.getString(R.string.dialog_server_request_failed_content);
                showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
            }
        };
    }

    private void initProfileMainController() {
        profileMainController = new ProfileMainController(context, null);
    }

    /**
     * Initialisation is asynchronous, so bgm stays unset until onSuccess runs. On failure bgm is
     * set to null and the measure-failed dialog is shown.
     */
    private void initBGMSDK() {
        BGMManager.initialize(context, getCredentials(), Environment.PROD,
                new Response<BGM>() {
                    @Override
                    public void onSuccess(BGM mBGM) {
                        Logger.info(MeasureBGMController.class, "bgm init success");
                        bgm = mBGM;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger.info(MeasureBGMController.class, "bgm init fail");
                        bgm = null;
                        String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                        String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                        showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                    }
                });
    }

    /**
     * On first use it copies the app ID and signature from the config manager into the keystore,
     * so later calls read only from the keystore. Any exception is logged and swallowed, and
     * Credentials are still built from whatever values were read.
     */
    private Credentials getCredentials() {
        String appID = "";
        String appSign = "";
        try {
            if(!IxsanexPreferenceManager.getInstance().isCredentialsSaved()) {
                keyStoreHelper.saveAppID(bgmConfigManager.getAppID());
                keyStoreHelper.saveAppSign(bgmConfigManager.getAppSignature());
                // The flag is set only after both saves return. If either save throws, the flag
                // stays unset and the next call tries the copy again.
                IxsanexPreferenceManager.getInstance().setCredentialsSaveEnabled(true);
            }
            appID = keyStoreHelper.getLastStoredAppID();
            appSign = keyStoreHelper.getLastStoredAppSign();
        } catch (Exception ignored) {
            Logger.info(MeasureBGMController.class, "get bgm credentials Exception");
        }
        return new Credentials(appID, appSign);
    }

    private void initBluetoothManager() {
        // The cast expects the cached manager to be a GloTrackerBluetoothManager, and throws
        // ClassCastException if it is not.
        bluetoothManager = (GloTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    /**
     * A return of 0 from isBluetoothSupported is the usable state. Any other value triggers the
     * Bluetooth-off hook and then the failure dialog. The read is started on a new thread, so the
     * caller returns straight away.
     */
    public void measureBGM(BGMData bgmData) {
        this.bgmData = bgmData;
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // processBGMData parses this stamp back with the same pattern, so the two
                    // patterns must stay the same.
                    String startDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
                    bgmData.setStartDate(startDate);
                    // A fresh list for each run keeps samples from an earlier run out of this one.
                    ppgDataList = new ArrayList<>();
                    bluetoothManager.readBGM(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), new RealtimeBLEDataListener() {
                        @Override
                        public void onDataReceived(BluetoothData data) {
                            // A valid packet sets isReceived and is appended to the list. A packet
                            // carrying an error only shows the failure dialog and does not stop
                            // the read.
                            if (data != null && data.getErrorInfo() == null) {
                                if(!isReceived) {
                                    isReceived = true;
                                }
                                // The size is checked before the add, so startTimer fires only for
                                // the first packet of a run.
                                if (ppgDataList.size() == 0) {
                                    startTimer();
                                }
                                ppgDataList.add(data.getPpgData());
                            } else {
                                String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                                String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                                showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                            }
                        }

                        @Override
                        public void onError() {
                            String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                            String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                            showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            final String title;
                            final String content;
                            if (Integer.parseInt(errorInfo.getStatus()) == 111) {
                                //Invalid Mode error
                                title = context.getString(R.string.dialog_measure_bgm_invalid_mode_title);
                                content = context.getString(R.string.dialog_measure_bgm_invalid_mode_content);
                            } else {
                                title = context.getString(R.string.dialog_measure_bgm_failed_title);
                                content = context.getString(R.string.dialog_measure_bgm_failed_content);
                            }
                            showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                        }
                    });
                }
            }).start();
        } else {
            showBluetoothOffDialog();
            String title = context.getString(R.string.dialog_measure_bgm_failed_title);
            String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
            showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
        }
    }

    /**
     * Clears the app-resume flag, then sends the progress value to the tracker. It returns true
     * when Bluetooth is usable and the tracker's reply is null or carries no error. It returns
     * false when Bluetooth is not usable or the reply has an error.
     */
    public boolean setBGMPercentage(int progress) {
        IxsanexCache.getInstance().setAppResume(false);
        boolean result = false;
        int bluetoothStatus = bluetoothManager.isBluetoothSupported();
        Logger.info(MeasureBGMController.class, "Bluetooth supported: " + bluetoothStatus);
        if (bluetoothStatus == 0) {
            BluetoothData data = bluetoothManager.setBGMPercent(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), progress);
            if (data == null || data.getErrorInfo() == null) result = true;
        }
        return result;
    }

    /**
     * The stop command is sent on a new thread and leads to one of four outcomes. A force close
     * clears the tracker's result and disconnects. A normal stop with samples processes them. A
     * normal stop without samples clears the result, disconnects and reports failure. A failed
     * stop disconnects and reports failure without clearing the result.
     */
    public void stopMeasureBGM(boolean isAppForceClose, IxsanexUser ixsanexUser) {
        if (bluetoothManager.isBluetoothSupported() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothData data = bluetoothManager.stopBGM(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    if (data != null && data.getErrorInfo() == null) {
                        if (isAppForceClose) {
                            // Sending null clears the tracker's result, because no reading will be
                            // stored for this run.
                            bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), null);
                            disconnect();
                            if (!isReceived) {
                                String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                                String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                                showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                            } else {
                                closeFragment();
                            }
                        } else if (ppgDataList != null && ppgDataList.size() > 0) {
                            // The given user is cached first because processBGMData,
                            // registerBGMUser and updateBGMUser read the profile from the cache,
                            // not from a parameter.
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            processBGMData();
                        } else {
                            bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), null);
                            disconnect();
                            String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                            String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                            showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                        }
                    } else {
                        disconnect();
                        String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                        String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                        showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                    }
                }
            }).start();
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * Joins the packets, stamps the end time, turns the stored start stamp back into a Date, marks
     * the reading unsynced, and then registers or updates the SDK profile. The prediction step
     * follows only from that profile call's success callback.
     */
    private void processBGMData() {
        int dataSize = ppgDataList.size();
        Logger.info(MeasureBGMController.class, "ppgdatalist size: " + dataSize);
        String ppgdata = new Gson().toJson(ppgDataList);
        Logger.info(MeasureBGMController.class, "ppgdata: " + ppgdata);

        List<Integer> ppgraw = new ArrayList<>();
        int pos = 0;
        // pos always equals the current size of ppgraw, so each addAll is an append. For example,
        // packets [5,6] and [7] give [5,6,7].
        for (int i = 0; i < ppgDataList.size(); i++) {
            ppgraw.addAll(pos, ppgDataList.get(i).ppg);
            pos += ppgDataList.get(i).ppg.size();
        }
        int rawSize = ppgraw.size();
        Logger.info(MeasureBGMController.class, "ppgraw size: " + rawSize);
        String rawdata = new Gson().toJson(ppgraw);
        Logger.info(MeasureBGMController.class, "ppgraw: " + rawdata);

        // A single Calendar is reused: the end values are read first, and only then does setTime
        // move it to the start. Reading the end after setTime would return the start time.
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        String endDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
        bgmData.setEndDate(endDate);
        long endTimestamp = calendar.getTimeInMillis();
        Logger.info(MeasureBGMController.class, "end timestamp: " + endTimestamp);

        Date startDate = GeneralUtil.getParsedDate(bgmData.getStartDate(), "yyyy-MM-dd'T'HH:mm:ssZ");
        calendar.setTime(startDate);
        long startTimestamp = calendar.getTimeInMillis();
        Logger.info(MeasureBGMController.class, "start timestamp: " + startTimestamp);
        String hardwareModel = IxsanexCache.getInstance().getCurrentTracker().getProductCode();
        Logger.info(MeasureBGMController.class, "hardware model: " + hardwareModel);

        bgmData.setSynched(0);
        // The duration is a fixed value, not computed from the start and end timestamps.
        bgmData.setDuration(240);

        String dataBGM = String.valueOf(IxsanexCache.getInstance().getIxsanexUser().getBgmProfileID());
        Logger.info(MeasureBGMController.class, "check bgprofileID: " + dataBGM);
        // A null or zero profile ID means the user has no SDK profile yet, so a new one is
        // registered. Any other ID is updated in place.
        if (IxsanexCache.getInstance().getIxsanexUser().getBgmProfileID() == null || IxsanexCache.getInstance().getIxsanexUser().getBgmProfileID() == 0) {
            registerBGMUser(startDate, currentDate, bgmData, ppgraw, hardwareModel);
        } else {
            updateBGMUser(startDate, currentDate, bgmData, ppgraw, hardwareModel);
        }
    }

    /**
     * Builds the SDK user from the cached profile. A gender of "F" in any case maps to female, and
     * any other value maps to male. On success the returned ID is saved to the cached user and
     * pushed to the server profile before prediction. On failure the tracker result is cleared,
     * the failure dialog is shown and the device is disconnected.
     */
    private void registerBGMUser(Date startDate, Date endDate, BGMData bgmData, List<Integer> ppgraw, String hardwareModel) {
        User user = new User();
        user.setAge(GeneralUtil.getInstance().getAge());
        user.setHeight(IxsanexCache.getInstance().getIxsanexUser().getHeight());
        user.setWeight((double) IxsanexCache.getInstance().getIxsanexUser().getWeight());
        user.setGender(IxsanexCache.getInstance().getIxsanexUser().getGender().equalsIgnoreCase("F") ? Gender.FEMALE : Gender.MALE);
        user.setHasDiabetes(IxsanexCache.getInstance().getIxsanexUser().getHasDiabeticHistory());

        String userdata = new Gson().toJson(user);
        Logger.info(MeasureBGMController.class, "register BGMUser: " + userdata);

        bgm.registerUser(user, new Response<User>() {
            @Override
            public void onSuccess(User user) {
                int id = user.getId();
                Logger.info(MeasureBGMController.class, "register success: " + id);
                IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                // The ID must reach the cache before getPredictionResults runs, because that
                // method reads the ID from the cache, not from this response.
                ixsanexUser.setBgmProfileID(user.getId());
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                IxsanexPreferenceManager.getInstance().setUpdateProfile(true);
                profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                getPredictionResults(startDate, endDate, bgmData, ppgraw, hardwareModel);
            }

            @Override
            public void onFailure(Exception e) {
                bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), null);
                String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                disconnect();
                String fail = e.getMessage();
                Logger.info(MeasureBGMController.class, "register fail: " + fail);
            }
        });
    }

    /**
     * Sends the same profile fields as registerBGMUser together with the stored ID. Success goes
     * straight to prediction without touching the cached user.
     */
    private void updateBGMUser(Date startDate, Date endDate, BGMData bgmData, List<Integer> ppgraw, String hardwareModel) {
        User user = new User();
        user.setId(IxsanexCache.getInstance().getIxsanexUser().getBgmProfileID());
        user.setAge(GeneralUtil.getInstance().getAge());
        user.setHeight(IxsanexCache.getInstance().getIxsanexUser().getHeight());
        user.setWeight((double) IxsanexCache.getInstance().getIxsanexUser().getWeight());
        user.setGender(IxsanexCache.getInstance().getIxsanexUser().getGender().equalsIgnoreCase("F") ? Gender.FEMALE : Gender.MALE);
        user.setHasDiabetes(IxsanexCache.getInstance().getIxsanexUser().getHasDiabeticHistory());

        String userdata = new Gson().toJson(user);
        Logger.info(MeasureBGMController.class, "update BGMUser: " + userdata);

        bgm.updateUser(user, new Response<User>() {
            @Override
            public void onSuccess(User user) {
                int id = user.getId();
                Logger.info(MeasureBGMController.class, "update success: " + id);
                getPredictionResults(startDate, endDate, bgmData, ppgraw, hardwareModel);
            }

            @Override
            public void onFailure(Exception e) {
                bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), null);
                String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                disconnect();
                String fail = e.getMessage();
                Logger.info(MeasureBGMController.class, "update fail: " + fail);
            }
        });
    }

    /**
     * The measurement carries a user holding only the profile ID, the start and end dates, the
     * joined samples and the tracker's product code. If the response or its status is null,
     * nothing is stored, shown or disconnected.
     */
    private void getPredictionResults(Date startDate, Date endDate, BGMData bgmData, List<Integer> ppgraw, String hardwareModel) {
        User user = new User();
        user.setId(IxsanexCache.getInstance().getIxsanexUser().getBgmProfileID());

        int id = user.getId();
        Logger.info(MeasureBGMController.class, "get Prediction: " + id);

        Measurement measurement = new Measurement(user, startDate, endDate, ppgraw, hardwareModel);
        bgm.predict(measurement, new Response<BGMResponse>() {
            @Override
            public void onSuccess(BGMResponse response) {
                if (response != null && response.getStatus() != null) {
                    String status = String.valueOf(response.getStatus());
                    Logger.info(MeasureBGMController.class, "get prediction success: " + status);
                    // Any SDK status other than HIGH is recorded as NORMAL.
                    if (response.getStatus() != BGMStatus.HIGH) {
                        bgmData.setBgmStatus(BgmStatus.NORMAL);
                    } else {
                        bgmData.setBgmStatus(BgmStatus.HIGH);
                    }

                    storeBGMData(bgmData);
                }
            }

            @Override
            public void onFailure(Exception e) {
                String fail = e.toString();
                Logger.info(MeasureBGMController.class, "get prediction fail: " + fail);
                // On failure the tracker is sent whatever status bgmData already holds, since this
                // run did not set one.
                bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), bgmData.getBgmStatus());
                String title = context.getString(R.string.dialog_measure_bgm_failed_title);
                String content =  context.getString(R.string.dialog_measure_bgm_failed_content);
                showErrorDialog(new ErrorInfo(title, content), context.getString(R.string.ok));
                disconnect();
            }
        });
    }

    /**
     * A non-fasting reading is stored as a single record and synced straight away. A fasting
     * reading feeds a per-day aggregate that keeps one result per day. A day that has no aggregate
     * yet gets one made. When the new result's category matches the day's existing category, it is
     * applied directly. When the categories differ, the choice goes to the overwrite dialog.
     */
    private void storeBGMData(BGMData bgmData) {
        if( bgmData!= null && bgmData.getFasting()) {
            // The first ten characters of the start stamp are its yyyy-MM-dd part, which serves as
            // the day key.
            AggBGMData aggBGMData = aggBGMDataDAO.getAggBGMDataByTimeUnit(TimeUnit.Day, bgmData.getStartDate().substring(0, 10));
            if (aggBGMData != null) {
                boolean isNormal = false;
                // An existing day counts as normal when it has at least one normal reading, and as
                // high otherwise.
                if (aggBGMData.getTotalNormal() > 0) {
                    isNormal = true;
                } else {
                    aggBGMData.getTotalHigh().intValue();
                }

                if (isNormal && bgmData.getBgmStatus() == BgmStatus.NORMAL) {
                    updateAggBGMData(BgmStatus.NORMAL);
                } else if (!isNormal && bgmData.getBgmStatus() == BgmStatus.HIGH) {
                    updateAggBGMData(BgmStatus.HIGH);
                } else {
                    boolean isOverwriteWithNormal = bgmData.getBgmStatus().ordinal() == 0;
                    // Nothing is stored in this branch. Storing waits for whoever handles the
                    // overwrite choice, and they can call the public updateAggBGMData with the
                    // chosen status.
                    showOverwriteDialog(isOverwriteWithNormal, isNormal);
                }
            } else {
                updateAggBGMData(bgmData.getBgmStatus());
            }
        } else {
            // Non-fasting readings skip the daily aggregate, and only the list of unsynced raw
            // records is sent to the server.
            bgmDataDAO.insertBGMData(bgmData);
            bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), bgmData.getBgmStatus());
            List<BGMData> bgmDataList = bgmDataDAO.getSyncBGMData();
            fitnessManager.doUpdateCompleteFitnessData(
                    IxsanexCache.getInstance().getSessionToken(),
                    null, null, null, null,
                    null, null, null, null, null,
                    bgmDataList);
            showResultsScreen(bgmData);
        }
    }

    /**
     * Sets the chosen status on the current reading and sends it to the tracker. It then replaces
     * the day's counts with a single reading of that status, so 1 normal and 0 high for NORMAL.
     * Finally it saves the raw record and the aggregate and sends both unsynced lists to the
     * server.
     */
    public void updateAggBGMData(BgmStatus status) {
        bgmData.setBgmStatus(status);
        bluetoothManager.setBGMResults(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(), bgmData.getBgmStatus());
        AggBGMData aggBGMData = aggBGMDataDAO.getAggBGMDataByTimeUnit(TimeUnit.Day, bgmData.getStartDate().substring(0, 10));
        if (aggBGMData != null) {
            if (status == BgmStatus.NORMAL) {
                // The counts are overwritten rather than incremented, so a day's aggregate always
                // holds exactly one fasting result.
                aggBGMData.setTotalNormal(1);
                aggBGMData.setTotalHigh(0);
            } else {
                aggBGMData.setTotalNormal(0);
                aggBGMData.setTotalHigh(1);
            }
        } else {
            // A new aggregate sets only the count that matches the status. The other count keeps
            // AggBGMData's default.
            aggBGMData = new AggBGMData();
            aggBGMData.setTimeUnit(TimeUnit.Day);
            aggBGMData.setDate(bgmData.getStartDate().substring(0, 10));
            aggBGMData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
            aggBGMData.setSynched(0);
            if(status == BgmStatus.NORMAL) {
                aggBGMData.setTotalNormal(1);
            } else {
                aggBGMData.setTotalHigh(1);
            }
        }
        bgmDataDAO.insertBGMData(bgmData);
        aggBGMDataDAO.processAggBGMData(Arrays.asList(aggBGMData), false);
        List<AggBGMData> aggBGMDataList = aggBGMDataDAO.getSyncAggBGMData();
        List<BGMData> bgmDataList = bgmDataDAO.getSyncBGMData();
        fitnessManager.doUpdateCompleteFitnessData(
                IxsanexCache.getInstance().getSessionToken(),
                null, null, null, null,
                null, null, null, null, aggBGMDataList,
                bgmDataList);
        showResultsScreen(bgmData);
    }

    /**
     * Loads the last stored fasting reading and passes it to the results hook.
     */
    public void showPreviousBGMData() {
        BGMData bgmData = bgmDataDAO.getLastBGMFastingData();
        showResultsScreen(bgmData);
    }

    /**
     * The null check lets this run even if initBluetoothManager was never reached.
     */
    public void disconnect() {
        if (bluetoothManager != null) {
            bluetoothManager.disconnect();
        }
    }

    /**
     * The parameter shadows the field. A null parameter closes the screen, and otherwise the
     * online check routes to the network success or failure hook.
     */
    public void checkNetwork(Context context) {
        if (context != null) {
            if (GeneralUtil.getInstance().isOnline(context)) {
                onNetworkSuccess();
            } else {
                onNetworkFailed();
            }
        } else {
            closeFragment();
        }
    }

    /**
     * Called after a reading is stored and by showPreviousBGMData. Its body is empty here, as are
     * the other hooks below.
     */
    public void showResultsScreen(BGMData bgmData) {

    }

    public void showBluetoothOffDialog() {

    }

    /**
     * Called only when the first valid packet of a run arrives.
     */
    public void startTimer() {

    }

    public void onNetworkSuccess() {

    }

    public void onNetworkFailed() {

    }

    /**
     * The second argument receives the OK button label, not the name of an API caller.
     */
    public void onAuthenticationFailed(ErrorInfo response, String apiCaller) {

    }

    public void closeFragment() {

    }

    /**
     * Every call in this class passes the OK button label as the second argument.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String prefName) {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String prefName, String requestCaller) {

    }

    /**
     * storeBGMData passes the flag derived from the new reading's status first, and whether the
     * day's existing aggregate counts as normal second.
     */
    public void showOverwriteDialog(Boolean isNewValueNormal, Boolean isCurrentValueNormal) {

    }

}
