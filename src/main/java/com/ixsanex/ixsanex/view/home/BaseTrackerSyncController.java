/*
 * Connects the cached current tracker and its Bluetooth manager to the local database and to the
 * subclass callbacks. syncTracker and setupTracker each refresh bluetoothManager from IxsanexCache
 * first, check that a tracker and a usable manager exist, and then do the Bluetooth work on a new
 * thread. A successful sync passes the BluetoothData to saveTrackerData, which feeds each kind of
 * data to its DAOs. The cache's success and error values are updated afterwards, and then
 * onSyncSuccess runs. Only syncTracker writes the busy, success and error values in IxsanexCache;
 * setupTracker leaves them as they are.
 */
package com.ixsanex.ixsanex.view.home;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.BluetoothManager;
import ixsanex.app.base.dao.AggIntensityMinsDataDAO;
import ixsanex.app.base.dao.AggVo2MaxDataDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.AllDayHRDataDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.SleepDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.tracker.WorkoutData;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the controllers that can sync the paired tracker over Bluetooth. syncTracker reads the
 * tracker on a worker thread, stores what it returns in the local database and then calls
 * onSyncSuccess, or onSyncFail with the failed result (null when Bluetooth is off or there is no
 * tracker). Both callbacks run on that worker thread; the screens move UI work to the main thread.
 * The empty methods are hooks for the subclasses and the screens that own them.
 */
public class BaseTrackerSyncController {

    /**
     * Set only by the one-argument constructor; this class never reads it.
     */
    protected FragmentActivity activity;

    /**
     * fitnessDAO receives both the step data and the sleep updates. Each controller creates its
     * own DAOs.
     */
    protected FitnessDAO fitnessDAO = new FitnessDAO();
    protected SleepDAO sleepDAO = new SleepDAO();
    protected WorkoutDAO workoutDAO = new WorkoutDAO();
    protected WeightDAO weightDAO = new WeightDAO();

    /**
     * Replaced by initBluetoothManager at the start of every syncTracker and setupTracker call, so
     * it follows the tracker type cached at that moment.
     */
    protected BaseTrackerBluetoothManager bluetoothManager;

    public BaseTrackerSyncController() {
    }

