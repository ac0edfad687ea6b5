package com.android.comicsisland.fragment;

/**
 * The users the signed-in user follows, by name.
 */
public class FollowFragment extends FanListFragment {

	@Override
	protected String listType() {
		return FOLLOW_LIST;
	}
}
