package com.android.comicsisland.bean;

public class CommunityDiscussBean {
	public String coverurl;
	public String discusscount;
	public String title;
}
