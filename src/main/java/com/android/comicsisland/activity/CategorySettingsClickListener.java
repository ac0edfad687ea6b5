/*
 * On a click, logs a Umeng "category_click" event labelled with the settings string, then opens
 * the MoreActivity screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import com.umeng.analytics.MobclickAgent;

class CategorySettingsClickListener implements View.OnClickListener {
	final CategoryActivity activity;

	CategorySettingsClickListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(activity, "category_click", activity.getString(R.string.umeng_set));
		activity.startActivity(new Intent(activity, MoreActivity.class));
	}
	
}
