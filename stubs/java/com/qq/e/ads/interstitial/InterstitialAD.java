/*
 * Stand-in for the Tencent GDT ad SDK (not available here): loadAD() reports onADReceive(), and
 * show() shows a plain placeholder dialog.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAD {
	private final Activity activity;
	private InterstitialADListener listener;

	/**
	 * appId and posId are ignored here; the GDT SDK uses them to request an ad for that placement.
	 */
	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
	}

	public void setADListener(InterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onADReceive();
				}
			}
		});
	}

	public void show() {
		TextView ad = new TextView(activity);
		ad.setText("插屏广告");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xff3b7dd8);
		ad.setMinHeight(300);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(ad);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
