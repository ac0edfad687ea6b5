package com.android.comicsisland.bean;

/**
 * A booklist (special) of the booklist tab.
 */
public class TabBooklistBean {
	public String specialid;
	public String name;
	public String coverurl;
}
