package com.android.comicsisland.bean;

/**
 * A user picked (@) while writing a post.
 */
public class SearchAtBean {
	public String id;
	public String profileimageurl;
	public String screenname;

	public SearchAtBean(String id, String screenname) {
		this.id = id;
		this.screenname = screenname;
	}
}
