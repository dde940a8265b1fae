/*
 * Shared helpers for the app wall: the download folder, the list of downloaded but uninstalled
 * apps, and the detail dialog that starts a download and shows its progress. It extends the
 * push-ad Utils to reuse resource lookup by name, and keeps a lazily created FinalBitmap for
 * icons. The dialog's broadcast receiver is registered before the dialog shows and removed when it
 * is dismissed, so it lives as long as the dialog.
 */
package com.w.u;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.DownloadManager;
import com.w.Ad;
import com.w.DBService;
import com.w.DownloadService;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用墙的公用方法；按名称查找资源的方法与推送广告共用
 */
public class Utils extends com.bd.utils.Utils {
	/**
	 * Created by configFb or, if still null, on the first showDialog.
	 */
	public static FinalBitmap FB;
	/**
	 * 安装提醒框是否正在显示
	 */
	public static boolean ISSHOWING = false;

	public static void configFb(Context context) {
		FB = FinalBitmap.create(context);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// A "wall" preferences file, separate from the "bd" file used for push ads.
		return context.getSharedPreferences("wall", Context.MODE_PRIVATE);
	}

	public static int getStyleId(Context context, String name) {
		return getResId(context, name, "style");
	}

	/**
	 * 应用墙的下载目录，不存在时创建
	 */
	public static String getPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "wall");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Unlike the image folder, this path has no trailing "/", so callers add it themselves.
		return dir.getAbsolutePath();
	}

	/**
	 * 已下载、未安装的应用
	 */
	public static List<Ad> getRemindAds(Context context) {
		List<Ad> remindAds = new ArrayList<Ad>();
		List<Ad> ads = DBService.getInstance(context).getNotInstallAd();
		if (ads != null) {
			for (Ad ad : ads) {
				// An app counts as downloaded when a file named after it exists in the wall
				// folder, the name adDownload saves under.
				if (new File(getPath() + "/" + ad.getName()).exists()) {
					remindAds.add(ad);
				}
			}
		}
		return remindAds;
	}

	/**
	 * 应用详情框：记下状态，点击下载后显示下载进度
	 */
	public static void showDialog(final Context context, final Ad ad, String action) {
		// The action is recorded as soon as the dialog opens, before any download.
		DBService.getInstance(context).saveAdshowState(ad.getGid(), action);
		final Dialog dialog = new Dialog(context, getStyleId(context, "wall_Dialog"));
		View layout = LayoutInflater.from(context).inflate(getLayoutId(context, "wall_dialog"), null);
		dialog.setContentView(layout);
		if (FB == null) {
			configFb(context);
		}
		FB.display(layout.findViewById(getId(context, "icon")), ad.getIcon());
		((TextView) layout.findViewById(getId(context, "appname"))).setText(ad.getName());
		((TextView) layout.findViewById(getId(context, "size"))).setText(ad.getSize());
		final ProgressBar progress = (ProgressBar) layout.findViewById(getId(context, "progress"));
		final TextView percent = (TextView) layout.findViewById(getId(context, "progress_percent"));
		// The key joins the download key with the app id, so it names this app's download alone;
		// broadcasts for other keys are ignored.
		final String key = DownloadService.getDownKey(context) + ad.getGid();
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (key.equals(intent.getStringExtra(DownloadManager.TAG_DOWNLOAD_KEY))
						&& intent.getIntExtra(DownloadManager.TAG_DOWNLOAD_TYPE, 0) == DownloadManager.MSG_DOWNLOAD_UPDATE_PROGRESS) {
					int value = intent.getIntExtra(DownloadManager.TAG_DOWNLOAD_PROGRESS, 0);
					progress.setVisibility(View.VISIBLE);
					progress.setProgress(value);
					percent.setVisibility(View.VISIBLE);
					percent.setText(value + "%");
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.RECEIVER_ACTION));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Unregistering here ties the receiver's lifetime to the dialog.
				context.unregisterReceiver(receiver);
			}
		});
		layout.findViewById(getId(context, "xiazai")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app name is used as the file name, which is what getRemindAds looks for
				// later.
				new DownloadService(context).adDownload(key, ad.getUrl(), getPath(), ad.getName(), 3);
			}
		});
		layout.findViewById(getId(context, "close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
