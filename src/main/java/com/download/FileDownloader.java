package com.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Downloads a file with several threads, each fetching its own byte range.
 */
public class FileDownloader {

    // maximum retry times of a download thread
    protected static int maxRetryCount = 3;
    // connect and read timeout of url connections
    protected static int connectTimeout = 10000;

    // save thread info for each thread's current progress
    private List<DownloadThreadInfo> threadInfos;

    // file total length in bytes
    long fileLength;

    // already downloaded size in bytes, this field is only little significance
    long downloadedSize;

    // last progress notified, only using for notify progress callback
    long lastReportedSize;

    // current downloader state
    private int state = 1;

    // status while handling thread callback
    int status = 5;

    // download info progress callback report interval which calculate from file length, can avoid too much callback.
    long progressStep = -1;

    // application context
    Context context;

    // download database
    DownloadDatabase database;

    // control download progress, start a new downloader or open from error, stop or pause
    DownloadManager manager;

    // current downloader download info
    protected DownloadItem item;

    /**
     * Create a file downloader with given data.
     *
     * @param context application context, NOT activity
     * @param manager the manager who controls downloaders
     * @param item    download parameters info
     * @throws Exception Throw it if handling url connection or file creating on SD card error with current downloader
     */
    protected FileDownloader(Context context, DownloadManager manager, DownloadItem item) throws Exception {
        // Blocks on a network request and resizes the local file through initThreads, and throws
        // if either fails.
        if (context == null || manager == null || item == null) {
            throw new IllegalArgumentException("Downloader data error!");
        }
        FileLogger.log(Log.DEBUG, "new Downloader mItem=" + item.toString());
        // Keeps the application context so the downloader holds no activity.
        this.context = context.getApplicationContext();
        database = DownloadDatabase.getInstance(context);
        this.manager = manager;
        this.item = item;
        initThreads();
    }

