package com.android.comicsisland.adapter;

import android.support.v4.app.FragmentManager;

import com.android.comicsisland.fragment.CommentFragment;

import java.util.List;

/**
 * The comment pages of a book as a pager's pages, each under its title.
 */
public class CommentPagerAdapter extends StoryPagerAdapter {

	public CommentPagerAdapter(FragmentManager fragmentManager, List<CommentFragment> fragments, String[] titles) {
		super(fragmentManager, fragments, titles);
	}
}
