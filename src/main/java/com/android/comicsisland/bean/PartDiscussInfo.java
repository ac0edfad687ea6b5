package com.android.comicsisland.bean;

/**
 * The discussion and praise counts of a chapter, and whether the user praised it.
 */
public class PartDiscussInfo {
	public String discussnum;
	public String praisenum;
	public String praisestatus;
}
