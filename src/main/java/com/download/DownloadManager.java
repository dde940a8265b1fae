/*
 * Coordinates downloads through a single instance. startDownload hands items to DownloadTask
 * threads, and running FileDownloader objects are kept in a map keyed by url for pause and stop.
 * The notify methods write status changes through DownloadUtils.updateStatus and build one Bundle
 * of key, event type, url and full path. They post that Bundle to an optional Handler and
 * broadcast it to this app's package and to each receiver class saved in shared preferences.
 * notifyError uses the retry counter in DownloadDatabase and drops the download once retryLimit is
 * reached. Logging, timeout and thread-retry settings are written to static fields of FileLogger
 * and FileDownloader.
 */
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

public class DownloadManager {
    // 全局静态变量
    public static final String TAG_DOWNLOAD_URL = "url";
    /**
     * Bundle key that notifyError adds, set to true, only when it has dropped the download after
     * the retry limit.
     */
    public static final String TAG_DOWNLOAD_DISCARD = "discard";
    /**
     * Carries a percentage that notifyProgress has already clamped to PROGRESS_MIN_VALUE through
     * PROGRESS_MAX_VALUE.
     */
    public static final String TAG_DOWNLOAD_PROGRESS = "DownloadProgress";
    public static final String TAG_DOWNLOAD_PATH = "path";
    public static final String TAG_DOWNLOAD_TYPE = "type";
    public static final String TAG_DOWNLOAD_KEY = "DownloadKey";
    /**
     * Resolves to this class's package name and is the action of every broadcast sent here; the
     * broadcast without a receiver class is limited to this app's package.
     */
    public static final String RECEIVER_ACTION = DownloadManager.class.getPackage().getName();

    // 下载消息类型
    public static final int MSG_DOWNLOAD_START = 9000;
    /**
     * These codes are used both as Handler message what values and under TAG_DOWNLOAD_TYPE in each
     * bundle, so receivers can tell events apart.
     */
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
    /**
     * Same numbers as the android.util.Log priority constants 2 to 7; setLogLevel accepts only
     * this range.
     */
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

    /**
     * Filled lazily by getDatabase through DownloadDatabase.getInstance, so it refers to the same
     * singleton the constructor created.
     */
    private DownloadDatabase database;

    /**
     * 任务列表
     */
    Map<String, FileDownloader> tasks = Collections.synchronizedMap(new HashMap<String, FileDownloader>());

    /**
     * Optional; when it is null, events are only broadcast.
     */
    private Handler handler;

    /**
     * 下载失败最大重试数
     */
    protected int retryLimit = 3;
    /**
     * Computed once, when the class loads, from the external storage directory.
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
     * @param dbName
     */
    private DownloadManager(Context context, String dbName) {
        Log.d("LD", "D1.0.8");
        // The database singleton is created next with the given name, because any earlier
        // DownloadDatabase.getInstance call would have opened the default file name instead.
        this.context = context;
        // 获取下载的数据库信息
        DownloadDatabase.getInstanceNamed(this.context, dbName);
    }

    /**
     * 供下载线程检测任务状态
     */
    static int checkTaskState(DownloadManager manager, String url) {
        // Static bridge so other classes can check a url's state through a given manager instance.
        return manager.getTaskState(url);
    }

    /**
     * 检测任务状态
     *
     * @param url
     * @return
     */
    private int getTaskState(String url) {
        // Returns 1 when there is no record. For status 4 or 6, the task, thread rows and record
        // are removed and 1 is returned. Status 5 gives 5, and any other status gives 3; for
        // example, a stored 7 yields 3.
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
        // Cached after the first call; the context argument matters only if the database singleton
        // does not exist yet.
        if (database == null) {
            database = DownloadDatabase.getInstance(context);
        }
        return database;
    }

    /**
     * 供下载线程获取数据库
     */
    static DownloadDatabase obtainDatabase(DownloadManager manager, Context context) {
        // Static bridge that gives other classes the manager's database.
        return manager.getDatabase(context);
    }

