/*
 * Stores weight history in the AggPhysicalHistory SQLite table and rolls it up, with one row per
 * date for a time unit stored as its TimeUnit ordinal. Incoming weights go to
 * processConflictingAggPhysicalData, which looks up each date and unit and then inserts new rows
 * or updates existing ones. calculateAggPhysicalHistoryData and processAggPhysicalHistory store
 * daily rows first, then rebuild weekly and monthly averages from them with SQLite date grouping
 * and write those back through the same split. Readers fetch rows by date, by sync flag or as a
 * date-keyed map, and updateAllAggreagateDataToSynced marks pending rows as sent. Methods that
 * touch the database open a connection and close it in a finally block.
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
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Every public method synchronizes on the same DAO instance, and Java monitors are reentrant, so
 * one synchronized method here can call another, as the rollup methods do, without deadlocking. A
 * call from another thread waits until the whole chain has finished.
 */
public class AggPhysicalHistoryDAO extends BaseDAO
{
    /**
     * Reads every row whatever its time unit or sync flag and maps each through
     * cursorToPhysicalHistoryData. It returns null only when no open connection is obtained, and
     * the list built so far when an exception is caught.
     */
    public synchronized List<AggPhysicalHistory> getAllAggPhysicalHistoryData()
    {
        List<AggPhysicalHistory> physicalHistoryDataList = new ArrayList<AggPhysicalHistory>();

        try
        {
            SQLiteDatabase myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                String query = "SELECT * FROM AggPhysicalHistory";

                Cursor cursor = myConnection.rawQuery(query, null);

                cursor.moveToFirst();

                do
                {
                    AggPhysicalHistory aggPhysicalHistory = cursorToPhysicalHistoryData(cursor);
                    physicalHistoryDataList.add(aggPhysicalHistory);
                }
                while (cursor.moveToNext());

                cursor.close();

                return physicalHistoryDataList;
            }
        }
        catch (Exception e)
        {
            String message = e.getMessage();
            Logger.error(AggPhysicalHistoryDAO.class, "doSelectDB Exception: " + message);
            return physicalHistoryDataList;
        }
        finally
        {

            closeDatabase();
        }

