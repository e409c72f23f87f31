/*
 * Stores and reads per-workout filtered heart-rate records in the SQLite table FilteredHR. Each
 * row holds one workout's sample list as a JSON string, six zone durations, the maximum heart
 * rate, the user's maximum, a product code and a Synced flag (0 not yet synced, 1 synced). Writers
 * either batch rows in one transaction, update by WorkoutID, or insert a single unsynced row;
 * processConflictFilterHrData chooses between batch insert and batch update per record by first
 * calling checkWorkoutID. Readers query by WorkoutID, and getSyncFilterHRData turns every Synced =
 * 0 row back into a FilteredHR through parseFilterHR. Each method that touches the database opens
 * a connection with openConnection, directly or through doUpdateDB, and closes it in a finally
 * block.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.tracker.FilteredHR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All public methods are synchronized on the DAO instance, so calls through one instance run one
 * at a time; one method may call another on the same instance because Java monitors are reentrant.
 */
public class FilteredHRDAO extends BaseDAO {
    private static final String TAG = FilteredHRDAO.class.getSimpleName();

    private HeartRateDAO heartRateDAO = new HeartRateDAO();

    /**
     * Inserts every record with Synced = 1 inside one transaction and returns the sum of what
     * doInsertDB reports for each row. The list must not be null, since its size is read before
     * the try block. Any exception during the loop is logged and skips setTransactionSuccessful,
     * so endTransaction rolls back every row of the batch.
     */
    public synchronized int insertMultipleHeartRateData(List<FilteredHR> filterHRs) {

        SQLiteDatabase db = null;
        int id = 0;
        Logger.info(FilteredHRDAO.class, "insertMultipleHeartRateData: #insert filter hr: " + filterHRs.size());
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {

                // One transaction for the whole list makes the rows commit together rather than
                // one by one.
                db.beginTransactionNonExclusive();

                //loop the list add at the end will set the transaction successful
                for (FilteredHR filteredHR : filterHRs) {

                    ContentValues newLogs = new ContentValues();

                    newLogs.put("WorkoutID", filteredHR.getWorkoutID());
                    // The sample list is stored as a JSON array string, for example the list
                    // "72","75" becomes ["72","75"]; parseFilterHR reads it back as a String
                    // array.
                    newLogs.put("HeartRate", new Gson().toJson(filteredHR.getHeartRate()));
                    newLogs.put("RelaxDuration", filteredHR.getRelaxDuration());
                    newLogs.put("WarmUpDuration", filteredHR.getWarmUpDuration());
                    newLogs.put("FatBurnDuration", filteredHR.getFatBurnDuration());
                    newLogs.put("CardioDuration", filteredHR.getCardioDuration());
                    newLogs.put("IntenseDuration", filteredHR.getIntenseDuration());
                    newLogs.put("MaxDuration", filteredHR.getMaxDuration());
                    newLogs.put("MaxHeartRate", filteredHR.getMaxHR());
                    newLogs.put("userMaxHR", filteredHR.getUserMaxHR());
                    // Marking the rows as synced keeps them out of getSyncFilterHRData.
                    newLogs.put("Synced", 1);
                    newLogs.put("productCode", filteredHR.getProductCode());

                    id = id + doInsertDB(db, "FilteredHR", newLogs);
                }

                Logger.info(FilteredHRDAO.class, "insertMultipleHeartRateData: #insert filter hr num of record inserted: " + id);

                // Reached only when every insert ran without throwing; endTransaction commits only
                // if this flag was set.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Logger.error(FilteredHRDAO.class, "doSelectDB Exception: " + message);
        } finally {
            if (db != null) {
                // The transaction is ended only if one began, because openConnection may have
                // failed or returned a closed database before beginTransactionNonExclusive ran.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return id;
    }

    /**
     * Same batch insert as the single-argument version, but the Synced value comes from the
     * caller; processConflictFilterHrData passes 0 so the new rows count as unsynced. A null
     * synced stores NULL, which the Synced = '0' query in getSyncFilterHRData does not match.
     */
    public synchronized int insertMultipleHeartRateData(List<FilteredHR> filterHRs, Integer synced) {

        SQLiteDatabase db = null;
        int id = 0;
        Logger.info(FilteredHRDAO.class, "insertMultipleHeartRateData: #insert filter hr: " + filterHRs.size());
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {

                db.beginTransactionNonExclusive();

                //loop the list add at the end will set the transaction successful
                for (FilteredHR filteredHR : filterHRs) {

                    ContentValues newLogs = new ContentValues();

                    newLogs.put("WorkoutID", filteredHR.getWorkoutID());
                    newLogs.put("HeartRate", new Gson().toJson(filteredHR.getHeartRate()));
                    newLogs.put("RelaxDuration", filteredHR.getRelaxDuration());
                    newLogs.put("WarmUpDuration", filteredHR.getWarmUpDuration());
                    newLogs.put("FatBurnDuration", filteredHR.getFatBurnDuration());
                    newLogs.put("CardioDuration", filteredHR.getCardioDuration());
                    newLogs.put("IntenseDuration", filteredHR.getIntenseDuration());
                    newLogs.put("MaxDuration", filteredHR.getMaxDuration());
                    newLogs.put("MaxHeartRate", filteredHR.getMaxHR());
                    newLogs.put("userMaxHR", filteredHR.getUserMaxHR());
                    newLogs.put("Synced", synced);
                    newLogs.put("productCode", filteredHR.getProductCode());

                    id = id + doInsertDB(db, "FilteredHR", newLogs);
                }

                Logger.info(FilteredHRDAO.class, "insertMultipleHeartRateData: #insert filter hr num of record inserted: " + id);

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Logger.error(FilteredHRDAO.class, "doSelectDB Exception: " + message);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return id;
    }

    /**
     * Rewrites every column of the rows whose WorkoutID matches each record, sets Synced = 1, and
     * returns the total number of rows changed. For three records that each match one row the
     * result is 3; a record with no matching row adds 0. Only SQLException is caught; other
     * exceptions still roll back and close the connection through finally, then propagate.
     */
    public synchronized int updateMultipleHeartRateData(List<FilteredHR> filterHRs) {
        SQLiteDatabase db = null;
        int id = 0;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (FilteredHR filteredHR : filterHRs) {
                    ContentValues newLogs = new ContentValues();

                    newLogs.put("WorkoutID", filteredHR.getWorkoutID());
                    newLogs.put("HeartRate", new Gson().toJson(filteredHR.getHeartRate()));
                    newLogs.put("RelaxDuration", filteredHR.getRelaxDuration());
                    newLogs.put("WarmUpDuration", filteredHR.getWarmUpDuration());
                    newLogs.put("FatBurnDuration", filteredHR.getFatBurnDuration());
                    newLogs.put("CardioDuration", filteredHR.getCardioDuration());
                    newLogs.put("IntenseDuration", filteredHR.getIntenseDuration());
                    newLogs.put("MaxDuration", filteredHR.getMaxDuration());
                    newLogs.put("MaxHeartRate", filteredHR.getMaxHR());
                    newLogs.put("userMaxHR", filteredHR.getUserMaxHR());
                    newLogs.put("Synced", 1);
                    newLogs.put("productCode", filteredHR.getProductCode());

                    // The WorkoutID is both the match key and one of the written values, so the
                    // row keeps its id.
                    id = id + db.update("FilteredHR", newLogs, "WorkoutID=?", new String[] {Integer.toString(filteredHR.getWorkoutID())});
                }
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return id;
    }

    /**
     * Splits incoming records by whether a row with the same WorkoutID already exists, then
     * inserts the new ones as unsynced and updates the existing ones as synced. For records with
     * ids 5 and 6 where only 5 is stored, toInsert holds 6 and toUpdate holds 5. Holding this
     * instance's lock for the whole method keeps other callers of the same DAO from writing
     * between the checks and the writes. The counts returned by the insert and update are not
     * used.
     */
    public synchronized void processConflictFilterHrData(List<FilteredHR> filterHRs) {

        List<FilteredHR> toInsert = new ArrayList<>();
        List<FilteredHR> toUpdate = new ArrayList<>();

        for (FilteredHR filteredHR : filterHRs) {

            // checkWorkoutID opens and closes its own connection, so this runs one query per
            // record.
            boolean exists = checkWorkoutID(filteredHR.getWorkoutID());

            if (exists) {
                toUpdate.add(filteredHR);
            }
            else {
                toInsert.add(filteredHR);
            }
        }

        Logger.info(FilteredHRDAO.class, "toInsert: " + toInsert.size() + ", toUpdate: " + toUpdate.size());

        // Empty lists are skipped so no connection or empty transaction is opened for them.
        if (toInsert.size() > 0) {
            insertMultipleHeartRateData(toInsert, 0);
        }
        if (toUpdate.size() > 0) {
            updateMultipleHeartRateData(toUpdate);
        }
    }

    /**
     * Inserts one record with Synced = 0 in its own transaction and returns doInsertDB's result,
     * or 0 when the connection is not open. Only SQLException is caught here.
     */
    public synchronized int insertHearRateFilterData(FilteredHR filteredHR)
    {
        SQLiteDatabase db = null;
        int id = 0;
        try {
            db = openConnection();

            Logger.debug(FilteredHRDAO.class, "insertWorkoutData: " + db + ", isOpen: " + db.isOpen());

            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                ContentValues newLogs = new ContentValues();

                newLogs.put("WorkoutID", filteredHR.getWorkoutID());
                newLogs.put("HeartRate", new Gson().toJson(filteredHR.getHeartRate()));
                newLogs.put("RelaxDuration", filteredHR.getRelaxDuration());
                newLogs.put("WarmUpDuration", filteredHR.getWarmUpDuration());
                newLogs.put("FatBurnDuration", filteredHR.getFatBurnDuration());
                newLogs.put("CardioDuration", filteredHR.getCardioDuration());
                newLogs.put("IntenseDuration", filteredHR.getIntenseDuration());
                newLogs.put("MaxDuration", filteredHR.getMaxDuration());
                newLogs.put("MaxHeartRate", filteredHR.getMaxHR());
                newLogs.put("userMaxHR", filteredHR.getUserMaxHR());
                newLogs.put("Synced", 0); //not a synced data
                newLogs.put("productCode", filteredHR.getProductCode());

                id = id + doInsertDB(db, "FilteredHR", newLogs);

                db.setTransactionSuccessful();
            } else {
                // The finally block still runs on this early return and closes a non-null
                // connection.
                return 0;
            }
        } catch (SQLException e) {
            String message = e.getMessage();
            Logger.error(FilteredHRDAO.class, "doSelectDB Exception: " + message);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        Logger.debug(FilteredHRDAO.class, " #insert filter hr row: " + id);
        return id;
    }

    /**
     * Returns MaxHeartRate for the workout, or 0 when no row matches or an SQLException occurs.
     * The value is read as text and parsed with Integer.valueOf, so it must hold an integer
     * string. If several rows share the WorkoutID the loop overwrites maxHR, so the last row read
     * wins.
     */
    public synchronized int getMaxHrByWorkoutID(Integer workoutID) {

        SQLiteDatabase db = null;
        int maxHR = 0;
        String heart_rate = String.valueOf(workoutID);
        String[] bindArgs = new String[]{heart_rate};

        String selectQuery = "SELECT MaxHeartRate FROM 'FilteredHR' WHERE WorkoutID = ?";
        try {
            db = openConnection();

            if (db != null && db.isOpen()) {

                Cursor cursor = db.rawQuery(selectQuery, bindArgs);

                int count = cursor.getCount();

                Logger.info(FilteredHRDAO.class, "getMaxHrWithWorkoutID: cursor count: " + count);

                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndexOrThrow("MaxHeartRate");

                        maxHR = Integer.valueOf(cursor.getString(column));

                        Logger.info(FilteredHRDAO.class, "getMaxHrWithWorkoutID: maxHR: " + maxHR);

                    } while (cursor.moveToNext());
                }
                // Close the cursor
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return maxHR;
    }

    /**
     * Returns the highest MaxHeartRate across the given workout ids, as strings. The IN list gets
     * one placeholder per id so each bind argument lines up with one "?"; for ids "3" and "7" with
     * stored maxima 180 and 172 the result is 180.
     */
    public synchronized int getMaxHrByWorkoutID(List<String> workoutID) {
        SQLiteDatabase db = null;
        int maxHR = 0;

        String placeholders = makePlaceholders(workoutID.size());
        String selectQuery = "SELECT MAX(MaxHeartRate) FROM 'FilteredHR' WHERE WorkoutID IN (" + placeholders + ")";
        String[] bindArgs = workoutID.toArray(new String[0]);

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {

                Cursor cursor = db.rawQuery(selectQuery, bindArgs);

                int count = cursor.getCount();

                Logger.info(FilteredHRDAO.class, "getMaxHrWithWorkoutID: cursor count: " + count);

                if (cursor.moveToFirst()) {
                    do {
                        // MAX over no matching rows still yields one row whose value is NULL,
                        // which is mapped to "0" so parsing gives 0.
                        String max = cursor.getString(0) == null ? "0" : cursor.getString(0);
                        maxHR = Integer.valueOf(max);

                        Logger.info(FilteredHRDAO.class, "getMaxHrWithWorkoutID: maxHR: " + maxHR);

                    } while (cursor.moveToNext());
                }
                // Close the cursor
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return maxHR;
    }

    /**
     * Same lookup pattern as getMaxHrByWorkoutID(Integer) but for userMaxHR: 0 when nothing
     * matches, last row wins on duplicates, and the stored value must parse as an integer.
     */
    public synchronized int getUserMaxHrByWorkoutID(Integer workoutID) {

        SQLiteDatabase db = null;
        int userMaxHR = 0;
        String heart_rate = String.valueOf(workoutID);
        String[] bindArgs = new String[]{heart_rate};
        String selectQuery = "SELECT userMaxHR FROM 'FilteredHR' WHERE WorkoutID = ?";
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(selectQuery, bindArgs);
                int count = cursor.getCount();
                Logger.info(FilteredHRDAO.class, "getMaxHrWithWorkoutID: cursor count: " + count);
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndexOrThrow("userMaxHR");
                        userMaxHR = Integer.valueOf(cursor.getString(column));
                        Logger.info(FilteredHRDAO.class, "getMaxHrWithWorkoutID: userMaxHR: " + userMaxHR);
                    } while (cursor.moveToNext());
                }
                // Close the cursor
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return userMaxHR;
    }

    /**
     * Returns the raw JSON text of the sample list, not a parsed list; null when no row matches or
     * on SQLException, and the last row wins on duplicates.
     */
    public synchronized String getHrStringByWorkoutID(Integer workoutID) {
        String[] bindArgs = new String[]{String.valueOf(workoutID)};

        SQLiteDatabase db = null;
        String heart_rate = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()){
                Cursor cursor = db.rawQuery("SELECT HeartRate FROM FilteredHR WHERE WorkoutID = ?", bindArgs);
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndexOrThrow("HeartRate");
                        heart_rate = cursor.getString(column);
                    } while (cursor.moveToNext());
                }
                Logger.info(FilteredHRDAO.class, "getAverageHrByWorkoutID: hear_rate: " + heart_rate);
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return heart_rate;
    }

