package com.android.comicsisland.fragment;

/**
 * The "all" tab of the community search (its posts).
 */
public class SearchAllFragment extends BaseSearchFragment {
}
