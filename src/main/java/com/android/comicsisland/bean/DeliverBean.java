package com.android.comicsisland.bean;

/**
 * A delivery (toudi) of a book: the source's name, the part delivered and when.
 */
public class DeliverBean {
	public String name;
	public String partname;
	public String createtime;
}
