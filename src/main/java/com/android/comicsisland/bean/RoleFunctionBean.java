package com.android.comicsisland.bean;

public class RoleFunctionBean {
	public String communityid;
	public String communitysectionid;
	public String functiontype;
}
