package com.android.comicsisland.bean;

import java.util.ArrayList;

/**
 * A notice to the user about a post or reply: who, when, the post and reply text and the books named in it.
 */
public class NoticeInfoBean {
	public BlogListBean blogdata;
	public String createtime;
	public ArrayList<ExtendInfoBean> extendinfo;
	public String id;
	public String idtype;
	public String profileimageurl;
	public WeiboListBean replydata;
	public String screenname;
	public String userid;
	public String usertype;
}
