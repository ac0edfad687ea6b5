/*
 * Holds one comic in the search results; all fields are public strings set directly, and getLabel
 * formats a keyword string.
 */
package com.android.comicsisland.bean;

/**
 * 搜索结果漫画的单个漫画的数据对象
 * 
 */
public class SearchBookResultBean {

	public String id;
	public String name;// 名字
	public String author;// 作者
	public String coverurl;// 封面头图
	public String lastpartname;// 从最后节点名
	public String clickrate; // 搜索结果长数据
	public String progresstype;// 连载状态
	public String brief;
	public String isfull;// 是否完结
	public String isHot; // 是否冠军
	public String alias;
	public String keyword;
	/**
	 * Each ASCII comma and each full-width comma becomes two spaces, so "a,b，c" gives "a  b  c".
	 */
	public String getLabel(String keyword){
		return keyword.replace(",", "  ").replace("，", "  ");		
	}
	public String islimited;

}
