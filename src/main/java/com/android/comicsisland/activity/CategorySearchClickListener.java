/*
 * Opens the search results screen when the bound view is clicked, with "button" as the selector
 * extra and no keyword.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

class CategorySearchClickListener implements View.OnClickListener {
	final CategoryActivity activity;

	CategorySearchClickListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
    	Intent toResultIntent = new Intent(activity, ResultSearchActivity.class);
    	toResultIntent.putExtra("selector", "button");
		activity.startActivity(toResultIntent);
	}
	
}
