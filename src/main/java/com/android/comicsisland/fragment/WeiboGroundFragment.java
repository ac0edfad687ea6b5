package com.android.comicsisland.fragment;

import android.os.Bundle;

/**
 * The "ground" tab of the recommended posts: the community's newest posts.
 */
public class WeiboGroundFragment extends CommunityFragments {

	public WeiboGroundFragment() {
		Bundle arguments = new Bundle();
		arguments.putString("communityid", "");
		arguments.putString("communitysectionid", "");
		arguments.putString("sort", "1");
		setArguments(arguments);
	}
}
