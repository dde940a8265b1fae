/*
 * Base for the Robolectric tests. Before each test it resets the app's statics by reflection and
 * only then starts a StubServer and points packet.host at it. After each test it interrupts and
 * joins any AdLauncher thread and waits for the show and statistics workers to clear their flags.
 * It then destroys the image loader if it was started, stops the server and clears the property.
 * Subclasses use server to read accepted requests and await to poll conditions.
 */
package com.belvalix.packet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bd.utils.ThreadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the stub server for each test, points packet.host at it, and clears the process-wide
 * singletons and flags that the app keeps in static fields, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		resetStatics();
		// Port 0 lets the server pick a free port, which server.port() reports.
		server = new StubServer(0, Paths.get("stubs/server/stubserver/data"));
		System.setProperty("packet.host", "127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() throws InterruptedException {
		// push-ad threads left running would reach the next test's singletons
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("AdLauncher".equals(thread.getName())) {
				thread.interrupt();
				// Each thread is given up to 5 seconds to end after the interrupt.
				thread.join(5000);
			}
		}
		// The AdShow and AdStatistics workers are not interrupted, so their flags are awaited
		// instead; a worker still running could otherwise touch the statics the next test resets.
		await(() -> !ThreadUtils.isShow && !ThreadUtils.isStatis);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		server.stop();
		System.clearProperty("packet.host");
	}

	private static void resetStatics() throws Exception {
		set("com.belvalix.packet.db.DBService", "dbService", null);
		set("com.belvalix.packet.db.DBOpenHelper", "data", null);
		set("com.w.DBService", "dbService", null);
		set("com.w.DBOpenHelper", "instance", null);
		set("com.bd.b.DBService", "dbService", null);
		set("com.bd.b.DBOpenHelper", "instance", null);
		set("com.download.DownloadManager", "instance", null);
		set("com.download.DownloadDatabase", "instance", null);
		set("com.download.DownloadUtils", "preferences", null);
		set("com.download.DownloadUtils", "connectivityManager", null);
		set("com.w.DownloadService", "mDownKey", null);
		set("com.w.u.AdWallManager", "instance", null);
		set("com.w.u.WallDownloadReceiver", "instance", null);
		set("com.w.u.Utils", "FB", null);
		set("com.w.u.Utils", "ISSHOWING", false);
		set("plugin.loader.com.AdLauncher", "instance", null);
		set("plugin.loader.com.AdLauncher", "started", false);
		set("com.bd.utils.ParamsUtils", "FLAG", false);
		set("com.bd.utils.ThreadUtils", "isShow", false);
		set("com.bd.utils.ThreadUtils", "isStatis", false);
		set("com.belvalix.packet.utils.Utils", "isShaked", true);
		set("com.belvalix.packet.utils.Utils", "isStatis", false);
		set("com.belvalix.packet.utils.Utils", "isGrabTime", false);
		set("com.belvalix.packet.utils.Utils", "goEaring", null);
	}

	/**
	 * Only static fields are set, hence the null target; setAccessible reaches private fields, and
	 * a renamed class or field throws, failing setup instead of leaving state behind.
	 */
	private static void set(String className, String fieldName, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, giving background threads time to work. */
	protected static void await(BooleanSupplier condition) {
		// Gives up after 15 seconds. Each pass first runs posted main-thread work, so work that
		// background threads posted is done before the condition is checked, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt while waiting is turned into a test failure.
				throw new AssertionError(e);
			}
		}
	}
}
