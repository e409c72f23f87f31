/*
 * Stores and queries AggBGMData rows, which hold TotalHigh and TotalNormal counts for one period,
 * keyed by a Date string and a TimeUnit ordinal. Every row query goes through doSelectDB, which
 * opens a BaseDAO connection, maps each cursor row with cursorToAggBgmData and closes the
 * connection again. Batch writes run inside one non-exclusive transaction per call.
 * processAggBGMData is the main write path: it upserts incoming rows against stored Day rows and
 * then, unless the call comes from a sync, rebuilds the Week and Month rows around each day by
 * summing stored rows and upserting the sums through processConflictingAggBGMData. All public
 * methods synchronize on the DAO instance, so calls through one instance never overlap, and the
 * nested calls inside processAggBGMData re-enter the same lock.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggBGMData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no fields, so no state outlives a call; each method opens and closes its own connection
 * through BaseDAO.
 */
public class AggBGMDataDAO extends BaseDAO {

    //region Getter

    public synchronized AggBGMData getAggBgmDataByID(String id) {

        List<AggBGMData> aggBGMDataList = doSelectDB("SELECT * FROM AggBGMData WHERE AggBgmID = ?", new String[]{id});
        // Returns null when no row has this ID or when no connection was opened.
        return aggBGMDataList != null && aggBGMDataList.size() > 0 ? aggBGMDataList.get(0) : null;
    }

    /**
     * Matches on Date alone, so when rows of several time units share a date, the result is
     * whichever row SQLite yields first.
     */
    public synchronized AggBGMData getAggBgmDataByDate(String date) {

        List<AggBGMData> aggBgmDataList = doSelectDB("SELECT * FROM AggBGMData WHERE Date = ?", new String[]{date});

        if (aggBgmDataList != null && aggBgmDataList.size() > 0) {
            return aggBgmDataList.get(0);
        }

        return null;
    }

    /**
     * Dates are compared as text, so BETWEEN acts as a date range only when the bounds and the
     * stored values share the yyyy-MM-dd form used in this class. Both ends are inclusive. Returns
     * null, not an empty list, when nothing matches.
     */
    public synchronized List<AggBGMData> getAggBGMDataByRange(TimeUnit timeUnit, String startDate, String endDate) {

        List<AggBGMData> aggBgmDataList = doSelectDB("SELECT * FROM AggBGMData WHERE TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC", new String[]{String.valueOf(timeUnit.ordinal()), startDate, endDate});
        if (aggBgmDataList != null && aggBgmDataList.size() > 0) {
            return aggBgmDataList;
        }

        return null;
    }

    /**
     * Returns null when no earlier row of that time unit exists.
     */
    public synchronized AggBGMData getAggBGMDataLtDate(TimeUnit type, String date) {

        // Ordered by date descending so the first row is the nearest earlier date.
        List<AggBGMData> lastBgmData = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND Date < ? ORDER BY Date DESC", new String[]{String.valueOf(type.ordinal()), date});
        return lastBgmData != null && lastBgmData.size() > 0 ? lastBgmData.get(0) : null;
    }

    public synchronized AggBGMData getAggBGMDataGtDate(TimeUnit type, String date) {

        // Ordered by date ascending so the first row is the nearest later date.
        List<AggBGMData> lastBgmData = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND Date > ? ORDER BY Date ASC", new String[]{String.valueOf(type.ordinal()), date});
        return lastBgmData != null && lastBgmData.size() > 0 ? lastBgmData.get(0) : null;
    }

    /**
     * Runs the same query as getAggBGMDataByRange, with the same null result when no row matches.
     */
    public synchronized List<AggBGMData> getAggBGMDataByDateRange(TimeUnit type, String fromDate, String toDate) {

        List<AggBGMData> bgmDataList = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC", new String[]{String.valueOf(type.ordinal()), fromDate, toDate});
        if (bgmDataList != null && bgmDataList.size() > 0) {
            return bgmDataList;
        }
        return null;
    }

