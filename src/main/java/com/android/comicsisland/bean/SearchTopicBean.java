package com.android.comicsisland.bean;

/**
 * A topic picked while writing a post.
 */
public class SearchTopicBean {
	public String content;
	public String id;

	public SearchTopicBean(String id, String content) {
		this.id = id;
		this.content = content;
	}
}
