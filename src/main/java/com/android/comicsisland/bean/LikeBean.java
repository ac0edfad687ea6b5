package com.android.comicsisland.bean;

public class LikeBean {
	public String profileimageurl;
	public String screenname;
}
