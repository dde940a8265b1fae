/*
 * Creates and upgrades the SQLite file rp.db, which holds one table, ACCOUNT. The table has an
 * autoincrement id, five float earnings columns defaulting to 0, a text date column and an integer
 * status defaulting to 0. A static getInstance hands out one shared helper, made on the first
 * call. closeDatabase closes it but keeps the reference. Errors during create and upgrade are
 * logged, not thrown.
 */
package com.belvalix.packet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper { 
	public static final String TAG = "TelevisionDatabase";// 设置日志输出时所用的标签
	private static final String ID = "id";// 设置表中id列的字段名称,该id是一个经过默认自动增长的字段
	//红包收益表
	private static final String TABLE_NAME = "ACCOUNT";       // 设置表的名称
	//收益细化
	private static final String COLUMN_E_TODAY = "a";
	private static final String COLUMN_E_AD = "b";
	private static final String COLUMN_E_HB = "c";
	private static final String COLUMN_E_SHARE = "d";
	private static final String COLUMN_E_SAVE = "e";
	//状态和日期标记
	private static final String COLUMN_DATE = "f";
	private static final String COLUMN_STATUS = "g";
	private static final String DATABASE_NAME = "rp.db"; 	// 设置数据库名称
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops ACCOUNT and every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 1; 			// 设置数据库版本号
	private static DBOpenHelper data = null; 				// 单例对象
	
	//构造方法，创建数据库
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 获取单例
	public static DBOpenHelper getInstance(Context context) {  
		if (data == null) {
			// The helper is built with the first caller's context. Later calls with other contexts
			// get this same object.
			data = new DBOpenHelper(context);
		}
		return data;
	}
	
	// 关闭数据库
	public static void closeDatabase() { 
		if (data != null) {
			// Only open handles are closed. data stays set, so a later getInstance returns this
			// helper, which opens the file again when next asked for a database.
			data.close();
		}
	}

	@Override  // 当数据库第一次被创建时调用的方法
	public void onCreate(SQLiteDatabase db) { 
		// DDL SQL 脚本 创建数据表
		final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" 
				+ ID + " INTEGER primary key autoincrement, " + COLUMN_E_TODAY + " float DEFAULT 0, " 
				+ COLUMN_E_AD + " float DEFAULT 0, " + COLUMN_E_HB + " float DEFAULT 0, " 
				+ COLUMN_E_SHARE + " float DEFAULT 0, " + COLUMN_E_SAVE + " float DEFAULT 0, " 
				+ COLUMN_DATE + " text, " + COLUMN_STATUS + " INTEGER DEFAULT 0); ";
		try {
			// A failure is only logged, so callers still receive a database even if the table was
			// not created.
			db.execSQL(CREATE_TABLE_SQL); // 执行创建表的语句
		} catch (SQLiteException e) {
			// 输出异常信息到日志
			Log.e(TAG, e.getMessage());
		}
	}

	@Override  // 当数据库版本更新时调用的方法
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// 删除数据库表格
		final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		try {
			db.execSQL(DROP_TABLE_SQL);
			// The table is rebuilt with the onCreate schema after the drop. All earnings rows are
			// lost on any version change.
			onCreate(db);
		} catch (SQLiteException e) {
			// 输出异常信息到日志
			Log.e(TAG, e.getMessage());
		}
	}
}
