package com.android.comicsisland.activity;

import android.widget.PopupWindow;

/**
 * When the sort menu closes, the sort label shows the order chosen.
 */
class SortPopupDismissListener implements PopupWindow.OnDismissListener {
	final CommunityItemActivity activity;

	SortPopupDismissListener(CommunityItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.updateSortHighlight();
	}
}
