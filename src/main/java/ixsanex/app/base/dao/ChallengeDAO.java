/*
 * Keeps challenge records in the local SQLite table Challenge, writing them from Challenge objects
 * and reading them back through queries filtered by id, parent RootID, status, join method, type
 * and date. Enum fields are stored as ordinals, except ActivityType and TargetInterval, which are
 * stored as names; the cursorToChallengeData mapper reverses this, so stored numbers and names
 * depend on the enums keeping their order and names. Most readers pass SQL and bind arguments to
 * doSelectDB, which opens a connection, maps each row and closes the connection, and then turn an
 * empty result into null. Every public method is synchronized on the DAO instance, so calls on one
 * instance run one at a time.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeJoinMethod;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantType;
import ixsanex.app.base.model.enummodel.TargetInterval;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChallengeDAO extends BaseDAO {

    /**
     * Returns the first row the unfiltered query yields, including deleted and child rows, or null
     * when the table is empty or no row maps. The query has no ORDER BY, so which row comes first
     * is not set by this code.
     */
    public synchronized Challenge checkExistingChallengeData() {
        List<Challenge> vDataList;
        vDataList = doSelectDB("Select * FROM Challenge", null);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList.get(0);
        }
        return null;
    }

    /**
     * Loads a challenge together with every row whose RootID points at it, skipping deleted rows,
     * oldest StartDate first; StartDate is compared as text. Both placeholders take the same id.
     * Returns null rather than an empty list.
     */
    public synchronized List<Challenge> getChallengeList(int challengeId) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{Integer.toString(challengeId), Integer.toString(challengeId)};
        vDataList = doSelectDB("Select * FROM Challenge WHERE (challengeID = ? or RootID = ?) AND IsDeleted = 0" +
                " ORDER BY StartDate ASC", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Returns every row whose stored Status ordinal is 0, with no RootID or IsDeleted filter, or
     * null when none map.
     */
    public synchronized List<Challenge> getChallengeData() {
        List<Challenge> vDataList;
        vDataList = doSelectDB("Select * FROM Challenge WHERE Status = 0", null);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Same family match as getChallengeList (the id itself or its children, not deleted), but with
     * no ORDER BY, so row order is not fixed by the query.
     */
    public synchronized List<Challenge> getCmpChallengeData(int challengeId) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{Integer.toString(challengeId), Integer.toString(challengeId)};
        vDataList = doSelectDB("Select * FROM Challenge WHERE (RootID = ? or ChallengeId = ?) AND IsDeleted = 0", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }


    /**
     * Family match with no IsDeleted filter, so deleted parents and children are returned as well.
     */
    public synchronized List<Challenge> getCmpChallengeList(int challengeId) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{Integer.toString(challengeId), Integer.toString(challengeId)};
        vDataList = doSelectDB("Select * FROM Challenge WHERE RootID = ? or ChallengeId = ?", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Returns the challenge and its children whose StartDate, compared by its leading characters
     * as text, is on or before gsListData. Deleted rows are included. gsListData must use the same
     * textual date layout as the stored StartDate, or the string comparison will not follow date
     * order.
     */
    public synchronized List<Challenge> getTotalOnGoingChallenge(int challengeId, String gsListData) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{Integer.toString(challengeId), Integer.toString(challengeId), gsListData};
        vDataList = doSelectDB("SELECT * FROM Challenge WHERE (challengeID = ? or RootID = ?) and substr(StartDate, 0, 11) <= ? ", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Only child rows (RootID = id) are considered; the parent row is not. Sorting EndDate
     * descending as text and taking index 0 picks the child with the greatest EndDate string, or
     * null when the parent has no children.
     */
    public synchronized Challenge getLatestCmpChallengeData(int challengeId) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{Integer.toString(challengeId)};
        vDataList = doSelectDB("Select * FROM Challenge WHERE RootID = ? ORDER BY EndDate DESC", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList.get(0);
        }
        return null;
    }

    /**
     * Binds the enum ordinal as text because JoinMethod is stored as an ordinal by the insert
     * methods. A null joinMethod throws NullPointerException before any query runs.
     */
    public synchronized List<Challenge> getChallengeDataByJoinMethod(ChallengeJoinMethod joinMethod) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{String.valueOf(joinMethod.ordinal())
        };
        vDataList = doSelectDB("Select * FROM Challenge WHERE JoinMethod = ?", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Builds one row from the Challenge and inserts it through doInsertDB, returning what that
     * call returns; vReturn is not read. Null enums fall back to ordinal 0, and null ActivityType
     * or TargetInterval fall back to the fixed names in the code, so this path can write a row
     * that insertMultipleChallengeData would skip.
     */
    public synchronized int insertChallengeData(Challenge vChallenge, boolean vReturn) {
        int vID = -1;
        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("ChallengeID", vChallenge.getChallengeID());
        vInitialValues.put("ServiceID", vChallenge.getServiceID());
        vInitialValues.put("RootID", vChallenge.getRootID());
        // Ordinal storage means reordering ChallengeType constants changes what existing rows mean
        // on read.
        vInitialValues.put("ChallengeType", (vChallenge.getChallengeType() == null ? 0 : vChallenge.getChallengeType().ordinal()));
        vInitialValues.put("Status", (vChallenge.getChallengeStatus() == null ? 0 : vChallenge.getChallengeStatus().ordinal()));
        vInitialValues.put("JoinMethod", (vChallenge.getChallengeJoinMethod() == null ? 0 : vChallenge.getChallengeJoinMethod().ordinal()));
        vInitialValues.put("ParticipantType", (vChallenge.getParticipantType() == null ? 0 : vChallenge.getParticipantType().ordinal()));
        vInitialValues.put("StartDate", vChallenge.getStartDate());
        vInitialValues.put("EndDate", vChallenge.getEndDate());
        // ActivityType is stored by name. cursorToChallengeData drops any row whose name does not
        // parse back to an ActivityType constant.
        vInitialValues.put("ActivityType", (vChallenge.getActivityType() == null ? "HitGoalChallenge" : vChallenge.getActivityType().name()));
        vInitialValues.put("DataType", (vChallenge.getChallengeDataType() == null ? 0 : vChallenge.getChallengeDataType().ordinal()));
        vInitialValues.put("ImageUrl", vChallenge.getImageUrl());
        vInitialValues.put("Title", vChallenge.getTitle());
        vInitialValues.put("Description", vChallenge.getDescription());
        vInitialValues.put("GrandDraw", vChallenge.getGrandDraw());
        vInitialValues.put("Prize", vChallenge.getPrize());
        vInitialValues.put("ActivityTarget", vChallenge.getActivityTarget());
        vInitialValues.put("NumberOfTimes", vChallenge.getNumberOfTimes());
        // TargetInterval is stored by name and read back with valueOf outside any try block, so
        // the stored name must match a constant.
        vInitialValues.put("TargetInterval", (vChallenge.getTargetInterval() == null ? "Daily" : vChallenge.getTargetInterval().name()));
        vInitialValues.put("JoinedParticipant", vChallenge.getJoinedParticipant());
        vInitialValues.put("JoinedTeam", vChallenge.getJoinedTeam());
        vInitialValues.put("TerminateAt", vChallenge.getTerminateAt());
        // Null Boolean flags become false, and on read only the value 1 counts as true.
        vInitialValues.put("IsDeleted", (vChallenge.getDeleted() == null ? false : vChallenge.getDeleted()));
        vInitialValues.put("FinalLeaderboardAt", vChallenge.getFinalLeaderboardAt());
        vInitialValues.put("MultipleTimeZone", (vChallenge.getMultipleTimeZone() == null ? false : vChallenge.getMultipleTimeZone()));

        vID = doInsertDB("Challenge", vInitialValues);

        return vID;
    }

    /**
     * Inserts the whole list in one transaction, replacing any row that conflicts on a unique key,
     * and returns the sum of the values each insert returns. Entries with a null ActivityType are
     * skipped. Example: three challenges, one with no ActivityType, give two insert calls. vReturn
     * is not read.
     */
    public synchronized int insertMultipleChallengeData(List<Challenge> vArrayList, boolean vReturn) {
        int vID = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = openConnection();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                // A non-exclusive transaction groups all inserts, so a failure part way through
                // rolls back every row in this batch.
                sqLiteDatabase.beginTransactionNonExclusive();
                for (Challenge vChallenge : vArrayList) {
                    String challengeID = String.valueOf(vChallenge.getChallengeID());
                    Logger.info(ChallengeDAO.class, "getChallengeID : " + challengeID);

                    // A row written without an ActivityType could not be read back, because the
                    // mapper discards rows whose ActivityType does not parse; such entries are
                    // therefore left out here.
                    if (vChallenge.getActivityType() != null) {

                        ContentValues vInitialValues = new ContentValues();
                        vInitialValues.put("ChallengeID", vChallenge.getChallengeID());
                        vInitialValues.put("ServiceID", vChallenge.getServiceID());
                        vInitialValues.put("RootID", vChallenge.getRootID());
                        vInitialValues.put("ChallengeType", (vChallenge.getChallengeType() == null ? 0 : vChallenge.getChallengeType().ordinal()));
                        vInitialValues.put("Status", (vChallenge.getChallengeStatus() == null ? 0 : vChallenge.getChallengeStatus().ordinal()));
                        vInitialValues.put("JoinMethod", (vChallenge.getChallengeJoinMethod() == null ? 0 : vChallenge.getChallengeJoinMethod().ordinal()));
                        vInitialValues.put("ParticipantType", (vChallenge.getParticipantType() == null ? 0 : vChallenge.getParticipantType().ordinal()));
                        vInitialValues.put("StartDate", vChallenge.getStartDate());
                        vInitialValues.put("EndDate", vChallenge.getEndDate());
                        vInitialValues.put("ActivityType", vChallenge.getActivityType().name());
                        vInitialValues.put("DataType", (vChallenge.getChallengeDataType() == null ? 0 : vChallenge.getChallengeDataType().ordinal()));
                        vInitialValues.put("ImageUrl", vChallenge.getImageUrl());
                        vInitialValues.put("Title", vChallenge.getTitle());
                        vInitialValues.put("Description", vChallenge.getDescription());
                        vInitialValues.put("GrandDraw", vChallenge.getGrandDraw());
                        vInitialValues.put("Prize", vChallenge.getPrize());
                        vInitialValues.put("ActivityTarget", vChallenge.getActivityTarget());
                        vInitialValues.put("NumberOfTimes", vChallenge.getNumberOfTimes());
                        vInitialValues.put("TargetInterval", (vChallenge.getTargetInterval() == null ? "Daily" : vChallenge.getTargetInterval().name()));
                        vInitialValues.put("JoinedParticipant", vChallenge.getJoinedParticipant());
                        vInitialValues.put("JoinedTeam", vChallenge.getJoinedTeam());
                        vInitialValues.put("TerminateAt", vChallenge.getTerminateAt());
                        vInitialValues.put("IsDeleted", (vChallenge.getDeleted() == null ? false : vChallenge.getDeleted()));
                        vInitialValues.put("FinalLeaderboardAt", vChallenge.getFinalLeaderboardAt());
                        vInitialValues.put("MultipleTimeZone", (vChallenge.getMultipleTimeZone() == null ? false : vChallenge.getMultipleTimeZone()));
                        // CONFLICT_REPLACE makes this an upsert: an existing row with the same
                        // unique key is deleted and the new values are inserted, so re-syncing the
                        // same challenge does not fail.
                        vID = vID + doInsertDBWithConflict(sqLiteDatabase, "Challenge", vInitialValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                // Empties the caller's list once every entry has been written, so callers must not
                // expect to reuse it afterwards. If an exception is thrown earlier, the list is
                // left as it was.
                vArrayList.clear();
                // Marks the transaction for commit. Without this call, endTransaction in the
                // finally block would roll the inserts back.
                sqLiteDatabase.setTransactionSuccessful();
            }
        } catch (SQLException vSQLException) {
            // A SQLException skips setTransactionSuccessful, so the batch rolls back, yet vID
            // still holds the sum counted before the failure.
            String vExceptionMessage = vSQLException.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + vExceptionMessage);
        } finally {
            if (sqLiteDatabase != null) {
                // endTransaction runs only when a transaction was actually started. It commits if
                // the transaction was marked successful, otherwise it rolls back.
                if (sqLiteDatabase.inTransaction()) {
                    sqLiteDatabase.endTransaction();
                }
                closeConnection(sqLiteDatabase);
            }
        }

        return vID;
    }

    /**
     * Runs a single update on its own connection and returns SQLiteDatabase.update's count of
     * affected rows. The count is 0 when the connection is not open or a SQLException was caught
     * and logged.
     */
    @Override
    public synchronized int doUpdateDB(String vTable, ContentValues vContentValues, String vWhereClause, String[] vWhereArgs) {

        int vID = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = openConnection();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                vID = sqLiteDatabase.update(vTable, vContentValues, vWhereClause, vWhereArgs);
            }
        } catch (SQLException vSQLException) {
            String vExceptionMessage = vSQLException.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + vExceptionMessage);
        } finally {
            closeConnection(sqLiteDatabase);
        }

        return vID;
    }

    /**
     * Overwrites JoinedParticipant on every row whose ChallengeID matches, children excluded since
     * they have their own ids. The affected-row count from doUpdateDB is dropped, so a missing id
     * passes silently.
     */
    public synchronized void doUpdateTotalParticipants(int vChallengeID, int vTotalParticipant) {
        ContentValues vContentValues = new ContentValues();
        vContentValues.put("JoinedParticipant", vTotalParticipant);
        String vWhereClause = new StringBuilder().append("ChallengeID").append(" = ?").toString();
        String[] vWhereArgs = {Integer.toString(vChallengeID)};
        doUpdateDB("Challenge", vContentValues, vWhereClause, vWhereArgs);
    }

    /**
     * Maps the cursor's current row to a Challenge, or returns null when ActivityType is missing
     * or not a valid constant name. valueOf throws on both an unknown name and a null string, and
     * the catch turns either case into a skipped row. Ordinal columns index straight into
     * values(), so a stored number outside an enum's range throws ArrayIndexOutOfBoundsException,
     * which the SQLException handlers in the callers do not catch.
     */
    private Challenge cursorToChallengeData(Cursor cursor) {
        Challenge vChallenge = new Challenge();
        ActivityType vActivityType = null;

        try {
            // Parsing ActivityType first decides whether the remaining columns are read at all.
            vActivityType = ActivityType.valueOf(cursor.getString(cursor.getColumnIndex("ActivityType")));
        } catch (Exception e) {

        }

        if(vActivityType != null) {
            vChallenge.setChallengeID(cursor.getInt(cursor.getColumnIndex("ChallengeID")));
            vChallenge.setServiceID(cursor.getInt(cursor.getColumnIndex("ServiceID")));
            vChallenge.setRootID(cursor.getInt(cursor.getColumnIndex("RootID")));
            vChallenge.setChallengeType(ChallengeType.values()[(cursor.getInt(cursor.getColumnIndex("ChallengeType")))]);
            vChallenge.setChallengeStatus(ChallengeStatus.values()[(cursor.getInt(cursor.getColumnIndex("Status")))]);
            vChallenge.setChallengeJoinMethod(ChallengeJoinMethod.values()[(cursor.getInt(cursor.getColumnIndex("JoinMethod")))]);
            vChallenge.setParticipantType(ParticipantType.values()[(cursor.getInt(cursor.getColumnIndex("ParticipantType")))]);
            vChallenge.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
            vChallenge.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
            vChallenge.setActivityType(vActivityType);
            vChallenge.setChallengeDataType(ChallengeDataType.values()[(cursor.getInt(cursor.getColumnIndex("DataType")))]);
            vChallenge.setImageUrl(cursor.getString(cursor.getColumnIndex("ImageUrl")));
            vChallenge.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
            vChallenge.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
            vChallenge.setGrandDraw(cursor.getString(cursor.getColumnIndex("GrandDraw")));
            vChallenge.setPrize(cursor.getString(cursor.getColumnIndex("Prize")));
            vChallenge.setActivityTarget(cursor.getInt(cursor.getColumnIndex("ActivityTarget")));
            vChallenge.setNumberOfTimes(cursor.getInt(cursor.getColumnIndex("NumberOfTimes")));
            vChallenge.setTargetInterval(TargetInterval.valueOf(cursor.getString(cursor.getColumnIndex("TargetInterval"))));
            vChallenge.setJoinedParticipant(cursor.getInt(cursor.getColumnIndex("JoinedParticipant")));
            vChallenge.setJoinedTeam(cursor.getInt(cursor.getColumnIndex("JoinedTeam")));
            vChallenge.setTerminateAt(cursor.getString(cursor.getColumnIndex("TerminateAt")));
            // Booleans are stored as integers, and only 1 maps to true, so any other value,
            // including a NULL read as 0, gives false.
            vChallenge.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
            vChallenge.setFinalLeaderboardAt(cursor.getString(cursor.getColumnIndex("FinalLeaderboardAt")));
            vChallenge.setMultipleTimeZone(cursor.getInt(cursor.getColumnIndex("MultipleTimeZone")) == 1);
        }else{
            vChallenge = null;
        }

        return vChallenge;
    }

    /**
     * Shared reader for most queries: runs vQuery with positional arguments and maps each row,
     * dropping rows the mapper rejects. Returns an empty list when nothing matches, null when the
     * connection could not be opened, and, after a logged SQLException, whatever rows were
     * collected before it. Most callers then turn an empty list into null.
     */
    public synchronized List<Challenge> doSelectDB(String vQuery, String[] vValues) {
        List<Challenge> vDataList = new ArrayList();
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = openConnection();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                Cursor cursor = sqLiteDatabase.rawQuery(vQuery, vValues);

                // moveToFirst on an empty cursor leaves it after the last row, so the loop below
                // simply does not run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Challenge vActivityRecord = cursorToChallengeData(cursor);
                    if(vActivityRecord != null) {
                        vDataList.add(vActivityRecord);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                vDataList = null;
            }
        } catch (SQLException vSQLException) {
            String vExceptionMessage = vSQLException.getMessage();
            Logger.error(BGMDataDAO.class, "Exception: " + vExceptionMessage);
        } finally {
            closeConnection(sqLiteDatabase);
        }
        return vDataList;
    }

    /**
     * Finds root challenges among the given ids that have the given join method, a Status ordinal
     * other than 2, and an EndDate that, compared by its leading characters as text, falls after
     * lTodayDate. The ids are bound before the JoinMethod and date arguments because the IN list
     * comes first in the SQL; reordering the params would shift every binding. Example: ids
     * ["5","9"] bind as 5, 9, ordinal, date.
     */
    public synchronized List<Challenge> getChallengeByCurrentUserID(List<String> challengeList, ChallengeJoinMethod joinMethod, String lTodayDate) {
        List<Challenge> vDataList;

        String whereClause = "SELECT * FROM Challenge WHERE ChallengeID IN (" + makePlaceholders(challengeList.size()) + ") AND JoinMethod = ? AND Status != 2 " +
                "AND RootID IS NULL AND substr(EndDate, 0, 11) > ?";

        List<String> params = new ArrayList<>();
        params.addAll(challengeList);
        params.add(String.valueOf(joinMethod.ordinal()));
        params.add(lTodayDate);
        String[] selectionArgs = params.toArray(new String[]{});

        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Root, not-deleted challenges among the given ids with the given join method, earliest
     * StartDate first. The params follow the SQL order: ids, then the ordinal.
     */
    public synchronized List<Challenge> getAvailableChallengeByCurrentUserID(List<String> challengeList, ChallengeJoinMethod joinMethod) {
        List<Challenge> vDataList;

        String whereClause = "SELECT * FROM Challenge WHERE ChallengeID IN (" + makePlaceholders(challengeList.size()) + ") AND JoinMethod = ? " +
                "AND RootID IS NULL AND IsDeleted = 0 ORDER BY StartDate ASC";
        List<String> params = new ArrayList<>();
        params.addAll(challengeList);
        params.add(String.valueOf(joinMethod.ordinal()));
        String[] selectionArgs = params.toArray(new String[]{});

        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Like getAvailableChallengeByCurrentUserID, but also requires the ChallengeType ordinal 1,
     * and the order of results is not set by the query.
     */
    public synchronized List<Challenge> getAvailableCampaignByCurrentUserID(List<String> challengeList, ChallengeJoinMethod joinMethod) {
        List<Challenge> vDataList;

        String whereClause = "SELECT * FROM Challenge WHERE ChallengeID IN (" + makePlaceholders(challengeList.size()) + ") AND JoinMethod = ? " +
                "AND ChallengeType = 1 AND RootID IS NULL AND IsDeleted = 0";
        List<String> params = new ArrayList<>();
        params.addAll(challengeList);
        params.add(String.valueOf(joinMethod.ordinal()));
        String[] selectionArgs = params.toArray(new String[]{});

        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Returns the whole family of vPKCampaign (the row itself and rows whose RootID equals it),
     * including deleted rows and rows of any status, but only if at least one family member is not
     * deleted and has a Status ordinal below 2. Otherwise EXISTS is false and the method returns
     * null. The ORDER BY inside EXISTS does not affect the result. Example: a root with Status 2
     * and one live child with Status 1 returns both rows.
     */
    public synchronized List<Challenge> checkChildCampaginChallengeByID(int vPKCampaign) {
        List<Challenge> vDataList;

        String whereClause = "SELECT * FROM Challenge WHERE exists (SELECT * FROM Challenge WHERE (ChallengeiD = ? OR RootID = ?) " +
                "AND Status < 2 AND IsDeleted = 0 ORDER BY EndDate ASC) AND (ChallengeID = ? OR RootID = ?)";

        // Four copies of the same id fill the two placeholders inside EXISTS and the two in the
        // outer filter.
        List<String> params = new ArrayList<>();
        params.add(Integer.toString(vPKCampaign));
        params.add(Integer.toString(vPKCampaign));
        params.add(Integer.toString(vPKCampaign));
        params.add(Integer.toString(vPKCampaign));
        String[] selectionArgs = params.toArray(new String[]{});

        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Root challenges matching both the join-method ordinal and the status ordinal. Deleted rows
     * are not filtered out.
     */
    public synchronized List<Challenge> getChallengeDataByStatus(ChallengeJoinMethod joinMethod, ChallengeStatus challengeStatus) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{String.valueOf(joinMethod.ordinal()), String.valueOf(challengeStatus.ordinal())};
        vDataList = doSelectDB("Select * FROM Challenge WHERE JoinMethod = ? AND Status = ? AND RootID IS NULL", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Root challenges with the given status ordinal, whatever their join method, including deleted
     * rows.
     */
    public synchronized List<Challenge> getChallengeDataByStatus(ChallengeStatus challengeStatus ) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{String.valueOf(challengeStatus.ordinal())};
        vDataList = doSelectDB("Select * FROM Challenge WHERE Status = ? AND RootID IS NULL", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * The column holds the ParticipantType ordinal written by the insert methods, so the caller
     * must pass that ordinal as text (for example "1"), not the enum's name.
     */
    public synchronized List<Challenge> getChallengeDataByParticipantType(String participantType) {
        List<Challenge> vDataList;
        String[] selectionArgs = new String[]{participantType};
        vDataList = doSelectDB("Select * FROM Challenge WHERE ParticipantType = ?", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Returns one row from the challenge and its not-deleted children whose StartDate and EndDate,
     * compared by their leading characters as text, enclose gsListData, or null when none does.
     * gsListData fills both date placeholders. With no ORDER BY, which matching row is returned
     * when several match is not set by the query.
     */
    public synchronized Challenge getChallengeOnGoing(int challengeId, String gsListData) {
        List<Challenge> vDataList;
        Challenge challenge = null;
        String[] selectionArgs = new String[]{Integer.toString(challengeId), Integer.toString(challengeId), gsListData, gsListData};
        vDataList = doSelectDB("SELECT * FROM Challenge WHERE (challengeID = ? or RootID = ?) and (substr(StartDate, 0, 11) <= ? and substr(EndDate, 0, 11) >= ? ) AND IsDeleted = 0", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            challenge = vDataList.get(0);
        }
        return challenge;
    }

    /**
     * Looks up a single not-deleted row by its own id, or returns null. Unlike the family queries,
     * it does not match on RootID.
     */
    public synchronized Challenge getChallenge(int challengeId) {
        List<Challenge> vDataList;
        Challenge challenge = null;
        String[] selectionArgs = new String[]{Integer.toString(challengeId)};
        vDataList = doSelectDB("SELECT * FROM Challenge WHERE challengeID = ? AND IsDeleted = 0", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            challenge = vDataList.get(0);
        }
        return challenge;
    }

    /**
     * Reads the challenges among challengeList that have the given type, neither of the two
     * excluded statuses, not deleted, and an EndDate on or after lTodayDate by text comparison,
     * latest EndDate first. The params follow the placeholder order in the SQL: type, two
     * statuses, date, then the ids. This method queries directly instead of through doSelectDB so
     * it can log the raw cursor count. It returns an empty list, not null, when nothing matches,
     * and null only when the connection is not open. RootID is not filtered, so child rows whose
     * ids are in the list can appear.
     */
    public synchronized List<Challenge> getActiveJoinChallengeData(ChallengeType vChallengeType, ChallengeStatus vChallengeStatus, ChallengeStatus vPreviewChallengeStatus, String lTodayDate, List<String> challengeList) {
        String vQuery = "SELECT * FROM Challenge WHERE ChallengeType = ? AND Status != ? AND Status != ? AND substr(EndDate, 0, 11) >= ? " +
                "AND ChallengeID IN (" + makePlaceholders(challengeList.size()) + ") AND IsDeleted = 0 ORDER BY EndDate DESC";

        List<Challenge> vDataList = new ArrayList<>();
        List<String> params = new ArrayList<>();
        params.add(String.valueOf(vChallengeType.ordinal()));
        params.add(String.valueOf(vChallengeStatus.ordinal()));
        params.add(String.valueOf(vPreviewChallengeStatus.ordinal()));
        params.add(lTodayDate);
        params.addAll(challengeList);

        String[] selectionArgs = params.toArray(new String[]{});

        SQLiteDatabase vSQLiteDatabase = null;
        try {
            vSQLiteDatabase = openConnection();
            if (vSQLiteDatabase != null && vSQLiteDatabase.isOpen()) {
                Cursor cursor = vSQLiteDatabase.rawQuery(vQuery, selectionArgs);
                // The logged count covers every row the query matched, including rows the mapper
                // later drops, so it can be larger than the returned list.
                int count = cursor.getCount();
                Logger.info(ChallengeDAO.class, "getActiveJoinChallengeData: cursor count: " + count);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Challenge vDataListItem = cursorToChallengeData(cursor);
                    if(vDataListItem != null) {
                        vDataList.add(vDataListItem);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                vDataList = null;
            }
        } catch (SQLException e) {
            Logger.error(ChallengeDAO.class, e.getMessage());
        } finally {
            closeConnection(vSQLiteDatabase);
        }

        return vDataList;
    }

    /**
     * Root, not-deleted challenges of the given type among the supplied ids. The type ordinal is
     * bound first because it comes before the IN list in the SQL. Returns null rather than an
     * empty list.
     */
    public synchronized List<Challenge> getCampaignChallengeData(ChallengeType challengeType, List<String> challengeList) {
        List<Challenge> vDataList = null;
        String whereClause = "SELECT * FROM Challenge WHERE ChallengeType = ? AND RootID IS NULL AND ChallengeID IN (" +
                makePlaceholders(challengeList.size())+ ") AND IsDeleted = 0";

        List<String> params = new ArrayList<>();
        params.add(String.valueOf(challengeType.ordinal()));
        params.addAll(challengeList);
        String[] selectionArgs = params.toArray(new String[]{});

        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Children of rootId that are not deleted; the root row itself is left out. Returns null when
     * there are none.
     */
    public synchronized List<Challenge> getChildChallenge(int rootId) {
        List<Challenge> vDataList = null;
        String[] selectionArgs = new String[]{Integer.toString(rootId)};
        vDataList = doSelectDB("SELECT * FROM Challenge WHERE RootID = ? AND IsDeleted = 0", selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Root challenges among challengeList whose status differs from vChallengeStatus, latest
     * EndDate first, deleted rows included. Like getActiveJoinChallengeData, it reads the cursor
     * itself to log the count and returns an empty list instead of null when nothing matches.
     */
    public synchronized List<Challenge> getJoinedChallengeData(ChallengeStatus vChallengeStatus, List<String> challengeList) {
        String vQuery = "SELECT * FROM Challenge WHERE Status != ? AND RootID IS NULL AND ChallengeID IN (" + makePlaceholders(challengeList.size()) + ") ORDER BY EndDate DESC";

        List<Challenge> vDataList = new ArrayList<>();
        List<String> params = new ArrayList<>();
        params.add(String.valueOf(vChallengeStatus.ordinal()));
        params.addAll(challengeList);
        String[] selectionArgs = params.toArray(new String[]{});

        SQLiteDatabase vSQLiteDatabase = null;
        try {
            vSQLiteDatabase = openConnection();
            if (vSQLiteDatabase != null && vSQLiteDatabase.isOpen()) {
                Cursor cursor = vSQLiteDatabase.rawQuery(vQuery, selectionArgs);
                int count = cursor.getCount();
                Logger.info(ChallengeDAO.class, "getJoinedChallengeData: cursor count: " + count);

                // Checking moveToFirst's return value keeps the do-while from mapping a row when
                // the cursor is empty.
                if (cursor.moveToFirst()) {
                    do {
                        Challenge vDataListItem = cursorToChallengeData(cursor);
                        if(vDataListItem != null) {
                            vDataList.add(vDataListItem);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                vDataList = null;
            }
        } catch (SQLException e) {
            Logger.error(ChallengeDAO.class, e.getMessage());
        } finally {
            closeConnection(vSQLiteDatabase);
        }

        return vDataList;
    }

    /**
     * Returns not-deleted root challenges with Status 2, leaving out any such root of
     * ChallengeType 1 that still has a child with Status 1 whose EndDate, by text comparison, is
     * on or after lTodayDate. Example: a type-1 root with Status 2 and a child with Status 1
     * ending after today is excluded until that child's EndDate passes.
     */
    public synchronized List<Challenge> getCompletedChallenge(String lTodayDate) {
        List<Challenge> vDataList;
        String whereClause = "SELECT * FROM Challenge WHERE Status = 2 AND RootID IS NULL AND IsDeleted = 0 AND ChallengeID NOT IN (" +
                "SELECT DISTINCT RootID FROM Challenge WHERE substr(EndDate, 0, 11) >= ? AND Status = 1 AND RootID IN" +
                "(SELECT ChallengeID FROM Challenge WHERE Status = 2 AND RootID IS NULL AND ChallengeType = 1))";
        String[] selectionArgs = new String[]{lTodayDate};
        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }

    /**
     * Not-deleted root challenges with the Status ordinal 4. There are no bind arguments, so null
     * is passed to rawQuery.
     */
    public synchronized List<Challenge> getTerminatedChallenge() {
        List<Challenge> vDataList;
        String whereClause = "SELECT * FROM Challenge WHERE Status = 4 AND RootID IS NULL AND IsDeleted = 0";
        String[] selectionArgs = null;
        vDataList = doSelectDB(whereClause, selectionArgs);
        if (vDataList != null && vDataList.size() > 0) {
            return vDataList;
        }
        return null;
    }
}
