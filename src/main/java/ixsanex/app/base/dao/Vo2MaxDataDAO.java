/*
 * Stores Vo2Max results in the Vo2MaxData table, looked up by Vo2MaxID. Each row has a fitness
 * age, a fitness level kept as its enum ordinal, and a Synced flag. Entries arrive either as one
 * batch transaction that replaces conflicting rows, or through processVo2MaxDataFromServer, which
 * updates existing IDs, inserts the rest and marks them synced either way. getSyncVo2MaxData
 * returns the rows with Synced 0, and updateAllVo2MaxDataToSynced sets all of them to 1. Of the
 * two doSelectDB overloads, one uses the caller's connection and one opens its own; both null out
 * the synched flag on what they return.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.tracker.Vo2MaxData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Vo2MaxDataDAO extends BaseDAO {

    /**
     * Sets the synched flag to 1 on each caller object, then inserts all entries inside one
     * transaction. An SQLException rolls back every row, because endTransaction in finally runs
     * without setTransactionSuccessful. The result is the sum of the doInsertDBWithConflict return
     * values.
     */
    public synchronized int insertMultipleVo2MaxData(List<Vo2MaxData> vo2maxDataList) {
        int affectedRows = 0;
        SQLiteDatabase conn = null;
        try {
            conn = openConnection();
            if (conn != null && conn.isOpen()) {
                conn.beginTransactionNonExclusive();
                for (Vo2MaxData vo2MaxData : vo2maxDataList) {
                    vo2MaxData.setSynched(1);

                    ContentValues values = new ContentValues();

                    // Passing conn makes the lookup run on the connection that holds the open
                    // transaction, instead of opening another.
                    Vo2MaxData existingData = getVo2MaxDataByID(conn, vo2MaxData.getLocalID());
                    // When no row exists yet, Vo2MaxID is taken from the entry's localID.
                    if (existingData != null) {
                        values.put("Vo2MaxID", existingData.getLocalID());
                    } else {
                        values.put("Vo2MaxID", vo2MaxData.getLocalID());
                    }

                    Logger.info(Vo2MaxDataDAO.class, "Vo2maxData inserted: " + vo2MaxData.getLocalID() + ", " + vo2MaxData.getVo2max());

                    values.put("Vo2Max", vo2MaxData.getVo2max());
                    values.put("FitnessAge", vo2MaxData.getFitnessAge());
                    // As in insertSingleVo2MaxData, a null fitness level is stored as 0.
                    values.put("FitnessLevel", vo2MaxData.getFitnessLevel() != null ? vo2MaxData.getFitnessLevel().ordinal() : 0);
                    values.put("Synced", vo2MaxData.getSynched());

                    // CONFLICT_REPLACE makes an entry that clashes with a stored row on a unique
                    // constraint replace that row.
                    long rowID = doInsertDBWithConflict(conn, "Vo2MaxData", values, SQLiteDatabase.CONFLICT_REPLACE);
                    affectedRows += rowID;

                }
                Logger.info(Vo2MaxDataDAO.class, "Rows inserted: " + affectedRows);

                conn.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.error(Vo2MaxDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            if (conn != null) {
                if (conn.inTransaction())
                    conn.endTransaction();
                closeConnection(conn);
            }
        }
        return affectedRows;
    }

    /**
     * There is no shared transaction: each entry takes a lookup plus one update or insert, each on
     * its own connection. Both branches store Synced as 1; the update branch sets it on the
     * object, and insertSingleVo2MaxData sets it from isSync true.
     */
    public synchronized void processVo2MaxDataFromServer(List<Vo2MaxData> vo2MaxDataList){
        for (Vo2MaxData vo2MaxData: vo2MaxDataList){
            String localID = vo2MaxData.getLocalID();
            if(getVo2MaxDataByID(localID) != null){
                vo2MaxData.setSynched(1);
                updateVo2MaxDataData(vo2MaxData);
            }else{
                insertSingleVo2MaxData(vo2MaxData, true);
            }
        }
    }

    /**
     * For callers already holding a connection: it neither opens nor closes one. Returns null when
     * conn is not open or no row has this ID.
     */
    public synchronized Vo2MaxData getVo2MaxDataByID(SQLiteDatabase conn, String vo2MaxID){
        Vo2MaxData data = null;
        List<Vo2MaxData> workoutRawDataList;

        String query = "SELECT * FROM Vo2MaxData Where "
                + "Vo2MaxID = ?";

        String[] selection = new String[]{vo2MaxID};

        workoutRawDataList = doSelectDB(conn, query, selection);

        if(workoutRawDataList != null && workoutRawDataList.size()>0){
            data = workoutRawDataList.get(0);
        }
        return data;
    }

    /**
     * Same lookup on a fresh connection; returns null when no row matches or no connection could
     * be opened.
     */
    public synchronized Vo2MaxData getVo2MaxDataByID(String vo2MaxID) {
        Vo2MaxData data = null;
        List<Vo2MaxData> workoutRawDataList;

        String query = "SELECT * FROM Vo2MaxData Where "
                + "Vo2MaxID = ?";

        String[] selection = new String[]{vo2MaxID};

        workoutRawDataList = doSelectDB(query, selection);

        if (workoutRawDataList != null && workoutRawDataList.size() > 0) {
            data = workoutRawDataList.get(0);
        }
        return data;
    }

    /**
     * Returns the rows still flagged Synced 0, or null when there are none. As with every
     * doSelectDB result, their synched field is null, not 0.
     */
    public synchronized List<Vo2MaxData> getSyncVo2MaxData() {
        List<Vo2MaxData> workoutRawDataList;

        String query = "SELECT * FROM Vo2MaxData Where "
                + "Synced = '0'";

        workoutRawDataList = doSelectDB(query, null);

        if (workoutRawDataList != null && workoutRawDataList.size() > 0)
            return workoutRawDataList;
        else
            return null;
    }

    /**
     * Writes one entry in its own transaction, using a plain doInsertDB rather than replace.
     * isSync true stores Synced 1 and false stores 0, and the same flag is set on the passed
     * object. Returns doInsertDB's result, or 0 when no open connection is obtained.
     */
    public int insertSingleVo2MaxData(Vo2MaxData vo2MaxData, boolean isSync) {
        int affectedRows = 0;
        SQLiteDatabase conn = null;

        try {
            conn = openConnection();
            if (conn != null && conn.isOpen()) {
                conn.beginTransactionNonExclusive();

                Logger.info(Vo2MaxDataDAO.class, "Vo2Max inserted: " + vo2MaxData.getLocalID() + ", " + vo2MaxData.getVo2max() + ", "+vo2MaxData.getFitnessAge());

                vo2MaxData.setSynched(isSync ? 1 : 0);

                ContentValues values = new ContentValues();
                values.put("Vo2MaxID", vo2MaxData.getLocalID());
                values.put("Vo2Max", vo2MaxData.getVo2max());
                values.put("FitnessAge", vo2MaxData.getFitnessAge());
                values.put("FitnessLevel", vo2MaxData.getFitnessLevel() != null ? vo2MaxData.getFitnessLevel().ordinal():0);
                values.put("Synced", vo2MaxData.getSynched());

                affectedRows = doInsertDB(conn, "Vo2MaxData", values);
                Logger.info(Vo2MaxDataDAO.class, "Rows inserted: " + affectedRows);

                conn.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.error(Vo2MaxDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            if (conn != null) {
                conn.endTransaction();
                closeConnection(conn);
            }
        }
        return affectedRows;
    }

    /**
     * Leaves conDB open, so its lifetime stays with the caller, and returns null when it is not
     * open. Each mapped object has its synched flag set to null, so the stored Synced value does
     * not reach the caller.
     */
    public synchronized List<Vo2MaxData> doSelectDB(SQLiteDatabase conDB, String query, String[] selection){
        List<Vo2MaxData> workoutRawDataList = new ArrayList<>();
        if (conDB != null && conDB.isOpen()) {
            try {
                Cursor cursor = conDB.rawQuery(query, selection);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Vo2MaxData vo2MaxData = cursorToVo2MaxData(cursor);
                    vo2MaxData.setSynched(null);

                    workoutRawDataList.add(vo2MaxData);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            } catch (SQLException e) {
                Logger.error(Vo2MaxDataDAO.class, "Exception: " + e.getMessage());
            }
            return workoutRawDataList;
        }
        return null;
    }

    /**
     * Opens and closes its own connection. Returns null when no connection is open, an empty list
     * when no row matches, and the rows read so far if an SQLException is caught.
     */
    public synchronized List<Vo2MaxData> doSelectDB(String query, String[] selection){
        List<Vo2MaxData> vo2MaxDataList = new ArrayList<>();
        SQLiteDatabase conn = null;
        try {
            conn = openConnection();

            if (conn != null && conn.isOpen()) {
                Cursor cursor = conn.rawQuery(query, selection);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Vo2MaxData vo2MaxData = cursorToVo2MaxData(cursor);
                    vo2MaxData.setSynched(null);

                    vo2MaxDataList.add(vo2MaxData);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            } else {
                return null;
            }

        } catch (SQLException e) {
            Logger.error(Vo2MaxDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            closeConnection(conn);
        }
        return vo2MaxDataList;
    }

    /**
     * Overwrites every column of the row whose Vo2MaxID equals the object's localID, and returns
     * the number of changed rows (0 when none has that ID). Synced is written from the object's
     * flag as it stands. An object read through doSelectDB has a null flag, so it needs the flag
     * set first, as processVo2MaxDataFromServer does.
     */
    public synchronized int updateVo2MaxDataData(Vo2MaxData data) {
        ContentValues values = new ContentValues();
        values.put("Vo2MaxID", data.getLocalID());
        values.put("Vo2Max", data.getVo2max());
        values.put("FitnessAge", data.getFitnessAge());
        // A null fitness level falls back to 0, as on insert.
        values.put("FitnessLevel", data.getFitnessLevel() != null ? data.getFitnessLevel().ordinal() : 0);
        values.put("Synced", data.getSynched());

        String where = "Vo2MaxID = ?";

        String[] param = new String[]{data.getLocalID()};

        return doUpdateDB("Vo2MaxData", values, where, param);
    }

    /**
     * Returns the count of changed rows, or 0 when no open connection is obtained or an
     * SQLException is caught.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues value, String condition,
                          String[] args) {
        int affected = 0;
        SQLiteDatabase conn = null;
        try {
            conn = openConnection();

            if (conn != null && conn.isOpen()) {
                affected = conn.update(table, value, condition, args);
            } else {
                return 0;
            }

        } catch (SQLException e) {
            Logger.error(Vo2MaxDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            closeConnection(conn);
        }
        return affected;
    }

    /**
     * Sets every row with Synced 0 to 1 in one UPDATE and returns how many rows changed; the
     * result is 0 when none were pending.
     */
    public synchronized int updateAllVo2MaxDataToSynced() {
        ContentValues values = new ContentValues();
        values.put("Synced", 1);

        String where = "Synced = ?";
        String[] param = new String[]{"0"};

        return doUpdateDB("Vo2MaxData", values, where, param);
    }

    /**
     * FitnessLevel is rebuilt by indexing FitnessLevel.values() with the stored ordinal. A null
     * level saved as 0 reads back as the first constant. Reordering the enum changes what stored
     * rows mean, and a stored number outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private Vo2MaxData cursorToVo2MaxData(Cursor cursor) {
        Vo2MaxData data = new Vo2MaxData();

        data.setLocalID(cursor.getString(cursor.getColumnIndex("Vo2MaxID")));
        data.setVo2max(cursor.getFloat(cursor.getColumnIndex("Vo2Max")));
        data.setFitnessAge(cursor.getInt(cursor.getColumnIndex("FitnessAge")));
        data.setFitnessLevel(FitnessLevel.values()[cursor.getInt(cursor.getColumnIndex("FitnessLevel"))]);
        data.setSynched(cursor.getInt(cursor.getColumnIndex("Synced")));

        return data;
    }
}
