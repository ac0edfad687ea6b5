package com.android.comicsisland.entitys;

/**
 * Posted on the event bus when something about a post (or a chapter's comments) changes: type
 * tells what happened, blogId which post, extra and value carry what the type needs.
 */
public class BlogEvent {
	public String blogId;
	public int type;
	public String extra;
	public String value;

	public BlogEvent(int type) {
		this.type = type;
	}

	public BlogEvent(String blogId, int type, String extra) {
		this.blogId = blogId;
		this.type = type;
		this.extra = extra;
	}

	public BlogEvent(String blogId, int type, String extra, String value) {
		this(blogId, type, extra);
		this.value = value;
	}
}
