package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.bean.DiscussBookListBean;

/**
 * A tap on a circle's post opens it; the row is remembered so that it can move to the top after a reply.
 */
class DiscussRowClickListener implements View.OnClickListener {
	final CommunityItemActivity.DiscussAdapter adapter;
	final int position;

	DiscussRowClickListener(CommunityItemActivity.DiscussAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		CommunityItemActivity activity = (CommunityItemActivity) v.getContext();
		activity.clickedPosition = position;
		DiscussBookListBean post = (DiscussBookListBean) adapter.getItem(position);
		activity.startActivity(new Intent(activity, CircleDetailActivity.class)
				.putExtra("communityid", "2").putExtra("id", post.id));
	}
}
