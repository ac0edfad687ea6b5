package com.android.comicsisland.activity;

import android.content.Intent;

/**
 * The post button of a community's tabs: a signed-in user writes a post in this community, anyone else
 * signs in first.
 */
class CommunityUploadListener extends SignedInClickListener<CommunityTabActivity> {

	CommunityUploadListener(CommunityTabActivity activity) {
		super(activity);
	}

	@Override
	Intent signedInIntent() {
		return new Intent(activity, BlogNoticeSendActivity.class)
				.putExtra("communityid", activity.communityId)
				.putExtra("communitysectionid", activity.communitySectionId);
	}
}
