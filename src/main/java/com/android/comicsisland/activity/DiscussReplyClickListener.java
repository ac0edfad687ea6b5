/*
 * Stores the tapped post and its row index on the hosting CommunityItemActivity, then calls
 * openReply. The activity is taken by casting the view's context, so the row must be shown inside
 * that activity.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.bean.DiscussBookListBean;

/**
 * The reply icon of a circle's post: replies to that post.
 */
class DiscussReplyClickListener implements View.OnClickListener {
	final CommunityItemActivity.DiscussAdapter adapter;
	final DiscussBookListBean post;
	final int position;

	DiscussReplyClickListener(CommunityItemActivity.DiscussAdapter adapter, DiscussBookListBean post, int position) {
		this.adapter = adapter;
		this.post = post;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		CommunityItemActivity activity = (CommunityItemActivity) v.getContext();
		activity.replyBean = post;
		activity.clickedPosition = position;
		activity.openReply();
	}
}