    /**
     * strftime yields a zero-padded month and a four-digit year as text, so the arguments must
     * match that form: a month of "03" matches March rows, while "3" matches none.
     */
    public synchronized List<AggBGMData> getAggBGMDataByMonth(TimeUnit type, String month, String year) {

        List<AggBGMData> bgmDataList = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND strftime('%m', Date) = ? AND strftime('%Y', Date) = ? ORDER BY Date ASC", new String[]{String.valueOf(type.ordinal()), month, year});
        Logger.info(BGMDataDAO.class, "getAggBGMDataByMonth : " + new Gson().toJson(bgmDataList));
        if (bgmDataList != null && bgmDataList.size() > 0) {
            return bgmDataList;
        }
        return null;
    }

    /**
     * Returns the year's rows of one time unit in date order, or null when none match; the year
     * must be four digits as text.
     */
    public synchronized List<AggBGMData> getAggBGMDataByYear(TimeUnit type, String year) {

        List<AggBGMData> bgmDataList = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND strftime('%Y', Date) = ? ORDER BY Date ASC", new String[]{String.valueOf(type.ordinal()), year});
        Logger.info(BGMDataDAO.class, "getAggBGMDataByYear : " + new Gson().toJson(bgmDataList));
        if (bgmDataList != null && bgmDataList.size() > 0) {
            return bgmDataList;
        }
        return null;
    }

    /**
     * Uses the same filter as getAggBGMDataByMonth, but returns the newest date first.
     */
    public synchronized List<AggBGMData> getAggBGMDataByMonthDesc(TimeUnit type, String month, String year) {

        List<AggBGMData> bgmDataList = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND strftime('%m', Date) = ? AND strftime('%Y', Date) = ? ORDER BY Date DESC", new String[]{String.valueOf(type.ordinal()), month, year});
        Logger.info(BGMDataDAO.class, "getAggBGMDataByMonth : " + new Gson().toJson(bgmDataList));
        if (bgmDataList != null && bgmDataList.size() > 0) {
            return bgmDataList;
        }
        return null;
    }

    /**
     * Exact lookup by time unit and date. processAggBGMData and processConflictingAggBGMData use
     * it to choose between insert and update.
     */
    public synchronized AggBGMData getAggBGMDataByTimeUnit(TimeUnit timeUnit, String date) {

        List<AggBGMData> aggBgmDataList = doSelectDB("SELECT * FROM AggBGMData WHERE TimeUnit = ? AND Date = ?", new String[]{String.valueOf(timeUnit.ordinal()), date});
        return aggBgmDataList != null && aggBgmDataList.size() > 0 ? aggBgmDataList.get(0) : null;
    }

    /**
     * There is no ORDER BY here, so the row returned is whichever earlier row of this time unit
     * SQLite yields first, not necessarily the nearest one.
     */
    public synchronized AggBGMData getAggBgmDataLtDate(TimeUnit type, String date) {

        List<AggBGMData> lastBgmData = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND Date < ?", new String[]{String.valueOf(type.ordinal()), date});
        if (lastBgmData != null && lastBgmData.size() > 0) {
            return lastBgmData.get(0);
        }
        return null;
    }

    /**
     * There is no ORDER BY here, so the row returned is whichever later row of this time unit
     * SQLite yields first.
     */
    public synchronized AggBGMData getAggBgmDataGtDate(TimeUnit type, String date) {

        List<AggBGMData> nextBGMData = doSelectDB("SELECT * FROM AggBGMData Where TimeUnit = ? AND Date > ?", new String[]{String.valueOf(type.ordinal()), date});
        if (nextBGMData != null && nextBGMData.size() > 0) {
            return nextBGMData.get(0);
        }
        return null;
    }

    //endregion

    //region Select from DB

    public synchronized List<AggBGMData> getSyncAggBGMData() {
        // Returns every row whose Synched flag is 0. The list is empty, not null, when everything
        // is synced; it is null only when no connection opened.
        List<AggBGMData> bgmDataList = doSelectDB("SELECT * FROM AggBGMData WHERE Synched = '0'", null);
        return bgmDataList != null ? bgmDataList : null;
    }

