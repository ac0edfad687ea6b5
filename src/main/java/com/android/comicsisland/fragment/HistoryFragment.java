package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * The "history" page of the bookshelf, DIY and my-discussions screens (the discussions screen passes
 * "targetuserid" and "isShowDynamic"). Nothing in the first commit says what it lists, so it shows an
 * empty page.
 */
public class HistoryFragment extends Fragment {
}
