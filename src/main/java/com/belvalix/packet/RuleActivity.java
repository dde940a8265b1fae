/*
 * Shows the red-packet rules screen with a fixed title, a back control that finishes the activity,
 * a rotating banner ad and an interstitial. Banner clicks are logged to MobclickAgent. They use
 * the same gap check and the same Utils.GDTClickTimes counter as the result screen, so clicks on
 * either screen count toward one shared limit of five credited clicks. Resume and pause are
 * forwarded for analytics, and the banner is released on destroy.
 */
package com.belvalix.packet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.h.b.R;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class RuleActivity extends Activity {
	private LinearLayout back;
	private TextView title;
	private Context mContext;
	LinearLayout bannerContainer1;
	BannerView bv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		mContext = this;
		bannerContainer1 = (LinearLayout) findViewById(R.id.bannerrule);
		back = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.textView1);
		title.setText("红包规则");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The container is looked up earlier because initBanner adds the banner to it. loadAD
		// comes after initBanner so the listener is already set.
		initBanner();
		bv1.loadAD();
		Utils.showInterstitial(this, "YOUR_RULE_INTERSTITIAL_POS_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		bv1.destroy();
		super.onDestroy();
	}

	private void initBanner() {
		this.bv1 = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID",
				"YOUR_RULE_BANNER_POS_ID");
		// 设置广告轮播时的刷新间隔
		bv1.setRefresh(30);
		bv1.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "BannerNoAD锛孋ode=" + arg0);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}

			@Override
			public void onADClicked() {
				super.onADClicked();
				MobclickAgent.onEvent(mContext, "earing_b1");
				// Each click that passes the check increments the shared counter. The credit here
				// is 0.3, paid only while the earlier count is below 5.
				if (Utils.gapGDT(mContext)) {
					int gdtTimes = Utils.getGDTTimes(mContext,
							Utils.GDTClickTimes);
					Utils.updateGDTTimes(mContext, Utils.GDTClickTimes,
							gdtTimes + 1);
					if (gdtTimes < 5) {
						Utils.updateDbByAd(mContext, 0.3F);
					}
				} else {
					Toast.makeText(mContext, "请不要恶意点击广告！", Toast.LENGTH_SHORT).show();
				}

			}

		});
		bannerContainer1.addView(bv1);
	}

}
