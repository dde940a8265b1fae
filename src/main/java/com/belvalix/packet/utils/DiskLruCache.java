/*
 * Builds the path of a named cache subfolder. It uses the external cache directory when external
 * storage is mounted or not removable, and the internal cache directory otherwise.
 */
package com.belvalix.packet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskLruCache {

	/**
	 * 获取存储文件
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {

		String cachePath;
		//先判断sd卡是否存在
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        		|| !CacheUtils.isExternalStorageRemovable()) {
        	//如果不能移除时，存储的时externalCacheDir目录
            cachePath = CacheUtils.getExternalCacheDir(context).getPath();
        } else {
        	//否则的话，存储在应用安装的时/data/data目录
            cachePath = context.getCacheDir().getPath();
        }
        // Only a path is returned; the folder is not created here.
        return new File(cachePath + File.separator + uniqueName);
    }



}
