/*
 * Opens search results for the genre tag tapped in the category screen. It sends type "2", the
 * tag's special id as the keyword, and the tag's name as the title.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.adapter.CgySelectAdapter;

class CategoryTagItemClickListener implements AdapterView.OnItemClickListener {
	final CategoryActivity activity;

	CategoryTagItemClickListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CgySelectAdapter.CgySelectViewHolder cgySelectViewHolder = null;
		if (view != null && view.getTag() != null) {
			cgySelectViewHolder = (CgySelectAdapter.CgySelectViewHolder) view
					.getTag();
		}
		// Replaces the activity's shared launchIntent; with no holder tag the screen opens without
		// extras.
		activity.launchIntent = new Intent(activity, ResultSearchActivity.class);
		// 题材标签
		if (cgySelectViewHolder != null) {
			activity.launchIntent.putExtra("type", "2");
			// Appending an empty string stores the id as a String extra, like the other two
			// extras.
			activity.launchIntent.putExtra("keyword", cgySelectViewHolder.specialId + "");
			activity.launchIntent.putExtra("tittle", cgySelectViewHolder.name);
		}
		
		activity.startActivity(activity.launchIntent);
	}
	
}
