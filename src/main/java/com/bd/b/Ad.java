/*
 * Holds one pushed ad as read from the AD table of bd.db, one field per column except the row id.
 * It offers only getters, so its values are fixed once built.
 */
package com.bd.b;

/**
 * 推送广告
 */
public class Ad {
	private String gid;
	private String web;
	private String img;
	/**
	 * Ad state number; FloatAdService sets it to 2 once the ad has been shown.
	 */
	private Integer state;
	private String type;
	private String name;
	private String icon;

	public Ad(String gid, String web, String img, Integer state, String type, String name, String icon) {
		this.gid = gid;
		this.web = web;
		this.img = img;
		this.state = state;
		this.type = type;
		this.name = name;
		this.icon = icon;
	}

	public String getGid() {
		return gid;
	}

	public String getWeb() {
		return web;
	}

	public String getImg() {
		return img;
	}

	public Integer getState() {
		return state;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
