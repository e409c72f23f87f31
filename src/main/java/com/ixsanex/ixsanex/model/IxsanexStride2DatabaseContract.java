/*
 * Names the tables and columns of a local SQLite schema for weight history, announcements, daily
 * fitness data and sleep records. Each inner class holds one table's name and its column names.
 * Each also implements BaseColumns, so it inherits the _ID and _COUNT constants alongside its own
 * ID column. SQL uses the string values, not the constant names.
 */
package com.ixsanex.ixsanex.model;

import android.provider.BaseColumns;

@Deprecated
public class IxsanexStride2DatabaseContract {

    /**
     * Public no-argument constructor, although every member shown is a static nested class.
     */
    public IxsanexStride2DatabaseContract() {}

    /* Inner class that defines the table contents */
    public static abstract class WeightHistorySenseUsers implements BaseColumns {
        /**
         * Per-device weight records keyed by product code and account, with body-composition
         * columns; unlike WeightHistory it has no UserID or BMI column.
         */
        public static final String TABLE_NAME = "WeightHistorySenseUsers";
        public static final String COLUMN_NAME_ID = "WeightID";
        public static final String COLUMN_NAME_PRODUCTCODE = "ProductCode";
        public static final String COLUMN_NAME_ACCOUNTID = "AccountID";
        public static final String COLUMN_NAME_DATE = "Date";
        public static final String COLUMN_NAME_WEIGHT = "Weight";
        public static final String COLUMN_NAME_WEIGHT_UNIT = "WeightUnit";
        public static final String COLUMN_NAME_BODY_FAT = "BodyFat";
        public static final String COLUMN_NAME_BODY_WATER = "BodyWater";
        public static final String COLUMN_NAME_BONE_MASS = "BoneMass";
        public static final String COLUMN_NAME_METABOLISM = "Metabolism";
        public static final String COLUMN_NAME_MUSCLE_MASS = "MuscleMass";
        public static final String COLUMN_NAME_WEIGHT_GOAL = "WeightGoal";
        public static final String COLUMN_NAME_DISPLAY_UNIT = "DisplayUnit";
        /**
         * Synched, CreatedAt and UpdatedAt recur under the same names in four of the five tables;
         * AppAnnouncement has only CreatedAt.
         */
        public static final String COLUMN_NAME_SYNCHED = "Synched";
        public static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
        public static final String COLUMN_NAME_UPDATED_AT = "UpdatedAt";
    }

    public static abstract class WeightHistory implements BaseColumns {
        public static final String TABLE_NAME = "WeightHistory";
        /**
         * Uses the same "WeightID" column name as WeightHistorySenseUsers, but in a different
         * table.
         */
        public static final String COLUMN_NAME_ID = "WeightID";
        public static final String COLUMN_NAME_USERID = "UserID";
        public static final String COLUMN_NAME_PRODUCTCODE = "ProductCode";
        public static final String COLUMN_NAME_ACCOUNTID = "AccountID";
        public static final String COLUMN_NAME_DATE = "Date";
        public static final String COLUMN_NAME_WEIGHT = "Weight";
        public static final String COLUMN_NAME_WEIGHT_UNIT = "WeightUnit";
        public static final String COLUMN_NAME_BMI = "BMI";
        public static final String COLUMN_NAME_BODY_FAT = "BodyFat";
        public static final String COLUMN_NAME_BODY_WATER = "BodyWater";
        public static final String COLUMN_NAME_BONE_MASS = "BoneMass";
        public static final String COLUMN_NAME_METABOLISM = "Metabolism";
        public static final String COLUMN_NAME_MUSCLE_MASS = "MuscleMass";
        public static final String COLUMN_NAME_WEIGHT_GOAL = "WeightGoal";
        public static final String COLUMN_NAME_DISPLAY_UNIT = "DisplayUnit";
        public static final String COLUMN_NAME_SYNCHED = "Synched";
        public static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
        public static final String COLUMN_NAME_UPDATED_AT = "UpdatedAt";
    }

    public static abstract class AppAnnouncement implements BaseColumns {
        /**
         * Announcement rows carry a show mode, an active start and end date and a NoMoreShown
         * flag, with RetrievedAt and CreatedAt but no Synched or UpdatedAt column.
         */
        public static final String TABLE_NAME = "AppAnnouncement";
        public static final String COLUMN_NAME_ID = "AnnouncementID";
        public static final String COLUMN_NAME_ANNOUNCEMENT = "Announcement";
        public static final String COLUMN_NAME_SHOW_MODE = "ShowMode";
        public static final String COLUMN_NAME_ACTIVE_START_DATE = "ActiveStartDate";
        public static final String COLUMN_NAME_ACTIVE_END_DATE = "ActiveEndDate";
        public static final String COLUMN_NAME_NO_MORE_SHOWN = "NoMoreShown";
        public static final String COLUMN_NAME_RETRIEVED_AT = "RetrievedAt";
        public static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
    }

    public static abstract class StepsTracker implements BaseColumns {
        /**
         * The table is "AppFitnessData", not the class name, so queries built from TABLE_NAME
         * target that table.
         */
        public static final String TABLE_NAME = "AppFitnessData";
        public static final String COLUMN_NAME_ID = "LocalID";
        public static final String COLUMN_NAME_DATE = "Date";
        public static final String COLUMN_NAME_STEPS = "Steps";
        public static final String COLUMN_NAME_DISTANCE = "Distance";
        /**
         * The constant name is singular, but the column it names is "Calories".
         */
        public static final String COLUMN_NAME_CALORIE = "Calories";
        public static final String COLUMN_NAME_ACTIVE_MINUTES = "ActiveMinutes";
        public static final String COLUMN_NAME_SLEEP_TIME = "SleepTime";
        public static final String COLUMN_NAME_SYNCHED = "Synched";
        public static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
        public static final String COLUMN_NAME_UPDATED_AT = "UpdatedAt";
    }

    public static abstract class SleepPattern implements BaseColumns {
        /**
         * Sleep sessions stored as a start and end date, a duration and a SleepData column, with
         * the same sync and timestamp columns as the fitness table.
         */
        public static final String TABLE_NAME = "SleepPattern";
        public static final String COLUMN_NAME_ID = "SleepID";
        public static final String COLUMN_NAME_START_DATE = "StartDate";
        public static final String COLUMN_NAME_END_DATE = "EndDate";
        public static final String COLUMN_NAME_DURATION = "Duration";
        public static final String COLUMN_NAME_SLEEP_DATA = "SleepData";
        public static final String COLUMN_NAME_SYNCHED = "Synched";
        public static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
        public static final String COLUMN_NAME_UPDATED_AT = "UpdatedAt";
    }
}
