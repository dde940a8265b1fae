package com.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that tracks running FileDownloader tasks by url, persists their status
 * and reports each event both to an optional Handler and as broadcasts.
 */
public class DownloadManager {
    // 全局静态变量
    public static final String TAG_DOWNLAOD_URL = "url";
    public static final String TAG_DOWNLAOD_DISCARD = "discard";
    public static final String TAG_DOWNLAOD_PROGRESS = "DownloadProgress";
    public static final String TAG_DOWNLAOD_PATH = "path";
    public static final String TAG_DOWNLOAD_TYPE = "type";
    public static final String TAG_DOWNLOAD_KEY = "DownloadKey";
    /**
     * Resolves to this class's package name and is the action of every broadcast sent here; the
     * broadcast without a receiver class is limited to this app's package.
     */
    public static final String RECEIVER_ACTION = DownloadManager.class.getPackage().getName();

    // 下载消息类型
    public static final int MSG_DOWNLOAD_START = 9000;
    public static final int MSG_DOWNLOAD_PAUSE = 9001;
    public static final int MSG_DOWNLOAD_STOP = 9002;
    public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 9100;
    public static final int MSG_DOWNLOAD_SUCCESS = 9200;
    public static final int MSG_DOWNLOAD_ERROR = 9201;

    // 下载进度百分比参数
    public static final int PROGRESS_MIN_VALUE = 0;
    public static final int PROGRESS_MAX_VALUE = 100;

    // 日志等级参数
    public static final int LOG_LEVEL_V = 2;
    public static final int LOG_LEVEL_D = 3;
    public static final int LOG_LEVEL_I = 4;
    public static final int LOG_LEVEL_W = 5;
    public static final int LOG_LEVEL_E = 6;
    public static final int LOG_LEVEL_O = 7;

    // 网络状态参数
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;


    // 下载程序对象
    private static DownloadManager instance;

    private DownloadDatabase database;

    /**
     * 任务列表
     */
    Map tasks = Collections.synchronizedMap(new HashMap<String, FileDownloader>());

    private Handler handler;

    /**
     * 下载失败最大重试数
     */
    protected int retryLimit = 3;
    /**
     * Evaluated once at class load; later changes to external storage are not picked up.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    protected static final String defaultDownloadDir = storageRoot + File.separator + "Download";


    /**
     * 上下文环境参数
     */
    Context context;

    /**
     * 构造函数
     *
     * @param context
     * @param url
     */
    private DownloadManager(Context context, String url) {
        Log.d("LD", "D1.0.8");
        this.context = context;
        // 获取下载的数据库信息
        DownloadDatabase.getInstanceNamed(this.context, url);
    }

    /**
     * 供下载线程检测任务状态
     */
    static int checkTaskState(DownloadManager manager, String url) {
        // Static entry point for download threads to query a task's state.
        return manager.getTaskState(url);
    }

    /**
     * 检测任务状态
     *
     * @param url
     * @return
     */
    private int getTaskState(String url) {
        // Result codes: 1 when no row exists or the row was at 4 or 6 (the task and its rows are
        // removed first), 5 when the row is at 5, and 3 for any other status.
        int ret = 1;
        DownloadDatabase database = getDatabase(context);
        DownloadItem item = database.queryDownload(url);
        if (item != null) {
            switch (item.getStatus()) {
                case 4:
                case 6:
                    removeDownload(url);
                    break;
                case 5:
                    ret = 5;
                    break;
                default:
                    ret = 3;
                    break;
            }
        }
        return ret;
    }

    /**
     * 获取数据库
     *
     * @param context
     * @return
     */
    private DownloadDatabase getDatabase(Context context) {
        if (database == null) {
            database = DownloadDatabase.getInstance(context);
        }
        return database;
    }

    /**
     * 供下载线程获取数据库
     */
    static DownloadDatabase obtainDatabase(DownloadManager manager, Context context) {
        return manager.getDatabase(context);
    }

