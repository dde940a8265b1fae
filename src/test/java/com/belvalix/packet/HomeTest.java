/*
 * Exercises the home and earning tabs of MainActivity at chosen local times: grabbing inside a
 * round, the countdown outside one, the out-of-chances and not-yet dialogs, shaking for a packet,
 * paid banner clicks under a daily cap and a 30-second gap, and interstitials on tab switches.
 * clock shifts the default time zone so the real clock reads a given local time. main seeds the
 * "packet" preferences so the app treats today as already started, with first-use flows off and a
 * given count for one daily counter.
 */
package com.belvalix.packet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalix.packet.db.DBService;
import com.belvalix.packet.fg.Fg_earing;
import com.belvalix.packet.fg.Fg_home;
import com.belvalix.packet.view.NoChance;
import com.belvalix.packet.view.NotTimeYet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import c.h.b.R;

public class HomeTest extends AppTestCase {
	static final TimeZone ZONE = TimeZone.getDefault();
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("packet", 0);

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	/** Sets the default zone so that local time is now h:m:00. */
	static void clock(int h, int m) {
		// off is how far the target time of day lies from the current UTC time of day. For
		// example, at UTC 09:00:20 and a target of 10:30 it is 37800000 − 32420000 = 5380000 ms.
		// Java's % keeps the sign, so off lies strictly between −day and day, and the seconds
		// cancel, giving h:m:00.
		long day = 86400000L, off = ((h * 60 + m) * 60000L - System.currentTimeMillis() % day) % day;
		// The offset is folded into ±12 hours so it is a valid zone; an off of +20 h becomes −4 h
		// and −20 h becomes +4 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off < -day / 2 ? off + day : off), "T"));
	}

