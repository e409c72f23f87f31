/*
 * Defines and versions the app's local SQLite database on Android: the SQL for each table lives in
 * static string constants, and SQLiteOpenHelper decides which callback runs. A new file goes
 * through onCreate, which builds every table in its newest shape. An older file goes through
 * onUpgrade, whose version blocks alter, rebuild and backfill tables in ascending order. Both
 * paths send their statements through execSQL, which splits a string on semicolons and logs
 * failures instead of throwing. Several constants embed the cached user's ID or time zone and the
 * current offset, fixed once when the class loads.
 */
package com.ixsanex.ixsanex.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.home.MainApplication;

public class IxsanexStride2DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file. Raising it to 14
	 * starts onUpgrade with newVersion 14, and the new block would then test oldVersion <= 13, in
	 * the same way that the last block tests <= 12 for version 13.
	 */
	public static final int DATABASE_VERSION = 13;
	public static final String DATABASE_NAME = "Ixsanex.db";
	/**
	 * The leading space lets a type be appended straight onto a column name, so "Date" + TEXT_TYPE
	 * gives "Date TEXT".
	 */
	private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    private static final String TAG_LOG = "ActxaStride2DatabaseHelper";
	private static IxsanexStride2DatabaseHelper instance;

	//Changes for version 2
	private static final String SQL_ALTER_WEIGHT_HISTORY_1 = "ALTER TABLE WeightHistory ADD COLUMN WeightUnit" + TEXT_TYPE;
	private static final String SQL_ALTER_WEIGHT_HISTORY_2 = "ALTER TABLE WeightHistory ADD COLUMN DisplayUnit" + TEXT_TYPE;
	private static final String SQL_ALTER_WEIGHT_HISTORY_3 = "ALTER TABLE WeightHistory ADD COLUMN ProductCode" + TEXT_TYPE;
    private static final String SQL_ALTER_WEIGHT_HISTORY_4 = "ALTER TABLE WeightHistory ADD COLUMN BoneMass" + REAL_TYPE;
	private static final String SQL_ALTER_WEIGHT_HISTORY_5 = "ALTER TABLE WeightHistory ADD COLUMN BodyWater" + REAL_TYPE;
	private static final String SQL_ALTER_WEIGHT_HISTORY_6 = "ALTER TABLE WeightHistory ADD COLUMN BodyFat" + REAL_TYPE;
	private static final String SQL_ALTER_WEIGHT_HISTORY_7 = "ALTER TABLE WeightHistory ADD COLUMN BMI" + REAL_TYPE;
	private static final String SQL_ALTER_WEIGHT_HISTORY_8 = "ALTER TABLE WeightHistory ADD COLUMN MuscleMass" + REAL_TYPE;
	/**
	 * strftime rewrites each Date into the form YYYY-MM-DD HH:MM:SS. A value that SQLite cannot
	 * read as a time becomes NULL.
	 */
	private static final String SQL_UPDATE_WEIGHT_HISTORY_RECORDS = "UPDATE WeightHistory SET Date = strftime('%Y-%m-%d %H:%M:%S', Date)";

	/**
	 * Date is UNIQUE, so a second row with the same Date text makes a plain INSERT fail. This
	 * string already holds RestHRID, so on a file that receives the table from the v3 block, the
	 * v4 ADD COLUMN for RestHRID only reaches the log.
	 */
	private static final String SQL_CREATE_TABLE_HEARTRATE = "CREATE TABLE IF NOT EXISTS HeartRateData (HeartRateID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Date" + TEXT_TYPE + " UNIQUE, HeartRate" + INTEGER_TYPE + ", ActivityMode INTEGER, WorkoutID INTEGER REFERENCES WorkoutData(WorkoutID) ON UPDATE CASCADE, RestHRID INTEGER REFERENCES RestHRData(RestHRID) ON UPDATE CASCADE, Synched INTEGER)";
	/**
	 * The column list here is the newest shape. AverageHR, ModerateIntensity, VigorousIntensity,
	 * Vo2MaxID and toDisplay are also added by later ALTERs, and those ALTERs fail into the log
	 * when this CREATE already made them.
	 */
	private static final String SQL_CREATE_TABLE_WORKOUT = "CREATE TABLE IF NOT EXISTS WorkoutData (WorkoutID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, StartDate TEXT UNIQUE, Steps INTEGER, Distance REAL, Calories INTEGER, ActiveTime INTEGER, Duration INTEGER, Synched INTEGER, isDeleted INTEGER, AverageHR INTEGER, ModerateIntensity INTEGER, VigorousIntensity INTEGER, Vo2MaxID INTEGER REFERENCES Vo2MaxData(Vo2MaxID) ON UPDATE CASCADE, toDisplay INTEGER)";
	/**
	 * Two statements in one string, run separately by execSQL's split on ';'. The unique index
	 * allows one row per (Date, TimeUnit) pair. If the CREATE TABLE fails, execSQL skips the index
	 * as well.
	 */
	private static final String SQL_CREATE_NEW_TABLE_AGGREGATE_HR = "CREATE TABLE IF NOT EXISTS AggHeartRateData (HeartRateID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Date" + TEXT_TYPE + ", HeartRate" + INTEGER_TYPE + ", TimeUnit" + INTEGER_TYPE + ", Synched" + INTEGER_TYPE + ", TimeZone" + TEXT_TYPE + "); CREATE UNIQUE INDEX AggHeartRateDate ON AggHeartRateData (Date, TimeUnit);";
	private static final String SQL_CREATE_TABLE_AGGREGATE_WORKOUT = "CREATE TABLE IF NOT EXISTS AggWorkoutData (WorkoutID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, StartDate" + TEXT_TYPE + ", Duration" + INTEGER_TYPE + ", TimeUnit" + INTEGER_TYPE + ", Synched" + INTEGER_TYPE + ", TimeZone" + TEXT_TYPE + "); CREATE UNIQUE INDEX AggWorkoutDate ON AggWorkoutData (StartDate, TimeUnit);";
	private static final String SQL_ALTER_SLEEP_PATTERN = "ALTER TABLE SleepPattern ADD COLUMN isDeleted" + INTEGER_TYPE;
	/**
	 * The trailing "; " leaves an empty piece after the split, and execSQL's length check skips
	 * it. The rename keeps the rows, which the v2 block then copies out of temp1.
	 */
	private static final String SQL_ALTER_WEIGHT_HISTORY_9 = "ALTER TABLE WeightHistory RENAME TO temp1; ";
	private static final String SQL_ALTER_WEIGHT_HISTORY_10 = "ALTER TABLE WeightHistorySenseUsers RENAME TO temp2; ";
	/**
	 * This constant and the others that use IxsanexCache or GeneralUtil are built once, when the
	 * class is first loaded. The user ID, time zone and offset inside them are those of that
	 * moment. Loading this class therefore needs a cached user, because getIxsanexUser() is
	 * dereferenced here.
	 */
	private static final String SQL_INSERT_INTO_NEW_WEIGHTHISTORY_TEMP1 = "INSERT INTO WeightHistory " +
			"(WeightID, AccountID, UserID, Date, Weight, WeightGoal, WeightUnit, " +
			"DisplayUnit, ProductCode, BoneMass, BodyWater, BodyFat, BMI, MuscleMass, CreatedAt, " +
			"UpdatedAt, Synched) " +
			"SELECT WeightID, NULL," + IxsanexCache.getInstance().getIxsanexUser().getUserID() + ", Date, Weight, " +
			"WeightGoal, WeightUnit, DisplayUnit, ProductCode, BoneMass, BodyWater, BodyFat," +
			" Metabolism, MuscleMass, CreatedAt, UpdatedAt, Synched " +
			"FROM temp1";
	/**
	 * Rows from temp2 keep their AccountID and get a NULL UserID. Rows from temp1 get a NULL
	 * AccountID and the cached user's ID. A copied row therefore has at most one of the two owner
	 * columns filled.
	 */
	private static final String SQL_INSERT_INTO_NEW_WEIGHTHISTORY_TEMP2 = "INSERT INTO WeightHistory " +
			"(WeightID, AccountID, UserID, Date, Weight, WeightGoal, WeightUnit, DisplayUnit, " +
			"ProductCode, BoneMass, BodyWater, BodyFat, BMI, MuscleMass, CreatedAt, UpdatedAt, " +
			"Synched) " +
			"SELECT WeightID, AccountID, NULL, Date, Weight, WeightGoal, WeightUnit, DisplayUnit, " +
			"ProductCode, BoneMass, BodyWater, BodyFat, Metabolism, MuscleMass, CreatedAt, " +
			"UpdatedAt, Synched " +
			"FROM temp2";
	private static final String SQL_DROP_TABLE_TEMP1 = "DROP TABLE temp1 ";
	private static final String SQL_DROP_TABLE_TEMP2 = "DROP TABLE temp2 ";
	/**
	 * In SQLite, "null" in double quotes is read as the string 'null' when no column has that
	 * name. So only the four-letter text is replaced with '', and rows whose AccountID is SQL NULL
	 * are left alone, because = with NULL is never true.
	 */
	private static final String SQL_FIX_NULL_ACCOUNTID_WEIGHTHISTORY = "UPDATE WeightHistory SET AccountID = '' WHERE AccountID = \"null\"";
	private static final String SQL_FIX_NULL_USERID_WEIGHTHISTORY = "UPDATE WeightHistory SET UserID = '' WHERE UserID = \"null\"";
    /**
     * TimeUnit and TimeZone are part of a new table. Older files get them through the v5 ALTERs,
     * which must run before SQL_UPDATE_FITNESS_DEFAULT fills them.
     */
    private static final String SQL_CREATE_TABLE_STEP_TRACKER = "CREATE TABLE IF NOT EXISTS AppFitnessData (LocalID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + COMMA_SEP +
			" Date" + TEXT_TYPE + COMMA_SEP +
			" Steps" + INTEGER_TYPE + COMMA_SEP +
			" Distance" + REAL_TYPE + COMMA_SEP +
			" Calories" + INTEGER_TYPE + COMMA_SEP +
			" ActiveMinutes" + INTEGER_TYPE + COMMA_SEP +
			" SleepTime" + INTEGER_TYPE + COMMA_SEP +
			" CreatedAt" + TEXT_TYPE + COMMA_SEP +
			" UpdatedAt" + TEXT_TYPE + COMMA_SEP +
			" Synched" + INTEGER_TYPE + COMMA_SEP +
			" TimeUnit" + INTEGER_TYPE + COMMA_SEP +
			" TimeZone" + TEXT_TYPE +	")";
    /**
     * AnnouncementID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it holds whatever ID is
     * inserted. A row inserted without an ID gets the next rowid.
     */
    private static final String SQL_CREATE_TABLE_APP_ANNOUNCEMENT = "CREATE TABLE IF NOT EXISTS AppAnnouncement (AnnouncementID INTEGER PRIMARY KEY, Announcement TEXT, ShowMode INTEGER, NoMoreShown INTEGER, ActiveStartDate TEXT, ActiveEndDate TEXT, CreatedAt TEXT, RetrievedAt TEXT)";
    /**
     * The text is the same as SQL_CREATE_NEW_WEIGHTHISTORY. onCreate uses this one and the v2
     * rebuild uses the other, so a schema change has to be made in both.
     */
    private static final String SQL_CREATE_TABLE_WEIGHT_HISTORY = "CREATE TABLE IF NOT EXISTS WeightHistory (WeightID INTEGER, AccountID TEXT, UserID TEXT, Date TEXT, Weight REAL, WeightGoal REAL, WeightUnit TEXT, DisplayUnit TEXT, ProductCode TEXT, BoneMass REAL, BodyWater REAL, BodyFat REAL, BMI REAL, MuscleMass REAL, CreatedAt TEXT, UpdatedAt TEXT, Synched INTEGER, PRIMARY KEY ( WeightID, AccountID, UserID ))";
    private static final String SQL_CREATE_NEW_WEIGHTHISTORY = "CREATE TABLE IF NOT EXISTS WeightHistory (WeightID INTEGER, AccountID TEXT, UserID TEXT, Date TEXT, Weight REAL, WeightGoal REAL, WeightUnit TEXT, DisplayUnit TEXT, ProductCode TEXT, BoneMass REAL, BodyWater REAL, BodyFat REAL, BMI REAL, MuscleMass REAL, CreatedAt TEXT, UpdatedAt TEXT, Synched INTEGER, PRIMARY KEY ( WeightID, AccountID, UserID ))";
    private static final String SQL_CREATE_TABLE_WEIGHT_HISTORY_SENSE_USERS = "CREATE TABLE IF NOT EXISTS WeightHistorySenseUsers (WeightID INTEGER. AccountID TEXT, Date TEXT, Weight REAL, WeightGoal REAL, WeightUnit TEXT, DisplayUnit TEXT, ProductCode TEXT, BoneMass REAL, BodyWater REAL, BodyFat REAL, Metabolism REAL, MuscleMass REAL, CreatedAt TEXT, UpdatedAt TEXT, Synched INTEGER, PRIMARY KEY ( WeightID, AccountID ))";
    /**
     * EndDate is declared REAL, yet the v5 block rewrites it with text functions into a date-time
     * string.
     */
    private static final String SQL_CREATE_TABLE_SLEEP_PATTERN = "CREATE TABLE IF NOT EXISTS SleepPattern (SleepID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, StartDate TEXT, EndDate REAL, Duration INTEGER, SleepData TEXT, CreatedAt TEXT, UpdatedAt TEXT, Synched INTEGER, isDeleted INTEGER, SleepMode INTEGER)";
	/**
	 * This table spells its flag Synced. Vo2MaxData, AggVo2MaxData, AggIntensityMinsData,
	 * FilteredHR and AggPhysicalHistory do the same, while the other tables use Synched, so
	 * queries must use each table's own spelling.
	 */
	private static final String SQL_CREATE_TABLE_ALLDAYHRDATA= "CREATE TABLE IF NOT EXISTS AllDayHRData (" +
			"AllDayHRID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + COMMA_SEP +
			" Date" + TEXT_TYPE + " UNIQUE" + COMMA_SEP +
			" HeartRate" + TEXT_TYPE + COMMA_SEP +
			" MaxHR" + INTEGER_TYPE + COMMA_SEP +
			" MinHR" + INTEGER_TYPE + COMMA_SEP +
			" AvgHR" + INTEGER_TYPE + COMMA_SEP +
			" UserMaxHR" + INTEGER_TYPE + COMMA_SEP +
			" TimeZone" + TEXT_TYPE + COMMA_SEP +
			" Synced" + INTEGER_TYPE + ");";
    /**
     * Sets TimeUnit to 0 on every existing AppFitnessData row and stamps the time zone cached when
     * the class loaded. It has no WHERE clause, so rows that already held values are overwritten
     * too.
     */
    private static final String SQL_UPDATE_FITNESS_DEFAULT = "UPDATE AppFitnessData SET TimeUnit = 0, TimeZone = '"
            + IxsanexCache.getInstance().getIxsanexUser().getTimeZone() + "';";
    private static final String SQL_CREATE_TABLE_RESTHR = "CREATE TABLE IF NOT EXISTS RestHRData (RestHRID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, StartDate" + TEXT_TYPE + " UNIQUE, Duration" + INTEGER_TYPE + ", HeartRate" + INTEGER_TYPE + ", Synched" + INTEGER_TYPE + ")";

    /**
     * Adds TimeUnit, which the v5 block needs before SQL_UPDATE_FITNESS_DEFAULT can write to it.
     */
    private static final String SQL_ALTER_FITNESS = "ALTER TABLE AppFitnessData ADD COLUMN TimeUnit" + INTEGER_TYPE;
    private static final String SQL_ALTER_FITNESS_2 = "ALTER TABLE AppFitnessData ADD COLUMN TimeZone" + TEXT_TYPE;

    /**
     * SQLite accepts ADD COLUMN with a REFERENCES clause only when the column's default is NULL,
     * which it is here.
     */
    private static final String SQL_ALTER_HEARTRATE = "ALTER TABLE HeartRateData ADD COLUMN RestHRID"+ INTEGER_TYPE + " REFERENCES RestHRData(RestHRID) ON UPDATE CASCADE";
    private static final String SQL_ALTER_WORKOUTDATA = "ALTER TABLE WorkoutData ADD COLUMN AverageHR" + INTEGER_TYPE;

    private static final String SQL_ALTER_SLEEP_PATTERN_2 = "ALTER TABLE SleepPattern ADD COLUMN SleepMode" + INTEGER_TYPE;

    /**
     * In SQLite, substr(StartDate, 0, 24) yields the first 23 characters, such as YYYY-MM-DD
     * HH:MM:SS.sss. strftime('%s') reads that as UTC seconds, the offset is added, and the result
     * is formatted with a 'T' and the zone text appended. For example, an offset of 28800000
     * divided by 1000 gives 28800 seconds, which moves 10:00:00 to 18:00:00.
     */
    private static final String SQL_UPDATE_WORKOUTDATA_TIMEZONE = "Update WorkoutData Set StartDate = " +
            "strftime('%Y-%m-%dT%H:%M:%S',datetime(CAST(strftime('%s',substr(StartDate, 0, 24)) AS INTEGER) + "
			+ GeneralUtil.getCurrentOffsetFromTimezone()/1000 + ", 'unixepoch'))||'"
			+ GeneralUtil.getUserCurrentTimezone() + "';";
    
    /**
     * A correlated subquery sets each workout's average. AVG over no matching rows is NULL, and
     * IFNULL turns that into 0. For example, rates 70 and 75 average to 72.5, which the cast
     * truncates to 72.
     */
    private static final String SQL_UPDATE_WORKOUTDATA_AVGHR = "UPDATE WorkoutData SET AverageHR = " +
            "(SELECT IFNULL(CAST(AVG(heartrate) AS INTEGER), 0) FROM HeartRateData " +
            "WHERE HeartRateData.workoutID = WorkoutData.workoutID);";

    /**
     * substr(StartDate, 0, 11) keeps the 10-character date and substr(StartDate, 12, 8) keeps
     * HH:MM:SS, joined with 'T' and the zone text. Unlike the workout update, no offset is added,
     * so the clock time stays as stored.
     */
    private static final String SQL_UPDATE_SLEEPPATTERN_DEFAULT = "UPDATE SleepPattern SET StartDate = " +
            "(substr(StartDate, 0, 11))||'T'||(substr(StartDate, 12, 8))||'" + GeneralUtil.getUserCurrentTimezone()
            + "' , EndDate = (substr(EndDate, 0, 11))||'T'|| (substr(EndDate, 12, 8))||'"
            + GeneralUtil.getUserCurrentTimezone() + "';";

    /**
     * Reformats Date the same way as the sleep update, with no offset added. It expects the
     * YYYY-MM-DD HH:MM:SS layout that the v1 strftime step produces.
     */
    private static final String SQL_UPDATE_PHYSICALHISTORY_DEFAULT = "UPDATE WeightHistory SET Date = " +
            "(substr(Date, 0, 11))||'T'||(substr(Date, 12, 8))||'" + GeneralUtil.getUserCurrentTimezone() +
            "';";

    /**
     * Uses the same shift-and-suffix rewrite as the workout update. The v5 block runs it only
     * after the rows with workoutID -1 are deleted, so those rows are never converted.
     */
    private static final String SQL_UPDATE_HEARTRATEDATA_TIMEZONE = "Update HeartRateData Set Date = " +
            "strftime('%Y-%m-%dT%H:%M:%S',datetime(CAST(strftime('%s',substr(Date, 0, 24)) AS INTEGER) + "
			+ GeneralUtil.getCurrentOffsetFromTimezone()/1000 + ", 'unixepoch'))||'"
			+ GeneralUtil.getUserCurrentTimezone() + "';";

    private static final String SQL_UPDATE_RESTHRDATA_TIMEZONE = "Update RestHRData Set StartDate = " +
            "strftime('%Y-%m-%dT%H:%M:%S',datetime(CAST(strftime('%s',substr(StartDate, 0, 24)) AS INTEGER) + "
            + GeneralUtil.getCurrentOffsetFromTimezone()/1000 + ", 'unixepoch'))||'"
			+ GeneralUtil.getUserCurrentTimezone() + "';";

    /**
     * Has no IF EXISTS, so the drop fails into the log when the table is absent. The v5 block then
     * creates the table again with no rows.
     */
    private static final String SQL_DELETE_AGGWORKOUTDATA = "DROP TABLE AggWorkoutData;";

    private static final String SQL_DELETE_HEARTRATEDATA_DUPLICATES = "Delete FROM HeartRateData " +
            "WHERE workoutID = -1;";

    private static final String SQL_UPDATE_AGGHEARTRATEDATA_DEFAULT ="UPDATE AggHeartRateData SET " +
            "Date = strftime('%Y-%m-%d',datetime(CAST(strftime('%s',substr(Date, 0, 24)) AS INTEGER) + "
            		+ GeneralUtil.getCurrentOffsetFromTimezone()/1000
            + "+ (3600*12), 'unixepoch')), TimeZone = '"
            + IxsanexCache.getInstance().getIxsanexUser().getTimeZone() + "';";

    /**
     * Column names come from AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS, so changing a constant
     * there changes only tables created afterwards. The index string still reads the same names,
     * which keeps one row per (Date, TimeUnit).
     */
    private static final String SQL_CREATE_TABLE_AGGREGATE_PHYSICAL_HISTORY = "CREATE TABLE IF NOT EXISTS AggPhysicalHistory ( "
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.WEIGHT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.WEIGHT + REAL_TYPE + COMMA_SEP
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.WEIGHT_UNIT + TEXT_TYPE + COMMA_SEP
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.DISPLAY_UNIT + TEXT_TYPE + COMMA_SEP
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.TIME_UNIT + INTEGER_TYPE + COMMA_SEP
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.TIME_ZONE + TEXT_TYPE + COMMA_SEP
            + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.DATE + TEXT_TYPE + COMMA_SEP + " "
			+ AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.SYNCED + INTEGER_TYPE + ");"
			+ " CREATE UNIQUE INDEX AggPhysicalHistoryDate ON AggPhysicalHistory (" + AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.DATE + ", "
			+ AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS.TIME_UNIT + ");";

    /**
     * The INSERT has no column list, so the SELECT order must match the new AggHeartRateData
     * columns: ID, Date, HeartRate, TimeUnit, Synched, TimeZone. The offset and 43200 seconds are
     * added before only the date is kept. For example, a shifted 00:00 becomes 12:00 of the same
     * day, while 13:00 rolls to the next day.
     */
    private static final String INSERT_HEART_RATE_DATA_TO_NEW_TABLE = "INSERT INTO "
            + "AggHeartRateData SELECT "
            + "HeartRateID, "
            + "strftime('%Y-%m-%d',datetime(CAST(strftime('%s',substr(Date, 0, 24)) AS INTEGER) + "
            + GeneralUtil.getCurrentOffsetFromTimezone()/1000 + " + (3600*12), 'unixepoch')) As Date,  "
            + "HeartRate, "
            + "TimeUnit, "
            + "Synched, "
            + "'" + IxsanexCache.getInstance().getIxsanexUser().getTimeZone() + "' as TimeZone"
            + " FROM TempAggHeartRateData";

    /**
     * The v5 block renames the old table so its rows survive while a fresh AggHeartRateData is
     * created under the original name.
     */
    private static final String ALTER_TABLE_AGGREGATE_HR = "ALTER TABLE AggHeartRateData RENAME TO TempAggHeartRateData";
    private static final String DROP_TABLE_TEMP_AGG_HEART_RATE_TABLE = "DROP TABLE IF EXISTS TempAggHeartRateData";

    // Version 6
	private static final String SQL_CREATE_FILTERED_HEART_RATE = "CREATE TABLE IF NOT EXISTS "
			+ FilteredHRColumns.TABLE_NAME + " (" +
			FilteredHRColumns.COLUMN_NAME_FILTER_HR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_WORK_OUT_ID + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_HEART_RATE + TEXT_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_RELAX_DURATION + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_WARM_UP_DURATION + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_FAT_BURN_DURATION + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_CARDIO_DURATION + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_INTENSE_DURATION + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_MAX_DURATION + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_MAX_HR + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_USER_MAX_HR + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.SYNCED + INTEGER_TYPE
			+ COMMA_SEP + " " + FilteredHRColumns.COLUMN_NAME_PRODUCT_CODE + TEXT_TYPE
			+ COMMA_SEP + " UNIQUE (" + FilteredHRColumns.COLUMN_NAME_WORK_OUT_ID + ")"
			+ " ON CONFLICT REPLACE) ";

    // Version 7
    private static final String SQL_ALTER_WORKOUTDATA_ADD_MODERATE_INTENSITY = "ALTER TABLE "
            + "WorkoutData" +  " ADD COLUMN "
            + "ModerateIntensity" + INTEGER_TYPE;
    /**
     * The v7 block runs this after the VigorousIntensity and Vo2MaxID columns are created in
     * WorkoutData by SQL_CREATE_TABLE_WORKOUT on files that receive that table from the v3 block,
     * so on those files it only reaches the log.
     */
    private static final String SQL_ALTER_WORKOUTDATA_ADD_VIGOROUS_INTENSITY = "ALTER TABLE "
            + "WorkoutData" +  " ADD COLUMN "
            + "VigorousIntensity" + INTEGER_TYPE;
    /**
     * Points at Vo2MaxData, which the v7 block creates just before this runs.
     */
    private static final String SQL_ALTER_WORKOUTDATA_ADD_VO2MAXID = "ALTER TABLE "
            + "WorkoutData" +  " ADD COLUMN "
            + "Vo2MaxID" + INTEGER_TYPE
            + " REFERENCES " + "Vo2MaxData"
            + "(" + "Vo2MaxID" + ") ON UPDATE CASCADE";

    private static final String SQL_CREATE_TABLE_VO2MAXDATA = "CREATE TABLE IF NOT EXISTS "
            + "Vo2MaxData" + " ("
            + "Vo2MaxID" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + COMMA_SEP + " Vo2Max" + REAL_TYPE
            + COMMA_SEP + " FitnessAge" + INTEGER_TYPE
            + COMMA_SEP + " FitnessLevel" + INTEGER_TYPE
            + COMMA_SEP + " Synced" + INTEGER_TYPE
            + ")";

    /**
     * The unique index on (Date, TimeUnit) allows one row per period per time unit. A plain INSERT
     * of a second row fails, because no ON CONFLICT clause is set.
     */
    private static final String SQL_CREATE_TABLE_AGGVO2MAXDATA = "CREATE TABLE IF NOT EXISTS "
            + "AggVo2MaxData" + " ("
            + "AggVo2MaxID" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + COMMA_SEP + " Date" + TEXT_TYPE
            + COMMA_SEP + " TimeUnit" + INTEGER_TYPE
            + COMMA_SEP + " TimeZone" + TEXT_TYPE
            + COMMA_SEP + " Vo2Max" + REAL_TYPE
            + COMMA_SEP + " FitnessAge" + INTEGER_TYPE
            + COMMA_SEP + " FitnessLevel" + INTEGER_TYPE
            + COMMA_SEP + " Synced" + INTEGER_TYPE
            + ");"
            + " CREATE UNIQUE INDEX AggVo2MaxDate ON AggVo2MaxData ("
            + "Date" + ", "
            + "TimeUnit" + ");";

    /**
     * Same one-row-per-(Date, TimeUnit) index as AggVo2MaxData, with the moderate and vigorous
     * minutes stored per period.
     */
    private static final String SQL_CREATE_TABLE_AGGINTENSITYMINSDATA = "CREATE TABLE IF NOT EXISTS "
            + "AggIntensityMinsData" + " ("
            + "AggIntensityMinsID" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + COMMA_SEP + " Date" + TEXT_TYPE
            + COMMA_SEP + " TimeUnit" + INTEGER_TYPE
            + COMMA_SEP + " TimeZone" + TEXT_TYPE
            + COMMA_SEP + " ModerateIntensity" + INTEGER_TYPE
            + COMMA_SEP + " VigorousIntensity" + INTEGER_TYPE
            + COMMA_SEP + " Synced" + INTEGER_TYPE
            + ");"
            + " CREATE UNIQUE INDEX AggIntensityMinsDate ON AggIntensityMinsData ("
            + "Date" + ", "
            + "TimeUnit" + ");";

    /**
     * The table has no primary key. Its unique index makes each (Gender, AgeGroup, Vo2Max) triple
     * appear at most once.
     */
    private static final String SQL_CREATE_TABLE_VO2MAXCLASSIFICATION = "CREATE TABLE IF NOT EXISTS "
            + "Vo2MaxClassification" + " ("
            + "Gender" + TEXT_TYPE
            + COMMA_SEP + " AgeGroup" + INTEGER_TYPE
            + COMMA_SEP + " Vo2Max" + REAL_TYPE
            + COMMA_SEP + " Classification" + TEXT_TYPE
            + COMMA_SEP + " Percentage" + INTEGER_TYPE
            + ");"
            + " CREATE UNIQUE INDEX Vo2MaxIndex ON Vo2MaxClassification ("
            + "Gender" + ", "
            + "AgeGroup" + ", "
            + "Vo2Max" + ");";

    // Version 8
    private static final String SQL_CREATE_NEW_TABLE_BGMDATA = "CREATE TABLE IF NOT EXISTS " +
            "BGMData (bgmID INTEGER PRIMARY KEY AUTOINCREMENT, StartDate TEXT UNIQUE," +
            "EndDate TEXT UNIQUE, BgmStatus INTEGER, Fasting INTEGER, AdditionalData TEXT, Synched INTEGER,Duration INTEGER)";

    /**
     * Like the other aggregate strings, this holds a CREATE TABLE and a CREATE UNIQUE INDEX, which
     * only work because execSQL splits on ';'.
     */
    private static final String SQL_CREATE_NEW_TABLE_AGGREGATE_BGMDATA = "CREATE TABLE IF NOT EXISTS " +
            "AggBGMData(AggBgmID INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT, TimeZone TEXT, " +
            "TimeUnit INTEGER, TotalHigh INTEGER, TotalNormal INTEGER,Synched INTEGER); " +
            "CREATE UNIQUE INDEX AggBgmDate ON AggBGMData (Date, TimeUnit);";

    /**
     * UNIQUE over category, sub-category, resID and locale with ON CONFLICT REPLACE, so inserting
     * an existing combination deletes the old row and writes the new one.
     */
    private static final String SQL_CREATE_RESOURCE = "CREATE TABLE IF NOT EXISTS " +
            IXSANEX_RESOURCE_COLUMNS.TABLE_NAME + " ( "
            + IXSANEX_RESOURCE_COLUMNS.IXSANEX_RESOURCE_ID + " INTEGER PRIMARY KEY NOT NULL"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.MAIN_CATEGORY + " Text"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.SUB_CATEGORY + " Text"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.RES_ID + " Text"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.LOCALE + " Text"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.VALUE + " Text"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.MIME_CONTENT + " Text"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.IS_DELETED + " INTEGER"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.CREATED_AT + " REAL"
            + COMMA_SEP + " " + IXSANEX_RESOURCE_COLUMNS.UPDATED_AT + " REAL"
            + COMMA_SEP + " UNIQUE"
            + " (" + IXSANEX_RESOURCE_COLUMNS.MAIN_CATEGORY
            + "," + IXSANEX_RESOURCE_COLUMNS.SUB_CATEGORY
            + "," + IXSANEX_RESOURCE_COLUMNS.RES_ID
            + "," + IXSANEX_RESOURCE_COLUMNS.LOCALE + ") "
            + "ON CONFLICT REPLACE )";


    /**
     * Keeps one reason per (transactionId, locale), and a repeat insert replaces the earlier row.
     */
    private static final String SQL_CREATE_NEW_TABLE_TRANSACTION = "CREATE TABLE IF NOT EXISTS " +
            "CryptoTransaction (transactionId TEXT,reason TEXT,locale TEXT,UNIQUE (transactionId, locale) " +
            "ON CONFLICT REPLACE)";


    /**
     * FinalLeaderboardAt is declared STRING. Under SQLite's affinity rules that is NUMERIC, so
     * stored text that looks like a number is kept as a number.
     */
    private static final String SQL_CREATE_NEW_TABLE_CHALLENGE = "CREATE TABLE IF NOT EXISTS " +
            "Challenge(ChallengeID INTEGER PRIMARY KEY AUTOINCREMENT, ServiceID INTEGER, " +
            "RootID INTEGER, ChallengeType INTEGER, Status INTEGER, JoinMethod INTEGER, " +
            "ParticipantType INTEGER, StartDate TEXT, EndDate TEXT, ActivityType INTEGER, " +
            "DataType INTEGER, ImageUrl TEXT, Title TEXT, Description TEXT, GrandDraw TEXT, " +
            "Prize TEXT, ActivityTarget INTEGER, NumberOfTimes INTEGER, TargetInterval INTEGER, " +
            "JoinedParticipant INTEGER, JoinedTeam INTEGER, TerminateAt TEXT, " +
            "MultipleTimeZone INTEGER, FinalLeaderboardAt STRING, IsDeleted INTEGER); ";

    private static final String SQL_CREATE_NEW_TABLE_ORGANIZATION = "CREATE TABLE IF NOT EXISTS " +
            "Organization(ServiceID INTEGER PRIMARY KEY, OrgName TEXT, OrgLogo TEXT); ";

    private static final String SQL_CREATE_NEW_TABLE_INDIVIDUAL = "CREATE TABLE IF NOT EXISTS " +
            "Individual(IndividualID INTEGER PRIMARY KEY, IxsanexUserID INTEGER, UserName TEXT, " +
            "OrgHierarchy TEXT); ";

    private static final String SQL_CREATE_NEW_TABLE_TEAM = "CREATE TABLE IF NOT EXISTS " +
            "Team(TeamID INTEGER PRIMARY KEY, Name TEXT, ParticipantNo INTEGER); ";

    /**
     * The table has no primary key. Uniqueness per (ChallengeID, IndividualID) comes only from
     * SQL_SET_INDIVIDUAL_PROGRESS_INDEX, created after it.
     */
    private static final String SQL_CREATE_NEW_TABLE_INDIVIDUAL_CHALLENGE_PROGRESS = "CREATE TABLE IF NOT EXISTS " +
            "IndividualChallengeProgress(ChallengeID INTEGER, TeamID INTEGER, IndividualID INTEGER, IndividualRank INTEGER, " +
            "TeamRank INTEGER, Status INTEGER, Replacement INTEGER, Value REAL, UpdateAt TEXT, ReplaceFor INTEGER); ";

    private static final String SQL_CREATE_NEW_TABLE_TEAM_CHALLENGE_PROGRESS = "CREATE TABLE IF NOT EXISTS " +
            "TeamChallengeProgress(ChallengeID INTEGER, TeamID INTEGER, Rank INTEGER, Value REAL, UpdateAt TEXT, TeamAverage INTEGER); ";

    /**
     * Has no IF NOT EXISTS and no conflict clause. Running it twice fails into the log, and a
     * duplicate (ChallengeID, IndividualID) insert fails with SQLite's default abort.
     */
    private static final String SQL_SET_INDIVIDUAL_PROGRESS_INDEX = "CREATE UNIQUE INDEX IndividualProgressIndex ON IndividualChallengeProgress (ChallengeID, IndividualID);";

    /**
     * Gives TeamChallengeProgress one row per (ChallengeID, TeamID), and a duplicate insert fails.
     */
    private static final String SQL_SET_TEAM_PROGRESS_INDEX = "CREATE UNIQUE INDEX TeamProgressIndex ON TeamChallengeProgress (ChallengeID, TeamID);";

    // Version 10
    private static final String SQL_CREATE_NEW_TABLE_HLSDATA = "CREATE TABLE IF NOT EXISTS " +
            "HLSData(ID INTEGER PRIMARY KEY, startDate TEXT, endDate TEXT, TimeUnit INTEGER, " +
            "Score INTEGER, Category INTEGER, UNIQUE (startDate, endDate, TimeUnit) " +
            "ON CONFLICT REPLACE); ";
    
    /**
     * The trailing ';' yields an empty second piece that execSQL skips.
     */
    private static final String SQL_ALTER_WorkoutData_ADD_TODISPLAY = "ALTER TABLE "
            + "WorkoutData" +  " ADD COLUMN "
            + "toDisplay" + INTEGER_TYPE + ";";
    

	public static synchronized IxsanexStride2DatabaseHelper getInstance() {
		instance = new IxsanexStride2DatabaseHelper(MainApplication.getInstance());
		return instance;
	}

	/**
	 * Opening is lazy. The file is created or migrated only when a readable or writable database
	 * is first requested, and that request then runs onCreate or onUpgrade.
	 */
	public IxsanexStride2DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only for a file with no tables. SQLiteOpenHelper then stores version 13, so none of the
	 * onUpgrade blocks run on it, and each CREATE here must already hold every column that later
	 * ALTERs add.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Create new version table
		execSQL(db, SQL_CREATE_TABLE_STEP_TRACKER);
		execSQL(db, SQL_CREATE_TABLE_APP_ANNOUNCEMENT);
		execSQL(db, SQL_CREATE_TABLE_WEIGHT_HISTORY);
		execSQL(db, SQL_CREATE_TABLE_SLEEP_PATTERN);
		execSQL(db, SQL_CREATE_TABLE_HEARTRATE);
		execSQL(db, SQL_CREATE_TABLE_WORKOUT);
		execSQL(db, SQL_CREATE_NEW_TABLE_AGGREGATE_HR);
		execSQL(db, SQL_CREATE_TABLE_AGGREGATE_WORKOUT);
		execSQL(db, SQL_CREATE_TABLE_RESTHR);
		execSQL(db, SQL_CREATE_TABLE_AGGREGATE_PHYSICAL_HISTORY);
		execSQL(db, SQL_CREATE_FILTERED_HEART_RATE);
        execSQL(db, SQL_CREATE_TABLE_VO2MAXDATA);
        execSQL(db, SQL_CREATE_TABLE_AGGVO2MAXDATA);
        execSQL(db, SQL_CREATE_TABLE_AGGINTENSITYMINSDATA);
        execSQL(db, SQL_CREATE_TABLE_VO2MAXCLASSIFICATION);
        execSQL(db, SQL_CREATE_TABLE_ALLDAYHRDATA);
        //Version 8
        execSQL(db, SQL_CREATE_RESOURCE);
        execSQL(db, SQL_CREATE_NEW_TABLE_BGMDATA);
        execSQL(db, SQL_CREATE_NEW_TABLE_AGGREGATE_BGMDATA);
        execSQL(db, SQL_CREATE_NEW_TABLE_TRANSACTION);
        execSQL(db, SQL_CREATE_NEW_TABLE_CHALLENGE);
        execSQL(db, SQL_CREATE_NEW_TABLE_ORGANIZATION);
        execSQL(db, SQL_CREATE_NEW_TABLE_INDIVIDUAL);
        execSQL(db, SQL_CREATE_NEW_TABLE_INDIVIDUAL_CHALLENGE_PROGRESS);
        execSQL(db, SQL_CREATE_NEW_TABLE_TEAM);
        execSQL(db, SQL_CREATE_NEW_TABLE_TEAM_CHALLENGE_PROGRESS);
        GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "Init SQLITE DB", "All tables created success");
        // The two progress indexes must follow their tables. Created earlier, they would fail into
        // the log and leave the tables without uniqueness.
        execSQL(db, SQL_SET_INDIVIDUAL_PROGRESS_INDEX);
        execSQL(db, SQL_SET_TEAM_PROGRESS_INDEX);

        GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "Init SQLITE DB", "Index created!");
        //Version 10
        execSQL(db, SQL_CREATE_NEW_TABLE_HLSDATA);
	}

	/**
	 * Blocks run in ascending order, and each one whose threshold is at or above the stored
	 * version runs. A version-5 file runs the v5 block and every block after it. Because execSQL
	 * catches errors, one failed statement does not stop the statements after it. The copies out
	 * of a renamed table are the exception: they throw, so the upgrade rolls back with the old
	 * tables and version kept instead of dropping the table whose rows were not copied.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Update existing table
		if (oldVersion < 2) {
			// The v1 block uses < 2 while every later block uses <=, so a version-2 file skips
			// these ADD COLUMNs but still runs the v2 rebuild below.
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_1);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_2);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_3);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_4);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_5);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_6);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_7);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_8);
			execSQL(db, SQL_UPDATE_WEIGHT_HISTORY_RECORDS);
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB STRUCTURE v1", "UPDATE success");
		}
		// The order is fixed. The old table is renamed away, the new table is created, rows are
		// copied from both temp tables, and only then are the temps dropped. Dropping earlier
		// would lose the rows, and so would dropping them after a failed copy.
		if (oldVersion <= 2) {
			// A failed rename only reaches the log. The CREATE IF NOT EXISTS that follows would
			// then keep the existing table, and the copy from the missing temp table would throw.
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_9);
			execSQL(db, SQL_ALTER_WEIGHT_HISTORY_10);
			execSQL(db, SQL_CREATE_NEW_WEIGHTHISTORY);
			db.execSQL(SQL_INSERT_INTO_NEW_WEIGHTHISTORY_TEMP1);
			db.execSQL(SQL_INSERT_INTO_NEW_WEIGHTHISTORY_TEMP2);
			execSQL(db, SQL_DROP_TABLE_TEMP1);
			execSQL(db, SQL_DROP_TABLE_TEMP2);
			GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "MIGRATE DB v2", "Migrating weight history db success");
		}
		// Creates the tables that version 3 introduced. Because they use the newest column lists,
		// later ADD COLUMNs on these tables fail into the log for files that start at 3 or below.
		if (oldVersion <= 3) {
			execSQL(db, SQL_CREATE_TABLE_HEARTRATE);
			execSQL(db, SQL_CREATE_TABLE_WORKOUT);
			execSQL(db, SQL_CREATE_NEW_TABLE_AGGREGATE_HR);
			execSQL(db, SQL_CREATE_TABLE_AGGREGATE_WORKOUT);
			execSQL(db, SQL_ALTER_SLEEP_PATTERN);
			execSQL(db, SQL_FIX_NULL_ACCOUNTID_WEIGHTHISTORY);
			execSQL(db, SQL_FIX_NULL_USERID_WEIGHTHISTORY);
			GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "CREATING NEW TABLES v3", "Create new tables success");
		}
		// SleepMode and RestHRID already exist in tables made by the v3 block, so for those files
		// only the RestHRData creation has an effect.
		if (oldVersion <= 4) {
            execSQL(db, SQL_ALTER_SLEEP_PATTERN_2);
            execSQL(db, SQL_ALTER_HEARTRATE);
            execSQL(db, SQL_CREATE_TABLE_RESTHR);
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v4", "UPDATE success");
        }
        // Order matters inside this block. Columns are added before they are filled, AverageHR is
        // added before it is computed, and the -1 heart-rate rows are deleted before the time-zone
        // rewrite.
        if (oldVersion <= 5) {
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "START....");
            execSQL(db, SQL_ALTER_FITNESS);
            execSQL(db, SQL_ALTER_FITNESS_2);
            execSQL(db, SQL_UPDATE_FITNESS_DEFAULT);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE fitness success");

            execSQL(db, SQL_UPDATE_SLEEPPATTERN_DEFAULT);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE sleep success");

            execSQL(db, SQL_UPDATE_PHYSICALHISTORY_DEFAULT);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE weight success");
            
            execSQL(db, SQL_ALTER_WORKOUTDATA);
            execSQL(db, SQL_UPDATE_WORKOUTDATA_TIMEZONE);
            execSQL(db, SQL_UPDATE_WORKOUTDATA_AVGHR);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE workout success");

            execSQL(db, SQL_DELETE_AGGWORKOUTDATA);
            execSQL(db, SQL_CREATE_TABLE_AGGREGATE_WORKOUT);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "CREATE aggworkout success");

            execSQL(db, SQL_DELETE_HEARTRATEDATA_DUPLICATES);
            execSQL(db, SQL_UPDATE_HEARTRATEDATA_TIMEZONE);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE heartrate success");

            execSQL(db, SQL_UPDATE_RESTHRDATA_TIMEZONE);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE resthr success");

            // The statement text is read from the constant built at class load, so the logged SQL
            // shows the exact offset and zone that will be used.
            String sql = INSERT_HEART_RATE_DATA_TO_NEW_TABLE;
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "insert statement is " + sql);

            execSQL(db, ALTER_TABLE_AGGREGATE_HR);
            execSQL(db, SQL_CREATE_NEW_TABLE_AGGREGATE_HR);

            // Goes directly to the database so that a failed copy throws instead of being logged,
            // and the drop of TempAggHeartRateData on the next line is never reached.
            db.execSQL(sql);
            execSQL(db, DROP_TABLE_TEMP_AGG_HEART_RATE_TABLE);
            // AggPhysicalHistory first appears in this block, after the aggregate heart-rate
            // rebuild.
            execSQL(db, SQL_CREATE_TABLE_AGGREGATE_PHYSICAL_HISTORY);

            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "UPDATE aggheartrate success");
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v5", "END....");
        }
        // FilteredHR made here already has productCode, so for these files the v11 ALTER only
        // reaches the log.
        if (oldVersion <= 6) {
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v6", "START....");
			execSQL(db, SQL_CREATE_FILTERED_HEART_RATE);
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v6", "CREATE filteredHR success");
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v6", "END....");
        }
        if (oldVersion <= 7) {
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v7", "START....");
            execSQL(db, SQL_CREATE_TABLE_VO2MAXDATA);
            execSQL(db, SQL_CREATE_TABLE_AGGVO2MAXDATA);
            execSQL(db, SQL_ALTER_WORKOUTDATA_ADD_MODERATE_INTENSITY);
            execSQL(db, SQL_ALTER_WORKOUTDATA_ADD_VIGOROUS_INTENSITY);
            execSQL(db, SQL_ALTER_WORKOUTDATA_ADD_VO2MAXID);
            execSQL(db, SQL_CREATE_TABLE_VO2MAXCLASSIFICATION);
            execSQL(db, SQL_CREATE_TABLE_AGGINTENSITYMINSDATA);
            execSQL(db, SQL_CREATE_TABLE_ALLDAYHRDATA);
        }
        // Adds the blood-glucose, resource and transaction tables. Each is CREATE IF NOT EXISTS,
        // so running it again leaves existing rows in place.
        if (oldVersion <= 8) {
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v8", "START....");
            execSQL(db, SQL_CREATE_NEW_TABLE_BGMDATA);
            execSQL(db, SQL_CREATE_NEW_TABLE_AGGREGATE_BGMDATA);
            execSQL(db, SQL_CREATE_RESOURCE);
            execSQL(db, SQL_CREATE_NEW_TABLE_TRANSACTION);
        }
        // Each progress table is created right before its index, so the index never refers to a
        // table that does not exist.
        if (oldVersion <= 9){
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v9", "START....");
            execSQL(db, SQL_CREATE_NEW_TABLE_ORGANIZATION);
            execSQL(db, SQL_CREATE_NEW_TABLE_CHALLENGE);
            execSQL(db, SQL_CREATE_NEW_TABLE_INDIVIDUAL);
            execSQL(db, SQL_CREATE_NEW_TABLE_TEAM);
            execSQL(db, SQL_CREATE_NEW_TABLE_INDIVIDUAL_CHALLENGE_PROGRESS);
            execSQL(db, SQL_SET_INDIVIDUAL_PROGRESS_INDEX);
            execSQL(db, SQL_CREATE_NEW_TABLE_TEAM_CHALLENGE_PROGRESS);
            execSQL(db, SQL_SET_TEAM_PROGRESS_INDEX);
        }
        if (oldVersion <= 10){
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v10", "START....");
            execSQL(db, SQL_CREATE_NEW_TABLE_HLSDATA);
        }
        if (oldVersion <= 11) {
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v11", "START....");
            execSQL(db, SQL_ALTER_FilteredHR_ADD_PRODUCT_CODE);
        }
        if (oldVersion <= 12) {
            GeneralUtil.log(IxsanexStride2DatabaseHelper.class, "UPDATING DB v12", "START....");
            execSQL(db, SQL_ALTER_WorkoutData_ADD_TODISPLAY);
        }
    }

    /**
     * This constant is declared after onUpgrade, but it is a compile-time constant, so its value
     * is already set when the v11 block reads it.
     */
    private static final String SQL_ALTER_FilteredHR_ADD_PRODUCT_CODE = "ALTER TABLE "
            + FilteredHRColumns.TABLE_NAME +  " ADD COLUMN "
            + FilteredHRColumns.COLUMN_NAME_PRODUCT_CODE + TEXT_TYPE + ";";
    
    /**
     * Runs each semicolon-separated statement in turn and logs any exception instead of throwing. A failure therefore never
     * aborts onCreate or onUpgrade, and the version number is still advanced. Callers get no
     * signal besides the log. ADD COLUMN on a column that already exists ends up only in the log
     * this way. The upgrade's copies out of renamed tables do not go through here.
     */
    public void execSQL(SQLiteDatabase db, String sql)
    {
        try {
            // The catch sits outside the loop. When one piece fails, the remaining pieces of the
            // same string are skipped. For example, if a CREATE TABLE fails, its paired CREATE
            // UNIQUE INDEX does not run.
            for (String statement : sql.split(";")) {
                if (statement.trim().length() > 0) {
                    // Each piece is run on its own because SQLiteDatabase.execSQL runs only the
                    // first statement of a string.
                    db.execSQL(statement);
                }
            }
        }
        catch (Exception e)
        {
        	String message = e.getMessage();
            GeneralUtil.log(GeneralUtil.class, "ExecSql", "Sql Exception " + message);
        }
    }
    /**
     * In a downgrade, oldVersion is above 13, so every block condition is false. No statement
     * runs, and SQLiteOpenHelper then records version 13.
     */
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Deletes the file named DATABASE_NAME through the application context. The boolean result is
	 * only logged, so callers cannot tell whether the file was removed.
	 */
	public void deleteDatabase() {
		final boolean isDeleted = MainApplication.getInstance().deleteDatabase(DATABASE_NAME);
        GeneralUtil.log(GeneralUtil.class, "GENERALUTIL", "Delete database..." + isDeleted);
	}

    /**
     * These names feed SQL_CREATE_TABLE_AGGREGATE_PHYSICAL_HISTORY. TABLE_NAME matches the literal
     * table name written in that string.
     */
    public static interface AGGREGATE_PHYSICAL_HISTORY_TABLE_COLUMNS {
        public static final String WEIGHT_ID = "WeightID";
        public static final String WEIGHT = "Weight";
        public static final String WEIGHT_UNIT = "WeightUnit";
        public static final String DISPLAY_UNIT = "DisplayUnit";
        public static final String TIME_UNIT = "TimeUnit";
        public static final String TIME_ZONE = "TimeZone";
        public static final String DATE = "Date";
        public static final String SYNCED = "Synced";
        public static final String TABLE_NAME = "AggPhysicalHistory";
    }

    /**
     * These values are the real column names. UPDATED_AT maps to updateAt, and SQL must use that
     * spelling.
     */
    public interface IXSANEX_RESOURCE_COLUMNS {
        String TABLE_NAME = "IxsanexResource";
        String IXSANEX_RESOURCE_ID = "ixsanexResourceID";
        String MAIN_CATEGORY = "mainCategory";
        String SUB_CATEGORY = "subCategory";
        String RES_ID = "resID";
        String LOCALE = "locale";
        String VALUE = "value";
        String MIME_CONTENT = "mimeContent";
        String IS_DELETED = "isDeleted";
        String CREATED_AT = "createdAt";
        String UPDATED_AT = "updateAt";
    }
    /**
     * The FilteredHR create string declares UNIQUE(WorkoutID) ON CONFLICT REPLACE, so saving
     * filtered data for a workout that already has a row deletes that row and inserts the new one
     * with a new FilterHRID.
     */
    public static interface FilteredHRColumns {
        public static final String TABLE_NAME = "FilteredHR";
        public static final String COLUMN_NAME_FILTER_HR_ID = "FilterHRID";
        public static final String COLUMN_NAME_WORK_OUT_ID = "WorkoutID";
        public static final String COLUMN_NAME_HEART_RATE = "HeartRate";
        public static final String COLUMN_NAME_RELAX_DURATION = "RelaxDuration";
        public static final String COLUMN_NAME_WARM_UP_DURATION = "WarmUpDuration";
        public static final String COLUMN_NAME_FAT_BURN_DURATION = "FatBurnDuration";
        public static final String COLUMN_NAME_CARDIO_DURATION = "CardioDuration";
        public static final String COLUMN_NAME_INTENSE_DURATION = "IntenseDuration";
        public static final String COLUMN_NAME_MAX_DURATION = "MaxDuration";
        public static final String COLUMN_NAME_MAX_HR = "MaxHeartRate";
        public static final String COLUMN_NAME_USER_MAX_HR = "userMaxHR";
        public static final String COLUMN_NAME_PRODUCT_CODE = "productCode";
        public static final String SYNCED = "Synced";
    }
}
