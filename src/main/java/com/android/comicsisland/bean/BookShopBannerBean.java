package com.android.comicsisland.bean;

/**
 * Fields are public; the navigation path and place of a tapped entry have setters.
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
	public String name;
	public String description;
	public String bookstoreid;
	public String funType;
	public String posId;
	public String screenname;
	public String noticetime;
	public String usertype;
	public String profileimageurl;
	public String noticeuserid;
	private String navigationPath;
	private int bookIndex;

	/**
	 * The section the entry was tapped in, and its place there, for the click reports.
	 */
	public void setNavigationPath(String navigationPath) {
		this.navigationPath = navigationPath;
	}

	public void setBookIndex(int bookIndex) {
		this.bookIndex = bookIndex;
	}

	public int getBookIndex() {
		return bookIndex;
	}
}
