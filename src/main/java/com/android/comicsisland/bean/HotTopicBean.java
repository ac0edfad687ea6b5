package com.android.comicsisland.bean;

/**
 * A topic in the list of hot topics: its id, its text (#name#) and how many posts joined it.
 */
public class HotTopicBean {
	public String id;
	public String content;
	public String blogcount;
}
