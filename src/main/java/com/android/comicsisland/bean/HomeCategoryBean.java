package com.android.comicsisland.bean;

/**
 * A category shown on the home page: its id, name, cover, place and what a click opens.
 */
public class HomeCategoryBean {
	public String category_id;
	public String category_name;
	public String coverurl;
	public String position;
	public String targetid;
	public String targetmethod;
}