    /**
     * Returns the stored product code for the workout, or null when no row matches or on
     * SQLException; the last matching row wins.
     */
    public synchronized String getProductCodeStringByWorkoutID(Integer workoutID) {
        String[] bindArgs = new String[]{String.valueOf(workoutID)};

        SQLiteDatabase db = null;
        String productCode = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()){
                Cursor cursor = db.rawQuery("SELECT productCode FROM FilteredHR WHERE WorkoutID = ?", bindArgs);
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndexOrThrow("productCode");
                        productCode = cursor.getString(column);
                    } while (cursor.moveToNext());
                }
                Logger.info(FilteredHRDAO.class, "getProductCodeByWorkoutID: productCode: " + productCode);
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return productCode;
    }

    /**
     * Returns the six zone durations in select order: Relax, WarmUp, FatBurn, Cardio, Intense,
     * Max. Each matching row appends all six values, so one row gives a list of six and no row
     * gives an empty list.
     */
    public synchronized List<Integer> getZoneDuration(Integer workoutID) {

        List<Integer> minutes = new ArrayList<>();

        String workoutIDString = Integer.toString(workoutID);
        String[] bindArgs = new String[]{workoutIDString};

        SQLiteDatabase db = null;

        try {
            db = openConnection();



            if (db != null && db.isOpen()){
                Cursor cursor = db.rawQuery("SELECT RelaxDuration, WarmUpDuration, FatBurnDuration, CardioDuration, IntenseDuration, MaxDuration FROM 'FilteredHR' WHERE WorkoutID = ?", bindArgs);
                if (cursor.moveToFirst()) {
                    do {
                        // Walking columns by index relies on the SELECT listing them in the order
                        // callers expect.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            int min = cursor.getInt(i);
                            minutes.add(min);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return minutes;
    }

    /**
     * Returns two sums computed in SQL: "moderate" is FatBurn plus Cardio and "vigorous" is
     * Intense plus Max. For durations 10, 5, 3 and 2 in those columns the map is moderate 15 and
     * vigorous 5. No matching row gives an empty map; with several rows the last one's values
     * remain.
     */
    public synchronized HashMap<String, Integer> getIntensityMins(Integer workoutID) {

        HashMap<String, Integer> minutes = new HashMap<>();

        String workoutIDString = Integer.toString(workoutID);
        String[] bindArgs = new String[]{workoutIDString};

        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()){
                Cursor cursor = db.rawQuery("SELECT (FatBurnDuration+CardioDuration), (IntenseDuration+MaxDuration) FROM 'FilteredHR' WHERE WorkoutID = ?", bindArgs);
                if (cursor.moveToFirst()) {
                    do {
                        int moderateColumn = cursor.getInt(0);
                        int vigorousColumn = cursor.getInt(1);
                        minutes.put("moderate", moderateColumn);
                        minutes.put("vigorous", vigorousColumn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }
        return minutes;
    }

    /**
     * Returns true when at least one row has this WorkoutID, and false when none does, when the
     * connection is not open, or when the query throws SQLException. Integer.toString unboxes the
     * argument outside the try block, so a null workoutID throws instead of returning false.
     */
    public synchronized boolean checkWorkoutID(Integer workoutID) {
        boolean checkWorkoutID = true;

        String workoutIDString = String.valueOf(workoutID);

        Logger.debug(FilteredHRDAO.class, "checkWorkoutID: workout id: " + workoutIDString);

        String workoutIDStr = Integer.toString(workoutID);

        String[] bindArgs = new String[]{workoutIDStr};

        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT * FROM 'FilteredHR' Where WorkoutID= ?", bindArgs);

                // Returning here still runs the finally block, so the connection is closed.
                if (null == cursor) { return false; }

                int count = cursor.getCount();
                cursor.close();
                // The flag starts true, so only a zero count, a closed connection or an exception
                // turns it false.
                if (count == 0) { checkWorkoutID = false; }
            } else {
                checkWorkoutID = false;
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
            checkWorkoutID = false;
        } finally {
            closeConnection(db);
        }
        return checkWorkoutID;
    }

    /**
     * Looks up sqlite_master for any schema entry whose tbl_name is FilteredHR; that covers the
     * table and anything attached to it, such as an index, so any count above zero means the table
     * exists.
     */
    public synchronized boolean checkTable() {

        boolean checkTable = false;
        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master Where tbl_name = 'FilteredHR'", null);
                int size = cursor.getCount();
                Logger.debug(FilteredHRDAO.class, "check table : cursor size > " + size);
                if (cursor.getCount() > 0) {
                    checkTable = true;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }

        return checkTable;
    }

    /**
     * Collects every row with Synced = '0' as FilteredHR objects through parseFilterHR, in the
     * order the cursor returns them. An unopened connection or an SQLException yields whatever was
     * gathered so far, which is an empty list when nothing was read.
     */
    public synchronized List<FilteredHR> getSyncFilterHRData() {
        Logger.debug(FilteredHRDAO.class, "getSyncFilterHRData: ----------- get filter hr ---------");

        List<FilteredHR> filterhr = new ArrayList<>();

        SQLiteDatabase db = null;

        try {
            db = openConnection();

            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT * FROM 'FilteredHR' Where Synced = '0'", null);

                int size = cursor.getCount();
                Logger.debug(FilteredHRDAO.class, "getSyncFilterHRData: cursor size > " + size);

                if (cursor.moveToFirst()) {
                    if(cursor != null && cursor.getCount() > 0) {
                        do {
                            // parseFilterHR reads the row the cursor is on, so it must be called
                            // before moveToNext advances it.
                            FilteredHR temp = parseFilterHR(cursor);
                            int workoutID = temp.getWorkoutID();
                            int relaxDuration = temp.getRelaxDuration();
                            Logger.debug(FilteredHRDAO.class, "getSyncFilterHRData: workoutID: " + workoutID + ", relaxDuration : " + relaxDuration);
                            filterhr.add(temp);
                        } while (cursor.moveToNext());
                    }
                }
                // Close the cursor
                cursor.close();
            } else {
                return filterhr;
            }
        } catch (SQLException e) {
            Logger.error(FilteredHRDAO.class, e.getMessage());
        } finally {
            closeConnection(db);
        }

        Logger.debug(FilteredHRDAO.class, "getSyncFilterHRData: filterhr size: " + filterhr.size());

        return filterhr;
    }

    /**
     * Replaces a workout's sample list and resets Synced to 0 so the next getSyncFilterHRData
     * includes the row again. For samples "80","82" the column becomes ["80","82"]. Returns the
     * number of rows changed, 0 when no row has this WorkoutID.
     */
    public synchronized int updateFilterHrDataByWorkoutID(Integer workoutId, List<String> heartRate) {

        ContentValues values = new ContentValues();

        values.put("HeartRate", new Gson().toJson(heartRate));
        values.put("Synced" , "0");

        //0 means the data has not been synced yet

        int raw = doUpdateDB("FilteredHR", values,
                "WorkoutID = ?",
                new String[] { String.valueOf(workoutId) });

        return raw;
    }

    /**
     * Marks every row whose Synced is 0 as synced and returns how many changed; a later
     * getSyncFilterHRData then returns none of them until a row is reset to 0.
     */
    public synchronized int updateAllFilterHrDatatoSynced() {

        ContentValues values = new ContentValues();

        values.put("Synced" , "1");

        //1 means the data has been synced
        int raw = doUpdateDB("FilteredHR", values, "Synced = ?", new String[]{"0"});

        return raw;
    }

    /**
     * Runs a single update on its own connection without a transaction and returns the
     * affected-row count cast to int. The count stays 0 when the connection is not open or an
     * SQLException is caught.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues values, String clause, String[] params) {
        SQLiteDatabase db = null;
        long id = 0;
        try
        {
            db = openConnection();
            if (null != db && db.isOpen()) {
                id = db.update(table, values, clause, params);
            }
        } catch (SQLException e) {
            String message = e.getMessage();
            Logger.error(WorkoutDAO.class, "Exception: " + message);
        } finally {
            closeConnection(db);
        }
        return (int) id;
    }

    /**
     * Builds a FilteredHR from the row the cursor currently points at. The cursor must contain
     * every column named here, since getColumnIndexOrThrow throws IllegalArgumentException for a
     * missing one, which is why the callers select all columns.
     */
    private FilteredHR parseFilterHR(Cursor cursor)
    {
        FilteredHR newFilterHR = new FilteredHR();

        int Column = cursor.getColumnIndexOrThrow("WorkoutID");
        newFilterHR.setWorkoutID(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("HeartRate");
        String heartRate = cursor.getString(Column);

        // Turns the stored JSON back into strings, for example ["72","75"] becomes "72" and "75";
        // Arrays.asList wraps that array as a fixed-size list, so adding to or removing from it
        // later throws.
        String[] heartRateList = new Gson().fromJson(heartRate, String[].class);

        newFilterHR.setHeartRate(Arrays.asList(heartRateList));

        Column = cursor.getColumnIndexOrThrow("RelaxDuration");
        newFilterHR.setRelaxDuration(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("WarmUpDuration");
        newFilterHR.setWarmUpDuration(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("FatBurnDuration");
        newFilterHR.setFatBurnDuration(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("CardioDuration");
        newFilterHR.setCardioDuration(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("IntenseDuration");
        newFilterHR.setIntenseDuration(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("MaxDuration");
        newFilterHR.setMaxDuration(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("MaxHeartRate");
        // Unlike the lookup methods, which parse MaxHeartRate from text, this reads it with
        // getInt.
        newFilterHR.setMaxHR(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("userMaxHR");
        newFilterHR.setUserMaxHR(cursor.getInt(Column));

        Column = cursor.getColumnIndexOrThrow("productCode");
        newFilterHR.setProductCode(cursor.getString(Column));

        return newFilterHR;
    }
}
