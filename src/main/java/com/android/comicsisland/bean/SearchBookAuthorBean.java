/*
 * Holds one comic in the search result list, with public string fields plus a private limited-time
 * flag read through islimited().
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

/**
 * 搜索结果漫画列表的单个漫画的数据对象
 * 
 */
public class SearchBookAuthorBean {

	public String id;
	public String name;// 名字
	public String author;// 作者
	public String coverurl;// 封面头图
	public String lastpartname;// 从最后节点名
	public String clickratelong;// 搜索结果长数据
	public String progresstype;// 连载状态
	public String bookstore_id;
	public String alias;
	public String keyword;
	private String islimited;

	/**
	 * A null or empty value gives false, and only the exact string "1" gives true.
	 */
	public boolean islimited(){
		return TextUtils.isEmpty(islimited) ? false: islimited.equals("1") ? true : false;
	}
	/**
	 * The parameter shadows the keyword field; a null argument throws NullPointerException.
	 */
	public String getLabel(String keyword){
		return keyword.replace(",", "  ").replace("，", "  ");
		
		
	}


}
