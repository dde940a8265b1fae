/*
 * Static helpers for the downloaders: a lazily cached SharedPreferences named "dls", a status
 * update applied to an item and its database row together, and a network check.
 */
package com.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class DownloadUtils {

	private static SharedPreferences preferences;
	private static ConnectivityManager connectivityManager;

	protected static SharedPreferences getPreferences(Context context) {
		// Cached from the first non-null context; until then a null context gets null.
		if (preferences == null) {
			if (context != null) {
				preferences = context.getSharedPreferences("dls",
						Context.MODE_PRIVATE);
			}
		}
		return preferences;
	}

	protected static void updateStatus(Context context, DownloadItem item,
			int newStatus) {
		// A null context or item does nothing.
		if (context != null) {
			if (item != null) {
				item.setStatus(newStatus);
				DownloadDatabase.getInstance(context).updateStatus(
						item.getUrl(), item.getStatus());
			}
		}
	}

	protected static boolean isNetworkConnected(Context context) {
		// The first call needs a non-null context; later calls reuse the cached service.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean connected = networkInfo != null && networkInfo.isConnected();
		FileLogger.log(Log.DEBUG, "checkNetWork -> status=" + connected);
		return connected;
	}
}
