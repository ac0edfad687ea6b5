package com.android.comicsisland.bean;

/**
 * A category of circles in the circle list; isClick "1" marks the one selected.
 */
public class CircleCategoryBean {
	public String id;
	public String title;
	public String isClick;
}
