/*
 * Holds one recommended user's details as plain string fields, including follow state and fan
 * count.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A user recommended to follow.
 */
public class RecommendUserBean implements Serializable {
	public String id;
	public String isfollow;
	public String profileimageurl;
	public String screenname;
	public String signature;
	public String usertype;
	public String fanscount;
}
