/*
 * Reads and writes rows of the IndividualChallengeProgress SQLite table, where each row links an
 * individual, a challenge and a team with ranks, a progress value and a participant status stored
 * as the ParticipantStatus ordinal. Most query methods pass a SQL string and string arguments to
 * doSelectDB, which opens a connection, maps every cursor row through
 * cursorToChallengeProgressData and closes the connection; the thin wrappers then turn an empty
 * list into null. Writes build ContentValues from the model's getters, with batches wrapped in one
 * transaction, and status changes go through the overridden doUpdateDB. Every method except the
 * row mapper is synchronized, so calls on one DAO instance run one at a time.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.enummodel.ParticipantStatus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseDAO for openConnection, closeConnection and the insert helpers, and supplies the
 * table-specific SQL and column mapping itself.
 */
public class IndividualChallengeProgressDAO extends BaseDAO {

    /**
     * Rows are matched on IndividualID alone, so every challenge row the individual has comes back
     * whatever its status; null means either no rows or no open connection, because doSelectDB
     * returns null in that case.
     */
    public synchronized List<IndividualChallengeProgress> getChallengeProgressByID(int id) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE individualID = ?", new String[]{Integer.toString(id)});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    /**
     * The id passed in is an IxsanexUserID, not an IndividualID; the join through Individual maps
     * one to the other. Only rows with Status 0 are returned, as ChallengeID strings, or null when
     * there are none.
     */
    public synchronized List<String> getSingleChallengeIDByIndividualID(int id) {
        // An IxsanexUserID with no matching Individual row yields no joined rows, so the result is
        // null rather than an empty list.
        List<String> selectString = doSelectValue("SELECT IndividualChallengeProgress.ChallengeID FROM IndividualChallengeProgress INNER JOIN Individual on Individual.IndividualID = IndividualChallengeProgress.IndividualID WHERE Individual.IxsanexUserID = ? AND IndividualChallengeProgress.Status = 0", new String[]{Integer.toString(id)});
        if (selectString != null && selectString.size() > 0) {
            return selectString;
        }
        return null;
    }


