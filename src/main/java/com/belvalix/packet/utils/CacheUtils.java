/*
 * Thin wrappers over the platform calls that say whether external storage is removable and give
 * the app's external cache folder.
 */
package com.belvalix.packet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 外部存储的缓存目录
 */
public class CacheUtils {

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
