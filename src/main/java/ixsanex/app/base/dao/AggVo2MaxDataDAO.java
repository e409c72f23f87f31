/*
 * Stores and reads VO2 max aggregates in the AggVo2MaxData SQLite table, where records are looked
 * up by their TimeUnit ordinal and a yyyy-MM-dd Date string. Every read goes through doSelectDB,
 * which maps each cursor row with cursorToAggVo2MaxData. Writes build ContentValues and pass them
 * to BaseDAO's insert, insert-or-replace and update helpers. processAggVo2Max is the main entry
 * point: it upserts incoming records, then rebuilds monthly rows from each month's highest daily
 * value through getAllMonthlyData and processAggVo2MaxMonthly. The Synced column tracks rows still
 * to be sent on, and every public method is synchronized on the DAO instance.
 */
package ixsanex.app.base.dao;

import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggVo2MaxData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AggVo2MaxDataDAO extends BaseDAO {
	
	/**
	 * Writes each record with doInsertDB after forcing its Synced flag to the isSynced argument.
	 * If a row with the same TimeUnit and Date already exists, its AggVo2MaxID is copied into the
	 * values so the write carries that row's ID. A null fitness level is stored as ordinal 0,
	 * which reads back as the first FitnessLevel constant. The records in the list are mutated in
	 * place, and the list itself must not be null.
	 */
	public synchronized void insertMultipleAggVo2MaxData(List<AggVo2MaxData> aggVo2MaxDataList, boolean isSynced) {
		for (AggVo2MaxData aggVo2MaxData : aggVo2MaxDataList) {
			aggVo2MaxData.setSynched(isSynced ? 1 : 0);

			ContentValues values = new ContentValues();

			AggVo2MaxData temp = getAggVo2MaxDataByDate(aggVo2MaxData.getTimeUnit(), aggVo2MaxData.getDate());
			if (temp != null) {
				values.put("AggVo2MaxID", temp.getLocalID());
			}
			
			Logger.info(AggVo2MaxDataDAO.class, "AggVo2max Date inserted: " + aggVo2MaxData.getDate() + ", " + aggVo2MaxData.getVo2max() + ", " + aggVo2MaxData.getTimeUnit());
			
			values.put("Date", aggVo2MaxData.getDate());
			values.put("TimeUnit", aggVo2MaxData.getTimeUnit().ordinal());
			values.put("TimeZone", aggVo2MaxData.getTimeZone());
			values.put("Vo2Max", aggVo2MaxData.getVo2max());
			values.put("FitnessAge", aggVo2MaxData.getFitnessAge());
			values.put("FitnessLevel", aggVo2MaxData.getFitnessLevel() == null ? 0 : aggVo2MaxData.getFitnessLevel().ordinal());
			values.put("Synced", aggVo2MaxData.getSynched());

			doInsertDB("AggVo2MaxData", values);
		}
	}

	/**
	 * Matches TimeUnit ordinal and Date string exactly and returns the first matching row, or null
	 * when nothing matches or the database could not be opened.
	 */
	public synchronized AggVo2MaxData getAggVo2MaxDataByDate(TimeUnit timeUnit, String date) {
		String query = "SELECT * FROM AggVo2MaxData Where TimeUnit = ? AND Date = ? ";
		String [] whereArgs = new String [] {String.valueOf(timeUnit.ordinal()), date};

		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, whereArgs);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList.get(0);
		}

		return null;
	}

	public synchronized AggVo2MaxData getCurrentAggVo2MaxDataByDate(TimeUnit timeUnit, String date) {
		// Dates are compared as text, which gives date order only because they are zero-padded
		// yyyy-MM-dd; descending order with LIMIT 1 yields the newest row on or before the given
		// date.
		String query = "SELECT * FROM AggVo2MaxData Where TimeUnit = ? AND Date <= ? ORDER BY Date DESC LIMIT 1";
		String [] whereArgs = new String [] {String.valueOf(timeUnit.ordinal()), date};

		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, whereArgs);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList.get(0);
		}

		return null;
	}

	/**
	 * BETWEEN includes both ends. An empty result becomes null rather than an empty list, so
	 * callers must check for null.
	 */
	public synchronized List<AggVo2MaxData> getAggVo2MaxDataByDateRange(TimeUnit timeUnit, String beginDate, String endDate) {
		String query = "SELECT * FROM AggVo2MaxData Where TimeUnit = ? AND Date BETWEEN ? AND ? ORDER BY Date ASC";
		String [] whereArgs = new String [] {String.valueOf(timeUnit.ordinal()), beginDate, endDate};

		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, whereArgs);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList;
		}

		return null;
	}

	/**
	 * The query sets no ORDER BY, so the row returned is whichever earlier-dated row SQLite yields
	 * first, not necessarily the closest one.
	 */
	public synchronized AggVo2MaxData getAggVo2MaxDataLtDate(TimeUnit timeUnit, String date) {
		String query = "SELECT * FROM AggVo2MaxData Where TimeUnit = ? AND Date < ?";
		String [] whereArgs = new String [] {String.valueOf(timeUnit.ordinal()), date};

		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, whereArgs);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList.get(0);
		}

		return null;
	}

	/**
	 * Mirrors getAggVo2MaxDataLtDate for later dates, again with no order set on the query.
	 */
	public synchronized AggVo2MaxData getAggVo2MaxDataGtDate(TimeUnit timeUnit, String date) {

		String query = "SELECT * FROM AggVo2MaxData Where TimeUnit = ? AND Date > ?";
		String [] whereArgs = new String [] {String.valueOf(timeUnit.ordinal()), date};

		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, whereArgs);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList.get(0);
		}

		return null;

	}

	public synchronized AggVo2MaxData getLatestAggVo2MaxData(TimeUnit timeUnit) {
		// Sorting by Date descending puts the most recent row of that TimeUnit first; the whole
		// set is read and every row after the first is discarded.
		String query = "SELECT * FROM AggVo2MaxData Where TimeUnit = ? ORDER BY Date DESC";
		String[] whereArgs = new String[]{String.valueOf(timeUnit.ordinal())};

		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, whereArgs);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList.get(0);
		}

		return null;
	}

	public synchronized List<AggVo2MaxData> getSyncAggVo2MaxData() {
		// The writers store Synced as 1 or 0, so '0' selects rows written with isSynced false. If
		// there are none, the method returns null.
		String query = "SELECT * FROM AggVo2MaxData Where Synced = '0'";
		List<AggVo2MaxData> aggVo2MaxDataList = doSelectDB(query, null);

		if (aggVo2MaxDataList != null && aggVo2MaxDataList.size() > 0) {
			return aggVo2MaxDataList;
		}

		return null;
	}

	/**
	 * Upserts raw records, then refreshes the monthly rows for the months they span. The list is
	 * expected newest first: the first element supplies the end month and the last element
	 * supplies the start month. A null or empty list returns before anything is written.
	 */
	public synchronized  void processAggVo2Max(List<AggVo2MaxData> aggVo2MaxDataList) {
		if (aggVo2MaxDataList == null || aggVo2MaxDataList.size() <= 0) {
			return;
		}
		
		List<AggVo2MaxData> updateAggVo2MaxDataList = new ArrayList<AggVo2MaxData>();
		List<AggVo2MaxData> insertAggVo2MaxDataList = new ArrayList<AggVo2MaxData>();

		for (AggVo2MaxData aggVo2MaxData : aggVo2MaxDataList) {
			// An existing (TimeUnit, Date) row lends its local ID, so the record goes to
			// replaceMultipleAggVo2MaxData instead of becoming a second row.
			AggVo2MaxData temp = getAggVo2MaxDataByDate(aggVo2MaxData.getTimeUnit(), aggVo2MaxData.getDate());
			aggVo2MaxData.setSynched(0);
			if (temp != null) {
				Logger.info(AggVo2MaxDataDAO.class, "AggVo2MaxData temp: " + temp.getLocalID());
				aggVo2MaxData.setLocalID(temp.getLocalID());
				updateAggVo2MaxDataList.add(aggVo2MaxData);
			} else {
				insertAggVo2MaxDataList.add(aggVo2MaxData);
			}
		}
		
		if (insertAggVo2MaxDataList.size() > 0) {
			insertMultipleAggVo2MaxData(insertAggVo2MaxDataList, false);
		}
		
		if (updateAggVo2MaxDataList.size() > 0) {
			replaceMultipleAggVo2MaxData(updateAggVo2MaxDataList, false);
		}

		//For raw data check if UPDATE monthly data with max vo2max data
		
		//1) Determine the monthly data beginning and ending
		
		Calendar startCalendar = Calendar.getInstance();
		// The start month comes from the last element; formatting it below with the pattern
		// yyyy-MM-01 pins its day to the first.
		startCalendar.setTime(GeneralUtil.getParsedDate(aggVo2MaxDataList.get(aggVo2MaxDataList.size() - 1).getDate(), "yyyy-MM-dd"));

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(GeneralUtil.getParsedDate(aggVo2MaxDataList.get(0).getDate(), "yyyy-MM-dd"));
		// Moves the end to the month's final day, so a first element in a 30-day month gives day
		// 30 and one in a leap-year February gives day 29. The monthly query then covers whole
		// months.
		endCalendar.set(Calendar.DATE, endCalendar.getActualMaximum(Calendar.DATE));
		
		String startDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startCalendar.getTimeInMillis()), "yyyy-MM-01");
		String endDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endCalendar.getTimeInMillis()), "yyyy-MM-dd");

		GeneralUtil.log(AggVo2MaxDataDAO.class, "DBQUERY", "Query date: " + startDate + ", " + endDate);
		
		//2) Get monthly  list of aggVo2MaxData and update AggVo2MaxData
		String timezone = IxsanexCache.getInstance().getIxsanexUser().getTimeZone();

		// Runs after the upserts above so that the newly written daily values are included in each
		// monthly maximum.
		List<AggVo2MaxData> monthlyData = getAllMonthlyData(timezone, startDate, endDate);
		
		processAggVo2MaxMonthly(monthlyData, false);
		
	}

	/**
	 * Upserts pre-built monthly rows the same way processAggVo2Max upserts raw ones, splitting
	 * them by whether a row with the same TimeUnit and Date already exists. A null or empty list,
	 * which getAllMonthlyData returns when the database is unavailable, writes nothing.
	 */
	public synchronized  void processAggVo2MaxMonthly(List<AggVo2MaxData> aggVo2MaxDataList, Boolean synched) {
		if (aggVo2MaxDataList == null || aggVo2MaxDataList.size() <= 0) {
			return;
		}

		List<AggVo2MaxData> updateAggVo2MaxDataList = new ArrayList<>();
		List<AggVo2MaxData> insertAggVo2MaxDataList = new ArrayList<>();
		
		for (AggVo2MaxData aggVo2MaxData : aggVo2MaxDataList) {
			AggVo2MaxData temp = getAggVo2MaxDataByDate(aggVo2MaxData.getTimeUnit(), aggVo2MaxData.getDate());
			
			aggVo2MaxData.setSynched(synched ? 1 : 0);
			
			if (temp != null) {
				Logger.info(AggVo2MaxDataDAO.class, "AggVo2MaxData temp: " + temp.getLocalID());
				aggVo2MaxData.setLocalID(temp.getLocalID());
				updateAggVo2MaxDataList.add(aggVo2MaxData);
			} else {
				insertAggVo2MaxDataList.add(aggVo2MaxData);
			}
		}

		if (insertAggVo2MaxDataList.size() > 0) {
			insertMultipleAggVo2MaxData(insertAggVo2MaxDataList, false);
		}
		
		if (updateAggVo2MaxDataList.size() > 0) {
			replaceMultipleAggVo2MaxData(updateAggVo2MaxDataList, false);
		}
	}

	/**
	 * Builds one Month record per calendar month from rows whose TimeUnit ordinal is 0 within the
	 * inclusive date range. SQLite's start of month modifier gives every row in a month the same
	 * key, that month's first day, and Vo2Max is the month's maximum. Because MAX() is the only
	 * aggregate, SQLite takes FitnessAge and FitnessLevel from the row holding that maximum.
	 * Returns null if no connection opens; after an exception it returns the records read so far.
	 */
	public synchronized  List<AggVo2MaxData> getAllMonthlyData(String timezone, String startDate, String endDate) {
		List<AggVo2MaxData> list = new ArrayList<AggVo2MaxData>();

		SQLiteDatabase db = null;

		// Highest daily Vo2Max per month, keyed by the first day of that month
		String query = "SELECT " +
				"DATE(Date, 'start of month') AS theDate, " +
				"MAX(Vo2Max) AS MaxVo2Max, " +
				"FitnessAge, " +
				"FitnessLevel " +
				"FROM AggVo2MaxData " +
				"WHERE TimeUnit = 0 " +
				"AND Date BETWEEN ? AND ? " +
				"GROUP BY theDate " +
				"ORDER BY Date ASC";
		
		String [] whereArgs = new String [] {startDate, endDate};

		try {
			db = openConnection();

			if (db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery(query, whereArgs);

				int  cursorCount = cursor.getCount();

				Logger.info(AggVo2MaxDataDAO.class, "Get all monthly data..." + cursorCount);
				
				cursor.moveToFirst();
				AggVo2MaxData aggVo2MaxData;
				
				while (!cursor.isAfterLast()) {
					aggVo2MaxData = new AggVo2MaxData();
					// Columns 0 to 2 are read by position, so they must stay in the same order as
					// in the SELECT.
					aggVo2MaxData.setDate(cursor.getString(0));
					aggVo2MaxData.setVo2max(cursor.getFloat(1));
					aggVo2MaxData.setFitnessAge(cursor.getInt(2));
					aggVo2MaxData.setFitnessLevel(FitnessLevel.values()[cursor.getInt(cursor.getColumnIndex("FitnessLevel"))]);
					// Each result is stamped as an unsynced Month row in the cached user's time
					// zone, ready for processAggVo2MaxMonthly.
					aggVo2MaxData.setTimeUnit(TimeUnit.Month);
					aggVo2MaxData.setTimeZone(timezone);
					aggVo2MaxData.setSynched(0);
					
					list.add(aggVo2MaxData);

					cursor.moveToNext();
				}
				
				cursor.close();
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.error(AggVo2MaxDataDAO.class, "getAllMonthlyData Exception: " + e.getMessage());
		} finally {
			closeConnection(db);
		}

		return list;
	}

	/**
	 * Runs any query against the table and maps each row through cursorToAggVo2MaxData. Returns
	 * null when the connection cannot be opened, an empty list when there are no rows, and the
	 * rows read so far after an SQLException; the finally block closes the connection in every
	 * case.
	 */
	public synchronized List<AggVo2MaxData> doSelectDB(String query, String[] args) {
		List<AggVo2MaxData> list = new ArrayList<AggVo2MaxData>();

		SQLiteDatabase db = null;

		try {
			db = openConnection();

			if (db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery(query, args);

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					AggVo2MaxData aggVo2MaxData = cursorToAggVo2MaxData(cursor);
					// Clears the Synced value just read, so records returned by the getters carry
					// a null flag until a writer sets it again.
					aggVo2MaxData.setSynched(null);

					list.add(aggVo2MaxData);

					cursor.moveToNext();
				}

				cursor.close();
			} else {
				return null;
			}
		} catch (SQLException e) {
			Logger.error(AggVo2MaxDataDAO.class, "Exception: " + e.getMessage());
		} finally {
			closeConnection(db);
		}

		return list;
	}

	/**
	 * Uses the same column mapping as insertMultipleAggVo2MaxData but writes through
	 * doInsertORReplaceDB. The AggVo2MaxID looked up here makes the replacement carry the existing
	 * row's ID.
	 */
	public synchronized void replaceMultipleAggVo2MaxData(List<AggVo2MaxData> aggVo2MaxDataList, boolean isSynced) {
		for (AggVo2MaxData aggVo2MaxData : aggVo2MaxDataList) {
			aggVo2MaxData.setSynched(isSynced ? 1 : 0);

			ContentValues values = new ContentValues();

			AggVo2MaxData temp = getAggVo2MaxDataByDate(aggVo2MaxData.getTimeUnit(), aggVo2MaxData.getDate());
			if (temp != null) {
				values.put("AggVo2MaxID", temp.getLocalID());
			}

			Logger.info(AggVo2MaxDataDAO.class, "AggVo2max Date inserted: " + aggVo2MaxData.getDate() + ", " + aggVo2MaxData.getVo2max() + ", " + aggVo2MaxData.getTimeUnit());
			
			values.put("Date", aggVo2MaxData.getDate());
			values.put("TimeUnit", aggVo2MaxData.getTimeUnit().ordinal());
			values.put("TimeZone", aggVo2MaxData.getTimeZone());
			values.put("Vo2Max", aggVo2MaxData.getVo2max());
			values.put("FitnessAge", aggVo2MaxData.getFitnessAge());
			values.put("FitnessLevel", aggVo2MaxData.getFitnessLevel() == null ? 0 : aggVo2MaxData.getFitnessLevel().ordinal());
			values.put("Synced", aggVo2MaxData.getSynched());

			doInsertORReplaceDB("AggVo2MaxData", values);
		}
	}
	
	/**
	 * Flips every Synced 0 row to 1 in a single update, so getSyncAggVo2MaxData returns null until
	 * new unsynced rows are written.
	 */
	public synchronized int updateAllAggVo2MaxDataToSynced() {
		ContentValues values = new ContentValues();
		values.put("Synced", 1);

		int id = doUpdateDB("AggVo2MaxData",
				values,
				"Synced = ?",
				new String[] {"0"});

		return id;
	}

	/**
	 * TimeUnit and FitnessLevel are stored as enum ordinals and turned back by index, so
	 * reordering either enum changes the meaning of stored rows, and an out-of-range value throws.
	 */
	private AggVo2MaxData cursorToAggVo2MaxData(Cursor cursor) {
		AggVo2MaxData aggVo2MaxData = new AggVo2MaxData();
		aggVo2MaxData.setLocalID(cursor.getString(cursor.getColumnIndex("AggVo2MaxID")));
		aggVo2MaxData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
		aggVo2MaxData.setVo2max(cursor.getFloat(cursor.getColumnIndex("Vo2Max")));
		aggVo2MaxData.setFitnessAge(cursor.getInt(cursor.getColumnIndex("FitnessAge")));
		aggVo2MaxData.setFitnessLevel(FitnessLevel.values()[cursor.getInt(cursor.getColumnIndex("FitnessLevel"))]);
		aggVo2MaxData.setTimeUnit(TimeUnit.values()[cursor.getInt(cursor.getColumnIndex("TimeUnit"))]);
		aggVo2MaxData.setTimeZone(cursor.getString(cursor.getColumnIndex("TimeZone")));
		aggVo2MaxData.setSynched(cursor.getInt(cursor.getColumnIndex("Synced")));

		return aggVo2MaxData;
	}
}
