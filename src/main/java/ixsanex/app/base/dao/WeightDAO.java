/*
 * Reads and writes weight and body-composition entries in the SQLite table WeightHistory, each
 * belonging either to a user (UserID set, AccountID empty) or to an account (UserID empty,
 * AccountID set). Public methods build their SQL, open a connection through BaseDAO.openConnection
 * and close it in finally. Row queries go through doSelectDB, which maps each row with
 * cursorToWeightData; single values come back through doSelectValueDB or doSelectDoubleValueDB.
 * The chart helpers (daily, monthly, seven-day, range, trend, min/max) take the user ID from
 * IxsanexCache and fill days or months that have no entry with 0. Every public method except
 * doDeleteDB is synchronized on the DAO instance, so calls on one instance run one at a time.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Relies on BaseDAO for openConnection, closeConnection, doInsertDBWithConflict and
 * doQuickDeleteDB. Each method opens and closes its own connection, except doInsertDBWithRawQuery,
 * which works on a connection its caller already holds.
 */
public class WeightDAO extends BaseDAO {

    /**
     * Returns the entry with the highest WeightID whose Date starts with the day part of
     * strCurrentDate. It returns null when there is no such entry or when the database could not
     * be opened and doSelectDB gave null.
     */
    public synchronized WeightData getWeightDataByDate(Integer userID, String strCurrentDate) {

        // Only the text before the first space is kept, so "2020-01-08 10:00:00" becomes
        // "2020-01-08". With the appended % it then matches every entry of that day as a LIKE
        // prefix. A string with no space is used whole as the prefix.
        String[] strSplitDate = strCurrentDate.split(" ");
        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND Date LIKE ? ORDER BY WeightID DESC "; // Order by WeightID DESC --> use highest WeightID

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{Integer.toString(userID), strSplitDate[0] + "%"});
        if (dbList != null && dbList.size() > 0) {
            return dbList.get(0);
        }
        return null;
    }

    /**
     * Unlike getWeightDataByDate, strCurrentDate must be exactly the yyyy-MM-dd day, because it is
     * compared for equality. The entry with the latest Date on that day wins, rather than the one
     * with the highest WeightID.
     */
    public synchronized WeightData getCurrentWeightDataByDate(Integer userID, String strCurrentDate) {

        // SQLite counts position 0 as the one before the first character, so substr(Date, 0, 11)
        // yields ten characters: "2020-01-08" from "2020-01-08 10:00:00".
        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND substr(Date, 0, 11) = ? ORDER BY Date DESC LIMIT 1"; // Order by Date DESC --> use latest entry of the day

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{Integer.toString(userID), strCurrentDate});
        if (dbList != null && dbList.size() > 0) {
            return dbList.get(0);
        }
        return null;
    }

    /**
     * Tells whether the user has any entry on the given yyyy-MM-dd day. A failed open, which gives
     * a null list, counts as no entry. Every matching row is loaded only to test the count.
     */
    public synchronized boolean checkWeightDataByDate(Integer userID, String strCurrentDate) {

        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND substr(Date, 0, 11) = ? ";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{Integer.toString(userID), strCurrentDate});
        if (dbList != null && dbList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks up one entry by WeightID within a UserID/AccountID pair, compared as stored. An
     * account entry therefore needs userID "", and a user entry needs accountID "". The row must
     * exist, since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public synchronized WeightData getWeightDataByID(String userID, String accountID, int weightID) {

        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND AccountID = ? AND WeightID = ? ";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{userID, accountID, Integer.toString(weightID)});
        return dbList.get(0);
    }

    /**
     * Returns every row of WeightHistory, for all users and accounts alike.
     */
    public synchronized List<WeightData> getAllWeightHistoryData(Integer userID) {

        final String strSQL = "SELECT * FROM WeightHistory";

        return doSelectDB(strSQL, null);
    }

    /**
     * Returns the user's pending entries: rows with an empty AccountID and Synched 0.
     * updateAllWeightDataToSynced later flips Synched to 1.
     */
    public synchronized List<WeightData> getSyncWeightHistoryData(Integer userID) {

        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND AccountID = '' AND Synched = '0'";

        return doSelectDB(strSQL, new String[]{Integer.toString(userID)});
    }

    /**
     * Account counterpart of getSyncWeightHistoryData: rows stored under accountID with an empty
     * UserID and Synched 0.
     */
    public synchronized List<WeightData> getSyncManualWeightHistoryData(String accountID) {

        final String strSQL = "SELECT * FROM WeightHistory WHERE Synched = '0' AND UserID = '' AND AccountID = ?";

        return doSelectDB(strSQL, new String[]{accountID});
    }

    /**
     * Returns a list of at most one row: the user's entry with the highest WeightID. For IDs
     * assigned by doInsertDBWithRawQuery, that is the entry inserted last.
     */
    public synchronized List<WeightData> getLastAddedWeightHistoryData(Integer userID) {

        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND AccountID = '' ORDER BY WeightID DESC LIMIT 1";

        return doSelectDB(strSQL, new String[]{Integer.toString(userID)});
    }

    /**
     * Picks rows whose Date equals its own integer cast. A purely numeric value such as a
     * millisecond count passes. A text date like "2020-01-08 10:00:00" does not, because it casts
     * to just 2020.
     */
    public synchronized List<WeightData> getWrongDateWeightHistoryData() {

        final String strSQL = "SELECT * FROM WeightHistory WHERE Date = CAST(Date AS Integer)";

        return doSelectDB(strSQL, null);
    }

    /**
     * Returns at most one row: the user's oldest entry by Date, counting only user rows with an
     * empty AccountID.
     */
    public synchronized List<WeightData> getEarliestWeightHistoryData(Integer userID, WeighTrendMenu fitnessTrendMenu) {

        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? AND AccountID = '' ORDER BY Date ASC LIMIT 1";

        return doSelectDB(strSQL, new String[]{Integer.toString(userID)});
    }

    /**
     * Finds some user entry dated before the given yyyy-MM-dd day. There is no ORDER BY, so which
     * earlier row comes back is not fixed. The result is fit only for testing whether such a row
     * exists.
     */
    public synchronized WeightData checkPreviousWeight(Integer userID, String strCurrentDate) {

        final String strSQL = "SELECT * FROM 'WeightHistory' WHERE UserID = ? AND AccountID = '' AND substr(Date, 0, 11) < ? LIMIT 1";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{Integer.toString(userID), strCurrentDate});
        if (dbList.size() > 0) {
            return dbList.get(0);
        }
        return null;
    }

    /**
     * Counterpart of checkPreviousWeight for the given day or any later one. The >= comparison
     * includes strCurrentDate itself, and which matching row is returned is again not fixed.
     */
    public synchronized WeightData checkNextWeight(Integer userID, String strCurrentDate) {

        final String strSQL = "SELECT * FROM 'WeightHistory' WHERE UserID = ? AND AccountID = '' AND substr(Date, 0, 11) >= ? LIMIT 1";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{Integer.toString(userID), strCurrentDate});
        if (dbList.size() > 0) {
            return dbList.get(0);
        }
        return null;
    }

    /**
     * Returns the newest entry by Date for accountID that has a positive Weight and a non-empty
     * ProductCode, or null. Only the first row is used, so any limit of 1 or more gives the same
     * result, while a limit of 0 gives null.
     */
    public synchronized WeightData getWeightHistoryDataByAccountIDLimit(int limitHistoryData, String accountID) {

        final String strSQL = "SELECT * FROM WeightHistory  WHERE Weight > 0.0 AND AccountID = ? AND ProductCode != \"\"  ORDER BY Date DESC LIMIT ?";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{accountID, String.valueOf(limitHistoryData)});
        if (dbList != null && dbList.size() > 0) {
            return dbList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the user's limitHistoryData-th newest positive-weight entry by Date, or null when
     * the user has fewer than that many. Example: limit 5 with 8 entries gives the fifth newest.
     * Limit 5 with 3 entries gives null, because checkWeightHistoryDataSize reports 3.
     */
    public synchronized WeightData getWeightHistoryDataByUserIDLimit(int limitHistoryData, String userID) {
        Logger.info(WeightDAO.class, "getWeightHistoryDataByUserIDLimit: limit " + limitHistoryData);

        final String strSQL = "SELECT * FROM WeightHistory  WHERE Weight > 0.0 AND UserID = ? ORDER BY Date DESC LIMIT ?";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{userID, String.valueOf(limitHistoryData)});
        int iHistoryDataSize = dbList.size();
        Logger.info(WeightDAO.class, "getWeightHistoryDataByUserIDLimit: data size> " + iHistoryDataSize);
        // Not enough history entries to reach the requested limit
        if (limitHistoryData > checkWeightHistoryDataSize(limitHistoryData, String.valueOf(userID))) {
            return null;
        } else {
            // Both queries use the same filter, so once the count check passes dbList holds
            // exactly limit rows and its last element is the oldest of them. limitHistoryData must
            // be at least 1: with 0 the check passes and get(-1) throws.
            return dbList.get(dbList.size() - 1);
        }
    }

    /**
     * Counts the user's positive-weight entries up to limitHistoryData, so the result is
     * min(limit, matching rows). The ORDER BY decides which rows are loaded, not how many.
     */
    public synchronized int checkWeightHistoryDataSize(int limitHistoryData, String userID) {

        final String strSQL = "SELECT * FROM WeightHistory WH WHERE Weight > 0.0 AND UserID = ?  ORDER BY strftime('%Y-%m-%d', WH.Date) DESC, WeightID DESC LIMIT ?";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{userID, String.valueOf(limitHistoryData)});

        return dbList.size();
    }

    /**
     * Returns the highest WeightID among the user's own rows. With no rows, MAX yields NULL, which
     * doSelectValueDB reads as 0 through Cursor.getInt.
     */
    public synchronized int getMaxWeightDataByUserID(String userID) {

        final String strSQL = "SELECT MAX(WeightID) FROM WeightHistory WHERE UserID = ? AND AccountID = ''";

        return doSelectValueDB(strSQL, new String[]{userID});
    }

    /**
     * Same as getMaxWeightDataByUserID for an account's rows, those with an empty UserID. It also
     * gives 0 when there are none.
     */
    public synchronized int getMaxWeightDataByAccountID(String accountID) {

        final String strSQL = "SELECT MAX(WeightID) FROM WeightHistory WHERE UserID = '' AND AccountID = ?";

        return doSelectValueDB(strSQL, new String[]{accountID});
    }

    /**
     * Scans up to the ten newest entries of the cached current user and returns the first whose
     * Weight differs from the newest one. Weights 70.0, 70.0, 69.5 return the 69.5 entry. It
     * returns null when there are no entries or all ten carry the same weight.
     */
    public synchronized WeightData getLatestDifferenceWeightData() {

        final String strSQL = "SELECT * FROM WeightHistory WHERE UserID = ? ORDER BY DATE DESC LIMIT ? OFFSET ?";

        List<WeightData> dbList = doSelectDB(strSQL, new String[]{
                Integer.toString(IxsanexCache.getInstance().getIxsanexUser().getUserID()),
                Integer.toString(10),
                Integer.toString(0)
        });
        if (dbList != null && dbList.size() > 0) {
            // latestWeight comes from the newest row by Date. That row is compared too but never
            // differs from itself, so any hit is an older row.
            float latestWeight = dbList.get(0).getWeight();

            for (WeightData weightData : dbList) {
                if (weightData.getWeight() != latestWeight) {
                    return weightData;
                }
            }
        }
        return null;
    }

    /**
     * Builds one value per day for the iDistribution days ending on calDatePointer, oldest first.
     * Each day gets the weight of its highest-WeightID entry, or 0 if it has none. Returns null
     * when the database cannot be opened; a SQLException is logged and the list built so far is
     * returned.
     */
    public synchronized List<Float> getHistoryDailyData(Calendar calDatePointer, int iDistribution) {
        List<Float> arrDailyData = new ArrayList<>();

        // The range starts iDistribution - 1 days before the date pointer
        Calendar minDateCal = Calendar.getInstance();
        minDateCal.setTime(calDatePointer.getTime());
        minDateCal.add(Calendar.DAY_OF_MONTH, -(iDistribution - 1));
        // Both bounds pass through GeneralUtil.getFormattedDateStringFromServer as millisecond
        // strings and come back as yyyy-MM-dd, the form of datestr in the query. Pointer
        // 2020-01-08 with iDistribution 7 gives 2020-01-02 to 2020-01-08.
        final String minDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(minDateCal.getTimeInMillis()), "yyyy-MM-dd");
        final String maxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calDatePointer.getTimeInMillis()), "yyyy-MM-dd");

        GeneralUtil.log(WeightDAO.class, "DBQUERY", "Query date: " + minDate + ", " + maxDate);
        // Result columns: 0 is the two-digit day of month, 1 the latest Date of the day, 2 the
        // yyyy-MM-dd day used for grouping and the range, and 3 the weight of that day's highest
        // WeightID.
        String selectStatement = "SELECT strftime('%d', Date) AS day, MAX(Date), strftime('%Y-%m-%d', Date) AS datestr, ";
        selectStatement += "(SELECT b.Weight FROM WeightHistory b WHERE UserID = '" + IxsanexCache.getInstance().getIxsanexUser().getUserID() + "' AND strftime('%Y-%m-%d',b.Date) = strftime('%Y-%m-%d',weightHistory.Date) ORDER BY WeightID DESC LIMIT 1) Weight ";
        // In MessageFormat a doubled single quote yields one quote, and {2,number,#} prints the ID
        // without grouping separators. User 12345 thus becomes UserID = '12345', not '12,345'.
        selectStatement += MessageFormat.format("FROM {0} weightHistory WHERE {1} = ''{2,number,#}'' AND datestr BETWEEN ? AND ? GROUP BY datestr", "WeightHistory", "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID());

        String[] strParam = new String[]{minDate, maxDate};

        SQLiteDatabase myDB = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {

                // check if the data is empty or not
                Cursor cursor = myDB.rawQuery(selectStatement, strParam);

                // With no rows at all the result is still iDistribution zeros, so the range is
                // always complete.
                if (cursor.getCount() == 0) {
                    for (int i = 0; i < iDistribution; i++) {
                        arrDailyData.add(0F);
                    }
                } else {
                    if (cursor.moveToFirst()) {
                        // Walks the days and the cursor together. A day that matches the current
                        // row's day of month takes its weight and advances the cursor; any other
                        // day gets 0. With rows for Jan 3 and Jan 6 in the Jan 2–8 range, the list
                        // is [0, w3, 0, 0, w6, 0, 0]. This depends on rows arriving in ascending
                        // date order.
                        for (int iDayCounter = 0; iDayCounter < iDistribution; iDayCounter++) {
                            Calendar dayCal = Calendar.getInstance();
                            dayCal.setTime(minDateCal.getTime());
                            dayCal.add(Calendar.DAY_OF_MONTH, iDayCounter);
                            if (!cursor.isAfterLast()) {
                                String historyDate = cursor.getString(1);
                                String historyDay = cursor.getString(0); // 08
                                GeneralUtil.log(WeightDAO.class, "DBQUERY", "HISTORY date: " + historyDate + ", day: " + historyDay);
                                // Only the day of month is compared, so each day number must occur
                                // at most once in the range for the rows to line up with their
                                // days.
                                if (dayCal.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(cursor.getString(0))) {
                                    arrDailyData.add(cursor.getFloat(3));
                                    cursor.moveToNext();
                                } else {
                                    arrDailyData.add(0F);
                                }
                            } else {
                                // Once the cursor has run out, every remaining day is filled with
                                // 0.
                                arrDailyData.add(0F);
                            }
                        }
                    }
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }

        return arrDailyData;
    }

    /**
     * Averages the cached user's weight over the seven days ending on the given day, taking only
     * each day's highest-WeightID entry so several weigh-ins on one day count once. Days without
     * entries are left out rather than counted as 0. Example: days at 70 and 69, plus a day whose
     * last entry is 71, give (70 + 69 + 71) / 3 = 70.
     */
    public synchronized Float getSevenDaysData(Calendar calCalculateSevenDayGoalAverage) {
        final String minDate, maxDate;
        Calendar minCalculateSevenDays = Calendar.getInstance();
        minCalculateSevenDays.setTime(calCalculateSevenDayGoalAverage.getTime());
        // The offset is -6 rather than -7 because BETWEEN includes both ends: pointer 2020-01-08
        // yields 2020-01-02 to 2020-01-08, seven days.
        minCalculateSevenDays.add(Calendar.DAY_OF_MONTH, -6);
        minDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(minCalculateSevenDays.getTimeInMillis()), "yyyy-MM-dd");
        maxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calCalculateSevenDayGoalAverage.getTimeInMillis()), "yyyy-MM-dd");

        String selectStatement = MessageFormat.format("SELECT AVG({0}) ", "Weight");
        // For user 12 this expands to SELECT AVG(Weight) FROM WeightHistory a WHERE
        // strftime('%Y-%m-%d', a.Date) BETWEEN ? AND ? AND UserID = '12' AND WeightID IN (SELECT
        // max(WeightID) … for the same day and user). The doubled quotes become single ones after
        // formatting.
        selectStatement += MessageFormat.format("FROM {0} a WHERE strftime(''%Y-%m-%d'', a.{1}) BETWEEN ? AND ? AND {2} = ''{3,number,#}'' AND {4} IN (SELECT max( {5}) FROM {6} b WHERE strftime(''%Y-%m-%d'', b.{7}) = strftime(''%Y-%m-%d'', a.{8}) AND b.UserID = a.UserID)", "WeightHistory", "Date", "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID(), "WeightID", "WeightID", "WeightHistory", "Date", "Date");
        String[] strParam = new String[]{minDate, maxDate};

        // The average is read as a double, so its fractional part is kept. With no rows, the
        // result is 0.
        double average = doSelectDoubleValueDB(selectStatement, strParam);
        return (float) average;
    }

    /**
     * Runs a query expected to yield one numeric cell and returns it as a double. It returns 0
     * when there is no row, the database is not open or a SQLException occurs, so a real 0 cannot
     * be told apart from those cases.
     */
    private double doSelectDoubleValueDB(String strSQLStatement, String[] strParam) {
        double dReturnValue = 0;
        SQLiteDatabase myDB = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {
                Cursor cursor = myDB.rawQuery(strSQLStatement, strParam);
                if (cursor.moveToFirst())
                    dReturnValue = cursor.getDouble(0);
                cursor.close();
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }
        return dReturnValue;
    }

    /**
     * Builds one average weight per calendar month for the iDistribution months ending with
     * calDatePointer's month, oldest first. Months without entries get 0, and each day contributes
     * only its highest-WeightID entry. Returns null when the database cannot be opened.
     */
    public synchronized List<Float> getHistoryMonthlyData(Calendar calDatePointer, int iDistribution) {
        List<Float> arrMonthlyData = new ArrayList<>();
        List<WeightData> arrWeightData = new ArrayList<>();

        // The range starts iDistribution - 1 months before the date pointer
        Calendar minDateCal = Calendar.getInstance();
        minDateCal.setTime(calDatePointer.getTime());
        // The range starts on the same day of the month as the pointer. Pointer 2020-03-15 with
        // iDistribution 3 gives a lower bound of 2020-01-15, so only entries from the 15th on
        // count toward January.
        minDateCal.add(Calendar.MONTH, -(iDistribution - 1));
        final String minDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(minDateCal.getTimeInMillis()), "yyyy-MM-dd");
        final String maxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calDatePointer.getTimeInMillis()), "yyyy-MM-dd");

        String selectStatement = "SELECT strftime('%m', Date) as month, ";
        // Result columns: 0 is the two-digit month and 1 the month's average. Rows come grouped
        // and ordered by year and month, which the walk below relies on.
        selectStatement += MessageFormat.format(" AVG({1}) FROM {2} a WHERE {3} = ''{4,number,#}'' AND strftime(''%Y-%m-%d'',a.{5}) BETWEEN ? AND ? AND {6} IN (SELECT max({7}) FROM {8} b  WHERE strftime(''%Y-%m-%d'', b. {9}) = strftime(''%Y-%m-%d'', a.{10}) AND b.UserID = a.UserID) GROUP BY strftime(''%Y-%m'', a.{5}) ORDER BY strftime(''%Y-%m'', a.{5})", "Date", "Weight", "WeightHistory", "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID(), "Date", "WeightID", "WeightID", "WeightHistory", "Date", "Date");

        String[] strParam = new String[]{minDate, maxDate};
        SQLiteDatabase myDB = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {

                Cursor cursor = myDB.rawQuery(selectStatement, strParam);
                if (cursor.getCount() == 0) {
                    for (int i = 0; i < iDistribution; i++) {
                        arrMonthlyData.add(0F);
                    }

                } else {
                    if (cursor.moveToFirst()) {
                        for (int iDayCounter = 0; iDayCounter < iDistribution; iDayCounter++) {
                            Calendar dayCal = Calendar.getInstance();
                            dayCal.setTime(minDateCal.getTime());
                            dayCal.add(Calendar.MONTH, iDayCounter);

                            // Calendar months are 0-based, hence the +1 to compare with strftime's
                            // "01" to "12". Only the month number is compared, so iDistribution
                            // must be at most 12. With rows for January and March in the example
                            // range, the list becomes [avgJan, 0, avgMar].
                            if (dayCal.get(Calendar.MONTH) + 1 == Integer.parseInt(cursor.getString(0))) {
                                arrMonthlyData.add(cursor.getFloat(1));
                                cursor.moveToNext();
                            } else {
                                arrMonthlyData.add(0F);
                            }

                            // After the last row, the remaining months get 0 and the loop stops,
                            // so getString is never read from a cursor past its end.
                            if (cursor.isAfterLast()) {
                                while (arrMonthlyData.size() < iDistribution) {
                                    arrMonthlyData.add(0F);
                                }
                                break;
                            }
                        }
                    }
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }
        return arrMonthlyData;
    }

    /**
     * Runs a query whose rows carry every WeightHistory column and maps each through
     * cursorToWeightData, in cursor order. Returns null when the database cannot be opened. A
     * SQLException is logged and the rows read so far are returned, so callers can get null or a
     * short list.
     */
    public synchronized List<WeightData> doSelectDB(String strSQLStatement, String[] strParam) {
        List<WeightData> weightDataList = new ArrayList<>();
        WeightData weightData;

        SQLiteDatabase myDB = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {

                Cursor cursor = myDB.rawQuery(strSQLStatement, strParam);

                // For an empty cursor isAfterLast is true, so the loop body never runs and an
                // empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    weightData = cursorToWeightData(cursor);
                    weightDataList.add(weightData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }

        return weightDataList;
    }

    /**
     * Returns the first column of the first row as an int. It returns 0 when there is no row, the
     * cell is NULL, the database is not open or a SQLException is logged.
     */
    public synchronized int doSelectValueDB(String strSQLStatement, String[] strParam) {
        int iReturnValue = 0;
        SQLiteDatabase myDB = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {

                Cursor cursor = myDB.rawQuery(strSQLStatement, strParam);

                if (cursor.moveToFirst())
                    iReturnValue = cursor.getInt(0);
                cursor.close();
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }

        return iReturnValue;
    }

    /**
     * Inserts the list in one transaction with the CONFLICT_IGNORE algorithm, under which SQLite
     * keeps an existing row on a constraint clash. Returns the sum of what doInsertDBWithConflict
     * reports per row. Every entry's Synched is set from bSynched, and the caller's list is
     * emptied once all rows are written. If a SQLException ends the loop, the batch is never
     * marked successful and rolls back.
     */
    public synchronized int insertMultipleWeightData(List<WeightData> weightDataList, boolean bSynched) {
        SQLiteDatabase myDB = null;
        int iTotalRowsInserted = 0;
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {
                // IMMEDIATE mode, unlike EXCLUSIVE, still lets other connections read while the
                // batch is written, and the whole batch commits once.
                myDB.beginTransactionNonExclusive();

                for (WeightData weightData : weightDataList) {
                    String strDate = weightData.getDate();
                    Logger.info(WeightDAO.class, "Weight Date inserted: " + strDate);
                    weightData.setSynched(bSynched ? 1 : 0);

                    ContentValues values = new ContentValues();
                    values.put("WeightID", weightData.getLocalID());
                    // Null IDs are stored as empty strings, the form the queries above test with
                    // UserID = '' and AccountID = '' to tell user rows from account rows.
                    values.put("UserID", (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "");
                    values.put("AccountID", (weightData.getAccountID() != null) ? weightData.getAccountID() : "");
                    values.put("Date", weightData.getDate());
                    values.put("Weight", weightData.getWeight());
                    values.put("WeightUnit", weightData.getWeightUnit());
                    values.put("DisplayUnit", weightData.getDisplayUnit());
                    values.put("ProductCode", weightData.getProductCode());
                    values.put("BoneMass", weightData.getBoneMass());
                    values.put("BodyWater", weightData.getBodyWater());
                    values.put("BoneMass", weightData.getBoneMass());
                    values.put("BodyFat", weightData.getBodyFat());
                    // The BMI column holds the value WeightData exposes through getMetabolism.
                    // cursorToWeightData and getMaxMinWeightTrendDataByType read it back through
                    // setMetabolism.
                    values.put("BMI", weightData.getMetabolism());
                    values.put("MuscleMass", weightData.getMuscleMass());
                    values.put("CreatedAt", weightData.getCreatedAt());
                    values.put("UpdatedAt", weightData.getUpdatedAt());
                    values.put("Synched", weightData.getSynched());

                    int iInsert = doInsertDBWithConflict(myDB, "WeightHistory", values, SQLiteDatabase.CONFLICT_IGNORE);
                    iTotalRowsInserted += iInsert;
                }
                // clear runs inside the try, so after an exception the caller's list keeps its
                // entries.
                weightDataList.clear();
                myDB.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + strMessage);
        } finally {
            if (myDB != null) {
                // endTransaction commits when setTransactionSuccessful was reached and rolls back
                // otherwise.
                if (myDB.inTransaction())
                    myDB.endTransaction();
                closeConnection(myDB);
            }
        }

        return iTotalRowsInserted;
    }

    /**
     * Returns the cached user's entries within the two dates, newest first, where the column named
     * by fitnessTrendMenu is positive. For every type except Weight, rows with an empty
     * ProductCode are also left out. BodyFat gives … AND ProductCode != "" AND BodyFat > 0.0 AND
     * UserID = '12' ORDER BY Date DESC.
     */
    public synchronized List<WeightData> getWeightHistoryDataByRange(Calendar calDateRangeStart, Calendar calDateRangeEnd, WeighTrendMenu fitnessTrendMenu) {
        List<WeightData> weightData;
        String selectStatement;
        final String minDate, maxDate;

        minDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calDateRangeStart.getTimeInMillis()), "yyyy-MM-dd");
        maxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(calDateRangeEnd.getTimeInMillis()), "yyyy-MM-dd");

        // BETWEEN compares the full Date string with "yyyy-MM-dd". A timestamp on maxDate such as
        // "2020-01-08 10:00" sorts after "2020-01-08", so the caller passes the day after the last
        // day it wants as calDateRangeEnd.
        selectStatement = MessageFormat.format("SELECT DISTINCT * FROM {0} WHERE {1} BETWEEN ? AND ? ", "WeightHistory", "Date");

        if (!fitnessTrendMenu.equals(WeighTrendMenu.Weight)) {
            selectStatement += MessageFormat.format(" AND {0} != \"\" ", "ProductCode");
        }

        // The enum constant's name is used as a column name, so each WeighTrendMenu constant
        // passed here must match a WeightHistory column such as Weight or BodyFat.
        String fitnessTrendDataType = fitnessTrendMenu.name();
        selectStatement += MessageFormat.format(" AND {0} AND {1} = ''{2,number,#}'' ORDER BY {3} DESC", MessageFormat.format("{0} > 0.0", fitnessTrendDataType), "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID(), "Date");

        String[] strParam = new String[]{minDate, maxDate};
        Logger.info(WeightDAO.class, "getWeightHistoryDataByRange: minDate: " + minDate + ", maxDate: " + maxDate);
        Logger.info(WeightDAO.class, "getWeightHistoryDataByRange: sqlString: " + selectStatement);
        weightData = doSelectDB(selectStatement, strParam);

        return weightData;
    }

    /**
     * Returns a WeightData with only the field for type set, holding the user's largest or
     * smallest positive value of that column. An aggregate always yields one row, so with no
     * positive values the cell is NULL and the field is set to 0. BodyFat with isMax builds SELECT
     * MAX(BodyFat) FROM WeightHistory WHERE BodyFat > 0.0 AND UserID = '12'.
     */
    public synchronized WeightData getMaxMinWeightTrendDataByType(WeighTrendMenu type, boolean isMax) {
        String selectStatement;
        // {0}{1}) joins the function and the column: "MAX(" plus "BodyFat" plus ")" gives
        // MAX(BodyFat).
        selectStatement = MessageFormat.format("SELECT {0}{1}) FROM {2} WHERE {3} > 0.0 AND {4} = ''{5,number,#}''", (isMax) ? "MAX(" : "MIN(", type.name(), "WeightHistory", type.name(), "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID());
        Logger.info(WeightDAO.class, "getMaxMinWeightTrendDataByType: " + selectStatement + ", isMax: " + isMax);

        WeightData weightData;
        SQLiteDatabase sqlDB = null;
        weightData = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            sqlDB = openConnection();
            if (sqlDB != null && sqlDB.isOpen()) {

                Cursor cursor = sqlDB.rawQuery(selectStatement, null);
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        String value = cursor.getString(0);
                        GeneralUtil.log(WeightDAO.class, "DBQUERY", "value: " + value);

                        weightData = new WeightData();

                        // BMI maps to setMetabolism, matching how that column is written. A type
                        // not listed here leaves the new WeightData without a value, rather than
                        // returning null.
                        switch (type) {
                            case Weight:
                                if (cursor.isNull(0))
                                    weightData.setWeight(0F);
                                else
                                    weightData.setWeight(Float.parseFloat(cursor.getString(0)));
                                break;
                            case BodyFat:
                                if (cursor.isNull(0))
                                    weightData.setBodyFat(0F);
                                else
                                    weightData.setBodyFat(Float.parseFloat(cursor.getString(0)));
                                break;
                            case MuscleMass:
                                if (cursor.isNull(0))
                                    weightData.setMuscleMass(0F);
                                else
                                    weightData.setMuscleMass(Float.parseFloat(cursor.getString(0)));
                                break;
                            case BoneMass:
                                if (cursor.isNull(0))
                                    weightData.setBoneMass(0F);
                                else
                                    weightData.setBoneMass(Float.parseFloat(cursor.getString(0)));
                                break;
                            case BodyWater:
                                if (cursor.isNull(0))
                                    weightData.setBodyWater(0F);
                                else
                                    weightData.setBodyWater(Float.parseFloat(cursor.getString(0)));
                                break;
                            case BMI:
                                if (cursor.isNull(0))
                                    weightData.setMetabolism(0F);
                                else
                                    weightData.setMetabolism(Float.parseFloat(cursor.getString(0)));
                                break;
                        }
                    }
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(sqlDB);
        }
        return weightData;
    }

    /**
     * Returns one WeightData per day for the chosen measurement, with only Date and that field
     * set, for up to limit days. ascending reads forward from endCalendar's day (Date >= day,
     * oldest first); otherwise it reads backward (Date < day, newest first). "2020-01-08 10:00" is
     * >= "2020-01-08" but not < it, so the backward read leaves out endCalendar's own day.
     */
    public synchronized List<WeightData> getWeightTrendDataByType(WeighTrendMenu type, Calendar endCalendar, boolean ascending, int limit) {
        final String maxDate;

        List<WeightData> weightDataList = new ArrayList<>();

        String selectStatement;
        maxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd");

        if (!type.equals(WeighTrendMenu.Weight)) {
            String fitnessTrendDataType = type.name();
            // '%Y%m%d' groups rows by calendar day including the year, so the same date in
            // different years stays in separate groups.
            selectStatement = "SELECT strftime('%Y%m%d', substr(Date, 0,20)) AS datestr, Date, " + fitnessTrendDataType + " ";
            // For types other than Weight, GROUP BY datestr keeps one row per day, but the query
            // does not fix which of the day's rows supplies Date and the value. Rows with an empty
            // ProductCode are left out. BodyFat, descending, limit 7 gives the seven latest days
            // with data before maxDate.
            selectStatement += MessageFormat.format("FROM {0} weightHistory WHERE {1} = ''{2,number,#}'' AND {3} {4} ''{5}'' AND {6} AND ProductCode != \"\" GROUP BY datestr ORDER BY {7} {8}  LIMIT {9}", "WeightHistory", "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID(), "Date", ascending ? ">=" : "<", maxDate, fitnessTrendDataType + " > 0.0", "Date", ascending ? "ASC" : "DESC", limit);
        } else {
            String fitnessTrendDataType = type.name();
            selectStatement = "SELECT strftime('%Y%m%d', substr(Date, 0,20)) AS datestr, Date, ";
            // For Weight, a subquery takes the weight of the day's highest WeightID, so the latest
            // weigh-in stands for the day, as in getHistoryDailyData.
            selectStatement += "(SELECT b.Weight FROM weightHistory b WHERE UserID = '" + IxsanexCache.getInstance().getIxsanexUser().getUserID() + "' AND strftime('%Y-%m-%d',substr(b.Date, 0,20)) = strftime('%Y-%m-%d',substr(weightHistory.Date, 0,20)) ORDER BY WeightID DESC LIMIT 1) " + fitnessTrendDataType + " ";
            selectStatement += MessageFormat.format("FROM {0} weightHistory WHERE {1} = ''{2,number,#}'' AND {3} {4} ''{5}'' AND {6} GROUP BY datestr ORDER BY {7} {8}  LIMIT {9}", "WeightHistory", "UserID", IxsanexCache.getInstance().getIxsanexUser().getUserID(), "Date", ascending ? ">=" : "<", maxDate, fitnessTrendDataType + " > 0.0", "Date", ascending ? "ASC" : "DESC", limit);
        }

        Logger.info(WeightDAO.class, "getWeightTrendDataByType: " + selectStatement);
        SQLiteDatabase sqlDB = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            sqlDB = openConnection();
            if (sqlDB != null && sqlDB.isOpen()) {
                Logger.info(WeightDAO.class, "getWeightTrendDataByType: " + selectStatement);
                // The date, user ID and limit are all formatted into the SQL text, so no bind
                // arguments are passed.
                Cursor cursor = sqlDB.rawQuery(selectStatement, null);

                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        // Column 1 is Date and column 2 the measurement, whichever type was
                        // requested.
                        for (int index = 0; index < cursor.getCount(); index++) {
                            WeightData weightData = new WeightData();
                            String weightDate = cursor.getString(1);
                            weightData.setDate((weightDate != null) ? weightDate : "");
                            switch (type) {
                                case Weight:
                                    weightData.setWeight(Float.parseFloat(cursor.getString(2)));
                                    break;
                                case BodyFat:
                                    weightData.setBodyFat(Float.parseFloat(cursor.getString(2)));
                                    break;
                                case MuscleMass:
                                    weightData.setMuscleMass(Float.parseFloat(cursor.getString(2)));
                                    break;
                                case BoneMass:
                                    weightData.setBoneMass(Float.parseFloat(cursor.getString(2)));
                                    break;
                                case BodyWater:
                                    weightData.setBodyWater(Float.parseFloat(cursor.getString(2)));
                                    break;
                                case BMI:
                                    weightData.setMetabolism(Float.parseFloat(cursor.getString(2)));
                                    break;
                            }
                            weightDataList.add(weightData);
                            cursor.moveToNext();
                        }
                    }
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(sqlDB);
        }
        return weightDataList;
    }

    /**
     * Works like insertMultipleWeightData, but with CONFLICT_REPLACE, under which SQLite deletes a
     * clashing row and stores the new one. Synched is forced to 1 on every entry, and the caller's
     * list is left as it is.
     */
    public synchronized int insertMultipleWeightDataWithConflict(List<WeightData> weightDataList) {
        SQLiteDatabase myDB = null;
        int iTotalRowsInserted = 0;
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {
                myDB.beginTransactionNonExclusive();

                for (WeightData weightData : weightDataList) {
                    weightData.setSynched(1);

                    ContentValues values = new ContentValues();
                    values.put("WeightID", weightData.getLocalID());
                    values.put("UserID", (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "");
                    values.put("AccountID", (weightData.getAccountID() != null) ? weightData.getAccountID() : "");
                    values.put("Date", weightData.getDate());
                    values.put("Weight", weightData.getWeight());
                    values.put("WeightUnit", weightData.getWeightUnit());
                    values.put("DisplayUnit", weightData.getDisplayUnit());
                    values.put("ProductCode", weightData.getProductCode());
                    values.put("BoneMass", weightData.getBoneMass());
                    values.put("BodyWater", weightData.getBodyWater());
                    values.put("BoneMass", weightData.getBoneMass());
                    values.put("BodyFat", weightData.getBodyFat());
                    values.put("BMI", weightData.getMetabolism());
                    values.put("MuscleMass", weightData.getMuscleMass());
                    values.put("CreatedAt", weightData.getCreatedAt());
                    values.put("UpdatedAt", weightData.getUpdatedAt());
                    values.put("Synched", weightData.getSynched());

                    int iInsert = doInsertDBWithConflict(myDB, "WeightHistory", values, SQLiteDatabase.CONFLICT_REPLACE);
                    iTotalRowsInserted += iInsert;
                }
                myDB.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
        } finally {
            if (myDB != null) {
                if (myDB.inTransaction())
                    myDB.endTransaction();
                closeConnection(myDB);
            }
        }

        return iTotalRowsInserted;
    }

    /**
     * Inserts each entry through doInsertDBWithRawQuery inside one transaction, so the database
     * assigns WeightIDs instead of taking getLocalID. Each insert sees the ones before it, so a
     * user whose highest WeightID is 4 gets 5, 6 and 7 for three new entries.
     * doInsertDBWithRawQuery logs its own SQLExceptions, so one failing row does not stop the
     * others from committing.
     */
    public synchronized int insertMultipleWeightDataWithNoID(List<WeightData> weightDataList) {
        SQLiteDatabase myDB = null;
        int iTotalRowsInserted = 0;
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {
                myDB.beginTransactionNonExclusive();

                for (WeightData weightData : weightDataList) {
                    // The order must match the INSERT's 17 placeholders. UserID and AccountID come
                    // twice, first for the WeightID subquery and then for the columns, followed by
                    // the 13 values in column order. Synched is taken from the entry as it is.
                    Object[] strParam = new Object[]{
                            (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "",
                            (weightData.getAccountID() != null) ? weightData.getAccountID() : "",
                            (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "",
                            (weightData.getAccountID() != null) ? weightData.getAccountID() : "",
                            weightData.getDate(),
                            weightData.getWeight(),
                            weightData.getWeightUnit(),
                            weightData.getDisplayUnit(),
                            weightData.getProductCode(),
                            weightData.getBoneMass(),
                            weightData.getBodyWater(),
                            weightData.getBodyFat(),
                            weightData.getMetabolism(),
                            weightData.getMuscleMass(),
                            weightData.getCreatedAt(),
                            weightData.getUpdatedAt(),
                            weightData.getSynched()};
                    doInsertDBWithRawQuery(myDB, strParam);

                }
                myDB.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(WeightDAO.class, "Exception: " + strMessage);
            return 0;
        } finally {
            if (myDB != null) {
                if (myDB.inTransaction())
                    myDB.endTransaction();
                closeConnection(myDB);
            }
        }

        return iTotalRowsInserted;
    }

    /**
     * Runs on a connection the caller already opened and leaves it open; a null or closed
     * connection makes it return without doing anything. values must hold the 17 arguments in the
     * order built by insertMultipleWeightDataWithNoID and doInsertWeightData.
     */
    public synchronized void doInsertDBWithRawQuery(SQLiteDatabase myDB, Object[] values) {
        try {
            if (myDB == null || !myDB.isOpen()) return;

            // WeightID is the next free ID for the given UserID / AccountID pair
            final String strSQL = "INSERT INTO WeightHistory (WeightID, UserID, AccountID, Date, Weight, WeightUnit, DisplayUnit, ProductCode, BoneMass,  BodyWater, BodyFat, BMI, MuscleMass, CreatedAt, UpdatedAt, Synched) VALUES ((SELECT IFNULL(MAX(WeightID), 0)+1 FROM WeightHistory WHERE UserID = ? AND AccountID = ?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            StringBuilder message = new StringBuilder();
            message.append("INSERT to db: ").append(strSQL);
            Logger.info(WeightDAO.class, message.toString());
            // execSQL binds the Object values in order. A SQLException is logged here and not
            // passed on, so callers see no failure.
            myDB.execSQL(strSQL, values);
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + strMessage);
        }
    }

    /**
     * Deletes every row stored under accountID through doQuickDeleteDB. User rows, whose AccountID
     * is empty, stay unless accountID is "".
     */
    public synchronized void doDeleteWeightDataByAccountID(String accountID) {
        final String whereClause = "AccountID = ?";
        doQuickDeleteDB("WeightHistory", whereClause, new String[]{accountID});
    }

    /**
     * Inserts a single entry with a database-assigned WeightID on its own connection, outside any
     * transaction. The argument array has the same 17-value layout as in
     * insertMultipleWeightDataWithNoID.
     */
    public synchronized void doInsertWeightData(WeightData weightData) {
        SQLiteDatabase myDB = null;

        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {

                Object[] strParam = new Object[]{
                        (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "",
                        (weightData.getAccountID() != null) ? weightData.getAccountID() : "",
                        (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "",
                        (weightData.getAccountID() != null) ? weightData.getAccountID() : "",
                        weightData.getDate(),
                        weightData.getWeight(),
                        weightData.getWeightUnit(),
                        weightData.getDisplayUnit(),
                        weightData.getProductCode(),
                        weightData.getBoneMass(),
                        weightData.getBodyWater(),
                        weightData.getBodyFat(),
                        weightData.getMetabolism(),
                        weightData.getMuscleMass(),
                        weightData.getCreatedAt(),
                        weightData.getUpdatedAt(),
                        weightData.getSynched()};
                doInsertDBWithRawQuery(myDB, strParam);

            }
        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }
    }

    //DailyWeightHistory
    public synchronized List<AggPhysicalHistory> getDailyAllPhysicalHistoryData(String strTimezone) {
        // Builds one AggPhysicalHistory per day from the user rows (empty AccountID) of every
        // user, each tagged with TimeUnit.Day and the given strTimezone. The GROUP BY does not fix
        // which of a day's rows supplies Weight and the units. Returns null when the database
        // cannot be opened.
        List<AggPhysicalHistory> dailyAllPhysicalHistoryDatas = new ArrayList<>();

        SQLiteDatabase sqlDB = null;
        try {
            sqlDB = openConnection();
            if (sqlDB != null && sqlDB.isOpen()) {

                String selectStatement = "SELECT Weight, substr(Date, 0,11) AS  the_date, WeightUnit, DisplayUnit FROM WeightHistory WHERE AccountID = '' GROUP BY the_date";
                Cursor cursor = sqlDB.rawQuery(selectStatement, null);
                int count = cursor.getCount();
                Logger.info(WeightDAO.class, "#Get All Daily Physical(Weight) data > " + count);

                boolean moveToFirst = cursor.moveToFirst();
                Logger.info(WeightDAO.class, " move to first : " + moveToFirst);
                // With no rows, moveToFirst is false but the do-while body still runs once.
                // Reading the cursor there throws, and the catch returns the empty list.
                do {
                    Logger.info(WeightDAO.class, " # Get all Daily Physical data ");
                    AggPhysicalHistory aggPhysicalHistory = new AggPhysicalHistory();
                    aggPhysicalHistory.setWeight(Float.parseFloat(cursor.getString(0)));
                    aggPhysicalHistory.setDate(cursor.getString(1));
                    aggPhysicalHistory.setWeightUnit(cursor.getString(2));
                    aggPhysicalHistory.setDisplayUnit(cursor.getString(3));
                    aggPhysicalHistory.setTimeUnit(TimeUnit.Day);
                    aggPhysicalHistory.setTimeZone(strTimezone);

                    dailyAllPhysicalHistoryDatas.add(aggPhysicalHistory);
                } while (cursor.moveToNext());

                cursor.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(WeightDAO.class, e.getMessage());
            // Any exception, including a failed Float.parseFloat, ends the read and returns the
            // days collected so far.
            return dailyAllPhysicalHistoryDatas;
        } finally {
            closeConnection(sqlDB);
        }

        return dailyAllPhysicalHistoryDatas;
    }

    /**
     * Marks every row with Synched 0, of every user and account, as synced, and returns how many
     * rows changed.
     */
    public synchronized int updateAllWeightDataToSynced() {
        final ContentValues values = new ContentValues();
        values.put("Synched", 1);
        int iRowsUpdated = doUpdateDB("WeightHistory", values, "Synched = ?", new String[]{"0"});

        return iRowsUpdated;
    }

    public synchronized int updateWeightData(WeightData weightData) {
        final ContentValues values = new ContentValues();
        values.put("Date", weightData.getDate());
        // Changing the date also resets Synched to 0, so the row is sent again on the next sync.
        // The update matches on WeightID together with the entry's UserID and AccountID pair. A
        // NULL AccountID, as the version 2 migration stored for user rows, is matched as empty.
        values.put("Synched", 0);

        // Returns 0 when no row matches, for instance when the entry's UserID/AccountID pair
        // differs from the stored one. An account entry needs a null getUserID to match the stored
        // empty UserID.
        int iRowsUpdated = doUpdateDB("WeightHistory", values, "WeightID = ? AND UserID = ? AND IFNULL(AccountID, '') = ?", new String[]{weightData.getLocalID(),
                (weightData.getUserID() != null) ? Integer.toString(weightData.getUserID()) : "",
                (weightData.getAccountID() != null) ? weightData.getAccountID() : ""});
        Logger.info(WeightDAO.class, " # rows updated: " + iRowsUpdated);
        return iRowsUpdated;
    }

    /**
     * Overrides BaseDAO's version with one that opens and closes its own connection. It returns
     * the row count from SQLiteDatabase.update, or 0 when the database is not open or a
     * SQLException is logged.
     */
    @Override
    public synchronized int doUpdateDB(String strTableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase myDB = null;
        int iNoOfRowUpdated = 0;
        try {
            myDB = openConnection();
            if (myDB != null && myDB.isOpen()) {
                iNoOfRowUpdated = myDB.update(strTableName, values, whereClause, whereArgs);
            }

        } catch (SQLException e) {
            String strMessage = e.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + strMessage);
        } finally {
            closeConnection(myDB);
        }

        return iNoOfRowUpdated;
    }

    /**
     * Maps the current cursor row to a WeightData by column name, so any query passed to
     * doSelectDB must return every column read here. A UserID stored as "" or the text "null"
     * becomes a null ID; anything else is parsed as an int. The BMI column goes to setMetabolism.
     */
    private WeightData cursorToWeightData(Cursor cursor) {
        WeightData newWeightData = new WeightData();

        newWeightData.setLocalID(cursor.getString(cursor.getColumnIndex("WeightID")));
        newWeightData.setUserID(cursor.getString(cursor.getColumnIndex("UserID")).equals("") || cursor.getString(cursor.getColumnIndex("UserID")).equals("null") ? null : Integer.parseInt(cursor.getString(cursor.getColumnIndex("UserID"))));
        newWeightData.setAccountID(cursor.getString(cursor.getColumnIndex("AccountID")));
        newWeightData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        newWeightData.setWeight(cursor.getFloat(cursor.getColumnIndex("Weight")));
        newWeightData.setWeightUnit(cursor.getString(cursor.getColumnIndex("WeightUnit")));
        newWeightData.setDisplayUnit(cursor.getString(cursor.getColumnIndex("DisplayUnit")));
        newWeightData.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
        newWeightData.setBoneMass(cursor.getFloat(cursor.getColumnIndex("BoneMass")));
        newWeightData.setBodyWater(cursor.getFloat(cursor.getColumnIndex("BodyWater")));
        newWeightData.setBodyFat(cursor.getFloat(cursor.getColumnIndex("BodyFat")));
        newWeightData.setMetabolism(cursor.getFloat(cursor.getColumnIndex("BMI")));
        newWeightData.setMuscleMass(cursor.getFloat(cursor.getColumnIndex("MuscleMass")));
        newWeightData.setCreatedAt(cursor.getString(cursor.getColumnIndex("CreatedAt")));
        newWeightData.setUpdatedAt(cursor.getString(cursor.getColumnIndex("UpdatedAt")));
        newWeightData.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));

        return newWeightData;
    }

    public void doDeleteDB() {

    }
}
