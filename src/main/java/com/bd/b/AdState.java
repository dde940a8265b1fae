/*
 * Holds one row of the ADSSTATE table: the row id, the ad id and the action code waiting to be
 * reported.
 */
package com.bd.b;

/**
 * 待上报的广告展示、点击状态
 */
public class AdState {
	private int id;
	private String gid;
	private String action;

	public AdState(int id, String gid, String action) {
		this.id = id;
		this.gid = gid;
		this.action = action;
	}

	public int getId() {
		return id;
	}

	public String getGid() {
		return gid;
	}

	public String getAction() {
		return action;
	}
}
