/*
 * Describes one download: key, source url, target directory and file name, thread count, total
 * length and status. The two public constructors fill in defaults: the manager's default
 * directory, three threads, size 0 and status 1. Both pass through the protected constructor,
 * which rejects invalid values before any field is set. DownloadDatabase uses that constructor to
 * rebuild items from stored rows. Only the status can change after construction.
 */
package com.download;

import android.text.TextUtils;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    private String key;// 下载标识
    private String url;// 下载链接
    private String localPath;// 本地保存路径
    private String localFileName;// 本地保存名称
    private int threadCount;// 下载线程数量
    private long totalSize;// 下载文件总长度
    private int status;// 下载状态

    /**
     * Uses DownloadManager.defaultDownloadDir, which is derived from external storage, and three
     * threads.
     */
    public DownloadItem(String key, String url, String localFileName) {
        this(key, url, DownloadManager.defaultDownloadDir, localFileName, 3);
    }

    /**
     * A new item starts with total size 0 and status 1.
     */
    public DownloadItem(String key, String url, String localPath, String localFileName, int threadCount) {
        this(key, url, localPath, localFileName, threadCount, 0L, 1);
    }

    /**
     * The checks run in order and throw IllegalArgumentException at the first failure; for
     * example, an empty key is reported even when url is also empty. A total size of 0 is allowed,
     * but a status must be 1 or more.
     */
    protected DownloadItem(String key, String url, String localPath, String localFileName, int threadCount, long totalSize, int status) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty!");
        } else if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty!");
        } else if (TextUtils.isEmpty(localPath)) {
            throw new IllegalArgumentException("localPath can not be empty!");
        } else if (TextUtils.isEmpty(localFileName)) {
            throw new IllegalArgumentException("localFileName can not be empty!");
        } else if (threadCount < 1) {
            throw new IllegalArgumentException("threadCount is error!");
        } else if (totalSize < 0) {
            throw new IllegalArgumentException("totalSize is error!");
        } else if (status < 1) {
            throw new IllegalArgumentException("status is error!");
        }
        this.key = key;
        this.url = url;
        this.localPath = localPath;
        this.localFileName = localFileName;
        this.threadCount = threadCount;
        this.totalSize = totalSize;
        this.status = status;
    }

    /**
     * Values below 1 are ignored silently, which keeps the same lower bound the constructor
     * enforces.
     */
    protected void setStatus(int status) {
        if (status >= 1) {
            this.status = status;
        }
    }

    public String getKey() {
        return key;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getStatus() {
        return status;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Builds one line for logging, with fields as Name=value pairs separated by spaces.
        StringBuilder builder = new StringBuilder();
        builder.append("Key=").append(key).append(" ");
        builder.append("Url=").append(url).append(" ");
        builder.append("LocalPath=").append(localPath).append(" ");
        builder.append("LocalFileName=").append(localFileName).append(" ");
        builder.append("ThreadCount=").append(threadCount).append(" ");
        builder.append("TotalSize=").append(totalSize).append(" ");
        builder.append("Status=").append(status);
        return builder.toString();
    }
}
