package com.android.comicsisland.bean;

/**
 * A picture uploaded for a post or reply, as the upload answers it: its addresses, size and type.
 */
public class DiscussPicBean {
	public String bigpicture;
	public String smallpicture;
	public String width;
	public String height;
	public String size;
	public String pictype;
}
