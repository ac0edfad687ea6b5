package com.android.comicsisland.activity;

import android.view.View;

/**
 * The sort menu's choice of newest first: lists the circle's posts again from page 1 in that order.
 */
class SortNewestClickListener implements View.OnClickListener {
	final CommunityItemActivity activity;

	SortNewestClickListener(CommunityItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = "3";
		activity.updateSortHighlight();
		activity.pageNumber = 1;
		activity.discussList.clear();
		activity.loadDiscussList(activity.bigBookId);
		activity.sortPopup.dismiss();
	}
}
