/*
 * Keeps download records and per-thread progress in a SQLite database through one shared instance.
 * The constructors store the application context and open the database through a DatabaseHelper.
 * Every read or write first calls ensureOpen, which reopens a closed handle up to three times.
 * download_info rows are matched by url and hold key, local path and file name, thread count,
 * total size, status and a retry counter. thread_info holds one row per thread with start, end and
 * completed positions. Reads turn cursor rows back into DownloadItem and DownloadThreadInfo
 * objects; some methods catch and print exceptions, while others let them reach the caller.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase implements BaseColumns {
    /**
     * Single instance shared by getInstance and getInstanceNamed; whichever of them runs first
     * decides the database file name for the whole process.
     */
    private static DownloadDatabase instance;

    /**
     * Default file name, replaced only when the two-argument constructor runs.
     */
    private String dbName = "LDownload.db";

    /**
     * Application context kept so ensureOpen can reopen the database later; it stays null when a
     * null context was passed in.
     */
    private Context context;
    /**
     * Handle used by every query; it is null or closed until openDatabase succeeds, and
     * closeDatabase sets it back to null.
     */
    private SQLiteDatabase database;
    /**
     * Created on the first openDatabase call and reused for every reopen until closeDatabase
     * clears it.
     */
    private DatabaseHelper helper;


    /**
     * 构造方法
     *
     * @param context
     */
    private DownloadDatabase(Context context) {
        // With a null context nothing is opened here, and later calls to ensureOpen retry with the
        // stored context, which is then also null.
        if (context != null) {
            // The application context is stored instead of the caller's, so the long-lived
            // singleton does not hold a reference to an activity.
            this.context = context.getApplicationContext();
            openDatabase(this.context);
        }
    }

    /**
     * 构造方式
     *
     * @param context 上下文环境参数
     * @param dbName 指定的库名称
     */
    private DownloadDatabase(Context context, String dbName) {
        // The name is assigned before the null check, so it is the name used whenever the database
        // is opened, now or later.
        this.dbName = dbName;
        if (context != null) {
            this.context = context.getApplicationContext();
            openDatabase(this.context);
        }

    }

    /**
     * 获取对象
     *
     * @param context
     * @return
     */
    public static DownloadDatabase getInstance(Context context) {
        // Not synchronized; the first caller creates the instance, and later calls return it
        // whatever context they pass.
        if (instance == null) {
            instance = new DownloadDatabase(context);
        }
        return instance;
    }

    /**
     * 获取对象
     *
     * @param context
     * @return
     */
    public static DownloadDatabase getInstanceNamed(Context context, String dbName) {
        // Once an instance exists, dbName is not used and the existing object is returned, so the
        // name only takes effect on first creation.
        if (instance == null) {
            instance = new DownloadDatabase(context, dbName);
        }
        return instance;
    }


    /**
     * 打开数据库
     *
     * @param context
     * @return
     */
    private SQLiteDatabase openDatabase(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(this, context, dbName, null, 3);
        }
        // A new handle is fetched only when none exists or the previous one is no longer open.
        if (database == null || !database.isOpen()) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        // The helper is closed before the handle, and both fields are nulled so the next
        // openDatabase builds everything again; exceptions are printed and swallowed.
        try {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保数据库打开
     *
     * @return
     */
    private boolean ensureOpen() {
        // Counts reopen attempts. Example: while the handle stays closed, i goes 1, 2, 3 with one
        // openDatabase call each, and the fourth pass exits. An exception from any attempt ends
        // the loop early.
        int i = 0;
        try {
            while (true) {
                if (database != null && database.isOpen()) {
                    break;
                }
                if (i >= 3) {
                    break;
                }
                i++;
                openDatabase(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is read from the field itself, so it reflects whatever the last attempt left
        // behind.
        return database != null && database.isOpen();
    }

    /**
     * 加载所有的未下载完成的
     *
     * @return
     */
    protected List<DownloadItem> loadAllDownloads() {
        // An empty list comes back when the database cannot be opened; if the query throws, the
        // rows read before the exception stay in the list.
        List<DownloadItem> list = new ArrayList<DownloadItem>();
        if (ensureOpen()) {
            Cursor cursor = null;
            try {
                // Rows with status 4 or 6 are left out through bound arguments; all other rows are
                // returned ordered by _id.
                String[] selectionArgs = new String[]{String.valueOf(4), String.valueOf(6)};
                String selection = "status" + " NOT IN (?,?)";
                String sortOrder = "_id";

                cursor = database.query("download_info", null, selection, selectionArgs, null, null, sortOrder);
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String localFileName = cursor.getString(cursor.getColumnIndex("localFileName"));
                    String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int threadCount = cursor.getInt(cursor.getColumnIndex("threadCount"));
                    long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    // The DownloadItem constructor throws on empty text fields, a thread count
                    // below 1, a negative size or a status below 1; such a row ends the loop, and
                    // the catch returns the rows read so far.
                    list.add(new DownloadItem(key, url, localPath, localFileName, threadCount, totalSize, status));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 更新线程进度
     *
     * @param threadId
     * @param completeSize
     * @param url
     */
    protected void updateThreadProgress(int threadId, long completeSize, String url) {
        // A negative id or size, an empty url or an unopenable database makes this a silent no-op.
        if (threadId >= 0 && completeSize >= 0 && !TextUtils.isEmpty(url) && ensureOpen()) {
            FileLogger.log(DownloadManager.LOG_LEVEL_I, "updataThreadInfos -> threadId=" + threadId + " completeSize=" + completeSize);
            ContentValues values = new ContentValues(1);
            values.put("compelete_size", completeSize);
            // Matches thread id and url together, so each thread of one download updates its own
            // row; any duplicate rows for that pair all change.
            String whereClause = "thread_id" + "=? and " + "url" + "=?";
            try {
                database.update("thread_info", values, whereClause, new String[]{String.valueOf(threadId), url});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载的信息插入数据库
     *
     * @param item
     */
    protected void insertDownload(DownloadItem item) {
        // Inserts only when queryDownload finds no row for this url with a status other than 6.
        // Example: if the url's only row has status 6, queryDownload returns null and a second row
        // is added.
        if (item == null || !ensureOpen()) {
            return;
        }
        if (queryDownload(item.getUrl()) == null) {
            ContentValues values = new ContentValues();
            values.put("key", item.getKey());
            values.put("localFileName", item.getLocalFileName());
            values.put("localPath", item.getLocalPath());
            values.put("status", item.getStatus());
            values.put("threadCount", item.getThreadCount());
            values.put("total_size", item.getTotalSize());
            values.put("url", item.getUrl());
            // A new record starts its retry counter at zero; DownloadManager.notifyError compares
            // the counter with retryLimit.
            values.put("retryCount", 0);
            database.insert("download_info", null, values);
        }
    }

    /**
     * 更新下载状态
     *
     * @param url
     * @param status
     */
    protected void updateStatus(String url, int status) {
        // Updates every download_info row with this url, whatever status it has now. Exceptions
        // from the update are not caught here.
        if (!TextUtils.isEmpty(url) && ensureOpen()) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            String whereClause = "url" + "=?";
            database.update("download_info", values, whereClause, new String[]{url});
        }
    }


    /**
     * 更新下载数据的总长度
     *
     * @param url
     * @param totalSize
     */
    protected void updateTotalSize(String url, long totalSize) {
        // Only positive sizes are written, so a zero or negative length never overwrites a stored
        // one.
        if (!TextUtils.isEmpty(url) && totalSize > 0 && ensureOpen()) {
            ContentValues values = new ContentValues();
            values.put("total_size", totalSize);
            String whereClause = "url" + "=?";
            database.update("download_info", values, whereClause, new String[]{url});
        }
    }

    /**
     * 插入执行的线程信息
     *
     * @param infos
     */
    protected void insertThreadInfos(List<DownloadThreadInfo> infos) {
        if (infos == null || !ensureOpen()) {
            return;
        } else {
            // Adds one row per element with no duplicate check, so a second call for the same url
            // adds a second set.
            for (DownloadThreadInfo info : infos) {
                ContentValues values = new ContentValues();
                values.put("compelete_size", info.getCompleteSize());
                values.put("end_pos", info.getEndPos());
                values.put("start_pos", info.getStartPos());
                values.put("thread_id", info.getThreadId());
                values.put("url", info.getUrl());
                database.insert("thread_info", null, values);
            }
        }
    }

    /**
     * 是否包含有线程信息
     *
     * @param url
     * @return
     */
    protected boolean hasThreadInfos(String url) {
        if (TextUtils.isEmpty(url) || !ensureOpen()) {
            return false;
        }

        Cursor cursor = null;
        try {
            // Only _id is fetched because only the row count matters; exceptions from the query
            // are not caught and reach the caller.
            cursor = database.query("thread_info", new String[]{BaseColumns._ID}, "url" + "=?", new String[]{url}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询线程信息
     *
     * @param url
     * @return
     */
    protected List<DownloadThreadInfo> queryThreadInfos(String url) {
        // The caller always gets a list: it is empty for an empty url or an unopenable database.
        List<DownloadThreadInfo> infos = new ArrayList<DownloadThreadInfo>();
        if (TextUtils.isEmpty(url)) {
            return infos;
        }
        if (!ensureOpen()) {
            return infos;
        }
        Cursor cursor = null;
        try {
            String selection = "url" + "=?";
            // Sorted by thread_id so the list follows thread numbering; an exception during the
            // query or the reads goes to the caller.
            cursor = database.query("thread_info", null, selection, new String[]{url}, null, null, "thread_id");
            while (cursor != null && cursor.moveToNext()) {
                long completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
                long startPos = cursor.getLong(cursor.getColumnIndex("start_pos"));
                int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
                String threadUrl = cursor.getString(cursor.getColumnIndex("url"));
                infos.add(new DownloadThreadInfo(threadId, startPos, endPos, completeSize, threadUrl));
            }
        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
        return infos;
    }

    /**
     * 查询下载数据
     *
     * @param url
     * @return
     */
    protected DownloadItem queryDownload(String url) {
        DownloadItem downloadItem = null;
        if (!TextUtils.isEmpty(url) && ensureOpen()) {
            Cursor cursor = null;
            try {
                // Rows with status 6 are skipped; of the rest, the row with the lowest _id is
                // returned, or null when there is none or the query throws.
                String[] selectionArgs = new String[]{url, String.valueOf(6)};
                String selection = "url" + "=? and " + "status" + " NOT IN (?)";
                String sortOrder = "_id";
                cursor = database.query("download_info", null, selection, selectionArgs, null, null, sortOrder);
                if (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String localFileName = cursor.getString(cursor.getColumnIndex("localFileName"));
                    String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int threadCount = cursor.getInt(cursor.getColumnIndex("threadCount"));
                    long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
                    String rowUrl = cursor.getString(cursor.getColumnIndex("url"));
                    downloadItem = new DownloadItem(key, rowUrl, localPath, localFileName, threadCount, totalSize, status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return downloadItem;
    }

    /**
     * 获取重新下载的次数
     *
     * @param url
     * @return
     */
    protected int getRetryCount(String url) {
        // Returns 0 for an empty url, an unopenable database, no matching row or a failed query;
        // with several rows for the url, the first one the cursor returns is used.
        if (TextUtils.isEmpty(url) || !ensureOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            String columns = "retryCount";
            String selection = "url" + "=?";
            cursor = database.query("download_info", new String[]{columns}, selection, new String[]{url}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("retryCount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 重新下载的次数
     *
     * @param url
     */
    protected void incrementRetryCount(String url) {
        if (TextUtils.isEmpty(url) || !ensureOpen()) {
            return;
        }
        // Reads the counter of the first matching row and writes that value plus one to every row
        // with this url; for example, a stored 2 becomes 3.
        int retryCount = getRetryCount(url);
        ContentValues values = new ContentValues();
        values.put("retryCount", retryCount + 1);
        String whereClause = "url" + "=?";
        database.update("download_info", values, whereClause, new String[]{url});
    }

    /**
     * 删除下载数据
     *
     * @param url
     */
    protected void deleteDownload(String url) {
        // Removes only download_info rows; thread_info rows for the url are removed separately by
        // deleteThreadInfos.
        if (TextUtils.isEmpty(url) || !ensureOpen()) {
            return;
        }
        String whereClause = "url" + "=?";
        database.delete("download_info", whereClause, new String[]{url});
    }

    @Override
    protected void finalize() {
        // Closes the helper and handle when the object is finalized.
        closeDatabase();
    }

    /**
     * 删除线程信息
     *
     * @param url
     */
    protected void deleteThreadInfos(String url) {
        // Deletes every thread row for the url, after which hasThreadInfos reports false for it.
        if (TextUtils.isEmpty(url) || !ensureOpen()) {
            return;
        }
        String whereClause = "url" + "=?";
        database.delete("thread_info", whereClause, new String[]{url});
    }
}
