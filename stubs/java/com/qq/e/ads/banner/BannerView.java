/*
 * Stand-in for the Tencent GDT ad SDK (not available here): a banner that shows a plain placeholder
 * on loadAD(), reports onADReceiv(), and reports onADClicked() when it is tapped; destroy() ends
 * both reports.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		Log.i("GDT", "banner " + size + " " + appId + "/" + posId);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onADClicked();
				}
			}
		});
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
		removeAllViews();
	}

	public void loadAD() {
		TextView ad = new TextView(getContext());
		ad.setText("广告");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xff3b7dd8);
		removeAllViews();
		addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, 120));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onADReceiv();
				}
			}
		});
	}
}
