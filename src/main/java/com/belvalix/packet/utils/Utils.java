/*
 * Keeps the user's counters, dates and balances in the "packet" preferences and books ad and
 * red-packet earnings into daily database rows. It also holds the dialogs, timers and shortcut
 * code shared by several screens. Earnings go through addEaring, which reads the stored server
 * day, updates that day's row and then both running totals. Interstitial rate limits use stored
 * timestamps: gapGDT records each approval itself, while gapShowGDT relies on showInterstitial
 * with type 1 to record. The static goEaring must be set before the "去做任务" button of either dialog
 * is pressed.
 */
package com.belvalix.packet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c.h.b.R;

import com.belvalix.packet.GoEaring;
import com.belvalix.packet.OpenRpActivity;
import com.belvalix.packet.SplashActivity;
import com.belvalix.packet.db.DBService;
import com.belvalix.packet.view.NoChance;
import com.belvalix.packet.view.NotTimeYet;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * 用户数据(SharedPreferences)、收益记录和各界面共用的操作
 */
public class Utils {

	// SharedPreferences 的键
	public static final String HASACCOUNT = "HASACCOUNT";
	public static final String USERID = "USERID";
	public static final String REALDAY = "REALDAY";
	public static final String GDTClickTimes = "GDTClickTimes";
	public static final String GRABTIMES = "GRABTIMES";
	public static final String SHAKETIMES = "SHAKETIMES";
	public static final String ISFIRSTSTART = "ISFIRSTSTART";
	public static final String SHORTCUT = "SHORTCUT";
	public static final String ISFIRSTUSE = "ISFIRSTUSE";
	public static final String MAXTIMES = "MAXTIMES";
	public static final String EARINGTOTAL = "EARINGTOTAL";
	public static final String EARINGBALANCE = "EARINGBALANCE";
	private static final String LASTGDT = "LASTGDT";
	private static final String LASTSHOWGDT = "LASTSHOWGDT";

	// 每天的抢红包、摇一摇次数
	private static final int DEFAULT_MAXTIMES = 3;
	// 开抢时间(点)，每场60分钟
	private static final int[] GRAB_HOURS = { 10, 15, 20 };