    /**
     * Queries the weekly aggregated data from AggBGMData. Queries by week start date, not week number.
     *
     * @param timezone  User timezone.
     * @param startDate Start date of the date range to be queried.
     * @param endDate   End date of the date range to be queried.
     * @return All weekly aggregated data records for the queried date range.
     */
    public synchronized List<AggBGMData> getAllWeeklyData(String timezone, String startDate, String endDate) {
        List<AggBGMData> lists = new ArrayList<>();
        // An aggregate without GROUP BY, so SQLite returns exactly one row even when no day in the
        // range matches. NULLIF turns zero totals into NULL so SUM skips them, and a SUM over only
        // NULLs is NULL. Only rows stored with TimeUnit ordinal 0 are summed.
        String returnQry = "SELECT SUM(NULLIF(TotalNormal, 0)), SUM(NULLIF(TotalHigh, 0)) FROM AggBGMData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ? ORDER BY Date ASC"; // get the seven days aggregated value

        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(returnQry, new String[]{startDate, endDate});

                final int items = cursor.getCount();
                Logger.info(AggBGMDataDAO.class, "Get all weekly data..." + items);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggBGMData aggBGMData = new AggBGMData();
                    // The single summed row is dated with the range start, which processAggBGMData
                    // passes as the week's first day, so the Week row is keyed by that date.
                    aggBGMData.setDate(startDate);
                    aggBGMData.setTotalNormal(cursor.getInt(0));
                    aggBGMData.setTotalHigh(cursor.getInt(1));
                    aggBGMData.setTimeUnit(TimeUnit.Week);
                    aggBGMData.setTimeZone(timezone);
                    // Rows built here are always unsynced Week rows in the given time zone.
                    aggBGMData.setSynched(0);

                    lists.add(aggBGMData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                // No open connection gives null. An exception is logged instead and the list built
                // so far is returned, so a failure can look like an empty or partial result.
                return null;
            }
        } catch (Exception e) {
            Logger.error(AggBGMDataDAO.class, "getAllWeeklyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return lists;
    }

    /**
     * Queries the monthly aggregated data from AggBGMData.
     *
     * @param timezone  User timezone.
     * @param startDate Start date of the date range to be queried.
     * @param endDate   End date of the date range to be queried.
     * @return All monthly aggregated data records for the queried date range.
     */
    public synchronized List<AggBGMData> getAllMonthlyData(String timezone, String startDate, String endDate) {
        List<AggBGMData> lists = new ArrayList<>();
        // Groups rows with ordinal 0 by the first day of their month, giving one row per month
        // touched by the range. Each row is dated by its month start. With no matching rows the
        // list stays empty.
        String returnQry = "SELECT DATE(Date, 'start of month') AS theDate, SUM(NULLIF(TotalNormal, 0)), SUM(NULLIF(TotalHigh, 0)) FROM AggBGMData WHERE TimeUnit = 0 AND Date BETWEEN ? AND ? GROUP BY theDate ORDER BY Date ASC";

        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(returnQry, new String[]{startDate, endDate});

                final int items = cursor.getCount();
                Logger.info(AggBGMDataDAO.class, "Get all monthly data..." + items);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggBGMData aggBGMData = new AggBGMData();
                    // Column 0 is the theDate alias, the month start, so each monthly row is keyed
                    // by the first of its month.
                    aggBGMData.setDate(cursor.getString(0));
                    aggBGMData.setTotalNormal(cursor.getInt(1));
                    aggBGMData.setTotalHigh(cursor.getInt(2));
                    aggBGMData.setTimeUnit(TimeUnit.Month);
                    aggBGMData.setTimeZone(timezone);
                    aggBGMData.setSynched(0);

                    lists.add(aggBGMData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(AggBGMDataDAO.class, "getAllMonthlyData Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return lists;
    }
    //endregion


    // region Insert/Update to DB

    public synchronized void processAggBGMData(List<AggBGMData> aggBGMDataList, boolean isSync) {

        // Incoming rows are split by whether their date already has a Day row: rows with a stored
        // match are updated, the others are inserted.
        List<AggBGMData> updateList = new ArrayList<>();
        List<AggBGMData> insertList = new ArrayList<>();

        for (AggBGMData bgmData : aggBGMDataList) {
            AggBGMData aggBGMData = getAggBGMDataByTimeUnit(TimeUnit.Day, bgmData.getDate());
            if (aggBGMData != null) {
                // Carries the stored row's LocalID onto the incoming object. The update itself
                // matches by date and time unit, not by this ID.
                bgmData.setLocalID(aggBGMData.getLocalID());
                updateList.add(bgmData);
            } else {
                insertList.add(bgmData);
            }
        }

        if (insertList.size() > 0) {
            // insertMultipleAggBGMData clears the list it is given, which is insertList here, so
            // aggBGMDataList stays intact for the roll-up loop below.
            insertMultipleAggBGMData(insertList, false);
        }
        if (updateList.size() > 0) {
            updateMultipleAggBGMData(updateList, false);
        }

        // Sync calls skip the roll-up. Otherwise every incoming day triggers a recompute of its
        // week and month, so three days from one week rebuild that week and its month three times.
        if (aggBGMDataList.size() > 0 && !isSync) {
            Calendar cal;
            for (AggBGMData bgmData : aggBGMDataList) {
                // Get start date of the week
                int currentMonth;
                cal = Calendar.getInstance();
                cal.setTime(GeneralUtil.getParsedDate(bgmData.getDate(), "yyyy-MM-dd"));
                cal.setFirstDayOfWeek(Calendar.SUNDAY);
                currentMonth = cal.get(Calendar.MONTH);
                // Moves back to the Sunday of the week. For a Wednesday, DAY_OF_WEEK is 4 and
                // SUNDAY is 1, so the date moves back 3 days.
                cal.add(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK));

                //To identify month when week across months
                if (currentMonth != cal.get(Calendar.MONTH)) {
                    cal.setTime(GeneralUtil.getParsedDate(bgmData.getDate(), "yyyy-MM-dd"));
                    cal.set(Calendar.MONTH, currentMonth);
                    cal.set(Calendar.DATE, 1);
                }

                String firstDayOfWeek = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd");

                Calendar cal2 = (Calendar) cal.clone();
                // week_month is the month of the possibly clamped week start, which is always the
                // record's own month.
                int week_month = cal2.get(Calendar.MONTH);
                //get last day of the week
                cal2.add(Calendar.DAY_OF_WEEK, cal2.getFirstDayOfWeek() - cal2.get(Calendar.DAY_OF_WEEK));
                cal2.add(Calendar.DATE, 6);
                // Saturday of the same week is six days after its Sunday. If that Saturday lies in
                // the next month, the week end is clamped to the last day of week_month. A week
                // starting on Sunday the 28th of a 30-day month would end on the 4th of the next
                // month, so it ends on the 30th instead.
                if (cal2.get(Calendar.MONTH) != week_month) {
                    cal2 = (Calendar) cal.clone();
                    cal2.set(Calendar.MONTH, week_month);
                    cal2.set(Calendar.DATE, cal2.getActualMaximum(Calendar.DATE));
                }
                String lastDayOfWeek = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal2.getTimeInMillis()), "yyyy-MM-dd");
                GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "Query weekly date: " + firstDayOfWeek + ", " + lastDayOfWeek);

                // Sums the stored rows between the clamped week bounds and upserts the resulting
                // Week row, dated by firstDayOfWeek, in the cached user's time zone.
                processConflictingAggBGMData(getAllWeeklyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), firstDayOfWeek, lastDayOfWeek));

