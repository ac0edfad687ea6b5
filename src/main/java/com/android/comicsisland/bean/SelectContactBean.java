package com.android.comicsisland.bean;

/**
 * A contact to send to, with the letter it is sorted under.
 */
public class SelectContactBean {
	public String name;
	public String sortletters;
}
