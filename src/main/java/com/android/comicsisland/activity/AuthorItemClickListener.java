/*
 * Turns a tap on an author row into a search: the author name and sort name come from the row's
 * view holder tag and go to ResultSearchActivity as the "keyword" and "tittle" extras.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.adapter.AuthorListAdapter;

/**
 * Opens the works of the tapped author in ResultSearchActivity.
 */
class AuthorItemClickListener implements AdapterView.OnItemClickListener {
	final AuthorActivity activity;

	AuthorItemClickListener(AuthorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null view, or a tag that is not an AuthorViewHolder, ends the tap with no effect, so
		// the cast below cannot throw.
		if (view == null || !(view.getTag() instanceof AuthorListAdapter.AuthorViewHolder)) {
			return;
		}
		AuthorListAdapter.AuthorViewHolder authorViewHolder = (AuthorListAdapter.AuthorViewHolder) view.getTag();
		Intent intent = new Intent(activity, ResultSearchActivity.class);
		intent.putExtra("keyword", authorViewHolder.authorName);
		intent.putExtra("tittle", authorViewHolder.sortName);
		activity.startActivity(intent);
	}
}
