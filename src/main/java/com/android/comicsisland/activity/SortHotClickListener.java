package com.android.comicsisland.activity;

import android.view.View;

/**
 * The sort menu's choice of the most replied first: lists the circle's posts again from page 1 in that order.
 */
class SortHotClickListener implements View.OnClickListener {
	final CommunityItemActivity activity;

	SortHotClickListener(CommunityItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = "4";
		activity.updateSortHighlight();
		activity.pageNumber = 1;
		activity.discussList.clear();
		activity.loadDiscussList(activity.bigBookId);
		activity.sortPopup.dismiss();
	}
}
