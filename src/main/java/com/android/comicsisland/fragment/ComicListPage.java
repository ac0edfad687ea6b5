package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of a list screen that is handed its data once the screen has loaded it; isCurrent tells
 * whether the page is the one being shown.
 */
public abstract class ComicListPage<T> extends Fragment {

	public abstract void requirementInitFinished(T data, boolean isCurrent);
}
