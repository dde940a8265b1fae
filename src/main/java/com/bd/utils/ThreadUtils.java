/*
 * Two process-wide flags that say whether the show thread and the report thread are running.
 */
package com.bd.utils;

/**
 * 展示和上报线程是否在运行
 */
public class ThreadUtils {
	public static boolean isShow = false;
	public static boolean isStatis = false;
}
