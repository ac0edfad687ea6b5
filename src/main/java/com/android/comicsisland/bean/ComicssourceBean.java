/*
 * Describes one publishing source of a book: id, chapter count, last chapter, update time and
 * progress.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class ComicssourceBean implements Serializable{
	public String _id;
	public int chaptersCount;
	public String lastChapter;
	public String updated;
	public String progresstype;
	public String updatemessage;
}