                // Get month start date and end date
                cal2.set(Calendar.DATE, cal2.getActualMaximum(Calendar.DATE)); //Set monthly last day
                // cal lies in the record's month, and the pattern writes the day as a fixed 01, so
                // monthStart is that month's first day. cal2 has just been set to the last day of
                // the same month.
                String monthStart = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-01");
                String monthEnd = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal2.getTimeInMillis()), "yyyy-MM-dd");
                GeneralUtil.log(AggHeartRateDAO.class, "DBQUERY", "Query date: " + monthStart + ", " + monthEnd);

                // Recomputes the Month row from the same stored rows; its date is the month start
                // produced by the grouping query.
                processConflictingAggBGMData(getAllMonthlyData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), monthStart, monthEnd));
            }
        }
    }

    /**
     * Returns null only when no open connection is obtained. An SQLException is logged and yields
     * the rows read so far, possibly none. The query must return the columns cursorToAggBgmData
     * reads by name.
     */
    public synchronized List<AggBGMData> doSelectDB(String qry, String[] params) {
        List<AggBGMData> bgmDataList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(qry, params);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AggBGMData aggBGMData = cursorToAggBgmData(cursor);
                    bgmDataList.add(aggBGMData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            Logger.error(AggBGMDataDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return bgmDataList;
    }

    /**
     * All rows are inserted inside one transaction. Each object's Synched field is first set from
     * updateSync, so the caller's objects match the flag that gets stored.
     */
    public synchronized int insertMultipleAggBGMData(List<AggBGMData> aggBGMDataList, boolean updateSync) {
        SQLiteDatabase db = null;
        int rowCounts = 0;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {

                ContentValues cv;
                db.beginTransactionNonExclusive();

                for (AggBGMData aggBGMData : aggBGMDataList) {
                    Logger.info(AggBGMDataDAO.class, "Date inserted: " + aggBGMData.getDate() + ", " + String.valueOf(aggBGMData.getTotalHigh()) + ", " + String.valueOf(aggBGMData.getTotalNormal()));
                    aggBGMData.setSynched(updateSync ? 1 : 0);

                    cv = new ContentValues();
                    cv.put("AggBgmID", aggBGMData.getAggBgmID());
                    cv.put("Date", aggBGMData.getDate());
                    cv.put("TimeZone", aggBGMData.getTimeZone());
                    // A null time unit is stored as ordinal 0.
                    cv.put("TimeUnit", aggBGMData.getTimeUnit() != null ? aggBGMData.getTimeUnit().ordinal() : 0);
                    cv.put("TotalHigh", aggBGMData.getTotalHigh());
                    cv.put("TotalNormal", aggBGMData.getTotalNormal());
                    cv.put("Synched", aggBGMData.getSynched());

                    // With CONFLICT_IGNORE, a row that breaks a uniqueness constraint is skipped
                    // instead of aborting the whole batch.
                    rowCounts = rowCounts + doInsertDBWithConflict(db, "AggBGMData", cv, SQLiteDatabase.CONFLICT_IGNORE);

                }
                // Empties the caller's list. This happens only when the loop finished without an
                // SQLException.
                aggBGMDataList.clear();
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggBGMDataDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                // endTransaction commits only when setTransactionSuccessful ran, so an
                // SQLException mid-batch rolls back every insert in this call. The returned count
                // still includes rows added before the failure.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return rowCounts;
    }

    /**
     * Null or empty input does nothing. Each row is matched against stored rows of its own time
     * unit and date, so Week and Month rows rebuilt by processAggBGMData replace earlier totals
     * instead of adding duplicates.
     */
    public synchronized void processConflictingAggBGMData(List<AggBGMData> aggBGMDataList) {
        List<AggBGMData> updateList = new ArrayList<>();
        List<AggBGMData> insertList = new ArrayList<>();
        if (aggBGMDataList != null && aggBGMDataList.size() > 0) {
            for (AggBGMData bgmData : aggBGMDataList) {
                AggBGMData aggData = getAggBGMDataByTimeUnit(bgmData.getTimeUnit(), bgmData.getDate());
                if (aggData == null) {
                    insertList.add(bgmData);
                } else {
                    updateList.add(bgmData);
                }
            }
            if (insertList.size() > 0) {
                insertMultipleAggBGMData(insertList, false);
            }
            if (updateList.size() > 0) {
                updateMultipleAggBGMData(updateList, false);
            }
        }
    }

    /**
     * Single-row insert through BaseDAO's doInsertDB, storing a null time unit as ordinal 0.
     * Unlike the batch insert, it keeps the object's own Synched value.
     */
    public synchronized int insertAggBGMData(AggBGMData data) {

        ContentValues values = new ContentValues();
        values.put("AggBgmID", data.getAggBgmID());
        values.put("Date", data.getDate());
        values.put("TimeZone", data.getTimeZone());
        values.put("TimeUnit", data.getTimeUnit() != null ? data.getTimeUnit().ordinal() : 0);
        values.put("TotalHigh", data.getTotalHigh());
        values.put("TotalNormal", data.getTotalNormal());
        values.put("Synched", data.getSynched());

        Logger.info(AggBGMDataDAO.class, "Date inserted:" + data.getDate());
        return doInsertDB("AggBGMData", values);
    }

    /**
     * Uses the same column mapping as insertAggBGMData, but hands it to doInsertORReplaceDB
     * instead.
     */
    public synchronized int insertOrReplaceAggBGMData(AggBGMData data) {

        ContentValues values = new ContentValues();
        values.put("AggBgmID", data.getAggBgmID());
        values.put("Date", data.getDate());
        values.put("TimeZone", data.getTimeZone());
        values.put("TimeUnit", data.getTimeUnit() != null ? data.getTimeUnit().ordinal() : 0);
        values.put("TotalHigh", data.getTotalHigh());
        values.put("TotalNormal", data.getTotalNormal());
        values.put("Synched", data.getSynched());

        Logger.info(AggBGMDataDAO.class, "Date inserted:" + data.getDate());
        return doInsertORReplaceDB("AggBGMData", values);
    }

    /**
     * Marks every unsynced row as synced in one UPDATE and returns how many rows changed. It also
     * returns 0 when no connection opened or the update failed.
     */
    public synchronized int updateAllAggBGMDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synched", 1);
        return doUpdateDB("AggBGMData", values, "Synched = ?", new String[]{String.valueOf(0)});
    }

    /**
     * Updates change only the time zone, the totals and the Synched flag, never AggBgmID, Date or
     * TimeUnit. All updates share one transaction, committed only if no SQLException occurs.
     */
    public synchronized int updateMultipleAggBGMData(List<AggBGMData> aggBGMDataList, boolean updateSync) {
        SQLiteDatabase db = null;
        int rowCounts = 0;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                ContentValues cv;
                db.beginTransactionNonExclusive();

                for (AggBGMData aggBGMData : aggBGMDataList) {
                    Logger.info(AggBGMDataDAO.class, "Date updated: " + aggBGMData.getDate());
                    aggBGMData.setSynched(updateSync ? 1 : 0);

                    cv = new ContentValues();
                    cv.put("TimeZone", aggBGMData.getTimeZone());
                    cv.put("TotalHigh", aggBGMData.getTotalHigh());
                    cv.put("TotalNormal", aggBGMData.getTotalNormal());
                    cv.put("Synched", aggBGMData.getSynched());

                    // Updates every row with the same date and time unit; a null time unit is
                    // matched as 0, as on insert where null is stored as 0.
                    rowCounts = rowCounts + db.update("AggBGMData", cv, "Date = ? AND TimeUnit = ?",
                            new String[]{aggBGMData.getDate(), String.valueOf(aggBGMData.getTimeUnit() != null ? aggBGMData.getTimeUnit().ordinal() : 0)});

                }
                Logger.info(AggBGMDataDAO.class, "Rows inserted: " + rowCounts);
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggBGMDataDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return rowCounts;
    }

    /**
     * Runs a single UPDATE with no transaction of its own. Returns 0 when the connection is not
     * open or an SQLException is thrown.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        int effectedRow = 0;
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                effectedRow = db.update(table, cv, whereClause, whereArgs);
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(AggBGMDataDAO.class, "Exception: " + e.getMessage());
        } finally {
            closeConnection(db);
        }
        return effectedRow;
    }

    /**
     * Sets isDeleted to 1 on the matching rows instead of removing them. The affected-row count
     * from doUpdateDB is discarded.
     */
    public synchronized void doDeleteAggBGMDataByAggBgmID(int aggBgmID) {
        ContentValues values = new ContentValues();
        values.put("isDeleted", 1);
        doUpdateDB("AggBGMData", values, "AggBgmID = ?", new String[]{Integer.toString(aggBgmID)});
    }
    //endregion

    private AggBGMData cursorToAggBgmData(Cursor cursor) {
        // Columns are looked up by name, so their order in the query does not matter.
        AggBGMData aggBgmData = new AggBGMData();
        aggBgmData.setAggBgmID(cursor.getInt(cursor.getColumnIndex("AggBgmID")));
        aggBgmData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        aggBgmData.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
        // TimeUnit is rebuilt from its stored ordinal. A value outside the enum throws
        // ArrayIndexOutOfBoundsException, which doSelectDB does not catch, since it only catches
        // SQLException.
        aggBgmData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);
        aggBgmData.setTotalHigh(cursor.getInt(cursor.getColumnIndex("TotalHigh")));
        aggBgmData.setTotalNormal(cursor.getInt(cursor.getColumnIndex("TotalNormal")));
        aggBgmData.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));
        return aggBgmData;
    }

}
