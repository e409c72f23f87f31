/*
 * Stores server announcements in the AppAnnouncement table and reads them back for display.
 * processConflictingAnnouncements is the entry point: it checks whether each announcement applies
 * to this Android device, deletes stored rows that no longer apply, and upserts the rest through
 * insertMultipleAnnouncementData. Reads go through doSelectDB and cursorToAnnouncementData. Every
 * public method is synchronized on the DAO instance, so nested calls such as a lookup during
 * processing reenter the same lock instead of blocking.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.AnnouncementData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementDAO extends BaseDAO {

    /**
     * Writes every item in one transaction with CONFLICT_REPLACE, so a row that conflicts on a
     * unique column is overwritten. It returns the sum of the returned row IDs, not a count. If
     * there is no open connection it returns 0.
     */
    public synchronized int insertMultipleAnnouncementData(List<AnnouncementData> announcementDataList) {
        int resultId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                db.beginTransactionNonExclusive();
                for (AnnouncementData announcementData : announcementDataList) {
                    String localID = announcementData.getLocalID();
                    Logger.info(AnnouncementDAO.class, "LocalID inserted with conflict: " + localID);
                    ContentValues registerDevice = new ContentValues();
                    registerDevice.put("AnnouncementID", announcementData.getLocalID());
                    registerDevice.put("Announcement", announcementData.getAnnouncement());
                    registerDevice.put("ShowMode", announcementData.getShowMode());
                    registerDevice.put("NoMoreShown", announcementData.getNoMoreShown());
                    registerDevice.put("ActiveStartDate", announcementData.getActiveStartDate());
                    registerDevice.put("ActiveEndDate", announcementData.getActiveEndDate());
                    registerDevice.put("RetrievedAt", announcementData.getRetrievedAt());
                    registerDevice.put("CreatedAt", announcementData.getCreatedAt());
                    long rowID = doInsertDBWithConflict(db,
                            "AppAnnouncement",
                            registerDevice,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    // After an SQLException, the sum gathered so far is still returned, even
                    // though the transaction is rolled back.
                    resultId += rowID;
                }
                // The caller's list is emptied only after every insert has succeeded. It stays
                // intact if an exception skips this line.
                announcementDataList.clear();
                db.setTransactionSuccessful();
            } else {
                resultId = 0;
            }
        } catch (SQLException ex) {
            String msg = ex.getMessage();
            Logger.error(AnnouncementDAO.class, "Exception: " + msg);
        } finally {
            if (db != null) {
                // Without setTransactionSuccessful, endTransaction rolls back all inserts made in
                // this call.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeConnection(db);
            }
        }
        return resultId;
    }

    /**
     * Only the OS and ExcludeAndroid fields decide the outcome; stored rows are used just to find
     * existing IDs.
     */
    public synchronized void processConflictingAnnouncements(List<AnnouncementData> datas) {
        List<AnnouncementData> listToInsert = new ArrayList<>();
        List<AnnouncementData> listToDelete = new ArrayList<>();
        for (AnnouncementData data : datas) {
            AnnouncementData checkData = getAnnouncementDataByID(data.getLocalID());
            // The flag image means the announcement applies here. An empty or null OS list counts
            // as all platforms.
            boolean image = false;
            if (data.getOs() != null && data.getOs().size() > 0) {
                for (String os : data.getOs()) {
                    if (os.equalsIgnoreCase("Android")) {
                        image = true;
                    }
                }
            } else {
                image = true;
            }
            if (image && data.getExcludeAndroid() != null && data.getExcludeAndroid().size() > 0) {
                String osVer = Build.VERSION.RELEASE;
                // Compares only the major version. For example, release "8.1.0" splits to
                // ["8","1","0"], so an exclude entry "8" matches, while "8.1" does not.
                String[] splitOs = osVer.split("\\.");
                for (String os : data.getExcludeAndroid()) {
                    if (splitOs[0].equals(os)) {
                        image = false;
                    }
                }
            }
            // A stored announcement that no longer applies is deleted. A new one that does not
            // apply is simply skipped.
            if (checkData != null) {
                data.setLocalID(checkData.getLocalID());
                if (image) {
                    listToInsert.add(data);
                } else {
                    listToDelete.add(data);
                }
            } else {
                if (image) {
                    listToInsert.add(data);
                }
            }
        }
        // Deletes run before inserts, and each batch runs only when it is non-empty.
        if (listToDelete.size() >= 1) {
            doDeleteAnnouncements(listToDelete);
        }
        if (listToInsert.size() >= 1) {
            insertMultipleAnnouncementData(listToInsert);
        }

    }

    /**
     * Returns the first matching row, or null if there is none or no connection could be opened.
     */
    public synchronized AnnouncementData getAnnouncementDataByID(String localID) {
        String query = "SELECT * FROM AppAnnouncement WHERE AnnouncementID = ?";
        List<AnnouncementData> list = doSelectDB(query, new String[]{localID});
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Both placeholders bind "0": ShowMode must be at least 0 and NoMoreShown must be 0. Results
     * are ordered by AnnouncementID, descending.
     */
    public synchronized List<AnnouncementData> getAnnouncementDataToShow() {
        String query = "SELECT * FROM AppAnnouncement"
            + " WHERE ShowMode >= ?"
            + " AND NoMoreShown = ?"
            + " ORDER BY AnnouncementID DESC";
        return doSelectDB(query, new String[]{Integer.toString(0),Integer.toString(0)});
    }

    /**
     * Returns null only when no open connection is available. It returns an empty list when no
     * rows match. On an SQLException it returns the rows read before the failure.
     */
    public synchronized List<AnnouncementData> doSelectDB(String query, String[] whereClause) {
        String msg;
        List<AnnouncementData> list = new ArrayList<AnnouncementData>();
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(query, whereClause);
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AnnouncementData announcementData = cursorToAnnouncementData(cursor);
                    list.add(announcementData);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                list = null;
            }
        } catch (SQLException ex) {
            msg = ex.getMessage();
            Logger.error(AnnouncementDAO.class, "Exception: " + msg);
        } finally {
            closeConnection(db);
        }
        return list;
    }

    /**
     * Returns the number of rows flipped. Afterwards getAnnouncementDataToShow returns nothing
     * until rows with NoMoreShown 0 are written again.
     */
    public synchronized int updateAllAnnouncementsToNoShown() {
        int resultId = 0;
        ContentValues values = new ContentValues();
        values.put("NoMoreShown",1);
        resultId = doUpdateDB("AppAnnouncement",
                values,"NoMoreShown = ?",
                new String[]{Integer.toString(0)});
        return resultId;
    }

    /**
     * Returns the affected row count, cast from long. It is 0 when no connection is open or an
     * SQLException occurs.
     */
    @Override
    public synchronized int doUpdateDB(String tableName, ContentValues values, String whereClause, String[] params) {
        String msg;
        long resultId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null && db.isOpen()) {

                resultId = db.update(tableName, values, whereClause, params);

            } else {
                resultId = 0;
            }
        } catch (SQLException ex) {
            msg = ex.getMessage();
            Logger.error(AnnouncementDAO.class, "Exception: " + msg);
        } finally {
            closeConnection(db);
        }
        return (int)resultId;
    }

    /**
     * Deletes one row per item by AnnouncementID, each through a separate call rather than a
     * shared transaction.
     */
    public synchronized void doDeleteAnnouncements(List<AnnouncementData> announcementDataList) {
        for (AnnouncementData announcementData : announcementDataList) {
            String localID = announcementData.getLocalID();
            Logger.info(AnnouncementDAO.class, "LocalID deleted: " + localID);
            doQuickDeleteDB("AppAnnouncement",
                "AnnouncementID = ?",
                new String[]{announcementData.getLocalID()});
        }
    }

    /**
     * Reads the row the cursor is already on, looking each column up by name. The OS and exclusion
     * lists are not stored, so objects built here leave them unset.
     */
    private AnnouncementData cursorToAnnouncementData(Cursor cursor){
        AnnouncementData announcementData = new AnnouncementData();
        announcementData.setLocalID(cursor.getString(cursor.getColumnIndex("AnnouncementID")));
        announcementData.setAnnouncement(cursor.getString(cursor.getColumnIndex("Announcement")));
        announcementData.setShowMode(cursor.getInt(cursor.getColumnIndex("ShowMode")));
        announcementData.setNoMoreShown(cursor.getInt(cursor.getColumnIndex("NoMoreShown")));
        announcementData.setActiveStartDate(cursor.getString(cursor.getColumnIndex("ActiveStartDate")));
        announcementData.setActiveEndDate(cursor.getString(cursor.getColumnIndex("ActiveEndDate")));
        announcementData.setRetrievedAt(cursor.getString(cursor.getColumnIndex("RetrievedAt")));
        announcementData.setCreatedAt(cursor.getString(cursor.getColumnIndex("CreatedAt")));
        return announcementData;
    }
}
