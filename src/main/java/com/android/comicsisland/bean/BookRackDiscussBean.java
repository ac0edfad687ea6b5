/*
 * Holds public text fields only; discusscount is a string, so parse it before doing arithmetic.
 */
package com.android.comicsisland.bean;

public class BookRackDiscussBean {
	public String id;
	public String name;
	public String coverurl;
	public String title;
	public String discusscount;
}
