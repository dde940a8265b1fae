/*
 * Wraps one shared SQLite handle, obtained from DBOpenHelper, in a lazily created singleton, and
 * offers insert, update and query helpers for the ACCOUNT table. Rows are located by the string in
 * column F. Update methods change one column where F matches, and the single-value getters read
 * the first matching row, falling back to 0 or null. Each public data method first calls checkDB,
 * which reopens the handle if close has released it. SQL errors are caught and printed rather than
 * thrown, so callers get defaults instead of exceptions.
 */
package com.belvalix.packet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalix.packet.bean.UserInfo;
import com.belvalix.packet.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DBService {

    /**
     * Holds the application context, never the caller's own. checkDB needs it to reopen the
     * database, and saveUserInfo passes it to Utils.getRealDay.
     */
    private Context mContext;
    private DBOpenHelper openHelper;
    /**
     * Every query and statement goes through this handle. It is null after close until checkDB
     * reopens it.
     */
    private SQLiteDatabase db;

    private static DBService dbService;

    /**
     * With a null context nothing is initialised and mContext stays null. Any failure in initDB is
     * ignored, so construction always returns an instance and checkDB retries the open later.
     */
    private DBService(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            try {
                initDB(mContext);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Not synchronized, and only the context from the first call is used. Later calls return the
     * existing instance and ignore their argument.
     */
    public static DBService getInstance(Context context) {
        if (dbService == null) {
            dbService = new DBService(context);
        }
        return dbService;
    }

    private SQLiteDatabase initDB(Context context) {
        if (openHelper == null) {
            openHelper = DBOpenHelper.getInstance(context);
        }
        // The condition calls getReadableDatabase itself. db is replaced when it is null, or when
        // that database reports no lock held by other threads. Otherwise the current handle is
        // kept.
        if (db == null || !openHelper.getReadableDatabase().isDbLockedByOtherThreads()) {
            db = openHelper.getReadableDatabase();
        }
        return db;

    }

    /**
     * Both fields are set to null, so the next checkDB goes through initDB again and fetches a
     * helper from DBOpenHelper.getInstance. The instance therefore stays usable after close.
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

    private boolean checkDB() {
        try {

            // Retry opening the database up to three times
            int count = 0;
            // The loop stops as soon as db is open, after at most three initDB calls. Because the
            // catch sits outside the loop, one exception from initDB ends all remaining attempts.
            while ((db == null || !db.isOpen()) && count < 3) {
                count++;
                initDB(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is re-checked after the loop, so a failed or thrown open is reported as false and
        // the caller returns its default.
        if (db == null || !db.isOpen()) {
            return false;
        }
        return true;

    }

    public void insertByDate(String date) {

        if (!checkDB()) {
            return;
        }
        try {
            // Only F is written here. The other columns take whatever defaults the table schema
            // gives them.
            String sql = "INSERT INTO ACCOUNT(F) VALUES(?)";
            db.execSQL(sql, new Object[]{date});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveUserInfo(UserInfo userInfo) {

        if (!checkDB()) {
            return;
        }
        try {
            // Each call inserts a new row and never checks for an existing row with the same F.
            // Two calls on one day therefore leave two rows: the single-column getters read the
            // first and getUserInfo returns the last. Column D receives getE_share, and G is not
            // written.
            String sql = "INSERT INTO ACCOUNT(A,B,C,D,E,F) VALUES(?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{userInfo.getE_today(), userInfo.getE_ad(), userInfo.getE_hb(), userInfo.getE_share(), userInfo.getE_save(), Utils.getRealDay(mContext, Utils.REALDAY)});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateEaringToday(float e_today, String date) {
        if (!checkDB()) {
            return;
        }
        try {

            // Every row whose F equals date is changed. If none matches, SQL updates zero rows
            // without an error, so calling this before a row exists for that date silently does
            // nothing.
            String sql = "UPDATE ACCOUNT SET A=? WHERE F=?";
            db.execSQL(sql, new Object[]{e_today, date});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getEaringToday(String date) {
        float result = 0;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            // getCount above zero together with moveToNext places the cursor on the first match.
            // With no match the method returns 0, which looks the same as a stored 0.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("a"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    public void updateEaringAd(float e_ad, String date) {
        if (!checkDB()) {
            return;
        }
        try {

            String sql = "UPDATE ACCOUNT SET B=? WHERE F=?";
            db.execSQL(sql, new Object[]{e_ad, date});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getEaringAd(String date) {
        float result = 0;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("b"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    public List<Float> getEaringAds() {
        // Stays null, not an empty list, when the database is unavailable or the table has no
        // rows, so callers must check for null.
        List<Float> result = null;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT B FROM ACCOUNT";
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<Float>();
                // Values are added in cursor order, and there is no ORDER BY. For example, rows
                // with B of 1.5, 0 and 2.25 give [1.5, 0.0, 2.25]. An exception part way through
                // keeps the partial list, because the catch does not reset result.
                while (cursor.moveToNext()) {

                    result.add(cursor.getFloat(cursor.getColumnIndex("b")));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public void updateEaringHb(float e_hb, String date) {
        if (!checkDB()) {
            return;
        }
        try {

            String sql = "UPDATE ACCOUNT SET C=? WHERE F=?";
            db.execSQL(sql, new Object[]{e_hb, date});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getEaringHb(String date) {
        float result = 0;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("c"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    public List<Float> getEaringHbs() {
        List<Float> result = null;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT C FROM ACCOUNT ";
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<Float>();
                while (cursor.moveToNext()) {

                    // Like getEaringAds, this gives null for an empty table and a partial list if
                    // an exception is thrown mid-loop.
                    result.add(cursor.getFloat(cursor.getColumnIndex("c")));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public void updateEaringInvite(float e_invite, String date) {
        if (!checkDB()) {
            return;
        }
        try {

            String sql = "UPDATE ACCOUNT SET D=? WHERE F=?";
            // Writes column D, the same column getEaringInvite reads and saveUserInfo fills from
            // getE_share.
            db.execSQL(sql, new Object[]{e_invite, date});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getEaringInvite(String date) {
        float result = 0;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("d"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    public List<Float> getEaringInvites() {
        List<Float> result = null;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT D FROM ACCOUNT";
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<Float>();
                while (cursor.moveToNext()) {

                    result.add(cursor.getFloat(cursor.getColumnIndex("d")));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public void updateEaringSave(float e_save, String date) {
        if (!checkDB()) {
            return;
        }
        try {

            String sql = "UPDATE ACCOUNT SET E=? WHERE F=?";
            db.execSQL(sql, new Object[]{e_save, date});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getEaringSave(String date) {

        float result = 0;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("e"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    public void updateStatus(int status, String date) {
        if (!checkDB()) {
            return;
        }
        try {

            String sql = "UPDATE ACCOUNT SET G=? WHERE F=?";
            // G holds the status integer. getAllUserInfo returns only rows whose G matches "0".
            db.execSQL(sql, new Object[]{status, date});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStatus(String date) {

        int status = 0;
        if (!checkDB()) {
            return status;
        }
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {

                // Returns 0 when no row matches, so a missing date and a stored 0 look the same.
                status = cursor.getInt(cursor.getColumnIndex("g"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;

    }

    public List<UserInfo> getAllUserInfo() {
        List<UserInfo> result = null;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;

        try {
            // The "0" is bound as a string and compared with column G, which updateStatus writes
            // as an int.
            String sql = "SELECT * FROM ACCOUNT WHERE G=?";
            cursor = db.rawQuery(sql, new String[]{"0"});
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<UserInfo>();
                while (cursor.moveToNext()) {
                    float earing_today = cursor.getFloat(cursor.getColumnIndex("a"));
                    float earing_ad = cursor.getFloat(cursor.getColumnIndex("b"));
                    float earing_hb = cursor.getFloat(cursor.getColumnIndex("c"));
                    float earing_invite = cursor.getFloat(cursor.getColumnIndex("d"));
                    float earing_save = cursor.getFloat(cursor.getColumnIndex("e"));
                    String earing_date = cursor.getString(cursor.getColumnIndex("f"));
                    // The constructor takes A through E as floats and then F as a string, in the
                    // same order used by getUserInfo.
                    UserInfo userInfo = new UserInfo(earing_today, earing_ad, earing_hb, earing_invite, earing_save, earing_date);
                    result.add(userInfo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Unlike the single-column list getters, an exception here discards any rows already
            // read and returns null.
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public UserInfo getUserInfo(String date) {
        UserInfo result = null;
        if (!checkDB()) {
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM ACCOUNT WHERE F=?";
            cursor = db.rawQuery(sql, new String[]{date});
            if (cursor != null && cursor.getCount() > 0) {
                // Each pass overwrites result, so when several rows share a date the last one read
                // is returned. The single-column getters read the first instead.
                while (cursor.moveToNext()) {
                    float earing_today = cursor.getFloat(cursor.getColumnIndex("a"));
                    float earing_ad = cursor.getFloat(cursor.getColumnIndex("b"));
                    float earing_hb = cursor.getFloat(cursor.getColumnIndex("c"));
                    float earing_invite = cursor.getFloat(cursor.getColumnIndex("d"));
                    float earing_save = cursor.getFloat(cursor.getColumnIndex("e"));
                    String earing_date = cursor.getString(cursor.getColumnIndex("f"));
                    result = new UserInfo(earing_today, earing_ad, earing_hb, earing_invite, earing_save, earing_date);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void deleteAccount() {

        if (!checkDB()) {
            return;
        }
        try {

            // Deletes only the row whose ID is 1, and every other row stays. If no such row
            // exists, nothing is removed and no error is raised.
            String sql = "DELETE FROM ACCOUNT WHERE ID=?";
            db.execSQL(sql, new Object[]{1});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
