/*
 * Holds public text fields only. starttime, endtime and deletetime stay strings, so comparing them
 * as times needs parsing.
 */
package com.android.comicsisland.bean;

public class GetproadBean {
	public String id;
	public String title;
	public String isdelete;
	public String imageurl;
	public String cornermark;
	public String targetmethod;
	public String targetargument;
	public String starttime;
	public String endtime;
	public String deletetime;

}
