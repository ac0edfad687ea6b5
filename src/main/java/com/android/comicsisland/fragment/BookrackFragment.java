package com.android.comicsisland.fragment;

import android.os.Bundle;

/**
 * The community's "attention" tab: the posts in the topics the signed-in user follows.
 */
public class BookrackFragment extends CommunityFragments {

	public BookrackFragment() {
		Bundle arguments = new Bundle();
		arguments.putString("communityid", "");
		arguments.putString("communitysectionid", "");
		arguments.putString("sort", "3");
		setArguments(arguments);
	}
}
