/*
 * Response for a chapter's images: a success flag, the chapter data and a message.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class MhdCartoonImages implements Serializable {
	public boolean ok;
	public MhdImageChapter chapter;
	public String message;
}
