/*
 * One batch-purchase option over a chapter list, with price, visibility, selection and free flags.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class BuyMhdPartBean {
	public List<MhdPartBean> list;
	public double price;
	public boolean isShow;//该批量是否显示出来
	public boolean checked = false;
	public String titlename;//购买中的只有若干部章节类型显示出来的
	public String partname;
	public boolean enable;//是否免费的
	
}
