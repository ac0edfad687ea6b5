package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.utils.AppConfig;

/**
 * A button that opens a screen for a signed-in user (signedInIntent) and the sign-in screen for anyone else.
 */
abstract class SignedInClickListener<A extends Activity> implements View.OnClickListener {
	final A activity;

	SignedInClickListener(A activity) {
		this.activity = activity;
	}

	/** The screen a signed-in user is shown. */
	abstract Intent signedInIntent();

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		activity.startActivity(signedInIntent());
	}
}
