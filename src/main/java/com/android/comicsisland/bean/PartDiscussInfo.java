package com.android.comicsisland.bean;

public class PartDiscussInfo {
	public String discussnum;
	public String praisenum;
	public String praisestatus;
}
