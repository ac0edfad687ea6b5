/*
 * Holds one reply as public fields, with nested reply and extension lists; clean() resets every
 * field so the same instance can be refilled.
 */
package com.android.comicsisland.bean;

import java.util.ArrayList;
import java.util.List;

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
	public String userlevel;
	public String toptype;
	public List<ReplyBean> replyList;
	public ArrayList<ExtendInfoBean> extendinfo;
	
	/**
	 * Nulls all thirteen fields. A field added later must be nulled here too.
	 */
	public void clean(){
		// After clean, replyList and extendinfo are null, not empty, so code that reads them
		// afterwards needs a null check.
		profileimageurl = null;
		content = null;
		replyscreenname = null;
		screenname = null;
		replyuserid = null;
		id = null;
		userid = null;
		createtime = null;
		position = null;
		userlevel = null;
		toptype = null;
		replyList = null;
		extendinfo = null;
	}
}
