package com.android.comicsisland.activity;

import android.content.Intent;

/**
 * The bell of the community's home: a signed-in user's messages (the posts that @ them), anyone else signs
 * in first.
 */
class RingClickListener extends SignedInClickListener<NewCommunityActivity> {

	RingClickListener(NewCommunityActivity activity) {
		super(activity);
	}

	@Override
	Intent signedInIntent() {
		return new Intent(activity, RingAtActivity.class);
	}
}
