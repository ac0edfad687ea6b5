package com.android.comicsisland.bean;

/**
 * A sort order offered on a list: its id, name and kind.
 */
public class SortPublicBean {
	public String sortid;
	public String sortname;
	public String type;
}
