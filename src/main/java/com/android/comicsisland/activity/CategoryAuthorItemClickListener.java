/*
 * Opens search results for the author tapped in the category screen. The row's view holder
 * supplies the author name as the keyword and the sort name as the title.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.adapter.AuthorListAdapter;

class CategoryAuthorItemClickListener implements AdapterView.OnItemClickListener {
	final CategoryActivity activity;

	CategoryAuthorItemClickListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AuthorListAdapter.AuthorViewHolder authorViewHolder = null;
		if (view != null && view.getTag() != null) {
			authorViewHolder = (AuthorListAdapter.AuthorViewHolder) view
					.getTag();
		}
		// Stored in the activity's shared launchIntent field, replacing whatever the last tap
		// stored.
		activity.launchIntent = new Intent(activity, ResultSearchActivity.class);
		// Without a holder tag, the results screen still opens, but with no extras.
		if (authorViewHolder != null) {
			activity.launchIntent.putExtra("keyword", authorViewHolder.authorName);
			activity.launchIntent.putExtra("tittle", authorViewHolder.sortName);
		}
		activity.startActivity(activity.launchIntent);
	}
	
}