    /**
     * Get download file for given file name and path.
     *
     * @param item download info
     * @return download file
     * @throws IOException if the first access to the SD card failed
     */
    File getLocalFile(DownloadItem item) throws IOException {
        if (item == null) {
            throw new IllegalArgumentException("getLocalFile() data error!");
        }

        String path = item.getLocalPath();
        String name = item.getLocalFileName();
        // The directory must exist first, or createNewFile fails.
        ensureDirectory(path);
        File file = new File(path, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * When receive pause signal, current handle is within thread's callback.
     * Only when all threads finished their jobs at their next call service,
     * then call back pause to finish current downloader.
     */
    void handlePause(DownloadThreadInfo threadInfo) {
        FileLogger.log(Log.DEBUG, "handlePause -> threadId=" + threadInfo.getThreadId());
        // Pause is reported once; after state 3 later callbacks only log. It is reported only when
        // no thread is still STATE_DOWNLOADING.
        if (getState() != 3) {
            boolean isFinished = true;
            Iterator<DownloadThreadInfo> infos = threadInfos.iterator();
            DownloadThreadInfo info;
            while (infos.hasNext()) {
                info = infos.next();
                if (info.getState() == DownloadThreadInfo.STATE_DOWNLOADING) {
                    isFinished = false;
                    break;
                }
            }
            if (isFinished) {
                updateState(3);
                manager.notifyPause(item);
            }
        } else {
            FileLogger.log(Log.DEBUG, "handlePause -> threadId=" + threadInfo.getThreadId() + " if(pause)");
        }
    }

    /**
     * Ensure that the download directory on SD card
     */
    private void ensureDirectory(String dir) {
        File sf = new File(dir);
        if (!sf.exists()) {
            sf.mkdirs();
        }
    }

    /**
     * Change current downloader state as the new state.
     */
    private void setState(int newState) {
        state = newState;
    }

    /**
     * When receive stop signal, current handle is within one thread's callback.
     * Only when all threads finished their jobs at their next call service,
     * then call back stop to finish current downloader.
     */
    void handleStop(DownloadThreadInfo threadInfo) {
        FileLogger.log(Log.DEBUG, "handleStop -> threadId=" + threadInfo.getThreadId());
        // Stop is reported once, in state 4, and only when no thread is still downloading.
        if (getState() != 4) {
            boolean isFinished = true;
            Iterator<DownloadThreadInfo> infos = threadInfos.iterator();
            DownloadThreadInfo info;
            while (infos.hasNext()) {
                info = infos.next();
                if (info.getState() == DownloadThreadInfo.STATE_DOWNLOADING) {
                    isFinished = false;
                    break;
                }
            }
            if (isFinished) {
                updateState(4);
                manager.notifyStop(item);
                onFinished();
            }
        } else {
            FileLogger.log(Log.DEBUG, "handleStop -> threadId=" + threadInfo.getThreadId() + " if(stop)");
        }
    }

    /**
     * When complete downloading, current handle is within one thread's callback.
     * Only when all threads finished their jobs at their next call service,
     * then call back success to finish current downloader.
     */
    final void handleSuccess(DownloadThreadInfo threadInfo) {
        FileLogger.log(Log.DEBUG, "handleSuccess -> threadId=" + threadInfo.getThreadId());
        // Success needs every thread STATE_COMPLETE. One STATE_ERROR turns this callback into
        // error handling, and any other state waits for a later callback. It is reported once, in
        // state 6.
        if (getState() != 6) {
            boolean isFinished = true;
            Iterator<DownloadThreadInfo> infos = threadInfos.iterator();
            DownloadThreadInfo info;
            while (infos.hasNext()) {
                info = infos.next();
                if (info.getState() == DownloadThreadInfo.STATE_ERROR) {
                    handleError(threadInfo);
                    return;
                } else if (info.getState() != DownloadThreadInfo.STATE_COMPLETE) {
                    isFinished = false;
                    break;
                }
            }
            if (isFinished) {
                updateState(6);
                manager.notifySuccess(item);
                onFinished();
            }
        } else {
            FileLogger.log(Log.DEBUG, "handleSuccess -> threadId=" + threadInfo.getThreadId() + " if(success)");
        }
    }

    /**
     * Called when current downloader finished; does nothing.
     */
    private void onFinished() {
    }

    /**
     * Get file length of download target and prepare the thread infos, called by the constructor.
     * Continues a previous download from the saved thread infos,
     * or splits the file into new ranges for a new download.
     *
     * @throws Exception
     */
    private void initThreads() throws Exception {
        String url = item.getUrl();
        int threadCount = item.getThreadCount();
        // The length is fetched even when resuming, and the local file is resized to it each time.
        fileLength = fetchFileLength();
        database.updateTotalSize(url, fileLength);

        // Saved thread infos take precedence over threadCount; downloadedSize is rebuilt as the
        // sum of their complete sizes.
        if (database.hasThreadInfos(url)) {
            updateState(2);
            threadInfos = database.queryThreadInfos(url);

            downloadedSize = 0;
            for (DownloadThreadInfo threadInfo : threadInfos) {
                downloadedSize += threadInfo.getCompleteSize();
            }
        } else {
            updateState(2);

            // Example: fileLength 1000 with 3 threads gives rangeSize 333 and ranges 0-332, 333-665,
            // 666-999. The last range takes the remainder. A thread count of zero throws
            // ArithmeticException.
            long rangeSize = fileLength / threadCount;
            threadInfos = new ArrayList<DownloadThreadInfo>();
            DownloadThreadInfo info;
            for (int i = 0; i < threadCount - 1; i++) {
                info = new DownloadThreadInfo(i, i * rangeSize, (i + 1) * rangeSize - 1, 0, url);
                threadInfos.add(info);
            }
            info = new DownloadThreadInfo(threadCount - 1, (threadCount - 1) * rangeSize,
                    fileLength - 1, 0, url);
            threadInfos.add(info);

            // Stored so a later run resumes from these same ranges.
            database.insertThreadInfos(threadInfos);
        }
    }

    /**
     * When receive thread error, current handle is within one thread's callback.
     * Only when all threads finished their jobs at their next call service,
     * then call back error to finish current downloader.
     * Interrupted when retry times lager than maxRetryCount, or network not available.
     */
    final void handleError(DownloadThreadInfo threadInfo) {
        FileLogger.log(Log.DEBUG, "handleError -> threadId=" + threadInfo.getThreadId());
        // Error is reported once, in state 7, after no thread is still downloading.
        if (getState() != 7) {
            boolean isFinished = true;
            Iterator<DownloadThreadInfo> infos = threadInfos.iterator();
            while (infos.hasNext()) {
                DownloadThreadInfo info = infos.next();
                if (info.getState() == DownloadThreadInfo.STATE_DOWNLOADING) {
                    isFinished = false;
                    break;
                }
            }
            if (isFinished) {
                updateState(7);
                manager.notifyError(item);
                onFinished();
            }
        } else {
            FileLogger.log(Log.DEBUG, "handleError -> threadId=" + threadInfo.getThreadId() + " if(error)");
        }
    }

    private int getState() {
        return state;
    }

    /**
     * Get file length of download target and size the local file to it.
     *
     * @throws Exception
     */
    private long fetchFileLength() throws Exception {
        RandomAccessFile raFile = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(item.getUrl());
            // A GET used only to read Content-Length; the body is never read before disconnect.
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(connectTimeout);
            conn.setRequestMethod("GET");

            // getContentLength is an int and is -1 when the length is unknown, so such downloads
            // fail here.
            long fileSize = conn.getContentLength();
            if (fileSize <= 0) {
                throw new Exception("Get file length error");
            }

            // setLength preallocates the file, so each range thread can seek and write its own
            // part. "rwd" writes content synchronously.
            raFile = new RandomAccessFile(getLocalFile(item), "rwd");

            raFile.setLength(fileSize);

            return fileSize;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (raFile != null)
                raFile.close();
        }
    }

    /**
     * Start new downloader or continue previous downloading.
     * Run all threads after initializing the downloader.
     */
    protected void start() {
        // Ignored while already downloading (state 5) or before thread infos exist.
        if (getState() == 5 || threadInfos == null) {
            return;
        }
        manager.notifyStart(item);

        // Resetting status clears an earlier pause or stop signal. It must happen before threads
        // start, because they check it between reads.
        status = 5;
        updateState(5);
        Iterator<DownloadThreadInfo> ti = threadInfos.iterator();
        DownloadThreadInfo threadInfo = null;
        boolean started = false;
        long startPos, endPos;
        while (ti.hasNext()) {
            threadInfo = ti.next();
            startPos = threadInfo.getStartPos();
            endPos = threadInfo.getEndPos();
            // Only ranges whose next position is not past the inclusive endPos get a thread, with
            // retry count 0. The rest are marked complete without a request.
            if (startPos + threadInfo.getCompleteSize() <= endPos) {
                new RangeDownloadThread(this, threadInfo, 0).start();
                started = true;
            } else {
                threadInfo.setState(DownloadThreadInfo.STATE_COMPLETE);
            }
        }
        // With every range already complete no thread reports back, so success is reported here.
        if (!started) {
            handleSuccess(threadInfo);
        }
    }

    /**
     * Update downloader state and item status as given input,
     * and save the status unless it is the downloading state.
     *
     * @param newState
     */
    protected void updateState(int newState) {
        setState(newState);
        item.setStatus(newState);
        // State 5 stays in memory only; every other state is written to the database.
        if (newState != 5) {
            DownloadUtils.updateStatus(context, item, newState);
        }

    }

    /**
     * Send pause signal to the download threads.
     * The pause is reported once all threads finished their jobs.
     */
    protected void pause() {
        // This only sets a flag. Range threads check it between reads, and handlePause reports
        // once they have all left the loop.
        status = 3;
    }

    /**
     * Send stop signal to the download threads.
     * The stop is reported once all threads finished their jobs.
     */
    protected void stop() {
        status = 4;
    }
}
