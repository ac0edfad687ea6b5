package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the comment and search-result pages that a pager shows side by side.
 */
public class CommentFragment extends Fragment {
}
