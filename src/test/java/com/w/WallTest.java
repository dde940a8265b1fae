/*
 * Drives the app-wall feature through the real activities under Robolectric, with the stub server
 * answering /bwa and /bwd. launch() runs the splash, lets its 3 seconds pass, opens MainActivity
 * with the intent the splash started, switches to the earning tab and waits until the ad list
 * shows two rows; most tests begin there. DBService holds the saved ads and per-ad action states,
 * which actions() renders as a sorted list of gid=action pairs. installs() drains the started
 * activities and checks that each one is an APK install from Utils.getPath(). installPackage makes
 * a package and its launcher activity known to the shadow package manager.
 */
package com.w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalix.packet.AppTestCase;
import com.belvalix.packet.MainActivity;
import com.belvalix.packet.SplashActivity;
import com.download.DownloadManager;
import com.w.u.AdWallManager;
import com.w.u.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowDialog;

import c.h.b.R;

public class WallTest extends AppTestCase {
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> main;

	private ListView launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The stubbed splash ad dismisses itself after 3000 ms, so idling 3 seconds lets the
		// splash start MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		earningTab(shadowOf(app).getNextStartedActivity());
		ListView list = main.get().findViewById(R.id.adlist);
		// Rows arrive asynchronously after the /bwa answer, and the served list holds two ads.
		await(() -> list.getChildCount() == 2);
		return list;
	}

	private void earningTab(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main.get().findViewById(R.id.found_layout).performClick();
		// Idling runs whatever the tab click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DBService db() {
		return DBService.getInstance(app);
	}

	private String actions() {
		List<String> a = new ArrayList<>();
		for (State s : db().getAdALLState()) {
			a.add(s.getGid() + "=" + s.getAction());
		}
		Collections.sort(a);
		return a.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** Names of the files that the started install intents open. */
	private Set<String> installs() {
		Set<String> files = new TreeSet<>();
		// Each call consumes the started activities, so a later call sees only those started
		// since.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("application/vnd.android.package-archive", i.getType());
			// The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with nothing else set.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
			File f = new File(i.getData().getPath());
			assertEquals(Utils.getPath(), f.getParent());
			files.add(f.getName());
		}
		return files;
	}

	private void installPackage(String pname) {
		PackageInfo p = new PackageInfo();
		p.packageName = pname;
		shadowOf(app.getPackageManager()).installPackage(p);
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = pname;
		r.activityInfo.name = pname + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pname), r);
	}

	@Test
	public void launchReportsStatesAndListsWallAds() {
		// A show state for w9 is pending before launch; launch must post it to /bwd as a JSON
		// array and then hold no states.
		db().saveAdshowState("w9", "1");
		installPackage("com.example.ledger");
		ListView list = launch();
		assertEquals("[{\"a\":\"1\",\"i\":\"w9\"}]", server.accepted("/bwd").get(0).get("data"));
		assertEquals("[]", actions());
		// The /bwa request carries the same download key that DownloadService reports.
		assertEquals(DownloadService.getDownKey(app), server.accepted("/bwa").get(0).get("dk"));
		View row = list.getChildAt(0);
		assertEquals("天气通.apk", text(row, R.id.adname));
		assertEquals("0.3M", text(row, R.id.adsize));
		assertEquals("+0.50元", text(row, R.id.adprice));
		assertEquals("安装", text(row, R.id.adinstall));
		// The second row offers 打开 rather than 安装, which the test ties to com.example.ledger being
		// installed before launch.
		assertEquals("打开", text(list.getChildAt(1), R.id.adinstall));
		// The icon loads asynchronously, so it is awaited last.
		await(() -> ((ImageView) row.findViewById(R.id.adicon)).getDrawable() != null);
	}

	@Test
	public void initWallWithoutServerKeepsListAndPendingStates() {
		db().saveAd(new Ad("w1", "a.apk", "1M", "+1元", "", "", "", "a.b", "1", "0"));
		db().saveAdshowState("w1", "1");
		// With the server gone, initWall must neither drop the saved ad nor the pending state.
		server.stop();
		AdWallManager.getInstance(app).initWall();
		assertEquals(1, db().getAllAds().size());
		assertEquals(1, db().getAdALLState().size());
	}

	@Test
	public void installDownloadsWithProgressAndPromptsInstall() {
		ListView list = launch();
		list.getChildAt(0).findViewById(R.id.adinstall).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("天气通.apk", text(d, R.id.appname));
		assertEquals("0.3M", text(d, R.id.size));
		d.findViewById(R.id.xiazai).performClick();
		// The dialog's percentage text reaches 100% as the download finishes.
		await(() -> "100%".equals(text(d, R.id.progress_percent)));
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.progress)).getProgress());
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("[天气通.apk]", installs().toString());
		assertEquals(new File("stubs/server/stubserver/data/files/app.apk").length(),
				new File(Utils.getPath(), "天气通.apk").length());
		// The download leaves two states for w1: action 1, then action 2.
		assertEquals("[w1=1, w1=2]", actions());
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void installedPackageCreditsPointsOnceAndOpens() {
		ListView list = launch();
		installPackage("com.example.weather");
		// One unrelated package and then the weather package twice are announced; the single w1=3
		// checked below shows that the duplicate credits nothing more.
		for (String p : new String[] { "other", "weather", "weather" }) {
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example." + p)));
		}
		await(() -> list.getChildCount() == 2 && "打开".equals(text(list.getChildAt(0), R.id.adinstall)));
		// Pausing and resuming refreshes the balance shown beside the wall, which must now read
		// 0.50.
		main.pause().resume();
		assertEquals("0.50", text((View) main.get().findViewById(R.id.wall).getParent(), R.id.tv_balancemoney));
		assertEquals("[w1=3]", actions());
		list.getChildAt(0).findViewById(R.id.adinstall).performClick();
		assertEquals("com.example.weather", shadowOf(app).getNextStartedActivity().getPackage());
	}

	@Test
	public void downloadedAppBringsUpReminder() throws Exception {
		// Empty files in the download folder are enough to make the reminder dialog appear on
		// launch.
		new File(Utils.getPath(), "天气通.apk").createNewFile();
		new File(Utils.getPath(), "记账本.apk").createNewFile();
		launch();
		for (int button : new int[] { R.id.adinstall, R.id.onekeyinstall, R.id.close }) {
			if (button != R.id.adinstall) {
				// A fresh MainActivity, built without the splash's intent, brings the reminder up
				// again for each further button.
				earningTab(null);
			}
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof DialogRemind && d.isShowing());
			assertEquals("天气通.apk", text(d, R.id.adname));
			d.findViewById(button).performClick();
			assertFalse(d.isShowing());
			// Both install buttons start installs of both downloaded files; close starts none.
			assertEquals(button == R.id.close ? "[]" : "[天气通.apk, 记账本.apk]", installs().toString());
		}
	}

	@Test
	public void exitLeavesNoWallListener() throws Exception {
		new File(Utils.getPath(), "天气通.apk").createNewFile();
		launch();
		assertTrue(Utils.ISSHOWING);
		// Back opens the exit dialog, and its neutral button confirms the exit.
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		assertFalse(Utils.ISSHOWING);
		// After destroy, no receiver for download events or added packages may remain registered.
		for (Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(w.getIntentFilter().hasAction(DownloadManager.RECEIVER_ACTION));
			assertFalse(w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED));
		}
	}

	@Test
	public void downloadKeyIsKeptAcrossRestart() throws Exception {
		String key = DownloadService.getDownKey(app);
		// Clearing the cached static key through reflection makes the next getDownKey read it
		// again, as after a restart; the key must come back unchanged.
		Field f = DownloadService.class.getDeclaredField("mDownKey");
		f.setAccessible(true);
		f.set(null, null);
		assertEquals(key, DownloadService.getDownKey(app));
		// The key is digits followed by an underscore.
		assertTrue(key.matches("\\d+_"));
	}
}
