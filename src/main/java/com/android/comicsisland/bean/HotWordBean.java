/*
 * Holds one keyword entry; keywordtype is text, not a number.
 */
package com.android.comicsisland.bean;

public class HotWordBean {
	public String id;
	public String keyword;
	public String keywordtype;//0为名称，1为关键字，2为全部
}
