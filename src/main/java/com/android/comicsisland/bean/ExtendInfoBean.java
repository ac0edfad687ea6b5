package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A book title (in 《》) inside a post's text: where it begins, how long it is, the name and the book.
 */
public class ExtendInfoBean implements Serializable {
	public String BigBookId;
	public String Index;
	public String Length;
	public String name;
}
