/*
 * Builds intents for installing a downloaded package file and for launching an installed app.
 */
package com.w.u;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PhoneInfoUtils {

	/**
	 * 安装下载好的应用
	 */
	public static Intent startInstall(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK allows the intent to be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开已安装的应用
	 */
	public static Intent getStartAPPIntent(Context context, String pname) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity or is
		// not installed.
		return context.getPackageManager().getLaunchIntentForPackage(pname);
	}
}
