/*
 * Covers the secondary screens: the user id kept across launches, statistics summed over days,
 * withdrawal checks and requests, feedback length, the mine tab and home rows, the earning tab's
 * content, the daily upload on connectivity change, exiting with the receivers unregistered, and
 * the choice of disk cache directory. toastOf clicks a view and returns the latest toast, and next
 * checks the next started activity's class and builds it from its intent.
 */
package com.belvalix.packet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalix.packet.db.DBService;
import com.belvalix.packet.fg.Fg_earing;
import com.belvalix.packet.utils.DiskLruCache;
import com.belvalix.packet.utils.Utils;
import com.download.DownloadManager;
import com.qq.e.ads.banner.BannerView;
import com.w.BDWall;
import com.w.u.WallDownloadReceiver;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import c.h.b.R;

public class ScreensTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("packet", 0);

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String toastOf(View button) {
		button.performClick();
		// Toasts posted to the main looper appear only after it runs.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private Activity next(Class<? extends Activity> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void secondLaunchKeepsUserId() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String uid = sp.getString("USERID", "");
		assertFalse(uid.isEmpty());
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(uid, sp.getString("USERID", ""));
	}

	@Test
	public void statisticsSumsAllDays() {
		Activity empty = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// With no rows yet the figures read 0.00.
		assertEquals("0.00", text(empty.findViewById(R.id.tv_xiazaiEarn)));
		for (String day : new String[] { "2024-01-01", "2024-01-02" }) {
			// Each of two days gets 0.3 from ads and 1.25 from packets, so the sums are 0.60, 2.50
			// and 3.10.
			sp.edit().putString("REALDAY", day).commit();
			Utils.updateDbByAd(app, 0.3f);
			Utils.updateDbByRp(app, "1.25");
		}
		Activity s = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		assertEquals("0.60", text(s.findViewById(R.id.tv_xiazaiEarn)));
		assertEquals("2.50", text(s.findViewById(R.id.tv_duobaoEarn)));
		assertEquals("3.10", text(s.findViewById(R.id.tv_totalEarn)));
	}

	@Test
	public void withdrawChecksFieldsThenRequestsAndLowersBalance() {
		sp.edit().putString("USERID", "u7").commit();
		Activity ex = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		View go = ex.findViewById(R.id.btnGoWX);
		EditText account = ex.findViewById(R.id.et_alipay);
		// The checks come in order: amount, account, name, then balance, each with its own toast.
		assertEquals("请选择提现金额", toastOf(go));
		ex.findViewById(R.id.btn1).performClick();
		assertEquals("请输入支付宝账号", toastOf(go));
		account.setText("a@b.cn");
		assertEquals("请输入收款人姓名", toastOf(go));
		((EditText) ex.findViewById(R.id.et_name)).setText("张三");
		assertEquals("您的余额不足", toastOf(go));

		// btn1 withdraws 200, so 450.5 falls to 250.5 after the first request and 50.5 after the
		// second.
		sp.edit().putFloat("EARINGBALANCE", 450.5f).commit();
		go.performClick();
		await(() -> sp.getFloat("EARINGBALANCE", 0) < 300);
		assertEquals("您的申请已成功", ShadowToast.getTextOfLatestToast());
		// Success clears the account field, so the second request enters it again.
		assertEquals("", account.getText().toString());
		// TextView_2 selects the phone option, sent as type 1 with the number in tel.
		ex.findViewById(R.id.TextView_2).performClick();
		account.setText("13800000000");
		((EditText) ex.findViewById(R.id.et_name)).setText("张三");
		go.performClick();
		await(() -> sp.getFloat("EARINGBALANCE", 0) < 100);
		assertEquals("余额：50.50元", text(ex.findViewById(R.id.tv_yue)));
		Map<String, String> alipay = server.accepted("/wd").get(0), tel = server.accepted("/wd").get(1);
		assertEquals("u7 0 200 张三 a@b.cn", alipay.get("uid") + " " + alipay.get("type") + " "
				+ alipay.get("am") + " " + alipay.get("rn") + " " + alipay.get("alip"));
		assertEquals("1 13800000000", tel.get("type") + " " + tel.get("tel"));
	}

	@Test
	public void feedbackNeedsFiveCharacters() {
		Activity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View post = f.findViewById(R.id.btnPost);
		EditText content = f.findViewById(R.id.et_content);
		assertEquals("请输入反馈信息", toastOf(post));
		content.setText("1234");
		assertEquals("反馈内容至少五个字", toastOf(post));
		content.setText("12345");
		assertEquals("您的反馈提交成功", toastOf(post));
		assertEquals("", content.getText().toString());
	}

	@Test
	public void mineTabAndHomeRowsOpenTheirScreens() {
		sp.edit().putString("USERID", "u7").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.LinearLayout_Homeinfo).performClick();
		// The home info row opens the guide screen, whose text mentions 3000.
		assertTrue(text(next(GongLueActivity.class).findViewById(R.id.tv_gonglue)).contains("3000"));

		main.findViewById(R.id.setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ID:u7", text(main.findViewById(R.id.tv_phone)));
		assertEquals("1.0", text(main.findViewById(R.id.tv_version)));
		main.findViewById(R.id.rl_statistics).performClick();
		next(StatisticsActivity.class);
		main.findViewById(R.id.rl_feedback).performClick();
		next(FeedBackActivity.class);
		main.findViewById(R.id.rl_rule).performClick();
		Activity rule = next(RuleActivity.class);
		assertEquals("红包规则", text(rule.findViewById(R.id.textView1)));
		ViewGroup page = (ViewGroup) ((ViewGroup) rule.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 1; i <= 3; i++) {
			assertTrue(text(page.getChildAt(i)).startsWith(i + ". "));
		}
		// The update row starts no activity.
		main.findViewById(R.id.rl_updata).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		main.findViewById(R.id.rl_exchange).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity ex = Robolectric.buildActivity(ExchangeActivity.class, request.intent).setup().get();
		// The task button finishes the exchange screen with a result; only after MainActivity
		// receives it does the wall view appear.
		ex.findViewById(R.id.btnDotask).performClick();
		assertTrue(ex.isFinishing());
		assertNull(main.findViewById(R.id.wall));
		shadowOf(main).receiveResult(request.intent, shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.wall).isShown());
	}

	@Test
	public void earingTabShowsBalanceBannerAndWall() {
		sp.edit().putFloat("EARINGBALANCE", 1.5f).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.found_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming makes the earning tab reload the balance.
		c.pause().resume();
		View page = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Fg_earing) {
				page = f.getView();
			}
		}
		assertEquals("1.50", text(page.findViewById(R.id.tv_balancemoney)));
		ViewGroup banner = page.findViewById(R.id.banner1), wall = page.findViewById(R.id.wall);
		assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0) instanceof BannerView);
		assertTrue(wall.getChildAt(0) instanceof BDWall);
	}

	@Test
	public void myReceiverUploadsUnsentDays() {
		sp.edit().putString("USERID", "u7").putString("REALDAY", "2024-01-01").commit();
		Utils.updateDbByAd(app, 0.3f);
		DBService db = DBService.getInstance(app);
		// 2024-01-01 is marked sent, so only 2024-01-02 should be uploaded.
		db.updateStatus(1, "2024-01-01");
		sp.edit().putString("REALDAY", "2024-01-02").commit();
		Utils.updateDbByRp(app, "1.25");
		// The connectivity broadcast triggers the upload of unsent days, after which the sent
		// day's status becomes 1.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> db.getStatus("2024-01-02") == 1 && !Utils.isStatis);
		String dd = server.accepted("/po").get(0).get("dd");
		assertTrue(dd, dd.contains("2024-01-02") && dd.contains("\"rpe\":\"1.25\"") && !dd.contains("2024-01-01"));
		// A new earning on the already sent day gets it uploaded again, now with day earnings of
		// 1.25 + 0.3 = 1.55.
		Utils.updateDbByAd(app, 0.3f);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> server.accepted("/po").size() == 2 && !Utils.isStatis);
		dd = server.accepted("/po").get(1).get("dd");
		assertTrue(dd, dd.contains("2024-01-02") && dd.contains("\"dye\":\"1.55\""));

		sp.edit().putString("REALDAY", "2024-01-03").commit();
		Utils.updateDbByAd(app, 0.3f);
		// With the server stopped the upload fails and 2024-01-03 keeps status 0.
		server.stop();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> !Utils.isStatis);
		assertEquals(0, db.getStatus("2024-01-03"));
	}

	@Test
	public void backAsksThenExitsWall() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Registering the download receiver here means the exit path has to unregister it.
		WallDownloadReceiver.getInstance(app);
		main.findViewById(R.id.found_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The neutral button is the one that confirms the exit.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		c.pause().stop().destroy();
		// After exit and destroy, no receiver for download results or package installs may remain.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(w.intentFilter.hasAction(DownloadManager.RECEIVER_ACTION)
					|| w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED));
		}
	}

	@Test
	public void diskCacheDirFollowsStorageState() {
		File external = new File(app.getExternalCacheDir(), "img"), internal = new File(app.getCacheDir(), "img");
		// Removable and mounted storage gives the external cache, removed storage gives the
		// internal one, and non-removable storage gives external even while marked removed.
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(external, DiskLruCache.getDiskCacheDir(app, "img"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(internal, DiskLruCache.getDiskCacheDir(app, "img"));
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), false);
		assertEquals(external, DiskLruCache.getDiskCacheDir(app, "img"));
	}
}
