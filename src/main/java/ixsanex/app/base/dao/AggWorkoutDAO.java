/*
 * Keeps workout time in the SQLite table AggWorkoutData, one row per StartDate text and TimeUnit
 * ordinal, with Duration held in seconds, and reads it back as histories, sums and averages in
 * minutes. Workouts enter through processAggWorkoutFromWorkouts. It adds each workout's seconds to
 * the daily row of the day the workout ends, then rebuilds the weekly and monthly rows that cover
 * those days by summing daily rows in SQL (getAllWeeklyData, getAllMonthlyData). Those sums are
 * merged back through processConflictingAggWorkoutData, which looks each row up by StartDate and
 * TimeUnit and sends misses to a batch insert and hits to a batch update, each in its own
 * transaction. Every method that touches the database opens and closes its own connection, except
 * doReplaceDB, which works on the connection its caller passes in. Rows built from workouts and
 * from recomputed sums carry Synched 0, which getSyncAggWorkoutData selects and
 * updateAllAggreagateDataToSynced later turns into 1.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.WorkoutData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every public method is synchronized on this DAO instance, so when one method calls another, such
 * as the lookups inside the write loops, the call re-enters the lock it already holds instead of
 * blocking.
 */
public class AggWorkoutDAO extends BaseDAO {
    /**
     * Writes each item as a daily-keyed row: the item's start time is cut back to local midnight
     * and reformatted, and that text becomes both the lookup key and the stored StartDate.
     * Duration is taken from the item as is, not added to a stored value, and TimeZone is not
     * written on this path. Each item goes through its own doInsertORReplaceDB call, with no
     * shared transaction.
     */
    public synchronized void insertMultipleAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas, boolean replace) {
        for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {
            // Mutates the caller's objects: replace=true marks every item synched (1), false marks
            // every item pending (0).
            aggWorkoutData.setSynched(replace ? 1 : 0);
            ContentValues aggWValues = new ContentValues();

            // The parse pattern and the output pattern are the same full timestamp with a numeric
            // offset, so stored keys keep milliseconds and offset in their text.
            final String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            Calendar calendar = Calendar.getInstance();
            String date = aggWorkoutData.getStartDate();
            Logger.info(AggWorkoutDAO.class, "insertMultipleAggWorkoutData: " + date);
            Date startDate = GeneralUtil.getParsedDate(aggWorkoutData.getStartDate(), DATEFORMAT);
            Logger.info(AggWorkoutDAO.class, "AggWorkout Date: " + startDate);
            calendar.setTime(startDate);
            //set to start of day
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            // Calendar.set(year, month, date, hour, minute, second) leaves MILLISECOND unchanged,
            // so without this line the key would keep leftover milliseconds and never equal the
            // stored midnight text.
            calendar.set(Calendar.MILLISECOND,0);
            // This string is the exact text used for both the lookup and the stored StartDate; a
            // later reader with a different format would not match it.
            String startDateString = GeneralUtil.getUTCTimeZoneDate(Long.toString(calendar.getTimeInMillis()), DATEFORMAT);
            calendar.add(Calendar.DATE, 1);
            GeneralUtil.getUTCTimeZoneDate(Long.toString(calendar.getTimeInMillis()), DATEFORMAT);
            // The lookup always checks daily rows, while the TimeUnit stored below comes from the
            // item.
            AggWorkoutData updateAggWorkoutData = getAggWorkoutDataByDate(TimeUnit.Day, startDateString);

            if (updateAggWorkoutData != null) {
                // Carries the stored day row's WorkoutID into the values, so the insert-or-replace
                // write goes out with the same WorkoutID as that row.
                aggWValues.put("WorkoutID", updateAggWorkoutData.getLocalID());
                aggWValues.put("Duration", aggWorkoutData.getDuration());
                Logger.info(AggWorkoutDAO.class, "AggWorkout Date inserted: " + startDateString + ", " + aggWorkoutData.getDuration());
            } else {
                // With no stored row for the day, no WorkoutID is put and the table supplies the
                // value.
                aggWValues.put("Duration", aggWorkoutData.getDuration());
            }

            Logger.info(AggWorkoutDAO.class, "AggWorkout Date inserted: " + startDateString + ", " + aggWValues.get("Duration"));

            aggWValues.put("StartDate", startDateString);
            aggWValues.put("TimeUnit", aggWorkoutData.getTimeUnit().ordinal());
            aggWValues.put("Synched", aggWorkoutData.getSynched());
            doInsertORReplaceDB("AggWorkoutData", aggWValues);
        }
    }

    /**
     * Marks every item synched (1) and looks up the daily row by the item's StartDate text exactly
     * as given, without normalising it, so the caller's text must already match the stored key.
     * Unlike the overload above, this one also writes TimeZone.
     */
    public synchronized void insertMultipleAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas) {
        for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {
            aggWorkoutData.setSynched(1);
            ContentValues aggWValues = new ContentValues();

            AggWorkoutData updateAggWorkoutData = getAggWorkoutDataByDate(TimeUnit.Day, aggWorkoutData.getStartDate());

            if (updateAggWorkoutData != null) {
                aggWValues.put("WorkoutID", updateAggWorkoutData.getLocalID());
            }

            Logger.info(AggWorkoutDAO.class, "AggWorkout Date inserted: "
                    + aggWorkoutData.getStartDate() + ", " + aggWorkoutData.getDuration() + ", " + aggWorkoutData.getTimeUnit());

            aggWValues.put("StartDate", aggWorkoutData.getStartDate());
            aggWValues.put("TimeUnit", aggWorkoutData.getTimeUnit().ordinal());
            aggWValues.put("TimeZone", aggWorkoutData.getTimeZone());
            aggWValues.put("Duration", aggWorkoutData.getDuration());
            aggWValues.put("Synched", aggWorkoutData.getSynched());
            doInsertORReplaceDB("AggWorkoutData", aggWValues);
        }
    }

    /**
     * Inserts every item on one connection inside one non-exclusive transaction and returns the
     * sum of what doInsertDB reports. If the connection is missing or closed, nothing is written
     * and 0 comes back. On SQLException the transaction is never marked successful, so
     * endTransaction rolls it back, while the running sum still reflects the rows attempted before
     * the failure.
     */
    public synchronized int insertMultipleAggWorkoutDatas(List<AggWorkoutData> aggWorkoutDatas) {
        SQLiteDatabase db = null;
        int insertedRows = 0;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {

                    Logger.info(AggWorkoutDAO.class, "AggWorkout Date inserted: "
                            + aggWorkoutData.getStartDate() + ", " + aggWorkoutData.getTimeUnit() + ", " + aggWorkoutData.getDuration());
                    ContentValues aggWValues = new ContentValues();
                    // WorkoutID comes from whatever local ID the item already holds;
                    // processConflictingAggWorkoutData sends only items with no stored match here,
                    // so for those it is the caller's value.
                    aggWValues.put("WorkoutID", aggWorkoutData.getLocalID());
                    aggWValues.put("StartDate", aggWorkoutData.getStartDate());
                    aggWValues.put("TimeUnit", aggWorkoutData.getTimeUnit().ordinal());
                    aggWValues.put("TimeZone", aggWorkoutData.getTimeZone());
                    aggWValues.put("Duration", aggWorkoutData.getDuration());
                    aggWValues.put("Synched", aggWorkoutData.getSynched());
                    insertedRows += doInsertDB(db, "AggWorkoutData", aggWValues);
                }
                Logger.info(AggWorkoutDAO.class, "Rows inserted: " + insertedRows);
                // Must run before endTransaction in the finally block, or the whole batch is
                // rolled back.
                db.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                // The guard covers paths where beginTransactionNonExclusive never ran, such as a
                // failure while opening, so endTransaction is not called without a transaction.
                if (db.inTransaction())
                    db.endTransaction();

                closeConnection(db);
            }
        }

        return insertedRows;
    }

    /**
     * Matches StartDate as exact text together with the TimeUnit ordinal, so a day key written
     * with a time part never matches a bare "yyyy-MM-dd" query. Returns the first matching row, or
     * null when nothing matches or doSelectDB had no open connection. The returned object's
     * Synched is null, as doSelectDB clears it.
     */
    public synchronized AggWorkoutData getAggWorkoutDataByDate(TimeUnit timeUnit, String date) {
        String query = "SELECT * FROM AggWorkoutData Where TimeUnit = ? AND StartDate = ?";
        String[] arguments = new String[]{String.valueOf(timeUnit.ordinal()), date};

        List<AggWorkoutData> retrievedAggWorkoutDatas = doSelectDB(query, arguments);
        if (retrievedAggWorkoutDatas != null && retrievedAggWorkoutDatas.size() > 0)
            return retrievedAggWorkoutDatas.get(0);
        else
            return null;
    }


    //this is used to avoid duplicates in the DB and also to retrieve the row id
    public synchronized void processConflictingAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas, int synched) {
        // Splits the input by a lookup on (TimeUnit, StartDate): hits go to an update batch and
        // misses to an insert batch, and inserts run before updates. Each batch opens its own
        // connection and transaction, so a failure in one does not roll back the other. A null or
        // empty list does nothing.
        List<AggWorkoutData> aggWorkoutDataList = new ArrayList<AggWorkoutData>();
        List<AggWorkoutData> insertAggWorkoutDataList = new ArrayList<AggWorkoutData>();

        if (aggWorkoutDatas != null && aggWorkoutDatas.size() > 0) {
            for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {
                AggWorkoutData updateAggWorkoutData = getAggWorkoutDataByDate(aggWorkoutData.getTimeUnit(), aggWorkoutData.getStartDate());
                // Overwrites Synched on the caller's objects after the lookup, so the objects
                // written out carry the flag passed in, not the stored one.
                aggWorkoutData.setSynched(synched);
                if (updateAggWorkoutData != null) {
                    //set local id from the saved aggregate
                    aggWorkoutData.setLocalID(updateAggWorkoutData.getLocalID());
                    aggWorkoutDataList.add(aggWorkoutData);
                } else {
                    insertAggWorkoutDataList.add(aggWorkoutData);
                }
            }

            if (insertAggWorkoutDataList.size() > 0) {
                insertMultipleAggWorkoutDatas(insertAggWorkoutDataList);
            }

            if (aggWorkoutDataList.size() > 0) {
                // updateMultipleAggWorkoutData matches rows by StartDate and TimeUnit and does not
                // write WorkoutID, so the local ID copied above stays on the objects only, for
                // callers that read them afterwards.
                updateMultipleAggWorkoutData(aggWorkoutDataList);
            }
        }
    }

    /**
     * Credits each workout's duration to the daily row of the day its end time falls on, then
     * recomputes the weekly and monthly rows that span the first through the last workout. For
     * example, a workout starting at 23:30 with duration 3600 ends at 00:30, so all 3600 seconds
     * go to the next day's row. Needs the cached user from IxsanexCache for the time zone.
     */
    public synchronized void processAggWorkoutFromWorkouts(List<WorkoutData> workoutData) {
        List<AggWorkoutData> aggWorkoutDataList = new ArrayList<AggWorkoutData>();

        for (WorkoutData data : workoutData) {
            // Keeps the first 19 characters, "yyyy-MM-ddTHH:mm:ss", dropping fractional seconds
            // and offset; a StartDate shorter than 19 characters throws
            // StringIndexOutOfBoundsException here.
            String enteredStartDate = data.getStartDate().substring(0, 19);
            String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss";
            Date startDate = GeneralUtil.getParsedDate(enteredStartDate, DATEFORMAT);
            //set time at start of day
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), 0, 0, 0);
            startCalendar.set(Calendar.MILLISECOND,0);
            Logger.info(AggWorkoutDAO.class,"workout start date: "  + startCalendar.getTime());

            //get end date
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(startDate);
            // Duration is treated as seconds when finding the end time.
            endCalendar.add(Calendar.SECOND, data.getDuration());

            Logger.info(AggWorkoutDAO.class,"workout end date: "  + endCalendar.getTime());

            //set time at start of day
            endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE), 0, 0, 0);
            endCalendar.set(Calendar.MILLISECOND,0);

            Logger.info(AggWorkoutDAO.class,"workout end date after: "  + endCalendar.getTime());

            // Counts the calendar days the workout touches: start and end both cut to midnight one
            // day apart give toDays = 1, plus 1, so 2.
            int dateDiff = (int) (java.util.concurrent.TimeUnit.MILLISECONDS.toDays(endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) + 1);

            Logger.info(AggWorkoutDAO.class,"workout days: "  + dateDiff);
            // Resets to the real end instant, since the block above cut endCalendar back to
            // midnight for the day count.
            endCalendar.setTime(startDate);
            endCalendar.add(Calendar.SECOND, data.getDuration());

                List<AggWorkoutData> aggWorkoutDataConflict = new ArrayList<AggWorkoutData>();
                // The daily key is the end instant formatted as a bare "yyyy-MM-dd", the same form
                // that getAllWeeklyData and getAllMonthlyData produce and query against.
                String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd");
                Logger.info(AggWorkoutDAO.class,"aggworkout date: "  + date);
                // When a stored row exists, its object is reused so its Duration is the base the
                // workout is added to.
                AggWorkoutData aggWorkoutData = getAggWorkoutDataByDate(TimeUnit.Day, date);

                if (aggWorkoutData == null) {
                    // new agg workout data
                    aggWorkoutData = new AggWorkoutData();
                }

                int durationValue = data.getDuration();

                aggWorkoutData.setStartDate(date);
                aggWorkoutData.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                // A fresh object has no Duration yet, so it counts as 0; otherwise, for example, a
                // stored 1800 plus a 600-second workout gives 2400.
                aggWorkoutData.setDuration((aggWorkoutData.getDuration() == null ? 0 : aggWorkoutData.getDuration()) + durationValue);
                Logger.info(AggWorkoutDAO.class,"aggworkout date: "  + date + ", " + aggWorkoutData.getDuration());
                aggWorkoutData.setTimeUnit(TimeUnit.Day);
                // Pending (0), so getSyncAggWorkoutData will select the row.
                aggWorkoutData.setSynched(0);
                aggWorkoutDataConflict.add(aggWorkoutData);
                aggWorkoutDataList.add(aggWorkoutData);
                // Merged at once, one item at a time, so a later workout in the same input that
                // ends on the same day finds this row already stored and adds to it instead of
                // starting again from 0.
                processConflictingAggWorkoutData(aggWorkoutDataConflict, 0);

        }

        // The ranges assume the first list item is the earliest day and the last the latest, that
        // is, workouts in ascending order; otherwise the start bound can pass the end bound and
        // BETWEEN matches nothing.
        if (aggWorkoutDataList.size() > 0) {
            // get parent date of weekly and monthly aggregate
            Calendar parentCalendar = Calendar.getInstance();
            parentCalendar.setTime(GeneralUtil.getParsedDate(aggWorkoutDataList.get(0).getStartDate(), "yyyy-MM-dd"));

            //get week date
            parentCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 whatever the first-day setting, so
            // adding 1 - DAY_OF_WEEK moves back to that week's Sunday; for a Wednesday (4) it
            // moves 3 days back.
            parentCalendar.add(Calendar.DATE, parentCalendar.getFirstDayOfWeek() - parentCalendar.get(Calendar.DAY_OF_WEEK));
            String weeklyStartDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar.getTimeInMillis()), "yyyy-MM-dd");

            // The clone keeps the Sunday first-day setting before being pointed at the last item's
            // date.
            Calendar parentCalendar2 = (Calendar) parentCalendar.clone();
            //get week date of latest data
            parentCalendar2.setTime(GeneralUtil.getParsedDate(aggWorkoutDataList.get(aggWorkoutDataList.size() - 1).getStartDate(), "yyyy-MM-dd"));
            parentCalendar2.add(Calendar.DATE, parentCalendar2.getFirstDayOfWeek() - parentCalendar2.get(Calendar.DAY_OF_WEEK));
            //get 6th date of week aggregate, this is the actual last date of week
            parentCalendar2.add(Calendar.DATE, 6);
            // Weekly range: Sunday of the first item's week through Saturday of the last item's
            // week, which covers whole weeks so every affected weekly sum is rebuilt from all its
            // days.
            String weeklyEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar2.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "Query weekly date: " + weeklyStartDate + ", " + weeklyEndDate);
            // Returns one Week aggregate per Sunday key, summed from the daily rows in range.
            List<AggWorkoutData> aggWorkoutDatas = getAllWeeklyData(IxsanexCache.getInstance().getIxsanexUser()
                    .getTimeZone(), weeklyStartDate, weeklyEndDate);
            // Weekly sums are written through the same lookup-then-insert-or-update path, so an
            // existing week row is updated rather than duplicated.
            processConflictingAggWorkoutData(aggWorkoutDatas, 0);

            //get month date
            parentCalendar2.set(Calendar.DATE, parentCalendar2.getActualMaximum(Calendar.DATE));
            // The month start comes from the Sunday found for the first item, so if that Sunday
            // falls in the previous month (first item on, say, a Tuesday the 2nd), the monthly
            // range begins at the previous month's 1st.
            String monthStartDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar.getTimeInMillis()), "yyyy-MM-01");
            // Month end: the last day of the month holding the Saturday that closes the last
            // item's week, which can be the month after the last item.
            String monthEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar2.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "Query date: " + monthStartDate + ", " + monthEndDate);
            aggWorkoutDatas = getAllMonthlyData(IxsanexCache.getInstance().getIxsanexUser()
                    .getTimeZone(), monthStartDate, monthEndDate);
            processConflictingAggWorkoutData(aggWorkoutDatas, 0);
        }
    }

    /**
     * Writes incoming aggregates of any time unit as pending (0) through a replace, then rebuilds
     * the weekly and monthly rows around them and returns those rebuilt Week and Month objects,
     * weekly first and then monthly, not the input. A null or empty input returns an empty list
     * and writes nothing.
     */
    public synchronized List<AggWorkoutData> processAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas) {
        List<AggWorkoutData> aggWorkoutDataList = new ArrayList<AggWorkoutData>();
        List<AggWorkoutData> returnAggWorkoutDataList = new ArrayList<AggWorkoutData>();

        if (aggWorkoutDatas != null && aggWorkoutDatas.size() > 0) {
            for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {

                AggWorkoutData updateAggWorkoutData = getAggWorkoutDataByDate(aggWorkoutData.getTimeUnit(), aggWorkoutData.getStartDate());

                // Every item is marked pending before the write, whatever Synched it arrived with.
                aggWorkoutData.setSynched(0);

                if (updateAggWorkoutData != null) {
                    //set local id from the saved aggregate
                    aggWorkoutData.setLocalID(updateAggWorkoutData.getLocalID());
                    // Both branches add the item; the only difference is that a stored match lends
                    // the item its WorkoutID, so the replace below writes with that ID.
                    aggWorkoutDataList.add(aggWorkoutData);
                } else {
                    aggWorkoutDataList.add(aggWorkoutData);
                }

            }

            if (aggWorkoutDataList.size() > 0) {
                replaceMultipleAggWorkoutData(aggWorkoutDataList);

                // get parent date of weekly and monthly aggregate
                Calendar parentCalendar = Calendar.getInstance();
                // Here the week start comes from the last item and the week end from the first,
                // the reverse of processAggWorkoutFromWorkouts, so the input is expected newest
                // first.
                parentCalendar.setTime(GeneralUtil.getParsedDate(aggWorkoutDataList.get(aggWorkoutDataList.size() - 1).getStartDate(), "yyyy-MM-dd"));

                //get week date
                parentCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
                parentCalendar.add(Calendar.DATE, parentCalendar.getFirstDayOfWeek() - parentCalendar.get(Calendar.DAY_OF_WEEK));
                String weeklyStartDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar.getTimeInMillis()), "yyyy-MM-dd");

                Calendar parentCalendar2 = (Calendar) parentCalendar.clone();
                //get week date of latest data
                parentCalendar2.setTime(GeneralUtil.getParsedDate(aggWorkoutDataList.get(0).getStartDate(), "yyyy-MM-dd"));
                parentCalendar2.add(Calendar.DATE, parentCalendar2.getFirstDayOfWeek() - parentCalendar2.get(Calendar.DAY_OF_WEEK));
                //get 6th date of week aggregate, this is the actual last date of week
                parentCalendar2.add(Calendar.DATE, 6);
                String weeklyEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar2.getTimeInMillis()), "yyyy-MM-dd");

                GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "Query weekly date: " + weeklyStartDate + ", " + weeklyEndDate);
                List<AggWorkoutData> aggWorkoutDatas1 = getAllWeeklyData(IxsanexCache.getInstance().getIxsanexUser()
                        .getTimeZone(), weeklyStartDate, weeklyEndDate);
                // The weekly objects go into the result before the merge; the merge then sets
                // Synched and, where a row exists, the local ID on these same objects, so the
                // caller sees those values too.
                returnAggWorkoutDataList.addAll(aggWorkoutDatas1);
                processConflictingAggWorkoutData(aggWorkoutDatas1, 0);

                //get month date
                parentCalendar2.set(Calendar.DATE, parentCalendar2.getActualMaximum(Calendar.DATE));
                String monthStartDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar.getTimeInMillis()), "yyyy-MM-01");
                String monthEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(parentCalendar2.getTimeInMillis()), "yyyy-MM-dd");

                GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "Query date: " + monthStartDate + ", " + monthEndDate);
                List<AggWorkoutData> aggWorkoutDatas2 = getAllMonthlyData(IxsanexCache.getInstance().getIxsanexUser()
                        .getTimeZone(), monthStartDate, monthEndDate);
                // The monthly merge runs before addAll, but the list holds the same objects, so
                // the effect on the returned objects is the same as for the weekly ones.
                processConflictingAggWorkoutData(aggWorkoutDatas2, 0);
                returnAggWorkoutDataList.addAll(aggWorkoutDatas2);
            }
        }

        return returnAggWorkoutDataList;
    }

    /**
     * Returns every row with that WorkoutID, with Synched cleared by doSelectDB.
     */
    public synchronized List<AggWorkoutData> getAggWorkoutDataByWorkoutID(String workoutID) {
        String query = "SELECT * FROM AggWorkoutData WHERE WorkoutID = ?";
        return doSelectDB(query, new String[]{workoutID});
    }

    /**
     * Every daily row, in no set order.
     */
    public synchronized List<AggWorkoutData> getAllAggWorkoutData() {
        String query = "SELECT * FROM AggWorkoutData WHERE TimeUnit = ?";
        return doSelectDB(query, new String[]{String.valueOf(TimeUnit.Day.ordinal())});
    }

    /**
     * Rows still pending upload; the objects returned have Synched null, because doSelectDB clears
     * it.
     */
    public synchronized List<AggWorkoutData> getSyncAggWorkoutData() {
        String query = "SELECT * FROM AggWorkoutData WHERE Synched = '0'";
        return doSelectDB(query, null);
    }

    /**
     * One row, the greatest StartDate by text order across all time units, so it is the latest
     * only when the stored keys share one comparable format.
     */
    public synchronized List<AggWorkoutData> getLastAddedAggWorkoutData() {
        String query = "SELECT * FROM AggWorkoutData ORDER BY StartDate DESC LIMIT 1";
        return doSelectDB(query, null);
    }

    /**
     * Averages Duration over rows of the given unit except the one keyed by date, with NULLIF
     * dropping zero rows, then converts to minutes: stored 0, 1200 and 2400 give AVG(1200, 2400) =
     * 1800, returned as 30.0.
     */
    public synchronized float getWorkoutDataAverage(String date, TimeUnit timeUnit) {
        String query = "SELECT AVG(NULLIF(Duration,0)) FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate != ?";
        Float avg = doSelectValueDB(query, new String[]{String.valueOf(timeUnit.ordinal()), date});
        return avg / 60;
    }

    /**
     * Daily StartDate keys with a positive Duration, newest first by text order.
     */
    public synchronized List<String> getWorkoutDate() {
        String query = "SELECT * FROM 'AggWorkoutData' WHERE TimeUnit = ? AND Duration > 0 ORDER BY StartDate DESC";
        List<String> dates = new ArrayList<String>();
        List<AggWorkoutData> retrievedAggWorkoutDatas = doSelectDB(query, new String[]{String.valueOf(TimeUnit.Day.ordinal())});

        for (AggWorkoutData retrievedAggWorkoutData : retrievedAggWorkoutDatas) {
            dates.add(retrievedAggWorkoutData.getStartDate());
        }

        return dates;
    }

    /**
     * The nearest earlier daily key with positive Duration; the "<" compares text, so the date
     * argument must share the stored key format.
     */
    public synchronized AggWorkoutData getAggWorkoutDateBeforeDate(String date) {
        List<AggWorkoutData> dates = new ArrayList<AggWorkoutData>();

        String query = "SELECT * FROM 'AggWorkoutData' WHERE TimeUnit = ? AND StartDate < ? AND Duration > 0 ORDER BY StartDate DESC";
        List<AggWorkoutData> retrievedAggWorkoutDatas = doSelectDB(query, new String[]{String.valueOf(TimeUnit.Day.ordinal()), date});

        if (retrievedAggWorkoutDatas != null && retrievedAggWorkoutDatas.size() > 0)
            return retrievedAggWorkoutDatas.get(0);
        else
            return null;
    }

    /**
     * Mirror of the method above: the nearest later daily key with positive Duration, found by
     * ascending order.
     */
    public synchronized AggWorkoutData getAggWorkoutDateAfterDate(String date) {
        List<AggWorkoutData> dates = new ArrayList<AggWorkoutData>();

        String query = "SELECT * FROM 'AggWorkoutData' WHERE TimeUnit = ? AND StartDate > ? AND Duration > 0 ORDER BY StartDate ASC";
        List<AggWorkoutData> retrievedAggWorkoutDatas = doSelectDB(query, new String[]{String.valueOf(TimeUnit.Day.ordinal()), date});

        if (retrievedAggWorkoutDatas != null && retrievedAggWorkoutDatas.size() > 0)
            return retrievedAggWorkoutDatas.get(0);
        else
            return null;
    }

    /**
     * Returns one value per day, in minutes, for the days-long window ending on the given day,
     * with 0 for days that have no row. Cuts the caller's calendar back to midnight in place, so
     * the caller sees that change. With days = 7 the window is the given day and the 6 before it.
     */
    public synchronized List<Float> getHistoryDailyData(Calendar calendar, int days) {
        List<Float> dataHistory = new ArrayList<Float>();
        // set end date to the start of its day, so it may be correctly compared with db
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND,0);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(calendar.getTime());
        // Going back days - 1 makes the window include the end day itself.
        startCalendar.add(Calendar.DATE, -(days - 1));

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            // Both bounds use the same midnight timestamp pattern as
            // insertMultipleAggWorkoutData(List, boolean), so daily keys written there compare
            // against them as text.
            String date = GeneralUtil.getUTCTimeZoneDate(Long.toString(startCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String date2 = GeneralUtil.getUTCTimeZoneDate(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "Query date: " + date + ", " + date2);
            String[] arguments = new String[]{
                    String.valueOf(TimeUnit.Day.ordinal()),
                    date,
                    date2};
            db = openConnection();
            if (null != db && db.isOpen()) {
                // Missing days are matched by stepping the cursor forward, so the rows must come
                // in ascending StartDate order. The query orders them by StartDate.
                cur = db.rawQuery("SELECT StartDate, Duration FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate BETWEEN ? AND ? ORDER BY StartDate ASC", arguments);
                //if no rows, fill every day with 0
                if (cur.getCount() == 0) {
                    // Padding keeps the list at exactly days entries so positions line up with
                    // window days.
                    for (int i = 0; i < days; i++) {
                        dataHistory.add(0f);
                    }
                } else if (cur.moveToFirst()) {
                    for (int i = 0; i < days; i++) {
                        // The window day being filled; compared by its "yyyy-MM-dd" prefix against
                        // the current row's key.
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(startCalendar.getTime());
                        calendar2.add(Calendar.DATE, i);
                        if (cur.isAfterLast()) {
                            //if no data past query add 0
                            dataHistory.add(0f);

                        } else {
                            // These two reads feed the log line only.
                            String dateInStr = cur.getString(1);
                            String dbDateInStr = cur.getString(0);
                            GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "HISTORY date: " + dateInStr + ", day: " + dbDateInStr);

                            String tempDatePlusIndex = GeneralUtil.getUTCTimeZoneDate(Long.toString(calendar2.getTimeInMillis()), "yyyy-MM-dd");

                            // The cursor advances only when its row belongs to this window day.
                            // For a 3-day window with rows 600 on day 0 and 1200 on day 2: day 0
                            // matches and gives 10.0, day 1 sees the day-2 row and gives 0, and
                            // day 2 matches and gives 20.0.
                            if (cur.getString(0).startsWith(tempDatePlusIndex)) {
                                // Stored seconds become minutes.
                                dataHistory.add(cur.getFloat(1) / 60);
                                cur.moveToNext();
                            } else {
                                dataHistory.add(0f);
                            }
                        }

                    }
                }
                cur.close();

            } else {
                // Null means no usable connection; the finally block still runs closeConnection.
                return null;
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }

        // After an SQLException the list holds only the days filled so far, so it can be shorter
        // than days.
        return dataHistory;
    }

    /**
     * Maps each stored StartDate text in the range to its Duration in minutes. Rows are read in
     * ascending order, but the HashMap keeps no order, and a repeated key keeps the last row's
     * value. Returns null when no connection is open.
     */
    public synchronized HashMap<String, Float> getWorkoutDataHistory(String startDate, String endDate, TimeUnit timeUnit) {
        HashMap<String, Float> historyData = new HashMap<String, Float>();

        String[] arguments = new String[]{
                String.valueOf(timeUnit.ordinal()),
                startDate,
                endDate};

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                cur = db.rawQuery("SELECT StartDate, Duration FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate BETWEEN ? AND ? ORDER BY StartDate ASC", arguments);
                // On an empty result moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and an empty map comes back.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String mStartDate = cur.getString(0);
                    float duration = cur.getFloat(1) / 60;
                    GeneralUtil.log(AggWorkoutDAO.class, "DBQUERY", "Records queried: " + mStartDate + ", " + duration);
                    historyData.put(mStartDate, duration);
                    cur.moveToNext();
                }
                cur.close();
            } else {
                return null;
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "getWorkoutDataHistory Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }

        return historyData;
    }

    public synchronized float getWeeklyDataAverage(Calendar calendar) {
        // Formatted as a bare local day so DATE(?, 'weekday 6') gives the same Saturday key the
        // grouping produces, which lets the current week be left out.
        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd");
        // Adds up the daily durations for each week, with the key taken from SQLite's 'weekday 6'
        // (the Saturday on or after the date, in local time). Weeks with a total of 0 are left
        // out, and so is the week that contains the given date. The result is the average per
        // week, in minutes.
        String query = "SELECT AVG(NULLIF(a.sum1, 0)) FROM ( " +
                "SELECT SUM(Duration) AS sum1, " +
                "DATE(substr(StartDate, 0, 20) , 'localtime', 'weekday 6') as week FROM AggWorkoutData " +
                "WHERE TimeUnit = ? " +
                "GROUP BY week) " +
                "AS a WHERE a.week != DATE(?, 'weekday 6')";
        Float avg = doSelectValueDB(query, new String[]{String.valueOf(TimeUnit.Day.ordinal()), date});
        // Minutes per week: weekly totals 3600, 0 and 7200 outside the current week average to
        // 5400 seconds, returned as 90.0.
        return avg / 60;
    }

    public synchronized Float getWeeklyWorkoutByDay(Calendar calendar) {
        //set calendar to start
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(calendar.getTime());
        // Daily rows are keyed by their local day "yyyy-MM-dd", so the range runs from the day 6
        // days before the given day to the given day: seven daily rows.
        startCalendar.add(Calendar.DATE, -6);

        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startCalendar.getTimeInMillis()), "yyyy-MM-dd");
        String date2 = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd");
        // Sums the seven daily rows in the range; a total of 4200 seconds comes back as 70.0.
        Float result = doSelectValueDB("SELECT SUM(Duration) FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate BETWEEN ? AND ?",
                new String[]{String.valueOf(TimeUnit.Day.ordinal()), date, date2});
        return result / 60;
    }

    /**
     * Reads one Week row whose key is the day 6 days before the given day. Weekly keys are
     * Sundays, since getAllWeeklyData uses DATE(StartDate, 'weekday 6', '-6 days'), so a row
     * matches only when the given day is a Saturday; otherwise doSelectValueDB yields 0.
     */
    public synchronized Float getWeeklyData(Calendar calendar) {
        //get start of the week
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(calendar.getTime());
        startCalendar.add(Calendar.DATE, -6);

        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startCalendar.getTimeInMillis()), "yyyy-MM-dd");

        return doSelectValueDB("SELECT Duration FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate = ?",
                new String[]{String.valueOf(TimeUnit.Week.ordinal()), date}) / 60;
    }

    /**
     * Groups daily rows by two-digit month number only, so the same month from different years
     * falls into one group. The current month number is left out, zero totals are dropped by
     * NULLIF, and the result is in minutes.
     */
    public synchronized float getMonthlyDataAverage() {
        // "MM" gives the same two-digit text as strftime('%m'), which the != comparison needs in
        // order to leave out the current month.
        String date = GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "MM");

        String query = "SELECT AVG(NULLIF(a.sum1, 0)) FROM ( " +
                "SELECT SUM(Duration) AS sum1, " +
                "strftime('%m', substr(StartDate, 0, 20), 'localtime') as mnth FROM AggWorkoutData " +
                "WHERE TimeUnit = ? " +
                "GROUP BY mnth) " +
                "AS a WHERE a.mnth != ?";

        Float avg = doSelectValueDB(query, new String[]{String.valueOf(TimeUnit.Day.ordinal()), date});
        return avg / 60;
    }

    public synchronized Float getMonthlyWorkoutByDay(Calendar calendar) {
        // set to start of the month
        Calendar startCalendar = Calendar.getInstance();
        // Day 0 is resolved by the lenient Calendar as the last day of the previous month; adding
        // the month's minimum day (1) reaches the 1st at 00:00, and the minus one second lands
        // just before it.
        startCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 0, 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND,0);
        startCalendar.add(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        startCalendar.add(Calendar.SECOND, -1);

        //set to end of the month
        Calendar endCalendar = Calendar.getInstance();
        // The end bound is built the same way, adding the month's maximum day count to day 0 and
        // then stepping back one second.
        endCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 0, 0, 0, 0);
        endCalendar.set(Calendar.MILLISECOND,0);
        endCalendar.add(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endCalendar.add(Calendar.SECOND, -1);

        // Both bounds use the full timestamp pattern, so the BETWEEN compares them as text against
        // stored keys of that form.
        String date = GeneralUtil.getUTCTimeZoneDate(Long.toString(startCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String date2 = GeneralUtil.getUTCTimeZoneDate(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Float result = doSelectValueDB("SELECT SUM(Duration) FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate BETWEEN ? AND ?",
                new String[]{String.valueOf(TimeUnit.Day.ordinal()), date, date2});

        return result / 60;
    }

    /**
     * Column 0 is the month number of the row's StartDate and column 1 its Duration. Values that
     * arrive out of order are gathered in monthData2 and added to the end of the list.
     */
    public synchronized List<Float> getMonthlyData(Calendar calendar, int months) {
        // Returns one entry per month of the months-long window ending in the calendar's month,
        // holding the Month row's Duration as stored (not divided by 60) or 0. Window months 5, 6
        // and 7 with rows for 6 and 7 give [0, d6, d7]: month 5 sees a row with a higher number
        // and adds 0 without moving the cursor.
        List<Float> monthData = new ArrayList<Float>();
        List<Float> monthData2 = new ArrayList<Float>();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(calendar.getTime());
        startCal.add(Calendar.MONTH, -(months - 1));

        // Month rows are keyed "yyyy-MM-01" by getAllMonthlyData, so the start bound is the 1st of
        // the first window month.
        String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startCal.getTimeInMillis()), "yyyy-MM-01");
        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        String[] arguments = new String[]{
                String.valueOf(TimeUnit.Month.ordinal()),
                startDate,
                endDate};

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                // SQLite substr is 1-based, so characters 6 and 7 of a "yyyy-MM-dd" key are the
                // month number.
                cur = db.rawQuery("SELECT substr(StartDate, 6, 2), Duration FROM AggWorkoutData WHERE TimeUnit = ? AND StartDate BETWEEN ? AND ? ORDER BY StartDate ASC", arguments);

                //if no rows, fill every month with 0
                if (cur.getCount() == 0) {
                    for (int i = 0; i < months; i++) {
                        monthData.add(0f);
                    }
                } else if (cur.moveToFirst()) {
                    for (int i = 0; i < months; i++) {
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(startCal.getTime());
                        calendar2.add(Calendar.MONTH, i);
                        if (cur.isAfterLast()) {
                            //if no data past query add 0
                            if ((monthData.size() + monthData2.size()) < months) {
                                monthData.add(0f);
                            }
                        } else if (calendar2.get(Calendar.MONTH) + 1 == Integer.parseInt(cur.getString(0))) {
                            monthData.add(cur.getFloat(1));
                            cur.moveToNext();
                        } else if (Integer.parseInt(cur.getString(0)) < calendar2.get(Calendar.MONTH) + 1) {
                            monthData2.add(cur.getFloat(1));
                            monthData.add(0f);
                            cur.moveToNext();
                        } else {
                            monthData.add(0f);
                        }
                    }
                }
                cur.close();

            } else {
                // Null means no usable connection; the out-of-order values are not appended on
                // this path.
                return null;
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }

        if (monthData2.size() > 0) {
            monthData.addAll(monthData2);
        }

        return monthData;
    }

    /**
     * Builds Week aggregates by summing daily rows (TimeUnit 0) whose StartDate text is in range.
     * Each row is keyed by the Sunday on or before its day, since 'weekday 6' moves forward to
     * Saturday and '-6 days' goes back: a Wednesday goes to the following Saturday, then back 6
     * days to the preceding Sunday. The objects carry the caller's time zone and Synched 0 but no
     * local ID. Returns null with no connection, and catches every Exception, returning whatever
     * was built so far.
     */
    public synchronized List<AggWorkoutData> getAllWeeklyData(String timeZone, String startDate, String endDate) {
        List<AggWorkoutData> aggWorkoutDatas = new ArrayList<AggWorkoutData>();
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            String[] arguments = new String[]{startDate, endDate};

            db = openConnection();
            if (null != db && db.isOpen()) {
                String query = "SELECT DATE(StartDate, 'weekday 6' , '-6 days') AS theDate, SUM(Duration) AS DurationTotal " +
                        "FROM AggWorkoutData WHERE TimeUnit = 0 AND StartDate " +
                        "BETWEEN ? AND ? GROUP BY theDate " +
                        "ORDER BY StartDate ASC";
                cur = db.rawQuery(query, arguments);
                int count = cur.getCount();
                Logger.info(AggWorkoutDAO.class, "Get all weekly data..." + count);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    AggWorkoutData aggWorkoutData = new AggWorkoutData();
                    aggWorkoutData.setStartDate(cur.getString(0));
                    // The SUM is read as int, so the weekly total is whole seconds.
                    aggWorkoutData.setDuration(cur.getInt(1));
                    aggWorkoutData.setTimeUnit(TimeUnit.Week);
                    aggWorkoutData.setTimeZone(timeZone);
                    aggWorkoutData.setSynched(0);
                    aggWorkoutDatas.add(aggWorkoutData);
                    cur.moveToNext();
                }
                cur.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(AggWorkoutDAO.class, "getAllWeeklyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return aggWorkoutDatas;
    }

    /**
     * Same as getAllWeeklyData, but keyed by 'start of month', which gives "yyyy-MM-01", and
     * tagged as Month aggregates.
     */
    public synchronized List<AggWorkoutData> getAllMonthlyData(String timeZone, String startDate, String endDate) {
        List<AggWorkoutData> aggWorkoutDatas = new ArrayList<AggWorkoutData>();
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            String[] arguments = new String[]{startDate, endDate};

            db = openConnection();
            if (null != db && db.isOpen()) {
                String query = "SELECT DATE(StartDate, 'start of month') AS theDate, SUM(Duration) AS DurationTotal " +
                        "FROM AggWorkoutData WHERE TimeUnit = 0 AND StartDate " +
                        "BETWEEN ? AND ? GROUP BY theDate " +
                        "ORDER BY StartDate ASC";
                cur = db.rawQuery(query, arguments);
                int count = cur.getCount();
                Logger.info(AggWorkoutDAO.class, "Get all monthly data..." + count);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    AggWorkoutData aggWorkoutData = new AggWorkoutData();
                    aggWorkoutData.setStartDate(cur.getString(0));
                    aggWorkoutData.setDuration(cur.getInt(1));
                    aggWorkoutData.setTimeUnit(TimeUnit.Month);
                    aggWorkoutData.setTimeZone(timeZone);
                    aggWorkoutData.setSynched(0);
                    aggWorkoutDatas.add(aggWorkoutData);
                    cur.moveToNext();
                }
                cur.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(AggWorkoutDAO.class, "getAllMonthlyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return aggWorkoutDatas;
    }

    /**
     * Maps every row of a SELECT * query into an AggWorkoutData. Returns an empty list for no
     * rows, null when no connection is open, and the rows read so far after an SQLException.
     */
    public synchronized List<AggWorkoutData> doSelectDB(String sql, String[] arguments) {
        List<AggWorkoutData> aggWorkoutDatas = new ArrayList<AggWorkoutData>();
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                cur = db.rawQuery(sql, arguments);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    AggWorkoutData source = cursorToWorkoutData(cur);
                    //nullify the synched field
                    source.setSynched(null);
                    aggWorkoutDatas.add(source);
                    cur.moveToNext();
                }
                cur.close();
            } else {
                return null;
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }

        return aggWorkoutDatas;
    }

    /**
     * Returns the first column of the first row as a float, or 0 when there is no row, no open
     * connection, or an SQLException. The value is a primitive wrapped on return, so the callers'
     * divisions never see a null here.
     */
    public synchronized Float doSelectValueDB(String sql, String[] arguments) {
        float value = 0f;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                cur = db.rawQuery(sql, arguments);
                if (cur.moveToFirst()) {
                    value = cur.getFloat(0);
                }
                cur.close();
            } else {
                return 0f;
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }

        return value;
    }

    /**
     * Writes each item with SQLiteDatabase.replace in one transaction, including WorkoutID from
     * the item's local ID. The return value adds up doReplaceDB's results, which are row IDs (-1
     * for a failed row). Rollback and the missing-connection result of 0 work as in
     * insertMultipleAggWorkoutDatas.
     */
    public synchronized int replaceMultipleAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas) {
        SQLiteDatabase db = null;
        int insertedRows = 0;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {

                    Logger.info(AggWorkoutDAO.class, "AggWorkout Date inserted: "
                            + aggWorkoutData.getStartDate() + ", " + aggWorkoutData.getTimeUnit() + ", " + aggWorkoutData.getDuration());
                    ContentValues aggWValues = new ContentValues();
                    aggWValues.put("WorkoutID", aggWorkoutData.getLocalID());
                    aggWValues.put("StartDate", aggWorkoutData.getStartDate());
                    aggWValues.put("TimeUnit", aggWorkoutData.getTimeUnit().ordinal());
                    aggWValues.put("TimeZone", aggWorkoutData.getTimeZone());
                    aggWValues.put("Duration", aggWorkoutData.getDuration());
                    aggWValues.put("Synched", aggWorkoutData.getSynched());
                    insertedRows += doReplaceDB(db, "AggWorkoutData", aggWValues);
                }
                Logger.info(AggWorkoutDAO.class, "Rows inserted: " + insertedRows);
                db.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction())
                    db.endTransaction();

                closeConnection(db);
            }
        }

        return insertedRows;
    }

    /**
     * Marks every item synched (1) before replacing it. TimeZone is not among the values, so a row
     * written here carries no time zone.
     */
    public synchronized int replaceMultipleAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas, boolean sync) {
        SQLiteDatabase db = null;
        int insertedRows = 0;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {

                    Logger.info(AggWorkoutDAO.class, "AggWorkout Date replaced: "
                            + aggWorkoutData.getStartDate());
                    aggWorkoutData.setSynched(1);
                    ContentValues aWValues = new ContentValues();
                    aWValues.put("WorkoutID", aggWorkoutData.getLocalID());
                    aWValues.put("StartDate", aggWorkoutData.getStartDate());
                    aWValues.put("Duration", aggWorkoutData.getDuration());
                    aWValues.put("TimeUnit", aggWorkoutData.getTimeUnit().ordinal());
                    aWValues.put("Synched", aggWorkoutData.getSynched());
                    insertedRows += doReplaceDB(db, "AggWorkoutData", aWValues);
                }

                Logger.info(AggWorkoutDAO.class, "Rows replaced: " + insertedRows);
                db.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction())
                    db.endTransaction();

                closeConnection(db);
            }
        }

        return insertedRows;
    }

    /**
     * Works on the caller's connection so each replace joins the caller's transaction. Returns the
     * row ID cast to int, -1 when replace fails, and 0 when the connection is missing or closed.
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String tableName, ContentValues values) {
        long id = 0;
        try {
            if (db != null && db.isOpen()) {
                id = db.replace(tableName, null, values);
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        }

        return (int) id;
    }

    public synchronized void doDeleteAggWorkoutByWorkoutID(int workoutID) {
        // Removes every row with the given WorkoutID through doQuickDeleteDB.
        doQuickDeleteDB("AggWorkoutData", "WorkoutID = ?", new String[]{Integer.toString(workoutID)});
    }

    /**
     * Flips every pending row to synched and returns the affected row count through this class's
     * doUpdateDB.
     */
    public synchronized int updateAllAggreagateDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synched", 1);

        return doUpdateDB("AggWorkoutData", values, "Synched = ?", new String[]{"0"});
    }

    /**
     * Updates TimeZone, Duration and Synched on rows matched by StartDate and TimeUnit, leaving
     * WorkoutID untouched, all in one transaction. The return value is the total of affected rows,
     * and an item with no stored row adds 0. On SQLException the whole batch rolls back.
     */
    public synchronized int updateMultipleAggWorkoutData(List<AggWorkoutData> aggWorkoutDatas) {
        SQLiteDatabase db = null;
        int insertedRows = 0;
        try {
            db = openConnection();
            if (null != db && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (AggWorkoutData aggWorkoutData : aggWorkoutDatas) {

                    Logger.info(AggWorkoutDAO.class, "AggWorkout Date updated: "
                            + aggWorkoutData.getStartDate() + ", " + aggWorkoutData.getTimeUnit() + ", " + aggWorkoutData.getDuration());
                    ContentValues aggWValues = new ContentValues();
                    aggWValues.put("TimeZone", aggWorkoutData.getTimeZone());
                    aggWValues.put("Duration", aggWorkoutData.getDuration());
                    aggWValues.put("Synched", aggWorkoutData.getSynched());

                    String whereCause = "StartDate = ? AND TimeUnit = ?";
                    String[] whereArgs = new String[]{aggWorkoutData.getStartDate(), Integer.toString(aggWorkoutData.getTimeUnit().ordinal())};

                    insertedRows += db.update("AggWorkoutData", aggWValues, whereCause, whereArgs);
                }
                Logger.info(AggWorkoutDAO.class, "Rows inserted: " + insertedRows);
                db.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction())
                    db.endTransaction();

                closeConnection(db);
            }
        }

        return insertedRows;
    }

    /**
     * Runs a single update on its own connection with no transaction and returns the number of
     * affected rows, or 0 when the connection is unavailable or the update throws.
     */
    @Override
    public synchronized int doUpdateDB(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        long id = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if (null != db && db.isOpen()) {
                id = db.update(tableName, values, whereClause, whereArgs);
            }
        } catch (SQLException ex) {
            Logger.error(SleepDAO.class, "doUpdateDB Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }
        return (int) id;
    }

    /**
     * Needs all six columns in the cursor, which the SELECT * queries supply. TimeUnit is stored
     * as an enum ordinal, so reordering the TimeUnit constants would change the meaning of rows
     * already stored, and an ordinal outside the enum's range throws here.
     */
    private AggWorkoutData cursorToWorkoutData(Cursor cursor) {
        AggWorkoutData destination = new AggWorkoutData();
        destination.setLocalID(cursor.getString(cursor.getColumnIndex("WorkoutID")));
        destination.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        destination.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        destination.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);
        destination.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        destination.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));
        return destination;
    }
}
