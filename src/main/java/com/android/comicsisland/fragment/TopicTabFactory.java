package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * The tabs of a topic's page: 0 its newest posts, 1 its best (most praised) posts.
 */
public class TopicTabFactory {

	public Fragment create(int index) {
		return index == 0 ? new UpdateBlogFragment() : new HotBlogFragment();
	}
}
