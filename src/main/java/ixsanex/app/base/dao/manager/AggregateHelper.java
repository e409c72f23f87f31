/*
 * Recomputes the step, workout, resting heart rate and weight aggregates from the stored records
 * and hands the rebuilt rows to the DAOs, which write and merge them. Workout and heart rate
 * rebuilds run in order: day rows first, then weeks and months built from those days. The time
 * zone comes from the cached member, or the phone when there is none, and is read fresh on each
 * call. Resting heart rate days can also be moved by an offset after a time-zone change, and two
 * maintenance checks find malformed heart rate rows and weight dates stored as epoch numbers.
 */
package ixsanex.app.base.dao.manager;

import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.dao.RestHeartRateDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.dao.WorkoutDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.user.IxsanexUser;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Rebuilds the aggregate tables (day, week and month rows) from the records the phone holds, for
 * app upgrades that changed how aggregates are kept and for a change of time zone. Everything is
 * done through the DAOs; rebuilt rows are stored unsynced, so the next sync uploads them.
 */
public class AggregateHelper {

    /**
     * Bounds that take in every stored yyyy-MM-dd date.
     */
    private static final String FIRST_DATE = "0000-01-01";
    /**
     * Compared as strings, so any four-digit year falls between the two bounds.
     */
    private static final String LAST_DATE = "9999-12-31";

    /**
     * Each helper creates its own DAO instances; nothing is shared between helpers.
     */
    private final FitnessDAO fitnessDAO = new FitnessDAO();
    private final WorkoutDAO workoutDAO = new WorkoutDAO();
    private final AggWorkoutDAO aggWorkoutDAO = new AggWorkoutDAO();
    private final RestHeartRateDAO restHeartRateDAO = new RestHeartRateDAO();
    private final AggHeartRateDAO aggHeartRateDAO = new AggHeartRateDAO();
    private final WeightDAO weightDAO = new WeightDAO();
    private final AggPhysicalHistoryDAO aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();

    public AggregateHelper() {
    }

    /**
     * Weekly and monthly step, distance, calorie, active time and sleep totals from all daily
     * fitness rows.
     */
    public void populateFitnessAggregates() {
        String timeZone = getTimeZone();
        Logger.info(AggregateHelper.class, "populateFitnessAggregates");
        // Weeks and months are each built from the daily fitness rows, so these two calls do not
        // depend on each other.
        fitnessDAO.processConflictingAggFitnessData(fitnessDAO.getAllWeeklyData(timeZone, FIRST_DATE, LAST_DATE));
        fitnessDAO.processConflictingAggFitnessData(fitnessDAO.getAllMonthlyData(timeZone, FIRST_DATE, LAST_DATE));
    }

    /**
     * Daily workout durations from the workouts themselves, then the weekly and monthly totals
     * from those days.
     */
    public void populateWorkoutAggregates() {
        String timeZone = getTimeZone();
        Logger.info(AggregateHelper.class, "populateWorkoutAggregates");
        // The day rows must be stored first, because the weekly and monthly queries below read
        // them.
        aggWorkoutDAO.processConflictingAggWorkoutData(workoutDAO.getAllDailyWorkoutData(timeZone), 0);
        aggWorkoutDAO.processConflictingAggWorkoutData(aggWorkoutDAO.getAllWeeklyData(timeZone, FIRST_DATE, LAST_DATE), 0);
        aggWorkoutDAO.processConflictingAggWorkoutData(aggWorkoutDAO.getAllMonthlyData(timeZone, FIRST_DATE, LAST_DATE), 0);
    }

    /**
     * Daily resting heart rate from the stored measurements (the day's last one counts, as a new
     * measurement replaces the day's value), with the weeks and months they fall in.
     */
    public void populateRestHRAggregates() {
        Logger.info(AggregateHelper.class, "populateRestHRAggregates");
        // An offset of 0 files each measurement on the day its own timestamp shows.
        processDailyRestHR(0L);
    }

