/*
 * Downloads ad images, writes them as PNG files and returns the folder they are kept in on
 * external storage. FloatAdService reads its overlay image from this same folder by file name.
 */
package com.bd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告图片的下载和存储
 */
public class ImageUtils {

	/**
	 * 下载图片，失败时返回null
	 */
	public static Bitmap getImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds, so a stalled server makes the call fail instead of
			// blocking without end.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, so a null result means
				// either a failed request or an unreadable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void saveBitmap(Bitmap bitmap, String name) throws Exception {
		// The name is appended to a folder path that already ends in "/"; FloatAdService looks for
		// gid + "_img.png" here.
		FileOutputStream out = new FileOutputStream(getImageDir() + name);
		try {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 推送广告图片目录，不存在时创建，以"/"结尾
	 */
	public static String getImageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "bd");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing slash lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}
}
