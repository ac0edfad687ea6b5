package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A user named (@...) inside a post's text: where the name begins, how long it is, and the user.
 */
public class AtBean implements Serializable {
	public String beginindex;
	public String length;
	public String userid;

	public AtBean() {
	}

	public AtBean(String length, String beginindex, String userid) {
		this.length = length;
		this.beginindex = beginindex;
		this.userid = userid;
	}
}
