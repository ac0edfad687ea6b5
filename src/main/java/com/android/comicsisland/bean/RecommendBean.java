/*
 * Keeps the book fields behind accessors, while bookstore_id is public and has none.
 */
package com.android.comicsisland.bean;

public class RecommendBean {
	private String bigbook_id;
	private String bigbook_name;
	private String coverurl;
	public String bookstore_id;

	/**
	 * The constructor is private, so no other class can write new RecommendBean(); outside code
	 * can obtain instances only through reflection.
	 */
	private RecommendBean() {
	}

	public String getBigbook_id() {
		return bigbook_id;
	}

	public void setBigbook_id(String bigbook_id) {
		this.bigbook_id = bigbook_id;
	}
	
	

	public String getBigbook_name() {
		return bigbook_name;
	}

	public void setBigbook_name(String bigbook_name) {
		this.bigbook_name = bigbook_name;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}
	
}
