/*
 * Runs one heart-rate measurement against the connected fitness tracker over Bluetooth, turns the
 * readings into a resting heart rate, stores it locally and sends the unsynced data to the server.
 * measureHR starts a realtime stream on a background thread, and each changed sample goes to
 * refreshHeartRate. stopMeasureHR then ends the stream and hands the returned samples to one of
 * two processHeartRate overloads, chosen by tracker type. Each overload saves a rest-HR record
 * with its samples and either asks about overwriting a different earlier value or calls
 * updateAggHeartRate. updateAggHeartRate saves today's aggregate, pushes everything unsynced to
 * the server and, for Spur trackers only, writes the value back to the device. The isReceived and
 * heartRate fields are shared between the stream callbacks, stopMeasureHR and checkManualStop.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurTrackerBluetoothManager;
import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.RestHeartRateDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.server.FitnessManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.RealtimeBLEDataListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The empty public methods at the end are the UI hooks the flows above call for dialogs, result
 * screens, the timer and closing the screen; neither the class nor they are final, so a subclass
 * or anonymous instance can supply their behavior.
 */
public class MeasureHRController
{
    /**
     * Resolves every dialog title, body and button string used by the flows below.
     */
    private Context context;
    /**
     * Set to true by any error-free realtime sample and cleared only by checkManualStop;
     * stopMeasureHR reads it to tell an interrupted run with readings apart from one without.
     */
    private boolean isReceived;
    /**
     * Last realtime value passed to refreshHeartRate; measureHR resets it to 0, so the first
     * non-zero sample of a run is always reported.
     */
    private int heartRate;
    /**
     * Cast to a tracker-specific subclass by the getters below, matching the current tracker's
     * type.
     */
    private BaseTrackerBluetoothManager bluetoothManager;
    private AggHeartRateDAO aggHeartRateDAO;
    private HeartRateDAO heartRateDAO;
    private RestHeartRateDAO restHeartRateDAO;
    /**
     * Its callbacks are overridden in the constructor, so each server push from updateAggHeartRate
     * ends in that anonymous class.
     */
    private FitnessManager fitnessManager;

