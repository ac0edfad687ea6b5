package com.android.comicsisland.bean;

/**
 * A share target in a post's share sheet: its icon, its label and the platform name it shares to
 * ("local" shares into the community as a repost).
 */
public class WeiboShareBean {
	public int drawable;
	public String name;
	public String platform;

	public WeiboShareBean(int drawable, String name, String platform) {
		this.drawable = drawable;
		this.name = name;
		this.platform = platform;
	}
}
