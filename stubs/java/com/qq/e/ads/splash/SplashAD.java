/*
 * Stand-in for the Tencent GDT ad SDK (not available here): shows a plain placeholder in the
 * container, reports onADPresent(), then onADDismissed() after 3 seconds.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {

	public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
			final SplashADListener listener) {
		TextView ad = new TextView(activity);
		ad.setText("开屏广告");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xff3b7dd8);
		container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onADPresent();
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onADDismissed();
			}
		}, 3000);
	}
}
