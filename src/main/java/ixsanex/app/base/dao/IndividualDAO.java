/*
 * Reads and writes the Individual SQLite table, which pairs an IndividualID with an IxsanexUserID,
 * a user name and an org hierarchy string. Lookups pass SQL to doSelectDB, which maps each row
 * through cursorToIndividualData and closes its connection; the wrappers keep only the first row.
 * Inserts build ContentValues from the model, and the batch insert commits every row in one
 * transaction. IndividualChallengeProgressDAO joins on this table to get from an IxsanexUserID to
 * progress rows.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.challenge.Individual;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

/*
* Challenge Individual DB
* */
public class IndividualDAO extends BaseDAO {

    /**
     * Despite its name, the id is matched against IndividualID and not IxsanexUserID.
     */
    public synchronized Individual getIndividualByUserID(int id) {
        List<Individual> individualList = doSelectDB("Select * FROM Individual WHERE IndividualID = ?", new String[]{Integer.toString(id)});
        if (individualList != null && individualList.size() > 0) {
            return individualList.get(0);
        }
        return null;
    }

    /**
     * Maps an IxsanexUserID to an IndividualID. It returns 0 rather than null when no row matches,
     * so 0 has to be treated as not found.
     */
    public synchronized Integer getIndividualByIxsanexID(int id){
        // When more than one row shares the IxsanexUserID, the IndividualID comes from whichever
        // row SQLite returns first, since there is no ORDER BY.
        List<Individual> individualList = doSelectDB("Select * FROM Individual WHERE IxsanexUserID = ?", new String[]{Integer.toString(id)});
        if (individualList != null && individualList.size() > 0) {
            return individualList.get(0).getIndividualID();
        }
        else
        {
            return 0;
        }
    }

    //For Getting hierarchy
    public synchronized String getUserHierarchy(int id){
        // Returns only the OrgHierarchy text of the first row for the IxsanexUserID, and null when
        // no row matches or no connection is open.
        List<Individual> individualList = doSelectDB("Select * FROM Individual WHERE IxsanexUserID = ?", new String[]{Integer.toString(id)});
        if (individualList != null && individualList.size() > 0) {
            return individualList.get(0).getOrgHierarchy();
        }
        return null;
    }

    /**
     * Returns the whole Individual row for an IxsanexUserID, or null when none is found.
     */
    public synchronized Individual getIndividualIDByUserID(int id) {
        // Same query as getIndividualByIxsanexID, but the caller gets the whole row instead of
        // just its IndividualID.
        List<Individual> individualList = doSelectDB("SELECT * FROM Individual WHERE IxsanexUserID = ?", new String[]{Integer.toString(id)});
        if (individualList != null && individualList.size() > 0) {
            return individualList.get(0);
        }
        return null;
    }

    /**
     * Returns null without an open connection and an empty list when nothing matches. Rows are
     * mapped by column name, so queries must select IndividualID, IxsanexUserID, UserName and
     * OrgHierarchy.
     */
    public synchronized List<Individual> doSelectDB(String sqlQuery, String[] args) {
        List<Individual> individualList = new ArrayList<Individual>();
        SQLiteDatabase database = null;
        Individual individual;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                Cursor cursor= database.rawQuery(sqlQuery, args);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    individual = cursorToIndividualData(cursor);
                    individualList.add(individual);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        }
        catch(SQLException sqlException) {
            Logger.error(BGMDataDAO.class, "Exception: " + sqlException.getMessage());
        } finally {
            closeConnection(database);
        }
        return individualList;
    }

    /**
     * All rows go in one transaction with CONFLICT_REPLACE, so a row that conflicts with a table
     * constraint replaces the stored one. The return value adds up what doInsertDBWithConflict
     * returns for each row, and the caller's list is cleared before the commit. A SQLException
     * rolls back the whole batch, because endTransaction then runs without
     * setTransactionSuccessful.
     */
    public synchronized int insertMultipleIndividualData(List<Individual> individualList, boolean replaceExisting) {
        int result = 0;
        SQLiteDatabase databaseConnection = null;
        try {

            databaseConnection = openConnection();
            if (databaseConnection != null && databaseConnection.isOpen()) {
                databaseConnection.beginTransactionNonExclusive();
                for (Individual individual : individualList) {
                    ContentValues cv = new ContentValues();
                    cv.put("IndividualID", individual.getIndividualID());
                    cv.put("IxsanexUserID", individual.getIxsanexUserID());
                    cv.put("UserName", individual.getUserName());
                    cv.put("OrgHierarchy", individual.getOrgHierarchy());

                    result = result + doInsertDBWithConflict(databaseConnection, "Individual", cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
                individualList.clear();
                databaseConnection.setTransactionSuccessful();
            }
        } catch (SQLException sqlException) {
            Logger.error(BGMDataDAO.class, "Exception: " + sqlException.getMessage());
        } finally {
            if (databaseConnection != null) {
                if (databaseConnection.inTransaction()) {
                    databaseConnection.endTransaction();
                }
                closeConnection(databaseConnection);
            }
        }
        return result;
    }

    /**
     * Single-row insert of the same four columns through BaseDAO's doInsertDB; the long result is
     * cast to int.
     */
    public synchronized int insertIndividualData(Individual individual, boolean replace) {
        ContentValues cv = new ContentValues();
        cv.put("IndividualID", individual.getIndividualID());
        cv.put("IxsanexUserID", individual.getIxsanexUserID());
        cv.put("UserName", individual.getUserName());
        cv.put("OrgHierarchy", individual.getOrgHierarchy());

        return (int) (long) doInsertDB( "Individual", cv);
    }

    /**
     * Returns the number of rows updated. The result is 0 when nothing matched, the connection was
     * not open, or a SQLException was caught and logged.
     */
    @Override
    public synchronized int doUpdateDB(String tableName, ContentValues cv, String strWhereClause, String[] strWhereArgs) {
        long result = 0;

        SQLiteDatabase database = null;
        int id = 0;
        try {
            database = openConnection();

            if (database != null && database.isOpen()) {
                id = database.update(tableName, cv, strWhereClause, strWhereArgs);
            }
        } catch(SQLException sqlException) {
            Logger.error(BGMDataDAO.class, "Exception: " + sqlException.getMessage());
        } finally {
            closeConnection(database);
        }
        if(id > 0){
            result = id;
        }
        return (int) result;
    }


    /**
     * Reads the four columns by name from the cursor's current row; doSelectDB moves the cursor
     * between calls.
     */
    private Individual cursorToIndividualData(Cursor cursor) {
        Individual individual = new Individual();
        individual.setIndividualID(cursor.getInt(cursor.getColumnIndex("IndividualID")));
        individual.setIxsanexUserID(cursor.getInt(cursor.getColumnIndex("IxsanexUserID")));
        individual.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
        individual.setOrgHierarchy(cursor.getString(cursor.getColumnIndex("OrgHierarchy")));
        return individual;
    }

}
