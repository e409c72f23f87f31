/*
 * Stores and reads workout rows in the SQLite table WorkoutData. Each public method opens a
 * connection with openConnection and releases it with closeConnection in a finally block. Row
 * queries map their results through doSelectDB and cursorToWorkoutData, and single-number queries
 * go through doSelectValueDB. Many reads skip soft-deleted rows (isDeleted = 0) and hidden rows,
 * and they treat a NULL toDisplay as shown. The window queries compute each workout's end as its
 * start in Unix seconds plus Duration. Writes build ContentValues rows and set a Synched flag:
 * rows written from server data get 1, and rows left at 0 are the ones getSyncWorkoutData returns.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.WorkoutData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends BaseDAO, which supplies openConnection, closeConnection, doInsertDB and
 * doInsertDBWithConflict. Every public method is synchronized on this instance, so calls through
 * one DAO object run one at a time, and nested calls such as processWorkoutsFromServer calling
 * getWorkoutByDate reenter the same monitor.
 */
public class WorkoutDAO extends BaseDAO {

    /**
     * get workout data by date
     * @param date
     * @return
     */
    public synchronized WorkoutData getWorkoutDataByDate(String date) {
        // The LIKE pattern is the argument followed by %, so a day prefix matches every workout
        // that starts on that day. DESC order on the start string puts the latest start first, and
        // deleted and hidden rows are skipped.
        String select = "SELECT * FROM WorkoutData WHERE StartDate like ? AND isDeleted = 0 AND (toDisplay = 1" +
                " OR toDisplay is NULL) ORDER BY StartDate DESC";
        String[] conditions = new String[]{date + "%"};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty()) {
            // Only the first, latest-starting row is returned, even when several rows match.
            return workouts.get(0);
        }

