package com.android.comicsisland.bean;

/**
 * A comic shown on the home page: its id, name, covers and place.
 */
public class HomeComicsBean {
	public String book_id;
	public String book_name;
	public String cover1url;
	public String cover2url;
	public String cover3url;
	public String position;
}
