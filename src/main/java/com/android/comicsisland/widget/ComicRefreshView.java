package com.android.comicsisland.widget;

import android.content.Context;

/**
 * The pull header of a topic's page (a plain header, as BlankRefreshView).
 */
public class ComicRefreshView extends BlankRefreshView {

	public ComicRefreshView(Context context) {
		super(context);
	}
}
