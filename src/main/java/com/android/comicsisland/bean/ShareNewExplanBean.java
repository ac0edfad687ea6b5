package com.android.comicsisland.bean;

/**
 * Public fields with no accessors. Each stays null until assigned.
 */
public class ShareNewExplanBean {
	/**步骤**/
	public String step;
	/**标题**/
	public String title;
	/**内容*/
	public String content;
	/**小技巧*/
	public String tips;
}
