/*
 * Reads and writes rows of the SQLite table AppFitnessData. The table holds day rows, stored with
 * TimeUnit ordinal 0, next to week and month roll-up rows stored under other TimeUnit ordinals.
 * Readers open a connection through the inherited openConnection, run a raw query, and close it in
 * finally. They either map whole rows with cursorToFitnessData (via doSelectDB) or read one number
 * with doSelectValueDB. Incoming day data goes through processConflictingFitnessData: it merges
 * with the stored day rows, writes them with insertMultipleFitnessDataWithConflicts, then rebuilds
 * week and month totals with getAllWeeklyData and getAllMonthlyData and stores them through
 * processConflictingAggFitnessData. Sleep sessions are first split per day by insertSleepTime.
 * Every public method except getWeeklyDataAverageByType is synchronized on the DAO instance, so
 * nested calls such as getFitnessDataByDate inside a merge hold the same lock.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.FitnessDataType;
import ixsanex.app.base.model.tracker.SleepData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Connection handling and single-row inserts (openConnection, closeConnection, doInsertDB,
 * doInsertDBWithConflict, doInsertORReplaceDB) come from BaseDAO; only doUpdateDB is overridden
 * here.
 */
public class FitnessDAO extends BaseDAO {
    /**
     * Returns the day row for the given date, or a new empty FitnessData when nothing matches or
     * the connection could not be opened. Because it never returns null,
     * processConflictingFitnessData and insertSleepTime can read and add to its fields directly.
     * If several day rows share the date, the first one the query returns wins, and its Synched is
     * null because doSelectDB clears it.
     */
    public synchronized FitnessData getFitnessDataByDate(String date) {
        Logger.info(FitnessDAO.class, "getByDate");
        // Date is compared as text, so the argument must be in the stored format, e.g.
        // "yyyy-MM-dd" as written by insertSleepTime.
        List<FitnessData> list = doSelectDB("SELECT * FROM AppFitnessData WHERE TimeUnit = ? AND Date = ?", new String[]{String.valueOf(TimeUnit.Day.ordinal()), date});
        if (list == null || list.isEmpty()) {
            return new FitnessData();
        }
        return list.get(0);
    }

