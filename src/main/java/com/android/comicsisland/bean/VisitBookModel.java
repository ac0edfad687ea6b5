package com.android.comicsisland.bean;

import com.android.comicsisland.utils.JsonUtils;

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
	// the same book as the lists of the bookshop name it
	public String book_id;
	public String book_name;
	public String book_author;
	public String bookstore_id;
	public String gradescore;
	public String totalpart;
	public String superscript;
	public String brief;
	public String bestdiscuss;
	public String lastpartname;
	/** JSON text of extra marks: "discount" and "islimited" are "1" when set. */
	public String extension;
	public boolean isClicked;

	public boolean hasDisccount() {
		return "1".equals(JsonUtils.getString(extension, "discount"));
	}

	/** A limited-time free book. */
	public boolean isLimited() {
		return "1".equals(JsonUtils.getString(extension, "islimited"));
	}
}