    public BaseTrackerSyncController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes the cached Bluetooth manager of the current tracker type. A manager of another kind
     * (the scale's) leaves bluetoothManager null.
     */
    protected void initBluetoothManager() {
        BluetoothManager manager = IxsanexCache.getInstance().getManager(true);
        // Only a BaseTrackerBluetoothManager has the sync and setup calls used here; any other
        // manager counts as none.
        if (manager instanceof BaseTrackerBluetoothManager) {
            bluetoothManager = (BaseTrackerBluetoothManager) manager;
        } else {
            bluetoothManager = null;
        }
    }

    /**
     * Reads the paired tracker and stores its data. The cache is flagged busy for the duration,
     * so push notifications wait until the sync is over.
     */
    public void syncTracker() {
        // The tracker is read once on the calling thread and captured for the worker.
        final Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
        initBluetoothManager();

        // Any result other than 0 from isBluetoothSupported is treated like a missing tracker.
        if (tracker == null || bluetoothManager == null || bluetoothManager.isBluetoothSupported() != 0) {
            Logger.info(BaseTrackerSyncController.class, "syncTracker: no tracker or Bluetooth is off");
            // Reported from a worker thread like every other result, so the screen's UI work
            // comes after the loading indicator it has just asked for is in place.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onSyncFail(null);
                }
            }).start();
            return;
        }

        // Set only after the checks pass, so the early failure leaves the busy flag untouched.
        IxsanexCache.getInstance().setBusy(true);

        Thread syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothData bluetoothData = null;
                try {
                    // parseInt is inside the try, so a fitness index that isn't a number ends as a
                    // failed sync rather than an exception escaping the thread.
                    bluetoothData = bluetoothManager.syncStepsTracker(tracker.getStepsTrackerToken(),
                            Integer.parseInt(GeneralUtil.getFitnessIndexForSync()));
                } catch (Exception e) {
                    Logger.error(BaseTrackerSyncController.class, "syncTracker failed: " + e.getMessage());
                }

                // Cleared whether or not the read worked, and before the data is saved, so the
                // flag covers only the Bluetooth read.
                IxsanexCache.getInstance().setBusy(false);

                // A result with errorInfo is a failure and is passed on unchanged; nothing from it
                // is saved.
                if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                    saveTrackerData(bluetoothData);
                    // A failure leaves the success and error values in the cache as they were.
                    IxsanexCache.getInstance().setSyncSuccess(true);
                    IxsanexCache.getInstance().setBluetoothError(null);
                    onSyncSuccess();
                } else {
                    // A failure without any result is reported as a failed connection, so that
                    // null stays reserved for Bluetooth being off.
                    if (bluetoothData == null) {
                        bluetoothData = bluetoothManager.generateBluetoothData(String.valueOf(106), "Tracker connect failed");
                    }
                    onSyncFail(bluetoothData);
                }
            }
        });
        syncThread.start();
    }

    /**
     * Sets the paired tracker up again (time, user data, settings), e.g. after a firmware update,
     * on a worker thread; the result goes to the sync hooks.
     */
    public void setupTracker(final boolean performSync) {
        final Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
        initBluetoothManager();

        // Here the failure is reported at once on the calling thread. Neither the busy flag nor
        // the cached results are touched.
        if (tracker == null || bluetoothManager == null || bluetoothManager.isBluetoothSupported() != 0) {
            onSyncFail(null);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Whatever setupTracker returns is not saved here, even when performSync is true.
                BluetoothData bluetoothData = bluetoothManager.setupTracker(performSync, tracker);
                if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                    onSyncSuccess();
                } else {
                    onSyncFail(bluetoothData);
                }
            }
        }).start();
    }

    /**
     * Stores one sync's data. Each kind goes through the DAO call that merges it with what is
     * stored and marks it unsynced, so the next syncAllDataToServer uploads it.
     */
    protected void saveTrackerData(BluetoothData data) {
        List<FitnessData> fitnessDataList = data.getActivityBandDatas();
        if (fitnessDataList != null && fitnessDataList.size() > 0) {
            // The DAO wants the newest day first.
            List<FitnessData> sorted = new ArrayList<>(fitnessDataList);
            // Sorting a copy leaves the list in data unchanged. Dates are compared by their string
            // form, in reverse order.
            Collections.sort(sorted, new Comparator<FitnessData>() {
                @Override
                public int compare(FitnessData first, FitnessData second) {
                    return String.valueOf(second.getDate()).compareTo(String.valueOf(first.getDate()));
                }
            });
            fitnessDAO.processConflictingFitnessData(sorted, false);
        }

        List<SleepData> sleepDataList = data.getSleepDataList();
        if (sleepDataList != null && sleepDataList.size() > 0) {
            // Only the sleeps the DAO hands back are merged into the fitness records. When it
            // returns none, the fitness data is left alone.
            List<SleepData> newSleeps = sleepDAO.processConflictingSleepData(sleepDataList);
            if (newSleeps != null && newSleeps.size() > 0) {
                fitnessDAO.processUpdatingSleepInFitnessData(newSleeps);
            }
        }

        // A null workout list becomes an empty one so the heart-rate matching below can loop over
        // it.
        List<WorkoutData> workouts = data.getWorkoutDatas() != null ? data.getWorkoutDatas() : new ArrayList<WorkoutData>();
        if (workouts.size() > 0) {
            // the DAO empties the list it is given
            workoutDAO.insertMultipleWorkoutData(new ArrayList<>(workouts), false);
            // The aggregation and the heart-rate matching use the original list, which is why the
            // DAO got a copy. Workouts are also stored before heart rates so that getWorkoutDataID
            // can find them.
            new AggWorkoutDAO().processAggWorkoutFromWorkouts(workouts);
        }

        if (data.getHeartRateDatas() != null && data.getHeartRateDatas().size() > 0) {
            // A reading taken during a workout carries that workout's ID, which the DAO stores and
            // the upload of workout heart rates looks for.
            for (HeartRateData heartRate : data.getHeartRateDatas()) {
                long time = GeneralUtil.reduceTimeStamp(heartRate.getDate());
                for (WorkoutData workout : workouts) {
                    long start = GeneralUtil.reduceTimeStamp(workout.getStartDate());
                    // The window includes both ends. A workout starting at 1000 and lasting 600
                    // matches readings from 1000 to 1600, in whatever units reduceTimeStamp gives.
                    // If workouts overlap, the last match wins.
                    if (time >= start && time <= start + workout.getDuration()) {
                        heartRate.setWorkoutID(workoutDAO.getWorkoutDataID(workout.getStartDate()).intValue());
                    }
                }
            }
            // Readings outside every workout are stored too, with their workout ID left as it
            // came.
            new HeartRateDAO().insertMultipleHeartRateDataWithWorkoutID(data.getHeartRateDatas());
        }

        if (data.getAllDayHRDatas() != null && data.getAllDayHRDatas().size() > 0) {
            // The remaining kinds are stored independently of each other; a null or empty list is
            // skipped.
            new AllDayHRDataDAO().insertMultipleAllDayHRData(data.getAllDayHRDatas(), false);
        }

        if (data.getAggVo2MaxDataList() != null && data.getAggVo2MaxDataList().size() > 0) {
            new AggVo2MaxDataDAO().processAggVo2Max(data.getAggVo2MaxDataList());
        }

        if (data.getAggIntensityMinsDataList() != null && data.getAggIntensityMinsDataList().size() > 0) {
            new AggIntensityMinsDataDAO().processAggIntensityMins(data.getAggIntensityMinsDataList());
        }
    }

    /**
     * Hooks.
     */
    public void onSyncSuccess() {
    }

    /**
     * Receives null when there is no tracker, no usable manager or a nonzero isBluetoothSupported
     * result. Otherwise it receives a result carrying the failure.
     */
    public void onSyncFail(BluetoothData bluetoothData) {
    }

    /**
     * This class never calls the loading indicator hooks itself.
     */
    public void showLoadingIndicator() {
    }

    public void hideLoadingIndicator() {
    }
}
