package com.android.comicsisland.bean;

/**
 * An entry the user put on the home page (a category, type "1", or a comic, type "2"): its id, name and
 * pictures, and where a tap leads.
 */
public class HomeBean {
	public String addid;
	public String addname;
	public String addtype;
	public String picurl;
	public String picurl280;
	public String targetid;
	public String targetmethod;
}
