/*
 * Shows the result of opening a red packet: this packet's amount, two random totals and a
 * seven-row leaderboard of random avatars, names and amounts, with banner and interstitial ads.
 * The "type" extra chooses the ranges, with "0" larger and "1" smaller. While the stored first-use
 * flag is set, it overrides type for both the leaderboard and the amount. onCreate builds the
 * leaderboard before it computes the amount, because getThisTimerb clears that flag. The amount is
 * credited through Utils.updateDbByRp, and onStart fills the views.
 */
package com.belvalix.packet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import c.h.b.R;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OpenRpActivity extends Activity{
	private ListView charts;
	private TextView total_money, total_user, this_time_rb;
	private SimpleAdapter adapter;
	private Random random;
	private Context mContext;
	private ImageView back;
	ViewGroup bannerContainer;
	BannerView bv;
	/**
	 * Formatted once in onCreate, so onStart shows the same amount each time the screen becomes
	 * visible again.
	 */
	private String myRb;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openhb);
		mContext = this;
		initView();
		Intent intent = getIntent();
		// type must be read before the adapter is built, because getTopMoney branches on it.
		type = intent.getStringExtra("type");
		// The container must be found before initBanner, which adds the banner view to it.
		bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
		initBanner();
		bv.loadAD();
		// random must exist before getData runs on the next line.
		random = new Random();
		adapter = new SimpleAdapter(OpenRpActivity.this, getData(),
				R.layout.charts_item, new String[] { "img_charts", "name",
						"time", "money" }, new int[] { R.id.img_charts,
						R.id.name, R.id.time, R.id.money });
		// This runs after getData so that, on first use, both the leaderboard and this amount see
		// the first-use flag before it is cleared here.
		myRb = getThisTimerb();
		Utils.showInterstitial(mContext, "YOUR_OPENRP_INTERSTITIAL_POS_ID");
		// The amount is credited on every onCreate, including when the activity is created again.
		Utils.updateDbByRp(mContext, myRb);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this_time_rb.setText(myRb);// 本次红包的金额
		// 两个交互界面分赢数需要随机
		if (type.equals("0")) {
			total_money.setText("共" + (random.nextInt(2871) + 2000) + "个红包");
			total_user.setText((random.nextInt(5000) + 25000) + "");
		} else {
			total_money.setText("共" + (random.nextInt(2000) + 1000) + "个红包");
			total_user.setText((random.nextInt(1000) + 5000) + "");
		}
		charts.setAdapter(adapter);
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
		// The banner is destroyed before the activity is torn down.
		bv.destroy();
		super.onDestroy();
	}

	private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER,
				"YOUR_GDT_APP_ID", "YOUR_OPENRP_BANNER_POS_ID");
		// 设置广告轮播时的刷新间隔
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "BannerNoAD锛孋ode=" + arg0);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}

			// The click counter stored under Utils.GDTClickTimes goes up on each click that passes
			// Utils.gapGDT. The 0.1 credit is given only while the count before the click is below
			// 5, so only the first five counted clicks pay. A click that fails the gap check shows
			// a warning instead.
			@Override
			public void onADClicked() {
				super.onADClicked();
				MobclickAgent.onEvent(mContext, "hb_b2");
				if (Utils.gapGDT(mContext)) {
					int gdtTimes = Utils.getGDTTimes(mContext,
							Utils.GDTClickTimes);
					Utils.updateGDTTimes(mContext, Utils.GDTClickTimes,
							gdtTimes + 1);
					if (gdtTimes < 5) {
						Utils.updateDbByAd(mContext, 0.1F);
					}
				} else {
					Toast.makeText(mContext, "请不要恶意点击广告！", Toast.LENGTH_SHORT).show();
				}

			}

		});
		bannerContainer.addView(bv);
	}

	private void initView() {
		charts = (ListView) findViewById(R.id.charts);
		total_money = (TextView) findViewById(R.id.total_money);
		total_user = (TextView) findViewById(R.id.total_user);
		this_time_rb = (TextView) findViewById(R.id.this_time_rb);// 这次好包的金额
		back = (ImageView) findViewById(R.id.iv_fanhui);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/*
	 * 构建排行榜数据
	 */
	private List<Map<String, Object>> getData() {
		// Row i takes avatar random.nextInt(3)+3i, giving the disjoint slices 0–2, 3–5 and so on
		// up to 18–20. Names come from the slices 0–4 and 5–9, then 4-wide slices up to 26–29. No
		// two rows can share an avatar or a name. The money values arrive sorted high to low, so
		// row order matches rank, and every row shows the current HH:mm.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<String> topMoney = getTopMoney();
		List<Object> headlist = getIcon();
		List<String> namelist = getName();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		String date = sDateFormat.format(new java.util.Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img_charts", headlist.get(random.nextInt(3)));
		map.put("name", namelist.get(random.nextInt(5)));
		map.put("time", date);
		map.put("money", topMoney.get(0));
		list.add(map);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("img_charts", headlist.get(random.nextInt(3) + 3));
		map2.put("name", namelist.get(random.nextInt(5) + 5));
		map2.put("time", date);
		map2.put("money", topMoney.get(1));
		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("img_charts", headlist.get(random.nextInt(3) + 6));
		map3.put("name", namelist.get(random.nextInt(4) + 10));
		map3.put("time", date);
		map3.put("money", topMoney.get(2));
		list.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("img_charts", headlist.get(random.nextInt(3) + 9));
		map4.put("name", namelist.get(random.nextInt(4) + 14));
		map4.put("time", date);
		map4.put("money", topMoney.get(3));
		list.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("img_charts", headlist.get(random.nextInt(3) + 12));
		map5.put("name", namelist.get(random.nextInt(4) + 18));
		map5.put("time", date);
		map5.put("money", topMoney.get(4));
		list.add(map5);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("img_charts", headlist.get(random.nextInt(3) + 15));
		map6.put("name", namelist.get(random.nextInt(4) + 22));
		map6.put("time", date);
		map6.put("money", topMoney.get(5));
		list.add(map6);
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("img_charts", headlist.get(random.nextInt(3) + 18));
		map7.put("name", namelist.get(random.nextInt(4) + 26));
		map7.put("time", date);
		map7.put("money", topMoney.get(6));
		list.add(map7);
		return list;
	}

	/**
	 * Thirty entries, and getData indexes up to 29, so shortening this list would push its indexes
	 * out of range.
	 */
	private List<String> getName() {
		List<String> namelist = new ArrayList<String>();
		namelist.add("\u54ab\u5c3a\u5172\u5393\u3002");
		namelist.add("\u8857\u89d2\u65f3\u795d\u798f\u00b0");
		namelist.add("\u8463\u8463\u8463\u3001\u603b");
		namelist.add("\u7231\u4e0a\u4e86 \u51e4\u59d0\u3002");
		namelist.add("\u7a7f\u62d6\u978b\u7684\u7537\u4eba");
		namelist.add("\u7231\u4e0a\u4f60\u4e0d\u9700\u8981\u7406\u7531");
		namelist.add("\u4f60\u4e0d\u914d\u7231\u6211\u3002");
		namelist.add("\u8046\u542c\u90a3\u58f0\u547b\u541f");
		namelist.add("\u5bd2\u6684\u4e0e\u5ba2\u5957\u3002");
		namelist.add("\u7b11\u7b11\u7b11\u3001\u9633\u4ed4 ");
		namelist.add("\u65e0\u5948\u7684\u9009\u62e9");
		namelist.add("__\u3001\u51c4\u51c9\u2032\u7f8e");
		namelist.add("\u4f60\u6709\u60c5\u6211\u65e0\u610f #");
		namelist.add("\u5e7c\u7a1a\u4e36\u6f14\u7ece\u4e86\u83aa\u4eec\u7684\u9752\u6625");
		namelist.add("\u256f\u4ec5\u5187\u65f3\u59ff\u6001");
		namelist.add("\u77dc\u6301\u7684\u5c0f\u5973\u4eba\u3002");
		namelist.add("\u534a\u6a3d\u5bd2\u6708\u656c\u6d6e\u751f");
		namelist.add("\u6de1\u96c5\u66ae");
		namelist.add("\u76c8\u76c8\u7709\u773c\u60dc\u6d41\u5e74");
		namelist.add("\u6d41\u5149\u79cb\u601d\u534a\u5e74\u534e ");
		namelist.add("\u79bb\u522b\u7684\u8f66\u7ad9");
		namelist.add("\u6df1\u79cb\u7684\u9ece\u660e");
		namelist.add("\u4fb5\u4ed6\u57ce\u4e3f\u593a\u4ed6\u4eba");
		namelist.add("\u66fe\u7ecf\u7684\u6211\u4eec\u00b7\u592a\u5929\u771f");
		namelist.add("\u4f31\u65f3\u5fc3\u91cc\u6ca1\u6709\u83aa\u65f3\u4f4d\u7f6e\u3001");
		namelist.add("\u76f8\u9022\u5728\u96e8\u4e2d");
		namelist.add("\u6211\u600e\u80fd\u4e0d\u7231\u4f60");
		namelist.add("\u65f6\u5149\u5439\u8001\u4e86\u597d\u5c11\u5e74//*");
		namelist.add("\u82b1\u82b1\u4e16\u754c\u3001\u6d6a\u8361\u4eba");
		namelist.add("\u7559\u4f4f\u7684\u8981\u73cd\u60dc");
		return namelist;
	}

	/**
	 * Twenty-one avatars, and getData indexes up to 20.
	 */
	private List<Object> getIcon() {
		List<Object> headlist = new ArrayList<Object>();
		headlist.add(R.drawable.head1);
		headlist.add(R.drawable.head2);
		headlist.add(R.drawable.head3);
		headlist.add(R.drawable.head4);
		headlist.add(R.drawable.head5);
		headlist.add(R.drawable.head6);
		headlist.add(R.drawable.head7);
		headlist.add(R.drawable.head8);
		headlist.add(R.drawable.head9);
		headlist.add(R.drawable.head10);
		headlist.add(R.drawable.head11);
		headlist.add(R.drawable.head12);
		headlist.add(R.drawable.head13);
		headlist.add(R.drawable.head14);
		headlist.add(R.drawable.head15);
		headlist.add(R.drawable.head16);
		headlist.add(R.drawable.head17);
		headlist.add(R.drawable.head18);
		headlist.add(R.drawable.head19);
		headlist.add(R.drawable.head20);
		headlist.add(R.drawable.head21);
		return headlist;
	}

	private List<String> getTopMoney() {
		List<String> topMoney = new ArrayList<String>();
		List<Float> mList = new ArrayList<Float>();
		// nextFloat is in [0,1), so first use or type "0" gives seven amounts in [50,100) and type
		// "1" gives seven in [1,10).
		if (Utils.isFirstUse(OpenRpActivity.this, Utils.ISFIRSTUSE)) {
			for (int i = 0; i < 7; i++) {
				mList.add(random.nextFloat() * 50f + 50f);
			}
		}else if (type.equals("0")) {
			for (int j = 0; j < 7; j++) {
				mList.add(random.nextFloat() * 50f + 50f);
			}
		} else if (type.equals("1")) {
			for (int h = 0; h < 7; h++) {
				mList.add(random.nextFloat() * 9f + 1f);
			}
		}
		// sort descending
		float temp = 0;
		// Bubble sort, descending: each pass moves the smallest of positions 0..i to position i.
		// For example, [3,9,5] becomes [9,3,5] and then [9,5,3].
		for (int i = mList.size() - 1; i >= 0; i--) {
			for (int j = 0; j < i; j++) {
				if (mList.get(j) < mList.get(j + 1)) {
					temp = mList.get(j);
					mList.set(j, mList.get(j + 1));
					mList.set(j + 1, temp);
				}
			}
		}
		// "#.00" keeps two decimals, so 57.126 becomes "57.13". All amounts here are at least 1,
		// so a missing leading zero never shows.
		DecimalFormat df = new DecimalFormat("#.00");
		for (int i = 0; i < mList.size(); i++) {
			topMoney.add(df.format(mList.get(i)));
		}
		return topMoney;
	}

	private String getThisTimerb() {
		float b = 0;
		// First use gives an amount in [6,8) and clears the flag, so later opens use type: "1"
		// gives [0.3,0.5) and "0" gives [0.5,1.0). Any other type leaves the amount at 0, shown as
		// "0.00".
		if (Utils.isFirstUse(OpenRpActivity.this, Utils.ISFIRSTUSE)) {
			b = random.nextFloat() *2f + 6f;
			Utils.updateIsFirstUse(OpenRpActivity.this, Utils.ISFIRSTUSE);
		}  else if (type.equals("1")) {
			b = (float) (random.nextFloat() * 0.2 + 0.3);
		} else if (type.equals("0")) {
			b = (float) (random.nextFloat() * 0.5 + 0.5);
		}
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(b);
	}
}
