/*
 * Stores and reads moderate and vigorous intensity minute totals per period in the SQLite table
 * AggIntensityMinsData, matching rows by TimeUnit ordinal plus a Date string. Incoming records
 * pass through processAggIntensityMins, which sorts them by whether a row with the same TimeUnit
 * and Date exists, writes new ones through insertMultipleAggIntensityMinsData and existing ones
 * through replaceMultipleAggIntensityMins, then rebuilds Sunday-to-Saturday weekly sums through
 * getAllWeeklyData and saves them as Week rows the same way. Row reads go through doSelectDB,
 * which opens and closes a connection per call and maps columns with cursorToAggIntensityMinsData.
 * The Synced column marks rows still to upload, read by getSyncAggIntensityMinsData and set to one
 * by updateAllAggIntensityMinsDataToSynced.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every public method is synchronized on the instance, so a lookup and the write that follows it
 * are not interleaved with other calls on the same DAO object.
 */
public class AggIntensityMinsDataDAO extends BaseDAO {

    /**
     * Overwrites each item's synched flag with isSynch before writing, so the caller's flag wins
     * over any value already on the objects.
     */
    public synchronized void insertMultipleAggIntensityMinsData(List<AggIntensityMinsData> data, boolean isSynch) {
        ContentValues contentValues;
        for (AggIntensityMinsData aggIntensityMinsData : data) {
            aggIntensityMinsData.setSynched(isSynch ? 1 : 0);
            contentValues = new ContentValues();
            // When a row with the same TimeUnit and Date exists, its local ID goes into
            // AggIntensityMinsID, so the written values carry that row's key rather than a new
            // one.
            AggIntensityMinsData temp = getAggIntensityMinsDataByDate(aggIntensityMinsData.getTimeUnit(),aggIntensityMinsData.getDate());
            if (temp!=null){
                Logger.info(AggIntensityMinsDataDAO.class,"AggIntensityMinsData temp: "+temp.getLocalID());
                contentValues.put("AggIntensityMinsID",temp.getLocalID());
            }
            Logger.info(AggIntensityMinsDataDAO.class, "AggIntensityMinsData Date inserted: " + aggIntensityMinsData.getDate() + ", " + aggIntensityMinsData.getModerateIntensity() + ", " + aggIntensityMinsData.getVigorousIntensity() + ", " + aggIntensityMinsData.getTimeUnit());

            contentValues.put("Date", aggIntensityMinsData.getDate());
            // TimeUnit is stored as its enum ordinal, so reordering the TimeUnit constants would
            // change what stored rows mean; cursorToAggIntensityMinsData reads it back by index.
            contentValues.put("TimeUnit", aggIntensityMinsData.getTimeUnit().ordinal());
            contentValues.put("TimeZone", aggIntensityMinsData.getTimeZone());
            contentValues.put("ModerateIntensity", aggIntensityMinsData.getModerateIntensity());
            contentValues.put("VigorousIntensity", aggIntensityMinsData.getVigorousIntensity());
            contentValues.put("Synced", aggIntensityMinsData.getSynched());
            super.doInsertORReplaceDB("AggIntensityMinsData", contentValues);
        }
    }

