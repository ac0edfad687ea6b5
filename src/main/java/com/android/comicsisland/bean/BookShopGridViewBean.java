package com.android.comicsisland.bean;

/**
 * One book cell of a bookshop group.
 */
public class BookShopGridViewBean {
	public String bigbookid;
	public String name;
	public String coverurl;
	public String progresstype;
	public String lastpartname;
}
