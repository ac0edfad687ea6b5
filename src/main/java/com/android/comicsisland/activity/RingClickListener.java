package com.android.comicsisland.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.utils.AppConfig;

/**
 * The bell of the community's home: a signed-in user's messages (the posts that @ them), anyone else signs
 * in first.
 */
class RingClickListener implements View.OnClickListener {
	final NewCommunityActivity activity;

	RingClickListener(NewCommunityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		activity.startActivity(new Intent(activity, RingAtActivity.class));
	}
}
