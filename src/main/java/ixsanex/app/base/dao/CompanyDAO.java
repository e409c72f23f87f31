/*
 * Stores and reads Organization rows for Organisation objects, using BaseDAO's connection helpers.
 * Reads go through doSelectDB, which runs a raw query and maps each row with cursorToCompanyData;
 * getOrganisationbyServiceID narrows this to one ServiceID. Writes either insert one row through
 * the inherited doInsertDB or insert a whole list in a single transaction that replaces rows on
 * conflict. Every public method is synchronized on the DAO instance, and each opens the connection
 * through openConnection and closes it again before returning.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.challenge.Organisation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CompanyDAO extends BaseDAO {

    synchronized public Organisation getOrganisationbyServiceID(int serviceID) {
        String sql = "Select * FROM Organization WHERE ServiceID = ?";
        List<Organisation> data = doSelectDB(sql, new String[]{Integer.toString(serviceID)});
        // Returns the first matching Organisation, or null when the query found no row or when
        // doSelectDB returned null because the database wasn't open.
        if (data != null && data.size() > 0) {
            return data.get(0);
        } else
            return null;
    }

    /**
     * Returns null only when no open database is available; otherwise it returns a list, which may
     * be empty. If an SQLException is thrown partway through the loop, the rows mapped so far are
     * still returned. The query must yield ServiceID, OrgName and OrgLogo columns, because the
     * mapper looks them up by name.
     */
    public synchronized List<Organisation> doSelectDB(String sqlString, String[] params) {
        // Open db connection and defined a cursor
        SQLiteDatabase db = null;
        Cursor cursorRet = null;
        List<Organisation> data = new ArrayList<Organisation>();
        try {
            db = openConnection();
            if (db !=null && db.isOpen()) {
                cursorRet = db.rawQuery(sqlString, params);
                cursorRet.moveToFirst();

                // loop cursor elemet
                while (!cursorRet.isAfterLast()) {
                    Organisation m = cursorToCompanyData(cursorRet);
                    data.add(m);
                    cursorRet.moveToNext();
                }
                // closed cursor
                cursorRet.close();
            }else
                return null;
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return data;
    }

    /**
     * this method is used to do batch insert a list of Organisation
     *
     * @param companyDataData    list of object that used for insert query (replacing data)
     */
    public synchronized int insertMultipleCompanyData(List<Organisation> companyDataData, boolean convertToUsFormat) {
        SQLiteDatabase db = null;
        long rowID = 0;
        try {
            db = openConnection();
            if (db !=null && db.isOpen()) {
                // begin-commit transaction
                db.beginTransactionNonExclusive();

                // batch insert
                for (Organisation companyModel : companyDataData) {
                    ContentValues companyData = new ContentValues();
                    companyData.put("ServiceID", companyModel.getServiceID());
                    companyData.put("OrgName", companyModel.getOrgName());
                    companyData.put("OrgLogo", companyModel.getOrgLogo());
                    // A row with a conflicting key replaces the stored row instead of failing.
                    // rowID adds up the returned row ids, so the result is a sum rather than a
                    // count: ids 3 and 4 give 7.
                    long temp = doInsertDBWithConflict(db, "Organization", companyData,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    rowID += temp;
                }

                // The caller's list is emptied here once all its rows are written, so callers
                // can't read its contents after this call.
                companyDataData.clear();
                // success commit data
                db.setTransactionSuccessful();
            } else
                return 0;
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + error);
        } finally {
            // end transaction
            if (null != db) {
                // If setTransactionSuccessful was never reached, as after an SQLException,
                // endTransaction rolls back every row of this batch.
                if (db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }
        return (int) rowID;
    }

    synchronized public int insertCompanyData(Organisation m, boolean convertToUsFormat) {
        long rowId = 0;
        ContentValues v = new ContentValues();
        v.put("ServiceID",  m.getServiceID());
        v.put("OrgName", m.getOrgName());
        v.put("OrgLogo", m.getOrgLogo());
        // Unlike the batch path, this insert does not replace a conflicting row;
        // SQLiteDatabase.insert returns -1 when the row can't be inserted.
        rowId = doInsertDB("Organization", v);
        return (int) rowId;
    }

    private Organisation cursorToCompanyData(Cursor cursor) {
        Organisation retVal = new Organisation();
        retVal.setServiceID(cursor.getInt(cursor.getColumnIndex("ServiceID")));
        retVal.setOrgName(cursor.getString(cursor.getColumnIndex("OrgName")));
        retVal.setOrgLogo(cursor.getString(cursor.getColumnIndex("OrgLogo")));
        return retVal;
    }

    /**
     * Returns the number of rows updated, or 0 when the database isn't open or an SQLException is
     * caught.
     */
    synchronized public int doUpdateDB(String strTableName, ContentValues content, String whereClause,
                                       String[] whereArgs) {
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db !=null && db.isOpen()) {
                rowId = db.update(strTableName, content, whereClause, whereArgs);
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return (int) rowId;
    }

}
