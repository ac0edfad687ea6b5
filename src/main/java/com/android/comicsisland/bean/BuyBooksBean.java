package com.android.comicsisland.bean;

/**
 * A book the user has bought.
 */
public class BuyBooksBean {
	public String id;
	public String name;
	public String author;
	public String lastpartname;
	public String coverurl;
}
