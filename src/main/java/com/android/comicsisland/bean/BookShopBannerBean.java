package com.android.comicsisland.bean;

/**
 * Every field is public and there are no accessors.
 */
public class BookShopBannerBean {
	public String id;
	public String title;
	public String cornermark;
	public int isFistStart;
	public String imageurl;
	public String targetmethod;
	public String targetargument;
	
	/**
	 * These int fields read 0 until set, unlike the String fields, which read null.
	 */
	public int isDelete;
	public String deleteTime;
	public int showTime;
}
