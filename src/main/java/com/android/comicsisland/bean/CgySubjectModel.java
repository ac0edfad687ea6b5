package com.android.comicsisland.bean;

/**
 * A subject (theme) in the category lists.
 */
public class CgySubjectModel {
	public String subjectid;
	public String name;
	public String coverurl;
	public String cover2url;
}
