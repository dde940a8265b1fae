/*
 * Stand-in for the Umeng update SDK (not available here): logs the update check.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("Umeng", "update check " + context.getPackageName());
	}
}
