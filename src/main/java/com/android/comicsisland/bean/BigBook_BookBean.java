package com.android.comicsisland.bean;

public class BigBook_BookBean {
	public String bigbook_id;
	public String book_id;
}
