/*
 * Short summary of a comic embedded in other data; the constructor fills author, name, cover and
 * id, leaving level, badge and store id null.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class BookInfoBean implements Serializable{
	public String superscript; 	//	书角标列表
	public String coverurl; 	//	封面url
	public String bookname; 	//	漫画名称
	public String author; 	//	作者
	public String id; 	//	漫画id
	public String booklevel;	//1：免费漫画；2：普通漫画；3：独家漫画；99：付费漫画
	public String bookstore_id;

	public BookInfoBean(String author, String bookname, String coverurl, String id) {
		this.author = author;
		this.bookname = bookname;
		this.coverurl = coverurl;
		this.id = id;
	}
}
