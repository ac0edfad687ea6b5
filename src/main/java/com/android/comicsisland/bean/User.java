/*
 * Holds one account's profile and login data, all as public strings. cleanUser nulls every field,
 * so the same instance can be emptied and refilled instead of being replaced.
 */
package com.android.comicsisland.bean;

public class User {

	public String discusscount;//评论块的内容，0为没有，1为有
	public String islogout;//0为没有登出，1为已登出
	public String profileimageurl;
	public String uid;
	public String screenname;
	public String gender;
	/**
	 * Held in a public field like the rest, so any code holding this object can read it until
	 * cleanUser drops it.
	 */
	public String accesstoken;
	public String platform;
	public String lastlogindevicename;
	public String lastloginsystemversion;
	public String logininfo;
	public String otherUid;
	public String signatures;
	public String fromarea;
	public String birthday;
	public String userlevel;
	public String newusertime;
	public String islogintype;
	public String postbox;
	public String zhuishuId;
	public String otherUnionid;
	public String userno;
	public String address;
	
	//clean temp data
	public void cleanUser() {
		// Nulls all twenty-three fields, accesstoken included. A new field must be cleared here too.
		discusscount = null;
		islogout = null;
		uid = null;
		screenname = null;
		profileimageurl = null;
		gender = null;
		accesstoken = null;
		platform = null;
		lastlogindevicename = null;
		lastloginsystemversion = null;
		logininfo = null;
		otherUid = null;
		signatures = null;
		fromarea = null;
		birthday = null;
		userlevel = null;
		newusertime = null;
		islogintype = null;
		postbox = null;
		zhuishuId = null;
		otherUnionid = null;
		userno = null;
		address = null;
	}
}