        return null;
    }

    /**
     * Runs a caller-supplied SELECT whose columns must include those cursorToPhysicalHistoryData
     * reads by name, binding filter to its ? placeholders in order. Each row's synched value is
     * set to null, and forServer also clears the local ID. Only SQLException is caught, so other
     * runtime exceptions leave the method once the finally block has closed the database.
     */
    public synchronized List<AggPhysicalHistory> doSelectDB(String query, final String[] filter, boolean forServer)
    {
        List<AggPhysicalHistory> physicalHistoryDataList = new ArrayList<AggPhysicalHistory>();

        try
        {
            SQLiteDatabase myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                Cursor cursor = myConnection.rawQuery(query, filter);

                cursor.moveToFirst();

                // Checking isAfterLast before reading lets an empty result produce an empty list.
                while (!cursor.isAfterLast())
                {
                    AggPhysicalHistory logWeight = cursorToPhysicalHistoryData(cursor);
                    logWeight.setSynched(null);

                    if (forServer) logWeight.setLocalID(null);

                    physicalHistoryDataList.add(logWeight);
                    cursor.moveToNext();
                }
                cursor.close();

                return physicalHistoryDataList;
            }
        }
        catch (SQLException e)
        {
            String message = e.getMessage();
            Logger.error(AggWorkoutDAO.class, "Exception: " + message);
            return physicalHistoryDataList;
        }
        finally
        {
            closeDatabase();
        }

        return null;
    }

    /** Averages the non-zero weights of the given time unit, excluding the given date. */
    public synchronized float getPhysicalHistoryAverage(String date, TimeUnit timeUnit)
    {
        // NULLIF turns zero weights into NULL, which AVG skips, so stored weights of 70, 0 and 72
        // on other dates average to 71 rather than 47.33. The time unit is bound by ordinal, the
        // same form the inserts store.
        String selectQuery = "SELECT AVG(NULLIF(Weight,0)) FROM AggPhysicalHistory WHERE TimeUnit = ? AND Date != ?";

        String[] filter = {String.valueOf(timeUnit.ordinal()), date};

        // doSelectValueDB returns a boxed Float that is unboxed here; it is 0 when no row is read
        // or no connection opens.
        return doSelectValueDB(selectQuery, filter);
    }

    /**
     * Inserts each element as a new row without a WeightID value, all inside one non-exclusive
     * transaction, and returns the sum of doInsertDB's return values. The Synced column takes
     * whatever synched value the element carries, and a null time unit is stored as ordinal 0.
     */
    public synchronized int insertMultiplePhysicalHistoryData(List<AggPhysicalHistory> physicalHistoryDataList)
    {
        int totalInsert = physicalHistoryDataList.size();
        int rowInserted = 0;

        Logger.info(AggPhysicalHistoryDAO.class, "## insertMultiplePhysicalHistoryData: " + totalInsert);

        SQLiteDatabase myConnection = null;

        try
        {
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                // setTransactionSuccessful is called only after the loop, so an exception on any
                // element leaves it uncalled and endTransaction in the finally block rolls back
                // every insert of the batch.
                myConnection.beginTransactionNonExclusive();

                for (AggPhysicalHistory physicalHistoryData : physicalHistoryDataList)
                {
                    String historyDate = physicalHistoryData.getDate();
                    float aggWeight = physicalHistoryData.getWeight();

                    Logger.info(AggPhysicalHistoryDAO.class, "WeightHistory: ---- > " + historyDate + ", weight: " + aggWeight);

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("Weight", physicalHistoryData.getWeight());
                    contentValues.put("WeightUnit", physicalHistoryData.getWeightUnit());
                    contentValues.put("DisplayUnit", physicalHistoryData.getDisplayUnit());
                    contentValues.put("TimeUnit", physicalHistoryData.getTimeUnit() == null ? 0 : physicalHistoryData.getTimeUnit().ordinal());
                    contentValues.put("TimeZone", physicalHistoryData.getTimeZone());
                    contentValues.put("Date", physicalHistoryData.getDate());
                    contentValues.put("Synced", physicalHistoryData.getSynched());

                    long insertResult = doInsertDB(myConnection, "AggPhysicalHistory", contentValues);

                    // The compound assignment narrows the long result to int implicitly.
                    rowInserted += insertResult;
                }

                Logger.info(AggPhysicalHistoryDAO.class, "# AggPhysicalHistory Insert : " + rowInserted);

                // This empties the caller's list once every element has been written, so the
                // caller must not expect to reuse it; when an exception is thrown the clear is
                // never reached and the list keeps its elements.
                physicalHistoryDataList.clear();
                myConnection.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, "doSelectDB Exception: " + e.getMessage());
        }
        finally
        {
            if (myConnection != null)
            {
                if (myConnection.inTransaction())
                    myConnection.endTransaction();

                closeDatabase();
            }
        }

        return rowInserted;
    }

    /**
     * Unlike the overload above, this writes WeightID from each element's local ID and passes
     * SQLiteDatabase.CONFLICT_IGNORE. Under that mode SQLite skips a row that breaks a key or
     * unique constraint instead of failing the batch. Each element's synched flag is stamped 1 or
     * 0 from synced before its values are built.
     */
    public synchronized int insertMultiplePhysicalHistoryData(List<AggPhysicalHistory> physicalHistoryDataList, boolean synced)
    {
        int totalInsert = physicalHistoryDataList.size();
        int rowInserted = 0;

        Logger.info(AggPhysicalHistoryDAO.class, "## insertMultiplePhysicalHistoryData: " + totalInsert);

        SQLiteDatabase myConnection = null;

        try
        {
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                myConnection.beginTransactionNonExclusive();

                for (AggPhysicalHistory physicalHistoryData : physicalHistoryDataList)
                {
                    String historyDate = physicalHistoryData.getDate();

                    Logger.info(AggPhysicalHistoryDAO.class, "insertMultiplePhysicalHistoryData: ---- > " + historyDate);

                    // The flag is written into the element itself, so callers holding these
                    // objects see the stamped value even though the list is cleared afterwards.
                    physicalHistoryData.setSynched((synced) ? 1 : 0);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("WeightID", physicalHistoryData.getLocalID());
                    contentValues.put("Weight", physicalHistoryData.getWeight());
                    contentValues.put("WeightUnit", physicalHistoryData.getWeightUnit());
                    contentValues.put("DisplayUnit", physicalHistoryData.getDisplayUnit());
                    contentValues.put("TimeUnit", physicalHistoryData.getTimeUnit() == null ? 0 : physicalHistoryData.getTimeUnit().ordinal());
                    contentValues.put("TimeZone", physicalHistoryData.getTimeZone());
                    contentValues.put("Date", physicalHistoryData.getDate());
                    contentValues.put("Synced", physicalHistoryData.getSynched());

                    long insertResult = doInsertDBWithConflict(myConnection, "AggPhysicalHistory", contentValues, SQLiteDatabase.CONFLICT_IGNORE);

                    rowInserted += insertResult;
                }

                Logger.info(AggPhysicalHistoryDAO.class, "# AggPhysicalHistory Insert : " + rowInserted);

                physicalHistoryDataList.clear();
                myConnection.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, "doInsertDB Exception: " + e.getMessage());
        }
        finally
        {
            if (myConnection != null)
            {
                if (myConnection.inTransaction())
                    myConnection.endTransaction();

                closeDatabase();
            }
        }

        return rowInserted;
    }

    /**
     * Sets Synced to 1 on every row where it is 0 in a single UPDATE. It returns the number of
     * affected rows, or 0 when the update cannot run.
     */
    public synchronized int updateAllAggreagateDataToSynced()
    {
        String where = "Synced = ?";
        String[] arguments = {"0"};

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("Synced", 1);

        return updatePhysicalHistoryData(contentvalues, where, arguments);
    }

    /**
     * Wraps SQLiteDatabase.update for this table: the ? placeholders in where are filled from
     * arguments in order. An exception is logged and reported as 0 rows, as is a missing
     * connection.
     */
    public synchronized int updatePhysicalHistoryData(ContentValues values, String where, String[] arguments)
    {
        SQLiteDatabase myConnection = null;

        try
        {
            myConnection = openConnection();
            if (myConnection != null && myConnection.isOpen())
                return myConnection.update("AggPhysicalHistory", values, where, arguments);
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistory.class, e.getMessage());
        }
        finally
        {
            closeConnection(myConnection);
        }

        return 0;
    }

    /**
     * Rewrites existing rows matched by Date and TimeUnit ordinal, not by WeightID, so the local
     * ID copied in by processConflictingAggPhysicalData does not pick the row. If several rows
     * share that date and unit, all of them take the new values. The TimeUnit and TimeZone columns
     * are left as stored.
     */
    public synchronized int updatePhysicalHistoryData(List<AggPhysicalHistory> physicalHistoryDataList)
    {
        SQLiteDatabase myConnection = null;
        int affectedRows = 0;
        try
        {
            myConnection = openConnection();
            if (myConnection != null && myConnection.isOpen())
            {
                myConnection.beginTransactionNonExclusive();

                for (AggPhysicalHistory physicalHistoryData : physicalHistoryDataList)
                {
                    String date = physicalHistoryData.getDate();
                    // String.valueOf gives the enum's toString text, or "null", for the log line
                    // only; the WHERE arguments below use the ordinal.
                    String timeUnit = String.valueOf(physicalHistoryData.getTimeUnit());
                    float weight = physicalHistoryData.getWeight();

                    Logger.info(AggPhysicalHistoryDAO.class, "AggPhysical Date updated: " + date + ", " + timeUnit + ", " + weight);

                    ContentValues values = new ContentValues();

                    // A null time unit makes the ordinal call in the WHERE arguments throw, which
                    // skips setTransactionSuccessful so that every update in the batch is rolled
                    // back.
                    values.put("Weight", physicalHistoryData.getWeight());
                    values.put("DisplayUnit", physicalHistoryData.getDisplayUnit());
                    values.put("WeightUnit", physicalHistoryData.getWeightUnit());
                    values.put("Date", physicalHistoryData.getDate());
                    values.put("Synced", physicalHistoryData.getSynched());

                    // updating row
                    int row = myConnection.update("AggPhysicalHistory", values,
                                                  "Date= ? AND TimeUnit=? ",
                                                  new String[]{physicalHistoryData.getDate(), Integer.toString(physicalHistoryData.getTimeUnit().ordinal())});

                    // update returns how many rows matched, so a list entry with no stored
                    // counterpart adds 0 and inserts nothing.
                    affectedRows += row;
                }

                Logger.info(AggPhysicalHistoryDAO.class, "AggPhysicalHistory row : " + affectedRows);
                myConnection.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
        }
        finally
        {

            if (myConnection != null)
            {
                if (myConnection.inTransaction())
                    myConnection.endTransaction();

                closeDatabase();
            }
        }

        return affectedRows;
    }

    /**
     * Averages daily rows (TimeUnit ordinal 0) dated between startDate and endDate into one row
     * per week, labelled with that week's Sunday. Each result is returned as a Week row with
     * synched 0 and the given time zone. WeightUnit and DisplayUnit come from an arbitrary row of
     * each group, because SQLite lets bare columns sit beside an aggregate.
     */
    public synchronized List<AggPhysicalHistory> getAllWeeklyPhysicalHistoryData(String timezone, String startDate, String endDate)
    {
        List<AggPhysicalHistory> physicalHistoryDataList = new ArrayList<AggPhysicalHistory>();
        SQLiteDatabase myConnection = null;
        try
        {
            String[] selectArgs = {startDate, endDate};
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                // 'weekday 6' moves forward to the next Saturday, or stays put on a Saturday, and
                // '-6 days' then steps back to that week's Sunday. A Wednesday goes +3 to Saturday
                // and then -6, landing 3 days earlier; a Sunday goes +6 and then -6 and stays
                // where it was. BETWEEN compares the dates as text, which sorts correctly for
                // yyyy-MM-dd, and it includes both bounds.
                String selectQuery =
                        "SELECT DATE(Date, 'weekday 6' , '-6 days') AS theDate, AVG(NULLIF(Weight,0))"
                                + " AS WeightTotal, " +
                                "WeightUnit, DisplayUnit FROM AggPhysicalHistory"
                                + " WHERE TimeUnit = 0 AND Date BETWEEN ? AND ?" + " GROUP BY theDate " +
                                "ORDER BY " +
                                "Date ASC";

                Cursor cursor = myConnection.rawQuery(selectQuery, selectArgs);

                cursor.moveToFirst();

                do
                {
                    AggPhysicalHistory physicalHistoryTotal = new AggPhysicalHistory();

                    // WeightTotal is read as text and parsed, and AVG gives NULL for a group whose
                    // weights were all zero.
                    physicalHistoryTotal.setWeight(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("WeightTotal"))));
                    physicalHistoryTotal.setDate(cursor.getString(cursor.getColumnIndexOrThrow("theDate")));
                    physicalHistoryTotal.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("WeightUnit")));
                    physicalHistoryTotal.setDisplayUnit(cursor.getString(cursor.getColumnIndexOrThrow("DisplayUnit")));

                    physicalHistoryTotal.setTimeUnit(TimeUnit.Week);
                    physicalHistoryTotal.setTimeZone(timezone);
                    physicalHistoryTotal.setSynched(0);
                    physicalHistoryDataList.add(physicalHistoryTotal);
                }
                while (cursor.moveToNext());

                cursor.close();

                return physicalHistoryDataList;
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
            return physicalHistoryDataList;
        }
        finally
        {
            closeConnection(myConnection);
        }

        return null;
    }

    /**
     * Runs the same weekly averaging query and mapping as getAllWeeklyPhysicalHistoryData.
     * calculateAggPhysicalHistoryData calls this one and processAggPhysicalHistory calls the
     * other.
     */
    public synchronized List<AggPhysicalHistory> getWeeklyNewData(String timezone, String startDate, String endDate)
    {
        List<AggPhysicalHistory> physicalHistoryDataList = new ArrayList<AggPhysicalHistory>();
        SQLiteDatabase myConnection = null;
        try
        {
            String[] selectArgs = {startDate, endDate};
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                String selectQuery =
                        "SELECT DATE(Date, 'weekday 6' , '-6 days') AS theDate, AVG(NULLIF(Weight,0))"
                                + " AS WeightTotal, " +
                                "WeightUnit, DisplayUnit FROM AggPhysicalHistory"
                                + " WHERE TimeUnit = 0 AND Date BETWEEN ? AND ?" + " GROUP BY theDate " +
                                "ORDER BY " +
                                "Date ASC";

                Cursor cursor = myConnection.rawQuery(selectQuery, selectArgs);

                cursor.moveToFirst();

                do
                {
                    AggPhysicalHistory physicalHistoryTotal = new AggPhysicalHistory();

                    physicalHistoryTotal.setWeight(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("WeightTotal"))));
                    physicalHistoryTotal.setDate(cursor.getString(cursor.getColumnIndexOrThrow("theDate")));
                    physicalHistoryTotal.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("WeightUnit")));
                    physicalHistoryTotal.setDisplayUnit(cursor.getString(cursor.getColumnIndexOrThrow("DisplayUnit")));

                    physicalHistoryTotal.setTimeUnit(TimeUnit.Week);
                    physicalHistoryTotal.setTimeZone(timezone);
                    physicalHistoryTotal.setSynched(0);
                    physicalHistoryDataList.add(physicalHistoryTotal);
                }
                while (cursor.moveToNext());

                cursor.close();

                return physicalHistoryDataList;
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
            return physicalHistoryDataList;
        }
        finally
        {
            closeConnection(myConnection);
        }

        return null;
    }

    /**
     * Groups daily rows between the bounds by DATE(Date, 'start of month'), so every day of a
     * month maps to its 1st. It returns one Month row per month, holding the average of that
     * month's non-zero weights. Unlike the weekly readers, this reads WeightTotal with getFloat
     * instead of parsing it from text.
     */
    public synchronized List<AggPhysicalHistory> getAllMonthlyAggphysicalHistoryDAta(String timezone, String startDate, String endDate)
    {
        List<AggPhysicalHistory> physicalHistoryDataList = new ArrayList<AggPhysicalHistory>();
        SQLiteDatabase myConnection = null;
        try
        {
            String[] selectArgs = {startDate, endDate};
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                String selectQuery = "SELECT DATE(Date, 'start of month') AS theDate, AVG(NULLIF(Weight,0))"
                        + " AS WeightTotal, " +
                        "WeightUnit, DisplayUnit FROM AggPhysicalHistory WHERE " +
                        "TimeUnit = 0 AND Date BETWEEN ? AND ?" + " GROUP BY theDate " + "ORDER BY " +
                        "Date" +
                        " ASC";

                Cursor cursor = myConnection.rawQuery(selectQuery, selectArgs);

                cursor.moveToFirst();

                do
                {
                    AggPhysicalHistory physicalHistoryTotal = new AggPhysicalHistory();

                    physicalHistoryTotal.setWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("WeightTotal")));
                    physicalHistoryTotal.setDate(cursor.getString(cursor.getColumnIndexOrThrow("theDate")));
                    physicalHistoryTotal.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("WeightUnit")));
                    physicalHistoryTotal.setDisplayUnit(cursor.getString(cursor.getColumnIndexOrThrow("DisplayUnit")));
                    physicalHistoryTotal.setTimeUnit(TimeUnit.Month);
                    physicalHistoryTotal.setTimeZone(timezone);
                    physicalHistoryTotal.setSynched(0);
                    physicalHistoryDataList.add(physicalHistoryTotal);

                }
                while (cursor.moveToNext());

                cursor.close();

                return physicalHistoryDataList;
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
            return physicalHistoryDataList;
        }
        finally
        {
            closeConnection(myConnection);
        }
        return null;
    }

    /**
     * Same monthly query and mapping as getAllMonthlyAggphysicalHistoryDAta;
     * calculateAggPhysicalHistoryData is the caller of this one.
     */
    public synchronized List<AggPhysicalHistory> getMonthlyHistoryNewData(String timezone, String startDate, String endDate)
    {
        List<AggPhysicalHistory> physicalHistoryDataList = new ArrayList<AggPhysicalHistory>();
        SQLiteDatabase myConnection = null;
        try
        {
            String[] selectArgs = {startDate, endDate};
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                String selectQuery = "SELECT DATE(Date, 'start of month') AS theDate, AVG(NULLIF(Weight,0))"
                        + " AS WeightTotal, " +
                        "WeightUnit, DisplayUnit FROM AggPhysicalHistory WHERE " +
                        "TimeUnit = 0 AND Date BETWEEN ? AND ?" + " GROUP BY theDate " +
                        "ORDER BY " +
                        "Date" +
                        " ASC";

                Cursor cursor = myConnection.rawQuery(selectQuery, selectArgs);

                cursor.moveToFirst();

                do
                {
                    AggPhysicalHistory physicalHistoryTotal = new AggPhysicalHistory();

                    physicalHistoryTotal.setWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("WeightTotal")));
                    physicalHistoryTotal.setDate(cursor.getString(cursor.getColumnIndexOrThrow("theDate")));
                    physicalHistoryTotal.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("WeightUnit")));
                    physicalHistoryTotal.setDisplayUnit(cursor.getString(cursor.getColumnIndexOrThrow("DisplayUnit")));
                    physicalHistoryTotal.setTimeUnit(TimeUnit.Month);
                    physicalHistoryTotal.setTimeZone(timezone);
                    physicalHistoryTotal.setSynched(0);
                    physicalHistoryDataList.add(physicalHistoryTotal);

                }
                while (cursor.moveToNext());

                cursor.close();

                return physicalHistoryDataList;
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
            return physicalHistoryDataList;
        }
        finally
        {
            closeConnection(myConnection);
        }
        return null;
    }

    /**
     * Matches the time unit and the date string exactly and returns the first matching row, or
     * null. processConflictingAggPhysicalData relies on this lookup to choose between update and
     * insert. The date must be in the same text form as the stored one, since = compares strings.
     */
    public synchronized AggPhysicalHistory getAggPhysicalHistoryDataByDate(TimeUnit timeUnit, String date)
    {
        String query = "SELECT * FROM AggPhysicalHistory Where TimeUnit = ? AND Date = ?";
        String[] filter = {String.valueOf(timeUnit.ordinal()), date};
        List<AggPhysicalHistory> physicalHistoryDataList = doSelectDB(query, filter, false);

        if (physicalHistoryDataList != null && physicalHistoryDataList.size() > 0)
            return physicalHistoryDataList.get(0);

        return null;
    }

    /**
     * Picks the latest row of the time unit dated on or before date, or null if none exists.
     * Comparing strings is enough here because yyyy-MM-dd text sorts in date order.
     */
    public synchronized AggPhysicalHistory getCurrentAggPhysicalHistoryDataByDate(TimeUnit timeUnit, String date)
    {
        String query = "SELECT * FROM AggPhysicalHistory Where TimeUnit = ? AND Date" +
                " <= ? ORDER BY Date DESC LIMIT 1";

        String[] filter = {String.valueOf(timeUnit.ordinal()), date};

        List<AggPhysicalHistory> physicalHistoryDataList = doSelectDB(query, filter, false);

        if (physicalHistoryDataList != null && physicalHistoryDataList.size() > 0)
            return physicalHistoryDataList.get(0);

        return null;
    }

    /**
     * Stores the given rows, then recomputes and stores the weekly and monthly averages that span
     * them. It returns the weekly rows followed by the monthly rows, or an empty list for null or
     * empty input. The range starts at the last element's week and ends at the first element's, so
     * it covers the input only when the list runs newest first.
     */
    public synchronized List<AggPhysicalHistory> processAggPhysicalHistory(List<AggPhysicalHistory> aggPhysicalHistoryList)
    {
        List<AggPhysicalHistory> combinedPhysicalHistoryData = new ArrayList<AggPhysicalHistory>();

        if (aggPhysicalHistoryList != null && aggPhysicalHistoryList.size() > 0)
        {
            // Passing 0 as synching flags these rows as not yet synced, so
            // getSyncAggPhysicalHistory will return them.
            processConflictingAggPhysicalData(aggPhysicalHistoryList, 0);

            // Start of the week of the last record
            Calendar todayCalc = Calendar.getInstance();
            todayCalc.setTime(GeneralUtil.getParsedDate(aggPhysicalHistoryList.get(aggPhysicalHistoryList.size() -1).getDate(), "yyyy-MM-dd"));
            todayCalc.setFirstDayOfWeek(Calendar.SUNDAY);
            // With SUNDAY as the first day (1), a Wednesday (4) is shifted by 1 - 4 = -3 days and
            // a Sunday by 0, landing on the week's Sunday.
            todayCalc.add(Calendar.DAY_OF_WEEK, todayCalc.getFirstDayOfWeek() - todayCalc.get(Calendar.DAY_OF_WEEK));

            /* NOTE:
            The '-6 days' modifier in the weekly query makes SQLite weeks begin on Sunday.
             */
            String currentWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayCalc.getTimeInMillis()), "yyyy-MM-dd");

            // End of the week of the first record
            Calendar firstRecord = (Calendar) todayCalc.clone();
            // The clone keeps SUNDAY as the first day of the week. Its date is replaced by the
            // first element's, moved back to that week's Sunday and then forward 6 days to its
            // Saturday.
            firstRecord.setTime(GeneralUtil.getParsedDate(aggPhysicalHistoryList.get(0).getDate(), "yyyy-MM-dd"));
            firstRecord.add(Calendar.DAY_OF_WEEK, firstRecord.getFirstDayOfWeek() - firstRecord.get(Calendar.DAY_OF_WEEK));
            firstRecord.add(Calendar.DATE, 6);
            String startWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(firstRecord.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggPhysicalHistoryDAO.class, "DBQUERY", "Query weekly date: " + currentWeekDate + ", " + startWeekDate);

            // Passed as start and end: the Sunday of the last element's week and the Saturday of
            // the first element's week. The weekly rows join the result before they are stored,
            // and storing them sets their synched to 0 and, for rows already present, their local
            // ID on those same objects.
            List<AggPhysicalHistory> summaryData = getAllWeeklyPhysicalHistoryData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), currentWeekDate, startWeekDate);

            combinedPhysicalHistoryData.addAll(summaryData);
            processConflictingAggPhysicalData(summaryData, 0);

            // Monthly range: first day of the month to the last day of the month
            firstRecord.set(Calendar.DATE, firstRecord.getActualMaximum(Calendar.DATE));
            // The date is formatted with the day fixed at 01, keeping only its year and month.
            currentWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayCalc.getTimeInMillis()), "yyyy-MM-01");
            startWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(firstRecord.getTimeInMillis()), "yyyy-MM-dd");

            GeneralUtil.log(AggPhysicalHistoryDAO.class, "DBQUERY", "Query date: " + currentWeekDate + ", " + startWeekDate);

            // The monthly rows are written back before being appended, so the returned monthly
            // entries already carry synched 0 and any existing local ID.
            List<AggPhysicalHistory> newSummaryData = getAllMonthlyAggphysicalHistoryDAta(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), currentWeekDate, startWeekDate);
            processConflictingAggPhysicalData(newSummaryData, 0);

            combinedPhysicalHistoryData.addAll(newSummaryData);
        }

        return combinedPhysicalHistoryData;
    }

    /**
     * Splits the list into rows to insert and rows to update by looking up each element's time
     * unit and date. It stamps every element's synched flag with synching and copies an existing
     * row's local ID onto its match. All lookups finish before any write, so two new elements with
     * the same date and unit both go to the insert list and become two rows. Inserts run before
     * updates, each in its own transaction, so a failure in one batch does not undo the other.
     */
    public synchronized void processConflictingAggPhysicalData(List<AggPhysicalHistory> aggPhysicalHistoryList, int synching)
    {
        int totalAggRecord = aggPhysicalHistoryList.size();
        Logger.info(AggPhysicalHistoryDAO.class, "#myLog processConflictingAggPhysicalData size: " + totalAggRecord);

        List<AggPhysicalHistory> insertDataList = new ArrayList<AggPhysicalHistory>();
        List<AggPhysicalHistory> updateDataList = new ArrayList<AggPhysicalHistory>();

        if (aggPhysicalHistoryList != null && aggPhysicalHistoryList.size() > 0)
        {
            for (AggPhysicalHistory physicalHistory : aggPhysicalHistoryList)
            {
                // Each lookup opens and closes its own connection through doSelectDB, so a list of
                // n elements costs n queries before any write happens.
                AggPhysicalHistory existingHistory = getAggPhysicalHistoryDataByDate(physicalHistory.getTimeUnit(), physicalHistory.getDate());

                physicalHistory.setSynched(synching);

                if (existingHistory != null)
                {
                    physicalHistory.setLocalID(existingHistory.getLocalID());
                    updateDataList.add(physicalHistory);
                }
                else
                {
                    insertDataList.add(physicalHistory);
                }
            }

            if (insertDataList.size() > 0)
            {
                // This overload inserts without WeightID and clears insertDataList, which is
                // local, so the caller's list keeps its elements.
                int rowInserted = insertMultiplePhysicalHistoryData(insertDataList);
                Logger.info(AggPhysicalHistoryDAO.class, "# insert processConflictingAggPhysicalData: " + rowInserted);
            }

            if (updateDataList.size() > 0)
            {
                updatePhysicalHistoryData(updateDataList);
            }
        }
    }

    /**
     * Returns the rows whose Synced is 0. doSelectDB's forServer path strips their local IDs and
     * sets synched to null. updateAllAggreagateDataToSynced later flips these rows to 1.
     */
    public synchronized List<AggPhysicalHistory> getSyncAggPhysicalHistory()
    {
        String query = "SELECT * FROM AggPhysicalHistory WHERE Synced = '0'";

        return doSelectDB(query, null, true);
    }

    /**
     * Returns a list holding at most one row: the one with the greatest Date text across all time
     * units, not the most recently inserted. Its local ID is cleared because forServer is true.
     */
    public synchronized List<AggPhysicalHistory> getLastAddedAggPhysicalHistory()
    {
        String query = "SELECT * FROM AggPhysicalHistory ORDER BY Date DESC LIMIT 1";

        return doSelectDB(query, null, true);
    }

    /**
     * Finds the latest daily (TimeUnit 0) date earlier than currentDate and returns it as stored.
     * It returns null when nothing qualifies or an exception is caught. Datetime(?) expands the
     * argument to 'yyyy-MM-dd HH:MM:SS', and a stored 'yyyy-MM-dd' string is a prefix of that
     * text, so it compares smaller. A row on the same day as a midnight currentDate therefore
     * still counts as earlier.
     */
    public synchronized String getAggPhysicalHistoryDateByDate(String currentDate)
    {
        String lastWeightDate = null;
        String selectQuery = "SELECT Date FROM 'AggPhysicalHistory" +
                "' Where Date  < Datetime(?) AND TimeUnit = 0 Order By " +
                "Date" +
                " DESC Limit 1";
        String[] selectArgs = {currentDate};

        SQLiteDatabase myConnection = null;

        try
        {
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                Cursor cursor = myConnection.rawQuery(selectQuery, selectArgs);

                cursor.moveToFirst();

                // LIMIT 1 allows at most one row, so lastWeightDate ends up holding that row's
                // Date.
                do
                {
                    lastWeightDate = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
                    Logger.info(AggPhysicalHistoryDAO.class, "getAggPhysicalHistoryData: date: " + currentDate + ", weight: " + lastWeightDate);
                }
                while (cursor.moveToNext());

                cursor.close();
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
        }
        finally
        {
            closeDatabase();
        }

        return lastWeightDate;
    }

    /**
     * Returns the stored weight per date for the given time unit between startDate and endDate.
     */
    public synchronized HashMap<String, Float> getAggPhysicalHistoryData(String startDate, String endDate, TimeUnit timeUnit)
    {
        // Keys are the stored Date strings. A HashMap keeps no order, so the ORDER BY does not
        // carry into the result, and when two rows share a date only one value survives. Zero
        // weights are kept as 0, unlike in the averaging queries. It returns null when no
        // connection opens and the entries so far when an exception is caught.
        HashMap<String, Float> combineHashMap = new HashMap<>();
        String[] selectArgs = {String.valueOf(timeUnit.ordinal()), startDate, endDate};
        String selectQuery = "SELECT Date, Weight FROM AggPhysicalHistory" +
                " WHERE TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC";

        SQLiteDatabase myConnection = null;

        try
        {
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                Cursor cursor = myConnection.rawQuery(selectQuery, selectArgs);

                cursor.moveToFirst();

                do
                {
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        String date = cursor.getString(0);
                        float weight = cursor.getFloat(1);
                        Logger.debug(AggPhysicalHistoryDAO.class, "getAggPhysicalHistoryData: date: " + date + ", weight: " + weight);
                        combineHashMap.put(date, weight);
                    }
                }
                while (cursor.moveToNext());

                cursor.close();

                return combineHashMap;
            }
        }
        catch (Exception e)
        {
            Logger.error(AggPhysicalHistoryDAO.class, e.getMessage());
            return combineHashMap;
        }
        finally
        {
            closeDatabase();
        }

        return null;
    }

    /**
     * weightData.date is expected to start with a yyyy-MM-dd date.
     * @param weightDataList
     */
    public synchronized void calculateAggPhysicalHistoryData(List<WeightData> weightDataList)
    {
        // A null or empty list returns before any database work.
        if (weightDataList == null || (weightDataList.size() == 0))
            return;

        List<AggPhysicalHistory> aggPhysicalHistoryList = new ArrayList<AggPhysicalHistory>();

        for (WeightData weight : weightDataList)
        {
            AggPhysicalHistory physicalHistory = new AggPhysicalHistory();
            physicalHistory.setWeight(weight.getWeight());
            // Keeps only the first 10 characters, the yyyy-MM-dd part, so a timestamp carrying a
            // time after the date becomes a daily key. A string shorter than 10 characters throws
            // StringIndexOutOfBoundsException.
            physicalHistory.setDate(weight.getDate().substring(0, 10));
            physicalHistory.setDisplayUnit(weight.getDisplayUnit());
            physicalHistory.setWeightUnit(weight.getWeightUnit());
            // Every row gets the cached user's current time zone, not one taken from the weight
            // entry itself.
            physicalHistory.setTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
            physicalHistory.setTimeUnit(TimeUnit.Day);

            aggPhysicalHistoryList.add(physicalHistory);
        }

        // The daily rows are stored first so that the weekly and monthly queries below average
        // over them.
        processConflictingAggPhysicalData(aggPhysicalHistoryList, 0);

        // Start of the week of the last record
        Calendar todayCalc = Calendar.getInstance();
        todayCalc.setTime(GeneralUtil.getParsedDate(aggPhysicalHistoryList.get(aggPhysicalHistoryList.size() -1).getDate(), "yyyy-MM-dd"));
        todayCalc.setFirstDayOfWeek(Calendar.SUNDAY);
        todayCalc.add(Calendar.DAY_OF_WEEK, todayCalc.getFirstDayOfWeek() - todayCalc.get(Calendar.DAY_OF_WEEK));

        /* NOTE:
        The '-6 days' modifier in the weekly query makes SQLite weeks begin on Sunday.
         */
        String currentWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayCalc.getTimeInMillis()), "yyyy-MM-dd");

        // End of the week of the first record
        Calendar firstRecord = (Calendar) todayCalc.clone();
        firstRecord.setTime(GeneralUtil.getParsedDate(aggPhysicalHistoryList.get(0).getDate(), "yyyy-MM-dd"));
        firstRecord.add(Calendar.DAY_OF_WEEK, firstRecord.getFirstDayOfWeek() - firstRecord.get(Calendar.DAY_OF_WEEK));
        firstRecord.add(Calendar.DATE, 6);
        String startWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(firstRecord.getTimeInMillis()), "yyyy-MM-dd");

        // The week bounds are the same as in processAggPhysicalHistory: the Sunday of the last
        // element's week to the Saturday of the first element's week.
        List<AggPhysicalHistory> summaryData = getWeeklyNewData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), currentWeekDate, startWeekDate);

        processConflictingAggPhysicalData(summaryData, 0);

        // Unlike processAggPhysicalHistory, the monthly end bound is the 1st of the month after
        // the first element's week Saturday: one month is added, then the date is formatted with
        // day 01. BETWEEN includes its end, so daily rows dated on that 1st also match and are
        // averaged into a row for that next month.
        firstRecord.add(Calendar.MONTH, 1);

        // set day of mont always 1.
        currentWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayCalc.getTimeInMillis()), "yyyy-MM-01");
        startWeekDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(firstRecord.getTimeInMillis()), "yyyy-MM-01");

        GeneralUtil.log(AggPhysicalHistoryDAO.class, "DBQUERY", "Query date: " + currentWeekDate + ", " + startWeekDate);

        List<AggPhysicalHistory> newSummaryData = getMonthlyHistoryNewData(IxsanexCache.getInstance().getIxsanexUser().getTimeZone(), currentWeekDate, startWeekDate);
        // The recomputed weekly and monthly summaries are stored here but not returned, unlike in
        // processAggPhysicalHistory.
        processConflictingAggPhysicalData(newSummaryData, 0);
    }

    /**
     * Maps a full table row by column name, so any query feeding it must select WeightID, Weight,
     * WeightUnit, DisplayUnit, TimeUnit, TimeZone and Date. Synced is not read. The stored
     * TimeUnit integer is turned back into the enum by position, so reordering the TimeUnit
     * constants changes the meaning of existing rows, and an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    private AggPhysicalHistory cursorToPhysicalHistoryData(Cursor cursor)
    {
        AggPhysicalHistory physicalHistoryData = new AggPhysicalHistory();

        physicalHistoryData.setLocalID(cursor.getString(cursor.getColumnIndexOrThrow("WeightID")));
        physicalHistoryData.setWeight(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Weight"))));
        physicalHistoryData.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("WeightUnit")));
        physicalHistoryData.setDisplayUnit(cursor.getString(cursor.getColumnIndexOrThrow("DisplayUnit")));
        physicalHistoryData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndexOrThrow("TimeUnit"))]);
        physicalHistoryData.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("TimeZone")));
        physicalHistoryData.setDate(cursor.getString(cursor.getColumnIndexOrThrow("Date")));

        return physicalHistoryData;
    }

    /** Returns the first column of the first row of the query as a float, or 0. */
    public synchronized Float doSelectValueDB(String query, final String[] filter)
    {
        float resultValue = 0F;
        SQLiteDatabase myConnection = null;


        try
        {
            // Only SQLException is caught below, so other runtime exceptions reach the caller
            // after the finally block closes the connection.
            myConnection = openConnection();

            if (myConnection != null && myConnection.isOpen())
            {
                Cursor cursor = myConnection.rawQuery(query, filter);

                // An empty result makes moveToFirst return false and leaves the 0 default in
                // place.
                if (cursor.moveToFirst())
                    resultValue =  cursor.getFloat(0);

                cursor.close();
            }
        }
        catch (SQLException e)
        {
            String message = e.getMessage();

            Logger.error(AggPhysicalHistoryDAO.class, "Exception: " + message);
        }
        finally
        {
            closeConnection(myConnection);
        }

        return resultValue;
    }
}
