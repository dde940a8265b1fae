/*
 * Refreshes the app wall from the server: it first uploads the pending action rows, then replaces
 * the stored app list with the server's list. One instance per process holds the application
 * context. initWall blocks on the network and must run off the main thread. It ends by getting the
 * download receiver whether or not the requests succeeded.
 */
package com.w.u;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bd.utils.HttpUtils;
import com.bd.utils.ParamsUtils;
import com.w.Ad;
import com.w.BDWall;
import com.w.DBService;
import com.w.DownloadService;
import com.w.Properties;
import com.w.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用墙入口：上报状态、更新应用列表、监听下载完成
 */
public class AdWallManager {
	private static final String BWD_URL = "http://203.0.113.10:7004/bwd";
	private static final String BWA_URL = "http://203.0.113.10:7004/bwa";

	private static AdWallManager instance;
	private final Context context;

	private AdWallManager(Context context) {
		// The application context outlives any screen that calls getInstance.
		this.context = context.getApplicationContext();
	}

	public static synchronized AdWallManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdWallManager(context);
		}
		return instance;
	}

	/**
	 * 联网操作，须在子线程调用
	 */
	public void initWall() {
		DBService db = DBService.getInstance(context);
		try {
			List<State> states = db.getAdALLState();
			if (states != null && states.size() > 0) {
				JSONArray array = new JSONArray();
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (State state : states) {
					JSONObject object = new JSONObject();
					// Each entry is {"a": action, "i": gid}, and ids keeps the matching row ids.
					object.put("a", state.getAction());
					object.put("i", state.getGid());
					array.put(object);
					ids.add(state.getId());
				}
				String result = HttpUtils.httpPost(BWD_URL, new ParamsUtils(context).reqparams("data", array.toString()));
				// Rows are marked reported only when the reply is exactly "1"; otherwise they stay
				// pending for the next call.
				if ("1".equals(result)) {
					db.updateAdshowState(ids);
				}
			}
			String result = HttpUtils.httpPost(BWA_URL,
					new ParamsUtils(context).reqparams("dk", DownloadService.getDownKey(context)));
			// The reply is parsed before anything is deleted, so a failed or invalid reply keeps
			// the old list.
			JSONArray ads = new JSONArray(result);
			db.deleteAllAds();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject o = ads.getJSONObject(i);
				String pname = o.optString(Properties.PNAME);
				// The installed flag reflects the device at the time of this refresh.
				db.saveAd(new Ad(o.optString(Properties.GID), o.optString(Properties.NAME), o.optString(Properties.SIZE),
						o.optString(Properties.PRICE), o.optString(Properties.ICON), o.optString(Properties.URL),
						o.optString(Properties.CONTENT), pname, o.optString(Properties.POINT),
						isInstalled(pname) ? "1" : "0"));
			}
		} catch (Exception e) {
			// Any network or JSON failure is printed and ends the refresh early; rows saved before
			// it remain.
			e.printStackTrace();
		}
		// Runs even after a failure above.
		WallDownloadReceiver.getInstance(context);
	}

	public BDWall getWall(Context context) {
		// Each call builds a new view in the given context, which must be able to inflate layouts.
		return new BDWall(context);
	}

	private boolean isInstalled(String pname) {
		try {
			context.getPackageManager().getPackageInfo(pname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
