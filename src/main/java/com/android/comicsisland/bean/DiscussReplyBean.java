package com.android.comicsisland.bean;

public class DiscussReplyBean{
	public String id;
	public String profileimageurl;
	public String content;
	public String replyscreenname;
	public String screenname;
	public String replyuserid;
	public String userid;
	public String createtime;
	public String position;
	
	/**
	 * Nulls all nine fields. A field added later must be nulled here too.
	 */
	public void clean(){
		profileimageurl = null;
		content = null;
		replyscreenname = null;
		screenname = null;
		replyuserid = null;
		id = null;
		userid = null;
		createtime = null;
		position = null;
	}
}
