/*
 * Holds only public text fields; isComic and position are strings, so checks on them compare text.
 */
package com.android.comicsisland.bean;

public class SearchGridViewBean {
	public String subjectid;
	public String isComic;
	public String name;
	public String updatetime;
	public String coverurl;
	public String cover2url;
	public String cover3url;
	public String position;
}
