package com.android.comicsisland.bean;

/**
 * A book (volume) of a big book (a comic with all its sources).
 */
public class BigBook_BookBean {
	public String bigbook_id;
	public String book_id;
}
