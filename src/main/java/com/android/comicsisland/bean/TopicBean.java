package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A topic (#...#) inside a post's text: where it begins, how long it is, its id and text.
 */
public class TopicBean implements Serializable {
	public String beginindex;
	public boolean isTop;
	public String length;
	public String topiccontent;
	public String topicid;

	public TopicBean() {
	}

	public TopicBean(String topicid, String topiccontent) {
		this.topicid = topicid;
		this.topiccontent = topiccontent;
	}

	public TopicBean(String length, String topicid, String beginindex, String topiccontent) {
		this.length = length;
		this.topicid = topicid;
		this.beginindex = beginindex;
		this.topiccontent = topiccontent;
	}
}