    /**
     * Daily weight from the weight history (user records), with the weeks and months they fall in.
     */
    public void populatePhysicalHistoryAggregates() {
        Logger.info(AggregateHelper.class, "populatePhysicalHistoryAggregates");
        List<AggPhysicalHistory> dailyHistories = weightDAO.getDailyAllPhysicalHistoryData(getTimeZone());
        // Nothing to aggregate, and the DAO would read the span from the first and last elements
        // of the list.
        if (dailyHistories == null || dailyHistories.size() == 0) {
            return;
        }
        // processAggPhysicalHistory reads the span from a newest-first list.
        Collections.sort(dailyHistories, new Comparator<AggPhysicalHistory>() {
            @Override
            public int compare(AggPhysicalHistory first, AggPhysicalHistory second) {
                return second.getDate().compareTo(first.getDate());
            }
        });
        // Given the days as built; the week and month rows they span are rebuilt by the DAO.
        aggPhysicalHistoryDAO.processAggPhysicalHistory(dailyHistories);
    }

    /**
     * Recomputes every daily workout total from the workouts and rewrites it with the member's
     * current time zone, then the weeks and months those days span.
     */
    public void processAggWorkoutData() {
        Logger.info(AggregateHelper.class, "processAggWorkoutData");
        // Built from the workouts themselves, not from stored day rows, so the current time zone
        // decides each day.
        List<AggWorkoutData> dailyWorkouts = workoutDAO.getAllDailyWorkoutData(getTimeZone());
        if (dailyWorkouts == null || dailyWorkouts.size() == 0) {
            return;
        }
        // processAggWorkoutData reads the span from a newest-first list.
        Collections.sort(dailyWorkouts, new Comparator<AggWorkoutData>() {
            @Override
            public int compare(AggWorkoutData first, AggWorkoutData second) {
                return second.getStartDate().compareTo(first.getStartDate());
            }
        });
        aggWorkoutDAO.processAggWorkoutData(dailyWorkouts);
    }

    /**
     * After a change of time zone: every resting heart rate measurement is moved by offsetMillis
     * (old zone offset minus new zone offset, so +8 h to +0 h gives 28,800,000) to find the day it
     * falls on now, and those days, weeks and months are rebuilt.
     */
    public void processAggRHRData(long offsetMillis) {
        Logger.info(AggregateHelper.class, "processAggRHRData offset: " + offsetMillis);
        // A positive offset moves measurements earlier: +8 h to +0 h moves 03:00 back to 19:00 of
        // the day before.
        processDailyRestHR(offsetMillis);
    }

    /**
     * Recomputes the weekly and monthly resting heart rate averages from the stored day rows.
     */
    public void reCalcAggRHRData() {
        String timeZone = getTimeZone();
        Logger.info(AggregateHelper.class, "reCalcAggRHRData");
        // Reads the stored day rows only, so run processAggRHRData or populateRestHRAggregates
        // first if those days may be wrong.
        aggHeartRateDAO.processConflictingAggRestHRData(aggHeartRateDAO.getAllWeeklyData(timeZone, FIRST_DATE, LAST_DATE), 0);
        aggHeartRateDAO.processConflictingAggRestHRData(aggHeartRateDAO.getAllMonthlyData(timeZone, FIRST_DATE, LAST_DATE), 0);
    }

    /**
     * True when the heart rate aggregates hold rows the screens cannot use: a date that is not a
     * plain yyyy-MM-dd day (older versions stored full UTC timestamps there), or more than one row
     * for the same time unit and date.
     */
    public boolean checkHasInvalidAggHRData() {
        // Selection arguments are bound as text, and SQLite does not compare an integer with text
        // numerically, so the CAST makes length(Date) compare with 10 as a number.
        Float malformedDates = aggHeartRateDAO.doSelectValueDB(
                "SELECT COUNT(*) FROM AggHeartRateData WHERE length(Date) <> CAST(? AS INTEGER)",
                new String[]{"10"});
        Float duplicateDates = aggHeartRateDAO.doSelectValueDB(
                "SELECT COUNT(*) FROM (SELECT TimeUnit, Date FROM AggHeartRateData GROUP BY TimeUnit, Date HAVING COUNT(*) > CAST(? AS INTEGER))",
                new String[]{"1"});
        // A null count, when the query gives no value, is treated as no invalid rows.
        boolean invalid = (malformedDates != null && malformedDates > 0) || (duplicateDates != null && duplicateDates > 0);
        Logger.info(AggregateHelper.class, "checkHasInvalidAggHRData: " + malformedDates + ", " + duplicateDates);
        return invalid;
    }

