package com.belvalix.packet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import c.h.b.R;

/**
 * The start (README): launches the app under Robolectric against the stub server as the system
 * would, lets the splash hand over to MainActivity and prints what the home tab shows.
 * Run with: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Thread.sleep(1500);
		await(() -> text(main, R.id.tv_todayEarn).length() > 0 && text(main, R.id.tv_qianghongbao).length() > 0);
		System.out.println("== " + main.getString(R.string.app_name) + " · " + main.getClass().getSimpleName() + " (home tab) ==");
		System.out.println("今日收益: " + text(main, R.id.tv_todayEarn));
		System.out.println("累计收益: " + text(main, R.id.tv_totalEarn));
		System.out.println("余额:     " + text(main, R.id.tv_balancemoney));
		System.out.println("抢红包:   " + text(main, R.id.tv_qianghongbao) + "  (" + text(main, R.id.tv_hour2) + "小时"
				+ text(main, R.id.tv_minute2) + "分钟后开抢)");
		System.out.println("跑马灯:   " + text(main, R.id.contects));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
