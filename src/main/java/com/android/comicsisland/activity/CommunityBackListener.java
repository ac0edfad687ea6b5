package com.android.comicsisland.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back button of a community's tabs: leaves as the back key does.
 */
class CommunityBackListener implements View.OnClickListener {
	final CommunityTabActivity activity;

	CommunityBackListener(CommunityTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
