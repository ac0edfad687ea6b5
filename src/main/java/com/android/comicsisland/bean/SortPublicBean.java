package com.android.comicsisland.bean;

public class SortPublicBean {
	public String sortid;
	public String sortname;
	public String type;
}