        // return stub workout data object with empty values instead of null
        return new WorkoutData();
    }

    /**
     * get latest workout data by date
     * @param date
     * @return
     */
    public synchronized WorkoutData getWorkoutByDate(String date) {
        // Runs the same query as getWorkoutDataByDate, but a miss returns null instead of an empty
        // object. processWorkoutsFromServer relies on that null to choose between update and
        // insert.
        String select = "SELECT * FROM WorkoutData WHERE StartDate like ? AND isDeleted = 0" +
                " AND (toDisplay = 1 OR toDisplay is NULL) ORDER BY StartDate DESC";
        String[] conditions = new String[]{date + "%"};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty()) {
            return workouts.get(0);
        }
        return null;
    }

    /**
     * get the workout data of the given product whose end time lies between the given dates
     * @param startDate
     * @param endDate
     * @param productCode
     *
     * @return List<WorkoutData>
     */
    public synchronized List<WorkoutData> getWorkoutList(String startDate, String endDate, String productCode) {
        // EndTimeStamp is the start in Unix seconds plus Duration. substr(StartDate, 0, 20) keeps
        // the first 19 characters, because position 0 lies before the first character in SQLite,
        // and strftime('%s') parses that prefix. For example, a start at second 1000 with Duration
        // 600 ends at 1600. SQLite lets WHERE use the alias, and BETWEEN includes both bounds. The
        // INNER JOIN keeps only workouts that have a FilteredHR row for the product, and a workout
        // appears once per such row.
        String select = "SELECT WorkoutData.*, CAST(strftime('%s',substr(WorkoutData.StartDate, 0, 20))+WorkoutData.Duration AS INTEGER) AS EndTimeStamp " +
                "FROM 'WorkoutData' " +
                "INNER JOIN 'FilteredHR' ON WorkoutData.WorkoutID = FilteredHR.WorkoutID " +
                "WHERE EndTimeStamp " +
                "BETWEEN CAST(strftime('%s', ?) AS INTEGER) AND CAST(strftime('%s', ?) AS INTEGER) " +
                "AND WorkoutData.isDeleted = 0 AND (WorkoutData.toDisplay = 1 OR WorkoutData.toDisplay is NULL) " +
                "AND FilteredHR.ProductCode = ? " +
                "ORDER BY WorkoutData.StartDate ASC";
        // Arguments bind in placeholder order: window start, window end, product code. A date
        // strftime cannot parse gives a NULL bound, and then no row matches.
        String[] conditions = new String[]{startDate, endDate, productCode};

        // Rows come back with the oldest start first. cursorToWorkoutData reads columns by name,
        // so the extra EndTimeStamp column does no harm.
        return doSelectDB(select, conditions);
    }

    /**
     * get the workout data of the given product started on the given date whose end time lies between the given dates
     * @param date
     * @param startDate
     * @param endDate
     * @param productCode
     *
     * @return List<WorkoutData>
     */
    public synchronized List<WorkoutData> getWorkoutListByStartDate(String date, String startDate, String endDate, String productCode) {

        // Adds a start-day LIKE filter to getWorkoutList's query, so a workout must both start on
        // the given day and end inside the window.
        String select = "SELECT WorkoutData.*, CAST(strftime('%s',substr(WorkoutData.StartDate, 0, 20))+WorkoutData.Duration AS INTEGER) AS EndTimeStamp " +
                "FROM 'WorkoutData' " +
                "INNER JOIN 'FilteredHR' ON WorkoutData.WorkoutID = FilteredHR.WorkoutID " +
                "WHERE WorkoutData.StartDate like ? " +
                "AND EndTimeStamp BETWEEN CAST(strftime('%s', ?) AS INTEGER) AND CAST(strftime('%s', ?) AS INTEGER) " +
                "AND WorkoutData.isDeleted = 0 AND (WorkoutData.toDisplay = 1 OR WorkoutData.toDisplay is NULL) " +
                "AND FilteredHR.ProductCode = ? " +
                "ORDER BY WorkoutData.StartDate ASC";
        // The first argument gets a trailing % for the prefix match; the remaining three bind as
        // in getWorkoutList.
        String[] conditions = new String[]{date+"%", startDate, endDate, productCode};

        return doSelectDB(select, conditions);
    }

    // get the IDs of all workouts whose end time lies between the given dates
    public synchronized List<String> getWorkoutIDList(String startDate, String endDate) {
        List<String> workoutIDList = new ArrayList<>();
        // Uses the same end-time window as getWorkoutList but no product join, so it returns the
        // ID of every displayed, non-deleted workout that ends in the window.
        String select = "SELECT WorkoutID, CAST(strftime('%s',substr(StartDate, 0, 20))+Duration AS INTEGER) AS EndTimeStamp FROM 'WorkoutData' " +
                "WHERE EndTimeStamp " +
                "BETWEEN CAST(strftime('%s', ?) AS INTEGER) AND CAST(strftime('%s', ?) AS INTEGER) " +
                "AND isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        String[] conditions = new String[]{startDate, endDate};
        SQLiteDatabase db = null;

        try {
            db = openConnection();

            // If no open connection is obtained, the method returns null. If the query throws,
            // control falls to the catch and the method returns the IDs gathered so far, which may
            // be none.
            if (db != null && db.isOpen()) {

                Cursor c = db.rawQuery(select, conditions);
                // For an empty result, moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String id = c.getString(0);
                    workoutIDList.add(id);
                    c.moveToNext();
                }
                c.close();
            }
            else
                return null;
        } catch(SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            // Runs on every path, including the early return of null.
            closeConnection(db);
        }

        return workoutIDList;
    }

    // count the workouts whose end time lies between the given dates and sum their duration
    public synchronized HashMap<String, Integer> getAllWorkoutsByDate(String startDate, String endDate) {
        HashMap<String, Integer> totalValues = new HashMap<>();
        // COUNT and SUM make this one aggregate row even when nothing matches. The EndTimeStamp
        // column exists only so WHERE can filter on it; its value is never read.
        String select = "SELECT COUNT(*), " +
                "SUM(Duration), " +
                "CAST(strftime('%s',substr(StartDate, 0, 20))+Duration AS INTEGER) AS EndTimeStamp " +
                "FROM 'WorkoutData' " +
                "WHERE EndTimeStamp " +
                "BETWEEN CAST(strftime('%s', ?) AS INTEGER) AND CAST(strftime('%s', ?) AS INTEGER) " +
                "AND isDeleted = 0 AND (toDisplay = 1 or toDisplay is NULL)";
        String[] conditions = new String[]{startDate, endDate};
        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor c = db.rawQuery(select, conditions);
                // The map keys are count and duration, where duration is the summed Duration
                // column. If the cursor yields no row, the map stays empty.
                if(c.moveToFirst()) {
                    int count = c.getInt(0);
                    int total = c.getInt(1);
                    totalValues.put("count", count);
                    totalValues.put("duration", total);
                }
                c.close();
            }
            else
                return null;
        } catch(SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }

        return totalValues;
    }

    /**
     * get workout data by end timestamp , return latest workout data between start date and end date
     * @param startDate
     * @param endDate
     * @return
     */
    public synchronized WorkoutData getWorkoutDataByEndDate(String startDate, String endDate) {
        // Uses the same end-time window as getWorkoutList without the product join. ORDER BY
        // StartDate DESC LIMIT 1 keeps only the latest-starting workout among those ending between
        // the two dates.
        String select = "SELECT * " +
                ", CAST(strftime('%s',substr(StartDate, 0, 20))+Duration AS INTEGER) AS EndTimeStamp " +
                "from WorkoutData " +
                "WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL) AND EndTimeStamp BETWEEN " +
                "CAST(strftime('%s', ?) AS INTEGER) " +
                "AND " +
                "CAST(strftime('%s', ?) AS INTEGER) " +
                "ORDER BY StartDate DESC LIMIT 1";
        String[] conditions = new String[]{startDate, endDate};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty()) {
            return workouts.get(0);
        }
        // A miss returns an empty WorkoutData, not null, as in getWorkoutDataByDate.
        return new WorkoutData();
    }

    public synchronized boolean checkWorkoutDataByEndDate(String startDate, String endDate) {
        Logger.info(WorkoutDAO.class,"checkWorkoutDataByEndDate: startDate> " + startDate + ", startDate> " + endDate);
        // Runs the same query as getWorkoutDataByEndDate but only tests whether a row exists.
        String select = "SELECT * " +
                ", CAST(strftime('%s',substr(StartDate, 0, 20))+Duration AS INTEGER) AS EndTimeStamp " +
                "from WorkoutData " +
                "WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL) AND EndTimeStamp BETWEEN " +
                "CAST(strftime('%s', ?) AS INTEGER) " +
                "AND " +
                "CAST(strftime('%s', ?) AS INTEGER) " +
                "ORDER BY StartDate DESC LIMIT 1";
        String[] conditions = new String[]{startDate, endDate};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        // Returns false both when no workout ends in the window and when doSelectDB returns null
        // because no connection was open.
        return workouts != null && !workouts.isEmpty();
    }

    public synchronized boolean checkWorkoutID(String workoutID) {
        // There is no isDeleted or toDisplay filter, so a soft-deleted or hidden workout with this
        // ID still counts as present.
        String select = "SELECT * FROM WorkoutData WHERE WorkoutID = ?";
        String[] conditions = new String[]{workoutID};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty())
            return true;
        return false;
    }

    /**
     * get latest workout data
     * @return
     */
    public synchronized WorkoutData getLastWorkoutData() {
        // The subquery takes the greatest StartDate string among displayed rows, deleted ones
        // included, using string order. On an empty table MAX is NULL, which equals nothing, so
        // the method returns null. If several rows share that start, the first one read wins.
        String select = "SELECT * FROM WorkoutData WHERE StartDate = (SELECT MAX(StartDate) FROM WorkoutData WHERE (toDisplay = 1 OR toDisplay is NULL))";
        String[] conditions = null;

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty()) {
            return workouts.get(0);
        }
        return null;
    }

    /**
     * get total workout duration by date
     * @param date
     * @return
     */
    public synchronized float getWorkoutDurationByDate(String date) {
        // Sums Duration over non-deleted workouts whose start begins with the date, hidden ones
        // included. doSelectValueDB gives 0 when no connection is open or the query fails.
        String select = "SELECT SUM(Duration) FROM WorkoutData WHERE StartDate like ? AND isDeleted = 0";
        String[] conditions = new String[]{date + "%"};

        return doSelectValueDB(select, conditions);
    }

    /**
     * get workout data by date
     * @param date
     * @return
     */
    public synchronized WorkoutData getWorkoutDataByExactDate(String date) {
        // Tests the first 19 characters of StartDate for equality with the argument, so the
        // argument must give the time to the second in the same layout. Deleted and hidden rows
        // are not filtered out.
        String select = "SELECT * FROM WorkoutData WHERE substr(StartDate,0,20) = ? ORDER BY StartDate DESC";
        String[] conditions = new String[]{date};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty()) {
            return workouts.get(0);
        }
        // A miss returns an empty WorkoutData, not null.
        return new WorkoutData();
    }

    /**
     * get total workout data duration by date
     * @param startDate
     * @param endDate
     * @return
     */
    public synchronized float getWorkoutTotalDurationByDate(String startDate,
                                                            String endDate) {
        // For each workout, counts the seconds that fall inside the window from
        // PARAMStartTimeStamp to PARAMEndTimeStamp. With a window from 1000 to 2000: a workout
        // from 1200 lasting 300 lies inside and adds its Duration of 300. One from 900 ending at
        // 1200 starts early and adds 1200 - 1000 = 200. One from 900 ending at 2200 spans the
        // whole window and adds 2000 - 1000 = 1000.
        String select = "SELECT SUM( " +
                        "CASE " +
                        "WHEN EndTimeStamp > PARAMEndTimeStamp THEN " +
                            "(PARAMEndTimeStamp - CASE WHEN StartTimeStamp < PARAMStartTimeStamp THEN PARAMStartTimeStamp ELSE (StartTimeStamp-1) END) " +
                        "ELSE " +
                            "CASE WHEN StartTimeStamp < PARAMStartTimeStamp THEN ((CASE WHEN EndTimeStamp > PARAMEndTimeStamp THEN PARAMEndTimeStamp ELSE EndTimeStamp END) -  PARAMStartTimeStamp) " +
                            "ELSE Duration " +
                            "END " +
                        "END) AS ParsedDuration " +
                "FROM ( " +
                        "SELECT WorkoutID, StartDate, Duration, " +
                            "CAST(strftime('%s',substr(StartDate, 0, 24)) " +
                            "AS INTEGER) " +
                        "AS StartTimeStamp, " +
                            "CAST(strftime('%s',substr(StartDate, 0, 24))+Duration " +
                            "AS INTEGER) " +
                        "AS EndTimeStamp, " +
                            "CAST(strftime('%s',substr(?, 0, 24)) " +
                            "AS INTEGER) " +
                        "AS PARAMStartTimeStamp, " +
                            "CAST(strftime('%s',substr(?, 0, 24)) " +
                            "AS INTEGER) " +
                        "AS PARAMEndTimeStamp FROM WorkoutData WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)" +
                ") AS PW " +
                "WHERE EndTimeStamp > PARAMStartTimeStamp AND StartTimeStamp < PARAMEndTimeStamp";
        // Both bound dates pass through substr(?, 0, 24), which keeps 23 characters, and
        // strftime('%s') in the subquery, so every row carries the window as Unix seconds. The
        // outer WHERE keeps only workouts overlapping the window under strict comparisons, so a
        // workout ending exactly at the window start adds nothing.
        String[] conditions = new String[]{startDate, endDate};

        // doSelectValueDB reads column 0 of the single aggregate row as a float.
        return doSelectValueDB(select, conditions);
    }

    public synchronized HashMap<String, Long> getWorkoutFirstLastDate() {
        // Gives the earliest start and the latest end, both in Unix seconds, across displayed,
        // non-deleted workouts. Both values use the first 23 characters of StartDate, and the end
        // is start plus Duration.
        String select = "SELECT MIN(strftime('%s',substr(StartDate, 0, 24))), " +
                "MAX(EndTimeStamp) FROM (" +
                "SELECT StartDate, Duration, " +
                "CAST(strftime('%s',substr(StartDate, 0, 24)) AS INTEGER) AS StartTimeStamp, " +
                "CAST(strftime('%s',substr(StartDate, 0, 24))+Duration AS INTEGER) AS EndTimeStamp " +
                "FROM WorkoutData WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL))";
        // The query has no placeholders, so an empty argument array is passed.
        String[] args = new String[]{};

        HashMap<String, Long> workoutDate = new HashMap<>();
        long startTimeStamp = 0;
        long endTimeStamp = 0;

        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor c = db.rawQuery(select, args);
                if(c.moveToFirst()) {
                    startTimeStamp = c.getLong(0);
                    endTimeStamp = c.getLong(1);

                    // The values are stored under the keys start and end. The map stays empty if
                    // the cursor has no row, and the method returns null when no open connection
                    // is obtained.
                    workoutDate.put("start", startTimeStamp);
                    workoutDate.put("end", endTimeStamp);
                    Logger.info(WorkoutDAO.class,"query check: " + startTimeStamp + ", " + endTimeStamp);
                }
                c.close();
            }
            else return null;
        } catch(SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }

        return workoutDate;
    }

    /**
     * Get workout data by ID
     * @param workoutID
     * @return
     */
    public synchronized WorkoutData getWorkoutDataByID(Integer workoutID) {
        // Finds one displayed, non-deleted workout by ID; the Integer is bound in its string form.
        String select = "SELECT * FROM WorkoutData WHERE  WorkoutID = ? AND isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        String[] conditions = new String[]{String.valueOf(workoutID)};

        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && !workouts.isEmpty()) {
            return workouts.get(0);
        }
        // Returns null when the ID is missing, deleted or hidden.
        return null;
    }

    /**
     * Get workout ID by start date
     * @return
     */
    public synchronized Float getWorkoutDataID(String startDate) {
        // Matches the full StartDate string exactly and returns the first WorkoutID as a Float, or
        // 0 when no row is read.
        String select = "SELECT WorkoutID FROM WorkoutData WHERE StartDate = ?";
        String[] conditions = new String[]{startDate};

        return doSelectValueDB(select, conditions);
    }

    /**
     * Method to ge the max ID from all workout data
     * @return
     */
    public synchronized Float getMaxWorkoutID()
    {
        // Gives the largest ID among displayed, non-deleted workouts as a Float. The null argument
        // array works because the query has no placeholders.
        String select = "SELECT MAX(WorkoutID) FROM WorkoutData WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        return doSelectValueDB(select, null);
    }

    /**
     * Method to ge the min ID from all workout data
     * @return
     */
    public synchronized Float getMinWorkoutID()
    {
        // The smallest-ID counterpart of getMaxWorkoutID, with the same filters.
        String select = "SELECT Min(WorkoutID) FROM WorkoutData WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        return doSelectValueDB(select, null);
    }

    /**
     * get workout data started between the given dates
     * @param startDate
     * @param endDate
     * @return
     */
    public synchronized List<WorkoutData> getTwoDaysWorkoutData(String startDate, String endDate) {
        // BETWEEN on raw StartDate strings is a text comparison that includes both ends, so the
        // bounds must follow StartDate's layout.
        String select = "SELECT * FROM WorkoutData WHERE StartDate BETWEEN ? AND ? AND isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        String[] conditions = new String[]{startDate, endDate};

        return doSelectDB(select, conditions);
    }

    /**
     * get all non-synched workout data
     * @return
     */
    public synchronized List<WorkoutData> getSyncWorkoutData() {
        // Returns every row still at Synched = 0, with no isDeleted or toDisplay filter. The
        // returned objects carry a null Synched because doSelectDB clears it.
        String select = "SELECT * FROM WorkoutData WHERE Synched = 0";
        String[] conditions = null;

        return doSelectDB(select, conditions);
    }

    /**
     * Get sync workout data by limit
     * @return
     */
    public synchronized Float getSyncWorkoutDataByLimit() {
        // Gives one unsynced WorkoutID as a Float, or 0 when none is read. With no ORDER BY,
        // SQLite decides which row comes first.
        String select = "SELECT WorkoutID FROM WorkoutData WHERE Synched = 0 LIMIT 1";
        String[] conditions = null;

        return doSelectValueDB(select, conditions);
    }

    /**
     * get all workout data
     * @return
     */
    public synchronized List<WorkoutData> getAllWorkoutData() {
        // Returns every row, deleted and hidden ones included.
        String select = "SELECT * FROM WorkoutData";
        String[] conditions = null;

        return doSelectDB(select, conditions);
    }

    /**
     * get all workout data that is not deleted and is displayed
     * @return
     */
    public synchronized List<WorkoutData> getAllUnDeletedWorkoutData() {
        // Applies the display filter the window queries also use: not deleted, and toDisplay
        // either 1 or NULL.
        String select = "SELECT * FROM WorkoutData WHERE isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        String[] conditions = null;

        return doSelectDB(select, conditions);
    }

    /**
     * get latest workout data
     * @return
     */
    public synchronized List<WorkoutData> getLastSyncedWorkoutData() {
        // Returns the latest-starting row regardless of the deleted or display flags, as a list of
        // at most one element. getLastAddedWorkoutData runs the same query but returns the object
        // itself.
        String select = "SELECT * FROM WorkoutData ORDER BY StartDate DESC LIMIT 1";
        String[] conditions = null;

        return doSelectDB(select, conditions);
    }

    /**
     * get latest workout added
     * @return
     */
    public synchronized WorkoutData getLastAddedWorkoutData() {
        String select = "SELECT * FROM WorkoutData ORDER BY StartDate DESC LIMIT 1";
        String[] conditions = null;

        // Returns null when the table is empty or no connection is available.
        List<WorkoutData> workouts = doSelectDB(select, conditions);
        if (workouts != null && workouts.size() != 0) {
            return workouts.get(0);
        }
        return null;
    }

    /**
     * get all daily workout data before given date
     * @param date
     * @return
     */
    public synchronized List<WorkoutData> getWorkoutDataBeforeDate(String date) {
        Logger.info(WorkoutDAO.class, "getWorkoutDataBeforeDate: date : " + date);
        // StartDate <= ? compares whole strings. If the argument is only a yyyy-MM-dd day, a
        // StartDate on that day with a time part compares greater and is left out.
        String select = "SELECT * FROM WorkoutData WHERE StartDate <= ? AND isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL)";
        String[] conditions = new String[]{date};
        return doSelectDB(select, conditions);
    }

    /**
     * get previous workout before given date
     * @param date
     * @return
     */
    public synchronized WorkoutData getPrevWorkoutData(String date) {
        Logger.info(WorkoutDAO.class, "getWorkoutDataBeforeDate: date : " + date);
        // Compares only the first 19 characters of StartDate, strictly less than the argument, and
        // DESC order puts the nearest earlier workout first.
        String select = "SELECT * FROM WorkoutData WHERE substr(StartDate, 0, 20) < " + "? AND isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL) ORDER BY StartDate DESC";
        String[] conditions = new String[]{date};
        List<WorkoutData> workouts = doSelectDB(select, conditions);

        //Get the first element which is just before the given timestamp
        if (workouts != null && workouts.size() > 0) {
            return workouts.get(0);
        }

        return null;
    }

    /**
     * get next workout after given date
     * @param date
     * @return
     */
    public synchronized WorkoutData getNextWorkoutData(String date) {
        Logger.info(WorkoutDAO.class, "getWorkoutDataNextDate: date : " + date);
        // Uses the same comparison as getPrevWorkoutData but strictly greater, still in DESC
        // order. Every later workout is loaded, and the nearest one ends up as the last element.
        String select = "SELECT * FROM WorkoutData WHERE substr(StartDate, 0, 20) > " + "? AND isDeleted = 0 AND (toDisplay = 1 OR toDisplay is NULL) ORDER BY StartDate DESC";
        String[] conditions = new String[]{date};
        List<WorkoutData> workouts = doSelectDB(select, conditions);

        //Get the last element which is just after the given timestamp
        if (workouts != null && workouts.size() > 0) {
            return workouts.get(workouts.size() - 1);
        }

        return null;
    }

    /**
     * Get the date of the workout exists for calendar
     * @return
     */
    public synchronized List<String> getWorkoutDate() {
        List<WorkoutData> workOutData;
        List<String> workoutDate = new ArrayList<String>();
        // Filters out only deleted rows, so hidden workouts still appear, ordered newest start
        // first.
        String select = "SELECT * FROM 'WorkoutData' WHERE isDeleted = 0 ORDER BY StartDate DESC";
        String[] conditions = null;
        workOutData = doSelectDB(select, conditions);
        String date;
        // Adds one full StartDate string per workout, so a day with several workouts appears
        // several times.
        for (WorkoutData workoutdata : workOutData) {
            workoutDate.add(workoutdata.getStartDate());
            date = workoutdata.getStartDate();
            Logger.info(WorkoutDAO.class,"getWorkoutDateDate: " + date);
        }
        return workoutDate;
    }

    /**
     * get all daily workout data
     * @return
     */
    public synchronized List<AggWorkoutData> getAllDailyWorkoutData(String timeZoneId) {
        List<AggWorkoutData> data = new ArrayList<>();
        String[] conditions = null;
        // Groups non-deleted rows, hidden ones included, by substr(StartDate, 0, 11), which is the
        // first 10 characters, and sums Duration per group. With no ORDER BY, the query does not
        // fix the order of the groups.
        String select ="" +
                "SELECT SUM(Duration), " +
                "substr(StartDate, 0,11) " +
                "FROM WorkoutData " +
                "WHERE isDeleted = 0 " +
                "GROUP BY substr(StartDate, 0, 11);";

        SQLiteDatabase db = null;
        AggWorkoutData agg;
        try {
            db = openConnection();

            if(db != null && db.isOpen()) {
                Cursor c = db.rawQuery(select, conditions);
                int count = c.getCount();
                Logger.info(WorkoutDAO.class, "Get all daily workout data..." + count);
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    // Each group becomes an AggWorkoutData holding the day string, the summed
                    // duration, TimeUnit.Day, the given time zone ID and Synched 0. The time zone
                    // is only attached and plays no part in the grouping.
                    agg = new AggWorkoutData();
                    agg.setDuration(c.getInt(0));
                    agg.setStartDate(c.getString(1));
                    agg.setTimeUnit(TimeUnit.Day);
                    agg.setTimeZone(timeZoneId);
                    agg.setSynched(0);
                    data.add(agg);
                    c.moveToNext();
                }
                c.close();
            }
            else return null;
        } catch (Exception err) {
            // Catches any Exception here, not just SQLException, and returns the days gathered so
            // far.
            String error = err.getMessage();
            Logger.error(FitnessDAO.class, "getAllDailyData Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return data;
    }

    /**
     * select db by conditions
     *
     * @param select
     * @param args
     * @return
     */
    public synchronized List<WorkoutData> doSelectDB(String select, String[] args) {
        // The shared row reader behind the list and single-row queries. It returns null when no
        // open connection is obtained. Otherwise it returns the mapped rows, and the list stops
        // short with no signal if an SQLException interrupts the loop.
        List<WorkoutData> workouts = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if(db != null && db.isOpen()) {
                Cursor c = db.rawQuery(select, args);
                c.moveToFirst();

                // loops through data

                while (!c.isAfterLast()) {

                    WorkoutData workout = cursorToWorkoutData(c);
                    // Sets Synched to null, overwriting the value cursorToWorkoutData just read,
                    // so no object returned here carries the stored Synched value.
                    workout.setSynched(null);

                    workouts.add(workout);
                    c.moveToNext();
                }
                c.close();
            }
            else return null;
        } catch(SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return workouts;
    }

    /**
     * select value
     * @param select
     * @param args
     * @return
     */
    public synchronized Float doSelectValueDB(String select, String[] args) {
        // Reads one number: column 0 of the first row as a float. It returns 0 when there is no
        // row, no open connection or an SQLException, and callers use it for sums and IDs alike.
        float value = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if(db != null && db.isOpen()) {
                Cursor c = db.rawQuery(select, args);

                if (c.moveToFirst()) {
                    value = c.getFloat(0);
                }
                c.close();
            }
            else return 0f;
        } catch(SQLException err) {
            String error = err.getMessage();
            Logger.error(AggWorkoutDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return value;
    }

    /**
     * do select value without db, always returns 0
     * @param select
     * @param args
     * @return
     */
    public synchronized Float doSelectValueDBNoDB(String select, String[] args) {
        float value = 0;
        try {

        } catch (SQLException err) {
            String error = err.getMessage();
            Logger.error(AggWorkoutDAO.class, "Exception: " + error);
        }
        return value;
    }

    /**
     * insert data into workoutData table
     * @param workouts
     * @return
     */
    public synchronized int insertMultipleWorkoutData(List<WorkoutData> workouts) {
        // All rows go through one transaction on one connection. The batch commits only if
        // setTransactionSuccessful is reached; otherwise endTransaction in finally rolls every row
        // back.
        SQLiteDatabase db = null;
        int affectedRowCount = 0;

        try {
            db = openConnection();
            if (db == null || !db.isOpen()) return 0;
            
            db.beginTransactionNonExclusive();
            for (WorkoutData data : workouts) {

                String startDate = data.getStartDate();
                String localID = data.getLocalID();
                String vo2MaxID = String.valueOf(data.getVo2maxID());

                Logger.info(WorkoutDAO.class, "Workout Date inserted: " + startDate + ", " + localID + ", " + vo2MaxID);

                // Changes the caller's object: Synched becomes 1 before it is copied into the row.
                data.setSynched(1);

                // create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();

                // WorkoutID comes from the object's local ID, so the row keeps the caller's ID
                // rather than one the table generates.
                values.put("WorkoutID", data.getLocalID());
                values.put("StartDate", data.getStartDate());
                values.put("Steps", data.getSteps());
                values.put("Distance", data.getDistance());
                values.put("Calories", data.getCalories());
                values.put("ActiveTime", data.getActiveTime());
                values.put("Duration", data.getDuration());
                values.put("Synched", data.getSynched());
                values.put("isDeleted", data.getIsDelete());
                values.put("AverageHR", data.getAverageHR());
                values.put("ModerateIntensity", data.getModerateIntensity());
                values.put("VigorousIntensity", data.getVigorousIntensity());
                // store null instead of a missing or zero Vo2Max ID
                values.put("Vo2MaxID", (data.getVo2maxID() != null && data.getVo2maxID() != 0) ? data.getVo2maxID() : null);
                // toDisplay is copied as given. The row then goes through doInsertDBWithConflict
                // with CONFLICT_REPLACE, so a row clashing on a unique column is replaced instead
                // of failing the batch.
                values.put("toDisplay", data.getToDisplay());

                // insert the row
                affectedRowCount += doInsertDBWithConflict(db, "WorkoutData", values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            Logger.info(WorkoutDAO.class,"Rows inserted: " + affectedRowCount);
            // Empties the caller's list once every row is written. An SQLException skips this
            // line, and the list keeps its items.
            workouts.clear();

            db.setTransactionSuccessful();
        } catch (SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            // endTransaction runs only while a transaction is open, and without
            // setTransactionSuccessful it rolls back the whole batch.
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return affectedRowCount;
    }

    /**
     * insert data into workoutData table with conflict algorithm
     * @param workouts
     * @return
     */
    public synchronized int insertMultipleWorkoutData(List<WorkoutData> workouts, boolean isSynched) {
        // Differs from the single-argument overload only in taking Synched from isSynched instead
        // of forcing 1. The replace-on-conflict insert, list clearing and transaction handling are
        // the same.
        SQLiteDatabase db = null;
        int affectedRowCount = 0;

        try {
            db = openConnection();

            if (db == null || !db.isOpen()) return 0;
            db.beginTransactionNonExclusive();
            for (WorkoutData data : workouts) {

                String startDate = data.getStartDate();

                Logger.info(WorkoutDAO.class, "Date inserted: " + startDate);

                //set synched based on value passed through parameter
                data.setSynched(isSynched ? 1 : 0);

                // create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();

                values.put("WorkoutID", data.getLocalID());
                values.put("StartDate", data.getStartDate());
                values.put("Steps", data.getSteps());
                values.put("Distance", data.getDistance());
                values.put("Calories", data.getCalories());
                values.put("ActiveTime", data.getActiveTime());
                values.put("Duration", data.getDuration());
                values.put("Synched", data.getSynched());
                values.put("isDeleted", data.getIsDelete());
                values.put("AverageHR", data.getAverageHR());
                values.put("ModerateIntensity", data.getModerateIntensity());
                values.put("VigorousIntensity", data.getVigorousIntensity());
                // store null instead of a missing or zero Vo2Max ID
                values.put("Vo2MaxID", (data.getVo2maxID() != null && data.getVo2maxID() != 0) ? data.getVo2maxID() : null);
                values.put("toDisplay", data.getToDisplay());

                // insert the row
                affectedRowCount += doInsertDBWithConflict(db, "WorkoutData", values, SQLiteDatabase.CONFLICT_REPLACE);

            }

            Logger.info(WorkoutDAO.class,"Rows inserted: " + affectedRowCount);
            // As in the other overload, the caller's list is emptied only after all rows are
            // written.
            workouts.clear();

            db.setTransactionSuccessful();
        } catch (SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return affectedRowCount;
    }

    /**
     * insert a single workout into workoutData table
     * @param workout
     * @return
     */
    public synchronized int insertWorkoutData(WorkoutData workout, boolean isSynched) {
        SQLiteDatabase db = null;
        int affectedRowCount = 0;

        try {
            db = openConnection();

            if (db == null || !db.isOpen()) return 0;
            // A single-row transaction, so the insert commits only if setTransactionSuccessful is
            // reached.
            db.beginTransactionNonExclusive();

            String startDate = workout.getStartDate();
            String duration = String.valueOf(workout.getDuration());
            String vo2MaxID = String.valueOf(workout.getVo2maxID());

            Logger.info(WorkoutDAO.class, "Workout Date inserted: " + startDate + ", " + duration + ", " + vo2MaxID);

            //set synched based on value passed through parameter
            workout.setSynched(isSynched ? 1 : 0);

            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();

            // WorkoutID is not put, so the table schema decides its value. doInsertDB runs without
            // a conflict strategy, unlike the batch inserts.
            values.put("StartDate", workout.getStartDate());
            // A null Steps, Distance, Calories, ActiveTime, Duration or AverageHR is stored as 0.
            // The intensity columns, isDeleted and toDisplay are passed through as given.
            values.put("Steps", workout.getSteps() == null ? 0 : workout.getSteps());
            values.put("Distance", workout.getDistance() == null ? 0f : workout.getDistance());
            values.put("Calories", workout.getCalories() == null ? 0 : workout.getCalories());
            values.put("ActiveTime", workout.getActiveTime() == null ? 0 : workout.getActiveTime());
            values.put("Duration", workout.getDuration() == null ? 0 : workout.getDuration());
            values.put("Synched", workout.getSynched());
            values.put("isDeleted", workout.getIsDelete());
            values.put("AverageHR", workout.getAverageHR() == null ? 0 : workout.getAverageHR());
            values.put("ModerateIntensity", workout.getModerateIntensity());
            values.put("VigorousIntensity", workout.getVigorousIntensity());
            // store null instead of a missing or zero Vo2Max ID
            values.put("Vo2MaxID", (workout.getVo2maxID() != null && workout.getVo2maxID() != 0) ? workout.getVo2maxID() : null);
            values.put("toDisplay", workout.getToDisplay());

            // insert the row
            affectedRowCount += doInsertDB(db, "WorkoutData", values);

            Logger.info(WorkoutDAO.class,"Rows inserted: " + affectedRowCount);

            db.setTransactionSuccessful();
        } catch (SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return affectedRowCount;
    }
    /**
     * Insert or update workout data
     * @param workouts
     */
    public synchronized void processWorkoutsFromServer(List<WorkoutData> workouts){
        // Splits incoming workouts into updates and inserts and writes the updates first. Each
        // batch runs in its own connection and transaction, so a failure in one batch does not
        // undo the other.
        List<WorkoutData> workoutsToAdd = new ArrayList<>();
        List<WorkoutData> workoutsToUpdate = new ArrayList<>();
        WorkoutData workoutInDB;
        int synched;

        // Check all workout data by date
        for (WorkoutData workout : workouts) {
            // Each lookup is a StartDate prefix match over displayed, non-deleted rows and opens
            // its own connection. A deleted or hidden match is not found, so that workout goes to
            // the insert list, where CONFLICT_REPLACE handles a clash.
            workoutInDB = getWorkoutByDate(workout.getStartDate());

            // If workout already exists
            if (workoutInDB != null) {
                //set synched to 1
                synched = 1;
                // Marks the workout synched before the update; updateMultipleWorkoutData sets 1 as
                // well.
                workout.setSynched(synched);
                workoutsToUpdate.add(workout);

            }
            // Else no workout exists add to insert list
            else
                workoutsToAdd.add(workout);
        }

        // if update list size is greater than 0 then update multiple workout data
        if (workoutsToUpdate.size() > 0)
            updateMultipleWorkoutData(workoutsToUpdate);
        // if insert list size is greater than 0 then insert multiple workout data
        if (workoutsToAdd.size() > 0)
            insertMultipleWorkoutData(workoutsToAdd);
    }

    /**
     * update all non-synched workout data to synched
     * @return
     */
    public synchronized int updateAllWorkoutDataToSynced() {
        ContentValues values = new ContentValues();
        // Flips every Synched = 0 row to 1, deleted and hidden rows included, and returns the
        // number of rows changed.
        values.put("Synched", 1);
        return doUpdateDB("WorkoutData", values, "Synched = ?", new String[]{"0"});
    }

    /**
     * Update all workout data
     * @param workouts
     * @return
     */
    public synchronized int updateMultipleWorkoutData(List<WorkoutData> workouts) {
        SQLiteDatabase db = null;
        int affectedRowCount = 0;

        try {
            db = openConnection();

            if (db == null) return 0;
            if (!db.isOpen()) return 0;
            db.beginTransactionNonExclusive();
            for (WorkoutData data : workouts) {

                String startDate = data.getStartDate();
                String vo2MaxID = String.valueOf(data.getVo2maxID());

                Logger.info(WorkoutDAO.class, "Workout Date inserted: " + startDate + ", " + vo2MaxID);

                // Each object is set to Synched 1 before its values are copied.
                data.setSynched(1);

                // create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();

                // The row is found by exact StartDate, and WorkoutID is overwritten with the
                // object's local ID, so the stored ID can change on update.
                values.put("WorkoutID", data.getLocalID());
                values.put("StartDate", data.getStartDate());
                values.put("Steps", data.getSteps());
                values.put("Distance", data.getDistance());
                values.put("Calories", data.getCalories());
                values.put("ActiveTime", data.getActiveTime());
                values.put("Duration", data.getDuration());
                values.put("Synched", data.getSynched());
                values.put("isDeleted", data.getIsDelete());
                values.put("AverageHR", data.getAverageHR());
                values.put("ModerateIntensity", data.getModerateIntensity());
                values.put("VigorousIntensity", data.getVigorousIntensity());
                // store null instead of a missing or zero Vo2Max ID
                values.put("Vo2MaxID", (data.getVo2maxID() != null && data.getVo2maxID() != 0) ? data.getVo2maxID() : null);
                values.put("toDisplay", data.getToDisplay());

                // update the row
                affectedRowCount += db.update("WorkoutData", values, "StartDate = ?", new String[]{data.getStartDate()});
            }

            // The count sums the rows db.update touched. A StartDate with no row adds 0, and
            // nothing is inserted for it.
            Logger.info(WorkoutDAO.class,"Rows updated: " + affectedRowCount);
            // Empties the caller's list after all updates are done.
            workouts.clear();

            db.setTransactionSuccessful();

        } catch (Exception err) {
            // Catches any Exception here, wider than the SQLException the insert methods catch.
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            if(db != null) {
                // Calls endTransaction only while the connection is open and inside a transaction.
                // Without setTransactionSuccessful, that rolls the batch back.
                if (db.isOpen() && db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }

        return affectedRowCount;
    }

    /**
     * set workout data as Synched = 0 and also update Intensity data
     * @param workout
     * @return
     */
    public synchronized int updateWorkoutDataIntensity(WorkoutData workout) {
        ContentValues values = new ContentValues();
        // Setting Synched to 0 puts the row back among those getSyncWorkoutData and
        // getSyncWorkoutDataByLimit return.
        values.put("Synched", 0);
        values.put("ModerateIntensity", workout.getModerateIntensity());
        values.put("VigorousIntensity", workout.getVigorousIntensity());

        // Matches on exact StartDate, so every row with that start string changes, and only
        // Synched and the two intensity columns are written.
        int affectedRowCount = doUpdateDB("WorkoutData", values, "StartDate = ?", new String[]{workout.getStartDate()});
        Logger.info(WorkoutDAO.class, "workout intensity updated: " + affectedRowCount);

        return affectedRowCount;
    }

    /**
     * update workout data by workoutid
     * @param workout
     * @return
     */
    public synchronized int updateWorkoutData(WorkoutData workout) {
        // Rows are matched by WorkoutID. StartDate and Vo2MaxID are not written, and a null getter
        // value is stored as NULL.
        ContentValues values = new ContentValues();

        values.put("Steps", workout.getSteps());
        values.put("Distance", workout.getDistance());
        values.put("Calories", workout.getCalories());
        values.put("ActiveTime", workout.getActiveTime());
        values.put("Duration", workout.getDuration());
        values.put("Synched", workout.getSynched());
        values.put("isDeleted", workout.getIsDelete());
        values.put("AverageHR", workout.getAverageHR());
        values.put("ModerateIntensity", workout.getModerateIntensity());
        values.put("VigorousIntensity", workout.getVigorousIntensity());
        values.put("toDisplay", workout.getToDisplay());

        return doUpdateDB("WorkoutData", values, "WorkoutID = ?", new String[]{workout.getLocalID()});
    }

    /**
     * update db
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Overrides BaseDAO's version and opens and closes its own connection per call. It returns
        // the row count db.update reports, or 0 when no open connection is obtained or an
        // SQLException is thrown.
        long count = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null) return 0;
            if (!db.isOpen()) return 0;
            count = db.update(table, values, whereClause, whereArgs);
        } catch(SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }

        return (int) count;
    }

    /**
     * replace multiple workout data
     * @param workouts
     * @return
     */
    public synchronized int replaceMultipleWorkoutData(List<WorkoutData> workouts) {
        SQLiteDatabase db = null;
        int affectedRowCount = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (WorkoutData data : workouts) {

                    String startDate = data.getStartDate();

                    Logger.info(WorkoutDAO.class, "Workout Date inserted: " + startDate);

                    // Forces Synched to 1 on the caller's object before copying.
                    data.setSynched(1);

                    // create a new map of values, where column names are the keys
                    ContentValues values = new ContentValues();

                    // Unlike the insert methods, toDisplay is not put and Vo2MaxID is written as
                    // is, so a 0 stays 0. Because SQLite's REPLACE deletes a clashing row and
                    // inserts a new one, toDisplay on a replaced row takes the column default.
                    values.put("WorkoutID", data.getLocalID());
                    values.put("StartDate", data.getStartDate());
                    values.put("Steps", data.getSteps());
                    values.put("Distance", data.getDistance());
                    values.put("Calories", data.getCalories());
                    values.put("ActiveTime", data.getActiveTime());
                    values.put("Duration", data.getDuration());
                    values.put("Synched", data.getSynched());
                    values.put("isDeleted", data.getIsDelete());
                    values.put("AverageHR", data.getAverageHR());
                    values.put("ModerateIntensity", data.getModerateIntensity());
                    values.put("VigorousIntensity", data.getVigorousIntensity());
                    values.put("Vo2MaxID", data.getVo2maxID());

                    // replace the row
                    affectedRowCount += doReplaceDB(db, "WorkoutData", values);

                }

                Logger.info(WorkoutDAO.class,"Rows replaced: " + affectedRowCount);
                // The caller's list is emptied only after every row is written.
                workouts.clear();

                db.setTransactionSuccessful();
            }
            else
                return 0;
        } catch (SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            if(db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return affectedRowCount;
    }

    /**
     * replace data in db
     * @param db
     * @param table
     * @param values
     * @return
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String table, ContentValues values) {
        // Uses the caller's connection without closing it, so it must run while the caller holds
        // an open connection, as inside replaceMultipleWorkoutData's transaction. It returns
        // SQLiteDatabase.replace's result, the new row ID or -1 on error, narrowed to int, or 0
        // when the connection is closed.
        long affectedRowCount = 0;
        try {
            if (db != null && db.isOpen()) {
                affectedRowCount = db.replace(table, null, values);
            }
            else
                return 0;
        } catch (SQLException err) {
            String error = err.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        }

        return (int) affectedRowCount;
    }

    /**
     * mark a workoutdata as deleted based on its id
     */
    public synchronized void doDeleteWorkoutByWorkoutID(int workoutID) {
        ContentValues values = new ContentValues();
        // This is a soft delete: only isDeleted changes to 1. Queries filtering on isDeleted = 0
        // then drop the row, while getAllWorkoutData and checkWorkoutID still return it and
        // Synched is left as it was.
        values.put("isDeleted", 1);
        String whereClause = "WorkoutID = ?";
        String[] whereArgs = new String[]{Integer.toString(workoutID)};
        doUpdateDB("WorkoutData", values, whereClause, whereArgs);

    }

    /**
     * workout data object
     * @param cursor
     * @return
     */
    private WorkoutData cursorToWorkoutData(Cursor cursor) {

        // Columns are looked up by name, so extra columns such as EndTimeStamp do no harm, but
        // every column read below must be present. Single-column queries never reach this mapper.
        WorkoutData workout = new WorkoutData();

        workout.setLocalID(cursor.getString(cursor.getColumnIndex("WorkoutID")));
        workout.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        workout.setSteps(cursor.getInt(cursor.getColumnIndex("Steps")));
        workout.setDistance(cursor.getFloat(cursor.getColumnIndex("Distance")));
        workout.setCalories(cursor.getInt(cursor.getColumnIndex("Calories")));
        workout.setActiveTime(cursor.getInt(cursor.getColumnIndex("ActiveTime")));
        workout.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        workout.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));
        // The isDeleted and toDisplay flags become booleans that are true only when the stored
        // value reads as 1.
        workout.setIsDelete((cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1));
        workout.setAverageHR(cursor.getInt(cursor.getColumnIndex("AverageHR")));
        workout.setModerateIntensity(cursor.getInt(cursor.getColumnIndex("ModerateIntensity")));
        workout.setVigorousIntensity(cursor.getInt(cursor.getColumnIndex("VigorousIntensity")));
        workout.setVo2maxID(cursor.getInt(cursor.getColumnIndex("Vo2MaxID")));
        workout.setToDisplay((cursor.getInt(cursor.getColumnIndex("toDisplay")) == 1));

        return workout;
    }
}
