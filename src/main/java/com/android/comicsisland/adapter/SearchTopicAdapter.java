/*
 * Fills each row of search_topic_item with the content text of the topic bean at that position.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.SearchTopicBean;

/**
 * Topics of the community search, one name a row.
 */
public class SearchTopicAdapter extends BaseListAdapter<SearchTopicBean> {

	public SearchTopicAdapter(Context context) {
	}

	@Override
	public int getContentView() {
		return R.layout.search_topic_item;
	}

	/**
	 * Reads the item at the row's position and sets only its content on search_topic_name; nothing
	 * else in the row is reset.
	 */
	@Override
	public void initView(View view, int position, ViewGroup parent) {
		((TextView) getView(view, R.id.search_topic_name)).setText(getItem(position).content);
	}
}
