/*
 * Starts the push-ad cycle. show() runs a single daemon thread per process, because started is
 * never cleared here. That thread fetches the ad list from the server, but when the Wi-Fi-only
 * preference is set it does so only on Wi-Fi, and hands the list to AdSave. It then loops once a
 * minute, starting an AdShow and an AdStatistics thread whenever the matching ThreadUtils flag is
 * false. cfg and os store the notification and float switches and gaps in shared preferences,
 * while the stop switch goes to the static ParamsUtils.FLAG.
 */
package plugin.loader.com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bd.b.Ad;
import com.bd.t.AdSave;
import com.bd.t.AdShow;
import com.bd.t.AdStatistics;
import com.bd.utils.HttpUtils;
import com.bd.utils.ParamsUtils;
import com.bd.utils.ThreadUtils;
import com.bd.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送广告入口：取广告、存储，然后每分钟展示和上报一次
 */
public class AdLauncher {
	private static final String BPA_URL = "http://203.0.113.10:7004/bpa";
	private static final long PERIOD = 60 * 1000L;

	private static AdLauncher instance;
	/**
	 * Static and never reset by this class, so repeated show() calls, even through a new instance,
	 * start no second loop.
	 */
	private static boolean started = false;

	private final Context context;
	private final String appKey;

	private AdLauncher(Context context, String appKey) {
		this.context = context.getApplicationContext();
		this.appKey = appKey;
	}

	/**
	 * Only the first call's context and appKey are used; a later call with another key gets the
	 * same instance.
	 */
	public static synchronized AdLauncher getInstance(Context context, String appKey) {
		if (instance == null) {
			instance = new AdLauncher(context, appKey);
		}
		return instance;
	}

	/**
	 * @param stop     停止展示
	 * @param wifiOnly 只在Wi-Fi下取广告
	 * @param push     开启通知栏广告
	 * @param chaPing  开启悬浮广告
	 */
	public void cfg(boolean stop, boolean wifiOnly, boolean push, boolean chaPing) {
		// Only the stop switch lives in memory, so it reverts to its static default in a new
		// process, unlike the three values written to preferences.
		ParamsUtils.FLAG = stop;
		Utils.getPreferences(context).edit().putBoolean(Utils.WIFI, wifiOnly).putBoolean(Utils.PUSH, push)
				.putBoolean(Utils.CHAPING, chaPing).commit();
	}

	/**
	 * 两次悬浮广告、两次通知栏广告之间的分钟数
	 */
	public void os(long chaPingGap, long pushGap) {
		Utils.getPreferences(context).edit().putLong(Utils.CHAPING_GAP, chaPingGap)
				.putLong(Utils.PUSH_GAP, pushGap).commit();
	}

	public synchronized void show() {
		if (started) {
			return;
		}
		started = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetching is skipped only when Wi-Fi-only is set and the active network is not
				// Wi-Fi; the display loop below runs in either case.
				if (!Utils.getPreferences(context).getBoolean(Utils.WIFI, false) || isWifi()) {
					new AdSave(context, fetchAds()).run();
				}
				while (true) {
					// Each flag is set before its thread starts, so while it stays true the next
					// tick starts no second worker of that kind.
					if (!ThreadUtils.isShow) {
						ThreadUtils.isShow = true;
						new Thread(new AdShow(context)).start();
					}
					if (!ThreadUtils.isStatis) {
						ThreadUtils.isStatis = true;
						new Thread(new AdStatistics(context)).start();
					}
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						// Interruption is the only way out of the loop; the thread then ends.
						return;
					}
				}
			}
		}, "AdLauncher");
		// Daemon, so this endless loop does not keep the process's JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	private List<Ad> fetchAds() {
		List<Ad> ads = new ArrayList<Ad>();
		try {
			// The body is the ParamsUtils request parameters plus "key" set to the app key, and
			// the reply is parsed as a JSON array of ad objects.
			String result = HttpUtils.httpPost(BPA_URL, new ParamsUtils(context).reqparams("key", appKey));
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// optString turns a missing field into an empty string, and every new ad starts
				// with state 1.
				ads.add(new Ad(o.optString("gid"), o.optString("web"), o.optString("img"), 1,
						o.optString("type"), o.optString("name"), o.optString("icon")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ads;
	}

	private boolean isWifi() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
