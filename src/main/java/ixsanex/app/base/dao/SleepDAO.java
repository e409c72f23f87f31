/*
 * Reads and writes rows of the SleepPattern table as SleepData objects, using the connection and
 * insert helpers of BaseDAO. Every query goes through doSelectDB, which opens a connection, maps
 * each cursor row with cursorToSleepData and closes the connection again; the single-result
 * lookups take the first row or return null. Batch writes run inside one non-exclusive transaction
 * that is committed only after every row has been handled. processConflictingSleepData filters
 * incoming records against stored ones and then passes the survivors to
 * insertMultipleAutoSleepData. All public methods synchronize on the instance, so when one method
 * calls another it reenters the same lock.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.SleepData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dates are stored as text, so the BETWEEN, <=, >= and MAX comparisons here order them as strings.
 * That order matches time order only while every stored date uses the same fixed-width format,
 * such as yyyy-MM-dd'T'HH:mm:ss.
 */
public class SleepDAO extends BaseDAO {

    /**
     * Like the other lookups this checks the result: a missing ID, or a database that cannot be
     * opened and so gives null from doSelectDB, returns null.
     */
    public synchronized SleepData getSleepDataByID(String sleepID) {
        List<SleepData> result = doSelectDB("SELECT * FROM SleepPattern WHERE SleepID = ?", new String[]{sleepID});
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Exact string match on StartDate, so a stored value with extra trailing characters, such as
     * milliseconds or a zone suffix, does not match. Deleted rows are not excluded.
     */
    public synchronized SleepData getSleepDataByDate(String startDate) {
        List<SleepData> result = doSelectDB("SELECT * FROM SleepPattern WHERE StartDate = ?", new String[]{startDate});
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Prefix match: a trailing % is appended to each argument for LIKE. A 19-character
     * yyyy-MM-dd'T'HH:mm:ss prefix therefore also matches a stored value that continues with
     * milliseconds or a zone. A % or _ inside an argument also acts as a wildcard.
     * processConflictingSleepData relies on this for its duplicate check.
     */
    public synchronized SleepData getSleepDataByDate(String startDate, String endDate) {
        List<SleepData> result = doSelectDB("SELECT * FROM SleepPattern" +
                " WHERE StartDate like ? AND " +
                "EndDate like ?", new String[]{startDate + "%", endDate + "%"});

        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Both bounds are inclusive and rows come back oldest first. Soft-deleted rows (isDeleted = 1)
     * are left out, while a NULL isDeleted counts as not deleted. The result is an empty list when
     * nothing matches and null only when no connection opens.
     */
    public synchronized List<SleepData> getTwoDaysSleepData(String startDate, String endDate) {
        return doSelectDB("SELECT * FROM SleepPattern" +
                " WHERE StartDate BETWEEN ? AND ? AND " +
                "(isDeleted = '0' OR isDeleted is NULL)" +
                " ORDER BY StartDate ASC", new String[]{startDate, endDate});
    }

    /**
     * Inclusive upper bound on StartDate, with the same deleted-row filter as getTwoDaysSleepData.
     * There is no ORDER BY, so row order is whatever SQLite yields.
     */
    public synchronized List<SleepData> getSleepDataBeforeDate(String date) {
        return doSelectDB("SELECT * FROM SleepPattern WHERE StartDate <= ? AND " +
                "(isDeleted = '0' OR isDeleted is NULL)", new String[]{date});
    }

    /**
     * Mirror of getSleepDataBeforeDate, using an inclusive lower bound instead.
     */
    public synchronized List<SleepData> getSleepDataAfterDate(String date) {
        return doSelectDB("SELECT * FROM SleepPattern WHERE StartDate >= ? AND " +
                "(isDeleted = '0' OR isDeleted is NULL)", new String[]{date});
    }

    /**
     * Returns the first row whose StartDate lies inside the inclusive window, soft-deleted rows
     * included. Without an ORDER BY, SQLite decides which of several matches comes first.
     * processConflictingSleepData uses this to find a stored sleep that starts in the same slot.
     */
    public synchronized SleepData getSleepDataByRange(String startDate, String endDate) {
        List<SleepData> result = doSelectDB("SELECT * FROM SleepPattern" +
                " WHERE StartDate BETWEEN ? AND ?", new String[]{startDate, endDate});

        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Same as getSleepDataByRange but tests EndDate instead of StartDate.
     */
    public synchronized SleepData getSleepDataByEndRange(String startDate, String endDate) {
        List<SleepData> result = doSelectDB("SELECT * FROM SleepPattern" +
                " WHERE EndDate BETWEEN ? AND ?", new String[]{startDate, endDate});

        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Finds the latest row that starts strictly before date, via ORDER BY DESC LIMIT 1, whether
     * deleted or not. A row starting exactly at date is not returned.
     */
    public synchronized SleepData checkSleepData(String date) {
        List<SleepData> result = doSelectDB("SELECT * FROM SleepPattern WHERE StartDate < ? ORDER BY StartDate DESC limit 1", new String[]{date});
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Rows still waiting to be sent. The insert methods write Synched as 0 or 1, and
     * updateAllSleepDataToSynced flips every 0 to 1.
     */
    public synchronized List<SleepData> getSyncSleepData() {
        return doSelectDB("SELECT * FROM SleepPattern WHERE Synched = '0'", null);
    }

    public synchronized SleepData getLastSleepData()
    {
        Logger.info(SleepDAO.class, "getLastSleepData: ------- here------");
        // The subquery picks the greatest StartDate string, deleted rows included. If several rows
        // share that value, all of them come back but only the first is returned. Gson serializes
        // the whole list purely for the log line.
        List<SleepData> data = doSelectDB("SELECT * FROM SleepPattern WHERE StartDate = (SELECT MAX(StartDate) FROM SleepPattern)", null);

        Gson gson = new Gson();

        String json = gson.toJson(data);

        Logger.info(SleepDAO.class, "getLastSleepData: " + "sleep list: " + json);


        if (data != null && data.size() > 0) {
            return data.get(0);
        }

        return null;
    }

    /**
     * Returns null only when openConnection gives no open database; otherwise it returns a list,
     * empty when no row matches. An SQLException is logged and swallowed, and whatever rows were
     * mapped before it are returned, so a failed query looks like a short result. The finally
     * block closes the connection on every path, including the early null return.
     */
    public synchronized List<SleepData> doSelectDB(String statement, String[] selectionArgs) {
        List<SleepData> sleep = new ArrayList<SleepData>();
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(statement, selectionArgs);
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SleepData oneData = cursorToSleepData(cursor);
                    sleep.add(oneData);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException sq) {
            String errorMsg = sq.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + errorMsg);
        } finally {
            closeConnection(database);
        }
        return sleep;
    }

    /**
     * Overwrites each item's Synched with isSynced before writing it, so the caller's objects are
     * changed. CONFLICT_IGNORE leaves an existing row with the same key untouched. The per-row
     * results of doInsertDBWithConflict are summed into the returned total, and 0 comes back when
     * no connection opens.
     */
    public synchronized int insertMultipleSleepData(List<SleepData> sleeps, boolean isSynced) {
        int flag = 0;
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                database.beginTransactionNonExclusive();
                for (SleepData sleep : sleeps) {
                    String tmpInsert = sleep.getStartDate();
                    Logger.info(SleepDAO.class, "Sleep Date inserted: " + tmpInsert);
                    sleep.setSynched(isSynced ? 1 : 0);
                    ContentValues values = new ContentValues();
                    values.put("SleepID", sleep.getLocalID());
                    values.put("StartDate", sleep.getStartDate());
                    values.put("EndDate", sleep.getEndDate());
                    values.put("Duration", sleep.getDuration());
                    values.put("SleepData", sleep.getSleepData());
                    values.put("CreatedAt", sleep.getCreatedAt());
                    values.put("UpdatedAt", sleep.getUpdatedAt());
                    values.put("Synched", sleep.getSynched());
                    values.put("isDeleted", sleep.getIsDelete());
                    // SleepMode is stored as its ordinal, with null written as 0, and
                    // cursorToSleepData maps it back by index. Reordering the SleepMode constants
                    // therefore changes the meaning of rows already stored.
                    values.put("SleepMode", sleep.getSleepMode() == null ? 0 : sleep.getSleepMode().ordinal());
                    Integer flagSingle = doInsertDBWithConflict(database, "SleepPattern", values, SQLiteDatabase.CONFLICT_IGNORE);
                    flag += flagSingle;
                }
                // The caller's list is emptied before the commit, so the caller's reference holds
                // nothing after the call.
                sleeps.clear();
                // Without this mark, endTransaction in finally rolls back every row. An
                // SQLException inside the loop skips this line, so the batch is rolled back while
                // flag still holds the partial sum that gets returned.
                database.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException sq) {
            String errorMsg = sq.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + errorMsg);
        } finally {
            if (database != null) {
                // inTransaction keeps endTransaction from running when
                // beginTransactionNonExclusive never ran or threw.
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeConnection(database);
            }
        }
        return flag;
    }

    /**
     * Returns null for a null list. Otherwise it returns the records it kept, after also storing
     * them through insertMultipleAutoSleepData. A record is dropped when its duration is below 1,
     * when a stored row matches both its start and end on the first 19 characters, or when a
     * stored row starts inside its 15-minute window.
     */
    public synchronized List<SleepData> processConflictingSleepData(List<SleepData> sleeps) {

        List<SleepData> sleepsToInsert = new ArrayList<SleepData>();
        if (sleeps != null) {
            for (SleepData sleep : sleeps) {

                if (sleep.getDuration() < 1)
                    continue;

                // check if the same sleep data is already available
                SleepData hasSleepData = getSleepDataByDate(sleep.getStartDate().substring(0, 19), sleep.getEndDate().substring(0, 19));
                if (hasSleepData != null) {
                    // discard value if duplicated
                    String tmp = sleep.getStartDate();
                    Logger.info(SleepDAO.class, "Ignore sleep data: " + tmp);
                } else {
                    // check if the sleep data is overlapping
                    Date sleepStartDate = GeneralUtil.getParsedDate(sleep.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
                    Calendar inputCal = Calendar.getInstance();
                    inputCal.setTime(sleepStartDate);
                    String inputStartDateStr = GeneralUtil.getFormattedDateStringFromServer(Long.toString(inputCal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
                    // The lenient Calendar treats SECOND = 899 as 14 minutes 59 seconds past the
                    // start of the minute. For example, a start of 22:07:40 gives a window from
                    // 22:07:40 to 22:21:59.
                    inputCal.set(Calendar.SECOND, 899);
                    String inputEndDateStr = GeneralUtil.getFormattedDateStringFromServer(Long.toString(inputCal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");

                    SleepData hasSleepRange = getSleepDataByRange(inputStartDateStr, inputEndDateStr);
                    // keep sleep in the same 15 min slot
                    if (hasSleepRange != null) {
                        String tmp = sleep.getStartDate();
                        Logger.info(SleepDAO.class, "Found duplicated sleep: " + tmp);
                    } else {
                        sleepsToInsert.add(sleep);
                    }
                }
            }
            // The insert count is discarded, so the caller receives the kept list whether or not
            // the writes succeeded.
            insertMultipleAutoSleepData(sleepsToInsert);
            return sleepsToInsert;
        }
        return null;
    }

    /**
     * Resets Synched to 0 on every item, including those skipped for a duration below 1, so the
     * stored rows show up in getSyncSleepData. Rows go through doInsertORReplaceDBWithoutClosing,
     * so an existing row with the same key is replaced, whereas insertMultipleSleepData keeps it.
     * Unlike that method, this one leaves the caller's list intact. It returns 0 when no
     * connection opens.
     */
    public synchronized int insertMultipleAutoSleepData(List<SleepData> sleeps) {
        int flag = 0;
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                database.beginTransactionNonExclusive();
                for (SleepData sleep : sleeps) {
                    sleep.setSynched(0);
                    if (sleep.getDuration() >= 1) {
                        ContentValues values = new ContentValues();
                        values.put("SleepID", sleep.getLocalID());
                        values.put("StartDate", sleep.getStartDate());
                        values.put("EndDate", sleep.getEndDate());
                        values.put("Duration", sleep.getDuration());
                        values.put("SleepData", sleep.getSleepData());
                        values.put("CreatedAt", sleep.getCreatedAt());
                        values.put("UpdatedAt", sleep.getUpdatedAt());
                        values.put("Synched", sleep.getSynched());
                        values.put("isDeleted", sleep.getIsDelete());
                        values.put("SleepMode", sleep.getSleepMode() == null ? 0 : sleep.getSleepMode().ordinal());

                        String tmpInsert = sleep.getStartDate();
                        Logger.info(SleepDAO.class, "Sleep Date inserted: " + tmpInsert);
                        Integer flagSingle = doInsertORReplaceDBWithoutClosing("SleepPattern", values);
                        flag += flagSingle;
                    }
                }
                database.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException sq) {
            String errorMsg = sq.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + errorMsg);
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeConnection(database);
            }
        }
        return flag;
    }

    /**
     * Single-row plain insert through BaseDAO.doInsertDB. Synched is written as the object holds
     * it and is not reset.
     */
    public synchronized int insertSleepData(SleepData sleep) {

        ContentValues values = new ContentValues();
        values.put("SleepID", sleep.getLocalID());
        values.put("StartDate", sleep.getStartDate());
        values.put("EndDate", sleep.getEndDate());
        values.put("Duration", sleep.getDuration());
        values.put("SleepData", sleep.getSleepData());
        values.put("CreatedAt", sleep.getCreatedAt());
        values.put("UpdatedAt", sleep.getUpdatedAt());
        values.put("Synched", sleep.getSynched());
        values.put("isDeleted", sleep.getIsDelete());
        values.put("SleepMode", sleep.getSleepMode() == null ? 0 : sleep.getSleepMode().ordinal());


        String tmpInsert = sleep.getStartDate();
        Logger.info(SleepDAO.class, "Sleep Date inserted: " + tmpInsert);
        return doInsertDB("SleepPattern", values);
    }

    /**
     * Same columns as insertSleepData, but written through doInsertORReplaceDB so a row with a
     * conflicting key is replaced.
     */
    public synchronized int insertOrReplaceSleepData(SleepData sleep) {

        ContentValues values = new ContentValues();
        values.put("SleepID", sleep.getLocalID());
        values.put("StartDate", sleep.getStartDate());
        values.put("EndDate", sleep.getEndDate());
        values.put("Duration", sleep.getDuration());
        values.put("SleepData", sleep.getSleepData());
        values.put("CreatedAt", sleep.getCreatedAt());
        values.put("UpdatedAt", sleep.getUpdatedAt());
        values.put("Synched", sleep.getSynched());
        values.put("isDeleted", sleep.getIsDelete());
        values.put("SleepMode", sleep.getSleepMode() == null ? 0 : sleep.getSleepMode().ordinal());

        String tmpInsert = sleep.getStartDate();
        Logger.info(SleepDAO.class, "Sleep Date inserted: " + tmpInsert);
        return doInsertORReplaceDB("SleepPattern", values);
    }

    /**
     * Marks every unsynced row as synced in a single UPDATE and returns the number of rows
     * changed.
     */
    public synchronized int updateAllSleepDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synched", 1);
        return doUpdateDB("SleepPattern", values, "Synched = ?", new String[]{"0"});
    }

    /**
     * Returns the number of rows updated, or 0 when no connection opens or an SQLException is
     * logged.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues data, String whereClause, String[] whereArgs) {
        int update = 0;
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                update = database.update(table, data, whereClause, whereArgs);
            }
        } catch (SQLException sq) {
            String errorMsg = sq.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + errorMsg);
        } finally {
            closeConnection(database);
        }
        return update;
    }

    /**
     * Soft delete that only sets isDeleted to 1. getTwoDaysSleepData, getSleepDataBeforeDate and
     * getSleepDataAfterDate stop returning the row, but the other lookups still return it. The int
     * is bound as its decimal string.
     */
    public synchronized void doDeleteSleepDataBySleepID(int sleepID) {
        ContentValues data = new ContentValues();
        data.put("isDeleted", 1);
        doUpdateDB("SleepPattern", data, "SleepID = ?", new String[]{Integer.toString(sleepID)});
    }

    private SleepData cursorToSleepData(Cursor cursor) {
        SleepData sleep = new SleepData();
        sleep.setLocalID(cursor.getString(cursor.getColumnIndex("SleepID")));
        sleep.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        sleep.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
        sleep.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        sleep.setSleepData(cursor.getString(cursor.getColumnIndex("SleepData")));
        sleep.setCreatedAt(cursor.getString(cursor.getColumnIndex("CreatedAt")));
        sleep.setUpdatedAt(cursor.getString(cursor.getColumnIndex("UpdatedAt")));
        sleep.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));
        // Any isDeleted other than 1 maps to false, including NULL, which getInt reads as 0.
        sleep.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1 ? true : false);
        // A negative stored value falls back to the first SleepMode constant.
        sleep.setSleepMode(SleepMode.values()[cursor.getInt(cursor.getColumnIndex("SleepMode")) >= 0 ? cursor.getInt(cursor.getColumnIndex("SleepMode")) : 0]);
        return sleep;
    }


}
