/*
 * Reads and writes resting heart rate records in the RestHRData table. Each row is looked up and
 * updated by StartDate and carries an ID, a duration, a heart rate and a Synched flag. Queries go
 * through doSelectDB, doSelectValueDB or doSelectStringValueDB, which each open a connection, read
 * the cursor and close the connection in a finally block, logging any SQLException instead of
 * throwing it. Batch writes use one connection and run every row inside one non-exclusive
 * transaction that commits only if the loop finishes. Most public methods are synchronized on the
 * DAO instance. Because Java monitors are reentrant, processRestHRFromServer can call the other
 * synchronized lookups and updates while holding the lock.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.tracker.RestHRData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RestHeartRateDAO extends BaseDAO {
    /**
     * Returns the first row whose StartDate equals the argument exactly. When nothing matches, or
     * the connection could not be opened, it returns a new empty RestHRData rather than null, so
     * callers never get null here.
     */
    public synchronized RestHRData getRestHRDataByDate(String startDate) {
        String query = "SELECT * FROM RestHRData WHERE StartDate = ?";

        List<RestHRData> dataList = doSelectDB(query, new String[]{startDate});

        if (dataList != null && !dataList.isEmpty()) {
            return dataList.get(0);
        } else {
            return new RestHRData();
        }
    }

    /**
     * Returns every row still flagged as unsynched. It yields null when the connection is not open
     * and an empty list when no rows match.
     */
    public synchronized List<RestHRData> getSyncRestHRData() {
        String query = "SELECT * FROM RestHRData WHERE Synched = '0'";
        return doSelectDB(query, null);
    }

    public synchronized Float getSyncRestHRDataByLimit() {
        String query = "SELECT RestHRID FROM RestHRData WHERE Synched = 0 LIMIT 1";
        return doSelectValueDB(query, null);
    }

    /**
     * Wraps the row with the greatest StartDate in a list of at most one element. It returns null
     * both for an empty table and when doSelectDB reports a closed connection.
     */
    public synchronized List<RestHRData> getLastAddedRestHRData() {
        String query = "SELECT * FROM RestHRData ORDER BY StartDate DESC LIMIT 1";
        List<RestHRData> dataList = doSelectDB(query, null);
        if (dataList != null && dataList.size() != 0)
            return dataList;
        return null;
    }

    /**
     * Returns null when the table is empty, when the connection is not open, or when the query
     * fails.
     */
    public synchronized RestHRData getLastRestHRData() {

        SQLiteDatabase db = null;
        RestHRData restHRData = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                // If several rows share the maximum StartDate, the loop below overwrites
                // restHRData on each pass, so the last row read is returned.
                Cursor c = db.rawQuery("SELECT * FROM RestHRData WHERE StartDate = (SELECT MAX(StartDate) FROM RestHRData)", null);
                if (c == null) {
                    return null;
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    restHRData = cursorToRestHRData(c);
                    restHRData.setSynched(null);
                    c.moveToNext();
                }
                c.close();
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return restHRData;
    }

    /**
     * Prefix match: the trailing % makes LIKE accept any StartDate that begins with date. The
     * descending order makes the first row, the one doSelectStringValueDB reads, the latest such
     * StartDate. The result is null when none match.
     */
    public String getLatestRestHRDataDate(String date) {
        String query = "SELECT StartDate FROM RestHRData WHERE StartDate like ? ORDER BY StartDate DESC";

        return doSelectStringValueDB(query, new String[]{date + "%"});
    }

    /**
     * Both bounds are inclusive under BETWEEN, and the value comes from the newest row in the
     * range. It is 0 when no row falls in the range.
     */
    public float getLatestRestHRData(String startDate, String endDate) {
        String query = "SELECT HeartRate FROM RestHRData WHERE StartDate BETWEEN ? AND ? ORDER BY StartDate DESC";

        return doSelectValueDB(query, new String[]{startDate, endDate});
    }

    /**
     * Builds a map with keys "start" and "end" holding Unix-second timestamps. It returns null
     * only when the connection is not open, and an empty map when the query throws.
     */
    public synchronized HashMap<String, Long> getRestHRDataFirstLastDate() {
        SQLiteDatabase db = null;
        String[] args = {};

        HashMap<String,Long> result = new HashMap<>();

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                // The inner query turns a prefix of each StartDate into epoch seconds and adds
                // Duration to get an end time. For example, a row starting at second 1000 with
                // Duration 60 gives EndTimeStamp 1060. The outer query takes the earliest start
                // and the latest end.
                Cursor cursor = db.rawQuery("SELECT MIN(strftime('%s',substr(StartDate, 0, 24))), MAX(EndTimeStamp) FROM (SELECT StartDate, Duration, CAST(strftime('%s',substr(StartDate, 0, 24)) AS INTEGER) AS StartTimeStamp, CAST(strftime('%s',substr(StartDate, 0, 24))+Duration AS INTEGER) AS EndTimeStamp FROM RestHRData)", args);

                // An aggregate query always returns one row, even for an empty table, where MIN
                // and MAX are NULL; so both keys are still put in that case.
                if (cursor.moveToFirst()) {
                    long startSample = cursor.getLong(0);
                    long endSample = cursor.getLong(1);

                    result.put("start", startSample);
                    result.put("end", endSample);
                    Logger.info(RestHeartRateDAO.class, "query check: " + startSample
                            + ", " + endSample);
                }
                cursor.close();
            } else {
                return null;
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return result;
    }

    public synchronized RestHRData getRestHRDataByExactDate(String startDate) {
        // Compares only a leading prefix of StartDate: SQLite's substr with start 0 yields the
        // first 19 characters here. The argument must therefore match that prefix exactly, with no
        // trailing part. The newest of several matches is returned.
        String query = "SELECT * FROM RestHRData WHERE substr(StartDate,0,20) = ? ORDER BY StartDate DESC";
        List<RestHRData> dataList = doSelectDB(query, new String[]{startDate});
        if (dataList != null && !dataList.isEmpty()) {
            return dataList.get(0);
        } else {
            return new RestHRData();
        }
    }

    /**
     * Maps every row of the query to a RestHRData. It returns null when the connection is not
     * open. If an SQLException is thrown mid-read, it returns the rows collected before the
     * failure. Every query passed in must select the five columns cursorToRestHRData reads by
     * name.
     */
    public synchronized List<RestHRData> doSelectDB(String query, String[] args) {
        SQLiteDatabase db = null;
        List<RestHRData> restHRDataList = new ArrayList<>();

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, args);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RestHRData restHRData = cursorToRestHRData(cursor);
                    // The Synched value just read from the column is replaced with null on each
                    // returned object.
                    restHRData.setSynched(null);
                    restHRDataList.add(restHRData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return restHRDataList;
    }

    /**
     * Returns the first column of the first row as a float. The result is 0 when the result set is
     * empty, the connection is closed, or the query throws, so a real 0 cannot be told apart from
     * these cases.
     */
    public synchronized Float doSelectValueDB(String query, String[] args) {
        SQLiteDatabase db = null;
        float result = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, args);
                if (cursor.moveToFirst()) {
                    result = cursor.getFloat(0);
                }
                cursor.close();
            } else {
                return 0f;
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return result;
    }

    /**
     * Same shape as doSelectValueDB but reads a string. Null stands for no row, a closed
     * connection or a failed query.
     */
    public String doSelectStringValueDB(String query, String[] args) {
        SQLiteDatabase db = null;
        String result = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, args);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            } else {
                return null;
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return result;
    }

    /**
     * Marks each record as synched, then writes it with CONFLICT_REPLACE, so a row that collides
     * on a unique key is replaced rather than rejected. total adds up each call's return value.
     */
    public synchronized int insertMultipleRestHRData(List<RestHRData> restHRDataList) {

        SQLiteDatabase db = null;
        long result;
        int total = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (RestHRData restHRData : restHRDataList) {
                    String startDate = restHRData.getStartDate();
                    Logger.info(RestHeartRateDAO.class, "RestHR Date inserted: " + startDate);
                    restHRData.setSynched(1);

                    ContentValues values = new ContentValues();
                    values.put("RestHRID", restHRData.getLocalID());
                    values.put("StartDate", restHRData.getStartDate());
                    values.put("Duration", restHRData.getDuration());
                    values.put("HeartRate", restHRData.getHeartRate());
                    values.put("Synched", restHRData.getSynched());

                    result = doInsertDBWithConflict(db, "RestHRData", values, SQLiteDatabase.CONFLICT_REPLACE);
                    total += result;
                }
                Logger.info(RestHeartRateDAO.class, "Rows inserted: " + total);
                //cleanup
                restHRDataList.clear();
                db.setTransactionSuccessful();
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            // Without setTransactionSuccessful having run, endTransaction rolls back every row of
            // the batch. total still reports the sum gathered before the failure. The
            // inTransaction check avoids ending a transaction that was never begun.
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return total;
    }

    /**
     * Matches by StartDate, so every row with that StartDate is overwritten, including its
     * RestHRID. Returns the number of rows changed, which is 0 when none matched.
     */
    public synchronized int updateRestHRData(RestHRData restHRData) {
        ContentValues values = new ContentValues();
        values.put("RestHRID", restHRData.getLocalID());
        values.put("StartDate", restHRData.getStartDate());
        values.put("Duration", restHRData.getDuration());
        values.put("HeartRate", restHRData.getHeartRate());
        values.put("Synched", restHRData.getSynched());

        // updating row
        return doUpdateDB("RestHRData", values, "StartDate = ?", new String[]{restHRData.getStartDate()});
    }

    /**
     * Flips every row whose Synched is 0 to 1 and returns how many rows changed.
     */
    public synchronized int updateAllRestHRDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synched", 1);
        return doUpdateDB("RestHRData", values, "Synched = ?", new String[]{"0"});
    }

    /**
     * Returns 0 when the connection is not open or the update throws. Otherwise it returns the
     * affected-row count from SQLiteDatabase.update, narrowed to int.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                result = db.update(table, values, whereClause, whereArgs);
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return (int) result;
    }

    /**
     * Merges server records into the local table. Each record is marked synched and tried as an
     * update by StartDate first; when no row was updated, it is inserted as synched instead. The
     * lookup is synchronized on this instance, as is the update; insertSingleRestHRData is not,
     * but here it runs while the lock is held.
     */
    public synchronized void processRestHRFromServer(List<RestHRData> restHRDataList) {

        for (RestHRData restHRData : restHRDataList) {
            RestHRData cloudRestHRData = getRestHRDataByDate(restHRData.getStartDate());
            if (cloudRestHRData != null) {
                restHRData.setSynched(1);
                if (updateRestHRData(restHRData) == 0) {
                    insertSingleRestHRData(restHRData, true);
                }
            } else {
                insertSingleRestHRData(restHRData, true);
            }
        }
    }

    /**
     * Writes one record in its own transaction, after setting Synched to 1 or 0 from isSynched. It
     * uses doInsertDB without a conflict strategy, unlike the batch methods. The result is
     * doInsertDB's return value, or 0 when the connection is not open or an SQLException occurs.
     */
    public int insertSingleRestHRData(RestHRData restHRData, boolean isSynched) {
        SQLiteDatabase db = null;
        int result = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                String startDate = restHRData.getStartDate();
                Logger.info(RestHeartRateDAO.class, "Date inserted: " + startDate);
                restHRData.setSynched(isSynched == true ? 1 : 0);

                ContentValues values = new ContentValues();
                values.put("RestHRID", restHRData.getLocalID());
                values.put("StartDate", restHRData.getStartDate());
                values.put("Duration", restHRData.getDuration());
                values.put("HeartRate", restHRData.getHeartRate());
                values.put("Synched", restHRData.getSynched());

                result += doInsertDB(db, "RestHRData", values);
                Logger.info(RestHeartRateDAO.class, "Rows inserted: " + result);
                db.setTransactionSuccessful();

            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + error);
        } finally {
            if (db != null) {
                db.endTransaction();
                closeConnection(db);
            }
        }
        return result;
    }

    /**
     * Same batch insert as the other overload, but the Synched flag comes from isSynched, and the
     * caller's list is left intact.
     */
    public synchronized int insertMultipleRestHRData(List<RestHRData> restHRData, boolean isSynched) {
        SQLiteDatabase db = null;
        long result;
        int total = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (RestHRData restHRD : restHRData) {
                    String startDate = restHRD.getStartDate();
                    Logger.info(RestHeartRateDAO.class, "Date inserted: " + startDate);
                    restHRD.setSynched(isSynched == true ? 1 : 0);

                    ContentValues values = new ContentValues();
                    values.put("RestHRID", restHRD.getLocalID());
                    values.put("StartDate", restHRD.getStartDate());
                    values.put("Duration", restHRD.getDuration());
                    values.put("HeartRate", restHRD.getHeartRate());
                    values.put("Synched", restHRD.getSynched());

                    result = doInsertDBWithConflict(db, "RestHRData", values, SQLiteDatabase.CONFLICT_REPLACE);
                    total += result;
                }
                Logger.info(RestHeartRateDAO.class, "Rows inserted: " + total);
                db.setTransactionSuccessful();
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return total;
    }

    /**
     * Writes each record, marked synched, with SQLiteDatabase.replace inside one transaction, and
     * sums the values doReplaceDB returns. Like insertMultipleRestHRData, it clears the caller's
     * list only after a complete loop, and commits only in that case.
     */
    public synchronized int replaceMultipleRestHRData(List<RestHRData> restHRDataList) {
        SQLiteDatabase db = null;
        long result;
        int total = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (RestHRData restHRData : restHRDataList) {
                    String startDate = restHRData.getStartDate();
                    Logger.info(RestHeartRateDAO.class, "Date inserted: " + startDate);
                    restHRData.setSynched(1);

                    ContentValues values = new ContentValues();
                    values.put("RestHRID", restHRData.getLocalID());
                    values.put("StartDate", restHRData.getStartDate());
                    values.put("HeartRate", restHRData.getHeartRate());
                    values.put("Duration", restHRData.getDuration());
                    values.put("Synched", restHRData.getSynched());
                    result = doReplaceDB(db, "RestHRData", values);
                    total += result;
                }
                Logger.info(RestHeartRateDAO.class, "Rows replaced: " + total);
                //cleanup
                restHRDataList.clear();
                db.setTransactionSuccessful();
            }

        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return total;
    }

    /**
     * Uses the caller's open database and neither opens nor closes it, so it joins whatever
     * transaction the caller has begun. It returns 0 when db is null or closed, or when an
     * SQLException is caught.
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String table, ContentValues values) {
        long result = 0;
        try {

            if (db != null && db.isOpen()) {
                result = db.replace(table, null, values);
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(RestHeartRateDAO.class, "Exception: " + error);
        }

        return (int) result;
    }

    /**
     * Reads columns by name, so the cursor must include RestHRID, StartDate, HeartRate, Duration
     * and Synched. A missing column gives index -1 and the get call fails. Each caller shown
     * passes the cursor of a SELECT * query.
     */
    private RestHRData cursorToRestHRData(Cursor cursor) {

        RestHRData restHRData = new RestHRData();
        restHRData.setLocalID(cursor.getString(cursor.getColumnIndex("RestHRID")));
        restHRData.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        restHRData.setHeartRate(cursor.getInt(cursor.getColumnIndex("HeartRate")));
        restHRData.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        restHRData.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));

        return restHRData;
    }
}
