package com.android.comicsisland.bean;

/**
 * A discussion shown at the top of a community: its title, cover and number of replies.
 */
public class CommunityDiscussBean {
	public String coverurl;
	public String discusscount;
	public String title;
}
