package com.android.comicsisland.fragment;

/**
 * The users that the user whose page opened the list (else the signed-in user) follows, by name.
 */
public class FollowFragment extends FanListFragment {

	@Override
	protected String listType() {
		return FOLLOW_LIST;
	}
}
