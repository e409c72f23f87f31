/*
 * Stores and reads blood glucose readings in a SQLite table named BGMData, and offers lookups by
 * id, by start or end date prefix, by date range and by fasting flag, along with single and bulk
 * inserts, sync-flag updates and deletes. Every query goes through doSelectDB, which opens a
 * connection from BaseDAO, maps each cursor row with cursorToBgmData and closes the connection
 * again, so no connection is held between calls. Writes store the status as its enum ordinal, the
 * extra data as a JSON string and the duration as the fixed value 240, and the reader turns these
 * columns back into a BGMData object. Public methods are synchronized on the DAO instance, so
 * calls on one instance run one at a time, and nested calls such as those from
 * processConflictingBGMData re-enter the same lock.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.BGMData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on BaseDAO for openConnection, closeConnection and the insert and delete helpers used
 * below.
 */
public class BGMDataDAO extends BaseDAO {

    /**
     * Returns the first row whose bgmID equals the given id, or null when nothing matches or the
     * connection could not be opened; the id is bound as a string parameter.
     */
    public synchronized BGMData getBGMDatabyID(String bgmID) {
        String rawQuery = "SELECT * FROM BGMData WHERE bgmID = ?";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { bgmID });

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Prefix match: "%" is appended, so any StartDate that begins with the given text matches, and
     * passing only the day part matches every reading of that day. With no ORDER BY, the row
     * returned is whichever one SQLite yields first.
     */
    public synchronized BGMData getBGMDatabyStartdate(String startDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE StartDate like ?";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate + "%" });

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Same prefix match, ordered newest first, so the first element is the latest reading whose
     * StartDate starts with the given text, by string order.
     */
    public synchronized BGMData getBGMDatabyStartdateDesc(String startDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE StartDate like ? ORDER BY StartDate DESC";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate + "%" });

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Limits the prefix match to rows with Fasting = 1; processConflictingBGMData uses this to
     * find an existing fasting reading for a day.
     */
    public synchronized BGMData getFastingBGMDatabyStartdate(String startDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE Fasting = 1 AND StartDate like ?";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate + "%" });

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Returns every non-fasting reading with the prefix in ascending StartDate order. An empty
     * result becomes null, so callers must check for null rather than an empty list.
     */
    public synchronized List<BGMData> getNonFastingBGMDatabyStartdate(String startDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE Fasting = 0 AND StartDate like ? ORDER BY StartDate ASC";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate + "%" });

        return results != null && results.size() > 0 ? results : null;
    }

    /**
     * Both dates are prefix matches, so a row needs a StartDate beginning with startDate and an
     * EndDate beginning with endDate.
     */
    public synchronized BGMData getBGMDatabyStartdate(String startDate, String endDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE StartDate like ?"
                + " AND EndDate like ?";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate + "%", endDate  + "%" });

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * BETWEEN compares the strings and includes both ends; the ascending order means the earliest
     * reading in the range is returned.
     */
    public synchronized BGMData getBGMDataByRange(String startDate, String endDate) {
        String rawQuery = "SELECT * FROM BGMData"
                + " WHERE StartDate BETWEEN ? AND ? ORDER BY StartDate ASC";

        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate, endDate });
        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * In SQLite, substr(StartDate, 0, 11) yields the first 10 characters, because position 0 lies
     * before the first character. A row matches only when that 10-character prefix equals
     * startDate and also equals endDate.
     */
    public synchronized BGMData getBGMDataByRangeMonthly(String startDate, String endDate) {
        String rawQuery = "SELECT * FROM BGMData"
                + " WHERE substr(StartDate, 0, 11) = ? AND substr(StartDate, 0, 11) = ? ORDER BY StartDate ASC";

        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate, endDate });
        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * List form of getBGMDataByRange: all readings in the inclusive string range, earliest first,
     * or null when there are none.
     */
    public synchronized List<BGMData> getBGMListDataByRange(String startDate, String endDate) {
        String rawQuery = "SELECT * FROM BGMData"
                + " WHERE StartDate BETWEEN ? AND ? ORDER BY StartDate ASC";

        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate, endDate });
        return results != null && results.size() > 0 ? results : null;
    }

    /**
     * Compares only the first 10 characters of StartDate, so both bounds should be given in that
     * same 10-character form; both bounds are inclusive. GROUP BY on that prefix yields one row
     * per day, and because no aggregate is used, SQLite takes that day's column values from one of
     * its fasting rows, which one being unspecified. Days come newest first.
     */
    public synchronized List<BGMData> getBGMFastingDataByRange(String startDate, String endDate) {
        Logger.info(BGMDataDAO.class, "Date: " + startDate + "until" + endDate);
        String rawQuery = "SELECT * FROM BGMData"
                + " WHERE Fasting = 1 AND substr(StartDate, 0, 11) BETWEEN ? AND ? GROUP BY substr(StartDate, 0, 11) ORDER BY StartDate DESC";

        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate, endDate });
        return results != null && results.size() > 0 ? results : null;
    }

    /**
     * Same one-row-per-day fasting selection as getBGMFastingDataByRange, but with no ORDER BY, so
     * the query does not fix the order of the days.
     */
    public synchronized List<BGMData> getBGMFastingWeeklyDataByRange(String startDate, String endDate) {
        Logger.info(BGMDataDAO.class, "Date: " + startDate + "until" + endDate);
        String rawQuery = "SELECT * FROM BGMData"
                + " WHERE Fasting = 1 AND substr(StartDate, 0, 11) BETWEEN ? AND ? GROUP BY substr(StartDate, 0, 11)";

        List<BGMData> results = doSelectDB(rawQuery, new String[] { startDate, endDate });
        return results != null && results.size() > 0 ? results : null;
    }

    /**
     * Returns one arbitrary row, or null when the table is empty, so it serves as an existence
     * check.
     */
    public synchronized BGMData checkBGMData() {
        String rawQuery = "SELECT * FROM BGMData";
        List<BGMData> results = doSelectDB(rawQuery, null);

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Returns true when at least one reading ends inside the inclusive window from base to
     * endDate. The end time is computed from StartDate plus Duration rather than read from the
     * EndDate column.
     */
    public synchronized boolean getBGMDatabyEndDate(String base, String endDate) {

        Logger.info(WorkoutDAO.class, "checkBgmDataByEndDate: startDate> " + base
                + ", startDate> " + endDate);

        // End time stamp is the start time in epoch seconds plus the duration
        String rawQuery = "SELECT * , CAST(strftime('%s',substr(StartDate, 0, 20))+"
                + "Duration AS INTEGER) AS EndTimeStamp from "
                + "BGMData WHERE EndTimeStamp BETWEEN CAST(strftime('%s', ?) AS INTEGER) AND CAST(strftime('%s', ?) AS INTEGER)"
                +" ORDER BY StartDate DESC"
                +" LIMIT 1";

        // Example: a StartDate whose first 19 characters convert to epoch 1000, with Duration 240,
        // gets EndTimeStamp 1240, and it matches when base converts to 1200 and endDate to 1300.
        // strftime('%s', ...) yields NULL for text it cannot parse, and a NULL bound makes BETWEEN
        // false, so the method then returns false.
        List<BGMData> results = (doSelectDB(rawQuery, new String[] { base, endDate }));

        return results != null && !results.isEmpty();
    }

    /**
     * Exact match on the whole EndDate text, unlike the LIKE prefix lookups above.
     */
    public synchronized BGMData getBGMDatabyEnddate(String endDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE EndDate = ?";
        List<BGMData> results = doSelectDB(rawQuery, new String[] { endDate });

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Same query as getBGMFastingDataByRange: one fasting row per 10-character day prefix in the
     * inclusive range, newest day first, or null when the result is empty.
     */
    public synchronized List<BGMData> getBGMDatabyWeek(String startWeekDate, String endWeekDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE Fasting = 1 AND "+
                " substr(StartDate, 0, 11) BETWEEN ? and ? GROUP BY substr(StartDate, 0, 11) ORDER BY StartDate DESC";

        List<BGMData> results =  doSelectDB(rawQuery, new String[] { startWeekDate, endWeekDate });
        return  results != null && results.size() > 0 ? results : null;
    }

    /**
     * Like getBGMDatabyWeek but without GROUP BY, so every fasting reading in the range is
     * returned, including several on the same day.
     */
    public synchronized List<BGMData> getBGMDatabyMonth(String startMonthDate, String endMonthDate) {
        String rawQuery = "SELECT * FROM BGMData WHERE Fasting = 1 AND "+
                " substr(StartDate, 0, 11) BETWEEN ? and ? ORDER BY StartDate DESC";

        List<BGMData> results =  doSelectDB(rawQuery, new String[] { startMonthDate, endMonthDate });
        return  results != null && results.size() > 0 ? results : null;
    }

    /**
     * Readings whose Synched column is 0. Unlike most list getters here, an empty result comes
     * back as an empty list; null is returned only when doSelectDB could not open the connection.
     */
    public synchronized List<BGMData> getSyncBGMData() {
        String rawQuery = "SELECT * FROM BGMData WHERE Synched = '0'";
        List<BGMData> results =  doSelectDB(rawQuery, null);
        return  results != null ? results : null;
    }

    /**
     * Picks the reading with the latest EndDate whose 10-character day prefix is on or before
     * date, comparing as strings. The result list is serialized to JSON with Gson only for the log
     * line.
     */
    public synchronized BGMData getLastBGMData (String date) {

        Logger.info(BGMDataDAO.class, "getLastBGMData: ------- here------");
        String rawQuery = "SELECT * FROM BGMData WHERE substr(EndDate, 0, 11) <= ? ORDER BY EndDate DESC LIMIT 1";
        List<BGMData> results = doSelectDB(rawQuery, new String[]{date});
        String json = new Gson().toJson(results);
        Logger.info(BGMDataDAO.class, "getLastBGMData: bgm list : " + json);

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Latest fasting reading by EndDate, or null when no fasting reading exists.
     */
    public synchronized BGMData getLastBGMFastingData() {

        String rawQuery = "SELECT * FROM BGMData where Fasting = 1 ORDER BY EndDate DESC LIMIT 1";
        List<BGMData> results = doSelectDB(rawQuery, null);

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Non-fasting counterpart of getLastBGMFastingData: latest Fasting = 0 reading by EndDate, or
     * null.
     */
    public synchronized BGMData getLastBGMNonFastingData() {

        String rawQuery = "SELECT * FROM BGMData where Fasting = 0 ORDER BY EndDate DESC LIMIT 1";
        List<BGMData> results = doSelectDB(rawQuery, null);

        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * The query has no date filter and uses LIMIT 1, so the list holds at most one item: the
     * fasting reading with the latest StartDate. Returns null when there is none.
     */
    public synchronized List<BGMData> getLastMonthBGMData (){

        Logger.info(BGMDataDAO.class, "getLastMonthBGMData: ------- here------");
        String rawQuery = "SELECT * FROM BGMData WHERE Fasting = 1 ORDER BY StartDate DESC LIMIT 1";

        List<BGMData> list = doSelectDB(rawQuery, null);

        String json = new Gson().toJson(list);
        Logger.info(BGMDataDAO.class, "getLastMonthBGMData: bgm list : " +json);
        return list != null && list.size() > 0 ? list : null;
    }


    /**
     * Shared read path for the queries above. Returns null if the connection is missing or closed,
     * and the mapped rows on success. On SQLException it logs the message and returns whatever
     * rows were mapped before the error, possibly none. The finally block closes the connection on
     * every path, including the early null return.
     */
    public synchronized List<BGMData> doSelectDB(String rawQuery, String[] selectionArgs) {
        List<BGMData> rows = new ArrayList<BGMData>();

        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor c = db.rawQuery(rawQuery, selectionArgs);
                // moveToFirst on an empty cursor leaves it after the last row, so isAfterLast is
                // true at once and the loop adds nothing.
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    rows.add(cursorToBgmData(c));
                    c.moveToNext();
                }
                c.close();
            } else return null;
        } catch (SQLException e) {
            String errMsg = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + errMsg);
        } finally {
            closeConnection(db);
        }

        return rows;
    }

    /**
     * Follows the same steps as doSelectDB, with the same null and exception results, and also
     * maps rows with cursorToBgmData.
     */
    public synchronized List<BGMData> doSelectDBWeekly(String rawQuery, String[] selectionArgs) {
        List<BGMData> rows = new ArrayList<BGMData>();

        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor c = db.rawQuery(rawQuery, selectionArgs);
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    rows.add(cursorToBgmData(c));
                    c.moveToNext();
                }
                c.close();
            } else return null;
        } catch (SQLException e) {
            String errMsg = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + errMsg);
        } finally {
            closeConnection(db);
        }

        return rows;
    }
    /**
     * Bulk insert inside one transaction. Each item's synched flag is overwritten with the
     * argument before its row is built, so the caller's objects reflect the stored value. Returns
     * the sum of what doInsertDBWithConflict reports for each row, cast to int.
     */
    public synchronized int insertMultipleBGMData(List<BGMData> newdata, boolean synched) {
        SQLiteDatabase db = null;
        long resultDB = 0;
        int totalBgm = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {

                // Grouping the loop in one transaction makes all rows commit together or none at
                // all.
                db.beginTransactionNonExclusive();
                Iterator<BGMData> iter = newdata.iterator();

                while (iter.hasNext()) {
                    BGMData data = iter.next();
                    String date = data.getStartDate();
                    Logger.info(BGMData.class, "#BGMData Start date inserted:" + date);

                    data.setSynched(synched ? 1 : 0);

                    ContentValues values = new ContentValues();
                    values.put("bgmID", data.getBgmID());
                    values.put("StartDate", data.getStartDate());
                    values.put("EndDate", data.getEndDate());
                    // A null status is stored as 0, so it reads back through cursorToBgmData as
                    // the first BgmStatus constant.
                    values.put("BgmStatus", data.getBgmStatus() == null ? 0 : data.getBgmStatus().ordinal());
                    values.put("Fasting", data.getFasting());
                    values.put("AdditionalData", GsonHelper.getInstance().toJson(data.getAdditionalData()));
                    // Duration is always written as 240, whatever the object holds;
                    // getBGMDatabyEndDate adds this column to the start time.
                    values.put("Duration", 240);
                    values.put("Synched", data.getSynched());

                    // CONFLICT_IGNORE skips a row that would break a table constraint instead of
                    // failing the whole batch.
                    resultDB += doInsertDBWithConflict(db, "BGMData", values,
                            SQLiteDatabase.CONFLICT_IGNORE);

                }

                // The caller's list is emptied only after every row is built. If an SQLException
                // is thrown earlier, the list is left intact and setTransactionSuccessful is never
                // reached.
                newdata.clear();
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            String errMsg = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + errMsg);
        } finally {
            if (db != null) {
                // endTransaction commits when setTransactionSuccessful ran and rolls back
                // otherwise; it is called only while a transaction is open.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        totalBgm = (int) resultDB;

        return totalBgm;
    }

    /**
     * Replaces an existing fasting reading for the same day with data. Java substring(0, 11) takes
     * the first 11 characters of StartDate, and getFastingBGMDatabyStartdate appends "%", so any
     * fasting row whose StartDate starts with those 11 characters counts as the same day. Throws
     * if StartDate is null or shorter than 11 characters.
     */
    public synchronized BGMData processConflictingBGMData(BGMData data){

        if(data != null){
            BGMData existingBGMData = getFastingBGMDatabyStartdate(data.getStartDate().substring(0, 11));

            // When a match exists, its row is deleted by bgmID, data is inserted, and the method
            // falls through to return null. Only when no match exists is data returned, and a null
            // argument also returns null.
            if(existingBGMData != null){
                String date = existingBGMData.getStartDate();
                Logger.info(BGMDataDAO.class, "delete bgm data: " + date);

                doDeleteBGMDataBybgmID(existingBGMData.getBgmID());
                insertBGMData(data);
            }
            else{
                insertBGMData(data);
                return  data;
            }
        }
        else
            return null;

        return null;
    }

    /**
     * Bulk insert in which every object is marked unsynced and items with a duration below 1 are
     * skipped entirely, while stored rows still get Duration 240. The input list is not cleared,
     * exceptions are logged at info level, and the result is the summed insert results cast to
     * int.
     */
    private synchronized int insertMultipleAutoBGMData(List<BGMData> newdata) {
        SQLiteDatabase db = null;
        long resultDB = 0;
        int totalBgm = 0;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {

                db.beginTransactionNonExclusive();
                Iterator<BGMData> iter = newdata.iterator();

                while (iter.hasNext()) {
                    BGMData data = iter.next();
                    data.setSynched(0);
                    if (data.getDuration() >= 1) {

                        ContentValues values = new ContentValues();

                        values.put("bgmID", data.getBgmID());
                        values.put("StartDate", data.getStartDate());
                        values.put("EndDate", data.getEndDate());
                        values.put("BgmStatus", data.getBgmStatus() == null ? 0 : data.getBgmStatus().ordinal());
                        values.put("Fasting", data.getFasting());
                        values.put("AdditionalData", GsonHelper.getInstance().toJson(data.getAdditionalData()));
                        values.put("Duration", 240);
                        values.put("Synched", data.getSynched());


                        String date = data.getStartDate();
                        Logger.info(BGMData.class, "Start date inserted:" + date);

                        resultDB += doInsertDBWithConflict(db, "BGMData", values,
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
                // As in insertMultipleBGMData, the commit is marked only after the whole loop; an
                // SQLException in between leaves the transaction unmarked, so endTransaction rolls
                // it back.
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            String errMsg = e.getMessage();
            Logger.info(BGMDataDAO.class, "Exception: " + errMsg);
        } finally {
            if(db != null) {
                if(db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        totalBgm = (int) resultDB;

        return totalBgm;
    }

    /**
     * Inserts a single bgm record; the duration is always stored as 240.
     * @param data
     * @return the result of the insert
     */
    public synchronized int insertBGMData(BGMData data) {

        // Unlike the bulk inserts, the synched value is taken from the object as is, and
        // doInsertDB is used without CONFLICT_IGNORE.
        ContentValues values = new ContentValues();
        values.put("bgmID", data.getBgmID());
        values.put("StartDate", data.getStartDate());
        values.put("EndDate", data.getEndDate());
        values.put("BgmStatus", data.getBgmStatus() == null ? 0 : data.getBgmStatus().ordinal());
        values.put("Fasting", data.getFasting());
        values.put("AdditionalData", GsonHelper.getInstance().toJson(data.getAdditionalData()));
        values.put("Duration", 240);
        values.put("Synched", data.getSynched());

        String date = data.getStartDate();
        Logger.info(BGMDataDAO.class, "Start date inserted:" + date);

        // processConflictingBGMData calls this right after deleting the old row for the same day.
        int result = doInsertDB("BGMData", values);

        return result;
    }

    /**
     * Inserts or replaces a single bgm record; the duration is always stored as 240.
     * @param data
     * @return the result of the insert
     */
    public synchronized int insertOrReplaceBGMData(BGMData data) {

        // Same column mapping as insertBGMData, but the write goes through BaseDAO's
        // doInsertORReplaceDB instead of doInsertDB.
        ContentValues values = new ContentValues();
        values.put("bgmID", data.getBgmID());
        values.put("StartDate", data.getStartDate());
        values.put("EndDate", data.getEndDate());
        values.put("BgmStatus", data.getBgmStatus() == null ? 0 : data.getBgmStatus().ordinal());
        values.put("Fasting", data.getFasting());
        values.put("AdditionalData", GsonHelper.getInstance().toJson(data.getAdditionalData()));
        values.put("Duration", 240);
        values.put("Synched", data.getSynched());

        String date = data.getStartDate();
        Logger.info(BGMDataDAO.class, "Start date inserted:" + date);

        int result = doInsertORReplaceDB("BGMData", values);

        return result;
    }

    /**
     * Sets Synched to 1 on every row where it is 0 in a single UPDATE and returns how many rows
     * changed.
     */
    public synchronized int updateAllBGMDataToSynced(){
        ContentValues values = new ContentValues();

        values.put("Synched", 1);

        int result = doUpdateDB("BGMData", values, "Synched = ?",
                new String[] {"0"});

        return result;
    }

    /**
     * Overrides BaseDAO to use its own connection. Returns the number of updated rows, or 0 when
     * the connection is unavailable or update throws an SQLException; the connection is closed in
     * finally even after the early return.
     */
    @Override
    public synchronized int doUpdateDB(String tableName, ContentValues args, String whereClause, String[] whereArgs) {
        long totalUpdated = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {

                totalUpdated = db.update(tableName, args, whereClause, whereArgs);
                return (int) totalUpdated;
            }
        } catch (SQLException e) {
            String errMsg = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + errMsg);
        } finally {
            closeConnection(db);
        }
        return (int) totalUpdated;
    }

    /**
     * Deletes the row with the given bgmID through BaseDAO's doQuickDeleteDB, binding the id as
     * its decimal string.
     */
    public synchronized void doDeleteBGMDataBybgmID(int bgmID){

        ContentValues values = new ContentValues();

        String condition = "bgmID = ?";
        String[] args = {Integer.toString(bgmID)};
        doQuickDeleteDB("BGMData", condition, args);

    }

    /**
     * Works on a connection the caller has already opened and neither opens nor closes it, so it
     * can run inside the caller's transaction. Returns the deleted row count, or 0 when db is null
     * or closed or the delete throws.
     */
    public int doDeleteDB(SQLiteDatabase db, String tableName, String whereClause, String[] whereArgs) {
        long updateRow = 0;

        try {
            if (db != null && db.isOpen()) {
                updateRow = db.delete(tableName, whereClause, whereArgs);
                return (int) updateRow;
            }
        } catch (SQLException e) {
            String errMsg = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + errMsg);
        }

        return 0;
    }

    /**
     * Reverses the write mapping: Fasting reads as true only for the value 1, the BgmStatus
     * ordinal is turned back into the enum, and AdditionalData is parsed from JSON into a map. The
     * Synched column is not copied into the object.
     */
    private BGMData cursorToBgmData(Cursor cursor) {
        BGMData data = new BGMData();

        HashMap<String, Object> additionalData = GsonHelper.getInstance().parseJSONStringHashMap(
                cursor.getString(cursor.getColumnIndex("AdditionalData")));

        data.setBgmID(cursor.getInt(cursor.getColumnIndex("bgmID")));
        data.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        data.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
        data.setFasting(cursor.getInt(cursor.getColumnIndex("Fasting")) == 1);
        data.setAdditionalData(additionalData);
        data.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        // Writes store either 0 or a valid ordinal, so this index stays within BgmStatus.values().
        data.setBgmStatus(BgmStatus.values()[cursor.getInt(cursor.getColumnIndex("BgmStatus"))]);

        return data;
    }

    /**
     * Maps a row field for field exactly as cursorToBgmData does.
     */
    private BGMData cursorToBgmDataWeekly(Cursor cursor) {
        BGMData data = new BGMData();

        HashMap<String, Object> additionalData = GsonHelper.getInstance().parseJSONStringHashMap(
                cursor.getString(cursor.getColumnIndex("AdditionalData")));

        data.setBgmID(cursor.getInt(cursor.getColumnIndex("bgmID")));
        data.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        data.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
        data.setFasting(cursor.getInt(cursor.getColumnIndex("Fasting")) == 1);
        data.setAdditionalData(additionalData);
        data.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        data.setBgmStatus(BgmStatus.values()[cursor.getInt(cursor.getColumnIndex("BgmStatus"))]);

        return data;
    }
}
