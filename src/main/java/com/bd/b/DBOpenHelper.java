/*
 * Opens bd.db and creates its tables on first use: an AD table whose schema is supplied by the
 * caller, and an ADSSTATE table of pending actions. The protected constructor lets a subclass
 * reuse the same creation code with its own file name and AD schema.
 */
package com.bd.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送广告库：AD(广告)和ADSSTATE(待上报的状态)；应用墙的库与它只差AD表
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static DBOpenHelper instance;
	private final String createAd;

	protected DBOpenHelper(Context context, String name, String createAd) {
		super(context, name, null, 1);
		// Kept so onCreate runs whichever AD schema this instance was built with.
		this.createAd = createAd;
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context, "bd.db", "CREATE TABLE AD(_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "GID TEXT, WEB TEXT, IMG TEXT, STATE INTEGER, TYPE TEXT, NAME TEXT, ICON TEXT)");
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createAd);
		// STATUS starts at 0 for each new pending action row.
		db.execSQL("CREATE TABLE ADSSTATE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, GID TEXT, ACTION TEXT, "
				+ "STATUS INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
