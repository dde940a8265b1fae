/*
 * Handles one start request for a url on its own thread, going by the state checkTaskState
 * reports. State 1 saves the item and starts a new FileDownloader, while 3 and 5 restart the
 * downloader cached in manager.tasks or one rebuilt from the saved row.
 */
package com.download;

import android.util.Log;

class DownloadTask extends Thread {
	
	final DownloadManager manager;
	private final DownloadItem item;
	
	DownloadTask(DownloadManager manager, DownloadItem item){
		this.manager = manager;
		this.item  = item;
	}
	
	@Override
	public void run() {
		String url = item.getUrl();
		FileDownloader task;
		switch (DownloadManager.checkTaskState(manager, url)) {
		case 1:
			item.setStatus(1);
			DownloadManager.obtainDatabase(manager, manager.context).insertDownload(item);
			try {
				task = new FileDownloader(manager.context, manager, item);
				task.start();
				// Cached only once the constructor, which fetches the file length and can throw,
				// has succeeded.
				manager.tasks.put(url, task);
			} catch (Exception e) {
				e.printStackTrace();
				manager.notifyError(item);
			}
			break;
		case 5:
			FileLogger.log(Log.DEBUG,"isdownloading");
			// falls through
		case 3:
			DownloadItem downloadItem = null;
			try {
				task = manager.tasks.get(url);
				if(task == null){
					downloadItem = DownloadManager.obtainDatabase(manager, manager.context).queryDownload(url);
					task = new FileDownloader(manager.context, manager, downloadItem);
					manager.tasks.put(url, task);
				}else{
					downloadItem = task.item;
				}
				// An item already at status 5 is left running; others are saved as 2 before start.
				if (downloadItem.getStatus() != 5) {
					task.updateState(2);
					task.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				manager.notifyError(downloadItem);
			}
			break;
		default:
			break;
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
