/*
 * Holds one book's details as public strings, plus a nested SourceBean. Both classes are
 * Serializable, so Java serialization can write the whole object with its source included.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class BigBookBean implements Serializable {
	
	public String bigbook_id;
	public String bigbook_name;
	public String bigbook_author;
	public String bigbook_brief;
	public String gradescore;
	public String discusscount;
	public String coverurl;
	public String key_name;
	public String subject_name;
	public String superscript;
	public String communitysectionid;
	public String chargetype;
	public String buytype;
	public String booklevel;
	public String progresstype;
	public SourceBean source;
	
}