    /**
     * There is no status filter, so joined, withdrawn and other rows for the challenge are all
     * returned, in whatever order SQLite yields because the query has no ORDER BY.
     */
    public synchronized List<IndividualChallengeProgress> getChallengeProgressListByChallengeID(int id) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE challengeID = ?", new String[]{Integer.toString(id)});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    /**
     * Only rows with Status 1 and a rank other than 0 are kept, in ascending rank order. A NULL
     * IndividualRank also fails the != 0 test, since comparing NULL gives NULL, which WHERE treats
     * as false; the rank-zero query below picks those rows up.
     */
    public synchronized List<IndividualChallengeProgress> getChallengeProgressListByChallengeIDOrderByRankAsc(int id) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE challengeID = ? AND Status = 1 AND IndividualRank != 0 ORDER BY IndividualRank ASC", new String[]{Integer.toString(id)});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    /**
     * Complements the ranked query: rows with Status 1 and a rank of 0 or NULL, ordered by
     * IndividualID so that unranked participants always come out in the same order.
     */
    public synchronized List<IndividualChallengeProgress> getRankZeroChallengeProgressListByChallengeIDOrderByIndvIDAsc(int id) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE challengeID = ? AND Status = 1 AND (IndividualRank = 0 OR IndividualRank IS NULL) ORDER BY IndividualID ASC", new String[]{Integer.toString(id)});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    /**
     * ChallengeID and IndividualID together are treated as picking out one participant row. If
     * several rows match, which one lands at index 0 is not fixed, because the query has no ORDER
     * BY.
     */
    public synchronized IndividualChallengeProgress getChallengeProgressByChallengeID(int challengeID, int individualID) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE ChallengeID = ? AND IndividualID = ?", new String[]{Integer.toString(challengeID), Integer.toString(individualID)});
        /*
        * check array size
        * is more then 0 return the 0 index value
        * if not return null
        * */
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList.get(0);
        }
        return null;
    }

    /**
     * Active team members only (Status 1) for one challenge, ordered by TeamRank so that the first
     * entry holds the lowest team rank.
     */
    public synchronized List<IndividualChallengeProgress> getChallengeProgressByChallengeIDTeamID(int challengeID, int teamID) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE ChallengeID = ? AND TeamID = ? AND Status = 1 ORDER BY TeamRank ASC", new String[]{Integer.toString(challengeID), Integer.toString(teamID)});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    /**
     * Same filter as the team query above but for Status 2, the value
     * doLeaveChallengeByChallengeID writes, so it lists members who left the team.
     */
    public synchronized List<IndividualChallengeProgress> getWithdrawnChallengeProgressByChallengeIDTeamID(int challengeID, int teamID) {
        List<IndividualChallengeProgress> withdrawnIndividualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE ChallengeID = ? AND TeamID = ? AND Status = 2 ORDER BY TeamRank ASC", new String[]{Integer.toString(challengeID), Integer.toString(teamID)});
        if (withdrawnIndividualChallengeProgressList != null && withdrawnIndividualChallengeProgressList.size() > 0) {
            return withdrawnIndividualChallengeProgressList;
        }
        return null;
    }

    /**
     * This overload takes no team: it returns Status 2 rows of the whole challenge whose
     * IndividualRank is exactly 0, ordered by IndividualID. Unlike the rank-zero query above, a
     * NULL rank does not match here.
     */
    public synchronized List<IndividualChallengeProgress> getWithdrawnChallengeProgressByChallengeIDTeamID(int challengeID) {
        List<IndividualChallengeProgress> withdrawnIndividualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE ChallengeID = ? AND Status = 2 AND IndividualRank = 0 ORDER BY IndividualID ASC", new String[]{Integer.toString(challengeID)});
        if (withdrawnIndividualChallengeProgressList != null && withdrawnIndividualChallengeProgressList.size() > 0) {
            return withdrawnIndividualChallengeProgressList;
        }
        return null;
    }

    //Get In Progress Challenge ID
    public synchronized List<IndividualChallengeProgress> getInProgressChallengeID(int userID, ParticipantStatus statusNo) {
        // The status is bound by ParticipantStatus.ordinal(), so reordering that enum changes
        // which stored rows match. Every column is selected because doSelectDB maps every column.
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("SELECT * FROM IndividualChallengeProgress WHERE IndividualID = ? AND Status = ?", new String[]{Integer.toString(userID), Integer.toString(statusNo.ordinal())});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    /**
     * Runs the same query as getChallengeProgressByChallengeID and returns the whole row, from
     * which getTeamID can be read.
     */
    public synchronized IndividualChallengeProgress getTeamIdByChallengeId(int challengeID, int individualID) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("SELECT * FROM IndividualChallengeProgress WHERE ChallengeID = ? AND IndividualID = ?", new String[]{Integer.toString(challengeID), Integer.toString(individualID)});
            /*
        * check array size
        * is more then 0 return the 0 index value
        * if not return null
        * */
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList.get(0);
        }
        return null;
    }

    /**
     * Pages through the ranked list. The bind array is limit then offset, matching the order of
     * the LIMIT ? OFFSET ? placeholders. For example, offset 20 and limit 10 return the 21st to
     * 30th rows of the rank order. IndividualRank > 0 also drops negative ranks, which the != 0
     * query above keeps.
     */
    public synchronized List<IndividualChallengeProgress> getChallengeProgressListByIndividualRank(int id, int offset, int limit) {
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("Select * FROM IndividualChallengeProgress WHERE challengeID = ? AND Status = 1 AND IndividualRank > 0 ORDER BY IndividualRank ASC LIMIT ? OFFSET ?", new String[]{Integer.toString(id), Integer.toString(limit), Integer.toString(offset)});
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList;
        }
        return null;
    }

    public synchronized IndividualChallengeProgress getParticipantStatusByChallengeID(int id) {
        // Every column is selected and the first matching row is returned.
        List<IndividualChallengeProgress> individualChallengeProgressList = doSelectDB("SELECT * FROM IndividualChallengeProgress WHERE ChallengeID = ?", new String[]{Integer.toString(id)});
            /*
        * check array size
        * is more then 0 return the 0 index value
        * if not return null
        * */
        if (individualChallengeProgressList != null && individualChallengeProgressList.size() > 0) {
            return individualChallengeProgressList.get(0);
        }
        return null;
    }

    /**
     * Marks a participant as joined by setting Status to 1, the value the active-participant
     * queries select. Nothing is inserted, so if no row matches the pair, nothing changes; the
     * updated-row count from doUpdateDB is discarded.
     */
    public synchronized void doJoinChallengeByChallengeID(int callID, int individualID){

        ContentValues joinChallengeCV = new ContentValues();
        joinChallengeCV.put("Status", 1);
        doUpdateDB("IndividualChallengeProgress", joinChallengeCV, "ChallengeID = ? AND IndividualID = ?", new String[]{Integer.toString(callID), Integer.toString(individualID)});
    }

    /**
     * Sets Status to 2, which moves the row out of the Status 1 queries and into the withdrawn
     * ones.
     */
    public synchronized void doLeaveChallengeByChallengeID(int callID, int individualID){

        ContentValues leaveChallengeCV = new ContentValues();
        leaveChallengeCV.put("Status", 2);
        doUpdateDB("IndividualChallengeProgress", leaveChallengeCV, "ChallengeID = ? AND IndividualID = ?", new String[]{Integer.toString(callID), Integer.toString(individualID)});
    }

    /**
     * Opens its own connection instead of using doSelectDB because only ChallengeID is selected,
     * and cursorToChallengeProgressData reads columns this result does not contain. Each returned
     * object has only its challenge id set. The method returns null when no connection is open;
     * otherwise it returns a list that may be empty, unlike the wrappers above.
     */
    public synchronized List<IndividualChallengeProgress> getJoinedChallengeID(int userID, ParticipantStatus statusNo) {

        List<IndividualChallengeProgress> arrayList = new ArrayList<IndividualChallengeProgress>();

        // The bind values must follow the order of the placeholders: IndividualID first, then the
        // status ordinal.
        ArrayList<String> arrayList1 = new ArrayList<>();
        arrayList1.add(String.valueOf(userID));
        arrayList1.add(String.valueOf(statusNo.ordinal()));

        String[] strings = arrayList1.toArray(new String[0]);

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = openConnection();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT ChallengeID FROM IndividualChallengeProgress WHERE IndividualID = ? AND Status = ?", strings);
                Logger.info(IndividualChallengeProgressDAO.class, "getJoinChallengeID: cursor count: " + cursor.getCount());

                // moveToFirst returns false on an empty cursor, so the do-while body runs only
                // when at least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        IndividualChallengeProgress individualChallengeProgress = new IndividualChallengeProgress();
                        individualChallengeProgress.setChallengeID(cursor.getInt(cursor.getColumnIndex("ChallengeID")));
                        arrayList.add(individualChallengeProgress);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                return null;
            }
        }
        catch(SQLException sqlException) {
            Logger.error(IndividualChallengeProgressDAO.class, sqlException.getMessage());
        } finally {
            // Runs on every path, including the early null return and a caught SQLException, so
            // each call opens and closes its own connection.
            closeConnection(sqLiteDatabase);
        }
        return arrayList;
    }


    /**
     * Shared reader for every full-row query in this class. Each row is mapped by
     * cursorToChallengeProgressData, so the SQL must select every column that method reads. It
     * returns null when no open connection is available, an empty list when nothing matches, and
     * whatever rows were collected before a SQLException was caught and logged.
     */
    public synchronized List<IndividualChallengeProgress> doSelectDB(String sqlQuery, String[] args) {
        List<IndividualChallengeProgress> individualChallengeProgressList = new ArrayList<IndividualChallengeProgress>();
        SQLiteDatabase database = null;
        IndividualChallengeProgress individualChallengeProgress;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                Cursor cursor= database.rawQuery(sqlQuery, args);
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
                // runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    individualChallengeProgress = cursorToChallengeProgressData(cursor);
                    individualChallengeProgressList.add(individualChallengeProgress);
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
        return individualChallengeProgressList;
    }

    /**
     * Works like doSelectDB but collects only the ChallengeID column, as text. It looks the column
     * up by name, so any query passed in must return a column named ChallengeID.
     */
    private synchronized List<String> doSelectValue(String sqlQuery, String[] args) {
        List<String> selectString = new ArrayList<>();
        SQLiteDatabase database = null;

        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                Cursor cursor= database.rawQuery(sqlQuery, args);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String s = cursor.getString(cursor.getColumnIndex("ChallengeID"));
                    selectString.add(s);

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
        return selectString;
    }

    /**
     * Writes the whole list in one transaction. Each row is inserted with CONFLICT_REPLACE, so a
     * row that conflicts with a table constraint replaces the stored one. The result adds up what
     * doInsertDBWithConflict returns for each row.
     */
    public synchronized int insertMultipleIndividualChallengeProgressData(List<IndividualChallengeProgress> individualChallengeProgressList, boolean replaceExisting) {
        int result = 0;
        SQLiteDatabase databaseConnection = null;
        try {

            databaseConnection = openConnection();
            if (databaseConnection != null && databaseConnection.isOpen()) {
                databaseConnection.beginTransactionNonExclusive();
                for (IndividualChallengeProgress individualChallengeProgress : individualChallengeProgressList) {
                    ContentValues cv = new ContentValues();
                    cv.put("ChallengeID", individualChallengeProgress.getChallengeID());
                    cv.put("TeamID", individualChallengeProgress.getTeamID());
                    cv.put("IndividualID", individualChallengeProgress.getIndividualID());
                    cv.put("IndividualRank", individualChallengeProgress.getIndividualRank());
                    cv.put("TeamRank", individualChallengeProgress.getTeamRank());
                    // A null status is stored as 0, the value getSingleChallengeIDByIndividualID
                    // filters on; otherwise the ordinal is stored, so
                    // cursorToChallengeProgressData's values()[n] lookup gives back the same
                    // constant.
                    cv.put("Status", individualChallengeProgress.getParticipantStatus() == null ? 0 : individualChallengeProgress.getParticipantStatus().ordinal());
                    cv.put("Replacement", individualChallengeProgress.getReplacement());
                    cv.put("Value", individualChallengeProgress.getValue());
                    cv.put("UpdateAt", individualChallengeProgress.getUpdatedAt());
                    cv.put("ReplaceFor", individualChallengeProgress.getReplaceFor());

                    result = result + doInsertDBWithConflict(databaseConnection, "IndividualChallengeProgress", cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // The caller's list is emptied here, after all inserts and before the commit.
                // Callers that still need the entries must pass a copy. If a SQLException is
                // thrown earlier, the list is left untouched.
                individualChallengeProgressList.clear();
                // endTransaction in the finally block commits only when this flag was set; an
                // exception before this line makes it roll back every insert in the batch.
                databaseConnection.setTransactionSuccessful();
            }
        } catch (SQLException sqlException) {
            Logger.error(BGMDataDAO.class, "Exception: " + sqlException.getMessage());
        } finally {
            if (databaseConnection != null) {
                // The check skips endTransaction when no transaction was begun, for example when
                // the connection was not open.
                if (databaseConnection.inTransaction()) {
                    databaseConnection.endTransaction();
                }
                closeConnection(databaseConnection);
            }
        }
        return result;
    }

    /**
     * Single-row insert with the same column mapping as the batch method, going through BaseDAO's
     * doInsertDB rather than the CONFLICT_REPLACE path. The long returned is narrowed to int.
     */
    public synchronized int insertIndividualChallengeProgressData(IndividualChallengeProgress individualChallengeProgress, boolean replace) {
        ContentValues cv = new ContentValues();
        cv.put("ChallengeID", individualChallengeProgress.getChallengeID());
        cv.put("TeamID", individualChallengeProgress.getTeamID());
        cv.put("IndividualID", individualChallengeProgress.getIndividualID());
        cv.put("IndividualRank", individualChallengeProgress.getIndividualRank());
        cv.put("TeamRank", individualChallengeProgress.getTeamRank());
        cv.put("Status", individualChallengeProgress.getParticipantStatus() == null ? 0 : individualChallengeProgress.getParticipantStatus().ordinal());
        cv.put("Replacement", individualChallengeProgress.getReplacement());
        cv.put("Value", individualChallengeProgress.getValue());
        cv.put("UpdateAt", individualChallengeProgress.getUpdatedAt());
        cv.put("ReplaceFor", individualChallengeProgress.getReplaceFor());

        return (int) (long) doInsertDB( "IndividualChallengeProgress", cv);
    }

    /**
     * Runs the update on its own connection and returns the number of rows changed. The result is
     * 0 when no row matched, when the connection was not open, or when a SQLException was caught,
     * since id stays 0 in each of those cases.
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
     * Maps the cursor's current row by column name; the caller moves the cursor. Status must be a
     * valid ordinal, because values()[n] throws ArrayIndexOutOfBoundsException for a stored number
     * outside the enum. Replacement comes back true only when the stored value is 1.
     */
    private IndividualChallengeProgress cursorToChallengeProgressData(Cursor cursor) {
        IndividualChallengeProgress individualChallengeProgress = new IndividualChallengeProgress();
        individualChallengeProgress.setChallengeID(cursor.getInt(cursor.getColumnIndex("ChallengeID")));
        individualChallengeProgress.setTeamID(cursor.getInt(cursor.getColumnIndex("TeamID")));
        individualChallengeProgress.setIndividualID(cursor.getInt(cursor.getColumnIndex("IndividualID")));
        individualChallengeProgress.setIndividualRank(cursor.getInt(cursor.getColumnIndex("IndividualRank")));
        individualChallengeProgress.setTeamRank(cursor.getInt(cursor.getColumnIndex("TeamRank")));
        individualChallengeProgress.setParticipantStatus(ParticipantStatus.values()[cursor.getInt(cursor.getColumnIndex("Status"))]);
        individualChallengeProgress.setReplacement(cursor.getInt(cursor.getColumnIndex("Replacement")) == 1);
        individualChallengeProgress.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
        individualChallengeProgress.setUpdatedAt(cursor.getString(cursor.getColumnIndex("UpdateAt")));
        individualChallengeProgress.setReplaceFor(cursor.getInt(cursor.getColumnIndex("ReplaceFor")));
        return individualChallengeProgress;
    }

}
