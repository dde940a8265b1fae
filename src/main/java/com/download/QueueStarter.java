/*
 * Loads every saved download and hands each item to startDownload in list order, one second apart.
 */
package com.download;

import java.util.List;

class QueueStarter extends Thread {

    final DownloadManager manager;

    QueueStarter(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List<DownloadItem> itemList = DownloadManager.obtainDatabase(manager, manager.context).loadAllDownloads();
        DownloadItem item;
        int len = itemList.size();
        for (int i = 0; i < len; i++) {
            try {
                // An interrupt only cuts this pause short; the loop goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            item = itemList.get(i);
            manager.startDownload(item);
        }
    }
}
