/*
 * Handles a tap on the search grid's fixed entry. It starts ZhuiShuActivity from the adapter's
 * context and logs an analytics event. FLAG_ACTIVITY_NEW_TASK lets the start work when that
 * context is not an Activity.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ZhuiShuActivity;
import com.umeng.analytics.MobclickAgent;

class OpenSearchMoreListener implements View.OnClickListener {
	final BookSearchGridAdapter adapter;

	OpenSearchMoreListener(BookSearchGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context, ZhuiShuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
		MobclickAgent.onEvent(adapter.context, "zhuishu", adapter.context.getString(R.string.umeng_search_click));
	}
}