    /**
     * Runs the same day-row query as getFitnessDataByDate but only reports whether a row came
     * back; a connection that could not be opened also yields false.
     */
    public synchronized boolean checkFitnessDataByeDate(String date) {
        List list = doSelectDB("SELECT * FROM AppFitnessData WHERE TimeUnit = ? AND Date = ?", new String[]{String.valueOf(TimeUnit.Day.ordinal()), date});
        if (list == null || list.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Looks up a row by date and any TimeUnit, returning null when none exists. This lets
     * processFitnessDataFromServer and processConflictingAggFitnessData tell a new row from a
     * stored one. Week rows are keyed by their Sunday start date and month rows by the first of
     * the month, as built by getAllWeeklyData and getAllMonthlyData.
     */
    public synchronized FitnessData getAggFitnessDataByDate(String date, TimeUnit timeUnit) {
        List<FitnessData> list;
        list = doSelectDB("SELECT * FROM AppFitnessData WHERE TimeUnit = ? AND Date = ?", new String[]{String.valueOf(timeUnit.ordinal()), date});
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    public synchronized List<FitnessData> getFitnessDataByLimit(int rowlimit) {
        // The limit is bound as a string argument; with no ORDER BY, the rows returned are
        // whichever SQLite yields first, across all time units.
        return doSelectDB("SELECT * FROM AppFitnessData LIMIT ?", new String[]{Integer.toString(rowlimit)});
    }

    /**
     * Picks the newest day row by Date text order, which matches calendar order for "yyyy-MM-dd"
     * strings; null when there are no day rows or no connection.
     */
    public synchronized FitnessData getLastFitnessData() {
        List<FitnessData> list = doSelectDB("SELECT * FROM AppFitnessData WHERE TimeUnit = 0 Order BY Date DESC LIMIT 1", null);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public synchronized List<FitnessData> getAllFitnessData() {
        Logger.info(FitnessDAO.class, "getAll");
        // Rows of every time unit, unordered; null when the connection could not be opened.
        return doSelectDB("SELECT * FROM AppFitnessData", null);
    }

    /**
     * Returns rows of any time unit still marked Synched 0; updateAllFitnessDataToSynced later
     * flips these to 1.
     */
    public synchronized List<FitnessData> getSyncFitnessData() {
        Logger.info(FitnessDAO.class, "getSync");
        return doSelectDB("SELECT * FROM AppFitnessData WHERE Synched = '0' AND Date != \"\"", null);
    }

    /**
     * Same query as getLastFitnessData, but hands back the zero- or one-element list itself
     * instead of unwrapping it.
     */
    public synchronized List<FitnessData> getLastAddedFitnessData() {
        Logger.info(FitnessDAO.class, "getLastAdded");
        return doSelectDB("SELECT * FROM AppFitnessData WHERE TimeUnit = 0 ORDER BY Date DESC LIMIT 1", null);
    }

    /**
     * Averages one column over day rows, leaving out the row dated today. The column is named by
     * the enum constant's name, so each FitnessDataType name must match a column. NULLIF turns
     * zeros into NULL and AVG skips NULLs, so idle days do not pull the mean down: values 100, 0,
     * 300 average to 200, not 133.
     */
    public synchronized float getDailyDataAverageByType(FitnessDataType type, String today) {
        return doSelectValueDB(MessageFormat.format("SELECT AVG(NULLIF({0},0)) FROM AppFitnessData WHERE TimeUnit = 0 AND Date != ?", new Object[]{type.name()}), new String[]{today}).floatValue();
    }

    /**
     * Reads the weekly mean through doSelectValueDB, so a missing connection or SQL error yields
     * 0; the column is named by dataType.name().
     */
    public float getWeeklyDataAverageByType(FitnessDataType dataType, Calendar calendar) {
        // Rows are summed per week, keyed by the Saturday that ends it (SQLite 'weekday 6'). The
        // week holding the given date is left out, and weeks with a zero total are ignored. The
        // doubled quotes are MessageFormat's escape for a single quote. Only day rows
        // (TimeUnit 0) are summed.
        return doSelectValueDB(MessageFormat.format("SELECT AVG(NULLIF(a.sum1, 0)) AS avgData FROM ( SELECT SUM({0}) AS sum1, DATE({1}, ''weekday 6'') as week FROM {2} WHERE TimeUnit = 0 GROUP BY week) AS a WHERE a.week != ?", new Object[]{dataType.name(), "Date", "AppFitnessData"}), new String[]{GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd")}).floatValue();
    }

    /**
     * The excluded key is the current month as two digits ("MM"), which matches strftime('%m')
     * output such as "03" for March, so the comparison is on equal text.
     */
    public synchronized float getMonthlyDataAverageByType(FitnessDataType dataType) {
        // Day rows (TimeUnit 0) are grouped by month number only, so the same month in different
        // years falls into one group. The current month is left out.
        return doSelectValueDB(MessageFormat.format("SELECT AVG(NULLIF(a.sum1, 0)) AS avgData FROM ( SELECT SUM({0}) AS sum1, strftime(''%m'', {1}) as mnth FROM {2} WHERE TimeUnit = 0 GROUP BY mnth) AS a WHERE a.mnth != ?", new Object[]{dataType.name(), "Date", "AppFitnessData"}), new String[]{GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "MM")}).floatValue();
    }

    /**
     * Same zero-skipping mean as getDailyDataAverageByType, but for the given TimeUnit ordinal, so
     * it can average week or month rows; the row dated today is left out.
     */
    public synchronized float getFitnessDataAverageByType(FitnessDataType type, TimeUnit timeUnit, String today) {
        return doSelectValueDB(MessageFormat.format("SELECT AVG(NULLIF({0},0)) FROM AppFitnessData WHERE TimeUnit = ? AND Date != ?", new Object[]{type.name()}), new String[]{String.valueOf(timeUnit.ordinal()), today}).floatValue();
    }

    /**
     * Maps each row's date to the chosen column's value, for rows of the time unit with Date from
     * beginDate to endDate inclusive (BETWEEN compares text). A HashMap does not keep the ORDER BY
     * order, so callers must sort the keys themselves. With duplicate dates the later row
     * overwrites. The result is null when the connection cannot be opened, and empty or partly
     * filled on SQLException.
     */
    public synchronized HashMap<String, Float> getFitnessDataByType(FitnessDataType type, String beginDate, String endDate, TimeUnit timeUnit) {
        HashMap<String, Float> result;
        result = new HashMap<>();
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return null;
            }
            // The column is spliced in by MessageFormat from the enum name, while the time unit
            // and dates are bound as arguments. Date comes first, so it is read at index 0 and the
            // value at index 1.
            Cursor cursor = db.rawQuery(MessageFormat.format("SELECT Date, {0} FROM AppFitnessData WHERE TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC", new Object[]{type.name()}), new String[]{String.valueOf(timeUnit.ordinal()), beginDate, endDate});
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String dateStr = cursor.getString(0);
                float dataValue = cursor.getFloat(1);
                GeneralUtil.log(FitnessDAO.class, "DBQUERY", "Records queried: " + dateStr + ", " + dataValue);
                result.put(dateStr, Float.valueOf(dataValue));
            }
            cursor.close();
        } catch (SQLException sqe) {
            Logger.error(FitnessDAO.class, "getFitnessDataByType Exception: " + sqe.getMessage());
        } finally {
            closeConnection(db);
        }
        return result;
    }

    /**
     * Builds a per-day series of `days` values for the chosen column, oldest first, ending at
     * calendar's date. For example, calendar on the 10th with days 7 covers the 4th through the
     * 10th. Distance is converted from km to miles when GeneralUtil.isMetricLength is false.
     * Returns null when the connection cannot be opened.
     */
    public synchronized List<Float> getHistoryDailyDataByType(FitnessDataType type, Calendar calendar, int days) {
        List<Float> result = new ArrayList<>();
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTime(calendar.getTime());
        // Field 5 is Calendar.DAY_OF_MONTH. Stepping back days-1 makes the range include both
        // ends, so days 7 spans seven dates; add rolls across month and year boundaries.
        beginCalendar.add(5, -(days - 1));
        String beginDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(beginCalendar.getTimeInMillis()), "yyyy-MM-dd");
        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd");
        GeneralUtil.log(FitnessDAO.class, "DBQUERY", "Query date: " + beginDate + ", " + endDate);
        // Column 0 is the two-digit day of month such as "05", parsed with Integer.parseInt below;
        // column 1 is the chosen measure.
        String sql = "SELECT strftime('%d', Date), " + MessageFormat.format("{0} ", new Object[]{type.name()}) + MessageFormat.format("FROM {0} WHERE TimeUnit = 0 AND {1} BETWEEN ? AND ? ORDER BY Date ASC", new Object[]{"AppFitnessData", "Date"});
        String[] selectionArgs = {beginDate, endDate};
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return null;
            }
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            // With no rows in range, the caller still gets exactly `days` zeros, so charts keep
            // their full length.
            if (cursor.getCount() == 0) {
                for (int i = 0; i < days; i++) {
                    result.add(Float.valueOf(0.0f));
                }
            } else if (cursor.moveToFirst()) {
                // One value per day; days without a matching row get 0
                for (int i = 0; i < days; i++) {
                    // Slot i stands for beginCalendar plus i days and is compared against the row
                    // the cursor currently sits on.
                    Calendar dayCalendar = Calendar.getInstance();
                    dayCalendar.setTime(beginCalendar.getTime());
                    dayCalendar.add(5, i);
                    if (cursor.isAfterLast()) {
                        result.add(Float.valueOf(0.0f));
                    } else {
                        GeneralUtil.log(FitnessDAO.class, "DBQUERY", "calendar: " + dayCalendar.get(5) + ", HISTORY date: " + cursor.getString(1) + ", day: " + cursor.getString(0));
                        // Days are matched only by day of month ('%d'). Rows must be in ascending
                        // date order and at most one per day, or the walk skips or misplaces
                        // values. This WHERE keeps only day rows (TimeUnit 0), so week and month
                        // rows dated in the range take no part.
                        if (dayCalendar.get(5) == Integer.parseInt(cursor.getString(0))) {
                            // Distance is held in km; only the returned value is converted, the
                            // table is not changed.
                            if (type.equals(FitnessDataType.Distance)) {
                                result.add(Float.valueOf(GeneralUtil.isMetricLength() ? cursor.getFloat(1) : GeneralUtil.convertKmToMile(cursor.getFloat(1))));
                            } else {
                                result.add(Float.valueOf(cursor.getFloat(1)));
                            }
                            // The cursor advances only when its row was used, so a row for a later
                            // day waits for its own slot. For example, rows for the 5th and 7th in
                            // a range from the 4th to the 8th give 0, v5, 0, v7, 0.
                            cursor.moveToNext();
                        } else {
                            result.add(Float.valueOf(0.0f));
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLException sqe) {
            Logger.error(FitnessDAO.class, "Exception: " + sqe.getMessage());
        } finally {
            closeConnection(db);
        }
        return result;
    }

    /**
     * Sums the chosen column over the seven day rows ending at calendar's date, i.e. from six days
     * before through that date. Distance sums are turned into miles when the app is not metric. A
     * sum of 0, which also comes back when no rows match or the connection fails, is returned as
     * is.
     */
    public synchronized Float getSevenDaysDataByType(FitnessDataType dataType, Calendar calendar) {
        Calendar sevenDayBeforeCalendar = Calendar.getInstance();
        sevenDayBeforeCalendar.setTime(calendar.getTime());
        sevenDayBeforeCalendar.add(5, -(7 - 1));
        String beginDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(sevenDayBeforeCalendar.getTimeInMillis()), "yyyy-MM-dd");
        String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy-MM-dd");
        // The SQL is built from two MessageFormat pieces: the SUM over the enum-named column, then
        // the table and date-range clause with both dates bound as arguments.
        float sum = doSelectValueDB(MessageFormat.format("SELECT SUM({0}) ", new Object[]{dataType.name()}).concat(MessageFormat.format("FROM {0} WHERE TimeUnit = 0 AND {1} BETWEEN ? AND ?", new Object[]{"AppFitnessData", "Date"})), new String[]{beginDate, endDate}).floatValue();
        if (sum != 0.0f && dataType != null) {
            if (dataType.equals(FitnessDataType.Distance) && !GeneralUtil.isMetricLength()) {
                return Float.valueOf(GeneralUtil.convertKmToMile(sum));
            }
        }
        return Float.valueOf(sum);
    }

    /**
     * Sums the chosen column over the day rows of calendar's month. Fields 1 and 2 are YEAR and
     * MONTH and 14 is MILLISECOND. Setting day 0 on a lenient Calendar resolves to the last day of
     * the previous month. Adding the actual minimum (1) then lands on the 1st, and adding the
     * actual maximum lands on the month's last day. For April: day 0 is March 31, plus 1 gives
     * April 1, plus 30 gives April 30.
     */
    public synchronized Float getMonthlyFitnessTypeByDay(Calendar calendar, FitnessDataType fitnessType) {
        Calendar beginDate = Calendar.getInstance();
        beginDate.set(calendar.get(1), calendar.get(2), 0, 0, 0, 0);
        beginDate.set(14, 0);
        beginDate.add(5, calendar.getActualMinimum(5));
        Calendar endDate = Calendar.getInstance();
        endDate.set(calendar.get(1), calendar.get(2), 0, 0, 0, 0);
        endDate.set(14, 0);
        endDate.add(5, calendar.getActualMaximum(5));
        return doSelectValueDB(MessageFormat.format("SELECT SUM({0}) FROM AppFitnessData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ?", new Object[]{fitnessType.name()}), new String[]{GeneralUtil.getFormattedDateStringFromServer(Long.toString(beginDate.getTimeInMillis()), "yyyy-MM-dd"), GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd")});
    }

    public synchronized int getFitnessDataCount() {
        // Counts rows of every time unit; 0 when the connection cannot be opened.
        return doSelectValueDB("SELECT COUNT(*) FROM AppFitnessData", null).intValue();
    }

    /**
     * Rolls day rows dated from beginDate to endDate into one FitnessData per week, summing the
     * five measures. The rows get the second TimeUnit constant, Synched 0 and the given time zone,
     * ready for processConflictingAggFitnessData. Returns null when the connection cannot be
     * opened, and an empty list when nothing matches or any exception occurs.
     */
    public synchronized List<FitnessData> getAllWeeklyData(String timeZone, String beginDate, String endDate) {
        List<FitnessData> fitnessDataList = new ArrayList<>();
        String[] selectionArgs = {beginDate, endDate};
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return null;
            }
            // DATE(Date, 'weekday 6', '-6 days') moves a date forward to the Saturday on or after
            // it, then back six days to the Sunday that starts its week. A Wednesday maps to the
            // Sunday three days before; a Saturday maps to the Sunday six days before. Rows are
            // grouped by that Sunday.
            Cursor cursor = db.rawQuery("SELECT DATE(Date, 'weekday 6' , '-6 days') AS theDate, SUM(Steps) AS StepsTotal, SUM(Distance) AS DistTotal, SUM(Calories) AS CalTotal, SUM(ActiveMinutes) AS ActiveTotal, SUM(SleepTime) AS SleepTotal FROM AppFitnessData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ? GROUP BY theDate ORDER BY Date ASC", selectionArgs);
            int count = cursor.getCount();
            Logger.info(FitnessDAO.class, "Get all weekly data..." + count);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FitnessData fitnessData = new FitnessData();
                fitnessData.setDate(cursor.getString(0));
                fitnessData.setSteps(cursor.getInt(1));
                fitnessData.setDistance(cursor.getFloat(2));
                fitnessData.setCalories(cursor.getInt(3));
                fitnessData.setActiveTime(cursor.getInt(4));
                fitnessData.setSleepTime(cursor.getInt(5));
                fitnessData.setSynched(Integer.valueOf(0));
                // TimeUnit.values()[1] is the unit these week sums are stored under. It must
                // differ from ordinal 0, or the sums would be read back by the TimeUnit = 0
                // queries and counted again.
                fitnessData.setTimeUnit(TimeUnit.values()[1]);
                fitnessData.setTimezone(timeZone);
                fitnessDataList.add(fitnessData);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(FitnessDAO.class, "getAllWeeklyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return fitnessDataList;
    }

    /**
     * Builds month roll-ups the same way as getAllWeeklyData, but keyed by the first day of each
     * month and stored under the third TimeUnit constant.
     */
    public synchronized List<FitnessData> getAllMonthlyData(String timeZone, String beginDate, String endDate) {
        List<FitnessData> fitnessDataList = new ArrayList<>();
        String[] selectionArgs = {beginDate, endDate};
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return null;
            }
            // DATE(Date, 'start of month') maps every date to the 1st of its month, so each month
            // yields one summed row keyed by that date.
            Cursor cursor = db.rawQuery("SELECT DATE(Date, 'start of month') AS theDate, SUM(Steps) AS StepsTotal, SUM(Distance) AS DistTotal, SUM(Calories) AS CalTotal, SUM(ActiveMinutes) AS ActiveTotal, SUM(SleepTime) AS SleepTotal FROM AppFitnessData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ? GROUP BY theDate ORDER BY Date ASC", selectionArgs);
            int count = cursor.getCount();
            Logger.info(FitnessDAO.class, "Get all monthly data..." + count);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FitnessData fitnessData = new FitnessData();
                fitnessData.setDate(cursor.getString(0));
                fitnessData.setSteps(cursor.getInt(1));
                fitnessData.setDistance(cursor.getFloat(2));
                fitnessData.setCalories(cursor.getInt(3));
                fitnessData.setActiveTime(cursor.getInt(4));
                fitnessData.setSleepTime(cursor.getInt(5));
                fitnessData.setSynched(Integer.valueOf(0));
                fitnessData.setTimeUnit(TimeUnit.values()[2]);
                fitnessData.setTimezone(timeZone);
                fitnessDataList.add(fitnessData);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(FitnessDAO.class, "getAllMonthlyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return fitnessDataList;
    }

    /**
     * Runs a query that must return every AppFitnessData column, since cursorToFitnessData reads
     * them by name, and maps each row. Synched on each returned object is nulled, so writers that
     * reuse these objects set it themselves, as insertSleepTime and
     * insertMultipleFitnessDataWithConflicts do. Returns null when the connection cannot be
     * opened, and an empty or partial list on any exception.
     */
    public synchronized List<FitnessData> doSelectDB(String sql, String[] selectionArgs) {
        List<FitnessData> fitnessDataList;
        fitnessDataList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return null;
            }
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FitnessData fitnessData = cursorToFitnessData(cursor);
                fitnessData.setSynched(null);
                fitnessDataList.add(fitnessData);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(FitnessDAO.class, "doSelectDB Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return fitnessDataList;
    }

    /**
     * Variant on a connection the caller owns: it neither opens nor closes it and keeps Synched as
     * read. Returns null when db is null or closed.
     */
    public synchronized List<FitnessData> doSelectDB(SQLiteDatabase db, String sql, String[] selectionArgs) {
        List<FitnessData> fitnessDataList = null;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    fitnessDataList = new ArrayList<>();
                    Cursor cursor = db.rawQuery(sql, selectionArgs);
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        fitnessDataList.add(cursorToFitnessData(cursor));
                    }
                    cursor.close();
                }
            } catch (SQLException ex) {
                Logger.error(FitnessDAO.class, "Exception: " + ex.getMessage());
            }
        }
        return fitnessDataList;
    }

