package com.android.comicsisland.bean;

/**
 * A user offered in the community search: id, name and picture.
 */
public class SearchUserBean {
	public String id;
	public String screenname;
	public String profileimageurl;
}
