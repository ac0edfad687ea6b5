package com.android.comicsisland.bean;

/**
 * A bullet comment (danmu) shown over a page.
 */
public class DanmuBean {
	public String id;
	public String userid;
	public String content;
	public String color;
	public String fontsize;
	public String showtype;
	public String isme;
}
