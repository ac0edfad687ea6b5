/*
 * Opens the recommended book tapped on the bookshelf. It logs a Umeng "bookrack_click" event with
 * the interest label, then passes the book's id and name to the activity's openBook.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {
	final BookRackActivity activity;

	RecommendItemClickListener(BookRackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(activity, "bookrack_click",
				activity.getResources().getString(R.string.bookrack_interest));
		// position indexes recommendList directly, so the list must be in adapter order.
		activity.openBook(activity.recommendList.get(position).getBigbook_id(), activity.recommendList.get(position).getBigbook_name());
	}
	
}
