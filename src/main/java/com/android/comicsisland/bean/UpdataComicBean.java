/*
 * Holds update data for one comic, all as strings; the only constructor sets just the linked comic
 * id and its chapter count.
 */
package com.android.comicsisland.bean;

public class UpdataComicBean {
	public String author;// 漫画作者
	public String bookstore_id;// 己方id
	public String bookid;
	public String lastpartname;// 最后一章名字
	public String name;// 漫画名称
	public String gradescore;// 评分
	public String bigbookid;// 小说关联漫画id
	public String totalpart;// 小说关联漫画更新到多少章
	public String bookname;
	public String uploadtime;
	public String partnum;
	public String updatetime;
	public String progresstype; //连载状态
	public String updatedate; //更新日期
	/**
	 * Every other field stays null until assigned, and no no-argument constructor exists.
	 */
	public UpdataComicBean(String bigbookid, String totalpart) {
		super();
		this.bigbookid = bigbookid;
		this.totalpart = totalpart;
		                   
	}
}
