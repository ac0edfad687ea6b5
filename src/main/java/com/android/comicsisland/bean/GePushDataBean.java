package com.android.comicsisland.bean;

/**
 * A book push message: msgtype 2 opens the book (tag is its big book id) from the notification.
 */
public class GePushDataBean {
	private String title;
	private String store_bookid;
	private int msgtype;
	private String tag;

	public String getTitle() {
		return title;
	}

	public String getStore_bookid() {
		return store_bookid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public String getTag() {
		return tag;
	}
}
