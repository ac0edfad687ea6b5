package com.android.comicsisland.bean;

/**
 * A scored review of a book, as written before it is sent.
 */
public class DiscussStarBean {
	public String bigbookid;
	public String content;
	public String gradescore;
	public String title;
	public String uid;
}
