/*
 * Reads and writes heart-rate rows in the HeartRateData SQLite table, keyed by HeartRateID and
 * tied to a workout through WorkoutID or to a resting reading through RestHRID. Every public
 * method is synchronized on the DAO instance, and each one opens its own connection through
 * BaseDAO and closes it in a finally block, apart from doReplaceDB, which uses the caller's
 * database. Reads go through doSelectDB, which maps rows with cursorToHeartRateData, or through
 * doSelectValueDB for single numbers. Batch inserts run inside one non-exclusive transaction and
 * mark rows as synced or unsynced. The unsynced-row queries and the updateHeartRateDataToSynced
 * methods are meant to be used as a pair.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.DeviceMode;
import ixsanex.app.base.model.tracker.HeartRateData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HeartRateDAO extends BaseDAO {

    /**
     * @param date the date to look up
     * @return an empty HeartRateData if no heart rate on the date specified. Else returns the heart rate
     * for that date.
     */
    public synchronized HeartRateData getHeartRateDataByDate(String date) {
        // Returns the first matching row. When nothing matches or the database is not open, it
        // returns a new empty HeartRateData, never null.
        List<HeartRateData> list =
                doSelectDB("SELECT * FROM HeartRateData WHERE Date = ?", new String[]{date});
        if(list == null || list.isEmpty()) {
            return new HeartRateData();
        }
        else {
            return list.get(0);
        }
    }

    public synchronized HeartRateData getHeartRateDataByDateAndWorkoutID(String date, int workoutID) {
        List<HeartRateData> list =
                doSelectDB("SELECT * FROM HeartRateData WHERE Date = ? AND workoutID = ?", new String[]{date, Integer.toString(workoutID)});
        // Unlike the date-only lookup, a miss returns null here. processHeartrateFromServer relies
        // on that null to decide that an entry is new.
        if(list == null || list.isEmpty()) {
            return null;
        }
        else {
            return list.get(0);
        }
    }

    /**
     * The list holds at most one unsynced row. It can be null when the connection is not open.
     */
    public synchronized List<HeartRateData> getSyncHeartRateData() {
        return doSelectDB("SELECT * FROM HeartRateData WHERE Synched = 0 LIMIT 1", null);
    }

    public synchronized List<HeartRateData> getLastAddedHeartRateData() {
        return doSelectDB("SELECT * FROM HeartRateData ORDER BY HeartRateID DESC LIMIT 1", null);
    }

    /**
     * Returns the HeartRateID of the first row for the date, as a Float. It is 0 when no row
     * matches, because doSelectValueDB keeps its default.
     */
    public synchronized Float getHeartRateID(String date) {
        return doSelectValueDB("SELECT HeartRateID FROM HeartRateData WHERE Date = ?", new String[]{date});
    }

    public synchronized Float getMaxHeartRateID() {
        return doSelectValueDB("SELECT MAX(HeartRateID) FROM HeartRateData", null);
    }

    /**
     * NULLIF turns zero readings into NULL, so AVG and MAX skip them. For readings 0, 80 and 100
     * the average is 90, not 60. Calling floatValue cannot fail here, because doSelectValueDB
     * never returns null.
     */
    public synchronized int getAverageHROfWorkout(int workoutID){
        return (int) doSelectValueDB("SELECT AVG(NULLIF(HeartRate,0)) FROM HeartRateData WHERE WorkoutID = ?",new String[]{Integer.toString(workoutID)}).floatValue();
    }

    public synchronized int getMaxHROfWorkout(int workoutID){
        return (int) doSelectValueDB("SELECT MAX(NULLIF(HeartRate,0)) FROM HeartRateData WHERE WorkoutID = ?",new String[]{Integer.toString(workoutID)}).floatValue();
    }

    /**
     * Multiplies the number of readings whose heartRate lies in the inclusive range by 10. For
     * example, 6 matching rows give 60. The bounds are bound as text parameters.
     */
    public synchronized int getIntervalSecondsByWorkoutID(int WorkoutID, int minHeartRate, int maxHeartRate) {
        return (int) doSelectValueDB("SELECT count(*)*10 FROM HeartRateData WHERE WorkoutID = ? AND heartRate between ? AND ?", new String[]{Integer.toString(WorkoutID), String.valueOf(minHeartRate), String.valueOf(maxHeartRate)}).floatValue();
    }

    public synchronized List<HeartRateData> getListHeartRateByWorkoutID() {
        // The subquery picks the WorkoutID of one unsynced row with a positive WorkoutID. The
        // outer query then returns every row of that workout, synced or not. Once the batch is
        // sent, updateHeartRateDataToSyncedByWorkoutID can mark the whole workout.
        return doSelectDB("SELECT * from HeartRateData WHERE WorkoutID IN (Select WorkoutID from HeartRateData WHERE Synched = 0 AND WorkoutID > 0 LIMIT 1)", null);
    }

    public synchronized List<HeartRateData> getListHeartRateByWorkoutID(int workoutID) {
        return doSelectDB("SELECT * from HeartRateData WHERE WorkoutID = ?", new String[]{Integer.toString(workoutID)});
    }

    public synchronized List<HeartRateData> getListHeartRateByRestHRID() {
        // Works the same way for resting readings. It returns all rows sharing the RestHRID of one
        // unsynced row with a positive RestHRID, and pairs with
        // updateHeartRateDataToSyncedByRestHRID.
        return doSelectDB("SELECT * from HeartRateData WHERE RestHRID IN (Select RestHRID from HeartRateData WHERE Synched = 0 AND RestHRID > 0 LIMIT 1)", null);
    }

    public synchronized HeartRateData getHeartRateByHeartRateID(int heartRateID) {
        List<HeartRateData> list =
                doSelectDB("SELECT * FROM HeartRateData WHERE HeartRateID = ?",
                        new String[]{Integer.toString(heartRateID)});
        if(list == null || list.isEmpty()) {
            return new HeartRateData();
        }
        else {
            return list.get(0);
        }
    }

    public synchronized HeartRateData getLastHeartRate() {
        List<HeartRateData> list =
                doSelectDB("SELECT * FROM HeartRateData WHERE HeartRateID=(Select MAX(HeartRateID) FROM HeartRateData)", null);
        if(list == null || list.isEmpty()) {
            return null;
        }
        else {
            return list.get(0);
        }
    }

    public synchronized List<HeartRateData> getHeartRatedDataByWorkoutID(Integer workoutID){


        return doSelectDB("SELECT * FROM 'HeartRateData' Where WorkoutID =?",new String[]{Integer.toString(workoutID)});

    }

    /**
     * Opens a connection, walks the cursor from first to last row and maps each row. It returns
     * null only when the connection is not open. On an SQLException it logs the error and returns
     * the rows read so far, so callers must handle null, empty and partial lists.
     */
    public synchronized List<HeartRateData> doSelectDB(String query, String[] args) {
        SQLiteDatabase db = null;
        List<HeartRateData> list = new ArrayList<>();
        try {
            db = openConnection();
            if(db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, args);
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    HeartRateData heartRateData = cursorToHeartRateData(cursor);
                    // Every returned object has its Synched value cleared to null, whatever the
                    // column held. Callers cannot read sync state from query results.
                    heartRateData.setSynched(null);
                    list.add(heartRateData);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            else {
                return null;
            }
        }
        catch(SQLException e) {
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally {
            closeConnection(db);
        }
        return list;
    }

    /**
     * Reads column 0 of the first row as a float. The result is 0 when the connection is not open,
     * when the query returns no row, or when an SQLException occurs. Because value starts at 0f
     * and is only ever set from a primitive, the method never returns null.
     */
    public synchronized Float doSelectValueDB(String query, String[] args) {
        SQLiteDatabase db = null;
        Float value = 0f;
        try {
            db = openConnection();
            if(db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, args);

                if (cursor.moveToFirst()) {
                    value = cursor.getFloat(0);
                }
                cursor.close();
            }
            else {
                return 0f;
            }
        }
        catch(SQLException e) {
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally {
            closeConnection(db);
        }
        return value;
    }

    /**
     * Stores the batch with Synched set to 1, through doInsertions. It then empties the caller's
     * list. The result comes from doInsertions, not from a row count.
     */
    public synchronized int insertMultipleHeartRateData(List<HeartRateData> list) {
        long numberOfRows = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if(db != null && db.isOpen()) {
                Logger.info(HeartRateDAO.class, "start insertion...");
                db.beginTransactionNonExclusive();
                numberOfRows = doInsertions(db, list, true);
                Logger.info(HeartRateDAO.class, "Rows inserted: " + numberOfRows);
                list.clear();
                // The transaction is only marked successful after all insertions. If an
                // SQLException escapes first, endTransaction in the finally block rolls back the
                // batch.
                db.setTransactionSuccessful();
            }
            else {
                return 0;
            }
        } catch(SQLException e) {
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally {
            if(db != null) {
                // The inTransaction check covers a failure before or during
                // beginTransactionNonExclusive, when there is no transaction to end.
                if(db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return (int) numberOfRows;
    }

    /**
     * Reuses one compiled INSERT OR IGNORE statement for every entry. It changes the caller's
     * objects in place to set Synched, default the ActivityMode and null out zero IDs. A failure
     * on one row is logged and the loop moves on. The return value is whatever the last
     * executeInsert returned.
     */
    private long doInsertions(SQLiteDatabase db, List<HeartRateData> list, boolean isSync) {
        int i = 0;
        long rowsInserted = 0;
        String sql = "INSERT OR IGNORE INTO HeartRateData (Date, HeartRate, ActivityMode, WorkoutID, RestHRID, Synched) VALUES (?, ?, ?, ?, ?, ?)";

        SQLiteStatement statement = db.compileStatement(sql);

        for(; i < list.size(); i++) {
            try {
                HeartRateData heartRateData = list.get(i);
                //Flag the heart rate as synced or not.
                heartRateData.setSynched(isSync ? 1 : 0);
                heartRateData.setActivityMode((heartRateData.getActivityMode() == null) ? DeviceMode.Activity : heartRateData.getActivityMode());
                // A WorkoutID or RestHRID of 0 becomes null here. The parameter is then left
                // unbound, which stores it as SQL NULL.
                heartRateData.setWorkoutID((heartRateData.getWorkoutID() != null && heartRateData.getWorkoutID() != 0) ? heartRateData.getWorkoutID() : null);
                heartRateData.setRestHRID((heartRateData.getRestHRID() != null && heartRateData.getRestHRID() != 0) ? heartRateData.getRestHRID() : null);

                // Clearing bindings is needed because parameters 4 and 5 are bound only
                // conditionally. Without it, a null ID would reuse the previous row's value.
                statement.clearBindings();

                statement.bindString(1, heartRateData.getDate());
                statement.bindLong(2, heartRateData.getHeartRate());
                // ActivityMode is stored as the enum ordinal. cursorToHeartRateData reads it back
                // by position, so the order of DeviceMode's constants must stay fixed.
                statement.bindLong(3, heartRateData.getActivityMode().ordinal());
                if (heartRateData.getWorkoutID() != null) {
                    statement.bindLong(4, heartRateData.getWorkoutID());
                }
                if (heartRateData.getRestHRID() != null) {
                    statement.bindLong(5, heartRateData.getRestHRID());
                }
                statement.bindLong(6, heartRateData.getSynched());

                rowsInserted = statement.executeInsert();
            } catch (SQLException e) {
                Logger.info(HeartRateDAO.class, "insert row exception: " + rowsInserted);
            }
        }
        return rowsInserted;
    }

    /**
     * Does the same as the single-argument overload, but the caller chooses the Synched flag: true
     * stores 1, false stores 0. It also clears the caller's list when the transaction succeeds.
     */
    public synchronized int insertMultipleHeartRateData(List<HeartRateData> list, boolean isSync) {
        long numberOfRows = 0L;
        SQLiteDatabase db = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                numberOfRows = doInsertions(db, list, isSync);
                Logger.info(HeartRateDAO.class, "Rows inserted: " + numberOfRows);
                list.clear();
                db.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return (int) numberOfRows;
    }

    /**
     * Inserts each entry as unsynced with a given WorkoutID, ignoring conflicts. It returns the
     * sum of the doInsertDBWithConflict results. A null ActivityMode is stored as ordinal 0, and a
     * RestHRID of 0 is stored as NULL. Unlike the other batch methods, it does not clear the
     * caller's list.
     */
    public synchronized int insertMultipleHeartRateDataForWorkout(List<HeartRateData> list, int workoutID){
        int numberOfRows = 0;
        SQLiteDatabase db = null;

        try{
            db = openConnection();
            if(db != null && db.isOpen()){
                db.beginTransactionNonExclusive();

                //Insert heartRate
                for (HeartRateData heartRateData : list) {
                    Logger.info(HeartRateDAO.class, "HeartRate Date inserted: " + heartRateData.getDate());
                    heartRateData.setSynched(0); // false
                    ContentValues content = new ContentValues();
                    content.put("Date", heartRateData.getDate());
                    content.put("HeartRate", heartRateData.getHeartRate());
                    content.put("ActivityMode", (heartRateData.getActivityMode() == null) ? 0 : heartRateData.getActivityMode().ordinal());
                    content.put("WorkoutID", workoutID); // add extra workoutID to HeartRate
                    content.put("RestHRID", (heartRateData.getRestHRID() != null && heartRateData.getRestHRID() != 0) ? heartRateData.getRestHRID() : null);
                    content.put("Synched", heartRateData.getSynched());

                    numberOfRows += doInsertDBWithConflict(db, "HeartRateData", content, SQLiteDatabase.CONFLICT_IGNORE);
                }

                Logger.info(HeartRateDAO.class, "Rows inserted: " + numberOfRows);
                db.setTransactionSuccessful();
            }
            else{
                return 0;
            }
        }
        catch (SQLException e){
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally{
            if(db != null){
                if(db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return numberOfRows;
    }

    /**
     * Works like insertMultipleHeartRateDataForWorkout but keeps each entry's own WorkoutID. A
     * null WorkoutID is stored as NULL, while 0 is stored as 0 because it is not normalized here.
     * The list is not cleared.
     */
    public synchronized int insertMultipleHeartRateDataWithWorkoutID(List<HeartRateData> list){
        int numberOfRows = 0;
        SQLiteDatabase db = null;

        try{
            db = openConnection();
            if(db != null && db.isOpen()){
                db.beginTransactionNonExclusive();

                //Insert heartRate
                for (HeartRateData heartRateData : list) {
                    Logger.info(HeartRateDAO.class, "HeartRate Date inserted: " + heartRateData.getDate());
                    heartRateData.setSynched(0); // false
                    ContentValues content = new ContentValues();
                    content.put("Date", heartRateData.getDate());
                    content.put("HeartRate", heartRateData.getHeartRate());
                    content.put("ActivityMode", (heartRateData.getActivityMode() == null) ? 0 : heartRateData.getActivityMode().ordinal());
                    content.put("WorkoutID", heartRateData.getWorkoutID()); // workout id already attached to the heart rate
                    content.put("RestHRID", (heartRateData.getRestHRID() != null && heartRateData.getRestHRID() != 0) ? heartRateData.getRestHRID() : null);
                    content.put("Synched", heartRateData.getSynched());

                    numberOfRows += doInsertDBWithConflict(db, "HeartRateData", content, SQLiteDatabase.CONFLICT_IGNORE);
                }

                Logger.info(HeartRateDAO.class, "Rows inserted: " + numberOfRows);
                db.setTransactionSuccessful();
            }
            else{
                return 0;
            }
        }
        catch (SQLException e){
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally{
            if(db != null){
                if(db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return numberOfRows;
    }

    /**
     * Attaches the given restHRID to every entry and stores it as unsynced. A WorkoutID of 0 is
     * normalized to NULL. The caller's list is emptied only after all entries have been inserted.
     */
    public synchronized int insertMultipleHeartRateDataForRHR(List<HeartRateData> list, int restHRID){
        int numberOfRows = 0;
        SQLiteDatabase db = null;

        try{
            db = openConnection();
            if(db != null && db.isOpen()){
                db.beginTransactionNonExclusive();

                for (HeartRateData heartRateData : list) {
                    heartRateData.setSynched(0); // false
                    ContentValues content = new ContentValues();
                    content.put("Date", heartRateData.getDate());
                    content.put("HeartRate", heartRateData.getHeartRate());
                    content.put("ActivityMode", (heartRateData.getActivityMode() == null) ? 0 : heartRateData.getActivityMode().ordinal());
                    content.put("WorkoutID", (heartRateData.getWorkoutID() != null && heartRateData.getWorkoutID() != 0) ? heartRateData.getWorkoutID() : null);
                    content.put("RestHRID", restHRID); // add extra restHRID to HeartRate
                    content.put("Synched", heartRateData.getSynched());

                    numberOfRows += doInsertDBWithConflict(db, "HeartRateData", content, SQLiteDatabase.CONFLICT_IGNORE);
                }

                Logger.info(HeartRateDAO.class, "Rows inserted: " + numberOfRows);
                list.clear();
                db.setTransactionSuccessful();
            }
            else{
                return 0;
            }
        }
        catch (SQLException e){
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally{
            if(db != null){
                if(db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return numberOfRows;
    }

    /**
     * Inserts heart rate data received from the server, skipping entries already stored
     * for the same date and workout.
     */
    public synchronized void processHeartrateFromServer(List<HeartRateData> workoutData, int currentWorkoutID) {
        // Collects the entries that still need inserting, then writes them in one batch through
        // insertMultipleHeartRateDataWithWorkoutID. The calls to other synchronized methods here
        // work because Java monitors are reentrant.
        List<HeartRateData> heartrateList = new ArrayList<HeartRateData>();
        // keeps the last known workout ID when an entry carries none
        int workoutID = 0;

        for(HeartRateData data : workoutData) {
            // When currentWorkoutID is 0, an entry without a WorkoutID inherits the last non-null
            // one seen earlier in the list, and the entry itself is given that ID before the insert.
            if (currentWorkoutID == 0) {
                workoutID = (data.getWorkoutID() != null) ? data.getWorkoutID() : workoutID;
                if (data.getWorkoutID() == null && workoutID != 0) {
                    data.setWorkoutID(workoutID);
                }
            }
            else {
                // A non-zero currentWorkoutID overrides every entry's own WorkoutID.
                data.setWorkoutID(currentWorkoutID);
                workoutID = currentWorkoutID;
            }

            // Only entries with a known workout are checked against stored rows by date and
            // workout. Entries before the first WorkoutID, which have workoutID 0, are always
            // queued. For example, with currentWorkoutID 0 and incoming IDs null, 5, null, 7, the
            // first entry is queued unchecked and the rest are checked under 5, 5 and 7. Entries
            // within one batch are not compared with each other.
            if(workoutID != 0) {
                //check and get heartrate from database
                HeartRateData tempHeartRateData = getHeartRateDataByDateAndWorkoutID(data.getDate(), workoutID);
                if (tempHeartRateData == null) {
                    heartrateList.add(data);
                }
            }
            else {
                heartrateList.add(data);
            }
        }

        if (heartrateList.size() > 0) {
            insertMultipleHeartRateDataWithWorkoutID(heartrateList);
        }
    }

    /**
     * Marks every row with this RestHRID as synced. It returns the number of rows updated, or 0 on
     * failure.
     */
    public synchronized int updateHeartRateDataToSyncedByRestHRID(int restHRID) {
        ContentValues content = new ContentValues();
        content.put("Synched", 1); //Since sync is true.
        return doUpdateDB("HeartRateData", content, "RestHRID = ?", new String[] {Integer.toString(restHRID)});
    }

    public synchronized int updateHeartRateDataToSyncedByWorkoutID(int workoutID) {
        ContentValues content = new ContentValues();
        content.put("Synched", 1); //Since sync is true.
        return doUpdateDB("HeartRateData", content, "WorkoutID = ?", new String[] {Integer.toString(workoutID)});
    }

    @Override
    public synchronized int doUpdateDB(String tableName, ContentValues content, String selection, String[] selectionArgs) {

        long numberOfRows = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if(db != null && db.isOpen()) {
                numberOfRows = db.update(tableName, content, selection, selectionArgs);
            }
            else {
                return 0;
            }
        } catch(SQLException e) {
            Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
        }
        finally {
            closeConnection(db);
        }
        return (int) numberOfRows;
    }

    /**
     * Works on a database the caller has already opened, and neither opens nor closes it. It
     * returns the result of SQLiteDatabase.replace, which is a row ID or -1, not a count. A null
     * or closed db gives 0.
     */
    public synchronized int doReplaceDB(SQLiteDatabase db, String tableName, ContentValues content) {
        long numberOfRows = 0;
        if(db != null && db.isOpen()) {
            try {
                numberOfRows = db.replace(tableName, null, content);
            } catch(SQLException e) {
                Logger.error(HeartRateDAO.class, "Exception: " + e.getMessage());
            }
        }
        return (int) numberOfRows;
    }

    public synchronized void doDeleteHeartRateDataByWorkoutID(int workoutID) {
        doQuickDeleteDB("HeartRateData", "WorkoutID = ?",
                new String[] {Integer.toString(workoutID)});
    }

    /**
     * Maps the current cursor row to a new object by column name, with HeartRateID becoming the
     * local ID. Each column must be present in the result set, so it expects the full-row SELECT *
     * queries used above.
     */
    private HeartRateData cursorToHeartRateData(Cursor cursor) {
        HeartRateData heartRateData = new HeartRateData();
        heartRateData.setLocalID(cursor.getString(cursor.getColumnIndex("HeartRateID")));
        heartRateData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        heartRateData.setHeartRate(cursor.getInt(cursor.getColumnIndex("HeartRate")));
        // The stored integer is used as an index into DeviceMode.values(). A value outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        heartRateData.setActivityMode(DeviceMode.values()[cursor.getInt(cursor.getColumnIndex("ActivityMode"))]);
        heartRateData.setWorkoutID(cursor.getInt(cursor.getColumnIndex("WorkoutID")));
        heartRateData.setRestHRID(cursor.getInt(cursor.getColumnIndex("RestHRID")));
        heartRateData.setSynched(cursor.getInt(cursor.getColumnIndex("Synched")));
        return heartRateData;
    }
}
