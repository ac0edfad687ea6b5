package com.android.comicsisland.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.utils.AppConfig;

/**
 * The post button of the community's home: a signed-in user writes a post, anyone else signs in first.
 */
class NewCommunityUploadListener implements View.OnClickListener {
	final NewCommunityActivity activity;

	NewCommunityUploadListener(NewCommunityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		activity.startActivity(new Intent(activity, BlogNoticeSendActivity.class));
	}
}
