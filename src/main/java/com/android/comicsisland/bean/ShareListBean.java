package com.android.comicsisland.bean;

/**
 * A user invited through a share, and the state of the invitation.
 */
public class ShareListBean {
	public String inviteeid;
	public String inviteeip;
	public String status;
	public String type;
	public String userid;
}
