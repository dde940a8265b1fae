/*
 * Covers app start. With a stale REALDAY, the splash moves REALDAY to today, zeroes the daily
 * counters and stores a user id. After its delay it opens MainActivity and finishes. MainActivity
 * then walks the user through the guide to a first red packet worth 6 to 8. The second test points
 * the host at a socket that accepts but never answers and expects the splash to move on within 10
 * seconds.
 */
package com.belvalix.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import c.h.b.R;

public class LaunchTest extends AppTestCase {

	@Test
	public void launchStartsNewDayShowsHomeAndGuideToFirstRedPacket() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("packet", 0);
		// Daily counters are at their limits under an old date, so the new-day reset is visible.
		sp.edit().putString("REALDAY", "2000-01-01").putInt("GDTClickTimes", 5).putInt("GRABTIMES", 3)
				.putInt("SHAKETIMES", 3).commit();

		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// idleFor advances the looper's clock past the splash delay without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		String uid = sp.getString("USERID", "");
		assertFalse(uid.isEmpty());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sp.getString("REALDAY", ""));
		assertEquals(0, sp.getInt("GDTClickTimes", -1));
		assertEquals(0, sp.getInt("GRABTIMES", -1));
		assertEquals(0, sp.getInt("SHAKETIMES", -1));

		// the first-start thread reads the preferences only once the screen is up
		Field lock = sp.getClass().getDeclaredField("mLock");
		lock.setAccessible(true);
		MainActivity main;
		synchronized (lock.get(sp)) {
			main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		}
		View guide2 = main.findViewById(R.id.guide2);
		await(() -> guide2.getVisibility() == View.VISIBLE);
		// SHORTCUT turning false shows that the first-start thread has run.
		await(() -> !sp.getBoolean("SHORTCUT", true));
		await(() -> ((TextView) main.findViewById(R.id.tv_balancemoney)).getText().length() > 0);
		assertEquals("0.00", ((TextView) main.findViewById(R.id.tv_balancemoney)).getText().toString());

		guide2.performClick();
		View guide3 = main.findViewById(R.id.guide3);
		assertEquals(View.VISIBLE, guide3.getVisibility());
		guide3.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent packet = shadowOf(main).getNextStartedActivity();
		assertEquals("0", packet.getStringExtra("type"));
		Robolectric.buildActivity(OpenRpActivity.class, packet).setup();
		float balance = sp.getFloat("EARINGBALANCE", 0);
		assertTrue("first red packet " + balance, balance >= 6 && balance <= 8);
	}

	@Test
	public void splashWaitsOnlyBrieflyForAServerThatDoesNotAnswer() throws Exception {
		// The socket is never accepted from or read, so a request to it connects and then waits
		// for a reply that never comes.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("packet.host", "127.0.0.1:" + silent.getLocalPort());
			Robolectric.buildActivity(SplashActivity.class).setup();
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// The wall-clock bound shows the splash does not wait on the silent server for long.
			assertTrue(System.currentTimeMillis() - start < 10000);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}
