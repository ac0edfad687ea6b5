/*
 * Plain holder for one search-suggestion entry, whose public fields are set directly; startindex
 * and endindex are the only int fields.
 */
package com.android.comicsisland.bean;

/**
 * 搜索联想返回数据
 */
public class SearchAssociateBean {

	public String buytype;
	public String partnumber;
	public String partid;
	public String bookid;
	public String bigbookid;
	public String storebookid;
	public String name;
	public String type;
	public String id;
	public String key;
	public int startindex;
	public int endindex;
}
