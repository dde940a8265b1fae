/*
 * Holds one app of the app wall as stored in the AD table of wall.db, with every field as text.
 * AdWallManager sets installed to "1" or "0" from the package manager, and BDWall parses points as
 * a float when rewarding. The name also serves as the file name of the downloaded package.
 */
package com.w;

/**
 * 应用墙里的一个应用
 */
public class Ad {
	private String gid;
	private String name;
	private String size;
	private String price;
	private String icon;
	private String url;
	private String content;
	/**
	 * Package name, compared with the package named in install broadcasts.
	 */
	private String pname;
	private String points;
	private String installed;

	public Ad(String gid, String name, String size, String price, String icon, String url, String content,
			String pname, String points, String installed) {
		this.gid = gid;
		this.name = name;
		this.size = size;
		this.price = price;
		this.icon = icon;
		this.url = url;
		this.content = content;
		this.pname = pname;
		this.points = points;
		this.installed = installed;
	}

	public String getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getPrice() {
		return price;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public String getPname() {
		return pname;
	}

	public String getPoints() {
		return points;
	}

	public String getInstalled() {
		return installed;
	}
}
