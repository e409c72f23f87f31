/*
 * Drives the end of a manual sleep session with a step tracker: it switches the tracker back to
 * activity mode, reads the stored sleep records over Bluetooth, saves one sleep entry locally and
 * then uploads fitness and sleep data. onWakeTracker is the entry point; if the saved sleep state
 * is still on, it wakes the tracker first, and the wake thread calls onWakeTracker again, which
 * now reads data. The sleep start and end times travel through IxsanexPreferenceManager, which
 * readSleepData, processRawSleepData, storeSleepData and storeFilteredSleepData all read, so the
 * end time must be saved before the read starts. Bluetooth work runs on new threads, so the
 * storage methods and the dialog hooks run off the calling thread. The empty public methods are UI
 * hooks that the flow calls at fixed points.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.SleepDAO;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.server.FitnessManager;
import ixsanex.app.base.server.GeneralResponse;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SleepController {
    public static final String TAG_LOG = "SleepController";

    /**
     * Activity used for string resources and for the online check before uploading.
     */
    private FragmentActivity activty;
    private FitnessManager fitnessManager;
    /**
     * Taken from IxsanexCache at construction, so every command and disconnect in this controller
     * uses that shared manager instance.
     */
    private BaseTrackerBluetoothManager bluetoothManager;
    /**
     * Shared by the store methods and getTwoDaysSleepData; doUpdateSleepPatterns builds its own
     * SleepDAO instead.
     */
    private SleepDAO sleepDAO;

    /**
     * Builds the fitness manager, the sleep DAO and the Bluetooth manager; nothing talks to the
     * tracker until onWakeTracker or readSleepData is called.
     */
    public SleepController(FragmentActivity activity) {
        activty = activity;
        initFitnessManager();
        sleepDAO = new SleepDAO();
        initBluetoothManager();
    }

    private void initBluetoothManager() {
        bluetoothManager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    private void initFitnessManager() {
        // Anonymous subclass whose overrides call super first and then turn server results into
        // local writes or into this controller's hooks.
        fitnessManager = new FitnessManager("https://live.sleeptracker.example/api") {
            @Override
            public void onUpdateFitnessDataSuccess(GeneralResponse generalResponse) {
                super.onUpdateFitnessDataSuccess(generalResponse);
                if (generalResponse != null && generalResponse.getStatus() != null) {
                    int status = generalResponse.getStatus().getCode();
                    // On success the cached reset date is cleared, and any items the server
                    // returns are passed to FitnessDAO; an empty or null list writes nothing.
                    if (status == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        IxsanexCache.getInstance().clearResetDate();
                        List<FitnessData> finessDataList = generalResponse.getItemsList();
                        if (finessDataList != null && finessDataList.size() > 0) {
                            FitnessDAO fitnessDAO = new FitnessDAO();
                            fitnessDAO.processFitnessDataFromServer(finessDataList);
                        }
                    } else if (status == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        SleepController.this.onAuthenticationFailed();
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String tag) {
                super.onServerRequestFailed(errorInfo, tag);
                // Every failed request, whatever its tag, is shown through the same error-dialog
                // hook.
                SleepController.this.showErrorDialog(errorInfo, tag);
            }

            @Override
            public void onUpdateSleepPatternsSuccess(GeneralResponse generalResponse) {
                super.onUpdateSleepPatternsSuccess(generalResponse);
                // For sleep-pattern uploads only the session-expired code is acted on; a success
                // needs no local change.
                if (generalResponse != null && generalResponse.getStatus() != null
                        && generalResponse.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                    SleepController.this.onAuthenticationFailed();
                }
            }
        };
    }

    /**
     * Empty here; called from the fitness manager callbacks when the server reports an expired
     * session.
     */
    public void onAuthenticationFailed() {

    }

    /**
     * Empty here; called from network callbacks and from the Bluetooth threads, so an override may
     * run off the calling thread.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String tag) {

    }

    public void onUpdateFitnessSuccess() {

    }

    public void onUpdateSleepSuccess() {

    }

    /**
     * Empty here and not called anywhere in this class.
     */
    public void onReadSleepData(int finalDuration) {

    }

    /**
     * Empty here; called by setTrackerAwake when it was given a negative duration, whether or not
     * the wake succeeded.
     */
    public void onCloseFragment() {

    }

    /**
     * A negative duration means "wake only", since setTrackerAwake then closes the fragment
     * instead of calling back here.
     */
    public void onWakeTracker(final int finalDuration) {
        showLoadingIndicator(activty.getString(R.string.setting_to_active_mode));

        // Sleep state still on: wake first. The wake thread clears the state and calls this method
        // again, so the second pass takes the else branch.
        if (IxsanexPreferenceManager.getInstance().getSleepState()) {
            setTrackerAwake(finalDuration, true);
        } else {
            Calendar now = Calendar.getInstance();

            // The end time must be saved before readSleepData, which reads it back from
            // preferences to work out how many days to request.
            IxsanexPreferenceManager.getInstance()
                    .setStepTrackerLastSleepEnd(now.getTimeInMillis());
            readSleepData(finalDuration, now);
        }
    }

    /**
     * The readSleep flag is not consulted; what happens after the wake depends only on the sign of
     * finalDuration.
     */
    public void setTrackerAwake(final int finalDuration, final boolean readSleep) {

        // The read paths later set the last command back to "NONE" once sleep data arrives.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_ACTIVE");

        // Only a result of 0 starts the Bluetooth work; any other value shows the Bluetooth-off
        // dialog and leaves the sleep state unchanged.
        if (bluetoothManager.isBluetoothSupported() == 0) {
            Thread thread = new Thread(() -> {
                // switch tracker to activity mode
                BluetoothData bleData = bluetoothManager.setModeToTracker(
                        BaseTrackerBluetoothManager.DEVICE_MODE.ACTIVITY, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
                // Success means a non-null result with no error info; anything else falls to the
                // error branch.
                if (bleData != null && bleData.getErrorInfo() == null) {
                    bluetoothManager.disconnect();

                    IxsanexCache.getInstance().setAppResume(true);

                    // Clearing the sleep state before re-entering onWakeTracker is what makes the
                    // next pass read data instead of waking again.
                    IxsanexPreferenceManager.getInstance().setSleepState(false);

                    if (finalDuration >= 0) {
                        // Runs on the worker thread, so the follow-up read and the
                        // showLoadingIndicator call it makes also start from that thread.
                        onWakeTracker(finalDuration);
                    } else {
                        onCloseFragment();
                    }
                } else {
                    // With a non-negative duration a failed wake leaves the sleep state on, so a
                    // later onWakeTracker will try to wake again.
                    if (finalDuration >= 0) {
                        bluetoothManager.disconnect();

                        showErrorDialog(
                                new ErrorInfo(activty.getString(R.string.dialog_setting_device_title),
                                        activty.getString(R.string.dialog_setting_device_content)),
                                activty.getString(R.string.ok));
                    } else {
                        bluetoothManager.disconnect();

                        showErrorDialog(
                                new ErrorInfo(activty.getString(R.string.dialog_setting_device_title),
                                        activty.getString(R.string.dialog_setting_device_content)),
                                activty.getString(R.string.ok));

                        // In the wake-only case a failed switch is still treated as awake: the
                        // sleep state is cleared and the fragment is closed after the error
                        // dialog.
                        IxsanexCache.getInstance().setAppResume(true);

                        IxsanexPreferenceManager.getInstance().setSleepState(false);

                        onCloseFragment();
                    }
                }
            });

            thread.start();

        } else {
            // Bluetooth is not supported
            showBluetoothOffDialog();
        }
    }

    /**
     * The lastSleep argument is not read; both timestamps come from preferences.
     */
    public void readSleepData(final int finalDuration, Calendar lastSleep) {
        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_GET_SLEEP_DATA");

        String sleepStateChangeTime = GeneralUtil.getCurrentTimeZoneDate(Long.toString(IxsanexPreferenceManager.getInstance()
                        .getStepTrackerLastSleepEnd()),
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // Only the day-of-month field of each formatted date is used, so the day count depends on
        // the formatted day and not on the full timestamps.
        String currentTime[] = sleepStateChangeTime.split("T");
        Logger.info(SleepController.class, "split end datetime: " + currentTime[0]);

        String currentDate[] = currentTime[0].split("-");
        Logger.info(SleepController.class, "split end date: " + currentDate[2]);

        long maxDaySleepLong = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(maxDaySleepLong);
        // The month length is taken from the sleep start timestamp and is used only for the
        // wrap-around below.
        int numOfDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        Logger.info(SleepController.class, "NumDays in Month: " + numOfDaysInMonth);


        String day = GeneralUtil.getCurrentTimeZoneDate(Long.toString(maxDaySleepLong),
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        String maxDaySleep[] = day.split("T");
        Logger.info(SleepController.class, "split start datetime: " + maxDaySleep[0]);

        String maxDayDate[] = maxDaySleep[0].split("-");
        Logger.info(SleepController.class, "split start date: " + maxDayDate[2]);

        // Same-day start and end give 0; start on the 10th and end on the 12th give 2.
        int dateDiff = Integer.parseInt(currentDate[2]) - Integer.parseInt(maxDayDate[2]);

        // sleep started in the previous month
        if (dateDiff < 0) {
            // Example: start on the 30th of a 31-day month and end on the 3rd gives 3 - 30 = -27,
            // so the count becomes 31 - 30 + 3 = 4.
            dateDiff = numOfDaysInMonth - Integer.parseInt(maxDayDate[2]) + Integer.parseInt(currentDate[2]);
        }

        final int finalNumberDayLoop = dateDiff;

        Thread thread = new Thread(() -> {
            // read sleep data from tracker
            BluetoothData bleData = bluetoothManager.readSleepData(finalNumberDayLoop, IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken());
            if (bleData != null && bleData.getErrorInfo() == null) {

                // GloTracker results arrive as parsed SleepData objects; other trackers return hex
                // records that need block filtering.
                if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                    storeFilteredSleepData(finalDuration, bleData.getSleepDataList());
                } else {
                    processRawSleepData(finalDuration, bleData.getSleepDatas());
                }

            } else {
                // A failed read shows the device error and stores nothing; the last command stays
                // set to the read command.
                showErrorDialog(
                        new ErrorInfo(activty.getString(R.string.dialog_setting_device_title),
                                activty.getString(R.string.dialog_setting_device_content)),
                        activty.getString(R.string.ok));
            }
        });

        thread.start();
    }

    /**
     * Uploads the FitnessDAO's list with the given session token; the outcome arrives in
     * onUpdateFitnessDataSuccess or onServerRequestFailed.
     */
    public void doUpdateFitnessData(String token) {
        FitnessDAO fitnessDAO = new FitnessDAO();
        List<FitnessData> listData = fitnessDAO.getSyncFitnessData();
        fitnessManager.doUpdateFitnessData(token, listData);
    }

    /**
     * Same pattern as the fitness upload, with replies handled by onUpdateSleepPatternsSuccess.
     */
    public void doUpdateSleepPatterns(String token) {
        SleepDAO sleepDAO = new SleepDAO();
        List<SleepData> listSleepData = sleepDAO.getSyncSleepData();
        fitnessManager.doUpdateSleepPatterns(token, listSleepData);
    }

    public void showLoadingIndicator(String message) {

    }

    public void hideLoadingIndicator() {

    }

    public void showBluetoothOffDialog() {

    }

    /**
     * Keeps only the hex records whose time block falls inside the sleep window and whose byte at
     * index 6 is "FF", then stores them.
     */
    public void processRawSleepData(final int finalDuration, List<String> sleepDataHex) {

        ArrayList filteredSleepDataHex = new ArrayList<String>();

        // The tracker has answered, so the pending command is cleared even when the list turns out
        // to be null.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("NONE");

        // A null list shows the device error dialog and stores nothing.
        if (sleepDataHex == null) {
            GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data returned null");
            showErrorDialog(
                    new ErrorInfo(activty.getString(R.string.dialog_setting_device_title),
                            activty.getString(R.string.dialog_setting_device_content)),
                    activty.getString(R.string.ok));
            return;
        } else {
            GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data returned size: " + sleepDataHex.size());
        }

        // process Sleep data List
        Long lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(lastSleep);


        String startDate;
        // Hour and minute come from the device time zone; the manual time zone branch below
        // replaces them.
        int hour = Integer.parseInt(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "HH", Locale.ENGLISH));
        int minute = Integer.parseInt(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "mm", Locale.ENGLISH));

        GeneralUtil.log(SleepController.class, TAG_LOG, "Calendar date: " + calendarStart.getTime() +
                ", timezone auto: " + IxsanexCache.getInstance().getIxsanexUser().getAutomaticTimeZone() +
                ", lastSleep: " + lastSleep);

        // When the user's automatic time zone setting is 1, the date is formatted directly;
        // otherwise hour, minute and date are parsed from the full converted timestamp string.
        if (IxsanexCache.getInstance().getIxsanexUser().getAutomaticTimeZone() == 1) {
            startDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd");
            GeneralUtil.log(SleepController.class, TAG_LOG, "Calendar startdate: " + startDate);
        } else {
            String convertedDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(lastSleep), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String time[] = convertedDate.split("T");
            String timeArray[] = time[1].split(":");

            hour = Integer.parseInt(timeArray[0]);
            minute = Integer.parseInt(timeArray[1]);
            startDate = GeneralUtil.getFormattedDateStringFromServerDate(convertedDate, "yyyy-MM-dd");

            GeneralUtil.log(SleepController.class, TAG_LOG, "Calendar startdate: " + startDate + ", lastSleep: " + lastSleep +
                    ", converted: " + convertedDate);
        }


        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep last sleep start datetime: " + calendarStart.getTime() + ", hour: " + hour + ", min: " + minute);
        // Example: a start at 23:10 gives 23 * 60 + 10 = 1390 minutes and block 1390 / 15 = 92.
        int time = hour * 60 + minute;
        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data last sleep start minutes: " + time);
        int startBlock = time / 15;
        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data start timeblock: " + startBlock);


        Long lastSleepEnd = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleepEnd();

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(lastSleepEnd);

        String endDate;
        int hour2 = Integer.parseInt(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarEnd.getTimeInMillis()), "HH", Locale.ENGLISH));
        int minute2 = Integer.parseInt(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarEnd.getTimeInMillis()), "mm", Locale.ENGLISH));

        if (IxsanexCache.getInstance().getIxsanexUser().getAutomaticTimeZone() == 1) {
            endDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarEnd.getTimeInMillis()), "yyyy-MM-dd");
            GeneralUtil.log(SleepController.class, TAG_LOG, "Calendar enddate: " + endDate);
        } else {
            String convertedDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(lastSleepEnd), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String timeParts[] = convertedDate.split("T");
            String timeArray[] = timeParts[1].split(":");

            hour2 = Integer.parseInt(timeArray[0]);
            minute2 = Integer.parseInt(timeArray[1]);

            endDate = GeneralUtil.getFormattedDateStringFromServerDate(convertedDate, "yyyy-MM-dd");

            GeneralUtil.log(SleepController.class, TAG_LOG, "Calendar enddate: " + endDate + ", lastSleep: " + lastSleep +
                    ", converted: " + convertedDate);

        }

        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep last sleep end datetime: " + calendarEnd.getTime() + ", hour2: " + hour2 + ", min2: " + minute2);
        // Example: an end at 06:40 gives 400 minutes, 400 / 15 = 26, plus one so the block holding
        // the end minute is included: 27.
        int time2 = hour2 * 60 + minute2;
        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data last sleep end minutes: " + time2);
        int endBlock = (time2 / 15) + 1;
        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data end timeblock: " + endBlock);

        // sleep ended on the next day: shift by one day of 15-minute blocks
        if (!endDate.equals(startDate)) {
            // With the dates above, 27 + 96 - 1 = 122, so the window runs from block 92 to block
            // 122; only a one-day difference is handled this way.
            endBlock = endBlock + 24 * 4 - 1;
        }

        boolean foundFirst = false;
        for (int i = 0; i < sleepDataHex.size(); i++) {
            GeneralUtil.log(SleepController.class, TAG_LOG, "sleepHexString returned from tracker: " + sleepDataHex.get(i));
            // The byte at index 5 is read as the record's time block, compared in the same
            // 15-minute units as the window.
            byte[] newArray = StringUtils.hexStringToByteArray(sleepDataHex.get(i));

            String timeBlockString = StringUtils.byteToHexString(newArray[5]);
            int timeBlock = Integer.parseInt(timeBlockString, 16);
            GeneralUtil.log(SleepController.class, TAG_LOG, "Time block from hex: " + timeBlock);

            // The first kept record must lie inside the window; after that only the upper bound is
            // checked, so later records with smaller block numbers are kept too.
            if (!foundFirst) {
                if (timeBlock >= startBlock && timeBlock <= endBlock) {
                    if (StringUtils.byteToHexString(newArray[6]).equalsIgnoreCase("FF")) {
                        String sleepHexStringFiltered = sleepDataHex.get(i);
                        // The last two hex characters, one byte, are removed before the record is
                        // kept.
                        sleepHexStringFiltered = sleepHexStringFiltered.substring(0, sleepHexStringFiltered.length() - 2);
                        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data filtered: " + sleepHexStringFiltered);
                        filteredSleepDataHex.add(sleepHexStringFiltered);
                        foundFirst = true;
                    }
                }
            } else {
                if (timeBlock <= endBlock) {
                    if (StringUtils.byteToHexString(newArray[6]).equalsIgnoreCase("FF")) {
                        String sleepHexStringFiltered = sleepDataHex.get(i);

                        sleepHexStringFiltered = sleepHexStringFiltered.substring(0, sleepHexStringFiltered.length() - 2);
                        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data filtered: " + sleepHexStringFiltered);
                        filteredSleepDataHex.add(sleepHexStringFiltered);
                    }
                }
            }
        }

        GeneralUtil.log(SleepController.class, TAG_LOG, "Sleep data filtered: " + filteredSleepDataHex.toString());

        // An empty filtered list is still stored; storeSleepData then saves an empty data string.
        storeSleepData(finalDuration, filteredSleepDataHex);
    }

    /**
     * Builds one SleepData for the session from the stored start and end times and the given
     * duration, then saves it or marks it deleted.
     */
    public void storeSleepData(int duration, List<String> sleepDataHex) {

        long lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(lastSleep);

        SleepData sleepData = new SleepData();
        sleepData.setStartDate(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));

        Calendar calendarEnd = Calendar.getInstance();
        lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleepEnd();
        calendarEnd.setTimeInMillis(lastSleep);

        sleepData.setEndDate(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarEnd.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));
        sleepData.setSleepMode(SleepMode.Manual);
        sleepData.setDuration(duration);

        if (sleepDataHex != null && sleepDataHex.size() > 0) {
            String sleepDataString = sleepDataHex.toString();
            // Joins the records with semicolons by reshaping the list's toString, so ["A", "B"]
            // becomes "A;B"; a record containing ", " would be split too.
            sleepDataString = sleepDataString.replace("[", "").replace("]", "").replace(", ", ";");

            Logger.info(SleepController.class, "Sleep data filtered: " + sleepDataString);

            sleepData.setSleepData(sleepDataString);
        } else {
            sleepData.setSleepData("");
        }
        // Saved as not synced so the sync query can pick it up for upload.
        sleepData.setSynched(0);


        Logger.info(SleepController.class, "Sleep data duration: " + duration);

        // The start timestamp formatted the same way is the lookup key; an existing row keeps its
        // local ID so the insert replaces it instead of adding a duplicate.
        if (sleepData.getDuration() >= 1) {
            String fixDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
            SleepData existingSleep = sleepDAO.getSleepDataByDate(fixDate);
            int status;
            if (existingSleep != null) {
                sleepData.setLocalID(existingSleep.getLocalID());
                status = sleepDAO.insertOrReplaceSleepData(sleepData);
            } else {
                status = sleepDAO.insertSleepData(sleepData);
            }

            // update fitnessdata table for sleep duration
            if (status > 0) {
                FitnessDAO fitnessDAO = new FitnessDAO();
                fitnessDAO.insertSleepTime(duration, calendarEnd, calendarStart);
            }
        } else {
            // A duration under 1 still writes a row for this start date, but flagged as deleted,
            // replacing any earlier entry with the same key.
            String fixDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
            SleepData existingSleep = sleepDAO.getSleepDataByDate(fixDate);
            sleepData.setIsDelete(true);

            if (existingSleep != null) {
                sleepData.setLocalID(existingSleep.getLocalID());
                sleepDAO.insertOrReplaceSleepData(sleepData);
            } else {
                sleepDAO.insertSleepData(sleepData);
            }
        }

        // Runs on whichever thread called this method, which is the Bluetooth read thread in the
        // normal flow.
        onReadSleepSuccess(duration);
    }

    /**
     * Uploads start only when online and run asynchronously, so the dialog choice below does not
     * wait for them.
     */
    private void onReadSleepSuccess(int duration) {
        if (GeneralUtil.getInstance().isOnline(activty)) {
            doUpdateFitnessData(IxsanexCache.getInstance().getSessionToken());

            doUpdateSleepPatterns(IxsanexCache.getInstance().getSessionToken());
        }

        // Durations of 0 and 1 to 29 both show the insufficient dialog; 30 and above go to sleep
        // quality.
        if (duration == 0) {
            showInSufficientDialog();
        } else if (duration < 30) {
            showInSufficientDialog();
        } else {
            goSleepQuality();
        }
    }

    /**
     * Glo path: the tracker's first SleepData supplies the data string, trimmed to the recorded
     * duration, while dates, mode and duration come from this app's own values.
     */
    public void storeFilteredSleepData(int duration, List<SleepData> listSleepData) {

        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("NONE");

        // A null list gets the device error dialog; an empty list is still stored with an empty
        // data string.
        if (listSleepData != null) {
            List<SleepData> list = checkSleepDataList(duration, listSleepData);

            long lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(lastSleep);

            SleepData sleepData = new SleepData();
            sleepData.setStartDate(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));

            Calendar calendarEnd = Calendar.getInstance();
            lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleepEnd();
            calendarEnd.setTimeInMillis(lastSleep);

            sleepData.setEndDate(GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarEnd.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ"));
            sleepData.setSleepMode(SleepMode.Manual);
            sleepData.setDuration(duration);

            // Only the first entry is used; any further entries the tracker returned are ignored.
            sleepData.setSleepData(list.size() > 0 ? list.get(0).getSleepData() : "");
            sleepData.setSynched(0);

            int durationCheck = sleepData.getDuration();
            Logger.info(SleepController.class, "Sleep data duration check: " + duration + ", " + durationCheck);

            if (sleepData.getDuration() >= 1) {
                String fixDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
                SleepData existingSleep = sleepDAO.getSleepDataByDate(fixDate);

                int status;
                if (existingSleep != null) {
                    sleepData.setLocalID(existingSleep.getLocalID());
                    status = sleepDAO.insertOrReplaceSleepData(sleepData);
                } else {
                    status = sleepDAO.insertSleepData(sleepData);
                }

                // update fitnessdata table for sleep duration
                if (status > 0) {
                    FitnessDAO fitnessDAO = new FitnessDAO();
                    fitnessDAO.insertSleepTime(sleepData.getDuration(), calendarEnd, calendarStart);
                }
            } else {
                String fixDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(calendarStart.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
                SleepData existingSleep = sleepDAO.getSleepDataByDate(fixDate);
                sleepData.setIsDelete(true);

                if (existingSleep != null) {
                    sleepData.setLocalID(existingSleep.getLocalID());
                    sleepDAO.insertOrReplaceSleepData(sleepData);
                } else {
                    sleepDAO.insertSleepData(sleepData);
                }
            }

            // Passes the stored duration, which equals the argument since setDuration was given it
            // above.
            onReadSleepSuccess(sleepData.getDuration());

        } else {
            showErrorDialog(
                    new ErrorInfo(activty.getString(R.string.dialog_setting_device_title),
                            activty.getString(R.string.dialog_setting_device_content)),
                    activty.getString(R.string.ok));
        }

    }

    /**
     * Changes the first list entry in place and returns the same list.
     */
    private List<SleepData> checkSleepDataList(int duration, List<SleepData> listSleepData) {
        if (listSleepData.size() > 0 && listSleepData.get(0) != null) {
            int check = listSleepData.get(0).getDuration();

            Logger.info(SleepController.class, "Sleep raw data duration check: " + check + ", " + duration);
            // trim the tracker's sleep data to the recorded duration
            if (check > duration) {
                // Keeps duration / 120 + 1 segments: for 300 that is 300 / 120 = 2, so 3
                // semicolon-separated segments remain.
                int list_size = duration / 120;

                Logger.info(SleepController.class, "Sleep raw data size: " + list_size);
                // An empty data string is left as it is.
                if (!listSleepData.get(0).getSleepData().equals("")) {
                    List<String> newList = new ArrayList<>();
                    String[] array = listSleepData.get(0).getSleepData().split(";");
                    for (int i = 0; i < list_size + 1; i++) {
                        newList.add(array[i]);
                    }

                    Logger.info(SleepController.class, "Sleep raw data filtered size: " + newList.size());
                    String removeListBad = newList.toString();
                    // Rejoins the kept segments with semicolons in the same way storeSleepData
                    // does.
                    String str2 = removeListBad.replace("[", "").replace("]", "").replace(", ", ";");
                    listSleepData.get(0).setSleepData(str2);
                }
            }
        }
        return listSleepData;
    }

    public void showInSufficientDialog() {

    }

    public void goSleepQuality() {

    }

    /**
     * Counts stored sleeps ending between the session's midnight and the session time, returning
     * how many come before the one ending exactly at that time.
     */
    public Integer getTwoDaysSleepData(Calendar lastSleep) {

        String lastSleepDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(lastSleep.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        // This moves the caller's Calendar to midnight of its day, so the caller sees the change
        // after the call.
        lastSleep.set(lastSleep.get(Calendar.YEAR), lastSleep.get(Calendar.MONTH), lastSleep.get(Calendar.DATE), 0, 0, 0);
        String startTimeDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(lastSleep.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        Calendar oneDayBefore = Calendar.getInstance();
        oneDayBefore.setTime(lastSleep.getTime());
        // The query window runs from midnight one day before to midnight one day after the
        // session's day.
        oneDayBefore.add(Calendar.DATE, -1);

        Calendar oneDayAfter = Calendar.getInstance();
        oneDayAfter.setTime(lastSleep.getTime());
        oneDayAfter.add(Calendar.DATE, 1);

        String oneDayBeforeStartTimeDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(oneDayBefore.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        String oneDayAfterStartTimeDate = GeneralUtil.getCurrentTimeZoneDate(Long.toString(oneDayAfter.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

        List<SleepData> listSleepData = sleepDAO.getTwoDaysSleepData(oneDayBeforeStartTimeDate, oneDayAfterStartTimeDate);

        int count = 0;
        for (SleepData sleep : listSleepData) {
            GeneralUtil.log(SleepController.class, TAG_LOG, "check log: " + sleep.getEndDate().substring(0, 19) + ", " + startTimeDate + ", " + lastSleepDate);
            // The first 19 characters of the end date have the same fixed-width form as the
            // compared strings, so text order matches time order; sleeps ending before midnight
            // are skipped.
            if (sleep.getEndDate().substring(0, 19).compareTo(startTimeDate) >= 0) {
                // Example: sleeps ending at 02:00 and 07:00 with the session at 07:00 return 1; if
                // no end matches exactly, every end on or after midnight is counted.
                if (sleep.getEndDate().substring(0, 19).compareTo(lastSleepDate) == 0) {
                    return count;
                } else {
                    ++count;
                }
            }
        }
        return count;
    }
}