	ActivityController<MainActivity> main(String key, int times) {
		// REALDAY set to today keeps the new-day reset from zeroing the seeded counter.
		sp.edit().putString("REALDAY", TODAY).putBoolean("ISFIRSTUSE", false).putBoolean("ISFIRSTSTART", false)
				.putBoolean("SHORTCUT", false).putInt(key, times).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static <T extends Fragment> T fg(MainActivity main, Class<T> c) {
		// Pending fragment transactions are run first so the lookup sees the current fragments.
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (c.isInstance(f)) return c.cast(f);
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertEaringTab(MainActivity main) {
		Fg_earing earing = fg(main, Fg_earing.class);
		assertTrue(earing != null && !earing.isHidden() && fg(main, Fg_home.class).isHidden());
	}

	static float openPacket(android.app.Activity main, String type) {
		Intent rp = shadowOf(main).getNextStartedActivity();
		assertEquals(type, rp.getStringExtra("type"));
		OpenRpActivity open = Robolectric.buildActivity(OpenRpActivity.class, rp).setup().get();
		// The amount is read from the packet screen's this_time_rb text.
		return Float.parseFloat(text(open.getWindow().getDecorView(), R.id.this_time_rb));
	}

	@Test
	public void grabInRoundCreditsAndHomeShowsEarningsUntilNoChance() {
		// 10:30 falls inside the 10:00 round.
		clock(10, 30);
		sp.edit().putFloat("EARINGTOTAL", 10).putFloat("EARINGBALANCE", 4).commit();
		// A row for an old day with 5 earned must not appear in today's figure, which should equal
		// the new grab alone.
		DBService.getInstance(RuntimeEnvironment.getApplication()).insertByDate("2000-01-01");
		DBService.getInstance(null).updateEaringToday(5, "2000-01-01");
		ActivityController<MainActivity> mc = main("GRABTIMES", 2);
		MainActivity main = mc.get();
		View home = fg(main, Fg_home.class).getView();
		await(() -> text(home, R.id.tv_qianghongbao).equals("10:00场红包正在开抢"));
		assertEquals(View.GONE, home.findViewById(R.id.ll_timer2).getVisibility());
		// With 2 of 3 grabs used, one chance is left.
		assertEquals("今天已抢红包2次，还有1次机会", text(home, R.id.contects));

		home.findViewById(R.id.ll_mianfeiduobao).performClick();
		// The grab is counted on the click, before the packet screen opens.
		assertEquals(3, sp.getInt("GRABTIMES", 0));
		float rp = openPacket(main, "0");
		assertTrue("grab " + rp, rp >= 0.5 && rp <= 1);
		// Pausing and resuming makes home reload its figures.
		mc.pause().resume();
		String total = String.format("%.2f", 10 + rp);
		await(() -> text(home, R.id.tv_totalEarn).equals(total));
		assertEquals(String.format("%.2f", rp), text(home, R.id.tv_todayEarn));
		assertEquals(String.format("%.2f", 4 + rp), text(home, R.id.tv_balancemoney));

		// With all three grabs used, the click shows NoChance and starts no activity; its button
		// switches to the earning tab.
		home.findViewById(R.id.ll_mianfeiduobao).performClick();
		Dialog no = ShadowDialog.getLatestDialog();
		assertTrue(no instanceof NoChance);
		assertNull(shadowOf(main).getNextStartedActivity());
		no.findViewById(R.id.gotask3).performClick();
		assertFalse(no.isShowing());
		assertEaringTab(main);
	}

	@Test
	public void countdownOutsideRoundAndNotTimeYetGoesToTask() throws InterruptedException {
		// 21:30 is after the day's last round, so the countdown targets 10:00 tomorrow, 12:30
		// away.
		clock(21, 30);
		ActivityController<MainActivity> gone = main("GRABTIMES", 0);
		View stale = fg(gone.get(), Fg_home.class).getView();
		String before = text(stale, R.id.tv_qianghongbao);
		// After the activity is destroyed its countdown stops; 1.5 seconds later the old view's
		// text is unchanged.
		gone.pause().stop().destroy();
		Thread.sleep(1500);
		idle();
		assertEquals(before, text(stale, R.id.tv_qianghongbao));

		View late = fg(main("GRABTIMES", 0).get(), Fg_home.class).getView();
		await(() -> text(late, R.id.tv_qianghongbao).equals("下一场 10:00"));
		assertEquals("12", text(late, R.id.tv_hour2));
		assertEquals("30", text(late, R.id.tv_minute2));

		// 12:30 lies between rounds, so the next is 15:00, 2:30 away.
		clock(12, 30);
		MainActivity main = main("GRABTIMES", 0).get();
		View home = fg(main, Fg_home.class).getView();
		await(() -> text(home, R.id.tv_qianghongbao).equals("下一场 15:00"));
		assertEquals("2", text(home, R.id.tv_hour2));
		assertEquals("30", text(home, R.id.tv_minute2));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_timer2).getVisibility());
		assertEquals("今天已抢红包0次，还有3次机会", text(home, R.id.contects));

		home.findViewById(R.id.ll_mianfeiduobao).performClick();
		Dialog not = ShadowDialog.getLatestDialog();
		assertTrue(not instanceof NotTimeYet);
		assertNull(shadowOf(main).getNextStartedActivity());
		not.findViewById(R.id.gotask2).performClick();
		assertEaringTab(main);
		// Clicking outside a round uses up no chance.
		assertEquals(0, sp.getInt("GRABTIMES", 0));
	}

