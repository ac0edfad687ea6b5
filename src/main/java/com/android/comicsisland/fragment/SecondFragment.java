package com.android.comicsisland.fragment;

/**
 * The topics tab of the search results.
 */
public class SecondFragment extends BaseSearchFragment {
	@Override
	protected int kind() {
		return KIND_TOPIC;
	}
}
