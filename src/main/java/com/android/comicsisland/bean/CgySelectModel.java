package com.android.comicsisland.bean;

/**
 * A special (selected topic) in the category lists.
 */
public class CgySelectModel {
	public int specialid;
	public String name;
	public String coverurl;
}
