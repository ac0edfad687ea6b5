package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * The "collection" page of the bookshelf and my-discussions screens. Nothing in the first commit
 * says what it lists, so it shows an empty page.
 */
public class CollectionFragment extends Fragment {
}
