package com.android.comicsisland.bean;

public class ShareListBean {
	public String inviteeid;
	public String inviteeip;
	public String status;
	public String type;
	public String userid;
}
