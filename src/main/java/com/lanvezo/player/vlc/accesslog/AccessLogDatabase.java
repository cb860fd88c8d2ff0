/*
 * Persists AccessLog records in one SQLite table through a lazily created singleton whose
 * DatabaseHelper owns the connection. A row is keyed by video code plus start collect time stored
 * as text. addLog replaces a matching row by delete then insert, updateLog falls back to addLog
 * when no row matches, and queryLogList rebuilds AccessLog objects in _ID order. Public methods
 * synchronize on the instance, so these check-then-write sequences do not interleave between
 * threads sharing it.
 */
package com.lanvezo.player.vlc.accesslog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccessLogDatabase {
	private static final String TAG = "AccessLogDatabase";
	
	private static AccessLogDatabase sDatabase = null;
	
	/**
	 * Returns the shared instance; only the first caller's context reaches the helper, and later
	 * contexts are ignored.
	 */
	public static AccessLogDatabase getDatabase(Context context){
		if(sDatabase == null){
			sDatabase = new AccessLogDatabase(context);
		}
		return sDatabase;
	}

	private AccessLogDatabase(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Logs with an empty or null video code are never written and false is returned; otherwise a
	 * row with the same video code and start time is removed first, so re-adding a log leaves a
	 * single row for that pair.
	 */
	public synchronized boolean addLog(AccessLog mLog){
		boolean ret = false;
		if(!TextUtils.isEmpty(mLog.getVideoCode())){
			if(isExists(mLog)){	
				deleteLog(mLog);
			}
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues values = createContentValues(mLog);
			// The insert result is not inspected, so true means only that an insert was attempted.
			db.insert(AccessLogContract.Logs.TABLE_NAME, null, values);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * When no row matches, this delegates to addLog; the monitor is re-entrant, so the nested
	 * synchronized call does not block.
	 */
	public synchronized boolean updateLog(AccessLog mLog){
		boolean ret = false;
		if(!TextUtils.isEmpty(mLog.getVideoCode())){
			if(!isExists(mLog)){
				ret = addLog(mLog);
			}else{
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				ContentValues values = createContentValues(mLog);
				db.update(AccessLogContract.Logs.TABLE_NAME, values, AccessLogContract.Logs.COLUMN_VIDEO_CODE + "=? and " + AccessLogContract.Logs.COLUMN_START_COLLECT_TIME + "=?", 
						new String[]{mLog.getVideoCode(), String.valueOf(mLog.getStartCollectTime())});
				ret = true;
			}
		}
		return ret;
	}
	
	public synchronized boolean deleteLog(AccessLog mLog){
		if(mLog == null){
			return false;
		}else{
			return deleteLog(mLog.getVideoCode(),String.valueOf(mLog.getStartCollectTime()));
		}
	}
	/**
	 * Returns true whether or not a row matched; startCollectTime must be the decimal text written
	 * on insert, e.g. 12345 as "12345".
	 */
	public synchronized boolean deleteLog(String videoCode, String startCollectTime){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(AccessLogContract.Logs.TABLE_NAME, AccessLogContract.Logs.COLUMN_VIDEO_CODE + "=? and " + AccessLogContract.Logs.COLUMN_START_COLLECT_TIME + "=?", 
		new String[]{videoCode, startCollectTime});
		return true;
	}
	
	public synchronized boolean deleteAllLogs(){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(AccessLogContract.Logs.TABLE_NAME, null, null);
		return true;
	}
	
	/**
	 * Empty video codes report false without querying, matching addLog and updateLog, which skip
	 * such logs; moveToFirst is true when at least one row matches.
	 */
	private synchronized boolean isExists(AccessLog mLog){
		boolean ret = false;
		if(!TextUtils.isEmpty(mLog.getVideoCode())){
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor cursor = db.query(
					AccessLogContract.Logs.TABLE_NAME,
					null,
					AccessLogContract.Logs.COLUMN_VIDEO_CODE + "=? and " + AccessLogContract.Logs.COLUMN_START_COLLECT_TIME + "=?",
					new String[]{mLog.getVideoCode(), String.valueOf(mLog.getStartCollectTime())}, 
					null,
					null,
					null
			);
			try {
				ret = cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns every stored log, lowest _ID first; an empty table yields an empty list.
	 */
	public synchronized List<AccessLog> queryLogList(){
		return queryLogList(null,null,false);
	}
	
	/**
	 * Reached only through the synchronized overload. Column indexes are resolved once, before the
	 * loop, and reused for each row.
	 */
	private List<AccessLog> queryLogList(String selection, String[] selectionArgs, boolean isDesc){
		List<AccessLog> mLogList = new ArrayList<AccessLog>();
		String sortOrder = AccessLogContract.Logs._ID + (isDesc ? " DESC" : " ASC");
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				AccessLogContract.Logs.TABLE_NAME,
				null,
				selection,
				selectionArgs, 
				null,
				null,
				sortOrder
		);
		

		int colIndexVideoCode = cursor.getColumnIndexOrThrow(AccessLogContract.Logs.COLUMN_VIDEO_CODE);
		int colIndexStartCollectTime = cursor.getColumnIndexOrThrow(AccessLogContract.Logs.COLUMN_START_COLLECT_TIME);
		int colIndexGlobalInfo = cursor.getColumnIndexOrThrow(AccessLogContract.Logs.COLUMN_GLOBAL_INFO);
		int colIndexSegmentsInfo = cursor.getColumnIndexOrThrow(AccessLogContract.Logs.COLUMN_SEGMENTS_INFO);
		try {
			while(cursor.moveToNext()){
				AccessLog mLog = new AccessLog();
				mLog.setVideoCode(cursor.getString(colIndexVideoCode));
				// Only the header text is restored; no GlobalInfo is rebuilt, so getGlobalInfo
				// returns null on loaded logs.
				mLog.setStrGlobalInfo(cursor.getString(colIndexGlobalInfo));
				mLog.setSegmentsInfo(cursor.getString(colIndexSegmentsInfo));
				
				// A start time that cannot be parsed, such as a null column or non-numeric text,
				// becomes 0 and the row is still returned.
				long startCollectTimetmp = 0;
				try {
					startCollectTimetmp = Long.valueOf(cursor.getString(colIndexStartCollectTime));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				mLog.setStartCollectTime(startCollectTimetmp);
				mLogList.add(mLog);
				
				Log.i(TAG, mLog.toString());
			}
		} finally {
			cursor.close();
		}
		
		return mLogList;
	}

	private DatabaseHelper mDbHelper = null;

	/**
	 * The start time is stored as decimal text so the TEXT column compares equal to the String
	 * selection arguments used by the delete, update and existence queries.
	 */
	private ContentValues createContentValues(AccessLog mLog) {
		ContentValues values = new ContentValues();
		values.put(AccessLogContract.Logs.COLUMN_VIDEO_CODE, mLog.getVideoCode());
		values.put(AccessLogContract.Logs.COLUMN_START_COLLECT_TIME, String.valueOf(mLog.getStartCollectTime()));
		values.put(AccessLogContract.Logs.COLUMN_GLOBAL_INFO, mLog.getStrGlobalInfo());
		values.put(AccessLogContract.Logs.COLUMN_SEGMENTS_INFO, mLog.getSegmentsInfo());
		return values;
	}

	private static class AccessLogContract {
		/**
		 * _ID comes from BaseColumns and serves as the integer primary key and the sort column.
		 */
		public static abstract class Logs implements BaseColumns {
			public static final String TABLE_NAME = "logs";
			
			public static final String COLUMN_VIDEO_CODE = "video_code";
			public static final String COLUMN_START_COLLECT_TIME = "start_collect_time";
			public static final String COLUMN_GLOBAL_INFO = "global_info";
			public static final String COLUMN_SEGMENTS_INFO = "segments_info";

		}
	}

	/**
	 * onUpgrade drops and recreates the table, so raising DATABASE_VERSION discards every stored
	 * log.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "AccessLog.db";
		public static final int DATABASE_VERSION = 1;

		private static final String SQL_CREATE_LOGS = "CREATE TABLE "
				+ AccessLogContract.Logs.TABLE_NAME + " (" 
				+ AccessLogContract.Logs._ID + " INTEGER PRIMARY KEY,"
				+ AccessLogContract.Logs.COLUMN_VIDEO_CODE + " TEXT,"
				+ AccessLogContract.Logs.COLUMN_START_COLLECT_TIME + " TEXT,"
				+ AccessLogContract.Logs.COLUMN_GLOBAL_INFO + " TEXT,"
				+ AccessLogContract.Logs.COLUMN_SEGMENTS_INFO + " TEXT"
				+ " )";

		private static final String SQL_DELETE_LOGS = "DROP TABLE IF EXISTS "
				+ AccessLogContract.Logs.TABLE_NAME;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_LOGS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DELETE_LOGS);
			onCreate(db);
		}
	}

}
