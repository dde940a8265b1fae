/*
 * Listens, for the whole application, for the download manager's broadcasts. On a successful
 * download it records state "2" for the ad named in the download key and opens the install screen
 * for the downloaded file. getInstance registers the receiver when it creates the instance.
 * exitWall unregisters it and clears both the singleton and Utils.ISSHOWING, so a later
 * getInstance registers a fresh receiver.
 */
package com.w.u;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.download.DownloadManager;
import com.w.DBService;

import java.io.File;

/**
 * 监听下载完成：记下状态"2"并打开安装界面
 */
public class WallDownloadReceiver {
	private static WallDownloadReceiver instance;
	private final Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Broadcasts with any other download type are ignored.
			if (intent.getIntExtra(DownloadManager.TAG_DOWNLOAD_TYPE, 0) != DownloadManager.MSG_DOWNLOAD_SUCCESS) {
				return;
			}
			String key = intent.getStringExtra(DownloadManager.TAG_DOWNLOAD_KEY);
			// The ad id is whatever follows the first underscore; a key "wall_abc" gives "abc",
			// and a key with no underscore gives indexOf -1, so the whole key is used.
			DBService.getInstance(context).saveAdshowState(key.substring(key.indexOf("_") + 1), "2");
			context.startActivity(PhoneInfoUtils.startInstall(new File(intent.getStringExtra(DownloadManager.TAG_DOWNLOAD_PATH))));
		}
	};

	private WallDownloadReceiver(Context context) {
		// The application context is kept so that the receiver and the started activity do not
		// depend on the caller's activity staying alive.
		this.context = context.getApplicationContext();
		this.context.registerReceiver(receiver, new IntentFilter(DownloadManager.RECEIVER_ACTION));
	}

	public static synchronized WallDownloadReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new WallDownloadReceiver(context);
		}
		return instance;
	}

	/**
	 * 退出应用墙：停止监听
	 */
	public void exitWall() {
		context.unregisterReceiver(receiver);
		// Clearing the singleton lets the next getInstance register again instead of returning an
		// instance whose receiver is already unregistered.
		instance = null;
		Utils.ISSHOWING = false;
	}
}
