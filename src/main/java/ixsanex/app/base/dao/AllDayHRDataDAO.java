/*
 * Persists all-day heart-rate summaries in the AllDayHRData table, looked up by their Date string,
 * with each day's heart-rate samples kept as a JSON array in the HeartRate column. Reads go
 * through doSelectDB and cursorToAllDayHRData, and writes use BaseDAO's insert-or-replace and
 * update helpers. The writers store Synced as 0 or 1; getSyncAllDayHRData lists the zeros and
 * updateAllAllDayHRDataToSynced flips them all to 1.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.tracker.AllDayHRData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllDayHRDataDAO extends BaseDAO {

    /**
     * Writes each summary with doInsertORReplaceDB after setting its Synced flag. An existing row
     * for the same Date contributes its AllDayHRID so the write carries that ID, and heart rates
     * are serialized to a JSON array through Gson. Returns the id from the last write, or 0 when
     * the list is empty.
     */
    public synchronized int insertMultipleAllDayHRData(List<AllDayHRData> allDayHRDataList, boolean isSynced) {
        int id = 0;
        for (AllDayHRData allDayHRData : allDayHRDataList) {
            allDayHRData.setSynched(isSynced ? 1 : 0);

            ContentValues values = new ContentValues();

            AllDayHRData temp = getAllDayHRDataByDate(allDayHRData.getDate());
            if (temp != null) {
                values.put("AllDayHRID", temp.getLocalID());
            }

            values.put("Date", allDayHRData.getDate());
            values.put("TimeZone", allDayHRData.getTimeZone());
            values.put("HeartRate", new Gson().toJson(allDayHRData.getHeartRates()));
            values.put("MaxHR", allDayHRData.getMaxHR());
            values.put("MinHR", allDayHRData.getMinHR());
            values.put("AvgHR", allDayHRData.getAvgHR());
            values.put("UserMaxHR", allDayHRData.getUserMaxHR());
            values.put("Synced", allDayHRData.getSynched());

            id = doInsertORReplaceDB("AllDayHRData", values);

            Logger.info(AllDayHRDataDAO.class, "#AllDayHRData Date inserted: " + allDayHRData.getDate() + ", " + allDayHRData.getMaxHR() + ", " + id);
        }

        return id;
    }

    public synchronized AllDayHRData getAllDayHRDataByDate(String date) {
        String query =
                "SELECT * FROM AllDayHRData Where Date = ?";

        List<AllDayHRData> allDayHRDataList = doSelectDB(query, new String[]{date});

        if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
            return allDayHRDataList.get(0);
        }

        return null;
    }

    /**
     * Unlike the other getters, this returns doSelectDB's list unchanged: empty when there are no
     * rows, and null only if the connection fails.
     */
    public synchronized  List<AllDayHRData> getAllDayHRData() {
        String query =
                "SELECT * FROM AllDayHRData";

        List<AllDayHRData> allDayHRDataList = doSelectDB(query, null);

        return allDayHRDataList;
    }

    public synchronized  List<AllDayHRData> getAllDayHRDataByDateRange(String beginDate, String endDate) {

        // BETWEEN includes both ends, and an empty result is turned into null.
        String query = "SELECT * FROM AllDayHRData Where Date BETWEEN ? AND ? ORDER BY Date ASC";
        String[] whereArgs = new String[]{beginDate, endDate};

        List<AllDayHRData> allDayHRDataList = doSelectDB(query, whereArgs);

        if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
            return allDayHRDataList;
        }

        return null;
    }

    /**
     * The query sets no ORDER BY, so the row returned is the first earlier-dated row SQLite
     * yields, not necessarily the nearest. getAllDayHRDataGtDate behaves the same way for later
     * dates.
     */
    public synchronized AllDayHRData getAllDayHRDataLtDate(String date) {
        String query =
                "SELECT * FROM AllDayHRData Where Date < ?";

        List<AllDayHRData> allDayHRDataList = doSelectDB(query, new String[]{date});

        if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
            return allDayHRDataList.get(0);
        }

        return null;
    }

    public synchronized AllDayHRData getAllDayHRDataGtDate(String date) {
        String query =
                "SELECT * FROM AllDayHRData Where Date > ?";

        List<AllDayHRData> allDayHRDataList = doSelectDB(query, new String[]{date});

        if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
            return allDayHRDataList.get(0);
        }

        return null;
    }

    public synchronized AllDayHRData getLatestAllDayHRData() {
        String query =
                "SELECT * FROM AllDayHRData ORDER BY Date DESC";

        // Passes an empty argument array because the query has no placeholders; the descending
        // sort makes the first row the latest day.
        List<AllDayHRData> allDayHRDataList = doSelectDB(query, new String[]{});

        if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
            return allDayHRDataList.get(0);
        }

        return null;
    }

    public synchronized List<AllDayHRData> getSyncAllDayHRData() {
        String query =
                "SELECT * FROM AllDayHRData WHERE Synced = '0'";

        List<AllDayHRData> allDayHRDataList = doSelectDB(query, null);

        if (allDayHRDataList != null && allDayHRDataList.size() > 0) {
            return allDayHRDataList;
        }

        return null;
    }

    /**
     * Returns true when a row exists for the date. A failed connection also reads as false,
     * because the lookup then yields null.
     */
    public synchronized boolean checkAllDayHRDataByDate(String date) {
        AllDayHRData allDayHRData = getAllDayHRDataByDate(date);
        return allDayHRData != null;
    }

    /**
     * Returns null if the connection cannot be opened, an empty list when nothing matches, and the
     * rows read so far after an SQLException. The finally block closes the connection either way.
     */
    public synchronized  List<AllDayHRData> doSelectDB(String query, String[] arg) {
        List<AllDayHRData> list = new ArrayList<AllDayHRData>();

        SQLiteDatabase db = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, arg);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AllDayHRData allDayHRData = cursorToAllDayHRData(cursor);
                    // Clears the Synced value read from the row, so returned objects have a null
                    // flag until a writer sets it.
                    allDayHRData.setSynched(null);

                    list.add(allDayHRData);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggWorkoutDAO.class, "Exception: " +  e.getMessage());
        } finally {
            closeConnection(db);
        }

        return list;
    }

    public synchronized int updateAllAllDayHRDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synced", 1);

        int id = doUpdateDB("AllDayHRData",
                values,
                "Synced = ?",
                new String[]{"0"});

        return id;
    }

    /**
     * Changes only MaxHR in the row with the same Date and resets Synced to 0, so the edit shows
     * up in getSyncAllDayHRData again; all other columns keep their stored values.
     */
    public synchronized int updateAllDayHRData(AllDayHRData allDayHRData) {
        ContentValues values = new ContentValues();
        values.put("Synced", 0);
        values.put("MaxHR", allDayHRData.getMaxHR());

        int id = doUpdateDB("AllDayHRData", values,
                "Date = ?",
                new String[]{allDayHRData.getDate()});

        return id;
    }

    private AllDayHRData cursorToAllDayHRData(Cursor cursor) {
        AllDayHRData allDayHRData = new AllDayHRData();
        allDayHRData.setLocalID(cursor.getString(cursor.getColumnIndex("AllDayHRID")));
        allDayHRData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        // HeartRate is optional: getColumnIndex returns -1 when the column is missing from the
        // result, and a stored null also yields a null list. Otherwise the JSON array is parsed to
        // Integer[] and wrapped by Arrays.asList, which gives a fixed-size list that rejects add
        // and remove.
        if(cursor.getColumnIndex("HeartRate") != -1 && cursor.getString(cursor.getColumnIndex("HeartRate")) != null)
            allDayHRData.setHeartRates(Arrays.asList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("HeartRate")), Integer[].class)));
        else
            allDayHRData.setHeartRates(null);
        allDayHRData.setMaxHR(cursor.getInt(cursor.getColumnIndex("MaxHR")));
        allDayHRData.setMinHR(cursor.getInt(cursor.getColumnIndex("MinHR")));
        allDayHRData.setAvgHR(cursor.getInt(cursor.getColumnIndex("AvgHR")));
        allDayHRData.setUserMaxHR(cursor.getInt(cursor.getColumnIndex("UserMaxHR")));
        allDayHRData.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        allDayHRData.setSynched(cursor.getInt(cursor.getColumnIndex("Synced")));

        return allDayHRData;
    }
}
