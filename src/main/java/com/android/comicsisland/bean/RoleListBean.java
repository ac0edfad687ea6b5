package com.android.comicsisland.bean;

/**
 * A role the user holds for a topic.
 */
public class RoleListBean {
	public String roletype;
	public String topicid;
}