    /**
     * 设置广播消息
     *
     * @return
     */
    private List createBroadcastIntents() {
        List list = new ArrayList();
        Intent intent = new Intent(RECEIVER_ACTION);
        intent.setPackage(context.getPackageName());
        list.add(intent);
        // Calls this class's getClass(Context), not Object.getClass().
        String values = this.getClass(context);
        if (!TextUtils.isEmpty(values)) {
            String[] split = values.split("@");
            if (split != null && split.length > 0) {
                String[] arrayOfString = split;
                int i = arrayOfString.length;
                for (int j = 0; j < i; j++) {
                    String classValue = arrayOfString[j];
                    // A class that cannot be loaded is skipped; the others still get the broadcast.
                    try {
                        Intent localIntent = new Intent(RECEIVER_ACTION);
                        Class<?> classs = Class.forName(classValue);
                        localIntent.setClass(context, classs);
                        list.add(localIntent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 移除资源
     *
     * @param dbName
     */
    private void removeDownload(String dbName) {
        // Full removal: the in-memory task, its thread rows and its download row.
        removeTask(dbName);
        deleteThreadInfos(dbName);
        deleteDownloadInfo(dbName);
    }

    /**
     * 移除任务及线程信息
     *
     * @param dbName
     */
    private void discardTask(String dbName) {
        // Unlike removeDownload, the download row is kept so its stored status survives.
        removeTask(dbName);
        deleteThreadInfos(dbName);
    }

    /**
     * 删除线程信息
     *
     * @param dbName
     */
    private void deleteThreadInfos(String dbName) {
        if (context == null || TextUtils.isEmpty(dbName)) {
            return;
        }
        DownloadDatabase.getInstance(context).deleteThreadInfos(dbName);
    }

    /**
     * 删除下载的信息
     *
     * @param dbName
     */
    private void deleteDownloadInfo(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        DownloadDatabase.getInstance(context).deleteDownload(dbName);
    }

    /**
     * 移除任务表中的任务
     *
     * @param name
     */
    private void removeTask(String name) {
        // Keys in tasks are urls, as the callers pass item.getUrl().
        if (TextUtils.isEmpty(name)) {
            return;
        }
        tasks.remove(name);
    }

    /**
     * 获取下载
     *
     * @param context
     * @param dbName
     * @return
     */
    public static DownloadManager getInstance(Context context, String dbName) {
        if (instance == null) {
            instance = new DownloadManager(context, dbName);
        }
        return instance;
    }

    /**
     * 执行开始
     *
     * @param item
     */
    protected void notifyStart(DownloadItem item) {
        if (context == null || item == null) {
            return;
        }
        String tmpPath = new StringBuilder().append(item.getLocalPath()).append(File.separator).append(item.getLocalFileName()).toString();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onStartDownload -> path=" + tmpPath);
        // The same bundle goes to the Handler, whose message what equals the type value, and is
        // copied into every broadcast intent.
        Bundle localBundle = new Bundle();
        localBundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        localBundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_START);
        localBundle.putString(TAG_DOWNLAOD_URL, item.getUrl());
        localBundle.putString(TAG_DOWNLAOD_PATH, tmpPath);
        if (handler != null) {
            Message localMessage = handler.obtainMessage(MSG_DOWNLOAD_START);
            localMessage.setData(localBundle);
            localMessage.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(localBundle);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 下载进度
     *
     * @param item
     * @param varClass
     */
    protected void notifyProgress(DownloadItem item, int varClass) {
        if (item == null) {
            return;
        }
        // Clamps into 0..100, so 130 is sent as 100 and -5 as 0.
        if (varClass < PROGRESS_MIN_VALUE) {
            varClass = PROGRESS_MIN_VALUE;
        } else if (varClass > PROGRESS_MAX_VALUE) {
            varClass = PROGRESS_MAX_VALUE;
        }
        // 下载的地址
        String downloadPath = new StringBuilder().append(item.getLocalPath()).append(File.separator).append(item.getLocalFileName()).toString();
        FileLogger.log(LOG_LEVEL_I, "onUpdateProgress -> path=" + downloadPath + " progress=" + varClass);

        Bundle localBundle = new Bundle();
        localBundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        localBundle.putInt(TAG_DOWNLAOD_PROGRESS, varClass);
        localBundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_UPDATE_PROGRESS);
        localBundle.putString(TAG_DOWNLAOD_URL, item.getUrl());
        localBundle.putString(TAG_DOWNLAOD_PATH, downloadPath);
        if (handler != null) {
            Message localMessage = handler.obtainMessage(MSG_DOWNLOAD_UPDATE_PROGRESS);
            localMessage.setData(localBundle);
            localMessage.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent localIntent : list) {
            localIntent.putExtras(localBundle);
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * 停止
     *
     * @param item
     */
    protected void notifyStop(DownloadItem item) {
        if (context == null || item == null) {
            return;
        }
        // Status 4 is persisted before listeners are told, so a listener reading the database
        // already sees the stop.
        int status = 4;
        DownloadUtils.updateStatus(context, item, status);
        String path = new StringBuilder().append(item.getLocalPath()).append(File.separator).append(item.getLocalFileName()).toString();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onStopDownload -> path=" + path);

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_STOP);
        bundle.putString(TAG_DOWNLAOD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLAOD_PATH, path);
        if (handler != null) {
            Message localMessage = handler.obtainMessage(MSG_DOWNLOAD_STOP);
            localMessage.setData(bundle);
            localMessage.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent _intent : list) {
            _intent.putExtras(bundle);
            context.sendBroadcast(_intent);
        }
    }

    /**
     * 暂停下载
     *
     * @param item
     */
    protected void notifyPause(DownloadItem item) {
        if (context == null || item == null) {
            return;
        }
        // Status 3 is persisted before listeners are told of the pause.
        DownloadUtils.updateStatus(context, item, 3);
        String path = new StringBuilder().append(item.getLocalPath()).append(File.separator).append(item.getLocalFileName()).toString();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onPauseDownload -> path=" + path);

        Bundle localBundle = new Bundle();
        localBundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        localBundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_PAUSE);
        localBundle.putString(TAG_DOWNLAOD_URL, item.getUrl());
        localBundle.putString(TAG_DOWNLAOD_PATH, path);
        if (handler != null) {
            Message localMessage = handler.obtainMessage(MSG_DOWNLOAD_PAUSE);
            localMessage.setData(localBundle);
            localMessage.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent localIntent : list) {
            localIntent.putExtras(localBundle);
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * 继续下载
     */
    public void continueDownload() {
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "continueDownload(1)");
        new QueueStarter(this).start();
    }

    /**
     * 继续下载
     *
     * @param dbName
     */
    public void continueDownload(String dbName) {
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "continueDownload(2) -> url=" + dbName);
        // dbName is only logged; it is not passed to the thread.
        new EmptyThread(this).start();
    }


    /**
     * 下载完成
     *
     * @param item
     */
    protected void notifySuccess(DownloadItem item) {
        if (context == null || item == null) {
            return;
        }
        // Status 6 is written first; discardTask then drops the task and thread rows but keeps the
        // download row, which queryDownload and loadAllDownloads skip from then on.
        DownloadUtils.updateStatus(context, item, 6);
        String str = new StringBuilder().append(item.getLocalPath()).append(File.separator).append(item.getLocalFileName()).toString();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onDownloadSuccess -> path=" + str);
        discardTask(item.getUrl());

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_SUCCESS);
        bundle.putString(TAG_DOWNLAOD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLAOD_PATH, str);
        if (handler != null) {
            Message localMessage = handler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
            localMessage.setData(bundle);
            localMessage.sendToTarget();
        }
        List<Intent> localList = createBroadcastIntents();
        for (Intent localObject : localList) {
            localObject.putExtras(bundle);
            context.sendBroadcast(localObject);
        }
    }

    /**
     * 下载失败
     *
     * @param item
     */
    protected void notifyError(DownloadItem item) {
        if (context == null || item == null) {
            return;
        }
        String downloadUrl = item.getUrl();
        boolean state = false;
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        // The count is read before incrementing. With retryLimit 3 the first three errors raise it
        // to 1, 2 and 3 and set status 7; the fourth reads 3, which is not below 3, so the task
        // and download row are removed and the event is marked discarded. With retryLimit 0 the
        // first error discards.
        int retryCount = db.getRetryCount(downloadUrl);
        if (retryCount < retryLimit) {
            db.incrementRetryCount(downloadUrl);
            DownloadUtils.updateStatus(context, item, 7);
        } else {
            // Thread rows for this url are not deleted on this path.
            removeTask(downloadUrl);
            db.deleteDownload(downloadUrl);
            state = true;
        }
        String str = new StringBuilder().append(item.getLocalPath()).append(File.separator).append(item.getLocalFileName()).toString();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onDownloadError -> path=" + str);

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_ERROR);
        bundle.putString(TAG_DOWNLAOD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLAOD_PATH, str);
        if (state) {
            // The flag is only present when set, so receivers should read it with a default of
            // false.
            bundle.putBoolean(TAG_DOWNLAOD_DISCARD, true);
        }
        if (handler != null) {
            Message localMessage = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
            localMessage.setData(bundle);
            localMessage.sendToTarget();
        }
        List<Intent> localList = createBroadcastIntents();
        for (Intent localIntent : localList) {
            localIntent.putExtras(bundle);
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * The parameter is unused; the preference is read through the manager's own context. Returns
     * null until setClass has stored a value.
     */
    public String getClass(Context context) {
        SharedPreferences sp = DownloadUtils.getPreferences(this.context);
        String str = sp.getString("class", null);
        return (str);
    }

    /**
     * 暂停下载
     *
     * @param dbName
     */
    public void pauseDownload(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        // No effect when no task is registered under this url; the raw map needs the cast.
        FileDownloader localFileDownloader = (FileDownloader) tasks.get(dbName);
        if (localFileDownloader != null) {
            localFileDownloader.pause();
        }
    }

    /**
     * 保存日志信息
     *
     * @param saveFlag
     */
    public void saveLogInFile(boolean saveFlag) {
        // Static flag, so it applies to all FileLogger output in the process.
        FileLogger.logEnabled = saveFlag;
    }

    /**
     * 设置class
     *
     * @param clss
     */
    public void setClass(String clss) {
        String classes = getClass(context);
        boolean isContains = false;
        if (!TextUtils.isEmpty(classes)) {
            String[] clsses = classes.split("@");
            for (String str : clsses) {
                if (str.equals(clss)) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                clss = new StringBuilder().append(classes).append("@").append(clss).toString();
            } else {
                clss = null;
            }
        }
        if (clss != null) {
            SharedPreferences sp = DownloadUtils.getPreferences(this.context);
            sp.edit().putString("class", clss).commit();
        }
    }

    /**
     * 设置链接超时时间
     *
     * @param timeout (毫秒)
     */
    public void setConnectTimeOut(int timeout) {
        // Accepted range is 1000 to 600000 ms, that is 1 s to 10 min; other values are ignored.
        // The field is static, so it applies to every FileDownloader.
        if (timeout >= 1000 && 600000 >= timeout) {
            FileDownloader.connectTimeout = timeout;
        }
    }

    /**
     * 设置处理
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * log级别
     *
     * @param level
     */
    public void setLogLevel(int level) {
        // Only 2..7 are accepted, matching LOG_LEVEL_V to LOG_LEVEL_O; other values are ignored.
        if (2 <= level && level <= 7) {
            FileLogger.logLevel = level;
        }
    }

    /**
     * 重新尝试下载次数
     *
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        // Limit used by notifyError; 0..50 is accepted and other values are ignored. With 0 a
        // download is discarded on its first error.
        if (retryCount >= 0 && 50 >= retryCount) {
            this.retryLimit = retryCount;
        }
    }

    /**
     * 下载线程重试次数。这是下载过程中子线程的设置
     *
     * @param retryCount
     */
    public void setThreadRetryCount(int retryCount) {
        // Accepts 0..50; the field is static, so the limit is shared by every FileDownloader.
        if (retryCount >= 0 && 50 >= retryCount) {
            FileDownloader.maxRetryCount = retryCount;
        }
    }

    /**
     * 下载启动
     *
     * @param item
     */
    public void startDownload(DownloadItem item) {
        if (context == null || item == null) {
            return;
        }
        new DownloadTask(this, item).start();
    }

    /**
     * 终止下载
     *
     * @param name
     */
    public void stopDownload(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // No effect when no task is registered under this url.
        FileDownloader localFileDownloader = (FileDownloader) tasks.get(name);
        if (localFileDownloader != null) {
            localFileDownloader.stop();
        }
    }

}
