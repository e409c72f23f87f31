package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggHeartRateData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Every method is synchronized on the same instance and Java monitors are reentrant, so methods
 * here can call each other without blocking themselves, as the process methods do when they call
 * the lookups and batch writers; other threads wait for the whole outer call.
 */
public class AggHeartRateDAO extends BaseDAO {

    /**
     * Inserts or replaces aggregated rest heart rate data, one row per item
     *
     * @param heartRateList The list of HRData
     */
    public synchronized void insertMultipleAggHeartRateData(List<AggHeartRateData> heartRateList, String userID, boolean toSync) {
        // Items are written one at a time through doInsertORReplaceDB, with no transaction opened
        // here; userID is not read, and an empty list writes nothing.
        for (AggHeartRateData data : heartRateList) {
            ContentValues values = new ContentValues();

            // Synched becomes 1 when toSync is true and 0 otherwise, and it is set on the caller's
            // object as well as in the stored row.
            data.setSynched(toSync ? 1:0);

            String date = data.getDate();
            String heartRate = String.valueOf(data.getHeartRate());
            Logger.info(AggHeartRateDAO.class, "AggHeartRate Date inserted: " + date + " --- " + heartRate);

            // check if old data exists
            AggHeartRateData oldData = getAggHeartRateDataByDate(TimeUnit.Day, data.getDate());
            // The lookup always asks for TimeUnit.Day, whatever the item's own TimeUnit, so only a
            // daily row with exactly the same Date string supplies its HeartRateID; when none
            // exists, the key is left out of values.
            if (oldData != null) {
                values.put("HeartRateID", oldData.getLocalID());
            }

            // Date, HeartRate, TimeZone and Synched are copied as they are, while TimeUnit is
            // stored as its ordinal, so the column's meaning follows the order of the enum
            // constants.
            values.put("Date", data.getDate());
            values.put("HeartRate", data.getHeartRate());
            values.put("TimeUnit", data.getTimeUnit().ordinal());
            values.put("TimeZone", data.getTimeZone());
            values.put("Synched", data.getSynched());

            // insertCount is only logged; this overload reports nothing back to the caller.
            int insertCount =  doInsertORReplaceDB("AggHeartRateData", values);
            Logger.info(AggHeartRateDAO.class, "Rows inserted: " + insertCount);
        }
    }

    /**
     * Inserts or replaces aggregated rest heart rate data, one row per item
     *
     * @param heartRateList The list of HRData
     * @return int result of the last insert
     */
    public synchronized int insertMultipleAggHeartRateData(List<AggHeartRateData> heartRateList, String userID) {

        // Overwritten on every pass rather than summed, so the method returns the result of the
        // last item's write, or 0 for an empty list.
        int inserted = 0;

        for (AggHeartRateData data : heartRateList) {
            ContentValues values = new ContentValues();

            // This overload always stores rows as unsynced (Synched 0); otherwise it follows the
            // same lookup-then-write steps as the overload that takes toSync.
            data.setSynched(0);

            String date = data.getDate();
            String heartRate = String.valueOf(data.getHeartRate());
            Logger.info(AggHeartRateDAO.class, "AggHeartRate Date inserted: " + date + " --- " + heartRate);

            // check if old data exists
            AggHeartRateData oldData = getAggHeartRateDataByDate(TimeUnit.Day, data.getDate());
            if (oldData != null) {
                values.put("HeartRateID", oldData.getLocalID());
            }

            values.put("Date", data.getDate());
            values.put("HeartRate", data.getHeartRate());
            values.put("TimeUnit", data.getTimeUnit().ordinal());
            values.put("TimeZone", data.getTimeZone());
            values.put("Synched", data.getSynched());

            inserted = doInsertORReplaceDB("AggHeartRateData", values);
            Logger.info(AggHeartRateDAO.class, "Rows inserted: " + inserted);
        }

        return inserted;
    }

