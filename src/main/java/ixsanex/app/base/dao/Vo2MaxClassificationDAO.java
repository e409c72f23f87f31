/*
 * Keeps a lookup table in which each row ties a gender and age group to a Vo2Max threshold, a
 * Classification label and a Percentage, and answers lookups against it. Rows are written one at a
 * time with insert-or-replace. Most lookups go through doSelectDB, which maps rows with
 * cursorToVo2MaxClassification. getAgeGroupClassification is the exception: it runs its own
 * aggregate query and fills only the label and the minimum and maximum threshold.
 * getVo2MaxClassfication chooses the best-ranked row that a given value reaches.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.Vo2MaxClassification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Vo2MaxClassificationDAO extends BaseDAO {

    /**
     * Each entry is written by its own doInsertORReplaceDB call with no shared transaction, and
     * all entries share the same gender and ageGroup. affectedRows is overwritten on each pass, so
     * the result is that of the last insert, and 0 for an empty list.
     */
    public synchronized int insertMultipleVo2MaxClassification(List<Vo2MaxClassification.Classification> classificationList, String gender, int ageGroup) {
        int affectedRows = 0;

        for (Vo2MaxClassification.Classification classification: classificationList) {
            ContentValues values = new ContentValues();

            Logger.info(Vo2MaxClassificationDAO.class, "Vo2MaxClassification inserted: "+gender+", "+ageGroup+", "+classification.getVo2max());

            values.put("Gender", gender);
            values.put("AgeGroup", ageGroup);
            values.put("Vo2Max", classification.getVo2max());
            values.put("Classification", classification.getClassification());
            values.put("Percentage", classification.getPercentage());

            affectedRows = doInsertORReplaceDB("Vo2MaxClassification", values);
        }
        return affectedRows;
    }

    /**
     * Returns every row, or null both when the table is empty and when no connection could be
     * opened.
     */
    public synchronized List<Vo2MaxClassification.Classification> getAllVo2MaxClassfication(){
        List<Vo2MaxClassification.Classification> vo2maxClassificationList;

        String query = "SELECT * FROM Vo2MaxClassification";

        String[] selection = null;

        vo2maxClassificationList = doSelectDB(query, selection);

        if (vo2maxClassificationList != null && vo2maxClassificationList.size() > 0)
            return vo2maxClassificationList;
        else
            return null;
    }

    /**
     * Among the gender's rows with AgeGroup from fromAgeGroup to toAgeGroup inclusive, keeps those
     * whose threshold is at most vo2max and returns the one with the highest Percentage. Example:
     * rows (30, 20), (40, 60) and (50, 90) with vo2max 42 leave the first two, sorted 60 then 20,
     * so the row for 40 is returned. With vo2max 25 no row matches, and the result is null.
     */
    public synchronized Vo2MaxClassification.Classification getVo2MaxClassfication(String gender, int fromAgeGroup, int toAgeGroup, float vo2max) {
        List<Vo2MaxClassification.Classification> vo2maxClassificationList;

        String query = "SELECT * FROM Vo2MaxClassification Where "
                + "Gender = ? AND "
                + "AgeGroup BETWEEN ? AND ? AND "
                + "Vo2Max <= ? ORDER BY "
                + "Percentage DESC";

        // All arguments are bound as text; the comparisons on AgeGroup and Vo2Max rely on SQLite
        // numeric affinity to convert them. The thresholds were stored from floats, so the value
        // is bound as the same float widened to double: a value equal to a threshold reaches it.
        String[] selection = new String[]{gender,
                String.valueOf(fromAgeGroup),
                String.valueOf(toAgeGroup),
                String.valueOf((double) vo2max)};

        vo2maxClassificationList = doSelectDB(query, selection);

        if (vo2maxClassificationList != null && vo2maxClassificationList.size() > 0)
            return vo2maxClassificationList.get(0);
        else
            return null;
    }

    /**
     * Builds one entry per Classification label, holding the smallest and largest threshold stored
     * for that label in the gender and age range. Vo2max and Percentage stay unset on these
     * objects.
     */
    public synchronized List<Vo2MaxClassification.Classification> getAgeGroupClassification(String gender, int fromAgeGroup, int toAgeGroup){
        List<Vo2MaxClassification.Classification> ageGroupList = new ArrayList<>();
        SQLiteDatabase conn = null;

        // The selected columns have no alias, so SQLite names them by their expression text, and
        // the getColumnIndex strings below must match that text. Percentage is not aggregated, so
        // ORDER BY uses the value SQLite takes from one row of each group.
        String query = "SELECT MIN(Vo2max), MAX(Vo2max), Classification " +
                " FROM Vo2MaxClassification Where "
                + "Gender = ? AND "
                + "AgeGroup BETWEEN ? AND ? GROUP BY Classification"
                + " ORDER BY Percentage DESC";

        String[] selection = new String[]{gender,
                String.valueOf(fromAgeGroup),
                String.valueOf(toAgeGroup)};

        try {
            conn = openConnection();

            if (conn != null && conn.isOpen()) {
                Cursor cursor = conn.rawQuery(query, selection);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Vo2MaxClassification.Classification ageGroupClassification = new Vo2MaxClassification.Classification();
                    ageGroupClassification.setClassification(cursor.getString(cursor.getColumnIndex("Classification")));
                    ageGroupClassification.setMinVo2max(cursor.getFloat(cursor.getColumnIndex("MIN(Vo2max)")));
                    ageGroupClassification.setMaxVo2max(cursor.getFloat(cursor.getColumnIndex("MAX(Vo2max)")));

                    ageGroupList.add(ageGroupClassification);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            } else {
                // Returns null when no open connection is obtained, and an empty list when no row
                // matches.
                return null;
            }

        } catch (SQLException e) {
            Logger.error(Vo2MaxClassificationDAO.class, "Exception: " + e.getMessage());

        } finally {
            closeConnection(conn);
        }

        return ageGroupList;
    }

    /**
     * Returns null when no open connection is obtained; otherwise returns the mapped rows in query
     * order. After a caught SQLException, only the rows read before it are returned. The
     * connection is closed in finally on every path.
     */
    public synchronized List<Vo2MaxClassification.Classification> doSelectDB(String query, String[] selection){
        List<Vo2MaxClassification.Classification> vo2maxClassfication = new ArrayList<>();
        SQLiteDatabase conn = null;
        try {
            conn = openConnection();

            if (conn != null && conn.isOpen()) {
                Cursor cursor = conn.rawQuery(query, selection);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Vo2MaxClassification.Classification classification = cursorToVo2MaxClassification(cursor);
                    vo2maxClassfication.add(classification);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            } else {
                return null;
            }

        } catch (SQLException e) {
            Logger.error(AggWorkoutDAO.class, "Exception: " + e.getMessage());

        } finally {
            closeConnection(conn);
        }
        return vo2maxClassfication;
    }

    /**
     * Reads only Classification, Vo2Max and Percentage; Gender and AgeGroup serve as filters and
     * are not copied into the object.
     */
    private Vo2MaxClassification.Classification cursorToVo2MaxClassification(Cursor cursor) {
        Vo2MaxClassification.Classification vo2maxClassfication = new Vo2MaxClassification.Classification();

        vo2maxClassfication.setClassification(cursor.getString(cursor.getColumnIndex("Classification")));
        vo2maxClassfication.setVo2max(cursor.getFloat(cursor.getColumnIndex("Vo2Max")));
        vo2maxClassfication.setPercentage(cursor.getInt(cursor.getColumnIndex("Percentage")));

        return vo2maxClassfication;
    }
}