    /**
     * Weight records whose date was stored as a bare epoch number (seconds or milliseconds) get a
     * proper yyyy-MM-dd'T'HH:mm:ssZ date, and their days are aggregated again.
     */
    public void convertWeightDataDate() {
        List<WeightData> wrongDates = weightDAO.getWrongDateWeightHistoryData();
        if (wrongDates == null || wrongDates.size() == 0) {
            return;
        }
        List<WeightData> converted = new ArrayList<>();
        for (WeightData weightData : wrongDates) {
            try {
                // A date that is not a whole number throws NumberFormatException; that record is
                // logged and left unchanged.
                long epoch = Long.parseLong(weightData.getDate().trim());
                // Values below 10^11 are seconds (that is any date before the year 5138).
                long millis = epoch < 100000000000L ? epoch * 1000L : epoch;
                weightData.setDate(GeneralUtil.getFormattedDateStringFromServer(Long.toString(millis), "yyyy-MM-dd'T'HH:mm:ssZ"));
                // Each record is saved before it is aggregated, so a failure in aggregation still
                // leaves the corrected dates stored.
                weightDAO.updateWeightData(weightData);
                converted.add(weightData);
            } catch (NumberFormatException e) {
                Logger.error(AggregateHelper.class, "convertWeightDataDate: " + e.getMessage());
            }
        }
        Logger.info(AggregateHelper.class, "convertWeightDataDate: " + converted.size());
        // Only the converted records are aggregated again; days of records that failed to parse
        // stay as they were.
        aggPhysicalHistoryDAO.calculateAggPhysicalHistoryData(converted);
    }

    /**
     * Builds one day row per day that has a resting heart rate measurement, moving each
     * measurement back by offsetMillis first, and hands them newest first to processAggHeartRate,
     * which stores the days and rebuilds the weeks and months they span.
     */
    private void processDailyRestHR(long offsetMillis) {
        // Oldest first, so with the map below the day's latest measurement is the one that stays.
        List<RestHRData> measurements = restHeartRateDAO.doSelectDB("SELECT * FROM RestHRData ORDER BY StartDate ASC", null);
        if (measurements == null || measurements.size() == 0) {
            return;
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // In measurement order, so a later measurement of the same day replaces an earlier one.
        Map<String, Integer> dailyRestHR = new LinkedHashMap<>();
        for (RestHRData measurement : measurements) {
            // Needs at least yyyy-MM-ddTHH:mm:ss, 19 characters, before the substring, and a
            // positive heart rate; other rows are skipped.
            if (measurement.getStartDate() == null || measurement.getStartDate().length() < 19
                    || measurement.getHeartRate() == null || measurement.getHeartRate() <= 0) {
                continue;
            }
            // The first 19 characters drop anything after the seconds, such as a zone suffix or
            // fractions.
            Date start = GeneralUtil.getParsedDate(measurement.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
            if (start == null) {
                continue;
            }
            // For example with 28,800,000 ms a measurement at 03:00 lands on the previous day.
            String day = dayFormat.format(new Date(start.getTime() - offsetMillis));
            // A repeated day keeps its first place in the map but takes the newer value; the order
            // does not matter, as the rows are sorted below.
            dailyRestHR.put(day, measurement.getHeartRate());
        }

        String timeZone = getTimeZone();
        List<AggHeartRateData> dailyRows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : dailyRestHR.entrySet()) {
            AggHeartRateData aggHeartRateData = new AggHeartRateData();
            aggHeartRateData.setDate(entry.getKey());
            aggHeartRateData.setHeartRate(entry.getValue());
            aggHeartRateData.setTimeUnit(TimeUnit.Day);
            aggHeartRateData.setTimeZone(timeZone);
            // Stored as unsynced so the next sync uploads the rebuilt days.
            aggHeartRateData.setSynched(0);
            dailyRows.add(aggHeartRateData);
        }
        // Every measurement may have been skipped, leaving nothing to store.
        if (dailyRows.size() == 0) {
            return;
        }
        // yyyy-MM-dd strings sort like dates, so this puts the newest day first, which
        // processAggHeartRate expects.
        Collections.sort(dailyRows, new Comparator<AggHeartRateData>() {
            @Override
            public int compare(AggHeartRateData first, AggHeartRateData second) {
                return second.getDate().compareTo(first.getDate());
            }
        });
        aggHeartRateDAO.processAggHeartRate(dailyRows);
    }

    /**
     * The member's time zone, or the phone's when no member is cached.
     */
    private String getTimeZone() {
        // Read on every call, so a member's new time zone is used at once.
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        if (user != null && user.getTimeZone() != null) {
            return user.getTimeZone();
        }
        return TimeZone.getDefault().getID();
    }
}
