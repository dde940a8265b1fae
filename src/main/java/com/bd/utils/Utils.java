/*
 * Reads the ad settings kept in the "bd" preferences, decides whether a push or interstitial ad
 * may go out now, and looks up resource ids by name. gapPush and gapChaPing share one rule: the ad
 * type must be switched on, and its gap in minutes must have passed since the last approval. That
 * approval is then recorded.
 */
package com.bd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

/**
 * 推送广告的设置(AdLauncher 的 cfg、os 写入)和按名称查找资源
 */
public class Utils {
	public static final String WIFI = "wifi";
	public static final String PUSH = "push";
	public static final String CHAPING = "chaping";
	public static final String PUSH_GAP = "push_gap";
	public static final String CHAPING_GAP = "chaping_gap";
	private static final String LAST_PUSH = "last_push";
	private static final String LAST_CHAPING = "last_chaping";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("bd", Context.MODE_PRIVATE);
	}

	/**
	 * 屏幕亮着时才展示悬浮广告
	 */
	public static boolean showCondition(Context context) {
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	public static boolean gapChaPing(Context context) {
		return passGap(context, CHAPING, CHAPING_GAP, LAST_CHAPING);
	}

	public static boolean gapPush(Context context) {
		return passGap(context, PUSH, PUSH_GAP, LAST_PUSH);
	}

	/**
	 * 该类广告已开启且距上次放行已过间隔(分钟)时返回true，并记下这次
	 */
	private static boolean passGap(Context context, String enabled, String gap, String last) {
		SharedPreferences sp = getPreferences(context);
		long now = System.currentTimeMillis();
		// Example: push_gap 30 means 30*60*1000 = 1,800,000 ms must pass. With no stored last time
		// the difference is measured from 0, so the first call passes whenever the type is
		// enabled.
		if (!sp.getBoolean(enabled, false) || now - sp.getLong(last, 0) < sp.getLong(gap, 0) * 60 * 1000) {
			return false;
		}
		// The time is recorded only on approval, so a refused call does not restart the wait.
		sp.edit().putLong(last, now).commit();
		return true;
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	protected static int getResId(Context context, String name, String type) {
		// getIdentifier returns 0 when this package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