    public synchronized int insertMultipleAggHeartRateData(List<AggHeartRateData> heartRateList) {
        SQLiteDatabase db = null;
        int insertCount = 0;
        try {
            // One connection serves the whole list, unlike the per-item helpers used by the
            // overloads above.
            db = openConnection();

            // When no open connection is available, nothing is written and 0 is returned; the
            // finally block still runs, and with a null db it does nothing.
            if (db != null && db.isOpen()) {
                // All rows of the batch share one transaction, so they are committed together by
                // endTransaction only after setTransactionSuccessful has been reached.
                db.beginTransactionNonExclusive();

                for (AggHeartRateData data : heartRateList) {
                    ContentValues values = new ContentValues();

                    String date = data.getDate();
                    String heartRate = String.valueOf(data.getHeartRate());
                    Logger.info(AggHeartRateDAO.class, "AggHeartRate Date inserted: " + date + " --- " + heartRate);

                    // Every row written here is marked synced (1), and the flag is also set on the
                    // caller's object.
                    data.setSynched(1);

                    // No lookup by date happens here: the item's own local ID is written as the
                    // key, so matching an existing row depends on the caller having set it.
                    values.put("HeartRateID", data.getLocalID());
                    values.put("Date", data.getDate());
                    values.put("HeartRate", data.getHeartRate());
                    values.put("TimeUnit", data.getTimeUnit().ordinal());
                    values.put("TimeZone", data.getTimeZone());
                    values.put("Synched", data.getSynched());

                    // With CONFLICT_REPLACE, SQLite deletes any existing row that clashes on the
                    // key or a unique constraint before inserting, so a reused HeartRateID
                    // overwrites that row; the returned values are summed into insertCount.
                    insertCount += doInsertDBWithConflict(db, "AggHeartRateData", values, SQLiteDatabase.CONFLICT_REPLACE);
                }

                Logger.info(AggHeartRateDAO.class, "Rows inserted: " + insertCount);

                // The caller's list is emptied once every item has gone through the loop without a
                // SQLException, so after a completed batch the caller holds an empty list.
                heartRateList.clear();
                // If a SQLException is thrown earlier, this step is skipped, endTransaction in
                // finally rolls the batch back, and the count built up so far is still returned.
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                // endTransaction is only called while a transaction is open, which covers the path
                // where openConnection returned a closed database and none was begun; the
                // connection is closed whenever db is not null.
                if(db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }

        return insertCount;
    }

    /**
     * Writes each item through doInsertDB inside one transaction and keeps whatever Synched value
     * the item already carries; the process methods use it for records that had no row for their
     * TimeUnit and Date.
     */
    public synchronized int insertMultipleAggHeartRateDatas(List<AggHeartRateData> heartRateList) {
        SQLiteDatabase db = null;
        int replaceCount = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();

                for (AggHeartRateData data : heartRateList) {
                    String date = data.getDate();
                    String heartRate = String.valueOf(data.getHeartRate());
                    Logger.info(AggHeartRateDAO.class, "Date inserted: " + date + " --- " + heartRate);

                    ContentValues values = new ContentValues();
                    values.put("HeartRateID", data.getLocalID());
                    values.put("Date", data.getDate());
                    values.put("HeartRate", data.getHeartRate());
                    values.put("TimeUnit", data.getTimeUnit().ordinal());
                    values.put("TimeZone", data.getTimeZone());
                    values.put("Synched", data.getSynched());

                    // The results of doInsertDB are summed; on a SQLException the transaction is
                    // rolled back in finally, but the partial sum is returned.
                    replaceCount += doInsertDB(db, "AggHeartRateData", values);
                }

                Logger.info(AggHeartRateDAO.class, "Rows replaced: " + replaceCount);
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }

        return replaceCount;
    }

    /**
     * Splits the incoming records by whether a daily row with the same Date already exists and
     * writes both groups. It then recomputes the weekly and monthly averages whose ranges cover
     * those dates.
     */
    public synchronized void processAggHeartRate(List<AggHeartRateData> newHRData) {
        List<AggHeartRateData> updateAggHeartRateList = new ArrayList<>();
        List<AggHeartRateData> insertAggHeartRateList = new ArrayList<>();

        for (AggHeartRateData HRData : newHRData) {
            // The lookup is always for TimeUnit.Day, so the incoming items are treated as daily
            // records.
            AggHeartRateData oldHRData = getAggHeartRateDataByDate(TimeUnit.Day, HRData.getDate());
            if (oldHRData != null) {
                // Copying the existing key makes updateMultipleAggHeartRateData write the same
                // HeartRateID back, since that method rewrites the key column of the row it
                // matches by Date and TimeUnit.
                HRData.setLocalID(oldHRData.getLocalID());
                updateAggHeartRateList.add(HRData);
            } else {
                insertAggHeartRateList.add(HRData);
            }
        }

        // Inserts run before updates, and each group runs in its own transaction, so the two
        // groups are not committed together.
        if (insertAggHeartRateList.size() > 0) {
            insertMultipleAggHeartRateDatas(insertAggHeartRateList);
        }

        if (updateAggHeartRateList.size() > 0) {
            // With toSync false, every updated row is stored with Synched 0.
            updateMultipleAggHeartRateData(updateAggHeartRateList, false);
        }

        // An empty input skips the recomputation entirely, which also avoids calling get(0) on an
        // empty list.
        if (newHRData.size() > 0) {
            Calendar cal = Calendar.getInstance();
            // The week range starts from the last item's date and ends from the first item's, so
            // it spans all items only when the list is ordered newest first.
            cal.setTime(GeneralUtil.getParsedDate(newHRData.get(newHRData.size() - 1).getDate(), "yyyy-MM-dd"));
            cal.setFirstDayOfWeek(Calendar.SUNDAY);

            // Calendar numbers days from Sunday 1 to Saturday 7, so with Sunday as the first day
            // the difference steps back to the week's Sunday: a Wednesday (4) gives 1 - 4 = -3,
            // and a Sunday gives 0.
            int daysToFirstDayOfWeek = cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
            cal.add(Calendar.DAY_OF_MONTH, daysToFirstDayOfWeek);

            String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd");

            // Cloning keeps the Sunday first-day-of-week setting on endCal, which the following
            // step-back relies on; setTime changes only the instant.
            Calendar endCal = (Calendar) cal.clone();
            endCal.setTime(GeneralUtil.getParsedDate(newHRData.get(0).getDate(), "yyyy-MM-dd"));
            // Example: if the first item falls on a Thursday (5), the step is 1 - 5 = -4 to reach
            // Sunday, and adding 6 then lands on that week's Saturday.
            endCal.add(Calendar.DAY_OF_MONTH, endCal.getFirstDayOfWeek() - endCal.get(Calendar.DAY_OF_WEEK)); // Sunday
            endCal.add(Calendar.DAY_OF_MONTH, 6); // Saturday
            String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCal.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "Query weekly date: " + startDate + ", " + endDate);
            // The user's time zone from IxsanexCache is stamped on every weekly row produced; the
            // monthly pass reads it again from the same cache.
            String timeZone = IxsanexCache.getInstance().getIxsanexUser().getTimeZone();
            // Weekly averages are passed with synched 0, so new Week rows are stored as unsynced
            // and existing ones are updated, also with Synched 0.
            processConflictingAggRestHRData(getAllWeeklyData(timeZone, startDate, endDate), 0);

            // Moves endCal to the last day of the month that holds that Saturday, e.g. day 30 for
            // a 30-day month, so the monthly pass covers the whole final month.
            endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));

