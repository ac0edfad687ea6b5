/*
 * Opens search results for the subject tapped in the category screen, taking the subject's name
 * and id from the row's view holder.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.adapter.CgySubjectAdapter;

class CategorySubjectItemClickListener implements AdapterView.OnItemClickListener {
	final CategoryActivity activity;

	CategorySubjectItemClickListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CgySubjectAdapter.CgySubjectViewHolder cgySubjectViewHolder = null;
		if (view != null && view.getTag() != null) {
			cgySubjectViewHolder = (CgySubjectAdapter.CgySubjectViewHolder) view
					.getTag();
		}
		// Replaces the activity's shared launchIntent; with no holder tag the screen opens with no
		// extras.
		activity.launchIntent = new Intent(activity, ResultSearchActivity.class);
		if (cgySubjectViewHolder!= null) {
			// Type "1" and selector "subject" go with a keyword that is the subject id, not typed
			// text.
			activity.launchIntent.putExtra("type", "1");
			activity.launchIntent.putExtra("tittle", cgySubjectViewHolder.name);//给专题设置参数 
			activity.launchIntent.putExtra("keyword", cgySubjectViewHolder.subjectId);
			activity.launchIntent.putExtra("selector", "subject");
		}
		activity.startActivity(activity.launchIntent);
	}
	
}
