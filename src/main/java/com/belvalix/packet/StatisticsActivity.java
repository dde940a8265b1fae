/*
 * Shows the user's earnings summary and a banner ad. It sums three lists of float amounts from
 * DBService (ads, invites and red packets), reads a separately stored total through Utils, and
 * shows the ad, red-packet and total figures with two decimals. The banner is built in initBanner,
 * loaded right after, and destroyed in onDestroy. Its click handler credits a capped reward
 * through Utils, and an interstitial is requested when the screen opens.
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
import com.belvalix.packet.db.DBService;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 红包统计
 */
public class StatisticsActivity extends Activity implements View.OnClickListener{
	private TextView money_ad,money_rb, money_all;
	private LinearLayout fanhui;
	private TextView title;
	private Context mContext;
	
	LinearLayout bannerContainer1;
	BannerView bv1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		mContext = this;
		//统计各类收益
		money_ad = (TextView) findViewById(R.id.tv_xiazaiEarn);
		money_rb = (TextView) findViewById(R.id.tv_duobaoEarn);
		money_all = (TextView) findViewById(R.id.tv_totalEarn);
		bannerContainer1 = (LinearLayout) findViewById(R.id.bannerstatis);
		//返回
		title = (TextView) findViewById(R.id.textView1);
		fanhui = (LinearLayout) findViewById(R.id.ll_back);
		title.setText("红包统计");
		fanhui.setOnClickListener(this);
		
		//显示文本
		List<Float> adObjs = DBService.getInstance(mContext).getEaringAds();
		List<Float> inviteObjs = DBService.getInstance(mContext).getEaringInvites();
		List<Float> hbObjs = DBService.getInstance(mContext).getEaringHbs();
		// Each sum starts at zero, so a null or empty list shows 0.00. For example, two ad rows of
		// 0.3 add to about 0.6 and display as 0.60.
		float f_ad = 0;
		if(adObjs != null && adObjs.size() > 0){
			for(int i = 0;i < adObjs.size();i++){
				f_ad += adObjs.get(i).floatValue();
			}
		}
		float f_invite = 0;
		if(inviteObjs != null && inviteObjs.size() > 0){
			for(int i = 0;i < inviteObjs.size();i++){
				f_invite += inviteObjs.get(i).floatValue();
			}
		}
		float f_rb = 0;
		if(hbObjs != null && hbObjs.size() > 0){
			for(int i = 0;i < hbObjs.size();i++){
				f_rb += hbObjs.get(i).floatValue();
			}
		}
		// The total comes from a stored value, not from the three sums above, so it is not derived
		// from the figures shown beside it.
		float f_all = Utils.getEaringTotal(mContext, Utils.EARINGTOTAL);
		// The pattern always gives two decimals and at least one integer digit, so 1.5 shows as
		// 1.50 and 0.3 as 0.30.
		DecimalFormat df = new DecimalFormat("0.00");
		money_ad.setText(df.format(f_ad));
		money_rb.setText(df.format(f_rb));
		money_all.setText(df.format(f_all));
		
		// initBanner must run first because it creates bv1. Calling loadAD before it would throw a
		// NullPointerException.
		initBanner();
		bv1.loadAD();
		Utils.showInterstitial(mContext, "YOUR_INTERSTITIAL_POS_ID");   
	}
	private void initBanner() {
	    // 创建Banner广告条
	    this.bv1 = new BannerView((Activity) mContext, ADSize.BANNER, "YOUR_GDT_APP_ID","YOUR_BANNER_POS_ID");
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
	          //判断间隔时间，防止恶意点击
		        	if(Utils.gapGDT(mContext)){
		        		int times = Utils.getGDTTimes(mContext, Utils.GDTClickTimes);
		        		Utils.updateGDTTimes(mContext, Utils.GDTClickTimes, times + 1);
		        		if(times < 5){
		        			Utils.updateDbByAd(mContext, 0.3f);
		        		}
		        	}else{
		        		Toast.makeText(mContext, "请不要恶意点击广告！",Toast.LENGTH_SHORT).show();
		        	}
		        	
	        }
		});
	    // The banner joins the layout only after its listener is set, so clicks are handled from
	    // the start.
	    this.bannerContainer1.addView(bv1);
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
		// bv1 is always set in onCreate, so it is non-null here. It is released before the
		// activity itself is torn down.
		bv1.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back row closes this screen and returns to the previous activity.
		case R.id.ll_back:
			finish();
		default:
			break;
		}
	}
}
