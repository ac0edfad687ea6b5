package com.android.comicsisland.bean;

/**
 * A power the user's role has in a community section (functiontype: what it may do there).
 */
public class RoleFunctionBean {
	public String communityid;
	public String communitysectionid;
	public String functiontype;
}
