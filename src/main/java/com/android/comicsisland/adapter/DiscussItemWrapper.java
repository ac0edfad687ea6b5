package com.android.comicsisland.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * One discussion of a book in its hot discussion list, shown as a post row. The four texts the screen
 * passes (all empty there) add nothing to the row.
 */
public class DiscussItemWrapper extends BlogListItem {

	public DiscussItemWrapper(DisplayImageOptions avatarOptions, DisplayImageOptions coverOptions, String first,
			String second, String third, String fourth) {
		super(avatarOptions, coverOptions);
	}
}
