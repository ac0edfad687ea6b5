package com.android.comicsisland.bean;

import java.util.List;

/**
 * One group of the bookshop list: its books come as json in bigbooksjson and are parsed into list.
 */
public class BookShopBean {
	public String name;
	public String targetmethod;
	public String targetargument;
	public String bigbooksjson;
	public List<BookShopGridViewBean> list;
}
