/*
 * Exercises DownloadManager against the stub HTTP server: each test starts a three-range download
 * of one served file, gathers every broadcast sent under RECEIVER_ACTION into got, and uses await
 * until the expected message arrives. of() narrows got to one message type for key "k", and
 * progress() and maxProgress() read the progress values out of those intents. startSlow makes the
 * server pause after each 4 KiB so that pause, stop and failure land midway through a download.
 * restoreTimeout puts the static FileDownloader.connectTimeout back to 10000 after each test,
 * since a static value outlives the test that changed it. Most tests end by comparing the written
 * file byte for byte with the served one.
 */
package com.download;

import static com.download.DownloadManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;
import com.belvalix.packet.AppTestCase;
import com.w.DownloadService;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;

public class DownloadManagerTest extends AppTestCase {
	Application app;
	/**
	 * Every broadcast seen, in order of arrival; tests clear it before a second start so that
	 * events from the first run can't satisfy the next await.
	 */
	List<Intent> got = new ArrayList<>();
	DownloadManager dm;
	String url;
	File file;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, new IntentFilter(RECEIVER_ACTION));
		dm = DownloadManager.getInstance(app, DownloadService.DOWNLOADER);
		// The discard test lowers this to 2 to count its failures.
		dm.setRetryCount(5);
		url = server.base() + "/files/app.apk";
		file = new File(app.getFilesDir(), "dl/a.apk");
	}

	@After
	public void restoreTimeout() {
		FileDownloader.connectTimeout = 10000;
	}

	void start(String u) {
		// Every start uses key "k" and the same target file; the pause test later finds 3 saved
		// ranges, matching the last argument.
		dm.startDownload(new DownloadItem("k", u, file.getParent(), "a.apk", 3));
	}

	List<Intent> of(int type) {
		return got.stream().filter(i -> i.getIntExtra(TAG_DOWNLOAD_TYPE, 0) == type
				&& "k".equals(i.getStringExtra(TAG_DOWNLOAD_KEY))).collect(Collectors.toList());
	}

	List<Integer> progress() {
		return of(MSG_DOWNLOAD_UPDATE_PROGRESS).stream().map(i -> i.getIntExtra(TAG_DOWNLOAD_PROGRESS, -1))
				.collect(Collectors.toList());
	}

	int maxProgress() {
		// Gives 0 before any update, which keeps startSlow's await false until the first progress
		// broadcast.
		return progress().stream().max(Integer::compare).orElse(0);
	}

	void assertServedBytes() throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/stubserver/data/files/app.apk")),
				Files.readAllBytes(file.toPath()));
	}

	/** Starts a slow download and waits until its task is registered and under way. */
	void startSlow() {
		server.delayMs = 50;
		start(url);
		// Waiting for both the registered task and some progress ensures that pause or stop acts
		// on a running transfer, not one still starting.
		await(() -> dm.tasks.containsKey(url) && maxProgress() > 0);
	}

	@Test
	public void downloadReportsRisingProgressThenSuccess() throws Exception {
		start(url);
		await(() -> !of(MSG_DOWNLOAD_SUCCESS).isEmpty());
		List<Integer> p = progress();
		// A first value under 5 and more than 20 updates show gradual reporting from near zero
		// rather than one jump to 100.
		assertTrue(p.get(0) < 5 && p.size() > 20);
		assertEquals(100, maxProgress());
		assertEquals(MSG_DOWNLOAD_START, got.get(0).getIntExtra(TAG_DOWNLOAD_TYPE, 0));
		assertEquals(MSG_DOWNLOAD_SUCCESS, got.get(got.size() - 1).getIntExtra(TAG_DOWNLOAD_TYPE, 0));
		assertServedBytes();
	}

	@Test
	public void pauseThenContinueResumesToSameBytes() throws Exception {
		startSlow();
		dm.pauseDownload(url);
		await(() -> !of(MSG_DOWNLOAD_PAUSE).isEmpty());
		int paused = maxProgress();
		assertTrue(paused < 100);
		// After a pause, one row per range stays in the database, and their completed sizes add up
		// to more than zero but less than the local file's length.
		List<DownloadThreadInfo> saved = DownloadDatabase.getInstance(app).queryThreadInfos(url);
		assertEquals(3, saved.size());
		long done = saved.stream().mapToLong(DownloadThreadInfo::getCompleteSize).sum();
		assertTrue(done > 0 && done < file.length());
		// Dropping the delay lets the resumed download finish quickly.
		server.delayMs = 0;
		dm.continueDownload();
		await(() -> !of(MSG_DOWNLOAD_SUCCESS).isEmpty());
		assertEquals(100, maxProgress());
		assertServedBytes();
	}

	@Test
	public void stopEndsDownloadWithStopMessage() throws Exception {
		startSlow();
		dm.stopDownload(url);
		await(() -> !of(MSG_DOWNLOAD_STOP).isEmpty());
		assertTrue(maxProgress() < 100);
		// A stopped download is kept with status 4.
		assertEquals(4, DownloadDatabase.getInstance(app).queryDownload(url).getStatus());
		assertTrue(of(MSG_DOWNLOAD_SUCCESS).isEmpty());
		server.delayMs = 0;
		got.clear();
		start(url);
		await(() -> !of(MSG_DOWNLOAD_SUCCESS).isEmpty());
		// Unlike after a pause, the restart after a stop begins again near 0%.
		assertTrue(progress().get(0) < 5);
		assertServedBytes();
	}

	@Test
	public void rangeFailureWithoutNetworkReportsErrorAndNextStartResumes() throws Exception {
		// With no active network, the failure below is reported as a plain error.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		dm.setConnectTimeOut(1000);
		startSlow();
		// A 1500 ms pause per chunk outlasts the 1000 ms timeout set above, so the running
		// download ends in MSG_DOWNLOAD_ERROR.
		server.delayMs = 1500;
		await(() -> !of(MSG_DOWNLOAD_ERROR).isEmpty());
		assertFalse(of(MSG_DOWNLOAD_ERROR).get(0).hasExtra(TAG_DOWNLOAD_DISCARD));
		int failed = maxProgress();
		assertTrue(failed < 100);
		server.delayMs = 0;
		got.clear();
		start(url);
		await(() -> !of(MSG_DOWNLOAD_SUCCESS).isEmpty());
		// The restart begins at or above the progress reached before the failure, so the completed
		// ranges were kept.
		assertTrue(progress().get(0) >= failed);
		assertServedBytes();
	}

	@Test
	public void failedStartsReportErrorsUntilRetriesUsedUpThenDiscard() {
		String bad = server.base() + "/files/none.apk";
		dm.setRetryCount(2);
		// With a retry count of 2, starts 1 and 2 of the missing file report errors without the
		// discard flag and keep the record; start 3 reports discard and the record is gone.
		for (int n = 1; n <= 3; n++) {
			start(bad);
			int count = n;
			await(() -> of(MSG_DOWNLOAD_ERROR).size() == count);
			assertEquals(n == 3, of(MSG_DOWNLOAD_ERROR).get(n - 1).getBooleanExtra(TAG_DOWNLOAD_DISCARD, false));
			assertEquals(n == 3, DownloadDatabase.getInstance(app).queryDownload(bad) == null);
		}
	}

	@Test
	public void explicitClassesAndHandlerGetEveryEvent() {
		List<Integer> msgs = new ArrayList<>();
		dm.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				// Each handler message carries its type twice: as what and in its data bundle.
				assertEquals(m.what, m.getData().getInt(TAG_DOWNLOAD_TYPE));
				msgs.add(m.what);
			}
		});
		// Class a is set twice, yet each class must get exactly one broadcast per event, so the
		// repeat adds no second target.
		String a = DownloadService.class.getName(), b = getClass().getName();
		dm.setClass(a);
		dm.setClass(b);
		dm.setClass(a);
		start(url);
		await(() -> msgs.contains(MSG_DOWNLOAD_SUCCESS) && !of(MSG_DOWNLOAD_SUCCESS).isEmpty());
		assertEquals(MSG_DOWNLOAD_START, (int) msgs.get(0));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (String c : new String[] {a, b}) {
			assertEquals(msgs.size(), sent.stream().filter(i -> i.getComponent() != null
					&& c.equals(i.getComponent().getClassName())).count());
		}
		// Besides the per-class broadcasts, each event is also sent once to the app's package with
		// no component.
		assertEquals(msgs.size(), sent.stream().filter(i -> i.getComponent() == null
				&& app.getPackageName().equals(i.getPackage())).count());
	}

	@Test
	public void resumeFetchesTheLastByteOfEachRangeAndEndsWhenNoneIsLeft() throws Exception {
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/stubserver/data/files/app.apk"));
		DownloadDatabase db = DownloadDatabase.getInstance(app);
		file.getParentFile().mkdirs();
		// Two passes: with left 1, each range is stored as one byte short and that last byte is
		// altered in the local file, so only refetching it restores the served bytes; with left 0,
		// every range is complete and the start must end in success without fetching.
		for (int left : new int[] {1, 0}) {
			byte[] local = served.clone();
			List<DownloadThreadInfo> ranges = new ArrayList<>();
			// For a 3000-byte file, avg is 1000, the ranges are 0-999, 1000-1999 and 2000-2999,
			// and with left 1 each has 999 bytes complete; the last range takes any remainder.
			long avg = served.length / 3;
			for (int i = 0; i < 3; i++) {
				long end = i == 2 ? served.length - 1 : (i + 1) * avg - 1;
				ranges.add(new DownloadThreadInfo(i, i * avg, end, end + 1 - i * avg - left, url));
				local[(int) end] -= left;
			}
			Files.write(file.toPath(), local);
			db.insertDownload(new DownloadItem("k", url, file.getParent(), "a.apk", 3));
			// Status 3 is stored with the ranges so that the start below treats the item as partly
			// done.
			db.updateStatus(url, 3);
			db.insertThreadInfos(ranges);
			got.clear();
			start(url);
			await(() -> !of(MSG_DOWNLOAD_SUCCESS).isEmpty());
			assertServedBytes();
		}
	}
}
