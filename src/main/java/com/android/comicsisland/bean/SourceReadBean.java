/*
 * Holds text fields plus two int positions that default to 0 when unset.
 */
package com.android.comicsisland.bean;

public class SourceReadBean {
	public String referer;
	public String imgurl;
	public String pageid;
	public int index;
	public int partIndexForList;
}
