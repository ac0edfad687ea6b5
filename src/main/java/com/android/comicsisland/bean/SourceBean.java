/*
 * Holds text fields only. It is Serializable, so it can be written as part of a serialized
 * BigBookBean.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class SourceBean implements Serializable {
	public String book_id;
	public String totalpart;
	public String updatedate;
	public String updatemessage;
	public String progresstype;
	public String source_name;
	public String lastselect;
}
