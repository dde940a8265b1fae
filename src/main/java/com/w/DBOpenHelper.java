/*
 * Opens wall.db with the parent's table creation, using an AD table laid out for app-wall apps.
 * Its own static instance keeps it apart from the bd.db singleton.
 */
package com.w;

import android.content.Context;

/**
 * 应用墙库：AD(应用)和ADSSTATE(待上报的状态)
 */
public class DBOpenHelper extends com.bd.b.DBOpenHelper {
	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, "wall.db", "CREATE TABLE AD(_ID INTEGER PRIMARY KEY AUTOINCREMENT, GID TEXT, NAME TEXT, "
				+ "SIZE TEXT, PRICE TEXT, ICON TEXT, URL TEXT, CONTENT TEXT, PNAME TEXT, POINTS TEXT, INSTALLED TEXT)");
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;
	}
}
