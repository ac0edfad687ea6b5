package com.android.comicsisland.bean;

public class RoleBean {
	public String imageurl;
	public String level;
	public String name;
	public String own;
}
