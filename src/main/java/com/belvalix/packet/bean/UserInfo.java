/*
 * Holds one row of earnings: today's total, ad, red-packet, share and save amounts as floats, plus
 * a date string and an integer status. The fields line up with the ACCOUNT table in DBOpenHelper,
 * where columns a to e hold the floats, f the date and g the status.
 */
package com.belvalix.packet.bean;

public class UserInfo {
	/**
	 * 今日收益
	 */
	private float e_today;
	/**
	 * 广告
	 */
	private float e_ad;
	/**
	 * 红包
	 */
	private float e_hb;
	/**
	 * 分享
	 */
	private float e_share;
	private float e_save;
	/**
	 * 日期
	 */
	private String date;
	private int status;

	public float getE_today() {
		return e_today;
	}

	public void setE_today(float e_today) {
		this.e_today = e_today;
	}

	public float getE_ad() {
		return e_ad;
	}

	public void setE_ad(float e_ad) {
		this.e_ad = e_ad;
	}

	public float getE_hb() {
		return e_hb;
	}

	public void setE_hb(float e_hb) {
		this.e_hb = e_hb;
	}

	public float getE_share() {
		return e_share;
	}

	public void setE_share(float e_share) {
		this.e_share = e_share;
	}

	public float getE_save() {
		return e_save;
	}

	public void setE_save(float e_save) {
		this.e_save = e_save;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * This constructor leaves status at 0, the same as the column's default in the table.
	 */
	public UserInfo(float e_today, float e_ad, 
			float e_hb, float e_share, float e_save, String date) {
		super();
		this.e_today = e_today;
		this.e_ad = e_ad;
		this.e_hb = e_hb;
		this.e_share = e_share;
		this.e_save = e_save;
		this.date = date;
	}

	public UserInfo(float e_today, float e_ad, 
			float e_hb, float e_share, float e_save, String date, int status) {
		super();
		this.e_today = e_today;
		this.e_ad = e_ad;
		this.e_hb = e_hb;
		this.e_share = e_share;
		this.e_save = e_save;
		this.date = date;
		this.status = status;
	}
}
