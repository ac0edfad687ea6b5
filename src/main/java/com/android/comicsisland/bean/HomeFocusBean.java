package com.android.comicsisland.bean;

/**
 * The filter a home carousel picture opens the visit (filter) page with: one value per filter type, read from the
 * picture's target argument (a JSON text).
 */
public class HomeFocusBean {
	public String sort;
	public String subject;
	public String area;
	public String score;
	public String progresstype;
	public String sizetype;
	public String author;
	public String book;
	public String update;
}
