/*
 * Plain mutable holder for one comic page image: its URL, ordinal position, pixel height and
 * width, several string identifiers and a row index. Every field is private and reached only
 * through a getter and setter pair with no checks, so unset ints read as 0 and unset strings as
 * null.
 */
package com.android.comicsisland.bean;

public class CartoonChapterBean {
	//漫画图地址
	private String bigpictureurl;
	//序号
	private int position;
	//高
	private int height;
	//宽
	private int width;
	private String bloguserid;
	//回复id
	private String blogreplyid;
	//第几回
	private String blogpartnum;
	//所在书组
	private String blogindex;
	//根据章节下载计算图片所在组层
	private int rowindex;

	/**
	 * Accessors pass values through unchanged, so any range checks on width, height or position
	 * must happen in callers.
	 */
	public String getBigpictureurl() {
		return bigpictureurl;
	}
	public void setBigpictureurl(String bigpictureurl) {
		this.bigpictureurl = bigpictureurl;
	}
	public int getRowindex() {
		return rowindex;
	}
	public void setRowindex(int rowindex) {
		this.rowindex = rowindex;
	}
	public String getBloguserid() {
		return bloguserid;
	}
	public void setBloguserid(String bloguserid) {
		this.bloguserid = bloguserid;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public String getBlogindex() {
		return blogindex;
	}
	public void setBlogindex(String blogindex) {
		this.blogindex = blogindex;
	}
	public String getBlogpartnum() {
		return blogpartnum;
	}
	public void setBlogpartnum(String blogpartnum) {
		this.blogpartnum = blogpartnum;
	}
	public String getBlogreplyid() {
		return blogreplyid;
	}
	public void setBlogreplyid(String blogreplyid) {
		this.blogreplyid = blogreplyid;
	}
	
	
}
