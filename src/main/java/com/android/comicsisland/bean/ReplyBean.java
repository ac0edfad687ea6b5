package com.android.comicsisland.bean;

/**
 * A reply under a discussion: its text and who wrote it.
 */
public class ReplyBean {
	public String content;
	public String screenname;

	public ReplyBean() {
	}

	public ReplyBean(String content, String screenname) {
		this.content = content;
		this.screenname = screenname;
	}
}
