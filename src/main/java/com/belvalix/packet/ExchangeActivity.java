/*
 * A withdrawal screen. The user picks a channel tab and one of three fixed amounts, then types an
 * account or phone number and a name. Once the stored balance covers the amount, a background task
 * posts the request, and the local balance is cut only when the server replies "1". The balance is
 * read from Utils on every resume. The screen also hosts an interstitial and a banner ad whose
 * clicks can add a small credit through Utils. The task button returns result code 1 to the
 * caller.
 */
package com.belvalix.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.h.b.R;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.belvalix.packet.utils.HttpUtils;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ExchangeActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private TextView needPay;
	private TextView yourBalance;
	private Button button_200;
	private Button button_500;
	private Button button_1000;
	private Button withDraw;
	private Button downLoadAd;
	private EditText et_alipay, et_realName;
	private ImageView back;
	private String alipay;
	private String realname;
	private TextView tv_alipay, tv_huafei, tv_slide1, tv_slide2;
	/**
	 * Zero means no amount has been picked yet. Withdraw refuses to proceed until one of the three
	 * amount buttons sets 200, 500 or 1000.
	 */
	private int moneyChoosed = 0;
	/**
	 * Set to 0 by the first tab, whose hint asks for an Alipay account, and to 1 by the second
	 * tab, whose hint asks for a phone number. The value is passed to HttpUtils.wdParams as the
	 * withdrawal type.
	 */
	private int typeChoosed = 0;
	/**
	 * ARGB colours: blue marks the selected amount button and gray marks the others.
	 */
	private int blue = 0xff26a3f5;
	private int gray = 0xff848484;
	LinearLayout bannerContainer1;
	BannerView bv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		mContext = this;
		initView();
		Utils.showInterstitial(mContext, "YOUR_EXCHANGE_INTERSTITIAL_ID");
		// initBanner must run before loadAD, because it creates bv1 and attaches it to the
		// container. onDestroy also relies on bv1 having been set here.
		initBanner();
		bv1.loadAD();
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



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The balance is re-read on every resume so that credits added elsewhere, such as banner
		// clicks, show when the user comes back. The "0.00" pattern always prints two decimals, so
		// 12.5 becomes "12.50".
		float myBalanceMoney = Utils.getEaringBalance(mContext,
				Utils.EARINGBALANCE);
		DecimalFormat df = new DecimalFormat("0.00");
		yourBalance.setText("余额：" + df.format(myBalanceMoney) + "元");
	}



	private void initView() {
		bannerContainer1 = (LinearLayout) this.findViewById(R.id.bannerchange);
		et_alipay = (EditText) findViewById(R.id.et_alipay);
		et_realName = (EditText) findViewById(R.id.et_name);
		button_200 = (Button) findViewById(R.id.btn1);
		button_500 = (Button) findViewById(R.id.btn2);
		button_1000 = (Button) findViewById(R.id.btn3);
		withDraw = (Button) findViewById(R.id.btnGoWX);

		downLoadAd = (Button) findViewById(R.id.btnDotask);
		needPay = (TextView) findViewById(R.id.tv_need);
		yourBalance = (TextView) findViewById(R.id.tv_yue);

		back = (ImageView) findViewById(R.id.iv_back);
		tv_alipay = (TextView) findViewById(R.id.TextView_1);
		tv_huafei = (TextView) findViewById(R.id.TextView_2);
		tv_slide1 = (TextView) findViewById(R.id.ll_qiehuan1);
		tv_slide2 = (TextView) findViewById(R.id.ll_qiehuan2);

		button_200.setOnClickListener(this);
		button_500.setOnClickListener(this);
		button_1000.setOnClickListener(this);
		withDraw.setOnClickListener(this);

		downLoadAd.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_alipay.setOnClickListener(this);
		tv_huafei.setOnClickListener(this);
	}

	private void initBanner() {

		bv1 = new BannerView((Activity) mContext, ADSize.BANNER,
				"YOUR_GDT_APP_ID", "YOUR_EXCHANGE_BANNER_ID");
		// Sets the SDK's auto-refresh interval for this banner to 30.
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
				// A credit is given only when Utils.gapGDT allows it. Each allowed click raises
				// the stored count, but 0.3 is added only while the count read before the update
				// is below 5. For example, a count of 4 earns a credit and stores 5; the next
				// click reads 5, earns nothing and stores 6.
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.TextView_1:
			// The two tabs mirror each other: each recolours both labels, moves the red cursor
			// strip under itself, swaps the input hint and sets typeChoosed.
			tv_alipay.setTextColor(getResources().getColor(R.color.red1));
			tv_huafei.setTextColor(getResources().getColor(R.color.black));
			tv_slide1.setBackgroundColor(getResources().getColor(
					R.color.red_cursor));
			tv_slide2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			et_alipay.setHint("请输入支付宝账号");
			typeChoosed = 0;
			break;
		case R.id.TextView_2:
			tv_alipay.setTextColor(getResources().getColor(R.color.black));
			tv_huafei.setTextColor(getResources().getColor(R.color.red1));
			tv_slide1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tv_slide2.setBackgroundColor(getResources().getColor(
					R.color.red_cursor));
			et_alipay.setHint("请输入手机号码");
			typeChoosed = 1;
			break;
		case R.id.btn1:
			// Only one amount button is blue at a time. The chosen value and the "need to pay"
			// text are updated together.
			button_200.setBackgroundColor(blue);
			button_500.setBackgroundColor(gray);
			button_1000.setBackgroundColor(gray);
			moneyChoosed = 200;
			needPay.setText("需要支付200元");
			break;
		case R.id.btn2:
			button_200.setBackgroundColor(gray);
			button_500.setBackgroundColor(blue);
			button_1000.setBackgroundColor(gray);
			moneyChoosed = 500;
			needPay.setText("需要支付500元");
			break;
		case R.id.btn3:
			button_200.setBackgroundColor(gray);
			button_500.setBackgroundColor(gray);
			button_1000.setBackgroundColor(blue);
			moneyChoosed = 1000;
			needPay.setText("需要支付1000元");
			break;
		case R.id.btnGoWX:
			// The checks run in order: amount, account, name, then balance. The first failure
			// shows its toast and breaks out, so no request is sent.
			if (moneyChoosed == 0) {
				Toast.makeText(mContext, "请选择提现金额", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(et_alipay.getText())) {
				Toast.makeText(mContext, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(et_realName.getText())) {
				Toast.makeText(mContext, "请输入收款人姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (Utils.getEaringBalance(mContext, Utils.EARINGBALANCE) < moneyChoosed) {
				Toast.makeText(mContext, "您的余额不足", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The input text is copied into fields on the UI thread, so the background task
				// reads plain strings instead of touching the views.
				alipay = et_alipay.getText().toString();
				realname = et_realName.getText().toString();
				// doInBackground builds the form parameters and posts them off the UI thread.
				// onPostExecute then runs on the UI thread, where it can update the views and the
				// stored balance.
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						ArrayList<NameValuePair> entitys = null;
						try {
							entitys = HttpUtils.wdParams(mContext,
									alipay, String.valueOf(moneyChoosed),
									realname, typeChoosed);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						String result = HttpUtils.httpPost(
								"http://203.0.113.1:7005/wd", entitys);
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						// Only the exact reply "1" counts as success. Any other reply leaves the
						// balance and inputs unchanged and shows nothing. The balance is re-read
						// here instead of at click time; for example, 520.00 minus 500 is saved
						// and shown as "20.00".
						if (result.equals("1")) {
							float oldBalance = Utils.getEaringBalance(mContext,
									Utils.EARINGBALANCE);
							float newBalance = oldBalance - moneyChoosed;
							Utils.updateBalance(mContext, Utils.EARINGBALANCE,
									newBalance);
							DecimalFormat df = new DecimalFormat("0.00");
							yourBalance.setText("余额：" + df.format(newBalance)
									+ "元");
							et_alipay.setText("");
							et_realName.setText("");
							Toast.makeText(mContext, "您的申请已成功",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
			break;
		case R.id.btnDotask:
			// Hands the launching intent back with result code 1 and closes, so the caller can
			// react to the task button.
			setResult(1, getIntent());
			finish();
			break;
		default:
			break;
		}
	}
}
