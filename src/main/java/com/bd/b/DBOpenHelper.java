package com.bd.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送广告库：AD(广告)和ADSSTATE(待上报的状态)
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, "bd.db", null, 1);
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE AD(_ID INTEGER PRIMARY KEY AUTOINCREMENT, GID TEXT, WEB TEXT, IMG TEXT, "
				+ "STATE INTEGER, TYPE TEXT, NAME TEXT, ICON TEXT)");
		db.execSQL("CREATE TABLE ADSSTATE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, GID TEXT, ACTION TEXT, "
				+ "STATUS INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
