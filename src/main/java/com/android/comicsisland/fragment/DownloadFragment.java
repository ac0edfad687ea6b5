package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * The "download" page of the bookshelf and DIY screens. Nothing in the first commit says what it
 * lists, so it shows an empty page.
 */
public class DownloadFragment extends Fragment {
}
