package com.android.comicsisland.activity;

import android.content.Intent;

/**
 * The post button of the community's home: a signed-in user writes a post, anyone else signs in first.
 */
class NewCommunityUploadListener extends SignedInClickListener<NewCommunityActivity> {

	NewCommunityUploadListener(NewCommunityActivity activity) {
		super(activity);
	}

	@Override
	Intent signedInIntent() {
		return new Intent(activity, BlogNoticeSendActivity.class);
	}
}
