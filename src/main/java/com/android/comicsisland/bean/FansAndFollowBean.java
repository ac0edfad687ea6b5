package com.android.comicsisland.bean;

/**
 * A user in a fans or follow list, with whether they and the viewer follow each other.
 */
public class FansAndFollowBean {
	public String id;
	public String screenname;
	public String signature;
	public String profileimageurl;
	public String usertype;
	public String followstatus;
	public String myfollowstatus;
}