    /**
     * 设置广播消息
     *
     * @return
     */
    private List<Intent> createBroadcastIntents() {
        List<Intent> list = new ArrayList<Intent>();
        // The first intent is limited to this app's package and is always included; one explicit
        // intent per stored class name is added after it.
        Intent intent = new Intent(RECEIVER_ACTION);
        intent.setPackage(context.getPackageName());
        list.add(intent);
        String values = getReceiverClasses(context);
        if (!TextUtils.isEmpty(values)) {
            // Names are joined by '@' in the format setClass writes.
            for (String classValue : values.split("@")) {
                // A class that cannot be loaded is skipped; the others still get the broadcast.
                try {
                    Intent classIntent = new Intent(RECEIVER_ACTION);
                    Class<?> receiverClass = Class.forName(classValue);
                    classIntent.setClass(context, receiverClass);
                    list.add(classIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 移除资源
     *
     * @param url
     */
    private void removeDownload(String url) {
        // Removes the map entry first, then the thread rows, then the download record.
        removeTask(url);
        deleteThreadInfos(url);
        deleteDownloadInfo(url);
    }

    /**
     * 移除任务及线程信息
     *
     * @param url
     */
    private void discardTask(String url) {
        // Unlike removeDownload, this keeps the download_info row, so the stored status survives.
        removeTask(url);
        deleteThreadInfos(url);
    }

    /**
     * 删除线程信息
     *
     * @param url
     */
    private void deleteThreadInfos(String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Goes through DownloadDatabase.getInstance instead of the cached field; both give the
        // same singleton.
        DownloadDatabase.getInstance(context).deleteThreadInfos(url);
    }

    /**
     * 删除下载的信息
     *
     * @param url
     */
    private void deleteDownloadInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadDatabase.getInstance(context).deleteDownload(url);
    }

    /**
     * 移除任务表中的任务
     *
     * @param url
     */
    private void removeTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only removes the map entry; the downloader is not paused or stopped here.
        tasks.remove(url);
    }

    /**
     * 获取下载
     *
     * @param context
     * @param dbName
     * @return
     */
    public static DownloadManager getInstance(Context context, String dbName) {
        // Not synchronized; dbName is used only by the call that creates the instance.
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
        // Full path is directory, separator and file name, for example /sdcard/Download + / +
        // a.apk giving /sdcard/Download/a.apk.
        String path = item.getLocalPath() + File.separator + item.getLocalFileName();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onStartDownload -> path=" + path);
        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_START);
        bundle.putString(TAG_DOWNLOAD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLOAD_PATH, path);
        // The Handler message is sent before the broadcasts, and the same bundle is copied into
        // every intent.
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_DOWNLOAD_START);
            message.setData(bundle);
            message.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 下载进度
     *
     * @param item
     * @param progress
     */
    protected void notifyProgress(DownloadItem item, int progress) {
        if (item == null) {
            return;
        }
        // Out-of-range values are clamped: 120 becomes 100 and -5 becomes 0.
        if (progress < PROGRESS_MIN_VALUE) {
            progress = PROGRESS_MIN_VALUE;
        } else if (progress > PROGRESS_MAX_VALUE) {
            progress = PROGRESS_MAX_VALUE;
        }
        // 下载的地址
        String path = item.getLocalPath() + File.separator + item.getLocalFileName();
        FileLogger.log(LOG_LEVEL_I, "onUpdateProgress -> path=" + path + " progress=" + progress);

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_PROGRESS, progress);
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_UPDATE_PROGRESS);
        bundle.putString(TAG_DOWNLOAD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLOAD_PATH, path);
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_DOWNLOAD_UPDATE_PROGRESS);
            message.setData(bundle);
            message.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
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
        // Status 4 is stored first, so a later getTaskState for this url removes its task, thread
        // rows and record.
        DownloadUtils.updateStatus(context, item, 4);
        String path = item.getLocalPath() + File.separator + item.getLocalFileName();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onStopDownload -> path=" + path);

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_STOP);
        bundle.putString(TAG_DOWNLOAD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLOAD_PATH, path);
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_DOWNLOAD_STOP);
            message.setData(bundle);
            message.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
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
        // Status 3 is stored; getTaskState maps it, like any status other than 4, 5 or 6, to 3.
        DownloadUtils.updateStatus(context, item, 3);
        String path = item.getLocalPath() + File.separator + item.getLocalFileName();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onPauseDownload -> path=" + path);

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_PAUSE);
        bundle.putString(TAG_DOWNLOAD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLOAD_PATH, path);
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_DOWNLOAD_PAUSE);
            message.setData(bundle);
            message.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 继续下载
     */
    public void continueDownload() {
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "continueDownload(1)");
        // Hands this manager to a QueueStarter and starts it, without naming a url.
        new QueueStarter(this).start();
    }

    /**
     * 继续下载
     *
     * @param url
     */
    public void continueDownload(String url) {
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "continueDownload(2) -> url=" + url);
        // url is only logged; it is not passed to the thread.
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
        // Status 6 is stored before discardTask, which removes the task and thread rows but keeps
        // the record; queryDownload skips status-6 rows, so insertDownload can add the url again.
        DownloadUtils.updateStatus(context, item, 6);
        String path = item.getLocalPath() + File.separator + item.getLocalFileName();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onDownloadSuccess -> path=" + path);
        discardTask(item.getUrl());

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_SUCCESS);
        bundle.putString(TAG_DOWNLOAD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLOAD_PATH, path);
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
            message.setData(bundle);
            message.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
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
        boolean discarded = false;
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        // Example with retryLimit 3: counters 0, 1 and 2 are incremented and status 7 is stored.
        // On the fourth error the counter is 3, so the task and record are removed and the bundle
        // gets TAG_DOWNLOAD_DISCARD.
        int retryCount = db.getRetryCount(downloadUrl);
        if (retryCount < retryLimit) {
            db.incrementRetryCount(downloadUrl);
            DownloadUtils.updateStatus(context, item, 7);
        } else {
            removeTask(downloadUrl);
            db.deleteDownload(downloadUrl);
            discarded = true;
        }
        String path = item.getLocalPath() + File.separator + item.getLocalFileName();
        FileLogger.log(DownloadManager.LOG_LEVEL_D, "onDownloadError -> path=" + path);

        Bundle bundle = new Bundle();
        bundle.putString(TAG_DOWNLOAD_KEY, item.getKey());
        bundle.putInt(TAG_DOWNLOAD_TYPE, MSG_DOWNLOAD_ERROR);
        bundle.putString(TAG_DOWNLOAD_URL, item.getUrl());
        bundle.putString(TAG_DOWNLOAD_PATH, path);
        if (discarded) {
            bundle.putBoolean(TAG_DOWNLOAD_DISCARD, true);
        }
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
            message.setData(bundle);
            message.sendToTarget();
        }
        List<Intent> list = createBroadcastIntents();
        for (Intent intent : list) {
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    public String getReceiverClasses(Context context) {
        SharedPreferences sp = DownloadUtils.getPreferences(this.context);
        // Returns the '@'-joined list stored under "class", or null when nothing has been saved,
        // read from the preferences of the stored context.
        return sp.getString("class", null);
    }

    /**
     * 暂停下载
     *
     * @param url
     */
    public void pauseDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only a downloader currently in the map can be paused; unknown urls are ignored.
        FileDownloader downloader = tasks.get(url);
        if (downloader != null) {
            downloader.pause();
        }
    }

    /**
     * 保存日志信息
     *
     * @param saveFlag
     */
    public void saveLogInFile(boolean saveFlag) {
        // Sets a static flag, so it affects all logging through FileLogger.
        FileLogger.logEnabled = saveFlag;
    }

    /**
     * 设置class
     *
     * @param className
     */
    public void setClass(String className) {
        String classes = getReceiverClasses(context);
        boolean isContained = false;
        if (!TextUtils.isEmpty(classes)) {
            String[] storedNames = classes.split("@");
            for (String name : storedNames) {
                if (name.equals(className)) {
                    isContained = true;
                    break;
                }
            }
            if (!isContained) {
                className = classes + "@" + className;
            } else {
                className = null;
            }
        }
        if (className != null) {
            SharedPreferences sp = DownloadUtils.getPreferences(this.context);
            // commit writes synchronously before returning.
            sp.edit().putString("class", className).commit();
        }
    }

    /**
     * 设置链接超时时间
     *
     * @param timeout (毫秒)
     */
    public void setConnectTimeOut(int timeout) {
        // Accepts 1000 to 600000 milliseconds; other values leave the static timeout unchanged.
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
        // Values outside V through O are ignored, keeping the current level.
        if (LOG_LEVEL_V <= level && level <= LOG_LEVEL_O) {
            FileLogger.logLevel = level;
        }
    }

    /**
     * 重新尝试下载次数
     *
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        // Accepts 0 to 50. With 0, the first error already discards the download, because a
        // counter of 0 is not below 0.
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
        // Static, so it applies to every FileDownloader, not just one download.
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
        // The item is handed to a new DownloadTask with this manager and started; nothing is
        // written to the database here.
        new DownloadTask(this, item).start();
    }

    /**
     * 终止下载
     *
     * @param url
     */
    public void stopDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only a downloader currently in the map can be stopped; unknown urls are ignored.
        FileDownloader downloader = tasks.get(url);
        if (downloader != null) {
            downloader.stop();
        }
    }

}
