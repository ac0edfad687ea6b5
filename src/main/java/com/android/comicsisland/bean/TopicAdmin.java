package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A master (roletype "1") or admin of a topic, as listed in TopicInfoBean.admin.
 */
public class TopicAdmin implements Serializable {
	public String userid;
	public String roletype;
	public String screenname;
	public String profileimageurl;
	public String userlevel;
	public String usertype;
	public boolean ismonthly;
}
