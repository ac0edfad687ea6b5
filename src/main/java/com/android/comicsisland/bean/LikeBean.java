package com.android.comicsisland.bean;

/**
 * A user who liked a post.
 */
public class LikeBean {
	public String profileimageurl;
	public String screenname;
}
