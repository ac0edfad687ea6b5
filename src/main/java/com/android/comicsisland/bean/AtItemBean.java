package com.android.comicsisland.bean;

/**
 * A user named (@...) in the text being written: the user, where the name begins and how long it is.
 */
public class AtItemBean {
	public String userid;
	public String beginindex;
	public String length;

	public AtItemBean() {
	}

	public AtItemBean(String userid, String beginindex, String length) {
		this.userid = userid;
		this.beginindex = beginindex;
		this.length = length;
	}
}
