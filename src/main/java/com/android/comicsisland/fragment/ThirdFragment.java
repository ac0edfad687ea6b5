package com.android.comicsisland.fragment;

/**
 * The users tab of the search results.
 */
public class ThirdFragment extends BaseSearchFragment {
	@Override
	protected int kind() {
		return KIND_USER;
	}
}
