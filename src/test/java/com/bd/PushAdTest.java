/*
 * Drives the push-ad SDK end to end against the stub server. Launching fetches two ads, stores
 * them with their images and reports them. The notification ad and the float ad each show and open
 * the Web page. The gap settings and the stop flag hold further notifications back, Wi-Fi-only
 * suppresses the fetch on mobile, and state rows leave the database only once the server accepts
 * them. Helpers read the notification shadow, the window manager's floating views and the ADSSTATE
 * table directly.
 */
package com.bd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bd.b.Ad;
import com.bd.b.DBOpenHelper;
import com.bd.b.DBService;
import com.bd.t.AdShow;
import com.bd.t.AdStatistics;
import com.bd.utils.ImageUtils;
import com.bd.utils.ThreadUtils;
import com.belvalix.packet.AppTestCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import c.h.b.R;
import plugin.loader.com.AdLauncher;

public class PushAdTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);
	private final String page = "/files/page.html";

	/** As SplashActivity starts the push ads. */
	private AdLauncher launch() {
		// Notifications and floats both on, a 30-minute float gap and a 5-minute notification gap.
		AdLauncher launcher = AdLauncher.getInstance(app, "k1");
		launcher.cfg(false, false, true, true);
		launcher.os(30, 5);
		launcher.show();
		return launcher;
	}

	private DBService db() {
		return DBService.getInstance(app);
	}

	private int notifications() {
		return shadowOf(nm).getAllNotifications().size();
	}

	private boolean shown(String gid) {
		List<Ad> ads = db().getNoShowAds();
		// A null list from getNoShowAds counts as every ad having been shown.
		return ads == null || ads.stream().noneMatch(a -> a.getGid().equals(gid));
	}

	private List<View> floating() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	/** A state row was saved, whether AdStatistics has sent it yet or not. */
	private boolean saved(String gid, String action) {
		Cursor c = DBOpenHelper.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT 1 FROM ADSSTATE WHERE GID=? AND ACTION=?", new String[] {gid, action});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Test
	public void launchSavesAdsAndImages() {
		// The second getInstance with "k2" returns the same launcher and the second launch is a
		// no-op, so exactly one /bpa request with key k1 is expected.
		assertSame(launch(), AdLauncher.getInstance(app, "k2"));
		launch();
		// A /bpd upload only arrives after the fetch and save have run and the statistics worker
		// has sent the saved states.
		await(() -> !server.accepted("/bpd").isEmpty());
		List<Map<String, String>> bpa = server.accepted("/bpa");
		assertEquals(1, bpa.size());
		assertEquals("k1", bpa.get(0).get("key"));
		assertEquals("c.h.b", bpa.get(0).get("pk"));
		assertEquals("1.0", bpa.get(0).get("vn"));
		List<Ad> ads = db().getAds();
		assertEquals(2, ads.size());
		assertEquals("p1", ads.get(0).getGid());
		assertEquals("1", ads.get(0).getType());
		assertEquals("每日资讯 " + server.base() + "/files/icon.png", ads.get(0).getName() + " " + ads.get(0).getIcon());
		assertEquals("2", ads.get(1).getType());
		assertEquals(server.base() + page, ads.get(1).getWeb());
		String sent = server.accepted("/bpd").get(0).get("data");
		for (String gid : new String[] {"p1", "p2"}) {
			// Storing each ad saves action "1" for it, and both appear in the first statistics
			// upload.
			assertTrue(sent, sent.contains("{\"a\":\"1\",\"i\":\"" + gid + "\"}"));
			for (String kind : new String[] {"_icon.png", "_img.png"}) {
				// Each ad's icon and image are saved as gid + "_icon.png" and gid + "_img.png" in
				// the image directory, and both decode at 48 pixels wide.
				Bitmap image = BitmapFactory.decodeFile(ImageUtils.getImageDir() + gid + kind);
				assertNotNull(gid + kind, image);
				assertEquals(48, image.getWidth());
			}
		}
	}

	@Test
	public void notificationAdOpensItsPage() {
		launch();
		// Showing the notification saves action "2"; opening its page later saves "3".
		await(() -> notifications() == 1 && saved("p1", "2"));
		assertTrue(shown("p1"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's RemoteViews are inflated so the icon's bitmap can be checked.
		ImageView icon = n.contentView.apply(app, null).findViewById(R.id.bd_icon);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// The pending intent's saved intent is replayed into a real Web activity to see which URL
		// it loads.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		Web web = Robolectric.buildActivity(Web.class, tap).setup().get();
		assertEquals(server.base() + page, shadowOf((WebView) web.findViewById(R.id.bd_web)).getLastLoadedUrl());
		assertTrue(saved("p1", "3"));
	}

	@Test
	public void floatAdShowsImageAndOpensPageOnTap() {
		launch();
		// The float ad arrives as a FloatAdService start, which the test then drives itself with
		// create and startCommand.
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FloatAdService.class.getName(), start.getComponent().getClassName());
		FloatAdService service = Robolectric.buildService(FloatAdService.class, start).create()
				.startCommand(0, 1).get();
		List<View> views = floating();
		assertEquals(1, views.size());
		ImageView view = (ImageView) views.get(0);
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertTrue(shown("p2"));
		assertTrue(saved("p2", "2"));
		// Tapping opens Web with the ad's gid and page, removes the floating view and makes the
		// service stop itself.
		view.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Web.class.getName(), open.getComponent().getClassName());
		assertEquals("p2", open.getStringExtra("gid"));
		assertEquals(server.base() + page, open.getStringExtra("web"));
		assertTrue(floating().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void gapAndStopFlagHoldAdsBack() {
		AdLauncher launcher = launch();
		// Waiting for isShow to clear means the first AdShow has finished, so the direct run()
		// calls below do not race it.
		await(() -> notifications() == 1 && shown("p1") && !ThreadUtils.isShow);
		// p1 is set back to state 1 so it is eligible again; the 5-minute notification gap alone
		// then blocks a second notification.
		db().updateAdState(1, "p1");
		new AdShow(app).run();
		assertEquals(1, notifications());
		// With the gap at 0 the stop flag alone blocks the next run; clearing it lets the second
		// notification out.
		launcher.os(30, 0);
		launcher.cfg(true, false, true, true);
		new AdShow(app).run();
		assertEquals(1, notifications());
		launcher.cfg(false, false, true, true);
		new AdShow(app).run();
		assertEquals(2, notifications());
		// Exactly one float service start over all these runs, since the 30-minute float gap is
		// unchanged.
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void wifiOnlyFetchesNothingOnMobile() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
		AdLauncher launcher = AdLauncher.getInstance(app, "k1");
		launcher.cfg(false, true, true, true);
		launcher.show();
		// The loop thread sleeping means the fetch decision is already past, so an empty /bpa log
		// shows the fetch was skipped.
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals("AdLauncher") && t.getState() == Thread.State.TIMED_WAITING));
		assertTrue(server.accepted("/bpa").isEmpty());
	}

	@Test
	public void statesAreMarkedSentOnlyWhenServerAccepts() {
		// Opening Web directly saves an action "3" row for p1 without any launcher running.
		Intent open = new Intent(app, Web.class).putExtra("gid", "p1").putExtra("web", server.base() + page);
		Robolectric.buildActivity(Web.class, open).setup();
		// Nothing listens on port 1, so this upload fails and the row must stay.
		System.setProperty("packet.host", "127.0.0.1:1");
		new AdStatistics(app).run();
		assertEquals(1, db().getAdALLState().size());
		System.setProperty("packet.host", "127.0.0.1:" + server.port());
		new AdStatistics(app).run();
		// Once the server accepts, only that state row is sent and it is then gone from the table.
		assertEquals("[{\"a\":\"3\",\"i\":\"p1\"}]", server.accepted("/bpd").get(0).get("data"));
		assertTrue(db().getAdALLState().isEmpty());
	}
}
