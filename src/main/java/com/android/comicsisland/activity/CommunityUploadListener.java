package com.android.comicsisland.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.utils.AppConfig;

/**
 * The post button of a community's tabs: a signed-in user writes a post in this community, anyone else
 * signs in first.
 */
class CommunityUploadListener implements View.OnClickListener {
	final CommunityTabActivity activity;

	CommunityUploadListener(CommunityTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		activity.startActivity(new Intent(activity, BlogNoticeSendActivity.class)
				.putExtra("communityid", activity.communityId)
				.putExtra("communitysectionid", activity.communitySectionId));
	}
}
