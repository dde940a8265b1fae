/*
 * Stand-in for the Tencent GDT ad SDK (not available here): the banner callbacks that BannerView reports.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();

	public void onADClicked() {
	}
}
