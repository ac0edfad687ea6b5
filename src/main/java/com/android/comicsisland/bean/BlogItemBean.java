/*
 * Holds a forwarded post's fields as public fields. Counts, ids, times and levels are all kept as
 * strings. The class implements Serializable, so it can be passed whole between components.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post as forwarded by another one (the part of a post a repost shows).
 */
public class BlogItemBean implements Serializable {
	/**
	 * Each AtBean marks a span of content by begin index and length, both stored as strings.
	 */
	public ArrayList<AtBean> ats;
	public BookInfoBean bookinfo;
	public String content;
	public String createtime;
	public String forwardcount;
	public String forwardsourceid;
	public String goodtype;
	public ArrayList<ExtendInfoBean> bookmarks;
	public String id;
	public NovelInfoBean novelinfo;
	public ArrayList<WeiboPicUrlBean> picurls;
	public String praisecount;
	public String profileimageurl;
	public String replycount;
	public String score;
	public String screenname;
	public ArrayList<TopicBean> topics;
	public String type;
	public String typetagid;
	public String userid;
	public String userlevel;
}
