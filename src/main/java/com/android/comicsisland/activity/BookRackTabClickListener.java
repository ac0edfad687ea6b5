/*
 * Maps taps on the bookshelf's three shortcut cells to app tabs. Positions 0, 1 and 2 switch to
 * the search, category and bookshop tabs through TabSelectActivity's static selector. Each tap
 * first logs a Umeng "bookrack_click" event with its own label. Other positions do nothing.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.AdapterView;
import com.umeng.analytics.MobclickAgent;

class BookRackTabClickListener implements AdapterView.OnItemClickListener {
	final BookRackActivity activity;

	BookRackTabClickListener(BookRackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0:
				MobclickAgent.onEvent(activity, "bookrack_click",
						activity.getResources().getString(R.string.umeng_bookrack_addbook));
				TabSelectActivity.selectTab(TabSelectActivity.searchTag);
				break;
			case 1:
				MobclickAgent.onEvent(activity, "bookrack_click",
						activity.getResources().getString(R.string.umeng_bookrack_category));
				TabSelectActivity.selectTab(TabSelectActivity.categoryTag);
				break;
			case 2:
				MobclickAgent.onEvent(activity, "bookrack_click",
						activity.getResources().getString(R.string.umeng_bookrack_bookshop));
				TabSelectActivity.selectTab(TabSelectActivity.bookshopTag);
				break;
			default:
				break;
		}
	}

}
