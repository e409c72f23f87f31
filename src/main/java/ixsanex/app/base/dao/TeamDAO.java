/*
 * Stores and reads rows of the Team table using the connection helpers inherited from BaseDAO.
 * Writes go either one team at a time through doInsertDB, or as a batch inside one transaction
 * where conflicting rows are replaced. Reads run a parameterized query through doSelectDB, which
 * maps each row with cursorToTeamData. Every method is synchronized, and the methods that call
 * openConnection close the connection again in a finally block.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.challenge.Team;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TeamDAO extends BaseDAO{

    /**
     * Copies TeamID, Name and ParticipantNo into ContentValues and returns whatever doInsertDB
     * reports for the Team table.
     */
    public synchronized int insertTeamData(Team team, boolean shouldOverwrite) {
        ContentValues values = new ContentValues();
        values.put("TeamID", team.getTeamID());
        values.put("Name", team.getName());
        values.put("ParticipantNo", team.getParticipantNo());

        return doInsertDB("Team", values);
    }

    /**
     * Inserts the whole list in one transaction. If an SQLException ends the loop, endTransaction
     * in finally runs without setTransactionSuccessful, so no row of the batch is kept. The result
     * is the sum of the doInsertDBWithConflict return values.
     */
    public synchronized int insertMultipleTeamData(List<Team> teamDataList, boolean shouldOverwrite) {
        int affectedRows = 0;
        SQLiteDatabase conn = null;
        try {
            conn = openConnection();

            if (conn != null && conn.isOpen()) {
                conn.beginTransactionNonExclusive();
                for (Team team : teamDataList) {
                    ContentValues values = new ContentValues();
                    values.put("TeamID", team.getTeamID());
                    values.put("Name", team.getName());
                    values.put("ParticipantNo", team.getParticipantNo());

                    long rowID = doInsertDBWithConflict(conn, "Team", values, SQLiteDatabase.CONFLICT_REPLACE);
                    affectedRows += rowID;
                }
                // The caller's list is emptied only after every insert has run, so an earlier
                // failure leaves it as it was passed in.
                teamDataList.clear();
                conn.setTransactionSuccessful();
            }

        } catch (SQLException e) {
            Logger.error(BGMDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            if (conn != null) {
                // The transaction is begun only when the connection came back open, so
                // inTransaction guards endTransaction.
                if (conn.inTransaction())
                    conn.endTransaction();
                closeConnection(conn);
            }
        }
        return affectedRows;
    }

    /**
     * Returns the first matching team, or null when nothing matches or doSelectDB found no open
     * connection.
     */
    public synchronized Team getTeamByTeamID(String teamID){
        Team team = null;

        String query = "Select * FROM Team WHERE TeamID = ?";
        String[] selection = new String[]{teamID};

        List<Team> teamList = doSelectDB(query, selection);
        if(teamList != null && teamList.size() > 0){
            team = teamList.get(0);
        }

        return team;
    }

    /**
     * Returns null only when no open connection is obtained, and an empty list when no row
     * matches. After a caught SQLException it returns the rows read so far. The finally block
     * still runs on the early null return.
     */
    public synchronized List<Team> doSelectDB(String query, String[] selection){
        List<Team> teamList = new ArrayList<>();
        SQLiteDatabase conn = null;
        try {
            conn = openConnection();

            if (conn != null && conn.isOpen()) {
                Cursor cursor = conn.rawQuery(query, selection);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Team team = cursorToTeamData(cursor);
                    teamList.add(team);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            } else {
                return null;
            }

        } catch (SQLException e) {
            Logger.error(BGMDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            closeConnection(conn);
        }
        return teamList;
    }

    /**
     * Returns the count of changed rows from SQLiteDatabase.update, or 0 when no open connection
     * is obtained or an SQLException is caught.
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
            Logger.error(BGMDataDAO.class, "Exception: " + e.getMessage());

        } finally {
            closeConnection(conn);
        }
        return affected;
    }

    /**
     * Columns are looked up by name, so these strings must match the Team table's column names.
     * TeamID and ParticipantNo are read as int.
     */
    private Team cursorToTeamData(Cursor cursor) {
        Team team = new Team();

        team.setTeamID(cursor.getInt(cursor.getColumnIndex("TeamID")));
        team.setName(cursor.getString(cursor.getColumnIndex("Name")));
        team.setParticipantNo(cursor.getInt(cursor.getColumnIndex("ParticipantNo")));

        return team;
    }
}
