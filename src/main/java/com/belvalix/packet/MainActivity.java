/*
 * The main host screen, with three bottom tabs, each backed by a fragment created on its first
 * visit. Switching tabs hides all created fragments and adds or shows the chosen one in one
 * container, so fragments stay alive between switches. On first start, a background thread sets a
 * flag and reveals a two-step guide overlay. It also creates a shortcut, depending on a separate
 * flag. In onStart the activity registers itself as GoEaring with Utils, Fg_home and Fg_mine, so
 * they can jump to the earning tab. The back key opens an exit dialog.
 */
package com.belvalix.packet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.h.b.R;

import com.belvalix.packet.fg.Fg_earing;
import com.belvalix.packet.fg.Fg_home;
import com.belvalix.packet.fg.Fg_mine;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.w.u.WallDownloadReceiver;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		GoEaring {
	private RelativeLayout course_layout;
	private RelativeLayout found_layout;
	private RelativeLayout settings_layout;
	private ImageView home_image;
	private ImageView earing_image;
	private ImageView mine_image;
	private TextView home_text;
	private TextView earing_text;
	private TextView mine_text;
	/**
	 * ARGB label colours: red marks the selected tab and gray the others.
	 */
	private static int red = 0xfff85725;
	private static int gray = 0xffaaaaaa;
	private Fg_home fg1;
	private Fg_earing fg2;
	private Fg_mine fg3;
	private ImageView guide2;
	private ImageView guide3;

	FragmentManager fManager;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		fManager = getSupportFragmentManager();
		initViews();
		// The preference checks run off the UI thread, and the guide view is shown through
		// runOnUiThread because views may only be touched on the main thread. The first-start flag
		// is updated before the guide shows, so the guide appears once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Utils.isFirstStart(mContext, Utils.ISFIRSTSTART)) {
					Utils.updateIsFirstStart(mContext, Utils.ISFIRSTSTART);
					// 引导
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							guide2.setVisibility(View.VISIBLE);
						}
					});
				}
				if (Utils.isFirstStart(mContext, Utils.SHORTCUT)) {
					Utils.createShortCut(mContext);
				}
			}
		}).start();
		// The home tab is shown at launch.
		setFg1();
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static callback fields hold a reference to this activity. They are reset on every
		// start so they point at the current instance.
		setMyListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		home_image = (ImageView) findViewById(R.id.home_image);
		earing_image = (ImageView) findViewById(R.id.earing_image);
		mine_image = (ImageView) findViewById(R.id.mine_image);

		home_text = (TextView) findViewById(R.id.course_text);
		earing_text = (TextView) findViewById(R.id.found_text);
		mine_text = (TextView) findViewById(R.id.setting_text);

		course_layout = (RelativeLayout) findViewById(R.id.course_layout);
		found_layout = (RelativeLayout) findViewById(R.id.found_layout);
		settings_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		guide2 = (ImageView) findViewById(R.id.guide2);
		guide3 = (ImageView) findViewById(R.id.guide3);
		course_layout.setOnClickListener(this);
		found_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);
		guide2.setOnClickListener(this);
		guide3.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.course_layout:
			setChoiceItem(0);
			break;
		case R.id.found_layout:
			setChoiceItem(1);
			break;
		case R.id.setting_layout:
			setChoiceItem(2);
			break;
		// The guide advances from guide2 to guide3 and then hides. If Utils reports first use,
		// openRedPacketgrab runs 1000 ms later on this thread's Handler.
		case R.id.guide2:
			guide2.setVisibility(View.GONE);
			guide3.setVisibility(View.VISIBLE);
			break;
		case R.id.guide3:
			guide3.setVisibility(View.GONE);
			if (Utils.isFirstUse(mContext, Utils.ISFIRSTUSE)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.openRedPacketgrab(mContext);
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 is home, 1 is earning and 2 is mine. Other values do nothing.
	 */
	private void setChoiceItem(int index) {
		switch (index) {
		case 0:
			setFg1();
			break;
		case 1:
			setFg2();
			break;
		case 2:
			setFg3();
		default:
			break;
		}
	}

	private void setFg1() {
		// Order matters: clear every highlight, hide whatever already exists, highlight this tab,
		// then add the fragment on its first visit or show it later, all committed as one
		// transaction.
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChoice();
		hideFragments(transaction);
		home_image.setImageResource(R.drawable.home_checked);
		home_text.setTextColor(red);
		mine_text.setTextColor(gray);
		earing_text.setTextColor(gray);
		if (fg1 == null) {
			fg1 = new Fg_home();
			transaction.add(R.id.content, fg1);
		} else {
			transaction.show(fg1);
		}
		transaction.commit();
	}

	private void setFg2() {
		// Entering the earning tab may first show an interstitial, gated by Utils.gapShowGDT.
		// goEaring passes through here too.
		if (Utils.gapShowGDT(mContext)) {
			Utils.showInterstitial(mContext, "YOUR_MAIN_INTERSTITIAL_ID", 1);
		}
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChoice();
		hideFragments(transaction);
		earing_image.setImageResource(R.drawable.earing_checked);
		mine_text.setTextColor(gray);
		earing_text.setTextColor(red);
		home_text.setTextColor(gray);
		if (fg2 == null) {
			fg2 = new Fg_earing();
			transaction.add(R.id.content, fg2);
		} else {
			transaction.show(fg2);
		}
		transaction.commit();
	}

	private void setFg3() {
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChoice();
		hideFragments(transaction);
		mine_image.setImageResource(R.drawable.mine_checked);
		earing_text.setTextColor(gray);
		mine_text.setTextColor(red);
		home_text.setTextColor(gray);
		if (fg3 == null) {
			fg3 = new Fg_mine();
			transaction.add(R.id.content, fg3);
		} else {
			transaction.show(fg3);
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		// A null fragment has never been visited, so there is nothing to hide.
		if (fg1 != null) {
			transaction.hide(fg1);
		}
		if (fg2 != null) {
			transaction.hide(fg2);
		}
		if (fg3 != null) {
			transaction.hide(fg3);
		}
	}

	private void clearChoice() {
		home_image.setImageResource(R.drawable.home_uncheck);
		home_text.setTextColor(gray);

		earing_image.setImageResource(R.drawable.earing_uncheck);
		earing_text.setTextColor(gray);

		mine_image.setImageResource(R.drawable.mine_uncheck);
		mine_text.setTextColor(gray);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The positive button, labelled cancel, does nothing. The neutral button, labelled
			// confirm, calls exitWall on the WallDownloadReceiver instance and then finishes. The
			// dialog cannot be dismissed by tapping outside it.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要退出吗？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							WallDownloadReceiver.getInstance(mContext).exitWall();
							finish();
						}
					}).show().setCancelable(false);
		}
		return false;
	}

	private void setMyListener() {
		Utils.goEaring = this;
		Fg_home.goEaring = this;
		Fg_mine.goEaring = this;
	}

	@Override
	public void goEaring() {
		setChoiceItem(1);
	}

}
