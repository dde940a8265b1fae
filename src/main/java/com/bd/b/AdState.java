package com.bd.b;

/**
 * 待上报的广告展示、点击状态
 */
public class AdState {
	private int _id;
	private String gid;
	private String action;

	public AdState(int _id, String gid, String action) {
		this._id = _id;
		this.gid = gid;
		this.action = action;
	}

	public int get_id() {
		return _id;
	}

	public String getGid() {
		return gid;
	}

	public String getAction() {
		return action;
	}
}
