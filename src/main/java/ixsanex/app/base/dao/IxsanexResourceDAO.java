/*
 * Stores and reads localized resource rows in the SQLite table "IxsanexResource". The two insert
 * methods map each IxsanexResourceData to one row, serializing its value with Gson, and write it
 * through doInsertORReplaceDBWithoutClosing inside a transaction. getDescription looks a value up
 * by dotted key and locale, and isEmpty counts the table's rows. Every public method is
 * synchronized, opens its own connection with openConnection and releases it with closeConnection
 * in finally, so calls on one instance run one at a time.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.IxsanexResourceData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class IxsanexResourceDAO extends BaseDAO {

    private ArrayList<String> listFeature = new ArrayList<String>();


    /**
     * Returns the sum of the counts returned by doInsertORReplaceDBWithoutClosing, or 0 if no open
     * connection is obtained. A SQLException is caught and logged, and the count gathered so far
     * is still returned. Any other exception, such as a null resourceList, propagates after the
     * finally block has run.
     */
    public synchronized int insertMultipleResourceData(List<IxsanexResourceData> resourceList) {
        int totalInserted = 0;
        SQLiteDatabase openHelper = null;
        try {

            openHelper = openConnection();
            if (openHelper != null && openHelper.isOpen()) {
                openHelper.beginTransaction();

                // build a row for each resource and insert or replace it in the table
                ContentValues parameterList;

                for (IxsanexResourceData data : resourceList) {
                    String json = GsonHelper.getInstance().toJson(data);
                    Logger.info(IxsanexResourceDAO.class, "data: " + json);
                    parameterList = new ContentValues();
                    parameterList.put("ixsanexResourceID", data.getIxsanexResourceID());
                    parameterList.put("mainCategory", data.getMainCategory());
                    parameterList.put("subCategory", data.getSubCategory());
                    parameterList.put("resID", data.getResID());
                    parameterList.put("locale", data.getLocale());
                    // getDescription returns this stored JSON text as it is, without parsing it
                    // back into an object.
                    parameterList.put("value", GsonHelper.getInstance().toJson(data.getValue())); //Gson serializer will give json object in that string
                    parameterList.put("mimeContent", data.getMimeContent());
                    parameterList.put("createdAt", data.getCreatedAt());
                    parameterList.put("updateAt", data.getUpdatedAt());
                    // Rows are stored with this flag, and getDescription only returns rows whose
                    // isDeleted equals "0".
                    parameterList.put("isDeleted", data.getIsDeleted());
                    String values = String.valueOf(parameterList);

                    Logger.info(IxsanexResourceData.class, "inserted resource: " + values);

                    // inserting data to DB
                    totalInserted += doInsertORReplaceDBWithoutClosing("IxsanexResource", parameterList);

                }

                // This is reached only when every row was written without a SQLException.
                // Otherwise endTransaction in finally ends the transaction without it being marked
                // successful.
                openHelper.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.error(IxsanexResourceData.class, e.getMessage());
        } finally {
            if (openHelper != null) {
                // The check is needed because the connection may be non-null but not open, in
                // which case beginTransaction was never called.
                if (openHelper.inTransaction()) {
                    openHelper.endTransaction();
                }
                closeConnection(openHelper);
            }
        }

        return totalInserted;
    }

    /**
     * Returns the stored JSON value only when exactly one non-deleted row matches. Zero or several
     * matches, a failed connection or a SQLException give null.
     */
    public synchronized String getDescription(String resID, String locale) {
        String value = null;
        SQLiteDatabase openHelper = null;
        Logger.info(IxsanexResourceDAO.class, "resID: " + resID);
        // The third argument binds isDeleted, so rows flagged as deleted are never returned.
        String[] selectionArgs = new String[]{resID, locale, "0"};
        try {
            openHelper = openConnection();
            if (openHelper != null && openHelper.isOpen()) {
                // resID is matched against the full key "mainCategory.subCategory.resID"
                Cursor cursor = openHelper.rawQuery("SELECT  value FROM 'IxsanexResource' " +
                        "WHERE mainCategory||'.'||subCategory||'.'||resID = ? AND locale = ? AND isDeleted = ?", selectionArgs);
                // When the count is 1 this leaves the cursor on the single row, so getString below
                // reads that row.
                cursor.moveToFirst();
                if (cursor.getCount() == 1) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();

            }
        } catch (SQLException e) {
            Logger.error(IxsanexResourceDAO.class, e.getMessage());
        } finally {
            if (openHelper != null) {
                closeConnection(openHelper);
            }
        }
        return value;

    }

    /**
     * Defaults to true, so a connection that can't be opened or a failed query reports the table
     * as empty. COUNT(*) includes rows whose isDeleted flag is set.
     */
    public synchronized boolean isEmpty() {
        boolean isEmpty = true;
        SQLiteDatabase database = null;
        try {
            database = openConnection();

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + "IxsanexResource", null);
                if (cursor.moveToFirst()) {
                    // With no rows, COUNT(*) gives 0 and this yields true. Any positive count
                    // gives false.
                    isEmpty = cursor.getInt(0) <= 0;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.error(IxsanexResourceDAO.class, e.getMessage());
        } finally {
            if (database != null)
                closeConnection(database);
        }
        return isEmpty;
    }

    /**
     * Uses the same row mapping and transaction handling as insertMultipleResourceData, but for
     * one record. It returns the insert's count, or 0 if no open connection is obtained or a
     * SQLException is thrown.
     */
    public synchronized int insertMockData(IxsanexResourceData data) {
        int totalInserted = 0;
        SQLiteDatabase openHelper = null;
        try {

            openHelper = openConnection();
            if (openHelper != null && openHelper.isOpen()) {
                openHelper.beginTransaction();

                // build a row for the resource and insert or replace it in the table
                ContentValues parameterList;

                    String json = GsonHelper.getInstance().toJson(data);
                    Logger.info(IxsanexResourceDAO.class, "data: " + json);
                    parameterList = new ContentValues();
                    parameterList.put("ixsanexResourceID", data.getIxsanexResourceID());
                    parameterList.put("mainCategory", data.getMainCategory());
                    parameterList.put("subCategory", data.getSubCategory());
                    parameterList.put("resID", data.getResID());
                    parameterList.put("locale", data.getLocale());
                    parameterList.put("value", GsonHelper.getInstance().toJson(data.getValue())); //Gson serializer will give json object in that string
                    parameterList.put("mimeContent", data.getMimeContent());
                    parameterList.put("createdAt", data.getCreatedAt());
                    parameterList.put("updateAt", data.getUpdatedAt());
                    parameterList.put("isDeleted", data.getIsDeleted());
                    String values = String.valueOf(parameterList);

                    Logger.info(IxsanexResourceData.class, "inserted resource: " + values);

                    // inserting data to DB
                    totalInserted += doInsertORReplaceDBWithoutClosing("IxsanexResource", parameterList);

                // Only reached after the single insert finishes without a SQLException.
                openHelper.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.error(IxsanexResourceData.class, e.getMessage());
        } finally {
            // As in the batch insert, endTransaction runs only if a transaction was actually
            // begun.
            if (openHelper != null) {
                if (openHelper.inTransaction()) {
                    openHelper.endTransaction();
                }
                closeConnection(openHelper);
            }
        }

        return totalInserted;
    }
}
