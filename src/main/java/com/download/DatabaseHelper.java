/*
 * Creates and rebuilds the SQLite schema for downloads. download_info keeps one row per download
 * with its url, local path and name, thread count, total size, retry count and status. thread_info
 * keeps each thread's byte range and completed bytes per url. Upgrades drop and recreate both
 * tables, so saved rows do not survive.
 */
package com.download;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 3;
	final DownloadDatabase manager;

	public DatabaseHelper(DownloadDatabase manager, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.manager = manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS download_info (");
		sql.append("_id INTEGER PRIMARY KEY,");
		sql.append("key TEXT,");
		sql.append("url TEXT,");
		sql.append("localPath TEXT,");
		sql.append("localFileName TEXT,");
		sql.append("threadCount INTEGER,");
		sql.append("total_size TEXT,");
		sql.append("retryCount INTEGER,");
		sql.append("status INTEGER);");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS thread_info (");
		sql.append("_id INTEGER PRIMARY KEY,");
		sql.append("thread_id INTEGER,");
		sql.append("url TEXT,");
		sql.append("start_pos INTEGER,");
		sql.append("end_pos INTEGER,");
		sql.append("compelete_size INTEGER);");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: upgrading from 1 rebuilds the tables here and sets oldVersion to 2, and the
		// check below then rebuilds them again, since 2 differs from VERSION 3.
		if (oldVersion < 2) {
			db.beginTransaction();
			try {
				db.execSQL("DROP TABLE IF EXISTS download_info");
				db.execSQL("DROP TABLE IF EXISTS thread_info");
				onCreate(db);
				db.setTransactionSuccessful();
				oldVersion = 2;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// If an SQLException skipped setTransactionSuccessful, this rolls back and the old
				// tables stay.
				db.endTransaction();
			}
		}

		if (oldVersion != VERSION) {
			db.beginTransaction();
			try {
				db.execSQL("DROP TABLE IF EXISTS download_info");
				db.execSQL("DROP TABLE IF EXISTS thread_info");
				onCreate(db);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
}
