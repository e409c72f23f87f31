/*
 * Stores and reads HLSData records in the HLSData SQLite table, turning the TimeUnit and Category
 * enums into their ordinal integers on write and back into constants on read. The single-row
 * lookups build a parameterised query, run it through doSelectDB and return the first row or null.
 * doSelectDB opens a connection, converts each cursor row with cursorToHLSData and closes the
 * connection in its finally block. Bulk inserts run inside one transaction, skipping conflicting
 * rows. All public methods are synchronized, so calls on one instance run one at a time.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.Category;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.hls.HLSData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HLSDataDAO extends BaseDAO {

    public synchronized HLSData getHLSDatabyID(String id) {
        String sqlQuery = "Select * FROM HLSData WHERE ID = ?";
        String[] selectionArgs = {id};
        List<HLSData> lstHLSData = doSelectDB(sqlQuery, selectionArgs);
        // Null covers both a connection that could not be opened (doSelectDB returns null) and a
        // query with no matching rows.
        return lstHLSData != null && lstHLSData.size() > 0 ? lstHLSData.get(0) : null;
    }

    public synchronized HLSData getHLSDatabyDate(String endDate) {
        // TimeUnit = 1 matches rows whose stored ordinal is 1; of the rows ending before the given
        // value, sorting by startDate descending puts the latest-starting one first, and only that
        // one is returned.
        String sqlQuery = "Select * FROM HLSData WHERE endDate < ? AND TimeUnit = 1 ORDER BY startDate DESC";
        String[] selectionArgs = {endDate};
        List<HLSData> lstHLSData = doSelectDB(sqlQuery, selectionArgs);
        return lstHLSData != null && lstHLSData.size() > 0 ? lstHLSData.get(0) : null;
    }

    public synchronized HLSData getHLSDatabyExactDate(String exactDate) {
        // Matches only rows stored with TimeUnit ordinal 2.
        String sqlQuery = "Select * FROM HLSData WHERE TimeUnit = 2 AND Date = ?";
        String[] selectionArgs = {exactDate};
        List<HLSData> lstHLSData = doSelectDB(sqlQuery, selectionArgs);
        return lstHLSData != null && lstHLSData.size() > 0 ? lstHLSData.get(0) : null;
    }

    public synchronized int insertHLSData(HLSData hlsData) {
        ContentValues values = new ContentValues();
        values.put("ID", hlsData.getID());
        values.put("startDate", hlsData.getStartDate());
        values.put("endDate", hlsData.getEndDate());
        // A missing TimeUnit is stored as 0, so reading it back yields the first TimeUnit constant
        // rather than null; Category is handled the same way below.
        values.put("TimeUnit", hlsData.getTimeUnit() == null ? 0 : hlsData.getTimeUnit().ordinal());
        values.put("Score", hlsData.getScore());
        values.put("Category", hlsData.getCategory() != null ? hlsData.getCategory().ordinal() : 0);

        return doInsertDB("HLSData", values);
    }

    public synchronized int insertMultipleHLSData(List<HLSData> hlsDataList, boolean transaction) {
        SQLiteDatabase db = null;
        int insertCount = 0;
        ContentValues values;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                // Every row in the list goes into this one transaction, so either all successful
                // inserts are kept or none are.
                db.beginTransactionNonExclusive();

                for (HLSData hlsData : hlsDataList) {
                    values = new ContentValues();
                    values.put("ID", hlsData.getID());
                    values.put("startDate", hlsData.getStartDate());
                    values.put("endDate", hlsData.getEndDate());
                    values.put("TimeUnit", hlsData.getTimeUnit() == null ? 0 : hlsData.getTimeUnit().ordinal());
                    values.put("Score", hlsData.getScore());
                    values.put("Category", hlsData.getCategory() == null ? 0 : hlsData.getCategory().ordinal());
                    // With CONFLICT_IGNORE, a row that clashes with an existing one is skipped
                    // instead of aborting the batch; insertCount sums what each call returns.
                    insertCount += doInsertDBWithConflict(db, "HLSData", values, SQLiteDatabase.CONFLICT_IGNORE);
                }

                // Empties the caller's list, but only when the loop finished without an exception.
                hlsDataList.clear();

                db.setTransactionSuccessful();
            }
        } catch (SQLException se) {
            String exMessage = se.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + exMessage);
        } finally {
            if (db != null) {
                // endTransaction commits if setTransactionSuccessful was reached and rolls back
                // otherwise, for example after an SQLException.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }

        return insertCount;
    }

    @Override
    public synchronized int doUpdateDB(String table, ContentValues contentValues, String where, String[] selectionArgs) {
        int updateCount = 0;
        SQLiteDatabase db = null;

        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                updateCount = db.update(table, contentValues, where, selectionArgs);
            }
        } catch (SQLException se) {
            String exMessage = se.getMessage();
            Logger.error(HLSDataDAO.class, "Exception: " + exMessage);
        } finally {
            closeConnection(db);
        }

        return updateCount;
    }

    /**
     * Returns null only when no open connection is available; on SQLException the error is logged
     * and the rows collected so far are returned.
     */
    public synchronized List<HLSData> doSelectDB(String query, String[] selectionArgs) {
        List<HLSData> listResult = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(query, selectionArgs);
            } else {
                return null;
            }

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // runs zero times and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HLSData item = cursorToHLSData(cursor);
                listResult.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException se) {
            String exMessage = se.getMessage();
            Logger.error(HLSDataDAO.class, "Exception: " + exMessage);
        } finally {
            closeConnection(db);
        }
        return listResult;
    }

    /**
     * Columns are looked up by name, and the stored TimeUnit and Category integers index into
     * values(); for example, a stored TimeUnit of 2 becomes TimeUnit.values()[2].
     */
    private HLSData cursorToHLSData(Cursor cursor) {
        HLSData hlsData = new HLSData();

        hlsData.setID(cursor.getInt(cursor.getColumnIndex("ID")));
        hlsData.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
        hlsData.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
        hlsData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);

        hlsData.setScore(cursor.getInt(cursor.getColumnIndex("Score")));
        hlsData.setCategory(Category.values()[cursor.getInt(cursor.getColumnIndex("Category"))]);

        return hlsData;
    }
}
