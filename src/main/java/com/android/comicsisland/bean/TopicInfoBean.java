package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so TopicAdmin must also be serializable for the admin list to be written.
 */
public class TopicInfoBean implements Serializable {
	public String bigbookid;// 大漫画ID
	public String bookstore_id;// 己方漫画ID
	public String blogcount;// 新blog个数
	public String content;// 话题内容
	public String coverurl;// 大漫封面
	public String id;// 当前话题ID
	public String iscollected;// 当前用户是否收藏过该话题
	public String discription;// 描述
	public String ispause;// 当前用户是否置顶
	public ArrayList<TopicAdmin> admin;// 管理员
	public String totalreadcount;// 阅读总数
}