    /**
     * Returns the first column of the first row as a float, the shape of the SUM, AVG and COUNT
     * queries above. The value is 0 when there is no row, no connection, or a SQLException.
     */
    public synchronized Float doSelectValueDB(String sql, String[] selectionArgs) {
        float value = 0.0f;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return Float.valueOf(0.0f);
            }
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                value = cursor.getFloat(0);
            }
            cursor.close();
        } catch (SQLException sqe) {
            Logger.error(FitnessDAO.class, "doSelectValueDB Exception: " + sqe.getMessage());
        } finally {
            closeConnection(db);
        }
        return Float.valueOf(value);
    }

    /**
     * Inserts the list in one transaction, leaving LocalID out so SQLite assigns keys. Each
     * object's Synched is overwritten from the flag. A missing TimeUnit is stored as 0 (day) and a
     * missing time zone falls back to the cached user's time zone.
     */
    public synchronized int insertMultipleFitnessData(List<FitnessData> fitnessDatas, boolean synched) {
        SQLiteDatabase db = null;
        int inserted = 0;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            // All rows are written in one transaction. The finally block ends it, which commits
            // only if setTransactionSuccessful was reached; otherwise every row of the batch is
            // rolled back.
            db.beginTransactionNonExclusive();
            for (FitnessData fitnessData : fitnessDatas) {
                Logger.info(FitnessDAO.class, "Fitness Date inserted: " + fitnessData.getDate() + ", " + String.valueOf(fitnessData.getTimeUnit()));
                fitnessData.setSynched(Integer.valueOf(synched ? 1 : 0));
                ContentValues values = new ContentValues();
                values.put("Date", fitnessData.getDate());
                values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
                values.put("Distance", Float.valueOf(fitnessData.getDistance()));
                values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
                values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
                values.put("SleepTime", fitnessData.getSleepTime());
                values.put("CreatedAt", fitnessData.getCreatedAt());
                values.put("UpdatedAt", fitnessData.getUpdatedAt());
                values.put("Synched", fitnessData.getSynched());
                values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit() == null ? 0 : fitnessData.getTimeUnit().ordinal()));
                values.put("TimeZone", fitnessData.getTimezone() == null ? IxsanexCache.getInstance().getIxsanexUser().getTimeZone() : fitnessData.getTimezone());
                // Conflict code 4 matches SQLiteDatabase.CONFLICT_IGNORE; the count adds up
                // whatever doInsertDBWithConflict returns per row.
                inserted += doInsertDBWithConflict(db, "AppFitnessData", values, 4);
            }
            Logger.info(FitnessDAO.class, "Rows inserted: " + inserted);
            // The caller's list is emptied only after every row was written, so it must be a
            // mutable list.
            fitnessDatas.clear();
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.error(FitnessDAO.class, "insertMultipleFitnessData Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                // The transaction is ended only if one is open; a failure before
                // beginTransactionNonExclusive leaves none to end.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return inserted;
    }

    /**
     * Merges incoming day rows with the stored ones, then rebuilds week and month totals over the
     * affected range. Each incoming row is compared with the stored day row for its date, or an
     * empty FitnessData. With isAggregatedData true, as insertSleepTime passes it, the incoming
     * object is saved whole and takes the stored LocalID when its steps are not negative. Does
     * nothing for a null or empty list.
     */
    public synchronized void processConflictingFitnessData(List<FitnessData> fitnessDatas, boolean isAggregatedData) {
        List<FitnessData> fitnessDataToSave = new ArrayList<>();
        if (fitnessDatas != null) {
            if (fitnessDatas.size() > 0) {
                for (FitnessData fitnessData : fitnessDatas) {
                    FitnessData existingFitnessData = getFitnessDataByDate(fitnessData.getDate());
                    if (isAggregatedData) {
                        if (fitnessData.getSteps() >= 0) {
                            fitnessData.setLocalID(existingFitnessData.getLocalID());
                        }
                        fitnessDataToSave.add(fitnessData);
                    } else if (existingFitnessData.getSteps() > fitnessData.getSteps()) {
                        if (fitnessData.getCalories() > existingFitnessData.getCalories()) {
                            fitnessData.setLocalID(existingFitnessData.getLocalID());
                            fitnessData.setSteps(existingFitnessData.getSteps());
                            fitnessData.setSleepTime(existingFitnessData.getSleepTime());
                            fitnessDataToSave.add(fitnessData);
                        }
                    } else if (fitnessData.getSteps() >= 0) {
                        fitnessData.setLocalID(existingFitnessData.getLocalID());
                        fitnessData.setSleepTime(existingFitnessData.getSleepTime());
                        fitnessDataToSave.add(fitnessData);
                    } else {
                        fitnessDataToSave.add(fitnessData);
                    }
                }
                // Day rows are written before the roll-ups are rebuilt, so the week and month sums
                // read the new values.
                insertMultipleFitnessDataWithConflicts(fitnessDataToSave);
                Calendar smallestCalendar = Calendar.getInstance();
                // The list must be newest first: the last element gives the earliest date and the
                // first element the latest. The earliest date is moved back to its Sunday (first
                // day 1 is SUNDAY, field 7 is DAY_OF_WEEK); a Wednesday (4) moves by 1 - 4 = -3
                // days.
                smallestCalendar.setTime(GeneralUtil.getParsedDate(fitnessDatas.get(fitnessDatas.size() - 1).getDate(), "yyyy-MM-dd"));
                smallestCalendar.setFirstDayOfWeek(1);
                smallestCalendar.add(7, smallestCalendar.getFirstDayOfWeek() - smallestCalendar.get(7));
                String beginDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(smallestCalendar.getTimeInMillis()), "yyyy-MM-dd");
                // The clone keeps the Sunday-first setting. The latest date then goes back to its
                // Sunday and forward six days to Saturday, so the weekly query covers whole weeks
                // only.
                Calendar biggestCalendar = (Calendar) smallestCalendar.clone();
                biggestCalendar.setTime(GeneralUtil.getParsedDate(fitnessDatas.get(0).getDate(), "yyyy-MM-dd"));
                biggestCalendar.add(7, biggestCalendar.getFirstDayOfWeek() - biggestCalendar.get(7));
                biggestCalendar.add(5, 6);
                String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(biggestCalendar.getTimeInMillis()), "yyyy-MM-dd");
                GeneralUtil.log(FitnessDAO.class, "DBQUERY", "Query weekly date: " + beginDate + ", " + endDate);
                processConflictingAggFitnessData(getAllWeeklyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), beginDate, endDate));
                // The month range starts on the 1st of the Sunday's month, through the pattern's
                // fixed day 01, and ends on the last day of the Saturday's month. When the first
                // week begins in the previous month, that month is rebuilt too.
                biggestCalendar.set(5, biggestCalendar.getActualMaximum(5));
                beginDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(smallestCalendar.getTimeInMillis()), "yyyy-MM-01");
                endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(biggestCalendar.getTimeInMillis()), "yyyy-MM-dd");
                GeneralUtil.log(FitnessDAO.class, "DBQUERY", "Query date: " + beginDate + ", " + endDate);
                processConflictingAggFitnessData(getAllMonthlyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), beginDate, endDate));
            }
        }
    }

    /**
     * Writes the list unmerged, using the same newest-first date math as the other overload. It
     * then returns the rebuilt week and month roll-ups instead of storing them.
     * insertMultipleFitnessDataWithConflicts leaves the list intact, which the date math here
     * relies on.
     */
    public synchronized List<FitnessData> processConflictingFitnessData(List<FitnessData> fitnessDatas) {
        List<FitnessData> fitnessDataList = new ArrayList<>();
        if (fitnessDatas != null) {
            if (fitnessDatas.size() > 0) {
                insertMultipleFitnessDataWithConflicts(fitnessDatas);
                Calendar smallestCalendar = Calendar.getInstance();
                smallestCalendar.setTime(GeneralUtil.getParsedDate(fitnessDatas.get(fitnessDatas.size() - 1).getDate(), "yyyy-MM-dd"));
                smallestCalendar.setFirstDayOfWeek(1);
                smallestCalendar.add(7, smallestCalendar.getFirstDayOfWeek() - smallestCalendar.get(7));
                String beginDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(smallestCalendar.getTimeInMillis()), "yyyy-MM-dd");
                Calendar biggestCalendar = (Calendar) smallestCalendar.clone();
                biggestCalendar.setTime(GeneralUtil.getParsedDate(fitnessDatas.get(0).getDate(), "yyyy-MM-dd"));
                biggestCalendar.add(7, biggestCalendar.getFirstDayOfWeek() - biggestCalendar.get(7));
                biggestCalendar.add(5, 6);
                String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(biggestCalendar.getTimeInMillis()), "yyyy-MM-dd");
                GeneralUtil.log(FitnessDAO.class, "DBQUERY", "Query weekly date: " + beginDate + ", " + endDate);
                fitnessDataList.addAll(getAllWeeklyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), beginDate, endDate));
                biggestCalendar.set(5, biggestCalendar.getActualMaximum(5));
                beginDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(smallestCalendar.getTimeInMillis()), "yyyy-MM-01");
                endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(biggestCalendar.getTimeInMillis()), "yyyy-MM-dd");
                GeneralUtil.log(FitnessDAO.class, "DBQUERY", "Query date: " + beginDate + ", " + endDate);
                fitnessDataList.addAll(getAllMonthlyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), beginDate, endDate));
            }
        }
        return fitnessDataList;
    }

    /**
     * Stores rows received from the server under their own TimeUnit. A row that matches a stored
     * row of the same date and unit takes its LocalID, so REPLACE overwrites it. Otherwise a null
     * LocalID lets SQLite assign one. Synched 1 keeps these rows out of getSyncFitnessData.
     */
    public synchronized void processFitnessDataFromServer(List<FitnessData> fitnessDatas) {
        List<FitnessData> fitnessDataToSave = new ArrayList<>();
        if (fitnessDatas != null) {
            if (fitnessDatas.size() > 0) {
                for (FitnessData fitnessData : fitnessDatas) {
                    FitnessData existingFitnessData = getAggFitnessDataByDate(fitnessData.getDate(), fitnessData.getTimeUnit());
                    if (existingFitnessData != null) {
                        fitnessData.setLocalID(existingFitnessData.getLocalID());
                    } else {
                        fitnessData.setLocalID(null);
                    }
                    fitnessData.setSynched(Integer.valueOf(1));
                    fitnessDataToSave.add(fitnessData);
                }
                replaceMultipleFitnessData(fitnessDataToSave);
            }
        }
    }

    /**
     * Stores week or month roll-ups, reusing the LocalID of the stored roll-up for the same date
     * and unit so each period keeps a single row. Both branches add the row, so anything that
     * reaches replaceMultipleFitnessData is the whole input; Synched stays 0 as set by the
     * builders.
     */
    public synchronized void processConflictingAggFitnessData(List<FitnessData> fitnessDatas) {
        List<FitnessData> fitnessDataToSave = new ArrayList<>();
        if (fitnessDatas != null) {
            if (fitnessDatas.size() > 0) {
                for (FitnessData fitnessData : fitnessDatas) {
                    FitnessData existingFitnessData = getAggFitnessDataByDate(fitnessData.getDate(), fitnessData.getTimeUnit());
                    if (existingFitnessData != null) {
                        fitnessData.setLocalID(existingFitnessData.getLocalID());
                        fitnessDataToSave.add(fitnessData);
                    } else {
                        fitnessDataToSave.add(fitnessData);
                    }
                }
                if (fitnessDataToSave.size() > 0) {
                    replaceMultipleFitnessData(fitnessDataToSave);
                }
            }
        }
    }

    public synchronized void processUpdatingSleepInFitnessData(List<SleepData> sleepDatas) {
        if (sleepDatas != null) {
            if (sleepDatas.size() > 0) {
                int sleepDataSize = sleepDatas.size();
                Logger.info(FitnessDAO.class, "sleep data size: " + sleepDataSize);
                for (SleepData sleepData : sleepDatas) {
                    // Only the first 19 characters, "yyyy-MM-dd'T'HH:mm:ss", are parsed, dropping
                    // any fractional seconds or zone suffix; a shorter string makes substring
                    // throw.
                    Date beg = GeneralUtil.getParsedDate(sleepData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
                    Calendar begin = Calendar.getInstance();
                    begin.setTime(beg);
                    Date end = GeneralUtil.getParsedDate(sleepData.getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(end);
                    // Each session is passed on separately, so every session runs its own merge
                    // and roll-up rebuild.
                    insertSleepTime(sleepData.getDuration(), endCal, begin);
                }
            }
        }
    }

    /**
     * Adds a sleep session's minutes to the day rows it touches, then stores them through
     * processConflictingFitnessData. Both ends are cut to midnight so whole calendar days can be
     * counted. NumberDayLoop is the day difference plus one, so a session within one day gives 1
     * and one across midnight gives 2.
     */
    public synchronized void insertSleepTime(int SleepTime, Calendar endCalendar, Calendar beginCalendar) {
        Calendar endSleepCalendar = Calendar.getInstance();
        endSleepCalendar.set(endCalendar.get(1), endCalendar.get(2), endCalendar.get(5), 0, 0, 0);
        endSleepCalendar.set(14, 0);
        Calendar beginSleepCalendar = Calendar.getInstance();
        beginSleepCalendar.set(beginCalendar.get(1), beginCalendar.get(2), beginCalendar.get(5), 0, 0, 0);
        beginSleepCalendar.set(14, 0);
        int NumberDayLoop = ((int) java.util.concurrent.TimeUnit.MILLISECONDS.toDays(endSleepCalendar.getTimeInMillis() - beginSleepCalendar.getTimeInMillis())) + 1;
        Logger.info(FitnessDAO.class, "NumberDayLoop: " + NumberDayLoop);
        Logger.info(FitnessDAO.class, "Insert sleep time: " + SleepTime + ", start: " + String.valueOf(beginCalendar.getTime()) + ", end: " + String.valueOf(endCalendar.getTime()));
        List<FitnessData> fitnessDatas = new ArrayList<>();
        // Spread the sleep minutes over each day from the end day back to the begin day
        for (int i = 0; i < NumberDayLoop; i++) {
            Calendar loopCalendar = Calendar.getInstance();
            loopCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
            loopCalendar.add(5, -i);
            // The stored day row is fetched and the new minutes are added to its sleep rather than
            // replacing it, so sessions ending on the same day accumulate.
            FitnessData fitnessData = getFitnessDataByDate(GeneralUtil.getCurrentTimeZoneDate(Long.toString(loopCalendar.getTimeInMillis()), "yyyy-MM-dd"));
            // Field 11 is HOUR_OF_DAY and 12 is MINUTE. A one-day session puts all of SleepTime on
            // that day. Otherwise the end day (i 0) gets its minutes since midnight, the begin day
            // gets 1440 minus its start minute, and days between get 1440. For 23:00 to 07:00 the
            // next day, the end day gets 420 and the begin day 1440 - 1380 = 60.
            int sleepTimeIn = NumberDayLoop == 1 ? SleepTime : i == 0 ? loopCalendar.get(11) * 60 + loopCalendar.get(12) : (i == 0 || i != NumberDayLoop + -1) ? 1440 : 1440 - (beginCalendar.get(11) * 60 + beginCalendar.get(12));
            fitnessData.setSleepTime(fitnessData.getSleepTime() + sleepTimeIn);
            fitnessData.setSynched(Integer.valueOf(0));
            fitnessData.setDate(GeneralUtil.getCurrentTimeZoneDate(Long.toString(loopCalendar.getTimeInMillis()), "yyyy-MM-dd"));
            fitnessData.setTimezone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
            Logger.info(FitnessDAO.class, "Update to fitness: " + String.valueOf(fitnessData.getSleepTime()) + ", " + fitnessData.getDate());
            fitnessDatas.add(fitnessData);
        }
        if (fitnessDatas.size() > 0) {
            // The list was built from the end day backward, which is the newest-first order
            // processConflictingFitnessData needs for its range math.
            processConflictingFitnessData(fitnessDatas, true);
        }
    }

    /**
     * Writes day rows with REPLACE in one transaction. Each row is forced to TimeUnit.Day, Synched
     * 0 and the cached user's time zone. LocalID is included so a row carrying a stored key
     * overwrites it. Unlike the other batch writers it does not clear the caller's list.
     */
    public synchronized int insertMultipleFitnessDataWithConflicts(List<FitnessData> fitnessDatas) {
        SQLiteDatabase db = null;
        int inserted = 0;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            db.beginTransactionNonExclusive();
            for (FitnessData fitnessData : fitnessDatas) {
                Logger.info(FitnessDAO.class, "Date inserted with conflict: " + fitnessData.getDate() + ", " + fitnessData.getLocalID());
                fitnessData.setSynched(Integer.valueOf(0));
                fitnessData.setTimeUnit(TimeUnit.Day);
                fitnessData.setTimezone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
                ContentValues values = new ContentValues();
                values.put("LocalID", fitnessData.getLocalID());
                values.put("Date", fitnessData.getDate());
                values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
                values.put("Distance", Float.valueOf(fitnessData.getDistance()));
                values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
                values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
                values.put("SleepTime", fitnessData.getSleepTime());
                values.put("CreatedAt", fitnessData.getCreatedAt());
                values.put("UpdatedAt", fitnessData.getUpdatedAt());
                values.put("Synched", fitnessData.getSynched());
                values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit() == null ? 0 : fitnessData.getTimeUnit().ordinal()));
                values.put("TimeZone", fitnessData.getTimezone() == null ? IxsanexCache.getInstance().getIxsanexUser().getTimeZone() : fitnessData.getTimezone());
                inserted += doReplaceDB(db, "AppFitnessData", values);
            }
            Logger.info(FitnessDAO.class, "Rows inserted: " + inserted);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.error(SleepDAO.class, "insertMultipleFitnessDataWithConflicts Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return inserted;
    }

    /**
     * Inserts one row with its LocalID and Synched as held, storing a null time zone as is.
     * BaseDAO's long result is narrowed to int.
     */
    public synchronized int insertFitnessData(FitnessData fitnessData) {
        ContentValues values = new ContentValues();
        values.put("LocalID", fitnessData.getLocalID());
        values.put("Date", fitnessData.getDate());
        values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
        values.put("Distance", Float.valueOf(fitnessData.getDistance()));
        values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
        values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
        values.put("SleepTime", fitnessData.getSleepTime());
        values.put("CreatedAt", fitnessData.getCreatedAt());
        values.put("UpdatedAt", fitnessData.getUpdatedAt());
        values.put("Synched", fitnessData.getSynched());
        values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit() == null ? 0 : fitnessData.getTimeUnit().ordinal()));
        values.put("TimeZone", fitnessData.getTimezone());
        return (int) (long) doInsertDB("AppFitnessData", values);
    }

    /**
     * Batch insert that keeps each object's own Synched and leaves LocalID out so SQLite assigns
     * keys. A null TimeUnit becomes 0 and a null time zone falls back to the cached user's. The
     * list is cleared on success.
     */
    public synchronized int insertMultipleFitnessData(List<FitnessData> fitnessDatas) {
        SQLiteDatabase db = null;
        int inserted = 0;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            db.beginTransactionNonExclusive();
            for (FitnessData fitnessData : fitnessDatas) {
                Logger.info(FitnessDAO.class, "Fitness Date inserted: " + fitnessData.getDate());
                ContentValues values = new ContentValues();
                values.put("Date", fitnessData.getDate());
                values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
                values.put("Distance", Float.valueOf(fitnessData.getDistance()));
                values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
                values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
                values.put("SleepTime", fitnessData.getSleepTime());
                values.put("CreatedAt", fitnessData.getCreatedAt());
                values.put("UpdatedAt", fitnessData.getUpdatedAt());
                values.put("Synched", fitnessData.getSynched());
                values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit() == null ? 0 : fitnessData.getTimeUnit().ordinal()));
                values.put("TimeZone", fitnessData.getTimezone() == null ? IxsanexCache.getInstance().getIxsanexUser().getTimeZone() : fitnessData.getTimezone());
                inserted += doInsertDB(db, "AppFitnessData", values);
            }
            Logger.info(FitnessDAO.class, "Rows inserted: " + inserted);
            fitnessDatas.clear();
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.error(FitnessDAO.class, "insertMultipleFitnessData Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return inserted;
    }

    /**
     * Batch REPLACE keyed by each object's LocalID, keeping its own TimeUnit and Synched; used for
     * server rows and roll-ups. The caller's list is cleared once all rows are written.
     */
    public synchronized int replaceMultipleFitnessData(List<FitnessData> fitnessDatas) {
        SQLiteDatabase db = null;
        int inserted = 0;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            db.beginTransactionNonExclusive();
            for (FitnessData fitnessData : fitnessDatas) {
                Logger.info(FitnessDAO.class, "Date replaced: " + fitnessData.getDate() + ", timeunit: " + String.valueOf(fitnessData.getTimeUnit()) + ", steps: " + fitnessData.getSteps() + " sleep: " + String.valueOf(fitnessData.getSleepTime()));
                ContentValues values = new ContentValues();
                values.put("LocalID", fitnessData.getLocalID());
                values.put("Date", fitnessData.getDate());
                values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
                values.put("Distance", Float.valueOf(fitnessData.getDistance()));
                values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
                values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
                values.put("SleepTime", fitnessData.getSleepTime());
                values.put("CreatedAt", fitnessData.getCreatedAt());
                values.put("UpdatedAt", fitnessData.getUpdatedAt());
                values.put("Synched", fitnessData.getSynched());
                values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit() == null ? 0 : fitnessData.getTimeUnit().ordinal()));
                values.put("TimeZone", fitnessData.getTimezone() == null ? IxsanexCache.getInstance().getIxsanexUser().getTimeZone() : fitnessData.getTimezone());
                inserted += doReplaceDB(db, "AppFitnessData", values);
            }
            Logger.info(FitnessDAO.class, "Rows replaced: " + inserted);
            fitnessDatas.clear();
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.error(SleepDAO.class, "replaceMultipleFitnessData Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return inserted;
    }

    /**
     * Builds the same values as insertOrReplaceFitnessData but writes through plain doInsertDB.
     * getTimeUnit() is read without a default, so TimeUnit must be set here.
     */
    public synchronized int replaceFitnessData(FitnessData fitnessData) {
        ContentValues values = new ContentValues();
        values.put("LocalID", fitnessData.getLocalID());
        values.put("Date", fitnessData.getDate());
        values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
        values.put("Distance", Float.valueOf(fitnessData.getDistance()));
        values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
        values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
        values.put("SleepTime", fitnessData.getSleepTime());
        values.put("CreatedAt", fitnessData.getCreatedAt());
        values.put("UpdatedAt", fitnessData.getUpdatedAt());
        values.put("Synched", fitnessData.getSynched());
        values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit().ordinal()));
        values.put("TimeZone", fitnessData.getTimezone());
        return (int) (long) doInsertDB("AppFitnessData", values);
    }

    /**
     * A null TimeUnit is stored as 0; the write goes through BaseDAO's doInsertORReplaceDB.
     */
    public synchronized int insertOrReplaceFitnessData(FitnessData fitnessData) {
        ContentValues values = new ContentValues();
        values.put("LocalID", fitnessData.getLocalID());
        values.put("Date", fitnessData.getDate());
        values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
        values.put("Distance", Float.valueOf(fitnessData.getDistance()));
        values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
        values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
        values.put("SleepTime", fitnessData.getSleepTime());
        values.put("CreatedAt", fitnessData.getCreatedAt());
        values.put("UpdatedAt", fitnessData.getUpdatedAt());
        values.put("Synched", fitnessData.getSynched());
        values.put("TimeUnit", Integer.valueOf(fitnessData.getTimeUnit() == null ? 0 : fitnessData.getTimeUnit().ordinal()));
        values.put("TimeZone", fitnessData.getTimezone());
        return (int) (long) doInsertORReplaceDB("AppFitnessData", values);
    }

    /**
     * SQLiteDatabase.replace performs INSERT OR REPLACE and returns the new row ID, or -1 on
     * error. The result is 0 when db is null or closed. The connection belongs to the caller and
     * stays open.
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String TABLE, ContentValues values) {
        long id = 0;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    id = db.replace(TABLE, null, values);
                }
            } catch (SQLException ex) {
                Logger.error(FitnessDAO.class, "doReplaceDB Exception: " + ex.getMessage());
            }
        }
        return (int) id;
    }

    /**
     * Marks every row still at Synched 0, of any time unit, as 1 and returns the affected row
     * count.
     */
    public synchronized int updateAllFitnessDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synched", Integer.valueOf(1));
        return doUpdateDB("AppFitnessData", values, "Synched = ?", new String[]{"0"});
    }

    /**
     * Updates rows matched by Date and TimeUnit rather than LocalID, in one transaction, leaving
     * LocalID, CreatedAt and UpdatedAt untouched. TimeUnit must be set on each object. Returns the
     * summed affected-row counts and clears the list on success.
     */
    public synchronized int updateFitnessDatas(List<FitnessData> fitnessDatas) {
        SQLiteDatabase db = null;
        int updated = 0;
        try {
            db = openConnection();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            db.beginTransactionNonExclusive();
            for (FitnessData fitnessData : fitnessDatas) {
                Logger.info(FitnessDAO.class, "Date updated: " + fitnessData.getDate() + ", sleep: " + String.valueOf(fitnessData.getSleepTime()));
                ContentValues values = new ContentValues();
                values.put("Steps", Integer.valueOf(fitnessData.getSteps()));
                values.put("Distance", Float.valueOf(fitnessData.getDistance()));
                values.put("Calories", Integer.valueOf(fitnessData.getCalories()));
                values.put("ActiveMinutes", Integer.valueOf(fitnessData.getActiveTime()));
                values.put("SleepTime", fitnessData.getSleepTime());
                values.put("Synched", fitnessData.getSynched());
                values.put("TimeZone", fitnessData.getTimezone());
                updated += db.update("AppFitnessData", values, "Date = ? AND TimeUnit = ?", new String[]{fitnessData.getDate(), String.valueOf(fitnessData.getTimeUnit().ordinal())});
            }
            Logger.info(FitnessDAO.class, "Rows updated: " + updated);
            fitnessDatas.clear();
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.error(SleepDAO.class, "doUpdateDB Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return updated;
    }

    @Override
    public synchronized int doUpdateDB(String table, ContentValues values, String selection, String[] selectionArgs) {
        long updated = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                updated = (long) db.update(table, values, selection, selectionArgs);
            }
        } catch (SQLException ex) {
            Logger.error(SleepDAO.class, "doUpdateDB Exception: " + ex.getMessage());
        } finally {
            closeConnection(db);
        }
        return (int) updated;
    }

    /**
     * Reads the twelve columns by name, so SELECT * column order does not matter, but the query
     * must return all of them; getColumnIndex gives -1 for a missing column. The TimeUnit column
     * is an index into TimeUnit.values(), so stored values must be valid ordinals.
     */
    private FitnessData cursorToFitnessData(Cursor cursor) {
        FitnessData fitnessData = new FitnessData();
        fitnessData.setLocalID(cursor.getString(cursor.getColumnIndex("LocalID")));
        fitnessData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        fitnessData.setSteps(cursor.getInt(cursor.getColumnIndex("Steps")));
        fitnessData.setDistance(cursor.getFloat(cursor.getColumnIndex("Distance")));
        fitnessData.setCalories(cursor.getInt(cursor.getColumnIndex("Calories")));
        fitnessData.setActiveTime(cursor.getInt(cursor.getColumnIndex("ActiveMinutes")));
        fitnessData.setSleepTime(cursor.getInt(cursor.getColumnIndex("SleepTime")));
        fitnessData.setCreatedAt(cursor.getString(cursor.getColumnIndex("CreatedAt")));
        fitnessData.setUpdatedAt(cursor.getString(cursor.getColumnIndex("UpdatedAt")));
        fitnessData.setSynched(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Synched"))));
        fitnessData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);
        fitnessData.setTimezone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        return fitnessData;
    }
}
