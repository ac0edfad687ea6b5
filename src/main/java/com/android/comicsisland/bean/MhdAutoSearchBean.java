/*
 * Response of the search suggestion call: a status code and the suggested entries.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class MhdAutoSearchBean {
	public int code;
	public List<SearchAssociateBean> info;
}
