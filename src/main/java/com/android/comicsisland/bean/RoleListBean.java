package com.android.comicsisland.bean;

public class RoleListBean {
	public String roletype;
	public String topicid;
}
