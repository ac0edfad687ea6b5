package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * The novel a post is about: its id and name.
 */
public class NovelInfoBean implements Serializable {
	public String bid;
	public String bn;
}
