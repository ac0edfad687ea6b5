package com.android.comicsisland.fragment;

/**
 * The posts tab of the community search.
 */
public class SearchWeiboFragment extends BaseSearchFragment {
}
