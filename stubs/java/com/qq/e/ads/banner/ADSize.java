/*
 * Stand-in for the Tencent GDT ad SDK (not available here): banner sizes.
 */
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
