/*
 * Stores and reads per-team challenge progress in the TeamChallengeProgress table. Each read goes
 * through doSelectDB, which maps rows with cursorToChallengeProgressData, and every public lookup
 * turns an empty result into null. Writes either insert one row or write a batch with
 * replace-on-conflict inside a single transaction. Reads and writes both use the column name
 * UpdateAt, so the two must change together.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.challenge.TeamChallengeProgress;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TeamChallengeProgressDAO extends BaseDAO {

    /**
     * Filters on TeamID across every challenge. An empty result becomes null, so callers must
     * null-check rather than test for an empty list.
     */
    public synchronized List<TeamChallengeProgress> getChallengeProgressByID(int teamID) {

        List<TeamChallengeProgress> data = doSelectDB("Select * FROM TeamChallengeProgress" +
                " WHERE TeamID = ?", new String[]{Integer.toString(teamID)});

        if (data != null && data.size() > 0) {
            return data;
        }

        return null;
    }

    /**
     * Rank != 0 also excludes NULL ranks, because comparing NULL yields NULL. Together with
     * getRankZeroChallengeProgressByChallengeIDOrderByRankAsc this splits a challenge's rows into
     * ranked and unranked with no overlap. Negative ranks stay in this list.
     */
    public synchronized List<TeamChallengeProgress> getChallengeProgressByChallengeIDOrderByRankAsc(int challengeID) {
        List<TeamChallengeProgress> data = doSelectDB("Select * FROM TeamChallengeProgress" +
                " WHERE challengeID = ? AND Rank != 0" +
                " ORDER BY Rank ASC", new String[]{Integer.toString(challengeID)});

        if (data != null && data.size() > 0) {
            return data;
        }

        return null;
    }

    /**
     * Unranked rows have no rank to sort by, so ordering by TeamID gives them a stable order.
     */
    public synchronized List<TeamChallengeProgress> getRankZeroChallengeProgressByChallengeIDOrderByRankAsc(int challengeID) {
        List<TeamChallengeProgress> data = doSelectDB("Select * FROM TeamChallengeProgress" +
                " WHERE challengeID = ? AND (Rank = 0 OR Rank IS NULL)" +
                " ORDER BY TeamID ASC", new String[]{Integer.toString(challengeID)});

        if (data != null && data.size() > 0) {
            return data;
        }

        return null;
    }

    public synchronized TeamChallengeProgress getTeamChallengeProgress(int challengeID, int teamID) {
        List<TeamChallengeProgress> data = doSelectDB("SELECT * FROM TeamChallengeProgress" +
                " WHERE ChallengeID = ?" +
                " AND TeamID = ?", new String[]{Integer.toString(challengeID), Integer.toString(teamID)});

        if (data != null && data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

    /**
     * Pages through teams with a positive rank, binding LIMIT and OFFSET as strings in that order.
     * For example, offSet 20 with limit 10 yields the 21st to 30th ranked rows.
     */
    public synchronized List<TeamChallengeProgress> getChallengeProgressByRank(int challengeID, int offSet, int limit) {
        List<TeamChallengeProgress> data = doSelectDB("Select * FROM TeamChallengeProgress" +
                " WHERE challengeID = ? AND Rank > 0 ORDER BY Rank ASC" + " LIMIT ? OFFSET ?", new String[]{Integer.toString(challengeID), Integer.toString(limit), Integer.toString(offSet)});

        if (data != null && data.size() > 0) {
            return data;
        }

        return null;
    }

    /**
     * Returns whichever row of the challenge SQLite yields first, because no ORDER BY or team
     * filter picks one.
     */
    public synchronized TeamChallengeProgress getChallengeProgressByChallengeID(int challengeID) {
        List<TeamChallengeProgress> data = doSelectDB("SELECT * FROM TeamChallengeProgress" +
                " WHERE challengeID = ?", new String[]{Integer.toString(challengeID)});

        if (data != null && data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

    /**
     * Returns null only when no database opens. An SQLException is logged, and the rows mapped
     * before it are returned. The finally block closes the connection on every path.
     */
    public synchronized List<TeamChallengeProgress> doSelectDB(String statement, String[] selectionArgs) {
        List<TeamChallengeProgress> progressList = new ArrayList<TeamChallengeProgress>();
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(statement, selectionArgs);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TeamChallengeProgress oneData = cursorToChallengeProgressData(cursor);
                    progressList.add(oneData);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            } else {
                return null;
            }
        } catch (SQLException sqlException) {
            String errorMessage = sqlException.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + errorMessage);
        } finally {
            closeConnection(database);
        }
        return progressList;
    }

    /**
     * CONFLICT_REPLACE overwrites any row with a matching key. The caller's list is cleared before
     * the commit. An SQLException inside the loop skips setTransactionSuccessful, so
     * endTransaction rolls the batch back while the partial sum in flag is still returned.
     */
    public synchronized int insertMultipleTeamChallengeProgressData(List<TeamChallengeProgress> dataList, boolean isSynced) {
        int flag = 0;
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                database.beginTransactionNonExclusive();
                for (TeamChallengeProgress data : dataList) {

                    ContentValues values = new ContentValues();
                    values.put("ChallengeID", data.getChallengeID());
                    values.put("TeamID", data.getTeamID());
                    values.put("Rank", data.getRank());
                    values.put("Value", data.getValue());
                    values.put("UpdateAt", data.getUpdatedAt());
                    values.put("TeamAverage", data.getTeamAverage());

                    Integer flagSingle = doInsertDBWithConflict(database, "TeamChallengeProgress", values, SQLiteDatabase.CONFLICT_REPLACE);
                    flag += flagSingle;
                }
                dataList.clear();
                database.setTransactionSuccessful();
            } else {
                return 0;
            }
        } catch (SQLException sqlException) {
            String errorMessage = sqlException.getMessage();
            Logger.error(TeamChallengeProgressDAO.class, "Exception: " + errorMessage);
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeConnection(database);
            }
        }
        return flag;
    }

    /**
     * Single insert with the same columns as the batch method but without its CONFLICT_REPLACE
     * option. The result comes from BaseDAO.doInsertDB.
     */
    public synchronized int insertTeamChallengeProgressData(TeamChallengeProgress data, boolean isSynced) {

        ContentValues values = new ContentValues();
        values.put("ChallengeID", data.getChallengeID());
        values.put("TeamID", data.getTeamID());
        values.put("Rank", data.getRank());
        values.put("Value", data.getValue());
        values.put("UpdateAt", data.getUpdatedAt());
        values.put("TeamAverage", data.getTeamAverage());

        return doInsertDB("TeamChallengeProgress", values);
    }


    /**
     * Returns the number of rows changed, or 0 when no connection opens or the update throws an
     * SQLException.
     */
    @Override
    public synchronized int doUpdateDB(String table, ContentValues data, String whereClause, String[] whereArgs) {
        int update = 0;
        SQLiteDatabase database = null;
        try {
            database = openConnection();
            if (database != null && database.isOpen()) {
                update = database.update(table, data, whereClause, whereArgs);
            }
        } catch (SQLException sqlException) {
            String errorMessage = sqlException.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + errorMessage);
        } finally {
            closeConnection(database);
        }

        return update;
    }

    /**
     * Rank and TeamAverage are read with getInt, so a NULL comes back as 0. This is why an
     * unranked row reads back with rank 0.
     */
    private TeamChallengeProgress cursorToChallengeProgressData(final Cursor cursor) {

        TeamChallengeProgress progress = new TeamChallengeProgress();
        progress.setChallengeID(cursor.getInt(cursor.getColumnIndex("ChallengeID")));
        progress.setTeamID(cursor.getInt(cursor.getColumnIndex("TeamID")));
        progress.setRank(cursor.getInt(cursor.getColumnIndex("Rank")));
        progress.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
        progress.setUpdatedAt(cursor.getString(cursor.getColumnIndex("UpdateAt")));
        progress.setTeamAverage(cursor.getInt(cursor.getColumnIndex("TeamAverage")));

        return progress;
    }
}
