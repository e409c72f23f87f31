package ixsanex.app.base.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.model.IxsanexStride2DatabaseHelper;
import com.ixsanex.ixsanex.util.Logger;

/**
 * this class is used to manage ALL operation like open, closeConnection and
 * reset database connection to use IxsanexStride2 database
 */
public class BaseDAO {
    /**
     * constant used to log debug message with the associate class
     */
    private static final String TAG_LOG = BaseDAO.class.getName();
    /**
     * Database helper used by this dao and its subclasses
     */
    private IxsanexStride2DatabaseHelper dbHelper = IxsanexStride2DatabaseHelper.getInstance();
    /**
     * Pre defined string to create aggregated heart rate table
     */
    private static final String SQL_CREATE_TABLE_AGGREGATE_HEARTRATE = "CREATE TABLE IF NOT EXISTS "
            + "AggHeartRateData ("
            + "HeartRateID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "Date TEXT UNIQUE, " + "HeartRate INTEGER, "
            + "TimeUnit INTEGER, " + "Synched INTEGER)";
    /**
     * Pre defined string to create aggregated workout table
     */
    private static final String SQL_CREATE_TABLE_AGGREGATE_WORKOUT = "CREATE TABLE IF NOT EXISTS "
            + "AggWorkoutData ("
            + "WorkoutID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "StartDate TEXT UNIQUE, " + "Duration INTEGER, "
            + "TimeUnit INTEGER, " + "Synched INTEGER)";

