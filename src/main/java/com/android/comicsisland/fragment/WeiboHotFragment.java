package com.android.comicsisland.fragment;

import android.os.Bundle;

/**
 * The "hot" tab of the recommended posts: the community's most praised posts.
 */
public class WeiboHotFragment extends CommunityFragments {

	public WeiboHotFragment() {
		Bundle arguments = new Bundle();
		arguments.putString("communityid", "");
		arguments.putString("communitysectionid", "");
		arguments.putString("sort", "2");
		setArguments(arguments);
	}
}
