/*
 * Stand-in for the Tencent GDT ad SDK (not available here): the splash callbacks that SplashAD reports.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {

	void onADPresent();

	void onADDismissed();

	void onNoAD(int errorCode);
}
