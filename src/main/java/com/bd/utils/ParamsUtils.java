/*
 * Builds the form parameters sent with ad requests: this package's name as pk, its version name as
 * vn, then one caller-chosen key and value.
 */
package com.bd.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数：包名 pk、版本 vn 和一个业务参数
 */
public class ParamsUtils {
	/**
	 * 为true时停止展示推送广告
	 */
	public static boolean FLAG = false;

	private Context context;

	public ParamsUtils(Context context) {
		this.context = context;
	}

	public ArrayList<NameValuePair> reqparams(String key, String value) throws PackageManager.NameNotFoundException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String pk = context.getPackageName();
		params.add(new BasicNameValuePair("pk", pk));
		// The NameNotFoundException from this lookup is passed on to the caller, as reqparams
		// declares.
		params.add(new BasicNameValuePair("vn", context.getPackageManager().getPackageInfo(pk, 0).versionName));
		params.add(new BasicNameValuePair(key, value));
		return params;
	}
}
