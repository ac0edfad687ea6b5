/*
 * One collected comic's book id, store id and name, all strings.
 */
package com.android.comicsisland.bean;

public class CollectComicBean {
	
	/*
	"bigbookid" : "100478",
	"bookstore_id" : "10002046",
	"name" : "神秘列车王"*/
	
	public String bigbookid;
	public String bookstore_id;
	public String name;
}