    /**
     * this method is used to open database connection to create and access
     * IxsanexStride2 db object
     */
    public SQLiteDatabase openConnection() {
        // The helper is shared through getInstance(), so every DAO opens and closes the same
        // underlying database.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            if (database != null || !database.isOpen()) {
                // SQLite turns foreign key enforcement off by default and the setting holds only
                // per connection, so it is issued again on every open.
                database.execSQL("PRAGMA foreign_keys = ON;");
            }
        } catch (Exception e) {
            // A failure here is only logged. The handle is still returned, and callers test it for
            // null and isOpen themselves.
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }
        return database;
    }

    /**
     * this method is used to closeConnection (delete/clean up) database
     * connection to destroy IxsanexStride2 db object
     */
    public boolean closeConnection(SQLiteDatabase db) {
        // Only the argument is checked for null; it is the shared helper that gets closed, not the
        // handle passed in.
        try {
            if (db != null) {
                dbHelper.close();
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
            return false;
        }
        // Also true when db is null, because nothing needed closing.
        return true;
    }

    /**
     * this method is used to reset database and you should call this method
     * before to call deleteDatabase the next time
     */
    public void closeDatabase() {
        try {
            // Per the class contract this must run before deleteDatabase, so no open handle
            // remains on the file.
            dbHelper.close();
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }
    }

    /**
     * this method is used to delete ALL TABLES, please be careful with this
     * method
     */
    public void doDeleteAllTables() {
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                }
            }
            // IF EXISTS lets this run on a schema where some tables were never created. The first
            // SQLException ends the whole sequence, leaving later tables in place; the finally
            // block still closes the connection.
            db.execSQL("DROP TABLE IF EXISTS AppFitnessData");
            db.execSQL("DROP TABLE IF EXISTS AppAnnouncement");
            db.execSQL("DROP TABLE IF EXISTS WeightHistorySenseUsers");
            db.execSQL("DROP TABLE IF EXISTS SleepPattern");
            db.execSQL("DROP TABLE IF EXISTS HeartRateData");
            db.execSQL("DROP TABLE IF EXISTS WorkoutData");

            db.execSQL("DROP TABLE IF EXISTS AggHeartRateData");
            db.execSQL("DROP TABLE IF EXISTS AggWorkoutData");

            db.execSQL("DROP TABLE IF EXISTS RestHRData");

            db.execSQL("DROP TABLE IF EXISTS AggPhysicalHistory");
            db.execSQL("DROP TABLE IF EXISTS FilteredHR");

            db.execSQL("DROP TABLE IF EXISTS Vo2MaxData");
            db.execSQL("DROP TABLE IF EXISTS AggVo2MaxData");
            db.execSQL("DROP TABLE IF EXISTS AggIntensityMinsData");
            db.execSQL("DROP TABLE IF EXISTS AllDayHRData");
            db.execSQL("DROP TABLE IF EXISTS Vo2MaxClassification");


            db.execSQL("DROP TABLE IF EXISTS BGMData");
            db.execSQL("DROP TABLE IF EXISTS AggBGMData");

            db.execSQL("DROP TABLE IF EXISTS IxsanexResource");
            db.execSQL("DROP TABLE IF EXISTS CryptoTransaction");

            db.execSQL("DROP TABLE IF EXISTS Challenge");
            db.execSQL("DROP TABLE IF EXISTS Individual");
            db.execSQL("DROP TABLE IF EXISTS IndividualChallengeProgress");
            db.execSQL("DROP TABLE IF EXISTS Organization");
            db.execSQL("DROP TABLE IF EXISTS Team");
            db.execSQL("DROP TABLE IF EXISTS TeamChallengeProgress");
            db.execSQL("DROP TABLE IF EXISTS HLSData");
            Logger.info(BaseDAO.class, "DELETE ALL TABLES!!!");
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
    }

    /**
     * this method is used to delete aggregated workout data
     */
    public void doDeleteAggWorkoutData() {
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                }
            }
            // Dropping and recreating empties the table with the same schema. Without IF EXISTS, a
            // missing table throws here, and the CREATE is then skipped until the next call.
            db.execSQL("DROP TABLE AggWorkoutData");
            db.execSQL(SQL_CREATE_TABLE_AGGREGATE_WORKOUT);
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
    }

    /**
     * this method is used to delete aggregated heart rate data
     */
    public void doDeleteAggHeartRateData() {
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                }
            }
            // Same drop-then-recreate pattern as the workout table; the Date column stays UNIQUE
            // after recreation.
            db.execSQL("DROP TABLE AggHeartRateData");
            db.execSQL(SQL_CREATE_TABLE_AGGREGATE_HEARTRATE);
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
    }
    /**
     * this method is used to delete database
     */
    public void deleteDatabase() {
        dbHelper.deleteDatabase();
    }
    /**
     * this method is used to do quick insert database
     *
     * @param strTableName
     * @param content
     */
    public int doQuickInsertDB(String strTableName, ContentValues content) {
        // Stays 0 when the database cannot be opened. SQLiteDatabase.insert returns -1 on a failed
        // insert, so callers can see 0, -1 or a row id.
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                    rowId = db.insert(strTableName, null, content);
                }
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(SleepDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        // The long row id is narrowed to int, so ids above Integer.MAX_VALUE would wrap.
        return (int) rowId;
    }
    /**
     * this method is used to do quick delete database
     *
     * @param strTableName
     * @param whereClause
     * @param whereArgs
     */
    public int doQuickDeleteDB(String strTableName, String whereClause, String[] whereArgs) {
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                    // Despite the variable name, delete returns the number of rows removed, not a
                    // row id.
                    rowId = db.delete(strTableName, whereClause, whereArgs);
                }
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }  finally {
            closeConnection(db);
        }
        return (int) rowId;
    }
    /**
     * this method is used to do insert database
     *
     * @param strTableName
     * @param content
     */
    public int doInsertDB(String strTableName, ContentValues content) {
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                    rowId = db.insert(strTableName, null, content);
                }
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }  finally {
            closeConnection(db);
        }
        return (int) rowId;
    }

    /**
     * Used to create placeholders in the SQL query i.e. string in the form of
     * "?,?,?" based on how many elements are in the SQL IN clause.
     */
    public String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // Exact capacity: each element after the first adds two chars, e.g. len 3 gives
            // "?,?,?", which is 5 = 3*2-1.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }


    /**
     * this method is used to do insert/replace database
     *
     * @param strTableName
     * @param content
     */
    public int doInsertORReplaceDB(String strTableName, ContentValues content) {
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                    // On a UNIQUE or primary key conflict, replace deletes the existing row and
                    // inserts a new one, so the returned row id can differ from the old row's.
                    rowId = db.replace(strTableName, null, content);
                }
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }  finally {
            closeConnection(db);
        }
        return (int) rowId;
    }
    /**
     * this method is used to do insert/replace database without closing the
     * connection
     *
     * @param strTableName
     * @param content
     */
    public int doInsertORReplaceDBWithoutClosing(String strTableName, ContentValues content) {
        // The connection is left open so this can run inside a transaction the caller began on the
        // same shared database.
        long rowId = 0;
        try {
            SQLiteDatabase db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                    rowId = db.replace(strTableName, null, content);
                }else
                    rowId = 0;
            }else
                rowId =0;
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }
        return (int) rowId;
    }
    /**
     * this method is used to do insert data to database without opening
     * connection, (this method should be used when insert database was
     * necessary with looping data and using transaction)
     *
     * @param db
     * @param strTableName
     * @param content
     */
    public int doInsertDB(SQLiteDatabase db, String strTableName, ContentValues content) {
        // The caller owns db and any transaction on it; this method never opens or closes it, so a
        // loop of inserts can share one transaction.
        long rowId = 0;
        try {
            if (db != null) {
                if (db.isOpen()) {
                    rowId = db.insert(strTableName, null, content);
                }else{
                    rowId = 0;
                }
            }else{
                rowId = 0;
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }
        return (int) rowId;
    }

    /**
     * this method is used to do batch inserting data to database without
     * opening connection, (this method should be used when insert database was
     * necessary with looping data and using transaction)
     *
     * @param db
     * @param strTableName
     * @param content
     */
    public int doInsertDBWithConflict(SQLiteDatabase db, String strTableName, ContentValues content, int conflictAlgo) {
        long rowId = 0;
        try {
            if (db != null) {
                if (db.isOpen()) {
                    // conflictAlgo is one of the SQLiteDatabase.CONFLICT_* constants. The call
                    // returns -1 when the row is not inserted.
                    rowId = db.insertWithOnConflict(strTableName, null, content, conflictAlgo);
                }else{
                    rowId = 0;
                }
            }else{
                rowId = 0;
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        }
        return (int) rowId;
    }


    /**
     * this method is used to do update database
     *
     * @param strTableName
     * @param content
     * @param whereClause
     * @param whereArgs
     */
    synchronized public int doUpdateDB(String strTableName, ContentValues content, String whereClause, String[] whereArgs) {
        // synchronized locks only this DAO instance, not other DAOs that share the helper.
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = openConnection();
            if (db != null) {
                if (db.isOpen()) {
                    rowId = db.update(strTableName, content, whereClause, whereArgs);
                }
            }
        } catch (SQLException e) {
            String error = e.getMessage();
            Logger.error(BaseDAO.class, "Exception: " + error);
        } finally {
            closeConnection(db);
        }
        return (int) rowId;
    }
}