	/**
	 * Static flags shared across screens; setTime updates isGrabTime on each run, and
	 * openRedPacketshake sets isShaked back to true.
	 */
	public static boolean isShaked = true;
	public static boolean isStatis = false;
	public static boolean isGrabTime = false;
	/**
	 * Called by goTaskListener; if it is still null when that button is pressed, the call throws.
	 */
	public static GoEaring goEaring;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("packet", Context.MODE_PRIVATE);
	}

	public static boolean isFirstUse(Context context, String key) {
		// A key that was never written counts as first use; updateIsFirstUse stores false for it.
		return getPreferences(context).getBoolean(key, true);
	}

	public static void updateIsFirstUse(Context context, String key) {
		getPreferences(context).edit().putBoolean(key, false).commit();
	}

	public static boolean isFirstStart(Context context, String key) {
		// Reads the same stored boolean as isFirstUse, so both pairs of methods read and clear the
		// same key.
		return isFirstUse(context, key);
	}

	public static void updateIsFirstStart(Context context, String key) {
		updateIsFirstUse(context, key);
	}

	public static String getUID(Context context) {
		// Each call makes a new random id, a UUID with its dashes removed (32 hex characters); the
		// context is not used.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void updateUserId(Context context, String key, String uid) {
		getPreferences(context).edit().putString(key, uid).commit();
	}

	public static String getUserId(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * 从服务器获取当天日期，没有应答时返回空列表
	 */
	public static List<String> checkDate() {
		List<String> result = new ArrayList<String>();
		// Posts with no parameters; a non-empty reply is trimmed and becomes the only element.
		String day = HttpUtils.httpPost(HttpUtils.dateURL, new ArrayList<NameValuePair>());
		if (!TextUtils.isEmpty(day)) {
			result.add(day.trim());
		}
		return result;
	}

	public static String getRealDay(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void updateRealDay(Context context, String key, String day) {
		getPreferences(context).edit().putString(key, day).commit();
	}

	public static int getGDTTimes(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void updateGDTTimes(Context context, String key, int times) {
		getPreferences(context).edit().putInt(key, times).commit();
	}

	public static int getGrabTimes(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void updateGrabTimes(Context context, String key, int times) {
		getPreferences(context).edit().putInt(key, times).commit();
	}

	public static void updateShakeTimes(Context context, String key, int times) {
		updateGrabTimes(context, key, times);
	}

	public static int getMaxTimes(Context context, String key) {
		// The daily limit is 3 until a value is stored.
		return getPreferences(context).getInt(key, DEFAULT_MAXTIMES);
	}

	public static float getEaringTotal(Context context, String key) {
		return getPreferences(context).getFloat(key, 0);
	}

	public static float getEaringBalance(Context context, String key) {
		return getPreferences(context).getFloat(key, 0);
	}

	public static void updateBalance(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).commit();
	}

	/**
	 * 广告收益记入当天的B列
	 */
	public static void updateDbByAd(Context context, float money) {
		addEaring(context, money, true);
	}

	/**
	 * 红包收益记入当天的C列
	 */
	public static void updateDbByRp(Context context, String money) {
		// Float.parseFloat throws when the text is not a number.
		addEaring(context, Float.parseFloat(money), false);
	}

	/**
	 * Synchronized on the class so two earnings booked at once cannot both read the same old
	 * values and lose one addition.
	 */
	private static synchronized void addEaring(Context context, float money, boolean byAd) {
		// The day comes from the stored server date, so rows follow that date and not the device
		// clock.
		String day = getRealDay(context, REALDAY);
		DBService db = DBService.getInstance(context);
		// A day without a row gets one before its columns are added to.
		if (db.getUserInfo(day) == null) {
			db.insertByDate(day);
		}
		// Example: a day total of 1.2 plus money 0.5 gives 1.7, and the ad or red-packet column
		// for that day grows by the same 0.5.
		db.updateEaringToday(db.getEaringToday(day) + money, day);
		if (byAd) {
			db.updateEaringAd(db.getEaringAd(day) + money, day);
		} else {
			db.updateEaringHb(db.getEaringHb(day) + money, day);
		}
		// The day's status is set back to 0 after each change.
		db.updateStatus(0, day);
		// The lifetime total and the balance both grow by the same amount.
		updateBalance(context, EARINGTOTAL, getEaringTotal(context, EARINGTOTAL) + money);
		updateBalance(context, EARINGBALANCE, getEaringBalance(context, EARINGBALANCE) + money);
	}

	/**
	 * 距上次计入的广告点击至少30秒时返回true并记下这次
	 */
	public static boolean gapGDT(Context context) {
		return passGap(context, LASTGDT, 30 * 1000L, true);
	}

	/**
	 * 距上次切换页面的插屏广告至少3分钟
	 */
	public static boolean gapShowGDT(Context context) {
		return passGap(context, LASTSHOWGDT, 3 * 60 * 1000L, false);
	}

	private static boolean passGap(Context context, String key, long gap, boolean record) {
		long now = System.currentTimeMillis();
		// Example: with a 30 s gap and a last record at 1,000,000 ms, a call at 1,020,000 ms
		// returns false and one at 1,030,000 ms returns true.
		if (now - getPreferences(context).getLong(key, 0) < gap) {
			return false;
		}
		// Only gapGDT asks for the time to be recorded here.
		if (record) {
			getPreferences(context).edit().putLong(key, now).commit();
		}
		return true;
	}

	public static void showInterstitial(Context context, String posId) {
		showInterstitial(context, posId, 0);
	}

	/**
	 * type 为1时记下展示时间，供 gapShowGDT 判断
	 */
	public static void showInterstitial(Context context, String posId, int type) {
		// The context must be an Activity; the ad is shown from the receive callback once loading
		// succeeds.
		final InterstitialAD iad = new InterstitialAD((Activity) context, Constants_GDT.APPID, posId);
		iad.setADListener(new InterstitialADListener() {
			@Override
			public void onADReceive() {
				iad.show();
			}
		});
		iad.loadAD();
		// The time is stored when loading is requested, whether or not an ad arrives later.
		if (type == 1) {
			getPreferences(context).edit().putLong(LASTSHOWGDT, System.currentTimeMillis()).commit();
		}
	}

	public static void openRedPacketgrab(Context context) {
		// The count is raised before the opening screen starts; OpenRpActivity gets type "0" for a
		// grab and "1" for a shake.
		updateGrabTimes(context, GRABTIMES, getGrabTimes(context, GRABTIMES) + 1);
		openRedPacket(context, "0");
	}

	public static void openRedPacketshake(Context context) {
		// getGrabTimes reads any int key, so here it reads the separate SHAKETIMES count.
		updateShakeTimes(context, SHAKETIMES, getGrabTimes(context, SHAKETIMES) + 1);
		openRedPacket(context, "1");
		isShaked = true;
	}

	private static void openRedPacket(Context context, String type) {
		Intent intent = new Intent(context, OpenRpActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 不在抢红包时间
	 */
	public static void notGrabTime(Context context) {
		NotTimeYet.Builder builder = new NotTimeYet.Builder(context);
		builder.setPositiveButton1("去做任务", goTaskListener);
		builder.setNegativeButton("取消", dismissListener);
		builder.create().show();
	}

	/**
	 * 今天的机会已用完
	 */
	public static void noMoreTimes(Context context) {
		NoChance.Builder builder = new NoChance.Builder(context);
		builder.setPositiveButton1("去做任务", goTaskListener);
		builder.setNegativeButton("取消", dismissListener);
		builder.create().show();
	}

	private static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private static final DialogInterface.OnClickListener goTaskListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			goEaring.goEaring();
		}
	};

	/**
	 * 红包每天10点、15点、20点开抢，每场60分钟。场内隐藏倒计时；场外显示距下一场的时、分
	 */
	public static void setTime(Activity activity, TextView next_time, TextView tv_hours,
			TextView tv_minutes, View ll_time) {
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The starting value is the first session hour on the next day (34), used when every
		// session today has passed.
		int nextHour = GRAB_HOURS[0] + 24;
		for (int hour : GRAB_HOURS) {
			// A minute count in [hour*60, hour*60+60) means that session is on; for example, 15:20
			// gives 920, which falls within 900–959.
			if (minutes >= hour * 60 && minutes < hour * 60 + 60) {
				isGrabTime = true;
				next_time.setText(hour + ":00场红包正在开抢");
				ll_time.setVisibility(View.GONE);
				return;
			}
			// Keeps the earliest session hour that is still ahead.
			if (minutes < hour * 60 && nextHour > hour) {
				nextHour = hour;
			}
		}
		isGrabTime = false;
		// Example: at 16:30 (990) the next hour is 20, so left = 1200 - 990 = 210, shown as 3
		// hours 30 minutes. At 21:30 (1290) it is 34, so left = 750, shown as 12 hours 30 minutes
		// with the label "10:00".
		int left = nextHour * 60 - minutes;
		next_time.setText("下一场 " + nextHour % 24 + ":00");
		tv_hours.setText(String.valueOf(left / 60));
		tv_minutes.setText(String.valueOf(left % 60));
		ll_time.setVisibility(View.VISIBLE);
	}

	public static String getMarqueeText(Context context) {
		int grabTimes = getGrabTimes(context, GRABTIMES);
		// Clamped at 0; for example, a limit of 3 with 5 grabs shows 0 left.
		int left = Math.max(0, getMaxTimes(context, MAXTIMES) - grabTimes);
		return "今天已抢红包" + grabTimes + "次，还有" + left + "次机会";
	}

	/**
	 * 在桌面创建快捷方式
	 */
	public static void createShortCut(Context context) {
		Intent launch = new Intent(context, SplashActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// "duplicate" set to false asks the launcher not to add a second copy.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
		// Marks the SHORTCUT key as used, so isFirstStart for that key returns false afterwards.
		updateIsFirstStart(context, SHORTCUT);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version is returned when the package lookup fails.
			return "";
		}
	}

	public static String getAppMetaData(Context context, String name) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return info.metaData.getString(name);
	}
}
