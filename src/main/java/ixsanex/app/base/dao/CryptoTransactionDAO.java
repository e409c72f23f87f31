/*
 * Caches transaction reasons per locale in the CryptoTransaction table and reads them back for a
 * set of transaction ids. insertMultipleTransactions writes each KKKTransactions as transactionId,
 * reason and locale inside one transaction using insert-or-replace, then closes the connection.
 * getReasonsByTransactionList builds an IN query with one placeholder per id plus a locale
 * parameter. It maps each result row back to a KKKTransactions that holds only the id and the
 * reason. Both methods are synchronized on the DAO instance.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.server.GeneralResponse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CryptoTransactionDAO extends BaseDAO {


    public synchronized int insertMultipleTransactions(List<GeneralResponse.KKKTransactions> trxs, String locale) {
        SQLiteDatabase db = null;
        long rowId = 0;
        try {
            db = openConnection();
            if (db !=null && db.isOpen()) {

                // begin-commit transaction
                db.beginTransaction();
                for (GeneralResponse.KKKTransactions translation : trxs) {
                    // Each item is serialized to JSON only for the info log; the JSON itself is
                    // not stored.
                    String data = GsonHelper.getInstance().toJson(translation);
                    Logger.info(CryptoTransactionDAO.class, "data: "+data);

                    // Create ContentValue object for doing the database transaction
                    ContentValues content = new ContentValues();
                    content.put("transactionId", translation.getTransactionID());
                    content.put("reason", translation.getReason());
                    content.put("locale", locale);

                    // The row is written through doInsertORReplaceDBWithoutClosing, which calls
                    // openConnection again and leaves the connection open, so the finally block
                    // below closes it once. rowId is a sum of the returned row ids, and a failed
                    // replace adds -1.
                    Logger.info(CryptoTransactionDAO.class, "inserted resource: "+content.toString());

                    // insert or replace the transaction reason into database
                    rowId += doInsertORReplaceDBWithoutClosing("CryptoTransaction", content);
                }
                db.setTransactionSuccessful();

            } else
                return 0;
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(CryptoTransactionDAO.class, error);
        } finally {
            if (null != db) {
                // If setTransactionSuccessful was never reached, as after an SQLException,
                // endTransaction rolls the batch back. An empty trxs list commits nothing and
                // returns 0.
                if (db.inTransaction()) db.endTransaction();
                closeConnection(db);
            }
        }
        return (int) rowId;


    }

    public synchronized List<GeneralResponse.KKKTransactions> getReasonsByTransactionList(List<String> transactionList, String locale) {
        // Open db connection and defined a cursor
        SQLiteDatabase db = null;
        Cursor cursorRet = null;
        List<GeneralResponse.KKKTransactions> transactions = new ArrayList<>();
        // makePlaceholders throws a RuntimeException for an empty transactionList, and because
        // this runs before the try block, the exception reaches the caller. For ids a and b with
        // locale en, the query ends in IN (?,?) AND locale = ? with parameters a, b, en.
        String rawQuery = "SELECT " +
                "reason" + ", " +
                "transactionId" +
                " FROM " + "CryptoTransaction" +
                " WHERE " +
                "transactionId" + " IN (" +
                makePlaceholders(transactionList.size()) + ")" +
                " AND " + "locale" + " = ?";

        List<String> params = new ArrayList<>();
        params.addAll(transactionList);
        params.add(locale);

        try {
            db = openConnection();
            if (db !=null && db.isOpen()) {

                cursorRet = db.rawQuery(rawQuery,params.toArray(new String[0]));
                int count = cursorRet.getCount();
                Logger.info(CryptoTransactionDAO.class, "getReasonsByTransactionList: cursor count: "+ count);
                // loop cursor element
                if (cursorRet.moveToFirst()) {
                    do {
                        // Column 0 is reason and column 1 is transactionId, following the order of
                        // the SELECT list; locale is not copied onto the result.
                        String currentReason = cursorRet.getString(0);
                        String currentTrx = cursorRet.getString(1);

                        GeneralResponse.KKKTransactions trx = new GeneralResponse.KKKTransactions();
                        trx.setTransactionID(currentTrx);
                        trx.setReason(currentReason);

                        transactions.add(trx);
                    } while (cursorRet.moveToNext());
                }

                // close the cursor
                cursorRet.close();
            } else
                return null;
        } catch (SQLException sqlException) {
            Logger.error(FilteredHRDAO.class, sqlException.getMessage());
        } finally {
            closeConnection(db);
        }
        // Null only when the database isn't open; when no rows match, the result is an empty list.
        return transactions;
    }
}
