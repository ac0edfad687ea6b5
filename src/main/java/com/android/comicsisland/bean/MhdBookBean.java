/*
 * Book detail as returned by the server, nearly all fields kept as strings, plus publishing
 * sources and tags.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MhdBookBean implements Serializable {
	public String bigbook_id;

	public String chargetype;
	public String author;
	public String authorid;
	public String bigbookview;
	public String booklevel;
	public String buytype;
	public String clickratelong;
	public String cover;
	public String currentprice;
	public String discusscount;
	public String extension;

	public String gradescore;
	public String islimited;
	public String majorCate;
	public String monthtype;
	public String needpagediscuss;
	public String nodiscount;
	public String oldMid;

	public String progresstype;
	public String sizetype;
	public String sourceprice;
	public String status;
	public String storeBookId;
	public String superscript;

	public String title;
	public String updatedetail;
	public String wonderfuldiscusscount;
	public String claritytype = "0"; //1:超清段子
	public String shortIntro;
	public String lastChapter;
	public String authoruserid;
	public List<ComicssourceBean> comicssource;		//发布源信息
	public String profileimageurl;
	public List<String> tags;
	public boolean isFree() {
		// Free means the current price string is null or empty, so a price of "0" still counts as
		// not free.
		return TextUtils.isEmpty(currentprice);
	}

	public boolean getIslimited(){
		// Null-safe: limited-free only for exactly "1"; null, "0" or anything else gives false.
		return this.islimited == null ? false : this.islimited.equals("1");
	}
}