    public synchronized AggIntensityMinsData getAggIntensityMinsDataByDate(TimeUnit timeUnit, String date) {
        AggIntensityMinsData result = null;
        // No ORDER BY, so with several matching rows the one returned is whichever SQLite yields
        // first; null comes back both when nothing matches and when doSelectDB could not open the
        // database.
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData Where TimeUnit = ? AND Date = ?", new String[]{String.valueOf(timeUnit.ordinal()), date});
        if (list != null && list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    public synchronized List<AggIntensityMinsData> getAggIntensityMinsDataByDateRange(TimeUnit timeUnit, String dateFrom, String dateTo) {
        // BETWEEN includes both ends and compares the stored text, so it follows date order only
        // for fixed-width strings such as the yyyy-MM-dd form parsed in processAggIntensityMins.
        // Returns null instead of an empty list.
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData Where TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC", new String[]{String.valueOf(timeUnit.ordinal()), dateFrom, dateTo});
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    public synchronized AggIntensityMinsData getAggIntensityMinsLtDate(TimeUnit timeUnit, String date) {
        AggIntensityMinsData result = null;
        // No ORDER BY is applied, so which earlier row comes back depends on SQLite's scan order,
        // not on nearness to date.
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData Where TimeUnit = ? AND Date < ?", new String[]{String.valueOf(timeUnit.ordinal()), date});
        if (list != null && list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    public synchronized AggIntensityMinsData getAggIntensityMinsDataGtDate(TimeUnit timeUnit, String date) {
        AggIntensityMinsData result = null;
        // Same as the earlier lookup but for strictly later dates; again the first row SQLite
        // yields, not necessarily the nearest.
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData Where TimeUnit = ? AND Date > ?", new String[]{String.valueOf(timeUnit.ordinal()), date});
        if (list != null && list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    public synchronized AggIntensityMinsData getLatestAggIntensityMinsData(TimeUnit timeUnit) {
        AggIntensityMinsData result = null;
        // Descending sort puts the greatest Date string first, so element 0 is the newest row for
        // this time unit.
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData Where TimeUnit = ? ORDER BY Date DESC", new String[]{String.valueOf(timeUnit.ordinal())});
        if (list != null && list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    /**
     * Rows come from doSelectDB, which clears the synched field, so the returned objects hold null
     * there even though every one matched Synced 0.
     */
    public synchronized List<AggIntensityMinsData> getSyncAggIntensityMinsData() {
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData Where Synced = '0'", null);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    public synchronized List<AggIntensityMinsData> getAllAggIntensityMinsData() {
        List<AggIntensityMinsData> list = doSelectDB("SELECT * FROM AggIntensityMinsData", null);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Incoming records are always marked unsynced (0). New ones are inserted, and existing ones
     * take over the stored local ID and are replaced. The weekly totals covering the affected
     * dates are then recomputed.
     */
    public synchronized void processAggIntensityMins(List<AggIntensityMinsData> data) {
        List<AggIntensityMinsData> liUpdateAggIntensityMinsData = new ArrayList<>();
        List<AggIntensityMinsData> liInsertAggIntensityMinsData = new ArrayList<>();
        if (data != null && data.size() > 0) {
            //filter new list into insert and update category
            for (AggIntensityMinsData aggIntensityMinsData : data) {
                AggIntensityMinsData temp = getAggIntensityMinsDataByDate(aggIntensityMinsData.getTimeUnit(),aggIntensityMinsData.getDate());
                aggIntensityMinsData.setSynched(0);
                if (temp!=null){
                    Logger.info(AggIntensityMinsDataDAO.class,"AggIntensityMinsData temp: "+temp.getLocalID());
                    aggIntensityMinsData.setLocalID(temp.getLocalID());
                    liUpdateAggIntensityMinsData.add(aggIntensityMinsData);
                } else {
                    liInsertAggIntensityMinsData.add(aggIntensityMinsData);
                }
            }

            //insert new entry if have
            if (liInsertAggIntensityMinsData.size() > 0) {
                insertMultipleAggIntensityMinsData(liInsertAggIntensityMinsData, false);
            }

            //update existing entry if have
            if (liUpdateAggIntensityMinsData.size() > 0) {
                replaceMultipleAggIntensityMins(liUpdateAggIntensityMinsData);
            }

            // week range: start of the last entry's week to end of the first entry's week
            Calendar c = Calendar.getInstance();
            // Week start: the last element's date moved back to its Sunday. With DAY_OF_WEEK 4
            // (Wednesday), the offset is 1 - 4 = -3, giving the Sunday three days earlier; a
            // Sunday gives offset 0.
            c.setTime(GeneralUtil.getParsedDate(data.get(data.size() - 1).getDate(), "yyyy-MM-dd"));
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            int dayOfWeek = c.getFirstDayOfWeek() - c.get(Calendar.DAY_OF_WEEK);
            c.add(Calendar.DAY_OF_WEEK, dayOfWeek);

            String weeklyFrom = GeneralUtil.getFormattedDateStringFromServer(Long.toString(c.getTimeInMillis()), "yyyy-MM-dd");

            // Week end: the first element's date moved to its Sunday, then 6 days on to Saturday.
            // The range is non-empty only if the last element's week is not later than the
            // first's, as with data ordered newest first.
            Calendar c2 = (Calendar) c.clone();
            c2.setTime(GeneralUtil.getParsedDate(data.get(0).getDate(), "yyyy-MM-dd"));
            int dayOfWeek2 = c2.getFirstDayOfWeek() - c2.get(Calendar.DAY_OF_WEEK);
            c2.add(Calendar.DAY_OF_WEEK, dayOfWeek2);

            c2.add(Calendar.DATE, 6);

            String weeklyTo = GeneralUtil.getFormattedDateStringFromServer(Long.toString(c2.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggIntensityMinsDataDAO.class, "DBQUERY", "Query weekly date: " + weeklyFrom + ", " + weeklyTo);
            // The weekly rows are stamped with the cached user's time zone, not the time zones of
            // the daily rows they sum.
            List<AggIntensityMinsData> liWeeklyData = getAllWeeklyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), weeklyFrom,weeklyTo);
            processAggIntensityMinsWeekly(liWeeklyData, false);
        }
    }

    /**
     * Matches weekly rows to existing Week rows by Date and applies isSynced to all of them. New
     * rows still go through insertMultipleAggIntensityMinsData with false, so they are always
     * saved unsynced and only replaced rows keep isSynced. A null isSynced throws on unboxing.
     */
    public synchronized void processAggIntensityMinsWeekly(List<AggIntensityMinsData> data, Boolean isSynced) {
        List<AggIntensityMinsData> liUpdateAggIntensityMinsData = new ArrayList<>();
        List<AggIntensityMinsData> liInsertAggIntensityMinsData = new ArrayList<>();
        if (data != null && data.size() > 0) {
            //filter new list into insert and update category
            for (AggIntensityMinsData aggIntensityMinsData : data) {
                AggIntensityMinsData temp = getAggIntensityMinsDataByDate(aggIntensityMinsData.getTimeUnit(),aggIntensityMinsData.getDate());
                aggIntensityMinsData.setSynched(isSynced ? 1 : 0);
                if (temp!=null){
                    Logger.info(AggIntensityMinsDataDAO.class,"AggIntensityMinsData temp: "+temp.getLocalID());
                    aggIntensityMinsData.setLocalID(temp.getLocalID());
                    liUpdateAggIntensityMinsData.add(aggIntensityMinsData);
                } else {
                    liInsertAggIntensityMinsData.add(aggIntensityMinsData);
                }
            }

            //insert new entry if have
            if (liInsertAggIntensityMinsData.size() > 0) {
                insertMultipleAggIntensityMinsData(liInsertAggIntensityMinsData, false);
            }

            //update existing entry if have
            if (liUpdateAggIntensityMinsData.size() > 0) {
                replaceMultipleAggIntensityMins(liUpdateAggIntensityMinsData);
            }
        }
    }

    /**
     * Sums only rows whose TimeUnit ordinal is 0 within the inclusive start..end range, one result
     * per week. Returns null when the database is not open, and the list built so far when any
     * exception is thrown.
     */
    public synchronized List<AggIntensityMinsData> getAllWeeklyData(String timeZone,String start, String end) {
        SQLiteDatabase database = null;
        List<AggIntensityMinsData> list = new ArrayList<>();
        String [] param = new String[]{start, end};

        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                // DATE(Date, 'weekday 6', '-6 days') moves each date forward to its Saturday (or
                // keeps it if already Saturday), then back six days to the Sunday that starts its
                // week. A Wednesday goes to the next Saturday, then back to the Sunday before it,
                // matching the Sunday start used in processAggIntensityMins.
                String query = "SELECT DATE(Date, 'weekday 6' , '-6 days') AS theDate, " +
                        "SUM(ModerateIntensity) AS ModerateTotal, " +
                        "SUM(VigorousIntensity) AS VigorousTotal " +
                        "FROM AggIntensityMinsData " +
                        "WHERE TimeUnit = 0 " +
                        "AND Date BETWEEN ? AND ? " +
                        "GROUP BY theDate " +
                        "ORDER BY Date ASC";

                Cursor cursor = database.rawQuery(query, param);
                int size = cursor.getCount();
                Logger.info(AggIntensityMinsDataDAO.class, "Get all weekly data..." + size);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggIntensityMinsData result = new AggIntensityMinsData();
                    // Columns are read by position because the aliases theDate, ModerateTotal and
                    // VigorousTotal do not match the names cursorToAggIntensityMinsData looks up.
                    result.setDate(cursor.getString(0));
                    result.setModerateIntensity(cursor.getInt(1));
                    result.setVigorousIntensity(cursor.getInt(2));
                    result.setTimeUnit(TimeUnit.Week);
                    result.setTimeZone(timeZone);
                    result.setSynched(0);
                    list.add(result);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.error(AggWorkoutDAO.class, "getAllWeeklyData Exception: " + ex.getMessage());
        } finally {
            closeConnection(database);
        }
        return list;
    }

    /**
     * Opens a connection per call and closes it in finally. Gives null if the database is not
     * open, and the rows read so far if an SQLException is thrown.
     */
    public synchronized List<AggIntensityMinsData> doSelectDB(String query, String[] args) {
        SQLiteDatabase database = null;
        List<AggIntensityMinsData> list = new ArrayList<>();
        Cursor cursor;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery(query, args);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggIntensityMinsData result = cursorToAggIntensityMinsData(cursor);
                    // The Synced value read from the row is discarded here, so every object from
                    // this method carries a null synched field. Code that saves them again must
                    // set it first.
                    result.setSynched(null);
                    list.add(result);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(database);
        }
        return list;
    }

    /**
     * Each item must already hold the local ID of the row to overwrite, as the process methods set
     * it. The return value is the sum of what doInsertORReplaceDB reports for each row.
     */
    public synchronized int replaceMultipleAggIntensityMins(List<AggIntensityMinsData> data) {
        int rowID = 0;
        for (AggIntensityMinsData aggIntensityMinsData : data) {
            Logger.info(AggIntensityMinsDataDAO.class, "AggIntensityMinsData Date inserted: " + aggIntensityMinsData.getDate() + ",mod: " + aggIntensityMinsData.getModerateIntensity() + ",vig: " + aggIntensityMinsData.getVigorousIntensity() + ", " + aggIntensityMinsData.getTimeUnit());
            ContentValues contentValues = new ContentValues();
            contentValues.put("AggIntensityMinsID",aggIntensityMinsData.getLocalID());
            contentValues.put("Date", aggIntensityMinsData.getDate());
            contentValues.put("TimeUnit", aggIntensityMinsData.getTimeUnit().ordinal());
            contentValues.put("TimeZone", aggIntensityMinsData.getTimeZone());
            contentValues.put("ModerateIntensity", aggIntensityMinsData.getModerateIntensity());
            contentValues.put("VigorousIntensity", aggIntensityMinsData.getVigorousIntensity());
            contentValues.put("Synced", aggIntensityMinsData.getSynched());
            rowID += super.doInsertORReplaceDB("AggIntensityMinsData", contentValues);
        }
        Logger.info(AggIntensityMinsDataDAO.class, "Rows inserted: " + rowID);
        return rowID;
    }

    /**
     * Uses a database the caller has already opened and leaves it open. SQLiteDatabase.replace
     * returns the new row ID or -1 on failure; that long is narrowed to int. A closed or null
     * database and a caught SQLException both give 0.
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String table, ContentValues values){
        if (db != null && db.isOpen()) {
            long id;

            try {
                id = db.replace(table, null, values);
                return (int) id;
            } catch (SQLException e) {
                Logger.error(AggIntensityMinsDataDAO.class, "Exception: " + e.getMessage());
                return 0;
            }

        } else {
            return 0;
        }
    }

    /**
     * Sets Synced to 1 on every row where it is 0 and returns doUpdateDB's result. It is meant to
     * run once the rows from getSyncAggIntensityMinsData have been uploaded.
     */
    public synchronized int updateAllAggIntensityMinsDataToSynced() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Synced", 1);
        return doUpdateDB("AggIntensityMinsData", contentValues, "Synced = ?", new String[]{"0"});
    }

    private AggIntensityMinsData cursorToAggIntensityMinsData(Cursor cursor) {
        AggIntensityMinsData aggIntensityMinsData = new AggIntensityMinsData();
        // getColumnIndex gives -1 for a missing column, so this mapping works only on queries that
        // return the table's own column names, such as SELECT *.
        aggIntensityMinsData.setLocalID(cursor.getString(cursor.getColumnIndex("AggIntensityMinsID")));
        aggIntensityMinsData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        aggIntensityMinsData.setModerateIntensity(cursor.getInt(cursor.getColumnIndex("ModerateIntensity")));
        aggIntensityMinsData.setVigorousIntensity(cursor.getInt(cursor.getColumnIndex("VigorousIntensity")));
        // An ordinal outside TimeUnit's range throws ArrayIndexOutOfBoundsException here, and
        // doSelectDB does not catch that.
        aggIntensityMinsData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);
        aggIntensityMinsData.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        aggIntensityMinsData.setSynched(cursor.getInt(cursor.getColumnIndex("Synced")));
        return aggIntensityMinsData;
    }
}
