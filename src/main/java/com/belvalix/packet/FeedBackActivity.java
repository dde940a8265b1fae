/*
 * A feedback screen that checks the typed text and confirms it. A submit needs at least five
 * characters; on success it shows a toast and clears the field. Like the exchange screen, it
 * attaches a banner ad, whose clicks may earn a credit through Utils, and shows an interstitial on
 * open.
 */
package com.belvalix.packet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.h.b.R;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private TextView feedback;
	private LinearLayout back;
	private EditText content;
	private Button submit;
	LinearLayout bannerContainer1;
	BannerView bv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		back = (LinearLayout) findViewById(R.id.ll_back);
		feedback = (TextView) findViewById(R.id.textView1);
		content = (EditText) findViewById(R.id.et_content);
		submit = (Button) findViewById(R.id.btnPost);
		// The banner container must be found before initBanner, because initBanner adds the banner
		// view to it.
		bannerContainer1 = (LinearLayout) this.findViewById(R.id.bannerback);
		feedback.setText("意见反馈");
		back.setOnClickListener(this);
		feedback.setOnClickListener(this);
		content.setOnClickListener(this);
		submit.setOnClickListener(this);
		// The banner is built and attached first, then loaded; the interstitial is requested after
		// that.
		initBanner();
		bv1.loadAD();
		Utils.showInterstitial(this, "YOUR_FEEDBACK_INTERSTITIAL_ID");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// bv1 is always set in onCreate, so releasing it here before the superclass teardown will
		// not hit null.
		bv1.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initBanner() {

		bv1 = new BannerView((Activity) mContext, ADSize.BANNER, "YOUR_GDT_APP_ID",
				"YOUR_FEEDBACK_BANNER_ID");
		bv1.setRefresh(30);

		bv1.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "BannerNoAD\u951b\u5b94Code=" + arg0);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}

			@Override
			public void onADClicked() {
				super.onADClicked();
				MobclickAgent.onEvent(mContext, "earing_b1");
				// Same credit rule as the exchange screen: allowed clicks raise the stored count,
				// and 0.3 is added only while the count read before the update is below 5. Blocked
				// clicks get a warning toast.
				if (Utils.gapGDT(mContext)) {
					int gdtTimes = Utils.getGDTTimes(mContext,
							Utils.GDTClickTimes);
					Utils.updateGDTTimes(mContext, Utils.GDTClickTimes,
							gdtTimes + 1);
					if (gdtTimes < 5) {
						Utils.updateDbByAd(mContext, 0.3f);
					}
				} else {
					Toast.makeText(mContext, "请不要恶意点击广告！", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
		bannerContainer1.addView(bv1);
	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btnPost:
			String post = content.getText().toString();
			// Empty text and text shorter than five characters each get their own prompt. The
			// length counts UTF-16 chars, so five Chinese characters pass.
			if (TextUtils.isEmpty(post)) {
				Toast.makeText(this, "请输入反馈信息", Toast.LENGTH_SHORT).show();
				break;
			}
			if (post.length() < 5) {
				Toast.makeText(this, "反馈内容至少五个字", Toast.LENGTH_SHORT).show();
				break;
			}
			if (post.length() >= 5) {
				Toast.makeText(this, "您的反馈提交成功", Toast.LENGTH_SHORT).show();
				content.setText("");
			}
			break;
		default:
			break;
		}
	}
}
