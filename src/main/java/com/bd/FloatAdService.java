/*
 * Shows a pushed ad as an image floating in the middle of the screen and opens its web page when
 * tapped. Each start command reads the ad id and page address from the intent and loads the image
 * saved under that id. It adds the image as an overlay window and records the ad as shown in both
 * the ad table and the pending-state table. A tap starts Web, removes the overlay and stops the
 * service.
 */
package com.bd;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bd.b.DBService;
import com.bd.utils.ImageUtils;

/**
 * 悬浮广告：把广告图片(gid_img.png)浮在屏幕上，点击打开广告网页
 */
public class FloatAdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent there is no gid or page to show, so nothing is added.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		final String gid = intent.getStringExtra("gid");
		final String web = intent.getStringExtra("web");
		final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		final ImageView view = new ImageView(this);
		// decodeFile returns null when the file is missing or cannot be decoded, which leaves the
		// image view empty.
		view.setImageBitmap(BitmapFactory.decodeFile(ImageUtils.getImageDir() + gid + "_img.png"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(FloatAdService.this, Web.class);
				webIntent.putExtra("gid", gid);
				webIntent.putExtra("web", web);
				// The activity is started from a service context, which has no task of its own, so
				// NEW_TASK is needed.
				webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(webIntent);
				wm.removeView(view);
				stopSelf();
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		wm.addView(view, params);
		DBService db = DBService.getInstance(this);
		// State 2 and action "2" mark the ad as shown; Web records "3" once the page is opened.
		db.updateAdState(2, gid);
		db.saveAdshowState(gid, "2");
		return START_NOT_STICKY;
	}
}