    /**
     * The DAOs and the server client are created once per controller, and the Bluetooth manager is
     * fetched once from the shared cache, so a later manager swap in the cache is not seen here.
     */
    public MeasureHRController(Context context)
    {
        this.context = context;
        initBluetoothManager();
        aggHeartRateDAO = new AggHeartRateDAO();
        heartRateDAO = new HeartRateDAO();
        restHeartRateDAO = new RestHeartRateDAO();
        // The anonymous subclass turns the server's reply to updateAggHeartRate's push into local
        // sync bookkeeping or an error hook.
        fitnessManager = new FitnessManager("https://live.tracker-service.example/api")
        {
            @Override
            public void onUpdateCompleteFitnessDataSuccess(GeneralResponse response)
            {
                // The base handling runs first, then the local tables are reconciled below.
                super.onUpdateCompleteFitnessDataSuccess(response);
                // A missing response or status counts as a failed request; any status code other
                // than the two handled cases does nothing.
                if (response != null && response.getStatus() != null)
                {
                    switch (response.getStatus().getCode())
                    {
                        // On success the server may return its own aggregate and rest-HR lists;
                        // when it does they are merged locally, and when it does not every local
                        // row is marked synced.
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                        {
                            if (response.getAggHeartRateDataList() != null)
                            {
                                // The constant 1 is passed through as the shown code has it; the
                                // DAO decides how conflicts are resolved.
                                aggHeartRateDAO.processConflictingAggRestHRData(response.getAggHeartRateDataList(), 1);
                            } else
                            {
                                aggHeartRateDAO.updateAllAggreagateDataToSynced();
                            }

                            // Rest-HR records are reconciled separately from aggregates, and each
                            // list falls back to marking everything synced when the server sends
                            // none.
                            if (response.getRestHRList() != null)
                            {
                                restHeartRateDAO.processRestHRFromServer(response.getRestHRList());
                            } else
                            {
                                restHeartRateDAO.updateAllRestHRDataToSynced();
                            }

                            break;
                        }
                        // An expired session goes to the authentication hook with a single OK
                        // button instead of the generic error dialog.
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        {
                            String title = context.getString(R.string.dialog_session_expired_title);
                            String content = context.getString(R.string.dialog_session_expired_content);
                            onAuthenticationFailed(new ErrorInfo(title,content), context.getString(R.string.ok));
                            break;
                        }
                    }
                } else
                {
                    // The generic server-failure strings are used here, the same ones shown by
                    // onServerRequestFailed.
                    showErrorDialog(new ErrorInfo(
                            context.getString(R.string.dialog_server_request_failed_title),
                            context.getString(R.string.dialog_server_request_failed_content)), context.getString(R.string.ok));
                }
            }

            // The errorInfo from the base class is not shown to the user; the same generic
            // server-failure dialog replaces it.
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String extra)
            {
                super.onServerRequestFailed(errorInfo, extra);
                showErrorDialog(new ErrorInfo(
                        context.getString(R.string.dialog_server_request_failed_title),
                        context.getString(R.string.dialog_server_request_failed_content)), context.getString(R.string.ok));
            }
        };
    }

    /**
     * The manager is declared as Object or a base type in the cache, so it is cast here; the
     * boolean argument goes to the cache unchanged.
     */
    private void initBluetoothManager()
    {
        bluetoothManager =
                (BaseTrackerBluetoothManager) IxsanexCache.getInstance()
                        .getManager(true);
    }

    /**
     * Each of these four getters throws ClassCastException if the cached manager is not that
     * subclass, so each is called only inside the matching instanceof branch on the current
     * tracker.
     */
    private SpurTrackerBluetoothManager getSpurBluetoothMgr()
    {
        return (SpurTrackerBluetoothManager) bluetoothManager;
    }

    private GloTrackerBluetoothManager getGloBluetoothMgr()
    {
        return (GloTrackerBluetoothManager) bluetoothManager;
    }

    private SparkTrackerBluetoothManager getSparkBluetoothMgr()
    {
        return (SparkTrackerBluetoothManager) bluetoothManager;
    }

    private SparkPlusTrackerBluetoothManager getSparkPlusBluetoothMgr()
    {
        return (SparkPlusTrackerBluetoothManager) bluetoothManager;
    }

    /**
     * Returns at once; all Bluetooth work runs on a new thread and results arrive through the
     * listener callbacks, which call the UI hooks from that thread or whatever thread the manager
     * calls back on.
     */
    public void measureHR()
    {
        // Only a result of exactly 0 lets the measurement start; any other value goes to
        // showBluetoothOffDialog and no thread is created.
        if (bluetoothManager.isBluetoothSupported() == 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Resetting here means a repeated reading equal to the last run's value is
                    // still reported once in the new run; isReceived is not reset here.
                    heartRate = 0;
                    // The tracker is looked up again for each branch; if it matches none of the
                    // four types the thread ends without starting a stream and no callback ever
                    // fires.
                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker)
                    {
                        getSpurBluetoothMgr().readRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                new RealtimeBLEDataListener()
                                {
                                    @Override
                                    public void onDataReceived(BluetoothData data)
                                    {
                                        // A sample carrying an ErrorInfo is treated like a failed
                                        // read, and the retry/cancel dialog is shown instead of
                                        // updating the value.
                                        if (data != null && data.getErrorInfo() == null)
                                        {
                                            if (!isReceived)
                                            {
                                                isReceived = true;
                                            }
                                            // Only changes reach refreshHeartRate: samples 70, 70,
                                            // 71 produce refreshHeartRate(70) and
                                            // refreshHeartRate(71). A first sample of 0 equals the
                                            // reset value and is never reported.
                                            if (heartRate != data.getHeartrate())
                                            {
                                                heartRate = data.getHeartrate();
                                                refreshHeartRate(data.getHeartrate());
                                            }
                                        } else
                                        {
                                            // Bad samples use the two-button failure dialog (try
                                            // again / cancel); the stream is not stopped here.
                                            showErrorDialog(new ErrorInfo(
                                                    context.getString(R.string.dialog_measure_hr_failed_title),
                                                    context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                        }
                                    }

                                    // The no-argument error carries no detail, so it always uses
                                    // the generic failure strings with retry and cancel.
                                    @Override
                                    public void onError()
                                    {
                                        showErrorDialog(new ErrorInfo(
                                                context.getString(R.string.dialog_measure_hr_failed_title),
                                                context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                    }

                                    // Status 111 picks the wrong-mode strings, 112 the low-battery
                                    // strings and anything else the generic failure strings, all
                                    // with a single OK button. getStatus must be a numeric string,
                                    // since Integer.parseInt throws NumberFormatException
                                    // otherwise.
                                    @Override
                                    public void onError(ErrorInfo errorInfo)
                                    {
                                        String title;
                                        String content;

                                        if (Integer.parseInt(errorInfo.getStatus()) == 111)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_wrong_mode_title);
                                            content = context.getString(R.string.dialog_measure_hr_wrong_mode_content);
                                        } else if (Integer.parseInt(errorInfo.getStatus()) == 112)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_lowbatt_title);
                                            content = context.getString(R.string.dialog_measure_hr_lowbatt_content);
                                        } else
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_failed_title);
                                            content = context.getString(R.string.dialog_measure_hr_failed_content);
                                        }

                                        showErrorDialog(new ErrorInfo(
                                                title,
                                                content), context.getString(R.string.ok));
                                    }
                                });
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker)
                    {
                        // The Glo stream uses the same listener logic as the Spur branch: same
                        // field updates, same change-only refresh and the same 111/112 status
                        // mapping.
                        getGloBluetoothMgr().readRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                new RealtimeBLEDataListener()
                                {
                                    @Override
                                    public void onDataReceived(BluetoothData data)
                                    {
                                        if (data != null && data.getErrorInfo() == null)
                                        {
                                            if (!isReceived)
                                            {
                                                isReceived = true;
                                            }
                                            if (heartRate != data.getHeartrate())
                                            {
                                                heartRate = data.getHeartrate();
                                                refreshHeartRate(data.getHeartrate());
                                            }
                                        } else
                                        {
                                            showErrorDialog(new ErrorInfo(
                                                    context.getString(R.string.dialog_measure_hr_failed_title),
                                                    context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                        }
                                    }

                                    @Override
                                    public void onError()
                                    {
                                        showErrorDialog(new ErrorInfo(
                                                context.getString(R.string.dialog_measure_hr_failed_title),
                                                context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo)
                                    {
                                        String title;
                                        String content;

                                        if (Integer.parseInt(errorInfo.getStatus()) == 111)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_wrong_mode_title);
                                            content = context.getString(R.string.dialog_measure_hr_wrong_mode_content);
                                        } else if (Integer.parseInt(errorInfo.getStatus()) == 112)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_lowbatt_title);
                                            content = context.getString(R.string.dialog_measure_hr_lowbatt_content);
                                        } else
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_failed_title);
                                            content = context.getString(R.string.dialog_measure_hr_failed_content);
                                        }

                                        showErrorDialog(new ErrorInfo(
                                                title,
                                                content), context.getString(R.string.ok));
                                    }
                                });
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker)
                    {
                        // The Spark branch repeats the Spur listener exactly; only the manager
                        // cast differs.
                        getSparkBluetoothMgr().readRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                new RealtimeBLEDataListener()
                                {
                                    @Override
                                    public void onDataReceived(BluetoothData data)
                                    {
                                        if (data != null && data.getErrorInfo() == null)
                                        {
                                            if (!isReceived)
                                            {
                                                isReceived = true;
                                            }
                                            if (heartRate != data.getHeartrate())
                                            {
                                                heartRate = data.getHeartrate();
                                                refreshHeartRate(data.getHeartrate());
                                            }
                                        } else
                                        {
                                            showErrorDialog(new ErrorInfo(
                                                    context.getString(R.string.dialog_measure_hr_failed_title),
                                                    context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                        }
                                    }

                                    @Override
                                    public void onError()
                                    {
                                        showErrorDialog(new ErrorInfo(
                                                context.getString(R.string.dialog_measure_hr_failed_title),
                                                context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo)
                                    {
                                        String title;
                                        String content;

                                        if (Integer.parseInt(errorInfo.getStatus()) == 111)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_wrong_mode_title);
                                            content = context.getString(R.string.dialog_measure_hr_wrong_mode_content);
                                        } else if (Integer.parseInt(errorInfo.getStatus()) == 112)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_lowbatt_title);
                                            content = context.getString(R.string.dialog_measure_hr_lowbatt_content);
                                        } else
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_failed_title);
                                            content = context.getString(R.string.dialog_measure_hr_failed_content);
                                        }

                                        showErrorDialog(new ErrorInfo(
                                                title,
                                                content), context.getString(R.string.ok));
                                    }
                                });
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker)
                    {
                        // The Spark Plus branch repeats the same listener, so a change to sample
                        // or error handling has to be made in all four copies.
                        getSparkPlusBluetoothMgr().readRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                new RealtimeBLEDataListener()
                                {
                                    @Override
                                    public void onDataReceived(BluetoothData data)
                                    {
                                        if (data != null && data.getErrorInfo() == null)
                                        {
                                            if (!isReceived)
                                            {
                                                isReceived = true;
                                            }
                                            if (heartRate != data.getHeartrate())
                                            {
                                                heartRate = data.getHeartrate();
                                                refreshHeartRate(data.getHeartrate());
                                            }
                                        } else
                                        {
                                            showErrorDialog(new ErrorInfo(
                                                    context.getString(R.string.dialog_measure_hr_failed_title),
                                                    context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                        }
                                    }

                                    @Override
                                    public void onError()
                                    {
                                        showErrorDialog(new ErrorInfo(
                                                context.getString(R.string.dialog_measure_hr_failed_title),
                                                context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo)
                                    {
                                        String title;
                                        String content;

                                        if (Integer.parseInt(errorInfo.getStatus()) == 111)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_wrong_mode_title);
                                            content = context.getString(R.string.dialog_measure_hr_wrong_mode_content);
                                        } else if (Integer.parseInt(errorInfo.getStatus()) == 112)
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_lowbatt_title);
                                            content = context.getString(R.string.dialog_measure_hr_lowbatt_content);
                                        } else
                                        {
                                            title = context.getString(R.string.dialog_measure_hr_failed_title);
                                            content = context.getString(R.string.dialog_measure_hr_failed_content);
                                        }

                                        showErrorDialog(new ErrorInfo(
                                                title,
                                                content), context.getString(R.string.ok));
                                    }
                                });
                    }
                }
            }).start();
        } else
        {
            // The Bluetooth check is made synchronously on the calling thread before any work
            // starts.
            showBluetoothOffDialog();
        }
    }

    /**
     * With isInterrupted true the samples are discarded and the run only ends the connection; with
     * false they are saved and processed. Both paths run on a new thread and call the UI hooks
     * from it.
     */
    public void stopMeasureHR(final boolean isInterrupted)
    {
        if (bluetoothManager.isBluetoothSupported() == 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stays null when the current tracker matches none of the four types, which
                    // sends control to the failure branch below.
                    BluetoothData data = null;

                    if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker)
                    {
                        data = getSpurBluetoothMgr().stopRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker)
                    {
                        data = getGloBluetoothMgr().stopRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker)
                    {
                        data = getSparkBluetoothMgr().stopRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker)
                    {
                        data = getSparkPlusBluetoothMgr().stopRealtimeHR(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                    }

                    // A null result or one carrying an ErrorInfo counts as a failed stop; that
                    // branch disconnects and shows the retry dialog.
                    if (data != null && data.getErrorInfo() == null)
                    {
                        // An interrupted run disconnects first, then shows the retry dialog if no
                        // valid sample ever arrived and otherwise calls closeFragment.
                        if (isInterrupted)
                        {
                            disconnect();
                            if (!isReceived)
                            {
                                showErrorDialog(new ErrorInfo(
                                        context.getString(R.string.dialog_measure_hr_failed_title),
                                        context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                            } else
                            {
                                closeFragment();
                            }
                        } else
                        {
                            // Glo, Spark and Spark Plus send only heart-rate samples and use the
                            // single-list overload; every other tracker reaching this point, which
                            // given the branch above is a Spur, also has its workout list passed.
                            if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker ||
                                    IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker ||
                                    IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker)
                            {
                                processHeartRate(data.getHeartRateDatas());
                            } else
                            {
                                // This path does not disconnect; for a Spur tracker setRestHR
                                // disconnects after writing the value to the device.
                                processHeartRate(data.getHeartRateDatas(), data.getWorkoutDatas());
                            }
                        }
                    } else
                    {
                        disconnect();
                        showErrorDialog(new ErrorInfo(
                                context.getString(R.string.dialog_measure_hr_failed_title),
                                context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
                    }
                }
            }).start();
        } else
        {
            // The same Bluetooth gate as measureHR, checked before any thread starts.
            showBluetoothOffDialog();
        }
    }


    //for Spur
    private void processHeartRate(List<HeartRateData> heartRateDatas, List<WorkoutData> workoutDatas)
    {
        // Both lists must be non-empty; an empty or null workout list fails the whole measurement
        // even when heart-rate samples exist.
        if (heartRateDatas != null && heartRateDatas.size() > 0 && workoutDatas != null && workoutDatas.size() > 0)
        {
            // Seeded with the first sample and lowered to the smallest one in the loop below:
            // samples 72, 65, 70 give a resting rate of 65.
            int restHR = heartRateDatas.get(0).getHeartRate();
            float maxID = heartRateDAO.getMaxHeartRateID();
            // New local IDs continue after the largest stored one: a max of 41.0 rounds to 41, so
            // three samples get IDs 42, 43 and 44.
            int ID = Math.round(maxID) + 1;
            String wodkoutDataLastSyncDate = IxsanexCache.getInstance().getmWorkoutLastSyncDate();
            Logger.info(BaseTrackerSyncController.class, "processHeartRate: workout: " + wodkoutDataLastSyncDate);

            // The cached workout sync date is saved to preferences only when one is present, so an
            // earlier stored date is never overwritten with null.
            if (wodkoutDataLastSyncDate != null)
            {
                IxsanexPreferenceManager.getInstance().setWorkoutLastSyncDate(wodkoutDataLastSyncDate);
            }

            // IDs are given out in list order, and the minimum is taken over every sample with no
            // filter on zero or on time.
            for (HeartRateData data : heartRateDatas)
            {
                data.setLocalID(Integer.toString(ID));
                ID++;

                if (data.getHeartRate() < restHR)
                {
                    restHR = data.getHeartRate();
                }
            }

            WorkoutData workoutData = null;
            if (workoutDatas != null && workoutDatas.size() > 0)
            {
                workoutData = workoutDatas.get(0);
            }

            try
            {
                RestHRData restHRData = new RestHRData();
                Calendar cal = Calendar.getInstance();

                // Without a workout the record starts five minutes before now with a duration of
                // 300; with one it takes the workout's start and duration.
                if (workoutData == null)
                {
                    cal.add(Calendar.MINUTE, -5);
                    restHRData.setDuration(300);
                } else
                {
                    // The workout start date must be a string of epoch milliseconds; a non-numeric
                    // value makes Long.parseLong throw, and the catch below then saves only the
                    // aggregate with no rest-HR record.
                    cal.setTimeInMillis(Long.parseLong(workoutData.getStartDate()));
                    restHRData.setDuration(workoutData.getDuration());
                }

                // The start time is formatted with its zone offset, so stored records keep the
                // phone's offset at measurement time.
                String timeZonedDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
                restHRData.setStartDate(timeZonedDate);


                restHRData.setHeartRate(restHR);
                restHRData.setDeviceUniqueID(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                // Inserting first gives the local ID that links the samples to this record; the
                // false flag is passed unchanged to the DAO.
                int restHRLocalID = restHeartRateDAO
                        .insertMultipleRestHRData(Arrays.asList(restHRData), false);
                restHRData.setLocalID(Integer.toString(restHRLocalID));

                //assign RestHR data local id to heart rate data
                for (HeartRateData data : heartRateDatas)
                {
                    // Each sample is stamped with the parent ID, and the same ID is also passed to
                    // the bulk insert below.
                    data.setRestHRID(restHRLocalID);
                }

                heartRateDAO.insertMultipleHeartRateDataForRHR(heartRateDatas, restHRLocalID);
                Logger.info(MeasureHRController.class, "Resting heart rate: " + restHR + "bpm");
                // The last stored aggregate decides whether the user must confirm replacing an
                // earlier, different value.
                List<AggHeartRateData> lastHrData = aggHeartRateDAO.getLastAddedAggHeartRateData();

                if (lastHrData != null && lastHrData.size() > 0)
                {
                    String lastMeasured = String.valueOf(lastHrData.get(0).getHeartRate());
                    Logger.info(MeasureHRController.class, "Last measured: " + lastMeasured + "bpm");

                    // A differing value shows the overwrite dialog and returns without calling
                    // updateAggHeartRate, so nothing is pushed to the server or written to the
                    // tracker from here.
                    if (restHR != lastHrData.get(0).getHeartRate())
                    {
                        showOverwriteDialog(restHR, lastHrData.get(0).getHeartRate(), restHRData);
                        return;
                    }
                }

                // Reached when there is no previous aggregate or it equals the new value.
                updateAggHeartRate(restHR, restHRData);

            } catch (Exception e)
            {
                // Any exception after the resting rate was computed, including a failed insert,
                // still saves it as the day's aggregate but with no rest-HR record, so a Spur
                // tracker receives the aggregate object instead.
                updateAggHeartRate(restHR, null);
                Logger.info(MeasureHRController.class, "Invalid data...");
            }
        } else
        {
            showErrorDialog(new ErrorInfo(
                    context.getString(R.string.dialog_measure_hr_failed_title),
                    context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
        }
    }

    //for Glo, Spark and Spark Plus
    private void processHeartRate(List<HeartRateData> heartRateDatas)
    {
        // Only samples from the last five minutes count, and the resting rate is the smallest
        // non-zero one among them.
        if (heartRateDatas != null && heartRateDatas.size() > 0)
        {
            // 0 here means no usable sample yet; it stays 0 when no sample falls in the window.
            int filteredHeartRate = 0;
            float maxID = heartRateDAO.getMaxHeartRateID();
            int ID = Math.round(maxID) + 1;
            // The heart-rate sync date is read from the cache and only logged; unlike the Spur
            // overload it is not saved to preferences.
            String wodkoutDataLastSyncDate = IxsanexCache.getInstance().getmHeartRateLastSyncDate();
            Logger.info(BaseTrackerSyncController.class, "processHeartRate: " + wodkoutDataLastSyncDate);
            List<HeartRateData> validHeartRates = new ArrayList<>();

            try
            {
                // The window is from five minutes ago up to the moment this line runs, computed
                // once before the loop.
                Calendar startTime = Calendar.getInstance();
                startTime.add(Calendar.MINUTE, -5);
                Calendar endTime = Calendar.getInstance();

                // Records newer than the window end are skipped and the loop goes on, but the
                // first record older than the window start stops it, so records after that one are
                // never examined.
                for (int i = 0; i < heartRateDatas.size(); i++)
                {
                    HeartRateData heartRateData = heartRateDatas.get(i);
                    Calendar hData = Calendar.getInstance();
                    // Only the first 19 characters, the yyyy-MM-ddTHH:mm:ss part, are parsed, so
                    // any fraction or zone suffix is dropped; a shorter string throws and ends in
                    // the catch below.
                    hData.setTime(GeneralUtil.getParsedDateWithTimeZone(heartRateData.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss"));

                    Logger.info(BaseTrackerSyncController.class, "heartrateData: " + startTime.getTime() + ", " + hData.getTime() + ", " + endTime.getTime());

                    // Only in-window samples get new local IDs, so IDs stay consecutive across the
                    // valid samples alone.
                    if (hData.getTimeInMillis() >= startTime.getTimeInMillis() && hData.getTimeInMillis() <= endTime.getTimeInMillis())
                    {
                        heartRateData.setLocalID(Integer.toString(ID));
                        ID++;

                        // The first in-window sample is always taken; after that only smaller
                        // positive values replace it. Samples 0, 68, 63 give 0, then 68 (the
                        // current value is still 0), then 63.
                        if ((heartRateData.getHeartRate() > 0 && heartRateData.getHeartRate() < filteredHeartRate) || filteredHeartRate == 0)
                        {
                            filteredHeartRate = heartRateData.getHeartRate();
                        }

                        validHeartRates.add(heartRateData);
                    } else if (hData.getTimeInMillis() < startTime.getTimeInMillis())
                    {
                        break;
                    }
                }

                // With no usable sample no rest-HR record is written and 0 is saved as the day's
                // aggregate.
                if (filteredHeartRate != 0)
                {
                    RestHRData restHRData = new RestHRData();

                    // The fixed duration of 300 goes with the five-minute window start used below.
                    restHRData.setDuration(300);

                    // The record's start is the window start, not the first sample's time.
                    String timeZonedDate = GeneralUtil
                            .getCurrentTimeZoneDate(
                                    Long.toString(startTime.getTimeInMillis()),
                                    "yyyy-MM-dd'T'HH:mm:ssZ");
                    restHRData.setStartDate(timeZonedDate);

                    restHRData.setHeartRate(filteredHeartRate);
                    restHRData.setDeviceUniqueID(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                    // As in the Spur overload, the insert supplies the local ID that links the
                    // valid samples to this record.
                    int restHRLocalID = restHeartRateDAO
                            .insertMultipleRestHRData(Arrays.asList(restHRData), false);
                    restHRData.setLocalID(Integer.toString(restHRLocalID));

                    Logger.info(MeasureHRController.class, "Filtered heart rate: " + validHeartRates.size());
                    heartRateDAO.insertMultipleHeartRateDataForRHR(validHeartRates, restHRLocalID);
                    Logger.info(MeasureHRController.class, "Resting heart rate: " + filteredHeartRate + "bpm");
                    // Unlike the Spur overload, both outcomes are handled in an if/else here
                    // instead of an early return.
                    List<AggHeartRateData> lastHrData = aggHeartRateDAO.getLastAddedAggHeartRateData();

                    if (lastHrData != null && lastHrData.size() > 0)
                    {
                        String lastMeasured = String.valueOf(lastHrData.get(0).getHeartRate());
                        Logger.info(MeasureHRController.class, "Last measured: " + lastMeasured + "bpm");

                        // A different earlier value is left to the overwrite dialog;
                        // updateAggHeartRate is not called on that path.
                        if (filteredHeartRate != lastHrData.get(0).getHeartRate())
                        {
                            showOverwriteDialog(filteredHeartRate, lastHrData.get(0).getHeartRate(), restHRData);
                        } else
                        {
                            updateAggHeartRate(filteredHeartRate, restHRData);
                        }
                    } else
                    {
                        updateAggHeartRate(filteredHeartRate, restHRData);
                    }
                } else
                {
                    // Reached only when filteredHeartRate is 0, so the aggregate is saved as 0 and
                    // showResultsScreen later receives null.
                    updateAggHeartRate(filteredHeartRate, null);
                }
            } catch (Exception e)
            {
                // Parsing or DAO failures save whatever minimum was found before the exception,
                // possibly 0, with no rest-HR record.
                updateAggHeartRate(filteredHeartRate, null);
                Logger.info(MeasureHRController.class, "Invalid data...");
            }
        } else
        {
            // A null or empty sample list fails before anything is written.
            showErrorDialog(new ErrorInfo(
                    context.getString(R.string.dialog_measure_hr_failed_title),
                    context.getString(R.string.dialog_measure_hr_failed_content)), context.getString(R.string.try_again), context.getString(R.string.cancel));
        }
    }

    /**
     * Saves the value as today's daily aggregate, sends all unsynced aggregate and rest-HR rows to
     * the server, then either writes the value to a Spur tracker or shows the results. It is
     * public, so it can also be called with a null restHRData.
     */
    public void updateAggHeartRate(int heartRate, RestHRData restHRData)
    {
        aggHeartRateDAO.getMaxAggHeartRateID().floatValue();
        Calendar cal = Calendar.getInstance();

        // The aggregate is keyed by the current day only, so a second measurement on the same day
        // goes to processAggHeartRate with the same date.
        AggHeartRateData heartRateData = new AggHeartRateData();

        String timeZonedDate = GeneralUtil
                .getCurrentTimeZoneDate(
                        Long.toString(cal.getTimeInMillis()),
                        "yyyy-MM-dd");
        // The date uses the phone's current zone, while the time zone stored below comes from the
        // user profile.
        heartRateData.setDate(timeZonedDate);

        heartRateData.setHeartRate(heartRate);
        heartRateData.setTimeUnit(TimeUnit.Day);
        heartRateData.setTimeZone(IxsanexCache.getInstance()
                .getIxsanexUser().getTimeZone());
        // Marked unsynced so that getSyncAggHeartRateData below picks it up in the same push.
        heartRateData.setSynched(0);
        // The DAO decides how this row merges with an existing row for the same day.
        aggHeartRateDAO.processAggHeartRate(Arrays.asList(heartRateData));

        // The push carries every pending row, not only the one just saved, so earlier failed
        // pushes are retried here.
        List<AggHeartRateData> heartRateServerDatas = aggHeartRateDAO
                .getSyncAggHeartRateData();
        List<RestHRData> restHRList = restHeartRateDAO.getSyncRestHRData();
        // The eight null arguments leave the other fitness data types out of this push; the reply
        // arrives in the anonymous FitnessManager's callbacks.
        fitnessManager.doUpdateCompleteFitnessData(
                IxsanexCache.getInstance().getSessionToken(),
                heartRateServerDatas,
                restHRList,
                null, null, null, null, null, null, null, null
        );

        // Only Spur trackers get the value written back; the server push above has already been
        // started either way.
        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker)
        {
            if (restHRData != null)
            {
                setRestHR(restHRData);
            } else
            {
                setRestHR(heartRateData);
            }
        } else
        {
            // Non-Spur trackers go straight to the results hook, with null when no rest-HR record
            // was saved.
            showResultsScreen(restHRData);
        }
    }

    /**
     * Writes the resting rate to the Spur tracker on a new thread, then disconnects on success or
     * failure before showing the result or an error.
     */
    private void setRestHR(final RestHRData heartRateData)
    {
        if (bluetoothManager.isBluetoothSupported() == 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The tracker token is taken from the current tracker at the moment this
                    // thread runs, not when the method was called.
                    BluetoothData data = getSpurBluetoothMgr().setRHRToTracker(heartRateData.getHeartRate(), IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                    // A null result or an ErrorInfo counts as failure; both paths disconnect
                    // before calling their hook.
                    if (data != null && data.getErrorInfo() == null)
                    {
                        disconnect();
                        showResultsScreen(heartRateData);
                    } else
                    {
                        // The device-setting strings are used here, not the measurement strings,
                        // with a single OK button.
                        disconnect();
                        showErrorDialog(new ErrorInfo(
                                context.getString(R.string.dialog_setting_device_title),
                                context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
                    }
                }
            }).start();
        } else
        {
            showBluetoothOffDialog();
        }
    }

    /**
     * Same device write as the RestHRData overload, used when no rest-HR record exists and the
     * aggregate object is passed instead; it passes that object to the HeartRateData results hook.
     */
    private void setRestHR(final HeartRateData heartRateData)
    {
        if (bluetoothManager.isBluetoothSupported() == 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    BluetoothData data = getSpurBluetoothMgr().setRHRToTracker(heartRateData.getHeartRate(), IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());

                    if (data != null && data.getErrorInfo() == null)
                    {
                        disconnect();
                        showResultsScreen(heartRateData);

                    } else
                    {
                        disconnect();
                        showErrorDialog(new ErrorInfo(
                                context.getString(R.string.dialog_setting_device_title),
                                context.getString(R.string.dialog_setting_device_content)), context.getString(R.string.ok));
                    }
                }
            }).start();
        } else
        {
            showBluetoothOffDialog();
        }
    }

    /**
     * Returns false only when Bluetooth is in state 0 and the GeneralCircleFragment is not found
     * by its tag; every other path returns true.
     */
    public boolean checkManualStop(FragmentActivity activity)
    {
        int bluetoothState = bluetoothManager.isBluetoothSupported();
        Logger.info(MeasureHRController.class, "Bluetooth supported: " + bluetoothState);

        // In state 0 nothing is stopped; the answer depends only on whether the measurement
        // fragment is present.
        if (bluetoothState == 0)
        {
            // ViewUtils looks the fragment up in the given activity; a null or differently typed
            // result gives false.
            Fragment fragment = ViewUtils.getFragment(activity, GeneralCircleFragment.TAG_LOG);
            return fragment != null && fragment instanceof GeneralCircleFragment;
        } else
        {
            // Acts as a watchdog across repeated calls: each call that finds data clears
            // isReceived, and the next call stops if no new sample arrived since. Example: call 1
            // sees isReceived true and clears it; no sample comes; call 2 sees false with
            // heartRate 72 and stops.
            if (!isReceived && heartRate > 0)
            {
                Logger.info(MeasureHRController.class, "StopManually");
                stopMeasureHRTimer();
                // stopMeasureHR checks the Bluetooth state again and, while it is still non-zero,
                // only calls showBluetoothOffDialog instead of reaching the tracker.
                stopMeasureHR(true);
            } else
            {
                // Also reached when no sample was ever received (heartRate still 0), so nothing is
                // stopped before a first reading.
                isReceived = false;
            }
        }

        // In the non-zero state the result is always true, whether or not a stop was triggered.
        return true;
    }

    public void closeFragment()
    {

    }

    /**
     * Uses the first row of the last added aggregates; an empty list makes get(0) throw
     * IndexOutOfBoundsException, and a null list a NullPointerException.
     */
    public void showPreviousHRData()
    {
        List<AggHeartRateData> heartRateDatas = aggHeartRateDAO
                .getLastAddedAggHeartRateData();
        HeartRateData heartRateData = heartRateDatas.get(0);
        showResultsScreen(heartRateData);
    }

    /**
     * The null check keeps this callable even when the cache supplied no manager at construction.
     */
    public void disconnect()
    {
        if (bluetoothManager != null)
        {
            bluetoothManager.disconnect();
        }
    }

    /**
     * Called by checkManualStop just before an automatic stop.
     */
    public void stopMeasureHRTimer()
    {

    }

    /**
     * Called from the stream thread only when the value changes.
     */
    public void refreshHeartRate(int heartrate)
    {

    }

    public void showBluetoothOffDialog()
    {

    }

    /**
     * Receives null when no rest-HR record was saved.
     */
    public void showResultsScreen(RestHRData restHRData)
    {

    }

    public void showResultsScreen(HeartRateData heartRateData)
    {

    }

    public void onAuthenticationFailed(ErrorInfo errorInfo, String positiveText)
    {

    }

    /**
     * Receives the new resting rate and the last stored aggregate's rate; the pending record is
     * passed so a confirmed overwrite can still be saved.
     */
    public void showOverwriteDialog(final int sparkRHR, final int serverRHR, RestHRData restHRData)
    {

    }

    /**
     * Single-button variant, used for server, device-setting and status-specific measurement
     * errors.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String positiveText)
    {

    }

    /**
     * Two-button variant, used for measurement failures the user can retry.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String positiveText, String negativeText)
    {

    }
}
