package com.android.comicsisland.bean;

/**
 * An author in the category lists; ishot is 1 for a hot author.
 */
public class CgyAuthorModel {
	public String name;
	public int ishot;
	public int totalbook;
	public int totalbigbook;
}
