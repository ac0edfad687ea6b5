/*
 * Serializable holder for one privilege entry: description text, sort order, link, and small and
 * large picture URLs.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class PriviledgesBean implements Serializable {
	public String textdesc;
	//1, 品味到柠檬酸的柠檬酸·， 2, 额外精美WAP书架
	public String sortorder;
	public String linkurl;
	public String smallpicurl;
	public String bigpicurl;
}
