package com.android.comicsisland.fragment;

/**
 * The users tab of the community search.
 */
public class SearchUserFragment extends BaseSearchFragment {
	@Override
	protected int kind() {
		return KIND_USER;
	}
}
