/*
 * Opens ResultSearchActivity for one search-grid subject. The tapped bean's name is passed as the
 * title and its subjectid as the keyword, along with type "1" and selector "subject". The bean is
 * captured when the cell is bound, so each tap opens the subject that cell showed at its last
 * bind.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.bean.SearchGridViewBean;

class SearchResultClickListener implements View.OnClickListener {
	final BookSearchGridAdapter adapter;
	private final SearchGridViewBean bean;

	SearchResultClickListener(BookSearchGridAdapter adapter, SearchGridViewBean bean) {
		this.adapter = adapter;
		this.bean = bean;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context, ResultSearchActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("tittle", bean.name);
		intent.putExtra("keyword", bean.subjectid);
		intent.putExtra("selector", "subject");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
