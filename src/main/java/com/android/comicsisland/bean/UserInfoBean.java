package com.android.comicsisland.bean;

/**
 * All fields, counts and flags included, are strings as received; nothing is parsed here.
 */
public class UserInfoBean  {
	public String id;// 用户id
	public String screenname;// 用户名
	public String signature;// 简介
	public String userno;// 邀请号
	public String gender;// 性别
	public String cpinfoid;// 100当前阅读漫画id
	public String fanscount;// 粉丝数
	public String isblack;// 是否黑名单
	public String userlevel;// 是否达人
	public String profileimageurl;// 头像url
	public String followcount;// 关注数
	public String cppromoteinforid;// 100当前阅读漫画小说id
	public String birthday;// 生日
	public String usertype;
	public String isfollow;// 是否关注过
	public String fromarea;// 城市
	public String rongtoken;// 社区聊天token
	public String newusertime;// 账号创建时间
}
