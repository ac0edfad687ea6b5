package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reply under a post.
 */
public class WeiboListBean implements Serializable {
	public ArrayList<AtBean> ats;
	public ArrayList<ExtendInfoBean> bookmarks;
	public String content;
	public String id;
	public boolean isSofa;
	public ArrayList<WeiboPicUrlBean> picurls;
	public String profileimageurl;
	public String screenname;
	public ArrayList<TopicBean> topics;
	public String userid;

	public WeiboListBean() {
	}

	/**
	 * isSofa marks the stand-in row shown while a post has no replies yet.
	 */
	public WeiboListBean(boolean isSofa) {
		this.isSofa = isSofa;
	}
}
