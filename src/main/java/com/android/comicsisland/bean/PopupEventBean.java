/*
 * Plain holder for one popup event: its id, name, type, images, forward target and brief text.
 */
package com.android.comicsisland.bean;

public class PopupEventBean {
	public String eventid;
	public String eventname;
	public String eventtype;
	public String eventpic;
	public String forwardtype;
	public String forwardparm;
	public String brief;
	public String floatpic;
}
