/*
 * One book entry in a category list, with sales, chapter counts, limited-free state and discount.
 */
package com.android.comicsisland.bean;

public class CategoryRightBean {
	
	public String novelid;
	public String name;
	public String coverurl;
	public String summary; //描述列表
	public String sales;// 销量
	public String weekhits;

    public String levelcount;
    public String lastchapter;
    public String totalchapter;//总章节数
    public String islimited; //是否限免
    public String bigbookid;
    public String bookstore_id;
    public double discount;
    public String progresstype; //连载状态

    public String author;
    public String monthtype;
    public String keyword;

	/**
	 * Counts as discounted only strictly between 0 and 1: 0.8 does, while 0 and 1 both mean no
	 * discount.
	 */
	public boolean hasDiscount(){
		return discount>0d&&discount<1d;
	}
}
