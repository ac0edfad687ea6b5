package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post with all it shows: text, pictures, the topics, users and books named in it, the post it
 * forwards, counts and the viewer's follow and praise state.
 */
public class WeiboDetailBean implements Serializable {
	public ArrayList<AtBean> ats;
	public BookInfoBean bookinfo;
	public String content;
	public String createtime;
	public ArrayList<ExtendInfoBean> extendinfo;
	public String forwardcount;
	public BlogItemBean forwardinfo;
	public String forwardsourceid;
	public String goodtype;
	public String havelink;
	public String id;
	public String isfollow;
	public boolean ismonthly;
	public String ispraised;
	public NovelInfoBean novelinfo;
	public ArrayList<WeiboPicUrlBean> picurls;
	public String praisecount;
	public String profileimageurl;
	public String replycount;
	public String score;
	public String screenname;
	public ArrayList<TopicBean> topics;
	public String[] topontopic;
	public String toptype;
	public String type;
	public String typetagid;
	public String userid;
	public String userlevel;
	public String usertype;
}
