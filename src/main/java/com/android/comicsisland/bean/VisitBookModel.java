package com.android.comicsisland.bean;

/**
 * Shares the id, name, author, cover, key and subject fields with BigBookBean. All fields are
 * Strings.
 */
public class VisitBookModel {
	public String bigbook_id;
	public String bigbook_name;
	public String bigbook_author;
	public String coverurl;
	public String key_name;
	public String subject_name;
	public String bigbookview;
	public String progresstype;
}
