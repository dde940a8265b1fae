/*
 * Starts multi-threaded downloads through the DownloadManager instance keyed by DOWNLOADER, and
 * supplies a download key prefix stored in shared preferences.
 */
package com.w;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.download.DownloadItem;
import com.download.DownloadManager;
import com.w.u.Utils;

public class DownloadService {
	
	public static final String DOWNLOADER = "bd_key";
	private Context mContext;
	private static String mDownKey;
	private static String DOWN_KEY_SPLIT = "_";
	public DownloadService(Context context) {
		this.mContext = context;
	}
	
	public void adDownload(String key,String url,String path,String filename,int threadCount) {
		DownloadItem dItem = new DownloadItem(key, url, path,
				filename, threadCount);
		DownloadManager downloadManager = DownloadManager.getInstance(mContext, DOWNLOADER);
		downloadManager.setRetryCount(5);
		downloadManager.startDownload(dItem);
	}
	
	/**
	 * Caches the key in a static field. On first use it reads "dke" from the Utils preferences, or
	 * creates the current time in milliseconds followed by "_" and commits it, so the same key
	 * returns after restarts.
	 */
	public static String getDownKey(Context context) {
		if (TextUtils.isEmpty(mDownKey)) {
			SharedPreferences prefs = Utils.getSharedPreferences(context);
			String storedKey = prefs.getString("dke","");
			if (TextUtils.isEmpty(storedKey)) {
				mDownKey = System.currentTimeMillis() + DOWN_KEY_SPLIT;
				prefs.edit().putString("dke", mDownKey).commit();
			} else {
				mDownKey = storedKey;
			}
		}
		return mDownKey;
	}
	
	
	
	
}