            // The digits 01 in the pattern are not date letters, so the result is the first day of
            // the month holding the start Sunday; the monthly range therefore runs from that day
            // to the end of endCal's month.
            startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-01");
            endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCal.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "Query date: " + startDate + ", " + endDate);
            // Monthly averages go through the same conflict path, updating or inserting Month rows
            // for every month the range touches.
            processConflictingAggRestHRData(getAllMonthlyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), startDate, endDate), 0);
        }

    }

    /**
     * Gets list of aggregated heart rate data by TimeUnit
     *
     * @param unit
     * @return The list of aggregated heart rate data
     */
    public synchronized List<AggHeartRateData> getAggHeartRateDataByTimeUnit(TimeUnit unit) {
        // TimeUnit is compared by its ordinal, passed as a string argument, which matches how the
        // writers store it.
        String[] whereArgs = new String[]{String.valueOf(unit.ordinal())};
        String query = "SELECT * FROM AggHeartRateData Where TimeUnit = ?";

        return doSelectDB(query, whereArgs);
    }

    /**
     * Gets aggregated heart rate data by TimeUnit and Date
     *
     * @param unit
     * @return The first matching aggregated heart rate data, or null
     */
    public synchronized AggHeartRateData getAggHeartRateDataByDate(TimeUnit unit, String date) {
        // Date is matched by exact string equality, so the stored format must be identical to the
        // argument; when several rows match, only the first one SQLite returns is used.
        String[] whereArgs = new String[]{String.valueOf(unit.ordinal()), date};
        String query = "SELECT * FROM AggHeartRateData Where TimeUnit = ? AND Date = ?";

        List<AggHeartRateData> dataList = doSelectDB(query, whereArgs);
        // doSelectDB returns null when no connection could be opened, so both that case and an
        // empty result end as null here.
        if (dataList != null && dataList.size() > 0) {
            return dataList.get(0);
        }

        return null;
    }

    /**
     * Gets aggregated heart rate data by TimeUnit and Date not greater than given date
     *
     * @param unit
     * @return The aggregated heart rate data
     */
    public synchronized AggHeartRateData getCurrentAggHeartRateDataByDate(TimeUnit unit, String date) {
        String[] whereArgs = new String[]{String.valueOf(unit.ordinal()), date};
        // The text comparison Date <= ? orders correctly for zero-padded ISO-style dates, and DESC
        // LIMIT 1 picks the latest row on or before the given date.
        String query = "SELECT * FROM AggHeartRateData Where TimeUnit = ? AND Date <= ? ORDER BY Date DESC LIMIT 1";

        List<AggHeartRateData> dataList = doSelectDB(query, whereArgs);
        if (dataList != null && dataList.size() > 0)
            return dataList.get(0);

        return null;
    }

    /**
     * Checks if there is data in the table
     *
     * @return The aggregated heart rate data
     */
    public synchronized AggHeartRateData checkAggHeartRateData(){
        String[] whereArgs = null;
        // There is no TimeUnit filter, so a row of any unit counts; the whole table is read
        // through doSelectDB before the first row is returned, or null when the table is empty.
        String query = "SELECT * FROM AggHeartRateData";
        List<AggHeartRateData> dataList = doSelectDB(query, whereArgs);
        if(dataList != null && dataList.size() > 0)
            return dataList.get(0);
        return null;
    }

    /**
     * Checks if there is data in the table
     *
     * @return The aggregated heart rate data
     */
    public synchronized AggHeartRateData checkAggHeartRateDataByDate(TimeUnit unit, String date){
        String[] whereArgs = new String[]{String.valueOf(unit.ordinal()), date};
        // Runs the same query as getAggHeartRateDataByDate and returns the same first row, or
        // null.
        String query = "SELECT * FROM AggHeartRateData Where TimeUnit = ? AND Date = ?";

        List<AggHeartRateData> dataList = doSelectDB(query, whereArgs);
        if(dataList != null && dataList.size() > 0)
            return dataList.get(0);
        return null;
    }

    // Gets all Day Data
    public synchronized List<AggHeartRateData> getAllAggHeartRateData() {
        // Only daily rows are returned, in whatever order SQLite yields them, since there is no
        // ORDER BY.
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        String query = "SELECT * FROM AggHeartRateData WHERE TimeUnit = ?";

        return doSelectDB(query, whereArgs);
    }

    // Gets all unsync aggregate data
    public synchronized List<AggHeartRateData> getSyncAggHeartRateData() {
        String[] whereArgs = null;
        // Returns every row whose Synched is 0, across all TimeUnits; rows with a NULL Synched do
        // not match, and the objects come back with Synched reset to null by doSelectDB.
        String query = "SELECT * FROM AggHeartRateData WHERE Synched = '0'";

        return doSelectDB(query, whereArgs);
    }

    /**
     * Gets the last data based on date
     *
     * @return The last aggregated heart rate data
     */
    public synchronized List<AggHeartRateData> getLastAddedAggHeartRateData() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        // The list holds at most one element, the daily row with the greatest Date string, and is
        // empty when no daily rows exist.
        String query = "SELECT * FROM AggHeartRateData WHERE TimeUnit = ? ORDER BY Date DESC LIMIT 1";
        return doSelectDB(query, whereArgs);
    }

    /**
     * Gets the total count of heart data
     *
     * @return The number of daily aggregated heart rate records
     */
    public synchronized int getCountAggHRData(){
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        String query = "SELECT Count(*) FROM AggHeartRateData WHERE TimeUnit = ?";

        // The count passes through doSelectValueDB as a float before intValue, and comes back as 0
        // when no connection could be opened.
        return doSelectValueDB(query, whereArgs).intValue();
    }

    /**
     * Gets the daily agg hr data average
     *
     * @param timeUnit
     * @return float value of average hr data
     */
    public synchronized float getRestHRDataAverage(String date, TimeUnit timeUnit) {
        String[] whereArgs = new String[] {String.valueOf(timeUnit.ordinal()),  date};
        String query = "SELECT HeartRate FROM AggHeartRateData WHERE TimeUnit = ? AND Date = ?";

        // Despite the name, no average is computed. The HeartRate of the first matching row is
        // read as a float, truncated by intValue and widened back to float, so 72.6 would become
        // 72.0; no row gives 0.
        return doSelectValueDB(query, whereArgs).intValue();
    }

    /**
     * Gets the highest heart rate ID
     *
     * @return the maximum ID
     */
    public synchronized Float getMaxAggHeartRateID(){
        String[] whereArgs = null;
        String query = "SELECT MAX(HeartRateID) FROM AggHeartRateData";

        // The key is read with getFloat, so the maximum comes back as a number even though
        // cursorToHeartRateData reads HeartRateID as a string.
        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getMinHrData() {
        String[] whereArgs = null;
        // There is no TimeUnit filter, so daily, weekly and monthly rows all compete, and a stored
        // zero counts as the minimum.
        String query = "SELECT min(HeartRate) FROM AggHeartRateData";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getMaxHrDailyData() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        // Maximum over daily rows only; zeros do not matter for a maximum.
        String query = "SELECT max(HeartRate) FROM AggHeartRateData WHERE TimeUnit = ?";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getMinHrDailyData() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        // Unlike getMinRHRDailyData, zeros are not excluded here, so a stored 0 becomes the
        // minimum.
        String query = "SELECT min(HeartRate) FROM AggHeartRateData WHERE TimeUnit = ?";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getAvgHrDailyData() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        // Zeros are included in this average, unlike in getAvgRHRDailyData.
        String query = "SELECT avg(HeartRate) FROM AggHeartRateData WHERE TimeUnit = ?";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getMinRHRDailyData(String date) {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), date};
        // NULLIF turns 0 into NULL, which MIN skips, so days stored with 0 never become the
        // minimum; Date <= ? includes every daily row up to and including that date.
        String query = "SELECT MIN(NULLIF(HeartRate, 0)) FROM AggHeartRateData WHERE TimeUnit = ? AND Date <= ? ";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getMaxRHRDailyData(String date) {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), date};
        // No NULLIF is needed, because a 0 can never beat a positive maximum.
        String query = "SELECT max(HeartRate) FROM AggHeartRateData WHERE TimeUnit = ? AND Date <= ? ";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getAvgRHRDailyData(String date) {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), date};
        // NULLIF keeps zero days out of AVG: for example, 60, 0 and 66 average to 63 rather than
        // 42.
        String query = "SELECT AVG(NULLIF(HeartRate, 0)) FROM AggHeartRateData WHERE TimeUnit = ? AND Date <= ? ";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getRHRDailyRecord(String date) {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), date};
        // Date < ? is strict, so the row for the given date itself is skipped and the value of the
        // most recent earlier day is returned.
        String query = "SELECT HeartRate FROM AggHeartRateData WHERE TimeUnit = ? AND Date < ? ORDER BY Date DESC LIMIT 1";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized String getTimeZoneFromAggHeartRate() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        String query = "SELECT TimeZone FROM AggHeartRateData WHERE TimeUnit = ? ORDER BY Date DESC LIMIT 1";

        // Returns the TimeZone of the latest daily row; doSelectStringValueDB gives an empty
        // string when there is no row or no connection, and null after a SQLException.
        return doSelectStringValueDB(query, whereArgs);
    }

    public synchronized HashMap<String, Float> getRestHRDataHistory(String startDate, String endDate, TimeUnit unit) {
        // A HashMap keeps no order, so the ORDER BY in the query does not reach callers; a Date
        // that appears twice keeps the value read last.
        HashMap<String, Float> restHRData = new HashMap<>();
        String[] whereArgs = new String[] {String.valueOf(unit.ordinal()), startDate, endDate};
        String query = "SELECT Date, HeartRate FROM AggHeartRateData WHERE TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC";

        SQLiteDatabase db = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                // BETWEEN is inclusive at both ends and compares Date as text.
                Cursor cursor = db.rawQuery(query, whereArgs);
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop body never runs and an empty map is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String date = cursor.getString(0);
                    float value = cursor.getFloat(1);
                    GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "Records queried: " + date + ", " + value);

                    restHRData.put(date, value);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                // null signals that no connection was available, while an empty map means no rows
                // matched; after a SQLException, the map holds whatever was read before it.
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "getRestHRDataHistory Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return restHRData;
    }

    /**
     * Gets the minimum value for the given TimeUnit
     * @param unit
     * @return The minimum stored rest hr data of that TimeUnit
     */
    public synchronized float getMinRestHRData(TimeUnit unit) {
        String[] whereArgs = new String[] {String.valueOf(unit.ordinal())};
        // Zeros are included, and only rows of the given TimeUnit are considered.
        String query = "SELECT MIN(HeartRate) FROM AggHeartRateData WHERE TimeUnit = ?";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized List<Float> getHistoryDailyData(Calendar calendar, int range) {
        List<Float> weeklyData = new ArrayList<>();

        // This changes the caller's Calendar in place, moving it to midnight of its own day, so
        // the caller sees the truncated time afterwards.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        // The window covers range days ending on the calendar's day: with range 7, the start is
        // six days earlier.
        cal.add(Calendar.DATE, -(range - 1));

        // since daily data is stored as UTC time
        String startDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String endDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "Query date: " + startDate + ", " + endDate);
        // Both bounds are midnights converted to UTC strings by GeneralUtil and compared to Date
        // as text through BETWEEN.
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), startDate, endDate};
        String query = "SELECT Date, HeartRate FROM AggHeartRateData WHERE TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC";

        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                // With no rows at all, the series is range zeros.
                if(cursor.getCount() == 0) {
                    for (int i = 0; i < range; i ++)  {
                        weeklyData.add(0f);
                    }
                } else {
                    if(cursor.moveToFirst()) {
                        // There is one slot per day from the start date, and the cursor moves on
                        // only when its row matches the slot's day. Example with range 3 and rows
                        // on the first and third day: slot 0 matches and advances, slot 1 sees the
                        // third day's row and gets 0, and slot 2 matches, giving [v0, 0, v2].
                        for (int i = 0; i < range; i ++) {
                            Calendar dayCalendar = Calendar.getInstance();

                            dayCalendar.setTime(cal.getTime());
                            dayCalendar.add(Calendar.DATE, i);

                            // Once every row has been used, the remaining days are filled with 0.
                            if (cursor.isAfterLast()) { // no more day data
                                weeklyData.add(0f);
                            } else {
                                // Here date holds the HeartRate column and day holds the Date
                                // column; both are only logged.
                                String date = cursor.getString(1);
                                String day = cursor.getString(0);
                                GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "HISTORY date: " + date + ", day: " + day);

                                // The slot's day is formatted in UTC as yyyy-MM-dd and compared as
                                // a prefix of the stored Date.
                                String queriedDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(dayCalendar.getTimeInMillis()), "yyyy-MM-dd");

                                // Rows come back in date order and are assumed to be at most one
                                // per day; a second row for a day is never consumed, so every
                                // later day also gets 0.
                                if(cursor.getString(0).startsWith(queriedDate)) {
                                    weeklyData.add(cursor.getFloat(1));
                                    cursor.moveToNext();
                                } else {
                                    weeklyData.add(0f);
                                }

                            }
                        }
                    }
                }
                cursor.close();
            } else {
                // null signals an unavailable connection; after a SQLException, the partly filled
                // list is returned and may be shorter than range.
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return weeklyData;
    }

    // Updates rows that already exist for the same TimeUnit and Date, inserts the rest
    public synchronized void processConflictingAggRestHRData(List<AggHeartRateData> serverParsedDataList, int synched) {

        List<AggHeartRateData> updateAggHeartRateList = new ArrayList<>();
        List<AggHeartRateData> insertAggHeartRateList = new ArrayList<>();

        // A null or empty list does nothing.
        if(serverParsedDataList != null && serverParsedDataList.size() > 0) {
            for (AggHeartRateData serverADHData : serverParsedDataList) {
                // Unlike processAggHeartRate, the lookup uses each item's own TimeUnit, so Week
                // and Month records match existing Week and Month rows.
                AggHeartRateData oldAHRData = getAggHeartRateDataByDate(serverADHData.getTimeUnit(), serverADHData.getDate());
                // synched is set on every item, but only inserted rows keep it:
                // updateMultipleAggHeartRateData is called with toSync false and rewrites Synched
                // to 0 for the update group.
                serverADHData.setSynched(synched);
                if (oldAHRData != null) {
                    // The existing key is carried over, so the update writes the same HeartRateID
                    // back.
                    serverADHData.setLocalID(oldAHRData.getLocalID());
                    updateAggHeartRateList.add(serverADHData);
                } else {
                    insertAggHeartRateList.add(serverADHData);
                }
            }

            if (insertAggHeartRateList.size() > 0) {
                insertMultipleAggHeartRateDatas(insertAggHeartRateList);
            }
            if (updateAggHeartRateList.size() > 0) {
                updateMultipleAggHeartRateData(updateAggHeartRateList, false);
            }
        }
    }

    public synchronized List<AggHeartRateData> getAllWeeklyData(String timeZone, String startDate, String endDate) {
        List<AggHeartRateData> weeklyData = new ArrayList<>();

        // The bounds are compared with the raw Date text. A bare yyyy-MM-dd end bound sorts before
        // any longer string that starts with the same day, so when Date carries a time part, the
        // rows of the end day itself fall outside BETWEEN.
        String[] whereArgs = new String[] {startDate, endDate};
        // DATE(Date, 'weekday 6', '-6 days') moves each day forward to its Saturday, or keeps it
        // if it already is one, then back six days, so every day is keyed by the Sunday that
        // starts its week: a Wednesday goes +3 to Saturday and -6 to the Sunday before it.
        // TimeUnit is the literal 0 here rather than a bound ordinal, and NULLIF keeps zero days
        // out of the average.
        String query = "SELECT DATE(Date, 'weekday 6' , '-6 days') AS theDate, AVG(NULLIF(HeartRate, 0)) AS AvgHR"
                + " FROM AggHeartRateData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ? GROUP BY theDate ORDER BY Date ASC";

        SQLiteDatabase db = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                int count = cursor.getCount();
                Logger.info(AggHeartRateDAO.class, "Get all weekly data..." + count);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggHeartRateData restHRData = new AggHeartRateData();
                    restHRData.setDate(cursor.getString(0));
                    // The weekly average is truncated to an int by getInt, so 63.7 becomes 63.
                    restHRData.setHeartRate(cursor.getInt(1));
                    restHRData.setTimeUnit(TimeUnit.Week);
                    restHRData.setTimeZone(timeZone);
                    // Rows built here are new objects with no local ID;
                    // processConflictingAggRestHRData later overrides their Synched.
                    restHRData.setSynched(0);

                    weeklyData.add(restHRData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(AggHeartRateDAO.class, "getAllWeeklyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return weeklyData;
    }

    public synchronized float getMinWeeklyData() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        // substr(Date, 0, 20) keeps the first 19 characters in SQLite, which is the date and time
        // without fractions or zone, a form DATE can parse. 'localtime' shifts it from UTC, and
        // 'weekday 6' groups rows by the week's Saturday. NULLIF here only drops weeks whose
        // average is exactly 0; zero days still pull their week's average down.
        String query = "SELECT MIN(NULLIF(a.sum1, 0)) FROM ( SELECT AVG(HeartRate) AS sum1, "
                + "DATE(substr(Date, 0, 20) , 'localtime', 'weekday 6') as week"
                + " FROM AggHeartRateData WHERE TimeUnit = ? GROUP BY week) AS a";

        return doSelectValueDB(query, whereArgs);
    }

    /**
     * Gets the average of the weekly rhr averages from the first week of the year up to the given week
     *
     * @param calendar
     * @return float value of average weekly data
     */
    public synchronized float getWeeklyDataAverage(Calendar calendar) {
        String[] whereArgs;
        String query = "SELECT AVG(HeartRate) FROM AggHeartRateData WHERE TimeUnit = ? AND Date BETWEEN ? AND ?";
        float total = 0;
        // i stays equal to the starting week number and is used as the divisor, so with week 3 and
        // weekly averages 60, 0 and 63 the result is (60 + 0 + 63) / 3 = 41.
        int week = calendar.get(Calendar.WEEK_OF_YEAR), i = week;

        // Counts down from the calendar's week to week 1; WEEK_OF_YEAR is at least 1, so the
        // divisor is never 0.
        for(int weeks = i; weeks > 0; weeks--){
            Calendar weekCal = Calendar.getInstance();
            // Calling clear() and then setting WEEK_OF_YEAR and YEAR resolves to midnight of the
            // first day of that week, under the default locale's first day of week.
            weekCal.clear();
            weekCal.set(Calendar.WEEK_OF_YEAR, weeks);
            weekCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));

            // since daily data is stored as UTC time
            String startDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(weekCal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // The end bound is seven days after the start, and BETWEEN is inclusive, so a row
            // stamped exactly at the next week's start falls into both weeks.
            weekCal.add(Calendar.DAY_OF_MONTH, 7);
            String endDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(weekCal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), startDate, endDate};
            // Each week's AVG includes zero days, and each result is unboxed and added to the
            // running total.
            total += doSelectValueDB(query, whereArgs);
        }

        return total / i;
    }

    /**
     * Gets the average rhr of the seven days ending on the given day
     *
     * @param calendar
     * @return float value of current weekly data
     */
    public synchronized Float getWeeklyHeartRateByDay(Calendar calendar) {
        String[] whereArgs;
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        // The window starts six days before the given instant and keeps its time of day.
        cal.add(Calendar.DATE, -6); //Start Date of the week
        Calendar end = Calendar.getInstance();
        end.setTime(calendar.getTime());
        // Adding a day and removing a second ends the window at 23:59:59 of the given day when
        // calendar is at midnight: starting from day D at 00:00, the range is D-6 00:00 to D
        // 23:59:59.
        end.add(Calendar.DATE, 1); //Add another day for query purposes
        end.add(Calendar.SECOND, -1);

        // since daily data is stored as UTC time
        String utcDayFrom = GeneralUtil.getUTCTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String utcDayTo = GeneralUtil.getUTCTimeZoneDate(Long.toString(end.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), utcDayFrom, utcDayTo};
        String query = "SELECT AVG(NULLIF(HeartRate,0)) FROM AggHeartRateData WHERE TimeUnit = ? AND Date BETWEEN ? AND ?";

        // The average is truncated by intValue before the cast, so 61.8 comes back as 61.0; zero
        // days are excluded by NULLIF.
        return (float) doSelectValueDB(query, whereArgs).intValue();
    }

    public synchronized Float getWeeklyData(Calendar calendar){
        String[]whereArgs;
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        cal.add(Calendar.DATE, -6); //Start Date of the week

        // Only the start of the seven-day window is computed; a stored Week row must have a Date
        // equal to this full UTC string, time part included.
        String utcWeekFrom = GeneralUtil.getUTCTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        whereArgs = new String[] {String.valueOf(TimeUnit.Week.ordinal()), utcWeekFrom};

        String query = "SELECT HeartRate FROM AggHeartRateData WHERE TimeUnit = ? AND Date = ?";

        // No matching row gives 0.
        return doSelectValueDB(query, whereArgs).floatValue();
    }

    public synchronized float getMinMonthlyData() {
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal())};
        String query = "SELECT MIN(NULLIF(a.sum1, 0)) FROM ( SELECT AVG(HeartRate) AS sum1, "
                + "strftime('%m', substr(Date, 0, 20), 'localtime') as mnth"
                + " FROM AggHeartRateData WHERE TimeUnit = ? GROUP BY mnth) AS a";

        return doSelectValueDB(query, whereArgs);
    }

    public synchronized float getMonthlyDataAverage() {
        String currentDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(Calendar.getInstance().getTimeInMillis()), "MM");
        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Month.ordinal()), currentDate};
        String query = "SELECT AVG(NULLIF(HeartRate, 0)) FROM AggHeartRateData WHERE TimeUnit = ? AND Date != ?";

        return doSelectValueDB(query, whereArgs);
    }

    /**
     * Gets the average rhr of the month of the given date
     *
     * @param calendar
     * @return float value of the monthly average
     */
    public synchronized Float getMonthlyHeartRateByDay(Calendar calendar) {
        String[]whereArgs;
        Calendar cal = Calendar.getInstance();
        // The lenient Calendar normalises day 0 to the last day of the previous month at 00:00:00;
        // the six-field set leaves milliseconds untouched, hence the next call.
        cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 0, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding the month's minimum day, 1, reaches the first of the month at midnight, and
        // removing one second makes the start bound 23:59:59 on the last day of the previous
        // month.
        cal.add(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH)); // first day of month
        cal.add(Calendar.SECOND, -1);

        Calendar cal2 = Calendar.getInstance();
        cal2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 0, 0, 0, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        // Adding the month's maximum day to day 0 reaches midnight of the last day, and removing a
        // second gives 23:59:59 of the day before it; for a 31-day month, the end bound is the
        // 30th at 23:59:59.
        cal2.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)); // last day of month
        cal2.add(Calendar.SECOND, -1);

        String startDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String endDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(cal2.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        whereArgs = new String[] {String.valueOf(TimeUnit.Day.ordinal()), startDate, endDate};
        String query = "SELECT AVG(NULLIF(HeartRate,0)) FROM AggHeartRateData WHERE TimeUnit = ? AND Date BETWEEN ? AND ?";

        // The average is truncated to a whole number before being returned as a Float, with zero
        // days excluded.
        return (float) doSelectValueDB(query, whereArgs).intValue();
    }

    public synchronized List<Float> getMonthlyData(Calendar calendar, int range) {

        List<Float> monthlyData = new ArrayList<>();
        List<Float> dateListOld = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        // The first slot lies range - 1 months before the calendar, keeping its day and time, and
        // that instant is the query's lower bound.
        cal.add(Calendar.MONTH, -(range - 1));

        String startDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String endDate = GeneralUtil.getUTCTimeZoneDate(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        String[] whereArgs = new String[] {String.valueOf(TimeUnit.Month.ordinal()), startDate, endDate};
        // substr(Date, 6, 2) takes the two month digits of a yyyy-MM date, e.g. 04, which parseInt
        // turns into 4 for comparison with Calendar.MONTH + 1.
        String query = "SELECT substr(Date, 6, 2), HeartRate FROM AggHeartRateData WHERE TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC";

        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                if(cursor.getCount() == 0) {
                    for (int i = 0; i < range; i ++)  {
                        monthlyData.add(0f);
                    }
                } else {
                    if (cursor.moveToFirst()) {
                        // Walks one slot per month from the start; the cursor moves on only when a
                        // row is matched or stashed.
                        for (int i = 0; i < range; i ++) {
                            Calendar monthCal = Calendar.getInstance();
                            monthCal.setTime(cal.getTime());
                            monthCal.add(Calendar.MONTH, i);

                            // After the last row, a 0 is added only while the series plus the
                            // stashed values is shorter than range.
                            if(cursor.isAfterLast()) {
                                if(monthlyData.size() + dateListOld.size() < range)
                                    monthlyData.add(0f);
                            } else if (monthCal.get(Calendar.MONTH) + 1 == Integer.parseInt(cursor.getString(0))) {
                                monthlyData.add(cursor.getFloat(1));
                                cursor.moveToNext();
                            } else if(Integer.parseInt(cursor.getString(0)) < monthCal.get(Calendar.MONTH) + 1) {
                                dateListOld.add(cursor.getFloat(1));
                                monthlyData.add(0f);
                                cursor.moveToNext();
                            } else {
                                monthlyData.add(0f);
                            }
                        }
                    }
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        // Stashed values are appended after the connection is closed and land at the end of the
        // list, not in month order.
        if(dateListOld.size() > 0) {
            monthlyData.addAll(dateListOld);
        }

        return monthlyData;
    }

    /**
     * Shared row reader for the lookup methods: each query must select every column that
     * cursorToHeartRateData reads by name, which the SELECT * queries here do.
     */
    public synchronized List<AggHeartRateData> doSelectDB(String query, String[] whereArgs) {
        List<AggHeartRateData> heartRateList = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggHeartRateData data = cursorToHeartRateData(cursor);
                    // Every object returned has Synched reset to null, so callers cannot see the
                    // stored flag through these objects.
                    data.setSynched(null);

                    heartRateList.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                // null means no connection could be opened, and an empty list means no row
                // matched; after a SQLException, the rows read so far are returned.
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return heartRateList;
    }

    /**
     * Reads the first column of the first row as a float. It returns 0 when the query yields no
     * row, when no connection is open, or after a SQLException. An aggregate over no rows still
     * yields one row holding NULL, whose value then comes from Cursor.getFloat.
     */
    public synchronized Float doSelectValueDB(String query, String[] whereArgs)
    {
        float id = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                if (cursor.moveToFirst())
                    id = cursor.getFloat(0);
                cursor.close();
            } else {
                return 0f;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return id;
    }

    /**
     * Returns the first column of the first row as text: an empty string when there is no row or
     * no connection, and null after a SQLException, so callers must handle both.
     */
    public synchronized String doSelectStringValueDB(String query, String[] whereArgs) {
        String string = "";

        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                if (cursor.moveToFirst())
                    string = cursor.getString(0);
                cursor.close();
            } else {
                return "";
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
            return null;
        } finally {
            closeConnection(db);
        }

        return string;
    }

    public synchronized List<AggHeartRateData> getAllMonthlyData(String timeZone, String startDate, String endDate) {

        List<AggHeartRateData> monthlyData = new ArrayList<>();

        String[] whereArgs = new String[] {startDate, endDate};

        // DATE(Date, 'start of month') keys every daily row by the first day of its month, so one
        // averaged row per month is returned, with zero days left out by NULLIF.
        String query = "SELECT DATE(Date, 'start of month') AS theDate, AVG(NULLIF(HeartRate, 0)) AS AvgHR"
                + " FROM AggHeartRateData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ? GROUP BY theDate ORDER BY Date ASC";

        SQLiteDatabase db = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereArgs);
                int count = cursor.getCount();
                Logger.info(AggHeartRateDAO.class, "Get all monthly data..." + count);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggHeartRateData restMonthlyData = new AggHeartRateData();
                    restMonthlyData.setDate(cursor.getString(0));
                    // The monthly average is truncated to an int by getInt.
                    restMonthlyData.setHeartRate(cursor.getInt(1));
                    restMonthlyData.setTimeUnit(TimeUnit.Month);
                    restMonthlyData.setTimeZone(timeZone);
                    restMonthlyData.setSynched(0);

                    monthlyData.add(restMonthlyData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }

        } catch (Exception e) {
            // Any Exception is caught, and the rows built so far are returned.
            Logger.error(AggHeartRateDAO.class, "getAllMonthlyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }

        return monthlyData;
    }

    /**
     * Writes every item with SQLiteDatabase.replace inside one transaction, keeping each item's
     * own key, Date and Synched value unchanged.
     */
    public synchronized int replaceMultipleHeartRateData(List<AggHeartRateData> heartRateDataList) {
        SQLiteDatabase db = null;
        int replaceCount = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();

                for (AggHeartRateData data : heartRateDataList) {
                    String date = data.getDate();
                    Logger.info(AggHeartRateDAO.class, "Date inserted: " + date);

                    ContentValues values = new ContentValues();
                    values.put("HeartRateID", data.getLocalID());
                    values.put("Date", data.getDate());
                    values.put("HeartRate", data.getHeartRate());
                    values.put("TimeUnit", data.getTimeUnit().ordinal());
                    values.put("TimeZone", data.getTimeZone());
                    values.put("Synched", data.getSynched());

                    // doReplaceDB returns the row ID of the written row rather than a row count,
                    // so replaceCount is a sum of row IDs, with -1 for any failed row.
                    replaceCount += doReplaceDB(db, "AggHeartRateData", values);
                }

                Logger.info(AggHeartRateDAO.class, "Rows replaced: " + replaceCount);
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                if(db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }

        return replaceCount;
    }

    /**
     * toUTC decides both the Date conversion and the sync flag: true stores the Date converted by
     * GeneralUtil.getUTCTimeZoneDate and marks the row synced, while false stores the Date
     * unchanged and marks it unsynced.
     */
    public synchronized int replaceMultipleHeartRateData(List<AggHeartRateData> heartRateDataList, boolean toUTC) {
        SQLiteDatabase db = null;
        int replaceCount = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();

                for (AggHeartRateData data : heartRateDataList) {
                    String date = data.getDate();
                    Logger.info(AggHeartRateDAO.class, "Date inserted: " + date);

                    // The flag is written onto the caller's object, while the converted Date goes
                    // only into the stored row; the object's Date is left as it was.
                    data.setSynched(toUTC ? 1 : 0);

                    ContentValues values = new ContentValues();
                    values.put("HeartRateID", data.getLocalID());
                    values.put("Date", toUTC ? GeneralUtil.getUTCTimeZoneDate(data.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ") : data.getDate());
                    values.put("HeartRate", data.getHeartRate());
                    values.put("TimeUnit", data.getTimeUnit().ordinal());
                    values.put("TimeZone", data.getTimeZone());
                    values.put("Synched", data.getSynched());

                    // As in the other overload, this sums the row IDs returned by doReplaceDB.
                    replaceCount += doReplaceDB(db, "AggHeartRateData", values);
                }

                Logger.info(AggHeartRateDAO.class, "Rows replaced: " + replaceCount);
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                if(db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }

        return replaceCount;
    }

    /**
     * Uses the caller's connection and neither opens, closes nor ends a transaction on it, so it
     * joins any transaction the caller started. A SQLException is logged and 0 is returned instead
     * of the exception being thrown, so the caller's loop continues and can still commit.
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String table, ContentValues values) {
        long count = 0;
        try {
            if (db != null && db.isOpen()) {
                // SQLiteDatabase.replace runs INSERT OR REPLACE and returns the new row ID, or -1
                // on error; the long is narrowed to int.
                count = db.replace(table, null, values);
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        }

        return (int)count;
    }

    public synchronized int updateAllAggreagateDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synched", 1);

        // Marks every row still at Synched 0 as synced in one UPDATE and returns how many rows
        // changed.
        return doUpdateDB("AggHeartRateData", values, "Synched = ?", new String[] {"0"});
    }

    /**
     * Updates existing rows, matched by Date and TimeUnit, inside one transaction; items with no
     * matching row change nothing and are not inserted.
     */
    public synchronized int updateMultipleAggHeartRateData(List<AggHeartRateData> heartRateList, boolean toSync) {
        SQLiteDatabase db = null;
        int updateCount = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();

                for (AggHeartRateData data : heartRateList) {
                    String date = data.getDate();
                    Logger.info(AggHeartRateDAO.class, "Date updated: " + date);

                    // toSync decides the flag stored for every item, and the flag is also written
                    // onto the caller's objects.
                    data.setSynched(toSync ? 1 : 0);

                    ContentValues values = new ContentValues();
                    // Date and TimeUnit are not in values, so they stay as they are, while
                    // HeartRateID is rewritten to the item's local ID; the process methods copy
                    // the existing key first, so it stays the same.
                    values.put("HeartRateID", data.getLocalID());
                    values.put("HeartRate", data.getHeartRate());
                    values.put("TimeZone", data.getTimeZone());
                    values.put("Synched", data.getSynched());

                    // update returns the number of rows changed, so updateCount counts every
                    // matched row, which can be more than one per item when several rows share a
                    // Date and TimeUnit.
                    updateCount += db.update("AggHeartRateData", values, "Date = ? AND TimeUnit = ?",
                            new String[] {data.getDate(), Integer.toString(data.getTimeUnit().ordinal())});
                }

                Logger.info(AggHeartRateDAO.class, "Rows inserted: " + updateCount);
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggHeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                if(db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }

        return updateCount;
    }

    /**
     * Replaces the BaseDAO version with one that opens its own connection and runs the update
     * outside any transaction; it returns 0 when no connection is open or after a SQLException.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        int rows = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                rows = db.update(table, values, whereClause, whereArgs);
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(SleepDAO.class, "doUpdateDB Exception: " +e.getMessage());
        } finally {
            closeConnection(db);
        }

        return rows;
    }

    /**
     * Maps the current cursor row by column name, reading HeartRateID as a string and Synched as
     * an int.
     */
    private AggHeartRateData cursorToHeartRateData(Cursor cursor) {
        AggHeartRateData heartRateData = new AggHeartRateData();
        heartRateData.setLocalID(cursor.getString(cursor.getColumnIndex("HeartRateID")));
        heartRateData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        heartRateData.setHeartRate(cursor.getInt(cursor.getColumnIndex("HeartRate")));
        // The stored ordinal is used as an index into TimeUnit.values(), so a value outside the
        // enum's range throws, and reordering the enum constants changes how existing rows are
        // read.
        heartRateData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);
        heartRateData.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        // doSelectDB, which calls this for every row, then replaces this value with null.
        heartRateData.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));

        return heartRateData;
    }
}
