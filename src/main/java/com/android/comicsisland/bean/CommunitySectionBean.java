package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A circle (a section of a community): its ids, title and picture, today's post count, how many
 * collected it, whether the user did, and its advert group. Serializable: screens pass it on.
 */
public class CommunitySectionBean implements Serializable {
	public String id;
	public String communityid;
	public String sectiontitle;
	public String sectionimage;
	public String todaycount;
	public String collectnum;
	public String iscollected;
	public String iscommunity;
	public String adgroupid;
}
