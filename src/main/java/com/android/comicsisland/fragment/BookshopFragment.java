package com.android.comicsisland.fragment;

import android.os.Bundle;

/**
 * The community's "hot" tab: its most praised posts.
 */
public class BookshopFragment extends CommunityFragments {

	public BookshopFragment() {
		Bundle arguments = new Bundle();
		arguments.putString("communityid", "");
		arguments.putString("communitysectionid", "");
		arguments.putString("sort", "2");
		setArguments(arguments);
	}
}
