package com.android.comicsisland.bean;

/**
 * A special (topic) in the topic tab: its name, cover and the special id its detail page opens.
 */
public class TopBean {
	public String specialid;
	public String name;
	public String coverurl;
}
