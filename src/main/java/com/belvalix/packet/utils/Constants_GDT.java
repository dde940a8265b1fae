/*
 * Collects fixed string ids for an ad SDK: one application id, placement ids by ad format (banner,
 * splash, interstitial, native, grid and list app walls), and per-screen banner and interstitial
 * placements. These are public static final String constants, so their values are inlined into
 * calling classes at compile time, and changing one means rebuilding the callers.
 */
package com.belvalix.packet.utils;

public class Constants_GDT {
	public static final String APPID = "YOUR_GDT_APP_ID";
	public static final String BannerPosID1 = "YOUR_BANNER_POS_ID_1";
	public static final String BannerPosID2 = "YOUR_BANNER_POS_ID_2";
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
	public static final String InterstitialPosID = "YOUR_INTERSTITIAL_POS_ID";
	public static final String NativePosID = "YOUR_NATIVE_POS_ID";
	public static final String GridAppWallPosID = "YOUR_GRID_APP_WALL_POS_ID";
	public static final String APPWallPosID = "YOUR_APP_WALL_POS_ID";

	/**
	 * Banner placements named per screen; each suffix here also has an Interter_ constant below.
	 */
	public static final String Banner_zhuanqian = "YOUR_BANNER_ZHUANQIAN_POS_ID";
	public static final String Banner_fankui = "YOUR_BANNER_FANKUI_POS_ID";
	public static final String Banner_tongji = "YOUR_BANNER_TONGJI_POS_ID";
	public static final String Banner_guize = "YOUR_BANNER_GUIZE_POS_ID";
	public static final String Banner_tixian = "YOUR_BANNER_TIXIAN_POS_ID";

	/**
	 * Interstitial placements per screen; three of these suffixes have no banner counterpart.
	 */
	public static final String Interter_zhuanqian = "YOUR_INTERTER_ZHUANQIAN_POS_ID";
	public static final String Interter_lianxiren = "YOUR_INTERTER_LIANXIREN_POS_ID";
	public static final String Interter_gonglue = "YOUR_INTERTER_GONGLUE_POS_ID";
	public static final String Interter_fankui = "YOUR_INTERTER_FANKUI_POS_ID";
	public static final String Interter_tongji = "YOUR_INTERTER_TONGJI_POS_ID";
	public static final String Interter_chaihb = "YOUR_INTERTER_CHAIHB_POS_ID";
	public static final String Interter_tixian = "YOUR_INTERTER_TIXIAN_POS_ID";
	public static final String Interter_guize = "YOUR_INTERTER_GUIZE_POS_ID";
}
