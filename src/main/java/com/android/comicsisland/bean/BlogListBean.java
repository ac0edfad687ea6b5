/*
 * Holds one post in a feed: author, counts, media, linked book or novel, forwarded post, replies
 * and client-side display flags. Counts and the praised state arrive as strings, and the helper
 * methods turn them into an int and a boolean for display.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

import com.android.comicsisland.utils.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlogListBean implements Serializable{
	public String replycount;
	public String forwardsourceid;
	public String screenname;
	public String partnum;
	public List<RecommendUserBean> recommenduserlist;
	public BookInfoBean bookinfo;
	public String profileimageurl;
	public String praisecount;
	public String homepagetop;
	public ArrayList<ExtendInfoBean> extendinfo;
	public String userid;
	public String goodtype;
	public String content;
	public ArrayList<TopicBean> topics;
	public ArrayList<AtBean> ats;
	public String isfollow;
	public String ispraised;
	public boolean ismonthly;
	public String id;
	public String createtime;
	public String score;
	public String type;
	public ArrayList<WeiboPicUrlBean> picurls;
	public String storebookid;
	public String forwardcount;
	private boolean mIsTopBlog;
	public BlogItemBean forwardinfo;
	public String havelink = "0";
	public String iswonderful = "0";
	public String userlevel;
	public String usertype;
	/**
	 * Starts as "0"; the two-argument constructor replaces it for rows that carry recommended
	 * users instead of a post.
	 */
	public String viewType = "0";
	public String toptype;
	public String[] topontopic;
	public List<RecommendTopicBean> recommendtopiclist;
	public List<WeiboListBean> replylist;

	public String typetagid;
	public NovelInfoBean novelinfo;

	public boolean firstNewFlag; //第一个最新吐槽标志
	public boolean hotDiscussFlag; //第一个最热评论

	public boolean showDynamicText;
	public boolean showAttentionText;
	public boolean showRightMore;
	public boolean isTopBlog() {
		return mIsTopBlog;
	}

	public BlogListBean() {
	}

	/**
	 * Builds a row whose only content is a list of recommended users, tagged with the given view
	 * type.
	 */
	public BlogListBean(String viewType,List<RecommendUserBean> list) {
		this.viewType = viewType;
		this.recommenduserlist = list;
	}

	public void setTopBlog(boolean mIsTopBlog) {
		this.mIsTopBlog = mIsTopBlog;
	}

	/**
	 * True only for the exact string "1"; null, "0" or any other value reads as not praised.
	 */
	public boolean isLiked() {
		return TextUtils.equals(ispraised, "1");
	}

	/**
	 * Parses the string count through NumberUtils.toInt, the same way replyCount does.
	 */
	public int likedCount() {
		return NumberUtils.toInt(praisecount);
	}

	public int replyCount() {
		return NumberUtils.toInt(replycount);
	}

}
