package com.android.comicsisland.fragment;

/**
 * The topics tab of the community search.
 */
public class SearchTopicFragment extends BaseSearchFragment {
	@Override
	protected int kind() {
		return KIND_TOPIC;
	}
}