	@Test
	public void dialogsConfirmWithTheListenerOfSetPositiveButton2() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> taps = new ArrayList<>();
		DialogInterface.OnClickListener tap = (d, which) -> taps.add(which);
		// Both dialog builders hand BUTTON_POSITIVE to the listener given to setPositiveButton2
		// when their task button is clicked.
		new NotTimeYet.Builder(a).setPositiveButton2("去做任务", tap).create().findViewById(R.id.gotask2).performClick();
		new NoChance.Builder(a).setPositiveButton2("去做任务", tap).create().findViewById(R.id.gotask3).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE), taps);
	}

	@Test
	public void shakeOpensRedPacketUntilCapThenFinishGoesToEarningTab() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		MainActivity main = main("SHAKETIMES", 2).get();
		fg(main, Fg_home.class).getView().findViewById(R.id.shake).performClick();
		Intent shake = shadowOf(main).getNextStartedActivity();
		ShakeActivity sa = Robolectric.buildActivity(ShakeActivity.class, shake).setup().get();

		// This first reading opens no packet; the next, differing reading below does.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 12, 12, 12 }).build());
		assertNull(shadowOf(sa).getNextStartedActivity());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, -18, 0 }).build());
		// The shake that opens the packet moves the count from 2 to 3, using the last chance.
		assertEquals(3, sp.getInt("SHAKETIMES", 0));
		float rp = openPacket(sa, "1");
		// A shake packet is worth 0.3 to 0.5, and the balance, which started at 0, holds just that
		// amount.
		assertTrue("shake " + rp, rp >= 0.3 && rp <= 0.5);
		assertEquals(rp, sp.getFloat("EARINGBALANCE", 0), 0.005);

		// With no chances left the next shake shows NoChance instead of a packet.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 18, 0, 0 }).build());
		Dialog no = ShadowDialog.getLatestDialog();
		assertTrue(no instanceof NoChance);
		assertNull(shadowOf(sa).getNextStartedActivity());
		no.findViewById(R.id.gotask3).performClick();
		assertTrue(sa.isFinishing());
		// Its button finishes ShakeActivity with result code 1, and delivering that result to
		// MainActivity switches it to the earning tab.
		assertEquals(1, shadowOf(sa).getResultCode());
		shadowOf(main).receiveResult(shake, 1, shadowOf(sa).getResultIntent());
		assertEaringTab(main);
	}

	@Test
	public void bannerClicksPayFiveTimesADayWithThirtySecondGap() {
		MainActivity main = main("GDTClickTimes", 3).get();
		main.findViewById(R.id.found_layout).performClick();
		View earing = fg(main, Fg_earing.class).getView();
		View banner = ((ViewGroup) earing.findViewById(R.id.banner1)).getChildAt(0);
		// Count 3 becomes 4 and 0.30 is paid.
		banner.performClick();
		assertEquals("0.30", text(earing, R.id.tv_balancemoney));
		// A click within 30 seconds of the last paid one only warns; it is neither counted nor
		// paid.
		banner.performClick();
		assertEquals("请不要恶意点击广告！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, sp.getInt("GDTClickTimes", 0));

		// Stamped 31 seconds back, this click passes the gap: the count becomes 5 and another 0.30
		// is paid, making 0.60.
		sp.edit().putLong("LASTGDT", System.currentTimeMillis() - 31000).commit();
		banner.performClick();
		// The sixth click passes the gap and is counted without a warning but not paid, since five
		// is the daily limit, so the balance stays 0.60.
		sp.edit().putLong("LASTGDT", 0).commit();
		ShadowToast.reset();
		banner.performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(6, sp.getInt("GDTClickTimes", 0));
		assertEquals("0.60", text(earing, R.id.tv_balancemoney));

		// With the count cleared, a banner on the packet screen pays 0.10, and the day's ad
		// earnings come to 0.30 + 0.30 + 0.10 = 0.7.
		sp.edit().putInt("GDTClickTimes", 0).commit();
		OpenRpActivity open = Robolectric.buildActivity(OpenRpActivity.class, new Intent().putExtra("type", "0")).setup().get();
		float rp = sp.getFloat("EARINGBALANCE", 0);
		sp.edit().putLong("LASTGDT", 0).commit();
		((ViewGroup) open.findViewById(R.id.bannerContainer)).getChildAt(0).performClick();
		assertEquals(rp + 0.1, sp.getFloat("EARINGBALANCE", 0), 0.001);
		assertEquals(0.7, DBService.getInstance(null).getEaringAd(TODAY), 0.001);
	}

	@Test
	public void interstitialOnTabSwitchEveryThreeMinutesAndOnContactRow() {
		MainActivity main = main("GDTClickTimes", 0).get();
		View home = fg(main, Fg_home.class).getView();
		int shown = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.found_layout).performClick();
		idle();
		assertEquals(++shown, ShadowDialog.getShownDialogs().size());
		long last = sp.getLong("LASTSHOWGDT", 0);
		assertTrue(System.currentTimeMillis() - last < 60000);

		main.findViewById(R.id.course_layout).performClick();
		main.findViewById(R.id.found_layout).performClick();
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		sp.edit().putLong("LASTSHOWGDT", last - 180000).commit();
		main.findViewById(R.id.course_layout).performClick();
		main.findViewById(R.id.found_layout).performClick();
		idle();
		assertEquals(++shown, ShadowDialog.getShownDialogs().size());

		main.findViewById(R.id.course_layout).performClick();
		idle();
		home.findViewById(R.id.ll_contact).performClick();
		idle();
		assertEquals(++shown, ShadowDialog.getShownDialogs().size());
	}
}
