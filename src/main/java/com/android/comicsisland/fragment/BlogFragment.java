package com.android.comicsisland.fragment;

/**
 * The posts tab of the search results.
 */
public class BlogFragment extends BaseSearchFragment {
}
