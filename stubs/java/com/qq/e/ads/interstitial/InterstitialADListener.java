/*
 * Stand-in for the Tencent GDT ad SDK (not available here): the interstitial callback that
 * InterstitialAD reports.
 */
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {

	void onADReceive();
}
