package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A picture of a post: its small and big addresses and its size.
 */
public class PicUrlBean implements Serializable {
	public String smallpicture;
	public String bigpicture;
	public String height;
	public String width;

	public PicUrlBean(String smallpicture, String bigpicture) {
		this.smallpicture = smallpicture;
		this.bigpicture = bigpicture;
	}
}
