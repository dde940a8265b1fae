/*
 * Wraps one SQLite database behind a single shared instance, storing ad records in table AD and
 * per-ad event rows in ADSSTATE. Every read or write first calls checkDB, which reopens the
 * connection if needed; when that fails, readers return null and writers do nothing or return
 * false. An ad with STATE 1 counts as not yet shown, and updateAdState moves it to another state.
 * Event rows with STATUS 0 are returned by getAdALLState, and updateAdshowState sets STATUS 1 on
 * the given _ID values so they are not returned again.
 */
package com.bd.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DBService {
	private Context mContext;
	
	/**
	 * Created on the first getInstance call; the context passed on any later call is ignored.
	 */
	private static DBService dbService;
	private DBOpenHelper openHelper;
	private SQLiteDatabase db;
	
	/**
	 * Keeps the application context rather than the caller's; if initDB throws, db stays null and
	 * checkDB tries again on the first query.
	 */
	private DBService(Context context){
		if(context != null) {
			this.mContext = context.getApplicationContext();
			try {
				this.db = initDB(this.mContext);
			} catch(Exception e) {
				
			}
		}
	}
	
	public static DBService getInstance(Context context) {
		if(dbService == null) {
			dbService = new DBService(context);
		}
		return dbService;
	}
	
	private SQLiteDatabase initDB(Context context) {
		if(openHelper == null) {
			openHelper = DBOpenHelper.getInstance(context);
		}
		// Replaces the held connection when there is none, or when the helper's database is not
		// locked by other threads; otherwise the existing handle is kept.
		if(this.db == null || !openHelper.getReadableDatabase().isDbLockedByOtherThreads()) {
			this.db = openHelper.getReadableDatabase();
		}
		return db;
	}
	
	/**
	 * Both references are nulled, so the next checkDB rebuilds the helper through
	 * DBOpenHelper.getInstance and reopens the database.
	 */
	public void close() {
		try {
			if(openHelper != null) {
				openHelper.close();
				openHelper = null;
			}
			if(db != null) {
				db.close();
				db = null;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
	}
	
	/**
	 * Makes at most three open attempts: with db null, count goes 1, 2, 3 and the loop breaks on
	 * the fourth check. An exception from initDB ends the attempts early, and the final test then
	 * reports false.
	 */
	private boolean checkDB() {
		boolean isOK = true;
		int count = 0;
		try {
			while(db == null || !db.isOpen()) {
				if(count >= 3) {
					break;
				}
				count++;
				db = initDB(mContext);
			} 
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(db == null || !db.isOpen()) {
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * 初始化广告数据
	 * @param ad
	 */
	public void saveAd(Ad ad) {
		// A null ad or an unavailable database skips the insert silently, and insert errors are
		// only logged.
		if(ad == null || !checkDB()) {
			return;
		}
		try {
			db.execSQL("INSERT INTO AD(GID,WEB,IMG,STATE,TYPE,NAME,ICON) VALUES(?,?,?,?,?,?,?)",
					new Object[] {ad.getGid(), ad.getWeb(),ad.getImg(), ad.getState(),ad.getType(),ad.getName(),ad.getIcon()});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询所有未显示的程序列表
	 * @return
	 */
	public ArrayList<Ad> getNoShowAds() {
		// Returns null when the database is unavailable, when no row has STATE 1, or on a query
		// error, so a returned list always holds at least one ad.
		if(!checkDB()) {
			return null;
		}
		ArrayList<Ad> ads = new ArrayList<Ad>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM AD WHERE STATE=?",
					new String[]{"1"});
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String img = cursor.getString(cursor.getColumnIndex("IMG"));
					String web = cursor.getString(cursor.getColumnIndex("WEB"));
					String type = cursor.getString(cursor.getColumnIndex("TYPE"));
					Integer state = cursor.getInt(cursor.getColumnIndex("STATE"));
					String name = cursor.getString(cursor.getColumnIndex("NAME"));
					String icon = cursor.getString(cursor.getColumnIndex("ICON"));
					ads.add(new Ad(gid, web, img, state, type,name,icon));
				}
				return ads;
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}
	/**
	 * Same mapping as getNoShowAds but over every row regardless of STATE, with the same
	 * null-on-empty result.
	 */
	public ArrayList<Ad> getAds() {
		if(!checkDB()) {
			return null;
		}
		ArrayList<Ad> ads = new ArrayList<Ad>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM AD",null);
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String img = cursor.getString(cursor.getColumnIndex("IMG"));
					String web = cursor.getString(cursor.getColumnIndex("WEB"));
					String type = cursor.getString(cursor.getColumnIndex("TYPE"));
					String name = cursor.getString(cursor.getColumnIndex("NAME"));
					String icon = cursor.getString(cursor.getColumnIndex("ICON"));
					Integer state = cursor.getInt(cursor.getColumnIndex("STATE"));
					ads.add(new Ad(gid, web, img, state, type,name,icon));
				}
				return ads;
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}
	/**
	 * Returns the first STATE 1 row only, because the loop body returns on its first pass.
	 */
	public Ad getNoShowAd(){
		if(!checkDB()) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM AD WHERE STATE=?",
					new String[]{"1"});
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String img = cursor.getString(cursor.getColumnIndex("IMG"));
					String web = cursor.getString(cursor.getColumnIndex("WEB"));
					String type = cursor.getString(cursor.getColumnIndex("TYPE"));
					String name = cursor.getString(cursor.getColumnIndex("NAME"));
					String icon = cursor.getString(cursor.getColumnIndex("ICON"));
					Integer state = cursor.getInt(cursor.getColumnIndex("STATE"));
					return new Ad(gid, web, img, state, type,name,icon);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}
	
	
	/**
	 * 修改广告状态
	 * @param state
	 * @param gid
	 */
	public boolean updateAdState(Integer state,String gid) {
		// Returns true whenever the statement runs, even if no row has this gid.
		if(TextUtils.isEmpty(gid)||!checkDB()) {
			return false;
		}
		// On SQLException the finally block ends the transaction without it being marked
		// successful, so the update is rolled back before false is returned.
		db.beginTransaction();
		try {
			db.execSQL("UPDATE AD SET STATE = ? WHERE GID=?", 
					new Object[]{state, gid});
			db.setTransactionSuccessful();
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	/**
	 * 保存本地的广告展示点击状态
	 * @param gid
	 * @param action
	 */
	
	public void saveAdshowState(String gid,String action){
		
		// The action is stored as given; in this code "1" is written when an ad is saved and "2"
		// when its notification is posted.
		if(TextUtils.isEmpty(gid)||!checkDB()) {
			return;
		}
		try {
			db.execSQL("INSERT INTO ADSSTATE(GID,ACTION) VALUES(?,?)",
					new Object[] {gid,action});
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	/**
	 * 修改广点击展示的状态
	 */
	public void updateAdshowState(ArrayList<Integer> ids){
		if(ids==null){
			return;
		}
		if(!checkDB()) {
			return ;
		}
		try {
			db.beginTransaction();
			// For ids [4, 7] the loop builds "_ID in ('4','7')"; the values are written into the
			// clause directly rather than bound.
			StringBuilder builder = new StringBuilder("_ID in (");
			int i = 0;
			int len = ids.size();
			while(i < len) {
				int id = ids.get(i);
				if(i == 0) {
					builder.append("'").append(id).append("'");
				} else {
					builder.append(",'").append(id).append("'");
				}
				i++;
			}
			builder.append(")");
			ContentValues values = new ContentValues();
			values.put("STATUS", 1);
			// Marking STATUS 1 stops getAdALLState from returning these events again.
			db.update("ADSSTATE", values, builder.toString(), null);
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the ad readers, this returns an empty list rather than null when no rows match or the
	 * query fails; null means only that the database was unavailable.
	 */
	public List<AdState>getAdALLState() {
		if(!checkDB()) {
			return null;
		}
		Cursor cursor = null;
		List<AdState> list = new ArrayList<AdState>();
		
		try {
			cursor = db.rawQuery(
					"SELECT _ID,GID,ACTION FROM ADSSTATE WHERE STATUS=? ORDER BY GID ", 
					new String[]{"0"});
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_ID"));
					String gid = cursor.getString(cursor.getColumnIndex("GID"));
					String action = cursor.getString(cursor.getColumnIndex("ACTION"));
					AdState state = new AdState(id,gid,action);
					list.add(state);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
}
