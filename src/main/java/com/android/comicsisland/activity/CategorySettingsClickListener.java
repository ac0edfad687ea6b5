package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

class CategorySettingsClickListener implements View.OnClickListener {
	final CategoryActivity activity;

	CategorySettingsClickListener(CategoryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Records category_click with the umeng_set label, then opens MoreActivity.
	 */
	@Override
	public void onClick(View v) {
		com.umeng.a.f.b(activity, "category_click", activity.getString(R.string.umeng_set));
		activity.startActivity(new Intent(activity, MoreActivity.class));
	}
	
}
