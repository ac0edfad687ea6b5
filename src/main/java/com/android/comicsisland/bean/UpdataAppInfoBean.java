package com.android.comicsisland.bean;

/**
 * Update information for the app: type is empty when the app is already the newest version.
 */
public class UpdataAppInfoBean {
	public String type;
	public String releasenotes;
	public String packageurl;
}
