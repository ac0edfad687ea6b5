package com.android.comicsisland.bean;

/**
 * A topic (#...#) in the text being written: where it begins, how long it is, its text and its id.
 */
public class TopicItemBean {
	public String beginindex;
	public String length;
	public String topiccontent;
	public String topicid;
}
