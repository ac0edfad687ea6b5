package com.android.comicsisland.bean;

/**
 * A discussion of a book or a topic: its title and text, who wrote it, when, its score and reply count.
 */
public class DiscussDetialBean {
	public String content;
	public String createtime;
	public String gradescore;
	public String id;
	public String profileimageurl;
	public String replycount;
	public String screenname;
	public String title;
	public String userid;
}
