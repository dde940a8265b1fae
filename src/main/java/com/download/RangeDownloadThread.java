package com.download;

import android.util.Log;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sub-Thread of FileDownloader, used to download byte range. use http request Range
 */
class RangeDownloadThread extends Thread {

	/** downloader owning this thread */
	final FileDownloader downloader;
	
	/** current thread download info*/
	private DownloadThreadInfo info;
	
	/** thread tag， begin from 0*/
	private int threadId;
	
	/** start position */
	private long startPos;
	
	/** end position*/
	private long endPos;
	
	/** current complete size */
	private long completeSize;
	
	/** file url from server to download */
	private String url;
	
	// already retry count, when retry timeout, then skip
	private int retryCount;
	
	/**
	 * constructor, creating a RangeDownloadThread.
	 * 
	 * @param info	infos of current downloading thread
	 */
	protected RangeDownloadThread(FileDownloader downloader, DownloadThreadInfo info, int retryCount) {
		this.downloader = downloader;
		this.info = info;
		// Marked downloading before start, so other threads' callbacks wait for this one.
		this.info.setState(DownloadThreadInfo.STATE_DOWNLOADING);
		this.threadId = info.getThreadId();
		this.startPos = info.getStartPos();
		this.endPos = info.getEndPos();
		this.completeSize = info.getCompleteSize();
		this.url = info.getUrl();
		this.retryCount = retryCount;

		FileLogger.log(Log.DEBUG,"new MyThread  threadId="+threadId+" RetyrCount="+retryCount);
	}

	/**
	 * add downloaded byte count, update downloaded size and notify progress.
	 */
	private void addDownloaded(int delta) {
		synchronized (downloader) {
			downloader.downloadedSize += delta;
			notifyProgress(downloader.downloadedSize);
		}
	}
	
	/**
	 * notify the manager when arrive the progress step.
	 */
	private void notifyProgress(long downloadedSize) {
		long progressStep = getStepSize();
		// Reports once at least progressStep bytes have arrived since the last report, and when the
		// file is complete. Example: fileLength 250000 gives a step of 2500.
		if ((downloadedSize - downloader.lastReportedSize) >= progressStep || downloadedSize >= downloader.fileLength) {
			downloader.lastReportedSize = downloadedSize;
			// Reaching fileLength always reports exactly 100.
			if (downloadedSize >= downloader.fileLength) {
				downloader.manager.notifyProgress(downloader.item, DownloadManager.PROGRESS_MAX_VALUE);
			} else {
				downloader.manager.notifyProgress(downloader.item,
						calcPercent(downloadedSize));
			}
		}
	}
	
	/**
	 * check whether this thread is running or not.
	 */
	private boolean isRunning() {
		// Running unless the downloader has been paused (3) or stopped (4).
		return (downloader.status != 3 && downloader.status != 4);
	}
	
	/**
	 * calculate progress percent
	 */
	private int calcPercent(long downloadedSize) {
		// Multiplies before dividing, in long, so 1234 of 5000 bytes gives 24, not 0.
		return (int) (100 * downloadedSize / downloader.fileLength);
	}
	
	/**
	 * get progress report step on progress. 1 percent of total size.
	 */
	private long getStepSize() {
		// Computed lazily. Files under 100 bytes give a step of 0, so every read reports.
		if (downloader.progressStep < 1) {
			downloader.progressStep = downloader.fileLength / 100;
		}
		return downloader.progressStep;
	}
	
	/**
	 * retry download
	 */
	private void retry() {
		// With maxRetryCount 3, a range gets at most three retries after the first attempt. This
		// failed thread sleeps 30 seconds, then a new thread resumes from info's complete size.
		if (DownloadUtils.isNetworkConnected(downloader.context) && ++retryCount <= FileDownloader.maxRetryCount ) {
			FileLogger.log(Log.DEBUG,"retry key="+downloader.item.getKey()+"mRetryCount="+retryCount);
			try {
				sleep(30*1000);  //休眠30秒
				new RangeDownloadThread(downloader, info, retryCount).start();
			} catch (Exception e) {
				info.setState(DownloadThreadInfo.STATE_ERROR);
				downloader.handleError(info);
			}
		} else {
			FileLogger.log(Log.DEBUG,"error key="+downloader.item.getKey());
			info.setState(DownloadThreadInfo.STATE_ERROR);
			downloader.handleError(info);
		}
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile tmpfile = null;
		InputStream in = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(FileDownloader.connectTimeout);
			conn.setReadTimeout(FileDownloader.connectTimeout);
			conn.setRequestMethod("GET");
			// Range is inclusive; starting after completed bytes resumes the range. Example: start
			// 333, complete 100, end 665 gives "bytes=433-665".
			conn.setRequestProperty("Range", "bytes=" + (startPos+completeSize) + "-"+ endPos);
			tmpfile = new RandomAccessFile(downloader.getLocalFile(downloader.item), "rwd");
			// Writes start at the same position that the Range header requests.
			tmpfile.seek(startPos + completeSize);
			in = conn.getInputStream();
			byte[] buffer = new byte[5 * 1024];
			int readCount = 0;
			int saveIntoDbCount = 0;
			while (isRunning() && (readCount = in.read(buffer)) != -1) {
				tmpfile.write(buffer, 0, readCount);
				completeSize+=readCount;
				info.setCompleteSize(completeSize);
				// save info to DB every 5 write actions
				if (++saveIntoDbCount >= 5){
					downloader.database.updateThreadProgress(threadId, completeSize, url);
					saveIntoDbCount = 0;
				}
				addDownloaded(readCount);
			}
			downloader.database.updateThreadProgress(threadId, completeSize, url);

			// End of stream while still running counts as success; otherwise the flag chooses
			// pause or stop. Both mark the thread complete so the downloader's check can finish.
			if (isRunning()) {
				info.setState(DownloadThreadInfo.STATE_COMPLETE);
				downloader.handleSuccess(info);
			} else {
				switch (downloader.status) {
				case 3:
					info.setState(DownloadThreadInfo.STATE_COMPLETE);
					downloader.handlePause(info);
					break;
				case 4:
					info.setState(DownloadThreadInfo.STATE_COMPLETE);
					downloader.handleStop(info);
					break;
				}
			}
		} catch (Exception e) {
			// Any failure, including connection or write errors, goes to retry, which resumes from
			// the last completeSize set on info.
			retry();
			e.printStackTrace();
		} finally {
			// Each close is guarded separately, since a failure can leave any of these null.
			try {
				in.close();
			} catch (Exception e) {
				;
			}

			try {
				tmpfile.close();
			} catch (Exception e) {
				;
			}

			try {
				conn.disconnect();
			} catch (Exception e) {
				;
			}

		}
	}
}
