/*
 * Wraps one shared SQLite handle for the AD table of offered apps and the ADSSTATE table of queued
 * ad events, and turns their rows into Ad and State objects. Every public method first calls
 * checkDB, which reopens the handle through initDB up to three times, so callers can keep using
 * the service after close. Reads copy each cursor row field by field and close the cursor in
 * finally. Errors are printed and turned into null, false or a silent return rather than thrown.
 * ADSSTATE rows at STATUS 0 are listed by getAdALLState and moved to 1 by updateAdshowState.
 */
package com.w;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DBService {
	
	/**
	 * Created on the first getInstance call; the Context passed on any later call is ignored.
	 */
	private static DBService dbService;

	private Context mContext;
	private SQLiteDatabase db;
	private DBOpenHelper openHelper;
	
	private DBService(Context context) {
		if (context != null) {
			// The application context is kept so that holding it does not pin a shorter-lived
			// Activity, and checkDB reopens the database with it.
			mContext = context.getApplicationContext();
			try {
				// A failed open is swallowed here; checkDB retries it before each operation.
				initDB(mContext);
			} catch (Exception e) {
			}
		}
	}

	public static DBService getInstance(Context context) {
		if (dbService == null) {
			dbService = new DBService(context);
		}
		return dbService;
	}

	/**
	 * Fetches the shared DBOpenHelper lazily, then takes a fresh handle from getReadableDatabase
	 * when none exists or when no other thread holds the database lock; otherwise the current
	 * handle stays. On SQLiteOpenHelper that call normally hands back a writable database, and the
	 * insert, update and delete methods here write through it.
	 */
	private SQLiteDatabase initDB(Context context) {
		if (openHelper == null) {
			openHelper = DBOpenHelper.getInstance(context);
		}

		if (db == null) {
			db = openHelper.getReadableDatabase();
		} else if (!openHelper.getReadableDatabase().isDbLockedByOtherThreads()) {
			db = openHelper.getReadableDatabase();
		}

		return db;
	}

	/**
	 * Closes the helper first, then the handle, and nulls both so the next checkDB goes back
	 * through DBOpenHelper.getInstance and reopens.
	 */
	public void close() {
		try {
			if (openHelper != null) {
				openHelper.close();
				openHelper = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
	}

	/**
	 * Retries initDB up to three times while the handle is null or closed; an exception ends the
	 * retries early. Returns true only when an open handle results.
	 */
	private boolean checkDB() {
		int count = 0;
		try {
			while ((db == null || !db.isOpen()) && count < 3) {
				count++;
				initDB(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (db == null || !db.isOpen()) {
			return false;
		}

		return true;
	}

	public void saveAd(Ad ad) {
		if (ad == null) {
			return;
		}
		
		if (checkDB()) {
			try {

				// Values are bound in the listed column order; _ID is not supplied, and
				// getAdByPname and getAllAds order by it.
				db.execSQL(
						"INSERT INTO AD(GID,NAME,SIZE,PRICE,ICON,URL,CONTENT,PNAME,POINTS,INSTALLED) VALUES(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { ad.getGid(), ad.getName(),
								ad.getSize(), ad.getPrice(), ad.getIcon(),
								ad.getUrl(), ad.getContent(), ad.getPname(),ad.getPoints(),ad.getInstalled()
								 });
			} catch (Exception e) {
                e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the first row whose GID matches, or null when none matches, the database is
	 * unavailable or the read fails; the gid argument itself goes into the Ad instead of the
	 * stored column.
	 */
	public Ad findAdById(String gid) {
		Ad ad = null;
		Cursor cursor = null;
		if (!checkDB()) {
			return ad;
		}
		try {
			if (db.isOpen()) {
				cursor = db.rawQuery("SELECT * FROM AD WHERE GID=?",
						new String[] { gid });

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						String n = cursor.getString(cursor
								.getColumnIndex("NAME"));
						String s = cursor.getString(cursor
								.getColumnIndex("SIZE"));
						String p = cursor.getString(cursor
								.getColumnIndex("PRICE"));
						String ic = cursor.getString(cursor
								.getColumnIndex("ICON"));
						String u = cursor.getString(cursor
								.getColumnIndex("URL"));
						String c = cursor.getString(cursor
								.getColumnIndex("CONTENT"));
						String pn = cursor.getString(cursor
								.getColumnIndex("PNAME"));
						String poi = cursor.getString(cursor
								.getColumnIndex("POINTS"));
						String ins = cursor.getString(cursor.getColumnIndex("INSTALLED"));
						ad = new Ad(gid, n, s, p, ic, u, c, pn,poi,ins);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ad;
	}
	
	/**
	 * Picks the newest row for a package name by highest _ID, so a package saved twice resolves to
	 * its latest entry. An empty name returns null without touching the database.
	 */
	public Ad getAdByPname(String pName) {
		Ad ad = null;
		Cursor cursor = null;
		if (TextUtils.isEmpty(pName) || !checkDB()) {
			return ad;
		}
		try {
		    cursor = db.rawQuery(
					"SELECT * FROM AD WHERE PNAME=? ORDER BY _ID DESC LIMIT 1",
					new String[] { pName });
			
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String n = cursor.getString(cursor.getColumnIndex("NAME"));
					String s = cursor
							.getString(cursor.getColumnIndex("SIZE"));
					String p = cursor.getString(cursor
							.getColumnIndex("PRICE"));
					String ic = cursor.getString(cursor
							.getColumnIndex("ICON"));
					String u = cursor.getString(cursor
							.getColumnIndex("URL"));
					String c = cursor.getString(cursor
							.getColumnIndex("CONTENT"));
					String poi = cursor.getString(cursor
							.getColumnIndex("POINTS"));
					String ins = cursor.getString(cursor.getColumnIndex("INSTALLED"));
					
					ad = new Ad(gid, n, s, p, ic, u, c, pName,poi,ins);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ad;
	}

	/**
	 * Returns all ads in ascending _ID order. An empty table gives null, not an empty list, just
	 * as an unavailable database or a failed read does, so callers must null-check.
	 */
	public ArrayList<Ad> getAllAds() {
		ArrayList<Ad> ads = null;
		Cursor cursor = null;
		Ad ad;
		if (!checkDB()) {
			return ads;
		}

		try {
			ads = new ArrayList<Ad>();
			cursor = db.rawQuery("SELECT * FROM AD ORDER BY _ID ", null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String n = cursor.getString(cursor.getColumnIndex("NAME"));
					String s = cursor
							.getString(cursor.getColumnIndex("SIZE"));
					String p = cursor.getString(cursor
							.getColumnIndex("PRICE"));
					String ic = cursor.getString(cursor
							.getColumnIndex("ICON"));
					String u = cursor.getString(cursor
							.getColumnIndex("URL"));
					String c = cursor.getString(cursor
							.getColumnIndex("CONTENT"));
					String pn = cursor.getString(cursor
							.getColumnIndex("PNAME"));
					String poi = cursor.getString(cursor
							.getColumnIndex("POINTS"));
					String ins = cursor.getString(cursor.getColumnIndex("INSTALLED"));
					ad = new Ad(gid, n, s, p, ic, u, c, pn,poi,ins);
					ads.add(ad);
				}
				return ads;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same shape as getAllAds but limited to rows whose INSTALLED is the string "0"; the installed
	 * field is filled with that literal instead of being read.
	 */
	public ArrayList<Ad> getNotInstallAd() {
		ArrayList<Ad> ads = null;
		Cursor cursor = null;
		Ad ad;
		if (!checkDB()) {
			return ads;
		}

		try {
			ads = new ArrayList<Ad>();
			cursor = db.rawQuery("SELECT * FROM AD WHERE INSTALLED=?",  new String[] { "0" });

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String n = cursor.getString(cursor.getColumnIndex("NAME"));
					String s = cursor
							.getString(cursor.getColumnIndex("SIZE"));
					String p = cursor.getString(cursor
							.getColumnIndex("PRICE"));
					String ic = cursor.getString(cursor
							.getColumnIndex("ICON"));
					String u = cursor.getString(cursor
							.getColumnIndex("URL"));
					String c = cursor.getString(cursor
							.getColumnIndex("CONTENT"));
					String pn = cursor.getString(cursor
							.getColumnIndex("PNAME"));
					String poi = cursor.getString(cursor
							.getColumnIndex("POINTS"));
					String ins = "0";
					ad = new Ad(gid, n, s, p, ic, u, c, pn,poi,ins);
					
					ads.add(ad);
				}
				return ads;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Empties the AD table; the return value is null on every path.
	 */
	public ArrayList<Ad> deleteAllAds() {
		ArrayList<Ad> ads = null;
		if (!checkDB()) {
			return ads;
		}
	
		try {
			
			db.execSQL("DELETE FROM AD" );

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}

	
	/**
	 * Lists ADSSTATE rows still at STATUS 0, sorted by GID. Unlike getAllAds, no matching rows
	 * yields an empty list; null comes only when the database is unavailable, and a failed read
	 * returns the rows read before the error.
	 */
	public List<State> getAdALLState() {
		List<State> ads = null;
		Cursor cursor = null;
		if (!checkDB()) {
			return ads;
		}
		try {
			ads = new ArrayList<State>();
			cursor = db.rawQuery("SELECT _ID,GID,ACTION FROM ADSSTATE WHERE STATUS=? ORDER BY GID ", new String[]{"0"});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_ID"));
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String action = cursor.getString(cursor.getColumnIndex("ACTION"));
					ads.add(new State(id,gid,action));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ads;
	}

	/**
	 * installed is written as given into INSTALLED; getNotInstallAd and ListAdAdapter treat "0" as
	 * not installed.
	 */
	public boolean updateAdState(String installed,String gid) {
		// true means the statement ran and committed, not that a row matched: execSQL reports no
		// affected count, so an unknown gid still returns true.
		boolean isSuccess = false;
		if (TextUtils.isEmpty(gid)
				|| !checkDB()) {
			return isSuccess;
		}
		
		// beginTransaction sits outside the try so endTransaction in finally always pairs with it;
		// without setTransactionSuccessful the update is rolled back.
		db.beginTransaction();
		try {
			String sql = "UPDATE AD SET INSTALLED = ? WHERE GID=?";
			Object[] bindArgs = { installed,gid};
			db.execSQL(sql, bindArgs);
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Queues an event row with only GID and ACTION set; STATUS is not written here. A null action
	 * is still inserted.
	 */
	public void saveAdshowState(String gid, String action) {
		if (TextUtils.isEmpty(gid) || !checkDB()) {

			return;
		}
		try {
			
			db.execSQL(
					"INSERT INTO ADSSTATE(GID,ACTION) VALUES(?,?)",
					new Object[] { gid,action});
		} catch (Exception e) {
            e.printStackTrace();
		}
		
	}
	
	/**
	 * Marks the given ADSSTATE ids as STATUS 1 in one transaction, building the WHERE clause by
	 * hand. For ids [3, 7] the clause reads _ID in ('3','7').
	 */
	public void updateAdshowState(ArrayList<Integer> ids) {

		if (ids == null || !checkDB()) {
			return;
		}
		try {
			db.beginTransaction();
			StringBuilder arg = new StringBuilder("_ID in (");
			int length = ids.size();
			for (int i = 0; i < length; i++) {
				int _ID = ids.get(i);
				if (i == 0) {
					arg.append("'").append(_ID).append("'");
				} else {
					arg.append(",").append("'").append(_ID).append("'");
				}
			}
			arg.append(")");
			
			ContentValues values = new ContentValues();
			values.put("STATUS", 1);
			db.update("ADSSTATE", values, arg.toString(), null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// endTransaction is guarded on its own so that a failure there is also only
				// printed.
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
